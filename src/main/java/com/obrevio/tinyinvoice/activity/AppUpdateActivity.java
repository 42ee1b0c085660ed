/*
 * Runs a one-time upgrade screen that moves legacy storage folders, migrates local database
 * records according to the previously installed version code, and then sends the user to the next
 * screen. onCreate sets a pending flag; onResume sees it and runs makefolder on a worker thread,
 * which copies folders, starts the progress animation thread and launches upgradeTask on a third
 * thread. upgradeTask picks which migration steps to run from the stored "OldVersionCode", then
 * either starts a database upload or sends message 0. Worker threads report progress only through
 * the shared handler, and handleMessage updates the bar and, on message 0, checks the reminder
 * permission and opens the next screen. Preferences, the database access object and the folder
 * path fields are shared by all these steps.
 */
package com.obrevio.tinyinvoice.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.CompanyAddressDetailDao;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.CompanyDetailDao;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.InvoiceFolderDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LabelsDao;
import com.obrevio.tinyinvoice.dao.LastSyncTimeDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.MyTimeDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.dao.SettingDao;
import com.obrevio.tinyinvoice.dao.TemplateDao;
import com.obrevio.tinyinvoice.dao.TransactionsDao;
import com.parse.ParseUser;

import app.db.DatabaseAccess;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.util.AppUtils;
import app.util.DateFormatter;
import app.util.InvoiceFiles;
import app.util.InvoiceHelper;
import app.util.ParseSync;
import app.util.SyncManager;

/**
 * Implements Handler.Callback so that progress and completion messages from the worker threads are
 * handled by this activity's handleMessage.
 */
public class AppUpdateActivity extends BaseActivity implements Handler.Callback {
	private ProgressBar progressBar;
	private TextView percentText;
	private TextView fileText;
	/**
	 * Both activity and aActivity refer to this same instance once onCreate has run; the anonymous
	 * listeners and runnables reach the activity through aActivity.
	 */
	private Context activity;
	private AppUpdateActivity aActivity;
	/**
	 * Created with the activity, so it is bound to the main thread's looper; worker threads send
	 * codes 0 to 4 and 105 through it, and handleMessage applies them to the views.
	 */
	private Handler handler=new Handler(this);
	/**
	 * Holds the thread started by startProgress, so the completion message can interrupt it and
	 * stop the bar from creeping further.
	 */
	Thread progressThread;
	private MyApplication app;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private DatabaseAccess db;
	private String rootPath;
    private String invoicesPath;
	private String expensesPath;
	private File expensesDir;
	private File logoDir;
	private File invoicesDir;
    private String logoPath;
	/**
	 * Taken from the "islogin" intent extra, default true; openNextScreen adds the "logo" extra to
	 * the main screen intent only when this is true.
	 */
	private Boolean isLogin=Boolean.TRUE;
	/**
	 * Set in onCreate so that the first onResume starts the folder and migration work exactly
	 * once.
	 */
	private boolean folderSetupPending = false;

	/**
	 * Shown on completion when reminders are switched on but exact alarms cannot be scheduled;
	 * both buttons lead on to openNextScreen, the positive one by way of onActivityResult.
	 */
	public void showReminderDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(aActivity);
		builder.setTitle(R.string.invoice_reminder_title);
		builder.setMessage(R.string.invoice_reminder_text_appupdate);
		// Declining turns reminders off in every setting returned by getUnsyncedSettings and in
		// the "reminder_switch" preference, then continues without waiting for the permission.
		builder.setNegativeButton(R.string.dont_allow, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				disableReminders();
				editor.putBoolean("reminder_switch", false);
				editor.commit();
				openNextScreen();
			}
		});
		// Opens the system screen for allowing exact alarms for this package; request code 332 is
		// what onActivityResult checks for when the user returns.
		builder.setPositiveButton(R.string.proceed_to_set, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction("android.settings.REQUEST_SCHEDULE_EXACT_ALARM");
				intent.putExtra("android.provider.extra.APP_PACKAGE", aActivity.getPackageName());
				aActivity.startActivityForResult(intent,332);
			}
		});
		// Not cancelable, so back or an outside tap cannot dismiss it, and the screen cannot be
		// left without choosing one of the two buttons.
		builder.setCancelable(false);
		// Showing a dialog on an activity that is finishing would fail, so the dialog is skipped
		// in that case.
		if (!aActivity.isFinishing()) {
			builder.show();
		}
	}

	/**
	 * On API 31 and above the answer comes from AlarmManager.canScheduleExactAlarms; older
	 * releases have no such permission gate, so true is returned.
	 */
	public boolean canScheduleAlarms() {
		if (Build.VERSION.SDK_INT >= 31) { // Android 12+
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			return am.canScheduleExactAlarms();
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity in the application's shared activity stack.
		MyApplication.activityStack.add(this);
		aActivity=this;
		activity=aActivity;
		app= (MyApplication) getApplication();
		app.setCurrentActivity(aActivity);
		isLogin=Boolean.TRUE;
		db=app.getDatabaseAccess();
		prefs=getSharedPreferences("tinyinvoice", MODE_PRIVATE);
		editor = prefs.edit();
		// Phones are locked to portrait; only when the "isPad" preference is true is the
		// orientation left free.
		if(!prefs.getBoolean("isPad", false)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		Intent intent1=getIntent();
		isLogin=intent1.getBooleanExtra("islogin",true);
		setContentView(R.layout.activity_logindatadown);
		// Migration work is deferred to onResume instead of starting here, so it begins only once
		// the activity is visible.
		folderSetupPending = true;
		int currentColor = ContextCompat.getColor(aActivity, R.color.white);
		AppUtils.setStatusBarColor(aActivity, currentColor);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before the thread starts so that later resumes, for example on
		// returning from the alarm settings screen, do not start a second migration.
		if (folderSetupPending) {
			folderSetupPending = false;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// makefolder does file copying and database work, so it runs off the main
					// thread; it must not touch views directly and reports only through the
					// handler.
					makefolder();
				}
			}).start();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	/**
	 * Looks up the progress views; the percent text is then driven only by handleMessage.
	 */
	private void initView() {
		progressBar=(ProgressBar)findViewById(R.id.progressBar);
		percentText=(TextView)findViewById(R.id.loginseek);
		fileText=(TextView)findViewById(R.id.loading_filedtext);
		fileText.setVisibility(View.INVISIBLE);
		progressBar.setMax(100);
		// Returning true consumes every touch, so the user cannot drag the progress bar.
		progressBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * Runs on a worker thread started from onResume. It moves the legacy folders under external
	 * storage to the location given by InvoiceFiles.getStorageRoot, then starts the progress
	 * animation and the migration thread.
	 */
	private void makefolder() {
		InvoiceFiles.createAppDirectories(app);
		// The legacy folder paths sit directly under the external storage root and end with a
		// slash; they are the copy sources below.
		rootPath = Environment.getExternalStorageDirectory()+"/TinyInvoice/";
		expensesPath = Environment.getExternalStorageDirectory()+"/TinyInvoice/Expenses/";
		logoPath = Environment.getExternalStorageDirectory()+"/TinyInvoice/logo/";
		invoicesPath = Environment.getExternalStorageDirectory()+"/TinyInvoice/invoicesPhoto/";

		// Message 1 sets the bar to 20 percent once the app directories exist.
		handler.sendEmptyMessage(1);
		try {
			// Copy destinations mirror the legacy subfolder names under the storage root chosen by
			// InvoiceFiles.
			String copyExpensesPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/Expenses/";
			String copyInvoicesPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto/";
			String copyLogoPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/logo/";
			// Folders are copied and the legacy root deleted only when auto sync is on; otherwise
			// the legacy files are left in place and no copy flags are written.
			if (app.isAutoSync()) {
				invoicesDir = new File(invoicesPath);
				if (invoicesDir.exists()) {
					InvoiceFiles.copyContents(invoicesPath, copyInvoicesPath);
					// Each copy flag is written only for a folder that existed and was copied; the
					// flags are committed together after the legacy root is deleted.
					editor.putBoolean("iscopyinvoiceimage", true);
				}
				logoDir = new File(logoPath);
				if (logoDir.exists()) {
					InvoiceFiles.copyContents(logoPath, copyLogoPath);
					editor.putBoolean("iscopylogo", true);
				}
				expensesDir = new File(expensesPath);
				if(expensesDir.exists()){
					InvoiceFiles.copyContents(expensesPath, copyExpensesPath);
					editor.putBoolean("iscopyexpenseimage", true);
				}
				// The whole legacy root is deleted only after all three copies have returned; an
				// IOException from any copy jumps to the catch block, skipping the delete and the
				// commit of the flags.
				File rootFileDir = new File(rootPath);
				if (rootFileDir.exists()) {
					InvoiceFiles.deleteRecursively(aActivity,rootFileDir);
				}
				editor.commit();
			}
			// Message 2 sets 40 percent, and startProgress begins creeping from that same value so
			// the bar keeps moving during the long migration.
			handler.sendEmptyMessage(2);
			startProgress(40);
			new Thread(upgradeTask).start();
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
			startProgress(40);
			new Thread(upgradeTask).start();
		}

	}

	/**
	 * Runs on its own worker thread after the folder step. It chooses migration steps from the
	 * stored old version code, then either uploads the database for a signed-in user or signals
	 * completion.
	 */
	public Runnable upgradeTask =new Runnable() {
		@Override
		public void run() {
			// Read as a float and defaulting to 36 when absent, which is below 80, so a missing
			// key takes the full migration path.
			float oldversionCode = prefs.getFloat("OldVersionCode", 36);
			// Order matters here: settings are migrated first, because migrateCompanySettings
			// reads the default tax fields that migrateSettings may restore or fill in.
			if(oldversionCode<80){
				migrateSettings();
				handler.sendEmptyMessage(3);
				migrateCompanySettings();
				// Invoices are recalculated between the company settings step and
				// migrateAllRecords, which then rewrites balance and datetime fields from the
				// stored strings.
				SyncManager.getInstance().recalculateInvoices(app,prefs,0);
				migrateAllRecords();
				editor.putBoolean("First_Invoice_Rate",false).commit();
			}else {
				// The float is truncated to an int, so a stored 90.0 selects case 90. Codes from
				// 80 to 88 other than 81, and any code of 114 or more, fall to default and run no
				// migration.
				switch ((int) oldversionCode) {
					// Version 81 only needs balance due recomputed; no settings or date migration
					// is run.
					case 81:
						recalculateBalances();
						editor.putBoolean("First_Invoice_Rate",false).commit();
						break;
					// Version 89 repeats the full path of the below-80 branch, without its
					// progress message, and then adds the company and invoice field fixes.
					case 89:
						migrateSettings();
						migrateCompanySettings();
						SyncManager.getInstance().recalculateInvoices(app,prefs,0);
						migrateAllRecords();
						ensureActiveCompanies();
						fixInvoiceFields();
						break;
					case 90:
						migrateAllRecords();
						ensureActiveCompanies();
						fixInvoiceFields();
						break;
					// Versions 91 to 103 already have the millisecond date fields, so only the
					// active-company check and the invoice field fixes run.
					case 91:
					case 92:
					case 93:
					case 94:
					case 95:
					case 96:
					case 97:
					case 98:
					case 99:
					case 100:
					case 101:
					case 102:
					case 103:
						ensureActiveCompanies();
						fixInvoiceFields();
						break;
					// Versions 104 to 113 only need the invoice field fixes.
					case 104:
					case 105:
					case 106:
					case 107:
					case 108:
					case 109:
					case 110:
					case 111:
					case 112:
					case 113:
						fixInvoiceFields();
						break;
					default:
						break;
				}
			}
			// For a signed-in user the bar moves to 80 percent and the handler is passed to the
			// database upload, so that code can report back; otherwise message 0 finishes the
			// upgrade straight away.
			if (ParseUser.getCurrentUser()!= null) {
				handler.sendEmptyMessage(4);
				InvoiceFiles.uploadDatabase(app, aActivity, handler, 0,ParseUser.getCurrentUser().getUsername());
			} else {
				handler.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * Copies each company's payment details and default tax choices into its invoices that have
	 * not yet received them. The per-invoice update flags make this a one-time change, and
	 * invoices that got tax defaults also have status and balance recomputed.
	 */
	private void migrateCompanySettings() {
		ArrayList<InvoiceDao> tempinvoicesList = new ArrayList<InvoiceDao>();
		tempinvoicesList.clear();
		List<CompanyDao> unsyncedCompaniesList = new ArrayList<>();
		unsyncedCompaniesList.clear();
		ArrayList<InvoiceDao> unsyncedInvoices = new ArrayList<InvoiceDao>();
		unsyncedInvoices.clear();
		unsyncedCompaniesList.addAll(db.getCompanies());
		// These defaults are declared once outside the company loop, so a company with no setting,
		// or with null fields, keeps the values left by the previous company. For example, if
		// company A's setting is "No Tax" then tax_type becomes 4, and a following company with no
		// setting still applies 4.
		int tax_type = 1;
		int tax_typ_boo;
		int income_boo;
		int with_hold_boo;
		// Payment details start from the app preferences and are replaced by a company's setting
		// fields only where those are non-null.
		String payPal_address = prefs.getString("paypal_address", "");
		String make_checks = prefs.getString("make_cheques", "");
		String payinfo_others = prefs.getString("paymentinfo_other", "");
		String bank_name = prefs.getString("bank_name", "");
		String beneficiary_name = prefs.getString("beneficiary_name", "");
		String beneficiary_account_number = prefs.getString("beneficiary_account_number", "");
		String address = prefs.getString("address", "");
		String deductedLabelText = "Deducted";
		double deductedTaxValue = 0.00;
		int setCompanyName_delete=0;
		tax_typ_boo = 0;
		income_boo = 0;
		with_hold_boo = 0;
		for (CompanyDao communityEntityDao : unsyncedCompaniesList) {
			SettingDao tempSettingDao = db.getSettingByCompanyId(communityEntityDao.getCompanyDBID());
			// The invoice list keeps growing across companies and is never cleared, so earlier
			// invoices are visited again; their update flags are already 1 by then, so they are
			// not changed or collected twice.
			unsyncedInvoices.addAll(db.getInvoicesByCompanyId(communityEntityDao.getCompanyDBID()));
			if (tempSettingDao != null) {
				String taxTag = tempSettingDao.getTaxtype();
				// A "No Tax" label maps to tax type 4 and "Compound Tax" switches on the second
				// sub-tax; any other label leaves the current values.
				if ("No Tax".equals(taxTag)) {
					tax_type = 4;
				} else if ("Compound Tax".equals(taxTag)) {
					tax_typ_boo = 1;
				}
				with_hold_boo = tempSettingDao.getWithholding();
				// A non-null, non-zero default tax type in the setting overrides the value derived
				// from the tax label.
				if (tempSettingDao.getDefaultTaxType() != null && tempSettingDao.getDefaultTaxType() != 0) {
					tax_type = tempSettingDao.getDefaultTaxType();
				}
				if (tempSettingDao.getDefaultUseTaxTwo() != null) {
					tax_typ_boo = tempSettingDao.getDefaultUseTaxTwo();
				}
				if (tempSettingDao.getDefaultDeductedAbbr() != null) {
					deductedLabelText = tempSettingDao.getDefaultDeductedAbbr();
				}
				if (tempSettingDao.getDefaultDeductedTax() != null) {
					deductedTaxValue = tempSettingDao.getDefaultDeductedTax().doubleValue();
				}
				if (tempSettingDao.getDefaultPerItemInclusive() != null) {
					income_boo = tempSettingDao.getDefaultPerItemInclusive();
				}

				if (tempSettingDao.getPaypal_address() != null){
					payPal_address = tempSettingDao.getPaypal_address();
				}
				if (tempSettingDao.getMake_cheques() != null){
					make_checks = tempSettingDao.getMake_cheques();
				}
				if (tempSettingDao.getPaymentinfo_other() != null){
					payinfo_others = tempSettingDao.getPaymentinfo_other();
				}
				if (tempSettingDao.getBank_name() != null){
					bank_name = tempSettingDao.getBank_name();
				}
				if (tempSettingDao.getBeneficiary_name() != null){
					beneficiary_name = tempSettingDao.getBeneficiary_name();
				}
				if (tempSettingDao.getBeneficiary_account_number() != null){
					beneficiary_account_number = tempSettingDao.getBeneficiary_account_number();
				}
				if (tempSettingDao.getAddress() != null){
					address = tempSettingDao.getAddress();
				}

			}


			for (int i = 0; i < unsyncedInvoices.size(); i++) {
				boolean netType_is_changed = false;
				// Payment details are applied only while ThisPaymentIsUpdated is null or 0. The
				// flag is then set to 1 for every invoice type, although only type "Invoice"
				// receives the payment fields.
				if(unsyncedInvoices.get(i).getThisPaymentIsUpdated()==null||
						unsyncedInvoices.get(i).getThisPaymentIsUpdated()==0){
					if ("Invoice".equals(unsyncedInvoices.get(i).getInvoiceType())) {
						unsyncedInvoices.get(i).setInvPayPalAddress(payPal_address);
						unsyncedInvoices.get(i).setInvMakeChequesName(make_checks);
						unsyncedInvoices.get(i).setInvBankName(bank_name);
						unsyncedInvoices.get(i).setInvBeneficiaryName(beneficiary_name);
						unsyncedInvoices.get(i).setInvBeneficiaryAccountNumber(beneficiary_account_number);
						unsyncedInvoices.get(i).setInvMakeChequesAddress(address);
						unsyncedInvoices.get(i).setInvPaymentInfoNote(payinfo_others);
					}

					netType_is_changed = true;
					unsyncedInvoices.get(i).setThisPaymentIsUpdated(1);

				}
			        // Tax defaults follow the same one-time rule through ThisINVIsUpdated, and the
			        // counter records how many invoices received them.
			        if(unsyncedInvoices.get(i).getThisINVIsUpdated() == null || unsyncedInvoices.get(i).getThisINVIsUpdated() == 0){
						setCompanyName_delete ++;
						unsyncedInvoices.get(i).setInvTaxType(tax_type);
						unsyncedInvoices.get(i).setInvUseSubTaxTwo(tax_typ_boo);
						unsyncedInvoices.get(i).setInvUseWithHolding(with_hold_boo);
						unsyncedInvoices.get(i).setInvDeductedAbbr(deductedLabelText);
						unsyncedInvoices.get(i).setInvDeductedTax(deductedTaxValue);
						unsyncedInvoices.get(i).setInvPerItemInclusive(income_boo);
						netType_is_changed = true;
						unsyncedInvoices.get(i).setThisINVIsUpdated(1);
					}
				// Only invoices changed in this pass are collected, so untouched invoices are not
				// rewritten.
				if (netType_is_changed) {
					tempinvoicesList.add(unsyncedInvoices.get(i));
				}

			}
		}
		
		
		// If no invoice got tax defaults, the changed invoices are saved as they are; otherwise
		// all collected invoices go through updateInvoiceStatuses, which rebuilds totals, balance
		// and status before saving.
		if(setCompanyName_delete == 0) {
			for (InvoiceDao dao :tempinvoicesList) {
				app.getDatabaseAccess().updateInvoice(dao);
			}
		}else {
			updateInvoiceStatuses(tempinvoicesList,app,prefs);
		}
	}

	/**
	 * Recomputes the original balance due of every invoice as total minus withholding minus
	 * credit, without looking at payments. For example, a total of 100, withholding of 5 and
	 * credit of 10 stores 85 after formatMoney.
	 */
	private void recalculateBalances() {
		ArrayList<CompanyDao> nonUserIdCompaniesList = new ArrayList<>();
		nonUserIdCompaniesList.clear();
		ArrayList<InvoiceDao> unsyncedInvoiceslist = new ArrayList<InvoiceDao>();
		unsyncedInvoiceslist.clear();
		unsyncedInvoiceslist.addAll(
				app.getDatabaseAccess().getAllInvoices());
		ArrayList<InvoiceDao> tempinvoicesList = new ArrayList<InvoiceDao>();
		tempinvoicesList.clear();
		for (int i = 0; i < unsyncedInvoiceslist.size(); i++) {
			double creditAmount = 0.00;
			// A null or empty credit string counts as zero credit instead of being passed to
			// parseMoney.
			if (unsyncedInvoiceslist.get(i).getCreditMoney() != null && !"".equals(unsyncedInvoiceslist.get(i).getCreditMoney())) {
				creditAmount = AppUtils.parseMoney(unsyncedInvoiceslist.get(i).getCreditMoney());
			}
			double withholding_number = AppUtils.parseMoney(unsyncedInvoiceslist.get(i).getWithHoldingMoney());
			double total_dueFinal = AppUtils.parseMoney(unsyncedInvoiceslist.get(i).getTotalMoney());
			double balancedue = total_dueFinal - withholding_number - creditAmount;
			unsyncedInvoiceslist.get(i).setBalanceDueOriginal(AppUtils.formatMoney(balancedue));
		}
		// Progress moves to 60 percent once the balances are computed, before the rows are
		// written.
		handler.sendEmptyMessage(3);
		for (InvoiceDao dao : unsyncedInvoiceslist) {
			app.getDatabaseAccess().updateInvoice(dao);
		}

	}

	/**
	 * Converts each table's stored date strings into millisecond fields using AppUtils.toMillis
	 * and writes every record back. Each list is cleared after its writes, and invoices also get
	 * the original balance due recomputed.
	 */
	private void migrateAllRecords() {
		ArrayList<CompanyDao> nonUserIdCompaniesList = new ArrayList<>();
		nonUserIdCompaniesList.clear();
		ArrayList<CompanyDetailDao> companyDetailDaoslist = new ArrayList<>();
		companyDetailDaoslist.clear();
		ArrayList<CompanyAddressDetailDao> myCompanyAddressDetailDaoslist = new ArrayList<>();
		myCompanyAddressDetailDaoslist.clear();
		ArrayList<ClientDao> useridClientslist = new ArrayList<>();
		useridClientslist.clear();
		ArrayList<InvoiceDao> unsyncedInvoiceslist = new ArrayList<InvoiceDao>();
		unsyncedInvoiceslist.clear();
		ArrayList<ItemsDao> itemslist = new ArrayList<>();
		itemslist.clear();
		ArrayList<LogsDao> logsDaolist = new ArrayList<>();
		logsDaolist.clear();
		ArrayList<PayHistoryDao> payHistoryDaolist = new ArrayList<>();
		payHistoryDaolist.clear();
		ArrayList<LastSyncTimeDao> lastSyncTimeDaolist = new ArrayList<>();
		lastSyncTimeDaolist.clear();
		ArrayList<ExpensesDao> expensesDaolist = new ArrayList<>();
		expensesDaolist.clear();
		ArrayList<MyTimeDao> myInvoiceTimeslist = new ArrayList<>();
		myInvoiceTimeslist.clear();
		ArrayList<InvoiceFolderDao> myInvoiceFolderslist = new ArrayList<>();
		myInvoiceFolderslist.clear();
		ArrayList<CompanyAddressDetailDao> companyAddressDetaillist = new ArrayList<>();
		companyAddressDetaillist.clear();

		useridClientslist.addAll(
				app.getDatabaseAccess().getAllClients());// get users clients
		// Clients get their access and updated times converted; this table has no create-time
		// conversion.
		for(int i=0;i<useridClientslist.size();i++) {
			long createdatetime = AppUtils.toMillis(useridClientslist.get(i).getAccessDate());
			long accesstime = AppUtils.toMillis(useridClientslist.get(i).getUpdatedAt());
			useridClientslist.get(i).setAccessDatetime(createdatetime);
			useridClientslist.get(i).setUpdatedAttime(accesstime);
		}
		for(ClientDao dao: useridClientslist) {
			app.getDatabaseAccess().updateClient(dao);
		}
		useridClientslist.clear();
		
		
		nonUserIdCompaniesList.addAll(
				app.getDatabaseAccess().getCompanies());// get uses companies
		for(int i=0;i<nonUserIdCompaniesList.size();i++) {
			long createdatetime = AppUtils.toMillis(nonUserIdCompaniesList.get(i).getAccessDate());
			long accesstime = AppUtils.toMillis(nonUserIdCompaniesList.get(i).getUpdatedAt());
			nonUserIdCompaniesList.get(i).setAccessDatetime(createdatetime);
			nonUserIdCompaniesList.get(i).setUpdatedAttime(accesstime);
		}
		for(CompanyDao dao:nonUserIdCompaniesList) {
			app.getDatabaseAccess().updateCompany(dao);
		}
		nonUserIdCompaniesList.clear();
		
		
		companyDetailDaoslist.addAll(
				app.getDatabaseAccess().getAllCompanyDetails());// get uses CompanyDetail
		for(int i=0;i<companyDetailDaoslist.size();i++) {
			long createdatetime = AppUtils.toMillis(companyDetailDaoslist.get(i).getCreateDate());
			long accesstime = AppUtils.toMillis(companyDetailDaoslist.get(i).getAccessDate());
			long updateatetime = AppUtils.toMillis(companyDetailDaoslist.get(i).getUpdatedAt());
			companyDetailDaoslist.get(i).setCreateDatetime(createdatetime);
			companyDetailDaoslist.get(i).setAccessDatetime(accesstime);
			companyDetailDaoslist.get(i).setUpdatedAttime(updateatetime);
		}
		for(CompanyDetailDao dao:companyDetailDaoslist) {
			app.getDatabaseAccess().updateCompanyDetail(dao);
		}
		companyDetailDaoslist.clear();
		
		
		
		// Unlike the other tables, address details are read through getUnsyncedAddressDetails
		// rather than a get-all call.
		companyAddressDetaillist.addAll(
				app.getDatabaseAccess().getUnsyncedAddressDetails());// get uses CompanyAddressDetail
		for(int i=0;i<companyAddressDetaillist.size();i++) {
			long createdatetime = AppUtils.toMillis(companyAddressDetaillist.get(i).getCreateDate());
			long accesstime = AppUtils.toMillis(companyAddressDetaillist.get(i).getAccessDate());
			long updateatetime = AppUtils.toMillis(companyAddressDetaillist.get(i).getUpdatedAt());
			companyAddressDetaillist.get(i).setCreateDatetime(createdatetime);
			companyAddressDetaillist.get(i).setAccessDatetime(accesstime);
			companyAddressDetaillist.get(i).setUpdatedAttime(updateatetime);
		}
		for(CompanyAddressDetailDao dao:companyAddressDetaillist) {
			app.getDatabaseAccess().updateAddressDetail(dao);
		}
		companyAddressDetaillist.clear();
	
		

		unsyncedInvoiceslist.addAll(
				app.getDatabaseAccess().getAllInvoices());
		// Same balance rule as recalculateBalances, total minus withholding minus credit,
		// alongside conversion of the six invoice date fields.
		for (int i = 0; i < unsyncedInvoiceslist.size(); i++) {
			double creditAmount = 0.00;
			if (unsyncedInvoiceslist.get(i).getCreditMoney() != null && !"".equals(unsyncedInvoiceslist.get(i).getCreditMoney())) {
				creditAmount = AppUtils.parseMoney(unsyncedInvoiceslist.get(i).getCreditMoney());
			}
			double withholding_number = AppUtils.parseMoney(unsyncedInvoiceslist.get(i).getWithHoldingMoney());
			double total_dueFinal = AppUtils.parseMoney(unsyncedInvoiceslist.get(i).getTotalMoney());
			double balancedue = total_dueFinal - withholding_number - creditAmount;
			long createTime = AppUtils.toMillis(unsyncedInvoiceslist.get(i).getCreateDate());
			long accessTime = AppUtils.toMillis(unsyncedInvoiceslist.get(i).getAccessDate());
			long sortTime = AppUtils.toMillis(unsyncedInvoiceslist.get(i).getSortDate());
			long dueTime = AppUtils.toMillis(unsyncedInvoiceslist.get(i).getDueDate());
			long shipTime = AppUtils.toMillis(unsyncedInvoiceslist.get(i).getShipDate());
			long updateTime = AppUtils.toMillis(unsyncedInvoiceslist.get(i).getUpdatedAt());
			unsyncedInvoiceslist.get(i).setCreateDatetime(createTime);
			unsyncedInvoiceslist.get(i).setAccessDatetime(accessTime);
			unsyncedInvoiceslist.get(i).setSortDatetime(sortTime);
			unsyncedInvoiceslist.get(i).setDueDatetime(dueTime);
			unsyncedInvoiceslist.get(i).setShipDatetime(shipTime);
			unsyncedInvoiceslist.get(i).setUpdatedAttime(updateTime);
			unsyncedInvoiceslist.get(i).setBalanceDueOriginal(AppUtils.formatMoney(balancedue));
		}

		for (InvoiceDao dao : unsyncedInvoiceslist) {
			app.getDatabaseAccess().updateInvoice(dao);
		}
		unsyncedInvoiceslist.clear();
		// Progress moves to 60 percent after the invoice writes, the largest table in this step.
		handler.sendEmptyMessage(3);
		
		
		itemslist.addAll(
				app.getDatabaseAccess().getAllItems());// get uses items
		for(int i=0;i<itemslist.size();i++) {
			long accesstime = AppUtils.toMillis(itemslist.get(i).getAccessDate());
			long updateatetime = AppUtils.toMillis(itemslist.get(i).getUpdatedAt());
			itemslist.get(i).setAccessDatetime(accesstime);
			itemslist.get(i).setUpdatedAttime(updateatetime);
		}
		for(ItemsDao dao:itemslist) {
			app.getDatabaseAccess().updateItem(dao);
		}
		itemslist.clear();


		
		// Logs are read through getUnsyncedLogs, and their time-create string is converted as well
		// as the usual three dates.
		logsDaolist.addAll(
				app.getDatabaseAccess().getUnsyncedLogs());// get uses logs
		for(int i=0;i<logsDaolist.size();i++) {
			long createdatetime = AppUtils.toMillis(logsDaolist.get(i).getCreateTime());
			long accesstime = AppUtils.toMillis(logsDaolist.get(i).getAccessDate());
			long updateatetime = AppUtils.toMillis(logsDaolist.get(i).getUpdatedAt());
			long getTimeCreatetime = AppUtils.toMillis(logsDaolist.get(i).getTimeCreateTime());
			logsDaolist.get(i).setCreateDatetime(createdatetime);
			logsDaolist.get(i).setAccessDatetime(accesstime);
			logsDaolist.get(i).setUpdatedAttime(updateatetime);
			logsDaolist.get(i).setTimeCreateTimel(getTimeCreatetime);
		}
		for(LogsDao dao:logsDaolist) {
			app.getDatabaseAccess().updateLog(dao);
		}
		logsDaolist.clear();
		
		
		payHistoryDaolist.addAll(
				app.getDatabaseAccess().getAllPayHistory());// get uses payHistoryDaolist
		for(int i=0;i<payHistoryDaolist.size();i++) {
			long accesstime = AppUtils.toMillis(payHistoryDaolist.get(i).getAccessDate());
			long updateatetime = AppUtils.toMillis(payHistoryDaolist.get(i).getUpdatedAt());
			payHistoryDaolist.get(i).setAccessDatetime(accesstime);
			payHistoryDaolist.get(i).setUpdatedAttime(updateatetime);
		}
		for(PayHistoryDao dao:payHistoryDaolist) {
			app.getDatabaseAccess().updatePayHistory(dao);
		}
		payHistoryDaolist.clear();
		
		
		lastSyncTimeDaolist.addAll(
				app.getDatabaseAccess().getLastSyncTimes());// get uses lastSyncTimeDao
		for(int i=0;i<lastSyncTimeDaolist.size();i++) {
			long synctime = AppUtils.toMillis(lastSyncTimeDaolist.get(i).getSynctime());
			long updateatetime = AppUtils.toMillis(lastSyncTimeDaolist.get(i).getUpdatedAt());
			lastSyncTimeDaolist.get(i).setSyncDatetime(synctime);
			lastSyncTimeDaolist.get(i).setUpdatedAttime(updateatetime);
		}
		for(LastSyncTimeDao dao:lastSyncTimeDaolist) {
			app.getDatabaseAccess().updateLastSyncTime(dao);
		}
		lastSyncTimeDaolist.clear();
		
		
		expensesDaolist.addAll(
				app.getDatabaseAccess().getExpenses());// get uses expensesDaolist
		for(int i=0;i<expensesDaolist.size();i++) {
	
			// The expense create date is parsed with DateFormatter.parseDateTimeSeconds, not
			// AppUtils.toMillis, while the access and updated dates use toMillis.
			long createdatetime = DateFormatter.getInstance().parseDateTimeSeconds(expensesDaolist.get(i).getCreateDate());
			long accesstime = AppUtils.toMillis(expensesDaolist.get(i).getAccessDate());
			long updateatetime = AppUtils.toMillis(expensesDaolist.get(i).getUpdatedAt());
			expensesDaolist.get(i).setCreateDatetime(createdatetime);
			expensesDaolist.get(i).setAccessDatetime(accesstime);
			expensesDaolist.get(i).setUpdatedAttime(updateatetime);
		}
		for(ExpensesDao dao:expensesDaolist) {
			app.getDatabaseAccess().updateExpense(dao);
		}
		expensesDaolist.clear();
		
		
		myInvoiceTimeslist.addAll(
				app.getDatabaseAccess().getTimes());// get uses myInvoiceTimeslist
		for(int i=0;i<myInvoiceTimeslist.size();i++) {
			long createdatetime = AppUtils.toMillis(myInvoiceTimeslist.get(i).getCreateDate());
			long accesstime = AppUtils.toMillis(myInvoiceTimeslist.get(i).getAccessDate());
			long updateatetime = AppUtils.toMillis(myInvoiceTimeslist.get(i).getUpdatedAt());
			myInvoiceTimeslist.get(i).setCreateDatetime(createdatetime);
			myInvoiceTimeslist.get(i).setAccessDatetime(accesstime);
			myInvoiceTimeslist.get(i).setUpdatedAttime(updateatetime);
		}
		for(MyTimeDao dao:myInvoiceTimeslist) {
			app.getDatabaseAccess().updateTime(dao);
		}
		myInvoiceTimeslist.clear();
		
		
		myInvoiceFolderslist.addAll(
				app.getDatabaseAccess().getInvoiceFolders());// get uses myInvoiceFolderslist
		for(int i=0;i<myInvoiceFolderslist.size();i++) {
			long createdatetime = AppUtils.toMillis(myInvoiceFolderslist.get(i).getCreateDate());
			long accesstime = AppUtils.toMillis(myInvoiceFolderslist.get(i).getAccessDate());
			long updateatetime = AppUtils.toMillis(myInvoiceFolderslist.get(i).getUpdatedAt());
			myInvoiceFolderslist.get(i).setCreateDatetime(createdatetime);
			myInvoiceFolderslist.get(i).setAccessDatetime(accesstime);
			myInvoiceFolderslist.get(i).setUpdatedAttime(updateatetime);
		}
		for(InvoiceFolderDao dao:myInvoiceFolderslist) {
			app.getDatabaseAccess().updateInvoiceFolder(dao);;
		}
		myInvoiceFolderslist.clear();
		
		

	}

	/**
	 * Makes sure the current user has a transactions record, then marks every company with a null
	 * or empty active-business field as active using the first transaction record, and fills
	 * attachment names on invoices whose name is null.
	 */
	private void ensureActiveCompanies() {
		ArrayList<CompanyDao> unsyncedCompaniesList = new ArrayList<>();
		unsyncedCompaniesList.clear();
		List<TransactionsDao> tempTransactionsList = new ArrayList<>();
		tempTransactionsList.clear();

		tempTransactionsList.addAll(
				db.getTransactionsByUser(prefs.getString("currentUserName","")));
		// When the user has no transactions record, one is created, so tempTransactionsList.get(0)
		// below has an element to use.
		if (tempTransactionsList.size()==0) {//if user's transactions record does not exist,add a new transactions record
			// The unregistered user gets a local record with loyalty level 2 and an update tag of
			// 1, and the matching preferences are set to transactions type 2 with zero balance
			// type and loyalty days.
			if ("not_registered_users".equals(prefs.getString("currentUserName", ""))) {
				TransactionsDao transactionsDao = new TransactionsDao();
				transactionsDao.setTransactionsUUID(app.generateUuid());
				int freetrial = 2;
				transactionsDao.setLoyaltyLevel(freetrial);
				transactionsDao.setUpdataTag(1);
				transactionsDao.setUsername(prefs.getString("currentUserName", ""));
				transactionsDao.setCreateDate(DateFormatter.getInstance().formatTimestamp(new Date().getTime()));
				transactionsDao.setAccessDate(DateFormatter.getInstance().formatTimestamp(new Date().getTime()));
				transactionsDao.setPlatform("android");
				db.insertTransaction(transactionsDao);

				editor.putInt("transactionsType", 2);
				editor.putInt("BalanceRemainType", 0);
				editor.putInt("LoyaltyDays", 0);
				editor.commit();
				tempTransactionsList.add(transactionsDao);
			} else {

                // Any other user name gets its record through
                // InvoiceHelper.getOrCreateTransactions.
                tempTransactionsList.add(InvoiceHelper.getInstance().getOrCreateTransactions(app));

			}
		}
		int BalanceRemainType = app.getAppPreferences().getInt("BalanceRemainType",0);
		unsyncedCompaniesList.addAll(app.getDatabaseAccess().getCompanies());
		for (int i = 0; i < unsyncedCompaniesList.size(); i++) {
			CompanyDao myCompany = unsyncedCompaniesList.get(i);

			// Only companies whose isActiveBusiness is null or empty are marked active and saved;
			// companies that already have a value are left unchanged.
			if (unsyncedCompaniesList.get(i).getIsActiveBusiness() == null
					||unsyncedCompaniesList.get(i).getIsActiveBusiness()!=null&& unsyncedCompaniesList.get(i).getIsActiveBusiness().length() == 0) {
				myCompany=SyncManager.getInstance().markCompanyActive(myCompany,tempTransactionsList.get(0));
				app.getDatabaseAccess().updateCompany(myCompany);
			}
		}
		
		
		
		ArrayList<InvoiceDao> unsyncedInvoiceslist = new ArrayList<>();
		unsyncedInvoiceslist.clear();
		unsyncedInvoiceslist.addAll(
				app.getDatabaseAccess().getAllInvoices());
		for(int i=0;i<unsyncedInvoiceslist.size();i++){
				InvoiceDao dao=unsyncedInvoiceslist.get(i);
				// Invoices with a null attachment name get names from
				// SyncManager.fillAttachmentNames and are saved.
				if(dao.getInvAttachmentName()==null||
						dao.getInvAttachmentName()!=null&&dao.getInvAttachmentName().length()<0){
					dao=SyncManager.getInstance().fillAttachmentNames(dao);
					app.getDatabaseAccess().updateInvoice(dao);
				}
		}
		editor.putBoolean("First_Invoice_Rate", false).commit();
		
	}

	/**
	 * Fills fields that later code expects on invoices, expenses, time entries and folders, and
	 * collects only the records it actually changed. All writes then happen in one database
	 * transaction.
	 */
	private void fixInvoiceFields() {
		ArrayList<InvoiceDao> unsyncedInvoiceslist = new ArrayList<>();
		ArrayList<InvoiceDao> tempunsyncedInvoiceslist = new ArrayList<>();
		tempunsyncedInvoiceslist.clear();
		unsyncedInvoiceslist.clear();
		ArrayList<MyTimeDao> myInvoiceTimeslist = new ArrayList<>();
		ArrayList<MyTimeDao> tempmyInvoiceTimeslist = new ArrayList<>();
		tempmyInvoiceTimeslist.clear();
		myInvoiceTimeslist.clear();
		ArrayList<ExpensesDao> expenseDaosList = new ArrayList<>();
		ArrayList<ExpensesDao> tempexpenseDaosList = new ArrayList<>();
		tempexpenseDaosList.clear();
		expenseDaosList.clear();
		ArrayList<InvoiceFolderDao> myInvoiceFolderslist = new ArrayList<>();
		ArrayList<InvoiceFolderDao> tempmyInvoiceFolderslist = new ArrayList<>();
		tempmyInvoiceFolderslist.clear();
		myInvoiceFolderslist.clear();
		unsyncedInvoiceslist.addAll(
				app.getDatabaseAccess().getAllInvoices());// get uses
														// unsyncedInvoiceslist
		HashMap<String, InvoiceFolderDao> userFolderMap = db.getUnsyncedFolderMap();

		HashMap<String, ClientDao> clientDaoHashMap = new HashMap<>();
		clientDaoHashMap.clear();
		clientDaoHashMap.putAll(db.getClientMap());
		ClientDao clientDao ;

		HashMap<String, PayHistoryDao> payHistoryDaoHashMap = new HashMap<>();
		payHistoryDaoHashMap.clear();
		payHistoryDaoHashMap.putAll(db.getPayHistoryMap());
		for (int i = 0; i < unsyncedInvoiceslist.size(); i++) {
			if(unsyncedInvoiceslist.get(i)!=null) {
				boolean CreatAndDueDateChange = false;
				// A missing client company name is taken from the client map, first by
				// belongClientID and otherwise by whoHas, provided the key is non-empty and
				// present in the map.
				if(unsyncedInvoiceslist.get(i).getInvoiceClientCompanyName()==null||
						unsyncedInvoiceslist.get(i).getInvoiceClientCompanyName().isEmpty() && "".equals(unsyncedInvoiceslist.get(i).getInvoiceClientCompanyName())){
					if(unsyncedInvoiceslist.get(i).getBelongClientID()!=null&&!"".equals(unsyncedInvoiceslist.get(i).getBelongClientID())&&clientDaoHashMap.size()>0
							&&clientDaoHashMap.get(unsyncedInvoiceslist.get(i).getBelongClientID())!=null) {
						clientDao = clientDaoHashMap.get(unsyncedInvoiceslist.get(i).getBelongClientID());
						if(clientDao!=null){
							unsyncedInvoiceslist.get(i).setInvoiceClientCompanyName(clientDao.getCompany());
							CreatAndDueDateChange = true;

						}
					}else if(unsyncedInvoiceslist.get(i).getWhoHas()!=null&&!"".equals(unsyncedInvoiceslist.get(i).getWhoHas())&&clientDaoHashMap.size()>0
							&&clientDaoHashMap.get(unsyncedInvoiceslist.get(i).getWhoHas())!=null){
						clientDao = clientDaoHashMap.get(unsyncedInvoiceslist.get(i).getWhoHas());
						if(clientDao!=null){
							unsyncedInvoiceslist.get(i).setInvoiceClientCompanyName(clientDao.getCompany());
							CreatAndDueDateChange = true;

						}
					}
				}
				
				if ("Invoice".equals(unsyncedInvoiceslist.get(i).getInvoiceType())) {
					// An invoice of type "Invoice" that is not "Paid", is not yet partial, and has
					// a pay-history entry under its invoice ID is marked partial.
					if(!"Paid".equals(unsyncedInvoiceslist.get(i).getStatus())&&unsyncedInvoiceslist.get(i).getIsPartialInv()==0) {
						if(payHistoryDaoHashMap.get(unsyncedInvoiceslist.get(i).getInvoiceID())!=null){
							unsyncedInvoiceslist.get(i).setIsPartialInv(1);
							CreatAndDueDateChange = true;
						}
					}
					
					
					// Folder IDs are normalized to an empty string when null or when the folder
					// map has no such ID, so no invoice refers to a missing folder.
					if(unsyncedInvoiceslist.get(i).getBelongFolderID()==null) {
						unsyncedInvoiceslist.get(i).setBelongFolderID("");
						CreatAndDueDateChange = true;
					}else if(!userFolderMap.containsKey(unsyncedInvoiceslist.get(i).getBelongFolderID())) {
						unsyncedInvoiceslist.get(i).setBelongFolderID("");
						CreatAndDueDateChange = true;
					} 
					
				}
				// A create or due datetime of 0 means it was never converted, so it is rebuilt
				// from the date string.
				if (unsyncedInvoiceslist.get(i).getCreateDatetime() == 0) {
					long createdatetime = AppUtils.toMillis(unsyncedInvoiceslist.get(i).getCreateDate());
					unsyncedInvoiceslist.get(i).setCreateDatetime(createdatetime);
					CreatAndDueDateChange = true;
				} 
	
				if (unsyncedInvoiceslist.get(i).getDueDatetime() == 0) {
					long duedatetime = AppUtils.toMillis(unsyncedInvoiceslist.get(i).getDueDate());
					unsyncedInvoiceslist.get(i).setDueDatetime(duedatetime);
					CreatAndDueDateChange = true;
				}
				if (CreatAndDueDateChange) {
					tempunsyncedInvoiceslist.add(unsyncedInvoiceslist.get(i));
				}
			}
		}
		
		expenseDaosList.addAll(
				app.getDatabaseAccess().getExpenses());// get uses expenseDaosList
		// Expenses only need their create datetime filled; each one changed is collected for the
		// transaction below.
		for (int i = 0; i < expenseDaosList.size(); i++) {
			if (expenseDaosList.get(i).getCreateDatetime() == 0) {	
				long createdatetime = AppUtils.toMillis(expenseDaosList.get(i).getCreateDate());
				expenseDaosList.get(i).setCreateDatetime(createdatetime);
				tempexpenseDaosList.add(expenseDaosList.get(i));
			} 
		}
		
		myInvoiceTimeslist.addAll(
				app.getDatabaseAccess().getTimes());// get uses myInvoiceTimeslist
		// Time entries are collected when either the create or the access datetime was 0 and has
		// been rebuilt.
		for (int i = 0; i < myInvoiceTimeslist.size(); i++) {
			boolean CreatAndasdate = false;
			if (myInvoiceTimeslist.get(i).getCreateDatetime() == 0) {
				long createdatetime = AppUtils.toMillis(myInvoiceTimeslist.get(i).getCreateDate());
				myInvoiceTimeslist.get(i).setCreateDatetime(createdatetime);
				CreatAndasdate = true;
			} 
			if (myInvoiceTimeslist.get(i).getAccessDatetime() == 0) {
				long accessdatetime = AppUtils.toMillis(myInvoiceTimeslist.get(i).getAccessDate());
				myInvoiceTimeslist.get(i).setAccessDatetime(accessdatetime);
				CreatAndasdate = true;
			}
			if (CreatAndasdate) {
				tempmyInvoiceTimeslist.add(myInvoiceTimeslist.get(i));
			}
		}
		myInvoiceTimeslist.clear();
		
		
		myInvoiceFolderslist.addAll(
				app.getDatabaseAccess().getInvoiceFolders());// get uses myInvoiceFolderslist
		// Invoice folders follow the same rule as time entries, checking create and access
		// datetimes.
		for (int i = 0; i < myInvoiceFolderslist.size(); i++) {
			boolean CreatAndasdate = false;
			if (myInvoiceFolderslist.get(i).getCreateDatetime() == 0) {
				long createdatetime = AppUtils.toMillis(myInvoiceFolderslist.get(i).getCreateDate());
				myInvoiceFolderslist.get(i).setCreateDatetime(createdatetime);
				CreatAndasdate = true;
			} 
			if (myInvoiceFolderslist.get(i).getAccessDatetime() == 0) {
				long accessdatetime = AppUtils.toMillis(myInvoiceFolderslist.get(i).getAccessDate());
				myInvoiceFolderslist.get(i).setAccessDatetime(accessdatetime);
				CreatAndasdate = true;
			}
			if (CreatAndasdate) {
				tempmyInvoiceFolderslist.add(myInvoiceFolderslist.get(i));
			}
		}
		myInvoiceFolderslist.clear();

		// Grouping every update in one transaction makes the writes commit together;
		// setTransactionSuccessful must come before endTransaction or the changes are rolled back.
		app.getDatabaseAccess().getDatabase().beginTransaction();
		for(InvoiceDao dao: tempunsyncedInvoiceslist) {
			app.getDatabaseAccess().updateInvoice(dao);
		}	
		
		for(ExpensesDao dao: tempexpenseDaosList) {
			app.getDatabaseAccess().updateExpense(dao);
		}	
		
		for(MyTimeDao dao: tempmyInvoiceTimeslist) {
			app.getDatabaseAccess().updateTime(dao);
		}	
		
		for(InvoiceFolderDao dao: tempmyInvoiceFolderslist) {
			app.getDatabaseAccess().updateInvoiceFolder(dao);
		}
		app.getDatabaseAccess().getDatabase().setTransactionSuccessful();
		app.getDatabaseAccess().getDatabase().endTransaction();

		
	}

	/**
	 * Fills payment datetimes, then checks whether any setting lacks a default tax type. If so,
	 * the settings are replaced from the server for a signed-in user who has settings there, or
	 * otherwise rebuilt locally by applyDefaultSettings.
	 */
	private void migrateSettings() {
		List<PayHistoryDao> allLogsPayHistoryDaoList = new ArrayList<>();
		allLogsPayHistoryDaoList.clear();
		allLogsPayHistoryDaoList.addAll(db.getAllPayHistory());
		for (PayHistoryDao payHistoryDao1 : allLogsPayHistoryDaoList) {
			// The pay datetime is filled only when it is 0, but every pay-history record is
			// written back either way.
			if(payHistoryDao1.getPayDatetime()==0){
				payHistoryDao1.setPayDatetime(AppUtils.toMillisOrZero(payHistoryDao1.getPayDate()));
			}
			db.updatePayHistory(payHistoryDao1);
		}
		
		ArrayList<SettingDao> unsyncedSettings = db.getUnsyncedSettings();
		ArrayList<TemplateDao> unsyncedTemplaties = db.getAllTemplates();
		boolean need_restore_settings = false;
		// A single setting with a null or zero default tax type is enough to trigger the restore
		// for all settings.
		for (int i=0;i<unsyncedSettings.size();i++){
			SettingDao dao = unsyncedSettings.get(i);
			if(dao.getDefaultTaxType()==null||dao.getDefaultTaxType()==0){
				need_restore_settings = true;
			}
		}
		if(need_restore_settings) {
			ParseSync sync = new ParseSync();
			ArrayList<SettingDao> finalUnSyncedSettingDaosList = new ArrayList<SettingDao>();
			// Server settings are fetched only for a signed-in user; otherwise the list stays
			// empty and the local rebuild branch runs.
			if (ParseUser.getCurrentUser() != null) {
				finalUnSyncedSettingDaosList.clear();
				finalUnSyncedSettingDaosList.addAll(
						sync.getUnsyncedSettings(app.getDatabaseAccess(),app));
			}
			// When the server returned settings, the local settings and all templates are deleted
			// first, then downloadSettings fetches the replacements with both time arguments set
			// to 0.
			if(finalUnSyncedSettingDaosList.size()>0){
				// replace the local settings and templates with the fetched ones
				for (SettingDao dao : unsyncedSettings) {
		            db.deleteSetting(dao);
					db.deleteSetting(dao);
				}

				for(TemplateDao dao : unsyncedTemplaties){
					db.deleteTemplate(dao);
				}
				sync.downloadSettings(app.getDatabaseAccess(),0L,0L,app);
			}else {
				finalUnSyncedSettingDaosList.clear();
				finalUnSyncedSettingDaosList.addAll(unsyncedSettings);
				applyDefaultSettings(finalUnSyncedSettingDaosList);
			}


		}
		
	}



	/**
	 * Converts old-style settings to the default-tax fields. A setting is converted only if its
	 * tax-one abbreviation is null or empty, and its label and template rows are updated to match.
	 */
	private void applyDefaultSettings(ArrayList<SettingDao> unSyncedSettingDaosList){
			for (int i = 0; i < unSyncedSettingDaosList.size(); i++){
				SettingDao dao = unSyncedSettingDaosList.get(i);
				if(dao.getDefaultTaxOneAbbr()== null || "".equals(dao.getDefaultTaxOneAbbr()) ) {
				int backTaxType = 1;
				int backUseSubTaxTwo = 0 ;
				String backTaxTag = dao.getTaxtype();
				// Tax label mapping: "No Tax" gives type 4, "Compound Tax" gives type 1 with the
				// second tax on, and any other label gives type 1 with the second tax off.
				if ("No Tax".equals(backTaxTag)) {
					backTaxType = 4;
				} else if ("Compound Tax".equals(backTaxTag)) {
					backTaxType = 1;
					backUseSubTaxTwo = 1;
				}
				// The stored currency index, 140 when absent, selects the setting's currency from
				// app.currencyList.
				int position = prefs.getInt("setting_currency_index", 140);
				dao.setCurrency(app.currencyList[position]);
				// AppUtils.normalizeFlag is applied to each stored switch before saving, including
				// the inclusive flags reused just below for the default tax fields.
				dao.setIsSecondInclusive(AppUtils.normalizeFlag(dao.getIsSecondInclusive()));//isSecondInclusive
				dao.setIsFirstInclusive(AppUtils.normalizeFlag(dao.getIsFirstInclusive()));//isFirstInclusive
				dao.setShippingfield_onpdf(AppUtils.normalizeFlag(dao.getShippingfield_onpdf()));//shippingfield_onpdf
				dao.setShippingfields(AppUtils.normalizeFlag(dao.getShippingfields()));//ShippingFields 0/1
				dao.setIsemail_photos(AppUtils.normalizeFlag(dao.getIsemail_photos()));
				dao.setWithholding(AppUtils.normalizeFlag(dao.getWithholding()));
				dao.setDefaultTaxType(backTaxType);
				dao.setDefaultTaxOneAbbr(dao.getVat_title());
				// Double.valueOf parses the stored percentage strings and throws
				// NumberFormatException on a non-numeric value; nothing in this method catches it.
				dao.setDefaultTaxOnePercent(Double.valueOf(dao.getVat_value()));
				dao.setDefaultTaxOneInclusive(AppUtils.normalizeFlag(dao.getIsFirstInclusive()));//isFirstInclusive
				dao.setDefaultUseTaxTwo(backUseSubTaxTwo);
				dao.setDefaultTaxTwoAbbr(dao.getTax_title());
				dao.setDefaultTaxTwoPercent(Double.valueOf(dao.getTax_value()));
				dao.setDefaultTaxTwoInclusive(AppUtils.normalizeFlag(dao.getIsSecondInclusive()));//isSecondInclusive
				dao.setDefaultWithHoldingTax(Double.valueOf(0.00));
				dao.setDefaultDeductedAbbr("Deducted");
				// Withholding and deducted-tax defaults are fixed values here, not read from the
				// old setting.
				dao.setDefaultDeductedTax(Double.valueOf(8.75));
				dao.setDefaultPerItemInclusive(0);
				// An update tag of 1 is set on the converted setting before it is saved.
				dao.setUpdataTag(1);
				db.updateSetting(dao);
				// The label row tied to this setting ID has its column switches normalized the
				// same way.
				LabelsDao labelsDao = db.getLabelBySettingId(dao.getSettingID());
				if (labelsDao!= null) {
					labelsDao.setDuedate_switch(AppUtils.normalizeFlag(labelsDao.getDuedate_switch()));
					labelsDao.setTerms_switch(AppUtils.normalizeFlag(labelsDao.getTerms_switch()));
					labelsDao.setRate_switch(AppUtils.normalizeFlag(labelsDao.getRate_switch()));
					labelsDao.setQuantity_switch(AppUtils.normalizeFlag(labelsDao.getQuantity_switch()));
					labelsDao.setAmount_switch(AppUtils.normalizeFlag(labelsDao.getAmount_switch()));
					db.updateLabel(labelsDao);
				}
				// The template of the setting's business is linked to this setting's ID and its
				// logo switch is normalized.
				TemplateDao tempDaoDao = db.getTemplateByBusiness(dao.getWhichBusinessID());
				if (tempDaoDao!= null) {
					tempDaoDao.setIsshowLogo(AppUtils.normalizeFlag(tempDaoDao.getIsshowLogo()));
					tempDaoDao.setWhichSettingID(dao.getSettingID());
					db.updateTemplate(tempDaoDao);
				}

				}
			}
	}


	/**
	 * Runs on the main thread. Codes 1 to 4 set fixed milestones, 105 carries the creeping value,
	 * and 0 finishes the upgrade.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 105:
			// msg.obj is the boxed int the progress thread put in the message.
			int increase = (Integer) msg.obj;
			progressBar.setProgress(increase);
			percentText.setText(increase + "%");
			break;
		case 0:
			boolean updated = updateTransactionType();
			progressBar.setProgress(100);
			percentText.setText("100%");
			// Interrupting the creeping thread makes its next sleep throw InterruptedException,
			// which ends its loop so it sends no more 105 messages.
			if (progressThread!=null&&!progressThread.isInterrupted()) {
				progressThread.interrupt();
			}
			progressThread=null;
			// With reminders on but exact alarms not allowed, the permission dialog is shown
			// first; in every other case the next screen opens directly.
			if (prefs.getBoolean("reminder_switch",false)){
				if (!canScheduleAlarms()){
					showReminderDialog();
				}else {
					openNextScreen();
				}
			}else {
				openNextScreen();
			}
			break;
		// Fixed milestones: 1 gives 20, 2 gives 40, 3 gives 60 and 4 gives 80 percent.
		case 1:
			progressBar.setProgress(20);
			percentText.setText("20%");
			break;
		case 2:
			progressBar.setProgress(40);
			percentText.setText("40%");
			break;
		case 3:
			progressBar.setProgress(60);
			percentText.setText("60%");
			break;
		case 4:
			progressBar.setProgress(80);
			percentText.setText("80%");
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On return from the exact-alarm settings screen the permission is checked again; if it is
		// still denied, reminders are turned off. The next screen opens either way.
		if (requestCode == 332){
			if (!canScheduleAlarms()){
				disableReminders();
				editor.putBoolean("reminder_switch", false);
				editor.commit();
			}
			openNextScreen();
		}
	}

	/**
	 * For a signed-in user whose transactions record is missing, null, or has no loyalty level,
	 * this sets the "transactionsType" preference from the account's creation time and resets
	 * "expiredate" to 0. It returns false in every path.
	 */
	private boolean updateTransactionType(){
		if(ParseUser.getCurrentUser()!=null) {
			ArrayList<TransactionsDao> tempTransactionsDaosList = new ArrayList<>();
			tempTransactionsDaosList.clear();
			tempTransactionsDaosList.addAll(db.getTransactionsByUser(ParseUser.getCurrentUser().getUsername()));

			if (tempTransactionsDaosList.size() == 0 ||(tempTransactionsDaosList.size()>0&&tempTransactionsDaosList.get(0)==null) || tempTransactionsDaosList.get(0).getLoyaltyLevel()==null) {
				Calendar cal = Calendar.getInstance();
				cal.set(2019,8-1,9, 23,59,59);
				// Accounts created at or before the cutoff held in cal get transactions type 0,
				// and later accounts get type 2.
				if(ParseUser.getCurrentUser().getCreatedAt().getTime()<=cal.getTimeInMillis()){
					editor.putInt("transactionsType",0);
					editor.putLong("expiredate", 0).commit();
					editor.commit();
				}else {
					editor.putInt("transactionsType",2);
					editor.putLong("expiredate", 0).commit();
					editor.commit();

				}
			}
		}
		return false;
	}
	
	/**
	 * Moves the bar up one point at a time, sleeping longer as it rises: 500 ms up to 65, 1 s up
	 * to 75, 2 s up to 85, then 3 s, stopping after it reports 99. Starting from 40, it reaches 66
	 * after about 13 s, 76 after 23 s, 86 after 43 s and 99 after about 82 s.
	 */
	public void startProgress(final int progress) {
		progressThread=new Thread(new Runnable() {

			@Override
			public void run() {
				int i=progress;
				boolean  isRunning=true;
				while(isRunning){
					try{
						if (i<=65) {
							Thread.sleep(500);
						}else if (65<i&&i<=75) {
							Thread.sleep(1000);
						}else if (75<i&&i<=85) {
							Thread.sleep(2000);
						}else if (85<i&&i<=99) {
							Thread.sleep(3000);
						}
						i++;
						// The loop ends once 99 has been reported, so the creeping bar never shows
						// 100; only message 0 sets that.
						if(i==99){
							isRunning=false;
						}
						Message msgMessage=handler.obtainMessage();
						msgMessage.what=105;
						msgMessage.obj=i;
						handler.sendMessage(msgMessage);
					}catch(InterruptedException ex){
						ex.printStackTrace();
						break;
					}
				}
			}
		});
		 progressThread.start();
	}

	/**
	 * Rebuilds each changed invoice from its logs, adds up its payments and sets balance due and
	 * status, then saves all results after the loop. Invoices with sync status 1 are skipped.
	 */
	public void updateInvoiceStatuses(ArrayList<InvoiceDao> tempInvoiceDaoArrayList,MyApplication app,SharedPreferences prefs){
		ArrayList<InvoiceDao> finalInvoiceDaoArrayList = new ArrayList<InvoiceDao>();
		ArrayList<LogsDao> HasLogsArrayList = new ArrayList<>();
		finalInvoiceDaoArrayList.clear();
		ArrayList<PayHistoryDao> payHistoryList = new ArrayList<>();
		Calendar calCurrentDate = Calendar.getInstance();
		Calendar calDueDate = Calendar.getInstance();
		for (int i=0;i<tempInvoiceDaoArrayList.size();i++) {
			InvoiceDao tempInvoiceDao = tempInvoiceDaoArrayList.get(i);
			if(tempInvoiceDao!=null) {
				String[] HasLogs = {};
				if(tempInvoiceDao.getSyncStatus()!=1) {
					// HasLogs holds comma-separated log IDs. If the database finds no logs for the
					// invoice, or fewer than the listed IDs, the logs are loaded one by one by ID
					// instead.
					if(tempInvoiceDao.getHasLogs()!=null) {
						HasLogs=tempInvoiceDao.getHasLogs().split(",");
					}
					HasLogsArrayList.clear();
					HasLogsArrayList.addAll(app.getDatabaseAccess().getLogsForInvoice(tempInvoiceDaoArrayList.get(i).getInvoiceID()));
					if(HasLogsArrayList.size()==0||HasLogs.length>HasLogsArrayList.size()) {
						HasLogsArrayList.clear();
						for (int j=0;j<HasLogs.length;j++) {
							if(HasLogs[j]!=null){
								LogsDao myLogsDao = null;
								myLogsDao = app.getDatabaseAccess().getLogById(HasLogs[j]);
								if(myLogsDao!=null){
									HasLogsArrayList.add(myLogsDao);
								}
							}
						}
					}
					// AppUtils.buildInvoice produces the recomputed invoice from the stored one
					// and its logs, taking account of the shipping-fields preference.
					InvoiceDao entity = AppUtils.buildInvoice(
							tempInvoiceDao,
							HasLogsArrayList,
							prefs.getBoolean("setting_shippingfields", false),
							app.getDatabaseAccess());
					
					payHistoryList.clear();
					payHistoryList.addAll(app.getDatabaseAccess().getPayHistoryForInvoice(tempInvoiceDaoArrayList.get(i).getInvoiceID()));
					double paypalNumber = 0.00;
					if (payHistoryList.size()>0) {
						// The paid amount is the sum of every pay-history amount for the invoice,
						// each parsed with Double.valueOf.
						for (PayHistoryDao myPayHisDao:payHistoryList) {
							paypalNumber += Double.valueOf(myPayHisDao.getCurrentAmount());
						}
					}
					entity.setPaidNum(AppUtils.formatMoney(paypalNumber));
					double total_dueFinal = AppUtils.parseMoney(entity.getTotalMoney());
					double paypalDBNum = AppUtils.parseMoney(entity.getPaidNum());
					double creditAmount = 0.00;
					if(entity.getCreditMoney() != null && !"".equals(entity.getCreditMoney())){
						creditAmount = AppUtils.parseMoney(entity.getCreditMoney());
					}
					// The balance is total minus withholding, credit and payments. For example, a
					// total of 100 with 0 withholding, 10 credit and 90 paid gives 0.
					double balancedue = total_dueFinal - AppUtils.parseMoney(entity.getWithHoldingMoney()) - creditAmount - paypalDBNum;
					String currentStatus = entity.getStatus();
					if ("Invoice".equals(entity.getInvoiceType())) {

						// A positive rounded balance, or no payment records at all, keeps the
						// invoice unpaid and turns "Paid" back into "Open". Only a zero or
						// negative balance with at least one payment sets "Paid", so an invoice
						// fully covered by credit without a payment stays unpaid.
						if (AppUtils.roundMoney(balancedue) > 0 || payHistoryList.size() <= 0) {
							if ("Paid".equals(currentStatus)) currentStatus = "Open";
						} else {
							currentStatus = "Paid";
						}
						if(!"Paid".equals(currentStatus)){
							calDueDate.setTimeInMillis(AppUtils.toMillisOrZero(entity.getDueDate()));
							// Dividing the millisecond values by 3600, 24 and 1000 gives day
							// numbers. An unpaid invoice is "Open" when its due time is now or
							// later, or when it falls on the same day number; an earlier day, even
							// just the day before, gives "Overdue".
							if((calDueDate.getTimeInMillis()>calCurrentDate.getTimeInMillis()) ||
									(calDueDate.getTimeInMillis()==calCurrentDate.getTimeInMillis()) ||
									((((calCurrentDate.getTimeInMillis()/3600L)/24)/1000L) - (((calDueDate.getTimeInMillis()/3600L)/24)/1000L) != 1L &&
											(((calCurrentDate.getTimeInMillis()/3600L)/24)/1000L) - (((calDueDate.getTimeInMillis()/3600L)/24)/1000L) == 0L)){
								currentStatus = "Open";
							}else {
								currentStatus = "Overdue";
							}
						}
					}
					// Credit is written back in formatted form, along with the recomputed balance
					// and status.
					entity.setCreditMoney(AppUtils.formatMoney(creditAmount));
					entity.setBalanceDue(AppUtils.formatMoney(balancedue));
					entity.setStatus(currentStatus);
					finalInvoiceDaoArrayList.add(entity);
				}
			}
		}
		for (InvoiceDao dao : finalInvoiceDaoArrayList) {
			app.getDatabaseAccess().updateInvoice(dao);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The back key is consumed so the user cannot leave while the migration is running.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			return  true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stores the current and previous version names, then routes the user: version codes of 114 or
	 * more go to the password screen or the main screen, and older codes go to the what's-new
	 * screen.
	 */
	private void openNextScreen() {
		float oldversionCode = prefs.getFloat("OldVersionCode", 36);
		String newVersionName = AppUtils.getVersionName(aActivity);
		String currentVersionName = prefs.getString("VersionName", "5.1");
		String oldVersionName = prefs.getString("OldVersionName", "5.1");
		// The previous version name is resolved before VersionName is overwritten with the
		// installed version, so a stored default can still be mapped from the version code.
		oldVersionName = resolveVersionName(currentVersionName, oldVersionName, oldversionCode);
		currentVersionName = newVersionName;
		editor.putString("VersionName", currentVersionName);
		editor.putString("OldVersionName", oldVersionName);
		editor.commit();
		String password = prefs.getString("PASSWORD", "");
		Intent intent;
		if (oldversionCode >= 114) {
			// A password of exactly four characters sends the user to PasswordLoginActivity; any
			// other value, including the empty default, goes to the main screen.
			if (password != null && password.length() == 4) {
				mapp.setProcessing(true);
				intent = new Intent(aActivity, PasswordLoginActivity.class);
				startActivity(intent);
			} else {
				intent =new Intent(aActivity, Main_Activity.class);
				if(isLogin){
					intent.putExtra("logo", true);
				}
				startActivity(intent);
			}
		}else {
			intent = new Intent(aActivity,WhatNewActivity.class);
			startActivity(intent);
		}
		// Set before finishing, so this instance would not restart the migration if it resumed.
		folderSetupPending = true;
		aActivity.finish();
	}

	/**
	 * Sets the reminder switch to 0 in each setting returned by getUnsyncedSettings and saves it.
	 */
	private void disableReminders(){
		ArrayList<SettingDao> settings = app.getDatabaseAccess().getUnsyncedSettings();
		for (int i=0;i<settings.size();i++){
			settings.get(i).setReminder_switch(0);//Turn Off All Reminders
			app.getDatabaseAccess().updateSetting(settings.get(i));
		}
	}

	/**
	 * Returns the stored version name, or the name matching the old version code
	 * when both stored names still hold the default "5.1".
	 */
	public String resolveVersionName(String currentVersionName, String oldVersionName, float oldversionCode) {
		// Only when both stored names are still "5.1" is the code mapped to a name; for example,
		// code 93 gives "4.5.5". Codes with no case, and any other pair of names, return
		// currentVersionName unchanged.
		if ("5.1".equals(currentVersionName) && "5.1".equals(oldVersionName)) {
			switch ((int) oldversionCode) {
				case 78:
					currentVersionName = "4.4.9";
					break;
				case 79:
					currentVersionName = "4.4.10";
					break;
				case 80:
					currentVersionName = "4.5";
					break;
				case 81:
					currentVersionName = "4.5.1";
					break;
				case 82:
				case 83:
				case 84:
				case 85:
				case 86:
				case 87:
				case 90:
					currentVersionName = "4.5.2";
					break;
				case 88:
				case 89:
					currentVersionName = "4.2.3.1";
					break;
				case 91:
					currentVersionName = "4.5.3";
					break;
				case 92:
					currentVersionName = "4.5.4";
					break;
				case 93:
					currentVersionName = "4.5.5";
					break;
				case 94:
					currentVersionName = "4.5.6";
					break;
				case 95:
					currentVersionName = "4.5.7";
					break;
				case 96:
				case 97:
				case 98:
				case 99:
					currentVersionName = "4.5.8";
					break;
				case 100:
					currentVersionName = "5.0";
					break;
				case 101:
					currentVersionName = "5.0.1";
					break;
				case 102:
					currentVersionName = "5.0.2";
					break;
				default:
					break;
			}
		}
		return currentVersionName;
	}
}
