package com.obrevio.tinyinvoice.fragment;

import app.shared.core.db.InvoiceDatabase;
import app.shared.core.util.DialogUtils2;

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
	private static FragmentActivity activity;
	public static File exportFile;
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
	private InvoiceDatabase database;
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
					loadInvoiceData();
					// The style is read again from prefs for each comparison, with "CLASSIC" as
					// the default, so a missing key renders the classic template. A stored value
					// outside these five names matches no branch and no template is rendered, but
					// 100 is still sent.
					if ("CLASSIC".equals(prefs.getString("setting_defaultstyle", "CLASSIC"))) {
						// Each template reads app.getCurrentInvoice() and writes through activity.
						// Both are static fields, so they must be set before either runnable runs.
						// This runnable does not check the current document for null.
						new ClassicStylePreview(activity, app.getCurrentInvoice(), app).generatePdf(activity);
					} else if ("TYPEWRITER".equals(prefs.getString("setting_defaultstyle", "CLASSIC"))) {
						new InvoicePdfGenerator(activity, app.getCurrentInvoice(), app).generatePdf(activity);
					} else if ("SQUARES".equals(prefs.getString("setting_defaultstyle", "CLASSIC"))) {
						new InvoicePdfWriter2(activity, app.getCurrentInvoice(), app).generatePdf(activity);
					} else if ("LINES".equals(prefs.getString("setting_defaultstyle", "CLASSIC"))) {
						new InvoicePdfWriter(activity, app.getCurrentInvoice(), app).generate(activity);
					} else if ("SIMPLE".equals(prefs.getString("setting_defaultstyle", "CLASSIC"))) {
						new InvoicePdfGenerator2(activity, app.getCurrentInvoice(), app).generatePdf(activity);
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
					loadInvoiceData();
					// Unlike previewRunnable, this skips rendering when there is no current
					// document and sends 104 anyway, so a refresh still finishes.
					if (app.getCurrentInvoice() != null) {
						// The same five-way choice as in previewRunnable. An unknown style renders
						// nothing here as well.
						if ("CLASSIC".equals(prefs.getString("setting_defaultstyle", "CLASSIC"))) {
							new ClassicStylePreview(activity, app.getCurrentInvoice(), app).generatePdf(activity);
						} else if ("TYPEWRITER".equals(prefs.getString("setting_defaultstyle", "CLASSIC"))) {
							new InvoicePdfGenerator(activity, app.getCurrentInvoice(), app).generatePdf(activity);
						} else if ("SQUARES".equals(prefs.getString("setting_defaultstyle", "CLASSIC"))) {
							new InvoicePdfWriter2(activity, app.getCurrentInvoice(), app).generatePdf(activity);
						} else if ("LINES".equals(prefs.getString("setting_defaultstyle", "CLASSIC"))) {
							new InvoicePdfWriter(activity, app.getCurrentInvoice(), app).generate(activity);
						} else if ("SIMPLE".equals(prefs.getString("setting_defaultstyle", "CLASSIC"))) {
							new InvoicePdfGenerator2(activity, app.getCurrentInvoice(), app).generatePdf(activity);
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
}
