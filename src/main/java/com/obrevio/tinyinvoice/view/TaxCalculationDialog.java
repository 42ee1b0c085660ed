/*
 * Shows a bottom-anchored dialog with four tax-calculation choices and a back control. Each choice
 * calls the matching method on an optional listener, then closes the dialog. onCreate sets the
 * layout and then calls setupViews, which wires the clicks and positions the window. With no
 * listener set, every control just closes the dialog.
 */
package com.obrevio.tinyinvoice.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;

import app.util.AppLog;

public class TaxCalculationDialog extends Dialog implements View.OnClickListener {
    private  Activity activity;
    private  int displayMode;
    private ImageView backButton;
    private TextView totalButton;
    private TextView deductedButton;
    private TextView perButton;
    private TextView noneButton;
    private SharedPreferences.Editor preferencesEditor;
    private SharedPreferences preferences;
    private MyApplication app;
    private TaxCalculationListener listener;

    /**
     * Only stores its arguments. app must be non-null, because onCreate opens preferences through
     * it. displayMode is later checked only against 0.
     */
    public TaxCalculationDialog(@NonNull Activity context, int themeResId, MyApplication app, int displayMode) {
        super(context, themeResId);
        this.activity = context;
        this.app = app;
        this.displayMode = displayMode;
    }

    /**
     * Must run after setContentView, or findViewById finds nothing and the setOnClickListener
     * calls fail. Back, outside touch and cancel all close the dialog without calling the
     * listener.
     */
    private void setupViews() {
        backButton=findViewById(R.id.tax_calculation_back);
        totalButton=findViewById(R.id.total_btn);
        deductedButton=findViewById(R.id.deducted_btn);
        perButton=findViewById(R.id.per_btn);
        noneButton=findViewById(R.id.none_btn);
        backButton.setOnClickListener(this);
        totalButton.setOnClickListener(this);
        deductedButton.setOnClickListener(this);
        perButton.setOnClickListener(this);
        noneButton.setOnClickListener(this);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogInAndOutAnim);
        // With BOTTOM gravity, a y offset of 0 keeps the sheet flush with the screen's bottom
        // edge.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.y = 0;
        // Mode 0 stretches the bottom sheet to the full screen width
        if (displayMode==0){
            AppLog.logDebug("");
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        // The edited attributes take effect only when written back here; any displayMode other
        // than 0 keeps the width set by the theme.
        window.setAttributes(lp);

    }



    @Override
    public void onClick(View view) {
        // Each choice notifies the listener before dismiss, so the callback runs while the dialog
        // is still showing. Ids not listed here are ignored.
        switch (view.getId()){
            case R.id.tax_calculation_back:
                dismiss();
                break;
            case R.id.total_btn:
                if (listener != null) {
                    listener.onTotalSelected();
                }
                dismiss();
                break;
            case R.id.deducted_btn:
                if (listener != null) {
                    listener.onDeductedSelected();
                }
                dismiss();
                break;
            case R.id.per_btn:
                if (listener != null) {
                    listener.onPerSelected();
                }
                dismiss();
                break;
            case R.id.none_btn:
                if (listener != null) {
                    listener.onNoneSelected();
                }
                dismiss();

                break;



        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences and editor are fetched before the layout is inflated.
        preferences = app.getSharedPreferences("tinyinvoice",
                Activity.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        setContentView(R.layout.dialog_taxcalculations);
        setupViews();
    }

    /**
     * Replaces any earlier listener; passing null makes the choices only close the dialog.
     */
    public void setListener(TaxCalculationListener listener) {
        this.listener = listener;
    }


    /**
     * Exactly one of these methods runs per choice click, and it always runs just before the
     * dialog closes.
     */
    public interface TaxCalculationListener {
       void onTotalSelected();

       void onDeductedSelected();

       void onPerSelected();

        void onNoneSelected();

    }

}
