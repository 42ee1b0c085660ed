package com.obrevio.tinyinvoice.fragment;

import app.util.AppUtils;
import app.util.AppLog;
import app.util.SyncManager;
import app.util.DialogUtils2;
import app.util.DialogUtils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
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
import com.obrevio.tinyinvoice.view.RecyclerViewNoBugLinearLayoutManager;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeItemLongClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemStateChangedListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class PurchaseOrdersFragment_pad extends Fragment implements View.OnClickListener, Handler.Callback, SwipeRefreshLayout.OnRefreshListener {
    private static MyApplication app;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private static FragmentActivity activity;
    public static File exportFile;
    public static boolean isAttachmentEditing = false;

    private SwipeMenuRecyclerView invoiceRecycler;
    private EstimatesAdapter_pad1 estimatesAdapter;

    private ArrayList<InvoiceDao> invoices = new ArrayList<>();
    private ArrayList<InvoiceDao> invoices2 = new ArrayList<>();
    private ArrayList<InvoiceDao> sortedInvoices = new ArrayList<>();

    private LinearLayout itemsLayout;
    private TextView titleView, totalText, balanceView;
    private ImageView actionImage, addClientButton2;

    /**
     * The fragment handles its own messages (what 0, 100) through Handler.Callback. Background
     * loads report back through this handler.
     */
    private Handler handler = new Handler(this);

    private TextView hintText;
    private TextView countLabel;

    private ScrollView clientDetailScroll2;

    public static String defaultText = "";
    private String savedInvoiceId;

    private Integer currentPosition = 0;

    private TextView summaryNumberView;


    private ArrayList<String> invoiceIds = new ArrayList<>();

    private ArrayList<String> attachmentNames = new ArrayList<>();

    protected RecyclerViewNoBugLinearLayoutManager layoutManager;
    private boolean isLoading = false;

    /**
     * pageIndex controls what loadPage does. 1 and 2 are changed to 0 and 3 when a load starts,
     * and 3 stays 3.
     */
    private int pageIndex = 1;
    private int pageIndex2 = 1;
    private int selectedPosition = 0;

    public boolean isBatchMode = false;

    public SwipeRefreshLayout refreshLayout;

    private String searchQuery = "";

    private ArrayList<InvoiceDao> deletedInvoices = new ArrayList<>();

    private boolean isEditMode = false;

    private ArrayList<InvoiceDao> selectedInvoices = new ArrayList<>();

    private SwipeMenuRecyclerView creditRecycler;

    private EstimatesAdapter_pad1 creditAdapter;

    private void initSelectableList() {
        layoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
        creditRecycler.setLayoutManager(layoutManager);
        // 条目点击：切换选中状态。
        creditRecycler.setSwipeItemClickListener(new SwipeItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                if (invoices2.get(position).getIschecked()) {
                    invoices2.get(position).setIschecked(false);
                    selectedInvoices.remove(invoices2.get(position));
                } else {
                    invoices2.get(position).setIschecked(true);
                    selectedInvoices.add(invoices2.get(position));
                }
                countLabel.setText(activity.getResources().getString(R.string.selected) + selectedInvoices.size());

                creditAdapter.notifyDataSetChanged();
            }
        });
        creditRecycler.setLongPressDragEnabled(false); // 关闭拖拽。
        creditRecycler.setItemViewSwipeEnabled(false); // 关闭滑动删除。

        // Paging happens in two steps: onScrolled only sets loadMore once the last item is
        // reached, and the adapter's displayCount grows by 15 when scrolling goes idle. The list
        // shows 15 more rows per stop, not once per scroll pixel.
        creditRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean loadMore = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (loadMore && RecyclerView.SCROLL_STATE_IDLE == newState) {
                    creditAdapter.displayCount += 15;
                    creditAdapter.notifyDataSetChanged();
                    loadMore = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                // The end of the list counts as reached when the visible children plus the first
                // fully visible index equal the item count. For example, 5 visible rows starting
                // at index 10 of 15 items meets the test. An empty list never does, because of the
                // totalItemCount check.
                if (visibleItemCount + firstVisibleItemPosition == totalItemCount && totalItemCount > 0) {
                    loadMore = true;
                }
                // Pull-to-refresh is enabled only when row 0 is fully visible and its top sits at
                // 0, so a swipe down inside the list scrolls it instead of refreshing.
                if (firstVisibleItemPosition == 0) {
                    View firstVisibleItem = creditRecycler.getChildAt(0);
                    if (firstVisibleItem != null && firstVisibleItem.getTop() == 0) {
                        refreshLayout.setEnabled(true);
                    }
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });
    }

    /**
     * Sorts the list in place by creation date, newest first, by comparing parsed times in reverse
     * order. It then copies the result into sortedInvoices, replacing what was there. Every create
     * date must parse, because the result of parseDate is dereferenced right away.
     */
    private void sortByCreateDate(ArrayList<InvoiceDao> list) {
        Collections.sort(list, new Comparator<InvoiceDao>() {
            @SuppressLint("UseValueOf")
            @Override
            public int compare(InvoiceDao o1, InvoiceDao o2) {
                String time1 = o1.getCreateDate();
                String time2 = o2.getCreateDate();
                long date1 = AppUtils.parseDate(time1).getTime();
                long date2 = AppUtils.parseDate(time2).getTime();

                return new Long(date2).compareTo(date1);
            }
        });

        sortedInvoices.clear();
        for (int i = 0; i < list.size(); i++) {
            sortedInvoices.add(list.get(i));
        }
    }

    private void initSwipeMenuList() {

        layoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
        invoiceRecycler.setLayoutManager(layoutManager);

        View nullView = getLayoutInflater().inflate(R.layout.food_null, invoiceRecycler, false);
        invoiceRecycler.b(nullView);

        // SwipeMenuCreator 监听
        SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                int width = getResources().getDimensionPixelSize(R.dimen.dp_70);

                SwipeMenuItem deleteItem = new SwipeMenuItem(activity)
                        .k(R.color.red)
                        .n(getResources().getString(R.string.delete))
                        .o(Color.WHITE)
                        .p(width)
                        .m(-1);
                rightMenu.a(deleteItem);// 添加一个按钮到右侧菜单。
            }
        };

        invoiceRecycler.setSwipeMenuCreator(mSwipeMenuCreator);

        // 菜单项Item点击监听。
        SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, final int position) {
                // Whatever the action, the menu is closed before the item list is changed.
                menuBridge.a(); // 任何操作必须先关闭菜单。

                int direction = menuBridge.b(); // 左侧还是右侧菜单。
                int menuPosition = menuBridge.c(); // 菜单在RecyclerView的Item中的Position。
                // Only the right-hand menu, the one holding the single delete button, acts here.
                if (direction == -1) {
                    if (isBatchMode) {
                        showSaveDialog();
                    } else {
                        // While the selected order is being edited (state 1), deleting that same
                        // row is refused with a hint. Deleting other rows is still allowed.
                        if (prefs.getInt("currentInvoiceEditStates", 0) == 1) {
                            if (position == selectedPosition) {
                                DialogUtils.showMessageDialog(activity, activity.getResources().getString(R.string.hint), activity.getResources().getString(R.string.fragment_purchase_hint_pad));
                                return;
                            }
                        }
                        // The order matters here. deletedInvoices is cleared, the row is marked
                        // and synced while it is still in invoices2, and only then is it removed.
                        // Removing it first would mark the wrong item at this position.
                        deletedInvoices.clear();
                        markInvoiceForUpload(invoices2, position);
                        SyncManager.uploadInvoices(prefs, deletedInvoices, app);
                        invoices2.remove(position);
                        estimatesAdapter.notifyItemRemoved(position);
                        countLabel.setText(invoices2.size() + " " + activity.getResources().getString(R.string.purchase_orders));
                        // If the open order was deleted, the edit state and the saved id are reset
                        // and message 0 goes to the handler. Otherwise a row above the selection
                        // shifts up one place, so selectedPosition is decremented. It is kept from
                        // going below 0.
                        if (position == selectedPosition) {
                            prefsEditor.putInt("currentInvoiceEditStates", 0);
                            prefsEditor.commit();
                            selectedPosition = 0;
                            savedInvoiceId = "";
                            handler.sendEmptyMessage(0);

                        } else {
                            if (selectedPosition > 0) {
                                selectedPosition -= 1;
                            }
                        }
                    }
                }
            }
        };

        // 添加菜单点击监听。
        invoiceRecycler.setSwipeMenuItemClickListener(mMenuItemClickListener);

        // 列表点击监听。
        invoiceRecycler.setSwipeItemLongClickListener(new SwipeItemLongClickListener() {
            @Override
            public void onItemLongClick(View itemView, int position) {
                // Long press does nothing while attachments or the edit mode are active.
                if (isAttachmentEditing) {
                    return;
                }
                if (isEditMode) {
                    return;
                }
                // In batch mode any row action only shows the save dialog.
                if (isBatchMode) {
                    showSaveDialog();
                } else {
                    if (prefs.getInt("currentInvoiceEditStates", 0) == 1) {
                        if (position == selectedPosition) {
                            DialogUtils.showMessageDialog(activity, activity.getResources().getString(R.string.hint), activity.getResources().getString(R.string.fragment_purchase_hint_pad));
                            return;
                        }
                    }
                    String[] items = new String[]{activity.getResources().getString(R.string.delete)};

                    Dialog d = new AlertDialog.Builder(activity)
                            .setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        deletedInvoices.clear();
                                        // Same ordering as the swipe delete above: mark and sync
                                        // the row first, then remove it from invoices2 and the
                                        // adapter.
                                        markInvoiceForUpload(invoices2, position);
                                        SyncManager.uploadInvoices(prefs, deletedInvoices, app);
                                        invoices2.remove(position);
                                        estimatesAdapter.notifyItemRemoved(position);
                                        countLabel.setText(invoices2.size() + " " + activity.getResources().getString(R.string.purchase_orders));
                                        // Same selection adjustment as the swipe delete: either
                                        // reset the open order or shift the selected index up past
                                        // the removed row.
                                        if (position == selectedPosition) {
                                            prefsEditor.putInt("currentInvoiceEditStates", 0);
                                            prefsEditor.commit();
                                            selectedPosition = 0;
                                            savedInvoiceId = "";
                                            handler.sendEmptyMessage(0);

                                        } else {
                                            if (selectedPosition > 0) {
                                                selectedPosition -= 1;
                                            }
                                        }
                                        dialog.dismiss();
                                    }
                                }
                            }).create();
                    d.setCanceledOnTouchOutside(true);
                    d.show();
                }
            }
        });
        invoiceRecycler.setSwipeItemClickListener(new SwipeItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                if (isBatchMode) {
                    showSaveDialog();
                } else {
                    // An order that is being edited is not replaced directly; the user is asked to
                    // save or proceed first. currentPosition, not the tapped position, is passed.
                    if (prefs.getInt("currentInvoiceEditStates", 0) == 1) {
                        promptSaveOrProceed(currentPosition);
                    } else {
                        prefsEditor.putInt("currentInvoiceEditStates", 0);
                        prefsEditor.commit();
                        // Selecting a row sets pageIndex to 2, which loadPage then turns into 3
                        // before it starts the background load.
                        pageIndex = 2;
                        selectedPosition = position;
                        loadInvoice(invoices2.get(selectedPosition), true);
                        createStorageDirs();

                        estimatesAdapter.setSelectedPosition(selectedPosition);
                        estimatesAdapter.notifyDataSetChanged();
                    }
                }
            }
        });


        invoiceRecycler.setOnItemStateChangedListener(new OnItemStateChangedListener() {
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    AppLog.logDebug("ACTION_STATE_SWIPEACTION_STATE_SWIPE");
                }
            }
        });

        invoiceRecycler.setLongPressDragEnabled(false); // 关闭拖拽。
        invoiceRecycler.setItemViewSwipeEnabled(false); // 关闭滑动删除。

        // 添加滚动监听。
        invoiceRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean loadMore = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (loadMore && RecyclerView.SCROLL_STATE_IDLE == newState) {
                    estimatesAdapter.displayCount += 15;
                    estimatesAdapter.notifyDataSetChanged();
                    loadMore = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                if (visibleItemCount + firstVisibleItemPosition == totalItemCount && totalItemCount > 0) {
                    loadMore = true;
                }
                if (firstVisibleItemPosition == 0) {
                    View firstVisibleItem = invoiceRecycler.getChildAt(0);
                    if (firstVisibleItem != null && firstVisibleItem.getTop() == 0) {
                        refreshLayout.setEnabled(true);
                    }
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });

    }

    private InvoiceListAdapter invoiceAdapter;
    private invoiceLogslistAdapter_pad1 logsAdapter;
    private ArrayList<LogsDao> logs2 = new ArrayList<>();


    /**
     * Records the requested page in pageIndex2. A pageIndex of 1, 2 or 3 starts loadTask on a new
     * thread behind a loading dialog, after mapping 1 to 0 and 2 to 3. Any other value instead
     * sends message 100 to the handler on the current thread.
     */
    private void loadPage(int index) {
        pageIndex2 = index;
        if (pageIndex == 1 || pageIndex == 2 || pageIndex == 3) {
            if (pageIndex == 1) {
                pageIndex = 0;
            } else if (pageIndex == 2) {
                pageIndex = 3;
            }
            showProgressDialog("", activity.getResources().getString(R.string.textview_loading));
            new Thread(loadTask).start();
        } else {
            Message message = new Message();
            message.what = 100;
            handler.sendMessage(message);
        }
    }


    private Runnable loadTask;

    private HashMap<String,LogsDao> logsById = new HashMap<>();
    private HashMap<String,ItemsDao> itemsById = new HashMap<>();

}
