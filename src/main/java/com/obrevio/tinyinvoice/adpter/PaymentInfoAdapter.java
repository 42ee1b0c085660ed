/*
 * Shows payment records as RecyclerView rows, each with a date, an optional method, an amount and
 * an optional note, and with a balance-due line on the last row only. onCreateViewHolder inflates
 * a row and wraps it in a ViewHolder. onBindViewHolder then fills it from the payHistory entry at
 * that position, using a currency symbol cached from SharedPreferences and a date format index
 * read on every bind. Taps and long presses go to an optional ItemClickListener along with the
 * row's current position.
 */
package com.obrevio.tinyinvoice.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.BidiFormatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;

import java.util.ArrayList;
import java.util.Calendar;

import app.util.AppUtils;

import org.jetbrains.annotations.NotNull;

public class PaymentInfoAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<PayHistoryDao> payHistory;

    /**
     * One Calendar is shared by every bind. It only turns the parsed pay date back into a Date for
     * formatting, so no state carries over between rows.
     */
    private Calendar calendar = Calendar.getInstance();

    private LayoutInflater inflater;
    private SharedPreferences preferences;
    /**
     * Holds the "setting_currency" preference, falling back to "$". It is re-read only in the
     * constructor and in refreshData, so a changed setting shows only after refreshData.
     */
    private String currency = "$";
    /**
     * Holds the amount drawn on the last row only.
     */
    private double balance = 0.0;
    public PaymentInfoAdapter(Context context, ArrayList<PayHistoryDao> payHistory, SharedPreferences preferences,  double balance) {
        this.context = context;
        this.payHistory = payHistory;
        inflater = LayoutInflater.from(context);
        this.preferences = preferences;
        this.currency = preferences.getString("setting_currency", "$");
        this.balance = balance;
    }

    /**
     * Stores the balance, re-reads the currency and redraws every row. The rows still come from
     * the list field that the constructor set.
     */
    public void  refreshData(ArrayList<PayHistoryDao> payHistory , double balance){
        this.balance = balance;
        this.currency = preferences.getString("setting_currency", "$");
        notifyDataSetChanged();
    }
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull @NotNull RecyclerView.ViewHolder holder, final int position0) {
        ViewHolder viewHolder = ((ViewHolder) holder);
        calendar.setTime(AppUtils.parseDate(payHistory.get(position0).getPayDate()));
        // Reads the "Date_formatIndex" preference on each bind, defaulting to 5, so a changed
        // format shows on the next bind without a refresh.
        viewHolder.dateView.setText(AppUtils.formatDate(calendar.getTime(), preferences.getInt("Date_formatIndex",5)));

        // A null or empty method hides the view. The else branch must set VISIBLE again because a
        // recycled holder may still be GONE from an earlier row.
        if (payHistory.get(position0).getPaymentMethod() == null || "".equals(payHistory.get(position0).getPaymentMethod())){
            viewHolder.methodView.setVisibility(View.GONE);
        }else{
            String payment_method_str =    context.getString(R.string.payment_method_text, payHistory.get(position0).getPaymentMethod());
            viewHolder.methodView.setText(payment_method_str);
            viewHolder.methodView.setVisibility(View.VISIBLE);
        }

        String amountText = AppUtils.formatCurrency(currency,AppUtils.formatAmount(Double.valueOf(payHistory.get(position0).getCurrentAmount())));
        // unicodeWrap isolates the amount so its symbol and digits keep their order under the
        // right-to-left direction set next.
        viewHolder.amountView.setText(BidiFormatter.getInstance().unicodeWrap(amountText));
        viewHolder.amountView.setTextDirection(View.TEXT_DIRECTION_RTL);


        if (payHistory.get(position0).getNote() == null || "".equals(payHistory.get(position0).getNote())){
            viewHolder.noteView.setVisibility(View.GONE);
        }else{
            viewHolder.noteView.setText(payHistory.get(position0).getNote());
            viewHolder.noteView.setVisibility(View.VISIBLE);
        }

        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time rather than capturing position0, because the
                // row may have moved since it was bound.
                int position1=holder.getLayoutPosition();
                if (clickListener != null) {
                    clickListener.onItemClick(holder.itemView, position1);
                }
            }
        });
        viewHolder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
               int position2=holder.getLayoutPosition();
                if (clickListener != null) {
                    clickListener.onItemLongClick(holder.itemView, position2);
                    // The long press is consumed only when a listener exists. Returning false
                    // otherwise leaves it unhandled.
                    return true;
                }
                return false;
            }
        });
        // The last row also shows the remaining balance
        if (position0 == getItemCount()-1){
            viewHolder.balanceTitleView.setText(context.getString(R.string.balancedue) + ": ");
            viewHolder.balanceLayout.setVisibility(View.VISIBLE);
            viewHolder.balanceAmountView.setText(AppUtils.formatCurrency(currency,AppUtils.formatAmount(Double.valueOf(balance))));
        }else{
            // Non-last rows must hide the balance explicitly, because a recycled holder last bound
            // as the final row would otherwise keep showing it.
            viewHolder.balanceLayout.setVisibility(View.GONE);
        }

    }

    @NonNull
    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.paymentinfo_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Treats a null list as empty, so the adapter shows no rows.
        return payHistory == null ? 0: payHistory.size();
    }

    public interface ItemClickListener {
        void onItemLongClick(View view, int position);

        void onItemClick(View view, int position);
    }

    /**
     * Optional. While it is null, both click handlers do nothing with the event.
     */
    public ItemClickListener clickListener;

    public void setOnClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Looks up each row view once per inflation, so binding a recycled row needs no findViewById
     * calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public TextView dateView;
        public TextView methodView;
        public TextView amountView;
        public TextView noteView;

        private RelativeLayout balanceLayout;
        private TextView balanceTitleView;
        private TextView balanceAmountView;
        public ViewHolder(@NonNull @NotNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.paymentHistory_linelayout);
            dateView = itemView.findViewById(R.id.paymenthistory_date);
            methodView = itemView.findViewById(R.id.paymenthistory_method);
            amountView = itemView.findViewById(R.id.paymenthistory_amount);
            noteView = itemView.findViewById(R.id.paymenthistory_note);
            balanceLayout = itemView.findViewById(R.id.payment_balance_rl);
            balanceTitleView = itemView.findViewById(R.id.balance_title_textview);
            balanceAmountView = itemView.findViewById(R.id.balance_amount_textview);

        }
    }


}
