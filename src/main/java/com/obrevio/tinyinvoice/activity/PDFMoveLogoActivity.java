/*
 * Shows a preview PDF of the current invoice style with a draggable logo drawn over it, and lets
 * the user replace, hide or keep the company logo. onCreate reads settings, creates the storage
 * folders and builds the views in initView, then starts a worker thread that writes the preview
 * PDF. That thread sends message 101 to mHandler, which loads the PDF named by the
 * "preview_pdf_path" preference into pdfView; once a page is rendered, message 100 hides the
 * progress dialog. A new logo goes from camera or gallery to cropping and then to
 * saveLogoPathToCompany, and SharedPreferences carry the show/hide and custom-logo flags between
 * steps.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.TemplateDao;
import com.obrevio.tinyinvoice.filter.CropActivity;
import com.obrevio.tinyinvoice.view.DragImageView;
import com.obrevio.tinyinvoice.view.ClassicStylePreview;
import com.obrevio.tinyinvoice.view.InvoicePdfGenerator;
import com.obrevio.tinyinvoice.view.InvoicePdfGenerator2;
import com.obrevio.tinyinvoice.view.InvoicePdfWriter;
import com.obrevio.tinyinvoice.view.InvoicePdfWriter2;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;

import app.util.AppLog;
import app.util.BitmapLoader;
import app.util.AppUtils;
import app.util.InvoiceFiles;
import app.util.InvoiceHelper;
import app.util.RequestCallback;
import app.util.SyncManager;

import scroll.PdfPageScrollHandler;

import listener.PageChangeListener;

/**
 * Handles clicks itself, so the back, change, remove and next buttons all go through onClick; the
 * preview button instead uses its own touch listener, set up in initView.
 */
public class PDFMoveLogoActivity extends BaseActivity implements View.OnClickListener {
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Self-reference used as the Context inside the anonymous Handler, Runnable and launcher
     * callbacks, where plain "this" would be the inner object.
     */
    private PDFMoveLogoActivity activity;
    private DisplayMetrics metrics;
    private MyApplication app;
    private ImageView backButton;
    private ImageView changeLogoButton;
    private ImageView removeLogoButton;
    private ImageView nextButton;
    private ImageView previewButton;
    private TextView nextText;
    private RelativeLayout logoContainer;
    private LinearLayout changeRemoveLayout;
    private RelativeLayout gestureLayout;
    private LinearLayout backgroundLayout;
    private ProgressDialog progressDialog;
    /**
     * Starts from the "is_showLogo" preference, but initView lets the template's own flag override
     * it when one is stored.
     */
    private boolean showLogo;
    /**
     * Selects the preview generator in previewRunnable; read once in onCreate, defaulting to
     * "CLASSIC".
     */
    private String defaultStyle;
    private TemplateDao templateDao;

    private String logoDir;
    private File logoDirFile;
    /**
     * Assigned only when the change-logo button is clicked, as the company DBID plus ".png". The
     * same name is used for the raw photo in invoicePhotoDir and for the cropped logo in logoDir.
     */
    private String logoFileName;
    private String invoicePhotoDir;
    private File invoicePhotoDirFile;

    private Uri logoUri;
    private DragImageView logoView;
    private PDFView pdfView;
    private RelativeLayout.LayoutParams previewLayoutParams;
    private int previewWidth;
    private PDFView.Configurator pdfLoadTask;

    /**
     * Every exit path, whether the back button or the next button, goes through here, so the
     * helper's transition runs after the activity finishes in each case.
     */
    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, which is
     * the main thread. Messages from the worker thread are therefore handled where pdfView and the
     * dialog may be touched.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressLint("WrongCall")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent from the onRendered callback set up under case 101, so the dialog closes
                // only after the PDF has drawn a page.
                case 100:
                    hideProgressDialog();
                    break;
                case 101:
                    // The generator run in previewRunnable is expected to have stored the output
                    // path in this preference before it sends 101.
                    pdfLoadTask = pdfView.fromFile(new File(prefs.getString("preview_pdf_path", "")));
                    pdfLoadTask.onLoad(new PageChangeListener() {
                                @Override
                                public void onRendered(int page) {
                                    Message msg = new Message();
                                    msg.what = 100;
                                    mHandler.sendMessage(msg);
                                }
                            });
                    // Page 0 is the start page; PdfPageScrollHandler is handed this pdfView, so it
                    // must be created after the view is found in initView, and the chain must end
                    // with load() for anything to be displayed.
                    pdfLoadTask.a(0).c(true).k(false).d(new PdfPageScrollHandler(pdfView)).b(false)
                            .load();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on a background thread so PDF generation does not block the UI. A style outside the
     * five names generates nothing but still sends 101. An exception skips the send, so no load is
     * attempted.
     */
    private Runnable previewRunnable = new Runnable() {
        @SuppressLint("WrongCall")
        @Override
        public void run() {
            try {
                if ("CLASSIC".equals(defaultStyle)) {
                    new ClassicStylePreview(activity, app,true).generatePdf(activity);
                } else if ("TYPEWRITER".equals(defaultStyle)) {
                    new InvoicePdfGenerator(activity, app,true).generatePdf(activity);
                } else if ("SQUARES".equals(defaultStyle)) {
                    new InvoicePdfWriter2(activity, app,true).generatePdf(activity);
                } else if ("LINES".equals(defaultStyle)) {
                    new InvoicePdfWriter(activity, app,true).generate(activity);
                } else if ("SIMPLE".equals(defaultStyle)) {
                    new InvoicePdfGenerator2(activity, app,true).generatePdf(activity);
                }

                // A new Message per send; the handler only reads its "what" code, 101 here, to
                // start loading the file.
                Message msg = new Message();
                msg.what = 101;
                mHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Shows the dialog on the UI thread before the worker starts; it is dismissed later through
     * message 100 once a page renders.
     */
    @SuppressLint("WrongCall")
    private void startPreviewGeneration(){
        showProgressDialog("", activity.getResources().getString(R.string.textview_loading));
        new Thread(previewRunnable).start();
    }

    /**
     * The order matters: prefs and app are set before initView reads them. startPreviewGeneration
     * comes last because the handler it triggers uses the pdfView that initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("tinyinvoice", Activity.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        activity = this;
        MyApplication.activityStack.add(activity);
        app = (MyApplication) getApplication();
        app.setCurrentActivity(activity);
        metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Phones are locked to portrait; only when "isPad" is set may the screen rotate.
        if (!prefs.getBoolean("isPad", false)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_addcompany_logo);
        defaultStyle = prefs.getString("setting_defaultstyle", "CLASSIC");
        showLogo = prefs.getBoolean("is_showLogo", true);
        // Written as true on every entry to this screen, whatever the stored logo state is.
        prefsEditor.putBoolean("default_isshow_logo", true);
        prefsEditor.commit();

        // Without external storage the folder fields stay null, and only a toast is shown.
        if (AppUtils.isSdCardAvailable()) {
            makefolder();
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.textview_toastnosdcard),
                    Toast.LENGTH_SHORT).show();
        }
        initView();
        startPreviewGeneration();
    }

    /**
     * Builds the logo folder and the original-photo folder under the app storage root. mkdirs also
     * creates any missing parents, and its boolean result is not checked.
     */
    private void makefolder(){
        logoDir= InvoiceFiles.getStorageRoot(app)+ "/TinyInvoice/logo/";
        invoicePhotoDir = InvoiceFiles.getStorageRoot(app)+ "/TinyInvoice/invoicesPhoto/InvoiceOriginalImage";
        logoDirFile=new File(logoDir);
        if(!logoDirFile.exists()){
            logoDirFile.mkdirs();
        }
        invoicePhotoDirFile=new File(invoicePhotoDir);
        if(!invoicePhotoDirFile.exists()){
            invoicePhotoDirFile.mkdirs();
        }
    }

    /**
     * previewLayoutParams is a single object shared with the preview touch listener, which changes
     * its top margin and reapplies it to pdfView.
     */
    @SuppressLint({"WrongCall", "ClickableViewAccessibility"})
    private void initView() {
        previewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backButton = (ImageView) findViewById(R.id.addcompany_logo_back);
        changeLogoButton = (ImageView) findViewById(R.id.addcompany_logo_changelogo);
        removeLogoButton = (ImageView) findViewById(R.id.addcompany_logo_removelogo);
        logoContainer = (RelativeLayout) findViewById(R.id.addcompany_logo_relativelayout);
        changeRemoveLayout = (LinearLayout) findViewById(R.id.changeandremove_logo_layout);
        gestureLayout=(RelativeLayout)findViewById(R.id.addcompany_logo_gesturelayout);
        backgroundLayout=(LinearLayout)findViewById(R.id.addcompany_logo_backgroudlayout);
        previewButton=(ImageView)findViewById(R.id.addcompany_logo_previewbtn);
        nextButton=(ImageView)findViewById(R.id.addcompany_logo_nextbtn);
        nextText = (TextView) findViewById(R.id.addcompany_logo_nexttext);
        pdfView = (PDFView) findViewById(R.id.pdfview_addlogo);
        // Refreshes previewWidth before every draw; returning true lets the draw go ahead.
        pdfView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                previewWidth = pdfView.getMeasuredWidth();

                return true;
            }
        });
        // The template row is found by the "currentSetting_DBID" preference and may be null; the
        // null check below covers that case.
        templateDao =app.getDatabaseAccess().getTemplateBySettingId(prefs.getString("currentSetting_DBID",""));
        pdfView.setIsTopCanves(true);
        logoView=new DragImageView(activity,prefsEditor,prefs,app,templateDao);
        // The logo is loaded only when the stored path exists as a file; otherwise logoView starts
        // with no image.
        if (new File(prefs.getString("currentCompany_logoPath", "")).exists()){
            try{
                BitmapLoader l = new BitmapLoader();
                l.loadImageAsync(null, logoView, prefs.getString("currentCompany_logoPath", ""),2);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        logoContainer.addView(logoView);
        // A stored template flag overrides the preference: 1 shows the logo, and any other
        // non-null value hides it.
        if (templateDao != null&&templateDao.getIsshowLogo()!=null){
            if (templateDao.getIsshowLogo()==1){
                showLogo=true;
            }else {
                showLogo=false;
            }
        }
        // The remove button's icon reflects the state: the add icon when the logo is hidden, the
        // delete icon when it is shown.
        if (!showLogo) {
            removeLogoButton.setBackgroundResource(R.drawable.design_addtomyown);
            logoView.setVisibility(View.GONE);
        }else {
            removeLogoButton.setBackgroundResource(R.drawable.design_delete);
            logoView.setVisibility(View.VISIBLE);
        }
        backButton.setOnClickListener(activity);
        changeLogoButton.setOnClickListener(activity);
        removeLogoButton.setOnClickListener(activity);
        nextButton.setOnClickListener(activity);
        // flag records whether the finger left the button during a drag. For a plain tap, down
        // hides the controls and up restores them. For down, a move off the button, then up, the
        // flag is true at up, so the layout stays in preview mode. The next down only clears the
        // flag, and that tap's up restores the controls.
        previewButton.setOnTouchListener(new View.OnTouchListener() {
            private boolean flag = false;
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    float x = event.getX();
                    float y = event.getY();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if(prefs.getBoolean("isPad",false)){
                                previewButton.setImageResource(R.drawable.ic_design_preview_white_down);
                            }else {
                                previewButton.setImageDrawable(getResources().getDrawable(R.drawable.design_preview_down));
                            }
                            if (!flag) {
                                changeRemoveLayout.setVisibility(View.GONE);
                                gestureLayout.setVisibility(View.GONE);
                                backgroundLayout.setVisibility(View.GONE);
                                nextButton.setVisibility(View.INVISIBLE);
                                nextText.setVisibility(View.INVISIBLE);
                                if (prefs.getBoolean("isPad",false)) {
                                    // Margins are given in dp and converted; at density 2.0,
                                    // dip2px(56) gives 112 px of top offset for the full preview.
                                    previewLayoutParams.setMargins(dip2px(0), dip2px(64), dip2px(0), dip2px(0));
                                } else {
                                    previewLayoutParams.setMargins(dip2px(0), dip2px(56), dip2px(0), dip2px(0));
                                }
                                pdfView.setLayoutParams(previewLayoutParams);
                                logoView.moveUp();
                                logoView.invalidate();
                            } else {
                                flag = false;
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Coordinates are relative to the button, so the finger is inside only
                            // while 0 <= x <= width and 0 <= y <= height.
                            if (x > previewButton.getWidth() || y > previewButton.getHeight() || (x < 0) || (y < 0)) {
                                //存储触摸该按钮地一瞬间的状态，此时触点经过移动后已经不在该按钮的范围中
                                flag = true;
                            } else {
                                //存储按钮区域移动时的状态
                                flag = false;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if(prefs.getBoolean("isPad",false)){
                                previewButton.setImageResource(R.drawable.ic_design_preview_white);
                            }else {
                                previewButton.setImageDrawable(getResources().getDrawable(R.drawable.design_preview_up));
                            }
                            if (!flag) {
                                backgroundLayout.setVisibility(View.VISIBLE);
                                changeRemoveLayout.setVisibility(View.VISIBLE);
                                gestureLayout.setVisibility(View.VISIBLE);
                                nextButton.setVisibility(View.VISIBLE);
                                nextText.setVisibility(View.VISIBLE);
                                //设置pdf预览的边距
                                if (prefs.getBoolean("isPad",false)) {
                                    // Restores the editing layout's larger top margin, 200 dp on
                                    // phones and 208 dp on pads, leaving room for the controls
                                    // made visible above.
                                    previewLayoutParams.setMargins(dip2px(0), dip2px(208), dip2px(0), dip2px(0));
                                } else {
                                    previewLayoutParams.setMargins(dip2px(0), dip2px(200), dip2px(0), dip2px(0));
                                }
                                pdfView.setLayoutParams(previewLayoutParams);
                                logoView.moveDown();
                                logoView.invalidate();
                            }
                            break;
                        default:
                            break;
                    }
                } catch (IllegalArgumentException e) {
                   AppLog.logDebug("ImageOriginPager-error:IllegalArgumentException 错误被活捉了！");
                   e.printStackTrace();
                }
                // Returning true consumes every event, which keeps the move and up events of the
                // gesture coming to this listener.
                return true;
            }
        });

    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addcompany_logo_back:
                finish();
                break;
            case R.id.addcompany_logo_changelogo:
                // Built from the current company's DBID, so each company keeps one logo file that
                // a new crop overwrites.
                logoFileName=prefs.getString("currentCompany_DBID","")+".png";
                app.setCameraCaller(10);
                // The permission callback opens the camera directly; the dialog below offers the
                // photo sources and gets both launchers so either result comes back here.
                setRequestPermissions(new RequestCallback() {
                    @Override
                    public void Request() {
                        InvoiceHelper.getInstance().openCameraForImage(activity,invoicePhotoDirFile,logoFileName,cameraLauncher);
                    }
                });
                InvoiceHelper.getInstance().showPhotoSourceDialog(activity, "", invoicePhotoDirFile, logoFileName,4, prefs,cameraLauncher,galleryLauncher);
                break;
            case R.id.addcompany_logo_removelogo:
                // Toggles on the logo's current visibility and saves the new state to
                // "is_showLogo" at once, so it persists if the user leaves by back.
                if (logoView.getVisibility()==View.VISIBLE){
                    prefsEditor.putBoolean("is_showLogo", false);
                    prefsEditor.commit();
                    logoView.setVisibility(View.GONE);
                    removeLogoButton.setBackgroundResource(R.drawable.design_addtomyown);
                }else {
                    prefsEditor.putBoolean("is_showLogo", true);
                    prefsEditor.commit();
                    logoView.setVisibility(View.VISIBLE);
                    removeLogoButton.setBackgroundResource(R.drawable.design_delete);
                }
                break;
            case R.id.addcompany_logo_nextbtn:
                //获取图片
                logoView.getBitmapMartix();
                // With "isSIKP_PDF" set, the custom-logo flag is raised and the secondary
                // activities are closed; onResume acts on that flag only when "isSIKP_PDF" is
                // false.
                if (prefs.getBoolean("isSIKP_PDF", false)) {
                    prefsEditor.putBoolean("isDesignCustomLogo", true);
                    prefsEditor.commit();
                    app.finishSecondaryActivities();
                }
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * After taking the photo this method is called to crop the original image
     */
    private ActivityResultLauncher<Intent> cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // A cancelled result or one without an Intent is ignored, so no crop starts.
            if (null != result && result.getResultCode() == RESULT_OK) {
                if (null == result.getData()) {
                    return;
                }
                File updateThumbnailOriginalFile = null;
                File updateLogo= null;
                prefsEditor.putInt("image", 5);
                prefsEditor.commit();
                // The camera wrote its photo to invoicePhotoDir under logoFileName. The crop
                // screen reads that file and writes its output to the same name in logoDir.
                updateThumbnailOriginalFile = new File(invoicePhotoDirFile, logoFileName);
                updateLogo= new File(logoDirFile,logoFileName);
                Intent intent = new Intent(activity, CropActivity.class);
                intent.setData(Uri.fromFile(updateThumbnailOriginalFile));
                intent.putExtra("photo_path", updateLogo.getAbsolutePath());//裁剪图片后保留的路径
                intent.putExtra("activity_source", 2);// company  logo 图片裁剪
                intent.putExtra("source_type", 2);
                cropLauncher.launch(intent);
            }
        }
    });

    /**
     * Same flow as cameraLauncher, except the source image is the URI the picker returned rather
     * than the camera's file.
     */
    private ActivityResultLauncher<Intent> galleryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (null != result && result.getResultCode() == RESULT_OK) {
                if (null == result.getData()) {
                    return;
                }
                // The catch covers getData() on the returned Intent yielding null, which would
                // otherwise fail when the crop Intent is built.
                try {
                    File updateLogo= null;
                    updateLogo= new File(logoDirFile,logoFileName);
                    prefsEditor.putInt("image", 5);
                    prefsEditor.commit();
                    Intent intent = new Intent(activity, CropActivity.class);
                    intent.setData(result.getData().getData());//原图地址
                    intent.putExtra("photo_path", updateLogo.getAbsolutePath());//裁剪图片后保留的路径
                    intent.putExtra("activity_source", 2);// company  logo 图片裁剪
                    intent.putExtra("source_type", 2);
                    cropLauncher.launch(intent);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    });

    /**
     * Final step of changing the logo. The cropped file in logoDir is recorded on the company and
     * then decoded into logoView for immediate display.
     */
    private ActivityResultLauncher<Intent> cropLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (null != result && result.getResultCode() == RESULT_OK) {
                if (null == result.getData()) {
                    return;
                }
                try {
                    logoUri = Uri.fromFile(new File(logoDirFile, logoFileName));
                    if (logoUri != null) {
                        // The path is saved before decoding, so the company record is updated even
                        // if reading the bitmap then fails.
                        saveLogoPathToCompany();
                        Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(logoUri));
                        logoView.setIsFirst(true);
                        logoView.setmDrawable(new BitmapDrawable(null, bitmap));
                        logoView.invalidate();
                    }
                } catch (Exception e) {
                   e.printStackTrace();
                }
            }
        }
    });

    /**
     * Older request-code flow using CropImage_logo_Activity. Codes 0 (picked image) and 1 (camera
     * file at invoicePhotoDir) both start a crop with code 2, and code 2 loads the result the same
     * way cropLauncher does.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 0:
                try {
                    prefsEditor.putInt("editcompany_or_navigation", 4);
                    prefsEditor.commit();
                    Intent intent1 = new Intent(activity, CropImage_logo_Activity.class);
                    intent1.setData(data.getData());
                    intent1.putExtra("soure", 0);
                    // The crop output path is built by hand here; it is the same file as new
                    // File(logoDirFile, logoFileName).
                    intent1.putExtra("logo_path", InvoiceFiles.getStorageRoot(app)+ "/TinyInvoice/logo/" + logoFileName);
                    startActivityForResult(intent1, 2);
                }catch (NullPointerException e) {
                    e.printStackTrace();
                }

                break;
            case 1:
                File updateThumbnailOriginalFile = new File(invoicePhotoDirFile, logoFileName);
                prefsEditor.putInt("editcompany_or_navigation", 4);
                prefsEditor.commit();
                Intent intent2 = new Intent(activity, CropImage_logo_Activity.class);
                intent2.setData(Uri.fromFile(updateThumbnailOriginalFile));
                intent2.putExtra("soure", 0);
                intent2.putExtra("logo_path", InvoiceFiles.getStorageRoot(app)+ "/TinyInvoice/logo/" + logoFileName);
                startActivityForResult(intent2, 2);
                break;
            case 2:
                try {
                    // A null Intent on code 2 ends the case without touching the logo.
                    if (data == null) {
                        break;
                    }
                    logoUri = Uri.fromFile(new File(logoDirFile, logoFileName));
                    if (logoUri != null) {
                        saveLogoPathToCompany();
                        Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(logoUri));
                        logoView.setIsFirst(true);
                        logoView.setmDrawable(new BitmapDrawable(bitmap));
                        logoView.invalidate();
                    }
                } catch (Exception e) {
                   e.printStackTrace();
                }
                break;
        }

        // The superclass still sees every OK result after the cases above; non-OK results return
        // early and never reach it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs when another screen has set "isDesignCustomLogo" outside skip mode. The flag is cleared
     * first, so the logo is reloaded from logoDir and saved only once per set.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (prefs.getBoolean("isDesignCustomLogo", false) && !prefs.getBoolean("isSIKP_PDF", false)) {
            prefsEditor.putBoolean("isDesignCustomLogo", false);
            prefsEditor.commit();
            logoUri = Uri.fromFile(new File(logoDirFile, logoFileName));
            Bitmap logoBitmap = null;
            try {
                // A missing file is logged and leaves logoBitmap null; the steps below still run
                // with it.
                logoBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(logoUri));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                AppLog.logDebug("upDateCompanyLogoPath1111111111");
            }
            app.setSyncRunning(true);
            logoView.setIsFirst(true);
            logoView.setmDrawable(new BitmapDrawable(logoBitmap));
            logoView.invalidate();
            saveLogoPathToCompany();
        }
    }

    /**
     * Works only when a current company is loaded; otherwise it just logs. It records the logo
     * path and access time, sets the update tag to 1, writes the row and then passes it to
     * SyncManager.uploadCompany.
     */
    private void saveLogoPathToCompany() {
        if (app.getCompanyDao() != null) {
            CompanyDao companyDao = app.getCompanyDao();
            // Uses logoUri's file path, so the caller must set logoUri before calling.
            companyDao.setImageInLocalpath(logoUri.getPath());
            companyDao.setAccessDate(AppUtils.formatDate(new Date()));
            companyDao.setAccessDatetime(System.currentTimeMillis());
            companyDao.setUpdataTag(1);
            app.getDatabaseAccess().updateCompany(companyDao);
            SyncManager.uploadCompany(companyDao, app, prefs);
        } else {
           AppLog.logDebug("upDateCompanyLogoPath");
        }
    }

    /**
     * The first call creates the dialog as indeterminate and not cancelable. Later calls change
     * the title and message only when the dialog is showing, then show it again.
     */
    public void showProgressDialog(String title, String message) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(activity, title, message, true, false);
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * Adding 0.5 before the int cast rounds to nearest. For example, 1.5 dp at density 1.5 gives
     * 2.25 + 0.5 = 2.75, which truncates to 2 px, and 56 dp at density 2.75 gives exactly 154 px.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);

    }
}
