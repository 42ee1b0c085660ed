/*
 * Shows one of three web pages (privacy policy, terms or FAQ) in a WebView, chosen by an integer
 * intent extra. onCreate reads that extra, registers the activity on the application's activity
 * stack and locks portrait unless the stored isPad flag is set. Only then does initView set the
 * title and URL, configure the WebView, and load the page if the network is available; otherwise
 * it shows a toast and a dialog. Mail links inside the page go to sendEmail, which offers
 * installed apps whose package or activity name contains "mail". Both exit buttons and onDestroy
 * clear the WebView's history.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;

import java.util.ArrayList;
import java.util.List;

import app.util.AppLog;
import app.util.AppUtils;
import app.util.InvoiceHelper;

public class TreatyActivity extends BaseActivity {
    private MyApplication app;
    private SharedPreferences prefs;
    private WebView webView;
    private WebSettings webSettings;
    private String url = "";
    private TextView titleView;
    private ImageView closeButton;
    private ImageView backButton;
    /**
     * Any value other than 1 to 3 leaves the title as laid out and url at its empty initial value.
     */
    private int pageType=0;//    0:无  1是隐私政策   2是使用条款     3.常见问题解答
    /**
     * Holds this instance as the Context for the anonymous listeners below; it is set in onCreate
     * before initView runs.
     */
    private TreatyActivity activity;

    private void initView(){
        closeButton=(ImageView)findViewById(R.id.pay_close);
        backButton=(ImageView)findViewById(R.id.treaty_back);
        titleView=(TextView)findViewById(R.id.treaty_name);

        if (pageType==1){
            titleView.setText(activity.getResources().getString(R.string.privacy_policy));
            url="https://www.iubenda.com/privacy-policy/00000000/full-legal";
        }else if(pageType==2){
            titleView.setText(activity.getResources().getString(R.string.terms_pay));
            url="https://www.iubenda.com/terms-and-conditions/00000000";
        }else if(pageType==3){
            titleView.setText(activity.getResources().getString(R.string.faq));
            url="https://help.example/faq";
        }

        // The settings below keep file access off, including access from file URLs, and block HTTP
        // content inside HTTPS pages, while JavaScript and DOM storage are enabled.
        webView=(WebView)findViewById(R.id.webview);
        webSettings=webView.getSettings();
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        webSettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        webSettings.setSupportZoom(true);//缩放
        webSettings.setBuiltInZoomControls(true); // 设置支持缩放
        webSettings.setDisplayZoomControls(false);//隐藏原生的缩放控件
        webSettings.setDomStorageEnabled(true);
        // Cached content is used whenever present, even if expired; the network is used only when
        // nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(false); // 禁止访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 是否允许通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true); // 支持自定加载图片
        webSettings.setDefaultTextEncodingName("utf-8"); // 编码格式
        // Loads only when a connection is reported; otherwise the WebView is hidden and the user
        // gets both a short toast and a modal dialog.
        if (AppUtils.isNetworkAvailable(activity)){
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        }else {
            webView.setVisibility(View.GONE);
            Toast.makeText(activity,activity.getResources().getText(R.string.notinternet),Toast.LENGTH_SHORT).show();
            TreatyActivity.showNoInternetDialog(activity);
        }
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppLog.logDebug("shouldOverrideUrlLoading:"+url);
                // Any URL containing "mailto" is consumed here: the scheme prefix is stripped and
                // the rest becomes the recipient, e.g. "mailto:x" gives "x". Returning true keeps
                // the WebView from navigating.
                if (url.contains("mailto")){
                    try {
                        String email =url.replace("mailto:","");
                        TreatyActivity.sendEmail(activity,email);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }else{
                    // Other links are loaded into this same view instead of being passed to
                    // another app.
                    view.loadUrl(url);
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        // Close clears the back history and finishes; the back button also clears the cache, and
        // true includes the disk cache files.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.clearHistory();
                finish();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.clearHistory();
                webView.clearCache(true);
                finish();
            }
        });
    }

    /**
     * Builds one ACTION_SEND_MULTIPLE intent, with the recipient filled in, for each app that
     * handles a plain-text ACTION_SEND and whose package or activity name contains "mail". The
     * first intent becomes the chooser's main intent and the rest go in EXTRA_INITIAL_INTENTS, so
     * all of them appear in one chooser; the result returns with request code 3. If no app
     * matches, a toast says so; if nothing handles ACTION_SEND at all, nothing happens.
     */
    @SuppressLint("DefaultLocale")
    public static void sendEmail(final Activity activity, final String address) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        String[] emails = {address};
        List<Intent> targetShareIntents = new ArrayList<Intent>();
        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> resinfo = pm.queryIntentActivities(emailIntent, 0);// 这里可以查找到发送邮件的应用
        if (!resinfo.isEmpty()) {
            for (ResolveInfo info : resinfo) {
                Intent targeted = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                targeted.setType("plain/text");

                // Lower-casing makes the match case-insensitive, e.g. a package containing "Mail"
                // is accepted.
                String packageName = info.activityInfo.packageName.toLowerCase();
                if (packageName.contains("mail") || info.activityInfo.name.toLowerCase()
                        .contains("mail") || info.activityInfo.name.toLowerCase().contains("mail")) {
                    targeted.putExtra(Intent.EXTRA_EMAIL, emails);
                    targeted.setPackage(info.activityInfo.packageName);
                    targetShareIntents.add(targeted);
                }
            }
            if (targetShareIntents.size() > 0) {
                // remove(0) returns the chooser's main intent and also takes it out of the list,
                // so it is not offered twice.
                Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0),
                        activity.getString(R.string.sendfeedback));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        targetShareIntents.toArray(new Parcelable[]{}));
                activity.startActivityForResult(chooserIntent, 3);
            } else {
                Toast.makeText(activity,
                        activity.getResources().getString(R.string.textview_cantfindmailapplication),
                        Toast.LENGTH_SHORT).show();
            }
        }

    }
    /**
     * A null context is ignored. The context must be an Activity for the cast below. The dialog is
     * shown only while that activity is not finishing, so it is never attached to a window that is
     * going away.
     */
    public static void showNoInternetDialog(Context context){
        if (context!=null){
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getResources().getString(R.string.connectdialogtitle)).setPositiveButton(context.getResources().getString(R.string.textview_button_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            if (!((Activity) context).isFinishing()){
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }
    /**
     * The helper's transition is applied after super.finish(), matching the one applied at the
     * start of onCreate.
     */
    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView; called after it, Android throws.
        InvoiceHelper.getInstance().applyExitTransition(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        MyApplication.activityStack.add(this);
        activity=this;
        app = (MyApplication) getApplication();
        prefs=getSharedPreferences("tinyinvoice",MODE_PRIVATE);
        // Phones are locked to portrait; when the stored isPad flag is true, rotation stays free.
        if(!prefs.getBoolean("isPad",false)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent=getIntent();
        // The extra chooses the page; a missing extra gives 0.
        pageType=intent.getIntExtra("privacypolicy_or_terms",0);

        setContentView(R.layout.activity_treaty);
        AppUtils.setStatusBarColor(this, ContextCompat.getColor(activity,R.color.color_ffEDEDED));
        // initView needs both the inflated layout and the activity field, so it runs last.
        initView();
    }

    @Override
    protected void onDestroy() {
        // History and the memory and disk cache are wiped on destroy, whichever way the screen was
        // left.
        super.onDestroy();
        webView.clearHistory();
        webView.clearCache(true);

    }
}
