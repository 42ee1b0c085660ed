/*
 * Binds time entries to rows for the wider layout, using the same day grouping as the phone list:
 * first row of a day shows the date header, last row shows the day's summed time. In mode 1 rows
 * sit in a SlidingMenu with a delete action. The row at selectedPosition gets a different
 * background, taps go to SlidingMenu.OnItemActionListener only when no menu is open, and long
 * presses go to ItemEventListener. In mode 2 a different item layout is inflated, the dot follows
 * each entry's checked flag, and taps go to ItemEventListener.onItemClick with the row's position.
 * The adapter also serves as the SlidingMenu.MenuAdapter that records the open menu.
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
public class MyTimeAdapter_pad extends RecyclerView.Adapter implements SlidingMenu.MenuAdapter{
    private ArrayList<MyTimeDao> dataList;
    private Context context;
    private int mode;// 1：带侧滑删除菜单的列表，2：可勾选的列表
    private boolean menuEnabled;
    public int maxItems;
    /**
     * One listener serves two roles: mode 2 taps call its onItemClick and mode 1 long presses call
     * its onItemLongClick.
     */
    private ItemEventListener itemListener;
    public SlidingMenu.OnItemActionListener clickListener;
    /**
     * Set by SlidingMenu through setOpenMenu; closeMenu and isClosed use it to tell a menu-closing
     * tap from an item tap.
     */
    private SlidingMenu openMenu;
    private SlidingMenu lastMenu;
    private LayoutInflater inflater;
    private SharedPreferences preferences;
    private HashMap<String, ArrayList<MyTimeDao>> groupedTimes;
    private int width;
    /**
     * Starts at 0, so the first row is highlighted in mode 1 until a position is set.
     */
    private int selectedPosition;

    public MyTimeAdapter_pad(Context context, SharedPreferences preferences, ArrayList<MyTimeDao> dataList, HashMap<String, ArrayList<MyTimeDao>> groupedTimes, int mode, int width) {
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
     * Read only at bind, so the caller has to rebind both the old and the new selected rows for
     * the highlight to move.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setSwipeEnabled(boolean menuEnabled) {
        this.menuEnabled = menuEnabled;
    }

    /**
     * The row width the sliding menus are laid out to, after the list pane is resized.
     */
    public void setScrollHeight(int width) {
        // Takes effect only for rows bound after the call.
        this.width = width;
    }

    public void setOnItemLongClickListener(ItemEventListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public int getItemCount() {
        if (mode==1) {
            // Mode 1 shows at most maxItems rows; with 15 and 40 entries, 15 rows are bound.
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
        MyTimeDao dao = dataList.get(position);

        // Finds the row's day group by the formatted group date; that list's size and the time IDs
        // at its ends decide header and total below.
        ArrayList<MyTimeDao> todaytimelist = groupedTimes.get(AppUtils.formatGroupDate(AppUtils.parseDate(dao.getCreateDate())));

        // A day with one entry shows both its header and a total equal to its own time.
        if (todaytimelist.size() <= 1) {
            viewHolder.groupDateText.setVisibility(View.VISIBLE);
            viewHolder.groupDateText.setText(AppUtils.formatGroupDate(AppUtils.parseDate(dao.getCreateDate())));
            viewHolder.descriptionText.setText(dao.getTimeDescription());
            viewHolder.dateText.setText(AppUtils.formatDate(AppUtils.parseDate(dao.getCreateDate()),preferences.getInt("Date_formatIndex",5)));
            viewHolder.timeText.setText(Integer.valueOf(dao.getTimeHours()) + "h " + Integer.valueOf(dao.getTimeMinutes()) + "min");


            if(!"".equals(dao.getStatus())&&!"Waitbilled".equals(dao.getStatus())){
                viewHolder.statusText.setVisibility(View.VISIBLE);

                // Here the stored status value is displayed as is; the multi-entry branch below
                // passes it through AppUtils.getStatusText.
                viewHolder.statusText.setText(dao.getStatus());
                // Only these two statuses set a color; any other shown status keeps the color
                // already on the recycled view.
                if("Unbilled".equals(dao.getStatus())){
                    viewHolder.statusText.setTextColor(ContextCompat.getColor(context,R.color.overdue));
                }else if("Billed".equals(dao.getStatus())){
                    viewHolder.statusText.setTextColor(ContextCompat.getColor(context,R.color.createtime));
                }
            }else{
                viewHolder.statusText.setVisibility(View.GONE);
            }



            viewHolder.totalTimeLayout.setVisibility(View.VISIBLE);
            viewHolder.totalTimeText.setText(context.getResources().getString(R.string.total)+ ": " + Integer.valueOf(dao.getTimeHours())
                    + "h " + Integer.valueOf(dao.getTimeMinutes()) + "min");
        } else {
            // 同一天的第一条显示日期，最后一条显示当天总时长
            if (todaytimelist.get(0).getTimeID().equals(dao.getTimeID())) {
                // First row of a multi-entry day: the total is filled in but hidden, as the last
                // row shows it.
                viewHolder.groupDateText.setText(AppUtils.formatGroupDate(AppUtils.parseDate(dao.getCreateDate())));
                viewHolder.groupDateText.setVisibility(View.VISIBLE);
                viewHolder.totalTimeText.setText(context.getResources().getString(R.string.total)+ ": " + Integer.valueOf(dao.getTimeHours()) + "h "
                        + Integer.valueOf(dao.getTimeMinutes()) + "min");
                viewHolder.totalTimeLayout.setVisibility(View.GONE);
            } else if (todaytimelist.get(todaytimelist.size() - 1).getTimeID().equals(dao.getTimeID())) {
                // Totals in minutes across the whole day, then splits: 0h 50min plus 0h 25min
                // gives 75, shown as 1h 15min.
                int totaltime=0;
                for(int i=0;i<todaytimelist.size();i++){
                    totaltime+= Integer.valueOf(todaytimelist.get(i).getTimeHours())*60+Integer.valueOf(todaytimelist.get(i).getTimeMinutes());
                }
                viewHolder.groupDateText.setText(AppUtils.formatGroupDate(AppUtils.parseDate(dao.getCreateDate())));
                viewHolder.groupDateText.setVisibility(View.GONE);
                viewHolder.totalTimeLayout.setVisibility(View.VISIBLE);
                viewHolder.totalTimeText.setText(context.getResources().getString(R.string.total)+ ": "
                        + totaltime / 60 + "h " + (totaltime) % 60
                        + "min");
            } else {
                // Middle rows hide both header and total; the text set here is not visible.
                viewHolder.groupDateText.setText(AppUtils.formatGroupDate(AppUtils.parseDate(dao.getCreateDate())));
                viewHolder.groupDateText.setVisibility(View.GONE);
                viewHolder.totalTimeLayout.setVisibility(View.GONE);
                viewHolder.totalTimeText.setText(context.getResources().getString(R.string.total)+ ": " + Integer.valueOf(dao.getTimeHours()) + "h"
                        + Integer.valueOf(dao.getTimeMinutes()) + " min");
            }
            viewHolder.descriptionText.setText(dao.getTimeDescription());
            viewHolder.dateText.setText(AppUtils.formatDate(AppUtils.parseDate(dao.getCreateDate()),preferences.getInt("Date_formatIndex",5)));
            viewHolder.timeText.setText(Integer.valueOf(dao.getTimeHours()) + "h " + Integer.valueOf(dao.getTimeMinutes()) + "min");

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
        if (mode == 1) {
            // Both backgrounds are set explicitly so a recycled holder drops a stale highlight.
            if (selectedPosition == position) {
                viewHolder.groupLayout.setBackgroundResource(R.drawable.selectbackgroud2);
            } else {
                viewHolder.groupLayout.setBackgroundResource(R.drawable.selectbackgroud1);
            }
            viewHolder.dotImage.setSelected(true);
            //侧滑菜单
            final ViewHolder viewholder = (ViewHolder) holder;
            // Width and enabled flag are reapplied on every bind, and registering this adapter
            // routes the menu's open and close reports to openMenu.
            viewholder.slidingMenu.setwidth(width);
            viewholder.slidingMenu.setMenu(menuEnabled);
            viewholder.slidingMenu.setSlidingMenuAdapter(this);
            viewholder.menuText.setBackgroundColor(context.getResources().getColor(R.color.red));
            viewholder.menuText.setText(context.getResources().getString(R.string.delete));
            viewholder.menuText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The menu closes before the delete callback gets the holder.
                    closeMenu();
                    if (clickListener != null) {
                        clickListener.onDeleteClick(viewHolder);
                    }
                }
            });

            // Binding any mode 1 row collapses the currently open menu.
            closeMenu();
            viewholder.groupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        // While a menu is open, a tap only closes it and no item click is
                        // reported.
                        if(isClosed()){
                            clickListener.onItemClick(viewHolder);
                        }
                    }
                    closeMenu();
                }
            });

            viewholder.groupLayout.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    // Position taken at press time because rows may have moved since binding.
                    int position = viewHolder.getLayoutPosition();
                    if (itemListener != null) {
                        itemListener
                                .onItemLongClick(viewHolder.itemView, position);
                        return true;
                    } else {
                        return false;
                    }

                }
            });
            viewholder.slidingMenu.setCustomOnClickListener(new SlidingMenu.CustomOnClickListener() {});
            // Shown only on the row at the last index of the full list, so it stays hidden when
            // maxItems cuts the list short.
            if(position==dataList.size()-1){
                viewholder.nullText.setVisibility(View.VISIBLE);
            }else{
                viewholder.nullText.setVisibility(View.GONE);
            }
        } else if (mode == 2) {

            // Mode 2 rows never show a day total, whatever the grouping chose above.
            viewHolder.totalTimeLayout.setVisibility(View.GONE);
            if(dao.getIschecked()){
                viewHolder.dotImage.setSelected(true);
            }else{
                viewHolder.dotImage.setSelected(false);
            }
            // The tap handler is attached only if a listener exists at bind time, so one set later
            // reaches rows only after they are rebound; mode 2 has no long-press handler.
            if (itemListener != null) {
                viewHolder.groupLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        int position = viewHolder.getLayoutPosition();
                        itemListener.onItemClick(viewHolder.itemView,
                                position);

                    }
                });
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ViewHolder holder;
        // Mode 2 rows use a separate item layout; every other mode uses the sliding-menu layout.
        if(mode==2){
        	holder=new ViewHolder(inflater.inflate(R.layout.mytimes_item, parent, false));
        } else {
            holder=new ViewHolder(inflater.inflate(R.layout.mytimes_item1, parent, false));
        }
        return holder;

    }
    public class ViewHolder extends RecyclerView.ViewHolder{

        public ImageView dotImage;
        public TextView groupDateText;
        public TextView descriptionText;
        public TextView dateText;
        public TextView timeText;
        public TextView statusText;
        public RelativeLayout totalTimeLayout;
        public TextView totalTimeText;
        public TextView menuText;
        public LinearLayout groupLayout;
        public TextView nullText;
        public SlidingMenu slidingMenu;
        public ViewHolder(View view) {
            super(view);
            // Menu, delete label and trailing text are looked up only in mode 1; in mode 2 they
            // stay null and the bind code never touches them.
            if (mode==1) {
                nullText=(TextView)view.findViewById(R.id.textview_null);
                menuText=(TextView)view.findViewById(R.id.menuText);
                slidingMenu=(SlidingMenu)view.findViewById(R.id.slidingMenu);
            }
            dotImage=(ImageView)view.findViewById(R.id.mytimes_item_yuandian_imageview);
            groupLayout=(LinearLayout)view.findViewById(R.id.mytimes_linearlayout1_pad);
            groupDateText=(TextView)view.findViewById(R.id.mytimes_item_groupdate_textview);
            descriptionText=(TextView)view.findViewById(R.id.mytimes_item_description_name);
            dateText=(TextView)view.findViewById(R.id.mytimes_item_date);
            timeText=(TextView)view.findViewById(R.id.mytimes_item_time_textview);
            statusText=(TextView)view.findViewById(R.id.mytimes_item_status_textview);
            totalTimeLayout=(RelativeLayout)view.findViewById(R.id.mytimes_item_totaltime_relativelayout);
            totalTimeText=(TextView)view.findViewById(R.id.mytimes_item_totaltime_textview);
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
        // Forgets the menu only after closing an open one; a closed menu stays referenced until
        // setOpenMenu replaces it.
        if (openMenu != null&&openMenu.isOpen()) {
            openMenu.close();
            openMenu = null;
        }
    }
    @Override
    public void setOpenMenu(SlidingMenu mOpenMenu) {
        openMenu = mOpenMenu;
    }
    public Boolean isClosed() {
        // Result is true unless a recorded menu reports itself open; it is never null.
        Boolean numBoolean=true;
        if(openMenu != null&&openMenu.isOpen()){
            numBoolean=false;
        }else{
            numBoolean=true;
        }

        return numBoolean;
    }
    /**
     * Receives mode 1 delete taps and mode 1 row taps; mode 2 taps go to the ItemEventListener
     * instead.
     */
    public void setOnClickListener(SlidingMenu.OnItemActionListener clickListener){
        this.clickListener=clickListener;
    }
    @Override
    public long getItemId(int position) {
        // The ID is just the position, so it changes when rows are inserted or removed above.
        return position;
    }

    /**
     * onItemClick is called only for mode 2 taps, and onItemLongClick only for mode 1 long
     * presses.
     */
    public interface ItemEventListener {
        public void onItemClick(View itemView, int position);

        public void onItemLongClick(View itemView, int position);
    }

    /**
     * A listener for mode 1 long presses only; mode 1 taps go to the sliding-menu listener.
     */
    public interface OnItemLongClickListener extends ItemEventListener {
        /**
         * Empty by default, leaving onItemLongClick as the only method to implement; if such a
         * listener is used in mode 2, rows still get a tap handler that does nothing.
         */
        default void onItemClick(View itemView, int position) {
        }
    }
}
