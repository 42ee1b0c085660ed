/*
 * Offers three ways to add an attachment (take a photo, choose a photo, or scan a document) in a
 * sheet docked at the bottom of the screen, and forwards the choice to an AttachmentListener. The
 * constructor stores the activity and the width mode. onCreate inflates the layout, and initViews
 * binds the close icon and the three option rows and then sizes the window. No preferences or
 * database are touched here.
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

import com.obrevio.tinyinvoice.R;

public class AttachmentDialog extends Dialog implements Handler.Callback {
    private TextView titleView;
    private ImageView closeButton;
    private TextView takePhotoView;
    private TextView choosePhotoView;
    private TextView scanDocumentView;

    private Activity activity;
    private int mode;
    private Handler handler;
    private AttachmentListener listener;

    public AttachmentDialog(@NonNull Activity context, int themeResId, int mode) {
        super(context, themeResId);
        handler = new Handler(this);
        this.activity = context;
        this.mode = mode;
    }

    /**
     * 初始化数据
     */
    private void initViews() {
        titleView = findViewById(R.id.dialog_title);
        closeButton = findViewById(R.id.dialog_close);
        // The close icon only dismisses the dialog; no listener method fires.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        takePhotoView = findViewById(R.id.take_photo_textview);
        takePhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap on an option does nothing at all and the dialog
                // stays open. With one set, the dialog closes first and then the listener is
                // called. The same rule holds for all three options.
                if (listener != null) {
                    dismiss();
                    listener.onTakePhoto();
                }
            }
        });
        choosePhotoView = findViewById(R.id.choose_photo_textview);
        choosePhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    dismiss();
                    listener.onChoosePhoto();
                }
            }
        });
        scanDocumentView = findViewById(R.id.scan_document_textview);
        scanDocumentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    dismiss();
                    listener.onScanDocument();
                }
            }
        });

        // Back and outside touches also close the sheet without calling the listener.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogInAndOutAnim);
        WindowManager.LayoutParams params = window.getAttributes();
        params.y = 0;
        // Mode 0 stretches the sheet to full width. Any other value keeps the theme's width, and
        // the sheet stays docked at the bottom either way.
        if (mode == 0) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        window.setAttributes(params);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every id that initViews looks up, because each result is used
        // straight away to attach a click listener.
        setContentView(R.layout.dialog_attachmentt);
        initViews();
    }

    public void setListener(AttachmentListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {

        }
        return false;
    }

    /**
     * The order of these methods has no meaning; each one matches one option row.
     */
    public interface AttachmentListener {
        void onChoosePhoto();
        void onScanDocument();
        void onTakePhoto();
    }
}
