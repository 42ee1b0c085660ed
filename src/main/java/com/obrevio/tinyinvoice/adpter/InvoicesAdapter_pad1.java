/*
 * Shows up to a capped number of invoices as list rows, each with the client company, invoice
 * number, total, status label and a date line that adds a relative due label for invoices. Each
 * row is filled from the invoice list plus two lookup maps, clients keyed by the invoice's
 * getWhoHas value and payment histories keyed by invoice ID. The caller sets selectedPosition,
 * editMode and maxItems directly and must refresh the rows afterwards. Per-row colors come from
 * the status string, and edit mode swaps the selection highlight for a check mark.
 */
package com.obrevio.tinyinvoice.adpter;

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
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import app.util.AppUtils;

@Deprecated
public class InvoicesAdapter_pad1 extends RecyclerView.Adapter {

    /**
     * Shared with the caller, not copied; rows read it by position on every bind, so the caller
     * must notify the adapter after changing it.
     */
    private ArrayList<InvoiceDao> invoices;
    private SharedPreferences preferences;
    private HashMap<String, ClientDao> clientsById;
    private LayoutInflater inflater;
    private int selectedPosition;
    private HashMap<String, PayHistoryDao> payHistoriesById;
    public int maxItems;
    private Context context;
    private String currencyCode;
    public boolean editMode;

    public InvoicesAdapter_pad1(Context context, ArrayList<InvoiceDao> invoices, HashMap<String, ClientDao> clientsById,
                                HashMap<String, PayHistoryDao> payHistoriesById, SharedPreferences preferences) {
        this.context = context;
        this.invoices = invoices;
        this.clientsById = clientsById;
        this.payHistoriesById = payHistoriesById;
        this.preferences = preferences;
        inflater = LayoutInflater.from(context);
        // The currency symbol is read once here, so a later change to the setting only shows in a
        // newly built adapter.
        currencyCode = preferences.getString("setting_currency", "$");
        // Row cap used by getItemCount; it is public so the caller can raise it, followed by a
        // refresh.
        maxItems = 15;
    }

    /**
     * The row to highlight; -1 highlights none. The caller refreshes the rows.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        // Shows at most maxItems rows: 20 invoices with the default cap of 15 give 15 rows, and 7
        // invoices give 7.
        if(maxItems>invoices.size()){
            return invoices.size();
        }
        return  maxItems;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they follow the row slot rather than any particular invoice.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder itemHolder=(ViewHolder)holder;
        // The text is cleared first because a recycled row may still hold the previous invoice's
        // client.
        itemHolder.clientText.setText("");
        String nicknameTemp1 = "";
        // Each link in this chain (invoice, its getWhoHas key, the client map and the matching
        // client) must be present, or the client text stays empty.
        if(invoices!=null&&invoices.get(position)!=null&&invoices.get(position).getWhoHas()!=null&&clientsById!=null&&clientsById.size()>0&&clientsById.get(invoices.get(position).getWhoHas())!=null){
            ClientDao clientDao=clientsById.get(invoices.get(position).getWhoHas());
            if (clientDao!=null){
                nicknameTemp1 = clientDao.getCompany();
            }
        }
        itemHolder.clientText.setText(nicknameTemp1);

        Calendar calendarTemp = Calendar.getInstance();
        // Due-date labels compare whole local day counts ((millis + zone offset) / 1000 / 3600 /
        // 24), so they follow the local date.
        Date duedate = AppUtils.parseDate(invoices.get(position).getDueDate());
        Calendar calendarTemp2 = Calendar.getInstance();
        calendarTemp2.setTime(duedate);
        long dueDay = AppUtils.localDay(calendarTemp2.getTimeInMillis());
        long todayDay = AppUtils.localDay(calendarTemp.getTimeInMillis());
        String due_text = "";
            // The raw millisecond comparison picks the future or past branch, and the whole-day
            // difference picks the label. For example, a due time of 23:00 today seen at 10:00 is
            // in the future with a difference of 0, so it shows the today text.
            if(calendarTemp2.getTimeInMillis()>calendarTemp.getTimeInMillis()){
                // Example: a due date 36 hours ahead can give a day difference of 1 or 2,
                // depending on where the times fall against the local day boundary.
                if(dueDay - todayDay == 1){
                    due_text = context.getResources().getString(R.string.textview_tomorrow);
                }else if(dueDay - todayDay == 0){
                    due_text = context.getResources().getString(R.string.textview_today);
                }else{
                    // A due date 5 local days ahead gives the due-in text followed by " 5 Days".
                    due_text = context.getResources().getString(R.string.textview_duein)+" "+(dueDay - todayDay)+" Days";
                }
            }else if(calendarTemp2.getTimeInMillis() ==calendarTemp.getTimeInMillis()){
                // Only an exact millisecond match lands here. Nearby times fall into the
                // day-difference checks around it.
                due_text = context.getResources().getString(R.string.textview_today);

            }else{
                // For example, a due time of 23:00 yesterday seen at 01:00 today is in the past
                // with a day difference of 1, so it shows the yesterday text. A due date 3 days
                // back gives the overdue text followed by " 3 Days".
                if(todayDay - dueDay == 1){
                    due_text = context.getResources().getString(R.string.textview_yesterday);
                }else if(todayDay - dueDay == 0){
                    due_text = context.getResources().getString(R.string.textview_today);
                }else{
                    due_text = context.getResources().getString(R.string.textview_overdueby) +" "+(todayDay - dueDay)+" Days";
                }
            }

        Date createDate = AppUtils.parseDate(invoices.get(position).getCreateDate());
        // Only the "Invoice" type gets the relative due label and the sent marker text. Other
        // types show just the creation date and an empty sent marker.
        if("Invoice".equals(invoices.get(position).getInvoiceType())){
            // The stored date format index defaults to 5 when the setting is absent.
            itemHolder.dueDateText.setText( AppUtils.formatDate(createDate,preferences.getInt("Date_formatIndex", 5)) +" - "  + due_text);
            itemHolder.partialPaidText.setText(context.getResources().getString(R.string.partially));
            itemHolder.sentStatusText.setText("| "+context.getResources().getString(R.string.sent));
        }else{
            itemHolder.dueDateText.setText( AppUtils.formatDate(createDate,preferences.getInt("Date_formatIndex", 5)) );
            itemHolder.partialPaidText.setText(context.getResources().getString(R.string.partially));
            itemHolder.sentStatusText.setText("");
        }



        double itemtotalTemp = Double.valueOf(invoices.get(position).getTotalMoney());
        String typeTemp = invoices.get(position).getStatus();
        boolean isPaidTemp = false;
        // An invoice counts as having a payment when the history map holds an entry under its
        // invoice ID.
        if(payHistoriesById.size()>0&&payHistoriesById.get(invoices.get(position).getInvoiceID())!=null){
            isPaidTemp = true;
        }
        // The partial label is shown only when some balance is still owed and a payment exists.
        // For example, a balance of 40 with a recorded payment shows it, while a balance of 0
        // hides it.
        if(AppUtils.signum(Double.valueOf(invoices.get(position).getBalanceDue()))>0 && isPaidTemp){
            itemHolder.partialPaidText.setVisibility(View.VISIBLE);
        }else{
            itemHolder.partialPaidText.setVisibility(View.GONE);
        }
        // This highlight can be replaced further down when edit mode is on.
        if(selectedPosition==position){
            itemHolder.itemLayout.setBackgroundResource(R.drawable.selectbackgroud2);
        }else {
            itemHolder.itemLayout.setBackgroundResource(R.drawable.selectbackgroud1);
        }
        // The status string decides the label and colors. Draft, Sent and Open all share the open
        // label and draft color.
        if ("Overdue".equals(typeTemp)){
            itemHolder.amountText.setTextColor(ContextCompat.getColorStateList(context,R.color.overdue));
            itemHolder.statusText.setText(context.getResources().getString(R.string.overdue));
            itemHolder.statusText.setTextColor(ContextCompat.getColorStateList(context,R.color.overdue));
            itemHolder.dueDateText.setTextColor(ContextCompat.getColorStateList(context,R.color.createtime));
            itemHolder.invoiceNumberText.setTextColor(ContextCompat.getColorStateList(context,R.color.createtime));
            itemHolder.clientText.setTextColor(ContextCompat.getColorStateList(context,R.color.invoice_itemsclient1));

        }else if("Draft".equals(typeTemp)||"Sent".equals(typeTemp)||"Open".equals(typeTemp)){
            itemHolder.statusText.setText(context.getResources().getString(R.string.open));
            itemHolder.statusText.setTextColor(ContextCompat.getColorStateList(context,R.color.draft));
            itemHolder.amountText.setTextColor(ContextCompat.getColorStateList(context,R.color.draft));
            itemHolder.dueDateText.setTextColor(ContextCompat.getColorStateList(context,R.color.createtime));
            itemHolder.invoiceNumberText.setTextColor(ContextCompat.getColorStateList(context,R.color.createtime));
            itemHolder.clientText.setTextColor(ContextCompat.getColorStateList(context,R.color.invoice_itemsclient1));
        }else if("Paid".equals(typeTemp)){
            // The second setText right after replaces this text with the localized paid label.
            itemHolder.statusText.setText(invoices.get(position).getStatus());
            itemHolder.statusText.setText(context.getResources().getString(R.string.paid));
            // Paid rows drop the relative due label and show only the creation date.
            itemHolder.dueDateText.setText(  AppUtils.formatDate(createDate,preferences.getInt("Date_formatIndex", 5)));
            itemHolder.statusText.setTextColor(ContextCompat.getColorStateList(context,R.color.paid));
            itemHolder.amountText.setTextColor(ContextCompat.getColorStateList(context,R.color.paid));
            itemHolder.dueDateText.setTextColor(ContextCompat.getColorStateList(context,R.color.paid));
            itemHolder.invoiceNumberText.setTextColor(ContextCompat.getColorStateList(context,R.color.paid));
            itemHolder.clientText.setTextColor(ContextCompat.getColorStateList(context,R.color.invoice_itemsclient2));
        }else if("Issued".equals(typeTemp)||"Approved".equals(typeTemp) || "Pending".equals(typeTemp)|| "With Drawn".equals(typeTemp)||"Withdrawn".equals(typeTemp)){
            itemHolder.statusText.setText(invoices.get(position).getStatus());
            itemHolder.statusText.setTextColor(ContextCompat.getColorStateList(context,R.color.draft));
            itemHolder.amountText.setTextColor(ContextCompat.getColorStateList(context,R.color.draft));
            itemHolder.dueDateText.setTextColor(ContextCompat.getColorStateList(context,R.color.createtime));
            itemHolder.invoiceNumberText.setTextColor(ContextCompat.getColorStateList(context,R.color.createtime));
        }

        // The total is formatted through AppUtils and then prefixed with the currency symbol read
        // at construction.
        itemHolder.amountText.setText(AppUtils.formatMoney(currencyCode, AppUtils.formatAmount(Double.valueOf(itemtotalTemp))));
        itemHolder.invoiceNumberText.setText(invoices.get(position).getInvoiceNum());

        // In edit mode every row gets the plain background and a visible check mark whose selected
        // state mirrors the invoice's checked flag. Outside edit mode the selection highlight is
        // reapplied and the check mark hidden.
        if(editMode){
            itemHolder.itemLayout.setBackgroundResource(R.drawable.selectbackgroud1);
            itemHolder.checkBox.setVisibility(View.VISIBLE);
            if(invoices.get(position).getIschecked()){
                itemHolder.checkBox.setSelected(true);
            }else{
                itemHolder.checkBox.setSelected(false);
            }
        }else{
            if(selectedPosition==position){
                itemHolder.itemLayout.setBackgroundResource(R.drawable.selectbackgroud2);
            }else {
                itemHolder.itemLayout.setBackgroundResource(R.drawable.selectbackgroud1);
            }
            itemHolder.checkBox.setVisibility(View.GONE);
        }
        // The sent marker is visible only when getIsSent() is 1. Its text is already empty for
        // non-Invoice types.
        if(invoices.get(position).getIsSent()==1){
            itemHolder.sentStatusText.setVisibility(View.VISIBLE);
        }else{
            itemHolder.sentStatusText.setVisibility(View.GONE);
        }



    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView attach the row itself, while the parent
        // still supplies the layout params.
        return new ViewHolder(inflater.inflate(R.layout.invoices_item_pad, parent, false));

    }

    /**
     * Holds the row's child views, looked up once when the row is inflated so binds avoid repeated
     * findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView clientText;
        public TextView dueDateText;
        public LinearLayout itemLayout;
        public TextView invoiceNumberText;
        public TextView amountText;
        public TextView placeholderText;
        public TextView statusText;
        public TextView partialPaidText;
        public TextView lineText;
        public ImageView checkBox;
        public TextView sentStatusText;

        public ViewHolder(View view) {
            super(view);
            placeholderText=(TextView) view.findViewById(R.id.textview_null);
            checkBox=(ImageView) view.findViewById(R.id.invoices_check_pad);
            itemLayout=(LinearLayout)view.findViewById(R.id.invoices_linearlayout1_pad);
            statusText=(TextView) view.findViewById(R.id.invoices_status_pad);
            clientText=(TextView) view.findViewById(R.id.invoices_client_pad);
            dueDateText=(TextView) view.findViewById(R.id.invoices_duedate_pad);
            amountText=(TextView) view.findViewById(R.id.invoices_salesprice_pad);
            invoiceNumberText=(TextView) view.findViewById(R.id.invoices_number_pad);
            lineText=(TextView) view.findViewById(R.id.textview_line_pad);
            partialPaidText=(TextView) view.findViewById(R.id.invoices_paidpartially_pad);
            sentStatusText = (TextView) view.findViewById(R.id.invoices_sentstatu_pad);
        }
    }
}
