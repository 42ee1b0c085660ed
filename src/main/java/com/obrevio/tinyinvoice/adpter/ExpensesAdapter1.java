/*
 * Binds expense records to RecyclerView rows showing category, vendor, amount, date and a coloured
 * status, and groups rows by a date key looked up in a caller-supplied map of group lists. The
 * constructor's mode value selects the behaviour. Mode 3 skips grouping. Mode 2 drops the swipe
 * menu, routes row clicks to ItemEventListener and shows each record's checked flag on the dot.
 * Any other mode gives each row a SlidingMenu with a delete action reported to itemActionListener.
 * The adapter registers itself as every row's SlidingMenuAdapter, so the open row menu is tracked
 * in one shared field that clicks and rebinding close. refreshData swaps both lists at once, so
 * they stay consistent with each other.
 */
package com.obrevio.tinyinvoice.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.view.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;

import app.util.AppUtils;
import app.util.AppLog;

@Deprecated
public class ExpensesAdapter1 extends RecyclerView.Adapter implements SlidingMenu.SlidingMenuAdapter{

    public int maxItems = 15;
    private Context context;
    private ArrayList<ExpensesDao> expenses;
    private HashMap<String, ArrayList<ExpensesDao>> groupedExpenses;
    private LayoutInflater inflater;
    private SharedPreferences preferences;
    /**
     * Passed to each row's SlidingMenu on bind, so a change through setMenuWidth only reaches rows
     * bound after it.
     */
    private int menuWidth=0;
    /**
     * When true, and mode is not 2, the row at selectedPosition gets the selectbackgroud2
     * background and every other row gets selectbackgroud1.
     */
    private boolean highlightSelected=false;

    /**
     * Read from the "setting_currency" preference, defaulting to "$", in the constructor and again
     * in refreshData.
     */
    private String currency="$";
    /**
     * Handled values are 1, 2 and 3. The ViewHolder constructor also reads this field, so holders
     * built under one mode keep that mode's view lookups.
     */
    private int mode ;
    private boolean menuEnabled = true;
    private SlidingMenu slidingMenu;
    /**
     * Set by the row menu through setOpenMenu and cleared only when closeMenu actually closes an
     * open menu.
     */
    private SlidingMenu openMenu;
    public SlidingMenu.OnItemActionListener itemActionListener;
    /**
     * Starts at 0, so with highlighting on, the first row is highlighted until setSelectedPosition
     * is called.
     */
    private int selectedPosition = 0;

    private ItemEventListener itemEventListener;


    /**
     * The lists are kept as passed, and the currency is read once here from the given preferences.
     */
    public ExpensesAdapter1(Context context, SharedPreferences preferences, ArrayList<ExpensesDao> expenses, HashMap<String, ArrayList<ExpensesDao>> groupedExpenses,int mode,int menuWidth,boolean highlightSelected) {
        this.context = context;
        this.expenses = expenses;
        this.inflater=LayoutInflater.from(context);
        this.preferences=preferences;
        this.groupedExpenses=groupedExpenses;
        this.mode=mode;
        this.menuWidth=menuWidth;
        this.highlightSelected=highlightSelected;
        currency=preferences.getString("setting_currency","$");
    }

    /**
     * Closes the tracked menu and forgets it only when it is open; a reference to an already
     * closed menu is left in place.
     */
    @Override
    public void closeMenu() {
        if (openMenu != null) {
            if (openMenu.isOpen()) {
                openMenu.close();
                openMenu = null;
            }
        }
    }

    /**
     * True when no menu is tracked or the tracked one reports it is not open.
     */
    public Boolean isMenuClosed() {
        if (openMenu != null) {
            if (openMenu.isOpen()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Takes the new lists and re-reads the currency setting before rebinding, so changed data and
     * currency show without rebuilding the adapter.
     */
    public void refreshData(ArrayList<ExpensesDao> expenses,HashMap<String, ArrayList<ExpensesDao>> groupedExpenses) {
        this.expenses=expenses;
        this.groupedExpenses=groupedExpenses;
        currency=preferences.getString("setting_currency","$");
        notifyDataSetChanged();
    }


    @SuppressLint({"InflateParams", "DefaultLocale"})
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder holder1 = (ViewHolder) holder;
        ArrayList<ExpensesDao> groupList = null;
        int groupListSize=0;
        // The adapter position indexes expenses directly, since getItemCount is the size of that
        // list.
        ExpensesDao dao=expenses.get(position);

        holder1.categoryText.setText(dao.getExpenseCategroy());
        holder1.totalTitleText.setText(context.getResources().getString(R.string.total) + ": ");
        // An empty amount string shows 0.00 in both amount views instead of being parsed.
        // Otherwise the string is parsed with Double.valueOf, rounded and formatted with the
        // currency symbol.
        if("".equals(dao.getExpenseTotalAmount())){
            holder1.totalRateText.setText(AppUtils.formatCurrency(currency,"0.00"));
            holder1.rateText.setText(AppUtils.formatCurrency(currency,"0.00"));
        }else {
            holder1.rateText.setText(AppUtils.formatCurrency(currency,AppUtils.formatAmount(AppUtils.roundAmount(Double.valueOf(dao.getExpenseTotalAmount())))));
            holder1.totalRateText.setText(AppUtils.formatCurrency(currency,AppUtils.formatAmount(AppUtils.roundAmount(Double.valueOf(dao.getExpenseTotalAmount())))));
        }

        holder1.vendorText.setText(dao.getExpenseVondernName());
        holder1.dateText.setText(AppUtils.formatDate(AppUtils.toDate(dao.getCreateDate()), preferences.getInt("Date_formatIndex",5)));
        // An empty status or "Waitbilled" hides the status view. "Unbilled" uses the overdue
        // colour and "Billed" uses the createtime colour; any other status is shown in the view's
        // current text colour.
        if("".equals(dao.getStatus())||"Waitbilled".equals(dao.getStatus())){
            holder1.statusText.setText("");
            holder1.statusText.setVisibility(View.GONE);
        }else {
            holder1.statusText.setText(dao.getStatus());
            holder1.statusText.setVisibility(View.VISIBLE);
            if("Unbilled".equals(dao.getStatus())){
                holder1.statusText.setTextColor(ContextCompat.getColor(context,R.color.overdue));
            }else if("Billed".equals(dao.getStatus())){
                holder1.statusText.setTextColor(ContextCompat.getColor(context,R.color.createtime));
            }
        }
        // The group key is the create date passed through formatGroupDate. In mode 3 no lookup
        // happens, so groupListSize stays 0 and the single-row branch below runs.
        if(mode!=3){
            groupList=groupedExpenses.get(AppUtils.formatGroupDate(AppUtils.toDate(dao.getCreateDate())));
            if(groupList!=null){
                groupListSize=groupList.size();
            }
        }
        // A missing group, a one-item group or mode 3 shows both the date header and the total
        // row, whose amount was already set to this record's own amount.
        if (groupListSize <= 1) {
            holder1.dateGroupText.setVisibility(View.VISIBLE);
            holder1.dateGroupText.setText(AppUtils.formatGroupDate(AppUtils.toDate(dao.getCreateDate())));
            holder1.totalRateLayout.setVisibility(View.VISIBLE);

        }else {
             if(mode!=3){
                 // Rows are matched to the group by expense ID. The record equal to the group's
                 // first entry shows the header, the record equal to its last entry shows the
                 // summed total, and all others hide both.
                 if (groupList.get(0).getExpenseID().equals(dao.getExpenseID())) {
                     holder1.dateGroupText.setText(AppUtils.formatGroupDate(AppUtils.toDate(dao.getCreateDate())));
                     holder1.dateGroupText.setVisibility(View.VISIBLE);
                     holder1.totalRateLayout.setVisibility(View.GONE);
                 }else if(groupList.get(groupList.size() - 1).getExpenseID().equals(dao.getExpenseID())){
                     // Example: a group of three with amounts "10", "" and "2.5" gives totalRate
                     // 12.5, which is then rounded and formatted for the last row.
                     double totalRate=0.00;
                     for (int i =0; i < groupList.size(); i++) {
                         // Each amount in the group is parsed with Double.valueOf; an empty amount
                         // string counts as 0.00, as in the single-row path.
                         if(!"".equals(groupList.get(i).getExpenseTotalAmount())){
                             totalRate+=Double.valueOf(groupList.get(i).getExpenseTotalAmount());
                         }
                     }
                     AppLog.logDebug("totalRate:"+totalRate+",groupList_createDate:"+groupList.size());
                     holder1.dateGroupText.setText(AppUtils.formatGroupDate(AppUtils.toDate(dao.getCreateDate())));
                     holder1.dateGroupText.setVisibility(View.GONE);
                     holder1.totalRateLayout.setVisibility(View.VISIBLE);
                     holder1.totalTitleText.setText(context.getResources().getString(R.string.total) + ": ");
                     holder1.totalRateText.setText(AppUtils.formatCurrency(currency,AppUtils.formatAmount(AppUtils.roundAmount(Double.valueOf(totalRate)))));
                 }else {
                     holder1.dateGroupText.setText(AppUtils.formatGroupDate(AppUtils.toDate(dao.getCreateDate())));
                     holder1.dateGroupText.setVisibility(View.GONE);
                     holder1.totalRateLayout.setVisibility(View.GONE);
                 }
             }

        }

        // Mode settings run after the grouping branch and override it. Mode 2 always hides the
        // total, and mode 3 hides both the header and the total.
        if(mode==1){
            holder1.dotImage.setSelected(true);
        }else if(mode==2){
            holder1.totalRateLayout.setVisibility(View.GONE);
            if(dao.getIschecked()){
                holder1.dotImage.setSelected(true);
            }else {
                holder1.dotImage.setSelected(false);
            }
        }else if(mode==3){
            holder1.dotImage.setSelected(true);
            holder1.dateGroupText.setVisibility(View.GONE);
            holder1.totalRateLayout.setVisibility(View.GONE);
        }

        if(mode!=2){
            if(highlightSelected){
                if (selectedPosition==position){
                    holder1.contentLayout.setBackgroundResource(R.drawable.selectbackgroud2);

                }else{
                    holder1.contentLayout.setBackgroundResource(R.drawable.selectbackgroud1);

                }
            }
            // Registers this adapter as the row menu's SlidingMenuAdapter, the interface whose
            // closeMenu, setOpenMenu and slidingMenu accessors this class implements.
            holder1.slidingMenu.setSlidingMenuAdapter(this);
            holder1.slidingMenu.setwidth(menuWidth);
            holder1.slidingMenu.setMenu(menuEnabled);

            holder1.menuText.setText(context.getResources().getString(R.string.delete));
            holder1.menuText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Closing first clears any tracked open menu before the holder is passed to
                    // onMenuClick.
                    closeMenu();

                    if (itemActionListener != null) {
                        itemActionListener.onMenuClick(holder);
                    }
                }
            });

            // Every bind closes whatever menu is tracked as open, so a rebind or refresh does not
            // keep an earlier open menu tracked.
            closeMenu();
            holder1.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLog.logDebug("sdasdsadasd8888OonContentClick:" + isMenuClosed());
                    // A tap while a menu is open is not reported as a content click; it only
                    // closes the menu.
                    if (itemActionListener != null && isMenuClosed()) {
                        itemActionListener.onContentClick(holder);
                    }
                    closeMenu();
                }
            });

            holder1.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AppLog.logDebug("sdasdsadasd8888OnLongClickListener:" + isMenuClosed());
                    // The position is read when the press happens, not captured at bind time, so
                    // it follows later layout changes.
                    int pos = holder.getLayoutPosition();
                    if (itemEventListener != null) {
                        itemEventListener.onItemLongClick(holder.itemView, pos);
                        // Returning true consumes the long press; with no listener, false lets the
                        // press pass on.
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            holder1.slidingMenu.setCustomOnClickListener(new SlidingMenu.CustomOnClickListener() {
            });



            // Only the last row outside mode 3 shows nullText. Every other row hides it explicitly
            // because views are recycled.
            if ((position == expenses.size() - 1) && mode!=3) {
                    holder1.nullText.setVisibility(View.VISIBLE);
                }else {
                    holder1.nullText.setVisibility(View.GONE);
                }


        }else{
            // The mode-2 click listener is only attached if itemEventListener is already set when
            // the row binds; a listener set later needs a rebind to take effect.
            if (itemEventListener != null) {
                holder1.contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = holder.getLayoutPosition();
                        AppLog.logDebug("sdasdsadasd8888:"+isMenuClosed());
                        if(itemEventListener!=null){
                            itemEventListener.onItemClick(holder.itemView,pos);
                        }
                    }
                });
            }

        }


    }

    @Override
    public SlidingMenu getSlidingMenu() {
        return this.slidingMenu;
    }

    @Override
    public void setSlidingMenu(SlidingMenu slidingMenu) {
        this.slidingMenu = slidingMenu;
    }

    @Override
    public void setOpenMenu(SlidingMenu openMenu) {
        this.openMenu = openMenu;
    }


    @Override
    public int getItemCount() {
        return expenses.size();

    }

    /**
     * The id is the list position, so it is not tied to a particular expense.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    public void setItemEventListener(ItemEventListener listener){
        this.itemEventListener=listener;
    }

    /**
     * Does not notify the adapter, so the highlight moves only on the next bind.
     */
    public void setSelectedPosition(int position){
        this.selectedPosition=position;
    }

    /**
     * Applied to each SlidingMenu through setMenu at bind time; like the width, it needs a rebind
     * to reach rows already on screen.
     */
    public void setSwipeEnabled(boolean menuEnabled){
        this.menuEnabled=menuEnabled;
    }

    public void setMenuWidth(int menuWidth){
        this.menuWidth=menuWidth;
    }

    /**
     * One layout, expenses_item1, is inflated for every mode and view type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        return new ViewHolder(inflater.inflate(R.layout.expenses_item1,viewGroup,false));
    }

    public void setOnClickListener(SlidingMenu.OnItemActionListener onClickListener) {
        this.itemActionListener=onClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout contentLayout;
        public TextView nullText;
        public TextView categoryText;
        public TextView rateText;
        public TextView vendorText;
        public TextView dateText;
        public TextView statusText;
        public TextView dateGroupText;
        public TextView totalTitleText;
        public TextView totalRateText;
        public LinearLayout totalRateLayout;
        public ImageView dotImage;

        public TextView menuText;
        public SlidingMenu slidingMenu;

        public ViewHolder(View itemView) {
            super(itemView);
            nullText=itemView.findViewById(R.id.textview_null);
            // The menu views are looked up only outside mode 2, matching onBindViewHolder, which
            // touches them only in that case.
            if(mode!=2){
                menuText=(TextView)(itemView.findViewById(R.id.menuText));
                slidingMenu = (SlidingMenu) itemView.findViewById(R.id.slidingMenu);
            }
            contentLayout=(LinearLayout) itemView.findViewById(R.id.expense_linearlayout1);
            dotImage=itemView.findViewById(R.id.expenses_item_yuandian_imageview);
            dateGroupText=itemView.findViewById(R.id.expenses_item_groupdate_textview);
            categoryText=itemView.findViewById(R.id.expenses_item_category_name);
            rateText=itemView.findViewById(R.id.expenses_item_rate);
            vendorText=itemView.findViewById(R.id.expenses_item_vendorname);
            dateText=itemView.findViewById(R.id.expenses_item_date);
            statusText=itemView.findViewById(R.id.expenses_item_status);
            totalTitleText=itemView.findViewById(R.id.expenses_item_total_title);
            totalRateText=itemView.findViewById(R.id.expenses_item_totalrate);
            totalRateLayout=itemView.findViewById(R.id.expenses_item_totalrate_relativelayout);

        }
    }
    /**
     * In the non-2 modes only onItemLongClick is called, and in mode 2 only onItemClick. Both
     * receive the holder's layout position at the time of the event.
     */
    public interface ItemEventListener {
        public void onItemLongClick(View view, int postion);

        public void onItemClick(View view, int postion);
    }
}
