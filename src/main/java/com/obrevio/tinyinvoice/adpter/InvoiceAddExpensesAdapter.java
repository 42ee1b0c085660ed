/*
 * Lists expense records in a RecyclerView, showing category, the total in the user's currency, the
 * creation date in the user's date format, a status label and a checked or unchecked add icon. The
 * currency symbol and date format index come from the given SharedPreferences at construction,
 * defaulting to "$" and 5. setData rereads only the currency, then asks the view to rebind every
 * row. The icon mirrors each record's checked flag, so a caller that toggles that flag must notify
 * the adapter before the icon changes.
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
import com.obrevio.tinyinvoice.dao.ExpensesDao;

import java.util.ArrayList;
import java.util.HashMap;

import app.util.AppUtils;

public class InvoiceAddExpensesAdapter extends RecyclerView.Adapter {
    private ArrayList<String> names = new ArrayList<>();
    private ArrayList<ExpensesDao> expenses;
    private HashMap<String, ArrayList<ExpensesDao>> expensesByCategory;

    private Context context;

    private LayoutInflater inflater;

    public int maxCount=15;

    private String currency="$";

    private int  dateFormatIndex=5;
    private SharedPreferences prefs;

    public InvoiceAddExpensesAdapter(Context context, SharedPreferences prefs,ArrayList<ExpensesDao> expenses,HashMap<String, ArrayList<ExpensesDao>> expensesByCategory) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.expenses = expenses;
        this.prefs=prefs;
        this.expensesByCategory=expensesByCategory;
        // Read only here, so a later date format change appears only in a newly built adapter.
        dateFormatIndex=prefs.getInt("Date_formatIndex",5);
        currency=this.prefs.getString("setting_currency","$");
    }

    @Override
    public int getItemCount() {
        // Every expense becomes a row, with no cap.
        return expenses.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new InvoiceAddExpensesAdapter.ViewHolder(inflater.inflate(R.layout.item_addexpense, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder=(ViewHolder)holder;
        ExpensesDao expenseData=expenses.get(position);
        viewHolder.categoryName.setText(expenseData.getExpenseCategroy());
        // An empty total shows as zero in the chosen currency. Any other value must parse as a
        // double or Double.valueOf throws. For example, "12.5" is rounded by roundAmount, turned
        // into text by formatDecimal, and then given the symbol.
        if("".equals(expenseData.getExpenseTotalAmount())){
            viewHolder.rateView.setText(AppUtils.formatCurrency(currency,"0.00"));
        }else{
            viewHolder.rateView.setText(AppUtils.formatCurrency(currency,AppUtils.formatDecimal(AppUtils.roundAmount(Double.valueOf(expenseData.getExpenseTotalAmount())))));
        }
        viewHolder.dateView.setText(AppUtils.formatDate(AppUtils.parseDate(expenseData.getCreateDate()), dateFormatIndex));
        // An empty status and "Waitbilled" both hide the label. Any other status is shown as
        // stored, with no translation.
        if("".equals(expenseData.getStatus())||"Waitbilled".equals(expenseData.getStatus())){
            // The text is cleared as well as hidden, so a recycled holder carries no stale status.
            viewHolder.statusView.setText("");
            viewHolder.statusView.setVisibility(View.GONE);
        }else {
            viewHolder.statusView.setVisibility(View.VISIBLE);
            viewHolder.statusView.setText(expenseData.getStatus());
        }
        // The icon is swapped as the view background, so the drawable is stretched to the button's
        // bounds.
        if (expenseData.getIschecked()){
            viewHolder.addButton.setBackgroundResource(R.drawable.add_content_check);
        }else {
            viewHolder.addButton.setBackgroundResource(R.drawable.add_content);
        }
    }

    /**
     * 当列表数据发生变化后，调用此方法更新列表
     */
    public void setData(ArrayList<ExpensesDao> datas) {
        // Picks up a currency change made since construction, so the rebind below shows the new
        // symbol; the date format is not reread.
        currency=this.prefs.getString("setting_currency","$");
        // notifyDataSetChanged rebinds all visible rows at once, without item animations.
        notifyDataSetChanged();
    }

    /**
     * findViewById returns null for an id missing from item_addexpense, and binding would then
     * fail on that view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public ConstraintLayout layout;
        public TextView categoryName;
        public TextView dateView;
        public TextView rateView;
        public TextView statusView;
        private ImageView addButton;
        public TextView line;


        public ViewHolder(View itemView) {
            super(itemView);
            layout =itemView.findViewById(R.id.expense_layout);
            categoryName = itemView.findViewById(R.id.expense_category_name);
            dateView = itemView.findViewById(R.id.expense_Date);
            rateView = itemView.findViewById(R.id.expense_rate);
            statusView= itemView.findViewById(R.id.expense_status);
            addButton = itemView.findViewById(R.id.expense_add);
            line = itemView.findViewById(R.id.line);
        }
    }
}
