/*
 * Shows a bottom-sheet upgrade prompt in one of three layouts chosen by the mode passed to the
 * constructor, and handles its buttons. onCreate opens the "tinyinvoice" preferences, inflates
 * dialog_upgrade and calls initViews. initViews binds the views, blocks Back and outside-touch
 * cancel, and runs the show*State method that matches mode to set texts, colours, margins and
 * visibility. The main button notifies OnUpgradeListener and then acts by mode: it opens
 * AccountActivity, or it checks the network and the first stored transaction to choose between
 * broadcasting an upgrade action and opening the subscription screen. The close icon, the
 * secondary button in most modes, and a message with what 105 on the internal Handler each dismiss
 * the dialog.
 */
package com.obrevio.tinyinvoice.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.AccountActivity;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.TransactionsDao;

import java.util.ArrayList;

import app.net.SubscriptionManager;
import app.util.AccessCallback;
import app.util.AppUtils;
import app.util.DateFormatter;
import app.util.SyncManager;

public class UpgradeDialog extends Dialog implements Handler.Callback,
        DialogInterface.OnDismissListener {
	private LinearLayout upgradeLayout;
	private LinearLayout upgradedLayout;
	private LinearLayout oldUserLayout;
	private ImageView closeButton;
	private ImageView logoImage;
	private LinearLayout upgradeTextLayout;
	private ImageView upgradeImage;

	private TextView oldUserText;
	private ImageView oldUserImage;

	private TextView dialogText1;
	private LinearLayout dialogText2Layout;
	private TextView dialogText2;
	private ImageView dialogText2Image;

	private LinearLayout button1Layout;
	private TextView button1Text;
	private TextView button1SubText;
	private TextView button2Text;
	private TextView watchText;
	private int normalTextColor;
	private int highlightTextColor;
	private int whiteTextColor;
	private int mode = 0;// 0:old_upgrade 1:trial 2:upgraded
	/**
	 * A value of 1 adds a remaining-balance check to the expiry test on the main button; 0 versus
	 * any other value picks the trial artwork.
	 */
	private int userType = 0;
	private int dialogType = 2;
	private boolean isPadFlag = false;
	private boolean showCloseFlag = true;
	private SharedPreferences prefs;
	@SuppressWarnings("unused")
	private SharedPreferences.Editor prefsEditor;
	private OnUpgradeListener upgradeListener;
	private OnCloseListener closeListener;
	private boolean payingFlag = false;
	@SuppressWarnings("unused")
	private AccessCallback dismissListener;
	/**
	 * Built with this dialog as its Callback on the Looper of the thread that constructs the
	 * dialog, so messages sent through it arrive in handleMessage.
	 */
	private Handler handler = new Handler(this);
	private Activity activity;
	private int balance = 0;
	private CountDownTimer countDownTimer;
	private MyApplication app;
	private String source;
	private boolean trialFlag = false;
	/**
	 * Reused buffer for the stored transactions. The main button clears and refills it on each
	 * trial-mode tap, and only element 0 is read.
	 */
	ArrayList<TransactionsDao> transactions = new ArrayList<>();

	/**
	 * Stores mode, userType, app, source and dialogType only. No view exists until onCreate runs
	 * on first show, and initViews reads mode at that point.
	 */
	public UpgradeDialog(@NonNull Activity activity, MyApplication app, int themeId, int mode, int userType, String source, int dialogType, AccessCallback dismissListener) {
		super(activity, themeId);
		this.activity = activity;
		this.mode = mode;
		this.userType = userType;
		this.app = app;
		this.source = source;
		this.dialogType = dialogType;
	}

	private void initViews() {

		normalTextColor = activity.getResources().getColor(
				R.color.upgrade_text1);
		highlightTextColor = activity.getResources().getColor(
				R.color.upgraded_text);
		whiteTextColor = activity.getResources().getColor(R.color.white);

		closeButton = (ImageView) findViewById(R.id.upgrade_close);
		logoImage = (ImageView) findViewById(R.id.upgrade_logo);
		upgradeTextLayout = (LinearLayout) findViewById(R.id.upgrade_text_linearLayout);
		upgradeImage = (ImageView) findViewById(R.id.upgrade_image);
		upgradeLayout = (LinearLayout) findViewById(R.id.upgrade_linearlayout);
		upgradedLayout = (LinearLayout) findViewById(R.id.upgraded_linearlayout);
		oldUserLayout = (LinearLayout) findViewById(R.id.old_user_linearlayout);

		oldUserText = (TextView) findViewById(R.id.old_user_text1);
		oldUserImage = (ImageView) findViewById(R.id.old_user_image);

		dialogText1 = (TextView) findViewById(R.id.dialog_text2_1);
		dialogText2Layout = (LinearLayout) findViewById(R.id.dialog_text2_linearlayout);
		dialogText2 = (TextView) findViewById(R.id.dialog_text2_2);
		dialogText2Image = (ImageView) findViewById(R.id.dialog_text2_image);

		button1Layout = (LinearLayout) findViewById(R.id.dialog_button1);
		button1Text = (TextView) findViewById(R.id.dialog_button1_text);
		button1SubText = (TextView) findViewById(R.id.dialog_button1_text1);
		button2Text = (TextView) findViewById(R.id.dialog_button2_text);
		watchText = (TextView) findViewById(R.id.dialog_watch_text);

		// The dialog cannot be closed with Back or by tapping outside; only the close icon, the
		// buttons or handleMessage dismiss it.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.BottomDialogInAndOutAnim);
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.y = 0;
		// Always full width, with no "isPad" exception as there is in PayCancelDialog.
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(layoutParams);

		// An unknown mode runs no state method, which leaves every view as the layout inflated it.
		switch (mode) {
		case 0:
			showOldUserState();
			break;
		case 1:
			showTrialState();
			break;
		case 2:
			showUpgradedState();
			break;
		default:
			break;
		}

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				dismiss();
			}
		});

		button1Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When AppUtils.isClickAllowed returns false the tap is dropped entirely: no
				// listener call and no dismiss.
				boolean isFastClick = AppUtils.isClickAllowed();
				if (!isFastClick) {
					return;
				}
				// The listener runs before any mode-specific action, in every mode.
				if (upgradeListener != null) {
					upgradeListener.onUpgrade();
				}
				// Mode 2 matches neither branch, so its main button only notifies the listener and
				// then dismisses.
				if (mode == 0) {
					Intent intentact = new Intent(activity,
							AccountActivity.class);
					activity.startActivity(intentact);
				} else if (mode == 1) {
					boolean networkFlag = AppUtils.isNetworkAvailable(activity);
					if (networkFlag) {
						transactions.clear();
						// Reads every stored transaction; only the first entry decides the outcome
						// below. An empty list or a null first entry sets "isexpire" to false and
						// goes straight to the subscription screen.
						transactions.addAll(app.getDatabaseAccess().getTransactions());
						if (transactions != null && transactions.size() > 0) {
							if (transactions.get(0) != null) {
								// Starts a transaction download, then parses the first local
								// transaction's expiry into epoch milliseconds and saves it under
								// "expiredate"; commit writes synchronously.
								SyncManager.downloadTransactions(app, prefs);
								long nowDate = System.currentTimeMillis();
								long expireDate = DateFormatter.getInstance().parseDateTimeMillis(transactions.get(0).getExpireDate());
								prefs.edit().putLong("expiredate", expireDate).commit();
								boolean subExpire = true;
								// For userType 1 the first transaction's remaining balance, taken
								// as 0 when null, must also pass AppUtils.isBalanceValid; other
								// user types skip this test.
								if (userType == 1) {
									int balance = transactions.get(0).getBalanceRemain() != null ? transactions.get(0).getBalanceRemain() : 0;
									subExpire = AppUtils.isBalanceValid(balance);
								}
								// True only when the balance test passed and the expiry is still
								// ahead of the current time. For example, with userType 0 and an
								// expiry one day ahead, both parts are true, so the action is
								// broadcast and the dialog stays. With an expiry one day back,
								// "isexpire" becomes false and the subscription screen opens.
								boolean expire = subExpire && nowDate < expireDate;
								if (expire) {
									prefs.edit().putBoolean("isexpire", true).commit();
                                    Intent intent = new Intent();
                                    intent.setAction("com.obrevio.setting_upgrade");
                                    app.sendBroadcast(intent);
                                    // the dialog stays open in this case
                                    return;
								} else {
									prefs.edit().putBoolean("isexpire", false).commit();
                                    SubscriptionManager.getInstance().openSubscriptionScreen(app, activity, source);
								}
							} else {
									prefs.edit().putBoolean("isexpire", false).commit();
                                    SubscriptionManager.getInstance().openSubscriptionScreen(app, activity, source);
							}
						} else {
								prefs.edit().putBoolean("isexpire", false).commit();
                                SubscriptionManager.getInstance().openSubscriptionScreen(app, activity, source);
						}
					} else {
						// Without a network only a toast is shown, and the dialog still dismisses
						// below.
						Toast.makeText(
								activity,
								activity.getResources().getText(
										R.string.notinternet),
								Toast.LENGTH_SHORT).show();
					}
				}
				// Reached in every mode except for the early return in the trial branch.
				dismiss();
			}
		});

		button2Text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mode 1 ignores the tap, mode 2 calls the close listener before dismissing, and
				// mode 0 or any other value just dismisses.
				switch (mode) {
				case 0:
					dismiss();
					break;
				case 1:
					
					break;
				case 2:
					if (closeListener != null) {
						closeListener.onClose();
					}
					dismiss();
					break;
				default:
					dismiss();
					break;
				}
			}
		});

	}

	/**
	 * Resets the trial, paying, close and pad flags, reads balance from app.getRequestCode() and
	 * clears countDownTimer. It then lays out the trial view: upgrade layout shown, the other two
	 * layouts hidden, the secondary button and watch text gone.
	 */
	private void showTrialState() {
		trialFlag = false;
		payingFlag=false;
		showCloseFlag = true;
		isPadFlag = false;

		button1Layout.setVisibility(View.VISIBLE);
		// Fetched here but applied only after its margins are set near the end of the method.
		LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) button1Layout
				.getLayoutParams();
		button2Text.setVisibility(View.GONE);
		watchText.setVisibility(View.GONE);
		watchText.setEnabled(false);

		balance = app.getRequestCode();
		countDownTimer = null;

		closeButton.setVisibility(View.VISIBLE);
		closeButton.setEnabled(true);
		upgradeTextLayout.setVisibility(View.VISIBLE);
		// The "isPad" preference does not change the artwork here; only userType does, with 0
		// giving ic_upgrade_new and any other value ic_upgrade_iphone.
		if (userType == 0) {
			if (prefs.getBoolean("isPad", false)) {
				upgradeImage
						.setBackgroundResource(R.drawable.ic_upgrade_new);
			} else {
				upgradeImage
						.setBackgroundResource(R.drawable.ic_upgrade_new);
			}
		} else {
			if (prefs.getBoolean("isPad", false)) {
				upgradeImage
						.setBackgroundResource(R.drawable.ic_upgrade_iphone);
			} else {
				upgradeImage
						.setBackgroundResource(R.drawable.ic_upgrade_iphone);
			}

		}
		upgradeLayout.setVisibility(View.VISIBLE);
		upgradedLayout.setVisibility(View.GONE);
		oldUserLayout.setVisibility(View.GONE);
		dialogText1.setVisibility(View.VISIBLE);
		dialogText1.setText(activity.getResources().getString(
				R.string.upgrade_text_1));
		dialogText1.setTextSize(16);
		dialogText1.setTextColor(normalTextColor);
		dialogText1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dialogText1
				.getLayoutParams();
		
		// The top margin is converted from dp with AppUtils.dpToPx so that spacing scales with
		// screen density.
		params.topMargin = AppUtils.dpToPx(activity, 8);
		dialogText1.setLayoutParams(params);
		dialogText2Layout.setVisibility(View.VISIBLE);
		dialogText2Image.setVisibility(View.GONE);
		dialogText2.setVisibility(View.VISIBLE);
		dialogText2.setText(activity.getResources().getString(
				R.string.upgrade_text_2));
		dialogText2.setTextSize(16);
		dialogText2.setTextColor(normalTextColor);
		dialogText2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

         buttonParams.topMargin = AppUtils.dpToPx(activity, 24);
        buttonParams.bottomMargin = AppUtils.dpToPx(activity, 24);
		buttonParams.leftMargin = AppUtils.dpToPx(activity, 16);
		buttonParams.rightMargin = AppUtils.dpToPx(activity, 16);
		button1Layout.setLayoutParams(buttonParams);
		button1Text.setVisibility(View.VISIBLE);
		button1Text.setText(activity.getResources().getString(
				R.string.old_upgrade_button1_text1));
		button1Text.setTextColor(whiteTextColor);
		button1SubText.setVisibility(View.VISIBLE);
		// Formats upgrade_free with 7 as its argument and lowercases the whole result for the
		// subtitle.
		String freeDay = activity.getResources().getString(R.string.upgrade_free, 7);
		button1SubText.setText(freeDay.toLowerCase());
		button1SubText.setTextColor(whiteTextColor);

	}

	/**
	 * Lays out mode 0: upgrade layout shown, upgraded and old-user layouts hidden, the close icon
	 * enabled, and one bold main button with no subtitle.
	 */
	private void showOldUserState() {
		closeButton.setVisibility(View.VISIBLE);
		closeButton.setEnabled(true);
		watchText.setVisibility(View.GONE);
		button2Text.setVisibility(View.VISIBLE);

		upgradeTextLayout.setVisibility(View.VISIBLE);

		upgradeLayout.setVisibility(View.VISIBLE);
		upgradedLayout.setVisibility(View.GONE);
		oldUserLayout.setVisibility(View.GONE);

		String topText = activity.getResources().getString(
				R.string.old_upgrade_text1);
		StringBuffer spantext = new StringBuffer();
		spantext.append(topText);
		SpannableString spannableText = new SpannableString(topText + " PRO");
		spannableText.setSpan(new ForegroundColorSpan(activity.getResources()
				.getColor(R.color.draft)), spannableText.length() - 3,
				spannableText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		spantext.append(spannableText);
		oldUserText.setTextSize(17);
		oldUserText.setTextColor(normalTextColor);
		oldUserText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		oldUserText.setText(topText);

		oldUserText.setCompoundDrawables(null, null, null, null);
		oldUserImage.setVisibility(View.GONE);

		// In this state the first line uses the highlight colour rather than the normal one used
		// by the trial state.
		dialogText1.setVisibility(View.VISIBLE);
		dialogText1.setText(activity.getResources().getString(
				R.string.signupdailog_text));
		dialogText1.setTextSize(16);
		dialogText1.setTextColor(highlightTextColor);

		dialogText1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		dialogText1.setTop(AppUtils.dpToPx(activity, 4));
		LinearLayout.LayoutParams dialogText1params = (LinearLayout.LayoutParams) dialogText1
				.getLayoutParams();
		dialogText1params.topMargin = AppUtils.dpToPx(activity, 8);;
		dialogText1.setLayoutParams(dialogText1params);
		// dialogText2 is still filled and styled, but its container is GONE, so it does not appear
		// in this state.
		dialogText2Layout.setVisibility(View.GONE);
		dialogText2.setText(activity.getResources().getString(
				R.string.upgrade_text_2));
		dialogText2.setTextSize(16);
		dialogText2.setTextColor(normalTextColor);
		dialogText2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		dialogText2Image.setVisibility(View.GONE);

		button1Layout.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) button1Layout
				.getLayoutParams();

		// Margins in dp: 27 top, 24 bottom and 16 each side around the main button.
		buttonParams.topMargin = AppUtils.dpToPx(activity, 27);
		buttonParams.bottomMargin = AppUtils.dpToPx(activity, 24);
		buttonParams.leftMargin = AppUtils.dpToPx(activity, 16);
		buttonParams.rightMargin = AppUtils.dpToPx(activity, 16);
		button1Layout.setLayoutParams(buttonParams);
		button1Text.setVisibility(View.VISIBLE);
		if (mode == 0) {
			button1Text.setText(activity.getResources().getString(R.string.old_upgrade_button1_text1_un));
		} else {
			button1Text.setText(activity.getResources().getString(
					R.string.old_upgrade_button1_text1));
		}
		button1Text.setTextColor(whiteTextColor);
		button1Text.setTextSize(17);
		button1Text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		button1Text
				.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		LinearLayout.LayoutParams button1Textparams = (LinearLayout.LayoutParams) button1Text
				.getLayoutParams();

		button1Textparams.topMargin = AppUtils.dpToPx(activity, 15);
		button1Textparams.bottomMargin = AppUtils.dpToPx(activity, 15);
		button1Textparams.gravity = Gravity.CENTER_HORIZONTAL;
		button1Text.setLayoutParams(button1Textparams);
		button1SubText.setVisibility(View.GONE);

		// Made VISIBLE at the top of the method and set GONE here, so the secondary button ends
		// hidden while its text and style are still prepared.
		button2Text.setVisibility(View.GONE);
		button2Text.setText(activity.getResources().getString(
				R.string.notnow));
		button2Text.setTextColor(normalTextColor);
		button2Text.setTextSize(15);
		button2Text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

	}

	/**
	 * Lays out mode 2: congrats image, upgraded and old-user layouts shown, upgrade layout hidden,
	 * and a single OK button.
	 */
	private void showUpgradedState() {
		// INVISIBLE rather than GONE keeps the icon's space in the layout while hiding it, and
		// disabling it blocks taps.
		closeButton.setVisibility(View.INVISIBLE);
		closeButton.setEnabled(false);
		button2Text.setVisibility(View.VISIBLE);
		watchText.setVisibility(View.GONE);

		upgradeTextLayout.setVisibility(View.VISIBLE);

		String msg2 = activity.getResources().getString(R.string.upgraded_text2);

		upgradeImage.setBackgroundResource(R.drawable.congrats);
		String msg6 = "PRO.";
		// Appends a space and the literal "PRO." to upgraded_text2, so a resource text X is shown
		// as "X PRO.".
		msg2 = msg2 + " " + msg6;
		upgradeLayout.setVisibility(View.GONE);
		upgradedLayout.setVisibility(View.VISIBLE);
		oldUserLayout.setVisibility(View.VISIBLE);

		oldUserText.setVisibility(View.VISIBLE);
		oldUserText.setText(activity.getResources().getString(
				R.string.upgraded_text));
		oldUserText.setTextSize(16);
		oldUserText.setTextColor(highlightTextColor);
		oldUserText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

		oldUserText.setCompoundDrawables(null, null, null, null);
		oldUserImage.setVisibility(View.GONE);
		// The old-user block is pushed down 7 dp from the element above it.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) oldUserLayout
				.getLayoutParams();
		params.topMargin = AppUtils.dpToPx(activity, 7);
		oldUserLayout.setLayoutParams(params);

		dialogText1.setVisibility(View.VISIBLE);
		dialogText1.setText(activity.getResources().getString(
				R.string.upgraded_text1));
		dialogText1.setTextSize(16);
		dialogText1.setTextColor(highlightTextColor);
		dialogText1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		dialogText2Layout.setVisibility(View.VISIBLE);
		dialogText2Image.setVisibility(View.GONE);
		dialogText2.setVisibility(View.VISIBLE);
		dialogText2.setTextSize(16);
		dialogText2.setTextColor(highlightTextColor);
		dialogText2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		dialogText2.setText(msg2);

		button1Layout.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) button1Layout
				.getLayoutParams();
 		// Wider margins than the other states, in dp: 43 top, 40 bottom and 34 on each side around
 		// the OK button.
 		buttonParams.topMargin = AppUtils.dpToPx(activity, 43);
		buttonParams.bottomMargin = AppUtils.dpToPxInt(activity, 40);
		buttonParams.leftMargin = AppUtils.dpToPx(activity, 34);
		buttonParams.rightMargin = AppUtils.dpToPx(activity, 34);
		button1Layout.setLayoutParams(buttonParams);
		button1Text.setVisibility(View.VISIBLE);
		button1Text.setText(activity.getResources().getString(R.string.upgraded_ok));
		button1Text.setTextColor(whiteTextColor);
		button1Text.setTextSize(20);
		button1Text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		LinearLayout.LayoutParams button1Textparams = (LinearLayout.LayoutParams) button1Text.getLayoutParams();
		button1Textparams.topMargin = AppUtils.dpToPx(activity, 15);
		button1Textparams.bottomMargin = AppUtils.dpToPx(activity, 15);
		button1Textparams.gravity = Gravity.CENTER_HORIZONTAL;
		button1Text.setLayoutParams(button1Textparams);

		button1SubText.setVisibility(View.GONE);
		// Like the other states, this one ends with the secondary button hidden.
		button2Text.setVisibility(View.GONE);
	}

	/**
	 * Only what == 105 is handled, by dismissing; returning false lets the Handler run its own
	 * handleMessage afterwards as well.
	 */
	@Override
	public boolean handleMessage(Message arg0) {
		switch (arg0.what) {
		case 105:
			dismiss();
			break;
		}

		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// prefs must be ready before initViews, because showTrialState and the main button's trial
		// path both read it.
		prefs = app.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		setContentView(R.layout.dialog_upgrade);
		initViews();
	}

	public void setOnUpgradeListener(OnUpgradeListener listener) {
		this.upgradeListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		this.closeListener = listener;
	}

	public interface OnUpgradeListener {
		void onUpgrade();
	}

	public interface OnCloseListener {
		void onClose();
	}

	@Override
    public void onDismiss(DialogInterface dialog) {
        // Drops the stored callback reference whenever a dismiss event reaches this method.
        dismissListener = null;
    }
}
