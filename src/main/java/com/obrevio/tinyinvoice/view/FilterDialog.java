/*
 * A bottom dialog for choosing a date filter (all time, a year, a quarter, a month or a custom
 * range) and saving it to shared preferences under keys suffixed for one of six record scopes.
 * onCreate loads the preferences and the year-start month, then binds the views. onStart builds
 * the year list from the initial start and end dates, restores the scope's saved choice and shows
 * its panel. Other clicks move shared indices, dates and customRangeType, then redraw the views.
 * The close button turns those values into start and end millis, commits them for the scope, then
 * notifies the listener.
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
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.yanzhenjie.recyclerview.swipe.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

import app.db.DatabaseAccess;
import app.util.AppLog;
import app.util.AppUtils;

/**
 * The FilterDialog lets the user choose a date range filter for a list of records
 */
public class FilterDialog extends Dialog implements Handler.Callback, View.OnClickListener {

    /**
     * Host activity, used for colours, drawables, the layout inflater and as the parent of the
     * date picker dialog.
     */
    private Activity activity;
    private MyApplication app;
    /**
     * Messages sent through this handler reach handleMessage of this dialog, which handles none of
     * them.
     */
    private Handler handler = new Handler(this);
    private String filterLabel = "";
    /**
     * The two initial millis give the span of years offered, through populateLists. They are also
     * the fallback custom start and end when restoreFilter finds no saved custom dates.
     */
    private long initialStartMillis = 0;
    private long initialEndMillis = 0;
    /**
     * Chooses which panel showPanelForType reveals and which branch each save method takes.
     * restoreFilter sets it from preferences before the first panel is shown.
     */
    private int filterType = 0;     // Filter type: 0 = show all, 1 = yearly, 2 = quarterly, 3 = monthly, 4 = custom
    /**
     * Picks the key suffix that the save and restore methods use. A value outside 0 to 5 matches
     * no case in either, so nothing is read or written, although the listener is still called on
     * close.
     */
    private int filterScope = 0;    // Filter scope: 0 = Invoice, 1 = Estimate, 2 = Purchase order, 3 = Credit memo, 4 = Expense, 5 = Time

    /**
     * First month of the year, from 1 to 12, used only by setQuarterRange. onCreate replaces this
     * default from the "setting_yearstarts" preference, and 1 makes quarters follow the calendar
     * year.
     */
    int yearStartMonth = 1;
    Integer selectedYear = 2024;
    /**
     * Calendar years of the initial start and end dates, set in populateLists. The years list
     * holds every year between them, both ends included.
     */
    int startYear = 0;
    int endYear = 0;
    int spareInt1 = 0;
    int spareInt2 = 0;
    /**
     * Ascending run of consecutive years shared by the year, quarter and month panels. yearIndex,
     * quarterYearIndex and monthYearIndex each point into it, and it is empty when the end year
     * precedes the start year.
     */
    private ArrayList<Integer> years = new ArrayList<>();
    /**
     * Month labels from AppUtils.getMonthNames. The grid position monthIndex is saved as
     * monthIndex + 1.
     */
    private ArrayList<String> monthNames = new ArrayList<>();

    /**
     * May be null. saveFilterByScope calls it after every close-button save.
     */
    private OnFilterAppliedListener filterListener;

    /**
     * An interface used to notify the caller that the filter settings have been saved
     */
    public interface OnFilterAppliedListener {
        /**
         * Called after the save method for the current scope has committed its keys to
         * preferences.
         */
        void onFilterApplied();
    }

    /**
     * Every view field below is looked up in initViews from R.layout.filter_invoice_layout, so
     * none may be used before onCreate has run.
     */
    private ImageView filterCloseButton;
    private TextView allTimeButton;
    private TextView yearButton;
    private TextView quarterButton;
    private TextView monthButton;
    private TextView customButton;
    private ConstraintLayout yearFilterLayout;
    private ImageView yearReduce;
    private ImageView yearAdd;
    private TextView yearText1;
    private TextView yearText2;
    private TextView yearText3;
    private TextView yearTextView4;
    private Flow yearFlow;
    private SwipeRecyclerView yearList;
    private ConstraintLayout quarterFilterLayout;
    private ImageView quarterYearReduce;
    private ImageView quarterYearAdd;
    private TextView quarterYearText;
    private TextView q1Text;
    private TextView q2Text;
    private TextView q3Text;
    private TextView q4Text;
    private LinearLayout quarterFlow;
    private ConstraintLayout monthFilterLayout;
    private ImageView monthYearReduce;
    private ImageView monthYearAdd;
    private TextView monthYearText;
    private SwipeRecyclerView monthList;
    private LinearLayout customFilterLayout;
    private LinearLayout startDateLayout;
    private TextView startDateTitleText;
    private TextView startDateText;
    private LinearLayout endDateLayout;
    private TextView endDateTitleText;
    private TextView endDateText;
    private TextView thisWeekTextView;
    private TextView last7DayTextView;
    private TextView thisMonthTextView;
    private TextView last30DayTextView;
    private TextView thisQuarterTextView;
    private TextView thisYearTextView;
    private TextView filterTitle;

    /**
     * The four fixed year labels, in the same order as ids year_text1 to year_text4; onClick maps
     * those ids to yearIndex 0 to 3.
     */
    private TextView[] yearTextViews;
    /**
     * Q1 to Q4 in order, so array position equals quarterIndex and refreshQuarterButtons
     * highlights by position.
     */
    private TextView[] quarterTextViews;

    /**
     * Set from the initial millis in initViews. Only their YEAR fields are read, by populateLists.
     */
    Calendar startCalendar;
    Calendar endCalendar;

    /**
     * Both adapters are rebuilt by populateLists on every onStart, so they follow the current
     * years and monthNames.
     */
    MyAdapter monthAdapter;
    YearAdapter yearAdapter;
    /**
     * Set to true by the click handlers that change a selection or open the date picker.
     */
    private Boolean userChanged = false;

    private DatabaseAccess databaseAccess;
    /**
     * The editor is created once in onCreate and reused by every save method, each of which
     * finishes with commit().
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    /**
     * Constructor method for the class.
     * @param context The calling activity
     * @param themeResId the dialog theme Resource ID
     * @param app The application object
     * @param initialStartMillis The initial filter start date in milliseconds
     * @param initialEndMillis The initial filter end date in milliseconds
     * @param scope The scope of the filter determines its use. 0 = invoice, 1 = estimate, 2 = purchase order, 3 = credit memo, 4 = expense, 5 = time
     */
    public FilterDialog(@NonNull Activity context, int themeResId, MyApplication app, long initialStartMillis, long initialEndMillis, int scope) {
        // The theme resource chooses the dialog style. The content view is not set until onCreate,
        // so no view field may be touched in this constructor.
        super(context, themeResId);
        this.activity = context;
        this.app = app;
        this.filterLabel = filterLabel;
        // Kept for onStart, where they bound the year list and seed the custom dates.
        this.initialStartMillis = initialStartMillis;
        this.initialEndMillis = initialEndMillis;
        this.filterScope = scope;
    }

    /**
     * Update the display settings of the date range buttons.
     * @param type The index of the selected button
     */
    private void updateRangeButtons(int type) {

        // Redraws both custom date labels from the current millis, formatted with the preference
        // "Date_formatIndex" and falling back to 5. showDatePicker later parses endDateText with
        // the same index, so the label and the parse must share one format.
        startDateText.setText(AppUtils.formatDate(new Date(startDateMillis), preferences.getInt("Date_formatIndex", 5)));
        endDateText.setText(AppUtils.formatDate(new Date(endDateMillis), preferences.getInt("Date_formatIndex", 5)));

        // Every preset chip is first reset to dark text on the light background, so at most one
        // ends up highlighted by the switch below.
        thisWeekTextView.setTextColor(activity.getColor(R.color.color_ff222222));
        last7DayTextView.setTextColor(activity.getColor(R.color.color_ff222222));
        thisMonthTextView.setTextColor(activity.getColor(R.color.color_ff222222));
        last30DayTextView.setTextColor(activity.getColor(R.color.color_ff222222));
        thisQuarterTextView.setTextColor(activity.getColor(R.color.color_ff222222));
        thisYearTextView.setTextColor(activity.getColor(R.color.color_ff222222));

        thisWeekTextView.setBackgroundResource(R.drawable.solid_ededed_13);
        last7DayTextView.setBackgroundResource(R.drawable.solid_ededed_13);
        thisMonthTextView.setBackgroundResource(R.drawable.solid_ededed_13);
        last30DayTextView.setBackgroundResource(R.drawable.solid_ededed_13);
        thisQuarterTextView.setBackgroundResource(R.drawable.solid_ededed_13);
        thisYearTextView.setBackgroundResource(R.drawable.solid_ededed_13);

        // type follows customRangeType: 1 this week, 2 last 7 days, 3 this month, 4 last 30 days,
        // 5 this quarter, 6 this year. Values 0 (dates picked by hand), -1 (nothing saved) and any
        // other value leave every chip unselected.
        switch (type) {
            case 1:
                thisWeekTextView.setTextColor(activity.getColor(R.color.white));
                thisWeekTextView.setBackgroundResource(R.drawable.solid_222222_13);
                break;
            case 2:
                last7DayTextView.setTextColor(activity.getColor(R.color.white));
                last7DayTextView.setBackgroundResource(R.drawable.solid_222222_13);
                break;
            case 3:
                thisMonthTextView.setTextColor(activity.getColor(R.color.white));
                thisMonthTextView.setBackgroundResource(R.drawable.solid_222222_13);
                break;
            case 4:
                last30DayTextView.setTextColor(activity.getColor(R.color.white));
                last30DayTextView.setBackgroundResource(R.drawable.solid_222222_13);
                break;
            case 5:
                thisQuarterTextView.setTextColor(activity.getColor(R.color.white));
                thisQuarterTextView.setBackgroundResource(R.drawable.solid_222222_13);
                break;
            case 6:
                thisYearTextView.setTextColor(activity.getColor(R.color.white));
                thisYearTextView.setBackgroundResource(R.drawable.solid_222222_13);
                break;
            case 0:
            default:
                break;
        }


        // Registered again on each call, and setOnShowListener on a Dialog keeps only the latest
        // listener. The listener only writes a debug log.
        this.setOnShowListener(new OnShowListener() {

            @Override
            public void onShow(DialogInterface arg0) {
                AppLog.logDebug("setOnShowListener");
            }
        });

    }

    /**
     * Output of setYearRange, setQuarterRange and setMonthRange. The save methods read these
     * straight after the call, and custom ranges never use them.
     */
    long rangeStartMillis = 0;
    long rangeEndMillis = 0;

    /**
     * Set the DateRange for a month, based on a month and year.
     * @param year The year for the filter range
     * @param month The month for the filter range
     */
    private void setMonthRange(int year, int month) {
        // Produces local midnight on the first of the month in rangeStartMillis and local midnight
        // on its last day in rangeEndMillis.
        Calendar fromDate = Calendar.getInstance();
        Calendar toDate = Calendar.getInstance();

        // clear() unsets every field, including the current time of day, so the result depends
        // only on the year, month and day set next.
        fromDate.clear();
        toDate.clear();

        fromDate.set(Calendar.YEAR, year);
        // Calendar months are zero-based, so month 1, January, becomes 0 and month 12 becomes 11.
        fromDate.set(Calendar.MONTH, month - 1);
        fromDate.set(Calendar.DATE, 1);
        fromDate.clear(Calendar.HOUR_OF_DAY);
        fromDate.clear(Calendar.MINUTE);
        fromDate.clear(Calendar.SECOND);
        rangeStartMillis = fromDate.getTime().getTime();
        int days;
        // Rolling DAY_OF_MONTH back from 1 wraps to the last day of the same month without
        // changing the month. For example, year 2024 and month 2 give day 29, so the end is 29
        // February 2024 at 00:00.
        fromDate.set(Calendar.DAY_OF_MONTH, 1);
        fromDate.roll(Calendar.DAY_OF_MONTH, -1);
        days = fromDate.get(Calendar.DAY_OF_MONTH);
        fromDate.set(Calendar.DAY_OF_MONTH, days);

        // Both ends are at midnight, so the end value marks the start of the month's last day.
        rangeEndMillis = fromDate.getTime().getTime();

    }

    /**
     * Set the DateRange for a Quarter.
     * @param year The year for the filter range
     * @param quarter The quarter for the filter range
     */
    private void setQuarterRange(int year, int quarter) {
        Calendar fromDate = Calendar.getInstance();
        Calendar toDate = Calendar.getInstance();

        fromDate.clear();
        toDate.clear();


        // year is the year label shown on the quarter panel. When the year starts after January,
        // quarter 1 of that label begins in the previous calendar year; for example,
        // yearStartMonth 4 and year 2024 make Q1 April to June 2023.
        int startYear;
        int startMonth;
        int endYear;
        int endMonth;
        if(yearStartMonth>1){
            startYear = year - 1;
        } else{
            startYear = year;
        }

        // Quarters begin three months apart from yearStartMonth, and a start past 12 moves into
        // the next calendar year. With yearStartMonth 4 and Q4, the start is 4 + 9 = 13, which
        // becomes January of startYear + 1, so Q4 of 2024 runs from January to March 2024.
        startMonth = yearStartMonth + (quarter - 1) * 3;
        if (startMonth > 12){
            startMonth = startMonth - 12;
            startYear  = startYear + 1;
        }
        // An end month of 13 wraps to January of the following year. For example, yearStartMonth 2
        // and Q4 of 2024 give a start in November 2023 and an end in January 2024.
        endMonth = startMonth+2;
        if (endMonth == 13){
            endYear = startYear + 1;
            endMonth = 1;
        } else {
            endYear = startYear;
        }

        AppLog.logDebug("q_year:"+year+",Q:"+quarter);
        AppLog.logDebug("startyear:"+startYear+",startMonth:"+startMonth);
        AppLog.logDebug("endMonth:"+endMonth+",endyear:"+endYear);



        // fromDate was cleared, so the start is exactly local midnight on day 1 of startMonth;
        // startMonth - 1 turns it zero-based.
        fromDate.set(Calendar.YEAR, startYear);
        fromDate.set(Calendar.MONTH, startMonth - 1);
        fromDate.set(Calendar.DATE, 1);
        fromDate.clear(Calendar.HOUR_OF_DAY);
        fromDate.clear(Calendar.MINUTE);
        fromDate.clear(Calendar.SECOND);
        rangeStartMillis = fromDate.getTime().getTime();
        // The end is built on day 1 of endMonth and then rolled back within that month to its last
        // day. With endMonth 6 the day becomes 30, so the end is midnight on 30 June.
        toDate.set(Calendar.YEAR, endYear);
        toDate.set(Calendar.MONTH, endMonth - 1);
        toDate.set(Calendar.DATE, 1);
        int days;
        toDate.roll(Calendar.DAY_OF_MONTH, -1);
        days = toDate.get(Calendar.DAY_OF_MONTH);
        toDate.set(Calendar.DAY_OF_MONTH, days);
        toDate.clear(Calendar.HOUR_OF_DAY);
        toDate.clear(Calendar.MINUTE);
        toDate.clear(Calendar.SECOND);
        rangeEndMillis = toDate.getTime().getTime();
    }

    /**
     * Set the DateRange for a year.
     * @param year The year for the filter range
     */
    private void setYearRange(int year) {
        // Uses calendar years whatever yearStartMonth holds. The start is local midnight on 1
        // January and the end is local midnight on the year's last day.
        Calendar fromDate = Calendar.getInstance();
        Calendar toDate = Calendar.getInstance();

        fromDate.clear();
        toDate.clear();

        fromDate.set(Calendar.YEAR, year);
        fromDate.set(Calendar.DAY_OF_YEAR, 1);
        fromDate.clear(Calendar.HOUR_OF_DAY);
        fromDate.clear(Calendar.MINUTE);
        fromDate.clear(Calendar.SECOND);
        rangeStartMillis = fromDate.getTime().getTime();
        toDate.set(Calendar.YEAR, year);
        toDate.set(Calendar.DAY_OF_YEAR, 1);
        int days;
        // Rolling DAY_OF_YEAR back from 1 wraps to the last day of the same year: 366 for a leap
        // year such as 2024, 365 otherwise.
        toDate.roll(Calendar.DAY_OF_YEAR, -1);
        days = toDate.get(Calendar.DAY_OF_YEAR);
        toDate.set(Calendar.DAY_OF_YEAR, days);
        toDate.clear(Calendar.HOUR_OF_DAY);
        toDate.clear(Calendar.MINUTE);
        toDate.clear(Calendar.SECOND);
        rangeEndMillis = toDate.getTime().getTime();
    }

    /**
     * Refresh the display values for year and month on the month selection screen.
     */
    private void refreshMonthYear() {

        // An empty years list skips the whole refresh, so years.get(monthYearIndex) is never
        // called on it.
        if (years.size() > 0) {
            monthYearText.setText(String.valueOf(years.get(monthYearIndex)));

            // The reduce arrow is greyed and disabled at the first year and the add arrow at the
            // last. This matches the bounds checks on month_year_reduce and month_year_add in
            // onClick.
            if (monthYearIndex == 0) {
                monthYearReduce.setBackground(ContextCompat.getDrawable(activity, R.drawable.icon_alink_right_disabled));
                monthYearReduce.setEnabled(false);
            } else {
                monthYearReduce.setBackground(ContextCompat.getDrawable(activity, R.drawable.icon_alink_right));
                monthYearReduce.setEnabled(true);
            }
            if (monthYearIndex >= years.size() - 1) {
                monthYearAdd.setEnabled(false);
                monthYearAdd.setBackground(ContextCompat.getDrawable(activity, R.drawable.icon_alink_left_disabled));
            } else {
                monthYearAdd.setEnabled(true);
                monthYearAdd.setBackground(ContextCompat.getDrawable(activity, R.drawable.icon_alink_left));
            }
        }
    }

    /**
     * Highlight the selected quarter button on the quarter selection screen.
     */
    private void refreshQuarterButtons() {
        // The button at quarterIndex gets the shaded drawable and the rest get plain white.
        // Setting either one replaces the whole background, so no old highlight remains.
        for (int i = 0; i < quarterTextViews.length; i++) {
            // Check if the two integers are equal
            if (quarterIndex == i) {
                quarterTextViews[i].setBackground(ContextCompat.getDrawable(activity, R.drawable.solid_ededed_8));
            } else {
                quarterTextViews[i].setBackgroundColor(ContextCompat.getColor(activity, R.color.color_ffffffff));
            }
        }
    }

    /**
     * Refresh the display values for year and quarter on the quarter selection screen.
     */
    private void refreshQuarterYear() {

        // Same bounds and arrow rules as refreshMonthYear, applied to quarterYearIndex. The label
        // written here is what the save methods parse back as the quarter's year.
        if (years.size() > 0) {
            quarterYearText.setText(String.valueOf(years.get(quarterYearIndex)));

            if (quarterYearIndex == 0) {
                quarterYearReduce.setBackground(ContextCompat.getDrawable(activity, R.drawable.icon_alink_right_disabled));
                quarterYearReduce.setEnabled(false);
            } else {
                quarterYearReduce.setBackground(ContextCompat.getDrawable(activity, R.drawable.icon_alink_right));
                quarterYearReduce.setEnabled(true);
            }
            if (quarterYearIndex >= years.size() - 1) {
                quarterYearAdd.setEnabled(false);
                quarterYearAdd.setBackground(ContextCompat.getDrawable(activity, R.drawable.icon_alink_left_disabled));
            } else {
                quarterYearAdd.setEnabled(true);
                quarterYearAdd.setBackground(ContextCompat.getDrawable(activity, R.drawable.icon_alink_left));
            }
        }
    }


    /**
     * yearBaseIndex is added to yearIndex wherever a save method reads a year. It stays 0, so
     * yearIndex alone selects the year.
     */
    int yearBaseIndex = 0;
    /**
     * The year indices point into years, and onClick keeps them between 0 and years.size() - 1.
     * quarterIndex (0 to 3) and monthIndex are zero-based, and the save methods store them plus
     * one.
     */
    int yearIndex = 0;      // Index in the array for yearly filter
    int quarterIndex = 0;   // Index in the array for quarterly filter
    int quarterYearIndex = 0;
    int monthIndex = 0;     // Index in the array for monthly filter
    int monthYearIndex = 0;

    /**
     * Bind the current list of years to the horizontal scroll view
     */
    private void bindYearList() {
        // YearAdapter copies the list when it is built, so a change to years needs a new adapter
        // rather than a notify. populateLists calls this method after refilling years.
        this.yearAdapter = new YearAdapter(activity, years);
        yearList.setAdapter(yearAdapter);
    }

    /**
     * The custom range in millis, filled by the presets, the date picker or restoreFilter, and
     * saved unchanged for filter type 4.
     */
    private long startDateMillis = 0;
    private long endDateMillis = 0;
    /**
     * Records which preset built the custom range: 1 to 6 as in updateRangeButtons, 0 for dates
     * picked by hand and -1 when none was saved.
     */
    private int customRangeType = -1;

    /**
     * Open a date picker window for the date range buttons
     *
     * @param type The type of button used to open the date picker
     */
    @SuppressLint("InflateParams")
    private void showDatePicker(final int type) {

        // Marks the range as hand-picked as soon as the picker opens, so no preset chip is
        // highlighted after it.
        customRangeType = 0;

        long initDate;

        // type 1 edits the start date; any other value edits the end date, and the OK handler acts
        // only on types 1 and 2.
        if (type == 1) {
            initDate = startDateMillis;
        } else {
            initDate = endDateMillis;
        }

        AlertDialog.Builder dialog_datePicker = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        LayoutInflater inflater = activity.getLayoutInflater();
        View datePicker = inflater.inflate(R.layout.dialog_termslayout, null);
        final DatePicker pickerlayout = (DatePicker) datePicker.findViewById(R.id.terms_datepiker1);

        // Shows spinners only, and blocking descendant focus keeps the spinner fields from taking
        // focus for typing.
        pickerlayout.setCalendarViewShown(false);
        pickerlayout.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        Calendar initCalendar = Calendar.getInstance();
        initCalendar.setTimeInMillis(initDate);

        // DatePicker months are zero-based like Calendar.MONTH, so the value passes straight
        // through. With a null listener, the chosen date is read only when OK is pressed.
        pickerlayout.init(initCalendar.get(Calendar.YEAR), initCalendar.get(Calendar.MONTH), initCalendar.get(Calendar.DAY_OF_MONTH), null);
        dialog_datePicker.setView(datePicker);

        dialog_datePicker.setPositiveButton(activity.getResources().getString(R.string.textview_button_ok),
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {

                        Calendar fromDate = Calendar.getInstance();
                        // Only year, month and day are replaced. The hour, minute and second of
                        // the current time remain in fromDate until a start date clears them.
                        fromDate.set(pickerlayout.getYear(), pickerlayout.getMonth(), pickerlayout.getDayOfMonth());

                        // A new start is set to exact local midnight. If it falls after the end
                        // date shown on screen, parsed back from endDateText, the end moves to the
                        // same instant; for example, an end of 10 March and a start of 15 March
                        // leave both at 15 March 00:00.
                        if (type == 1) {
                            fromDate.set(Calendar.HOUR_OF_DAY, 0);
                            fromDate.set(Calendar.MINUTE, 0);
                            fromDate.set(Calendar.SECOND, 0);
                            fromDate.set(Calendar.MILLISECOND, 0);
                            startDateMillis = fromDate.getTime().getTime();
                            if (fromDate.getTime().getTime() > AppUtils.parseDate(endDateText.getText().toString(), preferences.getInt("Date_formatIndex", 5)).getTime()) {
                                endDateMillis = fromDate.getTime().getTime();
                            }
                        } else if (type == 2) {
                            // A new end keeps the current time of day. The copy compared with the
                            // start has its hour, minute and second fields cleared, and when that
                            // lies before the start, the start is moved back to it.
                            endDateMillis = fromDate.getTime().getTime();
                            fromDate.clear(Calendar.HOUR_OF_DAY);
                            fromDate.clear(Calendar.MINUTE);
                            fromDate.clear(Calendar.SECOND);
                            if (fromDate.getTime().getTime() < startDateMillis) {
                                startDateMillis = fromDate.getTime().getTime();
                            }
                        }


                        // Closes the picker. updateRangeButtons(-1) then redraws both date labels
                        // and leaves every preset chip unselected, which matches customRangeType
                        // 0.
                        dialog.cancel();

                        updateRangeButtons(-1);

                    }
                });

        AlertDialog add_datepick_confirm_dialog = dialog_datePicker.create();

        add_datepick_confirm_dialog.show();
    }

    /**
     * Refresh the display values for the year on the Yearly filter selection screen.
     */
    private void refreshYearList() {
        // Does nothing for an empty list. Otherwise it scrolls the horizontal list to yearIndex,
        // sets the arrow states as the other panels do, and rebinds the list so YearAdapter
        // re-shades the item at yearIndex.
        if (years.size() > 0) {
            yearList.smoothScrollToPosition(yearIndex);
            if (yearIndex == 0) {
                yearReduce.setBackground(ContextCompat.getDrawable(activity, R.drawable.icon_alink_right_disabled));
                yearReduce.setEnabled(false);
            } else {
                yearReduce.setBackground(ContextCompat.getDrawable(activity, R.drawable.icon_alink_right));
                yearReduce.setEnabled(true);
            }
            if (yearIndex >= years.size() - 1) {
                yearAdd.setEnabled(false);
                yearAdd.setBackground(ContextCompat.getDrawable(activity, R.drawable.icon_alink_left_disabled));
            } else {
                yearAdd.setEnabled(true);
                yearAdd.setBackground(ContextCompat.getDrawable(activity, R.drawable.icon_alink_left));
            }
            if (yearAdapter != null) {
                yearAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Generate the lists of years and months for the filter selection screens
     */
    private void populateLists() {

        AppLog.logDebug("StartDate:"+initialStartMillis+",filter_EndDate2:"+rangeEndMillis);
        // The year span runs from the initial start year to the initial end year, inclusive. For
        // example, 2021 to 2024 gives yearSize 3 and the list 2021, 2022, 2023, 2024, while an end
        // year before the start gives yearSize below 0 and an empty list.
        startYear = startCalendar.get(Calendar.YEAR);

        endYear = endCalendar.get(Calendar.YEAR);

        int yearSize = endYear - startYear;

        AppLog.logDebug("StartYear:" + startYear + ",EndYear:" + endYear + ",YearSize:" + yearSize);

        // Cleared first because onStart runs on each show of the dialog, and the lists would
        // otherwise grow every time.
        years.clear();
        for (int i = 0; i < yearSize + 1; i++) {
            years.add(startYear + i);
        }
        AppLog.logDebug("StartYear:" + startYear + ",EndYear:" + endYear + ",YearSize:" + yearSize + ",yearlist:" + years.size());

        monthNames.clear();
        String[] months = AppUtils.getMonthNames(activity);
        for (int i = 0; i < months.length; i++) {
            monthNames.add(months[i]);
        }
        AppLog.logDebug("StartYear:" + startYear + ",EndYear:" + endYear + ",YearSize:" + yearSize + ",monthslist:" + monthNames.size());

        // MyAdapter holds this same monthNames list rather than a copy, so notifyDataSetChanged is
        // enough after the list changes.
        monthAdapter = new MyAdapter(activity, monthNames);
        monthList.setAdapter(monthAdapter);

        bindYearList();
    }

    /**
     * Show the screen based on the selected button and reset the buttons to their default colours
     */
    private void showPanelForType() {
        // All four panels are hidden and all five type buttons whitened, then only filterType's
        // button is shaded and its panel shown. All time (0) has no panel, and a type outside 0 to
        // 4 leaves everything hidden.
        yearFilterLayout.setVisibility(View.GONE);
        quarterFilterLayout.setVisibility(View.GONE);
        monthFilterLayout.setVisibility(View.GONE);
        customFilterLayout.setVisibility(View.GONE);

        allTimeButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_ffffffff));
        yearButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_ffffffff));
        quarterButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_ffffffff));
        monthButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_ffffffff));
        customButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_ffffffff));

        switch (filterType) {
            case 0:
                allTimeButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.solid_ededed_8));
                break;
            case 1:
                yearButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.solid_ededed_8));
                yearFilterLayout.setVisibility(View.VISIBLE);
                // The year, quarter and month panels refresh their arrows and highlights on the
                // way in, because the indices may have changed while they were hidden.
                refreshYearList();
                break;
            case 2:
                quarterButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.solid_ededed_8));
                quarterFilterLayout.setVisibility(View.VISIBLE);
                refreshQuarterButtons();
                refreshQuarterYear();
                break;
            case 3:
                monthButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.solid_ededed_8));
                monthFilterLayout.setVisibility(View.VISIBLE);
                if (monthAdapter != null) {
                    monthAdapter.notifyDataSetChanged();
                }
                refreshMonthYear();
                break;
            case 4:
                customButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.solid_ededed_8));
                customFilterLayout.setVisibility(View.VISIBLE);
                // Redraws the custom dates and highlights the chip for customRangeType, if it
                // names a preset.
                updateRangeButtons(customRangeType);
                break;
        }
    }

    /**
     * Set the date range from 30 days ago to today
     */
    private void selectLast30Days() {
        // The end is taken from now and the start is 30 days earlier. A DAY_OF_YEAR below 1 is
        // accepted by the lenient calendar and moves back into the previous year; for example, 10
        // January gives day -20, which resolves to 11 December.
        customRangeType = 4;
        Calendar toDate = Calendar.getInstance();
        toDate.clear(Calendar.HOUR_OF_DAY);
        toDate.clear(Calendar.MINUTE);
        toDate.clear(Calendar.SECOND);
        endDateMillis = toDate.getTime().getTime();

        toDate.set(Calendar.DAY_OF_YEAR, toDate.get(Calendar.DAY_OF_YEAR) - 30);
        startDateMillis = toDate.getTime().getTime();

        toDate.clear();
    }

    /**
     * Set the date range from 7 days ago to today
     */
    private void selectLast7Days() {
        // Same steps as selectLast30Days with a 7-day offset. This method also clears HOUR
        // alongside HOUR_OF_DAY.
        customRangeType = 2;
        Calendar toDate = Calendar.getInstance();
        toDate.clear(Calendar.HOUR_OF_DAY);
        toDate.clear(Calendar.HOUR);
        toDate.clear(Calendar.MINUTE);
        toDate.clear(Calendar.SECOND);
        endDateMillis = toDate.getTime().getTime();

        toDate.set(Calendar.DAY_OF_YEAR, toDate.get(Calendar.DAY_OF_YEAR) - 7);
        startDateMillis = toDate.getTime().getTime();

        toDate.clear();
    }

    /**
     * Set the date range for the current month
     */
    private void selectThisMonth() {
        // The start is the first day of the current month, with HOUR_OF_DAY set to 0 and the
        // minute and second cleared.
        customRangeType = 3;
        Calendar fromDate = Calendar.getInstance();

        fromDate.set(Calendar.DATE, 1);
        fromDate.set(Calendar.HOUR_OF_DAY, 0);
        fromDate.clear(Calendar.MINUTE);
        fromDate.clear(Calendar.SECOND);
        startDateMillis = fromDate.getTime().getTime();

        // A second calendar moves to day 1 and rolls back within the month to its last day; in
        // April that is the 30th.
        Calendar toDate = Calendar.getInstance();
        toDate.set(Calendar.DAY_OF_MONTH, 1);
        toDate.roll(Calendar.DAY_OF_MONTH, -1);
        int days = toDate.get(Calendar.DAY_OF_MONTH);
        toDate.set(Calendar.DAY_OF_MONTH, days);
        toDate.clear(Calendar.HOUR);
        toDate.clear(Calendar.MINUTE);
        toDate.clear(Calendar.SECOND);
        endDateMillis = toDate.getTime().getTime();

        fromDate.clear();
        toDate.clear();
    }

    /**
     * Set the date range for the current calendar quarter
     */
    private void selectThisQuarter() {
        // Uses calendar quarters and does not read yearStartMonth. Months 3, 6, 9 and 12 end a
        // quarter, months 1, 4, 7 and 10 start one, and months 2, 5, 8 and 11 sit in the middle;
        // for example, May (5) gives a start in April and an end in June.
        customRangeType = 5;
        Calendar toDate = Calendar.getInstance();
        int current_month = toDate.get(Calendar.MONTH) + 1;
        int EndMonth;
        int startMonth;
        if (current_month == 3 || current_month == 6 || current_month == 9 || current_month == 12) {
            EndMonth = current_month;
            startMonth = current_month - 2;
        } else if (current_month == 1 || current_month == 4 || current_month == 7 || current_month == 10) {
            EndMonth = current_month + 2;
            startMonth = current_month;
        } else {
            EndMonth = current_month + 1;
            startMonth = current_month - 1;
        }
        // startMonth - 1 makes the month zero-based, and day 1 of that month gives the start.
        toDate.set(Calendar.MONTH, startMonth - 1);

        toDate.set(Calendar.DATE, 1);
        toDate.clear(Calendar.HOUR_OF_DAY);
        toDate.clear(Calendar.MINUTE);
        toDate.clear(Calendar.SECOND);
        startDateMillis = toDate.getTime().getTime();

        // The same calendar, still in the current year, moves to EndMonth and rolls day 1 back to
        // that month's last day, for example 30 June.
        toDate.set(Calendar.MONTH, EndMonth - 1);

        int days;
        toDate.set(Calendar.DAY_OF_MONTH, 1);
        toDate.roll(Calendar.DAY_OF_MONTH, -1);
        days = toDate.get(Calendar.DAY_OF_MONTH);
        toDate.set(Calendar.DAY_OF_MONTH, days);
        endDateMillis = toDate.getTime().getTime();

        toDate.clear();
    }

    /**
     * Set the date range for the current week
     */
    private void selectThisWeek() {
        // The start takes day-of-week 1 (Calendar.SUNDAY) and the end day-of-week 7
        // (Calendar.SATURDAY). Each is resolved within the current week as the calendar's locale
        // defines that week.
        customRangeType = 1;
        Calendar toDate = Calendar.getInstance();
        toDate.set(Calendar.DAY_OF_WEEK, 1);
        toDate.clear(Calendar.HOUR_OF_DAY);
        toDate.clear(Calendar.MINUTE);
        toDate.clear(Calendar.SECOND);
        startDateMillis = toDate.getTime().getTime();

        // Only the weekday changes here, so the end keeps the same time fields as the start.
        toDate.set(Calendar.DAY_OF_WEEK, 7);
        endDateMillis = toDate.getTime().getTime();

        toDate.clear();

    }

    /**
     * Set the date range for the current year
     */
    private void selectThisYear() {
        // The start is day 1 of the current year. The end rolls day 1 back to the year's last day,
        // 365 or 366, with the same time fields cleared.
        customRangeType = 6;
        Calendar fromDate = Calendar.getInstance();
        fromDate.set(Calendar.DAY_OF_YEAR, 1);
        fromDate.clear(Calendar.HOUR_OF_DAY);
        fromDate.clear(Calendar.MINUTE);
        fromDate.clear(Calendar.SECOND);
        startDateMillis = fromDate.getTime().getTime();

        Calendar toDate = Calendar.getInstance();
        toDate.set(Calendar.DAY_OF_YEAR, 1);
        int days;
        toDate.roll(Calendar.DAY_OF_YEAR, -1);
        days = toDate.get(Calendar.DAY_OF_YEAR);
        toDate.set(Calendar.DAY_OF_YEAR, days);
        toDate.clear(Calendar.HOUR_OF_DAY);
        toDate.clear(Calendar.MINUTE);
        toDate.clear(Calendar.SECOND);
        endDateMillis = toDate.getTime().getTime();

        fromDate.clear();
        toDate.clear();
    }

    /**
     * Initialise the display settings for the controls
     */
    private void initViews() {

        // Only the YEAR field of these two calendars is read later, by populateLists.
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();

        startCalendar.setTimeInMillis(initialStartMillis);
        endCalendar.setTimeInMillis(initialEndMillis);

        filterTitle = findViewById(R.id.filter_title);
        filterCloseButton = findViewById(R.id.filter_close);
        allTimeButton = findViewById(R.id.all_time_btn);
        yearButton = findViewById(R.id.year_btn);
        yearFilterLayout = findViewById(R.id.year_filter_cl);
        yearReduce = findViewById(R.id.year_reduce);
        yearAdd = findViewById(R.id.year_add);
        yearText1 = findViewById(R.id.year_text1);
        yearText2 = findViewById(R.id.year_text2);
        yearText3 = findViewById(R.id.year_text3);
        yearTextView4 = findViewById(R.id.year_text4);
        yearFlow = findViewById(R.id.flow2);
        yearList = findViewById(R.id.year_list);
        quarterButton = findViewById(R.id.quarter_btn);
        quarterFilterLayout = findViewById(R.id.quarter_filter_cl);
        quarterYearReduce = findViewById(R.id.quarter_year_reduce);
        quarterYearAdd = findViewById(R.id.quarter_year_add);
        quarterYearText = findViewById(R.id.quarter_year_text);
        q1Text = findViewById(R.id.Q1_text);
        q2Text = findViewById(R.id.Q2_text);
        q3Text = findViewById(R.id.Q3_text);
        q4Text = findViewById(R.id.Q4_text);
        quarterFlow = findViewById(R.id.quarter_flow2);
        monthButton = findViewById(R.id.month_btn);
        monthFilterLayout = findViewById(R.id.month_filter_cl);
        monthYearReduce = findViewById(R.id.month_year_reduce);
        monthYearAdd = findViewById(R.id.month_year_add);
        monthYearText = findViewById(R.id.month_year_text);
        monthList = findViewById(R.id.month_list);
        customButton = findViewById(R.id.custom_btn);
        customFilterLayout = findViewById(R.id.custom_filter_ll);
        startDateLayout = findViewById(R.id.start_date_layout);
        startDateTitleText = findViewById(R.id.start_date_title_text);
        startDateText = findViewById(R.id.start_date_text);
        endDateLayout = findViewById(R.id.end_date_layout);
        endDateTitleText = findViewById(R.id.end_date_title_text);
        endDateText = findViewById(R.id.end_date_text);
        thisWeekTextView = findViewById(R.id.this_week_textview);
        last7DayTextView = findViewById(R.id.last_7_day_textview);
        thisMonthTextView = findViewById(R.id.this_month_textview);
        last30DayTextView = findViewById(R.id.last_30_day_textview);
        thisQuarterTextView = findViewById(R.id.this_quarter_textview);
        thisYearTextView = findViewById(R.id.this_year_textview);

        // This dialog is the single click listener, and onClick dispatches by view id. A new
        // clickable view needs both a registration here and a case there.
        filterCloseButton.setOnClickListener(this);
        allTimeButton.setOnClickListener(this);
        yearButton.setOnClickListener(this);
        yearReduce.setOnClickListener(this);
        yearAdd.setOnClickListener(this);
        yearText1.setOnClickListener(this);
        yearText2.setOnClickListener(this);
        yearText3.setOnClickListener(this);
        yearTextView4.setOnClickListener(this);
        quarterButton.setOnClickListener(this);
        quarterYearReduce.setOnClickListener(this);
        quarterYearAdd.setOnClickListener(this);
        q1Text.setOnClickListener(this);
        q2Text.setOnClickListener(this);
        q3Text.setOnClickListener(this);
        q4Text.setOnClickListener(this);
        monthButton.setOnClickListener(this);
        monthYearReduce.setOnClickListener(this);
        monthYearAdd.setOnClickListener(this);
        customButton.setOnClickListener(this);
        startDateLayout.setOnClickListener(this);
        endDateLayout.setOnClickListener(this);
        thisWeekTextView.setOnClickListener(this);
        last7DayTextView.setOnClickListener(this);
        thisMonthTextView.setOnClickListener(this);
        last30DayTextView.setOnClickListener(this);
        thisQuarterTextView.setOnClickListener(this);
        thisYearTextView.setOnClickListener(this);

        // Years scroll horizontally in a single row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        yearList.setLayoutManager(layoutManager);
        yearList.setOnItemClickListener(new com.yanzhenjie.recyclerview.swipe.OnItemClickListener() {

            @Override
            public void b(View view, int position) {
                // Makes the tapped position the selected year and redraws the list, so the shading
                // moves to that item.
                selectedYear = years.get(position);
                yearIndex = position;
                if (yearAdapter != null) {
                    yearAdapter.notifyDataSetChanged();
                }
                refreshYearList();
            }

        });

        // Long-press drag and item swipe are switched off on the year list.
        yearList.setLongPressDragEnabled(false);
        yearList.setItemViewSwipeEnabled(false);
        yearList.setMeasureEnabled(false);

        // Month names are laid out four to a row.
        monthList.setLayoutManager(new GridLayoutManager(activity, 4));
        monthList.setOnItemClickListener(new com.yanzhenjie.recyclerview.swipe.OnItemClickListener() {

            @Override
            public void b(View view, int position) {
                // Only the month index changes; the month's year comes separately from
                // monthYearIndex.
                monthIndex = position;
                if (monthAdapter != null) {
                    monthAdapter.notifyDataSetChanged();
                }
            }
        });

        monthList.setLongPressDragEnabled(false);
        monthList.setItemViewSwipeEnabled(false);
        monthList.setMeasureEnabled(false);

        yearTextViews = new TextView[]{yearText1, yearText2, yearText3, yearTextView4};
        quarterTextViews = new TextView[]{q1Text, q2Text, q3Text, q4Text};

        // Back or a tap outside cancels the dialog, and only the close button runs
        // saveFilterByScope.
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);

        Window dialogWindow = this.getWindow(); // 得到dialog的窗体
        // Anchored to the bottom edge and stretched to the full screen width below.
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.BottomDialogInAndOutAnim); // 设置窗口弹出动画
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(layoutParams);

    }

    /**
     * Handle clicks on the filter buttons.
     */
    @Override
    public void onClick(View v) {
        // Each case changes filterType, one shared index or the custom range, then redraws the
        // affected views. Nothing reaches preferences until the close button is pressed.
        switch (v.getId()) {

            case R.id.filter_close:
                // The close button is the only case that saves.
                saveFilterByScope();
                break;
            case R.id.all_time_btn:
                // The all time, year, quarter and month buttons switch only when
                // AppUtils.isClickAllowed() returns true; the custom button has no such check.
                if (AppUtils.isClickAllowed()) {
                    userChanged = true;
                    filterType = 0;
                    showPanelForType();
                }
                break;
            case R.id.year_btn:
                if (AppUtils.isClickAllowed()) {
                    userChanged = true;
                    filterType = 1;
                    showPanelForType();
                }
                break;
            case R.id.year_reduce:
                // The arrows move one step and stop at both ends of years, and the refresh methods
                // disable the arrow at each end to match.
                if (yearIndex > 0) {
                    selectedYear = selectedYear - 1;
                    userChanged = true;
                    yearIndex -= 1;
                    refreshYearList();
                }
                break;
            case R.id.year_add:
                if (yearIndex < years.size() - 1) {
                    userChanged = true;
                    yearIndex += 1;
                    refreshYearList();
                }
                break;
            case R.id.month_year_reduce:
                if (monthYearIndex > 0) {
                    userChanged = true;
                    monthYearIndex -= 1;
                    refreshMonthYear();
                }
                break;
            case R.id.month_year_add:
                if (monthYearIndex < years.size() - 1) {
                    userChanged = true;
                    monthYearIndex += 1;
                    refreshMonthYear();
                }
                break;
            // The four fixed labels select indices 0 to 3. Labels 2 to 4 first check that years is
            // long enough, and label 1 relies on refreshYearList skipping an empty list.
            case R.id.year_text1:
                userChanged = true;
                yearIndex = 0;
                refreshYearList();
                break;
            case R.id.year_text2:
                if (years.size() > 1) {
                    userChanged = true;
                    yearIndex = 1;
                    refreshYearList();
                }
                break;
            case R.id.year_text3:
                if (years.size() > 2) {
                    userChanged = true;
                    yearIndex = 2;
                    refreshYearList();
                }
                break;
            case R.id.year_text4:
                if (years.size() > 3) {
                    userChanged = true;
                    yearIndex = 3;
                    refreshYearList();
                }
                break;
            case R.id.quarter_year_reduce:
                if (quarterYearIndex > 0) {
                    userChanged = true;
                    quarterYearIndex -= 1;
                    refreshQuarterYear();
                }
                break;
            case R.id.quarter_year_add:
                if (quarterYearIndex < years.size() - 1) {
                    userChanged = true;
                    quarterYearIndex += 1;
                    refreshQuarterYear();
                }
                break;
            // Quarter buttons store a zero-based index, and the save methods add 1 to store
            // quarters 1 to 4.
            case R.id.Q1_text:
                userChanged = true;
                quarterIndex = 0;
                refreshQuarterButtons();
                break;
            case R.id.Q2_text:
                userChanged = true;
                quarterIndex = 1;
                refreshQuarterButtons();
                break;
            case R.id.Q3_text:
                userChanged = true;
                quarterIndex = 2;
                refreshQuarterButtons();
                break;
            case R.id.Q4_text:
                userChanged = true;
                quarterIndex = 3;
                refreshQuarterButtons();
                break;
            case R.id.quarter_btn:
                if (AppUtils.isClickAllowed()) {
                    userChanged = true;
                    filterType = 2;
                    showPanelForType();
                }
                break;
            case R.id.month_btn:
                if (AppUtils.isClickAllowed()) {
                    userChanged = true;
                    filterType = 3;
                    showPanelForType();
                }
                break;
            case R.id.custom_btn:
                userChanged = true;
                filterType = 4;
                showPanelForType();
                break;
            // The date rows open the picker with type 1 for the start and type 2 for the end.
            case R.id.start_date_layout:
                userChanged = true;
                showDatePicker(1);
                break;
            case R.id.end_date_layout:
                userChanged = true;
                showDatePicker(2);
                break;
            // Each preset fills startDateMillis, endDateMillis and customRangeType.
            // updateRangeButtons then redraws the dates and highlights that preset's chip.
            case R.id.this_week_textview:
                userChanged = true;
                selectThisWeek();
                updateRangeButtons(customRangeType);
                break;
            case R.id.last_7_day_textview:
                userChanged = true;
                selectLast7Days();
                updateRangeButtons(customRangeType);
                break;
            case R.id.this_month_textview:
                userChanged = true;
                selectThisMonth();
                updateRangeButtons(customRangeType);
                break;
            case R.id.last_30_day_textview:
                userChanged = true;
                selectLast30Days();
                updateRangeButtons(customRangeType);
                break;
            case R.id.this_quarter_textview:
                userChanged = true;
                selectThisQuarter();
                updateRangeButtons(customRangeType);
                break;
            case R.id.this_year_textview:
                userChanged = true;
                selectThisYear();
                updateRangeButtons(customRangeType);
                break;
        }
    }

    /**
     * Initialise the control values when the dialog is created
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        databaseAccess = app.getDatabaseAccess();

        // The "tinyinvoice" file holds the date format, the year-start setting and every saved
        // filter, for all scopes.
        preferences = app.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        // The content view must be set before initViews, because its findViewById calls search
        // this layout.
        setContentView(R.layout.filter_invoice_layout);
        // The month-name setting, "Jan" by default, is turned into the month number that
        // setQuarterRange uses.
        yearStartMonth = AppUtils.getMonthNumber(preferences.getString("setting_yearstarts", "Jan"));
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Order matters. populateLists must fill years before restoreFilter looks saved years up
        // in it, and the panel and refresh calls need the restored indices.
        populateLists();
        restoreFilter();
        showPanelForType();
        refreshYearList();
        refreshQuarterYear();
        refreshMonthYear();
    }

    /**
     * Set the listener notified when the filter settings are saved
     */
    public void setOnFilterAppliedListener(OnFilterAppliedListener listener) {
        // Replaces any earlier listener; passing null stops the notification.
        filterListener = listener;
    }

    /**
     * Save the filter settings if the scope is Invoice
     */
    private void saveInvoiceFilter() {
        // Writes the type, plus the fields that type needs, under keys with the invoice suffix.
        // Keys from other types are left as they were, which lets restoreFilter bring back each
        // panel's last choice.
        switch (filterType) {
            case 0:
                preferencesEditor.putInt("Filter_type_invoice", 0);
                break;
            case 1:
                // The year at yearIndex, for example index 2 in 2022 to 2024, gives 2024. The
                // range runs from 1 January to the last day of that year.
                setYearRange(years.get(yearBaseIndex + yearIndex));
                preferencesEditor.putInt("Filter_type_invoice", 1);
                preferencesEditor.putInt("Filter_year_invoice", (years.get(yearBaseIndex + yearIndex)));
                preferencesEditor.putLong("Filter_startDate_invoice", rangeStartMillis);
                preferencesEditor.putLong("Filter_endDate_invoice", rangeEndMillis);
                break;
            case 2:
                // The quarter year is parsed from the label written by refreshQuarterYear, so that
                // label has to hold a plain integer. q runs from 1 to 4.
                int q_year = Integer.parseInt(quarterYearText.getText().toString());
                int q = quarterIndex + 1;
                setQuarterRange(q_year, q);
                preferencesEditor.putInt("Filter_type_invoice", 2);
                preferencesEditor.putInt("Filter_quarter_year_invoice", q_year);
                preferencesEditor.putInt("Filter_quarter_invoice", q);
                preferencesEditor.putLong("Filter_startDate_invoice", rangeStartMillis);
                preferencesEditor.putLong("Filter_endDate_invoice", rangeEndMillis);

                break;
            case 3:
                // The month year is parsed from monthYearText in the same way, and the month is
                // stored as 1-based.
                int m_year = Integer.parseInt(monthYearText.getText().toString());
                int month = monthIndex + 1;
                setMonthRange(m_year, month);
                preferencesEditor.putInt("Filter_type_invoice", 3);
                preferencesEditor.putInt("Filter_month_year_invoice", m_year);
                preferencesEditor.putInt("Filter_month_invoice", month);
                preferencesEditor.putLong("Filter_startDate_invoice", rangeStartMillis);
                preferencesEditor.putLong("Filter_endDate_invoice", rangeEndMillis);
                break;

            case 4:
                // Custom ranges are stored twice: under custom keys that restore the panel, and
                // under the shared start and end keys that the other types also write.
                preferencesEditor.putInt("Filter_type_invoice", 4);
                preferencesEditor.putInt("Filter_custom_invoice_type", customRangeType);
                preferencesEditor.putLong("Filter_custom_startDate_invoice", startDateMillis);
                preferencesEditor.putLong("Filter_custom_endDate_invoice", endDateMillis);
                preferencesEditor.putLong("Filter_startDate_invoice", startDateMillis);
                preferencesEditor.putLong("Filter_endDate_invoice", endDateMillis);
                break;
        }
        // commit() writes the batched edits synchronously on this thread before the caller is
        // notified.
        preferencesEditor.commit();
    }

    /**
     * Save the filter settings if the scope is Estimate
     */
    private void saveEstimateFilter() {
        // Same layout as saveInvoiceFilter with the "estimate" key suffix. restoreFilter reads
        // these exact keys, so a renamed key must change in both places.
        switch (filterType) {
            case 0:
                preferencesEditor.putInt("Filter_type_estimate", 0);
                break;
            case 1:
                setYearRange(years.get(yearBaseIndex + yearIndex));
                preferencesEditor.putInt("Filter_type_estimate", 1);
                preferencesEditor.putInt("Filter_year_estimate", (years.get(yearBaseIndex + yearIndex)));
                preferencesEditor.putLong("Filter_startDate_estimate", rangeStartMillis);
                preferencesEditor.putLong("Filter_endDate_estimate", rangeEndMillis);
                break;
            case 2:
                int q_year = Integer.parseInt(quarterYearText.getText().toString());
                int q = quarterIndex + 1;
                setQuarterRange(q_year, q);
                preferencesEditor.putInt("Filter_type_estimate", 2);
                preferencesEditor.putInt("Filter_quarter_year_estimate", q_year);
                preferencesEditor.putInt("Filter_quarter_estimate", q);
                preferencesEditor.putLong("Filter_startDate_estimate", rangeStartMillis);
                preferencesEditor.putLong("Filter_endDate_estimate", rangeEndMillis);

                break;
            case 3:
                int m_year = Integer.parseInt(monthYearText.getText().toString());
                int month = monthIndex + 1;
                setMonthRange(m_year, month);
                preferencesEditor.putInt("Filter_type_estimate", 3);
                preferencesEditor.putInt("Filter_month_year_estimate", m_year);
                preferencesEditor.putInt("Filter_month_estimate", month);
                preferencesEditor.putLong("Filter_startDate_estimate", rangeStartMillis);
                preferencesEditor.putLong("Filter_endDate_estimate", rangeEndMillis);
                break;

            case 4:
                preferencesEditor.putInt("Filter_type_estimate", 4);
                preferencesEditor.putInt("Filter_custom_estimate_type", customRangeType);
                preferencesEditor.putLong("Filter_custom_startDate_estimate", startDateMillis);
                preferencesEditor.putLong("Filter_custom_endDate_estimate", endDateMillis);
                preferencesEditor.putLong("Filter_startDate_estimate", startDateMillis);
                preferencesEditor.putLong("Filter_endDate_estimate", endDateMillis);
                break;
        }
        preferencesEditor.commit();
    }

    /**
     * Save the filter settings if the scope is Purchase order
     */
    private void savePurchaseOrderFilter() {
        // Same layout as saveInvoiceFilter with the "PO" key suffix. The custom type key is
        // "Filter_custom_PO_type".
        switch (filterType) {
            case 0:
                preferencesEditor.putInt("Filter_type_PO", 0);
                break;
            case 1:
                setYearRange(years.get(yearBaseIndex + yearIndex));
                preferencesEditor.putInt("Filter_type_PO", 1);
                preferencesEditor.putInt("Filter_year_PO", (years.get(yearBaseIndex + yearIndex)));
                preferencesEditor.putLong("Filter_startDate_PO", rangeStartMillis);
                preferencesEditor.putLong("Filter_endDate_PO", rangeEndMillis);
                break;
            case 2:
                int q_year = Integer.parseInt(quarterYearText.getText().toString());
                int q = quarterIndex + 1;
                setQuarterRange(q_year, q);
                preferencesEditor.putInt("Filter_type_PO", 2);
                preferencesEditor.putInt("Filter_quarter_year_PO", q_year);
                preferencesEditor.putInt("Filter_quarter_PO", q);
                preferencesEditor.putLong("Filter_startDate_PO", rangeStartMillis);
                preferencesEditor.putLong("Filter_endDate_PO", rangeEndMillis);

                break;
            case 3:
                int m_year = Integer.parseInt(monthYearText.getText().toString());
                int month = monthIndex + 1;
                setMonthRange(m_year, month);
                preferencesEditor.putInt("Filter_type_PO", 3);
                preferencesEditor.putInt("Filter_month_year_PO", m_year);
                preferencesEditor.putInt("Filter_month_PO", month);
                preferencesEditor.putLong("Filter_startDate_PO", rangeStartMillis);
                preferencesEditor.putLong("Filter_endDate_PO", rangeEndMillis);
                break;

            case 4:
                preferencesEditor.putInt("Filter_type_PO", 4);
                preferencesEditor.putInt("Filter_custom_PO_type", customRangeType);
                preferencesEditor.putLong("Filter_custom_startDate_PO", startDateMillis);
                preferencesEditor.putLong("Filter_custom_endDate_PO", endDateMillis);
                preferencesEditor.putLong("Filter_startDate_PO", startDateMillis);
                preferencesEditor.putLong("Filter_endDate_PO", endDateMillis);
                break;
        }
        preferencesEditor.commit();
    }

    /**
     * Save the filter settings if the scope is Activity time
     */
    private void saveTimeFilter() {
        // Same layout as saveInvoiceFilter with the "time" key suffix, used for scope 5.
        switch (filterType) {
            case 0:
                preferencesEditor.putInt("Filter_type_time", 0);
                break;
            case 1:
                setYearRange(years.get(yearBaseIndex + yearIndex));
                preferencesEditor.putInt("Filter_type_time", 1);
                preferencesEditor.putInt("Filter_year_time", (years.get(yearBaseIndex + yearIndex)));
                preferencesEditor.putLong("Filter_startDate_time", rangeStartMillis);
                preferencesEditor.putLong("Filter_endDate_time", rangeEndMillis);
                break;
            case 2:
                int q_year = Integer.parseInt(quarterYearText.getText().toString());
                int q = quarterIndex + 1;
                setQuarterRange(q_year, q);
                preferencesEditor.putInt("Filter_type_time", 2);
                preferencesEditor.putInt("Filter_quarter_year_time", q_year);
                preferencesEditor.putInt("Filter_quarter_time", q);
                preferencesEditor.putLong("Filter_startDate_time", rangeStartMillis);
                preferencesEditor.putLong("Filter_endDate_time", rangeEndMillis);

                break;
            case 3:
                int m_year = Integer.parseInt(monthYearText.getText().toString());
                int month = monthIndex + 1;
                setMonthRange(m_year, month);
                preferencesEditor.putInt("Filter_type_time", 3);
                preferencesEditor.putInt("Filter_month_year_time", m_year);
                preferencesEditor.putInt("Filter_month_time", month);
                preferencesEditor.putLong("Filter_startDate_time", rangeStartMillis);
                preferencesEditor.putLong("Filter_endDate_time", rangeEndMillis);
                break;

            case 4:
                preferencesEditor.putInt("Filter_type_time", 4);
                preferencesEditor.putInt("Filter_custom_time_type", customRangeType);
                preferencesEditor.putLong("Filter_custom_startDate_time", startDateMillis);
                preferencesEditor.putLong("Filter_custom_endDate_time", endDateMillis);
                preferencesEditor.putLong("Filter_startDate_time", startDateMillis);
                preferencesEditor.putLong("Filter_endDate_time", endDateMillis);
                break;
        }
        preferencesEditor.commit();
    }

    /**
     * Save the filter settings for a credit memo
     */
    private void saveCreditMemoFilter() {
        // Same layout as saveInvoiceFilter with the "CM" key suffix, used for scope 3.
        switch (filterType) {
            case 0:
                preferencesEditor.putInt("Filter_type_CM", 0);
                break;
            case 1:
                setYearRange(years.get(yearBaseIndex + yearIndex));
                preferencesEditor.putInt("Filter_type_CM", 1);
                preferencesEditor.putInt("Filter_year_CM", (years.get(yearBaseIndex + yearIndex)));
                preferencesEditor.putLong("Filter_startDate_CM", rangeStartMillis);
                preferencesEditor.putLong("Filter_endDate_CM", rangeEndMillis);
                break;
            case 2:
                int q_year = Integer.parseInt(quarterYearText.getText().toString());
                int q = quarterIndex + 1;
                setQuarterRange(q_year, q);
                preferencesEditor.putInt("Filter_type_CM", 2);
                preferencesEditor.putInt("Filter_quarter_year_CM", q_year);
                preferencesEditor.putInt("Filter_quarter_CM", q);
                preferencesEditor.putLong("Filter_startDate_CM", rangeStartMillis);
                preferencesEditor.putLong("Filter_endDate_CM", rangeEndMillis);

                break;
            case 3:
                int m_year = Integer.parseInt(monthYearText.getText().toString());
                int month = monthIndex + 1;
                setMonthRange(m_year, month);
                preferencesEditor.putInt("Filter_type_CM", 3);
                preferencesEditor.putInt("Filter_month_year_CM", m_year);
                preferencesEditor.putInt("Filter_month_CM", month);
                preferencesEditor.putLong("Filter_startDate_CM", rangeStartMillis);
                preferencesEditor.putLong("Filter_endDate_CM", rangeEndMillis);
                break;

            case 4:
                preferencesEditor.putInt("Filter_type_CM", 4);
                preferencesEditor.putInt("Filter_custom_CM_type", customRangeType);
                preferencesEditor.putLong("Filter_custom_startDate_CM", startDateMillis);
                preferencesEditor.putLong("Filter_custom_endDate_CM", endDateMillis);
                preferencesEditor.putLong("Filter_startDate_CM", startDateMillis);
                preferencesEditor.putLong("Filter_endDate_CM", endDateMillis);
                break;
        }
        preferencesEditor.commit();
    }

    /**
     * Save the filter settings for an expense
     */
    private void saveExpenseFilter() {
        // Same layout as saveInvoiceFilter with the "expense" key suffix, used for scope 4.
        switch (filterType) {
            case 0:
                preferencesEditor.putInt("Filter_type_expense", 0);
                break;
            case 1:
                setYearRange(years.get(yearBaseIndex + yearIndex));
                preferencesEditor.putInt("Filter_type_expense", 1);
                preferencesEditor.putInt("Filter_year_expense", (years.get(yearBaseIndex + yearIndex)));
                preferencesEditor.putLong("Filter_startDate_expense", rangeStartMillis);
                preferencesEditor.putLong("Filter_endDate_expense", rangeEndMillis);
                break;
            case 2:
                int q_year = Integer.parseInt(quarterYearText.getText().toString());
                int q = quarterIndex + 1;
                setQuarterRange(q_year, q);
                preferencesEditor.putInt("Filter_type_expense", 2);
                preferencesEditor.putInt("Filter_quarter_year_expense", q_year);
                preferencesEditor.putInt("Filter_quarter_expense", q);
                preferencesEditor.putLong("Filter_startDate_expense", rangeStartMillis);
                preferencesEditor.putLong("Filter_endDate_expense", rangeEndMillis);

                break;
            case 3:
                int m_year = Integer.parseInt(monthYearText.getText().toString());
                int month = monthIndex + 1;
                setMonthRange(m_year, month);
                preferencesEditor.putInt("Filter_type_expense", 3);
                preferencesEditor.putInt("Filter_month_year_expense", m_year);
                preferencesEditor.putInt("Filter_month_expense", month);
                preferencesEditor.putLong("Filter_startDate_expense", rangeStartMillis);
                preferencesEditor.putLong("Filter_endDate_expense", rangeEndMillis);
                break;

            case 4:
                preferencesEditor.putInt("Filter_type_expense", 4);
                preferencesEditor.putInt("Filter_custom_expense_type", customRangeType);
                preferencesEditor.putLong("Filter_custom_startDate_expense", startDateMillis);
                preferencesEditor.putLong("Filter_custom_endDate_expense", endDateMillis);
                preferencesEditor.putLong("Filter_startDate_expense", startDateMillis);
                preferencesEditor.putLong("Filter_endDate_expense", endDateMillis);
                break;
        }
        preferencesEditor.commit();
    }

    /**
     * Save the filter settings based on the scope
     */
    private void saveFilterByScope() {

        // Dispatches on filterScope, so the keys written depend on the scope given to the
        // constructor.
        switch (filterScope) {
            case 0:
                saveInvoiceFilter();
                break;
            case 1:
                saveEstimateFilter();
                break;
            case 2:
                savePurchaseOrderFilter();
                break;
            case 3:
                saveCreditMemoFilter();
                break;
            case 4:
                saveExpenseFilter();
                break;
            case 5:
                saveTimeFilter();
                break;
        }
        // Runs after the commit, so preferences already hold the new filter when the listener
        // reads them.
        if (filterListener != null) {
            filterListener.onFilterApplied();
        }
    }

    /**
     * These defaults matter only when filterScope matches no case in restoreFilter. Otherwise they
     * are overwritten, with 0 wherever a key is missing.
     */
    int savedYear = 2024;
    int savedQuarterYear = 2024;
    int savedQuarter = 1;
    int savedMonthYear = 2024;
    int savedMonth = 1;

    /**
     * Restore the filter settings for the current scope
     */
    private void restoreFilter() {
        // Reads back the keys written by the matching save method. A missing int or long reads as
        // 0, and a missing custom type reads as -1.
        switch (filterScope) {
            case 0:
                filterType = preferences.getInt("Filter_type_invoice", 0);

                savedYear = preferences.getInt("Filter_year_invoice", 0);
                savedQuarterYear = preferences.getInt("Filter_quarter_year_invoice", 0);
                savedQuarter = preferences.getInt("Filter_quarter_invoice", 0);
                savedMonthYear = preferences.getInt("Filter_month_year_invoice", 0);
                savedMonth = preferences.getInt("Filter_month_invoice", 0);
                customRangeType = preferences.getInt("Filter_custom_invoice_type", -1);
                startDateMillis = preferences.getLong("Filter_custom_startDate_invoice", 0);
                endDateMillis = preferences.getLong("Filter_custom_endDate_invoice", 0);
                break;

            case 1:
                filterType = preferences.getInt("Filter_type_estimate", 0);
                customRangeType = preferences.getInt("Filter_custom_estimate_type", -1);

                savedYear = preferences.getInt("Filter_year_estimate", 0);
                savedQuarterYear = preferences.getInt("Filter_quarter_year_estimate", 0);
                savedQuarter = preferences.getInt("Filter_quarter_estimate", 0);
                savedMonthYear = preferences.getInt("Filter_month_year_estimate", 0);
                savedMonth = preferences.getInt("Filter_month_estimate", 0);
                startDateMillis = preferences.getLong("Filter_custom_startDate_estimate", 0);
                endDateMillis = preferences.getLong("Filter_custom_endDate_estimate", 0);
                break;

            case 2:
                filterType = preferences.getInt("Filter_type_PO", 0);
                customRangeType = preferences.getInt("Filter_custom_PO_type", -1);

                savedYear = preferences.getInt("Filter_year_PO", 0);
                savedQuarterYear = preferences.getInt("Filter_quarter_year_PO", 0);
                savedQuarter = preferences.getInt("Filter_quarter_PO", 0);
                savedMonthYear = preferences.getInt("Filter_month_year_PO", 0);
                savedMonth = preferences.getInt("Filter_month_PO", 0);
                startDateMillis = preferences.getLong("Filter_custom_startDate_PO", 0);
                endDateMillis = preferences.getLong("Filter_custom_endDate_PO", 0);
                break;

            case 3:
                filterType = preferences.getInt("Filter_type_CM", 0);
                customRangeType = preferences.getInt("Filter_custom_CM_type", -1);

                savedYear = preferences.getInt("Filter_year_CM", 0);
                savedQuarterYear = preferences.getInt("Filter_quarter_year_CM", 0);
                savedQuarter = preferences.getInt("Filter_quarter_CM", 0);
                savedMonthYear = preferences.getInt("Filter_month_year_CM", 0);
                savedMonth = preferences.getInt("Filter_month_CM", 0);
                startDateMillis = preferences.getLong("Filter_custom_startDate_CM", 0);
                endDateMillis = preferences.getLong("Filter_custom_endDate_CM", 0);
                break;

            case 4:
                filterType = preferences.getInt("Filter_type_expense", 0);
                customRangeType = preferences.getInt("Filter_custom_expense_type", -1);

                savedYear = preferences.getInt("Filter_year_expense", 0);
                savedQuarterYear = preferences.getInt("Filter_quarter_year_expense", 0);
                savedQuarter = preferences.getInt("Filter_quarter_expense", 0);
                savedMonthYear = preferences.getInt("Filter_month_year_expense", 0);
                savedMonth = preferences.getInt("Filter_month_expense", 0);
                startDateMillis = preferences.getLong("Filter_custom_startDate_expense", 0);
                endDateMillis = preferences.getLong("Filter_custom_endDate_expense", 0);
                break;

            case 5:
                filterType = preferences.getInt("Filter_type_time", 0);
                customRangeType = preferences.getInt("Filter_custom_time_type", -1);

                savedYear = preferences.getInt("Filter_year_time", 0);
                savedQuarterYear = preferences.getInt("Filter_quarter_year_time", 0);
                savedQuarter = preferences.getInt("Filter_quarter_time", 0);
                savedMonthYear = preferences.getInt("Filter_month_year_time", 0);
                savedMonth = preferences.getInt("Filter_month_time", 0);
                startDateMillis = preferences.getLong("Filter_custom_startDate_time", 0);
                endDateMillis = preferences.getLong("Filter_custom_endDate_time", 0);
                break;
        }

        // A saved year missing from years, including 0 when nothing was saved, falls back to the
        // first year. For example, a saved 2019 with years 2021 to 2024 gives index 0, which is
        // 2021.
        yearIndex = years.indexOf(savedYear);
        if (yearIndex == -1)
            yearIndex = 0;

        quarterYearIndex = years.indexOf(savedQuarterYear);
        AppLog.logDebug("quarter_year:"+ savedQuarterYear+",quarter_year_index:"+ quarterYearIndex+",yearlist;"+ years.size());

        if (quarterYearIndex == -1)
            quarterYearIndex = 0;

        // Quarters and months are stored 1-based, so a missing value (0) becomes -1 and then falls
        // back to 0.
        quarterIndex = savedQuarter - 1;
        if (quarterIndex == -1)
            quarterIndex = 0;

        monthYearIndex = years.indexOf(savedMonthYear);
        AppLog.logDebug("month_year:"+savedMonthYear+",month_year_index:"+monthYearIndex+",yearlist;"+ years.size());
        if (monthYearIndex == -1)
            monthYearIndex = 0;

        monthIndex = savedMonth - 1;
        if (monthIndex == -1)
            monthIndex = 0;

        // A zero custom date means none was saved, so the initial range from the constructor is
        // used.
        if (startDateMillis == 0){
            startDateMillis = initialStartMillis;
        }
        if (endDateMillis == 0){
            endDateMillis = initialEndMillis;
        }
        // With no saved preset, the custom range defaults to this week, which overwrites the dates
        // just set above.
        if (customRangeType == -1) {
            selectThisWeek();
        }
    }

    @Override
    public boolean handleMessage(@NonNull Message message) {
        // No message codes are matched and false is returned, so every message counts as unhandled
        // by this callback.
        switch (message.what) {
        }
        return false;
    }

    @Override
    public void setOnShowListener(@Nullable OnShowListener listener) {
        // Passes the listener straight to Dialog; updateRangeButtons also calls this method.
        super.setOnShowListener(listener);
    }

    /**
     * Year list adapter, one label per year, with the label at the dialog's yearIndex shaded. It
     * copies the list when built, so bindYearList creates a new one instead of notifying.
     */
    class YearAdapter extends RecyclerView.Adapter {

        private ArrayList<Integer> years = new ArrayList<>();
        private LayoutInflater inflater;

        public YearAdapter(Context context, ArrayList<Integer> years) {
            // Copies the years, so later changes to the dialog's list do not reach this adapter.
            this.years.clear();
            this.years.addAll(years);

            inflater = LayoutInflater.from(context);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        @NonNull
        @NotNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
            // Inflated with the parent for layout params but not attached; RecyclerView attaches
            // the view itself.
            return new ViewHolder(inflater.inflate(R.layout.item_filter_year, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull @NotNull RecyclerView.ViewHolder holder, int position) {

            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.label.setText("" + String.valueOf(years.get(position)));

            // Reads the outer dialog's yearIndex at bind time, so notifyDataSetChanged after an
            // index change moves the shading.
            if (position == yearIndex) {
                viewHolder.label.setBackground(ContextCompat.getDrawable(activity, R.drawable.solid_ededed_8));
            } else {
                // Setting either a drawable or a colour replaces the whole background, so a
                // recycled item never keeps an old highlight.
                viewHolder.label.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_ffffffff));
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero items.
            return years == null ? 0 : years.size();
        }

        /**
         * Looks up the item's layout and year label once per inflated view.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public ConstraintLayout layout;
            public TextView label;

            public ViewHolder(@NonNull @NotNull View itemView) {
                super(itemView);
                layout = (ConstraintLayout) itemView.findViewById(R.id.filter_item_layout);
                label = (TextView) itemView.findViewById(R.id.tv_string);
            }
        }
    }

    /**
     * Month grid adapter. It holds the dialog's monthNames list itself and shades the cell at the
     * dialog's monthIndex.
     */
    class MyAdapter extends RecyclerView.Adapter {

        private ArrayList<String> months;
        private LayoutInflater inflater;

        public MyAdapter(Context context, ArrayList<String> months) {
            // Keeps the caller's list rather than a copy, so the names shown follow that list.
            this.months = months;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @NonNull
        @NotNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
            // Inflated with the parent for layout params but not attached, as in YearAdapter.
            return new ViewHolder(inflater.inflate(R.layout.item_filter_month, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull @NotNull RecyclerView.ViewHolder holder, int position) {

            ViewHolder viewHolder = (ViewHolder) holder;

            viewHolder.label.setText(months.get(position));

            // Check if the two integers are equal
            if (position == monthIndex) {
                // As in YearAdapter, the selected cell gets the shaded drawable and every other
                // cell plain white, so recycled cells are always reset.
                viewHolder.label.setBackground(ContextCompat.getDrawable(activity, R.drawable.solid_ededed_8));
            } else {
                viewHolder.label.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_ffffffff));
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero items.
            return months == null ? 0 : months.size();
        }

        /**
         * Looks up the month cell's layout and label once per inflated view.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public ConstraintLayout layout;
            public TextView label;

            public ViewHolder(@NonNull @NotNull View itemView) {
                super(itemView);
                layout = (ConstraintLayout) itemView.findViewById(R.id.month_filter_item_layout);
                label = (TextView) itemView.findViewById(R.id.month_text);
            }
        }
    }
}
