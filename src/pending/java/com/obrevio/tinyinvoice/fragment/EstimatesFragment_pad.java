package com.obrevio.tinyinvoice.fragment;

import app.db.DatabaseAccess;
import app.util.AppLog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.adpter.EstimatesAdapter_pad1;
import com.obrevio.tinyinvoice.adpter.InvoiceListAdapter;
import com.obrevio.tinyinvoice.dao.AttachmentDao;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.github.barteksc.pdfviewer.PDFView;
import com.parse.ParseUser;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import app.util.AppUtils;
import app.util.InvoiceFiles;
import app.util.DialogUtils2;
import app.util.SyncManager;
import android.os.Build;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.obrevio.tinyinvoice.adpter.invoiceLogslistAdapter_pad1;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.dao.InvoiceFolderDao;
import com.obrevio.tinyinvoice.dao.MyTimeDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.view.MyScrollView11;
import com.obrevio.tinyinvoice.view.RecyclerViewNoBugLinearLayoutManager;
import com.obrevio.tinyinvoice.view.DiscountTextView;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemStateChangedListener;
import java.util.Collections;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.yanzhenjie.recyclerview.swipe.SwipeItemLongClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import app.util.AccessCallback;
import com.obrevio.tinyinvoice.dao.DrawViewDataDao;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import android.annotation.SuppressLint;
import android.widget.ScrollView;
import java.util.Comparator;
import com.obrevio.tinyinvoice.view.HistoryDialog;
import app.util.DialogUtils;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import com.obrevio.tinyinvoice.activity.PreviewActivity;
import java.text.Collator;
import java.util.Locale;
import android.content.res.Configuration;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import com.obrevio.tinyinvoice.view.ListViewForScrollView;
import android.widget.ArrayAdapter;
import android.widget.Toast;
import com.obrevio.tinyinvoice.adpter.ClientListAdapter;
import com.obrevio.tinyinvoice.adpter.ItemListAdapter;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import java.util.List;
import android.app.ProgressDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import com.obrevio.tinyinvoice.activity.AttachmentImageShowActivity;
import com.squareup.picasso.Picasso;
import android.content.Context;
import android.graphics.Canvas;
import android.print.PrintManager;
import com.obrevio.tinyinvoice.activity.BaseActivity;
import com.obrevio.tinyinvoice.adpter.PdfPrintAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import com.obrevio.tinyinvoice.activity.Main_Activity;

/**
 * Pad-layout estimates list fragment. It keeps three recycler views over one shared backing list:
 * estimatesList for the normal folder (adapterMode 0), extraList for the other mode, and editList
 * for multi-select edit mode.
 * Pad-layout estimates screen: binds the selected estimate's client details, edits and deletes
 * estimates, and hands results back through its own Handler.
 *
 * Pad-layout fragment for one estimate. It shows the estimate's items, client, discount and
 * totals, and handles delete, copy, terms and discount dialogs. Dialogs and inflation use the
 * static activity field, so that field must be set before any of these methods run.
 *
 * Pad-layout fragment for estimates; its own instance is the callback for clicks, handler messages
 * and swipe-to-refresh, so each of those arrives on the main thread through this object.
 *
 * Pad screen for the document list and the currently open document. Document type, dates, terms
 * and number are read from SharedPreferences, under the "copy..." keys when
 * "current_invoice_isCopy" is set and the plain keys otherwise.
 *
 * Pad-screen fragment that shows an estimate's line logs and derives subtotal, discount, tax,
 * withholding, shipping, total, balance due and paid progress from them.
 *
 * Fragment that reacts to Handler messages by their what code: list loading and refresh, building
 * and delivering a PDF, showing its preview, and status and sync actions. All work runs on the
 * thread whose Looper this handler was created on.
 */
public class EstimatesFragment_pad extends Fragment implements View.OnClickListener, Handler.Callback ,SwipeRefreshLayout.OnRefreshListener{
    private ArrayList<InvoiceDao> invoices=new ArrayList<InvoiceDao>();
    private ArrayList<InvoiceDao> invoices2=new ArrayList<>();
    /**
     * Snapshot of invoices that all three adapters are bound to; it is cleared and refilled in
     * place so the adapters keep the same list reference and only need notifyDataSetChanged.
     */
    private ArrayList<InvoiceDao> invoices3=new ArrayList<>();
    private EstimatesAdapter_pad1 estimatesAdapter;
    private EstimatesAdapter_pad1 estimatesAdapter2;
    private EstimatesAdapter_pad1 draftAdapter;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private ImageView addButton;
    private RelativeLayout bottomLayout;
    private ImageView addIcon;
    private SwipeMenuRecyclerView estimatesList;
    private SwipeMenuRecyclerView extraList;
    private SwipeMenuRecyclerView editList;
    private boolean isEditMode =false;
    private long invoiceCounter;
    private LinearLayout emptyLayout;
    private RelativeLayout backLayout;
    private TextView deleteText;
    private TextView restoreText;
    private LinearLayout selectionBar;
    private TextView overdueSubText;
    private TextView emptyTrashText;
    private LinearLayout editLayout;
    private ListView clientsList;
    private TextView clearText;
    private String status="";
    private double total = 0.0;
    private double subTotal = 0.0;
    private String invoiceNum;
    private String invoiceId;
    private String savedInvoiceId;
    private String invoiceType;
    private String paymentTerms;
    private String dueDate;
    private double balanceDue = 0.0;
    private double creditMoney = 0.0;
    private String clientId;
    private String folderId="";
    private String clientName;
    private boolean useWithHolding = false;
    private double withHoldingMoney = 0.0;
    private double withHoldingTax = 0.0;
    private String secondTaxInclusive= "NO";
    private double shippingMoney = 0.0;
    private String shipDate = "";
    private String shipVia = "";
    private String shipTracking = "";
    private String shipFob = "";
    private double discountPercent=0.0;
    private double discount=0.0;
    private TextView titleText;
    private boolean useSubTaxTwo = false;
    private double taxOneTotal = 0.0;
    private double taxTwoTotal = 0.0;
    private String deductedAbbr;
    private double deductedTax = 0.0;
    private double deductedTaxTotal = 0.0;
    private boolean perItemInclusive = false;
    private double perItemTaxTotal = 0.0;
    private double singleTaxAmount;
    private String singleTaxAbbr;
    private double compoundTaxAmount;
    private String compoundTaxAbbr;
    private TextView editButtonText;
    private TextView dateSummaryText;
    private ImageView cancelIcon;
    private RelativeLayout estimateLayout;
    private ImageView attachIcon;
    private TextView selectedCountText;
    private InvoiceListAdapter listAdapter;
    private TextView balanceView2;
    private LinearLayout bottomLayout4;
    private EditText searchEdit;
    private TextView noteView;
    protected String clientFax="";
    private LinearLayout attachmentsLayout;
    private InvoiceDao currentInvoice;
    private HashMap<String, ClientDao> clientMap = new HashMap<String, ClientDao>();
    public ArrayList<AttachmentDao> attachments = new ArrayList<AttachmentDao>();
    private boolean isBusy;
    private int currentPage=1;
    private PDFView pdfView;
    private LinearLayout previewLayout;
    private String invoicePhotoDir;
    private ClientDao client;
    private String invoicePrefix = "INV";
    private ArrayList<File> tempFiles = new ArrayList<>();
    /**
     * Index into invoices3 of the row shown as selected; clamped to the last row when the list
     * shrinks below it.
     */
    private int selectedPosition =0;
    private String invoiceId2 = "";
    private ArrayList<ClientDao> clients = new ArrayList<ClientDao>();
    private ArrayList<ItemsDao> items = new ArrayList<ItemsDao>();
    private DatabaseAccess dbHelper;
    private int selectedCount = 0 ;
    /**
     * 0 selects estimatesList as the visible list; any other value (5 is set for the trash folder)
     * selects extraList.
     */
    private int adapterMode= 0;
    /**
     * Static, so the lock is shared by every instance; while set, swipe menus on estimatesList and
     * the add button are not enabled here.
     */
    public static boolean isActionLocked=false;
    private ImageView checkImage;
    private ArrayList<InvoiceDao> allInvoices=new ArrayList<>();
    private TextView emptyText,overdueLabel,contentLabel,clientEmailText;
    private TextView amountText3,amountText4,countText;
    private TextView invoiceNumView;
    private EditText shipping1Edit;
    private SwipeMenuRecyclerView recyclerView,recyclerView2;
    private RelativeLayout dateLayout;
    private ImageView addButton2;
    private MyScrollView11 scrollView;
    private LinearLayout bottomLayout2;
    private ProgressBar progressBar;
    private invoiceLogslistAdapter_pad1 logsAdapter;
    private LinearLayout editLayout2;
    public boolean firstLoad = false;
    protected RecyclerViewNoBugLinearLayoutManager layoutManager;
    public static File tempFile;
    private boolean  isEditing=false;
    public boolean editable = false;
    private double perdeductedTax=0;
    private long invoiceSeq;
    private DialogUtils2 actionHelper;
    private ArrayList<MyTimeDao> timeEntries=new ArrayList<>();
    private ArrayList<ExpensesDao> expenses=new ArrayList<>();
    private ArrayList<InvoiceFolderDao> folderList=new ArrayList<>();
    private ArrayList<PayHistoryDao> deletedPayHistories=new ArrayList<>();
    private int currentEstimateId = 0;
    private String invoiceStatue = "";
    private TextView amountText2_1;
    protected double totalAmount = 0.0;
    private ArrayList<String> selectedIds = new ArrayList<>();
    private ArrayList<ItemsDao> items2=new ArrayList<>();
    private double taxableAmount;
    private ImageView addClientIcon2;
    private LinearLayout bottomLayout3;
    private TextView dateText;
    private ImageView backIcon;
    private HashMap<String, ItemsDao> itemsById= new HashMap<>();;
    private boolean isDataLoaded = false;
    private int editState = 1;
    private ArrayList<ItemsDao> deletedItems = new ArrayList<ItemsDao>();
    private ArrayList<LogsDao> deletedLogs = new ArrayList<LogsDao>();
    private ArrayList<InvoiceDao> deletedInvoices = new ArrayList<InvoiceDao>();
    public static String attachmentName = "";
    public SwipeRefreshLayout refreshLayout2;
    private TextView contactNameText, emailText;
	private LinearLayout taxLayout, discountLayout,
			deductedLayout, adjustmentLayout, creditLayout,vatLayout,tax2Layout;
	private TextView headerText2, amountPaidText, amountText2, listItemText,
			menuItemText, balanceText2, discountLabel, discountAmountText,
			balanceDueText, discountText, deductedAbbrText,deductedRateText, adjustmentAmount,greetingText,drawerTitleText;
	private TextView addressText, totalText,
			addItemText, summaryLabelText, summaryValueText;
	private RelativeLayout contentLayout;
	private double totalMoney = 0;
	private double paidAmount = 0;
	private String invoiceTag;
	private ArrayList<PayHistoryDao> payHistories = new ArrayList<>();
	private Integer isSent;
	private String sortDate;
    private String invoiceSignDir;
	private String invoiceSign = "";
	private String clientCompanyName = "";
	private String billingArea = "";
	private String billingCity = "";
	private String billingCountry = "";
	private String clientName2 = "";
	private String clientCountry = "";
	private String clientCompany = "";
	private String clientNotes ="";
	private String clientTerms = "";
	private String clientWebsite = "";
	private long constantCreateDate = 0;
	private String smsSentStatus = "";
	private String sentStatus = "";
	private String[] copyOptions = new String[0];
	boolean showItemDiscount;
	boolean showItemTax;
    /**
     * activity and app are static, so all instances share them. The last value assigned is the one
     * every instance uses.
     */
    private static FragmentActivity activity;
    private TextView headerText;
    protected RecyclerViewNoBugLinearLayoutManager logslayoutManager;
    private ArrayList<InvoiceDao> masterAllInvoices = new ArrayList<>();
    private TextView clientSummaryText;
    private ScrollView clientDetailScroll;
    private ArrayList<InvoiceDao> selectedInvoices = new ArrayList<>();
    private HashMap<String, LogsDao> logsMap = new HashMap<>();
    private HashMap<String, ItemsDao> itemsMap = new HashMap<>();
    private ArrayList<String> keyList = new ArrayList<>();
    private ArrayList<String> valueList = new ArrayList<>();
    private Runnable runnable;
	private TextView estimateValueText;
	private TextView sentText;
	private TextView avatarText;
	private ImageView avatarImage2;
	private TextView actionText;
	private LinearLayout billingLayout;
	private TextView billingAreaText;
	private TextView billingCityText;
	private TextView billingCountryText;
	private TextView detailPhoneText;
	private TextView detailWebsiteText;
	private TextView contentValueLabel;
	private LinearLayout detailShippingLayout;
	private TextView detailShippingToText;
	private TextView estimateText;
	private String createDate;
	private ArrayList<Long> selectedIds2=new ArrayList<Long>();
	private ArrayList<String> nameParts2 = new ArrayList<>();
	private ArrayList<ExpensesDao> deletedExpenses=new ArrayList<ExpensesDao>();
	private ArrayList<MyTimeDao> deletedTimes=new ArrayList<MyTimeDao>();
	private RelativeLayout headerLayout2;
	private LinearLayout countLayout;
	private EditText itemNameEdit;
	private EditText itemCodeEdit;
	private EditText itemUnitEdit;
	private EditText itemRateEdit;
	private double discountValue;
	private double depositValue;
	private int amountTemplateFlag;
    private LinearLayout addAttachmentLayout;
    private ImageView deleteIcon,copyIcon;
    private ImageView imageView;
    private  TextView balanceView,billingAddress2Text,itemUnitView,draftLabel,nameView,footerText,initialsView,termsText;
    private LinearLayout clientDetailLayout;
    private double discountAmount3, balanceDue2,discountPercent2,discountAmount2,depositAmount=0;
    protected double discountAmount = 0;
    private String[] dueDayOptions;//Due Day
    private ArrayList<String> nameParts = new ArrayList<>();
    private int discountMode;
    private boolean discountEditing;
    private boolean hasError;
    private Runnable loadTask;
	private static File cacheFile;
	private LinearLayout headerLayout;
	private TextView invoiceNumberText;
	private String invoiceNumber;
	private ImageView clientImage;
	private TextView clientLabelText;
	private TextView billingAddress1Text;
	private TextView billingAddress3Text;
	private String notes;
	private TextView dueText;
	private ImageView iconImage;
	private TextView labelText;
	private LinearLayout containerLayout;
	private LinearLayout bodyLayout;
	private TextView infoText;
	private TextView summaryText;
	private TextView detailText;
	private TextView hintText;
	private ImageView actionImage;
	private TextView contentValueText;
	private LinearLayout footerLayout;
	private double balanceAmount=0.00;
	private boolean emailSent=false;
	private boolean clientSelected=false;
	private boolean stateFlag=false;
	private int attachmentCounter;
	private String defaultPrefix;
    private TextView previewTitleText;
    private ScrollView clientEditScroll;
    private TextView itemCodeView;
    private TextView editCancelText;
    private ImageView searchIcon;
    private ImageView pdfZoomIcon;
    private TextView billingNameTitle;
    private LinearLayout itemEditLayout;
    private EditText billingNameEdit;
    private TextView itemDescriptionEditTitle;
    private ListView itemsList;
    private ImageView billingNameAddIcon;
    private EditText itemDescriptionEdit;
    private ImageView newInvoiceCancelIcon;
    private Integer lastSelection;
    private TextView billingAddressEditTitle;
    private TextView itemRateEditTitle;
    private ImageView functionIcon;
    private RelativeLayout address1Layout;
    private EditText address1Edit;
    private TextView itemCodeEditTitle;
    private LinearLayout invoiceTitleLayout;
    private RelativeLayout address2Layout;
    private LinearLayout pdfPreviewLayout;
    private EditText address2Edit;
    private TextView invoiceNameText;
    private ProgressBar pdfProgressBar;
    private RelativeLayout address3Layout;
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
    private TextView startDateText;
    private TextView templateStatusText;
    private EditText emailEdit;
    private TextView withholdingNameText;
    private TextView perItemNameText;
    private TextView templatePriceText;
    private RelativeLayout contactNameLayout;
    private TextView withholdingRateText;
    private TextView perItemRateText;
    private LinearLayout addClientLayout;
    private TextView templateDueDateText;
    private EditText contactNameEdit;
    private ImageView clientArrowIcon;
    private double amountValue;
    private TextView templateNumberText;
    private RelativeLayout phoneLayout;
    private ImageView creditCancelIcon;
    private TextView clientNameText;
    private TextView templateClientText;
    private EditText phoneEdit;
    private TextView creditTitleText;
    private RelativeLayout mobileLayout;
    private TextView creditRateText;
    private String currentKey;
    private ImageView listBackgroundImage;
    private EditText mobileEdit;
    private ImageView moreIcon;
    private LinearLayout clientEditLayout;
    private RelativeLayout faxLayout;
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
    private TextView shippingAddressEditTitle;
    private RelativeLayout paidProgressLayout;
    private TextView subtotalRateText;
    private TextView clientEntryText;
    private RelativeLayout shippingToLayout;
    private TextView payText;
    private TextView clientDetailNameText;
    private EditText shippingToEdit;
    private TextView paidLabelText;
    private TextView shippingRateText;
    private ImageView clientSendEmailIcon;
    private RelativeLayout shipping1Layout;
    private TextView balanceLabelText;
    private TextView discountNameText;
    private ImageView discountCancelIcon;
    private TextView discountRateText;
    private RelativeLayout shipping2Layout;
    private RelativeLayout itemName1Layout;
    private LinearLayout shippingLayout;
    private TextView billingAddressTitle;
    private EditText shipping2Edit;
    private RelativeLayout itemName2Layout;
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
    private LinearLayout contactLayout;
    private RelativeLayout termLayout;
    private TextView taxNameText;
    private TextView contactDetailsTitle;
    private TextView termEditText;
    private TextView taxRateText;
    private TextView notesEditTitle;
    private TextView totalRateText;
    private RelativeLayout addClientOrItemsLayout;
    private TextView phoneText;
    private EditText noteEdit;
    private LinearLayout paidLayout;
    private ImageView addClientsIcon;
    private TextView mobileText;
    private RelativeLayout clientNameLayout;
    private TextView paidTotalRateText;
    private ImageView addItemsIcon;
    private TextView faxText;
    private TextView invoiceEditText;
    private LinearLayout balanceLayout;
    private ImageView previewPdfIcon;
    private TextView websiteText;
    private TextView dueTotalRateText;
    private ImageView sendEmailIcon;
    private LinearLayout shippingDetailLayout;
    private RelativeLayout previewTitleLayout;
    private LinearLayout businessLayout;
    private TextView shippingAddressTitle;
    private ImageView noteImage;
    private ImageView previewCancelIcon;
    private TextView shippingToText;
    private TextView businessText;
    private LinearLayout detailPanelLayout;
    private TextView shipping1Text;
    private LinearLayout miscellaneousLayout, itemDetailLayout;
    private TextView miscellaneousTitle, notesTitle, itemDescriptionTitle, itemCodeTitle, itemDetailEditText;
    private ImageView itemBackIcon;
	private boolean reloadPending = false;
	public File publicImageFile;
	private String hasLogs = "";
    public static File originalImageDir;
    public File downloadDir;
    private SwipeMenuRecyclerView pageRowList;
    private TextView nameTextView2;
    private TextView sbillingView2;
    private ArrayList<LogsDao> logsList = new ArrayList<LogsDao>();
    private RelativeLayout emptyStateView;
    private String searchQuery = "";
    private String objectId = "";
    private String updatedAt = "";
    private Integer editStateTarget = 0;
    private String dataCreationVersion = "";
    private String dataUpdateVersion = "";
    private String[] logIdArray = new String[]{};
    private ArrayList<String> logIds = new ArrayList<>();
    private TextView totalView;
    private String inCompanys;
    private boolean noLogsLoaded = false;
    private TextView  listTitleText;
    private TextView  listSubtitleText;
    private LinearLayout firstLayout2,secondLayout2;
    private ImageView clientAvatar;
    private ImageView addItemIcon;
    private ImageView pageImage;
    private boolean isSyncing;
    private File tempPdfFile;
    private File tempImageFile;
    private File shareFile;
    private File exportDir;
    /**
     * Constructed with this fragment as the callback, so messages sent from the save and delete
     * paths are handled by this class's handleMessage.
     */
    private Handler handler = new Handler(this);
    private ItemListAdapter itemsAdapter;
    private ClientListAdapter invoiceAdapter;
    private String filterQuery = "";
    private String listTitle;
    private String draftTitle;
    private String sentTitle;
    private String estimateTitle;
    private String shareMessage;
    public String publicPdfPath;
    /**
     * Stored on the document as the plain strings "NO" or otherwise, not as booleans, so any new
     * value must match what the reader of the saved record expects.
     */
    private String firstTaxInclusive = "NO";
    /**
     * Starts at 1; a value of 0 is rewritten to 4 when the document is saved, so 0 never reaches
     * the stored record.
     */
    private int taxType = 1;
    private String invoiceDueDate2 = "";
    private String invoiceNote2 = "";
    private boolean saveDisabled = false;
    /**
     * Keyed by log ID; leaveInvoice treats a log as existing only when its ID is present here, so
     * this map must be filled before saving or every line is inserted again.
     */
    private HashMap<String, LogsDao> logsById = new HashMap<>();
    private EditText companyEdit;
    private RelativeLayout drawerContent;
    private ImageView closeIcon;
    private TextView amountText;
    private ImageView addClientIcon;
    private ArrayList<Uri> attachmentUris;//要发送的附件uri
    private EditText shipToEdit;
    private ArrayList<File> pdfFiles;//要发送的附件
    private ImageView attachmentsIcon;
    private ImageView addItemIcon2;
    private TextView dateNumView2;
    private ImageView addClientIcon3;
    private int clientPosition = 0;
    private TextView companyNameText;
    private Integer flag = 0;
    private TextView amountValueText;
    private ProgressBar loadingBar;
    private RelativeLayout emptyView;
    private TextView addClientText;
    private TextView clientText;
    /**
     * True right after the credit field gains focus, so that the next keystroke replaces the old
     * text instead of appending to it.
     */
    boolean creditFocused;
    private  ListViewForScrollView attachmentListView;
    private LinearLayout actionLayout;
    private  ImageView clearIcon;
    private DrawerLayout drawerLayout;
    ProgressDialog loadingDialog;
    /**
     * Static fields are shared by every instance of this fragment, so the last one to assign them
     * wins.
     */
    private static MyApplication app;
    private RelativeLayout bodyBoxLayout;
    private LinearLayout summaryLayout;
    private double depositRate;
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
    /**
     * Set true at the start of each refresh and cleared when any item carries a discount (flagR)
     * or, under taxType 3, a positive per-item tax percent (flagS).
     */
    boolean flagR;
    boolean flagS;
    public boolean dataRequested = false;
    private boolean flodercanupload = false;
    private TextView emailstatus_text;
    private BaseActivity baseActivity;
    private String clientEmail = "";
    private boolean listEmpty = false;
    private int creditScrollHeight = 0;
    private RelativeLayout pdfLayout;
    private boolean bottomExpanded = false;

    /**
     * Rebuilds the list views from invoices and restores the selection by invoice id, so a refresh
     * that reorders or removes rows still highlights the same estimate when it is present.
     */
    private void refreshList(){

//记录之前选中的位置，当刷新列表之后自动选中该位置
        invoices3.clear();
        invoices3.addAll(invoices);

        // With no saved id, or one no longer in the list, selectedPosition keeps its old value and
        // is only clamped further down.
        if (savedInvoiceId!=null && !"".equals(savedInvoiceId)){
            // The loop does not break, so if the id appeared twice the last match would win.
            for (int i = 0;i<invoices3.size();i++){
                InvoiceDao invoice = invoices3.get(i);
                if (savedInvoiceId.equals(invoice.getInvoiceID())){
                    selectedPosition =i;
                }
            }
        }
        if (!isEditMode){
            editList.setVisibility(View.GONE);
            // Only one of estimatesList and extraList is visible at a time; the hidden one is
            // still notified and scrolled to the top so it is current when switched to.
            if (adapterMode==0){

                estimatesList.setVisibility(View.VISIBLE);
                estimatesList.h();
                if (!isActionLocked){
                    estimatesList.setSwipeItemMenuEnabled(true);
                }

                // Adapters are created lazily on first refresh and then reused; they all wrap
                // invoices3, so notifying is enough after the refill above.
                if(estimatesAdapter==null){
                    estimatesAdapter= new EstimatesAdapter_pad1(getActivity(), invoices3, clientMap,prefs);
                    estimatesList.setAdapter(estimatesAdapter);
                }else{
                    estimatesAdapter.notifyDataSetChanged();
                }

                extraList.setVisibility(View.GONE);
                if (estimatesAdapter2!=null){
                    estimatesAdapter2.notifyDataSetChanged();
                }
                extraList.smoothScrollToPosition(0);
                extraList.h();
            }else{
                extraList.setVisibility(View.VISIBLE);
                extraList.h();
                extraList.setSwipeItemMenuEnabled(true);

                if(estimatesAdapter2==null){
                    estimatesAdapter2= new EstimatesAdapter_pad1(getActivity(), invoices3, clientMap,prefs);
                    extraList.setAdapter(estimatesAdapter2);
                }else{
                    estimatesAdapter2.notifyDataSetChanged();
                }

                estimatesList.setVisibility(View.GONE);
                estimatesList.h();

                if (estimatesAdapter!=null){
                    estimatesAdapter.notifyDataSetChanged();
                }

                estimatesList.smoothScrollToPosition(0);
            }


        }
        // The edit-mode adapter is created or notified whatever the mode, so editList always
        // reflects invoices3 before edit mode is entered.
        if(draftAdapter==null){
            draftAdapter= new EstimatesAdapter_pad1(getActivity(), invoices3, clientMap,prefs);
            editList.setAdapter(draftAdapter);
        }else{
            draftAdapter.notifyDataSetChanged();
        }

        // The full detail reload only runs outside edit mode and when the stored edit state is 0;
        // otherwise only the highlight is moved, so an open editor is not overwritten.
        if (prefs.getInt("currentInvoiceEditStates",0) ==0 && !isEditMode){
            if (invoices3.size() > 0 ) {
                editButtonText.setText(activity.getResources().getString(R.string.edit));
                selectedCountText.setText(invoices3.size() + " " + activity.getResources().getString(R.string.estimates));
                estimateLayout.setVisibility(View.VISIBLE);
                backLayout.setVisibility(View.GONE);
                addIcon.setVisibility(View.GONE);
                attachmentsLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);

                // A saved position past the end is clamped to the last row; for example with 3
                // rows and selectedPosition 5 it becomes 2. The list is known to be non-empty
                // here, so the result is never -1.
                if (invoices3.size()>selectedPosition){
                    InvoiceDao currentInvoiceTe = invoices3.get(selectedPosition);

                    loadInvoice(currentInvoiceTe, true);
                    if (adapterMode==0){
                        estimatesList.smoothScrollToPosition(selectedPosition);
                        estimatesAdapter.setSelectedPosition(selectedPosition);
                        estimatesAdapter.notifyDataSetChanged();
                    }else{
                        extraList.smoothScrollToPosition(selectedPosition);
                        estimatesAdapter2.setSelectedPosition(selectedPosition);
                        estimatesAdapter2.notifyDataSetChanged();
                    }
                }else{
                    // Unlike the branch above, the highlight is moved before the detail is loaded;
                    // the invoice shown is the same either way.
                    selectedPosition = invoices3.size()-1;
                    if (adapterMode==0){
                        estimatesList.smoothScrollToPosition(selectedPosition);
                        estimatesAdapter.setSelectedPosition(selectedPosition);
                        estimatesAdapter.notifyDataSetChanged();
                    }else{
                        extraList.smoothScrollToPosition(selectedPosition);
                        estimatesAdapter2.setSelectedPosition(selectedPosition);
                        estimatesAdapter2.notifyDataSetChanged();
                    }
                    InvoiceDao currentInvoiceTe = invoices3.get(selectedPosition);
                    loadInvoice(currentInvoiceTe, true);
                }
                ensureDirectories();
                app.setNewOrEditInvoice(1);
            } else {
                estimateLayout.setVisibility(View.GONE);
                // An empty list resets the stored edit state to 0, so the next refresh with data
                // takes the full-reload branch.
                prefsEditor.putInt("currentInvoiceEditStates", 0);
                prefsEditor.commit();

                estimatesList.setVisibility(View.GONE);
                extraList.setVisibility(View.GONE);
                backLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.VISIBLE);
                attachmentsLayout.setVisibility(View.GONE);
                addIcon.setVisibility(View.VISIBLE);
                // In the trash folder the back layout stays hidden even when the list is empty.
                if (prefs.getInt("estimates_trash_folder",0)==1){
                    backLayout.setVisibility(View.GONE);
                }
            }
        }else{
            // In edit mode an empty list only hides the header. selectedPosition is not touched
            // here, so it may still point past the end until the next non-empty refresh.
            if (invoices3.size()==0){
                estimateLayout.setVisibility(View.GONE);
            }else{
                // While a copy is being edited, the highlight is left alone; createCopy cleared it
                // by setting the selected position to -1.
                boolean isCopyEstimates = prefs.getBoolean("current_invoice_isCopy",false);
                if (!isCopyEstimates){
                    AppLog.logDebug("currentListViewposition:"+selectedPosition+",invoiceList_adapterList:"+invoices3.size());
                    if (invoices3.size()>selectedPosition){
                        if (adapterMode==0){
                            estimatesList.scrollToPosition(selectedPosition);
                            estimatesAdapter.setSelectedPosition(selectedPosition);
                            estimatesAdapter.notifyDataSetChanged();
                        }else{
                            extraList.scrollToPosition(selectedPosition);
                            estimatesAdapter2.setSelectedPosition(selectedPosition);
                            estimatesAdapter2.notifyDataSetChanged();
                        }
                    }else{
                        selectedPosition = invoices3.size()-1;
                        if (adapterMode==0){
                            estimatesList.scrollToPosition(selectedPosition);
                            estimatesAdapter.setSelectedPosition(selectedPosition);
                            estimatesAdapter.notifyDataSetChanged();
                        }else{
                            extraList.scrollToPosition(selectedPosition);
                            estimatesAdapter2.setSelectedPosition(selectedPosition);
                            estimatesAdapter2.notifyDataSetChanged();
                        }
                    }


                }
            }

        }
    }

    /**
     * Builds a new, unsaved document of the given type from the values loaded for the current one,
     * copying its line items and attachments, and shows it in the detail panel.
     */
    private void createCopy(String type){
        invoices2.clear();
        // A type outside these four leaves invoices2 empty and keeps the previous prefix.
        if ("Invoice".equals(type)){
            invoicePrefix = "INV";
            invoices2 = dbHelper.getInvoicesByType("Invoice");
        }else if ("Estimates".equals(type)){
            invoicePrefix = "EST";
            invoices2 = dbHelper.getInvoicesByType("Estimates");
        }else if ("Purchase Orders".equals(type)){
            invoicePrefix = "PO";
            invoices2 = dbHelper.getInvoicesByType("Purchase Orders");
        }else if ("CreditMemos".equals(type)){
            invoicePrefix = "CM";
            invoices2 = dbHelper.getInvoicesByType("CreditMemos");
        }

        editLayout.setVisibility(View.VISIBLE);
        backLayout.setVisibility(View.GONE);

        // Clears the list highlight, since the copy is not a row of the list yet. estimatesAdapter
        // is used without a null check, so refreshList must have run in mode 0 first.
        estimatesAdapter.setSelectedPosition(-1);
        estimatesAdapter.notifyDataSetChanged();
        InvoiceDao invoice = new InvoiceDao();

        invoice.setInvoiceID(app.generateUuid());
        // With existing documents of the type, the next number comes from them. Otherwise it is
        // prefix plus counter plus one, for example "EST" with counter 4 gives "EST5".
        // invoicePrefix is reused to hold that full number.
        if (invoices2.size()>0) {
            invoicePrefix = AppUtils.getNextInvoiceNum(invoices2);
        } else {
            invoicePrefix  = invoicePrefix + (invoiceCounter + 1);
        }
        invoice.setInvoiceNum(invoicePrefix);
        invoice.setInvoiceType(type);

        prefsEditor.putString("invoiceType", type);

        // Tells refreshList not to move the list highlight while this copy is on screen.
        prefsEditor.putBoolean("current_invoice_isCopy", true);
        prefsEditor.commit();

        invoice.setSubTotalNum(AppUtils.formatAmount(subTotal));
        invoice.setIsSent(0);
        invoice.setDiscount(AppUtils.formatAmount(discount));
        invoice.setDiscountPercent(AppUtils.formatAmount(discountPercent));

        invoice.setMyCompoundTaxAbbr(compoundTaxAbbr);
        invoice.setMySingleTaxAbbr(singleTaxAbbr);

        // Comma-separated ids of the copied line items, each followed by a comma, for example
        // "a,b,". With no logs it stays empty.
        String s = "";
        // Every line item is inserted into the database right away with a new id, an order tag
        // equal to its index, and the new invoice as its owner. The invoice itself is not saved
        // here.
        for(int j=0; j < logs.size(); j++){
            LogsDao log = new LogsDao();
            log.setLogsID(app.generateUuid());
            log.setLogStatus(logs.get(j).getLogStatus());
            log.setLogDescription(logs.get(j).getLogDescription());
            log.setNowQuantity(logs.get(j).getNowQuantity());
            log.setTaxable(logs.get(j).getTaxable());
            log.setCreateTime(AppUtils.formatDate(new Date()));
            log.setSyncStatus(logs.get(j).getSyncStatus());
            log.setAccessDate(AppUtils.formatDate(new Date()));
            log.setItemDiscount(logs.get(j).getItemDiscount());
            log.setCurrentRate(logs.get(j).getCurrentRate());
            log.setTimeCreateTime(logs.get(j).getTimeCreateTime());
            log.setLogHours(logs.get(j).getLogHours());
            log.setLogMinutes(logs.get(j).getLogMinutes());
            log.setExpenseGroup(logs.get(j).getExpenseGroup());

            log.setSortTag(j+"");
            log.setBelongInvoiceID(invoice.getInvoiceID());
            log.setDataCreationVersion(AppUtils.getVersionName(activity));
            log.setLogTaxPercent(logs.get(j).getLogTaxPercent());
            log.setLogTaxTotal(logs.get(j).getLogTaxTotal());

            log.setLogUnit(logs.get(j).getLogUnit());

            dbHelper.insertLog(log);
            logsById.put(log.getLogsID(), log);
            s+=log.getLogsID() + ",";
        }

        invoice.setHasLogs(s);
        invoice.setPaidNum("0.00");
        invoice.setHasPayHistorys("");
        invoice.setSyncStatus(0);

        invoice.setMySingleTaxNum(AppUtils.formatTaxRate(singleTaxAmount));
        invoice.setMycompoundTaxNum(AppUtils.formatTaxRate(compoundTaxAmount));

        invoice.setInvTaxType(taxType);
        if (useSubTaxTwo) {
            invoice.setInvUseSubTaxTwo(1);
        } else {
            invoice.setInvUseSubTaxTwo(0);
        }
        if (useWithHolding) {
            invoice.setInvUseWithHolding(1);
        } else {
            invoice.setInvUseWithHolding(0);
        }

        if (perItemInclusive) {
            invoice.setInvPerItemInclusive(1);
        } else {
            invoice.setInvPerItemInclusive(0);
        }

        invoice.setInvTaxOneTotal(taxOneTotal);
        invoice.setInvTaxTwoTotal(taxTwoTotal);

        invoice.setInvDeductedAbbr(deductedAbbr);
        invoice.setInvDeductedTax(deductedTax);
        invoice.setInvDeductedTaxTotal(deductedTaxTotal);

        invoice.setInvPerItemTaxTotal(perItemTaxTotal);

        invoice.setAccessDate(AppUtils.formatDate(new Date()));

        invoice.setNote(noteView.getText().toString().trim());
        invoice.setBalanceDue(AppUtils.formatAmount(balanceDue));
        invoice.setCreateDate(AppUtils.formatDate(new Date()));

        invoice.setSentStatus("");
        invoice.setSmsSentStatus("");
        invoice.setConstantCreateDate(System.currentTimeMillis());
        invoice.setShippingMoney(AppUtils.formatAmount(shippingMoney));
        invoice.setShipDate(shipDate);
        invoice.setShipTracking(shipTracking);
        invoice.setShipVia(shipVia);
        invoice.setShipFOB(shipFob);

        invoice.setInvoiceSign("");
        invoice.setSortDate(AppUtils.formatDate(new Date()));

        invoice.setFirstInvoiceTaxInclusive(firstTaxInclusive);
        invoice.setSecondInvoiceTaxInclusive(secondTaxInclusive);

        if ("Invoice".equals(type)){
            // Invoice to invoice keeps the source payment terms; a copy from another type uses the
            // default-terms setting, with "30 Days" when unset.
            if ("Invoice".equals(invoiceType)){
                int termIndex = -1;
                // termIndex stays -1 when no entry matches the terms text, and that -1 is passed
                // to getTermDays as is.
                for (int i = 0;i<AppUtils.getTermsArray(activity).length;i++){
                    if (AppUtils.getTermsText(activity,paymentTerms).equals(AppUtils.getTermsArray(activity)[i])){
                        termIndex = i;
                    }
                }
                invoice.setInvoiceTerms(""+ AppUtils.getTermDays(termIndex));
                Calendar pCalendar = Calendar.getInstance();
                // Setting DAY_OF_MONTH past the month's length rolls into the next month under the
                // lenient default Calendar, for example the 20th plus 30 days.
                pCalendar.set(Calendar.DAY_OF_MONTH, pCalendar.get(Calendar.DAY_OF_MONTH) + AppUtils.getTermDays(termIndex));
                invoice.setDueDate(AppUtils.formatDate(pCalendar.getTime()));


                // A copied invoice never starts as "Sent"; that status becomes "Open".
                if (!"Sent".equals(status)){
                    invoice.setStatus(status);
                }else{
                    invoice.setStatus("Open");
                }

            }else{
                String defaultPaymentTerm = prefs.getString("setting_defaultterms", "30 Days");
                int termIndex = -1;
                for (int i = 0;i<AppUtils.getTermsArray(activity).length;i++){
                    if (AppUtils.getTermsText(activity,defaultPaymentTerm).equals(AppUtils.getTermsArray(activity)[i])){
                        termIndex = i;
                    }
                }
                invoice.setInvoiceTerms(""+ AppUtils.getTermDays(termIndex));
                Calendar pCalendar = Calendar.getInstance();
                pCalendar.set(Calendar.DAY_OF_MONTH, pCalendar.get(Calendar.DAY_OF_MONTH) + AppUtils.getTermDays(termIndex));
                invoice.setDueDate(AppUtils.formatDate(pCalendar.getTime()));
                invoice.setStatus("Open");
            }
        }else if("Estimates".equals(type) || "Purchase Orders".equals(type) || "CreditMemos".equals(type)){
            // Copies between non-invoice types keep the due date and status. A copy from an
            // invoice gets today as its due date and the status "Issued".
            if (!"Invoice".equals(invoiceType)){
                invoice.setInvoiceTerms("0");
                invoice.setDueDate(dueDate);

                invoice.setStatus(status);
            }else{
                invoice.setInvoiceTerms("0");
                invoice.setDueDate(AppUtils.formatDate(new Date()));
                invoice.setStatus("Issued");
            }
        }

        invoice.setInCompanys(clientName);

        invoice.setWhoHas(clientId);
        invoice.setTotalMoney(AppUtils.formatAmount(total));
        invoice.setWithHoldingMoney(AppUtils.formatAmount(withHoldingMoney));
        invoice.setWithHoldingTax(AppUtils.formatTaxRate(withHoldingTax));
        // A credit memo copy starts with no credit applied.
        if ("CreditMemos".equals(type)){
            invoice.setCreditMoney("0.00");
        }else{
            invoice.setCreditMoney(AppUtils.formatAmount(creditMoney));
        }
        invoice.setBelongFolderID(folderId);
        invoice.setIsReadNotification("NO");
        if (client!=null){
            invoice.setBelongClientID(client.getClientDBID());
            invoice.setInvoiceClientCompanyName(client.getCompany());
            invoice.setInvoiceClientContactName(client.getContactName());
            invoice.setInvoiceClientPhoneStr(client.getNowPhone());
            invoice.setInvoiceClientMobileStr(client.getNowMobile());
            invoice.setInvoiceClientFaxStr(client.getFax());
            invoice.setInvoiceClientWebsiteStr(client.getWebsite());
            invoice.setInvoiceClientEmailStr(client.getEmail());
            invoice.setInvoiceClientBillingAreaAddress(client.getBillingAreaAddress());
            invoice.setInvoiceClientBillingCityAddress(client.getBillingCityAddress());
            invoice.setInvoiceClientBillingCountryAddress(client.getBillingCountryAddress());
            invoice.setInvoiceClientShippingName(client.getShippingTo());
            invoice.setInvoiceClientShippingAreaAddress(client.getShippingAreaAddress());
            invoice.setInvoiceClientShippingCityAddress(client.getShippingCityAddress());
            invoice.setInvoiceClientShippingCounrtyAddress(client.getShippingCounrtyAddress());
            invoice.setInvoiceClientNoteStr(client.getNote());
        }

        tempFiles.clear();

        try {
            for (int i = 0;i<attachments.size();i++){
                File file = new File(attachments.get(i).getImagePath());
                // Without a logged-in user the photo folder is set to the local root path;
                // otherwise the invoicePhotoDir value already held is used.
                if (ParseUser.getCurrentUser() == null) {
                    invoicePhotoDir = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto";
                }
                // Attachment files are named as invoice id, index, underscore, ".jpg". The target
                // path swaps in the new invoice id.
                File fileTo = new File(invoicePhotoDir + "/" + invoiceId + "_" +i + "_" + ".jpg");

                String toPath = fileTo.getPath();
                toPath = toPath.replace(invoiceId,invoice.getInvoiceID());

                // Removes "IVN" wherever it occurs when the path contains "_IVN", not only in that
                // suffix.
                if (toPath.contains("_IVN")){
                    toPath = toPath.replace("IVN","");
                }

                // Moves the source attachment to the standard name for the source invoice first,
                // then copies it to the new invoice's path. Both documents then have their own
                // file.
                if (file.exists()&&!file.getPath().equals(fileTo.getPath())){
                    file.renameTo(fileTo);
                    attachments.get(i).setImagePath(fileTo.getPath());
                }
                copyFile(new File(attachments.get(i).getImagePath()),new File(toPath));

                // The invoice has four image slots; attachments past index 3 are copied to disk
                // but not linked.
                switch (i){
                    case 0:
                        invoice.setInvoiceImage0(toPath);
                        invoice.setImageZeroName(attachments.get(i).getImageName());
                        invoice.setImageZeroDescription(attachments.get(i).getImageDescription());
                        break;
                    case 1:
                        invoice.setInvoiceImage1(toPath);
                        invoice.setImageOneName(attachments.get(i).getImageName());
                        invoice.setImageOneDescription(attachments.get(i).getImageDescription());
                        break;
                    case 2:
                        invoice.setInvoiceImage2(toPath);
                        invoice.setImageTwoName(attachments.get(i).getImageName());
                        invoice.setImageTwoDescription(attachments.get(i).getImageDescription());
                        break;
                    case 3:
                        invoice.setInvoiceImage3(toPath);
                        invoice.setImageThreeName(attachments.get(i).getImageName());
                        invoice.setImageThreeDescription(attachments.get(i).getImageDescription());
                        break;
                    default:
                        break;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Writes the detail values back to currentInvoice before the panel switches to the copy.
        fillInvoiceDao(currentInvoice);

        loadInvoice(invoice, true);
    }

    /**
     * Sets up the header for the folder in the "estimates_trash_folder" pref (1 is trash, 0 is
     * normal), picks adapterMode, and leaves edit mode before refreshing.
     */
    private void updateFolderView(){

        estimateLayout.setVisibility(View.VISIBLE);
        addIcon.setVisibility(View.VISIBLE);
        selectionBar.setVisibility(View.GONE);
        isEditMode = false;
        attachIcon.setVisibility(View.GONE);
        if (prefs.getInt("estimates_trash_folder", 0)==1) {
            clearText.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.GONE);
            addIcon.setVisibility(View.GONE);
            titleText.setText(activity.getResources().getString(R.string.trash));
            overdueSubText.setVisibility(View.VISIBLE);
            emptyTrashText.setVisibility(View.VISIBLE);
            deleteText.setVisibility(View.GONE);
            restoreText.setVisibility(View.GONE);
            adapterMode=5;

        } else if (prefs.getInt("estimates_trash_folder", 0)==0) {
            clearText.setVisibility(View.GONE);
            if (isActionLocked){
                addButton.setVisibility(View.GONE);
            }else{
                cancelIcon.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
            }
            adapterMode=0;
            titleText.setText(activity.getResources().getString(R.string.estimates));

            overdueSubText.setVisibility(View.GONE);
            emptyTrashText.setVisibility(View.VISIBLE);
            deleteText.setVisibility(View.GONE);
            restoreText.setVisibility(View.GONE);

        }


        refreshList();

        // When search is open, the header is hidden again after refreshList may have shown it.
        // Setting the text to itself reruns the text listeners, and the cursor goes to the end.
        if (searchEdit.getVisibility()== View.VISIBLE){
            estimateLayout.setVisibility(View.GONE);
            addIcon.setVisibility(View.GONE);
            searchEdit.setText(searchEdit.getText().toString());
            searchEdit.setSelection(searchEdit.getText().toString().length());

        }

    }

    /**
     * isBusy false marks the panel open. The margin is cleared, so the bottom layout sits in its
     * normal position.
     */
    private void openPanel(){

        isBusy = false;

        setViewMargins(bottomLayout4,0,0,0,0);

    }

    private void closePanel(){
        isBusy=true;

        // Moves the bottom layout left by four fifths of selectedCount in pixels, for example 10
        // gives -8. With nothing selected the margin is 0.
        setViewMargins(bottomLayout4,-selectedCount*4/5,0, 0, 0);

    }

    private void initRecyclerView(){

        recyclerView.setFocusable(false);
        layoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setLongPressDragEnabled(true);
        recyclerView.setMeasureEnabled(true);
        recyclerView.setItemAnimator(null);

        recyclerView.setSwipeMenuCreator(AppUtils.createSwipeMenuCreator(activity));

        recyclerView.setOnItemMoveListener(new OnItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                // Dragging is allowed only between rows of the same view type. Returning false
                // keeps a log row from swapping with a header or footer row.
                if (srcHolder.getItemViewType() != targetHolder.getItemViewType()) {
                    return false;
                }

                // 得到当拖拽的viewHolder的Position
                int fromPosition = srcHolder.getAdapterPosition()- recyclerView.getHeaderItemCount();
                // 拿到当前拖拽到的item的Position
                int toPosition = targetHolder.getAdapterPosition()- recyclerView.getHeaderItemCount();

                // Positions are shifted by the header count so that they index the data lists
                // rather than the adapter, which counts header views first.
                Collections.swap(logs, fromPosition, toPosition);
                // The on-screen list and the application-wide list must be swapped the same way so
                // they stay in step. A copied invoice keeps its rows in copyLogsList, and any
                // other invoice keeps them in logsList.
                if (prefs.getBoolean("current_invoice_isCopy",false)){
                    Collections.swap(app.copyLogsList, fromPosition,toPosition);
                }else {
                    Collections.swap(app.logsList, fromPosition,toPosition);
                }
                // The move is reported to the adapter only after all backing lists are swapped, so
                // the rebound rows read the new order.
                logsAdapter.notifyItemMoved(fromPosition,toPosition);

                return true;// 返回true表示处理了并可以换位置

            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder viewHolder) {
            }
        });

        recyclerView.setOnItemStateChangedListener(new OnItemStateChangedListener() {
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    // The scroll view is told a drag is in progress. The item click listener
                    // checks this flag, so a drag does not also open an editor.
                    scrollView.setIsmove(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        viewHolder.itemView.setElevation(30);
                    }
                    viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.invoice_details_biao));
                } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                    // 在手松开的时候还原背景
                    scrollView.setIsmove(false);
                    // The totals are recalculated once, when the drag ends, rather than on every
                    // intermediate swap.
                    refreshLogTotals();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        viewHolder.itemView.setElevation(0);
                    }
                    ViewCompat.setBackground(viewHolder.itemView, ContextCompat.getDrawable(activity, R.color.white));
                }
            }
        });

        recyclerView.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {

            @Override
            public void c(SwipeMenuBridge menuBridge, final int position) {
                menuBridge.a();
                int menuPosition = menuBridge.b();
                int direction = menuBridge.c();

                // Only a menuPosition of -1 takes the delete path. Any other menu position does
                // nothing here.
                if (menuPosition == -1) {
                    if (editable) {//pad的编辑状态下的删除

                        for (int i = 0; i < app.logsList.size(); i++) {

                            if (app.logsList.get(i).getLogStatus() != null && !"Item".equals(app.logsList.get(i).getLogStatus())) {
                                if ("Time".equals(app.logsList.get(i).getLogStatus())) {
                                    for (int j = 0; j < timeEntries.size(); j++) {
                                        // Time and Expense logs are matched to their source
                                        // records through the items entry at the same index.
                                        // logsList and itemsList are therefore expected to be
                                        // parallel lists of equal length.
                                        if (app.itemsList.get(i).getItemsDBID() != null && !"".equals(app.itemsList.get(i).getItemsDBID())) {
                                            if (timeEntries.get(j).getTimeID().equals(app.itemsList.get(i).getItemsDBID())) {
                                                // A time entry or expense released from the estimate
                                                // becomes "Unbilled" when it is tied to a client.
                                                // With no client it becomes "Waitbilled".
                                                if (timeEntries.get(j).getWhichClient() != null && !"".equals(timeEntries.get(j).getWhichClient())) {
                                                    timeEntries.get(j).setStatus("Unbilled");
                                                    dbHelper.updateTime(timeEntries.get(j));
                                                } else {
                                                    timeEntries.get(j).setStatus("Waitbilled");
                                                    dbHelper.updateTime(timeEntries.get(j));
                                                }

                                            }
                                        }
                                    }

                                } else if ("Expense".equals(app.logsList.get(i).getLogStatus())) {
                                    if (app.itemsList.get(i).getItemsDBID() != null && !"".equals(app.itemsList.get(i).getItemsDBID())){
                                        // An expense log can bundle several expenses, so its items
                                        // DB id is a comma-separated list. Empty pieces, such as
                                        // one left by a trailing comma, are skipped.
                                        String[] ids = app.itemsList.get(i).getItemsDBID().split(",");
                                        for (int k = 0;ids.length>k;k++){
                                            for (int j = 0; j < expenses.size(); j++) {
                                                if (ids[k] != null && !"".equals(ids[k])) {
                                                    if (expenses.get(j).getExpenseID().equals(ids[k])) {
                                                        if (expenses.get(j).getWhichClient() != null && !"".equals(expenses.get(j).getWhichClient())) {
                                                            expenses.get(j).setStatus("Unbilled");
                                                            dbHelper.updateExpense(expenses.get(j));
                                                        } else {
                                                            expenses.get(j).setStatus("Waitbilled");
                                                            dbHelper.updateExpense(expenses.get(j));
                                                        }
                                                    }
                                                }

                                            }
                                        }

                                    }
                                }
                            }
                        }

                        // The log and its matching item are removed together so the two lists stay
                        // aligned by index.
                        app.logsList.remove(position);
                        app.itemsList.remove(position);
                        setData();
                    }else {//pad隐藏编辑状态下的删除

                        // In this branch, logs and items2 back the visible rows, so position
                        // indexes them directly.
                        if (logs.get(position).getLogStatus() != null && !"Item".equals(logs.get(position).getLogStatus())) {
                            if ("Time".equals(logs.get(position).getLogStatus())) {
                                for (int j = 0; j < timeEntries.size(); j++) {
                                    if (items2.get(position).getItemsDBID() != null && !"".equals(items2.get(position).getItemsDBID())) {
                                        if (timeEntries.get(j).getTimeID().equals(items2.get(position).getItemsDBID())) {
                                            if (timeEntries.get(j).getWhichClient() != null && !"".equals(timeEntries.get(j).getWhichClient())) {
                                                timeEntries.get(j).setStatus("Unbilled");
                                                dbHelper.updateTime(timeEntries.get(j));
                                            } else {
                                                timeEntries.get(j).setStatus("Waitbilled");
                                                dbHelper.updateTime(timeEntries.get(j));
                                            }

                                        }
                                    }
                                }

                            } else if ("Expense".equals(logs.get(position).getLogStatus())) {
                                if (items2.get(position).getItemsDBID() != null && !"".equals(items2.get(position).getItemsDBID())){
                                    String[] ids = items2.get(position).getItemsDBID().split(",");
                                    for (int k=0;ids.length>k;k++){
                                        for (int j = 0; j < expenses.size(); j++) {
                                            if (ids[k] != null && !"".equals(ids[k])){
                                                if (expenses.get(j).getExpenseID().equals(ids[k])) {
                                                    if (expenses.get(j).getWhichClient() != null&&!"".equals(expenses.get(j).getWhichClient())) {
                                                        expenses.get(j).setStatus("Unbilled");
                                                        dbHelper.updateExpense(expenses.get(j));
                                                    } else {
                                                        expenses.get(j).setStatus("Waitbilled");
                                                        dbHelper.updateExpense(expenses.get(j));
                                                    }
                                                }
                                            }

                                        }


                                    }

                                }
                            }
                        }
                        // A copied invoice's log is deleted from the database outright. Otherwise
                        // the log is only stamped and flagged for sync, and is not deleted here.
                        if (prefs.getBoolean("current_invoice_isCopy", false)) {
                            dbHelper.deleteLog(logs.get(position));
                        }else {
                            // The access date, sync status and update tag are set before
                            // updateLog, so the stored row carries the sync markers that
                            // SyncManager.syncLog reads.
                            logs.get(position).setAccessDate(AppUtils.formatDate(new Date()));
                            logs.get(position).setSyncStatus(1);
                            logs.get(position).setUpdataTag(1);//同步标签标识为true
                            dbHelper.updateLog(logs.get(position));
                            SyncManager.uploadLog(logs.get(position), app);
                        }
                        // The id is read from logs before logs.remove runs, since the lookup needs
                        // the entry that is about to go.
                        logsById.remove(logs.get(position).getLogsID());
                        // All four lists drop the same index. logs, items2 and the app-level log
                        // and item lists must keep the same length and order for later swipe
                        // positions to stay valid.
                        logs.remove(position);
                        items2.remove(position);
                        if (prefs.getBoolean("current_invoice_isCopy", false)) {
                            app.copyLogsList.remove(position);
                            app.copyItemsList.remove(position);
                        } else {
                            app.logsList.remove(position);
                            app.itemsList.remove(position);
                        }
                        // setData runs after every list has been trimmed, so the rebuild sees
                        // consistent sizes.
                        setData();
                    }

            }
            }
        });
        recyclerView.setSwipeItemClickListener(new SwipeItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // A click is ignored while a drag is active, or when AppUtils.isClickAllowed
                // refuses it.
                if (!scrollView.getIsmove() && AppUtils.isClickAllowed()) {
                    String type = logs.get(position).getLogStatus();

                    // A null or empty status is treated the same as "Item" and opens the item
                    // editor.
                    if (type == null || "".equals(type) || "Item".equals(type)) {
                        ArrayList<LogsDao> logsDaos = new ArrayList<>();
                        LogsDao daos = logs.get(position);
                        logsDaos.add(daos);
                        // The editor receives a one-element list holding the clicked log, along
                        // with its position and the current tax type.
                        actionHelper.editItemLog(position, logsDaos, taxType);
                    } else if ("Time".equals(type)) {
                        ArrayList<LogsDao> logsDaos = new ArrayList<>();
                        LogsDao daos = logs.get(position);
                        logsDaos.add(daos);
                        actionHelper.editTimeLog(position, logsDaos);
                    } else if ("Expense".equals(type)) {
                        // expense logs open no editor here
                    }
                }
            }
        });



    }

    /**
     * Margins are applied only when the layout params support them. Other params are left
     * untouched, with no error.
     */
    private void setViewMargins(View view, int left, int top, int right, int bottom){

        if( view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }

    }

    /**
     * Reloads every cached collection from the database, then posts message 1 to the handler,
     * which does the view work on the handler's thread.
     */
    private void loadData() {
        // The estimate id is taken from the settings before anything else is loaded.
        currentEstimateId = app.getDatabaseAccess().countUserInvoices();
        logsById.clear();
        // logsById is cleared before it is refilled, so entries for deleted logs do not survive a
        // reload.
        logsById.putAll(dbHelper.getLogsMap());
        // The pending-status flag is cleared before updateInvoiceStatuses runs, so the update
        // happens once per flag set.
        if (app.needsStatusRefresh()){
            app.setNeedsStatusRefresh(false);
            updateEstimateTotals();
        }

        timeEntries.clear();
        timeEntries.addAll(dbHelper.getTimes());
        expenses.clear();
        expenses.addAll(dbHelper.getExpenses());

        // The dialog helper is created on the first load only and reused after that.
        if (actionHelper == null){
            actionHelper=new DialogUtils2(activity,app,prefs,this,4);
            AppLog.logDebug("padUtilsDialog444444:");
        }

        clientMap.clear();
        clientMap.putAll(dbHelper.getClientMap());
        folderList.clear();
        folderList.addAll(dbHelper.getInvoiceFolders());
        // Folders are sorted by name right after loading.
        sortFoldersByName(folderList);
        // When the estimates_trash_folder preference is 1, estimates are loaded from the trash.
        // Any other value loads the active estimates.
        if (prefs.getInt("estimates_trash_folder",0) == 1){
            invoices.clear();
            invoices.addAll(dbHelper.getTrashInvoices("Estimates"));
        }else {
            invoices.clear();
            new ArrayList<InvoiceDao>().clear();
            invoices.addAll(dbHelper.getInvoicesByType("Estimates"));
        }
        // fillSortedInvoices always receives the freshly loaded list, whichever source it came
        // from.
        fillSortedInvoices(invoices);
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
    }

    /**
     * Opens the tax dialog pre-filled with the current tax settings. The values chosen there are
     * written back into the fragment when the user saves.
     */
    private void showEditDialog(int position) {
        DiscountTextView discountDialog=new DiscountTextView(activity,app, 0);
        discountDialog.setTaxValues(
                position,
                taxType,
                singleTaxAbbr,
                compoundTaxAbbr,
                singleTaxAmount,
                compoundTaxAmount,
                withHoldingTax,
                firstTaxInclusive,
                secondTaxInclusive,
                useSubTaxTwo,
                useWithHolding,
                deductedAbbr,
                deductedTax,
                perItemInclusive);
        discountDialog.setOnSaveListener(new DiscountTextView.ItemEditListener() {
            @Override
            public void onSave(int taxType, String name1, String name2, String tax1, String tax2, String tax3, boolean is1Inclusive, boolean is2Inclusive, boolean useSubTaxTwo, boolean useWithHolding, String deductedAbbreviation,String deductedTaxValue, boolean perItemTaxInclusive) {
                    EstimatesFragment_pad.this.taxType = taxType;
                    singleTaxAbbr = name1;
                    compoundTaxAbbr = name2;
                    // Double.valueOf throws NumberFormatException on an empty or non-numeric
                    // string, so the dialog must return numeric text for tax1, tax2, tax3 and the
                    // deducted value.
                    singleTaxAmount = Double.valueOf(tax1);
                    compoundTaxAmount = Double.valueOf(tax2);
                    withHoldingTax = Double.valueOf(tax3);
                    // The inclusive flags are stored as the strings "YES" and "NO" rather than as
                    // booleans.
                    if (is1Inclusive) {
                        firstTaxInclusive = "YES";
                    } else {
                        firstTaxInclusive = "NO";
                    }
                    if (is2Inclusive) {
                        secondTaxInclusive = "YES";
                    } else {
                        secondTaxInclusive = "NO";
                    }
                    EstimatesFragment_pad.this.useSubTaxTwo = useSubTaxTwo;
                    EstimatesFragment_pad.this.useWithHolding = useWithHolding;

                    // The fragment fields are qualified with EstimatesFragment_pad.this because
                    // the onSave parameters share their names.
                    EstimatesFragment_pad.this.deductedAbbr = deductedAbbreviation;
                    EstimatesFragment_pad.this.deductedTax = Double.valueOf(deductedTaxValue);
                    EstimatesFragment_pad.this.perItemInclusive = perItemTaxInclusive;
                    // The line totals are recomputed first, and refreshInvoiceInfo runs after them
                    // so it displays the new figures.
                    refreshLogTotals();
                    refreshInvoiceInfo();

            }
        });

        // The dialog is shown only while the activity is not finishing. Showing a dialog on a
        // finishing activity can fail with a window error.
        if (!activity.isFinishing()) {
            discountDialog.show();
        }

    }

    /**
     * Wires the estimate list: a two-item swipe menu per row, a long-press dialog offering the
     * same two actions, tap-to-open, and paging that grows the adapter's display limit by 15 rows
     * each time the list comes to rest at its end.
     */
    private void setupRecyclerView() {
        layoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
        extraList.setLayoutManager(layoutManager);
        SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                // Both menu items share this width, so the revealed swipe area is always two of
                // these wide.
                int width = getResources().getDimensionPixelSize(R.dimen.dp_70);

                // Menu index 0 is recover and index 1 is delete; the click listener below relies
                // on this order, so adding or reordering items changes which branch runs.
                SwipeMenuItem arch = new SwipeMenuItem(activity)
                        .k(R.color.newinvoice_companyname3)
                        .n(getResources().getString(R.string.recover))
                        .o(Color.WHITE)
                        .p(width)
                        .m(Color.WHITE);

                rightMenu.a(arch);
                SwipeMenuItem del = new SwipeMenuItem(activity)
                        .k(R.color.red)
                        .n(getResources().getString(R.string.delete))
                        .o(Color.WHITE)
                        .p(width)
                        .m(Color.WHITE);
                rightMenu.a(del);

            }
        };
        extraList.setSwipeMenuCreator(mSwipeMenuCreator);

        // 菜单点击监听
        SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
            @Override
            public void c(SwipeMenuBridge menuBridge, int position) {
                menuBridge.a(); // close the open menu
                int direction = menuBridge.b(); // menu side
                int menuPosition = menuBridge.c(); // index of the tapped menu item
                // Only the right-side menu is handled (-1 is the right side here); a left-side tap
                // just closes the menu and does nothing else.
                if (direction == -1){
                    // While edit state 1 is stored in preferences, the row currently open in the
                    // editor cannot be recovered or deleted; the user gets a hint instead.
                    if (prefs.getInt("currentInvoiceEditStates", 0) ==1  && position ==selectedPosition){
                        DialogUtils.showMessageDialog(activity, activity.getResources().getString(R.string.hint),activity.getResources().getString(R.string.fragment_estimate_hint_pad));
                    }else {
                        if (menuPosition == 1) {
                            // The four pending lists are shared fields, so they are emptied before
                            // each action; otherwise records from an earlier delete would be sent
                            // to sync again.
                            deletedInvoices.clear();
                            deletedItems.clear();
                            deletedLogs.clear();
                            deletedPayHistories.clear();
                            // Attached images and the signature are removed from disk before the
                            // database rows are marked, so files are gone even if a later step
                            // throws.
                            if (invoices3.get(position).getInvoiceImage0() != null) {
                                AppUtils.deleteFile(new File(invoices3.get(position).getInvoiceImage0()));
                            }
                            if (invoices3.get(position).getInvoiceImage1() != null) {
                                AppUtils.deleteFile(new File(invoices3.get(position).getInvoiceImage1()));
                            }
                            if (invoices3.get(position).getInvoiceImage2() != null) {
                                AppUtils.deleteFile(new File(invoices3.get(position).getInvoiceImage2()));
                            }
                            if (invoices3.get(position).getInvoiceImage3() != null) {
                                AppUtils.deleteFile(new File(invoices3.get(position).getInvoiceImage3()));
                            }
                            if (invoices3.get(position).getInvoiceSign() != null) {
                                AppUtils.deleteFile(new File(invoices3.get(position).getInvoiceSign()));
                            }
                            // Both id lists are read before markInvoiceUpdated runs on this row.
                            String payhistoryids = invoices3.get(position).getHasPayHistorys();
                            String logids = invoices3.get(position).getHasLogs();
                            markInvoiceUpdated(invoices3, position);
                            // A null or empty pay history string gives no ids.
                            String[] phids = (payhistoryids == null || "".equals(payhistoryids)) ? new String[0] : payhistoryids.split(",");
                            // Each linked pay history becomes a bare record holding only its id,
                            // sync status 1 and update tag 1, written to the database and queued
                            // for the deleted-records sync.
                            for (int i = 0; i < phids.length; i++) {
                                PayHistoryDao payHistoryDao = new PayHistoryDao();
                                payHistoryDao.setPayHistoryID(phids[i]);
                                payHistoryDao.setSyncStatus(1);
                                payHistoryDao.setAccessDate(AppUtils.formatDate(new Date()));
                                payHistoryDao.setUpdataTag(1);
                                dbHelper.updatePayHistory(payHistoryDao);
                                deletedPayHistories.add(payHistoryDao);
                            }
                            // Log ids are optional: null or empty means no logs, and nothing is
                            // written for them.
                            if (logids != null && !"".equals(logids)) {
                                String[] lids = logids.split(",");
                                for (int i = 0; i < lids.length; i++) {
                                    LogsDao logsDao = new LogsDao();
                                    logsDao.setLogsID(lids[i]);
                                    logsDao.setSyncStatus(1);
                                    logsDao.setAccessDate(AppUtils.formatDate(new Date()));
                                    logsDao.setUpdataTag(1);
                                    dbHelper.updateLog(logsDao);
                                    deletedLogs.add(logsDao);
                                }
                            }
                            // One sync call sends the invoice together with its pay history and
                            // log records; the items list is cleared above and nothing here adds
                            // to it, so it goes out empty.
                            SyncManager.uploadDeletedInvoices(prefs, deletedInvoices, deletedPayHistories, deletedItems, deletedLogs, app);
                        } else {
                            deletedInvoices.clear();
                            // Recover path: only the invoice is marked and synced; images, logs
                            // and pay histories are left as they are.
                            markForSync(invoices3, position);
                            SyncManager.uploadInvoices(prefs, deletedInvoices, app);
                        }

                        // The row is removed from the local list whichever action ran, and the
                        // adapter is told about that one position so it can animate the removal.
                        invoices3.remove(position);
                        estimatesAdapter2.notifyItemRemoved(position);
                        selectedCountText.setText(invoices3.size() + " " + activity.getResources().getString(R.string.estimates));
                        if (invoices3.size() == 0) {
                            // With no estimates left, the view switches to the folder layout.
                            setupFolderView();
                        }
                        // Keeps selectedPosition pointing at the same estimate after the removal.
                        if (position == selectedPosition) {
                            // the removed estimate was the one being edited
                            prefsEditor.putInt("currentInvoiceEditStates", 0);
                            prefsEditor.commit();
                            selectedPosition = 0;
                            savedInvoiceId = "";

                            handler.sendEmptyMessage(0);
                        } else if (position < selectedPosition) {
                            // Moves the selection up by one when a row above it is removed; it is
                            // clamped so it never drops below 0.
                            selectedPosition--;
                            if (selectedPosition < 0){
                                selectedPosition = 0;
                            }
                        }
                    }
                }
            }
        };
        extraList.setSwipeMenuItemClickListener(mMenuItemClickListener);
        extraList.setSwipeItemLongClickListener(new SwipeItemLongClickListener() {
            @Override
            public void a(View itemView, int adapterPosition) {
                // Long-press is ignored while actions are locked or edit mode is on.
                if (isActionLocked ||isEditMode){
                    return;
                }
                if (prefs.getInt("currentInvoiceEditStates", 0) ==1  && adapterPosition ==selectedPosition){
                    DialogUtils.showMessageDialog(activity, activity.getResources().getString(R.string.hint),activity.getResources().getString(R.string.fragment_estimate_hint_pad));

                }else {
                    // The dialog order must match the switch below: 0 recovers and 1 deletes.
                    String[] propertiesList = new String[]{
                            activity.getResources().getString(R.string.recover),
                            activity.getResources().getString(R.string.delete)
                    };
                    // 构建对话框
                    Dialog dialog = new AlertDialog.Builder(activity)
                            .setItems(propertiesList, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {

                                        case 0:
                                            deletedInvoices.clear();
                                            markForSync(invoices3, adapterPosition);
                                            SyncManager.uploadInvoices(prefs, deletedInvoices, app);
                                            break;
                                        case 1:
                                            deletedInvoices.clear();
                                            deletedItems.clear();
                                            deletedLogs.clear();
                                            deletedPayHistories.clear();
                                            if (invoices3.get(adapterPosition).getInvoiceImage0() != null) {
                                                AppUtils.deleteFile(new File(invoices3.get(adapterPosition).getInvoiceImage0()));
                                            }
                                            if (invoices3.get(adapterPosition).getInvoiceImage1() != null) {
                                                AppUtils.deleteFile(new File(invoices3.get(adapterPosition).getInvoiceImage1()));
                                            }
                                            if (invoices3.get(adapterPosition).getInvoiceImage2() != null) {
                                                AppUtils.deleteFile(new File(invoices3.get(adapterPosition).getInvoiceImage2()));
                                            }
                                            if (invoices3.get(adapterPosition).getInvoiceImage3() != null) {
                                                AppUtils.deleteFile(new File(invoices3.get(adapterPosition).getInvoiceImage3()));
                                            }
                                            if (invoices3.get(adapterPosition).getInvoiceSign() != null) {
                                                AppUtils.deleteFile(new File(invoices3.get(adapterPosition).getInvoiceSign()));
                                            }
                                            String payhistoryids = invoices3.get(adapterPosition).getHasPayHistorys();
                                            String logids = invoices3.get(adapterPosition).getHasLogs();
                                            markInvoiceUpdated(invoices3, adapterPosition);
                                            String[] phids = (payhistoryids == null || "".equals(payhistoryids)) ? new String[0] : payhistoryids.split(",");
                                            for (int i = 0; i < phids.length; i++) {
                                                PayHistoryDao payHistoryDao = new PayHistoryDao();
                                                payHistoryDao.setPayHistoryID(phids[i]);
                                                payHistoryDao.setSyncStatus(1);
                                                payHistoryDao.setAccessDate(AppUtils.formatDate(new Date()));
                                                payHistoryDao.setUpdataTag(1);
                                                dbHelper.updatePayHistory(payHistoryDao);
                                                deletedPayHistories.add(payHistoryDao);
                                            }
                                            if (logids != null && !"".equals(logids)) {
                                                String[] lids = logids.split(",");
                                                for (int i = 0; i < lids.length; i++) {
                                                    LogsDao logsDao = new LogsDao();
                                                    logsDao.setLogsID(lids[i]);
                                                    logsDao.setSyncStatus(1);
                                                    logsDao.setAccessDate(AppUtils.formatDate(new Date()));
                                                    logsDao.setUpdataTag(1);
                                                    dbHelper.updateLog(logsDao);
                                                    deletedLogs.add(logsDao);
                                                }
                                            }
                                            SyncManager.uploadDeletedInvoices(prefs, deletedInvoices, deletedPayHistories, deletedItems, deletedLogs, app);
                                            break;
                                    }

                                    // Same post-action bookkeeping as the swipe menu: remove the
                                    // row, update the count, fix the selection, and dismiss the
                                    // dialog.
                                    invoices3.remove(adapterPosition);
                                    estimatesAdapter2.notifyItemRemoved(adapterPosition);
                                    selectedCountText.setText(invoices3.size() + " " + activity.getResources().getString(R.string.estimates));
                                    if (invoices3.size() == 0) {
                                        setupFolderView();
                                    }
                                    if (adapterPosition == selectedPosition) {
                                        // the removed estimate was the one being edited
                                        prefsEditor.putInt("currentInvoiceEditStates", 0);
                                        prefsEditor.commit();
                                        selectedPosition = 0;
                                        savedInvoiceId = "";

                                        handler.sendEmptyMessage(0);
                                    } else if (adapterPosition < selectedPosition) {
                                        selectedPosition--;
                                        if (selectedPosition < 0){
                                            selectedPosition = 0;
                                        }
                                    }
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }

            }

        });
        extraList.setSwipeItemClickListener(new SwipeItemClickListener() {
            @Override
            public void b(View itemView, int adapterPosition) {
                // The stored int is turned into a string only to compare it with "1"; this is the
                // same lock as the other two listeners, but it applies to every row, not just the
                // selected one.
                String editSates = prefs.getInt("currentInvoiceEditStates", 0)+"";
                if (editSates.equals("1")) {

                    DialogUtils.showMessageDialog(activity, activity.getResources().getString(R.string.hint),activity.getResources().getString(R.string.fragment_estimate_hint_pad));
                    return;
                }
                // Edit state 0 is written before the estimate loads, so the new selection starts
                // out unlocked.
                prefsEditor.putInt("currentInvoiceEditStates", 0);
                prefsEditor.commit();
                // Opening an existing estimate sets editState to 2.
                editState = 2;
                selectedPosition = adapterPosition;
                // The estimate loads before the adapter is told the new selection, and the whole
                // list is redrawn so the old highlight is cleared.
                loadInvoice(invoices3.get(selectedPosition), true);
                ensureDirectories();
                estimatesAdapter2.setSelectedPosition(selectedPosition);
                estimatesAdapter2.notifyDataSetChanged();
            }
        });
        // Row dragging and swipe-to-dismiss are turned off; the swipe menu is the only swipe
        // action.
        extraList.setLongPressDragEnabled(false);
        extraList.setItemViewSwipeEnabled(false);
        extraList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean reachedEnd=false;
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstCompletelyVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                // The end is reached when the visible count plus the first fully visible index
                // equals the total, e.g. 15 + 5 == 20. An empty list never counts as the end.
                if (visibleItemCount + firstCompletelyVisibleItemPosition == totalItemCount && totalItemCount > 0) {
                    // scrolled to the bottom
                    reachedEnd = true;
                }
                // Pull-to-refresh is enabled only when the first row is fully visible and its top
                // sits at 0, and is disabled as soon as the first row scrolls away. If row 0 is
                // fully visible but not at the top, the refresh setting stays as it was.
                if (firstCompletelyVisibleItemPosition == 0) {
                    // first item fully visible: allow pull-to-refresh only when it is aligned to the top
                    View firstView = extraList.getChildAt(0);
                    if (firstView != null && firstView.getTop() == 0) {
                        refreshLayout2.setEnabled(true);
                    }
                } else {
                    refreshLayout2.setEnabled(false);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Paging waits until scrolling stops at the end, so one fling adds 15 rows only
                // once; the flag is then reset so the next page needs a new arrival at the end.
                if (reachedEnd && newState == RecyclerView.SCROLL_STATE_IDLE){
                    if (estimatesAdapter2 !=  null){
                        estimatesAdapter2.showCount += 15;
                        estimatesAdapter2.notifyDataSetChanged();
                    }
                    reachedEnd = false;
                }
            }
        });

    }

	// Collects the current screen values into a DrawViewDataDao and hands it to the application for the preview.
	private void saveDrawData() {
		DrawViewDataDao drawViewDataDao = new DrawViewDataDao();
		// A null type falls back to "Invoice" for the preview.
		if (invoiceType != null) {
			drawViewDataDao.setInvoiceType(invoiceType);
		} else {
			drawViewDataDao.setInvoiceType("Invoice");
		}

		drawViewDataDao.setInvoiceID(invoiceId);
		drawViewDataDao.setCompanyName(prefs.getString("currentCompany_Name", ""));
		drawViewDataDao.setBillToName(activity.getResources().getString(R.string.billto));
		drawViewDataDao.setClientName(clientCompanyName);
		drawViewDataDao.setClientAddress1(billingArea);
		drawViewDataDao.setClientAddress2(billingCity);
		drawViewDataDao.setClientAddress3(billingCountry);
		drawViewDataDao.setStatus(status);
		// getText().toString().trim() never returns null, so each of these checks always takes its
		// first branch.
		if(invoiceNumView.getText().toString().trim()!=null){
			clientTerms = invoiceNumView.getText().toString().trim();
		}
		drawViewDataDao.setInvoiceNumber(clientTerms);
		if(addItemText.getText().toString().trim()!=null){
			drawViewDataDao.setInvoiceDate(addItemText.getText().toString().trim());
		}else {
			drawViewDataDao.setInvoiceDate("");
		}
		if(paymentTerms!=null){
			drawViewDataDao.setInvoiceTerms(paymentTerms);
		}else {
			drawViewDataDao.setInvoiceTerms("");
		}
		// The due date goes through clientFax and is parsed with parseDate. When no due date is
		// set, today's date is shown in the saved date format, index 5 by default.
		clientFax = dueDate;
		if(clientFax!=null){
			drawViewDataDao.setInvoiceDuedate(AppUtils.formatDate(AppUtils.parseDate(clientFax),prefs.getInt("Date_formatIndex",5)));
		}else {
			drawViewDataDao.setInvoiceDuedate(AppUtils.formatDate(new Date(),prefs.getInt("Date_formatIndex",5)));
		}
		clientWebsite = noteView.getText().toString().trim();
		if(clientWebsite!=null){
			drawViewDataDao.setInvocieNote(clientWebsite);
		}else {
			drawViewDataDao.setInvocieNote("");
		}
		if(addressText.getText().toString().trim()!=null){
			drawViewDataDao.setSubTotal(addressText.getText().toString().trim());
		}else {
			drawViewDataDao.setSubTotal(prefs.getString("setting_currency", "$")+"0.00");
		}
		// Optional rows reach the preview only while their layout is visible; hidden rows are sent
		// as empty strings.
		if (discountLayout.getVisibility() == View.VISIBLE&&discountLabel.getText().toString().trim()!=null&&discountAmountText.getText().toString().trim()!=null) {
			drawViewDataDao.setDiscountPercent(discountPercent+"");
			drawViewDataDao.setDiscount(discountAmountText.getText().toString().trim());
		}else {
			drawViewDataDao.setDiscountPercent("");
			drawViewDataDao.setDiscount("");
		}
		if (vatLayout.getVisibility() == View.VISIBLE&&greetingText.getText().toString().trim()!=null&&drawerTitleText.getText().toString().trim()!=null) {
			drawViewDataDao.setVatStr(greetingText.getText().toString().trim());
			drawViewDataDao.setVatstrSales(drawerTitleText.getText().toString().trim());
		}else {
			drawViewDataDao.setVatStr("");
			drawViewDataDao.setVatstrSales("");
		}
		if (tax2Layout.getVisibility() == View.VISIBLE&&menuItemText.getText().toString().trim()!=null&&listItemText.getText().toString().trim()!=null) {
			drawViewDataDao.setTax2(menuItemText.getText().toString().trim());
			drawViewDataDao.setTax2Sales(listItemText.getText().toString().trim());
		}else {
			drawViewDataDao.setTax2("");
			drawViewDataDao.setTax2Sales("");
		}
		if(totalText.getText().toString().trim()!=null){
			drawViewDataDao.setTotal(totalText.getText().toString().trim());
		}else {
			drawViewDataDao.setTotal(prefs.getString("setting_currency", "$")+"0.00");
		}
		if(balanceText2.getText().toString().trim()!=null){
			drawViewDataDao.setPaid(balanceText2.getText().toString().trim());
		}else {
			drawViewDataDao.setPaid(prefs.getString("setting_currency", "$")+"0.00");
		}
		if(balanceDueText.getText().toString().trim()!=null){
			drawViewDataDao.setBalanceDue(balanceDueText.getText().toString().trim());
		}else {
			drawViewDataDao.setBalanceDue(prefs.getString("setting_currency", "$")+"0.00");
		}
		if(headerText2.getText().toString().trim()!=null){
			drawViewDataDao.setShippingMoney(headerText2.getText().toString().trim());
		}else {
			drawViewDataDao.setShippingMoney(prefs.getString("setting_currency", "$")+"0.00");
		}
		if (taxLayout.getVisibility() == View.VISIBLE&&discountText.getText().toString().trim()!=null&&amountText2.getText().toString().trim()!=null) {
			drawViewDataDao.setWithholdingtaxName(discountText.getText().toString().trim());
			drawViewDataDao.setWithholdingMoney(amountText2.getText().toString().trim());
		}else {
			drawViewDataDao.setWithholdingtaxName("");
			drawViewDataDao.setWithholdingMoney("");
		}
		if (creditLayout.getVisibility() == View.VISIBLE&&amountPaidText.getText().toString().trim()!=null) {
			drawViewDataDao.setCreditMoney(amountPaidText.getText().toString().trim());
		}else {
			drawViewDataDao.setCreditMoney("");
		}
		drawViewDataDao.setTaxtype(taxType);
		drawViewDataDao.setFirstInvoiceTaxInclusive(firstTaxInclusive);
		drawViewDataDao.setSecondInvoiceTaxInclusive(secondTaxInclusive);
		drawViewDataDao.setInvUseSubTaxTwo(useSubTaxTwo);
		drawViewDataDao.setInvTaxOneTotal(AppUtils.roundMoney(taxOneTotal));
		drawViewDataDao.setInvTaxTwoTotal(AppUtils.roundMoney(taxTwoTotal));
		drawViewDataDao.setInvUseWithHolding(useWithHolding);
		if (deductedLayout.getVisibility() == View.VISIBLE&&deductedAbbrText.getText().toString().trim()!=null&&deductedRateText.getText().toString().trim()!=null) {
			drawViewDataDao.setInvDeductedAbbr(deductedAbbrText.getText().toString().trim());
			drawViewDataDao.setInvDeductedTaxTotal(deductedRateText.getText().toString().trim());
		}else {
			drawViewDataDao.setInvDeductedAbbr("");
			drawViewDataDao.setInvDeductedTaxTotal("");
		}
		drawViewDataDao.setInvPerItemInclusive(perItemInclusive);
		if (adjustmentLayout.getVisibility() == View.VISIBLE&&adjustmentAmount.getText().toString().trim()!=null) {
			drawViewDataDao.setInvPerItemTaxTotal(adjustmentAmount.getText().toString().trim());
		}else {
			drawViewDataDao.setInvPerItemTaxTotal("");
		}
		drawViewDataDao.setShowItemDiscount(showItemDiscount);
		drawViewDataDao.setShowItemTax(showItemTax);
		drawViewDataDao.setPayDate(AppUtils.getPayDate(payHistories));
		drawViewDataDao.setShipTo_name(clientName2);
		drawViewDataDao.setShipTo_Address1(clientCountry);
		drawViewDataDao.setShipTo_Address2(clientCompany);
		drawViewDataDao.setShipTo_Address3(clientNotes);
		drawViewDataDao.setShipTrackingNumber(shipTracking);
		drawViewDataDao.setShipFob(shipFob);
		drawViewDataDao.setShipVia(shipVia);
		drawViewDataDao.setInvoiceSign(invoiceSign);
		// A ship date that parseDate cannot read is parsed again with the user's date format and
		// then reformatted. An empty or null ship date is passed through unchanged.
		if (!(shipDate == null || shipDate.equals(""))) {
			if (AppUtils.parseDate(shipDate) != null) {
				drawViewDataDao.setShipDate(AppUtils.formatDate(AppUtils.parseDate(shipDate),prefs.getInt("Date_formatIndex",5)));
			} else {
				drawViewDataDao.setShipDate(AppUtils.formatDate(AppUtils.parseDateByFormat(shipDate,prefs.getInt("Date_formatIndex",5)),prefs.getInt("Date_formatIndex",5)));
			}
		}else {
			drawViewDataDao.setShipDate(shipDate);
		}

		// The shared lists are cleared before refilling, so the preview never mixes in items from
		// an earlier invoice.
		app.drawAttachments.clear();
		app.drawAttachments.addAll(attachments);
		app.drawLogs.clear();
		app.drawLogs.addAll(logs);
		app.setDrawViewDataDao(drawViewDataDao);
	}

	/**
	 * Copies src to dst in 5 KB chunks and overwrites dst. If the read or write throws, the
	 * streams are not closed.
	 */
	public static void copyFile(File src, File dst) throws IOException {
        FileInputStream in = new FileInputStream(src);
        BufferedInputStream inBuff = new BufferedInputStream(in);

        FileOutputStream out = new FileOutputStream(dst);
        BufferedOutputStream outBuff = new BufferedOutputStream(out);

        byte[] bytes = new byte[5 * 1024];
        int len = -1;
        while ((len = inBuff.read(bytes)) != -1) {
            outBuff.write(bytes, 0, len);
        }
        outBuff.flush();
        inBuff.close();
        outBuff.close();
        out.close();
        in.close();
    }

	// Copies the screen state into the given invoice, saving its logs and moving attachments and signature into the photo folder.
	private void fillInvoiceDao(InvoiceDao dao) {
		dao.setSubTotalNum(AppUtils.roundMoney(subTotal));
		dao.setDueDate(dueDate);
		dao.setDiscount(AppUtils.roundMoney(discount));
		dao.setDiscountPercent(AppUtils.roundMoney(discountPercent));
		dao.setMyCompoundTaxAbbr(compoundTaxAbbr);

		// The invoice type text "Credit Memos" is stored without its space, so later checks must
		// accept both spellings, as the status branch below does.
		if ("Credit Memos".equals(invoiceType)) {
			dao.setInvoiceType("CreditMemos");
		} else {
			dao.setInvoiceType(invoiceType);
		}

		dao.setMySingleTaxAbbr(singleTaxAbbr);

		dao.setIsSent(isSent);
		if ("Invoice".equals(invoiceType)) {
			// Stays -1 when the terms label matches no entry in the terms array, and that -1 is
			// passed to getTermsValue as is.
			int temp = -1;
			// The last matching index wins, because the loop keeps running after a match.
			for (int i = 0; i < AppUtils.getTermsArray(activity).length; i++) {
				if(AppUtils.getTermsLabel(activity,paymentTerms).equals(AppUtils.getTermsArray(activity)[i]))
					temp = i;
			}
			dao.setInvoiceTerms(AppUtils.getTermsValue(temp)+"");
			dao.setStatus(status);
			// A paid amount equal to or above the rounded total forces the status to "Paid",
			// overriding whatever status the screen held.
			if (Double.valueOf(paidAmount) >= Double
					.valueOf(AppUtils.roundMoney(totalMoney))) {
				dao.setStatus("Paid");
			}
		} else if ("Estimates".equals(invoiceType)
				|| "Purchase Orders".equals(invoiceType)
				|| "Credit Memos".equals(invoiceType)
				|| "CreditMemos".equals(invoiceType)) {
			dao.setInvoiceTerms("0");
			dao.setStatus(status);
		}

		// Builds a comma-joined id list with a trailing comma; for ids a and b the result is
		// "a,b,". No logs give an empty string.
		String logsstring = "";
		for (int i = 0; i < logs.size(); i++) {
			// A log counts as existing only when its id is non-null and is found in logsById;
			// every other log is inserted as new.
			boolean isnotnewlog = false;
			if (logs.get(i).getLogsID() != null) {
				LogsDao l = logsById.get(logs.get(i).getLogsID());
				if (l != null) {
					isnotnewlog = true;
				}
			}
			logs.get(i).setBelongInvoiceID(invoiceId);
			if (isnotnewlog) {
				// The sort tag is the log's position in the list, so reordering the list renumbers
				// the logs on the next save.
				logs.get(i).setSortTag(String.valueOf(i));
				logs.get(i).setAccessDate(AppUtils.formatAccessDate(new Date()));
				logs.get(i).setUpdataTag(1);
				String logsid = logs.get(i).getLogsID();
				// An existing log with an empty id is deleted and inserted again under a fresh
				// object id, rather than updated under the empty key.
				if(logsid.equals("")) {
					dbHelper.deleteLog(logs.get(i));
					logs.get(i).setLogsID(app.generateUuid());
					logs.get(i).setUpdataTag(1);
					logs.get(i).setDataCreationVersion(AppUtils.getAppVersion(activity));
					dbHelper.insertLog(logs.get(i));
				}
				else {
					dbHelper.updateLog(logs.get(i));
				}
			} else {
				logs.get(i).setDataCreationVersion(AppUtils.getAppVersion(activity));
				dbHelper.insertLog(logs.get(i));
			}

			// The id is read after the insert or update, so a freshly assigned id is the one
			// recorded.
			logsstring += "" + logs.get(i).getLogsID() + ",";
		}
		dao.setHasLogs(logsstring);
		dao.setInvoiceNum(invoiceNumView.getText().toString().trim());
		for (int i = 0; i < attachments.size(); i++) {
			File f = new File(attachments.get(i).getImagePath());
			// Without a signed-in Parse user, photos always go to the local storage-root folder
			// instead of invoicePhotoDir.
			if (ParseUser.getCurrentUser() == null) {
				invoicePhotoDir = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto";
			}
			// The target name is built from the invoice id and the list index, e.g. invoice "abc"
			// at index 1 gives "abc_1_.jpg". Moving an attachment to another index therefore
			// renames its file.
			File nf = new File(invoicePhotoDir + "/"
					+ dao.getInvoiceID() + "_" + i + "_" + ".jpg");
			// The file is renamed only when it exists and is not already at the target path. The
			// stored path is updated only in that case, so a missing file keeps its old path.
			if (f.exists() && !f.getPath().equals(nf.getPath())) {
				f.renameTo(nf);
				attachments.get(i).setImagePath(nf.getPath());
			}
			// Only the first four attachments are written to the invoice fields; any further
			// attachments are still renamed but not stored.
			switch (i) {
			case 0:
				dao.setInvoiceImage0(attachments.get(i).getImagePath());
				dao.setImageZeroName(attachments.get(i).getImageName());
				dao.setImageZeroDescription(attachments.get(i)
						.getImageDescription());
				break;
			case 1:
				dao.setInvoiceImage1(attachments.get(i).getImagePath());
				dao.setImageOneName(attachments.get(i).getImageName());
				dao.setImageOneDescription(attachments.get(i)
						.getImageDescription());
				break;
			case 2:
				dao.setInvoiceImage2(attachments.get(i).getImagePath());
				dao.setImageTwoName(attachments.get(i).getImageName());
				dao.setImageTwoDescription(attachments.get(i)
						.getImageDescription());
				break;
			case 3:
				dao.setInvoiceImage3(attachments.get(i).getImagePath());
				dao.setImageThreeName(attachments.get(i).getImageName());
				dao.setImageThreeDescription(attachments.get(i)
						.getImageDescription());
				break;

			default:
				break;
			}
		}

		// Payment history ids are joined the same way as the logs, each followed by a comma.
		String payhistorys = "";
		for (int i = 0; i < payHistories.size(); i++) {

			payhistorys += "" + payHistories.get(i).getPayHistoryID() + ",";
		}
		dao.setHasPayHistorys(payhistorys);
		dao.setMySingleTaxNum(AppUtils.roundRate(singleTaxAmount));
		dao.setMycompoundTaxNum(AppUtils.roundRate(compoundTaxAmount));
		dao.setInvTaxType(taxType);
		// The boolean flags are stored as 1 or 0.
		if (useSubTaxTwo) {
			dao.setInvUseSubTaxTwo(1);
		} else {
			dao.setInvUseSubTaxTwo(0);
		}
		if (useWithHolding) {
			dao.setInvUseWithHolding(1);
		} else {
			dao.setInvUseWithHolding(0);
		}
		if (perItemInclusive) {
			dao.setInvPerItemInclusive(1);
		} else {
			dao.setInvPerItemInclusive(0);

		}
		dao.setInvTaxOneTotal(taxOneTotal);
		dao.setInvTaxTwoTotal(taxTwoTotal);
		dao.setInvDeductedAbbr(deductedAbbr);

		dao.setInvDeductedTax(deductedTax);
		dao.setInvDeductedTaxTotal(deductedTaxTotal);
		dao.setInvPerItemTaxTotal(perItemTaxTotal);

		dao.setCreditMoney(AppUtils.roundMoney(creditMoney));
		dao.setWithHoldingTax(AppUtils.roundRate(withHoldingTax));
		dao.setWithHoldingMoney(AppUtils.roundMoney(withHoldingMoney));
		dao.setBelongFolderID(folderId);
		dao.setSmsSentStatus(smsSentStatus);
		dao.setSentStatus(sentStatus);
		dao.setConstantCreateDate(constantCreateDate);
		dao.setShippingMoney(AppUtils.roundMoney(shippingMoney));
		dao.setShipDate(shipDate);
		dao.setShipTracking(shipTracking);
		dao.setShipVia(shipVia);
		dao.setShipFOB(shipFob);
		dao.setSortDate(sortDate);
		dao.setFirstInvoiceTaxInclusive(firstTaxInclusive);
		dao.setSecondInvoiceTaxInclusive(secondTaxInclusive);
		dao.setNote(noteView.getText().toString().trim());
		dao.setBalanceDue(AppUtils.roundMoney(balanceDue));
		dao.setPaidNum(AppUtils.roundMoney(paidAmount));
		dao.setWhoHas(clientId);
		dao.setTotalMoney(AppUtils.roundMoney(totalMoney));
		dao.setUpdataTag(1);
		// A signature is moved only when a non-empty path is set; an empty signature is stored as
		// it is.
		if (invoiceSign != null && !"".equals(invoiceSign)) {
			File f = new File(invoiceSign);
			// A signature path outside the current signature folder sends the file to the local
			// storage-root folder.
			if (!invoiceSign.contains(invoiceSignDir)) {
				invoiceSignDir = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto";
			}
			if (ParseUser.getCurrentUser() == null) {
				invoiceSignDir = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto";
			}
			// The signature file name depends only on the invoice id, e.g. "abc_sign.png", so each
			// invoice has at most one signature file.
			File nf = new File(invoiceSignDir + "/"
					+ dao.getInvoiceID() + "_sign" + ".png");
			if (f.exists() && !f.getPath().equals(nf.getPath())) {
				f.renameTo(nf);
				invoiceSign = nf.getPath();
			}
		}
		dao.setInvoiceSign(invoiceSign);
		// Client fields are copied only when a client is selected; otherwise the client values
		// already on the invoice are kept.
		if (client != null) {
			dao.setBelongClientID(client.getClientDBID());
			dao.setInvoiceClientCompanyName(client.getCompany());
			dao.setInvoiceClientContactName(client.getContactName());
			dao.setInvoiceClientPhoneStr(client.getNowPhone());
			dao.setInvoiceClientMobileStr(client.getNowMobile());
			dao.setInvoiceClientFaxStr(client.getFax());
			dao.setInvoiceClientWebsiteStr(client.getWebsite());
			dao.setInvoiceClientEmailStr(client.getEmail());
			dao.setInvoiceClientBillingAreaAddress(client
					.getBillingAreaAddress());
			dao.setInvoiceClientBillingCityAddress(client
					.getBillingCityAddress());
			dao.setInvoiceClientBillingCountryAddress(client
					.getBillingCountryAddress());
			dao.setInvoiceClientShippingName(client.getShippingTo());
			dao.setInvoiceClientShippingAreaAddress(client
					.getShippingAreaAddress());
			dao.setInvoiceClientShippingCityAddress(client
					.getShippingCityAddress());
			dao.setInvoiceClientShippingCounrtyAddress(client
					.getShippingCounrtyAddress());
			dao.setInvoiceClientNoteStr(client.getNote());
		}
	}

	// Duplicates right away unless a reminder dialog is shown; the dialog's action then posts message 1004.
	private void confirmDuplicate(final String message) {
        // showFileDialog returning true means the dialog took over, so duplication happens later
        // through message 1004 carrying the same message. When it returns false, the copy is made
        // right away.
        if(!showFileDialog(currentEstimateId, "PAY08_H", "_1ST_DUPLICATE", 0, new AccessCallback() {
			
			@Override
			public void onAction() {
				Message msg = handler.obtainMessage();
                msg.what = 1004;
                msg.obj = message;
                handler.sendMessage(msg);
			}
		})) return;
		createCopy(message);
	}

    private void setupLogsList() {
        logslayoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
        editList.setLayoutManager(logslayoutManager);
        editList.setSwipeItemClickListener(new SwipeItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Tapping a row toggles its checked flag and keeps selectedInvoices in step with
                // it. A row is added when checked and removed when unchecked, so it is never
                // listed twice.
                if (invoices3.get(position).getIschecked()){
                    invoices3.get(position).setIschecked(false);
                    selectedInvoices.remove(invoices3.get(position));
                }else {
                    invoices3.get(position).setIschecked(true);
                    selectedInvoices.add(invoices3.get(position));
                }
                selectedCountText.setText(activity.getResources().getString(R.string.selected)+ selectedInvoices.size());
                draftAdapter.notifyDataSetChanged();

            }
        });
        editList.setLongPressDragEnabled(false);
        editList.setItemViewSwipeEnabled(false);
        editList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean loadMore = false;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int firstVisibleItem;

                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                int visibleItemCount = manager.getChildCount();
                int totalItemCount = manager.getItemCount();
                firstVisibleItem = ((LinearLayoutManager) manager).findFirstCompletelyVisibleItemPosition();
                // The same end-of-list test as in the estimates list, but paging here grows
                // draftAdapter.showCount.
                if (visibleItemCount + firstVisibleItem == totalItemCount && totalItemCount > 0) {
                    loadMore = true;
                }

                if (firstVisibleItem == 0) {
                    View firstVisibleItemView = editList.getChildAt(0);
                    if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                        refreshLayout2.setEnabled(true);
                    }
                } else {
                    refreshLayout2.setEnabled(false);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (loadMore && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    draftAdapter.showCount += 15;
                    draftAdapter.notifyDataSetChanged();
                    loadMore = false;
                }
            }
        });
    }

    /**
     * Sorts the given list in place, newest createDate first, then copies it into
     * masterAllInvoices. The comparator compares time2 against time1, which reverses the order.
     * Every createDate must parse, or the sort fails.
     */
    private void fillSortedInvoices(ArrayList<InvoiceDao> invoicesByRefCustomerID2) {
        Collections.sort(invoicesByRefCustomerID2, new Comparator<InvoiceDao>() {
            @Override
            @SuppressLint("UseValueOf")
            public int compare(InvoiceDao o1, InvoiceDao o2) {

                long time1 = AppUtils.parseDate(o1.getCreateDate()).getTime();
                long time2 = AppUtils.parseDate(o2.getCreateDate()).getTime();
                Long timel = new Long(time2);
                return timel.compareTo(new Long(time1));
            }
        });
        // masterAllInvoices is cleared first so a repeated call replaces its contents rather than
        // appending to them.
        masterAllInvoices.clear();
        for (int i = 0; i <invoicesByRefCustomerID2.size(); i++) {
            masterAllInvoices.add(invoicesByRefCustomerID2.get(i));
        }
    }

    private void setupEstimatesList(){
        logslayoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
        estimatesList.setLayoutManager(logslayoutManager);

        // The empty-state layout is inflated with the list as parent but not attached, and the
        // list itself takes it.
        final View emptyView = getLayoutInflater().inflate(R.layout.food_null, estimatesList, false);
        estimatesList.b(emptyView);

        estimatesList.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {

                // The delete button is 70dp wide and fills the row height.
                int width = getResources().getDimensionPixelSize(R.dimen.dp_70);
                SwipeMenuItem deleteItem = new SwipeMenuItem(activity).
                        k(R.color.red).
                        n(getResources().getString(R.string.delete)).
                        o(Color.WHITE).
                        p(width).
                        m(ViewGroup.LayoutParams.MATCH_PARENT);
                rightMenu.a(deleteItem);// 添加一个按钮到右侧侧菜单。
            }
        });

        // 菜单点击监听。
        estimatesList.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, int position) {
                // 任何操作必须先关闭菜单，否则可能出现Item菜单打开状态错乱。
                menuBridge.a();

                int menuPosition = menuBridge.b();
                menuBridge.c();
                // Only menu position -1 is handled; any other value does nothing. While the detail
                // pane has unsaved edits (editable), the save dialog is shown instead of deleting.
                if (menuPosition == -1) {
                    if (editable){
                        showSaveDialog();
                    }else {
                        int value = prefs.getInt("currentInvoiceEditStates", 0);
                        // The row open in the detail pane cannot be deleted while
                        // currentInvoiceEditStates is 1.
                        if (value == 1&&position == selectedPosition) {
                            DialogUtils.showHintDialog(activity, activity.getResources().getString(R.string.hint), activity.getResources().getString(R.string.fragment_estimate_hint_pad));
                            return;
                        }else {
                            // invoices2 is cleared and passed to syncInvoices, so the sync call
                            // receives only what markInvoiceSynced adds for this row. This must
                            // run before the row is removed from invoices3, while position still
                            // points at it.
                            invoices2.clear();
                            markInvoiceSynced(invoices3, position);
                            SyncManager.uploadInvoices(prefs, invoices2,app);
                            invoices3.remove(position);
                            estimatesAdapter.notifyItemRemoved(position);
                            selectedCountText.setText(invoices3.size()+" "+activity.getResources().getString(R.string.estimates));
                            // Deleting the open row clears the edit state and the saved id, resets
                            // the selection to 0, and posts message 0 to the handler.
                            if (position == selectedPosition) {
                                prefsEditor.putInt("currentInvoiceEditStates", 0);
                                prefsEditor.commit();
                                selectedPosition = 0;
                                savedInvoiceId = "";
                                handler.sendEmptyMessage(0);
                                return;
                            }
                            // Deleting another row moves selectedPosition back by one, kept at 0
                            // or more. This happens whether the deleted row was above or below the
                            // selection.
                            selectedPosition = selectedPosition-1;
                            if (selectedPosition<0){
                                selectedPosition = 0;
                            }

                        }

                    }

                }

            }
        });

        estimatesList.setSwipeItemLongClickListener(new SwipeItemLongClickListener() {
            @Override
            public void onItemLongClick(View itemView, int position) {

                // Long press does nothing while isActionLocked is set or multi-select edit mode is
                // on.
                if (isActionLocked||isEditMode){
                    return;
                }
                if (editable){
                    showSaveDialog();
                }else {
                    int value = prefs.getInt("currentInvoiceEditStates", 0);
                    if (value == 1&&position == selectedPosition) {
                        DialogUtils.showHintDialog(activity, activity.getResources().getString(R.string.hint), activity.getResources().getString(R.string.fragment_estimate_hint_pad));
                        return;
                    }else {
                        // The one-item dialog offers only delete, at index 0. It follows the same
                        // delete and reselect steps as the swipe menu.
                        String[] values = new String[]{activity.getResources().getString(R.string.delete)};
                        Dialog alertDialog = new AlertDialog.Builder(activity).setItems(values, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    invoices2.clear();
                                    markInvoiceSynced(invoices3, position);
                                    SyncManager.uploadInvoices(prefs, invoices2,app);
                                    invoices3.remove(position);
                                    estimatesAdapter.notifyItemRemoved(position);
                                    selectedCountText.setText(invoices3.size()+" "+activity.getResources().getString(R.string.estimates));
                                    if (position == selectedPosition) {
                                        prefsEditor.putInt("currentInvoiceEditStates", 0);
                                        prefsEditor.commit();
                                        selectedPosition = 0;
                                        savedInvoiceId = "";
                                        handler.sendEmptyMessage(0);
                                        dialog.dismiss();
                                        return;
                                    } else {
                                        selectedPosition = selectedPosition-1;
                                        if (selectedPosition<0){
                                            selectedPosition=0;
                                        }
                                    }
                                    dialog.dismiss();
                                }

                            }
                        }).create();
                        alertDialog.setCanceledOnTouchOutside(true);
                        alertDialog.show();
                    }

                }
            }

        });

        estimatesList.setSwipeItemClickListener(new SwipeItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {

                if (editable){
                    showSaveDialog();
                }else {
                    int value = prefs.getInt("currentInvoiceEditStates", 0);
                    // Unlike delete, opening any row is blocked while currentInvoiceEditStates is
                    // 1, not only the current row.
                    if (value == 1) {
                        DialogUtils.showHintDialog(activity, activity.getResources().getString(R.string.hint), activity.getResources().getString(R.string.fragment_estimate_hint_pad));
                        return;
                    }
                    // The edit state is reset and editState set to 2 before loading. startLoading
                    // then treats 2 as a request to reload and moves it to 3.
                    prefsEditor.putInt("currentInvoiceEditStates", 0);
                    prefsEditor.commit();
                    editState = 2;
                    selectedPosition = position;
                    loadInvoice(invoices3.get(selectedPosition),true);
                    ensureDirectories();
                    estimatesAdapter.setSelectedPosition(selectedPosition);
                    estimatesAdapter.notifyDataSetChanged();
                }

            }
        });

        estimatesList.setOnItemStateChangedListener(new OnItemStateChangedListener() {
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder vh, int state) {
                if (state == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    AppLog.logDebug("ACTION_STATE_SWIPEACTION_STATE_SWIPE");
                }
            }
        });

        estimatesList.setLongPressDragEnabled(false);
        estimatesList.setItemViewSwipeEnabled(false);
        estimatesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean loadMore = false;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int firstVisibleItem;

                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                int visibleItemCount = manager.getChildCount();
                int totalItemCount = manager.getItemCount();
                firstVisibleItem = ((LinearLayoutManager) manager).findFirstCompletelyVisibleItemPosition();
                // The end of the list is taken as visible children plus the first completely
                // visible position reaching the item count. For example, 5 children from position
                // 10 of 15 items. An empty list (0 items) never asks for more.
                if (visibleItemCount + firstVisibleItem == totalItemCount && totalItemCount > 0) {
                    loadMore = true;
                }

                // Pull-to-refresh is enabled only when row 0 is fully visible and its top sits at
                // 0. Otherwise a downward swipe inside the list would start a refresh.
                if (firstVisibleItem == 0) {
                    View firstVisibleItemView = estimatesList.getChildAt(0);
                    if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                        refreshLayout2.setEnabled(true);
                    }
                } else {
                    refreshLayout2.setEnabled(false);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // More rows are added only once scrolling settles, not on every scroll callback.
                // showCount grows by 15 each time, and the flag is cleared so one fling adds one
                // page.
                if (loadMore && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    estimatesAdapter.showCount += 15;
                    estimatesAdapter.notifyDataSetChanged();
                    loadMore = false;
                }
            }
        });

    }

    /**
     * Only editState 1, 2 or 3 starts a background load; 1 becomes 0 and 2 becomes 3 before the
     * thread starts, so one state change triggers one load. Any other state, 0 included, skips the
     * load and posts message 100 to the handler instead.
     */
    private void startLoading(int currentpaged) {
        currentPage = currentpaged;
        if (editState == 1||editState == 2||editState == 3) {
            if (editState == 1){
                editState = 0;
            }else if (editState ==2){
                editState =3;
            }

            showProgress("", activity.getResources().getString(R.string.textview_loading));
            new Thread(runnable).start();
        }else {
            Message message = new Message();
            message.what=100;
            handler.sendMessage(message);
        }
    }

	/**
	 * The DefaultLocale suppression covers the toUpperCase calls on the initials, which use the
	 * device locale.
	 */
	@SuppressLint("DefaultLocale")
	private void bindClient(ClientDao clientDao) {
		// Avatar initials come from the company name; with a null or empty company the avatar text
		// is left as it was.
		if (clientDao.getCompany()!=null&&!"".equals(clientDao.getCompany())) {
			String [] name=clientDao.getCompany().split(" ");
			nameParts2.clear();
			// Splitting on single spaces yields empty pieces for runs of spaces, so those pieces
			// are dropped. For example, "Acme  Corp" splits into "Acme", "", "Corp" and keeps
			// "Acme" and "Corp".
			for (int i = 0; i < name.length; i++) {
				if (!"".equals(name[i].trim())&&name[i].trim()!=null) {
					nameParts2.add(name[i].trim());
				}
			}
			if (nameParts2.size() == 1) {
				avatarText.setText(nameParts2.get(0).substring(0,1).toUpperCase());
			}else if (nameParts2.size() > 1) {
				// Two initials are shown only when both first characters pass AppUtils.isLetter;
				// otherwise only the first initial is used. For example, "Acme Corp" gives "AC"
				// and "Acme 3D" gives "A".
				if (AppUtils.isLetter(nameParts2.get(0).substring(0,1))&&AppUtils.isLetter(nameParts2.get(1).substring(0,1))) {
					avatarText.setText(nameParts2.get(0).substring(0,1).toUpperCase()+nameParts2.get(1).substring(0,1).toUpperCase());
				}else {
					avatarText.setText(nameParts2.get(0).substring(0,1).toUpperCase());
				}
			}
		}
		// The company text is set even when it is null or empty, while the avatar above is skipped
		// in that case.
		actionText.setText(clientDao.getCompany());
		clientEmailText.setText(clientDao.getEmail());
		// Each optional field is hidden and its text cleared when it is null or empty. This keeps
		// a previously bound client's value from showing through.
		if (clientDao.getBillingAreaAddress()!=null&&!"".equals(clientDao.getBillingAreaAddress())) {
			billingAreaText.setText(clientDao.getBillingAreaAddress());
			billingAreaText.setVisibility(View.VISIBLE);
		}else {
			billingAreaText.setVisibility(View.GONE);
			billingAreaText.setText("");
		}
		if (clientDao.getBillingCityAddress()!=null&&!"".equals(clientDao.getBillingCityAddress())) {
			billingCityText.setText(clientDao.getBillingCityAddress());
			billingCityText.setVisibility(View.VISIBLE);
		}else {
			billingCityText.setVisibility(View.GONE);
			billingCityText.setText("");
		}
		
		if (clientDao.getBillingCountryAddress()!=null&&!"".equals(clientDao.getBillingCountryAddress())) {
			billingCountryText.setText(clientDao.getBillingCountryAddress());
			billingCountryText.setVisibility(View.VISIBLE);
		}else {
			billingCountryText.setVisibility(View.GONE);
			billingCountryText.setText("");
		}
		
		// The billing block is visible only if at least one of its three lines is shown. This test
		// must stay in step with the three checks above.
		if ((clientDao.getBillingAreaAddress()!=null&&!"".equals(clientDao.getBillingAreaAddress()))||(clientDao.getBillingCityAddress()!=null&&!"".equals(clientDao.getBillingCityAddress()))||(clientDao.getBillingCountryAddress()!=null&&!"".equals(clientDao.getBillingCountryAddress()))) {
			billingLayout.setVisibility(View.VISIBLE);
		}else {
			billingLayout.setVisibility(View.GONE);
		}
		
		if (clientDao.getContactName()!=null&&!"".equals(clientDao.getContactName())) {
			contactNameText.setVisibility(View.VISIBLE);
			contactNameText.setText(clientDao.getContactName());
		}else {
			contactNameText.setVisibility(View.GONE);
			contactNameText.setText("");
		}
		
		if (clientDao.getNowPhone()!=null&&!"".equals(clientDao.getNowPhone())) {
			detailPhoneText.setVisibility(View.VISIBLE);
			detailPhoneText.setText(clientDao.getNowPhone()+" ("+activity.getResources().getString(R.string.phone)+")");
		}else {
			detailPhoneText.setVisibility(View.GONE);
			detailPhoneText.setText("");
		}
		
		if (clientDao.getNowMobile()!=null&&!"".equals(clientDao.getNowMobile())) {
			contentLabel.setVisibility(View.VISIBLE);
			contentLabel.setText(clientDao.getNowMobile()+" ("+activity.getResources().getString(R.string.mobile)+")");
		}else {
			contentLabel.setVisibility(View.GONE);
			contentLabel.setText("");
		}
		
		if (clientDao.getFax()!=null&&!"".equals(clientDao.getFax())) {
			contentValueLabel.setVisibility(View.VISIBLE);
			contentValueLabel.setText(clientDao.getFax()+" ("+activity.getResources().getString(R.string.fax)+")");
		}else {
			contentValueLabel.setVisibility(View.GONE);
			contentValueLabel.setText("");
		}
		
		if (clientDao.getWebsite()!=null&&!"".equals(clientDao.getWebsite())) {
			detailWebsiteText.setVisibility(View.VISIBLE);
			detailWebsiteText.setText(clientDao.getWebsite()+" ("+activity.getResources().getString(R.string.website)+")");
		}else {
			detailWebsiteText.setVisibility(View.GONE);
			detailWebsiteText.setText("");
		}
		
		// The contact block is visible when any of its five fields is non-empty, using the same
		// tests as the individual fields.
		if ((clientDao.getContactName()!=null&&!"".equals(clientDao.getContactName()))||(clientDao.getNowPhone()!=null&&!"".equals(clientDao.getNowPhone()))||(clientDao.getNowMobile()!=null&&!"".equals(clientDao.getNowMobile()))||
				(clientDao.getFax()!=null&&!"".equals(clientDao.getFax()))||(clientDao.getWebsite()!=null&&!"".equals(clientDao.getWebsite()))) {
			bottomLayout2.setVisibility(View.VISIBLE);
		}else {
			bottomLayout2.setVisibility(View.GONE);
		}
		
		if (clientDao.getShippingTo() != null&&!"".equals(clientDao.getShippingTo())) {
			detailShippingToText.setText(clientDao.getShippingTo());
			detailShippingToText.setVisibility(View.VISIBLE);
		} else {
			detailShippingToText.setVisibility(View.GONE);
			detailShippingToText.setText("");
		}
		
		if (clientDao.getShippingAreaAddress() != null&&!"".equals(clientDao.getShippingAreaAddress())) {
			balanceView2.setText(clientDao.getShippingAreaAddress());
			balanceView2.setVisibility(View.VISIBLE);
		}else {
			balanceView2.setVisibility(View.GONE);
			balanceView2.setText("");
		}
		
		if (clientDao.getShippingCityAddress() != null&&!"".equals(clientDao.getShippingCityAddress())) {
			estimateText.setText(clientDao.getShippingCityAddress());
			estimateText.setVisibility(View.VISIBLE);
		 }else {
			 estimateText.setVisibility(View.GONE);
			 estimateText.setText("");
			}
	
		// getShippingCounrtyAddress is spelled this way on ClientDao.
		if (clientDao.getShippingCounrtyAddress() != null&&!"".equals(clientDao.getShippingCounrtyAddress())) {
			estimateValueText.setText(clientDao.getShippingCounrtyAddress());
			estimateValueText.setVisibility(View.VISIBLE);
		}else {
			estimateValueText.setVisibility(View.GONE);
			estimateValueText.setText("");
		}
		
		// The shipping block also counts the "ship to" line, so it can be visible with only that
		// line shown.
		if ((clientDao.getShippingAreaAddress() != null&&!"".equals(clientDao.getShippingAreaAddress()))||(clientDao.getShippingCityAddress() != null&&!"".equals(clientDao.getShippingCityAddress()))||(clientDao.getShippingCounrtyAddress() != null&&!"".equals(clientDao.getShippingCounrtyAddress()))||(clientDao.getShippingTo() != null&&!"".equals(clientDao.getShippingTo()))) {
			detailShippingLayout.setVisibility(View.VISIBLE);
		}else {
			detailShippingLayout.setVisibility(View.GONE);
		}
		sentText.setText(AppUtils.getTermsText(activity,AppUtils.parseTerms(clientDao.getTerms()))+" ("+activity.getResources().getString(R.string.terms)+")");
		countText.setText(clientDao.getNote());
	}

	/**
	 * The trash-folder preference decides the path. When it is 1, estimates are purged together
	 * with their images, pay histories and logs. Otherwise they are only marked with sync status 2
	 * and saved. An empty selection does nothing and sends no handler message.
	 */
	private void deleteInvoices() {
		String invoiceId;
		if (selectedInvoices.size() > 0) {
			String hasLogs;
			// Clear the lists first, because they collect this run's deletions for a single sync
			// call after the loop.
			if (prefs.getInt("estimates_trash_folder", 0) == 1) {
				deletedPayHistories.clear();
				deletedItems.clear();
				deletedLogs.clear();
				for (int i = 0; i < selectedInvoices.size(); i++) {
					if (selectedInvoices.get(i).getInvoiceImage0() != null) {
						File avatorFile = new File(selectedInvoices.get(i).getInvoiceImage0());
						AppUtils.deleteFile(avatorFile);
					}
					if (selectedInvoices.get(i).getInvoiceImage1() != null) {
						File avatorFile = new File(selectedInvoices.get(i).getInvoiceImage1());
						AppUtils.deleteFile(avatorFile);
					}
					if (selectedInvoices.get(i).getInvoiceImage2() != null) {
						File avatorFile = new File(selectedInvoices.get(i).getInvoiceImage2());
						AppUtils.deleteFile(avatorFile);
					}
					if (selectedInvoices.get(i).getInvoiceImage3() != null) {
						File avatorFile = new File(selectedInvoices.get(i).getInvoiceImage3());
						AppUtils.deleteFile(avatorFile);
					}
					if (selectedInvoices.get(i).getInvoiceSign() != null) {
						File avatorFile = new File(selectedInvoices.get(i).getInvoiceSign());
						AppUtils.deleteFile(avatorFile);
					}
					// getHasPayHistorys returns a comma-separated list of pay-history IDs. Each ID
					// becomes a stub PayHistoryDao holding just the ID and the sync flags, used
					// for the delete call.
					invoiceId = selectedInvoices.get(i).getHasPayHistorys();
					hasLogs = selectedInvoices.get(i).getHasLogs();
					selectedInvoices.get(i).setAccessDate(AppUtils.formatDate(new Date()));
					selectedInvoices.get(i).setSyncStatus(1);
					selectedInvoices.get(i).setUpdataTag(1);
					// A null or empty value gives no IDs.
					String [] payhisids=(invoiceId==null || "".equals(invoiceId)) ? new String[0] : invoiceId.split(",");
					for(int j=0;j<payhisids.length;j++) {
						PayHistoryDao payHistoryDao=new PayHistoryDao();
						payHistoryDao.setPayHistoryID(payhisids[j]);
						payHistoryDao.setSyncStatus(1);
						payHistoryDao.setAccessDate(AppUtils.formatDate(new Date()));
						payHistoryDao.setUpdataTag(1);
						dbHelper.updatePayHistory(payHistoryDao);
						deletedPayHistories.add(payHistoryDao);
					}
					// Logs are processed only when the comma-separated ID list is non-empty.
					if (hasLogs != null && !"".equals(hasLogs)) {
						String [] logids=hasLogs.split(",");
						for(int j=0;j<logids.length;j++) {
							LogsDao logsDao=new LogsDao();
							logsDao.setLogsID(logids[j]);
							logsDao.setSyncStatus(1);
							logsDao.setAccessDate(AppUtils.formatDate(new Date()));
							logsDao.setUpdataTag(1);
							dbHelper.updateLog(logsDao);
							deletedLogs.add(logsDao);
						}
					}
					// The invoice row is updated rather than removed, because sync status 1 and
					// the update tag carry the deletion for syncing.
					dbHelper.updateInvoice(selectedInvoices.get(i));
				}
				SyncManager.uploadDeletedInvoices(prefs, selectedInvoices, deletedPayHistories, deletedItems, deletedLogs, app);
			}else {
				for (int i = 0; i < selectedInvoices.size(); i++) {
					selectedInvoices.get(i).setAccessDate(AppUtils.formatDate(new Date()));
					selectedInvoices.get(i).setSyncStatus(2);
					selectedInvoices.get(i).setUpdataTag(1);
					dbHelper.updateInvoice(selectedInvoices.get(i));
				}
				SyncManager.uploadInvoices(prefs, selectedInvoices, app);
			}
			// Message 0 tells handleMessage that deletion has finished.
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Filters an amount field as the user types. Only digits and '.' are accepted as the last
	 * character, a leading '.' becomes "0.", and at most 2 decimals are allowed. Values above
	 * maxValue are replaced by maxValue, formatted. The type argument picks the value to compare:
	 * 1 means discount, anything else means deposit.
	 */
	private void filterPriceInput(EditText editText, String input, double maxValue, int type) {
		if(input.length() != 0) {
			String lastChar;
			lastChar = input.subSequence(input.length() - 1, input.length()).toString();
			if (lastChar.equals("1")||lastChar.equals("2")||lastChar.equals("3")||lastChar.equals("4")||lastChar.equals("5")||lastChar.equals("6")||lastChar.equals("7")||lastChar.equals("8")||lastChar.equals("9")||lastChar.equals("0")||lastChar.equals(".")) {
				// A leading "." is rewritten to "0.". For example, typing ".5" is reset to "0.".
				if (input.subSequence(0, 1).toString().equals(".")) {
					editText.setText("0.");
				}else {
					if (AppUtils.isValidDecimal(input, 2)) {
						try {
							double tempValue = Double.parseDouble(input);
							if (tempValue > maxValue) {
								input = String.valueOf(tempValue);
								editText.setText("" + AppUtils.formatAmount(Double.valueOf(maxValue)));
							}
						}catch (Exception e){
							// When parsing fails, the last typed character is removed.
							editText.setText(input.subSequence(0, input.length() - 1));
						}
					}else {
						editText.setText(input.subSequence(0, input.length() - 1));
					}
				}
			}else {
				// If the only character is invalid, the field is emptied instead of trimmed.
				if (input.length()==1) {
					editText.setText("");
				}else {
					editText.setText(input.subSequence(0, input.length() - 1));
				}
			}
		}
		// Clear the template flag once the entered amount no longer matches the stored one
		if (type == 1) {
			if (discountValue != Double.parseDouble(input) && !AppUtils.formatAmount(discountValue).equals(input)) {
				amountTemplateFlag = 0;
			}
		} else if (depositValue != Double.parseDouble(input) && !AppUtils.formatAmount(depositValue).equals(input)) {
			amountTemplateFlag = 0;
		}
	}

	/**
	 * Deletes children before their parent directory, because File.delete fails on a non-empty
	 * directory. A null listFiles result, which means an I/O error, still attempts to delete the
	 * directory itself.
	 */
	private void deleteRecursively(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}

		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files == null || files.length == 0) {
					file.delete();
				return;
			}

			for (int i = 0; i < files.length; i++) {
				deleteRecursively(files[i]);
			}
			file.delete();
		}
	}

	private void fillItemFields(ItemsDao itemsDao) {
		itemNameEdit.setText(itemsDao.getItemName());
		itemRateEdit.setText(itemsDao.getItemRate());
		itemCodeEdit.setText(itemsDao.getNowItemCode());
		itemUnitEdit.setText(itemsDao.getItemUnit());
	}

	/**
	 * Leaves edit mode without saving. It deletes temporary images and the signature file, saves
	 * pay histories back against invoiceId2, and puts linked time and expense entries back into an
	 * unbilled state.
	 */
	private void resetEstimateState() {
		editLayout.setVisibility(View.GONE);
		editable = false;
		isEditing = false;
		for (int i = 0; i < app.editImages.size(); i++) {
			File dbfile = new File(app.editImages.get(i).getImagePath());
			if (dbfile.exists()) {
				dbfile.delete();
			}
		}
		if (invoiceSign != null && !"".equals(invoiceSign)) {
			File dbfile = new File(invoiceSign);
			if (dbfile.exists()) {
				dbfile.delete();
			}
		}
		deletedPayHistories.clear();
		deletedTimes.clear();
		deletedExpenses.clear();
		// Every pay history is marked for sync and saved again, so this runs on each cancel, not
		// only after changes.
		for (int i = 0; i < payHistories.size(); i++) {
			PayHistoryDao payHistoryDao6 = payHistories.get(i);
			payHistoryDao6.setAccessDate(AppUtils.formatDate(new Date()));
			payHistoryDao6.setSyncStatus(1);
			payHistoryDao6.setBelongInvoiceID(invoiceId2);
			payHistoryDao6.setUpdataTag(1);
			dbHelper.insertPayHistory(payHistoryDao6);
		}
		for (int i = 0; i < logs.size(); i++) {
			// logs and items2 are read at the same index i, so each log entry is assumed to line
			// up with the item at the same position.
			if (logs.get(i).getLogStatus() != null && !"".equals(logs.get(i).getLogStatus()) && !"Item".equals(logs.get(i).getLogStatus())) {
				if ("Time".equals(logs.get(i).getLogStatus())) {
					for (int j = 0; j < timeEntries.size(); j++) {
						// A time entry goes back to "Unbilled" if it has a client, and to
						// "Waitbilled" if it has none.
						if (items2.get(i).getItemsDBID() != null && !"".equals(items2.get(i).getItemsDBID())) {
							if (timeEntries.get(j).getTimeID().equals(items2.get(i).getItemsDBID())) {
								if (timeEntries.get(j).getWhichClient() != null && !"".equals(timeEntries.get(j).getWhichClient())) {
									timeEntries.get(j).setStatus("Unbilled");
									dbHelper.updateTime(timeEntries.get(j));
									deletedTimes.add(timeEntries.get(j));
								} else {
									timeEntries.get(j).setStatus("Waitbilled");
									dbHelper.updateTime(timeEntries.get(j));
									deletedTimes.add(timeEntries.get(j));
								}
							}
						}
					}
				} else if ("Expense".equals(logs.get(i).getLogStatus())) {
					if (items2.get(i).getItemsDBID() != null && !"".equals(items2.get(i).getItemsDBID())) {
						// For expense items, getItemsDBID holds a comma-separated list of expense
						// IDs.
						String[] expenseIds = items2.get(i).getItemsDBID().split(",");
						for (int j = 0; expenseIds.length > j; j++) {
							for (int k = 0; k < expenses.size(); k++) {
								if (expenseIds[j] != null && expenses.get(k).getExpenseID() != null) {
									if (expenses.get(k).getExpenseID().equals(expenseIds[j])) {
										if (expenses.get(k).getWhichClient() != null && !"".equals(expenses.get(k).getWhichClient())) {
											expenses.get(k).setStatus("Unbilled");
											dbHelper.updateExpense(expenses.get(k));
										} else {
											expenses.get(k).setStatus("Waitbilled");
											dbHelper.updateExpense(expenses.get(k));
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// Clear the shared edit caches on the application object so the next edit starts empty.
		app.editCache.clear();
		app.editExtras.clear();
		app.editImages.clear();
		openPanel();
		// With no estimates, the empty view is shown. The back layout is hidden again when viewing
		// the trash folder.
		if (invoices3.size() == 0) {
			attachmentsLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			backLayout.setVisibility(View.VISIBLE);
			if (prefs.getInt("estimates_trash_folder", 0) == 1) {
				backLayout.setVisibility(View.GONE);
			}
		} else {
			prefsEditor.putInt("currentInvoiceEditStates", 0);
			prefsEditor.commit();
			loadInvoice(invoices3.get(selectedPosition), true);
		}
		// The edit state is reset here on every path, so it also runs when there are no estimates.
		prefsEditor.putInt("currentInvoiceEditStates", 0);
		prefsEditor.commit();
		savedInvoiceId = "";
		estimatesAdapter.setSelectedPosition(selectedPosition);
		estimatesAdapter.notifyDataSetChanged();
	}

	private void showSummaryDialog() {
		long t;
		// A non-positive constantCreateDate means it was never set, so the date is parsed from the
		// createDate string instead.
		if (constantCreateDate <= 0L) {
			t = AppUtils.parseDateMillis(createDate);
		} else {
			t = constantCreateDate;
		}
		HistoryDialog paymentDialog = new HistoryDialog(activity, R.style.Dialog,app,0);
		paymentDialog.setHistory(t, sentStatus, attachmentName, payHistories);
		// Showing a dialog on a finishing activity throws, so the dialog is built but shown only
		// while the activity is still alive.
		if (activity.isFinishing()) {
			return;
		}
		paymentDialog.show();
	}

    @SuppressLint("InflateParams")
    private void showDeleteConfirmation() {
        View warningsView = activity.getLayoutInflater().inflate(R.layout.delete_warning,null);
        TextView warningsText = warningsView.findViewById(R.id.warning_text);
        warningsText.setText(activity.getResources().getString(R.string.areyousuretodeletethisestimate));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.warning)).setView(warningsView).setPositiveButton(activity.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Local attachment files and the signature file are removed from disk.
                        // Only the database rows are flagged below; no file is synced as deleted.
                        for (int i = 0; i < attachments.size(); i++) {
                            File file=new File(attachments.get(i).getImagePath());
                            if (file.exists()){
                                file.delete();
                            }
                        }
                        if (invoiceSign!=null&&!"".equals(invoiceSign)){
                            File file=new File(invoiceSign);
                            if (file.exists()){
                                file.delete();
                            }
                        }
                        // The deleted-* lists are cleared before they are refilled. If they were
                        // not, rows queued by an earlier delete would be sent again with this
                        // invoice.
                        deletedExpenses.clear();
                        deletedItems.clear();
                        deletedLogs.clear();
                        deletedTimes.clear();
                        deletedPayHistories.clear();
                        // Every pay history of this estimate is marked syncStatus 1 with updataTag
                        // 1 and written back first. It is also queued in deletedPayHistories so
                        // the sync call below sends the deletion along with the invoice.
                        for (int i = 0; i < payHistories.size(); i++) {
                            payHistories.get(i).setSyncStatus(1);
                            payHistories.get(i).setAccessDate(AppUtils.formatDate(new Date()));
                            payHistories.get(i).setUpdataTag(1);
                            dbHelper.updatePayHistory(payHistories.get(i));
                            deletedPayHistories.add(payHistories.get(i));
                        }
                        // The log IDs come from a comma-separated list stored on the selected
                        // invoice. A null or empty list skips this loop. Each ID becomes a LogsDao
                        // that carries only the ID and the deleted-sync flags.
                        String Logs = invoices3.get(selectedPosition).getHasLogs();
                        if (Logs != null && !"".equals(Logs)) {
                            String [] LogsId = Logs.split(",");
                            for (int i = 0; i < LogsId.length; i++) {
                                LogsDao logsDao2 = new LogsDao();
                                logsDao2.setLogsID(LogsId[i]);
                                logsDao2.setSyncStatus(1);
                                logsDao2.setAccessDate(AppUtils.formatDate(new Date()));
                                logsDao2.setUpdataTag(1);
                                dbHelper.updateLog(logsDao2);
                                deletedLogs.add(logsDao2);
                            }
                        }
                        // A fresh InvoiceDao holding only the ID, the sync flags and the access
                        // date is passed to updateInvoice. The loaded invoice object at
                        // selectedPosition is left untouched.
                        InvoiceDao invoiceDao2 = new InvoiceDao();
                        invoiceDao2.setSyncStatus(1);
                        invoiceDao2.setInvoiceID(invoices3.get(selectedPosition).getInvoiceID());
                        invoiceDao2.setAccessDate(AppUtils.formatDate(new Date()));
                        invoiceDao2.setUpdataTag(1);
                        dbHelper.updateInvoice(invoiceDao2);
                        SyncManager.uploadInvoiceWithDetails(prefs,invoiceDao2,deletedLogs,
                                deletedItems,deletedExpenses,deletedTimes, deletedPayHistories,app);
                        logs.clear();
                        items2.clear();
                        attachments.clear();
                        // Clearing the edit state and calling openPanel() before setupFolderView()
                        // resets the detail pane before the list is rebuilt without the deleted
                        // estimate.
                        prefsEditor.putInt("currentInvoiceEditStates", 0);
                        prefsEditor.commit();
                        openPanel();
                        isEditing = false;
                        setupFolderView();

                    }
                })
                .setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Fills the detail pane for one item and builds initials from its name. For example, "red
     * chair" gives "RC", and "red 2x" gives "R" because the second word's first character is not a
     * letter. A blank or all-space name leaves nameParts empty, so the initials text is not
     * changed.
     */
    private void showItemDetails(ItemsDao item2) {
        String[] invoiceName = item2.getItemName().toString().split(" ");
        nameParts.clear();
        for (int i = 0; i < invoiceName.length; i++) {
            if (!"".equals(invoiceName[i].trim())&&invoiceName[i].trim()!=null){
                nameParts.add(invoiceName[i].trim());
            }
        }
        if (nameParts.size()==1){
            initialsView.setText(nameParts.get(0).substring(0, 1).toUpperCase());
        }else if(nameParts.size()>1){
            if (AppUtils.isLetter(nameParts.get(0).substring(0, 1))&&(AppUtils.isLetter(nameParts.get(1).substring(0, 1)))){
                initialsView.setText(nameParts.get(0).substring(0, 1).toUpperCase()+ nameParts.get(1).substring(0, 1).toUpperCase());
            }else {
                initialsView.setText(nameParts.get(0).substring(0, 1).toUpperCase());
            }

        }
        if (item2.getItemRate() != null) {
            // A rate stored with a decimal comma, such as "12,5", is rewritten to "12.5" before
            // parsing. Double.valueOf would throw on the comma form, and also on any rate with
            // more than one separator.
            if (item2.getItemRate().toString().contains(",")){
                String numberString = item2.getItemRate().toString().replace(",",".");
                double doubleValue = Double.valueOf(numberString);
                draftLabel.setText(prefs.getString("setting_currency", "$") + AppUtils.formatMoney(doubleValue));
            }else {
                double doubleValue = Double.valueOf(item2.getItemRate().toString());
                draftLabel.setText(prefs.getString("setting_currency", "$") + AppUtils.formatMoney(doubleValue));
            }
        }else {
            double doubleValue = Double.valueOf("0.00");
            draftLabel.setText(prefs.getString("setting_currency", "$") + AppUtils.formatMoney( doubleValue));
        }
        nameView.setText(item2.getItemName());
        footerText.setText(item2.getNowItemCode());
        String itemUnit = item2.getItemUnit();
        // An empty or null unit falls through to the localized "none" label.
        if (itemUnit != null && !"".equals(itemUnit)) {

        } else {
            itemUnit = activity.getString(R.string.none);
        }
        itemUnitView.setText(itemUnit);
    }

    private void showCopyToDialog() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
        // The position in this array decides the copy target passed to confirmDuplicate: 0
        // Invoice, 1 Estimates, 2 Purchase Orders, 3 CreditMemos. Reordering the labels requires
        // matching changes in the branches below.
        builderSingle.setItems(new String[]{activity.getResources().getString(R.string.copytoinvoice), activity.getResources().getString(R.string.copytoestimate), activity.getResources().getString(R.string.copytopurchaseorder), activity.getResources().getString(R.string.copytocreditmemos)}, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(which == 0 ){
                    confirmDuplicate("Invoice");
                    dialog.dismiss();
                }else if(which == 1 ){
                    confirmDuplicate("Estimates");
                    dialog.dismiss();
                }else if(which == 2 ){
                    dialog.dismiss();
                    confirmDuplicate("Purchase Orders");
                }else if(which == 3 ){
                    dialog.dismiss();
                    confirmDuplicate("CreditMemos");
                }
            }
        }).setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog show = builderSingle.create();
        show.setCanceledOnTouchOutside(true);
        show.show();
    }

    private void showTermDialog() {
        String dueDay2 = termsText.getText().toString();
        // -1 tells setSingleChoiceItems that nothing is preselected when the current term text
        // matches no option. If an option appears twice, the last match wins.
        int i = -1;
        for (int j = 0; j < dueDayOptions.length; j++) {
            if (dueDay2.equals(dueDayOptions[j])) {
                i = j;
            }
        }
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
        builderSingle.setSingleChoiceItems(dueDayOptions,i, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                termsText.setText(dueDayOptions[which]);
                dialog.dismiss();
            }
        }) .setTitle(activity.getResources().getString(R.string.term));

        Dialog show = builderSingle.create();
        show.setCanceledOnTouchOutside(true);
        show.show();
    }

    @SuppressLint("InflateParams")
    private void showDiscountDialog() {
        // All working discount values are reset each time the dialog opens. Only the OK button
        // copies them back into discountAmount, discount and discountPercent, so Cancel leaves the
        // saved discount unchanged.
        discountAmount3 =0;
        discountMode=0;
        depositAmount =0;

        discountAmount2 = 0;
        discountPercent2 = 0;

        discountEditing = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        View subtotalDiscountView = activity.getLayoutInflater().inflate(R.layout.newinvoice_discount_dialog, null);
        final RadioGroup radioGroup = subtotalDiscountView.findViewById(R.id.discount_radiogroup);
        final RadioButton radioButton1 = subtotalDiscountView.findViewById(R.id.discount_radiobt1);
        final RadioButton radioButton2 = subtotalDiscountView.findViewById(R.id.discount_radiobt2);
        final RelativeLayout discountLayout = subtotalDiscountView.findViewById(R.id.subtotaldiscount_editlayout);

        final EditText discountEdit = subtotalDiscountView.findViewById(R.id.discount_edittext);
        final TextView discountView = subtotalDiscountView.findViewById(R.id.discount_textview);
        final RelativeLayout discountEditrl = subtotalDiscountView.findViewById(R.id.discount_edittext_rl);

        discountEdit.setHint( prefs.getString("setting_currency", "$") + "0.00");
        discountView.setHint( prefs.getString("setting_currency", "$") + "0.00");

        if (discountAmount > 0) {
            discountEdit.setText(AppUtils.formatNumber(discountAmount));
            discountEdit.setHint(AppUtils.formatNumber(discountAmount));
            discountView.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatMoney(discountAmount)));
            discountAmount2 = discountAmount;
            // The percent is derived from the saved fixed amount. For example, 20 off a balance of
            // 200 gives 10. When balanceDue2 is 0 the division yields Infinity or NaN, not an
            // exception.
            discountPercent2 =  (discountAmount/balanceDue2)*100;
        }

        discountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                discountView.setVisibility(View.GONE);
                discountEditrl.setVisibility(View.VISIBLE);
                discountEdit.requestFocus();
                discountEdit.setSelection(discountEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(discountEdit);
            }
        });
        discountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // While hasError is true, the focus handler's own setText("") has an empty
                    // result, so the watcher does nothing. The first real keystroke then replaces
                    // the old value, which is kept only as the hint.
                    hasError = true;
                    discountEdit.setHint(discountEdit.getText().toString());
                    discountEdit.setText("");
                    discountEdit.setSelection(discountEdit.getText().toString().trim().length());
                    discountEditing = true;
                } else {
                    hasError = false;
                    discountEdit.setVisibility(View.GONE);
                    discountView.setVisibility(View.VISIBLE);
                    // Leaving the field empty restores the previous value from the hint. The
                    // fixed-amount mode then shows it with the currency prefix, and the percent
                    // mode shows it as a plain number.
                    if (discountEdit.getText().toString().trim().equals("")) {
                        discountEdit.setText(discountEdit.getHint().toString());
                    }
                    if (radioButton1.isChecked()) {//是固定折扣
                        if ("".equals(discountEdit.getText().toString().trim())) {
                            discountView.setText(prefs.getString("setting_currency", "$") + "0.00");
                        } else {
                            discountView.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"),
                                    AppUtils.formatMoney(Double.valueOf(discountEdit.getText().toString().trim()))));
                        }
                    } else {
                        if ("".equals(discountEdit.getText().toString().trim())) {
                            discountView.setText("0.00");
                        } else {
                            discountView.setText(AppUtils.formatNumber(Double.valueOf(discountEdit.getText().toString().trim())));
                        }
                    }
                    discountEditing = false;
                }
            }
        });
        discountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The first keystroke after gaining focus replaces the previous value
                if (hasError) {
                    hasError = false;
                    if (s.length() > 0) {
                        // Only the last typed character is kept, so the first keystroke replaces
                        // the old value instead of appending to it. The setText call re-enters
                        // this watcher with hasError already false.
                        CharSequence subSequence = s.subSequence(s.length() - 1, s.length());
                        discountEdit.setText(subSequence.toString());
                        discountEdit.setSelection(discountEdit.getText().toString().length());
                    }
                } else {
                    if (s.length() != 0) {

                        try {
                            // In percent mode, input is capped at 100. discountMode 0 means the
                            // radio buttons were never switched, so the amount is computed live.
                            // For example, 15 percent of 80 gives 12. After a switch, the amount
                            // captured at switch time is used.
                            if (radioButton2.isChecked()) {
                                filterPriceInput(discountEdit,s.toString(),100,2);
                                if (discountEditing) {
                                    discountPercent2 = Double.valueOf(discountEdit.getText().toString().trim());
                                }
                                if (discountMode == 0) {
                                    discountAmount2 = (discountPercent2 / 100) * balanceDue2;
                                } else {
                                    discountAmount2 = discountAmount3;
                                }

                            } else if (radioButton1.isChecked()) {
                                discountEdit.setHint( prefs.getString("setting_currency", "$") + "0.00");
                                discountView.setHint( prefs.getString("setting_currency", "$") + "0.00");
                                // In fixed-amount mode, input is capped at the balance due. The
                                // percent is recomputed from the amount even when the text was set
                                // by code rather than typed.
                                filterPriceInput(discountEdit,s.toString(),balanceDue2,1);

                                if (discountEditing) {
                                    discountAmount2 = Double.valueOf(discountEdit.getText().toString().trim());
                                }
                                discountPercent2 = (discountAmount2 / balanceDue2) * 100;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Selection.setSelection(s, s.length());
            }

        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == radioButton1.getId()) {
                    discountEdit.setHint( prefs.getString("setting_currency", "$") + "0.00");
                    discountView.setHint( prefs.getString("setting_currency", "$") + "0.00");
                    // The first toggle snapshots the current percent (held in depositAmount) and
                    // amount (held in discountAmount3). It also fixes discountMode to the mode
                    // chosen. Later toggles only redisplay the snapshot, so switching back and
                    // forth does not keep converting between the two forms.
                    if (discountMode == 0||discountMode==1) {
                        depositAmount = discountPercent2;
                        discountAmount3 = discountAmount2;
                        discountMode=1;
                    }
                    discountEdit.setText(AppUtils.formatNumber(discountAmount3));
                    discountView.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"),
                            AppUtils.formatMoney(discountAmount3)));

                } else {
                    if (discountMode == 0||discountMode==2) {
                        depositAmount = discountPercent2;
                        discountAmount3 = discountAmount2;
                        discountMode=2;
                    }
                    discountEdit.setText(AppUtils.formatNumber(depositAmount));
                    discountView.setText(AppUtils.formatMoney(depositAmount));
                }
            }
        });
        builder.setView(subtotalDiscountView).setTitle(activity.getResources().getString(R.string.discount))
                .setPositiveButton(activity.getResources().getString(R.string.textview_button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // The amount is rounded to money precision before it is saved. The percent
                        // is stored unrounded.
                        discountAmount = AppUtils.roundMoney(discountAmount2);
                        discount = discountAmount;//保存
                        discountPercent = discountPercent2;
                        discountAmountText.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"),
                                AppUtils.formatMoney(discountAmount)));
                        refreshLogTotals();
                        refreshInvoiceInfo();
                    }
                }).setNegativeButton((activity.getResources().getString(R.string.cancel)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog adsubtotal =builder.create();
        adsubtotal.show();

    }

    @SuppressLint("WrongCall")
    private void startLoading() {
        progressBar.setVisibility(View.VISIBLE);
        // loadTask runs on a new plain thread. It must be assigned before startLoading is called,
        // and any view updates inside it must be posted back to the UI thread. This class
        // implements Handler.Callback for that purpose.
        new Thread(loadTask).start();
    }

	/**
	 * Sorts clients by access date, newest first: a positive difference (lhs later) returns -1.
	 * Each compare parses both dates again, so every date string must be one AppUtils.parseDate
	 * accepts.
	 */
	private void sortClientsByAccessDate(ArrayList<ClientDao> list) {
		Collections.sort(list, new Comparator<ClientDao>() {
			@Override
			public int compare(ClientDao lhs, ClientDao rhs) {
				String date1 = lhs.getAccessDate();
				String date2 = rhs.getAccessDate();
				long temp = AppUtils.parseDate(date1).getTime()
						- AppUtils.parseDate(date2).getTime();
				// The sign of the subtraction alone decides the order. Casting temp to int would
				// overflow for dates far apart, which is why it is compared against zero.
				if (temp < 0) {
					// 正序：return -1；倒序：return 1；
					return 1;
				} else if (temp == 0) {
					return 0;
				} else {
					return -1;
				}
			}
		});
	}

	/**
	 * Returns a new client whose contact fields come from the current estimate wherever the
	 * estimate holds a non-null value, falling back to the stored client. The client passed in is
	 * never modified. currentInvoice must be set before this is called.
	 */
	private ClientDao copyClientWithInvoiceOverrides(ClientDao client) {
		ClientDao clientDao = new ClientDao();
		clientDao.setClientDBID(client.getClientDBID());
		clientDao.setCompany(client.getCompany());

		if (currentInvoice.getInvoiceClientEmailStr() == null) {
			clientDao.setEmail(client.getEmail());
		} else {
			clientDao.setEmail(currentInvoice.getInvoiceClientEmailStr());
		}
		if (currentInvoice.getInvoiceClientBillingAreaAddress() == null) {
			clientDao.setBillingAreaAddress(client.getBillingAreaAddress());
		} else {
			clientDao.setBillingAreaAddress(currentInvoice.getInvoiceClientBillingAreaAddress());
		}
		// This repeats the billing area check above with the same result, so the value ends up the
		// same either way.
		if (currentInvoice.getInvoiceClientBillingAreaAddress() == null) {
			clientDao.setBillingAreaAddress(client.getBillingAreaAddress());
		} else {
			clientDao.setBillingAreaAddress(currentInvoice.getInvoiceClientBillingAreaAddress());
		}
		if (currentInvoice.getInvoiceClientBillingCityAddress() == null) {
			clientDao.setBillingCityAddress(client.getBillingCityAddress());
		} else {
			clientDao.setBillingCityAddress(currentInvoice.getInvoiceClientBillingCityAddress());
		}
		if (currentInvoice.getInvoiceClientBillingCountryAddress() == null) {
			clientDao.setBillingCountryAddress(client.getBillingCountryAddress());
		} else {
			clientDao.setBillingCountryAddress(currentInvoice.getInvoiceClientBillingCountryAddress());
		}
		if (currentInvoice.getInvoiceClientShippingName() == null) {
			clientDao.setShippingTo(client.getShippingTo());
		} else {
			clientDao.setShippingTo(currentInvoice.getInvoiceClientShippingName());
		}
		if (currentInvoice.getInvoiceClientShippingAreaAddress() == null) {
			clientDao.setShippingAreaAddress(client.getShippingAreaAddress());
		} else {
			clientDao.setShippingAreaAddress(currentInvoice.getInvoiceClientShippingAreaAddress());
		}
		if (currentInvoice.getInvoiceClientShippingCityAddress() == null) {
			clientDao.setShippingCityAddress(client.getShippingCityAddress());
		} else {
			clientDao.setShippingCityAddress(currentInvoice.getInvoiceClientShippingCityAddress());
		}
		if (currentInvoice.getInvoiceClientShippingCounrtyAddress() == null) {
			clientDao.setShippingCounrtyAddress(client.getShippingCounrtyAddress());
		} else {
			clientDao.setShippingCounrtyAddress(currentInvoice.getInvoiceClientShippingCounrtyAddress());
		}
		return clientDao;
	}

	/**
	 * Sorts folders by name using plain String.compareTo, which is case-sensitive and ignores
	 * locale. A folder with a null name throws NullPointerException.
	 */
	private void sortFoldersByName(ArrayList<InvoiceFolderDao> list) {
		Collections.sort(list, new Comparator<InvoiceFolderDao>() {

			@SuppressLint("UseValueOf")
			@Override
			public int compare(InvoiceFolderDao lhs, InvoiceFolderDao rhs) {
				return (lhs.getFolderName()).compareTo(rhs.getFolderName());
			}
		});
	}

	// Builds a fresh estimate from the default settings and opens it for editing.
	private void createNewEstimate() {
		invoices2.clear();
		// The existing estimates are reloaded first so the next number can be worked out from
		// them.
		invoices2.addAll(dbHelper.getInvoicesByType("Estimates"));
		editLayout.setVisibility(View.VISIBLE);
		backLayout.setVisibility(View.GONE);
		contentValueText.setVisibility(View.GONE);
		backIcon.setVisibility(View.VISIBLE);
		// A selection of -1 clears the highlighted row, since the new estimate is not in the list
		// yet.
		estimatesAdapter.setSelectedPosition(-1);
		estimatesAdapter.notifyDataSetChanged();
		prefsEditor.putInt("currentFragmentScrollTo",1);
		prefsEditor.putInt("currentInvoiceEditStates",1);
		prefsEditor.commit();
		editable = true;

		// Leaving the empty placeholder only when the attachments area is hidden keeps the editor
		// visible even if the list was empty.
		if (attachmentsLayout.getVisibility() == View.GONE) {
			attachmentsLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
		prefsEditor.putString("invoiceType", "Estimates");
		prefsEditor.commit();
		// Items, logs and attachments from the previously shown document are cleared, so none of
		// them are carried over into the new estimate.
		if (items2 != null) {
			items2.clear();
		}

		if (logs != null) {
			logs.clear();
		}
		if (attachments != null) {
			attachments.clear();
		}
		
		// These tax defaults are stored as strings. A single tax of 8.75 gives a label such as
		// "Tax1(8.75%)".
		String defaultSingletaxValue = prefs
				.getString("setting_vat_value", "8.75");
		String defaultCompoundtaxValue = prefs.getString(
				"setting_tax_value", "0.00");
		String defaultSingleTaxAbbr =prefs.getString(
				"setting_vat_title", "Tax1");
		String defaultCompoundTaxAbbr =prefs.getString(
				"setting_tax_title", "Tax2");
		
		 int invTaxType =prefs.getInt("taxcalcuation",1);
		 boolean showTaxes=prefs.getBoolean("istaxshow",false);
		 boolean withHolding=prefs.getBoolean("setting_withholding", false);
		 double withholdingTax2 =AppUtils.toDouble(prefs.getString("setting_withdolding_value", "0.00"));
		 String  deductedTitle=prefs.getString("deducted_title", "Deducted");
		 double deductedTax2 =AppUtils.toDouble(prefs.getString("deducted_value", "8.75"));
		 boolean perItemInclusive=prefs.getBoolean("isPerInclusive",false);
		

		InvoiceDao newInvoice = new InvoiceDao();
		newInvoice.setCreateDate(AppUtils.formatDate(new Date()));
		newInvoice.setSortDate(AppUtils.formatDate(new Date()));
		newInvoice.setSentStatus("");
		newInvoice.setSmsSentStatus("");
		newInvoice.setConstantCreateDate(System.currentTimeMillis());
		newInvoice.setInvoiceType("Estimates");
		// The "EST" prefix is used only when no estimates exist yet. With invoiceSeq = 0 the first
		// number becomes "EST1".
		defaultPrefix = "EST";
		newInvoice.setInvoiceTerms("0");

		newInvoice.setDueDate(AppUtils.formatDate(new Date()));
		// An estimate's status comes from the "estimates_terms" setting and defaults to "Issued".
		// The due date is simply the creation date, because terms are "0".
		newInvoice.setStatus(prefs.getString("estimates_terms",
				"Issued"));

		if (invoices2.size() > 0) {
			defaultPrefix = AppUtils.nextInvoiceNumber(invoices2);
		} else {
			defaultPrefix = defaultPrefix + (invoiceSeq + 1);
		}

		invoiceId2 = app.generateUuid();
		newInvoice.setInvoiceID(invoiceId2);
		newInvoice.setSubTotalNum("0.00");
		isSent = 0;
		emailSent = false;
		newInvoice.setInvoiceSign("");

		newInvoice.setIsSent(0);
		newInvoice.setDiscount("0.00");
		 newInvoice.setDiscountPercent("0.00");

		newInvoice.setMyCompoundTaxAbbr(defaultCompoundTaxAbbr);
		newInvoice.setMySingleTaxAbbr(defaultSingleTaxAbbr);
		newInvoice.setHasLogs("");
		newInvoice.setHasPayHistorys("");
		newInvoice.setSyncStatus(0);
		newInvoice.setMySingleTaxNum(defaultSingletaxValue);
		newInvoice.setMycompoundTaxNum(defaultCompoundtaxValue);

		newInvoice.setAccessDate("");
		newInvoice.setShippingMoney("0.00");

		newInvoice.setShipDate("");
		newInvoice.setShipTracking("");
		newInvoice.setShipVia("");
		newInvoice.setShipFOB("");

		newInvoice.setNote(prefs
				.getString("setting_defaultcomment_estimate",
						getResources().getString(
								R.string.thankyou)));
		newInvoice.setBalanceDue("0.00");
		newInvoice.setCreditMoney("0.00");
		
		newInvoice.setWithHoldingMoney("0.00");
		
		// The withholding rate is normalized through formatDecimal before it is stored. This keeps
		// it in the same string format as the other amounts.
		String withHoldingTax3=AppUtils.formatDecimal(withholdingTax2);
		newInvoice.setWithHoldingTax(withHoldingTax3);

		newInvoice.setInvTaxType(invTaxType);
		  if(showTaxes){
			  newInvoice.setInvUseSubTaxTwo(1);
		 }else{
			  newInvoice.setInvUseSubTaxTwo(0);
		 }
		 
		 if(withHolding){
			  newInvoice.setInvUseWithHolding(1);
		 }else{
			  newInvoice.setInvUseWithHolding(0);
		 }
		 
		 if(perItemInclusive){
			  newInvoice.setInvPerItemInclusive(1);
		 }else{
			  newInvoice.setInvPerItemInclusive(0);
		 }
		 newInvoice.setInvTaxOneTotal(0.00);
		 newInvoice.setInvTaxTwoTotal(0.00);

		 newInvoice.setInvDeductedAbbr(deductedTitle);
		 newInvoice.setInvDeductedTax(deductedTax2);
		 newInvoice.setInvDeductedTaxTotal(0.00);
		 newInvoice.setInvPerItemTaxTotal(0.00);
		 newInvoice.setBelongFolderID("");
		
		newInvoice.setInvoiceNum(defaultPrefix);
		newInvoice.setPaidNum("0.00");
		newInvoice.setWhoHas("");
		newInvoice.setTotalMoney("0.00");
		newInvoice.setUpdataTag(0);
		 
		 // The tax-inclusive flags are kept as the strings "YES"/"NO" rather than as booleans.
		 if( prefs
					.getBoolean("ISFIRSTINCLUSIVE", false)){
			 newInvoice.setFirstInvoiceTaxInclusive("YES");
		 }else{
			 newInvoice.setFirstInvoiceTaxInclusive("NO");
			 
		 }
		 if( prefs
					.getBoolean("ISSECONDINCLUSIVE", false)){
			 newInvoice.setSecondInvoiceTaxInclusive("YES");
		 }else{
			 newInvoice.setSecondInvoiceTaxInclusive("NO");
		 }
		 
		// The application state is reset before loadInvoice fills the fields from the new
		// estimate.
		app.setNewOrEditInvoice(0);
		
		loadInvoice(newInvoice,true);
		initPaths();
	}

	/**
	 * Sorts logs in ascending order of their numeric sort tag. A tag that is not an integer throws
	 * NumberFormatException.
	 */
	private void sortLogsBySortTag(ArrayList<LogsDao> list) {
		Collections.sort(list, new Comparator<LogsDao>() {
			@Override
			public int compare(LogsDao lhs, LogsDao rhs) {
				int date1 = Integer.valueOf(lhs.getSortTag())
						.intValue();
				int date2 = Integer.valueOf(rhs.getSortTag())
						.intValue();
				if (date1 < date2) {
					return -1;
				} else if (date1 > date2) {
					return 1;
				} else {
					return 0;
				}
			}
		});
	}

	/**
	 * The drawing data is saved and the email status is committed before the preview starts,
	 * because PreviewActivity runs separately and reads them from there. Its result comes back
	 * under request code 13.
	 */
	private void openPreview() {
		saveDrawData();
		
		prefsEditor.putString("EmailSend",
				sentStatus).commit();

		Intent intent = new Intent(activity, PreviewActivity.class);
		activity.startActivityForResult(intent, 13);
		activity.overridePendingTransition(R.anim.base_slide_top_in,R.anim.base_slide_remain_top);
	}

	/**
	 * Compares item names with a US collator, so case and accent differences are ordered by
	 * language rules rather than by raw char codes. A new Collator is created on every compare.
	 */
	private void sortItemsByName(final ArrayList<ItemsDao> list) {
		
		Collections.sort(list, new Comparator<ItemsDao>() {
			@Override
			public int compare(ItemsDao lhs, ItemsDao rhs) {
				String lname = lhs.getItemName();
				String rname = rhs.getItemName();
				Collator collator = Collator.getInstance(Locale.US);
				if (collator.compare(lname, rname) < 0) {
					return -1;
				} else if (collator.compare(lname, rname) > 0) {
					return 1;
				} else {
					return 0;
				}
			}
		});
	}

	/**
	 * Works out the file name for the next photo from the last attachment. With a path such as
	 * "<id>_4_.jpg", splitting on "_" gives at least three parts; the next-to-last part, 4,
	 * becomes 5 and yields "<id>_5_.jpg".
	 */
	private void nextAttachmentName() {
		if (attachments.size() > 0) {
			if (attachments
					.get(
							attachments
							.size() - 1)
							.getImagePath()
							.split("_").length >= 3) {

				String[] temp = attachments
						.get(
								attachments
								.size() - 1)
								.getImagePath()
								.split("_");
				attachmentName = invoiceId
						+ "_"
						+ (Integer.valueOf(
								temp[temp.length - 2])
								.intValue() + 1)
								+ "_.jpg";
			} else {
				// For older paths without that pattern, only the single character just before the
				// "." is read as the counter. So "photo3.jpg" gives 4, while a counter of two or
				// more digits is cut to its last digit.
				int index = attachments
						.get(
								attachments
								.size() - 1)
								.getImagePath()
								.lastIndexOf(
										".");
				attachmentName = invoiceId
						+ "_"
						+ (Integer.valueOf(attachments
								.get(
										attachments
										.size() - 1)
										.getImagePath()
										.substring(
												index - 1,
												index))
												.intValue() + 1)
												+ "_.jpg";
			}
		} else {
			// 为图片名称预留后缀
			attachmentName = invoiceId
					+ "_"
					+ (attachmentCounter++)
					+ "_.jpg";
		}
	}

	/**
	 * Opens the camera. The output file is chosen from the storage type: 6 writes under cacheFile
	 * and 7 under tempFile. With any other type no EXTRA_OUTPUT is set, so the camera keeps its
	 * own default. nextAttachmentName must run first. The result arrives under request code 1.
	 */
	public static void startImageCapture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (app.getRequestCode() == 6) {
			Uri uri = AppUtils
					.getFileUri(
							activity,
							new File(
									cacheFile,
									attachmentName));
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					uri);
		} else if (app.getRequestCode() == 7) {
			Uri uri = AppUtils
					.getFileUri(
							activity,
							new File(
									tempFile,
									attachmentName));
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					uri);
		}
		intent.putExtra(
				MediaStore.EXTRA_VIDEO_QUALITY,
				0);
		activity.startActivityForResult(
				intent, 1);
	}

	/**
	 * Marks the current invoice as not sent, saves and syncs that change, and then replaces the
	 * row in the list with the fresh copy from the database.
	 */
	private void refreshInvoiceAfterUpdate() {
		isSent = 0;
		InvoiceDao invoicedao = new InvoiceDao();
		invoicedao.setInvoiceID(invoiceId);
		invoicedao.setIsSent(isSent);
		invoicedao.setUpdataTag(1);
		dbHelper.updateInvoice(invoicedao);
		SyncManager.uploadInvoice(prefs, invoicedao, app);
		InvoiceDao invoiceDao2 = dbHelper
				.getInvoiceById(invoiceId);
		// The row is replaced at selectedPosition, not at the index found here. These must match,
		// or the wrong row is overwritten.
		if (invoices3.indexOf(currentInvoice) >= 0
				&& invoiceDao2 != null) {
			invoices3.set(selectedPosition,invoiceDao2);

			// adapterMode decides which of the two adapters owns the list on screen, so only that
			// one is notified.
			if (adapterMode == 0) {
				estimatesAdapter
				.notifyDataSetChanged();
			} else {
				estimatesAdapter2
				.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Pushes the loaded invoice fields into the views and mirrors them into preferences. Preview
	 * and other screens read them back from there.
	 */
	private void refreshViewState() {
		boolean hasClient = false;
		if (clientId != null) {
			if (clientMap.get(clientId) != null) {
				final ClientDao client3 = copyClientWithInvoiceOverrides(clientMap.get(clientId));
				showClient(client3,false);
				hasClient = true;
			}
		}

		// With no client, or with an id missing from clientMap, the client area is reset to the
		// "add client" state.
		if (!hasClient) {
			client = null;
			clientSelected = false;

			billingAddress1Text.setVisibility(View.GONE);
			billingAddress1Text.setText("");
			billingAddress2Text.setVisibility(View.GONE);
			billingAddress2Text.setText("");
			billingAddress3Text.setVisibility(View.GONE);
			billingAddress3Text.setText("");
			clientLabelText.setText(activity.getResources().getString(
					R.string.client));
			clientLabelText.setTextSize(20.0f);
			clientImage.setImageDrawable(getResources().getDrawable(R.drawable.add_pad));
		}

		// taxType 1 shows the single tax, plus the second tax and withholding when enabled. Type 2
		// shows the deducted tax, and types 3 and 4 show only the adjustment row. Any other value
		// leaves the layouts as they were.
		switch (taxType) {
		case 1:
			deductedLayout.setVisibility(View.GONE);
			adjustmentLayout.setVisibility(View.GONE);
			vatLayout.setVisibility(View.VISIBLE);
			greetingText.setText(singleTaxAbbr
					+ "(" + AppUtils.formatRate(paidAmount) + "%)");
			if (useSubTaxTwo) {
				tax2Layout.setVisibility(View.VISIBLE);
				menuItemText.setText(compoundTaxAbbr
						+ "(" + AppUtils.formatRate(compoundTaxAmount) + "%)");
			} else {
				tax2Layout.setVisibility(View.GONE);
			}
			if (useWithHolding) {
				taxLayout.setVisibility(View.VISIBLE);
			} else {
				taxLayout.setVisibility(View.GONE);
			}
			break;
		case 2:
			vatLayout.setVisibility(View.GONE);
			tax2Layout.setVisibility(View.GONE);
			taxLayout.setVisibility(View.GONE);
			deductedLayout.setVisibility(View.VISIBLE);
			adjustmentLayout.setVisibility(View.GONE);
			deductedAbbrText.setText(deductedAbbr + "(" + deductedTax + "%)");
			break;
		case 3:
			vatLayout.setVisibility(View.GONE);
			tax2Layout.setVisibility(View.GONE);
			taxLayout.setVisibility(View.GONE);
			deductedLayout.setVisibility(View.GONE);
			adjustmentLayout.setVisibility(View.VISIBLE);
			break;
		case 4:
			vatLayout.setVisibility(View.GONE);
			tax2Layout.setVisibility(View.GONE);
			taxLayout.setVisibility(View.GONE);
			deductedLayout.setVisibility(View.GONE);
			adjustmentLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		noteView.setText(notes);
		balanceText2.setText(AppUtils.formatCurrency(prefs.getString(
				"setting_currency", "$"), AppUtils.formatAmount(Double
						.valueOf(balanceAmount))));

		if (prefs.getBoolean("setting_shippingfields",false)) {
			bodyLayout.setVisibility(View.VISIBLE);
		} else {
			bodyLayout.setVisibility(View.GONE);
		}

		// A status not listed here keeps the previous header colour.
		if ("Overdue".equals(status)) {
			headerLayout.setBackgroundColor(getResources().getColor(
					R.color.overdue));
		
		} else if ("Draft".equals(status)
				|| "Open".equals(status)) {
			headerLayout.setBackgroundColor(activity
					.getResources().getColor(
							R.color.draft));
			
		} else if ("Paid".equals(status)) {
			headerLayout.setBackgroundColor(activity
					.getResources().getColor(
							R.color.backgroud_paid));
			
		} else if ("Sent".equals(status)) {
			headerLayout.setBackgroundColor(activity
					.getResources()
					.getColor(R.color.sent));
		}

		// Both "Credit Memos" and "CreditMemos" are accepted as the credit memo type.
		if ("Invoice".equals(invoiceType)) {

			invoicePrefix = "INV";
			invoiceNumberText.setText("INV - ");
		} else if ("Estimates".equals(invoiceType)) {
			invoiceNumberText.setText("EST - ");
			invoicePrefix = "EST";
		} else if ("Purchase Orders".equals(invoiceType)) {
			invoicePrefix = "PO";
			invoiceNumberText.setText("P.O.-");
		} else if ("Credit Memos".equals(invoiceType)
				|| "CreditMemos".equals(invoiceType)) {
			invoicePrefix = "CM";
			invoiceNumberText.setText("CM-");
		}
		invoiceNumView.setText(invoiceNumber);

		// Copies write to "copy"-prefixed keys and to app.copySelectedIds, so the original
		// invoice's saved values are not overwritten.
		if (prefs.getBoolean(
				"current_invoice_isCopy", false)) {

			app.copySelectedIds.clear();
			app.copySelectedIds
			.addAll(selectedIds);
			
			prefsEditor
			.putString(
					"copySortDate",
					sortDate);
			prefsEditor
			.putString(
					"copyinvoiceSgin",
					invoiceSign);
			prefsEditor
					.putString(
							"copyInvoice_info_number",
							invoiceNumView
									.getText()
									.toString());
			prefsEditor.commit();
		} else {


			app.selectedIds.clear();
			app.selectedIds
			.addAll(selectedIds);

			prefsEditor
			.putString("sortDate",
					sortDate);
			prefsEditor
			.putString(
					"invoiceSgin",
					invoiceSign);
			prefsEditor
					.putString(
							"invoice_info_number",
							invoiceNumView
									.getText()
									.toString());
			prefsEditor.commit();
		}

		if ("Invoice".equals(invoiceType)) {
			amountText3.setVisibility(View.VISIBLE);
			if (prefs.getBoolean(
					"current_invoice_isCopy",
					false)) {
				prefsEditor.putString(
						"copyInvoiceDue",
						dueDate);
				prefsEditor
				.putString(
						"copyInvoiceDate",
						createDate);
				prefsEditor
				.putString(
						"copyInvoiceTerms",
						AppUtils.getTermsText(paymentTerms));
				prefsEditor.commit();
			} else {
				prefsEditor.putString(
						"invoiceDue",
						dueDate);
				prefsEditor
				.putString("invoiceDate",
						createDate);
				prefsEditor
				.putString(
						"invoiceTerms",
						AppUtils.getTermsText(paymentTerms));
				prefsEditor.commit();
			}
		} else if ("Estimates".equals(invoiceType)) {
			amountText3.setVisibility(View.GONE);
			dueText.setVisibility(View.GONE);
			balanceLayout.setVisibility(View.GONE);
			if (prefs.getBoolean(
					"current_invoice_isCopy",
					false)) {
				prefsEditor.putString(
						"copyInvoiceDue",
						dueDate);
				prefsEditor
				.putString(
						"copyInvoiceDate",
						createDate);
				prefsEditor.putString(
						"copyInvoiceTerms",
						status);
				prefsEditor.commit();
			} else {
				prefsEditor.putString(
						"invoiceDue",
						dueDate);
				prefsEditor
				.putString("invoiceDate",
						createDate);
				prefsEditor.putString(
						"invoiceTerms",
						status);
				prefsEditor.commit();
			}
		} else if ("Purchase Orders".equals(invoiceType)) {
			amountText3.setVisibility(View.GONE);
			dueText.setVisibility(View.GONE);
			balanceLayout.setVisibility(View.GONE);
			if (prefs.getBoolean(
					"current_invoice_isCopy",
					false)) {
				prefsEditor.putString(
						"copyInvoiceDue",
						dueDate);
				prefsEditor
				.putString(
						"copyInvoiceDate",
						createDate);
				prefsEditor.putString(
						"copyInvoiceTerms",
						status);
				prefsEditor.commit();
			} else {
				prefsEditor.putString(
						"invoiceDue",
						dueDate);
				prefsEditor
				.putString("invoiceDate",
						createDate);
				prefsEditor.putString(
						"invoiceTerms",
						status);
				prefsEditor.commit();
			}
		} else if ("Credit Memos".equals(invoiceType)
				|| "CreditMemos".equals(invoiceType)) {
			amountText3.setVisibility(View.GONE);
			dueText.setVisibility(View.GONE);
			balanceLayout.setVisibility(View.GONE);
			if (prefs.getBoolean(
					"current_invoice_isCopy",
					false)) {
				prefsEditor.putString(
						"copyInvoiceDue",
						dueDate);
				prefsEditor
				.putString(
						"copyInvoiceDate",
						createDate);
				prefsEditor.putString(
						"copyInvoiceTerms",
						status);
				prefsEditor.commit();
			} else {
				prefsEditor.putString(
						"invoiceDue",
						dueDate);
				prefsEditor
				.putString("invoiceDate",
						createDate);
				prefsEditor.putString(
						"invoiceTerms",
						status);
				prefsEditor.commit();
			}
		}
		refreshAttachmentList();
		setData();
	}

    @SuppressLint({"InlinedApi", "DefaultLocale"})
    private void initViews(){
        refreshLayout2 = (SwipeRefreshLayout) rootView.findViewById(R.id.swrl);
        refreshLayout2.setColorSchemeColors(Color.GREEN);
        refreshLayout2.setOnRefreshListener(this);
        listPanelLayout = (RelativeLayout) rootView.findViewById(R.id.fragmentinvoice_relativelayout1);
        bottomLayout4 = (LinearLayout) rootView.findViewById(R.id.invoice_editinvoice_linearlayout1);


        // Panel weights split the width. In portrait the list gets 5 of 9 parts (about 56%) and
        // details get 4. In landscape the list gets 5 of 8 (62.5%) and details get 3. Any other
        // orientation keeps the layout file's parameters.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            listPanelLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 5.0F));

            bottomLayout4.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 4.0F));

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            listPanelLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 5.0F));

            bottomLayout4.setLayoutParams(new LinearLayout.LayoutParams(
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
                selectedCount=listPanelLayout.getMeasuredWidth();
                return true;
            }
        });
        imageView = rootView.findViewById(R.id.open_invoices_pad);
        actionLayout = rootView.findViewById(R.id.invoices_titlelayout_pad);
        titleText = rootView.findViewById(R.id.invoices_title_pad);
        titleText.setTypeface(app.getTitleTypeface());
        // Keeps the title to the left of the search icon so the two do not overlap.
        RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) actionLayout.getLayoutParams();
        params5.addRule(RelativeLayout.LEFT_OF, R.id.invoice_imagesearch_pad);
        actionLayout.setLayoutParams(params5);

        cancelIcon = rootView.findViewById(R.id.invoice_cancel_pad);
        clearIcon = rootView.findViewById(R.id.invoice_imageback_pad);
        searchEdit = rootView.findViewById(R.id.invoice_edittextsearch_pad);
        addButton = rootView.findViewById(R.id.invoice_imagesearch_pad);
        backLayout = rootView.findViewById(R.id.fragment_invoiceback_layout_pad);
        listBackgroundImage = rootView.findViewById(R.id.fragment_invoiceback_imageview_pad);
        attachIcon = rootView.findViewById(R.id.invoice_more_pad);
        // The more and clear actions stay hidden in this screen even though they get click
        // listeners below.
        attachIcon.setVisibility(View.GONE);
         clearText =  rootView.findViewById(R.id.invoice_clear_pad);
         clearText.setVisibility(View.GONE);
        attachIcon.setOnClickListener(this);
        clearText.setOnClickListener(this);
        // This fragment shares its layout with the invoices screen, so the search hint and list
        // background are switched to estimate versions here.
        searchEdit.setHint(activity.getResources().getString(R.string.search_estimates));
        listBackgroundImage.setImageResource(R.drawable.fragmengestimates_pad_listview_backgroud);
        estimateLayout =  rootView.findViewById(R.id.rl_invoice_edit);
        selectedCountText =  rootView.findViewById(R.id.invoice_counts);
        editButtonText =  rootView.findViewById(R.id.invoices_edit);
        selectionBar =rootView. findViewById(R.id.fragment_edit);
        deleteText = rootView.findViewById(R.id.edit_move);
        overdueSubText =  rootView.findViewById(R.id.edit_recover);
        restoreText =  rootView.findViewById(R.id.edit_paid);
        emptyTrashText =  rootView.findViewById(R.id.edit_delete);
        editCancelText = rootView.findViewById(R.id.edit_cancel);
        editButtonText.setOnClickListener(this);
        editCancelText.setOnClickListener(this);
        overdueSubText.setOnClickListener(this);
        emptyTrashText.setOnClickListener(this);
        editList =rootView. findViewById(R.id.list_viewedit);
        estimatesList =  rootView.findViewById(R.id.list_view1);
        extraList = rootView.findViewById(R.id.list_view6);



        addIcon = rootView.findViewById(R.id.invoices_add_pad);
        editLayout = rootView.findViewById(R.id.fragment_invoice_items_moban_linearlayout);
        // The template row is only used for its text views and is never shown.
        editLayout.setVisibility(View.GONE);


        clientSummaryText = rootView.findViewById(R.id.fragment_invoice_items_moban_client_textview);
        emptyText  =rootView.findViewById(R.id.fragment_invoice_items_moban_status_textview);
        amountValueText = rootView.findViewById(R.id.fragment_invoice_items_moban_salesprice_textview);
        dateSummaryText = rootView.findViewById(R.id.fragment_invoice_items_moban_duedate_textview);
        headerText = rootView.findViewById(R.id.fragment_invoice_items_moban_number_textview);
        setupEstimatesList();
        setupLogsList();
        setupRecyclerView();
        imageView.setOnClickListener(this);
        clearIcon.setOnClickListener(this);
        addIcon.setOnClickListener(this);
        cancelIcon.setOnClickListener(this);
        addButton.setOnClickListener(this);
        // Filters the estimates by number or by client company as the search text changes.
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering only runs while isActionLocked is set; otherwise typing changes
                // nothing in the list.
                if (isActionLocked) {
                    // Empty search text restores the full list, copying allInvoices in order.
                    if (TextUtils.isEmpty(s)) {
                        cancelIcon.setVisibility(View.INVISIBLE);
                        invoices3.clear();
                        for (int i = 0; i< allInvoices.size(); i++) {
                            invoices3.add(allInvoices.get(i));
                        }
                        // With no adapter the filtered list is still rebuilt, but the selection
                        // and panels are left unchanged.
                        if (estimatesAdapter != null) {
                            // After filtering, the first match is selected and shown in the detail
                            // panel. If nothing matches, the detail panel is hidden and the empty
                            // view is shown.
                            if (invoices3.size() > 0) {
                                attachmentsLayout.setVisibility(View.VISIBLE);
                                emptyLayout.setVisibility(View.GONE);
                                selectedPosition = 0;
                                estimatesAdapter.setSelectedPosition(selectedPosition);
                                loadInvoice(invoices3.get(selectedPosition), true);
                            } else {
                                attachmentsLayout.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                            estimatesAdapter.notifyDataSetChanged();
                        }
                    } else {
                        cancelIcon.setVisibility(View.VISIBLE);
                        invoices3.clear();
                        for (int i = 0; i< allInvoices.size(); i++) {
                            // Invoice numbers are checked first, case-insensitively. The flag
                            // stops an invoice that already matched from being checked again by
                            // client company, so each invoice is added at most once.
                            boolean filtered = true;
                            if((allInvoices.get(i)!=null)&&(allInvoices.get(i).getInvoiceNum()!=null)){
                                    if (allInvoices.get(i).getInvoiceNum().toLowerCase().contains(s.toString().toLowerCase())) {
                                        invoices3.add(allInvoices.get(i));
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
                                    invoices3.add(allInvoices.get(i));
                                }
                            }
                        }
                        if (estimatesAdapter != null) {
                            // Same selection rule as for empty text: select and load the first
                            // match, or show the empty view.
                            if (invoices3.size() > 0) {
                                attachmentsLayout.setVisibility(View.VISIBLE);
                                emptyLayout.setVisibility(View.GONE);
                                selectedPosition = 0;
                                estimatesAdapter.setSelectedPosition(selectedPosition);
                                loadInvoice(invoices3.get(selectedPosition), true);
                            } else {
                                attachmentsLayout.setVisibility(View.GONE);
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
        attachmentsLayout =  rootView.findViewById(R.id.fragmentinvoice_editinvocie_layout);
        headerLayout = rootView.findViewById(R.id.invoice_titlelayout_pad);
        deleteIcon = rootView.findViewById(R.id.newinvoice_cancel_pad);
        deleteIcon.setVisibility(View.GONE);
        backIcon = rootView.findViewById(R.id.invoice_function_pad);
        invoiceEditText = rootView.findViewById(R.id.invoice_edit_pad);
        dateLayout = rootView.findViewById(R.id.invoice_timedatelayout_pad);
        invoiceNumberText = rootView.findViewById(R.id.invoice_invoicenumbertext_pad);
        invoiceNumView = rootView.findViewById(R.id.invoice_invoicenametext_pad);

        clientText = rootView.findViewById(R.id.invoice_termsdaystext_pad);
        startDateLayout = rootView.findViewById(R.id.invoice_startdatelayout_pad);
        statusText = rootView.findViewById(R.id.invoice_statustext_pad);
        addItemText = rootView.findViewById(R.id.invoice_startdatetext_pad);
        scrollView =  rootView.findViewById(R.id.invoice_scroolview_pad);
        addClientLayout =  rootView.findViewById(R.id.invoice_addclientlayout_pad);
        clientImage =  rootView.findViewById(R.id.invoice_clientyou_pad);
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
                    if((logsAdapter != null) && (logsAdapter.displayCount<app.invoiceLogs.size())){
                        logsAdapter.displayCount= logsAdapter.displayCount+15;
                        logsAdapter.notifyDataSetChanged();
                    }
                }
                // Returning false lets the scroll view still handle the touch and scroll normally.
                return false;
            }
        });


        recyclerView = rootView.findViewById(R.id.invoice_itemlistview_pad);
        pageRowList = rootView.findViewById(R.id.invoice_itemlistview_pad1);
        // A plain LinearLayoutManager could be used here only if the item list's measuring and
        // animation settings below still work with it.
        layoutManager = new RecyclerViewNoBugLinearLayoutManager(activity );
        pageRowList.setLayoutManager(layoutManager);
        // Measuring is enabled so the list can size itself to its content inside the scroll view.
        pageRowList.setMeasureEnabled(true);
        // Item animations are turned off, so item changes are drawn at once without animation.
        pageRowList.setItemAnimator(null);
        initRecyclerView();


        addItemLayout = rootView.findViewById(R.id.invoice_additemlayout1_pad);
        addClientIcon = rootView.findViewById(R.id.newinvoice_scancode_pad);
        emptyStateView = rootView.findViewById(R.id.invoice_itemname1_relativelayout_pad);
        bodyBoxLayout = rootView.findViewById(R.id.invoice_itemname2_relativelayout_pad);
        emptyStateView.setVisibility(View.VISIBLE);
        bodyBoxLayout.setVisibility(View.GONE);
        subtotalText = rootView.findViewById(R.id.invoice_subtotaltext_pad);
        discountIcon = rootView.findViewById(R.id.invoice_subtotaldiscount_pad);
        addressText = rootView.findViewById(R.id.invoice_subtotalrate_pad);

        discountLayout = rootView.findViewById(R.id.invoice_discountlayout_pad);
        discountCancelIcon = rootView.findViewById(R.id.invoice_discountcancel_pad);
        discountLabel = rootView.findViewById(R.id.invoice_discountname_pad);
        discountAmountText =rootView. findViewById(R.id.invoice_discountrate_pad);

        bodyLayout = rootView.findViewById(R.id.invoice_shippinglayout_pad);
        headerText2 = rootView.findViewById(R.id.invoice_shippingrate_pad);

        vatLayout = rootView.findViewById(R.id.invoice_vatlayout_pad);
        greetingText =  rootView.findViewById(R.id.invoice_vatnametext_pad);
        drawerTitleText =  rootView.findViewById(R.id.invoice_vatrate_pad);

        tax2Layout = rootView.findViewById(R.id.invoice_taxlayout_pad);
        menuItemText = rootView.findViewById(R.id.invoice_taxname_pad);
        listItemText = rootView.findViewById(R.id.invoice_taxrate_pad);

        taxLayout = rootView.findViewById(R.id.invoice_withholdinglayout_pad);
        discountText = rootView.findViewById(R.id.invoice_withholdingname_pad);
        amountText2 =  rootView.findViewById(R.id.invoice_withholdingrate_pad);

        deductedLayout =  rootView.findViewById(R.id.invoice_deductedlayout_pad);
        deductedAbbrText =  rootView.findViewById(R.id.invoice_deductedname_pad);
        deductedRateText =  rootView.findViewById(R.id.invoice_deductedrate_pad);

        adjustmentLayout =  rootView.findViewById(R.id.invoice_peritemlayout_pad);
        perItemNameText =  rootView.findViewById(R.id.invoice_peritemname_pad);
        adjustmentAmount =  rootView.findViewById(R.id.invoice_peritemrate_pad);

        creditLayout =  rootView.findViewById(R.id.invoice_creditlayout_pad);
        closeIcon =  rootView.findViewById(R.id.invoice_creditcancel_pad);
        creditTitleText =  rootView.findViewById(R.id.invoice_credit_textview1_pad);
        amountPaidText =  rootView.findViewById(R.id.invoice_creditrate_pad);
        totalText=  rootView.findViewById(R.id.invoice_totalrate_pad);

        paidLayout =  rootView.findViewById(R.id.invoice_paidlayout_pad);
        balanceText2 =  rootView.findViewById(R.id.invoice_paidtotalrate_pad);

        amountText3 =  rootView.findViewById(R.id.invoice_textline1_pad);

        balanceLayout =  rootView.findViewById(R.id.invoice_balancelayout_pad);
        balanceDueText = rootView.findViewById(R.id.invoice_duetotalrate_pad);
        balanceLayout =  rootView.findViewById(R.id.invoice_paid_relativelayout_pad);
        // The paid progress row starts hidden; it is shown only once an invoice is loaded with
        // payments.
        balanceLayout.setVisibility(View.GONE);
        dueText =  rootView.findViewById(R.id.invoice_pay_textview_pad);
        paidLabelText =  rootView.findViewById(R.id.invoice_paid_textview_pad);
        balanceLabelText =  rootView.findViewById(R.id.invoice_balance_textview_pad);
        // The labels get a trailing ": " here because the amounts are set in separate views.
        paidLabelText.setText(activity
                .getResources().getString(R.string.paid) + ": ");
        balanceLabelText.setText(activity
                .getResources().getString(R.string.balancedue) + ": ");

        loadingBar = (ProgressBar) rootView.findViewById(R.id.paid_progressBar1_pad);
        // The paid progress starts at zero until an invoice is loaded.
        loadingBar.setProgress(0);
        businessLayout =  rootView.findViewById(R.id.invoice_businesslayout_pad);
        addItemIcon2 =  rootView.findViewById(R.id.invoice_noteimage_pad);
        noteView =  rootView.findViewById(R.id.invoice_businesstext_pad);
        attachmentListView = (ListViewForScrollView) rootView.findViewById(R.id.invoice_attachmentlistview_pad);
        // Not focusable, so the attachment list does not take focus inside the surrounding scroll
        // view.
        attachmentListView.setFocusable(false);

        addAttachmentLayout =  rootView.findViewById(R.id.invoice_attachmentslayout_pad);

        drawerContent =  rootView.findViewById(R.id.invoice_addclient_or_additems_layout);
        addClientsIcon =  rootView.findViewById(R.id.invoice_addclients_imageview);
        addItemsIcon =  rootView.findViewById(R.id.invoice_additems_imageview);
        previewPdfIcon =  rootView.findViewById(R.id.invoice_priviewpdf_imageview);
        sendEmailIcon =  rootView.findViewById(R.id.invoice_sendemail_imageview);
        bottomLayout3 =  rootView.findViewById(R.id.invoice_preview_clientoritemsorpdf_layout);
        previewCancelIcon =rootView. findViewById(R.id.invoice_preview_clientoritemsorpdf_cancel);
        previewTitleLayout =  rootView.findViewById(R.id.invoice_preview_title_relativelayout_pad);
        emailstatus_text =  rootView.findViewById(R.id.invoice_preview_clientoritemsorpdf_title);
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

        progressBar = rootView.findViewById(R.id.invoice_preview_pdfview_progressbar);

        clientEditLayout = rootView.findViewById(R.id.invoice_addclient_edit_layout_pad);
        clientBackIcon = rootView.findViewById(R.id.invoice_client_back_pad);
        clientEditText = rootView.findViewById(R.id.invoice_client_edit_pad);
        // The edit label is upper-cased here and again when a client row is tapped, so it reads
        // "EDIT" style after each return to the detail view.
        clientEditText.setText(activity.getResources().getString(R.string.edit).toUpperCase());
        clientDetailScroll = rootView.findViewById(R.id.invoice_client_scrollview1_pad);
        avatarText = rootView.findViewById(R.id.invoice_client_clientsdetail_entry_pad);
        actionText = rootView.findViewById(R.id.invoice_client_clientsdetail_clientsname_pad);
        clientEmailText = rootView.findViewById(R.id.invoice_client_clientsdetail_clientemail_pad);
        clientSendEmailIcon = rootView.findViewById(R.id.invoice_client_clientsdetail_sendemail_pad);
        billingLayout = rootView.findViewById(R.id.invoice_client_clientsdetail_billinglayout_pad);
        billingAddressTitle = rootView.findViewById(R.id.invoice_client_clientdetails_billingaddresstitle_pad);
        billingAreaText = rootView.findViewById(R.id.invoice_client_clientsdetail_billing1text_pad);
        billingCityText = rootView.findViewById(R.id.invoice_client_clientsdetail_billing2text_pad);
        billingCountryText = rootView.findViewById(R.id.invoice_client_clientsdetail_billing3text_pad);
        bottomLayout2 = rootView.findViewById(R.id.invoice_client_clientsdetail_contactlayout_pad);
        contactDetailsTitle = rootView.findViewById(R.id.invoice_client_clientdetails_contactdetailstitle_pad);
        contactNameText = rootView.findViewById(R.id.invoice_client_clientsdetail_contactnametext_pad);
        detailPhoneText = rootView.findViewById(R.id.invoice_client_clientsdetail_phonetext_pad);
        contentLabel = rootView.findViewById(R.id.invoice_client_clientsdetail_mobiletext_pad);
        contentValueLabel = rootView.findViewById(R.id.invoice_client_clientsdetail_faxtext_pad);
        detailWebsiteText = rootView.findViewById(R.id.invoice_client_clientsdetail_websitetext_pad);
        detailShippingLayout = rootView.findViewById(R.id.invoice_client_clientsdetail_shippinglayout_pad);
        shippingAddressTitle = rootView.findViewById(R.id.invoice_client_clientdetails_shippingaddresstitle_pad);
        detailShippingToText = rootView.findViewById(R.id.invoice_client_clientsdetail_shippingtoText_pad);
        balanceView2 = rootView.findViewById(R.id.invoice_client_clientsdetail_shipping1text_pad);
        estimateText = rootView.findViewById(R.id.invoice_client_clientsdetail_shipping2text_pad);
        estimateValueText = rootView.findViewById(R.id.invoice_client_clientsdetail_shipping3text_pad);
        miscellaneousLayout = rootView.findViewById(R.id.invoice_client_clientsdetail_miscellaneouslayout_pad);
        miscellaneousTitle = rootView.findViewById(R.id.invoice_client_clientdetails_miscellaneoustitle_pad);
        sentText = rootView.findViewById(R.id.invoice_client_clientsdetail_termtext_pad);
        notesTitle = rootView.findViewById(R.id.invoice_client_clientdetails_notestitle_pad);
        countText = rootView.findViewById(R.id.invoice_client_clientsdetail_notetext_pad);
        clientEditScroll = rootView.findViewById(R.id.invoice_client_editclients_scrollview2_pad);
        billingNameTitle = rootView.findViewById(R.id.invoice_client_editclients_billingnametitle_pad);
        clientNameLayout = rootView.findViewById(R.id.invoice_client_editclients_namelayout_pad);
        companyEdit = rootView.findViewById(R.id.invoice_client_editclients_billingnameedit_pad);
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
        shipToEdit = rootView.findViewById(R.id.invoice_client_editclients_shippingtoedittext_pad);
        shipping1Layout = rootView.findViewById(R.id.invoice_client_editclients_shipping1layout_pad);
        shipping1Edit = rootView.findViewById(R.id.invoice_client_editclients_shipping1edit_pad);
        shipping2Layout = rootView.findViewById(R.id.invoice_client_editclients_shipping2layout_pad);
        shipping2Edit = rootView.findViewById(R.id.invoice_client_editclients_shipping2edit_pad);
        shipping3Layout = rootView.findViewById(R.id.invoice_client_editclients_shipping3layout_pad);
        shipping3Edit = rootView.findViewById(R.id.invoice_client_editclients_shipping3edit_pad);
        miscellaneousEditTitle = rootView.findViewById(R.id.invoice_client_editclients_miscellaneoustitle_pad);
        termLayout = rootView.findViewById(R.id.invoice_client_editclients_termlayout_pad);
        termsText = rootView.findViewById(R.id.invoice_client_editclients_termtext_pad);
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
        initialsView = rootView.findViewById(R.id.invoice_items_itemsdetail_entry_pad);
        draftLabel = rootView.findViewById(R.id.invoice_items_itemsdetail_itemsrate_pad);
        itemDescriptionTitle = rootView.findViewById(R.id.invoice_items_itemdetails_descriptiontitle_pad);
        nameView = rootView.findViewById(R.id.invoice_items_itemsdetail_itemsname_pad);
        itemCodeTitle = rootView.findViewById(R.id.invoice_items_itemdetails_codetitle_pad);
        footerText = rootView.findViewById(R.id.invoice_items_itemsdetail_itemscode_pad);
        itemEditLayout = rootView.findViewById(R.id.invoice_items_editdetail_layout_pad);
        itemDescriptionEditTitle = rootView.findViewById(R.id.invoice_items_editdetail_descriptiontitle_pad);
        itemNameEdit =rootView.findViewById(R.id.invoice_items_editdetail_description_pad);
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



        deleteIcon.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        invoiceEditText.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        startDateLayout.setOnClickListener(this);
        addItemText.setOnClickListener(this);
        addClientLayout.setOnClickListener(this);
        addItemLayout.setOnClickListener(this);
        addClientIcon.setOnClickListener(this);
        discountIcon.setOnClickListener(this);
        discountLayout.setOnClickListener(this);
        discountCancelIcon.setOnClickListener(this);
        bodyLayout.setOnClickListener(this);
        vatLayout.setOnClickListener(this);
        tax2Layout.setOnClickListener(this);
        paidLayout.setOnClickListener(this);
        taxLayout.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        creditLayout.setOnClickListener(this);
        businessLayout.setOnClickListener(this);
        addAttachmentLayout.setOnClickListener(this);
        deductedLayout.setOnClickListener(this);
        adjustmentLayout.setOnClickListener(this);
        addClientsIcon.setOnClickListener(this);
        addItemsIcon.setOnClickListener(this);
        previewPdfIcon.setOnClickListener(this);
        sendEmailIcon.setOnClickListener(this);
        previewCancelIcon.setOnClickListener(this);
        pdfZoomIcon.setOnClickListener(this);
    }

	private void saveInvoice(int type) {
		if (!clientSelected) {
			DialogUtils.showMessage(activity, activity.getResources().getString(R.string.client));

		} else if (logs.size() == 0) {
			DialogUtils.showMessage(activity, activity.getResources().getString(R.string.item));
		} else {
			editLayout.setVisibility(View.GONE);
			editable = false;
			// remove the image folder when it holds no files
			if (publicImageFile.exists()) {
				File[] files = publicImageFile.listFiles();
				if (files != null) {
					if (files.length == 0) {
						publicImageFile.delete();
					}
				} else {
					publicImageFile.delete();
				}
			}
			InvoiceDao invoice = new InvoiceDao();
			invoice.setInvoiceID(invoiceId2);
			invoice.setSubTotalNum(AppUtils.roundAmount(subTotal));
			invoice.setDueDate(dueDate);

			invoice.setIsSent(isSent);
			invoice.setDiscount(AppUtils.roundAmount(discount));
			invoice.setDiscountPercent(AppUtils.roundAmount(discountPercent));
			invoice.setMyCompoundTaxAbbr(compoundTaxAbbr);
			invoice.setInvoiceType(invoiceType);
			invoice.setMySingleTaxAbbr(singleTaxAbbr);

			String LogNumberPrex = "";
			if ("Invoice".equals(prefs.getString("invoiceType", ""))) {
				int dueTerm = -1;
				// dueTerm stays -1 when the label for paymentTerms matches no entry in the terms
				// array. That -1 is what gets passed to getTermsValue.
				for(int i =0;i<AppUtils.getTermsArray(activity).length;i++){
					if(AppUtils.getTermsLabel(activity, paymentTerms).equals(AppUtils.getTermsArray(activity)[i])){
						dueTerm = i;
					}
				}

				invoice.setInvoiceTerms("" + AppUtils.getTermsValue(dueTerm));
				// The invoice is marked Paid when the paid amount reaches the rounded total. For
				// example, a paid amount of 10.00 against a total of 9.999 counts, since the total
				// rounds to 10.00.
				if ( Double.valueOf(paidAmount) >= Double.valueOf(AppUtils.roundAmount(Double.valueOf(totalMoney)))) {
					invoice.setStatus("Paid");
				}
				LogNumberPrex = "INV ";
			} else if ("Estimates".equals(prefs.getString("invoiceType", ""))) {
				invoice.setInvoiceTerms("0");
				LogNumberPrex = "EST ";
			} else if ("Purchase Orders".equals(prefs.getString("invoiceType", ""))) {
				invoice.setInvoiceTerms("0");
				LogNumberPrex = "PO ";
			} else if ("CreditMemos".equals(prefs.getString("invoiceType", ""))) {
				invoice.setInvoiceTerms("0");
				LogNumberPrex = "CM ";
			}

			// These lists collect everything touched in this save and are handed to syncInvoice
			// afterwards. They are cleared first so an earlier save's records are not synced
			// again.
			deletedExpenses.clear();
			deletedTimes.clear();
			deletedLogs.clear();
			deletedItems.clear();
			deletedPayHistories.clear();

			for (int j = 0; j < logs.size(); j++) { // save logs
				if(logs.get(j).getLogStatus() != null && !"".equals(logs.get(j).getLogStatus()) && !"Item".equals(logs.get(j).getLogStatus())){
					if ("Time".equals(logs.get(j).getLogStatus())) {
						for (int k = 0; k < timeEntries.size(); k++) {
							// Each Time log's database id is looked up in items2 at the same index
							// j, so items2 must stay parallel to logs and be at least as long, or
							// this throws.
							if(items2.get(j).getItemsDBID()!=null && !"".equals(items2.get(j).getItemsDBID())){
								// A time entry is billed only if it has no client or no invoice
								// number yet. An entry already tied to both is left alone.
								if (timeEntries.get(k).getTimeID().equals(items2.get(j).getItemsDBID()) && (timeEntries.get(k).getWhichClient() == null || ("".equals(timeEntries.get(k).getWhichClient()))
										|| (timeEntries.get(k).getInvoiceNum() == null || "".equals(timeEntries.get(k).getInvoiceNum())))) {
									timeEntries.get(k).setWhichClient(clientId);
									timeEntries.get(k).setTimeClientCompanyName(clientCompanyName);
									timeEntries.get(k).setWhichInvoiceID(invoiceId);
									timeEntries.get(k).setStatus("Billed");
									timeEntries.get(k).setUpdataTag(1);
									timeEntries.get(k).setAccessDate(AppUtils.formatDate(new Date()));
									timeEntries.get(k).setInvoiceNum(LogNumberPrex + invoiceNumView.getText().toString().trim());
									dbHelper.updateTime(timeEntries.get(k));
									deletedTimes.add(timeEntries.get(k));
								}
							}

						}
					} else if ("Expense".equals(logs.get(j).getLogStatus())){
						if(items2.get(j).getItemsDBID()!=null && !"".equals(items2.get(j).getItemsDBID())){
							// An Expense log can stand for several expenses, so its id field holds
							// a comma-separated list. For example, "a1,b2," yields "a1", "b2" and
							// a trailing empty piece, which the check below skips.
							String[] strs = items2.get(j).getItemsDBID().split(",");
							for (int m = 0; strs.length > m; m++) {
								for (int k = 0; k < expenses.size(); k++) {
									if(strs[m]!=null && !"".equals(strs[m])){
										if (expenses.get(k).getExpenseID().equals(strs[m])
												&& (expenses.get(k).getWhichClient() == null || "".equals(expenses.get(k).getWhichClient())
												|| expenses.get(k).getInvNum() == null || "".equals(expenses.get(k).getInvNum()))) {
											expenses.get(k).setWhichClient(clientId);
											expenses.get(k).setExpClientCompanyName(clientCompanyName);
											expenses.get(k).setWhichInvoiceID(invoiceId);
											expenses.get(k).setStatus("Billed");
											expenses.get(k).setUpdataTag(1);
											expenses.get(k).setAccessDate(AppUtils.formatDate(new Date()));
											expenses.get(k).setInvNum(LogNumberPrex + invoiceNumView.getText().toString().trim());

											dbHelper.updateExpense(expenses.get(k));
											deletedExpenses.add(expenses.get(k));
										}
									}

								}
							}
						}

					}
				}
				// Every save gives each log a fresh id and inserts it as a new row, rather than
				// updating the old one.
				logs.get(j).setLogsID(app.generateUuid());
				logs.get(j).setSyncStatus(0);
				// The list position is stored as the sort tag, so the saved order of logs is the
				// on-screen order at save time.
				logs.get(j).setSortTag("" + j);
				logs.get(j).setUpdataTag(1);
				logs.get(j).setBelongInvoiceID(invoiceId2);
				logs.get(j).setDataCreationVersion(AppUtils.getAppVersion(activity));

				dbHelper.insertLog(logs.get(j));
				deletedLogs.add(logs.get(j));

				// hasLogs is appended to and never reset here, so a second save in the same
				// fragment carries the earlier ids as well. Each id is followed by a comma, so a
				// non-empty list always ends in one.
				hasLogs += (logs.get(j).getLogsID() + ",");
			}

			invoice.setHasLogs(hasLogs);
			invoice.setCreateDate(createDate);
			invoice.setSortDate(sortDate);
			// move each attachment into the photo folder under a name built from the invoice id
			for (int i = 0; i < attachments.size(); i++) {
				File icon = new File(attachments.get(i).getImagePath());
				if (ParseUser.getCurrentUser() == null) {
					invoicePhotoDir = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice" + "/invoicesPhoto";
				}
				// Attachment files are renamed to "<invoiceId>_<index>_.jpg". The index follows
				// list order, so removing an earlier attachment shifts the names of later ones.
				File newFile = new File(invoicePhotoDir + "/" + invoice.getInvoiceID() + "_" + i + "_.jpg");
				// The rename is skipped when the file is already at the target path. The stored
				// path is updated only after a rename is attempted.
				if (icon.exists() && !icon.getPath().equals(newFile.getPath())) {
					icon.renameTo(newFile);
					attachments.get(i).setImagePath(newFile.getPath());
				}
				// Only the first four attachments are copied onto the invoice. Any from index 4 on
				// are still renamed but not stored on it.
				switch (i) {
				case 0:
					invoice.setInvoiceImage0(attachments.get(i).getImagePath());
					invoice.setImageZeroName(attachments.get(i).getImageName());
					invoice.setImageZeroDescription(attachments.get(i).getImageDescription());
					break;
				case 1:
					invoice.setInvoiceImage1(attachments.get(i).getImagePath());
					invoice.setImageOneName(attachments.get(i).getImageName());
					invoice.setImageOneDescription(attachments.get(i).getImageDescription());
					break;

				case 2:
					invoice.setInvoiceImage2(attachments.get(i).getImagePath());
					invoice.setImageTwoName(attachments.get(i).getImageName());
					invoice.setImageTwoDescription(attachments.get(i).getImageDescription());
					break;
				case 3:
					invoice.setInvoiceImage3(attachments.get(i).getImagePath());
					invoice.setImageThreeName(attachments.get(i).getImageName());
					invoice.setImageThreeDescription(attachments.get(i).getImageDescription());
					break;
				default:
					break;
				}
			}

			String hasPayHistorys = "";
			for (int i = 0; i < payHistories.size(); i++) {
				hasPayHistorys += (payHistories.get(i).getPayHistoryID() + ",");
				deletedPayHistories.add(payHistories.get(i));
			}
			invoice.setHasPayHistorys(hasPayHistorys);
			invoice.setSyncStatus(type);
			invoice.setMySingleTaxNum(AppUtils.formatRate(singleTaxAmount));
			invoice.setMycompoundTaxNum(AppUtils.formatRate(compoundTaxAmount));
			// A tax type of 0 is stored as 4, so 0 never reaches the database.
			if (taxType == 0) {
				taxType = 4;
			}
			invoice.setInvTaxType(taxType);
			if (useSubTaxTwo) {
				invoice.setInvUseSubTaxTwo(1);
			} else {
				invoice.setInvUseSubTaxTwo(0);
			}
			if (useWithHolding) {
				invoice.setInvUseWithHolding(1);
			} else {
				invoice.setInvUseWithHolding(0);
			}
			if (perItemInclusive) {
				invoice.setInvPerItemInclusive(1);
			} else {
				invoice.setInvPerItemInclusive(0);
			}
			invoice.setInvTaxOneTotal(taxOneTotal);
			invoice.setInvTaxTwoTotal(taxTwoTotal);
			invoice.setInvDeductedAbbr(deductedAbbr);
			invoice.setInvDeductedTax(deductedTax);
			invoice.setInvDeductedTaxTotal(deductedTaxTotal);
			invoice.setInvPerItemTaxTotal(perItemTaxTotal);

			invoice.setAccessDate(AppUtils.formatDate(new Date()));

			invoice.setNote(noteView.getText().toString().trim());
			// This unconditionally overwrites the "Paid" status set above with the fragment's
			// status field.
			invoice.setStatus(status);

			invoice.setBalanceDue(AppUtils.roundAmount(balanceDue));

			invoice.setInvoiceNum(invoiceNumView.getText().toString().trim());
			invoice.setPaidNum(AppUtils.roundAmount(paidAmount));

			invoice.setCreditMoney(AppUtils.roundAmount(creditMoney));

			invoice.setWithHoldingTax(AppUtils.formatRate(withHoldingTax));
			invoice.setWithHoldingMoney(AppUtils.roundAmount(withHoldingMoney));

			// The folder id depends on which list screen is current. Indexes 2, 3 and 9 always
			// clear it, and index 1 uses the saved folder only when the trash/folder flag is 2.
			if (prefs.getInt("currentFragmentIndex", 0) == 1) {
				if (prefs.getInt("invoice_trash_folder", 0) == 0) {
					folderId = "";
				} else if (prefs.getInt("invoice_trash_folder", 0) == 2) {
					folderId = prefs.getString("invoice_folder_id", "");
				}
			} else if (prefs.getInt("currentFragmentIndex", 0) == 2) {
				folderId = "";
			} else if (prefs.getInt("currentFragmentIndex", 0) == 3) {
				folderId = "";
			}else if (prefs.getInt("currentFragmentIndex", 0) == 9) {
				folderId = "";
			}
			invoice.setShippingMoney(AppUtils.roundAmount(shippingMoney));
			invoice.setShipDate(shipDate);
			invoice.setShipFOB(shipFob);
			invoice.setShipTracking(shipTracking);
			invoice.setShipVia(shipVia);

			invoice.setFirstInvoiceTaxInclusive(firstTaxInclusive);
			invoice.setSecondInvoiceTaxInclusive(secondTaxInclusive);

			invoice.setWhoHas(clientId);
			invoice.setTotalMoney(AppUtils.roundAmount(totalMoney));

			invoice.setUpdataTag(1);
			if (invoiceSign != null && !"".equals(invoiceSign)) {
				File signFile = new File(invoiceSign);
				if (ParseUser.getCurrentUser() == null) {
					invoiceSignDir = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice" + "/invoicesPhoto";
				}
				// The signature is moved to "<invoiceId>_sign.png" in the signature folder. When
				// no user is logged in, that folder is first reset to the local storage path.
				File newSignFile = new File(invoiceSignDir + "/" + invoice.getInvoiceID() + "_sign.png");
				if (signFile.exists() && !signFile.getPath().equals(newSignFile.getPath())) {
					signFile.renameTo(newSignFile);
					invoiceSign = newSignFile.getPath();
				}
			}

			invoice.setInvoiceSign(invoiceSign);

			invoice.setInCompanys(prefs.getString("currentCompany_DBID", ""));
			if (prefs.getInt("currentFragmentIndex", 0) == 1) {
				if (prefs.getInt("invoice_trash_folder", 0) == 2 && !prefs.getString("invoice_folder_id", "").equals("")) {
					invoice.setBelongFolderID(prefs.getString("invoice_folder_id", ""));
				}
			}
			invoice.setBelongClientID(client.getClientDBID());
			invoice.setInvoiceClientCompanyName(client.getCompany());
			invoice.setInvoiceClientContactName(client.getContactName());
			invoice.setInvoiceClientPhoneStr(client.getNowPhone());
			invoice.setInvoiceClientMobileStr(client.getNowMobile());
			invoice.setInvoiceClientFaxStr(client.getFax());
			invoice.setInvoiceClientWebsiteStr(client.getWebsite());
			invoice.setInvoiceClientEmailStr(client.getEmail());
			invoice.setInvoiceClientBillingAreaAddress(client.getBillingAreaAddress());
			invoice.setInvoiceClientBillingCityAddress(client.getBillingCityAddress());
			invoice.setInvoiceClientBillingCountryAddress(client.getBillingCountryAddress());
			invoice.setInvoiceClientShippingName(client.getShippingTo());
			invoice.setInvoiceClientShippingAreaAddress(client.getShippingAreaAddress());
			invoice.setInvoiceClientShippingCityAddress(client.getShippingCityAddress());
			invoice.setInvoiceClientShippingCounrtyAddress(client.getShippingCounrtyAddress());
			invoice.setInvoiceClientNoteStr(client.getNote());
			invoice.setSentStatus(sentStatus);
			invoice.setSmsSentStatus(smsSentStatus);
			invoice.setConstantCreateDate(constantCreateDate);
			invoice.setDataCreationVersion(AppUtils.getAppVersion(activity));
			dbHelper.saveInvoice(invoice);


			// Sync runs after the local insert, so the invoice row already exists when sync reads
			// it.
			SyncManager.uploadInvoiceWithDetails(prefs, invoice, deletedLogs, deletedItems, deletedExpenses, deletedTimes, deletedPayHistories, app);

			// The folder check is repeated after saving, because moving attachments out above may
			// have left the image folder empty.
			if (publicImageFile.exists()) {
				File[] files = publicImageFile.listFiles();
				if (files != null) {
					if (files.length == 0) {
						publicImageFile.delete();
					}
				} else {
					publicImageFile.delete();
				}
			}

			app.tempImages.clear();
			app.tempLogs.clear();
			attachments.clear();
			logs.clear();
			items2.clear();
			// commit writes synchronously, so the "not editing" state is on disk before the panel
			// is reopened.
			prefsEditor.putInt("currentInvoiceEditStates", 0);
			prefsEditor.commit();
			isEditing = false;
			savedInvoiceId = invoice.getInvoiceID();
			deleteIcon.setEnabled(false);
			deleteIcon.setVisibility(View.GONE);
			openPanel();
			setupFolderView();

		}
	}

	/**
	 * This differs from markInvoiceUpdated only in the sync status it sets, 2 here versus 1 there.
	 * Both queue the invoice in deletedInvoices for later sync.
	 */
	private void markInvoiceSynced(ArrayList<InvoiceDao> invoiceListData, int position) {
		invoiceListData.get(position).setAccessDate(AppUtils.formatDate(new Date()));
		invoiceListData.get(position).setSyncStatus(2);
		invoiceListData.get(position).setUpdataTag(1);
		dbHelper.updateInvoice(invoiceListData.get(position));
		deletedInvoices.add(invoiceListData.get(position));
	}

	private void markInvoiceUpdated(ArrayList<InvoiceDao> invoiceListData, int position) {
		invoiceListData.get(position).setAccessDate(AppUtils.formatDate(new Date()));
		invoiceListData.get(position).setSyncStatus(1);
		invoiceListData.get(position).setUpdataTag(1);
		dbHelper.updateInvoice(invoiceListData.get(position));
		deletedInvoices.add(invoiceListData.get(position));
	}

    /**
     * Loads one invoice into this fragment's fields and into the app-wide item, log and attachment
     * lists. The "current_invoice_isCopy" preference picks the copy lists or the current lists,
     * and every later step must use the same choice. When runOnUi is true, savedInvoiceId is also
     * reset.
     */
    private void loadInvoice(InvoiceDao invoiceDao, boolean runOnUi) {
        // Both directories start as the download folder. invoicePhotoDir changes only if the first
        // attachment lives somewhere else.
        invoicePhotoDir = invoiceSignDir = InvoiceFiles.getStorageRoot(app)
                + "/TinyInvoice/download";
        if (runOnUi) savedInvoiceId = "";
        scrollView.smoothScrollTo(0, 0);//滑至顶端

        // The chosen app lists are cleared before they are filled below, so loading twice does not
        // duplicate entries. In copy mode currentInvoice is left as it was.
        if (prefs.getBoolean("current_invoice_isCopy",false)) {
            app.copyAttachments.clear();
            app.copyItems.clear();
            app.copyLogs.clear();
        } else {
            currentInvoice = invoiceDao;
            app.currentItems.clear();
            app.currentLogs.clear();
            app.currentAttachments.clear();
        }
        // Double.valueOf throws on a null or non-numeric string, so these amount fields must
        // always be filled. Shipping, credit, withholding and the ship fields are checked for null
        // first.
        singleTaxAmount = Double.valueOf(invoiceDao.getMySingleTaxNum());
        compoundTaxAmount = Double
                .valueOf(invoiceDao.getMycompoundTaxNum());

        singleTaxAbbr = invoiceDao.getMySingleTaxAbbr();
        compoundTaxAbbr = invoiceDao.getMyCompoundTaxAbbr();
        discount = Double.valueOf(invoiceDao.getDiscount());
        discountPercent = Double.valueOf(invoiceDao
                .getDiscountPercent());
        objectId = invoiceDao.getObjectId();
        updatedAt = invoiceDao.getUpdatedAt();

        editStateTarget = invoiceDao.getSyncStatus();
        subTotal = Double.valueOf(invoiceDao.getSubTotalNum());

        if (invoiceDao.getCreditMoney() != null) {
            creditMoney = Double.valueOf(invoiceDao.getCreditMoney());
        }
        if (invoiceDao.getBelongFolderID() != null) {
            folderId = invoiceDao.getBelongFolderID();
        }

        // ------------------------------
        dueDate = invoiceDao.getDueDate();
        sortDate = invoiceDao.getSortDate();
        isSent = invoiceDao.getIsSent();

        invoiceType = invoiceDao.getInvoiceType();
        status = invoiceDao.getStatus();
        balanceDue = Double.valueOf(invoiceDao.getBalanceDue());
        paymentTerms = invoiceDao.getInvoiceTerms();

        clientId = invoiceDao.getWhoHas();
        totalMoney = Double
                .valueOf(invoiceDao.getTotalMoney());
        inCompanys = invoiceDao.getInCompanys();
        hasLogs = invoiceDao.getHasLogs();
        paidAmount = Double.valueOf(invoiceDao.getPaidNum());
        // An empty shipping string is treated as zero, because Double.valueOf("") would throw.
        if (invoiceDao.getShippingMoney() != null && !"".equals(invoiceDao
                .getShippingMoney())) {
            shippingMoney = Double.valueOf(invoiceDao
                    .getShippingMoney());
        } else {
            shippingMoney = Double.valueOf("0.00");
        }
        if (invoiceDao.getShipDate() != null) {
            shipDate = invoiceDao.getShipDate();
        }
        if (invoiceDao.getShipFOB() != null) {
            shipFob = invoiceDao.getShipFOB();
        }
        if (invoiceDao.getShipTracking() != null) {
            shipTracking = invoiceDao.getShipTracking();
        }
        if (invoiceDao.getShipVia() != null) {
            shipVia = invoiceDao.getShipVia();
        }
        invoiceNumber = invoiceDao.getInvoiceNum();
        notes = invoiceDao.getNote();

        createDate = invoiceDao.getCreateDate();
        invoiceId = invoiceDao.getInvoiceID();
        invoiceSign = invoiceDao.getInvoiceSign();
        sentStatus = invoiceDao.getSentStatus();
        smsSentStatus = invoiceDao.getSmsSentStatus();
        constantCreateDate = invoiceDao.getConstantCreateDate();
        if (invoiceDao.getDataCreationVersion() != null) {
            dataCreationVersion = invoiceDao.getDataCreationVersion();
        }
        if (invoiceDao.getDataUpdateVersion() != null) {
            dataUpdateVersion = invoiceDao.getDataUpdateVersion();
        }

        taxType = invoiceDao.getInvTaxType();
        if (invoiceDao.getInvUseSubTaxTwo() == 1) {
            useSubTaxTwo= true;
        } else {
            useSubTaxTwo= false;
        }

        if (invoiceDao.getInvUseWithHolding() == 1) {
            useWithHolding= true;
        } else {
            useWithHolding= false;
        }


        if (invoiceDao.getWithHoldingTax() !=null){
            withHoldingTax = AppUtils.toDouble(invoiceDao.getWithHoldingTax());
        }
        if (invoiceDao.getWithHoldingMoney() !=null){
            withHoldingMoney = AppUtils.toDouble(invoiceDao.getWithHoldingMoney());
        }

        firstTaxInclusive = invoiceDao.getFirstInvoiceTaxInclusive();
        secondTaxInclusive = invoiceDao.getSecondInvoiceTaxInclusive();
        // A missing inclusive flag counts as "NO", meaning the tax is added on top of the
        // subtotal.
        if (firstTaxInclusive == null){
            firstTaxInclusive = "NO";
        }
        if (secondTaxInclusive == null){
            secondTaxInclusive = "NO";
        }


        deductedAbbr = invoiceDao.getInvDeductedAbbr();
        deductedTax = invoiceDao.getInvDeductedTax();



        if (invoiceDao.getInvPerItemInclusive() == 1) {
            perItemInclusive= true;
        } else {
            perItemInclusive= false;
        }

        clientCompanyName = invoiceDao.getInvoiceClientCompanyName();

        // commit() writes synchronously, so code that reads "invoiceDBID" afterwards sees this
        // invoice's id.
        prefsEditor.putString("invoiceDBID", invoiceId);
        prefsEditor.commit();
        AttachmentDao attachmentDao0 = new AttachmentDao();
        if (invoiceDao.getInvoiceImage0() != null) {
            // Stored paths carry the saved path prefix. Swapping in the current prefix lets files
            // be found after the base directory has changed.
            String attPath0 = invoiceDao.getInvoiceImage0().replace(InvoiceFiles.getExternalAppPath(), InvoiceFiles.getAppDataPath(app));
            attachmentDao0.setImagePath(attPath0);
            attachmentDao0.setImageName(invoiceDao.getImageZeroName());
            attachmentDao0.setImageDescription(invoiceDao.getImageZeroDescription());

            if (prefs.getBoolean("current_invoice_isCopy",false)) {
                app.copyAttachments.add(attachmentDao0);
            } else {
                app.currentAttachments.add(attachmentDao0);
            }

            // If the first attachment is not under the download folder, photos are taken to live
            // under invoicesPhoto instead. Only image 0 is used for this decision.
            if (!attPath0.contains(invoicePhotoDir)) {
                invoicePhotoDir = InvoiceFiles.getStorageRoot(app)
                        + "/TinyInvoice/invoicesPhoto";
            }
        }

        AttachmentDao attachmentDao1 = new AttachmentDao();
        if (invoiceDao.getInvoiceImage1() != null) {
            String attPath1 = invoiceDao.getInvoiceImage1().replace(InvoiceFiles.getExternalAppPath(), InvoiceFiles.getAppDataPath(app));
            attachmentDao1.setImagePath(attPath1);
            attachmentDao1.setImageName(invoiceDao.getImageOneName());
            attachmentDao1.setImageDescription(invoiceDao.getImageOneDescription());


            if (prefs.getBoolean("current_invoice_isCopy",false)) {
                app.copyAttachments.add(attachmentDao1);
            } else {
                app.currentAttachments.add(attachmentDao1);
            }
        }

        AttachmentDao attachmentDao2 = new AttachmentDao();
        if (invoiceDao.getInvoiceImage2() != null) {
            String attPath2 = invoiceDao.getInvoiceImage2().replace(InvoiceFiles.getExternalAppPath(), InvoiceFiles.getAppDataPath(app));
            attachmentDao2.setImagePath(attPath2);
            attachmentDao2.setImageName(invoiceDao.getImageTwoName());
            attachmentDao2.setImageDescription(invoiceDao.getImageTwoDescription());


            if (prefs.getBoolean("current_invoice_isCopy",false)) {
                app.copyAttachments.add(attachmentDao2);
            } else {
                app.currentAttachments.add(attachmentDao2);
            }
        }

        AttachmentDao attachmentDao3 = new AttachmentDao();
        if (invoiceDao.getInvoiceImage3() != null) {
            String attPath3 = invoiceDao.getInvoiceImage3().replace(InvoiceFiles.getExternalAppPath(), InvoiceFiles.getAppDataPath(app));
            attachmentDao3.setImagePath(attPath3);
            attachmentDao3.setImageName(invoiceDao.getImageThreeName());
            attachmentDao3.setImageDescription(invoiceDao
                    .getImageThreeDescription());

            if (prefs.getBoolean("current_invoice_isCopy",false)) {
                app.copyAttachments.add(attachmentDao3);
            } else {
                app.currentAttachments.add(attachmentDao3);
            }
        }

        // hasLogs is a comma-separated list of log ids. A null or empty value leaves an empty
        // array, so the loops below do nothing.
        logIdArray = null;
        logIdArray =  new String[] {};
        if (hasLogs != null) {
            if(!"".equals(hasLogs)) {
                logIdArray = hasLogs .split("[,]");
            }
        }

        logsList.clear();

        logsList.addAll(dbHelper.getLogsForInvoice(invoiceId));


        AppLog.logDebug("logsArrayStr:"+logIdArray.length+",hasLogsString:"+hasLogs
                +",logsList.size():"+logsList.size());


        // Database logs are used unless there are none, or there are fewer than hasLogs lists. In
        // that case the list is rebuilt from logsById in hasLogs order. Ids missing from logsById
        // are skipped, so the result can be shorter than logIdArray.
        if (logsList.size() == 0 || logIdArray.length> logsList.size()) {  //如果数据库里没有 就用当前的
            logsList.clear();
            for (int j = 0; j < logIdArray.length; j++) {
                if (logIdArray[j] != null && logsById.get(logIdArray[j]) != null) {
                    logsList.add(logsById.get(logIdArray[j]));
                }
            }
        }





        if (prefs.getBoolean("current_invoice_isCopy",false)) {
            app.copyLogs.addAll(logsList);
        } else {
            app.currentLogs.addAll(logsList);
        }


        // After sorting, logIds follows the sorted log order, not the order in hasLogs.
        if (prefs.getBoolean("current_invoice_isCopy",false)) {
            sortLogsBySortTag(app.copyLogs);
            logIds.clear();
            for(int i = 0;i<app.copyLogs.size();i++) {
                logIds.add(app.copyLogs.get(i).getLogsID());
            }
        } else {
            sortLogsBySortTag(app.currentLogs);
            logIds.clear();
            for(int i = 0;i<app.currentLogs.size();i++) {
                logIds.add(app.currentLogs.get(i).getLogsID());
            }
        }

        // one empty item placeholder per log
        for(int i = 0;i<logIds.size();i++) {
            ItemsDao itemsDao = new ItemsDao();
            itemsDao.setItemName("");
            itemsDao.setItemsDBID("");
            itemsDao.setHasLogs("");
            if (prefs.getBoolean("current_invoice_isCopy",false)) {
                app.copyItems.add(itemsDao);
            } else {
                app.currentItems.add(itemsDao);
            }
        }

        attachments.clear();
        if (prefs.getBoolean("current_invoice_isCopy",false)) {
            // A copy is always opened in edit state 1.
            prefsEditor.putInt("currentInvoiceEditStates",1);
            prefsEditor.commit();
            attachments.addAll(app.copyAttachments);
        } else {
            attachments.addAll(app.currentAttachments);
        }
        // drop attachments whose files are missing or empty
        for(int i=attachments.size()-1; i>=0; i--) {
            File file = new File(attachments.get(i).getImagePath());
            try {
                if (!file.exists()) {
                    attachments.remove(i);
                } else if(AppUtils.getFileSize(file)<= 0) {
                    attachments.remove(i);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }



        if (app.currentLogs.size() == 0) {
            noLogsLoaded = true;
        }

        // These run last, because they read the fields and lists filled above.
        updateEditState();
        refreshViewState();
    }

    /**
     * Flags the invoice for sync, clears its folder and saves it straight away. The object is also
     * kept in deletedInvoices. position must be a valid index into invoices.
     */
    private void markForSync(ArrayList<InvoiceDao> invoices, int position) {
        invoices.get(position).setAccessDate(AppUtils.formatAccessDate(new Date()));
        invoices.get(position).setSyncStatus(0);
        invoices.get(position).setUpdataTag(1);
        invoices.get(position).setBelongFolderID("");
        dbHelper.updateInvoice(invoices.get(position));
        deletedInvoices.add(invoices.get(position));
    }

    /**
     * Delegates to AppUtils.showAttachmentDialog.
     */
    private boolean showFileDialog(int viewId, String imagePath, String imageName, int selectedPosition, AccessCallback callback) {

        return AppUtils.showAttachmentDialog( app,activity, viewId, true, imagePath, imageName, selectedPosition, callback);
    }

    /**
     * A copy asks whether to save, discard or cancel. Otherwise leaveInvoice runs directly with
     * invoiceState.
     */
    private void confirmLeave(int invoiceState) {
        //判断附件文件夹是否可以删除
        if (downloadDir != null && downloadDir.exists()) {
            File[] imageFiles = downloadDir.listFiles();
            if (imageFiles == null || imageFiles.length == 0) {
                downloadDir.delete();
            }
        }
        if (prefs.getBoolean("current_invoice_isCopy",false)) {
            AlertDialog.Builder lang = new AlertDialog.Builder(activity);
            lang.setAdapter(
                    new ArrayAdapter<String>(activity,
                            R.layout.dialog_items_layout,
                            R.id.dialog_tv, new String[] {
                            activity.getResources().getString(
                                    R.string.save),
                            activity.getResources().getString(
                                    R.string.dontsave),
                            activity.getResources().getString(
                                    R.string.cancel) }),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // The cases follow the adapter array: 0 saves, 1 discards and finishes
                            // editing, 2 cancels. The dialog is not cancelled by other choices.
                            switch (which) {
                                case 0:
                                    dialog.dismiss();
                                    saveInvoice2(0);
                                    break;
                                case 1:
                                    dialog.dismiss();
                                    finishEditing();
                                    break;
                                case 2:
                                    dialog.dismiss();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
            lang.create().show();
        } else {
            leaveInvoice(invoiceState);
        }
        // The dialog is non-blocking, so this second check runs before the user picks an option.
        // It covers files removed by leaveInvoice.
        if (downloadDir != null && downloadDir.exists()) {
            File[] imageFiles = downloadDir.listFiles();
            if (imageFiles == null || imageFiles.length == 0) {
                downloadDir.delete();
            }
        }
    }

    /**
     * mkdirs also creates missing parent folders. Existing folders are left alone. Without
     * storage, downloadDir and originalImageDir keep their earlier values and a short toast is
     * shown.
     */
    private void ensureDirectories() {
        if (AppUtils.isSdCardAvailable()) {
            String downloadPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/download";
            String originalImagePath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto/InvoiceOriginalImage";
            String invoicesPdfPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/Invoices_PDF/";
            String estimatePdfPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/Estimate_PDF/";
            String purchaseOrdersPdfPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/PurchaseOrders_PDF/";
            String creditMemosPdfPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/CreditMemos_PDF/";
            File invoicesPdfDir = new File(invoicesPdfPath);
            if (!invoicesPdfDir.exists()) {
                invoicesPdfDir.mkdirs();
            }
            File estimatePdfDir = new File(estimatePdfPath);
            if (!estimatePdfDir.exists()) {
                estimatePdfDir.mkdirs();
            }
            File purchaseOrdersPdfDir = new File(purchaseOrdersPdfPath);
            if (!purchaseOrdersPdfDir.exists()) {
                purchaseOrdersPdfDir.mkdirs();
            }
            File creditMemosPdfDir = new File(creditMemosPdfPath);
            if (!creditMemosPdfDir.exists()) {
                creditMemosPdfDir.mkdirs();
            }
            downloadDir = new File(downloadPath);
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
            originalImageDir = new File(originalImagePath);
            if (!originalImageDir.exists()) {
                originalImageDir.mkdirs();
            }
        } else {
            // The value 0 is Toast.LENGTH_SHORT.
            Toast.makeText(activity, activity.getResources().getString(R.string.textview_toastnosdcard), 0)
                    .show();
        }
    }

    /**
     * Recomputes total, balance due and status of every estimate that is not
     * marked deleted, and writes them back to the database.
     */
    private void updateEstimateTotals() {
        ArrayList<InvoiceDao> estimates = new ArrayList<>();
        estimates.addAll(app.getDatabaseAccess().getInvoicesByType("Estimates"));
        ArrayList<InvoiceDao> updatedEstimates = new ArrayList<>();
        updatedEstimates.clear();
        updatedEstimates.clear();
        Calendar today = Calendar.getInstance();
        Calendar dueCalendar = Calendar.getInstance();
        for (int i = 0; i < estimates.size(); i++) {
            InvoiceDao estimate = estimates.get(i);
            // Paid, credit and withholding amounts that are empty or null count as zero.
            if (estimate.getSyncStatus().intValue() != 1) {
                double paid = estimate.getPaidNum() != null
                        && !"".equals(estimate.getPaidNum())
                        ? AppUtils.parseAmount(estimate.getPaidNum()) : 0.0;
                int estimateTaxType = estimate.getInvTaxType();
                double withHolding;
                double taxTotal;
                // Tax type 1 adds tax one, plus tax two when enabled, leaving out any tax marked
                // inclusive. It also reads withholding. Type 2 subtracts the deducted tax. Type 3
                // adds the per-item tax total only when per-item inclusive is 0. Any other case
                // adds no tax.
                if (estimateTaxType != 1) {
                    if (estimateTaxType != 2) {
                        if (estimateTaxType != 3 || estimate.getInvPerItemInclusive().intValue() != 0) {
                            withHolding = 0.0;
                            taxTotal = 0.0;
                        } else {
                            taxTotal = estimate.getInvPerItemTaxTotal();
                            withHolding = 0.0;
                        }
                    } else {
                        taxTotal = -estimate.getInvDeductedTaxTotal();
                        withHolding = 0.0;
                    }
                } else {
                    if (!"YES".equals(estimate.getFirstInvoiceTaxInclusive())) {
                        taxTotal = estimate.getInvTaxOneTotal();
                    } else {
                        taxTotal = 0.0;
                    }
                    if (estimate.getInvUseSubTaxTwo().intValue() == 1
                            && !"YES".equals(estimate.getSecondInvoiceTaxInclusive())) {
                        taxTotal += estimate.getInvTaxTwoTotal();
                    }
                    if (estimate.getInvUseWithHolding().intValue() == 1
                            && estimate.getWithHoldingMoney() != null
                            && !"".equals(estimate.getWithHoldingMoney())) {
                        withHolding = AppUtils.parseAmount(estimate.getWithHoldingMoney());
                    } else {
                        withHolding = 0.0;
                    }
                }
                double credit = estimate.getCreditMoney() != null
                        && !"".equals(estimate.getCreditMoney())
                        ? AppUtils.parseAmount(estimate.getCreditMoney()) : 0.0;
                // Shipping counts only when the shipping fields setting is on.
                double shipping = prefs.getBoolean("setting_shippingfields", false)
                        && estimate.getShippingMoney() != null
                        ? AppUtils.parseAmount(estimate.getShippingMoney()) : 0.0;
                // The discount is rounded before it is subtracted. For example, subtotal 100, tax
                // 8, discount 5 and shipping 10 give a total of 113. With withholding 2, credit 1
                // and paid 50, the balance is 113 - 2 - 1 - 50 = 60.
                double total = AppUtils.parseAmount(estimate.getSubTotalNum()) + taxTotal
                        - AppUtils.roundAmount(AppUtils.toDouble(estimate.getDiscount())) + shipping;
                String estimateStatus = estimate.getStatus();
                double balance = total - withHolding - credit - paid;
                // Statuses change only for rows of type "Invoice". Other types keep their status
                // but still get a new total and balance.
                if ("Invoice".equals(estimate.getInvoiceType())) {
                    // A rounded balance of zero or less means the row is paid. A positive balance
                    // turns "Paid" back into "Open".
                    if (AppUtils.roundAmount(balance) > 0.0) {
                        if ("Paid".equals(estimateStatus)) {
                            estimateStatus = "Open";
                        }
                    } else {
                        estimateStatus = "Paid";
                    }
                    if (!"Paid".equals(estimateStatus)) {
                        dueCalendar.setTime(AppUtils.parseDate(estimate.getDueDate()));
                        // The row stays "Open" when the due time is now or later, or when the
                        // whole-day counts (milliseconds divided into days) are equal. For
                        // example, today at day 19000 and due at day 19000 gives 0, which is
                        // "Open". A due date one or more days earlier gives "Overdue".
                        if (dueCalendar.getTimeInMillis() > today.getTimeInMillis()
                                || dueCalendar.getTimeInMillis() == today.getTimeInMillis()
                                || today.getTimeInMillis() / 3600L / 24L / 1000L
                                - dueCalendar.getTimeInMillis() / 3600L / 24L / 1000L != 1L && today.getTimeInMillis()
                                / 3600L / 24L / 1000L - dueCalendar.getTimeInMillis() / 3600L / 24L / 1000L == 0L) {
                            estimateStatus = "Open";
                        } else {
                            estimateStatus = "Overdue";
                        }
                    }
                }
                estimate.setTotalMoney(AppUtils.formatAmount(total));
                estimate.setBalanceDue(AppUtils.formatAmount(balance));
                estimate.setStatus(estimateStatus);
                updatedEstimates.add(estimate);
            }
        }
        for (InvoiceDao dao : updatedEstimates) {
            app.getDatabaseAccess().updateInvoice(dao);
        }
    }

    /**
     * Builds six export and image folders under the app root and creates any that are missing;
     * mkdirs is only attempted when the folder does not exist, and its result is not checked.
     */
    private void initPaths() {

        estimateTitle= InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/download";
        listTitle=InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/Invoices_PDF/";
        draftTitle=InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/Estimate_PDF/";
        sentTitle =InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/PurchaseOrders_PDF/";
        shareMessage=InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/CreditMemos_PDF/";
        publicPdfPath =InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/invoicesPhoto/InvoiceOriginalImage/";
        publicImageFile =  new File(estimateTitle);
        if (!publicImageFile.exists()) {
            publicImageFile.mkdirs();
        }
        tempPdfFile =  new File(listTitle);
        if (!tempPdfFile.exists()) {
            tempPdfFile.mkdirs();
        }
        tempImageFile =  new File(draftTitle);
        if (!tempImageFile.exists()) {
            tempImageFile.mkdirs();
        }
        shareFile =  new File(sentTitle);
        if (!shareFile.exists()) {
            shareFile.mkdirs();
        }
        exportDir =  new File(shareMessage);
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }
        // cacheFile is static, so this path is shared by every instance of the fragment and is
        // overwritten by whichever instance calls initPaths last.
        cacheFile =  new File(publicPdfPath);
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }
    }

    /**
     * Reloads all clients from the database and sorts them before display; the adapter keeps a
     * reference to the same list, so the list is cleared and refilled in place rather than
     * replaced.
     */
    private void refreshClients() {

        clients.clear();
        clients.addAll(dbHelper.getAllClients());
        sortClientsByAccessDate(clients);

        // The adapter is created once and then only notified, because it holds the clients list
        // passed here; assigning a new list would leave the adapter showing stale rows.
        if(invoiceAdapter == null) {
            invoiceAdapter = new ClientListAdapter(activity,clients,prefs, this,4);
            clientsList.setAdapter(invoiceAdapter);
        }else {
            invoiceAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Same in-place reload as refreshClients, applied to items sorted by name; taxType is read
     * only when the adapter is first created, so a later change to taxType does not reach an
     * existing adapter.
     */
    private void refreshItems() {

        items.clear();
        items.addAll(dbHelper.getAllItems());
        sortItemsByName(items);

        if(itemsAdapter == null) {
            itemsAdapter = new ItemListAdapter(activity,items,prefs, app,actionHelper,taxType);
            itemsList.setAdapter(itemsAdapter);
        }else {
            itemsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the folder of each selected document, marks it changed and unsynced, saves it
     * locally, then sends the whole batch to sync; nothing happens when the selection is empty.
     */
    private void markSelectedInvoicesDeleted() {
        if (selectedInvoices.size()>0){
            for (int i = 0; i < selectedInvoices.size(); i++) {
                selectedInvoices.get(i).setAccessDate(AppUtils.formatDate(new Date()));
                selectedInvoices.get(i).setSyncStatus(0);
                selectedInvoices.get(i).setUpdataTag(1);
                selectedInvoices.get(i).setBelongFolderID("");
                dbHelper.updateInvoice(selectedInvoices.get(i));
            }
            SyncManager.uploadInvoices(prefs,selectedInvoices,app);
            // Message 0 is posted only after all updates and the sync call, so the handler sees
            // the final state of every selected document.
            handler.sendEmptyMessage(0);
        }
    }

    // A sync status of 2 saves without requiring a client or any line
    private void leaveInvoice(int syncStatus) {
        // Outside the status-2 path, saving requires an open edit that is not disabled; otherwise
        // the call does nothing and shows no alert.
        if(syncStatus == 2 || (!saveDisabled && isEditing)) {

            if (syncStatus == 2 || clientSelected) {

                // Reached with no lines and a status other than 2, the item alert is shown and
                // nothing is written.
                if(syncStatus == 2 || logs.size() !=0) {
                    InvoiceDao invoice = new InvoiceDao();
                    invoice.setInvoiceID(invoiceId);
                    invoice.setObjectId(objectId);
                    invoice.setSubTotalNum(AppUtils.formatMoney(subTotal));
                    invoice.setDueDate(dueDate);

                    invoice.setDiscount(AppUtils.formatMoney(discount));
                    invoice.setDiscountPercent(AppUtils.formatMoney(discountPercent));

                    invoice.setMyCompoundTaxAbbr(compoundTaxAbbr);
                    // The display label "Credit Memos" is stored as "CreditMemos"; the prefix
                    // branch below accepts both spellings because invoiceType itself is not
                    // changed.
                    if ("Credit Memos".equals(invoiceType)){
                        invoice.setInvoiceType("CreditMemos");
                    }else {
                        invoice.setInvoiceType(invoiceType);
                    }

                    invoice.setMySingleTaxAbbr(singleTaxAbbr);
                    invoice.setIsSent(isSent);
                    String prefix = "";

                    if ("Invoice".equals(invoiceType)) {
                        prefix = "INV ";
                        // Stays -1 when the current term label matches none of the known terms,
                        // and -1 is passed to toTermCode as is; when several match, the last index
                        // wins.
                        int paymentType = -1;
                        String[] paymentTermArray = AppUtils.getPaymentTerms(activity);
                        for (int k = 0; k < paymentTermArray.length; k++) {
                            if (AppUtils.getTermLabel(activity,paymentTerms).equals(paymentTermArray[k])) {
                                paymentType = k;
                            }
                        }
                        invoice.setInvoiceTerms("" + AppUtils.toTermCode(paymentType));
                        invoice.setStatus(status);
                        // Marks the invoice paid once the paid amount reaches the total as rounded
                        // by formatMoney; for example, a total of 100.004 rounded to 100.00 is
                        // fully covered by a payment of 100.00.
                        if(Double.valueOf(paidAmount)>=Double.valueOf(AppUtils.formatMoney(Double.valueOf(totalMoney)))){
                            invoice.setStatus("Paid");
                        }
                    } else if ("Estimates".equals(invoiceType)) {
                        prefix = "EST ";
                        invoice.setInvoiceTerms("0");
                        invoice.setStatus(status);
                    } else if ("Purchase Orders".equals(invoiceType)) {
                        prefix = "PO ";
                        invoice.setInvoiceTerms("0");
                        invoice.setStatus(status);
                    } else if ("Credit Memos".equals(invoiceType)||"CreditMemos".equals(invoiceType)) {
                        prefix = "CM ";
                        invoice.setInvoiceTerms("0");
                        invoice.setStatus(status);
                    }


                    // The item map is reloaded from the database on every save, so the
                    // insert-or-update choice below reflects rows written by earlier saves.
                    itemsById.clear();
                    itemsById.putAll(dbHelper.getItemsMap());
                    deletedItems.clear();
                    deletedLogs.clear();
                    deletedExpenses.clear();
                    deletedTimes.clear();
                    deletedPayHistories.clear();
                    for (int j = 0; j < items2.size(); j++) {
                        // Items with no name or no rate are skipped and neither inserted nor
                        // updated.
                        if(items2.get(j).getItemName()!=null && items2.get(j).getItemRate()!=null){
                            boolean itemExists = itemsById.get(items2.get(j).getItemsDBID()) != null;
                            if(itemExists) {
                                dbHelper.updateItem(items2.get(j));
                            }else  {
                                items2.get(j).setDataCreationVersion(AppUtils.getAppVersion(activity));
                                dbHelper.insertItem(items2.get(j));
                            }
                        }
                    }

                    String logses = "";
                    // Walks logs and items2 with the same index i, so both lists must have the
                    // same length and order; a shorter items2 throws IndexOutOfBoundsException
                    // here.
                    for (int i = 0; i < logs.size(); i++) {
                        // Time and expense lines mark their unbilled source entries as billed to this document
                        if(logs.get(i).getLogStatus()!=null && ("Time".equals(logs.get(i).getLogStatus())||"Expense".equals(logs.get(i).getLogStatus()))){
                            if("Time".equals(logs.get(i).getLogStatus())) {
                                for (int j = 0; j < timeEntries.size(); j++) {
                                    // A time entry is claimed only when it has no client or no
                                    // invoice number, so entries already billed to another
                                    // document are left untouched.
                                    if(items2.get(i).getItemsDBID()!=null && !"".equals(items2.get(i).getItemsDBID()) && timeEntries.get(j).getTimeID().equals(items2.get(i).getItemsDBID())){
                                        if (timeEntries.get(j).getWhichClient()==null||"".equals(timeEntries.get(j).getWhichClient())||timeEntries.get(j).getInvoiceNum()==null||"".equals(timeEntries.get(j).getInvoiceNum())){
                                            timeEntries.get(j).setWhichClient(clientId);
                                            timeEntries.get(j).setTimeClientCompanyName(clientCompanyName);
                                            timeEntries.get(j).setWhichInvoiceID(invoiceId);
                                            timeEntries.get(j).setStatus("Billed");
                                            timeEntries.get(j).setUpdataTag(1);
                                            timeEntries.get(j).setAccessDate(AppUtils.formatDate(new Date()));
                                            // The stored number joins the type prefix and the
                                            // on-screen number; for example "EST " and "0012" give
                                            // "EST 0012".
                                            timeEntries.get(j).setInvoiceNum(prefix+invoiceNumView.getText().toString().trim());
                                            dbHelper.updateTime(timeEntries.get(j));
                                            deletedTimes.add(timeEntries.get(j));
                                        }
                                    }
                                }
                            } else if("Expense".equals(logs.get(i).getLogStatus())) {
                                if (items2.get(i).getItemsDBID()!=null&&!"".equals(items2.get(i).getItemsDBID())){
                                    // The item's DB ID can hold several expense IDs separated by
                                    // commas, for example "e1,e2"; blank parts are skipped.
                                    String[] expensesIds = items2.get(i).getItemsDBID().split(",");
                                    for(int m = 0;expensesIds.length>m;m++){
                                        for (int j = 0; j < expenses.size(); j++) {
                                            if(expensesIds[m]!=null && !"".equals(expensesIds[m]) && expenses.get(j).getExpenseID().equals(expensesIds[m])){
                                                if (expenses.get(j).getWhichClient()==null||"".equals(expenses.get(j).getWhichClient())||expenses.get(j).getInvNum()==null||"".equals(expenses.get(j).getInvNum())){
                                                    expenses.get(j).setWhichClient(clientId);
                                                    expenses.get(j).setExpClientCompanyName(clientCompanyName);
                                                    expenses.get(j).setWhichInvoiceID(invoiceId);
                                                    expenses.get(j).setStatus("Billed");
                                                    expenses.get(j).setUpdataTag(1);
                                                    expenses.get(j).setAccessDate(AppUtils.formatDate(new Date()));
                                                    expenses.get(j).setInvNum(prefix+invoiceNumView.getText().toString().trim());
                                                    dbHelper.updateExpense(expenses.get(j));
                                                    deletedExpenses.add(expenses.get(j));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }


                        // A log already known to the database is updated and its sort position is
                        // set to its index; a known log with an empty ID is detached and inserted
                        // again under a new ID.
                        boolean updata = logsById.get(logs.get(i).getLogsID()) != null;
                        logs.get(i).setBelongInvoiceID(invoiceId);
                        if (updata) {
                            logs.get(i).setSortTag(i+"");
                            logs.get(i).setSyncStatus(0);
                            logs.get(i).setUpdataTag(1);
                            logs.get(i).setObjectId(null);
                            if (logs.get(i).getLogsID().equals("")) {
                                dbHelper.deleteLog(logs.get(i));
                                logs.get(i).setLogsID(app.generateUuid());
                                logs.get(i).setUpdataTag(1);
                                logs.get(i).setDataCreationVersion(AppUtils.getAppVersion(activity));
                                dbHelper.insertLog(logs.get(i));
                            } else {
                                dbHelper.updateLog(logs.get(i));
                            }
                        }
                          else  {
                              logs.get(i).setDataCreationVersion(AppUtils.getAppVersion(activity));
                              dbHelper.insertLog(logs.get(i));
                          }
                        deletedLogs.add(logs.get(i));
                        // Builds a comma-terminated list of IDs; for example two logs "a" and "b"
                        // give "a,b,", with the trailing comma kept.
                        logses = logses + logs.get(i).getLogsID()+",";
                    }

                    // Always true here when the status is not 2; the previous hasLogs value is
                    // kept only for a status-2 save with no lines.
                    if(logs.size() !=0){
                        invoice.setHasLogs(logses);
                    }else {
                        invoice.setHasLogs(hasLogs);
                    }


                    invoice.setCreateDate(createDate);
                    invoice.setInvoiceNum(invoiceNumView.getText().toString().trim());

                    // Attachments are renamed after the invoice ID and their position
                    for (int j = 0; j < attachments.size(); j++) {
                        // Attachments are renamed to "<invoiceID>_<index>_.jpg"; the path is
                        // updated only when the rename target differs and the source exists, and a
                        // failed renameTo is not detected.
                        File uri = new File(attachments.get(j).getImagePath());

                        if(ParseUser.getCurrentUser()==null) {
                            invoicePhotoDir = InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/invoicesPhoto";
                        }                        File file = new File(invoicePhotoDir + "/" + invoice.getInvoiceID() + "_" + j + "_.jpg");
                        if(uri.exists()&&!uri.getPath().equals(file.getPath()))
                        {   uri.renameTo(file);
                            attachments.get(j).setImagePath(file.getPath());
                        }                        switch (j) {
                            case 0:
                                invoice.setInvoiceImage0(attachments.get(j).getImagePath());
                                invoice.setImageZeroName(attachments.get(j).getImageName());
                                invoice.setImageZeroDescription(attachments.get(j).getImageDescription());
                                break;
                            case 1:
                                invoice.setInvoiceImage1(attachments.get(j).getImagePath());
                                invoice.setImageOneName(attachments.get(j).getImageName());
                                invoice.setImageOneDescription(attachments.get(j).getImageDescription());
                                break;
                            case 2:
                                invoice.setInvoiceImage2(attachments.get(j).getImagePath());
                                invoice.setImageTwoName(attachments.get(j).getImageName());
                                invoice.setImageTwoDescription(attachments.get(j).getImageDescription());
                                break;
                            case 3:
                                invoice.setInvoiceImage3(attachments.get(j).getImagePath());
                                invoice.setImageThreeName(attachments.get(j).getImageName());
                                invoice.setImageThreeDescription(attachments.get(j).getImageDescription());
                                break;
                            default:
                                break;
                        }
                    }


                    String payHistoryIds = "";
                    // payHistories is never initialised in this class, so it must be assigned
                    // before a save or this loop throws NullPointerException.
                    for (int i = 0; i < payHistories.size(); i++) {
                        payHistoryIds = payHistoryIds + payHistories.get(i).getPayHistoryID() + ",";
                        deletedPayHistories.add(payHistories.get(i));
                    }
                    invoice.setHasPayHistorys(payHistoryIds);


                    invoice.setSyncStatus( syncStatus);
                    invoice.setUpdatedAt(filterQuery);
                    invoice.setMySingleTaxNum(AppUtils.formatRate(singleTaxAmount));
                    invoice.setMycompoundTaxNum(AppUtils.formatRate(compoundTaxAmount));
                    // The value 4 replaces 0 on the field as well as on the saved record, so later
                    // saves in the same fragment also see 4.
                    if (taxType==0){
                        taxType = 4;
                    }
                    invoice.setInvTaxType(taxType);
                    if (useSubTaxTwo){
                        invoice.setInvUseSubTaxTwo(1);
                    }else {
                        invoice.setInvUseSubTaxTwo(0);
                    }

                    if (useWithHolding){
                        invoice.setInvUseWithHolding(1);
                    }else {
                        invoice.setInvUseWithHolding(0);
                    }

                    if (perItemInclusive){
                        invoice.setInvPerItemInclusive(1);
                    }else {
                        invoice.setInvPerItemInclusive(0);
                    }

                    invoice.setInvTaxOneTotal(taxOneTotal);
                    invoice.setInvTaxTwoTotal(taxTwoTotal);
                    invoice.setInvDeductedAbbr(deductedAbbr);
                    invoice.setInvDeductedTax(deductedTax);
                    invoice.setInvDeductedTaxTotal(deductedTaxTotal);
                    invoice.setInvPerItemTaxTotal(perItemTaxTotal);

                    invoice.setAccessDate(AppUtils.formatDate(new Date()));
                    invoice.setCreditMoney(AppUtils.formatMoney(creditMoney));
                    invoice.setWithHoldingTax(AppUtils.formatRate(withHoldingTax));
                    invoice.setWithHoldingMoney(AppUtils.formatMoney(withHoldingMoney));
                    invoice.setBelongFolderID(folderId);
                    invoice.setShippingMoney(AppUtils.formatMoney(shippingMoney));
                    invoice.setShipDate(shipDate);
                    invoice.setShipTracking(shipTracking);
                    invoice.setShipVia(shipVia);
                    invoice.setShipFOB(shipFob);

                    invoice.setSortDate(sortDate);
                    invoice.setFirstInvoiceTaxInclusive(firstTaxInclusive);
                    invoice.setSecondInvoiceTaxInclusive(secondTaxInclusive);


                    invoice.setNote(noteView.getText().toString().trim());
                    invoice.setBalanceDue(AppUtils.formatMoney(balanceDue));
                    invoice.setPaidNum(AppUtils.formatMoney(paidAmount));
                    invoice.setSentStatus(sentStatus);
                    invoice.setSmsSentStatus(smsSentStatus);
                    invoice.setConstantCreateDate(constantCreateDate);
                    invoice.setInCompanys(inCompanys);
                    invoice.setWhoHas(clientId);
                    invoice.setTotalMoney(AppUtils.formatMoney(totalMoney));

                    invoice.setUpdataTag(1);
                    // The signature image is renamed after the invoice ID
                    if(invoiceSign!=null && !"".equals(invoiceSign)) {
                        File uri = new File(invoiceSign);
                        // contains throws NullPointerException if invoiceSignDir is still null
                        // when a signature path is present.
                        if (!invoiceSign.contains(invoiceSignDir)) {
                            invoiceSignDir = InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/invoicesPhoto";
                        }
                        if (ParseUser.getCurrentUser() == null) {
                            invoiceSignDir = InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/invoicesPhoto";
                        }

                        // The signature is renamed to "<invoiceID>_sign.png"; when the source is
                        // missing or already at that path, the stored value stays as it was.
                        File file = new File(invoiceSignDir + "/" + invoice.getInvoiceID() + "_sign.png");
                        if (uri.exists() && !uri.getPath().equals(file.getPath())) {
                            uri.renameTo(file);
                            invoiceSign = file.getPath();
                        }
                    }
                    invoice.setInvoiceSign(invoiceSign);
                    // With no client selected, as on a status-2 save, the client fields on the
                    // document are left unset.
                    if (client!=null) {
                        invoice.setBelongClientID(client.getClientDBID());
                        invoice.setInvoiceClientCompanyName(client.getCompany());
                        invoice.setInvoiceClientContactName(client.getContactName());
                        invoice.setInvoiceClientPhoneStr(client.getNowPhone());
                        invoice.setInvoiceClientMobileStr(client.getNowMobile());
                        invoice.setInvoiceClientFaxStr(client.getFax());
                        invoice.setInvoiceClientWebsiteStr(client.getWebsite());
                        invoice.setInvoiceClientEmailStr(client.getEmail());
                        invoice.setInvoiceClientBillingAreaAddress(client.getBillingAreaAddress());
                        invoice.setInvoiceClientBillingCityAddress(client.getBillingCityAddress());
                        invoice.setInvoiceClientBillingCountryAddress(client.getBillingCountryAddress());
                        invoice.setInvoiceClientShippingName(client.getShippingTo());
                        invoice.setInvoiceClientShippingAreaAddress(client.getShippingAreaAddress());
                        invoice.setInvoiceClientShippingCityAddress(client.getShippingCityAddress());
                        invoice.setInvoiceClientShippingCounrtyAddress(client.getShippingCounrtyAddress());
                        invoice.setInvoiceClientNoteStr(client.getNote());
                    }



                    invoice.setDataUpdateVersion(dataUpdateVersion);
                    invoice.setDataCreationVersion(dataCreationVersion);
                    // The document is saved locally before the sync call, so sync works from the
                    // stored record together with the lists gathered above.
                    dbHelper.updateInvoice(invoice);

                    SyncManager.uploadInvoiceWithDetails(prefs,invoice, deletedLogs, deletedItems, deletedExpenses, deletedTimes, deletedPayHistories, app);


                    // The working lists are cleared only after the sync call, since deletedLogs
                    // holds the same log objects that were passed to sync.
                    logs.clear();
                    items2.clear();
                    attachments.clear();
                    // Resetting the edit-state flag to 0 marks that no document is being edited;
                    // commit writes it synchronously before the UI changes below.
                    prefsEditor.putInt("currentInvoiceEditStates", 0);
                    prefsEditor.commit();
                    savedInvoiceId = invoice.getInvoiceID();
                    isEditing = false;
                    deleteIcon.setEnabled(false);
                    deleteIcon.setVisibility(View.GONE);
                    openPanel();
                    AppLog.logDebug("Overdue:"+invoice.getStatus());
                    setupFolderView();
                }else {
                    // Shown when a client is selected but the document has no lines.
                    DialogUtils.showAlert(activity, activity.getResources().getString(R.string.item));
                }


            } else {
                // Shown when the document has no client and the status is not 2.
                DialogUtils.showAlert(activity, activity.getResources().getString(R.string.client));
            }
        }

    }

    private void buildAndSaveClient() {
        ClientDao client = new ClientDao();
        // Finds which entry of the AppUtils.j0 list matches the shown terms text; if none matches,
        // k stays -1 and that value is passed on to AppUtils.a.
        int k=-1;
        for (int i = 0; i < AppUtils.j0(activity).length; i++) {
            if(termsText.getText().toString().trim().equals(AppUtils.j0(activity)[i]))
                k=i;
        }
        // The later match wins if the list holds the same text twice, because the loop does not
        // break on a match.
        client.setTerms(""+AppUtils.a(k));
        client.setContactName(contactNameEdit.getText().toString().trim());
        client.setBillingAreaAddress(address1Edit.getText().toString().trim());
        client.setBillingCityAddress(address2Edit.getText().toString().trim());
        client.setShippingCounrtyAddress(shipping3Edit.getText().toString().trim());
        client.setAccessDate(AppUtils.n(new Date()));
        client.setNote(noteEdit.getText().toString().trim());
        client.setIsDelete(0);
        client.setNowPhone(phoneEdit.getText().toString().trim());
        client.setNowMobile(mobileEdit.getText().toString().trim());
        client.setShippingAreaAddress(shipping1Edit.getText().toString().trim());
        client.setBillingCountryAddress(address3Edit.getText().toString().trim());
        client.setWebsite(websiteEdit.getText().toString().trim());
        client.setShippingCityAddress(shipping2Edit.getText().toString().trim());
        client.setEmail(emailEdit.getText().toString().trim());
        client.setCompany(companyEdit.getText().toString().trim());
        client.setFax(faxEdit.getText().toString().trim());
        client.setShippingTo(shipToEdit.getText().toString().trim());
        // The update tag of 1 marks this record as locally changed before it is handed to the sync
        // step below.
        client.setUpdataTag(1);
        // Sync identity, object id, update time and version counters are copied from the client at
        // clientPosition, so the saved record updates that client rather than creating a new one.
        // clients must hold an entry at clientPosition, or get() throws.
        client.setSyncStatus(clients.get(clientPosition).getSyncStatus());
        client.setClientDBID(clients.get(clientPosition).getClientDBID());
        client.setObjectId(clients.get(clientPosition).getObjectId());
        client.setUpdatedAt(clients.get(clientPosition).getUpdatedAt());
        client.setDataCreationVersion(clients.get(clientPosition).getDataCreationVersion());
        client.setDataUpdateVersion(clients.get(clientPosition).getDataUpdateVersion());
        // The client is saved first, then queued for sync, then shown; the UI is refreshed from
        // the object just built, not re-read from the database.
        app.getDatabaseAccess().insertClient(client);
        SyncManager.uploadClient(client, app);
        bindClient(client);
        refreshClients();
    }

    /**
     * Switches the detail panel between read-only (edit state 0) and editable (edit state 1),
     * based on the "currentInvoiceEditStates" preference. Any other stored value leaves the views
     * as they are.
     */
    private void updateEditState() {
        if(prefs.getInt("currentInvoiceEditStates", 0) == 0){

            deleteIcon.setEnabled(false);
            deleteIcon.setVisibility(View.GONE);
            addClientOrItemsLayout.setVisibility(View.GONE);
            bottomLayout3.setVisibility(View.GONE);
            dateLayout.setEnabled(false);
            addItemText.setEnabled(false);
            addClientLayout.setEnabled(false);
            addItemLayout.setEnabled(false);
            addClientIcon.setEnabled(false);

            vatLayout.setEnabled(false);
            tax2Layout.setEnabled(false);
            deductedLayout.setEnabled(false);
            adjustmentLayout.setEnabled(false);
            businessLayout.setEnabled(false);
            addAttachmentLayout.setEnabled(false);

            discountLayout.setEnabled(false);
            discountCancelIcon.setEnabled(false);
            bodyLayout.setEnabled(false);
            taxLayout.setEnabled(false);
            creditLayout.setEnabled(false);

            closeIcon.setEnabled(false);
            drawerContent.setEnabled(false);

            recyclerView.setEnabled(false);

            // In read-only mode the read-only row list is shown and the editable recyclerView is
            // hidden; edit mode swaps the two back.
            pageRowList.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            addAttachmentLayout.setVisibility(View.GONE);
            addItemLayout.setVisibility(View.GONE);

            addItemIcon2.setVisibility(View.GONE);

            discountIcon.setVisibility(View.GONE);
            // discountAmount is reset and then overwritten with discount further down, whether or
            // not the discount row is shown. With discount 0 it therefore ends as 0.
            discountAmount = 0.0;
            // The discount row is shown only when there is a positive discount value. A discount
            // of 0 hides it even if a percent is set.
            if (Double.valueOf(discountPercent)>=0 && Double.valueOf(discount)>0){
                discountLayout.setVisibility(View.VISIBLE);
            }else{
                discountLayout.setVisibility(View.GONE);
            }

            discountAmount = Double.valueOf(discount);
            discountLabel.setText(activity.getResources().getString(R.string.discount) + "("+ AppUtils.v0(Double.valueOf(discountPercent))+"%)");

            discountAmountText.setText(AppUtils.M0(prefs.getString("setting_currency", "$"),AppUtils.T(Double.valueOf(discount))));
            amountText2.setText(AppUtils.M0(prefs.getString("setting_currency", "$"),AppUtils.T(Double.valueOf(withHoldingMoney))));
            discountText.setText("("+ AppUtils.m0(Double.valueOf(withHoldingTax))+"%)");

            // The credit row is hidden only when creditMoney is exactly 0. The paid text is still
            // filled in, so it stays current if the row is shown later.
            if (Double.valueOf(creditMoney) == 0){
                creditLayout.setVisibility(View.GONE);
            }else{
                creditLayout.setVisibility(View.VISIBLE);
            }
            amountPaidText.setText(AppUtils.M0(prefs.getString("setting_currency", "$"),AppUtils.T(Double.valueOf(creditMoney))));

            headerLayout.setBackgroundColor(activity.getResources().getColor(R.color.draft));

            // INVISIBLE rather than GONE keeps the space of these icons in the layout, so the rows
            // do not shift between modes.
            discountCancelIcon.setVisibility(View.INVISIBLE);
            closeIcon.setVisibility(View.INVISIBLE);



            discountAmountText.setTextColor(activity.getResources().getColor(R.color.black));
            headerText2.setTextColor(activity.getResources().getColor(R.color.black));
            drawerTitleText.setTextColor(activity.getResources().getColor(R.color.black));
            listItemText.setTextColor(activity.getResources().getColor(R.color.black));
            deductedRateText.setTextColor(activity.getResources().getColor(R.color.black));
            adjustmentAmount.setTextColor(activity.getResources().getColor(R.color.black));
            amountText2.setTextColor(activity.getResources().getColor(R.color.black));
            amountPaidText.setTextColor(activity.getResources().getColor(R.color.black));



        }else if(prefs.getInt("currentInvoiceEditStates", 0) == 1){
            // In edit mode discountAmount only takes the discount when the row is shown; otherwise
            // it stays 0 and the add-discount icon is offered instead.
            discountAmount = 0.0;
            if (Double.valueOf(discountPercent)>=0 && Double.valueOf(discount)>0){
                discountAmount = Double.valueOf(discount);
                discountLayout.setVisibility(View.VISIBLE);
                discountLabel.setText(activity.getResources().getString(R.string.discount) + "("+ AppUtils.v0(Double.valueOf(discountPercent))+"%)");
                discountAmountText.setText(AppUtils.M0(prefs.getString("setting_currency", "$"),AppUtils.T(Double.valueOf(discount))));
            }else{
                discountIcon.setVisibility(View.VISIBLE);
                discountLayout.setVisibility(View.GONE);
                discountAmountText.setText(prefs.getString("setting_currency", "$")+"0.00");
            }
            amountText2.setText(AppUtils.M0(prefs.getString("setting_currency", "$"),AppUtils.T(Double.valueOf(withHoldingMoney))));
            discountText.setText("("+ AppUtils.m0(Double.valueOf(withHoldingTax))+"%)");


            if (Double.valueOf(creditMoney) == 0){
                creditLayout.setVisibility(View.GONE);
            }else{
                creditLayout.setVisibility(View.VISIBLE);
            }
            amountPaidText.setText(AppUtils.M0(prefs.getString("setting_currency", "$"),AppUtils.T(Double.valueOf(creditMoney))));

            deleteIcon.setEnabled(true);
            deleteIcon.setVisibility(View.VISIBLE);
            addClientOrItemsLayout.setVisibility(View.VISIBLE);
            bottomLayout3.setVisibility(View.GONE);
            dateLayout.setEnabled(true);
            addItemText.setEnabled(true);
            addClientLayout.setEnabled(true);
            addItemLayout.setEnabled(true);
            addClientIcon.setEnabled(true);

            vatLayout.setEnabled(true);
            tax2Layout.setEnabled(true);
            deductedLayout.setEnabled(true);
            adjustmentLayout.setEnabled(true);
            businessLayout.setEnabled(true);
            addAttachmentLayout.setEnabled(true);

            discountLayout.setEnabled(true);
            discountCancelIcon.setEnabled(true);
            bodyLayout.setEnabled(true);
            taxLayout.setEnabled(true);
            creditLayout.setEnabled(true);

            closeIcon.setEnabled(true);
            drawerContent.setEnabled(true);

            recyclerView.setEnabled(true);

            recyclerView.setVisibility(View.VISIBLE);
            pageRowList.setVisibility(View.GONE);
            // Attachments are capped at 4: the add-attachment row is hidden once four are present.
            // If attachments is null, the row keeps its previous visibility.
            if (attachments!=null){
                if (attachments.size() == 4){
                    addAttachmentLayout.setVisibility(View.GONE);
                }else{
                    addAttachmentLayout.setVisibility(View.VISIBLE);
                }
            }

            addItemLayout.setVisibility(View.VISIBLE);
            addItemIcon2.setVisibility(View.VISIBLE);

            headerLayout.setBackgroundColor(getResources().getColor(R.color.draft));

            discountCancelIcon.setVisibility(View.VISIBLE);
            closeIcon.setVisibility(View.VISIBLE);

            discountAmountText.setTextColor(activity.getResources().getColor(R.color.sent));
            drawerTitleText.setTextColor(activity.getResources().getColor(R.color.sent));
            listItemText.setTextColor(activity.getResources().getColor(R.color.sent));
            deductedRateText.setTextColor(activity.getResources().getColor(R.color.sent));
            adjustmentAmount.setTextColor(activity.getResources().getColor(R.color.sent));
            headerText2.setTextColor(activity.getResources().getColor(R.color.sent));
            amountText2.setTextColor(activity.getResources().getColor(R.color.sent));
            amountPaidText.setTextColor(activity.getResources().getColor(R.color.sent));

        }
    }

    /**
     * Three choices in this order: Save calls saveInvoice(0), Don't save resets the estimate
     * state, and Cancel only closes the dialog. The which index follows the order of the item
     * array.
     */
    private void showSaveDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String[] item = {((Activity) activity).getResources().getString(R.string.save), ((Activity) activity).getResources().getString(R.string.dontsave), ((Activity) activity).getResources().getString(R.string.cancel)};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.dialog_items_layout, R.id.dialog_tv, item);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {

                    case 0:
                        dialog.dismiss();
                        saveInvoice(0);
                        break;
                    case 1:
                        dialog.dismiss();
                        resetEstimateState();
                        break;
                    case 2:
                        dialog.dismiss();
                        break;
                }

            }
        });

        builder.create().show();
    }

    private void sendEmail() {
        // Does nothing unless AppUtils.V0() returns true. If no app handles mailto, a toast is
        // shown instead of crashing.
        if (AppUtils.V0()){
            Intent intent;
            try {
                intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"+clientEmailText.getText().toString().trim()));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity,activity.getResources().getString(R.string.cannofindmail),Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private void shareInvoiceEmail(){
        // This probe intent is only used to list the apps that accept multiple PDFs. A fresh
        // intent is built for each app found.
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Tinyinvoice_");


        shareIntent.setType("application/pdf");
        List<Intent> shareIntentList = new ArrayList<>();

        List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(shareIntent, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo resolveInfo : resInfo) {
                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.setType("application/pdf");

                // The subject and body are built only when there is at least one PDF. The subject
                // uses the first file name, for example "EST-001.pdf from" followed by the company
                // name.
                if(pdfFiles.size()!=0){
                    intent.putExtra(Intent.EXTRA_SUBJECT, pdfFiles.get(0).getName() + " from "+ prefs.getString("currentCompany_Name",""));
                    String greeting = "";
                    // A greeting preference set to "None" suppresses the greeting; otherwise the
                    // stored greeting is used, with "Hi" as the default.
                    if(!prefs.getString("setting_defaultemail_greeting","Hi").equals("None")){
                        greeting = prefs.getString("setting_defaultemail_greeting","Hi");
                    }

                    String totalmoney = "";
                    if(totalText.getText().toString().trim() != null){
                        totalmoney = totalText.getText().toString().trim();
                    }

                    String paidMoney = "";
                    // The paid amount is added to the body only while the credit row is visible,
                    // so a hidden zero credit never appears in the email.
                    if(creditLayout.getVisibility()==View.VISIBLE && amountPaidText.getText().toString().trim() != null){
                        paidMoney = amountPaidText.getText().toString().trim();
                    }

                    // Starts from the invoice wording, so an unrecognised invoiceType falls back
                    // to it. Credit memos accept both spellings of the type name.
                    String oldString= activity.getResources().getString(R.string.email_stye1_invoice);
                    if ("Invoice".equals(invoiceType)){
                        oldString =  activity.getResources().getString(R.string.email_stye1_invoice);
                    }else if ("Estimates".equals(invoiceType)){
                        oldString =  activity.getResources().getString(R.string.email_stye1_estimate);
                    }else if ("Purchase Orders".equals(invoiceType)){
                        oldString =  activity.getResources().getString(R.string.email_stye1_po);
                    }else if ("Credit Memos".equals(invoiceType) || "CreditMemos".equals(invoiceType)){
                        oldString =  activity.getResources().getString(R.string.email_stye1_cm);
                    }
                    String EmailBody = oldString+ totalmoney;
                    if (!"".equals(paidMoney)){
                        EmailBody +=  activity.getResources().getString(R.string.email_stye2) + paidMoney;
                    }
                    EmailBody +=  ".";
                    String comments = prefs.getString("setting_defaultemail_comments",activity.getResources().getString(R.string.thankyou));
                    String businessName = prefs.getString("currentCompany_Name","");
                    intent.putExtra(Intent.EXTRA_TEXT, AppUtils.I0(greeting,EmailBody,comments,businessName));
                }else{
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Tinyinvoice_");
                }
                // only mail clients are offered in the chooser
                if (resolveInfo.activityInfo.packageName.toLowerCase().contains("mail") ||
                        resolveInfo.activityInfo.name.toLowerCase().contains("mail") ||
                        resolveInfo.activityInfo.packageName.toLowerCase().contains("inbox") ||
                        resolveInfo.activityInfo.packageName.toLowerCase().contains("com.fsck.k9") ||
                        resolveInfo.activityInfo.packageName.toLowerCase().contains("outlook")) {

                    // Recipients are added only if the first address from app.getEmailRecipients() is non-empty.
                    // The whole array is passed, not just its first entry.
                    if(app.getEmailRecipients()[0]!=null && !app.getEmailRecipients()[0].equals("")){
                        intent.putExtra(Intent.EXTRA_EMAIL, app.getEmailRecipients());
                    }

                    // The preference keys are spelled "defualt"; they must match exactly as
                    // written where they are stored.
                    if(!prefs.getString("defualtEmailCc","").equals("")){
                        intent.putExtra(Intent.EXTRA_CC, new String[]{prefs.getString("defualtEmailCc","")});
                    }

                    if(!prefs.getString("defualtEmailBcc","").equals("")){
                        intent.putExtra(Intent.EXTRA_BCC, new String[]{prefs.getString("defualtEmailBcc","")});
                    }


                    intent.putExtra(Intent.EXTRA_STREAM, attachmentUris);

                    intent.setPackage(resolveInfo.activityInfo.packageName);
                    shareIntentList.add(intent);
                }
            }
            if (shareIntentList.size() > 0) {
                // The first mail intent becomes the chooser's main target and the rest are passed
                // as extra initial intents, so every mail app found is listed once. The result
                // comes back with request code 333.
                Intent chooserIntent = Intent.createChooser(shareIntentList.remove(0), "Export");
                chooserIntent.putExtra(
                        Intent.EXTRA_INITIAL_INTENTS,
                        shareIntentList.toArray(new Parcelable[]{})
                );
                activity.startActivityForResult(chooserIntent, 333);
                AppUtils.q1(app);
            } else {
                // This toast shows when apps accept PDFs but none of them match the mail filters.
                // If no app accepts PDFs at all, the method returns silently.
                Toast.makeText(activity, getResources().getString(R.string.cannofindmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Marks the current invoice as sent after an email goes out. A server send takes the status
     * stored under "EmailSend"; a local send updates the existing status through AppUtils.E1 with
     * channel 0.
     */
    public void onEmailSent(boolean isSentFromServer) {

        isSent = 1;
        isActionLocked = true;
        AppLog.logDebug( "sendEmailSuccess:" + sentStatus);
        if(isSentFromServer){
            sentStatus = prefs.getString("EmailSend","");
        }else{
            sentStatus = AppUtils.E1(sentStatus,0);
        }
        AppLog.logDebug( "sendEmailSuccess333333:" + sentStatus);
        // isActionLocked is set to true just above, so this block always runs.
        if(isActionLocked) {
            isActionLocked = false;
            InvoiceDao newrecordData = new InvoiceDao();
            newrecordData.setInvoiceID(invoiceId);
            newrecordData.setIsSent(isSent);
            newrecordData.setUpdataTag(1);
            newrecordData.setSentStatus(sentStatus);
            AppLog.logDebug( "sendEmailSuccess:" );

            // The record holds only the id, the sent flags and the update tag, so only those
            // fields are written here. It is then queued for sync and re-read to get the full
            // stored row.
            dbHelper.updateInvoice(newrecordData);
            SyncManager.uploadInvoice(prefs, newrecordData,app);
            InvoiceDao reCurrentInvoice = dbHelper.getInvoiceById(invoiceId);
            // The check looks up currentInvoice, but the replacement is written at
            // selectedPosition. The two must refer to the same row for the list to stay correct.
            int k = invoices3.indexOf(currentInvoice);
            if (k >= 0 && reCurrentInvoice != null) {
                AppLog.logDebug( "sendEmailSuccess:" );
                invoices3.set(selectedPosition,reCurrentInvoice);
                // adapterMode chooses which of the two adapters shares invoices3 and must be
                // notified.
                if (adapterMode == 0){
                    estimatesAdapter.notifyDataSetChanged();
                }else{
                    estimatesAdapter2.notifyDataSetChanged();
                }

            }
        }
    }

    /**
     * The SMS counterpart of onEmailSent: it updates smsSentStatus through AppUtils.E1 with
     * channel 1 and saves it through x2 instead of p2.
     */
    public void onSmsSent() {
        isSent = 1;
        isActionLocked = true;
        smsSentStatus = AppUtils.E1(smsSentStatus,1);
        if(isActionLocked) {
            isActionLocked = false;
            InvoiceDao newrecordData = new InvoiceDao();
            newrecordData.setInvoiceID(invoiceId);
            newrecordData.setIsSent(isSent);
            newrecordData.setUpdataTag(1);
            newrecordData.setSmsSentStatus(smsSentStatus);

            dbHelper.updateInvoice(newrecordData);
            AppLog.logDebug( "sendEmailSuccess:");
            SyncManager.uploadInvoice(prefs, newrecordData,app);
            InvoiceDao reCurrentInvoice = dbHelper.getInvoiceById(invoiceId);
            int k = invoices3.indexOf(currentInvoice);
            if (k >= 0 && reCurrentInvoice != null) {
                invoices3.set(selectedPosition,reCurrentInvoice);
                if (adapterMode == 0){
                    estimatesAdapter.notifyDataSetChanged();
                }else{
                    estimatesAdapter2.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Hands the chosen client on to actionHelper; nothing is done with it here.
     */
    public void classListener(ClientDao clientDao) {
        actionHelper.N3(clientDao);
    }

    public void refreshInvoiceInfo() {
        if (prefs.getBoolean("current_invoice_isCopy", false)){
            sortDate = prefs.getString("copySortDate", "");
            invoiceSign = prefs.getString("copyinvoiceSgin", "");
            invoiceNumView.setText(prefs.getString("copyInvoice_info_number", ""));
        }else {
            sortDate = prefs.getString("sortDate", "");
            invoiceSign = prefs.getString("invoiceSgin", "");
            invoiceNumView.setText(prefs.getString("invoice_info_number", ""));
        }

        payHistories.clear();
        if ("Invoice".equals(invoiceType)) {

            if (prefs.getBoolean("current_invoice_isCopy", false)){
                createDate = prefs.getString("copyInvoiceDate", "");
                dueDate = prefs.getString("copyInvoiceDue", "");
                paymentTerms = prefs.getString("copyInvoiceTerms", "");

            }else {
                createDate = prefs.getString("invoiceDate", "");
                dueDate = prefs.getString("invoiceDue", "");
                paymentTerms = prefs.getString("invoiceTerms", "");
            }
            addItemText.setText(AppUtils.formatDateByIndex(AppUtils.parseDate(createDate),
                    prefs.getInt("Date_formatIndex", 5)));

            // Compare due date with today in whole days
            Calendar duecal = Calendar.getInstance();
            duecal.setTime(AppUtils.parseDate(dueDate));
            Calendar today = Calendar.getInstance();
            if (duecal.getTimeInMillis() > today.getTimeInMillis()) {

                // Both times are turned into whole days since the epoch by integer division (ms /
                // 3600 / 24 / 1000), and the day counts are subtracted. For example, a due time 30
                // hours ahead of now gives 1 when now is late in the day, but can give 2 when the
                // two instants fall on different day boundaries. Days are counted in UTC, not in
                // local time.
                if (duecal.getTimeInMillis() / 3600 / 24 / 1000
                        - today.getTimeInMillis() / 3600 / 24 / 1000 == 1) {

                    clientText.setText(activity.getResources().getString(R.string.textview_tomorrow));

                } else if (duecal.getTimeInMillis() / 3600 / 24 / 1000
                        - today.getTimeInMillis() / 3600 / 24 / 1000 == 0) {

                    clientText.setText(activity.getResources().getString(R.string.textview_today));

                } else {

                    clientText.setText(activity.getResources().getString(R.string.textview_duein) + " "
                            + (duecal.getTimeInMillis() / 3600 / 24 / 1000
                            - today.getTimeInMillis() / 3600 / 24 / 1000) + " "
                            + activity.getResources().getString(R.string.textview_days));

                }

                status = "Draft";
            } else if (duecal.getTimeInMillis() == today.getTimeInMillis()) {
                clientText.setText(activity.getResources().getString(R.string.textview_today));
                status = "Draft";
            } else {
                // Past due: a day difference of 1 shows "yesterday" and marks the invoice Overdue.
                // A difference of 0 means earlier the same UTC day, so the invoice stays Draft.
                if (today.getTimeInMillis() / 3600 / 24 / 1000 - duecal.getTimeInMillis() / 3600 / 24 / 1000 == 1) {
                    clientText.setText(activity.getResources().getString(R.string.textview_yesterday));
                    status = "Overdue";
                } else if (today.getTimeInMillis() / 3600 / 24 / 1000 - duecal.getTimeInMillis() / 3600 / 24 / 1000
                        == 0) {
                    clientText.setText(activity.getResources().getString(R.string.textview_today));
                    status = "Draft";
                } else {
                    clientText.setText(activity.getResources().getString(R.string.textview_overdueby) + " "
                            + (today.getTimeInMillis() / 3600 / 24 / 1000 - duecal.getTimeInMillis() / 3600 / 24 / 1000)
                            + " " + activity.getResources().getString(R.string.textview_days));
                    status = "Overdue";

                }
            }
            payHistories.clear();
            // Paid amount is the sum of this invoice's payment records. Each currentAmount string
            // must parse as a double, or Double.valueOf throws.
            payHistories.addAll(dbHelper.getPayHistoryForInvoice(invoiceId));

            double payhistorymoney = 0d;
            for (int i = 0; i < payHistories.size(); i++) {

                payhistorymoney = payhistorymoney + Double.valueOf(payHistories.get(i).getCurrentAmount());
            }
            // If the stored paid amount no longer matches the payment records, the screen goes
            // into edit mode (editState 1).
            if (Double.valueOf(paidAmount) != payhistorymoney) {
                isEditing = true;
                editState = 1;
            }
            if (payhistorymoney > 0) {
                balanceLayout.setVisibility(View.VISIBLE);
            }else {
                balanceLayout.setVisibility(View.GONE);
            }
            paidAmount = Double.valueOf(AppUtils.formatDecimal(payhistorymoney));
            balanceText2.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(payhistorymoney)));

            double taxfloat = 0d;
            if (taxLayout.getVisibility() != View.GONE) {
                // When taxLayout is visible, the rounded shipping amount is subtracted from the
                // total below, as taxfloat.
                taxfloat = AppUtils.roundAmount(shippingMoney);
            }
            // Amount that should be paid = formatted total - shipping (when taxLayout is shown) -
            // credit. For example, 100.00 - 5.00 - 10.00 = 85.00. A payment of 40 then leaves a
            // balance due of 45.
            double finallyShouldPaid = Double.valueOf(AppUtils.formatDecimal(Double.valueOf(totalMoney))) - Double.valueOf(taxfloat)
                    - Double.valueOf(creditMoney);

            balanceDue = finallyShouldPaid - Double.valueOf(paidAmount);
            // The balance is rounded before the test, so tiny floating-point leftovers don't keep
            // an invoice open.
            if (AppUtils.roundAmount(balanceDue) > 0) {
                balanceDueText.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(balanceDue)));

                dueText.setVisibility(View.VISIBLE);
                // The status is written back at most once per app.isNeedUpdateStatus request, and
                // only when currentInvoiceEditStates is 0. The flag is cleared first, so the
                // setupFolderView refresh below can't write the status again.
                if (app.isInvoiceChanged() && prefs.getInt("currentInvoiceEditStates", 0) == 0){
                    app.setInvoiceChanged(false);
                    InvoiceDao invoicelastewf = new InvoiceDao();
                    invoicelastewf.setInvoiceID(invoiceId);
                    // isSent is an Integer and is unboxed here, so it must not be null at this
                    // point.
                    if (isSent == 1) {
                        invoicelastewf.setIsSent(1);
                    } else {
                        invoicelastewf.setIsSent(0);
                    }
                    invoicelastewf.setStatus(status);
                    invoicelastewf.setPaidNum(AppUtils.formatDecimal(paidAmount));
                    invoicelastewf.setBalanceDue(AppUtils.formatDecimal(balanceDue));
                    invoicelastewf.setUpdataTag(1);
                    dbHelper.updateInvoice(invoicelastewf);
                    // The row is saved locally with updataTag 1 before it is pushed to the server.
                    SyncManager.uploadInvoice(prefs, invoicelastewf, app);
                    savedInvoiceId = "";
                    setupFolderView();
                }
            } else {
                // A zero or negative balance is treated as Paid only when logs is not empty.
                // Otherwise the header, text and status are left as they were.
                if (logs.size() > 0) {
                    headerLayout.setBackgroundColor(getResources().getColor(R.color.backgroud_paid));
                    balanceDueText.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(balanceDue)));

                    dueText.setVisibility(View.GONE);
                    if (app.isInvoiceChanged() && prefs.getInt("currentInvoiceEditStates", 0) == 0){
                        app.setInvoiceChanged(false);
                        InvoiceDao invoicelastewf = new InvoiceDao();
                        invoicelastewf.setInvoiceID(invoiceId);
                        invoicelastewf.setIsSent(isSent);
                        invoicelastewf.setStatus("Paid");
                        invoicelastewf.setPaidNum(AppUtils.formatDecimal(paidAmount));
                        invoicelastewf.setUpdataTag(1);
                        invoicelastewf.setBalanceDue(AppUtils.formatDecimal(balanceDue));
                        dbHelper.updateInvoice(invoicelastewf);
                        SyncManager.uploadInvoice(prefs, invoicelastewf, app);
                        savedInvoiceId = "";
                        setupFolderView();
                    }
                    status = "Paid";
                }
            }

            // Progress percentage is paid / should-pay * 100, capped at 100. For example, 40 / 85
            // gives 47. When should-pay is 0, the double division gives Infinity or NaN, and the
            // int cast turns these into Integer.MAX_VALUE (capped to 100) or 0.
            int payprogess = (int) (Double.valueOf(paidAmount) / finallyShouldPaid * 100);
            if (payprogess > 100) {
                loadingBar.setProgress(100);
            } else {
                loadingBar.setProgress(payprogess);
            }

        } else if ("Estimates".equals(invoiceType)) {
            if (prefs.getBoolean("current_invoice_isCopy", false)){
                createDate = prefs.getString("copyInvoiceDate", "");
                dueDate = prefs.getString("copyInvoiceDue", "");
                paymentTerms = prefs.getString("copyInvoiceTerms", "");
            }else {
                createDate = prefs.getString("invoiceDate", "");
                dueDate = prefs.getString("invoiceDue", "");
                paymentTerms = prefs.getString("invoiceTerms", "");
            }

            clientText.setText("");

            addItemText.setText(AppUtils.formatDateByIndex(AppUtils.parseDate(createDate), prefs.getInt("Date_formatIndex", 5)));
            // Non-invoice types have no due-date logic. Their status label is taken from the
            // payment terms string.
            status = paymentTerms;

        } else if ("Purchase Orders".equals(invoiceType)) {
            if (prefs.getBoolean("current_invoice_isCopy", false)){
                createDate = prefs.getString("copyInvoiceDate", "");
                dueDate = prefs.getString("copyInvoiceDue", "");
                paymentTerms = prefs.getString("copyInvoiceTerms", "");
            }else {
                createDate = prefs.getString("invoiceDate", "");
                dueDate = prefs.getString("invoiceDue", "");
                paymentTerms = prefs.getString("invoiceTerms", "");
            }

            clientText.setText("");
            addItemText.setText(AppUtils.formatDateByIndex(AppUtils.parseDate(createDate), prefs.getInt("Date_formatIndex", 5)));
            status = paymentTerms;
        } else if ("Credit Memos".equals(invoiceType)) {
            if (prefs.getBoolean("current_invoice_isCopy", false)){
                createDate = prefs.getString("copyInvoiceDate", "");
                dueDate = prefs.getString("copyInvoiceDue", "");
                paymentTerms = prefs.getString("copyInvoiceTerms", "");
            }else {
                createDate = prefs.getString("invoiceDate", "");
                dueDate = prefs.getString("invoiceDue", "");
                paymentTerms = prefs.getString("invoiceTerms", "");
            }

            clientText.setText("");

            addItemText.setText(AppUtils.formatDateByIndex(AppUtils.parseDate(createDate), prefs.getInt("Date_formatIndex", 5)));
            status = paymentTerms;

        }else if("CreditMemos".equals(invoiceType)){
            if (prefs.getBoolean("current_invoice_isCopy", false)){
                createDate = prefs.getString("copyInvoiceDate", "");
                dueDate = prefs.getString("copyInvoiceDue", "");
                paymentTerms = prefs.getString("copyInvoiceTerms", "");
            }else {
                createDate = prefs.getString("invoiceDate", "");
                dueDate = prefs.getString("invoiceDue", "");
                paymentTerms = prefs.getString("invoiceTerms", "");
            }

            clientText.setText("");

            addItemText.setText(AppUtils.formatDateByIndex(AppUtils.parseDate(createDate), prefs.getInt("Date_formatIndex", 5)));
            status = paymentTerms;
        }
            statusText.setText(AppUtils.getStatusLabel(activity, status));



        // The summary header is only updated while editing or when viewing a copy.
        if (editable||prefs.getBoolean("current_invoice_isCopy", false)){
            if (clientSelected) {
                clientSummaryText.setText(companyNameText.getText());
            } else {
                clientSummaryText.setText(activity.getResources().getString(R.string.unknowname));
            }

            headerText.setText(invoiceNumView.getText());
            // clientText is empty for non-invoice types, so there the summary shows only the date.
            if ("".equals(clientText.getText())) {
                dateSummaryText.setText(addItemText.getText());
            } else {
                dateSummaryText.setText(addItemText.getText() + " - " + clientText.getText());
            }
            emptyText.setTextColor(ContextCompat.getColor(activity, R.color.draft));
            amountValueText.setTextColor(ContextCompat.getColor(activity, R.color.draft));
            amountValueText.setText(totalText.getText());
            emptyText.setText(AppUtils.getStatusLabel(activity, status));
            if ("Overdue".equals(status)) {
                emptyText.setTextColor(ContextCompat.getColor(activity, R.color.overdue));
                amountValueText.setTextColor(ContextCompat.getColor(activity, R.color.overdue));

            } else if ("Draft".equals(status) || "Open".equals(status)) {
                emptyText.setTextColor(ContextCompat.getColor(activity, R.color.draft));
                amountValueText.setTextColor(ContextCompat.getColor(activity, R.color.draft));
            } else if ("Paid".equals(status)) {
                emptyText.setTextColor(ContextCompat.getColor(activity, R.color.paid));
                amountValueText.setTextColor(ContextCompat.getColor(activity, R.color.paid));
            }
        }
    }

    /**
     * Copies the client's billing and shipping fields into the screen state and shows the billing
     * lines. When ischangeClient is true, it also caches the client and refreshes the invoice
     * info.
     */
    public void showClient(ClientDao client, boolean ischangeClient) {

        clientId = client.getClientDBID();
        this.client = client;
        clientSelected = true;
        clientCompanyName = client.getCompany();
        billingArea = client.getBillingAreaAddress();
        billingCity = client.getBillingCityAddress();
        billingCountry = client.getBillingCountryAddress();
        // clientName2 keeps its earlier value when the client has no shipping-to name.
        if (client.getShippingTo() != null) {
            clientName2 = client.getShippingTo();
        }
        clientCountry = client.getShippingAreaAddress();
        clientCompany = client.getShippingCityAddress();
        clientNotes = client.getShippingCounrtyAddress();

        // Recompute the due date from the client's payment terms
        if ("Invoice".equals(invoiceType) && ischangeClient && editable) {
            Calendar duedate = Calendar.getInstance();
            duedate.setTime(AppUtils.parseDate(createDate));
            paymentTerms = AppUtils.normalizeTerms(client.getTerms());
            int clienttermsindex = -1;
            // The index of the client's terms label in the terms array is found by string match.
            // It stays -1 if no label matches, and -1 is what gets passed to getTermsDays.
            for (int i = 0; i < AppUtils.getTermsArray(activity).length; i++) {
                if (AppUtils.getTermsLabel(activity, paymentTerms).equals(AppUtils.getTermsArray(activity)[i])){
                    clienttermsindex = i;
                }
            }
            // Adding days past the end of the month through DAY_OF_MONTH relies on lenient
            // Calendar rolling. For example, Jan 25 + 30 days becomes Feb 24.
            duedate.set(Calendar.DAY_OF_MONTH, duedate.get(Calendar.DAY_OF_MONTH) + AppUtils.getTermsDays(clienttermsindex));
            if (prefs.getBoolean("current_invoice_isCopy", false)){
                prefsEditor.putString("copyInvoiceTerms", paymentTerms);
                prefsEditor.putString("copyInvoiceDue", AppUtils.formatDate(duedate.getTime()));
            }else {
                prefsEditor.putString("invoiceTerms", paymentTerms);
                prefsEditor.putString("invoiceDue", AppUtils.formatDate(duedate.getTime()));
            }

            // commit() writes synchronously, so refreshInvoiceInfo, which reads these keys, sees
            // the new due date.
            prefsEditor.commit();
        }

        app.setClientEmail(client.getEmail());
        companyNameText.setText(client.getCompany());
        companyNameText.setTextSize(20);

        // Each billing line is hidden and cleared when it is empty or null. The equals check is
        // done on the literal, so a null value does not throw.
        if ("".equals(client.getBillingAreaAddress()) || client.getBillingAreaAddress() == null) {
            billingAddress1Text.setVisibility(View.GONE);
            billingAddress1Text.setText("");
        } else {
            billingAddress1Text.setVisibility(View.VISIBLE);
            billingAddress1Text.setText(client.getBillingAreaAddress());
        }

        if ("".equals(client.getBillingCityAddress()) || client.getBillingCityAddress() == null) {
            billingAddress2Text.setVisibility(View.GONE);
            billingAddress2Text.setText("");
        } else {

            billingAddress2Text.setVisibility(View.VISIBLE);
            billingAddress2Text.setText(client.getBillingCityAddress());
        }

        if ("".equals(client.getBillingCountryAddress()) || client.getBillingCountryAddress() == null) {
            billingAddress3Text.setVisibility(View.GONE);
            billingAddress3Text.setText("");
        } else {

            billingAddress3Text.setVisibility(View.VISIBLE);
            billingAddress3Text.setText(client.getBillingCountryAddress());
        }



        clientImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.invoiceclient_you_pad));

        if (ischangeClient) {
            // Only the first ClientDao seen for an id is cached; later objects with the same id do
            // not replace it.
            if (!clientMap.containsKey(client.getClientDBID())){
                clientMap.put(client.getClientDBID(), client);
            }
            refreshInvoiceInfo();
        }

    }

    /**
     * Calls h() on each swipe list that exists. Either list may be null.
     */
    public void closeSwipeMenus() {
        if (estimatesList != null) {
            estimatesList.h();
        }
        if (extraList != null) {
            extraList.h();
        }
    }

    @SuppressLint("InflateParams")
    public void showCreditDialog() {

        View creditRate_View = activity.getLayoutInflater().inflate(R.layout.newinvoice_creditrate_dialog, null);
        final EditText creditEdit = (EditText) creditRate_View.findViewById(R.id.creditrate_edittext);

        creditEdit.setHint("0.00");
        if (Double.valueOf(creditMoney) != 0) {
            creditEdit.setText(AppUtils.formatDecimal(creditMoney));
        }

        creditEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus, the current value moves into the hint and the field is cleared. On
                // blur, an empty field gets the hint back, so leaving the field without typing
                // keeps the old value.
                if (hasFocus) {
                    creditFocused = true;
                    if (!"".equals(creditEdit.getText().toString().trim())) {
                        creditEdit.setHint(creditEdit.getText().toString());
                    } else {
                        creditEdit.setHint("0.0");
                    }
                    creditEdit.setText("");
                    creditEdit.setSelection(creditEdit.getText().toString().trim().length());
                } else {
                    creditFocused = false;
                    if ("".equals(creditEdit.getText().toString().trim())) {
                        creditEdit.setText(creditEdit.getHint().toString());
                    }
                }
            }
        });

        creditEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {

                // The cursor is kept at the end, because the filter below only ever looks at and
                // removes the last character.
                Selection.setSelection(arg0, arg0.length());
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {

                if (creditFocused) {
                    // First key after focus replaces the previous value
                    creditFocused = false;
                    if (paramCharSequence.length() > 0) {
                        // The last character is assumed to be the newly typed key. Changing the
                        // text fires this watcher again, now with creditFocused false.
                        String newStr = paramCharSequence.subSequence(paramCharSequence.length() - 1,
                                paramCharSequence.length()).toString();

                        creditEdit.setText(newStr);
                        creditEdit.setSelection(creditEdit.getText().toString().length());
                    }
                } else {
                    if (paramCharSequence.length() != 0) {
                        // Accept only digits and a decimal point
                        String newStr = paramCharSequence.subSequence(paramCharSequence.length() - 1,
                                paramCharSequence.length()).toString();
                        if (newStr.equals("1") || newStr.equals("2") || newStr.equals("3")
                                || newStr.equals("4") || newStr.equals("5") || newStr.equals("6")
                                || newStr.equals("7") || newStr.equals("8") || newStr.equals("9")
                                || newStr.equals("0") || newStr.equals(".")) {

                            // A leading "." becomes "0.".
                            if (paramCharSequence.subSequence(0, 1).toString().equals(".")) {

                                creditEdit.setText("0.");
                            } else {

                                // Input with more than 2 decimal places, or input that doesn't
                                // parse (for example "1.2."), loses its last character.
                                if (AppUtils.checkDecimalPlaces(paramCharSequence, 2)) {
                                    try {
                                        Double.parseDouble(paramCharSequence.toString());

                                    } catch (Exception e) {

                                        CharSequence substring = paramCharSequence.subSequence(0,
                                                paramCharSequence.length() - 1);
                                        creditEdit.setText(substring);
                                    }

                                } else {
                                    CharSequence substring = paramCharSequence.subSequence(0,
                                            paramCharSequence.length() - 1);
                                    creditEdit.setText(substring);
                                }
                            }

                        } else {
                            // A non-numeric character is dropped. If it is the only character, the
                            // field is cleared.
                            if (paramCharSequence.length() == 1) {
                                creditEdit.setText("");
                            } else {
                                creditEdit.setText(paramCharSequence.subSequence(0, paramCharSequence.length() - 1));
                            }
                        }
                    }
                }

            }
        });
        creditEdit.requestFocus();
        DialogUtils.showKeyboard(creditEdit);
        AlertDialog.Builder editNameDialog = new AlertDialog.Builder(activity);
        editNameDialog.setTitle(activity.getResources().getString(R.string.credits)).setView(creditRate_View)
                .setPositiveButton(activity.getResources().getString(R.string.textview_button_ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // An empty field falls back to the hint, which holds either the
                                // previous value or a placeholder. The field is therefore normally
                                // not empty when it is parsed below.
                                if (creditEdit.getText().toString().trim().equals("")) {
                                    creditEdit.setText(creditEdit.getHint().toString());
                                }
                                if ((creditEdit.getText().toString().trim()).equals("")) {
                                    creditMoney = 0d;
                                    amountPaidText.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), "0.00"));
                                } else {
                                    // Double.valueOf will throw if the text is just "." or
                                    // otherwise does not parse.
                                    creditMoney = Double.valueOf(creditEdit.getText().toString().trim());
                                    amountPaidText.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"),
                                            AppUtils.formatAmount(creditMoney)));
                                }
                                // Totals are recomputed before the invoice info, because the
                                // balance there reads creditMoney and totalMoney.
                                refreshLogTotals();
                                refreshInvoiceInfo();
                                dialog.cancel();
                            }
                        })
                .setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();
                    }
                });
        Dialog editNameDl = editNameDialog.create();
        editNameDl.show();

    }

      /**
       * Leaves edit mode, persists pay histories and released time or expense entries, deletes
       * working files, and reloads the current invoice.
       */
      protected  void finishEditing() {
          editLayout.setVisibility(View.GONE);
          // The deleted lists are emptied first, so the release loop below starts them from
          // scratch on every call.
          deletedPayHistories.clear();
          deletedExpenses.clear();
          deletedTimes.clear();
          // Every pay history is marked with sync status 1, update tag 1 and the current access
          // date before it is saved. payHistories must be non-null here, since it has no
          // initializer.
          for (int i = 0; i < payHistories.size(); i++) {
              payHistories.get(i).setSyncStatus(1);
              payHistories.get(i).setAccessDate(AppUtils.formatDate(new Date()));
              payHistories.get(i).setUpdataTag(1);
              dbHelper.updatePayHistory(payHistories.get(i));
              dbHelper.updatePayHistory(payHistories.get(i));
          }

          if (prefs.getBoolean("current_invoice_isCopy", false)) {
              prefsEditor.putBoolean("current_invoice_isCopy", false);
              prefsEditor.commit();
          }
          // The attachment image files and the signature file are removed from disk before the
          // attachment list is cleared. An empty or null signature path skips the delete.
          for (int i = 0; i < attachments.size(); i++) {
              deleteRecursively(new File(attachments.get(i).getImagePath()));
          }
          if (invoiceSign != null && !"".equals(invoiceSign)) {
              deleteRecursively(new File(invoiceSign));
          }

          for (int i = 0; i < logs.size(); i++) {
              // A log whose status is "Time" or "Expense" is matched to items2 at the same index
              // i, so logs and items2 must stay parallel lists of equal length, or items2.get(i)
              // throws or reads the wrong item.
              if (logs.get(i).getLogStatus() != null && ("Time".equals(logs.get(i).getLogStatus()) || "Expense".equals(logs.get(i).getLogStatus()))) {
                  if ("Time".equals(logs.get(i).getLogStatus())) {
                      for (int j = 0; j < timeEntries.size(); j++) {
                          // Only a time entry whose TimeID equals the item's ItemsDBID is
                          // released; an item with a null or empty ItemsDBID releases nothing.
                          if (items2.get(i).getItemsDBID() != null && !"".equals(items2.get(i).getItemsDBID())){
                              if (timeEntries.get(j).getTimeID().equals(items2.get(i).getItemsDBID())) {
                                  // A released time entry becomes "Unbilled" when it names a
                                  // client and "Waitbilled" when it does not, and is recorded in
                                  // deletedTimes.
                                  if (timeEntries.get(j).getWhichClient() != null && !"".equals(timeEntries.get(j).getWhichClient())) {
                                      timeEntries.get(j).setStatus("Unbilled");
                                      dbHelper.updateTime(timeEntries.get(j));
                                      deletedTimes.add(timeEntries.get(j));
                                  } else {
                                      timeEntries.get(j).setStatus("Waitbilled");
                                      dbHelper.updateTime(timeEntries.get(j));
                                      deletedTimes.add(timeEntries.get(j));
                                  }
                              }
                          }

                      }
                  } else if ("Expense".equals(logs.get(i).getLogStatus())) {
                      if (items2.get(i).getItemsDBID() != null && !"".equals(items2.get(i).getItemsDBID())){
                          // An expense item's ItemsDBID can hold several expense IDs joined by
                          // commas. For example, "e1,,e2" gives three parts, and the empty middle
                          // part is skipped by the check below.
                          String[] temp = items2.get(i).getItemsDBID().split(",");
                          for (int j = 0; temp.length > j; j++) {
                              for (int k = 0; k < expenses.size(); k++) {
                                  if (temp[j] != null && !"".equals(temp[j]) && expenses.get(k).getExpenseID().equals(temp[j])) {
                                      // Uses the same status rule as time entries, but released
                                      // expenses are not added to deletedExpenses.
                                      if (expenses.get(k).getWhichClient() != null && !"".equals(expenses.get(k).getWhichClient())) {
                                          expenses.get(k).setStatus("Unbilled");
                                          dbHelper.updateExpense(expenses.get(k));
                                      } else {
                                          expenses.get(k).setStatus("Waitbilled");
                                          dbHelper.updateExpense(expenses.get(k));
                                      }
                                  }
                              }
                          }
                      }

                  }
              }
              // Only logs already present in logsById are written back; logs added during this
              // edit are left out of the database.
              boolean isExist = logsById.get(logs.get(i).getLogsID())!=null;
              if (isExist) {
                  dbHelper.updateLog(logs.get(i));
              }

          }
          // These lists are cleared only after the loops above have read them, because the loops
          // depend on their contents and on logs and items2 lining up by index.
          logs.clear();
          items2.clear();
          attachments.clear();
//          设置成不在编辑
          if (!isEditing){
              prefsEditor.putInt("currentInvoiceEditStates", 0);
              prefsEditor.commit();
          }
          openPanel();
          if (bottomLayout3.getVisibility() == View.VISIBLE) {
              bottomLayout3.setVisibility(View.GONE);
              addClientOrItemsLayout.setVisibility(View.VISIBLE);
          }

          // Clearing savedInvoiceId and restoring the list selection come before loadInvoice,
          // which reloads currentInvoice into the panel.
          savedInvoiceId = "";
          estimatesAdapter.setSelectedPosition(selectedPosition);
          estimatesAdapter.notifyDataSetChanged();

          loadInvoice(currentInvoice, true);


      }

    public void showProgress(String text,String title){
        // Reuses one ProgressDialog. The first call creates and shows it; later calls only change
        // its title and message before showing it again.
        if(loadingDialog==null){
            loadingDialog=ProgressDialog.show(getActivity(),text,title,true,false);
        }else if(loadingDialog.isShowing()){
            loadingDialog.setTitle(text);
            loadingDialog.setMessage(title);
        }else {
            loadingDialog.setTitle(text);
            loadingDialog.setMessage(title);
            AppLog.logDebug("ccccccccc66666611111111");
        }
       loadingDialog.show();
    }

    /**
     * Restores the normal toolbar, unlocks the drawer, re-enables pull-to-refresh and clears
     * isActionLocked. Message 0 is then posted to this fragment's handleMessage.
     */
    public void showNormalToolbar(){
        searchEdit.setText("");
        DialogUtils.hideKeyboard(getActivity(), searchEdit);
        clearIcon.setVisibility(View.GONE);
        searchEdit.setVisibility(View.GONE);
        isActionLocked = false;
        cancelIcon.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        actionLayout.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);
        addIcon.setVisibility(View.VISIBLE);
        estimateLayout.setVisibility(View.VISIBLE);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        refreshLayout2.setEnabled(true);
        handler.sendEmptyMessage(0);
    }

    /**
     * Safe to call before any progress dialog was created, or after it is already hidden.
     */
    public void dismissProgress(){
        if(loadingDialog!=null){
            if(loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
        }
    }

    @SuppressLint("InflateParams")
    public void refreshAttachmentList() {
        // In edit state 1, no more than four attachments can be added, so the add row is hidden
        // once there are four or more.
        if (prefs.getInt("currentInvoiceEditStates", 0) == 1) {
            if (attachments.size() >= 4) {
                addAttachmentLayout.setVisibility(View.GONE);
            } else if (attachments.size() < 4) {
                addAttachmentLayout.setVisibility(View.VISIBLE);
            }
        }
        // The list only takes clicks in edit state 1. The click handlers below check isEnabled, so
        // state 0 makes the list read-only.
        if (prefs.getInt("currentInvoiceEditStates", 0) == 0) {
            attachmentListView.setEnabled(false);
        } else if (prefs.getInt("currentInvoiceEditStates", 0) == 1) {
            attachmentListView.setEnabled(true);
        }
        // The adapter is created once around the shared attachments list; later calls only notify
        // it, so that list must be changed in place and never replaced.
        if (listAdapter == null) {
            listAdapter = new InvoiceListAdapter(activity, attachments, prefs);
            attachmentListView.setAdapter(listAdapter);
            listAdapter.setAttachmentClickListener(new InvoiceListAdapter.AttachmentClickListener() {
                @Override
                public void onItemClick(int position) {
                    // canOpenPreview is checked before a preview opens, so a second preview is not
                    // started while one is already opening.
                    if (attachmentListView.isEnabled() && AppUtils.canOpenPreview()) {
                        actionHelper.handleAttachment( position);
                    }
                }

                @Override
                public void onItemLongClick(int position) {
                    if (attachmentListView.isEnabled()) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        String[] items = {activity.getResources().getString(R.string.edit), activity.getResources().getString(R.string.delete)};
                        builder.setItems(items, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Index 0 is Edit and index 1 is Delete, matching the order of the
                                // items array.
                                switch (which) {
                                    case 0:
                                        dialog.dismiss();
                                         actionHelper.handleAttachment( position);
                                        break;
                                    case 1:
                                        dialog.dismiss();
                                        // The file is removed from Picasso's cache and from disk
                                        // before its entry leaves the list, while position still
                                        // points at it.
                                        File file = new File(attachments.get(position).getImagePath());
                                        Picasso.with(activity).invalidate(file);
                                        AppUtils appUtils=null;
                                        appUtils.deleteFile(file);
                                        attachments.remove(position);
                                        // Rebuilding the list also shows the add row again once
                                        // the count falls below four.
                                        refreshAttachmentList();
                                        break;
                                    default:
                                        break;
                                }

                            }
                        });
                      Dialog dialog = builder.create();
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();

                    }
                }

                @Override
                public void onImageClick(int position) {
                    if (attachmentListView.isEnabled() && AppUtils.canOpenPreview()) {
                        Intent intent = new Intent(activity, AttachmentImageShowActivity.class);
                        // The extra key is spelled "AttchmentImagePath" and must match the key
                        // read by AttachmentImageShowActivity.
                        intent.putExtra("AttchmentImagePath",attachments.get(position).getImagePath());
                        startActivity(intent);
                        activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain_right);
                    }
                }


            });
        } else {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies the client's details into the invoice form. Company name must be non-null, because
     * its length places the cursor at the end of the text.
     */
    public void fillClientInfo(ClientDao client) {
        companyEdit.setText(client.getCompany());
        companyEdit.setSelection(client.getCompany().length());
        address1Edit.setText(client.getBillingAreaAddress());
        address2Edit.setText(client.getBillingCityAddress());
        address3Edit.setText(client.getBillingCountryAddress());
        emailEdit.setText(client.getEmail());
        contactNameEdit.setText(client.getContactName());
        // Phone, mobile, fax and website are cleared when null or empty, so a value from a
        // previously chosen client does not remain.
        if (client.getNowPhone() != null && !"".equals(client.getNowPhone())) {
            phoneEdit.setText(client.getNowPhone());
        } else {
            phoneEdit.setText("");
        }
        if (client.getNowMobile() != null && !"".equals(client.getNowMobile())) {
            mobileEdit.setText(client.getNowMobile());
        } else {
            mobileEdit.setText("");
        }
        if (client.getFax() != null && !"".equals(client.getFax())) {
            faxEdit.setText(client.getFax());
        } else {
            faxEdit.setText("");
        }
        if (client.getWebsite() != null && !"".equals(client.getWebsite())) {
            websiteEdit.setText(client.getWebsite());
        } else {
            websiteEdit.setText("");
        }
        shipToEdit.setText(client.getShippingTo());
        shipping1Edit.setText(client.getShippingAreaAddress());
        shipping2Edit.setText(client.getShippingCityAddress());
        shipping3Edit.setText(client.getShippingCounrtyAddress());
        // Terms are parsed from the client's stored value and then formatted for display.
        termsText.setText(AppUtils.formatTerms(activity, AppUtils.parseTerms(client.getTerms())));
        noteEdit.setText(client.getNote());
    }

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
            if (!"".equals(app.getShippingDao().getShippingMoney())){
                shippingMoney = Double.valueOf(app.getShippingDao().getShippingMoney());
            }else {
                shippingMoney = Double.valueOf(0);
            }

            shipDate = app.getShippingDao().getShipDate();
            shipFob = app.getShippingDao().getShipFOB();
            shipTracking = app.getShippingDao().getShipTracking();
            shipVia = app.getShippingDao().getShipVia();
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

    @SuppressLint("NewApi")
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                AppLog.logDebug("handleMessage1111");
                loadData();
                break;
            case 1:
                refreshList();
                if (invoices3.size() > 0) {
                    // Closing the dialog is delayed half a second when the list has rows and done
                    // at once when it is empty.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                        }
                    }, 500);
                } else {
                    dismissProgress();
                }
                // Clearing the flag allows the next data request. Refreshing is stopped whatever
                // the result.
                dataRequested = false;
                refreshLayout2.setRefreshing(false);
                break;
            case 100: {
                // Both lists are replaced on every delivery, so a share or email gets only this
                // run's files. With no PDF on disk, pdfFiles stays empty.
                pdfFiles = new ArrayList<>();
                pdfFiles.clear();

                attachmentUris = new ArrayList<>();
                attachmentUris.clear();

                // The PDF path is read from preferences and not passed in the message. If the key
                // is missing, the empty path fails exists() and no file is added.
                File file = new File(prefs.getString("preview_pdf_path", ""));
                if(file.exists()){
                    pdfFiles.add(file);
                }

                // Each PDF URI is added before any photo URI, so the PDF is always the first
                // attachment when it exists.
                for (int i = 0; i < pdfFiles.size(); i++) {
                    attachmentUris.add(AppUtils.getUriForFile(activity,pdfFiles.get(i)));
                }

                // currentPage selects how the generated PDF is delivered
                switch (currentPage){
                    case 1:
                        // Attached photos go only with email, and only while this preference is
                        // true. It defaults to true when unset.
                        if (prefs.getBoolean("isemail_photos", true)) {
                            for (int i = 0; i < attachments.size(); i++) {
                                attachmentUris.add(AppUtils.getUriForFile(activity,new File(attachments.get(i)
                                        .getImagePath())));
                            }
                        }

                        dismissProgress();
                        sendEmail();
                        break;
                    case 2:
                        dismissProgress();
                        com.flurry.android.FlurryAgent
                                .logEvent("3_print");
                        try {
                            // The print adapter gets the preferences and no file, and any
                            // exception while starting the job becomes a toast.
                            PrintManager printManager = (PrintManager)
                                    baseActivity.primaryBaseActivity.getSystemService(Context.PRINT_SERVICE);
                            String jobName = prefs.getString("invoiceType_and_Number", "");
                            printManager.print(jobName, new PdfPrintAdapter(prefs), null);
                        } catch (Exception e) {
                            Toast.makeText(
                                    activity,
                                    activity.getResources().getString(R.string.printingerror),
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 3:
                        dismissProgress();
                        AppUtils.shareFiles(activity,app,attachmentUris,pdfFiles,444);
                        break;
                    case 4:
                        // Turning the PDF into images runs off the main thread. pdfFiles.get(0)
                        // throws here if no PDF file existed. The dismiss and share calls inside
                        // also run on this worker thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The PDF URI is cleared so that only the page images are shared.
                                attachmentUris.clear();
                                ArrayList<String> arrayList = AppUtils.convertPdfToImages(pdfFiles.get(0),
                                        activity, InvoiceFiles.getStorageRoot(app)
                                                + "/TinyInvoice/invoicesPhoto/InvoiceOriginalImage/"
                                                + "message", "message" + ".png");
                                for (int j = 0; j < arrayList.size(); j++) {
                                    attachmentUris.add(AppUtils.getUriForFile(activity,new File(
                                            arrayList.get(j))));
                                }
                                dismissProgress();
                                AppUtils.shareImages(activity,attachmentUris,555);
                            }
                        }).start();
                        break;
                }
                break;
            }
            case 101:
                refreshLayout2.setRefreshing(false);
                break;
            case 102:
                com.flurry.android.FlurryAgent.logEvent("7_PDF_Failed");
                dismissProgress();
                break;
            case 103:
                // firstLoad is set before loadData so that loadData can see this load is the first
                // one.
                firstLoad = true;
                loadData();
                break;
            case 104:
                com.flurry.android.FlurryAgent.logEvent("7_PDF_Success");
                emailstatus_text.setText(prefs.getString(
                        "invoiceType_and_Number", ""));
                // Path empty, file missing and file loaded all end in message 105, so the progress
                // bar is hidden on every branch.
                if (!prefs.getString("preview_pdf_path", "").equals("")) {
                    File file = new File(prefs.getString("preview_pdf_path",
                            ""));
                    if (file.exists()) {
                        PDFView.Configurator configurator = pdfView.fromFile(file);
                        configurator.f(new com.github.barteksc.pdfviewer.listener.OnDrawListener() {
                            @Override
                            @SuppressLint("NewApi")
                            public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight,
                                           int displayedPage) {
                            }

                        }).onLoad(new com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener() {

                            // 105 is sent once the document has loaded, not before, so the
                            // progress bar stays visible while the PDF loads.
                            @Override
                            public void loadComplete(int onePageCount) {
                                Message msg = new Message();
                                msg.what = 105;
                                handler.sendMessage(msg);
                            }
                        }).onPageChange(new com.github.barteksc.pdfviewer.listener.OnPageChangeListener() {

                            @Override
                            public void onPageChanged(int page, int pagecount) {
                            }
                        });
                        configurator.a(0).c(true).j(false).b(true)
                                .load();
                    } else {
                        Toast.makeText(
                                activity,
                                activity.getResources().getString(
                                        R.string.openthefileerror),
                                Toast.LENGTH_SHORT).show();
                        Message msg1 = new Message();
                        msg1.what = 105;
                        handler.sendMessage(msg1);
                    }
                } else {
                    Toast.makeText(
                            activity,
                            activity.getResources().getString(
                                    R.string.openthefileerror),
                            Toast.LENGTH_SHORT).show();
                    Message msg1 = new Message();
                    msg1.what = 105;
                    handler.sendMessage(msg1);
                }
                break;
            case 105:
                progressBar.setVisibility(View.GONE);
                break;
            case 106:
                // The toast text is read from the application object when the message arrives, not
                // when it was sent.
                Toast.makeText(activity, app.getPdfMessage(), Toast.LENGTH_SHORT).show();
                break;
            // 1001 and 1002 call startLoading with 3 and 1.
            case 1001:
                startLoading(3);
                break;
            case 1002:
                startLoading(1);
                break;
            case 1003:
                createNewEstimate();
                break;
            case 1004:
                // obj must be a String, or this cast throws ClassCastException.
                createCopy((String) msg.obj);
                break;
        }
        // Always false, so the Handler's own handleMessage also runs for every message.
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait gives the two panes weights 5 and 4, landscape 5 and 3, so the second pane
            // is relatively narrower in landscape.
            listPanelLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,5));
            bottomLayout4.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,4));
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            listPanelLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,5));
            bottomLayout4.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,3));
        }
    }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            activity = this.getActivity();
            baseActivity = (BaseActivity) getActivity();
            drawerLayout = Main_Activity.drawerLayout;
            app = (MyApplication) getActivity().getApplication();
            prefs = activity.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();

            // Opening this screen resets the edit state and copy flag, so onResume starts with no
            // invoice being edited unless another screen sets them again.
            prefsEditor.putInt("currentInvoiceEditStates", 0);
            prefsEditor.putBoolean("current_invoice_isCopy", false);
            prefsEditor.commit();
            dueDayOptions = new String[]{activity.getString(R.string.days3), activity.getString(R.string.days7), activity.getString(R.string.days14), activity.getString(R.string.days21), activity.getString(R.string.days30), activity.getString(R.string.days45), activity.getString(R.string.days60), activity.getString(R.string.days180), activity.getString(R.string.dueonreceipt)};

            AppUtils.setStatusBarColor(getActivity(), getResources().getColor(R.color.statusbardraft));
            dbHelper = app.getDatabaseAccess();
            // The application handler now points to this fragment; onDestroy clears it so sync
            // messages are not sent to a dead fragment.
            app.setHandler(handler);
            app.setCurrentActivity(activity);
            firstLoad = true;

        }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_invoices_pad1, null);
        initViews();
        // The credit area's scroll height is recomputed on every layout pass, as the top of
        // creditLayout plus the list height, e.g. top 300 and height 900 give 1200.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                creditScrollHeight = creditLayout.getTop()+recyclerView.getHeight();
                AppLog.logDebug("creditscroollHeight:"+creditScrollHeight+"，top:"+creditLayout.getTop()+",getHeight:"+recyclerView.getHeight());
            }
        });
        rootView.setClickable(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        app.setHandler(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onRefresh() {

        // Sync starts only when the app allows it and no action holds the lock; otherwise the
        // spinner is stopped at once so it does not spin forever.
        if (app.isUploadComplete() && !isActionLocked) {
            AppLog.logDebug("onRefresh");
            SyncManager.startSyncWithHandler(handler, 0, prefs, app);
        }else {
            refreshLayout2.setRefreshing(false);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        setupFolderView();
        // Index 2 marks this screen as current; on any other index resume does nothing beyond that
        // check.
        if (prefs.getInt("currentFragmentIndex", 0)==2){
            if (prefs.getInt("currentInvoiceEditStates", 0)==1){
                if (prefs.getBoolean("current_invoice_isCopy", false)){
                    invoiceSign = prefs.getString("copyinvoiceSgin", "");
                }else {
                    invoiceSign = prefs.getString("invoiceSgin", "");
                }
            }
            // Coming back from the capture screen: add a log line for the captured item
            if (prefs.getBoolean("is_CaptureActivity", false)) {
                prefsEditor.putBoolean("is_CaptureActivity", false);
                prefsEditor.commit();
                ItemsDao addnewitemsdao;
                // "isitme" means an existing item was picked, so the first selected item is
                // reused; without it a fresh item is made from the scan result, named and coded by
                // it, with rate "0.000".
                if (prefs.getBoolean("isitme", false)){
                    prefsEditor.putBoolean("isitme", false);
                    prefsEditor.commit();
                    app.setNewItem(false);
                    // Assumes app.csvHeaders holds at least one entry whenever "isitme" is
                    // true; an empty list throws here.
                    addnewitemsdao = app.scannedItems.get(0);
                }else {
                    app.setNewItem(true);
                    addnewitemsdao = new ItemsDao();
                    addnewitemsdao.setItemsDBID(app.generateUuid());
                    addnewitemsdao.setHasLogs("");
                    addnewitemsdao.setSyncStatus(0);
                    addnewitemsdao.setAccessDate(AppUtils.formatDate(new Date()));
                    addnewitemsdao.setIsDelete(0);
                    addnewitemsdao.setItemRate("0.000");
                    addnewitemsdao.setNowItemCode(app.getScanCode());
                    addnewitemsdao.setInCompanys(prefs.getString("currentCompany_DBID", ""));
                    addnewitemsdao.setItemName(app.getScanCode());
                    addnewitemsdao.setUpdataTag(1);
                    addnewitemsdao.setItemUnit("");
                    // The selection is replaced, not appended, so after this step it holds exactly
                    // the new item.
                    app.scannedItems.clear();
                    app.scannedItems.add(addnewitemsdao);
                }
                LogsDao addnewlogdao = new LogsDao();
                addnewlogdao.setLogsID(app.generateUuid());
                addnewlogdao.setNowQuantity("1");
                addnewlogdao.setTaxable(1);
                addnewlogdao.setLogStatus("Item");

                addnewlogdao.setLogDescription(addnewitemsdao.getItemName());
                addnewlogdao.setCreateTime(AppUtils.formatDate(new Date()));
                addnewlogdao.setSyncStatus(0);
                addnewlogdao.setAccessDate(AppUtils.formatDate(new Date()));
                addnewlogdao.setItemDiscount("0.00");
                addnewlogdao.setCurrentRate(addnewitemsdao.getItemRate());
                addnewlogdao.setLogTaxTotal(0.0);
                addnewlogdao.setLogTaxPercent(0.0);
                addnewlogdao.setLogUnit(addnewitemsdao.getItemUnit());
                if (prefs.getBoolean("current_invoice_isCopy", false)) {
                    if ((app.copyInvoiceLogs).size() >= 1) {
                        // The new line's sort tag is one past the last copy-invoice line's tag;
                        // Integer.valueOf throws NumberFormatException if that tag is not numeric,
                        // e.g. last tag "4" gives "5", and an empty list starts at "0".
                        addnewlogdao.setSortTag(String.valueOf((Integer.valueOf((app.copyInvoiceLogs).get((app.copyInvoiceLogs).size() - 1).getSortTag()) + 1)));
                    }else {
                        addnewlogdao.setSortTag("0");
                    }
                }else {
                    if ((app.invoiceLogs).size() >= 1) {
                        // Same rule for the ordinary invoice: the tag follows the last entry of
                        // app.invoiceLogs, so the list order must already match tag order for the
                        // new line to land at the end.
                        addnewlogdao.setSortTag(String.valueOf((Integer.valueOf((app.invoiceLogs).get((app.invoiceLogs).size() - 1).getSortTag()) + 1)));
                    }else {
                        addnewlogdao.setSortTag("0");
                    }
                }
                addnewlogdao.setUpdataTag(1);
                AppLog.logDebug("index_positionL4444444:");

                ArrayList<LogsDao> loglists = new ArrayList<>();
                loglists.add(addnewlogdao);
                // The new line goes through actionHelper, which is not assigned in the code shown,
                // so it must be set before onResume reaches this branch.
                actionHelper.addLogs(100000, loglists, taxType);
            }
        }
    }

    public void setupFolderView() {

        if (prefs.getInt("currentFragmentIndex", 0)==2) {
            // Folder chrome is set only on the first load; later resumes keep whatever the trash
            // or estimates mode set before.
            if (firstLoad) {
                estimateLayout.setVisibility(View.GONE);
                selectionBar.setVisibility(View.GONE);
                backLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.VISIBLE);
                if (prefs.getInt("estimates_trash_folder", 0) == 1) {
                    clearText.setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.GONE);
                    addIcon.setVisibility(View.GONE);
                    titleText.setText(activity.getResources().getString(R.string.trash));
                } else if (prefs.getInt("estimates_trash_folder", 0) == 0) {
                    clearText.setVisibility(View.GONE);
                    addButton.setVisibility(View.VISIBLE);
                    addIcon.setVisibility(View.VISIBLE);
                    titleText.setText(activity.getResources().getString(R.string.estimates));
                }
            }

            // dataRequested keeps a second onResume from starting another background load while
            // one is running or done; whoever wants a reload must reset it to false.
            if (!dataRequested) {
                dataRequested = true;
                // The loading dialog shows only on the first load after onCreate, since firstLoad
                // is cleared here and only onCreate sets it true again.
                if (firstLoad) {
                    firstLoad = false;
                    showProgress("", activity.getResources().getString(R.string.textview_loading));
                }

                // loadData runs off the main thread, so it must not touch views directly; results
                // go back through the handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        EstimatesFragment_pad.this.loadData();
                    }
                }).start();
            }
        }
    }

    public void setData() {

        if (logs != null) {
            logs.clear();
        }
        if (items2 != null) {
            items2.clear();
        }

        // The copy flag picks which app-wide lists feed this screen; the local lists are cleared
        // first so repeated calls never duplicate entries.
        if (prefs.getBoolean("current_invoice_isCopy", false)) {
            logs.addAll(app.copyInvoiceLogs);
            items2.addAll(app.copyInvoiceItems);
        } else {
            logs.addAll(app.invoiceLogs);
            items2.addAll(app.invoiceItems);
            // listEmpty is only ever reset to false here, and only for a non-copy invoice that has
            // lines; nothing shown sets it true.
            if (logs.size()>0){
                listEmpty = false;
            }
        }
        AppLog.logDebug("setData111:"+logs.size());
        refreshList();
        refreshInvoiceInfo();
    }

    /**
     * Builds an InvoiceDao from the fragment's editing state, saves it, marks billed time and
     * expense entries, hands the changed rows to sync, then clears the editor. value is stored as
     * the invoice's sync status. Nothing is saved unless a client is chosen and at least one log
     * line exists.
     */
    protected void saveInvoice2(int value) {
        if (!clientSelected) {
            DialogUtils.showMessage(activity, activity.getResources().getString(R.string.client));
        } else if (this.logs.size() == 0) {
            DialogUtils.showMessage(activity, activity.getResources().getString(R.string.item));
        } else {
            // The edit panel is hidden before saving starts, so it is already gone by the time
            // openPanel and loadInvoice run at the end.
            editLayout.setVisibility(View.GONE);


            InvoiceDao invoice = new InvoiceDao();
            invoice.setInvoiceID(invoiceId);
            invoice.setSubTotalNum(AppUtils.formatMoney(subTotal));
            invoice.setDueDate(dueDate);
            invoice.setSortDate(sortDate);
            invoice.setDiscount(AppUtils.formatMoney(discount));
            invoice.setDiscountPercent(AppUtils.formatMoney(discountPercent));
            invoice.setMyCompoundTaxAbbr(compoundTaxAbbr);
            invoice.setInvoiceType(invoiceType);
            invoice.setMySingleTaxAbbr(singleTaxAbbr);

            // prefix put before the invoice number on billed time and expense entries
            String prefix;
                // Only real invoices keep their sent flag, payment terms and savedInvoiceId.
                // Estimates, purchase orders and credit memos are saved with isSent 0, terms "0"
                // and an empty savedInvoiceId.
                if ("Invoice".equals(invoiceType)) {
                    invoice.setIsSent(isSent);
                    // If the terms text matches no entry in the terms array, selecteditem stays -1
                    // and that is what gets passed to getTermsValue.
                    int selecteditem = -1;
                    for (int i = 0; i < AppUtils.getTermsArray(activity).length; i++)
                        if (AppUtils.getTermsText(activity, paymentTerms).equals
                                (AppUtils.getTermsArray(activity)[i])) {
                            selecteditem = i;
                        }
                    invoice.setInvoiceTerms("" + AppUtils.getTermsValue(selecteditem));
                    // Paid is compared against the total after formatMoney, so rounding of the
                    // total decides the edge case. This "Paid" is overwritten later by
                    // setStatus(status) before the save, so the stored status always comes from
                    // the status field.
                    if ((Double.valueOf(paidAmount)) >= (Double.valueOf(AppUtils.formatMoney(totalMoney)))) {
                        invoice.setStatus("Paid");
                    }
                    this.savedInvoiceId = invoice.getInvoiceID();
                    prefix = "INV ";

                } else if ("Estimates".equals(invoiceType)) {
                    invoice.setIsSent(0);
                    invoice.setInvoiceTerms("0");
                    this.savedInvoiceId = "";
                    prefix = "EST ";
                } else if ("Purchase Orders".equals(invoiceType)) {
                    invoice.setIsSent(0);
                    invoice.setInvoiceTerms("0");
                    this.savedInvoiceId = "";
                    prefix = "PO ";
                } else if ("CreditMemos".equals(invoiceType)) {
                    invoice.setIsSent(0);
                    invoice.setInvoiceTerms("0");
                    this.savedInvoiceId = "";
                    prefix = "CM ";
                } else {
                    // Any other type gets an empty prefix and leaves isSent, terms and
                    // savedInvoiceId unset on the new invoice object.
                    prefix = "";
                }



            // These lists collect the rows that go to SyncManager for this save only, so they are
            // emptied first to keep earlier saves out.
            this.deletedExpenses.clear();
            this.deletedTimes.clear();
            this.deletedLogs.clear();
            this.deletedItems.clear();
            this.deletedPayHistories.clear();

            String logsIdStrs = "";

            // logs and items2 are walked by the same index i, so both lists must stay the same
            // length and in the same order.
            for (int i = 0; i < this.logs.size(); i++) {
                if(logs.get(i).getLogStatus() != null){
                    if("Time".equals(logs.get(i).getLogStatus()) || "Expense".equals(logs.get(i).getLogStatus())){
                        if("Time".equals(logs.get(i).getLogStatus())){
                            for(int n = 0; n < timeEntries.size(); n++){
                                if(items2.get(i).getItemsDBID() != null && !"".equals(items2.get(i).getItemsDBID()) && timeEntries.get(n).getTimeID().equals(items2.get(i).getItemsDBID())){


                                    // A time entry is claimed only if it has no client or no
                                    // invoice number yet, so entries already billed to another
                                    // invoice are left alone.
                                    if(timeEntries.get(n).getWhichClient() == null || "".equals(timeEntries.get(n).getWhichClient()) || timeEntries.get(n).getInvoiceNum() == null || "".equals(timeEntries.get(n).getInvoiceNum())){
                                        timeEntries.get(n).setWhichClient(clientId);
                                        timeEntries.get(n).setTimeClientCompanyName(clientCompanyName);
                                        timeEntries.get(n).setWhichInvoiceID(invoiceId);
                                        timeEntries.get(n).setStatus("Billed");
                                        timeEntries.get(n).setUpdataTag(1);
                                        timeEntries.get(n).setAccessDate(AppUtils.formatDate(new Date()));
                                        // Example: prefix "INV " and invoice number "0012" store
                                        // "INV 0012" on the entry.
                                        timeEntries.get(n).setInvoiceNum(prefix + invoiceNumView.getText().toString().trim());
                                        dbHelper.updateTime(timeEntries.get(n));
                                        deletedTimes.add(timeEntries.get(n));
                                    }

                                }


                            }
                        }else if("Expense".equals(logs.get(i).getLogStatus())){
                            if(items2.get(i).getItemsDBID() != null && !"".equals(items2.get(i).getItemsDBID())){
                                // An expense line may bill several expenses, and their ids are
                                // held in one comma-separated string. Empty pieces, such as after
                                // a trailing comma, are skipped.
                                String[] expenseId = items2.get(i).getItemsDBID().split(",");  //拿到每个Expense的id

                                for(int j = 0; expenseId.length > j; j++){
                                    for(int n = 0; n < expenses.size(); n++){
                                        if(expenseId[j] != null && !"".equals(expenseId[j]) && expenses.get(n).getExpenseID().equals(expenseId[j])){


                                            // The same unbilled-only rule used for time entries
                                            // applies here.
                                            if(expenses.get(n).getWhichClient() == null || "".equals(expenses.get(n).getWhichClient()) || expenses.get(n).getInvNum() == null || "".equals(expenses.get(n).getInvNum())){
                                                expenses.get(n).setWhichClient(clientId);
                                                expenses.get(n).setExpClientCompanyName(clientCompanyName);
                                                expenses.get(n).setWhichInvoiceID(invoiceId);
                                                expenses.get(n).setStatus("Billed");
                                                expenses.get(n).setUpdataTag(1);
                                                expenses.get(n).setAccessDate(AppUtils.formatDate(new Date()));
                                                expenses.get(n).setInvNum(prefix + invoiceNumView.getText().toString().trim());
                                                dbHelper.updateExpense(expenses.get(n));
                                                deletedExpenses.add(expenses.get(n));
                                            }

                                        }
                                    }
                                }

                            }
                        }
                    }
                }

                // sortTag keeps the on-screen order. objectId is cleared and syncStatus reset so
                // the line is uploaded again.
                logs.get(i).setSortTag(i+"");
                logs.get(i).setSyncStatus(0);
                logs.get(i).setUpdataTag(1);
                logs.get(i).setObjectId(null);
                logs.get(i).setBelongInvoiceID(invoiceId);
                // A line already loaded for this invoice is updated in place. The exception is a
                // stored line with an empty id: it is deleted, given a fresh id and inserted
                // again, so hasLogs never holds a blank id.
                boolean isExist = this.logsById.get(this.logs.get(i).getLogsID()) != null;
                if (isExist) {
                    if (logs.get(i).getLogsID().equals("")) {
                        dbHelper.deleteLog(logs.get(i));
                        logs.get(i).setLogsID(app.generateUuid());
                        logs.get(i).setUpdataTag(1);
                        logs.get(i).setDataCreationVersion(AppUtils.getAppVersion(activity));
                        dbHelper.insertLog(logs.get(i));
                    } else {
                        dbHelper.updateLog(logs.get(i));
                    }

                } else {
                    logs.get(i).setDataCreationVersion(AppUtils.getAppVersion(activity));
                    dbHelper.insertLog(logs.get(i));
                }
                this.deletedLogs.add(logs.get(i));

                // The id list always ends with a comma. Example: lines a and b give "a,b,".
                logsIdStrs = logsIdStrs + logs.get(i).getLogsID() + ",";
            }

            invoice.setHasLogs(logsIdStrs);
            invoice.setCreateDate(createDate);


            // Attachments are renamed to <invoiceId>_<index>_.jpg. Only indexes 0 to 3 are copied
            // onto the invoice, and any attachment past index 3 is renamed but not saved on it.
            for (int i = 0; i < this.attachments.size(); i++) {
                File oldFile = new File(this.attachments.get(i).getImagePath());
                // With no logged-in Parse user, photos always go under the local root path instead
                // of invoicePhotoDir.
                if (ParseUser.getCurrentUser() == null) {
                    this.invoicePhotoDir = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto";
                }
                File newFile = new File(this.invoicePhotoDir + "/" + invoice.getInvoiceID() + "_" +
                        i + "_.jpg");
                // The stored path is changed only when the file exists and actually moves. The
                // result of renameTo is not checked.
                if (oldFile.exists() && !oldFile.getPath().equals(newFile.getPath())) {
                    oldFile.renameTo(newFile);
                    this.attachments.get(i).setImagePath(newFile.getPath());
                }
                switch (i) {
                    case 0:
                        invoice.setInvoiceImage0(this.attachments.get(i).getImagePath());
                        invoice.setImageZeroName(this.attachments.get(i).getImageName());
                        invoice.setImageZeroDescription(this.attachments.get(i).getImageDescription());

                        break;
                    case 1:
                        invoice.setInvoiceImage1(this.attachments.get(i).getImagePath());
                        invoice.setImageOneName(this.attachments.get(i).getImageName());
                        invoice.setImageOneDescription(this.attachments.get(i).getImageDescription());

                        break;
                    case 2:
                        invoice.setInvoiceImage2(this.attachments.get(i).getImagePath());
                        invoice.setImageTwoName(this.attachments.get(i).getImageName());
                        invoice.setImageTwoDescription(this.attachments.get(i).getImageDescription());
                        break;
                    case 3:
                        invoice.setInvoiceImage3(this.attachments.get(i).getImagePath());
                        invoice.setImageThreeName(this.attachments.get(i).getImageName());
                        invoice.setImageThreeDescription(this.attachments.get(i).getImageDescription());
                        break;
                }

            }

            // Every payment record is listed on the invoice and also sent to sync, using the same
            // trailing-comma format as hasLogs.
            String payHistoryIDStrs = "";
            for (int i = 0; i < payHistories.size(); i++) {
                payHistoryIDStrs = payHistoryIDStrs + payHistories.get(i).getPayHistoryID() + ",";
                this.deletedPayHistories.add(payHistories.get(i));
            }


            invoice.setHasPayHistorys(payHistoryIDStrs);
            invoice.setPaidNum(AppUtils.formatMoney(paidAmount));
            invoice.setSyncStatus(value);

            invoice.setMySingleTaxNum(AppUtils.formatTaxRate(singleTaxAmount));
            invoice.setMycompoundTaxNum(AppUtils.formatTaxRate(compoundTaxAmount));

            // A tax type of 0 is stored as 4.
            if (taxType == 0) {
                taxType = 4;
            }

            invoice.setInvTaxType(taxType);

            // Boolean settings are stored as 1 or 0.
            if (useSubTaxTwo) {
                invoice.setInvUseSubTaxTwo(1);
            } else {
                invoice.setInvUseSubTaxTwo(0);
            }

            if (useWithHolding) {
                invoice.setInvUseWithHolding(1);
            } else {
                invoice.setInvUseWithHolding(0);
            }

            if (perItemInclusive) {
                invoice.setInvPerItemInclusive(1);
            } else {
                invoice.setInvPerItemInclusive(0);
            }

            invoice.setInvTaxOneTotal(taxOneTotal);
            invoice.setInvTaxTwoTotal(taxTwoTotal);

            invoice.setInvDeductedAbbr(deductedAbbr);
            invoice.setInvDeductedTax(deductedTax);
            invoice.setInvDeductedTaxTotal(deductedTaxTotal);

            invoice.setInvPerItemTaxTotal(perItemTaxTotal);

            invoice.setAccessDate(AppUtils.formatDate(new Date()));

            invoice.setCreditMoney(AppUtils.formatMoney(creditMoney));
            invoice.setWithHoldingTax(AppUtils.formatTaxRate(withHoldingTax));
            invoice.setWithHoldingMoney(AppUtils.formatMoney(withHoldingMoney));
            invoice.setBelongFolderID(folderId);

            invoice.setShippingMoney(AppUtils.formatMoney(shippingMoney));
            invoice.setShipDate(shipDate);
            invoice.setShipTracking(shipTracking);
            invoice.setShipVia(shipVia);
            invoice.setShipFOB(shipFob);

            invoice.setFirstInvoiceTaxInclusive(firstTaxInclusive);
            invoice.setSecondInvoiceTaxInclusive(secondTaxInclusive);

            invoice.setNote(noteView.getText().toString().trim());
            invoice.setStatus(status);
            invoice.setBalanceDue(AppUtils.formatMoney(balanceDue));
            invoice.setInvoiceNum(invoiceNumView.getText().toString().trim());
            invoice.setInCompanys(clientName);
            invoice.setWhoHas(clientId);
            invoice.setTotalMoney(AppUtils.formatMoney(totalMoney));
            invoice.setUpdataTag(1);
            if (invoiceSign != null && !"".equals(invoiceSign)) {
                File oldFile = new File(this.invoiceSign);

                // If the signature does not already sit in invoiceSignDir, it is moved to the
                // local photo root.
                if(!this.invoiceSign.contains(invoiceSignDir)){
                    invoiceSignDir = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto";
                }

                if (ParseUser.getCurrentUser() == null) {
                    this.invoiceSignDir = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto";
                }
                // The signature is renamed to <invoiceId>_sign.png.
                File newFile = new File(this.invoiceSignDir + "/" + invoice.getInvoiceID() + "_sign" + ".png");
                if (oldFile.exists() && !oldFile.getPath().equals(newFile.getPath())) {
                    oldFile.renameTo(newFile);
                    this.invoiceSign = newFile.getPath();
                }
            }
            invoice.setInvoiceSign(this.invoiceSign);
            // The client's contact and address fields are copied onto the invoice when a client
            // object is present, so the saved invoice keeps them even if the client changes later.
            if (client != null) {
                invoice.setBelongClientID(client.getClientDBID());
                invoice.setInvoiceClientCompanyName(client.getCompany());
                invoice.setInvoiceClientContactName(client.getContactName());
                invoice.setInvoiceClientPhoneStr(client.getNowPhone());
                invoice.setInvoiceClientMobileStr(client.getNowMobile());
                invoice.setInvoiceClientFaxStr(client.getFax());
                invoice.setInvoiceClientWebsiteStr(client.getWebsite());
                invoice.setInvoiceClientEmailStr(client.getEmail());
                invoice.setInvoiceClientBillingAreaAddress(client.getBillingAreaAddress());
                invoice.setInvoiceClientBillingCityAddress(client.getBillingCityAddress());
                invoice.setInvoiceClientBillingCountryAddress(client.getBillingCountryAddress());
                invoice.setInvoiceClientShippingName(client.getShippingTo());
                invoice.setInvoiceClientShippingAreaAddress(client.getShippingAreaAddress());
                invoice.setInvoiceClientShippingCityAddress(client.getShippingCityAddress());
                invoice.setInvoiceClientShippingCounrtyAddress(client.getShippingCounrtyAddress());
                invoice.setInvoiceClientNoteStr(client.getNote());
            }
            invoice.setSentStatus(sentStatus);
            invoice.setSmsSentStatus(smsSentStatus);
            invoice.setConstantCreateDate(constantCreateDate);
            invoice.setDataCreationVersion(AppUtils.getAppVersion(activity));
            // The invoice row is written before sync runs, so SyncManager works on data that is
            // already stored.
            dbHelper.saveInvoice(invoice);

            SyncManager.uploadInvoiceWithDetails(this.prefs, invoice, this.deletedLogs, this.deletedItems, this.deletedExpenses, this.deletedTimes, this.deletedPayHistories, app);

            // Once a copied invoice has been saved, it no longer counts as a copy.
            if (prefs.getBoolean("current_invoice_isCopy", false)) {
                prefsEditor.putBoolean("current_invoice_isCopy", false);
                prefsEditor.commit();
            }

            // The editor lists are cleared after sync has taken the deleted* lists. Those lists
            // themselves are kept until the next save clears them.
            this.logs.clear();
            this.items2.clear();
            this.attachments.clear();
            deleteIcon.setEnabled(false);
            deleteIcon.setVisibility(View.GONE);

            openPanel();

            // A new invoice resets the edit state. An edited one reloads currentInvoice, and
            // savedInvoiceId is set to that invoice's id, replacing the value chosen earlier.
            if (!isEditing) {
                prefsEditor.putInt("currentInvoiceEditStates", 0);
                prefsEditor.commit();
            } else {
                this.savedInvoiceId = currentInvoice.getInvoiceID();
                loadInvoice(currentInvoice, false);

            }
            setupFolderView();
        }
    }
}
