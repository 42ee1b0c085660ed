package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.pdf.PdfRenderer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.obrevio.tinyinvoice.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The app's shared helpers: stored and displayed dates, amounts and their rounding, currency
 * placement, payment terms, months, files and intents, input filters and the paid-feature checks.
 * Stored dates use DateFormatter's "dd MM, yyyy, HH:mm:ss.SSS " form; stored amounts are plain
 * two-decimal strings ("1234.50"), shown amounts are grouped ("1,234.50").
 */
public class AppUtils {
    /**
     * Name of the one private preferences file that prefs() opens; every helper here that takes a
     * Context and reads or writes settings goes through it, so a new name would start from an
     * empty file.
     */
    public static final String SHARED_MAIN_TABLENAME = "tinyinvoice";
    /** Least time between two syncs started by the user, in milliseconds. */
    public static final long NEED_SYNC_TIME = 60 * 1000L;

    /** The currency settings of the current business, loaded from preferences by the screens. */
    public static String currencyCode = "USD";
    /**
     * Read by formatCurrency through formatExample: 1 shows the symbol with no space, any other
     * value shows the code, separated by a space when it follows the number; the default 1 matches
     * the fallback applySettingPreferences writes.
     */
    public static int useCurrencySymbol = 1;
    /**
     * 1 puts the currency mark before the number, any other value after it; refreshed together
     * with currencyCode and useCurrencySymbol.
     */
    public static int placedBeforehand = 1;
    public static boolean EstimatesFragmentisRefresh;

    /**
     * Created lazily by getInstance; AppUtils keeps no instance fields, and the instance only
     * serves the purchase-logging methods that are not static.
     */
    private static AppUtils instance;
    /**
     * Time of the last tap that isClickAllowed let through; being one static value, all of its
     * aliases and every screen share a single half-second window.
     */
    private static long lastClickTime;

    public static AppUtils getInstance() {
        if (instance == null) {
            instance = new AppUtils();
        }
        return instance;
    }

    // ---- stored dates ("dd MM, yyyy, HH:mm:ss.SSS ") ----

    public static String formatDate(Date date) {
        // Null in gives null out; every stored-date formatter without an index, plus
        // toDbDateTimeString and formatIsoDate, ends here, so the stored form is set in one place.
        return date == null ? null : DateFormatter.getInstance().formatDateTime(date);
    }

    public static String dateToString(Date date) { return formatDate(date); }
    public static String format(Date date) { return formatDate(date); }
    public static String formatAccessDate(Date date) { return formatDate(date); }
    public static String formatDateTime(Date date) { return formatDate(date); }
    public static String formatStorageDate(Date date) { return formatDate(date); }
    public static String formatStoredDate(Date date) { return formatDate(date); }
    public static String formatDbDate(Date date) { return formatDate(date); }
    public static String toDbDateString(Date date) { return formatDate(date); }
    public static String toLocalDate(Date date) { return formatDate(date); }
    public static String toDisplayDate(Date date) { return formatDate(date); }
    /**
     * Stored dates are already in stored form, so the text, null included, is handed back
     * unchanged.
     */
    public static String convertAccessDate(String stored) { return stored; }

    public static String toDbDateTimeString(long millis) {
        return formatDate(new Date(millis));
    }

    public static String formatMillis(long millis) {
        // Unlike formatDate(Date), this goes through DateFormatter.formatTimestamp, so its output
        // form is DateFormatter's own.
        return DateFormatter.getInstance().formatTimestamp(millis);
    }

    public static String formatPurchaseDate(long millis) { return formatMillis(millis); }

    /** Today's stored date when the text is null or empty, null when it cannot be read. */
    public static Date parseDate(String stored) {
        return DateFormatter.getInstance().parseDateTime(stored);
    }

    public static Date stringToDate(String s) { return parseDate(s); }
    public static Date toParseDate(String s) { return parseDate(s); }
    public static Date toServerDate(String s) { return parseDate(s); }
    public static Date toStorageDate(String s) { return parseDate(s); }
    public static Date parseDateTime(String s) { return parseDate(s); }
    public static Date parseStorageDate(String s) { return parseDate(s); }
    public static Date parseStoredDate(String s) { return parseDate(s); }
    public static Date formatDate(String s) { return parseDate(s); }
    /** A stored creation date at the start of its day, as the statement compares it with whole days. */
    public static Date parseCreateDate(String s) {
        // Unreadable text gives null here rather than a midnight, so callers must test for null
        // before comparing days.
        Date date = parseDate(s);
        if (date == null) {
            return null;
        }
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        // Rebuilds year, month and day with zero hour, minute and second in the default time zone;
        // set(...) leaves milliseconds untouched, which is why the next line clears them. A time
        // of 14:05:09.250 comes back as 00:00:00.000 of the same local day.
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTime();
    }
    public static Date parseDateValue(String s) { return parseDate(s); }
    public static Date parsePayDate(String s) { return parseDate(s); }
    public static Date parseDueDate(String s) { return parseDate(s); }
    public static Date parseLocalDate(String s) { return parseDate(s); }
    public static Date toDate(String s) { return parseDate(s); }
    public static Date f2(String s) { return parseDate(s); }

    /** Epoch milliseconds of a stored date; 0 for null, empty or unreadable text. */
    public static long toMillis(String stored) {
        return DateFormatter.getInstance().parseDateTimeMillis(stored);
    }

    public static long parseDateMillis(String s) { return toMillis(s); }
    public static long parseDateToMillis(String s) { return toMillis(s); }
    public static long dateStringToMillis(String s) { return toMillis(s); }
    public static long parseMillis(String s) { return toMillis(s); }
    public static long stringToMillis(String s) { return toMillis(s); }
    public static long timeInMillis(String s) { return toMillis(s); }
    public static long toEpochMillis(String s) { return toMillis(s); }
    public static long toEpochMillisSafe(String s) { return toMillis(s); }
    public static long toEpochMillisOrZero(String s) { return toMillis(s); }
    public static long toMillisOrZero(String s) { return toMillis(s); }
    public static long dateToMillis(String s) { return toMillis(s); }
    public static long getTimeMillis(String s) { return toMillis(s); }
    public static long parseToMillis(String s) { return toMillis(s); }
    public static long toDatetime(String s) { return toMillis(s); }
    public static long toDateTime(String s) { return toMillis(s); }
    public static long getCreateMillis(String s) { return toMillis(s); }

    public static Calendar toCalendar(String stored) {
        Calendar calendar = Calendar.getInstance();
        // When toMillis yields 0, the calendar is set to the epoch instant rather than to now.
        calendar.setTimeInMillis(toMillis(stored));
        return calendar;
    }

    public static int compareDates(String first, String second) {
        // Compares epoch milliseconds, not text, because the stored form starts with the day: as
        // text, day 02 of a later year would sort before day 31 of an earlier one.
        return Long.compare(toMillis(first), toMillis(second));
    }

    /** The stored form of a millisecond time, for report start and end keys. */
    public static String formatIsoDate(long millis) {
        return formatDate(new Date(millis));
    }

    public static long nowMillis() { return System.currentTimeMillis(); }
    public static long getServerTimeMillis() { return System.currentTimeMillis(); }
    public static long getServerTime() { return System.currentTimeMillis(); }

    /** Whole local days since the epoch: two times on the same local calendar day give the same number. */
    public static long localDay(long millis) {
        // Adding the zone offset for that instant before the integer division moves each day
        // boundary to local midnight. At UTC+2 (offset 7,200,000 ms), 00:30 and 23:30 local of one
        // day both fall in the same 86,400,000 ms bucket, because adding two hours turns their UTC
        // times back into local wall-clock time.
        return (millis + TimeZone.getDefault().getOffset(millis)) / 86400000L;
    }

    public static boolean isToday(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        // Both calendars use the default time zone; day-of-year is compared with the year, because
        // day-of-year alone would also match the same date a year apart.
        return now.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }

    // ---- displayed dates (the user's Date_formatIndex, 0 to 10) ----

    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd", "dd-MM-yyyy", "MM-dd-yyyy",
            "yyyy/MM/dd", "dd/MM/yyyy", "MM/dd/yyyy", "yyyy.MM.dd", "dd.MM.yyyy", "MM.dd.yyyy",
            "MMM dd, yyyy", "dd MMM yyyy"};

    public static String getDateFormatPattern(int index) {
        // Out-of-range indexes fall back to MM/dd/yyyy, which is index 5, the same default the
        // preference reads use for Date_formatIndex.
        return index >= 0 && index < DATE_PATTERNS.length ? DATE_PATTERNS[index] : "MM/dd/yyyy";
    }

    /** The index of a date pattern, 5 (MM/dd/yyyy) when it is not one of the eleven. */
    public static int toDateFormat(String pattern) {
        for (int i = 0; i < DATE_PATTERNS.length; i++) {
            // Exact, case-sensitive match against the pattern strings, so "mm/dd/yyyy" is not
            // found and gives 5.
            if (DATE_PATTERNS[i].equals(pattern)) {
                return i;
            }
        }
        return 5;
    }

    public static String formatDate(Date date, int formatIndex) {
        return DateFormatter.formatDate(date, formatIndex);
    }

    public static String formatDate(Calendar calendar, int formatIndex) {
        return formatDate(calendar.getTime(), formatIndex);
    }

    public static String formatDisplayDate(Date d, int i) { return formatDate(d, i); }
    public static String formatDateByIndex(Date d, int i) { return formatDate(d, i); }
    public static String dateToString(Date d, int i) { return formatDate(d, i); }
    public static String formatDateWithIndex(Date d, int i) { return formatDate(d, i); }
    public static String formatDateTime(Date d, int i) { return formatDate(d, i); }
    public static String formatDueDate(Date d, int i) { return formatDate(d, i); }

    public static String formatDueDate(Context context, String storedDueDate) {
        // Reads the text with the stored-date parser, then shows it in the user's chosen pattern;
        // a missing Date_formatIndex means 5, MM/dd/yyyy.
        return formatDate(parseDate(storedDueDate), prefs(context).getInt("Date_formatIndex", 5));
    }

    public static String formatDateShort(Date date, int formatIndex) {
        return DateFormatter.getInstance().formatShortDate(date, formatIndex);
    }

    /** A displayed date read back with the pattern it was shown with; null when it does not fit. */
    public static Date parseDate(String text, int formatIndex) {
        // Null text returns before a formatter is built, since SimpleDateFormat.parse throws on
        // null.
        if (text == null) {
            return null;
        }
        try {
            // A new SimpleDateFormat is made on each call because instances keep parse state and
            // are not safe to share across threads. It is lenient by default, and parse(String)
            // reads only a leading match, so trailing text is ignored and out-of-range days roll
            // over. With index 4 (dd/MM/yyyy), text starting "05/03/" followed by a year reads as
            // day 5 of month 3.
            return new SimpleDateFormat(getDateFormatPattern(formatIndex), Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date parseDisplayDate(String s, int i) { return parseDate(s, i); }
    public static Date parseFormattedDate(String s, int i) { return parseDate(s, i); }
    public static Date parseDateByFormat(String s, int i) { return parseDate(s, i); }
    public static Date parseDateWithFormatIndex(String s, int i) { return parseDate(s, i); }
    public static Date parseLocalDate(String s, int i) { return parseDate(s, i); }

    public static Date parseDateWithPreferences(String text, SharedPreferences preferences) {
        // The text must be read with the same Date_formatIndex it was shown with; if the setting
        // changes in between, the same text reads as another date or as null.
        return parseDate(text, preferences.getInt("Date_formatIndex", 5));
    }

    public static Date parseShipDate(String text, SharedPreferences preferences) {
        return parseDateWithPreferences(text, preferences);
    }

    /** The date as the report CSV names show it, for example "Nov 15, 2026" (no "/", as file names take it). */
    public static String formatDefaultDate(Date date) {
        return formatShortDate(date);
    }

    public static String formatDefaultDate(Context context, Date date) {
        return formatDate(date, prefs(context).getInt("Date_formatIndex", 5));
    }

    public static String formatPaymentDate(Date date) {
        // The pattern is fixed and ignores Date_formatIndex, so payment dates look the same
        // whatever display pattern the user chose; the month name follows the default locale.
        return new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(date);
    }

    public static String formatShortDate(Date date) {
        return new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(date);
    }

    public static String formatFileDate(Date date) {
        // Locale.US keeps the digits ASCII whatever the device language, so file names sort and
        // match alike everywhere, and yyyy-MM-dd holds no character that file names reject.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /** The heading of a day group in the lists, for example "Mar 05, 2024". */
    public static String formatGroupDate(Date date) {
        return new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(date);
    }

    public static String formatGroupKey(Date date) { return formatGroupDate(date); }

    public static String formatTime(long millis) {
        return formatTime(new Date(millis));
    }

    public static String formatTime(Date date) {
        // HH is the 0 to 23 hour, so there is no am/pm marker: a quarter past two in the afternoon
        // gives "14:15".
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
    }

    /** Elapsed milliseconds as seconds with three decimals, for the timing logs. */
    public static String formatDuration(long millis) {
        // Locale.US forces a dot as the decimal mark: 1234 ms gives "1.234s" and 5 ms gives
        // "0.005s".
        return String.format(Locale.US, "%.3fs", millis / 1000.0);
    }

    public static String formatElapsed(long millis) { return formatDuration(millis); }
    public static String formatElapsedTime(long millis) { return formatDuration(millis); }

    // ---- amounts ----

    private static BigDecimal decimal(double value) {
        // NaN and infinities become zero because BigDecimal cannot hold them, and its string
        // constructor throws NumberFormatException on "NaN" or "Infinity".
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return BigDecimal.ZERO;
        }
        // Double.toString gives the shortest decimal that names the double, so 2.675 becomes
        // exactly 2.675; new BigDecimal(2.675) would hold the binary value 2.67499999... and round
        // down to 2.67.
        return new BigDecimal(Double.toString(value));
    }

    /** Rounds half up to cents: 2.675 gives 2.68 and -1.005 gives -1.01. */
    public static double roundAmount(double value) {
        // HALF_UP on a BigDecimal rounds away from zero at exactly half, which is why -1.005 gives
        // -1.01 and not -1.00.
        return decimal(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    public static double roundMoney(double v) { return roundAmount(v); }
    public static double roundToCents(double v) { return roundAmount(v); }
    public static double roundToTwoDecimals(double v) { return roundAmount(v); }
    public static double roundTwoDecimals(double v) { return roundAmount(v); }
    public static double roundValue(double v) { return roundAmount(v); }
    /**
     * The text is read with parseAmount first, so grouped text rounds as its number and unreadable
     * text as 0.
     */
    public static double roundValue(String v) { return roundAmount(parseAmount(v)); }
    public static double roundDecimal(double v) { return roundAmount(v); }
    public static double roundCurrency(double v) { return roundAmount(v); }
    public static double round(double v) { return roundAmount(v); }
    public static double getDiscountAmount(double v) { return roundAmount(v); }

    /** The stored form of an amount: two decimals, no grouping, for example "1234.50". */
    public static String formatAmount(double value) {
        // toPlainString never uses exponent notation, so 1.0E7 is written "10000000.00"; NaN and
        // infinite values come out as "0.00".
        return decimal(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** A stored amount text brought to its stored form ("12.5" gives "12.50"). */
    public static String formatAmount(String v) { return formatAmount(parseAmount(v)); }
    public static String formatMoney(double v) { return formatAmount(v); }
    public static String formatDecimal(double v) { return formatAmount(v); }
    public static String formatTwoDecimals(double v) { return formatAmount(v); }
    public static String toAmountString(double v) { return formatAmount(v); }
    public static String amountToString(double v) { return formatAmount(v); }
    public static String formatDouble(double v) { return formatAmount(v); }
    public static String formatMoneyValue(double v) { return formatAmount(v); }
    public static String formatTotal(double v) { return formatAmount(v); }
    public static String toDisplayString(double v) { return formatAmount(v); }
    public static String T(double v) { return formatAmount(v); }
    /**
     * Unlike its neighbours, this alias gives the grouped display form, not the stored form:
     * 1234.5 gives "1,234.50".
     */
    public static String getMoneyType(double v) { return formatNumber(v); }

    /** A rate or percentage without trailing zeros: 10.0 gives "10", 7.25 gives "7.25". */
    public static String formatRate(double value) {
        // The value is rounded to two places before zeros are stripped, so 7.255 gives "7.26".
        // toPlainString matters here: 10.00 without its zeros becomes 1E+1 with a negative scale,
        // which toString would print in exponent form.
        return decimal(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    public static String formatTaxRate(double v) { return formatRate(v); }
    public static String formatPercent(double v) { return formatRate(v); }
    public static String roundRate(double v) { return formatRate(v); }
    public static String formatDiscountPercent(double v) { return formatRate(v); }
    public static String v0(double v) { return formatRate(v); }
    public static String m0(double v) { return formatRate(v); }

    /** A quantity with up to two decimals and no trailing zeros: 2.50 gives "2.5". */
    public static String formatQuantity(double value) { return formatRate(value); }

    /**
     * Text such as "2.500" or "1,000" goes through parseAmount first and gives "2.5" and "1000".
     */
    public static String formatQuantity(String value) { return formatRate(parseAmount(value)); }

    /** Rounded to a whole number, for the discount percentage of a plan. */
    public static String formatRounded(double value) {
        // Scale 0 with HALF_UP: 12.5 gives "13" and 12.49 gives "12".
        return decimal(value).setScale(0, RoundingMode.HALF_UP).toPlainString();
    }

    private static DecimalFormat grouped(String pattern) {
        // US symbols fix the grouping mark to "," and the decimal mark to "." whatever the device
        // locale, which is the form parseAmount expects when it strips commas.
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
    }

    /** The shown form of an amount, grouped with two decimals: 1234.5 gives "1,234.50". */
    public static String formatNumber(double value) {
        DecimalFormat format = grouped("#,##0.00");
        // DecimalFormat rounds HALF_EVEN unless told otherwise; HALF_UP keeps the display in line
        // with roundAmount, so 0.125 shows "0.13". The BigDecimal from decimal() is formatted, so
        // the double's binary error cannot move the rounding.
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(decimal(value));
    }

    public static String formatNumber(String v) { return formatNumber(parseAmount(v)); }
    public static String formatValue(double v) { return formatNumber(v); }
    public static String formatLineValue(double v) { return formatNumber(v); }
    public static String formatLimitValue(double v) { return formatNumber(v); }
    public static String getLimitLabel(double v) { return formatNumber(v); }

    /** A chart axis label: whole amounts grouped, for example 1250 gives "1,250". */
    public static String formatAxisValue(double value) {
        // Math.round takes the nearest whole number first (1249.5 gives 1250), then the pattern
        // adds grouping with no decimals.
        return grouped("#,##0").format(Math.round(value));
    }

    public static String formatAxisValue(float value) { return formatAxisValue((double) value); }

    /** Reads a stored or typed amount; grouping commas are ignored, bad text reads as 0. */
    public static double parseAmount(String text) {
        if (text == null) {
            return 0;
        }
        // Commas are dropped wherever they stand and only the ends are trimmed, so "1,234.50"
        // reads as 1234.5, while a space inside the number, as in "1 234", makes the text
        // unreadable and it reads as 0.
        String s = text.replace(",", "").trim();
        if (s.isEmpty()) {
            return 0;
        }
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static double parseDouble(String s) { return parseAmount(s); }
    public static double toDouble(String s) { return parseAmount(s); }
    public static double parseMoney(String s) { return parseAmount(s); }
    public static double parseNumber(String s) { return parseAmount(s); }
    public static double parseDecimal(String s) { return parseAmount(s); }
    public static double parsePercent(String s) { return parseAmount(s); }
    public static double parseDiscount(String s) { return parseAmount(s); }
    public static double toAmount(String s) { return parseAmount(s); }
    public static double F0(String s) { return parseAmount(s); }

    /** The stored form of a typed amount, "0.00" when it is empty. */
    public static String normalizeAmount(String text) {
        // Empty, null or unreadable text reads as 0 and becomes "0.00"; "5" becomes "5.00".
        return formatAmount(parseAmount(text));
    }

    public static int compareAmounts(double first, double second) {
        return Double.compare(first, second);
    }

    public static int compareNumbers(double first, double second) { return Double.compare(first, second); }

    /** Document numbers in number order: the digits they hold compare as numbers, "INV9" before "INV10". */
    public static int compareNumbers(String first, String second) {
        String a = first == null ? "" : first.replaceAll("\\D", "");
        String b = second == null ? "" : second.replaceAll("\\D", "");
        // The digits are pulled out of each whole string wherever they stand: "INV9" gives 9 and
        // "INV10" gives 10, so 9 sorts first. BigDecimal keeps long digit runs from overflowing.
        // When either side has no digits, or both numbers are equal (as in "A7" and "B7"), the
        // names are compared ignoring case instead.
        int byNumber = (a.isEmpty() || b.isEmpty()) ? 0 : new BigDecimal(a).compareTo(new BigDecimal(b));
        return byNumber != 0 ? byNumber : compareNames(first, second);
    }

    public static int compareNumberStrings(String first, String second) {
        // Compares the numbers the texts hold, so "1,200" sorts after "999"; unreadable text
        // counts as 0.
        return Double.compare(parseAmount(first), parseAmount(second));
    }

    public static int signum(Double value) {
        // Math.signum gives -1.0, 0.0 or 1.0 and the cast turns it into an int: -3.5 gives -1 and
        // null gives 0.
        return value == null ? 0 : (int) Math.signum(value);
    }

    public static boolean isNonZeroAmount(String currency, String amount) {
        // The currency marks are stripped and the rest is parsed and rounded to cents before the
        // test, so "$0.004" with symbol "$" counts as zero.
        return roundAmount(parseAmount(stripCurrency(currency, amount))) != 0;
    }

    public static boolean isPositiveAmount(String currency, String amount) {
        return roundAmount(parseAmount(stripCurrency(currency, amount))) > 0;
    }

    public static boolean hasAmount(String c, String a) { return isNonZeroAmount(c, a); }
    public static boolean hasShippingCharge(String c, String a) { return isNonZeroAmount(c, a); }
    public static boolean shouldShowShipping(String c, String a) { return isNonZeroAmount(c, a); }
    public static boolean shouldShowDiscount(String c, String a) { return isNonZeroAmount(c, a); }
    public static boolean isDiscountValid(String c, String a) { return isNonZeroAmount(c, a); }

    /** Paid when nothing is left due and something was paid or credited. */
    public static boolean isPaid(String currency, String balanceDue, String paid, String credit) {
        // The balance is rounded before the test, so a leftover of 0.004 counts as settled. A
        // document whose total, payments and credit are all zero has a zero balance but nothing
        // paid, so it is not paid.
        return roundAmount(parseAmount(stripCurrency(currency, balanceDue))) <= 0
                && (isPositiveAmount(currency, paid) || isPositiveAmount(currency, credit));
    }

    public static boolean isPaidInvoice(String c, String b, String p, String cr) { return isPaid(c, b, p, cr); }
    public static boolean isPaidInFull(String c, String b, String p, String cr) { return isPaid(c, b, p, cr); }
    public static boolean shouldShowPaidStamp(String c, String b, String p, String cr) { return isPaid(c, b, p, cr); }

    private static String stripCurrency(String currency, String amount) {
        if (amount == null) {
            return null;
        }
        // Removes every occurrence of the given symbol and then of the static currencyCode, so
        // with code USD both "USD 12.00" and "$12.00" come back as "12.00".
        String s = currency == null || currency.isEmpty() ? amount : amount.replace(currency, "");
        return s.replace(currencyCode, "").trim();
    }

    /**
     * An amount with the currency: the symbol, or the code when the business shows codes, placed
     * before or after the number as the business settings say. An amount that already shows the
     * symbol or code (or "Rs.", which the PDFs put for the rupee sign), or an empty one, is given
     * back as it is.
     */
    public static String formatCurrency(String symbol, String amount) {
        // Both the literal "Rs." and the currency marks are removed; when the trimmed original
        // differs from that stripped text, a mark was already present and the text is returned as
        // it is, so a value is never marked twice. With symbol "$", "$5.00" stays "$5.00" while
        // "5.00" goes on to be formatted.
        if ("".equals(amount) || amount != null && !amount.trim().equals(stripCurrency(symbol, amount.replace("Rs.", "")))) {
            return amount;
        }
        // The static business settings are passed on, so the result follows whatever
        // applySettingPreferences or applyCompanyPreferences loaded last.
        return formatExample(symbol, amount, currencyCode, useCurrencySymbol, placedBeforehand);
    }

    /** An amount shown with the given currency settings, as the currency screen previews it. */
    public static String formatExample(String symbol, String amount, String code, int useSymbol, int beforehand) {
        // The code is used only when useSymbol is not 1 and a code is given; a null code falls
        // back to the symbol even when codes are wanted.
        String mark = useSymbol == 1 || code == null ? symbol : code;
        if (mark == null) {
            mark = "";
        }
        // The minus sign is taken off and put back in front of the whole, so -12.00 with "$"
        // before the number gives "-$12.00" rather than "$-12.00".
        boolean negative = amount != null && amount.startsWith("-");
        String number = negative ? amount.substring(1) : amount;
        // A code placed after the number gets a space and a symbol does not: with "€", 5.00 gives
        // "5.00€", and with code EUR it gives "5.00 EUR". Before the number no space is added, so
        // a code reads "EUR5.00".
        String text = beforehand == 1 ? mark + number : number + (useSymbol == 1 ? "" : " ") + mark;
        return negative ? "-" + text : text;
    }

    public static String formatExample(String symbol, double amount, String code, int useSymbol, int beforehand) {
        // The number is grouped by formatNumber first, so 1234.5 becomes "1,234.50" before the
        // mark is added.
        return formatExample(symbol, formatNumber(amount), code, useSymbol, beforehand);
    }

    public static String formatCurrency(String symbol, double amount) {
        return formatCurrency(symbol, formatNumber(amount));
    }

    public static String formatMoney(String s, String a) { return formatCurrency(s, a); }
    /**
     * This overload uses the stored form, with no grouping, where formatCurrency(String, double)
     * uses the grouped one: with the symbol before, 1234.5 gives "$1234.50" against "$1,234.50".
     */
    public static String formatMoney(String s, double a) { return formatCurrency(s, formatAmount(a)); }
    public static String withCurrency(String s, String a) { return formatCurrency(s, a); }
    public static String formatWithCurrency(String s, String a) { return formatCurrency(s, a); }
    public static String formatWithSymbol(String s, String a) { return formatCurrency(s, a); }
    public static String addCurrencySymbol(String s, String a) { return formatCurrency(s, a); }
    public static String addCurrency(String s, String a) { return formatCurrency(s, a); }
    public static String isAmount(String s, String a) { return formatCurrency(s, a); }
    public static String M0(String s, String a) { return formatCurrency(s, a); }
    public static String formatAmountWithSymbol(String s, String a) { return formatCurrency(s, a); }
    public static String formatAmount(String s, String a) { return formatCurrency(s, a); }

    /** Whether a typed amount has at most the given number of decimals and reads as a number. */
    public static boolean isValidDecimal(CharSequence text, int decimals) {
        String s = text == null ? "" : text.toString();
        if (s.isEmpty()) {
            // An empty field is accepted so the user can clear it.
            return true;
        }
        // The pattern lets partial input pass while typing, such as "12." or "-5"; a lone "." or
        // "-" is refused because it is not yet a number.
        if (!s.matches("-?\\d*(\\.\\d*)?") || s.equals(".") || s.equals("-")) {
            return false;
        }
        int dot = s.indexOf('.');
        // Counts the characters after the dot: "1.234" has the dot at 1 and 5 - 1 - 1 = 3
        // decimals, so it is refused when decimals is 2.
        return dot < 0 || s.length() - dot - 1 <= decimals;
    }

    public static boolean checkDecimalPlaces(CharSequence s, int d) { return isValidDecimal(s, d); }
    public static boolean hasValidDecimals(CharSequence s, int d) { return isValidDecimal(s, d); }
    public static boolean isValidDecimalInput(CharSequence s, int d) { return isValidDecimal(s, d); }
    public static boolean isDecimalPlacesValid(CharSequence s, int d) { return isValidDecimal(s, d); }
    public static boolean isWithinDecimalPlaces(CharSequence s, int d) { return isValidDecimal(s, d); }

    /**
     * For a text watcher: when the text has more decimals than allowed, or (with maxLength above
     * 0) more characters, the last typed characters are taken out again.
     */
    public static void limitDecimals(EditText edit, CharSequence s, int start, int before, int count, int decimals) {
        // maxLength 0 turns the length check off.
        limitDecimals(edit, s, start, before, count, decimals, 0);
    }

    public static void limitDecimals(EditText edit, CharSequence s, int start, int before, int count,
                                     int decimals, int maxLength) {
        String text = s.toString();
        boolean tooLong = maxLength > 0 && text.length() > maxLength;
        // count 0 means the change only deleted text; deletions are never undone, so the user can
        // always shorten a value that does not pass.
        if ((isValidDecimal(text, decimals) && !tooLong) || count == 0) {
            return;
        }
        // Cuts out the count characters inserted at start, as a text watcher reports them. With
        // decimals 2, typing "4" after "1.23" gives start 4, count 1 and text "1.234", which fails
        // and is cut back to "1.23" with the cursor at 4.
        String fixed = text.substring(0, start) + text.substring(Math.min(text.length(), start + count));
        // setText fires the watcher again; the restored text passes the check, which ends the
        // repeat, provided the text before the typing passed too.
        edit.setText(fixed);
        // The cursor goes back to where the typing began, limited to the new length.
        edit.setSelection(Math.min(start, fixed.length()));
    }

    public static void limitDecimalInput(EditText e, CharSequence s, int st, int b, int c, int d) { limitDecimals(e, s, st, b, c, d); }
    public static void limitDecimalInput(EditText e, CharSequence s, int st, int b, int c, int d, int max) { limitDecimals(e, s, st, b, c, d, max); }
    public static void filterDecimalInput(EditText e, CharSequence s, int st, int b, int c, int d) { limitDecimals(e, s, st, b, c, d); }
    public static void restrictDecimalInput(EditText e, CharSequence s, int st, int b, int c, int d) { limitDecimals(e, s, st, b, c, d); }
    public static void filterNumericInput(EditText e, CharSequence s, int st, int b, int c, int d, int max) { limitDecimals(e, s, st, b, c, d, max); }
    public static void restrictInput(EditText e, CharSequence s, int st, int b, int c, int d, int max) { limitDecimals(e, s, st, b, c, d, max); }

    /** Sets an amount field to take decimal numbers (signed when allowNegative is set). */
    public static void setDecimalInput(EditText edit, boolean allowNegative) {
        // The number class with the decimal flag gives a keyboard with digits and a decimal key;
        // the signed flag adds a minus key.
        int type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        edit.setInputType(allowNegative ? type | InputType.TYPE_NUMBER_FLAG_SIGNED : type);
        // Replaces any filters set before with a single 16-character length limit.
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
    }

    public static void setupAmountInput(EditText e, boolean n) { setDecimalInput(e, n); }
    public static void setupAmountField(EditText e, boolean n) { setDecimalInput(e, n); }
    public static void setupDecimalInput(EditText e, boolean n) { setDecimalInput(e, n); }
    public static void configureEditText(EditText e, boolean n) { setDecimalInput(e, n); }

    // ---- payment terms ----

    /** Term keys as stored in settings; a client or invoice stores the index as its code. */
    private static final String[] TERM_KEYS = {"Due on receipt", "3 Days", "7 Days", "14 Days", "21 Days",
            "30 Days", "45 Days", "60 Days", "180 Days", "None"};
    /**
     * The days each code adds to the invoice date, index for index with TERM_KEYS; "Due on
     * receipt" and "None" both add 0.
     */
    private static final int[] TERM_DAYS = {0, 3, 7, 14, 21, 30, 45, 60, 180, 0};
    /**
     * Localized labels in code order, so a code, its key, its days and its label all share one
     * index.
     */
    private static final int[] TERM_LABELS = {R.string.dueonreceipt, R.string.days3, R.string.days7,
            R.string.days14, R.string.days21, R.string.days30, R.string.days45, R.string.days60,
            R.string.days180, R.string.none};
    /** The code used when a client or invoice has no stored terms: "30 Days". */
    private static final int DEFAULT_TERM = 5;

    /** The localized term labels, in code order. */
    public static String[] getTermsArray(Context context) {
        // A new array on each call, filled from string resources in the current locale.
        String[] labels = new String[TERM_LABELS.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = context.getString(TERM_LABELS[i]);
        }
        return labels;
    }

    public static String[] getTermsOptions(Context c) { return getTermsArray(c); }
    public static String[] getTermsItems(Context c) { return getTermsArray(c); }
    public static String[] getTermLabels(Context c) { return getTermsArray(c); }
    public static String[] getTermNames(Context c) { return getTermsArray(c); }
    public static String[] getTermOptions(Context c) { return getTermsArray(c); }
    public static String[] getInvoiceTerms(Context c) { return getTermsArray(c); }
    public static String[] getEstimateTerms(Context c) { return getTermsArray(c); }
    public static String[] getDueOptions(Context c) { return getTermsArray(c); }
    public static String[] j0(Context c) { return getTermsArray(c); }

    /** The code of stored terms: a code, a term key or a day count; the default when unknown. */
    public static int getTermsIndex(String terms) {
        // Null, empty or blank terms give code 5, "30 Days".
        if (terms == null || terms.trim().isEmpty()) {
            return DEFAULT_TERM;
        }
        String t = terms.trim();
        // Term keys match ignoring case and surrounding spaces, so " due on receipt " gives 0.
        for (int i = 0; i < TERM_KEYS.length; i++) {
            if (TERM_KEYS[i].equalsIgnoreCase(t)) {
                return i;
            }
        }
        try {
            int code = Integer.parseInt(t);
            // A number from 0 to 9 is taken as the code itself; "12" is out of range and gives 5,
            // and "abc" fails to parse and also gives 5.
            return code >= 0 && code < TERM_KEYS.length ? code : DEFAULT_TERM;
        } catch (NumberFormatException e) {
            return DEFAULT_TERM;
        }
    }

    public static int getTermIndex(String t) { return getTermsIndex(t); }
    public static int getTermsType(String t) { return getTermsIndex(t); }
    public static int parseTerms(String t) { return getTermsIndex(t); }
    public static String convertTerms(String t) { return normalizeTerms(t); }
    /** Stored terms as the code text the documents keep ("5" for "30 Days"). */
    public static String normalizeTerms(String t) { return String.valueOf(getTermsIndex(t)); }
    public static String getTermsText(String t) { return normalizeTerms(t); }
    public static int toDefaultTerms(String t) { return getTermsIndex(t); }
    public static int getSelectedTerm(String t) { return getTermsIndex(t); }

    /** The stored code of the term at a list index (the index itself, kept in range). */
    public static int getTermsValue(int index) {
        // The list index and the code are the same number, so this only clamps the range: -1 and
        // 10 both give 5.
        return index >= 0 && index < TERM_KEYS.length ? index : DEFAULT_TERM;
    }

    public static int termsForIndex(int i) { return getTermsValue(i); }
    public static int termIndexToCode(int i) { return getTermsValue(i); }
    public static int termCode(int i) { return getTermsValue(i); }
    public static int toTermCode(int i) { return getTermsValue(i); }
    public static int termValueAt(int i) { return getTermsValue(i); }
    public static int a(int i) { return getTermsValue(i); }

    /** Days the due date lies after the invoice date for the term at a list index. */
    public static int getTermDays(int index) {
        // Out-of-range indexes give 0 days, not the 30 days of the default term.
        return index >= 0 && index < TERM_DAYS.length ? TERM_DAYS[index] : 0;
    }

    public static int getTermsDays(int i) { return getTermDays(i); }
    public static int termDays(int i) { return getTermDays(i); }

    /** The term key ("30 Days") of stored terms. */
    public static String getTermLabel(String terms) {
        // The index is always valid here, since getTermsIndex returns a number from 0 to 9.
        return TERM_KEYS[getTermsIndex(terms)];
    }

    public static String getTermsLabel(String t) { return getTermLabel(t); }
    public static String termCodeToName(String t) { return getTermLabel(t); }
    public static String formatTerms(String t) { return getTermLabel(t); }
    public static String getTermsByIndex(int i) { return TERM_KEYS[getTermsValue(i)]; }
    public static String termsFromIndex(int i) { return getTermsByIndex(i); }

    /** The localized label of stored terms (a code or a term key). */
    public static String getTermsLabel(Context context, String terms) {
        // Codes and English keys map to the same index as the label resources, so "5" and "30
        // Days" show the same localized label.
        return context.getString(TERM_LABELS[getTermsIndex(terms)]);
    }

    public static String getTermsText(Context c, String t) { return getTermsLabel(c, t); }
    public static String getTermsText(Context c, int i) { return getTermsLabel(c, "" + i); }
    public static String formatTerms(Context c, int i) { return getTermsLabel(c, "" + i); }
    public static String getTermLabel(Context c, String t) { return getTermsLabel(c, t); }
    public static String localizeTerm(Context c, String t) { return getTermsLabel(c, t); }
    public static String localizeTerms(Context c, String t) { return getTermsLabel(c, t); }
    public static String getLocalizedTerm(Context c, String t) { return getTermsLabel(c, t); }
    public static String getLocalizedTerms(Context c, String t) { return getTermsLabel(c, t); }
    public static String translateTerms(Context c, String t) { return getTermsLabel(c, t); }
    public static String getTermsDisplayName(Context c, String t) { return getTermsLabel(c, t); }
    public static String getInvoiceTermsLabel(Context c, String t) { return getTermsLabel(c, t); }
    public static String getEstimateTermsLabel(Context c, String t) { return getTermsLabel(c, t); }
    public static String getSelectedTerm(Context c, String t) { return getTermsLabel(c, t); }

    /** The term key of a localized label, as the settings store it. */
    public static String getTermsKey(Context context, String label) {
        // A label not found in the current locale's list gives -1, which getTermsValue turns into
        // 5, so an unknown label is stored as "30 Days". The match is exact, so the label must
        // come from the same locale.
        return TERM_KEYS[getTermsValue(labelIndex(getTermsArray(context), label))];
    }

    public static String termsToKey(Context c, String l) { return getTermsKey(c, l); }

    /** The stored code, as text, of a localized label. */
    public static String getInvoiceTermsValue(Context context, String label) {
        // The same lookup as getTermsKey, but the code is kept as text: the label for "30 Days"
        // gives "5".
        return String.valueOf(getTermsValue(labelIndex(getTermsArray(context), label)));
    }

    public static String getEstimateTermsValue(Context c, String l) { return getInvoiceTermsValue(c, l); }

    private static int labelIndex(String[] labels, String label) {
        // Exact, case-sensitive match; the first equal entry wins.
        for (int i = 0; i < labels.length; i++) {
            if (labels[i].equals(label)) {
                return i;
            }
        }
        return -1;
    }

    // ---- months and quarters ----

    private static final String[] MONTH_KEYS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
            "Aug", "Sep", "Oct", "Nov", "Dec"};

    /** The localized full month names, January first. */
    public static String[] getMonthNames(Context context) {
        String[] names = new String[12];
        // For the Gregorian calendar, DateFormatSymbols.getMonths returns thirteen entries with an
        // empty last one, so only the first twelve are copied. The names come from the default
        // locale; the Context is not read.
        System.arraycopy(DateFormatSymbols.getInstance().getMonths(), 0, names, 0, 12);
        return names;
    }

    public static String[] getMonths(Context c) { return getMonthNames(c); }

    /** The localized month names starting at the given month key. */
    public static String[] getMonthNames(Context context, String startKey) {
        // The month number minus one is the start offset: "Apr" gives 4, so the array runs from
        // April to March.
        return rotate(getMonthNames(context), getMonthNumber(startKey) - 1);
    }

    /** Short localized month names starting at a month key ("Jan") or a month number (1 to 12). */
    public static String[] getMonthLabels(Context context, String startKey) {
        return rotate(shortMonths(), getMonthNumber(startKey) - 1);
    }

    /** Short month names of the twelve months that end with the given month (1 to 12). */
    public static String[] getMonthLabels(Context context, int endMonth) {
        // The end month itself is the offset, because offset n starts at the month after month n:
        // endMonth 3 runs from April to March, and endMonth 12 from January to December.
        return rotate(shortMonths(), endMonth);
    }

    private static String[] shortMonths() {
        String[] names = new String[12];
        // The same thirteen-entry copy as getMonthNames, with abbreviations.
        System.arraycopy(DateFormatSymbols.getInstance().getShortMonths(), 0, names, 0, 12);
        return names;
    }

    private static String[] rotate(String[] names, int start) {
        String[] out = new String[names.length];
        // Brings any offset into 0 to 11, negatives included: -1 gives 11, 12 gives 0 and 15 gives
        // 3.
        int s = ((start % 12) + 12) % 12;
        for (int i = 0; i < names.length; i++) {
            out[i] = names[(s + i) % names.length];
        }
        return out;
    }

    /** The month number, 1 to 12, of a month key, number or localized name; 1 when unknown. */
    public static int getMonthNumber(String month) {
        if (month == null) {
            return 1;
        }
        String m = month.trim();
        for (int i = 0; i < 12; i++) {
            // Tries the fixed English key, then the full and short names of the default locale,
            // each ignoring case, so "Jan", "january" and the localized forms all give 1.
            if (MONTH_KEYS[i].equalsIgnoreCase(m) || DateFormatSymbols.getInstance().getMonths()[i].equalsIgnoreCase(m)
                    || DateFormatSymbols.getInstance().getShortMonths()[i].equalsIgnoreCase(m)) {
                return i + 1;
            }
        }
        try {
            int n = Integer.parseInt(m);
            // Numbers outside 1 to 12 give 1, and so does any other text.
            return n >= 1 && n <= 12 ? n : 1;
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    public static String getMonthNumber(Context context, String month) {
        return String.valueOf(getMonthNumber(month));
    }

    public static int getMonthIndex(String m) { return getMonthNumber(m); }
    public static int monthIndexOf(String m) { return getMonthNumber(m); }
    public static int monthOfYearIndex(String m) { return getMonthNumber(m); }
    public static int getYearStartIndex(String m) { return getMonthNumber(m); }

    /** The month key ("Jan") of a localized month name, as the settings store it. */
    public static String getMonthKey(Context context, String name) {
        // Unknown names give 1, so they are stored as "Jan".
        return MONTH_KEYS[getMonthNumber(name) - 1];
    }

    public static String toYearStartKey(Context c, String n) { return getMonthKey(c, n); }
    /**
     * The zero-based month index as text: "Apr" gives "3", and unknown text gives "0".
     */
    public static String toFiscalYearStart(String key) { return String.valueOf(getMonthNumber(key) - 1); }

    public static String yearStartsFromIndex(int index) {
        // Wraps any index into 0 to 11: 12 gives "Jan" and -1 gives "Dec".
        return MONTH_KEYS[((index % 12) + 12) % 12];
    }

    /** The localized full name of a month given by number (1 to 12) or key. */
    public static String getMonthName(Context context, int month) {
        // Month 1 maps to index 0; the double modulo wraps out-of-range numbers, so 13 gives
        // January and 0 gives December.
        return getMonthNames(context)[(((month - 1) % 12) + 12) % 12];
    }

    public static String getMonthName(Context context, String month) {
        return getMonthName(context, getMonthNumber(month));
    }

    public static String getMonthLabel(Context c, String m) { return getMonthName(c, m); }
    public static String getYearStartLabel(Context c, String m) { return getMonthName(c, m); }

    public static String getMonthShortName(Context context, int month) {
        return shortMonths()[(((month - 1) % 12) + 12) % 12];
    }

    /** The years of the twelve months that end with the given month of this year (1 to 12). */
    public static String[] getYearFlags(int endMonth) {
        // The current year in the default time zone.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        String[] years = new String[12];
        for (int i = 0; i < 12; i++) {
            // The first 12 - endMonth months belong to last year and the rest to this year, in the
            // same order as getMonthLabels(context, endMonth): with endMonth 3, April to December
            // get last year and January to March this year; with endMonth 12, all twelve get this
            // year.
            years[i] = String.valueOf(i < 12 - endMonth ? year - 1 : year);
        }
        return years;
    }

    private static final int[] QUARTERS = {R.string.quarter1, R.string.quarter2, R.string.quarter3, R.string.quarter4};

    /** The quarter number, 1 to 4, of a stored quarter name ("Q1" to "Q4", or 1 to 4). */
    public static int getQuarterNumber(String quarter, Context context) {
        // Only the digits are kept, so "Q3" and "3" both give 3, while "Q5", "Q12" or text without
        // digits give 1.
        String digits = quarter == null ? "" : quarter.replaceAll("\\D", "");
        try {
            int q = Integer.parseInt(digits);
            return q >= 1 && q <= 4 ? q : 1;
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    public static String getQuarterName(String quarter, Context context) {
        // Quarter 1 maps to index 0 of the quarter string resources.
        return context.getString(QUARTERS[getQuarterNumber(quarter, context) - 1]);
    }

    public static String getQuarterLabel(String q, Context c) { return getQuarterName(q, c); }
    public static String getQuarterName(int q, Context c) { return getQuarterName(String.valueOf(q), c); }
    public static String getQuarterLabel(int q, Context c) { return getQuarterName(String.valueOf(q), c); }

    // ---- names and statuses shown in lists and reports ----

    /** A stored English key shown in the user's language when the app has a string for it. */
    public static String getStringByName(Context context, String name) {
        if (name == null) {
            return "";
        }
        // Builds a resource name: lower case, with every run of other characters turned into "_".
        // "Due on receipt" gives "due_on_receipt" and "Car & Truck" gives "car_truck".
        String key = name.trim().toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "_");
        // Keys starting with a digit are skipped because resource names cannot start with one;
        // getIdentifier returns 0 when no string of that name exists.
        int id = key.isEmpty() || Character.isDigit(key.charAt(0)) ? 0 : context.getResources().getIdentifier(key, "string", context.getPackageName());
        // Names without a matching string are shown as stored, so text the user typed passes
        // through unchanged.
        return id == 0 ? name : context.getString(id);
    }

    public static String translateKey(Context c, String n) { return getStringByName(c, n); }
    public static String localizeName(Context c, String n) { return getStringByName(c, n); }
    public static String getLocalizedName(Context c, String n) { return getStringByName(c, n); }
    public static String getDisplayName(Context c, String n) { return getStringByName(c, n); }
    public static String getItemDisplayName(Context c, String n) { return getStringByName(c, n); }
    public static String formatClientName(Context c, String n) { return getStringByName(c, n); }
    public static String groupOthers(Context c, String n) { return getStringByName(c, n); }
    public static String getTotalLabel(Context c, String n) { return getStringByName(c, n); }
    public static String localizeStatus(Context c, String n) { return getStringByName(c, n); }
    public static String getStatusText(Context c, String n) { return getStringByName(c, n); }
    public static String getStatusLabel(Context c, String n) { return getStringByName(c, n); }
    public static String translateStatus(Context c, String n) { return getStringByName(c, n); }
    public static String localizeLabel(Context c, String n) { return getStringByName(c, n); }

    public static boolean isLetter(String s) {
        // Only the first code point is tested, which also covers letters outside the basic plane.
        return s != null && !s.isEmpty() && Character.isLetter(s.codePointAt(0));
    }

    public static boolean isAlphabetic(String s) { return isLetter(s); }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static int compareNames(String first, String second) {
        // Null counts as empty, so it sorts before any name.
        return (first == null ? "" : first).compareToIgnoreCase(second == null ? "" : second);
    }

    /** The lines of a "|"-joined detail string, as the business screens store them. */
    public static String[] splitFields(String joined) {
        // The -1 limit keeps empty trailing fields: "a||" gives three fields, "a", "" and "", so
        // positions stay fixed. Null or empty text gives no fields at all.
        return joined == null || joined.isEmpty() ? new String[0] : joined.split("\\|", -1);
    }

    public static String[] splitLines(String s) { return splitFields(s); }

    /** A name made safe as a file name: path and reserved characters become "_". */
    public static String safeFileName(String name) {
        // Backslash, slash, colon, star, question mark, double quote, angle brackets, bar and line
        // breaks each become "_", and spaces at the ends are trimmed afterwards: "A/B: Co" gives
        // "A_B_ Co".
        return name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|\\n\\r]", "_").trim();
    }

    public static String toSafeFileName(String n) { return safeFileName(n); }
    public static String sanitizeFileName(String n) { return safeFileName(n); }
    public static String toFileName(String n) { return safeFileName(n); }

    /** An invoice's sent status with one more send (0 email, 1 SMS) recorded at the current time. */
    public static String updateSendStatus(String status, int channel) {
        // Each entry is the channel, a comma and the send time in epoch milliseconds.
        String entry = channel + "," + System.currentTimeMillis();
        // Entries are joined with "|": an e-mail on an empty status gives "0,<millis>", and a
        // later SMS appends "|1,<millis>"; null and empty both start a new list.
        return status == null || status.isEmpty() ? entry : status + "|" + entry;
    }

    public static String appendSentStatus(String s, int c) { return updateSendStatus(s, c); }
    public static String E1(String s, int c) { return updateSendStatus(s, c); }
    public static String appendEmailRecord(String s, int c) { return updateSendStatus(s, c); }
    public static String mergeSentStatus(String s, int c) { return updateSendStatus(s, c); }
    public static String updateSentStatus(String s, int c) { return updateSendStatus(s, c); }

    /** The body of an invoice email: greeting, text, comment and the business name, one per line. */
    public static String buildEmailBody(String greeting, String text, String comment, String businessName) {
        StringBuilder body = new StringBuilder();
        for (String part : new String[]{greeting, text, comment, businessName}) {
            if (part != null && !part.isEmpty()) {
                // Null or empty parts are skipped entirely, so no blank gap is left for them.
                body.append(part).append("\n\n");
            }
        }
        // trim drops the blank line after the last part: "Hi", "See attached", "" and "Shop" give
        // "Hi\n\nSee attached\n\nShop".
        return body.toString().trim();
    }

    /** A time-journal rate as text: the amount with its unit, for example "40.00/h". */
    public static String toRateText(String rate) {
        // The rate goes through parseAmount and formatAmount, so "40" gives "40.00/h" and
        // unreadable text gives "0.00/h".
        return formatAmount(parseAmount(rate)) + "/h";
    }

    // ---- the notification and alarm request code of an invoice ----

    /** A stable int for an invoice id: its number when it is one, else its hash code. */
    public static int toNotificationId(String invoiceId) {
        if (invoiceId == null) {
            return 0;
        }
        try {
            // Numeric ids keep their value (" 42 " gives 42); other ids, including numbers too
            // large for an int, use String.hashCode of the untrimmed text, which depends only on
            // the characters and so is the same on every run. Null gives 0.
            return Integer.parseInt(invoiceId.trim());
        } catch (NumberFormatException e) {
            return invoiceId.hashCode();
        }
    }

    public static int toRequestCode(String id) { return toNotificationId(id); }

    // ---- reminder settings ----

    public static String[] getHourOptions() {
        String[] hours = new String[12];
        for (int i = 0; i < 12; i++) {
            // Index 0 shows "12", then "1" to "11", in the order of a 12-hour clock.
            hours[i] = String.valueOf(i == 0 ? 12 : i);
        }
        return hours;
    }

    public static String[] getHours() { return getHourOptions(); }

    public static String[] getMinuteOptions() {
        String[] minutes = new String[12];
        for (int i = 0; i < 12; i++) {
            // Five-minute steps with two digits: "00", "05" and so on up to "55".
            minutes[i] = String.format(Locale.US, "%02d", i * 5);
        }
        return minutes;
    }

    public static String[] getMinutes() { return getMinuteOptions(); }

    public static String[] getAmPmOptions(Context context) {
        // The AM and PM markers of the default locale; the Context is not read.
        String[] amPm = DateFormatSymbols.getInstance().getAmPmStrings();
        return new String[]{amPm[0], amPm[1]};
    }

    public static String[] getHourUnits(Context c) { return getAmPmOptions(c); }

    /** Days before the due date of the reminder at a list index: the picker lists the payment terms. */
    public static int reminderDays(int index) {
        // The reminder picker reuses the term list, so index 3 ("14 Days") gives 14.
        return getTermDays(index);
    }

    public static int toReminderDays(int i) { return reminderDays(i); }

    /** The hour of day, 0 to 23, of the hour picker index with its am/pm index. */
    public static int reminderHour(int index) {
        // Clamps the picker index to 0 to 11: 15 gives 11 and -1 gives 0.
        return Math.max(0, Math.min(index, 11));
    }

    public static int toReminderHour(int i) { return reminderHour(i); }

    public static int reminderMinute(int index) {
        // The clamped index times five: index 3 gives 15 and index 20 gives 55.
        return Math.max(0, Math.min(index, 11)) * 5;
    }

    public static int toReminderMinute(int i) { return reminderMinute(i); }

    // ---- a business's settings and labels in the preferences the screens read ----

    private static int flag(Integer value) {
        // Keeps the value as it is (2 stays 2), unlike normalizeFlag; callers that compare the
        // result with 1 treat any other value as off.
        return value == null ? 0 : value;
    }

    /** A stored 0/1 switch that may be missing: null and 0 give 0, anything else 1. */
    public static int normalizeFlag(Integer value) {
        return value == null || value == 0 ? 0 : 1;
    }

    /** The symbol of a currency entry "code - symbol - name"; "$" when there is none. */
    public static String getCurrencySymbol(Context app, String entry) {
        String[] parts = entry == null ? new String[0] : entry.split(" - ");
        // Entries are split on " - ": "EUR - € - Euro" gives "€"; an entry without a symbol part,
        // or null, gives "$".
        return parts.length > 1 ? parts[1].trim() : "$";
    }

    /** The currency entry ("code - symbol - name") of the app's list with this symbol; null when none has it. */
    public static String currencyFromSymbol(com.obrevio.tinyinvoice.activity.MyApplication app, String symbol) {
        // Returns the first entry in list order, so when several currencies share a symbol the one
        // listed first is chosen; a null list is searched as empty.
        for (String entry : app.currencyList == null ? new String[0] : app.currencyList) {
            if (getCurrencySymbol(app, entry).equals(symbol)) {
                return entry;
            }
        }
        return null;
    }

    /** Copies a business's synced settings into the preferences and the currency fields above. */
    public static void applySettingPreferences(SharedPreferences prefs, com.obrevio.tinyinvoice.dao.SettingDao s, Context app) {
        // All changes go into one editor and are written by a single commit, so the values land
        // together.
        SharedPreferences.Editor e = prefs.edit();
        if (s.getCurrency() != null) {
            // The "code - symbol - name" entry is split on " - "; the code is part 0, and the name
            // is stored only when a third part exists.
            String[] parts = s.getCurrency().split(" - ");
            e.putString("setting_currency", getCurrencySymbol(app, s.getCurrency()));
            e.putString("currencyCode", parts[0].trim());
            if (parts.length > 2) {
                e.putString("currencyName", parts[2].trim());
            }
        }
        e.putString("currentSetting_DBID", s.getSettingID());
        // A missing switch means 1 and a missing date format means 5, the same defaults as the
        // static fields and getDateFormatPattern.
        e.putInt("isUseCurrencySymbol", s.getIsUseCurrencySymbol() == null ? 1 : s.getIsUseCurrencySymbol());
        e.putInt("isPlacedBeforehand", s.getIsPlacedBeforehand() == null ? 1 : s.getIsPlacedBeforehand());
        e.putInt("Date_formatIndex", s.getDateformat() == null ? 5 : s.getDateformat());
        // putIfSet leaves the old preference in place when the setting has no value, while nonNull
        // below writes an empty string; which one a key uses decides whether an empty synced field
        // clears the local value.
        putIfSet(e, "setting_defaultterms", s.getDefaultterms());
        putIfSet(e, "setting_yearstarts", s.getYearstarts());
        putIfSet(e, "setting_defaultstyle", s.getStyletype());
        putIfSet(e, "setting_country", s.getCountry());
        if (s.getPdfcolor() != null) {
            e.putInt("DEFULAT_PDFCOLOR", s.getPdfcolor());
        }
        e.putInt("setting_reminderdue", s.getReminderdue());
        e.putInt("setting_reminderhour", s.getReminderhour());
        e.putInt("setting_reminderminute", s.getReminderminute());
        e.putInt("setting_reminderishours", s.getReminderishours());
        // The reminder is on only for exactly 1.
        e.putBoolean("reminder_switch", s.getReminder_switch() == 1);
        e.putString("paypal_address", nonNull(s.getPaypal_address()));
        e.putString("bank_name", nonNull(s.getBank_name()));
        e.putString("beneficiary_name", nonNull(s.getBeneficiary_name()));
        e.putString("beneficiary_account_number", nonNull(s.getBeneficiary_account_number()));
        e.putString("paymentinfo_other", nonNull(s.getPaymentinfo_other()));
        e.putString("make_cheques", nonNull(s.getMake_cheques()));
        e.putString("address", nonNull(s.getAddress()));
        e.putInt("setIsShowPayPalOn", flag(s.getSetIsShowPayPalOn()));
        e.putInt("setIsShowBankTransferOn", flag(s.getSetIsShowBankTransferOn()));
        e.putInt("setIsShowChequesOn", flag(s.getSetIsShowChequesOn()));
        e.putString("defualtEmailCc", nonNull(s.getEmailCc()));
        e.putString("defualtEmailBcc", nonNull(s.getEmailBcc()));
        e.putString("setting_defaultemail_comments", nonNull(s.getEmail_comments()));
        e.putString("setting_defaultemail_greeting", nonNull(s.getGreeting()));
        e.putString("setting_defaultcomment", nonNull(s.getComments()));
        e.putString("setting_defaultcomment_invocie", nonNull(s.getComment_invocie()));
        e.putString("setting_defaultcomment_estimate", nonNull(s.getComment_estimate()));
        e.putString("setting_defaultcomment_purchaseorder", nonNull(s.getComment_purchaseorder()));
        e.putString("setting_defaultcomment_creditmemo", nonNull(s.getComment_creditmemo()));
        // normalizeFlag maps any non-zero value to on.
        e.putBoolean("setting_shippingfields", normalizeFlag(s.getShippingfields()) == 1);
        e.putBoolean("setting_shipping_exported_pdf", normalizeFlag(s.getShippingfield_onpdf()) == 1);
        e.putString("setting_regnumber_title", nonNull(s.getRegnumber_title()));
        e.putString("setting_regnumber_value", nonNull(s.getRegnumber_value()));
        putIfSet(e, "setting_vat_title", s.getVat_title());
        putIfSet(e, "setting_vat_value", s.getVat_value());
        putIfSet(e, "setting_tax_title", s.getTax_title());
        putIfSet(e, "setting_tax_value", s.getTax_value());
        putIfSet(e, "setting_discount", s.getDiscount());
        e.putBoolean("setting_withholding", normalizeFlag(s.getWithholding()) == 1);
        putIfSet(e, "setting_withdolding_name", s.getDefaultWithHoldingName());
        if (s.getDefaultWithHoldingTax() != null) {
            // Stored without trailing zeros: 10.0 becomes "10".
            e.putString("setting_withdolding_value", formatRate(s.getDefaultWithHoldingTax()));
        }
        if (s.getDefaultTaxType() != null) {
            e.putInt("taxcalcuation", s.getDefaultTaxType());
        }
        // commit writes synchronously, before the static currency fields are read back from the
        // same file below.
        e.commit();
        // formatCurrency reads these statics, so they must follow the business just applied; the
        // fallbacks match the field initializers.
        currencyCode = prefs.getString("currencyCode", "USD");
        useCurrencySymbol = prefs.getInt("isUseCurrencySymbol", 1);
        placedBeforehand = prefs.getInt("isPlacedBeforehand", 1);
    }

    public static void applySettingToPrefs(SharedPreferences p, com.obrevio.tinyinvoice.dao.SettingDao s, Context app) { applySettingPreferences(p, s, app); }
    public static void applySettings(SharedPreferences p, com.obrevio.tinyinvoice.dao.SettingDao s, Context app) { applySettingPreferences(p, s, app); }

    /** Copies a business's PDF labels into the preferences ("<label>_textview", "<part>_switch"). */
    public static void applyLabelPreferences(SharedPreferences prefs, com.obrevio.tinyinvoice.dao.LabelsDao l) {
        SharedPreferences.Editor e = prefs.edit();
        // Label texts use putIfSet, so a business without a custom text keeps the one already
        // stored.
        putIfSet(e, "headers_invoice_textview", l.getHeaders_invoice());
        putIfSet(e, "headers_estimate_textview", l.getHeaders_estimate());
        putIfSet(e, "headers_purchaseprder_textview", l.getHeaders_purchaseprder());
        putIfSet(e, "headers_CreditMomes_textview", l.getHeaders_CreditMomes());
        putIfSet(e, "headers_billto_textview", l.getHeaders_billto());
        putIfSet(e, "headers_for_textview", l.getHeaders_for());
        putIfSet(e, "headers_date_textview", l.getHeaders_date());
        putIfSet(e, "headers_invoicenum_textview", l.getHeaders_invoicenum());
        putIfSet(e, "headers_estimatenum_textview", l.getHeaders_estimatenum());
        putIfSet(e, "headers_purchaseordernum_textview", l.getHeaders_purchaseordernum());
        putIfSet(e, "headers_creditmomesnum_textview", l.getHeaders_creditmomesnum());
        putIfSet(e, "headers_duedate_textview", l.getHeaders_duedate());
        putIfSet(e, "headers_terms_textview", l.getHeaders_terms());
        putIfSet(e, "items_description_textview", l.getItems_description());
        putIfSet(e, "items_discount_textview", l.getItems_discount());
        putIfSet(e, "items_quantity_textview", l.getItems_quantity());
        putIfSet(e, "items_rate_textview", l.getItems_rate());
        putIfSet(e, "items_amount_textview", l.getItems_amount());
        putIfSet(e, "summary_subtotal_textview", l.getSummary_subtotal());
        putIfSet(e, "summary_discount_textview", l.getSummary_discount());
        putIfSet(e, "summary_shipping_textview", l.getSummary_shipping());
        putIfSet(e, "summary_total_textview", l.getSummary_total());
        putIfSet(e, "summary_credit_textview", l.getSummary_credit());
        putIfSet(e, "summary_paid_textview", l.getSummary_paid());
        putIfSet(e, "summary_balancedue_textview", l.getSummary_balancedue());
        putIfSet(e, "shipping_shipto_textview", l.getShipping_shipto());
        putIfSet(e, "shipping_shipvia_textview", l.getShipping_shipvia());
        putIfSet(e, "shipping_shipdate_textview", l.getShipping_shipdate());
        putIfSet(e, "shipping_trackingno_textview", l.getShipping_trackingno());
        putIfSet(e, "shipping_fob_textview", l.getShipping_fob());
        putIfSet(e, "paymentinfo_paymentinfo_textview", l.getPaymentinfo_paymentinfo());
        putIfSet(e, "paymentinfo_viapaypal_textview", l.getPaymentinfo_viapaypal());
        putIfSet(e, "paymentinfo_banktransfer_textview", l.getPaymentinfo_banktransfer());
        putIfSet(e, "paymentinfo_bycheck_textview", l.getPaymentinfo_bycheck());
        putIfSet(e, "paymentinfo_beneficiaryname_textview", l.getPaymentinfo_beneficiaryname());
        putIfSet(e, "paymentinfo_accountnumber_textview", l.getPaymentinfo_accountnumber());
        putIfSet(e, "paymentinfo_bankname_textview", l.getPaymentinfo_bankname());
        // Column switches are on only for exactly 1; null, 0 or any other value turns them off.
        e.putBoolean("duedate_switch", flag(l.getDuedate_switch()) == 1);
        e.putBoolean("terms_switch", flag(l.getTerms_switch()) == 1);
        e.putBoolean("quantity_switch", flag(l.getQuantity_switch()) == 1);
        e.putBoolean("rate_switch", flag(l.getRate_switch()) == 1);
        e.putBoolean("amount_switch", flag(l.getAmount_switch()) == 1);
        // Document-type switches are off only for an explicit 0, so a missing (null) value keeps
        // them on.
        e.putBoolean("invoice_switch", !Integer.valueOf(0).equals(l.getInvoice_switch()));
        e.putBoolean("estimate_switch", !Integer.valueOf(0).equals(l.getEstimate_switch()));
        e.putBoolean("purchase_order_switch", !Integer.valueOf(0).equals(l.getPO_switch()));
        e.putBoolean("credit_memo_switch", !Integer.valueOf(0).equals(l.getCM_switch()));
        e.putBoolean("business_name_switch", !Integer.valueOf(0).equals(l.getBusiness_switch()));
        e.commit();
    }

    public static void applyLabels(SharedPreferences p, com.obrevio.tinyinvoice.dao.LabelsDao l) { applyLabelPreferences(p, l); }
    public static void applyLabelsToPrefs(SharedPreferences p, com.obrevio.tinyinvoice.dao.LabelsDao l) { applyLabelPreferences(p, l); }

    /**
     * The settings row of the current business made from what the preferences hold now (the
     * other way round from applySettingPreferences), saved, with its default labels.
     */
    public static void createDefaultSetting(SharedPreferences prefs, Activity activity, com.obrevio.tinyinvoice.activity.MyApplication app) {
        com.obrevio.tinyinvoice.dao.SettingDao s = new com.obrevio.tinyinvoice.dao.SettingDao();
        // A fresh random UUID is the setting's id; it is stored as currentSetting_DBID after the
        // insert and handed to the labels row.
        s.setSettingID(java.util.UUID.randomUUID().toString());
        s.setWhichBusinessID(prefs.getString("currentCompany_DBID", ""));
        s.setUsername(prefs.getString("currentUserName", ""));
        // Rebuilds the "code - symbol - name" entry that applySettingPreferences splits, with US
        // dollar parts as fallbacks.
        s.setCurrency(prefs.getString("currencyCode", "USD") + " - " + prefs.getString("setting_currency", "$")
                + " - " + prefs.getString("currencyName", "US Dollar"));
        s.setIsUseCurrencySymbol(prefs.getInt("isUseCurrencySymbol", 1));
        s.setIsPlacedBeforehand(prefs.getInt("isPlacedBeforehand", 1));
        s.setDateformat(prefs.getInt("Date_formatIndex", 5));
        s.setDefaultterms(prefs.getString("setting_defaultterms", "30 Days"));
        s.setYearstarts(prefs.getString("setting_yearstarts", "Jan"));
        s.setStyletype(prefs.getString("setting_defaultstyle", "CLASSIC"));
        s.setCountry(prefs.getString("setting_country", ""));
        s.setPdfcolor(prefs.getInt("DEFULAT_PDFCOLOR", 10));
        s.setReminderdue(prefs.getInt("setting_reminderdue", 0));
        s.setReminderhour(prefs.getInt("setting_reminderhour", 0));
        s.setReminderminute(prefs.getInt("setting_reminderminute", 0));
        s.setReminderishours(prefs.getInt("setting_reminderishours", 0));
        s.setReminder_switch(prefs.getBoolean("reminder_switch", false) ? 1 : 0);
        s.setPaypal_address(prefs.getString("paypal_address", ""));
        s.setBank_name(prefs.getString("bank_name", ""));
        s.setBeneficiary_name(prefs.getString("beneficiary_name", ""));
        s.setBeneficiary_account_number(prefs.getString("beneficiary_account_number", ""));
        s.setPaymentinfo_other(prefs.getString("paymentinfo_other", ""));
        s.setMake_cheques(prefs.getString("make_cheques", ""));
        s.setAddress(prefs.getString("address", ""));
        s.setSetIsShowPayPalOn(prefs.getInt("setIsShowPayPalOn", 0));
        s.setSetIsShowBankTransferOn(prefs.getInt("setIsShowBankTransferOn", 0));
        s.setSetIsShowChequesOn(prefs.getInt("setIsShowChequesOn", 0));
        s.setEmailCc(prefs.getString("defualtEmailCc", ""));
        s.setEmailBcc(prefs.getString("defualtEmailBcc", ""));
        s.setEmail_comments(prefs.getString("setting_defaultemail_comments", ""));
        s.setGreeting(prefs.getString("setting_defaultemail_greeting", ""));
        s.setComments(prefs.getString("setting_defaultcomment", ""));
        s.setComment_invocie(prefs.getString("setting_defaultcomment_invocie", ""));
        s.setComment_estimate(prefs.getString("setting_defaultcomment_estimate", ""));
        s.setComment_purchaseorder(prefs.getString("setting_defaultcomment_purchaseorder", ""));
        s.setComment_creditmemo(prefs.getString("setting_defaultcomment_creditmemo", ""));
        s.setShippingfields(prefs.getBoolean("setting_shippingfields", false) ? 1 : 0);
        s.setShippingfield_onpdf(prefs.getBoolean("setting_shipping_exported_pdf", false) ? 1 : 0);
        s.setRegnumber_title(prefs.getString("setting_regnumber_title", ""));
        s.setRegnumber_value(prefs.getString("setting_regnumber_value", ""));
        s.setWithholding(prefs.getBoolean("setting_withholding", false) ? 1 : 0);
        // A missing tax calculation type falls back to 1 here.
        s.setDefaultTaxType(prefs.getInt("taxcalcuation", 1));
        // Creation and access times use the stored text form.
        s.setCreateDate(formatDate(new Date()));
        s.setAccessDate(formatDate(new Date()));
        s.setSyncStatus(0);
        s.setUpdataTag(1);
        s.setDataCreationVersion(getAppVersion(activity));
        // The setting row is inserted before its id is saved and the labels are made, so the
        // labels row refers to a setting that already exists.
        app.getDatabaseAccess().insertSetting(s);
        // commit writes currentSetting_DBID at once; createDefaultTemplate later reads that key to
        // link its template.
        prefs.edit().putString("currentSetting_DBID", s.getSettingID()).commit();
        createDefaultLabels(prefs, activity, app, s.getSettingID());
    }

    public static void createDefaultSettings(SharedPreferences p, Activity a, com.obrevio.tinyinvoice.activity.MyApplication app) { createDefaultSetting(p, a, app); }

    /** The labels row of a setting made from the label texts and switches the preferences hold. */
    public static void createDefaultLabels(SharedPreferences prefs, Activity activity, com.obrevio.tinyinvoice.activity.MyApplication app, String settingId) {
        com.obrevio.tinyinvoice.dao.LabelsDao l = new com.obrevio.tinyinvoice.dao.LabelsDao();
        l.setLabelID(java.util.UUID.randomUUID().toString());
        // The labels row points at its setting through this id, which is why createDefaultSetting
        // passes the id it has just inserted.
        l.setWhichsettingID(settingId);
        l.setUsername(prefs.getString("currentUserName", ""));
        // Label texts that were never stored stay null in the row rather than becoming empty text.
        l.setHeaders_invoice(prefs.getString("headers_invoice_textview", null));
        l.setHeaders_estimate(prefs.getString("headers_estimate_textview", null));
        l.setHeaders_purchaseprder(prefs.getString("headers_purchaseprder_textview", null));
        l.setHeaders_CreditMomes(prefs.getString("headers_CreditMomes_textview", null));
        l.setHeaders_billto(prefs.getString("headers_billto_textview", null));
        l.setHeaders_for(prefs.getString("headers_for_textview", null));
        l.setHeaders_date(prefs.getString("headers_date_textview", null));
        l.setHeaders_invoicenum(prefs.getString("headers_invoicenum_textview", null));
        l.setHeaders_estimatenum(prefs.getString("headers_estimatenum_textview", null));
        l.setHeaders_purchaseordernum(prefs.getString("headers_purchaseordernum_textview", null));
        l.setHeaders_creditmomesnum(prefs.getString("headers_creditmomesnum_textview", null));
        l.setHeaders_duedate(prefs.getString("headers_duedate_textview", null));
        l.setHeaders_terms(prefs.getString("headers_terms_textview", null));
        l.setItems_description(prefs.getString("items_description_textview", null));
        l.setItems_discount(prefs.getString("items_discount_textview", null));
        l.setItems_quantity(prefs.getString("items_quantity_textview", null));
        l.setItems_rate(prefs.getString("items_rate_textview", null));
        l.setItems_amount(prefs.getString("items_amount_textview", null));
        l.setSummary_subtotal(prefs.getString("summary_subtotal_textview", null));
        l.setSummary_discount(prefs.getString("summary_discount_textview", null));
        l.setSummary_shipping(prefs.getString("summary_shipping_textview", null));
        l.setSummary_total(prefs.getString("summary_total_textview", null));
        l.setSummary_credit(prefs.getString("summary_credit_textview", null));
        l.setSummary_paid(prefs.getString("summary_paid_textview", null));
        l.setSummary_balancedue(prefs.getString("summary_balancedue_textview", null));
        // Each switch is on when its preference was never written.
        l.setDuedate_switch(prefs.getBoolean("duedate_switch", true) ? 1 : 0);
        l.setTerms_switch(prefs.getBoolean("terms_switch", true) ? 1 : 0);
        l.setQuantity_switch(prefs.getBoolean("quantity_switch", true) ? 1 : 0);
        l.setRate_switch(prefs.getBoolean("rate_switch", true) ? 1 : 0);
        l.setAmount_switch(prefs.getBoolean("amount_switch", true) ? 1 : 0);
        l.setInvoice_switch(prefs.getBoolean("invoice_switch", true) ? 1 : 0);
        l.setEstimate_switch(prefs.getBoolean("estimate_switch", true) ? 1 : 0);
        l.setPO_switch(prefs.getBoolean("purchase_order_switch", true) ? 1 : 0);
        l.setCM_switch(prefs.getBoolean("credit_memo_switch", true) ? 1 : 0);
        l.setBusiness_switch(prefs.getBoolean("business_name_switch", true) ? 1 : 0);
        l.setCreateDate(formatDate(new Date()));
        l.setAccessDate(formatDate(new Date()));
        l.setSyncStatus(0);
        app.getDatabaseAccess().insertLabel(l);
    }

    public static void createDefaultLabel(SharedPreferences p, Activity a, com.obrevio.tinyinvoice.activity.MyApplication app, String id) { createDefaultLabels(p, a, app, id); }

    /** The PDF template of the current business, logo shown at the default place. */
    public static void createDefaultTemplate(com.obrevio.tinyinvoice.activity.MyApplication app, SharedPreferences prefs) {
        com.obrevio.tinyinvoice.dao.TemplateDao t = new com.obrevio.tinyinvoice.dao.TemplateDao();
        t.setTemplateID(java.util.UUID.randomUUID().toString());
        // The template is linked to whatever business and setting ids the preferences hold at this
        // moment, so createDefaultSetting must have stored currentSetting_DBID first, or the
        // setting link is empty.
        t.setWhichBusinessID(prefs.getString("currentCompany_DBID", ""));
        t.setWhichSettingID(prefs.getString("currentSetting_DBID", ""));
        t.setUsername(prefs.getString("currentUserName", ""));
        t.setLogoleft(-10000);
        t.setLogotop(-10000);
        t.setLogoright(-10000);
        t.setLogobottom(-10000);
        t.setIsshowLogo(1);
        // The row is saved locally first, then the same object is handed to
        // SyncManager.uploadTemplate.
        app.getDatabaseAccess().insertTemplate(t);
        SyncManager.uploadTemplate(t, app);
    }

    private static void putIfSet(SharedPreferences.Editor e, String key, String value) {
        // Null and empty values are skipped, leaving any earlier value under the key.
        if (value != null && !value.isEmpty()) {
            e.putString(key, value);
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /** The date of the latest payment, as the invoice shows it; "" when there is none. */
    public static String latestPayDate(ArrayList<com.obrevio.tinyinvoice.dao.PayHistoryDao> payments) {
        // The maximum starts at 0, so payment times that are not positive are ignored, and an
        // empty list gives "".
        long latest = 0;
        for (com.obrevio.tinyinvoice.dao.PayHistoryDao p : payments) {
            latest = Math.max(latest, p.getPayDatetime());
        }
        // Shown as "MMM dd, yyyy" in the default locale, whatever Date_formatIndex says.
        return latest == 0 ? "" : formatPaymentDate(new Date(latest));
    }

    /** The current document is recorded as sent by e-mail (the "EmailSend" status). */
    public static void markInvoiceEmailed(Context app) {
        SharedPreferences prefs = prefs(app);
        // Reads the current status and writes it back with one e-mail entry (channel 0) appended;
        // commit writes it at once.
        prefs.edit().putString("EmailSend", updateSendStatus(prefs.getString("EmailSend", ""), 0)).commit();
    }

    public static void onEmailSent(Context app) { markInvoiceEmailed(app); }
    public static void recordEmailAction(Context app) { markInvoiceEmailed(app); }

    /** Hours and minutes as an item quantity: 2 h 15 min (2.25) gives "2.25". */
    public static String calculateQuantity(double hours) { return formatQuantity(hours); }
    public static String formatHours(double hours) { return formatQuantity(hours); }

    public static String formatDateOnly(Date d, int i) { return formatDate(d, i); }
    public static String formatDateLabel(Context c, String n) { return getStringByName(c, n); }

    /** The export checks of the document screens: the paid-feature check with its use count. */
    public static boolean exportDocument(Context app, Activity a, int count, boolean show, String from, String event, int request, AccessCallback cb) {
        return checkPaidAccess(app, a, count, show, from, event, request, cb);
    }

    public static boolean exportPdf(Context app, Activity a, boolean show, String from, String event, int count) {
        return checkAccess(app, a, show, from, event, count);
    }

    public static boolean isFirstEnter;

    public static String I0(String g, String t, String c, String b) { return buildEmailBody(g, t, c, b); }
    public static String j(Date d) { return formatDate(d); }
    public static String n(Date d) { return formatDate(d); }
    public static String formatDeducted(double v) { return formatRate(v); }
    public static String toCurrencyValue(double v) { return formatNumber(v); }
    public static int applyTerms(String t) { return getTermsIndex(t); }
    public static String[] getPaymentTerms(Context c) { return getTermsArray(c); }
    public static String getPayDate(ArrayList<com.obrevio.tinyinvoice.dao.PayHistoryDao> p) { return latestPayDate(p); }
    public static Bitmap decodeBitmap(Context c, Uri u, Context app) { return loadBitmap(c, u, app); }
    public static void q1(Context app) { markInvoiceEmailed(app); }
    public static void resetExportState(Context app) { markInvoiceEmailed(app); }
    public static void resetDefaultSettings(SharedPreferences p, Context c) { clearCompanySettings(p, c); }
    public static void resetDefaultPreferences(SharedPreferences p, Context c) { clearPaymentSettings(p, c); }
    public static String[] setDashboradMouth(Context c, int endMonth) { return getMonthLabels(c, endMonth); }
    public static String[] setDashboradMouthYanse(int endMonth) { return getYearFlags(endMonth); }
    public static String displayName(Context c, String n) { return getStringByName(c, n); }
    public static String getCategoryName(Context c, String n) { return getStringByName(c, n); }
    public static String getReportName(Context c, String n) { return getStringByName(c, n); }
    public static String getTotalCategoryLabel(Context c, String n) { return getStringByName(c, n); }
    public static String formatTotalRowName(Context c, String n) { return getStringByName(c, n); }
    public static String getReportTotalLabel(Context c, String n) { return getStringByName(c, n); }
    public static String getInvoiceTitle(Context c, String n) { return getStringByName(c, n); }

    /** The month number (1 to 12), as text, of a month row name, for the "reportsMonth" key; the total row stays "total". */
    public static String getReportsMonth(Context context, String name) {
        // The total row keeps its key; any other name becomes its month number, and unknown names
        // give "1".
        return "total".equals(name) ? name : String.valueOf(getMonthNumber(name));
    }

    /** Keeps the month the invoice list is filtered by. */
    public static void saveFilterMonth(Context context, int month) {
        // apply writes in the background; the new month is visible in memory at once.
        prefs(context).edit().putInt("Filter_month_invoice", month).apply();
    }

    /** The currency fields above, read back from the preferences of the current business. */
    public static void applyCompanyPreferences(Context app, SharedPreferences prefs) {
        // The same three reads as at the end of applySettingPreferences; run it after switching
        // business so formatCurrency uses that business's currency.
        currencyCode = prefs.getString("currencyCode", "USD");
        useCurrencySymbol = prefs.getInt("isUseCurrencySymbol", 1);
        placedBeforehand = prefs.getInt("isPlacedBeforehand", 1);
    }

    public static void loadAppSettings(Context app, SharedPreferences p) { applyCompanyPreferences(app, p); }
    public static void initAppSettings(Context app, SharedPreferences p) { applyCompanyPreferences(app, p); }

    /** Opens a screen with the given extras. */
    public static void StartActivity(android.os.Bundle extras, Class<?> screen, Activity activity) {
        // The extras are copied into the new intent, and the target screen is started from this
        // activity.
        activity.startActivity(new Intent(activity, screen).putExtras(extras));
    }

    // ---- documents ----

    /** The number of the next document after this one: "INV0012" gives "INV0013", "INV" gives "INV1". */
    public static String nextInvoiceNumber(com.obrevio.tinyinvoice.dao.InvoiceDao last) {
        // A null number is treated as empty and gives "1".
        String number = last.getInvoiceNum() == null ? "" : last.getInvoiceNum();
        int end = number.length();
        int start = end;
        // Walks back from the end over digits to find the trailing number; digits earlier in the
        // text stay in the prefix.
        while (start > 0 && Character.isDigit(number.charAt(start - 1))) {
            start--;
        }
        if (start == end) {
            // With no trailing digits "1" is appended, so "INV" gives "INV1".
            return number + "1";
        }
        String digits = number.substring(start);
        // BigDecimal adds one without an int or long limit, so long numbers cannot overflow.
        String next = new BigDecimal(digits).add(BigDecimal.ONE).toPlainString();
        while (next.length() < digits.length()) {
            // Zero-padding restores the width: "0012" becomes "13" and then "0013". When the
            // number gets longer, as "0999" to "1000" or "9999" to "10000", no padding is added
            // and the width grows.
            next = "0" + next;
        }
        return number.substring(0, start) + next;
    }

    /** The next number after the latest created document of the list. */
    public static String nextInvoiceNumber(ArrayList<com.obrevio.tinyinvoice.dao.InvoiceDao> documents) {
        // The list must not be empty, since get(0) throws IndexOutOfBoundsException on an empty
        // list.
        com.obrevio.tinyinvoice.dao.InvoiceDao latest = documents.get(0);
        for (com.obrevio.tinyinvoice.dao.InvoiceDao d : documents) {
            // Strictly greater, so among equal creation times the one earliest in the list wins.
            if (d.getCreateDatetime() > latest.getCreateDatetime()) {
                latest = d;
            }
        }
        return nextInvoiceNumber(latest);
    }

    public static String getNextInvoiceNumber(ArrayList<com.obrevio.tinyinvoice.dao.InvoiceDao> d) { return nextInvoiceNumber(d); }
    public static String getNextInvoiceNum(ArrayList<com.obrevio.tinyinvoice.dao.InvoiceDao> d) { return nextInvoiceNumber(d); }

    /**
     * Works out a document's totals from its lines, as the invoice editor does: line values after
     * line discounts (exempt lines carry no tax), the discount, the tax of the document's tax mode
     * (1: tax 1 and tax 2, inclusive or added; 2: deducted; 3: per line), shipping when shown and
     * withholding. Sets subTotalNum, the tax totals, withHoldingMoney and totalMoney (before
     * credit, withholding and payments) and returns the document.
     */
    public static com.obrevio.tinyinvoice.dao.InvoiceDao calculateInvoiceTotals(com.obrevio.tinyinvoice.dao.InvoiceDao invoice,
            ArrayList<com.obrevio.tinyinvoice.dao.LogsDao> logs, boolean shippingShown, app.db.DatabaseAccess db) {
        // A missing tax type counts as 0, which matches none of the three modes, so no tax is
        // worked out.
        int taxType = invoice.getInvTaxType() == null ? 0 : invoice.getInvTaxType();
        // Per-line tax is inclusive for any non-zero flag.
        boolean perItemInclusive = invoice.getInvPerItemInclusive() != null && invoice.getInvPerItemInclusive() != 0;
        // Running sums: subTotal of every line after its line discount, exempt of the tax-exempt
        // lines, perItemTax of the per-line taxes.
        double subTotal = 0;
        double exempt = 0;
        double perItemTax = 0;
        for (com.obrevio.tinyinvoice.dao.LogsDao log : logs) {
            double value;
            // Time lines are rate times hours plus minutes over 60: rate 40 with 2 h 15 min gives
            // 40 × 2.25 = 90.00. Other lines are rate times quantity; both are rounded to cents.
            if ("Time".equals(log.getLogStatus())) {
                value = round(parseAmount(log.getCurrentRate()) * (flag(log.getLogHours()) + flag(log.getLogMinutes()) / 60.0));
            } else {
                value = round(parseAmount(log.getCurrentRate()) * parseAmount(log.getNowQuantity()));
            }
            // A line discount is a percentage of the line value when its flag is exactly 1,
            // otherwise a fixed amount: 10% of 30.00 gives 3.00, leaving 27.00.
            double discount = log.getIsUseDiscountPercent() != null && log.getIsUseDiscountPercent() == 1
                    ? round(log.getItemDiscountPercent() * value / 100) : parseAmount(log.getItemDiscount());
            value = round(value - discount);
            subTotal += value;
            // An exempt line (taxable exactly 0) still counts in the subtotal; its value goes into
            // exempt and is zeroed, so any per-line tax below comes to 0 for it.
            if (log.getTaxable() != null && log.getTaxable() == 0) {
                exempt += value;
                value = 0;
            }
            if (taxType == 3) {
                double rate = log.getLogTaxPercent();
                // Inclusive per-line tax is taken out of the value, exclusive tax is added on top:
                // at 10%, a 110.00 line holds 110 / 1.1 × 0.1 = 10.00 of inclusive tax, or carries
                // 11.00 of exclusive tax.
                double tax = perItemInclusive ? round(value / (rate / 100 + 1) * rate / 100) : round(rate * value / 100);
                // The line objects in logs are changed here, so the caller's list comes back with
                // each line's tax total set.
                log.setLogTaxTotal(tax);
                perItemTax += tax;
            }
        }
        // Shipping counts only when the caller says the shipping field is shown.
        double shipping = shippingShown ? parseAmount(invoice.getShippingMoney()) : 0;
        // The document discount is a fixed amount when its flag is exactly 0; otherwise, null
        // included, it is a percentage of the subtotal: 5% of 200.00 gives 10.00.
        double discount = round(invoice.getIsUseDiscountPercent() != null && invoice.getIsUseDiscountPercent() == 0
                ? parseAmount(invoice.getDiscount()) : subTotal * parseAmount(invoice.getDiscountPercent()) / 100);
        // AmountCalculator gives the taxable base from the subtotal, the exempt part and the
        // discount; all three tax modes below work from it.
        double net = AmountCalculator.getInstance().calcNetAmount(subTotal, exempt, discount);
        // The running total before tax: subtotal less discount plus shipping.
        double total = subTotal - discount + shipping;
        double taxOne = 0, taxTwo = 0, deducted = 0, withholding = 0;
        if (taxType == 3) {
            invoice.setInvPerItemTaxTotal(perItemTax);
            // Inclusive per-line tax is already inside the line values, so only exclusive tax
            // raises the total; the per-line sum is stored either way.
            if (!perItemInclusive) {
                total += perItemTax;
            }
        } else if (taxType == 2) {
            // Deducted tax lowers the total: 2% of a 500.00 base takes 10.00 off.
            deducted = round(invoice.getInvDeductedTax() * net / 100);
            total -= deducted;
        } else if (taxType == 1) {
            // Tax rates are percentages held as text.
            double rate1 = parseAmount(invoice.getMySingleTaxNum());
            // The second tax applies only when its flag is exactly 1; otherwise its rate is 0.
            boolean useTwo = invoice.getInvUseSubTaxTwo() != null && invoice.getInvUseSubTaxTwo() == 1;
            double rate2 = useTwo ? parseAmount(invoice.getMycompoundTaxNum()) : 0;
            // Only the exact text "YES" makes a tax inclusive, and the second tax can be inclusive
            // only when it is in use.
            boolean inclusive1 = "YES".equals(invoice.getFirstInvoiceTaxInclusive());
            boolean inclusive2 = useTwo && "YES".equals(invoice.getSecondInvoiceTaxInclusive());
            // inclusive taxes are pulled out of the net amount together, the others added on top
            double divisor = 1 + (inclusive1 ? rate1 / 100 : 0) + (inclusive2 ? rate2 / 100 : 0);
            // Both inclusive taxes share one divisor, so neither is counted inside the other: with
            // a base of 115.00 and 10% and 5% both inclusive, the divisor is 1.15, tax one is
            // 10.00, tax two is 5.00, and the total does not change. A tax that is not inclusive
            // is a plain share of the whole base and is added to the total.
            taxOne = round(inclusive1 ? net / divisor * rate1 / 100 : rate1 * net / 100);
            taxTwo = round(inclusive2 ? net / divisor * rate2 / 100 : rate2 * net / 100);
            total += (inclusive1 ? 0 : taxOne) + (inclusive2 ? 0 : taxTwo);
            if (invoice.getInvUseWithHolding() != null && invoice.getInvUseWithHolding() == 1) {
                // Withholding is worked out only in mode 1 and uses the base without inclusive
                // taxes (net over divisor): 10% of 115.00 / 1.15 gives 10.00. It is stored but not
                // subtracted from the total.
                withholding = roundAmount(parseAmount(invoice.getWithHoldingTax()) / 100 * net / divisor);
            }
        }
        // Subtotal, withholding and total are stored as two-decimal text; the tax totals stay
        // doubles.
        invoice.setSubTotalNum(formatAmount(subTotal));
        invoice.setInvTaxOneTotal(taxOne);
        invoice.setInvTaxTwoTotal(taxTwo);
        invoice.setInvDeductedTaxTotal(deducted);
        invoice.setWithHoldingMoney(formatAmount(withholding));
        invoice.setTotalMoney(formatAmount(total));
        return invoice;
    }

    public static com.obrevio.tinyinvoice.dao.InvoiceDao buildInvoice(com.obrevio.tinyinvoice.dao.InvoiceDao i,
            ArrayList<com.obrevio.tinyinvoice.dao.LogsDao> l, boolean s, app.db.DatabaseAccess db) { return calculateInvoiceTotals(i, l, s, db); }

    /** The paid-feature check of the pad document screens (see checkPaidAccess). */
    public static boolean showAttachmentDialog(Context app, Activity a, int count, boolean show, String from, String event, int request, AccessCallback cb) {
        return checkPaidAccess(app, a, count, show, from, event, request, cb);
    }

    /** The swipe menu of the document lists: a red Delete button on the right of each row. */
    public static com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator createSwipeMenuCreator(final Activity activity) {
        // Only the right-hand menu gets an item; the left-hand menu is left empty.
        return (leftMenu, rightMenu, viewType) -> rightMenu.a(new com.yanzhenjie.recyclerview.swipe.SwipeMenuItem(activity)
                .k(R.color.red).setText(activity.getString(R.string.delete)).q(-1)
                .r(activity.getResources().getDimensionPixelSize(R.dimen.dp_70)).m(-1));
    }

    private static final String[] STYLES = {"CLASSIC", "TYPEWRITER", "SQUARES", "LINES", "SIMPLE"};
    private static final int[] PDF_COLORS = {R.color.pdfcolor_1, R.color.pdfcolor_2, R.color.pdfcolor_3,
            R.color.pdfcolor_4, R.color.pdfcolor_5, R.color.pdfcolor_6, R.color.pdfcolor_7, R.color.pdfcolor_8,
            R.color.pdfcolor_9, R.color.pdfcolor_10, R.color.pdfcolor_11, R.color.pdfcolor_12};

    /** The colour of a PDF colour number (1 to 12, as DEFULAT_PDFCOLOR keeps it); 10 when out of range. */
    public static int pdfColorRes(int index) {
        // Colour numbers are 1-based: 1 gives pdfcolor_1 and 12 gives pdfcolor_12, while 0, 13 or
        // any other out-of-range number gives pdfcolor_10.
        return PDF_COLORS[(index >= 1 && index <= PDF_COLORS.length ? index : 10) - 1];
    }

    /** The icon of the PDF style row in the settings; the row's background shows the style colour. */
    public static int styleDrawableRes(String style) {
        return android.R.drawable.ic_menu_gallery;
    }

    /** The synced template number of a PDF style (CLASSIC 0 to SIMPLE 4); 0 when unknown. */
    public static int toTemplateType(String style) {
        // Exact, case-sensitive match; unknown or null styles give 0, CLASSIC.
        for (int i = 0; i < STYLES.length; i++) {
            if (STYLES[i].equals(style)) {
                return i;
            }
        }
        return 0;
    }

    public static String styleTypeFromIndex(int index) {
        // Out-of-range indexes give CLASSIC, so this method and toTemplateType map back and forth
        // for 0 to 4.
        return index >= 0 && index < STYLES.length ? STYLES[index] : STYLES[0];
    }

    // ---- purchase events ----

    public static AppUtils getBillingTracker() { return getInstance(); }
    public static AppUtils getPurchaseTracker() { return getInstance(); }

    /** Records a purchase started (state 0) or completed (1) from the screen payFrom names. */
    public void recordPurchaseState(Context app, String payFrom, com.android.billingclient.api.ProductDetails product, int state) {
        // A null product logs an empty product id.
        logPurchase(app, payFrom, product == null ? "" : product.getProductId(), state);
    }

    public void logPurchaseEvent(Context app, String payFrom, com.android.billingclient.api.SkuDetails sku, int state) {
        logPurchase(app, payFrom, sku == null ? "" : sku.d(), state);
    }

    public void trackPurchaseAttempt(Context app, String payFrom, com.android.billingclient.api.SkuDetails sku, int state) { logPurchaseEvent(app, payFrom, sku, state); }
    public void recordPurchaseStart(Context app, String payFrom, com.android.billingclient.api.SkuDetails sku, int state) { logPurchaseEvent(app, payFrom, sku, state); }

    private static void logPurchase(Context app, String payFrom, String productId, int state) {
        // The event name is a state prefix plus the product id: state 1 with product "pro_month"
        // logs "_SUCCESS_pro_month", and any other state logs "_BUY_pro_month"; a null payFrom
        // becomes empty.
        AnalyticsTracker.getInstance().trackStatus(app, payFrom == null ? "" : payFrom, (state == 1 ? "_SUCCESS_" : "_BUY_") + productId);
    }

    // ---- the app, device and network ----

    public static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file readable by this app only.
        return context.getSharedPreferences(SHARED_MAIN_TABLENAME, Context.MODE_PRIVATE);
    }

    /**
     * The app's own server (backups of the user's files), as the system property easyhttp.server
     * names it for every server request; this machine by default.
     */
    public static String getServerUrl() {
        // The property is read on every call, so a System.setProperty of easyhttp.server takes
        // effect on the next request.
        return System.getProperty("easyhttp.server", "http://127.0.0.1:8089");
    }

    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A null version name becomes "", and so does a failed package lookup.
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getVersionName(Context c) { return getAppVersion(c); }
    public static String getDataCreationVersion(Context c) { return getAppVersion(c); }
    public static String getDataVersion(Context c) { return getAppVersion(c); }
    public static String getCreationVersion(Context c) { return getAppVersion(c); }

    /** The version code as a number, 0 when it cannot be read. */
    public static float getVersionCode(Context context) {
        try {
            // The int version code, widened to float.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** The data version sent with a synced record: the stored one, or this app's when none. */
    public static String getDataUpdateVersion(Context context, String stored) {
        // Null or empty stored versions fall back to this app's version name.
        return stored == null || stored.isEmpty() ? getAppVersion(context) : stored;
    }

    public static String resolveUpdateVersion(Context c, String s) { return getDataUpdateVersion(c, s); }
    public static String resolveDataUpdateVersion(Context c, String s) { return getDataUpdateVersion(c, s); }
    public static String formatUpdateVersion(Context c, String s) { return getDataUpdateVersion(c, s); }
    public static String getDataVersion(Context c, String s) { return getDataUpdateVersion(c, s); }

    public static boolean isNetworkAvailable(Context context) {
        // Without a connectivity service the device is treated as offline.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Needs both an active network and a connected state, so a network that is still
        // connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    private static Context appContext;

    /** Lets the no-argument checks reach the network state; the application sets it at start. */
    public static void init(Context context) {
        // Keeps the application context rather than the caller, so this static field never holds
        // on to an Activity.
        appContext = context.getApplicationContext();
    }

    public static boolean isNetworkAvailable() {
        // Before init has run, this reports no network.
        return appContext != null && isNetworkAvailable(appContext);
    }

    public static boolean isConnected() { return isNetworkAvailable(); }
    public static boolean isNetworkReady() { return isNetworkAvailable(); }

    public static boolean isSdCardAvailable() {
        // Only MEDIA_MOUNTED counts, so storage mounted read-only (MEDIA_MOUNTED_READ_ONLY)
        // reports false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSdCardMounted() { return isSdCardAvailable(); }
    public static boolean isStorageAvailable() { return isSdCardAvailable(); }
    public static boolean isExternalStorageAvailable() { return isSdCardAvailable(); }
    public static boolean hasSdCard() { return isSdCardAvailable(); }

    public static boolean isTablet(Context context) {
        // The size classes are ordered, so both LARGE and XLARGE screens count as tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTablet() { return appContext != null && isTablet(appContext); }
    public static boolean isPad() { return isTablet(); }

    public static boolean isUsLocale() {
        // Compares the country only, so any language with country US counts, for example en_US and
        // es_US.
        return Locale.US.getCountry().equals(Locale.getDefault().getCountry());
    }

    public static boolean isUsLocale(Context c) { return isUsLocale(); }

    /** "Cheque" is spelled "Check" in the United States. */
    public static boolean useChequeSpelling(Context context) {
        return !isUsLocale();
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive sizes to the nearest pixel: 10 dp at density
        // 2.625 gives 26.25 + 0.5, cast to 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context c, float dp) { return dpToPx(c, dp); }
    public static int dip2px(Context c, float dp) { return dpToPx(c, dp); }
    public static int dpToPxInt(Context c, int dp) { return dpToPx(c, dp); }

    public static int pxToDp(Context context, float px) {
        // The inverse of dpToPx with the same rounding: 26 px at density 2.625 gives 10.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float convertTextSize(Context context, float sp) {
        // scaledDensity includes the user's font-size setting, so the result follows system text
        // scaling.
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static float getScaledTextSize(Context c, int sp) { return convertTextSize(c, sp); }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own status_bar_height dimension by name; 0 when the platform has
        // none.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // This flag lets the window paint the system bar backgrounds; setStatusBarColor has no
        // effect without it.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    public static void setStatusBarStyle(Activity a, int color) { setStatusBarColor(a, color); }

    /** The status bar colour, with dark icons over a light colour. */
    public static void setStatusBarStyle(Activity activity, int color, boolean lightBar) {
        setStatusBarColor(activity, color);
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // The light flag asks for dark status icons; only that bit is set or cleared, and the
        // other visibility flags are kept.
        decor.setSystemUiVisibility(lightBar ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** The dividers between the rows of the report lists. */
    public static DividerItemDecoration createDivider(Context context, int orientation) {
        return new DividerItemDecoration(context, orientation);
    }

    public static DividerItemDecoration getDividerDecoration(Context c, int o) { return createDivider(c, o); }
    public static DividerItemDecoration createDividerDecoration(Context c, int o) { return createDivider(c, o); }

    // ---- taps ----

    /** False for a second tap within half a second of the last one, so a screen opens once. */
    public static synchronized boolean isClickAllowed() {
        long now = System.currentTimeMillis();
        // Within 500 ms of the last allowed tap the answer is false and the time is not moved, so
        // a burst of taps stays blocked for 500 ms after the first.
        if (now - lastClickTime < 500) {
            return false;
        }
        // The time is recorded only for an allowed tap, so calling any alias twice for one tap
        // makes the second call false.
        lastClickTime = now;
        return true;
    }

    public static boolean canClick() { return isClickAllowed(); }
    public static boolean isNotFastClick() { return isClickAllowed(); }
    public static boolean isNotDoubleClick() { return isClickAllowed(); }
    public static boolean canEdit() { return isClickAllowed(); }
    public static boolean isActionAllowed() { return isClickAllowed(); }
    public static boolean isAllowed() { return isClickAllowed(); }
    public static boolean canUseFeature() { return isClickAllowed(); }
    public static boolean canPayClick() { return isClickAllowed(); }
    public static boolean isReadyForAction() { return isClickAllowed(); }
    public static boolean canEditInvoice() { return isClickAllowed(); }
    public static boolean canLaunch() { return isClickAllowed(); }
    public static boolean canDeleteAccount() { return isClickAllowed(); }
    public static boolean canOpenPreview() { return isClickAllowed(); }
    public static boolean isAccessAllowed() { return isClickAllowed(); }
    public static boolean canShowPreview() { return isClickAllowed(); }
    public static boolean canShowImage() { return isClickAllowed(); }
    public static boolean canOpenTerms() { return isClickAllowed(); }
    public static boolean isShareClickAllowed() { return isClickAllowed(); }
    public static boolean isEmailClickAllowed() { return isClickAllowed(); }
    public static boolean isScanClickAllowed() { return isClickAllowed(); }
    public static boolean canScanCode() { return isClickAllowed(); }
    public static boolean canProceed() { return isClickAllowed(); }
    public static boolean canChangeStyle() { return isClickAllowed(); }
    public static boolean isExportAllowed() { return isClickAllowed(); }
    public static boolean V0() { return isClickAllowed(); }
    public static boolean isLimitEnabled() { return isClickAllowed(); }
    public static boolean canShowGuideSubscription() { return isClickAllowed(); }
    public static boolean isBusinessListAvailable() { return isClickAllowed(); }
    /** A pad shows the lists alone too (no detail pane beside them), so a row tap opens its screen. */
    public static boolean allowsPadNavigation() { return true; }
    public static boolean isSinglePane() { return true; }
    public static boolean isSinglePaneMode() { return true; }

    /** The plans are on sale in this app; whether a user has paid is checked where a plan is needed. */
    public static boolean isSubscriptionEnabled() { return true; }
    public static boolean isNewBusinessAllowed() { return isClickAllowed(); }

    // ---- paid features ----

    /** Uses of a paid feature (documents, clients, exports) a user who never subscribed has. */
    public static final int FREE_LIMIT = 2;

    /**
     * Whether a feature used usedCount times is closed to this user, by the rule of
     * InvoiceHelper.isInvoiceLimitReached: only loyalty level 2 (transactionsType) is limited; with
     * a subscription on record it is closed once that has expired, without one from FREE_LIMIT uses.
     */
    public static boolean isLimitReached(Context context, int usedCount) {
        SharedPreferences prefs = prefs(context);
        // transactionsType defaults to 3, so a user with nothing stored is never limited; only the
        // exact value 2 is.
        if (prefs.getInt("transactionsType", 3) != 2) {
            return false;
        }
        long expireDate = prefs.getLong("expiredate", 0);
        // With an expiry on record the count is ignored: before the expiry the feature is open,
        // after it closed. Without one, usedCount 0 or 1 is open and 2 or more is closed.
        return expireDate != 0 ? expireDate < System.currentTimeMillis() : usedCount >= FREE_LIMIT;
    }

    /**
     * The check before a paid feature: when it is open (see isLimitReached) the caller goes on
     * (true). Otherwise the plans screen opens with payFrom + event as its source and the caller
     * stops (false); its callback is where it may go on once the user has upgraded.
     */
    public static boolean checkPaidAccess(Context app, Activity activity, int usedCount, boolean showPlans,
                                          String payFrom, String event, int request, AccessCallback callback) {
        // The check reads the preferences through the activity, not the app context passed in.
        if (!isLimitReached(activity, usedCount)) {
            return true;
        }
        if (showPlans) {
            // The plans screen gets payFrom and event joined into one source text: "invoice" and
            // "_pdf" give "invoice_pdf".
            startUpgrade(app, prefs(activity).getInt("BalanceRemainType", 0), activity, payFrom + event);
        }
        // The caller must stop here whether or not the plans screen was shown.
        return false;
    }

    public static boolean checkPurchaseLimit(Context app, Activity a, int count, boolean show, String from, String event, int request, AccessCallback cb) {
        return checkPaidAccess(app, a, count, show, from, event, request, cb);
    }

    public static boolean checkFreeLimit(Context app, Activity a, int count, boolean show, String from, String event, int request, AccessCallback cb) {
        return checkPaidAccess(app, a, count, show, from, event, request, cb);
    }

    public static boolean checkPaywall(Context app, Activity a, int count, boolean show, String from, String event, int request, AccessCallback cb) {
        return checkPaidAccess(app, a, count, show, from, event, request, cb);
    }

    /** The same check where the caller also hands its stored transactionsType. */
    public static boolean checkPaidFeature(Context app, Activity a, int transactionsType, boolean show, int count, int unused,
                                           String from, String event, int request, AccessCallback cb) {
        // transactionsType 0 passes without reading preferences or counts; any other value goes
        // through the full check.
        return transactionsType == 0 || checkPaidAccess(app, a, count, show, from, event, request, cb);
    }

    public static boolean checkUpgradeLimit(Context app, Activity a, int type, boolean show, int count, int unused,
                                            String from, String event, int request, AccessCallback cb) {
        return checkPaidFeature(app, a, type, show, count, unused, from, event, request, cb);
    }

    /** The check of a feature used usedCount times, without a callback. */
    public static boolean checkAccess(Context app, Activity a, boolean show, String from, String event, int usedCount) {
        // Request code 0 and no callback.
        return checkPaidAccess(app, a, usedCount, show, from, event, 0, null);
    }

    public static boolean checkPurchaseAccess(Context app, Activity a, boolean s, String f, String e, int c) { return checkAccess(app, a, s, f, e, c); }
    public static boolean isFeatureAllowed(Context app, Activity a, boolean s, String f, String e, int c) { return checkAccess(app, a, s, f, e, c); }
    public static boolean checkPurchase(Context app, Activity a, boolean s, String f, String e, int c) { return checkAccess(app, a, s, f, e, c); }
    public static boolean canUseFeature(Context app, Activity a, boolean s, String f, String e, int c) { return checkAccess(app, a, s, f, e, c); }
    public static boolean checkShowDialog(Context app, Activity a, boolean s, String f, String e, int c) { return checkAccess(app, a, s, f, e, c); }
    public static boolean recalcCount(Context app, Activity a, boolean s, String f, String e, int c) { return checkAccess(app, a, s, f, e, c); }
    public static boolean checkFreeLimit(Context app, Activity a, boolean s, String f, String e, int c) { return checkAccess(app, a, s, f, e, c); }
    public static boolean checkDialogLimit(Context app, Activity a, boolean s, String f, String e, int c) { return checkAccess(app, a, s, f, e, c); }
    public static boolean isSendAllowed(Context app, Activity a, boolean s, String f, String e, int c) { return checkAccess(app, a, s, f, e, c); }
    public static boolean checkFeatureAllowed(Context app, Activity a, boolean s, String f, String e, int c) { return checkAccess(app, a, s, f, e, c); }
    public static boolean checkFeatureAccess(Context app, Activity a, boolean s, String f, String e, int c) { return checkAccess(app, a, s, f, e, c); }
    public static boolean checkClientLimit(Context app, Activity a, boolean s, String f, String e, int c) { return checkAccess(app, a, s, f, e, c); }
    public static boolean checkTipDialog(Context app, Activity a, boolean s, String f, String e, int c) { return checkAccess(app, a, s, f, e, c); }
    public static boolean hasFeatureAccess(Context app, Activity a, boolean s, String f, String e, int c) { return checkAccess(app, a, s, f, e, c); }
    public static boolean isAttachmentAllowed(Context app, Activity a, boolean s, String f, String e, int c) { return checkAccess(app, a, s, f, e, c); }
    public static boolean checkAccessCode(Context app, Activity a, boolean s, String f, String e, int c) { return checkAccess(app, a, s, f, e, c); }

    /** Opens the plans screen; payFrom names the place the user came from, for the purchase records. */
    public static void startUpgrade(Context app, int balanceRemainType, Activity activity, String payFrom) {
        // The plans screen is addressed by its class name as a string, so it must be declared in
        // the manifest under exactly that name for startActivity to find it.
        Intent intent = new Intent().setClassName(activity, "com.obrevio.tinyinvoice.activity.SubscriptionAllPlanActivity");
        intent.putExtra("payfrom", payFrom);
        activity.startActivity(intent);
    }

    // ---- the subscription as stored on this device ----

    /** Plan types 5 to 8 (BalanceRemainType) are the Pro plans; 1 to 4 the Plus plans. */
    public static boolean isProType(int balanceRemainType) {
        return balanceRemainType >= 5 && balanceRemainType <= 8;
    }

    /** A server subscription record is in force only with a positive remaining balance. */
    public static boolean isBalanceValid(int balanceRemain) {
        return balanceRemain > 0;
    }

    /** When the last known subscription runs out, in epoch milliseconds; 0 when none is known. */
    public static long getLastExpireTime() {
        // 0 before init has run, and 0 when no expiry was ever stored.
        return appContext == null ? 0 : prefs(appContext).getLong("expiredate", 0);
    }

    /** The upgrade screen was closed after a purchase: the plan screens read the new state. */
    public static void onUpgradeDialogClosed(Activity activity) {
        // apply writes in the background; the flag is in memory at once for whichever screen reads
        // it next.
        prefs(activity).edit().putBoolean("isPurchaseUpdated", true).apply();
    }

    public static void handleUpgradeDialogClose(Activity a) { onUpgradeDialogClosed(a); }

    /** The signed-in account's e-mail (its user name, kept at sign-in); null when there is none. */
    public static String getAccountEmail(Context context) {
        String name = prefs(context).getString("currentUserName", "");
        // The user name is returned only when it is shaped like an e-mail address; other user
        // names give null.
        return isValidEmail(name) ? name : null;
    }

    /** Forgets the business details a new business must not inherit. */
    public static void clearCompanySettings(SharedPreferences prefs, Context context) {
        // Only the name and logo path keys are removed; the other business keys remain.
        prefs.edit().remove("currentCompany_Name").remove("currentCompany_logoPath").apply();
    }

    /** Forgets the payment details (PayPal, bank, cheque) a new business must not inherit. */
    public static void clearPaymentSettings(SharedPreferences prefs, Context context) {
        // These six keys are the ones applySettingPreferences fills from a setting, so the next
        // applied setting writes them again.
        prefs.edit().remove("paypal_address").remove("bank_name").remove("beneficiary_name")
                .remove("beneficiary_account_number").remove("paymentinfo_other").remove("make_cheques").apply();
    }

    /** The expense categories a new business starts with. */
    public static String[] getExpenseCategoryNames() {
        // A new array on each call, so callers may change it.
        return new String[]{"Advertising", "Car & Truck", "Commissions & Fees", "Contract Labor", "Insurance",
                "Legal & Professional", "Meals & Entertainment", "Office Expense", "Rent & Lease", "Repairs",
                "Supplies", "Taxes & Licenses", "Travel", "Utilities", "Other"};
    }

    public static boolean isNetworkConnected(Context c) { return isNetworkAvailable(c); }

    /** The localized name of a PDF style key ("CLASSIC"). */
    public static String getStyleLabel(Context context, String style) {
        return getStringByName(context, style);
    }

    // ---- chart scale ----

    /** The chart ceiling: the maximum rounded up to 1, 2, 2.5 or 5 times a power of ten; 100 at least. */
    public static float roundUpChartMax(float max) {
        // Anything up to 100, zero and negatives included, gives 100.
        if (max <= 100) {
            return 100;
        }
        // power is the largest power of ten not above max: 1234 gives 1000.
        double power = Math.pow(10, Math.floor(Math.log10(max)));
        for (double f : new double[]{1, 2, 2.5, 5, 10}) {
            // The first step that reaches max wins: 1234 gives 2000, 2600 gives 5000, 6000 gives
            // 10000, and 2500 stays 2500.
            if (f * power >= max) {
                return (float) (f * power);
            }
        }
        // The loop's last step is already ten times power, so this line gives the same value the
        // loop would.
        return (float) (10 * power);
    }

    /** The grid divides the ceiling into four: 1000 gives lines at 250, 500, 750 and 1000. */
    public static int getChartDivisions(float chartMax) {
        return 4;
    }

    public static float getChartStep(float chartMax) {
        return chartMax / getChartDivisions(chartMax);
    }

    // ---- files ----

    public static boolean deleteFile(File file) {
        // False for null, for a missing file, or when deletion fails; File.delete does not remove
        // a folder that still has entries.
        return file != null && file.exists() && file.delete();
    }

    public static boolean deleteFile(Context context, File file) { return deleteFile(file); }
    public static boolean deleteImageFile(Context context, File file) { return deleteFile(file); }

    /** Deletes a file or a folder with everything in it. */
    public static void deleteRecursively(Context context, File file) {
        deleteFiles(file);
    }

    public static void deleteFiles(Context context, File file) { deleteFiles(file); }

    public static void deleteFiles(String path) { deleteFiles(new File(path)); }

    public static void deleteFiles(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles returns null for a plain file or a folder that cannot be read, so the loop
        // only runs for readable folders.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are deleted first because File.delete refuses a folder that still has
                // entries.
                deleteFiles(child);
            }
        }
        // The result of delete is ignored, so a file that cannot be removed stays without notice.
        file.delete();
    }

    /** Empties a folder and keeps the folder itself. */
    public static void clearDirectory(Context context, File dir) {
        // A null dir, or one that is not a folder, does nothing.
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFiles(child);
            }
        }
    }

    public static long getFileSize(File file) {
        // Null and missing files give 0.
        return file == null || !file.exists() ? 0 : file.length();
    }

    public static long getFileLength(File f) { return getFileSize(f); }
    public static long fileSize(File f) { return getFileSize(f); }

    /** The bytes of a file; null when it cannot be read. */
    public static byte[] readFileBytes(File file) {
        // The buffer size is taken from the file length before reading.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                // read may return fewer bytes than asked, so the loop goes on until the buffer is
                // full or the stream ends.
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } catch (IOException e) {
            // A missing or unreadable file gives null.
            return null;
        }
        return data;
    }

    /** Writes text to dir/name, making the folder when it is missing. */
    public static void writeTextFile(String text, String dir, String name) {
        File folder = new File(dir);
        // mkdirs also makes missing parent folders and does nothing when the folder exists.
        folder.mkdirs();
        // An existing file of that name is overwritten.
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            // Failures are only logged; the caller is not told.
            AppLog.logDebug("writeTextFile:" + e);
        }
    }

    public static void writeMarkerFile(String text, String dir, String name) { writeTextFile(text, dir, name); }

    /** A content URI for a file of the app, shared through the app's file provider. */
    public static Uri getFileUri(Context context, File file) {
        // The authority must match the file provider declared as package name + ".fileprovider",
        // and the file must lie under a path that provider shares, or FileProvider throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static Uri getUriForFile(Context c, File f) { return getFileUri(c, f); }
    public static Uri toUri(Context c, File f) { return getFileUri(c, f); }
    public static Uri getShareUri(Context c, File f) { return getFileUri(c, f); }

    /** Sets an intent's data and type, with read permission for the receiving app. */
    public static Intent buildViewIntent(Intent intent, String type, Uri uri, boolean grantRead) {
        // setDataAndType sets both at once, because separate setData and setType calls would each
        // clear the other.
        intent.setDataAndType(uri, type);
        if (grantRead) {
            // Without this flag the receiving app cannot open a content URI from the file
            // provider.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }

    public static Intent setIntentDataAndType(Intent i, String t, Uri u, boolean g) { return buildViewIntent(i, t, u, g); }
    public static Intent buildShareIntent(Intent i, String t, Uri u, boolean g) { return buildViewIntent(i, t, u, g); }
    public static Intent buildOpenInIntent(Intent i, String t, Uri u, boolean g) { return buildViewIntent(i, t, u, g); }
    public static Intent prepareViewIntent(Intent i, String t, Uri u, boolean g) { return buildViewIntent(i, t, u, g); }
    public static Intent setFileDataAndType(Intent i, String t, Uri u, boolean g) { return buildViewIntent(i, t, u, g); }
    public static Intent applyDataAndType(Intent i, String t, Uri u, boolean g) { return buildViewIntent(i, t, u, g); }
    public static Intent attachFileToIntent(Intent i, String t, Uri u, boolean g) { return buildViewIntent(i, t, u, g); }

    /** Shares files through the system chooser; the result comes back with the request code. */
    public static void shareFiles(Activity activity, Context app, ArrayList<Uri> uris, ArrayList<File> files, int requestCode) {
        // The chooser's result comes back to onActivityResult with requestCode.
        activity.startActivityForResult(shareFilesIntent(uris, files), requestCode);
    }

    /** Shares files through the system chooser; the result comes back to the launcher. */
    public static void sharePdfFiles(Activity activity, Context app, ArrayList<Uri> uris, ArrayList<File> files, ActivityResultLauncher<Intent> launcher) {
        launcher.launch(shareFilesIntent(uris, files));
    }

    private static Intent shareFilesIntent(ArrayList<Uri> uris, ArrayList<File> files) {
        // One file uses ACTION_SEND with a single stream; two or more use ACTION_SEND_MULTIPLE
        // with a list.
        Intent intent = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        intent.setType(files.isEmpty() || files.get(0).getName().endsWith(".pdf") ? "application/pdf" : "*/*");
        if (uris.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A null title lets the system use its default chooser title.
        return Intent.createChooser(intent, null);
    }

    public static void sharePdfFiles(Activity a, Context app, ArrayList<Uri> u, ArrayList<File> f, int r) { shareFiles(a, app, u, f, r); }
    public static void sharePdf(Activity a, Context app, ArrayList<Uri> u, ArrayList<File> f, int r) { shareFiles(a, app, u, f, r); }
    public static void shareFilesWithChooser(Activity a, Context app, ArrayList<Uri> u, ArrayList<File> f, int r) { shareFiles(a, app, u, f, r); }
    public static void shareFilesToApp(Activity a, Context app, ArrayList<Uri> u, ArrayList<File> f, int r) { shareFiles(a, app, u, f, r); }
    public static void shareFilesByIntent(Activity a, Context app, ArrayList<Uri> u, ArrayList<File> f, int r) { shareFiles(a, app, u, f, r); }

    /** Shares images through the system chooser. */
    public static void shareImages(Activity activity, ArrayList<Uri> uris, int requestCode) {
        activity.startActivityForResult(shareImagesIntent(uris), requestCode);
    }

    public static void shareImages(Activity activity, ArrayList<Uri> uris, ActivityResultLauncher<Intent> launcher) {
        launcher.launch(shareImagesIntent(uris));
    }

    private static Intent shareImagesIntent(ArrayList<Uri> uris) {
        // Always the multiple-send action, even for a single image.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return Intent.createChooser(intent, null);
    }

    /** Renders each page of a PDF to a PNG file named prefix + page number in dir. */
    public static ArrayList<String> convertPdfToImages(File pdf, Context context, String dir, String prefix) {
        ArrayList<String> paths = new ArrayList<>();
        // The output folder is made when missing.
        new File(dir).mkdirs();
        // Both the descriptor and the renderer are closed at the end, even after an error.
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                // Each page is closed before the next is opened, as PdfRenderer allows only one
                // open page at a time.
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // Twice the page size in pixels for a sharper image: a 600 by 800 page gives
                    // 1200 by 1600.
                    Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
                    // A new ARGB_8888 bitmap starts transparent, and parts of the page where
                    // nothing is drawn would stay transparent in the PNG, so the bitmap is filled
                    // white first.
                    bitmap.eraseColor(0xFFFFFFFF);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    // Files are named prefix plus the zero-based page index: prefix "p" gives
                    // p0.png, p1.png and so on, and existing files are overwritten.
                    File out = new File(dir, prefix + i + ".png");
                    try (FileOutputStream os = new FileOutputStream(out)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                    }
                    paths.add(out.getAbsolutePath());
                }
            }
        } catch (IOException e) {
            // On a failure, the paths of the pages already written are still returned.
            AppLog.logDebug("convertPdfToImages:" + e);
        }
        return paths;
    }

    public static ArrayList<String> pdfToImages(File p, Context c, String d, String n) { return convertPdfToImages(p, c, d, n); }
    public static ArrayList<String> extractPdfImages(File p, Context c, String d, String n) { return convertPdfToImages(p, c, d, n); }

    // ---- views and bitmaps ----

    /** Lays a view out at the given size and draws it into a bitmap. */
    public static Bitmap getViewBitmap(View view, int width, int height) {
        // EXACTLY specs force the size, so the view is laid out at width by height whatever its
        // layout parameters say.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        // At least 1 by 1, since Bitmap.createBitmap throws for a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap viewToBitmap(View v, int w, int h) { return getViewBitmap(v, w, h); }
    public static Bitmap resizeBitmap(View v, int w, int h) { return getViewBitmap(v, w, h); }
    public static Bitmap createBitmapFromView(View v, int w, int h) { return getViewBitmap(v, w, h); }

    /** A picked image read from its URI, at most maxImageSize on its long side. */
    public static Bitmap loadBitmap(Context context, Uri uri, Context app) {
        try (java.io.InputStream in = context.getContentResolver().openInputStream(uri)) {
            // decodeStream returns null for data it cannot decode, and then null is returned
            // without scaling.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap == null ? null : BitmapUtils.scaleBitmap(bitmap, 1200, 1200);
        } catch (IOException | SecurityException e) {
            AppLog.logDebug("loadBitmap:" + e);
            return null;
        }
    }

    public static Bitmap loadBitmapFromUri(Context c, Uri u, Context app) { return loadBitmap(c, u, app); }

    // ---- store pages ----

    /** Opens the Play Store page that manages the user's subscriptions. */
    public static void openPlaySubscriptions(Activity activity) {
        // The package name goes in the query so the page opens on this app's subscriptions.
        openUri(activity, "https://play.google.com/store/account/subscriptions?package=" + activity.getPackageName());
    }

    public static void openGooglePlaySubscriptions(Activity a) { openPlaySubscriptions(a); }
    public static void openPlaySubscriptionPage(Activity a) { openPlaySubscriptions(a); }
    public static void openSubscriptionSettings(Activity a) { openPlaySubscriptions(a); }

    /** Opens the app's store page so the user can rate it. */
    public static void openRatePage(Activity activity) {
        openUri(activity, "market://details?id=" + activity.getPackageName());
    }

    private static void openUri(Activity activity, String uri) {
        try {
            // ActivityNotFoundException, thrown when no app can view the URI, is caught and
            // logged, so the tap has no effect.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            AppLog.logDebug("openUri:" + e);
        }
    }
}
