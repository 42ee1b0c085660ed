package com.obrevio.tinyinvoice.fragment;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.util.AppUtils;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.adpter.InvoiceListAdapter;
import com.obrevio.tinyinvoice.adpter.invoiceLogslistAdapter_pad1;
import com.obrevio.tinyinvoice.view.ListViewForScrollView;
import com.obrevio.tinyinvoice.view.MyScrollView11;
import com.obrevio.tinyinvoice.view.RecyclerViewNoBugLinearLayoutManager;
import com.github.barteksc.pdfviewer.PDFView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import java.io.File;

public class EstimatesFragment_pad extends Fragment implements View.OnClickListener, Handler.Callback,
        SwipeRefreshLayout.OnRefreshListener {
    private static MyApplication app;
    public static boolean isActionLocked;
    private static FragmentActivity activity;
    public static File tempFile;
    public static String attachmentName = "";
    private static File cacheFile;
    private TextView titleText;
    private TextView previewTitleText;
    private ScrollView clientEditScroll;
    private TextView itemCodeView;
    private TextView editCancelText;
    private ImageView searchIcon;
    private ImageView pdfZoomIcon;
    private TextView billingNameTitle;
    private LinearLayout itemEditLayout;
    private LinearLayout selectionBar;
    private RelativeLayout backLayout;
    private ListView clientsList;
    private EditText billingNameEdit;
    private TextView itemDescriptionEditTitle;
    private ImageView addIcon;
    private ListView itemsList;
    private ImageView billingNameAddIcon;
    private EditText itemDescriptionEdit;
    private ImageView newInvoiceCancelIcon;
    private Integer lastSelection;
    private TextView billingAddressEditTitle;
    private TextView itemRateEditTitle;
    private ImageView functionIcon;
    private RelativeLayout address1Layout;
    private EditText itemRateEdit;
    private RelativeLayout dateLayout;
    private EditText address1Edit;
    private TextView itemCodeEditTitle;
    protected RecyclerViewNoBugLinearLayoutManager layoutManager;
    private LinearLayout invoiceTitleLayout;
    private PDFView pdfView;
    private RelativeLayout address2Layout;
    private EditText itemCodeEdit;
    private TextView invoiceNumberText;
    private LinearLayout pdfPreviewLayout;
    private EditText address2Edit;
    private TextView invoiceNameText;
    private ProgressBar pdfProgressBar;
    private RelativeLayout address3Layout;
    private LinearLayout deductedLayout;
    private TextView termsDaysText;
    private RelativeLayout listPanelLayout;
    private EditText address3Edit;
    private LinearLayout perItemLayout;
    private RelativeLayout startDateLayout;
    private TextView contactDetailsEditTitle;
    private TextView deductedNameText;
    private TextView statusText;
    private LinearLayout templateItemLayout;
    private RelativeLayout emailLayout;
    private LinearLayout withholdingLayout;
    private TextView deductedRateText;
    private TextView startDateText;
    private TextView templateStatusText;
    private EditText emailEdit;
    private TextView withholdingNameText;
    private TextView perItemNameText;
    private MyScrollView11 scrollView;
    private TextView templatePriceText;
    private RelativeLayout contactNameLayout;
    private TextView withholdingRateText;
    private TextView perItemRateText;
    private LinearLayout addClientLayout;
    private TextView templateDueDateText;
    private EditText contactNameEdit;
    private LinearLayout creditLayout;
    private TextView itemUnitView;
    private ImageView clientArrowIcon;
    private double amountValue;
    private TextView templateNumberText;
    private RelativeLayout phoneLayout;
    private ImageView creditCancelIcon;
    private EditText itemUnitEdit;
    private TextView clientNameText;
    private TextView templateClientText;
    private EditText phoneEdit;
    private TextView creditTitleText;
    private TextView billingAddress1Text;
    private LinearLayout emptyLayout;
    private RelativeLayout mobileLayout;
    private TextView creditRateText;
    private TextView billingAddress2Text;
    private String currentKey;
    private ImageView listBackgroundImage;
    private EditText mobileEdit;
    private ImageView moreIcon;
    private TextView billingAddress3Text;
    private LinearLayout clientEditLayout;
    private RelativeLayout faxLayout;
    private TextView clearText;
    private SwipeMenuRecyclerView recyclerView;
    private LinearLayout itemEditPanel;
    private EditText faxEdit;
    private RelativeLayout addItemLayout;
    private ImageView clientBackIcon;
    private RelativeLayout websiteLayout;
    private TextView subtotalText;
    private TextView clientEditText;
    private EditText websiteEdit;
    private ImageView scanCodeIcon;
    private ImageView discountIcon;
    private ScrollView clientDetailScroll;
    private TextView shippingAddressEditTitle;
    private RelativeLayout paidProgressLayout;
    private TextView subtotalRateText;
    private TextView clientEntryText;
    private RelativeLayout shippingToLayout;
    private TextView payText;
    private LinearLayout discountLayout;
    private TextView clientDetailNameText;
    private EditText shippingToEdit;
    private TextView paidLabelText;
    private TextView shippingRateText;
    private ImageView clientSendEmailIcon;
    private RelativeLayout shipping1Layout;
    private TextView balanceLabelText;
    private TextView discountNameText;
    private TextView clientEmailText;
    private EditText shipping1Edit;
    private ImageView discountCancelIcon;
    private TextView discountRateText;
    private LinearLayout billingLayout;
    private RelativeLayout shipping2Layout;
    private RelativeLayout itemName1Layout;
    private LinearLayout shippingLayout;
    private TextView billingAddressTitle;
    private EditText shipping2Edit;
    private RelativeLayout itemName2Layout;
    private LinearLayout vatLayout;
    private TextView billing1Text;
    private RelativeLayout shipping3Layout;
    private ProgressBar paidProgressBar;
    private View rootView;
    private TextView vatNameText;
    private TextView billing2Text;
    private EditText shipping3Edit;
    private TextView vatRateText;
    private TextView textLine1;
    private TextView billing3Text;
    private TextView miscellaneousEditTitle;
    private LinearLayout taxLayout;
    private InvoiceListAdapter listAdapter;
    private LinearLayout contactLayout;
    private RelativeLayout termLayout;
    private TextView taxNameText;
    private invoiceLogslistAdapter_pad1 logsAdapter;
    private TextView contactDetailsTitle;
    private TextView termEditText;
    private TextView taxRateText;
    private TextView contactNameText;
    private TextView notesEditTitle;
    private TextView totalRateText;
    private RelativeLayout addClientOrItemsLayout;
    private TextView phoneText;
    private EditText noteEdit;
    private LinearLayout paidLayout;
    private ImageView addClientsIcon;
    private TextView mobileText;
    private RelativeLayout clientNameLayout;
    public SwipeRefreshLayout refreshLayout2;
    private TextView paidTotalRateText;
    private ImageView addItemsIcon;
    private TextView faxText;
    private TextView invoiceEditText;
    private LinearLayout balanceLayout;
    private ImageView previewPdfIcon;
    private TextView websiteText;
    private SwipeMenuRecyclerView estimatesList;
    private TextView dueTotalRateText;
    private ImageView sendEmailIcon;
    private LinearLayout shippingDetailLayout;
    private RelativeLayout previewTitleLayout;
    private SwipeMenuRecyclerView extraList;
    private LinearLayout businessLayout;
    private LinearLayout previewLayout;
    private TextView shippingAddressTitle;
    private SwipeMenuRecyclerView editList;
    private ImageView noteImage;
    private ImageView previewCancelIcon;
    private TextView shippingToText;
    private TextView businessText;
    private LinearLayout detailPanelLayout;
    private TextView shipping1Text;
    private ImageView itemBackIcon;

    @SuppressLint({"InlinedApi", "DefaultLocale"})
    private void initViews(){
        refreshLayout2 = (SwipeRefreshLayout) rootView.findViewById(R.id.swrl);
        refreshLayout2.setColorSchemeColors(Color.GREEN);
        refreshLayout2.setOnRefreshListener(this);
        listPanelLayout = (RelativeLayout) rootView.findViewById(R.id.fragmentinvoice_relativelayout1);
        detailPanelLayout = (LinearLayout) rootView.findViewById(R.id.invoice_editinvoice_linearlayout1);


        // Panel weights split the width. In portrait the list gets 5 of 9 parts (about 56%) and
        // details get 4. In landscape the list gets 5 of 8 (62.5%) and details get 3. Any other
        // orientation keeps the layout file's parameters.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            listPanelLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 5.0F));

            detailPanelLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 4.0F));

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            listPanelLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 5.0F));

            detailPanelLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 3.0F));
        }
        ViewTreeObserver viewTreeObserver= listPanelLayout.getViewTreeObserver();
        // Records the list panel's measured width before every draw. The listener is never
        // removed, so the value follows later layout changes. Returning true lets the draw go
        // ahead.
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
            @Override
            public boolean onPreDraw(){
                listPanelWidth=listPanelLayout.getMeasuredWidth();
                return true;
            }
        });
        openMenuIcon = rootView.findViewById(R.id.open_invoices_pad);
        titleLayout = rootView.findViewById(R.id.invoices_titlelayout_pad);
        titleText = rootView.findViewById(R.id.invoices_title_pad);
        titleText.setTypeface(app.getTitleTypeface());
        // Keeps the title to the left of the search icon so the two do not overlap.
        RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
        params5.addRule(RelativeLayout.LEFT_OF, R.id.invoice_imagesearch_pad);
        titleLayout.setLayoutParams(params5);

        searchCancelIcon = rootView.findViewById(R.id.invoice_cancel_pad);
        searchBackIcon = rootView.findViewById(R.id.invoice_imageback_pad);
        searchEdit = rootView.findViewById(R.id.invoice_edittextsearch_pad);
        searchIcon = rootView.findViewById(R.id.invoice_imagesearch_pad);
        backLayout = rootView.findViewById(R.id.fragment_invoiceback_layout_pad);
        listBackgroundImage = rootView.findViewById(R.id.fragment_invoiceback_imageview_pad);
        moreIcon = rootView.findViewById(R.id.invoice_more_pad);
        // The more and clear actions stay hidden in this screen even though they get click
        // listeners below.
        moreIcon.setVisibility(View.GONE);
         clearText =  rootView.findViewById(R.id.invoice_clear_pad);
         clearText.setVisibility(View.GONE);
        moreIcon.setOnClickListener(this);
        clearText.setOnClickListener(this);
        // This fragment shares its layout with the invoices screen, so the search hint and list
        // background are switched to estimate versions here.
        searchEdit.setHint(activity.getResources().getString(R.string.search_estimates));
        listBackgroundImage.setImageResource(R.drawable.fragmengestimates_pad_listview_backgroud);
        invoiceEditLayout =  rootView.findViewById(R.id.rl_invoice_edit);
        invoiceCountText =  rootView.findViewById(R.id.invoice_counts);
        editButtonText =  rootView.findViewById(R.id.invoices_edit);
        selectionBar =rootView. findViewById(R.id.fragment_edit);
        editMoveText = rootView.findViewById(R.id.edit_move);
        editRecoverText =  rootView.findViewById(R.id.edit_recover);
        editPaidText =  rootView.findViewById(R.id.edit_paid);
        editDeleteText =  rootView.findViewById(R.id.edit_delete);
        editCancelText = rootView.findViewById(R.id.edit_cancel);
        editButtonText.setOnClickListener(this);
        editCancelText.setOnClickListener(this);
        editRecoverText.setOnClickListener(this);
        editDeleteText.setOnClickListener(this);
        editList =rootView. findViewById(R.id.list_viewedit);
        estimatesList =  rootView.findViewById(R.id.list_view1);
        extraList = rootView.findViewById(R.id.list_view6);



        addIcon = rootView.findViewById(R.id.invoices_add_pad);
        templateItemLayout = rootView.findViewById(R.id.fragment_invoice_items_moban_linearlayout);
        // The template row is only used for its text views and is never shown.
        templateItemLayout.setVisibility(View.GONE);


        templateClientText = rootView.findViewById(R.id.fragment_invoice_items_moban_client_textview);
        templateStatusText  =rootView.findViewById(R.id.fragment_invoice_items_moban_status_textview);
        templatePriceText = rootView.findViewById(R.id.fragment_invoice_items_moban_salesprice_textview);
        templateDueDateText = rootView.findViewById(R.id.fragment_invoice_items_moban_duedate_textview);
        templateNumberText = rootView.findViewById(R.id.fragment_invoice_items_moban_number_textview);
        setupEstimatesList();
        setupLogsList();
        setupRecyclerView();
        openMenuIcon.setOnClickListener(this);
        searchBackIcon.setOnClickListener(this);
        addIcon.setOnClickListener(this);
        searchCancelIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        // Filters the estimates by number or by client company as the search text changes.
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering only runs while isActionLocked is set; otherwise typing changes
                // nothing in the list.
                if (isActionLocked) {
                    // Empty search text restores the full list, copying allInvoices in order.
                    if (TextUtils.isEmpty(s)) {
                        searchCancelIcon.setVisibility(View.INVISIBLE);
                        filteredInvoices.clear();
                        for (int i = 0; i< allInvoices.size(); i++) {
                            filteredInvoices.add(allInvoices.get(i));
                        }
                        // With no adapter the filtered list is still rebuilt, but the selection
                        // and panels are left unchanged.
                        if (estimatesAdapter != null) {
                            // After filtering, the first match is selected and shown in the detail
                            // panel. If nothing matches, the detail panel is hidden and the empty
                            // view is shown.
                            if (filteredInvoices.size() > 0) {
                                invoiceDetailLayout.setVisibility(View.VISIBLE);
                                emptyLayout.setVisibility(View.GONE);
                                selectedPosition = 0;
                                estimatesAdapter.setSelectedPosition(selectedPosition);
                                loadInvoice(filteredInvoices.get(selectedPosition), true);
                            } else {
                                invoiceDetailLayout.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                            estimatesAdapter.notifyDataSetChanged();
                        }
                    } else {
                        searchCancelIcon.setVisibility(View.VISIBLE);
                        filteredInvoices.clear();
                        for (int i = 0; i< allInvoices.size(); i++) {
                            // Invoice numbers are checked first, case-insensitively. The flag
                            // stops an invoice that already matched from being checked again by
                            // client company, so each invoice is added at most once.
                            boolean filtered = true;
                            if((allInvoices.get(i)!=null)&&(allInvoices.get(i).getInvoiceNum()!=null)){
                                    if (allInvoices.get(i).getInvoiceNum().toLowerCase().contains(s.toString().toLowerCase())) {
                                        filteredInvoices.add(allInvoices.get(i));
                                        filtered = false;
                                    }
                            }

                            if(filtered){
                                // The client is looked up in clientMap by getWhoHas; invoices with
                                // a null or empty key, or with no mapped client, can only match by
                                // number.
                                boolean filtered2= (allInvoices.get(i)!=null)
                                        && (allInvoices.get(i).getWhoHas()!=null) && !"".equals(allInvoices.get(i).getWhoHas())
                                        &&(clientMap.get(allInvoices.get(i).getWhoHas())!=null)
                                        && (clientMap.get(allInvoices.get(i).getWhoHas()).getCompany().toLowerCase().contains(s.toString().toLowerCase()));
                                if (filtered2) {
                                    filteredInvoices.add(allInvoices.get(i));
                                }
                            }
                        }
                        if (estimatesAdapter != null) {
                            // Same selection rule as for empty text: select and load the first
                            // match, or show the empty view.
                            if (filteredInvoices.size() > 0) {
                                invoiceDetailLayout.setVisibility(View.VISIBLE);
                                emptyLayout.setVisibility(View.GONE);
                                selectedPosition = 0;
                                estimatesAdapter.setSelectedPosition(selectedPosition);
                                loadInvoice(filteredInvoices.get(selectedPosition), true);
                            } else {
                                invoiceDetailLayout.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                            estimatesAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });



        emptyLayout = (LinearLayout) rootView.findViewById(R.id.fragmentinvoice_right_backgroud);
        invoiceDetailLayout =  rootView.findViewById(R.id.fragmentinvoice_editinvocie_layout);
        invoiceTitleLayout = rootView.findViewById(R.id.invoice_titlelayout_pad);
        newInvoiceCancelIcon = rootView.findViewById(R.id.newinvoice_cancel_pad);
        newInvoiceCancelIcon.setVisibility(View.GONE);
        functionIcon = rootView.findViewById(R.id.invoice_function_pad);
        invoiceEditText = rootView.findViewById(R.id.invoice_edit_pad);
        dateLayout = rootView.findViewById(R.id.invoice_timedatelayout_pad);
        invoiceNumberText = rootView.findViewById(R.id.invoice_invoicenumbertext_pad);
        invoiceNameText = rootView.findViewById(R.id.invoice_invoicenametext_pad);

        termsDaysText = rootView.findViewById(R.id.invoice_termsdaystext_pad);
        startDateLayout = rootView.findViewById(R.id.invoice_startdatelayout_pad);
        statusText = rootView.findViewById(R.id.invoice_statustext_pad);
        startDateText = rootView.findViewById(R.id.invoice_startdatetext_pad);
        scrollView =  rootView.findViewById(R.id.invoice_scroolview_pad);
        addClientLayout =  rootView.findViewById(R.id.invoice_addclientlayout_pad);
        clientArrowIcon =  rootView.findViewById(R.id.invoice_clientyou_pad);
        clientNameText =  rootView.findViewById(R.id.invoice_clientsname_pad);
        billingAddress1Text =  rootView.findViewById(R.id.invoice_clientbillingaddress1_pad);
        billingAddress2Text =  rootView.findViewById(R.id.invoice_clientbillingaddress2_pad);
        billingAddress3Text =  rootView.findViewById(R.id.invoice_clientbillingaddress3_pad);


        // Shows 15 more log rows each time a touch on the scroll view ends.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Each finished touch reveals 15 more log rows while fewer than all are shown.
                    // showCount can pass the log count on the last step; the check stops further
                    // growth.
                    if((logsAdapter != null) && (logsAdapter.showCount<app.invoiceLogs.size())){
                        logsAdapter.showCount= logsAdapter.showCount+15;
                        logsAdapter.notifyDataSetChanged();
                    }
                }
                // Returning false lets the scroll view still handle the touch and scroll normally.
                return false;
            }
        });


        recyclerView = rootView.findViewById(R.id.invoice_itemlistview_pad);
        itemListRecycler = rootView.findViewById(R.id.invoice_itemlistview_pad1);
        // A plain LinearLayoutManager could be used here only if the item list's measuring and
        // animation settings below still work with it.
        layoutManager = new RecyclerViewNoBugLinearLayoutManager(activity );
        itemListRecycler.setLayoutManager(layoutManager);
        // Measuring is enabled so the list can size itself to its content inside the scroll view.
        itemListRecycler.setMeasureEnabled(true);
        // Item animations are turned off, so item changes are drawn at once without animation.
        itemListRecycler.setItemAnimator(null);
        initRecyclerView();


        addItemLayout = rootView.findViewById(R.id.invoice_additemlayout1_pad);
        scanCodeIcon = rootView.findViewById(R.id.newinvoice_scancode_pad);
        itemName1Layout = rootView.findViewById(R.id.invoice_itemname1_relativelayout_pad);
        itemName2Layout = rootView.findViewById(R.id.invoice_itemname2_relativelayout_pad);
        itemName1Layout.setVisibility(View.VISIBLE);
        itemName2Layout.setVisibility(View.GONE);
        subtotalText = rootView.findViewById(R.id.invoice_subtotaltext_pad);
        discountIcon = rootView.findViewById(R.id.invoice_subtotaldiscount_pad);
        subtotalRateText = rootView.findViewById(R.id.invoice_subtotalrate_pad);

        discountLayout = rootView.findViewById(R.id.invoice_discountlayout_pad);
        discountCancelIcon = rootView.findViewById(R.id.invoice_discountcancel_pad);
        discountNameText = rootView.findViewById(R.id.invoice_discountname_pad);
        discountRateText =rootView. findViewById(R.id.invoice_discountrate_pad);

        shippingLayout = rootView.findViewById(R.id.invoice_shippinglayout_pad);
        shippingRateText = rootView.findViewById(R.id.invoice_shippingrate_pad);

        vatLayout = rootView.findViewById(R.id.invoice_vatlayout_pad);
        vatNameText =  rootView.findViewById(R.id.invoice_vatnametext_pad);
        vatRateText =  rootView.findViewById(R.id.invoice_vatrate_pad);

        taxLayout = rootView.findViewById(R.id.invoice_taxlayout_pad);
        taxNameText = rootView.findViewById(R.id.invoice_taxname_pad);
        taxRateText = rootView.findViewById(R.id.invoice_taxrate_pad);

        withholdingLayout = rootView.findViewById(R.id.invoice_withholdinglayout_pad);
        withholdingNameText = rootView.findViewById(R.id.invoice_withholdingname_pad);
        withholdingRateText =  rootView.findViewById(R.id.invoice_withholdingrate_pad);

        deductedLayout =  rootView.findViewById(R.id.invoice_deductedlayout_pad);
        deductedNameText =  rootView.findViewById(R.id.invoice_deductedname_pad);
        deductedRateText =  rootView.findViewById(R.id.invoice_deductedrate_pad);

        perItemLayout =  rootView.findViewById(R.id.invoice_peritemlayout_pad);
        perItemNameText =  rootView.findViewById(R.id.invoice_peritemname_pad);
        perItemRateText =  rootView.findViewById(R.id.invoice_peritemrate_pad);

        creditLayout =  rootView.findViewById(R.id.invoice_creditlayout_pad);
        creditCancelIcon =  rootView.findViewById(R.id.invoice_creditcancel_pad);
        creditTitleText =  rootView.findViewById(R.id.invoice_credit_textview1_pad);
        creditRateText =  rootView.findViewById(R.id.invoice_creditrate_pad);
        totalRateText=  rootView.findViewById(R.id.invoice_totalrate_pad);

        paidLayout =  rootView.findViewById(R.id.invoice_paidlayout_pad);
        paidTotalRateText =  rootView.findViewById(R.id.invoice_paidtotalrate_pad);

        textLine1 =  rootView.findViewById(R.id.invoice_textline1_pad);

        balanceLayout =  rootView.findViewById(R.id.invoice_balancelayout_pad);
        dueTotalRateText = rootView.findViewById(R.id.invoice_duetotalrate_pad);
        paidProgressLayout =  rootView.findViewById(R.id.invoice_paid_relativelayout_pad);
        // The paid progress row starts hidden; it is shown only once an invoice is loaded with
        // payments.
        paidProgressLayout.setVisibility(View.GONE);
        payText =  rootView.findViewById(R.id.invoice_pay_textview_pad);
        paidLabelText =  rootView.findViewById(R.id.invoice_paid_textview_pad);
        balanceLabelText =  rootView.findViewById(R.id.invoice_balance_textview_pad);
        // The labels get a trailing ": " here because the amounts are set in separate views.
        paidLabelText.setText(activity
                .getResources().getString(R.string.paid) + ": ");
        balanceLabelText.setText(activity
                .getResources().getString(R.string.balancedue) + ": ");

        paidProgressBar = (ProgressBar) rootView.findViewById(R.id.paid_progressBar1_pad);
        // The paid progress starts at zero until an invoice is loaded.
        paidProgressBar.setProgress(0);
        businessLayout =  rootView.findViewById(R.id.invoice_businesslayout_pad);
        noteImage =  rootView.findViewById(R.id.invoice_noteimage_pad);
        businessText =  rootView.findViewById(R.id.invoice_businesstext_pad);
        attachmentListView = (ListViewForScrollView) rootView.findViewById(R.id.invoice_attachmentlistview_pad);
        // Not focusable, so the attachment list does not take focus inside the surrounding scroll
        // view.
        attachmentListView.setFocusable(false);

        attachmentsLayout =  rootView.findViewById(R.id.invoice_attachmentslayout_pad);

        addClientOrItemsLayout =  rootView.findViewById(R.id.invoice_addclient_or_additems_layout);
        addClientsIcon =  rootView.findViewById(R.id.invoice_addclients_imageview);
        addItemsIcon =  rootView.findViewById(R.id.invoice_additems_imageview);
        previewPdfIcon =  rootView.findViewById(R.id.invoice_priviewpdf_imageview);
        sendEmailIcon =  rootView.findViewById(R.id.invoice_sendemail_imageview);
        previewLayout =  rootView.findViewById(R.id.invoice_preview_clientoritemsorpdf_layout);
        previewCancelIcon =rootView. findViewById(R.id.invoice_preview_clientoritemsorpdf_cancel);
        previewTitleLayout =  rootView.findViewById(R.id.invoice_preview_title_relativelayout_pad);
        previewTitleText =  rootView.findViewById(R.id.invoice_preview_clientoritemsorpdf_title);
        pdfZoomIcon =  rootView.findViewById(R.id.invoice_preview_clientoritemsorpdf_pdf_amplification);

        clientsList =  rootView.findViewById(R.id.invoice_preview_clients_listview);
        clientsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // isClickAllowed guards against rapid repeated taps opening the detail twice. The
                // list position is used directly as an index into clients.
                if(AppUtils.isClickAllowed()){
                    previewTitleLayout.setVisibility(View.GONE);
                    clientsList.setVisibility(View.GONE);
                    clientEditLayout.setVisibility(View.VISIBLE);
                    // The position is remembered so later edit and back actions know which client
                    // is open.
                    clientPosition=position;
                    clientEditText.setText(getResources().getString(R.string.edit).toUpperCase());
                    clientDetailScroll.setVisibility(View.VISIBLE);
                    clientEditScroll.setVisibility(View.GONE);
                    bindClient(clients.get(position));
                }

            }
        });

        itemsList =  rootView.findViewById(R.id.invoice_preview_items_listview);
        itemsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Same tap guard as the clients list. The position indexes items directly.
                if(AppUtils.isClickAllowed()){
                    previewTitleLayout.setVisibility(View.GONE);
                    itemsList.setVisibility(View.GONE);
                    itemEditPanel.setVisibility(View.VISIBLE);
                    // The position is remembered so later edit and back actions know which item is
                    // open.
                    itemPosition=position;
                    itemDetailEditText.setText(getResources().getString(R.string.edit).toUpperCase());
                    itemDetailLayout.setVisibility(View.VISIBLE);
                    itemEditLayout.setVisibility(View.GONE);
                    showItemDetails(items.get(position));
                }

            }
        });
        pdfPreviewLayout =  rootView.findViewById(R.id.invoice_preview_pdfview_layout);
        pdfView =rootView. findViewById(R.id.invoice_preview_pdfview);

        pdfProgressBar = rootView.findViewById(R.id.invoice_preview_pdfview_progressbar);

        clientEditLayout = rootView.findViewById(R.id.invoice_addclient_edit_layout_pad);
        clientBackIcon = rootView.findViewById(R.id.invoice_client_back_pad);
        clientEditText = rootView.findViewById(R.id.invoice_client_edit_pad);
        // The edit label is upper-cased here and again when a client row is tapped, so it reads
        // "EDIT" style after each return to the detail view.
        clientEditText.setText(activity.getResources().getString(R.string.edit).toUpperCase());
        clientDetailScroll = rootView.findViewById(R.id.invoice_client_scrollview1_pad);
        clientEntryText = rootView.findViewById(R.id.invoice_client_clientsdetail_entry_pad);
        clientDetailNameText = rootView.findViewById(R.id.invoice_client_clientsdetail_clientsname_pad);
        clientEmailText = rootView.findViewById(R.id.invoice_client_clientsdetail_clientemail_pad);
        clientSendEmailIcon = rootView.findViewById(R.id.invoice_client_clientsdetail_sendemail_pad);
        billingLayout = rootView.findViewById(R.id.invoice_client_clientsdetail_billinglayout_pad);
        billingAddressTitle = rootView.findViewById(R.id.invoice_client_clientdetails_billingaddresstitle_pad);
        billing1Text = rootView.findViewById(R.id.invoice_client_clientsdetail_billing1text_pad);
        billing2Text = rootView.findViewById(R.id.invoice_client_clientsdetail_billing2text_pad);
        billing3Text = rootView.findViewById(R.id.invoice_client_clientsdetail_billing3text_pad);
        contactLayout = rootView.findViewById(R.id.invoice_client_clientsdetail_contactlayout_pad);
        contactDetailsTitle = rootView.findViewById(R.id.invoice_client_clientdetails_contactdetailstitle_pad);
        contactNameText = rootView.findViewById(R.id.invoice_client_clientsdetail_contactnametext_pad);
        phoneText = rootView.findViewById(R.id.invoice_client_clientsdetail_phonetext_pad);
        mobileText = rootView.findViewById(R.id.invoice_client_clientsdetail_mobiletext_pad);
        faxText = rootView.findViewById(R.id.invoice_client_clientsdetail_faxtext_pad);
        websiteText = rootView.findViewById(R.id.invoice_client_clientsdetail_websitetext_pad);
        shippingDetailLayout = rootView.findViewById(R.id.invoice_client_clientsdetail_shippinglayout_pad);
        shippingAddressTitle = rootView.findViewById(R.id.invoice_client_clientdetails_shippingaddresstitle_pad);
        shippingToText = rootView.findViewById(R.id.invoice_client_clientsdetail_shippingtoText_pad);
        shipping1Text = rootView.findViewById(R.id.invoice_client_clientsdetail_shipping1text_pad);
        shipping2Text = rootView.findViewById(R.id.invoice_client_clientsdetail_shipping2text_pad);
        shipping3Text = rootView.findViewById(R.id.invoice_client_clientsdetail_shipping3text_pad);
        miscellaneousLayout = rootView.findViewById(R.id.invoice_client_clientsdetail_miscellaneouslayout_pad);
        miscellaneousTitle = rootView.findViewById(R.id.invoice_client_clientdetails_miscellaneoustitle_pad);
        termText = rootView.findViewById(R.id.invoice_client_clientsdetail_termtext_pad);
        notesTitle = rootView.findViewById(R.id.invoice_client_clientdetails_notestitle_pad);
        noteText = rootView.findViewById(R.id.invoice_client_clientsdetail_notetext_pad);
        clientEditScroll = rootView.findViewById(R.id.invoice_client_editclients_scrollview2_pad);
        billingNameTitle = rootView.findViewById(R.id.invoice_client_editclients_billingnametitle_pad);
        clientNameLayout = rootView.findViewById(R.id.invoice_client_editclients_namelayout_pad);
        billingNameEdit = rootView.findViewById(R.id.invoice_client_editclients_billingnameedit_pad);
        billingNameAddIcon = rootView.findViewById(R.id.invoice_client_editclients_billingnameadd_pad);
        billingAddressEditTitle = rootView.findViewById(R.id.invoice_client_editclients_billingaddresstitle_pad);
        address1Layout = rootView.findViewById(R.id.invoice_client_editclients_address1layout_pad);
        address1Edit = rootView.findViewById(R.id.invoice_client_editclients_address1edit_pad);
        address2Layout = rootView.findViewById(R.id.invoice_client_editclients_address2layout_pad);
        address2Edit = rootView.findViewById(R.id.invoice_client_editclients_address2edit_pad);
        address3Layout = rootView.findViewById(R.id.invoice_client_editclients_address3layout_pad);
        address3Edit = rootView.findViewById(R.id.invoice_client_editclients_address3edit_pad);
        contactDetailsEditTitle = rootView.findViewById(R.id.invoice_client_editclients_contactdetailstitle_pad);
        emailLayout = rootView.findViewById(R.id.invoice_client_editclients_emaillayout_pad);
        emailEdit = rootView.findViewById(R.id.invoice_client_editclients_emailedit_pad);
        contactNameLayout = rootView.findViewById(R.id.invoice_client_editclients_contactnamelayout_pad);
        contactNameEdit = rootView.findViewById(R.id.invoice_client_editclients_contactnameedit_pad);
        phoneLayout = rootView.findViewById(R.id.invoice_client_editclients_phonelayout_pad);
        phoneEdit = rootView.findViewById(R.id.invoice_client_editclients_phoneedit_pad);
        mobileLayout = rootView.findViewById(R.id.invoice_client_editclients_mobilelayout_pad);
        mobileEdit = rootView.findViewById(R.id.invoice_client_editclients_mobileedit_pad);
        faxLayout = rootView.findViewById(R.id.invoice_client_editclients_faxlayout_pad);
        faxEdit = rootView.findViewById(R.id.invoice_client_editclients_faxedit_pad);
        websiteLayout = rootView.findViewById(R.id.invoice_client_editclients_websitelayout_pad);
        websiteEdit = rootView.findViewById(R.id.invoice_client_editclients_websiteedit_pad);
        shippingAddressEditTitle = rootView.findViewById(R.id.invoice_client_editclients_shippingaddresstitle_pad);
        shippingToLayout = rootView.findViewById(R.id.invoice_client_editclients_shippingtolayout_pad);
        shippingToEdit = rootView.findViewById(R.id.invoice_client_editclients_shippingtoedittext_pad);
        shipping1Layout = rootView.findViewById(R.id.invoice_client_editclients_shipping1layout_pad);
        shipping1Edit = rootView.findViewById(R.id.invoice_client_editclients_shipping1edit_pad);
        shipping2Layout = rootView.findViewById(R.id.invoice_client_editclients_shipping2layout_pad);
        shipping2Edit = rootView.findViewById(R.id.invoice_client_editclients_shipping2edit_pad);
        shipping3Layout = rootView.findViewById(R.id.invoice_client_editclients_shipping3layout_pad);
        shipping3Edit = rootView.findViewById(R.id.invoice_client_editclients_shipping3edit_pad);
        miscellaneousEditTitle = rootView.findViewById(R.id.invoice_client_editclients_miscellaneoustitle_pad);
        termLayout = rootView.findViewById(R.id.invoice_client_editclients_termlayout_pad);
        termEditText = rootView.findViewById(R.id.invoice_client_editclients_termtext_pad);
        notesEditTitle = rootView.findViewById(R.id.invoice_client_editclients_notestitle_pad);
        noteEdit = rootView.findViewById(R.id.invoice_client_editclients_noteedit_pad);


        clientBackIcon.setOnClickListener(this);
        clientEditText.setOnClickListener(this);
        clientSendEmailIcon.setOnClickListener(this);
        clientNameLayout.setOnClickListener(this);
        billingNameAddIcon.setOnClickListener(this);
        address1Layout.setOnClickListener(this);
        address2Layout.setOnClickListener(this);
        address3Layout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        contactNameLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        mobileLayout.setOnClickListener(this);
        faxLayout.setOnClickListener(this);
        websiteLayout.setOnClickListener(this);
        shippingToLayout.setOnClickListener(this);
        shipping1Layout.setOnClickListener(this);
        shipping2Layout.setOnClickListener(this);
        shipping3Layout.setOnClickListener(this);
        termLayout.setOnClickListener(this);

        itemEditPanel = rootView.findViewById(R.id.invoice_additem_edit_layout_pad);
        itemBackIcon = rootView.findViewById(R.id.invoice_items_itemsdetail_back_pad);
        itemDetailEditText = rootView.findViewById(R.id.invoice_items_itemsdetail_edit_pad);
        // Same upper-cased edit label for the item detail view.
        itemDetailEditText.setText(activity.getResources().getString(R.string.edit).toUpperCase());
        itemBackIcon.setOnClickListener(this);
        itemDetailEditText.setOnClickListener(this);
        itemDetailEditText.setTypeface(app.getTitleTypeface());

        itemDetailLayout = rootView.findViewById(R.id.invoice_items_itemsdetail_save_layout_pad);
        itemEntryText = rootView.findViewById(R.id.invoice_items_itemsdetail_entry_pad);
        itemRateText = rootView.findViewById(R.id.invoice_items_itemsdetail_itemsrate_pad);
        itemDescriptionTitle = rootView.findViewById(R.id.invoice_items_itemdetails_descriptiontitle_pad);
        itemNameText = rootView.findViewById(R.id.invoice_items_itemsdetail_itemsname_pad);
        itemCodeTitle = rootView.findViewById(R.id.invoice_items_itemdetails_codetitle_pad);
        itemCodeView = rootView.findViewById(R.id.invoice_items_itemsdetail_itemscode_pad);
        itemEditLayout = rootView.findViewById(R.id.invoice_items_editdetail_layout_pad);
        itemDescriptionEditTitle = rootView.findViewById(R.id.invoice_items_editdetail_descriptiontitle_pad);
        itemDescriptionEdit =rootView.findViewById(R.id.invoice_items_editdetail_description_pad);
        itemRateEditTitle = rootView.findViewById(R.id.invoice_items_editdetail_ratetitle_pad);
        itemRateEdit = rootView.findViewById(R.id.invoice_items_editdetail_rate_Pad);
        // The hint shows the currency symbol saved in the "setting_currency" preference, or "$" if
        // none is saved, followed by "0.00".
        itemRateEdit.setHint(prefs.getString("setting_currency", "$")+"0.00");
        // The phone keypad also offers characters such as "+", "*" and "#", which the rate watcher
        // strips.
        itemRateEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        itemCodeEditTitle = rootView.findViewById(R.id.invoice_items_editdetail_codetitle_pad);
        itemCodeEdit = rootView.findViewById(R.id.invoice_items_editdetail_code_pad);
        itemUnitView = rootView.findViewById(R.id.invoice_items_itemsdetail_itemsunit_pad);
        itemUnitEdit = rootView.findViewById(R.id.invoice_items_editdetail_unit_Pad);
        // Accepts only digits and a dot, with at most two decimal places.
        itemRateEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() != 0) {
                    String temp=s.subSequence(s.length()-1, s.length()).toString();
                    // Only the last character typed is checked, so this filter assumes input is
                    // appended at the end; afterTextChanged keeps the caret there. Every setText
                    // call in this method fires the watcher again, so shortened text is re-checked
                    // the same way.
                    if (temp.equals("1")||temp.equals("2")||temp.equals("3")||temp.equals("4")||temp.equals("5")||temp.equals("6")||temp.equals("7")||temp.equals("8")||temp.equals("9")||temp.equals("0")||temp.equals(".")) {
                        // A leading dot is replaced by "0.", so "." becomes "0." and the user
                        // continues after the zero.
                        if(s.subSequence(0, 1).toString().equals(".")){
                            itemRateEdit.setText("0.");
                        }
                        else {
                            // Drops the last character once more than two decimals are typed. For
                            // example "12.345" falls back to "12.34".
                            if(!AppUtils.isDecimalPlacesValid(s, 2)){
                                itemRateEdit.setText(s.subSequence(0, s.length()-1));
                            }
                            else{
                                try{
                                    // Catches inputs that pass the character check but are not a
                                    // number, such as "1.2.", and drops the character that broke
                                    // them.
                                    Double.parseDouble(s.toString());
                                }
                                catch(Exception e){
                                    itemRateEdit.setText(s.subSequence(0, s.length()-1));
                                }
                            }
                        }
                    }
                    else {
                        // A single rejected character empties the field; a longer text loses only
                        // its last character.
                        if(s.length()==1){
                            itemRateEdit.setText("");
                        }
                        else{
                            itemRateEdit.setText(s.subSequence(0, s.length()-1));
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText moves the caret back to the start, so it is put at the end again after
                // each change. The last-character checks above depend on this.
                Selection.setSelection(s, s.length());
            }
        });



        newInvoiceCancelIcon.setOnClickListener(this);
        functionIcon.setOnClickListener(this);
        invoiceEditText.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        startDateLayout.setOnClickListener(this);
        startDateText.setOnClickListener(this);
        addClientLayout.setOnClickListener(this);
        addItemLayout.setOnClickListener(this);
        scanCodeIcon.setOnClickListener(this);
        discountIcon.setOnClickListener(this);
        discountLayout.setOnClickListener(this);
        discountCancelIcon.setOnClickListener(this);
        shippingLayout.setOnClickListener(this);
        vatLayout.setOnClickListener(this);
        taxLayout.setOnClickListener(this);
        paidLayout.setOnClickListener(this);
        withholdingLayout.setOnClickListener(this);
        creditCancelIcon.setOnClickListener(this);
        creditLayout.setOnClickListener(this);
        businessLayout.setOnClickListener(this);
        attachmentsLayout.setOnClickListener(this);
        deductedLayout.setOnClickListener(this);
        perItemLayout.setOnClickListener(this);
        addClientsIcon.setOnClickListener(this);
        addItemsIcon.setOnClickListener(this);
        previewPdfIcon.setOnClickListener(this);
        sendEmailIcon.setOnClickListener(this);
        previewCancelIcon.setOnClickListener(this);
        pdfZoomIcon.setOnClickListener(this);
    }


}
