package com.obrevio.tinyinvoice.activity;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.AttachmentDao;
import com.obrevio.tinyinvoice.view.MyScrollView11;
import com.obrevio.tinyinvoice.view.RecyclerViewNoBugLinearLayoutManager;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.appbar.AppBarLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.swipe.e_2;
import com.yanzhenjie.recyclerview.swipe.g_2;
import com.yanzhenjie.recyclerview.swipe.p_2;

import java.io.File;
import java.util.ArrayList;

import app.dragdrop.ItemTouchStateListener;
import app.dragdrop.SwipeListener;
import app.util.AppUtils;

/**
 * The activity is its own click listener, Handler callback and app-bar offset listener. This means
 * a single onClick, handleMessage and onOffsetChanged serve all of those sources.
 */
public class NewInvoicesActivity extends BaseActivity implements View.OnClickListener, Handler.Callback,
        AppBarLayout.OnOffsetChangedListener {

    private RelativeLayout withholdingLayout;
    private TextView byChequeTitle;
    private TextView withholdingTitle;
    private RelativeLayout makeChequesToLayout;
    private TextView withholdingTitleText;
    private TextView makeChequesToTitle;
    private TextView withholdingText;
    private TextView makeChequesToText;
    private TextView withholdingLine;
    private ImageView byChequeShowImage;
    private RelativeLayout deductedLayout;
    private TextView paymentInfoLine;
    private ImageView paidImage;
    private TextView deductedTitle;
    private LinearLayout attachmentContainer;
    private TextView deductedTitleText;
    private TextView attachmentTitle;
    private TextView deductedText;
    private ImageView attachmentImage;
    private Drawable iconDrawable;
    private TextView deductedLine;
    private SwipeRecyclerView attachmentList;
    private ConstraintLayout topBarLayout;
    private RelativeLayout perItemLayout;
    private ImageView closeButton;
    private TextView perItemTitle;
    private TextView attachmentLine;
    private TextView previewButton;
    private TextView perItemText;
    private TextView addAttachmentText;
    private TextView saveButton;
    private TextView perItemLine;
    private LinearLayout signatureContainer;
    private ConstraintLayout headLayout;
    private RelativeLayout shippingLayout;
    private TextView signatureTitle;
    private TextView invoiceTitle;
    private TextView shippingTitle;
    private ConstraintLayout signatureLayout;
    private ConstraintLayout numberDateLayout;
    private TextView shippingText;
    private ImageView signatureImage;
    private TextView dateText;
    private TextView shippingLine;
    private ImageView signatureShowImage;
    private RelativeLayout numberLayout;
    private RelativeLayout creditLayout;
    private TextView signatureLine;
    private TextView numberText;
    private TextView creditTitle;
    private TextView removeSignatureText;
    private MyScrollView11 scrollView;
    private TextView creditText;
    private LinearLayout bottomLayout;
    private ConstraintLayout clientLayout;
    private TextView creditLine;
    private RelativeLayout balanceLayout;
    private ImageView clientImage;
    private RelativeLayout totalLayout;
    private TextView balanceDueTitle;
    private TextView clientText;
    private TextView totalTitle;
    private TextView balanceAmount;
    private SwipeRecyclerView clientList;
    private TextView totalText;
    private RelativeLayout esTotalLayout;
    private TextView totalLine;
    private TextView esTotalTitle;
    private RelativeLayout paidLayout;
    private TextView esTotalAmount;
    private RecyclerViewNoBugLinearLayoutManager listLayoutManager;
    private RelativeLayout paidTitleLayout;
    private ConstraintLayout previewTopBar;
    /**
     * This is used as the Context for the drawable lookup, the layout managers and the dp
     * conversion below. It must be assigned before initView runs, or those calls receive null.
     */
    private NewInvoicesActivity activity;
    private TextView paidTitle;
    private ImageView previewCloseButton;
    private SwipeRecyclerView itemList;
    private TextView paidDateText;
    private TextView previewMoveLogo;
    private TextView paidText;
    private TextView previewTemplate;
    private TextView addItemText;
    private TextView paidLine;
    private TextView previewInvoiceNumberText;
    private ImageView scanCodeImage;
    private TextView addPaymentText;
    private RelativeLayout pdfPreviewLayout;
    private ConstraintLayout calculateLayout;
    private TextView noteTitle;
    private PDFView pdfView;
    private RelativeLayout subtotalLayout;
    private TextView noteText;
    private TextView previewPagesText;
    private TextView subtotalTitle;
    private TextView noteLine;
    private RelativeLayout.LayoutParams pdfLayoutParams;
    private TextView subtotalText;
    private LinearLayout paymentInfoLayout;
    private RelativeLayout pdfLoadingLayout;
    private TextView subtotalLine;
    private TextView paymentInfoTitle;
    private ImageView loadingIcon;
    private RelativeLayout discountLayout;
    private HorizontalScrollView paymentInfoScrollView;
    private TextView discountTitle;
    private ConstraintLayout payPalLayout;
    private TextView discountText;
    private TextView payPalTitle;
    private TextView discountLine;
    private RelativeLayout payPalAddressLayout;
    private RelativeLayout taxLayout;
    private TextView payPalAddressTitle;
    private File downloadFolder;
    private TextView taxTitle;
    private TextView payPalAddressText;
    private TextView taxTitleText;
    private ImageView payPalShowImage;
    private String withholdingAbbr;
    private TextView taxText;
    private ConstraintLayout bankTransferLayout;
    private TextView taxLine;
    private TextView bankTransferTitle;
    private RelativeLayout vatLayout;
    private RelativeLayout bankNameLayout;
    private TextView vatTitle;
    private TextView bankNameTitle;
    private TextView vatTitleText;
    private TextView bankNameText;
    private ArrayList<AttachmentDao> attachments;
    private TextView vatText;
    private ImageView bankTransferShowImage;
    private TextView vatLine;
    private ConstraintLayout byChequeLayout;
    /**
     * isLoaded starts false. isPreviewShowing is set back to false when the preview is closed.
     */
    private boolean isLoaded = false;
    private boolean isPreviewShowing;
    /**
     * The listener and menu-creator fields below are read by value when initView wires the lists.
     * Any that are still null at that moment stay null on the list, so they must be built before
     * initView is called.
     */
    private e_2 clientClickListener;
    private p_2 swipeMenuCreator;
    private g_2 clientMenuClickListener;
    private e_2 itemClickListener;
    private ItemTouchStateListener dragListener;
    private SwipeListener dragStateListener;
    private g_2 itemMenuClickListener;
    private e_2 attachmentClickListener;
    private g_2 attachmentMenuClickListener;

    /**
     * Binds every editor and preview view by id and wires their listeners. It must run after the
     * content view is set, since findViewById returns null before that. The lists also take
     * whatever listener objects exist at call time.
     */
    private void initView(){
        // The drawable is looked up by a raw resource id rather than through R. It is kept in
        // iconDrawable for use elsewhere in this class.
        Drawable drawable = ContextCompat.getDrawable(activity, 2131231474);
        iconDrawable = drawable;
        // Bounds are set explicitly so the drawable can be drawn without a layout pass, for
        // example as a compound drawable via setCompoundDrawables. Width is read from the local
        // and height from the field, but both refer to the same object.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
        topBarLayout = (ConstraintLayout) findViewById(R.id.invoice_topbar);
        closeButton = (ImageView) findViewById(R.id.close);
        previewButton = (TextView) findViewById(R.id.preview);
        saveButton = (TextView) findViewById(R.id.save);
        headLayout = (ConstraintLayout) findViewById(R.id.invoice_head);
        invoiceTitle = (TextView) findViewById(R.id.invoice_title);
        numberDateLayout = (ConstraintLayout) findViewById(R.id.number_date_ll);
        dateText = (TextView) findViewById(R.id.date_textview);
        numberLayout = (RelativeLayout) findViewById(R.id.number_rl);
        numberText = (TextView) findViewById(R.id.number_textview);
        scrollView = (MyScrollView11) findViewById(R.id.scroolview);
        clientLayout = (ConstraintLayout) findViewById(R.id.client_cl);
        clientImage = (ImageView) findViewById(R.id.client_iamgeview);
        clientText = (TextView) findViewById(R.id.client_textview);
        clientList = (SwipeRecyclerView) findViewById(R.id.clients_recyclerview);
        // The field only keeps the most recent manager. Each list gets its own new instance
        // because one layout manager cannot serve two RecyclerViews. After initView the field
        // holds the attachment list's manager, not the client list's.
        listLayoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
        clientList.setLayoutManager(listLayoutManager);
        clientList.setOnItemClickListener(clientClickListener);
        // The client list allows neither reordering nor swipe-to-dismiss. Only the swipe menu and
        // item clicks are active on it.
        clientList.setLongPressDragEnabled(false);
        clientList.setItemViewSwipeEnabled(false);
        // One menu creator is shared by the client, item and attachment lists, so they all build
        // their swipe menus the same way. Each list still gets its own menu-click listener to act
        // on the choice.
        clientList.setSwipeMenuCreator(swipeMenuCreator);
        clientList.setOnItemMenuClickListener(clientMenuClickListener);
        itemList = (SwipeRecyclerView) findViewById(R.id.items_recyclerview);
        // This replaces the client list's manager in the field with a fresh one for the item list.
        // Reusing the earlier instance here would tie two lists to one manager.
        listLayoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
        itemList.setLayoutManager(listLayoutManager);
        // Only the item list allows long-press dragging. The move listener and state listener set
        // just below handle the reorder and the drag start and end.
        itemList.setLongPressDragEnabled(true);
        itemList.setItemViewSwipeEnabled(false);
        itemList.setSwipeMenuCreator(swipeMenuCreator);
        itemList.setOnItemMenuClickListener(itemMenuClickListener);
        itemList.setOnItemClickListener(itemClickListener);
        // The move listener receives each drag step. The state listener sees the item being picked
        // up and released.
        itemList.setOnItemMoveListener(dragListener);
        itemList.setOnItemStateChangedListener(dragStateListener);
        // The item list measures its full height, presumably because it sits inside the outer
        // scroll view. The attachment list below turns this off.
        itemList.setMeasureEnabled(true);
        itemList.setVisibility(View.VISIBLE);
        addItemText = (TextView) findViewById(R.id.additem_textview);
        scanCodeImage = (ImageView) findViewById(R.id.scancode);
        // This listener watches every touch on the scrolling page, not just touches on the client
        // list. Only the down event acts; moves and ups fall through untouched.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action=event.getAction();
                switch (action){
                    case MotionEvent.ACTION_DOWN:
                        // a touch on the page closes any open swipe menu in the client list
                        if (clientList!=null){
                            clientList.g();
                        }
                }

                // Returning false leaves the event unconsumed, so the scroll view still scrolls
                // and its children still get the touch. Only the side effect on ACTION_DOWN
                // happens here.
                return false;
            }
        });
        calculateLayout = (ConstraintLayout) findViewById(R.id.invoice_calculate);
        subtotalLayout = (RelativeLayout) findViewById(R.id.subtotal_rl);
        subtotalTitle = (TextView) findViewById(R.id.subtotal_title);
        subtotalText = (TextView) findViewById(R.id.subtotal_textview);
        subtotalLine = (TextView) findViewById(R.id.line1);
        discountLayout = (RelativeLayout) findViewById(R.id.discount_rl);
        discountTitle = (TextView) findViewById(R.id.discount_title);
        discountText = (TextView) findViewById(R.id.discount_textview);
        discountLine = (TextView) findViewById(R.id.line2);
        vatLayout = (RelativeLayout) findViewById(R.id.vat_rl);
        vatTitle = (TextView) findViewById(R.id.vat_title);
        vatTitleText = (TextView) findViewById(R.id.vat_title_text);
        vatText = (TextView) findViewById(R.id.vat_textview);
        vatLine = (TextView) findViewById(R.id.vat_line);
        taxLayout = (RelativeLayout) findViewById(R.id.tax_rl);
        taxTitle = (TextView) findViewById(R.id.tax_title);
        taxTitleText = (TextView) findViewById(R.id.tax_title_text);
        taxText = (TextView) findViewById(R.id.tax_textview);
        taxLine = (TextView) findViewById(R.id.tax_line);
        withholdingLayout = (RelativeLayout) findViewById(R.id.withholding_rl);
        withholdingTitle = (TextView) findViewById(R.id.withholding_title);
        withholdingTitleText = (TextView) findViewById(R.id.withholding_title_text);
        withholdingText = (TextView) findViewById(R.id.withholding_textview);
        withholdingLine = (TextView) findViewById(R.id.withholding_line);
        deductedLayout = (RelativeLayout) findViewById(R.id.deducted_rl);
        deductedTitle = (TextView) findViewById(R.id.deducted_title);
        deductedTitleText = (TextView) findViewById(R.id.deducted_title_text);
        deductedText = (TextView) findViewById(R.id.deducted_textview);
        deductedLine = (TextView) findViewById(R.id.deducted_line);
        perItemLayout = (RelativeLayout) findViewById(R.id.perItem_rl);
        perItemTitle = (TextView) findViewById(R.id.perItem_title);
        perItemText = (TextView) findViewById(R.id.perItem_textview);
        perItemLine = (TextView) findViewById(R.id.perItem_line);
        shippingLayout = (RelativeLayout) findViewById(R.id.shipping_rl);
        shippingTitle = (TextView) findViewById(R.id.shipping_title);
        shippingText = (TextView) findViewById(R.id.shipping_textview);
        shippingLine = (TextView) findViewById(R.id.line5);
        creditLayout = (RelativeLayout) findViewById(R.id.credit_rl);
        creditTitle = (TextView) findViewById(R.id.credit_title);
        creditText = (TextView) findViewById(R.id.credit_textview);
        creditLine = (TextView) findViewById(R.id.line6);
        totalLayout = (RelativeLayout) findViewById(R.id.total_rl);
        totalTitle = (TextView) findViewById(R.id.total_title);
        totalText = (TextView) findViewById(R.id.total_textview);
        totalLine = (TextView) findViewById(R.id.line7);
        paidLayout = (RelativeLayout) findViewById(R.id.paid_rl);
        paidTitleLayout = (RelativeLayout) findViewById(R.id.paid_title_rl);
        paidTitle = (TextView) findViewById(R.id.paid_title);
        paidDateText = (TextView) findViewById(R.id.paid_date_text);
        paidText = (TextView) findViewById(R.id.paid_textview);
        paidLine = (TextView) findViewById(R.id.line8);
        addPaymentText = (TextView) findViewById(R.id.addPayment_textview);
        noteTitle = (TextView) findViewById(R.id.note_title);
        noteText = (TextView) findViewById(R.id.note_textview);
        noteLine = (TextView) findViewById(R.id.note_line);
        paymentInfoLayout = (LinearLayout) findViewById(R.id.invoice_paymentInfo);
        paymentInfoTitle = (TextView) findViewById(R.id.paymentInfo_title);
        paymentInfoScrollView = (HorizontalScrollView) findViewById(R.id.paymentInfo_ScrollView);
        payPalLayout = (ConstraintLayout) findViewById(R.id.via_payPal_cl);
        payPalTitle = (TextView) findViewById(R.id.via_payPal_title);
        payPalAddressLayout = (RelativeLayout) findViewById(R.id.payPal_address_rl);
        payPalAddressTitle = (TextView) findViewById(R.id.payPal_address_title);
        payPalAddressText = (TextView) findViewById(R.id.payPal_address_text);
        payPalShowImage = (ImageView) findViewById(R.id.paypal_show_image);
        bankTransferLayout = (ConstraintLayout) findViewById(R.id.bank_transfer_cl);
        bankTransferTitle = (TextView) findViewById(R.id.bank_transfer_title);
        bankNameLayout = (RelativeLayout) findViewById(R.id.bank_name_rl);
        bankNameTitle = (TextView) findViewById(R.id.bank_name_title);
        bankNameText = (TextView) findViewById(R.id.bank_name_text);
        bankTransferShowImage = (ImageView) findViewById(R.id.bank_transfer_show_image);
        byChequeLayout = (ConstraintLayout) findViewById(R.id.by_cheque_cl);
        byChequeTitle = (TextView) findViewById(R.id.by_cheque_title);
        makeChequesToLayout = (RelativeLayout) findViewById(R.id.make_cheques_to_rl);
        makeChequesToTitle = (TextView) findViewById(R.id.make_cheques_to_title);
        makeChequesToText = (TextView) findViewById(R.id.make_cheques_to_text);
        byChequeShowImage = (ImageView) findViewById(R.id.by_cheque_show_image);
        paymentInfoLine = (TextView) findViewById(R.id.paymentInfo_line);
        attachmentContainer = (LinearLayout) findViewById(R.id.invoice_attachment);
        attachmentTitle = (TextView) findViewById(R.id.attachment_title);
        attachmentImage = (ImageView) findViewById(R.id.attachment_imageview);
        attachmentList = (SwipeRecyclerView) findViewById(R.id.attachment_recyclerview);
        attachmentLine = (TextView) findViewById(R.id.attachment_line);
        addAttachmentText = (TextView) findViewById(R.id.add_attachment_textview);
        // This is the third fresh manager. The field now refers to this one until something
        // reassigns it.
        listLayoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
        attachmentList.setLayoutManager(listLayoutManager);
        attachmentList.setOnItemClickListener(attachmentClickListener);
        attachmentList.setLongPressDragEnabled(false);
        attachmentList.setItemViewSwipeEnabled(false);
        attachmentList.setSwipeMenuCreator(swipeMenuCreator);
        attachmentList.setOnItemMenuClickListener(attachmentMenuClickListener);
        // Unlike the item list, full measuring is disabled here.
        attachmentList.setMeasureEnabled(false);
        signatureContainer = (LinearLayout) findViewById(R.id.invoice_signature);
        signatureTitle = (TextView) findViewById(R.id.signature_title);
        signatureLayout = (ConstraintLayout) findViewById(R.id.signature_cl);
        signatureImage = (ImageView) findViewById(R.id.signature_imageview);
        signatureShowImage = (ImageView) findViewById(R.id.signature_show_image);
        signatureLine = (TextView) findViewById(R.id.signature_line);
        removeSignatureText = (TextView) findViewById(R.id.remove_signature_textview);
        paidImage = (ImageView) findViewById(R.id.paid_image);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_ll);
        balanceLayout = (RelativeLayout) findViewById(R.id.balance_rl);
        balanceDueTitle = (TextView) findViewById(R.id.balanceDue_textview);
        balanceAmount = (TextView) findViewById(R.id.balanceDue_amount_textview);
        esTotalLayout = (RelativeLayout) findViewById(R.id.es_total_rl);
        esTotalTitle = (TextView) findViewById(R.id.es_total_textview);
        esTotalAmount = (TextView) findViewById(R.id.es_total_amount_textview);
        previewTopBar = (ConstraintLayout) findViewById(R.id.invoice_preview_topbar);
        previewCloseButton = (ImageView) findViewById(R.id.invoice_preview_close);
        previewMoveLogo = (TextView) findViewById(R.id.preview_move_logo);
        previewTemplate = (TextView) findViewById(R.id.preview_template);
        previewInvoiceNumberText = (TextView) findViewById(R.id.preview_invoice_number_textview);
        pdfPreviewLayout = (RelativeLayout) findViewById(R.id.pdf_preview_rl);
        pdfView = (PDFView) findViewById(R.id.pdfview);
        // These params replace any set in the layout file, so the PDF fills its parent minus the
        // margins.
        pdfLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // margins given in dp
        pdfLayoutParams.setMargins(AppUtils.dpToPx(activity, 20.0F), AppUtils.dpToPx(activity, 38.0F), AppUtils.dpToPx(activity, 20.0F), AppUtils.dpToPx(activity, 90.0F));
        pdfView.setLayoutParams(pdfLayoutParams);
        previewPagesText = (TextView) findViewById(R.id.preview_viewpagerpages);
        previewCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // leave the PDF preview and show the editor again
                isPreviewShowing = false;
                topBarLayout.setVisibility(View.VISIBLE);
                headLayout.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                previewTopBar.setVisibility(View.GONE);
                pdfPreviewLayout.setVisibility(View.GONE);
            }
        });
        // Both preview buttons open other screens directly from the preview without closing it
        // first.
        previewMoveLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAddLogo();
            }
        });
        previewTemplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPdfStyle();
            }
        });
        pdfLoadingLayout = (RelativeLayout) findViewById(R.id.pdf_loading_rl);
        loadingIcon = (ImageView) findViewById(R.id.loading_imageview);

        // These views all share this activity's onClick, which has to tell them apart by view id.
        // Any view added to this list needs a matching branch there, or the tap does nothing.
        closeButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        numberLayout.setOnClickListener(this);
        numberDateLayout.setOnClickListener(this);
        clientLayout.setOnClickListener(this);
        addItemText.setOnClickListener(this);
        scanCodeImage.setOnClickListener(this);
        discountLayout.setOnClickListener(this);
        taxLayout.setOnClickListener(this);
        vatLayout.setOnClickListener(this);
        withholdingLayout.setOnClickListener(this);
        deductedLayout.setOnClickListener(this);
        perItemLayout.setOnClickListener(this);
        shippingLayout.setOnClickListener(this);
        creditLayout.setOnClickListener(this);
        paidLayout.setOnClickListener(this);
        addPaymentText.setOnClickListener(this);
        // Only the note text is clickable here, not the note title or the divider line.
        noteText.setOnClickListener(this);
        payPalLayout.setOnClickListener(this);
        bankTransferLayout.setOnClickListener(this);
        byChequeLayout.setOnClickListener(this);
        // Both the attachment icon and the add-attachment text route to the same onClick. Tapping
        // either one may lead to the same action.
        attachmentImage.setOnClickListener(this);
        addAttachmentText.setOnClickListener(this);
        // The signature area and the remove-signature text are wired separately. This lets onClick
        // treat adding a signature and removing it differently.
        signatureLayout.setOnClickListener(this);
        removeSignatureText.setOnClickListener(this);
    }
}
