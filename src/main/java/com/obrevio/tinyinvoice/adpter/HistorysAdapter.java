/*
 * Shows invoice history entries in a RecyclerView, with optional header and footer views.
 * getItemCount adds one slot for each header or footer that is non-null, and getItemViewType maps
 * those slots to types 0 and 1, with 2 for entries. onCreateViewHolder wraps the header or footer
 * view itself, or inflates history_item for an entry. Binding does nothing for header and footer
 * rows. For an entry it picks an icon by history type, shows a price only for type 4, shows a date
 * with or without time, and adds a bottom margin to the last entry.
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
import androidx.core.content.ContextCompat;
import androidx.core.text.BidiFormatter;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.InvoiceHistoryDao;

import java.util.ArrayList;
import java.util.Calendar;

import app.util.AppUtils;
import app.util.AppLog;

public class HistorysAdapter extends RecyclerView.Adapter {
    private Context context;

    private ArrayList<InvoiceHistoryDao> invoiceHistory;

    private LayoutInflater inflater;
    private SharedPreferences preferences;
    /**
     * Read once in the constructor from "setting_currency", defaulting to "$", and not re-read
     * afterwards.
     */
    private String currency = "$";

    public HistorysAdapter(Context context, SharedPreferences preferences, ArrayList<InvoiceHistoryDao> invoiceHistory) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        this.preferences = preferences;
        this.invoiceHistory = invoiceHistory;

        currency = preferences.getString("setting_currency", "$");
    }

    /**
     * When non-null, these add a row at the start (header) or the end (footer) of the list.
     */
    private View header;
    private View footer;


    @Override
    public int getItemCount() {
        // A null list gives 0 rows even when a header or footer is set. Example: 5 entries with
        // both a header and a footer give 7 rows.
        int count = 0;
        if (invoiceHistory != null) {
            if (header == null && footer == null) {
                count = invoiceHistory.size();
            } else if (header == null && footer != null) {
                count = invoiceHistory.size() + 1;
            } else if (header != null && footer == null) {
                count = invoiceHistory.size() + 1;
            } else {
                count = invoiceHistory.size() + 2;
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: 5 entries with only a footer give a count of 6, so position 5 is type 1 and
        // positions 0 to 4 are type 2.
        if (header != null && position == 0) {
            return 0;
        } else if (footer != null && position == getItemCount() - 1) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header and footer views are shown as they are, so nothing is bound for them.
        if (getItemViewType(position) == 0) {
            return;
        } else if (getItemViewType(position) == 1) {
            return;
        } else if (holder instanceof viewHolder) {
            viewHolder viewHolder = (HistorysAdapter.viewHolder) holder;
            // background drawable per history type; only type 4 shows a price
            switch (invoiceHistory.get(position).getType()) {
                case 0:
                    viewHolder.typeImage.setBackground(null);
                    viewHolder.priceText.setVisibility(View.GONE);
                    break;
                case 1:
                    viewHolder.typeImage.setBackground(ContextCompat.getDrawable(context, 2131231157));
                    viewHolder.priceText.setVisibility(View.GONE);
                    break;
                case 2:
                    viewHolder.typeImage.setBackgroundResource(2131231159);
                    viewHolder.priceText.setVisibility(View.GONE);
                    break;
                case 3:
                    viewHolder.typeImage.setBackgroundResource(2131231160);
                    viewHolder.priceText.setVisibility(View.GONE);
                    break;
                case 4:
                    viewHolder.typeImage.setBackgroundResource(2131231158);
                    String price;
                    // The stored price string is parsed with Double.valueOf and formatted without
                    // rounding. BidiFormatter's unicodeWrap keeps the currency symbol and amount
                    // in order inside right-to-left text.
                    price = AppUtils.formatCurrency(currency, AppUtils.formatAmount(Double.valueOf(invoiceHistory.get(position).getPrice())));
                    viewHolder.priceText.setText(BidiFormatter.getInstance().unicodeWrap(price));
                    viewHolder.priceText.setVisibility(View.VISIBLE);
                    break;
            }

            viewHolder.statusText.setText(invoiceHistory.get(position).getType_status());
            Calendar calendar = Calendar.getInstance();
            // The stored date is treated as epoch milliseconds and read in the device's default
            // time zone.
            calendar.setTimeInMillis(invoiceHistory.get(position).getDate());
            AppLog.logDebug("historyDaoArrayList:" + calendar.get(Calendar.HOUR_OF_DAY) + "," + calendar.get(Calendar.MINUTE) + "," + calendar.get(Calendar.SECOND)+",historyDaoArrayList.size():"+invoiceHistory.size());
            // An entry at exactly midnight local time counts as date-only and is formatted without
            // a time. Example: 00:00:00 shows the date alone, while 00:00:01 shows date and time.
            // Milliseconds are not checked.
            if (calendar.get(Calendar.HOUR_OF_DAY) == 0
                    && calendar.get(Calendar.MINUTE) == 0
                    && calendar.get(Calendar.SECOND) == 0) {
                viewHolder.dateText.setText(AppUtils.formatDate(calendar.getTime(), preferences.getInt("Date_formatIndex", 5)));
            } else {
                viewHolder.dateText.setText(AppUtils.formatDateTime(calendar.getTime(), preferences.getInt("Date_formatIndex", 5)));
            }

            // The last entry gets a 20dp bottom margin. Every other entry resets the margin to 0
            // because recycled views may still carry it.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) viewHolder.itemLayout.getLayoutParams();
            if (position == invoiceHistory.size() - 1) {
                AppLog.logDebug("historyDaoArrayList111:" + position+",historyDaoArrayList.size():"+invoiceHistory.size());
                layoutParams.bottomMargin = AppUtils.dpToPx(context, 20.0F);
            } else {
                layoutParams.bottomMargin = 0;
            }
            viewHolder.itemLayout.setLayoutParams(layoutParams);
        }

    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (header != null && viewType == 0) {
            return new viewHolder(header);
        } else if (footer != null && viewType == 1) {
            return new viewHolder(footer);
        } else {
            return new viewHolder(inflater.inflate(R.layout.history_item, parent, false));
        }
    }

    public class viewHolder extends RecyclerView.ViewHolder {
        public ImageView typeImage;
        public TextView priceText;
        public TextView statusText;
        public TextView dateText;
        public ConstraintLayout itemLayout;

        public viewHolder(@NonNull View itemView) {
            super(itemView);
            // Header and footer holders skip the lookups and leave their view fields null, which
            // is why binding returns early for those types.
            if (itemView == header) {
                return;
            }
            if (itemView == footer) {
                return;
            }
            itemLayout = itemView.findViewById(R.id.itme_Layout);
            typeImage = itemView.findViewById(R.id.type_imageView);
            priceText = itemView.findViewById(R.id.price_textView);
            statusText = itemView.findViewById(R.id.type_status_text);
            dateText = itemView.findViewById(R.id.date_text);
        }


    }
}
