/*
 * Lets the user choose a default invoice layout from five preview pages in a paging gallery and a
 * PDF color from eleven swatches, saving both in the "tinyinvoice" SharedPreferences. onCreate
 * reads the stored color (default 10) and style (default "CLASSIC") and loads the current
 * company's SettingDao. It then calls setupSlider and initView, which builds the swatches and
 * pager and finally fills the pager through initData. Tapping a swatch saves the color at once and
 * rebuilds the preview pages. Save writes the style, updates and uploads the setting if style or
 * color changed, then opens the logo preview or a logo dialog. Camera and crop results come back
 * through onActivityResult: request 0 or 1 leads to the crop screen (request 2), which updates the
 * company logo.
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
import android.provider.MediaStore;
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
import app.util.DialogUtils;
import app.util.InvoiceFiles;
import app.util.InvoiceHelper;
import app.util.SyncManager;

public class DefulatStyleActivity extends BaseActivity implements View.OnClickListener, Handler.Callback{
	/**
	 * Gallery of the five style previews; its current page decides which style Save stores.
	 */
	private ClipViewPager pager;
	private StyleAdapter pagerAdapter;
	private ImageView saveButton, backButton;
	private TextView titleText;
	/**
	 * Preview pages in fixed order classic, typewriter, squares, lines, simple; a position here is
	 * the same index used by onPageSelected, the defaultStyleName mapping and the Save switch.
	 */
	private List<View> pageViews = new ArrayList<View>();
	/**
	 * Set to this in onCreate; used as the Context for views and as the click listener for every
	 * button.
	 */
	private DefulatStyleActivity hostActivity;
	/**
	 * Last created instance, set in onCreate and read by the static startCamera and getInstance.
	 */
	private static DefulatStyleActivity currentActivity;
	/**
	 * Each swatch has its own enlarge and shrink Animation, so one swatch can shrink while another
	 * enlarges without sharing an Animation object.
	 */
	private Animation enlargeAnim1, enlargeAnim2, enlargeAnim3,enlargeAnim4,enlargeAnim5,enlargeAnim6,enlargeAnim7,enlargeAnim8,enlargeAnim9,enlargeAnim10,enlargeAnim11, 
	shrinkAnim1, shrinkAnim2, shrinkAnim3,shrinkAnim4,shrinkAnim5,shrinkAnim6,shrinkAnim7,shrinkAnim8,shrinkAnim9,shrinkAnim10,shrinkAnim11;
	private TextView colorView1, colorView2, colorView3,colorView4,colorView5,colorView6,colorView7,colorView8,colorView9,colorView10,colorView11;
	private LinearLayout pageContainer;
	private ImageView sliderImage;
	/**
	 * Layout params that chain the eleven swatches left to right with RIGHT_OF, each vertically
	 * centered.
	 */
	private RelativeLayout.LayoutParams colorLayout1,colorLayout2,colorLayout5,colorLayout3,colorLayout4,colorLayout6,colorLayout7, colorLayout8,colorLayout9,colorLayout10,colorLayout11;
	private LinearLayout.LayoutParams pagerLayoutParams;
	private RelativeLayout.LayoutParams sliderLayoutParams;
	/**
	 * Used only to delay hiding the slider for 200 ms after a swipe settles.
	 */
	private Timer timer;
	private int screenWidth;
	SettingDao settingDao;
	private int screenHeight;
	/**
	 * sliderStep is the pixel distance the slider moves per page; currentPageIndex is the shown
	 * page, 0 to 4.
	 */
	private int sliderStep, currentPageIndex;
	private SharedPreferences prefs;
	private static MyApplication appInstance;

	private File logoDir;
	/**
	 * Static folder the camera writes into; makefolder sets it, and startCamera and
	 * onActivityResult read it.
	 */
	private static File photoDir;

    private String logoFolderPath;
	private String photoFolderPath;
	private Uri logoUri;
	/**
	 * Static "<company id>.jpg" name, used for the camera output file and the cropped logo file
	 * alike.
	 */
	private static String photoFileName;
	private String defaultStyleName;
	/**
	 * Stored PDF color swatch, 1 to 11; 10 when nothing is saved yet.
	 */
	private int selectedColorIndex;
	/**
	 * Built with this as its callback, so messages sent from the timer thread are handled in
	 * handleMessage on the thread that created the activity.
	 */
	private Handler handler = new Handler(this);
	private SharedPreferences.Editor prefsEditor;
	String selectedStyleName = "";
	/**
	 * initialize pager data
	 */
	@SuppressLint("InflateParams")
	private void initData() {
		// Clearing first keeps a repeated call from adding the five pages twice to pageViews.
		pageViews.clear();
		pageViews.add(new DrawView_classic(hostActivity));
		pageViews.add(new DrawView_typewriter(hostActivity));
		pageViews.add(new DrawView_squares(hostActivity));
		pageViews.add(new DrawView_lines(hostActivity));
		pageViews.add(new DrawView_simple(hostActivity));
		// A limit equal to the page count keeps all five previews alive, so paging never rebuilds
		// them.
		pager.setOffscreenPageLimit(pageViews.size());
		pagerAdapter.addPages(pageViews);
		// Called after the pages are added, so the stored index falls inside the adapter's count.
		pager.setCurrentItem(currentPageIndex);
	}
	
	private void initView(){
		saveButton = (ImageView)findViewById(R.id.template_save);
		enlargeAnim1 =AnimationUtils.loadAnimation(hostActivity,R.anim.style_color_amplification );
		enlargeAnim2 = AnimationUtils.loadAnimation(hostActivity,R.anim.style_color_amplification);
		enlargeAnim3 = AnimationUtils.loadAnimation(hostActivity,R.anim.style_color_amplification);
		enlargeAnim4 = AnimationUtils.loadAnimation(hostActivity,R.anim.style_color_amplification);
		enlargeAnim5 = AnimationUtils.loadAnimation(hostActivity,R.anim.style_color_amplification);
		enlargeAnim6 = AnimationUtils.loadAnimation(hostActivity,R.anim.style_color_amplification);
		enlargeAnim7 = AnimationUtils.loadAnimation(hostActivity,R.anim.style_color_amplification);
		enlargeAnim8 = AnimationUtils.loadAnimation(hostActivity,R.anim.style_color_amplification);
		enlargeAnim9 = AnimationUtils.loadAnimation(hostActivity,R.anim.style_color_amplification);
		enlargeAnim10 = AnimationUtils.loadAnimation(hostActivity,R.anim.style_color_amplification);
		enlargeAnim11 = AnimationUtils.loadAnimation(hostActivity,R.anim.style_color_amplification);
		shrinkAnim1 =AnimationUtils.loadAnimation(hostActivity,R.anim.style_color_narrow);
		shrinkAnim2 =AnimationUtils.loadAnimation(hostActivity,R.anim.style_color_narrow);
		shrinkAnim3 =AnimationUtils.loadAnimation(hostActivity,R.anim.style_color_narrow);
		shrinkAnim4 =AnimationUtils.loadAnimation(hostActivity,R.anim.style_color_narrow);
		shrinkAnim5 =AnimationUtils.loadAnimation(hostActivity,R.anim.style_color_narrow);
		shrinkAnim6 =AnimationUtils.loadAnimation(hostActivity,R.anim.style_color_narrow);
		shrinkAnim7 =AnimationUtils.loadAnimation(hostActivity,R.anim.style_color_narrow);
		shrinkAnim8 =AnimationUtils.loadAnimation(hostActivity,R.anim.style_color_narrow);
		shrinkAnim9 =AnimationUtils.loadAnimation(hostActivity,R.anim.style_color_narrow);
		shrinkAnim10 =AnimationUtils.loadAnimation(hostActivity,R.anim.style_color_narrow);
		shrinkAnim11 =AnimationUtils.loadAnimation(hostActivity,R.anim.style_color_narrow);
		backButton = (ImageView) findViewById(R.id.template_back);
		titleText = (TextView) findViewById(R.id.template_iamgename);
		pager = (ClipViewPager) findViewById(R.id.viewpager);

		colorView1 = (TextView)findViewById(R.id.defulatstlye_pdfcolor1);
		colorView2 = (TextView)findViewById(R.id.defulatstlye_pdfcolor2);
		colorView3 = (TextView)findViewById(R.id.defulatstlye_pdfcolor3);
		colorView4 = (TextView)findViewById(R.id.defulatstlye_pdfcolor4);
		colorView5 = (TextView)findViewById(R.id.defulatstlye_pdfcolor5);
		colorView6 = (TextView)findViewById(R.id.defulatstlye_pdfcolor6);
		colorView7 = (TextView)findViewById(R.id.defulatstlye_pdfcolor7);
		colorView8 = (TextView)findViewById(R.id.defulatstlye_pdfcolor8);
		colorView9 = (TextView)findViewById(R.id.defulatstlye_pdfcolor9);
		colorView10 = (TextView)findViewById(R.id.defulatstlye_pdfcolor10);
		colorView11 = (TextView)findViewById(R.id.defulatstlye_pdfcolor11);

		// Pads get fixed 50 x 30 dp swatches; phones split the screen width into eleven.
		int defItemWidth = 0;
		int defItemHeight = 0;
		if (prefs.getBoolean("isPad", false)) {
			defItemHeight = dip2px(30.0f);
			defItemWidth = dip2px(50.0f);
			colorLayout1 = new RelativeLayout.LayoutParams(defItemWidth, defItemHeight);
			colorLayout1.addRule(RelativeLayout.CENTER_VERTICAL);
			colorView1.setLayoutParams(colorLayout1);
			colorLayout2 = new RelativeLayout.LayoutParams(defItemWidth, defItemHeight);
			colorLayout2.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_pdfcolor1);
			colorLayout2.addRule(RelativeLayout.CENTER_VERTICAL);
			colorView2.setLayoutParams(colorLayout2);

			colorLayout3 = new RelativeLayout.LayoutParams(defItemWidth, defItemHeight);
			colorLayout3.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_pdfcolor2);
			colorLayout3.addRule(RelativeLayout.CENTER_VERTICAL);
			colorView3.setLayoutParams(colorLayout3);
			colorLayout4 = new RelativeLayout.LayoutParams(defItemWidth, defItemHeight);
			colorLayout4.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_pdfcolor3);
			colorLayout4.addRule(RelativeLayout.CENTER_VERTICAL);
			colorView4.setLayoutParams(colorLayout4);
			colorLayout5 = new RelativeLayout.LayoutParams(defItemWidth, defItemHeight);
			colorLayout5.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_pdfcolor4);
			colorLayout5.addRule(RelativeLayout.CENTER_VERTICAL);
			colorView5.setLayoutParams(colorLayout5);
			colorLayout6 = new RelativeLayout.LayoutParams(defItemWidth, defItemHeight);
			colorLayout6.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_pdfcolor5);
			colorLayout6.addRule(RelativeLayout.CENTER_VERTICAL);
			colorView6.setLayoutParams(colorLayout6);
			colorLayout7 = new RelativeLayout.LayoutParams(defItemWidth, defItemHeight);
			colorLayout7.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_pdfcolor6);
			colorLayout7.addRule(RelativeLayout.CENTER_VERTICAL);
			colorView7.setLayoutParams(colorLayout7);
			colorLayout8 = new RelativeLayout.LayoutParams(defItemWidth, defItemHeight);
			colorLayout8.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_pdfcolor7);
			colorLayout8.addRule(RelativeLayout.CENTER_VERTICAL);
			colorView8.setLayoutParams(colorLayout8);
			colorLayout9 = new RelativeLayout.LayoutParams(defItemWidth, defItemHeight);
			colorLayout9.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_pdfcolor8);
			colorLayout9.addRule(RelativeLayout.CENTER_VERTICAL);
			colorView9.setLayoutParams(colorLayout9);
			colorLayout10 = new RelativeLayout.LayoutParams(defItemWidth, defItemHeight);
			colorLayout10.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_pdfcolor9);
			colorLayout10.addRule(RelativeLayout.CENTER_VERTICAL);
			colorView10.setLayoutParams(colorLayout10);
			colorLayout11 = new RelativeLayout.LayoutParams(defItemWidth, defItemHeight);
			colorLayout11.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_pdfcolor10);
			colorLayout11.addRule(RelativeLayout.CENTER_VERTICAL);
			colorView11.setLayoutParams(colorLayout11);

		} else {
			defItemHeight = dip2px(30.0f);
			// The +1 makes the row fill the width despite integer division: 1080 px gives 1080 /
			// 11 = 98, plus 1 is 99, and 11 x 99 = 1089 covers all 1080 px.
			defItemWidth = screenWidth / 11 + 1;
			colorLayout1 = new RelativeLayout.LayoutParams(defItemWidth, defItemHeight);
			colorLayout1.addRule(RelativeLayout.CENTER_VERTICAL);
			colorView1.setLayoutParams(colorLayout1);
			colorLayout2 = new RelativeLayout.LayoutParams(defItemWidth, defItemHeight);
			colorLayout2.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_pdfcolor1);
			colorLayout2.addRule(RelativeLayout.CENTER_VERTICAL);
			colorView2.setLayoutParams(colorLayout2);

			colorLayout3 = new RelativeLayout.LayoutParams(defItemWidth, defItemHeight);
			colorLayout3.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_pdfcolor2);
			colorLayout3.addRule(RelativeLayout.CENTER_VERTICAL);
			colorView3.setLayoutParams(colorLayout3);
			colorLayout4 = new RelativeLayout.LayoutParams(defItemWidth, defItemHeight);
			colorLayout4.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_pdfcolor3);
			colorLayout4.addRule(RelativeLayout.CENTER_VERTICAL);
			colorView4.setLayoutParams(colorLayout4);
			colorLayout5 = new RelativeLayout.LayoutParams(defItemWidth, defItemHeight);
			colorLayout5.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_pdfcolor4);
			colorLayout5.addRule(RelativeLayout.CENTER_VERTICAL);
			colorView5.setLayoutParams(colorLayout5);
			colorLayout6 = new RelativeLayout.LayoutParams(defItemWidth, defItemHeight);
			colorLayout6.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_pdfcolor5);
			colorLayout6.addRule(RelativeLayout.CENTER_VERTICAL);
			colorView6.setLayoutParams(colorLayout6);
			colorLayout7 = new RelativeLayout.LayoutParams(defItemWidth, defItemHeight);
			colorLayout7.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_pdfcolor6);
			colorLayout7.addRule(RelativeLayout.CENTER_VERTICAL);
			colorView7.setLayoutParams(colorLayout7);
			colorLayout8 = new RelativeLayout.LayoutParams(defItemWidth, defItemHeight);
			colorLayout8.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_pdfcolor7);
			colorLayout8.addRule(RelativeLayout.CENTER_VERTICAL);
			colorView8.setLayoutParams(colorLayout8);
			colorLayout9 = new RelativeLayout.LayoutParams(defItemWidth, defItemHeight);
			colorLayout9.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_pdfcolor8);
			colorLayout9.addRule(RelativeLayout.CENTER_VERTICAL);
			colorView9.setLayoutParams(colorLayout9);
			colorLayout10 = new RelativeLayout.LayoutParams(defItemWidth, defItemHeight);
			colorLayout10.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_pdfcolor9);
			colorLayout10.addRule(RelativeLayout.CENTER_VERTICAL);
			colorView10.setLayoutParams(colorLayout10);
			colorLayout11 = new RelativeLayout.LayoutParams(defItemWidth, defItemHeight);
			colorLayout11.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_pdfcolor10);
			colorLayout11.addRule(RelativeLayout.CENTER_VERTICAL);
			colorView11.setLayoutParams(colorLayout11);

		}
		// Enlarges the stored swatch on start; bringToFront lets the enlarged swatch draw over its
		// neighbours. An index outside 1 to 11 enlarges nothing.
		switch (selectedColorIndex) {
		case 1:
			colorView1.bringToFront();
			colorView1.startAnimation(enlargeAnim1);
			break;
		case 2:
			colorView2.bringToFront();
			colorView2.startAnimation(enlargeAnim2);
			break;
		case 3:
			colorView3.bringToFront();
			colorView3.startAnimation(enlargeAnim3);
			break;
		case 4:
			colorView4.bringToFront();
			colorView4.startAnimation(enlargeAnim4);
			break;
		case 5:
			colorView5.bringToFront();
			colorView5.startAnimation(enlargeAnim5);
			break;
		case 6:
			colorView6.bringToFront();
			colorView6.startAnimation(enlargeAnim6);
			break;
		case 7:
			colorView7.bringToFront();
			colorView7.startAnimation(enlargeAnim7);
			break;
		case 8:
			colorView8.bringToFront();
			colorView8.startAnimation(enlargeAnim8);
			break;
		case 9:
			colorView9.bringToFront();
			colorView9.startAnimation(enlargeAnim9);
			break;
		case 10:
			colorView10.bringToFront();
			colorView10.startAnimation(enlargeAnim10);
			break;
		case 11:
			colorView11.bringToFront();
			colorView11.startAnimation(enlargeAnim11);
			break;
		}

		saveButton.setOnClickListener(hostActivity);
		colorView1.setOnClickListener(hostActivity);
		colorView2.setOnClickListener(hostActivity);
		colorView3.setOnClickListener(hostActivity);
		colorView4.setOnClickListener(hostActivity);
		colorView5.setOnClickListener(hostActivity);
		colorView6.setOnClickListener(hostActivity);
		colorView7.setOnClickListener(hostActivity);
		colorView8.setOnClickListener(hostActivity);
		colorView9.setOnClickListener(hostActivity);
		colorView10.setOnClickListener(hostActivity);
		colorView11.setOnClickListener(hostActivity);

		// On pads the pager is half the screen width in portrait or half the height in landscape,
		// with height 1.44 times that; a 1600 px wide portrait screen gives 800 x 1152. Phones
		// fill the parent minus 29 dp on each side.
		if(prefs.getBoolean("isPad", false)){
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				pagerLayoutParams = new LinearLayout.LayoutParams(screenWidth/2, (int) (screenWidth/2*1.44));
			}else{
				pagerLayoutParams = new LinearLayout.LayoutParams(screenHeight/2,(int) (screenHeight/2*1.44));
			}
			pagerLayoutParams.setMargins(dip2px(50.0f), dip2px(0), dip2px(50.0f), dip2px(0));
		} else {
			pagerLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			pagerLayoutParams.setMargins(dip2px(29.0f), 0, dip2px(29.0f), dip2px(0.0f));
		}
		pager.setLayoutParams(pagerLayoutParams);
		backButton.setOnClickListener(hostActivity);
		pager.setSpeedScroller(200);
		pager.setPageTransformer(true, new ScalePageTransformer());

		pageContainer = (LinearLayout) findViewById(R.id.page_container);
		// Forwards touches on the surrounding container to the pager, so swipes beside the pager
		// still change pages.
		pageContainer.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return pager.dispatchTouchEvent(event);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// State 1 is dragging and 0 is idle. The slider shows while dragging; on idle a
				// TimerTask waits 200 ms and sends message 0, and handleMessage hides the slider
				// on the handler's thread rather than the timer thread.
				if (state == 1) {
					sliderImage.setVisibility(View.VISIBLE);
				} else if (state == 0) {
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							Message message = new Message();
							message.what = 0;
							handler.sendMessage(message);
						}
					}, 200);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// Slider offset is one step per whole page plus a fifth of the partial scroll,
				// with integer division: step 200, position 1, 500 px scrolled gives 200 + 100 =
				// 300.
				float transX = sliderStep * position + positionOffsetPixels
						/ 5;
				ViewCompat.animate(sliderImage).translationX(transX).setDuration(0L);
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the title in step with the page; the order here must match pageViews.
				switch (position) {
				case 0:
					titleText.setText(getResources().getString(R.string.classic));
					break;
				case 1:
					titleText.setText(getResources().getString(R.string.typewriter));
					break;
				case 2:
					titleText.setText(getResources().getString(R.string.squares));
					break;
				case 3:
					titleText.setText(getResources().getString(R.string.lines));
					break;
				case 4:
					titleText.setText(getResources().getString(R.string.simple));
					break;
				}
				// Remembered so Save and refreshPager use the page the user last settled on.
				currentPageIndex = position;
			}
		});
		// The adapter is attached empty; initData adds the pages after the start index is chosen
		// below.
		pagerAdapter = new StyleAdapter(this);
		pager.setAdapter(pagerAdapter);
		// open the pager on the saved default style
		if ("CLASSIC".equals(defaultStyleName)) {
			// A stored name matching none of these leaves currentPageIndex at 0 and the title
			// unchanged.
			currentPageIndex = 0;
			titleText.setText(getResources().getString(R.string.classic));
		} else if ("TYPEWRITER".equals(defaultStyleName)) {
			currentPageIndex = 1;
			titleText.setText(getResources().getString(R.string.typewriter));
		} else if ("SQUARES".equals(defaultStyleName)) {
			currentPageIndex = 2;
			titleText.setText(getResources().getString(R.string.squares));
		} else if ("LINES".equals(defaultStyleName)) {
			currentPageIndex = 3;
			titleText.setText(getResources().getString(R.string.lines));
		} else if ("SIMPLE".equals(defaultStyleName)) {
			currentPageIndex = 4;
			titleText.setText(getResources().getString(R.string.simple));
		}
		initData();
	}

	/**
	 * create the logo and photo folders
	 */
	@SuppressLint("SdCardPath")
	private void makefolder() {
		// Both folders sit under the storage root; mkdirs runs only when a folder is missing, and
		// its result is not checked.
		logoFolderPath = InvoiceFiles.getStorageRoot(appInstance) + "/TinyInvoice/logo/";
		photoFolderPath = InvoiceFiles.getStorageRoot(appInstance) + "/TinyInvoice/invoicesPhoto/InvoiceOriginalImage";
		logoDir = new File(logoFolderPath);
		if (!logoDir.exists()) {
			logoDir.mkdirs();
		}
		photoDir = new File(photoFolderPath);
		if (!photoDir.exists()) {
			photoDir.mkdirs();
		}
	}
	/**
	 * Start the system camera
	 */
	public static void startCamera() {
		// Request code 1 sends the result to case 1 of onActivityResult. photoDir and
		// photoFileName must already be set, by makefolder and by Save on the no-logo path.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, AppUtils.getFileUri(currentActivity, new File(photoDir, photoFileName)));
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		currentActivity.startActivityForResult(intent, 1);
	}

	/**
	 * color replacement effect animation when selecting different color,
	 * the selected color is saved as the default pdf color
	 * @param index selected color, 1 to 11
	 */
	private void selectColor(int index){
		// Tapping the already selected swatch does nothing, so nothing is re-animated or re-saved.
		if(selectedColorIndex != index){
			// Shrinks the old swatch before enlarging the new one; the new one is brought to front
			// so its enlarged size draws above its neighbours.
			switch (selectedColorIndex) {
			case 1:
				colorView1.startAnimation(shrinkAnim1);
				break;
			case 2:
				colorView2.startAnimation(shrinkAnim2);
				break;
			case 3:
				colorView3.startAnimation(shrinkAnim3);
				break;
			case 4:
				colorView4.startAnimation(shrinkAnim4);
				break;
			case 5:
				colorView5.startAnimation(shrinkAnim5);
				break;
			case 6:
				colorView6.startAnimation(shrinkAnim6);
				break;
			case 7:
				colorView7.startAnimation(shrinkAnim7);
				break;
			case 8:
				colorView8.startAnimation(shrinkAnim8);
				break;
			case 9:
				colorView9.startAnimation(shrinkAnim9);
				break;
			case 10:
				colorView10.startAnimation(shrinkAnim10);
				break;
			case 11:
				colorView11.startAnimation(shrinkAnim11);
				break;
			}

			switch (index) {
			case 1:
				colorView1.bringToFront();
				colorView1.startAnimation(enlargeAnim1);
				selectedColorIndex = 1;
				// Committed at once, so the color persists even if the user leaves without
				// pressing Save.
				prefsEditor.putInt("DEFULAT_PDFCOLOR",index);
				prefsEditor.commit();
				break;
			case 2:
				colorView2.bringToFront();
				colorView2.startAnimation(enlargeAnim2);
				selectedColorIndex = 2;
				prefsEditor.putInt("DEFULAT_PDFCOLOR",index);
				prefsEditor.commit();
				break;
			case 3:
				colorView3.bringToFront();
				colorView3.startAnimation(enlargeAnim3);
				selectedColorIndex = 3;
				prefsEditor.putInt("DEFULAT_PDFCOLOR",index);
				prefsEditor.commit();
				break;
			case 4:
				colorView4.bringToFront();
				colorView4.startAnimation(enlargeAnim4);
				selectedColorIndex = 4;
				prefsEditor.putInt("DEFULAT_PDFCOLOR",index);
				prefsEditor.commit();
				break;
			case 5:
				colorView5.bringToFront();
				colorView5.startAnimation(enlargeAnim5);
				selectedColorIndex = 5;
				prefsEditor.putInt("DEFULAT_PDFCOLOR",index);
				prefsEditor.commit();
				break;
			case 6:
				colorView6.bringToFront();
				colorView6.startAnimation(enlargeAnim6);
				selectedColorIndex = 6;
				prefsEditor.putInt("DEFULAT_PDFCOLOR",index);
				prefsEditor.commit();
				break;
			case 7:
				colorView7.bringToFront();
				colorView7.startAnimation(enlargeAnim7);
				selectedColorIndex = 7;
				prefsEditor.putInt("DEFULAT_PDFCOLOR",index);
				prefsEditor.commit();
				break;
			case 8:
				colorView8.bringToFront();
				colorView8.startAnimation(enlargeAnim8);
				selectedColorIndex = 8;
				prefsEditor.putInt("DEFULAT_PDFCOLOR",index);
				prefsEditor.commit();
				break;
			case 9:
				colorView9.bringToFront();
				colorView9.startAnimation(enlargeAnim9);
				selectedColorIndex = 9;
				prefsEditor.putInt("DEFULAT_PDFCOLOR",index);
				prefsEditor.commit();
				break;
			case 10:
				colorView10.bringToFront();
				colorView10.startAnimation(enlargeAnim10);
				selectedColorIndex = 10;
				prefsEditor.putInt("DEFULAT_PDFCOLOR",index);
				prefsEditor.commit();
				break;
			case 11:
				colorView11.bringToFront();
				colorView11.startAnimation(enlargeAnim11);
				selectedColorIndex = 11;
				prefsEditor.putInt("DEFULAT_PDFCOLOR",index);
				prefsEditor.commit();
				break;
			}
		}
	}

	private void refreshPager(){
		// On pads the size is recomputed from current display metrics, so a rotation is reflected;
		// phones keep the params built in initView.
		if(prefs.getBoolean("isPad", false)){
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				screenWidth = getResources().getDisplayMetrics().widthPixels;
				pagerLayoutParams = new LinearLayout.LayoutParams(screenWidth/2, (int) (screenWidth/2*1.44));
			}else{
				screenHeight = getResources().getDisplayMetrics().heightPixels;
				pagerLayoutParams = new LinearLayout.LayoutParams(screenHeight/2,(int) (screenHeight/2*1.44));
			}
			pagerLayoutParams.setMargins(dip2px(50.0f), dip2px(0), dip2px(50.0f), dip2px(0));
		}
		pager.setLayoutParams(pagerLayoutParams);
		// A new adapter is needed because addPages appends; reusing the old one would double the
		// page list. The preview views are recreated and the current page restored.
		pagerAdapter = new StyleAdapter(this);
		pager.setAdapter(pagerAdapter);
		pageViews.clear();
		pageViews.add(new DrawView_classic(hostActivity));
		pageViews.add(new DrawView_typewriter(hostActivity));
		pageViews.add(new DrawView_squares(hostActivity));
		pageViews.add(new DrawView_lines(hostActivity));
		pageViews.add(new DrawView_simple(hostActivity));
		pager.setOffscreenPageLimit(pageViews.size());
		pagerAdapter.addPages(pageViews);
		pager.setCurrentItem(currentPageIndex);
	}
	@Override
	public void finish(){
		super.finish();
		// Runs the exit transition after super.finish; the Back button and Back key both end here.
		InvoiceHelper.getInstance().applyExitTransition(this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Message 0 comes only from the timer scheduled when paging goes idle; false lets other
		// handling continue.
		if (msg.what == 0) {
			sliderImage.setVisibility(View.GONE);
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for all request codes.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		// Request 0 reads the chosen image from data's URI; a null data raises
		// NullPointerException, which is caught, so nothing is opened.
		case 0:
			try {
				// Value 3 is stored for the crop screen to read before it opens.
				prefsEditor.putInt("editcompany_or_navigation", 3);
				prefsEditor.commit();
	
				Intent intent = new Intent(hostActivity, CropImage_logo_Activity.class);
				intent.setData(data.getData());
				intent.putExtra("soure", 0);
				// The crop output path is the logo folder plus photoFileName, which case 2 later
				// reads back.
				intent.putExtra("logo_path", InvoiceFiles.getStorageRoot(appInstance) + "/TinyInvoice/logo/" + photoFileName);
				startActivityForResult(intent, 2);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			break;
		// Request 1 is the camera result written to photoDir. If photoFileName is null it is
		// rebuilt from the company id, by the same rule Save uses.
		case 1:
			if (photoFileName == null) {
				photoFileName = prefs.getString("currentCompany_DBID", "") + ".jpg";
			}
			File file = new File(photoDir, photoFileName);
			prefsEditor.putInt("editcompany_or_navigation", 3);
			prefsEditor.commit();

			Intent intent1 = new Intent(hostActivity, CropImage_logo_Activity.class);
			// The camera image is passed by file URI, since the capture intent wrote to that file
			// instead of returning data.
			intent1.setData(Uri.fromFile(file));
			intent1.putExtra("soure", 0);
			intent1.putExtra("logo_path", InvoiceFiles.getStorageRoot(appInstance) + "/TinyInvoice/logo/" + photoFileName);
			startActivityForResult(intent1, 2);
			break;
		// Request 2 is the crop result; the cropped logo is expected in logoDir under
		// photoFileName.
		case 2:
			try {
				if (data == null) {
					break;
				}
				File logofile = new File(logoDir, photoFileName);
				logoUri = Uri.fromFile(logofile);
				if(logoUri!=null){
					// When a company record is loaded, its logo path, access date and time and
					// update tag are set and saved to the database, and the logo path is mirrored
					// into preferences.
					if(appInstance.getCompanyDao()!=null){
						CompanyDao companyDao = appInstance.getCompanyDao();
						companyDao.setImageInLocalpath(logoUri.getPath());
						companyDao.setAccessDate(AppUtils.formatDate(new Date()));
						companyDao.setAccessDatetime(System.currentTimeMillis());
						companyDao.setUpdataTag(1);
						appInstance.getDatabaseAccess().updateCompany(companyDao);
						if(companyDao.getImageInLocalpath()!=null){
							prefsEditor.putString("currentCompany_logoPath", companyDao.getImageInLocalpath());
						}else {
							prefsEditor.putString("currentCompany_logoPath", "");
						}
						prefsEditor.commit();
					}
					// The flag is raised before opening the logo screen and cleared again in
					// onResume.
					prefsEditor.putBoolean("isPriviewCompanyLogoAdd", true);
					prefsEditor.commit();
					startActivity(new Intent(hostActivity,AddCompanyLogoActivity.class));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.template_back:
			finish();
			break;
		case R.id.template_save:
			// Maps the current page to its stored style name; any index outside 0 to 4 falls back
			// to CLASSIC.
			switch (currentPageIndex) {
			case 0:
				prefsEditor.putString("setting_defaultstyle","CLASSIC");
				selectedStyleName = "CLASSIC";
				break;
			case 1:
				prefsEditor.putString("setting_defaultstyle","TYPEWRITER");
				selectedStyleName = "TYPEWRITER";
				break;
			case 2:
				prefsEditor.putString("setting_defaultstyle","SQUARES");
				selectedStyleName = "SQUARES";
				break;
			case 3:
				prefsEditor.putString("setting_defaultstyle","LINES");
				selectedStyleName = "LINES";
				break;
			case 4:
				prefsEditor.putString("setting_defaultstyle","SIMPLE");
				selectedStyleName = "SIMPLE";
				break;
			default:
				prefsEditor.putString("setting_defaultstyle","CLASSIC");
				selectedStyleName = "CLASSIC";
				break;
			}
			prefsEditor.commit();
			// save and upload the setting only when style or color changed
			if(settingDao!=null) {
				// Database write and upload happen only when style or color differs from the
				// loaded setting; the color defaults to 10 when none is stored.
				if(!selectedStyleName.equals(settingDao.getStyletype()) ||
						settingDao.getPdfcolor().intValue() != prefs.getInt("DEFULAT_PDFCOLOR", 10)) {
					int pdfColor = prefs.getInt("DEFULAT_PDFCOLOR", 10);
					settingDao.setPdfcolor(pdfColor);
					settingDao.setStyletype(selectedStyleName);
					appInstance.getDatabaseAccess().updateSetting(settingDao);
					SyncManager.uploadSetting(settingDao,appInstance);
				}
			}
			// with a saved company logo go to its preview, otherwise ask for a logo
			if(!"".equals(prefs.getString("currentCompany_logoPath", ""))){
				prefsEditor.putBoolean("isPriviewCompanyLogoAdd", true);
				prefsEditor.commit();
				startActivity(new Intent(hostActivity,AddCompanyLogoActivity.class));
			}else{
				appInstance.setCameraCaller(5);
				photoFileName = prefs.getString("currentCompany_DBID", "") + ".jpg";
				DialogUtils.showAddLogoDialog(hostActivity, photoFileName, prefs);
			}		
			break;
		// Every swatch saves its color, then rebuilds the pager.
		case R.id.defulatstlye_pdfcolor1:
			selectColor(1);
			refreshPager();
			break;
		case R.id.defulatstlye_pdfcolor2:
			selectColor(2);
			refreshPager();
			break;
		case R.id.defulatstlye_pdfcolor3:
			selectColor(3);
			refreshPager();
			break;
		case R.id.defulatstlye_pdfcolor4:
			selectColor(4);
			refreshPager();
			break;
		case R.id.defulatstlye_pdfcolor5:
			selectColor(5);
			refreshPager();
			break;
		case R.id.defulatstlye_pdfcolor6:
			selectColor(6);
			refreshPager();
			break;
		case R.id.defulatstlye_pdfcolor7:
			selectColor(7);
			refreshPager();
			break;
		case R.id.defulatstlye_pdfcolor8:
			selectColor(8);
			refreshPager();
			break;
		case R.id.defulatstlye_pdfcolor9:
			selectColor(9);
			refreshPager();
			break;
		case R.id.defulatstlye_pdfcolor10:
			selectColor(10);
			refreshPager();
			break;
		case R.id.defulatstlye_pdfcolor11:
			selectColor(11);
			refreshPager();
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		AppLog.logDebug("setColorPDFsetColorPDFsetColorPD4444");
		super.onConfigurationChanged(newConfig);
		// Only pads change orientation, since phones are locked to portrait in onCreate; the new
		// dimensions are used by the next refreshPager and getView.
		if(prefs.getBoolean("isPad", false)) {
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				screenWidth = getResources().getDisplayMetrics().widthPixels;
				screenHeight = getResources().getDisplayMetrics().heightPixels;
			} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				screenWidth = getResources().getDisplayMetrics().widthPixels;
				screenHeight = getResources().getDisplayMetrics().heightPixels;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The enter transition is applied before super.onCreate.
		InvoiceHelper.getInstance().applyEnterTransition(this);
		super.onCreate(savedInstanceState);
		hostActivity = this;
		currentActivity = this;
		MyApplication.activityStack.add(this);
		appInstance = (MyApplication) getApplication();
		prefs = getSharedPreferences("tinyinvoice", 0);
		// Phones are locked to portrait, so the phone layout math only ever uses portrait width
		// and height.
		if (!prefs.getBoolean("isPad", false)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_defulastyle);
		prefsEditor = prefs.edit();
		timer = new Timer();
		// Screen size must be read before setupSlider and initView, which size the slider,
		// swatches and pager from it.
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		AppUtils.setStatusBarColor(hostActivity,ContextCompat.getColor(hostActivity,R.color.color_ffEDEDED));
		// Stored color and style are loaded before initView, which highlights the swatch and opens
		// the matching page.
		selectedColorIndex = prefs.getInt("DEFULAT_PDFCOLOR",10);
		defaultStyleName = prefs.getString("setting_defaultstyle","CLASSIC");
		settingDao = appInstance.getDatabaseAccess().getSettingByCompanyId(prefs.getString("currentCompany_DBID", ""));
		// Without mounted storage the folders are not created and only a toast is shown.
		if (AppUtils.isSdCardMounted()) {
			makefolder();
		} else {
			Toast.makeText(
					hostActivity,
					hostActivity.getResources().getString(R.string.textview_toastnosdcard),
					Toast.LENGTH_SHORT).show();
		}
		setupSlider();
		initView();
	}

	@Override
	public boolean onKeyDown(int key, KeyEvent event) {
		// Back calls finish but still passes the event on to super.
		if (key == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(key, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the flags on each return to this screen, including the logo-preview flag set
		// before opening the logo screen.
		prefsEditor.putBoolean("isPriviewCompanyLogoAdd", false);
		prefsEditor.putBoolean("isSIKP_PDF", false);
		prefsEditor.putBoolean("isfirstinvoice",false).commit();
		prefsEditor.commit();
	}

	/**
	 * set up the page slider indicator
	 */
	public void setupSlider() {
		AppLog.logDebug("setColorPDFsetColorPDFsetColorPD4444");
		sliderImage = (ImageView) findViewById(R.id.imageview_slider);
		sliderImage.setVisibility(View.GONE);
		// The slider is one fifth of the pager width, the screen minus two 29 dp margins. At 1080
		// px and density 3, 58 dp is 174 px, so its width is 906 / 5 = 181 px.
		sliderLayoutParams = new RelativeLayout.LayoutParams(
				(screenWidth - dip2px(58)) / 5, dip2px(2));
		sliderLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		sliderLayoutParams.setMargins(dip2px(28), 0, 0, dip2px(5));
		sliderImage.setLayoutParams(sliderLayoutParams);
		// Step uses 56 dp: at the same density (1080 - 168) / 5 = 182 px per page.
		sliderStep = (screenWidth - dip2px(56)) / 5;
	}

	/**
	 * @return the last created instance of this activity
	 */
	public static DefulatStyleActivity getInstance() {
		// May be null before any instance is created.
		return currentActivity;
	}
	
	/**
	 * convert dp to px
	 */
	public int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 29 dp at density 2.75 is 79.75, plus 0.5 is
		// 80.25, truncated to 80.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Shows each preview view as a bitmap in a recycled item layout instead of adding the view
	 * itself to the pager.
	 */
	class StyleAdapter extends RecyclingPagerAdapter {
		/**
		 * Page source views; only addPages fills it, and it never shrinks.
		 */
		private List<View> pages = new ArrayList<View>();
		private LayoutInflater inflater;
		private ViewHolder holder;

		public StyleAdapter(Context ctx) {
			inflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return pages.size();
		}
		
		/**
		 * Appends rather than replaces, so callers must start from a new adapter to avoid
		 * duplicates.
		 */
		public void addPages(List<View> pageData) {
			pages.addAll(pageData);
			notifyDataSetChanged();
		}

		public class ViewHolder {
			public ImageView imageView;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new item is inflated only when no recycled one is given; otherwise its holder is
			// reused from the tag.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.defulat_style_item,null);
				holder.imageView = (ImageView)convertView.findViewById(R.id.defulat_imageview);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			if (pages.get(position) != null) {
				// Pads render at half the screen width or height with a 1.41 ratio; phones use the
				// screen minus 58 dp and 2 px in width, and minus 172 dp, 2 px and the status bar
				// height in height.
				if (prefs.getBoolean("isPad", false)) {
					if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
						holder.imageView.setImageBitmap(AppUtils.resizeBitmap(pages.get(position),screenWidth/2, (int) (screenWidth/2*1.41)));
					}else{
						holder.imageView.setImageBitmap(AppUtils.resizeBitmap(pages.get(position),screenHeight/2, (int) (screenHeight/2*1.41)));
					}
				} else {
					new StringBuilder().append("statusBarHeight111:").append(MyApplication.statusBarHeight);
					holder.imageView.setImageBitmap(AppUtils.resizeBitmap(pages.get(position),screenWidth-dip2px(58)-2,screenHeight -dip2px(172)-2-MyApplication.statusBarHeight));
				}
			}
			return convertView;
		}

	}
}
