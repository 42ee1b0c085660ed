/*
 * A bottom-anchored dialog that shows up to four share or export choices for a report and reports
 * the tapped choice to a listener as an index. The constructor stores the host Activity, the
 * application and the mode. onCreate inflates the layout and then calls initViews, which labels
 * the rows, hides the fourth row in mode 1, wires the clicks and sizes the window. Tapping an
 * option does not dismiss the dialog, and a tap made while no listener is set does nothing.
 */
package com.obrevio.tinyinvoice.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

public class ReportShareDialog extends Dialog {

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefs_editor;

    private MyApplication app;

    private TextView previewView, emailView, printView, csvView, titleView;
    private ImageView closeView;
    private ShareOptionListener listener;

    /**
     * In mode 1 the first three rows read email, open-in and print, and the CSV row is hidden. Any
     * other value keeps the four export labels.
     */
    private int mode;

    /**
     * Nothing in this class changes this value from 0, so initViews always stretches the window to
     * the full screen width.
     */
    private int fullWidth = 0;
    private Activity activity;

    /**
     * The option is 0 for the preview row, 1 for the email row, 2 for the print row and 3 for the
     * CSV row. In mode 1 the relabelled rows keep indices 0 to 2, and 3 cannot be sent because its
     * row is gone.
     */
    public interface ShareOptionListener {
        void onOptionSelected(int option);
    }

    public void setShareListener(ShareOptionListener listener) {
        this.listener = listener;
    }

    public ReportShareDialog(@NonNull Activity context, int themeResId, MyApplication app, int mMode) {
        super(context, themeResId);
        this.activity = context;
        this.app = app;
        mode = mMode;
    }

    /**
     * This must run after setContentView, because findViewById searches the dialog's own content
     * view.
     */
    private void initViews() {
        titleView = findViewById(R.id.tv_title);
        closeView = findViewById(R.id.iv_close);
        previewView = findViewById(R.id.tv_preview);
        emailView = findViewById(R.id.tv_export_email);
        printView = findViewById(R.id.tv_export_print);
        csvView = findViewById(R.id.tv_export_csv);

        // The rows are forced visible before the mode check, so their visibility does not depend
        // on the layout file's defaults.
        printView.setVisibility(View.VISIBLE);
        csvView.setVisibility(View.VISIBLE);

        String preview = activity.getString(R.string.preview);
        String email = activity.getString(R.string.export_as_email);
        String print = activity.getString(R.string.export_as_print);
        String csv = activity.getString(R.string.export_as_csv);


        if (mode == 1) {
            preview = activity.getString(R.string.email);
            email = activity.getString(R.string.openin);
            print = activity.getString(R.string.print);
            csvView.setVisibility(View.GONE);
        }

        previewView.setText(preview);
        emailView.setText(email);
        printView.setText(print);
        // The CSV label is set even in mode 1, where the row is hidden and the text never shows.
        csvView.setText(csv);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        previewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOptionSelected(0);
                }
            }
        });

        emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOptionSelected(1);
                }
            }
        });

        printView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOptionSelected(2);
                }
            }
        });

        csvView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOptionSelected(3);
                }
            }
        });


        // Back presses and taps outside the dialog dismiss it, which is the only way out besides
        // the close icon.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogInAndOutAnim);
        WindowManager.LayoutParams param = window.getAttributes();

        if (fullWidth == 0) {
            param.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        window.setAttributes(param);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        prefs = app.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        prefs_editor = prefs.edit();
        setContentView(R.layout.dialog_report_share_layout);
        initViews();
    }
}
