package com.obrevio.tinyinvoice.fragment;

import app.db.DatabaseAccess;
import app.util.DialogUtils2;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.obrevio.tinyinvoice.activity.BaseActivity;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.adpter.EstimatesAdapter_pad1;
import com.obrevio.tinyinvoice.adpter.ClientListAdapter;
import com.obrevio.tinyinvoice.adpter.InvoiceListAdapter;
import com.obrevio.tinyinvoice.adpter.ItemListAdapter;
import com.obrevio.tinyinvoice.adpter.invoiceLogslistAdapter_pad1;
import com.obrevio.tinyinvoice.dao.AttachmentDao;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.InvoiceFolderDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.MyTimeDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.view.ListViewForScrollView;
import com.obrevio.tinyinvoice.view.MyScrollView11;
import com.obrevio.tinyinvoice.view.RecyclerViewNoBugLinearLayoutManager;
import com.obrevio.tinyinvoice.view.ClassicStylePreview;
import com.obrevio.tinyinvoice.view.InvoicePdfWriter;
import com.obrevio.tinyinvoice.view.InvoicePdfGenerator2;
import com.obrevio.tinyinvoice.view.InvoicePdfWriter2;
import com.obrevio.tinyinvoice.view.InvoicePdfGenerator;
import com.github.barteksc.pdfviewer.PDFView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import app.util.AppUtils;
import app.util.AppLog;
import app.util.InvoiceFiles;
import com.obrevio.tinyinvoice.R;
import com.parse.ParseUser;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import app.util.SyncManager;
import android.os.Build;
import android.view.ViewGroup;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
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
import androidx.recyclerview.widget.ItemTouchHelper;
import java.util.Comparator;
import com.obrevio.tinyinvoice.view.HistoryDialog;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.content.Intent;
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
import app.util.DialogUtils;
import android.widget.ArrayAdapter;
import android.widget.Toast;
import android.content.ActivityNotFoundException;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import java.util.List;
import android.view.LayoutInflater;
import com.obrevio.tinyinvoice.activity.AttachmentImageShowActivity;
import com.squareup.picasso.Picasso;
import android.content.Context;
import android.graphics.Canvas;
import android.print.PrintManager;
import com.obrevio.tinyinvoice.adpter.PdfPrintAdapter;
import com.flurry.android.FlurryAgent;
import android.provider.ContactsContract;
import android.view.Gravity;
import com.obrevio.tinyinvoice.dao.ShippingDao;
import com.journeyapps.barcodescanner.CaptureActivity;
import java.util.Arrays;
import android.os.Bundle;
import com.obrevio.tinyinvoice.activity.Main_Activity;

/**
 * Pad-layout list of purchase orders with an editor for the current order's line items;
 * Handler.Callback receives the message that loadData posts when its caches are filled.
 *
 * Pad list screen for purchase orders. It acts as its own click listener, Handler callback and
 * swipe-refresh listener, so the messages posted to handler come back into this fragment.
 *
 * Purchase Orders Screen
 *
 * Tablet-layout fragment for purchase orders: a master list on the left, and a detail pane on the
 * right that swaps between the order, the client/item pickers and a PDF preview. Every findViewById
 * assignment in initViews must run before any listener that reads those fields can fire.
 *
 * Pad screen for editing a purchase order or other invoice type. It also listens for clicks,
 * handler messages and swipe-to-refresh. saveInvoice writes the edited document, its logs, billed
 * times and expenses to the local database, then hands them to SyncManager for upload.
 *
 * Fragment for the tablet purchase-order screen. UI work triggered by background tasks is routed
 * through handleMessage on the fragment's own Handler, so view updates happen on the thread that
 * created that Handler.
 *
 * Tablet fragment for purchase orders: one click handler drives the list, search, batch edit,
 * client and item side panels, and the create/edit form. Mode state is split between fields
 * (isEditMode, isBatchMode, isSearching) and the shared preference "currentInvoiceEditStates" (0 =
 * viewing, 1 = editing), so both must agree before a branch runs.
 */
public class PurchaseOrdersFragment_pad extends Fragment implements View.OnClickListener,
		Handler.Callback, SwipeRefreshLayout.OnRefreshListener {
	/**
	 * app and activity are static, so one value is shared by every instance of this fragment. Both
	 * runnables use them.
	 */
	private static MyApplication app;
	/**
	 * globalFlag, exportFile and defaultText are public static, so code outside this class can
	 * read and change them, and the value persists across fragment instances.
	 */
	public static boolean globalFlag;
	public static String defaultText = "";
	private static File cacheDir;
	private TextView textView1;
	private TextView textView2;
	private ScrollView scrollView1;
	private TextView textView3;
	private TextView textView4;
	private File file1;
	private ImageView imageView1;
	private ImageView imageView2;
	private TextView textView5;
	private LinearLayout linearLayout1;
	private LinearLayout linearLayout2;
	private File file2;
	private RelativeLayout relativeLayout1;
	private ListView listView1;
	private EditText editText1;
	private TextView textView6;
	private File file3;
	private ImageView imageView3;
	private String text1;
	private ListView listView2;
	private ImageView imageView4;
	private EditText editText2;
	ProgressDialog progressDialog;
	/**
	 * If a message was recorded, what 106 is sent first, so the handler sees 106 before the
	 * completion code from the same run.
	 */
	private ImageView imageView5;
	private Integer integer1;
	private TextView textView7;
	private TextView textView8;
	private ImageView imageView6;
	private RelativeLayout relativeLayout2;
	private EditText editText3;
	private RelativeLayout relativeLayout3;
	private String text2;
	private SharedPreferences.Editor prefsEditor;
	private EditText editText4;
	private TextView textView9;
	protected RecyclerViewNoBugLinearLayoutManager layoutManager;
	private LinearLayout linearLayout3;
	private PDFView pdfView;
	private RelativeLayout relativeLayout4;
	private EditText editText5;
	private TextView textView10;
	private LinearLayout linearLayout4;
	private EditText editText6;
	private TextView textView11;
	private String text3;
	private ProgressBar progressBar1;
	private RelativeLayout relativeLayout5;
	private LinearLayout linearLayout5;
	private TextView textView12;
	private String text4;
	private String text5;
	private RelativeLayout relativeLayout6;
	private EditText editText7;
	private String text6;
	private LinearLayout linearLayout6;
	private RelativeLayout relativeLayout7;
	private String text7;
	private TextView textView13;
	private File file4;
	private TextView textView14;
	private TextView textView15;
	private String text8;
	private String text9;
	private LinearLayout linearLayout7;
	private RelativeLayout relativeLayout8;
	private LinearLayout linearLayout8;
	private TextView textView16;
	private TextView textView17;
	private String text10;
	private TextView textView18;
	private EditText editText8;
	private TextView textView19;
	private TextView textView20;
	private MyScrollView11 myScrollView;
	private String text11;
	private TextView textView21;
	private RelativeLayout relativeLayout9;
	private TextView textView22;
	private TextView textView23;
	private LinearLayout linearLayout9;
	private double value1;
	private String text12;
	private TextView textView24;
	private EditText editText9;
	private LinearLayout linearLayout10;
	private TextView textView25;
	private ImageView imageView7;
	private double value2;
	private TextView textView26;
	private RelativeLayout relativeLayout10;
	private ImageView imageView8;
	private EditText editText10;
	private TextView textView27;
	private String text13;
	private TextView textView28;
	private EditText editText11;
	private TextView textView29;
	private TextView textView30;
	private LinearLayout linearLayout11;
	private RelativeLayout relativeLayout11;
	private TextView textView31;
	private TextView textView32;
	private String text14;
	private ImageView imageView9;
	private EditText editText12;
	private ImageView imageView10;
	private TextView textView33;
	private double value3;
	private LinearLayout linearLayout12;
	private RelativeLayout relativeLayout12;
	private TextView textView34;
	private SwipeMenuRecyclerView recyclerView1;
	private LinearLayout linearLayout13;
	private EditText editText13;
	private String text15;
	private RelativeLayout relativeLayout13;
	private String text16;
	private ImageView imageView11;
	private RelativeLayout relativeLayout14;
	private String text17;
	private TextView textView35;
	private TextView textView36;
	private EditText editText14;
	private ImageView imageView12;
	private ImageView imageView13;
	private BaseActivity baseActivity;
	private ScrollView scrollView2;
	private TextView textView37;
	private RelativeLayout relativeLayout15;
	private double value4;
	private TextView textView38;
	private ClientDao client;
	private TextView textView39;
	private RelativeLayout relativeLayout16;
	private TextView textView40;
	private ArrayList<Uri> uris;
	private LinearLayout linearLayout14;
	private TextView textView41;
	private EditText editText15;
	private TextView textView42;
	private ArrayList<File> fileList1;
	private TextView textView43;
	private ImageView imageView14;
	private RelativeLayout relativeLayout17;
	private TextView textView44;
	private TextView textView45;
	private TextView textView46;
	private EditText editText16;
	private ImageView imageView15;
	private TextView textView47;
	private LinearLayout linearLayout15;
	private RelativeLayout relativeLayout18;
	private RelativeLayout relativeLayout19;
	private LinearLayout linearLayout16;
	private TextView textView48;
	private EditText editText17;
	private RelativeLayout relativeLayout20;
	private LinearLayout linearLayout17;
	private TextView textView49;
	private RelativeLayout relativeLayout21;
	private ProgressBar progressBar2;
	private ItemListAdapter itemAdapter;
	private View rootView;
	private TextView textView50;
	private TextView textView51;
	private EditText editText18;
	private ClientListAdapter clientAdapter;
	private DrawerLayout drawerLayout;
	private TextView textView52;
	private boolean flag1;
	private TextView textView53;
	private TextView textView54;
	private TextView textView55;
	private LinearLayout linearLayout18;
	private String text18;
	private InvoiceListAdapter invoiceAdapter;
	private LinearLayout linearLayout19;
	private RelativeLayout relativeLayout22;
	private TextView textView56;
	private invoiceLogslistAdapter_pad1 logsAdapter;
	private TextView textView57;
	private TextView textView58;
	private boolean flag2;
	private TextView textView59;
	private TextView textView60;
	private TextView textView61;
	private double value5;
	private TextView textView62;
	private RelativeLayout relativeLayout23;
	private TextView textView63;
	private EditText editText19;
	private double value6;
	private LinearLayout linearLayout20;
	private ImageView imageView16;
	private TextView textView64;
	private RelativeLayout relativeLayout24;
	public SwipeRefreshLayout refreshLayout;
	private double value7;
	private TextView textView65;
	private ImageView imageView17;
	private TextView textView66;
	private TextView textView67;
	private double value8;
	private LinearLayout linearLayout21;
	private ImageView imageView18;
	private TextView textView68;
	private String[] textArray1;
	private SwipeMenuRecyclerView recyclerView2;
	private TextView textView69;
	private ImageView imageView19;
	private LinearLayout linearLayout22;
	private RelativeLayout relativeLayout25;
	private SwipeMenuRecyclerView recyclerView3;
	private LinearLayout linearLayout23;
	private LinearLayout linearLayout24;
	private TextView textView70;
	private SwipeMenuRecyclerView recyclerView4;
	private ImageView imageView20;
	private ImageView imageView21;
	private TextView textView71;
	private TextView textView72;
	private LinearLayout linearLayout25;
	private TextView textView73;
	private ImageView imageView22;
	private SwipeMenuRecyclerView recyclerView5;
	private DatabaseAccess database;
	private ListViewForScrollView scrollListView;
	private SharedPreferences prefs;
	private TextView textView74;
	private TextView textView75;
	private RelativeLayout relativeLayout26;
	private LinearLayout linearLayout26;
	private LinearLayout linearLayout27;
	private TextView textView76;
	private LinearLayout linearLayout28;
	private TextView textView77;
	private String text19;
	private ImageView imageView23;
	private EstimatesAdapter_pad1 estimatesAdapter1;
	private InvoiceDao invoice;
	private LinearLayout linearLayout29;
	private TextView textView78;
	private TextView textView79;
	private String text20;
	private ImageView imageView24;
	private EstimatesAdapter_pad1 estimatesAdapter2;
	private TextView textView80;
	private TextView textView81;
	private TextView textView82;
	private String text21;
	private EditText editText20;
	private EstimatesAdapter_pad1 estimatesAdapter3;
	private TextView textView83;
	private TextView textView84;
	private TextView textView85;
	private String text22;
	private ImageView imageView25;
	public File file5;
	private TextView textView86;
	private TextView textView87;
	private TextView textView88;
	public String text23;
	private LinearLayout linearLayout30;
	private DialogUtils2 dialogUtils;
	private TextView textView89;
	private TextView textView90;
	private TextView textView91;
	public File file6;
	/**
	 * These lists and maps are created when the field is declared, so they are never null before
	 * code replaces them. Fields such as client, invoice and textArray1 are not initialised here
	 * and start out null.
	 */
	private ArrayList<InvoiceDao> invoiceList1 = new ArrayList<>();
	private ArrayList<InvoiceDao> invoiceList2 = new ArrayList<>();
	private ArrayList<InvoiceDao> invoiceList3 = new ArrayList<>();
	private ArrayList<InvoiceDao> invoiceList4 = new ArrayList<>();
	private ArrayList<LogsDao> logsList1 = new ArrayList<>();
	private HashMap<String, ClientDao> clientMap = new HashMap<>();
	private HashMap<String, LogsDao> logsMap = new HashMap<>();
	private HashMap<String, ItemsDao> itemsMap = new HashMap<>();
	public boolean flag3 = false;
	/**
	 * The handler is built with this fragment as its callback, so every message the runnables send
	 * is handled by this class's handleMessage. It is created with the no-argument Handler
	 * constructor, so it is tied to the Looper of the thread that constructs the fragment.
	 */
	private Handler handler = new Handler(this);
	private ArrayList<ListView> listViews = new ArrayList<>();
	public boolean flag4 = false;
	private String text24 = "";
	private String text25 = "";
	private double value9 = 0.0;
	private double value10 = 0.0;
	private double value11 = 0.0;
	private Integer integer2 = 0;
	private String text26 = "";
	private double value12 = 0.0;
	private double value13 = 0.0;
	private String text27 = "";
	private double value14 = 0.0;
	private String text28 = "";
	protected double value15 = 0.0;
	private double value16 = 0.0;
	private double value17 = 0.0;
	private double value18 = 0.0;
	private String text29 = "";
	/**
	 * text30 and text31 start as "NO" rather than an empty string.
	 */
	private String text30 = "NO";
	private String text31 = "NO";
	/**
	 * number1, number2 and number3 start at 1, not 0.
	 */
	private int number1 = 1;
	private boolean flag5 = false;
	private double value19 = 0.0;
	private double value20 = 0.0;
	private double value21 = 0.0;
	private double value22 = 0.0;
	private boolean flag6 = false;
	private double value23 = 0.0;
	private String text32 = "";
	private String text33 = "";
	private String text34 = "";
	private String text35 = "";
	private String text36 = "";
	private String text37 = "";
	private String text38 = "";
	private String text39 = "";
	private String text40 = "";
	private String text41 = "";
	protected String text42 = "";
	private String text43 = "";
	private double value24 = 0.0;
	private String text44 = "";
	private String text45 = "";
	private String text46 = "";
	private String text47 = "";
	private long longValue1 = 0L;
	private String text48 = "";
	private String text49 = "";
	private String text50 = "";
	private String text51 = "";
	private boolean flag7 = false;
	/**
	 * textArray2 starts as an empty array, not null, so its length can be read before anything
	 * assigns it.
	 */
	private String[] textArray2 = new String[0];
	private ArrayList<String> stringList1 = new ArrayList<>();
	private ArrayList<String> stringList2 = new ArrayList<>();
	private ArrayList<Long> longList1 = new ArrayList<>();
	private ArrayList<LogsDao> logsList2 = new ArrayList<>();
	private ArrayList<LogsDao> logsList3 = new ArrayList<>();
	private ArrayList<ItemsDao> itemsList1 = new ArrayList<>();
	public ArrayList<AttachmentDao> attachments = new ArrayList<>();
	private boolean flag8 = false;
	private boolean flag9 = false;
	private boolean flag10 = false;
	private int number2 = 1;
	private int number3 = 1;
	/**
	 * numberPrefix1 starts as "INV".
	 */
	private String numberPrefix1 = "INV";
	private ArrayList<File> fileList2 = new ArrayList<>();
	private int number4 = 0;
	public boolean flag11 = false;
	private String text52 = "";
	private ArrayList<ClientDao> clientList = new ArrayList<>();
	private ArrayList<ItemsDao> itemsList2 = new ArrayList<>();
	private int number5 = 0;
	private int number6 = 0;
	private int number7 = 0;
	private ArrayList<MyTimeDao> timeList1 = new ArrayList<>();
	private ArrayList<ExpensesDao> expensesList1 = new ArrayList<>();
	private ArrayList<InvoiceFolderDao> folderList1 = new ArrayList<>();
	private ArrayList<InvoiceFolderDao> folderList2 = new ArrayList<>();
	private ArrayList<ItemsDao> itemsList3 = new ArrayList<>();
	private ArrayList<LogsDao> logsList4 = new ArrayList<>();
	private ArrayList<PayHistoryDao> payHistoryList1 = new ArrayList<>();
	private ArrayList<InvoiceDao> invoiceList5 = new ArrayList<>();
	private ArrayList<ExpensesDao> expensesList2 = new ArrayList<>();
	private ArrayList<MyTimeDao> timeList2 = new ArrayList<>();
	private int number8 = 0;
	private int number9 = 0;
	private boolean flag12 = false;
	private ArrayList<InvoiceDao> invoiceList6 = new ArrayList<>();
	private int number10 = 0;
	private final int firstRequestCode;
	private final int secondRequestCode;
	private final int thirdRequestCode;
	private final int fourthRequestCode;
	boolean flag13;
	boolean flag14;
	private ArrayList<String> stringList3;
	private ArrayList<String> stringList4;
	private ArrayList<PayHistoryDao> payHistoryList2;
	boolean flag15;
	boolean flag16;
	private boolean flag17;
	private long longValue2;
	private int number11;
	private boolean flag18;
	private int number12;
	private boolean flag19;
	private ArrayList<String> stringList5;
	private ArrayList<Long> longList2;
	private long longValue3;
	private String numberPrefix2;
	private Runnable previewRunnable;
	private Runnable refreshPreviewRunnable;
	String text53;
	String text54;
	private TextView titleView;
	private ImageView addImage;
	private LinearLayout bottomPanel;
	private RelativeLayout emptyLayout;
	private ListView sort_popup_list;
	private String dueDate;
	private String invoiceType;
	private String invoiceTerms;
	private String whoHas;
	private RelativeLayout titleLayout;
	private String inCompanys;
	private String invoiceId2;
	private LinearLayout progressLayout;
	private double singleTaxRate;
	private String savedInvoiceId ; // 从数据库更新重画的列表时定位在当前的记录
	private TextView logInfo;
	private double compoundTaxRate;
	private String singleTaxAbbr ;
	private LinearLayout bottomLayout2;
	private String compoundTaxAbbr;
	private ImageView addIcon;
	private ImageView moreButton;
	private TextView clearButton;
	private String invoicePhotoDir;
	private boolean useWithHolding;
	private String deductedAbbr;
	private RelativeLayout bottomBarLayout;
	private ImageView historyImage;
	private SwipeMenuRecyclerView invoiceRecycler;
	private SwipeMenuRecyclerView estimateRecycler;
	private SwipeMenuRecyclerView creditRecycler;
	private TextView noteView;
	private LinearLayout attachmentLayout;
	private TextView historyTitle;
	private RelativeLayout footerLayout;
	private LinearLayout actionLayout;
	private TextView countLabel;
	private EstimatesAdapter_pad1 estimatesAdapter;
	private InvoiceDao currentInvoice;
	private TextView editLabel;
	private EstimatesAdapter_pad1 creditAdapter;
	private TextView sortLabel;
	private EditText searchInput;
	private EstimatesAdapter_pad1 estimateAdapter;
	private TextView filterLabel;
	private ImageView filterIcon;
	private TextView sendLabel;
	private TextView shippingText;
	private ArrayList<InvoiceDao> allInvoices = new ArrayList<>();//所有的Invoice列表
	private ArrayList<InvoiceDao> invoices2 = new ArrayList<>();
	private HashMap<String, LogsDao> logsById = new HashMap<>();
	public boolean isRefreshing = false;
	private double discountPercent = 0;
	private double discount = 0;
	private double subTotal = 0;
	private String status = "";
	private double balanceDue = 0.00;
	private double totalMoney = 0;
	private double creditMoney = 0;
	private double withHoldingMoney = 0.00;
	private double withHoldingTax = 0.00;
	private String folderId = "";
	private String firstTaxInclusive = "NO";
	private String secondTaxInclusive = "NO";
	private int taxType = 1;
	private boolean useSubTaxTwo = false;
	private double taxOneTotal = 0.00;
	private double taxTwoTotal = 0.00;
	private double deductedTax = 0.00;
	private double deductedTaxTotal = 0.0;
	private boolean perItemInclusive = false;
	private double perItemTaxTotal = 0.0;
	protected String searchQuery = "";
	private double shippingMoney = 0;
	private String shipDate = "";
	private String shipVia = "";
	private String shipTracking = "";
	private String shipFob = "";
	private ArrayList<LogsDao> logs = new ArrayList<>();// 当前invoice的logs
	private int pageIndex2 = 1;
	private String invoicePrefix = "INV";
	private ArrayList<File> tempFiles = new ArrayList<>();
	private int selectedPosition = 0;
	private String dateFilter = "";
	private ArrayList<ClientDao> clients = new ArrayList<>();
	private ArrayList<ItemsDao> itemList = new ArrayList<>();
	private int activeAdapterType=0;
	private boolean isEditMode = false;
	private boolean isLoading2;
	private long sequenceCounter;
    /**
     * These are static, so they are shared by every instance and outlive any one fragment.
     */
    private static FragmentActivity activity;
    private ArrayList<PayHistoryDao> deletedPayHistories = new ArrayList<PayHistoryDao>();
    private String invoicePrefix2 = "";
    private ArrayList<LogsDao> logs2 = new ArrayList<LogsDao>();
    public boolean initPending = false;
    protected double discountApplied = 0.0;
    private TextView emptyTextView;
    private ProgressBar progressBar;
    private EditText searchEdit;
    private LinearLayout itemsLayout;
    private SwipeMenuRecyclerView recyclerView;
    private double taxableTotal;
    private TextView discountNameText;
    private TextView discountText;
    private TextView taxText;
    private ArrayList<String> invoiceIds = new ArrayList<String>();
    private ArrayList<ItemsDao> items = new ArrayList<ItemsDao>();
    private DialogUtils2 attachmentDialog;
    private MyScrollView11 scrollView;
    private TextView amountView;
    private boolean isLoading = false;
    public boolean isBatchMode = false;
    private ImageView closeImage;
    private TextView miscEditTitle;
    private RelativeLayout contentLayout;
    private TextView clientNameText;
    private TextView clientDetailEmail;
    private LinearLayout bottomLayout;
    private TextView invoiceNumberView;
    private int itemCount = 0;
    private int invoiceDbId = 0;
    private RelativeLayout bottomBar;
    private TextView dueDateLabel;
    private RelativeLayout mainFrame;
    private SwipeMenuRecyclerView itemsRecyclerView;
    private ArrayList<MyTimeDao> timeEntries = new ArrayList<MyTimeDao>();
    private ArrayList<ExpensesDao> expenses = new ArrayList<ExpensesDao>();
    private ArrayList<InvoiceFolderDao> folders = new ArrayList<InvoiceFolderDao>();
    private TextView totalView2;
    private long invoiceTimeSeed;
	private HashMap<String, ItemsDao> itemsById = new HashMap<>();
	private boolean hasLogs2 = false;
	private ImageView actionImage;
	private LinearLayout actionButton;
	public static File currentFile;
	private TextView hintText;
	private ImageView addClientButton2;
	private TextView contactNameText;
	private ArrayList<LogsDao> deletedLogs2 = new ArrayList<>();
	private ArrayList<InvoiceDao> deletedInvoices = new ArrayList<>();
	private TextView statusText2;
	private TextView headerText;
    private TextView discountRateText;
    private String[] itemIds = new String[0];
    private String clientAddress2 = "";
    private String clientAddress3 = "";
    private double paidAmount = 0;
    private TextView downLabel;
    private ArrayList<PayHistoryDao> payHistories = new ArrayList<>();//付款历史
    private Integer sentFlag;
    private String invoiceSign = "";
    private long constantCreateDate = 0;
    private String smsSentStatus = "";
    private String sentStatus = "";
    private TextView dateView;
    private TextView subTotalView;
    private LinearLayout discountLayout;
    private LinearLayout vatLayout;
    private TextView tax1Label;
    private TextView tax1Amount;
    private LinearLayout tax2Layout;
    private TextView tax2Label;
    private TextView tax2Amount;
    private TextView totalView;
    private TextView balanceView2;
    private TextView balanceDueView;
    private TextView creditAmountText;
    private TextView shippingView;
    private RelativeLayout paidLayout;
    private LinearLayout creditLayout;
    private LinearLayout withholdingLayout;
    private TextView invoiceEditText;
    private LinearLayout deductedLayout;
    private TextView deductedAbbrView;
    private TextView deductedRateText;
    private LinearLayout perItemLayout;
    private TextView perItemRateText;
    private TextView secondTaxAmount;
    private String invoiceNote = "";
    private TextView dateRangeView;
    private String clientCompanyName = "";
    private String clientAddress1 = "";
    private String clientShippingArea = "";
    private String clientShippingCity = "";
    private String clientShippingCountry = "";
    private String photoPath;
    private String invoiceNumber = "";
    private String sortDate;
    private int usageCount = 0;
    boolean noDiscount;
    boolean noTax;
    private ArrayList<InvoiceDao> sortedInvoices = new ArrayList<>();
    private TextView totalText, balanceView;
    private ScrollView clientDetailScroll2;
    private Integer currentPosition = 0;
    private TextView summaryNumberView;
    private ArrayList<String> attachmentNames = new ArrayList<>();
    /**
     * pageIndex controls what loadPage does. 1 and 2 are changed to 0 and 3 when a load starts,
     * and 3 stays 3.
     */
    private int pageIndex = 1;
    private ArrayList<InvoiceDao> selectedInvoices = new ArrayList<>();
    private Runnable loadTask;
	private EditText itemNameInput;
	private EditText itemRateInput;
	private EditText itemCodeInput;
	private String createDate;
	private EditText itemUnitInput;
	private LinearLayout toolLayout;
	private ImageView attachIcon;
	private TextView clientDetailEntry;
	private TextView clientDetailName;
	private LinearLayout clientBillingLayout;
	private TextView clientBilling1Text;
	private TextView clientBilling2Text;
	private TextView clientBilling3Text;
	private RelativeLayout pdfPageLayout;
	private double initialAmount1;
	private TextView faxText;
	private double initialAmount2;
	private TextView websiteText;
	private LinearLayout clientShippingLayout;
	private TextView shippingToText;
	private LinearLayout listLayout;
	private TextView shippingCityText;
	private TextView shippingCountryText;
	private TextView subtitleText;
	private ArrayList<Long> deletedIds = new ArrayList<>();
	private ArrayList<LogsDao> deletedLogs = new ArrayList<>();
	private ArrayList<ExpensesDao> billedExpenses = new ArrayList<>();
	private ArrayList<MyTimeDao> billedTimes = new ArrayList<>();
	private ArrayList<String> nameParts2 = new ArrayList<>();
	private int changedFlag;
    private TextView statusText;
    private TextView clientEditButton;
    private String[] dueDayOptions;
    private LinearLayout bottomLayout3;
    private TextView rateText;
    private ArrayList<String> nameParts = new ArrayList<>();
    private ImageView addItemButton;
    private ImageView headerImage;
    private TextView itemCodeText,itemUnitTitle;
    private TextView termEditText;
    private TextView nameText;
    private TextView avatarText;
	private String currentCompany;
	private TextView titleText;
	private double remainingBalance;
	private TextView emptyText;
	private ImageView emptyImage;
	private TextView folderText;
	private TextView summaryText;
	private boolean isDiscountEditing;
	private double discountPercentInput;
	private double discountAmountInput;
	private double savedDiscountAmount;
	private double savedDiscountPercent;
	private ImageView addButton;
	// 0: nothing saved yet, 1: amount mode saved, 2: percent mode saved
	private int discountMode;
	// set when the field gains focus so the next typed character replaces the old value
	private boolean clearOnNextInput;
	private Runnable loadRunnable;
    private String note;
    private String invoiceNum;
	private RelativeLayout creditLayout2;
	private TextView balanceDueLabelView;
    private boolean emailSent=false;
    private TextView emptyHintText;
	private LinearLayout shippingLayout;
	private TextView invoiceNumberText;
	private TextView clientLabel;
	private ImageView clientImage;
	private TextView amountText;
	private TextView discountTotalView;
	private TextView subtotalView;
	private TextView taxTotalView;
    private TextView editTitleText;
    private boolean hasClient=false;
    private TextView billingAreaView;
    private TextView billingCityView;
    private TextView billingCountryView;
    private String invoiceNumberValue;
    private int imageCounter;
    /**
     * When false, the search watcher ignores typed text entirely and neither filters the list nor
     * changes the detail pane.
     */
    public static boolean isAttachmentEditing;
    private ImageView backgroundImage;
    private TextView editCancelText;
    private EditText noteEdit;
    private ClientListAdapter clientListAdapter;
    //--------------------------------------------------------invoice detail fragment

    private LinearLayout headerLayout;
    private ImageView actionIcon;            //close
    private TextView dueView;
    private RelativeLayout startDateLayout;
    private LinearLayout addClientLayout;
    private TextView clientNameView;
    private RelativeLayout addItemLayout;
    private ImageView scanCodeButton;
    private RelativeLayout emptyLayout2;
    private RelativeLayout itemName2Layout;
    private TextView subtotalText;           //sub total
    private ImageView discountAddIcon;
    private ImageView discountCancelButton;
    private TextView perItemNameText;
    //==================paid & balance due layout

    private TextView creditTitleText;
    private ImageView creditCancelButton;
    private LinearLayout contentLayout2;
    private TextView paidText;
    private TextView balanceText;
    private LinearLayout balanceLayout;
    //---------------------note layout

    private LinearLayout businessLayout;
    private ImageView noteImage;
    //-----------------add client items or pdf

    private RelativeLayout addClientOrItemsLayout;
    private ImageView addLogButton;
    private ImageView addExpenseButton;
    private ImageView attachButton;   // 关闭增加client or items
    private ImageView pdfBackIcon;
    private TextView previewTitleText;
    private RelativeLayout mainListContainer;
    private ListView clientListView;
    private ListView itemListView;
    private LinearLayout clientDetailLayout;
    private RelativeLayout itemEditContainer;
    private LinearLayout addItemEditLayout;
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
    private LinearLayout itemEditButtons;
    private ScrollView clientDetailScroll;
    private ImageView addClientButton;
    private TextView clientBillingAddressTitle;
    private TextView billingAddressEditTitle;
    private TextView shipping1Text;
    private LinearLayout miscellaneousLayout;
    private TextView miscellaneousTitle, notesTitle, itemDescriptionTitle;
    private TextView clientBillingNameTitle;
    private EditText clientBillingNameEdit;
    private TextView contactDetailsEditTitle;
    private TextView notesEditTitle;
    private TextView itemEditDescriptionTitle;
    private TextView itemEditRateTitle;
    private TextView itemEditCodeTitle;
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
    private ImageView clientBillingNameAddButton;
    private TextView shippingAddressTitle;
    private RelativeLayout shippingToEditLayout;
    private RelativeLayout clientNameEditLayout;
    public File downloadDir2;
    private String hasLogs = "";
    private boolean hasClient2 = false;
    private String keyword = "";
    private String clientCompanyName2 = "";
    private ImageView backImage;
    private TextView dateText;
    private TextView numberText;
    private ImageView moreImage;
    public File downloadDir;
    private String objectId = "";
    private String updatedAt = "";
    private String dataUpdateVersion = "";
    private String dataCreationVersion = "";
    private ArrayList<LogsDao> selectedLogs = new ArrayList<>();
    private long lastClickTime;
    String sessionKey;
    private LinearLayout mPOItem;
    public String invoiceOriginalImagePath;
    private String downloadPath;
    private String invoicesPdfPath;
    private String estimatesPdfPath;
    private String purchaseOrdersPdfPath;
    private String creditMemosPdfPath;
    private File invoicesPdfDir;
    private File estimatesPdfDir;
    private File purchaseOrdersPdfDir;
    private File creditMemosPdfDir;
    private String updatedAt2 = "";
    private String invoicePrefix2Value = "";
    private boolean isSaving = false;
    private  boolean  dualPane;
    private LinearLayout clientInfoLayout;
    private ArrayList<Uri> attachmentUris;
    private ArrayList<File> attachmentFiles;
    private InvoiceListAdapter listAdapter;
    private LinearLayout clientEditLayout;
    private LinearLayout logsLayout;
    private ImageView noteButton;
    private LinearLayout addAttachmentLayout;
    private String smsKey = "";
    private String pendingAction = "";
    private int clientIndex = 0;
    private String clientDbId;
    private String invoiceId;
    private TextView companyNameView;
    private ImageView signatureImage;
    private Integer fieldIndex = 0;
    boolean isFocusedForEdit;
    private LinearLayout searchFilterLayout;
    private ImageView imageView;
    private ImageView closeButton;
    private ListViewForScrollView attachmentListView;
    private int currentPage = 1;
    private double subTaxable;
    private InvoiceListAdapter invoiceListAdapter;
    private double displayedSubTotal = 0.0;
    private TextView hintTextView;
    /**
     * Public and static so other screens can tell whether the list is filtered by the search box;
     * set true only when the search bar is opened here.
     */
    public static boolean isSearching;
    /**
     * Target file handed to the attachment dialog when not in batch mode (request code 7);
     * cacheDir is used instead in batch mode (request code 6).
     */
    public static File exportFile;
    private TextView headerTitleText;
    private ImageView cancelImage;
    private double subtotal;
    private String totalAmount;
    private ImageView taxAddIcon;
    private LinearLayout itemDetailLayout;
    private ImageView shippingAddIcon;
    private TextView clientDetailPhone;
    private EditText shipping1Edit;
    private RelativeLayout estimatesLayout;
    private TextView totalLabel;
    private LinearLayout paymentsLayout;
    private ImageView addItemImage;
    private RelativeLayout listContainerLayout;
    private LinearLayout previewLayout;
    private SwipeMenuRecyclerView editRecycler;
    private ImageView addClientImage;
    private TextView businessText;
    private ImageView itemEditIcon;
    private TextView itemEditLabel;
    private LinearLayout bottomLayout1;
    private LinearLayout itemInfoLayout;
    private ImageView searchClearImage;
    /**
     * Main list backing the invoice view; invoices2 is the list that "empty trash" and batch edit
     * walk over.
     */
    private ArrayList<InvoiceDao> invoices = new ArrayList<>();
    private String folderName = "";
    /**
     * Passed straight to showAddItem; starts at 1.
     */
    private int addItemMode = 1;
    private String folderColor = "";
    private boolean isBackUp = false;
    private boolean isPurchaseOrdersCustom = false;
    private String attachmentName = "";
    private int itemIndex = 0;
    /**
     * The four deleted* lists collect tombstones for one "empty trash" run and are cleared at its
     * start, so they never carry records between runs.
     */
    private ArrayList<ItemsDao> deletedItems = new ArrayList<>();
    private int listOffset = 0;
    private int invoiceCount = 0;
    private TextView headerLabel;
    private RelativeLayout monthTaskLayout;
    private boolean mLogEditor = false;
    private TextView monthTextView;
    private ImageView monthTaskImage;

	/**
	 * The four request codes are final and fixed at 1001 to 1004. Any code that compares request
	 * codes against them depends on those values staying the same.
	 */
	public PurchaseOrdersFragment_pad() {
		firstRequestCode = 1001;
		secondRequestCode = 1002;
		thirdRequestCode = 1003;
		fourthRequestCode = 1004;
		// flag13 and flag14 start true while the other flags start false, so code that reads them
		// before anything changes them sees true.
		flag13 = true;
		flag14 = true;
		stringList3 = new ArrayList<>();
		stringList4 = new ArrayList<>();
		payHistoryList2 = new ArrayList<>();
		flag15 = false;
		flag16 = false;
		flag17 = false;
		longValue2 = 0L;
		number11 = 0;
		flag18 = false;
		number12 = 0;
		flag19 = false;
		stringList5 = new ArrayList<>();
		longList2 = new ArrayList<>();
		longValue3 = 0L;
		// numberPrefix2 starts as "INV", the same as numberPrefix1's initial value.
		numberPrefix2 = "INV";
		// Renders the current document with the chosen template style, then notifies the handler
		previewRunnable = new Runnable() {
			@Override
			public void run() {
				// The whole run is inside one try block, so a failure in loadInvoiceData or in a
				// template stops the rendering. Whether the handler is told depends on the
				// runnable: see the catch blocks.
				try {
					app.setPdfMessage("");
					// The data is loaded before a template is built, so the template sees it when
					// it reads the current document from app.
					saveDrawViewData();
					// The style is read again from prefs for each comparison, with "CLASSIC" as
					// the default, so a missing key renders the classic template. A stored value
					// outside these five names matches no branch and no template is rendered, but
					// 100 is still sent.
					if ("CLASSIC".equals(prefs.getString("setting_defaultstyle", "CLASSIC"))) {
						// Each template reads app.getDrawViewDataDao() and writes through activity.
						// Both are static fields, so they must be set before either runnable runs.
						// This runnable does not check the current document for null.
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
					// The message was cleared at the start of the run, so a non-empty value here
					// came from this run's rendering. The 106 is sent in addition to, not instead
					// of, the completion message below.
					if (!"".equals(app.getPdfMessage())) {
						Message message = new Message();
						message.what = 106;
						handler.sendMessage(message);
					}
					// This is always sent once the try block gets this far, even after a 106 or
					// when no style matched. Only an exception skips it, and this runnable sends
					// nothing on failure.
					Message message = new Message();
					message.what = 100;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// Same as previewRunnable, but skips rendering without a current document and reports failures
		refreshPreviewRunnable = new Runnable() {
			@Override
			@SuppressLint("WrongCall")
			public void run() {
				try {
					// The message is cleared before rendering, so a 106 after this point can only
					// come from this run's template call.
					app.setPdfMessage("");
					saveDrawViewData();
					// Unlike previewRunnable, this skips rendering when there is no current
					// document and sends 104 anyway, so a refresh still finishes.
					if (app.getDrawViewDataDao() != null) {
						// The same five-way choice as in previewRunnable. An unknown style renders
						// nothing here as well.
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
					}
					// Same ordering as in previewRunnable: a recorded message produces 106 before
					// the completion code 104.
					if (!"".equals(app.getPdfMessage())) {
						Message message = new Message();
						message.what = 106;
						handler.sendMessage(message);
					}
					Message message = new Message();
					message.what = 104;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					Message message = new Message();
					message.what = 102;
					handler.sendMessage(message);
				}
			}
		};
		text53 = "";
		text54 = "";
	}

	/**
	 * Rebuilds the visible list from allInvoices, then restores the selection. When savedInvoiceId
	 * matches several rows, the last match wins; when it matches none, selectedPosition keeps its
	 * previous value.
	 */
	private void refreshList() {
		invoices2.clear();
		invoices2.addAll(allInvoices);
		if (savedInvoiceId != null && !"".equals(savedInvoiceId) ) {
			for (int i = 0; i < invoices2.size(); i++) {
				if (savedInvoiceId.equals (invoices2.get(i).getInvoiceID()) ){
					selectedPosition=i;
				}
			}
		}


		if (!isEditMode){
			creditRecycler.setVisibility(View.GONE);
			if(activeAdapterType==0){
				invoiceRecycler.setVisibility(View.VISIBLE);
				if (!isAttachmentEditing) {
					invoiceRecycler.setSwipeItemMenuEnabled(true);
				}
				if (estimatesAdapter==null){
					estimatesAdapter = new EstimatesAdapter_pad1(getActivity(),invoices2,clientMap,prefs);
					invoiceRecycler.setAdapter(estimatesAdapter);
				}else{
					estimatesAdapter.notifyDataSetChanged();
				}

				// A stored scroll position of 0 (also the default when the key is absent) resets
				// the selection to the first row, overriding any match on savedInvoiceId above.
				int position = prefs.getInt("currentFragmentScrollTo", 0);
				if (position==0){
					invoiceRecycler.scrollToPosition(0);
					selectedPosition=0;
				}
				// Only one of the two recyclers is shown at a time; the hidden one is still
				// notified and scrolled to the top so it is current if the user switches to it.
				estimateRecycler.h();
				estimateRecycler.setVisibility(View.GONE);
				if (estimateAdapter!=null){
					estimateAdapter.notifyDataSetChanged();
				}
				estimateRecycler.smoothScrollToPosition(0);
			}else{
				estimateRecycler.setVisibility(View.VISIBLE);
				estimateRecycler.setSwipeItemMenuEnabled(true);
				if (estimateAdapter==null){
					estimateAdapter = new EstimatesAdapter_pad1(getActivity(),invoices2,clientMap,prefs);
					estimateRecycler.setAdapter(estimateAdapter);
				}else{
					estimateAdapter.notifyDataSetChanged();
				}
				invoiceRecycler.h();
				invoiceRecycler.setVisibility(View.GONE);
				if (estimatesAdapter!=null){
					estimatesAdapter.notifyDataSetChanged();
				}
				invoiceRecycler.smoothScrollToPosition(0);
			}

		}

		// The credit adapter shares the same invoices2 list, so it is created once and afterwards
		// only notified of changes.
		if (creditAdapter==null){
			creditAdapter = new EstimatesAdapter_pad1(getActivity(),invoices2,clientMap,prefs);
			creditRecycler.setAdapter(creditAdapter);
		}else{
			creditAdapter.notifyDataSetChanged();
		}
		// The full list refresh (footer, empty state, loading the selected record) runs only when
		// no invoice is being edited, both according to the stored edit state and the in-memory
		// isEditMode flag.
		if (prefs.getInt("currentInvoiceEditStates", 0) == 0 && !isEditMode) {
			if (invoices2.size() > 0) {
				editLabel.setText(activity.getResources().getString(R.string.edit));
				countLabel.setText(invoices2.size() + " "+activity.getResources().getString(R.string.purchase_orders));
				footerLayout.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				addIcon.setVisibility(View.GONE);
				actionLayout.setVisibility(View.VISIBLE);
				bottomLayout2.setVisibility(View.GONE);
				// If the remembered position is past the end of the shrunken list, the last row is
				// selected instead. invoices2 is non-empty in this branch, so size()-1 is at least
				// 0.
				if (invoices2.size()>selectedPosition) {
						loadInvoice(invoices2.get(selectedPosition),true);
						if(activeAdapterType==0){
							invoiceRecycler.scrollToPosition(selectedPosition);
							estimatesAdapter.setSelectedPosition(selectedPosition);
							estimatesAdapter.notifyDataSetChanged();
						}else{
							estimateRecycler.scrollToPosition(selectedPosition);
							estimateAdapter.setSelectedPosition(selectedPosition);
							estimateAdapter.notifyDataSetChanged();
						}

				} else {
					selectedPosition=invoices2.size()-1;
					if(activeAdapterType==0){
						invoiceRecycler.scrollToPosition(selectedPosition);
						estimatesAdapter.setSelectedPosition(selectedPosition);
						estimatesAdapter.notifyDataSetChanged();
					}else{
						estimateRecycler.scrollToPosition(selectedPosition);
						estimateAdapter.setSelectedPosition(selectedPosition);
						estimateAdapter.notifyDataSetChanged();
					}
					// Here the record is loaded after the adapter is updated, the reverse of the
					// branch above; both end with the same row selected and loaded.
					loadInvoice(invoices2.get(selectedPosition),true);
				}


				createStorageDirs();
				app.setNewOrEditInvoice(1);
			} else {
				footerLayout.setVisibility(View.GONE);
				// An empty list cannot be in an edit state, so the stored flag is reset to 0 and
				// committed synchronously.
				prefsEditor.putInt("currentInvoiceEditStates", 0);
				prefsEditor.commit();
				invoiceRecycler.setVisibility(View.GONE);
				estimateRecycler.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
				bottomLayout2.setVisibility(View.VISIBLE);
				actionLayout.setVisibility(View.GONE);
				addIcon.setVisibility(View.VISIBLE);
				// In the trash folder the empty placeholder stays hidden even when the list has no
				// rows.
				if (prefs.getInt("purchaseorders_trash_folder", 0) == 1) {
					emptyLayout.setVisibility(View.GONE);
				}
			}
		} else {
			if (invoices2.size() == 0 ) {
				footerLayout.setVisibility(View.GONE);
			} else {
				// While a copy is being created, the selection is left alone, so the copy shown on
				// the right is not replaced by a list row.
				if (!prefs.getBoolean("current_invoice_isCopy", false)) {
					AppLog.logDebug("currentListViewposition:" + selectedPosition + ",invoiceList_adapterList:" + invoices2.size());
					if (invoices2.size()>selectedPosition) {
						if(activeAdapterType==0){
							invoiceRecycler.scrollToPosition(selectedPosition);
							estimatesAdapter.setSelectedPosition(selectedPosition);
							estimatesAdapter.notifyDataSetChanged();
						}else{
							estimateRecycler.scrollToPosition(selectedPosition);
							estimateAdapter.setSelectedPosition(selectedPosition);
							estimateAdapter.notifyDataSetChanged();
						}
					}else{
						selectedPosition=invoices2.size()-1;
						if(activeAdapterType==0){
							invoiceRecycler.scrollToPosition(selectedPosition);
							estimatesAdapter.setSelectedPosition(selectedPosition);
							estimatesAdapter.notifyDataSetChanged();
						}else{
							estimateRecycler.scrollToPosition(selectedPosition);
							estimateAdapter.setSelectedPosition(selectedPosition);
							estimateAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}

	/**
	 * Builds a new document of the given type from the fields of the currently shown one. It gives
	 * the copy a fresh ID and number, duplicates its logs and attachment files, marks the copy
	 * state in prefs, and then shows the copy. For a type other than the four listed, invoices
	 * stays empty and the prefix stays at its previous value.
	 */
	private void createDocumentCopy(String type) {
		invoices.clear();
		if ("Invoice".equals(type)) {
			invoicePrefix = "INV";
			invoices = database.getInvoicesByType("Invoice");
		} else if ("Estimates".equals(type)) {
			invoicePrefix = "EST";
			invoices = database.getInvoicesByType("Estimates");
		} else if ("Purchase Orders".equals(type)) {
			invoicePrefix = "PO";
			invoices = database.getInvoicesByType("Purchase Orders");
		} else if ("CreditMemos".equals(type)) {
			invoicePrefix = "CM";
			invoices = database.getInvoicesByType("CreditMemos");
		}
		progressLayout.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);
		// -1 clears the list highlight, because the copy is not yet a row in the list.
		estimatesAdapter.setSelectedPosition(-1);
		estimatesAdapter.notifyDataSetChanged();
		InvoiceDao invoice = new InvoiceDao();
		invoice.setInvoiceID(app.generateUuid());
		// With existing documents of this type, the next number comes from AppUtils. With none,
		// the prefix gets sequenceCounter+1 appended, for example "PO" with a counter of 0 gives
		// "PO1".
		if (invoices.size() > 0) {
			invoicePrefix = AppUtils.getNextInvoiceNumber(invoices);
		} else {
			invoicePrefix += (sequenceCounter + 1);
		}
		invoice.setInvoiceNum(invoicePrefix);
		invoice.setInvoiceType(type);
		prefsEditor.putString("invoiceType", type);
		prefsEditor.putBoolean("current_invoice_isCopy", true);
		prefsEditor.commit();
		invoice.setSubTotalNum(AppUtils.formatAmount(subTotal));
		invoice.setIsSent(0);
		invoice.setDiscount(AppUtils.formatAmount(discount));
		invoice.setDiscountPercent(AppUtils.formatAmount(discountPercent));
		invoice.setMyCompoundTaxAbbr(compoundTaxAbbr);
		invoice.setMySingleTaxAbbr(singleTaxAbbr);
		String hasLogs = "";

		// Each log is copied under a new ID and bound to the new invoice, so the copy never shares
		// log rows with the source. sortTag keeps the original order as 0, 1, 2, and so on.
		for (int i = 0; i < logs.size(); i++) {
			LogsDao log1 = new LogsDao();
			log1.setLogsID(app.generateUuid());
			log1.setLogStatus(logs.get(i).getLogStatus());
			log1.setLogDescription(logs.get(i).getLogDescription());
			log1.setNowQuantity(logs.get(i).getNowQuantity());
			log1.setTaxable(logs.get(i).getTaxable());
			log1.setCreateTime(AppUtils.formatDate(new Date()));
			log1.setSyncStatus(logs.get(i).getSyncStatus());
			log1.setAccessDate(AppUtils.formatDate(new Date()));
			log1.setItemDiscount(logs.get(i).getItemDiscount());
			log1.setCurrentRate(logs.get(i).getCurrentRate());
			log1.setTimeCreateTime(logs.get(i).getTimeCreateTime());
			log1.setLogHours(logs.get(i).getLogHours());
			log1.setLogMinutes(logs.get(i).getLogMinutes());
			log1.setExpenseGroup(logs.get(i).getExpenseGroup());
			log1.setSortTag(i + "");
			log1.setBelongInvoiceID(invoice.getInvoiceID());
			log1.setDataCreationVersion(AppUtils.getAppVersion(activity));

			log1.setLogTaxPercent(logs.get(i).getLogTaxPercent());
			log1.setLogTaxTotal(logs.get(i).getLogTaxTotal());
			log1.setLogUnit(logs.get(i).getLogUnit());
			database.insertLog(log1);
			logsById.put(log1.getLogsID(), log1);
			// hasLogs is a comma-terminated ID list, for example "a,b,"; it is an empty string
			// when there are no logs.
			hasLogs += log1.getLogsID() + ",";
		}
		invoice.setHasLogs(hasLogs);
		invoice.setPaidNum("0.00");
		invoice.setHasPayHistorys("");
		invoice.setSyncStatus(0);
		invoice.setMySingleTaxNum(AppUtils.formatRate(singleTaxRate));
		invoice.setMycompoundTaxNum(AppUtils.formatRate(compoundTaxRate));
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
		if ("Invoice".equals(type)) {
			if ("Invoice".equals(invoiceType)) {
				int intInvoiceTerm = -1;
				// Finds the index of the translated term in the terms array. The last match wins,
				// and -1 is passed to getTermDays when nothing matches.
				for (int i = 0; i < AppUtils.getTermsArray(activity).length; i++) {
					String memo = AppUtils.translateTerms(activity, invoiceTerms);
					if (memo.equals(AppUtils.getTermsArray(activity)[i])) {
						intInvoiceTerm = i;
					}
				}
				invoice.setInvoiceTerms(AppUtils.getTermDays(intInvoiceTerm) + "");
				Calendar calendar = Calendar.getInstance();
				// Calendar.set with an overflowing day of month rolls into the next month under
				// the default lenient calendar, so today plus 30 days gives a correct date.
				calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + AppUtils.getTermDays(intInvoiceTerm));
				invoice.setDueDate(AppUtils.formatDate(calendar.getTime()));
				// A copy of a sent invoice starts as "Open", not "Sent"; any other status is
				// carried over unchanged.
				if (!"Sent".equals(status)) {
					invoice.setStatus(status);
				} else {
					invoice.setStatus("Open");
				}
			} else {
				// When the source is not an invoice, it has no usable terms, so the stored default
				// (or "30 Days" if unset) decides the due date.
				String str1 = prefs.getString("setting_defaultterms", "30 Days");
				int intInvoiceTerm = -1;
				for (int i = 0; i < AppUtils.getTermsArray(activity).length; i++) {
					String memo = AppUtils.translateTerms(activity, str1);
					if (memo.equals(AppUtils.getTermsArray(activity)[i])) {
						intInvoiceTerm = i;
					}
				}
				invoice.setInvoiceTerms(AppUtils.getTermDays(intInvoiceTerm) + "");
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + AppUtils.getTermDays(intInvoiceTerm));
				invoice.setDueDate(AppUtils.formatDate(calendar.getTime()));
				invoice.setStatus("Open");
			}
		} else if ("Estimates".equals(type) || "Purchase Orders".equals(type) || "CreditMemos".equals(type)) {
			// Copying an invoice into a non-invoice type resets the terms to 0, the due date to
			// today and the status to "Issued".
			if ("Invoice".equals(invoiceType)) {
				invoice.setInvoiceTerms(0 + "");
				invoice.setDueDate(AppUtils.formatDate(new java.util.Date()));
				invoice.setStatus("Issued");
			} else {
				invoice.setInvoiceTerms(0 + "");
				invoice.setDueDate(dueDate);
				invoice.setStatus(status);
			}
		}
		invoice.setInCompanys(inCompanys);
		invoice.setWhoHas(whoHas);
		invoice.setTotalMoney(AppUtils.formatAmount(totalMoney));
		invoice.setWithHoldingMoney(AppUtils.formatAmount(withHoldingMoney));
		invoice.setWithHoldingTax(AppUtils.formatRate(withHoldingTax));
		// A credit memo copy never carries over the credit amount.
		if ("CreditMemos".equals(type)) {
			invoice.setCreditMoney("0.00");
		} else {
			invoice.setCreditMoney(AppUtils.formatAmount(creditMoney));
		}
		invoice.setBelongFolderID(folderId);
		invoice.setIsReadNotification("NO");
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
		tempFiles.clear();

		try {

			// 把附件图片复制为以新单据ID命名的文件
			for (int i = 0; i < attachments.size(); i++) {
				File soureFile = new File(attachments.get(i).getImagePath());
				// Without a logged-in user, attachments go under the local root path. Otherwise
				// invoicePhotoDir keeps whatever value it already holds.
				if (ParseUser.getCurrentUser()== null) {
					invoicePhotoDir = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto";
				}
				// Attachment files are named "<invoiceId>_<index>_.jpg". The target path swaps in
				// the new invoice ID, so for example "X_0_.jpg" becomes "<newId>_0_.jpg".
				File desFile = new File(invoicePhotoDir + "/" + invoiceId2 + "_" + i + "_" + ".jpg");

				String targetPath = desFile.getPath().replace(invoiceId2, invoice.getInvoiceID());
				if (targetPath.contains("_IVN")) {
					targetPath = targetPath.replace("IVN", "");
				}
				// A source file not already at the canonical name is first moved there, and the
				// attachment path is updated, so the copy below reads from the canonical path.
				if (soureFile.exists() && !soureFile.getPath().equals(desFile.getPath())) {
					soureFile.renameTo(desFile);
					attachments.get(i).setImagePath(desFile.getPath());
				}


				copyFile(new File(attachments.get(i).getImagePath()), new File(targetPath));
				// Only the first four attachments map to image slots on the invoice; indexes 4 and
				// above are still copied to disk but not linked to the invoice.
				switch (i) {
					case 0:
						invoice.setInvoiceImage0(targetPath);
						invoice.setImageZeroName(attachments.get(i).getImageName());
						invoice.setImageZeroDescription(attachments.get(i).getImageDescription());
						break;
					case 1:
						invoice.setInvoiceImage1(targetPath);
						invoice.setImageOneName(attachments.get(i).getImageName());
						invoice.setImageOneDescription(attachments.get(i).getImageDescription());
						break;
					case 2:
						invoice.setInvoiceImage2(targetPath);
						invoice.setImageTwoName(attachments.get(i).getImageName());
						invoice.setImageTwoDescription(attachments.get(i).getImageDescription());
						break;
					case 3:
						invoice.setInvoiceImage3(targetPath);
						invoice.setImageThreeName(attachments.get(i).getImageName());
						invoice.setImageThreeDescription(attachments.get(i).getImageDescription());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
        fillInvoiceDao(currentInvoice);
		loadInvoice(invoice,true);
	}

	/**
	 * Sets up the header and footer for the current folder. Trash (flag 1) uses adapter type 5;
	 * the normal list (flag 0) uses type 0. Any other flag value leaves activeAdapterType
	 * unchanged.
	 */
	private void showFolder() {

		footerLayout.setVisibility(View.VISIBLE);
		bottomPanel.setVisibility(View.GONE);
		addIcon.setVisibility(View.VISIBLE);
		isEditMode = false;
		moreButton.setVisibility(View.GONE);
		if (prefs.getInt("purchaseorders_trash_folder", 0) ==1) {
			clearButton.setVisibility(View.VISIBLE);
			addImage.setVisibility(View.GONE);
			addIcon.setVisibility(View.GONE);
			titleView.setText(activity.getResources().getString(R.string.trash));
			shippingText.setVisibility(View.VISIBLE);
			sendLabel.setVisibility(View.VISIBLE);
			sortLabel.setVisibility(View.GONE);
			filterLabel.setVisibility(View.GONE);
			activeAdapterType=5;
		}else if (prefs.getInt("purchaseorders_trash_folder", 0) ==0){
			clearButton.setVisibility(View.GONE);
			if (isAttachmentEditing){
				addImage.setVisibility(View.GONE);
			}else{
				filterIcon.setVisibility(View.GONE);
				addImage.setVisibility(View.VISIBLE);
			}
			activeAdapterType=0;
			titleView.setText(activity.getResources().getString(R.string.purchase_orders));
			shippingText.setVisibility(View.GONE);
			sendLabel.setVisibility(View.VISIBLE);
			sortLabel.setVisibility(View.GONE);
			filterLabel.setVisibility(View.GONE);
		};
		refreshList();
		// While the search box is open, the footer and search icon stay hidden. The search text is
		// reassigned and the cursor is placed at its end so the search view stays as the user left
		// it.
		if (searchInput.getVisibility() == View.VISIBLE) {
			footerLayout.setVisibility(View.GONE);
			addIcon.setVisibility(View.GONE);
			searchInput.setText(searchInput.getText().toString());
			searchInput.setSelection(searchInput.getText().toString().length());
		}
		isRefreshing = false;
	}

    /**
     * Clears the loading flag and removes all margins from the attachment area.
     */
    private void resetLayout() {
			isLoading2 = false;

			setViewMargins(attachmentLayout, 0,0,0,0);
    }

    private void slideMenuOut() {
        isLoading2 = true;
        // The offset uses integer arithmetic, so itemCount 100 gives a left margin of -80 and
        // itemCount 7 gives -5.
        setViewMargins(attachmentLayout, -itemCount * 4 / 5, 0, 0, 0);
    }

    private void initRecyclerView() {
        recyclerView.setFocusable(false);
        layoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager); // 布局管理器。
        recyclerView.setLongPressDragEnabled(true); // 长按拖拽。
        recyclerView.setMeasureEnabled(true);
        recyclerView.setItemAnimator(null); // 不使用Item增加、移除动画。
        recyclerView.setSwipeMenuCreator(AppUtils.createSwipeMenuCreator(activity));
        recyclerView.setOnItemMoveListener(new OnItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                // Here the "positions" are view types; the real indices are worked out below.
                int fromPosition = srcHolder.getItemViewType();
                int toPosition = targetHolder.getItemViewType();
                // Items of different view types may never change places; returning false leaves
                // both rows where they are.
                if (fromPosition != toPosition) return false; // 不支持不同的Item互相拖。
                // Adapter positions count header rows, so subtract the header count to get indices
                // into logs and the app-level lists.
                int fromPosition2 = srcHolder.getAdapterPosition() - recyclerView.getHeaderItemCount();
                int toPosition2 = targetHolder.getAdapterPosition() - recyclerView.getHeaderItemCount();
                // logs and the app's log list must stay in the same order, so the swap is made in
                // both; the copy flag picks copyInvoiceLogs or invoiceLogs.
                Collections.swap(logs, fromPosition2, toPosition2);
                if (prefs.getBoolean("current_invoice_isCopy", false)) {
                    Collections.swap(app.copyInvoiceLogs, fromPosition2, toPosition2);
                } else {
                    Collections.swap(app.invoiceLogs, fromPosition2, toPosition2);
                }
                // Notify with the header-free indices, the same ones used for the swaps above.
                logsAdapter.notifyItemMoved(fromPosition2, toPosition2);

                return true;// 返回true表示处理了并可以换位置，返回false表示你没有处理并不能换位置。
            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
            }
        });
        recyclerView.setOnItemStateChangedListener(new OnItemStateChangedListener() {
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder srcHolder, int state) {
                // While dragging, the row is raised and tinted, and scrollView is flagged so taps
                // are ignored.
                if (state == OnItemStateChangedListener.ACTION_STATE_DRAG) {
                    // 拖拽的时候背景就透明了，这里我们可以添加一个特殊背景。
                    scrollView.setIsmove(true);
                    // View.setElevation exists only from API 21 (Lollipop).
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        srcHolder.itemView.setElevation(30);
                    }
                    srcHolder.itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.invoice_details_biao));
                } else if (state == OnItemStateChangedListener.ACTION_STATE_SWIPE) {

                } else if (state == OnItemStateChangedListener.ACTION_STATE_IDLE) {
                    // 复位。
                    scrollView.setIsmove(false);
                    // On returning to idle, the invoice is recomputed from the reordered lists and
                    // the row's look is reset.
                    refreshTotals();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        srcHolder.itemView.setElevation(0);
                    }
                    ViewCompat.setBackground(srcHolder.itemView, ContextCompat.getDrawable(activity, R.color.white));
                }
            }
        });
        recyclerView.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, int position) {
                menuBridge.a(); // 关闭菜单
                int menuPositon = menuBridge.b();
                menuBridge.c();
                // Only menu position -1 is acted on; any other value does nothing.
                if (menuPositon == -1) {
                    // In batch mode every non-"Item" row of app.invoiceLogs is walked and its
                    // linked records reset, not only the swiped row; only the swiped row is then
                    // removed.
                    if (isBatchMode) {
                        // 把关联的时间和费用记录恢复为未开票状态
                        for (int i = 0; i < app.invoiceLogs.size(); i++) {
                            // app.invoiceItems is read at the same index i as app.invoiceLogs, so
                            // both lists must be equally long and aligned.
                            if (app.invoiceLogs.get(i).getLogStatus() != null
                                    && !"Item".equals(app.invoiceLogs.get(i).getLogStatus())) {
                                if ("Time".equals(app.invoiceLogs.get(i).getLogStatus())) {
                                    for (int j = 0; j < timeEntries.size(); j++) {
                                        // A time row links to exactly one time entry: its
                                        // ItemsDBID must equal the entry's TimeID. Rows with a
                                        // null or empty id reset nothing.
                                        if (app.invoiceItems.get(i).getItemsDBID() != null
                                                && !"".equals(app.invoiceItems.get(i).getItemsDBID())
                                                && timeEntries.get(j).getTimeID().equals(app.invoiceItems.get(i).getItemsDBID())) {
                                            // Entries that have a client go back to "Unbilled";
                                            // entries without one go to "Waitbilled".
                                            if (timeEntries.get(j).getWhichClient() != null
                                                    && !"".equals(timeEntries.get(j).getWhichClient())) {
                                                timeEntries.get(j).setStatus("Unbilled");
                                                database.updateTime(timeEntries.get(j));
                                            } else {
                                                timeEntries.get(j).setStatus("Waitbilled");
                                                database.updateTime(timeEntries.get(j));
                                            }
                                        }
                                    }
                                } else if ("Expense".equals(app.invoiceLogs.get(i).getLogStatus())
                                        && app.invoiceItems.get(i).getItemsDBID() != null
                                        && !"".equals(app.invoiceItems.get(i).getItemsDBID())) {
                                    // An expense row can link several expenses as a
                                    // comma-separated id list. For example "e1,,e2" resets e1 and
                                    // e2, and the empty piece is skipped.
                                    String[] ss = app.invoiceItems.get(i).getItemsDBID().split(",");
                                    for (int j = 0; ss.length > j; j++) {
                                        for (int h = 0; h < expenses.size(); h++) {
                                            if (ss[j] != null && !"".equals(ss[j])
                                                    && expenses.get(h).getExpenseID().equals(ss[j])) {
                                                if (expenses.get(h).getWhichClient() != null
                                                        && !"".equals(expenses.get(h).getWhichClient())) {
                                                    expenses.get(h).setStatus("Unbilled");
                                                    database.updateExpense(expenses.get(h));
                                                } else {
                                                    expenses.get(h).setStatus("Waitbilled");
                                                    database.updateExpense(expenses.get(h));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Log and item are removed at the same position so the two lists stay
                        // paired.
                        app.invoiceLogs.remove(position);
                        app.invoiceItems.remove(position);
                        setData();
                    } else {
                        // 把该条目关联的时间和费用记录恢复为未开票状态
                        if (logs.get(position).getLogStatus() != null
                                && !"Item".equals(logs.get(position).getLogStatus())) {
                            if ("Time".equals(logs.get(position).getLogStatus())) {
                                for (int j = 0; j < timeEntries.size(); j++) {
                                    if (items.get(position).getItemsDBID() != null
                                            && !"".equals(items.get(position).getItemsDBID())
                                            && timeEntries.get(j).getTimeID().equals(items.get(position).getItemsDBID())) {
                                        if (timeEntries.get(j).getWhichClient() != null
                                                && !"".equals(timeEntries.get(j).getWhichClient())) {
                                            timeEntries.get(j).setStatus("Unbilled");
                                            database.updateTime(timeEntries.get(j));
                                        } else {
                                            timeEntries.get(j).setStatus("Waitbilled");
                                            database.updateTime(timeEntries.get(j));
                                        }
                                    }
                                }
                            } else if ("Expense".equals(logs.get(position).getLogStatus())
                                    && items.get(position).getItemsDBID() != null
                                    && !"".equals(items.get(position).getItemsDBID())) {
                                String[] ss = items.get(position).getItemsDBID().split(",");
                                for (int j = 0; ss.length > j; j++) {
                                    for (int h = 0; h < expenses.size(); h++) {
                                        if (ss[j] != null && !"".equals(ss[j])
                                                && expenses.get(h).getExpenseID().equals(ss[j])) {
                                            if (expenses.get(h).getWhichClient() != null
                                                    && !"".equals(expenses.get(h).getWhichClient())) {
                                                expenses.get(h).setStatus("Unbilled");
                                                database.updateExpense(expenses.get(h));
                                            } else {
                                                expenses.get(h).setStatus("Waitbilled");
                                                database.updateExpense(expenses.get(h));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // A copied invoice's log is deleted outright. Otherwise it is stamped with
                        // the access date, marked with sync status 1 and update tag 1, saved, and
                        // sent to sync.
                        if (prefs.getBoolean("current_invoice_isCopy", false)) {
                            database.deleteLog(logs.get(position));
                        } else {
                            logs.get(position).setAccessDate(AppUtils.formatDate(new Date()));
                            logs.get(position).setSyncStatus(1);
                            logs.get(position).setUpdataTag(1);
                            database.updateLog(logs.get(position));
                            SyncManager.uploadLog(logs.get(position), app);
                        }
                        // The map key is read from the entry, so this must run before the entry is
                        // removed from logs.
                        logsById.remove(logs.get(position).getLogsID());
                        // logs, items and the chosen app-level pair are all cut at the same index
                        // to keep them aligned.
                        logs.remove(position);
                        items.remove(position);
                        if (prefs.getBoolean("current_invoice_isCopy", false)) {
                            app.copyInvoiceLogs.remove(position);
                            app.copyInvoiceItems.remove(position);
                        } else {
                            app.invoiceLogs.remove(position);
                            app.invoiceItems.remove(position);
                        }
                        setData();
                    }
                }
            }

        });
        recyclerView.setSwipeItemClickListener(new SwipeItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Taps are ignored while a row is being dragged and when AppUtils.isClickAllowed
                // refuses rapid repeats.
                if (!scrollView.getIsmove() && AppUtils.isClickAllowed()) {
                    String Dbid = logs.get(position).getLogStatus();
                    // This local list shadows the field logs2 and holds only the tapped log.
                    ArrayList<LogsDao> logs2 = new ArrayList<LogsDao>();
                    logs2.add(logs.get(position));
                    // A null, empty or "Item" status opens the item editor, "Time" opens the time
                    // editor, and "Expense" opens nothing.
                    if (Dbid != null && !"".equals(Dbid) && !"Item".equals(Dbid)) {
                        if ("Time".equals(Dbid)) {
                            attachmentDialog.showTimeEditDialog(position, logs2);
                        } else if ("Expense".equals(Dbid)) {
                        }
                    } else {
                        attachmentDialog.showItemEditDialog(position, logs2, taxType);
                    }
                }
            }
        });
    }

    /**
     * Margins are applied only when the view's layout params support them; otherwise nothing
     * changes.
     */
    private void setViewMargins(View target, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        if (target.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
            p.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
            target.requestLayout();
        }
    }

    /**
     * Reloads every cache from the database, then posts what=1 so the handler callback updates the
     * UI.
     */
    private void loadData() {

        invoiceDbId = app.getDatabaseAccess().countUserInvoices();

        logsById.clear();
        logsById.putAll(database.getLogsMap());

        // The flag is cleared before the refresh, so the status refresh runs once per request.
        if (app.needsStatusRefresh()) {
            app.setNeedsStatusRefresh(false);
            refreshInvoiceStatuses();
        }

        timeEntries.clear();
        timeEntries.addAll(database.getTimes());

        expenses.clear();
        expenses.addAll(database.getExpenses());
        // The dialog helper is created once and reused by later loads.
        if (attachmentDialog == null) {
            attachmentDialog = new DialogUtils2(activity, app, prefs, this, 6);
        }
        AppLog.logDebug("padUtilsDialog44444411111:");
        clientMap.clear();
        clientMap.putAll(database.getClientMap());

        folders.clear();
        folders.addAll(database.getInvoiceFolders());
        sortFoldersByName(folders);

        // Preference value 1 shows trashed purchase orders; any other value, including the default
        // 0, shows the active ones.
        if (prefs.getInt("purchaseorders_trash_folder",0)==1){
            allInvoices.clear();
            allInvoices.addAll(database.getTrashInvoices("Purchase Orders"));
        }else {
            allInvoices.clear();
            ArrayList<InvoiceDao> invoices2 = new ArrayList<InvoiceDao>();
            invoices2.clear();
            allInvoices.addAll(database.getInvoicesByType("Purchase Orders"));
        }
        // Both branches are sorted the same way, by create date.
        sortByCreateDate(allInvoices);

        Message message = new Message();
        message.what = 1;

        handler.sendMessage(message);

    }

    /**
     * The dialog starts from the current tax settings. Its callback writes the edited values back
     * into the fields, then recomputes and redraws.
     */
    private void showEditDialog(final int position) {
        DiscountTextView editItemDialog = new DiscountTextView(activity, app, 0);
        editItemDialog.setTaxValues(position, taxType, singleTaxAbbr, compoundTaxAbbr, singleTaxRate, compoundTaxRate, withHoldingTax, firstTaxInclusive, secondTaxInclusive, useSubTaxTwo, useWithHolding, deductedAbbr, deductedTax, perItemInclusive);
        editItemDialog.setOnItemEditListener(new DiscountTextView.ItemEditListener() {
            @Override
            public void onItemEdited(int taxType, String singleTaxAbbr, String compoundTaxAbbr, String singleTaxRate, String compoundTaxRate, String withHoldingTax, boolean firstTaxInclusive, boolean secondTaxInclusive, boolean useSubTaxTwo, boolean useWithHolding, String deductedAbbr, String deductedTax, boolean perItemInclusive) {
                PurchaseOrdersFragment_pad.this.taxType = taxType;
                PurchaseOrdersFragment_pad.this.singleTaxAbbr = singleTaxAbbr;
                PurchaseOrdersFragment_pad.this.compoundTaxAbbr = compoundTaxAbbr;
                // Rates arrive as strings. Double.valueOf throws NumberFormatException on
                // non-numeric text and NullPointerException on null.
                PurchaseOrdersFragment_pad.this.singleTaxRate = Double.valueOf(singleTaxRate).doubleValue();
                PurchaseOrdersFragment_pad.this.compoundTaxRate = Double.valueOf(compoundTaxRate).doubleValue();
                PurchaseOrdersFragment_pad.this.withHoldingTax = Double.valueOf(withHoldingTax).doubleValue();
                // The inclusive flags are kept as the strings "YES" and "NO", not as booleans.
                if (firstTaxInclusive) {
                    PurchaseOrdersFragment_pad.this.firstTaxInclusive = "YES";
                } else {
                    PurchaseOrdersFragment_pad.this.firstTaxInclusive = "NO";
                }
                if (secondTaxInclusive) {
                    PurchaseOrdersFragment_pad.this.secondTaxInclusive = "YES";
                } else {
                    PurchaseOrdersFragment_pad.this.secondTaxInclusive = "NO";
                }
                PurchaseOrdersFragment_pad.this.useSubTaxTwo = useSubTaxTwo;
                PurchaseOrdersFragment_pad.this.useWithHolding = useWithHolding;
                PurchaseOrdersFragment_pad.this.deductedAbbr = deductedAbbr;
                PurchaseOrdersFragment_pad.this.deductedTax = Double.valueOf(deductedTax).doubleValue();
                PurchaseOrdersFragment_pad.this.perItemInclusive = perItemInclusive;
                // Recompute first, so the views show the new totals.
                refreshTotals();
                updateInvoiceViews();
            }
        });

        // Showing a dialog on a finishing activity would attach a window to an activity that is
        // going away, so the dialog is skipped then.
        if (!activity.isFinishing()) {
            editItemDialog.show();
        }
    }

	/**
	 * Builds the swipe list. Each row has two right-side actions, recover and delete, and both are
	 * also offered by long press. Tapping a row opens it, and scrolling controls when
	 * pull-to-refresh is allowed.
	 */
	private void setupSwipeMenuList() {

		layoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
		estimateRecycler.setLayoutManager(layoutManager);
		SwipeMenuCreator mMenuCreator = new SwipeMenuCreator() {
			@Override
			public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
				// Both menu buttons share one width taken from the dimension resource, and they
				// fill the row's height.
				int width = getResources().getDimensionPixelSize(R.dimen.dp_70);
				SwipeMenuItem recoveryItem = new SwipeMenuItem(activity)
						.k(R.color.newinvoice_companyname3)
						.n(getResources().getString(R.string.recover))
						.o(Color.WHITE)
						.p(width)
						.m(ViewGroup.LayoutParams.MATCH_PARENT);
				rightMenu.a(recoveryItem);
				SwipeMenuItem deleteItem = new SwipeMenuItem(activity)
						.k(R.color.red)
						.n(getResources().getString(R.string.delete))
						.o(Color.WHITE)
						.p(width)
						.m(ViewGroup.LayoutParams.MATCH_PARENT);
				rightMenu.a(deleteItem);
			}
		};
		estimateRecycler.setSwipeMenuCreator(mMenuCreator);
		SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
			@Override
			public void onItemClick(SwipeMenuBridge menuBridge, int position) {
				// 先关闭菜单。
				menuBridge.a();
				// 左侧还是右侧菜单：
				int direction = menuBridge.b();
				// 菜单在Item中的Position
				int menuPosition = menuBridge.c();
				// 右侧菜单
				if (direction == -1) {

					// While the entry at the selected position is still being edited (pref value
					// 1), swiping on that same row only shows a hint. Rows other than the selected
					// one can still be removed.
					if (prefs.getInt("currentInvoiceEditStates",0)==1&&position==selectedPosition) {
						DialogUtils.showMessageDialog(activity,activity.getResources().getString(R.string.hint),activity.getResources().getString(R.string.fragment_purchase_hint_pad));
					}else{
						// 1 为删除，其余为恢复
						if(menuPosition == 1){
							// The four lists are shared fields reused on every delete, so they are
							// emptied first. Otherwise records from an earlier delete would be
							// sent again by the sync call below.
							deletedInvoices.clear();
							deletedItems.clear();
							deletedLogs2.clear();
							deletedPayHistories.clear();
							// Each attachment image and the signature is a file path stored on the
							// invoice. A null path means there is no file to delete.
							if(invoices2.get(position).getInvoiceImage0() != null) {
								AppUtils.deleteFile(new File(invoices2.get(position).getInvoiceImage0()));
							}
							if(invoices2.get(position).getInvoiceImage1() != null) {
								AppUtils.deleteFile(new File(invoices2.get(position).getInvoiceImage1()));
							}
							if(invoices2.get(position).getInvoiceImage2() != null) {
								AppUtils.deleteFile(new File(invoices2.get(position).getInvoiceImage2()));
							}
							if(invoices2.get(position).getInvoiceImage3() != null) {
								AppUtils.deleteFile(new File(invoices2.get(position).getInvoiceImage3()));
							}
							if(invoices2.get(position).getInvoiceSign() != null) {
								AppUtils.deleteFile(new File(invoices2.get(position).getInvoiceSign()));
							}

							// Both id lists are read before the invoice is marked, and the marking
							// may change the row these values come from.
							String savePayhistory = invoices2.get(position).getHasPayHistorys();
							String saveLogs = invoices2.get(position).getHasLogs();
							markInvoiceSynced(invoices2,position);
							// The payment-history field holds ids joined by commas, for example
							// "a,b" giving two entries. Each id gets a record marked with sync
							// status 1 and update tag 1, which is written locally and also queued
							// for the deleted-data sync.
							String[] paysID = (savePayhistory == null || "".equals(savePayhistory)) ? new String[0] : savePayhistory.split(",");
							for (int i = 0; i <paysID.length ; i++) {
								PayHistoryDao payHistoryDao = new PayHistoryDao();
								payHistoryDao.setPayHistoryID(paysID[i]);
								payHistoryDao.setSyncStatus(1);
								payHistoryDao.setAccessDate(AppUtils.formatDate(new Date()));
								payHistoryDao.setUpdataTag(1);
								database.updatePayHistory(payHistoryDao);
								deletedPayHistories.add(payHistoryDao);
							}
							// Logs are optional. A null or empty field skips the loop, so no entry
							// with an empty id is written.
							if(saveLogs != null && !"".equals(saveLogs))
							{
								String[] logsID = saveLogs.split(",");
								for (int i = 0; i <logsID.length ; i++) {
									LogsDao logsDao = new LogsDao();
									logsDao.setLogsID(logsID[i]);
									logsDao.setSyncStatus(1);
									logsDao.setAccessDate(AppUtils.formatDate(new Date()));
									logsDao.setUpdataTag(1);
									database.updateLog(logsDao);
									deletedLogs2.add(logsDao);
								}
							}
							SyncManager.uploadDeletedInvoices(prefs, deletedInvoices, deletedPayHistories, deletedItems, deletedLogs2, app);
						}else{
							// On recover, only the invoice list is rebuilt and sent through the
							// invoice sync. Items, logs and payments are left untouched.
							deletedInvoices.clear();

							moveOutOfFolder(invoices2,position);
							SyncManager.uploadInvoices(prefs, deletedInvoices, app);
						}


						// The list change happens after the database and sync work, and is
						// followed by a full adapter refresh and a count update. The label text
						// comes from the list size after removal.
						invoices2.remove(position);
						estimateAdapter.notifyDataSetChanged();

						countLabel.setText(invoices2.size() + " " + activity.getResources()
								.getString(R.string.purchase_orders));
						// Removing the selected row resets the edit flag and clears the remembered
						// id, then posts message 0 to this fragment's handler. Removing a row
						// elsewhere keeps the current selection.
						if(position == selectedPosition){
							prefsEditor.putInt("currentInvoiceEditStates", 0);
							prefsEditor.commit();
							savedInvoiceId = "";
							handler.sendEmptyMessage(0);
						}else {
							// Rows after the removed one shift up by one, so the selection index
							// is lowered to keep pointing at the same order. For example, with row
							// 1 removed and row 4 selected, the selection becomes 3. A row removed
							// below the selection leaves it as it is.
							if (position < selectedPosition) {
								selectedPosition--;
							}
						}
					}
				}
			}
		};
		estimateRecycler.setSwipeMenuItemClickListener(mMenuItemClickListener);
		estimateRecycler.setSwipeItemLongClickListener(new SwipeItemLongClickListener() {
			@Override
			public void onItemLongClick(View itemView, final int position) {
				// Long press is ignored while attachments are being edited or the list is in edit
				// mode.
				if (!isAttachmentEditing&&!isEditMode) {
					if (prefs.getInt("currentInvoiceEditStates",0)==1&&position==selectedPosition) {
						DialogUtils.showMessageDialog(activity,activity.getResources().getString(R.string.hint),activity.getResources().getString(R.string.fragment_purchase_hint_pad));
					}else{
						// The dialog order must match the switch below: index 0 recovers and index
						// 1 deletes. This is the reverse of the swipe menu, where index 1 is
						// delete.
						String[] dialogItems = new String[]{activity.getResources().getString(R.string.recover),
								activity.getResources().getString(R.string.delete)};
						Dialog alertDialog = new AlertDialog.Builder(activity).setItems(dialogItems, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case 0:
										deletedInvoices.clear();

										moveOutOfFolder(invoices2,position);
										SyncManager.uploadInvoices(prefs, deletedInvoices, app);
										break;
									case 1:
										deletedInvoices.clear();
										deletedItems.clear();
										deletedLogs2.clear();
										deletedPayHistories.clear();
										if(invoices2.get(position).getInvoiceImage0() != null) {
											AppUtils.deleteFile(new File(invoices2.get(position).getInvoiceImage0()));
										}
										if(invoices2.get(position).getInvoiceImage1() != null) {
											AppUtils.deleteFile(new File(invoices2.get(position).getInvoiceImage1()));
										}
										if(invoices2.get(position).getInvoiceImage2() != null) {
											AppUtils.deleteFile(new File(invoices2.get(position).getInvoiceImage2()));
										}
										if(invoices2.get(position).getInvoiceImage3() != null) {
											AppUtils.deleteFile(new File(invoices2.get(position).getInvoiceImage3()));
										}
										if(invoices2.get(position).getInvoiceSign() != null) {
											AppUtils.deleteFile(new File(invoices2.get(position).getInvoiceSign()));
										}
										String savePayhistory = invoices2.get(position).getHasPayHistorys();
										String saveLogs = invoices2.get(position).getHasLogs();
										markInvoiceSynced(invoices2,position);
										String[] paysID = (savePayhistory == null || "".equals(savePayhistory)) ? new String[0] : savePayhistory.split(",");
										for (int i = 0; i <paysID.length ; i++) {
											PayHistoryDao payHistoryDao = new PayHistoryDao();
											payHistoryDao.setPayHistoryID(paysID[i]);
											payHistoryDao.setSyncStatus(1);
											payHistoryDao.setAccessDate(AppUtils.formatDate(new Date()));
											payHistoryDao.setUpdataTag(1);
											database.updatePayHistory(payHistoryDao);
											deletedPayHistories.add(payHistoryDao);
										}
										if(saveLogs != null && !"".equals(saveLogs))
										{
											String[] logsID = saveLogs.split(",");
											for (int i = 0; i <logsID.length ; i++) {
												LogsDao logsDao = new LogsDao();
												logsDao.setLogsID(logsID[i]);
												logsDao.setSyncStatus(1);
												logsDao.setAccessDate(AppUtils.formatDate(new Date()));
												logsDao.setUpdataTag(1);
												database.updateLog(logsDao);
												deletedLogs2.add(logsDao);
											}
										}
										SyncManager.uploadDeletedInvoices(prefs, deletedInvoices, deletedPayHistories, deletedItems, deletedLogs2, app);
										break;
								}
								// This runs after either choice, as in the swipe handler. The
								// position is the one captured when the dialog opened.
								invoices2.remove(position);
								estimateAdapter.notifyDataSetChanged();
								countLabel.setText(invoices2.size() + " " + activity.getResources()
										.getString(R.string.purchase_orders));
								if(position == selectedPosition){
									prefsEditor.putInt("currentInvoiceEditStates", 0);
									prefsEditor.commit();
									savedInvoiceId = "";
									handler.sendEmptyMessage(0);
								}else{
									if (position < selectedPosition) {
										selectedPosition--;
									}
								}

							}
						}).create();
						// Tapping outside the dialog only closes it, and nothing is removed.
						alertDialog.setCanceledOnTouchOutside(true);    //  设置点击Dialog外部任意区域关闭Dialog
						alertDialog.show();
					}
				}
			}
		});

		estimateRecycler.setSwipeItemClickListener(new SwipeItemClickListener() {
			@Override
			public void onItemClick(View itemView, int position) {
				// 处理Item点击。
				if (prefs.getInt("currentInvoiceEditStates",0)==1) {
					DialogUtils.showMessageDialog(activity,activity.getResources().getString(R.string.hint),activity.getResources().getString(R.string.fragment_purchase_hint_pad));
				}else{
					// Opening a row resets the edit flag, moves to page 2 and records the
					// selection before loading. This lets the adapter highlight the new row.
					prefsEditor.putInt("currentInvoiceEditStates",0);
					prefsEditor.commit();
					pageIndex = 2;
					selectedPosition = position;
					loadInvoice(invoices2.get(selectedPosition),true);
					createStorageDirs();
					estimateAdapter.setSelectedPosition(selectedPosition);
					estimateAdapter.notifyDataSetChanged();
				}
			}
		});
		// Drag and swipe-to-dismiss are turned off, so rows leave the list only through the menu
		// or the dialog actions.
		estimateRecycler.setLongPressDragEnabled(false);
		estimateRecycler.setItemViewSwipeEnabled(false);


		estimateRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
			boolean isScrolling = false;
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (isScrolling && newState == RecyclerView.SCROLL_STATE_IDLE) {
					if (estimateAdapter!=null) {
						// When scrolling that reached the end settles to idle, the adapter's
						// offset grows by 15 and the list is redrawn.
						estimateAdapter.showCount = estimateAdapter.showCount+15;
						estimateAdapter.notifyDataSetChanged();
					}

					isScrolling = false;
				}

			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				RecyclerView.LayoutManager mLayoutManager = recyclerView.getLayoutManager();
				int visibleItemCount = mLayoutManager.getChildCount();
				int itemCount = mLayoutManager.getItemCount();
				// This holds the first fully visible row, despite the variable name. Adding it to
				// the child count equal to the total count means the bottom has been reached.
				int lastVisibleItemPosition = ((LinearLayoutManager) mLayoutManager).findFirstCompletelyVisibleItemPosition();
				if (visibleItemCount + lastVisibleItemPosition == itemCount&&itemCount>0) {
					isScrolling = true;
				}

			//	判断是否可以刷新
				if(lastVisibleItemPosition == 0){
					if (estimateRecycler.getChildAt(0) != null) {
						if (estimateRecycler.getChildAt(0).getTop() == 0) {
							refreshLayout.setEnabled(true);
						}
					}
				}else {
					refreshLayout.setEnabled(false);
				}
			}
		});

	}

    /**
     * Gathers the on-screen invoice into a DrawViewDataDao and hands it to the application object
     * together with its attachments and logs for drawing.
     */
    private void saveDrawViewData() {
        DrawViewDataDao data = new DrawViewDataDao();
        if (invoiceType != null) {
            data.setInvoiceType(invoiceType);
        } else {
            data.setInvoiceType("Invoice");
        }

        data.setInvoiceID(invoiceId2);
        data.setCompanyName(prefs.getString("currentCompany_Name", ""));
        data.setBillToName(activity.getResources().getString(com.obrevio.tinyinvoice.R.string.billto));
        data.setClientName(clientCompanyName);
        data.setClientAddress1(clientAddress1);
        data.setClientAddress2(clientAddress2);
        data.setClientAddress3(clientAddress3);

        data.setStatus(status);


        if (invoiceNumberView.getText().toString().trim() != null) {
            invoiceNumber = invoiceNumberView.getText().toString().trim();
        }

        data.setInvoiceNumber(invoiceNumber);

        if (dateView.getText().toString().trim() != null) {
            data.setInvoiceDate(dateView.getText().toString().trim());
        } else {
            data.setInvoiceDate("");
        }

        if (invoiceTerms != null) {
            data.setInvoiceTerms(invoiceTerms);
        } else {
            data.setInvoiceTerms("");
        }
        // The due date is also kept as the date filter.
        dateFilter = dueDate;
        if (dueDate != null) {
            // A missing due date is shown as today's date in the user's chosen date format; format
            // index 5 is the default when none is saved.
            data.setInvoiceDuedate(AppUtils.formatDate(AppUtils.parseDate(dueDate), prefs.getInt("Date_formatIndex", 5)));
        } else {
            data.setInvoiceDuedate(AppUtils.formatDate(new Date(), prefs.getInt("Date_formatIndex", 5)));
        }

        invoiceNote = noteView.getText().toString().trim();
        if (invoiceNote != null) {
            data.setInvocieNote(invoiceNote);
        } else {
            data.setInvocieNote("");
        }

        if (subTotalView.getText().toString().trim() != null) {
            data.setSubTotal(subTotalView.getText().toString().trim());
        } else {
            data.setSubTotal(prefs.getString("setting_currency", "$") + "0.00");
        }


        // Optional rows such as discount, taxes, withholding, credit and deductions are copied
        // only when their row is visible; hidden rows are passed as empty strings so nothing is
        // drawn for them.
        if (discountLayout.getVisibility() == View.VISIBLE && discountNameText.getText().toString().trim() != null && discountRateText.getText().toString().trim() != null) {
            data.setDiscountPercent(discountPercent + "");
            data.setDiscount(discountRateText.getText().toString().trim());
        } else {
            data.setDiscountPercent("");
            data.setDiscount("");
        }


        if (vatLayout.getVisibility() == View.VISIBLE && tax1Label.getText().toString().trim() != null && tax1Amount.getText().toString().trim() != null) {
            data.setVatStr(tax1Label.getText().toString().trim());
            data.setVatstrSales(tax1Amount.getText().toString().trim());
        } else {
            data.setVatStr("");
            data.setVatstrSales("");
        }


        if (tax2Layout.getVisibility() == View.VISIBLE && tax2Label.getText().toString().trim() != null && tax2Amount.getText().toString().trim() != null) {
            data.setTax2(tax2Label.getText().toString().trim());
            data.setTax2Sales(tax2Amount.getText().toString().trim());
        } else {
            data.setTax2("");
            data.setTax2Sales("");
        }


        if (totalView.getText().toString().trim() != null) {
            data.setTotal(totalView.getText().toString().trim());
        } else {
            data.setTotal(prefs.getString("setting_currency", "$") + "0.00");
        }


        if (balanceView2.getText().toString().trim() != null) {
            data.setPaid(balanceView2.getText().toString().trim());
        } else {
            data.setPaid(prefs.getString("setting_currency", "$") + "0.00");
        }


        if (balanceDueView.getText().toString().trim() != null) {
            data.setBalanceDue(balanceDueView.getText().toString().trim());
        } else {
            data.setBalanceDue(prefs.getString("setting_currency", "$") + "0.00");
        }

        if (shippingView.getText().toString().trim() != null) {
            data.setShippingMoney(shippingView.getText().toString().trim());
        } else {
            data.setShippingMoney(prefs.getString("setting_currency", "$") + "0.00");
        }

        if (withholdingLayout.getVisibility() == View.VISIBLE && invoiceEditText.getText().toString().trim() != null && secondTaxAmount.getText().toString().trim() != null) {
            data.setWithholdingtaxName(invoiceEditText.getText().toString().trim());
            data.setWithholdingMoney(secondTaxAmount.getText().toString().trim());
        } else {
            data.setWithholdingtaxName("");
            data.setWithholdingMoney("");
        }


        if (creditLayout.getVisibility() == View.VISIBLE && creditAmountText.getText().toString().trim() != null) {
            data.setCreditMoney(creditAmountText.getText().toString().trim());
        } else {
            data.setCreditMoney("");
        }

        data.setTaxtype(taxType);
        data.setFirstInvoiceTaxInclusive(firstTaxInclusive);
        data.setSecondInvoiceTaxInclusive(secondTaxInclusive);
        data.setInvUseSubTaxTwo(useSubTaxTwo);
        // Tax totals are rounded for drawing, while fillInvoiceDao stores them unrounded.
        data.setInvTaxOneTotal(AppUtils.roundMoney(taxOneTotal));
        data.setInvTaxTwoTotal(AppUtils.roundMoney(taxTwoTotal));
        data.setInvUseWithHolding(useWithHolding);

        if (deductedLayout.getVisibility() == View.VISIBLE && deductedAbbrView.getText().toString().trim() != null && deductedRateText.getText().toString().trim() != null) {
            data.setInvDeductedAbbr(deductedAbbrView.getText().toString().trim());
            data.setInvDeductedTaxTotal(deductedRateText.getText().toString().trim());
        } else {
            data.setInvDeductedAbbr("");
            data.setInvDeductedTaxTotal("");
        }

        data.setInvPerItemInclusive(perItemInclusive);

        if (perItemLayout.getVisibility() == View.VISIBLE && perItemRateText.getText().toString().trim() != null) {
            data.setInvPerItemTaxTotal(perItemRateText.getText().toString().trim());
        } else {
            data.setInvPerItemTaxTotal("");
        }

        data.setShowItemDiscount(noDiscount);
        data.setShowItemTax(noTax);

        data.setPayDate(AppUtils.latestPayDate(payHistories));
        data.setShipTo_name(invoicePrefix2);
        data.setShipTo_Address1(clientShippingArea);
        data.setShipTo_Address2(clientShippingCity);
        data.setShipTo_Address3(clientShippingCountry);
        data.setShipTrackingNumber(shipTracking);
        data.setShipFob(shipFob);
        data.setShipVia(shipVia);
        data.setInvoiceSign(invoiceSign);


        // The ship date is first parsed in the default way; if that fails it is parsed with the
        // user's own date format, and either way it is written back in that format. An empty or
        // null date is passed through unchanged.
        if (shipDate != null && !shipDate.equals("")) {
            if (AppUtils.parseDate(shipDate) != null) {
                data.setShipDate(AppUtils.formatDate(AppUtils.parseDate(shipDate), prefs.getInt("Date_formatIndex", 5)));
            } else {
                data.setShipDate(AppUtils.formatDate(AppUtils.parseDateByFormat(shipDate, prefs.getInt("Date_formatIndex", 5)), prefs.getInt("Date_formatIndex", 5)));
            }
        } else {
            data.setShipDate(shipDate);

        }
        // The shared pending lists are cleared before filling, so data from an earlier invoice
        // never stays mixed in.
        app.pendingAttachments.clear();
        app.pendingAttachments.addAll(attachments);
        app.pendingLogs.clear();
        app.pendingLogs.addAll(logs);

        // The draw data is set last, after the pending lists are filled.
        app.setDrawViewDataDao(data);

    }

    /**
     * Copies the file in 5 KB blocks; an existing target file is overwritten.
     */
    public static void copyFile(File oldPath, File newPath) throws IOException {
        FileInputStream inputStream = new FileInputStream(oldPath);
        BufferedInputStream in = new BufferedInputStream(inputStream);
        FileOutputStream outputStream = new FileOutputStream(newPath);
        BufferedOutputStream out = new BufferedOutputStream(outputStream);
        int len = -1;
        byte[] data = new byte[1024 * 5];
        while ((len = in.read(data)) != -1) {
            out.write(data, 0, len);
        }

        // The output is flushed before the streams are closed so the last partial block is
        // written.
        out.flush();
        in.close();
        out.close();
        outputStream.close();

        inputStream.close();

    }

    /**
     * Copies the editor state into the given InvoiceDao, writes the invoice's logs to the database
     * and moves attachment and signature files to names based on the invoice ID. The ID must
     * already be set on invoiceDao, because the file names depend on it.
     */
    private void fillInvoiceDao(InvoiceDao invoiceDao) {
        // Money values are rounded to money precision and tax rates to rate precision before
        // storing.
        invoiceDao.setSubTotalNum(AppUtils.roundMoney(subTotal));
        invoiceDao.setDueDate(dueDate);
        invoiceDao.setDiscount(AppUtils.roundMoney(discount));
        invoiceDao.setDiscountPercent(AppUtils.roundMoney(discountPercent));
        invoiceDao.setMyCompoundTaxAbbr(compoundTaxAbbr);

        // The display label "Credit Memos" is stored without the space; the branch below accepts
        // both spellings.
        if ("Credit Memos".equals(invoiceType)) {
            invoiceDao.setInvoiceType("CreditMemos");
        } else {
            invoiceDao.setInvoiceType(invoiceType);
        }
        invoiceDao.setMySingleTaxAbbr(singleTaxAbbr);
        invoiceDao.setIsSent(sentFlag);

        // Only invoices carry payment terms; the other document types always store "0" days.
        if ("Invoice".equals(invoiceType)) {
            int termIndex = -1;
            // The loop keeps the last matching label; with no match the index stays -1 and is
            // passed on to getTermsDays as it is.
            for (int i = 0; i < AppUtils.getTermsArray(activity).length; i++) {
                if (AppUtils.getTermsLabel(activity, invoiceTerms).equals(AppUtils.getTermsArray(activity)[i])) {
                    termIndex = i;
                }
            }
            invoiceDao.setInvoiceTerms(AppUtils.getTermsDays(termIndex) + "");
            invoiceDao.setStatus(status);
            // A payment equal to or above the rounded total marks the invoice Paid and overrides
            // the status picked on screen.
            if (paidAmount >= Double.valueOf(AppUtils.roundMoney(totalMoney))) {
                invoiceDao.setStatus("Paid");
            }

        } else if ("Estimates".equals(invoiceType) || "Purchase Orders".equals(invoiceType) || "Credit Memos".equals(invoiceType) || "CreditMemos".equals(invoiceType)) {
            invoiceDao.setInvoiceTerms("0");
            invoiceDao.setStatus(status);
        }

        String hasLogs = "";
        for (int i = 0; i < logs.size(); i++) {
            boolean hasLog = false;
            // A log counts as already stored only when its ID is non-null and is found in
            // logsById; every other log is inserted as new.
            if (logs.get(i).getLogsID() != null && logsById.get(logs.get(i).getLogsID()) != null) {
                hasLog = true;
            }
            // Every log is re-pointed at this invoice before it is written, so logs carried over
            // from elsewhere end up owned by it.
            logs.get(i).setBelongInvoiceID(invoiceId2);
            if (hasLog) {
                // The sort tag is the log's list position, so the stored order matches the
                // on-screen order after a reorder.
                logs.get(i).setSortTag(i + "");
                logs.get(i).setAccessDate(AppUtils.formatDateTime(new Date()));
                logs.get(i).setUpdataTag(1);
                // A stored log with an empty ID is deleted and inserted again under a fresh object
                // ID, because the ID is what the invoice's log list below refers to.
                if (logs.get(i).getLogsID().equals("")) {
                    database.deleteLog(logs.get(i));
                    logs.get(i).setLogsID(app.generateUuid());
                    logs.get(i).setUpdataTag(1);
                    logs.get(i).setDataCreationVersion(AppUtils.getAppVersion(activity));
                    database.insertLog(logs.get(i));
                } else {
                    database.updateLog(logs.get(i));
                }

            } else {
                logs.get(i).setDataCreationVersion(AppUtils.getAppVersion(activity));
                database.insertLog(logs.get(i));

            }
            // The log IDs are joined with a trailing comma, for example "a1,b2,"; an empty list
            // gives "".
            hasLogs = hasLogs + logs.get(i).getLogsID() + ",";
        }
        invoiceDao.setHasLogs(hasLogs);

        invoiceDao.setInvoiceNum(invoiceNumberView.getText().toString().trim());
        for (int i = 0; i < attachments.size(); i++) {
            File oldfile = new File(attachments.get(i).getImagePath());
            // With no signed-in user, attachments always go under the local storage root, whatever
            // folder was set before.
            if (ParseUser.getCurrentUser() == null) {
                invoicePhotoDir = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto";

            }
            // The target name is built from the invoice ID and the list index, so an attachment's
            // file name follows its position; for an invoice ID "abc", the second attachment
            // becomes "abc_1_.jpg" in the photo folder.
            File newfile = new File(invoicePhotoDir + "/" + invoiceDao.getInvoiceID() + "_" + i + "_" + ".jpg");
            if (oldfile.exists()) {
                // A rename happens only when the path differs, so saving twice in a row leaves an
                // already moved file in place and keeps its stored path unchanged.
                if (!oldfile.getPath().equals(newfile.getPath())) {
                    oldfile.renameTo(newfile);
                    attachments.get(i).setImagePath(newfile.getPath());
                }
            }
            // Only the first four attachments are copied into the invoice's image fields; any
            // further entries are renamed on disk but get no slot here.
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
        }

        String hasPayHistorys = "";
        for (int i = 0; i < payHistories.size(); i++) {
            // Payment history IDs use the same comma-ended format as the log list.
            hasPayHistorys = hasPayHistorys + payHistories.get(i).getPayHistoryID() + ",";
        }
        invoiceDao.setHasPayHistorys(hasPayHistorys);
        invoiceDao.setMySingleTaxNum(AppUtils.roundRate(singleTaxRate));
        invoiceDao.setMycompoundTaxNum(AppUtils.roundRate(compoundTaxRate));
        invoiceDao.setInvTaxType(taxType);
        // Boolean options are stored as 1 or 0.
        if (useSubTaxTwo) {
            invoiceDao.setInvUseSubTaxTwo(1);
        } else {
            invoiceDao.setInvUseSubTaxTwo(0);
        }

        if (useWithHolding) {
            invoiceDao.setInvUseWithHolding(1);
        } else {
            invoiceDao.setInvUseWithHolding(0);
        }
        if (perItemInclusive) {
            invoiceDao.setInvPerItemInclusive(1);
        } else {
            invoiceDao.setInvPerItemInclusive(0);
        }
        invoiceDao.setInvTaxOneTotal(taxOneTotal);
        invoiceDao.setInvTaxTwoTotal(taxTwoTotal);
        invoiceDao.setInvDeductedAbbr(deductedAbbr);
        invoiceDao.setInvDeductedTax(deductedTax);
        invoiceDao.setInvDeductedTaxTotal(deductedTaxTotal);
        invoiceDao.setInvPerItemTaxTotal(perItemTaxTotal);
        invoiceDao.setCreditMoney(AppUtils.roundMoney(creditMoney));
        invoiceDao.setWithHoldingTax(AppUtils.roundRate(withHoldingTax));
        invoiceDao.setWithHoldingMoney(AppUtils.roundMoney(withHoldingMoney));
        invoiceDao.setBelongFolderID(folderId);
        invoiceDao.setShippingMoney(AppUtils.roundMoney(shippingMoney));
        invoiceDao.setShipDate(shipDate);
        invoiceDao.setShipTracking(shipTracking);
        invoiceDao.setShipVia(shipVia);
        invoiceDao.setShipFOB(shipFob);
        invoiceDao.setSortDate(sortDate);
        invoiceDao.setSmsSentStatus(smsSentStatus);
        invoiceDao.setSentStatus(sentStatus);
        invoiceDao.setConstantCreateDate(constantCreateDate);
        invoiceDao.setFirstInvoiceTaxInclusive(firstTaxInclusive);
        invoiceDao.setSecondInvoiceTaxInclusive(secondTaxInclusive);
        invoiceDao.setNote(noteView.getText().toString().trim());
        invoiceDao.setBalanceDue(AppUtils.roundMoney(balanceDue));
        invoiceDao.setPaidNum(AppUtils.roundMoney(paidAmount));
        invoiceDao.setWhoHas(whoHas);
        invoiceDao.setTotalMoney(AppUtils.roundMoney(totalMoney));
        // The update tag of 1 marks the invoice as changed.
        invoiceDao.setUpdataTag(1);

        if (invoiceSign != null && !"".equals(invoiceSign)) {
            File oldfile = new File(invoiceSign);
            // The signature is moved into the invoice photo folder when its current path lies
            // outside that folder, and always when no user is signed in, so it ends up named
            // "<invoiceID>_sign.png".
            if (!invoiceSign.contains(photoPath)) {
                photoPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto";
            }
            if (ParseUser.getCurrentUser() == null) {
                photoPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto";
            }
            // The signature path is updated only when the file exists and actually moved; a
            // missing file keeps its old path in the invoice.
            File newfile = new File(photoPath + "/" + invoiceDao.getInvoiceID() + "_sign.png");
            if (oldfile.exists()) {
                if (!oldfile.getPath().equals(newfile.getPath())) {
                    oldfile.renameTo(newfile);
                    invoiceSign = newfile.getPath();
                }
            }
        }
        invoiceDao.setInvoiceSign(invoiceSign);

        // Client details are copied into the invoice only when a client is chosen; otherwise the
        // client fields already on invoiceDao are left as they were.
        if (client != null) {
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
        }

    }

    private void sendMessageAfterCheck(final String tag) {

        // The copy is made only when exportInvoice returns true; otherwise the callback posts
        // message 1004 with the same tag to this fragment's handler.
        if (!exportInvoice(usageCount, "PAY08_H", "_1ST_DUPLICATE", 0, new AccessCallback() {
            @Override
            public void onAction() {
                Message msg = handler.obtainMessage();
                msg.what = 1004;
                msg.obj = tag;
                handler.sendMessage(msg);
            }
        })) {
            return;
        }

        // Runs only after the export check passed.
        createDocumentCopy(tag);
    }

    private void initSelectableList() {
        layoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
        creditRecycler.setLayoutManager(layoutManager);
        // 条目点击：切换选中状态。
        creditRecycler.setSwipeItemClickListener(new SwipeItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                if (invoices2.get(position).getIschecked()) {
                    invoices2.get(position).setIschecked(false);
                    selectedInvoices.remove(invoices2.get(position));
                } else {
                    invoices2.get(position).setIschecked(true);
                    selectedInvoices.add(invoices2.get(position));
                }
                countLabel.setText(activity.getResources().getString(R.string.selected) + selectedInvoices.size());

                creditAdapter.notifyDataSetChanged();
            }
        });
        creditRecycler.setLongPressDragEnabled(false); // 关闭拖拽。
        creditRecycler.setItemViewSwipeEnabled(false); // 关闭滑动删除。

        // Paging happens in two steps: onScrolled only sets loadMore once the last item is
        // reached, and the adapter's displayCount grows by 15 when scrolling goes idle. The list
        // shows 15 more rows per stop, not once per scroll pixel.
        creditRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean loadMore = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (loadMore && RecyclerView.SCROLL_STATE_IDLE == newState) {
                    creditAdapter.showCount += 15;
                    creditAdapter.notifyDataSetChanged();
                    loadMore = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                // The end of the list counts as reached when the visible children plus the first
                // fully visible index equal the item count. For example, 5 visible rows starting
                // at index 10 of 15 items meets the test. An empty list never does, because of the
                // totalItemCount check.
                if (visibleItemCount + firstVisibleItemPosition == totalItemCount && totalItemCount > 0) {
                    loadMore = true;
                }
                // Pull-to-refresh is enabled only when row 0 is fully visible and its top sits at
                // 0, so a swipe down inside the list scrolls it instead of refreshing.
                if (firstVisibleItemPosition == 0) {
                    View firstVisibleItem = creditRecycler.getChildAt(0);
                    if (firstVisibleItem != null && firstVisibleItem.getTop() == 0) {
                        refreshLayout.setEnabled(true);
                    }
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });
    }

    /**
     * Sorts the list in place by creation date, newest first, by comparing parsed times in reverse
     * order. It then copies the result into sortedInvoices, replacing what was there. Every create
     * date must parse, because the result of parseDate is dereferenced right away.
     */
    private void sortByCreateDate(ArrayList<InvoiceDao> list) {
        Collections.sort(list, new Comparator<InvoiceDao>() {
            @SuppressLint("UseValueOf")
            @Override
            public int compare(InvoiceDao o1, InvoiceDao o2) {
                String time1 = o1.getCreateDate();
                String time2 = o2.getCreateDate();
                long date1 = AppUtils.parseDate(time1).getTime();
                long date2 = AppUtils.parseDate(time2).getTime();

                return new Long(date2).compareTo(date1);
            }
        });

        sortedInvoices.clear();
        for (int i = 0; i < list.size(); i++) {
            sortedInvoices.add(list.get(i));
        }
    }

    private void initSwipeMenuList() {

        layoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
        invoiceRecycler.setLayoutManager(layoutManager);

        View nullView = getLayoutInflater().inflate(R.layout.food_null, invoiceRecycler, false);
        invoiceRecycler.b(nullView);

        // SwipeMenuCreator 监听
        SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                int width = getResources().getDimensionPixelSize(R.dimen.dp_70);

                SwipeMenuItem deleteItem = new SwipeMenuItem(activity)
                        .k(R.color.red)
                        .n(getResources().getString(R.string.delete))
                        .o(Color.WHITE)
                        .p(width)
                        .m(-1);
                rightMenu.a(deleteItem);// 添加一个按钮到右侧菜单。
            }
        };

        invoiceRecycler.setSwipeMenuCreator(mSwipeMenuCreator);

        // 菜单项Item点击监听。
        SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, final int position) {
                // Whatever the action, the menu is closed before the item list is changed.
                menuBridge.a(); // 任何操作必须先关闭菜单。

                int direction = menuBridge.b(); // 左侧还是右侧菜单。
                int menuPosition = menuBridge.c(); // 菜单在RecyclerView的Item中的Position。
                // Only the right-hand menu, the one holding the single delete button, acts here.
                if (direction == -1) {
                    if (isBatchMode) {
                        showSaveDialog();
                    } else {
                        // While the selected order is being edited (state 1), deleting that same
                        // row is refused with a hint. Deleting other rows is still allowed.
                        if (prefs.getInt("currentInvoiceEditStates", 0) == 1) {
                            if (position == selectedPosition) {
                                DialogUtils.showMessageDialog(activity, activity.getResources().getString(R.string.hint), activity.getResources().getString(R.string.fragment_purchase_hint_pad));
                                return;
                            }
                        }
                        // The order matters here. deletedInvoices is cleared, the row is marked
                        // and synced while it is still in invoices2, and only then is it removed.
                        // Removing it first would mark the wrong item at this position.
                        deletedInvoices.clear();
                        markInvoiceForUpload(invoices2, position);
                        SyncManager.uploadInvoices(prefs, deletedInvoices, app);
                        invoices2.remove(position);
                        estimatesAdapter.notifyItemRemoved(position);
                        countLabel.setText(invoices2.size() + " " + activity.getResources().getString(R.string.purchase_orders));
                        // If the open order was deleted, the edit state and the saved id are reset
                        // and message 0 goes to the handler. Otherwise a row above the selection
                        // shifts up one place, so selectedPosition is decremented. It is kept from
                        // going below 0.
                        if (position == selectedPosition) {
                            prefsEditor.putInt("currentInvoiceEditStates", 0);
                            prefsEditor.commit();
                            selectedPosition = 0;
                            savedInvoiceId = "";
                            handler.sendEmptyMessage(0);

                        } else {
                            if (selectedPosition > 0) {
                                selectedPosition -= 1;
                            }
                        }
                    }
                }
            }
        };

        // 添加菜单点击监听。
        invoiceRecycler.setSwipeMenuItemClickListener(mMenuItemClickListener);

        // 列表点击监听。
        invoiceRecycler.setSwipeItemLongClickListener(new SwipeItemLongClickListener() {
            @Override
            public void onItemLongClick(View itemView, int position) {
                // Long press does nothing while attachments or the edit mode are active.
                if (isAttachmentEditing) {
                    return;
                }
                if (isEditMode) {
                    return;
                }
                // In batch mode any row action only shows the save dialog.
                if (isBatchMode) {
                    showSaveDialog();
                } else {
                    if (prefs.getInt("currentInvoiceEditStates", 0) == 1) {
                        if (position == selectedPosition) {
                            DialogUtils.showMessageDialog(activity, activity.getResources().getString(R.string.hint), activity.getResources().getString(R.string.fragment_purchase_hint_pad));
                            return;
                        }
                    }
                    String[] items = new String[]{activity.getResources().getString(R.string.delete)};

                    Dialog d = new AlertDialog.Builder(activity)
                            .setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        deletedInvoices.clear();
                                        // Same ordering as the swipe delete above: mark and sync
                                        // the row first, then remove it from invoices2 and the
                                        // adapter.
                                        markInvoiceForUpload(invoices2, position);
                                        SyncManager.uploadInvoices(prefs, deletedInvoices, app);
                                        invoices2.remove(position);
                                        estimatesAdapter.notifyItemRemoved(position);
                                        countLabel.setText(invoices2.size() + " " + activity.getResources().getString(R.string.purchase_orders));
                                        // Same selection adjustment as the swipe delete: either
                                        // reset the open order or shift the selected index up past
                                        // the removed row.
                                        if (position == selectedPosition) {
                                            prefsEditor.putInt("currentInvoiceEditStates", 0);
                                            prefsEditor.commit();
                                            selectedPosition = 0;
                                            savedInvoiceId = "";
                                            handler.sendEmptyMessage(0);

                                        } else {
                                            if (selectedPosition > 0) {
                                                selectedPosition -= 1;
                                            }
                                        }
                                        dialog.dismiss();
                                    }
                                }
                            }).create();
                    d.setCanceledOnTouchOutside(true);
                    d.show();
                }
            }
        });
        invoiceRecycler.setSwipeItemClickListener(new SwipeItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                if (isBatchMode) {
                    showSaveDialog();
                } else {
                    // An order that is being edited is not replaced directly; the user is asked to
                    // save or proceed first. currentPosition, not the tapped position, is passed.
                    if (prefs.getInt("currentInvoiceEditStates", 0) == 1) {
                        promptSaveOrProceed(currentPosition);
                    } else {
                        prefsEditor.putInt("currentInvoiceEditStates", 0);
                        prefsEditor.commit();
                        // Selecting a row sets pageIndex to 2, which loadPage then turns into 3
                        // before it starts the background load.
                        pageIndex = 2;
                        selectedPosition = position;
                        loadInvoice(invoices2.get(selectedPosition), true);
                        createStorageDirs();

                        estimatesAdapter.setSelectedPosition(selectedPosition);
                        estimatesAdapter.notifyDataSetChanged();
                    }
                }
            }
        });


        invoiceRecycler.setOnItemStateChangedListener(new OnItemStateChangedListener() {
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    AppLog.logDebug("ACTION_STATE_SWIPEACTION_STATE_SWIPE");
                }
            }
        });

        invoiceRecycler.setLongPressDragEnabled(false); // 关闭拖拽。
        invoiceRecycler.setItemViewSwipeEnabled(false); // 关闭滑动删除。

        // 添加滚动监听。
        invoiceRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean loadMore = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (loadMore && RecyclerView.SCROLL_STATE_IDLE == newState) {
                    estimatesAdapter.showCount += 15;
                    estimatesAdapter.notifyDataSetChanged();
                    loadMore = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                if (visibleItemCount + firstVisibleItemPosition == totalItemCount && totalItemCount > 0) {
                    loadMore = true;
                }
                if (firstVisibleItemPosition == 0) {
                    View firstVisibleItem = invoiceRecycler.getChildAt(0);
                    if (firstVisibleItem != null && firstVisibleItem.getTop() == 0) {
                        refreshLayout.setEnabled(true);
                    }
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });

    }

    /**
     * Records the requested page in pageIndex2. A pageIndex of 1, 2 or 3 starts loadTask on a new
     * thread behind a loading dialog, after mapping 1 to 0 and 2 to 3. Any other value instead
     * sends message 100 to the handler on the current thread.
     */
    private void loadPage(int index) {
        pageIndex2 = index;
        if (pageIndex == 1 || pageIndex == 2 || pageIndex == 3) {
            if (pageIndex == 1) {
                pageIndex = 0;
            } else if (pageIndex == 2) {
                pageIndex = 3;
            }
            showProgressDialog("", activity.getResources().getString(R.string.textview_loading));
            new Thread(loadTask).start();
        } else {
            Message message = new Message();
            message.what = 100;
            handler.sendMessage(message);
        }
    }

	@SuppressLint("DefaultLocale")
	private void showClientDetails(ClientDao client) {
		// The initials badge is only updated when a company name exists. Otherwise it keeps
		// whatever it showed before.
		if (client.getCompany() != null && !"".equals(client.getCompany())) {
			// Splitting on a single space leaves empty tokens where there are repeated spaces. The
			// trim check below drops them before initials are taken.
			String[] names2 = client.getCompany().split(" ");
			nameParts2.clear();
			for (int i = 0; i < names2.length; i++) {
				if (!("").equals(names2[i].trim()) && names2[i].trim() != null) {
					nameParts2.add(names2[i].trim());
				}
			}
 			// With one word, the initial is its first letter, for example "acme" shows "A". With
 			// two or more words, the first two initials are used only if both are letters: "acme
 			// corp" shows "AC", but "acme 3d" shows just "A".
 			if (nameParts2.size() == 1) {
				clientDetailEntry.setText(nameParts2.get(0).substring(0, 1).toUpperCase());
			} else if (nameParts2.size() > 1) {
 				if(AppUtils.isLetter(nameParts2.get(0).substring(0, 1)) && AppUtils.isLetter(nameParts2.get(1).substring(0, 1) )){
 					clientDetailEntry.setText((nameParts2.get(0).substring(0, 1).toUpperCase() + nameParts2.get(1).substring(0, 1).toUpperCase()));
 				}else{
					clientDetailEntry.setText(nameParts2.get(0).substring(0, 1).toUpperCase());
				}
			}
		}
		clientDetailName.setText(client.getCompany());
		clientDetailEmail.setText(client.getEmail());
		if (client.getBillingAreaAddress() != null && !"".equals(client.getBillingAreaAddress())) {
			clientBilling1Text.setText(client.getBillingAreaAddress());
			clientBilling1Text.setVisibility(View.VISIBLE);
		} else {
			clientBilling1Text.setVisibility(View.GONE);
			clientBilling1Text.setText("");
		}
		if (client.getBillingCityAddress() != null && !"".equals(client.getBillingCityAddress())) {
			clientBilling2Text.setText(client.getBillingCityAddress());
			clientBilling2Text.setVisibility(View.VISIBLE);
		} else {
			clientBilling2Text.setVisibility(View.GONE);
			clientBilling2Text.setText("");
		}
		if (client.getBillingCountryAddress() != null && !"".equals(client.getBillingCountryAddress())) {
			clientBilling3Text.setText(client.getBillingCountryAddress());
			clientBilling3Text.setVisibility(View.VISIBLE);
		} else {
			clientBilling3Text.setVisibility(View.GONE);
			clientBilling3Text.setText("");
		}
		// The billing block is shown when at least one of its three address lines is non-empty.
		if ((client.getBillingAreaAddress() != null && !"".equals(client.getBillingAreaAddress()))
				|| (client.getBillingCityAddress() != null && !"".equals(client.getBillingCityAddress()))
				|| (client.getBillingCountryAddress() != null && !"".equals(client.getBillingCountryAddress()))) {
			clientBillingLayout.setVisibility(View.VISIBLE);
		} else {
			clientBillingLayout.setVisibility(View.GONE);
		}
		if (client.getContactName() != null && !"".equals(client.getContactName())) {
			contactNameText.setVisibility(View.VISIBLE);
			contactNameText.setText(client.getContactName());
		} else {
			contactNameText.setVisibility(View.GONE);
			contactNameText.setText("");
		}
		if (client.getNowPhone() != null && !"".equals(client.getNowPhone())) {
			balanceView.setVisibility(View.VISIBLE);
			balanceView.setText(client.getNowPhone() + " (" + activity.getResources().getString(R.string.phone) + ")");
		} else {
			balanceView.setVisibility(View.GONE);
			balanceView.setText("");
		}
		if (client.getNowMobile() != null && !"".equals(client.getNowMobile())) {
			clientNameText.setVisibility(View.VISIBLE);
			clientNameText.setText(client.getNowMobile() + " (" + activity.getResources().getString(R.string.mobile) + ")");
		} else {
			clientNameText.setVisibility(View.GONE);
			clientNameText.setText("");
		}
		if (client.getFax() != null && !"".equals(client.getFax())) {
			faxText.setVisibility(View.VISIBLE);
			faxText.setText(client.getFax() + " (" + activity.getResources().getString(R.string.fax) + ")");
		} else {
			faxText.setVisibility(View.GONE);
			faxText.setText("");
		}
		if (client.getWebsite() != null && !"".equals(client.getWebsite())) {
			websiteText.setVisibility(View.VISIBLE);
			websiteText.setText(client.getWebsite() + " (" + activity.getResources().getString(R.string.website) + ")");
		} else {
			websiteText.setVisibility(View.GONE);
			websiteText.setText("");
		}

 		// The contact block is shown if any one of contact name, phone, mobile, fax or website has
 		// a value.
 		if ((client.getContactName() != null && !"".equals(client.getContactName()))
 				|| (client.getNowPhone() != null && !"".equals(client.getNowPhone()))
 				|| (client.getNowMobile() != null && !"".equals(client.getNowMobile()))
 				|| (client.getFax() != null && !"".equals(client.getFax()))
 				|| (client.getWebsite() != null && !"".equals(client.getWebsite()))) {
			itemsLayout.setVisibility(View.VISIBLE);
		} else {
			itemsLayout.setVisibility(View.GONE);
		}

		if (client.getShippingTo() != null && !"".equals(client.getShippingTo())) {
			shippingToText.setText(client.getShippingTo());
			shippingToText.setVisibility(View.VISIBLE);
		} else {
			shippingToText.setVisibility(View.GONE);
			shippingToText.setText("");
		}
		if (client.getShippingAreaAddress() != null && !"".equals(client.getShippingAreaAddress())) {
			totalView2.setText(client.getShippingAreaAddress());
			totalView2.setVisibility(View.VISIBLE);
		} else {
			totalView2.setVisibility(View.GONE);
			totalView2.setText("");
		}
		if (client.getShippingCityAddress() != null && !"".equals(client.getShippingCityAddress())) {
			shippingCityText.setText(client.getShippingCityAddress());
			shippingCityText.setVisibility(View.VISIBLE);
		} else {
			shippingCityText.setVisibility(View.GONE);
			shippingCityText.setText("");
		}
		if (client.getShippingCounrtyAddress() != null && !"".equals(client.getShippingCounrtyAddress())) {
			shippingCountryText.setText(client.getShippingCounrtyAddress());
			shippingCountryText.setVisibility(View.VISIBLE);
		} else {
			shippingCountryText.setVisibility(View.GONE);
			shippingCountryText.setText("");
		}
		// Unlike billing, the shipping block also counts the ship-to name, so a ship-to with no
		// address still shows the block.
		if ((client.getShippingAreaAddress() != null && !"".equals(client.getShippingAreaAddress()))
				|| (client.getShippingCityAddress() != null && !"".equals(client.getShippingCityAddress()))
				|| (client.getShippingCounrtyAddress() != null && !"".equals(client.getShippingCounrtyAddress()))
				|| (client.getShippingTo() != null && !"".equals(client.getShippingTo()))) {
			clientShippingLayout.setVisibility(View.VISIBLE);
		} else {
			clientShippingLayout.setVisibility(View.GONE);
		}

		// Terms are stored as a value that is first mapped to an index, and then turned into
		// localized text.
		subtitleText.setText(AppUtils.getTermsText(activity, AppUtils.getTermsIndex(client.getTerms())) + " ("
				+ activity.getResources().getString(R.string.terms) + ")");
 		taxText.setText(client.getNote());

	}

	/**
	 * Handles the current multi-selection. Nothing happens, and no message is sent, when the
	 * selection is empty.
	 */
	private void processTrashedInvoices() {

		if (selectedInvoices.size() > 0) {
			// When the purchase-order trash folder pref is 1, the selected invoices get syncStatus
			// 1. Their image and signature files are removed from disk, and their pay-history and
			// log rows are flagged too. Under any other pref value, the invoices only get
			// syncStatus 2 and their files are kept.
			if (prefs.getInt("purchaseorders_trash_folder", 0) == 1) {
				// These lists are rebuilt for each call, so the sync call below gets only the
				// records touched in this pass.
				deletedPayHistories.clear();
				deletedItems.clear();
				deletedLogs2.clear();
				for (int i = 0; i < selectedInvoices.size(); i++) {

					if (selectedInvoices.get(i).getInvoiceImage0() != null) {
						AppUtils.deleteFile(new File(selectedInvoices.get(i).getInvoiceImage0()));
					}
					if (selectedInvoices.get(i).getInvoiceImage1() != null) {
						AppUtils.deleteFile(new File(selectedInvoices.get(i).getInvoiceImage1()));
					}
					if (selectedInvoices.get(i).getInvoiceImage2() != null) {
						AppUtils.deleteFile(new File(selectedInvoices.get(i).getInvoiceImage2()));
					}
					if (selectedInvoices.get(i).getInvoiceImage3() != null) {
						AppUtils.deleteFile(new File(selectedInvoices.get(i).getInvoiceImage3()));
					}
					if (selectedInvoices.get(i).getInvoiceSign() != null) {
						AppUtils.deleteFile(new File(selectedInvoices.get(i).getInvoiceSign()));
					}
					String hasPayHistorys = selectedInvoices.get(i).getHasPayHistorys();
					String hasLogs = selectedInvoices.get(i).getHasLogs();
					selectedInvoices.get(i).setAccessDate(AppUtils.formatDate(new Date()));
					selectedInvoices.get(i).setSyncStatus(1);
					selectedInvoices.get(i).setUpdataTag(1);
					// Pay-history ids are stored as one comma-joined string on the invoice. Each
					// id gets a bare DAO carrying only its id and the sync flags, and that DAO is
					// passed to updatePayHistory.
					String[] payIds = (hasPayHistorys == null || "".equals(hasPayHistorys)) ? new String[0] : hasPayHistorys.split(",");
					for (int j = 0; j < payIds.length; j++) {
						PayHistoryDao payHistoryDao = new PayHistoryDao();
						payHistoryDao.setPayHistoryID(payIds[j]);
						payHistoryDao.setSyncStatus(1);
						payHistoryDao.setAccessDate(AppUtils.formatDate(new Date()));
						payHistoryDao.setUpdataTag(1);
						database.updatePayHistory(payHistoryDao);
						deletedPayHistories.add(payHistoryDao);
					}

					// Logs are skipped when the joined id string is null or empty.
					if (hasLogs != null && !"".equals(hasLogs)) {
						String[] logsIds = hasLogs.split(",");
						for (int j = 0; j < logsIds.length; j++) {
							LogsDao logDao = new LogsDao();
							logDao.setLogsID(logsIds[j]);
							logDao.setSyncStatus(1);
							logDao.setAccessDate(AppUtils.formatDate(new Date()));
							logDao.setUpdataTag(1);
							database.updateLog(logDao);
							deletedLogs2.add(logDao);
						}
					}
					// The invoice row is written after its child records have been flagged.
					database.updateInvoice(selectedInvoices.get(i));
				}
				SyncManager.uploadDeletedInvoices(prefs, selectedInvoices, deletedPayHistories, deletedItems, deletedLogs2, app);
			} else {
				for (int i = 0; i < selectedInvoices.size(); i++) {
					selectedInvoices.get(i).setAccessDate(AppUtils.formatDate(new Date()));
					selectedInvoices.get(i).setSyncStatus(2);
					selectedInvoices.get(i).setUpdataTag(1);
					database.updateInvoice(selectedInvoices.get(i));
				}
				SyncManager.uploadInvoices(prefs, selectedInvoices, app);
			}

			// Message 0 tells handleMessage to refresh the list once the database writes and sync
			// call are done.
			handler.sendEmptyMessage(0);
		}
	}

	// Keeps the input to digits and a dot with at most two decimals, capped at the given maximum.
	private void filterAmountInput(EditText taxInput2, String s, double discount, int from) {
		// Only the last typed character is checked. Any character other than a digit or a dot is
		// removed, and a lone invalid character empties the field.
		if (s.length() != 0) {
			String temp1 = s.subSequence(s.length() - 1, s.length()).toString();
			if (temp1.equals("1") || temp1.equals("2") || temp1.equals("3") || temp1.equals("4") || temp1.equals("5")
					|| temp1.equals("6") || temp1.equals("7") || temp1.equals("8") || temp1.equals("9")
					|| temp1.equals("0") || temp1.equals(".")) {
				// A leading dot is rewritten as "0.", so ".5" never reaches parsing.
				if (s.subSequence(0, 1).toString().equals(".")) {
					taxInput2.setText("0.");
				} else {
					// More than two decimals drops the last keystroke, for example "3.456" becomes
					// "3.45". A value above discount is replaced by discount as formatted text.
					if (AppUtils.checkDecimalPlaces(s, 2)) {
						double total = 0;
						try {
							total = Double.parseDouble(s);
							if (total > discount) {
								s = String.valueOf(total);
								taxInput2.setText("" + AppUtils.formatNumber(discount));
							}
						} catch (Exception e) {
							taxInput2.setText(s.subSequence(0, s.length() - 1));
						}
					} else {
						taxInput2.setText(s.subSequence(0, s.length() - 1));
					}
				}
			} else {
				if (s.length() == 1) {
					taxInput2.setText("");
				} else {
					taxInput2.setText(s.subSequence(0, s.length() - 1));
				}
			}
		}
		// from selects which starting amount this input is compared with: 1 uses initialAmount1,
		// any other value uses initialAmount2. changedFlag is set to 0 only when s differs from
		// the start both as a number and as formatted text.
		if (from == 1) {
			if(initialAmount1!=Double.parseDouble(s.toString())){
				if(!AppUtils.formatNumber(initialAmount1).equals(s)){
					changedFlag=0;
				}
			}
		} else {
			if(initialAmount2!=Double.parseDouble(s.toString())){
				if(!AppUtils.formatNumber(initialAmount2).equals(s)){
					changedFlag=0;
				}
			}
		}
	}

	/**
	 * Children are deleted before their directory, because File.delete only removes a directory
	 * when it is empty. A null listFiles result, for an unreadable directory, goes straight to
	 * deleting the directory itself.
	 */
	private void deleteRecursively(File file) {
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File[] fileArr = file.listFiles();
			if (fileArr == null || fileArr.length == 0) {
				file.delete();
			} else {
				for (int i = 0; i < fileArr.length; i++) {
					deleteRecursively(fileArr[i]);
				}
				file.delete();
			}
		}
	}

	private void fillItemFields(ItemsDao item) {
		itemNameInput.setText(item.getItemName());
		itemRateInput.setText(item.getItemRate());
		itemCodeInput.setText(item.getNowItemCode());
		itemUnitInput.setText(item.getItemUnit());
	}

	/**
	 * Discards the in-progress edit. It deletes the temporary images and signature file, restores
	 * the saved pay histories and reverts billed time and expense entries. It then reloads the
	 * selected invoice, or shows the empty state.
	 */
	private void clearInvoiceState() {
		progressLayout.setVisibility(View.GONE);
		isBatchMode = false;
		isLoading = false;

 		for (int i = 0; i < app.editImages.size(); i++) {
 			File file = new File(app.editImages.get(i).getImagePath());
 			if (file.exists()) {
 				file.delete();
 			}
 		}
 		if (invoiceSign != null && !"".equals(invoiceSign)) {
 			File file = new File(invoiceSign);
 			if (file.exists()) {
 				file.delete();
 			}
 		}

		deletedPayHistories.clear();
		billedTimes.clear();
		billedExpenses.clear();
		// Each held pay history is saved again under searchQuery as its owning invoice id, with a
		// fresh access date and sync flags.
		for (int i = 0; i < payHistories.size(); i++) {
			PayHistoryDao payHistoryDao = payHistories.get(i);
			payHistoryDao.setAccessDate(AppUtils.formatDate(new Date()));
			payHistoryDao.setSyncStatus(1);
			payHistoryDao.setBelongInvoiceID(searchQuery);
			payHistoryDao.setUpdataTag(1);
			database.insertPayHistory(payHistoryDao);
		}
		// Time and expense entries referenced by the discarded lines go back to being unbilled.
		for (int i = 0; i < logs.size(); i++) {
			// logs and items are read with the same index i, so they are treated as parallel
			// lists, one log per item line. Lines marked "Item", or with no status, are skipped.
			if (logs.get(i).getLogStatus() != null && !"".equals(logs.get(i).getLogStatus())
					&& !"Item".equals(logs.get(i).getLogStatus())) {
				if ("Time".equals(logs.get(i).getLogStatus())) {
					for (int j = 0; j < timeEntries.size(); j++) {
						// A time entry goes back to "Unbilled" if it has a client, and otherwise
						// to "Waitbilled".
						if (items.get(i).getItemsDBID() != null && !"".equals(items.get(i).getItemsDBID())) {
							if (timeEntries.get(j).getTimeID().equals(items.get(i).getItemsDBID())) {
								if (timeEntries.get(j).getWhichClient() != null
										&& !"".equals(timeEntries.get(j).getWhichClient())) {
									timeEntries.get(j).setStatus("Unbilled");
									database.updateTime(timeEntries.get(j));
									billedTimes.add(timeEntries.get(j));
								} else {
									timeEntries.get(j).setStatus("Waitbilled");
									database.updateTime(timeEntries.get(j));
									billedTimes.add(timeEntries.get(j));
								}
							}
						}
					}
				} else if ("Expense".equals(logs.get(i).getLogStatus())) {
					if (items.get(i).getItemsDBID() != null && !"".equals(items.get(i).getItemsDBID())) {
						// An expense line can carry several expense ids, joined by commas. Each
						// matching expense is reverted with the same client rule.
						String[] expenseId = items.get(i).getItemsDBID().split(",");
						for (int k = 0; expenseId.length > k; k++) {
							for (int j = 0; j < expenses.size(); j++) {
								if (expenseId[k] != null && expenses.get(j).getExpenseID() != null) {
									if (expenses.get(j).getExpenseID().equals(expenseId[k])) {
										if (expenses.get(j).getWhichClient() != null
												&& !"".equals(expenses.get(j).getWhichClient())) {
											expenses.get(j).setStatus("Unbilled");
											database.updateExpense(expenses.get(j));
										} else {
											expenses.get(j).setStatus("Waitbilled");
											database.updateExpense(expenses.get(j));
										}
									}

								}
							}
						}
					}
				}
			}
		}
		// The shared edit caches are cleared only after their image paths have been used for file
		// deletion above.
		app.editCache.clear();
		app.editExtras.clear();
		app.editImages.clear();
		resetLayout();
		if (invoices2.size() == 0) {
			actionLayout.setVisibility(View.GONE);
			bottomLayout2.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.VISIBLE);
			// When any trash folder pref is 1, the empty placeholder stays hidden even if the list
			// is empty.
			if (prefs.getInt("invoice_trash_folder", 0) == 1 || prefs.getInt("estimates_trash_folder", 0) == 1
					|| prefs.getInt("purchaseorders_trash_folder", 0) == 1
					|| prefs.getInt("creditmemos_trash_folder", 0) == 1) {
				emptyLayout.setVisibility(View.GONE);
			}
		} else {
			prefsEditor.putInt("currentInvoiceEditStates", 0);
			prefsEditor.commit();
			loadInvoice(invoices2.get(selectedPosition), true);

		}
		// The edit state is reset to 0 on both paths, after loadInvoice has run on the non-empty
		// path.
		prefsEditor.putInt("currentInvoiceEditStates", 0);
		prefsEditor.commit();
		savedInvoiceId = "";
		estimatesAdapter.setSelectedPosition(selectedPosition);
		estimatesAdapter.notifyDataSetChanged();
	}

	private void showEditDialog() {
		// A positive constantCreateDate takes priority. Zero or a negative value falls back to
		// parsing the createDate string.
		long create_date_int = constantCreateDate;
		if (constantCreateDate <= 0) {
			create_date_int = AppUtils.toMillis(createDate);
		}
		HistoryDialog dialog = new HistoryDialog(activity, R.style.Dialog, app, 0);
		dialog.setHistory(create_date_int, sentStatus, smsSentStatus, payHistories);
		// Showing a dialog on a finishing activity would throw a BadTokenException, so the dialog
		// is only shown while the activity is alive.
		if(!activity.isFinishing()){
			dialog.show();
		}

	}

    @SuppressLint("InflateParams")
    private void confirmDelete(){
        // Builds the purchase-order delete confirmation; all deletion work runs only from the
        // positive button, so cancelling leaves files, rows and lists untouched.
        View deleteLayout = activity.getLayoutInflater().inflate(R.layout.delete_warning,null);
        TextView warningText = deleteLayout.findViewById(R.id.warning_text);
        warningText.setText(activity.getResources().getString(R.string.areyousuretodeletethispurchae));
       AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
         dialog.setTitle(activity.getResources().getString(R.string.warning)).setView(deleteLayout).setPositiveButton(activity.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Image files of attachments and the signature are removed from disk
                        // first; a path that no longer exists is skipped rather than treated as an
                        // error.
                        for (int i = 0; i < attachments.size(); i++) {
                                    File imageFile = new File(attachments.get(i).getImagePath());
                                    if (imageFile.exists()) {
                                        imageFile.delete();
                                    }
                                }
                                // A null or empty signature path means no signature file was
                                // stored, so nothing is deleted.
                                if (invoiceSign != null &&!"".equals(invoiceSign)) {
                                    File imageFile = new File(invoiceSign);
                                    if (imageFile.exists()) {
                                        imageFile.delete();
                                    }
                                }

                                // These lists are emptied first so that only the records flagged
                                // in this delete are handed to the sync call; billedExpenses,
                                // deletedItems and billedTimes stay empty here.
                                billedExpenses.clear();
                                deletedItems.clear();
                                deletedLogs2.clear();
                                billedTimes.clear();
                                deletedPayHistories.clear();
                                // Every payment history of the document is flagged with sync
                                // status 1 and update tag 1, saved, then queued in
                                // deletedPayHistories so the sync step sees the same set.
                                for (int i = 0; i < payHistories.size(); i++) {
                                    payHistories.get(i).setSyncStatus(1);
                                    payHistories.get(i).setAccessDate(AppUtils.formatDate(new Date()));
                                    payHistories.get(i).setUpdataTag(1);
                                    database.updatePayHistory(payHistories.get(i));
                                    deletedPayHistories.add(payHistories.get(i));
                                }
                                // hasLogs holds log IDs separated by commas, for example "a1,b2"
                                // gives two stub logs; a null or empty value flags no logs.
                                String hasLogs = invoices2.get(selectedPosition).getHasLogs();
                                if (hasLogs != null && !"".equals(hasLogs)) {
                                    String[] split = hasLogs.split(",");
                                    for (int i = 0; i < split.length; i++) {
                                        LogsDao logsDao = new LogsDao();
                                        logsDao.setLogsID(split[i]);
                                        logsDao.setSyncStatus(1);
                                        logsDao.setAccessDate(AppUtils.formatDate(new Date()));
                                        logsDao.setUpdataTag(1);
                                        database.updateLog(logsDao);
                                        deletedLogs2.add(logsDao);
                                    }
                                }
                                InvoiceDao deleteInvoice = new InvoiceDao();
                                // A fresh InvoiceDao carrying only the ID, status 1, access date
                                // and update tag marks the selected purchase order as deleted
                                // rather than copying the loaded record.
                                deleteInvoice.setSyncStatus(1);
                                deleteInvoice.setInvoiceID(invoices2.get(selectedPosition).getInvoiceID());
                                deleteInvoice.setAccessDate(AppUtils.formatDate(new Date()));
                                deleteInvoice.setUpdataTag(1);
                                database.updateInvoice(deleteInvoice);
                                // The delete is pushed to sync together with every list gathered
                                // above, so these lists must be filled before this call and
                                // cleared only after it.
                                SyncManager.uploadInvoiceWithDetails(prefs, deleteInvoice, deletedLogs2, deletedItems, billedExpenses, billedTimes, deletedPayHistories, app);

                                logs.clear();
                                items.clear();
                                attachments.clear();

                                // Reset to edit state 0 and commit synchronously before the layout
                                // is rebuilt, so the next read of the preference sees the cleared
                                // state.
                                prefsEditor.putInt("currentInvoiceEditStates", 0);
                                prefsEditor.commit();
                                resetLayout();
                                isLoading = false;
                                // Selection returns to the first entry because the deleted one at
                                // selectedPosition is no longer valid.
                                selectedPosition = 0;
                                updateFolderViews();
                            }
                        }).setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.create().show();
    }

    /**
     * Fills the item row: avatar initials from the name, currency-prefixed rate, code and unit.
     */
    private void bindItem(ItemsDao invoiceItem) {
        String fullName = invoiceItem.getItemName().toString();
        // Splitting on single spaces can yield empty pieces when spaces repeat; those are dropped
        // so only real words give initials.
        String[] names = fullName.split(" ");
        nameParts.clear();
        for (int i = 0; i < names.length; i++) {
            if (!"".equals(names[i].trim()) && names[i].trim() != null) {
                nameParts.add(names[i].trim());
            }
        }
        // One word gives one initial, as "Bolt" gives "B"; an empty name leaves the avatar text
        // unchanged.
        if (nameParts.size() == 1) {
            avatarText.setText(nameParts.get(0).substring(0, 1).toUpperCase());
        } else if (nameParts.size() > 1) {
            // Two initials are used only when the first characters of both the first and second
            // words are letters; "Steel Pipe" gives "SP", while "3 Pipes" gives "3".
            if (AppUtils.isLetter(nameParts.get(0).substring(0, 1))
                    && AppUtils.isLetter(nameParts.get(1).substring(0, 1))) {
                avatarText.setText(nameParts.get(0).substring(0, 1).toUpperCase()
                        + nameParts.get(1).substring(0, 1).toUpperCase());
            } else {
                avatarText.setText(nameParts.get(0).substring(0, 1).toUpperCase());
            }
        }
        if (invoiceItem.getItemRate() != null) {
            // A comma decimal separator is turned into a dot before parsing, so "12,5" is shown as
            // 12.5 with the saved currency sign, "$" by default.
            if (invoiceItem.getItemRate().toString().contains(",")) {
                String replace = invoiceItem.getItemRate().toString().replace(",", ".");
                rateText.setText(prefs.getString("setting_currency","$")+AppUtils.formatAmount(Double.valueOf(replace)));
            } else {
                rateText.setText(prefs.getString("setting_currency","$")+AppUtils.formatAmount(Double.valueOf(invoiceItem.getItemRate().toString())));
            }
        } else {
            // A missing rate is shown as zero with the currency sign rather than left blank.
            rateText.setText(prefs.getString("setting_currency","$")+AppUtils.formatAmount(Double.valueOf("0.00")));
        }
        nameText.setText(invoiceItem.getItemName());
        itemCodeText.setText(invoiceItem.getNowItemCode());
        String unit;
        // A null or empty unit is shown as the localized "none" string.
        if (invoiceItem.getItemUnit() != null && !"".equals(invoiceItem.getItemUnit())) {
            unit = invoiceItem.getItemUnit();
        } else {
            unit = activity.getString(R.string.none);
        }
        itemUnitTitle.setText(unit);
    }

    private void showCopyDialog(){
        AlertDialog.Builder select_action = new AlertDialog.Builder(activity);
        String copyInvoice=activity.getResources().getString(R.string.copytoinvoice);
        String copyEstimates=activity.getResources().getString(R.string.copytoestimate);
        String copyPurchaseOrders=activity.getResources().getString(R.string.copytopurchaseorder);
        String copyCreditMemos=activity.getResources().getString(R.string.copytocreditmemos);
        // The order of options fixes the meaning of which in the click handler: 0 invoice, 1
        // estimate, 2 purchase order, 3 credit memo.
        String[] options = new String[]{copyInvoice,copyEstimates,copyPurchaseOrders,copyCreditMemos};
        select_action.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each choice passes its type key to sendMessageAfterCheck; these strings must
                // keep matching what that method expects.
                switch (which){
                    case 0:
                        sendMessageAfterCheck("Invoice");
                        dialog.dismiss();
                        break;
                    case 1:
                        sendMessageAfterCheck("Estimates");
                        dialog.dismiss();
                        break;
                    case 2:
                        dialog.dismiss();
                        sendMessageAfterCheck("Purchase Orders");
                        break;
                    case 3:
                        dialog.dismiss();
                        sendMessageAfterCheck("CreditMemos");
                        break;
                    default:break;
                }
            }
        }).setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog alertDialog = select_action.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    private void showTermDialog(){
        String term = termEditText.getText().toString();
        // -1 leaves the single-choice list with nothing checked when the current term text matches
        // no option.
        int selected = -1;
        // The loop does not stop at the first hit, so if options repeat, the last matching index
        // is the one preselected.
        for (int i = 0; i < dueDayOptions.length; i++) {
            if(term.equals(dueDayOptions[i])){
                selected = i;
            }
        }
        AlertDialog.Builder termDia = new AlertDialog.Builder(activity);
        termDia.setSingleChoiceItems(dueDayOptions, selected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing an option writes its text straight into the term field and closes the
                // dialog, with no separate confirm button.
                termEditText.setText(dueDayOptions[which]);
                dialog.dismiss();
            }
        }).setTitle(activity.getResources().getString(R.string.term));
        Dialog tAlertDialog = termDia.create();
        tAlertDialog.setCanceledOnTouchOutside(true);
        tAlertDialog.show();
    }

	@SuppressLint("InflateParams")
	private void showDiscountDialog() {
		// Every dialog opening starts from a clean state. A prior discount is only reloaded from
		// discountApplied below.
		savedDiscountAmount = 0;
		discountMode = 0;
		savedDiscountPercent = 0.0;
		discountAmountInput = 0.0;
		discountPercentInput = 0.0;
		isDiscountEditing = false;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		View view5 = activity.getLayoutInflater().inflate(com.obrevio.tinyinvoice.R.layout.newinvoice_discount_dialog, null);
		final RadioGroup radioGroup = (RadioGroup) view5.findViewById(com.obrevio.tinyinvoice.R.id.discount_radiogroup);
		final RadioButton radioButton1 = (RadioButton) view5.findViewById(com.obrevio.tinyinvoice.R.id.discount_radiobt1);
		RadioButton radioButton2 = (RadioButton) view5.findViewById(com.obrevio.tinyinvoice.R.id.discount_radiobt2);
		RelativeLayout discount_layout = (RelativeLayout) view5.findViewById(com.obrevio.tinyinvoice.R.id.subtotaldiscount_editlayout);
		final EditText discount_edittext = (EditText) view5.findViewById(com.obrevio.tinyinvoice.R.id.discount_edittext);
		final TextView discount_textview = (TextView) view5.findViewById(com.obrevio.tinyinvoice.R.id.discount_textview);
		final RelativeLayout discount_edittext_rl = (RelativeLayout) view5.findViewById(com.obrevio.tinyinvoice.R.id.discount_edittext_rl);
		discount_edittext.setHint(this.prefs.getString("setting_currency", "$") + "0.00");
		discount_textview.setHint(this.prefs.getString("setting_currency", "$") + "0.00");
		if (discountApplied > 0) {
			discount_edittext.setText(((AppUtils) null).formatNumber(discountApplied));
			discount_edittext.setHint(((AppUtils) null).formatNumber(discountApplied));
			discount_textview.setText(prefs.getString("setting_currency", "$") + ((AppUtils) null).formatAmount(discountApplied));
			// The percent is derived from the applied amount, e.g. 25 off a remaining balance of
			// 200 gives 12.5. A zero remainingBalance yields infinity or NaN here, not an
			// exception.
			discountPercentInput = discountApplied / remainingBalance * 100;
			discountAmountInput = discountApplied;
		}
		discount_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				discount_textview.setVisibility(View.GONE);
				discount_edittext_rl.setVisibility(View.VISIBLE);
				discount_edittext.requestFocus();
				discount_edittext.setSelection(discount_edittext.getText()
						.toString().trim().length());
				DialogUtils.showSoftKey(discount_edittext);
			}
		});
		discount_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					clearOnNextInput = true;
					discount_edittext.setHint(discount_edittext.getText().toString());
					discount_edittext.setText("");
					discount_edittext.setSelection(discount_edittext.getText().toString().trim().length());
					isDiscountEditing = true;
				} else {
					clearOnNextInput = false;
					discount_edittext.setVisibility(View.GONE);
					discount_textview.setVisibility(View.VISIBLE);
					// A field left empty falls back to the hint, which holds the value it had when
					// focus was gained, so backing out of the field restores the previous entry.
					if (discount_edittext.getText().toString().trim().equals("")) {
						discount_edittext.setText(discount_edittext.getHint().toString());
					}

					if (radioButton1.isChecked()) {
						if ("".equals(discount_edittext.getText().toString().trim())) {
							discount_textview.setText(prefs.getString("setting_currency", "$") + "0.00");
						} else {
							// Double.valueOf throws on text that is not a number, for example a
							// lone currency sign or decimal point. Nothing here catches it.
							discount_textview.setText(((AppUtils) null).withCurrency(prefs.getString("setting_currency", "$"), ((AppUtils) null).formatAmount(Double.valueOf(discount_edittext.getText().toString().trim()))));
						}
					} else {
						if ("".equals(discount_edittext.getText().toString().trim())) {
							discount_textview.setText("0.00");
						} else {
							discount_textview.setText(((AppUtils) null).formatNumber(Double.valueOf(discount_edittext.getText().toString().trim())));
						}
					}

					isDiscountEditing = false;
				}
			}
		});
		discount_edittext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (clearOnNextInput) {
					clearOnNextInput = false;
					// Focus gain moved the old value into the hint and cleared the text, so the
					// first keystroke after focusing keeps only the last typed character and
					// starts a fresh value.
					if (s.length() > 0) {
						// This setText re-enters onTextChanged with clearOnNextInput already
						// false, so the single character then goes through the normal filtering
						// path.
						discount_edittext.setText(s.subSequence(s.length() - 1, s.length()).toString());
						discount_edittext.setSelection(discount_edittext.getText().toString().length());
					}
				} else {
					if (s.length() != 0) {
						try {
							if (radioButton2.isChecked()) {
								// The percent is capped at 100 with two decimals, and the amount
								// is capped at remainingBalance. The filter may rewrite the field,
								// so the value is read back afterwards rather than taken from s.
								filterAmountInput(discount_edittext, s.toString(), 100, 2);
								if (isDiscountEditing) {
									discountPercentInput = Double.valueOf(discount_edittext.getText().toString().trim());
								}

								// Until a mode has been saved by switching tabs, the amount
								// follows the typed percent, e.g. 10 percent of 350 gives 35. Once
								// saved, the amount stays at the saved value.
								if (discountMode == 0) {
									discountAmountInput = discountPercentInput / 100 * remainingBalance;
								} else {
									discountAmountInput = savedDiscountAmount;
								}

							} else if (radioButton1.isChecked()) {
								discount_edittext.setHint(prefs.getString("setting_currency", "$") + "0.00");
								discount_textview.setHint(prefs.getString("setting_currency", "$") + "0.00");
								filterAmountInput(discount_edittext, s.toString(), remainingBalance, 1);
								if (isDiscountEditing) {
									discountAmountInput = Double.valueOf(discount_edittext.getText().toString().trim());
								}

								// In amount mode the percent always follows the amount against
								// remainingBalance, whether or not the user is typing.
								discountPercentInput = discountAmountInput / remainingBalance * 100;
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
				// Keeps the caret at the end after the programmatic rewrites above.
				Selection.setSelection(s, s.length());
			}
		});

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == radioButton1.getId()) {
					discount_edittext.setHint(prefs.getString("setting_currency", "$") + "0.00");
					discount_textview.setHint(prefs.getString("setting_currency", "$") + "0.00");
					// Only the first tab switch, or a switch back to the same mode, captures the
					// current inputs. After that, both tabs show the values captured at that
					// switch.
					if (discountMode == 0 || discountMode == 1) {
						savedDiscountPercent = discountPercentInput;
						savedDiscountAmount = discountAmountInput;
						discountMode = 1;

					}
					// The same setText fires onTextChanged, but isDiscountEditing is false while
					// the field is unfocused, so the inputs are not overwritten from the
					// redisplayed text.
					discount_edittext.setText(((AppUtils) null).formatNumber(Double.valueOf(savedDiscountAmount)));
					discount_textview.setText(((AppUtils) null).withCurrency(prefs.getString("setting_currency", "$"), ((AppUtils) null).formatAmount(Double.valueOf(savedDiscountAmount))));
				} else {
					if (discountMode == 0 || discountMode == 2) {
						savedDiscountPercent = discountPercentInput;
						savedDiscountAmount = discountAmountInput;
						discountMode = 2;
					}

					discount_edittext.setText(((AppUtils) null).formatNumber(Double.valueOf(savedDiscountPercent)));
					discount_textview.setText(((AppUtils) null).formatAmount(Double.valueOf(savedDiscountPercent)));
				}
			}
		});


		builder.setView(view5)
				.setTitle(activity.getResources().getString(com.obrevio.tinyinvoice.R.string.discount))
				.setPositiveButton(activity.getResources().getString(com.obrevio.tinyinvoice.R.string.textview_button_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// cancel() closes the dialog, and the fields are then updated from the
						// last values computed by the watcher.
						dialog.cancel();
						// The stored discount is always the amount rounded, even when it was
						// entered as a percent. The percent is kept separately, unrounded.
						discountApplied = ((AppUtils) null).roundAmount(discountAmountInput);
						discount = discountApplied;
						discountPercent = discountPercentInput;
						discountRateText.setText(((AppUtils) null).withCurrency(prefs.getString("setting_currency", "$"), ((AppUtils) null).formatAmount(Double.valueOf(discountApplied))));
						refreshTotals();
						updateInvoiceViews();
					}
				})
				.setNegativeButton(activity.getResources().getString(com.obrevio.tinyinvoice.R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).create().show();
	}

	@SuppressLint("WrongCall")
	private void startLoading() {
		progressBar.setVisibility(View.VISIBLE);
		// Each call starts a new thread. Overlapping calls run loadRunnable concurrently.
		new Thread(loadRunnable).start();
	}

	/**
	 * Newest access date first. Comparing the two values avoids the overflow that casting their
	 * difference to int could cause.
	 */
	private void sortClientsByAccessDate(ArrayList<ClientDao> clientList) {
		Collections.sort(clientList, new Comparator<ClientDao>() {
			@Override
			public int compare(ClientDao lhs, ClientDao rhs) {
				String dateStr1 = lhs.getAccessDate();
				String dateStr2 = rhs.getAccessDate();

				// A null date or one parseDate cannot read would fail here and abort the whole
				// sort.
				long lhsDate = AppUtils.parseDate(dateStr1).getTime();
				long rhsDate = AppUtils.parseDate(dateStr2).getTime();
				if (lhsDate - rhsDate < 0) {
					return 1;
				}

				if (lhsDate - rhsDate == 0) {
					return 0;
				}
				return -1;

			}
		});

	}

	/**
	 * Builds a client copy for the current invoice. Any contact or address field the invoice sets
	 * overrides the client's own, and a null on the invoice falls back to the client's value.
	 */
	private ClientDao copyClientWithInvoiceDetails(ClientDao inclientDao) {

		ClientDao clientDao = new ClientDao();
		clientDao.setClientDBID(inclientDao.getClientDBID());
		clientDao.setCompany(inclientDao.getCompany());                         //company name
		if (currentInvoice.getInvoiceClientEmailStr() == null) {
			clientDao.setEmail(inclientDao.getEmail());                                  //email address
		} else {
			clientDao.setEmail(currentInvoice.getInvoiceClientEmailStr());
		}

		if (currentInvoice.getInvoiceClientBillingAreaAddress() == null) {
			clientDao.setBillingAreaAddress(inclientDao.getBillingAreaAddress());
		} else {
			clientDao.setBillingAreaAddress(currentInvoice.getInvoiceClientBillingAreaAddress());
		}
		if (currentInvoice.getInvoiceClientBillingAreaAddress() == null) {
			clientDao.setBillingAreaAddress(inclientDao.getBillingAreaAddress());
		} else {
			clientDao.setBillingAreaAddress(currentInvoice.getInvoiceClientBillingAreaAddress());
		}
		if (currentInvoice.getInvoiceClientBillingCityAddress() == null) {
			clientDao.setBillingCityAddress(inclientDao.getBillingCityAddress());
		} else {
			clientDao.setBillingCityAddress(currentInvoice.getInvoiceClientBillingCityAddress());
		}
		if (currentInvoice.getInvoiceClientBillingCountryAddress() == null) {
			clientDao.setBillingCountryAddress(inclientDao.getBillingCountryAddress());
		} else {
			clientDao.setBillingCountryAddress(currentInvoice.getInvoiceClientBillingCountryAddress());
		}
		if (currentInvoice.getInvoiceClientShippingName() == null) {
			clientDao.setShippingTo(inclientDao.getShippingTo());
		} else {
			clientDao.setShippingTo(currentInvoice.getInvoiceClientShippingName());
		}
		if (currentInvoice.getInvoiceClientShippingAreaAddress() == null) {
			clientDao.setShippingAreaAddress(inclientDao.getShippingAreaAddress());
		} else {
			clientDao.setShippingAreaAddress(currentInvoice.getInvoiceClientShippingAreaAddress());
		}
		if (currentInvoice.getInvoiceClientShippingCityAddress() == null) {
			clientDao.setShippingCityAddress(inclientDao.getShippingCityAddress());
		} else {
			clientDao.setShippingCityAddress(currentInvoice.getInvoiceClientShippingCityAddress());
		}
		if (currentInvoice.getInvoiceClientShippingCounrtyAddress() == null) {
			clientDao.setShippingCounrtyAddress(inclientDao.getShippingCounrtyAddress());
		} else {
			clientDao.setShippingCounrtyAddress(currentInvoice.getInvoiceClientShippingCounrtyAddress());
		}


		return clientDao;
	}

	/**
	 * Plain String.compareTo, so case-sensitive with uppercase before lowercase. A null folder
	 * name throws.
	 */
	private void sortFoldersByName(ArrayList<InvoiceFolderDao> mFolders) {
		Collections.sort(mFolders, new Comparator<InvoiceFolderDao>() {
			@SuppressLint("UseValueOf")
			@Override
			public int compare(InvoiceFolderDao lhs, InvoiceFolderDao rhs) {

				String dateStr1 = lhs.getFolderName();
				String dateStr2 = rhs.getFolderName();
				return dateStr1.compareTo(dateStr2);

			}
		});
	}

    /**
     * Starts a new purchase order: reloads existing purchase orders (needed to compute the next
     * number), switches the screen into edit mode, and fills a new InvoiceDao from the saved
     * settings before handing it to loadInvoice.
     */
    private void createPurchaseOrder() {

        invoices.clear();
        invoices.addAll(database.getInvoicesByType("Purchase Orders"));
        progressLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        emptyHintText.setVisibility(View.GONE);
        
        actionImage.setVisibility(View.VISIBLE);
        // -1 clears the list highlight so no existing order appears selected while the new one is
        // edited.
        estimatesAdapter.setSelectedPosition(-1);
        
        estimatesAdapter.notifyDataSetChanged();
        
        // The edit-state flags are committed before loadInvoice so that code reading them during
        // loading sees the new-document state.
        prefsEditor.putInt("currentFragmentScrollTo", 1);
        prefsEditor.putInt("currentInvoiceEditStates", 1);
        prefsEditor.commit();
        isBatchMode=true;
        if(actionLayout.getVisibility()==View.GONE){
        	 actionLayout.setVisibility(View.VISIBLE);
        	 bottomLayout2.setVisibility(View.GONE);
        }
        
        prefsEditor.putString("invoiceType",  "Purchase Orders");
        prefsEditor.commit();
        // Items, logs and attachments are cleared so nothing from the previously shown document
        // carries over into the new one.
        if(items!=null){
        	items.clear();
        }
        if(logs!=null){
        	logs.clear();
        }
        if(attachments!=null){
        	attachments.clear();
        }
        
        
        String purchaseOrdersTax1=prefs.getString("setting_vat_value", "8.75");
        String purchaseOrdersTax2=prefs.getString("setting_tax_value", "0.00");
        
        String purchaseOrdersTax1Title=prefs.getString("setting_vat_title", "Tax1");
        String purchaseOrdersTax2Title=prefs.getString("setting_tax_title", "Tax2");
        
        // Tax settings fall back to defaults when never saved: type 1, tax1 8.75 titled "Tax1",
        // tax2 0.00 titled "Tax2", deducted 8.75 titled "Deducted".
        int taxtype=prefs.getInt("taxcalcuation", 1);
        boolean istaxshow= prefs.getBoolean("istaxshow", false);
        boolean withHoldingType=prefs.getBoolean("setting_withholding", false);
        double withHoldingTax=AppUtils.parseDouble(prefs.getString("setting_withdolding_value", "0.00"));
        String deductedTitle=prefs.getString("deducted_title", "Deducted");
        double deductedValue=AppUtils.parseDouble(prefs.getString("deducted_value", "8.75"));
       
        boolean isPerItem=prefs.getBoolean("isPerInclusive", false);
        InvoiceDao invoiceDao=new InvoiceDao();
        invoiceDao.setCreateDate(AppUtils.formatDate(new Date()));
        invoiceDao.setSortDate(AppUtils.formatDate(new Date()));
        invoiceDao.setSentStatus("");
        invoiceDao.setSmsSentStatus("");
        invoiceDao.setConstantCreateDate(System.currentTimeMillis());
        invoiceDao.setInvoiceType("Purchase Orders");

        invoiceNumberValue="PO";

        invoiceDao.setInvoiceTerms("0");

        invoiceDao.setDueDate(AppUtils.formatDate(new Date()));
        invoiceDao.setStatus(prefs.getString("estimates_terms", "Issued"));
        
        // With existing purchase orders the number continues from that list; with none it starts
        // from "PO" followed by invoiceTimeSeed+1, e.g. seed 0 gives "PO1".
        if(invoices.size()>0){
            invoiceNumberValue=AppUtils.nextInvoiceNumber(invoices);
             
        }else{
            invoiceNumberValue +=  (invoiceTimeSeed+1);
        }
       
        // The generated id is also kept in searchQuery, so that field holds the id of the order
        // just created.
        searchQuery=app.generateUuid();
        invoiceDao.setInvoiceID(searchQuery);
        
        invoiceDao.setSubTotalNum("0.00");

        sentFlag=0;
        emailSent=false;

        invoiceDao.setInvoiceSign("");

        invoiceDao.setIsSent(sentFlag);
        invoiceDao.setDiscount("0.00");
        invoiceDao.setDiscountPercent("0.00");
        invoiceDao.setMyCompoundTaxAbbr(purchaseOrdersTax2Title);
        invoiceDao.setMySingleTaxAbbr(purchaseOrdersTax1Title);

        invoiceDao.setHasLogs("");
        invoiceDao.setHasPayHistorys("");
        invoiceDao.setSyncStatus(0);

        invoiceDao.setMySingleTaxNum(purchaseOrdersTax1);
        invoiceDao.setMycompoundTaxNum(purchaseOrdersTax2);
        invoiceDao.setAccessDate("");
        invoiceDao.setShippingMoney("0.00");
        invoiceDao.setShipDate("");
        invoiceDao.setShipTracking("");
        invoiceDao.setShipVia("");

        invoiceDao.setShipFOB("");
        invoiceDao.setNote(prefs.getString("setting_defaultcomment_purchaseorder",  getResources().getString(R.string.thankyou)));
        invoiceDao.setBalanceDue("0.00");
        invoiceDao.setCreditMoney("0.00");
        invoiceDao.setWithHoldingMoney("0.00");
        invoiceDao.setWithHoldingTax(AppUtils.formatAmount(withHoldingTax));
        invoiceDao.setInvTaxType(taxtype);
        
        // The boolean settings are stored on the record as 1 or 0 flags.
        if(istaxshow){
        	invoiceDao.setInvUseSubTaxTwo(1);
        }else{
        	invoiceDao.setInvUseSubTaxTwo(0);
        }
        
        if(withHoldingType){
        	invoiceDao.setInvUseWithHolding(1);
        }else{
        	invoiceDao.setInvUseWithHolding(0);
        }
        
        if (isPerItem){
        	invoiceDao.setInvPerItemInclusive(1);
        }else{
        	invoiceDao.setInvPerItemInclusive(0);
        }
        
        invoiceDao.setInvTaxOneTotal(0.0);
        invoiceDao.setInvTaxTwoTotal(0.0);
        invoiceDao.setInvDeductedAbbr(deductedTitle);
        invoiceDao.setInvDeductedTax(deductedValue);
        invoiceDao.setInvDeductedTaxTotal(0.0);
        invoiceDao.setInvPerItemTaxTotal(0.0);
        
        
        invoiceDao.setBelongFolderID("");
        
        invoiceDao.setInvoiceNum(invoiceNumberValue);
        invoiceDao.setPaidNum("0.00");
        invoiceDao.setWhoHas("");
        invoiceDao.setTotalMoney("0.00");
        invoiceDao.setUpdataTag(0);
        // The two inclusive-tax settings are stored as the strings "YES" or "NO".
        if(prefs.getBoolean("ISFIRSTINCLUSIVE", false)){
        	invoiceDao.setFirstInvoiceTaxInclusive("YES");
        }else{
        	invoiceDao.setFirstInvoiceTaxInclusive("NO");
        }
        if(prefs.getBoolean("ISSECONDINCLUSIVE", false)){
        	invoiceDao.setSecondInvoiceTaxInclusive("YES");
        }else{
        	invoiceDao.setSecondInvoiceTaxInclusive("NO");
        }

        // Edit position is reset to 0 before loading so the new order is treated as the first row
        // being edited.
        app.setNewOrEditInvoice(0);
        loadInvoice(invoiceDao,true);

        // Runs after loadInvoice so the storage folders are prepared for the order now loaded,
        // ready for attachments and photos.
        createStorageDirectories();

    }

    /**
     * Sorts in place by ascending numeric sort tag; a tag that is not an integer string throws
     * NumberFormatException and a null tag fails as well.
     */
    private void sortLogsByTag(ArrayList<LogsDao> logs2) {		
		Collections.sort(logs2, new Comparator<LogsDao>() {

			@Override
			public int compare(LogsDao lhs, LogsDao rhs) {
		            // Tags are compared as numbers, so "10" sorts after "9", unlike a text
		            // comparison.
		            int size1 = Integer.valueOf(lhs.getSortTag());
		            int size2 = Integer.valueOf(rhs.getSortTag());
		            if (size1 < size2) {
		                return -1;
		            } else if (size1 > size2) {
		                return 1;
		            }
				return 0;
			}
			
		});
	}

    /**
     * Unsaved drawing data is stored and the email-sent status published through preferences
     * before PreviewActivity starts, since the preview reads its state from there; request code 13
     * identifies its result.
     */
    private void previewInvoice(){
    	saveDrawViewData();

        prefsEditor.putString("EmailSend", sentStatus);
        prefsEditor.commit();

        Intent intent2=new Intent(activity, PreviewActivity.class);
        activity.startActivityForResult(intent2, 13);
        activity.overridePendingTransition(R.anim.base_slide_top_in, R.anim.base_slide_remain_top);
        
    }

	/**
	 * Sorts items in place by name using US-locale collation, which orders by language rules
	 * rather than raw character codes.
	 */
	private void sortItemsByName(ArrayList<ItemsDao> itemNames) {		
		Collections.sort(itemNames, new Comparator<ItemsDao>() {

			@Override
			public int compare(ItemsDao lhs, ItemsDao rhs) {
				String item1=lhs.getItemName();
				String item2=rhs.getItemName();
				
				Comparator cmp = Collator.getInstance(java.util.Locale.US);
				if(cmp.compare(item1, item2)<0){
					return -1;
				}else if(cmp.compare(item1, item2)>0){
					return 1;
				}
				return 0;
			}
			
		});
	}

    // Builds the next image file name from the index in the last attachment's path.
    private void generateImageName(){
    	// The index is taken from the last attachment only, so its path must end in the
    	// "<id>_<n>_.jpg" shape (second-to-last "_" part is numeric) or have a single digit just
    	// before the extension; any other shape makes Integer.valueOf throw NumberFormatException.
    	if(attachments.size()>0){
    	    if(attachments.get(attachments.size()-1).getImagePath().split("_").length>=3){
        		String[] names=attachments.get(attachments.size()-1).getImagePath().split("_");
        		// Splitting "abc_4_.jpg" on "_" gives ["abc","4",".jpg"], so the second-to-last
        		// part is the index and the next name is "<invoiceId2>_5_.jpg".
        		int a=Integer.valueOf(names[names.length-2])+1;
        		defaultText=invoiceId2+"_"+a+"_"+".jpg";
    	    }else{
        		// Only the one character before the dot is read, so "photo9.jpg" yields 10 but
        		// "photo12.jpg" yields 3; a dot at position 0 makes substring throw.
        		int tag= attachments.get(attachments.size()-1).getImagePath().lastIndexOf(".");	
        		int a=Integer.valueOf(attachments.get(attachments.size()-1).getImagePath().substring(tag-1,tag))+1;
        		defaultText=invoiceId2+"_"+a+"_"+".jpg";
    	    }
    	}else{
    		// With no attachments the per-fragment counter is used and advanced, so repeated calls
    		// before any attachment is added still produce distinct names.
    		defaultText=invoiceId2+"_"+(imageCounter++)+"_"+".jpg";
    	}
    }

	/**
	 * Static so it can be called without a fragment instance; it relies on the static activity,
	 * app, cacheDir, exportFile and defaultText having been set beforehand, and generateImageName
	 * should run first so defaultText names a fresh file.
	 */
	public static void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Storage types 6 and 7 choose the output folder; for any other value no EXTRA_OUTPUT is
        // set and the camera app decides where, if anywhere, the picture goes.
        if(app.getRequestCode() == 6) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, AppUtils.getFileUri(activity,new File(cacheDir, defaultText)));
        }else if(app.getRequestCode() == 7){
            intent.putExtra(MediaStore.EXTRA_OUTPUT,  AppUtils.getFileUri(activity, new File(exportFile, defaultText)));
        }
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		// Request code 1 is what the hosting activity's result handler must match to pick up the
		// captured photo.
		activity.startActivityForResult(intent, 1);
	}

	private void clearSentStatus() {
		sentFlag=0;
		
		// A fresh object carrying only the id, the cleared sent flag and updataTag 1 is written,
		// then the full row is reread so the list shows what the database now holds rather than
		// this partial object.
		InvoiceDao dao=new InvoiceDao();
		dao.setInvoiceID(invoiceId2);
		dao.setIsSent(sentFlag);
		dao.setUpdataTag(1);
	
		database.updateInvoice(dao);
    	SyncManager.uploadInvoice(prefs,dao,app);
		InvoiceDao dao2=database.getInvoiceById(invoiceId2);
		
		// The lookup uses currentInvoice only as a presence check; the list slot that is replaced
		// is selectedPosition, so the two must refer to the same row or the wrong entry is
		// overwritten.
		int index=invoices2.indexOf(currentInvoice);
		 
	   if(index>=0){
		if(dao2!=null){
			invoices2.set(selectedPosition, dao2);
				// Type 0 means the list is shown through estimatesAdapter; any other value uses
				// estimateAdapter, so the matching adapter must be notified after the swap.
				if(activeAdapterType == 0)
					estimatesAdapter.notifyDataSetChanged();
				else estimateAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Pushes the loaded order's fields into the views and copies the header values into
	 * preferences, under "copy..." keys when the order is a copy and plain keys otherwise.
	 */
	private void refreshInvoiceView(){
		boolean isfalg = false;
		if(whoHas!=null){
			// A client is shown only when whoHas is set and present in clientMap; otherwise every
			// client field is cleared so a previous client's details do not stay on screen.
			if(clientMap.get(whoHas)!=null){
				setClient(copyClientWithInvoiceDetails(clientMap.get(whoHas)),false);
				isfalg = true;
			}
		}
		if(!isfalg){
			client=null;
			hasClient=false;
        	billingAreaView.setVisibility(View.GONE);
        	billingAreaView.setText("");
            billingCityView.setVisibility(View.GONE);
            billingCityView.setText("");
            billingCountryView.setVisibility(View.GONE);
            billingCountryView.setText("");
      		clientLabel.setText(activity.getResources().getString(R.string.client));
            clientLabel.setTextSize(20.0F);
            clientImage.setImageDrawable(getResources().getDrawable(R.drawable.add_pad));
		}
				
		// Tax types 3 and 4 show the same per-item layout; any other value leaves the tax layouts
		// as they were.
		switch (taxType) {
		case 1:
			deductedLayout.setVisibility(View.GONE);
	
			perItemLayout.setVisibility(View.GONE);
			vatLayout.setVisibility(View.VISIBLE);
			tax1Label.setText(singleTaxAbbr+"("+AppUtils.formatPercent(singleTaxRate)+"%)");
			if (useSubTaxTwo) {
				tax2Layout.setVisibility(View.VISIBLE);
				tax2Label.setText(compoundTaxAbbr+"("+AppUtils.formatPercent(compoundTaxRate)+"%)");
			}else {
				tax2Layout.setVisibility(View.GONE);
			}
			if(useWithHolding){
				withholdingLayout.setVisibility(View.VISIBLE);
			}else{
				withholdingLayout.setVisibility(View.GONE);
			}
			break;
		case 2:
			vatLayout.setVisibility(View.GONE);
			tax2Layout.setVisibility(View.GONE);
			withholdingLayout.setVisibility(View.GONE);
			deductedLayout.setVisibility(View.VISIBLE);
			perItemLayout.setVisibility(View.GONE);
			deductedAbbrView.setText(deductedAbbr+"("+(deductedTax)+"%)");
			
			
			break;
		case 3:
			vatLayout.setVisibility(View.GONE);
			tax2Layout.setVisibility(View.GONE);
			withholdingLayout.setVisibility(View.GONE);
			deductedLayout.setVisibility(View.GONE);
			perItemLayout.setVisibility(View.VISIBLE);
			
			break;
		case 4:
			vatLayout.setVisibility(View.GONE);
			tax2Layout.setVisibility(View.GONE);
			withholdingLayout.setVisibility(View.GONE);
			deductedLayout.setVisibility(View.GONE);
			perItemLayout.setVisibility(View.VISIBLE);
			
			break;
		default:
			break;
		}
        noteView.setText(note);
        
        
    	balanceView2.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(paidAmount)));
    	if(prefs.getBoolean("setting_shippingfields", false)){
    		shippingLayout.setVisibility(View.VISIBLE);
    	}else{
    		shippingLayout.setVisibility(View.GONE);
    	}
		// A status other than these four leaves the header colour unchanged.
		if("Overdue".equals(status)){
			
			headerLayout.setBackgroundColor(getResources().getColor(R.color.overdue));
		}else if("Draft".equals(status)||"Open".equals(status)){
			
			headerLayout.setBackgroundColor(activity.getResources().getColor(R.color.draft));
		}else if("Paid".equals(status)){		
			headerLayout.setBackgroundColor(activity.getResources().getColor(R.color.backgroud_paid));
		}else if("Sent".equals(status)){
		
			headerLayout.setBackgroundColor(activity.getResources().getColor(R.color.sent));
		}
        

		if ("Invoice".equals(invoiceType)){
        	invoicePrefix="INV";
        	invoiceNumberText.setText("INV - ");
        	
		}else if ("Estimates".equals(invoiceType)){
        	invoiceNumberText.setText("EST - ");
        	invoicePrefix="EST";
		}else if ("Purchase Orders".equals(invoiceType)){
        	invoicePrefix="PO";
        	invoiceNumberText.setText("P.O.-");

		}else if ("Credit Memos".equals(invoiceType)||("CreditMemos").equals(invoiceType)){
        	invoicePrefix="CM";
        	invoiceNumberText.setText("CM-");
		}
        invoiceNumberView.setText(invoiceNum);
        
        if(prefs.getBoolean("current_invoice_isCopy", false)){
  		  app.copyAttachmentList.clear();
  		  app.copyAttachmentList.addAll(attachmentNames);
  		  
  		  prefsEditor.putString("copySortDate", sortDate);
  		  prefsEditor.putString("copyinvoiceSgin", invoiceSign);
  		  // The number stored is read back from the view just filled, so the preference equals
  		  // what is shown.
  		  prefsEditor.putString("copyInvoice_info_number", invoiceNumberView.getText().toString());
  		  prefsEditor.commit();
        }else{
    		app.attachmentList.clear();
    		app.attachmentList.addAll(attachmentNames);
    		  
    		  prefsEditor.putString("sortDate", sortDate);
    		  prefsEditor.putString("invoiceSgin", invoiceSign);
    		  prefsEditor.putString("invoice_info_number", invoiceNumberView.getText().toString());
    		  prefsEditor.commit();
        }
   	 	
   	 	// Only invoices store formatted terms; the other types store the status under the terms
   	 	// key.
   	 	if ("Invoice".equals(invoiceType)){
   	 		dueDateLabel.setVisibility(View.VISIBLE);
        	
           if(prefs.getBoolean("current_invoice_isCopy", false)){
            prefsEditor.putString("copyInvoiceDue", dueDate);
            prefsEditor.putString("copyInvoiceDate", createDate);
            prefsEditor.putString("copyInvoiceTerms", AppUtils.formatTerms(invoiceTerms));
        }else{
            prefsEditor.putString("invoiceDue", dueDate);
            prefsEditor.putString("invoiceDate", createDate);
            prefsEditor.putString("invoiceTerms",  AppUtils.formatTerms(invoiceTerms));		   	 		
        }
        prefsEditor.commit();
        }else if ("Estimates".equals(invoiceType)){
        	dueDateLabel.setVisibility(View.GONE);
  		 	balanceDueLabelView.setVisibility(View.GONE); 	
  		  	creditLayout2.setVisibility(View.GONE);
        
        	
        if(prefs.getBoolean("current_invoice_isCopy", false)){
            prefsEditor.putString("copyInvoiceDue", dueDate);
            prefsEditor.putString("copyInvoiceDate", createDate);
            prefsEditor.putString("copyInvoiceTerms", status);
        }else{
            prefsEditor.putString("invoiceDue", dueDate);
            prefsEditor.putString("invoiceDate", createDate);
            prefsEditor.putString("invoiceTerms", status);		   	 		
        }
        prefsEditor.commit();
        }else if ("Purchase Orders".equals(invoiceType)){
        	dueDateLabel.setVisibility(View.GONE);
        	balanceDueLabelView.setVisibility(View.GONE); 	
    	  	creditLayout2.setVisibility(View.GONE);   	 
        	
        	
        if(prefs.getBoolean("current_invoice_isCopy", false)){
            prefsEditor.putString("copyInvoiceDue", dueDate);
            prefsEditor.putString("copyInvoiceDate", createDate);	
            prefsEditor.putString("copyInvoiceTerms", status);
        }else{
            prefsEditor.putString("invoiceDue", dueDate);
            prefsEditor.putString("invoiceDate", createDate);	
            prefsEditor.putString("invoiceTerms", status);		   	 		
        }
        prefsEditor.commit();		        	
        }else if ("Credit Memos".equals(invoiceType)||"CreditMemos".equals(invoiceType)){
        	dueDateLabel.setVisibility(View.GONE);
        	balanceDueLabelView.setVisibility(View.GONE); 	
    	  	creditLayout2.setVisibility(View.GONE);    
        	
        if(prefs.getBoolean("current_invoice_isCopy", false)){
            prefsEditor.putString("copyInvoiceDue", dueDate);
            prefsEditor.putString("copyInvoiceDate", createDate);
            prefsEditor.putString("copyInvoiceTerms", status);
        }else{
            prefsEditor.putString("invoiceDue", dueDate);
            prefsEditor.putString("invoiceDate", createDate);
            prefsEditor.putString("invoiceTerms", status);
  
        }
        prefsEditor.commit();
        
        }
		// Attachments and remaining data are refreshed last, after the preference values above
		// have been written.
		refreshAttachmentList();
		setData();
	}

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
        totalView2=rootView.findViewById(R.id.invoice_client_clientsdetail_shipping1text_pad);
        shippingCityText=rootView.findViewById(R.id.invoice_client_clientsdetail_shipping2text_pad);
        shippingCountryText=rootView.findViewById(R.id.invoice_client_clientsdetail_shipping3text_pad);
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

    /**
     * Flags one invoice in the list for upload. Sync status 2 and updataTag 1 are set before
     * updateInvoice so the stored row carries them. The invoice is also queued in deletedInvoices.
     * Despite the parameter name, the list holds InvoiceDao entries, and i must be a valid index.
     */
    private void markInvoiceForUpload(ArrayList<InvoiceDao> payHistories, int i) {
        payHistories.get(i).setAccessDate(AppUtils.formatDate(new Date()));
        payHistories.get(i).setSyncStatus(2);
        payHistories.get(i).setUpdataTag(1);
        app.getDatabaseAccess().updateInvoice(payHistories.get(i));
        deletedInvoices.add(payHistories.get(i));
    }

    /**
     * Saves the document being edited. The argument is stored unchanged as the invoice's sync
     * status. Nothing is written unless a client is chosen and at least one log line exists;
     * otherwise a toast is shown and the method returns. Each log at index j is read together with
     * items.get(j), so items must be at least as long as logs.
     */
    private void saveInvoice(int i) {
        if (!hasClient) {
            DialogUtils.showToast(activity, activity.getResources().getString(R.string.client));
            return;
        } else if (logs.size() == 0) {
            DialogUtils.showToast(activity, activity.getResources().getString(R.string.item));
            return;
        } else {
            progressLayout.setVisibility(View.GONE);
            isBatchMode = false;
            //如果本地图片的文件夹为空则删除该文件夹
            if (downloadDir2.exists()) {
                File[] files = downloadDir2.listFiles();
                if (files == null || files.length == 0) {
                    downloadDir2.delete();
                }
            }
            InvoiceDao invoices = new InvoiceDao();
            invoices.setInvoiceID(searchQuery);
            invoices.setSubTotalNum(AppUtils.roundMoney(subTotal));
            invoices.setDueDate(dueDate);
            invoices.setIsSent(sentFlag);
            invoices.setDiscount(AppUtils.roundMoney(discount));
            invoices.setDiscountPercent(AppUtils.roundMoney(discountPercent));
            invoices.setMyCompoundTaxAbbr(compoundTaxAbbr);
            invoices.setInvoiceType(invoiceType);
            // prefix put before the invoice number on billed times and expenses
            String invoiceNum = "";
            invoices.setMySingleTaxAbbr(singleTaxAbbr);
            if ("Invoice".equals(prefs.getString("invoiceType", ""))) {
                // Holds -1 when the term label matches no entry. If several entries match, the
                // last one wins. The index, not the label, is what termDays receives.
                int index1 = -1;
                for (int i2 = 0; i2 < AppUtils.getTermsArray(activity).length; i2++) {
                    if (AppUtils.getTermLabel(activity, invoiceTerms).equals(AppUtils.getTermsArray(activity)[i2])) {
                        index1 = i2;
                    }
                }
                invoices.setInvoiceTerms("" + AppUtils.termDays(index1));
                // Compares the paid amount against the total rounded to money precision. A payment
                // equal to the rounded total counts as paid.
                if (Double.valueOf(paidAmount) >= Double.valueOf(AppUtils.roundMoney(Double.valueOf(totalMoney)))) {
                    invoices.setStatus("Paid");
                }
                invoiceNum = "INV ";
            } else if ("Estimates".equals(prefs.getString("invoiceType", ""))) {
                invoices.setInvoiceTerms("0");
                invoiceNum = "EST ";
            } else if ("Purchase Orders".equals(prefs.getString("invoiceType", ""))) {
                invoices.setInvoiceTerms("0");
                invoiceNum = "PO ";
            } else if ("CreditMemos".equals(prefs.getString("invoiceType", ""))) {
                invoices.setInvoiceTerms("0");
                invoiceNum = "CM ";
            }
            // These lists are cleared here and refilled below because they are passed to
            // uploadInvoice for this save only. Leftovers from an earlier save would be uploaded
            // again.
            billedExpenses.clear();
            billedTimes.clear();
            deletedLogs2.clear();
            deletedItems.clear();
            deletedPayHistories.clear();
            for (int j = 0; j < logs.size(); j++) {
                // Logs with a null, empty or "Item" status need no billing. They still get an ID
                // and are inserted below.
                if (logs.get(j).getLogStatus() != null && !"".equals(logs.get(j).getLogStatus()) &&
                        !"Item".equals(logs.get(j).getLogStatus())) {
                    if ("Time".equals(logs.get(j).getLogStatus())) {
                        for (int k = 0; k < timeEntries.size(); k++) {
                            // A Time log links to exactly one time entry through the matching
                            // item's DB ID. If that ID is blank, no entry is billed.
                            if (items.get(j).getItemsDBID() != null && !"".equals(items.get(j).getItemsDBID())) {
                                if (timeEntries.get(k).getTimeID().equals(items.get(j).getItemsDBID())) {
                                    // A time entry is billed only when its client or its invoice
                                    // number is blank. An entry that already has both keeps its
                                    // existing client and number.
                                    if (!(timeEntries.get(k).getWhichClient() != null && !"".equals(timeEntries.get(k).getWhichClient())) ||
                                            !(timeEntries.get(k).getInvoiceNum() != null && !"".equals(timeEntries.get(k).getInvoiceNum()))) {
                                        timeEntries.get(k).setWhichClient(whoHas);
                                        timeEntries.get(k).setTimeClientCompanyName(clientCompanyName2);
                                        timeEntries.get(k).setWhichInvoiceID(invoiceId2);
                                        timeEntries.get(k).setStatus("Billed");
                                        timeEntries.get(k).setUpdataTag(1);
                                        timeEntries.get(k).setAccessDate(AppUtils.formatDate(new Date()));
                                        // The billed number is the type prefix plus the trimmed
                                        // number field. For example, "PO " and "17" give "PO 17".
                                        timeEntries.get(k).setInvoiceNum(invoiceNum + invoiceNumberView.getText().toString().trim());
                                        database.updateTime(timeEntries.get(k));
                                        billedTimes.add(timeEntries.get(k));
                                    }
                                }
                            }

                        }
                    } else if ("Expense".equals(logs.get(j).getLogStatus())) {
                        if (items.get(j).getItemsDBID() != null && !"".equals(items.get(j).getItemsDBID())) {
                            // An Expense item can reference several expenses as a comma-separated
                            // ID list. Empty pieces are skipped, so "a,,b" bills a and b.
                            String[] expDBIDs = items.get(j).getItemsDBID().split(",");
                            for (int m = 0; expDBIDs.length > m; m++) {
                                for (int k = 0; k < expenses.size(); k++) {
                                    if (expDBIDs[m] != null && !"".equals(expDBIDs[m])) {
                                        if (expenses.get(k).getExpenseID().equals(expDBIDs[m])) {
                                            // Same rule as for time entries: an expense that
                                            // already has both a client and an invoice number is
                                            // left untouched.
                                            if (!(expenses.get(k).getWhichClient() != null && !"".equals(expenses.get(k).getWhichClient())) ||
                                                    !(expenses.get(k).getInvNum() != null && !"".equals(expenses.get(k).getInvNum()))) {
                                                expenses.get(k).setWhichClient(whoHas);
                                                expenses.get(k).setExpClientCompanyName(clientCompanyName2);
                                                expenses.get(k).setWhichInvoiceID(invoiceId2);
                                                expenses.get(k).setStatus("Billed");
                                                expenses.get(k).setUpdataTag(1);
                                                expenses.get(k).setAccessDate(AppUtils.formatDate(new Date()));
                                                expenses.get(k).setInvNum(invoiceNum + invoiceNumberView.getText().toString().trim());
                                                database.updateExpense(expenses.get(k));
                                                billedExpenses.add(expenses.get(k));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Every save gives each log a fresh ID and inserts it as a new row. The sort tag
                // records the log's position in the list, starting at "0".
                logs.get(j).setLogsID(app.generateUuid());
                logs.get(j).setSyncStatus(0);
                logs.get(j).setSortTag(j + "");
                logs.get(j).setUpdataTag(1);
                logs.get(j).setBelongInvoiceID(searchQuery);
                logs.get(j).setDataCreationVersion(AppUtils.getAppVersion(activity));
                database.insertLog(logs.get(j));
                deletedLogs2.add(logs.get(j));
                // IDs are joined with a trailing comma, for example "id1,id2,". hasLogs is
                // appended to here, not reset, before it is stored on the invoice.
                hasLogs = hasLogs + logs.get(j).getLogsID() + ",";
            }
            invoices.setHasLogs(hasLogs);

            invoices.setCreateDate(createDate);
            invoices.setSortDate(sortDate);
            for (int j = 0; j < attachments.size(); j++) {
                File dir = new File(attachments.get(j).getImagePath());
                // With no signed-in Parse user, photos go to the invoicesPhoto folder under the
                // storage root instead of the field's current value.
                if (ParseUser.getCurrentUser() == null) {
                    invoicePhotoDir = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto";
                }
                // Attachments are renamed to <invoiceID>_<position>_.jpg. The stored path changes
                // only when the source file exists and is not already at that path.
                File dir2 = new File(invoicePhotoDir + "/" + invoices.getInvoiceID() + "_" + j + "_.jpg");
                if (dir.exists()) {
                    if (!dir.getPath().equals(dir2.getPath())) {
                        dir.renameTo(dir2);
                        attachments.get(j).setImagePath(dir2.getPath());
                    }
                }
                // Only the first four attachments (positions 0 to 3) are recorded on the invoice.
                // Any further ones are renamed but not stored.
                switch (j) {
                    case 0:
                        invoices.setInvoiceImage0(attachments.get(j).getImagePath());
                        invoices.setImageZeroName(attachments.get(j).getImageName());
                        invoices.setImageZeroDescription(attachments.get(j).getImageDescription());
                        break;
                    case 1:
                        invoices.setInvoiceImage1(attachments.get(j).getImagePath());
                        invoices.setImageOneName(attachments.get(j).getImageName());
                        invoices.setImageOneDescription(attachments.get(j).getImageDescription());
                        break;
                    case 2:
                        invoices.setInvoiceImage2(attachments.get(j).getImagePath());
                        invoices.setImageTwoName(attachments.get(j).getImageName());
                        invoices.setImageTwoDescription(attachments.get(j).getImageDescription());
                        break;
                    case 3:
                        invoices.setInvoiceImage3(attachments.get(j).getImagePath());
                        invoices.setImageThreeName(attachments.get(j).getImageName());
                        invoices.setImageThreeDescription(attachments.get(j).getImageDescription());
                        break;
                }
            }
            String paydbID = "";
            for (int j = 0; j < payHistories.size(); j++) {
                // Payment IDs are joined with a trailing comma, in the same format as hasLogs.
                // Each payment is also queued for upload.
                paydbID = paydbID + payHistories.get(j).getPayHistoryID() + ",";
                deletedPayHistories.add(payHistories.get(j));
            }
            invoices.setHasPayHistorys(paydbID);
            invoices.setSyncStatus(i);
            invoices.setMySingleTaxNum(AppUtils.roundRate(singleTaxRate));
            invoices.setMycompoundTaxNum(AppUtils.roundRate(compoundTaxRate));
            // A tax type of 0 is saved as 4. The field itself is changed too, so later reads of
            // taxType see 4.
            if (taxType == 0) {
                taxType = 4;
            }
            invoices.setInvTaxType(taxType);
            // Boolean settings are stored as 1 or 0.
            if (useSubTaxTwo) {
                invoices.setInvUseSubTaxTwo(1);
            } else {
                invoices.setInvUseSubTaxTwo(0);
            }
            if (useWithHolding) {
                invoices.setInvUseWithHolding(1);
            } else {
                invoices.setInvUseWithHolding(0);
            }
            if (perItemInclusive) {
                invoices.setInvPerItemInclusive(1);
            } else {
                invoices.setInvPerItemInclusive(0);
            }
            invoices.setInvTaxOneTotal(taxOneTotal);
            invoices.setInvTaxTwoTotal(taxTwoTotal);
            invoices.setInvDeductedAbbr(deductedAbbr);
            invoices.setInvDeductedTax(deductedTax);
            invoices.setInvDeductedTaxTotal(deductedTaxTotal);
            invoices.setInvPerItemTaxTotal(perItemTaxTotal);
            invoices.setAccessDate(AppUtils.formatDate(new Date()));
            invoices.setNote(noteView.getText().toString().trim());
            invoices.setStatus(status);
            invoices.setBalanceDue(AppUtils.roundMoney(balanceDue));
            invoices.setInvoiceNum(invoiceNumberView.getText().toString().trim());
            invoices.setPaidNum(AppUtils.roundMoney(paidAmount));
            invoices.setCreditMoney(AppUtils.roundMoney(creditMoney));
            invoices.setWithHoldingTax(AppUtils.roundRate(withHoldingTax));
            invoices.setWithHoldingMoney(AppUtils.roundMoney(withHoldingMoney));
            // Which folder is chosen depends on the current list screen and the trash/folder
            // selection in preferences.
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
            } else if (prefs.getInt("currentFragmentIndex", 0) == 9) {
                folderId = "";
            }
            invoices.setShippingMoney(AppUtils.roundMoney(shippingMoney));
            invoices.setShipDate(shipDate);
            invoices.setShipFOB(shipFob);
            invoices.setShipTracking(shipTracking);
            invoices.setShipVia(shipVia);
            invoices.setFirstInvoiceTaxInclusive(firstTaxInclusive);
            invoices.setSecondInvoiceTaxInclusive(secondTaxInclusive);
            invoices.setWhoHas(whoHas);
            invoices.setTotalMoney(AppUtils.roundMoney(totalMoney));
            invoices.setUpdataTag(1);
            if (invoiceSign != null && !"".equals(invoiceSign)) {
                File dir = new File(invoiceSign);
                if (ParseUser.getCurrentUser() == null) {
                    photoPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto";
                }
                // The signature file is renamed to <invoiceID>_sign.png, following the same
                // directory fallback and same-path check as attachments.
                File dir2 = new File(photoPath + "/" + invoices.getInvoiceID() + "_sign.png");
                if (dir.exists()) {
                    if (!dir.getPath().equals(dir2.getPath())) {
                        dir.renameTo(dir2);
                        invoiceSign = dir2.getPath();
                    }
                }
            }
            invoices.setInvoiceSign(invoiceSign);
            invoices.setInCompanys(prefs.getString("currentCompany_DBID", ""));
            // The invoice is placed in a folder only when screen 1 is showing folder mode 2 with a
            // non-empty folder ID.
            if (prefs.getInt("currentFragmentIndex", 0) == 1 &&
                    prefs.getInt("invoice_trash_folder", 0) == 2 &&
                    !prefs.getString("invoice_folder_id", "").equals("")) {
                invoices.setBelongFolderID(prefs.getString("invoice_folder_id", ""));
            }
            // client is read without a null check. hasClient is what guards this point.
            invoices.setBelongClientID(client.getClientDBID());
            invoices.setInvoiceClientCompanyName(client.getCompany());
            invoices.setInvoiceClientContactName(client.getContactName());
            invoices.setInvoiceClientPhoneStr(client.getNowPhone());
            invoices.setInvoiceClientMobileStr(client.getNowMobile());
            invoices.setInvoiceClientFaxStr(client.getFax());
            invoices.setInvoiceClientWebsiteStr(client.getWebsite());
            invoices.setInvoiceClientEmailStr(client.getEmail());
            invoices.setInvoiceClientBillingAreaAddress(client.getBillingAreaAddress());
            invoices.setInvoiceClientBillingCityAddress(client.getBillingCityAddress());
            invoices.setInvoiceClientBillingCountryAddress(client.getBillingCountryAddress());
            invoices.setInvoiceClientShippingName(client.getShippingTo());
            invoices.setInvoiceClientShippingAreaAddress(client.getShippingAreaAddress());
            invoices.setInvoiceClientShippingCityAddress(client.getShippingCityAddress());
            invoices.setInvoiceClientShippingCounrtyAddress(client.getShippingCounrtyAddress());
            invoices.setInvoiceClientNoteStr(client.getNote());
            invoices.setSentStatus(sentStatus);
            invoices.setSmsSentStatus(smsSentStatus);
            invoices.setConstantCreateDate(constantCreateDate);
            invoices.setDataCreationVersion(AppUtils.getAppVersion(activity));
            // The local insert comes before the upload. The upload receives the invoice and every
            // list built above.
            database.saveInvoice(invoices);

            SyncManager.uploadInvoiceWithDetails(prefs, invoices, deletedLogs2, deletedItems, billedExpenses,
                    billedTimes, deletedPayHistories, app);

            //如果本地图片的文件夹为空则删除该文件夹
            if (downloadDir2.exists()) {
                File[] files = downloadDir2.listFiles();
                if (files == null || files.length == 0) {
                    downloadDir2.delete();
                }
            }
            // Clears the shared app caches and local lists so the next edit starts empty. The
            // uploaded lists are deliberately not cleared here.
            app.cachedLogs.clear();
            app.cachedItems.clear();
            attachments.clear();
            logs.clear();
            items.clear();
            // commit writes the edit-state flag synchronously, so it is already on disk when the
            // layout is reset below.
            prefsEditor.putInt("currentInvoiceEditStates", 0);
            prefsEditor.commit();
            isLoading = false;
            // The saved ID is kept after the edit buffers are cleared, so later code can find the
            // new invoice.
            savedInvoiceId = invoices.getInvoiceID();
            actionIcon.setEnabled(false);
            actionIcon.setVisibility(View.GONE);
            resetLayout();
            updateFolderViews();
        }
    }

    /**
     * Marks one invoice as synced by setting sync status 1, stores it, and queues it in
     * deletedInvoices. i must be a valid index.
     */
    private void markInvoiceSynced(ArrayList<InvoiceDao> invoices, int i) {
        invoices.get(i).setAccessDate(AppUtils.formatDate(new Date()));
        invoices.get(i).setSyncStatus(1);
        invoices.get(i).setUpdataTag(1);
        app.getDatabaseAccess().updateInvoice(invoices.get(i));
        deletedInvoices.add(invoices.get(i));
    }

    /**
     * Loads an invoice into this fragment's fields and the shared application lists, then
     * refreshes the views. clearSavedId resets the saved invoice id first.
     */
    private void loadInvoice(InvoiceDao invoice, boolean clearSavedId) {
        photoPath=invoicePhotoDir= InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/download";
        if (clearSavedId){
            savedInvoiceId = "";
        }
        scrollView.smoothScrollTo(0,0);

        // In copy mode the copy collections are filled and currentInvoice stays unchanged;
        // otherwise the invoice becomes current and the main collections are refilled.
        if (prefs.getBoolean("current_invoice_isCopy",false)){
            app.copyAttachments.clear();
            app.copyItems.clear();
            app.copyLogs.clear();
        }else{
            currentInvoice = invoice;
            app.items.clear();
            app.logs.clear();
            app.attachments.clear();
        }

        // These Double.valueOf calls throw on null or non-numeric strings, so the invoice must
        // hold parseable values for these fields.
        singleTaxRate = Double.valueOf(invoice.getMySingleTaxNum());
        compoundTaxRate = Double.valueOf(invoice.getMycompoundTaxNum());
        singleTaxAbbr = invoice.getMySingleTaxAbbr();
        compoundTaxAbbr = invoice.getMyCompoundTaxAbbr();
        discount = Double.valueOf(invoice.getDiscount());
        discountPercent = Double.valueOf(invoice.getDiscountPercent());
        objectId = invoice.getObjectId();
        updatedAt = invoice.getUpdatedAt();
        currentPosition = invoice.getSyncStatus();
        subTotal = Double.valueOf(invoice.getSubTotalNum());
        if (invoice.getCreditMoney()!=null) {
            creditMoney = Double.valueOf(invoice.getCreditMoney());
        }
        if (invoice.getBelongFolderID()!=null) {
            folderId = invoice.getBelongFolderID();
        }

        dueDate = invoice.getDueDate();
        sortDate = invoice.getSortDate();
        sentFlag = invoice.getIsSent();
        invoiceType = invoice.getInvoiceType();
        status = invoice.getStatus();

        balanceDue = Double.valueOf(invoice.getBalanceDue());
        invoiceTerms = invoice.getInvoiceTerms();
        whoHas = invoice.getWhoHas();
        totalMoney = Double.valueOf(invoice.getTotalMoney());
        inCompanys = invoice.getInCompanys();
        hasLogs = invoice.getHasLogs();
        paidAmount = Double.valueOf(invoice.getPaidNum());
        if (invoice.getShippingMoney()!=null && !"".equals(invoice.getShippingMoney())) {
            shippingMoney = Double.valueOf(invoice.getShippingMoney());
        } else {
            shippingMoney = Double.valueOf("0.00");
        }
        if (invoice.getShipDate() != null) {
            shipDate = invoice.getShipDate();
        }
        if (invoice.getShipFOB() != null) {
            shipFob = invoice.getShipFOB();
        }
        if (invoice.getShipTracking() != null) {
            shipTracking = invoice.getShipTracking();
        }
        if (invoice.getShipVia() != null) {
            shipVia = invoice.getShipVia();
        }
        invoiceNum = invoice.getInvoiceNum();
        note = invoice.getNote();
        createDate = invoice.getCreateDate();
        invoiceId2 = invoice.getInvoiceID();
        invoiceSign = invoice.getInvoiceSign();
        sentStatus = invoice.getSentStatus();
        smsSentStatus = invoice.getSmsSentStatus();
        constantCreateDate = invoice.getConstantCreateDate();
        if (invoice.getDataCreationVersion()!=null) {
            dataCreationVersion = invoice.getDataCreationVersion();
        }
        if (invoice.getDataUpdateVersion()!=null) {
            dataUpdateVersion = invoice.getDataUpdateVersion();
        }
        taxType = invoice.getInvTaxType();
        if (invoice.getInvUseSubTaxTwo()==1){
            useSubTaxTwo = true;
        }else{
            useSubTaxTwo = false;
        }
        if (invoice.getInvUseWithHolding()==1){
            useWithHolding =true;
        }else{
            useWithHolding =false;
        }
        if (invoice.getWithHoldingTax()!=null){
            withHoldingTax = AppUtils.toDouble(invoice.getWithHoldingTax());
        }
        if (invoice.getWithHoldingMoney()!=null){
            withHoldingMoney = AppUtils.toDouble(invoice.getWithHoldingMoney());
        }
        firstTaxInclusive = invoice.getFirstInvoiceTaxInclusive();
        secondTaxInclusive = invoice.getSecondInvoiceTaxInclusive();
        if (firstTaxInclusive ==null){
            firstTaxInclusive = "NO";
        }
        if (secondTaxInclusive ==null){
            secondTaxInclusive = "NO";
        }
        deductedAbbr = invoice.getInvDeductedAbbr();
        deductedTax = invoice.getInvDeductedTax();
        if (invoice.getInvPerItemInclusive()==1){
            perItemInclusive = true;
        }else{
            perItemInclusive = false;
        }
        clientCompanyName = invoice.getInvoiceClientCompanyName();
        // The invoice id is committed synchronously so it is stored before the views are
        // refreshed.
        prefsEditor.putString("invoiceDBID", invoiceId2);
        prefsEditor.commit();
        AttachmentDao attachmentDao0 = new AttachmentDao();
        if (invoice.getInvoiceImage0()!=null) {
            // Stored paths are rewritten from the legacy storage root to the current one before
            // use.
            String filepath0 = invoice.getInvoiceImage0().replace(InvoiceFiles.getExternalAppPath(), InvoiceFiles.getAppDataPath(app));
            attachmentDao0.setImagePath(filepath0);
            attachmentDao0.setImageName(invoice.getImageZeroName());
            attachmentDao0.setImageDescription(invoice.getImageZeroDescription());
            if (prefs.getBoolean("current_invoice_isCopy",false)){
                app.copyAttachments.add(attachmentDao0);
            }else{
                app.attachments.add(attachmentDao0);
            }

            // If the first image lives outside the download folder, the photo directory is
            // switched to invoicesPhoto; only image 0 decides this.
            if (!filepath0.contains(invoicePhotoDir)){
                invoicePhotoDir= InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/invoicesPhoto";
            }
        }

        AttachmentDao attachmentDao1 = new AttachmentDao();
        if (invoice.getInvoiceImage1()!=null) {
            attachmentDao1.setImagePath(invoice.getInvoiceImage1().replace(InvoiceFiles.getExternalAppPath(), InvoiceFiles.getAppDataPath(app)));
            attachmentDao1.setImageName(invoice.getImageOneName());
            attachmentDao1.setImageDescription(invoice.getImageOneDescription());
            if (prefs.getBoolean("current_invoice_isCopy",false)){
                app.copyAttachments.add(attachmentDao1);
            }else{
                app.attachments.add(attachmentDao1);
            }
        }
        AttachmentDao attachmentDao2 = new AttachmentDao();
        if (invoice.getInvoiceImage2()!=null) {
            attachmentDao2.setImagePath(invoice.getInvoiceImage2().replace(InvoiceFiles.getExternalAppPath(), InvoiceFiles.getAppDataPath(app)));
            attachmentDao2.setImageName(invoice.getImageTwoName());
            attachmentDao2.setImageDescription(invoice.getImageTwoDescription());
            if (prefs.getBoolean("current_invoice_isCopy",false)){
                app.copyAttachments.add(attachmentDao2);
            }else{
                app.attachments.add(attachmentDao2);
            }
        }
        AttachmentDao attachmentDao3 = new AttachmentDao();
        if (invoice.getInvoiceImage3()!=null) {
            attachmentDao3.setImagePath(invoice.getInvoiceImage3().replace(InvoiceFiles.getExternalAppPath(), InvoiceFiles.getAppDataPath(app)));
            attachmentDao3.setImageName(invoice.getImageThreeName());
            attachmentDao3.setImageDescription(invoice.getImageThreeDescription());
            if (prefs.getBoolean("current_invoice_isCopy",false)){
                app.copyAttachments.add(attachmentDao3);
            }else{
                app.attachments.add(attachmentDao3);
            }
        }

        itemIds = null;
        itemIds = new String[0];
        if (hasLogs!=null && !"".equals(hasLogs)) {
            // The split takes commas only; an empty or null id list leaves itemIds as an empty
            // array.
            itemIds = hasLogs.split("[,]");
        }
        logs2.clear();
        logs2.addAll(database.getLogsForInvoice(invoiceId2));

        // Fall back to the cached logs when the database returns fewer than the invoice references
        if (logs2.size()==0||itemIds.length>logs2.size()){
            logs2.clear();
            for (int i = 0; i < itemIds.length; i++) {
                if(itemIds[i] != null) {
                    if(logsById.get(itemIds[i]) != null) {
                        logs2.add(logsById.get(itemIds[i]));
                    }
                }
            }
        }

        if (prefs.getBoolean("current_invoice_isCopy",false)){
            app.copyLogs.addAll(logs2);
        }else{
            app.logs.addAll(logs2);
        }

        if (prefs.getBoolean("current_invoice_isCopy",false)){
            sortLogsByTag(app.copyLogs);
            invoiceIds.clear();
            for (int i =0;i<app.copyLogs.size();i++){
                invoiceIds.add(app.copyLogs.get(i).getLogsID());
            }
        }else{
            sortLogsByTag(app.logs);
            invoiceIds.clear();
            for (int i =0;i<app.logs.size();i++){
                invoiceIds.add(app.logs.get(i).getLogsID());
            }
        }


        // One blank item placeholder is added per log id, so the item list length matches the log
        // list length.
        for (int i=0;i<invoiceIds.size();i++){
            ItemsDao itemsDao = new ItemsDao();
            itemsDao.setItemName("");
            itemsDao.setItemsDBID("");
            itemsDao.setHasLogs("");
            if (prefs.getBoolean("current_invoice_isCopy",false)){
                app.copyItems.add(itemsDao);
            }else{
                app.items.add(itemsDao);
            }
        }

        attachments.clear();
        if (prefs.getBoolean("current_invoice_isCopy",false)) {
            prefsEditor.putInt("currentInvoiceEditStates", 1);
            prefsEditor.commit();
            attachments.addAll(app.copyAttachments);
        }else{

            attachments.addAll(app.attachments);
        }
        // Drop attachments whose files are missing or empty
        for (int i = attachments.size() - 1; i >= 0; i--) {
            File file = new File(attachments.get(i).getImagePath());
            try {
                if (!(file.exists() && AppUtils.getFileSize(file) > 0)) {
                    attachments.remove(i);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        // Checks app.logs even in copy mode, where the copy collection was filled instead.
        if (app.logs.size()==0){
            hasLogs2 = true;
        }

        updateEditStateViews();
        refreshInvoiceView();
    }

    /**
     * Clears the folder of the invoice at index, marks it for sync (status 0, update tag 1), saves
     * it and records it in deletedInvoices.
     */
    private void moveOutOfFolder(ArrayList<InvoiceDao> invoiceDaos, int index) {

        invoiceDaos.get(index).setAccessDate(AppUtils.formatDate(new Date()));
        invoiceDaos.get(index).setSyncStatus(0);
        invoiceDaos.get(index).setUpdataTag(1);
        invoiceDaos.get(index).setBelongFolderID("");

        app.getDatabaseAccess().updateInvoice(invoiceDaos.get(index));
        deletedInvoices.add(invoiceDaos.get(index));
    }

    private boolean exportInvoice(int fileType, String fileName, String dir, int screenLayout, final AccessCallback actionCallback) {
        boolean exportSuccess = AppUtils.exportDocument(app, activity, fileType, true, fileName, sessionKey, screenLayout, actionCallback);
        return exportSuccess;
    }

    /**
     * Removes an empty download folder before and after handling. A copy asks Save / Don't save /
     * Cancel; otherwise saveInvoice3 runs directly. The dialog is asynchronous, so the second
     * cleanup runs before the user picks.
     */
    private void promptSaveOrProceed(int mode) {
        if (downloadDir!=null&&downloadDir.exists()) {
            File[] files = downloadDir.listFiles();
            if (files == null || files.length == 0) {
                downloadDir.delete();
            }
        }
        if (prefs.getBoolean("current_invoice_isCopy",false)){
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity, R.layout.dialog_items_layout, R.id.dialog_tv,
                    new String[]{activity.getResources().getString(R.string.save), activity.getResources().getString(R.string.dontsave), activity.getResources().getString(R.string.cancel)});
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            dialog.dismiss();
                            saveInvoice2(0);
                            break;
                        case 1:
                            dialog.dismiss();
                            resetInvoiceState();
                            break;
                        case 2:
                            dialog.dismiss();
                            break;
                        default:
                            break;
                    }

                }
            });
            builder.create().show();
        }else{
            saveInvoice3(mode);
        }
        if (downloadDir!=null&&downloadDir.exists()) {
            File[] files = downloadDir.listFiles();
            if (files == null || files.length == 0) {
                downloadDir.delete();
            }
        }
    }

    /**
     * Creates the PDF, download and original-image folders when storage is available; otherwise
     * only a toast is shown and downloadDir and exportFile keep their earlier values.
     */
    private void createStorageDirs(){
        if (AppUtils.isStorageAvailable()) {
            String downloadPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/download";
            String originalImagePath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto/InvoiceOriginalImage";
            String invoicePdfDir = InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/Invoices_PDF/";
            String estimatePdfDir = InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/Estimate_PDF/";
            String purchaseOrderPdfDir = InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/PurchaseOrders_PDF/";
            String creditMemoPdfDir = InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/CreditMemos_PDF/";
            File photoPathFile = new File(invoicePdfDir);
            if(!photoPathFile.exists()) {
                photoPathFile.mkdirs();
            }

            File estimmatephotoPathFile = new File(estimatePdfDir);
            if(!estimmatephotoPathFile.exists()) {
                estimmatephotoPathFile.mkdirs();
            }

            File purchaseorderphotoPathFile = new File(purchaseOrderPdfDir);
            if(!purchaseorderphotoPathFile.exists()) {
                purchaseorderphotoPathFile.mkdirs();
            }

            File creditmemophotoPathFile = new File(creditMemoPdfDir);
            if(!creditmemophotoPathFile.exists()) {
                creditmemophotoPathFile.mkdirs();
            }
            downloadDir = new File(downloadPath);
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
            exportFile = new File(originalImagePath);
            if(!exportFile.exists()) {
                exportFile.mkdirs();
            }

        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.textview_toastnosdcard), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Recomputes total, balance and status for every purchase-order row in the database and writes
     * each changed row back one at a time.
     */
    private void refreshInvoiceStatuses(){
        ArrayList<InvoiceDao> allInvoices = new ArrayList<>();
        allInvoices.addAll(app.getDatabaseAccess().getInvoicesByType("Purchase Orders"));
        ArrayList<InvoiceDao> needUpdateInvoices = new ArrayList<>();
        needUpdateInvoices.clear();
        needUpdateInvoices.clear();
        Calendar sysTime = Calendar.getInstance();
        Calendar myTime = Calendar.getInstance();
        for (int k = 0;k<allInvoices.size();k++){
            // Rows with sync status 1 are skipped and neither recomputed nor written back.
            if (allInvoices.get(k).getSyncStatus()!=1){
                double paidMoney2 = 0.00;
                if (allInvoices.get(k).getPaidNum()!=null&&!"".equals(allInvoices.get(k).getPaidNum())){
                    paidMoney2 = AppUtils.parseAmount((allInvoices.get(k).getPaidNum()));
                }
                double totaltax = 0.00;
                double withHoldingMoney2= 0.00;
                // Tax types other than 1, 2 and 3 leave both tax and withholding at zero.
                switch (allInvoices.get(k).getInvTaxType()){
                    case 1:
                        // Inclusive taxes are already inside the subtotal, so only a tax not
                        // marked "YES" is added to the total.
                        if (!"YES".equals(allInvoices.get(k).getFirstInvoiceTaxInclusive())) {
                            totaltax = allInvoices.get(k).getInvTaxOneTotal();
                        }else{
                            totaltax = 0.00;
                        }
                        if (allInvoices.get(k).getInvUseSubTaxTwo()==1&&!"YES".equals(allInvoices.get(k).getSecondInvoiceTaxInclusive())){
                            totaltax = totaltax + allInvoices.get(k).getInvTaxTwoTotal();
                        }
                        if (allInvoices.get(k).getInvUseWithHolding()==1&&allInvoices.get(k).getWithHoldingMoney()!=null&&!"".equals(allInvoices.get(k).getWithHoldingMoney())){
                            withHoldingMoney2 = AppUtils.parseAmount(allInvoices.get(k).getWithHoldingMoney());
                        }else{
                            withHoldingMoney2 = 0.00;
                        }
                        break;
                    case 2:
                        // Type 2 treats the deducted tax total as a reduction, so it is negated
                        // and withholding is ignored.
                        totaltax = -allInvoices.get(k).getInvDeductedTaxTotal();
                        withHoldingMoney2 = 0.00;
                        break;
                    case 3:
                        // For per-item tax, the item tax total is added only when it is not
                        // inclusive (flag 0); inclusive tax is already part of the subtotal.
                        if (allInvoices.get(k).getInvPerItemInclusive()==0){
                            totaltax = allInvoices.get(k).getInvPerItemTaxTotal();
                        }else{
                            totaltax = 0.00;
                        }
                        break;
                }
                double creditM2 = 0.00;
                if (allInvoices.get(k).getCreditMoney()!=null&&!"".equals(allInvoices.get(k).getCreditMoney())){
                    creditM2 = AppUtils.parseAmount(allInvoices.get(k).getCreditMoney());
                }
                double shippingNum = 0.00;
                if (prefs.getBoolean("setting_shippingfields", false)) {
                    if (allInvoices.get(k).getShippingMoney()!=null) {
                        shippingNum = AppUtils.parseAmount( allInvoices.get(k).getShippingMoney());
                    }
                }
                // Total is subtotal plus the tax for the tax type, minus the rounded discount,
                // plus shipping when shipping fields are enabled. Example: subtotal 100.00,
                // exclusive tax 8.00, discount 5.00, shipping 2.00 gives 105.00.
                double editTotal = (AppUtils.parseAmount(allInvoices.get(k).getSubTotalNum())) + totaltax - AppUtils.roundAmount(AppUtils.toDouble(allInvoices.get(k).getDiscount())) + shippingNum;

                String myStatus2 = allInvoices.get(k).getStatus();
                // Balance subtracts withholding, credit and paid amounts from the total; with
                // total 105.00, credit 10.00 and paid 50.00 the balance is 45.00.
                double balanceM2= editTotal - withHoldingMoney2 - creditM2 - paidMoney2;

                // Status is recomputed only for rows whose type is "Invoice"; other types keep
                // their stored status but still get new total and balance values.
                if ("Invoice".equals( allInvoices.get(k).getInvoiceType())){
                    // A rounded balance of zero or below means Paid; a positive balance reopens an
                    // invoice marked Paid before the due date check runs.
                    if (AppUtils.roundAmount(balanceM2)>0){
                        if ("Paid".equals(myStatus2)){
                            myStatus2="Open";
                        }
                    }else{
                        myStatus2="Paid";
                    }
                    if (!"Paid".equals(myStatus2)){
                        myTime.setTime(AppUtils.parseDate(allInvoices.get(k).getDueDate()));
                        // Still open while the due date has not passed or falls on the current day
                        if (myTime.getTimeInMillis()>sysTime.getTimeInMillis() || myTime.getTimeInMillis() == sysTime.getTimeInMillis() ||(sysTime.getTimeInMillis()/3600/24/1000 - myTime.getTimeInMillis()/3600/24/1000==0) ){
                            myStatus2 = "Open";
                        }else {
                            myStatus2 = "Overdue";
                        }
                    }
                }
                allInvoices.get(k).setTotalMoney(AppUtils.formatAmount(editTotal));
                allInvoices.get(k).setBalanceDue(AppUtils.formatAmount(balanceM2));
                allInvoices.get(k).setStatus(myStatus2);
                needUpdateInvoices.add(allInvoices.get(k));
            }

        }

        for (InvoiceDao invoiceDao :needUpdateInvoices){
            app.getDatabaseAccess().updateInvoice(invoiceDao);
        }
    }

    /**
     * All paths are built under InvoiceFiles.getStorageRoot(app). Each folder is created only when it is
     * missing, and the result of mkdirs is not checked.
     */
    private void createStorageDirectories() {
        downloadPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/download";
        invoicesPdfPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/Invoices_PDF/";
        estimatesPdfPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/Estimate_PDF/";
        purchaseOrdersPdfPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/PurchaseOrders_PDF/";

        creditMemosPdfPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/CreditMemos_PDF/";
        invoiceOriginalImagePath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto/InvoiceOriginalImage/";
        downloadDir2 = new File(downloadPath);
        if (!downloadDir2.exists()) {
            downloadDir2.mkdirs();
        }
        invoicesPdfDir = new File(invoicesPdfPath);
        if (!invoicesPdfDir.exists()) {
            invoicesPdfDir.mkdirs();
        }
        estimatesPdfDir = new File(estimatesPdfPath);
        if (!estimatesPdfDir.exists()) {
            estimatesPdfDir.mkdirs();
        }
        purchaseOrdersPdfDir = new File(purchaseOrdersPdfPath);
        if (!purchaseOrdersPdfDir.exists()) {
            purchaseOrdersPdfDir.mkdirs();
        }
        creditMemosPdfDir = new File(creditMemosPdfPath);
        if (!creditMemosPdfDir.exists()) {
            creditMemosPdfDir.mkdirs();
        }
        cacheDir = new File(invoiceOriginalImagePath);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * The same list instance is cleared and refilled instead of replaced. The adapter is built
     * once with this list, and later refreshes only notify it.
     */
    private void refreshClientList() {
        clients.clear();
        clients.addAll(database.getAllClients());
        sortClientsByAccessDate(clients);
        if (clientAdapter == null) {
            clientAdapter = new ClientListAdapter(activity, clients, prefs, this, 6);
            clientListView.setAdapter(clientAdapter);
        } else {
            clientAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The adapter is built with the taxType in effect at that time. Later refreshes reuse it and
     * do not pass a new taxType.
     */
    private void refreshItemList() {
        itemList.clear();
        itemList.addAll(database.getAllItems());
        sortItemsByName(itemList);
        if (itemAdapter == null) {
            itemAdapter = new ItemListAdapter(activity, itemList, prefs, app, attachmentDialog, taxType);
            itemListView.setAdapter(itemAdapter);
        } else {
            itemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Nothing happens when no invoices are selected. Each selected invoice is removed from its
     * folder, marked unsynced (status 0, update tag 1) and saved. Only then is the batch synced
     * and message 0 sent.
     */
    private void markInvoicesForSync() {
        if (selectedInvoices.size() > 0) {
            for (int i = 0; i < selectedInvoices.size(); i++) {
                selectedInvoices.get(i).setAccessDate(AppUtils.formatAccessDate(new Date()));
                selectedInvoices.get(i).setSyncStatus(0);
                selectedInvoices.get(i).setUpdataTag(1);
                selectedInvoices.get(i).setBelongFolderID("");
                database.updateInvoice(selectedInvoices.get(i));
            }

            SyncManager.uploadInvoices(prefs, selectedInvoices, app);

            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Saves the document being edited and queues it for sync. A syncStatus of 2 skips every gate:
     * the saving/loading check, the client check and the empty-lines check. Any other status saves
     * only while loading and not saving, and only when a client and at least one line exist.
     */
    private void saveInvoice3(int syncStatus) {
        if (syncStatus == 2 || (!isSaving && isLoading)) {
            if (syncStatus != 2 && !hasClient) {
                DialogUtils.showMissingFieldDialog(activity,
                        activity.getResources().getString(R.string.client));
            } else if (syncStatus == 2 || logs.size() != 0) {
                InvoiceDao newInvoice = new InvoiceDao();
                newInvoice.setInvoiceID(invoiceId2);
                newInvoice.setObjectId(objectId);

                newInvoice.setSubTotalNum(AppUtils.formatAmount(subTotal));

                newInvoice.setDueDate(dueDate);

                newInvoice.setDiscount(AppUtils.formatAmount(discount));

                newInvoice.setDiscountPercent(AppUtils.formatAmount(discountPercent));

                newInvoice.setMyCompoundTaxAbbr(compoundTaxAbbr);
                // "Credit Memos" is stored as "CreditMemos". The type checks below accept either
                // spelling.
                if ("Credit Memos".equals(invoiceType)) {
                    newInvoice.setInvoiceType("CreditMemos");
                } else {
                    newInvoice.setInvoiceType(invoiceType);
                }
                newInvoice.setMySingleTaxAbbr(singleTaxAbbr);

                newInvoice.setIsSent(sentFlag);
                String indicate = "";
                if ("Invoice".equals(invoiceType)) {
                    int termIndex = -1;
                    // The loop keeps the last matching index. If no term label matches, termIndex
                    // stays -1, and that value is passed to getTermDays.
                    for (int i = 0; i < AppUtils.getTermsArray(activity).length; i++) {
                        if (AppUtils.getTermLabel(activity, invoiceTerms).equals(AppUtils.getTermsArray(activity)[i])) {
                            termIndex = i;
                        }
                    }
                    newInvoice.setInvoiceTerms("" + AppUtils.getTermDays(termIndex));
                    newInvoice.setStatus(status);
                    // Both sides are parsed from numbers, and the total is first formatted. A paid
                    // amount equal to or above the formatted total forces the status "Paid",
                    // whatever status held before.
                    if (Double.valueOf(paidAmount) >= Double.valueOf(AppUtils.formatAmount(totalMoney))) {
                        newInvoice.setStatus("Paid");
                    }
                    indicate = "INV ";
                } else if ("Estimates".equals(invoiceType)) {
                    newInvoice.setInvoiceTerms("0");
                    newInvoice.setStatus(status);
                    indicate = "EST ";
                } else if ("Purchase Orders".equals(invoiceType)) {
                    newInvoice.setInvoiceTerms("0");
                    newInvoice.setStatus(status);
                    indicate = "PO ";
                } else if ("Credit Memos".equals(invoiceType) || "CreditMemos".equals(invoiceType)) {
                    newInvoice.setInvoiceTerms("0");
                    newInvoice.setStatus(status);
                    indicate = "CM ";
                }
                // The item map is reloaded from the database on each save, so the insert-or-update
                // choice below reflects the rows stored now.
                itemsById.clear();
                itemsById.putAll(database.getItemsMap());
                deletedItems.clear();
                deletedLogs2.clear();
                billedExpenses.clear();
                billedTimes.clear();
                deletedPayHistories.clear();

                // Lines without a name or rate are not written as items. They still go through the
                // log loop below.
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getItemName() != null && items.get(i).getItemRate() != null) {
                        boolean hasItem = itemsById.get(items.get(i).getItemsDBID()) != null;
                        if (hasItem) {
                            database.updateItem(items.get(i));
                        } else {
                            items.get(i).setDataCreationVersion(AppUtils.getAppVersion(activity));
                            database.insertItem(items.get(i));
                        }
                    }
                }

                // Time and expense entries referenced by the lines are marked as billed to this document
                String logIdString = "";
                // logs and items are read by the same index i, so items must hold at least as many
                // entries as logs, in the same order. The item at position i supplies the time or
                // expense IDs for the log at position i.
                for (int i = 0; i < logs.size(); i++) {
                    if (logs.get(i).getLogStatus() != null && ("Time".equals(logs.get(i).getLogStatus()) || "Expense".equals(logs.get(i).getLogStatus()))) {
                        if ("Time".equals(logs.get(i).getLogStatus())) {
                            for (int t = 0; t < timeEntries.size(); t++) {
                                // A time entry is billed only when its ID equals the line's item
                                // ID and it has no client or no invoice number yet. This keeps an
                                // entry already billed to another document from being taken over.
                                if (items.get(i).getItemsDBID() != null && !"".equals(items.get(i).getItemsDBID())
                                        && (timeEntries.get(t).getTimeID().equals(items.get(i).getItemsDBID()))
                                        && (timeEntries.get(t).getWhichClient() == null || "".equals(timeEntries.get(t).getWhichClient()) || timeEntries.get(t).getInvoiceNum() == null || "".equals(timeEntries.get(t).getInvoiceNum()))
                                        ) {

                                    timeEntries.get(t).setWhichClient(whoHas);
                                    timeEntries.get(t).setTimeClientCompanyName(clientCompanyName2);
                                    timeEntries.get(t).setWhichInvoiceID(invoiceId2);
                                    timeEntries.get(t).setStatus("Billed");
                                    timeEntries.get(t).setUpdataTag(1);
                                    timeEntries.get(t).setAccessDate(AppUtils.formatAccessDate(new Date()));
                                    // The stored invoice number is the type prefix plus the
                                    // trimmed number, for example "PO " + "0012" gives "PO 0012".
                                    // The prefix stays empty for any type not matched above.
                                    timeEntries.get(t).setInvoiceNum(indicate + invoiceNumberView.getText().toString().trim());
                                    database.updateTime(timeEntries.get(t));
                                    billedTimes.add(timeEntries.get(t));

                                }
                            }
                        } else if ("Expense".equals(logs.get(i).getLogStatus())) {
                            if (items.get(i).getItemsDBID() != null && !"".equals(items.get(i).getItemsDBID())) {
                                // For an expense line, the item ID holds comma-separated expense
                                // IDs. For example, "a,b" bills both expense a and expense b.
                                // Empty pieces, such as the one from a trailing comma, are
                                // skipped.
                                String[] exp = items.get(i).getItemsDBID().split(",");
                                for (int n = 0; exp.length > n; n++) {
                                    for (int e = 0; e < expenses.size(); e++) {
                                        if (exp[n] != null
                                                && !"".equals(exp[n])
                                                && (expenses.get(e).getExpenseID().equals(exp[n]))
                                                && (expenses.get(e).getWhichClient() == null || "".equals(expenses.get(e).getWhichClient()) || expenses.get(e).getInvNum() == null || "".equals(expenses.get(e).getInvNum()))) {
                                            expenses.get(e).setWhichClient(whoHas);
                                            expenses.get(e).setExpClientCompanyName(clientCompanyName2);
                                            expenses.get(e).setWhichInvoiceID(invoiceId2);
                                            expenses.get(e).setStatus("Billed");
                                            expenses.get(e).setUpdataTag(1);
                                            expenses.get(e).setAccessDate(AppUtils.formatAccessDate(new Date()));
                                            expenses.get(e).setInvNum(indicate + invoiceNumberView.getText().toString().trim());
                                            database.updateExpense(expenses.get(e));
                                            billedExpenses.add(expenses.get(e));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // logsById is only read here, never filled. Whether a log counts as existing
                    // depends on what the map held before this call.
                    boolean hasLog = logsById.get(logs.get(i).getLogsID()) != null;
                    logs.get(i).setBelongInvoiceID(invoiceId2);

                    if (hasLog) {
                        // The sort tag is the line's current position, so saving keeps the
                        // on-screen order of the lines.
                        logs.get(i).setSortTag(i + "");
                        logs.get(i).setAccessDate(AppUtils.formatAccessDate(new Date()));
                        logs.get(i).setUpdataTag(1);

                        // A stored log with an empty ID is deleted and inserted again under a
                        // newly generated ID. This happens before the ID is added to logIdString,
                        // so the invoice never lists an empty log ID.
                        if (logs.get(i).getLogsID().equals("")) {
                            database.deleteLog(logs.get(i));
                            logs.get(i).setLogsID(app.generateUuid());
                            logs.get(i).setUpdataTag(1);
                            logs.get(i).setDataCreationVersion(AppUtils.getAppVersion(activity));
                            database.insertLog(logs.get(i));
                        } else {
                            database.updateLog(logs.get(i));
                        }
                    } else {
                        logs.get(i).setDataCreationVersion(AppUtils.getAppVersion(activity));
                        database.insertLog(logs.get(i));
                    }
                    deletedLogs2.add(logs.get(i));
                    // Each log ID is followed by a comma, so the list ends with one. For example,
                    // IDs x and y give "x,y,".
                    logIdString = logIdString + logs.get(i).getLogsID() + ",";
                }
                newInvoice.setHasLogs(logIdString);
                newInvoice.setCreateDate(createDate);
                newInvoice.setInvoiceNum(invoiceNumberView.getText().toString().trim());

                for (int i = 0; i < attachments.size(); i++) {
                    File original = new File(attachments.get(i).getImagePath());
                    if (ParseUser.getCurrentUser() == null) {
                        invoicePhotoDir = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto";
                    }
                    // Attachments are renamed to <invoiceID>_<index>_.jpg inside the photo
                    // directory. When no Parse user is signed in, the directory is reset to the
                    // local invoicesPhoto folder. A file already at the target path is left alone.
                    File actual = new File(invoicePhotoDir + "/" + newInvoice.getInvoiceID() + "_" + i + "_" + ".jpg");

                    if (original.exists() && !original.getPath().equals(actual.getPath())) {
                        original.renameTo(actual);
                        attachments.get(i).setImagePath(actual.getPath());
                    }
                    // Only the first four attachments are copied onto the invoice's image fields.
                    // Any attachments after those are renamed but not recorded here.
                    switch (i) {
                        case 0:
                            newInvoice.setInvoiceImage0(attachments.get(i).getImagePath());
                            newInvoice.setImageZeroName(attachments.get(i).getImageName());
                            newInvoice.setImageZeroDescription(attachments.get(i).getImageDescription());
                            break;
                        case 1:
                            newInvoice.setInvoiceImage1(attachments.get(i).getImagePath());
                            newInvoice.setImageOneName(attachments.get(i).getImageName());
                            newInvoice.setImageOneDescription(attachments.get(i).getImageDescription());
                            break;
                        case 2:
                            newInvoice.setInvoiceImage2(attachments.get(i).getImagePath());
                            newInvoice.setImageTwoName(attachments.get(i).getImageName());
                            newInvoice.setImageTwoDescription(attachments.get(i).getImageDescription());
                            break;
                        case 3:
                            newInvoice.setInvoiceImage3(attachments.get(i).getImagePath());
                            newInvoice.setImageThreeName(attachments.get(i).getImageName());
                            newInvoice.setImageThreeDescription(attachments.get(i).getImageDescription());
                            break;
                    }
                }
                String payString = "";
                // Every payment history ID is joined with a trailing comma. Each history is also
                // passed to the sync call.
                for (int i = 0; i < payHistories.size(); i++) {
                    payString = payString + payHistories.get(i).getPayHistoryID() + ",";
                    deletedPayHistories.add(payHistories.get(i));
                }
                newInvoice.setHasPayHistorys(payString);
                newInvoice.setSyncStatus(syncStatus);
                newInvoice.setUpdatedAt(updatedAt2);
                newInvoice.setMySingleTaxNum(AppUtils.formatTaxRate(singleTaxRate));
                newInvoice.setMycompoundTaxNum(AppUtils.formatTaxRate(compoundTaxRate));
                // A tax type of 0 is saved as 4. The field itself is changed, so the rest of this
                // fragment sees 4 from now on.
                if (taxType == 0) {
                    taxType = 4;
                }
                newInvoice.setInvTaxType(taxType);
                if (useSubTaxTwo) {
                    newInvoice.setInvUseSubTaxTwo(1);
                } else {
                    newInvoice.setInvUseSubTaxTwo(0);
                }
                if (useWithHolding) {
                    newInvoice.setInvUseWithHolding(1);
                } else {
                    newInvoice.setInvUseWithHolding(0);
                }
                if (perItemInclusive) {
                    newInvoice.setInvPerItemInclusive(1);
                } else {
                    newInvoice.setInvPerItemInclusive(0);
                }
                newInvoice.setInvTaxOneTotal(taxOneTotal);
                newInvoice.setInvTaxTwoTotal(taxTwoTotal);
                newInvoice.setInvDeductedAbbr(deductedAbbr);
                newInvoice.setInvDeductedTax(deductedTax);
                newInvoice.setInvDeductedTaxTotal(deductedTaxTotal);
                newInvoice.setInvPerItemTaxTotal(perItemTaxTotal);
                newInvoice.setAccessDate(AppUtils.formatAccessDate(new Date()));
                newInvoice.setCreditMoney(AppUtils.formatAmount(creditMoney));
                newInvoice.setWithHoldingTax(AppUtils.formatTaxRate(withHoldingTax));
                newInvoice.setWithHoldingMoney(AppUtils.formatAmount(withHoldingMoney));
                newInvoice.setBelongFolderID(folderId);
                newInvoice.setShippingMoney(AppUtils.formatAmount(shippingMoney));
                newInvoice.setShipDate(shipDate);
                newInvoice.setShipTracking(shipTracking);
                newInvoice.setShipVia(shipVia);
                newInvoice.setShipFOB(shipFob);
                newInvoice.setSortDate(sortDate);
                newInvoice.setFirstInvoiceTaxInclusive(firstTaxInclusive);
                newInvoice.setSecondInvoiceTaxInclusive(secondTaxInclusive);
                newInvoice.setNote(noteView.getText().toString().trim());
                newInvoice.setBalanceDue(AppUtils.formatAmount(balanceDue));
                newInvoice.setPaidNum(AppUtils.formatAmount(paidAmount));
                newInvoice.setSentStatus(sentStatus);
                newInvoice.setSmsSentStatus(smsSentStatus);
                newInvoice.setConstantCreateDate(constantCreateDate);
                newInvoice.setInCompanys(inCompanys);
                newInvoice.setWhoHas(whoHas);
                newInvoice.setTotalMoney(AppUtils.formatAmount(totalMoney));

                newInvoice.setUpdataTag(1);
                if (invoiceSign != null && !"".equals(invoiceSign)) {
                    File original = new File(invoiceSign);
                    // The signature is moved into photoPath unless its path already contains
                    // photoPath. With no signed-in user, the local invoicesPhoto folder is used
                    // either way. The file becomes <invoiceID>_sign.png.
                    if (!(invoiceSign.contains(photoPath))) {
                        photoPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto";
                    }
                    if (ParseUser.getCurrentUser() == null) {
                        photoPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto";
                    }
                    File actual = new File(photoPath + "/" + newInvoice.getInvoiceID() + "_sign.png");
                    if (original.exists() && !original.getPath().equals(actual.getPath())) {
                        original.renameTo(actual);
                        invoiceSign = actual.getPath();
                    }
                }
                newInvoice.setInvoiceSign(invoiceSign);
                // Client contact and address fields are copied onto the invoice only when a client
                // object is held. Otherwise those fields keep their defaults.
                if (client != null) {
                    newInvoice.setBelongClientID(client.getClientDBID());
                    newInvoice.setInvoiceClientCompanyName(client.getCompany());
                    newInvoice.setInvoiceClientContactName(client.getContactName());
                    newInvoice.setInvoiceClientPhoneStr(client.getNowPhone());
                    newInvoice.setInvoiceClientMobileStr(client.getNowMobile());
                    newInvoice.setInvoiceClientFaxStr(client.getFax());
                    newInvoice.setInvoiceClientWebsiteStr(client.getWebsite());
                    newInvoice.setInvoiceClientEmailStr(client.getEmail());
                    newInvoice.setInvoiceClientBillingAreaAddress(client.getBillingAreaAddress());
                    newInvoice.setInvoiceClientBillingCityAddress(client.getBillingCityAddress());
                    newInvoice.setInvoiceClientBillingCountryAddress(client.getBillingCountryAddress());
                    newInvoice.setInvoiceClientShippingName(client.getShippingTo());
                    newInvoice.setInvoiceClientShippingAreaAddress(client.getShippingAreaAddress());
                    newInvoice.setInvoiceClientShippingCityAddress(client.getShippingCityAddress());
                    newInvoice.setInvoiceClientShippingCounrtyAddress(client.getShippingCounrtyAddress());
                    newInvoice.setInvoiceClientNoteStr(client.getNote());
                }
                newInvoice.setDataUpdateVersion(dataUpdateVersion);
                newInvoice.setDataCreationVersion(dataCreationVersion);
                // The invoice is written through updateInvoice, even for one built fresh here. It
                // is then sent for sync together with the logs, items, billed entries and payment
                // histories collected above.
                database.updateInvoice(newInvoice);
                SyncManager.uploadInvoiceWithDetails(prefs, newInvoice, deletedLogs2, deletedItems, billedExpenses, billedTimes, deletedPayHistories, app);

                // The in-memory lines and attachments are cleared, and the edit state in
                // preferences goes back to 0, only after the database write and the sync call.
                logs.clear();
                items.clear();
                attachments.clear();
                prefsEditor.putInt("currentInvoiceEditStates", 0);
                prefsEditor.commit();
                // Clearing isLoading blocks any later save with a status other than 2 until
                // loading sets it again.
                isLoading = false;
                resetLayout();

                savedInvoiceId = newInvoice.getInvoiceID();
                // The action icon is disabled and hidden once the document is saved.
                actionIcon.setEnabled(false);
                actionIcon.setVisibility(View.GONE);
                updateFolderViews();

            } else {
                DialogUtils.showMissingFieldDialog(activity,
                        activity.getResources().getString(R.string.item));
            }
        }
    }

    /**
     * Writes the client form back over the client at clientIndex. Sync status, DB ID, object ID,
     * updatedAt and version fields are copied from the stored client, so the update and upload
     * target the same record. clients must have an entry at clientIndex, or the get calls throw.
     */
    private void updateClientFromForm() {
        ClientDao clientDao = new ClientDao();
        // Transfer the form data back to the clientDao object
        int selected = -1;
        // Finds the terms entry whose text matches the field. If nothing matches, selected stays
        // -1 and that value is passed to getTermsValue. When labels repeat, the last match wins.
        for (int index = 0; index < AppUtils.getTermsArray(activity).length; index++) {
            if (termEditText.getText().toString().trim().equals(AppUtils.getTermsArray(activity)[index])) {
                selected = index;
            }
        }
        clientDao.setTerms("" + AppUtils.getTermsValue(selected));
        clientDao.setContactName(contactNameEdit.getText().toString().trim());
        clientDao.setBillingAreaAddress(address1Edit.getText().toString().trim());
        clientDao.setBillingCityAddress(address2Edit.getText().toString().trim());
        clientDao.setShippingCounrtyAddress(shipping3Edit.getText().toString().trim());
        clientDao.setAccessDate(AppUtils.formatDate(new Date()));
        clientDao.setNote(noteEdit.getText().toString().trim());
        clientDao.setIsDelete(0);
        clientDao.setNowPhone(phoneEdit.getText().toString().trim());
        clientDao.setNowMobile(mobileEdit.getText().toString().trim());
        clientDao.setShippingAreaAddress(searchEdit.getText().toString().trim());
        clientDao.setBillingCountryAddress(address3Edit.getText().toString().trim());
        clientDao.setWebsite(websiteEdit.getText().toString().trim());
        clientDao.setShippingCityAddress(shipping2Edit.getText().toString().trim());
        clientDao.setEmail(emailEdit.getText().toString().trim());
        clientDao.setCompany(clientBillingNameEdit.getText().toString().trim());
        clientDao.setFax(faxEdit.getText().toString().trim());
        clientDao.setShippingTo(shippingToEdit.getText().toString().trim());
        // The update tag of 1 flags the record as changed for sync before it is saved and
        // uploaded.
        clientDao.setUpdataTag(1);
        clientDao.setSyncStatus(clients.get(clientIndex).getSyncStatus());
        clientDao.setClientDBID(clients.get(clientIndex).getClientDBID());
        clientDao.setObjectId(clients.get(clientIndex).getObjectId());
        clientDao.setUpdatedAt(clients.get(clientIndex).getUpdatedAt());
        clientDao.setDataCreationVersion(clients.get(clientIndex).getDataCreationVersion());
        clientDao.setDataUpdateVersion(clients.get(clientIndex).getDataUpdateVersion());

        // Update the database with the client's info.
        app.getDatabaseAccess().updateClient(clientDao);

        // Upload follows the local update, so the synced copy carries the same fields that were
        // just stored.
        SyncManager.uploadClient(clientDao, app);
        showClientDetails(clientDao);

        refreshClientList();

    }

    /**
     * Applies the "currentInvoiceEditStates" preference. A value of 0 gives a read-only view with
     * controls disabled and black amounts; 1 gives an editable view with "sent"-coloured amounts.
     * Any other value leaves the views unchanged.
     */
    private void updateEditStateViews() {
        if (prefs.getInt("currentInvoiceEditStates", 0) == 0) {
            actionIcon.setEnabled(false);
            actionIcon.setVisibility(View.GONE);
            startDateLayout.setVisibility(View.GONE);
            bottomLayout3.setVisibility(View.GONE);
            contentLayout.setEnabled(false);
            dateView.setEnabled(false);

            addClientLayout.setEnabled(false);
            addItemLayout.setEnabled(false);
            scanCodeButton.setEnabled(false);
            vatLayout.setEnabled(false);
            tax2Layout.setEnabled(false);
            deductedLayout.setEnabled(false);
            perItemLayout.setEnabled(false);
            businessLayout.setEnabled(false);
            addAttachmentLayout.setEnabled(false);
            discountLayout.setEnabled(false);
            discountCancelButton.setEnabled(false);
            shippingLayout.setEnabled(false);
            withholdingLayout.setEnabled(false);

            creditLayout.setEnabled(false);
            creditCancelButton.setEnabled(false);
            addClientOrItemsLayout.setEnabled(false);
            recyclerView.setEnabled(false);
            itemsRecyclerView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            addAttachmentLayout.setVisibility(View.GONE);
            addItemLayout.setVisibility(View.GONE);
            noteImage.setVisibility(View.GONE);
            discountAddIcon.setVisibility(View.GONE);
            discountApplied = 0;
            // The discount row shows only when the discount amount is positive and the percent is
            // not negative. A zero discount hides it.
            if (Double.valueOf(discountPercent) >= 0 && Double.valueOf(discount) > 0) {
                discountLayout.setVisibility(View.VISIBLE);
            } else {
                discountLayout.setVisibility(View.GONE);
            }

            // In read-only mode discountApplied takes the raw discount even when the row is
            // hidden. In edit mode it is set only inside the positive-discount branch.
            discountApplied = Double.valueOf(discount);
            discountNameText.setText(activity.getResources().getString(R.string.discount) + "(" + AppUtils.formatDiscountPercent(discountPercent) + "%)");
            discountRateText.setText(AppUtils.formatCurrency(
                    prefs.getString("setting_currency", "$"),
                    AppUtils.formatAmount(discount)));

            secondTaxAmount.setText(AppUtils.formatCurrency(
                    prefs.getString("setting_currency", "$")
                    , AppUtils.formatAmount(withHoldingMoney)));
            invoiceEditText.setText("(" + AppUtils.formatTaxRate(withHoldingTax) + "%)");
            // Credit appears only when it is non-zero, so negative credit amounts are still shown.
            if (Double.valueOf(creditMoney) == 0) {
                creditLayout.setVisibility(View.GONE);
            } else {
                creditLayout.setVisibility(View.VISIBLE);
            }
            creditAmountText.setText(AppUtils.formatCurrency(
                    prefs.getString("setting_currency", "$")
                    , AppUtils.formatAmount(creditMoney)));
            headerLayout.setBackgroundColor(getResources().getColor(R.color.draft));

            discountCancelButton.setVisibility(View.INVISIBLE);
            creditCancelButton.setVisibility(View.INVISIBLE);
            discountRateText.setTextColor(activity.getResources().getColor(R.color.black));
            shippingView.setTextColor(activity.getResources().getColor(R.color.black));
            tax1Amount.setTextColor(activity.getResources().getColor(R.color.black));
            tax2Amount.setTextColor(activity.getResources().getColor(R.color.black));
            deductedRateText.setTextColor(activity.getResources().getColor(R.color.black));
            perItemRateText.setTextColor(activity.getResources().getColor(R.color.black));
            secondTaxAmount.setTextColor(activity.getResources().getColor(R.color.black));
            creditAmountText.setTextColor(activity.getResources().getColor(R.color.black));
        } else if (prefs.getInt("currentInvoiceEditStates", 0) == 1) {
            discountApplied = 0;
            if (Double.valueOf(discountPercent) >= 0 && Double.valueOf(discount) > 0) {
                discountApplied = Double.valueOf(discount);
                discountLayout.setVisibility(View.VISIBLE);
                discountNameText.setText(activity.getResources().getString(R.string.discount) + "(" + AppUtils.formatDiscountPercent(discountPercent) + "%)");
                discountRateText.setText(AppUtils.formatCurrency(
                        prefs.getString("setting_currency", "$"),
                        AppUtils.formatAmount(discount)));
            } else {
                discountAddIcon.setVisibility(View.VISIBLE);
                discountLayout.setVisibility(View.GONE);
                // Without a discount the amount reads as the currency symbol plus "0.00", e.g.
                // "$0.00".
                discountRateText.setText(prefs.getString("setting_currency", "$") + "0.00");
            }
            secondTaxAmount.setText(AppUtils.formatCurrency(
                    prefs.getString("setting_currency", "$")
                    , AppUtils.formatAmount(withHoldingMoney)));
            invoiceEditText.setText("(" + AppUtils.formatTaxRate(withHoldingTax) + "%)");
            if (Double.valueOf(creditMoney) == 0) {
                creditLayout.setVisibility(View.GONE);
            } else {
                creditLayout.setVisibility(View.VISIBLE);
            }
            creditAmountText.setText(AppUtils.formatCurrency(
                    prefs.getString("setting_currency", "$")
                    , AppUtils.formatAmount(creditMoney)));
            actionIcon.setEnabled(true);
            actionIcon.setVisibility(View.VISIBLE);
            startDateLayout.setVisibility(View.VISIBLE);
            bottomLayout3.setVisibility(View.GONE);
            contentLayout.setEnabled(true);
            dateView.setEnabled(true);
            addClientLayout.setEnabled(true);
            addItemLayout.setEnabled(true);
            scanCodeButton.setEnabled(true);
            vatLayout.setEnabled(true);
            tax2Layout.setEnabled(true);
            deductedLayout.setEnabled(true);
            perItemLayout.setEnabled(true);
            businessLayout.setEnabled(true);
            addAttachmentLayout.setEnabled(true);
            discountLayout.setEnabled(true);
            discountCancelButton.setEnabled(true);
            shippingLayout.setEnabled(true);
            withholdingLayout.setEnabled(true);

            creditLayout.setEnabled(true);
            creditCancelButton.setEnabled(true);
            addClientOrItemsLayout.setEnabled(true);
            recyclerView.setEnabled(true);
            recyclerView.setVisibility(View.VISIBLE);
            itemsRecyclerView.setVisibility(View.GONE);
            // Four attachments is the point where the add-attachment button is hidden. Any other
            // count, including more than four, shows it again.
            if (attachments != null){
                if (attachments.size() == 4) {
                    addAttachmentLayout.setVisibility(View.GONE);
                } else {
                    addAttachmentLayout.setVisibility(View.VISIBLE);
                }
            }
            addItemLayout.setVisibility(View.VISIBLE);
            noteImage.setVisibility(View.VISIBLE);
            headerLayout.setBackgroundColor(getResources().getColor(R.color.draft));

            discountCancelButton.setVisibility(View.VISIBLE);
            creditCancelButton.setVisibility(View.VISIBLE);
            discountRateText.setTextColor(activity.getResources().getColor(R.color.sent));
            tax1Amount.setTextColor(activity.getResources().getColor(R.color.sent));
            tax2Amount.setTextColor(activity.getResources().getColor(R.color.sent));
            deductedRateText.setTextColor(activity.getResources().getColor(R.color.sent));
            perItemRateText.setTextColor(activity.getResources().getColor(R.color.sent));
            shippingView.setTextColor(activity.getResources().getColor(R.color.sent));
            secondTaxAmount.setTextColor(activity.getResources().getColor(R.color.sent));
            creditAmountText.setTextColor(activity.getResources().getColor(R.color.sent));
        }

    }

    /**
     * Options are indexed in display order: 0 saves via saveInvoice(0), 1 discards changes, and 2
     * only closes the dialog.
     */
    private void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setAdapter(new ArrayAdapter<String>(activity, R.layout.dialog_items_layout,
                        R.id.dialog_tv,
                        new String[]{activity.getResources().getString(R.string.save),
                                activity.getResources().getString(R.string.dontsave),
                                activity.getResources().getString(R.string.cancel)}),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which != 0) {
                            if (which != 1) {
                                if (which == 2) {
                                    dialog.dismiss();
                                }
                            } else {
                                dialog.dismiss();
                                PurchaseOrdersFragment_pad.this.clearInvoiceState();
                            }
                        } else {
                            dialog.dismiss();
                            PurchaseOrdersFragment_pad.this.saveInvoice(0);
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * canClick guards against repeated taps. If no app handles mailto, the user sees a toast
     * instead of a crash.
     */
    private void sendMail() {
        if (AppUtils.canClick()) {
            // The address comes from the displayed client email text. An empty text still opens a
            // compose screen with no recipient.
            String mailto = "mailto:"+ clientDetailEmail.getText().toString().trim();
            try {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse(mailto));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, activity.getResources().getString(R.string.cannofindmail), Toast.LENGTH_LONG).show();
                e.printStackTrace();

            }
        }

    }

    /**
     * Builds one ACTION_SEND_MULTIPLE intent per installed mail-like app, then offers them in one
     * chooser titled "Export".
     */
    @SuppressLint("DefaultLocale")
    private void shareWithEmailApps() {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);

        intent.putExtra(
                Intent.EXTRA_SUBJECT,
                "Tinyinvoice_"
        );

        intent.setType("application/pdf");

        // Store final email intents
        List<Intent> targetedShareIntents = new ArrayList<>();

        // The query uses the generic PDF intent only to list candidate apps. Each candidate gets
        // its own intent below. If the list is empty, nothing happens and no toast is shown.
        List<ResolveInfo> resInfo = activity.getPackageManager().
                queryIntentActivities(intent, 0);

        if (!resInfo.isEmpty()) {

            for (ResolveInfo info : resInfo) {

                // Create intent per app
                Intent targetedEmail = new Intent(Intent.ACTION_SEND_MULTIPLE);

                targetedEmail.setType("application/pdf");

                // If attachment exists
                if (attachmentFiles.size() != 0) {
                    targetedEmail.putExtra(
                            Intent.EXTRA_SUBJECT,
                            attachmentFiles.get(0).getName() + " from " + prefs.getString("currentCompany_Name", "")
                    );

                    String greeting = "";
                    String invoiceText = "";
                    String balanceText = "";
                    String comment;

                    // A greeting preference of "None" leaves the greeting empty. The default is
                    // "Hi".
                    if (!prefs.getString("setting_defaultemail_greeting", "Hi").equals("None")) {
                        greeting = prefs.getString("setting_defaultemail_greeting", "Hi");
                    }

                    if (totalView.getText().toString().trim() != null) {
                        invoiceText = totalView.getText().toString().trim();
                    }

                    // The credit amount is added only while the credit row is visible, which keeps
                    // a hidden zero credit out of the message.
                    if (creditLayout.getVisibility() == View.VISIBLE && creditAmountText.getText().toString().trim() != null) {
                        balanceText = creditAmountText.getText().toString().trim();
                    }

                    comment = activity.getResources().getString(R.string.email_stye1_invoice);

                    // Unknown invoice types keep the invoice wording set just above. Both "Credit
                    // Memos" and "CreditMemos" are accepted.
                    if ("Invoice".equals(invoiceType)) {
                        comment = activity.getResources().getString(R.string.email_stye1_invoice);
                    } else if ("Estimates".equals(invoiceType)) {
                        comment = activity.getResources().getString(R.string.email_stye1_estimate);
                    } else if ("Purchase Orders".equals(invoiceType)) {
                        comment = activity.getResources().getString(R.string.email_stye1_po);
                    } else if ("Credit Memos".equals(invoiceType) || "CreditMemos".equals(invoiceType)) {
                        comment = activity.getResources().getString(R.string.email_stye1_cm);
                    }

                    comment += invoiceText;

                    if (!"".equals(balanceText)) {
                        comment += activity.getResources().getString(R.string.email_stye2) + balanceText;
                    }

                    targetedEmail.putExtra(Intent.EXTRA_TEXT,
                            AppUtils.buildEmailBody(greeting, comment + ".",
                                    prefs.getString("setting_defaultemail_comments",
                                            activity.getResources().getString(R.string.thankyou))
                                    ,
                                    prefs.getString("currentCompany_Name", "")));

                } else {

                    targetedEmail.putExtra(
                            Intent.EXTRA_SUBJECT,
                            "Tinyinvoice_"
                    );

                }

                // Only keep mail apps
                if (info.activityInfo.packageName.toLowerCase().contains("mail") ||
                        info.activityInfo.name.toLowerCase().contains("mail") || info.activityInfo.packageName.toLowerCase().contains("inbox") ||
                        info.activityInfo.packageName.toLowerCase().contains("com.fsck.k9") || info.activityInfo.packageName.toLowerCase().contains("outlook")) {

                    // Fill email fields if available
                    if (app.getEmailRecipients()[0] != null && !app.getEmailRecipients()[0].equals("")) {
                        targetedEmail.putExtra(
                                Intent.EXTRA_EMAIL,
                                app.getEmailRecipients()
                        );
                    }

                    // CC and BCC are added only when their preferences are non-empty, and each is
                    // sent as a one-element array.
                    if (prefs.getString("defualtEmailCc", "").equals("")) {

                    } else {
                        String[] strings = new String[]{prefs.getString("defualtEmailCc", "")};
                        targetedEmail.putExtra(Intent.EXTRA_CC, strings);
                    }

                    if (prefs.getString("defualtEmailBcc", "").equals("")) {

                    } else {
                        String[] strings = new String[]{prefs.getString("defualtEmailBcc", "")};
                        targetedEmail.putExtra(Intent.EXTRA_BCC, strings);
                    }

                    targetedEmail.putExtra(Intent.EXTRA_STREAM, attachmentUris);

                    // setPackage pins each intent to its app, so the chooser lists exactly the
                    // filtered targets.
                    targetedEmail.setPackage(info.activityInfo.packageName);

                    // Add to list
                    targetedShareIntents.add(targetedEmail);

                }
            }

            if (targetedShareIntents.size() > 0) {

                // The first targeted intent becomes the chooser's main intent and the rest become
                // initial intents, so every filtered app appears once.
                Intent chooser = Intent.createChooser(
                        targetedShareIntents.remove(0),
                        "Export"
                );

                chooser.putExtra(
                        Intent.EXTRA_INITIAL_INTENTS,
                        targetedShareIntents.toArray(new Parcelable[0])
                );

                // The result arrives with request code 333 on the activity. The email action is
                // recorded when the chooser is launched, whether or not mail is actually sent.
                activity.startActivityForResult(chooser, 333);
                AppUtils.recordEmailAction(app);

            } else {
                Toast.makeText(activity, getResources().getString(R.string.cannofindmail), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Marks the current invoice as sent by email, persists and uploads that state, then refreshes
     * the visible row. The first log line prints sentStatus before it changes.
     */
    public void onEmailSent(boolean isPdf) {
        sentFlag = 1;
        emailSent = true;

        AppLog.logDebug("sendEmailSuccess:" + sentStatus);

        // A PDF send takes the whole sent-status string from the "EmailSend" preference, replacing
        // the in-memory value. Other sends append an email marker (0) to the current sentStatus.
        if (isPdf) {
            // Use the sent status stored in the preferences
            sentStatus = prefs.getString("EmailSend", "");
        } else {
            sentStatus = AppUtils.appendSentStatus(sentStatus, 0);
        }

        AppLog.logDebug("sendEmailSuccess333333:" + sentStatus);

        // emailSent is set true just above and cleared at once, so this block always runs once per
        // call.
        if (emailSent) {
            emailSent = false;

            // Only the ID, sent flag, update tag and sent status are set on this DAO. It goes
            // through updateInvoiceSentStatus, which takes just those fields, and is then queued
            // for upload.
            InvoiceDao tempDao = new InvoiceDao();
            tempDao.setInvoiceID(invoiceId2);
            tempDao.setIsSent(sentFlag);
            tempDao.setUpdataTag(1);
            tempDao.setSentStatus(sentStatus);

            AppLog.logDebug("sendEmailSuccess:");
            database.updateInvoice(tempDao);

            SyncManager.uploadInvoice(prefs, tempDao, app);

            InvoiceDao updatedInvoice =
                    database.getInvoiceById(invoiceId2);

            // Both sent handlers look up currentInvoice in invoices2, but the replacement is
            // written at selectedPosition, not at the index found. The list update is only correct
            // while selectedPosition still points at currentInvoice.
            if (invoices2.indexOf(currentInvoice) >= 0 &&
                    updatedInvoice != null) {

                AppLog.logDebug("sendEmailSuccess:");

                // The row is replaced with a fresh database copy, so the list shows the sent
                // status just written. If currentInvoice is no longer in invoices2, the list is
                // left stale rather than overwriting an unrelated row.
                invoices2.set(
                        selectedPosition,
                        updatedInvoice
                );

                // activeAdapterType picks which of the two EstimatesAdapter_pad1 fields is showing
                // invoices2. A value of 0 means estimatesAdapter; any other value means
                // estimateAdapter.
                if (activeAdapterType == 0) {

                    estimatesAdapter.notifyDataSetChanged();

                } else {

                    estimateAdapter.notifyDataSetChanged();
                }
            }

        }
    }

    /**
     * SMS counterpart of onEmailSent. It appends an SMS marker (1) to smsSentStatus and stores it
     * through updateInvoiceSmsStatus instead of the email status.
     */
    public void onSmsSent() {
        sentFlag = 1;
        emailSent = true;
        // The marker is appended to the existing status, so repeated sends accumulate entries
        // rather than replacing them.
        smsSentStatus = AppUtils.appendSentStatus(smsSentStatus, 1);

        if (emailSent) {
            emailSent = false;

            InvoiceDao tempDao = new InvoiceDao();
            tempDao.setInvoiceID(invoiceId2);
            tempDao.setIsSent(sentFlag);
            tempDao.setUpdataTag(1);
            tempDao.setSmsSentStatus(smsSentStatus);

            database.updateInvoice(tempDao);

            AppLog.logDebug("sendEmailSuccess:");

            SyncManager.uploadInvoice(prefs, tempDao, app);

            InvoiceDao updatedInvoice =
                    database.getInvoiceById(invoiceId2);

            if (invoices2.indexOf(currentInvoice) >= 0 &&
                    updatedInvoice != null) {

                invoices2.set(
                        selectedPosition,
                        updatedInvoice
                );

                if (activeAdapterType == 0) {

                    estimatesAdapter.notifyDataSetChanged();

                } else {

                    estimateAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Hands client saving to the attachment presenter.
     */
    public void saveClient(ClientDao clientDao) {
        attachmentDialog.updateClient(clientDao);
    }

    public void updateInvoiceViews() {
        if (prefs.getBoolean("current_invoice_isCopy",false)){
            sortDate = prefs.getString("copySortDate","");
            invoiceSign = prefs.getString("copyinvoiceSgin", "");
            invoiceNumberView.setText(prefs.getString("copyInvoice_info_number",""));
        }else {
            sortDate = prefs.getString("sortDate","");
            invoiceSign = prefs.getString("invoiceSgin", "");
            invoiceNumberView.setText(prefs.getString("invoice_info_number",""));
        }

        payHistories.clear();

        if("Invoice".equals(invoiceType)){
            if (prefs.getBoolean("current_invoice_isCopy",false)){
                createDate = prefs.getString("copyInvoiceDate","");
                dueDate = prefs.getString("copyInvoiceDue","");
                invoiceTerms=prefs.getString("copyInvoiceTerms","");
            }else {
                createDate = prefs.getString("invoiceDate","");
                dueDate = prefs.getString("invoiceDue","");
                invoiceTerms=prefs.getString("invoiceTerms","");
            }

            dateView.setText(AppUtils.formatDate(AppUtils.parseDate(createDate), prefs.getInt("Date_formatIndex", 5)));
            // Compare the due date with now in whole days
            Calendar createCal = Calendar.getInstance();
            createCal.setTime(AppUtils.parseDate(dueDate));
            Calendar todayCal = Calendar.getInstance();
            // The first branch covers due times later than now. Because whole days are compared, a
            // due time later today gives l = 0 and shows "today", and the status stays Draft.
            if (createCal.getTimeInMillis()>todayCal.getTimeInMillis()){
                // Day numbers come from dividing epoch millis by 86,400,000 (3600*24*1000), so
                // both sides are whole UTC days since the epoch. A due date of 10:00 tomorrow
                // against 09:00 today gives l = 1, which shows "tomorrow".
                long l =(createCal.getTimeInMillis()/3600)/24/1000-(todayCal.getTimeInMillis()/3600)/24/1000;
                if (l==1){
                    dueView.setText(activity.getResources().getString(R.string.textview_tomorrow));
                }else if (l==0){
                    dueView.setText(activity.getResources().getString(R.string.textview_today));
                }else {
                    dueView.setText(activity.getResources().getString(R.string.textview_duein)+" " +l+" "+activity.getResources().getString(R.string.textview_days));
                }
                status = "Draft";
            }else if (createCal.getTimeInMillis()==todayCal.getTimeInMillis()){
                dueView.setText(activity.getResources().getString(R.string.textview_today));
                status = "Draft";
            }else if ((todayCal.getTimeInMillis() / 3600) / 24/1000 - (createCal.getTimeInMillis() / 3600) / 24/1000 == 1) {
                dueView.setText(activity.getResources().getString(R.string.textview_yesterday));
                status = "Overdue";
            } else if ((todayCal.getTimeInMillis() / 3600) / 24/1000 - (createCal.getTimeInMillis() / 3600) / 24/1000 == 0) {
                dueView.setText(activity.getResources().getString(R.string.textview_today));
                status = "Draft";
            } else {
                // The day gap is at least 2 here. For example, a due date three UTC days back
                // shows "overdue by 3 days".
                long l = (todayCal.getTimeInMillis() / 3600) / 24/1000 - (createCal.getTimeInMillis() / 3600) / 24/1000;
                dueView.setText(activity.getResources().getString(R.string.textview_overdueby)+" " +l+" "+activity.getResources().getString(R.string.textview_days));
                status = "Overdue";
            }

            payHistories.clear();
            payHistories.addAll(database.getPayHistoryForInvoice(invoiceId));
            // This local sum shadows the field this.paidAmount. The field still holds the previous
            // total, so the comparison below can spot a changed payment sum.
            double paidAmount = 0;
            for (int i = 0; i < payHistories.size(); i++) {
                paidAmount = paidAmount + Double.valueOf(payHistories.get(i).getCurrentAmount());
            }
            // When the summed payments differ from the last known total, pageIndex goes back to 1
            // and isLoading is set, so paging starts over from the first page.
            if (Double.valueOf(this.paidAmount) != paidAmount) {
                isLoading = true;
                pageIndex = 1;
            }
            if (paidAmount>0){
                creditLayout2.setVisibility(View.VISIBLE);
            }else {
                creditLayout2.setVisibility(View.GONE);
            }

            // The field is stored at formatDecimal precision, so both balanceDue and the progress
            // ratio below use the rounded paid amount, not the raw sum.
            this.paidAmount = Double.valueOf(AppUtils.formatDecimal(Double.valueOf(paidAmount)));
            balanceView2.setText(AppUtils.addCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount((Double.valueOf(paidAmount)))));
            double withHolding = 0;
            // Withholding only counts toward the balance while its row is shown. A hidden
            // withholding layout means the stored withHoldingMoney is ignored.
            if(withholdingLayout.getVisibility()==View.GONE){
                withHolding = 0;
            }else {
                withHolding = AppUtils.roundAmount(withHoldingMoney);
            }
            // Net amount due = total - withholding - credit. For example, total 100.00,
            // withholding 5.00 and credit 10.00 give 85.00; with 30.00 paid, balanceDue is 55.00.
            double withhol=   Double.valueOf(AppUtils.formatDecimal(Double.valueOf(totalMoney))) - withHolding - Double.valueOf(creditMoney);
            balanceDue = withhol - this.paidAmount;

            // The rounded balance decides the branch, so a tiny leftover such as 0.004 counts as
            // nothing outstanding.
            if (AppUtils.roundAmount(balanceDue) > 0) {
                balanceDueView.setText(AppUtils.addCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(balanceDue))));
                balanceDueLabelView.setVisibility(View.VISIBLE);
                // Store the recalculated status when the application flags the invoice as changed
                if (app.isInvoiceChanged()){
                    app.setInvoiceChanged(false);
                    InvoiceDao invoiceDao =new InvoiceDao();
                    invoiceDao.setInvoiceID(invoiceId);
                    // Any sentFlag other than 1 is stored as 0 here. The Paid branch below stores
                    // sentFlag as it is.
                    if (sentFlag==1){
                        invoiceDao.setIsSent(1);
                    }else {
                        invoiceDao.setIsSent(0);
                    }
                    invoiceDao.setStatus(status);
                    invoiceDao.setPaidNum(AppUtils.formatDecimal(this.paidAmount));
                    invoiceDao.setBalanceDue(AppUtils.formatDecimal(balanceDue));
                    // Update tag 1 marks the row for upload by the sync step that follows.
                    invoiceDao.setUpdataTag(1);
                    database.updateInvoice(invoiceDao);
                    SyncManager.uploadInvoice(prefs, invoiceDao, app);

                    // savedInvoiceId is cleared before updateFolderViews so that the folder lists
                    // are rebuilt with the new status.
                    savedInvoiceId = "";
                    updateFolderViews();
                }

            } else {
                // With no balance left, the invoice is shown as Paid only when logs has entries.
                // Otherwise the Draft/Overdue status from the date check stays in place.
                if (logs.size() > 0) {
                    headerLayout.setBackgroundColor(getResources().getColor(R.color.backgroud_paid));
                    balanceDueView.setText(AppUtils.addCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(balanceDue))));
                    balanceDueLabelView.setVisibility(View.GONE);
                    status = "Paid";

                    if (app.isInvoiceChanged()){
                        app.setInvoiceChanged(false);
                        InvoiceDao invoiceDao =new InvoiceDao();
                        invoiceDao.setInvoiceID(invoiceId);
                        invoiceDao.setIsSent(sentFlag);
                        invoiceDao.setStatus("Paid");
                        invoiceDao.setPaidNum(AppUtils.formatDecimal(this.paidAmount));
                        invoiceDao.setBalanceDue(AppUtils.formatDecimal(balanceDue));
                        invoiceDao.setUpdataTag(1);
                        database.updateInvoice(invoiceDao);
                        SyncManager.uploadInvoice(prefs, invoiceDao, app);

                        savedInvoiceId = "";
                        updateFolderViews();
                    }
                }

            }
            // This is the paid share of the net amount in percent, capped at 100. For example, 30
            // paid of 85 gives 35. If the net amount is 0, the division gives Infinity or NaN, and
            // the int cast turns these into Integer.MAX_VALUE (capped to 100) or 0.
            int i = (int) ((Double.valueOf(this.paidAmount) / withhol) * 100);
            if (i > 100) {
                progressBar2.setProgress(100);
            } else {
                progressBar2.setProgress(i);
            }

        }else if ("Estimates".equals(invoiceType)){
            if (prefs.getBoolean("current_invoice_isCopy",false)){
                createDate = prefs.getString("copyInvoiceDate","");
                dueDate = prefs.getString("copyInvoiceDue","");
                invoiceTerms=prefs.getString("copyInvoiceTerms","");
            }else {
                createDate = prefs.getString("invoiceDate","");
                dueDate = prefs.getString("invoiceDue","");
                invoiceTerms=prefs.getString("invoiceTerms","");
            }
            dueView.setText("");
            dateView.setText(AppUtils.formatDate(AppUtils.parseDate(createDate), prefs.getInt("Date_formatIndex", 5)));

            // For estimates, purchase orders and credit memos, the terms string is used as the
            // status, and no due-date text is shown.
            status = invoiceTerms;

        }else if ("Purchase Orders".equals(invoiceType)){
            if (prefs.getBoolean("current_invoice_isCopy",false)){
                createDate = prefs.getString("copyInvoiceDate","");
                dueDate = prefs.getString("copyInvoiceDue","");
                invoiceTerms=prefs.getString("copyInvoiceTerms","");
            }else {
                createDate = prefs.getString("invoiceDate","");
                dueDate = prefs.getString("invoiceDue","");
                invoiceTerms=prefs.getString("invoiceTerms","");
            }
            dueView.setText("");

            dateView.setText(AppUtils.formatDate(AppUtils.parseDate(createDate), prefs.getInt("Date_formatIndex", 5)));

            status = invoiceTerms;

        }else if ("Credit Memos".equals(invoiceType)||"CreditMemos".equals(invoiceType)){
            if (prefs.getBoolean("current_invoice_isCopy",false)){
                createDate = prefs.getString("copyInvoiceDate","");
                dueDate = prefs.getString("copyInvoiceDue","");
                invoiceTerms=prefs.getString("copyInvoiceTerms","");
            }else {
                createDate = prefs.getString("invoiceDate","");
                dueDate = prefs.getString("invoiceDue","");
                invoiceTerms=prefs.getString("invoiceTerms","");
            }
            dueView.setText("");

            dateView.setText(AppUtils.formatDate(AppUtils.parseDate(createDate), prefs.getInt("Date_formatIndex", 5)));

            status = invoiceTerms;
        }

        statusText.setText(AppUtils.getStatusText(activity, status));

        // The summary row is filled only in batch mode or when a copy is being edited. It reuses
        // text already set on the detail views, so it must run after them.
        if (isBatchMode||prefs.getBoolean("current_invoice_isCopy",false)){
            if (hasClient){
                totalText.setText(companyNameView.getText());
            }else {
                totalText.setText(activity.getResources().getString(R.string.unknowname));
            }
            summaryNumberView.setText(invoiceNumberView.getText());
            // An empty due text, as set for non-invoice types, shows only the date and no range.
            if ("".equals(dueView.getText())){
                dateRangeView.setText(dateView.getText());
            }else {
                dateRangeView.setText(dateView.getText()+" - "+dueView.getText());
            }
            emptyTextView.setTextColor(ContextCompat.getColor(activity, R.color.draft));
            discountTotalView.setTextColor(ContextCompat.getColor(activity, R.color.draft));
            discountTotalView.setText(totalView.getText());
            emptyTextView.setText(AppUtils.getStatusText(activity, status));
            if ("Overdue".equals(status)){
                emptyTextView.setTextColor(ContextCompat.getColor(activity, R.color.overdue));
                discountTotalView.setTextColor(ContextCompat.getColor(activity, R.color.overdue));
            }else if ("Draft".equals(status)||"Open".equals(status)){
                emptyTextView.setTextColor(ContextCompat.getColor(activity, R.color.draft));
                discountTotalView.setTextColor(ContextCompat.getColor(activity, R.color.draft));
            }else if ("Paid".equals(status)){
                emptyTextView.setTextColor(ContextCompat.getColor(activity, R.color.paid));
                discountTotalView.setTextColor(ContextCompat.getColor(activity, R.color.paid));
            }
        }

    }

    /**
     * This keeps the chosen client's billing and shipping fields and shows the billing lines. The
     * shipping name is overwritten only when the client has one. When refresh is true, the invoice
     * views are recomputed.
     */
    public void setClient(ClientDao clientDao, boolean refresh){
        this.clientDbId =clientDao.getClientDBID();
        client = clientDao;
        hasClient = true;
        this.clientCompanyName2 = clientDao.getCompany();
        this.clientAddress1 = clientDao.getBillingAreaAddress();
        this.clientAddress2 = clientDao.getBillingCityAddress();
        this.clientAddress3 = clientDao.getBillingCountryAddress();
        if (clientDao.getShippingTo()!=null){
            this.invoicePrefix2 = clientDao.getShippingTo();
        }

        this.clientShippingArea = clientDao.getShippingAreaAddress();
        this.clientShippingCity = clientDao.getShippingCityAddress();
        this.clientShippingCountry = clientDao.getShippingCounrtyAddress();

        // Only invoices in batch mode with refresh set take the client's terms and move the due
        // date to the creation date plus the terms' days. The result goes to the copy keys when a
        // copy is being edited.
        if ("Invoice".equals(invoiceType)&&(refresh&&isBatchMode)){
            Calendar createCal = Calendar.getInstance();
            createCal.setTime(AppUtils.parseDate(createDate));
            invoiceTerms = AppUtils.normalizeTerms(clientDao.getTerms());
            // If the terms text matches no option, j stays -1 and is passed to getTermsDays as it
            // is. When several options match, the last match wins.
            int j = -1;
            for (int k = 0; k < AppUtils.getTermsOptions(activity).length; k++) {
                if (AppUtils.getTermsText(activity, invoiceTerms).equals(AppUtils.getTermsOptions(activity)[k])) {
                    j = k;
                }
            }
            int a = AppUtils.getTermsDays(j);
            // Calendar is lenient by default, so a day-of-month past the end of the month rolls
            // into the next month. For example, 28 January + 30 becomes 27 February.
            createCal.set(Calendar.DAY_OF_MONTH, createCal.get(Calendar.DAY_OF_MONTH) + a);
            if (prefs.getBoolean("current_invoice_isCopy",false)){
                prefsEditor.putString("copyInvoiceTerms", invoiceTerms);
                prefsEditor.putString("copyInvoiceDue", AppUtils.dateToString(createCal.getTime()));
            }else {
                prefsEditor.putString("invoiceTerms", invoiceTerms);
                prefsEditor.putString("invoiceDue", AppUtils.dateToString(createCal.getTime()));
            }

            // commit writes synchronously, so updateInvoiceViews, which runs later in this method,
            // reads the new due date.
            prefsEditor.commit();
        }

        app.setClientEmail(clientDao.getEmail());

        companyNameView.setText(clientDao.getCompany());
        companyNameView.setTextSize(20);

        // The empty-string check runs before the null check, but "".equals(null) is false, so a
        // null address also falls to the hidden branch.
        if (!"".equals(clientDao.getBillingAreaAddress())&&clientDao.getBillingAreaAddress()!=null){
            billingAreaView.setVisibility(View.VISIBLE);
            billingAreaView.setText(clientDao.getBillingAreaAddress());
        }else {
            billingAreaView.setVisibility(View.GONE);
           billingAreaView.setText("");
        }

        if (!"".equals(clientDao.getBillingCityAddress())&&clientDao.getBillingCityAddress()!=null){
            billingCityView.setVisibility(View.VISIBLE);
            billingCityView.setText(clientDao.getBillingCityAddress());
        }else {
            billingCityView.setVisibility(View.GONE);
            billingCityView.setText("");
        }

        if (!"".equals(clientDao.getBillingCountryAddress())&&clientDao.getBillingCountryAddress()!=null){
            billingCountryView.setVisibility(View.VISIBLE);
            billingCountryView.setText(clientDao.getBillingCountryAddress());
        }else {
            billingCountryView.setVisibility(View.GONE);
            billingCountryView.setText("");
        }

        clientImage.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.invoiceclient_you_pad));

        if (refresh){
            // Only the first ClientDao seen for a given DB id is kept in the map. Later objects
            // with the same id do not replace it.
            if (!clientMap.containsKey(clientDao.getClientDBID())){
                clientMap.put(clientDao.getClientDBID(), clientDao);
            }
            updateInvoiceViews();
        }
    }

    public void closeSwipeMenus() {
        if (invoiceRecycler != null) {
            invoiceRecycler.h();
        }
        if (estimateRecycler != null) {
            estimateRecycler.h();
        }
    }

    @SuppressLint("InflateParams")
    public void showCreditDialog(){
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.newinvoice_creditrate_dialog, null);

        final EditText rateEdit = (EditText) view.findViewById(R.id.creditrate_edittext);
        rateEdit.setHint("0.00");
        if (Double.valueOf(creditMoney) != 0) {
            rateEdit.setText(AppUtils.formatDecimal(creditMoney));
        }
        rateEdit.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus, the current value moves into the hint and the field is cleared, so the
                // first key typed replaces the value. If the field is left empty, the hint is
                // copied back as the value.
                if (hasFocus){
                    isFocusedForEdit = true;

                    if (!rateEdit.getText().toString().trim().equals("")){
                        rateEdit.setHint(rateEdit.getText().toString());
                    }else {
                        rateEdit.setHint("0.0");
                    }
                    rateEdit.setText("");
                    rateEdit.setSelection(rateEdit.getText().toString().trim().length());
                }else {
                    isFocusedForEdit = false;
                    if (rateEdit.getText().toString().trim().equals("")) {
                        rateEdit.setText(rateEdit.getHint().toString());
                    }
                }
            }
        });


        rateEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                // The first change after focus keeps only the last character typed, so the old
                // text never gets added to. The flag is cleared first because setText calls this
                // watcher again.
                if (isFocusedForEdit){
                    isFocusedForEdit = false;
                    if(arg0.length()>0){
                        rateEdit.setText(arg0.subSequence(arg0.length()-1, arg0.length()).toString());
                        rateEdit.setSelection(rateEdit.getText().toString().length());
                    }
                }else {
                    if (arg0.length() == 0) {
                        return;
                    }
                    // Only digits and a decimal point are accepted
                    String s = arg0.subSequence(arg0.length() - 1, arg0.length()).toString();
                    if (s.equals("1") || s.equals("2") || s.equals("3") || s.equals("4")
                            || s.equals("5") || s.equals("6")
                            || s.equals("7") || s.equals("8")
                            || s.equals("9") || s.equals("0")
                            || s.equals(".")) {
                        // A leading "." is turned into "0.". That setText calls this watcher
                        // again, this time with valid text.
                        if (arg0.subSequence(0, 1).toString().equals(".")) {
                            rateEdit.setText("0.");
                        } else {
                            // Input with too many decimals, or input that does not parse, such as
                            // a second ".", loses its last character. The setText calls this
                            // watcher again on the shorter text.
                            if (AppUtils.hasValidDecimals(arg0, 2)) {
                                try {
                                    Double.parseDouble(arg0.toString());
                                } catch (Exception ex) {
                                    rateEdit.setText(arg0.subSequence(0,arg0.length() - 1));
                                }
                            } else {
                                rateEdit.setText(arg0.subSequence(0,arg0.length() - 1));
                            }
                        }
                    } else {
                        // A disallowed character is removed. If it was the only character, the
                        // field becomes empty.
                        if (arg0.length() == 1) {
                            rateEdit.setText("");
                        } else {
                            rateEdit.setText(arg0.subSequence(0,arg0.length() - 1));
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
                // The cursor is kept at the end after every change, including the setText
                // corrections above.
                Selection.setSelection(s, s.length());
            }
        });
        rateEdit.requestFocus();
        DialogUtils.showKeyboard(rateEdit);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.credits)).setView(view).setPositiveButton(activity.getResources().getString(R.string.textview_button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty field takes the hint value, which is the last value or "0.0". So
                // confirming without typing keeps the previous credit.
                if (rateEdit.getText().toString().trim().equals("")){
                    rateEdit.setText(rateEdit.getHint().toString());
                }
                if (rateEdit.getText().toString().trim().equals("")){
                    creditMoney = 0;
                    creditAmountText.setText(AppUtils.addCurrency(prefs.getString("setting_currency","$"),"0.00"));
                }else {
                    creditMoney = Double.valueOf(rateEdit.getText().toString()
                            .trim());
                    creditAmountText.setText(AppUtils.addCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(creditMoney))));
                }

                // The total is recalculated before the views, because updateInvoiceViews uses
                // totalMoney together with the new creditMoney.
                refreshTotals();
                updateInvoiceViews();
                dialog.cancel();
            }
        }).setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Throws away the edits in progress and reloads currentInvoice. Pay histories are marked for
     * sync, temporary attachment and signature files are deleted, and linked time entries and
     * expenses are put back to their unbilled state before the list and layout are redrawn.
     * payHistories must not be null when this runs.
     */
    protected void resetInvoiceState() {

        progressLayout.setVisibility(View.GONE);

        deletedPayHistories.clear();
        billedExpenses.clear();
        billedTimes.clear();
        // Each pay history is marked with sync status 1 and update tag 1 and stamped with the
        // current access date before it is saved.
        for (int i = 0; i < payHistories.size(); i++) {
            payHistories.get(i).setSyncStatus(1);
            payHistories.get(i).setAccessDate(AppUtils.formatDate(new Date()));
            payHistories.get(i).setUpdataTag(1);
            database.updatePayHistory(payHistories.get(i));
            database.updatePayHistory(payHistories.get(i));

        }


        // The copy flag is cleared so that the reload below does not treat this invoice as a copy.
        if (prefs.getBoolean("current_invoice_isCopy", false)){
            prefsEditor.putBoolean("current_invoice_isCopy", false);
            prefsEditor.commit();
        }


        // Delete the temporary attachment and signature files
        for (int i = 0; i < attachments.size(); i++) {
            File path = new File(attachments.get(i).getImagePath());
            deleteRecursively(path);
        }
        // A null or empty signature path means there is no signature file to delete.
        if (invoiceSign != null && !"".equals(invoiceSign)) {
            File path3 = new File(invoiceSign);
            deleteRecursively(path3);
        }


        // Put the time entries and expenses linked to the logs back to their unbilled status
        for (int i = 0; i < logs.size(); i++) {
            // Only logs marked "Time" or "Expense" revert billed work. The log at index i is
            // paired with items.get(i), so logs and items must stay the same length and in the
            // same order, or this reads the wrong item or throws.
            if (logs.get(i).getLogStatus() != null && ("Time".equals(logs.get(i).getLogStatus()) || "Expense".equals(logs.get(i).getLogStatus()))){
                if ("Time".equals(logs.get(i).getLogStatus())){
                    for (int j = 0; j < timeEntries.size(); j++) {
                        // A time entry matches when its id equals the whole item DB id. Entries
                        // with no client go back to "Waitbilled", all others to "Unbilled"; either
                        // way they are collected in billedTimes.
                        if (items.get(i).getItemsDBID() != null && !"".equals(items.get(i).getItemsDBID()) &&  timeEntries.get(j).getTimeID().equals(items.get(i).getItemsDBID())){
                            if (timeEntries.get(j).getWhichClient() == null || "".equals(timeEntries.get(j).getWhichClient())){
                                timeEntries.get(j).setStatus("Waitbilled");
                                database.updateTime(timeEntries.get(j));
                                billedTimes.add(timeEntries.get(j));
                            } else {
                                timeEntries.get(j).setStatus("Unbilled");
                                database.updateTime(timeEntries.get(j));

                                billedTimes.add(timeEntries.get(j));
                            }
                        }

                    }
                } else if ("Expense".equals(logs.get(i).getLogStatus())){
                    if (items.get(i).getItemsDBID() != null && !"".equals(items.get(i).getItemsDBID())){
                        // An expense item's DB id may hold several expense ids joined by commas,
                        // for example "e1,e2". Empty pieces, such as the one between ",," in
                        // "e1,,e2", are skipped.
                        String[] expenseIds = items.get(i).getItemsDBID().split(",");
                        for (int j = 0; expenseIds.length > j; j++) {
                            for (int k = 0; k < expenses.size(); k++) {
                                if (expenseIds[j] != null && !"".equals(expenseIds[j]) && expenses.get(k).getExpenseID().equals(expenseIds[j])) {
                                    // Expenses follow the same client rule as time entries, but
                                    // they are never added to billedExpenses here.
                                    if (expenses.get(k).getWhichClient() == null || "".equals(expenses.get(k).getWhichClient())) {
                                        expenses.get(k).setStatus("Waitbilled");
                                        database.updateExpense(expenses.get(k));
                                    } else {
                                        expenses.get(k).setStatus("Unbilled");
                                        database.updateExpense(expenses.get(k));
                                    }
                                }
                            }
                        }
                    }

                }
            }


            // Only logs that already exist in logsById are written back, so logs created during
            // this edit are not stored.
            if (logsById.get(logs.get(i).getLogsID()) != null) {
                database.updateLog(logs.get(i));
            }

        }


        // These lists are cleared only after the loops above, because the reverting steps read
        // logs, items and attachments by index.
        logs.clear();
        items.clear();
        attachments.clear();


        // The edit state is reset to 0, meaning view mode, unless a load is still in progress.
        if (!isLoading) {
            prefsEditor.putInt("currentInvoiceEditStates", 0);
            prefsEditor.commit();
        }


        this.resetLayout();


        if (bottomLayout3.getVisibility() == View.VISIBLE) {
            bottomLayout3.setVisibility(View.GONE);
            addClientOrItemsLayout.setVisibility(View.VISIBLE);
        }

        estimatesAdapter.setSelectedPosition(selectedPosition);
        estimatesAdapter.notifyDataSetChanged();
        // The saved id is cleared before the reload, and the reload is passed true.
        savedInvoiceId = "";
        loadInvoice(currentInvoice, true);
    }

    /**
     * Reuses one ProgressDialog for the whole fragment. The first call creates it as indeterminate
     * and not cancelable, and later calls only change its title and message. show() is called on
     * every path.
     */
    public void showProgressDialog(String title, String message) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(getActivity(), title, message, true, false);
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
        } else {
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
            AppLog.logDebug("ccccccccc66666611111111");
        }
        progressDialog.show();
    }

    /**
     * Leaves attachment editing mode: it clears and hides the search input, hides the keyboard,
     * shows the normal toolbar, unlocks the drawer and turns swipe-to-refresh back on. It then
     * posts message 0 to this fragment's handler.
     */
    public void resetAttachmentView(){
        searchInput.setText("");
        DialogUtils.hideKeyboard(getActivity(), searchInput);
        closeButton.setVisibility(View.GONE);
        searchInput.setVisibility(View.GONE);
        isAttachmentEditing = false;
        filterIcon.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        searchFilterLayout.setVisibility(View.VISIBLE);
        addImage.setVisibility(View.VISIBLE);
        addIcon.setVisibility(View.VISIBLE);
        footerLayout.setVisibility(View.VISIBLE);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        refreshLayout.setEnabled(true);
        handler.sendEmptyMessage(0);
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @SuppressLint("InflateParams")
    public void refreshAttachmentList() {
        // In edit mode (state 1) at most four attachments can be added, so the add row is hidden
        // once there are four or more.
        if (prefs.getInt("currentInvoiceEditStates", 0) == 1) {
            if (attachments.size() >= 4) {
                addAttachmentLayout.setVisibility(View.GONE);
            } else if (attachments.size() < 4) {
                addAttachmentLayout.setVisibility(View.VISIBLE);
            }
        }

        // Any state other than 0 or 1 leaves the list's enabled flag as it was.
        if (prefs.getInt("currentInvoiceEditStates", 0) == 0) {
            attachmentListView.setEnabled(false);
        } else if (prefs.getInt("currentInvoiceEditStates", 0) == 1) {
            attachmentListView.setEnabled(true);
        }


        // The adapter and its listeners are created only once. Later calls just notify the
        // adapter, because it holds the same attachments list.
        if (invoiceAdapter == null) {

            invoiceAdapter = new InvoiceListAdapter(activity, attachments, prefs);
            attachmentListView.setAdapter(invoiceAdapter);
            invoiceAdapter.setOnAttachmentClickListener(new InvoiceListAdapter.AttachmentClickListener() {
                @Override
                public void onEditClick(int position) {
                    // Every click handler checks whether the list is enabled, so no attachment can
                    // be opened or changed outside edit mode.
                    if (attachmentListView.isEnabled()) {
                        if (AppUtils.canClick()) {
                            attachmentDialog.editAttachment(position);
                        }
                    }
                }

                @Override
                public void onMenuClick(int position) {
                    if (attachmentListView.isEnabled()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        String[] item = {activity.getResources().getString(R.string.edit), activity.getResources().getString(R.string.delete)};
                        builder.setItems(item, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                switch (which) {
                                    case 0:
                                        dialog.dismiss();
                                        attachmentDialog.editAttachment(position);
                                        break;
                                    case 1:
                                        dialog.dismiss();
                                        // The image is removed from Picasso's cache before the
                                        // file is deleted, so a stale bitmap is not shown later.
                                        // The item is then removed by position and the list is
                                        // redrawn, which also brings the add row back when there
                                        // are fewer than four attachments.
                                        File file = new File(attachments.get(position).getImagePath());
                                        Picasso.with(activity).invalidate(file);
                                        AppUtils.deleteFile(file);
                                        attachments.remove(position);
                                        refreshAttachmentList();
                                        break;
                                }
                            }
                        });

                        Dialog dialog = builder.create();
                        // Tapping outside the dialog closes it without choosing either option.
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                    }
                }

                @Override
                public void onImageClick(int position) {
                    if (attachmentListView.isEnabled()) {
                        if (AppUtils.canClick()) {
                            Intent intent = new Intent(activity, AttachmentImageShowActivity.class);
                            intent.putExtra("AttchmentImagePath", attachments.get(position).getImagePath());
                            startActivity(intent);
                            activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain_right);
                        }
                    }
                }
            });


        } else {
            invoiceAdapter.notifyDataSetChanged();
        }


    }

    /**
     * Copies a client's billing, contact, shipping, terms and note fields into the form.
     * getCompany() must not be null, because its length is used to put the cursor at the end of
     * the text.
     */
    public void fillClientInfo(ClientDao client) {
        clientBillingNameEdit.setText(client.getCompany());
        clientBillingNameEdit.setSelection(client.getCompany().length());
        address1Edit.setText(client.getBillingAreaAddress());
        address2Edit.setText(client.getBillingCityAddress());
        address3Edit.setText(client.getBillingCountryAddress());
        emailEdit.setText(client.getEmail());
        contactNameEdit.setText(client.getContactName());

        // Phone, mobile, fax and website are set to "" when missing, so a value left from an
        // earlier client is overwritten.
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


        shippingToEdit.setText(client.getShippingTo());
        searchEdit.setText(client.getShippingAreaAddress());
        shipping2Edit.setText(client.getShippingCityAddress());
        shipping3Edit.setText(client.getShippingCounrtyAddress());

        // The stored terms value is turned into an index first, and the label is then looked up
        // from that index.
        termEditText.setText(AppUtils.getTermsText(activity, AppUtils.getTermsIndex(client.getTerms())));


        noteEdit.setText(client.getNote());
    }

    /**
     * Recomputes every total on the purchase-order screen from logs, the discount, shipping and
     * the tax settings, then redraws the labels, visibility and progress bar. It also writes each
     * item's per-item tax back into its log when taxType is 3.
     */
    @SuppressLint("InflateParams")
    public void refreshTotals() {
        app.setSettings(database.getSettings());
        deletedLogs.clear();
        // The adapter is given deletedLogs, a second list refilled from logs on every call, not
        // logs itself; later changes to logs reach the adapter only through another refresh.
        deletedLogs.addAll(logs);
        if (logsAdapter != null) {
            AppLog.logDebug("setData2222:"+logs.size()+",sada1111:"+deletedLogs.size());
            logsAdapter.setTaxType(taxType);
            logsAdapter.setData(deletedLogs);
        } else {
            logsAdapter = new invoiceLogslistAdapter_pad1(app, activity, deletedLogs, prefs);
            logsAdapter.setTaxType(taxType);
            logsAdapter.setData(deletedLogs);
            recyclerView.setAdapter(logsAdapter);
            // The same adapter instance is attached to both recycler views, so both always show
            // the same rows.
            itemsRecyclerView.setAdapter(logsAdapter);
        }
        subTotal = 0;
        subTaxable = 0;
        noDiscount = true;
        noTax = true;
        double taxnow = 0;
        for (int i = 0; i < logs.size(); i++) {
            // A log whose status is null or empty counts as an Item, the same as "Item".
            if ("Item".equals(logs.get(i).getLogStatus()) || logs.get(i).getLogStatus() == null || "".equals(logs.get(i).getLogStatus())) {
                double itemdiscount = AppUtils.parseAmount(logs.get(i).getItemDiscount());
                if (itemdiscount > 0) {
                    noDiscount = false;
                }
                // Line amount is rate times quantity minus the item discount, rounded per line
                // before summing, e.g. 12.50 x 3 - 2.50 = 35.00.
                double singleSubTaxnow = AppUtils.roundAmount(AppUtils.parseAmount(logs.get(i).getCurrentRate()) * AppUtils.parseAmount(logs.get(i).getNowQuantity()) - itemdiscount);

                subTotal = subTotal + singleSubTaxnow;
                if (logs.get(i).getTaxable() == 1) {
                    subTaxable = subTaxable + singleSubTaxnow;
                } else {
                    // A non-taxable line is zeroed here only so its per-item tax below comes out
                    // as 0; it has already been added to subTotal.
                    singleSubTaxnow = 0;
                }
                if (taxType == 3) {
                    double logtaxper = logs.get(i).getLogTaxPercent();
                    if (logtaxper > 0) {
                        noTax = false;
                    }
                    double totaltax =0;
                    if (perItemInclusive){
                        // For inclusive per-item tax, the tax is taken out of the amount rather
                        // than added, e.g. 110.00 at 10% gives 110 / 1.1 x 0.1 = 10.00.
                        totaltax = AppUtils.roundAmount(singleSubTaxnow / (1 + logtaxper / 100) * logtaxper / 100);
                    }else{
                        totaltax =AppUtils.roundAmount(singleSubTaxnow * logtaxper / 100);
                    }

                    logs.get(i).setLogTaxTotal(totaltax);
                    taxnow = taxnow + totaltax;
                }
            } else if ("Time".equals(logs.get(i).getLogStatus())) {
                // Time is billed at rate times hours plus minutes as a fraction of an hour, e.g.
                // 30.00/h for 1h30m gives 30 x 1.5 = 45.00.
                double singleLogSubTax = AppUtils.roundAmount(AppUtils.parseAmount(logs.get(i).getCurrentRate()) * (logs.get(i).getLogHours() + logs.get(i).getLogMinutes() / 60.0));
                subTotal = subTotal + singleLogSubTax;
                if (logs.get(i).getTaxable() == 1) {
                    subTaxable = subTaxable + singleLogSubTax;
                }
            } else if ("Expense".equals(logs.get(i).getLogStatus())) {
                // Expenses add to subTotal but never to subTaxable, and they never carry per-item
                // tax.
                double singleLogSubTax = AppUtils.roundAmount(AppUtils.parseAmount(logs.get(i).getCurrentRate()) * (AppUtils.parseAmount(logs.get(i).getNowQuantity())));
                subTotal = subTotal + singleLogSubTax;
            }
        }
        // Any log, including Time and Expense, hides the empty view.
        if (logs.size() != 0) {
            emptyLayout2.setVisibility(View.GONE);
            itemName2Layout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout2.setVisibility(View.VISIBLE);
            itemName2Layout.setVisibility(View.GONE);
        }

        displayedSubTotal = subTotal;
        subTotalView.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(subTotal))));
        double balancenow = Double.valueOf(creditMoney);
        // Shipping info is read once after it changes, and the flag is cleared, so later refreshes
        // keep the stored shippingMoney and ship fields.
        if (app.isShippingUpdated()) {
            isLoading = true;
            pageIndex = 1;
            app.setShippingUpdated(false);
            // An empty shipping amount counts as 0; any other text is parsed as a double.
            if (!"".equals(app.getShippingDao().getShippingMoney())) {
                shippingMoney = Double.valueOf(app.getShippingDao().getShippingMoney());
            } else {
                shippingMoney = 0;
            }
            shipDate = app.getShippingDao().getShipDate();
            shipFob = app.getShippingDao().getShipFOB();
            shipTracking = app.getShippingDao().getShipTracking();
            shipVia = app.getShippingDao().getShipVia();
        }
        shippingView.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(shippingMoney))));
        double shipNow = Double.valueOf(shippingMoney);
        // Shipping is always displayed but only enters the totals when the shipping fields setting
        // is on.
        if (!prefs.getBoolean("setting_shippingfields", false)) {
            shipNow = 0.0;
        }

        double discountNow =AppUtils.roundAmount( discountApplied);
        double taxableNow = subTaxable;

        // When the discount exceeds the subtotal, nothing is taxable.
        if (subTotal - discountNow < 0) {
            taxableNow = 0;
        }

        discountNameText.setText(activity.getResources().getString(com.obrevio.tinyinvoice.R.string.discount) + "(" + AppUtils.formatDecimal(Double.valueOf(discountNow / subTotal * 100)) + "%)");
        // Taxable amount reduced by the discount's share of the subtotal
        double taxConsTotal = (1 - discountNow / subTotal) * taxableNow;
        // e.g. subtotal 200, discount 20 and taxable 150 give (1 - 20/200) x 150 = 135 as the
        // taxed base.
        double withHoldingNow = 0.0;
        // taxType 1 is one or two rates with optional withholding, 2 is a deducted tax, 3 is
        // per-item tax; any other value is shown with no tax.
        switch (taxType) {

            case 1:
                deductedLayout.setVisibility(View.GONE);
                perItemLayout.setVisibility(View.GONE);
                vatLayout.setVisibility(View.VISIBLE);
                tax1Label.setText(singleTaxAbbr + "(" + singleTaxRate + "%)");
                if (useSubTaxTwo) {
                    tax2Layout.setVisibility(View.VISIBLE);
                    tax2Label.setText(compoundTaxAbbr + "(" + compoundTaxRate + "%)");
                } else {
                    tax2Layout.setVisibility(View.GONE);
                }
                if (useWithHolding) {
                    invoiceEditText.setText("" + "(" + withHoldingTax + "%)");
                    withholdingLayout.setVisibility(View.VISIBLE);
                } else {
                    withholdingLayout.setVisibility(View.GONE);
                }
                if (useSubTaxTwo) {
                    if ("YES".equals(secondTaxInclusive)) {
                        if ("YES".equals(firstTaxInclusive)) {
                            // With both rates inclusive, the base is divided by 1 plus both rates,
                            // e.g. 113.00 at 8% and 5% gives 113 / 1.13 = 100, so the taxes are
                            // 8.00 and 5.00.
                            taxOneTotal = AppUtils.roundAmount(taxConsTotal / (1 + singleTaxRate / 100 + compoundTaxRate / 100) * singleTaxRate / 100);
                            taxTwoTotal = AppUtils.roundAmount(taxConsTotal / (1 + compoundTaxRate / 100 + singleTaxRate / 100) * compoundTaxRate / 100);
                            tax1Amount.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(taxOneTotal))));
                            tax2Amount.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(taxTwoTotal))));
                            // Both taxes are already inside the line amounts, so neither is added
                            // to the total.
                            totalMoney = subTotal - discountNow + shipNow;
                            if (useWithHolding) {
                                // Withholding is taken on the base with the inclusive taxes
                                // removed, e.g. 2% of 100.00 from the example above is 2.00.
                                withHoldingMoney = AppUtils.roundAmount(withHoldingTax / 100 * taxConsTotal / (singleTaxRate / 100 + compoundTaxRate / 100 + 1));
                                secondTaxAmount.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(withHoldingMoney))));
                                withHoldingNow = Double.valueOf(withHoldingMoney);
                            }
                        } else {
                            taxOneTotal = AppUtils.roundAmount(taxConsTotal * singleTaxRate / 100);
                            taxTwoTotal = AppUtils.roundAmount(taxConsTotal / (1 + compoundTaxRate / 100) * compoundTaxRate / 100);
                            tax1Amount.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(taxOneTotal))));
                            tax2Amount.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(taxTwoTotal))));
                            // Only the exclusive first tax is added; the inclusive second tax is
                            // already in the amounts.
                            totalMoney = subTotal + taxOneTotal - discountNow + shipNow;
                            if (useWithHolding) {
                                // Only the inclusive second rate is removed from the base before
                                // withholding.
                                withHoldingMoney = AppUtils.roundAmount(withHoldingTax / 100 * taxConsTotal / (compoundTaxRate / 100 + 1));
                                secondTaxAmount.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(withHoldingMoney))));
                                withHoldingNow = Double.valueOf(withHoldingMoney);
                            }
                        }
                    } else {
                        if ("YES".equals(firstTaxInclusive)) {
                            taxOneTotal = AppUtils.roundAmount(taxConsTotal / (1 + singleTaxRate / 100) * singleTaxRate / 100);
                            taxTwoTotal = AppUtils.roundAmount(taxConsTotal * compoundTaxRate / 100);
                            tax1Amount.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(taxOneTotal))));
                            tax2Amount.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(taxTwoTotal))));
                            // Only the exclusive second tax is added; the inclusive first tax is
                            // already in the amounts.
                            totalMoney = subTotal + taxTwoTotal - discountNow + shipNow;
                            if (useWithHolding) {
                                withHoldingMoney = AppUtils.roundAmount(withHoldingTax / 100 * taxConsTotal / (singleTaxRate / 100 + 1));
                                secondTaxAmount.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(withHoldingMoney))));
                                withHoldingNow = Double.valueOf(withHoldingMoney);
                            }
                        } else {
                            taxOneTotal = AppUtils.roundAmount(taxConsTotal * singleTaxRate / 100);
                            taxTwoTotal = AppUtils.roundAmount(taxConsTotal * compoundTaxRate / 100);
                            tax1Amount.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(taxOneTotal))));
                            tax2Amount.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(taxTwoTotal))));
                            // Both taxes are exclusive, so both are added on top of the subtotal.
                            totalMoney = subTotal + taxOneTotal + taxTwoTotal - discountNow + shipNow;
                            if (useWithHolding) {
                                withHoldingMoney = AppUtils.roundAmount(withHoldingTax / 100 * taxConsTotal);
                                secondTaxAmount.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(withHoldingMoney))));
                                withHoldingNow = Double.valueOf(withHoldingMoney);
                            }
                        }
                    }
                } else {
                    if ("YES".equals(firstTaxInclusive)) {
                        // With a single inclusive rate, the tax is shown but not added, e.g.
                        // 105.00 at 5% shows 5.00 and the total stays 105.00.
                        taxOneTotal = AppUtils.roundAmount( taxConsTotal / (1 + Double.valueOf(singleTaxRate) / 100) * Double.valueOf(singleTaxRate) / 100);
                        tax1Amount.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(taxOneTotal))));
                        totalMoney = subTotal - discountNow + shipNow;
                        if (useWithHolding) {
                            withHoldingMoney = AppUtils.roundAmount(withHoldingTax / 100 * taxConsTotal / (singleTaxRate / 100 + 1));
                            secondTaxAmount.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(withHoldingMoney))));
                            withHoldingNow = Double.valueOf(withHoldingMoney);
                        }
                    } else {
                        taxOneTotal = AppUtils.roundAmount(taxConsTotal * singleTaxRate / 100);
                        tax1Amount.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(taxOneTotal))));
                        totalMoney = subTotal + taxOneTotal - discountNow + shipNow;
                        if (useWithHolding) {
                            withHoldingMoney = AppUtils.roundAmount(withHoldingTax / 100 * taxConsTotal);
                            secondTaxAmount.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(withHoldingMoney))));
                            withHoldingNow = Double.valueOf(withHoldingMoney);
                        }
                    }
                }
                break;
            case 2:
                deductedLayout.setVisibility(View.VISIBLE);
                perItemLayout.setVisibility(View.GONE);
                vatLayout.setVisibility(View.GONE);
                tax2Layout.setVisibility(View.GONE);
                withholdingLayout.setVisibility(View.GONE);
                deductedAbbrView.setText(deductedAbbr + "(" + deductedTax + "%)");
                // A deducted tax lowers the total instead of raising it, e.g. 15% of a 200.00 base
                // is 30.00, taken off the total.
                deductedTaxTotal = AppUtils.roundAmount( taxConsTotal * deductedTax / 100);
                deductedRateText.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(deductedTaxTotal))));
                totalMoney = subTotal - deductedTaxTotal - discountNow + shipNow;
                break;
            case 3:
                deductedLayout.setVisibility(View.GONE);
                vatLayout.setVisibility(View.GONE);
                tax2Layout.setVisibility(View.GONE);
                withholdingLayout.setVisibility(View.GONE);
                perItemLayout.setVisibility(View.VISIBLE);
                if (perItemInclusive){
                    // Inclusive per-item tax is only displayed; the line amounts already contain
                    // it.
                    perItemTaxTotal = taxnow;
                    totalMoney = subTotal - discountNow + shipNow;
                }else{
                    perItemTaxTotal = taxnow;
                    totalMoney = subTotal + perItemTaxTotal - discountNow + shipNow;
                }
                perItemRateText.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(perItemTaxTotal))));
                break;
            // No tax is applied for an unknown taxType, and 0 is shown in the per-item field.
            default:
                deductedLayout.setVisibility(View.GONE);
                perItemLayout.setVisibility(View.VISIBLE);
                vatLayout.setVisibility(View.GONE);
                tax2Layout.setVisibility(View.GONE);
                withholdingLayout.setVisibility(View.GONE);
                perItemRateText.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(0.0))));
                totalMoney = subTotal-discountNow+shipNow;
                break;
        }

        totalView.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(totalMoney))));

        if ("Invoice".equals(invoiceType)) {
            // Total and paid amount are passed through formatDecimal and parsed back, so the
            // balance is worked from the rounded figures. Credit and withholding are then
            // subtracted. Only the Invoice type subtracts paidAmount.
            balanceDue = Double.valueOf(AppUtils.formatDecimal(Double.valueOf(totalMoney))) - Double.valueOf(AppUtils.formatDecimal(Double.valueOf(paidAmount))) - balancenow - withHoldingNow;
            balanceDueView.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(balanceDue))));
        } else {
            balanceDue = Double.valueOf(AppUtils.formatDecimal(Double.valueOf(totalMoney))) - balancenow - withHoldingNow;
            balanceDueView.setText(AppUtils.withCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(balanceDue))));
        }
        // This branch reads invoiceType from preferences, not the invoiceType field used just
        // above, so the two can differ.
        if ("Invoice".equals(prefs.getString("invoiceType", ""))) {
            // Progress is the paid share of the total net of credit and withholding, e.g. 50 paid
            // of 200 gives 25. The int cast truncates, and anything over 100 is clamped to 100.
            int cless = (int) (Double.valueOf(paidAmount) / ((totalMoney - balancenow - withHoldingNow)) * 100);
            if (cless > 100) {
                progressBar2.setProgress(100);
            } else {
                progressBar2.setProgress(cless);
            }
        } else {
            progressBar2.setProgress(0);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                updateFolderViews();
                break;
            case 1:
                showFolder();
                // With results present, the progress dialog stays up for another 500 ms after
                // showFolder; with an empty list it is dismissed at once.
                if (invoices2.size() > 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                        }
                    }, 500);

                } else {
                    dismissProgressDialog();
                }
                // Ends any pull-to-refresh animation whether or not results were found.
                refreshLayout.setRefreshing(false);
                break;
            case 100:

                // Both lists are rebuilt for every share or print request, so attachments from an
                // earlier request are never carried over.
                attachmentFiles = new ArrayList<>();
                attachmentFiles.clear();
                attachmentUris = new ArrayList<>();
                attachmentUris.clear();
                // With no stored path, this File is built from an empty string. It is added below
                // only if exists() reports true.
                File preFile = new File(prefs.getString("preview_pdf_path", ""));
                if (preFile.exists()) {
                    attachmentFiles.add(preFile);
                }
                // Each attachment file gets a matching Uri at the same index, so attachmentUris
                // starts in step with attachmentFiles.
                for (int i = 0; i < attachmentFiles.size(); i++) {
                    Uri uri = AppUtils.getFileUri(activity, attachmentFiles.get(i));
                    attachmentUris.add(uri);
                }
                // pageIndex2 selects the action: 1 is email, 2 is print, 3 is generic share and 4
                // is share as images. Any other value dismisses nothing and does nothing.
                switch (pageIndex2) {
                    case 1:
                        // Photo attachments are included by default when the preference has never
                        // been set. They are appended after the PDF, so the PDF Uri stays first.
                        if (prefs.getBoolean("isemail_photos", true)) {
                            for (int i = 0; i < attachments.size(); i++) {
                                Uri auri = AppUtils.getFileUri(activity, new File(attachments.get(i).getImagePath()));
                                attachmentUris.add(auri);
                            }
                        }
                        dismissProgressDialog();
                        shareWithEmailApps();
                        break;
                    case 2:
                        dismissProgressDialog();
                        FlurryAgent.logEvent("3_print");
                        try {
                            // A failure while getting the print service or starting the print job
                            // is reported to the user as a toast instead of propagating.
                            PrintManager printManager = (PrintManager) baseActivity.primaryBaseActivity.getSystemService(Context.PRINT_SERVICE);
                            printManager.print(prefs.getString("invoiceType_and_Number", ""), new PdfPrintAdapter(prefs), null);
                        } catch (Exception e) {
                            Toast.makeText(activity, activity.getResources().getString(R.string.printingerror), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 3:
                        dismissProgressDialog();
                        AppUtils.shareFiles(activity, app, attachmentUris, attachmentFiles, 444);
                        break;
                    case 4:
                        // Converts the PDF to images off the main thread before sending them
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // This runs on the worker thread. It discards the PDF Uri built
                                // above and replaces it with one Uri per rendered page image.
                                attachmentUris.clear();
                                // get(0) needs the preview PDF to have been found and added above.
                                // If attachmentFiles is empty, this call throws on the worker
                                // thread.
                                ArrayList<String> imageStringList = AppUtils.pdfToImages(attachmentFiles.get(0), activity, InvoiceFiles.getStorageRoot(app) + "/" + "TinyInvoice" + "/" + "invoicesPhoto" + "/" + "InvoiceOriginalImage" + "/" + "message", "message.png");
                                for (int i = 0; i < imageStringList.size(); i++) {
                                    Uri uri = AppUtils.getFileUri(activity, new File(imageStringList.get(i)));
                                    attachmentUris.add(uri);
                                }
                                dismissProgressDialog();
                                AppUtils.shareImages(activity, attachmentUris, 555);
                            }
                        }).start();
                        break;
                }
                break;
            case 101:
                refreshLayout.setRefreshing(false);
                break;
            case 102:
                FlurryAgent.logEvent("7_PDF_Failed");
                dismissProgressDialog();
                break;
            case 103:
                // The flag is set before the refresh so that updateFolderViews can see that this
                // update came from message 103.
                initPending = true;
                updateFolderViews();
                break;
            case 104:
                FlurryAgent.logEvent("7_PDF_Success");
                previewTitleText.setText(prefs.getString("invoiceType_and_Number", ""));
                // An empty stored path is treated the same as a missing file: a toast is shown,
                // then 105 hides the spinner.
                if (!prefs.getString("preview_pdf_path", "").equals("")) {
                    File modelFile = new File(prefs.getString("preview_pdf_path", ""));
                    if (modelFile.exists()) {
                        PDFView.Configurator builder = pdfView.fromFile(modelFile);
                        builder.f(new com.github.barteksc.pdfviewer.listener.OnDrawListener() {
                            @Override
                            @SuppressLint("NewApi")
                            public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

                            }
                        }).onLoad(new com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener() {
                            @Override
                            public void loadComplete(int page) {
                                // When the viewer finishes loading, message 105 hides the progress
                                // bar. The load callback runs later, so the bar stays visible
                                // until the PDF is ready.
                                Message msg3 = new Message();
                                msg3.what = 105;
                                handler.sendMessage(msg3);
                            }
                        }).onPageChange(new com.github.barteksc.pdfviewer.listener.OnPageChangeListener() {
                            @Override
                            public void onPageChanged(int page, int pageCount) {

                            }
                        });
                        builder.a(0).c(true).j(false).b(true).load();
                    } else {
                        // Both failure paths still send 105, so the progress bar never stays
                        // visible after a failed open.
                        Toast.makeText(activity, activity.getResources().getString(R.string.openthefileerror), Toast.LENGTH_SHORT).show();
                        Message msg2 = new Message();
                        msg2.what = 105;
                        handler.sendMessage(msg2);
                    }
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.openthefileerror), Toast.LENGTH_SHORT).show();
                    Message msg2 = new Message();
                    msg2.what = 105;
                    handler.sendMessage(msg2);
                }
                break;
            case 105:
                progressBar.setVisibility(View.GONE);
                break;
            case 106:
                // The text comes from app, so whoever sends 106 must set the message there first.
                Toast.makeText(activity, app.getPdfMessage(), Toast.LENGTH_SHORT).show();
                break;
            case 1001:
                loadPage(3);
                break;
            case 1002:
                loadPage(1);
                break;
            case 1003:
                createPurchaseOrder();
                break;
            case 1004:
                createDocumentCopy((String) msg.obj);
                break;
        }
        // Returning false tells Handler that this callback did not fully handle the message, so
        // the Handler's own handleMessage is also called. That method does nothing in a plain
        // Handler.
        return false;
    }

    @Override
    @SuppressLint("RtlHardcoded")
    public void onClick(View view) {
        // Many cases first check AppUtils.isClickAllowed() so a fast double tap cannot open the
        // same picker or dialog twice.
        switch (view.getId()) {
            case R.id.edit_cancel:
                editLabel.setText(activity.getResources().getString(R.string.edit));
                bottomPanel.setVisibility(View.GONE);
                addIcon.setVisibility(View.VISIBLE);
                isEditMode = false;
                refreshLayout.setEnabled(true);
                // Leaving batch edit rebuilds the list so the check marks set during selection
                // disappear.
                refreshList();
                break;
            case R.id.edit_delete:
                processTrashedInvoices();
                break;
            case R.id.edit_recover:
                markInvoicesForSync();
                break;
            case R.id.invoice_addclientlayout_pad:
                if (AppUtils.isClickAllowed()) {
                    // The preference "invoiceType" tells the shared client and date pickers which
                    // document kind they are filling. A copied invoice keeps its own type; any
                    // other document opened here is a purchase order. An unknown type on a copy
                    // leaves the stored value unchanged.
                    if (prefs.getBoolean("current_invoice_isCopy", false)) {
                        if ("Invoice".equals(invoiceType)) {
                            prefsEditor.putString("invoiceType", "Invoice");
                        } else if ("Estimates".equals(invoiceType)) {
                            prefsEditor.putString("invoiceType", "Estimates");
                        } else if ("Purchase Orders".equals(invoiceType)) {
                            prefsEditor.putString("invoiceType", "Purchase Orders");
                        } else if ("CreditMemos".equals(invoiceType)) {
                            prefsEditor.putString("invoiceType", "CreditMemos");
                        }
                    } else {
                        prefsEditor.putString("invoiceType", "Purchase Orders");
                    }
                    // commit() writes synchronously, so the picker opened on the next line already
                    // reads the new type.
                    prefsEditor.commit();
                    attachmentDialog.showClientPicker(client, false);
                }
                break;
            case R.id.invoice_addclients_imageview:
                slideMenuOut();
                addClientOrItemsLayout.setVisibility(View.GONE);
                pdfBackIcon.setVisibility(View.GONE);
                previewLayout.setVisibility(View.VISIBLE);
                titleView.setText(activity.getResources().getString(R.string.clients));
                clientListView.setVisibility(View.VISIBLE);
                itemListView.setVisibility(View.GONE);
                bottomLayout2.setVisibility(View.GONE);
                refreshClientList();
                break;
            case R.id.invoice_additemlayout1_pad:
                if (AppUtils.isClickAllowed()) {
                    attachmentDialog.showAddItem(addItemMode);
                }
                break;
            case R.id.invoice_additems_imageview:
                slideMenuOut();
                addClientOrItemsLayout.setVisibility(View.GONE);
                pdfBackIcon.setVisibility(View.GONE);
                previewLayout.setVisibility(View.VISIBLE);
                titleView.setText(activity.getResources().getString(R.string.items));
                clientListView.setVisibility(View.GONE);
                itemListView.setVisibility(View.VISIBLE);
                bottomLayout2.setVisibility(View.GONE);
                refreshItemList();
                break;
            case R.id.invoice_attachmentslayout_pad:
                // The image name must be generated before the dialog opens, because the dialog
                // uses the current defaultText.
                generateImageName();
                if (isBatchMode) {
                    app.setRequestCode(6);
                    DialogUtils.showAttachmentDialog(activity, "", cacheDir, defaultText);
                } else {
                    app.setRequestCode(7);
                    DialogUtils.showAttachmentDialog(activity, "", exportFile, defaultText);
                }
                break;
            case R.id.invoice_businesslayout_pad:
                if (AppUtils.isClickAllowed()) {
                    attachmentDialog.showBusinessInfo(businessText);
                }
                break;
            case R.id.invoice_cancel_pad: {
                searchInput.setText("");
                // Clearing the search text alone does not refresh anything; message 0 reloads the
                // list.
                handler.sendEmptyMessage(0);
            }
            break;
            case R.id.invoice_clear_pad: {
                // With an empty trash no confirmation is shown and nothing happens.
                if (invoices2.size() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    AlertDialog dialog = builder.setTitle(activity.getResources().getString(R.string.emptytrash)).setMessage(activity.getResources().getString(R.string.doyouwantdeleteallpurchae))
                            .setPositiveButton(activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // These lists are reset first so the sync call below only sees
                                    // tombstones from this run.
                                    deletedInvoices.clear();
                                    deletedLogs2.clear();
                                    deletedItems.clear();
                                    deletedPayHistories.clear();
                                    for (int k = 0; k < invoices2.size(); k++) {
                                        // Each of the four image paths and the signature path is
                                        // deleted from disk only when it is set; a null path is
                                        // skipped.
                                        if (invoices2.get(k).getInvoiceImage0() != null) {
                                            AppUtils.deleteFile(new File(invoices2.get(k).getInvoiceImage0()));
                                        }
                                        if (invoices2.get(k).getInvoiceImage1() != null) {
                                            AppUtils.deleteFile(new File(invoices2.get(k).getInvoiceImage1()));
                                        }
                                        if (invoices2.get(k).getInvoiceImage2() != null) {
                                            AppUtils.deleteFile(new File(invoices2.get(k).getInvoiceImage2()));
                                        }
                                        if (invoices2.get(k).getInvoiceImage3() != null) {
                                            AppUtils.deleteFile(new File(invoices2.get(k).getInvoiceImage3()));
                                        }
                                        if (invoices2.get(k).getInvoiceSign() != null) {
                                            AppUtils.deleteFile(new File(invoices2.get(k).getInvoiceSign()));
                                        }
                                        // The comma-separated child ids are read before
                                        // deleteInvoiceAt removes the record. An unset value
                                        // becomes "" so the split below has a string to work on.
                                        String payHisttory2 = "";
                                        if (invoices2.get(k).getHasPayHistorys() != null) {
                                            payHisttory2 = invoices2.get(k).getHasPayHistorys();
                                        }
                                        String logs2 = "";
                                        if (invoices2.get(k).getHasLogs() != null) {
                                            logs2 = invoices2.get(k).getHasLogs();
                                        }
                                        // deleteInvoiceAt is called with index k while the loop
                                        // keeps counting up over the same list. Whether the list
                                        // shrinks depends on that method.
                                        markInvoiceSynced(invoices2, k);
                                        // "".split(",") returns one empty element, so an invoice
                                        // with no payments still produces one PayHistoryDao with
                                        // an empty id. The logs loop below guards against this
                                        // case; this one does not.
                                        String[] payHisttoryStrings = payHisttory2.split(",");
                                        for (int j = 0; j < payHisttoryStrings.length; j++) {
                                            PayHistoryDao payHistoryDao = new PayHistoryDao();
                                            payHistoryDao.setPayHistoryID(payHisttoryStrings[j]);
                                            // Each tombstone is marked pending sync (status 1,
                                            // update tag 1) and stamped with the current time, so
                                            // the deletion is pushed by syncDeletedData below.
                                            payHistoryDao.setSyncStatus(1);
                                            payHistoryDao.setAccessDate(AppUtils.formatDate(new Date()));
                                            payHistoryDao.setUpdataTag(1);
                                            app.getDatabaseAccess().updatePayHistory(payHistoryDao);
                                            deletedPayHistories.add(payHistoryDao);
                                        }

                                        if (logs2 != null && !"".equals(logs2)) {
                                            String[] logsId = logs2.split(",");
                                            for (int i1 = 0; i1 < logsId.length; i1++) {
                                                LogsDao logsDao = new LogsDao();
                                                logsDao.setLogsID(logsId[i1]);
                                                logsDao.setSyncStatus(1);
                                                logsDao.setAccessDate(AppUtils.formatDate(new Date()));
                                                logsDao.setUpdataTag(1);
                                                database.updateLog(logsDao);
                                                deletedLogs2.add(logsDao);
                                            }
                                        }
                                    }
                                    // All tombstones are sent in one batch after the loop, not
                                    // once per invoice.
                                    SyncManager.uploadDeletedInvoices(prefs, deletedInvoices, deletedPayHistories, deletedItems, deletedLogs2, app);
                                    // The list is emptied only after the loop, because the loop
                                    // still reads from it.
                                    invoices2.clear();
                                    if (estimateAdapter != null) {
                                        estimateAdapter.notifyDataSetChanged();
                                    }
                                    if (estimatesAdapter != null) {
                                        estimatesAdapter.notifyDataSetChanged();
                                    }
                                    // The selection is reset to the top, since the previously
                                    // selected row no longer exists.
                                    selectedPosition = 0;
                                    Message message = new Message();
                                    message.what = 0;
                                    handler.sendMessage(message);
                                    dialogInterface.dismiss();
                                }
                            }).setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            }
            break;
            case R.id.invoice_client_back_pad:
                listContainerLayout.setVisibility(View.VISIBLE);
                clientListView.setVisibility(View.VISIBLE);
                clientDetailLayout.setVisibility(View.GONE);
                break;
            case R.id.invoice_client_clientsdetail_sendemail_pad: {
                // trim() never returns null, so the null check always passes; the empty check and
                // the email format check are the ones that decide.
                if (clientDetailEmail.getText().toString().trim() != null && !"".equals(clientDetailEmail.getText().toString().trim())
                        && AppUtils.isValidEmail(clientDetailEmail.getText().toString().trim())) {
                    sendMail();
                } else {
                    DialogUtils.showMessageDialog(activity, activity.getResources().getString(R.string.textview_noemailaddress));
                }
            }
            break;
            case R.id.invoice_client_edit_pad: {
                // The button label doubles as the mode flag. Comparing in upper case matches both
                // the stored "Edit" text and the "SAVE"/"EDIT" text this code sets.
                if (clientEditButton.getText().toString().toUpperCase().equals(getResources().getString(R.string.edit).toUpperCase())) {
                    clientDetailScroll2.setVisibility(View.GONE);
                    clientDetailScroll.setVisibility(View.VISIBLE);
                    clientEditButton.setText(getResources().getString(R.string.save).toUpperCase());
                    clientDetailScroll.scrollTo(0, 0);
                    // clientIndex must point into clients; it is set when a client row is opened.
                    fillClientInfo(clients.get(clientIndex));
                } else {
                    // The billing name is the only field that must be filled. Email may be empty,
                    // but when it is filled it must be valid.
                    if ("".equals(clientBillingNameEdit.getText().toString().trim()) || clientBillingNameEdit.getText().toString().trim() == null) {
                        DialogUtils.showRequiredFieldDialog(activity, activity.getResources().getString(R.string.billingname));
                        return;
                    }
                    if (!"".equals(emailEdit.getText().toString().trim()) && !AppUtils.isValidEmail(emailEdit.getText().toString().trim())) {
                        DialogUtils.showMessageDialog(activity, activity.getResources().getString(R.string.textview_emailaddressiserror));
                        return;
                    }
                    clientDetailScroll.setVisibility(View.GONE);
                    clientDetailScroll2.setVisibility(View.VISIBLE);
                    clientEditButton.setText(getResources().getString(R.string.edit).toUpperCase());
                    DialogUtils.hideKeyboard(activity, clientBillingNameEdit);

                    // The form is switched back to read-only before the update, so the fields
                    // shown afterwards come from the saved client.
                    updateClientFromForm();
                }
            }
            break;
            case R.id.invoice_client_editclients_address1layout_pad:
                address1Edit.setVisibility(View.VISIBLE);
                address1Edit.requestFocus();
                // Each field's layout tap reveals the EditText and puts the cursor after the
                // trimmed text. If the field has trailing spaces, the cursor lands before them.
                address1Edit.setSelection(address1Edit.getText().toString().trim().length());
                DialogUtils.showKeyboard(address1Edit);
                break;
            case R.id.invoice_client_editclients_address2layout_pad:
                address2Edit.setVisibility(View.VISIBLE);
                address2Edit.requestFocus();
                address2Edit.setSelection(address2Edit.getText().toString().trim().length());
                DialogUtils.showKeyboard(address2Edit);
                break;
            case R.id.invoice_client_editclients_address3layout_pad:
                address3Edit.setVisibility(View.VISIBLE);
                address3Edit.requestFocus();
                address3Edit.setSelection(address3Edit.getText().toString().trim().length());
                DialogUtils.showKeyboard(address3Edit);
                break;
            case R.id.invoice_client_editclients_billingnameadd_pad: {
                // Contact request code 3 tells the activity's result handler where to route the
                // picked contact. It must be set before either the permission request or the
                // picker.
                app.setRequestCode(3);
                // Runtime permissions exist only from API 23. Below that the contacts picker opens
                // directly. Request code 11 identifies the pick result.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (!((BaseActivity) activity).isrequestCheck3) {
                        ((BaseActivity) activity).requstPermisstion(3);
                    } else {
                        Intent intent = new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI);
                        activity.startActivityForResult(intent, 11);
                    }
                } else {
                    Intent intent = new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI);
                    activity.startActivityForResult(intent, 11);
                }
            }
            break;
            case R.id.invoice_client_editclients_contactnamelayout_pad:
                contactNameEdit.setVisibility(View.VISIBLE);
                contactNameEdit.requestFocus();
                contactNameEdit.setSelection(contactNameEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(contactNameEdit);
                break;
            case R.id.invoice_client_editclients_emaillayout_pad:
                emailEdit.setVisibility(View.VISIBLE);
                emailEdit.requestFocus();
                emailEdit.setSelection(emailEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(emailEdit);
                break;
            case R.id.invoice_client_editclients_faxlayout_pad:
                faxEdit.setVisibility(View.VISIBLE);
                faxEdit.requestFocus();
                faxEdit.setSelection(faxEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(faxEdit);
                break;
            case R.id.invoice_client_editclients_mobilelayout_pad:
                mobileEdit.setVisibility(View.VISIBLE);
                mobileEdit.requestFocus();
                mobileEdit.setSelection(mobileEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(mobileEdit);
                break;
            case R.id.invoice_client_editclients_namelayout_pad:
                clientBillingNameEdit.setVisibility(View.VISIBLE);
                clientBillingNameEdit.requestFocus();
                clientBillingNameEdit.setSelection(clientBillingNameEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(clientBillingNameEdit);
                break;
            case R.id.invoice_client_editclients_phonelayout_pad:
                phoneEdit.setVisibility(View.VISIBLE);
                phoneEdit.requestFocus();
                phoneEdit.setSelection(phoneEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(phoneEdit);
                break;
            case R.id.invoice_client_editclients_shipping1layout_pad:
                shipping1Edit.setVisibility(View.VISIBLE);
                shipping1Edit.requestFocus();
                shipping1Edit.setSelection(shipping1Edit.getText().toString().trim().length());
                DialogUtils.showKeyboard(shipping1Edit);
                break;
            case R.id.invoice_client_editclients_shipping2layout_pad:
                shipping2Edit.setVisibility(View.VISIBLE);
                shipping2Edit.requestFocus();
                shipping2Edit.setSelection(shipping2Edit.getText().toString().trim().length());
                DialogUtils.showKeyboard(shipping2Edit);
                break;
            case R.id.invoice_client_editclients_shipping3layout_pad:
                shipping3Edit.setVisibility(View.VISIBLE);
                shipping3Edit.requestFocus();
                shipping3Edit.setSelection(shipping3Edit.getText().toString().trim().length());
                DialogUtils.showKeyboard(shipping3Edit);
                break;
            case R.id.invoice_client_editclients_shippingtolayout_pad:
                shippingToEdit.setVisibility(View.VISIBLE);
                shippingToEdit.requestFocus();
                shippingToEdit.setSelection(shippingToEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(shippingToEdit);
                break;
            case R.id.invoice_client_editclients_termlayout_pad:
                showTermDialog();
                break;
            case R.id.invoice_client_editclients_websitelayout_pad:
                websiteEdit.setVisibility(View.VISIBLE);
                websiteEdit.requestFocus();
                websiteEdit.setSelection(websiteEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(websiteEdit);
                break;
            case R.id.invoice_creditcancel_pad:
                // Removing the credit resets it to zero and hides its row. The total views are
                // then recomputed from the cleared fields.
                creditMoney = 0.0;
                creditAmountText.setText(prefs.getString("setting_currency", "$") + "0.00");
                creditLayout.setVisibility(View.GONE);
                refreshTotals();
                updateInvoiceViews();
                break;
            case R.id.invoice_creditlayout_pad:
                // Credit, deductions, shipping and similar adjustments are refused while there are
                // no logs or while the remaining balance is negative.
                if (logs.size() == 0 || remainingBalance < 0) {
                    DialogUtils.showUnavailableDialog(activity);
                    return;
                }
                showCreditDialog();
                break;
            case R.id.invoice_deductedlayout_pad:
                if (logs.size() == 0 || remainingBalance < 0) {
                    DialogUtils.showUnavailableDialog(activity);
                    return;
                }
                showEditDialog(4);
                break;
            case R.id.invoice_discountcancel_pad: {
                // The amount, the percent and the applied value are all cleared together, so no
                // stale discount survives into the recalculation below.
                discount = 0;
                discountPercent = 0;
                discountApplied = 0.0;
                discountRateText.setText(prefs.getString("setting_currency", "$") + "0.00");
                discountAddIcon.setVisibility(View.VISIBLE);
                discountLayout.setVisibility(View.GONE);
                refreshTotals();
                updateInvoiceViews();
            }
            break;
            case R.id.invoice_discountlayout_pad: {
                showDiscountDialog();
            }
            break;
            case R.id.invoice_edit_pad: {
                // The edit button only acts in view mode. In edit mode the tap is ignored.
                if (prefs.getInt("currentInvoiceEditStates", 0) == 0) {
                    prefsEditor.putInt("currentInvoiceEditStates", 1);
                    prefsEditor.putInt("currentFragmentScrollTo", 1);
                    prefsEditor.commit();
                    isLoading = true;
                    pageIndex = 2;
                    updateEditStateViews();
                    refreshTotals();
                    refreshAttachmentList();
                    editTitleText.setVisibility(View.GONE);
                    cancelImage.setVisibility(View.VISIBLE);
                }
            }
            break;
            case R.id.invoice_function_pad: {
                // For a copied document, the menu is built in this order: Save, Preview, Email,
                // Share. Add credits is appended unless the type is a credit memo. Print is
                // appended only on API 19 and later. The position of an item decides its action,
                // so "which" 4 means Add credits, or Print when Add credits is absent.
                if (prefs.getBoolean("current_invoice_isCopy", false)) {
                    // A copied invoice gets a fixed menu; the extra entries depend on the type and the API level
                    String[] extraItems = new String[0];
                    String[] baseItems = {activity.getResources().getString(R.string.save),
                            activity.getResources().getString(R.string.preview),
                            activity.getResources().getString(R.string.email),
                            activity.getResources().getString(R.string.share)};
                    if (Build.VERSION.SDK_INT >= 19) {
                        // Both spellings of the credit memo type are checked.
                        if (!"Credit Memos".equals(invoiceType) && !"CreditMemos".equals(invoiceType)) {
                            extraItems = new String[]{activity.getResources().getString(R.string.addcredits),
                                    activity.getResources().getString(R.string.print)};
                        } else {
                            extraItems = new String[]{activity.getResources().getString(R.string.print)};
                        }
                    } else if (!"Credit Memos".equals(invoiceType) && !"CreditMemos".equals(invoiceType)) {
                        extraItems = new String[]{activity.getResources().getString(R.string.addcredits)};
                    }
                    int extraLength = extraItems.length;
                    // Example: on API 19 or later with a non-credit type, extraLength is 2 and the
                    // menu has 6 entries, so "which" can be 0 to 5.
                    String[] menuItems = Arrays.copyOf(baseItems, 4 + extraLength);
                    System.arraycopy(extraItems, 0, menuItems, 4, extraLength);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setItems(menuItems, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            switch (which) {
                                case 0:
                                    dialogInterface.dismiss();
                                    saveInvoice2(0);
                                    break;
                                case 1:
                                    dialogInterface.dismiss();
                                    prefsEditor.putInt("previewPDF", 0);
                                    prefsEditor.commit();
                                    previewInvoice();
                                    break;
                                case 2:
                                    dialogInterface.dismiss();
                                    // exportInvoice returns true to continue right away. Otherwise
                                    // the callback continues later through message 1002 (email) or
                                    // 1001 (share).
                                    if (exportInvoice(invoiceCount, "PAY08_R", "_1ST_EMAIL", 1, new AccessCallback() {
                                        @Override
                                        public void onAction() {
                                            emailSent = true;
                                            handler.sendEmptyMessage(1002);
                                        }
                                    })) {
                                        emailSent = true;
                                        loadPage(1);
                                    }
                                    break;
                                case 3:
                                    dialogInterface.dismiss();
                                    if (exportInvoice(invoiceCount, "PAY08_T", "_1ST_SHARE", 1, new AccessCallback() {
                                        @Override
                                        public void onAction() {
                                            handler.sendEmptyMessage(1001);
                                        }
                                    })) {
                                        loadPage(3);
                                    }
                                    break;
                                case 4:
                                    dialogInterface.dismiss();
                                    if (!"Credit Memos".equals(invoiceType) && !"CreditMemos".equals(invoiceType)) {
                                        // Tapping Add credits only shows the credit row when no
                                        // credit is set yet. In both cases the form then scrolls
                                        // to listOffset.
                                        if (creditMoney == 0.0) {
                                            creditMoney = 0.0;
                                            creditLayout.setVisibility(View.VISIBLE);
                                            creditAmountText.setText(prefs.getString("setting_currency", "$") + "0.00");
                                        }
                                        // The scroll is posted so it runs after the row becomes
                                        // visible and the layout has been updated.
                                        scrollView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                scrollView.smoothScrollTo(0, listOffset);
                                            }
                                        });
                                    } else {
                                        loadPage(2);
                                    }
                                    break;
                                case 5:
                                    dialogInterface.dismiss();
                                    // On API 19 and later without Add credits, index 5 is never
                                    // reached. With Add credits present, index 5 is Print.
                                    loadPage(2);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }).setPositiveButton(activity.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            saveInvoice2(2);
                        }
                    }).setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    break;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // On API 19 and later, the menu content depends on the edit state. Edit mode:
                // Save, Print, Share, Add credits, plus Duplicate and History outside batch mode.
                // View mode: Preview, Email, Print, Share, Duplicate, History, Unmark sent, Edit.
                // Each case below branches on the edit state again to map its index to the right
                // label.
                if (Build.VERSION.SDK_INT >= 19) {
                    String[] extraItems = new String[0];
                    String[] baseItems;
                    if (prefs.getInt("currentInvoiceEditStates", 0) == 1) {
                        baseItems = new String[]{activity.getResources().getString(R.string.save),
                                activity.getResources().getString(R.string.print),
                                activity.getResources().getString(R.string.share),
                                activity.getResources().getString(R.string.addcredits)};
                        if (!isBatchMode) {
                            extraItems = new String[]{activity.getResources().getString(R.string.duplicate),
                                    activity.getResources().getString(R.string.history)};
                        }
                    } else {
                        baseItems = new String[]{activity.getResources().getString(R.string.preview),
                                activity.getResources().getString(R.string.email),
                                activity.getResources().getString(R.string.print),
                                activity.getResources().getString(R.string.share)};
                        extraItems = new String[]{activity.getResources().getString(R.string.duplicate),
                                activity.getResources().getString(R.string.history),
                                activity.getResources().getString(R.string.unmakesent),
                                activity.getResources().getString(R.string.edit)};
                    }
                    int baseLength = baseItems.length;
                    int extraLength = extraItems.length;
                    String[] menuItems = Arrays.copyOf(baseItems, baseLength + extraLength);
                    System.arraycopy(extraItems, 0, menuItems, baseLength, extraLength);
                    builder.setItems(menuItems, new DialogInterface.OnClickListener() {
                        @Override
                        @SuppressLint("NewApi")
                        public void onClick(DialogInterface dialogInterface, int which) {
                            switch (which) {
                                case 0:
                                    dialogInterface.dismiss();
                                    if (prefs.getInt("currentInvoiceEditStates", 0) == 0) {
                                        // previewPDF 1 is used from the list menus, and 0 from the
                                        // copy menu and the enlarge button; previewInvoice reads
                                        // it.
                                        prefsEditor.putInt("previewPDF", 1);
                                        prefsEditor.commit();
                                        previewInvoice();
                                        break;
                                    }
                                    if (prefs.getInt("currentInvoiceEditStates", 0) == 1) {
                                        // In batch mode, Save goes through the batch handler
                                        // instead of the single-document save prompt.
                                        if (isBatchMode) {
                                            saveInvoice2(0);
                                            break;
                                        }
                                        promptSaveOrProceed(currentPosition);
                                    }
                                    break;
                                case 1:
                                    dialogInterface.dismiss();
                                    if (prefs.getInt("currentInvoiceEditStates", 0) == 0) {
                                        if (exportInvoice(invoiceCount, "PAY08_R", "_1ST_EMAIL", 1, new AccessCallback() {
                                            @Override
                                            public void onAction() {
                                                isLoading = true;
                                                emailSent = true;
                                                handler.sendEmptyMessage(1002);
                                            }
                                        })) {
                                            isLoading = true;
                                            emailSent = true;
                                            loadPage(1);
                                        }
                                        break;
                                    }
                                    if (prefs.getInt("currentInvoiceEditStates", 0) == 1) {
                                        // Index 1 in edit mode is Print.
                                        loadPage(2);
                                    }
                                    break;
                                case 2:
                                    dialogInterface.dismiss();
                                    if (prefs.getInt("currentInvoiceEditStates", 0) == 0) {
                                        loadPage(2);
                                        break;
                                    }
                                    // Index 2 in edit mode is Share.
                                    if (prefs.getInt("currentInvoiceEditStates", 0) == 1) {
                                        if (exportInvoice(invoiceCount, "PAY08_T", "_1ST_SHARE", 1, new AccessCallback() {
                                            @Override
                                            public void onAction() {
                                                handler.sendEmptyMessage(1001);
                                            }
                                        })) {
                                            loadPage(3);
                                        }
                                    }
                                    break;
                                case 3:
                                    dialogInterface.dismiss();
                                    if (prefs.getInt("currentInvoiceEditStates", 0) == 0) {
                                        if (exportInvoice(invoiceCount, "PAY08_T", "_1ST_SHARE", 1, new AccessCallback() {
                                            @Override
                                            public void onAction() {
                                                handler.sendEmptyMessage(1001);
                                            }
                                        })) {
                                            loadPage(3);
                                        }
                                        break;
                                    }
                                    // Index 3 in edit mode is Add credits.
                                    if (prefs.getInt("currentInvoiceEditStates", 0) == 1) {
                                        if (creditMoney == 0.0) {
                                            creditMoney = 0.0;
                                            creditLayout.setVisibility(View.VISIBLE);
                                            creditAmountText.setText(prefs.getString("setting_currency", "$") + "0.00");
                                        }
                                        scrollView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                scrollView.smoothScrollTo(0, listOffset);
                                            }
                                        });
                                    }
                                    break;
                                // Indexes 4 to 7 exist only in some menus. In edit mode Duplicate
                                // and History sit at 4 and 5, and the edit branch at 7 checks the
                                // state before acting.
                                case 4:
                                    dialogInterface.dismiss();
                                    showCopyDialog();
                                    break;
                                case 5:
                                    dialogInterface.dismiss();
                                    showEditDialog();
                                    break;
                                case 6:
                                    dialogInterface.dismiss();
                                    clearSentStatus();
                                    break;
                                case 7:
                                    dialogInterface.dismiss();
                                    if (prefs.getInt("currentInvoiceEditStates", 0) == 0) {
                                        prefsEditor.putInt("currentInvoiceEditStates", 1);
                                        prefsEditor.putInt("currentFragmentScrollTo", 1);
                                        prefsEditor.commit();
                                        isLoading = true;
                                        pageIndex = 2;
                                        updateEditStateViews();
                                        refreshTotals();
                                        refreshAttachmentList();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }).setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    // The Delete button is left out entirely in batch mode.
                    if (!isBatchMode) {
                        builder.setPositiveButton(activity.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // Inside the trash folder, delete removes the document for good.
                                // Elsewhere it changes the document's state to 2.
                                if (prefs.getInt("purchaseorders_trash_folder", 0) == 1) {
                                    confirmDelete();
                                } else if (isBatchMode) {
                                    saveInvoice2(2);
                                } else {
                                    isLoading = true;
                                    promptSaveOrProceed(2);
                                }
                            }
                        });
                    }
                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    break;
                }
                // Below API 19 there is no Print entry. View mode: Preview, Email, Share,
                // Duplicate, Edit. Edit mode: Save, Share, Add credits, and Duplicate outside
                // batch mode. The cases below branch on the edit state in the same way.
                String[] viewItems = {activity.getResources().getString(R.string.preview),
                        activity.getResources().getString(R.string.email),
                        activity.getResources().getString(R.string.share),
                        activity.getResources().getString(R.string.duplicate),
                        activity.getResources().getString(R.string.edit)};
                String[] editItems;
                if (isBatchMode) {
                    editItems = new String[]{activity.getResources().getString(R.string.save),
                            activity.getResources().getString(R.string.share),
                            activity.getResources().getString(R.string.addcredits)};
                } else {
                    editItems = new String[]{activity.getResources().getString(R.string.save),
                            activity.getResources().getString(R.string.share),
                            activity.getResources().getString(R.string.addcredits),
                            activity.getResources().getString(R.string.duplicate)};
                }
                builder.setItems(prefs.getInt("currentInvoiceEditStates", 0) == 1 ? editItems : viewItems,
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case 0:
                                dialogInterface.dismiss();
                                if (prefs.getInt("currentInvoiceEditStates", 0) == 0) {
                                    prefsEditor.putInt("previewPDF", 1);
                                    prefsEditor.commit();
                                    previewInvoice();
                                } else if (prefs.getInt("currentInvoiceEditStates", 0) == 1) {
                                    promptSaveOrProceed(currentPosition);
                                }
                                break;
                            case 1:
                                dialogInterface.dismiss();
                                // Index 1 is labelled Email in view mode but runs Share. In edit
                                // mode it is labelled Share but runs Email.
                                if (prefs.getInt("currentInvoiceEditStates", 0) == 0) {
                                    if (exportInvoice(invoiceCount, "PAY08_T", "_1ST_SHARE", 1, new AccessCallback() {
                                        @Override
                                        public void onAction() {
                                            handler.sendEmptyMessage(1001);
                                        }
                                    })) {
                                        loadPage(3);
                                    }
                                } else if (prefs.getInt("currentInvoiceEditStates", 0) == 1) {
                                    if (exportInvoice(invoiceCount, "PAY08_R", "_1ST_EMAIL", 1, new AccessCallback() {
                                        @Override
                                        public void onAction() {
                                            emailSent = true;
                                            handler.sendEmptyMessage(1002);
                                        }
                                    })) {
                                        emailSent = true;
                                        loadPage(1);
                                    }
                                }
                                break;
                            case 2:
                                dialogInterface.dismiss();
                                if (prefs.getInt("currentInvoiceEditStates", 0) == 0) {
                                    if (exportInvoice(invoiceCount, "PAY08_T", "_1ST_SHARE", 1, new AccessCallback() {
                                        @Override
                                        public void onAction() {
                                            handler.sendEmptyMessage(1001);
                                        }
                                    })) {
                                        loadPage(3);
                                    }
                                } else if (prefs.getInt("currentInvoiceEditStates", 0) == 1) {
                                    if (creditMoney == 0.0) {
                                        creditMoney = 0.0;
                                        creditLayout.setVisibility(View.VISIBLE);
                                        creditAmountText.setText(prefs.getString("setting_currency", "$") + "0.00");
                                    }
                                    scrollView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            scrollView.smoothScrollTo(0, listOffset);
                                        }
                                    });
                                }
                                break;
                            case 3:
                                dialogInterface.dismiss();
                                showCopyDialog();
                                break;
                            case 4:
                                dialogInterface.dismiss();
                                // Index 4 is Edit in view mode. In edit mode this menu has only
                                // four entries, so the full-payment branch below cannot be reached
                                // by a tap.
                                if (prefs.getInt("currentInvoiceEditStates", 0) == 0) {
                                    prefsEditor.putInt("currentInvoiceEditStates", 1);
                                    prefsEditor.commit();
                                    isLoading = true;
                                    updateEditStateViews();
                                    refreshTotals();
                                    refreshAttachmentList();
                                } else if (prefs.getInt("currentInvoiceEditStates", 0) == 1
                                        && Double.valueOf(AppUtils.formatTwoDecimals(Double.valueOf(balanceDue))) > 0.0) {
                                    // Records the remaining balance as one full payment
                                    isLoading = true;
                                    PayHistoryDao payHistoryDao = new PayHistoryDao();
                                    payHistoryDao.setPayHistoryID(app.generateUuid());
                                    payHistoryDao.setAccessDate(AppUtils.formatDate(new Date()));
                                    payHistoryDao.setCurrentAmount("" + Double.valueOf(AppUtils.formatTwoDecimals(Double.valueOf(balanceDue))));
                                    payHistoryDao.setNote(activity.getResources().getString(R.string.textviewfullypaid));
                                    payHistoryDao.setPayDate(AppUtils.formatDate(Calendar.getInstance().getTime()));
                                    payHistoryDao.setSyncStatus(0);
                                    // The payment is linked to the document through the id stored
                                    // in "invoiceDBID". Sync status 0 means it is new and not yet
                                    // sent.
                                    payHistoryDao.setBelongInvoiceID(prefs.getString("invoiceDBID", ""));
                                    payHistoryDao.setUpdataTag(1);
                                    payHistoryDao.setDataCreationVersion(AppUtils.getAppVersion(activity));
                                    database.insertPayHistory(payHistoryDao);
                                    SyncManager.uploadPayHistory(payHistoryDao, app);
                                    updateInvoiceViews();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }).setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                if (!isBatchMode) {
                    builder.setPositiveButton(activity.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            if (prefs.getInt("purchaseorders_trash_folder", 0) == 1) {
                                confirmDelete();
                            } else {
                                isLoading = true;
                                // Outside the trash, this menu's delete passes 2 to
                                // promptSaveOrProceed, not the current position.
                                promptSaveOrProceed(2);
                            }
                        }
                    });
                }
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
            break;
            case R.id.invoice_imageback_pad:
                invoiceRecycler.setSwipeItemMenuEnabled(true);
                resetAttachmentView();
                break;
            case R.id.invoice_imagesearch_pad: {
                if (isBatchMode) {
                    showSaveDialog();
                } else {
                    if (prefs.getInt("currentInvoiceEditStates", 0) == 1) {
                        // While a document is being edited, search first goes through the save
                        // prompt instead of opening.
                        promptSaveOrProceed(currentPosition);
                    } else {
                        // Opening search leaves batch edit first, so selection and search are
                        // never active together.
                        if (isEditMode) {
                            isEditMode = false;
                            refreshLayout.setEnabled(true);
                            refreshList();
                        }
                        bottomPanel.setVisibility(View.GONE);
                        searchFilterLayout.setVisibility(View.GONE);
                        searchClearImage.setVisibility(View.VISIBLE);
                        searchInput.setVisibility(View.VISIBLE);
                        isSearching = true;
                        imageView.setVisibility(View.GONE);
                        titleLayout.setVisibility(View.GONE);
                        addImage.setVisibility(View.GONE);
                        filterIcon.setVisibility(View.GONE);
                        // Swipe menus, pull to refresh and the drawer are locked while searching
                        // so no gesture reloads or changes the list under the filter.
                        invoiceRecycler.setSwipeItemMenuEnabled(false);
                        refreshLayout.setEnabled(false);
                        searchInput.requestFocus();
                        DialogUtils.showKeyboard(searchInput);
                        addIcon.setVisibility(View.GONE);
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    }
                }
            }
            break;
            case R.id.invoice_items_itemsdetail_back_pad:
                listContainerLayout.setVisibility(View.VISIBLE);
                itemListView.setVisibility(View.VISIBLE);
                itemDetailLayout.setVisibility(View.GONE);
                break;
            case R.id.invoice_items_itemsdetail_edit_pad: {
                // As with clients, the label text is used as the edit/save mode flag.
                if (itemEditLabel.getText().toString().toUpperCase().equals(activity.getResources().getString(R.string.edit).toUpperCase())) {
                    itemEditLabel.setText(getResources().getString(R.string.save).toUpperCase());
                    itemEditIcon.setVisibility(View.VISIBLE);
                    itemInfoLayout.setVisibility(View.GONE);
                    itemEditContainer.setVisibility(View.VISIBLE);
                    bindItem(itemList.get(itemIndex));
                } else {
                    DialogUtils.hideKeyboard(activity, itemNameInput);
                    // The name and the rate are required. parseDouble below still throws on a rate
                    // that is not a number.
                    if ("".equals(itemNameInput.getText().toString().trim()) || itemNameInput.getText().toString().trim() == null) {
                        DialogUtils.showRequiredFieldDialog(activity, activity.getResources().getString(R.string.textview_itemdescription));
                        return;
                    } else if ("".equals(itemRateInput.getText().toString().trim()) || itemRateInput.getText().toString().trim() == null) {
                        DialogUtils.showRequiredFieldDialog(activity, activity.getResources().getString(R.string.textview_itemrate));
                        return;
                    }

                    ItemsDao dao = new ItemsDao();
                    dao.setTaxAble(0);
                    dao.setSyncStatus(0);
                    dao.setAccessDate(AppUtils.formatDate(new Date()));
                    dao.setIsDelete(0);
                    dao.setItemRate(AppUtils.formatTwoDecimals(Double.parseDouble(itemRateInput.getText().toString().trim())));
                    if (itemCodeInput.getText().toString().trim() == null || "".equals(itemCodeInput.getText().toString().trim())) {
                        // An empty code falls back to the hint, which shows the code suggested for
                        // this item.
                        dao.setNowItemCode(itemCodeInput.getHint().toString());
                    } else {
                        dao.setNowItemCode(itemCodeInput.getText().toString().trim());
                    }
                    dao.setItemName(itemNameInput.getText().toString().trim());
                    dao.setUpdataTag(1);
                    // Identity, sync and version fields are copied from the stored item, so the
                    // update replaces the same record. Tax flag and cost are not taken from the
                    // form: tax is reset to 0 and cost is kept.
                    dao.setItemsDBID(itemList.get(itemIndex).getItemsDBID());
                    dao.setObjectId(itemList.get(itemIndex).getObjectId());
                    dao.setUpdatedAt(itemList.get(itemIndex).getUpdatedAt());
                    dao.setInCompanys(itemList.get(itemIndex).getInCompanys());
                    dao.setDataUpdateVersion(itemList.get(itemIndex).getDataUpdateVersion());
                    dao.setDataCreationVersion(itemList.get(itemIndex).getDataCreationVersion());
                    dao.setItemCost(itemList.get(itemIndex).getItemCost());
                    dao.setItemUnit(itemUnitInput.getText().toString().trim());

                    database.updateItem(dao);
                    SyncManager.uploadItem(dao, app);

                    fillItemFields(dao);

                    itemEditLabel.setText(getResources().getString(R.string.edit).toUpperCase());
                    itemInfoLayout.setVisibility(View.VISIBLE);
                    itemEditContainer.setVisibility(View.GONE);
                    refreshItemList();
                }
            }
            break;
            case R.id.invoice_paidlayout_pad:
                // Payments can only be recorded on documents of type "Invoice". On other types the
                // tap does nothing.
                if (AppUtils.isClickAllowed() && "Invoice".equals(invoiceType)) {
                    attachmentDialog.showPaymentDialog(isBatchMode, balanceDue);
                }
                break;
            case R.id.invoice_peritemlayout_pad:
                if (logs.size() == 0 || remainingBalance < 0) {
                    DialogUtils.showUnavailableDialog(activity);
                    return;
                }
                showEditDialog(5);
                break;
            case R.id.invoice_preview_clientoritemsorpdf_cancel: {
                resetLayout();
                bottomLayout2.setVisibility(View.GONE);
                previewLayout.setVisibility(View.GONE);
                addClientOrItemsLayout.setVisibility(View.VISIBLE);
            }
            break;
            case R.id.invoice_preview_clientoritemsorpdf_pdf_amplification: {
                prefsEditor.putInt("previewPDF", 0);
                prefsEditor.commit();
                previewInvoice();
            }
            break;
            case R.id.invoice_priviewpdf_imageview: {
                slideMenuOut();
                addClientOrItemsLayout.setVisibility(View.GONE);
                pdfBackIcon.setVisibility(View.VISIBLE);
                previewLayout.setVisibility(View.VISIBLE);
                titleView.setText("");
                clientListView.setVisibility(View.GONE);
                itemListView.setVisibility(View.GONE);
                bottomLayout2.setVisibility(View.VISIBLE);
                previewInvoice();
            }
            break;
            case R.id.invoice_sendemail_imageview:
                if (exportInvoice(invoiceCount, "PAY08_R", "_1ST_EMAIL", 1, new AccessCallback() {
                    @Override
                    public void onAction() {
                        if (!prefs.getBoolean("current_invoice_isCopy", false)) {
                            isLoading = true;
                        }
                        emailSent = true;
                        handler.sendEmptyMessage(1002);
                    }
                })) {
                    if (!prefs.getBoolean("current_invoice_isCopy", false)) {
                        isLoading = true;
                    }
                    emailSent = true;
                    loadPage(1);
                }
                break;
            case R.id.invoice_shippinglayout_pad:
                if (AppUtils.isClickAllowed()) {
                    if (logs.size() == 0 || remainingBalance < 0) {
                        DialogUtils.showUnavailableDialog(activity);
                        return;
                    }
                    ShippingDao shippingDao = new ShippingDao();
                    shippingDao.setShipDate(shipDate);
                    shippingDao.setShipFOB(shipFob);
                    // The current shipping values are placed in a ShippingDao on the app object,
                    // and the shipping dialog reads them from there.
                    shippingDao.setShippingMoney(AppUtils.formatTwoDecimals(shippingMoney));
                    shippingDao.setShipTracking(shipTracking);
                    shippingDao.setShipVia(shipVia);
                    app.setShippingDao(shippingDao);
                    attachmentDialog.showShippingDialog();
                }
                break;
            case R.id.invoice_startdatelayout_pad:
            case R.id.invoice_startdatetext_pad:
            case R.id.invoice_timedatelayout_pad:
                if (AppUtils.isClickAllowed()) {
                    if (prefs.getBoolean("current_invoice_isCopy", false)) {
                        if ("Invoice".equals(invoiceType)) {
                            prefsEditor.putString("invoiceType", "Invoice");
                        } else if ("Estimates".equals(invoiceType)) {
                            prefsEditor.putString("invoiceType", "Estimates");
                        } else if ("Purchase Orders".equals(invoiceType)) {
                            prefsEditor.putString("invoiceType", "Purchase Orders");
                        } else if ("CreditMemos".equals(invoiceType)) {
                            prefsEditor.putString("invoiceType", "CreditMemos");
                        }
                    } else {
                        prefsEditor.putString("invoiceType", "Purchase Orders");
                    }
                    prefsEditor.commit();
                    attachmentDialog.showDatePicker();
                }
                break;
            case R.id.invoice_subtotaldiscount_pad: {
                discountAddIcon.setVisibility(View.GONE);
                discountLayout.setVisibility(View.VISIBLE);
            }
            break;
            case R.id.invoice_taxlayout_pad:
                showEditDialog(2);
                break;
            case R.id.invoice_vatlayout_pad:
                showEditDialog(1);
                break;
            case R.id.invoice_withholdinglayout_pad: {
                if (logs.size() == 0 || remainingBalance < 0) {
                    DialogUtils.showUnavailableDialog(activity);
                    return;
                }
                showEditDialog(3);
            }
            break;
            case R.id.invoices_add_pad: {
                if (isBatchMode) {
                    showSaveDialog();
                } else {
                    if (prefs.getInt("currentInvoiceEditStates", 0) == 1) {
                        promptSaveOrProceed(currentPosition);
                    } else {
                        // The swipe menu of any open row is closed before a new purchase order is
                        // started.
                        invoiceRecycler.h();
                        // Creation goes through the same gate as export. If it is deferred,
                        // message 1003 resumes it.
                        if (exportInvoice(invoiceCount, "PAY08_D", "_1ST_ADD_PURCHASEORDERS", 0, new AccessCallback() {
                            @Override
                            public void onAction() {
                                handler.sendEmptyMessage(1003);
                            }
                        })) {
                            createPurchaseOrder();
                        }
                    }
                }
            }
            break;
            case R.id.invoices_edit:
                if (isBatchMode) {
                    showSaveDialog();
                } else {
                    if (prefs.getInt("currentInvoiceEditStates", 0) == 1) {
                        promptSaveOrProceed(currentPosition);
                    } else {
                        if (editLabel.getText().toString().equals(activity.getResources().getString(R.string.edit))) {
                            editLabel.setText(activity.getResources().getString(R.string.done));
                            // Batch selection always starts with zero selected: the counter shows
                            // 0 and every check mark in invoices2 is cleared.
                            countLabel.setText(activity.getResources().getString(R.string.selected) + "0");
                            isEditMode = true;
                            bottomPanel.setVisibility(View.VISIBLE);
                            addIcon.setVisibility(View.GONE);
                            editRecycler.setVisibility(View.VISIBLE);
                            invoiceRecycler.setVisibility(View.GONE);
                            estimateRecycler.setVisibility(View.GONE);
                            refreshLayout.setEnabled(false);
                            selectedInvoices.clear();
                            for (int i = 0; i < invoices2.size(); i++) {
                                invoices2.get(i).setIschecked(false);
                            }
                            if (creditAdapter != null) {
                                creditAdapter.setEditMode(true);
                                creditAdapter.notifyDataSetChanged();
                            }
                            bottomLayout.setVisibility(View.VISIBLE);
                        } else {
                            editLabel.setText(activity.getResources().getString(R.string.edit));
                            bottomPanel.setVisibility(View.GONE);
                            addIcon.setVisibility(View.VISIBLE);
                            isEditMode = false;
                            refreshLayout.setEnabled(true);
                            refreshList();
                        }
                    }
                }
                break;
            case R.id.newinvoice_cancel_pad: {
                if (isBatchMode) {
                    showSaveDialog();
                } else {
                    promptSaveOrProceed(currentPosition);
                }
            }
            break;
            case R.id.newinvoice_scancode_pad: {
                if (AppUtils.isScanClickAllowed()) {
                    prefsEditor.putInt("is_newitem", 2);
                    prefsEditor.commit();
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (!((BaseActivity) activity).isrequestCheck2) {
                            app.setRequestCode(9);
                            ((BaseActivity) activity).requstPermisstion(2);
                        } else {
                            startActivity(new Intent(activity, CaptureActivity.class));
                        }
                    } else {
                        startActivity(new Intent(activity, CaptureActivity.class));
                    }
                }
            }
            break;
            case R.id.open_invoices_pad:
                if (isBatchMode) {
                    showSaveDialog();
                } else {
                    if (prefs.getInt("currentInvoiceEditStates", 0) == 1) {
                        promptSaveOrProceed(currentPosition);
                    } else {
                        // The drawer toggles. Opening it also leaves batch edit so the list
                        // returns to normal mode.
                        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                            drawerLayout.closeDrawer(Gravity.LEFT);
                        } else {
                            drawerLayout.openDrawer(Gravity.LEFT);
                        }
                        if (isEditMode) {
                            editLabel.setText(activity.getResources().getString(R.string.edit));
                            bottomPanel.setVisibility(View.GONE);
                            addIcon.setVisibility(View.VISIBLE);
                            isEditMode = false;
                            refreshLayout.setEnabled(true);
                            refreshList();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both orientations keep weight 5 for the bottom bar; only the attachment panel changes,
        // weight 3 in landscape and 4 in portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape orientation
            bottomBarLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1, 5));
            attachmentLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1, 3));
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait orientation
            bottomBarLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1, 5));
            attachmentLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1, 4));
        }
    }

    @Override

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        activity = getActivity();
        baseActivity = (BaseActivity) getActivity();
        drawerLayout = Main_Activity.drawerLayout;
        app = (MyApplication) getActivity().getApplication();
        prefs = activity.getSharedPreferences("tinyinvoice",
                0);
        // Edit state and copy flag are reset and committed here so onResume and setData start from
        // a non-copy, non-editing state.
        prefsEditor = prefs.edit(); // 获取编辑器
        prefsEditor.putInt("currentInvoiceEditStates", 0);
        prefsEditor.putBoolean("current_invoice_isCopy", false);
        prefsEditor.commit();
        dueDayOptions = new String[]{activity.getString(R.string.days3),
                activity.getString(R.string.days7),
                activity.getString(R.string.days14),
                activity.getString(R.string.days21),
                activity.getString(R.string.days30),
                activity.getString(R.string.days45),
                activity.getString(R.string.days60),
                activity.getString(R.string.days180),
                activity.getString(R.string.dueonreceipt)};
        AppUtils.setStatusBarColor(getActivity(), getResources().getColor(R.color.statusbardraft));
        database = app.getDatabaseAccess();
        // The application routes sync messages to this fragment's handler; onDestroy clears it
        // again so no messages reach a destroyed fragment.
        app.setHandler(handler);

        app.setCurrentActivity(activity);
        // Tells the next updateFolderViews to set up the header and show the loading dialog.
        initPending = true;


    }

    @SuppressLint("InflateParams")

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,

                             Bundle savedInstanceState) {
        rootView = inflater
                .inflate(R.layout.fragment_invoices_pad1, null);
        initViews();
        // listOffset is recomputed on every layout pass as the credit panel's top plus the list
        // height.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                listOffset = creditLayout.getTop()+recyclerView.getHeight();
            }
        });
        // Makes the root consume clicks so touches don't fall through to views underneath.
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

        // Pull-to-refresh syncs only when the app allows it and no attachment is being edited;
        // otherwise the spinner is stopped at once.
        if (app.isUploadComplete() == true && !isAttachmentEditing) {

            AppLog.logInfo("onRefresh");

            SyncManager.startSyncWithHandler(handler, 0, prefs, app);

        } else {

            refreshLayout.setRefreshing(false);

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        updateFolderViews();
        // Index 3 marks this purchase-order screen as current; on other tabs resume does nothing
        // beyond updateFolderViews.
        if (prefs.getInt("currentFragmentIndex", 0) == 3) {
            // The edit state 1 means an invoice is open, so its sign is read from the copy key or
            // the normal key depending on the copy flag.
            if (prefs.getInt("currentInvoiceEditStates", 0) == 1) {
                if (prefs.getBoolean("current_invoice_isCopy", false)) {
                    invoiceSign = prefs.getString("copyinvoiceSgin", "");
                } else {
                    invoiceSign = prefs.getString("invoiceSgin", "");
                }
            }
            // This flag is cleared and committed before the item is built, so a later resume does
            // not add the same scanned line a second time.
            if (prefs.getBoolean("is_CaptureActivity", false)) {
                prefsEditor.putBoolean("is_CaptureActivity", false);
                prefsEditor.commit();
                ItemsDao itemsDao=null;
                // When "isitme" is set, the first entry of app.scannedItems is reused as an
                // existing item, so that list must hold at least one item here or get(0) throws.
                if (prefs.getBoolean("isitme", false)) {
                    prefsEditor.putBoolean("isitme", false);
                    prefsEditor.commit();
                    app.setNewItem(false);
                    itemsDao = app.scannedItems.get(0);
                } else {
                    app.setNewItem(true);
                    itemsDao = new ItemsDao();

                    itemsDao.setItemsDBID(app.generateUuid());
                    itemsDao.setHasLogs("");

                    itemsDao.setSyncStatus(0);
                    itemsDao.setAccessDate(AppUtils.formatDate(new Date()));
                    itemsDao.setIsDelete(0);
                    itemsDao.setItemRate("0.000");
                    itemsDao.setNowItemCode(app.getScanCode());
                    itemsDao.setInCompanys(prefs.getString("currentCompany_DBID", ""));
                    itemsDao.setItemName(app.getScanCode());

                    itemsDao.setUpdataTag(1);
                    itemsDao.setItemUnit("");
                    app.scannedItems.clear();
                    app.scannedItems.add(itemsDao);
                }
                LogsDao log = new LogsDao();
                log.setLogsID(app.generateUuid());
                log.setNowQuantity("1");
                log.setTaxable(1);
                log.setLogStatus("Item");
                log.setLogDescription(itemsDao.getItemName());
                log.setCreateTime(AppUtils.formatDate(new Date()));
                log.setSyncStatus(0);
                log.setAccessDate(AppUtils.formatDate(new Date()));
                log.setItemDiscount("0.00");
                log.setCurrentRate(itemsDao.getItemRate());
                log.setLogTaxTotal(0.0);
                log.setLogTaxPercent(0.0);
                log.setLogUnit(itemsDao.getItemUnit());
                if (prefs.getBoolean("current_invoice_isCopy", false)) {
                    if (app.copyLogs.size() >= 1) {
                        // The next sort tag is one more than the last copy log's tag, parsed as an
                        // integer, so tags only increase while the list stays in insertion order;
                        // a non-numeric tag makes Integer.valueOf throw. Example: last tag "4"
                        // gives "5"; an empty list starts at "0".
                        log.setSortTag("" + (Integer.valueOf(app.copyLogs.get(app.copyLogs.size() - 1).getSortTag()) + 1));
                    } else {
                        log.setSortTag("0");
                    }
                } else {
                    if (app.invoiceLogs.size() >= 1) {
                        // Same rule against the invoice's own logs: last tag "2" gives "3", and an
                        // empty list starts at "0".
                        log.setSortTag("" + (Integer.valueOf(app.invoiceLogs.get(app.invoiceLogs.size() - 1).getSortTag()) + 1));
                    } else {
                        log.setSortTag("0");
                    }
                }

                log.setUpdataTag(1);
                ArrayList<LogsDao> mList = new ArrayList<>();
                mList.add(log);
                AppLog.logDebug("index_positionL222222:");
                // The new line is passed as a one-element list with the current tax type; 100000
                // is passed through unchanged.
                attachmentDialog.addLogs(100000, mList, taxType);

            }

        }
    }

    public void updateFolderViews() {
        if (prefs.getInt("currentFragmentIndex", 0) == 3) {
            // The folder header and visibility are only set up on the first pass after onCreate;
            // later resumes leave them as they are.
            if (initPending) {
                footerLayout.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                bottomLayout2.setVisibility(View.VISIBLE);
                // Trash folder (1) shows the clear button and hides the add controls; the normal
                // folder (0) does the reverse, and any other value leaves them unchanged.
                if (prefs.getInt("purchaseorders_trash_folder", 0) == 1) {
                    clearButton.setVisibility(View.VISIBLE);
                    addImage.setVisibility(View.GONE);
                    addIcon.setVisibility(View.GONE);
                    titleView.setText(activity.getResources().getString(R.string.trash));
                } else if (prefs.getInt("purchaseorders_trash_folder", 0) == 0) {

                    clearButton.setVisibility(View.GONE);
                    addImage.setVisibility(View.VISIBLE);
                    addIcon.setVisibility(View.VISIBLE);
                    titleView.setText(activity.getResources().getString(R.string.purchase_orders));
                }
            }
            // isRefreshing keeps a second loader thread from starting while one is still running;
            // it is reset outside this method.
            if (!isRefreshing) {
                isRefreshing = true;
                // The loading dialog appears only on the first load after onCreate, not on every
                // resume.
                if (initPending) {
                    initPending = false;
                    showProgressDialog("", activity.getResources().getString(R.string.textview_loading));
                }
                // loadData runs off the UI thread, so it must not touch views directly.
                new Thread(new Runnable() {
                    public void run() {
                        loadData();
                    }
                }).start();
            }
        }
    }

    public void setData() {
        if (logs != null)
            logs.clear();
        if (items != null)
            items.clear();
        // The copy lists are used when the copy flag is set, otherwise the invoice's own logs and
        // items.
        if (prefs.getBoolean("current_invoice_isCopy", false)) {
            logs.addAll(app.copyLogs);
            items.addAll(app.copyItems);
        } else {
            logs.addAll(app.invoiceLogs);
            items.addAll(app.invoiceItems);
            // hasLogs2 is only cleared here and never set true in this method.
            if (logs.size() > 0) {
                hasLogs2 = false;
            }
        }
        AppLog.logDebug("setData111:" + logs.size());
        refreshList();
        updateInvoiceViews();
    }

    /**
     * Builds an InvoiceDao from the fragment's fields, writes it and its lines to the database and
     * hands everything to SyncManager. The value passed in is stored as the invoice's sync status.
     * Nothing is saved without a client and at least one line; those cases only show a toast.
     */
    protected void saveInvoice2(final int deleteStatus) {

        if (!hasClient) {
            DialogUtils.showToast(activity, activity.getResources().getString(R.string.client));
            return;
        } else if (logs.size() == 0) {
            DialogUtils.showToast(activity, activity.getResources().getString(R.string.item));
            return;
        }

        progressLayout.setVisibility(View.GONE);

        InvoiceDao newInvoice = new InvoiceDao();
        newInvoice.setInvoiceID(invoiceId2);

        newInvoice.setSubTotalNum(AppUtils.formatAmount(subTotal));

        newInvoice.setDueDate(dueDate);

        newInvoice.setSortDate(sortDate);

        newInvoice.setDiscount(AppUtils.formatAmount(discount));
        newInvoice.setDiscountPercent(AppUtils.formatAmount(discountPercent));

        newInvoice.setMyCompoundTaxAbbr(compoundTaxAbbr);
        newInvoice.setInvoiceType(invoiceType);

        newInvoice.setMySingleTaxAbbr(singleTaxAbbr);

        String invoiceCode = "";

        if ("Invoice".equals(invoiceType)) {
            newInvoice.setIsSent(sentFlag);
            int i = -1;
            // The loop keeps the last index whose translated terms match, and -1 if none match.
            // That index is passed to getTermsDays as it stands.
            for (int j = 0; j < AppUtils.getTermsArray(activity).length; j++) {
                if (AppUtils.translateTerms(activity, invoiceTerms).equals(AppUtils.getTermsArray(activity)[j])) {
                    i = j;
                }
            }
            newInvoice.setInvoiceTerms("" + AppUtils.getTermsDays(i));

            // Fully paid invoices are marked as paid
            if (Double.valueOf(paidAmount) >= Double.valueOf(AppUtils.formatAmount(totalMoney))) {
                newInvoice.setStatus("Paid");
            }
            // Only invoices keep their own id here. The other types clear it, and it is set again
            // at the end when an invoice is being reloaded.
            savedInvoiceId = newInvoice.getInvoiceID();
            invoiceCode = "INV ";

        } else if ("Estimates".equals(invoiceType)) {
            newInvoice.setIsSent(0);
            newInvoice.setInvoiceTerms("0");
            savedInvoiceId = "";

            invoiceCode = "EST ";

        } else if ("Purchase Orders".equals(invoiceType)) {
            newInvoice.setIsSent(0);
            newInvoice.setInvoiceTerms("0");
            savedInvoiceId = "";

            invoiceCode = "PO ";

        } else if ("CreditMemos".equals(invoiceType)) {

            newInvoice.setIsSent(0);
            newInvoice.setInvoiceTerms("0");
            savedInvoiceId = "";

            invoiceCode = "CM ";

        }

        // These lists collect what this save touched and are passed to SyncManager. They are cleared
        // first so an earlier save's entries are not sent again.
        billedExpenses.clear();
        billedTimes.clear();
        deletedLogs2.clear();
        deletedItems.clear();
        deletedPayHistories.clear();

        String hasLogs = "";

        // logs and items are read at the same index i. The two lists must stay the same length and
        // order, or lines get matched to the wrong item's DB id.
        for (int i = 0; i < logs.size(); i++) {

            // Time entries and expenses linked to a line are marked as billed to this invoice
            if (logs.get(i).getLogStatus() != null && ("Time".equals(logs.get(i).getLogStatus())
                    || "Expense".equals(logs.get(i).getLogStatus()))) {
                if ("Time".equals(logs.get(i).getLogStatus())) {

                    for (int j = 0; j < timeEntries.size(); j++) {
                        // A time entry is billed only if its id equals the line's item DB id. It
                        // must also lack a client or an invoice number, so one already billed to
                        // an invoice is left as it is.
                        if (items.get(i).getItemsDBID() != null && !"".equals(items.get(i).getItemsDBID())) {
                            if (timeEntries.get(j).getTimeID().equals(items.get(i).getItemsDBID())
                                    && (timeEntries.get(j).getWhichClient() == null || "".equals(timeEntries.get(j).getWhichClient())
                                    || timeEntries.get(j).getInvoiceNum() == null || "".equals(timeEntries.get(j).getInvoiceNum()))) {

                                timeEntries.get(j).setWhichClient(whoHas);
                                timeEntries.get(j).setTimeClientCompanyName(clientCompanyName2);
                                timeEntries.get(j).setWhichInvoiceID(invoiceId2);
                                timeEntries.get(j).setStatus("Billed");
                                timeEntries.get(j).setUpdataTag(1);
                                timeEntries.get(j).setAccessDate(AppUtils.formatDate(new Date()));
                                // The stored invoice number is the type code plus the trimmed
                                // number shown on screen, e.g. "INV " + "0012" gives "INV 0012".
                                // The code is empty when invoiceType matches none of the four
                                // known types.
                                timeEntries.get(j).setInvoiceNum(invoiceCode + invoiceNumberView.getText().toString().trim());
                                database.updateTime(timeEntries.get(j));
                                billedTimes.add(timeEntries.get(j));
                            }
                        }
                    }
                } else if ("Expense".equals(logs.get(i).getLogStatus())) {
                    if (items.get(i).getItemsDBID() != null && !"".equals(items.get(i).getItemsDBID())) {
                        // An expense line's item DB id can hold several expense ids joined by
                        // commas. For example "e1,e2," splits into "e1" and "e2", and empty pieces
                        // are skipped below.
                        String[] expenseIDs = items.get(i).getItemsDBID().split(",");
                        for (int l = 0; expenseIDs.length > l; l++) {
                            for (int j = 0; j < expenses.size(); j++) {
                                if (expenseIDs[l] != null && !"".equals(expenseIDs[l]) && expenses.get(j).getExpenseID().equals(expenseIDs[l])
                                        && (expenses.get(j).getWhichClient() == null || "".equals(expenses.get(j).getWhichClient())
                                        || expenses.get(j).getInvNum() == null || "".equals(expenses.get(j).getInvNum()))) {

                                    expenses.get(j).setWhichClient(whoHas);
                                    expenses.get(j).setExpClientCompanyName(clientCompanyName2);
                                    expenses.get(j).setWhichInvoiceID(invoiceId2);
                                    expenses.get(j).setStatus("Billed");
                                    expenses.get(j).setUpdataTag(1);
                                    expenses.get(j).setAccessDate(AppUtils.formatDate(new Date()));
                                    expenses.get(j).setInvNum(invoiceCode + invoiceNumberView.getText().toString().trim());
                                    database.updateExpense(expenses.get(j));
                                    billedExpenses.add(expenses.get(j));
                                }
                            }
                        }
                    }
                }
            }
            // Lines already known are updated, new ones inserted
            boolean hasLog = logsById.get(logs.get(i).getLogsID()) != null;
            logs.get(i).setSortTag(i + "");
            logs.get(i).setSyncStatus(0);
            logs.get(i).setUpdataTag(1);
            logs.get(i).setObjectId(null);
            logs.get(i).setBelongInvoiceID(invoiceId2);

            if (hasLog) {
                // An existing line with an empty id is deleted, given a fresh generated id and
                // inserted again. This keeps an empty id from being stored.
                if (logs.get(i).getLogsID().equals("")) {

                    database.deleteLog(logs.get(i));
                    logs.get(i).setLogsID(app.generateUuid());
                    logs.get(i).setUpdataTag(1);
                    logs.get(i).setDataCreationVersion(AppUtils.getAppVersion(activity));
                    database.insertLog(logs.get(i));

                } else {
                    database.updateLog(logs.get(i));
                }
            } else {
                logs.get(i).setDataCreationVersion(AppUtils.getAppVersion(activity));
                database.insertLog(logs.get(i));
            }

            // Every saved line goes into deletedLogs2 for the sync, whether it was inserted or
            // updated.
            deletedLogs2.add(logs.get(i));
            // hasLogs lists the line ids in order with a trailing comma, e.g. "a,b,". That order
            // matches the sortTag set above.
            hasLogs = hasLogs + logs.get(i).getLogsID() + ",";
        }

        newInvoice.setHasLogs(hasLogs);
        newInvoice.setCreateDate(createDate);

        // Each attachment file is renamed to "<invoiceID>_<index>_.jpg" in the photo folder. Only
        // the first four attachments go into the invoice's image slots, and any beyond index 3 are
        // ignored.
        for (int i = 0; i < attachments.size(); i++) {
            File file = new File(attachments.get(i).getImagePath());

            // With no Parse user logged in, the photo folder is always the local
            // TinyInvoice/invoicesPhoto directory under the storage dir.
            if (ParseUser.getCurrentUser() == null){
                invoicePhotoDir = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto";
            }
            File file2 = new File(invoicePhotoDir + "/" + newInvoice.getInvoiceID() + "_" + i + "_" + ".jpg");
            // The file is moved only if it exists and is not already at the target path. If
            // renameTo fails, the stored path still changes, because its result is not checked.
            if (file.exists() && !file.getPath().equals(file2.getPath())) {
                file.renameTo(file2);
                attachments.get(i).setImagePath(file2.getPath());
            }

            switch (i) {
                case 0:
                    newInvoice.setInvoiceImage0(attachments.get(i).getImagePath());
                    newInvoice.setImageZeroName(attachments.get(i).getImageName());
                    newInvoice.setImageZeroDescription(attachments.get(i).getImageDescription());
                    break;
                case 1:
                    newInvoice.setInvoiceImage1(attachments.get(i).getImagePath());
                    newInvoice.setImageOneName(attachments.get(i).getImageName());
                    newInvoice.setImageOneDescription(attachments.get(i).getImageDescription());
                    break;
                case 2:
                    newInvoice.setInvoiceImage2(attachments.get(i).getImagePath());
                    newInvoice.setImageTwoName(attachments.get(i).getImageName());
                    newInvoice.setImageTwoDescription(attachments.get(i).getImageDescription());
                    break;
                case 3:
                    newInvoice.setInvoiceImage3(attachments.get(i).getImagePath());
                    newInvoice.setImageThreeName(attachments.get(i).getImageName());
                    newInvoice.setImageThreeDescription(attachments.get(i).getImageDescription());
                    break;
                default:
                    break;
            }
        }

        String hasPayHistorys = "";
        // payHistories must be non-null here, since it is iterated without a check. Its ids are
        // joined like hasLogs, e.g. "p1,p2,".
        for (int i = 0; i < payHistories.size(); i++) {
            hasPayHistorys = hasPayHistorys + payHistories.get(i).getPayHistoryID() + ",";
            deletedPayHistories.add(payHistories.get(i));
        }
        newInvoice.setHasPayHistorys(hasPayHistorys);
        newInvoice.setPaidNum(AppUtils.formatAmount(paidAmount));
        newInvoice.setSyncStatus(deleteStatus);

        newInvoice.setMySingleTaxNum(AppUtils.formatRate(singleTaxRate));
        newInvoice.setMycompoundTaxNum(AppUtils.formatRate(compoundTaxRate));

        // A tax type of 0 is stored as 4
        if (taxType == 0)taxType = 4;
        newInvoice.setInvTaxType(taxType);

        if (useSubTaxTwo) newInvoice.setInvUseSubTaxTwo(1);
        else newInvoice.setInvUseSubTaxTwo(0);

        if (useWithHolding) newInvoice.setInvUseWithHolding(1);
        else newInvoice.setInvUseWithHolding(0);

        if (perItemInclusive) newInvoice.setInvPerItemInclusive(1);
        else newInvoice.setInvPerItemInclusive(0);

        newInvoice.setInvTaxOneTotal(taxOneTotal);
        newInvoice.setInvTaxTwoTotal(taxTwoTotal);

        newInvoice.setInvDeductedAbbr(deductedAbbr);
        newInvoice.setInvDeductedTax(deductedTax);
        newInvoice.setInvDeductedTaxTotal(deductedTaxTotal);
        newInvoice.setInvPerItemTaxTotal(perItemTaxTotal);

        newInvoice.setAccessDate(AppUtils.formatDate(new Date()));

        newInvoice.setCreditMoney(AppUtils.formatAmount(creditMoney));

        newInvoice.setWithHoldingTax(AppUtils.formatRate(withHoldingTax));
        newInvoice.setWithHoldingMoney(AppUtils.formatAmount(withHoldingMoney));
        newInvoice.setBelongFolderID(folderId);

        newInvoice.setShippingMoney(AppUtils.formatAmount(shippingMoney));
        newInvoice.setShipDate(shipDate);
        newInvoice.setShipTracking(shipTracking);
        newInvoice.setShipVia(shipVia);
        newInvoice.setShipFOB(shipFob);
        newInvoice.setFirstInvoiceTaxInclusive(firstTaxInclusive);
        newInvoice.setSecondInvoiceTaxInclusive(secondTaxInclusive);

        newInvoice.setNote(noteView.getText().toString().trim());
        newInvoice.setStatus(status);
        newInvoice.setBalanceDue(AppUtils.formatAmount(balanceDue));
        newInvoice.setInvoiceNum(invoiceNumberView.getText().toString().trim());
        newInvoice.setInCompanys(inCompanys);
        newInvoice.setWhoHas(whoHas);
        newInvoice.setTotalMoney(AppUtils.formatAmount(totalMoney));
        newInvoice.setUpdataTag(1);

        // Move the signature image next to the invoice photos
        if (invoiceSign != null && !"".equals(invoiceSign)) {
            File file = new File(invoiceSign);
            // The signature is moved into the photo folder when it is outside the current
            // photoPath, or when no user is logged in. It is renamed to "<invoiceID>_sign.png".
            if (!invoiceSign.contains(photoPath)) {
                photoPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto";
            }

            if (ParseUser.getCurrentUser() == null){
                photoPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto";
            }

            File file2 = new File(photoPath + "/" + newInvoice.getInvoiceID() + "_sign.png");
            if (file.exists() && !file.getPath().equals(file2.getPath())) {
                file.renameTo(file2);
                invoiceSign = file2.getPath();
            }

        }

        newInvoice.setInvoiceSign(invoiceSign);

        // Client contact and address fields are copied onto the invoice so it keeps them as they
        // were at save time. With a null client these fields stay unset.
        if (client != null) {
            newInvoice.setBelongClientID(client.getClientDBID());
            newInvoice.setInvoiceClientCompanyName(client.getCompany());
            newInvoice.setInvoiceClientContactName(client.getContactName());
            newInvoice.setInvoiceClientPhoneStr(client.getNowPhone());
            newInvoice.setInvoiceClientMobileStr(client.getNowMobile());
            newInvoice.setInvoiceClientFaxStr(client.getFax());
            newInvoice.setInvoiceClientWebsiteStr(client.getWebsite());
            newInvoice.setInvoiceClientEmailStr(client.getEmail());
            newInvoice.setInvoiceClientBillingAreaAddress(client.getBillingAreaAddress());
            newInvoice.setInvoiceClientBillingCityAddress(client.getBillingCityAddress());
            newInvoice.setInvoiceClientBillingCountryAddress(client.getBillingCountryAddress());
            newInvoice.setInvoiceClientShippingName(client.getShippingTo());
            newInvoice.setInvoiceClientShippingAreaAddress(client.getShippingAreaAddress());
            newInvoice.setInvoiceClientShippingCityAddress(client.getShippingCityAddress());
            newInvoice.setInvoiceClientShippingCounrtyAddress(client.getShippingCounrtyAddress());
            newInvoice.setInvoiceClientNoteStr(client.getNote());
        }

        newInvoice.setSentStatus(sentStatus);
        newInvoice.setSmsSentStatus(smsSentStatus);
        newInvoice.setConstantCreateDate(constantCreateDate);

        newInvoice.setDataCreationVersion(AppUtils.getAppVersion(activity));

        // The invoice row is saved before the sync call, so the sync sees the stored record along
        // with the collected lines, items, billed entries and payments.
        database.saveInvoice(newInvoice);
        SyncManager.uploadInvoiceWithDetails(prefs, newInvoice, deletedLogs2,
                deletedItems, billedExpenses, billedTimes, deletedPayHistories, app);

        // The copy flag is cleared after the first save, so later saves of the same invoice are
        // not treated as copies.
        if (prefs.getBoolean("current_invoice_isCopy", false)) {

            prefsEditor.putBoolean("current_invoice_isCopy", false);
            prefsEditor.commit();
        }

        // The working lists are emptied only after the database write and the sync call have
        // received them.
        logs.clear();
        items.clear();
        attachments.clear();

        resetLayout();
        actionIcon.setEnabled(false);
        actionIcon.setVisibility(View.GONE);

        // When not loading, the edit state is reset to 0. Otherwise currentInvoice is reloaded and
        // must not be null.
        if (!isLoading) {
            prefsEditor.putInt("currentInvoiceEditStates", 0);
            prefsEditor.commit();
        } else {
            savedInvoiceId = currentInvoice.getInvoiceID();
            loadInvoice(currentInvoice, false);
        }

        updateFolderViews();
    }
}
