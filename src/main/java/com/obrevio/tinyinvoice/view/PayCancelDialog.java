/*
 * Shows a bottom-anchored sheet with three text buttons and a feedback icon, and reports which one
 * was tapped. The constructor only stores the context, source and application. onCreate then opens
 * the "tinyinvoice" preferences and inflates the layout, and only after that does setupViews read
 * those preferences, so this order must stay. Every tap first dismisses the sheet and logs a
 * reason index to AnalyticsTracker. It then either forwards an option number to the registered
 * OnPayOptionListener or, for the feedback icon, starts the feedback email.
 */
package com.obrevio.tinyinvoice.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;

import app.util.AnalyticsTracker;
import app.util.DialogUtils;

public class PayCancelDialog extends Dialog implements View.OnClickListener {
    /**
     * Optional. When it is null, the three text buttons still dismiss and log, but nothing is
     * notified.
     */
    private OnPayOptionListener optionListener;
    private Context context;
    private SharedPreferences prefs;
    private String source;
	@SuppressWarnings("unused")
	private SharedPreferences.Editor prefsEditor;
	private MyApplication app;

	/**
	 * Only stores its arguments. Views are bound in onCreate, which runs when the dialog is first
	 * shown, so setListener may be called before or after showing but must be set before a tap to
	 * receive it.
	 */
	public PayCancelDialog(Context context, int theme, String source,MyApplication app) {
        super(context, theme);
        this.context = context;
        this.source = source;
		this.app = app;
    }


    private void setupViews() {
		TextView title = (TextView) findViewById(R.id.dialog_title);
		title.setText(context.getResources().getString(R.string.pay_cancel_title));

        TextView subscribeBtn = (TextView) findViewById(R.id.dialog_price);
        TextView laterBtn = (TextView) findViewById(R.id.dialog_later);
        TextView otherButton = (TextView) findViewById(R.id.dialog_ohter);
        TextView textview = (TextView) findViewById(R.id.dialog_text);
        ImageView feedbackview = (ImageView) findViewById(R.id.cancel_feedback);

        subscribeBtn.setText(context.getResources().getString(R.string.pay_cancel_price));
        laterBtn.setText(context.getResources().getString(R.string.pay_cancel_later));
        otherButton.setText(context.getResources().getString(R.string.pay_cancel_other));
        textview.setText(context.getResources().getString(R.string.pay_cancel_text));

        // Anchors the window to the bottom edge with no vertical offset and gives it the slide-in
        // and slide-out animation style.
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.BottomDialogInAndOutAnim);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.y = 0;
        // On devices flagged "isPad" the window keeps the width its theme gives it; elsewhere it
        // spans the full screen width.
        if (!prefs.getBoolean("isPad",false)) {
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        params.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(params);
        subscribeBtn.setOnClickListener(this);
        laterBtn.setOnClickListener(this);
        otherButton.setOnClickListener(this);
        feedbackview.setOnClickListener(this);
        setCancelable(true);
    }

    @Override
    public void onClick(View v) {
        // Reason indexes sent to analytics run 0 to 3, while listener options run 1 to 3, so for
        // the text buttons the option is the reason plus one; for example, the later button logs 1
        // and passes 2. The feedback icon logs 3 and calls no listener.
        switch (v.getId()) {
            case R.id.dialog_price:
                dismiss();
                AnalyticsTracker.getInstance().trackRestoreReason(app.getApplicationContext(), 0);
                if (optionListener != null) {
                    optionListener.onOptionSelected(1);
                }
                break;
            case R.id.dialog_later:
                dismiss();
                AnalyticsTracker.getInstance().trackRestoreReason(app.getApplicationContext(), 1);
                if (optionListener != null) {
                    optionListener.onOptionSelected(2);
                }
                break;
            case R.id.dialog_ohter:
                dismiss();
                AnalyticsTracker.getInstance().trackRestoreReason(app.getApplicationContext(), 2);
                if (optionListener != null) {
                    optionListener.onOptionSelected(3);
                }
                break;
            case R.id.cancel_feedback:
                dismiss();
                AnalyticsTracker.getInstance().trackRestoreReason(app.getApplicationContext(), 3);
                // Requires the dialog's context to be an Activity; any other Context makes this
                // cast throw ClassCastException.
                DialogUtils.sendFeedbackEmail((Activity)context,app);
                break;
                default:
                	break;
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setupViews, which reads "isPad" from prefs; prefs stays null until this
		// line.
		prefs = app.getSharedPreferences("tinyinvoice",Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		setContentView(R.layout.dialog_payrate_layout);
        setupViews();
    }

    public void setListener(OnPayOptionListener listener) {
        this.optionListener = listener;
    }

    public interface OnPayOptionListener {
        void onOptionSelected(int option);
    }
}
