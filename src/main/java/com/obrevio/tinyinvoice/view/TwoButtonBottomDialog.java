/*
 * Shows a bottom-anchored dialog with a title, a close icon and two text buttons whose labels and
 * text colours come from the caller. The constructor only stores values; onCreate inflates
 * dialog_two_btn, and setupViews binds the views, applies the colours and configures the window.
 * Either button dismisses the dialog and then reports to the ButtonClickListener. While no
 * listener is set, tapping a button does nothing and the dialog stays open.
 */
package com.obrevio.tinyinvoice.view;

import android.app.Activity;
import android.app.Dialog;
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

public class TwoButtonBottomDialog extends Dialog implements Handler.Callback {

    private  Activity activity;

    private  String title;
    private  String firstButtonText;
    private  String secondButtonText;

    /**
     * A value of 0 stretches the window to the full screen width; any other value keeps the width
     * given by the theme.
     */
    private  int fullWidth;
    private Handler handler = new Handler(this);
    private ButtonClickListener listener;

    private ImageView closeButton;
    private TextView titleView;
    private TextView firstButton;
    private TextView secondButton;
    /**
     * These hold colour resource ids, not colour values, and are resolved with
     * ContextCompat.getColor when applied.
     */
    int firstButtonColor,secondButtonColor;


    public TwoButtonBottomDialog(@NonNull Activity context, int themeResId, String title, String firstButtonText, String secondButtonText, int fullWidth) {
        super(context, themeResId);
        this.activity = context;
        this.fullWidth = fullWidth;
        this.title = title;
        this.firstButtonText = firstButtonText;
        this.secondButtonText = secondButtonText;
    }

    private void setupViews() {
        titleView =findViewById(R.id.tv_dialog_title);
        titleView.setText(title);
        closeButton =findViewById(R.id.iv_dialog_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        firstButton = findViewById(R.id.tv_btn1);
        firstButton.setText(firstButtonText);
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null) {
                    dismiss();
                    listener.onBtn1Click();
                }
            }
        });
        secondButton = findViewById(R.id.tv_btn2);
        secondButton.setText(secondButtonText);
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null) {
                    dismiss();
                    listener.onBtn2Click();
                }
            }
        });

        firstButton.setTextColor(ContextCompat.getColor(activity,firstButtonColor));
        secondButton.setTextColor(ContextCompat.getColor(activity,secondButtonColor));

        // Neither the back key nor a tap outside cancels the dialog, so only the close icon or a
        // button with a listener closes it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogInAndOutAnim);
        WindowManager.LayoutParams params = window.getAttributes();
        params.y= 0;
        if (fullWidth == 0) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
        }

        window.setAttributes(params);
    }

    /**
     * Works before or after onCreate. The ids are always stored for setupViews, and if the views
     * already exist they are recoloured at once.
     */
    public void setButtonColors(int firstButtonColor,int secondButtonColor) {
        this.firstButtonColor = firstButtonColor;
        this.secondButtonColor = secondButtonColor;
        if (firstButton!=null&&secondButton!=null) {
            firstButton.setTextColor(ContextCompat.getColor(activity,firstButtonColor));
            secondButton.setTextColor(ContextCompat.getColor(activity,secondButtonColor));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_two_btn);
        setupViews();

    }

    public interface ButtonClickListener {
         void onBtn1Click();
         void onBtn2Click();
    }

    public void setListener(ButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returning false lets the Handler fall back to its own handleMessage for any message posted
     * to it.
     */
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        return false;
    }
}
