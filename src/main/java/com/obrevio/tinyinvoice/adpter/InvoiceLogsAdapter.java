/*
 * Shows an invoice's line items ("logs") in a RecyclerView. Each row has a 1-based number,
 * description, quantity or time times rate, an optional discount, a line total and a tax marker.
 * The number of rows depends on the app's new/edit state and a saved preference, so a list may be
 * cut to pageSize. onBindViewHolder computes the line total by log type: Item and untyped rows use
 * quantity times rate, Time uses hours plus minutes/60 times rate, and Expense uses quantity times
 * rate. A discount, fixed or a percentage of that total, is then subtracted. Touching a row's
 * number area hands the holder to the swipe list's h method.
 */
package com.obrevio.tinyinvoice.adpter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.yanzhenjie.recyclerview.swipe.SwipeRecyclerView;

import java.util.ArrayList;

import app.util.AppUtils;

public class InvoiceLogsAdapter extends RecyclerView.Adapter {


    /**
     * Held by reference from the constructor; every row reads from this list by position.
     */
    private ArrayList<LogsDao> logs ;
    private Context context;
    private MyApplication app;
    private SwipeRecyclerView recyclerView;
    private LayoutInflater inflater;
    /**
     * Limits how many rows are shown outside the new-invoice editor when no edit state is saved.
     */
    public int pageSize;
    private SharedPreferences preferences;
    private String currencySymbol;
    /**
     * Modes 0 and 4 hide the tax marker on every row; the default of 1 lets each row's taxable
     * flag decide.
     */
    private int mode = 1;

    /**
     * The currency symbol comes from the "setting_currency" preference, defaulting to "$", and
     * overwrites the "$" set a few lines earlier.
     */
    public InvoiceLogsAdapter(MyApplication app,ArrayList<LogsDao> logs,SwipeRecyclerView recyclerView,Context context,final SharedPreferences preferences){
        pageSize = 15;
        this.currencySymbol = "$";
        this.app = app;
        this.logs = logs;
        this.recyclerView = recyclerView;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.preferences = preferences;
        this.currencySymbol = preferences.getString("setting_currency", "$");
    }

    @Override
    public int getItemCount(){
        // The new-invoice editor (0) always shows every row. Otherwise the count is capped at
        // pageSize unless currentInvoiceEditStates is non-zero.
        if(app.getNewOrEditInvoice() == 0){
            return logs.size();
        } else {
                if(preferences.getInt("currentInvoiceEditStates", 0) == 0 ){
                    // Example: with 40 logs and pageSize 15 this returns 15; with 8 logs it
                    // returns 8.
                    if(pageSize>logs.size()){
                        return logs.size();
                    }else{
                        return pageSize;
                    }

                }else{
                    return logs.size();
                }
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Holders always come from onCreateViewHolder, so this cast matches.
        ViewHolder itemHolder = (ViewHolder) holder;
        itemHolder.numberView.setText(position+1 + "");

        // Both description views get the same text; the log type below decides which of the two is
        // visible.
        if(logs.get(position).getLogDescription()!=null && !"".equals(logs.get(position).getLogDescription())){
            itemHolder.timeDescriptionView.setText(logs.get(position).getLogDescription());
            itemHolder.descriptionView.setText(logs.get(position).getLogDescription());
        }else{
            itemHolder.descriptionView.setText("");
            itemHolder.timeDescriptionView.setText("");
        }

        if(mode == 4 || mode == 0 ){

            itemHolder.taxView.setVisibility(View.INVISIBLE);
        }else{
            // A taxable row (flag 1) hides the marker, so the marker shows only on non-taxable
            // rows.
            if(logs.get(position).getTaxable()==1) {
                itemHolder.taxView.setVisibility(View.INVISIBLE);
            }else{
                itemHolder.taxView.setVisibility(View.VISIBLE);
            }
        }
        // Hidden on every bind because holders are recycled; it is shown again only when the
        // discount is non-zero.
        itemHolder.discountLayout.setVisibility(View.GONE);
        double totalPrice = 0.0;
        double discount = 0.00;
        // The rate is stored as text and parsed here; bad or null text throws.
        double rate = Double.parseDouble(logs.get(position).getCurrentRate());
        // A null, empty or "Item" status is treated as a plain item: no creation-time line, and
        // the main description gets a 28dp minimum height.
        if(logs.get(position).getLogStatus()==null || "".equals(logs.get(position).getLogStatus()) || "Item".equals(logs.get(position).getLogStatus())) {
            totalPrice = AppUtils.roundAmount(Double.parseDouble(logs.get(position).getNowQuantity())* rate);
            itemHolder.createTimeView.setText("");
            itemHolder.createTimeView.setVisibility(View.GONE);

            itemHolder.descriptionView.setMinHeight(AppUtils.dpToPx(context, 28f));
            itemHolder.descriptionView.setVisibility(View.VISIBLE);
            itemHolder.timeDescriptionView.setVisibility(View.GONE);
        }else if("Time".equals(logs.get(position).getLogStatus())){
            itemHolder.timeDescriptionView.setVisibility(View.VISIBLE);
            itemHolder.descriptionView.setVisibility(View.GONE);
            double h2 = logs.get(position).getLogHours();
            double m2 = logs.get(position).getLogMinutes();
            // Example: 2 h 30 m at rate 40 gives (2 + 30/60) × 40 = 100.
            totalPrice = AppUtils.roundAmount((h2+(m2/60.0))* rate);
            itemHolder.createTimeView.setVisibility(View.VISIBLE);

            itemHolder.createTimeView.setText(AppUtils.formatDateOnly(AppUtils.parseDate(logs.get(position).getTimeCreateTime()), preferences.getInt("Date_formatIndex", 5)));
        }else if("Expense".equals(logs.get(position).getLogStatus())){
            itemHolder.timeDescriptionView.setVisibility(View.VISIBLE);
            itemHolder.descriptionView.setVisibility(View.GONE);

            totalPrice = AppUtils.roundAmount(Double.parseDouble(logs.get(position).getNowQuantity())* rate);

            itemHolder.createTimeView.setVisibility(View.VISIBLE);
            itemHolder.createTimeView.setText(logs.get(position).getExpenseGroup());
        }

        // A flag of 0 means a fixed discount amount. Otherwise the percentage is applied to the
        // line total: 10% of 100 gives 10.
        if(logs.get(position).getIsUseDiscountPercent()==0) {
            discount= Double.parseDouble(logs.get(position).getItemDiscount());
        }else{
            discount= AppUtils.roundAmount((logs.get(position).getItemDiscountPercent())/100.0*totalPrice);
        }
        // The discount row appears only for a non-zero discount, shown as "- " followed by the
        // formatted amount.
        if(discount != 0){
            itemHolder.discountView.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(Double.valueOf(discount))));
            itemHolder.discountNegativeView.setText("- ");
            itemHolder.discountLayout.setVisibility(View.VISIBLE);
        }
        itemHolder.rateView.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(rate)));

        // Example count text: a Time row of 2 h 30 m with unit "hr" reads "2h 30m hr x ", and
        // without a unit it reads "2h 30m x ".
        if("Time".equals(logs.get(position).getLogStatus())){

            if(logs.get(position).getLogUnit()==null ||"".equals(logs.get(position).getLogUnit())){
                itemHolder.countView.setText(logs.get(position).getLogHours()+"h "+logs.get(position).getLogMinutes()+"m" + " x ");
            }else {
                itemHolder.countView.setText(logs.get(position).getLogHours()+"h "+logs.get(position).getLogMinutes()+"m" + " " + logs.get(position).getLogUnit() + " x ");
            }
        }else if("Expense".equals(logs.get(position).getLogStatus())){
            if(logs.get(position).getLogUnit()==null ||"".equals(logs.get(position).getLogUnit())){
                itemHolder.countView.setText(AppUtils.formatQuantity(logs.get(position).getNowQuantity()) + " x ");
            }else {
                itemHolder.countView.setText(AppUtils.formatQuantity(logs.get(position).getNowQuantity()) + " " + logs.get(position).getLogUnit() + " x ");
            }
        }else if(logs.get(position).getLogStatus()==null || "".equals(logs.get(position).getLogStatus()) || "Item".equals(logs.get(position).getLogStatus())) {
            if(logs.get(position).getLogUnit()==null ||"".equals(logs.get(position).getLogUnit())){
                itemHolder.countView.setText(AppUtils.formatQuantity(logs.get(position).getNowQuantity()) + " x ");
            }else {
                itemHolder.countView.setText(AppUtils.formatQuantity(logs.get(position).getNowQuantity()) + " " + logs.get(position).getLogUnit() + " x ");
            }
        }else {
            // A status that is none of the known types shows only the multiply sign, and its total
            // above stays 0 before the discount.
            itemHolder.countView.setText(" x ");
        }


        // The line total is the computed price minus the discount; for example 100 − 10 shows 90
        // in the saved currency.
        itemHolder.totalView.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(totalPrice-discount )+""));
    }
    /**
     * Re-reads the currency setting so a changed symbol shows up, then requests a full rebind of
     * the held list.
     */
    public void setData(ArrayList<LogsDao> logs){
        this.currencySymbol = preferences.getString("setting_currency", "$");
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.invoice_logs_item,parent,false));
    }



    /**
     * Takes effect only when rows are next bound; it does not request a refresh itself.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * An inner class, so its touch listener can reach the adapter's recyclerView.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private  RelativeLayout numberLayout;
        public LinearLayout logsLayout;
        private TextView descriptionView;
        private TextView timeDescriptionView;
        public TextView numberView;
        public TextView createTimeView;
        public TextView countView;
        public TextView rateView;
        public TextView totalView;
        private LinearLayout discountLayout;
        public TextView discountNegativeView;
        public TextView discountView;
        public TextView taxView;
        public ViewHolder(View view){
            super(view);
            logsLayout = view.findViewById(R.id.logs_layout);
            numberLayout = view.findViewById(R.id.number_rl);
            numberView = view.findViewById(R.id.logs_number);
            descriptionView = view.findViewById(R.id.logs_description);
            timeDescriptionView = view.findViewById(R.id.time_description);
            createTimeView = view.findViewById(R.id.logs_time_createTime);
            countView = view.findViewById(R.id.logs_count);
            rateView = view.findViewById(R.id.logs_rate);
            totalView = view.findViewById(R.id.logs_total);
            discountLayout = view.findViewById(R.id.discount_layout);
            discountNegativeView = view.findViewById(R.id.discount_negative);
            discountView = view.findViewById(R.id.logs_discount);
            taxView = view.findViewById(R.id.logs_istax);
            // Only ACTION_DOWN triggers the call, and returning false leaves the touch unconsumed
            // so other handlers still receive it.
            numberLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN){
                        recyclerView.h(ViewHolder.this);
                    }
                    return false;
                }
            });
        }
    }

}
