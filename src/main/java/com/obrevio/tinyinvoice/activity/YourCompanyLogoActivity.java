/*
 * Lets the user tint the logo preview with one of eleven colour swatches and, on Next, saves the
 * shown drawable as a PNG under the app's logo folder and records where it went. onCreate loads
 * preferences and screen width, then initView wires the views, sizes the swatch row and marks
 * swatch 1 as selected. Each swatch click calls selectColor to move the enlarged highlight, then
 * tints the logo preview. Next shows a blocking progress dialog and writes the file on a worker
 * thread, which posts message 1 to handler. The handler then acts on the integer preference
 * editCompany_add_designCustomLogo, which also chose the file name in the worker thread.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.CompanyDao;

import app.db.DatabaseAccess;

import app.util.AppUtils;
import app.util.InvoiceFiles;
import app.util.InvoiceHelper;

import java.util.Date;

public class YourCompanyLogoActivity extends BaseActivity implements OnClickListener{

	/**
	 * Always this activity; it serves as the Context for dialogs, intents, animations and
	 * preferences.
	 */
	private YourCompanyLogoActivity context;
	private SharedPreferences preferences;
	private Editor editor;
	
	private ImageView logoImageView;
	private ImageView backButton,nextButton;
	private TextView pdfColorView1,pdfColorView2,pdfColorView3,pdfColorView4,pdfColorView5,pdfColorView6,pdfColorView7,pdfColorView8,pdfColorView9,pdfColorView10,pdfColorView11;
	private Animation amplifyAnimation1,amplifyAnimation2,amplifyAnimation3,amplifyAnimation4,amplifyAnimation5,amplifyAnimation6,amplifyAnimation7,amplifyAnimation8,
	amplifyAnimation9,amplifyAnimation10,amplifyAnimation11,narrowAnimation1,narrowAnimation2,narrowAnimation3,narrowAnimation4,narrowAnimation5,narrowAnimation6,narrowAnimation7,narrowAnimation8,
	narrowAnimation9,narrowAnimation10,narrowAnimation11;
	/**
	 * Number of the enlarged swatch, 1 to 11, matching pdfColorView1 to pdfColorView11; it starts
	 * at 1, so swatch 1 is highlighted on entry.
	 */
	private int selectedColorIndex = 1;
	/**
	 * Display width in pixels; phone swatch widths are derived from it, so onCreate sets it before
	 * initView runs.
	 */
	private int screenWidth;
	/**
	 * Each swatch gets a new LayoutParams instance because a view keeps the params object it is
	 * handed, so one shared object would give every swatch the same rules.
	 */
	private LayoutParams layoutParams;
	
	private MyApplication app;
	private ProgressDialog progressDialog;
	ScaleAnimation scaleUpAnimation = new ScaleAnimation(1.3f,1.0f,1.3f,1.0f,
			Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
	ScaleAnimation scaleDownAnimation = new ScaleAnimation(1.0f,1.3f,1.0f,1.3f,
			Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
	/**
	 * Set in onCreate from app.getDatabaseAccess() before any save can finish; the handler's mode
	 * 2 branch writes through it.
	 */
	private DatabaseAccess companyDatabase;
	
	/**
	 * Runs the helper's transition after super.finish(), so leaving this screen, including the
	 * Back button, plays it.
	 */
	@Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }
	
	/**
	 * Does nothing when index is already selected, so tapping the current swatch replays no
	 * animation. Otherwise it shrinks the old swatch and enlarges the new one at the same time,
	 * which is why each swatch has its own amplify and narrow Animation instance. Example: from 3
	 * to 7, pdfColorView3 runs narrowAnimation3 while pdfColorView7 comes to the front, runs
	 * amplifyAnimation7, and selectedColorIndex becomes 7.
	 */
	private void selectColor(int index){		
		if (selectedColorIndex != index) {
			switch (selectedColorIndex) {
			case 1:
				pdfColorView1.startAnimation(narrowAnimation1);
				break;
			case 2:
				pdfColorView2.startAnimation(narrowAnimation2);
				break;
			case 3:
				pdfColorView3.startAnimation(narrowAnimation3);
				break;
			case 4:
				pdfColorView4 .startAnimation(narrowAnimation4);
				break;
			case 5:
				pdfColorView5.startAnimation(narrowAnimation5);
				break;
			case 6:
				pdfColorView6.startAnimation(narrowAnimation6);
				break;
			case 7:
				pdfColorView7.startAnimation(narrowAnimation7);
				break;
			case 8:
				pdfColorView8.startAnimation(narrowAnimation8);
				break;
			case 9:
				pdfColorView9.startAnimation(narrowAnimation9);
				break;
			case 10:
				pdfColorView10.startAnimation(narrowAnimation10);
				break;
			case 11:
				pdfColorView11.startAnimation(narrowAnimation11);
				break;

			default:
				break;
			}
			// Only values 1 to 11 change selectedColorIndex; any other value would shrink the old
			// swatch but leave the index unchanged.
			switch (index) {
			case 1:
				// bringToFront only changes drawing order here; the RIGHT_OF rules still place the
				// swatch, so the enlarged swatch is drawn over its neighbours instead of under
				// them.
				pdfColorView1.bringToFront();
				pdfColorView1.startAnimation(amplifyAnimation1);
				selectedColorIndex = 1;				
				break;
			case 2:
				pdfColorView2.bringToFront();
				pdfColorView2.startAnimation(amplifyAnimation2);
				selectedColorIndex = 2;
				break;
			case 3:
				pdfColorView3.bringToFront();
				pdfColorView3.startAnimation(amplifyAnimation3);
				selectedColorIndex = 3;
				break;
			case 4:
				pdfColorView4.bringToFront();
				pdfColorView4.startAnimation(amplifyAnimation4);
				selectedColorIndex = 4;
				break;
			case 5:
				pdfColorView5.bringToFront();
				pdfColorView5.startAnimation(amplifyAnimation5);
				selectedColorIndex = 5;
				break;
			case 6:
				pdfColorView6.bringToFront();
				pdfColorView6.startAnimation(amplifyAnimation6);
				selectedColorIndex = 6;
				break;
			case 7:
				pdfColorView7.bringToFront();
				pdfColorView7.startAnimation(amplifyAnimation7);
				selectedColorIndex = 7;
				break;
			case 8:
				pdfColorView8.bringToFront();
				pdfColorView8.startAnimation(amplifyAnimation8);
				selectedColorIndex = 8;
				break;
			case 9:
				pdfColorView9.bringToFront();
				pdfColorView9.startAnimation(amplifyAnimation9);
				selectedColorIndex = 9;
				break;
			case 10:
				pdfColorView10.bringToFront();
				pdfColorView10.startAnimation(amplifyAnimation10);
				selectedColorIndex = 10;
				break;
			case 11:
				pdfColorView11.bringToFront();
				pdfColorView11.startAnimation(amplifyAnimation11);
				selectedColorIndex = 11;
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Created during construction on the main thread, so messages sent from the save thread are
	 * handled there, where dialogs, preferences and activity starts run.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				hideProgressDialog();
				// Each branch reads the mode preference again with default 1, so a missing key
				// behaves like mode 1. Modes 1 and 4 only set isDesignCustomLogo and close the
				// secondary activities; they store no logo path here.
				if (preferences.getInt("editCompany_add_designCustomLogo", 1) == 1 || 
						preferences.getInt("editCompany_add_designCustomLogo", 1) == 4) 
				{       	
					
				  editor.putBoolean("isDesignCustomLogo", true);
		          editor.commit();
		          app.finishSecondaryActivities();

				}else if (preferences.getInt("editCompany_add_designCustomLogo", 1) == 2) {
					// Mode 2 updates the company held by the app object. The path built below must
					// name the file the save thread wrote, which for this mode was named from
					// currentCompany_DBID, while the path here uses this record's own id.
					if (app.getCompanyDao() != null) {
						CompanyDao companyDao = app.getCompanyDao();

						// Path layout is storage root, then /TinyInvoice/logo/, then id plus .png,
						// the same folder the save thread wrote to.
						companyDao.setImageInLocalpath(InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/logo/"+app.getCompanyDao().getCompanyDBID()+".png");						
						companyDao.setAccessDate(AppUtils.formatDate(new Date()));
						companyDao.setAccessDatetime(System.currentTimeMillis());
						// The record is given an update tag of 1 and fresh access date and time
						// before it is written, so the save also marks it as changed.
						companyDao.setUpdataTag(1);
						companyDatabase.updateCompany(companyDao);
						
						// Either branch stores a string under currentCompany_logoPath, so readers
						// of that key get an empty string rather than a missing entry when the
						// path is null.
						if (companyDao.getImageInLocalpath() != null) {							
							editor.putString("currentCompany_logoPath", companyDao.getImageInLocalpath());
						}else {
							editor.putString("currentCompany_logoPath", "");
						}
						
						editor.putBoolean("isPriviewCompanyLogoAdd", true);
						editor.commit();
						// AddCompanyLogoActivity is started before finishSecondaryActivities runs
						// below; the preview flag was committed first so it is already stored when
						// that screen opens.
						startActivity(new Intent(context, AddCompanyLogoActivity.class));

					}
					
				    // Runs in mode 2 whether or not the app held a company record, so the
				    // secondary screens close even when nothing was written.
				    app.finishSecondaryActivities();

				}else if (preferences.getInt("editCompany_add_designCustomLogo", 1) == 3) {
					// Mode 3 uses the not_registered_users value as the file name, matching the
					// save thread. If that value is empty nothing is recorded or opened, and
					// unlike the other modes this branch does not close the secondary activities.
					if (!preferences.getString("not_registered_users", "").equals("")) {
						
						String imgString = InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/logo/"+preferences.getString("not_registered_users", "")+".png";
						
						editor.putString("currentCompany_logoPath", imgString);
						editor.commit();
																		
						editor.putBoolean("isPriviewCompanyLogoAdd", true);
						editor.commit();
						startActivity(new Intent(context, AddCompanyLogoActivity.class));
					}

				}else if (preferences.getInt("editCompany_add_designCustomLogo", 1) == 5) {
					// A new record with only the id and logo fields filled in. updateCompany writes
					// only the fields set on it, so the business's other stored data stays.
					CompanyDao companyDao = new CompanyDao();
					// In mode 5 the id comes from currentCompany_DBID, the same preference the
					// save thread used for the file name, so the stored path names the written
					// file.
					companyDao.setCompanyDBID(preferences.getString("currentCompany_DBID", ""));
										
					companyDao.setImageInLocalpath(InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/logo/"+companyDao.getCompanyDBID()+".png");						
					companyDao.setAccessDate(AppUtils.formatDate(new Date()));
					companyDao.setAccessDatetime(System.currentTimeMillis());
					companyDao.setUpdataTag(1);
					// Writes through app.getDatabaseAccess() directly, the same object onCreate
					// stored in companyDatabase.
					app.getDatabaseAccess().updateCompany(companyDao);
					
					if (companyDao.getImageInLocalpath() != null) {							
						editor.putString("currentCompany_logoPath", companyDao.getImageInLocalpath());
					}else {
						editor.putString("currentCompany_logoPath", "");
					}
					
					// Mode 5 marks the logo as designed and closes the secondary screens, like
					// modes 1 and 4, but also stores the new path.
					editor.putBoolean("isDesignCustomLogo", true);
					editor.commit();
					app.finishSecondaryActivities();
					
				}
				break;

			default:
				break;
			}
		}
		
	};
	
	/**
	 * Must run after setContentView and after app, preferences and screenWidth are set, since it
	 * reads all of them.
	 */
	private void initView(){                

		backButton = (ImageView) findViewById(R.id.yourlogo_back);
		logoImageView = (ImageView) findViewById(R.id.yourlogo_imageviewlogo);
		// The preview image is picked from app.companyLogos using getSelectedLogoIndex() as the index.
		// This is the drawable that gets saved when Next is pressed.
		logoImageView.setImageResource(app.companyLogos[app.getSelectedLogoIndex()]);
		
		nextButton = (ImageView) findViewById(R.id.addcompany_logo_nextbtn);
		// All eleven amplify animations come from one resource and all eleven narrow ones from
		// another, loaded as separate objects so two swatches can animate at once.
		amplifyAnimation1 = (Animation) AnimationUtils.loadAnimation(context, R.anim.style_color_amplification);
		amplifyAnimation2 = (Animation) AnimationUtils.loadAnimation(context, R.anim.style_color_amplification);
		amplifyAnimation3 = (Animation) AnimationUtils.loadAnimation(context, R.anim.style_color_amplification);
		amplifyAnimation4 = (Animation) AnimationUtils.loadAnimation(context, R.anim.style_color_amplification);
		amplifyAnimation5 = (Animation) AnimationUtils.loadAnimation(context, R.anim.style_color_amplification);
		amplifyAnimation6 = (Animation) AnimationUtils.loadAnimation(context, R.anim.style_color_amplification);
		amplifyAnimation7 = (Animation) AnimationUtils.loadAnimation(context, R.anim.style_color_amplification);
		amplifyAnimation8 = (Animation) AnimationUtils.loadAnimation(context, R.anim.style_color_amplification);
		amplifyAnimation9 = (Animation) AnimationUtils.loadAnimation(context, R.anim.style_color_amplification);
		amplifyAnimation10 = (Animation) AnimationUtils.loadAnimation(context, R.anim.style_color_amplification);
		amplifyAnimation11 = (Animation) AnimationUtils.loadAnimation(context, R.anim.style_color_amplification);
		
		narrowAnimation1 = (Animation) AnimationUtils.loadAnimation(context, R.anim.style_color_narrow);
		narrowAnimation2 = (Animation) AnimationUtils.loadAnimation(context, R.anim.style_color_narrow);
		narrowAnimation3 = (Animation) AnimationUtils.loadAnimation(context, R.anim.style_color_narrow);
		narrowAnimation4 = (Animation) AnimationUtils.loadAnimation(context, R.anim.style_color_narrow);
		narrowAnimation5 = (Animation) AnimationUtils.loadAnimation(context, R.anim.style_color_narrow);
		narrowAnimation6 = (Animation) AnimationUtils.loadAnimation(context, R.anim.style_color_narrow);
		narrowAnimation7 = (Animation) AnimationUtils.loadAnimation(context, R.anim.style_color_narrow);
		narrowAnimation8 = (Animation) AnimationUtils.loadAnimation(context, R.anim.style_color_narrow);
		narrowAnimation9 = (Animation) AnimationUtils.loadAnimation(context, R.anim.style_color_narrow);
		narrowAnimation10 = (Animation) AnimationUtils.loadAnimation(context, R.anim.style_color_narrow);
		narrowAnimation11 = (Animation) AnimationUtils.loadAnimation(context, R.anim.style_color_narrow);
		
		// Swatch views are numbered 1 to 11; the number is the index selectColor and the click
		// cases use.
		pdfColorView1 = (TextView)  findViewById(R.id.yourlogo_pdfcolor1);	
		pdfColorView2 = (TextView) findViewById(R.id.yourlogo_pdfcolor2);	
		pdfColorView3 = (TextView)  findViewById(R.id.yourlogo_pdfcolor3);	
		pdfColorView4 = (TextView) findViewById(R.id.yourlogo_pdfcolor4);		
		pdfColorView5 = (TextView)  findViewById(R.id.yourlogo_pdfcolor5);	
		pdfColorView6 = (TextView) findViewById(R.id.yourlogo_pdfcolor6);		
		pdfColorView7 = (TextView)  findViewById(R.id.yourlogo_pdfcolor7);	
		pdfColorView8 = (TextView) findViewById(R.id.yourlogo_pdfcolor8);		
		pdfColorView9 = (TextView)  findViewById(R.id.yourlogo_pdfcolor9);	
		pdfColorView10 = (TextView) findViewById(R.id.yourlogo_pdfcolor10);		
		pdfColorView11 = (TextView)  findViewById(R.id.yourlogo_pdfcolor11);
		
		// The isPad preference chooses fixed 50 by 30 dp swatches; otherwise the row is split
		// across the screen width. In both cases each swatch sits right of the one before it and
		// is centred vertically, forming one row that starts with swatch 1.
		if (preferences.getBoolean("isPad", false)) {
			// Example: with density 2.0 a swatch is dip2px(50) = 100 px wide and dip2px(30) = 60
			// px tall, so eleven swatches take 1100 px whatever the screen width.
			layoutParams = new LayoutParams(dip2px(50), dip2px(30));
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			pdfColorView1.setLayoutParams(layoutParams);
			
			layoutParams = new LayoutParams(dip2px(50), dip2px(30));
			layoutParams.addRule(RelativeLayout.RIGHT_OF,R.id.yourlogo_pdfcolor1);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			pdfColorView2.setLayoutParams(layoutParams);
			
			layoutParams = new LayoutParams(dip2px(50), dip2px(30));
			layoutParams.addRule(RelativeLayout.RIGHT_OF,R.id.yourlogo_pdfcolor2);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			pdfColorView3.setLayoutParams(layoutParams);
	        
	        layoutParams = new LayoutParams(dip2px(50), dip2px(30));
	        layoutParams.addRule(RelativeLayout.RIGHT_OF,R.id.yourlogo_pdfcolor3);
	        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL); 
	        pdfColorView4.setLayoutParams(layoutParams);		
	        
	        layoutParams = new LayoutParams(dip2px(50), dip2px(30));
	        layoutParams.addRule(RelativeLayout.RIGHT_OF,R.id.yourlogo_pdfcolor4);
	        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL); 
	        pdfColorView5.setLayoutParams(layoutParams);
	        
	        layoutParams = new LayoutParams(dip2px(50), dip2px(30));
	        layoutParams.addRule(RelativeLayout.RIGHT_OF,R.id.yourlogo_pdfcolor5);
	        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL); 
	        pdfColorView6.setLayoutParams(layoutParams);
	        
	        layoutParams = new LayoutParams(dip2px(50), dip2px(30));
	        layoutParams.addRule(RelativeLayout.RIGHT_OF,R.id.yourlogo_pdfcolor6);
	        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL); 
	        pdfColorView7.setLayoutParams(layoutParams);	
	        
	        layoutParams = new LayoutParams(dip2px(50), dip2px(30));
	        layoutParams.addRule(RelativeLayout.RIGHT_OF,R.id.yourlogo_pdfcolor7);
	        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL); 
	        pdfColorView8.setLayoutParams(layoutParams);
	        
	        layoutParams = new LayoutParams(dip2px(50), dip2px(30));
	        layoutParams.addRule(RelativeLayout.RIGHT_OF,R.id.yourlogo_pdfcolor8);
	        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL); 
	        pdfColorView9.setLayoutParams(layoutParams);
	        
	        layoutParams = new LayoutParams(dip2px(50), dip2px(30));
	        layoutParams.addRule(RelativeLayout.RIGHT_OF,R.id.yourlogo_pdfcolor9);
	        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL); 
	        pdfColorView10.setLayoutParams(layoutParams);
	        
	        layoutParams = new LayoutParams(dip2px(50), dip2px(30));
	        layoutParams.addRule(RelativeLayout.RIGHT_OF,R.id.yourlogo_pdfcolor10);
	        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL); 
	        pdfColorView11.setLayoutParams(layoutParams);
		}else {
			// Width is screenWidth/11 + 1 so integer division cannot leave a gap at the end.
			// Example: 1080 px gives 1080/11 = 98, plus 1 is 99, and 11 × 99 = 1089 covers the
			// width. Height is 28 dp.
			layoutParams = new LayoutParams(screenWidth/11+1, dip2px(28));
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			pdfColorView1.setLayoutParams(layoutParams);
			
			layoutParams = new LayoutParams(screenWidth/11+1, dip2px(28));
			layoutParams.addRule(RelativeLayout.RIGHT_OF,R.id.yourlogo_pdfcolor1);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			pdfColorView2.setLayoutParams(layoutParams);
			
			layoutParams = new LayoutParams(screenWidth/11+1, dip2px(28));
			layoutParams.addRule(RelativeLayout.RIGHT_OF,R.id.yourlogo_pdfcolor2);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			pdfColorView3.setLayoutParams(layoutParams);
	        
	        layoutParams = new LayoutParams(screenWidth/11+1, dip2px(28));
	        layoutParams.addRule(RelativeLayout.RIGHT_OF,R.id.yourlogo_pdfcolor3);
	        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL); 
	        pdfColorView4.setLayoutParams(layoutParams);		
	        
	        layoutParams = new LayoutParams(screenWidth/11+1, dip2px(28));
	        layoutParams.addRule(RelativeLayout.RIGHT_OF,R.id.yourlogo_pdfcolor4);
	        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL); 
	        pdfColorView5.setLayoutParams(layoutParams);
	        
	        layoutParams = new LayoutParams(screenWidth/11+1, dip2px(28));
	        layoutParams.addRule(RelativeLayout.RIGHT_OF,R.id.yourlogo_pdfcolor5);
	        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL); 
	        pdfColorView6.setLayoutParams(layoutParams);
	        
	        layoutParams = new LayoutParams(screenWidth/11+1, dip2px(28));
	        layoutParams.addRule(RelativeLayout.RIGHT_OF,R.id.yourlogo_pdfcolor6);
	        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL); 
	        pdfColorView7.setLayoutParams(layoutParams);	
	        
	        layoutParams = new LayoutParams(screenWidth/11+1, dip2px(28));
	        layoutParams.addRule(RelativeLayout.RIGHT_OF,R.id.yourlogo_pdfcolor7);
	        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL); 
	        pdfColorView8.setLayoutParams(layoutParams);
	        
	        layoutParams = new LayoutParams(screenWidth/11+1, dip2px(28));
	        layoutParams.addRule(RelativeLayout.RIGHT_OF,R.id.yourlogo_pdfcolor8);
	        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL); 
	        pdfColorView9.setLayoutParams(layoutParams);
	        
	        layoutParams = new LayoutParams(screenWidth/11+1, dip2px(28));
	        layoutParams.addRule(RelativeLayout.RIGHT_OF,R.id.yourlogo_pdfcolor9);
	        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL); 
	        pdfColorView10.setLayoutParams(layoutParams);
	        
	        layoutParams = new LayoutParams(screenWidth/11+1, dip2px(28));
	        layoutParams.addRule(RelativeLayout.RIGHT_OF,R.id.yourlogo_pdfcolor10);
	        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL); 
	        pdfColorView11.setLayoutParams(layoutParams);
		}
		
		// Highlights the starting swatch without calling selectColor, which would skip it because
		// the index already equals selectedColorIndex. No colour filter is applied here, so the
		// logo shows untinted until a swatch is tapped.
		switch (selectedColorIndex) {
		case 1:
			pdfColorView1.bringToFront();
			pdfColorView1.startAnimation(amplifyAnimation1);
			break;
		case 2:
			pdfColorView2.bringToFront();
			pdfColorView2.startAnimation(amplifyAnimation2);
			break;
		case 3:
			pdfColorView3.bringToFront();
			pdfColorView3.startAnimation(amplifyAnimation3);
			break;
		case 4:
			pdfColorView4.bringToFront();
			pdfColorView4.startAnimation(amplifyAnimation4);
			break;
		case 5:
			pdfColorView5.bringToFront();
			pdfColorView5.startAnimation(amplifyAnimation5);
			break;
		case 6:
			pdfColorView6.bringToFront();
			pdfColorView6.startAnimation(amplifyAnimation6);
			break;
		case 7:
			pdfColorView7.bringToFront();
			pdfColorView7.startAnimation(amplifyAnimation7);
			break;
		case 8:
			pdfColorView8.bringToFront();
			pdfColorView8.startAnimation(amplifyAnimation8);
			break;
		case 9:
			pdfColorView9.bringToFront();
			pdfColorView9.startAnimation(amplifyAnimation9);
			break;
		case 10:
			pdfColorView10.bringToFront();
			pdfColorView10.startAnimation(amplifyAnimation10);
			break;
		case 11:
			pdfColorView11.bringToFront();
			pdfColorView11.startAnimation(amplifyAnimation11);
			break;
		default:
			break;
		}
		
		// Every swatch and both buttons share this activity as listener; onClick tells them apart
		// by view id.
		pdfColorView1.setOnClickListener(this);
		pdfColorView2.setOnClickListener(this);
		pdfColorView3.setOnClickListener(this);
		pdfColorView4.setOnClickListener(this);
		pdfColorView5.setOnClickListener(this);
		pdfColorView6.setOnClickListener(this);
		pdfColorView7.setOnClickListener(this);
		pdfColorView8.setOnClickListener(this);
		pdfColorView9.setOnClickListener(this);
		pdfColorView10.setOnClickListener(this);
		pdfColorView11.setOnClickListener(this);
		backButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back just finishes, so nothing is saved and the overridden finish plays the transition.
		case R.id.yourlogo_back:			
			context.finish();
			break;
		case R.id.addcompany_logo_nextbtn:

	        // Overwrites any bounds stored under the four addCompanyLogo_ keys with -10000 before
	        // the new logo file is written.
	        editor.putInt("addCompanyLogo_left", -10000);
	        editor.putInt("addCompanyLogo_top", -10000);
	        editor.putInt("addCompanyLogo_right", -10000);
	        editor.putInt("addCompanyLogo_bottom", -10000);
	        editor.commit();
			
			// The dialog is indeterminate and cannot be cancelled, so the user waits until the
			// handler hides it after the file is written.
			showProgressDialog("", context.getResources().getString(R.string.textview_loading));
			// Encoding and writing the PNG run off the main thread; completion is reported only
			// through message 1 to handler, which does all the preference and database work.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The file name follows the same mode preference as the handler: mode 3 uses
					// not_registered_users, mode 1 uses Company_DBID, and every other mode,
					// including 2, 4 and 5, uses currentCompany_DBID.
					if (preferences.getInt("editCompany_add_designCustomLogo", 1) == 3) {
						InvoiceFiles.savePng(drawableToBitmap(logoImageView.getDrawable()), 
								InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/logo/", preferences.getString("not_registered_users", "")+".png");
					}else if (preferences.getInt("editCompany_add_designCustomLogo", 1) == 1) {
						InvoiceFiles.savePng(drawableToBitmap(logoImageView.getDrawable()), 
								InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/logo/", preferences.getString("Company_DBID", "")+".png");
					}else {
						InvoiceFiles.savePng(drawableToBitmap(logoImageView.getDrawable()), 
								InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/logo/", preferences.getString("currentCompany_DBID", "")+".png");
					}
					
					// Sent after savePng returns, so the handler never runs before the write is
					// attempted.
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}).start();
            
			break;
		case R.id.yourlogo_pdfcolor1:
			selectColor(1);

			// The tint is set on the preview ImageView and stays there until another swatch is
			// tapped.
			applyColorFilter(logoImageView, getResources().getColor(R.color.pdfcolor_1));
			break;
		case R.id.yourlogo_pdfcolor2:
			selectColor(2);

			applyColorFilter(logoImageView, getResources().getColor(R.color.pdfcolor_2));
			break;
		case R.id.yourlogo_pdfcolor3:
			selectColor(3);

			applyColorFilter(logoImageView, getResources().getColor(R.color.pdfcolor_3));
			break;
		case R.id.yourlogo_pdfcolor4:
			selectColor(4);

			applyColorFilter(logoImageView, getResources().getColor(R.color.pdfcolor_4));
			break;
		case R.id.yourlogo_pdfcolor5:
			selectColor(5);

			applyColorFilter(logoImageView, getResources().getColor(R.color.pdfcolor_5));
			break;
		case R.id.yourlogo_pdfcolor6:
			selectColor(6);

			applyColorFilter(logoImageView, getResources().getColor(R.color.pdfcolor_6));
			break;
		case R.id.yourlogo_pdfcolor7:
			selectColor(7);

			applyColorFilter(logoImageView, getResources().getColor(R.color.pdfcolor_7));
			break;
		case R.id.yourlogo_pdfcolor8:
			selectColor(8);

			applyColorFilter(logoImageView, getResources().getColor(R.color.pdfcolor_8));
			break;
		case R.id.yourlogo_pdfcolor9:
			selectColor(9);

			applyColorFilter(logoImageView, getResources().getColor(R.color.pdfcolor_9));
			break;
		case R.id.yourlogo_pdfcolor10:
			selectColor(10);

			applyColorFilter(logoImageView, getResources().getColor(R.color.pdfcolor_10));
			break;
		case R.id.yourlogo_pdfcolor11:
			selectColor(11);

			applyColorFilter(logoImageView, getResources().getColor(R.color.pdfcolor_11));
			break;
		default:
			break;
		}
		
	}

	/**
	 * Only pad devices refresh screenWidth here, and both orientations read the same display
	 * metric; phones are locked to portrait in onCreate.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (preferences.getBoolean("isPad", false)) {
			switch (newConfig.orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				screenWidth = getResources().getDisplayMetrics().widthPixels;
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				screenWidth = getResources().getDisplayMetrics().widthPixels;

				break;
			default:
				break;
			
			}
		}
	}

	/**
	 * Order matters: preferences must load before the isPad check, setContentView before the
	 * status bar colour and views, and screenWidth and companyDatabase before initView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The helper's transition is applied before super.onCreate.
		InvoiceHelper.getInstance().applyExitTransition(this);
		super.onCreate(savedInstanceState);
		context = this;
		// The activity is added to both of the app's static lists, which finishSecondaryActivities
		// works from after a save.
		MyApplication.activityStack.add(context);
		MyApplication.secondaryActivities.add(context);
		app = (MyApplication) getApplication();
		// The same private tinyinvoice preferences file holds the mode, ids, paths and flags this
		// screen reads and writes.
		preferences = context.getSharedPreferences("tinyinvoice", MODE_PRIVATE);
		editor = preferences.edit();
		// Only non-pad devices are locked to portrait.
		if (!preferences.getBoolean("isPad", false)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_yourcompanylogo);
		AppUtils.setStatusBarColor(context, ContextCompat.getColor(context, R.color.color_ffEDEDED));
		screenWidth = getResources().getDisplayMetrics().widthPixels;			
		companyDatabase = app.getDatabaseAccess();
		initView();
	
	
	}
	
	/**
	 * The first call creates and shows the dialog. Later calls update the title and message only
	 * if it is showing; a hidden dialog is shown again with its old text.
	 */
	public void showProgressDialog(String title,String message){
		if (progressDialog==null) {			
			progressDialog = ProgressDialog.show(context, title, message, true, false);	
		}else if (progressDialog.isShowing()) {
			progressDialog.setTitle(title);
			progressDialog.setMessage(message);
		}
		progressDialog.show();
	}
	/**
	 * Safe to call when no dialog was ever created or it is already hidden.
	 */
	public void hideProgressDialog(){		
		if (progressDialog!=null && progressDialog.isShowing()) {	
			progressDialog.dismiss();
		}		
	}
	/**
	 * setColorFilter with a colour int tints the whole ImageView drawing with that colour.
	 */
	private void applyColorFilter(ImageView views, int color) {
		views.setColorFilter(color);

	}

	/**
	 * The drawable must report a positive intrinsic width and height, since Bitmap.createBitmap
	 * rejects zero or negative sizes. A drawable that reports itself opaque gets RGB_565,
	 * otherwise ARGB_8888. The result is passed to InvoiceFiles.scaleBitmap with 600 and 600
	 * before being returned.
	 */
	public Bitmap drawableToBitmap(Drawable drawable) {
		// 取 drawable 的长宽
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();

		// 取 drawable 的颜色格式
		Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888
				: Config.RGB_565;
		// 建立对应 bitmap
		Bitmap bitmap = Bitmap.createBitmap(w, h, config);
		// 建立对应 bitmap 的画布
		Canvas canvas = new Canvas(bitmap);
		// Filling with white first means transparent parts of the logo come out white in the saved
		// PNG.
		canvas.drawColor(Color.WHITE);
		
		// Bounds are set to the full bitmap size so the drawable fills the canvas at its intrinsic
		// size.
		drawable.setBounds(0, 0, w, h);
		// 把 drawable 内容画到画布中
		drawable.draw(canvas);
		return InvoiceFiles.scaleBitmap(bitmap, 600, 600);
	}
	
	/**
	 * Converts density-independent pixels to pixels, rounding to the nearest whole pixel for
	 * positive values. Example: 28 dp at density 1.5 gives 42.0 + 0.5 = 42.5, truncated to 42.
	 */
	public int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast turns truncation into rounding; without it 29.9 would
		// become 29 rather than 30.
		return (int) (dpValue * scale + 0.5f);
	}
	
}
