/*
 * Bottom-anchored dialog that lists share options as text rows. Tapping a row dismisses the dialog
 * and reports the row's position to the listener set through setOnShareListener. onCreate inflates
 * the layout before initViews looks up the close button, title and list, wires the adapter and
 * click handler, and sizes the window. If no listener is set, a tap on a row does nothing and the
 * dialog stays open.
 */
package com.obrevio.tinyinvoice.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import com.yanzhenjie.recyclerview.swipe.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.swipe.OnItemClickListener;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class ExpenseShareDialog extends Dialog {
    private SwipeRecyclerView recyclerView;
    private RecyclerViewNoBugLinearLayoutManager layoutManager;
    MyAdapter adapter;
    private Activity activity;
    /**
     * The same list reference is handed to the adapter, so a clicked position indexes both the
     * rows and this list.
     */
    private ArrayList<String> items;
    private ShareOptionListener listener;
    public ExpenseShareDialog(@NonNull Activity activity, int themeResId,  ArrayList<String> items) {
        super(activity, themeResId);
        this.activity = activity;
        this.items = items;
    }

    /**
     * Needs the content view already set, which onCreate does just before calling it.
     */
    private void initViews() {
        ImageView imageViewclose = findViewById(R.id.dialog_close);
        TextView title = (TextView) findViewById(R.id.dialog_title);
        imageViewclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExpenseShareDialog.this.dismiss();
            }
        });
        title.setText(activity.getString(R.string.share));
        recyclerView = (SwipeRecyclerView) findViewById(R.id.menuRecyclerView);
        adapter = new MyAdapter(activity, items);
        layoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void b(View itemView, int position) {
                // An empty or null list has no rows, so a click is ignored.
                if (items == null || items.size()==0){
                    return;
                }
                if (listener!= null){
                    // Dismisses before notifying, so the dialog is already closing when the
                    // listener acts on the choice.
                    ExpenseShareDialog.this.dismiss();
                    listener.onItemSelected(position);
                }
            }
        });
        // Drag and swipe are turned off so the rows behave as plain buttons.
        recyclerView.setLongPressDragEnabled(false);
        recyclerView.setItemViewSwipeEnabled(false);
        recyclerView.setMeasureEnabled(false);
        recyclerView.setAdapter(adapter);

        // Back presses and taps outside the dialog both close it.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = this.getWindow();
        // Bottom gravity, a zero y offset and full width make the dialog a sheet along the bottom
        // edge, using the slide animation style.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogInAndOutAnim);
        WindowManager.LayoutParams params = window.getAttributes();
        params.y = 0;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_invoice_more);
        initViews();
    }

    public void setOnShareListener(ShareOptionListener listener) {
        this.listener = listener;
    }

    public interface ShareOptionListener {
        void onItemSelected(int position);
    }

    /**
     * Inner class rather than static, so binding can read the enclosing dialog's activity for the
     * text colour.
     */
    class MyAdapter extends RecyclerView.Adapter {
        private ArrayList<String> items;
        private LayoutInflater inflater;

        public MyAdapter(Context context, ArrayList<String> items) {
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public void onBindViewHolder(@NonNull @NotNull RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.label.setText(items.get(position));
            // Colour is set on every bind because rows are recycled.
            viewHolder.label.setTextColor(activity.getColor(R.color.color_ff222222));
        }

        @Override
        public int getItemCount() {
            // A null list yields zero rows instead of an exception.
            return items == null ? 0 : items.size();
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row ID, since rows carry no other identity.
            return position;
        }

        @NonNull
        @NotNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
            // Inflates against the parent for layout params without attaching, because
            // RecyclerView attaches the row itself.
            return new ViewHolder(inflater.inflate(R.layout.item_invocie_more, parent, false));
        }

        /**
         * Looks up the row's views once so binding does not search the view tree again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView label;
            public LinearLayout layout;
            public ViewHolder(@NonNull @NotNull View itemView) {
                super(itemView);
                layout = (LinearLayout)itemView.findViewById(R.id.more_item_layout);
                label = (TextView) itemView.findViewById(R.id.more_btn);
            }
        }
    }
}
