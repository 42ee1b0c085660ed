package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.google.android.material.appbar.AppBarLayout;
import app.util.AmountCalculator;
import app.util.AppUtils;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CopyInvoiceActivity extends BaseActivity implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener, Handler.Callback {
    private CopyInvoiceActivity activity;
    private ConstraintLayout contentLayout;
    private ConstraintLayout detailLayout;

    private TextView subTotalText; //SubTotal 汇总的金额
    private RelativeLayout primaryTaxRow; //税1的单选
    private TextView primaryTaxTitle; //税1的标题
    private TextView primaryTaxLabel; //税1的税率
    private TextView primaryTaxAmountView; //税1的税率对应的金额
    private TextView primaryTaxSeparator; //税1后的横线
    private RelativeLayout surchargeRow; //withHolding的单选
    private TextView surchargeTitle; //withHolding的标题
    private TextView surchargeRateView; //withHolding的税率
    private TextView compoundTaxAmountView; //withHolding的税率对应的金额
    private TextView compoundTaxSeparator;  //withHolding后的横线
    private RelativeLayout secondaryTaxRow; //税2的单选
    private TextView secondaryTaxTitle; //税2的标题
    private TextView secondaryTaxLabel; //税2的税率
    private TextView secondaryTaxAmountView; //税2的税率对应的金额
    private TextView secondaryTaxSeparator; //税2后的横线
    private RelativeLayout customTaxRow; //除去税1和税2及预扣的单选
    private TextView customTaxTitle; //除去税1和税2及预扣的标题
    private TextView customTaxRateView; //除去税1和税2及预扣的税率
    private TextView customTaxAmountView; //除去税1和税2及预扣的金额
    private TextView customTaxSeparator; //除去税1和税2及预扣的下单线
    private RelativeLayout perItemRow; //Per Item的单选
    private TextView perItemTaxText; //Per Item的文本
    private TextView perItemLine; //Per Item的下单线
    private TextView perItemTitle; //Per Item的标题
    private RelativeLayout shippingRow; //Shipping的单选
    private TextView shippingAmountView; //Shipping的金额
    private TextView amountDueView;  //底部展示的AmountDue
    private TextView finalAmountView;  //最终呈现的总金额
    private TextView discountLabel; //折扣的标题
    private TextView discountAmountText; //折扣的金额
    private TextView esTotalAmountText; //estimate的totalAmount
    private ImageView invoiceIcon; //右上角的图表
    private TextView paidTitle; //右上角的文字
    private Drawable paidIcon; //paid的图标
    private TextView paidDateText;  //底部右下角的日期



    private String invoiceType;

    private SharedPreferences preferences;

    private ArrayList<LogsDao> logs;
    private double discountPercent = 0;
    //不为百分比时的折扣金额
    private double discount = 0;

    private double subTotal = 0;


    //所有条目扣除折扣后的金额合计
    private double shippingTax;

    private double primaryTaxRate;

    private String withHoldingName;

    private String status = "";

    private  Map<String, LogsDao> logsByKey = new HashMap<>();

    private double compoundTaxNum;
    private String compoundTaxAbbr;
    private String primaryTaxName;

    private double amountDue = 0;
    private double creditAmount = 0;
    //预扣的金额
    private double withHoldingMoney = 0;
    //预扣的百分比
    private double withHoldingTax = 0;

    private double shippingMoney = 0;

    protected double discountValue = 0;

    private double deductedTax = 0;

    private double balanceDueOriginal = 0;
    private double balanceDue = 0; //将应扣除的预扣费用
    private String deductedAbbr; //预扣的缩写
    /**
     * 1 uses tax 1, optional tax 2 and withholding; 2 subtracts one custom rate; 3 taxes per item;
     * any other value charges no tax.
     */
    private int taxType = 1;//当前的税模式，预设值为1
    //税1和税2是否包含在单据内
    private String firstTaxInclusive = "NO";//第一个税是否包含在单据内
    private String secondTaxInclusive = "NO";//第二个税是否包含在单据内
    //用来判断是不是有税2
    private boolean useSubTaxTwo = false;
    //记录计算好的税1的整体数值
    private double taxOneTotal = 0;
    //记录计算好的税2的整体数值
    private double taxTwoTotal = 0;
    private boolean useWithHolding;
    private double balanceDue2 = 0;
    //per item的金额
    private double perItemTaxTotal = 0;
    private double amountPaid = 0;

    boolean noDiscount = true;
    //是否没有任何per item的税
    boolean noTax = true;

    //是否已付清
    boolean isPaid = false;

    private String beneficiaryAccount = "";
    //记录最新的支付日期
    private long latestPaymentDate = 0;
    private int cachedCount = 0;

    //计算各个控件的金额
    @SuppressLint({"InflateParams", "StringFormatInvalid"})
    private void calculatePaidTotal() {
        // Only invoices carry payments. Refreshing here keeps payHistories and the paid state read
        // further down in step with the latest payments; estimates never use them.
        if ("Invoice".equals(invoiceType)) {
            refreshPayHistory();
        }
        shippingTax = 0;
        noDiscount = true;
        noTax = true;
        double itemValue = 0; //单个条目的金额
        double taxExemptValue = 0; //免税项目的总额度
        double perItemTaxValue = 0; //per item计算的税额
        for (int i = 0; i < logs.size(); i++) {
            if (logs.get(i).getLogStatus() != null && !"".equals(logs.get(i).getLogStatus()) && !"Item".equals(logs.get(i).getLogStatus())) {
                if ("Time".equals(logs.get(i).getLogStatus())) {
                    // Time lines bill the rate against hours plus minutes as a fraction of an
                    // hour. For example, a rate of 40 over 1 h 30 min gives 40 * 1.5 = 60.
                    itemValue = AppUtils.round(Double.parseDouble(logs.get(i).getCurrentRate()) * (logs.get(i).getLogHours() + logs.get(i).getLogMinutes() / 60.0));
                } else {
                    if ("Expense".equals(logs.get(i).getLogStatus())) {
                        itemValue = AppUtils.round( Double.parseDouble(logs.get(i).getCurrentRate()) * Double.parseDouble(logs.get(i).getNowQuantity()));
                    }
                }

            } else {
                // Item lines, and lines with no status, are parsed with parseAmount rather than
                // Double.parseDouble.
                itemValue = AppUtils.round( AppUtils.parseAmount(logs.get(i).getCurrentRate()) * AppUtils.parseAmount(logs.get(i).getNowQuantity()));
            }

            double itemDiscount = 0;
            if (logs.get(i).getIsUseDiscountPercent() == 1) {
                // A percentage discount applies to the line's own value. For example, 10% of 200
                // gives 20. Otherwise the fixed amount is used as entered.
                itemDiscount = AppUtils.round( logs.get(i).getItemDiscountPercent() * itemValue / 100);
            } else {
                itemDiscount = AppUtils.parseAmount(logs.get(i).getItemDiscount());
            }
            if (itemDiscount != 0) {
                noDiscount = false;
            }
            itemValue = AppUtils.round( (itemValue - itemDiscount));
            // This sum holds line totals after line discounts and includes exempt lines. It
            // becomes subTotal below.
            shippingTax += itemValue;
            //免税条目不参与计税
            if (logs.get(i).getTaxable() == 0) {
                taxExemptValue += itemValue;
                itemValue = 0;
            }


            if (taxType == 3) {
                double perItemTaxRate = logs.get(i).getLogTaxPercent();
                if (perItemTaxRate > 0) {
                    noTax = false;
                }
                double perItemTaxResult;
                if (perItemInclusive) {
                    // An inclusive rate pulls the tax out of an amount that already contains it.
                    // For example, 110 at 10% gives 110 / 1.1 * 0.1 = 10. The exclusive branch
                    // adds tax on top, so 100 at 10% gives 10.
                    perItemTaxResult = AppUtils.round(itemValue / (perItemTaxRate / 100 + 1) * perItemTaxRate / 100);
                } else {
                    perItemTaxResult = AppUtils.round( perItemTaxRate * itemValue / 100);
                }
                // The per-line tax is written back onto the log, so each line keeps its own share
                // of the total.
                logs.get(i).setLogTaxTotal(perItemTaxResult);
                perItemTaxValue += perItemTaxResult;
            }


        }
        subTotal = shippingTax;
        subTotalText.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount(subTotal)));
        shippingAmountView.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount(shippingMoney)));//设置shipping的金额
        double shippingTaxValue = shippingMoney; //计算过程中需要使用的金额
        // Shipping counts toward the balance only when its row is visible and the shipping setting
        // is on. Either check failing makes it zero, though the shipping amount is still
        // displayed.
        if (shippingRow.getVisibility() != View.VISIBLE) {
            shippingTaxValue = 0;
        }
        //校验shipping字段是否显示
        boolean showShipping = preferences.getBoolean("setting_shippingfields", false);
        if (!showShipping) {
            shippingTaxValue = 0;
        }

        double creditPayment = AppUtils.round( creditAmount);


        //对折扣的处理
        if (discountType == 0) {
            discountValue = discount; //不为百分比时的折扣值
            discountLabel.setText(activity.getResources().getString(R.string.discount));
        } else {
            // A percentage discount is taken from the whole subtotal, exempt lines included. It is
            // rounded before it is used in any calculation.
            discountValue = subTotal * discountPercent / 100;
            discountLabel.setText(activity.getResources().getString(R.string.discount) + " " + "(" + AppUtils.formatNumber(discountPercent) + "%)");
        }
        discountAmountText.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount(discountValue)));

        double finalDiscountValue = AppUtils.round( discountValue);
        //扣除免税条目和折扣后用以计税的金额
        double netAmount = AmountCalculator.getInstance().calcNetAmount(subTotal,taxExemptValue,finalDiscountValue);

        //预扣的金额，最终从总额中扣除
        double withHolding = 0;
        //根据税的模式分别做控制
        switch (taxType) {
            case 3:
                perItemRow.setVisibility(View.VISIBLE);
                perItemLine.setVisibility(View.VISIBLE);
                primaryTaxRow.setVisibility(View.GONE);
                primaryTaxSeparator.setVisibility(View.GONE);
                secondaryTaxRow.setVisibility(View.GONE);
                secondaryTaxSeparator.setVisibility(View.GONE);
                surchargeRow.setVisibility(View.GONE);
                compoundTaxSeparator.setVisibility(View.GONE);
                customTaxRow.setVisibility(View.GONE);
                customTaxSeparator.setVisibility(View.GONE);
                //根据税是包含还是非包含添加title。
                if (perItemInclusive) {
                    perItemTitle.setText(activity.getString(R.string.tax_title_in, activity.getString(R.string.tax)));
                    perItemTaxTotal = perItemTaxValue;
                    // Inclusive per-item tax already sits inside subTotal, so it is shown but not
                    // added.
                    balanceDue2 = subTotal - finalDiscountValue + shippingTaxValue;
                } else {
                    perItemTitle.setText(activity.getString(R.string.tax_title_on, activity.getString(R.string.tax)));
                    perItemTaxTotal = perItemTaxValue;
                    balanceDue2 = subTotal + perItemTaxValue - finalDiscountValue + shippingTaxValue;
                }
                perItemTaxText.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount(perItemTaxTotal)));//根据计算结果填写数值
                break;

            case 2:
                customTaxRow.setVisibility(View.VISIBLE);
                customTaxSeparator.setVisibility(View.VISIBLE);
                perItemRow.setVisibility(View.GONE);
                perItemLine.setVisibility(View.GONE);
                primaryTaxRow.setVisibility(View.GONE);
                primaryTaxSeparator.setVisibility(View.GONE);
                secondaryTaxRow.setVisibility(View.GONE);
                secondaryTaxSeparator.setVisibility(View.GONE);
                surchargeRow.setVisibility(View.GONE);
                compoundTaxSeparator.setVisibility(View.GONE);

                customTaxTitle.setText(deductedAbbr);
                customTaxRateView.setText("(" + deductedTax + "%)");
                // In this mode the tax is subtracted from the balance. For example, 5% of a net
                // 1000 takes 50 off.
                balanceDue = AppUtils.round( deductedTax * (netAmount) / 100);
                customTaxAmountView.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount(balanceDue)));
                balanceDue2 = subTotal - balanceDue - finalDiscountValue + shippingTaxValue;
                break;

            case 1:
                customTaxRow.setVisibility(View.GONE);
                customTaxSeparator.setVisibility(View.GONE);
                perItemRow.setVisibility(View.GONE);
                perItemLine.setVisibility(View.GONE);
                primaryTaxRow.setVisibility(View.VISIBLE);
                primaryTaxSeparator.setVisibility(View.VISIBLE);
                //在默认设置下增加判断是否包含税字段
                if ("YES".equals(firstTaxInclusive)) {
                    primaryTaxTitle.setText(activity.getString(R.string.tax_title_in, primaryTaxName));
                } else {
                    primaryTaxTitle.setText(activity.getString(R.string.tax_title_on, primaryTaxName));
                }

                primaryTaxLabel.setText(activity.getString(R.string.tax_title_text, primaryTaxRate + "%", AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount( netAmount))));//填写税1的税种数据

                // This resets the withholding rate text. It is overwritten just below when
                // withholding is in use.
                surchargeRateView.setText("(" + 0 + "%)");
                if (useSubTaxTwo) {//use sub tax 2
                    secondaryTaxRow.setVisibility(View.VISIBLE);
                    secondaryTaxSeparator.setVisibility(View.VISIBLE);
                    if ("YES".equals(secondTaxInclusive)) {
                        secondaryTaxTitle.setText(activity.getString(R.string.tax_title_in, compoundTaxAbbr));
                    } else {
                        secondaryTaxTitle.setText(activity.getString(R.string.tax_title_on, compoundTaxAbbr));
                    }

                    secondaryTaxLabel.setText(activity.getString(R.string.tax_title_text, compoundTaxNum + "%",
                            AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount( netAmount))));//填写税2的税种数据
                } else {
                    secondaryTaxRow.setVisibility(View.GONE);
                    secondaryTaxSeparator.setVisibility(View.GONE);
                }

                if (useWithHolding) {
                    surchargeTitle.setText(withHoldingName);
                    surchargeRateView.setText(activity.getString(R.string.tax_title_text, withHoldingTax + "%", AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount( netAmount))));//填写预扣的税种数据
                    surchargeRow.setVisibility(View.VISIBLE);
                    compoundTaxSeparator.setVisibility(View.VISIBLE);
                }else {
                    surchargeRow.setVisibility(View.GONE);
                    compoundTaxSeparator.setVisibility(View.GONE);
                }

                if (useSubTaxTwo) {//AMOUNT DUE的计算在是否使用预扣的基础上增加是否使用税2
                    if ("YES".equals(secondTaxInclusive)) {
                        //判断税2是包含还是非包含

                        if ("YES".equals(firstTaxInclusive)) {
                            // Both taxes are inclusive, so they are pulled out of netAmount
                            // together over a combined divisor. For example, 1150 at 10% and 5%
                            // gives a base of 1150 / 1.15 = 1000, so tax 1 is 100 and tax 2 is 50.
                            taxOneTotal = AppUtils.round( netAmount / (primaryTaxRate / 100 + compoundTaxNum / 100 + 1) * primaryTaxRate / 100);//计算税1的整体数值
                            taxTwoTotal = AppUtils.round( netAmount / (primaryTaxRate / 100 + compoundTaxNum / 100 + 1) * compoundTaxNum / 100);//计算税2的整体数值
                            primaryTaxAmountView.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount( taxOneTotal)));//填写税1的数据填充
                            secondaryTaxAmountView.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount( taxTwoTotal)));//填写税2的数据填充

                            // Both taxes already sit inside subTotal, so neither is added to the
                            // balance again.
                            balanceDue2 = subTotal - finalDiscountValue + shippingTaxValue;

                            //判断是否含有预扣，预扣影响到最终的金额
                            if (useWithHolding) {
                                // Withholding is charged on the tax-free base, not on the gross
                                // amount. For example, 2% of 1000 (from the 1150 above) is 20.
                                withHoldingMoney = AppUtils.roundAmount( withHoldingTax / 100 * netAmount / (primaryTaxRate / 100 + compoundTaxNum / 100 + 1));
                                compoundTaxAmountView.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount( withHoldingMoney)));//计算预扣的金额并且填写到具体显示的空间内
                                withHolding = AppUtils.round( withHoldingMoney);
                            }

                        } else {
                            taxOneTotal = AppUtils.round( primaryTaxRate * netAmount / 100);
                            // Only tax 2 is inclusive, so it alone is pulled out of netAmount. Tax
                            // 1 is charged on the full netAmount, and only tax 1 is added to the
                            // balance.
                            taxTwoTotal = AppUtils.round( netAmount / (compoundTaxNum / 100 + 1) * compoundTaxNum / 100);
                            primaryTaxAmountView.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount( taxOneTotal)));
                            secondaryTaxAmountView.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount( taxTwoTotal)));

                            balanceDue2 = AppUtils.round(AppUtils.roundAmount(subTotal + taxOneTotal - finalDiscountValue + shippingTaxValue));
                            if (useWithHolding) {
                                // The withholding base strips only the inclusive tax 2 from
                                // netAmount.
                                withHoldingMoney = AppUtils.roundAmount( withHoldingTax / 100 * netAmount / (compoundTaxNum / 100 + 1));
                                compoundTaxAmountView.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount( withHoldingMoney)));
                                withHolding = AppUtils.round( withHoldingMoney);
                            }
                        }
                    } else {
                        if ("YES".equals(firstTaxInclusive)) {
                            taxOneTotal = AppUtils.round(netAmount / (primaryTaxRate / 100 + 1) * primaryTaxRate / 100);
                            // Only tax 1 is inclusive, so only tax 2 is added to the balance,
                            // charged on the full netAmount.
                            taxTwoTotal = AppUtils.round(compoundTaxNum * netAmount / 100);
                            primaryTaxAmountView.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount( taxOneTotal)));
                            secondaryTaxAmountView.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount( taxTwoTotal)));
                            balanceDue2 = subTotal + taxTwoTotal - finalDiscountValue + shippingTaxValue;
                            if (useWithHolding) {
                                // The withholding base strips only the inclusive tax 1 from
                                // netAmount.
                                withHoldingMoney = AppUtils.roundAmount(withHoldingTax / 100 * netAmount / (primaryTaxRate / 100 + 1));
                                compoundTaxAmountView.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount( withHoldingMoney)));
                                withHolding = AppUtils.round( withHoldingMoney);
                            }
                        } else {
                            taxOneTotal = AppUtils.round(primaryTaxRate * netAmount / 100);
                            taxTwoTotal = AppUtils.round(compoundTaxNum * netAmount / 100);
                            primaryTaxAmountView.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount( taxOneTotal)));
                            secondaryTaxAmountView.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount( taxTwoTotal)));
                            balanceDue2 = subTotal + taxOneTotal + taxTwoTotal - finalDiscountValue + shippingTaxValue;
                            if (useWithHolding) {
                                withHoldingMoney = AppUtils.roundAmount(withHoldingTax / 100 * netAmount);
                                compoundTaxAmountView.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount( withHoldingMoney)));
                                withHolding = AppUtils.round( withHoldingMoney);
                            }
                        }
                    }
                } else {

                    if ("YES".equals(firstTaxInclusive)) {
                        taxOneTotal = AppUtils.round( netAmount / (primaryTaxRate / 100 + 1) * primaryTaxRate / 100);
                        primaryTaxAmountView.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount( taxOneTotal)));

                        balanceDue2 = subTotal - finalDiscountValue + shippingTaxValue;
                        if (useWithHolding) {
                            withHoldingMoney = AppUtils.roundAmount( withHoldingTax / 100 * netAmount / (primaryTaxRate / 100 + 1));
                            compoundTaxAmountView.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount( withHoldingMoney)));
                            withHolding = AppUtils.round( withHoldingMoney);
                        }
                    } else {
                        taxOneTotal = AppUtils.round( primaryTaxRate * netAmount / 100);
                        primaryTaxAmountView.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount( taxOneTotal)));
                        balanceDue2 = subTotal + taxOneTotal - finalDiscountValue + shippingTaxValue;
                        if (useWithHolding) {
                            withHoldingMoney = AppUtils.roundAmount( withHoldingTax / 100 * netAmount);
                            compoundTaxAmountView.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount( withHoldingMoney)));
                            withHolding = AppUtils.round( withHoldingMoney);
                        }
                    }
                }
                break;

            default:
                //其他模式按不计税处理
                perItemRow.setVisibility(View.VISIBLE);
                perItemLine.setVisibility(View.VISIBLE);
                primaryTaxRow.setVisibility(View.GONE);
                primaryTaxSeparator.setVisibility(View.GONE);
                secondaryTaxRow.setVisibility(View.GONE);
                secondaryTaxSeparator.setVisibility(View.GONE);
                surchargeRow.setVisibility(View.GONE);
                compoundTaxSeparator.setVisibility(View.GONE);
                customTaxRow.setVisibility(View.GONE);
                customTaxSeparator.setVisibility(View.GONE);
                perItemTitle.setText(activity.getString(R.string.tax));
                perItemTaxText.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount(0.0)));
                balanceDue2 = subTotal - finalDiscountValue + shippingTaxValue;
                break;
        }
        if ("Invoice".equals(invoiceType)) {
            //扣除积分和预扣，再减去已支付的金额
            balanceDueOriginal = balanceDue2 - creditPayment - withHolding;
            amountDue = balanceDueOriginal - amountPaid;
            // The invoice counts as paid only when at least one payment exists and the rounded
            // amount due is zero or less. An invoice with no payments is therefore never marked
            // paid, even at a zero total. Overpaying leaves a negative amount due, and that
            // negative figure is what gets displayed.
            if (AppUtils.round(amountDue) <= 0 && payHistories.size() > 0) {
                // With no lines, a paid invoice leaves the flag, status and icon untouched.
                if (logs.size() > 0) {
                    isPaid = true;
                    status = "Paid";
                    paidDateText.setVisibility(View.VISIBLE);
                    invoiceIcon.setBackground(activity.getDrawable(2131231278));
                    paidTitle.setCompoundDrawables(null, null, paidIcon, null);
                    String paidDateStr = AppUtils.formatDate(new Date(latestPaymentDate), preferences.getInt("Date_formatIndex", 5));
                    paidDateText.setText(activity.getString(R.string.paid_title_text_fully, paidDateStr));
                }
            } else {
                //不是Paid状态
                if (payHistories.size() > 0) {
                    paidDateText.setVisibility(View.VISIBLE);
                    // 1 marks an invoice that is partly paid, 0 one with no payments.
                    cachedCount = 1;
                    String paidDateStr = AppUtils.formatDate(new Date(latestPaymentDate), preferences.getInt("Date_formatIndex", 5));
                    paidDateText.setText(activity.getString(R.string.paid_on, paidDateStr));
                } else {
                    cachedCount = 0;
                    paidDateText.setVisibility(View.GONE);
                }
                paidTitle.setCompoundDrawables(null, null, null, null);
                isPaid = false;
                invoiceIcon.setBackground(activity.getDrawable(2131231277));
            }
            amountDueView.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount( amountDue)));

        } else {
            //不存在已支付的金额，amount due与总金额相同
            double totalAfterDeduction = balanceDue2 - creditPayment - withHolding;
            amountDue = totalAfterDeduction;
            balanceDueOriginal = totalAfterDeduction;
            amountDueView.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount( totalAfterDeduction)));
            esTotalAmountText.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount( balanceDueOriginal)));
        }

        // This is the total before payments, not the amount due.
        finalAmountView.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount( balanceDueOriginal)));
    }

    private int  discountType;
    private String currencyCode;
    /**
     * When true, the per-item rates are treated as already contained in each line's value.
     */
    private boolean perItemInclusive = false;
    private ArrayList<PayHistoryDao> payHistories;


}
