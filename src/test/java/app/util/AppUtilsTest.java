/*
 * Pins the behaviour of AppUtils helpers with worked values. The tests cover rounding, formatting
 * and parsing amounts; currency placement set through static fields; stored and displayed dates;
 * payment terms; decimal input checks; a report CSV round trip; the free-use and subscription
 * gates; invoice totals; and the next invoice number. The static fields it sets are shared by
 * every test in the JVM, so the currency test puts them back before it ends.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVPrinter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.StringReader;
import java.io.StringWriter;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.LogsDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppUtilsTest {

    @Test
    public void amountsRoundHalfUpAndKeepTheirStoredAndShownForms() {
        // Neither 2.675 nor -1.005 is exact as a double. The expected 2.68 and -1.01 show rounding
        // away from zero on the written decimal digits.
        assertEquals(2.68, AppUtils.roundAmount(2.675), 0);
        assertEquals(-1.01, AppUtils.roundAmount(-1.005), 0);
        // formatAmount has no grouping separator while formatNumber has one, and parseAmount
        // accepts the grouped form; a lone "." parses to 0.
        assertEquals("1234.50", AppUtils.formatAmount(1234.5));
        assertEquals("1,234.50", AppUtils.formatNumber(1234.5));
        assertEquals(1234.5, AppUtils.parseAmount("1,234.50"), 0);
        assertEquals(0, AppUtils.parseAmount("."), 0);
        // formatRate keeps needed decimals but drops a zero fraction, so 10.0 becomes "10".
        assertEquals("7.25", AppUtils.formatRate(7.25));
        assertEquals("10", AppUtils.formatRate(10.0));
    }

    @Test
    public void currencyFollowsTheBusinessPlacement() {
        AppUtils.useCurrencySymbol = 1;
        AppUtils.placedBeforehand = 1;
        // With the symbol placed before, the minus sign still comes first.
        assertEquals("-$5.00", AppUtils.formatCurrency("$", "-5.00"));
        AppUtils.placedBeforehand = 0;
        assertEquals("5.00€", AppUtils.formatCurrency("€", "5.00"));
        // With the symbol turned off, the currency code follows after a space and the symbol
        // argument is not used.
        AppUtils.useCurrencySymbol = 0;
        AppUtils.currencyCode = "EUR";
        assertEquals("5.00 EUR", AppUtils.formatCurrency("€", "5.00"));
        // Restores the flags so later tests see the symbol placed before.
        AppUtils.useCurrencySymbol = 1;
        AppUtils.placedBeforehand = 1;
    }

    @Test
    public void storedDatesRoundTripAndDisplayedDatesParseByTheirFormat() {
        Calendar c = Calendar.getInstance();
        // The milliseconds are set too, so the stored text must keep them for the round trip to
        // match exactly.
        c.set(2024, Calendar.MARCH, 5, 14, 30, 15);
        c.set(Calendar.MILLISECOND, 123);
        String stored = AppUtils.formatDate(c.getTime());
        assertEquals(c.getTimeInMillis(), AppUtils.toMillis(stored));
        assertEquals(0, AppUtils.toMillis(""));
        // Format 4 reads "05/03/2024" day first, giving 5 March as the check on the next line
        // shows; text in another layout gives null.
        Date shown = AppUtils.parseDisplayDate("05/03/2024", 4);
        assertEquals("2024-03-05", AppUtils.formatDate(shown, 0));
        assertEquals(null, AppUtils.parseDisplayDate("2024-03-05", 4));
    }

    @Test
    public void termsMapCodesKeysAndDays() {
        Application app = RuntimeEnvironment.getApplication();
        // The code returned for "30 Days" maps to 30 days, its string form maps back to the same
        // code, and its label maps back to the key; a null term falls back to "30 Days".
        int code = AppUtils.getTermsIndex("30 Days");
        assertEquals(30, AppUtils.getTermDays(code));
        assertEquals(code, AppUtils.getTermsIndex("" + code));
        assertEquals("30 Days", AppUtils.getTermsKey(app, AppUtils.getTermsLabel(app, "" + code)));
        assertEquals("30 Days", AppUtils.getTermLabel(null));
    }

    @Test
    public void typedAmountsKeepAtMostTheAllowedDecimals() {
        // Two decimals are allowed, so a third is refused, and so is a second point.
        assertTrue(AppUtils.isValidDecimal("12.34", 2));
        assertFalse(AppUtils.isValidDecimal("12.345", 2));
        assertFalse(AppUtils.isValidDecimal("1.2.", 2));
    }

    @Test
    public void reportCsvQuotesNamesWithCommasAndReadsBackByHeader() throws Exception {
        StringWriter out = new StringWriter();
        // CSVFormat.DEFAULT ends records with CRLF and quotes the field that holds a comma.
        CSVPrinter writer = new CSVPrinter(out, CSVFormat.DEFAULT.withHeader("MONTH", "TOTAL"));
        writer.printRecord("Jan,2024", AppUtils.formatAmount(10));
        writer.flush();
        assertEquals("MONTH,TOTAL\r\n\"Jan,2024\",10.00\r\n", out.toString());
        try (CSVParser parser = new CSVParser(new StringReader(out.toString()), CSVFormat.DEFAULT.withHeader("MONTH", "TOTAL"))) {
            // Naming the header explicitly does not skip the first line, so the header row is
            // record 0 and the data row is record 1.
            assertEquals("Jan,2024", parser.getRecords().get(1).get("MONTH"));
        }
    }

    @Test
    public void limitedUsersPastTheFreeUsesGoToThePlansWhileSubscribersGoOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One use under FREE_LIMIT passes. At FREE_LIMIT the check is refused and starts the plans
        // screen, with "payfrom" set to the two strings joined. A future "expiredate" lets 100
        // uses through, while a past one refuses even at 0.
        AppUtils.prefs(activity).edit().putInt("transactionsType", 2).commit();
        assertTrue(AppUtils.checkPurchaseLimit(activity, activity, AppUtils.FREE_LIMIT - 1, true, "PAY08_A", "_1ST_ADD", 0, null));
        assertFalse(AppUtils.checkAccess(activity, activity, true, "PAY61_T", "_1ST_EMAIL", AppUtils.FREE_LIMIT));
        Intent plans = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("com.obrevio.tinyinvoice.activity.SubscriptionAllPlanActivity", plans.getComponent().getClassName());
        assertEquals("PAY61_T_1ST_EMAIL", plans.getStringExtra("payfrom"));
        AppUtils.prefs(activity).edit().putLong("expiredate", System.currentTimeMillis() + 86400000L).commit();
        assertTrue(AppUtils.checkAccess(activity, activity, true, "PAY61_T", "_1ST_EMAIL", 100));
        AppUtils.prefs(activity).edit().putLong("expiredate", System.currentTimeMillis() - 1000).commit();
        assertFalse(AppUtils.checkAccess(activity, activity, false, "PAY61_T", "_1ST_EMAIL", 0));
    }

    /**
     * Builds an "Item" line with no discount; rate and quantity are kept as text.
     */
    private static LogsDao line(String rate, String quantity, int taxable) {
        LogsDao log = new LogsDao();
        log.setLogStatus("Item");
        log.setCurrentRate(rate);
        log.setNowQuantity(quantity);
        log.setIsUseDiscountPercent(0);
        log.setItemDiscount("0");
        log.setTaxable(taxable);
        return log;
    }

    @Test
    public void documentTotalsTakeTheDiscountThenTaxTheTaxableShare() {
        ArrayList<LogsDao> logs = new ArrayList<>();
        logs.add(line("100", "2", 1));
        logs.add(line("50", "1", 0));
        InvoiceDao invoice = new InvoiceDao();
        invoice.setInvTaxType(1);
        invoice.setMySingleTaxNum("10");
        invoice.setFirstInvoiceTaxInclusive("NO");
        invoice.setInvUseSubTaxTwo(0);
        invoice.setIsUseDiscountPercent(1);
        invoice.setDiscountPercent("10");
        invoice.setShippingMoney("5");
        AppUtils.calculateInvoiceTotals(invoice, logs, true, null);
        // 250 less a 25 discount; the exempt 50 carries its share of it, so 180 is taxed at 10%.
        assertEquals("250.00", invoice.getSubTotalNum());
        assertEquals(18.0, invoice.getInvTaxOneTotal(), 0);
        // The total is the 250 subtotal, minus the 25 discount, plus 18 tax and 5 shipping, which
        // gives 248.
        assertEquals("248.00", invoice.getTotalMoney());
        // The number after the prefix goes up by one and keeps its zero padding; a number with no
        // digits gets "1" added.
        assertEquals("INV0013", AppUtils.nextInvoiceNumber(invoiceNumbered("INV0012")));
        assertEquals("EST1", AppUtils.nextInvoiceNumber(invoiceNumbered("EST")));
    }

    private static InvoiceDao invoiceNumbered(String number) {
        InvoiceDao invoice = new InvoiceDao();
        invoice.setInvoiceNum(number);
        return invoice;
    }
}
