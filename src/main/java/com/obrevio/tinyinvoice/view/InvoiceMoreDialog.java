/*
 * Shows a bottom-anchored, full-width dialog that lists the given strings in a SwipeRecyclerView
 * and reports the tapped row through OnMoreItemListener. The caller passes the items and a mode to
 * the constructor and should set the listener before a row is tapped. onCreate then inflates the
 * layout and runs initViews, which binds the title, the adapter and the click handler. The dialog
 * and its inner adapter hold the same items list object and both read mode: in mode 0 the last row
 * gets a different text color and its tap goes to onLastItemSelected instead of onItemSelected.
 */
package com.obrevio.tinyinvoice.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.yanzhenjie.recyclerview.swipe.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.swipe.OnItemClickListener;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class InvoiceMoreDialog extends Dialog {
    private Activity activity;
    private MyApplication app;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * The same list object is handed to the adapter in initViews, so the click handler and the
     * rows see the same contents.
     */
    ArrayList<String> items = new ArrayList<>(); // invoice more item

    // mode = 0 -- more
    // mode = 1 -- copy to
    private int mode = 0;

    private SwipeRecyclerView menuRecyclerView;
    RecyclerViewNoBugLinearLayoutManager layoutManager;
    MyAdapter adapter;

    /**
     * Stays null until setOnMoreItemListener is called; while it is null, taps on rows are
     * ignored.
     */
    private OnMoreItemListener onMoreItemListener;

    /**
     * Only stores its arguments; no view work happens until onCreate runs when the dialog is first
     * shown.
     */
    public InvoiceMoreDialog(@NonNull Activity context,MyApplication app,int themeResId,int mode, ArrayList<String> items) {
        super(context, themeResId);
        activity = context;
        this.app = app;

        this.mode = mode;
        this.items = items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = app.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        editor = preferences.edit();

        // The content view must be set before initViews, because every findViewById there looks
        // inside this layout and would return null otherwise.
        setContentView(R.layout.dialog_invoice_more);

        initViews();
    }


    private void initViews() {
        ImageView close_dialog = findViewById(R.id.dialog_close);
        TextView dialog_title = findViewById(R.id.dialog_title);

        close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Any mode other than 0 gets the copy-to title.
        if (mode == 0) {
            dialog_title.setText(activity.getString(R.string.more));
        } else {
            dialog_title.setText(activity.getString(R.string.copy_to));
        }

        menuRecyclerView = findViewById(R.id.menuRecyclerView);

        adapter = new MyAdapter(activity, items);
        layoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
        menuRecyclerView.setLayoutManager(layoutManager);
        menuRecyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void b(View itemView, int position) {
                // Taps do nothing while the list is null or empty or no listener is set; otherwise
                // the dialog closes before the callback runs.
                if (items != null && items.size() != 0 && onMoreItemListener != null) {
                    dismiss();
                    // The last row counts as special only in mode 0: with three items, position 2
                    // goes to onLastItemSelected in mode 0 but to onItemSelected in mode 1.
                    if (position == items.size()-1 && mode == 0){
                        onMoreItemListener.onLastItemSelected(position);
                    } else {
                        dismiss();
                        onMoreItemListener.onItemSelected(position);
                    }
                }
            }
        });

        // Dragging and swiping are turned off, so the list acts as a plain tappable menu.
        menuRecyclerView.setLongPressDragEnabled(false);
        menuRecyclerView.setItemViewSwipeEnabled(false);
        menuRecyclerView.setMeasureEnabled(false);
        menuRecyclerView.setAdapter(adapter);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Anchors the window to the bottom edge with no vertical offset, at full width, using the
        // BottomDialogInAndOutAnim style for showing and hiding.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogInAndOutAnim);
        WindowManager.LayoutParams params = window.getAttributes();
        params.y = 0;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }


    class MyAdapter extends RecyclerView.Adapter {
        private ArrayList<String> items;
        private LayoutInflater inflater;

        public MyAdapter(Context context, ArrayList<String> items) {
            this.items = items;
            inflater = LayoutInflater.from(context);

        }

        @Override
        public int getItemCount() {
            // A null list shows no rows instead of failing.
            return items == null? 0 : items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @NonNull
        @NotNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.item_invocie_more, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull @NotNull RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;

            viewHolder.textView.setText(items.get(position));

            // Both branches set a color because holders are recycled, and a reused holder would
            // otherwise keep the last row's color. This test matches the click handler's last-item
            // rule.
            if (mode == 0 && position == getItemCount()-1){
                viewHolder.textView.setTextColor(activity.getColor(R.color.color_fff42300));
            } else {
                viewHolder.textView.setTextColor(activity.getColor(R.color.color_ff222222));

            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout layout;
            public TextView textView;

            public ViewHolder(@NonNull @NotNull View itemView) {
                super(itemView);
                layout = itemView.findViewById(R.id.more_item_layout);
                textView = itemView.findViewById(R.id.more_btn);
            }
        }
    }

    public void setOnMoreItemListener(OnMoreItemListener onMoreItemListener) {
        this.onMoreItemListener = onMoreItemListener;
    }

    /**
     * Both callbacks receive the adapter position of the tapped row.
     */
    public interface OnMoreItemListener {
        void onItemSelected(int position);
        void onLastItemSelected(int position);
    }
}
