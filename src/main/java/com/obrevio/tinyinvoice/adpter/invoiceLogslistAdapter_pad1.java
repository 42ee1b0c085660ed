/*
 * Binds invoice line items (LogsDao) to RecyclerView rows showing a number, a description, a time
 * or expense line, quantity and rate, an optional discount, a tax marker and a total. The work
 * depends on app.getNewOrEditInvoice(): when it is 0, every row is drawn the same way. Otherwise
 * the stored "currentInvoiceEditStates" sets the total's color, the last row's divider, and,
 * through getItemCount, whether the list is capped at displayCount. Both modes compute the row
 * total the same way, from rate times quantity or hours, minus a flat or percentage discount.
 */
package com.obrevio.tinyinvoice.adpter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.LogsDao;

import java.util.ArrayList;
import java.util.Calendar;

import app.util.AppUtils;

/**
 * RecyclerView adapter for the line items of an invoice.
 */
@Deprecated
public class invoiceLogslistAdapter_pad1 extends RecyclerView.Adapter {

    private ArrayList<LogsDao> logs;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Public row cap, 15 by default; getItemCount applies it only in the capped mode.
     */
    public int displayCount;
    /**
     * Tax type set through setTaxType; it is 0 until that is called, so the tax marker stays
     * hidden by default.
     */
    private int status;
    private SharedPreferences preferences;
    private String currency;
    private MyApplication app;

    public invoiceLogslistAdapter_pad1(MyApplication app, Context context, ArrayList<LogsDao> logs, SharedPreferences preferences) {
        this.app = app;
        this.context = context;
        this.logs = logs;
        this.preferences = preferences;
        inflater = LayoutInflater.from(context);
        // The currency is read once here and again only in setData, so a setting change shows
        // after the next setData.
        currency = preferences.getString("setting_currency", "$");
        displayCount = 15;
    }

    /**
     * The document's tax type; 0 and 4 hide the tax marker on every row.
     */
    public void setTaxType(int status) {
        this.status = status;
    }

    /**
     * Shows the given lines, with the currency setting read again.
     */
    public void setData(ArrayList<LogsDao> logs) {
        this.logs = logs;
        currency = preferences.getString("setting_currency", "$");
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // When getNewOrEditInvoice() is 0 every item is shown. Otherwise the list is capped at
        // displayCount only while the stored "currentInvoiceEditStates" is 0. Example: 10 logs
        // with displayCount 3 gives 3 rows; with displayCount 12 it gives 10.
        if (app.getNewOrEditInvoice()==0){
            return logs.size();
        } else {
            int currentInvoiceEditstate = preferences.getInt("currentInvoiceEditStates", 0);
            if (currentInvoiceEditstate == 0) {
                if (displayCount > logs.size()) {
                    return logs.size();
                } else {
                    return displayCount;
                }

            } else {
                return logs.size();
            }
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates against the parent without attaching, so the row gets the RecyclerView's layout
        // params.
        View view = inflater.inflate(R.layout.newinvoices_additem_pad, viewGroup, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int i) {
        ViewHolder holder = (ViewHolder) holder1;
        // Read on each bind but only used in the edit branch below.
        int currentInvoiceEditstate = preferences.getInt("currentInvoiceEditStates", 0);
        // Mode 0 branch: draws every row with the "sent" color and no divider handling.
        if (app.getNewOrEditInvoice()==0){
            holder.number.setText(i + 1 + "");

            if ( (logs.get(i).getLogDescription()!= null)&&(!"".equals(logs.get(i).getLogDescription()))){
                holder.name.setText(logs.get(i).getLogDescription());
            }else {
                holder.name.setText("");
            }

                // Apart from the tax types in setTaxType, a line whose taxable flag is 1 also
                // hides the marker.
                if (status == 4 || status == 0 || (logs.get(i).getTaxable() == 1)) {
                    holder.taxText.setVisibility(View.GONE);
                } else {
                    holder.taxText.setVisibility(View.VISIBLE);
                }

            // Hidden first so that a recycled row which showed a discount does not keep it; it is
            // shown again below only for a non-zero discount.
            holder.discountLayout.setVisibility(View.GONE);
            holder.totalRate.setTextColor(context.getResources().getColor(R.color.sent));
            // getCurrentRate must hold a number: parseDouble throws on null or unparsable text.
            double currentRate = Double.parseDouble(logs.get(i).getCurrentRate());
            double totalRate = 0;
            String quantityAndUnit = "";
            // A null, empty or "Item" status is handled as a plain item in the else branch. Any
            // status other than "Time" or "Expense" matches neither inner branch, so the total
            // stays 0, the quantity text stays empty and the time view keeps its visibility.
            if (logs.get(i).getLogStatus() != null && (!"".equals(logs.get(i).getLogStatus())) && (!"Item".equals(logs.get(i).getLogStatus()))){
                if ("Time".equals(logs.get(i).getLogStatus())) {
                    holder.time.setVisibility(View.VISIBLE);
                    Calendar calendar = AppUtils.toCalendar(logs.get(i).getTimeCreateTime());
                    String s = AppUtils.formatDate(calendar, preferences.getInt("Date_formatIndex", 5));
                    holder.time.setText(s);
                    quantityAndUnit = logs.get(i).getLogHours() + "h " + logs.get(i).getLogMinutes() + "m";
                    // Minutes become a fraction of an hour and this total is not rounded: rate 30
                    // with 1h 30m gives 30 × 1.5 = 45.
                    totalRate = Double.valueOf(logs.get(i).getCurrentRate()) * (logs.get(i).getLogHours() + logs.get(i).getLogMinutes() / 60.0);
                } else if ("Expense".equals(logs.get(i).getLogStatus())) {
                    holder.time.setVisibility(View.VISIBLE);
                    holder.time.setText(logs.get(i).getExpenseGroup());
                    // Expense rows and plain items use the same total, rounded: rate 12.5 ×
                    // quantity 3 gives 37.5.
                    totalRate = AppUtils.roundAmount(Double.parseDouble(logs.get(i).getCurrentRate()) * Double.parseDouble(logs.get(i).getNowQuantity()));
                    // The unit is appended with a leading space only when it is non-empty, so
                    // quantity 2 with unit "kg" shows the formatted 2 followed by " kg".
                    quantityAndUnit = AppUtils.formatQuantity(logs.get(i).getNowQuantity()) + ((logs.get(i).getLogUnit()!=null&& !"".equals(logs.get(i).getLogUnit()))?" "+logs.get(i).getLogUnit():"");
                }
            }else {
                holder.time.setText("");
                holder.time.setVisibility(View.GONE);
                totalRate = AppUtils.roundAmount(Double.parseDouble(logs.get(i).getCurrentRate()) * Double.parseDouble(logs.get(i).getNowQuantity()));
                quantityAndUnit = AppUtils.formatQuantity(logs.get(i).getNowQuantity()) + ((logs.get(i).getLogUnit()!=null&& !"".equals(logs.get(i).getLogUnit()))?" "+logs.get(i).getLogUnit():"");
            }

            double itemDiscount = 0;
            // Flag 0 means a flat discount parsed from its text; any other value takes a
            // percentage of the computed total, rounded, e.g. 10 percent of 45 gives 4.5.
            if (logs.get(i).getIsUseDiscountPercent() == 0) {
                itemDiscount = Double.parseDouble(logs.get(i).getItemDiscount());
            } else {
                itemDiscount = AppUtils.roundAmount((logs.get(i).getItemDiscountPercent() / 100.0) * totalRate);
            }
            if (itemDiscount != 0) {
                holder.discountText.setText(AppUtils.formatCurrency(currency, AppUtils.formatAmount(itemDiscount)));
                holder.discountNegative.setText("- ");
                holder.discountLayout.setVisibility(View.VISIBLE);
            }

            holder.count.setText(quantityAndUnit + " x ");
            holder.rate.setText(AppUtils.formatCurrency(currency,AppUtils.formatAmount(currentRate)));
            // The discount is subtracted only when the total is displayed: 45 − 4.5 shows 40.5,
            // while totalRate itself stays 45.
            holder.totalRate.setText(AppUtils.formatCurrency(currency, "" + AppUtils.formatAmount(totalRate - itemDiscount)));
        }else {
            holder.number.setText(i + 1 + "");

            if ((logs.get(i).getLogDescription()!= null)&&(!"".equals(logs.get(i).getLogDescription()))){
                holder.name.setText(logs.get(i).getLogDescription());
            }else {
                holder.name.setText("");
            }
            // Edit mode: state 0 (capped list) uses the newinvoice_client color; any other state
            // uses "sent" and shows the divider on the last row only. This code never hides
            // itemLine again.
            if (currentInvoiceEditstate == 0) {
                holder.totalRate.setTextColor(context.getResources().getColor(R.color.newinvoice_client));
            } else {
                holder.totalRate.setTextColor(context.getResources().getColor(R.color.sent));
                if (i == logs.size() - 1) {
                    holder.itemLine.setVisibility(View.VISIBLE);
                }
            }
            holder.discountLayout.setVisibility(View.GONE);
            double currentRate = Double.parseDouble(logs.get(i).getCurrentRate());
            double totalRate = 0.0;
            String quantityAndUnit = "";
            // Same cases as the mode 0 branch: time lines use hours plus minutes over 60, expense
            // lines and plain items use the rounded rate times quantity, and an unknown status
            // leaves the total at 0.
            if (logs.get(i).getLogStatus() != null && (!"".equals(logs.get(i).getLogStatus())) && (!"Item".equals(logs.get(i).getLogStatus()))){
                if ("Time".equals(logs.get(i).getLogStatus())) {
                    holder.time.setVisibility(View.VISIBLE);
                    Calendar calendar = AppUtils.toCalendar(logs.get(i).getTimeCreateTime());
                    String s = AppUtils.formatDate(calendar, preferences.getInt("Date_formatIndex", 5));
                    holder.time.setText(s);
                    holder.count.setText(logs.get(i).getLogHours() + "h " + logs.get(i).getLogMinutes() + "m" + " x ");
                    totalRate = Double.valueOf(logs.get(i).getCurrentRate()) * (logs.get(i).getLogHours() + logs.get(i).getLogMinutes() / 60.0);
                    quantityAndUnit = logs.get(i).getLogHours() + "h " + logs.get(i).getLogMinutes() + "m";
                } else if ("Expense".equals(logs.get(i).getLogStatus())) {
                    holder.time.setVisibility(View.VISIBLE);
                    holder.time.setText(logs.get(i).getExpenseGroup());
                    totalRate = AppUtils.roundAmount(Double.parseDouble(logs.get(i).getCurrentRate()) * Double.parseDouble(logs.get(i).getNowQuantity()));
                    quantityAndUnit = AppUtils.formatQuantity(logs.get(i).getNowQuantity()) + ((logs.get(i).getLogUnit()!=null&& !"".equals(logs.get(i).getLogUnit()))?" "+logs.get(i).getLogUnit():"");
                }

            }else {
                holder.time.setText("");
                holder.time.setVisibility(View.GONE);
                totalRate = AppUtils.roundAmount(Double.parseDouble(logs.get(i).getCurrentRate()) * Double.parseDouble(logs.get(i).getNowQuantity()));
                quantityAndUnit = AppUtils.formatQuantity(logs.get(i).getNowQuantity()) + ((logs.get(i).getLogUnit()!=null&& !"".equals(logs.get(i).getLogUnit()))?" "+logs.get(i).getLogUnit():"");
            }

            // Same discount rule as above: flat when the flag is 0, otherwise a rounded percentage
            // of totalRate.
            double itemDiscount = 0;
            if (logs.get(i).getIsUseDiscountPercent() == 0) {
                itemDiscount = Double.parseDouble(logs.get(i).getItemDiscount());
            } else {
                itemDiscount = AppUtils.roundAmount((logs.get(i).getItemDiscountPercent() / 100.0) * totalRate);
            }
            if (itemDiscount != 0) {
                holder.discountText.setText(AppUtils.formatCurrency(currency, AppUtils.formatAmount(itemDiscount)));
                holder.discountNegative.setText("- ");
                holder.discountLayout.setVisibility(View.VISIBLE);
            }
            holder.rate.setText(AppUtils.formatCurrency(currency, AppUtils.formatAmount(currentRate)));
            // This overwrites the count text set in the Time branch with the same hours and
            // minutes text.
            holder.count.setText(quantityAndUnit + " x ");
            holder.totalRate.setText(AppUtils.formatCurrency(currency, "" + AppUtils.formatAmount(totalRate - itemDiscount)));

                // The tax marker is set after the totals in this branch but follows the same rule
                // as in mode 0.
                if (status == 4 || status == 0 || (logs.get(i).getTaxable() == 1)) {
                    holder.taxText.setVisibility(View.GONE);
                } else {
                    holder.taxText.setVisibility(View.VISIBLE);
                }

        }
    }
    /**
     * Holds every view of one line item row. discountLayout is private but still reachable from
     * the enclosing adapter, because it is a nested class.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public TextView number;
        public TextView name;
        public TextView time;
        public TextView count;

        public TextView rate;
        public TextView totalRate;
        public TextView discountNegative;
        public TextView discountText;
        public TextView taxText;
        public TextView itemLine;
        private LinearLayout discountLayout;


        public ViewHolder(View view) {
            super(view);
            itemLayout = (LinearLayout) view.findViewById(R.id.newcinvoice_additemlayout);
            number = (TextView) view.findViewById(R.id.newcinvoice_additemnumber);
            name = (TextView) view.findViewById(R.id.newcinvoice_additemname);
            time = (TextView) view.findViewById(R.id.newcinvoice_additem_timecreateTime);
            count = (TextView) view.findViewById(R.id.newcinvoice_additemcount);
            // itemView is the view passed to super, so these lookups match the ones made through
            // view.
            rate = (TextView) itemView.findViewById(R.id.newcinvoice_additemrate);
            totalRate = (TextView) view.findViewById(R.id.newcinvoice_additemtotalrate);
            discountLayout = (LinearLayout) itemView.findViewById(R.id.discount_layout);
            discountNegative = (TextView) itemView.findViewById(R.id.discount_negative);
            discountText = (TextView) view.findViewById(R.id.newcinvoice_isdiscount);
            taxText = (TextView) view.findViewById(R.id.newcinvoice_istax);
            itemLine = (TextView) view.findViewById(R.id.newinvoice_additems_line);

        }
    }
}
