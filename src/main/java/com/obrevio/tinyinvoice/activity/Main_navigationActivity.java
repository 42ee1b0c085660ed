/*
 * Runs a four-page onboarding pager that collects company details and an optional logo, then saves
 * a company record and opens Main_Activity. onCreate prepares the storage folders, the logo file
 * name, the indicator dots and the pager, and onPageSelected keeps currentPage, the dots and the
 * button labels in step. onClick reads those labels to choose between moving one page and leaving
 * the screen. A logo picked with request 0 or 1 goes to the crop screen as request 2, and the
 * cropped file is decoded and handed to page3Fragment; onResume does the same once when a
 * preference flag is set.
 */
package com.obrevio.tinyinvoice.activity;

import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.InvoiceFiles;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.fragment.Huadong1Fragment;
import com.obrevio.tinyinvoice.fragment.zhuce2Fragment;
import com.obrevio.tinyinvoice.fragment.zhuce3Fragment;
import com.obrevio.tinyinvoice.fragment.Huadong3Fragment;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class Main_navigationActivity extends BaseActivity  implements View.OnClickListener, ViewPager.OnPageChangeListener{

	private TextView loginText;
	private TextView skipText;
	private TextView nextText;
	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	private ImageView[] indicators;
	private Main_navigationActivity activity;
	/**
	 * Holds the most recently created instance, set in onCreate and returned by getInstance so
	 * other classes can reach this screen.
	 */
	private static Main_navigationActivity instance;
	private SharedPreferences.Editor prefsEditor;
	private MyApplication app;
	private RegistrationPagerAdapter pagerAdapter;
	private Huadong1Fragment page1Fragment;
	private zhuce2Fragment page2Fragment;
	private zhuce3Fragment page3Fragment;
	private Huadong3Fragment page4Fragment;
	/**
	 * Backs the pager adapter; the order here fixes page indexes 0 to 3, which the indicator dots,
	 * onClick and onPageSelected all assume.
	 */
	private ArrayList<Fragment> fragments=new ArrayList<Fragment>();

	private String logoDirPath;
	private File logoDir;
	private String invoiceImageDirPath;
	private File invoiceImageDir;
	/**
	 * Selected page index, written only by onPageSelected; starts at 0 to match the first page the
	 * pager shows.
	 */
	private int currentPage=0;
	private Bitmap logoBitmap;
	private Uri logoUri;
	/**
	 * Set in onCreate from the "not_registered_users" preference plus ".jpg", so the crop target
	 * and the later read-back in onActivityResult and onResume name the same file.
	 */
	private String logoFileName="";

	public static Main_navigationActivity getInstance() {
		return instance;
	}

	@SuppressWarnings("ResultOfMethodCallIgnored")
	private void createDirectories() {
		logoDirPath=InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/logo" + "/";
		invoiceImageDirPath= InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto/InvoiceOriginalImage";
		logoDir=new File(logoDirPath);
		if (!logoDir.exists()) {
			logoDir.mkdirs();
		}
		invoiceImageDir=new File(invoiceImageDirPath);
		if (!invoiceImageDir.exists()) {
			invoiceImageDir.mkdirs();
		}

	}

	private void setupPages(){
		// Clearing first lets setupPages run again without appending a second set of pages; the
		// page fields are replaced too, so onActivityResult and saveCompanyInfo reach the new
		// fragments.
		fragments.clear();
		page1Fragment=new Huadong1Fragment();
		page2Fragment=new zhuce2Fragment();
		page3Fragment=new zhuce3Fragment();
		page4Fragment=new Huadong3Fragment();
		fragments.add(page1Fragment);
		fragments.add(page2Fragment);
		fragments.add(page3Fragment);
		fragments.add(page4Fragment);
		pagerAdapter = new RegistrationPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
	}

	/**
	 * Serves pages straight from the fragments list, so its count and positions follow that list.
	 */
	class RegistrationPagerAdapter extends FragmentStatePagerAdapter {
		public RegistrationPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE marks every page as stale on a data change, so the pager rebuilds them
			// instead of keeping old fragment instances.
			return POSITION_NONE;
		}
	}

	/**
	 * Gives the selected index the filled dot and all others the hollow one; an index outside 0..3
	 * leaves every dot hollow.
	 */
	private void updateIndicators(int currentPage){
		for(int i=0;i<indicators.length;i++){
			if(i==currentPage){
				indicators[i].setBackgroundResource(R.drawable.zhuceyuandian_shixin);
			}else{
				indicators[i].setBackgroundResource(R.drawable.zhuceyuandian_kongxin);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results return here, so super.onActivityResult also runs only for
		// RESULT_OK.
		if(resultCode != Activity.RESULT_OK){
			return;
		}
		switch (requestCode){
			// Picked-image result: the image URI from the result intent goes to the crop screen
			// with logo_path as the output file, and the crop result returns as request 2; a null
			// intent ends in the caught NullPointerException.
			case 0:{
				try{
					// The value 2 under "editcompany_or_navigation" is committed before the crop
					// screen starts, so it is already stored when that screen runs.
					prefsEditor.putInt("editcompany_or_navigation", 2);
					prefsEditor.commit();
					Intent cropIntent = new Intent(activity, CropImage_logo_Activity.class);
					Uri selectedImageUri=data.getData();
					cropIntent.setData(selectedImageUri);
					cropIntent.putExtra("soure", 0);
					cropIntent.putExtra("logo_path", InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/logo"
							+ "/"+logoFileName);
					startActivityForResult(cropIntent,2);
				}catch (NullPointerException e) {
					e.printStackTrace();
				}
			}break;
			case 1:{
					// This result uses no intent data; the source image is read from the file
					// named logoFileName inside invoiceImageDir.
					File f = new File(invoiceImageDir, logoFileName);
					prefsEditor.putInt("editcompany_or_navigation", 2);
					prefsEditor.commit();
					Intent cropIntent = new Intent(activity, CropImage_logo_Activity.class);
					cropIntent.setData(Uri.fromFile(f));
					cropIntent.putExtra("soure", 0);
					cropIntent.putExtra("logo_path", InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/logo"
							+ "/"+logoFileName);
					startActivityForResult(cropIntent,2);
			}break;

			case 2:{
				// Result of the crop screen: the cropped logo is written to the logo directory
				if (data != null) {
					// The logo URI is rebuilt from logoDir and logoFileName, the same file given
					// to the crop screen as logo_path, not taken from the result intent.
					Uri uri = Uri.fromFile(new File(logoDir,logoFileName));
					logoUri=uri;
					if(logoUri != null){
						try {
							app.setLogoUri(logoUri);
							// decodeStream returns null for a file it can't decode, and that null
							// is then passed to setLogo.
							logoBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(logoUri));
							if (page3Fragment != null) {
								page3Fragment.setLogo(logoBitmap);
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			}break;

			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean isDesignCustomLogo;
		isDesignCustomLogo = preferences
				.getBoolean("isDesignCustomLogo", false);
		// The flag is cleared before the reload so the logo is reloaded once per time another
		// screen sets it.
		if (isDesignCustomLogo) {
			prefsEditor.putBoolean("isDesignCustomLogo", false);
			prefsEditor.commit();
			Uri uri = Uri.fromFile(new File(logoDir,logoFileName));
			logoUri=uri;
			app.setLogoUri(logoUri);
			try {
				// If the file is missing the assignment is skipped, so setLogo below gets whatever
				// bitmap was loaded before, or null.
				logoBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(logoUri));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if (page3Fragment != null) {
				page3Fragment.setLogo(logoBitmap);
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=this;
		instance=this;
		app = (MyApplication) this.getApplication();
		MyApplication.activityStack.add(this);
		// Assigns the preferences field that BaseActivity declares; prefsEditor below writes to
		// the same "tinyinvoice" store.
		preferences=this.activity.getSharedPreferences("tinyinvoice", 0);
		prefsEditor=preferences.edit();
		if(!preferences.getBoolean("isPad", false)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_main_navigationfirst);
		boolean isAbleCreateFile;
		isAbleCreateFile = AppUtils.isSdCardAvailable();
		if (isAbleCreateFile) {
			createDirectories();
		} else {
			Toast.makeText(activity,
					activity.getResources().getString(R.string.textview_toastnosdcard), Toast.LENGTH_SHORT).show();
		}
		// For example, a stored value "u42" gives the logo file name "u42.jpg".
		logoFileName=preferences.getString("not_registered_users", "")+".jpg";


		viewPager=(ViewPager) findViewById(R.id.main_loginviewpager1);
		indicatorLayout=(LinearLayout) findViewById(R.id.main_yuandian_layout);
		loginText=(TextView) findViewById(R.id.main_zhuce_logintextview);
		skipText=(TextView) findViewById(R.id.main_zhuce_skiptextview);
		nextText=(TextView) findViewById(R.id.main_zhuce_nexttextview);
		loginText.setText(activity.getResources().getString(R.string.login).toUpperCase());
		skipText.setText(activity.getResources().getString(R.string.skip).toUpperCase());
		nextText.setText(activity.getResources().getString(R.string.next).toUpperCase());
		loginText.setOnClickListener(activity);
		skipText.setOnClickListener(activity);
		nextText.setOnClickListener(activity);

		// One dot per page; the first starts filled because the pager opens on page 0.
		indicators=new ImageView[4];
		for(int i=0;i<indicators.length;i++){
			ImageView indicator=new ImageView(this);
			indicator.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
			indicators[i]=indicator;
			if(i==0){
				indicators[i].setBackgroundResource(R.drawable.zhuceyuandian_shixin);
			}else{
				indicators[i].setBackgroundResource(R.drawable.zhuceyuandian_kongxin);
			}

			LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// Margins are given in dp, so at density 2 each side gets 10 px.
			layoutParams.leftMargin=dpToPx(5);
			layoutParams.rightMargin=dpToPx(5);
			indicatorLayout.addView(indicator,layoutParams);

		}

		// The listener is attached before setupPages sets the adapter.
		viewPager.setOnPageChangeListener(activity);
		setupPages();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passes the last loaded logo URI back to the application object when this screen closes.
		if(logoUri != null){
			app.setLogoUri(logoUri);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is ignored on the onboarding screens
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.main_zhuce_nexttextview:
				// The label shows which role the button has: NEXT moves forward unless on page 3,
				// and any other label (FINISH on page 3) saves and opens Main_Activity.
				if(activity.getResources().getString(R.string.next).toUpperCase().equals(nextText.getText().toString())){
					if(currentPage!=3){
						viewPager.setCurrentItem(currentPage+1);
					}
				}else{
					FlurryAgent.logEvent("6_Finish");

					saveCompanyInfo();

					Intent intent=new Intent(activity,Main_Activity.class);
					startActivity(intent);
					finish();
				}

				break;
			case R.id.main_zhuce_skiptextview:
				// Logs a skip event per page index, then saves whatever page2Fragment holds, just
				// like finishing.
				if(currentPage==0){
					FlurryAgent.logEvent("6_Skip1");
				}else if (currentPage==1) {
					FlurryAgent.logEvent("6_Skip2");
				}else if (currentPage==2) {
					FlurryAgent.logEvent("6_Skip3");
				}else if (currentPage==3) {
					FlurryAgent.logEvent("6_Skip4");
				}

				saveCompanyInfo();
				Intent intent3=new Intent(activity,Main_Activity.class);
				startActivity(intent3);
				finish();
				break;
			case R.id.main_zhuce_logintextview:{
				// On page 0 the label is LOGIN and opens the login screen; on later pages it reads
				// PREVIOUS and moves one page back.
				if(activity.getResources().getString(R.string.login).toUpperCase().equals(loginText.getText().toString())){
					FlurryAgent.logEvent("6_Login");
					Intent intent4=new Intent(activity,LoginAndSignUpMainActivity.class);
					startActivity(intent4);
				}else{
					if(currentPage!=0){
						viewPager.setCurrentItem(currentPage-1);
					}
				}
			}
			break;
			default:
				break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int currentItem) {

		// The modulo keeps the label and dot index in 0..3; with exactly four pages it leaves
		// currentItem unchanged.
		int position = currentItem % 4;
		updateIndicators(position);

		DialogUtils.dismiss(activity);
		if(position==0){
			loginText.setText(getResources().getString(R.string.login).toUpperCase());
		}else{
			loginText.setText(getResources().getString(R.string.previous).toUpperCase());
		}

		if(position==3){
			nextText.setText(activity.getResources().getString(R.string.finish).toUpperCase());
		}else{
			nextText.setText(activity.getResources().getString(R.string.next).toUpperCase());
		}
		currentPage=currentItem;

	}

	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel, for example 5 dp at density 1.5
	 * gives 7.5 + 0.5 = 8.
	 */
	public int dpToPx(float dp){
		float density=getResources().getDisplayMetrics().density;
		return (int)(dp*density+0.5f);

	}

	@SuppressWarnings("deprecation")
	public void saveCompanyInfo(){

		// page2Fragment is null only before setupPages runs, and then nothing is saved.
		if (page2Fragment !=null){
			CompanyDao company=page2Fragment.buildCompany(preferences, app);
			if(app.getLogoUri()!=null){
				company.setImageInLocalpath(app.getLogoUri().getPath());
			}
			app.setCompanyDao(company);
			company.setDataCreationVersion(AppUtils.getAppVersion(activity));
			app.getDatabaseAccess().insertCompany(company);
			// Preferences hold the new company's database id, name and logo path, with "" stored
			// for a company without a logo; all are written in one commit.
			prefsEditor.putString("currentCompany_DBID", company.getCompanyDBID());

			if(company.getImageInLocalpath() != null){
				prefsEditor.putString("currentCompany_logoPath", company.getImageInLocalpath());
			}else{
				prefsEditor.putString("currentCompany_logoPath", "");
			}
			prefsEditor.putString("currentCompany_Name", company.getCompanyName());
			prefsEditor.commit();
		}

	}
}
