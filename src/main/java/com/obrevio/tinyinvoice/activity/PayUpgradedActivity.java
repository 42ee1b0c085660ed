/*
 * Runs a subscription upgrade screen with a Pro tab and a Pro+ tab, a monthly and a yearly plan
 * card, and buttons to buy, upgrade or restore a subscription through the Google Play Billing
 * library. Startup creates a BillingAvailability whose onBillingReady callback calls queryData;
 * the SKU response fills the price fields and posts message 1, after which updatePlanDisplay and
 * one of the two card layouts redraw the screen. Worker threads post their results as message
 * codes to a Handler on the main looper, and handleMessage turns those codes into dialogs, retries
 * and finish(). Subscription state is shared through the "tinyinvoice" preferences
 * (transactionsType, BalanceRemainType, LoyaltyDays, isexpire, expiredate), the local transactions
 * table and transactionsList, whose first entry decides the current plan, the iOS and paused
 * checks, and whether a tap launches a new purchase or an upgrade.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.TransactionsDao;
import com.obrevio.tinyinvoice.dao.TransactionsHistoryAndroidDao;
import com.obrevio.tinyinvoice.view.IosSubscriptionDialog;
import com.obrevio.tinyinvoice.view.UpgradeDialog;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.db.DatabaseAccess;
import app.net.BillingAvailability;
import app.net.SkuHelper;
import app.net.SubscriptionManager;
import app.util.AnalyticsTracker;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.DateFormatter;
import app.util.DialogUtils;
import app.util.ErrorActionListener;
import app.util.InvoiceHelper;
import app.util.ParseSync;
import app.util.SyncManager;

/**
 * The activity is its own Handler callback, click listener, billing listener and SKU details
 * listener, so every async result re-enters through one of these methods and is then funnelled
 * into handleMessage by message code.
 */
@Deprecated
public class PayUpgradedActivity extends BaseActivity implements Callback,OnClickListener, BillingAvailability.BillingListener,SkuDetailsResponseListener {

	/**
	 * Created in initView and again on message 101, destroyed and set to null in onDestroy; each
	 * billing entry point checks it for null before use.
	 */
	private BillingAvailability billingAvailability;
	private PayUpgradedActivity activity;
	private MyApplication app;
	private SharedPreferences prefs;
	private Editor prefsEditor;
	private DatabaseAccess databaseAccess;
	private TextView payTitle;

	// 顶部：Pro / Pro+ 导航
	private TextView proTab;
	private TextView proSecondTab;

	// 描述文字
	private TextView payText1;
	private TextView payTextSecond;

	// 点（列表项前的小圆点）和文字（Business 1 / Business 2）
	private TextView businessDot;
	private TextView businessText;

	// 月付（1个月）卡片
	private RelativeLayout oneMonthLayout;
	private TextView oneMonthText;
	private ImageView oneMonthIcon;
	private TextView monthPlanText;
	private RelativeLayout monthLayout;
	private TextView oneMonthPrice;
	private TextView oneMonthPriceStrike;
	private TextView oneMonthDiscountText;
	private TextView oneMonthUnit;

	// 年付（12个月）卡片
	private RelativeLayout twelveMonthLayout;
	private TextView twelveMonthText;
	private ImageView twelveMonthIcon;
	private TextView yearPlanText;
	private RelativeLayout yearLayout;
	private TextView twelveMonthPrice;
	private TextView twelveMonthPriceStrike;
	private TextView twelveMonthDiscountText;
	private TextView twelveMonthUnit;

	// 底部按钮/提示区
	private TextView payDiscount;
	private TextView payText2;
	private TextView restoreText;
	private LinearLayout upgradePayButton; // “Upgrade Pay” 按钮容器
	private TextView upgradePayText; // “Upgrade Pay” 文字
	private TextView upgradePayText1;    // 价格详情文字
	private TextView explanationText;
	private LinearLayout privacyTermsLayout;
	private TextView privacyText;
	private TextView termsText;


	SkuDetails selectedSkuDetails;
	/**
	 * Besides choosing the highlighted card, this value is passed to updatePlanDisplay as its
	 * period and decides whether the yearly or the monthly SkuDetails becomes selectedSkuDetails,
	 * which is what a tap on the pay button buys.
	 */
	private int selectedPeriod = 0;// 0 is year ,1 is month;
	int primaryTextColor;
	int secondaryTextColor;
	/**
	 * Read by updatePlanDisplay to pick the Pro or the Pro+ price set and the current-plan rules;
	 * initView starts it at 1, so the Pro+ tab is the one styled and priced first.
	 */
	private int selectedTab = 0; // 0: Pro, 1: Pro+
	/**
	 * Taken from the "payfrom" intent extra and may be null; it is only forwarded to analytics,
	 * the billing tracker and DialogUtils, never used to decide flow here.
	 */
	private String payFrom = "";
	/**
	 * Written from several threads: onSkuDetailsResponse adds the downloaded transaction (possibly
	 * null), and restoreFromHistory and syncPurchaseLocal replace the contents with database rows;
	 * readers therefore always check both size and get(0) for null.
	 */
	ArrayList<TransactionsDao> transactionsList = new ArrayList<TransactionsDao>();// 订阅产品的Transaction记录
	private String currencySymbol = "$- -";// 货币符号
	private String defaultPrice = "$- -";// 默认价格
	private String proMonthlyPrice = ""; // pro月付套餐 本地化显示的价格
	private String proYearlyPrice = ""; // pro年付套餐 本地化显示的价格
	private String spareDisplayPrice = "";
	private String plusMonthlyPrice = ""; // pro+月付套餐 本地化显示的价格
	private String plusYearlyPrice = ""; // pro+年付套餐 本地化显示的价格
	private String plusOldMonthlyPrice = ""; // pro+旧月付套餐 本地化显示的价格
	private String plusOldYearlyPrice = ""; // pro+旧年付套餐 本地化显示的价格
	private String monthlyPriceDefault = "$9.99"; // pro月付套餐 默认的价格
	private String yearlyPriceDefault = "$118.99"; // pro年付套餐 默认的价格
	private String plusMonthlyDefault = "$13.99"; // pro+月付套餐 默认的价格
	private String plusYearlyDefault = "$164.99"; // pro+年付套餐 默认的价格
	/**
	 * Guards queryData so that onResume and onBillingReady cannot start two SKU loads at once;
	 * message 1, message 2 and onBillingReady clear it again.
	 */
	private boolean queryInProgress = false;
	/**
	 * Keeps queryData from opening the progress dialog more than once per load cycle;
	 * onBillingReady and message 2 reset it so the next load shows the dialog again.
	 */
	private boolean progressShown = false;
	/**
	 * Together with isContinuing this classifies onPurchasesUpdated: restoreRequested true and
	 * isContinuing false means a restore, the reverse means a new purchase, and any other
	 * combination only hides the progress dialog.
	 */
	private boolean restoreRequested = false;
	/**
	 * With purchaseToken, decides in continuePayment between launching a fresh purchase (empty
	 * token) and launching an upgrade that replaces this SKU; updatePlanDisplay clears both when
	 * the stored subscription is not active.
	 */
	String currentSku = null; // 存当前订阅的产品ID
	String purchaseToken = ""; // 存当前订阅的purchaseToken
	/**
	 * Written as LoyaltyDays for monthly products; updatePlanDisplay compares LoyaltyDays with 31
	 * to mark the monthly card as current.
	 */
	private final int monthlyDays = 31; // 月付套餐的天数
	/**
	 * Written as LoyaltyDays for yearly products and for the default yearly mapping; compared with
	 * 365 in updatePlanDisplay.
	 */
	private final int yearlyDays = 365;// 年付套餐的天数
	private final int discountDays = 5;
	private final int graceDays = 30;

	private int initialTab = 0;
	private int upgradedTextColor = R.color.upgraded_text ;
	private int unselectedTextColor = R.color.draft ;
	private int selectedDotDrawable = R.drawable.zhuceyuandian_shixin;
	private int unselectedDotDrawable = R.drawable.upgrade_dot_bule;
	private int dimPanelColor = R.color.upgrade_text1;
	private int payButtonColor = R.color.upgraded_pay_button_normal;

	// 初始价格数值
	private double proMonthlyValue = 0.0;
	private double proYearlyValue = 0.0;
	private double plusMonthlyValue = 0.0;
	private double plusYearlyValue = 0.0;
	// 初始产品信息
	SkuDetails proMonthlyDetails;
	SkuDetails proYearlyDetails;
	SkuDetails plusMonthlyDetails;
	SkuDetails plusYearlyDetails;
	SkuDetails plusOldMonthlyDetails;
	SkuDetails plusOldYearlyDetails;
	// 初始链接计费状态
	private boolean billingConnected = false;
	/**
	 * pricesLoaded and skuLoaded become true together on message 1; skuLoaded switches
	 * updatePlanDisplay from placeholder text to real prices.
	 */
	private boolean pricesLoaded = false;
	private boolean isContinuing = false;
	private boolean purchasePending = false;
	private boolean skuLoaded = false;
	/**
	 * When greater than zero it overrides the device clock in updatePlanDisplay's expiry check, so
	 * a wrong local date cannot change the current-plan decision.
	 */
	long serverTime = 0;
	/**
	 * Makes onSkuDetailsResponse download the account transaction only on the first response after
	 * initView; it is never decremented, so later responses skip the download.
	 */
	int transactionCheckCount = 0;
	String currencyPrefix = "$";


	/**
	 * When true, monthly entries in purchase history are not restored and only the progress dialog
	 * is hidden; yearly entries are restored regardless.
	 */
	boolean hasActiveMonthly = false;
	/**
	 * isMonthlyCurrent and isYearlyCurrent are set by updatePlanDisplay and read by the two card
	 * layouts, which grey out and disable the pay button when the highlighted card is the user's
	 * current plan.
	 */
	private boolean isMonthlyCurrent = false;
	private boolean isYearlyCurrent = false;
	/**
	 * Counts failed post-purchase lookups over the activity's lifetime; handleMessage retries
	 * while the incremented count is below 3 and finishes the activity on the third failure.
	 */
	private int restoreRetries = 0;

	ProgressDialog progressDialog;
	/**
	 * Constructed with the activity as callback on the thread that creates the activity, so
	 * handleMessage runs on the main thread even when worker threads call sendMessage.
	 */
	private Handler handler = new Handler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, and requestWindowFeature must also precede setContentView or
		// the framework throws, so this order has to be kept.
		InvoiceHelper.getInstance().applyExitTransition(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Registers the activity in the application's activity stack before any view work.
		MyApplication.activityStack.add(this) ;
		activity = this;
		app = (MyApplication) getApplication();
		databaseAccess = app.getDatabaseAccess();
		prefs = getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		/**
		 * 是否是平板
		 */
		if (!prefs.getBoolean("isPad", false)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		payFrom = getIntent().getStringExtra("payfrom");

		setContentView(R.layout.activity_payupgraded);
		AppUtils.setStatusBarColor(activity, ContextCompat.getColor(activity,R.color.white));
		// Resets every flow flag before initView so that the billing callbacks triggered by
		// initView start from a known state: yearly period, no query, no restore, no pending
		// purchase and no current SKU.
		selectedPeriod = 0; // 0 is year ,1 is month;
		initialTab = 0;
		queryInProgress = false;
		progressShown = false;
		restoreRequested = false;
		billingConnected = false;
		isContinuing = false;
		purchasePending = false;
		currentSku = null;
		pricesLoaded = false;
		skuLoaded = false;
		initView();
	}

	/**
	 * Binds all views, wires every clickable view to onClick, applies the initial Pro+ styling and
	 * finally creates BillingAvailability; that last step must come after the views exist because
	 * its readiness callback leads to updatePlanDisplay.
	 */
	private void initView() {

		ImageView payClose = findViewById(R.id.pay_close);
		payText1 = findViewById(R.id.pay_text1);
		payTitle = findViewById(R.id.pay_title);
		proTab = findViewById(R.id.pro);
		proSecondTab = findViewById(R.id.pro_p);
		payText1 = findViewById(R.id.pay_text1);
		payTextSecond = findViewById(R.id.pay_text1_2);
		businessDot = findViewById(R.id.pay_business_dot);
		businessText = findViewById(R.id.pay_business);

		// 卡片区
		oneMonthLayout = findViewById(R.id.one_month_regular);//1个月卡片背景
		oneMonthText = findViewById(R.id.one_month_text);//1个月卡片1 Month
		oneMonthIcon = findViewById(R.id.one_month);//1个月卡片图标
		monthPlanText= findViewById(R.id.month_plan_text);//1个月卡片中的 PLAN文字
		monthLayout = findViewById(R.id.month_relativelayout);//1个月卡片文字布局
		oneMonthPrice = findViewById(R.id.one_month_price);//1个月卡片 价格
		oneMonthPriceStrike = findViewById(R.id.one_month_price1);//1个月卡片 划线原价
		oneMonthDiscountText = findViewById(R.id.one_month_price1_discount);//1个月卡片 折扣
		oneMonthUnit = findViewById(R.id.one_month_text1);//1个月卡片 /month

		twelveMonthLayout = findViewById(R.id.twelve_month_regular);//12个月卡片布局
		twelveMonthText = findViewById(R.id.twelve_month_text);//12个月卡片 12 Months
		twelveMonthIcon = findViewById(R.id.twelve_month);//12个月卡片 图标
		yearPlanText= findViewById(R.id.year_plan_text);//12个月卡片 PLAN 文字
		yearLayout = findViewById(R.id.year_relativelayout);//12个月卡片文字布局
		twelveMonthPrice = findViewById(R.id.twelve_month_price);//12个月卡片价格
		twelveMonthPriceStrike = findViewById(R.id.twelve_month_price1);//12个月卡片 划线原价
		twelveMonthDiscountText = findViewById(R.id.twelve_month_price1_discount);//12个月卡片 折扣
		twelveMonthUnit = findViewById(R.id.twelve_month_text1);//12个月卡片 /year
		//底部布局
		payDiscount = findViewById(R.id.pay_discount);//折扣价
		payText2=findViewById(R.id.pay_text2);
		restoreText = findViewById(R.id.restore_text);//restore
		upgradePayButton= findViewById(R.id.upgrade_pay);//底部按钮布局
		upgradePayText= findViewById(R.id.upgrade_pay_text);//pay按钮
		upgradePayText1= findViewById(R.id.upgrade_pay_text1);//description
		explanationText= findViewById(R.id.explanation_text);
		privacyTermsLayout= findViewById(R.id.privacy_terms);
		privacyText= findViewById(R.id.privacy_text);
		termsText= findViewById(R.id.terms_text);

		// Card captions are set here so they show before prices load; updatePlanDisplay rewrites
		// them with lower-cased units.
		oneMonthText.setText("1 "+ activity.getResources().getString(R.string.month));
		twelveMonthText.setText("12 "+ activity.getResources().getString(R.string.months));
		oneMonthUnit.setText("/"+ activity.getResources().getString(R.string.month));
		twelveMonthUnit.setText("/"+ activity.getResources().getString(R.string.year));

		payClose.setOnClickListener(this);
		proTab.setOnClickListener(this);
		proSecondTab.setOnClickListener(this);
		oneMonthLayout.setOnClickListener(this);
		twelveMonthLayout.setOnClickListener(this);
		restoreText.setOnClickListener(this);
		upgradePayButton.setOnClickListener(this);
		privacyText.setOnClickListener(this);
		termsText.setOnClickListener(this);
		// The starting state is the yearly period on the Pro+ tab, matching the proSecondTab
		// background and the unselected "Business 2" dot set just below.
		selectedPeriod = 0;
		selectedTab = 1;

		proSecondTab.setBackgroundResource(R.drawable.dialogbackgroud);
		businessDot.setBackgroundResource(unselectedDotDrawable);
		businessText.setTextColor(activity.getResources().getColor(unselectedTextColor));
		businessText.setText(activity.getResources().getString(R.string.upgrade_business1,"2"));

		// 初始隐藏（initial hidden）
		payDiscount.setVisibility(View.GONE);
		upgradePayText1.setVisibility(View.GONE);

		// The three LayoutParams are cached once and mutated by showFreePlanLayout and the two
		// card layouts; those methods assume these fields are already set, so this must run before
		// any of them.
		payText2Params = (LinearLayout.LayoutParams) payText2.getLayoutParams();
		privacyTermsParams = (LinearLayout.LayoutParams) privacyTermsLayout.getLayoutParams();
		upgradePayParams = (LinearLayout.LayoutParams) upgradePayButton.getLayoutParams();

		// 初始 Upgrade Pay 按钮禁用样式
		upgradePayButton.setBackgroundResource(R.drawable.upgrade_buttn_un);
		upgradePayButton.setEnabled(false);
		// 检查Google Play服务是否可用
		if (!BillingAvailability.isBillingServiceAvailable(this)) {
			showToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
		}
		AppLog.logDebug("isIabServiceAvailable11111");
		transactionCheckCount = 0;
		// The activity is passed both as context and as BillingListener, so setup success lands in
		// onBillingReady and setup failure in onBillingError.
		billingAvailability = new BillingAvailability(this, this, true);
		AppLog.logDebug("isIabServiceAvailable22222");
	}

	@SuppressLint("InflateParams")
	public void showPausedWarning() {
		// 构造提示对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getResources().getString(R.string.warning))
				.setMessage(activity.getResources().getString(R.string.subscriptions_pause_text))
				.setNegativeButton(activity.getResources().getString(R.string.gotogoogleplaysubscription), (dialog, which) -> {
					AppUtils.openPlaySubscriptions(this);
					dialog.dismiss();
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}





	/**
	 * Requests details for the "subs" product list with this activity as the
	 * SkuDetailsResponseListener; with no billing object it posts 101, which builds a new one
	 * whose onBillingReady resets the query flags and calls queryData again.
	 */
	private void queryInventory() {
		AppLog.logDebug("QueryInventoryFinishedListener:");
		 if (billingAvailability != null) {
			AppLog.logDebug("QueryInventoryFinishedListener111111:");
			// 执行 SKU 详情查询
			 billingAvailability.loadSkuDetailsAndSave("subs", SkuHelper.getSkus("subs"),PayUpgradedActivity.this, app,prefs);
		}else {
			AppLog.logDebug("QueryInventoryFinishedListener2222222222:");
			handler.sendEmptyMessage(101);
		}
	}

	@Override
	public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
		AppLog.logDebug("onSkuDetailsResponse:"+billingResult.getResponseCode());
		if (billingResult.getResponseCode() == 0){
			// The list is cleared on every response but refilled only on the first one
			// (transactionCheckCount == 0) and only for a logged-in user; later responses leave it
			// empty until a worker thread reloads it.
			transactionsList.clear();
			if(ParseUser.getCurrentUser() != null){
				if(transactionCheckCount==0){
					transactionCheckCount++;
					AppLog.logDebug("transactions_count:" + transactionCheckCount);
					TransactionsDao checkDao=ParseSync.downloadTransaction(app);
					transactionsList.add(checkDao);
				}
			}
			serverTime = AppUtils.getServerTimeMillis();
			if (skuDetailsList != null && skuDetailsList.size() > 0) {
				// The currency prefix is extracted from the b() string of the first SKU in the
				// response and reused by formatPrice for every struck-through price.
				currencyPrefix = SubscriptionManager.getInstance().extractCurrencySymbol(skuDetailsList.get(0).b());
				for (SkuDetails skuDetails : skuDetailsList) {
					String skuID = skuDetails.d();
					switch (skuID) {
						case "inv_pro_monthly":
							proMonthlyDetails = skuDetails;
							proMonthlyPrice = skuDetails.b();
							// Worked example for a monthly SKU: a c() value of 4,990,000 becomes
							// 9,980,000 after dividing by 0.5, then 998 after dividing by 10000,
							// then 9.98 after dividing by 100.
							proMonthlyValue = skuDetails.c() / 0.5 / 10000.0 / 100.0;
							break;
						case "inv_pro_yearly":
							proYearlyDetails = skuDetails;
							proYearlyPrice = skuDetails.b();
							// Worked example for a yearly SKU: a c() value of 49,980,000 divided
							// by 0.42000000000000004 gives about 119,000,000, then 11,900, then
							// 119.0 as the reference value.
							proYearlyValue = skuDetails.c() / 0.42000000000000004 / 10000.0 / 100.0;
							break;
						case "inv_plus_monthly":
							plusMonthlyDetails = skuDetails;
							plusMonthlyPrice = skuDetails.b();
							plusMonthlyValue = skuDetails.c() / 0.5 / 10000.0 / 100.0;
							break;
						case "inv_plus_yearly":
							plusYearlyDetails = skuDetails;
							plusYearlyPrice = skuDetails.b();
							plusYearlyValue = skuDetails.c() / 0.42000000000000004 / 10000.0 / 100.0;
							AppLog.logDebug("OriginalPrice_yearpro:" + plusYearlyValue);
							break;
						// The two old Pro+ products keep only their details and display price;
						// updatePlanDisplay pairs them with plusMonthlyValue and plusYearlyValue
						// for the strike-through and discount.
						case "inv_plus_old_yearly":
							plusOldYearlyDetails = skuDetails;
							plusOldYearlyPrice = skuDetails.b();
							break;
						case "inv_plus_old_monthly":
							plusOldMonthlyDetails = skuDetails;
							plusOldMonthlyPrice = skuDetails.b();
							break;
					}
				}
				// Message 1 is posted only when at least one SKU came back; an empty or null list
				// posts 201, which hides the progress dialog and leaves the pay button disabled.
				handler.sendEmptyMessage(1);
			}else{
				handler.sendEmptyMessage(201);
			}
		}else{
			Message msg = handler.obtainMessage();
			msg.what = 4 ;
			msg.arg1 =  billingResult.getResponseCode();
			msg.arg2 =  1;
			handler.sendMessage(msg);
		}
	}

	/**
	 * period is 0 for yearly and 1 for monthly, transactionsType comes from the "transactionsType"
	 * preference (default 3) and levelType from "BalanceRemainType" (default 0); it fills both
	 * cards, sets selectedSkuDetails and decides which card is the current plan, and the card
	 * layout methods must run after it to apply that decision.
	 */
	private void updatePlanDisplay(int period,int transactionsType,int levelType) {
		String newMonthlyPrice = "$- -";
		String currntMonthlyPrice , newYearlyPrice , currntYearlyPrice;
		String discountString;
		SkuDetails skuDetails;
		if(skuLoaded){
			// Price set choice: the Pro tab uses the Pro SKUs; on the Pro+ tab a transactionsType
			// of 0 or 1 selects the old Pro+ SKUs, any other value the current ones. With the
			// default 3 the Pro+ tab therefore shows inv_plus_monthly and inv_plus_yearly.
			if(selectedTab == 0){
				newYearlyPrice = proYearlyPrice;
				newMonthlyPrice = proMonthlyPrice;
				currntMonthlyPrice = formatPrice(newMonthlyPrice, proMonthlyValue);
				currntYearlyPrice = formatPrice(proYearlyPrice, proYearlyValue);
				if (period == 0){
					skuDetails = proYearlyDetails;
					discountString = formatDiscount(skuDetails.c(), proYearlyValue);
				}else{
					skuDetails = proMonthlyDetails;
					discountString = formatDiscount(skuDetails.c(), proMonthlyValue);
				}
			}else if (transactionsType != 0 && transactionsType != 1){
				newYearlyPrice = plusYearlyPrice;
				newMonthlyPrice = plusMonthlyPrice;
				// Here the proYearlyPrice string is used only to decide which side of the number
				// formatPrice puts the currency prefix; the digits come from plusMonthlyValue and
				// plusYearlyValue.
				currntMonthlyPrice = formatPrice(proYearlyPrice, plusMonthlyValue);
				currntYearlyPrice = formatPrice(proYearlyPrice, plusYearlyValue);
				if (period == 0){
					skuDetails = plusYearlyDetails;
					discountString = formatDiscount(skuDetails.c(), plusYearlyValue);
				}else{
					skuDetails = plusMonthlyDetails;
					discountString = formatDiscount(skuDetails.c(), plusMonthlyValue);
				}
			} else{
				newYearlyPrice = plusOldYearlyPrice;
				newMonthlyPrice = plusOldMonthlyPrice;
				currntMonthlyPrice = formatPrice(proYearlyPrice, plusMonthlyValue);
				currntYearlyPrice = formatPrice(proYearlyPrice, plusYearlyValue);
				if (period == 0){
					skuDetails = plusOldYearlyDetails;
					discountString = formatDiscount(skuDetails.c(), plusYearlyValue);
				}else{
					skuDetails = plusOldMonthlyDetails;
					discountString = formatDiscount(skuDetails.c(), plusMonthlyValue);
				}
			}
		}else{
			// Before SKUs arrive the cards show "$- -" placeholders and selectedSkuDetails becomes
			// null, so a tap on the pay button in this state ends in continuePayment's error
			// dialog with code -1.
			discountString = "%";
			skuDetails = null;
			newYearlyPrice = "$- -";
			currntMonthlyPrice = "$- -";
			currntYearlyPrice = "$- -";
		}

		String formatText = "" + activity.getResources().getString(R.string.upgraded_activity_text1_1);
		// 隐藏 PLAN 文字，显示价格布局
		monthPlanText.setVisibility(View.GONE);
		monthLayout.setVisibility(View.VISIBLE);
		yearPlanText.setVisibility(View.GONE);
		yearLayout.setVisibility(View.VISIBLE);

		oneMonthText.setText("1 "+ activity.getResources().getString(R.string.month));
		twelveMonthText.setText("12 "+ activity.getResources().getString(R.string.months));
		oneMonthUnit.setText("/"+ activity.getResources().getString(R.string.month).toLowerCase());
		twelveMonthUnit.setText("/"+ activity.getResources().getString(R.string.year).toLowerCase());

		oneMonthPrice.setVisibility(View.VISIBLE);
		oneMonthPriceStrike.setVisibility(View.VISIBLE);
		oneMonthDiscountText.setVisibility(View.VISIBLE);
		oneMonthUnit.setVisibility(View.VISIBLE);
		twelveMonthPrice.setVisibility(View.VISIBLE);
		twelveMonthPriceStrike.setVisibility(View.VISIBLE);
		twelveMonthDiscountText.setVisibility(View.VISIBLE);
		twelveMonthUnit.setVisibility(View.VISIBLE);
		oneMonthDiscountText.setVisibility(View.GONE);
		twelveMonthDiscountText.setVisibility(View.GONE);
		oneMonthPrice.setText(newMonthlyPrice);
		oneMonthPriceStrike.setText(strikeThrough(currntMonthlyPrice));
		twelveMonthPrice.setText(newYearlyPrice);
		twelveMonthPriceStrike.setText(strikeThrough(currntYearlyPrice));
		selectedSkuDetails = skuDetails;

		payText2.setVisibility(View.VISIBLE);
		payDiscount.setVisibility(View.VISIBLE);


		upgradePayParams.topMargin = AppUtils.dpToPx(activity,24);
		upgradePayButton.setLayoutParams(upgradePayParams);
		// Two text sets exist: levelType 0 uses the trial wording with 7 days and the "new" price
		// strings, any other levelType keeps "Continue" and the "old" price strings; period 0
		// picks the yearly variant in both.
		String payText = activity.getResources().getString(R.string.upgrade_paytext_old_month,newMonthlyPrice);
		if(period == 0){
			payText = activity.getResources().getString(R.string.upgrade_paytext_old_year,newYearlyPrice);
		}
		String paytext = activity.getResources().getString(R.string.continue1);
		String payDiscountText = activity.getResources().getString(R.string.pay_discount_b,discountString);
		if (levelType == 0){
			int monthDay = 7;
			paytext = activity.getResources().getString(R.string.upgrade_paytext,monthDay);
			payDiscountText = activity.getResources().getString(R.string.pay_discount,discountString,"7");
			payText = activity.getResources().getString(R.string.upgrade_paytext_new_month,newMonthlyPrice);
			if(period == 0){
				payText = activity.getResources().getString(R.string.upgrade_paytext_new_year,newYearlyPrice);
			}
		}
		upgradePayText.setText(paytext);
		payText2.setText(formatText);
		payDiscount.setText(payDiscountText);
		upgradePayText1.setText(payText);

		// 默认未订阅：月付和年付都可点选
		twelveMonthLayout.setEnabled(true);
		twelveMonthLayout.setVisibility(View.VISIBLE);
		oneMonthLayout.setEnabled(true);
		isMonthlyCurrent = false;
		isYearlyCurrent = false;

		// Maps the stored level to the product id treated as the user's current SKU, for example
		// levelType 6 gives "inv_plus_yearly"; level 0 and levels outside 1 to 8 leave currentSku
		// unchanged.
		switch (levelType) {
			case 0:
				isMonthlyCurrent = false;
				isYearlyCurrent = false;
				break;
			case 1:
				currentSku = "inv_sub_monthly";
				break;
			case 2:
				currentSku = "inv_sub_yearly";
				break;
			case 3:
				currentSku = "inv_pro_monthly";
				break;
			case 4:
				currentSku = "inv_pro_yearly";
				break;
			case 5:
				currentSku = "inv_plus_monthly";
				break;
			case 6:
				currentSku = "inv_plus_yearly";
				break;
			case 7:
				currentSku = "inv_plus_old_monthly";
				break;
			case 8:
				currentSku = "inv_plus_old_yearly";
				break;
		}
		long currentDate = System.currentTimeMillis();
		boolean isexpire = prefs.getBoolean("isexpire",false);
		long expireMillis;
		// When a transaction is known, the stored "isexpire" flag is recomputed: true while the
		// expiry date lies in the future. Example: expiry at noon, local clock at 11:00 but
		// serverTime at 13:00 gives false, because a positive serverTime is checked second and
		// wins.
		if(transactionsList.size()>0 && transactionsList.get(0) != null){
			purchaseToken = transactionsList.get(0).getPurchaseToken();
			expireMillis = DateFormatter.getInstance().parseDateTimeMillis(transactionsList.get(0).getExpireDate());
			if (currentDate < expireMillis) {
				prefsEditor.putBoolean("isexpire", true);
				isexpire = true;
			} else {
				prefsEditor.putBoolean("isexpire", false);
				isexpire = false;
			}
			if(serverTime > 0){
				if ( serverTime < expireMillis){
					prefsEditor.putBoolean("isexpire", true);
					isexpire = true;
				} else {
					prefsEditor.putBoolean("isexpire", false);
					isexpire = false;
				}
			}
			prefsEditor.commit();
		}
		// 若已有订阅：根据绑定的计划设为当前订阅
		if(!isexpire){
			AppLog.logDebug("isexpire:");
			isMonthlyCurrent = false;
			isYearlyCurrent = false;
			currentSku = "";
			purchaseToken = "";
		}else{
			// For transactionsType 2 with no balance type on the Pro tab, LoyaltyDays alone
			// decides: 31 marks the monthly card current, 365 the yearly card, any other value
			// neither.
			if (transactionsType == 2 && levelType == 0 && selectedTab == 0){
				if (prefs.getInt("LoyaltyDays",0) == 31){
					isMonthlyCurrent = true;
					isYearlyCurrent = false;
					oneMonthIcon.setVisibility(View.GONE);
					monthPlanText.setVisibility(View.VISIBLE);
					monthPlanText.setText(activity.getResources().getString(R.string.current_plan));
					monthLayout.setVisibility(View.GONE);
				}else if (prefs.getInt("LoyaltyDays",0) == 365){
					isMonthlyCurrent = false;
					isYearlyCurrent = true;
					twelveMonthIcon.setVisibility(View.GONE);
					yearPlanText.setVisibility(View.VISIBLE);
					yearPlanText.setText(activity.getResources().getString(R.string.current_plan));
					yearLayout.setVisibility(View.GONE);
				}
			}
			// Current-plan rules: on the Pro tab levels 1 and 3 mark monthly and levels 2 and 4
			// mark yearly; on the Pro+ tab levels 5 and 7 mark monthly and levels 6 and 8 mark
			// yearly. The marked card swaps its icon and price block for a "current plan" label.
			boolean check = (levelType == 1 || levelType == 3) && selectedTab == 0;
			if (check || ((levelType == 5 || levelType == 7) && selectedTab == 1)) {
				isMonthlyCurrent = true;
				isYearlyCurrent = false;
				oneMonthIcon.setVisibility(View.GONE);
				monthPlanText.setVisibility(View.VISIBLE);
				monthPlanText.setText(activity.getResources().getString(R.string.current_plan));
				monthLayout.setVisibility(View.GONE);
			}
			boolean check1 = (levelType == 2 || levelType == 4) && selectedTab == 0;
			if (check1 || ((levelType == 6 || levelType == 8) && selectedTab == 1)) {
				isMonthlyCurrent = false;
				isYearlyCurrent = true;
				twelveMonthIcon.setVisibility(View.GONE);
				yearPlanText.setVisibility(View.VISIBLE);
				yearPlanText.setText(activity.getResources().getString(R.string.current_plan));
				yearLayout.setVisibility(View.GONE);

			}
		}
	}

	// 显示free样式
	private void showFreePlanLayout() {

		twelveMonthLayout.setVisibility(View.GONE);
		// 禁用年付
		twelveMonthLayout.setEnabled(false);
		oneMonthLayout.setEnabled(false);
		oneMonthLayout.setBackgroundColor(activity.getResources().getColor(dimPanelColor));
		primaryTextColor = activity.getResources().getColor(R.color.white);
		oneMonthText.setTextColor(primaryTextColor);
		oneMonthPrice.setTextColor(primaryTextColor);
		oneMonthPriceStrike.setTextColor(primaryTextColor);
		oneMonthDiscountText.setBackgroundColor(primaryTextColor);
		oneMonthUnit.setTextColor(primaryTextColor);

		payText2Params.topMargin = AppUtils.dpToPx(activity,16);
		payText2.setLayoutParams(payText2Params);

		String formatText = activity.getResources().getString(R.string.upgraded_activity_text1_old);
		payText2.setText(formatText);

		payText2.setVisibility(View.VISIBLE);
		explanationText.setVisibility(View.GONE);

		// Larger margins here push the privacy links and pay button down to fill the space left by
		// the hidden yearly card and discount texts; the card layouts set them back to 16 and 24
		// dp.
		privacyTermsParams.topMargin = AppUtils.dpToPx(activity,95);
		privacyTermsLayout.setLayoutParams(privacyTermsParams);

		monthPlanText.setTextColor(primaryTextColor);
		yearPlanText.setTextColor(secondaryTextColor);
		oneMonthText.setText(activity.getResources().getString(R.string.plan));

		restoreText.setVisibility(View.GONE);

		oneMonthIcon.setVisibility(View.GONE);
		monthPlanText.setVisibility(View.VISIBLE);
		monthPlanText.setText(activity.getResources().getString(R.string.free));
		monthLayout.setVisibility(View.GONE);

		payDiscount.setVisibility(View.GONE);
		upgradePayText1.setVisibility(View.GONE);

		upgradePayParams.topMargin = AppUtils.dpToPx(activity,72);
		upgradePayButton.setLayoutParams(upgradePayParams);
		String paytext = activity.getResources().getString(R.string.continue1);
		upgradePayText.setText(paytext);
		upgradePayButton.setBackgroundResource(R.drawable.upgrade_buttn_un);
		upgradePayButton.setEnabled(false);

	}


	/**
	 * Worked example: value 49,980,000 becomes 4998 by long division (any remainder is dropped),
	 * then 49.98; with an original of 119.0 the discount is 1 − 49.98/119 = 0.58, giving "58%".
	 * Integer.parseInt requires formatRounded to return a whole-number string, otherwise it throws
	 * NumberFormatException.
	 */
	private String formatDiscount(long value, double originalValue) {
		double results = value / 10000L / 100.0;
		double discount = 1 - results / originalValue;
		double discountValue = discount * 100;
		String discountStr = AppUtils.formatRounded(discountValue);
		int intValue = Integer.parseInt(discountStr);
		return intValue + "%";
	}

	/**
	 * The last character of value decides symbol placement: "$9.99" ends in a digit, so the result
	 * is "$" plus the number; a string ending in a symbol puts the prefix after the number. value
	 * must be non-empty, and String.format uses the default locale, so the separator may be a
	 * comma.
	 */
	private String formatPrice(String value, double originalValue) {
		boolean isBeforeSymbol = Character.isDigit(value.charAt(value.length()-1));
		if(isBeforeSymbol){
			return currencyPrefix + String.format("%.2f", originalValue);
		}else {
			return String.format("%.2f", originalValue) + currencyPrefix;
		}
	}

	/**
	 * The strike span covers the whole string, from 0 to its length.
	 */
	private SpannableString strikeThrough(String text) {
		SpannableString spannableString = new SpannableString(text);
		spannableString.setSpan(new StrikethroughSpan(), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	LinearLayout.LayoutParams payText2Params;
	LinearLayout.LayoutParams privacyTermsParams;
	LinearLayout.LayoutParams upgradePayParams;

	/**
	 * Enables the pay button only when billing is connected and prices are loaded; otherwise it
	 * restyles the cards and leaves the button disabled. It reads isYearlyCurrent, so
	 * updatePlanDisplay must run first; if yearly is the current plan, the button is greyed and
	 * disabled again at the end.
	 */
	private void applyYearlyLayout() {
		if(billingConnected && pricesLoaded){
			AppLog.logDebug("mIsServiceConnectedsetyear:" + billingConnected);
			upgradePayButton.setBackgroundResource(R.drawable.upgrade_buttn_background);
			upgradePayButton.setEnabled(true);
			upgradePayText1.setVisibility(View.VISIBLE);
		}

		// Resets the margins that showFreePlanLayout enlarged, so returning from the free layout
		// restores the normal spacing.
		payText2Params.topMargin = AppUtils.dpToPx(activity,0);
		payText2.setLayoutParams(payText2Params);

		explanationText.setVisibility(View.VISIBLE);

		privacyTermsParams.topMargin = AppUtils.dpToPx(activity,16);
		privacyTermsLayout.setLayoutParams(privacyTermsParams);

		// 卡片背景颜色
		oneMonthLayout.setBackgroundColor(activity.getResources().getColor(payButtonColor));
		twelveMonthLayout.setBackgroundColor(activity.getResources().getColor(dimPanelColor));


		// 文本/价格颜色
		oneMonthIcon.setVisibility(View.GONE);
		primaryTextColor = activity.getResources().getColor(R.color.upgrade_text1);
		oneMonthText.setTextColor(primaryTextColor);
		oneMonthPrice.setTextColor(primaryTextColor);
		oneMonthPriceStrike.setTextColor(primaryTextColor);
		oneMonthDiscountText.setBackgroundColor(primaryTextColor);
		oneMonthUnit.setTextColor(primaryTextColor);
		restoreText.setVisibility(View.VISIBLE);
		twelveMonthIcon.setVisibility(View.VISIBLE);
		secondaryTextColor = activity.getResources().getColor(R.color.white);
		twelveMonthText.setTextColor(secondaryTextColor);
		twelveMonthPrice.setTextColor(secondaryTextColor);
		twelveMonthPriceStrike.setTextColor(secondaryTextColor);
		twelveMonthDiscountText.setBackgroundColor(secondaryTextColor);


		monthPlanText.setTextColor(primaryTextColor);
		yearPlanText.setTextColor(secondaryTextColor);
		twelveMonthUnit.setTextColor(secondaryTextColor);

		if (isYearlyCurrent){
			upgradePayText1.setVisibility(View.GONE);
			payText2.setText(activity.getResources().getString(R.string.upgraded_activity_text1_1));
			upgradePayButton.setBackgroundResource(R.drawable.upgrade_buttn_un);
			upgradePayButton.setEnabled(false);
		}
	}

	/**
	 * Mirror of applyYearlyLayout for the monthly card: it enables the pay button under the same
	 * billing and price conditions, swaps card colours and icons, and disables the button again
	 * when isMonthlyCurrent was set by updatePlanDisplay.
	 */
	private void applyMonthlyLayout() {
		if(billingConnected && pricesLoaded){
			upgradePayButton.setBackgroundResource(R.drawable.upgrade_buttn_background);
			upgradePayButton.setEnabled(true);
			upgradePayText1.setVisibility(View.VISIBLE);
		}
		explanationText.setVisibility(View.VISIBLE);

		payText2Params.topMargin = AppUtils.dpToPx(activity,0);
		payText2.setLayoutParams(payText2Params);


		privacyTermsParams.topMargin = AppUtils.dpToPx(activity,16);
		privacyTermsLayout.setLayoutParams(privacyTermsParams);

		// 卡片背景颜色
		oneMonthLayout.setBackgroundColor(activity.getResources().getColor(dimPanelColor));
		twelveMonthLayout.setBackgroundColor(activity.getResources().getColor(payButtonColor));

		// 文本/价格颜色
		primaryTextColor = activity.getResources().getColor(R.color.white);
		oneMonthText.setTextColor(primaryTextColor);
		oneMonthPrice.setTextColor(primaryTextColor);
		oneMonthPriceStrike.setTextColor(primaryTextColor);
		oneMonthDiscountText.setBackgroundColor(primaryTextColor);
		oneMonthUnit.setTextColor(primaryTextColor);

		twelveMonthIcon.setVisibility(View.GONE);
		secondaryTextColor = activity.getResources().getColor(R.color.upgrade_text1);
		twelveMonthText.setTextColor(secondaryTextColor);
		twelveMonthPrice.setTextColor(secondaryTextColor);
		twelveMonthPriceStrike.setTextColor(secondaryTextColor);
		twelveMonthDiscountText.setBackgroundColor(secondaryTextColor);
		twelveMonthUnit.setTextColor(secondaryTextColor);

		monthPlanText.setTextColor(primaryTextColor);
		yearPlanText.setTextColor(secondaryTextColor);
		oneMonthIcon.setVisibility(View.VISIBLE);
		restoreText.setVisibility(View.VISIBLE);
		if (isMonthlyCurrent){
			upgradePayText1.setVisibility(View.GONE);
			upgradePayButton.setBackgroundResource(R.drawable.upgrade_buttn_un);
			upgradePayButton.setEnabled(false);
		}
	}

	/**
	 * Switches to the Pro tab; a stored transactionsType of 0 or 1 (default 3) shows the free
	 * layout instead of prices, otherwise the plan display for the current period is redrawn with
	 * the matching card layout.
	 */
	private void showProTab(){
		selectedTab = 0;

		proTab.setBackgroundResource(R.drawable.dialogbackgroud);
		proSecondTab.setBackground(null);
		// Business1 选中样式
		businessDot.setBackgroundResource(selectedDotDrawable);
		businessText.setTextColor(activity.getResources().getColor(upgradedTextColor));
		businessText.setText(activity.getResources().getString(R.string.upgrade_business,"1"));

		if(prefs.getInt("transactionsType", 3) == 0 || prefs.getInt("transactionsType",3) == 1){
			showFreePlanLayout();
		}else {
			if (selectedPeriod == 1){
				updatePlanDisplay(selectedPeriod,prefs.getInt("transactionsType",3),prefs.getInt("BalanceRemainType", 0));
				applyMonthlyLayout();
			}else {
				updatePlanDisplay(selectedPeriod,prefs.getInt("transactionsType",3),prefs.getInt("BalanceRemainType", 0));
				applyYearlyLayout();
			}
		}
	}

	/**
	 * Switches to the Pro+ tab; the yearly card is made visible first because showFreePlanLayout
	 * on the Pro tab may have hidden it.
	 */
	private void showProPlusTab(){

		twelveMonthLayout.setVisibility(View.VISIBLE);
		selectedTab = 1;

		proSecondTab.setBackgroundResource(R.drawable.dialogbackgroud);
		proTab.setBackground(null);
		// Business2 非选中样式
		businessDot.setBackgroundResource(unselectedDotDrawable);
		businessText.setTextColor(activity.getResources().getColor(unselectedTextColor));
		businessText.setText(activity.getResources().getString(R.string.upgrade_business1,"2"));
		if (selectedPeriod == 1){
			updatePlanDisplay(selectedPeriod,prefs.getInt("transactionsType",3),prefs.getInt("BalanceRemainType", 0));
			applyMonthlyLayout();
		}else {
			updatePlanDisplay(selectedPeriod,prefs.getInt("transactionsType",3),prefs.getInt("BalanceRemainType", 0));
			applyYearlyLayout();
		}
	}


	@Override
	public void onBillingReady() {
		billingConnected = true;
		AppLog.logDebug("onBillingClientSetupFinished");
		queryInProgress = false;
		progressShown = false;
		queryData();
	}

	@Override
	public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchasesList) {
		int responseCode = billingResult.getResponseCode();
		AppLog.logDebug("onPurchasesUpdatedresultCode:" + responseCode);
		if (responseCode == 0) {
			if (purchasesList != null && !purchasesList.isEmpty() && purchasesList.size()> 0 && purchasesList.get(0) != null) {
				PurchaseHistoryRecord purchase = purchasesList.get(0);
				currentSku =  purchase.g().get(0);
				purchaseToken =  purchase.e();
				AppLog.logDebug("queryPurchaseHistory_sku:" + purchase.g().toString());
				switch (purchase.g().get(0)) {
					case "inv_pro_monthly":
					case "inv_plus_monthly_a":
					case "inv_plus_monthly_b":
					case "inv_sub_monthly":
					case "inv_pro_monthly_a":
					case "inv_pro_monthly_b":
					case "inv_plus_monthly":
					case "inv_plus_old_monthly":
						// Logged-in users restore through restoreFromHistory, which also uploads
						// the record; logged-out users go through syncPurchaseLocal. Both use
						// layer 0, so their result returns as message 0.
						if(!hasActiveMonthly){
							if(ParseUser.getCurrentUser() != null){
								restoreFromHistory(purchase.e(),monthlyDays,0);
							}else{
								syncPurchaseLocal(purchase.e(),0);
							}
						}else{
							handler.sendEmptyMessage(201);
						}
						AppLog.logDebug("111SKU_MONTHLYpurchase:" + purchase.toString()
								+",purchase:"+purchase.a()
								+",date:"+ AppUtils.formatPurchaseDate(purchase.d()));
						break;
					case "inv_plus_old_yearly":
					case "inv_sub_yearly":
					case "inv_plus_yearly":
					case "inv_pro_yearly_a":
					case "inv_pro_yearly_b":
					case "inv_plus_yearly_a":
					case "inv_plus_yearly_b":
					case "inv_pro_yearly":
						if (ParseUser.getCurrentUser() != null) {
							restoreFromHistory(purchase.e(), yearlyDays, 0);
						} else {
							syncPurchaseLocal(purchase.e(), 0);
						}

						AppLog.logDebug("11111SKU_YEARLYpurchase:" + purchase.toString()
								+ ",date:" + AppUtils.formatPurchaseDate(purchase.d()));
						break;
					// A product outside both groups shows the "no subscription" toast and hides
					// the progress dialog.
					default:
						AppLog.logDebug("defaultdefaultdefault22222555");
						handler.sendEmptyMessage(5);
						handler.sendEmptyMessage(201);
				}
			}else {
				// With no history, the dialog is hidden; only a user-started restore also gets the
				// "no subscription" toast, and the flag is cleared so it is shown once.
				AppLog.logInfo("defaultdefaultdefault11111111122222666");
				handler.sendEmptyMessage(201);
				if (restoreRequested) {
					restoreRequested = false;
					handler.sendEmptyMessage(5);
				}
			}
		} else {
			// arg2 2 tags the error as coming from the history query, so the retry offered by
			// ResponseCodelog calls restore().
			Message msg = handler.obtainMessage();
			msg.what = 4 ;
			msg.arg1 = billingResult.getResponseCode();
			msg.arg2 = 2;
			handler.sendMessage(msg);
		}
	}

	@Override
	public  void onPurchasesUpdated(List<Purchase> billingResult, BillingResult purchaseSkuResult) {
		int responseCode = purchaseSkuResult.getResponseCode();
		AppLog.logDebug("onPurchasesUpdatedresultCode:"+responseCode);

		if (responseCode == 0) {
			// 获取已订阅sku
			if (billingResult != null && !billingResult.isEmpty()) {
				showProgressDialog(null, null, 1);
				AppLog.logDebug("onPurchasesUpdated11:" + billingResult.size());
				for (Purchase purchase : billingResult) {
					 currentSku = purchase.g().get(0);
					 purchaseToken = purchase.e();
					AppLog.logDebug("onPurchasesUpdated11_sku:" + purchase.g().toString()+",adasd:"+purchase.i());
					switch (purchase.g().get(0)) {
						case "inv_pro_monthly":
						case "inv_plus_monthly_a":
						case "inv_plus_monthly_b":
						case "inv_sub_monthly":
						case "inv_pro_monthly_a":
						case "inv_pro_monthly_b":
						case "inv_plus_monthly":
						case "inv_plus_old_monthly":{

							// Purchase flow: logged-in users wait for the server record through
							// updateSubscriptionAfterDelay, logged-out users sync locally; both
							// use layer 3, so the result returns as message 3.
							if(!restoreRequested && isContinuing){
								if(ParseUser.getCurrentUser() != null){
									updateSubscriptionAfterDelay(purchase, 3);
								}else{
									syncPurchaseLocal(purchase.e(),3);
								}
							}else if(restoreRequested && !isContinuing){
								if(ParseUser.getCurrentUser() != null){
									restoreFromHistory(purchase.e(), monthlyDays, 0);
								}else{
									syncPurchaseLocal(purchase.e(), 0);
								}
							}else{
								handler.sendEmptyMessage(201);
							}
							AppLog.logDebug("111SKU_MONTHLYpurchase:" + purchase.toString()
									+",purchase:"+purchase.a()
									+",date:"+ AppUtils.formatPurchaseDate(purchase.d()));
							break;
						}
						case "inv_plus_old_yearly":
						case "inv_sub_yearly":
						case "inv_plus_yearly":
						case "inv_pro_yearly_a":
						case "inv_pro_yearly_b":
						case "inv_plus_yearly_a":
						case "inv_plus_yearly_b":
						case "inv_pro_yearly": {
							AppLog.logDebug("111SKU_MONTHLYpurchase111:"+restoreRequested+",IsContinue:"+isContinuing);
							if(!restoreRequested && isContinuing){
								if(ParseUser.getCurrentUser() != null){
									updateSubscriptionAfterDelay(purchase,3);
								}else{
									syncPurchaseLocal(purchase.e(),3);
								}
							}else if(restoreRequested && !isContinuing){
								if(ParseUser.getCurrentUser() != null){
									restoreFromHistory(purchase.e(), yearlyDays, 0);
								}else{
									syncPurchaseLocal(purchase.e(), 0);
								}
							}else{
								handler.sendEmptyMessage(201);
							}
							AppLog.logDebug("111SKU_MONTHLYpurchase:" + purchase.toString()
									+",purchase:"+purchase.a()
									+ ",date:" + AppUtils.formatPurchaseDate(purchase.d()));

							break;
						}
						default:
							AppLog.logDebug("defaultdefaultdefault11122");
							handler.sendEmptyMessage(5);
							handler.sendEmptyMessage(201);
					}
				}
			}else{
				AppLog.logInfo("defaultdefaultdefault111111111:"+restoreRequested+",IsContinue:"+isContinuing);
				// An OK result with no purchases is still reported: in the purchase flow as
				// message 3 with arg1 1, which handleMessage treats as a completed purchase; in
				// the restore flow as message 0 with a null obj, which takes the restore-success
				// branch.
				if(!restoreRequested && isContinuing){
					Message msg = handler.obtainMessage();
					msg.arg1 = 1;
					msg.what = 3;
					handler.sendMessage(msg);
				}else if(restoreRequested && !isContinuing){
					Message msg = handler.obtainMessage();
					msg.arg1 = 1;
					msg.what = 0;
					handler.sendMessage(msg);
				}
			}
		} else {
			// arg2 3 tags the error as coming from a purchase, so the retry offered by
			// ResponseCodelog calls continuePayment while isContinuing is still true.
			Message msg = handler.obtainMessage();
			msg.what = 4 ;
			msg.arg1 = purchaseSkuResult.getResponseCode();
			msg.arg2 = 3;
			handler.sendMessage(msg);
		}
	}

	// 等待服务端记录新购买后，更新本地订阅信息
	private void updateSubscriptionAfterDelay(Purchase purchase, int Layer) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(5000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = handler.obtainMessage();
				TransactionsDao transactions = ParseSync.downloadTransaction(app);
				int transactionsType = 2;
				if (transactions != null && purchase.d() == DateFormatter.getInstance().parseDateTimeMillis(transactions.getStartDate())) {
					AppLog.logDebug("getSubscriptionId1111:" + transactions.getBalanceRemain());
					int days = yearlyDays;
					// BalanceRemain mapping: 2, 4, 6 and 8 stay yearly with 365 days, 3, 5 and 7
					// become monthly with 31 days, and any other value becomes type 1 with 31
					// days. Example: BalanceRemain 5 gives type 5 and 31 days.
					switch (transactions.getBalanceRemain()) {
						case 2:
							break;
						case 3:
							transactionsType = 3;
							days = monthlyDays;
							break;
						case 4:
							transactionsType = 4;
							break;
						case 5:
							transactionsType = 5;
							days = monthlyDays;
							break;
						case 6:
							transactionsType = 6;
							break;
						case 7:
							transactionsType = 7;
							days = monthlyDays;
							break;
						case 8:
							transactionsType = 8;
							break;
						default:
							transactionsType = 1;
							days = monthlyDays;
							break;
					}
					if (Layer == 3) {
						transactions.setPlatform("android");
					}
					if (transactions.getStartDate() == null || "".equals(transactions.getStartDate())) {
						transactions.setStartDate(DateFormatter.getInstance().formatTimestamp(purchase.d()));
					}
					// Upsert keyed by transactions UUID: a new row is inserted when none exists
					// locally, otherwise the existing one is updated.
					if (databaseAccess.getTransactionByUuid(transactions.getTransactionsUUID()) == null) {
						databaseAccess.insertTransaction(transactions);
					} else {
						databaseAccess.updateTransaction(transactions);
					}
					long currentDate = System.currentTimeMillis();
					long expireMillis = DateFormatter.getInstance().parseDateTimeMillis(transactions.getExpireDate());

					if (prefsEditor == null) {
						prefsEditor = prefs.edit();
					}
					prefsEditor.putLong("expiredate", expireMillis);
					prefsEditor.putInt("BalanceRemainType", transactionsType);
					prefsEditor.putInt("LoyaltyDays", days);
					// Here "isexpire" is written as true while now is before the expiry date;
					// updatePlanDisplay reads it with the same meaning.
					if (currentDate >= expireMillis) {
						prefsEditor.putBoolean("isexpire", false);
					} else {
						prefsEditor.putBoolean("isexpire", true);
					}
					prefsEditor.commit();
					msg.arg1 = 1;
					msg.obj = purchase;
					AppLog.logDebug("asdsadas:" + Layer);
				} else {
					AppLog.logDebug("asdsadas1111111:" + Layer);
					msg.arg1 = 2;
					msg.obj = purchase.e();
				}
				// what carries the caller's layer, so the same thread serves as message 3 for
				// purchases and as whichever code the caller passes.
				msg.what = Layer;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Runs on a new thread: it reloads local transactions, downloads the history record for
	 * purchaseToken, builds a fresh TransactionsDao from it, upserts it, uploads it through
	 * SyncManager and writes the subscription preferences. The loyaltyDays argument is not read;
	 * days come from the product mapping. Requires a logged-in ParseUser, which every caller
	 * checks first.
	 */
	private void restoreFromHistory(String purchaseToken, int loyaltyDays, int Layer) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				transactionsList.clear();
				transactionsList.addAll(databaseAccess.getTransactions());

				TransactionsHistoryAndroidDao transactionAndroid = new ParseSync().downloadTransactionHistory(app.getDatabaseAccess(),app,purchaseToken);
				// A null history record or a null or empty token counts as not found and takes the
				// else branch, which reports failure without touching the database or preferences.
				if (transactionAndroid != null && transactionAndroid.getPurchaseToken() != null && !"".equals(transactionAndroid.getPurchaseToken())) {
					TransactionsDao transactions = new TransactionsDao();
					transactions.setStartDate(DateFormatter.getInstance().formatTimestamp(transactionAndroid.getStartTimeMillis()));
					transactions.setAccessDate(DateFormatter.getInstance().formatTimestamp(new Date().getTime()));
					transactions.setUsername(ParseUser.getCurrentUser().getUsername());
					transactions.setUpdataTag(1);
					int days = yearlyDays;
					int transactionsType = 2;
					AppLog.logDebug("getSubscriptionId:" + transactionAndroid.getSubscriptionId());
					// Product mapping: each yearly product keeps 365 days and each monthly one
					// gets 31. Example: "inv_pro_yearly_b" gives type 14 with 365 days,
					// "inv_plus_monthly_a" type 11 with 31 days; "inv_sub_monthly" and unknown ids
					// give type 1 with 31 days.
					switch (transactionAndroid.getSubscriptionId()) {
						case "inv_plus_old_yearly":
							transactionsType = 8;
							break;
						case "inv_sub_yearly":
							break;
						case "inv_pro_monthly":
							transactionsType = 3;
							days = monthlyDays;
							break;
						case "inv_plus_yearly":
							transactionsType = 6;
							break;
						case "inv_plus_monthly_a":
							transactionsType = 11;
							days = monthlyDays;
							break;
						case "inv_plus_monthly_b":
							transactionsType = 15;
							days = monthlyDays;
							break;
						case "inv_pro_monthly_a":
							transactionsType = 9;
							days = monthlyDays;
							break;
						case "inv_pro_monthly_b":
							transactionsType = 13;
							days = monthlyDays;
							break;
						case "inv_pro_yearly_a":
							transactionsType = 10;
							break;
						case "inv_pro_yearly_b":
							transactionsType = 14;
							break;
						case "inv_plus_monthly":
							transactionsType = 5;
							days = monthlyDays;
							break;
						case "inv_plus_old_monthly":
							transactionsType = 7;
							days = monthlyDays;
							break;
						case "inv_plus_yearly_a":
							transactionsType = 12;
							break;
						case "inv_plus_yearly_b":
							transactionsType = 16;
							break;
						case "inv_pro_yearly":
							transactionsType = 4;
							break;
						case "inv_sub_monthly":
						default:
							transactionsType = 1;
							days = monthlyDays;
							break;
					}
					transactions.setLoyaltyDays(days);
					transactions.setBalanceRemain(transactionsType);
					transactions.setExpireDate(DateFormatter.getInstance().formatTimestamp(transactionAndroid.getExpiryTimeMillis()));
					transactions.setCurrentTransactionID(transactionAndroid.getOrderId());
					transactions.setPurchaseToken(transactionAndroid.getPurchaseToken());

					if (Layer == 3) {
						transactions.setPlatform("android");
					}
					// Without a local row a new record is created with a generated UUID and the
					// stored transactionsType as loyalty level; otherwise identity, creation date,
					// pause state and loyalty level are copied from the first row so the update
					// overwrites it instead of adding a second.
					if (transactionsList.size() == 0) {
						transactions.setIsPaused(0);
						transactions.setLoyaltyLevel(prefs.getInt("transactionsType", 3));
						transactions.setCreateDate(DateFormatter.getInstance().formatTimestamp(new Date().getTime()));
						transactions.setTransactionsUUID(app.generateUuid());
						databaseAccess.insertTransaction(transactions);
					} else {
						transactions.setIsPaused(transactionsList.get(0).getIsPaused());
						transactions.setLoyaltyLevel(transactionsList.get(0).getLoyaltyLevel());
						transactions.setObjectId(transactionsList.get(0).getObjectId());
						transactions.setCreateDate(transactionsList.get(0).getCreateDate());
						transactions.setTransactionsUUID(transactionsList.get(0).getTransactionsUUID());
						databaseAccess.updateTransaction(transactions);
					}
					SyncManager.uploadTransactions(app, transactions);
					long currentDate = System.currentTimeMillis();
					long expireMillis = DateFormatter.getInstance().parseDateTimeMillis(transactions.getExpireDate());

					if (prefsEditor == null) {
						prefsEditor = prefs.edit();
					}
					prefsEditor.putLong("expiredate", expireMillis);
					prefsEditor.putInt("BalanceRemainType", transactionsType);
					prefsEditor.putInt("LoyaltyDays", days);
					if (currentDate >= expireMillis) {
						prefsEditor.putBoolean("isexpire", false);
					} else {
						prefsEditor.putBoolean("isexpire", true);
					}
					prefsEditor.commit();

					// Result encoding: layer 0 sends obj false for success and true for not found
					// (read by message 0); layer 3 sends arg1 1 or 2 with the token (read by
					// message 3). Other layers leave obj and arg1 unset.
					if (Layer == 0) {
						msg.obj = false;
					} else if (Layer == 3) {
						msg.arg1 = 1;
						msg.obj = purchaseToken;
					}
					AppLog.logDebug("asdsadas:" + Layer);
				} else {
					AppLog.logDebug("asdsadas1111111:" + Layer);
					if (Layer == 0) {
						msg.obj = true;
					} else {
						msg.arg1 = 2;
						msg.obj = purchaseToken;
					}
				}
				msg.what = Layer;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Same flow as restoreFromHistory for users without a Parse session: the username comes from
	 * the "currentUserName" preference or the existing row, and the record is only stored locally,
	 * with no upload.
	 */
	private void syncPurchaseLocal(String purchaseToken, int Layer) {
		Thread downloadTransactionThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				transactionsList.clear();
				transactionsList.addAll(databaseAccess.getTransactions());

				ParseSync parseSync = new ParseSync();
				TransactionsHistoryAndroidDao transactionAndroid = parseSync.downloadTransactionHistory(app.getDatabaseAccess(),app,purchaseToken);
				if (transactionAndroid != null && transactionAndroid.getPurchaseToken() != null && !"".equals(transactionAndroid.getPurchaseToken())) {
					TransactionsDao transactions = new TransactionsDao();
					transactions.setStartDate(DateFormatter.getInstance().formatTimestamp(transactionAndroid.getStartTimeMillis()));
					transactions.setAccessDate(DateFormatter.getInstance().formatTimestamp(new Date().getTime()));
					transactions.setUpdataTag(1);
					int days = yearlyDays;
					int transactionsType = 2;
					AppLog.logDebug("getSubscriptionId:" + transactionAndroid.getSubscriptionId());
					switch (transactionAndroid.getSubscriptionId()) {
						case "inv_plus_old_yearly":
							transactionsType = 8;
							break;
						case "inv_sub_yearly":
							break;
						case "inv_pro_monthly":
							transactionsType = 3;
							days = monthlyDays;
							break;
						case "inv_plus_yearly":
							transactionsType = 6;
							break;
						case "inv_plus_monthly_a":
							transactionsType = 11;
							days = monthlyDays;
							break;
						case "inv_plus_monthly_b":
							transactionsType = 15;
							days = monthlyDays;
							break;
						case "inv_pro_monthly_a":
							transactionsType = 9;
							days = monthlyDays;
							break;
						case "inv_pro_monthly_b":
							transactionsType = 13;
							days = monthlyDays;
							break;
						case "inv_pro_yearly_a":
							transactionsType = 10;
							break;
						case "inv_pro_yearly_b":
							transactionsType = 14;
							break;
						case "inv_plus_monthly":
							transactionsType = 5;
							days = monthlyDays;
							break;
						case "inv_plus_old_monthly":
							transactionsType = 7;
							days = monthlyDays;
							break;
						case "inv_plus_yearly_a":
							transactionsType = 12;
							break;
						case "inv_plus_yearly_b":
							transactionsType = 16;
							break;
						case "inv_pro_yearly":
							transactionsType = 4;
							break;
						case "inv_sub_monthly":
						default:
							transactionsType = 1;
							days = monthlyDays;
							break;
					}
					transactions.setLoyaltyDays(days);
					transactions.setBalanceRemain(transactionsType);
					transactions.setExpireDate(DateFormatter.getInstance().formatTimestamp(transactionAndroid.getExpiryTimeMillis()));
					transactions.setCurrentTransactionID(transactionAndroid.getOrderId());
					transactions.setPurchaseToken(transactionAndroid.getPurchaseToken());

					if (Layer == 3) {
						transactions.setPlatform("android");
					}
					if (transactionsList.size() == 0) {
						transactions.setIsPaused(0);
							transactions.setLoyaltyLevel(prefs.getInt("transactionsType", 3));
						transactions.setCreateDate(DateFormatter.getInstance().formatTimestamp(new Date().getTime()));
						transactions.setTransactionsUUID(app.generateUuid());
						transactions.setUsername(prefs.getString("currentUserName", ""));
						databaseAccess.insertTransaction(transactions);
					} else {
						transactions.setIsPaused(transactionsList.get(0).getIsPaused());
						transactions.setLoyaltyLevel(transactionsList.get(0).getLoyaltyLevel());
						transactions.setObjectId(transactionsList.get(0).getObjectId());
						transactions.setCreateDate(transactionsList.get(0).getCreateDate());
						transactions.setTransactionsUUID(transactionsList.get(0).getTransactionsUUID());
						transactions.setUsername(transactionsList.get(0).getUsername());
						databaseAccess.updateTransaction(transactions);
					}
					long currentDate = System.currentTimeMillis();
					long expireMillis = DateFormatter.getInstance().parseDateTimeMillis(transactions.getExpireDate());

					if (prefsEditor == null) {
						prefsEditor = prefs.edit();
					}
					prefsEditor.putLong("expiredate", expireMillis);
					prefsEditor.putInt("BalanceRemainType", transactionsType);
					prefsEditor.putInt("LoyaltyDays", days);
					if (currentDate >= expireMillis) {
						prefsEditor.putBoolean("isexpire", false);
					} else {
						prefsEditor.putBoolean("isexpire", true);
					}
					prefsEditor.commit();

					if (Layer == 0) {
						msg.obj = false;
					} else if (Layer == 3) {
						msg.arg1 = 1;
						msg.obj = purchaseToken;
					}
					AppLog.logDebug("asdsadas:" + Layer);
				} else {
					AppLog.logDebug("asdsadas1111111:" + Layer);
					if (Layer == 0) {
						msg.obj = true;
					} else {
						msg.arg1 = 2;
						msg.obj = purchaseToken;
					}
				}
				msg.what = Layer;
				handler.sendMessage(msg);
			}
		});
		downloadTransactionThread.start();
	}

	/**
	 * type is the source tag from arg2: 1 retries the SKU query through message 2, 2 restarts the
	 * restore, and 3 re-launches payment if a purchase is still in progress. isContinuing is
	 * cleared after the dialog is set up, so a new tap on the pay button can start payment again.
	 */
	private void ResponseCodelog(int code, int type) {
		AppLog.logDebug("ResponseCodelog:");
		handler.sendEmptyMessage(201);
		DialogUtils.getInstance().handleBillingResponse(code, activity, new ErrorActionListener() {
			@Override
			public void TryAgain() {
				if (type == 1) {
					handler.sendEmptyMessage(2);
				} else if (type == 2) {
					restore();
				} else if (type == 3) {
					if (isContinuing) {
						continuePayment();
					}
				}
			}

			@Override
			public void Cancel() {
				// Do nothing
			}
		}, payFrom);
		if (isContinuing) {
			isContinuing = false;
		}
	}

	// 恢复已购买的订阅
	private void restore() {
		if (billingAvailability != null) {
			AnalyticsTracker.getInstance().trackRestore(app.getApplicationContext(), 0);
			restoreRequested = true;
			isContinuing = false;
			showProgressDialog(null, null, 1);
			billingAvailability.queryPurchaseHistory(activity);
		}
	}

	/**
	 * isContinuing blocks a second launch while one is in flight, and purchasePending keeps
	 * message 1's delayed hide from closing the progress dialog during checkout. An empty
	 * purchaseToken launches a new purchase; otherwise an upgrade from currentSku with that token
	 * is launched. A null selectedSkuDetails (prices not loaded) shows the error dialog for code
	 * -1 and re-allows taps.
	 */
	private void continuePayment() {
		AppLog.logDebug("payContinue");
		if(billingAvailability != null){
			AppLog.logDebug("upgrade_pay_texteeeeee");
			if (!isContinuing) {
				isContinuing = true;
				purchasePending = true;
				restoreRequested = false;
				if (selectedSkuDetails != null) {
					AppUtils.getBillingTracker().trackPurchaseAttempt(app, this.payFrom, selectedSkuDetails, 0);
					String objectId = "";
					if (ParseUser.getCurrentUser() != null) {
						objectId = ParseUser.getCurrentUser().getObjectId();
					}
					AppLog.logDebug("upgrade_pay_text1111curruontsku:"+currentSku);
					if(purchaseToken == null || "".equals(purchaseToken)){
						AppLog.logDebug("upgrade_pay_text1111:");
						billingAvailability.launchPurchase(activity, selectedSkuDetails,objectId,app);
					}else{
						billingAvailability.launchUpgrade(activity, 0,selectedSkuDetails,currentSku,purchaseToken,objectId,app);
					}

				} else {
					AppLog.logDebug("upgrade_pay_texteeeeee11111");
					isContinuing = false;
					DialogUtils.getInstance().handleBillingResponse(-1, activity, null,payFrom);
				}
			}
		}
	}



	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 0://restore 结果
				hideProgressDialog();
				// obj true means nothing was found to restore; either way the activity finishes,
				// and only the success branch records a restore in analytics.
				if (msg.obj != null && (boolean) msg.obj) {
					AppLog.logDebug("OldUsersDialog11111:" + (boolean) msg.obj);
					Toast.makeText(activity,activity.getResources().getString(R.string.nosub),Toast.LENGTH_LONG ).show();
					finish();
				}else{
					AnalyticsTracker.getInstance().trackRestore(app.getApplicationContext(), 1);
					AppLog.logDebug("OldUsersDialog122222:" + msg.obj);
					finish();
				}
				break;
			case 1://SKU详情刷新UI
				skuLoaded = true;
				pricesLoaded = true;
				// updatePlanDisplay runs before the layout call because the layouts read the
				// current-plan flags it sets; the free layout is applied last so it overrides the
				// Pro tab when transactionsType is 0.
				updatePlanDisplay(selectedPeriod,prefs.getInt("transactionsType",3),prefs.getInt("BalanceRemainType", 0));
				if (selectedPeriod == 0 ){
					applyYearlyLayout();
				}else{
					applyMonthlyLayout();
				}
				if(selectedTab == 0 && prefs.getInt("transactionsType",3) == 0){
					showFreePlanLayout();
				}
				queryInProgress = false;
				// The dialog is hidden 500 ms later unless a purchase has started in the meantime,
				// so the checkout's progress dialog stays up.
				new Handler(Looper.getMainLooper()).postDelayed(() -> {
					if (!purchasePending) {
						AppLog.logDebug("OldUsersDialog2222");
						hideProgressDialog();
					}
				}, 500);
				break;
				case 2://queryInventory
					queryInProgress = false;
					progressShown = false;
					queryData();
					break;
			case 3://购买结果
				if (msg.arg1 == 1) {
					purchasePending = false;
					AppLog.logDebug("OldUsersDialog2222");
					AppUtils.getBillingTracker().trackPurchaseAttempt(app, this.payFrom, selectedSkuDetails, 1);
					UpgradeDialog successDialog = new UpgradeDialog(activity, app, R.style.Dialog, 2,selectedTab,null,0,null);
					successDialog.setOnUpgradeListener(new UpgradeDialog.OnUpgradeListener() {
						@Override
						public void onUpgrade() {
							finish();
						}
					});
					successDialog.setOnCloseListener(new UpgradeDialog.OnCloseListener() {
						@Override
						public void onClose() {
							AppUtils.openPlaySubscriptionPage(activity);
							finish();
						}
					});
					if (!activity.isFinishing()) {
						successDialog.show();
					}
					hideProgressDialog();
				} else if (msg.arg1 == 2) {
					// Worked count: the first failure raises restoreRetries to 1 and retries, the
					// second to 2 and retries, the third to 3 and finishes. Retries go through the
					// history download with layer 3, so they come back here as message 3.
					if (++restoreRetries < 3) {
						if (ParseUser.getCurrentUser() != null) {
							restoreFromHistory((String) msg.obj, 0, 3);
						} else {
							syncPurchaseLocal((String) msg.obj, 3);
						}
					} else {
						hideProgressDialog();
						purchasePending = false;
						AppLog.logDebug("OldUsersDialog3333");
						finish();
					}
				}
				break;
			case 4:
				AppLog.logDebug("handleMessage:" + msg.arg1);
				ResponseCodelog(msg.arg1, msg.arg2);
				break;
			case 5:
				Toast.makeText(activity,activity.getResources().getString(R.string.nosub),Toast.LENGTH_LONG ).show();
				break;
			case 6:
				String message = (String) msg.obj;
				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
				break;
			case 101:
				AppLog.logDebug("handleMessage101:");
				// The replacement billing object reports through onBillingReady, which restarts
				// the query this message was created for.
				billingAvailability = new BillingAvailability(this, this, true);
				break;
			case 201:
				hideProgressDialog();
				break;
			default:
				break;
		}
		// Returning false lets the Handler also run its own handleMessage, which does nothing for
		// a plain Handler.
		return false;
	}



	@Override
	protected void onResume() {
		super.onResume();
		AppLog.logDebug("isIabServiceAvailable3333");
		AppLog.logDebug("onResume");
		queryData();
		AppLog.logDebug("isIabServiceAvailable444444");
	}

	// Load all in-app purchases data
	public void queryData() {
		if (!queryInProgress) {
			queryInProgress = true;
			if (!progressShown) {
				AppLog.logDebug("isIabServiceAvailable444444ishowqure:"+progressShown);
				progressShown = true;
				showProgressDialog(null, null, 0);
			}
			queryInventory();
		}
	}


	@Override
	protected void onDestroy() {
		handler.sendEmptyMessage(201);
		super.onDestroy();
		if (billingAvailability != null) {
			billingAvailability.destroy();
			billingConnected = false;
		}
		billingAvailability = null;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.pay_close:
				AnalyticsTracker.getInstance().trackSecondCancel(app.getApplicationContext(), this.payFrom);
				finish();
				break;
			case R.id.pro:
				AppLog.logDebug("restorerestorerestore");
				showProTab();
				break;
			case R.id.pro_p:
				AppLog.logDebug("restorerestorerestore");
				showProPlusTab();
				break;

			case R.id.twelve_month_regular:
				selectedPeriod = 0; // 0 is year ,1 is month;
				updatePlanDisplay(selectedPeriod,prefs.getInt("transactionsType",3),prefs.getInt("BalanceRemainType", 0));
				applyYearlyLayout();
				break;
			case R.id.one_month_regular:
				selectedPeriod = 1; // 0 is year ,1 is month;
				updatePlanDisplay(selectedPeriod,prefs.getInt("transactionsType",3),prefs.getInt("BalanceRemainType", 0));
				applyMonthlyLayout();
				break;
			case R.id.restore_text:
				AppLog.logDebug("restorerestorerestore");
				if(transactionsList.size() > 0 && transactionsList.get(0) != null){
					long longExpiredDate = DateFormatter.getInstance().parseDateTimeMillis(transactionsList.get(0).getExpireDate());
					// A positive expiry on a transaction whose platform is "ios" opens the iOS
					// subscription dialog and skips the Play restore entirely.
					if (longExpiredDate > 0 && transactionsList.get(0).getPlatform() != null && "ios".equals(transactionsList.get(0).getPlatform())) {
						Dialog iosdialog= new IosSubscriptionDialog(activity,R.style.Dialog,app,1,payFrom);
						iosdialog.show();
						if(!activity.isFinishing()){
							iosdialog.show();
						}
						break;
					}
				}
				restore();

				break;
			case R.id.upgrade_pay:
				AppLog.logDebug("upgrade_pay_text");
				if(transactionsList.size() > 0 && transactionsList.get(0) != null){
					long longExpiredDate = DateFormatter.getInstance().parseDateTimeMillis(transactionsList.get(0).getExpireDate());
					if (longExpiredDate > 0 && transactionsList.get(0).getPlatform() != null && "ios".equals(transactionsList.get(0).getPlatform())) {
						Dialog iosdialog= new IosSubscriptionDialog(activity,R.style.Dialog,app,1,payFrom);
						iosdialog.show();
						if(!activity.isFinishing()){
							iosdialog.show();
						}
						return;
					}
					// A paused subscription (isPaused == 1) gets the warning dialog instead of a
					// new purchase.
					if(transactionsList.get(0).getIsPaused() != null && transactionsList.get(0).getIsPaused() == 1){
						showPausedWarning();
						return;
					}

				}
				continuePayment();
				break;
			case R.id.privacy_text:
				if (AppUtils.isNetworkReady()) {
					Intent it = new Intent(activity, TreatyActivity.class);
					// The extra value 1 asks TreatyActivity for the privacy policy and 2 for the
					// terms; nothing opens while AppUtils.isNetworkReady() is false.
					it.putExtra("privacypolicy_or_terms", 1);
					activity.startActivity(it);
				}
				break;
			case R.id.terms_text:
				if (AppUtils.isNetworkReady()) {
					Intent it = new Intent(activity, TreatyActivity.class);
					it.putExtra("privacypolicy_or_terms", 2);
					activity.startActivity(it);
				}
				break;
		}
	}

	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}


	/**
	 * A single dialog is reused: the first call creates it indeterminate and not cancelable, later
	 * calls reshow it and update title and message only if it is already showing. isshowqure is
	 * only logged.
	 */
	public void showProgressDialog(String title, String message, int isshowqure) {
		AppLog.logDebug("showProgressDialog:"+isshowqure);
		if (!activity.isFinishing()) {
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(activity, title, message, true, false);
			} else if (progressDialog.isShowing()) {
				progressDialog.setTitle(title);
				progressDialog.setMessage(message);
			}
			progressDialog.show();
		}
	}

	/**
	 * Dismisses only a showing dialog and skips all work once the activity is finishing.
	 */
	public void hideProgressDialog() {
		if (!activity.isFinishing()) {
			if (progressDialog != null && progressDialog.isShowing()) {
				AppLog.logDebug("hideProgressDialog");
				progressDialog.dismiss();
			}
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed, so this screen closes only through the close button or
		// the finish calls in the billing flow.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}


	@Override
	public void onBillingError(int iabResponse, int resultCode) {
		if (resultCode == 0) {
			handler.sendEmptyMessage(201);
			billingConnected = false;
			isContinuing = false;
			purchasePending = false;
			AppLog.logDebug("onServiceConnected:" + iabResponse);
			DialogUtils.getInstance().handleBillingResponse(iabResponse, activity, null,payFrom);
		} else {
			AppLog.logDebug("onServiceConnected1111:" + resultCode);
			Message msg = handler.obtainMessage();
			msg.what = 4;
			msg.arg1 = iabResponse;
			msg.arg2 = resultCode;
			handler.sendMessage(msg);
		}
	}


	@Override
	public void onTopResumedActivityChanged(boolean isTopResumedActivity) {
		super.onTopResumedActivityChanged(isTopResumedActivity);
	}

	@Override
	public void finish() {
		super.finish();
		InvoiceHelper.getInstance().applyEnterTransition(this);
	}
}
