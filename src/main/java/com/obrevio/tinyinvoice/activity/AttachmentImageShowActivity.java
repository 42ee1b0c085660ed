/*
 * Full-screen viewer for a single attachment image whose file path arrives as the
 * "Attachment_ImagePath" extra. The file is loaded with Picasso only if it exists on disk, and the
 * back button closes the screen.
 */
package com.obrevio.tinyinvoice.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obrevio.tinyinvoice.R;
import com.squareup.picasso.Picasso;

import java.io.File;

import app.util.AppUtils;
import app.util.InvoiceHelper;

public class AttachmentImageShowActivity extends BaseActivity implements View.OnClickListener {

	private AttachmentImageShowActivity activity;

	private MyApplication application;
	private SharedPreferences preferences;

	private ImageView backButton;

	private ImageView imageView;

	/**
	 * Stays empty when the intent carries no extras bundle.
	 */
	private String imagePath = "";

	private int imageSource = 0;

	@Override
	public void finish() {
		super.finish();
		InvoiceHelper.getInstance().applyEnterTransition(this);
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.attachmentimage_back) {
			if(imageSource == 1) {
				finish();
			}else {
				finish();
			}
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		InvoiceHelper.getInstance().applyExitTransition(this);
		super.onCreate(savedInstanceState);
		activity = this;
		MyApplication.activityStack.add(this);
		application =(MyApplication)getApplication();
		application.setCurrentActivity(activity);
		// As in the details screen, orientation is locked to portrait unless the isPad preference
		// is true.
		preferences = activity.getSharedPreferences("tinyinvoice", Activity.MODE_PRIVATE);
		if (!preferences.getBoolean("isPad", false)) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// With no extras, finish() is requested but layout setup still continues below.
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			finish();
		}else {
			imagePath = bundle.getString("Attachment_ImagePath", "");
			imageSource = bundle.getInt("attachment_Image_Source",0);
		}
		setContentView(R.layout.activity_attachmentimage);

		AppUtils.setStatusBarColor(this,getColor(R.color.color_ffEDEDED));

		backButton = (ImageView) findViewById(R.id.attachmentimage_back);
		imageView = (ImageView) findViewById(R.id.imagedetail);

		backButton.setOnClickListener(this);

		File imageFile = new File(imagePath);
		// A missing file leaves the image view empty, because no placeholder is loaded either.
		if( imageFile.exists()) {
			Picasso.with(activity).load(imageFile).placeholder(2131231199).into(imageView);
		}
	}

}
