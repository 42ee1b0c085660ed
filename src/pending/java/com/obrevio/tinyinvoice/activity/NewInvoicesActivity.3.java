package com.obrevio.tinyinvoice.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.adpter.InvoiceAddClientsAdapter;
import com.obrevio.tinyinvoice.dao.AttachmentDao;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.DrawViewDataDao;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.MyTimeDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.appbar.AppBarLayout;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.yanzhenjie.recyclerview.swipe.SwipeRecyclerView;

import app.db.DatabaseAccess;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import listener.PageChangeListener;
import listener.PdfDrawListener;
import listener.PdfPageErrorListener;
import listener.PdfPageChangeListener;
import listener.PdfTapListener;
import scroll.PdfPageScrollHandler;
import app.util.AppLog;
import app.util.AppUtils;

public class NewInvoicesActivity extends BaseActivity implements View.OnClickListener,
        Handler.Callback, AppBarLayout.OnOffsetChangedListener{
    private MyApplication app;
    private NewInvoicesActivity activity;


    private DatabaseAccess dataManager;

    private String currencySymbol;
    protected String lastDueDate="";

    private ClientDao client;


    private boolean useSubTaxTwo = false;

    private double discountValue;

    private double taxValue;

    private String taxOneAbbr;

    private String taxTwoAbbr;
    private TextView vatText;
    private TextView discountText;
    private TextView creditText;
    private TextView nameLabelView;
    private TextView commentTextView;
    private TextView withholdingNameText;
    private TextView companyLabelView;
    private TextView customFieldView;
    private TextView memoView;
    private TextView paidText;
    private TextView subtotalText;
    private TextView balanceText;
    private TextView paidLine;
    private TextView deductedText;

    private TextView subtotalView;
    private RelativeLayout deductedLayout;
    private TextView deductedAbbrText;

    private ConstraintLayout loadingLayout;
    private PDFView pdfView;
    private RelativeLayout pdfLoadingLayout;
    private ImageView loadingIcon;
    RotateAnimation rotateAnimation;

    private ImageView imagePreview;
    private ImageView imageStatusIcon;
    private TextView imageRemoveHint;

    private double invTaxOneTotal = 0.00;
    private double balanceDue2 = 0.00;
    private String invoiceId;
    private double amountPaid = 0.00;
    private double grandTotal = 0.00;
    private double discountPercent=0.00;
    private boolean useWithholding;

    private double withholdingPercent = 0.0;
    private String withholdingAbbr;
    private String invoiceDate;
    private String dueDate;
    private String selectedItemId;
    private String invoiceTerms;
    private String invoiceSignature;
    private SharedPreferences.Editor prefsEditor;
    private ArrayList<ItemsDao> items;
    private ArrayList<LogsDao> logs;
    private ArrayList<AttachmentDao> attachments;
    private ArrayList<MyTimeDao> timeEntries;
    private ArrayList<ExpensesDao> expenseEntries;

    private String shipDate = "";
    private String shipVia = "";
    private String shipTracking = "";
    private String shipFob = "";

    private String poNumber = "";

    private String deductedAbbr;

    private double deductedPercent = 0.0;

    private String sourceType = "";

    private String invoiceNumber = "";

    private String payPalAddress = "";
    private String chequePayee = "";
    private String bankName = "";
    private String beneficiaryName = "";
    private String beneficiaryAccount = "";
    private String paymentInfoNote = "";
    private String makeChequesAddress = "";
    private int showPayPal = 1;
    private int showBankTransfer = 1;
    private int showCheques = 1;
    private RelativeLayout paymentLayout;
    private RelativeLayout attachmentLayout2;
    private RelativeLayout shippingLayout;
    private RelativeLayout creditLayout;
    private RelativeLayout discountLayout;

    private long latestPaymentDate = 0;

    private SharedPreferences prefs;
    private String clientDBID;//当前client的id
    private boolean clientSelected = false;

    private String invoiceType="";
    private String status = "";
    private double originalBalanceDue;
    private double balanceDue = 0.00;
    private double shippingAmount = 0.00;
    private RelativeLayout shippingRl;

    private String lastClientKey;
    private InvoiceAddClientsAdapter clientAdapter;
    private SwipeRecyclerView clientList;
    private ArrayList<ClientDao> clientList2;

    private String clientCompanyName = "";
    private String clientAddress1 = "";
    private String clientAddress2 = "";
    private String clientAddress3 = "";
    private String shipToName = "";
    private String shipToAddress1 = "";
    private String shipToAddress2 = "";
    private String shipToAddress3 = "";

    private int taxType = 1;

    private int discountType;
    private String invoiceComment="";
    private Boolean isSaved;
    private Handler handler;

    private File pdfFile;
    private File purchaseOrderPdfFolder;
    private RelativeLayout.LayoutParams pdfLayoutParams;

    private String taxTwoInclusive = "NO";

    private String taxOneInclusive= "NO";
    private boolean perItemInclusive = false;

    boolean showItemDiscount = true;
    boolean showItemTax =true;
    private ArrayList<PayHistoryDao> payHistories = new ArrayList<PayHistoryDao>();
    private Uri imageUri;

    private String invoiceSourceCurrency;

    private ArrayList<Uri> attachmentUris;
    private ArrayList<File> attachmentFiles;
    private ActivityResultLauncher<Intent> paymentInfoLauncher;
    private ActivityResultLauncher<Intent> attachmentLauncher;
    private void updatePaidAmount() {
        payHistories.clear();
        payHistories.addAll(dataManager.getPayHistoryForInvoice(invoiceId));
        double total = 0.0;
        for(int i=0;i<payHistories.size();i++){
            // Each payment amount is stored as a string and parsed. A non-numeric value throws
            // NumberFormatException. No payments gives a total of 0.
            total = total + Double.parseDouble(payHistories.get(i).getCurrentAmount());
        }
        // amountPaid is refreshed here from the database, and the PDF data later reads this field.
        amountPaid = total;
        paidText.setText(AppUtils.withCurrency(currencySymbol,AppUtils.formatAmount(total)));
    }

    private void loadImagePreview(String path) {
        // The non-short-circuit | evaluates both sides. This is harmless here because
        // "".equals(null) is false.
        if(path==null | "".equals(path)){
            imagePreview.setImageDrawable(activity.getDrawable(2131231473));
            imageStatusIcon.setBackground(activity.getDrawable(2131231472));
            imageRemoveHint.setVisibility(View.GONE);
        }
        else{
            File file = new File(path);
            try{
                // An existing but zero-length file is treated like no image and shows the
                // placeholder.
                if(file.exists() && AppUtils.getFileSize(file)>0){
                    // The file is evicted and loaded without memory caching, so a new image saved
                    // at the same path shows instead of a stale copy.
                    Picasso.with(activity).invalidate(file);
                    Picasso.with(activity).load(file)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .b(2131231199)
                            .into(imagePreview);
                    imageStatusIcon.setBackground(activity.getDrawable(2131231474));
                    imageRemoveHint.setVisibility(View.VISIBLE);
                }
                else{
                    Picasso.with(activity).load(2131231473).
                            b(2131231199).into(imagePreview);
                    imageStatusIcon.setBackground(activity.getDrawable(2131231472));
                    imageRemoveHint.setVisibility(View.GONE);
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    private void openPaymentInfo(int in_index) {
        // Payment fields are copied into a fresh InvoiceDao so the payment screen edits a copy.
        // in_index goes along so the result can be routed back.
        InvoiceDao invoiceDao = new InvoiceDao();
        invoiceDao.setInvPayPalAddress(payPalAddress);
        invoiceDao.setInvMakeChequesName(chequePayee);
        invoiceDao.setInvBankName(bankName);
        invoiceDao.setInvBeneficiaryName(beneficiaryName);
        invoiceDao.setInvBeneficiaryAccountNumber(beneficiaryAccount);
        invoiceDao.setInvMakeChequesAddress(makeChequesAddress);
        invoiceDao.setInvPaymentInfoNote(paymentInfoNote);
        invoiceDao.setInvIsShowPayPalOn(showPayPal);
        invoiceDao.setInvIsShowBankTransferOn(showBankTransfer);
        invoiceDao.setInvIsShowChequesOn(showCheques);
        Intent paymentinfoIntent = new Intent(activity, InvoicePaymentinfoActivity.class);
        paymentinfoIntent.putExtra("PaymentInfoInvoiceDao",invoiceDao);
        paymentinfoIntent.putExtra("PaymentInfoIn_index",in_index);
        paymentInfoLauncher.launch(paymentinfoIntent);
    }
    private void buildDrawViewData() {
        DrawViewDataDao drawViewDataDao = new DrawViewDataDao();
        // A null invoiceType is drawn as "Invoice".
        if(invoiceType!=null){
            drawViewDataDao.setInvoiceType(invoiceType);
        }
        else{
            drawViewDataDao.setInvoiceType("Invoice");
        }

        drawViewDataDao.setInvoiceID(invoiceId);
        drawViewDataDao.setCompanyName(prefs.getString("currentCompany_Name",""));

        drawViewDataDao.setBillToName(activity.getResources().getString(R.string.billto));
        drawViewDataDao.setClientName(clientCompanyName);
        drawViewDataDao.setClientAddress1(clientAddress1);
        drawViewDataDao.setClientAddress2(clientAddress2);
        drawViewDataDao.setClientAddress3(clientAddress3);
        drawViewDataDao.setStatus(status);
        drawViewDataDao.setInvoiceNumber(invoiceNumber);
        if(invoiceDate!=null){
            drawViewDataDao.setInvoiceDate(AppUtils.formatDate(AppUtils.parseDate(invoiceDate),prefs.getInt("Date_formatIndex", 5)));
        }
        else{
            drawViewDataDao.setInvoiceDate("");
        }

        if(invoiceTerms!=null){
            drawViewDataDao.setInvoiceTerms(invoiceTerms);
        }
        else{
            drawViewDataDao.setInvoiceTerms("");
        }
        drawViewDataDao.setPoNumber(poNumber);
        // lastDueDate records dueDate as it is, even when it is null.
        lastDueDate = dueDate;
        if(dueDate!=null){
            drawViewDataDao.setInvoiceDuedate(AppUtils.formatDate(AppUtils.parseDate(dueDate),prefs.getInt("Date_formatIndex", 5)));
        }
        else{
            // With no due date, today's date is printed in the chosen date format. Index 5 is the
            // default format.
            drawViewDataDao.setInvoiceDuedate(AppUtils.formatDate(new Date(),prefs.getInt("Date_formatIndex", 5)));
        }

        drawViewDataDao.setInvocieNote(invoiceComment);
        if(subtotalText.getText().toString().trim()!=null){
            drawViewDataDao.setSubTotal(subtotalText.getText().toString().trim());
        }
        else{
            drawViewDataDao.setSubTotal(AppUtils.withCurrency(currencySymbol,"0.00"));
        }
        // Hidden discount, shipping, withholding, credit, deducted and per-item rows are sent as
        // empty strings, so the PDF omits them. Visible rows copy the text already on screen.
        if(discountLayout.getVisibility()==View.VISIBLE && customFieldView.getText().toString().trim()!=null && discountText.getText().toString().trim()!=null){
            drawViewDataDao.setDiscountPercent(AppUtils.formatAmount(discountPercent));
            drawViewDataDao.setDiscount(discountText.getText().toString().trim());
        }
        else{
            drawViewDataDao.setDiscountPercent("");
            drawViewDataDao.setDiscount("");
        }
        // taxValue and discountValue are concatenated as raw doubles. A rate of 5 prints as
        // "(5.0%)".
        drawViewDataDao.setVatStr(taxOneAbbr+"("+taxValue+"%)");
        drawViewDataDao.setVatstrSales(vatText.getText().toString().trim());
        drawViewDataDao.setTax2(taxTwoAbbr + "(" + discountValue + "%)");
        drawViewDataDao.setTax2Sales(nameLabelView.getText().toString().trim());

        drawViewDataDao.setTotal(AppUtils.withCurrency(currencySymbol,AppUtils.formatAmount(grandTotal)));
        drawViewDataDao.setPaid(AppUtils.withCurrency(currencySymbol,AppUtils.formatAmount(amountPaid)));
        drawViewDataDao.setBalanceDue(AppUtils.withCurrency(currencySymbol,AppUtils.formatAmount(balanceDue)));
        drawViewDataDao.setOriginal_balanceDue(AppUtils.withCurrency(currencySymbol,AppUtils.formatAmount(originalBalanceDue)));
        if(shippingLayout.getVisibility()==View.VISIBLE){
            drawViewDataDao.setShippingMoney(AppUtils.withCurrency(currencySymbol,AppUtils.formatAmount(shippingAmount)));
        }
        else{
            drawViewDataDao.setShippingMoney("");
        }

        if(attachmentLayout2.getVisibility()==View.VISIBLE && withholdingNameText.getText().toString().trim()!=null && commentTextView.getText().toString().trim()!=null){
            drawViewDataDao.setWithholdingtaxName(withholdingAbbr + "(" + withholdingPercent + "%)");
            drawViewDataDao.setWithholdingMoney(commentTextView.getText().toString().trim());
        }
        else{
            drawViewDataDao.setWithholdingtaxName("");
            drawViewDataDao.setWithholdingMoney("");
        }
        if(creditLayout.getVisibility()==View.VISIBLE && creditText.getText().toString().trim()!=null){
            drawViewDataDao.setCreditMoney(creditText.getText().toString().trim());
        }
        else{
            drawViewDataDao.setCreditMoney("");
        }


        drawViewDataDao.setTaxtype(taxType);

        drawViewDataDao.setFirstInvoiceTaxInclusive(taxOneInclusive);
        drawViewDataDao.setSecondInvoiceTaxInclusive(taxTwoInclusive);
        drawViewDataDao.setInvUseSubTaxTwo(useSubTaxTwo);
        drawViewDataDao.setInvTaxOneTotal(AppUtils.roundAmount(invTaxOneTotal));
        drawViewDataDao.setInvTaxTwoTotal(AppUtils.roundAmount(balanceDue2));
        drawViewDataDao.setInvUseWithHolding(useWithholding);

        if(deductedLayout.getVisibility()==View.VISIBLE && deductedAbbrText.getText().toString().trim()!=null && subtotalView.getText().toString().trim()!=null){
            drawViewDataDao.setInvDeductedAbbr(deductedAbbr+"("+deductedPercent+"%)");
            drawViewDataDao.setInvDeductedTaxTotal(subtotalView.getText().toString().trim());
        }
        else{
            drawViewDataDao.setInvDeductedAbbr("");
            drawViewDataDao.setInvDeductedTaxTotal("");
        }
        drawViewDataDao.setInvPerItemInclusive(perItemInclusive);
        if(paymentLayout.getVisibility()==View.VISIBLE && memoView.getText().toString().trim()!=null){
            drawViewDataDao.setInvPerItemTaxTotal(memoView.getText().toString().trim());
        }
        else{
            drawViewDataDao.setInvPerItemTaxTotal("");
        }


        drawViewDataDao.setShowItemDiscount(showItemDiscount);
        drawViewDataDao.setShowItemTax(showItemTax);
        drawViewDataDao.setShipTo_name(shipToName);
        drawViewDataDao.setShipTo_Address1(shipToAddress1);
        drawViewDataDao.setShipTo_Address2(shipToAddress2);
        drawViewDataDao.setShipTo_Address3(shipToAddress3);
        drawViewDataDao.setShipTrackingNumber(shipTracking);
        drawViewDataDao.setShipDate(shipDate);
        drawViewDataDao.setShipFob(shipFob);
        drawViewDataDao.setShipVia(shipVia);
        drawViewDataDao.setInvoiceSign(invoiceSignature);
        if(poNumber!=null) {
            drawViewDataDao.setPoNumber(poNumber);
        }
        else{
            drawViewDataDao.setPoNumber("");
        }
        drawViewDataDao.setPaypal_address(payPalAddress);
        drawViewDataDao.setMake_cheques(chequePayee);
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
        // The pay date comes from the first payment record. With no payments, lastClientKey keeps
        // its previous value.
        if(payHistories.size()>0){
            lastClientKey = payHistories.get(0).getPayDate();
        }
        drawViewDataDao.setPayDate(lastClientKey);
        // The application-level lists are replaced wholesale with this activity's current
        // attachments and logs. Other screens read these shared lists.
        app.deletedAttachmentDaos.clear();
        app.deletedAttachmentDaos.addAll(attachments);



        app.failedLogDaos.clear();
        app.failedLogDaos.addAll(logs);

        // The assembled data is handed over through the application object, not through an intent.
        app.setDrawViewDataDao(drawViewDataDao);
    }

    private void resetLoadingState() {
        // The animation is cancelled and cleared before the spinner is hidden, so the view stops
        // animating once the PDF shows.
        if(rotateAnimation!=null){
            rotateAnimation.cancel();
        }
        rotateAnimation = null;
        loadingIcon.clearAnimation();
        pdfLoadingLayout.setVisibility(View.GONE);
        pdfView.setVisibility(View.VISIBLE);
    }

    private void loadPdf(File pdfFile) {
        AppLog.logDebug("pdffile:"+pdfFile.getAbsolutePath());
        pdfView.fromFile(pdfFile)
                .a(0)
                .f(new PdfDrawListener() {
                    @Override
                    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {
                        // When zoomed in and isSaved is false, all four margins stay at their
                        // initial 0, so the page fills the layout.
                        if(pdfView.getZoom()>1){
                            float order = 0;
                            float innertop = 0 ;
                            float innerleft = 0 ;
                            float innerright = 0 ;
                            float innerbottom = 0 ;

                            // Margins shrink as the page is zoomed in, down to zero
                            if(isSaved){
                                // order is how far the zoom goes past 1. At zoom 1.1, order is
                                // 0.1, so the margins are top 38 - 25.3 = 12.7, bottom 90 - 60 =
                                // 30, and left/right 20 - 13.3 = 6.7 dp. Near zoom 1.15 all four
                                // reach 0.
                                order = pdfView.getZoom() - 1;
                                innertop = 38 - 253 * order;

                                innerbottom = 90 - 600 * order;

                                innerleft = 20 - 133 * order;

                                innerright = 20 - 133 * order;

                                // Clamping keeps a margin from going negative once the zoom is
                                // high enough.
                                if(innertop<=0){
                                    innertop = 0;
                                }
                                if(innerleft<=0){
                                    innerleft = 0;
                                }
                                if(innerright<=0){
                                    innerright = 0;
                                }
                                if(innerbottom<=0){
                                    innerbottom = 0;
                                }
                            }

                            pdfLayoutParams.setMargins(AppUtils.dpToPx(activity,innerleft),AppUtils.dpToPx(activity,innertop),
                                    AppUtils.dpToPx(activity,innerright),AppUtils.dpToPx(activity,innerbottom));
                            pdfView.setLayoutParams(pdfLayoutParams);
                        }
                        else{
                            // At zoom 1 or below, the margins depend on isSaved: 20/38/20/90 dp
                            // when true, 7/5/7/9 dp otherwise. These are also the starting values
                            // of the zoom formula above.
                            if(isSaved){
                                pdfLayoutParams.setMargins(AppUtils.dpToPx(activity,20),AppUtils.dpToPx(activity,38),
                                        AppUtils.dpToPx(activity,20),AppUtils.dpToPx(activity,90));
                            }
                            else{
                                pdfLayoutParams.setMargins(AppUtils.dpToPx(activity,7),AppUtils.dpToPx(activity,5),
                                        AppUtils.dpToPx(activity,7),AppUtils.dpToPx(activity,9));
                            }

                            pdfView.setLayoutParams(pdfLayoutParams);
                        }
                    }
                })
                .h(new PdfPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {
                        companyLabelView.setVisibility(View.VISIBLE);
                        // page is zero-based, so 1 is added for display. The first of 5 pages
                        // shows "1 / 5".
                        companyLabelView.setText((page+1)+ " / " +pageCount);
                    }
                })
                .k(false)
                .c(true)
                .b(false)
                .d(new PdfPageScrollHandler(pdfView))
                .g(new PageChangeListener() {
                    @Override
                    public void onPageChange(int page) {
                        Message msg = new Message();
                        // what = 1000 is the message code this activity's Handler.Callback
                        // receives on every page change.
                        msg.what = 1000;
                        handler.sendMessage(msg);
                    }
                })
                .i(new PdfPageErrorListener() {
                    @Override
                    public void onError(int page, Throwable t) {
                    }
                })
                .j(new PdfTapListener() {
                    @Override
                    public boolean onTap(MotionEvent e) {
                        // Each tap flips isSaved and shows or hides loadingLayout to match. The
                        // next redraw then picks the margin set for the new state.
                        if(isSaved){
                            isSaved = false;
                            loadingLayout.setVisibility(View.GONE);
                        }
                        else{
                            isSaved = true;
                            loadingLayout.setVisibility(View.VISIBLE);
                        }

                        // Returning false leaves the tap unconsumed, so the viewer still handles
                        // it.
                        return false;
                    }
                })
                .e();

        pdfView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                AppLog.logDebug("scrollX:"+i+",scrollY:"+i1+",oldScrollX:"+i2+",oldScrollY:"+i3);
            }
        });

        pdfView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i1, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
            }
        });
    }

    private void openAttachmentDetails(int i) {
        Intent intent = new Intent(activity, AttachmentDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("AttachmentDao", attachments.get(i));
        intent.putExtras(bundle);
        // The position travels with the attachment so the returned result can update the same list
        // entry.
        intent.putExtra("Attachment_Position",i);
        attachmentLauncher.launch(intent);
    }



    private void applyClient(ClientDao clientDao) {
        client = clientDao;
        // A null client clears the client field but leaves every derived field unchanged.
        if (clientDao != null) {
            clientDBID = clientDao.getClientDBID();
            clientSelected = true;
            clientCompanyName = clientDao.getCompany();
            // Null address parts keep the previous values and are not blanked.
            if (clientDao.getBillingAreaAddress() != null) {
                clientAddress1 = clientDao.getBillingAreaAddress();
            }
            if (clientDao.getBillingCityAddress() != null) {
                clientAddress2 = clientDao.getBillingCityAddress();
            }
            if (clientDao.getBillingCountryAddress() != null) {
                clientAddress3 = clientDao.getBillingCountryAddress();
            }
            if (clientDao.getShippingTo() != null) {
                shipToName = clientDao.getShippingTo();
            }
            if (clientDao.getShippingAreaAddress() != null) {
                shipToAddress1 = clientDao.getShippingAreaAddress();
            }
            if (clientDao.getShippingCityAddress() != null) {
                shipToAddress2 = clientDao.getShippingCityAddress();
            }
            if (clientDao.getShippingCounrtyAddress() != null) {
                shipToAddress3 = clientDao.getShippingCounrtyAddress();
            }
            // Only invoices take terms from the client. The due date is recomputed from the
            // invoice date, and commit writes the preferences synchronously.
            if ("Invoice".equals(invoiceType)) {
                Calendar calendar_ins = Calendar.getInstance();
                calendar_ins.setTime(AppUtils.parseDate(invoiceDate));
                invoiceTerms = AppUtils.normalizeTerms(clientDao.getTerms());
                prefsEditor.putString("invoiceTerms", invoiceTerms);
                int position = -1;
                // Scans every terms option and keeps the last one whose label matches. If none
                // matches, position stays -1 and is still passed to getTermsDays.
                for (int t = 0; t < AppUtils.getTermsOptions(activity).length; t++) {
                    if (AppUtils.getTermsLabel(activity, invoiceTerms).equals(AppUtils.getTermsOptions(activity)[t])) {
                        position = t;
                    }
                }
                // Due date is the invoice date plus the number of days for the matched terms.
                // Calendar is lenient by default, so an overflowing day rolls into the next month:
                // the 10th of a 30-day month plus 30 days gives the 10th of the following month.
                calendar_ins.set(Calendar.DATE, calendar_ins.get(Calendar.DATE) + AppUtils.getTermsDays(position));
                prefsEditor.putString("invoiceDue",
                        AppUtils.formatDateTime(calendar_ins.getTime()));
                prefsEditor.commit();
            }
            app.setClientEmail(clientDao.getEmail());

            // The list shows just the chosen client. The adapter is created once and refreshed
            // afterwards.
            clientList2.clear();
            clientList2.add(clientDao);
            clientList.g();

            if (clientAdapter != null) {
                clientAdapter.notifyDataSetChanged();
            } else {
                clientAdapter = new InvoiceAddClientsAdapter(activity,
                        clientList2);
                clientList.setAdapter(clientAdapter);
            }
        }
    }

    private void cleanUpAndFinish() {
        // Attachment image files are deleted from disk before the activity closes. Missing files
        // are skipped.
        for (int m = 0; m < attachments.size(); m++) {
            File file = new File(attachments.get(m).getImagePath());
            if (file.exists()) {
                file.delete();
            }
        }
        // The signature path is only deleted when it is set and non-empty.
        if(invoiceSignature!=null && !"".equals(invoiceSignature)){
            File file = new File(invoiceSignature);
            if (file.exists()) {
                file.delete();
            }
        }

        // Every payment record is stamped with the current time, flagged for sync and update, and
        // saved back.
        for (int n = 0; n < payHistories.size(); n++) {
            PayHistoryDao payHistoryDao = payHistories.get(n);
            payHistoryDao.setAccessDate(AppUtils.formatDateTime(new Date(System.currentTimeMillis())));
            payHistoryDao.setSyncStatus(1);
            payHistoryDao.setUpdataTag(1);
            dataManager.insertPayHistory(payHistoryDao);
        }

        int position = -1;
        // Logs and items are read with the same index i. This assumes items is in the same order
        // as logs and holds at least as many entries.
        for (int i = 0; i < logs.size(); i++) {
            // Entries with a null status or status "Item" are skipped. Only "Time" and "Expense"
            // logs release their linked entries.
            if (logs.get(i).getLogStatus() != null && !"Item".equals(logs.get(i).getLogStatus())) {
                if ("Time".equals(logs.get(i).getLogStatus())) {
                    for (int n = 0; n < timeEntries.size(); n++) {
                        if(items.get(i).getItemsDBID() != null && !"".equals(items.get(i).getItemsDBID())
                                && timeEntries.get(n).getTimeID() != null && timeEntries.get(n).getTimeID().equals(items.get(i).getItemsDBID())){
                            // A linked entry that has a client goes back to "Unbilled". One
                            // without a client becomes "Waitbilled". Both are written to the
                            // database.
                            if(timeEntries.get(n).getWhichClient()!=null&&!"".equals(timeEntries.get(n).getWhichClient())){
                                timeEntries.get(n).setStatus("Unbilled");
                                dataManager.updateTime(timeEntries.get(n));
                            }
                            else{
                                timeEntries.get(n).setStatus("Waitbilled");
                                dataManager.updateTime(timeEntries.get(n));
                            }

                            // selectedItemId must be non-null once a match is found. position ends
                            // up as the last matching index in timeEntries.
                            if (selectedItemId.equals(timeEntries.get(n).getTimeID())) {
                                position = n;
                            }
                        }
                    }
                } else if ("Expense".equals(logs.get(i).getLogStatus())) {
                    if(items.get(i).getItemsDBID() != null && !"".equals(items.get(i).getItemsDBID())){
                        // An expense item may carry several expense ids joined by commas. Each id
                        // is matched against expenseEntries separately.
                        String[] ExpenseIDS =items.get(i).getItemsDBID().split(",");

                        for(int o=0;ExpenseIDS.length>o;o++){
                            for(int m=0;m<expenseEntries.size();m++){
                                if(ExpenseIDS[o]!=null&&expenseEntries.get(m).getExpenseID()!=null&&expenseEntries.get(m).getExpenseID().equals(ExpenseIDS[o])){
                                    if(expenseEntries.get(m).getWhichClient()!=null&&!"".equals(expenseEntries.get(m).getWhichClient())){
                                        expenseEntries.get(m).setStatus("Unbilled");
                                        dataManager.updateExpense(expenseEntries.get(m));
                                    }
                                    else{
                                        expenseEntries.get(m).setStatus("Waitbilled");
                                        dataManager.updateExpense(expenseEntries.get(m));
                                    }

                                    // position is shared with the time loop, so it holds the index
                                    // of the most recent match in either list.
                                    if (selectedItemId.equals(expenseEntries.get(m).getExpenseID())) {
                                        position = m;
                                    }
                                }
                            }

                        }
                    }

                }
            }
        }
        // sourceType alone decides whether position indexes expenseEntries or timeEntries when the
        // detail screen is opened.
        if(position!=-1){
            if ("Expenses".equals(sourceType)) {
                Intent intent = new Intent(activity, ExpenseDetailActivity.class);
                intent.putExtra("ExpenseDao", expenseEntries.get(position));
                startActivity(intent);
            } else if ("MyTime".equals(sourceType)) {
                Intent intent = new Intent(activity, TimeDetailActivity.class);
                intent.putExtra("TimeDao", timeEntries.get(position));
                startActivity(intent);
            }
        }

        // The shared lists on the application object are emptied before finish, so the next screen
        // does not see this invoice's pending items.
        app.deletedLogDaos.clear();
        app.deletedItemDaos.clear();
        app.attachmentDaos.clear();
        finish();
    }

}
