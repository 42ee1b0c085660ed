package com.obrevio.tinyinvoice.fragment;

import app.core.base.db.InvoiceDatabase;
import app.util.AppUtils;
import app.util.DialogUtils2;
import app.util.DialogUtils;
import app.util.SyncManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.adpter.EstimatesAdapter_pad1;
import com.obrevio.tinyinvoice.adpter.InvoiceListAdapter;
import com.obrevio.tinyinvoice.adpter.invoiceLogslistAdapter_pad1;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.view.RecyclerViewNoBugLinearLayoutManager;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeItemLongClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class PurchaseOrdersFragment_pad extends Fragment implements View.OnClickListener, Handler.Callback, SwipeRefreshLayout.OnRefreshListener {



	private EstimatesAdapter_pad1 estimateAdapter;


	private InvoiceListAdapter invoiceAdapter;
	private invoiceLogslistAdapter_pad1 logsAdapter;

	private ArrayList<InvoiceDao> invoices = new ArrayList<>();
	private ArrayList<InvoiceDao> invoices2 = new ArrayList<>();

	private ArrayList<LogsDao> logs2 = new ArrayList<>();

	private HashMap<String, LogsDao> logsById = new HashMap<>();

	private HashMap<String, ItemsDao> itemsById = new HashMap<>();

	private boolean isLoading = false;
	private boolean hasLogs2 = false;

	private TextView countLabel;

	private ImageView actionImage;


	private Handler handler = new Handler(this);

	private static MyApplication app;

	public static boolean isAttachmentEditing;

	private LinearLayout actionButton;



	private static FragmentActivity activity;

	public static File currentFile;


	private LinearLayout itemsLayout;


	private ProgressBar progressBar;
	private TextView emptyTextView;
	private TextView hintText;

	public static String defaultText = "";

	private ImageView addClientButton2;

	private TextView contactNameText;

	public SwipeRefreshLayout refreshLayout;

	private int pageIndex = 1;


	private InvoiceDatabase database;

	private int selectedPosition = 0;

	private String savedInvoiceId;


	private ArrayList<ItemsDao> deletedItems = new ArrayList<>();
	private ArrayList<LogsDao> deletedLogs2 = new ArrayList<>();
	private ArrayList<PayHistoryDao> deletedPayHistories = new ArrayList<>();
	private ArrayList<InvoiceDao> deletedInvoices = new ArrayList<>();

	private SharedPreferences prefs;

	private SharedPreferences.Editor prefsEditor;

	private TextView statusText2;

	private TextView headerText;

	protected RecyclerViewNoBugLinearLayoutManager layoutManager;


	private SwipeMenuRecyclerView estimateRecycler;

	private boolean isEditMode = false;






	/**
	 * Builds the swipe list. Each row has two right-side actions, recover and delete, and both are
	 * also offered by long press. Tapping a row opens it, and scrolling controls when
	 * pull-to-refresh is allowed.
	 */
	private void setupSwipeMenuList() {

		layoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
		estimateRecycler.setLayoutManager(layoutManager);
		SwipeMenuCreator mMenuCreator = new SwipeMenuCreator() {
			@Override
			public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
				// Both menu buttons share one width taken from the dimension resource, and they
				// fill the row's height.
				int width = getResources().getDimensionPixelSize(R.dimen.dp_70);
				SwipeMenuItem recoveryItem = new SwipeMenuItem(activity)
						.k(R.color.newinvoice_companyname3)
						.n(getResources().getString(R.string.recover))
						.o(Color.WHITE)
						.p(width)
						.m(ViewGroup.LayoutParams.MATCH_PARENT);
				rightMenu.a(recoveryItem);
				SwipeMenuItem deleteItem = new SwipeMenuItem(activity)
						.k(R.color.red)
						.n(getResources().getString(R.string.delete))
						.o(Color.WHITE)
						.p(width)
						.m(ViewGroup.LayoutParams.MATCH_PARENT);
				rightMenu.a(deleteItem);
			}
		};
		estimateRecycler.setSwipeMenuCreator(mMenuCreator);
		SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
			@Override
			public void onItemClick(SwipeMenuBridge menuBridge, int position) {
				// 先关闭菜单。
				menuBridge.a();
				// 左侧还是右侧菜单：
				int direction = menuBridge.b();
				// 菜单在Item中的Position
				int menuPosition = menuBridge.c();
				// 右侧菜单
				if (direction == -1) {

					// While the entry at the selected position is still being edited (pref value
					// 1), swiping on that same row only shows a hint. Rows other than the selected
					// one can still be removed.
					if (prefs.getInt("currentInvoiceEditStates",0)==1&&position==selectedPosition) {
						DialogUtils.showMessageDialog(activity,activity.getResources().getString(R.string.hint),activity.getResources().getString(R.string.fragment_purchase_hint_pad));
					}else{
						// 1 为删除，其余为恢复
						if(menuPosition == 1){
							// The four lists are shared fields reused on every delete, so they are
							// emptied first. Otherwise records from an earlier delete would be
							// sent again by the sync call below.
							deletedInvoices.clear();
							deletedItems.clear();
							deletedLogs2.clear();
							deletedPayHistories.clear();
							// Each attachment image and the signature is a file path stored on the
							// invoice. A null path means there is no file to delete.
							if(invoices2.get(position).getInvoiceImage0() != null) {
								AppUtils.deleteFile(new File(invoices2.get(position).getInvoiceImage0()));
							}
							if(invoices2.get(position).getInvoiceImage1() != null) {
								AppUtils.deleteFile(new File(invoices2.get(position).getInvoiceImage1()));
							}
							if(invoices2.get(position).getInvoiceImage2() != null) {
								AppUtils.deleteFile(new File(invoices2.get(position).getInvoiceImage2()));
							}
							if(invoices2.get(position).getInvoiceImage3() != null) {
								AppUtils.deleteFile(new File(invoices2.get(position).getInvoiceImage3()));
							}
							if(invoices2.get(position).getInvoiceSign() != null) {
								AppUtils.deleteFile(new File(invoices2.get(position).getInvoiceSign()));
							}

							// Both id lists are read before the invoice is marked, and the marking
							// may change the row these values come from.
							String savePayhistory = invoices2.get(position).getHasPayHistorys();
							String saveLogs = invoices2.get(position).getHasLogs();
							markInvoiceSynced(invoices2,position);
							// The payment-history field holds ids joined by commas, for example
							// "a,b" giving two entries. Each id gets a record marked with sync
							// status 1 and update tag 1, which is written locally and also queued
							// for the deleted-data sync.
							String[] paysID = savePayhistory.split(",");
							for (int i = 0; i <paysID.length ; i++) {
								PayHistoryDao payHistoryDao = new PayHistoryDao();
								payHistoryDao.setPayHistoryID(paysID[i]);
								payHistoryDao.setSyncStatus(1);
								payHistoryDao.setAccessDate(AppUtils.formatDate(new Date()));
								payHistoryDao.setUpdataTag(1);
								database.updatePayHistory(payHistoryDao);
								deletedPayHistories.add(payHistoryDao);
							}
							// Logs are optional. A null or empty field skips the loop, so no entry
							// with an empty id is written.
							if(saveLogs != null && !"".equals(saveLogs))
							{
								String[] logsID = saveLogs.split(",");
								for (int i = 0; i <logsID.length ; i++) {
									LogsDao logsDao = new LogsDao();
									logsDao.setLogsID(logsID[i]);
									logsDao.setSyncStatus(1);
									logsDao.setAccessDate(AppUtils.formatDate(new Date()));
									logsDao.setUpdataTag(1);
									database.updateLogs(logsDao);
									deletedLogs2.add(logsDao);
								}
							}
							SyncManager.syncDeletedData(prefs, deletedInvoices, deletedPayHistories, deletedItems, deletedLogs2, app);
						}else{
							// On recover, only the invoice list is rebuilt and sent through the
							// invoice sync. Items, logs and payments are left untouched.
							deletedInvoices.clear();

							markInvoiceForSync(invoices2,position);
							SyncManager.uploadInvoices(prefs, deletedInvoices, app);
						}


						// The list change happens after the database and sync work, and is
						// followed by a full adapter refresh and a count update. The label text
						// comes from the list size after removal.
						invoices2.remove(position);
						estimateAdapter.notifyDataSetChanged();

						countLabel.setText(invoices2.size() + " " + activity.getResources()
								.getString(R.string.purchase_orders));
						// Removing the selected row resets the edit flag and clears the remembered
						// id, then posts message 0 to this fragment's handler. Removing a row
						// elsewhere keeps the current selection.
						if(position == selectedPosition){
							prefsEditor.putInt("currentInvoiceEditStates", 0);
							prefsEditor.commit();
							savedInvoiceId = "";
							handler.sendEmptyMessage(0);
						}else {
							// Rows after the removed one shift up by one, so the selection index
							// is lowered to keep pointing at the same order. For example, with row
							// 1 removed and row 4 selected, the selection becomes 3. At 0 it stays
							// 0.
							if (selectedPosition>0) {
								selectedPosition--;
							}
						}
					}
				}
			}
		};
		estimateRecycler.setSwipeMenuItemClickListener(mMenuItemClickListener);
		estimateRecycler.setSwipeItemLongClickListener(new SwipeItemLongClickListener() {
			@Override
			public void onItemLongClick(View itemView, final int position) {
				// Long press is ignored while attachments are being edited or the list is in edit
				// mode.
				if (!isAttachmentEditing&&!isEditMode) {
					if (prefs.getInt("currentInvoiceEditStates",0)==1&&position==selectedPosition) {
						DialogUtils.showMessageDialog(activity,activity.getResources().getString(R.string.hint),activity.getResources().getString(R.string.fragment_purchase_hint_pad));
					}else{
						// The dialog order must match the switch below: index 0 recovers and index
						// 1 deletes. This is the reverse of the swipe menu, where index 1 is
						// delete.
						String[] dialogItems = new String[]{activity.getResources().getString(R.string.recover),
								activity.getResources().getString(R.string.delete)};
						Dialog alertDialog = new AlertDialog.Builder(activity).setItems(dialogItems, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case 0:
										deletedInvoices.clear();

										markInvoiceForSync(invoices2,position);
										SyncManager.uploadInvoices(prefs, deletedInvoices, app);
										break;
									case 1:
										deletedInvoices.clear();
										deletedItems.clear();
										deletedLogs2.clear();
										deletedPayHistories.clear();
										if(invoices2.get(position).getInvoiceImage0() != null) {
											AppUtils.deleteFile(new File(invoices2.get(position).getInvoiceImage0()));
										}
										if(invoices2.get(position).getInvoiceImage1() != null) {
											AppUtils.deleteFile(new File(invoices2.get(position).getInvoiceImage1()));
										}
										if(invoices2.get(position).getInvoiceImage2() != null) {
											AppUtils.deleteFile(new File(invoices2.get(position).getInvoiceImage2()));
										}
										if(invoices2.get(position).getInvoiceImage3() != null) {
											AppUtils.deleteFile(new File(invoices2.get(position).getInvoiceImage3()));
										}
										if(invoices2.get(position).getInvoiceSign() != null) {
											AppUtils.deleteFile(new File(invoices2.get(position).getInvoiceSign()));
										}
										String savePayhistory = invoices2.get(position).getHasPayHistorys();
										String saveLogs = invoices2.get(position).getHasLogs();
										markInvoiceSynced(invoices2,position);
										String[] paysID = savePayhistory.split(",");
										for (int i = 0; i <paysID.length ; i++) {
											PayHistoryDao payHistoryDao = new PayHistoryDao();
											payHistoryDao.setPayHistoryID(paysID[i]);
											payHistoryDao.setSyncStatus(1);
											payHistoryDao.setAccessDate(AppUtils.formatDate(new Date()));
											payHistoryDao.setUpdataTag(1);
											database.updatePayHistory(payHistoryDao);
											deletedPayHistories.add(payHistoryDao);
										}
										if(saveLogs != null && !"".equals(saveLogs))
										{
											String[] logsID = saveLogs.split(",");
											for (int i = 0; i <logsID.length ; i++) {
												LogsDao logsDao = new LogsDao();
												logsDao.setLogsID(logsID[i]);
												logsDao.setSyncStatus(1);
												logsDao.setAccessDate(AppUtils.formatDate(new Date()));
												logsDao.setUpdataTag(1);
												database.updateLogs(logsDao);
												deletedLogs2.add(logsDao);
											}
										}
										SyncManager.syncDeletedData(prefs, deletedInvoices, deletedPayHistories, deletedItems, deletedLogs2, app);
										break;
								}
								// This runs after either choice, as in the swipe handler. The
								// position is the one captured when the dialog opened.
								invoices2.remove(position);
								estimateAdapter.notifyDataSetChanged();
								countLabel.setText(invoices2.size() + " " + activity.getResources()
										.getString(R.string.purchase_orders));
								if(position == selectedPosition){
									prefsEditor.putInt("currentInvoiceEditStates", 0);
									prefsEditor.commit();
									savedInvoiceId = "";
									handler.sendEmptyMessage(0);
								}else{
									if (selectedPosition>0) {
										selectedPosition--;
									}
								}

							}
						}).create();
						// Tapping outside the dialog only closes it, and nothing is removed.
						alertDialog.setCanceledOnTouchOutside(true);    //  设置点击Dialog外部任意区域关闭Dialog
						alertDialog.show();
					}
				}
			}
		});

		estimateRecycler.setSwipeItemClickListener(new SwipeItemClickListener() {
			@Override
			public void onItemClick(View itemView, int position) {
				// 处理Item点击。
				if (prefs.getInt("currentInvoiceEditStates",0)==1) {
					DialogUtils.showMessageDialog(activity,activity.getResources().getString(R.string.hint),activity.getResources().getString(R.string.fragment_purchase_hint_pad));
				}else{
					// Opening a row resets the edit flag, moves to page 2 and records the
					// selection before loading. This lets the adapter highlight the new row.
					prefsEditor.putInt("currentInvoiceEditStates",0);
					prefsEditor.commit();
					pageIndex = 2;
					selectedPosition = position;
					loadInvoice(invoices2.get(selectedPosition),true);
					createStorageDirs();
					estimateAdapter.setSelectedPosition(selectedPosition);
					estimateAdapter.notifyDataSetChanged();
				}
			}
		});
		// Drag and swipe-to-dismiss are turned off, so rows leave the list only through the menu
		// or the dialog actions.
		estimateRecycler.setLongPressDragEnabled(false);
		estimateRecycler.setItemViewSwipeEnabled(false);


		estimateRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
			boolean isScrolling = false;
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (isScrolling && newState == RecyclerView.SCROLL_STATE_IDLE) {
					if (estimateAdapter!=null) {
						// When scrolling that reached the end settles to idle, the adapter's
						// offset grows by 15 and the list is redrawn.
						estimateAdapter.scrollOffset = estimateAdapter.scrollOffset+15;
						estimateAdapter.notifyDataSetChanged();
					}

					isScrolling = false;
				}

			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				RecyclerView.LayoutManager mLayoutManager = recyclerView.getLayoutManager();
				int visibleItemCount = mLayoutManager.getChildCount();
				int itemCount = mLayoutManager.getItemCount();
				// This holds the first fully visible row, despite the variable name. Adding it to
				// the child count equal to the total count means the bottom has been reached.
				int lastVisibleItemPosition = ((LinearLayoutManager) mLayoutManager).findFirstCompletelyVisibleItemPosition();
				if (visibleItemCount + lastVisibleItemPosition == itemCount&&itemCount>0) {
					isScrolling = true;
				}

			//	判断是否可以刷新
				if(lastVisibleItemPosition == 0){
					if (estimateRecycler.getChildAt(0) != null) {
						if (estimateRecycler.getChildAt(0).getTop() == 0) {
							refreshLayout.setEnabled(true);
						}
					}
				}else {
					refreshLayout.setEnabled(false);
				}
			}
		});

	}






}
