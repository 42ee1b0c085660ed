/*
 * Binds invoice groups and their invoices into expandable list rows: each group row shows a name
 * and an icon whose selected state follows expansion, and each invoice row shows a coloured status
 * badge, client, number, date, amounts and an optional check mark. The group and child counts and
 * row lookups all index into the same groups list, whose children are each group's invoice list.
 * While binding an invoice, the child holder first works out a raw status. Paid invoices keep
 * "Paid". Any other invoice becomes Draft or Overdue by comparing its due time with the holder's
 * current-time calendar and with whole local day numbers. A switch on that status then picks
 * colour resources, which sub-views show and the localized label.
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

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.InvoiceGroupDao;
import com.yanzhenjie.recyclerview.swipe.ExpandableAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.util.AppUtils;

@Deprecated
public class InvoiceExpandedAdapter extends ExpandableAdapter<ExpandableAdapter.ViewHolder> {
    /**
     * Each group carries its own invoice list; the count and bind methods below read counts and
     * rows from it by position.
     */
    private List<InvoiceGroupDao> groups;

    private Context context;
    private LayoutInflater inflater;

    private SharedPreferences preferences;
    private String currency;
    private boolean showCheckbox;
    /**
     * Returns the number of groups, or 0 while the list is still null.
     */
    @Override
    public int t() {
        return groups == null ? 0 : groups.size();
    }

    /**
     * A group with a null invoice list counts as having no children. This needs groups to be
     * non-null and groupPosition to be in range.
     */
    @Override
    public int i(int groupPosition) {
        List<InvoiceDao> list = groups.get(groupPosition).getInvoiceDaoList();
        return list == null ? 0 : list.size();
    }

    /**
     * Inflates with attachToRoot false, so the parent supplies layout params but does not get the
     * view added. The returned holder is an InvoiceGroupViewHolder, which g casts back to.
     */
    @Override
    public ViewHolder m(@NonNull ViewGroup parent, int groupPosition) {
        View view = inflater.inflate(R.layout.item_main_invoice_parent, parent, false);
        return new InvoiceGroupViewHolder(view, this);
    }

    /**
     * Builds an InvoiceItemViewHolder, which e casts back to; the holders from m and l must not be
     * swapped.
     */
    @Override
    public ViewHolder l(@NonNull ViewGroup parent, int groupPosition) {
        View view = inflater.inflate(R.layout.item_main_invoice_child, parent, false);
        return new InvoiceItemViewHolder(view, this);
    }

    /**
     * Throws ClassCastException if this holder was not created by m.
     */
    @Override
    public void g(@NonNull ViewHolder viewHolder, int groupPosition) {
        InvoiceGroupDao group = groups.get(groupPosition);
        ((InvoiceGroupViewHolder) viewHolder).bindGroup(group);
    }

    /**
     * Picks the invoice by both positions and passes the adapter's shared context, preferences,
     * currency and checkbox flag to the holder for this bind.
     */
    @Override
    public void e(@NonNull ViewHolder viewHolder, int groupPosition, int childPosition) {
        InvoiceDao invoiceDao = groups.get(groupPosition).getInvoiceDaoList().get(childPosition);
        ((InvoiceItemViewHolder) viewHolder).bindInvoice(invoiceDao, context, preferences ,currency, showCheckbox);
    }

    /**
     * Group row holder, holding the title text and the expand status icon.
     */
    static class InvoiceGroupViewHolder extends ViewHolder {
        TextView titleView;
        ImageView statusIcon;

        public InvoiceGroupViewHolder(@NonNull View itemView, ExpandableAdapter adapter) {
            super(itemView, adapter);
            titleView = itemView.findViewById(R.id.tv_title);
            statusIcon = itemView.findViewById(R.id.iv_status);
        }

        public void bindGroup(InvoiceGroupDao group) {
            titleView.setText(group.getName());
            // The icon's selected state mirrors group.isExpanded(), so a state-based drawable on
            // it can switch between expanded and collapsed looks.
            statusIcon.setSelected(group.isExpanded());
        }
    }

    /**
     * Invoice row holder. Besides its views it keeps working values as fields, and these carry
     * over from one bind to the next on the same recycled holder.
     */
    static class InvoiceItemViewHolder extends ViewHolder {
        private ConstraintLayout layoutRoot;
        private ImageView checkIcon;
        private TextView labelView;
        private TextView clientView;
        private ImageView unsentIcon;
        private TextView numberView;
        private TextView overdueView;
        private TextView dueDateView;
        private LinearLayout paidLayout;
        private TextView paidTitleView;
        private TextView paidTextView;
        private TextView totalView;
        private TextView statusView;
        private TextView lineView;

        Date dueDate;
        String status = "";
        private Date lastDate = null;
        String dateText = "";
        String overdueText = "";
        /**
         * Set when the holder is constructed and never refreshed, so every due-date comparison
         * uses the moment this holder was built, not the moment of binding.
         */
        Calendar today = Calendar.getInstance();
        Calendar dueCalendar = Calendar.getInstance();

        /**
         * All three amounts are re-parsed on every bind. paidAmount may then be replaced by the
         * overpaid amount in the Paid branch.
         */
        double balanceOriginal = 0.0;
        double balanceDue = 0.0;
        double paidAmount = 0.0;

        /**
         * Starts with the draft palette. Each switch branch overwrites all three, so they are set
         * before the views read them.
         */
        int statusBgRes = R.drawable.solid_222222_4;
        int statusTextBgRes = R.drawable.solid_1a222222_6;
        int statusColorRes = R.color.color_ff222222;

        public InvoiceItemViewHolder(@NonNull View itemView, ExpandableAdapter adapter) {
            super(itemView, adapter);

            layoutRoot = itemView.findViewById(R.id.invoices_layout);
            checkIcon = itemView.findViewById(R.id.invoices_check);
            labelView = itemView.findViewById(R.id.invoice_label);
            statusView = itemView.findViewById(R.id.invoices_status);
            clientView = itemView.findViewById(R.id.invoices_client);
            unsentIcon = itemView.findViewById(R.id.overdue_unsent);
            numberView = itemView.findViewById(R.id.invoices_number);
            overdueView = itemView.findViewById(R.id.overdue_text);
            dueDateView = itemView.findViewById(R.id.invoices_duedate);
            paidLayout = itemView.findViewById(R.id.paid_ll);
            paidTitleView = itemView.findViewById(R.id.paid_price_title);
            paidTextView = itemView.findViewById(R.id.paid_price_text);
            totalView = itemView.findViewById(R.id.total_price_text);
            lineView = itemView.findViewById(R.id.textview_line);
        }

        /**
         * Runs in two phases. First it works out the raw status and the date and overdue texts.
         * Then it maps the status to colours, visibility and a localized label, and writes
         * everything into the views. The order matters, because the switch needs the status that
         * the first phase produces.
         */
        public void bindInvoice(InvoiceDao invoiceDao, Context context, SharedPreferences preferences, String currency, boolean showCheckbox) {
            status = invoiceDao.getStatus();
            if("Paid".equals(status)){
                // For a paid invoice the row shows the latest payment date, formatted with the
                // saved date format index (default 5) and wrapped in the paid_on string.
                Date date = new Date(invoiceDao.getLatestPaymentDate());
                dateText = AppUtils.formatDate(date, preferences.getInt("Date_formatIndex", 5));
                String paidOnText = context.getResources().getString(R.string.paid_on,  dateText);
                dateText = paidOnText;
            }else{
                // The due date string is parsed into dueDate and dueCalendar, but every comparison
                // below uses the millisecond due time from getDueDatetime.
                dueDate = AppUtils.parseDate(invoiceDao.getDueDate());
                dateText = AppUtils.formatDate(new Date(invoiceDao.getDueDatetime()), preferences.getInt("Date_formatIndex", 5));
                long duteTimeInteger = invoiceDao.getDueDatetime();
                dueCalendar.setTime(dueDate);
                // A due time later than, or exactly equal to, the holder's current time stays
                // Draft. Only a due time in the past reaches the day-count logic.
                if (duteTimeInteger > today.getTimeInMillis()) {
                    status = "Draft";
                } else if (duteTimeInteger == today.getTimeInMillis()) {
                    status = "Draft";
                } else {
                    // whole local days since the epoch
                    long last = AppUtils.localDay(today.getTimeInMillis());
                    long day = AppUtils.localDay(duteTimeInteger);
                    // A due time exactly one day back is marked Overdue with a one-day text.
                    if(last-day==1){
                        status = "Overdue";
                        // Builds the overdue label plus the count 1 plus the singular day word.
                        overdueText = context.getResources().getString(R.string.overdue_new) + " " + 1 + " " + context.getResources().getString(R.string.textview_day);
                    }else{
                        // A due time earlier today, on the same local day, still counts as Draft.
                        if(last - day==0){
                            status = "Draft";
                        }else{
                            status = "Overdue";
                            // Example: today is local day 19005 and the due day is 19000, so
                            // valueOverdue is 5 and the text reads overdue_new, then 5, then the
                            // plural day word.
                            long valueOverdue = last - day;
                            overdueText = context.getResources().getString(R.string.overdue_new) + " "+ valueOverdue;
                            if(valueOverdue==1){
                                overdueText = overdueText+" "+context.getResources().getString(R.string.textview_day);
                            }else{
                                overdueText = overdueText+" "+context.getResources().getString(R.string.textview_days);
                            }
                        }
                    }
                }
            }

            // The amounts arrive as strings. Double.parseDouble throws NumberFormatException on
            // non-numeric text and NullPointerException on null.
            balanceDue = Double.parseDouble(invoiceDao.getBalanceDue());
            paidAmount = Double.parseDouble(invoiceDao.getPaidNum());
            balanceOriginal = Double.parseDouble(invoiceDao.getBalanceDueOriginal());
            
            // These three views are hidden first because the holder is reused. Only the branches
            // that need them make them visible again.
            overdueView.setVisibility(View.GONE);
            paidLayout.setVisibility(View.GONE);
            unsentIcon.setVisibility(View.GONE);
            // Matches the raw English status; inside each case, status is replaced by the
            // localized label that the badge displays.
            switch (status){
                case "Draft":
                case "Open":
                    // If the invoice is not partly paid, the sent flag chooses between the blue
                    // sent look and the dark draft look.
                    if(invoiceDao.getIsPartialInv() == 0){
                        if(invoiceDao.getIsSent() == 1){
                            statusBgRes = R.drawable.solid_008cd8_4;
                            statusTextBgRes = R.drawable.solid_1a008cd8_6;
                            statusColorRes = R.color.color_ff008cd8;
                            status = context.getString(R.string.sent);
                        }else{
                            statusBgRes = R.drawable.solid_222222_4;
                            statusTextBgRes = R.drawable.solid_1a222222_6;
                            statusColorRes = R.color.color_ff222222;
                            status = context.getString(R.string.draft);
                        }
                    }else{
                        // paidLayout is hidden before the switch and made visible here for a
                        // partly paid invoice.
                        paidLayout.setVisibility(View.VISIBLE);
                        statusBgRes = R.drawable.solid_00a600_4;
                        statusTextBgRes = R.drawable.solid_1a00a600_6;
                        statusColorRes = R.color.color_ff00A600;
                        status = context.getString(R.string.partial_paid);
                        paidTitleView.setText(R.string.paid);
                    }
                    break;
                case "Sent":
                    if(invoiceDao.getIsPartialInv() == 0){
                        statusBgRes = R.drawable.solid_008cd8_4;
                        statusTextBgRes = R.drawable.solid_1a008cd8_6;
                        statusColorRes = R.color.color_ff008cd8;
                        status = context.getString(R.string.sent);
                    }else{
                        paidLayout.setVisibility(View.VISIBLE);
                        statusBgRes = R.drawable.solid_00a600_4;
                        statusTextBgRes = R.drawable.solid_1a00a600_6;
                        statusColorRes = R.color.color_ff00A600;
                        status = context.getString(R.string.partial_paid);
                        paidTitleView.setText(R.string.paid);
                    }
                    break;
                // Overdue rows use the red palette and make the day-count text visible.
                case "Overdue":
                    overdueView.setVisibility(View.VISIBLE);
                    statusBgRes = R.drawable.solid_f42300_4;
                    statusTextBgRes = R.drawable.solid_1af42300_6;
                    statusColorRes = R.color.color_fff42300;
                    status = context.getString(R.string.overdue);
                    // The unsent icon is shown only for overdue rows; other statuses keep it
                    // hidden.
                    if(invoiceDao.getIsSent() == 0){
                        unsentIcon.setVisibility(View.VISIBLE);
                    }else{
                        unsentIcon.setVisibility(View.GONE);
                    }
                    // A partly paid overdue invoice also shows the paid amount row.
                    if(invoiceDao.getIsPartialInv() == 1){
                        paidTitleView.setText(R.string.paid);
                        paidLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case "Paid":
                    statusBgRes = R.drawable.solid_909090_4;
                    statusTextBgRes = R.drawable.solid_1a909090_6;
                    statusColorRes = R.color.color_ff909090;
                    status = context.getString(R.string.paid);
                    // A negative balance due means the customer overpaid. For example, a balance
                    // of -12.5 shows "overpaid by" with paidAmount 12.5.
                    if(balanceDue<0){
                        paidLayout.setVisibility(View.VISIBLE);
                        paidTitleView.setText(R.string.overpaid_by);
                        paidAmount = balanceDue*(-1.0);
                    }
                    break;
            }

            labelView.setBackgroundResource(statusBgRes);
            clientView.setText(invoiceDao.getInvoiceClientCompanyName());
            statusView.setBackgroundResource(statusTextBgRes);
            statusView.setTextColor(ContextCompat.getColor(context,statusColorRes));
            statusView.setText(status);
            numberView.setText(invoiceDao.getInvoiceNum());
            // overdueText is assigned only on the overdue paths. For other statuses overdueView is
            // hidden, so whatever text it keeps is not seen.
            overdueView.setText(overdueText);
            dueDateView.setText(dateText);

            // The paid row shows paidAmount and the total shows the original balance, both
            // formatted with the adapter's currency.
            paidTextView.setText(AppUtils.formatCurrency(currency, AppUtils.formatAmount(paidAmount)));
            totalView.setText(AppUtils.formatCurrency(currency, AppUtils.formatAmount(balanceOriginal)));
            // The default background is set on every bind, so a row that was checked earlier loses
            // the highlight before showCheckbox is tested.
            layoutRoot.setBackgroundResource(R.drawable.select_invoiceitem_padibackgroud);
            lineView.setVisibility(View.VISIBLE);

            // In checkbox mode, checked invoices get a light blue row background and a selected
            // check icon. Outside checkbox mode the icon is hidden.
            if (showCheckbox) {
                checkIcon.setVisibility(View.VISIBLE);
                if (invoiceDao.getIschecked()) {
                    layoutRoot.setBackgroundResource(R.color.color_ffa3d7f3);
                    checkIcon.setSelected(true);
                }else{
                    checkIcon.setSelected(false);
                }
            } else {
                checkIcon.setVisibility(View.GONE);
            }

        }
    }
}
