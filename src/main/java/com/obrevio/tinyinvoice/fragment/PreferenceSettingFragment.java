/*
 * Settings screen that shows the account, subscription, company-default and app rows, fills each
 * row's summary from the "tinyinvoice" shared preferences, and opens a screen, dialog or picker
 * when a row is tapped. Choices made in its own dialogs go to the preferences, to the current
 * company's setting row in the database, and to SyncManager for upload. Background work
 * (purchase-history restore, subscription recording, sign-out upload and the Parse callbacks)
 * reports back by posting numbered messages to one Handler, which makes the resulting UI changes.
 * onCreate sets the shared state that view setup and the handler read. onResume recounts companies
 * and history before redrawing every row.
 */
package com.obrevio.tinyinvoice.fragment;

import app.db.DatabaseAccess;
import app.util.AppUtils;
import app.util.ErrorActionListener;
import app.util.DialogUtils;
import app.util.ParseSync;
import app.util.LanguageHelper;
import app.util.AppLog;
import app.util.InvoiceFiles;
import app.util.RateManager;
import app.util.SyncManager;
import app.net.BillingAvailability;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.AccountActivity;
import com.obrevio.tinyinvoice.activity.BackupActivity;
import com.obrevio.tinyinvoice.activity.ChangePassSettingActivity;
import com.obrevio.tinyinvoice.activity.CountryActivity;
import com.obrevio.tinyinvoice.activity.CurrencyActivity;
import com.obrevio.tinyinvoice.activity.EmailCcBccActivity;
import com.obrevio.tinyinvoice.activity.DefulatStyleActivity;
import com.obrevio.tinyinvoice.activity.LabelsActivity;
import com.obrevio.tinyinvoice.activity.LanguageActivity;
import com.obrevio.tinyinvoice.activity.LoginAndSignUpMainActivity;
import com.obrevio.tinyinvoice.activity.Main_Activity;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.activity.MyBusinessActivity;
import com.obrevio.tinyinvoice.activity.PayUpgradedActivity;
import com.obrevio.tinyinvoice.activity.SetPassSettingActivity;
import com.obrevio.tinyinvoice.activity.SettingCommentActivity;
import com.obrevio.tinyinvoice.activity.ShippingFieldsActivity;
import com.obrevio.tinyinvoice.activity.TaxSettingActivity;
import com.obrevio.tinyinvoice.activity.TreatyActivity;
import com.obrevio.tinyinvoice.activity.SettingPaymentinfoActivity;
import com.obrevio.tinyinvoice.activity.SettingReminderActivity;
import com.obrevio.tinyinvoice.dao.SettingDao;
import com.obrevio.tinyinvoice.dao.TransactionsDao;
import com.obrevio.tinyinvoice.dao.TransactionsHistoryAndroidDao;
import com.obrevio.tinyinvoice.view.AdHelper;
import com.obrevio.tinyinvoice.view.FirstInvoiceDialog;
import com.obrevio.tinyinvoice.view.BaseDialog;
import com.parse.LogOutCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the click listener for every settings row and routes each tap through the one onClick
 * switch on view id. Only the back button has its own listener, which opens or closes the left
 * drawer of the drawer layout read from Main_Activity in onCreate.
 */
public class PreferenceSettingFragment extends Fragment implements View.OnClickListener {

	private TextView signOutLine;
	private TextView resetPasswordLine;
	private TextView restoreLine;
	private TextView backupLine;
	private TextView updateLanguageLine;
	private TextView managePlansLine;
	private ImageView backButton;
	private TextView languageName;
	private LinearLayout upgradeLayout;
	private TextView upgradeButtonText;
	private RelativeLayout accountLayout;
	private RelativeLayout resetPasswordLayout;
	private RelativeLayout signOutLayout;
	private RelativeLayout myCompanyLayout;
	private RelativeLayout defaultStyleLayout;
	private RelativeLayout labelsLayout;
	private RelativeLayout yearStartsLayout;
	private RelativeLayout countryLayout;
	private RelativeLayout currencyLayout;
	private RelativeLayout dateFormatLayout;
	private RelativeLayout paymentInfoLayout;
	private RelativeLayout reminderLayout;
	private RelativeLayout taxTypeLayout;
	private LinearLayout regNumberLayout;
	private RelativeLayout defaultTermsLayout;
	private RelativeLayout defaultCommentLayout;
	private RelativeLayout defaultEmailLayout;
	private RelativeLayout passcodeLayout;
	private RelativeLayout feedbackLayout;
	private RelativeLayout shareAppLayout;
	private RelativeLayout managePlansLayout;
	private RelativeLayout restoreLayout;
	private RelativeLayout backupLayout;
	private RelativeLayout updateLanguageLayout;
	private TextView settingTitle;
	private TextView versionText;
	private TextView accountText;
	private ImageView proBadge;
	private TextView accountUsername;
	private TextView accountTitle;
	private TextView styleName, yearStartsName;
	private TextView countryName, currencyName;
	private TextView dateFormatName;
	private TextView taxTypeName;
	private TextView regNumberName;
	private TextView regNumberRate;
	private TextView termsName;
	private TextView passcodeName;
	private TextView businessName;
	private TextView paymentInfoName;
	private TextView reminderName;
	private TextView emailsName;
	private TextView shippingFieldsName;
	private RelativeLayout shippingFieldsLayout;
	private RelativeLayout pickerLayout;
	private NumberPicker datePicker;
	/**
	 * Rebuilt on each showYearStartPicker call around a freshly inflated picker layout, so no
	 * state carries over between openings.
	 */
	private AlertDialog.Builder alertBuilder;
	private TextView privacyPolicyText, termsOfServiceText;
	private DrawerLayout drawerLayout;

	/**
	 * Eleven sample renderings of the date at onCreate time, one for each AppUtils format index
	 * from 0 to 10. The array position equals the value stored under Date_formatIndex, so that
	 * stored value must stay within 0 to 10 for the lookups in updateSettingsView and in the
	 * dialog.
	 */
	private String[] dateFormatOptions;
	/**
	 * Spinner shared by the password-reset and sign-out flows. showProgress creates it once and
	 * reuses it afterwards; dismissProgress closes it from the handler and from view and fragment
	 * teardown.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Separate spinner for the restore flow, so the handler's message 0 closes it rather than
	 * dismissProgress.
	 */
	private ProgressDialog restoreProgressDialog;

	/**
	 * Replaced with a new connection on every restore. queryPurchases uses it only when
	 * isServiceConnected is also true, and only onBillingReady sets that flag.
	 */
	private BillingAvailability billingClient;
	private boolean isServiceConnected;

	/**
	 * Separator text loaded from the dothao string resource at the start of updateSettingsView and
	 * spliced into the shipping, payment, reminder and email summaries. It stays empty until that
	 * method first runs.
	 */
	String dothaoText = "";

	private MyApplication app;
	private SharedPreferences prefs;
	/**
	 * One editor shared by the handler, the dialogs and the click handlers. Nothing is stored
	 * until commit is called on it, and some paths use a fresh prefs.edit() instead.
	 */
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Registered for upgradeAction in onCreate and unregistered in onDestroy, so it lives as long
	 * as the fragment rather than its view.
	 */
	private UpgradeReceiver upgradeReceiver;
	private FragmentActivity activity;
	private View rootView;

	/**
	 * Set in onCreate to the application's DatabaseAccess, the same object that other code here
	 * reaches through app.getDatabaseAccess().
	 */
	private DatabaseAccess transactionsRepo;

	private String cachedUserName;

	/**
	 * An instance is needed for showNotice and showRegNumberDialog; the static DialogUtils helpers
	 * are called on the class.
	 */
	private DialogUtils dialogHelper;
	/**
	 * Chosen in initViews from the isPad flag. updateAccountView and UpgradeReceiver put
	 * proPadDrawable on the badge for an unexpired pro-type plan and proDrawable in every other
	 * case.
	 */
	private Drawable proDrawable;
	private Drawable proPadDrawable;

	AdHelper adHelper;
	BaseDialog noticeDialog;
	/**
	 * Holds the last setting row a dialog loaded for the current company. Each dialog choice
	 * reloads it before writing, so no row carries over from one choice to the next.
	 */
	SettingDao settingDao;

	int layoutState = 0;

	/**
	 * Holds getCompanyCount() from the last onResume. Zero blocks the default-style row, and the
	 * value also decides whether the manage-plans row is shown.
	 */
	private int planCount = 0;
	/**
	 * Holds getHistoryCount() from the last onResume. When transactionsType is 1,
	 * updateAccountView shows the plan rows only if this count is non-zero.
	 */
	private int historyCount = 0;
	private String syncedAction = "com.obrevio.settingactivity_SYNCED";
	/**
	 * upgradeReceiver filters on this action, and the upgrade button broadcasts it when the stored
	 * plan is still active, so that click redraws the badge through the receiver.
	 */
	private String upgradeAction = "com.obrevio.setting_upgrade";

	public PreferenceSettingFragment() {
	}

	// Days granted for a monthly plan
	final private int monthLoyaltyDays = 31;
	// Days granted for a yearly plan
	final private int yearLoyaltyDays = 365;

	/**
	 * Formats the same moment with each format index, so the dialog lists example dates rather
	 * than patterns. A stored index above 10 has no entry here.
	 */
	private String[] buildDateFormatOptions() {
		return new String[] {
				AppUtils.formatDate(new Date(), 0),
				AppUtils.formatDate(new Date(), 1),
				AppUtils.formatDate(new Date(), 2),
				AppUtils.formatDate(new Date(), 3),
				AppUtils.formatDate(new Date(), 4),
				AppUtils.formatDate(new Date(), 5),
				AppUtils.formatDate(new Date(), 6),
				AppUtils.formatDate(new Date(), 7),
				AppUtils.formatDate(new Date(), 8),
				AppUtils.formatDate(new Date(), 9),
				AppUtils.formatDate(new Date(), 10)
		};
	}

	private void checkNoticeDialog() {
		if (activity != null && !activity.isFinishing() && noticeDialog != null) {
			throw null;
		}
	}

	/**
	 * Restore flow. Check that billing is available, show the restore spinner, then connect.
	 * onBillingReady triggers queryPurchases, and the history result arrives in onPurchaseHistoryResponse. A
	 * new BillingAvailability is built on every call.
	 */
	private void restorePurchases() {
		// Reset so that a connected flag left by an earlier restore cannot let queryPurchases run
		// through a client that has not yet reported ready.
		isServiceConnected = false;

		// Without the billing service the only result is a long toast: no spinner opens and no
		// client is created.
		if (!BillingAvailability.isBillingServiceAvailable(activity)) {
			isServiceConnected = false;
			showToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
		} else {
			// Opened before connecting. The handler's message 0 closes it once a result is known.
			showRestoreProgress(null, null);

			billingClient = new BillingAvailability(activity, new BillingAvailability.BillingListener() {
				@Override
				public void onBillingReady() {
					// Marks the client usable before queryPurchases checks the flag.
					isServiceConnected = true;
					queryPurchases();
				}

				@Override
				public void onBillingError(int responseCode, int sourceType) {
					// Source 0 is handled on the spot. Every other source goes through handler
					// message 104, where handleBillingError shows the error dialog and offers Try
					// Again only for source 2. A pending query is dropped in both cases.
					if (sourceType == 0) {
						dismissProgress();
						if (purchasePending) {
							purchasePending = false;
							DialogUtils.showBillingError(responseCode, activity, null, null);
						}
						isServiceConnected = false;
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 104;
						msg.arg1 = responseCode;
						msg.arg2 = sourceType;
						handler.sendMessage(msg);
						if (purchasePending) {
							purchasePending = false;
						}
					}
				}

				@Override
				public void onPurchasesUpdated(List<Purchase> purchases, BillingResult responseCode) {
				}

				@Override
				public void onPurchaseHistoryResponse(BillingResult responseCode, List<PurchaseHistoryRecord> purchases) {
					// 0 is the Play Billing OK response code. Any other code is forwarded as
					// message 104 with source 2.
					if (responseCode.getResponseCode() == 0) {

						// Only the first history record is examined. An empty or null list counts
						// as no subscription.
						if (purchases != null && !purchases.isEmpty() && purchases.get(0) != null) {
							PurchaseHistoryRecord purchase = purchases.get(0);
							String sku = purchase.f();
							// Compares the first record against the monthly and yearly product ids
							// and passes 31 or 365 days to recordSubscription. An id that is in
							// neither list records nothing.
							switch (sku) {
								case "inv_pro_monthly":
								case "inv_plus_monthly_a":
								case "inv_plus_monthly_b":
								case "inv_sub_monthly":
								case "inv_pro_monthly_a":
								case "inv_pro_monthly_b":
								case "inv_plus_monthly":
								case "inv_plus_old_monthly":
									// Records only while the query started by queryPurchases is
									// still pending, since onBillingError clears the flag.
									// recordSubscription then runs on its own thread and posts
									// message 0 when it finishes.
									if (purchasePending) {
										recordSubscription(purchase.e(), monthLoyaltyDays);
									}
									AppLog.logDebug("111SKU_MONTHLYpurchase:" + purchase.toString() + ",purchase:" + purchase.a() + ",date:" + AppUtils.formatMillis(purchase.d()));
									break;
								case "inv_plus_old_yearly":
								case "inv_sub_yearly":
								case "inv_plus_yearly":
								case "inv_pro_yearly_a":
								case "inv_pro_yearly_b":
								case "inv_plus_yearly_a":
								case "inv_plus_yearly_b":
								case "inv_pro_yearly":
									if (purchasePending) {
										recordSubscription(purchase.e(), yearLoyaltyDays);
									}
									AppLog.logDebug("11111SKU_YEARLYpurchase:" + purchase.toString() + ",date:" + AppUtils.formatMillis(purchase.d()));
									break;
								default:
									break;
							}
						} else {
							// No subscription found
							dismissProgress();
							// Message 0 with obj true makes the handler close the restore spinner
							// and show the no-subscription toast.
							if (purchasePending) {
								purchasePending = false;
								Message msg = handler.obtainMessage();
								msg.obj = true;
								msg.what = 0;
								handler.sendMessage(msg);
							}
						}
					} else {
						// Source 2 marks a history-query failure, so the error dialog's Try Again
						// re-runs queryPurchases.
						Message msg = handler.obtainMessage();
						msg.what = 104;
						msg.arg1 = responseCode.getResponseCode();
						msg.arg2 = 2;
						handler.sendMessage(msg);
					}
				}
			}, false);
		}
	}

	@SuppressLint("InlinedApi")
	private void initViews() {

		// The isPad flag picks the tablet or phone badge pair that the account views use later.
		if (prefs.getBoolean("isPad", false)) {
			proDrawable = activity.getDrawable(R.drawable.pro_pad);
			proPadDrawable = activity.getDrawable(R.drawable.pro_p_pad);
		} else {
			proDrawable = activity.getDrawable(R.drawable.pro);
			proPadDrawable = activity.getDrawable(R.drawable.pro_p);
		}
		accountTitle = rootView.findViewById(R.id.account_tilte);
		accountTitle.setText(activity.getResources().getString(R.string.account).toUpperCase());
		backButton=rootView.findViewById(R.id.setting_back);
		settingTitle=rootView.findViewById(R.id.setting);
		settingTitle.setTypeface(app.getTitleTypeface());
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the drawer: a second tap on the back button closes the drawer the first
				// tap opened.
				if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
					drawerLayout.closeDrawer(Gravity.LEFT);
				} else {
					drawerLayout.openDrawer(Gravity.LEFT);
				}
			}
		});

		upgradeLayout = rootView.findViewById(R.id.setting_upgrade);
		upgradeButtonText=rootView.findViewById(R.id.setting__button_text);
		accountLayout=rootView.findViewById(R.id.setting_account);
		resetPasswordLayout=rootView.findViewById(R.id.setting_resetpassword);
		resetPasswordLine=rootView.findViewById(R.id.resetpassword_line);
		signOutLayout=rootView.findViewById(R.id.setting_signout);
		signOutLine=rootView.findViewById(R.id.signout_line);
		myCompanyLayout=rootView.findViewById(R.id.setting_mycompany);
		defaultStyleLayout=rootView.findViewById(R.id.setting_defaultstyle);
		labelsLayout=rootView.findViewById(R.id.setting_labels);
		yearStartsLayout=rootView.findViewById(R.id.setting_yearstarts);
		countryLayout=rootView.findViewById(R.id.setting_country);
		currencyLayout=rootView.findViewById(R.id.setting_currency);
		dateFormatLayout=rootView.findViewById(R.id.setting_dateformat);
		paymentInfoLayout=rootView.findViewById(R.id.setting_paymentinfo);
		reminderLayout=rootView.findViewById(R.id.setting_reminder);
		taxTypeLayout=rootView.findViewById(R.id.setting_taxtype);
		regNumberLayout=rootView.findViewById(R.id.setting_regnumber);
		defaultTermsLayout=rootView.findViewById(R.id.setting_defaultterms);
		defaultCommentLayout=rootView.findViewById(R.id.setting_defaultcomment);
		defaultEmailLayout=rootView.findViewById(R.id.setting_defaultemail);
		passcodeLayout=rootView.findViewById(R.id.setting_passcode);
		feedbackLayout=rootView.findViewById(R.id.setting_feedback);
		shareAppLayout=rootView.findViewById(R.id.setting_shareapp);
		shippingFieldsLayout=rootView.findViewById(R.id.setting_shippingfields);
		accountText=rootView.findViewById(R.id.account_text);
		proBadge=rootView.findViewById(R.id.account_pro);
		accountUsername=rootView.findViewById(R.id.account_username);
		styleName=rootView.findViewById(R.id.style_name);
		yearStartsName=rootView.findViewById(R.id.yearstarts_name);
		countryName=rootView.findViewById(R.id.country_name);
		currencyName=rootView.findViewById(R.id.currency_name);
		dateFormatName=rootView.findViewById(R.id.dateformat_name);
		taxTypeName=rootView.findViewById(R.id.taxtype_name);
		termsName=rootView.findViewById(R.id.terms_name);
		passcodeName=rootView.findViewById(R.id.passcode_name);
		regNumberName=rootView.findViewById(R.id.regnumber_name);
		regNumberRate=rootView.findViewById(R.id.regnumber_rate);
		businessName=rootView.findViewById(R.id.business_name);
		shippingFieldsName=rootView.findViewById(R.id.shippingfields_name);
		paymentInfoName=rootView.findViewById(R.id.paymentinfo_name);
		reminderName=rootView.findViewById(R.id.reminder_name);
		emailsName=rootView.findViewById(R.id.emails_name);
		versionText=rootView.findViewById(R.id.setting_version);
		// The version label is built from AppUtils.getVersionName once, when the view is created.
		versionText.setText("Tiny invoice Ver " + AppUtils.getVersionName(activity));

		managePlansLayout=rootView.findViewById(R.id.setting_manageplans);
		managePlansLine=rootView.findViewById(R.id.manageplans_line);
		// These four rows and the two policy links get the listener here; the block below wires
		// the other rows.
		managePlansLayout.setOnClickListener(this);

		restoreLayout=rootView.findViewById(R.id.setting_restore);
		restoreLine=rootView.findViewById(R.id.restore_line);
		restoreLayout.setOnClickListener(this);

		backupLayout=rootView.findViewById(R.id.setting_backup);
		backupLine=rootView.findViewById(R.id.backup_line);
		backupLayout.setOnClickListener(this);

		updateLanguageLayout=rootView.findViewById(R.id.setting_updatelanguage);
		languageName=rootView.findViewById(R.id.language_name);
		updateLanguageLine=rootView.findViewById(R.id.updatelanguage_line);
		updateLanguageLayout.setOnClickListener(this);

		privacyPolicyText=rootView.findViewById(R.id.privacypolicy);
		privacyPolicyText.setOnClickListener(this);
		termsOfServiceText=rootView.findViewById(R.id.termsofservice);
		termsOfServiceText.setOnClickListener(this);


		upgradeButtonText.setOnClickListener(this);
		accountLayout.setOnClickListener(this);
		resetPasswordLayout.setOnClickListener(this);
		signOutLayout.setOnClickListener(this);
		myCompanyLayout.setOnClickListener(this);
		defaultStyleLayout.setOnClickListener(this);
		labelsLayout.setOnClickListener(this);
		yearStartsLayout.setOnClickListener(this);
		countryLayout.setOnClickListener(this);
		currencyLayout.setOnClickListener(this);
		dateFormatLayout.setOnClickListener(this);
		paymentInfoLayout.setOnClickListener(this);
		reminderLayout.setOnClickListener(this);
		taxTypeLayout.setOnClickListener(this);
		regNumberLayout.setOnClickListener(this);
		defaultTermsLayout.setOnClickListener(this);
		defaultCommentLayout.setOnClickListener(this);
		defaultEmailLayout.setOnClickListener(this);
		passcodeLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		shareAppLayout.setOnClickListener(this);
		shippingFieldsLayout.setOnClickListener(this);

		layoutState = 0;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				// Debug logging only; nothing on screen changes.
				case 100:
					AppLog.logDebug("当前网速： "+msg.obj.toString());
					break;
				// arg1 carries the billing response code and arg2 the source that failed.
				case 104:
					handleBillingError(msg.arg1, msg.arg2);
					break;
				case 122:
					AppLog.logDebug("getDeviceId:" + msg.obj);
					break;
				case 1001:
					updateSettingsView();
					break;
				case 1002:
					checkNoticeDialog();
					showBackupDoneDialog();
					break;
				// obj true comes from a restore that found no history record or downloaded no
				// subscription, and shows the no-subscription toast. obj false, sent after
				// recordSubscription stored a plan, leads to the rating prompt. A missing obj also
				// takes the rating branch.
				case 0:
					dismissRestoreProgress();
					if (msg.obj != null && (boolean)msg.obj) {
						AppLog.logInfo("defaultdefaultdefault111111111222223333");
						Toast.makeText(activity, activity.getResources().getString(R.string.nosub), Toast.LENGTH_LONG).show();
					} else {
						RateManager.getInstance().showRate(app);
					}
					break;
				// Sent when the password-reset request succeeds; the shared spinner is closed
				// first.
				case 1:
					dismissProgress();
					if (dialogHelper != null) {
						DialogUtils.showMessage(activity, activity.getResources().getString(R.string.textview_succeed), activity.getResources().getString(R.string.textview_wehavesentemail));
					}
					break;
				// Passes 1 as the last FirstInvoiceDialog argument on tablets and 0 otherwise. The
				// image callback does nothing here.
				case 101:
					if (prefs.getBoolean("isPad", false)) {
						FirstInvoiceDialog dialog = new FirstInvoiceDialog(activity, app, R.style.Dialog, 1);
						dialog.setListener(new FirstInvoiceDialog.FirstInvoiceListener() {

							@Override
							public void onAddImage() {

							}
						});
						dialog.show();
					} else {
						FirstInvoiceDialog dialog = new FirstInvoiceDialog(activity, app, R.style.Dialog, 0);
						dialog.setListener(new FirstInvoiceDialog.FirstInvoiceListener() {

							@Override
							public void onAddImage() {

							}
						});
						dialog.show();
					}

					break;
				// Sent when resetPassword finds no network or the reset request fails.
				case 2:
					dismissProgress();
					if (dialogHelper != null) {
						DialogUtils.showMessage(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.textview_theinternetconnection));
					}
					break;
				case 3: {
					// Signed out: reset local state and go to the login screen
					AppLog.logDebug("showSingOut88888833333222222");
					// Raises every MyApplication refresh flag, so code that reads them treats its
					// cached data as stale.
					MyApplication.refreshInvoices = true;
					MyApplication.refreshEstimates = true;
					MyApplication.refreshClients = true;
					MyApplication.refreshItems = true;
					MyApplication.refreshExpenses = true;
					MyApplication.refreshPayments = true;
					MyApplication.refreshReports = true;
					MyApplication.refreshCompanies = true;
					MyApplication.refreshSettings = true;

					// Clears the signing-out flag as well as the logged-in flag, so a later
					// sign-in and sign-out start from a clean state.
					app.setLoggedIn(false);
					app.setSigningOut(false);
					// transactionsType 3 is the same default the account views read when no plan
					// is stored, and expiredate 0 with isexpire false means they show no plan. An
					// editor applies removals before puts at commit time, so PASSWORD ends up
					// stored as an empty string.
					prefsEditor.putInt("transactionsType", 3).putLong("expiredate", 0)
							.putBoolean("isexpire", false).putString("PASSWORD", "");
					prefsEditor.remove("PASSWORD");
					prefsEditor.putBoolean("NOTPASSCODE", false);

					prefsEditor.putString("currentCompany_DBID","");

					// These reads go through prefs, not the editor, so they still see the outgoing
					// user's name. That user's two per-user entries are set to zero, and the name
					// is kept as PreviousUserName.
					prefsEditor.putLong(prefs.getString("currentUserName", "") + "Tiny",
							0);
					prefsEditor.putLong(prefs.getString("currentUserName", ""), 0);
					prefsEditor.putString("PreviousUserName",
							prefs.getString("currentUserName", ""));
					prefsEditor.putBoolean("isfirstInvoiceDialog", true);

					// Committed before the files are removed and the screen is left, so the reset
					// holds even if the process ends during the steps below.
					prefsEditor.commit();

					// Removes the TinyInvoice folder both under external storage and under the
					// app's storage root.
					AppUtils.deleteFiles(activity,
							new File(Environment.getExternalStorageDirectory()
									+ "/TinyInvoice/"));
					AppUtils.deleteFiles(activity,
							new File(InvoiceFiles.getStorageRoot(app) + "/TinyInvoice"));
					AppLog.logDebug("showSingOut88888833333222222gggg");
					cachedUserName = null;

					dismissProgress();
					// Finishing the host activity keeps Back from returning to a signed-out
					// settings screen.
					Intent intent = new Intent(activity, LoginAndSignUpMainActivity.class);
					startActivity(intent);
					activity.finish();
					break;
				}
				// The Parse logout failed. Clearing the signing-out flag lets the user try again,
				// because the sign-out thread does nothing while that flag is set.
				case 4:
					AppLog.logDebug("showSingOut88888833333");
					app.setSigningOut(false);
					dismissProgress();
					Toast.makeText(activity, activity.getResources().getString(R.string.textview_exitfailure),
							Toast.LENGTH_SHORT).show();
					break;
				// Posted after the core data upload. The Parse logout result comes back as message
				// 3 on success, or as message 4 with the error logged.
				case 5:
					AppLog.logDebug("showSingOut88888822222");
					ParseUser.logOutInBackground(new LogOutCallback() {

						@Override
						public void done(ParseException arg0) {
							if (arg0 == null) {
								Message message = new Message();
								message.what = 3;
								handler.sendMessage(message);
							} else {
								AppLog.logDebug("showSingOut888888222221111:"
										+ arg0.toString() + ",code:" + arg0.getCode());
								Message message = new Message();
								message.what = 4;
								handler.sendMessage(message);
							}
						}
					});
					break;
				// Sync was still busy, so the sign-out is abandoned with a toast and the
				// signing-out flag is cleared.
				case 6:
					AppLog.logDebug("showSingOut888888111111");
					app.setSigningOut(false);
					dismissProgress();
					Toast.makeText(activity, activity.getResources().getString(R.string.dataissyncing),
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	};


	/**
	 * True from the moment queryPurchases starts a history query until an error or an empty result
	 * clears it. The history callback records a plan only while it is set.
	 */
	private boolean purchasePending = false;
	/**
	 * Reloads transactionsList from the database first, because recordSubscription decides between
	 * insert and update from it. Without a ready client it shows the generic error toast and
	 * leaves the flag false.
	 */
	private void queryPurchases() {
		purchasePending = false;
		transactionsList.clear();
		transactionsList.addAll(transactionsRepo.getTransactions());
		AppLog.logDebug("isInitialized111111mIsServiceConnected:" + isServiceConnected);
		if (isServiceConnected && billingClient != null) {
			purchasePending = true;

			// The history arrives asynchronously in onPurchaseHistoryResponse.
			billingClient.queryPurchaseHistory(activity);
		} else {
			Toast.makeText(activity, activity.getResources().getString(R.string.ERROR), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Sign-out is allowed only when the device is online, a Parse user exists, the user is logged
	 * in and sync is idle. Each failing check shows a message and stops. When sync is idle but its
	 * executors do not stop in time, the user is told that data is syncing.
	 */
	private void signOut() {
		if (AppUtils.isNetworkAvailable(activity)) {
			AppLog.logDebug("2222:" + app.isSyncRunning() + "," + app.isSyncIdle());
			if (ParseUser.getCurrentUser() != null) {
				AppLog.logDebug("111:" + app.isLoggedIn() + "," + app.isSyncIdle());
				if (app.isLoggedIn()) {
					if (app.isSyncIdle()) {
						// Stops the sync executors before asking, so no upload runs while the
						// confirmation is open.
						if (SyncManager.awaitExecutorTermination()) {
							SyncManager.forceStopExecutors();
							AppLog.logDebug("showSingOut3333333");
							showSignOutDialog();
						} else {
							AppLog.logDebug("showSingOut3333333111");
							dialogHelper.showNotice(activity, "", getResources().getString(R.string.dataissyncing));
						}
					} else {
						// Sync is not idle, so a sync is requested and the user has to tap sign
						// out again later.
						AppLog.logDebug("showSingOut2222");
						SyncManager.startSyncIfAllowed(app, prefs);
						dialogHelper.showNotice(activity, "", getResources().getString(R.string.dataissyncing));
					}
				} else {
					AppLog.logDebug("showSingOut444444");
					dialogHelper.showNotice(activity, "", getResources().getString(R.string.dataissyncing));

				}
			} else {
				AppLog.logDebug("showSingOut55555555");
				DialogUtils.showMessage(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.loginaccount_createaccount));
			}
		} else {
			Toast.makeText(activity, getResources().getText(R.string.notinternet),
					Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Preselects the stored index, or 5 when nothing is stored. A pick is saved to preferences.
	 * When the current company has a setting row, it is also saved to that row and queued for
	 * upload; without such a row only the preference and the row text change.
	 */
	private void showDateFormatDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setSingleChoiceItems(dateFormatOptions, prefs.getInt("Date_formatIndex",5),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();
						prefsEditor.putInt("Date_formatIndex", which);
						prefsEditor.commit();
						settingDao = app.getDatabaseAccess().getSettingByCompanyId(prefs.getString("currentCompany_DBID",""));
						if (settingDao != null) {
							settingDao.setDateformat(which);
							app.getDatabaseAccess().updateSetting(settingDao);
							SyncManager.uploadSetting(settingDao,app);
						}

						// Example: choosing position 3 stores 3 and shows dateFormatOptions[3],
						// the onCreate date in that format.
						dateFormatName.setText(dateFormatOptions[which]);
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * NOTPASSCODE true means a passcode is set, which matches updateSettingsView showing it as on.
	 * That case opens the change screen; any other value opens the set screen.
	 */
	private void openPasscodeSettings() {
		Intent intent = null;
		if (prefs.getBoolean("NOTPASSCODE", false)) {
			intent = new Intent();
			intent.setClass(activity, ChangePassSettingActivity.class);
			startActivity(intent);
			activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain_right);
		} else {
			intent = new Intent();
			intent.setClass(activity, SetPassSettingActivity.class);
			startActivity(intent);
			activity.overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_remain_right);

		}
	}

	/**
	 * Skips the dismissal when the activity is finishing, so a late handler message does not touch
	 * a window that is being torn down.
	 */
	public void dismissProgress() {
		if (activity != null && !activity.isFinishing()) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	public void dismissRestoreProgress() {
		if (restoreProgressDialog != null && restoreProgressDialog.isShowing()) {
			restoreProgressDialog.dismiss();
		}
	}


	/**
	 * With no network, message 2 shows the connection error. Without a Parse user, the
	 * create-account message appears instead of the confirm dialog.
	 */
	private void resetPassword() {
		if (AppUtils.isNetworkAvailable(activity)) {

			if (ParseUser.getCurrentUser() != null) {
				showResetPasswordDialog();
			} else {
				DialogUtils.showMessage(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.loginaccount_createaccount));
			}

		} else {
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		}
	}


	/**
	 * Runs on a new thread because it downloads the subscription's history through ParseSync and
	 * writes the database. A null download posts message 0 with obj true. Otherwise it builds a
	 * TransactionsDao, stores it, queues it for upload, copies its values into preferences and
	 * posts message 0 with obj false.
	 */
	private void recordSubscription(String subscriptionId, int loyaltyDays) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				Message msg = handler.obtainMessage();

				final TransactionsHistoryAndroidDao transactionsHistoryAndroidDao = new ParseSync().downloadTransactionHistory(app.getDatabaseAccess(),app,subscriptionId);
				if (transactionsHistoryAndroidDao != null) {
					// index starts at 3. The switch below replaces it for every listed id except
					// inv_pro_monthly.
					int index = 3;
					int loyaltyLevel = prefs.getInt("transactionsType", 3);
					final TransactionsDao transactionsDao = new TransactionsDao();
					transactionsDao.setStartDate(AppUtils.formatMillis(transactionsHistoryAndroidDao.getStartTimeMillis()));
					transactionsDao.setAccessDate(AppUtils.formatDateTime(new Date()));
					transactionsDao.setUsername(ParseUser.getCurrentUser().getUsername());
					transactionsDao.setUpdataTag(1);
					String transactionID = transactionsHistoryAndroidDao.getSubscriptionId();

					// Map the subscription to its balance type and loyalty days
					int days = yearLoyaltyDays;
					// Examples: inv_plus_monthly_b gives 31 days and index 15; inv_pro_yearly
					// keeps 365 days with index 4. inv_sub_monthly and any unlisted id take index
					// 1 and fall through into the inv_pro_monthly case for 31 days.
					// inv_pro_monthly itself keeps index 3.
					switch (transactionID) {
						case "inv_plus_old_yearly":
							index = 8;
							break;
						case "inv_sub_yearly":
							index = 2;
							break;
						case "inv_sub_monthly":
						default:
							index = 1;
						case "inv_pro_monthly":
							days = monthLoyaltyDays;
							break;
						case "inv_plus_yearly":
							index = 6;
							break;
						case "inv_plus_monthly_a":
							days = monthLoyaltyDays;
							index = 11;
							break;
						case "inv_plus_monthly_b":
							days = monthLoyaltyDays;
							index = 15;
							break;
						case "inv_pro_monthly_a":
							days = monthLoyaltyDays;
							index = 9;
							break;
						case "inv_pro_monthly_b":
							days = monthLoyaltyDays;
							index = 13;
							break;
						case "inv_pro_yearly_a":
							index = 10;
							break;
						case "inv_pro_yearly_b":
							index = 14;
							break;
						case "inv_plus_monthly":
							days = monthLoyaltyDays;
							index = 5;
							break;
						case "inv_plus_old_monthly":
							days = monthLoyaltyDays;
							index = 7;
							break;
						case "inv_plus_yearly_a":
							index = 12;
							break;
						case "inv_plus_yearly_b":
							index = 16;
							break;
						case "inv_pro_yearly":
							index = 4;
							break;
					}
					transactionsDao.setLoyaltyDays(days);
					transactionsDao.setBalanceRemain(index);
					transactionsDao.setExpireDate(AppUtils.formatMillis(transactionsHistoryAndroidDao.getExpiryTimeMillis()));
					transactionsDao.setCurrentTransactionID(transactionsHistoryAndroidDao.getOrderId());
					// An empty list means no transaction is stored, so a new row is inserted with
					// the current transactionsType as loyalty level and a new UUID. Otherwise the
					// first row is updated, carrying over its paused flag, level, objectId, create
					// date and UUID, so the same row and objectId are kept.
					if (transactionsList.size() == 0) {
						transactionsDao.setIsPaused(0);
						transactionsDao.setLoyaltyLevel(loyaltyLevel);
						transactionsDao.setCreateDate(AppUtils.formatDateTime(new Date()));
						transactionsDao.setTransactionsUUID(app.generateUuid());

						transactionsRepo.insertTransaction(transactionsDao);
					} else {
						transactionsDao.setIsPaused(transactionsList.get(0).getIsPaused());
						transactionsDao.setLoyaltyLevel(transactionsList.get(0).getLoyaltyLevel());
						transactionsDao.setObjectId(transactionsList.get(0).getObjectId());
						transactionsDao.setCreateDate(transactionsList.get(0).getCreateDate());
						transactionsDao.setTransactionsUUID(transactionsList.get(0).getTransactionsUUID());
						transactionsRepo.updateTransaction(transactionsDao);
					}

					SyncManager.uploadTransactions(app, transactionsDao);

					// isexpire is written true while the expiry is still ahead and false once it
					// has passed. For an expiry one day away it is true.
					long nowtime = System.currentTimeMillis();
					long endtime = AppUtils.parseMillis(transactionsDao.getExpireDate());
					prefs.edit().putInt("BalanceRemainType",
							index).commit();
					prefs.edit().putInt("LoyaltyDays",
							days).commit();
					prefs.edit().putLong("expiredate", endtime).commit();
					if (nowtime > endtime) {
						prefs.edit().putBoolean("isexpire", false).commit();
					} else {
						prefs.edit().putBoolean("isexpire", true).commit();
					}
					// false tells the handler that a plan was recorded, so it shows the rating
					// prompt.
					msg.obj = false;
				}else{
					msg.obj = true;
				}
				msg.what = 0;
				handler.sendMessage(msg);


			}
		}).start();
	}

	/**
	 * Redraws the account section from three preferences: transactionsType (default 3),
	 * BalanceRemainType and expiredate. Type 0 always shows the badge, and type 1 does so only
	 * when historyCount is non-zero. Type 2 shows the badge and manage plans while the expiry is
	 * ahead, and the upgrade row once it has passed. Type 3 or any other value leaves the badge
	 * and upgrade rows as they were. The signed-out branch hides every account row.
	 */
	private void updateAccountView() {
		if (ParseUser.getCurrentUser() != null) {

			int transactionValue = prefs.getInt("transactionsType", 3);
			int BalanceRemain = prefs.getInt("BalanceRemainType", 0);
			long endTime = prefs.getLong("expiredate", 0);
			AppLog.logDebug("showAccountshowAccountshowAccount:" + transactionValue + ",expiredate:" + endTime + ",BalanceRemainType:" + BalanceRemain);
			if (transactionValue == 0) {
				// The badge uses proPadDrawable only for a pro balance type whose expiry is still
				// ahead.
				if (AppUtils.isProType(BalanceRemain)) {
					if (System.currentTimeMillis() < endTime) {
						proBadge.setBackground(proPadDrawable);
					} else {
						proBadge.setBackground(proDrawable);
					}
				} else {
					proBadge.setBackground(proDrawable);
				}
				proBadge.setVisibility(View.VISIBLE);
				upgradeLayout.setVisibility(View.GONE);
				managePlansLayout.setVisibility(View.GONE);
				managePlansLine.setVisibility(View.GONE);

				// Example: with two companies and expiredate 0 the row stays hidden. With one
				// company, or with two companies and a stored expiry, it is shown. Three or more
				// companies hide it.
				if (planCount < 2 || (planCount == 2 && endTime != 0)) {
					managePlansLayout.setVisibility(View.VISIBLE);
					managePlansLine.setVisibility(View.VISIBLE);
				}

			} else if (transactionValue == 1) {
				if (historyCount != 0) {
					if (AppUtils.isProType(BalanceRemain)) {
						if (System.currentTimeMillis() < endTime) {
							proBadge.setBackground(proPadDrawable);
						} else {
							proBadge.setBackground(proDrawable);
						}
					} else {
						proBadge.setBackground(proDrawable);
					}
					proBadge.setVisibility(View.VISIBLE);
					upgradeLayout.setVisibility(View.GONE);
					managePlansLayout.setVisibility(View.GONE);
					managePlansLine.setVisibility(View.GONE);

					if (planCount < 2 || (planCount == 2 && endTime != 0)) {
						managePlansLayout.setVisibility(View.VISIBLE);
						managePlansLine.setVisibility(View.VISIBLE);
					}


				}
			} else if (transactionValue == 2) {
				// Example: an expiry one hour ahead shows the badge and manage plans; one hour
				// past shows the upgrade row instead.
				if (System.currentTimeMillis() < endTime) {
					if (AppUtils.isProType(BalanceRemain)) {
						proBadge.setBackground(proPadDrawable);
					} else {
						proBadge.setBackground(proDrawable);
					}
					proBadge.setVisibility(View.VISIBLE);
					upgradeLayout.setVisibility(View.GONE);
					managePlansLayout.setVisibility(View.VISIBLE);
					managePlansLine.setVisibility(View.VISIBLE);
				} else {

					upgradeLayout.setVisibility(View.VISIBLE);
					proBadge.setVisibility(View.GONE);
					managePlansLayout.setVisibility(View.GONE);

					managePlansLine.setVisibility(View.GONE);

				}

			}
			// While signed in, the rows that need an account (reset password, backup, restore and
			// sign out) are shown for every plan type.
			resetPasswordLayout.setVisibility(View.VISIBLE);
			resetPasswordLine.setVisibility(View.VISIBLE);

			backupLayout.setVisibility(View.VISIBLE);
			backupLine.setVisibility(View.VISIBLE);
			restoreLayout.setVisibility(View.VISIBLE);
			restoreLine.setVisibility(View.VISIBLE);

			signOutLayout.setVisibility(View.VISIBLE);
			signOutLine.setVisibility(View.VISIBLE);
			// The account row is disabled while signed in, so tapping it does not reopen the
			// account screen.
			accountLayout.setEnabled(false);
			accountUsername.setText(ParseUser.getCurrentUser().getUsername());

		} else {
			upgradeLayout.setVisibility(View.GONE);
			proBadge.setVisibility(View.GONE);
			accountLayout.setEnabled(true);
			resetPasswordLayout.setVisibility(View.GONE);
			resetPasswordLine.setVisibility(View.GONE);

			managePlansLayout.setVisibility(View.GONE);
			managePlansLine.setVisibility(View.GONE);


			backupLayout.setVisibility(View.GONE);
			backupLine.setVisibility(View.GONE);

			restoreLayout.setVisibility(View.GONE);
			restoreLine.setVisibility(View.GONE);
			signOutLayout.setVisibility(View.GONE);
			signOutLine.setVisibility(View.GONE);
			proBadge.setVisibility(View.GONE);
			accountUsername.setText(activity.getResources().getString(R.string.none));


		}
	}

	/**
	 * Filled on the main thread by queryPurchases and the purchase rows, and read by the
	 * recordSubscription thread. Only its first element is used, as the current transaction.
	 */
	ArrayList<TransactionsDao> transactionsList = new ArrayList<TransactionsDao>();

	/**
	 * Redraws only the plan part of the account section when the upgrade broadcast arrives. For
	 * transactionsType 1 it checks for a non-zero expiredate instead of historyCount, unlike
	 * updateAccountView. It leaves the other rows and the username alone.
	 */
	class UpgradeReceiver extends BroadcastReceiver {
		public String receiverName = "MyUpgradeReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getExtras();

			if (ParseUser.getCurrentUser() != null) {

				int transactionValue = prefs.getInt("transactionsType", 3);
				int BalanceRemain = prefs.getInt("BalanceRemainType", 0);
				long endTime = prefs.getLong("expiredate", 0);
				AppLog.logDebug("showAccountshowAccountshowAccount:" + transactionValue);
				if (transactionValue == 0) {
					if (AppUtils.isProType(BalanceRemain)) {
						if (System.currentTimeMillis() < endTime) {
							proBadge.setBackground(proPadDrawable);
						} else {
							proBadge.setBackground(proDrawable);
						}
					} else {
						proBadge.setBackground(proDrawable);
					}
					proBadge.setVisibility(View.VISIBLE);
					upgradeLayout.setVisibility(View.GONE);
					managePlansLayout.setVisibility(View.GONE);
					managePlansLine.setVisibility(View.GONE);

					if (planCount < 2 || (planCount == 2 && endTime != 0)) {
						managePlansLayout.setVisibility(View.VISIBLE);
						managePlansLine.setVisibility(View.VISIBLE);
					}

				} else if (transactionValue == 1) {
					if (endTime != 0) {
						if (AppUtils.isProType(BalanceRemain)) {
							if (System.currentTimeMillis() < endTime) {
								proBadge.setBackground(proPadDrawable);
							} else {
								proBadge.setBackground(proDrawable);
							}
						} else {
							proBadge.setBackground(proDrawable);
						}
						proBadge.setVisibility(View.VISIBLE);
						upgradeLayout.setVisibility(View.GONE);
						managePlansLayout.setVisibility(View.GONE);
						managePlansLine.setVisibility(View.GONE);

						if (planCount < 2 || (planCount == 2 && endTime != 0)) {
							managePlansLayout.setVisibility(View.VISIBLE);
							managePlansLine.setVisibility(View.VISIBLE);
						}


					}
				} else if (transactionValue == 2) {
					if (System.currentTimeMillis() < endTime) {
						if (AppUtils.isProType(BalanceRemain)) {
							proBadge.setBackground(proPadDrawable);
						} else {
							proBadge.setBackground(proDrawable);
						}
						proBadge.setVisibility(View.VISIBLE);
						upgradeLayout.setVisibility(View.GONE);
						managePlansLayout.setVisibility(View.VISIBLE);
						managePlansLine.setVisibility(View.VISIBLE);
					} else {
						upgradeLayout.setVisibility(View.VISIBLE);
						proBadge.setVisibility(View.GONE);
						managePlansLayout.setVisibility(View.GONE);
						managePlansLine.setVisibility(View.GONE);
					}

				}
			}
		}

	}

	/**
	 * Creates an indeterminate, non-cancelable dialog on first use and reuses it afterwards. If
	 * the dialog is already showing, the new title and message are ignored and the first caller's
	 * text stays.
	 */
	public void showProgress(String title, final String msg) {
		if (progressDialog == null) {
			AppLog.logDebug("isShowingisShowing1111111:");
			progressDialog = ProgressDialog.show(activity, title, msg, true,
					false);
		} else if (!progressDialog.isShowing()) {
			AppLog.logDebug("isShowingisShowing:");
			progressDialog.setTitle(title);
			progressDialog.setMessage(msg);

			progressDialog.show();
		}

		AppLog.logDebug("isShowingisShowing2222:" + progressDialog.isShowing());

	}

	/**
	 * Shows a bare dialog; the title and message are not applied.
	 */
	public void showRestoreProgress(String title, final String msg) {
		if (restoreProgressDialog == null) {
			restoreProgressDialog = new ProgressDialog(activity);
			restoreProgressDialog.show();
		} else if (!restoreProgressDialog.isShowing()) {
			AppLog.logDebug("isShowingisShowing:");
			restoreProgressDialog.show();
		}

		AppLog.logDebug("isShowingisShowing2222:" + restoreProgressDialog.isShowing());

	}


	@SuppressLint("InflateParams")
	public void showResetPasswordDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		AlertDialog alert;
		builder.setTitle(activity.getResources().getString(R.string.warning))
				.setMessage(activity.getResources().getString(R.string.resetpassword)).setPositiveButton(activity.getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

							}
						}).setNegativeButton(
						activity.getResources().getString(R.string.sure),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();


								// The spinner is shown before the asynchronous request, and the
								// handler closes it on either outcome.
								showProgress(
												"",
												activity.getResources()
														.getString(
																R.string.setting_sendemail));
								ParseUser.requestPasswordResetInBackground(
										ParseUser.getCurrentUser()
												.getUsername(),
										new RequestPasswordResetCallback() {

											@Override
											public void done(ParseException arg0) {
												if (arg0 == null) {
													Message msg = new Message();
													msg.what = 1;
													handler.sendMessage(msg);

												} else {
													Message msg = new Message();
													msg.what = 2;
													handler.sendMessage(msg);

												}
											}
										});
							}
						});

		alert = builder.create();
		alert.show();
	}


	@SuppressLint("InflateParams")
	public void showSignOutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		AlertDialog alert;
		builder.setTitle(activity.getResources().getString(R.string.warning))
				.setMessage(activity.getResources().getString(R.string.areyousuretosignout)).setPositiveButton(activity.getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							// Undoes SyncManager.forceStopExecutors() from signOut(); without this a cancelled
							// sign-out would leave syncing paused.
							public void onClick(DialogInterface dialog, int which) {
								SyncManager.getExecutor();
								dialog.dismiss();

							}
						}).setNegativeButton(
						activity.getResources().getString(R.string.sure),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								showProgress("",
										activity.getResources().getString(
												R.string.toast_pleasewait));
								new Thread(new Runnable() {
									@Override
									public void run() {
										if (ParseUser.getCurrentUser() != null) {
											// The signing-out flag keeps a second tap from
											// starting another upload and logout while one is
											// already in progress.
											if(!app.isSigningOut()){
												app.setSigningOut(true);

												// The upload runs on the worker so it does not block
												// the main thread. Message 5 is posted only after it
												// returns, so data is pushed before the session
												// ends.
												InvoiceFiles.uploadCoreData(app, activity,
														ParseUser.getCurrentUser().getUsername());
												handler.sendEmptyMessage(5);
											}
										} else {
											AppLog.logDebug("showSingOut888888");
											Message msg = new Message();
											msg.what = 3;
											handler.sendMessage(msg);

										}

									}

								}).start();

							}
						});
		alert = builder.create();
		alert.show();

	}

	/**
	 * Shows a fixed-text dialog whose single button only dismisses it.
	 */
	private void showBackupDoneDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		AlertDialog dialog;
		builder.setTitle("")
				.setMessage("备份已经保存")
				.setNegativeButton(
						"确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
							}
						});
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * Shares a plain-text store link through the system chooser, titled with the shareapps string.
	 */
	public void shareApp(Activity activity) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");

		sendIntent.putExtra(Intent.EXTRA_TEXT,
				"http://play.google.com/store/apps/details?id=com.obrevio.tinyinvoice");
		activity.startActivity(Intent.createChooser(sendIntent,
				activity.getResources().getString(R.string.shareapps)));
	}

	@SuppressLint("InflateParams")
	public void showDefaultTermsDialog() {
		int index=-1;
		for (int j = 0; j < AppUtils.getTermsOptions(activity).length; j++) {
			if (AppUtils.getTermsOptions(activity)[j].equals(termsName.getText().toString())) {
				index=j;
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setSingleChoiceItems(AppUtils.getTermsOptions(activity), index, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// updateSettingsView turns this stored key back into a label with getTermsLabel.
				prefsEditor.putString("setting_defaultterms", AppUtils.getTermsKey(activity, AppUtils.getTermsOptions(activity)[which])).commit();
				termsName.setText(AppUtils.getTermsOptions(activity)[which]);

				settingDao = app.getDatabaseAccess().getSettingByCompanyId(prefs.getString("currentCompany_DBID",""));
				if (settingDao != null) {
					settingDao.setDefaultterms(AppUtils.getTermsKey(activity, AppUtils.getTermsOptions(activity)[which]));
					app.getDatabaseAccess().updateSetting(settingDao);
					SyncManager.uploadSetting(settingDao,app);
				}
				dialog.cancel();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}


	@SuppressLint("InflateParams")
	public void showYearStartPicker() {
		int starts = -1;
		for (int i = 0; i < AppUtils.getMonths(activity).length; i++) {
			if (AppUtils.getMonths(activity)[i].equals(yearStartsName.getText().toString())) {
				starts = i;
			}
		}
		// A new picker layout is inflated each time, so the picker keeps no value between
		// openings.
		pickerLayout = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.setting_month_1, null);
		datePicker = pickerLayout.findViewById(R.id.number_sound_1);
		datePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		datePicker.setDisplayedValues(AppUtils.getMonths(activity));
		datePicker.setMaxValue(AppUtils.getMonths(activity).length - 1);
		datePicker.setMinValue(0);
		datePicker.setWrapSelectorWheel(false);
		datePicker.setValue(starts);
		alertBuilder = new AlertDialog.Builder(activity);
		alertBuilder.setTitle(activity.getResources().getString(R.string.month));
		alertBuilder.setIcon(null);
		alertBuilder.setCancelable(true);
		alertBuilder.setView(pickerLayout);
		alertBuilder.setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setPositiveButton(activity.getResources().getString(R.string.textview_button_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// OK shows the chosen label on the row. It stores the month key in
						// preferences and, when one exists, in the current company's setting row,
						// which is then queued for upload.
						yearStartsName.setText(AppUtils.getMonths(activity)[datePicker.getValue()]);
						prefsEditor.putString("setting_yearstarts", AppUtils.getMonthKey(activity, AppUtils.getMonths(activity)[datePicker.getValue()])).commit();

						settingDao = app.getDatabaseAccess().getSettingByCompanyId(prefs.getString("currentCompany_DBID",""));
						if (settingDao != null) {
							settingDao.setYearstarts(AppUtils.getMonthKey(activity, AppUtils.getMonths(activity)[datePicker.getValue()]));
							app.getDatabaseAccess().updateSetting(settingDao);
							SyncManager.uploadSetting(settingDao,app);
						}

						dialog.cancel();
					}
				}).create();
		alertBuilder.show();
	}


	/**
	 * Fills every row summary from preferences, starting with the account section. dothaoText is
	 * loaded before any summary because the shipping, payment, email and reminder texts splice it
	 * in. The defaults when nothing is stored are Jan, CLASSIC, United States, $, format index 5
	 * and 30 Days.
	 */
	public void updateSettingsView() {
		updateAccountView();
		dothaoText = activity.getResources().getString(
				R.string.dothao);

		String currentCompanyName = prefs.getString(
				"currentCompany_Name", "");
		businessName.setText(currentCompanyName);

		updateLanguageLayout.setVisibility(View.VISIBLE);
		updateLanguageLine.setVisibility(View.VISIBLE);
		String yearStarts = prefs.getString("setting_yearstarts", "Jan");
		yearStartsName.setText(AppUtils.getMonthLabel(activity, yearStarts));
		String defaultStyle = prefs.getString("setting_defaultstyle", "CLASSIC");
		styleName.setText(AppUtils.getStyleLabel(activity, defaultStyle));
		String settingCountry = prefs.getString("setting_country", "United States");
		countryName.setText(settingCountry);
		String settingCurrency = prefs.getString("setting_currency", "$");
		currencyName.setText(settingCurrency);

		int dateFormatType = prefs.getInt("Date_formatIndex", 5);
		dateFormatName.setText(dateFormatOptions[dateFormatType]);

		String shippingFieldsStr = "";
		boolean exportedPdf = false;
		// Example: with shipping fields on and the PDF flag unset (default true), the text is the
		// on label, the separator, a space and the show-in-PDF label. With shipping fields off it
		// is only the off label.
		if (prefs.getBoolean("setting_shippingfields", false)) {
			shippingFieldsStr = activity.getResources().getString(R.string.passcode_on) + dothaoText + " ";
			exportedPdf = prefs.getBoolean("setting_shipping_exported_pdf", true);
			if (exportedPdf == true) {
				shippingFieldsStr += activity.getResources().getString(R.string.setting_shipping_showpdf);
			} else {
				shippingFieldsStr += activity.getResources().getString(R.string.setting_shipping_hidepdf);
			}
		} else {
			shippingFieldsStr = shippingFieldsStr + activity.getResources().getString(R.string.passcode_off);
		}
		shippingFieldsName.setText(shippingFieldsStr);
		// The payment and email summaries are built from the separator alone and read no stored
		// payment or email setting.
		String paymentInfoStr = activity.getResources().getString(R.string.setting_paymentinfo, dothaoText, dothaoText);
		paymentInfoName.setText(paymentInfoStr);

		updateReminderText();
		updateTaxSummary();

		String settingDefaultTerms = prefs.getString("setting_defaultterms", "30 Days");
		termsName.setText(AppUtils.getTermsLabel(activity, settingDefaultTerms));


		String emailsStr = activity.getResources().getString(R.string.setting_emails, dothaoText, dothaoText, dothaoText);
		emailsName.setText(emailsStr);

		// true is shown as on, the same reading of the flag that openPasscodeSettings uses.
		if (prefs.getBoolean("NOTPASSCODE", false)) {
			passcodeName.setText(activity.getResources().getString(R.string.passcode_on));
		} else {
			passcodeName.setText(activity.getResources().getString(R.string.passcode_off));
		}
		languageName.setText(LanguageHelper.getLanguageLabel(activity));
	}



	/**
	 * Pauses the rewarded ad only when both the helper and its ad exist; otherwise nothing
	 * happens.
	 */
	private void pauseAds(Activity activity) {
		if (adHelper != null && adHelper.getRewardedAd() != null) {
			AppLog.logDebug("mRewardedVideoAd:Pause");
			adHelper.getRewardedAd().pause(activity);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
			case R.id.privacypolicy:
				if (AppUtils.canClick()) {
					Intent intent = new Intent(activity, TreatyActivity.class);
					intent.putExtra("privacypolicy_or_terms", 1);
					startActivity(intent);
					activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain_right);
				}
				break;
			case R.id.setting_backup:
				if (AppUtils.canClick()) {
					startActivity(new Intent(activity, BackupActivity.class));
					activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain_right);
				}
				break;
			case R.id.setting_yearstarts:
				if (AppUtils.canClick()) {
					showYearStartPicker();
				}
				break;
			case R.id.termsofservice:
				if (AppUtils.canClick()) {
					Intent intent = new Intent(activity, TreatyActivity.class);
					intent.putExtra("privacypolicy_or_terms", 2);
					startActivity(intent);
					activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain_right);
				}
				break;
			// Before the upgrade page opens, the stored transaction is reloaded and its expiry,
			// balance type and loyalty days are copied into preferences, with a null balance type
			// or day count stored as 0. If the plan is still active, the badge is redrawn through
			// the upgrade broadcast and the page does not open.
			case R.id.setting__button_text:
				if (AppUtils.canPayClick()) {
					if (AppUtils.isNetworkAvailable(activity)) {
						AppLog.logDebug("isIabServiceAvailable55555522222111111");
						transactionsList.clear();
						transactionsList.addAll(transactionsRepo.getTransactions());
						AppLog.logDebug("isIabServiceAvailable55555522222");
						ArrayList<TransactionsDao> list = transactionsList;
						if (list != null && list.size() > 0 && transactionsList.get(0) != null) {
							AppLog.logDebug("isIabServiceAvailable55555511111");
							SyncManager.downloadTransactions(app, prefs);
							long nowtime = System.currentTimeMillis();
							long endtime = AppUtils.parseMillis(transactionsList.get(0).getExpireDate());
							prefs.edit().putLong("expiredate", endtime).commit();
							if (transactionsList.get(0).getBalanceRemain() != null) {
								prefs.edit().putInt("BalanceRemainType", transactionsList.get(0).getBalanceRemain()).commit();
							} else {
								prefs.edit().putInt("BalanceRemainType", 0).commit();
							}
							if (transactionsList.get(0).getLoyaltyDays() != null) {
								prefs.edit().putInt("LoyaltyDays", transactionsList.get(0).getLoyaltyDays()).commit();
							} else {
								prefs.edit().putInt("LoyaltyDays", 0).commit();
							}
							AppLog.logDebug("isIabServiceAvailable5555553333");
							if (nowtime < endtime) {
								// Still subscribed: refresh the account views instead of opening the upgrade page
								prefs.edit().putBoolean("isexpire", true).commit();
								Intent intent = new Intent();
								intent.setAction(upgradeAction);
								app.sendBroadcast(intent);
								return;
							}
						}
						AppLog.logDebug("isIabServiceAvailable55555544444");
						// Opens the upgrade page with the balance type read through
						// app.getAppPreferences() and logs this entry point.
						AppUtils.startUpgrade(app, app.getAppPreferences().getInt("BalanceRemainType", 0), activity, "PAY08_O");
						activity.overridePendingTransition(R.anim.base_slide_top_in, R.anim.base_slide_remain_top);
						RateManager.getInstance().logEvent(app, "PAY08_G", "_1ST_SITE_UPGRADE");
					} else {
						Toast.makeText(activity, activity.getResources().getText(R.string.notinternet),
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.setting_account:
				if (AppUtils.canClick()) {
					startActivity(new Intent(activity, AccountActivity.class));
					activity.overridePendingTransition(R.anim.base_slide_top_in, R.anim.base_slide_remain_top);
				}
				break;
			case R.id.setting_country:
				if (AppUtils.canClick()) {
					startActivity(new Intent(activity, CountryActivity.class));
					activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain_right);
				}
				break;
			case R.id.setting_currency:
				if (AppUtils.canClick()) {
					startActivity(new Intent(activity, CurrencyActivity.class));
					activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain_right);
				}
				break;
			case R.id.setting_dateformat:
				showDateFormatDialog();
				break;
			case R.id.setting_defaultcomment:
				if (AppUtils.canClick()) {
					prefsEditor.putBoolean("isComents", false).commit();
					startActivity(new Intent(activity, SettingCommentActivity.class));
					activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain_right);
				}
				break;
			case R.id.setting_defaultemail:
				if (AppUtils.canClick()) {
					startActivity(new Intent(activity, EmailCcBccActivity.class));
					activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain_right);
				}
				break;
			case R.id.setting_defaultstyle:
				// With no company, a notice asks the user to add one. The break sits inside the
				// if, so the notice appears only when there are zero companies.
				if (planCount > 0) {
					if (AppUtils.canClick()) {
						prefsEditor.putBoolean("isPriviewCompanyLogoAdd", false);
						prefsEditor.commit();
						startActivity(new Intent(activity, DefulatStyleActivity.class));
						activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain_right);
					}
					break;
				}
				dialogHelper.showNotice(activity, "", getResources().getString(R.string.Pleaseaddacompanyfirst));
				break;
			case R.id.setting_defaultterms:
				showDefaultTermsDialog();
				break;
			case R.id.setting_feedback:
				DialogUtils.showFeedback(activity, app);
				break;
			case R.id.setting_labels:
				if (AppUtils.canClick()) {
					startActivity(new Intent(activity, LabelsActivity.class));
					activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain_right);
				}
				break;
			// Refreshes the stored plan the way the upgrade button does, but also writes isexpire
			// false for a past expiry. It always goes on to a plan page: PayUpgradedActivity for
			// transactionsType 0, the upgrade flow otherwise.
			case R.id.setting_manageplans:
				if (AppUtils.canPayClick()) {
					if (AppUtils.isNetworkAvailable(activity)) {
						transactionsList.clear();
						transactionsList.addAll(transactionsRepo.getTransactions());
						ArrayList<TransactionsDao> list = transactionsList;
						if (list != null && list.size() > 0 && transactionsList.get(0) != null) {
							SyncManager.downloadTransactions(app, prefs);
							long nowtime = System.currentTimeMillis();
							long endtime = AppUtils.parseMillis(transactionsList.get(0).getExpireDate());
							prefs.edit().putLong("expiredate", endtime).commit();
							if (transactionsList.get(0).getBalanceRemain() != null) {
								prefs.edit().putInt("BalanceRemainType", transactionsList.get(0).getBalanceRemain()).commit();
							} else {
								prefs.edit().putInt("BalanceRemainType", 0).commit();
							}
							if (transactionsList.get(0).getLoyaltyDays() != null) {
								prefs.edit().putInt("LoyaltyDays", transactionsList.get(0).getLoyaltyDays()).commit();
							} else {
								prefs.edit().putInt("LoyaltyDays", 0).commit();
							}
							if (nowtime < endtime) {
								prefs.edit().putBoolean("isexpire", true).commit();
							} else {
								prefs.edit().putBoolean("isexpire", false).commit();
							}
						}
						if (prefs.getInt("transactionsType", 3) == 0) {
							Intent intent = new Intent(activity, PayUpgradedActivity.class);
							intent.putExtra("payfrom", "PAY08_O");
							activity.startActivity(intent);
						} else {
							AppUtils.startUpgrade(app, app.getAppPreferences().getInt("BalanceRemainType", 0), activity, "PAY08_O");
						}
						activity.overridePendingTransition(R.anim.base_slide_top_in, R.anim.base_slide_remain_top);
						RateManager.getInstance().logEvent(app, "PAY08_O", "_1ST_MANAGEPLANS");
					} else {
						Toast.makeText(activity, activity.getResources().getText(R.string.notinternet),
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.setting_mycompany:
				if (AppUtils.canClick()) {
					startActivity(new Intent(activity, MyBusinessActivity.class));
					activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain_right);
				}
				break;
			case R.id.setting_passcode:
				if (AppUtils.canClick()) {
					openPasscodeSettings();
				}
				break;
			case R.id.setting_paymentinfo:
				if (AppUtils.canClick()) {
					startActivity(new Intent(activity, SettingPaymentinfoActivity.class));
					activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain_right);
				}
				break;
			case R.id.setting_regnumber:
				// The two row text views are passed in so the dialog can update them directly.
				dialogHelper.showRegNumberDialog(regNumberName, regNumberRate, activity, prefs, app);
				break;
			case R.id.setting_reminder:
				if (AppUtils.canClick()) {
					startActivity(new Intent(activity, SettingReminderActivity.class));
					activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain_right);
				}
				break;
			case R.id.setting_resetpassword:
				AppLog.logDebug("setting_resetpassword");
				resetPassword();
				break;
			case R.id.setting_restore:
				// Restore needs a network connection; restorePurchases then checks billing
				// availability.
				if (AppUtils.canPayClick()) {
					if (AppUtils.isNetworkAvailable(activity)) {
						restorePurchases();
					} else {
						Toast.makeText(activity, activity.getResources().getText(R.string.notinternet),
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.setting_shareapp:
				shareApp(activity);
				break;
			case R.id.setting_shippingfields:
				if (AppUtils.canClick()) {
					startActivity(new Intent(activity, ShippingFieldsActivity.class));
					activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain_right);
				}
				break;
			case R.id.setting_signout:
				signOut();
				break;
			case R.id.setting_taxtype:
				if (AppUtils.canClick()) {
					startActivity(new Intent(activity, TaxSettingActivity.class));
					activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain_right);
				}
				break;
			case R.id.setting_updatelanguage:
				if (AppUtils.canClick()) {
					Intent intent = new Intent(activity, LanguageActivity.class);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain_right);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
	}

	@Override
	public void onCreate(@Nullable Bundle bundle) {
		super.onCreate(bundle);
		activity = getActivity();
		app = (MyApplication) activity.getApplication();
		drawerLayout = Main_Activity.drawerLayout;
		dateFormatOptions = buildDateFormatOptions();
		prefs = activity.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		app.setSettingHandler(handler);
		upgradeReceiver = new UpgradeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(upgradeAction);
		activity.registerReceiver(upgradeReceiver, filter);
		dialogHelper = new DialogUtils();
		transactionsRepo = app.getDatabaseAccess();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		if (rootView == null) {
			rootView = LayoutInflater.from(activity).inflate(R.layout.titlesettings, null);
			initViews();
			rootView.setClickable(true);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		AppLog.logDebug("mRewardedVideoAd111:onResume");
		planCount = app.getDatabaseAccess().getCompanyCount();
		historyCount = app.getDatabaseAccess().getHistoryCount();
		updateSettingsView();
	}

	@Override
	public void onPause() {
		super.onPause();
		AppLog.logDebug("mRewardedVideoAd111:onPause");
		pauseAds(activity);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		rootView = null;
		dismissProgress();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		dismissProgress();
		activity.unregisterReceiver(upgradeReceiver);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Each stored value is an index into the matching AppUtils array. Example: hour 9, minute 2,
	 * unit 1 and due 0 give getHours()[9], ":", getMinutes()[2], getHourUnits()[1], then the
	 * separator, a space and getDueOptions()[0]. With reminders off the row shows the off label.
	 */
	private void updateReminderText() {
		if (prefs.getBoolean("reminder_switch", false)) {
			reminderName.setVisibility(View.VISIBLE);
			String [] h= AppUtils.getHours();
			int hour = prefs.getInt("setting_reminderhour", 0);
			String hourstr= h[hour];

			String [] h1= AppUtils.getMinutes();
			int minute = prefs.getInt("setting_reminderminute", 0);
			String minutestr= h1[minute];

			String [] h2= AppUtils.getHourUnits(activity);
			int Ishour = prefs.getInt("setting_reminderishours", 0);
			String Ishourstr= h2[Ishour];


			String [] h3 =AppUtils.getDueOptions(activity);
			int due = prefs.getInt("setting_reminderdue", 0);
			String duestr= h3[due];

			String reminderStr = hourstr+":"+minutestr+Ishourstr+ dothaoText  +" "+duestr;
			reminderName.setText(reminderStr);
		} else {
			reminderName.setText(activity.getResources().getString(R.string.passcode_off));
		}
	}

	/**
	 * Shows the calculation mode and the registration-number title and value. Modes 1 to 4 map to
	 * on the total, deducted, per item and none; any other value leaves the text empty.
	 * Withholding is appended only in mode 1: with a stored "2.5" the row reads the mode label, a
	 * comma, 2.5%, a space and the withholding label.
	 */
	private void updateTaxSummary() {
		String vatTitle = prefs.getString("setting_vat_title", "Tax1");
		String vatCompute = prefs.getString("setting_vat_value", "8.75");
		String tax2Title = prefs.getString("setting_tax_title", "Tax2");
		String tax2Compute = prefs.getString("setting_tax_value", "0.00");

		String vatRegnumber = prefs.getString("setting_regnumber_value", "");
		String regnumberTitle = prefs.getString("setting_regnumber_title", activity.getResources().getString(R.string.taxregnumber));


		boolean isFirstinclusive = prefs.getBoolean("ISFIRSTINCLUSIVE", false);
		boolean issecondinclusive = prefs.getBoolean("ISSECONDINCLUSIVE", false);

		boolean withholding = prefs.getBoolean("setting_withholding", false);

		AppLog.logDebug("withholding:"+withholding);
		int taxtcalculation = prefs.getInt("taxcalcuation", 1);
		boolean taxtcalculation_show = prefs.getBoolean("istaxshow",false);
		StringBuffer summary = new StringBuffer();
		switch (taxtcalculation) {
			case 1:
				summary.append(activity.getString(R.string.on_the_total));
				break;
			case 2:
				summary.append(activity.getString(R.string.deducted));
				break;
			case 3:
				summary.append(activity.getString(R.string.per_item));
				break;
			case 4:
				summary.append(activity.getString(R.string.none));
				break;

		}
		if (withholding && taxtcalculation == 1) {
			String withholdingValue = prefs.getString("setting_withdolding_value", "0.0");
			summary.append(",");
			summary.append(withholdingValue);
			summary.append("%");
			summary.append(" ");
			summary.append(activity.getString(R.string.withholdingtax));
		}
		String taxSummary = summary.toString();
		taxTypeName.setText(taxSummary);
		regNumberName.setText(regnumberTitle);
		regNumberRate.setText(vatRegnumber);

	}

	/**
	 * Closes the shared spinner and shows the billing error dialog. Try Again re-runs
	 * queryPurchases only for source 2, the history-query failure, and Cancel does nothing.
	 */
	private void handleBillingError(int errorCode, int sourceType) {
		dismissProgress();
		DialogUtils.showBillingError(errorCode, activity, new ErrorActionListener() {
			@Override
			public void TryAgain() {
				if (sourceType == 2) {
					queryPurchases();
				}
			}

			@Override
			public void Cancel() {

			}
		}, null);

	}

	/**
	 * Shows a long toast with literal text; the billing-unavailable message uses it.
	 */
	private void showToast(String message) {
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	}

}
