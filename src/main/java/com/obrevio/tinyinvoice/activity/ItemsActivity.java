/*
 * Shows the stored items as an indexed, searchable list with add, open, edit and soft-delete
 * actions. Loading runs on a background thread and returns through the activity's Handler, whose
 * handleMessage copies the result into allItems, sorts it, mirrors it into originalItems and
 * shownItems, and sets up the adapter. The search box filters originalItems into shownItems on
 * each text change. The handler is given to the application in onCreate and cleared in onDestroy;
 * onResume reloads on every return to the screen, and pull-to-refresh starts a sync that is passed
 * the same handler.
 */
package com.obrevio.tinyinvoice.activity;

import app.db.DatabaseAccess;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.AppLog;
import app.util.SyncManager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.adpter.ItemsAdapter;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import me.yokeyword.indexablerv.IndexableAdapter;
import me.yokeyword.indexablerv.IndexableLayout;

public class ItemsActivity extends BaseActivity implements View.OnClickListener, Handler.Callback, SwipeRefreshLayout.OnRefreshListener {

	private ItemsActivity activity;
	private DatabaseAccess repository;
	private IndexableLayout indexableLayout;
	private ImageView addButton;
	private ItemsAdapter adapter;
	private ArrayList<ItemsDao> allItems = new ArrayList<ItemsDao>();// 所有item
	private ArrayList<ItemsDao> shownItems = new ArrayList<ItemsDao>(); // 展示搜索item
	private ArrayList<ItemsDao> originalItems = new ArrayList<ItemsDao>();// 搜索item的原始数据
	private ImageView backButton;
	private EditText searchEdit;
	private ImageView cancelButton;
	private ImageView searchButton;
	private TextView titleView;
	private MyApplication application;
	/**
	 * Built with this activity as its Callback, so each message sent to it, including the load
	 * thread's result, is handled by handleMessage on the main thread, where the activity is
	 * constructed.
	 */
	private Handler handler = new Handler(ItemsActivity.this);
	private SharedPreferences.Editor editor;
	private ArrayList<CompanyDao> companies = new ArrayList<CompanyDao>();
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Guards loadData so only one load thread runs at a time; it is set before the thread starts
	 * and cleared after message 1 has been applied.
	 */
	private boolean loading = false;
	/**
	 * Runs off the UI thread and reads the items there; message 1 hands them to handleMessage,
	 * which fills allItems and originalItems on the UI thread.
	 */
	private Runnable loadTask = new Runnable(){

		@Override
		public void run() {
			// The list is built off the UI thread; the screen's own lists change only later, when
			// handleMessage runs.
			final ArrayList<ItemsDao> loaded = new ArrayList<ItemsDao>(repository.getAllItems());
			
			Message message = new Message();
			message.what = 1;
			message.obj = loaded;
			handler.sendMessage(message);
		}
		
	};

	private void initViews() {
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swrl);
		refreshLayout.setColorSchemeColors(Color.GREEN);
		refreshLayout.setOnRefreshListener(this);
		backButton = (ImageView) findViewById(R.id.items_imageback);
		searchEdit = (EditText) findViewById(R.id.items_edittextsearch);
		cancelButton = (ImageView) findViewById(R.id.items_cancel);
		searchButton = (ImageView) findViewById(R.id.items_imagesearch);
		titleView = (TextView)findViewById(R.id.items_title);
		titleView.setTypeface(application.getTitleTypeface());
		addButton = (ImageView) findViewById(R.id.items_add);
		indexableLayout = (IndexableLayout) findViewById(R.id.items_listview);
		indexableLayout.setLayoutManager(new LinearLayoutManager(activity));

		indexableLayout.x(false);
		searchEdit.addTextChangedListener(new TextWatcher() {
			
			@SuppressLint("DefaultLocale")
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				//判断搜索框的内容是否为空，如果是显示所有items
				if (TextUtils.isEmpty(s)) {
					cancelButton.setVisibility(View.INVISIBLE);
					shownItems.clear();
					for (int i = 0; i < originalItems.size(); i++) {
						shownItems.add(originalItems.get(i));
					}
					if (adapter != null) {
						// adapter stays null until the first load finishes, so text typed before
						// then only updates shownItems.
						adapter.g();
					}
				} else {
					cancelButton.setVisibility(View.VISIBLE);
					shownItems.clear();
					for (int i = 0; i < originalItems.size(); i++) {
						// Matching is a case-insensitive substring test on the item name, so
						// typing "bo" keeps "Notebook" because "notebook" contains "bo".
						if (originalItems.get(i).getItemName().toLowerCase().contains(s.toString().toLowerCase())) {
							shownItems.add(originalItems.get(i));
						}
					}
					if (adapter != null) {
						adapter.g();
					}
					
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		
		backButton.setOnClickListener(activity);
		addButton.setOnClickListener(activity);
		searchButton.setOnClickListener(activity);
		cancelButton.setOnClickListener(activity);
		preferences.getInt("dashboardItemsDetailActivity_or_addItem", 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		MyApplication.activityStack.add(this);
		
		application = (MyApplication) getApplication();
		// Gives the application this screen's handler and activity; onDestroy clears the handler
		// again.
		application.setHandler(handler);
		application.setCurrentActivity(activity);
		repository = application.getDatabaseAccess();
		preferences = getSharedPreferences("tinyinvoice", MODE_PRIVATE);
		editor = preferences.edit();
		// An absent "isPad" flag counts as false, so phones without the flag are locked to
		// portrait.
		if (preferences.getBoolean("isPad", false)) {
		} else {
			//手机设置竖屏
	  		  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		
		setContentView(R.layout.activity_items);
		// No data is read here; onResume, which follows onCreate, starts the first load.
		this.initViews();
	}

	@SuppressLint("RtlHardcoded")
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.items_imageback:
			finish();
			activity.overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		case R.id.items_imagesearch:
			// Search mode swaps the title and search icon for the edit box; the back key in
			// onKeyDown reverses this.
			searchEdit.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.GONE);
			searchButton.setVisibility(View.GONE);
			searchEdit.requestFocus();
			DialogUtils.showSoftInput(searchEdit);
			break;
		case R.id.items_cancel:
			// Clearing the text fires onTextChanged with an empty string, which hides this icon
			// and restores the full list.
			searchEdit.setText("");
			break;
		case R.id.items_add:
			Intent intent = new Intent(activity, NewItemsActivity.class);
			// The new item shows up through the reload that onResume starts when this screen comes
			// back.
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void setupAdapter() {
		// The first load creates and attaches the adapter; later loads reuse it.
		if (adapter == null) {
			adapter = new ItemsAdapter(activity, preferences);
			indexableLayout.setAdapter(adapter);
		} else {
			adapter.g();
		}
		adapter.o(shownItems);
		indexableLayout.setOverlayStyle_MaterialDesign(ContextCompat.getColor(activity, R.color.draft));
		indexableLayout.setCompareMode(0);
		adapter.setOnItemContentClickListener(new IndexableAdapter.OnItemContentClickListener<ItemsDao>() {

			@Override
			public void onItemClick(View v, int originalPosition, int currentPosition,
					final ItemsDao entity) {
				Intent intent = new Intent(activity, ItemsDetailsActivity.class);
				// The extra key is spelled "ItmeDao"; the receiving screen has to read that exact
				// spelling.
				intent.putExtra("ItmeDao", entity);
				startActivity(intent);
			}
		});
		// The long-click menu is attached only when this preference holds 1, which is also the
		// value returned when it was never stored.
		int main_or_add = preferences.getInt("dashboardItemsDetailActivity_or_addItem", 1);
		if ( 1 == main_or_add) {
			adapter.setOnItemContentLongClickListener(new IndexableAdapter.OnItemContentLongClickListener<ItemsDao>() {
				
				@Override
				public boolean onItemLongClick(View v, int originalPosition, int currentPosition,
						final ItemsDao entity) {
					
					Dialog alertDialog = new AlertDialog.Builder(activity).
			                setItems(new String[] { activity.getResources().getString(R.string.edit), 
			                		activity.getResources().getString(R.string.delete)},
			                new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// which is the row index in the items array: 0 for edit, 1 for
									// delete.
									switch (which) {
									case 0:
										Intent intent = new Intent(activity, ItemsDetailsActivity.class);
										intent.putExtra("ItmeDao", entity);
										startActivity(intent);
										dialog.dismiss();
										break;
									case 1:
										// Deletion is soft: the item is marked deleted and flagged
										// for sync, then saved and sent to sync, and removed
										// from the local lists.
										entity.setIsDelete(1);
										entity.setSyncStatus(1);
										entity.setAccessDate(AppUtils.formatDate(new Date()));
										entity.setUpdataTag(1);
										// The stored row is updated before the upload starts, and
										// the item then leaves all three lists so it vanishes
										// without waiting for a reload.
										repository.updateItem(entity);
										SyncManager.uploadItem(entity, application);
										shownItems.remove(entity);
										originalItems.remove(entity);
										allItems.remove(entity);
										adapter.g();
										dialog.dismiss();
										break;
									}
								}
							}).create();
					alertDialog.setCanceledOnTouchOutside(true);
					alertDialog.show();
					return true;
				}
			});
		}
		
	}
	
	private void sortItems() {
		// Only the first character of each name is compared, with a US collator: "apple" against
		// "Banana" compares "a" with "B" and gives -1, while "Pen" and "Paper" compare equal.
		// Collections.sort is stable, so names sharing a first character keep their loaded order.
		Collections.sort(allItems, new Comparator<ItemsDao>() {

			@Override
			public int compare(ItemsDao lhs, ItemsDao rhs) {
				int reval = 0;
				// An empty name sorts before any non-empty name; two empty names compare as equal.
				if (lhs.getItemName().length() > 0 && rhs.getItemName().length() > 0) {
					String l_first = lhs.getItemName().substring(0, 1);
					String r_second = rhs.getItemName().substring(0, 1);
					Collator instance = Collator.getInstance(Locale.US);
					if ( instance.compare(l_first, r_second) < 0) {
						reval = -1;
					} else if (instance.compare(l_first, r_second) > 0) {
						reval = 1;
					} else {
						reval = 0;
					}
				} else {
					reval = lhs.getItemName().length() > 0 ? 1 : (rhs.getItemName().length() > 0 ? -1 : 0);
				}
				
				return reval;
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what) {
		case 0:
			// Message 0 asks for a reload; loadData ignores it while a load is still running.
			loadData();
			break;
		case 1:
			allItems.clear();
			// The cast relies on message 1 carrying the list built by loadTask.
			allItems.addAll((ArrayList<ItemsDao>) msg.obj);
			sortItems();
			originalItems.clear();
			for (int i = 0; i < allItems.size(); i++) {
				originalItems.add(allItems.get(i));
			}
			shownItems.clear();
			shownItems.addAll(allItems);
			setupAdapter();
			// Setting the current text again fires onTextChanged, so an active search filter is
			// reapplied to the freshly loaded list; the cursor then goes back to the end.
			if (searchEdit.getVisibility() == View.VISIBLE) {
				searchEdit.setText(searchEdit.getText().toString());
				searchEdit.setSelection(searchEdit.getText().toString().length());
			}
			// Cleared here, once the lists are filled, so the next loadData call can start a new
			// thread.
			loading = false;
			break;
		case 101:
			// Message 101 only stops the pull-to-refresh spinner.
			refreshLayout.setRefreshing(false);
			break;
			
		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}
	
	private void loadData() {
		if (!loading) {
			loading = true;
			new Thread(loadTask).start();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In search mode the back key leaves search instead of closing; clearing the text
			// first restores the full list.
			if (searchEdit.getVisibility() == View.VISIBLE) {
				searchEdit.setText("");
				searchEdit.setVisibility(View.GONE);
				titleView.setVisibility(View.VISIBLE);
				searchButton.setVisibility(View.VISIBLE);
			} else {
				finish();
				activity.overridePendingTransition(0, R.anim.base_slide_right_out);
			}
			
			// super is not called for the back key, so the default back handling does not run.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		application.setHandler(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on first show and on every return, for example after adding or editing an item.
		loadData();
	}

	@Override
	public void onRefresh() {
		// A sync is started only when the application reports uploads complete; otherwise the
		// spinner is stopped at once.
		if (application.isUploadComplete()) {
			AppLog.logDebug("onRefresh");
			SyncManager.startSyncWithHandler(handler, 0, preferences, application);
		} else {

			refreshLayout.setRefreshing(false);
		}
	}

}
