/*
 * Shows a subscription page with a help link that opens a feedback email, and a support block that
 * is made square once its width is known. The first onResume registers a one-shot global-layout
 * listener. After layout, that listener posts message 0 to the handler, and handleMessage copies
 * the measured width into the height. hasSentLayoutMessage limits this to one pass per fragment
 * instance.
 */
package com.obrevio.tinyinvoice.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;

import app.util.AppLog;
import app.util.DialogUtils;

public class SubscriptionAdsFragment_4 extends Fragment implements Handler.Callback {
    private MyApplication application;
    private Activity activity;
    private View rootView;
    private LinearLayout supportLayout;
    private TextView getHelpTextView;
    /**
     * Created during field initialisation without an explicit Looper, so it binds to the thread
     * that builds the fragment, normally the main thread, and handleMessage runs there.
     */
    private Handler handler = new Handler(this);
    boolean hasSentLayoutMessage = false;
    int supportWidth = 0;

    @Override
    public boolean handleMessage(@NonNull Message message) {
        switch (message.what) {
            case 0:
                AppLog.logDebug("SubscriptionAdsFragment_4:");
                supportWidth = supportLayout.getWidth();
                AppLog.logDebug("width:" + supportWidth);
                // The cast assumes the block's parent is a ConstraintLayout; a measured width of
                // 320 makes the height 320.
                ConstraintLayout.LayoutParams para2 = (ConstraintLayout.LayoutParams) supportLayout.getLayoutParams();
                para2.height = supportWidth;
                supportLayout.setLayoutParams(para2);
                break;
        }
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        application = (MyApplication) activity.getApplication();

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ads_subscription_4, null);
        supportLayout = rootView.findViewById(R.id.subscription4_support_cl);

        getHelpTextView = rootView.findViewById(R.id.subscription4_get_help_textview);
        getHelpTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.sendFeedbackEmail(activity, application);
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag stops later resumes from adding more listeners, and the listener removes itself
        // on its first call, so the width is measured only once.
        if (!hasSentLayoutMessage) {
            hasSentLayoutMessage = true;
            supportLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    supportLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    handler.sendEmptyMessage(0);
                }
            });
        }
    }
}
