/*
 * Lets the user pick one of five invoice page layouts and one of eleven colour swatches, and shows
 * each layout as a rendered bitmap in a swiping gallery. onCreate reads the saved style and colour
 * from the "tinyinvoice" preferences and sizes the slider indicator. initView then lays out the
 * swatches, wires the listeners and chooses the starting page, and initData fills the adapter with
 * the five drawing views. Tapping a swatch stores the colour at once and rebuilds the gallery.
 * Tapping save stores the style of the current page, copies any changed style or colour into the
 * company's setting record and returns the page index. onActivityResult also takes a picked or
 * captured image through a crop screen and saves the result as the company logo.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.ViewPagerStyleGallery.ClipViewPager;
import com.obrevio.tinyinvoice.ViewPagerStyleGallery.RecyclingPagerAdapter;
import com.obrevio.tinyinvoice.ViewPagerStyleGallery.ScalePageTransformer;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.SettingDao;
import com.obrevio.tinyinvoice.view.DrawView_classic;
import com.obrevio.tinyinvoice.view.DrawView_lines;
import com.obrevio.tinyinvoice.view.DrawView_simple;
import com.obrevio.tinyinvoice.view.DrawView_squares;
import com.obrevio.tinyinvoice.view.DrawView_typewriter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import androidx.core.view.ViewCompat;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.InvoiceFiles;
import app.util.InvoiceHelper;
import app.util.SyncManager;

public class PDFChangeStyleActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {
    /**
     * Folder holding captured photos, set by makefolder; onActivityResult request 1 looks up the
     * photo file here. Stays null when makefolder did not run.
     */
    private static  File invoiceImageDir ;
    /**
     * Static reference set to the running screen in onCreate.
     */
    private static  PDFChangeStyleActivity instance = null;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private Uri imageUri;
    private ImageView slider;
    /**
     * File name joined to both the photo folder and the logo folder, so the captured photo and its
     * cropped logo share one name.
     */
    private static String photoName;
    private PageAdapter adapter;
    /**
     * Same object as this; used as the context and as the click listener for every button and
     * swatch.
     */
    private PDFChangeStyleActivity activity;
    /**
     * Display size in pixels, read in onCreate; on pads it is re-read by refreshLayout and
     * onConfigurationChanged after rotation.
     */
    private int screenWidth;
    private int screenHeight;
    private String logoDirPath;
    private File logoDir;
    private String invoiceImagePath;
    private ClipViewPager viewPager;
    private LinearLayout pageContainer;
    /**
     * The five drawing views in gallery order. A view's index equals the currentIndex value of its
     * style (0 CLASSIC, 1 TYPEWRITER, 2 SQUARES, 3 LINES, 4 SIMPLE).
     */
    private List<View> pageViews = new ArrayList<View>();
    private String defaultStyle;
    /**
     * Gallery page shown, 0 to 4. It starts from the saved style, follows onPageSelected and is
     * read when save is tapped.
     */
    private int currentIndex;
    private RelativeLayout.LayoutParams sliderParams;
    private LinearLayout.LayoutParams viewPagerParams;
    private static MyApplication app;
    /**
     * Layout params of the swatches; each swatch after the first is placed right of the one before
     * it, so they form one row.
     */
    private RelativeLayout.LayoutParams colorParams1;
    private RelativeLayout.LayoutParams colorParams2;
    private RelativeLayout.LayoutParams colorParams3;

    private RelativeLayout.LayoutParams colorParams4;

    private RelativeLayout.LayoutParams colorParams5;

    private RelativeLayout.LayoutParams colorParams6;

    private RelativeLayout.LayoutParams colorParams7;

    private RelativeLayout.LayoutParams colorParams8;

    private RelativeLayout.LayoutParams colorParams9;

    private RelativeLayout.LayoutParams colorParams10;

    private RelativeLayout.LayoutParams colorParams11;

    /**
     * Number of the selected swatch, 1 to 11, loaded from "DEFULAT_PDFCOLOR" with a default of 10.
     */
    private int selectedColor;
    /**
     * Each swatch gets its own Animation object from the same resource, so one swatch can grow
     * while another shrinks without the two sharing animation state.
     */
    private  Animation  colorAnim1;
    private  Animation  colorAnim2;
    private  Animation  colorAnim3;
    private  Animation  colorAnim4;
    private  Animation  colorAnim5;
    private  Animation  colorAnim6;
    private  Animation  colorAnim7;
    private  Animation  colorAnim8;
    private  Animation  colorAnim9;
    private  Animation  colorAnim10;
    private  Animation  colorAnim11;
    /**
     * Shrink animations, played on the swatch that loses the selection.
     */
    private  Animation  deselectAnim1;
    private  Animation  deselectAnim2;
    private  Animation  deselectAnim3;
    private  Animation  deselectAnim4;
    private  Animation  deselectAnim5;
    private  Animation  deselectAnim6;
    private  Animation  deselectAnim7;
    private  Animation  deselectAnim8;
    private  Animation  deselectAnim9;
    private  Animation  deselectAnim10;
    private  Animation  deselectAnim11;
    /**
     * Slider step in pixels for one gallery page, set by initSlider and used by onPageScrolled.
     */
    private int  pageWidth;
    private ImageView backButton;
    private TextView titleView;
    private ImageView saveButton;
    private TextView colorView1;
    private TextView colorView2;
    private TextView colorView3;
    private TextView colorView4;
    private TextView colorView5;
    private TextView colorView6;
    private TextView colorView7;
    private TextView colorView8;
    private TextView colorView9;
    private TextView colorView10;
    private TextView colorView11;
    /**
     * Single timer used to hide the slider 200 ms after a swipe settles.
     */
    private Timer timer;
    /**
     * Setting record for the current company; null when none was found, and then save skips the
     * database update.
     */
    SettingDao settingDao;
    /**
     * Style name chosen on save, compared with the stored record to decide whether to update and
     * upload it.
     */
    String selectedStyle="";
    /**
     * Bound to the thread that creates the activity and delivers messages to handleMessage below,
     * so the timer thread can change the slider through it.
     */
    private Handler handler = new Handler(this);


    /**
     * Fills the gallery once the adapter exists and jumps to currentIndex; initView calls it last
     * for that reason.
     */
    @SuppressLint("InflateParams")
    private void initData() {
        // Cleared first so a repeated call does not keep older drawing views.
        pageViews.clear();
        pageViews.add(new DrawView_classic(activity));
        pageViews.add(new DrawView_typewriter(activity));
        pageViews.add(new DrawView_squares(activity));
        pageViews.add(new DrawView_lines(activity));
        pageViews.add(new DrawView_simple(activity));
        // The limit equals the page count (5), so every page stays built and previews are not
        // rendered again on each swipe.
        viewPager.setOffscreenPageLimit(pageViews.size());
        adapter.setViews(pageViews);
        viewPager.setCurrentItem(currentIndex);
    }
    /**
     * Finds the views, sizes the swatch row and the pager, marks the stored colour, attaches the
     * listeners, creates the adapter and sets the starting page. It needs screenWidth,
     * screenHeight, prefs, selectedColor, defaultStyle and the slider from onCreate and
     * initSlider.
     */
    private void initView() {
        saveButton = findViewById(R.id.template_save);
        // Grow animations for the selected swatch; the matching shrink animations follow.
        colorAnim1 = AnimationUtils.loadAnimation(activity, R.anim.style_color_amplification);
        colorAnim2 = AnimationUtils.loadAnimation(activity, R.anim.style_color_amplification);
        colorAnim3 = AnimationUtils.loadAnimation(activity, R.anim.style_color_amplification);
        colorAnim4 = AnimationUtils.loadAnimation(activity, R.anim.style_color_amplification);
        colorAnim5 = AnimationUtils.loadAnimation(activity, R.anim.style_color_amplification);
        colorAnim6 = AnimationUtils.loadAnimation(activity, R.anim.style_color_amplification);
        colorAnim7 = AnimationUtils.loadAnimation(activity, R.anim.style_color_amplification);
        colorAnim8 = AnimationUtils.loadAnimation(activity, R.anim.style_color_amplification);
        colorAnim9 = AnimationUtils.loadAnimation(activity, R.anim.style_color_amplification);
        colorAnim10 = AnimationUtils.loadAnimation(activity, R.anim.style_color_amplification);
        colorAnim11 = AnimationUtils.loadAnimation(activity, R.anim.style_color_amplification);
        deselectAnim1 = AnimationUtils.loadAnimation(activity, R.anim.style_color_narrow);
        deselectAnim2 = AnimationUtils.loadAnimation(activity, R.anim.style_color_narrow);
        deselectAnim3 = AnimationUtils.loadAnimation(activity, R.anim.style_color_narrow);
        deselectAnim4 = AnimationUtils.loadAnimation(activity, R.anim.style_color_narrow);
        deselectAnim5 = AnimationUtils.loadAnimation(activity, R.anim.style_color_narrow);
        deselectAnim6 = AnimationUtils.loadAnimation(activity, R.anim.style_color_narrow);
        deselectAnim7= AnimationUtils.loadAnimation(activity, R.anim.style_color_narrow);
        deselectAnim8 = AnimationUtils.loadAnimation(activity, R.anim.style_color_narrow);
        deselectAnim9 = AnimationUtils.loadAnimation(activity, R.anim.style_color_narrow);
        deselectAnim10= AnimationUtils.loadAnimation(activity, R.anim.style_color_narrow);
        deselectAnim11 = AnimationUtils.loadAnimation(activity, R.anim.style_color_narrow);
        backButton = findViewById(R.id.template_back);
        titleView = findViewById(R.id.template_iamgename);
        viewPager = findViewById(R.id.viewpager);
        colorView1 = findViewById(R.id.defulatstlye_pdfcolor1);
        colorView2 = findViewById(R.id.defulatstlye_pdfcolor2);
        colorView3 = findViewById(R.id.defulatstlye_pdfcolor3);
        colorView4 = findViewById(R.id.defulatstlye_pdfcolor4);
        colorView5 = findViewById(R.id.defulatstlye_pdfcolor5);
        colorView6 = findViewById(R.id.defulatstlye_pdfcolor6);
        colorView7 = findViewById(R.id.defulatstlye_pdfcolor7);
        colorView8 = findViewById(R.id.defulatstlye_pdfcolor8);
        colorView9 = findViewById(R.id.defulatstlye_pdfcolor9);
        colorView10= findViewById(R.id.defulatstlye_pdfcolor10);
        colorView11 = findViewById(R.id.defulatstlye_pdfcolor11);


        // Pads use a fixed 50 x 30 dp swatch, while phones split the screen width among the eleven
        // swatches.
        if (prefs.getBoolean("isPad", false)  ){
            colorParams1 = new RelativeLayout.LayoutParams(dip2px(50),dip2px(30));
            colorParams1.addRule(RelativeLayout.CENTER_VERTICAL);
            colorView1.setLayoutParams(colorParams1);
            colorParams2 = new RelativeLayout.LayoutParams(dip2px(50),dip2px(30));
            colorParams2.addRule(RelativeLayout.RIGHT_OF, R.id.defulatstlye_pdfcolor1);
            colorParams2.addRule(RelativeLayout.CENTER_VERTICAL);
            colorView2.setLayoutParams(colorParams2);
            colorParams3 = new RelativeLayout.LayoutParams(dip2px(50),dip2px(30));
            colorParams3.addRule(RelativeLayout.RIGHT_OF, R.id.defulatstlye_pdfcolor2);
            colorParams3.addRule(RelativeLayout.CENTER_VERTICAL);
            colorView3.setLayoutParams(colorParams3);
            colorParams4 = new RelativeLayout.LayoutParams(dip2px(50),dip2px(30));
            colorParams4.addRule(RelativeLayout.RIGHT_OF, R.id.defulatstlye_pdfcolor3);
            colorParams4.addRule(RelativeLayout.CENTER_VERTICAL);
            colorView4.setLayoutParams(colorParams4);
            colorParams5 = new RelativeLayout.LayoutParams(dip2px(50),dip2px(30));
            colorParams5.addRule(RelativeLayout.RIGHT_OF, R.id.defulatstlye_pdfcolor4);
            colorParams5.addRule(RelativeLayout.CENTER_VERTICAL);
            colorView5.setLayoutParams(colorParams5);
            colorParams6 = new RelativeLayout.LayoutParams(dip2px(50),dip2px(30));
            colorParams6.addRule(RelativeLayout.RIGHT_OF, R.id.defulatstlye_pdfcolor5);
            colorParams6.addRule(RelativeLayout.CENTER_VERTICAL);
            colorView6.setLayoutParams(colorParams6);
            colorParams7 = new RelativeLayout.LayoutParams(dip2px(50),dip2px(30));
            colorParams7.addRule(RelativeLayout.RIGHT_OF, R.id.defulatstlye_pdfcolor6);
            colorParams7.addRule(RelativeLayout.CENTER_VERTICAL);
            colorView7.setLayoutParams(colorParams7);
            colorParams8 = new RelativeLayout.LayoutParams(dip2px(50),dip2px(30));
            colorParams8.addRule(RelativeLayout.RIGHT_OF, R.id.defulatstlye_pdfcolor7);
            colorParams8.addRule(RelativeLayout.CENTER_VERTICAL);
            colorView8.setLayoutParams(colorParams8);
            colorParams9 = new RelativeLayout.LayoutParams(dip2px(50),dip2px(30));
            colorParams9.addRule(RelativeLayout.RIGHT_OF, R.id.defulatstlye_pdfcolor8);
            colorParams9.addRule(RelativeLayout.CENTER_VERTICAL);
            colorView9.setLayoutParams(colorParams9);
            colorParams10 = new RelativeLayout.LayoutParams(dip2px(50),dip2px(30));
            colorParams10.addRule(RelativeLayout.RIGHT_OF, R.id.defulatstlye_pdfcolor9);
            colorParams10.addRule(RelativeLayout.CENTER_VERTICAL);
            colorView10.setLayoutParams(colorParams10);
            colorParams11 = new RelativeLayout.LayoutParams(dip2px(50),dip2px(30));
            colorParams11.addRule(RelativeLayout.RIGHT_OF, R.id.defulatstlye_pdfcolor10);
            colorParams11.addRule(RelativeLayout.CENTER_VERTICAL);
            colorView11.setLayoutParams(colorParams11);
        }else {
            // Width is screenWidth / 11 + 1. For 1080 px, 1080 / 11 = 98 plus 1 gives 99, and 11 ×
            // 99 = 1089, so integer division leaves no gap at the right edge.
            colorParams1 = new RelativeLayout.LayoutParams((screenWidth / 11) + 1,dip2px(30));
            colorParams1.addRule(RelativeLayout.CENTER_VERTICAL);
            colorView1.setLayoutParams(colorParams1);
            colorParams2 = new RelativeLayout.LayoutParams((screenWidth / 11) + 1,dip2px(30));
            colorParams2.addRule(RelativeLayout.RIGHT_OF, R.id.defulatstlye_pdfcolor1);
            colorParams2.addRule(RelativeLayout.CENTER_VERTICAL);
            colorView2.setLayoutParams(colorParams2);
            colorParams3 = new RelativeLayout.LayoutParams((screenWidth / 11) + 1,dip2px(30));
            colorParams3.addRule(RelativeLayout.RIGHT_OF, R.id.defulatstlye_pdfcolor2);
            colorParams3.addRule(RelativeLayout.CENTER_VERTICAL);
            colorView3.setLayoutParams(colorParams3);
            colorParams4 = new RelativeLayout.LayoutParams((screenWidth / 11) + 1,dip2px(30));
            colorParams4.addRule(RelativeLayout.RIGHT_OF, R.id.defulatstlye_pdfcolor3);
            colorParams4.addRule(RelativeLayout.CENTER_VERTICAL);
            colorView4.setLayoutParams(colorParams4);
            colorParams5 = new RelativeLayout.LayoutParams((screenWidth / 11) + 1,dip2px(30));
            colorParams5.addRule(RelativeLayout.RIGHT_OF, R.id.defulatstlye_pdfcolor4);
            colorParams5.addRule(RelativeLayout.CENTER_VERTICAL);
            colorView5.setLayoutParams(colorParams5);
            colorParams6 = new RelativeLayout.LayoutParams((screenWidth / 11) + 1,dip2px(30));
            colorParams6.addRule(RelativeLayout.RIGHT_OF, R.id.defulatstlye_pdfcolor5);
            colorParams6.addRule(RelativeLayout.CENTER_VERTICAL);
            colorView6.setLayoutParams(colorParams6);
            colorParams7 = new RelativeLayout.LayoutParams((screenWidth / 11) + 1,dip2px(30));
            colorParams7.addRule(RelativeLayout.RIGHT_OF, R.id.defulatstlye_pdfcolor6);
            colorParams7.addRule(RelativeLayout.CENTER_VERTICAL);
            colorView7.setLayoutParams(colorParams7);
            colorParams8 = new RelativeLayout.LayoutParams((screenWidth / 11) + 1,dip2px(30));
            colorParams8.addRule(RelativeLayout.RIGHT_OF, R.id.defulatstlye_pdfcolor7);
            colorParams8.addRule(RelativeLayout.CENTER_VERTICAL);
            colorView8.setLayoutParams(colorParams8);
            colorParams9 = new RelativeLayout.LayoutParams((screenWidth / 11) + 1,dip2px(30));
            colorParams9.addRule(RelativeLayout.RIGHT_OF, R.id.defulatstlye_pdfcolor8);
            colorParams9.addRule(RelativeLayout.CENTER_VERTICAL);
            colorView9.setLayoutParams(colorParams9);
            colorParams10 = new RelativeLayout.LayoutParams((screenWidth / 11) + 1,dip2px(30));
            colorParams10.addRule(RelativeLayout.RIGHT_OF, R.id.defulatstlye_pdfcolor9);
            colorParams10.addRule(RelativeLayout.CENTER_VERTICAL);
            colorView10.setLayoutParams(colorParams10);
            colorParams11 = new RelativeLayout.LayoutParams((screenWidth / 11) + 1,dip2px(30));
            colorParams11.addRule(RelativeLayout.RIGHT_OF, R.id.defulatstlye_pdfcolor10);
            colorParams11.addRule(RelativeLayout.CENTER_VERTICAL);
            colorView11.setLayoutParams(colorParams11);
        }

        // Brings the stored swatch to the front and plays its grow animation so the saved colour
        // appears selected on open. A value outside 1 to 11 leaves every swatch plain.
        switch (selectedColor){
            case 1:
                colorView1.bringToFront();
                colorView1.startAnimation(colorAnim1);
                break;
            case 2:
                colorView2.bringToFront();
                colorView2.startAnimation(colorAnim2);
                break;
            case 3:
                colorView3.bringToFront();
                colorView3.startAnimation(colorAnim3);
                break;
            case 4:
                colorView4.bringToFront();
                colorView4.startAnimation(colorAnim4);
                break;
            case 5:
                colorView5.bringToFront();
                colorView5.startAnimation(colorAnim5);
                break;
            case 6:
                colorView6.bringToFront();
                colorView6.startAnimation(colorAnim6);
                break;
            case 7:
                colorView7.bringToFront();
                colorView7.startAnimation(colorAnim7);
                break;
            case 8:
                colorView8.bringToFront();
                colorView8.startAnimation(colorAnim8);
                break;
            case 9:
                colorView9.bringToFront();
                colorView9.startAnimation(colorAnim9);
                break;
            case 10:
                colorView10.bringToFront();
                colorView10.startAnimation(colorAnim10);
                break;
            case 11:
                colorView11.bringToFront();
                colorView11.startAnimation(colorAnim11);
                break;
            default:
                break;

        }


        // All clicks go to onClick, which tells them apart by view id.
        saveButton.setOnClickListener(activity);
        colorView1.setOnClickListener(activity);
        colorView2.setOnClickListener(activity);
        colorView3.setOnClickListener(activity);
        colorView4.setOnClickListener(activity);
        colorView5.setOnClickListener(activity);
        colorView6.setOnClickListener(activity);
        colorView7.setOnClickListener(activity);
        colorView8.setOnClickListener(activity);
        colorView9.setOnClickListener(activity);
        colorView10.setOnClickListener(activity);
        colorView11.setOnClickListener(activity);
        // On pads the pager width is half of the short side of the current orientation, and its
        // height is 1.44 times that width, with 50 dp side margins.
        if (prefs.getBoolean("isPad", false)){
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Example: a 1536 px wide portrait pad gives 768 px wide and 768 × 1.44 = 1105.92,
                // cast down to 1105 px high.
                viewPagerParams = new LinearLayout.LayoutParams(screenWidth / 2, (int) ((screenWidth / 2) * 1.44));
            } else {
                viewPagerParams = new LinearLayout.LayoutParams(screenHeight / 2, (int) ((screenHeight / 2) * 1.44));
            }
            viewPagerParams.setMargins(dip2px(50), dip2px(0), dip2px(50), dip2px(0));

        }else {
            // On phones the pager fills its parent less 29 dp on each side; refreshLayout keeps
            // these params for phones.
            viewPagerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            viewPagerParams.setMargins(dip2px(29), 0, dip2px(29), dip2px(0));
        }
        viewPager.setLayoutParams(viewPagerParams);
        backButton.setOnClickListener(activity);
        viewPager.setSpeedScroller(200);
        viewPager.setPageTransformer(true,new ScalePageTransformer());
        pageContainer = (LinearLayout) findViewById(R.id.page_container);
        // Forwards every touch in the container to the pager, so a drag that starts outside the
        // pager's own bounds still scrolls the gallery.
        pageContainer.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.dispatchTouchEvent(event);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // The slider appears while a drag is in progress. When scrolling goes idle,
                // message 0 is sent 200 ms later from the timer thread, and handleMessage hides
                // the slider.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    slider.setVisibility(View.VISIBLE);
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = 0;
                            handler.sendMessage(msg);
                        }
                    }, 200);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Moves the slider by whole page steps plus one fifth of the scroll offset. For
                // example, pageWidth 182, position 1 and an offset of 500 px give 182 + 100 = 282
                // px. A duration of 0 makes the move instant.
                float fl=position*pageWidth + (positionOffsetPixels / 5);
                ViewCompat.animate(slider).translationX(fl).setDuration(0L);
            }

            @Override
            public void onPageSelected(int position) {
                // Shows the style name of the new page; an index outside 0 to 4 leaves the title
                // as it was.
                switch (position) {
                    case 0:
                        titleView.setText(getResources().getString(R.string.classic));
                        break;
                    case 1:
                        titleView.setText(getResources().getString(R.string.typewriter));
                        break;
                    case 2:
                        titleView.setText(getResources().getString(R.string.squares));
                        break;
                    case 3:
                        titleView.setText(getResources().getString(R.string.lines));
                        break;
                    case 4:
                        titleView.setText(getResources().getString(R.string.simple));
                        break;
                }
                // Save reads this index, so the style saved is the one on screen when save is
                // tapped.
                currentIndex = position;
            }
        });
        // The adapter must exist before initData passes it the pages.
        adapter = new PageAdapter(this);
        viewPager.setAdapter(adapter);
        // Maps the saved style name to its page and title. An unknown name leaves currentIndex at
        // 0 and the title unset.
        if ("CLASSIC".equals(defaultStyle)) {
            currentIndex = 0;
            titleView.setText(getResources().getString(R.string.classic));
        } else if ("TYPEWRITER".equals(defaultStyle)) {
            currentIndex = 1;
            titleView.setText(getResources().getString(R.string.typewriter));
        }else if ("SQUARES".equals(defaultStyle)) {
            currentIndex = 2;
            titleView.setText(getResources().getString(R.string.squares));
        }else if ("LINES".equals(defaultStyle)) {
            currentIndex = 3;
            titleView.setText(getResources().getString(R.string.lines));
        }else if ("SIMPLE".equals(defaultStyle)) {
            currentIndex = 4;
            titleView.setText(getResources().getString(R.string.simple));
        }
        // Runs last, because it needs both the adapter and currentIndex.
        initData();
    }




    /**
     * Builds the logo and photo folder paths under the app storage root and creates any folder
     * that is missing; the result of mkdirs is not checked.
     */
    @SuppressLint("SdCardPath")
    private void makefolder() {

        logoDirPath = InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/logo/";
        invoiceImagePath = InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/invoicesPhoto/InvoiceOriginalImage";
        logoDir = new File(logoDirPath);
        if (!logoDir.exists()) {
            logoDir.mkdirs();
        }
        invoiceImageDir = new File(invoiceImagePath);
        if (!invoiceImageDir.exists()) {
            invoiceImageDir.mkdirs();
        }

    }
    /**
     * The order matters. Metrics, prefs and the saved values must be loaded before initSlider and
     * initView size and mark views from them, and initSlider must run before initView so the
     * scroll listener finds the slider and pageWidth set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The exit transition is applied before super.onCreate, while finish applies the matching
        // enter transition.
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);

        activity = this;
        instance = this;
        // Registers this screen in the application's shared activity stack.
        MyApplication.activityStack.add(this);
        app = ((MyApplication) PDFChangeStyleActivity.this.getApplication());
        prefs = getSharedPreferences("tinyinvoice", 0);
        // Phones are locked to portrait before the layout is set, and pads may rotate.
        if (!prefs.getBoolean("isPad", false)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_defulastyle);
        prefsEditor = prefs.edit();
        timer = new Timer();
        // Taken before initSlider and initView, which derive every size from these values.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        AppUtils.setStatusBarColor(activity, ContextCompat.getColor(activity, R.color.defulat_style_activity_backgroud));
        // Default swatch 10 and default style CLASSIC are used when nothing has been stored yet.
        selectedColor = prefs.getInt("DEFULAT_PDFCOLOR",10);
        defaultStyle = prefs.getString("setting_defaultstyle", "CLASSIC");
        // Looks up the setting record by the current company's database id, using an empty string
        // when no company id is stored.
        settingDao = app.getDatabaseAccess().getSettingByCompanyId(prefs.getString("currentCompany_DBID", ""));
        // Without an SD card the folders are not made and only a toast is shown, so logoDir and
        // invoiceImageDir stay null.
        if(AppUtils.isSdCardAvailable())
            makefolder();
        else
            Toast.makeText(activity,activity.getResources().getString(R.string.textview_toastnosdcard),Toast.LENGTH_SHORT).show();
        // Must come before initView; see above.
        initSlider();
        initView();
    }

    /**
     * Chains the logo flow. Request 0 (picked image) and request 1 (captured photo) both open the
     * crop screen as request 2, and the crop result is written to the current company.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // -1 is Activity.RESULT_OK; any other result is ignored and super is not called.
        if (!(resultCode == -1))
            return;
        switch (requestCode) {
            // Picked image: its Uri comes from data. If data is null, the NullPointerException is
            // caught and only printed, and nothing opens.
            case 0:
                try{
                    // Sets "editcompany_or_navigation" to 3 before opening the crop screen, in
                    // both image branches.
                    prefsEditor.putInt("editcompany_or_navigation",3);
                    prefsEditor.commit();
                    // The crop screen gets the source Uri and the logo path to write to, and its
                    // result returns here as request 2.
                    Intent intent1=new Intent(activity, CropImage_logo_Activity.class);
                    intent1.setData(data.getData());
                    intent1.putExtra("soure",0);
                    intent1.putExtra("logo_path",InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/logo/"+photoName);
                    startActivityForResult(intent1,2);
                }catch(NullPointerException e){
                    e.printStackTrace();
                }
                break;
            case 1:
                // Captured photo: it is read from invoiceImageDir under photoName rather than from
                // data.
                File img = new File(invoiceImageDir, photoName);
                prefsEditor.putInt("editcompany_or_navigation",3);
                prefsEditor.commit();
                Intent intent=new Intent(activity, CropImage_logo_Activity.class);
                intent.setData(Uri.fromFile(img));
                intent.putExtra("soure",0);
                intent.putExtra("logo_path",InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/logo/"+photoName);
                startActivityForResult(intent,2);
                break;
            // Crop finished. data only needs to be non-null; the logo is read from
            // logoDir/photoName.
            case 2:
                try {
                    if (data != null) {

                        imageUri = Uri.fromFile(new File(logoDir, photoName));
                        if (imageUri != null) {
                            // Writes the logo path and access time to the current company, sets
                            // its update tag to 1, saves it, and mirrors the path into
                            // "currentCompany_logoPath", storing an empty string when the path is
                            // null.
                            if (app.getCompanyDao() != null) {
                                final CompanyDao companyDao = app.getCompanyDao();
                                companyDao.setImageInLocalpath(imageUri.getPath());
                                companyDao.setAccessDate(AppUtils.formatDate(new Date()));
                                companyDao.setAccessDatetime(System.currentTimeMillis());
                                companyDao.setUpdataTag(1);
                                app.getDatabaseAccess().updateCompany(companyDao);
                                if (companyDao.getImageInLocalpath() != null) {
                                    prefsEditor.putString("currentCompany_logoPath", companyDao.getImageInLocalpath());
                                } else {
                                    prefsEditor.putString("currentCompany_logoPath","");
                                }
                                prefsEditor.commit();

                            }
                            // Raises the preview flag and opens the logo screen; onResume clears
                            // the flag again when this screen returns to the front.
                            prefsEditor.putBoolean("isPriviewCompanyLogoAdd", true);
                            prefsEditor.commit();
                            Intent intent3 = new Intent(activity, AddCompanyLogoActivity.class);
                            startActivity(intent3);
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only the save path sets RESULT_OK with the page index under "TEMPLATE_Index"; the back path
     * finishes without setting any result.
     */
    private void finishWithResult(boolean isSave) {
        if (isSave) {//如果是点击模板保存按钮，默认样式绑定当前选择的模板
            Intent intent = new Intent();
            intent.putExtra("TEMPLATE_Index", currentIndex);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Moves the selection from the current swatch to colorNum and commits the new number to
     * "DEFULAT_PDFCOLOR" at once, so it is already stored before save is tapped.
     */
    private void selectColor(int colorNum) {
        // Tapping the swatch that is already selected does nothing here.
        if(selectedColor!=colorNum){
            // Shrinks the swatch that is losing the selection; values outside 1 to 11 skip this
            // step.
            switch (selectedColor){
                case 1:
                    colorView1.startAnimation(deselectAnim1);
                    break;
                case 2:
                    colorView2.startAnimation(deselectAnim2);
                    break;
                case 3:
                    colorView3.startAnimation(deselectAnim3);
                    break;
                case 4:
                    colorView4.startAnimation(deselectAnim4);
                    break;
                case 5:
                    colorView5.startAnimation(deselectAnim5);
                    break;
                case 6:
                    colorView6.startAnimation(deselectAnim6);
                    break;
                case 7:
                    colorView7.startAnimation(deselectAnim7);
                    break;
                case 8:
                    colorView8.startAnimation(deselectAnim8);
                    break;
                case 9:
                    colorView9.startAnimation(deselectAnim9);
                    break;
                case 10:
                    colorView10.startAnimation(deselectAnim10);
                    break;
                case 11:
                    colorView11.startAnimation(deselectAnim11);
                    break;
                default:
                    break;

            }
            // Grows and raises the new swatch, then records and commits its number. A number
            // outside 1 to 11 changes nothing here, although the old swatch has already shrunk;
            // onClick only passes 1 to 11.
            switch (colorNum){
                case 1:
                    colorView1.bringToFront();
                    colorView1.startAnimation(colorAnim1);
                    selectedColor = 1;
                    prefsEditor.putInt("DEFULAT_PDFCOLOR", colorNum);
                    prefsEditor.commit();
                    break;
                case 2:
                    colorView2.bringToFront();
                    colorView2.startAnimation(colorAnim2);
                    selectedColor = 2;
                    prefsEditor.putInt("DEFULAT_PDFCOLOR", colorNum);
                    prefsEditor.commit();
                    break;
                case 3:
                    colorView3.bringToFront();
                    colorView3.startAnimation(colorAnim3);
                    selectedColor = 3;
                    prefsEditor.putInt("DEFULAT_PDFCOLOR", colorNum);
                    prefsEditor.commit();
                    break;
                case 4:
                    colorView4.bringToFront();
                    colorView4.startAnimation(colorAnim4);
                    selectedColor = 4;
                    prefsEditor.putInt("DEFULAT_PDFCOLOR", colorNum);
                    prefsEditor.commit();
                    break;
                case 5:
                    colorView5.bringToFront();
                    colorView5.startAnimation(colorAnim5);
                    selectedColor = 5;
                    prefsEditor.putInt("DEFULAT_PDFCOLOR", colorNum);
                    prefsEditor.commit();
                    break;
                case 6:
                    colorView6.bringToFront();
                    colorView6.startAnimation(colorAnim6);
                    selectedColor = 6;
                    prefsEditor.putInt("DEFULAT_PDFCOLOR", colorNum);
                    prefsEditor.commit();
                    break;
                case 7:
                    colorView7.bringToFront();
                    colorView7.startAnimation(colorAnim7);
                    selectedColor = 7;
                    prefsEditor.putInt("DEFULAT_PDFCOLOR", colorNum);
                    prefsEditor.commit();
                    break;
                case 8:
                    colorView8.bringToFront();
                    colorView8.startAnimation(colorAnim8);
                    selectedColor = 8;
                    prefsEditor.putInt("DEFULAT_PDFCOLOR", colorNum);
                    prefsEditor.commit();
                    break;
                case 9:
                    colorView9.bringToFront();
                    colorView9.startAnimation(colorAnim9);
                    selectedColor = 9;
                    prefsEditor.putInt("DEFULAT_PDFCOLOR", colorNum);
                    prefsEditor.commit();
                    break;
                case 10:
                    colorView10.bringToFront();
                    colorView10.startAnimation(colorAnim10);
                    selectedColor = 10;
                    prefsEditor.putInt("DEFULAT_PDFCOLOR", colorNum);
                    prefsEditor.commit();
                    break;
                case 11:
                    colorView11.bringToFront();
                    colorView11.startAnimation(colorAnim11);
                    selectedColor = 11;
                    prefsEditor.putInt("DEFULAT_PDFCOLOR", colorNum);
                    prefsEditor.commit();
                    break;
                default:
                    break;

            }
        }


    }

    /**
     * Rebuilds the gallery after a swatch tap: new pager params on pads, a new adapter and five
     * new drawing views, then it returns to the same page.
     */
    private void refreshLayout(){

        // Pads recompute the size for the current orientation (half the width in portrait, half
        // the height in landscape, height × 1.44). Phones reuse the params from initView.
        if (prefs.getBoolean("isPad", false)){
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                screenWidth = getResources().getDisplayMetrics().widthPixels;
                viewPagerParams = new LinearLayout.LayoutParams(screenWidth/2, (int) ((screenWidth/2) * 1.44));
            }else {
                screenHeight = getResources().getDisplayMetrics().heightPixels;
                viewPagerParams = new LinearLayout.LayoutParams(screenHeight/2, (int) ((screenHeight/2) * 1.44));
            }
            viewPagerParams.setMargins(dip2px(50),dip2px(0),dip2px(50),dip2px(0));
        }
        viewPager.setLayoutParams(viewPagerParams);
        // A new adapter is needed because setViews appends, so reusing the old one would double
        // the page list.
        adapter = new PageAdapter(this);
        viewPager.setAdapter(adapter);
        // New drawing views are created so the previews are built from scratch instead of reusing
        // the old page objects.
        pageViews.clear();
        pageViews.add(new DrawView_classic(activity));
        pageViews.add(new DrawView_typewriter(activity));
        pageViews.add(new DrawView_squares(activity));
        pageViews.add(new DrawView_lines(activity));
        pageViews.add(new DrawView_simple(activity));
        viewPager.setOffscreenPageLimit(pageViews.size());
        adapter.setViews(pageViews);
        // Keeps the user on the page they were viewing before the rebuild.
        viewPager.setCurrentItem(currentIndex);
    }
    /**
     * Every exit, whether back, save or the back key, goes through here and plays the enter
     * transition.
     */
    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    /**
     * Routes clicks: back leaves without a result, save stores the style and returns the page, and
     * each swatch selects its colour and rebuilds the gallery.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.template_back:
                finishWithResult(false);
                break;
            case R.id.template_save:
                // Maps the page index to the stored style name; any other index falls back to
                // CLASSIC.
                switch (currentIndex) {
                    case 0:
                        prefsEditor.putString("setting_defaultstyle", "CLASSIC");
                        selectedStyle = "CLASSIC";
                        break;
                    case 1:
                        prefsEditor.putString("setting_defaultstyle", "TYPEWRITER");
                        selectedStyle = "TYPEWRITER";
                        break;
                    case 2:
                        prefsEditor.putString("setting_defaultstyle", "SQUARES");
                        selectedStyle = "SQUARES";
                        break;
                    case 3:
                        prefsEditor.putString("setting_defaultstyle", "LINES");
                        selectedStyle = "LINES";
                        break;
                    case 4:
                        prefsEditor.putString("setting_defaultstyle", "SIMPLE");
                        selectedStyle = "SIMPLE";
                        break;
                    default:
                        prefsEditor.putString("setting_defaultstyle", "CLASSIC");
                        selectedStyle = "CLASSIC";
                        break;
                }
                // The style is committed to preferences whether or not a setting record exists.
                prefsEditor.commit();
                if (settingDao!=null){
                    // The record is updated and uploaded only when the style differs, or when its
                    // colour differs from the one selectColor already stored in preferences;
                    // otherwise save only finishes.
                    if (!selectedStyle.equals(settingDao.getStyletype()) ||(settingDao.getPdfcolor().intValue()!=prefs.getInt("DEFULAT_PDFCOLOR",10))){
                        settingDao.setPdfcolor(prefs.getInt("DEFULAT_PDFCOLOR",10));
                        settingDao.setStyletype(selectedStyle);
                        app.getDatabaseAccess().updateSetting(settingDao);
                        SyncManager.uploadSetting(settingDao, app);
                    }
                }
                // Returns currentIndex as "TEMPLATE_Index" to the caller.
                finishWithResult(true);
                break;
            // Each swatch rebuilds the gallery even when its colour was already selected.
            case R.id.defulatstlye_pdfcolor1:
                selectColor(1);
                refreshLayout();
                break;
            case R.id.defulatstlye_pdfcolor2:
                selectColor(2);
                refreshLayout();
                break;
            case R.id.defulatstlye_pdfcolor3:
                selectColor(3);
                refreshLayout();
                break;
            case R.id.defulatstlye_pdfcolor4:
                selectColor(4);
                refreshLayout();
                break;
            case R.id.defulatstlye_pdfcolor5:
                selectColor(5);
                refreshLayout();
                break;
            case R.id.defulatstlye_pdfcolor6:
                selectColor(6);
                refreshLayout();
                break;
            case R.id.defulatstlye_pdfcolor7:
                selectColor(7);
                refreshLayout();
                break;
            case R.id.defulatstlye_pdfcolor8:
                selectColor(8);
                refreshLayout();
                break;
            case R.id.defulatstlye_pdfcolor9:
                selectColor(9);
                refreshLayout();
                break;
            case R.id.defulatstlye_pdfcolor10:
                selectColor(10);
                refreshLayout();
                break;
            case R.id.defulatstlye_pdfcolor11:
                selectColor(11);
                refreshLayout();
                break;
            default:
                break;
        }
    }

    /**
     * Gallery adapter that renders each drawing view into a bitmap and shows it in a recycled item
     * layout.
     */
    class PageAdapter extends RecyclingPagerAdapter {
        private LayoutInflater inflater;
        /**
         * Holder of the item being bound; it is only valid during a single getView call.
         */
        private ColorHolder currentHolder;
        private List<View> pages = new ArrayList<View>();

        public PageAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Inflates an item only when no recycled view is given, and otherwise reuses the holder
         * stored in the view's tag.
         */
        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View view, ViewGroup container) {
            if (view == null) {
                currentHolder = new ColorHolder();
                view = inflater.inflate(R.layout.defulat_style_item, null);
                currentHolder.imageView = (ImageView) view.findViewById(R.id.defulat_imageview);
                view.setTag(currentHolder);
            } else {
                currentHolder = (ColorHolder) view.getTag();
            }
            // Bitmap size: on pads, half of the short side of the current orientation with height
            // × 1.41; on phones, the screen less margins and bars.
            if (pages.get(position) != null) {
                if (prefs.getBoolean("isPad", false)){
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                        currentHolder.imageView.setImageBitmap(AppUtils.createBitmapFromView(pages.get(position), screenWidth/2, (int) ((screenWidth/2) * 1.41)));
                    }else {
                        currentHolder.imageView.setImageBitmap(AppUtils.createBitmapFromView(pages.get(position), screenHeight/2, (int) ((screenHeight/2) * 1.41)));
                    }
                }else {
                    // Example for a 1080 × 2160 px phone at density 3: the width is 1080 − 174 − 2
                    // = 904 px, and the height is 2160 − 516 − 2 minus the status bar height.
                    currentHolder.imageView.setImageBitmap(AppUtils.createBitmapFromView(pages.get(position), screenWidth - dip2px(58)-2, screenHeight - dip2px(172)-2-MyApplication.statusBarHeight));
                }

            }
            return view;
        }

        /**
         * Appends the given views and refreshes the pager, so it must be called once per adapter
         * instance.
         */
        public void setViews(List<View> views) {
            pages.addAll(views);
            notifyDataSetChanged();
        }

        /**
         * Page count equals the number of views passed in, 5 after initData or refreshLayout.
         */
        @Override
        public int getCount() {
            return pages.size();
        }

        /**
         * Stored as the item's tag so a recycled item does not need findViewById again.
         */
        public class ColorHolder {
            public ImageView imageView;
        }
    }




    /**
     * Pads re-read the screen size after rotation; both branches store the same values. The pager
     * is not resized here, and the new sizes take effect the next time refreshLayout or getView
     * runs.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        AppLog.logDebug("setColorPDFsetColorPDFsetColorPD4444");
        super.onConfigurationChanged(newConfig);

        if (prefs.getBoolean("isPad", false)){
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){

                    screenWidth = getResources().getDisplayMetrics().widthPixels;
                    screenHeight = getResources().getDisplayMetrics().heightPixels;

            }else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
                screenWidth = getResources().getDisplayMetrics().widthPixels;
                screenHeight = getResources().getDisplayMetrics().heightPixels;

            }
        }
    }

    /**
     * The back key finishes without setting a result, like the back button, and the event is still
     * passed to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears three preference flags each time the screen comes to the front, including after the
     * logo screen opened from onActivityResult.
     */
    @Override
    protected void onResume() {
        super.onResume();
        prefsEditor.putBoolean("isPriviewCompanyLogoAdd",false);
        prefsEditor.putBoolean("isSIKP_PDF",false);
        prefsEditor.putBoolean("isfirstinvoice", false).commit();
        prefsEditor.commit();
    }

    /**
     * Sizes the slider to one fifth of the screen width inside the 58 dp of side margins, 2 dp
     * tall and pinned 5 dp above the bottom. It is hidden until a drag starts.
     */
    public void initSlider() {
        AppLog.logDebug("setColorPDFsetColorPDFsetColorPD4444");
        slider = (ImageView)findViewById(R.id.imageview_slider);
        slider.setVisibility(View.GONE);
        // Example at 1080 px and density 3: the width is (1080 − 174) / 5 = 181 px, while
        // pageWidth below is (1080 − 168) / 5 = 182 px.
        sliderParams = new RelativeLayout.LayoutParams((screenWidth-dip2px(58))/5, dip2px(2));
        sliderParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        sliderParams.setMargins(dip2px(28), 0, 0, dip2px(5));
        slider.setLayoutParams(sliderParams);
        pageWidth=(screenWidth-dip2px(56))/5;

    }

    /**
     * Converts dp to pixels by adding 0.5 before the int cast, which rounds positive values to the
     * nearest pixel. For example, 29 dp at density 2.75 gives 79.75 + 0.5 = 80.25, which becomes
     * 80.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Runs on the handler's thread; message 0 from the idle timer hides the slider.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case 0:
                slider.setVisibility(View.GONE);
                break;
        }
        // Returning false lets the Handler run its own handleMessage as well.
        return false;
    }

}
