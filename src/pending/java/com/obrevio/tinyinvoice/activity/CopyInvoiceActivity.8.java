package com.obrevio.tinyinvoice.activity;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import app.dragdrop.ItemTouchStateListener;
import app.dragdrop.SwipeListener;
import app.util.AppUtils;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.adpter.InvoiceLogsAdapter;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.view.MyScrollView11;
import com.obrevio.tinyinvoice.view.RecyclerViewNoBugLinearLayoutManager;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.appbar.AppBarLayout;
import com.yanzhenjie.recyclerview.swipe.OnItemClickListener;
import com.yanzhenjie.recyclerview.swipe.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeRecyclerView;
import java.util.ArrayList;

/**
 * Screen for copying an invoice. It handles its own view clicks, app bar offset changes and
 * Handler messages, so one instance serves as the listener for many views.
 */
public class CopyInvoiceActivity extends BaseActivity implements View.OnClickListener , AppBarLayout.OnOffsetChangedListener, Handler.Callback {

    private int discountType;
    /**
     * Starts empty rather than null, so code can add to or iterate it without a null check.
     */
    private ArrayList<String> attachmentPaths = new ArrayList<String>();

    private InvoiceLogsAdapter  logsAdapter;
    private SharedPreferences preferences;
    private CopyInvoiceActivity activity;
    private MyApplication app;
    private com.obrevio.tinyinvoice.dao.InvoiceDao invoiceDao;
    private ImageView logoImage;
    private ImageView logoView;
    private TextView logoDeleteIcon;
    private ImageView imageView;
    private ImageView addImageView;
    private ImageView emailImage;
    private ImageView estimateIcon ;
    private ImageView invoiceIcon;
    private ImageView paymentIcon;
    private ImageView scanCodeImage;
    private ImageView attachmentImage;


    private SwipeRecyclerView itemsRecycler;
    private SwipeRecyclerView clientList;
    private SwipeRecyclerView attachmentList;

    private ConstraintLayout contentLayout;
    private RelativeLayout contentLayout2;
    private RelativeLayout actionLayout;
    private RelativeLayout emptyLayout;
    private RelativeLayout paidRow;
    private RelativeLayout paymentLayout;
    private ConstraintLayout detailLayout;
    private ConstraintLayout clientLayout;
    private MyScrollView11 scrollView;
    private RecyclerViewNoBugLinearLayoutManager layoutManager;

    private TextView creditText;
    private TextView clientText;
    private ImageView closeImage;
    private TextView dateText;
    private TextView headerText;
    private TextView paidDateText;
    private TextView addItemText;
    private TextView esTotalText;
    private TextView noteText;
    private TextView finalAmountView;
    private TextView noteTitle;
    private TextView totalTitle;
    private TextView paidAmountText;
    private TextView esTotalAmountText;
    private TextView historyText;
    private TextView convertInvoiceText;
    private TextView balanceDueText;
    private TextView amountDueView;
    private TextView subTotalText;
    private TextView invoiceNumberText;
    private TextView noteLine;
    private TextView firstDividerLine;
    private TextView secondDividerLine;
    private TextView termsLabel;
    private TextView addPaymentText;
    private TextView attachmentTitle;
    private TextView checkTitleBottomTextView;
    private TextView payPalAddressTitle;
    private TextView bankTransferTitle;
    private TextView paymentInfoTitle;
    private TextView balanceText;
    private TextView paidTitle;
    private TextView subtotalTitle;
    private TextView secondaryTaxTitle;
    private TextView primaryTaxTitle;
    private TextView customTaxTitle;
    private TextView surchargeTitle;
    private TextView shippingTitle;
    private TextView creditTitle;
    private TextView perItemTitle;
    private TextView discountLabel;
    private TextView secondaryTaxLabel;
    private TextView primaryTaxLabel;
    private TextView surchargeRateView;
    private TextView customTaxRateView;
    private TextView creditLabel;
    private TextView paidLine;
    private TextView attachmentLine;
    private TextView paymentInfoLine;
    private TextView signatureLine;
    private TextView statusText;
    private TextView companyAddText;
    private TextView bcAddText;
    private TextView addAttachmentText;
    private TextView perItemLine;
    private TextView perItemTaxText;
    private TextView shippingLine;
    private TextView shippingAmountView;
    private TextView discountAmountText;
    private TextView secondaryTaxAmountView;
    private TextView primaryTaxAmountView;
    private TextView customTaxAmountView;
    private TextView bankNameTitle;
    private TextView secondaryTaxSeparator;
    private TextView primaryTaxSeparator;
    private TextView compoundTaxAmountView;
    private TextView compoundTaxSeparator;
    private TextView customTaxSeparator;
    private TextView companyInfoText;
    private TextView bankNameText;
    private TextView bcInfoText;
    private Drawable paidIcon;
    private ConstraintLayout payPalLayout;
    private ConstraintLayout bankTransferLayout;
    private ConstraintLayout byChequeLayout;
    private ConstraintLayout signatureContainer;
    private ConstraintLayout  footerLayout2;
    private ConstraintLayout  calculateLayout;
    private ConstraintLayout footerLayout;
    private ImageView companyCheckIcon;
    private ImageView bankTransferShowImage;
    private ImageView bcCheckIcon;
    private ImageView moreImage;
    private LinearLayout bottomLayout;
    private LinearLayout paymentInfoLayout;
    private LinearLayout attachmentLayout;
    private LinearLayout signatureLayout;
    private RelativeLayout subtotalRow;
    private RelativeLayout primaryTaxRow;
    private RelativeLayout secondaryTaxRow;
    private RelativeLayout surchargeRow;
    private RelativeLayout customTaxRow;
    private RelativeLayout shippingRow;
    private RelativeLayout creditLayout;
    private RelativeLayout invoiceNumberRow;
    private RelativeLayout perItemRow;
    private RelativeLayout bankNameRow;
    private RelativeLayout companyInfoLayout;
    private RelativeLayout bcInfoLayout;
    private RelativeLayout discountLayout;
    private HorizontalScrollView paymentInfoScroll;

    /**
     * The item swipe and move listeners are handed to the items list during initView. They must be
     * assigned before that call.
     */
    private SwipeListener itemStateListener;
    private ItemTouchStateListener itemMoveListener;

    private ConstraintLayout bottomActionLayout;
    private ImageView previewCloseImage;
    private TextView previewMoveLogo;
    private TextView previewTemplate;
    private TextView invoiceNumberLabel;
    private RelativeLayout pdfEmptyLayout;
    private PDFView pdfView;
    private RelativeLayout.LayoutParams pdfLayoutParams;
    private ConstraintLayout previewEditLabelsLayout;
    private TextView previewEditLabels;
    private TextView pageIndicatorText;

    private RelativeLayout loadingLayout;
    private ImageView loadingIcon;

    private String dueDate;
    /**
     * The menu and click listeners for the three lists are passed by value in initView. Each one
     * must be set before initView runs.
     */
    private OnItemMenuClickListener  itemMenuClickListener;

    private OnItemClickListener itemClickListener;
    private OnItemMenuClickListener  itemsMenuClickListener;
    private OnItemClickListener itemsClickListener;
    private OnItemMenuClickListener  attachmentMenuClickListener;
    private OnItemClickListener attachmentClickListener;
    /**
     * One menu creator is shared by all three swipe lists, so every list shows the same swipe
     * menu.
     */
    private SwipeMenuCreator swipeMenuCreator;


    /**
     * Looks up and wires every view of the copy-invoice screen. The activity, preferences, app and
     * all listener fields must already be set before this runs. Each setter below receives the
     * field's value at call time, so a listener assigned later is never seen by the lists. If a
     * listener is still null here, null is what gets stored.
     */
    private void initView() {
        // The drawable is fetched once here and reused. getDrawable can return null, and the next
        // line would then throw.
        paidIcon = ContextCompat.getDrawable(activity, 2131231474);
        // A drawable starts with empty bounds and draws nothing until bounds are set. Using its
        // minimum size keeps it at its natural size wherever it is drawn manually or set as a
        // compound drawable.
        paidIcon.setBounds(0, 0, paidIcon.getMinimumWidth(), paidIcon.getMinimumHeight());

        contentLayout = (ConstraintLayout) findViewById(R.id.invoice_topbar);
        closeImage = (ImageView) findViewById(R.id.close);
        headerText = (TextView) findViewById(R.id.preview);
        detailLayout = (ConstraintLayout) findViewById(R.id.invoice_head);
        invoiceNumberRow = (RelativeLayout) findViewById(R.id.invoice_number_rl);
        invoiceNumberText = (TextView) findViewById(R.id.invoice_number_textview);
        footerLayout=(ConstraintLayout) findViewById(R.id.number_date_cl);
        dateText = (TextView) findViewById(R.id.date_textview);
        statusText = (TextView) findViewById(R.id.status_textview);
        scrollView = (MyScrollView11) findViewById(R.id.scrollview);
        clientLayout = (ConstraintLayout) findViewById(R.id.client_cl);
        addImageView = (ImageView) findViewById(R.id.client_iamgeview);
        clientText = (TextView) findViewById(R.id.client_textview);
        clientList = (SwipeRecyclerView) findViewById(R.id.clients_recyclerview);
        // Each RecyclerView gets a fresh layout manager because one LayoutManager can only be
        // attached to one RecyclerView at a time. The shared field is overwritten on each use, so
        // after this method it holds the attachment list's manager.
        layoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
        clientList.setLayoutManager(layoutManager);
        clientList.setOnItemClickListener(itemClickListener);
        clientList.setLongPressDragEnabled(false);
        clientList.setItemViewSwipeEnabled(false);
        clientList.setSwipeMenuCreator(swipeMenuCreator);
        clientList.setOnItemMenuClickListener(itemMenuClickListener);
        clientList.setMeasureEnabled(false);
        itemsRecycler = (SwipeRecyclerView) findViewById(R.id.items_recyclerview);

        // Must be a new instance rather than the client list's. Reusing that one would attach the
        // same manager to a second RecyclerView.
        layoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
        itemsRecycler.setLayoutManager(layoutManager);
        // Of the three lists, only the items list allows long-press dragging. The move and state
        // listeners set below exist only for it, so rows can be reordered.
        itemsRecycler.setLongPressDragEnabled(true);
        itemsRecycler.setItemViewSwipeEnabled(false);
        itemsRecycler.setSwipeMenuCreator(swipeMenuCreator);
        itemsRecycler.setOnItemMenuClickListener(itemsMenuClickListener);
        itemsRecycler.setOnItemClickListener(itemsClickListener);
        itemsRecycler.setOnItemMoveListener(itemMoveListener);
        itemsRecycler.setOnItemStateChangedListener(itemStateListener);
        itemsRecycler.setMeasureEnabled(true);

        itemsRecycler.setVisibility(View.VISIBLE);

        addItemText = (TextView) findViewById(R.id.additem_textview);
        scanCodeImage = (ImageView) findViewById(R.id.scancode);
        // The listener only reacts to touches and never consumes them. Returning false below
        // leaves scrolling and child clicks to the scroll view.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The null checks keep the listener from depending on the order in which the
                    // lists are created in this method.
                    if (attachmentList != null){
                        attachmentList.g();
                    }
                    if (clientList != null){
                        clientList.g();
                    }
                }else if (event.getAction() == MotionEvent.ACTION_UP){
                    // load the next page of logs
                    if (logsAdapter != null && logsAdapter.pageSize < app.deletedLogDaos.size()) {
                        logsAdapter.pageSize += 15;
                        // A full refresh is used because the whole visible range changes, not a
                        // single row.
                        logsAdapter.notifyDataSetChanged();
                    }

                }else {
                    // Other actions such as MOVE and CANCEL fall through with no effect.
                    event.getAction();
                }

                // Returning false lets the touch continue to the scroll view.
                return false;
            }
        });


        calculateLayout = (ConstraintLayout) findViewById(R.id.invoice_calculate);

        subtotalRow = (RelativeLayout) findViewById(R.id.subtotal_rl);
        subtotalTitle = (TextView) findViewById(R.id.subtotal_title);
        subTotalText = (TextView) findViewById(R.id.subtotal_textview);

        firstDividerLine = (TextView) findViewById(R.id.line1);
        discountLayout = (RelativeLayout) findViewById(R.id.discount_rl);
        discountLabel = (TextView) findViewById(R.id.discount_title);
        discountAmountText = (TextView) findViewById(R.id.discount_textview);

        secondDividerLine = (TextView) findViewById(R.id.line2);

        primaryTaxRow = (RelativeLayout) findViewById(R.id.vat_rl);
        primaryTaxTitle = (TextView) findViewById(R.id.vat_title);
        primaryTaxLabel = (TextView) findViewById(R.id.vat_title_text);
        primaryTaxAmountView = (TextView) findViewById(R.id.vat_textview);
        primaryTaxSeparator = (TextView) findViewById(R.id.vat_line);

        secondaryTaxRow = (RelativeLayout) findViewById(R.id.tax_rl);
        secondaryTaxTitle = (TextView) findViewById(R.id.tax_title);
        secondaryTaxLabel = (TextView) findViewById(R.id.tax_title_text);
        secondaryTaxAmountView = (TextView) findViewById(R.id.tax_textview);
        secondaryTaxSeparator = (TextView) findViewById(R.id.tax_line);

        surchargeRow = (RelativeLayout) findViewById(R.id.withholding_rl);
        surchargeTitle = (TextView) findViewById(R.id.withholding_title);
        surchargeRateView = (TextView) findViewById(R.id.withholding_title_text);
        compoundTaxAmountView = (TextView) findViewById(R.id.withholding_textview);
        compoundTaxSeparator = (TextView) findViewById(R.id.withholding_line);

        customTaxRow = (RelativeLayout) findViewById(R.id.deducted_rl);
        customTaxTitle = (TextView) findViewById(R.id.deducted_title);
        customTaxRateView = (TextView) findViewById(R.id.deducted_title_text);
        customTaxAmountView = (TextView) findViewById(R.id.deducted_textview);
        customTaxSeparator = (TextView) findViewById(R.id.deducted_line);

        perItemRow = (RelativeLayout) findViewById(R.id.perItem_rl);
        perItemTitle = (TextView) findViewById(R.id.perItem_title);
        perItemTaxText = (TextView) findViewById(R.id.perItem_textview);
        perItemLine = (TextView) findViewById(R.id.perItem_line);

        shippingRow = (RelativeLayout) findViewById(R.id.shipping_rl);
        shippingTitle = (TextView) findViewById(R.id.shipping_title);
        shippingAmountView = (TextView) findViewById(R.id.shipping_textview);
        shippingLine = (TextView) findViewById(R.id.line5);

        creditLayout = (RelativeLayout) findViewById(R.id.credit_rl);
        creditTitle = (TextView) findViewById(R.id.credit_title);
        creditText = (TextView) findViewById(R.id.credit_textview);
        creditLabel = (TextView) findViewById(R.id.line6);

        paymentLayout = (RelativeLayout) findViewById(R.id.total_rl);
        totalTitle = (TextView) findViewById(R.id.total_title);
        finalAmountView = (TextView) findViewById(R.id.total_textview);
        termsLabel = (TextView) findViewById(R.id.line7);

        paidRow = (RelativeLayout) findViewById(R.id.paid_rl);
        contentLayout2 = (RelativeLayout) findViewById(R.id.paid_title_rl);
        paidTitle = (TextView) findViewById(R.id.paid_title);
        paidDateText = (TextView) findViewById(R.id.paid_date_text);
        paidAmountText = (TextView) findViewById(R.id.paid_textview);
        paidLine = (TextView) findViewById(R.id.line8);
        addPaymentText = (TextView) findViewById(R.id.addPayment_textview);

        noteTitle = (TextView) findViewById(R.id.note_title);
        noteText = (TextView) findViewById(R.id.note_textview);
        noteLine = (TextView) findViewById(R.id.note_line);

        paymentInfoLayout = (LinearLayout) findViewById(R.id.invoice_paymentInfo);
        paymentInfoTitle = (TextView) findViewById(R.id.paymentInfo_title);
        paymentInfoScroll = (HorizontalScrollView) findViewById(R.id.paymentInfo_ScrollView) ;

        payPalLayout = (ConstraintLayout) findViewById(R.id.via_payPal_cl);
        companyAddText = (TextView) findViewById(R.id.via_payPal_title);
        companyInfoLayout = (RelativeLayout) findViewById(R.id.payPal_address_rl);
        payPalAddressTitle = (TextView) findViewById(R.id.payPal_address_title);
        companyInfoText = (TextView) findViewById(R.id.payPal_address_text);
        companyCheckIcon = (ImageView) findViewById(R.id.paypal_show_image);

        bankTransferLayout = (ConstraintLayout) findViewById(R.id.bank_transfer_cl);
        bankTransferTitle = (TextView) findViewById(R.id.bank_transfer_title);
        bankNameRow = (RelativeLayout) findViewById(R.id.bank_name_rl);
        bankNameTitle = (TextView) findViewById(R.id.bank_name_title);
        bankNameText = (TextView) findViewById(R.id.bank_name_text);

        bankTransferShowImage = (ImageView) findViewById(R.id.bank_transfer_show_image);
        byChequeLayout = (ConstraintLayout) findViewById(R.id.by_cheque_cl);
        checkTitleBottomTextView = (TextView) findViewById(R.id.by_cheque_title);


        bcInfoLayout = (RelativeLayout) findViewById(R.id.make_cheques_to_rl);
        bcAddText = (TextView) findViewById(R.id.make_cheques_to_title);
        bcInfoText = (TextView) findViewById(R.id.make_cheques_to_text);
        bcCheckIcon = (ImageView) findViewById(R.id.by_cheque_show_image);
        paymentInfoLine = (TextView) findViewById(R.id.paymentInfo_line);

        attachmentLayout = (LinearLayout) findViewById(R.id.invoice_attachment);
        attachmentTitle = (TextView) findViewById(R.id.attachment_title);
        attachmentImage = (ImageView) findViewById(R.id.attachment_imageview);
        attachmentList = (SwipeRecyclerView) findViewById(R.id.attachment_recyclerview);
        attachmentLine = (TextView) findViewById(R.id.attachment_line);
        addAttachmentText = (TextView) findViewById(R.id.add_attachment_textview);
        // This is the third and last assignment of the field. Code reading layoutManager after
        // init therefore gets the attachment list's manager, not the items list's.
        layoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
        attachmentList.setLayoutManager(layoutManager);
        attachmentList.setOnItemClickListener(attachmentClickListener);
        attachmentList.setLongPressDragEnabled(false);
        attachmentList.setItemViewSwipeEnabled(false);
        attachmentList.setSwipeMenuCreator(swipeMenuCreator);
        attachmentList.setOnItemMenuClickListener(attachmentMenuClickListener);
        attachmentList.setMeasureEnabled(false);

        signatureLayout = (LinearLayout) findViewById(R.id.invoice_signature);
        balanceText = (TextView) findViewById(R.id.signature_title);
        signatureContainer = (ConstraintLayout) findViewById(R.id.signature_cl);
        logoImage = (ImageView) findViewById(R.id.signature_imageview);
        imageView = (ImageView) findViewById(R.id.signature_show_image);
        signatureLine = (TextView) findViewById(R.id.signature_line);
        logoDeleteIcon = (TextView) findViewById(R.id.remove_signature_textview);

        logoView = (ImageView) findViewById(R.id.paid_image);

        bottomLayout = (LinearLayout) findViewById(R.id.bottom_ll);
        actionLayout = (RelativeLayout) findViewById(R.id.balance_rl);
        balanceDueText = (TextView) findViewById(R.id.balanceDue_textview);
        amountDueView = (TextView) findViewById(R.id.balanceDue_amount_textview);
        emptyLayout =(RelativeLayout)findViewById(R.id.es_total_rl);
        esTotalText = (TextView) findViewById(R.id.es_total_textview);
        esTotalAmountText = (TextView) findViewById(R.id.es_total_amount_textview);

        footerLayout2 = (ConstraintLayout) findViewById(R.id.bottom_bar);
        historyText = (TextView) findViewById(R.id.history_textview);
        convertInvoiceText = (TextView) findViewById(R.id.convert_invoice_textview);

        emailImage = (ImageView) findViewById(R.id.email_imageview);
        estimateIcon = (ImageView) findViewById(R.id.sms_imageview);
        invoiceIcon = (ImageView) findViewById(R.id.paid_imageview);
        paymentIcon = (ImageView) findViewById(R.id.payment_imageview);
        moreImage = (ImageView) findViewById(R.id. more_imageview);

        // Shipping fields are hidden unless the setting was turned on; a missing key counts as
        // off. The row and its divider line are always shown or hidden together so no stray line
        // is left behind.
        if(preferences.getBoolean("setting_shippingfields", false)){
            shippingRow.setVisibility(View.VISIBLE);
            shippingLine.setVisibility(View.VISIBLE);
        }else {
            shippingRow.setVisibility(View.GONE);
            shippingLine.setVisibility(View.GONE);
        }

        bottomActionLayout = (ConstraintLayout) findViewById(R.id.invoice_preview_topbar);
        previewCloseImage = (ImageView) findViewById(R.id.invoice_preview_close);
        previewMoveLogo = (TextView) findViewById(R.id.preview_move_logo);
        previewTemplate = (TextView) findViewById(R.id.preview_template);
        invoiceNumberLabel = (TextView) findViewById(R.id.preview_invoice_number_textview);
        pdfEmptyLayout = (RelativeLayout) findViewById(R.id.pdf_preview_rl);
        pdfView = findViewById(R.id.pdfview);

        // The PDF preview fills its parent minus fixed margins. The margins are converted from dp
        // so they look the same across screen densities. The larger bottom margin keeps the pages
        // clear of the area below the preview.
        pdfLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pdfLayoutParams.setMargins(AppUtils.dpToPx(activity,20), AppUtils.dpToPx(activity,38), AppUtils.dpToPx(activity,20), AppUtils.dpToPx(activity,90));
        pdfView.setLayoutParams(pdfLayoutParams);
        previewEditLabelsLayout = (ConstraintLayout) findViewById(R.id.preview_edit_labels_cl);
        previewEditLabels = (TextView) findViewById(R.id.preview_edit_labels);
        pageIndicatorText = (TextView) findViewById(R.id.preview_viewpagerpages);

        // The preview bar buttons use their own listeners, while the editing controls go through
        // this activity's onClick. Changing either one does not affect the other.
        previewCloseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the preview returns to the edit layout and does not finish the activity.
                showEditLayout();
            }
        });

        previewMoveLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCompanyLogoPicker();
            }
        });
        previewTemplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPdfChangeStyle();
            }
        });

        previewEditLabelsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLabels();
            }
        });
        loadingLayout = (RelativeLayout)findViewById(R.id.pdf_loading_rl);
        loadingIcon = (ImageView)findViewById(R.id.loading_imageview);
        // From here on, every view shares the activity's onClick, which has to tell them apart by
        // view id. A view added here without a matching branch there does nothing when clicked.
        closeImage.setOnClickListener(this);
        headerText.setOnClickListener(this);
        invoiceNumberRow.setOnClickListener(this);
        footerLayout.setOnClickListener(this);
        clientLayout.setOnClickListener(this);
        addItemText.setOnClickListener(this);
        scanCodeImage.setOnClickListener(this);
        discountLayout.setOnClickListener(this);
        secondaryTaxRow.setOnClickListener(this);
        primaryTaxRow.setOnClickListener(this);
        surchargeRow.setOnClickListener(this);
        customTaxRow.setOnClickListener(this);
        perItemRow.setOnClickListener(this);
        shippingRow.setOnClickListener(this);
        creditLayout.setOnClickListener(this);
        paidRow.setOnClickListener(this);
        addPaymentText.setOnClickListener(this);
        noteText.setOnClickListener(this);
        payPalLayout.setOnClickListener(this);
        bankTransferLayout.setOnClickListener(this);
        byChequeLayout.setOnClickListener(this);
        attachmentImage.setOnClickListener(this);
        addAttachmentText.setOnClickListener(this);
        signatureContainer.setOnClickListener(this);
        logoDeleteIcon.setOnClickListener(this);
        historyText.setOnClickListener(this);
        convertInvoiceText.setOnClickListener(this);

        emailImage.setOnClickListener(this);
        estimateIcon.setOnClickListener(this);
        invoiceIcon.setOnClickListener(this);
        paymentIcon.setOnClickListener(this);
        moreImage.setOnClickListener(this);
    }

}
