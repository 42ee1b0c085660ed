/*
 * Shows a generated invoice or report PDF, then lets the user email, export, print or, for
 * statements, save it as CSV. onResume starts loading: for invoices, a worker thread renders the
 * PDF in the style chosen in preferences; reports skip rendering. The result reaches the main
 * thread as a numeric message to one Handler, and that Handler also drives the progress dialog,
 * share actions, page-number hiding and CSV results. The PDF path and title pass through
 * SharedPreferences. The share dialog must build the attachment lists before its email or export
 * messages run. Email results return through onActivityResult and are committed, with a click
 * flag, when the screen closes.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.print.PrintManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.adpter.PdfPrintAdapter;
import com.obrevio.tinyinvoice.dao.DrawViewDataDao;
import com.obrevio.tinyinvoice.view.InvoicePdfGenerator;
import com.obrevio.tinyinvoice.view.ReportShareDialog;
import com.obrevio.tinyinvoice.view.ClassicStylePreview;
import com.obrevio.tinyinvoice.view.InvoicePdfWriter;
import com.obrevio.tinyinvoice.view.InvoicePdfGenerator2;
import com.obrevio.tinyinvoice.view.InvoicePdfWriter2;
import com.github.barteksc.pdfviewer.PDFView;

import streams.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.util.AnalyticsTracker;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.InvoiceFiles;
import app.util.InvoiceHelper;
import app.util.LanguageHelper;
import app.util.LocaleManager;

import app.export.InvoiceCsvExporter;

import com.flurry.android.FlurryAgent;

import scroll.PdfPageScrollHandler;

import listener.PdfDrawListener;
import listener.PageChangeListener;
import listener.PdfPageChangeListener;
import listener.PdfPageErrorListener;
import listener.PdfTapListener;

/**
 * The activity registers itself as the click listener for the close and share buttons. It is also
 * pushed onto the application's activity stack during creation.
 */
public class PreviewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set from the "preview_pdf_path" preference when a render or report load finishes, and only
     * if that path is non-empty.
     */
    private File previewFile;

    private PreviewActivity activityContext;
    /**
     * Boxed flag that tracks whether the top bar is shown. It is set to true in onCreate before
     * any tap can read it, and each PDF tap flips it.
     */
    private Boolean isTapVisible;  // 布尔值，表示操作栏是否显示
    private RelativeLayout.LayoutParams pdfLayoutParams;  // PDF视图的布局参数
    private RelativeLayout taberLayout;  // 操作栏
    private ProgressDialog progressDialog;  // 进度对话框

    private RelativeLayout pageNumberLayout;  // 页码布局
    private TextView pageNumberText;  // 显示页码的文本视图

    private DrawViewDataDao drawViewDataDao;

    private MyApplication myApplication;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    private ImageView closeButton;
    private TextView titleText;
    private ImageView shareButton;

    /**
     * Built fresh in openShareDialog, so it stays null until the share button is pressed. The
     * email case may later append photo attachment URIs to it.
     */
    private ArrayList<Uri> pdfUris;  // 存储PDF文件的URI列表
    private ArrayList<File> pdfFiles;  //存放对应的Pdf文件

    /**
     * Replaced by a new Timer on each page change and cancelled before any replacement and on
     * close or destroy. As a result, only the latest page change can hide the page number.
     */
    private Timer hidePageTimer;  // 用于隐藏页码的计时器

    /**
     * Becomes true once the email chooser returns (request code 3). It is then reported to the
     * caller as the "EMAILCLICK" extra.
     */
    private boolean emailClicked = false;

    private PDFView pdfView;

    /**
     * Loaded from the "EmailSend" preference in onCreate and extended after each email chooser
     * result. It is written back only in finishWithResult.
     */
    private String emailSendRecord = "";

    private PrintManager printManager;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread. Worker threads and the page Timer therefore post codes here
     * instead of touching views. Codes 100 and 105 only close the progress dialog. Codes 101 and
     * 104 open the stored PDF. 110, 111 and 112 share, 102 hides the page bar, 103 reports a
     * generator message, and 12 and 13 report CSV failure and success.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler7 = new Handler() {
        @SuppressLint("WrongCall")
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 100:
                case 105:
                    hideProgressDialog();
                    break;
                case 101:
                case 104:

                    // Code 104 comes straight from loadPreview for reports, while 101 comes after
                    // an invoice render. Both read the title and path the renderer or report
                    // screen stored in preferences.
                    titleText.setText(preferences.getString("invoiceType_and_Number", ""));
                    if (!preferences.getString("preview_pdf_path", "").equals("")) {
                        previewFile = new File(preferences.getString("preview_pdf_path", ""));

                        if (previewFile.exists()) {
                            showPdf(previewFile);
                        } else {
                            // A path that is stored but no longer on disk takes the same error
                            // route as an empty path. It shows a toast and posts 100 so any
                            // progress dialog is closed.
                            Toast.makeText(activityContext, activityContext.getResources().getString(R.string.openthefileerror), Toast.LENGTH_SHORT).show();
                            android.os.Message msgfdf = new android.os.Message();
                            msgfdf.what = 100;
                            messageHandler7.sendMessage(msgfdf);
                        }
                    } else {
                        Toast.makeText(activityContext, activityContext.getResources().getString(R.string.openthefileerror), Toast.LENGTH_SHORT).show();
                        android.os.Message msgfdf = new android.os.Message();
                        msgfdf.what = 100;
                        messageHandler7.sendMessage(msgfdf);
                    }

                    break;

                case 110: //点击Email
                    // A sourceType of -1 means an invoice, not a report. Only invoices add their
                    // photo attachments, and only while "isemail_photos" is unset or true. These
                    // URIs are appended after the PDF URI that openShareDialog placed first.
                    if (sourceType == -1) {
                        if (preferences.getBoolean("isemail_photos", true)) {
                            for (int i = 0; i < myApplication.pdfAttachmentDaos.size(); i++) {
                                pdfUris.add(AppUtils.getFileUri(activityContext, new File(myApplication.pdfAttachmentDaos.get(i).getImagePath())));
                            }
                        }
                    }

                    hideProgressDialog();
                    AnalyticsTracker.getInstance().trackReport9(myApplication, sourceType, 3);
                    shareByEmail();
                    break;
                case 111:
                    // An empty list means openShareDialog found no preview file. In that case
                    // Export does nothing, because only the first URI is ever opened.
                    if (pdfUris.size() > 0) {
                        AnalyticsTracker.getInstance().trackReport9(myApplication, sourceType, 5);
                        Intent intent2 = new Intent(Intent.ACTION_VIEW);
                        intent2.addCategory(Intent.CATEGORY_DEFAULT);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Intent share = AppUtils.prepareViewIntent(intent2, "application/pdf", pdfUris.get(0), false);
                        startActivity(Intent.createChooser(share, "Export"));
                    }
                    break;
                case 102://隐藏页码栏



                    pageNumberLayout.setVisibility(View.GONE);




                    break;
                case 103:
                    hideProgressDialog();
                    // The generator stores a non-empty message on the application object when it
                    // has something to report. The render thread posts this code before 101, and
                    // the Handler processes messages in order, so the toast appears and then the
                    // PDF still opens.
                    Toast.makeText(activityContext, myApplication.getPdfMessage(), Toast.LENGTH_SHORT).show();


                    break;
                case 112:
                    try {
                        AnalyticsTracker.getInstance().trackReport9(myApplication, sourceType, 4);
                        // The print job is named after the stored invoice type and number. Its
                        // pages come from a PdfPrintAdapter built from the same preferences. Any
                        // exception while starting the job becomes a printing-error toast instead
                        // of a crash.
                        printManager = (PrintManager) PreviewActivity.this.primaryBaseActivity.getSystemService(Context.PRINT_SERVICE);
                        printManager.print(preferences.getString("invoiceType_and_Number", ""), new PdfPrintAdapter(preferences), null);

                    } catch (Exception e) {
                        Toast.makeText(activityContext, activityContext.getResources().getString(R.string.printingerror), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 12:
                    hideProgressDialog();
                    Toast.makeText(activityContext, activityContext.getResources().getString(R.string.dataerror_toast), Toast.LENGTH_SHORT).show();
                    break;
                case 13:
                    hideProgressDialog();
                    // After a successful export, the CSV preview opens with display mode 5, the
                    // same report source type and the statement flag set to true.
                    Intent data = new Intent(activityContext, PreViewCSVActivity.class);
                    data.putExtra("csv_display", 5);
                    data.putExtra("SourceType_Reports_PDF", sourceType);
                    data.putExtra("statement", true);
                    startActivity(data);
                    break;

            }
        }

    };

    /**
     * Shows the non-cancelable progress dialog first, then exports on a new thread. The thread
     * answers with 13 or 12, and both close the dialog.
     */
    private void CreateReportsCSV() {
        showProgressDialog("", activityContext.getResources().getString(R.string.loading_pleasewait));
        new Thread(csvReportRunnable).start();
    }

    /**
     * Any exception in the export is caught, logged as a failed event and turned into message 12.
     * The success event and message 13 are sent only when export returns normally.
     */
    private Runnable csvReportRunnable = new Runnable() {
        @SuppressLint("WrongCall")
        public void run() {
            try {
                new InvoiceCsvExporter(activityContext, myApplication, myApplication.invoiceDaos).export(activityContext);
                android.os.Message msg = new android.os.Message();
                msg.what = 13;
                messageHandler7.sendMessage(msg);
                FlurryAgent.logEvent("7_CSV_Success");
            } catch (Exception e) {
                e.printStackTrace();
                FlurryAgent.logEvent("7_CSV_Failed");
                android.os.Message msg = new android.os.Message();
                msg.what = 12;
                messageHandler7.sendMessage(msg);
            }
        }
    };

    /**
     * Gates Email and Export on the number of user invoices counted in onCreate, passing through
     * the paywall event names. A false result means that action's message is never posted.
     */
    private boolean canShareInvoice(int invoiceNo, boolean isShowSubs, String PAYEVENT, String emailEventName) {
        return AppUtils.canUseFeature(myApplication, activityContext, isShowSubs, PAYEVENT, emailEventName, invoiceNo);
    }

    /**
     * Holds -1 unless the launching intent supplies "SourceType_Reports_PDF". This value splits
     * invoice previews from report previews throughout the class.
     */
    private int sourceType = -1;

    /**
     * True only when launched with "Source_Statement". It switches the share dialog to source 3,
     * enables CSV, and allows the client address to pre-fill the email.
     */
    private boolean statementSource = false;

    /**
     * The exit transition is applied before super.onCreate, and the extras are read before the
     * preference and view setup that depends on sourceType. Views are bound here in initView, so
     * they exist before onResume posts any message that uses them.
     */
    @Override
    @SuppressLint({"WrongCall", "InlinedApi"})
    protected void onCreate(Bundle savedInstanceState) {
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            sourceType = extras.getInt("SourceType_Reports_PDF", -1);
            statementSource = extras.getBoolean("Source_Statement", false);
        }

        activityContext = this;
        MyApplication.activityStack.add(this);

        myApplication = (MyApplication) this.getApplication();
        preferences = getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        if (sourceType == -1) {
            // Only invoice previews need drawing data. For reports this field stays null.
            drawViewDataDao = myApplication.getDrawViewDataDao();
        }

        // Phones are locked to portrait, while devices flagged "isPad" may rotate.
        if (!preferences.getBoolean("isPad", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_preview);
        AppUtils.setStatusBarColor(this, ContextCompat.getColor(activityContext, R.color.color_ffEDEDED));

        isTapVisible = true;

        initView();
        emailSendRecord = preferences.getString("EmailSend", "");
        // The invoice count is taken once per creation. A count that changes while this screen is
        // open is not picked up for the share gating.
        invoiceTypeIndex = myApplication.getDatabaseAccess().countUserInvoices();

    }

    /**
     * Called from every onResume, so returning from the email, print or export screens renders or
     * reloads the PDF again. Reports post 104 directly with no dialog, because the report file is
     * expected to exist already.
     */
    private void loadPreview() {
        if (sourceType == -1) {
            showProgressDialog("", activityContext.getResources().getString(R.string.loading_pleasewait));
            new Thread(stylePreviewRunnable).start();
        } else {//reports
            android.os.Message msg = new android.os.Message();
            msg.what = 104;
            messageHandler7.sendMessage(msg);
        }
    }

    /**
     * Runs on a worker thread. It clears the shared PDF message, then renders with the generator
     * matching "setting_defaultstyle", which defaults to "CLASSIC". An unmatched style, or missing
     * drawing data, renders nothing but still posts 101. That case opens whatever path is already
     * stored, or shows the open-file error.
     */
    @SuppressLint("WrongCall")
    private Runnable stylePreviewRunnable = new Runnable() {
        public void run() {
            android.os.Message msg = new android.os.Message();

            try {
                myApplication.setPdfMessage("");
                if (myApplication.getDrawViewDataDao() != null) {
                    if ("CLASSIC".equals(preferences.getString("setting_defaultstyle",
                            "CLASSIC"))) {//如果是经典
                        ClassicStylePreview invoiceClassicPdfBuilder = new ClassicStylePreview(activityContext, myApplication.getDrawViewDataDao(), myApplication);
                        invoiceClassicPdfBuilder.generatePdf(activityContext);
                    } else if ("TYPEWRITER".equals(preferences.getString("setting_defaultstyle", "CLASSIC"))) {
                        InvoicePdfGenerator invoicePdfBuilder2 = new InvoicePdfGenerator(activityContext, myApplication.getDrawViewDataDao(), myApplication);
                        invoicePdfBuilder2.generatePdf(activityContext);
                    } else if ("SQUARES".equals(preferences.getString("setting_defaultstyle", "CLASSIC"))) {
                        InvoicePdfWriter2 invoiceCurrentConduPdfBuilder = new InvoicePdfWriter2(activityContext, myApplication.getDrawViewDataDao(), myApplication);
                        invoiceCurrentConduPdfBuilder.generatePdf(activityContext);
                    } else if ("LINES".equals(preferences.getString("setting_defaultstyle", "CLASSIC"))) {
                        InvoicePdfWriter invoiceTemplatePdfBuilder = new InvoicePdfWriter(activityContext, myApplication.getDrawViewDataDao(), myApplication);
                        invoiceTemplatePdfBuilder.generate(activityContext);
                    } else if ("SIMPLE".equals(preferences.getString("setting_defaultstyle", "CLASSIC"))) {
                        InvoicePdfGenerator2 invoicePdfBuilder3 = new InvoicePdfGenerator2(activityContext, myApplication.getDrawViewDataDao(), myApplication);
                        invoicePdfBuilder3.generatePdf(activityContext);
                    }
                }
                if (!"".equals(myApplication.getPdfMessage())) {
                    android.os.Message msg1 = new android.os.Message();
                    msg1.what = 103;
                    messageHandler7.sendMessage(msg1);

                }
                msg.what = 101;
                messageHandler7.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();

                // A failed render only closes the dialog. No PDF is opened and no error toast is
                // shown.
                msg.what = 105;
                messageHandler7.sendMessage(msg);
            }
        }
    };

    /**
     * Back cancels the page timer and posts the result before the superclass key handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hidePageTimer != null) {
                hidePageTimer.cancel();
            }

            finishWithResult();
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Persists the email record with a synchronous commit before finishing. The caller then
     * receives RESULT_OK with whether the email chooser was reached.
     */
    private void finishWithResult() {
        preferencesEditor.putString("EmailSend", emailSendRecord).commit();
        Intent intent = new Intent();
        intent.putExtra("EMAILCLICK", emailClicked);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadPreview();
    }

    /**
     * Perform any final cleanup before an activity is destroyed.  This can happen either because the activity is finishing (someone called {@link #finish} on it), or because the system is temporarily destroying this instance of the activity to save
     * space.  You can distinguish between these two scenarios with the {@link #isFinishing} method.
     * <p>
     * <p><em>Note: do not count on this method being called as a place for
     * saving data! For example, if an activity is editing data in a content provider, those edits should be committed in either {@link #onPause} or {@link #onSaveInstanceState},
     * not here.</em>
     *
     * @see #onStop
     */
    @Override
    protected void onDestroy() {
        // Closes the dialog while the window still exists. The page timer is also stopped so its
        // task cannot post 102 after the activity is gone.
        hideProgressDialog();
        super.onDestroy();
        if (hidePageTimer != null) {
            hidePageTimer.cancel();
        }
    }

    /**
     * Configures the PDFView with listeners and loads the file. Loading completes asynchronously:
     * the load callback posts 100 to close the dialog, and page changes drive the page-number
     * overlay.
     */
    private void showPdf(File pdff) {

        AppLog.logDebug("pdffile:" + pdff.getAbsolutePath());


        pdfView.fromFile(pdff)// 加载PDF文件
                .a(0)
                .f(new PdfDrawListener() {// 设置PDF页面绘制完成后的监听器（接收此方法的参数）
                    @Override
                    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

                        // Margins follow zoom: at zoom above 1 the view fills the layout edge to
                        // edge. Otherwise it keeps the 20 dp side and 10 dp top and bottom insets
                        // set in initView.
                        if (pdfView.getZoom() > 1) {
                            // 当缩放大于1时，设置PDF视图的布局参数，去除边距
                            pdfLayoutParams.setMargins(dip2px(0), dip2px(0), dip2px(0), dip2px(0));
                            pdfView.setLayoutParams(pdfLayoutParams);
                        } else {
                            // 当缩放不大于1时，设置PDF视图的布局参数，恢复默认边距
                            pdfLayoutParams.setMargins(dip2px(20), dip2px(10), dip2px(20), dip2px(10));
                            pdfView.setLayoutParams(pdfLayoutParams);
                        }
                    }
                })
                .onPageChange(new PdfPageChangeListener() {// 设置PDF页面滑动监听
                    @Override
                    public void onPageChanged(int page, int pageCount) {
                        // 当页面发生变化时，取消页码隐藏定时器
                        if (hidePageTimer != null) {
                            hidePageTimer.cancel();
                        }
                        // 显示页码布局，并设置当前页码和总页数
                        pageNumberLayout.setVisibility(View.VISIBLE);
                        // Pages arrive zero-based, so page 0 of a 3-page file displays as "1 of
                        // 3". The overlay is then scheduled to hide 2 seconds after the last
                        // change.
                        pageNumberText.setText((page + 1) + " of " + pageCount);
                        // 调用自定义的页面隐藏方法
                        scheduleHidePageNumber();

                    }
                })
                .k(false)
                .c(true)
                .b(false)
                .d(new PdfPageScrollHandler(pdfView))// 设置PDF页面滚动处理器
                .onLoad(new PageChangeListener() {// 设置PDF页面加载完成后的监听器
                    @Override
                    public void onRendered(int nbPages) {
                        android.os.Message msgfdf = new android.os.Message();
                        msgfdf.what = 100;
                        messageHandler7.sendMessage(msgfdf);
                    }
                })
                .i(new PdfPageErrorListener() {// 设置PDF页面错误监听器
                    @Override
                    public void onError(int page, Throwable t) {
                        // 处理页面加载错误的回调方法
                    }
                })
                .j(new PdfTapListener() {// 设置PDF页面点击监听器（接收此方法的参数）
                    @Override
                    public boolean onTap(MotionEvent e) {

                        // 切换操作栏的显示和隐藏
                        if (isTapVisible) {
                            isTapVisible = false;
                            taberLayout.setVisibility(View.GONE);
                        } else {
                            isTapVisible = true;
                            taberLayout.setVisibility(View.VISIBLE);
                        }

                        AppLog.logDebug("onTap:" + e.getAction());
                        switch (e.getAction()) {
                            case MotionEvent.ACTION_UP:
                                AppLog.logDebug("ACTION_UPgetX:" + e.getX() + ",ACTION_UPgetY:" + e.getY());
                                break;
                            case MotionEvent.ACTION_MOVE:
                                AppLog.logDebug("ACTION_MOVEgetX:" + e.getX() + ",ACTION_MOVEgetY:" + e.getY());
                                break;
                        }


                        return false;
                    }
                })
                .load();// 开始加载并显示PDF文件


        pdfView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                AppLog.logDebug("scrollX:" + scrollX + ",scrollY:" + scrollY + ",oldScrollX:" + oldScrollX + ",oldScrollY:" + oldScrollY);
            }
        });

        pdfView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            }
        });
    }


    // 初始化视图
    private void initView() {
        // 获取并初始化视图元素
        taberLayout = findViewById(R.id.rl_taber);
        // The view must be looked up before its typeface can be set, and titleText must exist
        // before message 101 or 104 writes the title.
        closeButton = findViewById(R.id.iv_close);
        titleText = findViewById(R.id.tv_title);
        titleText.setTypeface(myApplication.getTypeface());
        shareButton = findViewById(R.id.iv_preview_share);
        pageNumberText = findViewById(R.id.preview_viewpagerpages);
        pageNumberLayout = findViewById(R.id.preview_viewpagerpages_layout);

        pdfView = findViewById(R.id.pdfview1);

        // 设置PDF视图的布局参数
        pdfLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // dip2px converts these dp insets for the screen density. The same values are restored in
        // the draw listener whenever zoom is not above 1.
        pdfLayoutParams.setMargins(dip2px(20), dip2px(10), dip2px(20), dip2px(10));
        pdfView.setLayoutParams(pdfLayoutParams);





        pdfView.setVisibility(View.VISIBLE);

        // 设置点击监听器
        closeButton.setOnClickListener(activityContext);
        shareButton.setOnClickListener(activityContext);
    }

    /**
     * Rebuilds both attachment lists on every open. The current preview PDF is copied, under its
     * own file name, into the InvoiceOriginalImage folder beneath the storage root, replacing any
     * older copy. The copy is attached if it exists; otherwise the original is. If the preview
     * file is missing, both lists stay empty.
     */
    private void openShareDialog() {

        pdfFiles = new ArrayList<>();
        pdfFiles.clear();

        pdfUris = new ArrayList<>();
        pdfUris.clear();

        String path = "";
        File file = new File(preferences.getString("preview_pdf_path", ""));
        if (file.exists()) {
            String filename = file.getName();
            String filePath = InvoiceFiles.getStorageRoot(myApplication) + "/TinyInvoice/invoicesPhoto/InvoiceOriginalImage";
            File file2 = new File(filePath);
            if (!file2.exists()) {
                file2.mkdirs();
            }

            path = filePath + "/" + filename;
            File pdf = new File(path);
            if (pdf.exists()) {
                pdf.delete();
            }

            InputStream input;
            FileOutputStream fos;
            try {
                // The file is read through the content resolver using a file URI. Any IOException
                // is only printed, and the existence check below then picks which file to attach.
                input = activityContext.getContentResolver().openInputStream(Uri.fromFile(file));

                fos = new FileOutputStream(pdf);
                StreamUtils.copy(input, fos);
                if (input != null) {
                    input.close();

                }
                fos.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
            if (pdf.exists()) {
                pdfFiles.add(pdf);
            } else {
                pdfFiles.add(file);
            }
        }


        for (int i = 0; i < pdfFiles.size(); i++) {
            pdfUris.add(AppUtils.getFileUri(activityContext, pdfFiles.get(i)));
        }

        // Source 1 is used for invoice and report previews and source 3 for statements. This value
        // goes to ReportShareDialog.
        int src = 1;
        if (statementSource == true) {
            src = 3;
        }
        ReportShareDialog dialog = new ReportShareDialog(activityContext, R.style.Dialog, myApplication, src);
        dialog.setShareListener(new ReportShareDialog.ShareOptionListener() {


            @Override
            public void onOptionSelected(int option) {
                switch (option) {
                    case 0://Email
                        // Email and Export go through the feature gate first. Print is posted with
                        // no gate, and CSV is only generated for statements.
                        if (canShareInvoice(invoiceTypeIndex, true, "PAY61_T", "_1ST_EMAIL")) {
                            messageHandler7.sendEmptyMessage(110);
                        }
                        break;
                    case 1://Export
                        if (canShareInvoice(invoiceTypeIndex, true, "PAY61_V", "_1ST_PREVIEW_OPENIN")) {
                            messageHandler7.sendEmptyMessage(111);
                        }
                        break;
                    case 2://Print
                        messageHandler7.sendEmptyMessage(112);
                        break;
                    case 3://CSV
                        if (statementSource == true) {
                            CreateReportsCSV();
                        }
                        break;
                }
            }


        });


        // Skips showing the dialog when the activity is already finishing, since a dialog attached
        // to a closing window cannot be shown.
        if (!activityContext.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Asks the package manager which activities accept a multi-item PDF send. It keeps only those
     * whose package or class name contains "mail", or whose package contains one of the listed
     * substrings. Each kept app gets its own intent with the same attachments. The first intent
     * becomes the chooser's base and the rest are added as initial intents, so the user sees only
     * mail-like apps.
     */
    @SuppressLint("DefaultLocale")
    protected void shareByEmail() {

        Intent email = new Intent(Intent.ACTION_SEND_MULTIPLE);
        email.putExtra(Intent.EXTRA_SUBJECT, "TinyInvoice");
        email.setType("application/pdf");

        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        List<ResolveInfo> resInfo = this.getPackageManager().queryIntentActivities(email, 0);
        if (!resInfo.isEmpty()) {

            AppLog.logDebug("targetedShareIntentsresInfo:" + resInfo.size());

            for (ResolveInfo info : resInfo) {


                Intent targeted = new Intent(Intent.ACTION_SEND_MULTIPLE);
                targeted.setType("*/*");
                // The subject is the first attached file's name. It falls back to a fixed prefix
                // when no file was found.
                if (pdfFiles.size() != 0) {
                    targeted.putExtra(Intent.EXTRA_SUBJECT, pdfFiles.get(0).getName());
                    targeted.putExtra(Intent.EXTRA_TEXT, "");
                } else {
                    targeted.putExtra(Intent.EXTRA_SUBJECT, "Tinyinvoice_");
                }
                if (info.activityInfo.packageName.toLowerCase().contains("mail") ||
                        info.activityInfo.name.toLowerCase().contains("mail")
                        || info.activityInfo.packageName.toLowerCase().contains("inbox")
                        || info.activityInfo.packageName.toLowerCase().contains("com.fsck.k9")
                        || info.activityInfo.packageName.toLowerCase().contains("outlook")) {
                    // Recipients depend on the source. Reports pre-fill an address only for
                    // statements with a non-empty client email. Invoices use the application's
                    // recipient array when its first entry is non-empty, and only invoices add the
                    // default CC and BCC from preferences.
                    if (sourceType != -1) {
                        if (statementSource == true && myApplication.getClientDao() != null
                                && !"".equals(myApplication.getClientDao().getEmail())) {
                            targeted.putExtra(Intent.EXTRA_EMAIL, new String[]{myApplication.getClientDao().getEmail()});//收件人地址

                        }
                    } else {
                        if (myApplication.getEmailRecipients()[0] != null && !myApplication.getEmailRecipients()[0].equals("")) {
                            targeted.putExtra(Intent.EXTRA_EMAIL, myApplication.getEmailRecipients());//收件人地址
                        }
                    }
                    if (sourceType == -1) {
                        if (!preferences.getString("defualtEmailCc", "").equals("")) {
                            targeted.putExtra(Intent.EXTRA_CC, new String[]{preferences.getString("defualtEmailCc", "")});//抄送
                        }
                        if (!preferences.getString("defualtEmailBcc", "").equals("")) {
                            targeted.putExtra(Intent.EXTRA_BCC, new String[]{preferences.getString("defualtEmailBcc", "")});//密送


                        }
                    }

                    targeted.putExtra(Intent.EXTRA_STREAM, pdfUris);
                    targeted.setPackage(info.activityInfo.packageName);
                    targetedShareIntents.add(targeted);
                }

            }

            if (targetedShareIntents.size() > 0) {
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Email");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                // Request code 3 is matched in onActivityResult. An invoice is marked as emailed
                // as soon as the chooser starts, before the user picks an app or sends anything.
                startActivityForResult(chooserIntent, 3);
                if (sourceType == -1) {
                    AppUtils.markInvoiceEmailed(myApplication);
                }
            } else {
                Toast.makeText(activityContext, getResources().getString(R.string.cannofindmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Uses a new Timer, whose task runs on the Timer's own thread. It therefore posts 102 so the
     * page bar is hidden on the main thread 2000 ms later.
     */
    private void scheduleHidePageNumber() {
        // 创建一个计时器任务，用于隐藏页码
        hidePageTimer = new Timer();
        hidePageTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                android.os.Message msgfdf = new android.os.Message();
                msgfdf.what = 102;
                messageHandler7.sendMessage(msgfdf);
            }
        }, 2000);
    }

    /**
     * Creates the dialog once as indeterminate and not cancelable, and reuses it afterwards. Later
     * calls only update the title and message and show it again.
     */
    public void showProgressDialog(String titile, String msg) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(activityContext, titile,
                    msg, true, false);
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(titile);
            progressDialog.setMessage(msg);
        } else {
            progressDialog.setTitle(titile);
            progressDialog.setMessage(msg);
            AppLog.logDebug("ccccccccc66666611111111");
        }
        progressDialog.show();
    }

    /**
     * Does nothing once the activity is finishing, or when no dialog is currently visible. This
     * makes repeated hide messages such as 100 after 103 harmless.
     */
    public void hideProgressDialog() {
        if (activityContext != null && !activityContext.isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                AppLog.logDebug("hideProgressDialog");
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Filled in onCreate with the count of user invoices. Its only use here is as the number
     * passed to the share feature gate.
     */
    int invoiceTypeIndex = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Any return from the email chooser counts as a click, whatever the result code. Each
            // return appends one more entry to the send record.
            case 3:
                emailClicked = true;
                emailSendRecord = AppUtils.appendEmailRecord(emailSendRecord, 0);
                break;
        }


    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                if (hidePageTimer != null) {
                    hidePageTimer.cancel();
                }
                finishWithResult();
                break;

            case R.id.iv_preview_share:
                // Clicks that AppUtils.isClickAllowed rejects are ignored, so a rapid repeat tap
                // does not open a second share dialog.
                if (AppUtils.isClickAllowed()) {

                    openShareDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 20 dp at density
     * 2.75 gives 20 × 2.75 + 0.5 = 55.5, which becomes 55 px.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Only logs the touch and then returns the superclass result, so touch handling is unchanged.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        AppLog.logDebug("onTouchEvent:");
        switch (e.getAction()) {
            case MotionEvent.ACTION_UP:
                AppLog.logDebug("ACTION_UPgetX:" + e.getX() + ",ACTION_UPgetY:" + e.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                AppLog.logDebug("ACTION_MOVE:");
                AppLog.logDebug("ACTION_MOVEgetX:" + e.getX() + ",ACTION_MOVEgetY:" + e.getY());
                break;
        }
        return super.onTouchEvent(e);
    }

    /**
     * The enter transition is applied after super.finish, so every path that closes this screen,
     * including finishWithResult, gets the same animation.
     */
    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }


    /**
     * Called by the system when the device configuration changes while your
     * activity is running.  Note that this will <em>only</em> be called if
     * you have selected configurations you would like to handle with the
     * {@link android.R.attr#configChanges} attribute in your manifest.  If
     * any configuration change occurs that is not selected to be reported
     * by that attribute, then instead of reporting it the system will stop
     * and restart the activity (to have it launched with the new
     * configuration).
     *
     * <p>At the time that this function has been called, your Resources
     * object will have been updated to return resource values matching the
     * new configuration.
     *
     * @param newConfig The new device configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // After the superclass updates resources, both locale helpers are refreshed from the new
        // configuration using the application context.
        super.onConfigurationChanged(newConfig);
        LanguageHelper.updateLocaleFromConfig(getApplicationContext(), newConfig);
        LocaleManager.refreshLocale(getApplicationContext(), newConfig);
    }
}
