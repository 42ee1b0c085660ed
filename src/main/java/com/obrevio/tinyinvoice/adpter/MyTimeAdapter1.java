/*
 * Binds time entries to RecyclerView rows. It groups them by the day string from
 * AppUtils.formatGroupDate, so the first row of a day shows the date header and the last row shows
 * that day's summed hours and minutes. The caller supplies both the flat list and a map from day
 * string to that day's entries. Binding looks up each row's day in the map and compares time IDs
 * to find where the row sits in its group. In mode 1 each row is a SlidingMenu with a delete
 * action, and the adapter, as the SlidingMenu.MenuAdapter, tracks the open menu so that a tap
 * closes it before it can count as an item click. In mode 2 the row's dot reflects each entry's
 * checked flag instead.
 */
package com.obrevio.tinyinvoice.adpter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.MyTimeDao;
import com.obrevio.tinyinvoice.view.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;

import app.util.AppUtils;

@Deprecated
public class MyTimeAdapter1 extends RecyclerView.Adapter implements SlidingMenu.MenuAdapter{
    /**
     * The rows in display order; positions from the RecyclerView index straight into this list,
     * which the constructor keeps by reference rather than copying.
     */
    private ArrayList<MyTimeDao> dataList;
    private Context context;
    private int mode;// 1：带侧滑删除菜单的列表，2：可勾选的列表
    private LayoutInflater inflater;
    private boolean menuEnabled;
    /**
     * Upper bound on rows shown in mode 1 only; starts at 15 and is read on each getItemCount
     * call.
     */
    public int maxItems;
    private LongClickListener longClickListener;
    /**
     * The menu reported open through setOpenMenu; closeMenu and isClosed read it, so one
     * adapter-wide reference decides whether a tap is an item click.
     */
    private SlidingMenu openMenu;
    /**
     * Kept only for SlidingMenu through getLastMenu and setLastMenu; no code in this adapter reads
     * it otherwise.
     */
    private SlidingMenu lastMenu;
    private SharedPreferences preferences;
    /**
     * Day string to that day's entries; a row's place in its list, matched by time ID, decides
     * whether it shows the header, the total or neither.
     */
    private HashMap<String, ArrayList<MyTimeDao>> groupedTimes;
    /**
     * Passed to every row's SlidingMenu.setwidth on each mode 1 bind.
     */
    private int width;
    // 删除按钮和条目的点击事件
    public SlidingMenu.OnItemActionListener clickListener;

    /**
     * Mode and width are fixed here; menus start enabled and mode 1 lists show at most 15 rows
     * until maxItems is changed.
     */
    public MyTimeAdapter1(Context context, SharedPreferences preferences, ArrayList<MyTimeDao> dataList, HashMap<String, ArrayList<MyTimeDao>> groupedTimes, int mode, int width) {
        this.context = context;
        this.preferences = preferences;
        this.dataList = dataList;
        this.groupedTimes = groupedTimes;
        this.mode = mode;
        this.width = width;
        inflater = LayoutInflater.from(context);
        maxItems = 15;
        menuEnabled = true;
    }

    /**
     * Read only in onBindViewHolder, so rows already on screen keep the old setting until they are
     * rebound.
     */
    public void setSwipeEnabled(boolean menuEnabled) {
        this.menuEnabled = menuEnabled;
    }

    public void setOnItemLongClickListener(LongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public int getItemCount() {
        // In mode 1 the count is capped by maxItems, so with maxItems 3 and 10 entries only 3 rows
        // show. In mode 2 every entry shows.
        if (mode==1) {
            if (maxItems > dataList.size()) {
                return dataList.size();
            } else {
                return maxItems;
            }
        } else {
            return dataList.size();
        }
    }
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder)holder;
        // position is always below getItemCount, which never exceeds dataList.size(), so this get
        // stays in range.
        MyTimeDao dao = dataList.get(position);

        // The key is built by the same formatGroupDate(parseDate(...)) chain used for the map
        // keys. A missing key becomes an empty list, so the row is drawn as a one-entry day.
        ArrayList<MyTimeDao> todaytimelist = groupedTimes.get(AppUtils.formatGroupDate(AppUtils.parseDate(dao.getCreateDate())));
        if(todaytimelist==null){
            todaytimelist=new ArrayList<>();
        }

        // Every branch below sets the visibility of both the header and the total layout, because
        // recycled holders still carry the previous row's state.
        if (todaytimelist.size() <= 1) {
            viewHolder.groupDateText.setVisibility(View.VISIBLE);
            viewHolder.groupDateText.setText(AppUtils.formatGroupDate(AppUtils.parseDate(dao.getCreateDate())));
            viewHolder.descriptionText.setText(dao.getTimeDescription());
            // The date format comes from the "Date_formatIndex" preference, with 5 used when it is
            // unset.
            viewHolder.dateText.setText(AppUtils.formatDate(AppUtils.parseDate(dao.getCreateDate()),preferences.getInt("Date_formatIndex",5)));
            viewHolder.timeText.setText(Integer.valueOf(dao.getTimeHours()) + "h " + Integer.valueOf(dao.getTimeMinutes()) + "min");

            // Status is hidden when empty or "Waitbilled". Only "Unbilled" and "Billed" get a
            // color here, so any other shown status keeps the text color last set on the recycled
            // view.
            if(!"".equals(dao.getStatus())&&!"Waitbilled".equals(dao.getStatus())){
                viewHolder.statusText.setVisibility(View.VISIBLE);

                // This branch shows the text from AppUtils.getStatusText, as the multi-entry branch
                // does.
                viewHolder.statusText.setText(AppUtils.getStatusText(context,dao.getStatus()));
                if("Unbilled".equals(dao.getStatus())){
                    viewHolder.statusText.setTextColor(ContextCompat.getColor(context,R.color.overdue));
                }else if("Billed".equals(dao.getStatus())){
                    viewHolder.statusText.setTextColor(ContextCompat.getColor(context,R.color.createtime));
                }
            }else{
                viewHolder.statusText.setVisibility(View.GONE);
            }

            // A one-entry day is its own group, so its total is just its own hours and minutes.
            viewHolder.totalTimeLayout.setVisibility(View.VISIBLE);
            viewHolder.totalTimeText.setText(context.getResources().getString(R.string.total)+ ": " + Integer.valueOf(dao.getTimeHours())
                    + "h " + Integer.valueOf(dao.getTimeMinutes()) + "min");
        } else {
            // 同一天的第一条显示日期，最后一条显示当天总时长
            if (todaytimelist.get(0).getTimeID().equals(dao.getTimeID())) {
                // First row of a multi-entry day: the total text is filled in but its layout is
                // hidden, since the day's last row carries the total.
                viewHolder.groupDateText.setText(AppUtils.formatGroupDate(AppUtils.parseDate(dao.getCreateDate())));
                viewHolder.groupDateText.setVisibility(View.VISIBLE);
                viewHolder.totalTimeText.setText(context.getResources().getString(R.string.total)+ ": " + Integer.valueOf(dao.getTimeHours()) + "h "
                        + Integer.valueOf(dao.getTimeMinutes()) + "min");
                viewHolder.totalTimeLayout.setVisibility(View.GONE);
            } else if (todaytimelist.get(todaytimelist.size() - 1).getTimeID().equals(dao.getTimeID())) {
                // Sums the whole day in minutes, then splits the sum; for 1h 40min and 2h 35min
                // that is 100 + 155 = 255, shown as 255 / 60 = 4h and 255 % 60 = 15min.
                int totaltime=0;
                for(int i=0;i<todaytimelist.size();i++){
                    totaltime+= Integer.valueOf(todaytimelist.get(i).getTimeHours())*60+Integer.valueOf(todaytimelist.get(i).getTimeMinutes());
                }

                viewHolder.groupDateText.setText(AppUtils.formatGroupDate(AppUtils.parseDate(dao.getCreateDate())));
                // The header is hidden on the last row because the first row of the same group
                // already shows it.
                viewHolder.groupDateText.setVisibility(View.GONE);
                viewHolder.totalTimeLayout.setVisibility(View.VISIBLE);
                viewHolder.totalTimeText.setText(context.getResources().getString(R.string.total)+ ": "
                        + totaltime / 60 + "h " + (totaltime) % 60
                        + "min");
            } else {
                // Middle rows of a day show neither header nor total.
                viewHolder.groupDateText.setText(AppUtils.formatGroupDate(AppUtils.parseDate(dao.getCreateDate())));
                viewHolder.groupDateText.setVisibility(View.GONE);
                viewHolder.totalTimeLayout.setVisibility(View.GONE);
                viewHolder.totalTimeText.setText(context.getResources().getString(R.string.total)+": " + Integer.valueOf(dao.getTimeHours()) + "h "
                        + Integer.valueOf(dao.getTimeMinutes()) + "min");
            }
            viewHolder.descriptionText.setText(dao.getTimeDescription());
            viewHolder.dateText.setText(AppUtils.formatDate(AppUtils.parseDate(dao.getCreateDate()),preferences.getInt("Date_formatIndex",5)));

            viewHolder.timeText.setText(Integer.valueOf(dao.getTimeHours()) + "h " + " " + Integer.valueOf(dao.getTimeMinutes())
                    + "min");
            if(!"".equals(dao.getStatus())&&!"Waitbilled".equals(dao.getStatus())){
                viewHolder.statusText.setVisibility(View.VISIBLE);

                viewHolder.statusText.setText(AppUtils.getStatusText(context,dao.getStatus()));
                if("Unbilled".equals(dao.getStatus())){
                    viewHolder.statusText.setTextColor(ContextCompat.getColor(context,R.color.overdue));
                }else if("Billed".equals(dao.getStatus())){
                    viewHolder.statusText.setTextColor(ContextCompat.getColor(context,R.color.createtime));
                }
            }else{
                viewHolder.statusText.setVisibility(View.GONE);
            }

        }
        // Mode 1 dots are always selected. Mode 2 shows the checked flag and hides the total
        // layout, overriding the grouping result above.
        if(mode==1){
            viewHolder.dotImage.setSelected(true);
        }else if(mode==2){
            viewHolder.totalTimeLayout.setVisibility(View.GONE);
            if(dao.getIschecked()){
                viewHolder.dotImage.setSelected(true);
            }else{
                viewHolder.dotImage.setSelected(false);
            }
        }
        //侧滑菜单
        final ViewHolder viewholder = (ViewHolder) holder;
        // Only mode 1 holders looked up the menu views; in other modes those fields are null.
        if (mode == 1) {
            // Each bind reapplies width and the enabled flag and registers this adapter as the
            // menu's MenuAdapter, so open/close reports reach openMenu.
            viewholder.slidingMenu.setwidth(width);
            viewholder.slidingMenu.setMenu(menuEnabled);
            viewholder.slidingMenu.setSlidingMenuAdapter(this);
            viewholder.menuText.setText(context.getResources().getString(R.string.delete));
            viewholder.menuText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Closes the open menu first, then hands the holder to the listener so it can
                    // read the row's current position.
                    closeMenu();
                    if (clickListener != null) {
                        clickListener.onDeleteClick(viewHolder);
                    }
                }
            });
        }

        // Runs on every bind, so binding any row collapses whichever menu is open.
        closeMenu();
        viewholder.timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new StringBuilder().append("sdasdsadasd5555:").append(isClosed());
                if (clickListener != null) {
                    // A tap while a menu is open only closes it; the item click fires only when
                    // isClosed() is true beforehand.
                    if(isClosed()){
                        clickListener.onItemClick(viewHolder);
                    }
                }
                closeMenu();
            }
        });

        viewholder.timeLayout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                // The position is read at press time, not captured at bind, because rows can move
                // after binding.
                int position = viewHolder.getLayoutPosition();
                if (longClickListener != null) {
                    longClickListener
                            .onItemLongClick(viewHolder.itemView, position);
                    // Returning true consumes the long press; with no listener, false lets normal
                    // touch handling continue.
                    return true;
                } else {
                    return false;
                }

            }
        });
        if (mode == 1) {
            viewholder.slidingMenu.setCustomOnClickListener(new SlidingMenu.CustomOnClickListener() {});
            // Compared with the full list's last index, so when maxItems hides rows (say 20
            // entries and a cap of 15, last bound position 14 versus 19) no row shows this text.
            if(position==dataList.size()-1){
                viewholder.nullText.setVisibility(View.VISIBLE);
            }else{
                viewholder.nullText.setVisibility(View.GONE);
            }
        }

    }
    @Override
    public SlidingMenu getLastMenu() {
        return lastMenu;
    }
    @Override
    public void setLastMenu(SlidingMenu mlastMenu) {
        this.lastMenu = mlastMenu;
    }
    @Override
    public void closeMenu() {
        // Only an open menu is closed and forgotten; a reference to an already closed menu stays
        // until setOpenMenu replaces it.
        if (openMenu != null&&openMenu.isOpen()) {
            openMenu.close();
            openMenu = null;
        }
    }
    @Override
    public void setOpenMenu(SlidingMenu mOpenMenu) {
        openMenu = mOpenMenu;
    }
    /**
     * True when no menu is recorded or the recorded one is not open; the returned Boolean is never
     * null.
     */
    public Boolean isClosed() {
        Boolean numBoolean=true;
        if(openMenu != null&&openMenu.isOpen()){
            numBoolean=false;
        }else{
            numBoolean=true;
        }

        return numBoolean;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves every mode; the holder decides which views to look up.
        ViewHolder holder=new ViewHolder(inflater.inflate(R.layout.mytimes_item1, parent, false));
        return holder;
    }
    public class ViewHolder extends RecyclerView.ViewHolder{

        public ImageView dotImage;
        public TextView groupDateText;
        public TextView descriptionText;
        public TextView dateText;
        public TextView statusText;

        public TextView timeText;
        public RelativeLayout totalTimeLayout;
        public TextView totalTimeText;
        public TextView menuText;
        public SlidingMenu slidingMenu;
        public LinearLayout timeLayout;
        public TextView nullText;
        /**
         * Reads mode from the enclosing adapter, so menu, delete label and trailing text fields
         * stay null outside mode 1.
         */
        public ViewHolder(View view) {
            super(view);
            if(mode==1){
                nullText=(TextView)view.findViewById(R.id.textview_null);
                menuText=(TextView)view.findViewById(R.id.menuText);
                slidingMenu=(SlidingMenu)view.findViewById(R.id.slidingMenu);
            }
            dotImage=(ImageView)view.findViewById(R.id.mytimes_item_yuandian_imageview);
            groupDateText=(TextView)view.findViewById(R.id.mytimes_item_groupdate_textview);
            descriptionText=(TextView)view.findViewById(R.id.mytimes_item_description_name);
            dateText=(TextView)view.findViewById(R.id.mytimes_item_date);
            timeText=(TextView)view.findViewById(R.id.mytimes_item_time_textview);
            statusText=(TextView)view.findViewById(R.id.mytimes_item_status_textview);
            totalTimeLayout=(RelativeLayout)view.findViewById(R.id.mytimes_item_totaltime_relativelayout);
            totalTimeText=(TextView)view.findViewById(R.id.mytimes_item_totaltime_textview);
            timeLayout=(LinearLayout)view.findViewById(R.id.time_linearlayout);
        }

    }
    /**
     * This listener receives both mode 1 delete taps and row taps in every mode.
     */
    public void setOnClickListener(SlidingMenu.OnItemActionListener clickListener){
        this.clickListener=clickListener;
    }

    /**
     * Receives the row's item view and its layout position at the moment of the press.
     */
    public interface LongClickListener {
        public void onItemLongClick(View itemView, int position);
    }

}
