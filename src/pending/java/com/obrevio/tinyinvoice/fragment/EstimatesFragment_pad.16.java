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
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.adpter.InvoiceListAdapter;
import com.obrevio.tinyinvoice.adpter.invoiceLogslistAdapter_pad1;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import java.util.ArrayList;

/**
 * Pad-screen fragment that shows an estimate's line logs and derives subtotal, discount, tax,
 * withholding, shipping, total, balance due and paid progress from them.
 */
public class EstimatesFragment_pad extends Fragment implements View.OnClickListener, Handler.Callback, SwipeRefreshLayout.OnRefreshListener{

    /**
     * Static fields are shared by every instance of this fragment, so the last one to assign them
     * wins.
     */
    private static MyApplication app;
    private static FragmentActivity activity;
    private SharedPreferences prefs;
    private DatabaseAccess dbHelper;

    private ProgressBar loadingBar;

    private RelativeLayout emptyStateView;
    private RelativeLayout bodyBoxLayout;

    private invoiceLogslistAdapter_pad1 logsAdapter;

    private InvoiceListAdapter listAdapter;

    private SwipeMenuRecyclerView recyclerView;
    private SwipeMenuRecyclerView pageRowList;

    private TextView menuItemText,drawerTitleText;
    private LinearLayout tax2Layout,taxLayout,vatLayout,deductedLayout;
    private LinearLayout summaryLayout;
    private TextView listItemText,greetingText;
    private TextView deductedAbbrText;
    private TextView amountText2;
    private TextView deductedRateText,discountLabel;
    private TextView addressText,headerText2,adjustmentAmount;
    private TextView titleText;

    private TextView balanceDueText,discountText,totalText;
    private LinearLayout adjustmentLayout;

    private String invoiceType;
    private String singleTaxAbbr;
    private String compoundTaxAbbr;
    private String deductedAbbr;
    private double singleTaxAmount;
    private double compoundTaxAmount;
    private double depositRate;
    private double balanceDue2;
    private boolean useWithHolding;

    private double subTotal = 0.0;
    private double balanceDue = 0.0;
    private double totalMoney = 0.0;
    private double paidAmount = 0.0;
    protected double discountAmount = 0.0;
    private double creditMoney = 0.0;
    private double withHoldingMoney = 0.0;
    private double withHoldingTax = 0.0;
    private String firstTaxInclusive = "NO";
    private String secondTaxInclusive = "NO";
    private int taxType = 1;
    private boolean useSubTaxTwo = false;
    private double taxOneTotal = 0.0;
    private double taxTwoTotal = 0.0;
    private double deductedTax = 0.0;
    private double deductedTaxTotal = 0.0;
    private boolean perItemInclusive = false;
    private double perItemTaxTotal = 0.0;
    private double shippingMoney = 0.0;
    private String shipDate = "";
    private String shipVia = "";
    private String shipTracking = "";
    private String shipFob = "";
    /**
     * Source rows for the totals; the per-item tax pass writes each row's log tax total back into
     * these objects.
     */
    private ArrayList<LogsDao> logs = new ArrayList<>();
    /**
     * Separate copy handed to the adapter, so the adapter never holds the same list object as
     * logs.
     */
    private ArrayList<LogsDao> pendingLogs = new ArrayList<>();
    private boolean isEditing = false;
    private int editState = 1;
    /**
     * Set true at the start of each refresh and cleared when any item carries a discount (flagR)
     * or, under taxType 3, a positive per-item tax percent (flagS).
     */
    boolean flagR;
    boolean flagS;

    /*
     * Refreshes the log list and recalculates subtotal, discount, taxes, shipping,
     * total and balance due, updating the matching views.
     */
    @SuppressLint("InflateParams")
    public void refreshLogTotals() {
        // Settings are reloaded from the database before any total is computed.
        app.setSettings(dbHelper.getSettings());


        // Cleared and refilled rather than replaced, so an adapter that keeps this list reference
        // still sees the fresh rows.
        pendingLogs.clear();
        pendingLogs.addAll(logs);
        if (logsAdapter != null) {
            AppLog.logDebug("setData2222:" + logs.size() + ",sada1111:" + pendingLogs.size());
            logsAdapter.setTaxType(taxType);
            logsAdapter.setData(pendingLogs);
        } else {
            // The adapter is created once and attached to both recycler views; later refreshes
            // only push new data into it.
            logsAdapter = new invoiceLogslistAdapter_pad1(app, activity, pendingLogs, prefs);
            logsAdapter.setTaxType(taxType);
            recyclerView.setAdapter(logsAdapter);
            pageRowList.setAdapter(logsAdapter);
            logsAdapter.setData(pendingLogs);
        }

        // Both accumulators restart at zero on every call; they are fields, so skipping this would
        // add to the previous refresh's sums.
        balanceDue2 = 0.00;
        depositRate = 0.00;
        flagR = true;
        flagS = true;
        double itemTaxTotal = 0.00;
        for (int i = 0; i < logs.size(); i++) {

            // Rows with a null, empty or "Item" status go to the item branch; Time and Expense are
            // the only other statuses that count, and any other status adds nothing.
            if (logs.get(i).getLogStatus() != null && !"".equals(logs.get(i).getLogStatus()) && !"Item".equals(logs.get(i).getLogStatus())) {

                if ("Time".equals(logs.get(i).getLogStatus())) {
                    // Minutes become a fraction of an hour: a rate of 40 for 1 h 30 min gives 40 ×
                    // 1.5 = 60.00.
                    double balanceOneNew = AppUtils.roundMoney(AppUtils.parseDouble(logs.get(i).getCurrentRate()) *
                            (logs.get(i).getLogHours() + logs.get(i).getLogMinutes() / 60.0));
                    balanceDue2 += balanceOneNew;
                    if (logs.get(i).getTaxable() == 1) {
                        // depositRate holds the taxable part of the subtotal; every tax and
                        // withholding figure below is based on it.
                        depositRate += balanceOneNew;
                    }

                } else if ("Expense".equals(logs.get(i).getLogStatus())) {
                    // Expense rows add to the subtotal but never to the taxable base.
                    balanceDue2 += AppUtils.roundMoney(AppUtils.parseDouble(logs.get(i).getCurrentRate()) *
                            AppUtils.parseDouble(logs.get(i).getNowQuantity()));
                }

            } else {
                double itemDiscount = AppUtils.parseDouble(logs.get(i).getItemDiscount());
                if (itemDiscount > 0){
                    flagR = false;
                }

                // The item discount is an amount subtracted after rate × quantity, not a percent:
                // 10 × 3 − 5 = 25.00.
                double 	balanceOneNew = AppUtils.roundMoney(AppUtils.parseDouble(logs.get(i).getCurrentRate()) *
                        AppUtils.parseDouble(logs.get(i).getNowQuantity()) - itemDiscount);

                balanceDue2 += balanceOneNew;
                if (logs.get(i).getTaxable() == 1) {
                    depositRate += balanceOneNew;
                }else {
                    // Zeroed after being added to the subtotal so a non-taxable item carries no
                    // per-item tax below.
                    balanceOneNew = 0;
                }
                if (taxType == 3){
                    double logTaxPercent = logs.get(i).getLogTaxPercent();
                    if (logTaxPercent > 0){
                        flagS = false;
                    }
                    double logTaxTotal;
                    if (perItemInclusive){
                        // Inclusive per-item tax extracts the tax already in the price: 110 at 10%
                        // gives 110 / 1.1 × 0.1 = 10.00.
                        logTaxTotal = AppUtils.roundMoney(balanceOneNew / (logTaxPercent / 100 + 1) * logTaxPercent / 100);
                    }else {
                        logTaxTotal = AppUtils.roundMoney(balanceOneNew * logTaxPercent / 100);
                    }
                    // Each row's own tax is stored on the row, so the adapter can show it per
                    // line.
                    logs.get(i).setLogTaxTotal(logTaxTotal);
                    itemTaxTotal += logTaxTotal;
                }

            }

        }

        if(logs.size() == 0){
            emptyStateView.setVisibility(View.VISIBLE);
            bodyBoxLayout.setVisibility(View.GONE);

        }else{
            emptyStateView.setVisibility(View.GONE);
            bodyBoxLayout.setVisibility(View.VISIBLE);
        }
        subTotal = balanceDue2;

        addressText.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(balanceDue2))));

        double paidAmountNew = Double.valueOf(creditMoney);


        // A one-shot flag: shipping fields are copied from the current invoice once and the flag
        // is reset, so later refreshes keep the local values.
        if (app.isShippingUpdated()) {
            isEditing = true;
            editState = 1;

            app.setShippingUpdated(false);
            // An empty shipping string becomes 0; any other text goes to Double.valueOf and must
            // be numeric.
            if (!"".equals(app.getCurrentInvoice().getShippingMoney())){
                shippingMoney = Double.valueOf(app.getCurrentInvoice().getShippingMoney());
            }else {
                shippingMoney = Double.valueOf(0);
            }

            shipDate = app.getCurrentInvoice().getShipDate();
            shipFob = app.getCurrentInvoice().getShipFOB();
            shipTracking = app.getCurrentInvoice().getShipTracking();
            shipVia = app.getCurrentInvoice().getShipVia();
        }
        headerText2.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(shippingMoney))));



        // Shipping is shown whatever the setting, but only added to the total when the
        // shipping-fields setting is on.
        double shippingMax = Double.valueOf(shippingMoney);
        if (!prefs.getBoolean("setting_shippingfields", false)) {
            shippingMax = 0;
        }

        //Discount
        double discountValue = AppUtils.roundMoney(discountAmount);
        double depositRate10 = depositRate;
        // When the discount exceeds the subtotal the taxable base is treated as zero, so taxes
        // cannot turn negative.
        if (balanceDue2 - discountValue < 0){
            depositRate10 = 0;
        }
        // With a subtotal of zero this percent divides by zero.
        discountLabel.setText(activity.getResources().getString(R.string.discount)
                +"("+AppUtils.formatDecimal(Double.valueOf(discountValue/balanceDue2*100)) +"%)");
        // The discount is spread over the taxable base in proportion to the subtotal: a subtotal
        // of 200 with 150 taxable and a 20 discount gives (1 − 20/200) × 150 = 135.
        double discountDepositRate = (1 - discountValue/balanceDue2) * depositRate10;

        // Withholding deducted from the balance; only taken into account for taxType 1
        double withHoldingDeduction;

        switch (taxType){
            case 1:

                deductedLayout.setVisibility(View.GONE);
                adjustmentLayout.setVisibility(View.GONE);
                vatLayout.setVisibility(View.VISIBLE);

                greetingText.setText(singleTaxAbbr + "(" + singleTaxAmount + "%)");

                if (useSubTaxTwo) {
                    tax2Layout.setVisibility(View.VISIBLE);
                    menuItemText.setText(compoundTaxAbbr + "(" + compoundTaxAmount + "%)");
                } else {
                    tax2Layout.setVisibility(View.GONE);
                }

                if (useWithHolding) {
                    discountText.setText("(" + withHoldingTax + "%)");
                    taxLayout.setVisibility(View.VISIBLE);
                } else {
                    taxLayout.setVisibility(View.GONE);
                }

                // The four branches below cover the inclusive/exclusive combinations of the two
                // taxes. An inclusive tax is pulled out of the base and left out of the total,
                // because it is already in the prices; an exclusive tax is added to the total.
                if (useSubTaxTwo) {
                    if ("YES".equals(secondTaxInclusive)) {
                        if ("YES".equals(firstTaxInclusive)) {
                            // With both taxes inclusive, both come out of one combined divisor: a
                            // base of 115 at 10% and 5% gives 115 / 1.15 × 0.10 = 10.00 and × 0.05
                            // = 5.00.
                            taxOneTotal = AppUtils.roundMoney((discountDepositRate / (1 + singleTaxAmount/100 + compoundTaxAmount / 100)) * singleTaxAmount / 100);
                            taxTwoTotal = AppUtils.roundMoney((discountDepositRate / (1 + compoundTaxAmount / 100 + singleTaxAmount / 100)) * compoundTaxAmount / 100);
                            drawerTitleText.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(taxOneTotal))));
                            listItemText.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(taxTwoTotal))));

                            totalMoney = balanceDue2 - discountValue + shippingMax;
                            if (useWithHolding) {
                                // Withholding is taken on the net base with the inclusive taxes
                                // removed: 115 / 1.15 × 2% = 2.00.
                                withHoldingMoney = AppUtils.roundMoney((withHoldingTax / 100) * discountDepositRate
                                        / (singleTaxAmount / 100 + compoundTaxAmount / 100 + 1));
                                amountText2.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"),
                                        AppUtils.formatAmount(Double.valueOf(withHoldingMoney))));
                                withHoldingDeduction = withHoldingMoney;
                            } else {
                                withHoldingDeduction = 0;
                            }
                        }else {
                            taxOneTotal = AppUtils.roundMoney((discountDepositRate)
                                    * singleTaxAmount / 100);
                            taxTwoTotal = AppUtils.roundMoney((discountDepositRate / (1 + compoundTaxAmount / 100)) * compoundTaxAmount / 100);

                            drawerTitleText.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(taxOneTotal))));
                            listItemText.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(taxTwoTotal))));

                            totalMoney = balanceDue2 + taxOneTotal
                                    - discountValue + shippingMax;

                            if (useWithHolding) {
                                withHoldingMoney = AppUtils.roundMoney((withHoldingTax / 100) * discountDepositRate
                                        / (1 + compoundTaxAmount / 100));
                                amountText2.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"),
                                        AppUtils.formatAmount(Double.valueOf(withHoldingMoney))));
                                withHoldingDeduction = withHoldingMoney;
                            } else {
                                withHoldingDeduction = 0;
                            }
                        }

                    } else {

                        if ("YES".equals(firstTaxInclusive)) {

                            taxOneTotal = AppUtils.roundMoney((discountDepositRate / (1 + singleTaxAmount/100)) * singleTaxAmount / 100);
                            taxTwoTotal = AppUtils.roundMoney((discountDepositRate)
                                    * compoundTaxAmount / 100);

                            drawerTitleText.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(taxOneTotal))));
                            listItemText.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(taxTwoTotal))));

                            totalMoney = balanceDue2 + taxTwoTotal - discountValue + shippingMax;

                            if (useWithHolding) {
                                withHoldingMoney = AppUtils.roundMoney((withHoldingTax / 100) * discountDepositRate
                                        / (1 + singleTaxAmount/100));
                                amountText2.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"),
                                        AppUtils.formatAmount(Double.valueOf(withHoldingMoney))));
                                withHoldingDeduction = withHoldingMoney;
                            } else {
                                withHoldingDeduction = 0;
                            }
                        }else {
                            taxOneTotal = AppUtils.roundMoney((discountDepositRate)
                                    * singleTaxAmount / 100);
                            taxTwoTotal = AppUtils.roundMoney((discountDepositRate)
                                    * compoundTaxAmount / 100);

                            drawerTitleText.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(taxOneTotal))));
                            listItemText.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(taxTwoTotal))));

                            totalMoney = balanceDue2 + taxOneTotal + taxTwoTotal
                                    - discountValue + shippingMax;

                            if (useWithHolding) {
                                withHoldingMoney = AppUtils.roundMoney((withHoldingTax / 100) * discountDepositRate );
                                amountText2.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"),
                                        AppUtils.formatAmount(Double.valueOf(withHoldingMoney))));
                                withHoldingDeduction = withHoldingMoney;
                            } else {
                                withHoldingDeduction = 0;
                            }
                        }

                    }
                } else {
                    if ("YES".equals(firstTaxInclusive)) {
                        taxOneTotal = AppUtils.roundMoney((discountDepositRate/ (1 + singleTaxAmount / 100)) * singleTaxAmount / 100);
                        drawerTitleText.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(taxOneTotal))));

                        totalMoney = balanceDue2 - discountValue + shippingMax;

                        if (useWithHolding) {
                            withHoldingMoney = AppUtils.roundMoney((withHoldingTax / 100) * discountDepositRate
                                    / (1 + singleTaxAmount / 100));
                            amountText2.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"),
                                    AppUtils.formatAmount(Double.valueOf(withHoldingMoney))));
                            withHoldingDeduction = withHoldingMoney;
                        } else {
                            withHoldingDeduction = 0;
                        }
                    }else {
                        taxOneTotal = AppUtils.roundMoney((discountDepositRate)
                                * singleTaxAmount / 100);

                        drawerTitleText.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(taxOneTotal))));

                        totalMoney = balanceDue2 + taxOneTotal
                                - discountValue + shippingMax ;

                        if (useWithHolding) {
                            withHoldingMoney = AppUtils.roundMoney((withHoldingTax / 100) * discountDepositRate);
                            amountText2.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"),
                                    AppUtils.formatAmount(Double.valueOf(withHoldingMoney))));
                            withHoldingDeduction = withHoldingMoney;
                        } else {
                            withHoldingDeduction = 0;
                        }
                    }

                }
                break;
            case 2:
                deductedLayout.setVisibility(View.VISIBLE);
                adjustmentLayout.setVisibility(View.GONE);
                vatLayout.setVisibility(View.GONE);
                tax2Layout.setVisibility(View.GONE);
                taxLayout.setVisibility(View.GONE);

                deductedAbbrText.setText(deductedAbbr+"("+deductedTax+"%)");

                // Under taxType 2 the deducted tax is subtracted from the total, not added.
                deductedTaxTotal = AppUtils.roundMoney(discountDepositRate * deductedTax / 100);
                deductedRateText.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(deductedTaxTotal))));


                // No withholding applies in this mode.
                totalMoney = balanceDue2 - deductedTaxTotal - discountValue + shippingMax;
                withHoldingDeduction = 0;

                break;

            case 3:
                deductedLayout.setVisibility(View.GONE);
                vatLayout.setVisibility(View.GONE);
                tax2Layout.setVisibility(View.GONE);
                taxLayout.setVisibility(View.GONE);

                    adjustmentLayout.setVisibility(View.VISIBLE);

                    // Both branches record the summed per-item tax; only the exclusive case adds
                    // it to the total, since inclusive tax is already inside the item prices.
                    if (perItemInclusive){
                        perItemTaxTotal = itemTaxTotal;
                        totalMoney = balanceDue2 - discountValue + shippingMax;
                    }else {
                        perItemTaxTotal = itemTaxTotal;
                        totalMoney = balanceDue2 + itemTaxTotal - discountValue + shippingMax;
                    }
                adjustmentAmount.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(perItemTaxTotal))));
                withHoldingDeduction = 0;
                break;

            default:
                deductedLayout.setVisibility(View.GONE);
                // For any unknown tax type no tax is charged, and the adjustment row shows zero.
                adjustmentLayout.setVisibility(View.VISIBLE);
                vatLayout.setVisibility(View.GONE);
                tax2Layout.setVisibility(View.GONE);
                taxLayout.setVisibility(View.GONE);
                adjustmentAmount.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(0.00))));


                totalMoney = balanceDue2 - discountValue + shippingMax;
                withHoldingDeduction = 0;
                break;



        }
        totalText.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(totalMoney))));

        // Only invoices subtract paidAmount; other document types subtract only the credit and the
        // withholding. Values pass through formatDecimal first so the balance is built from the
        // rounded figures that are shown.
        if ("Invoice".equals(invoiceType)) {
            balanceDue = Double.valueOf(AppUtils.formatDecimal(Double.valueOf(totalMoney))) - Double.valueOf(AppUtils.formatDecimal(Double.valueOf(paidAmount)))
                    - paidAmountNew - withHoldingDeduction;
            balanceDueText.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(balanceDue))));

        } else {
            balanceDue = Double.valueOf(AppUtils.formatDecimal(Double.valueOf(totalMoney))) - paidAmountNew - withHoldingDeduction;
            balanceDueText.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(balanceDue))));
        }

        // This checks the invoiceType saved in preferences, not the field checked above, so the
        // two can disagree.
        if ("Invoice".equals(prefs.getString("invoiceType", ""))) {
            // Progress is the paid share of what remains after credit and withholding, capped at
            // 100. The int cast truncates: 33.9 becomes 33.
            int current = (int) (Double.valueOf(paidAmount) / (totalMoney - paidAmountNew - withHoldingDeduction) * 100);
            if (current > 100) {
                loadingBar.setProgress(100);
            } else {
                loadingBar.setProgress(current);
            }
        } else {
            loadingBar.setProgress(0);
        }
    }

}
