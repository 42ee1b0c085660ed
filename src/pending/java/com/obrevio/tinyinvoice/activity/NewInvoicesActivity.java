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
import com.yanzhenjie.recyclerview.swipe.e_2;
import com.yanzhenjie.recyclerview.swipe.p_2;

import app.db.DatabaseAccess;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import app.dragdrop.ItemTouchStateListener;
import app.dragdrop.SwipeListener;

/**
 * The activity itself receives view clicks, Handler messages and app bar offset changes, so these
 * three callbacks all run on this instance rather than on separate listener objects.
 */
public class NewInvoicesActivity extends BaseActivity implements View.OnClickListener, Handler.Callback,
        AppBarLayout.OnOffsetChangedListener {
    /**
     * A static field keeps the referenced activity reachable for as long as it stays set,
     * independently of this instance's lifecycle.
     */
    public static NewInvoicesActivity currentInstance;
    /**
     * Static, so its value is shared by every instance of this activity and survives from one
     * instance to the next; it starts as an empty string, not null.
     */
    private static String isMoving = "";
    private ClientDao client;
    private RelativeLayout discountLine;
    private TextView attachmentTitle;
    private String clientDBID;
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
    private RelativeLayout taxLine;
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
    private ConstraintLayout payPalLayout;
    private ConstraintLayout previewLayout;
    private TextView wthField;
    private ImageView paypalImage;
    private TextView previewTitle;
    private TextView deductionField;
    private ImageView paypalCheckImage;
    private String shipVia;
    private RelativeLayout rowOneLayout;
    private RelativeLayout withholdingLayout;
    private TextView paypalAddress;
    private String shipTracking;
    private boolean useWithholding;
    private TextView rowTitleView;
    private TextView totalText;
    private TextView payPalAddressText;
    private String shipFob;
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
    AttachmentDialog attachmentPickerDialog;
    private TextView clientSelectionTitle;
    private TextView paidTotalView;
    private TextView chequeTitle;
    RotateAnimation rotateAnimation;
    private SwipeRecyclerView clientList;
    private TextView balanceText;
    private RelativeLayout bankTransferLayout;
    private InvoiceAddClientsAdapter clientAdapter;
    private TextView balanceView;
    private TextView bankTransferTitle;
    private RelativeLayout balanceLayout;
    private TextView bankShowText;
    private File exportFile;
    private RecyclerViewNoBugLinearLayoutManager clientLayoutManager;
    private RelativeLayout balanceSummaryLayout;
    private ConstraintLayout bankInfoLayout;
    private NewInvoicesActivity activity;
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
    private String clientAddress1;
    private RelativeLayout clientSummaryLayout;
    private TextView dateView;
    private File downloadFolder;
    private String clientAddress2;
    private TextView clientNameText;
    private TextView dateLabelView;
    private File creditMemoPdfFolder;
    private TextView companyName;
    private ImageView logoImage;
    private String invoiceId;
    private File attachmentFolder;
    private String latestPaymentDate;
    private TextView companyAddress;
    private ConstraintLayout dueLayout;
    private String invoiceDate;
    private File imageFolder;
    private TextView companyPhone;
    private TextView dueView;
    private String selectedItemId;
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
    /**
     * Created up front so code can iterate or add to it before any invoice has been loaded,
     * without a null check.
     */
    private ArrayList<InvoiceDao> invoices = new ArrayList<>();
    /**
     * The money totals below all start at 0.0, so any sum or display computed before loading shows
     * zero rather than failing.
     */
    private double subtotal = 0.0;
    private double taxableSubtotal = 0.0;
    protected double itemsTotal = 0.0;
    private String status = "";
    /**
     * Starts at 0; the discount code paths compare against this integer, so a new discount kind
     * needs its own distinct value.
     */
    private int discountType = 0;
    private double balanceDue = 0.0;
    private double amountPaid = 0.0;
    private double grandTotal = 0.0;
    /**
     * Boxed Integer; it starts at 0 here, but if it is ever set to null, unboxing it in arithmetic
     * or a comparison throws NullPointerException.
     */
    private Integer sortIndex = 0;
    private String logIds = "";
    private String payPalAddress = "";
    private double shippingAmount = 0.0;
    private double adjustment = 0.0;
    private double taxAmount = 0.0;
    private String shipDate = "";
    private double taxAmount2 = 0.0;
    private String taxOneAbbr = "";
    private String taxTwoAbbr = "";
    private String deductedAbbr = "";
    private String withholdingAbbr = "";
    private double withholdingPercent = 0.0;
    private double discountPercent = 0.0;
    private double deductedPercent = 0.0;
    private String belongFolderID = "";
    private boolean isSelected = false;
    private ArrayList<PayHistoryDao> payHistories = new ArrayList<>();
    private ArrayList<String> clientNames = new ArrayList<>();
    private ArrayList<Long> reminderTimes = new ArrayList<>();
    private long lastInvoiceNumber = 0L;
    private String invoiceType = "";
    private String invoicePrefix = "";
    private String paidAmountText = "";
    private String clientEmailText = "";
    private String clientAddressText = "";
    private String balanceString = "";
    private String taxValueText = "";
    private String itemsText = "";
    private String perItemText = "";
    private String deductedText = "";
    protected String paymentInfoText = "";
    private String sortDate = "";
    private long createdTime = 0L;
    private String invoiceNumber = "";
    private String payPalLabel = "";
    /**
     * Default invoice number prefix, used until something assigns a different one.
     */
    private String numberPrefix = "INV";
    int pageIndex = 0;
    private boolean isVisible = true;
    private String sentStatus = "";
    private boolean isExpandedState = true;
    private String invoiceTitleText = "";
    private String invoiceComment = "";
    /**
     * Starts at 1, not 0, so a zero here would not match the default tax type.
     */
    private int currentTaxType = 1;
    /**
     * The inclusive flags are the strings "NO" and presumably another string value, not booleans,
     * so checks must use string equality rather than == or boolean logic.
     */
    private String taxOneInclusiveFlag = "NO";
    private String taxTwoInclusiveFlag = "NO";
    private boolean useSubTaxTwo = false;
    private double taxableAmountOne = 0.0;
    private double taxableAmountTwo = 0.0;
    private double invTaxOneTotal = 0.0;
    private double invTaxTwoTotal = 0.0;
    private boolean isSent = false;
    private double perItemInclusive = 0.0;
    /**
     * True only until the first load has run; flipping it earlier skips first-load work.
     */
    boolean isFirstLoad = true;
    boolean isClientListExpanded = true;
    private String footerText = "";
    boolean isClear = false;
    private String clientCompanyName = "";
    private String paymentInfoNote = "";
    private String makeChequesAddress = "";
    private String beneficiaryName = "";
    private String bankName = "";
    private String beneficiaryAccount = "";
    private String swiftCode = "";
    /**
     * Payment method, template and color indexes all default to 1, so 1 rather than 0 is the first
     * valid choice for each.
     */
    private int paymentMethodType = 1;
    private int templateIndex = 1;
    private int colorIndex = 1;
    private long lastClickTime = 0L;
    private int scrollOffset = 0;
    private int appBarOffset = 0;
    /**
     * Final with no initializer here, so every constructor must assign it exactly once or the
     * class will not compile.
     */
    private final int maxImageSize;
    private int clientLayoutWidth;
    /**
     * No initializer, so it starts at 0.0 like any double field until assigned.
     */
    private double remainingBalance;
    private String pdfPath;
    private String pdfName;
    private ArrayList<MyTimeDao> timeEntries;
    private ArrayList<ExpensesDao> expenses;
    private Handler autoSaveHandler;
    private int imageRetryCount;
    private String constantPage;
    private String emailSubject;
    private ArrayList<ClientDao> clients;
    private ClientDao selectedClient;
    private boolean isExpanded;
    /**
     * Boxed Boolean with no initializer, so it starts null; reading it as a plain boolean before
     * it is assigned throws NullPointerException.
     */
    private Boolean isEditing;
    /**
     * Looked up by string key; putting a second client under the same key replaces the first.
     */
    private HashMap<String, ClientDao> clientMap;
    private String searchText;
    /**
     * Starts at 0, so the first time comparison against it sees a very large elapsed interval.
     */
    long lastSaveTime;
    private Runnable autoSaveTask;
    private Runnable loadRunnable;
    /**
     * One launcher per screen this activity starts for a result; each launcher must be registered
     * before the activity is started, not later on demand.
     */
    private ActivityResultLauncher<Intent> addItemLauncher;
    private ActivityResultLauncher<Intent> paymentInfoLauncher;
    /**
     * Defaults to 0, which is also a valid list position, so 0 alone cannot mean "nothing
     * selected".
     */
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
    /**
     * Swipe-menu creators and click listeners from the swipe recycler library, kept in pairs per
     * list (items, clients, attachments) so each list builds and handles its own menu.
     */
    private e_2 itemMenuCreator;
    private p_2 itemMoveListener;
    private com.yanzhenjie.recyclerview.swipe.g_2 itemMenuClickListener;
    private e_2 clientMenuCreator;
    private ItemTouchStateListener dragListener;
    /**
     * Tracks whether a drag is in progress, so other touch handling can tell a drag apart from an
     * ordinary tap or swipe.
     */
    boolean isDragging;
    private SwipeListener dragStateListener;
    private com.yanzhenjie.recyclerview.swipe.g_2 clientMenuClickListener;
    private e_2 attachmentMenuCreator;
    private com.yanzhenjie.recyclerview.swipe.g_2 attachmentMenuClickListener;
    private ActivityResultLauncher<Intent> previewLauncher;
    private ActivityResultLauncher<Intent> sendLauncher;
    /**
     * Defaults to 0, so 0 must mean "no pending action" or be handled as a real action.
     */
    int pendingAction;
}
