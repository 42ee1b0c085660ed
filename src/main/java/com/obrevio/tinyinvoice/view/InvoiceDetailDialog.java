/*
 * Shows a grid of invoice actions, five per row, in a full-width bottom sheet. The static
 * buildItems turns a map from name to image resource into GridItems and adds an extra entry in
 * mode 0. The dialog shows the list passed to its constructor through GridAdapter and reports taps
 * by position to an ItemClickListener. In mode 0 the last position goes to onAddItemClicked and
 * every other position goes to onItemSelected. onCreate loads the preferences, inflates the layout
 * and then runs initViews.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import app.util.AppLog;

public class InvoiceDetailDialog extends Dialog {

    private TextView cancelButton;
    private MyGridView gridView;
    GridAdapter gridAdapter;
    private Activity activity;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private MyApplication application;
    private int mode = 0;
    /**
     * The empty default is replaced by the constructor argument, which may be null. getCount and
     * the click handler both treat null as having no items.
     */
    ArrayList<GridItem> items = new ArrayList<>();
    private ItemClickListener listener;

    public InvoiceDetailDialog(@NonNull Activity context, MyApplication application, int themeResId, int mode, ArrayList<GridItem> items) {
        super(context, themeResId);
        this.activity = context;
        this.application = application;
        this.mode = mode;
        this.items = items;
    }

    /**
     * 初始化数据
     */
    private void initViews() {
        gridView = (MyGridView) findViewById(R.id.bottom_gridview);
        cancelButton = this.findViewById(R.id.dialog_cancel);
        AppLog.logDebug("setDat222222222");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Five columns means, for example, that 7 items fill one whole row and 2 cells of the
        // next.
        gridView.setNumColumns(5);
        gridAdapter = new GridAdapter(activity, gridView, items);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tap is ignored when there are no items. With items but no listener set, a tap
                // is ignored too and the dialog stays open.
                if (items == null || items.size() == 0) {

                } else {
                    if (listener != null) {
                        dismiss();
                        // In mode 0 the last position is the entry buildItems appended. For
                        // example, 4 map entries give 5 items, and tapping index 4 calls
                        // onAddItemClicked(4).
                        if (i == items.size() -1 && mode == 0) {
                            listener.onAddItemClicked(i);
                        } else {
                            dismiss();
                            listener.onItemSelected(i);
                        }
                    }
                }
            }
        });
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogInAndOutAnim);
        WindowManager.LayoutParams params = window.getAttributes();
        params.y = 0;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

    }

    /**
     * Items follow the map's iteration order, which for a LinkedHashMap is insertion order. Every
     * value must be a non-null Integer, because the cast to int unboxes it. The extra
     * delete-labelled entry is added only when the map has at least one entry and mode is 0, so an
     * empty map returns an empty list.
     */
    public static ArrayList<GridItem> buildItems(Map<String, Integer> buttons, int mode, Activity activity) {
        ArrayList<GridItem> tempList = new ArrayList<>();
        tempList.clear();
        Iterator iterator = buttons.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            GridItem item = new GridItem();
            item.setName((String) entry.getKey());
            item.setImageResId((int) entry.getValue());
            tempList.add(item);
        }
        if (tempList.size() == 0) {

        } else if (mode == 0) {
            GridItem deleteItem = new GridItem();
            deleteItem.setName(activity.getResources().getString(R.string.delete));
            deleteItem.setImageResId(2131231001);
            tempList.add(deleteItem);
        }
        return tempList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = application.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        setContentView(R.layout.dialog_invoicedetail);
        initViews();
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Adapter for the grid that keeps a ViewHolder in each row's tag so recycled cells skip
     * findViewById.
     */
    class GridAdapter extends BaseAdapter {
        int hovered = 0;
        int selected = 0;
        private ArrayList<GridItem> items;
        private LayoutInflater inflater;
        GridView gridView;

        public GridAdapter(Context context, GridView gridView, ArrayList<GridItem> items) {
            this.items = items;
            this.inflater = LayoutInflater.from(context);
            this.gridView = gridView;
        }

        @Override
        public int getCount() {
            // A null list counts as zero cells, so the grid shows nothing instead of failing.
            return null == items ? 0 : items.size();
        }

        @Override
        public GridItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            final GridItem item = getItem(position);
            if (convertView == null) {
                // Inflating with a null parent means the layout params of the row's root are not
                // applied from the XML.
                convertView = inflater.inflate(R.layout.mygridview_itme, null);
                mViewHolder = new ViewHolder();
                mViewHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
                mViewHolder.textView = (TextView) convertView.findViewById(R.id.text);
                mViewHolder.buttonLayout = (LinearLayout) convertView.findViewById(R.id.button);
                // 将布局控件实例保存到 tag 中，而非直接保存到成员变量中
                // 因为如果 getview() 重用了已经有的 converView，这样就不要重新获取控件了
                convertView.setTag(mViewHolder);
                // Both branches set the image and the text again, because a recycled cell still
                // shows whatever item it displayed before.
                mViewHolder.imageView.setBackgroundResource(items.get(position).getImageResId());
                mViewHolder.textView.setText(items.get(position).getName());
                TextView tv = mViewHolder.textView;
                AppLog.logVerbose("FruitAdapter1log: new ViewHolder "
                        + " pos=" + position + " fruitName=" + item.getName() + " mGv.getHeight=" + gridView.getHeight());
                AppLog.logVerbose("FruitAdapter2log: getView: lines=" + tv.getLineCount() + " LineHeight=" + tv.getLineHeight() + " tv.height=" + tv.getHeight());
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
                // A reused view relies on its tag having been set when it was first inflated in
                // the branch above.
                mViewHolder.imageView.setBackgroundResource(items.get(position).getImageResId());
                mViewHolder.textView.setText(items.get(position).getName());
            }
            return convertView;
        }

        public class ViewHolder {
            public ImageView imageView;
            public TextView textView;
            public LinearLayout buttonLayout;
        }
    }

    public interface ItemClickListener {
        void onItemSelected(int item);
        void onAddItemClicked(int index);
    }

    /**
     * A plain pair of a name and an image resource id. toString is used only to describe the item
     * in text.
     */
    public static class GridItem {
        private int imageResId;
        private String name;

        public int getImageResId() {
            return imageResId;
        }

        public void setImageResId(int imageResId) {
            this.imageResId = imageResId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "GridViewItme{" +
                    "buttonimage=" + imageResId +
                    ", buttonname='" + name + '\'' +
                    '}';
        }
    }
}
