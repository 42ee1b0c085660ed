/*
 * Lets the user pick one of five invoice styles, shown as swipeable previews, and one of eleven
 * PDF colors during sign-up, and stores both choices in the "tinyinvoice" SharedPreferences.
 * onCreate reads the screen size, the saved color (default 10) and the saved style (default
 * "CLASSIC"), then calls initSlider before initView, because the page listener that initView
 * installs moves sliderIndicator by sliderStep. initView lays out the swatches and the pager, maps
 * the saved style to a start page and calls initData to fill the adapter. A swatch tap runs
 * selectColor and then rebuildLayout, which builds a new adapter and new preview views; on a pad,
 * rotation also runs rebuildLayout. The Next button turns the visible title back into a style key,
 * saves it and opens BusinessinfoActivity.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.ViewPagerStyleGallery.ClipViewPager;
import com.obrevio.tinyinvoice.ViewPagerStyleGallery.RecyclingPagerAdapter;
import com.obrevio.tinyinvoice.ViewPagerStyleGallery.ScalePageTransformer;
import com.obrevio.tinyinvoice.view.DrawView_classic;
import com.obrevio.tinyinvoice.view.DrawView_lines;
import com.obrevio.tinyinvoice.view.DrawView_simple;
import com.obrevio.tinyinvoice.view.DrawView_squares;
import com.obrevio.tinyinvoice.view.DrawView_typewriter;

import androidx.core.view.ViewCompat;
import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.InvoiceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SignUP_PDFStyleActivity extends BaseActivity implements View.OnClickListener, Handler.Callback{
	/**
	 * Index of the preview on screen, 0 to 4. initView sets it from defaultStyle, onPageSelected
	 * updates it, and initData and rebuildLayout pass it to setCurrentItem so the same style stays
	 * selected after a rebuild.
	 */
	private int currentPage;
	private ClipViewPager pager;
	/**
	 * The five DrawView pages that the adapter renders into bitmaps. The adapter appends whatever
	 * it is given, so both fill paths clear this list before adding to it.
	 */
	private List<View> pageViews = new ArrayList<View>();
	private PreviewPagerAdapter adapter;
	private ImageView sliderIndicator;
    private LinearLayout pageContainer;
    private LinearLayout.LayoutParams pagerParams, styleTextParams, pageContainerParams, colorNameParams, colorPanelParams;
    private ImageView backButton;
	private RelativeLayout colorPanel;
    private RelativeLayout.LayoutParams blackParams, grayParams, lightGrayParams, redParams, orangeParams, brownParams, pinkParams,
    								greenParams, blueParams, lightBlueParams, purpleParams, sliderParams;
	private TextView nextButton, titleText, styleText, blackSwatch, graySwatch, lightGraySwatch, redSwatch, orangeSwatch, brownSwatch, pinkSwatch, 
	 				greenSwatch, blueSwatch, lightBlueSwatch, purpleSwatch, colorName;
	/**
	 * Selected swatch number, 1 to 11, in the same order as the ids defulatstlye_pdfcolor1 to 11.
	 * It is stored under "DEFULAT_PDFCOLOR". A saved value outside 1 to 11 matches no switch case,
	 * so no swatch is highlighted at start.
	 */
	private int selectedColor;
	/**
	 * Style key read once in onCreate. A key other than the five known ones leaves currentPage at
	 * 0 and titleText unchanged.
	 */
	private String defaultStyle;
	/**
	 * Grow animations, one per swatch, so each swatch has its own Animation state.
	 */
	private Animation blackAnim,grayAnim,lightGrayAnim,redAnim,orangeAnim,brownAnim,pinkAnim,greenAnim,blueAnim,lightBlueAnim,purpleAnim;
	/**
	 * Shrink animations, used to shrink the swatch that loses the selection.
	 */
	private Animation blackNarrowAnim,grayNarrowAnim,lightGrayNarrowAnim,redNarrowAnim,orangeNarrowAnim,brownNarrowAnim,pinkNarrowAnim,greenNarrowAnim,blueNarrowAnim,lightBlueNarrowAnim,purpleNarrowAnim;

	private SignUP_PDFStyleActivity activity;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Set in onCreate. Its context is passed to the analytics call when Next is pressed.
	 */
	private static MyApplication app;

	/**
	 * screenWidth and screenHeight are pixel sizes from the display metrics. onCreate sets them,
	 * and on a pad onConfigurationChanged and rebuildLayout refresh them.
	 */
	private int screenWidth; // Device Screen Width
	private int screenHeight;
	/**
	 * Pixel distance the slider indicator moves for each whole page. It is set in initSlider.
	 */
	private int sliderStep;
	/**
	 * Bound to the looper of the thread that creates the activity, with this activity as its
	 * callback. TimerTasks run on the Timer's own thread, so they send a message here and
	 * handleMessage changes the view.
	 */
	private Handler handler =new Handler(Looper.myLooper(),this);
	/**
	 * Last created instance. getInstance returns it.
	 */
	private static SignUP_PDFStyleActivity instance;
	/**
	 * Created in onCreate and used only to hide the slider 200 ms after scrolling stops.
	 */
	private Timer timer;
	
	@SuppressLint("InflateParams")
	private void initData() {
		// Clearing the list first means a second call does not hand duplicate pages to the
		// adapter. The add order fixes page indexes 0 to 4, and the titles in onPageSelected and
		// the style mapping in initView depend on that order.
		pageViews.clear();
		pageViews.add(new DrawView_classic(activity));
		pageViews.add(new DrawView_typewriter(activity));
		pageViews.add(new DrawView_squares(activity));
		pageViews.add(new DrawView_lines(activity));
		pageViews.add(new DrawView_simple(activity));
		// A limit equal to the page count (5) keeps every preview page in memory instead of
		// recreating it during swipes.
		pager.setOffscreenPageLimit(pageViews.size());
		// The adapter must already exist here. initView creates it just before calling this
		// method.
		adapter.addPages(pageViews);
		pager.setCurrentItem(currentPage);
	}
	private void initView(){
		nextButton = (TextView) findViewById(R.id.template_next);
		// The animation resources are loaded once per swatch rather than shared. This lets one
		// swatch shrink while another grows.
		blackAnim=AnimationUtils.loadAnimation(activity, R.anim.style_color_amplification);
		grayAnim=AnimationUtils.loadAnimation(activity, R.anim.style_color_amplification);
		lightGrayAnim=AnimationUtils.loadAnimation(activity, R.anim.style_color_amplification);
		redAnim=AnimationUtils.loadAnimation(activity, R.anim.style_color_amplification);
		orangeAnim=AnimationUtils.loadAnimation(activity, R.anim.style_color_amplification);
		brownAnim=AnimationUtils.loadAnimation(activity,R.anim.style_color_amplification);
		pinkAnim=AnimationUtils.loadAnimation(activity,R.anim.style_color_amplification);
		greenAnim=AnimationUtils.loadAnimation(activity, R.anim.style_color_amplification);
		blueAnim=AnimationUtils.loadAnimation(activity, R.anim.style_color_amplification);
		lightBlueAnim=AnimationUtils.loadAnimation(activity, R.anim.style_color_amplification);
		purpleAnim=AnimationUtils.loadAnimation(activity, R.anim.style_color_amplification);
		
		blackNarrowAnim=AnimationUtils.loadAnimation(activity, R.anim.style_color_narrow);
		grayNarrowAnim=AnimationUtils.loadAnimation(activity, R.anim.style_color_narrow);
		lightGrayNarrowAnim=AnimationUtils.loadAnimation(activity, R.anim.style_color_narrow);
		redNarrowAnim=AnimationUtils.loadAnimation(activity, R.anim.style_color_narrow);
		orangeNarrowAnim=AnimationUtils.loadAnimation(activity, R.anim.style_color_narrow);
		brownNarrowAnim=AnimationUtils.loadAnimation(activity,R.anim.style_color_narrow);
		pinkNarrowAnim=AnimationUtils.loadAnimation(activity,R.anim.style_color_narrow);
		greenNarrowAnim=AnimationUtils.loadAnimation(activity, R.anim.style_color_narrow);
		blueNarrowAnim=AnimationUtils.loadAnimation(activity, R.anim.style_color_narrow);
		lightBlueNarrowAnim=AnimationUtils.loadAnimation(activity, R.anim.style_color_narrow);
		purpleNarrowAnim=AnimationUtils.loadAnimation(activity, R.anim.style_color_narrow);
		
		backButton = (ImageView)findViewById(R.id.template_back);
		backButton.setImageDrawable(ContextCompat.getDrawable(activity, 2131230864));
		titleText = (TextView) findViewById(R.id.template_iamgename);
		styleText= (TextView)findViewById(R.id.style_text);
		pageContainer = (LinearLayout) findViewById(R.id.page_container);
		pager = (ClipViewPager) findViewById(R.id.viewpager);
		
		colorPanel= (RelativeLayout) findViewById(R.id.defulatstlye_pdfcolor);
		blackSwatch= (TextView) findViewById(R.id.defulatstlye_pdfcolor1);
		graySwatch= (TextView) findViewById(R.id.defulatstlye_pdfcolor2);
		lightGraySwatch= (TextView) findViewById(R.id.defulatstlye_pdfcolor3);
		redSwatch= (TextView) findViewById(R.id.defulatstlye_pdfcolor4);
		orangeSwatch= (TextView) findViewById(R.id.defulatstlye_pdfcolor5);
		brownSwatch= (TextView) findViewById(R.id.defulatstlye_pdfcolor6);
		pinkSwatch= (TextView) findViewById(R.id.defulatstlye_pdfcolor7);
		greenSwatch= (TextView) findViewById(R.id.defulatstlye_pdfcolor8);
		blueSwatch= (TextView) findViewById(R.id.defulatstlye_pdfcolor9);
		lightBlueSwatch= (TextView) findViewById(R.id.defulatstlye_pdfcolor10);
		purpleSwatch= (TextView) findViewById(R.id.defulatstlye_pdfcolor11);
		
		colorName= (TextView)findViewById(R.id.color_name);
		backButton.setImageResource(2131230864);
		// On a pad each swatch is a fixed 50 by 30 dp. On a phone each is screenWidth/11 + 1 px
		// wide so the eleven swatches fill the row. For example, at 1080 px each is 98 + 1 = 99
		// px, and 11 × 99 = 1089 px. Every swatch after the first is placed RIGHT_OF the one
		// before it, so the first swatch anchors the chain on the left.
		if(prefs.getBoolean("isPad", false)){
			blackParams= new RelativeLayout.LayoutParams(dip2px(50),dip2px(30));
			blackParams.addRule(RelativeLayout.CENTER_VERTICAL);
			blackSwatch.setLayoutParams(blackParams);

			grayParams= new RelativeLayout.LayoutParams(dip2px(50),dip2px(30));
			grayParams.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_pdfcolor1);
			grayParams.addRule(RelativeLayout.CENTER_VERTICAL);
			graySwatch.setLayoutParams(grayParams);

			lightGrayParams= new RelativeLayout.LayoutParams(dip2px(50),dip2px(30));
			lightGrayParams.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_pdfcolor2);
			lightGrayParams.addRule(RelativeLayout.CENTER_VERTICAL);
			lightGraySwatch.setLayoutParams(lightGrayParams);

			redParams= new RelativeLayout.LayoutParams(dip2px(50),dip2px(30));
			redParams.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_pdfcolor3);
			redParams.addRule(RelativeLayout.CENTER_VERTICAL);
			redSwatch.setLayoutParams(redParams);

			orangeParams= new RelativeLayout.LayoutParams(dip2px(50),dip2px(30));
			orangeParams.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_pdfcolor4);
			orangeParams.addRule(RelativeLayout.CENTER_VERTICAL);
			orangeSwatch.setLayoutParams(orangeParams);

			brownParams= new RelativeLayout.LayoutParams(dip2px(50),dip2px(30));
			brownParams.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_pdfcolor5);
			brownParams.addRule(RelativeLayout.CENTER_VERTICAL);
			brownSwatch.setLayoutParams(brownParams);

			pinkParams= new RelativeLayout.LayoutParams(dip2px(50),dip2px(30));
			pinkParams.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_pdfcolor6);
			pinkParams.addRule(RelativeLayout.CENTER_VERTICAL);
			pinkSwatch.setLayoutParams(pinkParams);

			greenParams= new RelativeLayout.LayoutParams(dip2px(50),dip2px(30));
			greenParams.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_pdfcolor7);
			greenParams.addRule(RelativeLayout.CENTER_VERTICAL);
			greenSwatch.setLayoutParams(greenParams);

			blueParams= new RelativeLayout.LayoutParams(dip2px(50),dip2px(30));
			blueParams.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_pdfcolor8);
			blueParams.addRule(RelativeLayout.CENTER_VERTICAL);
			blueSwatch.setLayoutParams(blueParams);

			lightBlueParams= new RelativeLayout.LayoutParams(dip2px(50),dip2px(30));
			lightBlueParams.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_pdfcolor9);
			lightBlueParams.addRule(RelativeLayout.CENTER_VERTICAL);
			lightBlueSwatch.setLayoutParams(lightBlueParams);

			purpleParams= new RelativeLayout.LayoutParams(dip2px(50),dip2px(30));
			purpleParams.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_pdfcolor10);
			purpleParams.addRule(RelativeLayout.CENTER_VERTICAL);
			purpleSwatch.setLayoutParams(purpleParams);
			

		}else{

			blackParams= new RelativeLayout.LayoutParams((screenWidth/11)+1,dip2px(30));
			blackParams.addRule(RelativeLayout.CENTER_VERTICAL);
			blackSwatch.setLayoutParams(blackParams);

			grayParams= new RelativeLayout.LayoutParams((screenWidth/11)+1,dip2px(30));
			grayParams.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_pdfcolor1);
			grayParams.addRule(RelativeLayout.CENTER_VERTICAL);
			graySwatch.setLayoutParams(grayParams);

			lightGrayParams= new RelativeLayout.LayoutParams((screenWidth/11)+1,dip2px(30));
			lightGrayParams.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_pdfcolor2);
			lightGrayParams.addRule(RelativeLayout.CENTER_VERTICAL);
			lightGraySwatch.setLayoutParams(lightGrayParams);

			redParams= new RelativeLayout.LayoutParams((screenWidth/11)+1,dip2px(30));
			redParams.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_pdfcolor3);
			redParams.addRule(RelativeLayout.CENTER_VERTICAL);
			redSwatch.setLayoutParams(redParams);

			orangeParams= new RelativeLayout.LayoutParams((screenWidth/11)+1,dip2px(30));
			orangeParams.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_pdfcolor4);
			orangeParams.addRule(RelativeLayout.CENTER_VERTICAL);
			orangeSwatch.setLayoutParams(orangeParams);

			brownParams= new RelativeLayout.LayoutParams((screenWidth/11)+1,dip2px(30));
			brownParams.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_pdfcolor5);
			brownParams.addRule(RelativeLayout.CENTER_VERTICAL);
			brownSwatch.setLayoutParams(brownParams);

			pinkParams= new RelativeLayout.LayoutParams((screenWidth/11)+1,dip2px(30));
			pinkParams.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_pdfcolor6);
			pinkParams.addRule(RelativeLayout.CENTER_VERTICAL);
			pinkSwatch.setLayoutParams(pinkParams);

			greenParams= new RelativeLayout.LayoutParams((screenWidth/11)+1,dip2px(30));
			greenParams.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_pdfcolor7);
			greenParams.addRule(RelativeLayout.CENTER_VERTICAL);
			greenSwatch.setLayoutParams(greenParams);

			blueParams= new RelativeLayout.LayoutParams((screenWidth/11)+1,dip2px(30));
			blueParams.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_pdfcolor8);
			blueParams.addRule(RelativeLayout.CENTER_VERTICAL);
			blueSwatch.setLayoutParams(blueParams);

			lightBlueParams= new RelativeLayout.LayoutParams((screenWidth/11)+1,dip2px(30));
			lightBlueParams.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_pdfcolor9);
			lightBlueParams.addRule(RelativeLayout.CENTER_VERTICAL);
			lightBlueSwatch.setLayoutParams(lightBlueParams);

			purpleParams= new RelativeLayout.LayoutParams((screenWidth/11)+1,dip2px(30));
			purpleParams.addRule(RelativeLayout.RIGHT_OF,R.id.defulatstlye_pdfcolor10);
			purpleParams.addRule(RelativeLayout.CENTER_VERTICAL);
			purpleSwatch.setLayoutParams(purpleParams);
		}
		
		// Highlights the saved color without saving it again. bringToFront makes the enlarged
		// swatch draw over its neighbours, and the label shows its name. This is the same as the
		// highlight step in selectColor.
		switch(selectedColor){
		case 1:
			blackSwatch.bringToFront();
			blackSwatch.startAnimation(blackAnim);
			colorName.setText(activity.getString(R.string.black));
			break;
		case 2:
			graySwatch.bringToFront();
			graySwatch.startAnimation(grayAnim);
			colorName.setText(activity.getString(R.string.gray));
			break;
		case 3:
			lightGraySwatch.bringToFront();
			lightGraySwatch.startAnimation(lightGrayAnim);
			colorName.setText(activity.getString(R.string.lightgray));
			break;
		case 4:
			redSwatch.bringToFront();
			redSwatch.startAnimation(redAnim);
			colorName.setText(activity.getString(R.string.red));
			break;
		case 5:
			orangeSwatch.bringToFront();
			orangeSwatch.startAnimation(orangeAnim);
			colorName.setText(activity.getString(R.string.orange));
			break;
		case 6:
			brownSwatch.bringToFront();
			brownSwatch.startAnimation(brownAnim);
			colorName.setText(activity.getString(R.string.brown));
			break;
		case 7:
			pinkSwatch.bringToFront();
			pinkSwatch.startAnimation(pinkAnim);
			colorName.setText(activity.getString(R.string.pink));
			break;
		case 8:
			greenSwatch.bringToFront();
			greenSwatch.startAnimation(greenAnim);
			colorName.setText(activity.getString(R.string.green));
			break;
		case 9:
			blueSwatch.bringToFront();
			blueSwatch.startAnimation(blueAnim);
			colorName.setText(activity.getString(R.string.blue));
			break;
		case 10:
			lightBlueSwatch.bringToFront();
			lightBlueSwatch.startAnimation(lightBlueAnim);
			colorName.setText(activity.getString(R.string.lightblue));
			break;
		case 11:
			purpleSwatch.bringToFront();
			purpleSwatch.startAnimation(purpleAnim);
			colorName.setText(activity.getString(R.string.purple));
			break;
		default:
			break;
		}

		// Both buttons and every swatch route to onClick, which tells them apart by view id.
		nextButton.setOnClickListener(activity);
		blackSwatch.setOnClickListener(activity);
		graySwatch.setOnClickListener(activity);
		lightGraySwatch.setOnClickListener(activity);
		redSwatch.setOnClickListener(activity);
		orangeSwatch.setOnClickListener(activity);
		brownSwatch.setOnClickListener(activity);
		pinkSwatch.setOnClickListener(activity);
		greenSwatch.setOnClickListener(activity);
		blueSwatch.setOnClickListener(activity);
		lightBlueSwatch.setOnClickListener(activity);
		purpleSwatch.setOnClickListener(activity);
		// On a pad in portrait the pager is half the screen width with height × 1.44. For example,
		// a width of 1600 px gives 800 × 1152. In landscape it is screenHeight/5*2 − 20 dp wide
		// using integer division. For example, 1200 px at density 2 gives 480 − 40 = 440 px wide
		// and 600 × 1.44 = 864 px high. On a phone it fills its parent with weight 1 and 58 dp
		// side margins.
		if(prefs.getBoolean("isPad",false)) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				pagerParams = new LinearLayout.LayoutParams(screenWidth / 2, (int) (screenWidth / 2 * 1.44));
				pagerParams.setMargins(dip2px(58), dip2px(0), dip2px(58), dip2px(0));
				styleTextParams = (LinearLayout.LayoutParams) styleText.getLayoutParams();
				styleTextParams.topMargin = dip2px(40);
				styleText.setLayoutParams(styleTextParams);

				pageContainerParams = (LinearLayout.LayoutParams) pageContainer.getLayoutParams();
				pageContainerParams.topMargin = dip2px(34);
				pageContainer.setLayoutParams(pageContainerParams);

				colorPanelParams = (LinearLayout.LayoutParams) colorPanel.getLayoutParams();
				colorPanelParams.topMargin = dip2px(40);
				colorPanel.setLayoutParams(colorPanelParams);

				colorNameParams = (LinearLayout.LayoutParams) colorName.getLayoutParams();
				colorNameParams.bottomMargin = dip2px(42);
				colorName.setLayoutParams(colorNameParams);

			} else {
				// The width and height are both derived from screenHeight so the preview keeps its
				// proportions in landscape.
				pagerParams = new LinearLayout.LayoutParams(screenHeight / 5 * 2 - dip2px(20), (int) (screenHeight / 2 * 1.44));
				pagerParams.setMargins(dip2px(58), dip2px(0), dip2px(58), dip2px(0));
				pagerParams.weight = 1;
				styleTextParams = (LinearLayout.LayoutParams) styleText.getLayoutParams();
				styleTextParams.topMargin = dip2px(20);
				styleText.setLayoutParams(styleTextParams);

				pageContainerParams = (LinearLayout.LayoutParams) pageContainer.getLayoutParams();
				pageContainerParams.topMargin = dip2px(14);
				pageContainer.setLayoutParams(pageContainerParams);

				colorPanelParams = (LinearLayout.LayoutParams) colorPanel.getLayoutParams();
				colorPanelParams.topMargin = dip2px(15);
				colorPanel.setLayoutParams(colorPanelParams);

				colorNameParams = (LinearLayout.LayoutParams) colorName.getLayoutParams();
				colorNameParams.bottomMargin = dip2px(20);
				colorName.setLayoutParams(colorNameParams);
			}
		}else{
			pagerParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            pagerParams.weight = 1;
            pagerParams.setMargins(dip2px(58), 0, dip2px(58), dip2px(0));
		}
		pager.setLayoutParams(pagerParams);
		
        backButton.setOnClickListener(activity);
        pager.setSpeedScroller(200);

        pager.setPageTransformer(true, new ScalePageTransformer());
        // Every touch on the container is forwarded to the pager. Drags in the container area
        // around the pager therefore also swipe pages.
        pageContainer=(LinearLayout)findViewById(R.id.page_container);
        pageContainer.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return pager.dispatchTouchEvent(event);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// The values are ViewPager's scroll states: 1 is dragging and 0 is idle. The
				// settling state changes nothing here.
				if (state == 1) {// show the slider while dragging
					sliderIndicator.setVisibility(View.VISIBLE);

				} else if (state == 0) {// hide the slider shortly after scrolling stops
					// The task runs on the Timer thread, so it posts message 0 instead of touching
					// the view. handleMessage then hides the slider on the handler's thread.
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							Message message = new Message();
							message.what=0;
							handler.sendMessage(message);
						}
					}, 200);

				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// positionOffsetPixels/5 uses integer division. For example, sliderStep 182,
				// position 1 and an offset of 500 px give 182 + 100 = 282 px.
				float currXTmp =sliderStep * position + positionOffsetPixels / 5;// 通过滑动子页动态获取相应的Slider离开初始位置的距离
				ViewCompat.animate(sliderIndicator).translationX(currXTmp).setDuration(0L); // 更新Slider的位置
			}

			@Override
			public void onPageSelected(int position) {
				// These titles are more than labels. The Next button compares titleText with the
				// same string resources to decide which style key to save.
				switch (position) {
				case 0:
					SignUP_PDFStyleActivity.this.titleText.setText(getResources().getString(R.string.classic));
					break;
				case 1:
					SignUP_PDFStyleActivity.this.titleText.setText(getResources().getString(R.string.typewriter));
					break;
				case 2:
					SignUP_PDFStyleActivity.this.titleText.setText(getResources().getString(R.string.squares));
					break;
				case 3:
					SignUP_PDFStyleActivity.this.titleText.setText(getResources().getString(R.string.lines));
					break;
				case 4:
					SignUP_PDFStyleActivity.this.titleText.setText(getResources().getString(R.string.simple));
					break;
				default:
					break;
				}
	    		currentPage = position;
			}
		});
		// The adapter has to be set before initData adds pages and calls setCurrentItem. The style
		// mapping below only sets currentPage, and initData applies it.
		adapter = new PreviewPagerAdapter(this);
		pager.setAdapter(adapter);
		if ("CLASSIC".equals(defaultStyle)) {
			currentPage = 0;
			titleText.setText(getResources().getString(R.string.classic));
		} else if ("TYPEWRITER".equals(defaultStyle)) {
			currentPage = 1;
			titleText.setText(getResources().getString(R.string.typewriter));
		} else if ("SQUARES".equals(defaultStyle)) {
			currentPage = 2;
			titleText.setText(getResources().getString(R.string.squares));
		} else if ("LINES".equals(defaultStyle)) {
			currentPage = 3;
			titleText.setText(getResources().getString(R.string.lines));
		} else if ("SIMPLE".equals(defaultStyle)) {
			currentPage = 4;
			titleText.setText(getResources().getString(R.string.simple));
		}
		initData();
        
	}

    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyExitTransition(this);
    }

    @Override
    public boolean onKeyDown(int keybroadNum, KeyEvent event){      
        switch(keybroadNum){
          case KeyEvent.KEYCODE_BACK:
        	  finish();
          
          default:
            break;
          }
        return super.onKeyDown(keybroadNum, event);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.defulatstlye_pdfcolor1:
        	selectColor(1);
			rebuildLayout(getResources().getConfiguration().orientation);
        	break;
        case R.id.defulatstlye_pdfcolor2:
        	selectColor(2);
			rebuildLayout(getResources().getConfiguration().orientation);
        	break;
        case R.id.defulatstlye_pdfcolor3:
        	selectColor(3);
			rebuildLayout(getResources().getConfiguration().orientation);
        	break;
        case R.id.defulatstlye_pdfcolor4:
        	selectColor(4);
			rebuildLayout(getResources().getConfiguration().orientation);
        	break;
        case R.id.defulatstlye_pdfcolor5:
        	selectColor(5);
			rebuildLayout(getResources().getConfiguration().orientation);
        	break;
        case R.id.defulatstlye_pdfcolor6:
        	selectColor(6);
			rebuildLayout(getResources().getConfiguration().orientation);
        	break;
        case R.id.defulatstlye_pdfcolor7:
        	selectColor(7);
			rebuildLayout(getResources().getConfiguration().orientation);
        	break;
        case R.id.defulatstlye_pdfcolor8:
        	selectColor(8);
			rebuildLayout(getResources().getConfiguration().orientation);
        	break;
        case R.id.defulatstlye_pdfcolor9:
        	selectColor(9);
			rebuildLayout(getResources().getConfiguration().orientation);
        	break;
        case R.id.defulatstlye_pdfcolor10:
        	selectColor(10);
			rebuildLayout(getResources().getConfiguration().orientation);
        	break;
        case R.id.defulatstlye_pdfcolor11:
        	selectColor(11);
			rebuildLayout(getResources().getConfiguration().orientation);
        	break;
        case R.id.template_back:
            finish();
            break;
        // Maps the title shown to a style key by comparing it with the localized strings. Any
        // title that matches none of the first four, including "simple", saves "SIMPLE". commit
        // writes synchronously before BusinessinfoActivity starts.
        case R.id.template_next:
        	if (getResources().getString(R.string.classic).equals(titleText.getText().toString())) {
				prefsEditor.putString("setting_defaultstyle", "CLASSIC");
			} else if (getResources().getString(R.string.typewriter).equals(
					titleText.getText().toString())) {
				prefsEditor.putString("setting_defaultstyle", "TYPEWRITER");
			} else if (getResources().getString(R.string.squares).equals(
					titleText.getText().toString())) {
				prefsEditor.putString("setting_defaultstyle", "SQUARES");
			} else if (getResources().getString(R.string.lines).equals(
					titleText.getText().toString())) {
				prefsEditor.putString("setting_defaultstyle", "LINES");
			} else {
				prefsEditor.putString("setting_defaultstyle", "SIMPLE");
			}

        	prefsEditor.commit();
			AnalyticsTracker.getInstance().trackGsTemplate(app.getApplicationContext(),true,5);
        	Intent intent =new  Intent(activity, BusinessinfoActivity.class);
        	startActivity(intent);
        default:
            break;
        }
    }
    
  /**
   * Tapping the swatch already selected does nothing. Otherwise the first switch shrinks the old
   * swatch and the second grows the new one, brings it to the front, stores the number under
   * "DEFULAT_PDFCOLOR" and updates the label. onClick only passes 1 to 11.
   */
  private void selectColor(int colortype){
	  if(selectedColor!=colortype){
		  switch(selectedColor){
		  case 1:
			  blackSwatch.startAnimation(blackNarrowAnim);
			  break;
		  case 2:
			  graySwatch.startAnimation(grayNarrowAnim);
			  break;
		  case 3:
			  lightGraySwatch.startAnimation(lightGrayNarrowAnim);
			  break;
		  case 4:
			  redSwatch.startAnimation(redNarrowAnim);
			  break;
		  case 5:
			  orangeSwatch.startAnimation(orangeNarrowAnim);
			  break;
		  case 6:
			  brownSwatch.startAnimation(brownNarrowAnim);
			  break;
		  case 7:
			  pinkSwatch.startAnimation(pinkNarrowAnim);
			  break;
		  case 8:
			  greenSwatch.startAnimation(greenNarrowAnim);
			  break;
		  case 9:
			  blueSwatch.startAnimation(blueNarrowAnim);
			  break;
		  case 10:
			  lightBlueSwatch.startAnimation(lightBlueNarrowAnim);
			  break;
		  case 11:
			  purpleSwatch.startAnimation(purpleNarrowAnim);
			  break;
		  default:
			  break;
		  }
		  switch(colortype){
		  case 1:
			  blackSwatch.bringToFront();
			  blackSwatch.startAnimation(blackAnim);
			  selectedColor=1;
			  prefsEditor.putInt("DEFULAT_PDFCOLOR", colortype);
			  prefsEditor.commit();
			  colorName.setText(activity.getString(R.string.black));
			  break;
		  case 2:
			  graySwatch.bringToFront();
			  graySwatch.startAnimation(grayAnim);
			  selectedColor=2;
			  prefsEditor.putInt("DEFULAT_PDFCOLOR", colortype);
			  prefsEditor.commit();
			  colorName.setText(activity.getString(R.string.gray));
			  break;
		  case 3:
			  lightGraySwatch.bringToFront();
			  lightGraySwatch.startAnimation(lightGrayAnim);
			  selectedColor=3;
			  prefsEditor.putInt("DEFULAT_PDFCOLOR", colortype);
			  prefsEditor.commit();
			  colorName.setText(activity.getString(R.string.lightgray));
			  break;
		  case 4:
			  redSwatch.bringToFront();
			  redSwatch.startAnimation(redAnim);
			  selectedColor=4;
			  prefsEditor.putInt("DEFULAT_PDFCOLOR", colortype);
			  prefsEditor.commit();
			  colorName.setText(activity.getString(R.string.red));
			  break;
		  case 5:
			  orangeSwatch.bringToFront();
			  orangeSwatch.startAnimation(orangeAnim);
			  selectedColor=5;
			  prefsEditor.putInt("DEFULAT_PDFCOLOR", colortype);
			  prefsEditor.commit();
			  colorName.setText(activity.getString(R.string.orange));
			  break;
		  case 6:
			  brownSwatch.bringToFront();
			  brownSwatch.startAnimation(brownAnim);
			  selectedColor=6;
			  prefsEditor.putInt("DEFULAT_PDFCOLOR", colortype);
			  prefsEditor.commit();
			  colorName.setText(activity.getString(R.string.brown));
			  break;
		  case 7:
			  pinkSwatch.bringToFront();
			  pinkSwatch.startAnimation(pinkAnim);
			  selectedColor=7;
			  prefsEditor.putInt("DEFULAT_PDFCOLOR", colortype);
			  prefsEditor.commit();
			  colorName.setText(activity.getString(R.string.pink));
			  break;
		  case 8:
			  greenSwatch.bringToFront();
			  greenSwatch.startAnimation(greenAnim);
			  selectedColor=8;
			  prefsEditor.putInt("DEFULAT_PDFCOLOR", colortype);
			  prefsEditor.commit();
			  colorName.setText(activity.getString(R.string.green));
			  break;
		  case 9:
			  blueSwatch.bringToFront();
			  blueSwatch.startAnimation(blueAnim);
			  selectedColor=9;
			  prefsEditor.putInt("DEFULAT_PDFCOLOR", colortype);
			  prefsEditor.commit();
			  colorName.setText(activity.getString(R.string.blue));
			  break;
		  case 10:
			  lightBlueSwatch.bringToFront();
			  lightBlueSwatch.startAnimation(lightBlueAnim);
			  selectedColor=10;
			  prefsEditor.putInt("DEFULAT_PDFCOLOR", colortype);
			  prefsEditor.commit();
			  colorName.setText(activity.getString(R.string.lightblue));
			  break;
		  case 11:
			  purpleSwatch.bringToFront();
			  purpleSwatch.startAnimation(purpleAnim);
			  selectedColor=11;
			  prefsEditor.putInt("DEFULAT_PDFCOLOR", colortype);
			  prefsEditor.commit();
			  colorName.setText(activity.getString(R.string.purple));
			  break;
		  default:
			  break;
		  }
	  }
  }

	/**
	 * On a pad, this method reads the display size again and resizes the pager and the margins of
	 * the surrounding views for the given orientation, with 50 dp side margins. On a phone the
	 * pager params from initView are reused unchanged. In every case it creates a new adapter and
	 * new DrawViews, because addPages only appends, and then it returns to currentPage.
	 */
	private void rebuildLayout(int orientation) {
		if (prefs.getBoolean("isPad", false)) {
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				screenWidth = getResources().getDisplayMetrics().widthPixels;
				pagerParams = new LinearLayout.LayoutParams(screenWidth / 2, (int) (screenWidth / 2 * 1.44));
				styleTextParams = (LinearLayout.LayoutParams) styleText.getLayoutParams();
				styleTextParams.topMargin = dip2px(40);
				styleText.setLayoutParams(styleTextParams);

				pageContainerParams = (LinearLayout.LayoutParams) pageContainer.getLayoutParams();
				pageContainerParams.topMargin = dip2px(34);
				pageContainer.setLayoutParams(pageContainerParams);

				colorPanelParams = (LinearLayout.LayoutParams) colorPanel.getLayoutParams();
				colorPanelParams.topMargin = dip2px(40);
				colorPanel.setLayoutParams(colorPanelParams);

				colorNameParams = (LinearLayout.LayoutParams) colorName.getLayoutParams();
				colorNameParams.bottomMargin = dip2px(42);
				colorName.setLayoutParams(colorNameParams);
			} else {
				screenHeight = getResources().getDisplayMetrics().heightPixels;
				// Uses the same formula as the landscape branch of initView, with integer
				// division: 1200 px at density 2 gives 440 × 864.
				pagerParams = new LinearLayout.LayoutParams(screenHeight / 5 * 2 - dip2px(20), (int) (screenHeight / 2 * 1.44));
				pagerParams.weight = 1;
				styleTextParams = (LinearLayout.LayoutParams) styleText.getLayoutParams();
				styleTextParams.topMargin = dip2px(20);
				styleText.setLayoutParams(styleTextParams);

				pageContainerParams = (LinearLayout.LayoutParams) pageContainer.getLayoutParams();
				pageContainerParams.topMargin = dip2px(14);
				pageContainer.setLayoutParams(pageContainerParams);

				colorPanelParams = (LinearLayout.LayoutParams) colorPanel.getLayoutParams();
				colorPanelParams.topMargin = dip2px(15);
				colorPanel.setLayoutParams(colorPanelParams);

				colorNameParams = (LinearLayout.LayoutParams) colorName.getLayoutParams();
				colorNameParams.bottomMargin = dip2px(20);
				colorName.setLayoutParams(colorNameParams);

			}
			pagerParams.setMargins(dip2px(50), dip2px(0), dip2px(50), dip2px(0));
		}
		pager.setLayoutParams(pagerParams);
		adapter = new PreviewPagerAdapter(this);
		pager.setAdapter(adapter);
		// The new adapter starts empty. It must get the pages before setCurrentItem so that the
		// index refers to an existing page.
		pageViews.clear();
		pageViews.add(new DrawView_classic(activity));
		pageViews.add(new DrawView_typewriter(activity));
		pageViews.add(new DrawView_squares(activity));
		pageViews.add(new DrawView_lines(activity));
		pageViews.add(new DrawView_simple(activity));
		pager.setOffscreenPageLimit(pageViews.size());
		adapter.addPages(pageViews);
		pager.setCurrentItem(currentPage);
	}

  /**
   * Shows each page as a static bitmap. getView asks AppUtils.getViewBitmap to render the matching
   * DrawView at a size chosen for the device and orientation, and puts the result in the item
   * layout's ImageView.
   */
  class PreviewPagerAdapter extends RecyclingPagerAdapter {
	    private List<View> pages = new ArrayList<View>();
	    private LayoutInflater inflater;
	    private ViewHolder holder;

	    public PreviewPagerAdapter(Context ctx) {
	        inflater = LayoutInflater.from(ctx);
	    }

	    @SuppressLint("InflateParams")
		@Override
	    public View getView(int position, View convertView, ViewGroup container) {
	        // A new item view is inflated only when none is recycled. The ViewHolder stored in the
	        // view's tag avoids calling findViewById again.
	        if (convertView == null) {
	            holder = new ViewHolder();
	            convertView = inflater.inflate(R.layout.defulat_pdfstyle_item,
	                    null);
	            holder.imageView = (ImageView) convertView
	                    .findViewById(R.id.defulat_imageview);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        // Pad bitmaps are half the screen width (portrait) or half the screen height
	        // (landscape), with height × 1.41. On a phone the width is screenWidth − 2 and the
	        // height is the screen height minus 172 dp, 2 px and the status bar. For example, 1080
	        // × 2340 at density 3 with a 72 px status bar gives 1078 × (2340 − 516 − 2 − 72) =
	        // 1078 × 1750.
	        if (pages.get(position) != null) {
	            if(prefs.getBoolean("isPad", false)){
	            	if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
	            		holder.imageView.setImageBitmap(AppUtils.getViewBitmap(pages.get(position),
					screenWidth / 2, (int) (screenWidth / 2 * 1.41)));
	            	}else{
	            		holder.imageView.setImageBitmap(AppUtils.getViewBitmap(pages.get(position),
	    					screenHeight / 2, (int) ((screenHeight / 2) * 1.41)));
	            	}
	            	
	            }else{
	            	holder.imageView.setImageBitmap(AppUtils.getViewBitmap(pages.get(position),
	            			screenWidth - 2, (screenHeight - dip2px(172) - 2 - MyApplication.statusBarHeight)));
	            }
	        }
	        return convertView;
	    }

	    public class ViewHolder {
	        public ImageView imageView;
	    }

	    /**
	     * Appends to the existing list and notifies the pager. Callers pass the five pages once to
	     * each new adapter.
	     */
	    public void addPages(List<View> pages) {
	        this.pages.addAll(pages);
	        this.notifyDataSetChanged();
	    }

	    @Override
	    public int getCount() {
	        return pages.size();
	    }
	}
/**
 * Returns null until an instance has run onCreate. After that it returns the newest instance.
 */
public static SignUP_PDFStyleActivity getInstance(){
		return instance;
	}
	@Override
	protected void onResume(){
		super.onResume();
		prefsEditor.putBoolean("isPriviewCompanyLogoAdd",false);
        prefsEditor.putBoolean("setting_shippingfields",
                true);
        prefsEditor.putBoolean("isSIKP_PDF",
                true);
		prefsEditor.putBoolean("isfirstinvoice",
                false).commit();
		prefsEditor.commit();
	}
	
	/**
	 * The slider starts hidden and becomes visible only while the user drags. Its width is
	 * (screenWidth − 58 dp)/5, and its step is (screenWidth − 56 dp)/5. For example, 1080 px at
	 * density 3 gives 906/5 = 181 px wide and 912/5 = 182 px per page. screenWidth must be set
	 * before this is called, and rotation does not recompute these values.
	 */
	public void initSlider() {
		sliderIndicator = (ImageView) findViewById(R.id.imageview_slider);
		sliderIndicator.setVisibility(View.GONE);
		sliderParams = new RelativeLayout.LayoutParams((screenWidth- dip2px(58)) / 5, dip2px(2));
		sliderParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		sliderParams.setMargins(dip2px(28), 0, 0, dip2px(5));
		sliderIndicator.setLayoutParams(sliderParams);
		sliderStep = (screenWidth - dip2px(56)) / 5;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what ==0) {
			sliderIndicator.setVisibility(View.GONE);
		}

		return false;
	}

	/**
	 * Converts dp to pixels and rounds to the nearest pixel by adding 0.5 before truncating. For
	 * example, 58 dp at density 2.625 is 152.25, then 152.75, giving 152.
	 */
	public int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (prefs.getBoolean("isPad", false)){
			switch (newConfig.orientation) {
				case Configuration.ORIENTATION_PORTRAIT:
					screenWidth = getResources().getDisplayMetrics().widthPixels;
					screenHeight = getResources().getDisplayMetrics().heightPixels;
					break;
				case Configuration.ORIENTATION_LANDSCAPE:
					screenWidth = getResources().getDisplayMetrics().widthPixels;
					screenHeight = getResources().getDisplayMetrics().heightPixels;

					break;
			}
		rebuildLayout(newConfig.orientation);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		InvoiceHelper.getInstance().applyEnterTransition(this);
		super.onCreate(savedInstanceState);
        activity = this;
		instance = this;
        MyApplication.activityStack.add(this);
        app = (MyApplication) SignUP_PDFStyleActivity.this.getApplication();
		prefs = getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
		if(!prefs.getBoolean("isPad", false)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_signup_pdfstyle);
		prefsEditor = prefs.edit();
		timer = new Timer();
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
        AppUtils.setStatusBarColor(activity, ContextCompat.getColor(activity, R.color.defulat_style_activity_backgroud));
        // With nothing saved, the color defaults to 10 and the style to "CLASSIC", which is page
        // 0.
        selectedColor = prefs.getInt("DEFULAT_PDFCOLOR", 10);
		defaultStyle =  prefs.getString("setting_defaultstyle", "CLASSIC");
		initSlider();
		initView();
	}

}
