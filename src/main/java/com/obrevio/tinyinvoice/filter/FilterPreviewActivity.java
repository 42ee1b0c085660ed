/*
 * Shows a document page image, lets the user choose one of four looks (color, black-and-white,
 * original or grayscale) and writes the chosen result out as a JPEG. A background task decodes the
 * image named by the original_imagePath extra. When that finishes, listeners are attached and
 * black-and-white at strength 0 is applied as the starting look. Every filter is computed from
 * sourceBitmap, and its result becomes currentBitmap. canApplyFilter blocks new filter requests
 * from the moment one starts until its result is shown. Saving writes currentBitmap to the
 * imagePath extra, sets RESULT_OK and finishes; discarding asks for confirmation first.
 */
package com.obrevio.tinyinvoice.filter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.BaseActivity;
import com.obrevio.tinyinvoice.activity.MyApplication;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;

import app.util.AppLog;
import app.util.BitmapUtils;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.InvoiceFiles;

import imaging.SyncHelper;

public class FilterPreviewActivity extends BaseActivity implements View.OnClickListener {
    private MyApplication app;
    private FilterPreviewActivity activity;
    private ProgressDialog progressDialog;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    // 根布局
    private RelativeLayout rootLayout;

    // 图片预览
    private ImageViewTouch previewImage;

    // 标题栏
    private Toolbar toolbar;
    private TextView cancelLabel;
    private TextView doneLabel;

    // 底部按钮布局
    private LinearLayout editDetailLayout;

    // 滤镜SeekBar布局
    private RelativeLayout seekbarLayout;
    private SeekBar filterSeekBar;

    // 滤镜按钮
    private LinearLayout colorLayout;
    private LinearLayout bwLayout;
    private LinearLayout photoLayout;
    private LinearLayout grayscaleLayout;

    private ImageView colorIcon;
    private ImageView bwIcon;
    private ImageView photoIcon;
    private ImageView grayscaleIcon;

    private ImageView[] filterIcons;

    // 滤镜详情布局
    private LinearLayout filterDetailLayout;

    // 滤镜下划线
    private TextView colorLine;
    private TextView bwLine;
    private TextView photoLine;
    private TextView grayscaleLine;

    private TextView[] lineViews;

    // 滤镜SeekBar点
    private TextView point1;
    private TextView point2;
    private TextView point3;
    private TextView point4;
    private TextView point5;

    private TextView[] pointViews;

    // 滤镜SeekBar文字
    private TextView seekbarLabel1;
    private TextView seekbarLabel2;
    private TextView seekbarLabel3;
    private TextView seekbarLabel4;
    private TextView seekbarLabel5;

    private TextView[] seekbarLabels;

    // 数据
    private String imagePath;
    /**
     * Paths come from the launching Intent: originalImagePath is decoded for display and
     * filtering, while imagePath is only used as the save destination.
     */
    private String originalImagePath;
    /**
     * Assigned only by LoadImageTask and read by every filter, so filters never stack on each
     * other's output.
     */
    private Bitmap sourceBitmap;
    /**
     * The last bitmap shown in the preview; it stays null until the first filter result is
     * displayed, and SaveImageTask writes exactly this bitmap.
     */
    private Bitmap currentBitmap;
    /**
     * Chooses between SyncHelper.applyBlackWhite and applyColor in applyFilter; the color and
     * black-and-white handlers set it before filtering.
     */
    private boolean isBlackAndWhite;
    private String defaultPageSize = "A4";
    private String label;
    /**
     * Cleared by each handler before a filter starts and set again only in showBitmap, so taps or
     * seekbar moves during a run are ignored.
     */
    private boolean canApplyFilter = true;

    /**
     * Tag of the last view routed to onClick and the coordinates of the last ACTION_DOWN, both
     * recorded but not read in this class.
     */
    String clickedTag;
    int touchX;
    int touchY;
    /**
     * Static, so it is shared by every instance; onDestroy recycles it and sets it to null.
     */
    public static Bitmap previewBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        app = (MyApplication) this.getApplication();
        // Registers this screen in the application's shared activity stack.
        com.obrevio.tinyinvoice.activity.MyApplication.activityStack.add(this);
        prefs = activity.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        AppUtils.setStatusBarColor(this, this.getColor(R.color.color_ffEDEDED));       // 设置状态栏
        // Phones are locked to portrait; tablets (the isPad preference) keep free rotation and pan
        // the window when the soft keyboard opens.
        boolean isPad = prefs.getBoolean("isPad", false);
        if (!isPad) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        setContentView(R.layout.activity_camera_preview);
        // imagePath receives the saved JPEG and original_imagePath is the file decoded for
        // preview.
        Intent intent = getIntent();
        if (intent != null) {
            imagePath = intent.getStringExtra("imagePath");// 编辑的图片路径
            originalImagePath = intent.getStringExtra("original_imagePath");
        } else {
            this.finish();
        }
        initView();
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed so later getIntent calls return this new Intent instead of the one
        // that first started the activity.
        this.setIntent(intent);
        if (!getIntent().getBooleanExtra("UPDATE", false) && !getIntent().getBooleanExtra("DELETE", false)) {
            try {
                getIntent().getParcelableArrayListExtra("ADD_PAGE_PATH");
            } catch (Exception e) {
                String message = "添加图片出现异常:" + e.toString();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        rootLayout = findViewById(R.id.rl_preview);

        previewImage = findViewById(R.id.vp_preview_test);

        toolbar = findViewById(R.id.tb_preview);
        cancelLabel = findViewById(R.id.tv_cancel);
        doneLabel = findViewById(R.id.tv_done);

        editDetailLayout = findViewById(R.id.ll_preview_edit_detail);

        seekbarLayout = findViewById(R.id.ll_filter_seekbar);
        filterSeekBar = findViewById(R.id.sb_filter_seekbar);

        colorLayout = findViewById(R.id.ll_preview_color);
        bwLayout = findViewById(R.id.ll_preview_bw);
        photoLayout = findViewById(R.id.ll_preview_photo);
        grayscaleLayout = findViewById(R.id.ll_preview_grayscale);

        colorIcon = findViewById(R.id.iv_preview_color);
        bwIcon = findViewById(R.id.iv_preview_bw);
        photoIcon = findViewById(R.id.iv_preview_photo);
        grayscaleIcon = findViewById(R.id.iv_preview_grayscale);

        filterDetailLayout = findViewById(R.id.ll_preview_filter_detail);

        colorLine = findViewById(R.id.color_line);
        bwLine = findViewById(R.id.bw_line);
        photoLine = findViewById(R.id.photo_line);
        grayscaleLine = findViewById(R.id.grayscale_line);

        point1 = findViewById(R.id.point_1);
        point2 = findViewById(R.id.point_2);
        point3 = findViewById(R.id.point_3);
        point4 = findViewById(R.id.point_4);
        point5 = findViewById(R.id.point_5);

        seekbarLabel1 = findViewById(R.id.tv_filter_seekbar_1);
        seekbarLabel2 = findViewById(R.id.tv_filter_seekbar_2);
        seekbarLabel3 = findViewById(R.id.tv_filter_seekbar_3);
        seekbarLabel4 = findViewById(R.id.tv_filter_seekbar_4);
        seekbarLabel5 = findViewById(R.id.tv_filter_seekbar_5);
    }

    /**
     * The load task's onPostExecute runs on the main thread only after this method returns, so the
     * view arrays built below already exist when setupListeners and selectFilterIcon use them.
     */
    private void initData() {
        // 为图片进行预览
        new LoadImageTask().execute();

        // 为四个滤镜图标进行赋值，方便调用
        filterIcons = new ImageView[]{colorIcon, bwIcon, photoIcon, grayscaleIcon};
        // The index order (0 color, 1 black-and-white, 2 original, 3 grayscale) must match the
        // numbers passed to selectFilterIcon by the click handlers.
        lineViews = new TextView[]{colorLine, bwLine, photoLine, grayscaleLine};
        // There are five seekbar points and five labels, and updateSeekbarLabels indexes both with
        // progress + 2.
        pointViews = new TextView[]{point1, point2, point3, point4, point5};
        seekbarLabels = new TextView[]{seekbarLabel1, seekbarLabel2, seekbarLabel3, seekbarLabel4, seekbarLabel5};

        // The strength seekbar stays hidden until the image is decoded; setupListeners makes it
        // visible.
        seekbarLayout.setVisibility(View.GONE);
    }

    /**
     * Decodes the source image off the main thread, then wires up the screen on the main thread.
     */
    class LoadImageTask extends AsyncTask{

        @Override
        protected Object doInBackground(Object[] objects) {
            if (!this.isCancelled()) {
                AppLog.logDebug("original_imagePath:"+ originalImagePath);
                // This runs on a worker thread; the result is only read back in onPostExecute,
                // which runs on the main thread after this returns.
                sourceBitmap = BitmapUtils.decodeBitmap(originalImagePath, false);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // If decoding fails, finish() is called and setData and setupListeners are skipped.
            if (sourceBitmap == null) {
                AppLog.logDebug("onPostExecute:");
                finish();
                return;
            }
            // Listeners are attached only after sourceBitmap exists, so no filter can run on a
            // null source.
            setData();
            setupListeners();
            hideProgressDialog();
        }
    }

    private void setData() {

    }

    /**
     * Writes the current result to disk and closes the screen.
     */
    class SaveImageTask extends AsyncTask{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Starts the application's network helper when one is provided; otherwise the save
            // goes ahead with only a log line.
            if (app.getNetworkHelper() != null) {
                app.getNetworkHelper().start();
            }
            else {
                AppLog.logDebug("AsyncTaskSaveAsyncTaskSave");
            }
            // Writes to the imagePath destination, not to originalImagePath, which stays the file
            // that a later load decodes.
            InvoiceFiles.saveBitmapAsJpeg(currentBitmap, new File(imagePath));
            hideProgressDialog();
            Intent intent = new Intent();
            // Returns RESULT_OK with an empty Intent, so the caller learns only that the save
            // finished and must reread the file at imagePath itself.
            setResult(RESULT_OK,intent);
            finish();

            return null;
        }


    }

    // 为按钮、SeekBar设置监听
    private void setupListeners() {
        // Clicks on the root layout go to onClick, which only records the clicked view's tag.
        rootLayout.setOnClickListener(this);

        toolbar.setNavigationOnClickListener(this::onBackClicked);
        cancelLabel.setOnClickListener(this::confirmDiscard);
        doneLabel.setOnClickListener(this::onSaveClicked);

        colorLayout.setOnClickListener(this::onColorClicked);
        bwLayout.setOnClickListener(this::onBwClicked);
        photoLayout.setOnClickListener(this::onPhotoClicked);
        grayscaleLayout.setOnClickListener(this::onGrayscaleClicked);

        filterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress to a point index. For example, progress 0 gives index 2 (the
                // middle point) and progress 1 gives index 3; any index outside 0..4 hides all
                // five labels.
                updateSeekbarLabels(progress + 2);      // 更新SeekBar上面的文字提示
                // fromUser is false for the setProgress(0) calls in the handlers, so resetting the
                // bar does not run the filter a second time.
                if (fromUser && canApplyFilter) {
                    canApplyFilter = false;
                    applyFilter(progress, -1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The starting look is black-and-white (icon index 1) at strength 0, with the seekbar
        // reset and shown.
        canApplyFilter = false;
        isBlackAndWhite = true;
        selectFilterIcon(1);
        applyFilter(0, -1);
        filterSeekBar.setProgress(0);
        seekbarLayout.setVisibility(View.VISIBLE);
        filterDetailLayout.invalidate();
    }

    // 滤镜按钮点击事件
    private void onColorClicked(View view) {
        // 颜色滤镜
        if (!colorIcon.isSelected() && canApplyFilter) {
            colorLine.setVisibility(View.VISIBLE);
            colorLine.setVisibility(View.VISIBLE);
            // Ignored while color is already selected or another filter is still running;
            // otherwise the screen switches to color mode at strength 0.
            canApplyFilter = false;
            isBlackAndWhite = false;
            selectFilterIcon(0);
            applyFilter(0, -1);                     // color滤镜
            filterSeekBar.setProgress(0);       // 每次应用color滤镜之后，滤镜SeekBar位置变为0（即对应代码：2）
            seekbarLayout.setVisibility(View.VISIBLE);
            filterDetailLayout.invalidate();
        }
    }

    /**
     * Same flow as onColorClicked, but it sets black-and-white mode, which the seekbar then
     * adjusts.
     */
    private void onBwClicked(View view) {
        // 黑白滤镜
        if (!bwIcon.isSelected() && canApplyFilter) {
            canApplyFilter = false;
            isBlackAndWhite = true;
            selectFilterIcon(1);
            applyFilter(0, -1);                     // bw滤镜
            filterSeekBar.setProgress(0);       // 每次应用bw滤镜之后，滤镜SeekBar位置变为0（即对应代码：2）
            seekbarLayout.setVisibility(View.VISIBLE);
            filterDetailLayout.invalidate();
        }
    }

    /**
     * Shows sourceBitmap unchanged. The seekbar is hidden because the original has no strength
     * steps, and showBitmap closes the dialog and reopens the gate.
     */
    private void onPhotoClicked(View view) {
        // 原图
        if (!photoIcon.isSelected() && canApplyFilter) {
            canApplyFilter = false;
            seekbarLayout.setVisibility(View.GONE);
            showProgressDialog("", this.getResources().getString(R.string.textview_processing));
            selectFilterIcon(2);
            displayResult(0, sourceBitmap);
        }
    }

    /**
     * Grayscale goes through GPUImage instead of SyncHelper; applyGpuFilter also hides the
     * seekbar.
     */
    private void onGrayscaleClicked(View view) {
        // 灰度滤镜
        if ((!grayscaleIcon.isSelected()) && canApplyFilter) {
            canApplyFilter = false;
            showProgressDialog("", this.getResources().getString(R.string.textview_processing));
            selectFilterIcon(3);
            applyGpuFilter(-1);                     // grayscale滤镜
        }

    }

    // 滤镜应用
    private void applyFilter(int factor, int index) {
        // The filter runs on the calling (main) thread, and showBitmap closes this dialog when the
        // result arrives.
        showProgressDialog("", this.getResources().getString(R.string.textview_processing));
        SyncHelper.BlurSize templatemode;
        // factor selects the BlurSize: -2 gives BLURSIZE_2M, -1 gives BLURSIZE_1M, 1 gives
        // BLURSIZE_1 and 2 gives BLURSIZE_2, while 0 or any other value keeps BLURSIZE_BASE. For
        // example, seekbar progress 2 reaches here as factor 2 and selects BLURSIZE_2.
        templatemode = SyncHelper.BlurSize.BLURSIZE_BASE;
        templatemode.getValue();
        if (factor == -2) {
            templatemode = SyncHelper.BlurSize.BLURSIZE_2M;
            templatemode.getValue();
        } else if (factor == -1) {
            templatemode = SyncHelper.BlurSize.BLURSIZE_1M;
            templatemode.getValue();
        } else if (factor == 0) {
            templatemode.getValue();
        } else if (factor == 1) {
            templatemode = SyncHelper.BlurSize.BLURSIZE_1;
            templatemode.getValue();
        } else if (factor == 2) {
            templatemode = SyncHelper.BlurSize.BLURSIZE_2;
            templatemode.getValue();
        }
        Bitmap nowbitmap;
        // Both branches filter sourceBitmap rather than currentBitmap, so moving the seekbar from
        // 2 back to 0 gives the same picture as a fresh strength-0 run.
        if (!isBlackAndWhite) {   // 颜色滤镜
            nowbitmap = SyncHelper.applyColor(this, templatemode, sourceBitmap);
        } else {                // 黑白滤镜
            nowbitmap = SyncHelper.applyBlackWhite(this, templatemode, sourceBitmap);
        }
        displayResult(index, nowbitmap);
    }

    /**
     * Builds a GPUImage over sourceBitmap, renders it once through a grayscale filter and waits
     * for the resulting bitmap before showing it.
     */
    private void applyGpuFilter(int index) {
        GPUImage aGPUImage = new GPUImage(this);
        aGPUImage.setImage(sourceBitmap);
//      灰度
        aGPUImage.setFilter(new GPUImageGrayscaleFilter());
        Bitmap nowbitmap = aGPUImage.getBitmapWithFilterApplied();
        displayResult(index, nowbitmap);
        seekbarLayout.setVisibility(View.GONE);
    }

    /**
     * A null result is dropped and leaves the preview, currentBitmap and the progress dialog
     * unchanged.
     */
    private void displayResult(int index, Bitmap resultBitmap) {
        if (resultBitmap != null) {
            showBitmap(resultBitmap, label);
        }
    }

    /**
     * Sets canApplyFilter back to true, keeps the bitmap as the one to save, shows it with zoom
     * limits of 1x to 3x, and closes the progress dialog.
     */
    private void showBitmap(Bitmap bit, String filter) {
        canApplyFilter = true;
        currentBitmap = bit;
        previewImage.setImageBitmap(currentBitmap, null, 1.0f, 3.0f);
        AppLog.logDebug("DisplayType:" + previewImage.getDisplayType());
        AppLog.logDebug("Scale:" + previewImage.getScale());
        AppLog.logDebug("MaxScale:" + previewImage.getMaxScale());
        AppLog.logDebug("MinScale:" + previewImage.getMinScale());
        hideProgressDialog();
    }

    // 确认丢弃
    private void confirmDiscard(View view) {
        // The callback finishes this activity only when the user confirms; a cancelled dialog
        // leaves the edit in place.
        DialogUtils.getInstance().showDeleteConfirmDialog(activity, new ActivityCloseCallback(this));
    }

    /**
     * The first call creates an indeterminate, non-cancelable dialog. Later calls change the text
     * only while the dialog is showing, so a hidden dialog is shown again with its previous text.
     */
    public void showProgressDialog(String title, String progressMessage) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(activity, title, progressMessage, true, false);
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(progressMessage);
        }
        progressDialog.show();
    }

    public void hideProgressDialog() {
        // Skips the dismiss while the activity is finishing, for example after SaveImageTask has
        // called finish.
        if (!activity.isFinishing()) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

        }
    }


    // 保存图片
    private void onSaveClicked(View view) {
        // currentBitmap is null only until the first filter result is shown, and that only happens
        // if the image was decoded.
        if (currentBitmap!=null){
            new SaveImageTask().execute();
        }
        else {
            Toast.makeText(activity,"Save failed, please crop again",Toast.LENGTH_LONG).show();
        }
    }

    // 将SeekBar中各点上的label做属性更新
    private void updateSeekbarLabels(int x) {
        // Exactly one point is swapped for its text label, namely the one at index x; all other
        // points show their dot.
        for (int i = 0; i < pointViews.length; i++) {
            if (i == x) {
                seekbarLabels[i].setVisibility(View.VISIBLE);
                pointViews[i].setVisibility(View.INVISIBLE);
            } else {
                seekbarLabels[i].setVisibility(View.INVISIBLE);
                pointViews[i].setVisibility(View.VISIBLE);
            }
        }
    }

    // 点击其中一个滤镜图标之后，该图标改变颜色，原先选中的图标恢复
    private void selectFilterIcon(int x) {
        // Marks the icon at index x as selected and shows its underline, and clears the other
        // three. A value outside 0..3 deselects all four.
        for (int i = 0; i < filterIcons.length; i++) {
            if (i == x) {
                filterIcons[i].setSelected(true);
                lineViews[i].setVisibility(View.VISIBLE);
            } else {
                filterIcons[i].setSelected(false);
                lineViews[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Records where each touch starts before the event reaches child views; dispatch itself is
        // left unchanged.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = (int) e.getX();
            touchY = (int) e.getY();
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    //  后退
    private void onBackClicked(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // rootLayout is the only view given this listener here. A tag that is not a String throws
        // ClassCastException, while a null tag is stored as null.
        clickedTag = (String)v.getTag();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // The static bitmap outlives this instance, so it is recycled here and then nulled so that
        // a later onDestroy does not recycle it twice.
        if(FilterPreviewActivity.previewBitmap!=null && !FilterPreviewActivity.previewBitmap.isRecycled()) {
            FilterPreviewActivity.previewBitmap.recycle();
            FilterPreviewActivity.previewBitmap = null;
        }
    }

}
