/*
 * Lists time entries in a RecyclerView, showing description, creation date, hours and minutes, a
 * translated status label and a checked or unchecked add icon. The date format index is read from
 * SharedPreferences at construction, defaulting to 5. Every entry in the caller's list becomes a
 * row. setData only asks the view to rebind all rows.
 */
package com.obrevio.tinyinvoice.adpter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.MyTimeDao;

import java.util.ArrayList;
import java.util.HashMap;

import app.util.AppLog;
import app.util.AppUtils;

public class InvoiceAddTimesAdapter extends RecyclerView.Adapter {
    private ArrayList<String> names = new ArrayList<>();
    private ArrayList<MyTimeDao> times;
    private HashMap<String, ArrayList<MyTimeDao>> timesByDate;

    private Context context;

    private LayoutInflater inflater;

    public int maxCount=15;

    private String currency="$";

    private int  dateFormatIndex=5;
    private SharedPreferences prefs;


    public InvoiceAddTimesAdapter(Context context, SharedPreferences prefs, ArrayList<MyTimeDao> times, HashMap<String, ArrayList<MyTimeDao>> timesByDate) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.times = times;
        this.prefs=prefs;
        this.timesByDate=timesByDate;
        // Read only here, so a later date format change needs a new adapter.
        dateFormatIndex=prefs.getInt("Date_formatIndex",5);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // No cap applies; the row count is the full list size.
        return times.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_addtime, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder=(ViewHolder)holder;
        MyTimeDao timesDaotem=times.get(position);
        AppLog.logDebug("timesDaosList11111:"+times.size());
        viewHolder.descriptionView.setText(timesDaotem.getTimeDescription());
        // The stored date text is parsed by AppUtils and then formatted with the index read at
        // construction.
        viewHolder.dateView.setText(AppUtils.formatDate(AppUtils.parseDate(timesDaotem.getCreateDate()), dateFormatIndex));
        // Hours and minutes are stored as strings and must be whole-number text. For example, "2"
        // and "30" fill the two integer arguments of time_hour_min, while "" or "1.5" makes
        // Integer.parseInt throw NumberFormatException, which nothing here catches.
        viewHolder.timeView.setText(context.getString(R.string.time_hour_min,Integer.parseInt(timesDaotem.getTimeHours()),Integer.parseInt(timesDaotem.getTimeMinutes())));
        // An empty status and "Waitbilled" hide the label. Other statuses pass through
        // translateStatus, so the shown text is the context's localized form.
        if("".equals(timesDaotem.getStatus())||"Waitbilled".equals(timesDaotem.getStatus())){
            viewHolder.statusView.setVisibility(View.GONE);
        }else {
            viewHolder.statusView.setVisibility(View.VISIBLE);
            viewHolder.statusView.setText(AppUtils.translateStatus(context,timesDaotem.getStatus()));
        }
        // The icon mirrors the entry's checked flag, so a toggle shows only after the adapter is
        // notified.
        if (timesDaotem.getIschecked()){
            viewHolder.addButton.setBackgroundResource(R.drawable.add_content_check);
        }else {
            viewHolder.addButton.setBackgroundResource(R.drawable.add_content);
        }


    }

    /**
     * 当列表数据发生变化后，调用此方法更新列表
     */
    public void setData(ArrayList<MyTimeDao> datas) {
        // Nothing is reread here; every row is rebound from the list given at construction.
        notifyDataSetChanged();
    }

    /**
     * Holds the row's views, looked up once per inflated item_addtime layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public ConstraintLayout layout;
        public TextView descriptionView;
        public TextView dateView;
        public TextView timeView;
        public TextView statusView;
        private ImageView addButton;
        public TextView line;


        public ViewHolder(View itemView) {
            super(itemView);
            layout =itemView.findViewById(R.id.time_layout);
            descriptionView = itemView.findViewById(R.id.time_description);
            dateView = itemView.findViewById(R.id.time_Date);
            timeView =itemView.findViewById(R.id.time_time);
            statusView= itemView.findViewById(R.id.time_status);
            addButton = itemView.findViewById(R.id.time_add);
            line = itemView.findViewById(R.id.line);
        }
    }
}
