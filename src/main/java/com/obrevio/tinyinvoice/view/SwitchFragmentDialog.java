/*
 * Shows a bottom-anchored, full-width dialog with a title, a close icon and three choice buttons,
 * and remembers which choice is selected. switchType picks both the label set and the preference
 * key ("estimate_fragment_type" or "item_fragment_type"). onCreate sets up the preferences and the
 * views. Each onStart reloads the saved index and highlights the matching button. Button taps only
 * change the highlight; the index is written and the CloseListener notified only when the close
 * icon is tapped.
 */
package com.obrevio.tinyinvoice.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import app.db.DatabaseAccess;

/**
 * Implements Handler.Callback only so the handler field can use it; handleMessage acts on no
 * message.
 */
public class SwitchFragmentDialog extends Dialog implements Handler.Callback {
    private Activity activity;
    private TextView titleView;
    private ImageView closeButton;
    private TextView button1;
    private TextView button2;
    private TextView button3;
    private Handler handler = new Handler(this);
    private String pendingText = "";
    /**
     * Never changed in this class, so initViews always makes the window span the full width.
     */
    private int wrapWidth = 0;
    private MyApplication app;
    private DatabaseAccess invoiceWriter;
    private int switchType; //0:Estimates and POs and CMs   1:Items and expense and time
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Index 0 to 2 of the highlighted button, matching button1 to button3.
     */
    private int selectedType = 0;

    public interface CloseListener {
        void onClose();
    }
    /**
     * Keeps the activity, application and switchType; the preferences are not read until onCreate.
     */
    public SwitchFragmentDialog(@NonNull Activity context, int themeResId, MyApplication app, int type) {
        super(context, themeResId);
        this.activity = context;
        this.app = app;
        this.switchType = type;
    }

    /**
     * A switchType other than 0 or 1 saves nothing, but the listener is still notified. A null
     * listener is skipped.
     */
    private void saveTypeAndNotify() {
        switch (switchType) {
            case 0:
                saveEstimateType();
                break;
            case 1:
                saveItemType();
                break;
        }

        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    /**
     * Paints all three buttons white and then gives only the selected one the rounded grey
     * drawable; an index outside 0 to 2 leaves all three white.
     */
    private void updateButtonBackgrounds() {
        button1.setBackgroundColor(ContextCompat.getColor(activity,R.color.color_ffffffff));
        button2.setBackgroundColor(ContextCompat.getColor(activity,R.color.color_ffffffff));
        button3.setBackgroundColor(ContextCompat.getColor(activity,R.color.color_ffffffff));
        switch (selectedType) {
            case 0:
                button1.setBackground(ContextCompat.getDrawable(activity,R.drawable.solid_ededed_8));
                break;
            case 1:
                button2.setBackground(ContextCompat.getDrawable(activity,R.drawable.solid_ededed_8));
                break;
            case 2:
                button3.setBackground(ContextCompat.getDrawable(activity,R.drawable.solid_ededed_8));
                break;
        }
    }

    /**
     * Needs setContentView to have run first, because every findViewById here looks in that
     * layout.
     */
    private void initViews() {

        titleView = (TextView) findViewById(R.id.fragment_switch_title);
        closeButton = (ImageView) findViewById(R.id.fragment_switch_close);
        button1 = findViewById(R.id.fragment_switch_btn1);
        button2 = findViewById(R.id.fragment_switch_btn2);
        button3 = findViewById(R.id.fragment_switch_btn3);
        String title = activity.getString(R.string.est_po_cm);
        String btn1 = activity.getString(R.string.estimates);
        String btn2 = activity.getString(R.string.purchase_orders);
        String btn3 = activity.getString(R.string.creditmemos);
        // Any switchType other than 1 keeps the estimate, purchase order and credit memo labels.
        if(switchType == 1){
            title = activity.getString(R.string.items_expense_time);
            btn1 = activity.getString(R.string.items);
            btn2 = activity.getString(R.string.expenses);
            btn3 = activity.getString(R.string.time);
        }
        titleView.setText(title);
        button1.setText(btn1);
        button2.setText(btn2);
        button3.setText(btn3);
        // The close icon is the only path that saves and notifies; it does not call dismiss()
        // itself.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTypeAndNotify();
            }
        });
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps only move the highlight; nothing is stored until the close icon is pressed.
                selectedType = 0;
                updateButtonBackgrounds();
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedType = 1;
                updateButtonBackgrounds();
            }
        });

        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedType = 2;
                updateButtonBackgrounds();
            }
        });
        // Back or an outside tap dismisses the dialog without saving the selection or notifying
        // the listener.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogInAndOutAnim);
        WindowManager.LayoutParams layoutParams =  window.getAttributes();
        if(wrapWidth == 0){
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        window.setAttributes(layoutParams);
    }
    private void saveEstimateType(){
        prefsEditor.putInt("estimate_fragment_type",selectedType);
        prefsEditor.commit();
    }
    private void saveItemType(){
        prefsEditor.putInt("item_fragment_type",selectedType);
        prefsEditor.commit();
    }
    /**
     * Leaves selectedType unchanged for a switchType other than 0 or 1; a missing key yields 0,
     * the first button.
     */
    private void loadSelectedType(){
        switch (switchType) {
            case 0:
                selectedType = prefs.getInt("estimate_fragment_type",0);
                break;
            case 1:
                selectedType = prefs.getInt("item_fragment_type",0);
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences must be set here, before initViews, and before onStart reads them in
        // loadSelectedType.
        invoiceWriter = app.getDatabaseAccess();
        prefs = app.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        setContentView(R.layout.dialog_frangment_switch);
        initViews();
    }

    @Override
    protected void onStart() {
        // Runs each time the dialog is shown, so a highlight chosen without pressing close is
        // reset to the saved value.
        super.onStart();
        loadSelectedType();
        updateButtonBackgrounds();
    }

    @Override
    public boolean handleMessage(Message msg) {
        int msgId = msg.what;
        switch (msgId) {
            default:
                break;
        }
        return false;
    }



    private CloseListener closeListener;

    /**
     * The listener may be null; saveTypeAndNotify checks for null before calling onClose.
     */
    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

}
