/*
 * Renders time entries grouped by day, showing each entry's description, date, duration and
 * billing status under a day header, with a summed duration. getView looks up the entry's day in
 * timesByDate under the key that AppUtils.formatGroupKey builds from its create date. A lone entry
 * shows the header and its own duration as the total; in a larger group the first row shows the
 * header, the last row shows the group sum, and the rows between show neither. Mode 1 caps the row
 * count at limit and marks the check image selected, and mode 2 shows each entry's check state and
 * hides totals.
 */
package com.obrevio.tinyinvoice.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.MyTimeDao;

import java.util.ArrayList;
import java.util.HashMap;

import app.util.AppUtils;

@Deprecated
public class MyTimesAdapter extends BaseAdapter {


    /**
     * Row cap that getCount applies only when mode is 1, so 40 entries with limit 15 give 15 rows
     * and 7 entries give 7.
     */
    public int limit = 15;
    private ArrayList<MyTimeDao> times;
    private LayoutInflater inflater;
    private MyTimeViewHolder holder;
    private Context context;
    private SharedPreferences preferences;
    private int mode;
    /**
     * Must contain a list for the day key of every entry in every mode, since getView calls size
     * on the lookup result. Each list's first and last entries decide which rows carry the header
     * and the total.
     */
    private HashMap<String, ArrayList<MyTimeDao>> timesByDate;
    public MyTimesAdapter(Context context, SharedPreferences preferences, ArrayList<MyTimeDao> times, HashMap<String, ArrayList<MyTimeDao>> timesByDate, int mode){
        this.context = context;
        this.times = times;
        this.inflater = LayoutInflater.from(context);
        this.preferences = preferences;
        this.mode = mode;
        this.timesByDate = timesByDate;
    }

    @Override
    public int getCount() {
        int size = 0;
        if (mode == 1) {
            if (limit > times.size()) {
                size = times.size();
            } else {
                size = limit;
            }
        }else{
            size = times.size();
        }
        return size;
    }




    @SuppressLint({"InflateParams", "DefaultLocale"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;





        // Views are inflated only when no recycled view is offered; otherwise the holder comes
        // back from the view tag.
        if (convertView == null) {
            holder = new MyTimeViewHolder();
            view = inflater.inflate(R.layout.mytimes_item, null);

            holder.checkImage = (ImageView) view.findViewById(R.id.mytimes_item_yuandian_imageview);
            holder.groupDateText = (TextView) view.findViewById(R.id.mytimes_item_groupdate_textview);
            holder.descriptionText = (TextView) view.findViewById(R.id.mytimes_item_description_name);
            holder.dateText = (TextView) view.findViewById(R.id.mytimes_item_date);
            holder.timeText = (TextView) view.findViewById(R.id.mytimes_item_time_textview);
            holder.statusText = (TextView) view.findViewById(R.id.mytimes_item_status_textview);
            holder.totalLayout = (RelativeLayout)view.findViewById(R.id.mytimes_item_totaltime_relativelayout);
            holder.totalText = (TextView) view.findViewById(R.id.mytimes_item_totaltime_textview);

            view.setTag(holder);


        } else {

            holder = (MyTimeViewHolder)view.getTag();
        }

        MyTimeDao myTimeDao = getItem(position);

        // The lookup uses the same day key as the header text, so each entry lands in the group
        // whose header it displays.
        ArrayList<MyTimeDao> myTimes = timesByDate.get(AppUtils.formatGroupKey(AppUtils.parseDate(myTimeDao.getCreateDate())));
        if (myTimes.size()<=1){
            holder.groupDateText.setVisibility(View.VISIBLE);
            holder.groupDateText.setText(AppUtils.formatGroupKey(AppUtils.parseDate(myTimeDao.getCreateDate())));
            holder.descriptionText.setText(myTimeDao.getTimeDescription());
            holder.dateText.setText(AppUtils.formatDate(AppUtils.parseDate(myTimeDao.getCreateDate()),this.preferences.getInt("Date_formatIndex", 5)));
            // Hours and minutes are strings passed through Integer.valueOf, which drops leading
            // zeros, so "05" shows as 5, and which throws on text that is not a whole number.
            holder.timeText.setText(Integer.valueOf(myTimeDao.getTimeHours())+ "h " + Integer.valueOf(myTimeDao.getTimeMinutes())+ "min");
            // Status is hidden when empty or Waitbilled; Unbilled uses the overdue color and
            // Billed the createtime color.
            if(!"".equals(myTimeDao.getStatus()) && !"Waitbilled".equals(myTimeDao.getStatus())){
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setText(AppUtils.localizeStatus(context, myTimeDao.getStatus()));
                if ("Unbilled".equals(myTimeDao.getStatus())) {
                    holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.overdue));
                } else if ("Billed".equals(myTimeDao.getStatus())) {
                    holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.createtime));
                }
            } else{
                holder.statusText.setVisibility(View.GONE);
            }

            holder.totalLayout.setVisibility(View.VISIBLE);
            // For a lone entry the total equals that entry's own duration.
            holder.totalText.setText(context.getResources().getString(R.string.total)+": " + Integer.valueOf(myTimeDao.getTimeHours()) + "h " + Integer.valueOf(myTimeDao.getTimeMinutes())+ "min");
        }else{
            // Group ends are found by comparing time IDs with equals, so the first entry's ID must
            // be non-null and IDs must be unique within a day for the header and the total to land
            // on one row each.
            if (myTimes.get(0).getTimeID().equals(myTimeDao.getTimeID())) {
                holder.groupDateText.setText(AppUtils.formatGroupKey(AppUtils.parseDate(myTimeDao.getCreateDate())));
                holder.groupDateText.setVisibility(View.VISIBLE);
                // The first row's total text is filled in, but the total area stays hidden.
                holder.totalText.setText(context.getResources().getString(R.string.total)+": " + Integer.valueOf(myTimeDao.getTimeHours()) + "h " + Integer.valueOf(myTimeDao.getTimeMinutes())+ "min");
                holder.totalLayout.setVisibility(View.GONE);
            } else if (myTimes.get(myTimes.size() - 1).getTimeID().equals(myTimeDao.getTimeID())) {
                // Durations are summed in minutes and split back into hours and minutes, so
                // minutes carry over: 1h 50min plus 0h 40min gives 110 + 40 = 150 minutes, shown
                // as 2h 30min.
                int totalMinutes = 0;
                for (int i = 0; i < myTimes.size(); i++) {
                    totalMinutes += Integer.valueOf(myTimes.get(i).getTimeHours()) * 60 + Integer.valueOf(myTimes.get(i).getTimeMinutes());
                }

                holder.groupDateText.setText(AppUtils.formatGroupKey(AppUtils.parseDate(myTimeDao.getCreateDate())));
                holder.groupDateText.setVisibility(View.GONE);
                holder.totalLayout.setVisibility(View.VISIBLE);
                holder.totalText.setText(context.getResources().getString(R.string.total)+": " + totalMinutes / 60 + "h " + totalMinutes % 60+ "min");

            } else {
                holder.groupDateText.setText(AppUtils.formatGroupKey(AppUtils.parseDate(myTimeDao.getCreateDate())));
                holder.groupDateText.setVisibility(View.GONE);
                holder.totalLayout.setVisibility(View.GONE);
                // Middle rows also get their own duration as total text, but the total area is
                // hidden.
                holder.totalText.setText(context.getResources().getString(R.string.total)+": " + Integer.valueOf(myTimeDao.getTimeHours()) + "h " + Integer.valueOf(myTimeDao.getTimeMinutes())+ "min");
            }

            holder.descriptionText.setText(myTimeDao.getTimeDescription());
            holder.dateText.setText(AppUtils.formatDate(AppUtils.parseDate(myTimeDao.getCreateDate()),this.preferences.getInt("Date_formatIndex", 5)));
            holder.timeText.setText(Integer.valueOf(myTimeDao.getTimeHours())+ "h  " + Integer.valueOf(myTimeDao.getTimeMinutes())+ "min");
            if(!"".equals(myTimeDao.getStatus()) && !"Waitbilled".equals(myTimeDao.getStatus())){
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setText(AppUtils.localizeStatus(context, myTimeDao.getStatus()));
                if ("Unbilled".equals(myTimeDao.getStatus())) {
                    holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.overdue));
                } else if ("Billed".equals(myTimeDao.getStatus())) {
                    holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.createtime));
                }
            } else{
                holder.statusText.setVisibility(View.GONE);
            }

        }

        // Mode handling runs last, so it overrides the group layout: mode 2 hides every total and
        // shows the selection from getIschecked.
        if (mode == 1) {
            holder.checkImage.setSelected(true);
        } else if (mode == 2) {
            holder.totalLayout.setVisibility(View.GONE);
            if (myTimeDao.getIschecked()) {
                holder.checkImage.setSelected(true);
            } else {
                holder.checkImage.setSelected(false);
            }
        }


        return view;
    }





    public class MyTimeViewHolder {
        public TextView groupDateText;
        public ImageView checkImage;
        public TextView descriptionText;
        public TextView dateText;
        public TextView timeText;
        public TextView statusText;
        public TextView totalText;
        public RelativeLayout totalLayout;

    }

    @Override
    public MyTimeDao getItem(int i) {
        return times.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

}
