/*
 * Binds a list of invoices to RecyclerView rows, each showing the client, invoice number, a status
 * badge, a due or paid-on line, and amounts formatted with the currency symbol read from
 * preferences. onCreateViewHolder inflates one row layout per holder. onBindViewHolder hands the
 * invoice at that position to ContentHolder.bindData, which recomputes the status from the due
 * date against the adapter's today calendar and picks badge colours and visible sections. Tap,
 * delete and long-press events go to the single OnInvoiceActionListener set by setListener,
 * carrying the holder's layout position. setData refills the list and rereads the currency before
 * redrawing all rows, while checkMode and viewMode are read fresh at each bind.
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.view.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.util.AppUtils;

public class InvoicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    public int pageSize = 15;
    private LayoutInflater inflater;
    private SharedPreferences prefs;
    private String currency = "$";
    /**
     * Captured once when the adapter is built, so every bind compares due dates against that
     * moment; no code in this class moves it forward to a later day.
     */
    Calendar today = Calendar.getInstance();
    Calendar dueCalendar = Calendar.getInstance();
    /**
     * With 0, bindData applies the check-mode and swipe handling; with any other value it only
     * hides the check icon.
     */
    int viewMode = 0;
    /**
     * Read during each bind, so a change appears only after the rows are rebound, for example
     * through notifyDataSetChanged.
     */
    public boolean checkMode = false;


    private ArrayList<InvoiceDao> invoices;

    private MyApplication app;

    public InvoicesAdapter(Context context,  MyApplication app, SharedPreferences sf, int viewMode, ArrayList<InvoiceDao> data) {
        // The list is kept by reference, not copied, so setData later clears and refills the
        // caller's own list as well.
        this.invoices = data;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.app = app;
        prefs = sf;
        this.viewMode = viewMode;
        // Falls back to "$" when setting_currency is absent; within this class it is reread only
        // in setData.
        currency = prefs.getString("setting_currency", "$");
    }

    @SuppressLint("ResourceType")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder creates a ContentHolder for every view type.
        ContentHolder holder1 = (ContentHolder) holder;
        InvoiceDao bean = invoices.get(position);

        // 绑定数据
        holder1.bindData(bean,currency);

        // 点击事件监听
        holder1.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener!=null)
                {
                    // The layout position is read when the click happens rather than using the
                    // bound position, because items inserted or removed after binding shift this
                    // row without rebinding it.
                    listener.onItemClick(holder.getLayoutPosition());
                }
            }
        });
        holder1.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener!=null)
                {
                    // Reports the live layout position in the same way as the tap handler above.
                    listener.onDeleteClick(holder.getLayoutPosition());
                }
            }
        });
        holder1.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (listener!=null)
                {
                    listener.onItemLongClick(holder.getLayoutPosition());
                }
                // Returning false leaves the long press unconsumed, so Android also delivers the
                // click listener above when the finger lifts.
                return false;
            }
        });
    }

    public void setData(ArrayList<InvoiceDao> invoiceDaos) {
        // The argument must be a different list object from the one held: clearing first would
        // otherwise empty it before addAll copies anything.
        invoices.clear();
        invoices.addAll(invoiceDaos);
        // Rereads the currency so that a setting changed since construction applies to the redrawn
        // rows.
        if (prefs != null) {
            currency = prefs.getString("setting_currency", "$");
        }

        // Every row is redrawn because the whole list may have changed and no per-item diff is
        // computed.
        this.notifyDataSetChanged();
    }

    /**
     * Null until setListener is called; each handler checks for null, so events arriving before
     * then are dropped.
     */
    public OnInvoiceActionListener listener;

    public void setListener(OnInvoiceActionListener onInvoiceItemClickListener) {
        this.listener = onInvoiceItemClickListener;
    }
    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return invoices == null ? 0 : invoices.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @SuppressLint("InflateParams")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // 创建ViewHolder
        RecyclerView.ViewHolder holder = new ContentHolder(inflater.inflate(R.layout.item_main_invoice_child, viewGroup, false));

        return holder;
    }



    /**
     * Holds one row's views plus scratch fields that bindData overwrites on each bind; the three
     * colour resource fields start as the draft colours and keep their last values between binds.
     */
    public class ContentHolder extends RecyclerView.ViewHolder {
        private TextView labelView, numberView, dueDateView, totalPriceView, paidPriceView, clientView, overdueLabel, statusView, paidTitleView,  lineView;
        private ImageView overdueIcon,checkIcon;
        private LinearLayout paidLayout;

        private ConstraintLayout itemLayout;

        private TextView deleteButton;

        private SwipeMenuLayout swipeLayout;

        Date dueDate;
        String status = "";
        private Date pendingDate = null;
        String dueText = "";
        String overdueText = "";
        double totalAmount = 0;
        double balanceDue = 0;
        double paidAmount = 0;
        int statusBgRes = R.drawable.solid_222222_4;
        int statusBgAlphaRes = R.drawable.solid_1a222222_6;
        int statusColorRes = R.color.color_ff222222;

        /**
         * Looks up each row view once so later binds can reuse them.
         */
        public ContentHolder(View rootView) {
            super(rootView);
            swipeLayout = rootView.findViewById(R.id.mSwipeMenuLayout);
            itemLayout = (ConstraintLayout) rootView.findViewById(R.id.invoices_layout);
            checkIcon = (ImageView) rootView.findViewById(R.id.invoices_check);
            labelView = rootView.findViewById(R.id.invoice_label);
            statusView = rootView.findViewById(R.id.invoices_status);
            clientView = rootView.findViewById(R.id.invoices_client);
            overdueIcon = rootView.findViewById(R.id.overdue_unsent);
            numberView = rootView.findViewById(R.id.invoices_number);
            overdueLabel = rootView.findViewById(R.id.overdue_text);
            dueDateView = rootView.findViewById(R.id.invoices_duedate);
            paidLayout = rootView.findViewById(R.id.paid_ll);
            paidTitleView = rootView.findViewById(R.id.paid_price_title);
            paidPriceView = rootView.findViewById(R.id.paid_price_text);
            totalPriceView = rootView.findViewById(R.id.total_price_text);
            lineView = rootView.findViewById(R.id.textview_line);
            deleteButton = rootView.findViewById(R.id.btnDelete);
        }

        /**
         * Works out amounts, status text and the due line from the invoice, then writes them into
         * the views; mcurrency is passed to AppUtils.formatCurrency for both amounts.
         */
        public void bindData( InvoiceDao bean, String mcurrency) {
            status = bean.getStatus();
            balanceDue = AppUtils.toDouble(bean.getBalanceDue());
            paidAmount = AppUtils.toDouble(bean.getPaidNum());
            // The total is rebuilt from what is still owed plus what is paid: a balance of 40 with
            // 60 paid shows a total of 100.
            totalAmount = balanceDue + paidAmount;
            dueText = bean.getDueString();
            overdueText = bean.getOverdueString();
            // A recycled holder may still show the previous row's overdue label, paid section or
            // icon, so all three are hidden here and the switch below turns on only what this
            // invoice needs.
            overdueLabel.setVisibility(View.GONE);
            paidLayout.setVisibility(View.GONE);
            overdueIcon.setVisibility(View.GONE);
            // Only unpaid invoices get a recomputed status; a stored "Paid" skips the date logic
            // and shows the payment date instead.
            if (!"Paid".equals(status)) {
                dueDate = AppUtils.parseDate(bean.getDueDate());
                // fall back to the parsed due date when no timestamp is stored
                Long duetime = bean.getDueDatetime();
                if (duetime == 0) {
                    duetime = dueDate.getTime();
                }
                dueCalendar.setTime(dueDate);
                // For unpaid invoices the due line is built from the parsed due date, using the
                // stored date format index, or index 5 when it is unset.
                dueText = context.getResources().getString(R.string.due) + " " + AppUtils.formatDate(dueDate, prefs.getInt("Date_formatIndex", 5));

                // Days are counted as milliseconds plus the local time zone offset, divided by
                // 86,400,000, which gives local day boundaries. Due today or later counts as Draft; due at least one
                // day earlier counts as Overdue.
                long dueDay = AppUtils.localDay(duetime);
                long todayDay = AppUtils.localDay(today.getTimeInMillis());
                // Every branch below assigns status, so after this block an unpaid invoice is
                // Draft or Overdue whatever value was stored.
                if (dueDay > todayDay) {
                    status = "Draft";
                } else if (dueDay == todayDay) {
                    status = "Draft";
                } else if (todayDay - dueDay == 1) {
                    // Exactly one day late uses the singular day label: due yesterday gives the
                    // overdue prefix, 1, then the singular word.
                    status = "Overdue";
                    overdueText = context.getString(R.string.overdue_new) + " " + 1 + " " + context.getString(R.string.textview_day);
                } else if (todayDay - dueDay == 0) {
                    status = "Draft";
                } else {
                    status = "Overdue";
                    // The day gap here is at least 2. For example, a due date 5 days before
                    // today gives "5" followed by the plural day label.
                    Long aLong = todayDay - dueDay;
                    overdueText = context.getString(R.string.overdue_new) + " " + aLong;
                    if (aLong == 1) {
                        overdueText = overdueText + " " + context.getString(R.string.textview_day);
                    } else {
                        overdueText = overdueText + " " + context.getString(R.string.textview_days);
                    }
                }
            } else {
                // getLatestPaymentDate is treated as epoch milliseconds by the Date constructor.
                String latestPaymentDate = AppUtils.formatDate(new Date(bean.getLatestPaymentDate()), prefs.getInt("Date_formatIndex", 5));
                dueText = context.getString(R.string.paid_on, latestPaymentDate);
            }


            // Maps the status to badge colours and visible sections and replaces status with the
            // localized badge text; a status that matches no case keeps the colour fields from the
            // previous bind.
            switch (status) {
                case "Paid":
                    paidLayout.setVisibility(View.VISIBLE);
                    statusBgRes = R.drawable.solid_909090_4;
                    statusBgAlphaRes = R.drawable.solid_1a909090_6;
                    statusColorRes = R.color.color_ff909090;
                    status = context.getString(R.string.paid);
                    paidTitleView.setText(R.string.paid);
                    // A negative balance means more was paid than billed: a balance of -15
                    // relabels the paid line to the overpaid text and shows 15, while the total
                    // stays balance plus paid, so 115 paid gives 100.
                    if (balanceDue < 0) {
                        paidTitleView.setText(R.string.overpaid_by);
                        paidAmount = balanceDue * -1;
                    }

                    break;
                case "Draft":
                case "Open":
                    // A non-partial invoice shows the sent or draft label according to its sent
                    // flag; a partial one shows the partial_paid label in green with the paid
                    // section visible.
                    if (bean.getIsPartialInv() == 0) {
                        if (bean.getIsSent() == 1) {
                            statusBgRes = R.drawable.solid_008cd8_4;
                            statusBgAlphaRes = R.drawable.solid_1a008cd8_6;
                            statusColorRes = R.color.color_ff008cd8;
                            status = context.getString(R.string.sent);
                        } else {
                            statusBgRes = R.drawable.solid_222222_4;
                            statusBgAlphaRes = R.drawable.solid_1a222222_6;
                            statusColorRes = R.color.color_ff222222;
                            status = context.getString(R.string.draft);
                        }
                    } else {
                        paidLayout.setVisibility(View.VISIBLE);
                        statusBgRes = R.drawable.solid_00a600_4;
                        statusBgAlphaRes = R.drawable.solid_1a00a600_6;
                        statusColorRes = R.color.color_ff00A600;
                        status = context.getString(R.string.partial_paid);
                        paidTitleView.setText(R.string.paid);
                    }
                    break;
                case "Sent":
                    if (bean.getIsPartialInv() == 0) {
                        statusBgRes = R.drawable.solid_008cd8_4;
                        statusBgAlphaRes = R.drawable.solid_1a008cd8_6;
                        statusColorRes = R.color.color_ff008cd8;
                        status = context.getString(R.string.sent);
                    } else {
                        paidLayout.setVisibility(View.VISIBLE);
                        statusBgRes = R.drawable.solid_00a600_4;
                        statusBgAlphaRes = R.drawable.solid_1a00a600_6;
                        statusColorRes = R.color.color_ff00A600;
                        status = context.getString(R.string.partial_paid);
                        paidTitleView.setText(R.string.paid);
                    }
                    break;
                case "Overdue":
                    overdueLabel.setVisibility(View.VISIBLE);
                    statusBgRes = R.drawable.solid_f42300_4;
                    statusBgAlphaRes = R.drawable.solid_1af42300_6;
                    statusColorRes = R.color.color_fff42300;
                    status = context.getString(R.string.overdue);
                    // The extra icon marks overdue invoices whose sent flag is 0.
                    if (bean.getIsSent() == 0)
                        overdueIcon.setVisibility(View.VISIBLE);
                    // Partial overdue invoices also show how much has been paid.
                    if (bean.getIsPartialInv() == 1) {
                        paidTitleView.setText(R.string.paid);
                        paidLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
            // These setters run for every row, so recycled views never keep another invoice's text
            // or colours.
            labelView.setText("IVN");
            labelView.setBackgroundResource(statusBgRes);
            clientView.setText(bean.getInvoiceClientCompanyName());
            statusView.setBackgroundResource(statusBgAlphaRes);
            statusView.setTextColor(ContextCompat.getColor(context,statusColorRes));
            statusView.setText(status);
            numberView.setText(bean.getInvoiceNum());
            overdueLabel.setText(overdueText);
            dueDateView.setText(dueText);
            paidPriceView.setText(AppUtils.formatCurrency(mcurrency,AppUtils.formatAmount(paidAmount)));
            totalPriceView.setText(AppUtils.formatCurrency(mcurrency, AppUtils.formatAmount(totalAmount)));
            // The default background is restored before check mode may tint it, so a recycled row
            // that was checked earlier loses its highlight.
            itemLayout.setBackgroundResource(R.drawable.select_invoiceitem_padibackgroud);
            lineView.setVisibility(View.VISIBLE);
            // In view mode 0, check mode disables swiping and shows the check icon, and leaving
            // check mode re-enables swiping; other modes hide the icon and leave the swipe state
            // unchanged.
            if (viewMode == 0) {
                if (checkMode) {
                    swipeLayout.setSwipeEnable(false);
                    checkIcon.setVisibility(View.VISIBLE);
                    if (bean.getIschecked()) {
                        itemLayout.setBackgroundResource(R.color.color_ffa3d7f3);
                        checkIcon.setSelected(true);
                    } else {
                        checkIcon.setSelected(false);
                    }
                } else {
                    swipeLayout.setSwipeEnable(true);
                    checkIcon.setVisibility(View.GONE);

                }
            } else {
                checkIcon.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Each callback receives the layout position read at the moment the event fires.
     */
    public interface OnInvoiceActionListener {
        void onItemClick(int position);
        void onDeleteClick(int adapterPosition);
        void onItemLongClick(int layoutPosition);
    }
}
