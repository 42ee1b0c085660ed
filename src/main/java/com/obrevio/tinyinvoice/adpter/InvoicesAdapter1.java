/*
 * Binds invoices to dashboard rows, each showing the client company, invoice number, creation and
 * due dates, total amount, a status label, and partial and sent tags. For each row,
 * onBindViewHolder resolves the company through clientsById and decides partial payment from
 * payHistoryById. It then recomputes Draft or Overdue from the due date against the today calendar
 * taken at construction and styles the row by that status. Per-row values pass through
 * adapter-level fields such as status, dueText and totalDue, which each bind overwrites before
 * reading. setEditMode sets selectMode, which swaps the status label for a check mark on the next
 * bind.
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
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import app.util.AppUtils;

/**
 * Older list adapter, used for the dashboard's recent invoices.
 */
@Deprecated
public class InvoicesAdapter1 extends RecyclerView.Adapter {
    /**
     * Held by reference from the constructor; getItemCount treats null as empty.
     */
    private ArrayList<InvoiceDao> invoices;
    private LayoutInflater inflater;
    private Date createDate;
    public boolean selectMode;
    /**
     * Client records keyed by client id, used to look up the company name through belongClientID
     * or whoHas.
     */
    private HashMap<String, ClientDao> clientsById;
    /**
     * Keyed by invoice id; only whether a key is present matters here, and presence marks the
     * invoice as having payments.
     */
    private HashMap<String, PayHistoryDao> payHistoryById;
    private String currency;
    private Context context;
    /**
     * Created in the constructor and never advanced, so every later bind measures due dates from
     * that moment.
     */
    Calendar todayCalendar;
    Calendar dueCalendar;
    /**
     * Scratch values for the row being bound; onBindViewHolder resets or reassigns each one before
     * reading it.
     */
    Date dueDate;
    String status;
    String dueText;
    double totalDue;
    double balanceDue;
    boolean hasPayments;
    private SharedPreferences prefs;

    public InvoicesAdapter1(Context context, ArrayList<InvoiceDao> invoices, HashMap<String, ClientDao> clientsById,
                            HashMap<String, PayHistoryDao> payHistoryById, MyApplication app, SharedPreferences prefs) {
        this.context = context;
        this.invoices = invoices;
        this.clientsById = clientsById;
        this.payHistoryById = payHistoryById;
        this.prefs = prefs;
        inflater = LayoutInflater.from(context);
        // The currency is read once here and falls back to "$" when setting_currency is absent.
        currency = prefs.getString("setting_currency", "$");
        todayCalendar = Calendar.getInstance();
        dueCalendar = Calendar.getInstance();
    }

    /**
     * Takes effect as each row is next bound, so the caller must trigger a rebind to see it.
     */
    public void setEditMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    @SuppressLint("ResourceType")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int viewPosition) {
        ViewHolder viewholder = (ViewHolder) holder;
        // Fixed texts are set and the company text cleared on every bind, so a recycled row never
        // keeps the previous invoice's name.
        viewholder.partialView.setText(context.getResources().getString(R.string.partially));
        viewholder.sentView.setText("| " + context.getResources().getString(R.string.sent));
        viewholder.companyView.setText("");
        String companyName = "";
        // The company comes from the client linked by belongClientID, then from the client linked
        // by whoHas, then from the name stored on the invoice; each lookup needs a non-empty id
        // and a map hit. For example, an empty belongClientID with a whoHas id found in the map
        // shows that client's company.
        if (invoices != null && invoices.get(viewPosition) != null) {
            if (invoices.get(viewPosition).getBelongClientID() != null && !"".equals(invoices.get(viewPosition).getBelongClientID()) && clientsById != null && clientsById.size() > 0 && clientsById.get(invoices.get(viewPosition).getBelongClientID()) != null) {
                ClientDao clientDao = clientsById.get(invoices.get(viewPosition).getBelongClientID());
                if (clientDao != null) {
                    companyName = clientDao.getCompany();
                }
            } else if (invoices.get(viewPosition).getWhoHas() != null && !"".equals(invoices.get(viewPosition).getWhoHas()) && clientsById != null && clientsById.size() > 0 && clientsById.get(invoices.get(viewPosition).getWhoHas()) != null) {
                ClientDao clientDao = clientsById.get(invoices.get(viewPosition).getWhoHas());
                if (clientDao != null) {
                    companyName = clientDao.getCompany();
                }
            } else {
                if (invoices.get(viewPosition).getInvoiceClientCompanyName() != null) {
                    companyName = invoices.get(viewPosition).getInvoiceClientCompanyName();
                }
            }
        }
        viewholder.companyView.setText(companyName);
        // Reset first because this adapter field may still be true from the previous row.
        hasPayments = false;
        status = invoices.get(viewPosition).getStatus();
        if (payHistoryById.size()>0 && payHistoryById.get(invoices.get(viewPosition).getInvoiceID()) != null){
            hasPayments = true;
        }

        // Double.valueOf throws for null or non-numeric balance text, and Double.parseDouble below
        // behaves the same for the paid amount.
        balanceDue = Double.valueOf(invoices.get(viewPosition).getBalanceDue());
        // The partial tag shows only when money is still owed after AppUtils.roundAmount and at
        // least one payment exists; balanceView is then INVISIBLE, keeping its layout space, and
        // GONE otherwise.
        if (AppUtils.roundAmount(balanceDue) > 0 && hasPayments) {
            viewholder.partialView.setVisibility(View.VISIBLE);
            viewholder.balanceView.setVisibility(View.INVISIBLE);
        } else {
            viewholder.partialView.setVisibility(View.GONE);
            viewholder.balanceView.setVisibility(View.GONE);
        }

        // The total is balance plus paid: 25 still owed after 75 paid shows 100.
        totalDue = balanceDue + Double.parseDouble(invoices.get(viewPosition).getPaidNum());
        createDate = AppUtils.parseDate(invoices.get(viewPosition).getCreateDate());
        // Paid invoices keep an empty due text, and their date line is set in the Paid styling
        // branch below.
        dueText = "";
        if(!"Paid".equals(status)){
            dueDate = AppUtils.parseDate(invoices.get(viewPosition).getDueDate());

            dueCalendar.setTime(dueDate);
            // Whole-day differences count local days, so "tomorrow" means the next local day. For
            // example, a due date 3 local days ahead reads "due in 3 days".
            long dueDay = AppUtils.localDay(dueCalendar.getTimeInMillis());
            long todayDay = AppUtils.localDay(todayCalendar.getTimeInMillis());
            // Raw times are compared before local days: due at 18:00 when today was taken at 09:00
            // the same day is later in milliseconds but on the same local day, so it reads today
            // and stays Draft.
            if (dueCalendar.getTimeInMillis() > todayCalendar.getTimeInMillis()) {
                if (dueDay - todayDay == 1) {
                    dueText = context.getResources().getString(R.string.textview_tomorrow);
                } else if (dueDay - todayDay == 0) {
                    dueText = context.getResources().getString(R.string.textview_today);
                } else {
                    dueText = context.getResources().getString(R.string.textview_duein) + " " + (dueDay - todayDay) + " " + context.getResources().getString(R.string.textview_days);
                }
                status = "Draft";
            } else if (dueCalendar.getTimeInMillis() == todayCalendar.getTimeInMillis()) {
                dueText = context.getResources().getString(R.string.textview_today);
                status = "Draft";
            } else if (todayDay - dueDay == 1) {
                dueText = context.getResources().getString(R.string.textview_yesterday);
                status = "Overdue";
            } else if (todayDay - dueDay == 0) {
                dueText = context.getResources().getString(R.string.textview_today);
                status = "Draft";
            } else {
                // Two or more days late: a due date 4 local days ago reads the overdue-by text, 4,
                // then the plural days label.
                dueText = context.getResources().getString(R.string.textview_overdueby) + " "
                        + (todayDay - dueDay) + " " + context.getResources().getString(R.string.textview_days);
                status = "Overdue";
            }
            // The line joins the short creation date, a dash and the due text, for example the
            // created date followed by "due in 3 days".
            viewholder.dateView.setText(AppUtils.formatDateShort(createDate,prefs.getInt("Date_formatIndex",5)) + " - " + dueText);

        }
        // Each status branch sets the row's backgrounds and text colours so recycled rows take the
        // new look; Overdue uses a two-line label, and Draft, Sent and Open share the "Open"
        // label.
        if ("Overdue".equals(status)) {
            viewholder.partialView.setBackgroundResource(R.drawable.partially_overdue_backgroud_selectbackgroud);
            viewholder.contentLayout.setBackgroundResource(R.drawable.select_invoiceitem_overduebackgroud);
            viewholder.lineView.setBackgroundResource(R.drawable.select_invoiceitem_lineoverduebackgroud);
            viewholder.statusLabel.setBackgroundResource(R.drawable.select_invoiceitem_overdueyuan);
            viewholder.amountView.setTextColor(ContextCompat.getColorStateList(context, R.drawable.select_invoiceitem_overduetext));
            viewholder.statusLabel.setText("Over\ndue");
            viewholder.statusLabel.setTextColor(ContextCompat.getColorStateList(context, R.drawable.select_invoiceitem_overduetext));
            viewholder.dateView.setTextColor(ContextCompat.getColorStateList(context, R.drawable.select_invoiceitem_ccreatetimetext));
            viewholder.numberView.setTextColor(ContextCompat.getColorStateList(context, R.drawable.select_invoiceitem_ccreatetimetext));
            viewholder.companyView.setTextColor(ContextCompat.getColorStateList(context, R.drawable.select_invoiceitem_clientstext1));
        } else if ("Draft".equals(status) || "Sent".equals(status) || "Open".equals(status)) {
            viewholder.partialView.setBackgroundResource(R.drawable.partially_draft_backgroud_selectbackgroud);
            viewholder.contentLayout.setBackgroundResource(R.drawable.select_invoiceitem_draftbackgroud);
            viewholder.lineView.setBackgroundResource(R.drawable.select_invoiceitem_linedraftbackgroud);
            viewholder.statusLabel.setBackgroundResource(R.drawable.select_invoiceitem_draftyuan);
            viewholder.statusLabel.setText("Open");
            viewholder.statusLabel.setTextColor(ContextCompat.getColorStateList(context, R.drawable.select_invoiceitem_drafttext));
            viewholder.amountView.setTextColor(ContextCompat.getColorStateList(context, R.drawable.select_invoiceitem_drafttext));
            viewholder.dateView.setTextColor(ContextCompat.getColorStateList(context, R.drawable.select_invoiceitem_ccreatetimetext));
            viewholder.numberView.setTextColor(ContextCompat.getColorStateList(context, R.drawable.select_invoiceitem_ccreatetimetext));
            viewholder.companyView.setTextColor(ContextCompat.getColorStateList(context, R.drawable.select_invoiceitem_clientstext1));
        } else if ("Paid".equals(status)) {
            viewholder.statusLabel.setText("Paid");
            // Paid rows replace the date line with the creation date alone, since no due text was
            // built for them.
            viewholder.dateView.setText(AppUtils.formatDateShort(createDate,prefs.getInt("Date_formatIndex",5)));
            viewholder.statusLabel.setTextColor(ContextCompat.getColorStateList(context, R.drawable.select_invoiceitem_paidtext));
            viewholder.amountView.setTextColor(ContextCompat.getColorStateList(context, R.drawable.select_invoiceitem_paidtext));
            viewholder.statusLabel.setBackgroundResource(R.drawable.select_invoiceitem_paidyuan);
            viewholder.lineView.setBackgroundResource(R.drawable.select_invoiceitem_linepaidbackgroud);
            viewholder.contentLayout.setBackgroundResource(R.drawable.select_invoiceitem_padibackgroud);
            viewholder.dateView.setTextColor(ContextCompat.getColorStateList(context, R.drawable.select_invoiceitem_paidtext));
            viewholder.numberView.setTextColor(ContextCompat.getColorStateList(context, R.drawable.select_invoiceitem_paidtext));
            viewholder.companyView.setTextColor(ContextCompat.getColorStateList(context, R.drawable.select_invoiceitem_clientstext2));
        }
        // In select mode the check mark takes the status label's place and reflects the invoice's
        // checked flag.
        if (selectMode) {
            viewholder.checkView.setVisibility(View.VISIBLE);
            viewholder.statusLabel.setVisibility(View.GONE);
            if(invoices.get(viewPosition).getIschecked()) {
                viewholder.checkView.setSelected(true);
            } else {
                viewholder.checkView.setSelected(false);
            }
        } else {
            viewholder.checkView.setVisibility(View.GONE);
            viewholder.statusLabel.setVisibility(View.VISIBLE);
        }
        viewholder.amountView.setText(AppUtils.formatCurrency(currency,AppUtils.formatAmount(totalDue)));
        viewholder.numberView.setText(invoices.get(viewPosition).getInvoiceNum());
        // The sent tag is set both ways because a recycled view may still be showing it.
        if (invoices.get(viewPosition).getIsSent()==1){
            viewholder.sentView.setVisibility(View.VISIBLE);
        }else {
            viewholder.sentView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return invoices == null ? 0 : invoices.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


    @SuppressLint("InflateParams")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Every view type gets the same layout; RecyclerView attaches it later, which is why
        // attachToRoot is false.
        return new ViewHolder(inflater.inflate(R.layout.item_main_invoice_child, viewGroup, false));

    }

    /**
     * 子控件
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView emptyView;
        public LinearLayout contentLayout;
        public ImageView checkView;
        public TextView balanceView, dateView, amountView, numberView, statusLabel, partialView, lineView,sentView,companyView;

        public ViewHolder(View itemView) {
            super(itemView);
            emptyView = (TextView) itemView.findViewById(R.id.textview_null);
        }
    }


}
