/*
 * Screen that shows an image Uri in a CropImageView from the Android Image Cropper library. It
 * lets the user rotate in 90-degree steps or reset the view, then saves the crop to the given
 * photo_path. onCreate reads photo_path, the data Uri, activity_source and source_type from the
 * intent before bindViews loads the image. Done crops on the main thread, then scales and writes
 * the file on a worker thread and posts message 101, so that the main-thread handler closes the
 * progress dialog and finishes with RESULT_OK and source_type. Cancel and Back either finish
 * directly or ask for confirmation first.
 */
package com.obrevio.tinyinvoice.filter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.BaseActivity;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;

import app.util.AppLog;
import app.util.BitmapUtils;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.InvoiceFiles;

public class CropActivity extends BaseActivity implements View.OnClickListener {

	private TextView cancelText;

	private ImageView flipButton;

	private ImageView zoomButton;

	private TextView doneText;

	private CropImageView cropView;

	private Uri sourceUri;

	/**
	 * Output file for the crop, taken from the photo_path extra; the file is written whatever
	 * extension it has.
	 */
	private String photoPath = "";

	private static CropActivity instance;

	private CropActivity activity;

	private MyApplication app;


	private SharedPreferences prefs;

	private SharedPreferences.Editor prefsEditor;


	private Bitmap croppedBitmap;

	private ProgressDialog progressDialog;


	/**
	 * From the activity_source extra: 1 makes Cancel ask for confirmation, and 2 saves PNG instead
	 * of JPEG.
	 */
	private int activitySource = 0;

	private int imageSetting = -1;

	private void bindViews() {
		this.cancelText = findViewById(R.id.tv_crop_cancel);
		this.flipButton = (ImageView) findViewById(R.id.crop_flip);//图片旋转
		this.zoomButton = (ImageView) findViewById(R.id.crop_zoom);//恢复正常
		this.doneText = findViewById(R.id.tv_crop_done);
		this.cancelText.setOnClickListener(this);
		this.doneText.setOnClickListener(this);
		this.flipButton.setOnClickListener(this);
		this.zoomButton.setOnClickListener(this);

		this.cropView = (CropImageView) findViewById(R.id.cropImageView);
		CropImageOptions options = new CropImageOptions();
		options.x = Color.argb(170, 24, 128, 249);
		// Loads the image asynchronously, which requires sourceUri to be read from the intent
		// first; onCreate does that before calling bindViews.
		cropView.setImageUriAsync(sourceUri);


	}

	/**
	 * Passed through unchanged from the launching intent to the result intent.
	 */
	private int sourceType = 0;

	@SuppressLint("HandlerLeak")
	private Handler resultHandler = new Handler() {
		@Override
		@SuppressLint("WrongCall")
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 101:
					hideProgressDialog();
					Intent data = new Intent();
					data.putExtra("source_type", sourceType);
					setResult(RESULT_OK, data);
					finish();
					break;
			}
		}
	};

	/**
	 * Skips dismissal once the activity is finishing, and also when no dialog was ever created or
	 * it is already hidden.
	 */
	public void hideProgressDialog() {
		if (!this.activity.isFinishing() && this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_crop_cancel:
				if (this.activitySource == 1) {
					confirmExit();
				} else {
					finish();
				}
				break;
			case R.id.crop_flip:
				// Cycles 0, 90, 180, 270 and back to 0; any other angle is left as it is.
				if (this.cropView.getRotatedDegrees() == 0) {
					this.cropView.setRotatedDegrees(90);
				} else if (this.cropView.getRotatedDegrees() == 90) {
					this.cropView.setRotatedDegrees(180);
				} else if (this.cropView.getRotatedDegrees() == 180) {
					this.cropView.setRotatedDegrees(270);
				} else if (this.cropView.getRotatedDegrees() == 270) {
					this.cropView.setRotatedDegrees(0);
				}
				break;
			case R.id.crop_zoom:
				// The rotation is read before the cropView call and set back after it, so the
				// reset keeps the current rotation.
				int rotation = this.cropView.getRotatedDegrees();
				this.cropView.o();
				this.cropView.setRotatedDegrees(rotation);
				break;
			case R.id.tv_crop_done:
				this.showProgressDialog("", activity.getResources().getString(R.string.textview_processing));
				// The crop is taken on the main thread; a null result skips the worker and shows a
				// toast instead.
				this.croppedBitmap = this.cropView.getCroppedImage();
				if (this.croppedBitmap != null) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							croppedBitmap = BitmapUtils.scaleBitmap(croppedBitmap, MyApplication.maxImageSize, MyApplication.maxImageSize);
							// activity_source 2 writes PNG; every other value writes JPEG, both to
							// photoPath.
							if (activitySource == 2) {
								InvoiceFiles.saveBitmapAsPng(croppedBitmap, new File(photoPath));

							} else {
								InvoiceFiles.saveBitmapAsJpeg(croppedBitmap, new File(photoPath));
							}
							AppLog.logDebug("readPictureDegree3333333:" + BitmapUtils.readPictureDegree(photoPath));
							// Every activity_source gets the result message, which closes the
							// progress dialog and the screen.
							Message message = new Message();
							message.what = 101;
							resultHandler.sendMessage(message);
						}
					}).start();
				} else {
					hideProgressDialog();
					Toast.makeText(activity, "Save failed, please crop again", Toast.LENGTH_LONG).show();
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = this;
		instance = this;
		app = (MyApplication) getApplication();
		MyApplication.activityStack.add(this);

		prefs = activity.getSharedPreferences("tinyinvoice", 0);
		prefsEditor = prefs.edit();
		boolean isPad = prefs.getBoolean("isPad", false);
		if(!isPad)setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_crop);
		AppUtils.setStatusBarColor(activity, getColor(R.color.color_ffEDEDED));
		final Intent intent = getIntent();
		if (intent != null) {
			// The launching intent must carry extras that include photo_path, and its data Uri is
			// the image to crop.
			this.photoPath = (String) intent.getExtras().get("photo_path");
			this.sourceUri = intent.getData();
			this.activitySource = intent.getIntExtra("activity_source", 0);
			this.sourceType = intent.getIntExtra("source_type", 0);
		} else {
			finish();
		}
		this.imageSetting = this.prefs.getInt("image", 1);
		bindViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the cropped bitmap's pixels when the screen is destroyed, unless they were already
		// recycled.
		if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
			croppedBitmap.recycle();
		}
	}

	/**
	 * Back always asks for confirmation, unlike Cancel, which asks only for activity_source 1.
	 * Returning false without calling super keeps the default back handling from closing the
	 * screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmExit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * The first call creates an indeterminate dialog that the user cannot cancel. Later calls
	 * reuse it, changing the title and message only while it is showing.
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

	/**
	 * The dialog's confirm action finishes the screen without saving a crop; its cancel action
	 * leaves the screen open.
	 */
	private void confirmExit() {
		DialogUtils.getInstance().showDeleteConfirmDialog(activity, new DialogUtils.DeleteCallback() {
			@Override
			public void onDelete() {
				finish();
			}

			@Override
			public void onCancel() {
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
