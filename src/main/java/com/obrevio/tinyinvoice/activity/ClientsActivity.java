/*
 * Shows all clients in an indexed list ordered by most recent access date. Depending on a stored
 * mode, a tap opens the client's details or hands the client back. onResume calls queryData, which
 * loads clients on a worker thread, sorts them, keeps a copy in clientSnapshot and posts message
 * 1. handleMessage then copies them into displayedClients, binds the adapter and toggles the
 * background image. The same handler is registered with the application and passed to SyncManager,
 * and a message 0 triggers a fresh query. In detail mode, a long press offers edit or a delete
 * that marks the client, saves it, uploads it and drops it from the list.
 */
package com.obrevio.tinyinvoice.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.adpter.ClientIndexAdapter;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.LogsDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import app.util.SyncManager;
import app.util.AppLog;
import app.util.InvoiceHelper;
import app.util.AppUtils;

import me.yokeyword.indexablerv.IndexableLayout;
import me.yokeyword.indexablerv.IndexableAdapter;

/**
 * 客户列表
 */
@Deprecated
public class ClientsActivity extends BaseActivity implements View.OnClickListener , Handler.Callback , SwipeRefreshLayout.OnRefreshListener {

    //上下文对象
    private ClientsActivity activity;
    private MyApplication app;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    //ActionBar上的布局
    private TextView titleView;
    private ImageView backButton;
    //背景图片
    private ImageView backgroundView;

    private SwipeRefreshLayout refreshLayout;
    //客户列表
    private IndexableLayout indexableLayout;
    private ClientIndexAdapter clientAdapter;
    //子线程之间的消息Handler
    private Handler handler = new Handler(this);
    /**
     * True from the start of a load until handleMessage has shown its results; queryData does
     * nothing while it is set.
     */
    private boolean loading = false;

    private ArrayList<InvoiceDao> invoices=new ArrayList<InvoiceDao>();
    private ArrayList<LogsDao> logs=new ArrayList<LogsDao>();
    private ArrayList<ClientDao> loadedClients = new ArrayList<>();
    /**
     * The list handed to the adapter; it is cleared and refilled in place on each load.
     */
    private ArrayList<ClientDao> displayedClients = new ArrayList<>();
    private ArrayList<ClientDao> clientSnapshot= new ArrayList<ClientDao>();

    //查询内容的子线程
    private Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            // Cleared first so repeated loads do not duplicate clients.
            loadedClients.clear();
            loadedClients.addAll(app.getDatabaseAccess().getClients());
            sortByAccessDate(loadedClients);
            clientSnapshot.clear();
            // clientSnapshot gets a second copy of the sorted list, rebuilt on every load.
            for (int index = 0; index < loadedClients.size(); index++) {
                clientSnapshot.add(loadedClients.get(index));
            }
            Message message = new Message();
            message.what = 1;
            // Message 1 tells handleMessage that loadedClients is ready.
            handler.sendMessage(message);
        }
    };

    //查询内容
    public void queryData() {
        // A running load is not restarted; its result message still arrives.
        if (loading) {
            return;
        }
        loading = true;
        new Thread(loadTask).start();
    }

    //给列表排序
    private void sortByAccessDate(final ArrayList<ClientDao> accounts) {
        // Sorts in descending order by parsed access date. For times of 1000 and 2000 ms, the
        // difference -1000 is negative, so the comparator returns 1 and the 2000 ms client comes
        // first.
        Collections.sort(accounts, new Comparator<ClientDao>() {
            @Override
            public int compare(ClientDao o1, ClientDao o2) {
                String e1 = o1.getAccessDate();
                String e2 = o2.getAccessDate();
                if (AppUtils.parseDate(e1).getTime() - AppUtils.parseDate(e2).getTime() < 0)
                {
                    return 1;
                }
                else if (AppUtils.parseDate(e1).getTime() - AppUtils.parseDate(e2).getTime() == 0)
                {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
    }

    //设置应用栏的布局
    private void initView(){
        refreshLayout = findViewById(R.id.swrl);
        // While disabled, the SwipeRefreshLayout does not react to pull gestures.
        refreshLayout.setEnabled(false);
        backButton = findViewById(R.id.clients_imageback);
        titleView = findViewById(R.id.clients_title);
        titleView.setTypeface(app.getTypeface());
        backgroundView = findViewById(R.id.clientfragemnt_backgroud);
        indexableLayout = findViewById(R.id.clients_listview);
        indexableLayout.setLayoutManager(new LinearLayoutManager(activity));
        indexableLayout.x(false);
        backButton.setOnClickListener(this);
    }

    //给列表绑定适配器
    private void setAdapter() {
        // The first call creates the adapter and attaches it; later calls notify it before passing
        // the list again. The click listeners are re-attached on every call.
        if (clientAdapter == null) {
            clientAdapter = new ClientIndexAdapter(activity,preferences);
            indexableLayout.setAdapter(clientAdapter);
        } else {
            clientAdapter.notifyDataSetChanged();
        }
        clientAdapter.setDatas(displayedClients);
        indexableLayout.setOverlayStyle_MaterialDesign(ContextCompat.getColor(activity, R.color.draft));
        indexableLayout.setCompareMode(0);
        clientAdapter.setOnItemContentClickListener(new IndexableAdapter.OnItemContentClickListener<ClientDao>() {
            @Override
            public void onItemClick(View v, int originalPosition, int currentPosition, ClientDao clientDao) {
                //点击进入客户详细界面
                if(preferences.getInt("dashboardClientDetailActivity_or_addClient", 1)==1){
                    Intent intent = new Intent(activity, ClientsDetailsActivity.class);
                    intent.putExtra("ClientDao", clientDao);
                    startActivity(intent);
                }else{
                    editor.putString("isstatus", "Unbilled");
                    // commit writes the preference synchronously, before finish runs.
                    editor.commit();
                    app.setClientDao(clientDao);
                    finish();
                }
            }
        });

        // The long-press menu exists only in detail mode (1).
        if( preferences.getInt("dashboardClientDetailActivity_or_addClient", 1)==1){
            clientAdapter.setOnItemContentLongClickListener(new IndexableAdapter.OnItemContentLongClickListener<ClientDao>() {
                @Override
                public boolean onItemLongClick(View v, int originalPosition, int currentPosition, ClientDao client) {
                    new AlertDialog.Builder(activity).setItems(new String[]{activity.getResources().getString(R.string.edit), activity.getResources().getString(R.string.delete)},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // which is the index into the two menu items: 0 edit, 1
                                    // delete.
                                    switch (which) {
                                        // 编辑
                                        case 0:
                                            Intent intent = new Intent(activity, ClientsDetailsActivity.class);
                                            intent.putExtra("ClientDao", client);
                                            startActivity(intent);

                                            dialog.dismiss();
                                            break;
                                        // 删除
                                        case 1:
                                            // 将客户信息中的删除标记设置为1
                                            client.setIsDelete(1);
                                            // 设置删除时间
                                            client.setAccessDate(AppUtils.formatDate(new Date()));
                                            // The deletion is a mark, not a removal. isDelete
                                            // becomes 1, the access date and time become now, and
                                            // both sync status and updataTag become 1. Then
                                            // updateClient saves the client and
                                            // SyncManager.uploadClient sends it.
                                            client.setAccessDatetime(System.currentTimeMillis());
                                            // 设置同步标签为 1
                                            client.setSyncStatus(1);
                                            client.setUpdataTag(1);
                                            app.getDatabaseAccess().updateClient(client);

                                            // 同步客户信息
                                            SyncManager.uploadClient(client, app);
                                            // Only the displayed list is trimmed. loadedClients
                                            // keeps the client until the next query reloads from
                                            // the database.
                                            displayedClients.remove(client);
                                            clientAdapter.notifyDataSetChanged();
                                            dialog.dismiss();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }).create().show();
                    return true;
                }
            });
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        activity = this;
        MyApplication.activityStack.add(this);
        app = (MyApplication) getApplication();
        // Hands this screen's handler to the application; onDestroy sets it back to null.
        app.setItemHandler(this.handler);
        app.setCurrentActivity(activity);

        preferences = getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        editor = preferences.edit();
        if (!preferences.getBoolean("isPad", false)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        //设置内容视图
        setContentView(R.layout.activity_clients);

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and clears the handler registered in onCreate.
        app.setItemHandler(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made on the detail screen appear on return.
        queryData();

    }

    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.clients_imageback:
                finish();
                break;
            default:break;
        }
    }

    //下拉刷新时开始同步
    @Override
    public void onRefresh() {
        // Sync starts only when app.isUploadComplete() returns true. The handler passed in is the
        // one whose message 0 reloads this list.
        if (app.isUploadComplete()) {
            AppLog.logDebug("onRefresh");
            SyncManager.startSyncWithHandler(handler, 0, preferences, app);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                finish();
                // The back key finishes the screen and returns false rather than true.
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    //查询完成的回调
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Message 0 reruns the query, subject to the loading flag.
            case 0:
                queryData();
                break;
            case 1:
                displayedClients.clear();
                displayedClients.addAll(loadedClients);
                setAdapter();
                // An empty result hides the list and shows the background image instead.
                if (displayedClients.size() > 0) {
                    indexableLayout.setVisibility(View.VISIBLE);
                    backgroundView.setVisibility(View.GONE);
                } else {
                    indexableLayout.setVisibility(View.GONE);
                    backgroundView.setVisibility(View.VISIBLE);
                }
                // Cleared only after the results are on screen, so any query requested during the
                // load was skipped.
                loading = false;
                break;
            default:
                break;
        }
        return false;
    }
}
