package com.obrevio.tinyinvoice.activity;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.AttachmentDao;
import com.obrevio.tinyinvoice.dao.DrawViewDataDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.view.MyScrollView11;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.appbar.AppBarLayout;

import app.db.DatabaseAccess;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.util.AppUtils;

import v0.f_2;

public class CopyInvoiceActivity extends BaseActivity implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener, Handler.Callback{

    private CopyInvoiceActivity activity;
    private DatabaseAccess dbHelper;
    private SharedPreferences preferences;

    private TextView titleTextView;
    private TextView invoiceNumberText;

    private ConstraintLayout detailLayout;
    private LinearLayout bottomLayout;

    private PDFView pdfView;
    private ConstraintLayout previewEditLabelsLayout;
    private TextView pageIndicatorText;
    private RelativeLayout pdfEmptyLayout;
    private ConstraintLayout bottomActionLayout;
    private RelativeLayout.LayoutParams pdfLayoutParams;
    private Boolean pdfZoomedIn;

    private ConstraintLayout footerLayout;
    private TextView subTotalText;
    private RelativeLayout discountLayout;
    private TextView discountLabel;
    private TextView discountAmountText;
    private TextView primaryTaxAmountView;
    private TextView compoundTaxAmountView;
    private RelativeLayout surchargeRow;
    private TextView surchargeRateView;
    private TextView withholdingAmountView;
    private RelativeLayout perItemRow;
    private TextView perItemTaxText;
    private RelativeLayout creditLayout;
    private TextView creditText;
    private RelativeLayout shippingRow;
    private RelativeLayout customTaxRow;
    private TextView customTaxTitle;
    private TextView customTaxAmountView;

    private MyScrollView11 scrollView;
    private ConstraintLayout contentLayout;
    private RelativeLayout emptyLayout;
    private RelativeLayout actionLayout;

    private String invoiceType;

    private MyApplication app;

    private String clientCompany = "";
    private String clientAddress1="";
    private String clientAddress2="";
    private String clientAddress3="";
    private String status = "";
    private String invoiceNumber ;
    private String invoiceId;
    private String primaryTaxName;
    private double primaryTaxRate;
    private double compoundTaxNum;
    private String compoundTaxAbbr;
    private String dueDate;
    private String invoiceDate;
    private double discountPercent = 0.0;
    private String invoiceTerms = "";
    private double totalMoney = 0.0;
    private double amountPaid = 0.0;

    private double withHoldingTax = 0.0;
    private double balanceDueOriginal = 0.0;
    private double balanceDue2 =0.0;

    private  String note;
    private ArrayList<PayHistoryDao> payHistories;

    private String clientShippingTo = "";
    private String clientShippingAreaAddress ="";
    private String clientShippingCityAddress="";
    private String clientShippingCountryAddress = "";

    private String invoiceSign;

    private ArrayList<LogsDao> logs;

    private Handler handler;


    private String currencyCode;



    private String payDate ="";

    private double shippingMoney=0;
    private String shipDate ="";
    private String shipVia = "";
    private String shipTracking = "";
    private String shipFob = "";

    private ArrayList<AttachmentDao> attachments;
    private long constantCreateDate = 0;

    private Map<String, LogsDao> logsByKey = new HashMap<>();

    private int discountType ;
    private int taxType = 1;

    private String firstTaxInclusive = "NO";
    private String secondTaxInclusive = "NO";

    private boolean useSubTaxTwo = false;

    private double taxOneTotal = 0.0;
    private double taxTwoTotal = 0.0;
    private boolean useWithHolding;
    private String withHoldingName;

    private double deductedTax = 0.0;
    private String deductedAbbr;

    private boolean perItemInclusive = false;

    boolean noDiscount = true;
    boolean noTax = true;

    private String poNumber = "";

    private String payPalAddress ="";
    private String bcInfoA ="";
    private String bankName = "";
    private String beneficiaryName = "";
    private String beneficiaryAccount = "";
    private String paymentInfoNote = "";
    private String makeChequesAddress = "";

    private int showPayPal = 1;
    private int showBankTransfer = 1;
    private int showCheques = 1;

    private long latestPaymentDate = 0;

    long dayDifference;
    protected String dueDateString="" ;
    private String invoiceNoteValue = "";

    private String smsSentStatus ="";

    private com.yanzhenjie.recyclerview.swipe.g_2 itemsMenuClickListener;

    /**
     * Collects the invoice's current field values and the text of the on-screen totals into one
     * DrawViewDataDao, then hands it to the application object for drawing. The summary views must
     * already hold their final text, because several amounts are copied as displayed strings
     * rather than recomputed.
     */
    private void buildDrawViewData() {
        DrawViewDataDao drawViewDataDao = new DrawViewDataDao();

        // A null type falls back to "Invoice", the same value showEditLayout tests for.
        if (invoiceType!=null){
            drawViewDataDao.setInvoiceType(invoiceType);
        }else {
            drawViewDataDao.setInvoiceType("Invoice");
        }
        drawViewDataDao.setInvoiceID(invoiceId);
        drawViewDataDao.setCompanyName(preferences.getString("currentCompany_Name", ""));
        drawViewDataDao.setBillToName(activity.getResources().getString(R.string.billto));
        drawViewDataDao.setClientName(clientCompany);
        drawViewDataDao.setClientAddress1(clientAddress1);
        drawViewDataDao.setClientAddress2(clientAddress2);
        drawViewDataDao.setClientAddress2(clientAddress2);
        drawViewDataDao.setClientAddress3(clientAddress3);
        drawViewDataDao.setStatus(status);

        drawViewDataDao.setInvoiceNumber(invoiceNumber);
        if (invoiceDate!=null){
            // Dates are stored in one form and re-rendered with the user's chosen format index.
            // Index 5 is the default when no preference is saved.
            drawViewDataDao.setInvoiceDate(AppUtils.formatDate(AppUtils.parseDate(invoiceDate), preferences.getInt("Date_formatIndex",5)));
        }else {
            drawViewDataDao.setInvoiceDate("");
        }


        if (invoiceTerms!=null){
            drawViewDataDao.setInvoiceTerms(invoiceTerms);
        }else {
            drawViewDataDao.setInvoiceTerms("");
        }

        drawViewDataDao.setInvoiceTermsDays(dayDifference);

        // dueDateString keeps the raw stored value; only the copy in the DAO is formatted.
        dueDateString=dueDate;

        if (dueDate !=null){
            drawViewDataDao.setInvoiceDuedate(AppUtils.formatDate(AppUtils.parseDate(dueDate), preferences.getInt("Date_formatIndex",5)));
        }else {
            // With no due date, today's date is shown, so the drawn document never has a blank due
            // line.
            drawViewDataDao.setInvoiceDuedate(AppUtils.formatDate(new Date(), preferences.getInt("Date_formatIndex",5)));
        }

        invoiceNoteValue=note;

        if (invoiceNoteValue != null) {
            drawViewDataDao.setInvocieNote(invoiceNoteValue);
        } else {
            drawViewDataDao.setInvocieNote("");
        }


        if (subTotalText.getText().toString().trim()!=null){

            drawViewDataDao.setSubTotal(subTotalText.getText().toString().trim());
        }else {
            drawViewDataDao.setSubTotal(AppUtils.formatCurrency(currencyCode, "0.00"));
        }


        // Optional rows are copied only while their views are VISIBLE. Hidden rows become empty
        // strings, which the renderer can treat as absent.
        if (discountLayout.getVisibility()==View.VISIBLE&&discountLabel.getText().toString().trim()!=null&&discountAmountText.getText().toString().trim()!=null){

            drawViewDataDao.setDiscountPercent(AppUtils.formatNumber(discountPercent));
            drawViewDataDao.setDiscount(discountAmountText.getText().toString().trim());
        }else {
            drawViewDataDao.setDiscountPercent("");
            drawViewDataDao.setDiscount("");
        }

        // The label is built from the raw double, so a rate of 5 prints as "5.0%".
        drawViewDataDao.setVatStr(primaryTaxName+"("+primaryTaxRate+"%)");

        drawViewDataDao.setVatstrSales(primaryTaxAmountView.getText().toString().trim());
        drawViewDataDao.setTax2(compoundTaxAbbr+"("+compoundTaxNum+"%)");
        drawViewDataDao.setTax2Sales(compoundTaxAmountView.getText().toString().trim());

        // Total, paid and balance figures are formatted from the numeric fields, not read back
        // from the views.
        drawViewDataDao.setTotal(AppUtils.formatCurrency(currencyCode,AppUtils.formatNumber(totalMoney)));
        drawViewDataDao.setPaid(AppUtils.formatCurrency(currencyCode,AppUtils.formatNumber(amountPaid)));
        drawViewDataDao.setBalanceDue(AppUtils.formatCurrency(currencyCode,AppUtils.formatNumber(balanceDue2)));
        drawViewDataDao.setOriginal_balanceDue(AppUtils.formatCurrency(currencyCode,AppUtils.formatNumber(balanceDueOriginal)));


        if (surchargeRow.getVisibility()==View.VISIBLE&& surchargeRateView.getText().toString().trim()!=null&&withholdingAmountView.getText().toString().trim()!=null){
            drawViewDataDao.setWithholdingtaxName(withHoldingName+"("+withHoldingTax+"%)");
            drawViewDataDao.setWithholdingMoney( withholdingAmountView.getText().toString().trim());
        }else {
            drawViewDataDao.setWithholdingtaxName("");
            drawViewDataDao.setWithholdingMoney("");
        }

        drawViewDataDao.setTaxtype(taxType);
        drawViewDataDao.setFirstInvoiceTaxInclusive(firstTaxInclusive);
        drawViewDataDao.setSecondInvoiceTaxInclusive(secondTaxInclusive);

        drawViewDataDao.setInvUseSubTaxTwo(useSubTaxTwo);
        drawViewDataDao.setInvTaxOneTotal(AppUtils.formatNumber(taxOneTotal));
        drawViewDataDao.setInvTaxTwoTotal(AppUtils.formatNumber(taxTwoTotal));

        drawViewDataDao.setInvUseWithHolding(useWithHolding);
        if (customTaxRow.getVisibility()==View.VISIBLE&&customTaxTitle.getText().toString().trim()!=null&&customTaxAmountView.getText().toString().trim()!=null){

            drawViewDataDao.setInvDeductedAbbr(deductedAbbr+"("+deductedTax+"%)");

            drawViewDataDao.setInvDeductedTaxTotal(customTaxAmountView.getText().toString().trim());
        }else {
            drawViewDataDao.setInvDeductedAbbr("");

            drawViewDataDao.setInvDeductedTaxTotal("");
        }

        drawViewDataDao.setInvPerItemInclusive(perItemInclusive);

        if (perItemRow.getVisibility()==View.VISIBLE&&perItemTaxText.getText().toString().trim()!=null){
            drawViewDataDao.setInvPerItemTaxTotal(perItemTaxText.getText().toString().trim());
        }else {

            drawViewDataDao.setInvPerItemTaxTotal("");
        }


        drawViewDataDao.setShowItemDiscount(noDiscount);
        drawViewDataDao.setShowItemTax(noTax);


        if (creditLayout.getVisibility()==View.VISIBLE &&creditText.getText().toString().trim()!=null){
            drawViewDataDao.setCreditMoney(creditText.getText().toString().trim());
        }else {
            drawViewDataDao.setCreditMoney("");
        }


        // Shipping is formatted from the numeric field but is still gated on the row being
        // visible.
        if (shippingRow.getVisibility()==View.VISIBLE){
            drawViewDataDao.setShippingMoney(AppUtils.formatCurrency(currencyCode,AppUtils.formatNumber(shippingMoney)));
        }else {
            drawViewDataDao.setShippingMoney("");
        }


        drawViewDataDao.setShipTo_name(clientShippingTo);
        drawViewDataDao.setShipTo_Address1(clientShippingAreaAddress);
        drawViewDataDao.setShipTo_Address2(clientShippingCityAddress);
        drawViewDataDao.setShipTo_Address3(clientShippingCountryAddress);

        drawViewDataDao.setShipTrackingNumber(shipTracking);
        // Two parsers are tried in order. If the stored value does not parse in the standard form,
        // it is read as a date written in the user's chosen format, then formatted again in that
        // same format. An empty or null value is passed through unchanged.
        if (shipDate!=null&&!shipDate.equals("")){
            if (AppUtils.parseDate(shipDate)!=null){
                drawViewDataDao.setShipDate(AppUtils.formatDate(AppUtils.parseDate(shipDate),preferences.getInt("Date_formatIndex",5)));
            }else {
                drawViewDataDao.setShipDate(AppUtils.formatDate(AppUtils.parseLocalDate(shipDate,preferences.getInt("Date_formatIndex",5)),preferences.getInt("Date_formatIndex",5)));
            }
        }else {
            drawViewDataDao.setShipDate(shipDate);
        }
        drawViewDataDao.setShipFob(shipFob);
        drawViewDataDao.setShipVia(shipVia);

        drawViewDataDao.setInvoiceSign(invoiceSign);

        if (poNumber!=null){
            drawViewDataDao.setPoNumber(poNumber);
        }else {
            drawViewDataDao.setPoNumber("");
        }

        drawViewDataDao.setPaypal_address(payPalAddress);
        drawViewDataDao.setMake_cheques(bcInfoA);
        drawViewDataDao.setBank_name(bankName);
        drawViewDataDao.setBeneficiary_name(beneficiaryName);
        drawViewDataDao.setBeneficiary_account_number(beneficiaryAccount);

        drawViewDataDao.setAddress(makeChequesAddress);
        drawViewDataDao.setPaymentinfo_other(paymentInfoNote);

        drawViewDataDao.setIsUseDiscountPercent(discountType);

        drawViewDataDao.setInvIsShowPayPalOn(showPayPal);
        drawViewDataDao.setInvIsShowBankTransferOn(showBankTransfer);
        drawViewDataDao.setInvIsShowChequesOn(showCheques);

        drawViewDataDao.setLatestPaymentDate(latestPaymentDate);

        // Only the first entry in the payment history supplies the pay date. With no payments, the
        // previous payDate value (empty by default) is kept. payHistories must not be null here.
        if (payHistories.size()>0){
            payDate = payHistories.get(0).getPayDate();
        }
        drawViewDataDao.setPayDate(payDate);

        // The application-wide lists are cleared first so they hold exactly this invoice's
        // attachments and logs, not entries left over from an earlier call. attachments and logs
        // must not be null.
        app.deletedAttachmentDaos.clear();
        app.deletedAttachmentDaos.addAll(attachments);
        app.failedLogDaos.clear();
        app.failedLogDaos.addAll(logs);

        // Published last, after the shared lists are filled, so anything reading the drawing data
        // sees a complete set.
        app.setDrawViewDataDao(drawViewDataDao);
    }

    private boolean isPreviewing;
    /**
     * Returns to the editable view. The action bar is shown only for the type "Invoice"; every
     * other type gets the empty placeholder instead. The preview's bottom bar and empty layout are
     * hidden so the two modes never show together.
     */
    private void showEditLayout() {
        isPreviewing =false;
        contentLayout.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        if ("Invoice".equals(invoiceType)){
            actionLayout.setVisibility(View.VISIBLE);
        }else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        bottomActionLayout.setVisibility(View.GONE);
        pdfEmptyLayout.setVisibility(View.GONE);
    }

    /**
     * Loads the given file into the viewer, starting at the first page, and wires the callbacks
     * that keep the page frame, the page counter and the surrounding bars in step with zoom and
     * taps.
     */
    private void loadPdf(File file) {
        pdfView.v(file).a(0).f(new v0.b_2() {
            @Override
            public void a(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {
                // Margins are recomputed on every draw pass, so zooming changes the page frame
                // continuously instead of only when a tap toggles the mode.
                if(pdfView.getZoom() > 1){
                    float marginTop=0,marginBottom=0,marginStart=0,marginEnd=0;

                    // pdfZoomedIn is a Boolean object, so it must be set before the first draw or
                    // tap reaches this line; unboxing a null value throws.
                    if (pdfZoomedIn){
                        // Margins shrink linearly as the page is zoomed in, never below zero.
                        float zoomTime = pdfView.getZoom()-1;
                        // Worked example: at zoom 1.1, zoomTime is 0.1, giving about 12.7 dp top,
                        // 30 dp bottom and 6.7 dp on each side. Each margin reaches zero at a
                        // zoomTime of about 0.15, so above a zoom of roughly 1.15 the page fills
                        // the view edge to edge.
                        marginTop = 38 - 253 * zoomTime;
                        marginBottom = 90 - 600 * zoomTime;
                        marginStart = 20 - 133 * zoomTime;
                        marginEnd = 20 - 133 * zoomTime;
                        if(marginTop<=0){
                            marginTop = 0f;
                        }
                        if(marginBottom<=0){
                            marginBottom = 0f;
                        }
                        if(marginStart<=0){
                            marginStart = 0f;
                        }
                        if(marginEnd<=0){
                            marginEnd = 0f;
                        }
                    }
                    pdfLayoutParams.setMargins(AppUtils.dpToPx(activity, marginStart),
                            AppUtils.dpToPx(activity, marginTop),
                            AppUtils.dpToPx(activity, marginEnd),
                            AppUtils.dpToPx(activity, marginBottom));
                    pdfView.setLayoutParams(pdfLayoutParams);
                }else {
                    // At zoom 1 or below, the frame snaps back to fixed margins. The 20/38/20/90
                    // dp set matches the values the tap handler applies and the starting values of
                    // the shrinking formula, so there is no jump when zoom returns to 1.
                    if(pdfZoomedIn){
                        pdfLayoutParams.setMargins(AppUtils.dpToPx(activity, 20f),
                                AppUtils.dpToPx(activity, 38f),
                                AppUtils.dpToPx(activity, 20f),
                                AppUtils.dpToPx(activity, 90f));
                    }else {
                        // Compact 7/5/7/9 dp frame used while the labels and bottom bars are
                        // hidden.
                        pdfLayoutParams.setMargins(AppUtils.dpToPx(activity, 7f),
                                AppUtils.dpToPx(activity, 5f),
                                AppUtils.dpToPx(activity, 7f),
                                AppUtils.dpToPx(activity, 9f));
                    }
                    pdfView.setLayoutParams(pdfLayoutParams);
                }
            }
        }).h(new f_2() {
            @Override
            public void onPageChanged(int page, int pageCount) {
                pageIndicatorText.setVisibility(View.VISIBLE);
                // The page index arrives zero-based, so page 0 of 3 is shown as "1 / 3".
                pageIndicatorText.setText((page+1)+" / "+pageCount);
            }
        }).k(false).c(true).b(false).d(new u0.a_2(pdfView)).g(new v0.d_2() {
            @Override
            public void a(int currentPage) {
                // Work is posted to the handler with code 1000 rather than done here, so
                // handleMessage must recognise that code.
                Message msg = new Message();
                msg.what = 1000;
                handler.sendMessage(msg);
            }
        }).i(new v0.g_2() {
            @Override
            public void a(int page, Throwable t) {

            }
        }).j(new v0.j_2() {
            @Override
            public boolean a(MotionEvent e) {
                // A tap flips between two modes. The value returned here is always false.
                if(pdfZoomedIn){
                    // In this mode the label and action bars are hidden and the PDF takes the
                    // whole area with zero margins.
                    pdfZoomedIn = false;
                    previewEditLabelsLayout.setVisibility(View.GONE);
                    bottomActionLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);

                    pdfLayoutParams.setMargins(AppUtils.dpToPx(activity, 0f),
                            AppUtils.dpToPx(activity, 0f),
                            AppUtils.dpToPx(activity, 0f),
                            AppUtils.dpToPx(activity, 0f));
                    pdfView.setLayoutParams(pdfLayoutParams);
                }else{
                    // In this mode the bars are shown and the PDF is inset by 20/38/20/90 dp so
                    // the bars do not cover the page.
                    pdfZoomedIn = true;
                    previewEditLabelsLayout.setVisibility(View.VISIBLE);
                    bottomActionLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);

                    pdfLayoutParams.setMargins(AppUtils.dpToPx(activity, 20f),
                            AppUtils.dpToPx(activity, 38f),
                            AppUtils.dpToPx(activity, 20f),
                            AppUtils.dpToPx(activity, 90f));
                    pdfView.setLayoutParams(pdfLayoutParams);
                }
                return false;
            }
        }).e();
        // The scroll and layout listeners are registered with empty bodies and have no effect.
        pdfView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            }
        });
        pdfView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            }
        });
    }

}
