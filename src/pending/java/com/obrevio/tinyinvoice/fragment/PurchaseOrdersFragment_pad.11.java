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
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.adpter.ClientListAdapter;
import com.obrevio.tinyinvoice.adpter.invoiceLogslistAdapter_pad1;
import com.obrevio.tinyinvoice.view.MyScrollView11;
import com.obrevio.tinyinvoice.view.RecyclerViewNoBugLinearLayoutManager;
import com.github.barteksc.pdfviewer.PDFView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import java.io.File;
import app.util.AppUtils;

/**
 * Tablet-layout fragment for purchase orders: a master list on the left, and a detail pane on the
 * right that swaps between the order, the client/item pickers and a PDF preview. Many fields it
 * uses are assigned in initViews but declared outside this class body, so every findViewById
 * assignment must run before any listener that reads them can fire.
 */
public class PurchaseOrdersFragment_pad extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, Handler.Callback {
    /**
     * The application, activity and cache directory are held statically, so they are shared by
     * every instance and outlive any single view hierarchy.
     */
    private static MyApplication app;
    /**
     * When false, the search watcher ignores typed text entirely and neither filters the list nor
     * changes the detail pane.
     */
    public static boolean isAttachmentEditing;
    private static FragmentActivity activity;
    public static File exportFile;
    public static String defaultText = "";
    private static File cacheDir;


    private View rootView;
    public SwipeRefreshLayout refreshLayout;

    private RelativeLayout bottomBarLayout;
    private LinearLayout attachmentLayout;
    private TextView titleView;
    private RelativeLayout emptyLayout;
    private ImageView backgroundImage;
    private ImageView addImage;
    private ImageView moreButton;
    private TextView clearButton;

    private LinearLayout bottomPanel;
    private TextView editCancelText;
    private SwipeMenuRecyclerView creditRecycler;
    private SwipeMenuRecyclerView invoiceRecycler;
    private SwipeMenuRecyclerView estimateRecycler;

    private ImageView addIcon;              //add

    private LinearLayout progressLayout;
    private EditText noteEdit;
    private TextView totalText;
    private TextView emptyTextView;
    private TextView dateRangeView;
    private TextView summaryNumberView;
    private TextView discountTotalView;

    private ClientListAdapter clientListAdapter;

    //--------------------------------------------------------invoice detail fragment

    private LinearLayout headerLayout;
    private ImageView actionIcon;            //close
    private ImageView actionImage;           //edit and add icon
    private TextView editTitleText;

    private RelativeLayout contentLayout;

    private TextView invoiceNumberText;
    private TextView invoiceNumberView;     //purchase order numbers
    private TextView dueDateLabel;
    private TextView dueView;

    private RelativeLayout startDateLayout;
    private TextView statusText;
    private TextView statusText2;
    private TextView dateView;              //start date

    private MyScrollView11 scrollView;
    private LinearLayout addClientLayout;
    private ImageView clientImage;
    private TextView clientNameView;
    private TextView billingAreaView;
    private TextView billingCityView;
    private TextView billingCountryView;

    private SwipeMenuRecyclerView recyclerView;     //item list
    private RelativeLayout addItemLayout;
    private ImageView scanCodeButton;

    private RelativeLayout emptyLayout2;
    private RelativeLayout itemName2Layout;

    private TextView subtotalText;           //sub total
    private ImageView discountAddIcon;
    private TextView subTotalView;
    private TextView discountRateText;
    private TextView discountNameText;
    private ImageView discountCancelButton;
    private LinearLayout discountLayout;
    private TextView shippingView;
    private LinearLayout shippingLayout;
    private TextView tax1Amount ;
    private TextView tax1Label;
    private LinearLayout vatLayout;
    private TextView tax2Label ;           //tax
    private TextView tax2Amount;
    private LinearLayout tax2Layout;

    private TextView invoiceEditText;
    private TextView secondTaxAmount ;
    private LinearLayout withholdingLayout;

    private TextView deductedAbbrView;
    private TextView deductedRateText;
    private LinearLayout deductedLayout;

    private TextView perItemNameText;
    private TextView perItemRateText;
    private LinearLayout perItemLayout;

    //==================paid & balance due layout

    private TextView creditTitleText;
    private TextView creditAmountText;
    private ImageView creditCancelButton;
    private LinearLayout creditLayout;
    private TextView totalView;
    private TextView balanceView;
    private TextView balanceDueLabelView;
    private LinearLayout contentLayout2;
    private RelativeLayout creditLayout2;
    private TextView paidText;
    private TextView balanceText;
    private TextView balanceView2;
    private TextView balanceDueView;
    private LinearLayout balanceLayout;
    private ProgressBar progressBar2;

    //---------------------note layout

    private LinearLayout businessLayout;
    private ImageView noteImage;
    private TextView noteView;

    //-----------------add client items or pdf

    private RelativeLayout addClientOrItemsLayout;
    private ImageView addClientButton2;
    private ImageView addItemButton;
    private ImageView addLogButton;
    private ImageView addExpenseButton;
    private LinearLayout bottomLayout3;

    private ImageView attachButton;   // 关闭增加client or items
    private ImageView pdfBackIcon;
    private TextView previewTitleText;
    private RelativeLayout mainListContainer;
    private ListView clientListView;
    private ListView itemListView;

    private LinearLayout bottomLayout;
    private PDFView pdfView;
    private ProgressBar progressBar;



    private EditText searchEdit;
    private LinearLayout clientDetailLayout;
    private ImageView attachIcon;
    private TextView clientEditButton;
    private RelativeLayout itemEditContainer;
    private LinearLayout addItemEditLayout;
    private EditText itemNameInput;

    private EditText itemRateInput;

    private EditText itemCodeInput, itemUnitInput;

    protected RecyclerViewNoBugLinearLayoutManager layoutManager;

    private EditText address1Edit;
    private EditText address2Edit;
    private EditText address3Edit;
    private EditText emailEdit;
    private EditText contactNameEdit;
    private EditText phoneEdit;
    private EditText mobileEdit;
    private EditText faxEdit;
    private EditText websiteEdit;
    private EditText shippingToEdit;
    private EditText shipping2Edit;
    private EditText shipping3Edit;
    private TextView termEditText;

    private ImageView closeImage;
    private LinearLayout itemEditButtons;
    private ScrollView clientDetailScroll;
    private ScrollView clientDetailScroll2;
    private LinearLayout clientBillingLayout;
    private LinearLayout itemsLayout;
    private LinearLayout clientShippingLayout;
    private ImageView addClientButton;
    private TextView clientDetailEntry;
    private TextView clientDetailName;
    private TextView clientDetailEmail;
    private TextView clientBillingAddressTitle;
    private TextView billingAddressEditTitle;

    private TextView clientBilling1Text;
    private TextView clientBilling2Text;
    private TextView clientBilling3Text;

    private TextView contactNameText;
    private TextView clientNameText;
    private TextView faxText;
    private TextView websiteText;

    private TextView shippingToText;
    private TextView shipping1Text;

    private TextView clientBillingNameTitle;
    private EditText clientBillingNameEdit;

    private TextView contactDetailsEditTitle;
    private TextView miscEditTitle;

    private TextView notesEditTitle;

    private TextView itemCodeText;

    private TextView itemEditDescriptionTitle;

    private TextView itemEditRateTitle;

    private TextView itemEditCodeTitle;

    private TextView itemUnitTitle;

    private RelativeLayout address1EditLayout;
    private RelativeLayout emailEditLayout;
    private RelativeLayout contactNameEditLayout;
    private RelativeLayout address2EditLayout;
    private RelativeLayout phoneEditLayout;
    private RelativeLayout address3EditLayout;
    private RelativeLayout mobileEditLayout;
    private RelativeLayout faxEditLayout;
    private RelativeLayout websiteEditLayout;
    private RelativeLayout shipping1EditLayout;
    private RelativeLayout shipping3EditLayout;

    private RelativeLayout bottomBar;
    private ImageView clientBillingNameAddButton;
    private TextView hintText;
    private TextView shippingAddressTitle;
    private RelativeLayout shippingToEditLayout;
    private RelativeLayout clientNameEditLayout;

    private LinearLayout bottomLayout2;

    private Integer sentFlag;

    private double compoundTaxRate;
    private String compoundTaxAbbr;
    private invoiceLogslistAdapter_pad1 logsAdapter;

    /**
     * Wires every view of the master list and the detail pane and attaches listeners; rootView and
     * the static activity and app must already be set before this runs.
     */
    @SuppressLint({"InlinedApi", "DefaultLocale"})
    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.swrl);
        refreshLayout.setColorSchemeColors(Color.GREEN);
        refreshLayout.setOnRefreshListener(this);

        // ------------------------------------------------------------------------master content
        bottomBarLayout = rootView.findViewById(R.id.fragmentinvoice_relativelayout1);
        attachmentLayout = rootView.findViewById(R.id.invoice_editinvoice_linearlayout1);
        // Both orientations give the list area weight 5; the detail area gets 4 in portrait and 3
        // in landscape, a 5:4 versus 5:3 split. Any other orientation value keeps the XML layout
        // params.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            bottomBarLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,5));
            attachmentLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,4));

        }else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            bottomBarLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,5));
            attachmentLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,3));

        }

        //初始化itemCount
        bottomBarLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                itemCount = bottomBarLayout.getMeasuredWidth();

                return true;
            }
        });

        //------------------------------------------------------------------------master init
        imageView = rootView.findViewById(R.id.open_invoices_pad);
        searchFilterLayout = rootView.findViewById(R.id.invoices_titlelayout_pad);
        titleView = rootView.findViewById(R.id.invoices_title_pad);
        titleView.setTypeface(app.getTypeface());
        // Anchors the search/title block to the left of the add image, so the two cannot overlap
        // whatever the title length.
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) searchFilterLayout.getLayoutParams();
        titleParams.addRule(RelativeLayout.LEFT_OF, R.id.invoice_imagesearch_pad);
        searchFilterLayout.setLayoutParams(titleParams);
        filterIcon = rootView.findViewById(R.id.invoice_cancel_pad);

        closeButton = rootView.findViewById(R.id.invoice_imageback_pad);

        searchInput = rootView.findViewById(R.id.invoice_edittextsearch_pad);
        addImage = rootView.findViewById(R.id.invoice_imagesearch_pad);
        emptyLayout = rootView.findViewById(R.id.fragment_invoiceback_layout_pad);
        backgroundImage = rootView.findViewById(R.id.fragment_invoiceback_imageview_pad);

        searchInput.setHint(activity.getResources().getString(R.string.search_purchase));

        backgroundImage.setImageResource(R.drawable.fragmengpo_pad_listview_backgroud);

        moreButton = rootView.findViewById(R.id.invoice_more_pad);
        // The more button is hidden here and hidden again after its listener is attached; both
        // calls leave it GONE.
        moreButton.setVisibility(View.GONE);

        clearButton = rootView.findViewById(R.id.invoice_clear_pad);
        clearButton.setVisibility(View.GONE);
        moreButton.setOnClickListener(this);
        moreButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(this);

        footerLayout = rootView.findViewById(R.id.rl_invoice_edit);
        countLabel = rootView.findViewById(R.id.invoice_counts);
        editLabel = rootView.findViewById(R.id.invoices_edit);
        bottomPanel = rootView.findViewById(R.id.fragment_edit);

        sortLabel = rootView.findViewById(R.id.edit_move);
        shippingText = rootView.findViewById(R.id.edit_recover);
        filterLabel = rootView.findViewById(R.id.edit_paid);
        sendLabel = rootView.findViewById(R.id.edit_delete);
        editCancelText = rootView.findViewById(R.id.edit_cancel);

        editLabel.setOnClickListener(this);
        editCancelText.setOnClickListener(this);
        shippingText.setOnClickListener(this);
        sendLabel.setOnClickListener(this);

        creditRecycler = rootView.findViewById(R.id.list_viewedit);
        invoiceRecycler = rootView.findViewById(R.id.list_view1);
        estimateRecycler = rootView.findViewById(R.id.list_view6);
        addIcon = rootView.findViewById(R.id.invoices_add_pad);

        progressLayout = rootView.findViewById(R.id.fragment_invoice_items_moban_linearlayout);
        progressLayout.setVisibility(View.GONE);
        totalText = rootView.findViewById(R.id.fragment_invoice_items_moban_client_textview);
        emptyTextView = rootView.findViewById(R.id.fragment_invoice_items_moban_status_textview);
        discountTotalView = rootView.findViewById(R.id.fragment_invoice_items_moban_salesprice_textview);
        dateRangeView = rootView.findViewById(R.id.fragment_invoice_items_moban_duedate_textview);
        summaryNumberView = rootView.findViewById(R.id.fragment_invoice_items_moban_number_textview);

        // initSwipeMenuList runs before initSelectableList and setupSwipeMenuList, and all three
        // run before the click listeners and the search watcher are attached.
        initSwipeMenuList();

        initSelectableList();
        setupSwipeMenuList();
        imageView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        addIcon.setOnClickListener(this);
        filterIcon.setOnClickListener(this);
        addImage.setOnClickListener(this);


        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence searchContent, int start, int before, int count) {
                String str = searchContent.toString();
                if(isAttachmentEditing){
                    // Empty search text restores the full list in its original order and hides the
                    // clear icon.
                    if (TextUtils.isEmpty(str)){
                        filterIcon.setVisibility(View.GONE);
                        invoices2.clear();
                        for(int n = 0 ; n <sortedInvoices.size() ; n++){
                            invoices2.add(sortedInvoices.get(n));
                        }
                        // With no adapter yet, invoices2 is still rebuilt but the selection and
                        // the panes are left untouched.
                        if(estimatesAdapter != null){
                            if(invoices2.size()>0){
                                actionLayout.setVisibility(View.VISIBLE);
                                bottomLayout2.setVisibility(View.GONE);
                                // After any filter change the first row is selected and loaded
                                // into the detail pane. An empty result hides the detail pane and
                                // shows the placeholder background instead.
                                selectedPosition = 0;
                                estimatesAdapter.setSelectedPosition(selectedPosition);
                                loadInvoice(invoices2.get(selectedPosition),true);
                            }else {
                                actionLayout.setVisibility(View.GONE);
                                bottomLayout2.setVisibility(View.VISIBLE);
                            }
                            estimatesAdapter.notifyDataSetChanged();
                        }
                    }else {
                        filterIcon.setVisibility(View.VISIBLE);
                        invoices2.clear();
                        // The match is case-insensitive, lowercasing both sides. An order is kept
                        // if its number contains the text, or, failing that, if its client's
                        // company contains it. isAdd keeps an order from being added twice when
                        // both would match.
                        for(int n = 0 ; n <sortedInvoices.size() ; n++){
                            boolean isAdd = true;
                            if(sortedInvoices.get(n) != null){
                                if(sortedInvoices.get(n).getInvoiceNum() != null){
                                    if(sortedInvoices.get(n).getInvoiceNum().toLowerCase().contains(searchContent.toString().toLowerCase())){
                                        invoices2.add(sortedInvoices.get(n));
                                        isAdd = false;
                                    }
                                }
                            }
                            if(isAdd){
                                if(sortedInvoices.get(n) != null){
                                    if(sortedInvoices.get(n).getWhoHas()!= null){
                                        if(!"".equals(sortedInvoices.get(n).getWhoHas()) ){
                                            // A client is looked up in clientMap by getWhoHas;
                                            // null entries, a null or empty key, and a key with no
                                            // client are all skipped. getCompany itself is not
                                            // null-checked.
                                            if(clientMap.get(sortedInvoices.get(n).getWhoHas()) != null){
                                                if(clientMap.get(sortedInvoices.get(n).getWhoHas()).getCompany().toLowerCase()
                                                        .contains(searchContent.toString().toLowerCase()) ){
                                                    invoices2.add(sortedInvoices.get(n));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if(estimatesAdapter != null){
                            if(invoices2.size()>0){
                                actionLayout.setVisibility(View.VISIBLE);
                                bottomLayout2.setVisibility(View.GONE);
                                selectedPosition = 0;
                                estimatesAdapter.setSelectedPosition(selectedPosition);
                                loadInvoice(invoices2.get(selectedPosition),true);
                            }else {
                                actionLayout.setVisibility(View.GONE);
                                bottomLayout2.setVisibility(View.VISIBLE);
                            }
                            estimatesAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



        //-----------------------------------------------------------Detail fragment init
        bottomLayout2 = rootView.findViewById(R.id.fragmentinvoice_right_backgroud);

        actionLayout = rootView.findViewById(R.id.fragmentinvoice_editinvocie_layout);
        headerLayout = rootView.findViewById(R.id.invoice_titlelayout_pad);
        actionIcon = rootView.findViewById(R.id.newinvoice_cancel_pad);
        actionIcon.setVisibility(View.GONE);

        actionImage = rootView.findViewById(R.id.invoice_function_pad);
        editTitleText = rootView.findViewById(R.id.invoice_edit_pad);

        contentLayout = rootView.findViewById(R.id.invoice_timedatelayout_pad);

        invoiceNumberText = rootView.findViewById(R.id.invoice_invoicenumbertext_pad);
        invoiceNumberView = rootView.findViewById(R.id.invoice_invoicenametext_pad);
        dueView = rootView.findViewById(R.id.invoice_termsdaystext_pad);

        startDateLayout = rootView.findViewById(R.id.invoice_startdatelayout_pad);
        statusText = rootView.findViewById(R.id.invoice_statustext_pad);
        dateView = rootView.findViewById(R.id.invoice_startdatetext_pad);

        scrollView = rootView.findViewById(R.id.invoice_scroolview_pad);
        addClientLayout = rootView.findViewById(R.id.invoice_addclientlayout_pad);

        clientImage = rootView.findViewById(R.id.invoice_clientyou_pad);
        clientNameView = rootView.findViewById(R.id.invoice_clientsname_pad);

        billingAreaView = rootView.findViewById(R.id.invoice_clientbillingaddress1_pad);
        billingCityView = rootView.findViewById(R.id.invoice_clientbillingaddress2_pad);
        billingCountryView = rootView.findViewById(R.id.invoice_clientbillingaddress3_pad);

        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP does anything; the DOWN, MOVE and CANCEL branches are empty.
                if(event.getAction()==MotionEvent.ACTION_DOWN){

                }else if(event.getAction()==MotionEvent.ACTION_MOVE){

                }else if(event.getAction()==MotionEvent.ACTION_UP){
                    // show the next page of logs on release
                    if(logsAdapter!=null){
                        // Each release of a scroll reveals 15 more log rows while fewer than
                        // app.allLogs.size() are shown. For example, with 40 logs the count goes
                        // 15, 30, 45, and then stops because 45 is not less than 40.
                        if(logsAdapter.displayCount < app.allLogs.size()){
                            logsAdapter.displayCount += 15;
                            logsAdapter.notifyDataSetChanged();
                        }
                    }

                }else if(event.getAction()==MotionEvent.ACTION_CANCEL){

                }
                // Returning false leaves the touch to the scroll view itself, so scrolling still
                // works.
                return false;
            }
        });

        recyclerView = rootView.findViewById(R.id.invoice_itemlistview_pad);  //item list
        // This second item list gets its own layout manager with animations turned off.
        // setMeasureEnabled lets it size to its content inside the outer scroll view.
        // initRecyclerView is called after this setup.
        itemsRecyclerView = rootView.findViewById(R.id.invoice_itemlistview_pad1);  //item listnew

        layoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
        itemsRecyclerView.setLayoutManager(layoutManager);
        itemsRecyclerView.setMeasureEnabled(true);
        itemsRecyclerView.setItemAnimator(null);

        initRecyclerView();

        addItemLayout = rootView.findViewById(R.id.invoice_additemlayout1_pad);
        scanCodeButton = rootView.findViewById(R.id.newinvoice_scancode_pad);
        emptyLayout2 = rootView.findViewById(R.id.invoice_itemname1_relativelayout_pad);
        itemName2Layout = rootView.findViewById(R.id.invoice_itemname2_relativelayout_pad);
        emptyLayout2.setVisibility(View.VISIBLE);
        itemName2Layout.setVisibility(View.GONE);
        subtotalText = rootView.findViewById(R.id.invoice_subtotaltext_pad);
        discountAddIcon = rootView.findViewById(R.id.invoice_subtotaldiscount_pad);
        subTotalView = rootView.findViewById(R.id.invoice_subtotalrate_pad);

        discountLayout = rootView.findViewById(R.id.invoice_discountlayout_pad);
        discountCancelButton = rootView.findViewById(R.id.invoice_discountcancel_pad);
        discountNameText = rootView.findViewById(R.id.invoice_discountname_pad);
        discountRateText = rootView.findViewById(R.id.invoice_discountrate_pad);

        shippingLayout = rootView.findViewById(R.id.invoice_shippinglayout_pad);
        shippingView = rootView.findViewById(R.id.invoice_shippingrate_pad);

        vatLayout = rootView.findViewById(R.id.invoice_vatlayout_pad);
        tax1Label = rootView.findViewById(R.id.invoice_vatnametext_pad);
        tax1Amount = rootView.findViewById(R.id.invoice_vatrate_pad);

        tax2Layout = rootView.findViewById(R.id.invoice_taxlayout_pad);
        tax2Label = rootView.findViewById(R.id.invoice_taxname_pad);
        tax2Amount = rootView.findViewById(R.id.invoice_taxrate_pad);

        withholdingLayout = rootView.findViewById(R.id.invoice_withholdinglayout_pad);
        invoiceEditText = rootView.findViewById(R.id.invoice_withholdingname_pad);
        secondTaxAmount = rootView.findViewById(R.id.invoice_withholdingrate_pad);

        deductedLayout = rootView.findViewById(R.id.invoice_deductedlayout_pad);
        deductedAbbrView = rootView.findViewById(R.id.invoice_deductedname_pad);
        deductedRateText = rootView.findViewById(R.id.invoice_deductedrate_pad);

        perItemLayout = rootView.findViewById(R.id.invoice_peritemlayout_pad);
        perItemNameText = rootView.findViewById(R.id.invoice_peritemname_pad);
        perItemRateText = rootView.findViewById(R.id.invoice_peritemrate_pad);

        creditLayout = rootView.findViewById(R.id.invoice_creditlayout_pad);
        creditCancelButton = rootView.findViewById(R.id.invoice_creditcancel_pad);
        creditTitleText = rootView.findViewById(R.id.invoice_credit_textview1_pad);
        creditAmountText = rootView.findViewById(R.id.invoice_creditrate_pad);

        totalView = rootView.findViewById(R.id.invoice_totalrate_pad);

        contentLayout2 = rootView.findViewById(R.id.invoice_paidlayout_pad);
        balanceView2 = rootView.findViewById(R.id.invoice_paidtotalrate_pad);
        dueDateLabel = rootView.findViewById(R.id.invoice_textline1_pad);

        balanceLayout = rootView.findViewById(R.id.invoice_balancelayout_pad);
        balanceDueView = rootView.findViewById(R.id.invoice_duetotalrate_pad);

        creditLayout2= rootView.findViewById(R.id.invoice_paid_relativelayout_pad);
        creditLayout2.setVisibility(View.GONE);

        balanceDueLabelView= rootView.findViewById(R.id.invoice_pay_textview_pad);
        paidText= rootView.findViewById(R.id.invoice_paid_textview_pad);
        balanceText= rootView.findViewById(R.id.invoice_balance_textview_pad);
        // The paid and balance labels are given a trailing ": " here rather than in the string
        // resources.
        paidText.setText(activity.getResources().getString(R.string.paid)+": ");
        balanceText.setText(activity.getResources().getString(R.string.balancedue)+": ");

        progressBar2 = rootView.findViewById(R.id.paid_progressBar1_pad);
        // The paid progress bar starts at 0 until an order is loaded.
        progressBar2.setProgress(0);

        businessLayout = rootView.findViewById(R.id.invoice_businesslayout_pad);
        noteImage = rootView.findViewById(R.id.invoice_noteimage_pad);
        noteView = rootView.findViewById(R.id.invoice_businesstext_pad);

        attachmentListView= rootView.findViewById(R.id.invoice_attachmentlistview_pad);
        // Keeps the attachment list from taking focus inside the scrolling detail pane.
        attachmentListView.setFocusable(false);
        addAttachmentLayout = rootView.findViewById(R.id.invoice_attachmentslayout_pad);

        addClientOrItemsLayout = rootView.findViewById(R.id.invoice_addclient_or_additems_layout);
        addClientButton2= rootView.findViewById(R.id.invoice_addclients_imageview);
        addItemButton=rootView.findViewById(R.id.invoice_additems_imageview);
        addLogButton=rootView.findViewById(R.id.invoice_priviewpdf_imageview);
        addExpenseButton=rootView.findViewById(R.id.invoice_sendemail_imageview);
        bottomLayout3=rootView.findViewById(R.id.invoice_preview_clientoritemsorpdf_layout);
        attachButton=rootView.findViewById(R.id.invoice_preview_clientoritemsorpdf_cancel);
        mainListContainer=rootView.findViewById(R.id.invoice_preview_title_relativelayout_pad);

        previewTitleText = (TextView)rootView.findViewById(R.id.invoice_preview_clientoritemsorpdf_title);
        pdfBackIcon = rootView.findViewById(R.id.invoice_preview_clientoritemsorpdf_pdf_amplification);

        clientListView=rootView.findViewById(R.id.invoice_preview_clients_listview);
        clientListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click that AppUtils.canClick() rejects as too fast is dropped, so a double tap
                // cannot open the detail twice.
                if (!AppUtils.canClick()) {
                    return; // 快速点击，不处理
                }
                mainListContainer.setVisibility(View.GONE);
                clientListView.setVisibility(View.GONE);
                clientDetailLayout.setVisibility(View.VISIBLE);
                // The clicked position indexes clients directly, so the list adapter must be
                // backed by the same clients list in the same order.
                clientIndex = position;
                clientEditButton.setText(getResources().getString(R.string.edit).toUpperCase());
                // Opens the read-only client view (clientDetailScroll2) and hides the edit view,
                // with the button labelled EDIT.
                clientDetailScroll2.setVisibility(View.VISIBLE);
                clientDetailScroll.setVisibility(View.GONE);
                showClientDetails(clients.get(position));
            }
        });

        itemListView=rootView.findViewById(R.id.invoice_preview_items_listview);
        itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!AppUtils.canClick()) {
                    return; // 快速点击，不处理
                }
                mainListContainer.setVisibility(View.GONE);
                itemListView.setVisibility(View.GONE);
                addItemEditLayout.setVisibility(View.VISIBLE);
                // The clicked position indexes itemList directly, in the same way. The item opens
                // read-only, with the edit buttons hidden.
                itemIndex = position;
                itemEditLabel.setText(getResources().getString(R.string.edit).toUpperCase());
                itemInfoLayout.setVisibility(View.VISIBLE);
                itemEditButtons.setVisibility(View.GONE);
                bindItem(itemList.get(position));
            }
        });

        bottomLayout=rootView.findViewById(R.id.invoice_preview_pdfview_layout);
        pdfView=rootView.findViewById(R.id.invoice_preview_pdfview);
        progressBar=rootView.findViewById(R.id.invoice_preview_pdfview_progressbar);


        clientDetailLayout=rootView.findViewById(R.id.invoice_addclient_edit_layout_pad);
        attachIcon=rootView.findViewById(R.id.invoice_client_back_pad);
        clientEditButton=rootView.findViewById(R.id.invoice_client_edit_pad);
        clientEditButton.setText(activity.getResources().getString(R.string.edit).toUpperCase());
        clientDetailScroll2=rootView.findViewById(R.id.invoice_client_scrollview1_pad);
        clientDetailEntry=rootView.findViewById(R.id.invoice_client_clientsdetail_entry_pad);
        clientDetailName=rootView.findViewById(R.id.invoice_client_clientsdetail_clientsname_pad);
        clientDetailEmail=rootView.findViewById(R.id.invoice_client_clientsdetail_clientemail_pad);
        addClientButton=rootView.findViewById(R.id.invoice_client_clientsdetail_sendemail_pad);
        clientBillingLayout=rootView.findViewById(R.id.invoice_client_clientsdetail_billinglayout_pad);
        clientBillingAddressTitle=rootView.findViewById(R.id.invoice_client_clientdetails_billingaddresstitle_pad);
        clientBilling1Text=rootView.findViewById(R.id.invoice_client_clientsdetail_billing1text_pad);
        clientBilling2Text=rootView.findViewById(R.id.invoice_client_clientsdetail_billing2text_pad);
        clientBilling3Text=rootView.findViewById(R.id.invoice_client_clientsdetail_billing3text_pad);
        itemsLayout=rootView.findViewById(R.id.invoice_client_clientsdetail_contactlayout_pad);
        statusText2=rootView.findViewById(R.id.invoice_client_clientdetails_contactdetailstitle_pad);
        contactNameText=rootView.findViewById(R.id.invoice_client_clientsdetail_contactnametext_pad);
        balanceView=rootView.findViewById(R.id.invoice_client_clientsdetail_phonetext_pad);
        clientNameText=rootView.findViewById(R.id.invoice_client_clientsdetail_mobiletext_pad);
        faxText=rootView.findViewById(R.id.invoice_client_clientsdetail_faxtext_pad);
        websiteText=rootView.findViewById(R.id.invoice_client_clientsdetail_websitetext_pad);
        clientShippingLayout=rootView.findViewById(R.id.invoice_client_clientsdetail_shippinglayout_pad);
        shippingAddressTitle=rootView.findViewById(R.id.invoice_client_clientdetails_shippingaddresstitle_pad);
        shippingToText=rootView.findViewById(R.id.invoice_client_clientsdetail_shippingtoText_pad);
        shipping1Text=rootView.findViewById(R.id.invoice_client_clientsdetail_shipping1text_pad);
        shipping2Text=rootView.findViewById(R.id.invoice_client_clientsdetail_shipping2text_pad);
        shipping3Text=rootView.findViewById(R.id.invoice_client_clientsdetail_shipping3text_pad);
        miscellaneousLayout=rootView.findViewById(R.id.invoice_client_clientsdetail_miscellaneouslayout_pad);
        miscellaneousTitle=rootView.findViewById(R.id.invoice_client_clientdetails_miscellaneoustitle_pad);
        subtitleText=rootView.findViewById(R.id.invoice_client_clientsdetail_termtext_pad);
        notesTitle=rootView.findViewById(R.id.invoice_client_clientdetails_notestitle_pad);
        taxText=rootView.findViewById(R.id.invoice_client_clientsdetail_notetext_pad);

        clientDetailScroll=rootView.findViewById(R.id.invoice_client_editclients_scrollview2_pad);
        clientBillingNameTitle=rootView.findViewById(R.id.invoice_client_editclients_billingnametitle_pad);
        clientNameEditLayout=rootView.findViewById(R.id.invoice_client_editclients_namelayout_pad);
        clientBillingNameEdit=rootView.findViewById(R.id.invoice_client_editclients_billingnameedit_pad);
        clientBillingNameAddButton=rootView.findViewById(R.id.invoice_client_editclients_billingnameadd_pad);
        billingAddressEditTitle=rootView.findViewById(R.id.invoice_client_editclients_billingaddresstitle_pad);
        address1EditLayout=rootView.findViewById(R.id.invoice_client_editclients_address1layout_pad);
        address1Edit=rootView.findViewById(R.id.invoice_client_editclients_address1edit_pad);
        address2EditLayout=rootView.findViewById(R.id.invoice_client_editclients_address2layout_pad);
        address2Edit=rootView.findViewById(R.id.invoice_client_editclients_address2edit_pad);
        address3EditLayout=rootView.findViewById(R.id.invoice_client_editclients_address3layout_pad);
        address3Edit=rootView.findViewById(R.id.invoice_client_editclients_address3edit_pad);
        contactDetailsEditTitle=rootView.findViewById(R.id.invoice_client_editclients_contactdetailstitle_pad);
        emailEditLayout=rootView.findViewById(R.id.invoice_client_editclients_emaillayout_pad);
        emailEdit=rootView.findViewById(R.id.invoice_client_editclients_emailedit_pad);
        contactNameEditLayout=rootView.findViewById(R.id.invoice_client_editclients_contactnamelayout_pad);
        contactNameEdit=rootView.findViewById(R.id.invoice_client_editclients_contactnameedit_pad);
        phoneEditLayout=rootView.findViewById(R.id.invoice_client_editclients_phonelayout_pad);
        phoneEdit=rootView.findViewById(R.id.invoice_client_editclients_phoneedit_pad);
        mobileEditLayout=rootView.findViewById(R.id.invoice_client_editclients_mobilelayout_pad);
        mobileEdit=rootView.findViewById(R.id.invoice_client_editclients_mobileedit_pad);
        faxEditLayout=rootView.findViewById(R.id.invoice_client_editclients_faxlayout_pad);
        faxEdit=rootView.findViewById(R.id.invoice_client_editclients_faxedit_pad);
        websiteEditLayout=rootView.findViewById(R.id.invoice_client_editclients_websitelayout_pad);
        websiteEdit=rootView.findViewById(R.id.invoice_client_editclients_websiteedit_pad);
        hintText=rootView.findViewById(R.id.invoice_client_editclients_shippingaddresstitle_pad);
        shippingToEditLayout=rootView.findViewById(R.id.invoice_client_editclients_shippingtolayout_pad);
        shippingToEdit=rootView.findViewById(R.id.invoice_client_editclients_shippingtoedittext_pad);
        shipping1EditLayout=rootView.findViewById(R.id.invoice_client_editclients_shipping1layout_pad);
        // searchEdit and itemEditContainer are bound to the shipping line 1 edit and the shipping
        // line 2 layout, despite their names.
        searchEdit=rootView.findViewById(R.id.invoice_client_editclients_shipping1edit_pad);
        itemEditContainer=rootView.findViewById(R.id.invoice_client_editclients_shipping2layout_pad);
        shipping2Edit=rootView.findViewById(R.id.invoice_client_editclients_shipping2edit_pad);
        shipping3EditLayout=rootView.findViewById(R.id.invoice_client_editclients_shipping3layout_pad);
        shipping3Edit=rootView.findViewById(R.id.invoice_client_editclients_shipping3edit_pad);
        miscEditTitle=rootView.findViewById(R.id.invoice_client_editclients_miscellaneoustitle_pad);
        bottomBar=rootView.findViewById(R.id.invoice_client_editclients_termlayout_pad);
        termEditText=rootView.findViewById(R.id.invoice_client_editclients_termtext_pad);
        notesEditTitle=rootView.findViewById(R.id.invoice_client_editclients_notestitle_pad);
        noteEdit=rootView.findViewById(R.id.invoice_client_editclients_noteedit_pad);

        attachIcon.setOnClickListener(this);
        clientEditButton.setOnClickListener(this);
        addClientButton.setOnClickListener(this);
        clientNameEditLayout.setOnClickListener(this);
        clientBillingNameAddButton.setOnClickListener(this);
        address1EditLayout.setOnClickListener(this);
        address2EditLayout.setOnClickListener(this);
        address3EditLayout.setOnClickListener(this);
        emailEditLayout.setOnClickListener(this);
        contactNameEditLayout.setOnClickListener(this);
        phoneEditLayout.setOnClickListener(this);
        mobileEditLayout.setOnClickListener(this);
        faxEditLayout.setOnClickListener(this);
        websiteEditLayout.setOnClickListener(this);
        shippingToEditLayout.setOnClickListener(this);
        shipping1EditLayout.setOnClickListener(this);
        itemEditContainer.setOnClickListener(this);
        shipping3EditLayout.setOnClickListener(this);
        bottomBar.setOnClickListener(this);

        addItemEditLayout=rootView.findViewById(R.id.invoice_additem_edit_layout_pad);
        closeImage=rootView.findViewById(R.id.invoice_items_itemsdetail_back_pad);
        itemEditLabel=rootView.findViewById(R.id.invoice_items_itemsdetail_edit_pad);
        itemEditLabel.setText(activity.getResources().getString(R.string.edit).toUpperCase());
        closeImage.setOnClickListener(this);
        itemEditLabel.setOnClickListener(this);
        itemEditLabel.setTypeface(app.getTypeface());

        itemInfoLayout=rootView.findViewById(R.id.invoice_items_itemsdetail_save_layout_pad);
        avatarText=rootView.findViewById(R.id.invoice_items_itemsdetail_entry_pad);
        rateText=rootView.findViewById(R.id.invoice_items_itemsdetail_itemsrate_pad);
        itemDescriptionTitle=rootView.findViewById(R.id.invoice_items_itemdetails_descriptiontitle_pad);

        nameText=rootView.findViewById(R.id.invoice_items_itemsdetail_itemsname_pad);
        discountText=rootView.findViewById(R.id.invoice_items_itemdetails_codetitle_pad);

        itemCodeText=rootView.findViewById(R.id.invoice_items_itemsdetail_itemscode_pad);
        itemEditButtons=rootView.findViewById(R.id.invoice_items_editdetail_layout_pad);

        itemEditDescriptionTitle=rootView.findViewById(R.id.invoice_items_editdetail_descriptiontitle_pad);
        itemNameInput=rootView.findViewById(R.id.invoice_items_editdetail_description_pad);
        itemEditRateTitle=rootView.findViewById(R.id.invoice_items_editdetail_ratetitle_pad);
        itemRateInput=rootView.findViewById(R.id.invoice_items_editdetail_rate_Pad);
        // The hint uses the currency symbol from the "setting_currency" preference, defaulting to
        // "$", followed by 0.00.
        itemRateInput.setHint(prefs.getString("setting_currency", "$") +"0.00");
        // The phone keypad offers digits and '.', but also other symbols, so the watcher below
        // filters what gets through.
        itemRateInput.setInputType(InputType.TYPE_CLASS_PHONE);
        itemEditCodeTitle=rootView.findViewById(R.id.invoice_items_editdetail_codetitle_pad);
        itemCodeInput=rootView.findViewById(R.id.invoice_items_editdetail_code_pad);
        itemUnitTitle=rootView.findViewById(R.id.invoice_items_itemsdetail_itemsunit_pad);
        itemUnitInput=rootView.findViewById(R.id.invoice_items_editdetail_unit_Pad);

        itemRateInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() != 0){
                    String add = s.subSequence((s.length()-1),s.length()).toString();
                    if(add.equals("1")||add.equals("2")||add.equals("3")||add.equals("4")
                            ||add.equals("5")||add.equals("6")||add.equals("7") ||add.equals("8")
                            ||add.equals("9")||add.equals("0")||add.equals(".")){
                        // Text that begins with '.' is replaced by "0.", so ".5" typed from empty
                        // becomes "0.".
                        if(s.subSequence(0,1).toString().equals(".")){
                            itemRateInput.setText("0.");
                        }else {
                            if(AppUtils.isWithinDecimalPlaces(s,2)){
                                try {
                                    Double.parseDouble(s.toString());
                                }catch (Exception e){
                                    // Calling setText from inside onTextChanged runs this watcher
                                    // again on the shortened text, which is then valid.
                                    itemRateInput.setText(s.subSequence(0,s.length()-1));
                                }

                            }else {
                                itemRateInput.setText(s.subSequence(0,s.length()-1));
                            }
                        }
                    }else {
                        // Any other character is removed. If it was the only character, the field
                        // is cleared.
                        if(s.length() == 1){
                            itemRateInput.setText("");
                        }else {
                            itemRateInput.setText(s.subSequence(0,s.length()-1));
                        }

                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the cursor at the end after each rewrite above; without this, setText
                // would move it back to the start.
                Selection.setSelection(s,s.length());
            }
        });

        // All detail-pane controls send their clicks to this fragment's onClick, which tells them
        // apart by view.
        actionIcon.setOnClickListener(this);
        actionImage.setOnClickListener(this);
        editTitleText.setOnClickListener(this);
        contentLayout.setOnClickListener(this);

        startDateLayout.setOnClickListener(this);
        dateView.setOnClickListener(this);
        addClientLayout.setOnClickListener(this);
        addItemLayout.setOnClickListener(this);
        scanCodeButton.setOnClickListener(this);
        discountAddIcon.setOnClickListener(this);
        discountLayout.setOnClickListener(this);
        discountCancelButton.setOnClickListener(this);
        shippingLayout.setOnClickListener(this);
        vatLayout.setOnClickListener(this);
        tax2Layout.setOnClickListener(this);
        contentLayout2.setOnClickListener(this);
        withholdingLayout.setOnClickListener(this);
        creditCancelButton.setOnClickListener(this);
        creditLayout.setOnClickListener(this);
        businessLayout.setOnClickListener(this);
        addAttachmentLayout.setOnClickListener(this);
        deductedLayout.setOnClickListener(this);
        perItemLayout.setOnClickListener(this);

        addClientButton2.setOnClickListener(this);
        addItemButton.setOnClickListener(this);
        addLogButton.setOnClickListener(this);
        addExpenseButton.setOnClickListener(this);
        attachButton.setOnClickListener(this);
        pdfBackIcon.setOnClickListener(this);
    }



}
