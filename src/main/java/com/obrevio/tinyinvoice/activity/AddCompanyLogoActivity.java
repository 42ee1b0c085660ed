/*
 * Screen where the user places, replaces or hides the company logo on top of a rendered invoice
 * preview. onCreate reads shared preferences, creates the storage folders, builds the views around
 * a DragImageView that holds the current logo, and then renders a preview PDF on a background
 * thread in the style saved in preferences. A main-thread Handler loads that PDF into the PDFView
 * and closes the progress dialog. Replacing the logo chains three result launchers: camera or
 * gallery, then CropActivity, then a crop callback that saves the logo path on the company record
 * and redraws the logo. Shared preferences carry state in and out of the screen, and exit()
 * returns RESULT_OK to the caller.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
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
import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.TemplateDao;
import com.obrevio.tinyinvoice.filter.CropActivity;
import com.obrevio.tinyinvoice.view.DragImageView;
import com.obrevio.tinyinvoice.view.InvoicePdfGenerator;
import com.obrevio.tinyinvoice.view.ClassicStylePreview;
import com.obrevio.tinyinvoice.view.InvoicePdfWriter;
import com.obrevio.tinyinvoice.view.InvoicePdfGenerator2;
import com.obrevio.tinyinvoice.view.InvoicePdfWriter2;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;

import app.util.AnalyticsTracker;
import app.util.BitmapLoader;
import app.util.AppUtils;
import app.util.InvoiceFiles;
import app.util.InvoiceHelper;
import app.util.RequestCallback;
import app.util.SyncManager;

import scroll.PdfPageScrollHandler;

import listener.PageChangeListener;

public class AddCompanyLogoActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout backgroundLayout;
    private RelativeLayout logoContainer;
    private ImageView backButton,changeLogoButton,removeLogoButton,previewButton,nextButton;
    private TextView nextText;
    private AddCompanyLogoActivity activity;
    private MyApplication app;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private DisplayMetrics displayMetrics;
    private RelativeLayout gestureLayout;
    private File logoFolder,originalImageFolder;
    private DragImageView dragLogoView;
    /**
     * Starts from the is_showLogo preference in onCreate, and initView overrides it with the
     * template's show-logo flag when that flag is non-null; it sets the logo view's first
     * visibility and the icon on the remove button.
     */
    private boolean isShowLogo;

    /**
     * Static, so it belongs to the class rather than to one screen instance; it is set to
     * currentCompany_DBID plus ".png" whenever the user chooses to change the logo.
     */
    private static String logoFileName;
    private String defaultStyle;
    @SuppressLint({"WrongCall", "ClickableViewAccessibility"})
    String invoiceType="";

    private LinearLayout changeRemoveLayout;
    //photopath
    private String logoFolderPath, originalImageFolderPath;

    //pdfview
    private PDFView pdfView;
    /**
     * Built anew on each message 101 from the handler.
     */
    private PDFView.Configurator pdfRenderTask;
    private TemplateDao templateDao;
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Refreshed on every pre-draw pass of the PDF view.
     */
    private int pdfMeasuredWidth;
    private Uri logoUri;
    private ProgressDialog progressDialog;
    /**
     * Sent back to the caller as the AddLogoType extra by exit().
     */
    private int addLogoType=0;
    /**
     * Defaults to 4 and is replaced by the addlogo_index extra when the intent has extras;
     * Bundle.getInt gives 0 if that key is absent. The value 5 turns on the preview analytics
     * events, writes currentCompany_logoPath when saving, and keeps the change button visible in
     * the isSIKP_PDF flow.
     */
    private int addLogoIndex = 4;

    //请求相机
    private ActivityResultLauncher<Intent> cameraResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {

                    if(result==null){return;}
                    if (result.getResultCode() == RESULT_OK) {
                        if( result.getData()==null){return;}
                        // Writes 5 under the image preference before moving on to cropping.
                        prefsEditor.putInt("image", 5).commit();

                        // Falls back to the company-id name so that the File constructors below
                        // never get a null child name.
                        if (logoFileName == null) {
                            logoFileName = prefs.getString("currentCompany_DBID", "") + ".png";
                        }
                        // The camera output in the original-image folder becomes the crop input,
                        // and the crop writes to the same file name in the logo folder; for
                        // company id 42, both files are 42.png.
                        File saveFile = new File(originalImageFolder, logoFileName);
                        File logoFile = new File(logoFolder, logoFileName);
                        Intent newIntent = new Intent(activity, CropActivity.class);
                        newIntent.setData(Uri.fromFile(saveFile));
                        newIntent.putExtra("photo_path", logoFile.getAbsolutePath());
                        newIntent.putExtra("activity_source", 2);
                        newIntent.putExtra("source_type", 2);
                        cropResultLauncher.launch(newIntent);
                    }
                }
            });
    //请求相册
    private ActivityResultLauncher<Intent> galleryResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result == null) {return;}
                    if (result.getResultCode() == RESULT_OK) {
                        if (result.getData() == null) {return;}
                        try {
                            // The crop writes to this file in the logo folder, and the gallery
                            // item's Uri is the crop input; a null logoFileName makes this
                            // constructor throw NullPointerException, which the catch below
                            // absorbs so nothing is launched.
                            File localPath = new File(logoFolder, logoFileName);

                            prefsEditor.putInt("editcompany_or_navigation", 4).commit();
                            prefsEditor.putInt("image", 5).commit();

                            Intent intent = new Intent(activity, CropActivity.class);
                            intent.setData(result.getData().getData());
                            intent.putExtra("photo_path", localPath.getAbsolutePath());
                            intent.putExtra("activity_source", 2);
                            intent.putExtra("source_type", 2);
                            cropResultLauncher.launch(intent);

                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

    /*裁剪图片后回调来保存*/
    private ActivityResultLauncher<Intent> cropResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if(result==null){return;}
            if (result.getResultCode() == RESULT_OK) {
                if(result.getData()==null){return;}
                // The returned intent's data is not used; the logo is read back from the known
                // path where the crop was told to write.
                logoUri = Uri.fromFile(new File(logoFolder,logoFileName));

                try {
                    if (logoUri != null) {
                        // Saving before decoding means the company record points at the new file
                        // even if opening the stream below throws FileNotFoundException.
                        saveLogoToCompany();
                        Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(logoUri));
                        dragLogoView.setIsFirst(true);
                        dragLogoView.setmDrawable(new BitmapDrawable(bitmap));
                        dragLogoView.invalidate();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    });

    @Override
    protected void onResume() {
        super.onResume();
        // Handles the isDesignCustomLogo flag only outside the isSIKP_PDF flow, and clears it
        // right away so the reload happens once for each time the flag is set.
        if(prefs.getBoolean("isDesignCustomLogo",false) && !prefs.getBoolean("isSIKP_PDF",false)){
            prefsEditor.putBoolean("isDesignCustomLogo",false).commit();
            try {
                File bitmap = new File(logoFolder,logoFileName);
                // An existing logo file takes over as logoUri; otherwise whatever logoUri already
                // held is used, and nothing happens if it is still null.
                if(bitmap.exists()){
                    logoUri=Uri.fromFile(bitmap);
                }
                if (logoUri != null) {
                    Bitmap logoBitmap=BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(logoUri));
                    app.setSyncRunning(true);
                    dragLogoView.setIsFirst(true);
                    dragLogoView.setmDrawable(new BitmapDrawable(logoBitmap));
                    dragLogoView.invalidate();
                    saveLogoToCompany();
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    @SuppressLint({"WrongCall"})
    private void startPreviewRender() {
        showProgressDialog("", activity.getResources()
                .getString(R.string.textview_loading));
        new Thread(previewRenderTask).start();
    }

    /**
     * Created while the activity object is constructed, so it handles messages on the main thread
     * even when the render thread sends them.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @SuppressLint("WrongCall")
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 100:
                    hideProgressDialog();
                    break;
                case 101:
                    // Loads whatever file path is stored under the preview_pdf_path preference.
                    pdfRenderTask = pdfView.fromFile(new File(prefs.getString("preview_pdf_path", "")));
                    // The dialog is dismissed only after the PDF view reports the document loaded,
                    // by posting message 100 back to this same handler.
                    pdfRenderTask.onLoad(new PageChangeListener() {
                        @Override
                        public void onRendered(int page) {
                            Message message = new Message();
                            message.what = 100;
                            handler.sendMessage(message);
                        }
                    });
                    // Finishes the configurator chain, attaches a PdfPageScrollHandler bound to
                    // pdfView, and starts loading.
                    pdfRenderTask.a(0).c(true).k(false).d(new PdfPageScrollHandler(pdfView)).b(false).load();
                    break;
            }
        }
    };
    /**
     * Needs a non-null logoUri, because its path becomes the company's local image path. The
     * record is stamped with the current access date and time, marked with update tag 1, written
     * to the database and passed to SyncManager for upload. Nothing happens when the application
     * has no current company.
     */
    private void saveLogoToCompany() {
        if (app.getCompanyDao() != null) {
            CompanyDao companyDao = app.getCompanyDao();

            companyDao.setImageInLocalpath(logoUri.getPath());
            companyDao.setAccessDate(AppUtils.formatDate(new Date()));
            companyDao.setAccessDatetime(System.currentTimeMillis());
            companyDao.setUpdataTag(1);
            app.getDatabaseAccess().updateCompany(companyDao);


            SyncManager.uploadCompany(companyDao, app, prefs);

            // Only in flow 5 is the new path also copied to currentCompany_logoPath; an empty
            // string is stored when the company has no path.
            if (addLogoIndex == 5) {
                if (companyDao.getImageInLocalpath() != null) {
                    prefsEditor.putString("currentCompany_logoPath", companyDao.getImageInLocalpath());
                } else {
                    prefsEditor.putString("currentCompany_logoPath", "");
                }
                prefsEditor.commit();
            }
        }
    }

    /**
     * Picks the preview generator from the saved default style. An unrecognised style generates
     * nothing but still sends message 101, so the previous preview file is loaded. Any exception
     * sends 100 instead, so the dialog never stays open.
     */
    private Runnable previewRenderTask = new Runnable() {
        @SuppressLint("WrongCall")
        @Override
        public void run() {
            try {
                if ("CLASSIC".equals(defaultStyle)) {
                    ClassicStylePreview classicPreview = new ClassicStylePreview(activity, app, true);
                    classicPreview.generatePdf(activity);
                } else if ("TYPEWRITER".equals(defaultStyle)) {
                    InvoicePdfGenerator typePreview = new InvoicePdfGenerator(activity, app, true);
                    typePreview.generatePdf(activity);
                } else if ("SQUARES".equals(defaultStyle)) {
                    InvoicePdfWriter2 squarePreview = new InvoicePdfWriter2(activity, app, true);
                    squarePreview.generatePdf(activity);
                } else if ("LINES".equals(defaultStyle)) {
                    InvoicePdfWriter linePreview = new InvoicePdfWriter(activity, app, true);
                    // The LINES writer is driven through generate rather than generatePdf.
                    linePreview.generate(activity);
                } else if ("SIMPLE".equals(defaultStyle)) {
                    InvoicePdfGenerator2 blankPreview = new InvoicePdfGenerator2(activity, app, true);
                    blankPreview.generatePdf(activity);
                }
                Message message = new Message();
                message.what = 101;
                handler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(100);
            }
        }
    };

     private void exit() {
        // The caller receives addLogoType under the AddLogoType extra, together with RESULT_OK.
        Intent intent=new Intent();
        intent.putExtra("AddLogoType",addLogoType);
        setResult(RESULT_OK, intent);
        finish();
    }
    private void initView() {
         invoiceType = prefs.getString("invoiceType","");
        // A single params object that the preview button reuses, switching the PDF view's top
        // margin between 56dp while previewing and 200dp while editing.
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backButton = (ImageView) findViewById(R.id.addcompany_logo_back);
        changeLogoButton = (ImageView) findViewById(R.id.addcompany_logo_changelogo);
        removeLogoButton = (ImageView) findViewById(R.id.addcompany_logo_removelogo);
        logoContainer = (RelativeLayout) findViewById(R.id.addcompany_logo_relativelayout);
        changeRemoveLayout = (LinearLayout) findViewById(R.id.changeandremove_logo_layout);
        gestureLayout = (RelativeLayout) findViewById(R.id.addcompany_logo_gesturelayout);
        backgroundLayout = (LinearLayout) findViewById(R.id.addcompany_logo_backgroudlayout);
        previewButton = (ImageView) findViewById(R.id.addcompany_logo_previewbtn);
        nextButton = (ImageView) findViewById(R.id.addcompany_logo_nextbtn);
        nextText = (TextView) findViewById(R.id.addcompany_logo_nexttext);
        pdfView = (PDFView) findViewById(R.id.pdfview_addlogo);
        pdfView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                pdfMeasuredWidth = pdfView.getMeasuredWidth();
                return true;
            }
        });
        // Looks up the template for the current setting id; it may be null, and the show-logo
        // logic below allows for that.
        templateDao = app.getDatabaseAccess().getTemplateBySettingId(prefs.getString("currentSetting_DBID", ""));
        pdfView.setIsTopCanves(true);

        dragLogoView = new DragImageView(activity, prefsEditor, prefs, app, templateDao);
        // The stored logo is loaded asynchronously into the drag view, and only when the stored
        // path names an existing file.
        if (new File(prefs.getString("currentCompany_logoPath", "")).exists()) {
            try {
               new BitmapLoader().loadImageAsync(null, dragLogoView, prefs.getString("currentCompany_logoPath", ""), 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        logoContainer.addView(dragLogoView);
        // When there is no template or its flag is null, isShowLogo keeps the preference value
        // read in onCreate.
        if (templateDao != null && templateDao.getIsshowLogo() != null)
            if (templateDao.getIsshowLogo() == 1) {
                isShowLogo=true;
            }else {
                isShowLogo=false;
            }
        if (!isShowLogo) {
            removeLogoButton.setBackgroundResource(R.drawable.btn_add_selector);
            dragLogoView.setVisibility(View.GONE);
        } else {
            removeLogoButton.setBackgroundResource(R.drawable.btn_cancle_selector);
            dragLogoView.setVisibility(View.VISIBLE);
        }
        backButton.setOnClickListener(activity);
        changeLogoButton.setOnClickListener(activity);
        removeLogoButton.setOnClickListener(activity);
        nextButton.setOnClickListener(activity);
        // Holding the preview button shows the full PDF preview; releasing restores the editor
        previewButton.setOnTouchListener(new View.OnTouchListener() {
            // Records whether the finger has left the button. Pressing, dragging off and releasing
            // leaves the preview open. The next press finds outside true, resets it and skips
            // hiding, so releasing inside then restores the editor.
            private boolean outside = false;

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    float x = event.getX();
                    float y = event.getY();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            previewButton.setImageDrawable(getResources().getDrawable(R.drawable.ms_bottom_preview_s));
                            if (prefs.getBoolean("isSIKP_PDF", false)) {
                                AnalyticsTracker.getInstance().trackGsAbi(app.getApplicationContext(),
                                        "_ABI_LOGO_PREVIEW");
                            }
                            if (addLogoIndex == 5) {
                                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,
                                        "_PREVIEW_LOGO_PREVIEW");
                            }
                            if (outside) {
                                outside = false;
                                break;
                            }
                            changeRemoveLayout.setVisibility(View.GONE);
                            gestureLayout.setVisibility(View.GONE);
                            backgroundLayout.setVisibility(View.GONE);
                            nextButton.setVisibility(View.INVISIBLE);
                            nextText.setVisibility(View.INVISIBLE);

                            // Moves the PDF up under the toolbar; at density 2.0, dip2px(56) gives
                            // (int)(112 + 0.5) = 112 px.
                            layoutParams.setMargins(dip2px(0), dip2px(56), dip2px(0), dip2px(0));
                            pdfView.setLayoutParams(layoutParams);
                            dragLogoView.moveUp();
                            dragLogoView.invalidate();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Event coordinates are relative to the button, so anything below zero
                            // or beyond its width or height counts as outside.
                            if (x > previewButton.getWidth() || y > previewButton.getHeight() || x < 0 || y < 0) {
                                outside = true;
                            } else {
                                outside = false;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            previewButton.setImageDrawable(getResources().getDrawable(R.drawable.ms_bottom_preview_n));
                            if (!outside) {
                                backgroundLayout.setVisibility(View.VISIBLE);
                                changeRemoveLayout.setVisibility(View.VISIBLE);
                                gestureLayout.setVisibility(View.VISIBLE);
                                nextButton.setVisibility(View.VISIBLE);
                                nextText.setVisibility(View.VISIBLE);

                                layoutParams.setMargins(dip2px(0), dip2px(200), dip2px(0), dip2px(0));
                                pdfView.setLayoutParams(layoutParams);
                                dragLogoView.moveDown();
                                dragLogoView.invalidate();
                            }
                            break;
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // Consuming every event keeps the button receiving the MOVE and UP events for the
                // whole gesture.
                return true;
            }
        });
        // In the isSIKP_PDF flow the change-logo button is hidden unless the screen was opened
        // with index 5.
        if (prefs.getBoolean("isSIKP_PDF", false)) {
            if (addLogoIndex != 5) {
                changeLogoButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the logo and original-image paths under the app's storage root and creates each
     * folder only when it is missing; the launchers use these folders as file parents.
     */
    private void makefolder() {
        // 获取目录
        logoFolderPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/logo/";
        originalImageFolderPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto/InvoiceOriginalImage";

        logoFolder = new File(logoFolderPath);
        if (!logoFolder.exists()) {
            logoFolder.mkdirs();
        }

        originalImageFolder = new File(originalImageFolderPath);
        if (!originalImageFolder.exists()) {
            originalImageFolder.mkdirs();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The exit transition is applied before super.onCreate, and finish() applies the matching
        // enter transition.
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        activity = this;
        MyApplication.activityStack.add(activity);
        app = (MyApplication) activity.getApplication();
        app.setCurrentActivity(activity);
        displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // addLogoIndex must be read before initView, which checks it to decide whether the change
        // button stays visible.
        if (getIntent().getExtras() != null) {
            addLogoIndex = getIntent().getExtras().getInt("addlogo_index");
        }
        if (!prefs.getBoolean("isPad", false)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_addcompany_logo);
        AppUtils.setStatusBarColor(activity,ContextCompat.getColor(activity,R.color.color_ffEDEDED));
        defaultStyle = prefs.getString("setting_defaultstyle", "CLASSIC");

        isShowLogo = prefs.getBoolean("is_showLogo", true);
        // default_isshow_logo is always reset to true each time this screen opens.
        prefsEditor.putBoolean("default_isshow_logo", true);
        prefsEditor.commit();
        // Without external storage only a toast is shown, and the logo folders are not created.
        if (AppUtils.isExternalStorageAvailable()) {
            makefolder();
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.textview_toastnosdcard), Toast.LENGTH_SHORT).show();
        }
        initView();
        // Rendering starts only after initView, because the handler needs pdfView to be bound.
        startPreviewRender();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the transition replaces the default one for this exit.
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addcompany_logo_removelogo:

                // The button toggles on the logo view's current visibility, and the new state is
                // saved as is_showLogo so that the choice persists.
                if (dragLogoView.getVisibility() == View.VISIBLE) {
                    prefsEditor.putBoolean("is_showLogo", false);
                    prefsEditor.commit();
                    dragLogoView.setVisibility(View.GONE);
                    removeLogoButton.setBackgroundResource(R.drawable.btn_add_selector);
                } else {
                    prefsEditor.putBoolean("is_showLogo", true);
                    prefsEditor.commit();
                    dragLogoView.setVisibility(View.VISIBLE);
                    removeLogoButton.setBackgroundResource(R.drawable.btn_cancle_selector);
                }

                break;
            case R.id.addcompany_logo_back:

                if (addLogoIndex == 5) {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(),invoiceType,
                            "_PREVIEW_LOGO_BACK");
                }
                exit();
                break;
            case R.id.addcompany_logo_nextbtn:

                // Called on the drag view before leaving so it can act on the logo's placement.
                dragLogoView.getBitmapMartix();
                // In the isSIKP_PDF flow, isDesignCustomLogo is set for onResume to handle and the
                // application's secondary activities are finished.
                if (prefs.getBoolean("isSIKP_PDF", false)) {
                    prefsEditor.putBoolean("isDesignCustomLogo", true);
                    prefsEditor.commit();
                    AnalyticsTracker.getInstance().trackGsAbi(app.getApplicationContext(),
                            "_ABI_LOGO_NEXT");
                    app.finishSecondaryActivities();
                }

                if (addLogoIndex == 5) {
                    AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType,
                            "_PREVIEW_LOGO_NEXT");
                }
                // Also closes the style screen when it has a live instance.
                if (DefulatStyleActivity.getInstance() != null) {
                    DefulatStyleActivity.getInstance().finish();
                }

                exit();
                break;
            case R.id.addcompany_logo_changelogo:

                // The file name is fixed per company, so a new logo overwrites the previous file
                // with the same name.
                logoFileName =  prefs.getString("currentCompany_DBID", "")+ ".png";
                app.setCameraCaller(1005);

                // Registers the camera action to run once permissions are granted; the dialog
                // below offers both the camera and the gallery launchers.
                setRequestPermissions(new RequestCallback() {
                    @Override
                    public void Request() {
                    InvoiceHelper.getInstance().openCameraForImage(
                            AddCompanyLogoActivity.this,
                            originalImageFolder,
                            logoFileName,
                            cameraResultLauncher
                    );
                    }});
                InvoiceHelper.getInstance().showPhotoSourceDialog(
                        activity,
                        "",
                        originalImageFolder,
                        logoFileName,
                        4,
                        prefs,
                        cameraResultLauncher,
                        galleryResultLauncher
                );

                break;
        }

    }

    /**
     * Converts dp to pixels with the display density, and adding 0.5 before truncating rounds
     * positive values to the nearest pixel.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    public void showProgressDialog(String title, String msg) {
        // Creates the dialog on the first call as indeterminate and not cancelable. Later calls
        // change the title and message only while it is showing; otherwise it is shown again with
        // its earlier text.
        if (progressDialog == null){
            progressDialog = ProgressDialog.show(activity, title, msg,
                    true, false);
        }else if (progressDialog.isShowing()){
            progressDialog.setTitle(title);
            progressDialog.setMessage(msg);
        }
        progressDialog.show();
    }

    public void hideProgressDialog() {
        // Safe to call when no dialog was ever created or when it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
