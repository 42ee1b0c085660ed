/*
 * Shows the client list beside a detail panel that switches into an edit form for adding or
 * changing a client. Loading runs through loadIfNeeded. A worker thread reads clients and logs
 * from the database and posts them back to the handler. Message 1 then lets refreshList rebuild
 * the visible list and reselect a row. While isAdding or isEditing is set, navigation, search,
 * list taps and swipes show a hint instead of acting. Deletes flag the record, write it with
 * updateClient and upload it through SyncManager. Search filters the unfiltered copy kept in
 * allClients.
 */
package com.obrevio.tinyinvoice.fragment;

import app.util.AccessCallback;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.AppLog;
import app.util.SyncManager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.BaseActivity;
import com.obrevio.tinyinvoice.activity.Main_Activity;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.adpter.ClientsAdapter_pad;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.view.RecyclerViewNoBugLinearLayoutManager;
import com.mcxtzhang.indexlib.suspension.b_2;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeItemLongClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.Date;

/**
 * One instance is the click listener for every wired view, the Handler.Callback for the messages
 * in handleMessage, and the pull-to-refresh listener. All three roles read and change the same
 * selection, mode and loading flags declared below.
 */
public class ClientsFragment_pad extends Fragment implements View.OnClickListener, Handler.Callback, SwipeRefreshLayout.OnRefreshListener {
	
	private View rootView;
	private MyApplication app;
	private ImageView openDrawerButton;
	private TextView titleText;
	private DrawerLayout drawerLayout;
	private SwipeMenuRecyclerView recyclerView;
	private ImageView addButton;
	ProgressDialog progressDialog;
	/**
	 * Built during field initialisation, so it is bound to the looper of the thread that
	 * constructs the fragment. Load results and messages sent through the application object both
	 * arrive in handleMessage on that thread.
	 */
	private Handler handler = new Handler(this);
	/**
	 * True while the form holds a new, unsaved client; saveClient clears it after inserting, and
	 * the back button clears it without saving. While it is set, refreshList leaves the scroll
	 * position, row highlight and empty-state panels alone.
	 */
	private boolean isAdding = false;
	/**
	 * True while the form edits the selected client. saveClient clears it after updating, and the
	 * back button clears it without saving.
	 */
	private boolean isEditing = false;
	protected RecyclerViewNoBugLinearLayoutManager layoutManager;
	public SwipeRefreshLayout refreshLayout;
	/**
	 * Keeps loadIfNeeded from starting a second load thread while one is running. Message 1 resets
	 * it once the results are applied.
	 */
	public boolean isRefreshing =false;
	/**
	 * Makes the next load that actually starts show the loading dialog, and that load sets it back
	 * to false. It is set in onCreate and by message 103.
	 */
	public boolean needsReload = false;
	/**
	 * Position in filteredClients of the row shown in the detail panel. The swipe and long-press
	 * deletes move it back by one when a row above it goes. refreshList clamps it to the last row
	 * when the list has shrunk.
	 */
	private int selectedIndex = 0;
	private LinearLayout rightLayout1,rightBackgroundLayout,itemTemplateLayout,rightContainer;
	private RelativeLayout backgroundLayout,leftContainer;
	private ImageView searchButton, backButton,backSearchButton,
			 searchCancelButton,sendEmailButton,billingNameAddButton;
	private EditText searchEditText,companyNameEdit,address1Edit,address2Edit,address3Edit,emailEdit,
			contactNameEdit,phoneEdit,mobileEdit,faxEdit,websiteEdit,shippingToEdit,shipping1Edit,shipping2Edit,shipping3Edit;
	private ScrollView detailScrollView,editScrollView;
	private RelativeLayout nameLayout,address1Layout,address2Layout,address3Layout,emailLayout,contactNameLayout,
			phoneLayout,mobileLayout,faxLayout,websiteLayout,shippingToLayout,shipping1Layout, shipping2Layout, shipping3Layout, termLayout;
	private EditText noteEdit;
	/**
	 * Set when the search bar opens and cleared by its back arrow. onRefresh refuses to start a
	 * sync while it is true.
	 */
	private boolean isSearchOpen = false;
	private TextView avatarText,companyNameText,emailText,billing1Text,billing2Text,billing3Text,contactNameText,
			phoneText,mobileText,faxText,websiteText,shippingToText,shipping1Text,shipping2Text,shipping3Text,termText;
	private TextView notesText;

	private LinearLayout billingLayout,contactLayout,shippingLayout,miscellaneousLayout;
	private TextView billingAddressTitle,contactDetailsTitle,shippingAddressTitle,miscellaneousTitle,notesTitle;
	private TextView editButton;

	private TextView termsEditorText;
	private LinearLayout deleteLayout;
	private boolean isBusy =false;

	private FragmentActivity activity;

	private ArrayList<InvoiceDao> invoices = new ArrayList<InvoiceDao>();
	private ArrayList<LogsDao> logs = new ArrayList<LogsDao>();
	/**
	 * Latest list read from the database, after the b_2.a pass. refreshList copies it into
	 * filteredClients on every load.
	 */
	private ArrayList<ClientDao> clients = new ArrayList<ClientDao>();
	/**
	 * The list that the rows and the detail panel index into. After a load it is a copy of
	 * clients; while text is typed it holds the search matches. selectedIndex and every swipe or
	 * long-press position refer to this list.
	 */
	private ArrayList<ClientDao> filteredClients = new ArrayList<ClientDao>();
	/**
	 * Unfiltered copy of the last load that the search watcher filters from. Clearing the search
	 * can therefore restore every row without reading the database again.
	 */
	private ArrayList<ClientDao> allClients = new ArrayList<ClientDao>();

	/**
	 * Runs on a plain worker thread started by loadIfNeeded, so it touches no views. It only reads
	 * the database; the shared lists are refilled on the thread that created the fragment, where
	 * handleMessage then applies the result for what=1.
	 */
	private Runnable loadDataTask = new Runnable() {
		@SuppressWarnings("unchecked")
		public void run() {
			// Wrapping each returned list in a new ArrayList gives the posted runnable its own
			// lists to copy from once it runs on the handler thread.
			final ArrayList<ClientDao> loadedClients = new ArrayList<ClientDao>(app.getDatabaseAccess().getClients());
			final ArrayList<LogsDao> loadedLogs = new ArrayList<LogsDao>(app.getDatabaseAccess().getLogs());
			handler.post(new Runnable() {
				@Override
				public void run() {
					clients.clear();
					clients.addAll(loadedClients);

					logs.clear();
					logs.addAll(loadedLogs);

					// The list returned by b_2.a replaces the clients reference. That is why
					// allClients is refilled from clients afterwards, not from loadedClients.
					clients = (ArrayList<ClientDao>) b_2.a(clients);

					allClients.clear();
					for (int i = 0; i < clients.size(); i++) {
						allClients.add(clients.get(i));
					}

					// Message 1 is sent instead of calling refreshList here, so this load and any
					// other sender of message 1 update the list and panels through handleMessage.
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			});
		}
	};
	/**
	 * Private preferences file named "tinyinvoice". It is read for the active fragment index, the
	 * transaction type and the default terms, and it is passed to the adapter and to SyncManager.
	 */
	private SharedPreferences preferences;

	/**
	 * Id of a client to reselect after the next reload. showClientDetail clears it, and saveClient
	 * sets it after showing the saved record. refreshList then uses it to find the saved client's
	 * new index.
	 */
	private String selectedClientId = "";
	/**
	 * Labels offered by the terms picker. showTermsDialog matches the form's current text against
	 * these to preselect an entry.
	 */
	private String[] termOptions;

	/**
	 * Static, so every instance of this fragment shares one value. While it is true, long-pressing
	 * a row does nothing.
	 */
	public static boolean isSearching = false;
	/**
	 * Scratch list holding the non-empty words of the company name, rebuilt for each avatar in
	 * showClientDetail.
	 */
	private ArrayList<String> companyWords = new ArrayList<String>();
	
	/**
	 * Message code 1001, used to start adding a client from the upgrade-check callback. It has to
	 * stay distinct from 0, 1, 101 and 103 in handleMessage.
	 */
	private final int addClientWhat = 0x3E9;

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		activity = getActivity();
		app = (MyApplication) getActivity().getApplication();
		// Read from a static field of Main_Activity, so that activity must have set it before this
		// fragment is created. The menu button and search use it to toggle and lock the drawer.
		drawerLayout = Main_Activity.drawerLayout;
		app.setClientsTabHandler(handler);
		app.setCurrentActivity(activity);

		// Nine labels in picker order. showTermsDialog both displays this array and compares the
		// form text against it.
		termOptions = new String[] {
				activity.getString(R.string.days3),
				activity.getString(R.string.days7),
				activity.getString(R.string.days14),
				activity.getString(R.string.days21),
				activity.getString(R.string.days30),
				activity.getString(R.string.days45),
				activity.getString(R.string.days60),
				activity.getString(R.string.days180),
				activity.getString(R.string.dueonreceipt)
		};

		needsReload = true;
		preferences = activity.getSharedPreferences("tinyinvoice",
				Context.MODE_PRIVATE);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_clients_pad, null);
		initViews();
		// A clickable root consumes touches on empty areas, so they do not reach views behind the
		// fragment.
		rootView.setClickable(true);
		return rootView;
	}
	@SuppressLint("RtlHardcoded")
	@Override
	public void onClick(View v) {
		
		// A single dispatcher for every view wired in initViews. Most cases first check isAdding
		// or isEditing and show a hint instead of acting, so an open form is never silently
		// replaced.
		switch (v.getId()) {
		
		case R.id.open_clients_pad:
			if (isAdding || isEditing) {
				DialogUtils
						.showHintDialog(activity,
								activity.getResources().getString(

										R.string.hint),
								activity.getResources()
										.getString(

												R.string.fragment_items_hint_pad));
			} else {
				// The drawer opens from the left edge; while a form is open the hint is shown
				// instead of toggling it.
				if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
					drawerLayout.closeDrawer(Gravity.LEFT);
				} else {
					drawerLayout.openDrawer(Gravity.LEFT);
				}
			}
			
			break;

		case R.id.clients_searchcancel_pad:
			// Clearing the text makes the watcher restore every row from allClients. Message 0
			// then asks for a fresh load from the database.
			searchEditText.setText("");
			handler.sendEmptyMessage(0);
			break;
			
		case R.id.clients_imagesearch_pad:
			if (isAdding || isEditing) {
				DialogUtils.showHintDialog(
						activity,
						activity.getResources().getString(
								R.string.hint),
						activity.getResources().getString(
								R.string.fragment_items_hint_pad));
			} else {
				// Opening search hides the title, drawer and add buttons, disables swipe menus and
				// pull-to-refresh, and locks the drawer closed. exitSearch and the back arrow undo
				// each of these changes.
				isSearching = true;
				backSearchButton.setVisibility(View.VISIBLE);
				searchEditText.setVisibility(View.VISIBLE);
				titleText.setVisibility(View.GONE);
				openDrawerButton.setVisibility(View.GONE);
				searchButton.setVisibility(View.GONE);
				searchEditText.requestFocus();
				addButton.setVisibility(View.GONE);
				recyclerView.setSwipeItemMenuEnabled(false);
				DialogUtils.showKeyboard(searchEditText);

				refreshLayout.setEnabled(false);
				isSearchOpen = true;
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}
			
			break;
		case R.id.clients_imageback_pad:
			// The back arrow re-enables refresh and clears isSearchOpen itself, because exitSearch
			// only restores the toolbar, drawer, swipe menus and list.
			exitSearch();
			refreshLayout.setEnabled(true);
			isSearchOpen = false;
			break;

		case R.id.fragment_clients_add_pad:
			if (isAdding || isEditing) {
				DialogUtils
						.showHintDialog(activity,
								activity.getResources().getString(

										R.string.hint),
								activity.getResources()
										.getString(

												R.string.fragment_items_hint_pad));
			} else {
				// canAddClient returns true when adding may go ahead at once. Otherwise the
				// callback, if its onAction is invoked, sends addClientWhat, and startAddClient
				// runs later from handleMessage.
				if (canAddClient(clients, 0, new AccessCallback() {
					@Override
					public void onAction() {
						handler.sendEmptyMessage(addClientWhat);
					}
				})) {
					startAddClient();
				}
			}

			break;
			
		case R.id.clientsdetail_back_pad:
			// Back discards the open form: both flags are cleared and the highlight returns to
			// selectedIndex. The panel goes back to that client's details, or to the empty
			// background when no rows remain. Nothing typed into the form is saved.
			itemTemplateLayout.setVisibility(View.GONE);
			adapter.setSelectedPosition(selectedIndex);
			adapter.notifyDataSetChanged();
			
			isAdding = false;
			isEditing = false;	
			
			backButton.setVisibility(View.GONE);
			editScrollView.setVisibility(View.GONE);
			addButton.setVisibility(View.VISIBLE);
			DialogUtils.hideKeyboard(activity, companyNameEdit);
			if (filteredClients.size() > 0) {
				rightLayout1.setVisibility(View.VISIBLE);
				rightBackgroundLayout.setVisibility(View.GONE);
				backgroundLayout.setVisibility(View.GONE);
				detailScrollView.setVisibility(View.VISIBLE);
				
				editButton
						.setText(getResources().getString(
								 R.string.edit)
								.toUpperCase());
				showClientDetail(filteredClients.get(selectedIndex));
			} else {
				rightLayout1.setVisibility(View.GONE);
				rightBackgroundLayout.setVisibility(View.VISIBLE);
				backgroundLayout.setVisibility(View.VISIBLE);
				detailScrollView.setVisibility(View.GONE);
			}
			
			break;
			
		case R.id.clientsdetail_sendemail_pad:
			// The address is taken from the detail panel, not the form, and must pass
			// AppUtils.isValidEmail before the mail app is opened; otherwise a toast reports that
			// there is no address.
			if (emailText.getText().toString().trim() != null && !"".equals(emailText.getText().toString().trim()) && AppUtils.isValidEmail(emailText.getText().toString().trim())) {
				sendEmail();
			} else {
				DialogUtils.showToast(
						activity,
						activity.getResources().getString(
								R.string.textview_noemailaddress));
			}
			break;
	
		case R.id.editclients_namelayout_pad:
			// Each field row reveals its edit box, focuses it and puts the cursor after the
			// trimmed text length before opening the keyboard. The other field rows below repeat
			// this pattern for their own box.
			companyNameEdit.setVisibility(View.VISIBLE);
			companyNameEdit.requestFocus();
			companyNameEdit.setSelection(companyNameEdit.getText().toString().trim().length());
			DialogUtils.showKeyboard(companyNameEdit);
			break;
		case R.id.editclients_billingnameadd_pad:
			// Sets request code 1 on the application, then starts the contacts picker with request
			// code 11 through the activity, so the result goes to the activity's onActivityResult
			// and not to this fragment. From Android M the picker opens only when BaseActivity's
			// isrequestCheck3 is set; otherwise requstPermisstion(3) is called instead.
			app.setRequestCode(1);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (((BaseActivity) activity).isrequestCheck3) {
					Intent intent = new Intent(
							Intent.ACTION_PICK,
							ContactsContract.Contacts.CONTENT_URI);
					activity.startActivityForResult(intent, 11);
				} else {
					((BaseActivity) activity).requstPermisstion(3);
				}
			} else{
				Intent intent = new Intent(
						Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				activity.startActivityForResult(intent, 11);
			}
			break;

		case R.id.editclients_address1layout_pad:
			address1Edit.setVisibility(View.VISIBLE);
			address1Edit.requestFocus();
			address1Edit.setSelection(address1Edit.getText().toString().trim().length());
			DialogUtils.showKeyboard(address1Edit);
			break;
		case R.id.editclients_address2layout_pad:
			address2Edit.setVisibility(View.VISIBLE);
			address2Edit.requestFocus();
			address2Edit.setSelection(address2Edit.getText().toString().trim().length());
			DialogUtils.showKeyboard(address2Edit);
			break;
		case R.id.editclients_address3layout_pad:
			address3Edit.setVisibility(View.VISIBLE);
			address3Edit.requestFocus();
			address3Edit.setSelection(address3Edit.getText().toString().trim().length());
			DialogUtils.showKeyboard(address3Edit);
			break;
		case R.id.editclients_emaillayout_pad:
			emailEdit.setVisibility(View.VISIBLE);
			emailEdit.requestFocus();
			emailEdit.setSelection(emailEdit.getText().toString().trim().length());
			DialogUtils.showKeyboard(emailEdit);
			break;
		case R.id.editclients_contactnamelayout_pad:
			contactNameEdit.setVisibility(View.VISIBLE);
			contactNameEdit.requestFocus();
			contactNameEdit.setSelection(contactNameEdit.getText().toString().trim().length());
			DialogUtils.showKeyboard(contactNameEdit);
			break;
		case R.id.editclients_phonelayout_pad:
			phoneEdit.setVisibility(View.VISIBLE);
			phoneEdit.requestFocus();
			phoneEdit.setSelection(phoneEdit.getText().toString().trim().length());
			DialogUtils.showKeyboard(phoneEdit);
			break;
		case R.id.editclients_mobilelayout_pad:
			mobileEdit.setVisibility(View.VISIBLE);
			mobileEdit.requestFocus();
			mobileEdit.setSelection(mobileEdit.getText().toString().trim().length());
			DialogUtils.showKeyboard(mobileEdit);
			break;
		case R.id.editclients_faxlayout_pad:
			faxEdit.setVisibility(View.VISIBLE);
			faxEdit.requestFocus();
			faxEdit.setSelection(faxEdit.getText().toString().trim().length());
			DialogUtils.showKeyboard(faxEdit);
			break;
		case R.id.editclients_websitelayout_pad:
			websiteEdit.setVisibility(View.VISIBLE);
			websiteEdit.requestFocus();
			websiteEdit.setSelection(websiteEdit.getText().toString().trim().length());
			DialogUtils.showKeyboard(websiteEdit);
			break;
		case R.id.editclients_shippingtolayout_pad:
			shippingToEdit.setVisibility(View.VISIBLE);
			shippingToEdit.requestFocus();
			shippingToEdit.setSelection(shippingToEdit.getText().toString().trim().length());
			DialogUtils.showKeyboard(shippingToEdit);
			break;
		case R.id.editclients_shipping1layout_pad:
			shipping1Edit.setVisibility(View.VISIBLE);
			shipping1Edit.requestFocus();
			shipping1Edit.setSelection(shipping1Edit.getText().toString().trim().length());
			DialogUtils.showKeyboard(shipping1Edit);
			break;
		case R.id.editclients_shipping2layout_pad:
			shipping2Edit.setVisibility(View.VISIBLE);
			shipping2Edit.requestFocus();
			shipping2Edit.setSelection(shipping2Edit.getText().toString().trim().length());
			DialogUtils.showKeyboard(shipping2Edit);
			break;
		case R.id.editclients_shipping3layout_pad:
			shipping3Edit.setVisibility(View.VISIBLE);
			shipping3Edit.requestFocus();
			shipping3Edit.setSelection(shipping3Edit.getText().toString().trim().length());
			DialogUtils.showKeyboard(shipping3Edit);
			break;
		case R.id.editclients_termlayout_pad:
			// Payment terms are picked from a fixed list in a dialog rather than typed.
			showTermsDialog();
			break;

		case R.id.clientsdetail_edit_pad:
			// The button's text doubles as the mode flag. When it reads the uppercased edit
			// string, the panel switches to the form, prefilled from the selected client. Any
			// other text means save.
			if (editButton.getText().equals(
					getResources().getString(
							R.string.edit)
							.toUpperCase())) {

				isEditing = true;
				addButton.setVisibility(View.GONE);
				backButton.setVisibility(View.VISIBLE);
				detailScrollView.setVisibility(View.GONE);

				editScrollView.setVisibility(View.VISIBLE);
				editButton.setText(getResources().getString(
						R.string.save).toUpperCase());

				// Each time the form opens it scrolls back to the top and hides the delete row.
				editScrollView.scrollTo(0, 0);
				deleteLayout.setVisibility(View.GONE);
				fillEditForm(filteredClients.get(selectedIndex));
			} else {
				// Saving needs a non-empty company name and an email that is either empty or
				// valid. Each failure shows a toast and keeps the form open.
				if (!"".equals(companyNameEdit.getText().toString()
						.trim())
						&& companyNameEdit.getText().toString().trim() != null) {
					if ("".equals(emailEdit.getText().toString().trim())
							|| AppUtils.isValidEmail(emailEdit.getText()
									.toString().trim())) {
						// The view switches leave isAdding and isEditing untouched. saveClient
						// still reads them to choose between insert and update, and clears them
						// afterwards.
						itemTemplateLayout.setVisibility(View.GONE);
						backButton.setVisibility(View.GONE);

						addButton.setVisibility(View.VISIBLE);
						editScrollView.setVisibility(View.GONE);
						detailScrollView.setVisibility(View.VISIBLE);

						editButton
								.setText(getResources().getString(
										R.string.edit)
										.toUpperCase());

						DialogUtils.hideKeyboard(activity, companyNameEdit);
						saveClient();
					} else {
						DialogUtils.showToast(
								activity,
								activity.getResources().getString(
										R.string.textview_emailaddressiserror));
					}
				} else {
					DialogUtils.showRequiredToast(
							activity,
							activity.getResources().getString(
									R.string.billingname));
				}
			}

			break;
			
		case R.id.fragment_client_deletelayout:
			// Delete asks for confirmation first. The record is not removed from the database. It
			// is flagged deleted, stamped with the current access date, given sync status 1 and
			// update tag 1, written with updateClient and uploaded. Only then is it dropped from
			// the visible list.
			AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.DeleteDialog_titleStyle);
			builder.setMessage(
							activity.getResources().getString(
									R.string.deletethisclient))
					.setPositiveButton(
							activity.getResources().getString(
									R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int id) {	
		    						dialog.dismiss();
		    						
									filteredClients.get(selectedIndex).setIsDelete(1);
									filteredClients.get(selectedIndex).setAccessDate(AppUtils.formatDate(new Date()));
									filteredClients.get(selectedIndex).setSyncStatus(1);
									
									filteredClients.get(selectedIndex).setUpdataTag(1);									
									app.getDatabaseAccess().updateClient(filteredClients.get(selectedIndex));
									
									SyncManager.uploadClient(filteredClients.get(selectedIndex), app);
									
									filteredClients.remove(selectedIndex);
									adapter.notifyItemRemoved(selectedIndex);
									if (selectedIndex == selectedIndex) {
										selectedIndex = 0;
										selectedClientId = "";
										handler.sendEmptyMessage(0);
									} else if (selectedIndex > 0) {
										selectedIndex = selectedIndex - 1;
									}
								}
							})
					.setNeutralButton(
							activity.getResources().getString(
									R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
			Dialog dialog = builder.create();
			// Tapping outside the dialog closes it without deleting anything.
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			break;

		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Applies the same pane weights as initViews: 5 to 4 in portrait and 5 to 3 in landscape.
		// Change both places together. Any other orientation value keeps the current weights.
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			leftContainer.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 5));
			rightContainer.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 4));
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			leftContainer.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 5));
			rightContainer.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 3));
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	    // Clears the handler registered in onCreate, so the application object no longer holds
	    // this fragment's handler.
	    app.setClientsTabHandler(null);
	}

	@Override
	public void onDetach() {
		super.onDetach();

	}

	/**
	 * Created by refreshList on the first load that runs. startAddClient, the scroll listener, the
	 * delete paths and the back button call it without a null check, so they rely on a load having
	 * finished.
	 */
	private ClientsAdapter_pad adapter;

	private void initViews() {
		// Looks up and wires every view. The field rows, search box and list callbacks all route
		// back into onClick and the shared fields, so this must run before any click or load
		// message is handled.
		leftContainer = (RelativeLayout) rootView.findViewById(R.id.fragment_client_left_linearlayout2);
		rightContainer = (LinearLayout) rootView.findViewById(R.id.fragment_client_right_linearlayout2);
		
		// Pane weights are chosen from the current orientation here, and again in
		// onConfigurationChanged.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			leftContainer.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 5));
			rightContainer.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 4));
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			leftContainer.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 5));
			rightContainer.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 3));
		}

		openDrawerButton = (ImageView) rootView.findViewById(R.id.open_clients_pad);

		addButton = (ImageView)rootView.findViewById(R.id.fragment_clients_add_pad);

		titleText = (TextView) rootView.findViewById(R.id.clients_title_pad);
        Typeface typeace =  app.getTitleTypeface();
        titleText.setTypeface(typeace);
		searchButton = (ImageView) rootView.findViewById(R.id.clients_imagesearch_pad);
		backSearchButton = (ImageView) rootView.findViewById(R.id.clients_imageback_pad);
		
		searchEditText = (EditText)rootView.findViewById(R.id.clients_edittextsearch_pad);
		searchCancelButton=  (ImageView) rootView.findViewById(R.id.clients_searchcancel_pad);

		backgroundLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_clientsbackgroud_layout_pad);
		recyclerView = (SwipeMenuRecyclerView) rootView.findViewById(R.id.fragment_clients_listview_pad);
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swrl);
		refreshLayout.setColorSchemeColors(Color.GREEN);
		refreshLayout.setOnRefreshListener(this);

		itemTemplateLayout = (LinearLayout) rootView.findViewById(R.id.fragment_clients_item_moban_linearlayout);
		itemTemplateLayout.setVisibility(View.GONE);
		openDrawerButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		backSearchButton.setOnClickListener(this);
		searchCancelButton.setOnClickListener(this);
		
		
		// Each change of text rebuilds filteredClients from allClients. Empty text restores every
		// row. Otherwise a client matches when its company or contact name contains the text,
		// compared in lower case. For example, typing "ac" keeps both "Acme" and "Placard Ltd".
		// Null clients and null names never match.
		searchEditText.addTextChangedListener(new TextWatcher() {
			
			@SuppressLint("DefaultLocale")
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				AppLog.logDebug("ssss:"+s);
				if (TextUtils.isEmpty(s)) {
					searchCancelButton.setVisibility(View.INVISIBLE);
					filteredClients.clear();
					for (int i = 0; i < allClients.size(); i++) {
						filteredClients.add(allClients.get(i));
					}
					
					// Before the first load has built the adapter, only the list is refilled. Once
					// it exists, the first match becomes the selection and fills the detail panel;
					// with no match the right pane swaps to its background.
					if (adapter != null) {
						if (filteredClients.size()>0) {
							rightLayout1.setVisibility(View.VISIBLE);
							rightBackgroundLayout.setVisibility(View.GONE);
							
							selectedIndex = 0;
							adapter.setSelectedPosition(selectedIndex);
							showClientDetail(filteredClients.get(0));
						} else {
							rightLayout1.setVisibility(View.GONE);
							rightBackgroundLayout.setVisibility(View.VISIBLE);
						}
						
						adapter.notifyDataSetChanged();	
					}

				} else {
					searchCancelButton.setVisibility(View.VISIBLE);
					filteredClients.clear();
					for (int i = 0; i < allClients.size(); i++) {
						if (allClients.get(i) != null) {
							if ((allClients.get(i).getCompany() != null && allClients
									.get(i).getCompany().toLowerCase()
									.contains(s.toString().toLowerCase())) ||
									(allClients.get(i).getContactName() != null && allClients
											.get(i).getContactName().toLowerCase()
									.contains(s.toString().toLowerCase()))) {
								filteredClients.add(allClients.get(i));
							}
						}
					}

					if (adapter != null) {
						if (filteredClients.size()>0) {
							rightLayout1.setVisibility(View.VISIBLE);
							rightBackgroundLayout.setVisibility(View.GONE);
							
							selectedIndex = 0;
							adapter.setSelectedPosition(selectedIndex);
							showClientDetail(filteredClients.get(0));
						} else {
							rightLayout1.setVisibility(View.GONE);
							rightBackgroundLayout.setVisibility(View.VISIBLE);
						}
						
						adapter.notifyDataSetChanged();	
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
		
		
		layoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);

		recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLayoutManager(layoutManager);
		View emptyView = getLayoutInflater().inflate(
				R.layout.food_null, recyclerView, false);
    	recyclerView.b(emptyView);

		recyclerView.setLongPressDragEnabled(false); // 关闭长按拖拽
		recyclerView.setItemViewSwipeEnabled(false); // 关闭侧滑删除

		// Pages rows in and controls pull-to-refresh. Once the last item has been on screen and
		// scrolling then stops, the adapter's visibleCount grows by 15 and the list is redrawn, so
		// 15 rows become 30.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			private boolean toBottom;

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView,newState);
				if(toBottom){
					if(newState==RecyclerView.SCROLL_STATE_IDLE){
						// 滑动到最底部
						adapter.visibleCount = adapter.visibleCount +15;
						adapter.notifyDataSetChanged();
						toBottom = false;
					}
				}
			}
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView,dx,dy);
				RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
				int visibleItemCount = layoutManager.getChildCount();
				int totalItemCount = layoutManager.getItemCount();
				int firstVisibleItem = ((LinearLayoutManager)layoutManager).findFirstCompletelyVisibleItemPosition();
				// The bottom is reached when the children on screen plus the first fully visible
				// position equal the item count. For example, 10 children starting at position 20
				// out of 30 items counts as the bottom. An empty list never sets the flag.
				if(visibleItemCount+firstVisibleItem==totalItemCount && totalItemCount>0){
					toBottom = true; //是否滚动到了底部
				}
				// Refresh is enabled only while row 0 sits exactly at the top. Any other first
				// position, including -1 when no row is fully visible, disables it, so a downward
				// drag scrolls the list instead.
				if(firstVisibleItem == 0){
					View firstVisibleItemView = recyclerView.getChildAt(0);
					if(firstVisibleItemView != null && firstVisibleItemView.getTop() == 0){
						//已经滚动到顶部处理相应的逻辑
						refreshLayout.setEnabled(true);
					}
				}else {
					refreshLayout.setEnabled(false);
				}
			}
		});
		
		// Each row's menu is built from one SwipeMenuItem using the red colour, the delete label,
		// white and a width of dp_70 pixels, added to the right-hand menu.
		recyclerView.setSwipeMenuCreator(new SwipeMenuCreator() {
			@Override
			public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu,
								int viewType) {
				int width = getResources().getDimensionPixelSize(R.dimen.dp_70);

				SwipeMenuItem deleteItem = new SwipeMenuItem(
						activity)
						.k(R.color.red)
						.n(
								getResources().getString(R.string.delete))
						.o(Color.WHITE).p(width)
						.m(ViewGroup.LayoutParams.MATCH_PARENT);
				rightMenu.a(deleteItem);
			}
		});
		
		// A swipe-menu tap deletes the row only when the value read into direction is -1. Deleting
		// is refused while a new client is being added, or when the tapped row is the one being
		// edited. Other rows can still be deleted during an edit.
		recyclerView.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
			@Override
			public void c(SwipeMenuBridge menuBridge, int position) {
				menuBridge.a();
				int direction = menuBridge.b();
				menuBridge.c();
				if (direction == -1) {
					if (isAdding || (isEditing && position == selectedIndex)) {
						DialogUtils.showHintDialog(
								activity,
								activity.getResources()
										.getString(

												R.string.hint),
								activity
										.getResources()
										.getString(
												R.string.fragment_clients_hint_pad));
					} else {
						// Same soft delete as the confirmation dialog: flag, stamp, mark for sync,
						// persist with updateClient and upload. The record is read by position
						// throughout, so it is removed from filteredClients only after those
						// steps.
						filteredClients.get(position).setIsDelete(1);
						filteredClients.get(position)
								.setAccessDate(AppUtils.formatDate(new Date()));
						filteredClients.get(position).setSyncStatus(1);
						filteredClients.get(position).setUpdataTag(1);
						app.getDatabaseAccess().updateClient(
								filteredClients.get(position));

						SyncManager.uploadClient(filteredClients
								.get(position), app);

						filteredClients.remove(position);
						adapter.notifyItemRemoved(position);

						// Removing the selected row resets the selection to the first row and
						// reloads through message 0. Removing a row above the selection moves it
						// back by one.
						if (position == selectedIndex) {
							selectedIndex = 0;
							selectedClientId = "";
							handler.sendEmptyMessage(0);
						} else if (position < selectedIndex) {
							selectedIndex = selectedIndex - 1;
						}
					}
				}
			}
		});

		// A tap selects the row, moves the highlight and fills the detail panel. Unlike the swipe
		// delete, it is refused while any form is open, even for a different row.
		recyclerView.setSwipeItemClickListener(new SwipeItemClickListener() {
			@Override
			public void b(View itemView, int position) {
				if (isAdding || isEditing) {
					DialogUtils
							.showHintDialog(activity,
									activity
											.getResources()
											.getString(R.string.hint),
									activity
											.getResources()
											.getString(
													R.string.fragment_clients_hint_pad));
				} else {

					selectedIndex = position;
					adapter.setSelectedPosition(selectedIndex);
					adapter.notifyDataSetChanged();
					showClientDetail(filteredClients.get(position));
				}
			}
		});
		
		// Long-press offers a one-entry menu whose only item deletes the row in the same way as
		// the swipe menu. It is ignored entirely while the static isSearching flag is set.
		recyclerView.setSwipeItemLongClickListener(new SwipeItemLongClickListener() {
			@Override
			public void a(View itemView, final int position) {
				if (!isSearching) {
					if (isAdding
							|| (isEditing && position == selectedIndex)) {
						DialogUtils.showHintDialog(
								activity,
								activity.getResources()
										.getString(
												R.string.hint),
								activity
										.getResources()
										.getString(
												R.string.fragment_clients_hint_pad));
					} else {
						final String[] menuArray = new String[1];

						menuArray[0] = activity
								.getResources()
								.getString(R.string.delete);

						Dialog dialog = new AlertDialog.Builder(
								getActivity())
								.setItems(
										menuArray,
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {
												if (which == 0) {
													filteredClients
															.get(position)
															.setIsDelete(
																	1);
													filteredClients
															.get(position)
															.setAccessDate(
																	AppUtils.formatDate(new Date()));
													filteredClients
															.get(position)
															.setSyncStatus(
																	1);

													filteredClients
															.get(position)
															.setUpdataTag(
																	1);
													app.getDatabaseAccess()
															.updateClient(
																	filteredClients
																			.get(position));

													SyncManager
															.uploadClient(filteredClients
																	.get(position),
																	app);

													filteredClients
															.remove(position);
													adapter.notifyItemRemoved(position);

													// For example, deleting row 1 while row 3 is
													// selected keeps the same client selected, now at
													// index 2. Deleting a row below the selection needs
													// no change.
													if (position == selectedIndex) {
														selectedIndex = 0;
														selectedClientId = "";
														handler.sendEmptyMessage(0);
													} else if (position < selectedIndex) {
														selectedIndex = selectedIndex - 1;
													}

													dialog
															.dismiss();
												}
											}
										}).create();
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
					}
				}
			}
		});
		
		
		rightLayout1 = (LinearLayout) rootView.findViewById(R.id.fragment_clients_right_linearlayout1);
		rightBackgroundLayout = (LinearLayout) rootView.findViewById(R.id.fragment_clients_right_backgroud);
		backButton = (ImageView)rootView.findViewById(R.id.clientsdetail_back_pad);
		backButton.setOnClickListener(this);
		// The button starts in view mode. Its text is what the edit case in onClick compares
		// against, so it must be set to the same uppercased edit string.
		editButton = (TextView) rootView.findViewById(R.id.clientsdetail_edit_pad);
		editButton
				.setText(activity.getResources()
						.getString(R.string.edit).toUpperCase());
		editButton.setOnClickListener(this);

        Typeface typeface =  app.getTitleTypeface();
		editButton.setTypeface(typeface);

		deleteLayout = (LinearLayout)rootView.findViewById(R.id.fragment_client_deletelayout);
		detailScrollView = (ScrollView) rootView.findViewById(R.id.fragment_clientsdetails_scrollview1_pad);
		avatarText = (TextView)rootView.findViewById(R.id.clientsdetail_entry_pad);
		companyNameText = (TextView)rootView.findViewById(R.id.clientsdetail_clientsname_pad);
		emailText = (TextView)rootView.findViewById(R.id.clientsdetail_clientemail_pad);
		sendEmailButton = (ImageView)rootView.findViewById(R.id.clientsdetail_sendemail_pad);
		billingLayout = (LinearLayout)rootView.findViewById(R.id.clientsdetail_billinglayout_pad);
		billingAddressTitle = (TextView)rootView.findViewById(R.id.clientdetails_billingaddresstitle_pad);
		billing1Text = (TextView)rootView.findViewById(R.id.clientsdetail_billing1text_pad);
		billing2Text= (TextView)rootView.findViewById(R.id.clientsdetail_billing2text_pad);
		billing3Text= (TextView)rootView.findViewById(R.id.clientsdetail_billing3text_pad);
		contactLayout = (LinearLayout)rootView.findViewById(R.id.clientsdetail_contactlayout_pad);
		contactDetailsTitle = (TextView)rootView.findViewById(R.id.clientdetails_contactdetailstitle_pad);
		contactNameText = (TextView)rootView.findViewById(R.id.clientsdetail_contactnametext_pad);
		phoneText = (TextView)rootView.findViewById(R.id.clientsdetail_phonetext_pad);
		mobileText = (TextView)rootView.findViewById(R.id.clientsdetail_mobiletext_pad);
		faxText = (TextView)rootView.findViewById(R.id.clientsdetail_faxtext_pad);
		websiteText = (TextView)rootView.findViewById(R.id.clientsdetail_websitetext_pad);
		shippingLayout = (LinearLayout)rootView.findViewById(R.id.clientsdetail_shippinglayout_pad);
		shippingAddressTitle = (TextView)rootView.findViewById(R.id.clientdetails_shippingaddresstitle_pad);
		shippingToText = (TextView)rootView.findViewById(R.id.clientsdetail_shippingtoText_pad);
		shipping1Text = (TextView)rootView.findViewById(R.id.clientsdetail_shipping1text_pad);
		shipping2Text = (TextView)rootView.findViewById(R.id.clientsdetail_shipping2text_pad);
		shipping3Text = (TextView)rootView.findViewById(R.id.clientsdetail_shipping3text_pad);
		miscellaneousLayout = (LinearLayout)rootView.findViewById(R.id.clientsdetail_miscellaneouslayout_pad);
		miscellaneousTitle = (TextView)rootView.findViewById(R.id.clientdetails_miscellaneoustitle_pad);
		termText = (TextView)rootView.findViewById(R.id.clientsdetail_termtext_pad);
		notesTitle = (TextView)rootView.findViewById(R.id.clientdetails_notestitle_pad);
		notesText = (TextView)rootView.findViewById(R.id.clientsdetail_notetext_pad);
		
		sendEmailButton.setOnClickListener(this);
		
		TextView billingNameTitle = (TextView)rootView.findViewById(R.id.editclients_billingnametitle_pad);
		TextView billingAddressTitle	=(TextView)rootView.findViewById(R.id.editclients_billingaddresstitle_pad);
		TextView shippingAddressTitle = (TextView)rootView.findViewById(R.id.editclients_shippingaddresstitle_pad);
		TextView miscellaneousTitle = (TextView)rootView.findViewById(R.id.editclients_miscellaneoustitle_pad);
		TextView notesTitle = (TextView)rootView.findViewById(R.id.editclients_notestitle_pad);
		TextView contactDetailsTitle = (TextView)rootView.findViewById(R.id.editclients_contactdetailstitle_pad);
		
		editScrollView = (ScrollView)rootView.findViewById(R.id.fragment_clients_editclients_scrollview2_pad);
		
		nameLayout = (RelativeLayout)rootView.findViewById(R.id.editclients_namelayout_pad);
		companyNameEdit = (EditText)rootView.findViewById(R.id.editclients_billingnameedit_pad);
		billingNameAddButton  =(ImageView)rootView.findViewById(R.id.editclients_billingnameadd_pad);
		address1Layout  =(RelativeLayout)rootView.findViewById(R.id.editclients_address1layout_pad);
		address1Edit  =(EditText)rootView.findViewById(R.id.editclients_address1edit_pad);
		address2Layout = (RelativeLayout)rootView.findViewById(R.id.editclients_address2layout_pad);
		address2Edit = (EditText)rootView.findViewById(R.id.editclients_address2edit_pad);
		address3Layout = (RelativeLayout)rootView.findViewById(R.id.editclients_address3layout_pad);
		address3Edit = (EditText)rootView.findViewById(R.id.editclients_address3edit_pad);

		emailLayout = (RelativeLayout)rootView.findViewById(R.id.editclients_emaillayout_pad);
		emailEdit = (EditText)rootView.findViewById(R.id.editclients_emailedit_pad);
		contactNameLayout = (RelativeLayout)rootView.findViewById(R.id.editclients_contactnamelayout_pad);
		contactNameEdit = (EditText)rootView.findViewById(R.id.editclients_contactnameedit_pad);
		phoneLayout = (RelativeLayout)rootView.findViewById(R.id.editclients_phonelayout_pad);
		phoneEdit = (EditText)rootView.findViewById(R.id.editclients_phoneedit_pad);
		mobileLayout = (RelativeLayout)rootView.findViewById(R.id.editclients_mobilelayout_pad);
		mobileEdit = (EditText)rootView.findViewById(R.id.editclients_mobileedit_pad);
		faxLayout = (RelativeLayout)rootView.findViewById(R.id.editclients_faxlayout_pad);
		faxEdit = (EditText)rootView.findViewById(R.id.editclients_faxedit_pad);
		websiteLayout = (RelativeLayout)rootView.findViewById(R.id.editclients_websitelayout_pad);
		websiteEdit = (EditText)rootView.findViewById(R.id.editclients_websiteedit_pad);
		shippingToLayout = (RelativeLayout)rootView.findViewById(R.id.editclients_shippingtolayout_pad);
		shippingToEdit = (EditText)rootView.findViewById(R.id.editclients_shippingtoedittext_pad);
		shipping1Layout = (RelativeLayout)rootView.findViewById(R.id.editclients_shipping1layout_pad);
		shipping1Edit = (EditText)rootView.findViewById(R.id.editclients_shipping1edit_pad);
		shipping2Layout = (RelativeLayout)rootView.findViewById(R.id.editclients_shipping2layout_pad);
		shipping2Edit = (EditText)rootView.findViewById(R.id.editclients_shipping2edit_pad);
		shipping3Layout = (RelativeLayout)rootView.findViewById(R.id.editclients_shipping3layout_pad);
		shipping3Edit = (EditText)rootView.findViewById(R.id.editclients_shipping3edit_pad);
		termLayout = (RelativeLayout)rootView.findViewById(R.id.editclients_termlayout_pad);
		termsEditorText = (TextView)rootView.findViewById(R.id.editclients_termtext_pad);
		noteEdit = (EditText)rootView.findViewById(R.id.editclients_noteedit_pad);
		
		// Each field row below is routed to onClick, which opens the matching edit box.
		deleteLayout.setOnClickListener(this);
		
		nameLayout.setOnClickListener(this);
		billingNameAddButton.setOnClickListener(this);
		address1Layout.setOnClickListener(this);
		address2Layout.setOnClickListener(this);
		address3Layout.setOnClickListener(this);
		
		emailLayout.setOnClickListener(this);
		contactNameLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		mobileLayout.setOnClickListener(this);
		faxLayout.setOnClickListener(this);
		websiteLayout.setOnClickListener(this);

		shippingToLayout.setOnClickListener(this);
		shipping1Layout.setOnClickListener(this);
		shipping2Layout.setOnClickListener(this);
		shipping3Layout.setOnClickListener(this);

		termLayout.setOnClickListener(this);
	}

	/**
	 * ProgressDialog.show both creates and displays the dialog the first time. Later calls reuse
	 * it, update title and message only while it is showing, and then show it again.
	 */
	public void showProgress(String title, String message) {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(activity, title, message,
					true, false);
		} else if (progressDialog.isShowing()) {
			progressDialog.setTitle(title);
			progressDialog.setMessage(message);
		}
		progressDialog.show();
	}

	public void dismissProgress() {
		// Does nothing when no dialog exists or it is already hidden, so message 1 can call it
		// after every load.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume asks for a load; loadIfNeeded decides whether one actually starts.
		loadIfNeeded();

	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			loadIfNeeded();
			break;

		case 1:
			refreshList();

			// With rows present, the loading dialog is dismissed 500 ms later through a new
			// Handler on the current looper; with none, it is dismissed at once. After a
			// pull-to-refresh the list jumps back to the top.
			if (filteredClients.size() > 0) {
				recyclerView.setVisibility(View.VISIBLE);
				if (refreshLayout.isRefreshing()) {
					recyclerView.scrollToPosition(0);
				}
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						dismissProgress();
					}
				},500);
			} else {

				recyclerView.setVisibility(View.GONE);
				dismissProgress();
			}
			// While search is open, setting the same text again fires the watcher, so the fresh
			// data is filtered by the current query. setText moves the cursor, so it is put back
			// at the end.
			if (searchEditText.getVisibility() == View.VISIBLE) {
				searchEditText.setText(searchEditText.getText().toString());
				searchEditText.setSelection(searchEditText.getText().toString().length());
			}
			// Clearing isRefreshing here is what allows the next loadIfNeeded to start a thread.
			isRefreshing = false;
			refreshLayout.setRefreshing(false);

			break;

		case 101:
			// Only the spinner is stopped; the list and panels are untouched.
			refreshLayout.setRefreshing(false);
			break;
		case 103:
			// needsReload is set first so the forced load shows the loading dialog. If a load is
			// already running, the flag stays set for the next load that starts.
			needsReload = true;
			recyclerView.h();
			loadIfNeeded();
			break;
		case addClientWhat:
			// Sent by the upgrade-check callback wired in the add-button case of onClick.
			startAddClient();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onRefresh() {
		// Starts a sync through SyncManager, passing this handler and 0, only when the application
		// reports the upload complete and search is closed. Otherwise the spinner is stopped at
		// once so it does not keep turning.
		if (app.isUploadComplete() && !isSearchOpen) {
			AppLog.logInfo("onRefresh");
    		SyncManager.startSyncWithHandler(handler, 0, preferences, app);
		} else {
			refreshLayout.setRefreshing(false);
		}
    }

	public void loadIfNeeded() {
		// Loads only while the stored currentFragmentIndex equals 4 and no load is running; every
		// other call does nothing. For example, with index 4, isRefreshing false and needsReload
		// true, the loading dialog appears, isRefreshing turns true, needsReload turns false, and
		// a new thread runs loadDataTask.
		if (preferences.getInt("currentFragmentIndex", 0) == 4) {
			if (!isRefreshing) {
				isRefreshing = true;
				if (needsReload) {
					needsReload = false;
					showProgress("", activity.getResources().getString(
							R.string.textview_loading));
				}

				// A new thread is started for each load; isRefreshing alone keeps two from running
				// at once.
				new Thread(loadDataTask).start();
			}
		}
	}

	private void refreshList() {
		// Rebuilds filteredClients from clients, which drops any search filter; message 1
		// re-applies the query afterwards. If selectedClientId is set, selectedIndex becomes the
		// last position holding that id; otherwise the old index is kept.
		filteredClients.clear();
		filteredClients.addAll(clients);

		if (selectedClientId != null && !"".equals(selectedClientId)) {
			for (int i=0; i<filteredClients.size(); i++) {
				if (selectedClientId.equals(filteredClients.get(i).getClientDBID())) {
					selectedIndex = i;
				}
			}
		}
		
		// The adapter is built once, around filteredClients, on the first load; later loads only
		// notify it.
		if (adapter == null) {
			adapter = new ClientsAdapter_pad(getActivity(),filteredClients,preferences);
	    	recyclerView.setAdapter(adapter);
	    } else {
	    	adapter.notifyDataSetChanged();
	    }

		if (filteredClients.size() > 0) {
			recyclerView.h();

			rightLayout1.setVisibility(View.VISIBLE);
			rightBackgroundLayout.setVisibility(View.GONE);
			backgroundLayout.setVisibility(View.GONE);
			// An index past the end is clamped to the last row. For example, with 5 rows and
			// selectedIndex 7 the detail panel shows row 4.
			if (filteredClients.size()>selectedIndex) {
				showClientDetail(filteredClients.get(selectedIndex));
			} else {
				selectedIndex = filteredClients.size()-1;
				showClientDetail(filteredClients.get(selectedIndex));
			}

			
			// While adding, the empty form stays on screen and no row is highlighted, so scrolling
			// and highlighting are skipped. The hidden detail views are still refilled.
			if (!isAdding) {
				recyclerView.scrollToPosition(selectedIndex);
				adapter.setSelectedPosition(selectedIndex);
				adapter.notifyDataSetChanged();
			}
		} else {
			if (!isAdding) {
				rightLayout1.setVisibility(View.GONE);
				rightBackgroundLayout.setVisibility(View.VISIBLE);
				backgroundLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 *
	 * @return false:不运行，true：运行
	 */
	private boolean canAddClient(ArrayList<ClientDao> mclients, int request, AccessCallback callback) {
		int type = preferences.getInt("transactionsType", 3);
		if (type != 0) {
			return AppUtils.checkUpgradeLimit(app, activity, type, true, mclients.size(),
					0, "PAY08_F", "_1ST_ADD_CLIENTS", request, callback);
		} else {
			return true;
		}
	}

	/**
	 * Copies every field of the client into the form. Phone, mobile, fax and website fall back to
	 * an empty string when null or empty, and terms are turned from the stored code into a
	 * localized label. It is used both for editing and for the blank client built by
	 * startAddClient.
	 */
	public void fillEditForm(ClientDao client) {


		companyNameEdit.setText(client.getCompany());
		address1Edit.setText(client.getBillingAreaAddress());
		address2Edit.setText(client.getBillingCityAddress());
		address3Edit.setText(client.getBillingCountryAddress());

		emailEdit.setText(client.getEmail());
		contactNameEdit.setText(client.getContactName());
		if (client.getNowPhone() != null && !"".equals(client.getNowPhone())) {
			phoneEdit.setText(client.getNowPhone());
		} else {
			phoneEdit.setText("");
		}
		if (client.getNowMobile() != null && !"".equals(client.getNowMobile())) {
			mobileEdit.setText(client.getNowMobile());
		} else {
			mobileEdit.setText("");
		}
		if (client.getFax() != null && !"".equals(client.getFax())) {
			faxEdit.setText(client.getFax());
		} else {
			faxEdit.setText("");
		}
		if (client.getWebsite() != null && !"".equals(client.getWebsite())) {
			websiteEdit.setText(client.getWebsite());
		} else {
			websiteEdit.setText("");
		}
		shippingToEdit.setText(client.getShippingTo());
		shipping1Edit.setText(client.getShippingAreaAddress());
		shipping2Edit.setText(client.getShippingCityAddress());
		shipping3Edit.setText(client.getShippingCounrtyAddress());
		termsEditorText.setText(AppUtils.localizeTerm(
				activity,
				AppUtils.termCodeToName(client.getTerms())));
		noteEdit.setText(client.getNote());
	}

	@SuppressLint("DefaultLocale")
	private void showClientDetail(ClientDao client) {
		// Cleared on every call, so a later refreshList keeps the current index rather than
		// searching by id, unless saveClient sets the id again afterwards.
		selectedClientId = "";
		if (client.getCompany() != null && !"".equals(client.getCompany())) {
			// The avatar comes from the company name split on spaces, with blank parts dropped.
			// One word gives its first character. Two or more words give the first characters of
			// the first two when both are letters, otherwise just the first. For example, "acme
			// trading" becomes "AC" and "3 stars" becomes "3".
			String[] words = client.getCompany().split(" ");
			companyWords.clear();
			for (int i=0;i<words.length;i++) {
				if (!"".equals(words[i].trim()) && words[i].trim() != null) {
					companyWords.add(words[i].trim());
				}
			}
			if (companyWords.size() == 1) {
				avatarText.setText(companyWords.get(0).substring(0, 1).toUpperCase());
			} else if (companyWords.size() > 1) {
				if (AppUtils.isLetter(companyWords.get(0).substring(0, 1)) && AppUtils.isLetter(companyWords.get(1).substring(0, 1))) {
					avatarText.setText((companyWords.get(0).substring(0, 1)).toUpperCase()
							+ (companyWords.get(1).substring(0, 1)).toUpperCase());
				} else {
					avatarText.setText(companyWords.get(0).substring(0, 1).toUpperCase());
				}
			}
		}
		companyNameText.setText(client.getCompany());
		emailText.setText(client.getEmail());
		
		
		// Each optional line is shown only when its value is non-null and non-empty, and its text
		// is cleared when hidden. A section block is hidden when all of its lines are.
		if(client.getBillingAreaAddress() != null && ! "".equals(client.getBillingAreaAddress())){
			billing1Text.setText(client.getBillingAreaAddress());
			billing1Text.setVisibility(View.VISIBLE);
		}else {
			billing1Text.setVisibility(View.GONE);
			billing1Text.setText("");
		}
		if(client.getBillingCityAddress() != null && ! "".equals(client.getBillingCityAddress())){
			billing2Text.setText(client.getBillingCityAddress());
			billing2Text.setVisibility(View.VISIBLE);
		}else {
			billing2Text.setVisibility(View.GONE);
			billing2Text.setText("");
		}
		if(client.getBillingCountryAddress() != null && ! "".equals(client.getBillingCountryAddress())){
			billing3Text.setText(client.getBillingCountryAddress());
			billing3Text.setVisibility(View.VISIBLE);
		}else {
			billing3Text.setVisibility(View.GONE);
			billing3Text.setText("");
		}
		
		if ((client.getBillingAreaAddress() != null && ! "".equals(client.getBillingAreaAddress()))||
				(client.getBillingCityAddress() != null && ! "".equals(client.getBillingCityAddress()))
				||(client.getBillingCountryAddress() != null && ! "".equals(client.getBillingCountryAddress()))){
			billingLayout.setVisibility(View.VISIBLE);
		}else {
			billingLayout.setVisibility(View.GONE);
		}

		if(client.getContactName() != null && ! "".equals(client.getContactName())){
			contactNameText.setVisibility(View.VISIBLE);
			contactNameText.setText(client.getContactName());
		}else {
			contactNameText.setVisibility(View.GONE);
			contactNameText.setText("");
		}
		// Phone, mobile, fax and website are each followed by a localized label in parentheses,
		// for example "555 0100 (Phone)" with an English phone string.
		if(client.getNowPhone() != null && ! "".equals(client.getNowPhone())){
			phoneText.setVisibility(View.VISIBLE);
			phoneText.setText(client.getNowPhone()+" ("+activity.getResources().getString(R.string.phone)+")");
		}else {
			phoneText.setVisibility(View.GONE);
			phoneText.setText("");
		}
		if(client.getNowMobile() != null && ! "".equals(client.getNowMobile())){
			mobileText.setVisibility(View.VISIBLE);
			mobileText.setText(client.getNowMobile()+ " ("+activity.getResources().getString(R.string.mobile)+")");
		}else {
			mobileText.setVisibility(View.GONE);
			mobileText.setText("");
		}
		if(client.getFax() != null && ! "".equals(client.getFax())){
			faxText.setVisibility(View.VISIBLE);
			faxText.setText(client.getFax()+ " ("+activity.getResources().getString(R.string.fax)+")");
		}else {
			faxText.setVisibility(View.GONE);
			faxText.setText("");
		}
		if(client.getWebsite() != null && ! "".equals(client.getWebsite())){
			websiteText.setVisibility(View.VISIBLE);
			websiteText.setText(client.getWebsite()+ " ("+activity.getResources().getString(R.string.website)+")");
		}else {
			websiteText.setVisibility(View.GONE);
			websiteText.setText("");
		}
		if ((client.getContactName() != null && ! "".equals(client.getContactName()))||
				(client.getNowPhone() != null && ! "".equals(client.getNowPhone()))
				||(client.getNowMobile() != null && ! "".equals(client.getNowMobile()))||
				(client.getFax() != null && ! "".equals(client.getFax()))
				||(client.getWebsite() != null && ! "".equals(client.getWebsite()))){
			contactLayout.setVisibility(View.VISIBLE);
		}else {
			contactLayout.setVisibility(View.GONE);
		}
		
		if(client.getShippingTo() != null && ! "".equals(client.getShippingTo())){
			shippingToText.setText(client.getShippingTo());
			shippingToText.setVisibility(View.VISIBLE);
		}else {
			shippingToText.setVisibility(View.GONE);
			shippingToText.setText("");
		}
		if(client.getShippingAreaAddress() != null && ! "".equals(client.getShippingAreaAddress())){
			shipping1Text.setText(client.getShippingAreaAddress());
			shipping1Text.setVisibility(View.VISIBLE);
		}else {
			shipping1Text.setVisibility(View.GONE);
			shipping1Text.setText("");
		}
		if(client.getShippingCityAddress() != null && ! "".equals(client.getShippingCityAddress())){
			shipping2Text.setText(client.getShippingCityAddress());
			shipping2Text.setVisibility(View.VISIBLE);
		}else {
			shipping2Text.setVisibility(View.GONE);
			shipping2Text.setText("");
		}
		if(client.getShippingCounrtyAddress() != null && ! "".equals(client.getShippingCounrtyAddress())){
			shipping3Text.setText(client.getShippingCounrtyAddress());
			shipping3Text.setVisibility(View.VISIBLE);
		}else {
			shipping3Text.setVisibility(View.GONE);
			shipping3Text.setText("");
		}
		
		
		if ((client.getShippingAreaAddress() != null && ! "".equals(client.getShippingAreaAddress()))||
				(client.getShippingCityAddress() != null && ! "".equals(client.getShippingCityAddress()))
				||(client.getShippingCounrtyAddress() != null && ! "".equals(client.getShippingCounrtyAddress()))
				||(client.getShippingTo() != null && ! "".equals(client.getShippingTo()))){
			shippingLayout.setVisibility(View.VISIBLE);
		}else {
			shippingLayout.setVisibility(View.GONE);
		}

        // Terms are always shown, as the localized name of the stored code followed by the terms
        // label in parentheses.
        termText.setText(AppUtils.localizeTerm(
				activity,
				AppUtils.termCodeToName(client.getTerms()))+" ("+activity.getResources().getString(R.string.terms)+")");
		notesText.setText(client.getNote());
		// The delete row is shown with a saved client's details; the edit and add paths hide it
		// while the form is open.
		deleteLayout.setVisibility(View.VISIBLE);
	}

	private void saveClient() {
		// Builds a fresh ClientDao from the trimmed form fields rather than changing the selected
		// object. On update, every identifying and sync field therefore has to be copied across
		// from filteredClients at selectedIndex.
		ClientDao client = new ClientDao();

		int termsIndex = -1;

		// The terms label is mapped to its index in AppUtils.getTermLabels and then to a stored
		// code. The last matching label wins, and with no match -1 is passed to termIndexToCode.
		for (int i = 0; i < AppUtils.getTermLabels(activity).length; i++) {
			if (termsEditorText.getText().toString().trim()
					.equals(AppUtils.getTermLabels(activity)[i])) {
				termsIndex = i;
			}
		}
		client.setTerms(AppUtils.termIndexToCode(termsIndex) + "");
		
		client.setContactName(contactNameEdit.getText().toString().trim());
		client.setBillingAreaAddress(address1Edit.getText().toString().trim());
		client.setBillingCityAddress(address2Edit.getText().toString().trim());
		client.setShippingCounrtyAddress(shipping3Edit.getText().toString().trim());
		client.setAccessDate(AppUtils.formatDate(new Date()));
		client.setNote(noteEdit.getText().toString().trim());
		client.setIsDelete(0);

		client.setNowPhone(phoneEdit.getText().toString().trim());
		client.setNowMobile(mobileEdit.getText().toString().trim());
		client.setShippingAreaAddress(shipping1Edit.getText().toString().trim());
		
		client.setBillingCountryAddress(address3Edit.getText().toString().trim());
		client.setWebsite(websiteEdit.getText().toString().trim());
		client.setShippingCityAddress(shipping2Edit.getText().toString().trim());
		client.setEmail(emailEdit.getText().toString().trim());
		
		client.setCompany(companyNameEdit.getText().toString().trim());
		client.setFax(faxEdit.getText().toString().trim());

		client.setShippingTo(shippingToEdit.getText().toString().trim());
		client.setUpdataTag(1);

		if (isAdding) {
			// A new client gets a fresh id from app.generateUuid, sync status 0 and the app
			// version as its creation version before it is inserted.
			client.setClientDBID(app.generateUuid());
			client.setSyncStatus(0);
			client.setDataCreationVersion(AppUtils.getAppVersion(activity));
			app.getDatabaseAccess().insertClient(client);

			isAdding = false;
		} else {
			// Sync status, object id, updatedAt and both data versions are carried over from the
			// selected row, so writing the new object keeps those values.
			client.setSyncStatus(filteredClients.get(selectedIndex).getSyncStatus());

			client.setClientDBID(filteredClients.get(selectedIndex).getClientDBID());
			client.setObjectId(filteredClients.get(selectedIndex).getObjectId());
			client.setUpdatedAt(filteredClients.get(selectedIndex).getUpdatedAt());
			client.setDataCreationVersion(filteredClients.get(selectedIndex).getDataCreationVersion());
			client.setDataUpdateVersion(filteredClients.get(selectedIndex).getDataUpdateVersion());
			app.getDatabaseAccess().updateClient(client);

			isEditing = false;
		}
		// Order matters at the end. showClientDetail clears selectedClientId, so the id is stored
		// after it. The reload started by loadIfNeeded then reselects the saved client by that id
		// in refreshList.
		SyncManager.uploadClient(client, app);
		
		showClientDetail(client);
		selectedClientId = client.getClientDBID();
		
		loadIfNeeded();
	}

	private void startAddClient() {
		// Opens the form for a new client. It clears the highlight with position -1, sets
		// isAdding, and fills the form from a blank ClientDao whose only preset is the default
		// terms. It is reached from the add button or through message 1001.
		itemTemplateLayout.setVisibility(View.VISIBLE);
		recyclerView.h();
		
		adapter.setSelectedPosition(-1);
		adapter.notifyDataSetChanged();
		
		isAdding = true;
		
		ClientDao client = new ClientDao();

		// Default terms come from setting_defaultterms, falling back to "30 Days", and are
		// localized before being matched against the term labels. The last match wins, and -1 is
		// used when none match.
		String clientTerms = AppUtils.localizeTerm(activity, preferences.getString("setting_defaultterms", "30 Days"));
		int termsIndex = -1;

		for (int i = 0; i < AppUtils.getTermLabels(activity).length; i++) {
			if (clientTerms.equals(AppUtils.getTermLabels(activity)[i])) {
				termsIndex = i;
			}
		}
		client.setTerms(AppUtils.termIndexToCode(termsIndex) + "");
		client.setContactName("");
		client.setBillingAreaAddress("");
		client.setSyncStatus(0);
		client.setBillingCityAddress("");
		
		client.setShippingCounrtyAddress("");
		client.setAccessDate(AppUtils.formatDate(new Date()));
		client.setNote("");
		client.setIsDelete(0);
		
		client.setNowPhone("");
		client.setNowMobile("");
		client.setShippingAreaAddress("");
		
		client.setBillingCountryAddress("");
		client.setWebsite("");
		client.setShippingCityAddress("");
		client.setEmail("");
		
		client.setCompany("");
		client.setFax("");

		client.setShippingTo("");
		client.setUpdataTag(1);

		// The edit form takes over the right pane even when the list is empty, replacing both
		// background layouts.
		addButton.setVisibility(View.GONE);
		rightLayout1.setVisibility(View.VISIBLE);
		rightBackgroundLayout.setVisibility(View.GONE);
		backgroundLayout.setVisibility(View.GONE);
		backButton.setVisibility(View.VISIBLE);
		detailScrollView.setVisibility(View.GONE);
		editScrollView.setVisibility(View.VISIBLE);

		editScrollView.scrollTo(0, 0);

		editButton.setText(getResources()
				.getString(R.string.save).toUpperCase());
		deleteLayout.setVisibility(View.GONE);
		fillEditForm(client);
	}

	public void exitSearch() {
		// Clearing the text fires the watcher, which restores every row from allClients; message 0
		// then asks for a fresh load. Re-enabling refresh and clearing isSearchOpen are left to
		// the caller.
		isSearching = false;
		searchEditText.setText("");
		DialogUtils.hideKeyboard(getActivity(), searchEditText);
		backSearchButton.setVisibility(View.GONE);
		searchEditText.setVisibility(View.GONE);
		titleText.setVisibility(View.VISIBLE);
		openDrawerButton.setVisibility(View.VISIBLE);
		searchButton.setVisibility(View.VISIBLE);
		addButton.setVisibility(View.VISIBLE);
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		recyclerView.setSwipeItemMenuEnabled(true);
		handler.sendEmptyMessage(0);
	}

	private void sendEmail() {
        // Does nothing when AppUtils.isClickAllowed returns false. The intent uses ACTION_SENDTO
        // with a mailto: URI built from the email shown in the detail panel. If no app can handle
        // it, a toast is shown and the exception is logged.
        if (AppUtils.isClickAllowed()) {
            try {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"
                        + emailText.getText().toString()
                        .trim()));

                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(
                        activity,
                        activity.getResources().getString(
                                R.string.cannofindmail),
                        Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
	}

	/**
	 * 增加选择term的对话框
	 */
	private void showTermsDialog() {
		// Preselects the entry whose text equals the form's current label; with no match,
		// checkedItem stays -1 and nothing is checked. Picking an entry writes its label into the
		// form and closes the dialog, and saveClient later maps that label back to a code.
		String currentTerms = termsEditorText.getText().toString();
		int checkedItem = - 1;
		for (int i=0; i<termOptions.length; i++) {
			if (currentTerms.equals(termOptions[i])) {
				checkedItem = i;
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setSingleChoiceItems(termOptions,
				checkedItem,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						termsEditorText.setText(termOptions[which]);								
						dialog.dismiss();								
					}
				}).setTitle(activity.getResources().getString(R.string.term));
		Dialog d = builder.create();
		d.show();	
	}

	
	public void closeSwipeMenus() {
		// The check lets callers use this before onCreateView has created the list.
		if (recyclerView != null) {
			recyclerView.h();
		}
	}
}
