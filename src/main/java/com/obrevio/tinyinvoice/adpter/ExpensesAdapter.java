/*
 * Renders expense records as rows grouped by day, each group with a date header and a summed
 * total, in one of three display modes. getView looks up each expense's group in expensesByDate
 * under the key that AppUtils.formatGroupKey builds from the create date. A lone expense shows the
 * header and its own total; in a larger group the first row shows the header, the last row shows
 * the group sum, and the rows between show neither. The mode then adjusts the check image and
 * hides parts. The currency symbol is read from preferences at construction and again on each
 * notifyDataSetChanged.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ExpensesDao;

import java.util.ArrayList;
import java.util.HashMap;

import app.util.AppUtils;

@Deprecated
public class ExpensesAdapter extends BaseAdapter {

    /**
     * Public and mutable row cap, used by getCount only in mode 1; a change applies on the next
     * getCount.
     */
    public int limit = 15;
    private ArrayList<ExpensesDao> expenses;
    private LayoutInflater inflater;
    private ExpenseViewHolder holder;
    private Context context;
    private SharedPreferences preferences;
    private int mode;
    /**
     * Whenever mode is not 3, this map must hold a group for the key of every expense in the list.
     * Each group's first and last elements must match the first and last rows of that day in list
     * order, because getView uses them to place the header and the total.
     */
    private HashMap<String, ArrayList<ExpensesDao>> expensesByDate;
    /**
     * When true and mode is not 2, rows get a selection background: selectbackgroud2 at
     * selectedPosition and selectbackgroud1 everywhere else.
     */
    private boolean showBackground=false;
    private String currency = "$";
    /**
     * Not reassigned anywhere in this class, so the highlighted row is position 0.
     */
    private int selectedPosition = 0;
    public ExpensesAdapter(Context context, SharedPreferences preferences, ArrayList<ExpensesDao> expenses,HashMap<String, ArrayList<ExpensesDao>> expensesByDate, int mode, boolean showBackground){
        this.context = context;
        this.expenses = expenses;
        this.inflater = LayoutInflater.from(context);
        this.preferences = preferences;
        this.expensesByDate=expensesByDate;
        this.mode = mode;
        this.showBackground=showBackground;
        currency = preferences.getString("setting_currency", "$");

    }

    @Override
    public int getCount() {
        int size = 0;
        // Mode 1 shows at most limit rows, so 40 expenses with limit 15 give 15 rows and 7
        // expenses give 7; other modes show every expense.
        if (mode == 1) {
            if (limit > expenses.size()) {
                size = expenses.size();
            } else {
                size = limit;
            }
        }else{
            size = expenses.size();
        }
        return size;
    }

    @SuppressLint({"InflateParams", "DefaultLocale"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        int itemsize = 0;


        // Views are built only when no recycled view is offered; otherwise the holder is recovered
        // from the tag set here.
        if (convertView == null) {
            holder = new ExpenseViewHolder();
            view = inflater.inflate(R.layout.expenses_item, null);

            holder.checkImage = (ImageView) view.findViewById(R.id.expenses_item_yuandian_imageview);
            holder.groupDateText = (TextView) view.findViewById(R.id.expenses_item_groupdate_textview);
            holder.rowLayout = (LinearLayout) view.findViewById(R.id.expense_linearlayout1);
            holder.categoryText = (TextView) view.findViewById(R.id.expenses_item_category_name);
            holder.rateText = (TextView) view.findViewById(R.id.expenses_item_rate);
            holder.vendorText = (TextView) view.findViewById(R.id.expenses_item_vendorname);
            holder.dateText = (TextView) view.findViewById(R.id.expenses_item_date);
            holder.statusText = (TextView) view.findViewById(R.id.expenses_item_status);
            holder.totalTitleText = (TextView)view.findViewById(R.id.expenses_item_total_title);
            holder.totalRateText = (TextView) view.findViewById(R.id.expenses_item_totalrate);
            holder.totalLayout = (LinearLayout)view.findViewById(R.id.expenses_item_totalrate_relativelayout);

            view.setTag(holder);


        } else {

            holder = (ExpenseViewHolder)view.getTag();
        }

        ExpensesDao expensesDao = getItem(position);

        // In mode 3 no lookup is done and itemsize stays 0, so every row takes the single-row
        // branch below whatever its group.
        if (mode != 3){
            itemsize = expensesByDate.get(AppUtils.formatGroupKey(AppUtils.parseDate(expensesDao.getCreateDate()))).size();
        }
        // A group of one, and every row in mode 3, shows the header, the row's own amount, and the
        // total area holding that same amount.
        if (itemsize<=1){
            holder.groupDateText.setVisibility(View.VISIBLE);
            holder.groupDateText.setText(AppUtils.formatGroupKey(AppUtils.parseDate(expensesDao.getCreateDate())));
            holder.categoryText.setText(expensesDao.getExpenseCategroy());
            holder.totalTitleText.setText(context.getResources().getString(R.string.total)+": ");
            // An empty amount string shows as 0.00. Any other value goes through Double.valueOf,
            // which throws on text that is not a number. Here the value is not passed through
            // roundToCents, unlike in the grouped branch.
            if ("".equals(expensesDao.getExpenseTotalAmount())){
                holder.totalRateText.setText(AppUtils.formatCurrency(currency, "0.00"));
                holder.rateText.setText(AppUtils.formatCurrency(currency, "0.00"));
            }else{
                holder.rateText.setText(AppUtils.formatCurrency(currency, AppUtils.formatAmount(Double.valueOf(expensesDao.getExpenseTotalAmount()))));
                holder.totalRateText.setText(AppUtils.formatCurrency(currency, AppUtils.formatAmount(Double.valueOf(expensesDao.getExpenseTotalAmount()))));
            }
            holder.vendorText.setText(expensesDao.getExpenseVondernName());
            holder.dateText.setText(AppUtils.formatDate(AppUtils.parseDate(expensesDao.getCreateDate()),this.preferences.getInt("Date_formatIndex", 5)));
            // Status text is hidden for an empty status and for Waitbilled. Unbilled is drawn in
            // the overdue color and Billed in the createtime color; any other status keeps the
            // color already on the view.
            if (!"".equals(expensesDao.getStatus()) && !"Waitbilled".equals(expensesDao.getStatus())){
                holder.statusText.setText(AppUtils.localizeStatus(context, expensesDao.getStatus()));
                holder.statusText.setVisibility(View.VISIBLE);
                if ("Unbilled".equals(expensesDao.getStatus())) {
                    holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.overdue));
                } else if ("Billed".equals(expensesDao.getStatus())) {
                    holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.createtime));
                }
            }else{
                holder.statusText.setText("");
                holder.statusText.setVisibility(View.GONE);
            }

            holder.totalLayout.setVisibility(View.VISIBLE);
        }else {

            ArrayList<ExpensesDao> expensesGroup = expensesByDate.get(AppUtils.formatGroupKey(AppUtils.parseDate(expensesDao.getCreateDate())));
            // Rows are matched to the group's ends by expense ID equality, not by position, so the
            // IDs of the group's first and last members must be non-null for equals to be called.
            if (expensesGroup.get(0).getExpenseID().equals(expensesDao.getExpenseID())) {
                holder.groupDateText.setText(AppUtils.formatGroupKey(AppUtils.parseDate(expensesDao.getCreateDate())));
                holder.groupDateText.setVisibility(View.VISIBLE);
                holder.totalLayout.setVisibility(View.GONE);
            } else if (expensesGroup.get(expensesGroup.size() - 1).getExpenseID().equals(expensesDao.getExpenseID())) {
                // Sums all amounts in the group, then rounds to cents. Example: 10.005 + 2.5 gives
                // 12.505, shown as the rounded cent value. An empty amount counts as zero, as in the
                // per-row check below.
                double totalrate = 0;
                for (int i = 0; i < expensesGroup.size(); i++) {
                    if (!"".equals(expensesGroup.get(i).getExpenseTotalAmount())) {
                        totalrate += Double.valueOf(expensesGroup.get(i).getExpenseTotalAmount());
                    }
                }

                holder.groupDateText.setText(AppUtils.formatGroupKey(AppUtils.parseDate(expensesDao.getCreateDate())));
                holder.groupDateText.setVisibility(View.GONE);
                holder.totalLayout.setVisibility(View.VISIBLE);
                holder.totalRateText.setText(context.getResources().getString(R.string.total)+": " + AppUtils.formatCurrency(currency, AppUtils.formatAmount(AppUtils.roundToCents(totalrate))));

            } else {
                holder.groupDateText.setText(AppUtils.formatGroupKey(AppUtils.parseDate(expensesDao.getCreateDate())));
                holder.groupDateText.setVisibility(View.GONE);
                holder.totalLayout.setVisibility(View.GONE);
            }

            holder.categoryText.setText(expensesDao.getExpenseCategroy());
            if ("".equals(expensesDao.getExpenseTotalAmount())){
                holder.rateText.setText(AppUtils.formatCurrency(currency, "0.00"));
            }else{
                // Grouped rows round each amount to cents before formatting, the same rounding the
                // group total above gets.
                holder.rateText.setText(AppUtils.formatCurrency(currency, AppUtils.formatAmount(AppUtils.roundToCents(Double.valueOf(expensesDao.getExpenseTotalAmount())))));
            }

            holder.vendorText.setText(expensesDao.getExpenseVondernName());
            holder.dateText.setText(AppUtils.formatDate(AppUtils.parseDate(expensesDao.getCreateDate()),this.preferences.getInt("Date_formatIndex", 5)));
            if (!"".equals(expensesDao.getStatus()) && !"Waitbilled".equals(expensesDao.getStatus())){
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setText(expensesDao.getStatus());
                if ("Unbilled".equals(expensesDao.getStatus())) {
                    holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.overdue));
                } else if ("Billed".equals(expensesDao.getStatus())) {
                    holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.createtime));
                }
            } else{
                holder.statusText.setText("");
                holder.statusText.setVisibility(View.GONE);
            }

        }


        // Mode handling runs after the group layout, so its visibility changes win. Mode 2 hides
        // every total and shows the check state from getIschecked; mode 3 hides the header and the
        // total, which gives a flat list.
        if (mode == 1) {
            holder.checkImage.setSelected(true);
        } else if (mode == 2) {
            holder.totalLayout.setVisibility(View.GONE);
            if (expensesDao.getIschecked()) {
                holder.checkImage.setSelected(true);
            } else {
                holder.checkImage.setSelected(false);
            }
        }else if (mode == 3) {
            holder.checkImage.setSelected(true);
            holder.groupDateText.setVisibility(View.GONE);
            holder.totalLayout.setVisibility(View.GONE);
        }

        // Backgrounds are set only when showBackground is true; otherwise the row keeps whatever
        // background it already has.
        if (mode != 2 ){
            if (this.showBackground){
                if (selectedPosition == position) {
                    holder.rowLayout.setBackgroundResource(R.drawable.selectbackgroud2);
                } else {
                    holder.rowLayout.setBackgroundResource(R.drawable.selectbackgroud1);
                }
            }
        }

        return view;
    }



    public class ExpenseViewHolder {
        public LinearLayout rowLayout;
        public TextView groupDateText;
        public ImageView checkImage;
        public TextView categoryText;
        public TextView rateText;
        public TextView vendorText;
        public TextView dateText;
        public TextView statusText;
        public TextView totalTitleText;
        public TextView totalRateText;
        public LinearLayout totalLayout;
    }

    @Override
    public void notifyDataSetChanged() {
        // Re-reads the currency setting before redrawing, because getView only uses the cached
        // value; this way a changed currency shows on every row.
        currency = preferences.getString("setting_currency", "$");
        super.notifyDataSetChanged();
    }

    @Override
    public ExpensesDao getItem(int i) {
        return expenses.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
}
