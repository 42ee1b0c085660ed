/*
 * Copies a stored invoice, estimate, purchase order or credit memo into an editor, recomputes its
 * totals, and then either saves the result as a record or discards it and undoes its side effects.
 * onCreate reads the source InvoiceDao, loadInvoice copies its fields into activity state and
 * fills the application-wide edit lists, and each onResume rebinds those lists and runs
 * refreshTotals followed by loadInvoiceInfo. Child screens report back through the
 * ActivityResultLaunchers declared as fields, and most of them end by running that same pair again
 * so the figures and the status label stay current. Several values make a round trip through
 * SharedPreferences keys beginning with "copy": refreshUi writes them and loadInvoiceInfo reads
 * them back. PDF output is built on worker threads that hand their results to handleMessage as
 * numeric message codes, and buildDrawViewData must follow refreshTotals because it copies amounts
 * out of the text views that refreshTotals fills.
 */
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
import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.google.android.material.appbar.AppBarLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.swipe.OnItemClickListener;

import app.db.DatabaseAccess;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.dragdrop.ItemTouchStateListener;
import app.dragdrop.SwipeListener;
import app.util.AccessCallback;
import android.graphics.Bitmap;
import android.os.Message;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.obrevio.tinyinvoice.dao.ShippingDao;
import com.obrevio.tinyinvoice.dao.TaxDao;
import com.obrevio.tinyinvoice.filter.CropActivity;
import com.obrevio.tinyinvoice.filter.FilterPreviewActivity;
import com.obrevio.tinyinvoice.view.InvoicePdfGenerator;
import com.obrevio.tinyinvoice.view.ClassicStylePreview;
import com.obrevio.tinyinvoice.view.InvoicePdfWriter;
import com.obrevio.tinyinvoice.view.InvoicePdfGenerator2;
import com.obrevio.tinyinvoice.view.InvoicePdfWriter2;
import com.squareup.picasso.Picasso;
import com.yanzhenjie.recyclerview.swipe.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import java.util.Collections;
import app.util.AnalyticsTracker;
import app.util.AppUtils;
import android.annotation.SuppressLint;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import com.obrevio.tinyinvoice.R;
import app.util.AppLog;
import app.util.AmountCalculator;
import java.util.Date;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import com.obrevio.tinyinvoice.view.ChoiceDialog;
import java.util.Calendar;
import app.util.BitmapUtils;
import app.util.InvoiceFiles;
import app.util.RequestCallback;
import android.graphics.Canvas;
import android.view.MotionEvent;
import com.obrevio.tinyinvoice.dao.DrawViewDataDao;
import android.view.ViewGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.Toast;
import com.obrevio.tinyinvoice.view.HistoryDialog;
import app.util.InvoiceHelper;
import app.util.SyncManager;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import com.parse.ParseUser;
import app.util.DialogUtils;
import java.util.List;
import java.util.Objects;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.print.PrintManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import androidx.annotation.NonNull;
import com.obrevio.tinyinvoice.adpter.PdfPrintAdapter;
import com.obrevio.tinyinvoice.filter.CameraActivity;
import com.flurry.android.FlurryAgent;
import java.util.Comparator;

/**
 * Screen that shows and edits a copied invoice. It receives view clicks, app bar offset changes
 * and Handler messages. As a Handler.Callback, handleMessage returns true for messages it consumed
 * and false to let the Handler handle them.
 * <p>
 * Screen for copying an existing invoice. The source InvoiceDao arrives as the "INVOICEDAO" extra.
 * Handler messages (see handleMessage) drive totals refresh, footer reveal and PDF sharing.
 * It gathers results from many child screens and renders PDF previews on worker threads.
 * <p>
 * It saves the copied invoice, estimate, purchase order or credit memo as a new record and
 * can share its PDF. The logs and items lists are used side by side: entry i of items belongs to
 * entry i of logs, so items must hold at least as many entries as logs when saving.
 */
public class EditInvoiceActivity extends BaseActivity implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener, Handler.Callback {
    private static String pdfPath = "";
    /**
     * Taken from the source record in loadInvoice and never replaced afterwards. saveInvoice
     * writes it as the saved record's id, markFullyPaid links new payment histories to it,
     * calculatePaidTotal loads histories by it, and generateImageName and saveInvoice start
     * attachment and signature file names with it.
     */
    private String invoiceId;
    /**
     * Refers to the same list object as app.editInvoiceItems once setupLogsList runs, so the swaps
     * and removals made by the drag and swipe listeners also change the shared list.
     */
    private ArrayList<ItemsDao> items;
    private TextView paidAmountText;
    private ConstraintLayout detailLayout;
    private TextView addItemText;
    private LinearLayout bottomLayout;
    private ImageView logoImage;
    private String invoiceDate;
    private TextView totalTitle;
    private TextView esTotalText;
    private InvoiceDao invoiceDao;
    private RelativeLayout emptyLayout;
    private HorizontalScrollView quickActionScrollView;
    private TextView dueAmountText;
    private ConstraintLayout payPalLayout;
    private TextView balanceDueText;
    private TextView companyInfoText;
    private TextView bankNameTitle;
    private RelativeLayout pdfEmptyLayout;
    /**
     * Holds "Invoice", "Estimates", "Purchase Orders", "CreditMemos" or "Credit Memos". Visible
     * sections, totals, the status chip, the share wording and the number prefix used when saving
     * all branch on these exact strings. A value that matches none of them takes the non-invoice
     * branches and gets no type-specific extras.
     */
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
    private TextView bcAddText;
    private ImageView addImageView;
    private TextView dueDateText;
    /**
     * Non-null only while the preview spinner runs. startLoadingAnimation builds it, and shows
     * loadingLayout, only when it is null. stopLoadingAnimation cancels and clears it, so the next
     * start repeats both steps.
     */
    RotateAnimation loadingAnimation;
    private String invoiceName;
    private TextView headerText;
    private ConstraintLayout byChequeLayout;
    /**
     * A single params object shared by every margin change in loadPdf and initView; the last
     * setMargins call made before setLayoutParams decides the viewer's margins.
     */
    private RelativeLayout.LayoutParams pdfLayoutParams;
    private String companyCurrency;
    private TextView invoiceNumberLabel;
    private TextView invoiceNumberText;
    private RelativeLayout adjustLayout;
    private ImageView backImage;
    private TextView termsLabel;
    private TextView paymentInfoTitle;
    private File downloadFile;
    private TextView clientText;
    private TextView creditTitle;
    private ImageView moreImage;
    private TextView creditText;
    private ConstraintLayout contentLayout;
    /**
     * Rebuilt on every message 100. It starts with the content URI of the generated PDF and, for
     * email with "isemail_photos" on, adds one URI per attachment file. shareInvoice attaches the
     * whole list and grants access to its first entry.
     */
    private ArrayList<Uri> photoUris;
    private long lastClickTime;
    private TextView adjustTitle;
    private ArrayList<File> sendFiles;
    private TextView adjustText;
    private TextView surchargeAmount;
    /**
     * Private preferences file. Besides settings it carries the copy* keys through which this
     * editor and the screens it opens exchange the number, dates, terms, PO number and signature
     * path.
     */
    private SharedPreferences preferences;
    private TextView primaryTaxAmount;
    private String clientId;
    private SharedPreferences.Editor prefsEditor;
    private ImageView dateImage;
    private ProgressDialog progressDialog;
    private RelativeLayout paymentLayout;
    private TextView secondaryTaxAmount;
    private String clientEmailAddress;
    /**
     * The client shown on screen and written into the saved record. It is usually the merged copy
     * built by mergeClient rather than the stored ClientDao itself, and it becomes null when the
     * user removes the client.
     */
    private ClientDao client;
    /**
     * Path of the signature image, where an empty string means none. It is loaded from the source
     * record but overwritten from the "copyinvoiceSgin" key each time loadInvoiceInfo runs, so the
     * key is the value that lasts.
     */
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
    /**
     * Always this activity; the anonymous listeners, launchers and worker tasks use it as their
     * Context.
     */
    private EditInvoiceActivity activity;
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
    private String sendImageAttach;
    private ConstraintLayout surchargeLayout;
    private TextView paymentRowText;
    private ImageView dismissImg;
    private String templateName;
    /**
     * Refers to app.editInvoiceLogs once setupLogsList runs. Every index here must match the same
     * index in items, which is why both lists are swapped and removed together.
     */
    private ArrayList<LogsDao> logs;
    private RelativeLayout previewEmptyLayout;
    private TextView balanceRowText;
    private ImageView signatureImg;
    private String sendPrintState = "";
    private String emailUnderLine = "";
    private double discountValue = 0.0;
    private double adjustValue = 0.0;
    private double taxValue = 0.0;
    /**
     * Both start at 0, because sentStatus is initialised from syncStatus. A sentStatus of 1 shows
     * as sent in the status chip and the More menu; any other value shows as unsent.
     */
    private Integer syncStatus = 0, sentStatus = syncStatus;
    private String discountPercentage = "";
    private double primaryTax = 0.0;
    private String primaryTaxName = "";
    private double secondaryTax = 0.0;
    private String secondaryTaxName = "";
    private double shippingAmountValue = 0.0;
    protected double surchargeValue = 0.0;
    private double paidValue = 0.0;
    private double balanceValue = 0.0;
    private double creditValue = 0.0;
    private String dueDateStr = "";
    private String createDateStr = "";
    private double totalAmount = 0.0;
    private ArrayList<LogsDao> logsDaos = new ArrayList<>();
    private HashMap<String, LogsDao> logsDaoHashMap = new HashMap<>();
    private HashMap<String, ClientDao> clientMap = new HashMap<>();
    private boolean isRefresh = false;
    private ArrayList<ItemsDao> previewDataList = new ArrayList<>();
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
    private int selectedTab = 1;
    private String invoicePrefix = "INV";
    private ArrayList<File> pdfFiles = new ArrayList<>();
    private int saveTimes = -1;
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
    /**
     * "NO" until loadInvoice copies the source value. shareLauncher passes it through
     * AppUtils.updateSendStatus with 1, and saveInvoice stores it as the record's SMS sent status.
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
    private int calculateTaxAbbr = 1;
    private int calculateDiscountAbbr = 1;
    private int pdfImportClickType = 1;
    private long lastSyncTime = 0L;
    private int scrollY = 0;
    private int payItemHeight = 0;
    private int screenWidth;
    private int paypalBottom;
    private String previewInvoiceType;
    private ArrayList<ClientDao> clients;
    private ClientDao currentClient;
    private boolean hasGuide;
    private Boolean hasPdfLink;
    private String sbBillingIntegrationId;
    String pdfFilePath;
    long downloadStartTime;
    private Runnable refreshRunnable;
    private Runnable saveRunnable;
    private OnItemClickListener itemMenuListener;
    private OnItemClickListener logsMenuListener;
    private SwipeListener changeSwipeListener;
    private com.yanzhenjie.recyclerview.swipe.OnItemMenuClickListener logsClickListener;
    private OnItemClickListener clientMenuListener;
    private com.yanzhenjie.recyclerview.swipe.OnItemMenuClickListener clientClickListener;
    int itemHeight;
    int itemWidth;
    ArrayList<String> moreDialogList;
    private ActivityResultLauncher<Intent> clientLauncher;
    private ActivityResultLauncher<Intent> itemLauncher;
    private ActivityResultLauncher<Intent> editItemLauncher;
    private ActivityResultLauncher<Intent> taxLauncher;
    private ActivityResultLauncher<Intent> paymentLauncher;
    private ActivityResultLauncher<Intent> termsLauncher;
    private ActivityResultLauncher<Intent> attachmentLauncher;
    private ActivityResultLauncher<Intent> galleryLauncher;
    private ActivityResultLauncher<Intent> templateLauncher;
    private ActivityResultLauncher<Intent> previewLauncher;
    private ActivityResultLauncher<Intent> smsLauncher;
    private ActivityResultLauncher<Intent> settingsLauncher;
    private ActivityResultLauncher<Intent> timeLauncher;
    private ActivityResultLauncher<Intent> expenseLauncher;
    private ActivityResultLauncher<Intent> payHistoryLauncher;
    private ActivityResultLauncher<Intent> companyLauncher;
    private ActivityResultLauncher<Intent> paymentInfoLauncher;
    private ActivityResultLauncher<Intent> customFieldLauncher;
    int launchCount;
    private MyApplication app;
    private SwipeRecyclerView clientList;
    private SwipeRecyclerView attachmentList;
    private String invoiceNumber = "";
    private double primaryTaxRate;
    private double compoundTaxNum;
    private String compoundTaxAbbr;
    /**
     * Constructed while the activity object is created on the main thread, so handleMessage runs
     * on the main thread even when loadTask, refreshTask or the PDF loader post to it from
     * elsewhere.
     */
    private Handler handler = new Handler(this);
    private String dueDate;
    /**
     * Whole days from the invoice date to the due date. loadInvoiceInfo computes it for invoices,
     * and buildDrawViewData passes it to the PDF data as the terms length.
     */
    long dayDifference = 0L;
    private boolean useWithHolding;
    private String withHoldingName;
    private double discountPercent = 0.0;
    private double amountPaid = 0.0;
    /**
     * Gate for saveInvoice. It is true only after bindClient has received a non-null client, and
     * it returns to false when the client is removed by swipe or from the client editor.
     */
    private boolean clientSelected = false;
    private ArrayList<ItemsDao> originalItems = new ArrayList<>();
    private double shippingMoney = 0;
    private String shipDate = "";
    private String shipVia = "";
    private String shipTracking = "";
    private String shipFob = "";
    /**
     * Email sent status string. It is saved as the record's sent status and shown in the history
     * dialog; emailLauncher reloads it from "EmailSend", and exportLauncher updates it through
     * AppUtils.updateSendStatus with 0.
     */
    private String sentStatus2 = "";
    private boolean emailSent = false;
    private int invoiceIndex = 1;
    private ArrayList<ExpensesDao> expenseList= new ArrayList<>();
    private ArrayList<ItemsDao> items2 = new ArrayList<>();
    private Map<String, LogsDao> logsByKey = new HashMap<>();
    private boolean logsReordered = false;
    /**
     * Number of the user's invoices from dbHelper.countUserInvoices, read once in loadInvoice and
     * passed to every send, export and print check.
     */
    int counter = 0;
    private double deductedTax = 0.0;
    private String payPalAddress = "";
    private String bcInfoA = "";
    private String bankName = "";
    private String beneficiaryName = "";
    private String beneficiaryAccount = "";
    private String paymentInfoNote = "";
    private String makeChequesAddress = "";
    /**
     * For each of these three payment options, 1 shows the check icon and any other value the add
     * icon. The same values go into the PDF data and the saved record.
     */
    private int showPayPal = 1;
    private int showBankTransfer = 1;
    private int showCheques = 1;
    private final int photoLimit = 1236;
    /**
     * 0 applies discount as a fixed amount; any other value makes refreshTotals apply
     * discountPercent to the subtotal.
     */
    private int discountType = 0;
    private String originalImagePath;
    /**
     * Symbol placed in front of every formatted amount. onCreate replaces this default with the
     * "setting_currency" preference before any amount is shown.
     */
    private String currencyCode = "$";
    /**
     * Reloaded from the database by calculatePaidTotal. Its size decides whether paid dates appear
     * and whether an invoice can count as paid or partially paid.
     */
    private ArrayList<PayHistoryDao> payHistories = new ArrayList<>();
    /**
     * Single-entry list behind the client adapter. bindClient clears it and adds the new client,
     * so the adapter keeps the same list object and only needs a notify.
     */
    private ArrayList<ClientDao> clientItems = new ArrayList<>();
    private ClientDao selectedClient = null;
    private File downloadDir;
    /**
     * True while the PDF preview replaces the form. onResume skips its reload while it is set, and
     * several launchers render the preview again only when it is set.
     */
    private boolean isPreviewing = false;
    /**
     * True while the preview shows its toolbars with margins of 20, 38, 20 and 90 dp. It becomes
     * false when the viewer's MotionEvent callback hides the toolbars and drops the margins to 0.
     */
    private Boolean pdfZoomedIn = true;
    private String downloadPath;
    /**
     * Static, so one name is shared by every instance. generateImageName sets it before each
     * capture, and every camera, crop and filter result rebuilds its file paths from it, so it has
     * to stay unchanged between a launch and its result.
     */
    private static String cameraImageName = "";
    private String pendingSignature = "";
    String lastStatus = "";

    // Renders the invoice with the template chosen in the settings
    private Runnable loadTask = new Runnable() {
        // Runs on the thread started by startLoading. When message 100 arrives, handleMessage
        // reads pageIndex to decide whether the finished file is emailed, printed, exported or
        // turned into images.
        @Override
        public void run() {
            try {
                // Cleared first so that a message left over from an earlier run is not shown again
                // as message 101.
                app.setPdfMessage("");
                // Every generator below reads the DrawViewDataDao this call stores in app, so it
                // has to run before the style is chosen.
                buildDrawViewData();
                // The style is read from "setting_defaultstyle" with "CLASSIC" as default. A
                // stored name that matches none of the five branches runs no generator, yet
                // message 100 still follows, and the delivery step uses whatever file
                // "preview_pdf_path" names if that file exists.
                if ("CLASSIC".equals(preferences.getString("setting_defaultstyle", "CLASSIC"))) {
                    new ClassicStylePreview(activity, app.getDrawViewDataDao(), app).generatePdf(activity);
                } else if ("TYPEWRITER".equals(preferences.getString("setting_defaultstyle", "CLASSIC"))) {
                    new InvoicePdfGenerator(activity, app.getDrawViewDataDao(), app).generatePdf(activity);
                } else if ("SQUARES".equals(preferences.getString("setting_defaultstyle", "CLASSIC"))) {
                    new InvoicePdfWriter2(activity, app.getDrawViewDataDao(), app).generatePdf(activity);
                } else if ("LINES".equals(preferences.getString("setting_defaultstyle", "CLASSIC"))) {
                    // Only the "LINES" writer is entered through generate; the other four styles
                    // use generatePdf.
                    new InvoicePdfWriter(activity, app.getDrawViewDataDao(), app).generate(activity);
                } else if ("SIMPLE".equals(preferences.getString("setting_defaultstyle", "CLASSIC"))) {
                    new InvoicePdfGenerator2(activity, app.getDrawViewDataDao(), app).generatePdf(activity);
                }
                // A generator reports a soft failure through app.getPdfMessage() rather than by
                // throwing. Message 101 is queued first, then 100 follows anyway, so the handler
                // sees both in that order.
                if (!"".equals(app.getPdfMessage())) {
                    Message message = new Message();
                    message.what = 101;
                    handler.sendMessage(message);
                }
                Message message = new Message();
                message.what = 100;
                handler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                Message message = new Message();
                message.what = 102;
                handler.sendMessage(message);
            }
        }
    };
    /**
     * This matches loadTask step for step, except that success is signalled with 1001 instead
     * of 100. The handler then opens the preview rather than delivering the PDF.
     */
    private Runnable refreshTask = new Runnable() {
        // Uses the same renderer selection as loadTask, but it serves the preview.
        // enterPreviewMode starts it, and so do the launchers and actions that change what the
        // preview shows while isPreviewing is set.
        @Override
        public void run() {
            try {
                app.setPdfMessage("");
                buildDrawViewData();
                if ("CLASSIC".equals(preferences.getString("setting_defaultstyle", "CLASSIC"))) {
                    new ClassicStylePreview(activity, app.getDrawViewDataDao(), app).generatePdf(activity);
                } else if ("TYPEWRITER".equals(preferences.getString("setting_defaultstyle", "CLASSIC"))) {
                    new InvoicePdfGenerator(activity, app.getDrawViewDataDao(), app).generatePdf(activity);
                } else if ("SQUARES".equals(preferences.getString("setting_defaultstyle", "CLASSIC"))) {
                    new InvoicePdfWriter2(activity, app.getDrawViewDataDao(), app).generatePdf(activity);
                } else if ("LINES".equals(preferences.getString("setting_defaultstyle", "CLASSIC"))) {
                    new InvoicePdfWriter(activity, app.getDrawViewDataDao(), app).generate(activity);
                } else if ("SIMPLE".equals(preferences.getString("setting_defaultstyle", "CLASSIC"))) {
                    new InvoicePdfGenerator2(activity, app.getDrawViewDataDao(), app).generatePdf(activity);
                }
                if (!"".equals(app.getPdfMessage())) {
                    Message message = new Message();
                    message.what = 101;
                    handler.sendMessage(message);
                }
                Message message = new Message();
                // Message 1001 makes handleMessage call openPreviewPdf, which loads the file named
                // by "preview_pdf_path" into pdfView.
                message.what = 1001;
                handler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                Message message = new Message();
                message.what = 102;
                handler.sendMessage(message);
            }
        }
    };
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            // The item width is the dp_70 dimension converted to pixels. This one creator is set
            // on the client, items and attachments lists, so each of their rows gets a single
            // right-hand swipe item of this width.
            int dimensionPixelSize = getResources()
                    .getDimensionPixelSize(com.obrevio.tinyinvoice.R.dimen.dp_70);
            rightMenu.a(new SwipeMenuItem(activity).n(2131231004).r(dimensionPixelSize).m(-1));
        }
    };
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        // Opens the client editor for the bound client. Its result, handled by clientEditLauncher,
        // can only remove the client from this copy; other changes made there are not applied to
        // the client bound here.
        @Override
        public void b(View view, int position) {
            // Taps do nothing while no client is bound or while AppUtils.isClickAllowed() returns
            // false.
            if (AppUtils.isClickAllowed() && client != null) {
                Intent intent = new Intent(activity, Invoice_EditClientActivity.class);
                intent.putExtra("EXSIT_CLIENTDAO", client);
                clientEditLauncher.launch(intent);
            }
        }
    };
    private OnItemMenuClickListener itemMenuClickListener = new OnItemMenuClickListener() {
        // Handles the client row's swipe menu; the removal below runs only when the direction read
        // from menuBridge.b() is -1.
        @Override
        public void a(SwipeMenuBridge menuBridge, int position) {
            menuBridge.a();
            int direction = menuBridge.b();
            menuBridge.c();
            if (direction == -1) {
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_CLIENT_REMOVE");
                client = null;
                clientSelected = false;
                // The pending client in app is cleared too; otherwise loadPendingClient would bind
                // it again on the next onResume.
                app.setClientDao(null);
                // The add-client placeholder replaces the list, and saveInvoice refuses to save
                // until a client is chosen again.
                clientLayout.setVisibility(View.VISIBLE);
                clientList.setVisibility(View.GONE);
            }
        }
    };
    private OnItemClickListener itemsClickListener = new OnItemClickListener() {
        // Opens the line editor for the tapped row by index. It is started without a launcher, so
        // nothing here receives a result; when the screen comes back, onResume runs setupLogsList
        // and refreshTotals again.
        @Override
        public void b(View view, int position) {
            if (AppUtils.isClickAllowed() && position < logs.size()) {
                logs.get(position).getLogStatus();
                Intent intent = new Intent(activity, Invoice_ItemsAmountActivity.class);
                // logsPosition is the row index; new_or_edit_invoice 2 is the same value onCreate
                // passes to app.setNewOrEditInvoice and the add-item and scanner screens receive.
                intent.putExtra("logsPosition", position);
                intent.putExtra("new_or_edit_invoice", 2);
                intent.putExtra("IsAddOrDetail", 1);
                startActivity(intent);
            }
        }
    };
    private ItemTouchStateListener itemMoveListener = new ItemTouchStateListener() {
        // Swaps logs and items at the same two positions on every hover step, so the line at each
        // index keeps its matching item entry while a row is dragged. Rows of different view types
        // are never swapped.
        @Override
        public boolean canDropOver(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            if (srcHolder.getItemViewType() != targetHolder.getItemViewType()) {
                return false;
            }
            // Adapter positions include the recycler's header rows, so those are subtracted to get
            // list indexes; with one header, adapter positions 3 and 2 swap list entries 2 and 1.
            int fromPosition = srcHolder.getAdapterPosition() - itemsRecycler.getHeaderCount();
            int toPosition = targetHolder.getAdapterPosition() - itemsRecycler.getHeaderCount();
            Collections.swap(logs, fromPosition, toPosition);
            Collections.swap(items, fromPosition, toPosition);
            if (logsAdapter != null) {
                logsAdapter.notifyItemMoved(fromPosition, toPosition);
            }
            // The new order lasts because saveInvoice writes each line's index as its sort tag,
            // and sortLogsBySortTag uses that tag when the record is loaded again.
            logsReordered = true;
            return true;
        }

        @Override
        public void onItemReleased(RecyclerView.ViewHolder srcHolder) {}
    };
    boolean isDragging = false;
    private SwipeListener itemStateListener = new SwipeListener() {
        // Receives item touch state changes. 2 is ItemTouchHelper's drag state and 0 its idle
        // state; the swipe state 1 and any other value are ignored.
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int actionState) {
            if (actionState == 2) {
                // While a row is dragged it is raised and tinted and the scroll view gets
                // setIsmove(true); all three are undone when the state returns to idle.
                isDragging = true;
                scrollView.setIsmove(true);
                viewHolder.itemView.setElevation(30.0F);
                viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(EditInvoiceActivity.this,
                        com.obrevio.tinyinvoice.R.color.invoice_details_biao));
            } else if (actionState != 1 && actionState == 0) {
                isDragging = false;
                scrollView.setIsmove(false);
                // Empty message 0 runs refreshTotals and loadInvoiceInfo through handleMessage
                // once the row is dropped.
                handler.sendEmptyMessage(0);
                viewHolder.itemView.setElevation(0.0F);
                ViewCompat.setBackground(viewHolder.itemView,
                        ContextCompat.getDrawable(EditInvoiceActivity.this, com.obrevio.tinyinvoice.R.color.white));
            }
        }
    };
    private OnItemMenuClickListener itemsMenuClickListener = new OnItemMenuClickListener() {
        // Deletes the swiped line when the direction from menuBridge.b() is -1, first releasing
        // any linked time entry or expense so that record can be billed again.
        @Override
        public void a(SwipeMenuBridge menuBridge, int position) {
            menuBridge.a();
            int direction = menuBridge.b();
            menuBridge.c();
            if (direction == -1) {
                // Lines with a null status or the status "Item" only record the removal event;
                // other statuses may point at stored records through the item's ItemsDBID.
                if (logs.get(position).getLogStatus() != null
                        && !"Item".equals(logs.get(position).getLogStatus())) {
                    // Linked time entries and expenses go back to an unbilled state
                    if ("Time".equals(logs.get(position).getLogStatus())) {
                        // An empty or null ItemsDBID means the time line is not tied to a stored
                        // time entry, so nothing is reset.
                        if (items.get(position).getItemsDBID() != null
                                && !"".equals(items.get(position).getItemsDBID())) {
                            MyTimeDao timeDao = app.getDatabaseAccess().getTimeById(items.get(position).getItemsDBID());
                            // A time entry that still names a client goes back to "Unbilled"; one
                            // without a client becomes "Waitbilled". Expenses below follow the
                            // same rule.
                            if (timeDao.getWhichClient() != null && !"".equals(timeDao.getWhichClient())) {
                                timeDao.setStatus("Unbilled");
                                dbHelper.updateTime(timeDao);
                            } else {
                                timeDao.setStatus("Waitbilled");
                                dbHelper.updateTime(timeDao);
                            }
                            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_TIME_REMOVE");
                        }
                    } else if ("Expense".equals(logs.get(position).getLogStatus())
                            && items.get(position).getItemsDBID() != null
                            && !"".equals(items.get(position).getItemsDBID())) {
                        // ItemsDBID can join several expense ids with commas; "e1,,e2" splits into
                        // "e1", "" and "e2", and the empty id is skipped.
                        String[] expenseIds = items.get(position).getItemsDBID().split(",");
                        for (int i = 0; expenseIds.length > i; i++) {
                            if (expenseIds[i] != null && !"".equals(expenseIds[i])) {
                                ExpensesDao expensesDao = app.getDatabaseAccess().getExpenseById(expenseIds[i]);
                                if (expensesDao.getWhichClient() != null && !"".equals(expensesDao.getWhichClient())) {
                                    expensesDao.setStatus("Unbilled");
                                    dbHelper.updateExpense(expensesDao);
                                } else {
                                    expensesDao.setStatus("Waitbilled");
                                    dbHelper.updateExpense(expensesDao);
                                }
                            }
                        }
                    }
                } else {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_ITEM_REMOVE");
                }
                // Both lists lose the same index so the remaining positions stay paired; the
                // recycler is told about the single removal and message 0 recomputes the totals.
                logs.remove(position);
                items.remove(position);
                if (logsAdapter != null) {
                    logsAdapter.notifyItemRemoved(position);
                }
                handler.sendEmptyMessage(0);
            }
        }
    };
    private OnItemClickListener attachmentClickListener = new OnItemClickListener() {
        // Opens the details screen for the tapped attachment; its result arrives in
        // attachmentDetailsLauncher, which receives the same position back.
        @Override
        public void b(View view, int position) {
            if (AppUtils.isClickAllowed() && attachments.size() > 0) {
                openAttachmentDetails(position);
            }
        }
    };
    private OnItemMenuClickListener attachmentMenuClickListener = new OnItemMenuClickListener() {
        // Deletes the swiped attachment's image file as well as its list entry when the direction
        // from menuBridge.b() is -1.
        @Override
        public void a(SwipeMenuBridge menuBridge, int position) {
            menuBridge.a();
            int direction = menuBridge.b();
            menuBridge.c();
            if (direction == -1) {
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_ATTTACHMENT_REMOVE");
                File imageFile = new File(attachments.get(position).getImagePath());
                // Picasso's cached image for this file is dropped, so a file later written at the
                // same path, which generateImageName can produce, is read fresh instead of from
                // the cache.
                Picasso.with(activity).invalidate(imageFile);
                AppUtils.deleteImageFile(activity, imageFile);
                attachments.remove(position);
                // refreshAttachments also switches back to the empty placeholder when the last
                // attachment is gone.
                refreshAttachments();
            }
        }
    };
    int startPosition = 0;
    int endPosition = 0;
    ArrayList<String> imagePaths = new ArrayList<>();
    private AccessCallback accessCallback = new AccessCallback() {};

    private final ActivityResultLauncher<Intent> invoiceTimeLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result == null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                    if (data == null) return;
                    // Nothing is read from the returned Intent. loadInvoiceInfo reloads the
                    // number, dates and terms from the copy* preference keys, so the header shows
                    // whatever those keys hold after that screen closes.
                    loadInvoiceInfo();
                }
            }
    );
    private final ActivityResultLauncher<Intent> clientEditLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result == null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                    if (data == null) return;
                    // Only the "Client_isRemove" flag is honoured; the client stays bound in every
                    // other case.
                    if (data.getBooleanExtra("Client_isRemove", false)) {
                        client = null;
                        clientSelected = false;
                        clientLayout.setVisibility(View.VISIBLE);
                        clientList.setVisibility(View.GONE);
                    }
                }
            }
    );
    private ActivityResultLauncher<Intent> addItemLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result==null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                    if (data == null) return;
                    // Reads the "expenseimages" list of image file paths from the result and turns
                    // each path into an attachment: scaled through BitmapUtils.scaleBitmap with
                    // 800 by 800 and saved under downloadPath with a fresh name.
                    ArrayList<String> selectINdex = new ArrayList<>();
                    selectINdex.clear();
                    selectINdex.addAll(data.getExtras().getStringArrayList("expenseimages"));
                    if (selectINdex.size()>0) {
                        for (int i = 0; i < selectINdex.size(); i++) {
                            // Stops as soon as four attachments exist: with two present and five
                            // paths returned, two are added and the other three are dropped.
                            if (attachments.size() >= 4) {
                                return;
                            }
                            // A fresh cameraImageName is needed for every path, because both the
                            // saved copy and photoUri are built from it.
                            generateImageName();
                            Bitmap bitmap;
                            File file = new File(selectINdex.get(i));
                            bitmap = BitmapUtils.scaleBitmap(
                                    AppUtils.loadBitmap(activity, Uri.fromFile(file), app),
                                    800,
                                    800
                            );
                            BitmapUtils.saveBitmap(bitmap, downloadPath, "/" + cameraImageName);
                            photoUri = Uri.fromFile(new File(downloadPath, "/" + cameraImageName));
                            if (photoUri != null){
                                // Source 4 adds the attachment without opening its details screen,
                                // so a batch of images does not open one screen per image.
                                addAttachment(4);
                            }
                            // Recycling right after saving frees the decoded image before the next
                            // path is loaded.
                            if (bitmap != null && !bitmap.isRecycled()) {
                                bitmap.recycle();
                                System.gc();
                            }
                        }
                    }
                }
            }
    );
    private ActivityResultLauncher<Intent> discountLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result==null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                    if (data == null) return;
                    // All three discount values are stored together, since refreshTotals chooses
                    // between discount and discountPercent by discountType; the header is reloaded
                    // afterwards as well.
                    discount = data.getDoubleExtra("Discount", 0);
                    discountPercent = data.getDoubleExtra("DiscountPercent", 0);
                    discountType = data.getIntExtra("IsUseDiscountPercent", 0);
                    refreshTotals();
                    loadInvoiceInfo();
                }
            }
    );
    private ActivityResultLauncher<Intent> pickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result==null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                    if (data == null) return;
                    // Copies every tax setting from the returned TaxDao at once, including rates
                    // the chosen mode does not use; refreshTotals then reads only the ones that
                    // belong to taxType.
                    TaxDao dao = (TaxDao) data.getExtras().getSerializable("TaxDao");
                    taxType = dao.getTaxtype();
                    primaryTaxName = dao.getTaxOneAbbrb();
                    compoundTaxAbbr = dao.getTaxTwoAbbrb();
                    primaryTaxRate = dao.getTaxOnevalue();
                    compoundTaxNum = dao.getTaxTwovalue();
                    withHoldingTax = dao.getWithholdingvalue();
                    withHoldingName = dao.getWithholdingAbbrb();
                    firstTaxInclusive = dao.getOnetaxinclusive();
                    secondTaxInclusive = dao.getTwotaxinclusive();
                    useSubTaxTwo = dao.isInvUseSubTaxTwo();
                    useWithHolding = dao.isInvUseWithHolding();
                    deductedAbbr = dao.getInvDeductedAbbr();
                    deductedTax = dao.getInvDeductedTax();
                    perItemInclusive = dao.isInvPerItemInclusive();
                    // The mode is also written under "currenttaxtype", as loadInvoice does; apply
                    // writes it in the background rather than blocking.
                    prefsEditor.putInt("currenttaxtype", taxType).apply();
                    refreshTotals();
                    loadInvoiceInfo();
                }
            }
    );
    private ActivityResultLauncher<Intent> creditLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {

                    if (result==null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                    if (data == null) return;
                    // The new credit is shown at once, and refreshTotals subtracts it from the
                    // balance for every document type.
                    creditAmount = data.getDoubleExtra("Credit", 0);
                    creditText.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatNumber(creditAmount)));
                    refreshTotals();
                    loadInvoiceInfo();
                }
            }
    );
    private ActivityResultLauncher<Intent> shippingLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result==null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                    if (data == null) return;
                    ShippingDao dao = (ShippingDao) data.getExtras().getSerializable("SHIPPINGDAO");
                    // An empty amount string counts as zero shipping; any other string is parsed
                    // as a double.
                    if (!"".equals(dao.getShippingMoney())) {
                        shippingMoney = Double.parseDouble(dao.getShippingMoney());
                    } else {
                        shippingMoney = 0;
                    }
                    shipDate = dao.getShipDate();
                    shipFob = dao.getShipFOB();
                    shipTracking = dao.getShipTracking();
                    shipVia = dao.getShipVia();
                    // Leaves app's editing flag cleared once the shipping screen has returned.
                    if (app.isEditing()) {
                        app.setEditing(false);
                    }
                    refreshTotals();
                    loadInvoiceInfo();
                }
            }
    );
    private ActivityResultLauncher<Intent> paymentActivityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result==null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                    if (data == null) return;
                    // latestPaymentDate is taken from the result before calculatePaidTotal runs,
                    // because calculatePaidTotal only looks a date up itself when this value is 0.
                    long latestDate = data.getLongExtra("latestPaymentDate", 0);
                    latestPaymentDate = latestDate;
                    // calculatePaidTotal reloads all histories stored for invoiceId, so amountPaid
                    // reflects whatever the database now holds for this invoice.
                    calculatePaidTotal();
                    refreshTotals();
                    loadInvoiceInfo();
                    // If the PDF preview is on screen it is rendered again so it matches the new
                    // totals.
                    if (isPreviewing) {
                        startLoadingAnimation();
                        new Thread(refreshTask).start();
                    }
                }
            }
    );
    private ActivityResultLauncher<Intent> notesLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result==null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                    if (data == null) return;
                    // The note text is taken as returned and shown directly; saveInvoice stores
                    // whatever this field holds.
                    note = data.getStringExtra("invoice_Notes");
                    noteText.setText(note);
                }
            }
    );
    private ActivityResultLauncher<Intent> invoicePaymentInfoLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result==null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                    if (data == null) return;
                    // Copies every payment-option field and show flag from the returned
                    // InvoiceDao, then refreshPaymentInfo redraws the PayPal, bank transfer and
                    // cheque rows.
                    InvoiceDao mInvoiceDao = (InvoiceDao) data.getExtras().getSerializable("PaymentInfoInvoiceDao");
                    payPalAddress = mInvoiceDao.getInvPayPalAddress();
                    bcInfoA = mInvoiceDao.getInvMakeChequesName();
                    paymentInfoNote = mInvoiceDao.getInvPaymentInfoNote();
                    bankName = mInvoiceDao.getInvBankName();
                    beneficiaryName = mInvoiceDao.getInvBeneficiaryName();
                    beneficiaryAccount = mInvoiceDao.getInvBeneficiaryAccountNumber();
                    makeChequesAddress = mInvoiceDao.getInvMakeChequesAddress();
                    showPayPal = mInvoiceDao.getInvIsShowPayPalOn();
                    showBankTransfer = mInvoiceDao.getInvIsShowBankTransferOn();
                    showCheques = mInvoiceDao.getInvIsShowChequesOn();
                    refreshPaymentInfo();
                }
            }
    );
    private ActivityResultLauncher<Intent> cameraPhotoLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result==null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                    if (data == null) return;
                    // Result of a plain photo capture: the raw file in cacheFile is handed to
                    // CropActivity, and any older file at the crop destination in downloadDir is
                    // deleted first.
                    File cacheTempFile = new File(cacheFile + "/" + cameraImageName);
                    File file = new File(downloadDir, cameraImageName);
                    if (file.exists()) {
                        file.delete();
                    }
                    // The "image" preference is set to 5 on the photo and gallery paths and to 4
                    // on the scan path before the crop screen opens.
                    prefsEditor.putInt("image", 5);
                    prefsEditor.commit();
                    Intent cropIntent = new Intent(activity, CropActivity.class);
                    cropIntent.setData(Uri.fromFile(cacheTempFile));
                    cropIntent.putExtra("photo_path", file.getAbsolutePath());
                    cropIntent.putExtra("activity_source", 1);
                    // cropResultLauncher reads source_type from the result it gets back and tells
                    // scan (0), photo (1) and gallery (2) apart for the analytics event and for
                    // addAttachment.
                    cropIntent.putExtra("source_type", 1);
                    cropResultLauncher.launch(cropIntent);
                }
            }
    );
    private ActivityResultLauncher<Intent> pickImageLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result==null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                    if (data == null) return;
                    try {
                        File file = new File(downloadDir, cameraImageName);
                        if (file.exists()) {
                            file.delete();
                        }
                        prefsEditor.putInt("image", 5);
                        prefsEditor.commit();
                        Intent cropIntent = new Intent(activity, CropActivity.class);
                        // The gallery result's content URI goes straight to CropActivity with
                        // source type 2, and the cropped output is expected at
                        // downloadDir/cameraImageName.
                        cropIntent.setData(data.getData());
                        cropIntent.putExtra("photo_path", file.getAbsolutePath());
                        cropIntent.putExtra("activity_source", 1);
                        cropIntent.putExtra("source_type", 2);
                        cropResultLauncher.launch(cropIntent);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
    );
    private ActivityResultLauncher<Intent> cameraLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result==null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                    if (data == null) return;
                    File cacheTempFile = new File(cacheFile + "/" + cameraImageName);
                    prefsEditor.putInt("image", 4);
                    prefsEditor.commit();
                    Intent cropIntent = new Intent(activity, CropActivity.class);
                    // Result of the scan capture. "Album_or_Camera" 0 uses the captured file in
                    // cacheFile; any other value uses the returned URI and grants the next screen
                    // read access to it.
                    if (data.getIntExtra("Album_or_Camera", 0) == 0) {
                        cropIntent.setData(Uri.fromFile(cacheTempFile));
                    } else {
                        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        cropIntent.setData(data.getData());
                    }
                    cropIntent.putExtra("photo_path", cacheTempFile.getAbsolutePath());
                    cropIntent.putExtra("activity_source", 1);
                    cropIntent.putExtra("source_type", 0);
                    // The scan path goes through filterLauncher: CameraActivity, then
                    // CropActivity, then FilterPreviewActivity, and only then cropResultLauncher.
                    filterLauncher.launch(cropIntent);
                }
            }
    );
    private ActivityResultLauncher<Intent> filterLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result==null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                    if (data == null) return;
                    // Second step of the scan: the original capture and the destination path go to
                    // FilterPreviewActivity, whose result is handled by cropResultLauncher like
                    // the other capture paths.
                    File originalFile = new File(cacheFile + "/" + cameraImageName);
                    File imageFile = new File(downloadDir, cameraImageName);
                    if (imageFile.exists()) {
                        imageFile.delete();
                    }
                    Intent intent = null;
                    intent = new Intent(activity, FilterPreviewActivity.class);
                    intent.putExtra("original_imagePath", originalFile.getAbsolutePath());
                    intent.putExtra("imagePath", imageFile.getAbsolutePath());
                    cropResultLauncher.launch(intent);
                }
            }
    );
    private ActivityResultLauncher<Intent> cropResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result==null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                    if (data == null) return;
                    // A result without "source_type" reads as 0 and is treated as a scan.
                    int sourceType = data.getIntExtra("source_type", 0);
                    // Last step of every capture path; the finished image is expected at
                    // downloadDir/cameraImageName, so photoUri points there before addAttachment
                    // runs.
                    photoUri = Uri.fromFile(new File(downloadDir, cameraImageName));
                    if (sourceType == 0) {
                        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_ATTTACHMENT_SCAN");
                    } else if (sourceType == 1) {
                        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_ATTTACHMENT_TAKEPHOTO");
                    } else if (sourceType == 2) {
                        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_ATTTACHMENT_CHOOSEPHOTO");
                    }
                    if (photoUri != null){
                        // sourceType here is 0, 1 or 2, never 4, so addAttachment also opens the
                        // details screen for the new attachment.
                        addAttachment(sourceType);
                    }
                }
            }
    );
    //监听附件返回信息启动器
    private ActivityResultLauncher<Intent> attachmentDetailsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result==null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                    if (data == null) return;
                    // The details screen returns either an edited AttachmentDao for the same
                    // position or a removal flag.
                    AttachmentDao dao = (AttachmentDao) data.getSerializableExtra("AttachmentDao");
                    int isPosition = data.getIntExtra("Attachment_Position", 0);
                    if (!data.getBooleanExtra("isRemove_Attachment", false)) {
                        // The edit replaces the entry only when a dao came back and the position
                        // is still inside the list.
                        if (dao != null && attachments.size() > isPosition) {
                            attachments.set(isPosition, dao);
                        }
                    } else {
                        // Removal deletes the image file and drops its Picasso cache entry, just
                        // as the swipe menu does.
                        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_ATTTACHMENT_REMOVE");
                        File imageFile = new File(attachments.get(isPosition).getImagePath());
                        Picasso.with(activity).invalidate(imageFile);
                        AppUtils.deleteImageFile(activity, imageFile);
                        attachments.remove(isPosition);
                    }
                    refreshAttachments();
                }
            }
    );
    // 签名启动器
    private ActivityResultLauncher<Intent> signatureLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result==null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                    if (data == null) return;
                    String newSignature;
                    int source;
                    newSignature = data.getStringExtra("sign_invoiceSign");
                    source = data.getIntExtra("sign_source", 0);
                    // A null path becomes "", which the comparisons below and the later path
                    // checks treat as no signature.
                    if (newSignature == null) newSignature = "";
                    // FlurryAgent only. Going from no signature to a new one counts as signing.
                    // Changing or clearing an existing signature counts as a removal. Both
                    // branches require invoiceSign to be non-null, since its equals method is
                    // called.
                    if ("".equals(invoiceSign) && !invoiceSign.equals(newSignature)) {
                        if (source == 0) {
                            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_SIGN");
                        } else {
                            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_MORE_SIGN");
                        }
                    } else if (!"".equals(invoiceSign) && !invoiceSign.equals(newSignature)) {
                        if (source == 0) {
                            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_SIGN_REMOVE");
                        } else {
                            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_MORE_SIGN_REMOVE");
                        }
                    }
                    invoiceSign = newSignature;
                    // loadCompanyLogo shows this file in the signature image view and switches the
                    // remove link on or off; the preview is rendered again if it is open.
                    loadCompanyLogo(invoiceSign);
                    if (isPreviewing) {
                        startLoadingAnimation();
                        new Thread(refreshTask).start();
                    }
                }
            }
    );
    private ActivityResultLauncher<Intent> emailLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result==null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                    if (data == null) return;
                    // Only a result whose extras carry EMAILCLICK as true counts as sent;
                    // sentStatus2 is then reloaded from the "EmailSend" preference.
                    if (data.getExtras().getBoolean("EMAILCLICK")) {
                        emailSent = true;
                        sentStatus = 1;
                        sentStatus2 = preferences.getString("EmailSend", "");
                        loadInvoiceInfo();
                    }
                }
            }
    );
    private ActivityResultLauncher<Intent> exportLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Any non-null result counts as a send, whatever its result code; sentStatus2
                    // is updated through AppUtils.updateSendStatus with 0 and the chip is redrawn.
                    if (result!=null) {
                        emailSent = true;
                        sentStatus = 1;
                        sentStatus2 = AppUtils.updateSendStatus(sentStatus2, 0);
                        loadInvoiceInfo();
                    }
                }
            }
    );
    private ActivityResultLauncher<Intent> shareLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Same handling for the image share started by the message action, with 1
                    // passed to updateSendStatus and the result kept in smsSentStatus.
                    if (result!=null) {
                        emailSent = true;
                        sentStatus = 1;
                        smsSentStatus = AppUtils.updateSendStatus(smsSentStatus, 1);
                        loadInvoiceInfo();
                    }
                }
            }
    );
    private ActivityResultLauncher<Intent> pdfLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result==null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                }
            }
    );
    private ActivityResultLauncher<Intent> changeStyleLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result==null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                    if (data == null) return;
                    // TEMPLATE_Index only chooses the analytics event; the renderer itself is
                    // chosen from "setting_defaultstyle" when refreshTask runs below.
                    int returnStyle = data.getIntExtra("TEMPLATE_Index", 0);
                    switch (returnStyle){
                        case 0:
                            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PREVIEW_TEMPLATE_CLASSIC");
                            break;
                        case 1:
                            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PREVIEW_TEMPLATE_TYPEWRITER");
                            break;
                        case 2:
                            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PREVIEW_TEMPLATE_SQUARES");
                            break;
                        case 3:
                            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PREVIEW_TEMPLATE_LINES");
                            break;
                        case 4:
                            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PREVIEW_TEMPLATE_SIMPLE");
                            break;
                    }
                    startLoadingAnimation();
                    new Thread(refreshTask).start();
                }
            }
    );
    private ActivityResultLauncher<Intent> addLogoLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result==null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                    if (data == null) return;
                    // AddLogoType 1 to 4 and the "is_showLogo" preference only choose analytics
                    // events; the preview is then rendered again so the logo change appears.
                    int type = data.getIntExtra("AddLogoType", 0);
                    switch (type) {
                        case 1:
                            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PREVIEW_LOGO_CHAGE_TAKEPHOTO");
                            break;
                        case 2:
                            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PREVIEW_LOGO_CHAGE_GALLERY");
                            break;
                        case 3:
                            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PREVIEW_LOGO_CHAGE_BROWSE");
                            break;
                        case 4:
                            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PREVIEW_LOGO_CHAGE_DESIGN");
                            break;
                    }
                    if (preferences.getBoolean("is_showLogo", false)) {
                        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PREVIEW_LOGO_SHOW");
                    } else {
                        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PREVIEW_LOGO_HIDE");
                    }
                    startLoadingAnimation();
                    new Thread(refreshTask).start();
                }
            }
    );
    private ActivityResultLauncher<Intent> labelsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result==null || result.getResultCode() != RESULT_OK) return;
                    Intent data = result.getData();
                    if (data == null) return;
                    // Any OK result renders the preview again; nothing is read from the Intent.
                    startLoadingAnimation();
                    new Thread(refreshTask).start();
                }
            }
    );
    int pendingRequest = 0;
    private RelativeLayout loadingLayout;
    private ImageView loadingIcon;
    private InvoiceDao invoice;
    private ImageView attachmentImage;
    private String whoHas;
    private String clientCompany = "";
    private String clientAddress1 = "";
    private String clientAddress2 = "";
    private String clientAddress3 = "";
    private String clientShippingTo = "";
    private String clientShippingAreaAddress = "";
    private String clientShippingCityAddress = "";
    private String clientShippingCountryAddress = "";
    private String statusFlag = "NO";
    private double amount = 0.0;
    private String bankTransferInfo = "";
    boolean dataChanged = false;
    private String paymentInstruction = "";


    /**
     * Binds a client to the screen: the client list replaces the placeholder, the address fields
     * that buildDrawViewData sends to the PDF are filled, and app's client email is set. A null
     * client leaves every field and view unchanged.
     */
    private void bindClient(ClientDao currentClient){
        client = currentClient;
        if (client != null) {
            clientList.setVisibility(View.VISIBLE);
            clientLayout.setVisibility(View.GONE);
            // whoHas becomes the client's id; saveInvoice writes it into the record and onto any
            // time entries and expenses it links.
            whoHas = client.getClientDBID();



            clientSelected = true;

            clientCompany = client.getCompany();
            clientAddress1 = client.getBillingAreaAddress();
            clientAddress2 = client.getBillingCityAddress();
            clientAddress3 = client.getBillingCountryAddress();
            // A null shipping name keeps the previous value, while the three shipping address
            // fields below are always replaced, null included.
            if (client.getShippingTo() != null) {
                clientShippingTo = client.getShippingTo();
            }
            clientShippingAreaAddress = client.getShippingAreaAddress();
            clientShippingCityAddress = client.getShippingCityAddress();
            clientShippingCountryAddress = client.getShippingCounrtyAddress();


            app.setClientEmail(client.getEmail());
            clientItems.clear();
            clientItems.add(currentClient);
            // An existing adapter is only notified, because it already wraps clientItems; a new
            // one is created and attached only the first time.
            clientList.g();
            if (clientAdapter != null) {
                clientAdapter.notifyDataSetChanged();
            } else {
                clientAdapter = new InvoiceAddClientsAdapter(activity, clientItems);
                clientList.setAdapter(clientAdapter);
            }
        }
    }
    /**
     * Starts the PDF build for a delivery. pageIndex 1 emails, 2 prints, 3 exports and 4 shares
     * the pages as images; handleMessage reads it when message 100 arrives. The progress dialog
     * stays up until that branch or message 102 hides it.
     */
    private void startLoading(int pageIndex) {
        this.pageIndex = pageIndex;
        showProgressDialog("", activity.getResources().getString(R.string.textview_loading));
        new Thread(loadTask).start();
    }

    /**
     * Builds the client shown for the copy from the stored client and the client fields saved on
     * the source invoice. For each field the stored client's value is used only when a stored
     * client exists and the invoice field is null; otherwise the invoice field wins, even when it
     * is empty. Example: stored note "A" with invoice note null gives "A", while invoice note ""
     * gives "".
     */
    private ClientDao mergeClient(ClientDao currentClient) {
        ClientDao temp = new ClientDao();
        boolean directExist = currentClient != null;
        if (directExist) {
            temp.setClientDBID(currentClient.getClientDBID());
            temp.setCompany(currentClient.getCompany());
        } else {
            // With no stored client, the id and company come from belongClientId and the invoice's
            // company name, and every other field comes from the invoice alone.
            if (belongClientId != null) {
                temp.setClientDBID(belongClientId);
            }
            if (clientCompanyName != null) {
                temp.setCompany(clientCompanyName);
            }
        }
        if (directExist && invoice.getInvoiceClientContactName() == null) {
            temp.setContactName(currentClient.getContactName());
        } else {
            temp.setContactName(invoice.getInvoiceClientContactName());
        }
        if (directExist && invoice.getInvoiceClientPhoneStr() == null) {
            temp.setNowPhone(currentClient.getNowPhone());
        } else {
            temp.setNowPhone(invoice.getInvoiceClientPhoneStr());
        }
        if (directExist && invoice.getInvoiceClientMobileStr() == null) {
            temp.setNowMobile(currentClient.getNowMobile());
        } else {
            temp.setNowMobile(invoice.getInvoiceClientMobileStr());
        }
        if (directExist && invoice.getInvoiceClientFaxStr() == null) {
            temp.setFax(currentClient.getFax());
        } else {
            temp.setFax(invoice.getInvoiceClientFaxStr());
        }
        if (directExist && invoice.getInvoiceClientWebsiteStr() == null) {
            temp.setWebsite(currentClient.getWebsite());
        } else {
            temp.setWebsite(invoice.getInvoiceClientWebsiteStr());
        }
        if (directExist && invoice.getInvoiceClientNoteStr() == null) {
            temp.setNote(currentClient.getNote());
        } else {
            temp.setNote(invoice.getInvoiceClientNoteStr());
        }
        if (directExist && invoice.getInvoiceClientDefaultTerms() == null) {
            temp.setTerms(currentClient.getTerms());
        } else {
            temp.setTerms(invoice.getInvoiceClientDefaultTerms());
        }
        if (directExist && invoice.getInvoiceClientEmailStr() == null) {
            temp.setEmail(currentClient.getEmail());
        } else {
            temp.setEmail(invoice.getInvoiceClientEmailStr());
        }
        if (directExist && invoice.getInvoiceClientBillingAreaAddress() == null) {
            temp.setBillingAreaAddress(currentClient.getBillingAreaAddress());
        } else {
            temp.setBillingAreaAddress(invoice.getInvoiceClientBillingAreaAddress());
        }

        if (directExist && invoice.getInvoiceClientBillingAreaAddress() == null) {
            temp.setBillingAreaAddress(currentClient.getBillingAreaAddress());
        } else {
            temp.setBillingAreaAddress(invoice.getInvoiceClientBillingAreaAddress());
        }
        if (directExist && invoice.getInvoiceClientBillingCityAddress() == null) {
            temp.setBillingCityAddress(currentClient.getBillingCityAddress());
        } else {
            temp.setBillingCityAddress(invoice.getInvoiceClientBillingCityAddress());
        }
        if (directExist && invoice.getInvoiceClientBillingCountryAddress() == null) {
            temp.setBillingCountryAddress(currentClient.getBillingCountryAddress());
        } else {
            temp.setBillingCountryAddress(invoice.getInvoiceClientBillingCountryAddress());
        }
        if (directExist && invoice.getInvoiceClientShippingName() == null) {
            temp.setShippingTo(currentClient.getShippingTo());
        } else {
            temp.setShippingTo(invoice.getInvoiceClientShippingName());
        }
        if (directExist && invoice.getInvoiceClientShippingAreaAddress() == null) {
            temp.setShippingAreaAddress(currentClient.getShippingAreaAddress());
        } else {
            temp.setShippingAreaAddress(invoice.getInvoiceClientShippingAreaAddress());
        }
        if (directExist && invoice.getInvoiceClientShippingCityAddress() == null) {
            temp.setShippingCityAddress(currentClient.getShippingCityAddress());
        } else {
            temp.setShippingCityAddress(invoice.getInvoiceClientShippingCityAddress());
        }
        if (directExist && invoice.getInvoiceClientShippingCounrtyAddress() == null) {
            temp.setShippingCounrtyAddress(currentClient.getShippingCounrtyAddress());
        } else {
            temp.setShippingCounrtyAddress(invoice.getInvoiceClientShippingCounrtyAddress());
        }
        return temp;
    }

    /**
     * Shows the loading layout and builds the rotation only when no animation exists, which after
     * stopLoadingAnimation is every time; a second call while spinning just restarts the same
     * rotation on the icon.
     */
    private void startLoadingAnimation() {
        if (loadingAnimation == null) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingAnimation = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            //设置动画时间（一次旋转的时间）
            loadingAnimation.setDuration(1000);
            //表示循环
            loadingAnimation.setRepeatCount(Animation.INFINITE);
            //设置动画结束后保持当前的状态
            loadingAnimation.setFillAfter(true);
            //匀速转动
            loadingAnimation.setInterpolator(new LinearInterpolator());
        }
        loadingIcon.startAnimation(loadingAnimation);
    }

    /**
     * Creates the attachment adapter on first use and afterwards only notifies it, because it
     * wraps the attachments list itself. With none, only the large attachment image is offered as
     * the way to add one.
     */
    @SuppressLint("InflateParams")
    private void refreshAttachments() {
        if (attachmentAdapter == null) {
            attachmentAdapter = new InvocieAttachmentAdapter(activity, attachments);
            attachmentList.setAdapter(attachmentAdapter);
        } else {
            AppLog.logDebug("adapterattachment:111111");
            attachmentAdapter.notifyDataSetChanged();
        }

        if (attachments.size() > 0) {
            // The add link shows for 1 to 7 attachments and hides at 8, the same count
            // savePendingPhotos stops at.
            if (attachments.size() < 8) {
                addAttachmentText.setVisibility(View.VISIBLE);
            } else {
                addAttachmentText.setVisibility(View.GONE);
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
    //不为百分比时的折扣金额
    private double discount = 0;

    private double subTotal = 0;


    //所有条目扣除折扣后的金额合计
    private double shippingTax;

    private String status = "";

    private double amountDue = 0;
    //预扣的金额
    private double withHoldingMoney = 0;
    //预扣的百分比
    private double withHoldingTax = 0;

    private double balanceDueOriginal = 0;
    /**
     * In deducted-tax mode refreshTotals stores the deducted amount here, and saveInvoice writes
     * it as the record's deducted tax total.
     */
    private double balanceDue = 0; //将应扣除的预扣费用
    private String deductedAbbr; //预扣的缩写
    /**
     * refreshTotals and trackInvoiceOptions read 1 as tax on the total, 2 as deducted tax, 3 as
     * per-item tax and any other value as no tax; saveInvoice stores 0 as 4.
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
    /**
     * Total after discount, taxes and shipping but before credit, withholding and payments;
     * saveInvoice stores it as the record's total and buildDrawViewData prints it as the PDF
     * total.
     */
    private double balanceDue2 = 0;
    //per item的金额
    private double perItemTaxTotal = 0;

    /**
     * refreshTotals resets it to true and sets it false when any line has a discount;
     * buildDrawViewData passes it on as the PDF data's ShowItemDiscount value, and noTax likewise
     * as ShowItemTax.
     */
    boolean noDiscount = true;
    //是否没有任何per item的税
    boolean noTax = true;

    //是否已付清
    boolean isPaid = false;
    //记录最新的支付日期
    private long latestPaymentDate = 0;
    /**
     * 1 when an unpaid invoice already has payments, which turns the draft or open chip into
     * partial paid; loadInvoice seeds it from the source record's partial flag.
     */
    private int cachedCount = 0;

    //计算各个控件的金额
    @SuppressLint({"InflateParams", "StringFormatInvalid"})
    private void refreshTotals() {
        // Recomputes every amount on the form from logs and the discount, tax, shipping and credit
        // fields, writing both the text views and the fields that buildDrawViewData and
        // saveInvoice read. Lines are valued first, then the subtotal, the discount, the tax mode
        // and finally the amount due. For invoices it starts by reloading the pay histories so
        // amountPaid is current.
        if ("Invoice".equals(invoiceType)) {
            calculatePaidTotal();
        }
        shippingTax = 0;
        noDiscount = true;
        noTax = true;
        double itemValue = 0; //单个条目的金额
        double taxExemptValue = 0; //免税项目的总额度
        double perItemTaxValue = 0; //per item计算的税额
        // Each line is valued before its own discount: time lines are rate × (hours + minutes /
        // 60) and expense lines rate × quantity, both parsed with Double.parseDouble, while item
        // lines use AppUtils.parseAmount. Example: rate 40 with 1 h 30 min gives 40 × 1.5 = 60.
        for (int i = 0; i < logs.size(); i++) {
            if (logs.get(i).getLogStatus() != null && !"".equals(logs.get(i).getLogStatus()) && !"Item".equals(logs.get(i).getLogStatus())) {
                if ("Time".equals(logs.get(i).getLogStatus())) {
                    itemValue = AppUtils.round(Double.parseDouble(logs.get(i).getCurrentRate()) * (logs.get(i).getLogHours() + logs.get(i).getLogMinutes() / 60.0));
                } else {
                    if ("Expense".equals(logs.get(i).getLogStatus())) {
                        itemValue = AppUtils.round( Double.parseDouble(logs.get(i).getCurrentRate()) * Double.parseDouble(logs.get(i).getNowQuantity()));
                    }
                }

            } else {
                itemValue = AppUtils.round( AppUtils.parseAmount(logs.get(i).getCurrentRate()) * AppUtils.parseAmount(logs.get(i).getNowQuantity()));
            }

            double itemDiscount = 0;
            // A line discount is either a percentage of the line value or a fixed amount; 10% of
            // 30 is 3, which leaves 27, and any non-zero discount clears noDiscount.
            if (logs.get(i).getIsUseDiscountPercent() == 1) {
                itemDiscount = AppUtils.round( logs.get(i).getItemDiscountPercent() * itemValue / 100);
            } else {
                itemDiscount = AppUtils.parseAmount(logs.get(i).getItemDiscount());
            }
            if (itemDiscount != 0) {
                noDiscount = false;
            }
            itemValue = AppUtils.round( (itemValue - itemDiscount));
            // shippingTax is only a running sum of discounted line values here; it becomes
            // subTotal after the loop.
            shippingTax += itemValue;
            //免税条目不参与计税
            if (logs.get(i).getTaxable() == 0) {
                // Tax-exempt lines stay in the subtotal but are zeroed before the per-item tax and
                // added to taxExemptValue, which calcNetAmount receives.
                taxExemptValue += itemValue;
                itemValue = 0;
            }


            // In per-item mode each line's own rate applies. Inclusive tax is taken out of the
            // value, exclusive tax is charged on top: at 10%, an inclusive 110 gives 110 / 1.1 ×
            // 0.1 = 10 and an exclusive 100 gives 10. The result is stored on each log with
            // setLogTaxTotal and summed.
            if (taxType == 3) {
                double perItemTaxRate = logs.get(i).getLogTaxPercent();
                if (perItemTaxRate > 0) {
                    noTax = false;
                }
                double perItemTaxResult;
                if (perItemInclusive) {
                    perItemTaxResult = AppUtils.round(itemValue / (perItemTaxRate / 100 + 1) * perItemTaxRate / 100);
                } else {
                    perItemTaxResult = AppUtils.round( perItemTaxRate * itemValue / 100);
                }
                logs.get(i).setLogTaxTotal(perItemTaxResult);
                perItemTaxValue += perItemTaxResult;
            }


        }
        // Example: lines worth 100 and 27 after their discounts give a subtotal of 127.
        subTotal = shippingTax;
        subTotalText.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount(subTotal)));
        shippingAmountView.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount(shippingMoney)));//设置shipping的金额
        // Shipping counts toward the total only while its row is visible and
        // "setting_shippingfields" is on; otherwise the amount is still shown but adds nothing.
        double shippingTaxValue = shippingMoney; //计算过程中需要使用的金额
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
            // Amount mode uses the stored discount unchanged. Percent mode takes a share of the
            // subtotal: 10% of 127 is 12.7, and the title then reads "Discount (10%)".
            discountValue = discount; //不为百分比时的折扣值
            discountLabel.setText(activity.getResources().getString(R.string.discount));
        } else {
            discountValue = subTotal * discountPercent / 100;
            discountLabel.setText(activity.getResources().getString(R.string.discount) + " " + "(" + AppUtils.formatNumber(discountPercent) + "%)");
        }
        discountAmountText.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount(discountValue)));

        // The rounded discount and the tax-exempt sum go into calcNetAmount together with the
        // subtotal; its result, netAmount, is the base every tax formula below works on.
        double finalDiscountValue = AppUtils.round( discountValue);
        //扣除免税条目和折扣后用以计税的金额
        double netAmount = AmountCalculator.getInstance().calcNetAmount(subTotal,taxExemptValue,finalDiscountValue);

        //预扣的金额，最终从总额中扣除
        double withHolding = 0;
        //根据税的模式分别做控制
        switch (taxType) {
            // Per-item mode: the row shows the sum of line taxes. Inclusive tax is already part of
            // the subtotal, so only exclusive tax is added to balanceDue2.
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
                    balanceDue2 = subTotal - finalDiscountValue + shippingTaxValue;
                } else {
                    perItemTitle.setText(activity.getString(R.string.tax_title_on, activity.getString(R.string.tax)));
                    perItemTaxTotal = perItemTaxValue;
                    balanceDue2 = subTotal + perItemTaxValue - finalDiscountValue + shippingTaxValue;
                }
                perItemTaxText.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount(perItemTaxTotal)));//根据计算结果填写数值
                break;

            // Deducted mode: deductedTax percent of netAmount is subtracted from the total. With
            // 5% and a netAmount of 1000, 50 is deducted, so a subtotal of 1000 without discount
            // or shipping gives 950.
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
                balanceDue = AppUtils.round( deductedTax * (netAmount) / 100);
                customTaxAmountView.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount(balanceDue)));
                balanceDue2 = subTotal - balanceDue - finalDiscountValue + shippingTaxValue;
                break;

            // Tax-on-total mode: tax one, an optional tax two and optional withholding, each
            // inclusive or exclusive. Inclusive rates are divided out of netAmount together, while
            // exclusive amounts are added on top of subTotal.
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

                // The withholding rate text is reset to 0% first and replaced below only when
                // withholding is on.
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
                            // Both taxes inclusive: each is its share of netAmount / (1 + rate one
                            // + rate two). With 10% and 5% on 115, 115 / 1.15 = 100, so tax one is
                            // 10 and tax two 5, and nothing is added to the total.
                            taxOneTotal = AppUtils.round( netAmount / (primaryTaxRate / 100 + compoundTaxNum / 100 + 1) * primaryTaxRate / 100);//计算税1的整体数值
                            taxTwoTotal = AppUtils.round( netAmount / (primaryTaxRate / 100 + compoundTaxNum / 100 + 1) * compoundTaxNum / 100);//计算税2的整体数值
                            primaryTaxAmountView.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount( taxOneTotal)));//填写税1的数据填充
                            secondaryTaxAmountView.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount( taxTwoTotal)));//填写税2的数据填充

                            balanceDue2 = subTotal - finalDiscountValue + shippingTaxValue;

                            //判断是否含有预扣，预扣影响到最终的金额
                            if (useWithHolding) {
                                // Withholding is taken from the pre-tax base, here netAmount / (1
                                // + both rates); 2% on 115 at 10% and 5% gives 2, which is
                                // subtracted when the amount due is worked out.
                                withHoldingMoney = AppUtils.roundAmount( withHoldingTax / 100 * netAmount / (primaryTaxRate / 100 + compoundTaxNum / 100 + 1));
                                compoundTaxAmountView.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount( withHoldingMoney)));//计算预扣的金额并且填写到具体显示的空间内
                                withHolding = AppUtils.round( withHoldingMoney);
                            }

                        } else {
                            // Tax two inclusive, tax one exclusive: tax two is divided out using
                            // its own rate only, while tax one is charged on the whole netAmount
                            // and added to the total.
                            taxOneTotal = AppUtils.round( primaryTaxRate * netAmount / 100);
                            taxTwoTotal = AppUtils.round( netAmount / (compoundTaxNum / 100 + 1) * compoundTaxNum / 100);
                            primaryTaxAmountView.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount( taxOneTotal)));
                            secondaryTaxAmountView.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount( taxTwoTotal)));

                            balanceDue2 = AppUtils.round(AppUtils.roundAmount(subTotal + taxOneTotal - finalDiscountValue + shippingTaxValue));
                            if (useWithHolding) {
                                withHoldingMoney = AppUtils.roundAmount( withHoldingTax / 100 * netAmount / (compoundTaxNum / 100 + 1));
                                compoundTaxAmountView.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount( withHoldingMoney)));
                                withHolding = AppUtils.round( withHoldingMoney);
                            }
                        }
                    } else {
                        // Tax one inclusive, tax two exclusive: only tax two is added to the
                        // total. At 10% and 5% on 110, tax one is 10 and tax two 5.5.
                        if ("YES".equals(firstTaxInclusive)) {
                            taxOneTotal = AppUtils.round(netAmount / (primaryTaxRate / 100 + 1) * primaryTaxRate / 100);
                            taxTwoTotal = AppUtils.round(compoundTaxNum * netAmount / 100);
                            primaryTaxAmountView.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount( taxOneTotal)));
                            secondaryTaxAmountView.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount( taxTwoTotal)));
                            balanceDue2 = subTotal + taxTwoTotal - finalDiscountValue + shippingTaxValue;
                            if (useWithHolding) {
                                withHoldingMoney = AppUtils.roundAmount(withHoldingTax / 100 * netAmount / (primaryTaxRate / 100 + 1));
                                compoundTaxAmountView.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount( withHoldingMoney)));
                                withHolding = AppUtils.round( withHoldingMoney);
                            }
                        } else {
                            // Both taxes exclusive: both are added, so 100 at 10% and 5% gives 10
                            // and 5 and a subtotal of 100 becomes 115 before credit and
                            // withholding.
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

                    // Single inclusive tax: the tax is shown but not added; 110 at 10% shows 10.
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
                        // Single exclusive tax: 100 at 10% adds 10 to the total.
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

            // Modes 0, 4 and any other value show a zero tax row and charge no tax.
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
        // Example: balanceDue2 137, credit 7, no withholding and 100 already paid give an original
        // balance of 130 with 30 still due.
        if ("Invoice".equals(invoiceType)) {
            //扣除积分和预扣，再减去已支付的金额
            balanceDueOriginal = balanceDue2 - creditPayment - withHolding;
            amountDue = balanceDueOriginal - amountPaid;
            // Paid needs a due amount that rounds to zero or below, at least one payment and at
            // least one line, so an overpaid invoice also counts as paid.
            if (AppUtils.round(amountDue) <= 0 && payHistories.size() > 0) {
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
            // Non-invoice documents have no payments, so amount due and original balance are equal
            // and the estimate total row shows the same figure.
            amountDue = totalAfterDeduction;
            balanceDueOriginal = totalAfterDeduction;
            amountDueView.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount( totalAfterDeduction)));
            esTotalAmountText.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount( balanceDueOriginal)));
        }

        // finalAmountView shows the balance before payments for every document type.
        finalAmountView.setText(AppUtils.formatCurrency(currencyCode, AppUtils.formatAmount( balanceDueOriginal)));
    }
    private boolean perItemInclusive = false;
    private String inCompanys;
    private ArrayList<AttachmentDao> attachments;// 图片数组
    /**
     * The same object as invoice: loadInvoice copies its starting values from it, while
     * mergeClient reads its saved client fields through invoice.
     */
    private InvoiceDao sourceInvoice = null;
    private InvoiceDao currentInvoice = null;

    /**
     * Line ids from the source's comma-joined list, replaced on each loadInvoice.
     */
    private String[] hasLogArray = new String[0];
    private TextView dateText;
    private String clientName = "";
    private String clientEmail = "";

    private int requestCode;

    /**
     * Kept from the source and saved unchanged; showPaymentDialog falls back to the parsed invoice
     * date when it is 0 or less.
     */
    private long constantCreateDate = 0;
    private String isReadNotification = "";
    private String invoiceTerms = "";
    private String cachedText;
    private String belongFolderId = "";
    private String invoiceNum;
    private boolean isSaved = false;
    private String dataUpdateVersion = "";
    private String dataCreationVersion = "";
    private int isCreateInv2;
    private ImageView imageView;
    // 界面控件
    private MyScrollView11 scrollView;
    /**
     * Counts how many times in a row savePendingPhotos has been refused by the attachment limit;
     * it returns to 0 once pending photos are used or dropped.
     */
    int photoPollCount;

    /**
     * Loads the source record into the editor: tax, discount, payment, shipping and status fields,
     * attachments and lines. It fills app.editInvoiceAttachments, app.editInvoiceLogs and
     * app.editInvoiceItems, which setupLogsList binds later, and ends with refreshUi. initView
     * must already have run, because refreshUi writes to the views.
     */
    private void loadInvoice() {
        isSaved = false;
        counter = dbHelper.countUserInvoices();
        // clientMap lets refreshUi find the stored client by id without another query.
        clientMap.clear();
        clientMap.putAll(dbHelper.getClientMap());

        logsByKey.clear();
        items2.clear();

        currentInvoice = sourceInvoice;
        MyApplication.dataChanged = false;

        primaryTaxRate = AppUtils.toDouble(sourceInvoice.getMySingleTaxNum());

        compoundTaxNum = AppUtils.toDouble(sourceInvoice.getMycompoundTaxNum());
        primaryTaxName = sourceInvoice.getMySingleTaxAbbr();
        compoundTaxAbbr = sourceInvoice.getMyCompoundTaxAbbr();
        discount = AppUtils.toDouble(sourceInvoice.getDiscount());
        discountPercent = AppUtils.toDouble(sourceInvoice.getDiscountPercent());
        discountType = sourceInvoice.getIsUseDiscountPercent();
        taxType = sourceInvoice.getInvTaxType();
        prefsEditor.putInt("currenttaxtype",taxType).apply();
        if (sourceInvoice.getInvUseSubTaxTwo()==1) {
            useSubTaxTwo = true;
        } else {
            useSubTaxTwo = false;
        }


        if (sourceInvoice.getInvUseWithHolding()==1) {
            useWithHolding = true;
        } else {
            useWithHolding = false;
        }

        if (sourceInvoice.getWithHoldingTax()!=null) {
            withHoldingTax = AppUtils.toDouble(sourceInvoice.getWithHoldingTax());
        }

        if (sourceInvoice.getWithHoldingMoney()!=null) {
            withHoldingMoney = AppUtils.toDouble(sourceInvoice.getWithHoldingMoney());
        }

        firstTaxInclusive = sourceInvoice.getFirstInvoiceTaxInclusive();
        secondTaxInclusive = sourceInvoice.getSecondInvoiceTaxInclusive();
        // A null inclusive flag becomes "NO"; refreshTotals treats only "YES" as inclusive.
        if (firstTaxInclusive == null) {
            firstTaxInclusive = "NO";
        }
        if (secondTaxInclusive == null) {
            secondTaxInclusive = "NO";
        }

        deductedAbbr = sourceInvoice.getInvDeductedAbbr();
        deductedTax = sourceInvoice.getInvDeductedTax();

        if (sourceInvoice.getInvPerItemInclusive()==1) {
            perItemInclusive = true;
        } else {
            perItemInclusive = false;
        }


        payPalAddress = sourceInvoice.getInvPayPalAddress();
        bcInfoA = sourceInvoice.getInvMakeChequesName();
        paymentInfoNote = sourceInvoice.getInvPaymentInfoNote();
        bankName = sourceInvoice.getInvBankName();
        beneficiaryName = sourceInvoice.getInvBeneficiaryName();
        beneficiaryAccount = sourceInvoice.getInvBeneficiaryAccountNumber();
        makeChequesAddress = sourceInvoice.getInvMakeChequesAddress();
        showPayPal = sourceInvoice.getInvIsShowPayPalOn();
        showBankTransfer = sourceInvoice.getInvIsShowBankTransferOn();
        showCheques = sourceInvoice.getInvIsShowChequesOn();
        withHoldingName = sourceInvoice.getWithHoldingName();

        clientName = sourceInvoice.getObjectId();
        clientEmail = sourceInvoice.getUpdatedAt();
        subTotal = AppUtils.toDouble(sourceInvoice.getSubTotalNum());
        dueDate = sourceInvoice.getDueDate();
        sentStatus = sourceInvoice.getIsSent();
        invoiceType = sourceInvoice.getInvoiceType();
        status = sourceInvoice.getStatus();

        // amountDue, balanceDueOriginal and balanceDue2 hold the stored figures only until the
        // first refreshTotals recomputes them from the lines.
        amountDue = AppUtils.toDouble(sourceInvoice.getBalanceDue());
        balanceDueOriginal = AppUtils.toDouble(sourceInvoice.getBalanceDueOriginal());
        invoiceTerms = sourceInvoice.getInvoiceTerms();
        whoHas = sourceInvoice.getWhoHas();
        syncStatus = sourceInvoice.getSyncStatus();
        isReadNotification = sourceInvoice.getIsReadNotification();

        if (sourceInvoice.getCreditMoney()!=null) {
            creditAmount = AppUtils.toDouble(sourceInvoice.getCreditMoney());
        }
        balanceDue2 = AppUtils.toDouble(sourceInvoice.getTotalMoney());
        inCompanys = sourceInvoice.getInCompanys();
        amountPaid = AppUtils.toDouble(sourceInvoice.getPaidNum());
        latestPaymentDate = sourceInvoice.getLatestPaymentDate();

        if (sourceInvoice.getShippingMoney() == null || "".equals(sourceInvoice.getShippingMoney())) {
            shippingMoney = 0;
        } else {
            shippingMoney = AppUtils.toDouble(sourceInvoice.getShippingMoney());
        }

        if (sourceInvoice.getShipDate()!=null) {
            shipDate = sourceInvoice.getShipDate();
        }
        if (sourceInvoice.getShipFOB()!=null) {
            shipFob = sourceInvoice.getShipFOB();
        }
        if (sourceInvoice.getShipTracking()!=null) {
            shipTracking = sourceInvoice.getShipTracking();
        }
        if (sourceInvoice.getShipVia()!=null) {
            shipVia = sourceInvoice.getShipVia();
        }
        if (sourceInvoice.getBelongFolderID()!=null) {
            belongFolderId = sourceInvoice.getBelongFolderID();
        }
        invoiceNumber =  sourceInvoice.getInvoiceNum();
        note = sourceInvoice.getNote();
        invoiceDate = sourceInvoice.getCreateDate();
        sortDate = sourceInvoice.getSortDate();

        invoiceId = sourceInvoice.getInvoiceID();
        invoiceSign = sourceInvoice.getInvoiceSign();
        sentStatus2 = sourceInvoice.getSentStatus();
        smsSentStatus = sourceInvoice.getSmsSentStatus();
        constantCreateDate = sourceInvoice.getConstantCreateDate();
        isCreateInv2 = sourceInvoice.getIsCreateInv();
        cachedCount = sourceInvoice.getIsPartialInv();
        poNumber = sourceInvoice.getPONumber();

        if (sourceInvoice.getDataCreationVersion()!=null) {
            dataCreationVersion = sourceInvoice.getDataCreationVersion();
        }
        if (sourceInvoice.getDataUpdateVersion()!=null) {
            dataUpdateVersion = sourceInvoice.getDataUpdateVersion();
        }

        clientCompanyName = sourceInvoice.getInvoiceClientCompanyName();

        if (sourceInvoice.getBelongClientID()!=null) {
            belongClientId = sourceInvoice.getBelongClientID();
        }

        // The invoice id is also committed under "invoiceDBID".
        prefsEditor.putString("invoiceDBID", invoiceId);
        prefsEditor.commit();
        AttachmentDao attachmentDao = new AttachmentDao();
        int k = 0;
        // Up to four images live in fixed fields. Each stored path has the external app path
        // replaced by the app data path before use, and k counts how many were found.
        if (sourceInvoice.getInvoiceImage0() != null) {
            String imaPath = sourceInvoice.getInvoiceImage0().replace(InvoiceFiles.getExternalAppPath(), InvoiceFiles.getAppDataPath(app));
            attachmentDao.setImagePath(imaPath);
            attachmentDao.setImageName(sourceInvoice.getImageZeroName());
            attachmentDao.setImageDescription(sourceInvoice.getImageZeroDescription());
            app.editInvoiceAttachments.add(attachmentDao);
            k += 1;
            // If the first image does not lie under downloadPath, downloadPath switches to the
            // invoicesPhoto folder, and the extra attachments below are looked up there.
            if (!imaPath.contains(downloadPath)) {
                downloadPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto";
            }
        } else {
            AppLog.logDebug("getInvoiceImage0111122222:");
        }
        AttachmentDao attachmentDao1 = new AttachmentDao();
        if (sourceInvoice.getInvoiceImage1() != null) {
            String imaPath1 = sourceInvoice.getInvoiceImage1().replace(InvoiceFiles.getExternalAppPath(), InvoiceFiles.getAppDataPath(app));
            attachmentDao1.setImagePath(imaPath1);
            attachmentDao1.setImageName(sourceInvoice.getImageOneName());
            attachmentDao1.setImageDescription(sourceInvoice.getImageOneDescription());
            app.editInvoiceAttachments.add(attachmentDao1);
            k += 1;
        }
        AttachmentDao attachmentDao2 = new AttachmentDao();
        if (sourceInvoice.getInvoiceImage2() != null) {
            String imaPath2 = sourceInvoice.getInvoiceImage2().replace(InvoiceFiles.getExternalAppPath(), InvoiceFiles.getAppDataPath(app));
            attachmentDao2.setImagePath(imaPath2);
            attachmentDao2.setImageName(sourceInvoice.getImageTwoName());
            attachmentDao2.setImageDescription(sourceInvoice.getImageTwoDescription());
            app.editInvoiceAttachments.add(attachmentDao2);
            k += 1;
        }
        AttachmentDao attachmentDao3 = new AttachmentDao();
        if (sourceInvoice.getInvoiceImage3() != null) {
            String imaPath3 = sourceInvoice.getInvoiceImage3().replace(InvoiceFiles.getExternalAppPath(), InvoiceFiles.getAppDataPath(app));
            attachmentDao3.setImagePath(imaPath3);
            attachmentDao3.setImageName(sourceInvoice.getImageThreeName());
            attachmentDao3.setImageDescription(sourceInvoice.getImageThreeDescription());
            app.editInvoiceAttachments.add(attachmentDao3);
            k += 1;
        }

        // Names and descriptions past the four fixed slots come from "|"-joined strings, as
        // saveInvoice writes them. Their files are found by index: with six names and four slots,
        // indexes 4 and 5 map to "<id>_4_.jpg" and "<id>_5_.jpg" under downloadPath.
        if (sourceInvoice.getInvAttachmentName() != null && sourceInvoice.getInvAttachmentName().length() > 0 && sourceInvoice.getInvAttachmentDescription() != null && sourceInvoice.getInvAttachmentDescription().length() > 0) {
            // "[|]" is a regex for a literal pipe, so "A|B|" splits into "A" and "B" and the
            // trailing empty part is dropped.
            String[] attachNameArray = sourceInvoice.getInvAttachmentName().split("[|]");
            String[] attachDesArray = sourceInvoice.getInvAttachmentDescription().split("[|]");
            if (attachNameArray.length > 0) {
                if (attachNameArray.length > k) {
                    for (int i = k; i < attachNameArray.length; i++) {
                        String path = downloadPath + "/" + sourceInvoice.getInvoiceID() + "_" + i + "_" + ".jpg";
                        AttachmentDao attachmentDao4 = new AttachmentDao();
                        attachmentDao4.setImagePath(path);
                        attachmentDao4.setImageName(attachNameArray[i]);
                        // A description missing at that index becomes an empty string.
                        if (attachDesArray.length > i) {
                            attachmentDao4.setImageDescription(attachDesArray[i]);
                        } else {
                            attachmentDao4.setImageDescription("");
                        }
                        // For a copied invoice, the extra attachments join the same edit-invoice
                        // list as the stored images. Otherwise they go to app.attachmentDaos, which
                        // the filter below never inspects.
                        if (preferences.getBoolean("current_invoice_isCopy", false)) {// 是否为要复制的invoice
                            app.editInvoiceAttachments.add(attachmentDao4);
                        } else {
                            app.attachmentDaos.add(attachmentDao4);
                        }
                    }
                }

            }

        }
        // attachments is the same list object as app.editInvoiceAttachments, not a copy. Removing
        // or adding here also changes the shared application list.
        attachments = app.editInvoiceAttachments;

        // The loop runs backwards so that removing an entry does not shift the entries still to be
        // checked.
        for (int j = attachments.size() - 1; j >= 0; j--) {
            // Drop attachments whose file is missing or empty
            File file = new File(attachments.get(j).getImagePath());
            try {
                if (!file.exists() || AppUtils.getFileSize(file) <= 0) {
                    attachments.remove(j);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // The source keeps its line ids as "id1,id2,"; the split drops the trailing empty part.
        String logstrs = sourceInvoice.getHasLogs();
        clientAddress = logstrs;
        hasLogArray = new String[0];
        if (logstrs != null) {
            hasLogArray = logstrs.split("[,]");
        }
        // The invoice's lines are read back by the ids it keeps, into the list the editor and its
        // line screens work on.
        app.editInvoiceLogs.clear();
        for (String logId : hasLogArray) {
            LogsDao log = dbHelper.getLogById(logId);
            // Ids with no stored log are skipped, so the editor can end up with fewer lines than
            // ids.
            if (log != null) {
                app.editInvoiceLogs.add(log);
            }
        }


        ArrayList<LogsDao> dltLogDaos = app.editInvoiceLogs;
        // dltLogDaos is the same list as app.editInvoiceLogs, so the lines are sorted in place by
        // sort tag.
        sortLogsBySortTag(dltLogDaos);
        // attachmentPaths collects the ids of the loaded lines here; the next loop uses only its
        // size.
        attachmentPaths.clear();
        for (int i = 0; i < app.editInvoiceLogs.size(); i++) {// 勾选inv里面所有的log
            attachmentPaths.add(app.editInvoiceLogs.get(i).getLogsID());
        }


        // One placeholder item with empty name, id and log fields is appended per log id. The
        // items are added to the shared edit-invoice list without clearing it first, so repeated
        // loads add more.
        for (int i = 0; i < attachmentPaths.size(); i++) {// 有多少个log model里面就有多少个ItemsDao
            ItemsDao itemsDao = new ItemsDao();
            itemsDao.setItemName("");
            itemsDao.setItemsDBID("");
            itemsDao.setHasLogs("");
            app.editInvoiceItems.add(itemsDao);// 根据log多少创建数组
        }

        // refreshUi resolves the client and writes the copy* keys that loadInvoiceInfo reads on
        // the next onResume.
        refreshUi();
    }

    /**
     * Marks the invoice as fully paid, adds a corresponding payment history entry,
     * and refreshes the displayed information.
     */
    private void markFullyPaid() {
        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PAID_MARKPAID");

        // Create a new payment history record
        PayHistoryDao newEntry = new PayHistoryDao();
        newEntry.setPayHistoryID(app.generateUuid());
        newEntry.setAccessDate(AppUtils.formatDate(new Date()));

        // Set current balance due as the payment amount
        newEntry.setCurrentAmount(AppUtils.formatMoney(amountDue));

        // Set a default note indicating full payment
        String paymentNote = activity.getResources().getString(R.string.textviewfullypaid);
        newEntry.setNote(paymentNote);

        // Set payment date to current date/time
        Calendar calendar = Calendar.getInstance();
        newEntry.setPayDate(AppUtils.formatDate(calendar.getTime()));
        newEntry.setPayDatetime(calendar.getTimeInMillis());
        newEntry.setAccessDatetime(System.currentTimeMillis());

        // Ensure this entry will be synced
        newEntry.setSyncStatus(0);

        // Link this payment to the current invoice
        newEntry.setBelongInvoiceID(invoiceId);

        newEntry.setUpdataTag(1);

        // Record app version for data compatibility
        newEntry.setDataCreationVersion(AppUtils.getAppVersion(activity));

        // Save the new payment history entry to the database
        dbHelper.insertPayHistory(newEntry);

        // Update the latest payment date and flag the data as changed
        latestPaymentDate = calendar.getTimeInMillis();
        MyApplication.dataChanged = true;

        // refreshTotals reloads the histories for invoiceId from the database, so the new entry
        // raises amountPaid to the total: 30 due with 100 paid becomes 130 paid and 0 due, and the
        // invoice shows as paid.
        refreshTotals();
        loadInvoiceInfo();

        // Show loading and rerun the background task when requested
        if (isPreviewing) {
            startLoadingAnimation();
            new Thread(refreshTask).start();
        }
    }

    /**
     * Turns the pending photos into attachments, up to 8 in total.
     * When they would bring the count to four or more, the limit check
     * decides whether to go on; after a second rejected attempt the
     * pending photos are dropped.
     */
    private void savePendingPhotos() {
        // The values of app.settingsMap are image file paths; each one is scaled and copied under
        // downloadPath and then becomes an attachment.
        boolean hasPending = app.settingsMap.size() > 0;
        // Example: two pending photos and two attachments make four, so checkAttachmentLimit must
        // agree before any of them is added.
        boolean isFull = hasPending && (app.settingsMap.size() + attachments.size()) >= 4;

        if (!isFull || checkAttachmentLimit(attachments.size(), "", "")) {
            for (Map.Entry<String, String> entry : app.settingsMap.entrySet()) {
                // Each photo is added only while fewer than 8 attachments exist; the rest of the
                // batch is still cleared below.
                if (attachments.size() < 8) {
                    generateImageName();
                    File sourceFile = new File(entry.getValue());

                    Bitmap resizedBitmap = BitmapUtils.resizeBitmap(
                            AppUtils.loadBitmapFromUri(activity, Uri.fromFile(sourceFile), app),
                            800,
                            800
                    );
                    // The copy is saved under the name generateImageName just produced, and
                    // photoUri then points at that copy.
                    BitmapUtils.saveBitmap(resizedBitmap, downloadPath, "/" + cameraImageName);

                    File targetFile = new File(downloadPath, "/" + cameraImageName);
                    photoUri = Uri.fromFile(targetFile);

                    if (photoUri != null) {
                        addAttachment(4);
                    }

                    if (resizedBitmap != null && !resizedBitmap.isRecycled()) {
                        resizedBitmap.recycle();
                        System.gc();
                    }
                }
            }
            photoPollCount = 0;
            app.settingsMap.clear();
        } else {
            // savePendingPhotos runs from setupLogsList on each onResume, so a refused batch gets
            // one more try on the next resume before it is cleared.
            if (photoPollCount == 1) {
                photoPollCount = 0;
                app.settingsMap.clear();
            } else {
                photoPollCount++;
            }
        }
    }

    /**
     * Show a dialog asking whether to save or delete the current item.
     */
    private void showSaveDialog() {
        String title = activity.getResources().getString(R.string.savedialog_title_invocie);

        // Each type gets its own dialog title, and both credit memo spellings use the credit
        // title.
        if ("Estimates".equals(invoiceType)) {
            title = activity.getResources().getString(R.string.savedialog_title_estimate);
        } else if ("Purchase Orders".equals(invoiceType)) {
            title = activity.getResources().getString(R.string.savedialog_title_purchae);
        } else if ("CreditMemos".equals(invoiceType) || "Credit Memos".equals(invoiceType)) {
            title = activity.getResources().getString(R.string.savedialog_title_credit);
        }

        ChoiceDialog saveDialog = new ChoiceDialog(activity, R.style.Dialog, title);
        saveDialog.setListener(new ChoiceDialog.SaveConfirmListener() {
            @Override
            public void onDontSave() {
                AnalyticsTracker.getInstance().trackFunctionEvent(
                        app.getApplicationContext(),
                        invoiceType,
                        "_COPYTO_DELETE"
                );
                // Discards the copy through saveAndCleanup, which releases linked time and expense
                // records, deletes the image files and clears the shared lists before finishing.
                saveAndCleanup();
            }

            @Override
            public void onSave() {
                // The 0 becomes the saved record's sync status; without a client or a line
                // saveInvoice only shows a prompt and the screen stays open.
                saveInvoice(0);
            }

            @Override
            public void onCancel() {
                // No action needed
            }
        });

        if (!activity.isFinishing()) {
            saveDialog.show();
        }
    }

    /**
     * Show a dialog to select the source for image attachment.
     * Options include choosing a photo, taking a photo, or scanning a document.
     */
    private void showImageSourceDialog() {
        // The dialog is built once and reused. Each option calls generateImageName first, so every
        // capture has a new cameraImageName before any launcher builds paths from it.
        if (imageSourceDialog == null) {
            imageSourceDialog = new AttachmentDialog(
                    activity,
                    R.style.Dialog,
                    0
            );

            imageSourceDialog.setListener(new AttachmentDialog.AttachmentListener() {
                @Override
                public void onChoosePhoto() {
                    generateImageName();

                    // Configure intent to pick an image from the gallery
                    Intent intent = new Intent();
                    // Picks any image type through ACTION_GET_CONTENT; the result goes to
                    // pickImageLauncher.
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);

                    pickImageLauncher.launch(intent);
                }

                @Override
                public void onScanDocument() {
                    generateImageName();
                    // Scanning and taking a photo set different camera caller codes in app and
                    // different "isFilter" values before the camera opens.
                    app.setCameraCaller(1005);

                    // If the permission check has not passed yet, request it before opening the camera
                    if (!activity.isrequestCheck2) {
                        setRequestPermissions(new RequestCallback() {
                            @Override
                            public void Request() {
                                openCameraSourceZero();
                            }
                        });
                        prefsEditor.putBoolean("isFilter", true).commit();
                        activity.requstPermisstion(2);
                    } else {
                        openCameraSourceZero();
                    }
                }

                @Override
                public void onTakePhoto() {
                    generateImageName();
                    app.setCameraCaller(1004);

                    // If the permission check has not passed yet, request it before opening the camera
                    if (!activity.isrequestCheck2) {
                        setRequestPermissions(new RequestCallback() {
                            @Override
                            public void Request() {
                                openCameraSourceOne();
                            }
                        });
                        prefsEditor.putBoolean("isFilter", false).commit();
                        activity.requstPermisstion(2);
                    } else {
                        openCameraSourceOne();
                    }
                }
            });
        }

        if (!activity.isFinishing()) {
            imageSourceDialog.show();
        }
    }

    /**
     * Add a new attachment item based on the selected photo URI.
     *
     * @param source the source type of the image; 4 skips opening the details
     */
    private void addAttachment(int source) {
        // photoUri is always built with Uri.fromFile before this runs, so getPath returns the
        // plain file path stored on the attachment; any failure is only logged.
        try {
            AttachmentDao newAttachment = new AttachmentDao();
            // Set default (empty) description
            newAttachment.setImageDescription("");

            // Set a default attachment name like "Attachment #N"
            String attachmentName = activity.getResources().getString(R.string.attachment)
                    + " #" + (attachments.size() + 1);
            // With two attachments already present the new one is named "#3", after the localized
            // attachment word.
            newAttachment.setImageName(attachmentName);

            // Set the file path from the selected URI
            newAttachment.setImagePath(photoUri.getPath());

            // Add to the current attachments list and update UI
            attachments.add(newAttachment);
            refreshAttachments();

            // Unless added from the pending photos (source 4), open the new attachment for editing
            if (source != 4) {
                openAttachmentDetails(attachments.size() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Launch the PDF style selection screen when allowed.
     */
    private void openPdfChangeStyle() {
        // AppUtils.canChangeStyle decides whether the style screen opens; changeStyleLauncher
        // renders the preview again afterwards.
        if (AppUtils.canChangeStyle()) {
            Intent intent = new Intent(activity, PDFChangeStyleActivity.class);
            changeStyleLauncher.launch(intent);
        }
    }

    /**
     * If a client was recently selected in the app, apply it to this invoice
     * and clear the pending client after binding.
     */
    private void loadPendingClient() {
        // Clearing app's client after binding stops it from being bound again on every later
        // onResume.
        if (app.getClientDao() != null) {
            clientSelected = true;
            bindClient(app.getClientDao());
            client = app.getClientDao();
            app.setClientDao(null);
        }
    }

    /**
     * Show title and value in one label, the title in bold dark text.
     * If value is empty, only the title is shown.
     *
     * @param title the label title
     * @param value the text shown after the title
     */
    private void setStyledLabel(String title, String value) {
        // Always writes to dateText. Title "ABC" with value "due soon" gives "ABC due soon" with
        // "ABC" bold and dark; an empty value leaves just "ABC". The spans are
        // SPAN_EXCLUSIVE_INCLUSIVE, so text inserted right after the title would take its style.
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // Append title (and value if provided)
        if (!"".equals(value)) {
            builder.append(title + " " + value);
        } else {
            builder.append(title);
        }

        int titleLength = title.length();

        // Apply dark color to the title portion
        builder.setSpan(
                new ForegroundColorSpan(activity.getColor(R.color.color_ff222222)),
                0,
                titleLength,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        );

        // Make the title portion bold
        builder.setSpan(
                new StyleSpan(Typeface.BOLD),
                0,
                titleLength,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        );

        dateText.setText(builder);
    }
    private ImageView closeImage;
    int count = 0;
    private ImageView companyCheckIcon;
    private RelativeLayout bankNameRow;
    private ImageView bankTransferShowImage;
    private RelativeLayout bcInfoLayout;
    private TextView bcInfoText;
    private ImageView bcCheckIcon;
    private ConstraintLayout footerLayout2;
    private RelativeLayout contentLayout2;
    private TextView logoDeleteIcon ;
    /**
     * Sends analytics events describing the saved copy: discount kind, tax mode and its flags,
     * which payment options are filled for invoices, and the attachment count. It reads view
     * visibility, so saveInvoice calls it before the lists are cleared and the screen finishes.
     */
    private void trackInvoiceOptions() {
        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_COPYTO_SAVE");

        if(discountType==0){
            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_DISCOUNT_AMOUNT");
        }else{
            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_DISCOUNT_PERCENTAGE");
        }

        switch (taxType) {
            case 1:
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_TAX_ONTOTAL");
                if("YES".equals(firstTaxInclusive)){
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_TAX_OT_TAX1_INCLUSIVE_ON");
                }else{
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_TAX_OT_TAX1_INCLUSIVE_OFF");
                }
                if(useSubTaxTwo){
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_TAX_OT_TAX2_ON");
                }else{
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_TAX_OT_TAX2_OFF");
                }
                if("YES".equals(secondTaxInclusive)){
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_TAX_OT_TAX2_INCLUSIVE_ON");
                }else{
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_TAX_OT_TAX2_INCLUSIVE_OFF");
                }
                if(useWithHolding){
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_TAX_OT_WITHHOLDIN_ON");
                }else{
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_TAX_OT_WITHHOLDIN_OFF");
                }
                break;
            case 2:
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_TAX_DEDUCTED");
                break;
            case 3:
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_TAX_PERITEM");
                if(perItemInclusive){
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_TAX_PI_INCLUSIVE_ON");
                }else{
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_TAX_PI_INCLUSIVE_OFF");
                }
                break;
            default:
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_TAX_NONE");


                break;

        }

        if("Invoice".equals(invoiceType)) {
            // For invoices an option counts as filled when its filled row is visible, as
            // refreshPaymentInfo decides; its show flag then picks the ON or OFF event.
            if (companyInfoLayout.getVisibility() == View.VISIBLE) {
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_PAYMENTINFO_VP");
                if (showPayPal==1){
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_PAYMENTINFO_VP_PDFON");

                }else {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_PAYMENTINFO_VP_PDFOFF");
                }
            }
            if (bankNameRow.getVisibility() == View.VISIBLE) {
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_PAYMENTINFO_BT");
                if (showBankTransfer==1){
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_PAYMENTINFO_BT_PDFON");

                }else {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_PAYMENTINFO_BT_PDFOFF");
                }
            }
            if (bcInfoLayout.getVisibility() == View.VISIBLE) {
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_PAYMENTINFO_BC");
                if (showCheques==1){
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_PAYMENTINFO_BC_PDFON");

                }else {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_PAYMENTINFO_BC_PDFOFF");
                }
            }
        }
        // One event for 1 to 8 attachments; none for 0 or more than 8.
        switch (attachments.size()) {
            case 1:
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_ATTTACHMENT_AMOUNT_1");
                break;
            case 2:
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_ATTTACHMENT_AMOUNT_2");
                break;
            case 3:
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_ATTTACHMENT_AMOUNT_3");
                break;
            case 4:
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_ATTTACHMENT_AMOUNT_4");
                break;
            case 5:
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_ATTTACHMENT_AMOUNT_5");
                break;
            case 6:
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_ATTTACHMENT_AMOUNT_6");
                break;
            case 7:
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_ATTTACHMENT_AMOUNT_7");
                break;
            case 8:
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_ATTTACHMENT_AMOUNT_8");
                break;
            default:
                break;
        }

    }
    /**
     * Reloads header values from the copy* preference keys and redraws the number, the date line
     * and the status chip. For invoices the status is derived from the due date unless the invoice
     * is paid; for other types the stored status travels in the terms key.
     */
    private void loadInvoiceInfo() {
        invoiceSign = preferences.getString("copyinvoiceSgin","");
        sortDate= preferences.getString("copySortDate","");
        invoiceNumber = preferences.getString("copyInvoice_info_number", "");
        invoiceDate = preferences.getString("copyInvoiceDate","");
        dueDate = preferences.getString("copyInvoiceDue","");
        invoiceNumberText.setText("#"+invoiceNumber);
        // Dates are stored as strings and parsed with AppUtils.parseDate; the label shows the
        // invoice date in the format picked by "Date_formatIndex", index 5 by default.
        Date invoiceDay = AppUtils.parseDate(invoiceDate);
        String invoiceString1 = AppUtils.formatDate(invoiceDay,preferences.getInt("Date_formatIndex", 5));
        String statusTex="";
        if("Invoice".equals(invoiceType)){
            invoiceTerms = preferences.getString("copyInvoiceTerms","");
            poNumber= preferences.getString("copyPO_number","");
            // Terms length example: a due date on epoch day 130 and an invoice date on day 100
            // give 30, since each side is truncated to whole UTC days before subtracting.
            Calendar calendar_1=Calendar.getInstance();
            Date date_1 = AppUtils.parseDate(dueDate);
            calendar_1.setTime(date_1);
            Calendar calendar_3=Calendar.getInstance();
            Date date_3 = AppUtils.parseDate(invoiceDate);
            calendar_3.setTime(date_3);
            // whole days between the invoice date and the due date
            dayDifference = (calendar_1.getTimeInMillis() / 3600 / 24/1000) - (calendar_3.getTimeInMillis() / 3600 / 24/1000);

            Calendar calendar_2=Calendar.getInstance();
            // whole local days since the epoch of the due date and of now
            long dueDayNum = AppUtils.localDay(calendar_1.getTimeInMillis());
            long nowDayNum = AppUtils.localDay(calendar_2.getTimeInMillis());

            Date dueDay = AppUtils.parseDate(dueDate);
            String dueString1 = AppUtils.formatDisplayDate(dueDay,preferences.getInt("Date_formatIndex", 5));
            // Only an unpaid invoice gets a new status: a due time at or after now is Open, an
            // earlier due time on the same local day is Open as well, and any earlier day is
            // Overdue. Example: due yesterday gives nowDayNum − dueDayNum = 1, so Overdue.
            if(!isPaid) {
                if (calendar_1.getTimeInMillis() > calendar_2.getTimeInMillis()) {
                    status = "Open";
                } else if (calendar_1.getTimeInMillis() == calendar_2.getTimeInMillis()) {
                    status = "Open";
                } else if (nowDayNum - dueDayNum == 1) {
                    status = "Overdue";
                } else if (nowDayNum - dueDayNum == 0) {
                    status = "Open";
                } else {
                    status = "Overdue";
                }
            }else{
                // A paid invoice keeps the status refreshTotals set and shows the latest payment
                // date after the invoice date.
                String paidDate = AppUtils.formatDisplayDate(new Date(latestPaymentDate),preferences.getInt("Date_formatIndex", 5));
                statusTex =  activity.getString(R.string.paid_on,paidDate);
            }

            statusText.setCompoundDrawables(null, null, null, null);
            if ("Overdue".equals(status)) {
                // The chip reads sent or unsent, then "Overdue N days", where N is the number of
                // whole local days past the due date.
                long day = nowDayNum - dueDayNum;


                    statusTex =  activity.getString(R.string.due)+" "+dueString1;
                Drawable beforByMonthDrawableFive_1 = activity.getDrawable(R.drawable.solid_1af42300_6);
                String overdueText = activity.getResources().getString(R.string.overdue) + " " + day + " " +
                        activity.getResources().getString(R.string.textview_days);
                String statusStr2;
                if(sentStatus==1){
                    statusStr2 = activity.getString(R.string.sent)+" | " +
                            overdueText;
                }else {
                    statusStr2 = activity.getString(R.string.unsent)+" | " +
                            overdueText;
                }
                statusText.setText(statusStr2);
                statusText.setTextColor(activity.getColor(R.color.color_fff42300));
                statusText.setBackground(beforByMonthDrawableFive_1);

            } else if ("Draft".equals(status) || "Open".equals(status)) {
                // For Draft or Open, day counts down to the due date, so a due date three local
                // days ahead shows 3.
                long day = dueDayNum - nowDayNum;


                    statusTex = activity.getString(R.string.due_in, dueString1, day) + " "
                            + activity.getResources().getString(R.string.textview_days);

                Drawable beforByMonthDrawableFive_3 = null;
                String statusStr2 = activity.getString(R.string.draft);
                // cachedCount 1 means payments exist without full payment, which gives the green
                // partial-paid chip in place of draft or sent.
                if (cachedCount == 1) {
                    statusStr2 = activity.getString(R.string.partial_paid);
                    if(sentStatus==1){
                        statusStr2 = activity.getString(R.string.sent)+" | " +
                                statusStr2;
                    }else {
                        statusStr2 = activity.getString(R.string.unsent)+" | " +
                                statusStr2;
                    }
                    beforByMonthDrawableFive_3 = activity.getDrawable(R.drawable.solid_1a00a600_6);
                    statusText.setTextColor(activity.getColor(R.color.color_ff00A600));
                    statusText.setBackground(beforByMonthDrawableFive_3);
                }else{
                    if(sentStatus==1){
                        statusStr2 = activity.getString(R.string.sent);
                    }
                    statusText.setTextColor(activity.getColor(R.color.color_ff008cd8));
                    statusText.setBackground(
                            activity.getDrawable(R.drawable.solid_1a008cd8_6));
                }
                statusText.setText(statusStr2);
            } else if ("Paid".equals(status)) {
                String statusStr2 = activity.getString(R.string.textviewfullypaid);
                if(sentStatus==1){
                    statusStr2 = activity.getString(R.string.sent)+" | " +
                            statusStr2;
                }else {
                    statusStr2 = activity.getString(R.string.unsent)+" | " +
                            statusStr2;
                }
                statusText.setText(statusStr2);
                statusText.setTextColor(activity.getColor(R.color.color_ff909090));
                statusText.setBackground(
                        activity.getDrawable(R.drawable.solid_1a909090_6));
                statusText.setCompoundDrawables(null, null, paidIcon, null);

            }



            setStyledLabel(invoiceString1, statusTex);
        }else{
            // Non-invoices: the terms key doubles as their status, so status takes that value and
            // AppUtils.getStatusLabel turns it into the chip text, always in the blue style.
            if(preferences.getBoolean("current_invoice_isCopy",false)){
                invoiceTerms = preferences.getString("copyInvoiceTerms","");
            }else {
                invoiceTerms = preferences.getString("invoiceTerms","");
            }
            setStyledLabel(invoiceString1, statusTex);
            status =  invoiceTerms;
            if(sentStatus==1){
                statusTex = activity.getString(R.string.sent)+" | " +
                        AppUtils.getStatusLabel(activity,status );
            }else {
                statusTex = activity.getString(R.string.unsent)+" | " +
                        AppUtils.getStatusLabel(activity,status);
            }
            statusText.setText(statusTex);
            statusText.setTextColor(activity.getColor(R.color.color_ff008cd8));
            statusText.setBackground(
                    activity.getDrawable(R.drawable.solid_1a008cd8_6));
        }
    }


    /**
     * AppUtils.canClick decides whether the labels screen opens; labelsLauncher renders the
     * preview again afterwards.
     */
    private void openLabels() {
        if(AppUtils.canClick()) {
            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,"_PREVIEW_EDIT");
            labelsLauncher.launch(new Intent(activity, LabelsActivity.class));

        }
    }

    /**
     * Points logs and items at the shared edit lists, turns any pending photos into attachments,
     * and gives the adapter the current list and taxType. Called from onResume, so the adapter
     * sees the shared list as it stands when the screen returns.
     */
    private void setupLogsList() {
        logs = app.editInvoiceLogs;
        items = app.editInvoiceItems;
        // A null shared list is replaced by an empty one so that refreshTotals can still loop over
        // logs.
        if(logs==null){
            logs = new ArrayList<LogsDao>();
        }
        savePendingPhotos();
        // An existing adapter is updated in place with the current logs and tax type. A new
        // adapter is created and attached only once.
        if(logsAdapter!=null){
            logsAdapter.setMode(taxType);
            logsAdapter.setData(logs);}else {
            logsAdapter = new InvoiceLogsAdapter(app, logs, itemsRecycler, activity, preferences);
            logsAdapter.setMode(taxType);
            logsAdapter.setData(logs);
            itemsRecycler.setAdapter(logsAdapter);
        }

    }
    /**
     * Both flags are set to false and committed before AddCompanyLogoActivity opens with
     * addlogo_index 5; addLogoLauncher handles the result.
     */
    private void openCompanyLogoPicker() {
        if(AppUtils.canClick()) {
            prefsEditor.putBoolean("isPriviewCompanyLogoAdd",false);
            prefsEditor.putBoolean("isSIKP_PDF",false);
            prefsEditor.commit();
            Intent intent = new Intent();
            int addlogo_index = 5;
            intent.putExtra("addlogo_index", addlogo_index);
            intent.setClass(activity, AddCompanyLogoActivity.class);
            addLogoLauncher.launch(intent);
        }
    }

    /**
     * Redraws the three payment rows. A row shows its filled layout when any of its fields is not
     * an empty string, otherwise its add prompt; its icon shows the check when the option's show
     * flag is 1.
     */
    private void refreshPaymentInfo() {


        if(!"".equals(payPalAddress)){
            companyAddText.setVisibility(View.GONE);

            companyInfoLayout.setVisibility(View.VISIBLE);
            if(showPayPal==1){
                companyCheckIcon.setBackground(activity.getDrawable(R.drawable.icon_check));

            }else {
                companyCheckIcon.setBackground(activity.getDrawable(R.drawable.add_logo));
            }
        }else{
            companyAddText.setVisibility(View.VISIBLE);

            companyInfoLayout.setVisibility(View.GONE);
            companyCheckIcon.setBackground(activity.getDrawable(R.drawable.add_logo));
        }
        companyInfoText.setText(payPalAddress);
        if(!"".equals(bankName)||!"".equals(beneficiaryName)||!"".equals(beneficiaryAccount)||!"".equals(paymentInfoNote)){
            bankTransferTitle.setVisibility(View.GONE);
            bankNameRow.setVisibility(View.VISIBLE);
            if(showBankTransfer==1){
                bankTransferShowImage.setBackground(activity.getDrawable(R.drawable.icon_check));
            }else {
                bankTransferShowImage.setBackground(activity.getDrawable(R.drawable.add_logo));
            }
            // The bank row shows one value and later checks overwrite earlier ones, so the bank
            // name comes first, then the beneficiary name, the account and finally the note. With
            // only an account and a note set, the account is shown.
            if(!"".equals(paymentInfoNote)){

                bankNameText.setText(paymentInfoNote);
            }
            if(!"".equals(beneficiaryAccount)){

                bankNameText.setText(beneficiaryAccount);
            }
            if(!"".equals(beneficiaryName)){

                bankNameText.setText(beneficiaryName);
            }
            if(!"".equals(bankName)){

                bankNameText.setText(bankName);
            }

        }else{
            bankTransferTitle.setVisibility(View.VISIBLE);
            bankNameRow.setVisibility(View.GONE);
            bankTransferShowImage.setBackground(activity.getDrawable(R.drawable.add_logo));
        }

        // The cheque row works the same way. bcInfoA is checked last and therefore takes
        // precedence over makeChequesAddress.
        if(!"".equals(bcInfoA)||!"".equals(makeChequesAddress)){
            bcAddText.setVisibility(View.GONE);

            bcInfoLayout.setVisibility(View.VISIBLE);
            if(showCheques==1){
                bcCheckIcon.setBackground(activity.getDrawable(R.drawable.icon_check));

            }else {
                bcCheckIcon.setBackground(activity.getDrawable(R.drawable.add_logo));
            }
            if(!"".equals(makeChequesAddress)){
                bcInfoText.setText(makeChequesAddress);
            }
            if(!"".equals(bcInfoA)){
                bcInfoText.setText(bcInfoA);
            }

        }else{
            bcAddText.setVisibility(View.VISIBLE);

            bcInfoLayout.setVisibility(View.GONE);
            bcCheckIcon.setBackground(activity.getDrawable(R.drawable.add_logo));
        }

    }

    /**
     * Sums the amounts of every history stored for invoiceId, parsing each with
     * Double.parseDouble: "30.00" and "100" give 130, which is shown as the paid amount.
     */
    private void calculatePaidTotal() {
        payHistories.clear();
        payHistories.addAll(dbHelper.getPayHistoryForInvoice(invoiceId));
        double total = 0;
        for (int i = 0; i < payHistories.size(); i++) {
            total += Double.parseDouble(payHistories.get(i).getCurrentAmount());
        }

        amountPaid = total;
        // Only when no date is known yet does the first history's pay time become
        // latestPaymentDate; a date set by a launcher or markFullyPaid is kept.
        if(payHistories.size() > 0 && latestPaymentDate == 0){
            latestPaymentDate = payHistories.get(0).getPayDatetime();
        }
        paidAmountText.setText(AppUtils.formatCurrency(currencyCode,AppUtils.formatAmount(amountPaid)));
    }

    /**
     * Shows the image at path in logoImage, the signature image view, and switches the check icon
     * and the remove link. An empty or null path, a missing file or a zero-size file shows the add
     * picture instead.
     */
    private void loadCompanyLogo(String path) {

            if (path != null && !"".equals(path)) {
                File logoSrc = new File(path);
                try {
                    if (logoSrc.exists()&&AppUtils.getFileSize(logoSrc)>0) {



                        // The file is invalidated and loaded with NO_CACHE and NO_STORE, so a new
                        // image written at the same path is read from disk rather than from
                        // Picasso's memory cache.
                        Picasso.with(activity)
                                .invalidate(logoSrc);
                        Picasso.with(activity)
                                .load(logoSrc)
                                .memoryPolicy(com.squareup.picasso.MemoryPolicy.NO_CACHE, com.squareup.picasso.MemoryPolicy.NO_STORE)
                                .placeholder(R.drawable.default_company_logo)
                                .into(logoImage);
                        imageView.setBackground(activity.getDrawable(R.drawable.icon_check));
                        logoDeleteIcon.setVisibility(View.VISIBLE);
                    } else {
                        Picasso.with(activity)
                                .load(R.drawable.ic_add_logo)
                                .placeholder(R.drawable.default_company_logo)
                                .into(logoImage);
                        imageView.setBackground(activity.getDrawable(R.drawable.add_logo));
                        logoDeleteIcon.setVisibility(View.GONE);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                AppLog.logDebug("IOException11111112222:");
                logoImage.setImageDrawable(activity.getDrawable(R.drawable.ic_add_logo));
                imageView.setBackground(activity.getDrawable(R.drawable.add_logo));
                logoDeleteIcon.setVisibility(View.GONE);
            }

    }

    private TextView titleTextView;
    private ConstraintLayout previewEditLabelsLayout;
    private TextView pageIndicatorText;
    private ConstraintLayout bottomActionLayout;



    private String payDate ="";
    protected String dueDateString="" ;
    private String invoiceNoteValue = "";

    /**
     * Copies the current invoice into a new DrawViewDataDao stored in app, and refills
     * app.pdfLogDaos and app.pdfAttachmentDaos. Subtotal, taxes, discount, credit and per-item tax
     * are copied as displayed text, so refreshTotals must have filled those views first.
     */
    private void buildDrawViewData() {
        DrawViewDataDao drawViewDataDao = new DrawViewDataDao();

        // A null type is sent as "Invoice".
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

        // dueDateString keeps the raw due date string.
        dueDateString=dueDate;

        if (dueDate !=null){
            drawViewDataDao.setInvoiceDuedate(AppUtils.formatDate(AppUtils.parseDate(dueDate), preferences.getInt("Date_formatIndex",5)));
        }else {
            // Without a due date the PDF shows today's date in the same format.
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


        // Rows that refreshTotals hid send empty strings instead of their displayed amounts, so
        // the PDF data mirrors what the form shows; the same applies to withholding, deducted tax,
        // per-item tax and credit below.
        if (discountLayout.getVisibility()==View.VISIBLE&&discountLabel.getText().toString().trim()!=null&&discountAmountText.getText().toString().trim()!=null){

            drawViewDataDao.setDiscountPercent(AppUtils.formatNumber(discountPercent));
            drawViewDataDao.setDiscount(discountAmountText.getText().toString().trim());
        }else {
            drawViewDataDao.setDiscountPercent("");
            drawViewDataDao.setDiscount("");
        }

        drawViewDataDao.setVatStr(primaryTaxName+"("+primaryTaxRate+"%)");

        drawViewDataDao.setVatstrSales(primaryTaxAmountView.getText().toString().trim());
        drawViewDataDao.setTax2(compoundTaxAbbr+"("+compoundTaxNum+"%)");
        drawViewDataDao.setTax2Sales(compoundTaxAmountView.getText().toString().trim());

        // Total, paid, due and original balance are formatted from the fields with formatNumber,
        // not read from the views.
        drawViewDataDao.setTotal(AppUtils.formatCurrency(currencyCode,AppUtils.formatNumber(balanceDue2)));
        drawViewDataDao.setPaid(AppUtils.formatCurrency(currencyCode,AppUtils.formatNumber(amountPaid)));
        drawViewDataDao.setBalanceDue(AppUtils.formatCurrency(currencyCode,AppUtils.formatNumber(amountDue)));
        drawViewDataDao.setOriginal_balanceDue(AppUtils.formatCurrency(currencyCode,AppUtils.formatNumber(balanceDueOriginal)));


        if (surchargeRow.getVisibility()==View.VISIBLE&& surchargeRateView.getText().toString().trim()!=null&&compoundTaxAmountView.getText().toString().trim()!=null){
            drawViewDataDao.setWithholdingtaxName(withHoldingName+"("+withHoldingTax+"%)");
            drawViewDataDao.setWithholdingMoney( compoundTaxAmountView.getText().toString().trim());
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
        // If parseDate cannot read the ship date, parseLocalDate reads it using the
        // "Date_formatIndex" format; either way the PDF gets it in that format.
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

        // The pay date comes from the first history as loaded; with no histories payDate keeps its
        // previous value.
        if (payHistories.size()>0){
            payDate = payHistories.get(0).getPayDate();
        }
        drawViewDataDao.setPayDate(payDate);

        // The app lists are cleared and refilled with the current attachments and lines, and the
        // generators receive app when they are constructed.
        app.pdfAttachmentDaos.clear();
        app.pdfAttachmentDaos.addAll(attachments);
        app.pdfLogDaos.clear();
        app.pdfLogDaos.addAll(logs);

        // Stored last, after every field is set.
        app.setDrawViewDataDao(drawViewDataDao);
    }
    /**
     * Leaves preview mode; clearing isPreviewing lets the next onResume reload the form. Invoices
     * get the balance bar back, other types the estimate total row.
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
     * Loads file into pdfView and keeps its margins in step with zoom and the toolbar state; once
     * loading completes, message 1000 stops the spinner.
     */
    private void loadPdf(File file) {
        pdfView.fromFile(file).a(0).f(new OnDrawListener() {
            @Override
            public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {
                // Zoomed in with toolbars shown, the margins shrink linearly with zoom. At zoom
                // 1.1 the top is 38 − 25.3 = 12.7 dp, the bottom 90 − 60 = 30 dp and each side 20
                // − 13.3 = 6.7 dp; near zoom 1.15 all four reach 0 and are clamped there. With
                // toolbars hidden they stay 0.
                if(pdfView.getZoom() > 1){
                    float marginTop=0,marginBottom=0,marginStart=0,marginEnd=0;

                    if (pdfZoomedIn){
                        // Margins shrink linearly as the page is zoomed in, never below zero.
                        float zoomTime = pdfView.getZoom()-1;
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
                    // At zoom 1 or below, shown toolbars mean margins of 20, 38, 20 and 90 dp,
                    // hidden toolbars 7, 5, 7 and 9 dp.
                    if(pdfZoomedIn){
                        pdfLayoutParams.setMargins(AppUtils.dpToPx(activity, 20f),
                                AppUtils.dpToPx(activity, 38f),
                                AppUtils.dpToPx(activity, 20f),
                                AppUtils.dpToPx(activity, 90f));
                    }else {
                        pdfLayoutParams.setMargins(AppUtils.dpToPx(activity, 7f),
                                AppUtils.dpToPx(activity, 5f),
                                AppUtils.dpToPx(activity, 7f),
                                AppUtils.dpToPx(activity, 9f));
                    }
                    pdfView.setLayoutParams(pdfLayoutParams);
                }
            }
        }).onPageChange(new OnPageChangeListener() {
            @Override
            public void onPageChanged(int page, int pageCount) {
                pageIndicatorText.setVisibility(View.VISIBLE);
                // Pages arrive zero-based, so the third of five pages shows "3 / 5".
                pageIndicatorText.setText((page+1)+" / "+pageCount);
            }
        }).k(false).c(true).b(false).d(new u0.a_2(pdfView)).onLoad(new OnLoadCompleteListener() {
            @Override
            public void loadComplete(int currentPage) {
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
                // Each call of this MotionEvent callback flips pdfZoomedIn, hiding or showing the
                // label bar, the preview top bar and the bottom bar and switching the margins
                // between 0 and 20, 38, 20, 90 dp.
                if(pdfZoomedIn){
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
        }).load();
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
    private ArrayList<String> attachmentPaths = new ArrayList<String>();
    private ImageView logoView;
    private ImageView emailImage;
    private ImageView estimateIcon ;
    private ImageView paymentIcon;
    private ImageView scanCodeImage;
    private TextView convertInvoiceText;
    private TextView noteLine;
    private TextView firstDividerLine;
    private TextView secondDividerLine;
    private TextView addPaymentText;
    private TextView checkTitleBottomTextView;
    private TextView balanceText;
    private TextView subtotalTitle;
    private TextView creditLabel;
    private TextView paidLine;
    private TextView paymentInfoLine;
    private TextView signatureLine;
    private TextView shippingLine;
    private ConstraintLayout signatureContainer;
    private LinearLayout paymentInfoLayout;
    private LinearLayout signatureLayout;
    private RelativeLayout subtotalRow;
    private HorizontalScrollView paymentInfoScroll;
    private ImageView previewCloseImage;
    private TextView previewMoveLogo;
    private TextView previewTemplate;
    private TextView previewEditLabels;


    /**
     * Finds every view, sets up the three swipe lists and routes the form's click targets to
     * onClick. onCreate runs it before loadInvoice, because refreshUi and refreshTotals write to
     * these views.
     */
    private void initView() {
        // setCompoundDrawables draws nothing without bounds, so the paid icon's bounds are set
        // once here from its minimum size.
        paidIcon = ContextCompat.getDrawable(activity, 2131231474);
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
        // A LayoutManager can belong to only one RecyclerView, so each list gets a new one, and
        // layoutManager finally holds the attachment list's manager.
        layoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
        clientList.setLayoutManager(layoutManager);
        clientList.setOnItemClickListener(itemClickListener);
        clientList.setLongPressDragEnabled(false);
        clientList.setItemViewSwipeEnabled(false);
        clientList.setSwipeMenuCreator(swipeMenuCreator);
        clientList.setOnItemMenuClickListener(itemMenuClickListener);
        clientList.setMeasureEnabled(false);
        itemsRecycler = (SwipeRecyclerView) findViewById(R.id.items_recyclerview);

        layoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
        itemsRecycler.setLayoutManager(layoutManager);
        // Only the items list allows long-press drag; the client and attachment lists offer just
        // the swipe menu.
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
        // On touch down both small lists get g(). On touch up the lines adapter shows 15 more rows
        // while some are hidden, so 40 lines show 15, then 30, then 45. Returning false lets the
        // scroll view handle the touch as usual.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (attachmentList != null){
                        attachmentList.g();
                    }
                    if (clientList != null){
                        clientList.g();
                    }
                }else if (event.getAction() == MotionEvent.ACTION_UP){
                    // load the next page of logs
                    if (logsAdapter != null && logsAdapter.pageSize < logs.size()) {
                        logsAdapter.pageSize += 15;
                        logsAdapter.notifyDataSetChanged();
                    }

                }else {
                    event.getAction();
                }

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

        // The shipping row's visibility feeds refreshTotals, which ignores shipping while the row
        // is hidden.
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

        // The starting margins of 20, 38, 20 and 90 dp match pdfZoomedIn starting as true.
        pdfLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pdfLayoutParams.setMargins(AppUtils.dpToPx(activity,20), AppUtils.dpToPx(activity,38), AppUtils.dpToPx(activity,20), AppUtils.dpToPx(activity,90));
        pdfView.setLayoutParams(pdfLayoutParams);
        previewEditLabelsLayout = (ConstraintLayout) findViewById(R.id.preview_edit_labels_cl);
        previewEditLabels = (TextView) findViewById(R.id.preview_edit_labels);
        pageIndicatorText = (TextView) findViewById(R.id.preview_viewpagerpages);

        previewCloseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
    private double taxTotal = 0.0;
    private double discountTotal = 0.0;
    private String termsText = "";
    private String downloadFolderPath;
    private ConstraintLayout infoLayout;
    private TextView detailText;
    private TextView extraText;
    private SwipeRecyclerView swipeRecyclerView;

    ArrayList<String> moreMenuItems = new ArrayList<>();
    boolean hasChanges = false;

    int layoutHeight;

    int itemIndex;

    private File previewPdfFile;

    private AccessCallback pdfExportOptions;


    /**
     * Shows the history dialog with the creation time, both sent statuses and the loaded
     * histories; constantCreateDate is used when above 0, otherwise the parsed invoice date.
     */
    private void showPaymentDialog() {
        long createDate = constantCreateDate <= 0L ? AppUtils.parseDateMillis(invoiceDate) : constantCreateDate;

        HistoryDialog historyDialog = new HistoryDialog(activity, R.style.Dialog, app, 0);

        historyDialog.setHistory(createDate, sentStatus2, smsSentStatus, payHistories);


        if (!activity.isFinishing()) {
            historyDialog.show();
        }


    }

    /**
     * Builds the More menu. Credit memos lack the add-credit entry, so every later index moves
     * down by one: invoices get message, mark, add credit, sign, export and print at 0 to 5,
     * credit memos message, mark, sign, export and print at 0 to 4. The switch handles both
     * layouts, and the entry added last by withDeleteOption arrives through onLastItemSelected.
     */
    private void showMoreDialog() {
        moreMenuItems.clear();
        moreMenuItems.add(activity.getResources().getString(R.string.message_sms));

        if (sentStatus == 1) {
            moreMenuItems.add(activity.getResources().getString(R.string.mark_as_unsent));
        } else {
            moreMenuItems.add(activity.getResources().getString(R.string.mark_as_sent));
        }

        if (!"CreditMemos".equals(invoiceType) && !"Credit Memos".equals(invoiceType)) {
            moreMenuItems.add(activity.getResources().getString(R.string.addcredits));
        }
        moreMenuItems.add(activity.getResources().getString(R.string.sign));
        moreMenuItems.add(activity.getResources().getString(R.string.export_as_pdf));
        moreMenuItems.add(activity.getResources().getString(R.string.print));
        moreMenuItems = InvoiceHelper.getInstance().withDeleteOption(moreMenuItems, 0, activity);
        moreDialog = new InvoiceMoreDialog(activity, app, R.style.Dialog, 0, moreMenuItems);
        moreDialog.setOnMoreItemListener(new InvoiceMoreDialog.OnMoreItemListener() {
            @Override
            public void onItemSelected(int index) {
                switch (index) {
                    case 0:
                        //短信发送
                        if (checkSendAllowed(counter, true, "PAY61_P", "_1ST_MESSAGE", 1, null)) {
                            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_MORE_MESSAGE");
                            // startLoading(4) builds the PDF, and message 100 then turns its pages
                            // into images and shares them.
                            startLoading(4);
                        }
                        break;
                    case 1:
                        //发送状态转化
                        if (sentStatus == 1) {
                            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_MORE_MARKASUNSENT");
                            sentStatus = 0;
                        } else {
                            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_MORE_MARKASSENT");
                            sentStatus = 1;
                        }
                        // Only the local sent flag and chip change here; saveInvoice writes the
                        // flag when the copy is saved.
                        loadInvoiceInfo();
                        break;
                    case 2:
                        if (!"CreditMemos".equals(invoiceType) && !"Credit Memos".equals(invoiceType)) {
                            //增加貸項
                            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_MORE_ADDCREDIT");
                            // When no credit exists yet the row is shown with 0.00, and the screen
                            // scrolls to the positions onWindowFocusChanged recorded.
                            if (creditAmount == 0.0) {
                                creditAmount = 0.0;
                                creditLayout.setVisibility(View.VISIBLE);
                                creditLabel.setVisibility(View.VISIBLE);
                                creditText.setText(AppUtils.formatCurrency(currencyCode, "0.00"));
                            }
                            prefsEditor.putBoolean("isCredit", true);
                            prefsEditor.commit();

                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.smoothScrollTo(0,itemIndex+layoutHeight);
                                }
                            });
                        } else {
                            //信用备忘录签名
                            if (AppUtils.isClickAllowed()) {
                                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_MORE_SIGN");
                                openSignature(1);
                            }
                        }
                        break;
                    case 3:
                        if (!"CreditMemos".equals(invoiceType) && !"Credit Memos".equals(invoiceType)) {
                            //签名
                            if (AppUtils.isClickAllowed()) {
                                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_MORE_SIGN");
                                openSignature(1);
                            }
                        } else {
                            //信用备忘录导出PDF
                            if (checkSendAllowed(counter, true, "PAY61_N", "_1ST_EXPORT", 0, pdfExportOptions)) {
                                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_MORE_EXPORT");
                                startLoading(3);
                            }
                        }
                        break;
                    case 4:
                        if (!"CreditMemos".equals(invoiceType) && !"Credit Memos".equals(invoiceType)) {
                            //导出PDF
                            if (checkSendAllowed(counter, true, "PAY61_N", "_1ST_EXPORT", 0, pdfExportOptions)) {
                                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_MORE_EXPORT");
                                startLoading(3);
                            }
                        } else {
                            //信用备忘录开打印
                            if (checkSendAllowed(counter, true, "PAY61_O", "_1ST_PRINT", 1, null)) {
                                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_MORE_PRINT");
                                startLoading(2);
                            }
                        }
                        break;

                    case 5:
                        //打印
                        if (checkSendAllowed(counter, true, "PAY61_O", "_1ST_PRINT", 1, null)) {
                            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_MORE_PRINT");
                            startLoading(2);
                        }
                        break;
                }
            }

            @Override
            public void onLastItemSelected(int index) {
                //资料删除
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_MORE_DELETE");
                // The delete entry goes through saveInvoice with 2 as the record's sync status, so
                // it needs a client and a line like any save.
                saveInvoice(2);
            }
        });
        if (!activity.isFinishing()) {
            moreDialog.show();
        }


    }

    /**
     * index travels as "sign_source" and comes back in the result, where it only selects between
     * the screen and More-menu analytics events.
     */
    private void openSignature(int index) {
        Intent intent = new Intent(activity, Invoice_SignatureActivity.class);
        intent.putExtra("sign_invoiceType", invoiceType);
        intent.putExtra("sign_invoiceSign", invoiceSign);
        intent.putExtra("sign_invoiceNumber", invoiceNumber);
        intent.putExtra("sign_invoiceID", invoiceId);
        intent.putExtra("sign_source", index);
        signatureLauncher.launch(intent);
    }

    private ArrayList<PayHistoryDao> updatedPayments = new ArrayList<>();


    /**
     * index is sent as "Attachment_Position" and comes back in the result, so
     * attachmentDetailsLauncher updates or removes that same entry.
     */
    private void openAttachmentDetails(int index) {
        Intent intent = new Intent(activity, AttachmentDetailsActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("AttachmentDao", attachments.get(index));
        intent.putExtras(b);
        intent.putExtra("Attachment_Position", index);
        attachmentDetailsLauncher.launch(intent);
    }


    /**
     * The InvoiceDao built here only carries the payment fields to the screen; index 0, 1 or 2
     * comes from the PayPal, bank transfer or cheque row.
     */
    private void openInvoicePaymentInfo(int index) {
        InvoiceDao invoiceDao = new InvoiceDao();
        invoiceDao.setInvPayPalAddress(payPalAddress);
        invoiceDao.setInvMakeChequesName(bcInfoA);
        invoiceDao.setInvBankName(bankName);
        invoiceDao.setInvBeneficiaryName(beneficiaryName);
        invoiceDao.setInvBeneficiaryAccountNumber(beneficiaryAccount);
        invoiceDao.setInvMakeChequesAddress(makeChequesAddress);
        invoiceDao.setInvPaymentInfoNote(paymentInfoNote);
        invoiceDao.setInvIsShowPayPalOn(showPayPal);
        invoiceDao.setInvIsShowBankTransferOn(showBankTransfer);
        invoiceDao.setInvIsShowChequesOn(showCheques);

        Intent intent = new Intent(activity, InvoicePaymentinfoActivity.class);
        intent.putExtra("PaymentInfoInvoiceDao", invoiceDao);
        intent.putExtra("PaymentInfoIn_index", index);
        invoicePaymentInfoLauncher.launch(intent);
    }


    /**
     * Refreshes app's DrawViewDataDao before the payment screen opens and passes the current
     * amount due, formatted, as "newinvoiceTotal".
     */
    private void openPaymentActivity(int index) {


        buildDrawViewData();
        Intent intent = new Intent(activity, PaymentInfoActivity.class);
        intent.putExtra("newinvoiceTotal", AppUtils.formatAmount(Double.valueOf(amountDue)));
        paymentActivityLauncher.launch(intent);

    }





    /**
     * Creates the PDF and photo folders under the storage root and sets downloadPath, downloadDir
     * and cacheFile; onCreate calls it only while external storage is mounted.
     */
    private void makefolder() {
        downloadFolderPath = downloadPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/download";
        originalImagePath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto/InvoiceOriginalImage";

        String pdf1_filepath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/Invoices_PDF/";
        String pdf2_filepath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/Estimate_PDF/";
        String pdf3_filepath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/PurchaseOrders_PDF/";
        String pdf4_filepath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/CreditMemos_PDF/";
        String pdf5_filepath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto/";
        File file1 = new File(pdf1_filepath);
        if (!file1.exists()) {
            file1.mkdirs();
        }
        file1 = new File(pdf2_filepath);
        if (!file1.exists()) {
            file1.mkdirs();
        }
        file1 = new File(pdf3_filepath);
        if (!file1.exists()) {
            file1.mkdirs();
        }
        file1 = new File(pdf4_filepath);
        if (!file1.exists()) {
            file1.mkdirs();
        }
        file1 = new File(pdf5_filepath);
        if (!file1.exists()) {
            file1.mkdirs();
        }


        downloadDir = new File(downloadPath);
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        // cacheFile is where CameraActivity writes raw captures, since openCameraSourceOne and
        // openCameraSourceZero pass paths inside it.
        cacheFile = new File(originalImagePath);
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }

    }

    /**
     * Loads the file named by "preview_pdf_path" into the viewer; a missing key or file shows an
     * error toast and still sends 1000, so the spinner stops.
     */
    private void openPreviewPdf() {
        if (!preferences.getString("preview_pdf_path", "").equals("")) {
            previewPdfFile = new File(preferences.getString("preview_pdf_path", ""));
            if (previewPdfFile.exists()) {
                loadPdf(previewPdfFile);
            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.openthefileerror), Toast.LENGTH_SHORT).show();
                Message megg = new Message();
                megg.what = 1000;
                handler.sendMessage(megg);
            }

        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.openthefileerror), Toast.LENGTH_SHORT).show();
            Message megg = new Message();
            megg.what = 1000;
            handler.sendMessage(megg);
        }
    }

    /**
     * Hides the form and shows the preview area with pdfView invisible and the spinner running,
     * then starts refreshTask; the viewer becomes visible in stopLoadingAnimation once loading
     * finishes.
     */
    private void enterPreviewMode() {
        isPreviewing = true;

        invoiceNumberLabel.setText("#" + invoiceNumber);
        contentLayout.setVisibility(View.GONE);

        detailLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        logoView.setVisibility(View.GONE);
        actionLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);


        bottomActionLayout.setVisibility(View.VISIBLE);
        pdfEmptyLayout.setVisibility(View.VISIBLE);
        pdfView.setVisibility(View.INVISIBLE);
        startLoadingAnimation();


        new Thread(refreshTask).start();
    }

    /**
     * Clearing loadingAnimation makes the next startLoadingAnimation build a new one and show the
     * loading layout again.
     */
    private void stopLoadingAnimation() {
        if (loadingAnimation != null) {
            loadingAnimation.cancel();
        }
        loadingAnimation = null;
        loadingIcon.clearAnimation();
        loadingLayout.setVisibility(View.GONE);
        pdfView.setVisibility(View.VISIBLE);
    }

    private void previewInvoice() {
        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PREVIEW");
        enterPreviewMode();
    }

    /**
     * Asks before undoing payment. On confirm every loaded history gets sync status 1, update tag
     * 1 and a new access time, is updated locally and uploaded through SyncManager, and then the
     * totals, header and preview are refreshed.
     */
    private void showUnmarkPaidDialog() {
        LayoutInflater inflater = activity.getLayoutInflater();
        View v = inflater.inflate(R.layout.delete_warning, null);
        TextView heading = v.findViewById(R.id.warning_text);
        heading.setText(activity.getResources().getString(R.string.unmarkpaid_hint));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.unmarkpaid) + "?")
                .setMessage(activity.getResources().getString(R.string.unmarkpaid_hint))
                .setPositiveButton(activity.getResources().getString(R.string.unmarkpaid), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PAID_UNMARKPAID");
                        updatedPayments.clear();
                        for (int j = 0; j < payHistories.size(); j++) {
                            payHistories.get(j).setSyncStatus(1);

                            payHistories.get(j).setAccessDate(AppUtils.formatDate(new Date()));
                            payHistories.get(j).setAccessDatetime(System.currentTimeMillis());
                            payHistories.get(j).setUpdataTag(1);
                            dbHelper.updatePayHistory(payHistories.get(j));
                            // latestPaymentDate 0 lets calculatePaidTotal take its date from
                            // whatever history the database still returns.
                            latestPaymentDate = 0;
                            updatedPayments.add(payHistories.get(j));
                        }
                        SyncManager.uploadPayHistories(updatedPayments, app);
                        MyApplication.isLocked = true;
                        refreshTotals();
                        loadInvoiceInfo();
                        if (isPreviewing) {
                            startLoadingAnimation();

                            new Thread(refreshTask).start();
                        }
                    }
                })
                .setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PAID_CANCEL");
                        dialogInterface.dismiss();

                    }
                });
        builder.create().show();
    }
    private int imageCounter = 0;
    private ArrayList<MyTimeDao> timeEntries = new ArrayList<MyTimeDao>();


    /**
     * Decides which sections the copy shows for its type, resolves and binds the client, and
     * writes the copy* keys that loadInvoiceInfo reads. The client is looked up by belongClientId
     * first, then by whoHas, and is otherwise built from the invoice's company name alone.
     */
    @SuppressLint("StringFormatInvalid")
    private void refreshUi() {
        if (isPreviewing) {
            contentLayout.setVisibility(View.GONE);
            detailLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            logoView.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            bottomActionLayout.setVisibility(View.VISIBLE);
            pdfEmptyLayout.setVisibility(View.VISIBLE);
            pdfView.setVisibility(View.INVISIBLE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            detailLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);
            if ("Invoice".equals(invoiceType)) {
                actionLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
            bottomActionLayout.setVisibility(View.GONE);
            pdfEmptyLayout.setVisibility(View.GONE);
        }
        // These three are made visible here and then reset per type below.
        footerLayout.setVisibility(View.VISIBLE);
        actionLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.VISIBLE);
        if (belongClientId != null && clientMap.get(belongClientId) != null) {
            client = mergeClient(clientMap.get(belongClientId));
        } else if (whoHas != null && clientMap.get(whoHas) != null) {
            client = mergeClient(clientMap.get(whoHas));
        }else if(clientCompanyName != null && !"".equals(clientCompanyName)){
            client = mergeClient(null);
        }

        bindClient(client);
        if (creditAmount == 0) {
            creditLayout.setVisibility(View.GONE);
            creditLabel.setVisibility(View.GONE);
        } else {
            creditLayout.setVisibility(View.VISIBLE);
            creditLabel.setVisibility(View.VISIBLE);
        }
        creditText.setText(AppUtils.formatWithCurrency(currencyCode, AppUtils.formatAmount(creditAmount)));

        noteText.setText(note);

        paidAmountText.setText(AppUtils.formatWithCurrency(currencyCode, AppUtils.formatAmount(amountPaid)));

        logoView.setVisibility(View.GONE);

        invoiceNumberText.setText("#" + invoiceNumber);
        // These puts are committed together at the end, after the type-specific keys have been
        // added.
        prefsEditor.putString("copyInvoiceDue", dueDate);
        prefsEditor.putString("copyInvoiceDate", invoiceDate);
        prefsEditor.putString("copySortDate", sortDate);
        prefsEditor.putString("copyinvoiceSgin", invoiceSign);
        prefsEditor.putString("copyInvoice_info_number", invoiceNumber);

        paymentInfoLayout.setVisibility(View.GONE);
        addPaymentText.setVisibility(View.GONE);
        actionLayout.setVisibility(View.GONE);
        paymentLayout.setVisibility(View.GONE);
        termsLabel.setVisibility(View.GONE);
        paidRow.setVisibility(View.GONE);
        paidLine.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        historyText.setVisibility(View.GONE);
        convertInvoiceText.setVisibility(View.GONE);
        estimateIcon.setVisibility(View.GONE);
        invoiceIcon.setVisibility(View.GONE);
        paymentIcon.setVisibility(View.GONE);

        if ("Invoice".equals(invoiceType)) {
            paymentInfoLayout.setVisibility(View.VISIBLE);
            historyText.setVisibility(View.VISIBLE);
            invoiceIcon.setVisibility(View.VISIBLE);
            paymentIcon.setVisibility(View.VISIBLE);
            paymentLayout.setVisibility(View.VISIBLE);
            termsLabel.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.VISIBLE);
            paidRow.setVisibility(View.VISIBLE);
            paidLine.setVisibility(View.VISIBLE);
            addPaymentText.setVisibility(View.VISIBLE);


            // Invoices store their terms in readable form through AppUtils.convertTerms; other
            // types store their status under the same key, which loadInvoiceInfo reads back as
            // status.
            prefsEditor.putString("copyInvoiceTerms", AppUtils.convertTerms(invoiceTerms));
            prefsEditor.putString("copyPO_number", poNumber);
        } else if ("Estimates".equals(invoiceType)) {
            emptyLayout.setVisibility(View.VISIBLE);
            convertInvoiceText.setVisibility(View.GONE);
            estimateIcon.setVisibility(View.VISIBLE);
            prefsEditor.putString("copyInvoiceTerms", status);

        } else if ("Purchase Orders".equals(invoiceType)) {
            emptyLayout.setVisibility(View.VISIBLE);
            convertInvoiceText.setVisibility(View.GONE);
            estimateIcon.setVisibility(View.VISIBLE);
            footerLayout2.setVisibility(View.VISIBLE);
            prefsEditor.putString("copyInvoiceTerms", status);

        } else if ("CreditMemos".equals(invoiceType)) {
            emptyLayout.setVisibility(View.VISIBLE);
            convertInvoiceText.setVisibility(View.GONE);
            estimateIcon.setVisibility(View.VISIBLE);
            shippingRow.setVisibility(View.GONE);
            shippingLine.setVisibility(View.GONE);
            creditLayout.setVisibility(View.GONE);
            creditLabel.setVisibility(View.GONE);
            prefsEditor.putString("copyInvoiceTerms", status);
        }
        prefsEditor.commit();

        refreshAttachments();
        refreshPaymentInfo();
        loadCompanyLogo(invoiceSign);
    }
    /**
     * Passes every tax setting plus the row that opened the screen: 1 tax one, 2 tax two, 3
     * withholding, 4 deducted, 5 per item, as onClick sends them. The result comes back in
     * pickerLauncher.
     */
    private void launchTaxSelect(int initialPosition) {
        TaxDao intentTaxDao = new TaxDao();
        intentTaxDao.setPostion(initialPosition);
        intentTaxDao.setTaxtype(taxType);
        intentTaxDao.setTaxOneAbbrb(primaryTaxName);
        intentTaxDao.setTaxTwoAbbrb(compoundTaxAbbr);
        intentTaxDao.setTaxOnevalue(primaryTaxRate);
        intentTaxDao.setTaxTwovalue(compoundTaxNum);
        intentTaxDao.setWithholdingvalue(withHoldingTax);
        intentTaxDao.setWithholdingAbbrb(withHoldingName);
        intentTaxDao.setOnetaxinclusive(firstTaxInclusive);
        intentTaxDao.setTwotaxinclusive(secondTaxInclusive);
        intentTaxDao.setInvUseSubTaxTwo(useSubTaxTwo);
        intentTaxDao.setInvUseWithHolding(useWithHolding);
        intentTaxDao.setInvDeductedAbbr(deductedAbbr);
        intentTaxDao.setInvDeductedTax(deductedTax);
        intentTaxDao.setInvPerItemInclusive(perItemInclusive);
        Intent intent = new Intent(activity, InvoiceTaxSelectActivity.class);
        intent.putExtra("TaxDao", intentTaxDao);
        pickerLauncher.launch(intent);
    }



    // Builds the next attachment file name from the number in the last attachment's name.
    private void generateImageName() {

        // Example: a last path ending "<id>_3_.jpg" splits on "_" into the part before "3", "3"
        // and ".jpg", so the next name is "<id>_4_.jpg". A path with fewer than three parts uses
        // the digit before its last dot, so "photo7.jpg" leads to "<id>_8_.jpg", and a non-digit
        // gives 1.
        if (attachments.size() > 0) {
            if (attachments.get(attachments.size() - 1).getImagePath().split("_").length >= 3) {
                String[] namearray = attachments.get(attachments.size() - 1).getImagePath().split("_");
                char[] number = namearray[namearray.length - 2].toCharArray();
                if (Character.isDigit(number[0])) {
                    cameraImageName = invoiceId + "_" + ((Integer.valueOf(namearray[namearray.length - 2]) + 1)) + "_" + ".jpg";
                } else {
                    cameraImageName = invoiceId + "_" + 1 + "_" + ".jpg";
                }
            } else {
                String imagepath = attachments.get(attachments.size() - 1).getImagePath();
                int dotIndex = imagepath.lastIndexOf(".");
                String s = attachments.get(attachments.size() - 1).getImagePath().substring(dotIndex - 1, dotIndex);
                char[] number = s.toCharArray();
                if (Character.isDigit(number[0])) {
                    cameraImageName = invoiceId + "_" + ((Integer.valueOf(s) + 1)) + "_" + ".jpg";
                } else {
                    cameraImageName = invoiceId + "_" + 1 + "_" + ".jpg";
                }
            }
        } else {
            // With no attachments imageCounter supplies 0, 1, 2 and so on, increasing with each
            // call.
            cameraImageName = invoiceId + "_" + (imageCounter++) + "_" + ".jpg";
        }

    }

    /**
     * Discards the copy. Its loaded histories get sync status 1 and are updated; linked time
     * entries and expenses go back to Unbilled or Waitbilled; attachment and signature files are
     * deleted; then the copy flag and every edit list are cleared before finish.
     */
    protected void saveAndCleanup() {

        for(int i = 0; i < payHistories.size(); i++){
            payHistories.get(i).setSyncStatus(1);
            payHistories.get(i).setAccessDate( AppUtils.formatDate(new Date()));
            payHistories.get(i).setAccessDatetime(System.currentTimeMillis());
            payHistories.get(i).setUpdataTag(1);
            dbHelper.updatePayHistory(payHistories.get(i));
            dbHelper.updatePayHistory(payHistories.get(i));

        }
        for (int i = 0; i < logs.size(); i++) {
            if (logs.get(i).getLogStatus() != null && !"Item".equals(logs.get(i).getLogStatus())) {
                if ("Time".equals(logs.get(i).getLogStatus())) {
                    // Time entries are matched by the line's item id against timeEntries, the
                    // unbilled entries onResume loaded; expenses are matched the same way against
                    // expenses, using comma-separated ids.
                    for (int j = 0; j < timeEntries.size(); j++) {
                        if (items.get(i).getItemsDBID() != null && !"".equals(items.get(i).getItemsDBID())) {
                            if (timeEntries.get(j).getTimeID().equals(items.get(i).getItemsDBID())) {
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
                } else if ("Expense".equals(logs.get(i).getLogStatus())) {
                    if (items.get(i).getItemsDBID() != null && !"".equals(items.get(i).getItemsDBID())) {
                        String[] ids = items.get(i).getItemsDBID().split(",");
                        for (int j = 0; ids.length > j; j++) {
                            for (int k = 0; k < expenses.size(); k++) {
                                if (ids[j] != null && !"".equals(ids[j])) {
                                    if (expenses.get(k).getExpenseID().equals(ids[j])) {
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

        for (int i = 0; i < attachments.size(); i++) {
            String imagePath = attachments.get(i).getImagePath();
            File Imagefile = new File(imagePath);
            if (Imagefile.exists()) {
                Imagefile.delete();
            }
        }

        if (invoiceSign != null && !"".equals(invoiceSign)) {
            String signPath = invoiceSign;
            File signFile = new File(signPath);
            if (signFile.exists()) {
                signFile.delete();
            }
        }


        if (preferences.getBoolean("current_invoice_isCopy", false)) {
            prefsEditor.putBoolean("current_invoice_isCopy", false);
            prefsEditor.commit();
        }

        logs.clear();
        items.clear();
        attachments.clear();

        // The application-wide edit-invoice lists are emptied as well, so none of the discarded
        // copy's entries remain for the next editor after this activity finishes.
        app.editInvoiceLogs.clear();
        app.editInvoiceItems.clear();
        app.editInvoiceAttachments.clear();

        finish();
    }
    private double adjustment;
    private TextView titleText;
    private ArrayList<MyTimeDao> timeDaos = new ArrayList<>();
    private ArrayList<ExpensesDao> expensesDaos = new ArrayList<>();
    int size;

    /**
     * Writes the copy as a record with sync status isSync, uploads it, then clears every edit list
     * and finishes. It needs a bound client and at least one line; otherwise it only shows a
     * prompt and returns.
     */
    protected void saveInvoice(int isSync) {
        if (!clientSelected){
            DialogUtils.showPleaseAddDialog(activity,activity.getResources().getString(R.string.client));
            return;
        }else if (logs.size()==0) {
            DialogUtils.showPleaseAddDialog(activity, activity.getResources().getString(R.string.item));
            return;
        } else {
            InvoiceDao invoiceDao = new InvoiceDao();
            invoiceDao.setInvoiceID(invoiceId);
            invoiceDao.setSubTotalNum(AppUtils.formatAmount(subTotal));
            invoiceDao.setDueDate(dueDate);
            invoiceDao.setDueDatetime(AppUtils.toDateTime(dueDate));
            invoiceDao.setDiscount(AppUtils.formatAmount(discount));
            invoiceDao.setDiscountPercent(AppUtils.formatAmount(discountPercent));
            invoiceDao.setMyCompoundTaxAbbr(compoundTaxAbbr);
            invoiceDao.setInvoiceType(invoiceType);
            invoiceDao.setMySingleTaxAbbr(primaryTaxName);
            String str;
            // The last matching term option wins the loop below, and no match leaves -1 for
            // AppUtils.termCode.
            int posi2 = -1;
            // find the position of the current terms among the localized term options
            for (int i = 0; i < AppUtils.getTermOptions(activity).length; i++) {
                if (AppUtils.localizeTerm(activity, invoiceTerms).equals(AppUtils.getTermOptions(activity)[i])) {
                    posi2 = i;
                }
            }

            // The prefix goes in front of the number written onto linked time and expense records,
            // so "INV " and number "0012" give "INV 0012".
            if ("Invoice".equals(invoiceType)) {
                invoiceDao.setIsSent(sentStatus);
                invoiceDao.setInvoiceTerms(AppUtils.termCode( posi2) + "");
                str = "INV ";
            } else if ("Estimates".equals(invoiceType)) {
                invoiceDao.setInvoiceTerms("0");
                str = "EST ";
            } else if ("Purchase Orders".equals(invoiceType)) {
                invoiceDao.setInvoiceTerms("0");
                str = "PO ";
            } else if ("CreditMemos".equals(invoiceType)) {
                invoiceDao.setInvoiceTerms("0");
                str = "CM ";
            } else {
                str = "";
            }
            ArrayList<ItemsDao> itemsDaoDao = new ArrayList<>();
            ArrayList<MyTimeDao> timeDaoDao = new ArrayList<>();
            ArrayList<ExpensesDao> expensesDaoDao = new ArrayList<>();
            ArrayList<LogsDao> logsDaoDao;
            ArrayList<PayHistoryDao> payHistoryDaoDao = new ArrayList<>();
            String hasLogs = "";
            expensesDaoDao.clear();
            timeDaoDao.clear();
            itemsDaoDao.clear();
            logsDaoDao = new ArrayList<>();
            logsDaoDao.clear();
            payHistoryDaoDao.clear();
            for (int i = 0; i < logs.size(); i++) {
                if (logs.get(i).getLogStatus() != null) {
                    // A time entry or expense is linked only if it has no client or no invoice
                    // number yet; it is then marked Billed for this client and invoice and
                    // collected for the upload.
                    if ("Time".equals(logs.get(i).getLogStatus()) || "Expense".equals(logs.get(i).getLogStatus())) {

                        if ("Time".equals(logs.get(i).getLogStatus())) {
                            for (int j = 0; j < timeDaos.size(); j++) {
                                if (items.get(i).getItemsDBID()!=null&&
                                        !"".equals(items.get(i).getItemsDBID()) &&
                                        timeDaos.get(j).getTimeID().equals(items.get(i).getItemsDBID()) &&
                                        (timeDaos.get(j).getWhichClient()==null||
                                                "".equals(timeDaos.get(j).getWhichClient())||
                                        timeDaos.get(j).getInvoiceNum()==null||
                                        "".equals(timeDaos.get(j).getInvoiceNum()))) {

                                    timeDaos.get(j).setWhichClient(whoHas);
                                    timeDaos.get(j).setTimeClientCompanyName(clientCompany);
                                    timeDaos.get(j).setWhichInvoiceID(invoiceId);
                                    timeDaos.get(j).setStatus("Billed");
                                    timeDaos.get(j).setUpdataTag(1);

                                    timeDaos.get(j).setAccessDate(AppUtils.formatDate(new Date()));
                                    timeDaos.get(j).setAccessDatetime(System.currentTimeMillis());
                                    timeDaos.get(j).setInvoiceNum(str + invoiceNumber);
                                    dbHelper.updateTime(timeDaos.get(j));
                                    timeDaoDao.add(timeDaos.get(j));
                                }
                            }
                        } else if ("Expense".equals(logs.get(i).getLogStatus()) && items.get(i).getItemsDBID()!=null&&
                                !"".equals(items.get(i).getItemsDBID())) {
                            String[] itemsDBID = items.get(i).getItemsDBID().split(",");
                            for (int j = 0; itemsDBID.length > j; j++) {
                                for (int k = 0; k < expensesDaos.size(); k++) {
                                    if (itemsDBID[j]!=null && !"".equals(itemsDBID[j])&&
                                            (expensesDaos.get(k).getExpenseID().equals(itemsDBID[j]) && (
                                                    expensesDaos.get(k).getWhichClient()==null
                                                            || "".equals(expensesDaos.get(k).getWhichClient()) ||
                                                            expensesDaos.get(k).getInvNum()==null||
                                                             "".equals(expensesDaos.get(k).getInvNum()) )) ){

                                        expensesDaos.get(k).setWhichClient(whoHas);
                                        expensesDaos.get(k).setExpClientCompanyName(clientCompany);
                                        expensesDaos.get(k).setWhichInvoiceID(invoiceId);
                                        expensesDaos.get(k).setStatus("Billed");
                                        expensesDaos.get(k).setUpdataTag(1);

                                        expensesDaos.get(k).setAccessDate(AppUtils.formatDate(new Date()));
                                        expensesDaos.get(k).setAccessDatetime(System.currentTimeMillis());
                                        expensesDaos.get(k).setInvNum(str + invoiceNumber);
                                        dbHelper.updateExpense(expensesDaos.get(k));
                                        expensesDaoDao.add(expensesDaos.get(k));
                                    }
                                }
                            }
                        }
                    }
                }
                // Each line's index becomes its sort tag, so the current order, drag moves
                // included, comes back on the next load; the object id is cleared, sync status set
                // to 0 and the line inserted.
                logs.get(i).setSortTag(i + "");
                logs.get(i).setSyncStatus(0);
                logs.get(i).setUpdataTag(1);
                logs.get(i).setObjectId(null);
                logs.get(i).setBelongInvoiceID(invoiceId);
                logs.get(i).setAccessDate(AppUtils.formatDate(new Date()));
                logs.get(i).setAccessDatetime(System.currentTimeMillis());
                dbHelper.insertLog(logs.get(i));//保存本地数据库

                // Ids are joined with a trailing comma, "id1,id2,", which loadInvoice splits back
                // into ids.
                hasLogs = hasLogs + logs.get(i).getLogsID() + ",";
                logsDaoDao.add(logs.get(i));
            }
            invoiceDao.setHasLogs(hasLogs);

            invoiceDao.setCreateDate(invoiceDate);
            invoiceDao.setCreateDatetime(AppUtils.toDateTime(invoiceDate));




            invoiceDao.setInvoiceNum(invoiceNumber);
            invoiceDao.setPONumber(poNumber);
            String imageNameList = null;

            String  imageDescriptionList=null;
            for (int i = 0; i < attachments.size(); i++) {
                File file=new File(attachments.get(i).getImagePath());
                if (ParseUser.getCurrentUser() == null) {
                    downloadPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto";
                } else {
                    downloadPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/download";
                }
                // Each attachment file is renamed to "<id>_<index>_.jpg" in the folder chosen by
                // the login state, so the second attachment becomes "<id>_1_.jpg"; names and
                // descriptions are joined as "A|B|" in the same order loadInvoice reads them.
                File file3=new File(downloadPath+"/"+invoiceDao.getInvoiceID()+"_"+i+"_.jpg");
                if (file.exists()&&!file.getPath().equals(file3.getPath())){
                    file.renameTo(file3);
                    attachments.get(i).setImagePath(file3.getPath());
                }


                // Only the first four attachments fill the fixed image fields; later ones survive
                // through the joined name list.
                switch (i) {
                    case 0:
                        invoiceDao.setInvoiceImage0(attachments.get(i).getImagePath());
                        invoiceDao.setImageZeroName(attachments.get(i).getImageName());
                        invoiceDao.setImageZeroDescription(attachments.get(i).getImageDescription());
                        break;
                    case 1:
                        invoiceDao.setInvoiceImage1(attachments.get(i).getImagePath());
                        invoiceDao.setImageOneName(attachments.get(i).getImageName());
                        invoiceDao.setImageOneDescription(attachments.get(i).getImageDescription());
                        break;
                    case 2:
                        invoiceDao.setInvoiceImage2(attachments.get(i).getImagePath());
                        invoiceDao.setImageTwoName(attachments.get(i).getImageName());
                        invoiceDao.setImageTwoDescription(attachments.get(i).getImageDescription());
                        break;
                    case 3:
                        invoiceDao.setInvoiceImage3(attachments.get(i).getImagePath());
                        invoiceDao.setImageThreeName(attachments.get(i).getImageName());
                        invoiceDao.setImageThreeDescription(attachments.get(i).getImageDescription());
                        break;
                }

                if (i == 0) {
                    imageNameList = attachments.get(i).getImageName() + "|";
                    imageDescriptionList=attachments.get(i).getImageDescription() + "|";
                } else {
                    imageNameList = imageNameList + attachments.get(i).getImageName() + "|";
                    imageDescriptionList=imageDescriptionList + attachments.get(i).getImageDescription() + "|";
                }
            }
            invoiceDao.setInvAttachmentName(imageNameList);
            invoiceDao.setInvAttachmentDescription(imageDescriptionList);
            String hasPayHis = "";
            for (int i = 0; i < payHistories.size(); i++) {
                hasPayHis= hasPayHis+ payHistories.get(i).getPayHistoryID() + ",";
                payHistoryDaoDao.add(payHistories.get(i));
            }
            invoiceDao.setHasPayHistorys(hasPayHis);
            invoiceDao.setPaidNum(AppUtils.formatAmount(amountPaid));//已付金额

            invoiceDao.setSyncStatus(isSync);
            invoiceDao.setMySingleTaxNum(AppUtils.formatRate(primaryTaxRate));//税率
            invoiceDao.setMycompoundTaxNum(AppUtils.formatRate(compoundTaxNum));//税率2
            // Mode 0 is stored as 4, and refreshTotals handles both as no tax.
            if (taxType==0){
                taxType=4;
            }
            invoiceDao.setInvTaxType(taxType);

            if (useSubTaxTwo){
                invoiceDao.setInvUseSubTaxTwo(1);
            }else {
                invoiceDao.setInvUseSubTaxTwo(0);
            }
            if (useWithHolding){
                invoiceDao.setInvUseWithHolding(1);
            }else {
                invoiceDao.setInvUseWithHolding(0);
            }
            if (perItemInclusive){
                invoiceDao.setInvPerItemInclusive(1);
            }else {
                invoiceDao.setInvPerItemInclusive(0);
            }
            invoiceDao.setInvTaxOneTotal(taxOneTotal);
            invoiceDao.setInvTaxTwoTotal(taxTwoTotal);
            invoiceDao.setInvDeductedAbbr(deductedAbbr);//扣除税简称
            invoiceDao.setInvDeductedTax(deductedTax);//扣除税税率
            invoiceDao.setInvDeductedTaxTotal(balanceDue);//扣除税总额
            invoiceDao.setInvPerItemTaxTotal(perItemTaxTotal);//行税总额
            invoiceDao.setAccessDate(AppUtils.formatDate(new Date()));
            invoiceDao.setAccessDatetime(System.currentTimeMillis());

            invoiceDao.setShippingMoney(AppUtils.formatAmount(shippingMoney));
            invoiceDao.setShipDate(shipDate);
            invoiceDao.setShipDatetime(AppUtils.toDateTime(shipDate));
            invoiceDao.setShipTracking(shipTracking);
            invoiceDao.setShipVia(shipVia);
            invoiceDao.setShipFOB(shipFob);
            invoiceDao.setSortDate(sortDate);
            invoiceDao.setSortDatetime(AppUtils.toDateTime(sortDate));
            invoiceDao.setFirstInvoiceTaxInclusive(firstTaxInclusive);
            invoiceDao.setSecondInvoiceTaxInclusive(secondTaxInclusive);

                invoiceDao.setNote(note);
                invoiceDao.setStatus(status);

                invoiceDao.setBalanceDue(AppUtils.formatAmount(amountDue));
                invoiceDao.setCreditMoney(AppUtils.formatAmount(creditAmount));
                invoiceDao.setWithHoldingName(withHoldingName);
                invoiceDao.setWithHoldingTax(AppUtils.formatPercent(withHoldingTax));
                invoiceDao.setWithHoldingMoney(AppUtils.formatAmount(withHoldingMoney));
                invoiceDao.setBelongFolderID(belongFolderId);


                invoiceDao.setIsSent(sentStatus);
                invoiceDao.setInCompanys(preferences.getString("currentCompany_DBID", ""));

                invoiceDao.setWhoHas(whoHas);

                invoiceDao.setTotalMoney(AppUtils.formatAmount(balanceDue2));


                invoiceDao.setUpdataTag(1);
                invoiceDao.setIsReadNotification("NO");


            // The signature file is moved to a name built from the invoice id, and invoiceSign
            // takes the new path.
            if (invoiceSign != null && !"".equals(invoiceSign)) {
                File file = new File(invoiceSign);
                Objects.toString(InvoiceFiles.getStorageRoot(app));
                String path;
                if (ParseUser.getCurrentUser() == null) {
                    path =   InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto/";
                } else {
                    path =   InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/download";
                }

                File file3 = new File(path + invoiceDao.getInvoiceID() + "_sign.png");
                if (file.exists()&&!file.getPath().equals(file3.getPath())){
                        file.renameTo(file3);
                        invoiceSign = file3.getPath();
                }
            }



                invoiceDao.setInvoiceSign(invoiceSign);

                // client cannot be null here, since clientSelected is true only after bindClient
                // received a client; its fields become the invoice's client snapshot that
                // mergeClient reads on a later copy.
                invoiceDao.setBelongClientID(client.getClientDBID());

                invoiceDao.setInvoiceClientCompanyName(client.getCompany());
                invoiceDao.setInvoiceClientContactName(client.getContactName());
                invoiceDao.setInvoiceClientPhoneStr(client.getNowPhone());
                invoiceDao.setInvoiceClientMobileStr(client.getNowMobile());
                invoiceDao.setInvoiceClientFaxStr(client.getFax());
                invoiceDao.setInvoiceClientWebsiteStr(client.getWebsite());
                invoiceDao.setInvoiceClientEmailStr(client.getEmail());
                invoiceDao.setInvoiceClientBillingAreaAddress(client.getBillingAreaAddress());
                invoiceDao.setInvoiceClientBillingCityAddress(client.getBillingCityAddress());
                invoiceDao.setInvoiceClientBillingCountryAddress(client.getBillingCountryAddress());

                invoiceDao.setInvoiceClientShippingName(client.getShippingTo());
                invoiceDao.setInvoiceClientShippingAreaAddress(client.getShippingAreaAddress());
                invoiceDao.setInvoiceClientShippingCityAddress(client.getShippingCityAddress());
                invoiceDao.setInvoiceClientShippingCounrtyAddress(client.getShippingCounrtyAddress());
                invoiceDao.setInvoiceClientNoteStr(client.getNote());

                invoiceDao.setInvoiceClientDefaultTerms(client.getTerms());
                invoiceDao.setConstantCreateDate(constantCreateDate);
                invoiceDao.setSmsSentStatus(smsSentStatus);
                invoiceDao.setSentStatus(sentStatus2);

                invoiceDao.setDataCreationVersion(AppUtils.getAppVersion(activity));
                invoiceDao.setInvPayPalAddress(payPalAddress);
                invoiceDao.setInvMakeChequesName(bcInfoA);
                invoiceDao.setInvBankName(bankName);
                invoiceDao.setInvBeneficiaryName(beneficiaryName);
                invoiceDao.setInvBeneficiaryAccountNumber(beneficiaryAccount);
                invoiceDao.setInvMakeChequesAddress(makeChequesAddress);
                invoiceDao.setInvPaymentInfoNote(paymentInfoNote);
                invoiceDao.setIsUseDiscountPercent(discountType);
                invoiceDao.setBalanceDueOriginal(AppUtils.formatAmount(balanceDueOriginal));
                invoiceDao.setInvIsShowPayPalOn(showPayPal);
                invoiceDao.setInvIsShowBankTransferOn(showBankTransfer);
                invoiceDao.setInvIsShowChequesOn(showCheques);
                invoiceDao.setLatestPaymentDate(latestPaymentDate);
                invoiceDao.setIsCreateInv(1);
                if (payHistories.size()>0){
                    invoiceDao.setIsPartialInv(1);
                }else {
                    invoiceDao.setIsPartialInv(0);
                }

                    // Saved locally first, then uploaded together with the lines and linked
                    // records collected above.
                    dbHelper.saveInvoice(invoiceDao);//保存本地数据库
                    SyncManager.uploadInvoiceWithDetails(preferences,invoiceDao,logsDaoDao,itemsDaoDao,expensesDaoDao,timeDaoDao,payHistoryDaoDao,app);//上传invoice

            trackInvoiceOptions();
            if (preferences.getBoolean("current_invoice_isCopy", false)){
                prefsEditor.putBoolean("current_invoice_isCopy",false);
                prefsEditor.commit();
            }

            // Clears the screen's lists and the app-wide edit-invoice lists only after saving and
            // uploading. These lists are shared with other screens, so nothing stale carries over
            // to the next editor.
            logs.clear();
            items.clear();
            attachments.clear();
            logsDaoDao.clear();
            timeDaoDao.clear();
            expensesDaoDao.clear();
            itemsDaoDao.clear();
            payHistoryDaoDao.clear();
            app.editInvoiceLogs.clear();
            app.editInvoiceItems.clear();
            app.editInvoiceAttachments.clear();
            activity.finish();
        }
    }

    /**
     * Offers the PDF and the other URIs in photoUris to mail apps. One SEND_MULTIPLE intent is
     * built per matching app, the first becomes the chooser target and the rest its initial
     * intents, and exportLauncher receives the return. Without any match a toast says no mail app
     * was found.
     */
    @SuppressLint("DefaultLocale")
    protected void shareInvoice() {
        Intent localIntent = new Intent("android.intent.action.SEND_MULTIPLE");
        localIntent.putExtra(Intent.EXTRA_SUBJECT, "Tinyinvoice_");
        localIntent.setType("application/pdf");
        final PackageManager pm = app.getPackageManager();
        List<Intent> emailIntentlist = new ArrayList<>();

    final     List<ResolveInfo> activities = pm.queryIntentActivities(localIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (!activities.isEmpty()) {

                for (ResolveInfo resolveInfo : activities) {
                    Intent shareInvoiceIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    shareInvoiceIntent.setType("application/pdf");
                    if (pdfFiles.size() != 0) {
                        shareInvoiceIntent.putExtra(Intent.EXTRA_SUBJECT, pdfFiles.get(0).getName()
                                + " from "+ preferences.getString("currentCompany_Name", ""));

                        String greet = "";
                        if (!"None".equals(preferences.getString("setting_defaultemail_greeting", "Hi"))){
                            greet = preferences.getString("setting_defaultemail_greeting", "Hi");
                        }
                        String payment = "";
                        if (finalAmountView.getText().toString().trim()!=null){
                            payment = finalAmountView.getText().toString().trim();
                        }
                        String credit = "";
                        if (creditAmount!=0){
                            credit = creditText.getText().toString().trim();
                        }
                        String email_stye1 = activity.getResources().getString(R.string.email_stye1_invoice);
                        if ("Invoice".equals(invoiceType)) {
                            email_stye1 = activity.getResources().getString(R.string.email_stye1_invoice);
                        } else if ("Estimates".equals(invoiceType)) {
                            email_stye1 = activity.getResources().getString(R.string.email_stye1_estimate);
                        } else if ("Purchase Orders".equals(invoiceType)) {
                            email_stye1 = activity.getResources().getString(R.string.email_stye1_po);
                        } else if ("Credit Memos".equals(invoiceType) || "CreditMemos".equals(invoiceType)) {
                            email_stye1 = activity.getResources().getString(R.string.email_stye1_cm);
                        }
                        email_stye1 = email_stye1+payment;


                        String email_stye2 = "";
                        if (!"".equals(credit)) {
                            email_stye2 = activity.getResources().getString(R.string.email_stye2);
                            email_stye2 = email_stye2+credit;
                        }
                        email_stye1 = email_stye1+email_stye2+".";

                        String thank_you = preferences.getString("setting_defaultemail_comments",
                                activity.getResources().getString(R.string.thankyou));

                        String createNote = AppUtils.buildEmailBody(greet,email_stye1,thank_you,
                                preferences.getString("currentCompany_Name", ""));
                        shareInvoiceIntent.putExtra(Intent.EXTRA_TEXT,createNote);
                    } else {
                        shareInvoiceIntent.putExtra(Intent.EXTRA_SUBJECT, "Tinyinvoice_");
                    }

                    // only mail-like apps are offered in the chooser
                    if (resolveInfo.activityInfo.packageName.toLowerCase().contains("mail")
                            || resolveInfo.activityInfo.name.toLowerCase().contains("mail") || resolveInfo.activityInfo.packageName.toLowerCase().contains("inbox") || resolveInfo.activityInfo.packageName.toLowerCase().contains("com.fsck.k9") || resolveInfo.activityInfo.packageName.toLowerCase().contains("outlook") || resolveInfo.activityInfo.name.contains("facebook")) {
                        // Apps qualify only when their package or activity name contains one of
                        // the listed substrings; the To list is set only when the first recipient
                        // is non-empty.
                        if (app.getEmailRecipients()[0] != null && !app.getEmailRecipients()[0].equals("")) {
                            shareInvoiceIntent.putExtra(Intent.EXTRA_EMAIL, app.getEmailRecipients());  //设置收件人
                        }
                        if (!preferences.getString("defualtEmailCc", "").equals("")) {
                            shareInvoiceIntent.putExtra(Intent.EXTRA_CC, new String[]{preferences.getString("defualtEmailCc", "")});
                        }
                        if (!preferences.getString("defualtEmailBcc", "").equals("")) {
                            shareInvoiceIntent.putExtra(Intent.EXTRA_BCC, new String[]{preferences.getString("defualtEmailBcc", "")});
                        }
                        shareInvoiceIntent.putExtra(Intent.EXTRA_STREAM, photoUris);
                        shareInvoiceIntent.setPackage(resolveInfo.activityInfo.packageName);
                        shareInvoiceIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        emailIntentlist.add(shareInvoiceIntent);
                    }
                }

            if (emailIntentlist.size()>0) {

                // The first matching intent is removed from the list to become the chooser's
                // target, so it is not also offered among the initial intents.
                Intent omg = emailIntentlist.remove(0);
                Intent chooser = Intent.createChooser(omg, "Export");
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, emailIntentlist.toArray(new Parcelable[] {}));
                    List<ResolveInfo> resInfoList;
                    resInfoList = getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);
                    // Read and write access to the first URI is granted to every app that can
                    // handle the chooser.
                    if (!photoUris.isEmpty()) {
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            grantUriPermission(packageName, photoUris.get(0), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                    }
                exportLauncher.launch(chooser);


                AppUtils.resetExportState(app);

            } else {
                Toast.makeText(activity, getResources().getString(R.string.cannofindmail), Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Static handle to the running editor, set in onCreate and cleared in onDestroy.
     */
    public static EditInvoiceActivity activityInstance;
    private String withHoldingAbbr;
    private String taxAbbr;
    private String vatTaxAbbr;
    private String shareUri = "";
    private String sourceType;
    private long createTime;
    private ArrayList<LogsDao> logListCopy = new ArrayList<>();
    private int pageIndex = 1;
    private ArrayList<PayHistoryDao> payHistory;

    private static File cacheFile;

    private int isCreateInv = 0;


    @Override
    public void finish() {
        // The transition is applied after super.finish for every way this screen closes.
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        InvoiceHelper.getInstance().applyExitTransition(EditInvoiceActivity.this);
        super.onCreate(savedInstanceState);
        invoice = null;
        sourceType = "invoice";
        // Without extras the screen ends before any setup or preference writes.
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }

        sourceInvoice = invoice = (InvoiceDao) getIntent().getExtras().getSerializable("INVOICEDAO");
        sourceType = getIntent().getExtras().getString("invoice_source_type", "invoice");
        // finish() only schedules closing, so setup stops here when there is no invoice to copy.
        if (invoice == null) {
            finish();
            return;
        }

        activity = this;
        activityInstance = this;
        // Add this activity to the stack
        MyApplication.activityStack.add(this);
        app = (MyApplication) getApplication();
        app.setCurrentActivity(activity);
        createTime = System.currentTimeMillis();
        preferences = getSharedPreferences("tinyinvoice", MODE_PRIVATE);
        prefsEditor = preferences.edit();
        // The screens this editor opens (details, signature) read and write its copy* keys while
        // this flag is set; it is cleared again when the editor saves or leaves.
        prefsEditor.putBoolean("current_invoice_isCopy", true).commit();
        // Screens without the "isPad" flag are locked to portrait.
        if (!preferences.getBoolean("isPad", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_invoice_copy);
        AppUtils.setStatusBarColor(this,getColor(R.color.color_ffEDEDED));
        dbHelper = app.getDatabaseAccess();
        // The value 2 matches the new_or_edit_invoice extra passed to the line, add-item and
        // scanner screens.
        app.setNewOrEditInvoice(2);

        // Folders are only created while external storage is mounted; otherwise a toast reports
        // it.
        if (isExternalStorageMounted()) {
            makefolder();
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.textview_toastnosdcard), Toast.LENGTH_SHORT).show();
        }
        currencyCode = preferences.getString("setting_currency", "$");
        // initView has to run before loadInvoice, because loadInvoice ends with refreshUi writing
        // to the views.
        initView();
        prefsEditor.putBoolean("invoice_isCopy", true);
        prefsEditor.putInt("currentFragmentScrollTo", 2);
        prefsEditor.commit();


        String text_checkTitle=activity.getResources().getString(R.string.by_check_title);

        // US locales get the fixed text "By Cheque" instead of the localized resource for both
        // cheque labels.
        if (AppUtils.isUsLocale(activity)) {
            text_checkTitle="By Cheque";
        }

        bcAddText.setText(text_checkTitle);
        checkTitleBottomTextView.setText(text_checkTitle);


        // loadInvoice fills state and shared lists; the lines are bound only when onResume calls
        // setupLogsList.
        loadInvoice();
        scrollView.smoothScrollTo(0, 0);
    }


    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed before super.onDestroy, and the static camera name and
        // cache folder are reset so another instance starts from a clean state.
        hideProgressDialog();
        super.onDestroy();
        activityInstance = null;

        cameraImageName =null;
        cacheFile =null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the save dialog, and super is not called for this key, so the dialog's choice
        // decides whether the screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showSaveDialog();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button finishes straight away without the save dialog; true is returned for
        // every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return true;
    }

    @Override
    protected void onResume() {
        // Publishes invoiceType, then unless previewing reloads the unbilled time entries and
        // expenses that saveAndCleanup matches against, binds any waiting client, rebinds the
        // lines and recomputes totals and header. setupLogsList must come before refreshTotals
        // because it assigns logs.
        super.onResume();
        prefsEditor.putString("invoiceType", invoiceType);
        prefsEditor.commit();

        if (!isPreviewing) {
            timeEntries.clear();
            timeEntries.addAll(dbHelper.getUnbilledTimeMoney());

            expenses.clear();
            expenses.addAll(dbHelper.getExpenses());

            loadPendingClient();
            setupLogsList();
            refreshTotals();
            loadInvoiceInfo();
        }
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Records the credit row's top and the lines list's height after layout; the add-credit
        // action scrolls to their sum.
        itemIndex=creditLayout.getTop();
        layoutHeight=itemsRecycler.getHeight();

    }

    /**
     * Dismisses the dialog only when it exists, is showing and the activity is not finishing.
     */
    public void hideProgressDialog() {
        if ((progressDialog != null) && progressDialog.isShowing()&&(activity!=null)&&(!activity.isFinishing())) {
           progressDialog.dismiss();
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

    }

    @Override
    @SuppressLint({"InflateParams", "NonConstantResourceId"})
    public void onClick(View inv) {
        // Most actions that change amounts need at least one line and otherwise show a warning;
        // AppUtils.canEdit and AppUtils.canEditInvoice decide whether the editors open.
        switch (inv.getId()) {
            // The icon opens the payment screen with 1, the paid row and the add-payment link with
            // 0.
            case R.id.payment_imageview:
                if (logs.size() == 0) {
                    DialogUtils.showChooseItemWarning(activity);
                } else {
                    if (AppUtils.canEdit()) {
                        openPaymentActivity(1);
                    }
                }
                break;
            case R.id.paid_rl:
            case R.id.addPayment_textview:
                if (logs.size() == 0) {
                    DialogUtils.showChooseItemWarning(activity);
                } else {
                    if (AppUtils.canEdit()) {
                        openPaymentActivity(0);
                    }
                }
                break;
            case R.id.history_textview:
                showPaymentDialog();
                break;
            case R.id.preview:
                previewInvoice();
                break;
            case R.id.close:
                showSaveDialog();
                break;
            case R.id.more_imageview:
                if (AppUtils.canEditInvoice()) {
                    showMoreDialog();
                }
                break;
            // The client picker is started without a launcher; on return onResume's
            // loadPendingClient binds whatever client app then holds.
            case R.id.client_cl:
                if (AppUtils.canEdit()) {
                    Intent intent = new Intent(activity, Invoice_AddClientActivity.class);
                    activity.startActivity(intent);
                }
                break;

            case R.id.via_payPal_cl:
                if (AppUtils.canEdit()) {
                    openInvoicePaymentInfo(0);
                }

                break;
            case R.id.bank_transfer_cl:
                if (AppUtils.canEdit()) {
                    openInvoicePaymentInfo(1);
                }

                break;
            case R.id.by_cheque_cl:
                if (AppUtils.canEdit()) {
                    openInvoicePaymentInfo(2);
                }

                break;

            case R.id.tax_rl:
                if (logs.size() == 0) {
                    DialogUtils.showChooseItemWarning(activity);
                } else {
                    launchTaxSelect(2);
                }
                break;
            case R.id.vat_rl:
                if (logs.size() == 0) {
                    DialogUtils.showChooseItemWarning(activity);
                }else {
                    launchTaxSelect(1);
                }
                break;
            case R.id.withholding_rl:
                if (logs.size() == 0) {
                    DialogUtils.showChooseItemWarning(activity);
                } else {
                    launchTaxSelect(3);
                }
                break;
            case R.id.signature_cl:
                if (AppUtils.canEdit()) {
                    openSignature(0);
                }

                break;
            // Removing only clears the path and returns the image view to its add state.
            case R.id.remove_signature_textview:
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_SIGN_REMOVE");
                invoiceSign = "";
                loadCompanyLogo("");

                break;
            case R.id.note_textview:
                if (AppUtils.canEdit()) {
                    Intent intent=new Intent(activity, InvoiceNotesActivity.class);
                    intent.putExtra("invoice_Notes", note);
                    notesLauncher.launch(intent);
                }
                break;
            // Both header rows open InvoiceTimeSelect, with invoiceType committed to preferences
            // first.
            case R.id.invoice_number_rl:
            case R.id.number_date_cl:
                if (AppUtils.canEdit()) {
                    prefsEditor.putString("invoiceType", invoiceType);
                    prefsEditor.commit();
                    invoiceTimeLauncher.launch(new Intent(activity, InvoiceTimeSelect.class));
                }

                break;
            // The paid icon toggles: a paid invoice asks before unmarking, an unpaid one is marked
            // fully paid at once.
            case R.id.paid_imageview:
                if (isPaid) {
                    showUnmarkPaidDialog();
                } else {
                    markFullyPaid();
                }

                break;

            case R.id.sms_imageview:
                if (checkSendAllowed(counter, true, "PAY61_P", "_1ST_MESSAGE", 1, null)) {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_MESSAGE");
                    startLoading(4);
                }
                break;
            case R.id.email_imageview:
                if (checkSendAllowed(counter, true, "PAY61_M", "_1ST_EMAIL", 1, new AccessCallback() {

                })) {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_MAIL");
                    startLoading(1);
                }
                break;

            // Both open the image source dialog once checkAttachmentLimit allows another
            // attachment.
            case R.id.add_attachment_textview:
            case R.id.attachment_imageview:
                if (checkAttachmentLimit(attachments.size(), "", "")) {
                    showImageSourceDialog();
                }
                break;
            case R.id.deducted_rl:
                if (logs.size() == 0) {
                    DialogUtils.showChooseItemWarning(activity);
                }else {
                    launchTaxSelect(4);
                }
                break;
            case R.id.additem_textview:
                if (AppUtils.canEdit()) {
                    Intent intent = new Intent(activity, Invoice_AddItemActivity.class);
                    intent.putExtra("new_or_edit_invoice", 2);
                    addItemLauncher.launch(intent);
                }

                break;

            case R.id.discount_rl:
                if (logs.size() == 0) {
                    DialogUtils.showChooseItemWarning(activity);
                } else {
                    Intent dintent = new Intent(activity, InvoiceDiscountActivity.class);
                    dintent.putExtra("Discount", discount);
                    dintent.putExtra("DiscountPercent", discountPercent);
                    dintent.putExtra("IsUseDiscountPercent", discountType);
                    discountLauncher.launch(dintent);
                }

                break;

            case R.id.perItem_rl:
                if (logs.size() == 0) {
                    DialogUtils.showChooseItemWarning(activity);
                } else {
                    launchTaxSelect(5);
                }

                break;
            case R.id.credit_rl:
                if (logs.size() == 0) {
                    DialogUtils.showChooseItemWarning(activity);
                } else {
                    Intent cintent = new Intent(activity, InvoiceCreditActivity.class);
                    cintent.putExtra("Credit", creditAmount);
                    creditLauncher.launch(cintent);
                }

                break;
            case R.id.shipping_rl:
                if (logs.size() == 0) {
                    DialogUtils.showChooseItemWarning(activity);
                } else {
                    if (AppUtils.canEdit()) {
                        ShippingDao shippingDao = new ShippingDao();
                        shippingDao.setShipDate(shipDate);
                        shippingDao.setShipFOB(shipFob);
                        shippingDao.setShippingMoney(AppUtils.formatAmount(shippingMoney));
                        shippingDao.setShipTracking(shipTracking);
                        shippingDao.setShipVia(shipVia);
                        app.setShippingDao(shippingDao);
                        Intent intent = new Intent(activity, ShippingInfoActivity.class);
                        intent.putExtra("SHIPPINGDAO", shippingDao);
                        intent.putExtra("shipping_CLIENTDAO", client);
                        shippingLauncher.launch(intent);
                    }
                }
                break;

            // The scanner opens with "is_newitem" 2 and extras for this editor; while the
            // permission check has not passed, it opens from the callback after
            // requstPermisstion(2).
            case R.id.scancode:
                if (AppUtils.canEditInvoice()) {
                    prefsEditor.putInt("is_newitem",2);
                    prefsEditor.commit();
                    final Intent captureIntent = new Intent(activity, CaptureActivity.class);
                    captureIntent.putExtra("new_or_edit_invoice", 2);
                    captureIntent.putExtra("invoice_or_item", 1);
                    if (!isrequestCheck2) {
                        app.setCameraCaller(9);
                        setRequestPermissions(new RequestCallback() {
                            @Override
                            public void Request() {
                                startActivity(captureIntent);

                            }

                        });
                        requstPermisstion(2);

                    } else {
                        startActivity(captureIntent);

                    }


                }

                break;
            default:
                break;
        }
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Codes: 0 recomputes totals and header, 3 shows the bottom bar after 500 ms, 100 delivers
        // the PDF by pageIndex, 101 shows the generator's message, 102 hides the progress dialog,
        // 1000 stops the spinner and 1001 opens the preview. Every case returns false.
        switch (msg.what) {
            case 0:
                refreshTotals();
                loadInvoiceInfo();
                break;
            case 3:
                // Show the footer once the layout has settled
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        footerLayout2.setVisibility(View.VISIBLE);
                    }
                },500);
                break;
            case 100:
                // Collect the generated PDF and share it the way pageIndex asks for
                pdfFiles = new ArrayList<>();
                pdfFiles.clear();
                photoUris = new ArrayList<>();
                photoUris.clear();
                // Only an existing preview file is added, so a run that produced no file leaves
                // both lists empty.
                File file = new File(preferences.getString("preview_pdf_path", ""));
                if (file.exists()) {
                    pdfFiles.add(file);
                }
                for (int j = 0; j < pdfFiles.size(); j++) {
                    photoUris.add(AppUtils.getFileUri(activity, pdfFiles.get(j)));
                }

                switch (pageIndex) {
                    case 1:
                        // Email adds every attachment file when "isemail_photos" is on, which is
                        // its default.
                        if (preferences.getBoolean("isemail_photos", true)) {
                            for (int j = 0; j < attachments.size(); j++) {
                                photoUris.add(AppUtils.getFileUri(activity, new File(attachments.get(j).getImagePath())));
                            }
                        }
                        hideProgressDialog();
                        shareInvoice();
                        break;
                    case 2:
                        hideProgressDialog();
                        FlurryAgent.logEvent("3_print");
                        try {
                            // Printing goes through PrintManager with a job named from
                            // "invoiceType_and_Number"; any exception shows the printing error
                            // toast.
                            PrintManager printManager = (PrintManager) primaryBaseActivity.getSystemService(PRINT_SERVICE);
                            String jobName = preferences.getString("invoiceType_and_Number", "");
                            printManager.print(jobName, new PdfPrintAdapter(preferences), null);
                        } catch (Exception e) {
                            Toast.makeText(activity, activity.getResources().getString(R.string.printingerror), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 3:
                        hideProgressDialog();
                        AppUtils.sharePdfFiles(activity, app,photoUris,pdfFiles,pdfLauncher);
                        break;
                    case 4:
                        // The message action has nothing to share without a PDF, so it only hides
                        // the dialog.
                        if (pdfFiles.isEmpty()) {
                            hideProgressDialog();
                            break;
                        }
                        // Convert the PDF to images off the main thread, then share them
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on a new thread: each page becomes an image under the
                                // "message" folder inside InvoiceOriginalImage, photoUris is
                                // refilled with their URIs and shareLauncher receives the share's
                                // return.
                                photoUris.clear();
                                ArrayList<String> list = AppUtils.convertPdfToImages(pdfFiles.get(0), activity, InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto/InvoiceOriginalImage/message", "message.png");
                                for (int j = 0; j < list.size(); j++) {
                                    photoUris.add(AppUtils.getFileUri(activity, new File(list.get(j))));
                                }
                                list.clear();
                                hideProgressDialog();
                                AppUtils.shareImages(activity, photoUris,shareLauncher);
                            }
                        }).start();
                        break;
                    default:
                        break;
                }
                break;
            case 101:
                Toast.makeText(activity, app.getPdfMessage(), Toast.LENGTH_SHORT).show();
                break;
            case 102:
                hideProgressDialog();
                break;
            case 1000:
                stopLoadingAnimation();
                break;
            case 1001:
                openPreviewPdf();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * The first call creates the dialog through ProgressDialog.show, indeterminate and not
     * cancelable; later calls reuse it, update its title and message and show it while the
     * activity is not finishing.
     */
    public void showProgressDialog(String title, String message) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(activity, title, message, true, false);
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
        } else {
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
            AppLog.logDebug("ccccccccc66666611111111");
        }
        if ((activity!=null)&&(!activity.isFinishing())) {
            progressDialog.show();
        }

        AppLog.logDebug("ccccccccc666666");
    }

    /**
     * Plain photo: CameraActivity writes to cacheFile/cameraImageName with source type 1, and
     * cameraPhotoLauncher takes the result to the crop screen.
     */
    public void openCameraSourceOne() {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra("Image_PATH", new File(cacheFile, cameraImageName).getAbsolutePath());
        intent.putExtra("camera_source_type", 1);
        cameraPhotoLauncher.launch(intent);
    }

    /**
     * Scan: the same capture path with source type 0, handled by cameraLauncher, which continues
     * through crop and filter.
     */
    public void openCameraSourceZero() {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra("Image_PATH", new File(cacheFile, cameraImageName).getAbsolutePath());
        intent.putExtra("camera_source_type", 0);
        cameraLauncher.launch(intent);
    }


    /**
     * Forwards the invoice count, the client flag and both descriptions to AppUtils.isSendAllowed
     * and returns its answer.
     */
    private boolean checkSendAllowed(int count, boolean isValidClient, String description1, String description2, int isPaidStatus, AccessCallback callback) {
        return AppUtils.isSendAllowed(app, activity, isValidClient, description1, description2, count);
    }

    /**
     * Forwards the attachment count and descriptions to AppUtils.isAttachmentAllowed.
     */
    private boolean checkAttachmentLimit(int count, String description1, String description2) {
        return AppUtils.isAttachmentAllowed(app, activity, true, description1, description2, count);
    }

    private boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();

        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Sorts the list in place by numeric sort tag, with a missing or empty tag counting as 0: tags
     * "10", "" and "2" come out as "", "2", "10". Collections.sort is stable, so lines with equal
     * tags keep their loaded order.
     */
    private void sortLogsBySortTag(ArrayList<LogsDao> logs) {
        Collections.sort(logs, new Comparator<LogsDao>() {
            @Override
            public int compare(LogsDao o1, LogsDao o2) {
                int tag1 = (o1.getSortTag() != null && !"".equals(o1.getSortTag())) ? Integer.valueOf(o1.getSortTag()) : 0;
                int tag2 = (o2.getSortTag() != null && !"".equals(o2.getSortTag())) ? Integer.valueOf(o2.getSortTag()) : 0;
                if (tag1 < tag2) {
                    return -1;
                } else if (tag1 > tag2) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }
}
