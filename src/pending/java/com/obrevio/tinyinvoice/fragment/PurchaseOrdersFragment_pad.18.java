package com.obrevio.tinyinvoice.fragment;

import app.db.DatabaseAccess;
import app.util.AppUtils;
import app.util.AppLog;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.adpter.InvoiceListAdapter;
import com.obrevio.tinyinvoice.adpter.invoiceLogslistAdapter_pad1;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import java.util.ArrayList;

public class PurchaseOrdersFragment_pad extends Fragment implements View.OnClickListener, Handler.Callback,
        SwipeRefreshLayout.OnRefreshListener {
    private static MyApplication app;
    private static FragmentActivity activity;
    private String invoiceType;
    private LinearLayout deductedLayout;
    private LinearLayout perItemLayout;
    private TextView deductedAbbrView;
    private LinearLayout withholdingLayout;
    private TextView deductedRateText;
    private TextView invoiceEditText;
    private TextView secondTaxAmount;
    private TextView perItemRateText;
    private double singleTaxRate;
    private double compoundTaxRate;
    private String singleTaxAbbr;
    private String compoundTaxAbbr;
    private double subTaxable;
    private SwipeMenuRecyclerView recyclerView;
    private double subTotal;
    private TextView subTotalView;
    private TextView shippingView;
    private TextView discountNameText;
    private LinearLayout contentLayout;
    private RelativeLayout emptyLayout2;
    private RelativeLayout itemName2Layout;
    private LinearLayout vatLayout;
    private ProgressBar progressBar2;
    private TextView tax1Label;
    private TextView tax1Amount;
    private boolean useWithHolding;
    private TextView titleView;
    private LinearLayout tax2Layout;
    private String deductedAbbr;
    private InvoiceListAdapter invoiceListAdapter;
    private TextView tax2Label;
    private invoiceLogslistAdapter_pad1 logsAdapter;
    private TextView tax2Amount;
    private TextView totalView;
    private TextView balanceDueView;
    private SwipeMenuRecyclerView itemsRecyclerView;
    private DatabaseAccess database;
    private SharedPreferences prefs;
    private double displayedSubTotal = 0.0;
    private double balanceDue = 0.0;
    private double totalMoney = 0.0;
    private double paidAmount = 0.0;
    protected double discountApplied = 0.0;
    private double creditMoney = 0.0;
    private double withHoldingMoney = 0.0;
    private double withHoldingTax = 0.0;
    private String firstTaxInclusive = "NO", secondTaxInclusive = "NO";
    private int taxType = 1;
    private boolean useSubTaxTwo = false;
    private double taxOneTotal = 0.0, taxTwoTotal = 0.0;
    private double deductedTax = 0.0, deductedTaxTotal = 0.0;
    private boolean perItemInclusive = false;
    private double perItemTaxTotal = 0.0;
    private double shippingMoney = 0.0;
    private String shipDate = "", shipVia = "", shipTracking = "", shipFob = "";
    private ArrayList<LogsDao> logs = new ArrayList<>();
    private ArrayList<LogsDao> deletedLogs = new ArrayList<>();
    private boolean isLoading = false;
    private int pageIndex = 1;
    boolean noDiscount, noTax;


    /**
     * Recomputes every total on the purchase-order screen from logs, the discount, shipping and
     * the tax settings, then redraws the labels, visibility and progress bar. It also writes each
     * item's per-item tax back into its log when taxType is 3.
     */
    @SuppressLint("InflateParams")
    public void refreshTotals() {
        app.setCurrentData(database.queryCurrentData());
        deletedLogs.clear();
        // The adapter is given deletedLogs, a second list refilled from logs on every call, not
        // logs itself; later changes to logs reach the adapter only through another refresh.
        deletedLogs.addAll(logs);
        if (logsAdapter != null) {
            AppLog.logDebug("setData2222:"+logs.size()+",sada1111:"+deletedLogs.size());
            logsAdapter.setTaxType(taxType);
            logsAdapter.setData(deletedLogs);
        } else {
            logsAdapter = new invoiceLogslistAdapter_pad1(app, activity, deletedLogs, prefs);
            logsAdapter.setTaxType(taxType);
            logsAdapter.setData(deletedLogs);
            recyclerView.setAdapter(logsAdapter);
            // The same adapter instance is attached to both recycler views, so both always show
            // the same rows.
            itemsRecyclerView.setAdapter(logsAdapter);
        }
        subTotal = 0;
        subTaxable = 0;
        noDiscount = true;
        noTax = true;
        double taxnow = 0;
        for (int i = 0; i < logs.size(); i++) {
            // A log whose status is null or empty counts as an Item, the same as "Item".
            if ("Item".equals(logs.get(i).getLogStatus()) || logs.get(i).getLogStatus() == null || "".equals(logs.get(i).getLogStatus())) {
                double itemdiscount = AppUtils.parseAmount(logs.get(i).getItemDiscount());
                if (itemdiscount > 0) {
                    noDiscount = false;
                }
                // Line amount is rate times quantity minus the item discount, rounded per line
                // before summing, e.g. 12.50 x 3 - 2.50 = 35.00.
                double singleSubTaxnow = AppUtils.roundAmount(AppUtils.parseAmount(logs.get(i).getCurrentRate()) * AppUtils.parseAmount(logs.get(i).getNowQuantity()) - itemdiscount);

                subTotal = subTotal + singleSubTaxnow;
                if (logs.get(i).getTaxable() == 1) {
                    subTaxable = subTaxable + singleSubTaxnow;
                } else {
                    // A non-taxable line is zeroed here only so its per-item tax below comes out
                    // as 0; it has already been added to subTotal.
                    singleSubTaxnow = 0;
                }
                if (taxType == 3) {
                    double logtaxper = logs.get(i).getLogTaxPercent();
                    if (logtaxper > 0) {
                        noTax = false;
                    }
                    double totaltax =0;
                    if (perItemInclusive){
                        // For inclusive per-item tax, the tax is taken out of the amount rather
                        // than added, e.g. 110.00 at 10% gives 110 / 1.1 x 0.1 = 10.00.
                        totaltax = AppUtils.roundAmount(singleSubTaxnow / (1 + logtaxper / 100) * logtaxper / 100);
                    }else{
                        totaltax =AppUtils.roundAmount(singleSubTaxnow * logtaxper / 100);
                    }

                    logs.get(i).setLogTaxTotal(totaltax);
                    taxnow = taxnow + totaltax;
                }
            } else if ("Time".equals(logs.get(i).getLogStatus())) {
                // Time is billed at rate times hours plus minutes as a fraction of an hour, e.g.
                // 30.00/h for 1h30m gives 30 x 1.5 = 45.00.
                double singleLogSubTax = AppUtils.roundAmount(AppUtils.parseAmount(logs.get(i).getCurrentRate()) * (logs.get(i).getLogHours() + logs.get(i).getLogMinutes() / 60.0));
                subTotal = subTotal + singleLogSubTax;
                if (logs.get(i).getTaxable() == 1) {
                    subTaxable = subTaxable + singleLogSubTax;
                }
            } else if ("Expense".equals(logs.get(i).getLogStatus())) {
                // Expenses add to subTotal but never to subTaxable, and they never carry per-item
                // tax.
                double singleLogSubTax = AppUtils.roundAmount(AppUtils.parseAmount(logs.get(i).getCurrentRate()) * (AppUtils.parseAmount(logs.get(i).getNowQuantity())));
                subTotal = subTotal + singleLogSubTax;
            }
        }
        // Any log, including Time and Expense, hides the empty view.
        if (logs.size() != 0) {
            emptyLayout2.setVisibility(View.GONE);
            itemName2Layout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout2.setVisibility(View.VISIBLE);
            itemName2Layout.setVisibility(View.GONE);
        }

        displayedSubTotal = subTotal;
        subTotalView.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(subTotal))));
        double balancenow = Double.valueOf(creditMoney);
        // Shipping info is read once after it changes, and the flag is cleared, so later refreshes
        // keep the stored shippingMoney and ship fields.
        if (app.isShippingUpdated()) {
            isLoading = true;
            pageIndex = 1;
            app.setShippingUpdated(false);
            // An empty shipping amount counts as 0; any other text is parsed as a double.
            if (!"".equals(app.getShippingInfo().getShippingMoney())) {
                shippingMoney = Double.valueOf(app.getShippingInfo().getShippingMoney());
            } else {
                shippingMoney = 0;
            }
            shipDate = app.getShippingInfo().getShipDate();
            shipFob = app.getShippingInfo().getShipFOB();
            shipTracking = app.getShippingInfo().getShipTracking();
            shipVia = app.getShippingInfo().getShipVia();
        }
        shippingView.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(shippingMoney))));
        double shipNow = Double.valueOf(shippingMoney);
        // Shipping is always displayed but only enters the totals when the shipping fields setting
        // is on.
        if (!prefs.getBoolean("setting_shippingfields", false)) {
            shipNow = 0.0;
        }

        double discountNow =AppUtils.roundAmount( discountApplied);
        double taxableNow = subTaxable;

        // When the discount exceeds the subtotal, nothing is taxable.
        if (subTotal - discountNow < 0) {
            taxableNow = 0;
        }

        discountNameText.setText(activity.getResources().getString(com.obrevio.tinyinvoice.R.string.discount) + "(" + AppUtils.formatDecimal(Double.valueOf(discountNow / subTotal * 100)) + "%)");
        // Taxable amount reduced by the discount's share of the subtotal
        double taxConsTotal = (1 - discountNow / subTotal) * taxableNow;
        // e.g. subtotal 200, discount 20 and taxable 150 give (1 - 20/200) x 150 = 135 as the
        // taxed base.
        double withHoldingNow = 0.0;
        // taxType 1 is one or two rates with optional withholding, 2 is a deducted tax, 3 is
        // per-item tax; any other value is shown with no tax.
        switch (taxType) {

            case 1:
                deductedLayout.setVisibility(View.GONE);
                perItemLayout.setVisibility(View.GONE);
                vatLayout.setVisibility(View.VISIBLE);
                tax1Label.setText(singleTaxAbbr + "(" + singleTaxRate + "%)");
                if (useSubTaxTwo) {
                    tax2Layout.setVisibility(View.VISIBLE);
                    tax2Label.setText(compoundTaxAbbr + "(" + compoundTaxRate + "%)");
                } else {
                    tax2Layout.setVisibility(View.GONE);
                }
                if (useWithHolding) {
                    invoiceEditText.setText("" + "(" + withHoldingTax + "%)");
                    withholdingLayout.setVisibility(View.VISIBLE);
                } else {
                    withholdingLayout.setVisibility(View.GONE);
                }
                if (useSubTaxTwo) {
                    if ("YES".equals(secondTaxInclusive)) {
                        if ("YES".equals(firstTaxInclusive)) {
                            // With both rates inclusive, the base is divided by 1 plus both rates,
                            // e.g. 113.00 at 8% and 5% gives 113 / 1.13 = 100, so the taxes are
                            // 8.00 and 5.00.
                            taxOneTotal = AppUtils.roundAmount(taxConsTotal / (1 + singleTaxRate / 100 + compoundTaxRate / 100) * singleTaxRate / 100);
                            taxTwoTotal = AppUtils.roundAmount(taxConsTotal / (1 + compoundTaxRate / 100 + singleTaxRate / 100) * compoundTaxRate / 100);
                            tax1Amount.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(taxOneTotal))));
                            tax2Amount.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(taxTwoTotal))));
                            // Both taxes are already inside the line amounts, so neither is added
                            // to the total.
                            totalMoney = subTotal - discountNow + shipNow;
                            if (useWithHolding) {
                                // Withholding is taken on the base with the inclusive taxes
                                // removed, e.g. 2% of 100.00 from the example above is 2.00.
                                withHoldingMoney = AppUtils.roundAmount(withHoldingTax / 100 * taxConsTotal / (singleTaxRate / 100 + compoundTaxRate / 100 + 1));
                                secondTaxAmount.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(withHoldingMoney))));
                                withHoldingNow = Double.valueOf(withHoldingMoney);
                            }
                        } else {
                            taxOneTotal = AppUtils.roundAmount(taxConsTotal * singleTaxRate / 100);
                            taxTwoTotal = AppUtils.roundAmount(taxConsTotal / (1 + compoundTaxRate / 100) * compoundTaxRate / 100);
                            tax1Amount.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(taxOneTotal))));
                            tax2Amount.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(taxTwoTotal))));
                            // Only the exclusive first tax is added; the inclusive second tax is
                            // already in the amounts.
                            totalMoney = subTotal + taxOneTotal - discountNow + shipNow;
                            if (useWithHolding) {
                                // Only the inclusive second rate is removed from the base before
                                // withholding.
                                withHoldingMoney = AppUtils.roundAmount(withHoldingTax / 100 * taxConsTotal / (compoundTaxRate / 100 + 1));
                                secondTaxAmount.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(withHoldingMoney))));
                                withHoldingNow = Double.valueOf(withHoldingMoney);
                            }
                        }
                    } else {
                        if ("YES".equals(firstTaxInclusive)) {
                            taxOneTotal = AppUtils.roundAmount(taxConsTotal / (1 + singleTaxRate / 100) * singleTaxRate / 100);
                            taxTwoTotal = AppUtils.roundAmount(taxConsTotal * compoundTaxRate / 100);
                            tax1Amount.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(taxOneTotal))));
                            tax2Amount.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(taxTwoTotal))));
                            // Only the exclusive second tax is added; the inclusive first tax is
                            // already in the amounts.
                            totalMoney = subTotal + taxTwoTotal - discountNow + shipNow;
                            if (useWithHolding) {
                                withHoldingMoney = AppUtils.roundAmount(withHoldingTax / 100 * taxConsTotal / (singleTaxRate / 100 + 1));
                                secondTaxAmount.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(withHoldingMoney))));
                                withHoldingNow = Double.valueOf(withHoldingMoney);
                            }
                        } else {
                            taxOneTotal = AppUtils.roundAmount(taxConsTotal * singleTaxRate / 100);
                            taxTwoTotal = AppUtils.roundAmount(taxConsTotal * compoundTaxRate / 100);
                            tax1Amount.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(taxOneTotal))));
                            tax2Amount.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(taxTwoTotal))));
                            // Both taxes are exclusive, so both are added on top of the subtotal.
                            totalMoney = subTotal + taxOneTotal + taxTwoTotal - discountNow + shipNow;
                            if (useWithHolding) {
                                withHoldingMoney = AppUtils.roundAmount(withHoldingTax / 100 * taxConsTotal);
                                secondTaxAmount.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(withHoldingMoney))));
                                withHoldingNow = Double.valueOf(withHoldingMoney);
                            }
                        }
                    }
                } else {
                    if ("YES".equals(firstTaxInclusive)) {
                        // With a single inclusive rate, the tax is shown but not added, e.g.
                        // 105.00 at 5% shows 5.00 and the total stays 105.00.
                        taxOneTotal = AppUtils.roundAmount( taxConsTotal / (1 + Double.valueOf(singleTaxRate) / 100) * Double.valueOf(singleTaxRate) / 100);
                        tax1Amount.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(taxOneTotal))));
                        totalMoney = subTotal - discountNow + shipNow;
                        if (useWithHolding) {
                            withHoldingMoney = AppUtils.roundAmount(withHoldingTax / 100 * taxConsTotal / (singleTaxRate / 100 + 1));
                            secondTaxAmount.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(withHoldingMoney))));
                            withHoldingNow = Double.valueOf(withHoldingMoney);
                        }
                    } else {
                        taxOneTotal = AppUtils.roundAmount(taxConsTotal * singleTaxRate / 100);
                        tax1Amount.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(taxOneTotal))));
                        totalMoney = subTotal + taxOneTotal - discountNow + shipNow;
                        if (useWithHolding) {
                            withHoldingMoney = AppUtils.roundAmount(withHoldingTax / 100 * taxConsTotal);
                            secondTaxAmount.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(withHoldingMoney))));
                            withHoldingNow = Double.valueOf(withHoldingMoney);
                        }
                    }
                }
                break;
            case 2:
                deductedLayout.setVisibility(View.VISIBLE);
                perItemLayout.setVisibility(View.GONE);
                vatLayout.setVisibility(View.GONE);
                tax2Layout.setVisibility(View.GONE);
                withholdingLayout.setVisibility(View.GONE);
                deductedAbbrView.setText(deductedAbbr + "(" + deductedTax + "%)");
                // A deducted tax lowers the total instead of raising it, e.g. 15% of a 200.00 base
                // is 30.00, taken off the total.
                deductedTaxTotal = AppUtils.roundAmount( taxConsTotal * deductedTax / 100);
                deductedRateText.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(deductedTaxTotal))));
                totalMoney = subTotal - deductedTaxTotal - discountNow + shipNow;
                break;
            case 3:
                deductedLayout.setVisibility(View.GONE);
                vatLayout.setVisibility(View.GONE);
                tax2Layout.setVisibility(View.GONE);
                withholdingLayout.setVisibility(View.GONE);
                perItemLayout.setVisibility(View.VISIBLE);
                if (perItemInclusive){
                    // Inclusive per-item tax is only displayed; the line amounts already contain
                    // it.
                    perItemTaxTotal = taxnow;
                    totalMoney = subTotal - discountNow + shipNow;
                }else{
                    perItemTaxTotal = taxnow;
                    totalMoney = subTotal + perItemTaxTotal - discountNow + shipNow;
                }
                perItemRateText.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(perItemTaxTotal))));
                break;
            // No tax is applied for an unknown taxType, and 0 is shown in the per-item field.
            default:
                deductedLayout.setVisibility(View.GONE);
                perItemLayout.setVisibility(View.VISIBLE);
                vatLayout.setVisibility(View.GONE);
                tax2Layout.setVisibility(View.GONE);
                withholdingLayout.setVisibility(View.GONE);
                perItemRateText.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(0.0))));
                totalMoney = subTotal-discountNow+shipNow;
                break;
        }

        totalView.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(totalMoney))));

        if ("Invoice".equals(invoiceType)) {
            // Total and paid amount are passed through formatDecimal and parsed back, so the
            // balance is worked from the rounded figures. Credit and withholding are then
            // subtracted. Only the Invoice type subtracts paidAmount.
            balanceDue = Double.valueOf(AppUtils.formatDecimal(Double.valueOf(totalMoney))) - Double.valueOf(AppUtils.formatDecimal(Double.valueOf(paidAmount))) - balancenow - withHoldingNow;
            balanceDueView.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(balanceDue))));
        } else {
            balanceDue = Double.valueOf(AppUtils.formatDecimal(Double.valueOf(totalMoney))) - balancenow - withHoldingNow;
            balanceDueView.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(balanceDue))));
        }
        // This branch reads invoiceType from preferences, not the invoiceType field used just
        // above, so the two can differ.
        if ("Invoice".equals(prefs.getString("invoiceType", ""))) {
            // Progress is the paid share of the total net of credit and withholding, e.g. 50 paid
            // of 200 gives 25. The int cast truncates, and anything over 100 is clamped to 100.
            int cless = (int) (Double.valueOf(paidAmount) / ((totalMoney - balancenow - withHoldingNow)) * 100);
            if (cless > 100) {
                progressBar2.setProgress(100);
            } else {
                progressBar2.setProgress(cless);
            }
        } else {
            progressBar2.setProgress(0);
        }
    }
}
