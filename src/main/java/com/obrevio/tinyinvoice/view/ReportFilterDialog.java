/*
 * Shows a report date-range dialog anchored to the bottom of the screen, where the user picks one
 * of six preset ranges or sets custom start and end dates. Each preset method writes a filter code
 * and start/end epoch millis into shared fields, and updateFilterUi then repaints the buttons and
 * date labels from those fields. The date picker writes custom bounds the same way and marks the
 * filter as -1. The close button passes the current filter and range to the FilterListener if the
 * selection changed, and otherwise dismisses. The views and preferences exist only after onCreate,
 * so updateFilterUi runs from onStart and not before.
 */
package com.obrevio.tinyinvoice.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;

import app.util.AppUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Every button click routes through the single onClick below, keyed on the view id.
 */
public class ReportFilterDialog extends Dialog implements View.OnClickListener{
    private Activity activity;
    private MyApplication app;
    /**
     * The full range that the "all time" preset restores; both bounds come from the caller and are
     * never recomputed here.
     */
    private long originStartTime;
    private long originEndTime;
    /**
     * Filter codes: 0 all time, 1 this month, 2 last 30 days, 3 last month, 4 this quarter, 5 last
     * year, and -1 once a custom date has been picked.
     */
    private int filter;
    /**
     * The current selection bounds in epoch millis, shared by the preset methods, the date picker
     * and updateFilterUi.
     */
    private long startTime;
    private long endTime;
    Calendar originStartCalendar;
    Calendar originEndCalendar;
    private FilterListener listener;
    private String label = "";
    private TextView tvTitle;
    private ImageView ivClose;
    private LinearLayout llCustomFilter;
    private LinearLayout llStartDate;
    private TextView tvStartDateTitle;
    private TextView tvStartDate;
    private View lineDate;
    private LinearLayout llEndDate;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private TextView tvEndDateTitle;
    private TextView tvEndDate;
    private TextView tvAllTime;
    private TextView tvThisMonth;
    private TextView tvLast30Days;
    private TextView tvLastMonth;
    private TextView tvThisQuarter;
    private TextView tvLastYear;
    // Set once the user changes the selection; closing then reports it instead of dismissing.
    private boolean changed=false;

    /**
     * The caller supplies the initial filter code and its range along with the all-time range;
     * nothing is computed until the dialog is created and started.
     */
    public ReportFilterDialog(@NonNull Activity context, int themeResId, MyApplication app,long originStartTime,long originEndTime,long startTime,long endTime,int filter) {
        super(context,themeResId);
        activity = context;
        this.app = app;
        this.originStartTime =originStartTime;
        this.originEndTime = originEndTime;
        this.filter = filter;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * Restores the caller's full range rather than computing one, so this is the only preset that
     * does not depend on the current date.
     */
    private void selectAllTime()
    {
        filter = 0;
        startTime = originStartTime;
        endTime = originEndTime;
    }

    /**
     * The end is today and the start is 30 days earlier, both from the same Calendar.
     */
    private void selectLast30Days()
    {
        filter = 2;

        Calendar calendar =Calendar.getInstance();
        // These clear the time fields before endTime is read, so the end is taken from today's
        // date rather than the exact current instant.
        calendar.clear(Calendar.HOUR_OF_DAY);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        endTime = calendar.getTime().getTime();
        // Because the calendar is lenient, going below day 1 rolls into the previous year; for
        // example, day 10 minus 30 gives day -20, which lands in late December of the prior year.
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR)-30);
        startTime = calendar.getTime().getTime();
        calendar.clear();
    }

    /**
     * Builds two calendars: one for the first day and one for the last day of the previous month.
     */
    private void selectLastMonth()
    {
        filter = 3;

        Calendar calendar =Calendar.getInstance();
        // In January this sets month -1, which the lenient calendar normalizes to December of the
        // previous year.
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)-1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        startTime = calendar.getTime().getTime();

        Calendar calendar1 = Calendar.getInstance();
        calendar1.set(Calendar.MONTH, calendar1.get(Calendar.MONTH)-1);
        calendar1.set(Calendar.DAY_OF_MONTH, 1);
        // roll changes only the day and never the month, so rolling day 1 back by one lands on the
        // last day of the same month; for April, day 1 becomes April 30.
        calendar1.roll(Calendar.DATE, -1);
        calendar1.set(Calendar.DAY_OF_MONTH, calendar1.get(Calendar.DAY_OF_MONTH));
        calendar1.clear(Calendar.HOUR);
        calendar1.clear(Calendar.MINUTE);
        calendar1.clear(Calendar.SECOND);
        endTime = calendar1.getTime().getTime();
        calendar.clear();
        calendar1.clear();
    }

    /**
     * The start is January 1 of the previous year and the end is the last day of that same year.
     */
    private void selectLastYear()
    {
        filter = 5;

        Calendar calendar =Calendar.getInstance();
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)-1);
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        calendar.clear(Calendar.HOUR_OF_DAY);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        startTime = calendar.getTime().getTime();

        Calendar calendar1 = Calendar.getInstance();
        calendar1.set(Calendar.YEAR, calendar1.get(Calendar.YEAR)-1);
        calendar1.set(Calendar.DAY_OF_YEAR, 1);
        // Rolling day-of-year 1 back by one wraps within the year to its last day (Dec 31) without
        // changing the year.
        calendar1.roll(Calendar.DAY_OF_YEAR, -1);
        calendar1.set(Calendar.DAY_OF_YEAR, calendar1.get(Calendar.DAY_OF_YEAR));
        calendar1.clear(Calendar.HOUR_OF_DAY);
        calendar1.clear(Calendar.MINUTE);
        calendar1.clear(Calendar.SECOND);
        endTime = calendar1.getTime().getTime();
        calendar.clear();
        calendar1.clear();
    }

    /**
     * Same approach as selectLastMonth, but without shifting the month, so the range runs from the
     * 1st to the last day of the current month.
     */
    private void selectThisMonth()
    {
        filter = 1;

        Calendar calendar =Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        startTime = calendar.getTime().getTime();

        Calendar calendar1 = Calendar.getInstance();
        calendar1.set(Calendar.DAY_OF_MONTH, 1);
        // roll keeps the month fixed, so day 1 becomes this month's last day, such as the 31st in
        // March or the 30th in June.
        calendar1.roll(Calendar.DATE, -1);
        calendar1.set(Calendar.DAY_OF_MONTH, calendar1.get(Calendar.DAY_OF_MONTH));
        calendar1.clear(Calendar.HOUR);
        calendar1.clear(Calendar.MINUTE);
        calendar1.clear(Calendar.SECOND);
        endTime = calendar1.getTime().getTime();
        calendar.clear();
        calendar1.clear();
    }

    /**
     * Works out the calendar quarter that contains today from the 1-based month, then builds both
     * bounds by reusing one Calendar.
     */
    private void selectThisQuarter()
    {
        filter = 4;

        int beginMonth=1;
        int endMonth=3;
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so one is added here and subtracted again when setting the
        // month.
        int month = calendar.get(Calendar.MONTH)+1;
        // The month's position in its quarter picks the bounds; for example, May (5) falls to the
        // else branch, giving 4 to 6, while March (3) gives 1 to 3 and January (1) gives 1 to 3.
        if(month==3||month==6||month==9||month==12){
            beginMonth = month-2;
            endMonth = month;
        }else if(month==1||month==4||month==7||month==10){
            beginMonth = month;
            endMonth = month+2;
        }else{
            beginMonth = month-1;
            endMonth = month+1;
        }

        calendar.set(Calendar.MONTH, beginMonth-1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.clear(Calendar.HOUR_OF_DAY);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        startTime = calendar.getTime().getTime();

        // The end reuses the same calendar: jump to the quarter's last month, take day 1, then
        // roll back to that month's last day, such as June 30 for the quarter that starts in
        // April.
        calendar.set(Calendar.MONTH, endMonth-1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.roll(Calendar.DATE, -1);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
        endTime = calendar.getTime().getTime();
        calendar.clear();
    }

    /**
     * Must run after setContentView, since every findViewById here looks up the layout set in
     * onCreate.
     */
    private void initViews() {
        originStartCalendar = Calendar.getInstance();
        originEndCalendar = Calendar.getInstance();
        originStartCalendar.setTimeInMillis(originStartTime);
        originEndCalendar.setTimeInMillis(originEndTime);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivClose = (ImageView) findViewById(R.id.iv_close);
        llCustomFilter = (LinearLayout) findViewById(R.id.ll_custom_filter);
        llStartDate = (LinearLayout) findViewById(R.id.ll_start_date);
        tvStartDateTitle = (TextView) findViewById(R.id.tv_start_date_title);
        tvStartDate = (TextView) findViewById(R.id.tv_start_date);
        lineDate = (View) findViewById(R.id.line_date);
        llEndDate = (LinearLayout) findViewById(R.id.ll_end_date);
        tvEndDateTitle = (TextView) findViewById(R.id.tv_end_date_title);
        tvEndDate = (TextView) findViewById(R.id.tv_end_date);
        tvAllTime = (TextView) findViewById(R.id.tv_all_time);
        tvThisMonth = (TextView) findViewById(R.id.tv_this_month);
        tvLast30Days = (TextView) findViewById(R.id.tv_last_30_day);
        tvLastMonth = (TextView) findViewById(R.id.tv_last_month);
        tvThisQuarter = (TextView) findViewById(R.id.tv_this_quarter);
        tvLastYear = (TextView) findViewById(R.id.tv_last_year);

        // This dialog handles each click through its own onClick switch.
        ivClose.setOnClickListener(this);
        llStartDate.setOnClickListener(this);
        llEndDate.setOnClickListener(this);
        tvAllTime.setOnClickListener(this);
        tvThisMonth.setOnClickListener(this);
        tvLast30Days.setOnClickListener(this);
        tvLastMonth.setOnClickListener(this);
        tvThisQuarter.setOnClickListener(this);
        tvLastYear.setOnClickListener(this);

        // With cancel and outside-touch disabled, the close icon is the only way shown here to
        // leave the dialog.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        Window window = this.getWindow();
        // The window sits at the bottom with the slide animation style, and is stretched to match
        // the parent in both directions.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogInAndOutAnim);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT; // 全屏宽
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT; // 全屏高
        window.setAttributes(lp);
    }

    /**
     * When the selection changed, this only reports it to the listener and does not dismiss the
     * dialog itself; with no listener set, nothing happens. When nothing changed, it just
     * dismisses.
     */
    private void applyOrDismiss() {

        if(changed){
            if(listener!=null) {
                listener.onFilterSelected(filter, startTime, endTime);
            }
        }else {
            dismiss();
        }
    }

    /**
     * Resets all six preset buttons to the unselected style, then highlights only the one matching
     * the code; for -1 (custom dates) none stays highlighted.
     */
    private void updateFilterUi(int filter){
        tvAllTime.setTextColor(activity.getColor(R.color.color_ff222222));
        tvThisMonth.setTextColor(activity.getColor(R.color.color_ff222222));
        tvLast30Days.setTextColor(activity.getColor(R.color.color_ff222222));
        tvLastMonth.setTextColor(activity.getColor(R.color.color_ff222222));
        tvThisQuarter.setTextColor(activity.getColor(R.color.color_ff222222));
        tvLastYear.setTextColor(activity.getColor(R.color.color_ff222222));
        tvAllTime.setBackgroundResource(R.drawable.solid_ededed_13);
        tvThisMonth.setBackgroundResource(R.drawable.solid_ededed_13);
        tvLast30Days.setBackgroundResource(R.drawable.solid_ededed_13);
        tvLastMonth.setBackgroundResource(R.drawable.solid_ededed_13);
        tvThisQuarter.setBackgroundResource(R.drawable.solid_ededed_13);
        tvLastYear.setBackgroundResource(R.drawable.solid_ededed_13);
        switch (filter){
            // Re-applies the full range here as well, so starting with code 0 shows the caller's
            // all-time bounds even if other bounds were passed in.
            case 0:
                startTime = originStartTime;
                endTime = originEndTime;
                tvAllTime.setTextColor(activity.getColor(R.color.white));
                tvAllTime.setBackgroundResource(R.drawable.solid_222222_13);
                break;
            case 1:
                tvThisMonth.setTextColor(activity.getColor(R.color.white));
                tvThisMonth.setBackgroundResource(R.drawable.solid_222222_13);
                break;
            case 2:
                tvLast30Days.setTextColor(activity.getColor(R.color.white));
                tvLast30Days.setBackgroundResource(R.drawable.solid_222222_13);
                break;
            case 3:
                tvLastMonth.setTextColor(activity.getColor(R.color.white));
                tvLastMonth.setBackgroundResource(R.drawable.solid_222222_13);
                break;
            case 4:
                tvThisQuarter.setTextColor(activity.getColor(R.color.white));
                tvThisQuarter.setBackgroundResource(R.drawable.solid_222222_13);
                break;
            case 5:
                tvLastYear.setTextColor(activity.getColor(R.color.white));
                tvLastYear.setBackgroundResource(R.drawable.solid_222222_13);
                break;
        }
        // The labels are always rewritten from the current fields, using the date format index
        // stored in preferences, which defaults to 5 when unset.
        tvStartDate.setText(AppUtils.formatDate(new Date(startTime), preferences.getInt("Date_formatIndex", 5)));
        tvEndDate.setText(AppUtils.formatDate(new Date(endTime), preferences.getInt("Date_formatIndex", 5)));
    }

    /**
     * Opens a date picker for one bound: jumpt 1 edits the start and 2 edits the end, and the
     * picker opens on that bound's current date.
     */
    @SuppressLint("InflateParams")
    private void showDatePicker(int jumpt) {
        long time = jumpt==1?startTime:endTime;
        View view;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        view = activity.getLayoutInflater().inflate(R.layout.dialog_termslayout,null);
        final DatePicker datePicker = view.findViewById(R.id.terms_datepiker1);
        datePicker.setCalendarViewShown(false);
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // The month passes through unchanged because DatePicker and Calendar both count months
        // from zero.
        datePicker.init(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),null);
        builder.setView(view);
        builder.setPositiveButton(activity.getResources().getString(R.string.textview_button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Calendar calendar1 = Calendar.getInstance();
                // set() keeps the current time of day from getInstance, so a picked date carries
                // the current clock time until a start date clears it.
                calendar1.set(datePicker.getYear(),datePicker.getMonth(),datePicker.getDayOfMonth());
                // A picked start is set to midnight; if it falls after the end date shown in the
                // label (parsed back with the same format), the end moves to the same instant so
                // the range never inverts.
                if(jumpt==1)
                {
                    calendar1.set(Calendar.HOUR_OF_DAY, 0);
                    calendar1.set(Calendar.MINUTE, 0);
                    calendar1.set(Calendar.SECOND, 0);
                    calendar1.set(Calendar.MILLISECOND, 0);
                    startTime = calendar1.getTime().getTime();
                    if(calendar1.getTime().getTime()>AppUtils.
                            parseDate(tvEndDate.getText().toString(),preferences.getInt("Date_formatIndex",5)).getTime())
                    {
                        endTime = calendar1.getTime().getTime();
                    }
                }else if(jumpt==2)
                {
                    // endTime keeps the picked date with the current clock time; the time fields
                    // are then cleared only to compare against startTime and pull the start back
                    // if it would otherwise come after the end.
                    endTime = calendar1.getTime().getTime();
                    calendar1.clear(Calendar.HOUR_OF_DAY);
                    calendar1.clear(Calendar.MINUTE);
                    calendar1.clear(Calendar.SECOND);
                    if(calendar1.getTime().getTime()<startTime)
                    {
                        startTime = calendar1.getTime().getTime();
                    }
                }
                // Any confirmed pick counts as a change and turns the selection into custom (-1),
                // so no preset stays highlighted when the UI is redrawn.
                dialogInterface.cancel();
                changed = true;
                filter = -1;
                updateFilterUi(filter);
            }
        });
        builder.create().show();
    }

    /**
     * Preset buttons mark the state as changed only when they switch to a different code; picking
     * the active preset again still recomputes its range from the current date.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_close:
                applyOrDismiss();
                break;
            case R.id.ll_start_date:
                showDatePicker(1);
                break;
            case R.id.ll_end_date:
                showDatePicker(2);
                break;
            case R.id.tv_all_time:
                if(filter!=0){
                    changed = true;
                }
                selectAllTime();
                updateFilterUi(filter);
                break;
            case R.id.tv_this_month:
                if(filter!=1){
                    changed = true;
                }
                selectThisMonth();
                updateFilterUi(filter);
                break;
            case R.id.tv_last_30_day:
                if(filter!=2){
                    changed = true;
                }
                selectLast30Days();
                updateFilterUi(filter);
                break;
            case R.id.tv_last_month:
                if(filter!=3){
                    changed = true;
                }
                selectLastMonth();
                updateFilterUi(filter);;
                break;
            case R.id.tv_this_quarter:
                if(filter!=4){
                    changed = true;
                }
                selectThisQuarter();
                updateFilterUi(filter);;
                break;
            case R.id.tv_last_year:
                if(filter!=5){
                    changed = true;
                }
                selectLastYear();
                updateFilterUi(filter);
                break;
        }
    }

    /**
     * Preferences must be loaded before initViews and before any updateFilterUi call, since the
     * date labels read the format index from them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = app.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        setContentView(R.layout.report_filter_layout);
        initViews();
    }

    /**
     * Redraws the highlight and date labels from the constructor's values each time the dialog is
     * shown.
     */
    @Override
    protected void onStart() {
        super.onStart();
        refreshSelection();
    }

    private void refreshSelection() {
        updateFilterUi(filter);
    }

    /**
     * The listener receives the result when the close button is pressed after a change; set it
     * before showing the dialog, or that result is lost.
     */
    public void setFilterListener(FilterListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the filter code (see the filter field) and the range bounds as epoch millis.
     */
    public interface FilterListener {
        void onFilterSelected(int filterType, long fromTime, long toTime);
    }
}
