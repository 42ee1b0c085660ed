/*
 * Drives the screen where a new invoice, estimate, purchase order or credit memo is composed,
 * priced, previewed as a PDF and saved. onCreate seeds dates, terms, number and tax settings from
 * SharedPreferences, and child screens are opened through ActivityResultLaunchers registered in
 * the constructor. Each launcher callback writes its fields and then usually calls updateTotals
 * and refreshFromPreferences to recompute amounts and the status line. Line entries live in logs
 * and items, which refer to the application's newInvoiceLogs and newInvoiceItems lists and are
 * kept index-aligned. PDF rendering runs on a plain Thread that reports back through Handler
 * message codes handled in handleMessage. saveInvoice writes the invoice, its lines, billed time
 * and expenses and payment links, uploads them, clears the shared lists and finishes.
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
import com.obrevio.tinyinvoice.view.AttachmentDialog;
import com.obrevio.tinyinvoice.view.MyScrollView11;
import com.obrevio.tinyinvoice.view.RecyclerViewNoBugLinearLayoutManager;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.appbar.AppBarLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.swipe.OnItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;

import app.db.DatabaseAccess;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import app.dragdrop.ItemTouchStateListener;
import app.dragdrop.SwipeListener;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.obrevio.tinyinvoice.R;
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
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import java.util.Collections;
import app.util.AnalyticsTracker;
import app.util.AppLog;
import android.graphics.Canvas;
import android.view.MotionEvent;
import com.obrevio.tinyinvoice.dao.DrawViewDataDao;
import com.squareup.picasso.MemoryPolicy;
import java.util.Calendar;
import java.util.Date;
import listener.PageChangeListener;
import listener.PdfDrawListener;
import listener.PdfPageErrorListener;
import listener.PdfPageChangeListener;
import listener.PdfTapListener;
import scroll.PdfPageScrollHandler;
import app.util.AppUtils;
import com.yanzhenjie.recyclerview.swipe.OnItemMenuClickListener;
import android.annotation.SuppressLint;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;
import app.util.AmountCalculator;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import com.obrevio.tinyinvoice.view.ChoiceDialog;
import com.parse.ParseUser;
import java.util.Map;
import app.util.InvoiceFiles;
import app.util.BitmapUtils;
import android.content.Context;
import android.print.PrintManager;
import com.obrevio.tinyinvoice.adpter.PdfPrintAdapter;
import com.obrevio.tinyinvoice.filter.CameraActivity;
import app.util.DialogUtils;
import app.util.InvoiceHelper;
import app.util.SyncManager;
import android.view.KeyEvent;
import util.ActivityConfigurator;
import app.util.RequestCallback;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import java.util.List;

/**
 * Screen that builds a new invoice, estimate, purchase order or credit memo; which one comes from
 * the "invoiceType" preference read in onCreate. The invoiceType string picks the per-type
 * behaviour, and "CreditMemos" and "Credit Memos" are both treated as credit memos.
 * <p>
 * The activity itself receives view clicks, Handler messages and app bar offset changes, so these
 * three callbacks all run on this instance rather than on separate listener objects.
 */
public class NewInvoicesActivity extends BaseActivity implements View.OnClickListener, Handler.Callback,
        AppBarLayout.OnOffsetChangedListener {
    private static String isMoving = "";
    private ClientDao client;
    private TextView attachmentTitle;
    private TextView discountText;
    private RelativeLayout attachmentLayout;
    private File cacheFile;
    private ArrayList<Uri> attachmentUris;
    private TextView discountView;
    private TextView addAttachmentText;
    private String currencySymbol;
    private ArrayList<File> attachmentFiles;
    private TextView taxOneLabel;
    private TextView paidLine;
    private String currencyName;
    private Uri imageUri;
    private TextView taxTwoLabel;
    private ImageView checkImage;
    private TextView paidText;
    private ImageView imageStatusIcon;
    private TextView lineTaxOne;
    private LinearLayout removePaymentLayout;
    private TextView lineTaxTwo;
    private TextView paidDateText;
    private TextView shippingText;
    private ImageView deleteAttachmentButton;
    private Drawable statusDrawable;
    private TextView shippingView;
    private SwipeRecyclerView attachmentList;
    /**
     * Rate of the second tax in percent, for example 5 for 5%. It comes from the setting_tax_value
     * preference in onCreate or from the tax screen, and it is concatenated into the second tax
     * label of the PDF data.
     */
    private double taxValue;
    private ConstraintLayout topBarLayout;
    private RelativeLayout adjustmentLayout;
    private InvocieAttachmentAdapter attachmentAdapter;
    private double discountValue;
    private ImageView previewBack;
    private TextView adjustmentText;
    private TextView paidAmountView;
    private String taxOneText;
    private TextView previewTemplate;
    private TextView adjustmentView;
    private TextView editTextview;
    private String taxTwoText;
    private TextView invoiceTitle;
    private TextView depositText;
    private LinearLayout paymentMethodsLayout;
    private ConstraintLayout loadingLayout;
    private RelativeLayout depositLayout;
    private TextView paypalSelectionTitle;
    private TextView loadingText;
    private TextView depositView;
    private ConstraintLayout previewLayout;
    private TextView wthField;
    private ImageView paypalImage;
    private TextView previewTitle;
    private TextView deductionField;
    private ImageView paypalCheckImage;
    private RelativeLayout rowOneLayout;
    private RelativeLayout withholdingLayout;
    private TextView paypalAddress;
    /**
     * When true, updateTotals shows the withholding row in tax type 1 and subtracts the
     * withholding amount from the balance. The tax screen and the setting_withholding preference
     * set it.
     */
    private boolean useWithholding;
    private TextView rowTitleView;
    private TextView totalText;
    private TextView payPalAddressText;
    private String invoiceTerms;
    private MyScrollView11 scrollView;
    private TextView totalView;
    private LinearLayout chequeLayout;
    private String purchaseOrder;
    private ConstraintLayout clientItemsLayout;
    private TextView paidTotalText;
    private RelativeLayout checkLayout;
    private ProgressDialog progressDialog;
    private ImageView clientImage;
    private RelativeLayout paidTotalLayout;
    private TextView byChequeTextView;
    /**
     * Created on the first call to showAttachmentDialog and reused after that, so its listener is
     * attached only once and every later call only shows it again.
     */
    AttachmentDialog attachmentPickerDialog;
    private TextView clientSelectionTitle;
    private TextView paidTotalView;
    private TextView chequeTitle;
    /**
     * Spinner animation for the PDF loading overlay. startSpinner replaces it with a new one on
     * each call, and resetLoadingState cancels it and sets it back to null.
     */
    RotateAnimation rotateAnimation;
    private SwipeRecyclerView clientList;
    private TextView balanceText;
    private InvoiceAddClientsAdapter clientAdapter;
    private TextView balanceView;
    private TextView bankTransferTitle;
    private RelativeLayout balanceLayout;
    private TextView bankShowText;
    private File exportFile;
    private RecyclerViewNoBugLinearLayoutManager clientLayoutManager;
    private RelativeLayout balanceSummaryLayout;
    private ConstraintLayout bankInfoLayout;
    private TextView balanceDueTitle;
    private ImageView bankTransferImage;
    private MyApplication myApplication;
    private SwipeRecyclerView logsRecyclerView;
    private TextView balanceDueView;
    private TextView bankNameTitle;
    private DatabaseAccess dataManager;
    private InvoiceLogsAdapter logsAdapter;
    private TextView addItemText;
    private TextView bankNameText;
    private TextView logHeaderText;
    private TextView addPaymentText;
    private TextView beneficiaryText;
    private ImageView logsExpandImage;
    private TextView addExpenseText;
    private RelativeLayout pdfPreviewLayout;
    private ConstraintLayout logsLayout;
    private TextView addDepositText;
    private PDFView pdfView;
    private RelativeLayout addLogLayout;
    private TextView noteView;
    private TextView pdfPageText;
    private TextView addLogTextview;
    private TextView notesTitle;
    private RelativeLayout.LayoutParams pdfLayoutParams;
    private TextView addCommentTextview;
    private LinearLayout notesLayout;
    private RelativeLayout pdfLoadingLayout;
    private TextView commentTextView;
    private TextView performedStartText;
    private ImageView pdfLoadingImage;
    private RelativeLayout addCommentLayout;
    private HorizontalScrollView itemsScrollView;
    private TextView customerView;
    private ConstraintLayout headerLayout;
    private TextView customerText;
    private TextView headerCompanyName;
    private String clientEmail;
    private TextView clientInfoText;
    private RelativeLayout dateLayout;
    private RelativeLayout clientSummaryLayout;
    private TextView dateView;
    private File downloadFolder;
    private TextView clientNameText;
    private TextView dateLabelView;
    private File creditMemoPdfFolder;
    private TextView companyName;
    private ImageView logoImage;
    private String invoiceId;
    private File attachmentFolder;
    private TextView companyAddress;
    private ConstraintLayout dueLayout;
    private String invoiceDate;
    private File imageFolder;
    private TextView companyPhone;
    private TextView dueView;
    private RelativeLayout nameLayout;
    private RelativeLayout poLayout;
    private File photoFile;
    private ArrayList<LogsDao> logsList;
    private TextView companyEmail;
    private TextView poView;
    private ArrayList<ItemsDao> itemsList;
    private TextView invNumberView;
    private TextView termsView;
    private String clientId;
    private SharedPreferences prefs;
    private ArrayList<AttachmentDao> attachments;
    private TextView subtotalText;
    private ImageView discountIcon;
    private SharedPreferences.Editor prefsEditor;
    private TextView subtotalView;
    private ConstraintLayout itemsLayout;
    private ArrayList<InvoiceDao> invoices = new ArrayList<>();
    /**
     * Sum of all line amounts after their own line discounts. updateTotals resets it to zero and
     * rebuilds it from logs on every call, so it is only valid right after that call.
     */
    private double subtotal = 0.0;
    /**
     * Part of subtotal that comes from lines whose getTaxable() returns 0. Those lines also get no
     * per-line tax in tax type 3. It is passed together with subtotal to
     * AmountCalculator.calcNetAmount.
     */
    private double taxableSubtotal = 0.0;
    /**
     * Copy of subtotal taken at the end of the line loop in updateTotals; saveInvoice stores it as
     * the invoice's subtotal.
     */
    protected double itemsTotal = 0.0;
    /**
     * Status text. refreshFromPreferences writes "Open" or "Overdue" for invoices and the terms
     * text for other types, and updateTotals writes "Paid" when an invoice is fully paid.
     */
    private String status = "";
    /**
     * Discount mode: 0 uses discountAmount as a fixed amount, any other value makes the discount
     * subtotal × discountPercent / 100.
     */
    private int discountType = 0;
    /**
     * Amount still owed, computed at the end of updateTotals; for invoices it subtracts payments,
     * credit and withholding, for the other types only credit and withholding.
     */
    private double balanceDue = 0.0;
    /**
     * Sum of the stored payment amounts for this invoice, set by updatePaidAmount.
     */
    private double amountPaid = 0.0;
    /**
     * Total after discount, taxes and shipping but before credit, withholding and payments; saved
     * as TotalMoney.
     */
    private double grandTotal = 0.0;
    private Integer sortIndex = 0;
    /**
     * Comma-terminated list of the line IDs written by saveInvoice, for example "a,b," for two
     * lines; stored as HasLogs.
     */
    private String logIds = "";
    /**
     * Shipping amount from the shipping screen. It is always shown, but updateTotals only adds it
     * to the total while the setting_shippingfields preference is true.
     */
    private double shippingAmount = 0.0;
    /**
     * Credit amount from the credit screen; updateTotals subtracts its rounded value from the
     * balance.
     */
    private double adjustment = 0.0;
    /**
     * Withholding amount computed in the tax type 1 branch of updateTotals, saved as
     * WithHoldingMoney.
     */
    private double taxAmount = 0.0;
    private String shipDate = "";
    /**
     * Total after credit and withholding but before payments. It is shown in the total row, saved
     * as BalanceDueOriginal and passed to the PDF as the original balance.
     */
    private double taxAmount2 = 0.0;
    private String taxOneAbbr = "";
    private String taxTwoAbbr = "";
    private String deductedAbbr = "";
    private String withholdingAbbr = "";
    private double withholdingPercent = 0.0;
    private double discountPercent = 0.0;
    private double deductedPercent = 0.0;
    /**
     * Folder the saved invoice belongs to, chosen in saveInvoice from the currentFragmentIndex,
     * invoice_trash_folder and invoice_folder_id preferences.
     */
    private String belongFolderID = "";
    private boolean isSelected = false;
    /**
     * Payment records for this invoice, reloaded from the database by updatePaidAmount. A
     * non-empty list marks the saved invoice as partial and lets updateTotals mark a fully paid
     * invoice as Paid.
     */
    private ArrayList<PayHistoryDao> payHistories = new ArrayList<>();
    private ArrayList<String> clientNames = new ArrayList<>();
    private ArrayList<Long> reminderTimes = new ArrayList<>();
    /**
     * Stays 0 in the shown code, so when no earlier document of the type exists onCreate numbers
     * the first one as the prefix plus 1, for example "INV1".
     */
    private long lastInvoiceNumber = 0L;
    private String invoiceType = "";
    private String invoicePrefix = "";
    private String paidAmountText = "";
    private String clientEmailText = "";
    private String clientAddressText = "";
    private String balanceString = "";
    private String taxValueText = "";
    private String itemsText = "";
    protected String paymentInfoText = "";
    private String sortDate = "";
    private long createdTime = 0L;
    private String invoiceNumber = "";
    private String payPalLabel = "";
    private String numberPrefix = "INV";
    int pageIndex = 0;
    /**
     * Left true by updateTotals unless some line has a non-zero discount; it is passed to the PDF
     * data as ShowItemDiscount.
     */
    private boolean isVisible = true;
    private String sentStatus = "";
    private boolean isExpandedState = true;
    private String invoiceTitleText = "";
    /**
     * Note text shown under the items and printed on the PDF. onCreate loads the default comment
     * for the type, and the notes screen replaces it.
     */
    private String invoiceComment = "";
    private int currentTaxType = 1;
    private String taxOneInclusiveFlag = "NO";
    private String taxTwoInclusiveFlag = "NO";
    private boolean useSubTaxTwo = false;
    private double taxableAmountOne = 0.0;
    private double taxableAmountTwo = 0.0;
    /**
     * First tax amount for tax type 1, computed by updateTotals, rounded for the PDF data and
     * saved as InvTaxOneTotal.
     */
    private double invTaxOneTotal = 0.0;
    private double invTaxTwoTotal = 0.0;
    boolean isFirstLoad = true;
    boolean isClientListExpanded = true;
    private String footerText = "";
    private String clientCompanyName = "";
    private String paymentInfoNote = "";
    private String makeChequesAddress = "";
    private String beneficiaryName = "";
    private String bankName = "";
    private String beneficiaryAccount = "";
    private String swiftCode = "";
    private int paymentMethodType = 1;
    private int templateIndex = 1;
    private int colorIndex = 1;
    private long lastClickTime = 0L;
    private int scrollOffset = 0;
    private int appBarOffset = 0;
    private int maxImageSize;
    private double remainingBalance;
    private String pdfPath;
    private String pdfName;
    private ArrayList<ExpensesDao> expenses;
    private Handler autoSaveHandler;
    private String constantPage;
    private String emailSubject;
    private ArrayList<ClientDao> clients;
    private ClientDao selectedClient;
    long lastSaveTime;
    private ActivityResultLauncher<Intent> addItemLauncher;
    private ActivityResultLauncher<Intent> paymentInfoLauncher;
    int selectedPosition;
    private ActivityResultLauncher<Intent> taxLauncher;
    private ActivityResultLauncher<Intent> discountLauncher;
    private ActivityResultLauncher<Intent> addAttachmentLauncher;
    private ActivityResultLauncher<Intent> logoLauncher;
    private ActivityResultLauncher<Intent> photoLauncher;
    private ActivityResultLauncher<Intent> cameraLauncher;
    private ActivityResultLauncher<Intent> pdfStyleLauncher;
    private ActivityResultLauncher<Intent> clientLauncher;
    private ActivityResultLauncher<Intent> shippingLauncher;
    private ActivityResultLauncher<Intent> termsLauncher;
    private ActivityResultLauncher<Intent> notesLauncher;
    private ActivityResultLauncher<Intent> signatureLauncher;
    private ActivityResultLauncher<Intent> paymentLauncher;
    private ActivityResultLauncher<Intent> expenseLauncher;
    private ActivityResultLauncher<Intent> timeLauncher;
    private OnItemClickListener itemMenuCreator;
    private SwipeMenuCreator itemMoveListener;
    private com.yanzhenjie.recyclerview.swipe.OnItemMenuClickListener itemMenuClickListener;
    private OnItemClickListener clientMenuCreator;
    /**
     * Handles item row moves in itemList; initView registers it with setOnItemMoveListener.
     */
    private ItemTouchStateListener dragListener;
    /**
     * True while an item row is lifted for dragging; dragStateListener sets and clears it.
     */
    boolean isDragging;
    private SwipeListener dragStateListener;
    private com.yanzhenjie.recyclerview.swipe.OnItemMenuClickListener clientMenuClickListener;
    private OnItemClickListener attachmentMenuCreator;
    private com.yanzhenjie.recyclerview.swipe.OnItemMenuClickListener attachmentMenuClickListener;
    private ActivityResultLauncher<Intent> previewLauncher;
    private ActivityResultLauncher<Intent> sendLauncher;
    private RelativeLayout extraLayout;
    private ConstraintLayout clientLayout;
    private RelativeLayout attachmentLayout2;
    private TextView creditText;
    private String invoiceStatus;

    private double totalAmount = 0.0;
    /**
     * Fixed discount amount, used only when discountType is 0; the discount screen returns it
     * under "Discount".
     */
    private double discountAmount = 0.0;
    /**
     * Shipping method, tracking number and FOB text from the shipping screen; they are printed on
     * the PDF and saved with the invoice.
     */
    private String shipVia = "";
    private String shipTracking = "";
    private String shipFob = "";

    /**
     * Line entries shown in itemList. refreshLogs points this at app.newInvoiceLogs, so changes
     * made here are changes to the application's list, and saving or discarding clears it. Each
     * index matches the same index in items.
     */
    private ArrayList<LogsDao> logs;
    /**
     * ItemsDao list kept parallel to logs. The drag and swipe-removal code swaps and removes
     * entries in both lists at the same index, and saveInvoice and cleanUpAndFinish read
     * items.get(i) for the line at logs.get(i).
     */
    private ArrayList<ItemsDao> items;
    private boolean hasClient = false;
    private ArrayList<Long> selectedIds = new ArrayList<>();

    /**
     * File path of the signature image, or "" for none. saveInvoice moves the file to
     * "<invoiceId>_sign.png" in the user's image folder, and cleanUpAndFinish deletes it when the
     * document is discarded.
     */
    private String invoiceSignature;

    /**
     * Application object shared with the other screens. Several lists on it, such as
     * newInvoiceLogs, newInvoiceItems, attachmentDaos and multipleExensesImageMap, carry state
     * between this screen and the screens it opens.
     */
    private MyApplication app;

    /**
     * Tax mode: 1 taxes the whole invoice with one or two taxes and optional withholding, 2
     * subtracts a deducted tax, 3 taxes each line by its own percent, and any other value shows no
     * tax. saveInvoice stores 0 as 4.
     */
    private int taxType = 1;

    /**
     * "YES" when the first tax is already inside the prices, "NO" otherwise; taxTwoInclusive does
     * the same for the second tax. onCreate sets them from the ISFIRSTINCLUSIVE and
     * ISSECONDINCLUSIVE preferences.
     */
    private String taxOneInclusive = "NO";
    private String taxTwoInclusive = "NO";
    /**
     * Holds the second tax amount for tax type 1, set by updateTotals; it goes into the PDF data
     * and is saved as InvTaxTwoTotal.
     */
    private double balanceDue2 = 0.00;
    /**
     * For tax type 3, true when line prices already include their tax, so the tax is backed out of
     * each line instead of added on top.
     */
    private boolean perItemInclusive = false;
    private String poNumber = "";

    /**
     * True when updateTotals found an invoice fully paid; saveInvoice then stores the status
     * "Paid" whatever status holds.
     */
    boolean isChanged = false;
    private TextView actionView;
    private String chequePayee = "";
    /**
     * 1 prints the bank transfer details on the PDF and shows the "on" switch image, other values
     * hide them; showCheques does the same for the cheque details.
     */
    private int showBankTransfer = 1;
    private int showCheques = 1;
    private final int requestCode = 1236;
    int clientLayoutWidth = 0;
    private SwipeRecyclerView itemList;
    /**
     * Folder where CameraActivity writes the raw photo. makefolder points it at the
     * InvoiceOriginalImage folder, and onDestroy sets it to null.
     */
    private File cameraDir;
    private ActivityResultLauncher<Intent> creditLauncher;
    private String lastSubtitle = "";
    private ActivityResultLauncher<Intent> albumLauncher;
    private ActivityResultLauncher<Intent> galleryLauncher;
    private ActivityResultLauncher<Intent> attachmentActionLauncher;
    /**
     * Unbilled time records loaded in onResume. saveInvoice marks those whose ID matches a Time
     * line as Billed, and cleanUpAndFinish returns them to Unbilled or Waitbilled.
     */
    private ArrayList<MyTimeDao> timeEntries = new ArrayList<>();
    /**
     * Unbilled expense records loaded in onResume and matched against the comma-joined IDs of
     * Expense lines on save or discard.
     */
    private ArrayList<ExpensesDao> expenseEntries = new ArrayList<>();
    private ActivityResultLauncher<Intent> filterLauncher;
    private ActivityResultLauncher<Intent> cropLauncher;
    private ActivityResultLauncher<Intent> attachmentLauncher;
    private SwipeMenuCreator swipeMenuCreator;
    private OnItemClickListener attachmentClickListener;

    /**
     * Counts refusals in importPendingImages; on the second refusal in a row the queued images are
     * dropped.
     */
    int pendingAction = 0;


    /**
     * Constructed while the activity object is built, so it is bound to the looper of the thread
     * creating the activity. Background PDF threads post their result codes here, and
     * handleMessage runs them on that thread.
     */
    private Handler handler = new Handler(this);
    /**
     * Picks what handleMessage does with a freshly rendered PDF for code 100: 1 e-mails it, 2
     * prints it.
     */
    private int selectedIndex = 1;
    /**
     * ID of the time or expense record this screen was opened from, read from the
     * Invoice_to_ExpenseAndTime extra. When a billed or released record matches it, that record's
     * detail screen opens after saving or discarding.
     */
    private String selectedItemId = "";
    private String searchText = "";
    private ArrayList<ClientDao> clientList2 = new ArrayList<>();
    private ClientDao editingClient = null;
    /**
     * True while the PDF preview covers the editor. showLoadingState sets it and closing the
     * preview clears it; onResume skips reloading while it is set.
     */
    private boolean isEditing = false;
    /**
     * Flipped by each tap on the PDF. While true the preview top bar is shown and loadPdf uses the
     * wide page margins.
     */
    private Boolean isSaved = Boolean.TRUE;
    private HashMap<String, ClientDao> clientMap = new HashMap<>();
    /**
     * Holds the first payment's date for the PDF data. It keeps its previous value when there are
     * no payments.
     */
    private String lastClientKey = "";
    /**
     * Whole days between the invoice date and the due date, computed by refreshFromPreferences for
     * invoices.
     */
    long dueDayDifference = 0L;

    /**
     * Builds the PDF data, renders it with the generator chosen by the setting_defaultstyle
     * preference, then posts 101 when the generator left a message and 100 so handleMessage
     * e-mails or prints the file. Any exception posts 102 instead. It reports back only through
     * handler messages.
     */
    private Runnable autoSaveTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Cleared before rendering so a message left by an earlier run does not trigger a
                // 101 toast this time.
                app.setPdfMessage("");
                buildDrawViewData();

                // The style preference is read with the same "CLASSIC" default in every branch, so
                // an unset style draws with ClassicStylePreview. An unknown style value draws
                // nothing but still posts the success code.
                if ("CLASSIC".equals(prefs.getString("setting_defaultstyle", "CLASSIC"))) {
                    new ClassicStylePreview(activity, app.getDrawViewDataDao(), app).generatePdf(activity);
                } else if ("TYPEWRITER".equals(prefs.getString("setting_defaultstyle", "CLASSIC"))) {
                    new InvoicePdfGenerator(activity, app.getDrawViewDataDao(), app).generatePdf(activity);
                } else if ("SQUARES".equals(prefs.getString("setting_defaultstyle", "CLASSIC"))) {
                    new InvoicePdfWriter2(activity, app.getDrawViewDataDao(), app).generatePdf(activity);
                } else if ("LINES".equals(prefs.getString("setting_defaultstyle", "CLASSIC"))) {
                    new InvoicePdfWriter(activity, app.getDrawViewDataDao(), app).generate(activity);
                } else if ("SIMPLE".equals(prefs.getString("setting_defaultstyle", "CLASSIC"))) {
                    new InvoicePdfGenerator2(activity, app.getDrawViewDataDao(), app).generatePdf(activity);
                }

                // A generator that hits a problem leaves text in the PDF message; 101 shows it as
                // a toast, and the success code still follows.
                if (!"".equals(app.getPdfMessage())) {
                    Message m = new Message();
                    m.what = 101;
                    handler.sendMessage(m);
                }

                Message m = new Message();
                m.what = 100;
                handler.sendMessage(m);
            } catch (Exception e) {
                e.printStackTrace();
                Message m = new Message();
                m.what = 102;
                handler.sendMessage(m);
            }
        }
    };

    /**
     * Same rendering steps as autoSaveTask, but success posts 1001 so handleMessage loads the new
     * file into the preview instead of sharing it. showLoadingState and the template and logo
     * callbacks start it on a new Thread.
     */
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                app.setPdfMessage("");
                buildDrawViewData();

                if ("CLASSIC".equals(prefs.getString("setting_defaultstyle", "CLASSIC"))) {
                    new ClassicStylePreview(activity, app.getDrawViewDataDao(), app).generatePdf(activity);
                } else if ("TYPEWRITER".equals(prefs.getString("setting_defaultstyle", "CLASSIC"))) {
                    new InvoicePdfGenerator(activity, app.getDrawViewDataDao(), app).generatePdf(activity);
                } else if ("SQUARES".equals(prefs.getString("setting_defaultstyle", "CLASSIC"))) {
                    new InvoicePdfWriter2(activity, app.getDrawViewDataDao(), app).generatePdf(activity);
                } else if ("LINES".equals(prefs.getString("setting_defaultstyle", "CLASSIC"))) {
                    new InvoicePdfWriter(activity, app.getDrawViewDataDao(), app).generate(activity);
                } else if ("SIMPLE".equals(prefs.getString("setting_defaultstyle", "CLASSIC"))) {
                    new InvoicePdfGenerator2(activity, app.getDrawViewDataDao(), app).generatePdf(activity);
                }

                if (!"".equals(app.getPdfMessage())) {
                    Message m = new Message();
                    m.what = 101;
                    handler.sendMessage(m);
                }

                Message m = new Message();
                m.what = 1001;
                handler.sendMessage(m);
            } catch (Exception e) {
                e.printStackTrace();
                Message m = new Message();
                m.what = 102;
                handler.sendMessage(m);
            }
        }
    };

    /**
     * Registers every ActivityResultLauncher. Doing this while the activity is constructed
     * satisfies the rule that launchers are registered before the activity is started. Callbacks
     * that launch another launcher read that field only when they run, so the order of
     * registration here does not matter.
     */
    public NewInvoicesActivity() {
        // After the number and date screen returns, the header, dates, terms and status are
        // rebuilt from the preferences, which is where refreshFromPreferences reads them.
        timeSelectLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // Every callback in this constructor ignores cancelled results and results without
                // data, so backing out of a child screen leaves the document unchanged.
                if (result == null || result.getResultCode() != RESULT_OK) {
                    return;
                }

                if (result.getData() == null) {
                    return;
                }
                refreshFromPreferences();
            }
        });

        //初始化 编辑Client的回调
        cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result == null || result.getResultCode() != RESULT_OK) {
                    return;
                }

                if (result.getData() == null) {
                    return;
                }
                boolean isRemove = result.getData().getBooleanExtra("Client_isRemove", false);
                if (isRemove) {
                    client = null;
                    clientSelected = false;
                    clientLayout.setVisibility(View.VISIBLE);
                    clientList.setVisibility(View.GONE);
                }
            }
        });


        //初始化 添加expense图片附件的回调
        addItemLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result == null || result.getResultCode() != RESULT_OK) {
                    return;
                }

                if (result.getData() == null) {
                    return;
                }

                ArrayList<String> stringArrayList = new ArrayList<>();
                stringArrayList.clear();
                Bundle extras = result.getData().getExtras();
                stringArrayList.addAll(extras.getStringArrayList("expenseimages"));

                if (stringArrayList.size() > 0) {
                    for (int i = 0; i < stringArrayList.size(); i++) {
                        // The cap is checked per path, so with 2 attachments and 5 paths only the
                        // first 2 paths are added before the count reaches 4.
                        if (attachments.size() < 4) {
                            // nextImageName must run before the file is written, because it sets
                            // the static imageFileName used for the saved copy and for imageUri.
                            nextImageName();
                            File file = new File(stringArrayList.get(i));
                            Uri file_Uri = Uri.fromFile(file);
                            Bitmap currentBitmap = AppUtils.loadBitmap(activity, file_Uri, app);
                            Bitmap decodeBitmap = BitmapUtils.scaleBitmap(currentBitmap, 800, 800);
                            BitmapUtils.saveBitmap(decodeBitmap, downloadPath, "/" + imageFileName);
                            imageUri = Uri.fromFile(new File(downloadPath, "/" + imageFileName));
                            if (imageUri != null) {
                                // Type 4 makes addAttachment skip the detail screen, so a batch of
                                // images does not open one screen per image.
                                addAttachment(4);
                            }
                            if (decodeBitmap != null && decodeBitmap.isRecycled()) {
                                decodeBitmap.recycle();
                                System.gc();
                            }
                        }
                    }
                }
            }
        });

        //初始化 discount的回调
        discountLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result == null || result.getResultCode() != RESULT_OK) {
                    return;
                }

                if (result.getData() == null) {
                    return;
                }
                discountAmount = result.getData().getDoubleExtra("Discount", 0.00);
                discountPercent = result.getData().getDoubleExtra("DiscountPercent", 0.00);
                discountType = result.getData().getIntExtra("IsUseDiscountPercent", 0);
                // For invoices refreshFromPreferences runs after updateTotals and rewrites status
                // as Open or Overdue, which is why saveInvoice checks isChanged to store Paid.
                updateTotals();
                refreshFromPreferences();
            }
        });

        //初始化 Tax的回调
        taxLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result == null || result.getResultCode() != RESULT_OK) {
                    return;
                }

                if (result.getData() == null) {
                    return;
                }
                Bundle bundle = result.getData().getExtras();
                TaxDao taxDao = (TaxDao) bundle.getSerializable("TaxDao");
                taxType = taxDao.getTaxtype();
                taxOneAbbr = taxDao.getTaxOneAbbrb();
                taxTwoAbbr = taxDao.getTaxTwoAbbrb();
                // vatValue receives the first tax rate and taxValue the second, both in percent.
                vatValue = taxDao.getTaxOnevalue();
                taxValue = taxDao.getTaxTwovalue();

                withholdingPercent = taxDao.getWithholdingvalue();
                withholdingAbbr = taxDao.getWithholdingAbbrb();

                taxOneInclusive = taxDao.getOnetaxinclusive();
                taxTwoInclusive = taxDao.getTwotaxinclusive();
                useSubTaxTwo = taxDao.isInvUseSubTaxTwo();
                useWithholding = taxDao.isInvUseWithHolding();
                deductedAbbr = taxDao.getInvDeductedAbbr();
                deductedPercent = taxDao.getInvDeductedTax();
                perItemInclusive = taxDao.isInvPerItemInclusive();

                // apply writes the preference in the background, while reads through prefs see the
                // new value at once.
                prefsEditor.putInt("currenttaxtype", taxType).apply();
                updateTotals();
                refreshFromPreferences();
            }
        });

        //初始化 payment info 的回调
        paymentInfoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result == null || result.getResultCode() != RESULT_OK) {
                    return;
                }

                if (result.getData() == null) {
                    return;
                }

                Bundle bundle = result.getData().getExtras();
                InvoiceDao invoiceDao = (InvoiceDao) bundle.getSerializable("PaymentInfoInvoiceDao");
                payPalAddress = invoiceDao.getInvPayPalAddress();
                chequePayee = invoiceDao.getInvMakeChequesName();
                paymentInfoNote = invoiceDao.getInvPaymentInfoNote();
                bankName = invoiceDao.getInvBankName();
                beneficiaryName = invoiceDao.getInvBeneficiaryName();
                beneficiaryAccount = invoiceDao.getInvBeneficiaryAccountNumber();
                makeChequesAddress = invoiceDao.getInvMakeChequesAddress();

                showPayPal = invoiceDao.getInvIsShowPayPalOn();
                showBankTransfer = invoiceDao.getInvIsShowBankTransferOn();
                showCheques = invoiceDao.getInvIsShowChequesOn();

                refreshPaymentViews();
            }
        });


        //初始化 添加或者删除 shipping 金额的回调
        shippingLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result == null || result.getResultCode() != RESULT_OK) {
                    return;
                }

                if (result.getData() == null) {
                    return;
                }

                Bundle bundle = result.getData().getExtras();
                ShippingDao shippingDao = (ShippingDao) bundle.getSerializable("SHIPPINGDAO");
                if (!"".equals(shippingDao.getShippingMoney())) {
                    shippingAmount = Double.parseDouble(shippingDao.getShippingMoney());
                } else {
                    shippingAmount = 0.00;
                }
                shipDate = shippingDao.getShipDate();
                shipFob = shippingDao.getShipFOB();
                shipTracking = shippingDao.getShipTracking();
                shipVia = shippingDao.getShipVia();

                if (app.isEditing()) {
                    app.setEditing(false);
                }
                updateTotals();
                refreshFromPreferences();
            }
        });


        //初始化 添加或者删除 credit 金额的回调
        creditLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result == null || result.getResultCode() != RESULT_OK) {
                    return;
                }

                if (result.getData() == null) {
                    return;
                }
                adjustment = result.getData().getDoubleExtra("Credit", 0.00);
                creditText.setText(AppUtils.formatWithSymbol(currencySymbol, AppUtils.formatAmount(Double.valueOf(adjustment))));
                updateTotals();
                refreshFromPreferences();
            }
        });

        // After the payment screen, payments are reloaded from the database by invoiceId rather
        // than read from the result, so amountPaid then equals the stored payments.
        // latestPaymentDate feeds the paid-on text and the PDF.
        paymentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result == null || result.getResultCode() != RESULT_OK) {
                    return;
                }

                if (result.getData() == null) {
                    return;
                }

                latestPaymentDate = result.getData().getLongExtra("latestPaymentDate", 0);
                updatePaidAmount();
                updateTotals();
                refreshFromPreferences();
            }
        });

        //初始化 添加notes 的回调
        notesLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result == null || result.getResultCode() != RESULT_OK) {
                    return;
                }

                if (result.getData() == null) {
                    return;
                }

                invoiceComment = result.getData().getStringExtra("invoice_Notes");
                noteText.setText(invoiceComment);
            }
        });

        //初始化 拍照的回调
        albumLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result == null || result.getResultCode() != RESULT_OK) {
                    return;
                }

                if (result.getData() == null) {
                    return;
                }
                File file = new File(cameraDir + "/" + imageFileName);
                File imageFile = new File(downloadFolder, imageFileName);
                if (imageFile.exists()) {
                    imageFile.delete();
                }

                prefsEditor.putInt("image", 5);
                prefsEditor.commit();

                Intent intent = new Intent(activity, CropActivity.class);
                intent.setData(Uri.fromFile(file));
                intent.putExtra("photo_path", imageFile.getAbsolutePath());
                intent.putExtra("activity_source", 1);
                intent.putExtra("source_type", 1);
                cropLauncher.launch(intent);
            }
        });

        //初始化 图库选择的回调
        galleryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result == null || result.getResultCode() != RESULT_OK) {
                    return;
                }

                if (result.getData() == null) {
                    return;
                }

                try {
                    File file = new File(downloadFolder, imageFileName);
                    if (file.exists()) {
                        file.delete();
                    }
                    prefsEditor.putInt("image", 5);
                    prefsEditor.commit();

                    Intent intent = new Intent(activity, CropActivity.class);
                    intent.setData(result.getData().getData());
                    intent.putExtra("photo_path", file.getAbsolutePath());
                    intent.putExtra("activity_source", 1);
                    intent.putExtra("source_type", 2);
                    cropLauncher.launch(intent);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });

        //初始化 选择Attachment方式的回调
        attachmentActionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result == null || result.getResultCode() != RESULT_OK) {
                    return;
                }
                if (result.getData() == null) {
                    return;
                }
                File imageFIle = new File(cameraDir + "/" + imageFileName);

                prefsEditor.putInt("image", 4);
                prefsEditor.commit();

                AppLog.logDebug("readPictureDegree222222:" + BitmapUtils.readPictureDegree(imageFIle.getAbsolutePath()));
                Intent intent = new Intent(activity, CropActivity.class);
                int type = result.getData().getIntExtra("Album_or_Camera", 0);
                if (type == 0) {
                    intent.setData(Uri.fromFile(imageFIle));
                } else {
                    // FLAG_GRANT_READ_URI_PERMISSION passes this activity's read access to the
                    // returned content URI on to CropActivity.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setData(result.getData().getData());
                }
                intent.putExtra("photo_path", imageFIle.getAbsolutePath());
                intent.putExtra("activity_source", 1);
                intent.putExtra("source_type", 0);
                filterLauncher.launch(intent);
            }
        });

        //初始化fillter 回调
        filterLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result == null || result.getResultCode() != RESULT_OK) {
                    return;
                }

                if (result.getData() == null) {
                    return;
                }
                File imageFIle = new File(cameraDir + "/" + imageFileName);
                File newImageFile = new File(downloadFolder, imageFileName);
                // A stale file with the same name is removed first so the output path starts
                // empty.
                if (newImageFile.exists()) {
                    newImageFile.delete();
                }
                AppLog.logDebug("readPictureDegree1111:" + BitmapUtils.readPictureDegree(imageFIle.getAbsolutePath()));
                Intent intent2 = new Intent(activity, FilterPreviewActivity.class);
                intent2.putExtra("original_imagePath", imageFIle.getAbsolutePath());
                intent2.putExtra("imagePath", newImageFile.getAbsolutePath());

                cropLauncher.launch(intent2);
            }
        });

        //初始化 裁切回调
        cropLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result == null || result.getResultCode() != RESULT_OK) {
                    return;
                }

                if (result.getData() == null) {
                    return;
                }

                int type = result.getData().getIntExtra("source_type", 0);

                imageUri = Uri.fromFile(new File(downloadFolder, imageFileName));
                if (type == 0) {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_ATTTACHMENT_SCAN");
                } else if (type == 1) {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_ATTTACHMENT_TAKEPHOTO");
                } else if (type == 2) {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_ATTTACHMENT_CHOOSEPHOTO");
                }

                if (imageUri != null) {
                    addAttachment(type);
                }
            }
        });

        //初始化 查看附件并修改的回调
        attachmentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result == null || result.getResultCode() != RESULT_OK) {
                    return;
                }

                if (result.getData() == null) {
                    return;
                }
                AttachmentDao attachmentDao = (AttachmentDao) result.getData().getSerializableExtra("AttachmentDao");
                int position = result.getData().getIntExtra("Attachment_Position", 0);
                boolean isRemove = result.getData().getBooleanExtra("isRemove_Attachment", false);
                if (!isRemove) {
                    // The size check keeps a position that no longer exists from replacing
                    // anything.
                    if (attachmentDao != null && attachments.size() > position) {
                        attachments.set(position, attachmentDao);
                    }
                } else {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_ATTTACHMENT_REMOVE");
                    File file = new File(attachments.get(position).getImagePath());
                    file.delete();
                    Picasso.with(activity).invalidate("file://"
                            + attachments.get(position).getImagePath());
                    attachments.remove(position);
                }
                refreshAttachments();
            }
        });

        //初始化 签名的回调
        signatureLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result == null || result.getResultCode() != RESULT_OK) {
                    return;
                }

                if (result.getData() == null) {
                    return;
                }
                String sign = result.getData().getStringExtra("sign_invoiceSign");
                result.getData().getIntExtra("sign_source", 0);
                if (sign == null) {
                    sign = "";
                }
                if (invoiceSignature == null) {
                    invoiceSignature = "";
                }
                if ("".equals(invoiceSignature) && !invoiceSignature.equals(sign)) {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_SIGN");
                } else if (!"".equals(invoiceSignature) && !invoiceSignature.equals(sign)) {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_SIGN_REMOVE");
                }
                invoiceSignature = sign;
                loadImagePreview(invoiceSignature);
            }
        });

        // Tap on the chosen client row: opens Invoice_EditClientActivity with the current client,
        // and the result comes back to cameraLauncher.
        clientClickListener = new OnItemClickListener() {
            @Override
            public void b(View view, int adapterPosition) {
                // AppUtils.isAllowed gates every row tap here, so a blocked tap does nothing.
                if (!AppUtils.isAllowed()) {
                    return;
                }
                // With no client there is nothing to edit, so the tap is dropped.
                if (client == null) {
                    return;
                }
                Intent intent = new Intent(activity, Invoice_EditClientActivity.class);
                intent.putExtra("EXSIT_CLIENTDAO", client);
                cameraLauncher.launch(intent);
            }
        };

        // One creator serves the client, item and attachment lists, so all three get the same
        // single right-side menu item built with the dp_70 dimension.
        swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu swipeLeftMenu,
                                     SwipeMenu swipeRightMenu, int viewType) {
                int width = getResources().getDimensionPixelSize(R.dimen.dp_70);

                com.yanzhenjie.recyclerview.swipe.SwipeMenuItem addItem = new com.yanzhenjie.recyclerview.swipe.SwipeMenuItem(activity).n(2131231004
                ).r(width).m(-1);
                swipeRightMenu.a(addItem);
            }
        };

        // Swipe-menu press on the client row. Only the value -1 from the bridge removes the
        // client: it clears client, clientSelected and the client held by the application, and
        // shows the add-client row again.
        clientMenuClickListener = new com.yanzhenjie.recyclerview.swipe.OnItemMenuClickListener() {
            @Override
            public void a(SwipeMenuBridge menuBridge, int adapterPosition) {
                menuBridge.a();
                int direction = menuBridge.b();
                menuBridge.c();
                if (direction == -1) {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_CLIENT_REMOVE");

                    client = null;
                    clientSelected = false;
                    app.setClientDao(null);
                    clientLayout.setVisibility(View.VISIBLE);
                    clientList.setVisibility(View.GONE);

                }
            }
        };

        // Tap on an item row opens Invoice_ItemsAmountActivity for that position in new-document
        // mode, with new_or_edit_invoice 0 and IsAddOrDetail 1.
        itemClickListener = new OnItemClickListener() {
            @Override
            public void b(View view, int adapterPosition) {
                if (!AppUtils.isAllowed()) {
                    return;
                }
                // Positions at or past the end of logs are ignored.
                if (adapterPosition >= logs.size()) {
                    return;
                }
                // Copied invoices keep their logs in editInvoiceLogs, others in newInvoiceLogs;
                // the row is looked up by the same position.
                if (prefs.getBoolean("current_invoice_isCopy", false)) {
                    app.editInvoiceLogs.get(adapterPosition).getLogStatus();
                } else {
                    app.newInvoiceLogs.get(adapterPosition).getLogStatus();
                }
                Intent intent = new Intent(activity, Invoice_ItemsAmountActivity.class);
                intent.putExtra("logsPosition", adapterPosition);
                intent.putExtra("new_or_edit_invoice", 0);
                intent.putExtra("IsAddOrDetail", 1);
                startActivity(intent);
            }
        };

        // canDropOver performs the move itself. Positions are adapter positions minus itemList's
        // header count, and logs and items are swapped together so each line keeps its ItemsDao.
        // Example: with no headers, dragging row 2 over row 1 swaps entries 2 and 1 in both lists.
        dragListener = new ItemTouchStateListener() {
            @Override
            public boolean canDropOver(RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
                // Rows of different view types never swap.
                if (current.getItemViewType() != target.getItemViewType()) return false;
                int currentPosition = current.getAdapterPosition() - itemList.getHeaderCount();
                int targetPosition = target.getAdapterPosition() - itemList.getHeaderCount();
                Collections.swap(logs, currentPosition, targetPosition);
                Collections.swap(items, currentPosition, targetPosition);
                if (logsAdapter != null) {
                    logsAdapter.notifyItemMoved(currentPosition, targetPosition);
                }
                return true;
            }

            @Override
            public void onItemReleased(RecyclerView.ViewHolder myViewHolder) {

            }
        };

        // Starts false; dragStateListener sets it when a drag begins and clears it when it ends.
        isDragging = false;
        // State 2 lifts the dragged row with elevation 30 and a highlight colour and calls
        // setIsmove(true) on scrollView; state 0 undoes both and posts message 0 so totals are
        // recomputed after the drop.
        dragStateListener = new SwipeListener() {
            @Override
            public void onSwiped(RecyclerView.ViewHolder myViewHolder, int states) {
                if (states == 2) {
                    isDragging = true;
                    scrollView.setIsmove(true);
                    myViewHolder.itemView.setElevation(30);
                    myViewHolder.itemView.setBackgroundColor(ContextCompat.getColor(NewInvoicesActivity.this, R.color.invoice_details_biao));
                } else if (states == 0) {
                    isDragging = false;
                    scrollView.setIsmove(false);
                    // Message 0 reruns updateTotals and refreshFromPreferences through
                    // handleMessage on the handler's thread.
                    handler.sendEmptyMessage(0);
                    myViewHolder.itemView.setElevation(0);
                    ViewCompat.setBackground(myViewHolder.itemView, ContextCompat.getDrawable(NewInvoicesActivity.this, R.color.white));
                }
            }
        };


        // Swipe-menu press on an item row; the value -1 removes the line. Time and expense lines
        // first return their records to the unbilled pool: records with a client become Unbilled,
        // records without one become Waitbilled.
        itemMenuClickListener = new com.yanzhenjie.recyclerview.swipe.OnItemMenuClickListener() {
            @Override
            public void a(SwipeMenuBridge menuBridge, int adapterPosition) {
                menuBridge.a();
                int direction = menuBridge.b();
                menuBridge.c();
                if (direction == -1) {
                    if (logs.get(adapterPosition).getLogStatus() == null || "Item".equals(logs.get(adapterPosition).getLogStatus())) {
                        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_ITEM_REMOVE");
                    } else if ("Time".equals(logs.get(adapterPosition).getLogStatus())) {
                        //如果是time 删除
                        if (items.get(adapterPosition).getItemsDBID() != null && !"".equals(items.get(adapterPosition).getItemsDBID())) {
                            // The time record is read from the database by its ID rather than
                            // taken from timeEntries.
                            MyTimeDao myTimeDao = app.getDatabaseAccess().getTimeById(items.get(adapterPosition).getItemsDBID());
                            if (myTimeDao.getWhichClient() == null || "".equals(myTimeDao.getWhichClient())) {
                                myTimeDao.setStatus("Waitbilled");
                                dataManager.updateTime(myTimeDao);
                            } else {
                                myTimeDao.setStatus("Unbilled");
                                dataManager.updateTime(myTimeDao);
                            }

                        }
                        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_TIME_REMOVE");

                    } else if ("Expense".equals(logs.get(adapterPosition).getLogStatus())) {
                        //如果是expense 删除
                        if (items.get(adapterPosition).getItemsDBID() != null && !"".equals(items.get(adapterPosition).getItemsDBID())) {
                            // Expense lines may hold several record IDs joined by commas, for
                            // example "e1,e2"; each non-empty ID is loaded and released.
                            String[] dbids = items.get(adapterPosition).getItemsDBID().split(",");
                            for (int j = 0; dbids.length > j; j++) {
                                if (dbids[j] != null && !"".equals(dbids[j])) {
                                    ExpensesDao expensesDao = app.getDatabaseAccess().getExpenseById(dbids[j]);
                                    if (expensesDao.getWhichClient() == null || "".equals(expensesDao.getWhichClient())) {
                                        expensesDao.setStatus("Waitbilled");
                                        dataManager.updateExpense(expensesDao);

                                    } else {
                                        expensesDao.setStatus("Unbilled");
                                        dataManager.updateExpense(expensesDao);
                                    }

                                }
                            }
                        }
                    }

                    // logs and items lose the same index so they stay aligned, the adapter
                    // animates the removal, and message 0 recomputes totals.
                    logs.remove(adapterPosition);
                    items.remove(adapterPosition);
                    if (logsAdapter != null) {
                        logsAdapter.notifyItemRemoved(adapterPosition);
                    }
                    handler.sendEmptyMessage(0);
                }
            }
        };

        // Tap on an attachment opens its detail screen.
        attachmentClickListener = new OnItemClickListener() {
            @Override
            public void b(View view, int adapterPosition) {
                if (!AppUtils.isAllowed()) {
                    return;
                }
                // An empty list means there is no attachment to open.
                if (attachments.size() <= 0) {
                    return;
                }
                openAttachmentDetails(adapterPosition);

            }
        };

        // Swipe-menu removal of an attachment: deletes its image file, drops Picasso's cached
        // copy, removes the entry and redraws the list.
        attachmentMenuClickListener = new com.yanzhenjie.recyclerview.swipe.OnItemMenuClickListener() {
            @Override
            public void a(SwipeMenuBridge menuBridge, int adapterPosition) {
                menuBridge.a();
                int direction = menuBridge.b();
                menuBridge.c();
                if (direction == -1) {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_ATTTACHMENT_REMOVE");
                    File file = new File(attachments.get(adapterPosition).getImagePath());
                    file.delete();
                    Picasso.with(activity).invalidate("file://"
                            + attachments.get(adapterPosition).getImagePath());
                    // Later attachments keep their names, so "Attachment #3" can remain after #2
                    // is removed.
                    attachments.remove(adapterPosition);
                    refreshAttachments();
                }
            }
        };

        // After a template is picked, logs which one (index 0 to 4) and regenerates the preview:
        // startSpinner shows the overlay and loadRunnable renders on a new thread, ending with
        // 1001 to load the file.
        pdfStyleLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result == null || result.getResultCode() != RESULT_OK) {
                    return;
                }

                if (result.getData() == null) {
                    return;
                }
                int index = result.getData().getIntExtra("TEMPLATE_Index", 0);
                switch (index) {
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
                    default:
                        break;
                }
                startSpinner();
                Thread thread = new Thread(loadRunnable);
                thread.start();
            }
        });

        // After the logo screen, logs how the logo was set (AddLogoType 1 to 4) and whether
        // is_showLogo is on, then regenerates the preview the same way as pdfStyleLauncher.
        logoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result == null || result.getResultCode() != RESULT_OK) {
                    return;
                }

                if (result.getData() == null) {
                    return;
                }
                int addLogoType = result.getData().getIntExtra("AddLogoType", 0);
                switch (addLogoType) {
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
                    default:
                        break;
                }

                if (prefs.getBoolean("is_showLogo", false)) {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PREVIEW_LOGO_SHOW");
                } else {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PREVIEW_LOGO_HIDE");
                }

                startSpinner();
                Thread thread = new Thread(loadRunnable);
                thread.start();

            }
        });

    }
    /**
     * Due date string used by the last PDF build, set in buildDrawViewData.
     */
    protected String lastDueDate="";
    private TextView vatText;

    private RelativeLayout deductedLayout;
    private ImageView loadingIcon;
    private String dueDate;

    private String sourceType = "";
    private RelativeLayout shippingLayout;
    private RelativeLayout creditLayout;
    private RelativeLayout discountLayout;
    private String clientDBID;//当前client的id
    /**
     * True once a client is applied; saveInvoice refuses to save while it is false.
     */
    private boolean clientSelected = false;
    private RelativeLayout shippingRl;
    /**
     * Billing address lines copied from the client by applyClient; each keeps its earlier value
     * when the client's field is null.
     */
    private String clientAddress1 = "";
    private String clientAddress2 = "";
    private String clientAddress3 = "";
    /**
     * Shipping name and address lines copied from the client by applyClient, with the same rule
     * for null fields.
     */
    private String shipToName = "";
    private String shipToAddress1 = "";
    private String shipToAddress2 = "";
    private String shipToAddress3 = "";

    private File pdfFile;
    private File purchaseOrderPdfFolder;

    private String invoiceSourceCurrency;
    /**
     * Recomputes amountPaid from the payment histories stored for invoiceId. Each currentAmount is
     * a numeric string, so "20.00" and "30.5" give 50.5; the paid row then shows the sum with the
     * currency symbol.
     */
    private void updatePaidAmount() {
        payHistories.clear();
        payHistories.addAll(dataManager.getPayHistoryForInvoice(invoiceId));
        double total = 0.0;
        for(int i=0;i<payHistories.size();i++){
            total = total + Double.parseDouble(payHistories.get(i).getCurrentAmount());
        }
        amountPaid = total;
        paidText.setText(AppUtils.withCurrency(currencySymbol,AppUtils.formatAmount(total)));
    }

    /**
     * Shows the signature image at path, or the empty placeholder when the path is null, empty,
     * missing or a zero-size file. removeSignatureText is visible only when an image is shown.
     */
    private void loadImagePreview(String path) {
        if(path==null | "".equals(path)){
            signatureImage.setImageDrawable(activity.getDrawable(2131231473));
            signatureShowImage.setBackground(activity.getDrawable(2131231472));
            removeSignatureText.setVisibility(View.GONE);
        }
        else{
            File file = new File(path);
            try{
                if(file.exists() && AppUtils.getFileSize(file)>0){
                    // Invalidating the cache entry and skipping the memory cache make Picasso read
                    // the file again, so a file rewritten at the same path shows its new content.
                    Picasso.with(activity).invalidate(file);
                    Picasso.with(activity).load(file)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .placeholder(2131231199)
                            .into(signatureImage);
                    signatureShowImage.setBackground(activity.getDrawable(2131231474));
                    removeSignatureText.setVisibility(View.VISIBLE);
                }
                else{
                    Picasso.with(activity).load(2131231473).
                            placeholder(2131231199).into(signatureImage);
                    signatureShowImage.setBackground(activity.getDrawable(2131231472));
                    removeSignatureText.setVisibility(View.GONE);
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Packs the current payment details and show flags into an InvoiceDao for
     * InvoicePaymentinfoActivity. in_index is 0 for the PayPal row, 1 for bank transfer and 2 for
     * cheques, as passed from onClick, and the result returns to paymentInfoLauncher.
     */
    private void openPaymentInfo(int in_index) {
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
    /**
     * Snapshots the document into a new DrawViewDataDao on the application for the PDF generators.
     * Discount, tax, withholding, credit and per-item tax amounts are read from the on-screen
     * text, so updateTotals must have run first; a row whose layout is hidden gets empty strings.
     */
    private void buildDrawViewData() {
        DrawViewDataDao drawViewDataDao = new DrawViewDataDao();
        // A null type prints as "Invoice".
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
            // Dates are kept as strings and reformatted with the Date_formatIndex preference,
            // default 5.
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
        lastDueDate = dueDate;
        if(dueDate!=null){
            drawViewDataDao.setInvoiceDuedate(AppUtils.formatDate(AppUtils.parseDate(dueDate),prefs.getInt("Date_formatIndex", 5)));
        }
        else{
            // With no due date the PDF shows today's date.
            drawViewDataDao.setInvoiceDuedate(AppUtils.formatDate(new Date(),prefs.getInt("Date_formatIndex", 5)));
        }

        drawViewDataDao.setInvocieNote(invoiceComment);
        if(subtotalText.getText().toString().trim()!=null){
            drawViewDataDao.setSubTotal(subtotalText.getText().toString().trim());
        }
        else{
            drawViewDataDao.setSubTotal(AppUtils.withCurrency(currencySymbol,"0.00"));
        }
        // The discount is printed only while its row is visible; otherwise both discount fields
        // are empty.
        if(discountLayout.getVisibility()==View.VISIBLE && discountTitle.getText().toString().trim()!=null && discountText.getText().toString().trim()!=null){
            drawViewDataDao.setDiscountPercent(AppUtils.formatAmount(discountPercent));
            drawViewDataDao.setDiscount(discountText.getText().toString().trim());
        }
        else{
            drawViewDataDao.setDiscountPercent("");
            drawViewDataDao.setDiscount("");
        }
        // vatValue and taxValue are concatenated as raw doubles. A rate of 5 prints as
        // "(5.0%)".
        drawViewDataDao.setVatStr(taxOneAbbr+"("+vatValue+"%)");
        drawViewDataDao.setVatstrSales(vatText.getText().toString().trim());
        drawViewDataDao.setTax2(taxTwoAbbr + "(" + taxValue + "%)");
        drawViewDataDao.setTax2Sales(taxText.getText().toString().trim());

        // Total, paid and balance come from the fields rather than from the text;
        // Original_balanceDue is taxAmount2, the amount before payments.
        drawViewDataDao.setTotal(AppUtils.withCurrency(currencySymbol,AppUtils.formatAmount(grandTotal)));
        drawViewDataDao.setPaid(AppUtils.withCurrency(currencySymbol,AppUtils.formatAmount(amountPaid)));
        drawViewDataDao.setBalanceDue(AppUtils.withCurrency(currencySymbol,AppUtils.formatAmount(balanceDue)));
        drawViewDataDao.setOriginal_balanceDue(AppUtils.withCurrency(currencySymbol,AppUtils.formatAmount(taxAmount2)));
        // Shipping is printed only while its row is visible.
        if(shippingLayout.getVisibility()==View.VISIBLE){
            drawViewDataDao.setShippingMoney(AppUtils.withCurrency(currencySymbol,AppUtils.formatAmount(shippingAmount)));
        }
        else{
            drawViewDataDao.setShippingMoney("");
        }

        if(withholdingLayout.getVisibility()==View.VISIBLE && withholdingTitleText.getText().toString().trim()!=null && withholdingText.getText().toString().trim()!=null){
            drawViewDataDao.setWithholdingtaxName(withholdingAbbr + "(" + withholdingPercent + "%)");
            drawViewDataDao.setWithholdingMoney(withholdingText.getText().toString().trim());
        }
        else{
            drawViewDataDao.setWithholdingtaxName("");
            drawViewDataDao.setWithholdingMoney("");
        }
        // Credit is printed from the credit row's text only while that row is visible.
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
        // InvTaxTwoTotal takes balanceDue2, which updateTotals fills with the second tax amount.
        drawViewDataDao.setInvTaxTwoTotal(AppUtils.roundAmount(balanceDue2));
        drawViewDataDao.setInvUseWithHolding(useWithholding);

        // The deducted tax is printed, with its rate in the label, only while the deducted row is
        // visible, which updateTotals arranges for tax type 2.
        if(deductedLayout.getVisibility()==View.VISIBLE && deductedTitle.getText().toString().trim()!=null && deductedText.getText().toString().trim()!=null){
            drawViewDataDao.setInvDeductedAbbr(deductedAbbr+"("+deductedPercent+"%)");
            drawViewDataDao.setInvDeductedTaxTotal(deductedText.getText().toString().trim());
        }
        else{
            drawViewDataDao.setInvDeductedAbbr("");
            drawViewDataDao.setInvDeductedTaxTotal("");
        }
        drawViewDataDao.setInvPerItemInclusive(perItemInclusive);
        // The per-item tax total is printed only while its row is visible, which happens for tax
        // type 3 and the no-tax default.
        if(perItemLayout.getVisibility()==View.VISIBLE && perItemText.getText().toString().trim()!=null){
            drawViewDataDao.setInvPerItemTaxTotal(perItemText.getText().toString().trim());
        }
        else{
            drawViewDataDao.setInvPerItemTaxTotal("");
        }


        // Both flags stay true unless updateTotals found a line with a discount (isVisible) or
        // with a positive per-item tax percent (isExpanded).
        drawViewDataDao.setShowItemDiscount(isVisible);
        drawViewDataDao.setShowItemTax(isExpanded);
        drawViewDataDao.setShipTo_name(shipToName);
        drawViewDataDao.setShipTo_Address1(shipToAddress1);
        drawViewDataDao.setShipTo_Address2(shipToAddress2);
        drawViewDataDao.setShipTo_Address3(shipToAddress3);
        drawViewDataDao.setShipTrackingNumber(shipTracking);
        drawViewDataDao.setShipDate(shipDate);
        drawViewDataDao.setShipFob(shipFob);
        drawViewDataDao.setShipVia(shipVia);
        // The signature is passed as a file path, not as image data.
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
        // The first payment history supplies the pay date; with none, lastClientKey keeps its
        // earlier value.
        if(payHistories.size()>0){
            lastClientKey = payHistories.get(0).getPayDate();
        }
        drawViewDataDao.setPayDate(lastClientKey);
        // The application lists are cleared and refilled so each build reflects the current
        // attachments and lines in their current order.
        app.pdfAttachmentDaos.clear();
        app.pdfAttachmentDaos.addAll(attachments);



        app.pdfLogDaos.clear();
        app.pdfLogDaos.addAll(logs);

        // The runnables pass app.getDrawViewDataDao() to the generator, so this object must be set
        // before they render.
        app.setDrawViewDataDao(drawViewDataDao);
    }

    /**
     * Stops and drops the spinner and swaps the loading overlay for the PDF view; handleMessage
     * runs it for code 1000 once a page renders or loading fails.
     */
    private void resetLoadingState() {
        if(rotateAnimation!=null){
            rotateAnimation.cancel();
        }
        rotateAnimation = null;
        loadingIcon.clearAnimation();
        pdfLoadingLayout.setVisibility(View.GONE);
        pdfView.setVisibility(View.VISIBLE);
    }

    /**
     * Loads pdfFile into pdfView. A layer-draw listener fits the view's margins to the zoom and to
     * isSaved, page changes update the page label, the load callback posts 1000 to hide the
     * spinner, and taps toggle the top bar.
     */
    private void loadPdf(File pdfFile) {
        AppLog.logDebug("pdffile:"+pdfFile.getAbsolutePath());
        pdfView.fromFile(pdfFile)
                .a(0)
                .f(new PdfDrawListener() {
                    @Override
                    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {
                        // Zoomed in with isSaved, the margins follow the zoom. Example at zoom
                        // 1.1: order 0.1 gives top 38 - 25.3 = 12.7, bottom 90 - 60 = 30, left and
                        // right 20 - 13.3 = 6.7 dp; at about zoom 1.15 all four reach 0. Without
                        // isSaved they start and stay at 0.
                        if(pdfView.getZoom()>1){
                            float order = 0;
                            float innertop = 0 ;
                            float innerleft = 0 ;
                            float innerright = 0 ;
                            float innerbottom = 0 ;

                            // Margins shrink as the page is zoomed in, down to zero
                            if(isSaved){
                                order = pdfView.getZoom() - 1;
                                innertop = 38 - 253 * order;

                                innerbottom = 90 - 600 * order;

                                innerleft = 20 - 133 * order;

                                innerright = 20 - 133 * order;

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
                .onPageChange(new PdfPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {
                        previewPagesText.setVisibility(View.VISIBLE);
                        // Pages arrive zero-based, so page 0 of 3 shows "1 / 3".
                        previewPagesText.setText((page+1)+ " / " +pageCount);
                    }
                })
                .k(false)
                .c(true)
                .b(false)
                .d(new PdfPageScrollHandler(pdfView))
                .onLoad(new PageChangeListener() {
                    @Override
                    public void onRendered(int page) {
                        // Posting 1000 lets handleMessage hide the spinner on the handler's
                        // thread.
                        Message msg = new Message();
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
                        // Each tap flips isSaved and shows or hides previewTopBar to match. The
                        // next redraw then picks the margin set for the new state.
                        if(isSaved){
                            isSaved = false;
                            previewTopBar.setVisibility(View.GONE);
                        }
                        else{
                            isSaved = true;
                            previewTopBar.setVisibility(View.VISIBLE);
                        }

                        return false;
                    }
                })
                .load();

        // Scroll positions are only logged.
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

    /**
     * Opens AttachmentDetailsActivity for attachment i, passing the object and its index.
     * attachmentLauncher uses the returned index to replace or remove the same entry, so the list
     * must not be reordered while that screen is open.
     */
    private void openAttachmentDetails(int i) {
        Intent intent = new Intent(activity, AttachmentDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("AttachmentDao", attachments.get(i));
        intent.putExtras(bundle);
        intent.putExtra("Attachment_Position",i);
        attachmentLauncher.launch(intent);
    }



    /**
     * Makes clientDao the document's client: copies its ID, company, billing and shipping lines
     * and shows it as the single row of clientList. For invoices it also resets the terms and due
     * date from the client's terms. A null argument only clears the client field.
     */
    private void applyClient(ClientDao clientDao) {
        client = clientDao;
        if (clientDao != null) {
            clientDBID = clientDao.getClientDBID();
            clientSelected = true;
            clientCompanyName = clientDao.getCompany();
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
            // For invoices the due date becomes the invoice date plus the client's term days, for
            // example invoice date D with 15-day terms gives D + 15; both values are committed to
            // prefs, so the next refreshFromPreferences shows them.
            if ("Invoice".equals(invoiceType)) {
                Calendar calendar_ins = Calendar.getInstance();
                calendar_ins.setTime(AppUtils.parseDate(invoiceDate));
                invoiceTerms = AppUtils.normalizeTerms(clientDao.getTerms());
                prefsEditor.putString("invoiceTerms", invoiceTerms);
                int position = -1;
                // The last matching position wins; with no match position stays -1, and that is
                // what getTermsDays receives.
                for (int t = 0; t < AppUtils.getTermsOptions(activity).length; t++) {
                    if (AppUtils.getTermsLabel(activity, invoiceTerms).equals(AppUtils.getTermsOptions(activity)[t])) {
                        position = t;
                    }
                }
                // Calendar is lenient by default, so adding days past the month's length rolls
                // into the next month.
                calendar_ins.set(Calendar.DATE, calendar_ins.get(Calendar.DATE) + AppUtils.getTermsDays(position));
                prefsEditor.putString("invoiceDue",
                        AppUtils.formatDateTime(calendar_ins.getTime()));
                prefsEditor.commit();
            }
            app.setClientEmail(clientDao.getEmail());

            // clientList2 holds just the chosen client; the adapter is created once and later only
            // notified of the change.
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

    /**
     * Discards the unsaved document: deletes attachment and signature files, writes the loaded
     * payment histories with their sync flags set, returns referenced time and expense records to
     * Unbilled (with a client) or Waitbilled (without), opens the source record if it matched,
     * clears the shared lists and finishes.
     */
    private void cleanUpAndFinish() {
        for (int m = 0; m < attachments.size(); m++) {
            File file = new File(attachments.get(m).getImagePath());
            if (file.exists()) {
                file.delete();
            }
        }
        if(invoiceSignature!=null && !"".equals(invoiceSignature)){
            File file = new File(invoiceSignature);
            if (file.exists()) {
                file.delete();
            }
        }

        for (int n = 0; n < payHistories.size(); n++) {
            PayHistoryDao payHistoryDao = payHistories.get(n);
            payHistoryDao.setAccessDate(AppUtils.formatDateTime(new Date(System.currentTimeMillis())));
            payHistoryDao.setSyncStatus(1);
            payHistoryDao.setUpdataTag(1);
            dataManager.insertPayHistory(payHistoryDao);
        }

        // position ends as the index of the record this screen was opened from, when one of the
        // released records matches selectedItemId.
        int position = -1;
        for (int i = 0; i < logs.size(); i++) {
            if (logs.get(i).getLogStatus() != null && !"Item".equals(logs.get(i).getLogStatus())) {
                if ("Time".equals(logs.get(i).getLogStatus())) {
                    for (int n = 0; n < timeEntries.size(); n++) {
                        if(items.get(i).getItemsDBID() != null && !"".equals(items.get(i).getItemsDBID())
                                && timeEntries.get(n).getTimeID() != null && timeEntries.get(n).getTimeID().equals(items.get(i).getItemsDBID())){
                            if(timeEntries.get(n).getWhichClient()!=null&&!"".equals(timeEntries.get(n).getWhichClient())){
                                timeEntries.get(n).setStatus("Unbilled");
                                dataManager.updateTime(timeEntries.get(n));
                            }
                            else{
                                timeEntries.get(n).setStatus("Waitbilled");
                                dataManager.updateTime(timeEntries.get(n));
                            }

                            if (selectedItemId.equals(timeEntries.get(n).getTimeID())) {
                                position = n;
                            }
                        }
                    }
                } else if ("Expense".equals(logs.get(i).getLogStatus())) {
                    if(items.get(i).getItemsDBID() != null && !"".equals(items.get(i).getItemsDBID())){
                        // Expense lines keep several record IDs in one comma-joined string; each
                        // ID is matched against expenseEntries.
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
        // The source record's detail opens only when the screen came from the Expenses or MyTime
        // list, as recorded in sourceType.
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

        // Clearing these application lists, which logs and items refer to, leaves the next new
        // document empty.
        app.newInvoiceLogs.clear();
        app.newInvoiceItems.clear();
        app.attachmentDaos.clear();
        finish();
    }
    private TextView byChequeTitle;
    private TextView withholdingTitle;
    private RelativeLayout makeChequesToLayout;
    private TextView withholdingTitleText;
    private TextView makeChequesToTitle;
    private TextView withholdingText;
    private TextView makeChequesToText;
    private TextView withholdingLine;
    private ImageView byChequeShowImage;
    private TextView paymentInfoLine;
    private ImageView paidImage;
    private TextView deductedTitle;
    private LinearLayout attachmentContainer;
    private TextView deductedTitleText;
    private TextView deductedText;
    private ImageView attachmentImage;
    private Drawable iconDrawable;
    private TextView deductedLine;
    private RelativeLayout perItemLayout;
    private ImageView closeButton;
    private TextView perItemTitle;
    private TextView attachmentLine;
    private TextView previewButton;
    private TextView perItemText;
    private TextView saveButton;
    private TextView perItemLine;
    private LinearLayout signatureContainer;
    private ConstraintLayout headLayout;
    private TextView signatureTitle;
    private TextView shippingTitle;
    private ConstraintLayout signatureLayout;
    private ConstraintLayout numberDateLayout;
    private ImageView signatureImage;
    private TextView dateText;
    private TextView shippingLine;
    private ImageView signatureShowImage;
    private RelativeLayout numberLayout;
    private TextView signatureLine;
    private TextView numberText;
    private TextView creditTitle;
    private TextView removeSignatureText;
    private LinearLayout bottomLayout;
    private TextView creditLine;
    private RelativeLayout totalLayout;
    private TextView clientText;
    private TextView totalTitle;
    private TextView balanceAmount;
    private RelativeLayout esTotalLayout;
    private TextView totalLine;
    private TextView esTotalTitle;
    private RelativeLayout paidLayout;
    private TextView esTotalAmount;
    private RecyclerViewNoBugLinearLayoutManager listLayoutManager;
    private RelativeLayout paidTitleLayout;
    private ConstraintLayout previewTopBar;
    /**
     * Set to this in onCreate and used as the Context and for resources throughout.
     */
    private NewInvoicesActivity activity;
    private TextView paidTitle;
    private ImageView previewCloseButton;
    private TextView previewMoveLogo;
    private TextView previewInvoiceNumberText;
    private ImageView scanCodeImage;
    private ConstraintLayout calculateLayout;
    private TextView noteTitle;
    private RelativeLayout subtotalLayout;
    private TextView noteText;
    private TextView previewPagesText;
    private TextView subtotalTitle;
    private TextView noteLine;
    private LinearLayout paymentInfoLayout;
    private TextView subtotalLine;
    private TextView paymentInfoTitle;
    private HorizontalScrollView paymentInfoScrollView;
    private TextView discountTitle;
    private ConstraintLayout payPalLayout;
    private TextView payPalTitle;
    private TextView discountLine;
    private RelativeLayout payPalAddressLayout;
    private RelativeLayout taxLayout;
    private TextView payPalAddressTitle;
    private TextView taxTitle;
    private TextView taxTitleText;
    private ImageView payPalShowImage;
    private TextView taxText;
    private ConstraintLayout bankTransferLayout;
    private TextView taxLine;
    private RelativeLayout vatLayout;
    private RelativeLayout bankNameLayout;
    private TextView vatTitle;
    private TextView vatTitleText;
    private ImageView bankTransferShowImage;
    private TextView vatLine;
    private ConstraintLayout byChequeLayout;
    private boolean isLoaded = false;
    private boolean isPreviewShowing;
    private OnItemClickListener clientClickListener;
    private OnItemClickListener itemClickListener;

    /**
     * Finds the views, wires the three SwipeRecyclerViews and makes this activity the click
     * listener for the editor rows. Only itemList allows long-press dragging, and all three share
     * swipeMenuCreator. It uses the listeners created in the constructor, which have run by the
     * time onCreate calls it.
     */
    private void initView(){
        Drawable drawable = ContextCompat.getDrawable(activity, 2131231474);
        iconDrawable = drawable;
        // setCompoundDrawables draws with the drawable's own bounds, so they are set here before
        // updateTotals puts this icon on paidTitle.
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
        // Each list gets its own layout manager because a RecyclerView layout manager can be
        // attached to only one RecyclerView; listLayoutManager ends up holding the attachment
        // list's.
        listLayoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
        clientList.setLayoutManager(listLayoutManager);
        clientList.setOnItemClickListener(clientClickListener);
        clientList.setLongPressDragEnabled(false);
        clientList.setItemViewSwipeEnabled(false);
        clientList.setSwipeMenuCreator(swipeMenuCreator);
        clientList.setOnItemMenuClickListener(clientMenuClickListener);
        itemList = (SwipeRecyclerView) findViewById(R.id.items_recyclerview);
        listLayoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
        itemList.setLayoutManager(listLayoutManager);
        itemList.setLongPressDragEnabled(true);
        itemList.setItemViewSwipeEnabled(false);
        itemList.setSwipeMenuCreator(swipeMenuCreator);
        itemList.setOnItemMenuClickListener(itemMenuClickListener);
        itemList.setOnItemClickListener(itemClickListener);
        itemList.setOnItemMoveListener(dragListener);
        itemList.setOnItemStateChangedListener(dragStateListener);
        itemList.setMeasureEnabled(true);
        itemList.setVisibility(View.VISIBLE);
        addItemText = (TextView) findViewById(R.id.additem_textview);
        scanCodeImage = (ImageView) findViewById(R.id.scancode);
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
        listLayoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
        attachmentList.setLayoutManager(listLayoutManager);
        attachmentList.setOnItemClickListener(attachmentClickListener);
        attachmentList.setLongPressDragEnabled(false);
        attachmentList.setItemViewSwipeEnabled(false);
        attachmentList.setSwipeMenuCreator(swipeMenuCreator);
        attachmentList.setOnItemMenuClickListener(attachmentMenuClickListener);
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
        // The PDF view's layout params are kept in pdfLayoutParams so loadPdf can change the
        // margins on each draw.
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
                // Clearing isEditing lets onResume reload the editor again.
                isEditing = false;
                topBarLayout.setVisibility(View.VISIBLE);
                headLayout.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                previewTopBar.setVisibility(View.GONE);
                pdfPreviewLayout.setVisibility(View.GONE);
            }
        });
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

        // All of these clicks go to onClick, which switches on the view ID.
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
        noteText.setOnClickListener(this);
        payPalLayout.setOnClickListener(this);
        bankTransferLayout.setOnClickListener(this);
        byChequeLayout.setOnClickListener(this);
        attachmentImage.setOnClickListener(this);
        addAttachmentText.setOnClickListener(this);
        signatureLayout.setOnClickListener(this);
        removeSignatureText.setOnClickListener(this);
    }
    private ArrayList<File> fileList;
    /**
     * Discount amount computed by updateTotals, either the fixed amount or the percent of
     * subtotal; it is shown in the discount row.
     */
    protected double balanceAmount2 = 0;
    /**
     * Deducted tax for tax type 2: net amount × deductedPercent / 100, saved as
     * InvDeductedTaxTotal.
     */
    private double deductedTaxTotal = 0;
    /**
     * Sum of the per-line tax totals for tax type 3, shown in the per-item row and saved as
     * InvPerItemTaxTotal.
     */
    private double paidPercent = 0;
    /**
     * Left true by updateTotals unless some line has a positive per-item tax percent in tax type
     * 3; passed to the PDF as ShowItemTax.
     */
    boolean isExpanded = true;
    private int imageRetryCount = 0;


    /**
     * Loads the file named by the preview_pdf_path preference into the preview. A blank preference
     * or a missing file shows an error toast and posts 1000 so the spinner still goes away.
     */
    private void loadPreviewPdf() {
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

    /**
     * Shows the loading overlay and spins loadingIcon once per second about its centre until
     * resetLoadingState cancels it; LinearInterpolator keeps the speed even through each turn.
     */
    private void startSpinner() {
        pdfLoadingLayout.setVisibility(View.VISIBLE);
        rotateAnimation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        loadingIcon.startAnimation(rotateAnimation);
    }

    /**
     * Switches from the editor to the preview: hides the top bar, header, form, paid image and
     * bottom bar and keeps pdfView INVISIBLE, so it keeps its layout but draws nothing until a
     * page renders. Rendering then starts on a new thread, and isEditing stays true until the
     * preview is closed.
     */
    private void showLoadingState() {
        previewInvoiceNumberText.setText("#" + invoiceNumber);
        isEditing = true;
        topBarLayout.setVisibility(View.GONE);
        headLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        paidImage.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        previewTopBar.setVisibility(View.VISIBLE);
        pdfPreviewLayout.setVisibility(View.VISIBLE);
        pdfView.setVisibility(View.INVISIBLE);
        startSpinner();
        new Thread(loadRunnable).start();
    }

    /**
     * Creates the attachment adapter on first call and afterwards only notifies it, since the
     * adapter was given the same attachments list. At 8 or more attachments the add link hides;
     * with none, only the large add image is shown.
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
        AppLog.logDebug("adapterattachment:111111:" + attachments);
        if (attachments.size() > 0) {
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

    /**
     * Recomputes every amount from logs and the tax, discount, shipping, credit, withholding and
     * payment fields, writes the results to the calculation rows and shows or hides rows for the
     * tax mode. Callers rerun it after any change, and buildDrawViewData and saveInvoice read what
     * it leaves.
     */
    @SuppressLint({"InflateParams", "StringFormatInvalid"})
    private void updateTotals() {
        subtotal = 0;
        taxableSubtotal = 0;
        // Both flags are reset here and cleared below if any line has a discount or a per-item
        // tax.
        isVisible = true;
        isExpanded = true;
        if (logs == null) {
            logs = new ArrayList<>();
        }
        double invTaxTotal = 0;
        double tempSubtotal = 0;
        // Line amount by kind: Item and blank kinds use rate × quantity, Time uses rate × (hours +
        // minutes / 60), Expense uses rate × quantity. Example: a Time line at 40 with 2 h 30 min
        // gives 40 × 2.5 = 100.
        for (int i = 0; i < logs.size(); i++) {
            if (logs.get(i).getLogStatus() == null || "".equals(logs.get(i).getLogStatus()) || "Item".equals(logs.get(i).getLogStatus())) {
                tempSubtotal = AppUtils.roundMoney(AppUtils.toDouble(logs.get(i).getCurrentRate()) * AppUtils.toDouble(logs.get(i).getNowQuantity()));
            } else if ("Time".equals(logs.get(i).getLogStatus())) {
                tempSubtotal = AppUtils.roundMoney(Double.parseDouble(logs.get(i).getCurrentRate()) * (logs.get(i).getLogHours() + logs.get(i).getLogMinutes() / 60.0));
            } else if ("Expense".equals(logs.get(i).getLogStatus())) {
                tempSubtotal = AppUtils.roundMoney(Double.parseDouble(logs.get(i).getCurrentRate()) * Double.parseDouble(logs.get(i).getNowQuantity()));
            }

            // The line discount is a percent of the line amount when IsUseDiscountPercent is 1 and
            // a fixed amount otherwise. Example: 10% of 30 gives 3, leaving 27.
            double itemDiscount = 0.0;
            if (logs.get(i).getIsUseDiscountPercent() == 1) {
                itemDiscount = AppUtils.roundMoney(logs.get(i).getItemDiscountPercent() * tempSubtotal / 100);
            } else {
                itemDiscount = AppUtils.toDouble(logs.get(i).getItemDiscount());
            }
            if (itemDiscount != 0) {
                isVisible = false;
            }

            tempSubtotal = AppUtils.roundMoney(tempSubtotal - itemDiscount);

            subtotal = subtotal + tempSubtotal;
            // Lines whose getTaxable() is 0 add to taxableSubtotal, and their amount is zeroed for
            // the per-line tax below, so they get no line tax.
            if(logs.get(i).getTaxable() == 0) {
                taxableSubtotal = taxableSubtotal + tempSubtotal;

                tempSubtotal = 0;
            }

            // Tax type 3 taxes each line by its own percent and stores the result on the log.
            // Exclusive: 100 at 10% gives 10. Inclusive: the tax is backed out of the price, 110 /
            // 1.1 × 0.1 = 10.
            if (taxType == 3) {
                double logTaxPercentage = logs.get(i).getLogTaxPercent();

                if (logTaxPercentage > 0) {
                    isExpanded = false;
                }

                double logTaxTotal = 0.0;
                if (perItemInclusive) {
                    logTaxTotal = AppUtils.roundMoney(tempSubtotal / (logTaxPercentage / 100.0 + 1.0) * logTaxPercentage / 100.0);
                } else {
                    logTaxTotal = AppUtils.roundMoney(tempSubtotal * logTaxPercentage / 100.0);
                }
                logs.get(i).setLogTaxTotal(logTaxTotal);
                invTaxTotal = invTaxTotal + logTaxTotal;
            }
        }

        // itemsTotal keeps this subtotal for saving, and the subtotal row shows it.
        itemsTotal = subtotal;
        subtotalText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount((itemsTotal))));
        shippingText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount((shippingAmount))));
        // Shipping is always shown but counts toward the total only when the
        // setting_shippingfields preference is true.
        double shippingAmountT = shippingAmount;
        if (!prefs.getBoolean("setting_shippingfields", false)) {
            shippingAmountT = 0;
        }

        double adjust = AppUtils.roundMoney(adjustment);


        // Discount: the fixed amount for type 0, otherwise subtotal × percent / 100, for example
        // 200 at 5% gives 10, and the title then shows the rate.
        if (discountType == 0) {
            balanceAmount2  = discountAmount;
            discountTitle.setText(activity.getResources().getString(R.string.discount));
        } else {
            balanceAmount2  = subtotal * discountPercent / 100;
            discountTitle.setText(activity.getResources().getString(R.string.discount) + " (" + AppUtils.formatRate(discountPercent) + "%)");
        }
        discountText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(balanceAmount2)));
        double roundedDiscount = AppUtils.roundMoney(balanceAmount2);
        double withholdingTotal = 0;
        double currentInvoiceNetAmount = AmountCalculator.getInstance().calcNetAmount(subtotal,taxableSubtotal, roundedDiscount);
        switch (taxType) {
            case 1:
                // Tax type 1 shows the first tax row and hides the deducted and per-item rows; the
                // second tax and withholding rows follow their switches below.
                deductedLayout.setVisibility(View.GONE);
                deductedLine.setVisibility(View.GONE);
                perItemLayout.setVisibility(View.GONE);
                perItemLine.setVisibility(View.GONE);
                vatLayout.setVisibility(View.VISIBLE);
                vatLine.setVisibility(View.VISIBLE);
                if ("YES".equals(taxOneInclusive)) {
                    vatTitle.setText(activity.getString(R.string.tax_title_in, taxOneAbbr));
                } else {
                    vatTitle.setText(activity.getString(R.string.tax_title_on, taxOneAbbr));
                }
                // The tax titles show the rate and the net amount the tax is taken on.
                String subTotal = AppUtils.formatAmount(currentInvoiceNetAmount);
                vatTitleText.setText(activity.getString(R.string.tax_title_text, vatValue + "%", AppUtils.formatCurrency(currencySymbol, subTotal)));
                withholdingTitleText.setText("(0%)");
                if (useSubTaxTwo) {
                    taxLayout.setVisibility(View.VISIBLE);
                    taxLine.setVisibility(View.VISIBLE);
                    if ("YES".equals(taxTwoInclusive)) {
                        taxTitle.setText(activity.getString(R.string.tax_title_in, taxTwoAbbr));
                    } else {
                        taxTitle.setText(activity.getString(R.string.tax_title_on, taxTwoAbbr));
                    }
                    taxTitleText.setText(activity.getString(R.string.tax_title_text, taxValue + "%", AppUtils.formatCurrency(currencySymbol, subTotal)));
                } else {
                    taxLayout.setVisibility(View.GONE);
                    taxLine.setVisibility(View.GONE);
                }
                if (useWithholding) {
                    withholdingTitle.setText(withholdingAbbr);
                    withholdingTitleText.setText(activity.getString(R.string.tax_title_text, withholdingPercent + "%", AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(currentInvoiceNetAmount))));
                    withholdingLayout.setVisibility(View.VISIBLE);
                    withholdingLine.setVisibility(View.VISIBLE);
                } else {
                    withholdingLayout.setVisibility(View.GONE);
                    withholdingLine.setVisibility(View.GONE);
                }

                // Tax type 1 with a second tax: an inclusive tax is backed out of the net amount,
                // an exclusive one is added to the total. Both inclusive, net 115, rates 10 and 5:
                // 115 / 1.15 = 100, so tax one is 10, tax two 5, and the total stays subtotal -
                // discount + shipping.
                if (useSubTaxTwo) {
                    if ("YES".equals(taxTwoInclusive)) {
                        if ("YES".equals(taxOneInclusive)) {
                            //subTax incluion && taxtwo include
                            invTaxOneTotal = AppUtils.roundMoney(currentInvoiceNetAmount / (vatValue / 100.0 + taxValue / 100.0 + 1.0) * vatValue / 100.0);
                            balanceDue2 = AppUtils.roundMoney(currentInvoiceNetAmount / (vatValue / 100.0 + taxValue / 100.0 + 1.0) * taxValue / 100.0);
                            vatText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(invTaxOneTotal)));
                            taxText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(balanceDue2)));
                            grandTotal = subtotal - roundedDiscount+shippingAmountT;
                            if (useWithholding) {
                                // Withholding is taken on the net amount without the included
                                // taxes, for example 10% of 115 / 1.15 gives 10.
                                taxAmount = AppUtils.roundValue((withholdingPercent / 100) * currentInvoiceNetAmount / ((vatValue/ 100) + (taxValue/ 100) + 1));
                                withholdingText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(taxAmount)));
                                withholdingTotal = AppUtils.roundMoney(taxAmount);
                            } else {
                                withholdingTotal=0;
                            }
                        } else {
                            //subTax exclusion && taxtwo include
                            invTaxOneTotal = AppUtils.roundMoney(currentInvoiceNetAmount * vatValue / 100.0);
                            balanceDue2 = AppUtils.roundMoney(currentInvoiceNetAmount / (taxValue / 100.0 + 1.0) * taxValue / 100.0);
                            vatText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(invTaxOneTotal)));
                            taxText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(balanceDue2)));
                            grandTotal =  subtotal + invTaxOneTotal - roundedDiscount+shippingAmountT;
                            grandTotal = AppUtils.roundMoney(AppUtils.roundValue(grandTotal));
                            if (useWithholding) {
                                taxAmount = AppUtils.roundValue((withholdingPercent / 100) * currentInvoiceNetAmount / (taxValue/ 100 + 1));
                                withholdingText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(taxAmount)));
                                withholdingTotal = AppUtils.roundMoney(taxAmount);
                            } else {
                                withholdingTotal=0;
                            }
                        }
                    } else {
                        // Tax one inclusive, tax two exclusive: net 110 at rates 10 and 5 gives
                        // tax one 110 / 1.1 × 0.1 = 10 and tax two 5.5, and only tax two is added
                        // to the total.
                        if ("YES".equals(taxOneInclusive)) {
                            //subTax include && taxtwo exclude
                            invTaxOneTotal = AppUtils.roundMoney(currentInvoiceNetAmount / (vatValue / 100.0 + 1.0) * vatValue / 100.0);
                            balanceDue2 = AppUtils.roundMoney(currentInvoiceNetAmount * taxValue / 100.0);
                            vatText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(invTaxOneTotal)));
                            taxText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(balanceDue2)));
                            grandTotal = subtotal + balanceDue2 - roundedDiscount+shippingAmountT;
                            if (useWithholding) {
                                taxAmount = AppUtils.roundValue(withholdingPercent / 100 * currentInvoiceNetAmount / (vatValue / 100 + 1));
                                withholdingText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(taxAmount)));
                                withholdingTotal = AppUtils.roundMoney(taxAmount);
                            } else {
                                withholdingTotal=0;
                            }
                        } else {
                            //subTax&taxtwo exclusion
                            invTaxOneTotal = AppUtils.roundMoney(currentInvoiceNetAmount * vatValue / 100.0);
                            balanceDue2 = AppUtils.roundMoney(currentInvoiceNetAmount * taxValue / 100.0);
                            vatText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(invTaxOneTotal)));
                            taxText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(balanceDue2)));
                            grandTotal = subtotal + invTaxOneTotal + balanceDue2 - roundedDiscount+shippingAmountT;
                            if (useWithholding) {
                                taxAmount = AppUtils.roundValue(withholdingPercent / 100 * currentInvoiceNetAmount);
                                withholdingText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(taxAmount)));
                                withholdingTotal = AppUtils.roundMoney(taxAmount);
                            } else {
                                withholdingTotal=0;
                            }
                        }
                    }
                } else {
                    // Single inclusive tax: net 108.75 at 8.75% holds 108.75 / 1.0875 × 0.0875 =
                    // 8.75 of tax, and the total is not raised.
                    if ("YES".equals(taxOneInclusive)) {
                        //subTax include
                        invTaxOneTotal = AppUtils.roundMoney(currentInvoiceNetAmount / (vatValue / 100.0 + 1.0) * vatValue / 100.0);
                        vatText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(invTaxOneTotal)));
                        grandTotal = subtotal  - roundedDiscount+shippingAmountT;
                        if (useWithholding) {
                            taxAmount = AppUtils.roundValue(withholdingPercent / 100 * currentInvoiceNetAmount / (vatValue / 100 + 1));
                            withholdingText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(taxAmount)));
                            withholdingTotal = AppUtils.roundMoney(taxAmount);
                        } else {
                            withholdingTotal=0;
                        }
                    } else {
                        //subTax exclusion
                        invTaxOneTotal = AppUtils.roundMoney(currentInvoiceNetAmount * vatValue / 100.0);
                        vatText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(invTaxOneTotal)));
                        grandTotal = subtotal + invTaxOneTotal  - roundedDiscount+shippingAmountT;
                        if (useWithholding) {
                            taxAmount = AppUtils.roundValue(withholdingPercent / 100 * currentInvoiceNetAmount);
                            withholdingText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(taxAmount)));
                            withholdingTotal = AppUtils.roundMoney(taxAmount);
                        } else {
                            withholdingTotal=0;
                        }
                    }
                }
                break;
            // Tax type 2 hides the other tax rows and subtracts the deducted tax: net 100 at 15%
            // gives 15 and a total of subtotal - 15 - discount + shipping.
            case 2:
                deductedLayout.setVisibility(View.VISIBLE);
                deductedLine.setVisibility(View.VISIBLE);
                perItemLayout.setVisibility(View.GONE);
                perItemLine.setVisibility(View.GONE);
                vatLayout.setVisibility(View.GONE);
                vatLine.setVisibility(View.GONE);
                taxLayout.setVisibility(View.GONE);
                taxLine.setVisibility(View.GONE);
                withholdingLayout.setVisibility(View.GONE);
                withholdingLine.setVisibility(View.GONE);

                deductedTitle.setText(deductedAbbr);
                deductedTitleText.setText("(" + deductedPercent + "%)");
                deductedTaxTotal = AppUtils.roundMoney(currentInvoiceNetAmount * deductedPercent / 100.0);
                deductedText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(deductedTaxTotal)));
                grandTotal = subtotal - deductedTaxTotal - roundedDiscount+shippingAmountT;
                break;
            // Tax type 3 uses the line taxes summed in the loop; inclusive line taxes are shown
            // but not added, exclusive ones are added.
            case 3:
                perItemLayout.setVisibility(View.VISIBLE);
                perItemLine.setVisibility(View.VISIBLE);
                vatLayout.setVisibility(View.GONE);
                vatLine.setVisibility(View.GONE);
                taxLayout.setVisibility(View.GONE);
                taxLine.setVisibility(View.GONE);
                withholdingLayout.setVisibility(View.GONE);
                withholdingLine.setVisibility(View.GONE);
                deductedLayout.setVisibility(View.GONE);
                deductedLine.setVisibility(View.GONE);
                if (perItemInclusive) {
                    perItemTitle.setText(activity.getString(R.string.tax_title_in, activity.getString(R.string.tax)));
                    paidPercent = invTaxTotal;
                    grandTotal = subtotal - roundedDiscount+shippingAmountT;
                } else {
                    perItemTitle.setText(activity.getString(R.string.tax_title_on, activity.getString(R.string.tax)));
                    paidPercent = invTaxTotal;
                    grandTotal = subtotal + invTaxTotal - roundedDiscount+shippingAmountT;
                }
                perItemText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(paidPercent)));
                break;
            // Any other tax type shows a tax row of 0 and adds no tax.
            default:
                perItemLayout.setVisibility(View.VISIBLE);
                perItemLine.setVisibility(View.VISIBLE);
                vatLayout.setVisibility(View.GONE);
                vatLine.setVisibility(View.GONE);
                taxLayout.setVisibility(View.GONE);
                taxLine.setVisibility(View.GONE);
                withholdingLayout.setVisibility(View.GONE);
                withholdingLine.setVisibility(View.GONE);
                deductedLayout.setVisibility(View.GONE);
                deductedLine.setVisibility(View.GONE);
                perItemTitle.setText(activity.getString(R.string.tax));
                perItemText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(0.0)));
                grandTotal = subtotal- roundedDiscount+shippingAmountT ;
                break;
        }

        // Invoices subtract payments, credit and withholding. Example: total 108.75, paid 50,
        // credit 10, no withholding gives a balance of 48.75 and taxAmount2 of 98.75.
        if ("Invoice".equals(invoiceType)) {
            totalLayout.setVisibility(View.VISIBLE);
            totalLine.setVisibility(View.VISIBLE);
            esTotalLayout.setVisibility(View.GONE);
            balanceLayout.setVisibility(View.VISIBLE);
            balanceDue = grandTotal  - amountPaid - adjust - withholdingTotal;
            taxAmount2 = grandTotal - adjust - withholdingTotal;
            // An invoice counts as paid only when the rounded balance is 0 or less, at least one
            // payment exists and there is at least one line; isChanged then carries Paid into
            // saveInvoice.
            if (AppUtils.roundMoney(balanceDue)<=0&&payHistories.size()>0) {
                if (logs!=null&&logs.size()>0) {
                    isChanged = true;
                    status = "Paid";
                    paidTitle.setCompoundDrawables(null, null, iconDrawable, null);
                    paidDateText.setVisibility(View.VISIBLE);
                    // The paid date text uses latestPaymentDate in the user's date format.
                    String formatDate = AppUtils.formatDate(new Date(latestPaymentDate), prefs.getInt("Date_formatIndex", 5));
                    paidDateText.setText(activity.getString(R.string.paid_title_text_fully, formatDate));
                }
            } else {
                if (payHistories.size() > 0) {
                    String formatDate = AppUtils.formatDate(new Date(latestPaymentDate), prefs.getInt("Date_formatIndex", 5));
                    paidDateText.setText(activity.getString(R.string.paid_on, formatDate));
                } else {
                    paidDateText.setVisibility(View.GONE);
                }
                paidTitle.setCompoundDrawables(null, null, null, null);
                isChanged = false;
            }
            balanceAmount.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(balanceDue)));
            paidLayout.setVisibility(View.VISIBLE);
            paidLine.setVisibility(View.VISIBLE);
            addPaymentText.setVisibility(View.VISIBLE);
        } else {
            esTotalLayout.setVisibility(View.VISIBLE);
            balanceLayout.setVisibility(View.GONE);
            totalLayout.setVisibility(View.GONE);
            totalLine.setVisibility(View.GONE);
            balanceDue = grandTotal  - adjust - withholdingTotal;
            taxAmount2 = balanceDue;
            balanceAmount.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(balanceDue)));
            esTotalAmount.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(taxAmount2)));
            paidLayout.setVisibility(View.GONE);
            paidLine.setVisibility(View.GONE);
            addPaymentText.setVisibility(View.GONE);
        }

        // The total row shows taxAmount2, the amount before payments.
        totalText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(taxAmount2)));
        "Invoice".equals(invoiceType);
    }

    /**
     * Opens the tax settings screen with the invoice's current tax setup.
     */
    private void openTaxDialog(int position) {
        // position tells the tax screen which row was tapped: 1 first tax, 2 second tax, 3
        // withholding, 4 deducted, 5 per-item, as passed from onClick. The result comes back to
        // taxLauncher.
        TaxDao taxDialogDao = new TaxDao();
        taxDialogDao.setPostion(position);
        taxDialogDao.setTaxtype(taxType);
        taxDialogDao.setTaxOneAbbrb(taxOneAbbr);
        taxDialogDao.setTaxTwoAbbrb(taxTwoAbbr);
        taxDialogDao.setTaxOnevalue(vatValue);
        taxDialogDao.setTaxTwovalue(taxValue);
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


    /**
     * Points logs and items at the application's new-document lists, so this screen and the item
     * screens work on the same list objects, imports images queued on the application, and hands
     * the lines and tax mode to the items adapter, creating it on first use.
     */
    private void refreshLogs() {
        logs = app.newInvoiceLogs;
        items = app.newInvoiceItems;
        if (logs == null) {
            logs = new ArrayList<>();
        }
        // importPendingImages runs here because refreshLogs runs from onResume, each time this
        // screen comes back to the front.
        importPendingImages();
        if (logsAdapter != null) {
            logsAdapter.setMode(taxType);
            logsAdapter.setData(logs);
        } else {
            logsAdapter = new InvoiceLogsAdapter(app, logs, itemList, activity,prefs);
            logsAdapter.setMode(taxType);
            logsAdapter.setData(logs);
            itemList.setAdapter(logsAdapter);
        }
    }

    /**
     * Name of the next attachment image, set by nextImageName before any camera or picker launch
     * and read when the result arrives. It is static, so it is shared by all instances, and
     * onDestroy sets it to null.
     */
    private static String imageFileName = "";
    private String creditMemoPdfPath;
    private ImageView headerImage;
    private String downloadPath;
    private String invoicePdfPath;
    private String estimatePdfPath;
    private String purchaseOrderPdfPath;
    private File invoicePdfFolder;
    private TextView subtitleText;
    private File estimatePdfFolder;
    private String pendingTitle;
    private String originalImagePath;
    private File originalImageFolder;
    /**
     * Used only when there are no attachments yet; the post-increment gives "_0_" for the first
     * name and then counts up.
     */
    private int imageCounter = 0;
    private String invoiceSubTitle;

    /**
     * Builds the storage paths under InvoiceFiles.getStorageRoot and creates any missing folder.
     * cameraDir and originalImageFolder are the same File; downloadFolder holds processed images.
     * onCreate calls it only when AppUtils.hasSdCard is true, and these fields stay unset
     * otherwise.
     */
    private void makefolder() {
        downloadPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/download";
        invoicePdfPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/Invoices_PDF/";
        estimatePdfPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/Estimate_PDF/";
        purchaseOrderPdfPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/PurchaseOrders_PDF/";
        creditMemoPdfPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/CreditMemos_PDF/";
        originalImagePath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto/InvoiceOriginalImage/";
        invoicePdfFolder = new File(invoicePdfPath);
        if(!invoicePdfFolder.exists()){
            invoicePdfFolder.mkdirs();
        }
        estimatePdfFolder = new File(estimatePdfPath);
        if(!estimatePdfFolder.exists()){
            estimatePdfFolder.mkdirs();
        }
        purchaseOrderPdfFolder = new File(purchaseOrderPdfPath);
        if(!purchaseOrderPdfFolder.exists()){
            purchaseOrderPdfFolder.mkdirs();
        }
        creditMemoPdfFolder = new File(creditMemoPdfPath);
        if(!creditMemoPdfFolder.exists()){
            creditMemoPdfFolder.mkdirs();
        }
        cameraDir = originalImageFolder = new File(originalImagePath);
        if(!originalImageFolder.exists()){
            originalImageFolder.mkdirs();
        }
        downloadFolder = new File(downloadPath);
        if(!downloadFolder.exists()){
            downloadFolder.mkdirs();
        }
    }

    /**
     * Adds the image at imageUri as a new AttachmentDao named "Attachment #n", n being the new
     * count (the third one gets #3), redraws the list and, unless typeBitmap is 4, opens its
     * detail screen. Any exception is only printed.
     */
    private void addAttachment(int typeBitmap){
        try {
            AttachmentDao oneAttachment = new AttachmentDao();
            oneAttachment.setImageDescription("");
            oneAttachment.setImageName(activity.getResources().getString(R.string.attachment)+" #"+(attachments.size()+1));
            oneAttachment.setImagePath(imageUri.getPath());
            attachments.add(oneAttachment);
            refreshAttachments();
            if(typeBitmap!=4){
                openAttachmentDetails(attachments.size()-1);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    // Picks the next file name after the number in the last attachment's file name.
    private void nextImageName(){
        // Example: a last path ending "abc_2_.jpg" splits on "_" into three or more parts, the
        // second-to-last is "2", and the next name is "<invoiceId>_3_.jpg". A path with fewer
        // parts uses the character before the last dot, so "photo5.jpg" gives 6; a non-digit gives
        // 1.
        if(attachments.size()>0){
            if(attachments.get(attachments.size()-1).getImagePath().split("_").length>=3){
                String []images=attachments.get(attachments.size()-1).getImagePath().split("_");
                char[] chars=images[images.length-2].toCharArray();
                if(Character.isDigit(chars[0])){
                    imageFileName=invoiceId + "_"
                            +(Integer.valueOf(images[images.length-2])+1)+ "_.jpg";
                }else {
                    imageFileName=invoiceId + "_"+"1"+ "_.jpg";
                }
            }else {
                int dian=attachments.get(attachments.size()-1).getImagePath().lastIndexOf(".");
                String s=attachments.get(attachments.size()-1).getImagePath().substring(dian-1,dian);
                char[] chars=s.toCharArray();
                if(Character.isDigit(chars[0])){
                    imageFileName=invoiceId + "_"
                            +(Integer.valueOf(s)+1)+ "_.jpg";
                }else {
                    imageFileName=invoiceId + "_"+"1"+ "_.jpg";
                }
            }

        }else {
            // With no attachments the counter supplies the number and then moves on.
            imageFileName = invoiceId + "_"+imageCounter++ +"_.jpg";
        }
    }

    /**
     * Turns images queued in app.multipleExensesImageMap into attachments. When the queue would
     * bring the count to 4 or more, exportPdf is asked first; if it refuses, the queue is kept for
     * one more try. Accepted images are added while fewer than 8 attachments exist, each scaled to
     * 800 by 800 and saved under downloadPath.
     */
    private void importPendingImages(){
        boolean isCheckOver8 = true;
        AppLog.logDebug( " myApplication.multipleExensesImageMap:"+app.multipleExensesImageMap.size());
        if(app.multipleExensesImageMap.size()>0&&app.multipleExensesImageMap.size()+attachments.size()>=4){
            isCheckOver8 = exportPdf(attachments.size(),"","");
        }else {
            isCheckOver8 = true;
        }
        if(isCheckOver8){
            for (Map.Entry<String, String> entry : app.multipleExensesImageMap.entrySet()) {
                if(attachments.size()<8){
                    nextImageName();
                    File file = new File(entry.getValue());
                    Bitmap bitmap = AppUtils.decodeBitmap(activity, Uri.fromFile(file), app);
                    Bitmap extracted = BitmapUtils.resizeBitmap(bitmap,800,800);
                    BitmapUtils.saveBitmap(extracted, downloadPath, "/"+imageFileName);
                    imageUri = Uri.fromFile(new File(downloadPath, "/"+imageFileName));
                    if(imageUri != null){
                        addAttachment(4);
                    }
                    // The scaled copy is recycled once saved; the attachment keeps only its file
                    // path.
                    if(extracted != null&&!extracted.isRecycled()){
                        extracted.recycle();
                        System.gc();
                    }
                }

            }
            pendingAction=0;
            app.multipleExensesImageMap.clear();
        }else {
            // Example: the first refusal moves pendingAction from 0 to 1 and keeps the queue; the
            // next refusal resets it to 0 and clears the queue.
            if(pendingAction==1){
                pendingAction=0;
                app.multipleExensesImageMap.clear();
            }else {
                pendingAction++;
            }
        }
    }


    /**
     * Asks whether to keep the unsaved document, with a title for its type. Don't Save discards
     * through cleanUpAndFinish, Save calls saveInvoice(0, 0) so no edit screen opens afterwards,
     * and Cancel keeps editing. If the activity is already finishing, only an analytics error is
     * sent.
     */
    private void showSaveDialog() {
        String savedialog_title_invocie = activity.getResources().getString(R.string.savedialog_title_invocie);
        if("Estimates".equals(invoiceType)){
            savedialog_title_invocie = activity.getResources().getString(R.string.savedialog_title_estimate);
        }
        if("Purchase Orders".equals(invoiceType)){
            savedialog_title_invocie = activity.getResources().getString(R.string.savedialog_title_purchae);
        }
        if("CreditMemos".equals(invoiceType)||"Credit Memos".equals(invoiceType)){
            savedialog_title_invocie = activity.getResources().getString(R.string.savedialog_title_credit);
        }
        if(savedialog_title_invocie!=null) {
            ChoiceDialog mChoiceDialog = new ChoiceDialog(activity, R.style.Dialog, savedialog_title_invocie);
            mChoiceDialog.setListener(new ChoiceDialog.SaveConfirmListener() {

                @Override
                public void onDontSave() {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_DELETE");
                    cleanUpAndFinish();
                }

                @Override
                public void onSave() {
                    saveInvoice(0,0);

                }

                @Override
                public void onCancel() {
                }
            });
            if (!activity.isFinishing()) {
                //显示出来
                mChoiceDialog.show();
            } else {
                String userName = "";
                if (ParseUser.getCurrentUser() != null) {
                    userName = ParseUser.getCurrentUser().getUsername();
                }
                AnalyticsTracker.getInstance().trackInvoiceDialogError(app.getApplicationContext(), userName);
            }
        }
    }

    /**
     * Offers three ways to add an attachment, and each first calls nextImageName so the result
     * callbacks know the file name. If isrequestCheck2 is false, the scan and photo options store
     * the isFilter preference, record a caller code on the application and ask for permission;
     * otherwise they open the camera at once.
     */
    private void showAttachmentDialog() {
        if(attachmentPickerDialog == null){
            attachmentPickerDialog = new AttachmentDialog(activity, R.style.Dialog,0);
            attachmentPickerDialog.setListener(new AttachmentDialog.AttachmentListener() {
                @Override
                public void onChoosePhoto() {
                    nextImageName();
                    Intent pictureIntent = new Intent();
                    pictureIntent.setType("image/*");
                    pictureIntent.setAction(Intent.ACTION_GET_CONTENT);
                    galleryLauncher.launch(pictureIntent);

                }

                @Override
                public void onScanDocument() {
                    nextImageName();
                    app.setCameraCaller(1002);
                    if (!activity.isrequestCheck2) {
                        prefsEditor.putBoolean("isFilter", true).commit();
                        activity.requstPermisstion(2);
                    } else {
                        openCamera();
                    }
                }

                @Override
                public void onTakePhoto() {
                    nextImageName();
                    app.setCameraCaller(2);
                    if (!activity.isrequestCheck2) {
                        prefsEditor.putBoolean("isFilter", false).commit();
                        activity.requstPermisstion(2);
                    } else {
                        openCameraAlbum();
                    }
                }
            });
        }

        if (!activity.isFinishing()) {
            //显示出来
            attachmentPickerDialog.show();
        }
    }

    /**
     * Opens the template picker when AppUtils.canLaunch allows it; pdfStyleLauncher regenerates
     * the preview afterwards.
     */
    private void openPdfStyle(){
        if (AppUtils.canLaunch()) {
            Intent intent = new Intent(activity, PDFChangeStyleActivity.class);
            pdfStyleLauncher.launch(intent);
        }
    }

    /**
     * Applies a client handed over through app.getClientDao, for example the one onCreate reads
     * from the launching intent, and then clears the hand-over so each client is applied once.
     */
    private void applyPendingClient(){
        if(app.getClientDao()!=null){
            clientList.setVisibility(View.VISIBLE);
            clientLayout.setVisibility(View.GONE);
            clientSelected = true;
            applyClient(app.getClientDao());
            client = app.getClientDao();
            app.setClientDao(null);
        }
    }

    /**
     * Shows status and then, if present, statusSetTitle after a space, with only the status part
     * bold and dark. Example: "Today" with a due text X shows "Today X" with "Today" styled.
     */
    private void setStatusText(String status,String statusSetTitle){
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if(!"".equals(statusSetTitle)){
            builder.append(status+" "+statusSetTitle);
        }else {
            builder.append(status);
        }
        int length = status.length();
        StyleSpan redSpan = new StyleSpan(Typeface.BOLD);
        ForegroundColorSpan color = new ForegroundColorSpan(activity.getColor(R.color.color_ff222222));
        builder.setSpan(color, 0, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(redSpan, 0, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        dateText.setText(builder);
    }

    /**
     * Sends one analytics event per saved setting: the discount mode, the tax mode and its
     * options, for invoices the filled payment rows and whether they print, and the attachment
     * count from 1 to 8.
     */
    private void logSaveEvents() {
        AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_SAVE");
        if(discountType==0){
            AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_DISCOUNT_AMOUNT");
        }else {
            AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_DISCOUNT_PERCENTAGE");
        }
        switch (taxType){
            case 1:
                AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_TAX_ONTOTAL");
                if("YES".equals(taxOneInclusive)){
                    AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_TAX_OT_TAX1_INCLUSIVE_ON");
                }else {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_TAX_OT_TAX1_INCLUSIVE_OFF");
                }
                if(useSubTaxTwo){
                    AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_TAX_OT_TAX2_ON");
                }else {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_TAX_OT_TAX2_OFF");
                }
                if("YES".equals(taxTwoInclusive)){
                    AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_TAX_OT_TAX2_INCLUSIVE_ON");
                }else {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_TAX_OT_TAX2_INCLUSIVE_OFF");
                }

                if(useWithholding){
                    AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_TAX_OT_WITHHOLDIN_ON");
                }else {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_TAX_OT_WITHHOLDIN_OFF");
                }

                break;
            case 3:
                AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_TAX_PERITEM");
                if(perItemInclusive){
                    AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_TAX_PI_INCLUSIVE_ON");
                }else {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_TAX_PI_INCLUSIVE_OFF");
                }

                break;
            case 2:
                AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_TAX_DEDUCTED");
                break;
            default:
                AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_TAX_NONE");
                break;
        }
        if("Invoice".equals(invoiceType)){
            if(payPalAddressLayout.getVisibility()==View.VISIBLE){
                AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_PAYMENTINFO_VP");
                if(showPayPal==1){
                    AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_PAYMENTINFO_VP_PDFON");
                }else {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_PAYMENTINFO_VP_PDFOFF");
                }
            }
            if(bankNameLayout.getVisibility()==View.VISIBLE){
                AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_PAYMENTINFO_BT");
                if(showBankTransfer==1){
                    AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_PAYMENTINFO_BT_PDFON");
                }else {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_PAYMENTINFO_BT_PDFOFF");
                }
            }
            if(makeChequesToLayout.getVisibility()==View.VISIBLE){
                AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_PAYMENTINFO_BC");
                if(showCheques==1){
                    AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_PAYMENTINFO_BC_PDFON");
                }else {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app, invoiceType, "_PAYMENTINFO_BC_PDFOFF");
                }
            }
        }
        switch (attachments.size()){
            case 1:
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_ATTTACHMENT_AMOUNT_1");
                break;
            case 2:
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_ATTTACHMENT_AMOUNT_2");
                break;
            case 3:
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_ATTTACHMENT_AMOUNT_3");
                break;
            case 4:
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_ATTTACHMENT_AMOUNT_4");
                break;
            case 5:
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_ATTTACHMENT_AMOUNT_5");
                break;
            case 6:
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_ATTTACHMENT_AMOUNT_6");
                break;
            case 7:
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_ATTTACHMENT_AMOUNT_7");
                break;
            case 8:
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_ATTTACHMENT_AMOUNT_8");
                break;
            default:
                break;
        }
    }
    /**
     * Reloads the signature, sort date, number, dates, terms and PO number from SharedPreferences,
     * where child screens and applyClient leave them, and rebuilds the date and status line.
     * Invoices get Open or Overdue from the due date; the other types show only the date and use
     * the terms text as status.
     */
    private void refreshFromPreferences() {
        invoiceSignature=prefs.getString("invoiceSgin","");
        sortDate=prefs.getString("sortDate","");
        invoiceNumber=(prefs.getString("invoice_info_number",""));
        numberText.setText("#"+invoiceNumber);
        if("Invoice".equals(invoiceType)){
            invoiceDate = prefs.getString("invoiceDate", "");
            dueDate = prefs.getString("invoiceDue", "");
            invoiceTerms = prefs.getString("invoiceTerms", "");
            poNumber=prefs.getString("PO_number","");
            String string = AppUtils.formatDate(AppUtils.parseDate(invoiceDate),prefs.getInt("Date_formatIndex",5));
            AppUtils.applyTerms(invoiceTerms);
            Calendar dueCalendar = Calendar.getInstance();
            dueCalendar.setTime(AppUtils.parseDate(dueDate));
            String dueTitle =  AppUtils.formatDueDate(AppUtils.parseDate(dueDate),prefs.getInt("Date_formatIndex",5));
            String statusSetTitle = "";
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(AppUtils.parseDate(invoiceDate));
            Calendar today =  Calendar.getInstance();
            // Differences below are counted in whole days
            dueDayDifference = dueCalendar.getTimeInMillis() / 3600 / 24 / 1000 - calendar.getTimeInMillis() / 3600 / 24 / 1000;
            // A due time not yet reached is Open and shows the days left by local calendar day;
            // when the invoice date is today the date part reads "Today".
            if(dueCalendar.getTimeInMillis()>=today.getTimeInMillis()){
                long l = AppUtils.localDay(dueCalendar.getTimeInMillis())-AppUtils.localDay(today.getTimeInMillis());
                if(AppUtils.isToday(calendar.getTimeInMillis())){
                    string = activity.getResources().getString(R.string.textview_today);
                    statusSetTitle = activity.getString(R.string.due_in,dueTitle,l)+" "+activity.getResources().getString(R.string.textview_days);
                }else {
                    statusSetTitle = activity.getString(R.string.due_in,dueTitle,l)+" "+activity.getResources().getString(R.string.textview_days);
                }
                status = "Open";
            }else {
                // This branch can still give 0 or less when the due time passed earlier on the
                // same local day. Such an invoice stays Open with "due in 0 days"; only a full day
                // later is it Overdue.
                long differentDaysByMillisecond = AppUtils.localDay(today.getTimeInMillis()) - AppUtils.localDay(dueCalendar.getTimeInMillis());
                if(differentDaysByMillisecond<=0){
                    if(AppUtils.isToday(calendar.getTimeInMillis())){
                        string = activity.getResources().getString(R.string.textview_today);
                        statusSetTitle = activity.getString(R.string.due_in,dueTitle,differentDaysByMillisecond)+" "+activity.getResources().getString(R.string.textview_days);
                    }else {
                        statusSetTitle = activity.getString(R.string.due_in,dueTitle,differentDaysByMillisecond)+" "+activity.getResources().getString(R.string.textview_days);
                    }
                    status = "Open";
                }else {
                    // A due date at least one local day past is Overdue and shows the due date.
                    statusSetTitle  =activity.getResources().getString(R.string.due)+" "+AppUtils.formatDate(AppUtils.parseDate(dueDate),prefs.getInt("Date_formatIndex",5));
                    status = "Overdue";
                }
            }
            setStatusText(string,statusSetTitle);
            addPaymentText.setVisibility(View.VISIBLE);
        }else if("Estimates".equals(invoiceType)){
            invoiceDate = prefs.getString("invoiceDate", "");
            dueDate = prefs.getString("invoiceDue", "");
            invoiceTerms = prefs.getString("invoiceTerms", "");
            String string = AppUtils.formatDate(AppUtils.parseDate(invoiceDate),prefs.getInt("Date_formatIndex",5));
            setStatusText(string,"");
            // For estimates, purchase orders and credit memos the terms text, such as the default
            // "Issued", becomes the status.
            status = invoiceTerms;
        }else if("Purchase Orders".equals(invoiceType)){
            invoiceDate = prefs.getString("invoiceDate", "");
            dueDate = prefs.getString("invoiceDue", "");
            invoiceTerms = prefs.getString("invoiceTerms", "");
            String string = AppUtils.formatDate(AppUtils.parseDate(invoiceDate),prefs.getInt("Date_formatIndex",5));
            setStatusText(string,"");
            status = invoiceTerms;
        }else if("CreditMemos".equals(invoiceType)||"Credit Memos".equals(invoiceType)){
            invoiceDate = prefs.getString("invoiceDate", "");
            dueDate = prefs.getString("invoiceDue", "");
            invoiceTerms = prefs.getString("invoiceTerms", "");
            String string = AppUtils.formatDate(AppUtils.parseDate(invoiceDate),prefs.getInt("Date_formatIndex",5));
            setStatusText(string,"");
            status = invoiceTerms;
        }
    }

    /**
     * Resets the isPriviewCompanyLogoAdd and isSIKP_PDF preferences, then opens the logo screen
     * with addlogo_index 5; logoLauncher regenerates the preview afterwards.
     */
    private void openAddLogo() {
        if (AppUtils.canLaunch()) {
            prefsEditor.putBoolean("isPriviewCompanyLogoAdd", false);
            prefsEditor.putBoolean("isSIKP_PDF", false);
            prefsEditor.commit();
            Intent in = new Intent();
            in.putExtra("addlogo_index",5);
            in.setClass(activity, AddCompanyLogoActivity.class);
            logoLauncher.launch(in);
        }
    }

    // 2131231474 is the "shown on PDF" switch image, 2131231472 the "hidden" one
    private void refreshPaymentViews() {
        // Shows each payment method as filled or empty. A filled row's switch image follows its
        // show flag, and an empty row shows the hidden image whatever the flag.
        if(!"".equals(payPalAddress)){
            payPalTitle.setVisibility(View.GONE);
            payPalAddressLayout.setVisibility(View.VISIBLE);
            if(showPayPal==1){
                payPalShowImage.setBackground(activity.getDrawable(2131231474));
            }else {
                payPalShowImage.setBackground(activity.getDrawable(2131231472));
            }
        }else {
            payPalTitle.setVisibility(View.VISIBLE);
            payPalAddressLayout.setVisibility(View.GONE);
            payPalShowImage.setBackground(activity.getDrawable(2131231472));
        }
        payPalAddressText.setText(payPalAddress);
        if("".equals(bankName) && "".equals(beneficiaryName) && "".equals(beneficiaryAccount) && "".equals(paymentInfoNote)){
            bankTransferTitle.setVisibility(View.VISIBLE);
            bankNameLayout.setVisibility(View.GONE);
            bankTransferShowImage.setBackground(activity.getDrawable(2131231472));
        }else {
            bankTransferTitle.setVisibility(View.GONE);
            bankNameLayout.setVisibility(View.VISIBLE);
            if(showBankTransfer==1){
                bankTransferShowImage.setBackground(activity.getDrawable(2131231474));
            }else {
                bankTransferShowImage.setBackground(activity.getDrawable(2131231472));
            }
            // The bank row shows one line and later checks overwrite earlier ones, so bankName
            // wins, then beneficiaryName, beneficiaryAccount and paymentInfoNote. Example: no bank
            // name but a beneficiary name shows the beneficiary.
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
        }
        if("".equals(chequePayee) && "".equals(makeChequesAddress)){
            makeChequesToTitle.setVisibility(View.VISIBLE);
            makeChequesToLayout.setVisibility(View.GONE);
            byChequeShowImage.setBackground(activity.getDrawable(2131231472));
        }else {
            makeChequesToTitle.setVisibility(View.GONE);
            makeChequesToLayout.setVisibility(View.VISIBLE);
            if(showCheques==1){
                byChequeShowImage.setBackground(activity.getDrawable(2131231474));
            }else {
                byChequeShowImage.setBackground(activity.getDrawable(2131231472));
            }
            // The cheque payee overwrites the address when both are set.
            if(!"".equals(makeChequesAddress)){
                makeChequesToText.setText(makeChequesAddress);
            }
            if(!"".equals(chequePayee)){
                makeChequesToText.setText(chequePayee);
            }
        }
    }
    private ArrayList<File> attachmentFileList;
    private ImageView imageView;
    private TextView titleView;
    private TextView infoView;
    private TextView labelView;
    private ImageView extraImageView;
    private ArrayList<InvoiceDao> clientList3 = new ArrayList<>();
    private Integer isSent=0;
    private String smsSentStatus = "";
    // Payment information fields
    private String payPalAddress = "";
    
    // Display toggle fields
    private int showPayPal = 1;
    
    // Latest payment date
    private long latestPaymentDate = 0L;

    /**
     * Runs the transition from InvoiceHelper after every finish, including the ones in saveInvoice
     * and cleanUpAndFinish.
     */
    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    /**
     * Result codes: 0 recomputes totals and header, 1000 hides the spinner, 1001 loads the preview
     * PDF, 100 shares the rendered PDF, 101 shows the generator's message, 102 and 2 dismiss the
     * progress dialog. Returning false lets the Handler's own handleMessage run too, which does
     * nothing for a plain Handler.
     */
    @Override
    @SuppressLint({"NewApi", "DefaultLocale"})
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case 0:
                updateTotals();
                refreshFromPreferences();
                break;
            case 1000:
                resetLoadingState();
                break;
            case 1001:
                loadPreviewPdf();
                break;
            case 100:
                // Code 100 puts the preview PDF, if the file exists, first in the list of URIs;
                // for e-mail the attachment images follow when the isemail_photos preference is
                // true.
                attachmentFileList = new ArrayList<>();
                attachmentFileList.clear();
                attachmentUris = new ArrayList<>();
                attachmentUris.clear();
                String file4preview_path = prefs.getString("preview_pdf_path", "");
                File file4preview = new File(file4preview_path);
                if (file4preview.exists()){
                    attachmentFileList.add(file4preview);
                }
                for (int i = 0 ; i < attachmentFileList.size() ; i++){
                    attachmentUris.add(AppUtils.toUri(activity,attachmentFileList.get(i)));
                }

                switch (selectedIndex){
                    case 1:
                        if (prefs.getBoolean("isemail_photos",true)){
                            for (int i = 0; i < attachments.size(); i++) {
                                File file_att = new File(attachments.get(i).getImagePath());
                                attachmentUris.add(AppUtils.toUri(activity,file_att));
                            }
                        }
                        hideProgressDialog();
                        sendInvoiceEmail();
                        break;
                    case 2:
                        hideProgressDialog();
                        try {
                            // Printing goes through PrintManager with PdfPrintAdapter and the job
                            // name from invoiceType_and_Number; any exception shows a printing
                            // error toast.
                            PrintManager printManager = (PrintManager) primaryBaseActivity.getSystemService(Context.PRINT_SERVICE);
                            printManager.print(prefs.getString("invoiceType_and_Number",""), new PdfPrintAdapter(prefs),
                                    null);
                        } catch (Exception e) {
                            Toast.makeText(activity,activity.getResources().getString(R.string.printingerror),Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
                break;
            case 102:
                hideProgressDialog();
                break;
            case 101:
                Toast.makeText(activity,app.getPdfMessage(),Toast.LENGTH_SHORT).show();
                break;
            case 2: {
                hideProgressDialog();
                break;
            }
        }
        return false;
    }

    /**
     * Opens CameraActivity to take a photo into cameraDir/imageFileName with camera_source_type 1;
     * the result goes to albumLauncher.
     */
    public void openCameraAlbum(){
        Intent intent = new Intent(activity , CameraActivity.class) ;
        intent.putExtra("Image_PATH", (new File(cameraDir, imageFileName)).getAbsolutePath());
        intent.putExtra("camera_source_type", 1);
        albumLauncher.launch(intent);
    }

    /**
     * Same as openCameraAlbum with camera_source_type 0, used by the scan option; the result goes
     * to attachmentActionLauncher.
     */
    public void openCamera(){
        Intent intent = new Intent(activity , CameraActivity.class) ;
        intent.putExtra("Image_PATH", (new File(cameraDir, imageFileName)).getAbsolutePath());
        intent.putExtra("camera_source_type", 0);
        attachmentActionLauncher.launch(intent);
    }

    /**
     * Dismisses the progress dialog only when it exists and is showing, so repeated calls do
     * nothing.
     */
    public void hideProgressDialog() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Logs a preview event, builds the PDF data and switches to the loading preview; loadRunnable
     * builds the data again right before rendering.
     */
    protected void clearPreviewFiles(){
        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PREVIEW");
        buildDrawViewData();
        showLoadingState();
    }

    // Saves the invoice together with its logs, times, expenses and payment history
    protected void saveInvoice(int syncStatus,final int intent_flag) {
        // Needs a client and at least one line, otherwise it names the missing one and saves
        // nothing. syncStatus is stored on the invoice, and intent_flag 1 opens
        // EditInvoiceActivity on the saved invoice before this screen finishes. updateTotals must
        // have run so the stored amounts match the screen.
        if (clientSelected) {
            if (logs.size() != 0) {
                InvoiceDao invoice = new InvoiceDao();
                invoice.setInvoiceID(invoiceId);
                invoice.setSubTotalNum(AppUtils.formatAmount(itemsTotal));
                invoice.setWithHoldingMoney(AppUtils.formatAmount(taxAmount));
                invoice.setWithHoldingTax(AppUtils.formatPercent(withholdingPercent));
                invoice.setWithHoldingName(withholdingAbbr);
                invoice.setCreditMoney(AppUtils.formatAmount(adjustment));
                // belongFolderID takes the invoice_folder_id preference only when
                // currentFragmentIndex is 1 and invoice_trash_folder is 2; it is "" when either is
                // 0.
                int currentFragmentIndex = prefs.getInt("currentFragmentIndex", 0);
                if (currentFragmentIndex == 1) {
                    int indext = prefs.getInt("invoice_trash_folder", 0);
                    if (indext == 0) {
                        belongFolderID = "";
                    }else if (indext == 2) {
                        belongFolderID = prefs.getString("invoice_folder_id", "");
                    }
                } else {
                    belongFolderID = "";
                }
                invoice.setBelongFolderID(belongFolderID);
                invoice.setDueDate(dueDate);
                invoice.setDueDatetime(AppUtils.toDatetime(dueDate));
                invoice.setIsSent(isSent);
                invoice.setDiscount(AppUtils.formatAmount(discountAmount));
                invoice.setDiscountPercent(AppUtils.formatAmount(discountPercent));
                invoice.setMyCompoundTaxAbbr(taxTwoAbbr);
                invoice.setInvoiceType(invoiceType);
                invoice.setMySingleTaxAbbr(taxOneAbbr);

                String invoice_Str = "";
                int invoice_term_position = -1;

                // The last matching term position wins; invoices store the term value at that
                // position, other types store 0.
                for (int i = 0; i < AppUtils.getTermsOptions(activity).length; i++) {
                    if (AppUtils.getSelectedTerm(activity, invoiceTerms).equals(AppUtils.getTermsOptions(activity)[i])) {
                        invoice_term_position = i;
                    }
                }

                // The prefix marks billed time and expenses, for example "EST " plus the number;
                // only the exact type "CreditMemos" gets "CM ".
                if ("Invoice".equals(invoiceType)) {
                    invoice_Str = "INV ";
                    invoice.setInvoiceTerms(AppUtils.termValueAt(invoice_term_position) + "");
                } else if ("Estimates".equals(invoiceType)) {
                    invoice_Str = "EST ";
                    invoice.setInvoiceTerms(0 + "");
                } else if ("Purchase Orders".equals(invoiceType)) {
                    invoice_Str = "PO ";
                    invoice.setInvoiceTerms(0 + "");
                } else if ("CreditMemos".equals(invoiceType)) {
                    invoice_Str = "CM ";
                    invoice.setInvoiceTerms(0 + "");
                }
                ArrayList<ItemsDao> itemsSync = new ArrayList<>();
                ArrayList<MyTimeDao> timesSync = new ArrayList<>();
                ArrayList<ExpensesDao> expensesSync = new ArrayList<>();
                ArrayList<LogsDao> logsSync = new ArrayList<>();
                ArrayList<PayHistoryDao> payHistorySync = new ArrayList<>();
                logsSync.clear();
                timesSync.clear();
                expensesSync.clear();
                itemsSync.clear();
                payHistorySync.clear();
                int final_position = -1;
                // A time record is billed only if it still lacks a client or an invoice number, so
                // records already billed elsewhere keep their invoice; expense records follow the
                // same rule below.
                for (int i = 0; i < logs.size(); i++) {
                    if (logs.get(i).getLogStatus() != null) {
                        if ("Item".equals(logs.get(i).getLogStatus())) {

                        } else if ("Time".equals(logs.get(i).getLogStatus())) {
                            for (int j = 0; j < timeEntries.size(); j++) {
                                if (items.get(i).getItemsDBID() != null && !"".equals(items.get(i).getItemsDBID())) {
                                    if (timeEntries.get(j) != null && timeEntries.get(j).getTimeID() != null) {
                                        if (timeEntries.get(j).getTimeID().equals(items.get(i).getItemsDBID())) {
                                            if (timeEntries.get(j).getWhichClient() == null || "".equals(timeEntries.get(j).getWhichClient()) || timeEntries.get(j).getInvoiceNum() == null || "".equals(timeEntries.get(j).getInvoiceNum())) {
                                                timeEntries.get(j).setWhichClient(clientDBID);
                                                timeEntries.get(j).setTimeClientCompanyName(clientCompanyName);
                                                timeEntries.get(j).setWhichInvoiceID(invoiceId);
                                                timeEntries.get(j).setStatus("Billed");
                                                timeEntries.get(j).setUpdataTag(1);
                                                timeEntries.get(j).setInvoiceNum(invoice_Str + invoiceNumber);
                                                timeEntries.get(j).setAccessDate(AppUtils.formatDate(new Date()));
                                                dataManager.updateTime(timeEntries.get(j));
                                                timesSync.add(timeEntries.get(j));

                                                if (selectedItemId.equals(timeEntries.get(j).getTimeID())) {
                                                    final_position = j;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else if ("Expense".equals(logs.get(i).getLogStatus())) {
                            if (items.get(i).getItemsDBID() != null && !"".equals(items.get(i).getItemsDBID())) {
                                String[] expenseIDs = items.get(i).getItemsDBID().split(",");
                                for (int k = 0; expenseIDs.length > k; k++) {
                                    for (int j = 0; j < expenseEntries.size(); j++) {
                                        if (expenseIDs[k] != null && !"".equals(expenseIDs[k])) {
                                            if (expenseEntries.get(j) != null && expenseEntries.get(j).getExpenseID() != null) {
                                                if (expenseEntries.get(j).getExpenseID().equals(expenseIDs[k])) {
                                                    if (expenseEntries.get(j).getWhichClient() == null || "".equals(expenseEntries.get(j).getWhichClient()) || expenseEntries.get(j).getInvNum() == null || "".equals(expenseEntries.get(j).getInvNum())) {
                                                        if (selectedItemId.equals(expenseEntries.get(j).getExpenseID())) {
                                                            final_position = j;
                                                        }
                                                        expenseEntries.get(j).setWhichClient(clientDBID);
                                                        expenseEntries.get(j).setExpClientCompanyName(clientCompanyName);
                                                        expenseEntries.get(j).setWhichInvoiceID(invoiceId);
                                                        expenseEntries.get(j).setStatus("Billed");
                                                        expenseEntries.get(j).setUpdataTag(1);
                                                        expenseEntries.get(j).setAccessDate(AppUtils.formatDate(new Date()));
                                                        expenseEntries.get(j).setAccessDatetime(System.currentTimeMillis());
                                                        expenseEntries.get(j).setInvNum(invoice_Str + invoiceNumber);
                                                        dataManager.updateExpense(expenseEntries.get(j));
                                                        expensesSync.add(expenseEntries.get(j));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Every line gets a new UUID, its index as sort tag and this invoice's ID
                    // before being written, so the saved order is the on-screen order.
                    logs.get(i).setLogsID(app.generateUuid());
                    logs.get(i).setSyncStatus(0);
                    logs.get(i).setSortTag("" + i);
                    logs.get(i).setBelongInvoiceID(invoiceId);
                    logs.get(i).setUpdataTag(1);
                    logs.get(i).setDataCreationVersion(AppUtils.getDataCreationVersion(activity));
                    dataManager.updateLog(logs.get(i));
                    logsSync.add(logs.get(i));
                    // logIds becomes the comma-terminated ID list stored as HasLogs, for example
                    // "a,b," for two lines.
                    logIds = logIds
                            + logs.get(i).getLogsID() + ",";
                }
                invoice.setHasLogs(logIds);
                invoice.setCreateDate(invoiceDate);
                invoice.setCreateDatetime(AppUtils.toDatetime(invoiceDate));
                invoice.setInvoiceNum(invoiceNumber);
                invoice.setPONumber(poNumber);

                String att_name = null;
                String att_description = null;
                // Only the first four attachments fill the Image0 to Image3 slots; the names and
                // descriptions of all of them are joined with "|" and a trailing "|", for example
                // "Attachment #1|Attachment #2|". With no attachments both stay null.
                for (int i = 0; i < attachments.size(); i++) {
                    File old_file = new File(attachments.get(i).getImagePath());
                    String dirPath = null;
                    // Signed-in users keep images in the download folder, others in invoicesPhoto
                    if (ParseUser.getCurrentUser() != null) {
                        dirPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/download/";
                    } else {
                        dirPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto/";
                    }
                    // Attachments are renamed to "<invoiceId>_<position>_.jpg" in the user's
                    // folder. If the file is missing or already at that path, the stored path is
                    // left alone. The result of renameTo is not checked.
                    File new_file = new File(dirPath + invoice.getInvoiceID() + "_" + i + "_.jpg");
                    if (old_file.exists() && !old_file.getPath().equals(new_file.getPath())) {
                        old_file.renameTo(new_file);
                        attachments.get(i).setImagePath(new_file.getPath());
                    }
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
                    }
                    if (i == 0) {
                        att_name = attachments.get(i).getImageName() + "|";
                        att_description = attachments.get(i).getImageDescription() + "|";
                    } else {
                        att_name = att_name + attachments.get(i).getImageName() + "|";
                        att_description = att_description + attachments.get(i).getImageDescription() + "|";
                    }
                }
                invoice.setInvAttachmentName(att_name);
                invoice.setInvAttachmentDescription(att_description);
                String payDaoStr = "";
                // Payment history IDs are joined the same comma-terminated way and also queued for
                // upload.
                for (int i=0;i<payHistories.size();i++){
                    payDaoStr=payDaoStr+payHistories.get(i).getPayHistoryID()+",";
                    payHistorySync.add(payHistories.get(i));
                }
                invoice.setHasPayHistorys(payDaoStr);
                invoice.setSyncStatus(syncStatus);
                // A tax type of 0 is saved as 4, and the field on the screen changes too.
                if(taxType==0){
                    taxType = 4;
                }
                invoice.setInvTaxType(taxType);
                if (useSubTaxTwo){
                    invoice.setInvUseSubTaxTwo(1);
                }else{
                    invoice.setInvUseSubTaxTwo(0);
                }
                if (useWithholding){
                    invoice.setInvUseWithHolding(1);
                }else{
                    invoice.setInvUseWithHolding(0);
                }
                if (perItemInclusive){
                    invoice.setInvPerItemInclusive(1);
                }else{
                    invoice.setInvPerItemInclusive(0);
                }
                invoice.setInvTaxOneTotal(AppUtils.formatTotal(invTaxOneTotal));
                invoice.setInvTaxTwoTotal(AppUtils.formatTotal(balanceDue2));
                invoice.setInvDeductedAbbr(deductedAbbr);
                invoice.setInvDeductedTax(AppUtils.formatDeducted(deductedPercent));
                invoice.setInvDeductedTaxTotal(AppUtils.formatTotal(deductedTaxTotal));
                invoice.setInvPerItemTaxTotal(AppUtils.formatTotal(paidPercent));
                invoice.setMySingleTaxNum(AppUtils.formatPercent(vatValue));
                invoice.setMycompoundTaxNum(AppUtils.formatPercent(taxValue));
                invoice.setAccessDate(AppUtils.formatDate(new Date()));
                invoice.setNote(invoiceComment);
                // isChanged wins because refreshFromPreferences resets status to Open or Overdue
                // after updateTotals marks Paid.
                invoice.setStatus(isChanged ? "Paid" : status);
                invoice.setBalanceDue(AppUtils.formatAmount(balanceDue));
                invoice.setIsReadNotification("NO");
                invoice.setPaidNum(AppUtils.formatAmount(amountPaid));
                invoice.setFirstInvoiceTaxInclusive(taxOneInclusive);
                invoice.setSecondInvoiceTaxInclusive(taxTwoInclusive);
                invoice.setShippingMoney(AppUtils.formatAmount(shippingAmount));
                invoice.setShipDate(shipDate);
                invoice.setShipDatetime(AppUtils.toDatetime(shipDate));
                invoice.setShipFOB(shipFob);
                invoice.setShipTracking(shipTracking);
                invoice.setShipVia(shipVia);
                invoice.setWhoHas(clientDBID);
                invoice.setTotalMoney(AppUtils.formatAmount(grandTotal));
                invoice.setUpdataTag(1);
                invoice.setSortDate(sortDate);
                invoice.setSortDatetime(AppUtils.toDatetime(sortDate));
                if (invoiceSignature != null) {
                    if (!"".equals(invoiceSignature)) {
                        File old_file = new File(invoiceSignature);
                        String dirPath = null;
                        if (ParseUser.getCurrentUser() != null) {
                            dirPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/download/";
                        } else {
                            dirPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto/";
                        }
                        // The signature is moved next to the attachments as
                        // "<invoiceId>_sign.png". A null or empty signature path is stored
                        // unchanged.
                        File new_file = new File(dirPath + invoice.getInvoiceID() + "_sign.png");
                        if (old_file.exists() && !old_file.getPath().equals(new_file.getPath())) {
                            old_file.renameTo(new_file);
                            invoiceSignature = new_file.getPath();
                        }
                    }
                }
                invoice.setInvoiceSign(invoiceSignature);
                invoice.setInCompanys(prefs.getString("currentCompany_DBID", ""));
                // client is read directly here, so it must be set whenever clientSelected is true.
                invoice.setBelongClientID(client.getClientDBID());
                invoice.setInvoiceClientCompanyName(clientCompanyName);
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
                invoice.setInvoiceClientDefaultTerms(client.getTerms());
                invoice.setConstantCreateDate(System.currentTimeMillis());
                invoice.setSmsSentStatus(smsSentStatus);
                invoice.setSentStatus(sentStatus);
                invoice.setDataCreationVersion(AppUtils.getDataCreationVersion(activity));
                // Save payment information
                invoice.setInvPayPalAddress(payPalAddress);
                invoice.setInvMakeChequesName(chequePayee);
                invoice.setInvBankName(bankName);
                invoice.setInvBeneficiaryName(beneficiaryName);
                invoice.setInvBeneficiaryAccountNumber(beneficiaryAccount);
                invoice.setInvMakeChequesAddress(makeChequesAddress);
                invoice.setInvPaymentInfoNote(paymentInfoNote);
                invoice.setInvIsShowPayPalOn(showPayPal);
                invoice.setInvIsShowBankTransferOn(showBankTransfer);
                invoice.setInvIsShowChequesOn(showCheques);
                // Save latest payment date
                invoice.setLatestPaymentDate(latestPaymentDate);
                invoice.setIsCreateInv(1);
                invoice.setIsUseDiscountPercent(discountType);
                invoice.setBalanceDueOriginal(AppUtils.formatAmount(taxAmount2));
                if (payHistories.size()>0){
                    invoice.setIsPartialInv(1);
                }else {
                    invoice.setIsPartialInv(0);
                }
                // A result of -1 is only reported to analytics; the save continues and the screen
                // still finishes.
                Long result = dataManager.saveInvoice(invoice);
                if (result.longValue() == -1L){
                    String email = "";
                    if (ParseUser.getCurrentUser() != null){
                        email = ParseUser.getCurrentUser().getUsername();
                    }
                    AnalyticsTracker.getInstance().trackSqlErrorInvoice(app.getApplicationContext(), email, new Date());
                }
                logSaveEvents();
                // The invoice and the lines, time, expenses and payments collected above go to the
                // sync upload; itemsSync stays empty.
                SyncManager.uploadInvoiceWithDetails(prefs, invoice, logsSync, itemsSync, expensesSync, timesSync, payHistorySync, app);

                // Opens the source time or expense detail when its record was billed by this save.
                if (final_position != -1) {
                    if ("Expenses".equals(sourceType)) {
                        Intent intent = new Intent(activity, ExpenseDetailActivity.class);
                        intent.putExtra("ExpenseDao", expenseEntries.get(final_position));
                        startActivity(intent);
                    }else if("MyTime".equals(sourceType)){
                        Intent intent = new Intent(activity, TimeDetailActivity.class);
                        intent.putExtra("TimeDao", timeEntries.get(final_position));
                        startActivity(intent);
                    }
                }
                if (currentTaxType == 0) {
                    ParseUser.getCurrentUser();
                }

                logsSync.clear();
                timesSync.clear();
                expensesSync.clear();
                itemsSync.clear();
                payHistorySync.clear();

                // The shared new-invoice log and item lists and the attachment list on the
                // application are cleared once this save is done.
                app.newInvoiceLogs.clear();
                app.newInvoiceItems.clear();
                app.attachmentDaos.clear();
                if (intent_flag == 1) {
                    Intent intent = new Intent(activity, EditInvoiceActivity.class);
                    intent.putExtra("INVOICEDAO", invoice);
                    startActivity(intent);
                }

                finish();
            } else {
                DialogUtils.showPleaseAddDialog(activity, activity.getResources().getString(R.string.item));
            }
        }else {
            DialogUtils.showPleaseAddDialog(activity, activity.getResources().getString(R.string.client));
        }
    }
    /**
     * Static reference to the live screen, set in onCreate and cleared in onDestroy.
     */
    public static NewInvoicesActivity currentInstance;
    /**
     * Rate of the first tax in percent, from setting_vat_value (default 8.75) or the tax screen.
     */
    private double vatValue;
    private String estimateTerms;
    private RelativeLayout secondaryLayout;
    private ArrayList<InvoiceDao> invoiceList = new ArrayList<>();
    private String pendingText = "";
    private double paidAmount = 0.0;
    private boolean hasUnsavedEdits = false;
    /**
     * Number prefix chosen by type in onCreate, then replaced by the generated number.
     */
    private String generatedNumber = "INV";
    /**
     * Count of the user's documents, read in onCreate.
     */
    int invoiceCount = 0;
    /**
     * Read from the isClear preference for invoices only. When false, onCreate takes the client
     * and source record from the launching intent instead of clearing the shared lists.
     */
    private boolean isClear = true;
    private boolean isInvoiceType = true;
    private String invoiceTypeLabel = "";
    private long startTime = 0L;
    private String titleText;
    private ActivityResultLauncher<Intent> timeSelectLauncher;

    @Override
    public void onClick(View v) {
        // Dispatches clicks on the editor rows. Rows that change pricing (taxes, credit, discount,
        // shipping, payments) first require at least one item in app.newInvoiceItems, and several
        // others are gated by AppUtils.canEdit.
        switch (v.getId()) {
            case R.id.scancode:
                // Scanning a code needs the camera: with isrequestCheck2 set it opens
                // CaptureActivity at once, otherwise it records caller code 9, registers a
                // callback that opens it and requests permission.
                if(AppUtils.canScanCode())
                {
                    prefsEditor.putInt("is_newitem", 2);
                    prefsEditor.commit();
                    Intent captureIntent = new Intent(this, CaptureActivity.class);
                    captureIntent.putExtra("new_or_edit_invoice", 0);
                    captureIntent.putExtra("invoice_or_item", 1);
                    if (isrequestCheck2){
                        startActivity(captureIntent);
                    }else {
                        app.setCameraCaller(9);
                        setRequestPermissions(new RequestCallback() {
                            @Override
                            public void Request() {
                                startActivity(captureIntent);

                            }
                        });
                        requstPermisstion(2);
                    }

                }


                break;

            case R.id.client_cl:
                if(AppUtils.canEdit()) {
                    // The add-client screen is started without a launcher, so nothing returns here
                    // directly; onResume later applies any client found on the application.
                    clientLayoutWidth = clientLayout.getWidth();
                    activity.startActivity(new Intent(activity, Invoice_AddClientActivity.class));
                }

                break;
            case R.id.client_layout:
                if(AppUtils.canEdit()) {
                    if (client != null) {
                        Intent intent = new Intent(activity, Invoice_EditClientActivity.class);
                        intent.putExtra("EXSIT_CLIENTDAO", client);
                        activity.startActivity(intent);
                    }

                }
                break;
            case R.id.number_date_ll:
            case R.id.number_rl:
                if(AppUtils.canEdit()) {
                    timeSelectLauncher.launch(new Intent(activity, InvoiceTimeSelect.class));
                }
                break;
            case R.id.additem_textview:
                if(AppUtils.canEdit()) {
                    Intent intent = new Intent(activity, Invoice_AddItemActivity.class);
                    intent.putExtra("new_or_edit_invoice", 0);
                    addItemLauncher.launch(intent);
                }

                break;
            case R.id.vat_rl:
                if(app.newInvoiceItems.size() == 0){
                    DialogUtils.showChooseItemWarning(activity);
                    break;
                }
                openTaxDialog(1);
                break;
            case R.id.tax_rl:
                if(app.newInvoiceItems.size() == 0){
                    DialogUtils.showChooseItemWarning(activity);
                    break;
                }
                openTaxDialog(2);
                break;
            case R.id.withholding_rl:
                if(app.newInvoiceItems.size() == 0){
                    DialogUtils.showChooseItemWarning(activity);
                    break;
                }
                openTaxDialog(3);
                break;
            case R.id.deducted_rl:
                if(app.newInvoiceItems.size() == 0){
                    DialogUtils.showChooseItemWarning(activity);
                    break;
                }
                openTaxDialog(4);
                break;
            case R.id.perItem_rl:
                if(app.newInvoiceItems.size() == 0){
                    DialogUtils.showChooseItemWarning(activity);
                    break;
                }
                openTaxDialog(5);
                break;
            case R.id.credit_rl:
                if(app.newInvoiceItems.size() == 0){
                    DialogUtils.showChooseItemWarning(activity);
                    break;
                }
                Intent intent = new Intent(activity,
                        InvoiceCreditActivity.class);
                intent.putExtra("Credit", adjustment);
                creditLauncher.launch(intent);
                break;
            case R.id.discount_rl:
                if(app.newInvoiceItems.size() == 0){
                    DialogUtils.showChooseItemWarning(activity);
                    break;
                }
                Intent intent2 = new Intent(activity,
                        InvoiceDiscountActivity.class);
                intent2.putExtra("Discount", discountAmount);
                intent2.putExtra("DiscountPercent", discountPercent);
                intent2.putExtra("IsUseDiscountPercent",discountType);
                discountLauncher.launch(intent2);


                break;
            case R.id.shipping_rl:
                if(app.newInvoiceItems.size() == 0){
                    DialogUtils.showChooseItemWarning(activity);
                    break;
                }
                // The current shipping values go both into the intent and onto the application,
                // along with the client.
                if(AppUtils.canEdit()) {
                    ShippingDao dao = new ShippingDao();
                    dao.setShipDate(shipDate);
                    dao.setShipFOB(shipFob);
                    dao.setShippingMoney(AppUtils.formatMoney(shippingAmount));
                    dao.setShipTracking(shipTracking);
                    dao.setShipVia(shipVia);
                    app.setShippingDao(dao);

                    Intent intent3 = new Intent(activity,
                            ShippingInfoActivity.class);
                    intent3.putExtra("SHIPPINGDAO", dao);
                    intent3.putExtra("shipping_CLIENTDAO", client);
                    shippingLauncher.launch(intent3);
                }
                break;
            case R.id.add_attachment_textview:
            case R.id.attachment_imageview:
                // exportPdf is asked with the current attachment count before the picker opens; a
                // false answer keeps the picker closed.
                if(exportPdf(attachments.size(),"","")) {
                    showAttachmentDialog();
                }

                break;
            case R.id.note_textview:
                if(AppUtils.canEdit()) {
                    Intent noteIntent = new Intent(activity, InvoiceNotesActivity.class);
                    noteIntent.putExtra("invoice_Notes", invoiceComment);
                    notesLauncher.launch(noteIntent);
                }
                break;

            case R.id.preview:
                // The preview needs a client and at least one line.
                if (client == null) {
                    DialogUtils.getInstance().showNoticeDialog(activity, activity.getString(R.string.add_client_first));
                    return;
                }
                if (logs != null && logs.size() > 0) {
                    clearPreviewFiles();
                } else {
                    DialogUtils.getInstance().showNoticeDialog(activity, activity.getString(R.string.add_item_first));
                    return;
                }


                break;
            case R.id.close:
                // Closing asks before discarding, as the back key does.
                showSaveDialog();
                break;
            case R.id.save:
                // Save uses intent_flag 1, so the saved invoice opens in EditInvoiceActivity.
                saveInvoice(0,1);
                break;
            case R.id.via_payPal_cl:
                if(AppUtils.canEdit()) {
                    openPaymentInfo(0);
                }
                break;
            case R.id.bank_transfer_cl:
                if(AppUtils.canEdit()) {
                    openPaymentInfo(1);
                }
                break;
            case R.id.by_cheque_cl:
                if(AppUtils.canEdit()) {
                    openPaymentInfo(2);
                }
                break;
            case R.id.addPayment_textview:
            case R.id.paid_rl:
                if(app.newInvoiceItems.size() == 0){
                    DialogUtils.showChooseItemWarning(activity);
                    break;
                }
                if(AppUtils.canEdit()) {
                    // The PDF data is rebuilt before the payment screen opens, and the remaining
                    // balance is passed formatted as newinvoiceTotal.
                    buildDrawViewData();
                    Intent intent4 = new Intent(activity,
                            PaymentInfoActivity.class);
                    intent4.putExtra("newinvoiceTotal", AppUtils.formatMoney(Double.valueOf(balanceDue)));
                    paymentLauncher.launch(intent4);
                }

                break;
            case R.id.remove_signature_textview:
                AnalyticsTracker.getInstance().trackFunctionEvent(
                        app.getApplicationContext(),
                        invoiceType,
                        "_SIGN_REMOVE");
                // Removing the signature clears the path and shows the empty placeholder.
                invoiceSignature = "";
                loadImagePreview("");
                break;
            case R.id.signature_cl:
                if(AppUtils.canEdit()) {
                    Intent intent6 = new Intent(activity,
                            Invoice_SignatureActivity.class);
                    intent6.putExtra("sign_invoiceType", invoiceType);
                    intent6.putExtra("sign_invoiceSign", invoiceSignature);
                    intent6.putExtra("sign_invoiceNumber", invoiceNumber);
                    intent6.putExtra("sign_invoiceID", invoiceId);
                    intent6.putExtra("sign_source", 0);
                    signatureLauncher.launch(intent6);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Sets up a new document: reads the type from the invoiceType preference, seeds dates, terms,
     * note and number, loads tax defaults, prepares the shared lists, creates a fresh invoiceId,
     * binds views and draws the empty form. prefs and app must be set before anything reads them,
     * and initView must run before any view is touched.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityConfigurator.getInstance().configure(this);
        super.onCreate(savedInstanceState);
        activity = this;
        currentInstance = this;
        MyApplication.activityStack.add(this);
        app = (MyApplication) getApplication();
        dataManager = app.getDatabaseAccess();
        app.setCurrentActivity(activity);
        prefs = getSharedPreferences("tinyinvoice", 0);
        prefsEditor = prefs.edit();
        MyApplication.dataChanged = false;
        if (!prefs.getBoolean("isPad", false)) {
            setRequestedOrientation(1);
        }
        setContentView(R.layout.activity_invoice_new);
        AppUtils.setStatusBarColor(this, getColor(R.color.white));
        app.setNewOrEditInvoice(0);
        invoiceCount = dataManager.countUserInvoices();
        InvoiceDao lastInvoice;
        invoiceType = prefs.getString("invoiceType", "");
        // Invoices get today's date, a due date from the default terms (30 Days unless set) and
        // the saved payment details; the other types use the estimates_terms text (default Issued)
        // and a due date equal to today.
        if ("Invoice".equals(invoiceType)) {
            titleText = activity.getString(R.string.new_invoice).toUpperCase();
            invoiceType = "Invoice";
            generatedNumber = "INV";
            invoiceList.clear();
            lastInvoice = dataManager.getLastInvoice("Invoice");
            invoiceTerms = prefs.getString("setting_defaultterms", "30 Days");
            isClear = prefs.getBoolean("isClear", true);
            isInvoiceType = true;
            Calendar calendar = Calendar.getInstance();
            prefsEditor.putString("invoiceDate", AppUtils.formatDate(calendar.getTime()));
            prefsEditor.putString("sortDate", AppUtils.formatDate(calendar.getTime()));
            prefsEditor.putString("invoiceTerms", invoiceTerms);
            prefsEditor.putString("PO_number", poNumber);
            int termIndex = -1;
            for (int index = 0; index < AppUtils.getTermsArray(activity).length; index++) {
                if (AppUtils.localizeTerms(activity, invoiceTerms).equals(AppUtils.getTermsArray(activity)[index])) {
                    termIndex = index;
                }
            }
            // due date is the invoice date plus the days of the default terms
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + AppUtils.getTermDays(termIndex));
            prefsEditor.putString("invoiceDue", AppUtils.formatDate(calendar.getTime()));
            invoiceTypeLabel = activity.getResources().getString(R.string.invoice_type1);
            invoiceComment = prefs.getString("setting_defaultcomment_invocie",
                    activity.getResources().getString(R.string.thankyou));
            payPalAddress = prefs.getString("paypal_address", "");
            chequePayee = prefs.getString("make_cheques", "");
            paymentInfoNote = prefs.getString("paymentinfo_other", "");
            bankName = prefs.getString("bank_name", "");
            beneficiaryName = prefs.getString("beneficiary_name", "");
            beneficiaryAccount = prefs.getString("beneficiary_account_number", "");
            makeChequesAddress = prefs.getString("address", "");
            showPayPal = prefs.getInt("setIsShowPayPalOn", 1);
            showBankTransfer = prefs.getInt("setIsShowBankTransferOn", 1);
            showCheques = prefs.getInt("setIsShowChequesOn", 1);
        } else if ("Estimates".equals(invoiceType)) {
            invoiceType = "Estimates";
            titleText = activity.getString(R.string.new_estimate).toUpperCase();
            generatedNumber = "EST";
            invoiceList.clear();
            lastInvoice = dataManager.getLastInvoice("Estimates");
            estimateTerms = prefs.getString("estimates_terms", "Issued");
            isInvoiceType = true;
            Calendar calendar = Calendar.getInstance();
            prefsEditor.putString("invoiceDate", AppUtils.formatDate(calendar.getTime()));
            prefsEditor.putString("sortDate", AppUtils.formatDate(calendar.getTime()));
            prefsEditor.putString("invoiceTerms", estimateTerms);
            prefsEditor.putString("invoiceDue", AppUtils.formatDate(calendar.getTime()));
            invoiceTypeLabel = activity.getResources().getString(R.string.invoice_type2);
            invoiceComment = prefs.getString("setting_defaultcomment_estimate",
                    activity.getResources().getString(R.string.thankyou));
        } else if ("Purchase Orders".equals(invoiceType)) {
            invoiceType = "Purchase Orders";
            titleText = activity.getString(R.string.new_purchase_order).toUpperCase();
            generatedNumber = "PO";
            invoiceList.clear();
            lastInvoice = dataManager.getLastInvoice("Purchase Orders");
            estimateTerms = prefs.getString("estimates_terms", "Issued");
            isInvoiceType = true;
            Calendar calendar = Calendar.getInstance();
            prefsEditor.putString("invoiceDate", AppUtils.formatDate(calendar.getTime()));
            prefsEditor.putString("sortDate", AppUtils.formatDate(calendar.getTime()));
            prefsEditor.putString("invoiceTerms", estimateTerms);
            prefsEditor.putString("invoiceDue", AppUtils.formatDate(calendar.getTime()));
            invoiceTypeLabel = activity.getResources().getString(R.string.invoice_type3);
            invoiceComment = prefs.getString("setting_defaultcomment_purchaseorder",
                    activity.getResources().getString(R.string.thankyou));
        } else if ("CreditMemos".equals(invoiceType)) {
            invoiceType = "CreditMemos";
            titleText = activity.getString(R.string.new_credit_memo).toUpperCase();
            generatedNumber = "CM";
            invoiceList.clear();
            lastInvoice = dataManager.getLastInvoice("CreditMemos");
            estimateTerms = prefs.getString("estimates_terms", "Issued");
            isInvoiceType = false;
            Calendar calendar = Calendar.getInstance();
            prefsEditor.putString("invoiceDate", AppUtils.formatDate(calendar.getTime()));
            prefsEditor.putString("sortDate", AppUtils.formatDate(calendar.getTime()));
            prefsEditor.putString("invoiceTerms", estimateTerms);
            prefsEditor.putString("invoiceDue", AppUtils.formatDate(calendar.getTime()));
            invoiceTypeLabel = activity.getResources().getString(R.string.invoice_type4);
            invoiceComment = prefs.getString("setting_defaultcomment_creditmemo",
                    activity.getResources().getString(R.string.thankyou));
        } else {
            lastInvoice = null;
        }
        selectedIds.clear();
        clientNames.clear();
        AnalyticsTracker.getInstance().trackFunctionEvent(
                app.getApplicationContext(),
                invoiceType,
                "_ADD");
        // The number continues from the last document of this type; with none it is the prefix
        // plus 1, for example "EST1".
        if (lastInvoice != null) {
            generatedNumber = AppUtils.nextInvoiceNumber(lastInvoice);
        } else {
            generatedNumber = generatedNumber + (lastInvoiceNumber + 1L);
        }
        // The signature preference is cleared so refreshFromPreferences starts with no signature.
        prefsEditor.putString("invoiceSgin", "");
        prefsEditor.apply();
        // Tax defaults come from settings: tax type 1, first rate 8.75, second rate 0 with the
        // second tax off, and withholding off, unless set.
        taxType = prefs.getInt("taxcalcuation", 1);
        vatValue = AppUtils.parseDouble(prefs.getString("setting_vat_value", "8.75"));
        taxValue = AppUtils.parseDouble(prefs.getString("setting_tax_value", "0.00"));
        useSubTaxTwo = prefs.getBoolean("istaxshow", false);
        taxOneAbbr = prefs.getString("setting_vat_title", "Tax1");
        taxTwoAbbr = prefs.getString("setting_tax_title", "Tax2");
        useWithholding = prefs.getBoolean("setting_withholding", false);
        withholdingAbbr = prefs.getString("setting_withdolding_name", "Withholding Tax");
        withholdingPercent = AppUtils.parseDouble(prefs.getString("setting_withdolding_value", "0.00"));
        if (prefs.getBoolean("ISFIRSTINCLUSIVE", false)) {
            taxOneInclusive = "YES";
        } else {
            taxOneInclusive = "NO";
        }
        if (prefs.getBoolean("ISSECONDINCLUSIVE", false)) {
            taxTwoInclusive = "YES";
        } else {
            taxTwoInclusive = "NO";
        }
        deductedAbbr = prefs.getString("deducted_title", "Deducted");
        deductedPercent = AppUtils.parseDouble(prefs.getString("deducted_value", "0.00"));
        perItemInclusive = prefs.getBoolean("isPerInclusive", false);
        app.setClientDao(null);
        // A normal start empties the shared time, item and expense lists. When isClear is false
        // the launching intent must carry extras with EXSIT_CLIENTDAO and
        // expense_time_invoice_type, and the client is handed over for onResume.
        if (isClear) {
            app.timeList.clear();
            app.newInvoiceItems.clear();
            app.expenseList.clear();
        } else {
            selectedItemId = getIntent().getStringExtra("Invoice_to_ExpenseAndTime");
            ClientDao selectedClient = (ClientDao) getIntent().getExtras().get("EXSIT_CLIENTDAO");
            sourceType = getIntent().getExtras().getString("expense_time_invoice_type");
            app.setClientDao(selectedClient);
        }
        if (prefs.getBoolean("current_invoice_isCopy", false)) {
            prefsEditor.putBoolean("current_invoice_isCopy", false);
            prefsEditor.commit();
        }
        isEditing = false;
        isChanged = false;
        prefsEditor.putInt("currenttaxtype", taxType);
        // Each new document gets a fresh UUID, also written to the invoiceDBID preference.
        invoiceId = app.generateUuid();
        prefsEditor.putInt("currentFragmentScrollTo", 0);
        prefsEditor.putString("invoiceDBID", invoiceId);
        prefsEditor.putBoolean("isCredit", false);
        prefsEditor.commit();
        currencySymbol = prefs.getString("setting_currency", "$");
        initView();
        if (AppUtils.hasSdCard()) {
            makefolder();
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.textview_toastnosdcard), Toast.LENGTH_SHORT)
                    .show();
        }
        String chequeTitle = activity.getResources().getString(R.string.by_check_title);
        if (AppUtils.useChequeSpelling(activity)) {
            chequeTitle = "By Cheque";
        }
        makeChequesToTitle.setText(chequeTitle);
        byChequeTitle.setText(chequeTitle);
        invoiceTitle.setText(titleText);
        invoiceNumber = generatedNumber;
        numberText.setText("#" + invoiceNumber);
        prefsEditor.putString("invoice_info_number", invoiceNumber).commit();
        noteText.setText(invoiceComment);
        // Shipping rows appear only with setting_shippingfields on, and they are hidden for
        // CreditMemos.
        if (prefs.getBoolean("setting_shippingfields", false)) {
            shippingLayout.setVisibility(View.VISIBLE);
            shippingLine.setVisibility(View.VISIBLE);
        } else {
            shippingLayout.setVisibility(View.GONE);
            shippingLine.setVisibility(View.GONE);
        }
        if ("CreditMemos".equals(invoiceType)) {
            shippingLayout.setVisibility(View.GONE);
            shippingLine.setVisibility(View.GONE);
        }
        paidText.setText(
                AppUtils.formatCurrency(
                        currencySymbol,
                        AppUtils.formatNumber(Double.valueOf(paidAmount))
                )
        );
        // attachments is first created here, after initView, so attachment callbacks can only use
        // it once onCreate has reached this point.
        attachments = new ArrayList<>();
        attachmentList.setVisibility(View.GONE);
        addAttachmentText.setVisibility(View.GONE);
        refreshAttachments();
        refreshPaymentViews();
        loadImagePreview(invoiceSignature);
        scrollView.smoothScrollTo(0, 0);
    }

    @Override
    protected void onDestroy() {
        // Clears the static instance reference and the static file name so the destroyed screen is
        // no longer reachable through them; cameraDir is reset too.
        super.onDestroy();
        currentInstance = null;
        imageFileName = null;
        cameraDir = null;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shows the save dialog instead of being passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showSaveDialog();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        AppLog.logDebug("onNewIntent被调用");
        // setIntent makes later getIntent calls return the new intent.
        super.onNewIntent(intent);
        setIntent(intent);
        if(getIntent().getExtras() != null){
             getIntent().getIntExtra("logsPosition",0);
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        // invoiceType is written back each time the screen returns, so the preference matches this
        // screen again after other screens have run.
        prefsEditor.putString("invoiceType", invoiceType);
        prefsEditor.commit();
        // While the preview is shown nothing is reloaded; otherwise unbilled time and expenses are
        // reloaded, a handed-over client applied, lines refreshed and totals and header
        // recomputed, in that order so totals see the current lines.
        if(!isEditing) {
            timeEntries.clear();
            timeEntries.addAll(
                    dataManager.getUnbilledTimeMoney()
            );
            expenseEntries.clear();
            expenseEntries.addAll(
                    dataManager.loadUnbilledExpenses()
            );
            applyPendingClient();
            refreshLogs();
            updateTotals();
            refreshFromPreferences();
        }
    }
    private TextView currencyView;
    private ImageView footerImage;

    /**
     * Builds one ACTION_SEND_MULTIPLE intent per activity that accepts PDFs, keeps only mail apps,
     * and opens a chooser with the first as target and the rest as initial intents. The subject is
     * the PDF file name plus the company name, and the body states the total, plus the credit text
     * when a credit exists.
     */
    @SuppressLint("DefaultLocale")
    protected void sendInvoiceEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Tinyinvoice");
        emailIntent.setType("application/pdf");
        List<Intent> targetShareIntents = new ArrayList<Intent>();
        List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(emailIntent, 0);
        if (!resInfos.isEmpty()) {
            for (ResolveInfo info : resInfos) {
                Intent targeted = new Intent(Intent.ACTION_SEND_MULTIPLE);
                targeted.setType("application/pdf");

                // attachmentFileList is filled by handleMessage code 100 before this runs; when it
                // is empty the subject falls back to a fixed text and no body is added.
                if (attachmentFileList.size() != 0) {
                    targeted.putExtra(Intent.EXTRA_SUBJECT, attachmentFileList.get(0).getName() + " from " + prefs.getString("currentCompany_Name", ""));
                    String greeting;
                    if (!prefs.getString("setting_defaultemail_greeting", "Hi").equals("None")) {
                        greeting = prefs.getString("setting_defaultemail_greeting", "Hi");
                    } else {
                        greeting = "";
                    }
                    String showtext = activity.getResources().getString(R.string.email_stye1_invoice);
                    String companyname;

                    // companyname holds the credit row's text and is added to the body only when a
                    // credit is set.
                    if (adjustment != 0.0) {
                        companyname =  creditText.getText().toString().trim();;
                    } else {
                        companyname = "";
                    }
                    String type="";
                    // Invoices quote the total row; the other types quote the estimate total row.
                    if ("Invoice".equals(invoiceType)) {
                        showtext = activity.getResources().getString(R.string.email_stye1_invoice);
                        if ((totalText).getText().toString().trim()!= null) {
                            type = (totalText).getText().toString().trim();
                        } else {
                            type = "";
                        }
                    } else if ("Estimates".equals(invoiceType)) {
                        showtext = activity.getResources().getString(R.string.email_stye1_estimate);
                        if ((esTotalAmount).getText().toString().trim()!= null) {
                            type = (esTotalAmount).getText().toString().trim();
                        } else {
                            type = "";
                        }
                    } else if ("Purchase Orders".equals(invoiceType)) {
                        showtext = activity.getResources().getString(R.string.email_stye1_po);
                        if ((esTotalAmount).getText().toString().trim()!= null) {
                            type = (esTotalAmount).getText().toString().trim();
                        } else {
                            type = "";
                        }
                    } else if ("Credit Memos".equals(invoiceType) || "CreditMemos".equals(invoiceType)) {
                        showtext = activity.getResources().getString(R.string.email_stye1_cm);
                        if ((esTotalAmount).getText().toString().trim()!= null) {
                            type = (esTotalAmount).getText().toString().trim();
                        } else {
                            type = "";
                        }
                    }
                    showtext = showtext + type;
                    if (!"".equals(companyname)) {
                        showtext = showtext + activity.getResources().getString(R.string.email_stye2) + companyname;
                    }
                    String comment;
                    comment = prefs.getString("setting_defaultemail_comments", activity.getResources().getString(R.string.thankyou));
                    targeted.putExtra(Intent.EXTRA_TEXT,
                            AppUtils.buildEmailBody(greeting, showtext + ".", comment, prefs.getString("currentCompany_Name", "")));
                } else {
                    targeted.putExtra(Intent.EXTRA_SUBJECT, "Tinyinvoice_");
                }

                // Only mail apps are offered in the chooser
                if (info.activityInfo.packageName.toLowerCase().contains("mail") || info.activityInfo.name.toLowerCase().contains("mail") || info.activityInfo.packageName.toLowerCase().contains("inbox") || info.activityInfo.packageName.toLowerCase().contains("com.fsck.k9") || info.activityInfo.packageName.toLowerCase().contains("outlook")) {

                    // Recipients from the application are added only when the first one is
                    // non-empty; CC and BCC come from preferences when set.
                    if ((app.getEmailRecipients()[0] != null) && !(app.getEmailRecipients()[0].equals(""))) {
                        targeted.putExtra(Intent.EXTRA_EMAIL, app.getEmailRecipients());
                    }
                    if (!prefs.getString("defualtEmailCc", "").equals("")) {
                        targeted.putExtra(Intent.EXTRA_CC, new String[]{prefs.getString("defualtEmailCc", "")});
                    }
                    if (!prefs.getString("defualtEmailBcc", "").equals("")) {
                        targeted.putExtra(Intent.EXTRA_BCC, new String[]{prefs.getString("defualtEmailBcc", "")});
                    }

                    targeted.putExtra(Intent.EXTRA_STREAM, attachmentUris);
                    targeted.setPackage(info.activityInfo.packageName);
                    targetShareIntents.add(targeted);
                }
            }
            if (targetShareIntents.size() > 0) {
                // The first targeted intent becomes the chooser's main intent and the others are
                // offered beside it; with no mail app a toast says none was found.
                Intent chooserIntent = Intent.createChooser((Intent) targetShareIntents.remove(0), "Export");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
                startActivityForResult(chooserIntent, 3);
                AppUtils.onEmailSent(app);

            } else {
                Toast.makeText(activity, getResources().getString(R.string.cannofindmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Thin wrapper over AppUtils.exportPdf that passes the attachment count as search; callers
     * treat true as permission to add attachments.
     */
    private boolean exportPdf(int search,String filename,String noteTxt){
        return AppUtils.exportPdf(app,activity,true,filename,noteTxt,search);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

    }


    @Override
    protected void onStart() {
        super.onStart();
    }
}
