/*
 * Lets the user pick one client and hands it back to the calling activity. Each onResume starts a
 * worker thread that reloads every client from the app's DatabaseAccess into clients and sorts
 * them by company name. The worker then posts message 1 to handler, whose callback, handleMessage,
 * runs on the thread that built the activity. handleMessage copies the list into displayedClients,
 * refreshes the RecyclerView or shows the empty view, and clears the loading flag that stopped a
 * second load from starting in the meantime. Tapping a row stores the client on the application,
 * returns it under the "ChooseClient" extra with RESULT_OK, and finishes.
 */
package com.obrevio.tinyinvoice.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ClientDao;

import app.db.DatabaseAccess;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import app.util.InvoiceHelper;
import app.util.AppUtils;

public class ChooseClientActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {
    public ChooseClientActivity activity;
    private MyApplication app;
    public SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private TextView addClientTitle;
    private ImageView closeButton;
    private TextView clientListTitle;
    private RecyclerView recyclerView;
    private TextView emptyView;
    /**
     * Built during field initialization, so it uses the looper of the thread that constructs the
     * activity, the main thread. This activity is its callback.
     */
    private Handler handler = new Handler(this);
    /**
     * True from the moment a load starts until handleMessage has shown the results; queryData does
     * nothing while it is set.
     */
    private boolean loading = false;

    private DatabaseAccess clientManager;
    /**
     * Written only by the worker thread. The UI reads it only after message 1 arrives, which
     * happens after the sort has finished.
     */
    private ArrayList<ClientDao> clients = new ArrayList<>();
    /**
     * This exact list object is handed to the adapter, so it is cleared and refilled in place and
     * never replaced.
     */
    private ArrayList<ClientDao> displayedClients = new ArrayList<>();
    private ClientsAdapter adapter;

    private Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            // Clearing first keeps repeated onResume loads from duplicating rows.
            clients.clear();
            clients.addAll(clientManager.getClients());
            sortByCompany(clients);

            Message message = new Message();
            message.what = 1;
            // Message 1 is the only code handleMessage acts on.
            handler.sendMessage(message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        MyApplication.activityStack.add(this);
        // Registered in both application-wide lists, activityStack and pendingActivities.
        MyApplication.pendingActivities.add(this);
        activity = this;
        app = (MyApplication) getApplication();

        clientManager = app.getDatabaseAccess();

        preferences = getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        editor = preferences.edit();
        if (!preferences.getBoolean("isPad", false)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_choose_client);
        AppUtils.setStatusBarColor(this, getColor(R.color.color_ffEDEDED));

        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        queryData();
    }

    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    private void initView() {
        addClientTitle = (TextView) findViewById(R.id.add_client_title);
        closeButton = (ImageView) findViewById(R.id.add_client_close);
        clientListTitle = (TextView) findViewById(R.id.client_list_title);
        recyclerView = (RecyclerView) findViewById(R.id.clients_recyclerview);
        emptyView = (TextView) findViewById(R.id.not_data);
        // Shows the clients as a single vertical list.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add_client_close:
                finish();
                break;
            default:
                break;
        }
    }

    private void returnClient(ClientDao client){
        Intent intent = new Intent();
        // ClientDao travels as an intent extra, which compiles only because it is Serializable or
        // Parcelable.
        intent.putExtra("ChooseClient", client);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what){
            case 1:
                // Rebuilds the displayed rows from the freshly sorted list. The list is shown by
                // default and swapped for the empty view when no clients came back.
                displayedClients.clear();
                displayedClients.addAll(clients);
                updateAdapter(displayedClients);
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                if (displayedClients.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                loading = false;
                break;
        }
        return false;
    }

    private void updateAdapter(ArrayList<ClientDao> displayedClients){
        // The adapter keeps a reference to displayedClients, so later loads only need
        // notifyDataSetChanged. The adapter and its click listener are created once, on the first
        // load.
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }else {
            adapter = new ClientsAdapter(activity, displayedClients);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position, ClientsAdapter.ViewHolder holder) {
                    // The chosen client is both stored on the application and returned in the
                    // result intent.
                    app.setClientDao(displayedClients.get(position));
                    returnClient(displayedClients.get(position));
                }
            });
            recyclerView.setAdapter(adapter);
        }
    }

    private void sortByCompany(ArrayList<ClientDao> clients) {
        // A null or empty list is left untouched.
        if (clients == null || clients.size() <= 0) {
            return;
        }
        Collections.sort(clients, new Comparator<ClientDao>() {
            @Override
            public int compare(ClientDao o1, ClientDao o2) {
                // Null entries and null company names both count as "", so they sort ahead of
                // every named company.
                String e1 = o1 == null ? "" : o1.getCompany();
                String e2 = o2 == null ? "" : o2.getCompany();
                if (e1 == null){
                    e1 = "";
                }
                if (e2 == null){
                    e2 = "";
                }
                // A US-locale Collator orders the names instead of String.compareTo. So "apple"
                // comes before "Banana", whereas plain code-point order would put "Banana" first
                // because 'B' (66) is lower than 'a' (97).
                Collator c = Collator.getInstance(Locale.US);
                int result = 0;
                // The Collator result is reduced to exactly -1, 0 or 1.
                if (c.compare(e1, e2) < 0)
                {
                    result = -1;
                }
                else if (c.compare(e1, e2) > 0)
                {
                    result = 1;
                }
                else
                {
                    result =0;
                }
                return result;
            }
        });
    }

    private void queryData() {
        // A load that is already running is not restarted; that load still delivers its results.
        if (loading) {
            return;
        }
        loading = true;
        new Thread(loadTask).start();
    }

    class ClientsAdapter extends RecyclerView.Adapter {
        private ArrayList<ClientDao> clients;
        private LayoutInflater inflater;
        private Context context;

        public ClientsAdapter(Context context, ArrayList<ClientDao> items) {
            this.clients = items;
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return clients == null ? 0 : clients.size();
        }

        @Override
        public long getItemId(int position) {
            // Each row's id is simply its position.
            return position;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(inflater.inflate(R.layout.item_addclient, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            ClientDao clientDao = clients.get(position);
            // A client with no company name shows a blank name and a hidden email, even if it has
            // an email.
            if (clientDao.getCompany() != null && !"".equals(clientDao.getCompany())) {
                viewHolder.nameView.setText(clientDao.getCompany());
                String email = clientDao.getEmail();
                if (email != null && !"".equals(email)) {
                    viewHolder.emailView.setText(email);
                    viewHolder.emailView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.emailView.setVisibility(View.GONE);
                }
            } else {
                viewHolder.nameView.setText("");
                viewHolder.emailView.setVisibility(View.GONE);
            }
            // The listener is attached on every bind. It reads the position through
            // getLayoutPosition at tap time, so it reports where the row sits when tapped, not
            // where it was when bound.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener !=null){
                        itemClickListener.onItemClick(viewHolder.itemView, viewHolder.getLayoutPosition(), viewHolder);
                    }
                }
            });
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public TextView emailView;
            public ConstraintLayout itemLayout;
            public ViewHolder(View itemView) {
                super(itemView);
                itemLayout = (ConstraintLayout) itemView.findViewById(R.id.client_item_layout);
                nameView = (TextView) itemView.findViewById(R.id.client_name);
                emailView = (TextView) itemView.findViewById(R.id.client_email);
            }
        }

        /**
         * Null until setOnItemClickListener is called; taps are dropped while it is null.
         */
        private OnItemClickListener itemClickListener;
        public void setOnItemClickListener(OnItemClickListener clickListener) {
            this.itemClickListener=clickListener;

        }
    }

    /**
     * Callback through which the adapter reports a tapped row to the activity.
     */
    interface OnItemClickListener {
        void onItemClick(View view, int position,ClientsAdapter.ViewHolder holder);
    }
}
