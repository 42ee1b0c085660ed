/*
 * Feeds a dashboard RecyclerView from a list of maps in which the key decides the row kind and the
 * value holds the record. The rows are invoice, client or item rows, plus three section header
 * rows. getItemViewType reads the first key of the map at each position, and onCreateViewHolder
 * inflates the matching layout. onBindViewHolder stores the map and holder in adapter fields, then
 * calls the bind method for that kind, which reads them back. Invoice rows derive a status, due or
 * overdue text and paid and total amounts from the record and from the date and currency
 * preferences. The public count field caps the visible rows, and clicks go to an optional
 * DashboardClickListener with the row position.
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

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.view.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

@Deprecated
public class DashboradListViewAdapter  extends RecyclerView.Adapter{
    private LayoutInflater inflater;
    /**
     * Each map is read through its first key only: that key selects the row kind and, for data
     * rows, its value is the record cast in the bind methods.
     */
    private ArrayList<HashMap<String, ?>> items;
    private Context context;
    /**
     * Key set of the map last passed to getItemViewType or onBindViewHolder; it is rewritten on
     * every call.
     */
    private Set<String> keys;
    private SharedPreferences preferences;
    /**
     * Maximum number of rows to show; it defaults to 0, so nothing appears until the caller sets
     * it.
     */
    public int count;
    private MyApplication app;

    /**
     * Optional; when it is null, row clicks are ignored.
     */
    public DashboardClickListener listener;

    /**
     * Amounts for the invoice row being bound, recomputed in bindInvoiceRow on every call; they
     * are shared by all rows rather than kept per holder.
     */
    double totalAmount;
    double balanceDue;
    double paidAmount;

    /**
     * Holders for the row currently being bound. Each is set in onBindViewHolder just before the
     * matching bind method, which reads it instead of taking a parameter.
     */
    private InvoiceViewHolder invoiceHolder;
    private ClientViewHolder clientHolder;
    private ItemViewHolder itemHolder;
    private Text1ViewHolder text1Holder;
    private Text2ViewHolder text2Holder;
    private Text3ViewHolder text3Holder;
    /**
     * Map of the row currently being bound; the bind methods fetch their record from it by key.
     */
    private HashMap<String, ?> currentItem;

    private String currencyCode;

    public DashboradListViewAdapter(Context context, ArrayList<HashMap<String, ?>> items, MyApplication app, SharedPreferences preferences) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.app = app;
        this.preferences = preferences;
        // Read once at construction, so a later currency change only appears in a new adapter.
        currencyCode = preferences.getString("setting_currency", "$");
    }

    /**
     * The three header holders share one layout and one view id; the separate classes only mirror
     * the separate view types 3, 4 and 5.
     */
    public class Text1ViewHolder extends RecyclerView.ViewHolder{
        public TextView titleText;
        public Text1ViewHolder(@NonNull  View itemView) {
            super(itemView);
            titleText=itemView.findViewById(R.id.dashborad_listview_grouptext);
        }
    }
    public class Text2ViewHolder extends RecyclerView.ViewHolder{
        public TextView titleText;
        public Text2ViewHolder(@NonNull  View itemView) {
            super(itemView);
            titleText=itemView.findViewById(R.id.dashborad_listview_grouptext);
        }
    }
    public class Text3ViewHolder extends RecyclerView.ViewHolder{
        public TextView titleText;
        public Text3ViewHolder(@NonNull  View itemView) {
            super(itemView);
            titleText=itemView.findViewById(R.id.dashborad_listview_grouptext);
        }
    }

    //发票holder
    public class InvoiceViewHolder extends RecyclerView.ViewHolder{
        private ConstraintLayout rootLayout;
        public ImageView checkIcon;
        public ConstraintLayout contentLayout;
        public TextView statusText;
        public TextView numberText;
        public TextView labelText;
        public LinearLayout priceLayout;
        public LinearLayout paidLayout;
        public TextView paidTitleText;
        public TextView paidPriceText;
        public TextView totalPriceText;



        public ImageView overdueUnsentIcon;
        public TextView overdueText;
        public TextView dueDateText;
        public TextView clientNameText;


        public TextView lineView;
        private SwipeMenuLayout swipeMenu;

        /**
         * Looks up every view of the invoice row layout once, so binding only has to set values.
         */
        public InvoiceViewHolder(@NonNull  View itemView) {
            super(itemView);
            rootLayout=itemView.findViewById(R.id.cl_layout);
            checkIcon=itemView.findViewById(R.id.iv_check);
            contentLayout=itemView.findViewById(R.id.cl_content);
            statusText=itemView.findViewById(R.id.tv_status);
            numberText=itemView.findViewById(R.id.tv_number);
            labelText=itemView.findViewById(R.id.tv_label);
            priceLayout=itemView.findViewById(R.id.price_ll);
            paidLayout=itemView.findViewById(R.id.paid_ll);
            paidTitleText=itemView.findViewById(R.id.tv_paid_price_title);
            paidPriceText=itemView.findViewById(R.id.tv_paid_price_text);
            totalPriceText=itemView.findViewById(R.id.tv_total_price_text);

            overdueUnsentIcon=itemView.findViewById(R.id.iv_overdue_unsent);
            overdueText=itemView.findViewById(R.id.tv_overdue);
            dueDateText=itemView.findViewById(R.id.tv_duedate);
            clientNameText=itemView.findViewById(R.id.tv_clientName);
            lineView=itemView.findViewById(R.id.tv_line);
            swipeMenu=itemView.findViewById(R.id.mSwipeMenuLayout);

        }
    }



    /**
     * Client row: the name view shows the company name, above an optional email line.
     */
    public class ClientViewHolder extends RecyclerView.ViewHolder{
        public ConstraintLayout rootLayout;
        public TextView nameText;
        public TextView emailText;
        public TextView lineView;
        private SwipeMenuLayout swipeMenu;
        public ClientViewHolder(@NonNull  View itemView) {
            super(itemView);
            rootLayout=itemView.findViewById(R.id.cl_layout);
            nameText=itemView.findViewById(R.id.tv_name);
            emailText=itemView.findViewById(R.id.tv_email);
            lineView=itemView.findViewById(R.id.tv_line);
            swipeMenu=itemView.findViewById(R.id.mSwipeMenuLayout);

        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder{
        public ConstraintLayout rootLayout;
        public TextView descriptionText;

        public TextView lineView;
        private SwipeMenuLayout swipeMenu;
        public ItemViewHolder(@NonNull  View itemView) {
            super(itemView);
            rootLayout=itemView.findViewById(R.id.cl_layout);

            descriptionText=itemView.findViewById(R.id.tv_description);
            lineView=itemView.findViewById(R.id.tv_line);
            swipeMenu=itemView.findViewById(R.id.mSwipeMenuLayout);

        }
    }

    /**
     * Fills clientHolder from the ClientDao stored under key in currentItem. Only a client with a
     * non-empty company name is rendered. The email line is shown only when the email is
     * non-empty, so otherwise it collapses instead of leaving a blank gap.
     */
    @SuppressLint("DefaultLocale")
    private void bindClientRow(String key){
        ClientDao clientDao=(ClientDao) currentItem.get(key);
        if (clientDao.getCompany()!=null&& !"".equals(clientDao.getCompany())){
            clientHolder.rootLayout.setBackgroundResource(R.drawable.selectbackgroud1);
            clientHolder.nameText.setText(clientDao.getCompany());
            if (!clientDao.getEmail().isEmpty()){
                clientHolder.emailText.setVisibility(View.VISIBLE);
                clientHolder.emailText.setText(clientDao.getEmail());
            }else {
                clientHolder.emailText.setVisibility(View.GONE);
            }
            clientHolder.lineView.setVisibility(View.VISIBLE);
            clientHolder.swipeMenu.setSwipeEnable(false);
        }


    }

    /**
     * Fills itemHolder from the ItemsDao stored under key; only an item with a non-empty name is
     * rendered, and the name goes into the description view.
     */
    @SuppressLint("DefaultLocale")
    private void bindItemRow(String key){
        ItemsDao itemsDao=(ItemsDao) currentItem.get(key);
        if (itemsDao.getItemName()!=null&& !"".equals(itemsDao.getItemName())){
            itemHolder.rootLayout.setBackgroundResource(R.drawable.selectbackgroud1);
            itemHolder.descriptionText.setText(itemsDao.getItemName());
            itemHolder.lineView.setVisibility(View.VISIBLE);
            itemHolder.swipeMenu.setSwipeEnable(false);
        }


    }

    /**
     * Derives everything shown on an invoice row from the InvoiceDao under key: a short type
     * label, due or paid-on text, a status with its styling, overdue text, and the paid and total
     * amounts.
     */
    @SuppressLint("ResourceType")
    private void bindInvoiceRow(String key){
        InvoiceDao invoiceDao=(InvoiceDao) currentItem.get(key);
        String status=invoiceDao.getStatus();
        String labelString = "";
        Calendar calendar = Calendar.getInstance();
        Calendar calendar1 = Calendar.getInstance();
        // The total is rebuilt from the two stored figures; for example, paid 40 and balance due
        // 60 give a total of 100.
        paidAmount = 0;
        paidAmount = AppUtils.toDouble(invoiceDao.getPaidNum());
        balanceDue = 0;
        balanceDue =AppUtils.toDouble(invoiceDao.getBalanceDue());
        totalAmount = balanceDue + paidAmount;
        String dueDateStr = "";
        String overdueStr = "";
        // These optional parts are hidden first so a recycled row does not keep them from an
        // earlier invoice; the status switch below turns them back on where needed.
        invoiceHolder.overdueText.setVisibility(View.GONE);
        invoiceHolder.paidLayout.setVisibility(View.GONE);
        invoiceHolder.overdueUnsentIcon.setVisibility(View.GONE);
        // Maps the document type to its label: Invoice to INV, Estimates to EST, Purchase Orders
        // to P.O and CreditMemos to C.M. Any other type is labelled EST and gets no due date text.
        switch (invoiceDao.getInvoiceType()){
            case "Invoice":
                labelString = "INV";
                // A paid invoice shows its latest payment date instead of the due date, formatted
                // with the stored date format index.
                if ("Paid".equals(status)){
                    String LatestPaytime= AppUtils.formatDate(new Date(invoiceDao.getLatestPaymentDate()),preferences.getInt("Date_formatIndex",5));
                     dueDateStr=context.getString(R.string.paid_on,LatestPaytime);
                }else {
                    Date dueDate=AppUtils.parseDate(invoiceDao.getDueDate());
                    dueDateStr = context.getResources().getString(R.string.due)+ " "
                            + AppUtils.formatDate(dueDate,preferences.getInt("Date_formatIndex",5));
                    // For unpaid invoices the stored status is replaced. A due time now or later,
                    // or a dayGap of 0, becomes Draft, and any other gap becomes Overdue. A gap of
                    // 1 uses the singular day string. For example, a dayGap of 3 gives the overdue
                    // string, then 3, then the plural days string.
                    Long dueDateMillSeconds=invoiceDao.getDueDatetime();
                    calendar1.setTime(dueDate);
                    // dayGap is the difference between AppUtils.localDay for the current time and
                    // for the due timestamp.
                    long dayGap = AppUtils.localDay(calendar.getTimeInMillis()) - AppUtils.localDay(dueDateMillSeconds);
                    if (dueDateMillSeconds > calendar.getTimeInMillis() ||
                            dueDateMillSeconds == calendar.getTimeInMillis()) {
                        status = "Draft";
                    } else if (dayGap == 1) {
                        status = "Overdue";
                        overdueStr = context.getString(R.string.overdue_new) + " " + 1 + " " + context.getString(R.string.textview_day);
                    }else if (dayGap == 0){
                        status = "Draft";
                    }else {
                        status = "Overdue";
                        // The millisecond variable is reused here to hold the day count that goes
                        // into the text.
                        dueDateMillSeconds=dayGap;
                        overdueStr=context.getString(R.string.overdue_new)+" "+dueDateMillSeconds;
                        if (dueDateMillSeconds == 1) {
                            overdueStr = overdueStr
                                    + " " +context.getString(R.string.textview_day);
                        } else {
                            overdueStr = overdueStr
                                    + " " +context.getString(R.string.textview_days);
                        }
                    }
                }

                break;
            // Non-invoice documents show a due date taken from the due timestamp, not from the
            // parsed due date string used for invoices. Their stored status is not recomputed.
            case "Estimates":
                labelString = "EST";
                dueDateStr=context.getResources().getString(R.string.due)+ " "
                        + AppUtils.formatDate(new Date(invoiceDao.getDueDatetime()),preferences.getInt("Date_formatIndex",5));
                break;
            case "Purchase Orders":
                labelString = "P.O";
                dueDateStr=context.getResources().getString(R.string.due)+ " "
                        + AppUtils.formatDate(new Date(invoiceDao.getDueDatetime()),preferences.getInt("Date_formatIndex",5));
                break;
            case "CreditMemos":
                labelString = "C.M";
                dueDateStr=context.getResources().getString(R.string.due)+ " "
                        + AppUtils.formatDate(new Date(invoiceDao.getDueDatetime()),preferences.getInt("Date_formatIndex",5));
                break;
            default:
                labelString = "EST";
                break;
        }

        // Chooses the label background, the status chip background and the status text colour;
        // every branch assigns all three before they are used below.
        int statusBg,statusTextColor,numberTextBackground=-1;
        switch (status) {
            case "Paid":
                statusBg= R.drawable.solid_909090_4;
                statusTextColor= R.drawable.solid_1a909090_6;
                numberTextBackground=R.color.color_ff909090;
                status = context.getString(R.string.paid);

                invoiceHolder.paidLayout.setVisibility(View.VISIBLE);
                invoiceHolder.paidTitleText.setText(R.string.paid);

                // A negative balance means more was paid than billed, so the paid line is retitled
                // and shows the excess. For example, balance due -20 with 120 paid gives a total
                // of 100 and an overpaid amount of 20.
                if (balanceDue < 0) {
                    invoiceHolder.paidTitleText.setText(R.string.overpaid_by);
                    paidAmount = balanceDue * -1;
                }
                break;
            // Open and Draft invoices that are not partial show Sent or Draft depending on the
            // sent flag. A partial invoice has no break here and falls through to the Sent case,
            // where it is styled as partially paid.
            case "Open":
            case "Draft":
                if (invoiceDao.getIsPartialInv()==0){
                    if (invoiceDao.getIsSent()==1){
                        statusBg= R.drawable.solid_008cd8_4;
                        statusTextColor= R.drawable.solid_1a008cd8_6;
                        numberTextBackground=R.color.color_ff008cd8;
                        status = context.getString(R.string.sent);
                    }else {
                        statusBg= R.drawable.solid_222222_4;
                        statusTextColor= R.drawable.solid_1a222222_6;
                        numberTextBackground=R.color.color_ff222222;
                        status = context.getString(R.string.draft);
                    }

                    break;
                }
            // Sent without the partial flag shows Sent; with the partial flag it shows partially
            // paid and turns on the paid amount line.
            case "Sent":
                if (invoiceDao.getIsPartialInv()==0){
                    statusBg= R.drawable.solid_008cd8_4;
                    statusTextColor= R.drawable.solid_1a008cd8_6;
                    numberTextBackground=R.color.color_ff008cd8;
                    status = context.getString(R.string.sent);
                    break;
                }else {
                    statusBg= R.drawable.solid_00a600_4;
                    statusTextColor= R.drawable.solid_1a00a600_6;
                    numberTextBackground=R.color.color_ff00A600;
                    status = context.getString(R.string.partial_paid);
                    invoiceHolder.paidLayout.setVisibility(View.VISIBLE);
                    invoiceHolder.paidTitleText.setText(R.string.paid);
                    break;
                }
            case "Pending":
                statusBg = R.drawable.solid_008cd8_4;
                statusTextColor = R.drawable.solid_1a008cd8_6;
                numberTextBackground=R.color.color_ff008cd8;
                status = context.getString(R.string.pending);
                break;
            case "Approved":
                statusBg = R.drawable.solid_008cd8_4;
                statusTextColor = R.drawable.solid_1a008cd8_6;
                numberTextBackground=R.color.color_ff008cd8;
                status = context.getString(R.string.approved);
                break;
            case "Issued":
                statusBg = R.drawable.solid_008cd8_4;
                statusTextColor = R.drawable.solid_1a008cd8_6;
                numberTextBackground=R.color.color_ff008cd8;
                status = context.getString(R.string.issued);
                break;
            case "Withdrawn":
                statusBg = R.drawable.solid_008cd8_4;
                statusTextColor = R.drawable.solid_1a008cd8_6;
                numberTextBackground=R.color.color_ff008cd8;
                status = context.getString(R.string.withdrawn);
                break;
            // Both spellings of withdrawn map to the same text and style.
            case "With drawn":
                statusBg = R.drawable.solid_008cd8_4;
                statusTextColor = R.drawable.solid_1a008cd8_6;
                numberTextBackground=R.color.color_ff008cd8;
                status = context.getString(R.string.withdrawn);
                break;
                // Overdue rows show the overdue text computed above. They add an extra icon when
                // the invoice was never sent, and the paid line when the partial flag is 1.
                case "Overdue":
                statusBg = R.drawable.solid_f42300_4;
                statusTextColor = R.drawable.solid_1af42300_6;
                numberTextBackground=R.color.color_fff42300;
                status = context.getString(R.string.overdue);

                invoiceHolder.overdueText.setVisibility(View.VISIBLE);
                if (invoiceDao.getIsSent()==0){
                    invoiceHolder.overdueUnsentIcon.setVisibility(View.VISIBLE);
                }
                if (invoiceDao.getIsPartialInv()==1){
                    invoiceHolder.paidTitleText.setText(R.string.paid);
                    invoiceHolder.paidLayout.setVisibility(View.VISIBLE);
                }
                break;
            // An unknown status keeps its raw string as the displayed text, with the default
            // styling.
            default:
                statusBg = R.drawable.solid_008cd8_4;
                statusTextColor = R.drawable.solid_1a008cd8_6;
                numberTextBackground=R.color.color_ff008cd8;
                break;
        }

        // Amounts are formatted with the currency code read at construction; the paid amount is
        // set even when its line is hidden.
        invoiceHolder.dueDateText.setText(dueDateStr);
        invoiceHolder.labelText.setText(labelString);
        invoiceHolder.labelText.setBackgroundResource(statusBg);

        invoiceHolder.statusText.setText(status);
        invoiceHolder.statusText.setBackgroundResource(statusTextColor);
        invoiceHolder.statusText.setTextColor(ContextCompat.getColor(context,numberTextBackground));

        invoiceHolder.clientNameText.setText(invoiceDao.getInvoiceClientCompanyName());
        invoiceHolder.numberText.setText(invoiceDao.getInvoiceNum());

        invoiceHolder.overdueText.setText(overdueStr);
        invoiceHolder.paidPriceText.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount(paidAmount)));
        invoiceHolder.totalPriceText.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount(totalAmount)));
        invoiceHolder.lineView.setVisibility(View.VISIBLE);
        invoiceHolder.rootLayout.setBackgroundResource(R.drawable.select_invoiceitem_padibackgroud);
        // Every invoice bind turns swiping off and hides the check icon.
        invoiceHolder.swipeMenu.setSwipeEnable(false);
        invoiceHolder.checkIcon.setVisibility(View.GONE);

    }

    @Override
    public int getItemViewType(int position) {
         // Only the first key of the map decides the type. The keys "1", "2" and "3" are the
         // header types 3, 4 and 5. A key containing Invoice gives 0, one containing Client gives
         // 1, and any other key gives 2, an item row. The checks run in order, so a key containing
         // both Invoice and Client becomes an invoice row.
         keys=items.get(position).keySet();
        Iterator<String> it=keys.iterator();
        if(it.hasNext()){
            String key=it.next();
            if (key.equals("1")){
                return 3;
            }else if (key.contains("Invoice")){
                return 0;
            }else if (key.equals("2")){
                return 4;
            }else if (key.contains("Client")){
                return 1;
            }else if (key.equals("3")){
                return 5;
            }else {
                return 2;
            }
        }
        // An empty map falls back to the default view type 0, the invoice type; binding then finds
        // no key and leaves the row as inflated.
        return super.getItemViewType(position);
    }



    @Override
    public int getItemCount() {
        //如果limit大于总数，则展示全部数据
        if (count>items.size()){
            return items.size();
        }else
            return count;
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull   RecyclerView.ViewHolder holder, final int position) {
         // The iterator comes from the same map getItemViewType reads, so the first key it returns
         // is the one that chose the type.
         keys=items.get(position).keySet();
        Iterator<String> iter = keys.iterator();
        // currentItem and the holder fields must be set before the bind methods run, because those
        // methods read them rather than taking arguments.
        currentItem= items.get(position);
        String type;
        switch (getItemViewType(position)){
            case 0:
                invoiceHolder= (InvoiceViewHolder) holder;
                if(iter.hasNext()){
                    type=iter.next();
                    bindInvoiceRow(type);
                    // The listener receives the position captured at bind time.
                    invoiceHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener!=null){
                                listener.onInvoiceClick(position);
                            }
                        }
                    });
                }
                break;
            case 1:
                clientHolder= (ClientViewHolder) holder;
                if(iter.hasNext()){
                    type=iter.next();
                    bindClientRow(type);
                    clientHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener!=null){
                                listener.onClientClick(position);
                            }
                        }
                    });
                }
                break;
            case 2:
                itemHolder= (ItemViewHolder) holder;
                if(iter.hasNext()){
                    type=iter.next();
                    bindItemRow(type);
                    itemHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener!=null){
                                listener.onItemClick(position);
                            }
                        }
                    });
                }
                break;
            case 3:
                text1Holder= (Text1ViewHolder) holder;
                // Header rows show the invoice, client or item title in upper case, using the
                // application typeface.
                text1Holder.titleText.setText(context.getResources().getString(R.string.invoice).toUpperCase());
                text1Holder.titleText.setTypeface(app.getTypeface());

                break;
            case 4:
                text2Holder= (Text2ViewHolder) holder;
                text2Holder.titleText.setText(context.getResources().getString(R.string.client).toUpperCase());
                text2Holder.titleText.setTypeface(app.getTypeface());
                break;
            case 5:
                text3Holder= (Text3ViewHolder) holder;
                text3Holder.titleText.setText(context.getResources().getString(R.string.item).toUpperCase());
                text3Holder.titleText.setTypeface(app.getTypeface());
                break;
        }
    }



    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Callback for taps on invoice, client and item rows; header rows get no click handler.
     */
    public interface  DashboardClickListener{

        void onClientClick(int position);

        void onInvoiceClick(int position);

        void onItemClick(int position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull  ViewGroup parent, int viewType) {
        // Header types 3 to 5 reuse one grouping layout; any other type gets no holder.
        switch (viewType){
            case 0:
                return new InvoiceViewHolder(inflater.inflate(R.layout.item_main_trash_child, parent, false));
            case 1:
                return new ClientViewHolder(inflater.inflate(R.layout.item_main_client_child,parent,false));
            case 2:
                return new ItemViewHolder(inflater.inflate(R.layout.item_main_item_child,parent,false));
            case 3:
                return new Text1ViewHolder(inflater.inflate(R.layout.dashborad_listview_groupingitem,parent,false));
            case 4:
                return new Text2ViewHolder(inflater.inflate(R.layout.dashborad_listview_groupingitem,parent,false));
            case 5:
                return new Text3ViewHolder(inflater.inflate(R.layout.dashborad_listview_groupingitem,parent,false));
        }
        return null;
    }
}
