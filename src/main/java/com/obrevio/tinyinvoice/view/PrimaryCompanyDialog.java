/*
 * Shows the given companies in a bottom-anchored dialog and lets the user pick the primary one.
 * onCreate must run first: it fetches the database access and preferences, inflates the layout,
 * then initViews wires the list and posts message 0 so handleMessage builds the adapter over
 * companyList. A tap sets the tapped company's primary flag to 1 and one other company's flag to
 * 2, marks both with update tag 1, writes every company back, uploads the list, tells the listener
 * and closes; the done button only closes.
 */
package com.obrevio.tinyinvoice.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.adpter.CompanyAdapter;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.TransactionsDao;
import com.yanzhenjie.recyclerview.swipe.SwipeRecyclerView;

import java.util.ArrayList;

import app.db.DatabaseAccess;
import app.util.AppUtils;
import app.util.SyncManager;

@Deprecated
public class PrimaryCompanyDialog extends Dialog implements Handler.Callback, View.OnClickListener{

	private com.obrevio.tinyinvoice.adpter.CompanyAdapter adapter;
	private SwipeRecyclerView businessList;
	protected RecyclerViewNoBugLinearLayoutManager layoutManager;
	private TextView doneButton;

	private ArrayList<CompanyDao> companies = new ArrayList<>();
	private Handler handler = new Handler(this);
	ArrayList<TransactionsDao> transactions = new ArrayList<>();
	private Activity activity;
	/**
	 * The constructor copies only the list; the CompanyDao objects stay shared with the caller's
	 * list, so the flag changes made on a tap are visible there too.
	 */
	private ArrayList<CompanyDao> companyList;
	private MyApplication app;
	private DatabaseAccess companyStore;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private OnPrimaryChangedListener listener;

	public PrimaryCompanyDialog(@NonNull Activity activity, int themeResId, MyApplication app, ArrayList<CompanyDao> allCompaniesList) {
		super(activity, themeResId);
		this.activity = activity;
		this.app = app;
		companyList = new ArrayList<>(allCompaniesList);
	}

	private void initViews() {
		businessList = (SwipeRecyclerView)findViewById(R.id.business_list);
		doneButton = (TextView)findViewById(R.id.done);
		doneButton.setOnClickListener(this);

		layoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
		businessList.setLayoutManager(layoutManager);

		// Assumes the current primary sits at index 0.
		// With a single company there is no second one to demote.
		businessList.setOnItemClickListener(new com.yanzhenjie.recyclerview.swipe.OnItemClickListener() {
			// Receives the tapped row's adapter position, which indexes companyList directly
			// because the adapter is built on that same list.
			@Override
			public void b(View view, int adapterPosition) {
				if (AppUtils.isClickAllowed()) {
					// the tapped company becomes primary, the previous first/second one is demoted
					if (adapterPosition==0){
						companyList.get(adapterPosition).setPrimaryCompany(1);
						if (companyList.size() > 1) {
							companyList.get(1).setPrimaryCompany(2);
							companyList.get(1).setUpdataTag(1);
						}
					}else {
						// Example with [A, B, C] and C tapped: C gets flag 1, A gets flag 2, and B
						// keeps its flag but is still written back below.
						companyList.get(adapterPosition).setPrimaryCompany(1);
						companyList.get(0).setPrimaryCompany(2);
						companyList.get(0).setUpdataTag(1);
					}
					companyList.get(adapterPosition).setUpdataTag(1);
					adapter.notifyDataSetChanged();
					// Every company is written, not only the changed ones, and all local writes
					// finish before the upload.
					for (int i = 0; i < companyList.size(); i++) {
						companyStore.updateCompany(companyList.get(i));
					}
					SyncManager.uploadCompanyList(companyList,app,prefs);
					if (listener!=null){
						listener.onPrimaryChanged();
					}
					dismiss();
				}

			}
		});
		businessList.setLongPressDragEnabled(false);
		businessList.setItemViewSwipeEnabled(false);

		// In the platform Dialog, turning on cancel-on-touch-outside also makes the dialog
		// cancelable again, so after these two calls the dialog ends up cancelable.
		setCancelable(false);
		setCanceledOnTouchOutside(true);

		// Pins the window to the bottom edge with zero vertical offset and full screen width.
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.BottomDialogInAndOutAnim);
		WindowManager.LayoutParams winLayoutParams = window.getAttributes();
		winLayoutParams.y = 0;
		winLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(winLayoutParams);

		// Adapter creation is posted rather than done inline, so it runs in handleMessage on a
		// later pass of the handler's looper.
		handler.sendEmptyMessage(0);
	}


	/**
	 * Creates the adapter over companyList on the first call; later calls only ask it to redraw
	 * the same list.
	 */
	private void refreshAdapter() {
		if (adapter == null) {
			adapter = new CompanyAdapter(activity, companyList, app,2);
			businessList.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}



	@Override
	public boolean handleMessage(Message msg) {

		if (msg.what ==0 ){
			refreshAdapter();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.done:
				dismiss();
				break;
			default:
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These fields must be set before initViews, since the tap handler writes through
		// companyStore and passes prefs to the upload.
		companyStore = app.getDatabaseAccess();
		prefs = app.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		setContentView(R.layout.setting_primay);
		initViews();
	}

	public void setListener(OnPrimaryChangedListener listener) {
		this.listener = listener;
	}

	public interface OnPrimaryChangedListener{
		void onPrimaryChanged();
	}

}
