/*
 * Shows a bottom-anchored dialog listing invoice folders and reports a tap on a folder other than
 * the current one to a registered FolderSelectListener. The constructor stores the activity, app
 * and folder list. onCreate then reads the current folder id from the "tinyinvoice" preferences
 * before initViews sizes the window and builds the adapter. A row tap travels from the adapter's
 * row click listener to the dialog's ItemClickListener, which filters out the current folder and
 * forwards the id. The dialog itself does not dismiss or store anything on selection; that is left
 * to the listener.
 */
package com.obrevio.tinyinvoice.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.InvoiceFolderDao;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class FolderMoveDialog extends Dialog implements Handler.Callback{
    public ArrayList<InvoiceFolderDao> folders = new ArrayList<>();
    public ArrayList<InvoiceFolderDao> extraFolders = new ArrayList<>();
    private Handler handler=new Handler(this);
    private String filterText="";
    private TextView titleView;
    private ImageView closeButton;
    private RecyclerView folderRecyclerView;

    private int matchWidth=0;
    private Activity activity;
    private int selectedIndex=0;
    private int rowIndex=0;
    private String selectedFolderId = "";
    MyAdapter adapter;

    private MyApplication app;
    private app.db.DatabaseAccess dataManager;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private FolderSelectListener folderSelectListener;

    /**
     * The list is kept by reference, and the same reference is later handed to the adapter, so
     * changes to it show after refreshAdapter calls notifyDataSetChanged.
     */
    public FolderMoveDialog(@NonNull Activity activity, int themeResId, MyApplication app, ArrayList<InvoiceFolderDao> invoiceFolderDaos) {
        super(activity, themeResId);
        this.activity = activity;
        this.app = app;
        this.folders = invoiceFolderDaos;
    }

    private void initViews() {
        titleView = (TextView) this.findViewById(R.id.move_title);
        closeButton = (ImageView) this.findViewById(R.id.move_close);
        folderRecyclerView = (RecyclerView) this.findViewById(R.id.folder_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        folderRecyclerView.setLayoutManager(layoutManager);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FolderMoveDialog.this.dismiss();
            }
        });
        // With both set to false, the back key and outside touches cannot close the dialog,
        // leaving the close button as its only dismiss path.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM); // 设置对话框出现在底部
        window.setWindowAnimations(R.style.BottomDialogInAndOutAnim);
        WindowManager.LayoutParams attributes = window.getAttributes();

        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int heightPixels = displayMetrics.heightPixels;
        // matchWidth starts at 0, so in that state the dialog spans the full screen width.
        if (matchWidth == 0) {
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        }

        // The height is 60% of the full display height from the system metrics, so a 2000 px tall
        // screen gives 1200 px.
        attributes.height = (int) ((double) heightPixels * 0.6D);
        window.setAttributes(attributes);
        refreshAdapter();
    }

    /**
     * Builds the adapter and attaches it on the first call; later calls only redraw the rows from
     * the shared folders list.
     */
    private void refreshAdapter() {
        if (adapter==null){
            adapter = new MyAdapter(activity, folders,selectedFolderId);
            adapter.setOnItemClickListener(new MyAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position, MyAdapter.ViewHolder viewHolder) {
                    // A tap on the folder already marked as current is ignored, so the listener
                    // only hears about a real change of folder.
                    if (!selectedFolderId.equals(folders.get(position).getFolderID())){
                        if (folderSelectListener != null){
                            folderSelectListener.onFolderSelected(folders.get(position).getFolderID());
                        }
                    }
                }
            });
            folderRecyclerView.setAdapter(adapter);
        }else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app object must be set by the constructor before this runs, since the database
        // access and preferences both come from it.
        dataManager = app.getDatabaseAccess();
        preferences = app.getSharedPreferences("tinyinvoice",Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        setContentView(R.layout.dialog_folder_move_layout);
        // This must be read before initViews, because the adapter copies the id once at
        // construction; a missing key gives an empty id, which then matches only a folder whose id
        // is empty.
        selectedFolderId = preferences.getString("invoice_folder_id","");
        initViews();
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what){

        }
        return false;
    }

    /**
     * Binds each folder to a row with an icon, a name and a selection marker, and passes row taps
     * to a single ItemClickListener.
     */
    static class MyAdapter extends RecyclerView.Adapter{
        private ArrayList<InvoiceFolderDao> folders;
        private Context context;
        private LayoutInflater inflater;
        private String selectedFolderId = "";

        public MyAdapter(Context context,ArrayList<InvoiceFolderDao> folders,String selectedFolderId) {
            this.folders = folders;
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.selectedFolderId = selectedFolderId;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // The first row is drawn as the root folder and every other row as a regular folder,
            // so callers must put the root folder first in the list.
            if (position == 0) {
                viewHolder.iconView.setBackgroundResource(R.drawable.root_folder);
            }else {
                viewHolder.iconView.setBackgroundResource(R.drawable.regular_folder);
            }
            viewHolder.nameView.setVisibility(View.VISIBLE);
            viewHolder.nameView.setText(folders.get(position).getFolderName());
            // Both branches set every background because recycled rows keep the drawables from the
            // row they showed before.
            if (selectedFolderId.equals(folders.get(position).getFolderID())) {
                viewHolder.enterView.setBackgroundResource(R.drawable.recove_select);
                viewHolder.itemLayout.setBackgroundResource(R.drawable.solid_dadada_8);
            } else {
                viewHolder.enterView.setBackgroundResource(R.drawable.unselect);
                viewHolder.itemLayout.setBackgroundResource(R.drawable.solid_ffffff_8);
            }

            // The position is taken with getLayoutPosition at click time rather than captured at
            // bind time, so a row that has moved reports its current place.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(viewHolder.itemView, viewHolder.getLayoutPosition(), viewHolder);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list shows zero rows instead of failing.
            return folders == null ? 0 : folders.size();
        }

        @Override
        public long getItemId(int position) {
            // The id is simply the row position, so it changes whenever rows move.
            return position;
        }

        private ItemClickListener itemClickListener;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(inflater.inflate(R.layout.item_invoice_move_folder, parent, false));
        }

        /**
         * Looks up the row's views once at creation, so binding does not search the layout again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public ConstraintLayout itemLayout;
            private ImageView iconView;
            private TextView nameView;
            private ImageView enterView;

            public ViewHolder(@NonNull @NotNull View itemView) {
                super(itemView);
                itemLayout = (ConstraintLayout)itemView.findViewById(R.id.invoice_folder_item_layout);
                iconView = (ImageView) itemView.findViewById(R.id.folder_icon);
                nameView = (TextView) itemView.findViewById(R.id.folder_name);
                enterView = (ImageView) itemView.findViewById(R.id.folder_enter);
            }
        }

        interface ItemClickListener {
            public void onItemClick(View view, int postion, ViewHolder viewHolder);
        }


        public void setOnItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }
    }

    public interface FolderSelectListener {
        public void onFolderSelected(String folderId);
    }

    /**
     * Only one listener is kept, and a later call replaces the earlier one; while it is null, taps
     * on other folders do nothing.
     */
    public void setOnItemClickListener(FolderSelectListener listener) {
        this.folderSelectListener = listener;
    }
}
