/*
 * Lists sales clients with their name and total sales, and lets one row at a time open into a
 * statement panel. The panel holds a date range, three preset range buttons (all time, current
 * month, last month), a checkbox for including paid invoices and a create button. Adapter-wide
 * fields (selectedPosition, dateRangeMode, startDate, endDate, includePaid, dateChanged) carry the
 * state. Click handlers set the mode or the dates and call notifyDataSetChanged, and getView then
 * redraws the open row from that mode. Create passes the chosen range to the host through the
 * application object and a Handler message with what 100.
 */
package com.obrevio.tinyinvoice.adpter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.CustomerStatementDao;
import com.obrevio.tinyinvoice.dao.SalesClientDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.util.AppUtils;

public class CustomerStatementAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Holder of the row bound most recently; updateDateBackground and the date dialog's OK handler
     * write through this field rather than through a per-row reference.
     */
    private CustomerStatementHolder holder;
    private ArrayList<SalesClientDao> clients;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private String currencySymbol;
    private OnLastItemSelectedListener listener;
    /**
     * Position of the open row; -1 means every row is collapsed, and a row click toggles this
     * between the tapped position and -1.
     */
    private int selectedPosition = -1;
    private MyApplication application;
    /**
     * Modes 0 to 3 fill the date fields in getView. Mode 5 is also used, set when a start or end
     * date is picked by hand. Modes 4 and 5 both keep startDate and endDate as they are.
     */
    private int dateRangeMode = 0; // 0 为默认模式，1为All Time 模式，2 为current month， 3 为last month ,4 为只是勾选Don't include unpaid invoices
    /**
     * Range ends as shown on screen, formatted with the Date_formatIndex preference (default 5).
     * They are parsed back with the same index and passed unchanged into the statement request.
     */
    private String startDate="";
    private String endDate="";
    /**
     * Whether paid invoices count; the statement request stores its negation as the unpaid flag.
     */
    private boolean includePaid=true;
    /**
     * Set by the date dialog only when the picked text differs from the previous value; in mode 5
     * it decides whether the preset highlights are cleared.
     */
    private boolean dateChanged=false;

    /**
     * Receives the what-100 message carrying the client when the create text is tapped.
     */
    private Handler handler;


    public CustomerStatementAdapter(Activity activity,
                                    ArrayList<SalesClientDao> sClients,
                                    MyApplication application,
                                    Handler handler) {
        this.activity = activity;
        this.clients = sClients;
        this.inflater = LayoutInflater.from(activity);
        // Read for isPad, setting_currency and Date_formatIndex.
        preferences = this.activity.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        editor = preferences.edit();
        this.application=application;
        this.handler=handler;

        // 在构造函数中清空引用
        application.linearLayouts.clear();
        application.titleViews.clear();
        application.subtitleViews.clear();
        application.totalViews.clear();
        application.labelViews.clear();
        application.amountViews.clear();
        application.checkBoxes.clear();
    }

    /**
     * Resets all three preset labels to the unselected drawable, then darkens one of them. Modes 0
     * and 1 mark All Time, 2 marks Current Month and 3 marks Last Month. Any other value, such as
     * 5 after a manual date, leaves none marked. The isPad preference picks the tablet drawables.
     */
    private void updateDateBackground(int value) {
        if (preferences.getBoolean("isPad", false)) {
            holder.currentMonthText.setBackgroundResource(R.drawable.currentmonth_backgroud_pad);
            holder.lastMonthText.setBackgroundResource(R.drawable.currentmonth_backgroud_pad);
            holder.allTimeText.setBackgroundResource(R.drawable.currentmonth_backgroud_pad);
            switch (value) {
                case 1:
                case 0:
                    holder.allTimeText.setBackgroundResource(R.drawable.currentmonth_backgroud_black_pad);
                    break;
                case 2:
                    holder.currentMonthText.setBackgroundResource(R.drawable.currentmonth_backgroud_black_pad);
                    break;
                case 3:
                    holder.lastMonthText.setBackgroundResource(R.drawable.currentmonth_backgroud_black_pad);
                    break;
            }
        } else {
            holder.currentMonthText.setBackgroundResource(R.drawable.currentmonth_backgroud_1);
            holder.lastMonthText.setBackgroundResource(R.drawable.currentmonth_backgroud_1);
            holder.allTimeText.setBackgroundResource(R.drawable.currentmonth_backgroud_1);
            switch (value) {
                case 1:
                case 0:
                    holder.allTimeText.setBackgroundResource(R.drawable.currentmonth_backgroud_3);
                    break;
                case 2:
                    holder.currentMonthText.setBackgroundResource(R.drawable.currentmonth_backgroud_3);
                    break;
                case 3:
                    holder.lastMonthText.setBackgroundResource(R.drawable.currentmonth_backgroud_3);
                    break;
            }
        }
    }

    /**
     * Opens a date picker seeded with the current start date (type 1) or end date (type 2). On OK
     * the chosen day becomes the new value. If it passes the other end of the range, that end is
     * moved to the same day, so the start never ends up after the end; a start picked later than
     * the current end moves the end onto it.
     */
    @SuppressLint("InflateParams")
    private void showDatePicker(final int type, TextView tvDate) {
        String perDateStr; //记录原来的时间，比较
        if (type == 1) {
            perDateStr = startDate;
        }else {
            perDateStr = endDate;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        View contentView = inflater.inflate(R.layout.dialog_termslayout, null);
        final DatePicker datePicker = (DatePicker) contentView.findViewById(R.id.terms_datepiker1);
        datePicker.setCalendarViewShown(false);
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        Calendar calendar = Calendar.getInstance();
        // The stored display string is parsed back with the same format index, so the picker opens
        // on the date now shown.
        calendar.setTime(AppUtils.parseDate(perDateStr,preferences.getInt("Date_formatIndex", 5)));
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        builder.setView(contentView);
        // Kept for the OK handler, which compares it with the newly formatted date to set
        // dateChanged.
        final String finalPerDateStr = perDateStr;
        builder.setPositiveButton(activity.getResources().getString(R.string.textview_button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Calendar calendar = Calendar.getInstance();
                // Only year, month and day are set; the time of day stays at the moment of the
                // click.
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                if (type==1){ //选择开始时间
                    startDate=  AppUtils.formatDate(calendar.getTime(), preferences.getInt("Date_formatIndex", 5));
                    // contains compares formatted text, so choosing the same day again leaves
                    // dateChanged false.
                    if (!finalPerDateStr.contains(startDate)){
                        dateChanged = true;
                    }

                    // 当开始时间大于结束时间时 更新结束时间为开始时间
                    if (calendar.getTime().getTime()>
                            AppUtils.parseDate(endDate,preferences.getInt("Date_formatIndex", 5)).getTime()){
                        endDate = AppUtils.formatDate(calendar.getTime(), preferences.getInt("Date_formatIndex", 5));
                        holder.endDateText.setText(AppUtils.formatDate(calendar.getTime(), preferences.getInt("Date_formatIndex", 5)));
                    }


                }else if (type==2){ // 选择结束时间
                    endDate = AppUtils.formatDate(calendar.getTime(), preferences.getInt("Date_formatIndex", 5));
                    if (!finalPerDateStr.contains(endDate)){
                        dateChanged = true;
                    }

                    // 当 结束时间小 于开始时间时，更新开始时间为结束时间
                    if (calendar.getTime().getTime()<
                            AppUtils.parseDate(startDate,preferences.getInt("Date_formatIndex", 5)).getTime()){
                        startDate=  AppUtils.formatDate(calendar.getTime(), preferences.getInt("Date_formatIndex", 5));
                        holder.startDateText.setText(AppUtils.formatDate(calendar.getTime(), preferences.getInt("Date_formatIndex", 5)));
                    }
                }
                // Redraws with dateRangeMode 5, which copies startDate and endDate into the row
                // and clears the preset highlight if dateChanged is set.
                notifyDataSetChanged();
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Binds one client row. A new view gets a holder stored as its tag, and a recycled view reuses
     * it. Every call rebinds the click listeners and, for the selected row only, rebuilds the
     * panel from dateRangeMode. The currency symbol is reread from preferences on each call.
     */
    @SuppressLint({"InflateParams", "DefaultLocale"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        currencySymbol = preferences.getString("setting_currency", "$");
        if (convertView == null) {
            holder = new CustomerStatementHolder();
            convertView = inflater.inflate(R.layout.reports_customerstatement_item, null);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.reports_customerstatement_item_relativelayout_1);
            holder.nameText = (TextView) convertView.findViewById(R.id.reports_customerstatement_item_name);
            holder.totalSalesText = (TextView) convertView.findViewById(R.id.reports_customerstatement_item_totalsales);
            holder.createStatementLayout = (LinearLayout) convertView.findViewById(R.id.reports_customerstatement_item_createstatement_layout);
            holder.startDateLayout = (LinearLayout) convertView.findViewById(R.id.reports_customerstatement_item_startdatelayout);
            holder.startDateText = (TextView) convertView.findViewById(R.id.reports_customerstatement_item_startdatetext);
            holder.endDateLayout = (LinearLayout) convertView.findViewById(R.id.reports_customerstatement_item_enddatelayout);
            holder.endDateText = (TextView) convertView.findViewById(R.id.reports_customerstatement_item_enddatetext);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.reports_customerstatement_item_checkbox);
            holder.currentMonthText = (TextView) convertView.findViewById(R.id.reports_customerstatement_item_currentmonth_textview);
            holder.lastMonthText = (TextView) convertView.findViewById(R.id.reports_customerstatement_item_lastmonth_textview);
            holder.allTimeText = (TextView) convertView.findViewById(R.id.reports_customerstatement_item_alltime_textview);
            holder.createStatementText = (TextView) convertView.findViewById(R.id.reports_customerstatement_item_createstatement_textview);
            convertView.setTag(holder);
        } else {
            holder = (CustomerStatementHolder) convertView.getTag();
        }

        // The row position travels on the layout's tag so the click handler can tell which row was
        // tapped.
        holder.layout.setTag(Integer.valueOf(position));
        if (selectedPosition == position) {
            // Mode 0 follows a row click: the range comes from the client's stored start and end
            // dates, reformatted for display.
            if (dateRangeMode == 0) {
                // Aging 里边的时间段
                holder.startDateText.setText(AppUtils.formatDate(AppUtils.parseStoredDate(clients.get(position).getStartDateStr()), preferences.getInt("Date_formatIndex", 5)));
                holder.endDateText.setText(AppUtils.formatDate(AppUtils.parseStoredDate(clients.get(position).getEndDateStr()), preferences.getInt("Date_formatIndex", 5)));
                startDate = holder.startDateText.getText().toString();
                endDate = holder.endDateText.getText().toString();
                // 从本地取出来的时间段都是 checkbox 为选中状态
                holder.checkBox.setChecked(true);
                // includePaid becomes true here, so a freshly opened row starts with paid invoices
                // included.
                includePaid = holder.checkBox.isChecked();
                updateDateBackground(dateRangeMode);
            } else if (dateRangeMode == 1) { // all time
                // All Time shows the same stored client range as mode 0 but leaves the checkbox
                // and includePaid as they are.
                holder.startDateText.setText(AppUtils.formatDate(AppUtils.parseStoredDate(clients.get(position).getStartDateStr()), preferences.getInt("Date_formatIndex", 5)));
                holder.endDateText.setText(AppUtils.formatDate(AppUtils.parseStoredDate(clients.get(position).getEndDateStr()), preferences.getInt("Date_formatIndex", 5)));
                startDate = holder.startDateText.getText().toString();
                endDate = holder.endDateText.getText().toString();
                updateDateBackground(dateRangeMode);
            } else if (dateRangeMode == 2) { // current month
                // Start is day 1 of this month and end is its last day from getActualMaximum; in
                // April, for example, the range is 1 to 30.
                Calendar c = Calendar.getInstance();
                c.setTime(new Date());
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                //设置月初
                Calendar firstDate = Calendar.getInstance();
                firstDate.set(year, month, 1);
                //设置月末
                holder.startDateText.setText(AppUtils.formatDate(firstDate.getTime(), preferences.getInt("Date_formatIndex", 5)));
                firstDate.set(year, month, c.getActualMaximum(Calendar.DATE));
                holder.endDateText.setText((AppUtils.formatDate(firstDate.getTime(), preferences.getInt("Date_formatIndex", 5))));
                startDate = holder.startDateText.getText().toString();
                endDate = holder.endDateText.getText().toString();
                updateDateBackground(dateRangeMode);
            } else if (dateRangeMode == 3) { //last month
                Calendar c = Calendar.getInstance();
                c.setTime(new Date());
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int lastYear;
                int lastMonth;
                //设置上月
                if (month != 0) {
                    c.set(year, month - 1, 1);
                } else {
                    c.set(year - 1, Calendar.DECEMBER, 1);
                }
                lastYear = c.get(Calendar.YEAR);
                lastMonth = c.get(Calendar.MONTH);
                Calendar firstDate = Calendar.getInstance();
                //设置月初
                firstDate.set(lastYear, lastMonth, 1);
                holder.startDateText.setText(AppUtils.formatDate(firstDate.getTime(), preferences.getInt("Date_formatIndex", 5)));
                //设置月末
                firstDate.set(lastYear, lastMonth, c.getActualMaximum(Calendar.DATE));
                holder.endDateText.setText(AppUtils.formatDate(firstDate.getTime(), preferences.getInt("Date_formatIndex", 5)));
                startDate = holder.startDateText.getText().toString();
                endDate = holder.endDateText.getText().toString();
                updateDateBackground(dateRangeMode);
            } else if (dateRangeMode == 4) {  // 在设计界面选择 checkbox
                // Only the checkbox is restored from includePaid; the date texts are not touched.
                holder.checkBox.setChecked(includePaid);
            }else if (dateRangeMode==5){ // 设置开始时间和结束时间

                // Values already set by the date dialog; the preset highlight is cleared only when
                // a date actually changed.
                holder.startDateText.setText(startDate);
                holder.endDateText.setText(endDate);
                if (dateChanged){
                    updateDateBackground(dateRangeMode);
                }
            }

            // Only the selected row shows the statement panel; every other row is collapsed.
            holder.createStatementLayout.setVisibility(View.VISIBLE);

        } else {
            holder.createStatementLayout.setVisibility(View.GONE);
        }



        // Each tap resets to mode 0, so an opened row reloads the client's stored range. For the
        // last row of a list with more than one client, the listener gets 2 when that row is being
        // collapsed and 1 when it is being opened. The selection toggles after that.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateRangeMode = 0;
                int clickedPosition = (Integer) view.getTag();
                if (clickedPosition == clients.size() - 1 && clients.size() > 1 && listener != null) {
                    int isSelected = (selectedPosition == clickedPosition) ? 2 : 1;
                    listener.onLastItemSelected(isSelected);
                }
                if (clickedPosition == selectedPosition) {
                    selectedPosition = -1;
                } else {
                    selectedPosition = clickedPosition;
                }
                notifyDataSetChanged();
            }
        });

        // A checkbox change only records the choice and switches to mode 4; no redraw is
        // requested.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dateRangeMode=4;
                includePaid=isChecked;
            }
        });

        // Both date fields switch to mode 5 and clear dateChanged before the dialog opens, so the
        // flag reflects only this pick.
        holder.startDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateRangeMode=5;
                dateChanged=false;
                showDatePicker(1,holder.startDateText);
            }
        });

        holder.endDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateRangeMode=5;
                dateChanged=false;
                showDatePicker(2,holder.endDateText);
            }
        });

        // Preset buttons only set the mode; getView computes the matching dates on the redraw.
        holder.allTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateRangeMode = 1;
                notifyDataSetChanged();
            }
        });

        holder.currentMonthText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateRangeMode = 2;
                notifyDataSetChanged();
            }
        });

        holder.lastMonthText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dateRangeMode = 3;
                notifyDataSetChanged();

            }
        });

        // Builds the statement request from the adapter-wide range and checkbox, stores it on the
        // application object, then posts message 100 with the client to the handler. position is
        // the one captured when this row was bound.
        holder.createStatementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomerStatementDao dao=new CustomerStatementDao();
                dao.setClientDBID(clients.get(position).getReportsAgingClientDBID());
                dao.setClientName(clients.get(position).getClientName());
                dao.setStartDateStr(startDate);
                dao.setEndDateStr(endDate);
                dao.setUnpaid(!includePaid);
                application.setCustomerStatementDao(dao);
                Message message = new Message();
                message.what=100;
                message.obj=  clients.get(position);
                handler.sendMessage(message);
            }
        });

        holder.nameText.setText(clients.get(position).getClientName());
        // Total sales go through formatAmount first, then get the currency symbol read at the top
        // of getView.
        holder.totalSalesText.setText(AppUtils.formatCurrency(currencySymbol,AppUtils.formatAmount(clients.get(position).getClientTotalSales())));
        return convertView;
    }

    public class CustomerStatementHolder {
        public RelativeLayout layout;
        public TextView nameText,createStatementText;
        public LinearLayout createStatementLayout;
        public TextView currentMonthText, lastMonthText, allTimeText;
        public TextView totalSalesText;
        public TextView startDateText, endDateText;
        public CheckBox checkBox;
        public LinearLayout startDateLayout, endDateLayout;

    }

    @Override
    public int getCount() {
        return clients.size();
    }

    @Override
    public Object getItem(int position) {
        return clients.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions.
        return position;
    }

    /**
     * Only one listener is kept; a later call replaces it.
     */
    public void setOnLastItemSelectedListener(OnLastItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * isClicked is 1 when the last row opens and 2 when it closes.
     */
    public interface OnLastItemSelectedListener {
        void onLastItemSelected(int isClicked);
    }
}
