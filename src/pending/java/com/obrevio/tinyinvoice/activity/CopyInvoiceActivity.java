package com.obrevio.tinyinvoice.activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obrevio.tinyinvoice.adpter.InvocieAttachmentAdapter;
import com.obrevio.tinyinvoice.adpter.InvoiceAddClientsAdapter;
import com.obrevio.tinyinvoice.adpter.InvoiceLogsAdapter;
import com.obrevio.tinyinvoice.dao.AttachmentDao;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.MyTimeDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.view.InvoiceMoreDialog;
import com.obrevio.tinyinvoice.view.MyScrollView11;
import com.obrevio.tinyinvoice.view.RecyclerViewNoBugLinearLayoutManager;
import com.obrevio.tinyinvoice.view.AttachmentDialog;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.appbar.AppBarLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.swipe.e_2;
import com.yanzhenjie.recyclerview.swipe.p_2;

import app.db.DatabaseAccess;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.dragdrop.ItemTouchStateListener;
import app.dragdrop.SwipeListener;
import app.util.AccessCallback;

/**
 * Screen that shows and edits a copied invoice. It receives view clicks, app bar offset changes
 * and Handler messages. As a Handler.Callback, handleMessage returns true for messages it consumed
 * and false to let the Handler handle them.
 */
public class CopyInvoiceActivity extends BaseActivity implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener, Handler.Callback {
    /**
     * This is a static field, so one slot is shared by every instance of this class. It holds
     * whichever instance was last stored in it, and it keeps that instance reachable after the
     * instance is finished until the slot is overwritten.
     */
    public static CopyInvoiceActivity activityInstance;
    /**
     * The static PDF path and cache file are shared by all instances and outlive any single one. A
     * value written by one screen is still visible to the next screen in the same process. The
     * path starts as an empty string rather than null.
     */
    private static String pdfPath = "";
    private static File cacheFile;
    private String invoiceId;
    /**
     * Unlike the lists declared further down, items, attachments, payHistories and clients have no
     * initializer. They stay null until assigned, so they must be set before they are used.
     */
    private ArrayList<ItemsDao> items;
    private TextView paidAmountText;
    private TextView paidDateText;
    private ConstraintLayout detailLayout;
    private ArrayList<AttachmentDao> attachments;
    private TextView addItemText;
    private LinearLayout bottomLayout;
    private ImageView logoImage;
    private String invoiceDate;
    private TextView totalTitle;
    private TextView subTotalText;
    private TextView esTotalText;
    private InvoiceDao invoiceDao;
    private RelativeLayout emptyLayout;
    private HorizontalScrollView quickActionScrollView;
    private TextView esTotalAmountText;
    private TextView dueAmountText;
    private ConstraintLayout payPalLayout;
    private TextView balanceDueText;
    private TextView companyInfoText;
    private TextView bankNameTitle;
    private RelativeLayout pdfEmptyLayout;
    private String invoiceType;
    private TextView bankNameText;
    private RelativeLayout actionLayout;
    private PDFView pdfView;
    private RelativeLayout discountLayout;
    private TextView companyAddText;
    private ConstraintLayout bankTransferLayout;
    private TextView bankTransferTitle;
    private TextView payPalAddressTitle;
    private TextView byChequeTitle;
    private String invoiceNumber;
    private TextView bcAddText;
    private ImageView addImageView;
    private TextView dueDateText;
    /**
     * loadingAnimation, moreDialog, imageSourceDialog, clickCount, isDragging, itemHeight,
     * itemWidth, moreDialogList, pdfFilePath, downloadStartTime and launchCount have package
     * access. Other classes in this package can read and write them directly, not only this
     * activity.
     */
    RotateAnimation loadingAnimation;
    private String invoiceName;
    private TextView headerText;
    private ConstraintLayout byChequeLayout;
    private RelativeLayout.LayoutParams pdfLayoutParams;
    private String companyCurrency;
    private TextView invoiceNumberLabel;
    private TextView invoiceNumberText;
    private RelativeLayout adjustLayout;
    private RelativeLayout surchargeRow;
    private RelativeLayout primaryTaxRow;
    private ImageView backImage;
    private TextView termsLabel;
    private TextView paymentInfoTitle;
    private File downloadFile;
    private TextView clientText;
    private TextView clientEmail;
    private TextView creditTitle;
    private ImageView moreImage;
    private TextView creditText;
    private ConstraintLayout contentLayout;
    private ArrayList<Uri> photoUris;
    private InvoiceDao currentInvoice;
    private long lastClickTime;
    private RelativeLayout secondaryTaxRow;
    private TextView adjustTitle;
    private ArrayList<File> sendFiles;
    private TextView adjustText;
    private RelativeLayout shippingRow;
    private TextView surchargeTitle;
    private TextView surchargeAmount;
    private SharedPreferences preferences;
    private TextView primaryTaxTitle;
    private TextView primaryTaxAmount;
    private String clientId;
    private SharedPreferences.Editor prefsEditor;
    private TextView secondaryTaxTitle;
    private ImageView dateImage;
    private ProgressDialog progressDialog;
    private String clientName;
    private RelativeLayout paymentLayout;
    private TextView secondaryTaxAmount;
    private String clientEmailAddress;
    private ClientDao client;
    private String invoiceSign;
    private TextView shippingTitle;
    private LinearLayout companyCheckLayout;
    private String clientCompanyName;
    private ImageView tempImage;
    private TextView shippingAmount;
    private TextView moreTitle;
    private String subtotalAbbr;
    private double balanceAmount;
    private TextView moreSubTitle;
    private ImageView settingIcon;
    private Uri photoUri;
    private TextView payMoreText;
    private SwipeRecyclerView itemsRecycler;
    private Drawable statusDrawable;
    private RelativeLayout creditLayout;
    private InvocieAttachmentAdapter attachmentAdapter;
    private CopyInvoiceActivity activity;
    private File photoFile;
    private ConstraintLayout clientLayout;
    private TextView seeMore;
    private TextView seeMoreSubtitle;
    private MyApplication myApplication;
    private ImageView detailMore;
    private TextView noteTitle;
    private TextView noteText;
    private DatabaseAccess dbHelper;
    private TextView paymentInfoText;
    private TextView empLabel;
    private LinearLayout attachmentLayout;
    private ConstraintLayout headerLayout;
    private RelativeLayout basicSetLayout;
    private TextView attachmentTitle;
    private RelativeLayout paidRow;
    private TextView addAttachmentText;
    private ConstraintLayout footerLayout;
    private TextView headerSubTitle;
    private TextView payNowText;
    private ImageView expandImage;
    private ConstraintLayout payLayout;
    private TextView detailTitle;
    private ImageView collapseImage;
    private TextView subTotalTitle;
    private RelativeLayout invoiceNumberRow;
    private TextView discountTitle;
    private String note;
    private TextView discountAmount;
    private TextView secondaryAmountText;
    private TextView primaryAmountText;
    private MyScrollView11 scrollView;
    private TextView seeLess;
    private LinearLayout logsLayout;
    InvoiceMoreDialog moreDialog;
    private ConstraintLayout showAddLayout;
    private TextView syncTitle;
    private RelativeLayout companyInfoLayout;
    private ImageView pdfShare;
    private RelativeLayout termsLayout;
    private TextView estimateText;
    AttachmentDialog imageSourceDialog;
    private double subtotal;
    private TextView whoHasText;
    private TextView headerTitle;
    private TextView contentHeaderTitle;
    private double total;
    private SwipeRecyclerView clientRecycler;
    private TextView payNowTitle;
    private RelativeLayout paymentRowLayout;
    private String terms;
    private InvoiceAddClientsAdapter clientAdapter;
    private TextView headerCompanyText;
    private TextView contentMoreSubTitle;
    private String discountAbbr;
    private String paymentInfoStr;
    private RelativeLayout discountRowLayout;
    private TextView statusText;
    private RecyclerViewNoBugLinearLayoutManager layoutManager;
    private RelativeLayout balanceRowLayout;
    private ConstraintLayout calculateLayout;
    private TextView estimateHistoryTitle;
    private TextView mailTitle;
    private String signatureStr;
    private SwipeRecyclerView logsRecycler;
    private TextView attachmentLine;
    private TextView startText;
    private InvoiceLogsAdapter logsAdapter;
    private TextView historyText;
    private ImageView paymentMoreImage;
    private TextView amountText;
    private TextView contentMoreTitle;
    private ImageView removeColorIcon;
    private boolean hasInit;
    private ImageView docOpImg;
    private TextView unpaidText;
    private ImageView docGmailOpImg;
    private String invoiceTerms;
    private String sendImageAttach;
    private ConstraintLayout surchargeLayout;
    private TextView paymentRowText;
    private ImageView dismissImg;
    private String templateName;
    private ArrayList<LogsDao> logs;
    private RelativeLayout previewEmptyLayout;
    private TextView balanceRowText;
    private ImageView signatureImg;
    private String sendPrintState = "";
    private String emailUnderLine = "";
    /**
     * Amount fields start at an explicit 0.0. A total built from them before any data loads
     * therefore adds up to 0.0, not to an undefined value.
     */
    private double discountValue = 0.0;
    private double adjustValue = 0.0;
    private double taxValue = 0.0;
    /**
     * Both fields start from the same boxed zero. Integer is immutable, so reassigning one later
     * never changes the other. Because both are non-null, unboxing them is safe from the start.
     */
    private Integer syncStatus = 0, sentStatus = syncStatus;
    private String discountPercentage = "";
    private double primaryTax = 0.0;
    private String primaryTaxName = "";
    private double secondaryTax = 0.0;
    private String secondaryTaxName = "";
    private double shippingAmountValue = 0.0;
    /**
     * surchargeValue and pathImg are protected, so subclasses and classes in this package can
     * reach them as well.
     */
    protected double surchargeValue = 0.0;
    private double paidValue = 0.0;
    private double balanceValue = 0.0;
    private double creditValue = 0.0;
    private String dueDateStr = "";
    private String createDateStr = "";
    private double totalAmount = 0.0;
    /**
     * Logs are kept both as a list and in maps keyed by string. When an entry is added or removed,
     * the list and the maps must be changed together or they will disagree.
     */
    private ArrayList<LogsDao> logsDaos = new ArrayList<>();
    private HashMap<String, LogsDao> logsDaoHashMap = new HashMap<>();
    private HashMap<String, ClientDao> clientMap = new HashMap<>();
    private boolean isRefresh = false;
    private ArrayList<ItemsDao> previewDataList = new ArrayList<>();
    /**
     * This starts as an empty array, not null, so its length is 0 and a loop over it does nothing
     * until real fields are assigned.
     */
    private String[] customFields = new String[0];
    private ArrayList<InvoiceDao> invoiceDaoArrayList = new ArrayList<>();
    private int addItemTime = 0;
    private String companyName = "";
    private String companyAddress = "";
    private String companyPhone = "";
    private String companyEmail = "";
    private String companyWebsite = "";
    private String clientAddress = "";
    private String clientPhone = "";
    private String shipToAddress = "";
    private String poNumber = "";
    protected String pathImg = "";
    private String sortDate = "";
    private String useTime = "";
    private double paymentCount = 0.0;
    private String multiSuggestion = "";
    private String belongClientId = "";
    private String uploadWatermarkId = "";
    private String brandImgPath = "";
    private long timeTime = 0L;
    private String templatePath = "";
    private String importFilePath = "";
    private String currencyCountry = "";
    private String activitySource = "";
    private ArrayList<MyTimeDao> times = new ArrayList<>();
    private ArrayList<ExpensesDao> expenses = new ArrayList<>();
    private boolean isMain = false;
    private ArrayList<String> customToList = new ArrayList<>();
    private ArrayList<String> customCCList = new ArrayList<>();
    private long lastSaveTime = 0L;
    private ArrayList<String> customBccList = new ArrayList<>();
    private boolean isSendStatus = false;
    private boolean isSendInvoiceType = false;
    private boolean isSeeMoreClick = false;
    private boolean isSeeLessClick = false;
    /**
     * The selected tab and page index start at 1, not 0. Code that compares or indexes with these
     * values has to use the same 1-based start.
     */
    private int selectedTab = 1;
    /**
     * This is the default invoice number prefix, used until another prefix is assigned.
     */
    private String invoicePrefix = "INV";
    private ArrayList<File> pdfFiles = new ArrayList<>();
    /**
     * Save count starts at -1 rather than 0. A check for "no save yet" must compare against -1,
     * not 0.
     */
    private int saveTimes = -1;
    /**
     * Saved and deleted snapshot lists are created eagerly. They are never null at construction
     * and can be cleared or added to without a null check.
     */
    private ArrayList<ItemsDao> savedItems = new ArrayList<>();
    private ArrayList<AttachmentDao> savedAttachments = new ArrayList<>();
    private ArrayList<MyTimeDao> savedTimes = new ArrayList<>();
    private ArrayList<ExpensesDao> savedExpenses = new ArrayList<>();
    private ArrayList<LogsDao> savedLogs = new ArrayList<>();
    private ArrayList<PayHistoryDao> savedPayHistories = new ArrayList<>();
    private ArrayList<ItemsDao> deletedItems = new ArrayList<>();
    private ArrayList<LogsDao> allDeleteLogs = new ArrayList<>();
    private ArrayList<ItemsDao> addedItems = new ArrayList<>();
    private Map<String, LogsDao> logsMap = new HashMap<>();
    private boolean canSave = false;
    int clickCount = 0;
    private String customFieldText = "";
    private int pageIndex = 1;
    /**
     * Both sent flags start as the literal string "NO". Any comparison of these flags must use the
     * same exact spelling.
     */
    private String smsSentStatus = "NO";
    private String emailSentStatus = "NO";
    private boolean isSyncClicked = false;
    private double creditAmount = 0.0;
    private double refundAmount = 0.0;
    private double depositAmount = 0.0;
    private double feeAmount = 0.0;
    private boolean hasSetTax = false;
    private double offsetScale = 0.0;
    /**
     * Both flags start as true, so their sections are shown by default until something sets them
     * to false.
     */
    boolean showDummyAdd = true;
    boolean showAddDetails = true;
    private String sendGmail = "";
    boolean isDoubleClick = false;
    private String customSTo = "";
    private String customSCC = "";
    private String customSBcc = "";
    private String customESTo = "";
    private String customESCC = "";
    private String customESBcc = "";
    private String referenceCode = "";
    /**
     * Both calculation modes start at 1.
     */
    private int calculateTaxAbbr = 1;
    private int calculateDiscountAbbr = 1;
    private int pdfImportClickType = 1;
    private long lastSyncTime = 0L;
    private int scrollY = 0;
    private int payItemHeight = 0;
    /**
     * This final field has no initializer, so every constructor must assign it exactly once.
     */
    private final int screenWidth;
    private int paypalBottom;
    private String previewInvoiceType;
    private ArrayList<PayHistoryDao> payHistories;
    private ArrayList<ClientDao> clients;
    private ClientDao currentClient;
    private boolean hasGuide;
    /**
     * This is a boxed Boolean with no initializer, so it starts as null. Unboxing it in a
     * condition before it is assigned throws NullPointerException.
     */
    private Boolean hasPdfLink;
    private String sbBillingIntegrationId;
    String pdfFilePath;
    private Handler handler;
    long downloadStartTime;
    private Runnable refreshRunnable;
    private Runnable saveRunnable;
    private p_2 swipeMenuCreator;
    private e_2 itemMenuListener;
    /**
     * This listener type is written fully qualified because it is not in the import list.
     */
    private com.yanzhenjie.recyclerview.swipe.g_2 itemClickListener;
    private e_2 logsMenuListener;
    private ItemTouchStateListener itemMoveListener;
    boolean isDragging;
    private SwipeListener changeSwipeListener;
    private com.yanzhenjie.recyclerview.swipe.g_2 logsClickListener;
    private e_2 clientMenuListener;
    private com.yanzhenjie.recyclerview.swipe.g_2 clientClickListener;
    int itemHeight;
    int itemWidth;
    ArrayList<String> moreDialogList;
    private AccessCallback accessCallback;
    private ActivityResultLauncher<Intent> clientLauncher;
    private ActivityResultLauncher<Intent> itemLauncher;
    private ActivityResultLauncher<Intent> editItemLauncher;
    private ActivityResultLauncher<Intent> discountLauncher;
    private ActivityResultLauncher<Intent> taxLauncher;
    private ActivityResultLauncher<Intent> shippingLauncher;
    private ActivityResultLauncher<Intent> paymentLauncher;
    private ActivityResultLauncher<Intent> signatureLauncher;
    private ActivityResultLauncher<Intent> notesLauncher;
    private ActivityResultLauncher<Intent> termsLauncher;
    private ActivityResultLauncher<Intent> attachmentLauncher;
    private ActivityResultLauncher<Intent> cameraLauncher;
    private ActivityResultLauncher<Intent> galleryLauncher;
    private ActivityResultLauncher<Intent> templateLauncher;
    private ActivityResultLauncher<Intent> previewLauncher;
    private ActivityResultLauncher<Intent> emailLauncher;
    private ActivityResultLauncher<Intent> smsLauncher;
    private ActivityResultLauncher<Intent> settingsLauncher;
    private ActivityResultLauncher<Intent> timeLauncher;
    private ActivityResultLauncher<Intent> expenseLauncher;
    private ActivityResultLauncher<Intent> payHistoryLauncher;
    private ActivityResultLauncher<Intent> companyLauncher;
    private ActivityResultLauncher<Intent> paymentInfoLauncher;
    private ActivityResultLauncher<Intent> customFieldLauncher;
    int launchCount;
}
