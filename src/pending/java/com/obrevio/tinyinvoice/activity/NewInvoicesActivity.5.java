package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.adpter.InvocieAttachmentAdapter;
import com.obrevio.tinyinvoice.adpter.InvoiceLogsAdapter;
import com.obrevio.tinyinvoice.dao.AttachmentDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.dao.TaxDao;
import com.obrevio.tinyinvoice.view.MyScrollView11;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.appbar.AppBarLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import app.util.AmountCalculator;
import app.util.AppLog;
import app.util.AppUtils;

public class NewInvoicesActivity extends BaseActivity implements View.OnClickListener, Handler.Callback,
        AppBarLayout.OnOffsetChangedListener {
    private RelativeLayout withholdingLayout;
    private TextView withholdingAbbrView;
    private TextView withholdingTitleView;
    private ArrayList<File> fileList;
    private TextView withholdingAmountView;
    private TextView withholdingDivider;
    private RelativeLayout deductedLayout;
    private ImageView headerImage;
    private TextView deductedAbbrView;
    private TextView deductedPercentView;
    private TextView deductedAmountView;
    private ImageView attachmentImage;
    private Drawable iconDrawable;
    private TextView deductedDivider;
    private SwipeRecyclerView attachmentList;
    private double discountValue;
    private ConstraintLayout itemsLayout;
    private RelativeLayout itemTaxLayout;
    private InvocieAttachmentAdapter attachmentAdapter;
    private double taxTwoValue;
    private TextView itemTaxLabel;
    private TextView attachmentLine;
    private String taxOneAbbr;
    private TextView itemTaxAmountView;
    private TextView addAttachmentText;
    private String taxTwoAbbr;
    private TextView itemTaxDivider;
    private ConstraintLayout headLayout;
    private TextView shippingView;
    private boolean useWithholding;
    private String deductedAbbr;
    private MyScrollView11 scrollView;
    private LinearLayout bottomLayout;
    private RelativeLayout balanceLayout;
    private RelativeLayout balanceLayout2;
    private TextView balanceAmount;
    RotateAnimation rotateAnimation;
    private TextView depositLabelView;
    private RelativeLayout dueRow;
    private TextView balanceDivider;
    private RelativeLayout actionLayout;
    private TextView actionView;
    private File exportFile;
    private ConstraintLayout loadingLayout;
    private NewInvoicesActivity activity;
    private TextView dateView;
    private MyApplication app;
    private SwipeRecyclerView itemList;
    private TextView paidDateText;
    private InvoiceLogsAdapter logsAdapter;
    private TextView paidLine;
    private TextView balanceText;
    private TextView addPaymentText;
    private RelativeLayout loadingOverlay;
    private PDFView pdfView;
    private TextView subtotalView;
    private RelativeLayout pdfLoadingLayout;
    private ImageView loadingIcon;
    private TextView discountText;
    private TextView discountAmountView;
    private RelativeLayout taxTwoLayout;
    private TextView taxTwoLabel;
    private TextView taxTwoTitleView;
    private String withholdingAbbr;
    private TextView taxTwoAmountView;
    private TextView taxTwoDivider;
    private RelativeLayout taxOneLayout;
    private ArrayList<LogsDao> logs;
    private TextView taxOneLabel;
    private ArrayList<ItemsDao> items;
    private TextView taxOneTitleView;
    private SharedPreferences prefs;
    private ArrayList<AttachmentDao> attachments;
    private TextView taxOneAmountView;
    private TextView taxOneDivider;
    private double subtotal = 0;
    private double taxableSubtotal = 0;
    protected double balanceAmount2 = 0;
    private double discountPercent = 0;
    private double discountAmount = 0;
    private double itemsTotal = 0;
    private String invoiceType = "";
    private String status = "";
    private double balanceDue = 0;
    private double amountPaid = 0;
    private double grandTotal = 0;
    private double shippingAmount = 0;
    private double adjustment = 0;
    private double taxAmount = 0;
    private double withholdingPercent = 0;
    private ArrayList<PayHistoryDao> payHistories = new ArrayList<>();
    private String invoiceNumber = "";
    private int taxType = 1;
    private String taxOneInclusive = "NO";
    private String taxTwoInclusive = "NO";
    private boolean useSubTaxTwo = false;
    private double invTaxOneTotal = 0;
    private double balanceDue2 = 0;
    private double deductedPercent = 0;
    private double deductedTaxTotal = 0;
    private boolean perItemInclusive = false;
    private double paidPercent = 0;
    boolean isVisible = true;
    boolean isExpanded = true;
    boolean isChanged = false;
    private String paymentInfoNote = "";
    private String makeChequesAddress = "";
    private int showPayPal = 1;
    private int showBankTransfer = 1;
    private int showCheques = 1;
    private long latestPaymentDate = 0;
    private int imageRetryCount = 0;
    private int discountType;
    private double taxAmount2;
    private String currencySymbol2;
    private Handler handler;
    private boolean isEditing;
    private Runnable loadRunnable;
    private ActivityResultLauncher<Intent> taxLauncher;


    private void loadPreviewPdf() {
        // A missing or empty path and a file that no longer exists are handled the same way. A
        // toast is shown and message 1000 is sent to the handler.
        if(!prefs.getString("preview_pdf_path", "").equals("")){
            exportFile = new File(prefs.getString("preview_pdf_path", ""));
            if (exportFile.exists()) {
                loadPdf(exportFile);
            }else{
                Toast.makeText(activity,activity.getResources().getString(R.string.openthefileerror),Toast.LENGTH_SHORT).show();
                Message messages = new Message();
                messages.what = 1000;
                handler.sendMessage(messages);
            }
        }else{
            Toast.makeText(activity,activity.getResources().getString(R.string.openthefileerror),Toast.LENGTH_SHORT).show();
            Message messages = new Message();
            messages.what = 1000;
            handler.sendMessage(messages);
        }
    }

    private void startSpinner() {
        pdfLoadingLayout.setVisibility(View.VISIBLE);
        // The spinner turns around its own centre, one full turn per second, without end, at a
        // steady speed.
        rotateAnimation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        loadingIcon.startAnimation(rotateAnimation);
    }

    /**
     * This hides the invoice content and shows the loading views before the background load
     * starts, so the user never sees a half-filled screen.
     */
    private void showLoadingState() {
        balanceText.setText("#" + invoiceNumber);
        isEditing = true;
        itemsLayout.setVisibility(View.GONE);
        headLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        headerImage.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingOverlay.setVisibility(View.VISIBLE);
        pdfView.setVisibility(View.INVISIBLE);
        startSpinner();
        // loadRunnable runs off the main thread. Any view updates it needs have to go back through
        // the handler.
        new Thread(loadRunnable).start();
    }

    @SuppressLint("InflateParams")
    private void refreshAttachments() {
        // The adapter is created once and bound to the attachment list. Later calls only refresh
        // it, so it keeps the same list object.
        if (attachmentAdapter == null) {
            attachmentAdapter = new InvocieAttachmentAdapter(activity, attachments);
            attachmentList.setAdapter(attachmentAdapter);
        } else {
            AppLog.logDebug("adapterattachment:111111");
            attachmentAdapter.notifyDataSetChanged();
        }
        AppLog.logDebug("adapterattachment:111111:" + attachments);
        if (attachments.size() > 0) {
            // The add-attachment action is hidden once 8 attachments exist.
            if (attachments.size() >= 8) {
                addAttachmentText.setVisibility(View.GONE);
            } else {
                addAttachmentText.setVisibility(View.VISIBLE);
            }
            attachmentLine.setVisibility(View.VISIBLE);
            attachmentList.setVisibility(View.VISIBLE);
            attachmentImage.setVisibility(View.GONE);
        } else {
            addAttachmentText.setVisibility(View.GONE);
            attachmentList.setVisibility(View.GONE);
            attachmentLine.setVisibility(View.GONE);
            attachmentImage.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint({"InflateParams", "StringFormatInvalid"})
    private void updateTotals() {
        subtotal = 0;
        taxableSubtotal = 0;
        isVisible = true;
        isExpanded = true;
        if (logs == null) {
            logs = new ArrayList<>();
        }
        double invTaxTotal = 0;
        double tempSubtotal = 0;
        for (int i = 0; i < logs.size(); i++) {
            if (logs.get(i).getLogStatus() == null || "".equals(logs.get(i).getLogStatus()) || "Item".equals(logs.get(i).getLogStatus())) {
                tempSubtotal = AppUtils.roundMoney(AppUtils.toDouble(logs.get(i).getCurrentRate()) * AppUtils.toDouble(logs.get(i).getNowQuantity()));
            } else if ("Time".equals(logs.get(i).getLogStatus())) {
                // Minutes are turned into a fraction of an hour. For example, 2 h 30 min at rate
                // 40 gives 40 * 2.5 = 100.
                tempSubtotal = AppUtils.roundMoney(Double.parseDouble(logs.get(i).getCurrentRate()) * (logs.get(i).getLogHours() + logs.get(i).getLogMinutes() / 60.0));
            } else if ("Expense".equals(logs.get(i).getLogStatus())) {
                tempSubtotal = AppUtils.roundMoney(Double.parseDouble(logs.get(i).getCurrentRate()) * Double.parseDouble(logs.get(i).getNowQuantity()));
            }

            double itemDiscount = 0.0;
            // A percent discount is taken from the line amount before the discount. For example,
            // 10% of 50 gives 5, and the line then counts as 45.
            if (logs.get(i).getIsUseDiscountPercent() == 1) {
                itemDiscount = AppUtils.roundMoney(logs.get(i).getItemDiscountPercent() * tempSubtotal / 100);
            } else {
                itemDiscount = AppUtils.toDouble(logs.get(i).getItemDiscount());
            }
            // Any non-zero line discount clears isVisible. Any line with a positive tax rate
            // clears isExpanded. Both flags are reset to true at the top of each recalculation.
            if (itemDiscount != 0) {
                isVisible = false;
            }

            // The line amount is rounded again after the discount, so the subtotal adds up rounded
            // line values.
            tempSubtotal = AppUtils.roundMoney(tempSubtotal - itemDiscount);

            subtotal = subtotal + tempSubtotal;
            // A taxable flag of 0 adds the line to taxableSubtotal and then zeroes tempSubtotal.
            // The line still counts in subtotal, but any per-item tax computed below for it comes
            // out as 0.
            if(logs.get(i).getTaxable() == 0) {
                taxableSubtotal = taxableSubtotal + tempSubtotal;

                tempSubtotal = 0;
            }

            if (taxType == 3) {
                double logTaxPercentage = logs.get(i).getLogTaxPercent();

                if (logTaxPercentage > 0) {
                    isExpanded = false;
                }

                double logTaxTotal = 0.0;
                if (perItemInclusive) {
                    // This takes the tax out of a tax-inclusive line amount. For example, 110 at
                    // 10% gives 110 / 1.10 * 0.10 = 10.
                    logTaxTotal = AppUtils.roundMoney(tempSubtotal / (logTaxPercentage / 100.0 + 1.0) * logTaxPercentage / 100.0);
                } else {
                    logTaxTotal = AppUtils.roundMoney(tempSubtotal * logTaxPercentage / 100.0);
                }
                // The per-line tax total is stored on the log itself, so the adapter can show it.
                logs.get(i).setLogTaxTotal(logTaxTotal);
                invTaxTotal = invTaxTotal + logTaxTotal;
            }
        }

        itemsTotal = subtotal;
        subtotalView.setText(AppUtils.formatCurrency(currencySymbol2, AppUtils.formatAmount((itemsTotal))));
        shippingView.setText(AppUtils.formatCurrency(currencySymbol2, AppUtils.formatAmount((shippingAmount))));
        double shippingAmountT = shippingAmount;
        // Shipping is still shown at the line above, but it is left out of every total when the
        // shipping setting is off.
        if (!prefs.getBoolean("setting_shippingfields", false)) {
            shippingAmountT = 0;
        }

        double adjust = AppUtils.roundMoney(adjustment);


        // discountType 0 uses a fixed discount amount, and any other value uses a percent of
        // subtotal. For example, 200 at 15% gives 30. The percent result is rounded only at the
        // line below, and the label shows the unrounded value.
        if (discountType == 0) {
            balanceAmount2  = discountAmount;
            discountText.setText(activity.getResources().getString(R.string.discount));
        } else {
            balanceAmount2  = subtotal * discountPercent / 100;
            discountText.setText(activity.getResources().getString(R.string.discount) + " (" + AppUtils.formatRate(discountPercent) + "%)");
        }
        discountAmountView.setText(AppUtils.formatCurrency(currencySymbol2, AppUtils.formatAmount(balanceAmount2)));
        double roundedDiscount = AppUtils.roundMoney(balanceAmount2);
        double withholdingTotal = 0;
        // The tax base comes from subtotal, taxableSubtotal and the rounded discount. Every tax
        // and withholding branch below uses this one value.
        double currentInvoiceNetAmount = AmountCalculator.getInstance().calcNetAmount(subtotal,taxableSubtotal, roundedDiscount);
        switch (taxType) {
            case 1:
                deductedLayout.setVisibility(View.GONE);
                deductedDivider.setVisibility(View.GONE);
                itemTaxLayout.setVisibility(View.GONE);
                itemTaxDivider.setVisibility(View.GONE);
                taxOneLayout.setVisibility(View.VISIBLE);
                taxOneDivider.setVisibility(View.VISIBLE);
                if ("YES".equals(taxOneInclusive)) {
                    taxOneLabel.setText(activity.getString(R.string.tax_title_in, taxOneAbbr));
                } else {
                    taxOneLabel.setText(activity.getString(R.string.tax_title_on, taxOneAbbr));
                }
                String subTotal = AppUtils.formatAmount(currentInvoiceNetAmount);
                taxOneTitleView.setText(activity.getString(R.string.tax_title_text, discountValue + "%", AppUtils.formatCurrency(currencySymbol2, subTotal)));
                withholdingTitleView.setText("(0%)");
                if (useSubTaxTwo) {
                    taxTwoLayout.setVisibility(View.VISIBLE);
                    taxTwoDivider.setVisibility(View.VISIBLE);
                    if ("YES".equals(taxTwoInclusive)) {
                        taxTwoLabel.setText(activity.getString(R.string.tax_title_in, taxTwoAbbr));
                    } else {
                        taxTwoLabel.setText(activity.getString(R.string.tax_title_on, taxTwoAbbr));
                    }
                    taxTwoTitleView.setText(activity.getString(R.string.tax_title_text, taxTwoValue + "%", AppUtils.formatCurrency(currencySymbol2, subTotal)));
                } else {
                    taxTwoLayout.setVisibility(View.GONE);
                    taxTwoDivider.setVisibility(View.GONE);
                }
                if (useWithholding) {
                    withholdingAbbrView.setText(withholdingAbbr);
                    withholdingTitleView.setText(activity.getString(R.string.tax_title_text, withholdingPercent + "%", AppUtils.formatCurrency(currencySymbol2, AppUtils.formatAmount(currentInvoiceNetAmount))));
                    withholdingLayout.setVisibility(View.VISIBLE);
                    withholdingDivider.setVisibility(View.VISIBLE);
                } else {
                    withholdingLayout.setVisibility(View.GONE);
                    withholdingDivider.setVisibility(View.GONE);
                }

                if (useSubTaxTwo) {
                    if ("YES".equals(taxTwoInclusive)) {
                        if ("YES".equals(taxOneInclusive)) {
                            //subTax incluion && taxtwo include
                            invTaxOneTotal = AppUtils.roundMoney(currentInvoiceNetAmount / (discountValue / 100.0 + taxTwoValue / 100.0 + 1.0) * discountValue / 100.0);
                            balanceDue2 = AppUtils.roundMoney(currentInvoiceNetAmount / (discountValue / 100.0 + taxTwoValue / 100.0 + 1.0) * taxTwoValue / 100.0);
                            taxOneAmountView.setText(AppUtils.formatCurrency(currencySymbol2, AppUtils.formatAmount(invTaxOneTotal)));
                            taxTwoAmountView.setText(AppUtils.formatCurrency(currencySymbol2, AppUtils.formatAmount(balanceDue2)));
                            // Both taxes are already inside the amounts, so neither is added to
                            // the grand total. Only the discount and shipping change it.
                            grandTotal = subtotal - roundedDiscount+shippingAmountT;
                            if (useWithholding) {
                                // Withholding is applied to the amount with both inclusive taxes
                                // removed. For example, 120 / 1.2 = 100, and 5% of that is 5.
                                taxAmount = AppUtils.roundValue((withholdingPercent / 100) * currentInvoiceNetAmount / ((discountValue/ 100) + (taxTwoValue/ 100) + 1));
                                withholdingAmountView.setText(AppUtils.formatCurrency(currencySymbol2, AppUtils.formatAmount(taxAmount)));
                                withholdingTotal = AppUtils.roundMoney(taxAmount);
                            } else {
                                withholdingTotal=0;
                            }
                        } else {
                            //subTax exclusion && taxtwo include
                            invTaxOneTotal = AppUtils.roundMoney(currentInvoiceNetAmount * discountValue / 100.0);
                            // Only tax two is included in the net, so it alone is extracted. Tax
                            // one is added on top of the net.
                            balanceDue2 = AppUtils.roundMoney(currentInvoiceNetAmount / (taxTwoValue / 100.0 + 1.0) * taxTwoValue / 100.0);
                            taxOneAmountView.setText(AppUtils.formatCurrency(currencySymbol2, AppUtils.formatAmount(invTaxOneTotal)));
                            taxTwoAmountView.setText(AppUtils.formatCurrency(currencySymbol2, AppUtils.formatAmount(balanceDue2)));
                            // Only the exclusive tax one is added, because the inclusive tax two
                            // is already in subtotal. The total is rounded twice so the stored
                            // total matches the displayed precision.
                            grandTotal =  subtotal + invTaxOneTotal - roundedDiscount+shippingAmountT;
                            grandTotal = AppUtils.roundMoney(AppUtils.roundValue(grandTotal));
                            if (useWithholding) {
                                taxAmount = AppUtils.roundValue((withholdingPercent / 100) * currentInvoiceNetAmount / (taxTwoValue/ 100 + 1));
                                withholdingAmountView.setText(AppUtils.formatCurrency(currencySymbol2, AppUtils.formatAmount(taxAmount)));
                                withholdingTotal = AppUtils.roundMoney(taxAmount);
                            } else {
                                withholdingTotal=0;
                            }
                        }
                    } else {
                        if ("YES".equals(taxOneInclusive)) {
                            //subTax include && taxtwo exclude
                            invTaxOneTotal = AppUtils.roundMoney(currentInvoiceNetAmount / (discountValue / 100.0 + 1.0) * discountValue / 100.0);
                            balanceDue2 = AppUtils.roundMoney(currentInvoiceNetAmount * taxTwoValue / 100.0);
                            taxOneAmountView.setText(AppUtils.formatCurrency(currencySymbol2, AppUtils.formatAmount(invTaxOneTotal)));
                            taxTwoAmountView.setText(AppUtils.formatCurrency(currencySymbol2, AppUtils.formatAmount(balanceDue2)));
                            // Tax one is inside subtotal, so only the exclusive tax two is added.
                            grandTotal = subtotal + balanceDue2 - roundedDiscount+shippingAmountT;
                            if (useWithholding) {
                                taxAmount = AppUtils.roundValue(withholdingPercent / 100 * currentInvoiceNetAmount / (discountValue / 100 + 1));
                                withholdingAmountView.setText(AppUtils.formatCurrency(currencySymbol2, AppUtils.formatAmount(taxAmount)));
                                withholdingTotal = AppUtils.roundMoney(taxAmount);
                            } else {
                                withholdingTotal=0;
                            }
                        } else {
                            //subTax&taxtwo exclusion
                            invTaxOneTotal = AppUtils.roundMoney(currentInvoiceNetAmount * discountValue / 100.0);
                            balanceDue2 = AppUtils.roundMoney(currentInvoiceNetAmount * taxTwoValue / 100.0);
                            taxOneAmountView.setText(AppUtils.formatCurrency(currencySymbol2, AppUtils.formatAmount(invTaxOneTotal)));
                            taxTwoAmountView.setText(AppUtils.formatCurrency(currencySymbol2, AppUtils.formatAmount(balanceDue2)));
                            // With both taxes exclusive, both are added on top of the discounted
                            // subtotal.
                            grandTotal = subtotal + invTaxOneTotal + balanceDue2 - roundedDiscount+shippingAmountT;
                            if (useWithholding) {
                                taxAmount = AppUtils.roundValue(withholdingPercent / 100 * currentInvoiceNetAmount);
                                withholdingAmountView.setText(AppUtils.formatCurrency(currencySymbol2, AppUtils.formatAmount(taxAmount)));
                                withholdingTotal = AppUtils.roundMoney(taxAmount);
                            } else {
                                withholdingTotal=0;
                            }
                        }
                    }
                } else {
                    if ("YES".equals(taxOneInclusive)) {
                        //subTax include
                        invTaxOneTotal = AppUtils.roundMoney(currentInvoiceNetAmount / (discountValue / 100.0 + 1.0) * discountValue / 100.0);
                        taxOneAmountView.setText(AppUtils.formatCurrency(currencySymbol2, AppUtils.formatAmount(invTaxOneTotal)));
                        grandTotal = subtotal  - roundedDiscount+shippingAmountT;
                        if (useWithholding) {
                            taxAmount = AppUtils.roundValue(withholdingPercent / 100 * currentInvoiceNetAmount / (discountValue / 100 + 1));
                            withholdingAmountView.setText(AppUtils.formatCurrency(currencySymbol2, AppUtils.formatAmount(taxAmount)));
                            withholdingTotal = AppUtils.roundMoney(taxAmount);
                        } else {
                            withholdingTotal=0;
                        }
                    } else {
                        //subTax exclusion
                        invTaxOneTotal = AppUtils.roundMoney(currentInvoiceNetAmount * discountValue / 100.0);
                        taxOneAmountView.setText(AppUtils.formatCurrency(currencySymbol2, AppUtils.formatAmount(invTaxOneTotal)));
                        grandTotal = subtotal + invTaxOneTotal  - roundedDiscount+shippingAmountT;
                        if (useWithholding) {
                            taxAmount = AppUtils.roundValue(withholdingPercent / 100 * currentInvoiceNetAmount);
                            withholdingAmountView.setText(AppUtils.formatCurrency(currencySymbol2, AppUtils.formatAmount(taxAmount)));
                            withholdingTotal = AppUtils.roundMoney(taxAmount);
                        } else {
                            withholdingTotal=0;
                        }
                    }
                }
                break;
            case 2:
                deductedLayout.setVisibility(View.VISIBLE);
                deductedDivider.setVisibility(View.VISIBLE);
                itemTaxLayout.setVisibility(View.GONE);
                itemTaxDivider.setVisibility(View.GONE);
                taxOneLayout.setVisibility(View.GONE);
                taxOneDivider.setVisibility(View.GONE);
                taxTwoLayout.setVisibility(View.GONE);
                taxTwoDivider.setVisibility(View.GONE);
                withholdingLayout.setVisibility(View.GONE);
                withholdingDivider.setVisibility(View.GONE);

                deductedAbbrView.setText(deductedAbbr);
                deductedPercentView.setText("(" + deductedPercent + "%)");
                // A deducted tax is subtracted from the total rather than added. For example, net
                // 100 at 2% gives 98 before shipping and discount.
                deductedTaxTotal = AppUtils.roundMoney(currentInvoiceNetAmount * deductedPercent / 100.0);
                deductedAmountView.setText(AppUtils.formatCurrency(currencySymbol2, AppUtils.formatAmount(deductedTaxTotal)));
                grandTotal = subtotal - deductedTaxTotal - roundedDiscount+shippingAmountT;
                break;
            case 3:
                itemTaxLayout.setVisibility(View.VISIBLE);
                itemTaxDivider.setVisibility(View.VISIBLE);
                taxOneLayout.setVisibility(View.GONE);
                taxOneDivider.setVisibility(View.GONE);
                taxTwoLayout.setVisibility(View.GONE);
                taxTwoDivider.setVisibility(View.GONE);
                withholdingLayout.setVisibility(View.GONE);
                withholdingDivider.setVisibility(View.GONE);
                deductedLayout.setVisibility(View.GONE);
                deductedDivider.setVisibility(View.GONE);
                if (perItemInclusive) {
                    itemTaxLabel.setText(activity.getString(R.string.tax_title_in, activity.getString(R.string.tax)));
                    // In mode 3, paidPercent holds the sum of the per-item taxes, not a
                    // percentage. In inclusive mode it is shown but not added, because it is
                    // already inside the line amounts.
                    paidPercent = invTaxTotal;
                    grandTotal = subtotal - roundedDiscount+shippingAmountT;
                } else {
                    itemTaxLabel.setText(activity.getString(R.string.tax_title_on, activity.getString(R.string.tax)));
                    paidPercent = invTaxTotal;
                    grandTotal = subtotal + invTaxTotal - roundedDiscount+shippingAmountT;
                }
                itemTaxAmountView.setText(AppUtils.formatCurrency(currencySymbol2, AppUtils.formatAmount(paidPercent)));
                break;
            // A tax type outside 1 to 3 shows a tax of zero and adds no tax to the total.
            default:
                itemTaxLayout.setVisibility(View.VISIBLE);
                itemTaxDivider.setVisibility(View.VISIBLE);
                taxOneLayout.setVisibility(View.GONE);
                taxOneDivider.setVisibility(View.GONE);
                taxTwoLayout.setVisibility(View.GONE);
                taxTwoDivider.setVisibility(View.GONE);
                withholdingLayout.setVisibility(View.GONE);
                withholdingDivider.setVisibility(View.GONE);
                deductedLayout.setVisibility(View.GONE);
                deductedDivider.setVisibility(View.GONE);
                itemTaxLabel.setText(activity.getString(R.string.tax));
                itemTaxAmountView.setText(AppUtils.formatCurrency(currencySymbol2, AppUtils.formatAmount(0.0)));
                grandTotal = subtotal- roundedDiscount+shippingAmountT ;
                break;
        }

        if ("Invoice".equals(invoiceType)) {
            balanceLayout2.setVisibility(View.VISIBLE);
            balanceDivider.setVisibility(View.VISIBLE);
            dueRow.setVisibility(View.GONE);
            balanceLayout.setVisibility(View.VISIBLE);
            // For invoices, recorded payments, the adjustment and withholding all lower the
            // balance due. taxAmount2 leaves out payments.
            balanceDue = grandTotal  - amountPaid - adjust - withholdingTotal;
            taxAmount2 = grandTotal - adjust - withholdingTotal;
            // The invoice is marked Paid only when the rounded balance is zero or below and at
            // least one payment exists. A zero-total invoice with no payments stays unpaid. Lines
            // must also exist, so an empty invoice never shows the paid badge.
            if (AppUtils.roundMoney(balanceDue)<=0&&payHistories.size()>0) {
                if (logs!=null&&logs.size()>0) {
                    isChanged = true;
                    status = "Paid";
                    dateView.setCompoundDrawables(null, null, iconDrawable, null);
                    paidDateText.setVisibility(View.VISIBLE);
                    // The paid date uses the latest payment time with the saved date format index,
                    // which defaults to 5.
                    String formatDate = AppUtils.formatDate(new Date(latestPaymentDate), prefs.getInt("Date_formatIndex", 5));
                    paidDateText.setText(activity.getString(R.string.paid_title_text_fully, formatDate));
                }
            } else {
                // A partial payment still shows the last payment date. Without any payments, the
                // date line is hidden.
                if (payHistories.size() > 0) {
                    String formatDate = AppUtils.formatDate(new Date(latestPaymentDate), prefs.getInt("Date_formatIndex", 5));
                    paidDateText.setText(activity.getString(R.string.paid_on, formatDate));
                } else {
                    paidDateText.setVisibility(View.GONE);
                }
                dateView.setCompoundDrawables(null, null, null, null);
                isChanged = false;
            }
            balanceAmount.setText(AppUtils.formatCurrency(currencySymbol2, AppUtils.formatAmount(balanceDue)));
            actionLayout.setVisibility(View.VISIBLE);
            paidLine.setVisibility(View.VISIBLE);
            addPaymentText.setVisibility(View.VISIBLE);
        } else {
            dueRow.setVisibility(View.VISIBLE);
            balanceLayout.setVisibility(View.GONE);
            balanceLayout2.setVisibility(View.GONE);
            balanceDivider.setVisibility(View.GONE);
            // For other documents, payments are not subtracted, so the balance and the shown total
            // are the same value.
            balanceDue = grandTotal  - adjust - withholdingTotal;
            taxAmount2 = balanceDue;
            balanceAmount.setText(AppUtils.formatCurrency(currencySymbol2, AppUtils.formatAmount(balanceDue)));
            actionView.setText(AppUtils.formatCurrency(currencySymbol2, AppUtils.formatAmount(taxAmount2)));
            actionLayout.setVisibility(View.GONE);
            paidLine.setVisibility(View.GONE);
            addPaymentText.setVisibility(View.GONE);
        }

        depositLabelView.setText(AppUtils.formatCurrency(currencySymbol2, AppUtils.formatAmount(taxAmount2)));
        "Invoice".equals(invoiceType);
    }

    /**
     * Opens the tax settings screen with the invoice's current tax setup.
     */
    private void openTaxDialog(int position) {
        TaxDao taxDialogDao = new TaxDao();
        taxDialogDao.setPostion(position);
        taxDialogDao.setTaxtype(taxType);
        taxDialogDao.setTaxOneAbbrb(taxOneAbbr);
        taxDialogDao.setTaxTwoAbbrb(taxTwoAbbr);
        taxDialogDao.setTaxOnevalue(discountValue);
        taxDialogDao.setTaxTwovalue(taxTwoValue);
        taxDialogDao.setWithholdingvalue(withholdingPercent);
        taxDialogDao.setWithholdingAbbrb(withholdingAbbr);
        taxDialogDao.setOnetaxinclusive(taxOneInclusive);
        taxDialogDao.setTwotaxinclusive(taxTwoInclusive);
        taxDialogDao.setInvUseSubTaxTwo(useSubTaxTwo);
        taxDialogDao.setInvUseWithHolding(useWithholding);
        taxDialogDao.setInvDeductedAbbr(deductedAbbr);
        taxDialogDao.setInvDeductedTax(deductedPercent);
        taxDialogDao.setInvPerItemInclusive(perItemInclusive);
        Intent taxIntent = new Intent(activity, InvoiceTaxSelectActivity.class);
        taxIntent.putExtra("TaxDao", taxDialogDao);
        taxLauncher.launch(taxIntent);
    }


    private void refreshLogs() {
        // The logs and items are taken from the application object, not copied. Changes made here
        // are seen by anything else that holds these lists.
        logs = app.deletedLogDaos;
        items = app.deletedItemDaos;
        if (logs == null) {
            logs = new ArrayList<>();
        }
        // Pending images are imported before the adapter gets the logs, so rows are bound with
        // them in place.
        importPendingImages();
        if (logsAdapter != null) {
            // The mode is set before setData, so the rows are drawn for the current tax type.
            logsAdapter.setMode(taxType);
            logsAdapter.setData(logs);
        } else {
            logsAdapter = new InvoiceLogsAdapter(app, logs, itemList, activity,prefs);
            logsAdapter.setMode(taxType);
            logsAdapter.setData(logs);
            itemList.setAdapter(logsAdapter);
        }
    }
}
