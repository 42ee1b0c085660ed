/*
 * Lets the user rotate and crop an image loaded from the launching intent's data URI, then saves
 * the result as a PNG at the path given in the "logo_path" extra. Cropping runs on the UI thread;
 * scaling and saving run on a worker thread, which posts a message code chosen by the "soure"
 * extra back to the handler. The handler hides the progress dialog and routes the result using the
 * "editcompany_or_navigation" preference or the "image" preference read in onCreate. Cancelling
 * with source 1 asks for confirmation first.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevio.tinyinvoice.R;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;

import app.util.BitmapUtils;
import app.util.DialogUtils;
import app.util.InvoiceFiles;
import app.util.InvoiceHelper;

@Deprecated
public class CropImage_logo_Activity extends BaseActivity implements View.OnClickListener{
	private ImageView  cancelButton;
	private ImageView  rateButton;//旋转图片
	private TextView cropButton;//照片裁剪
	private CropImageView cropImageView;//裁剪图片的框架
	
	private Uri imageUri;//裁剪图片的路径
	/**
	 * Holds -1 only until onCreate overwrites it from the "image" preference, which defaults to 1.
	 */
	private int imageType=-1;
	
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;
	private ProgressDialog progressDialog;
	/**
	 * Self reference used by the inner listeners, the dialogs and the handler.
	 */
	private CropImage_logo_Activity activity;
	private MyApplication app;
	/**
	 * Destination of the saved PNG; navigation mode 2 also stores this same path in preferences.
	 */
	private String logoPath="";
	/**
	 * Shared by the UI thread, which crops into it, and the worker thread, which replaces it with
	 * the scaled copy; onDestroy recycles whichever bitmap it holds last.
	 */
	private Bitmap croppedBitmap;
	/**
	 * From the "soure" extra: 1 leads to message 101 and a confirmed cancel, 2 to message 102, and
	 * any other value to message 100.
	 */
	private int source=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The transition is applied before super.onCreate so it takes effect for this launch.
		InvoiceHelper.getInstance().applyExitTransition(this);
		super.onCreate(savedInstanceState);

		activity=this;
		app=(MyApplication) getApplication();
		MyApplication.activityStack.add(this);
		MyApplication.secondaryActivities.add(this);

		preferences = activity.getSharedPreferences("tinyinvoice", Activity.MODE_PRIVATE);
		preferencesEditor=preferences.edit();
		// Phones are locked to portrait; tablets keep rotation and pan the window for the soft
		// keyboard.
		if(!preferences.getBoolean("isPad", false)){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else {
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
		setContentView(R.layout.activity_cropimage);

		Intent intent=getIntent();
		if(intent!=null){
			logoPath=(String) intent.getExtras().get("logo_path");
			imageUri = intent.getData();
			source=(int)intent.getExtras().get("soure");
		}else
		{
			this.finish();
		}
		// 1 opens NewExpensesActivity, 2 ExpenseActivity, 3 Main_Activity as the result
		// target; other values return an empty intent.
		imageType=preferences.getInt("image", 1);
		// Must run after imageUri is read, because initViews starts loading that URI.
		initViews();
	}
	
	private void initViews(){
		cancelButton = (ImageView) findViewById(R.id.cropimage_cancel);
		rateButton = (ImageView) findViewById(R.id.cropimage_rate);
		cropButton = (TextView) findViewById(R.id.cropimage_crop);
		cancelButton.setOnClickListener(this);
		rateButton.setOnClickListener(this);
		cropButton.setOnClickListener(this);
		cropImageView=(CropImageView) findViewById(R.id.cropImageView);
		CropImageOptions cropImageOptions=new CropImageOptions();
		cropImageOptions.x= Color.argb(170,24,128,249);
		// The cropper library loads and decodes the image asynchronously, so the view may stay
		// empty briefly.
		cropImageView.setImageUriAsync(imageUri);
	}
	/**
	 * Every exit path, including the handler's, goes through this override, so the enter
	 * transition always follows super.finish.
	 */
	public void finish() {
		super.finish();
		InvoiceHelper.getInstance().applyEnterTransition(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cropimage_cancel:
			// The dialog's onDelete finishes the activity, while onCancel leaves the user on the
			// crop screen.
			if(source==1){
				DialogUtils.getInstance().showDeleteConfirmDialog(activity,new DialogUtils.DeleteCallback() {

					@Override
					public void onDelete() {
						finish();
					}

					@Override
					public void onCancel() {

					}
				});
			}
			else{
				// In navigation mode 2 the stored current logo path is cleared, so cancelling
				// leaves no logo selected.
				if(preferences.getInt("editcompany_or_navigation", 1)==2){
					preferencesEditor.putString("currentCompany_logoPath", "");
					preferencesEditor.commit();
				}
				finish();
			}

			break;
		case R.id.cropimage_rate:
			// 旋转90度
			if (cropImageView.getRotatedDegrees() == 0) {
				cropImageView.setRotatedDegrees(90);
			} else if (cropImageView.getRotatedDegrees() == 90) {
				cropImageView.setRotatedDegrees(180);
			} else if (cropImageView.getRotatedDegrees() == 180) {
				cropImageView.setRotatedDegrees(270);
			} else if (cropImageView.getRotatedDegrees() == 270) {
				cropImageView.setRotatedDegrees(0);
			}
			break;
		case R.id.cropimage_crop:
			// 截图，保存图片
			showProgressDialog("", activity.getResources().getString(R.string.textview_processing));
			croppedBitmap = cropImageView.getCroppedImage();
			if(croppedBitmap!=null){
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The image is scaled to logoSize in both dimensions before it is written
						// over any existing file at logoPath.
						croppedBitmap=BitmapUtils.scaleBitmap(croppedBitmap, MyApplication.logoSize, MyApplication.logoSize);
						InvoiceFiles.saveBitmapAsPng(croppedBitmap,new File(logoPath));

						if (source == 1) {
							Message msg = new Message();
							msg.what = 101;
							handler.sendMessage(msg);
						} else if (source == 2) {
							Message msg = new Message();
							msg.what = 102;
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 100;
							handler.sendMessage(msg);
						}

					}
				}).start();
			}else
			{
				hideProgressDialog();
				Toast.makeText(activity, "Save failed, please crop again",Toast.LENGTH_LONG).show();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, so
	 * handleMessage runs on the UI thread and may touch views and finish.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@SuppressLint("WrongCall")
		public void handleMessage(android.os.Message msg) {
			Intent intent;
			switch (msg.what) {
				// The four addCompanyLogo_* keys are written before a single commit.
				case 100:
					hideProgressDialog();
					preferencesEditor.putInt("addCompanyLogo_left", -10000);
					preferencesEditor.putInt("addCompanyLogo_top", -10000);
					preferencesEditor.putInt("addCompanyLogo_right", -10000);
					preferencesEditor.putInt("addCompanyLogo_bottom", -10000);//清空缓存裁剪参数
					preferencesEditor.commit();

					// Modes 1, 3, 4 and 5 return RESULT_OK with an intent naming a target screen
					// and finish; mode 2 instead stores the path and opens AddCompanyLogoActivity,
					// and this activity stays open.
					if(preferences.getInt("editcompany_or_navigation", 1)==1){
						intent = new Intent(CropImage_logo_Activity.this, EditBusinessActivity.class);
						CropImage_logo_Activity.this.setResult(RESULT_OK, intent);
						CropImage_logo_Activity.this.finish();
					}else if(preferences.getInt("editcompany_or_navigation", 1)==2){
						Uri uri=Uri.fromFile(new File(logoPath));
						if(uri!=null){
							// Stores the plain file path, because getPath strips the file scheme
							// from the URI.
							preferencesEditor.putString("currentCompany_logoPath", uri.getPath());
							preferencesEditor.commit();
							preferencesEditor.putBoolean("isPriviewCompanyLogoAdd",true);
							preferencesEditor.commit();// 保存编辑图片的状态
							startActivity(new Intent(activity,AddCompanyLogoActivity.class));//跳转到企业照片编辑界面
						}else
						{
							intent = new Intent(CropImage_logo_Activity.this, BusinessinfoActivity.class);
							CropImage_logo_Activity.this.setResult(RESULT_OK, intent);
						}
					}else if(preferences.getInt("editcompany_or_navigation", 1)==3){
						intent = new Intent(CropImage_logo_Activity.this, DefulatStyleActivity.class);
						CropImage_logo_Activity.this.setResult(RESULT_OK, intent);
						CropImage_logo_Activity.this.finish();
					}else if(preferences.getInt("editcompany_or_navigation", 1)==4){
						intent = new Intent(CropImage_logo_Activity.this, AddCompanyLogoActivity.class);
						CropImage_logo_Activity.this.setResult(RESULT_OK, intent);
						CropImage_logo_Activity.this.finish();
					}else if(preferences.getInt("editcompany_or_navigation", 1)==5){
						intent = new Intent(CropImage_logo_Activity.this, NewBusinessActivity.class);
						CropImage_logo_Activity.this.setResult(RESULT_OK, intent);
						CropImage_logo_Activity.this.finish();
					}
					break;
				// Chooses the result target from imageType; for example, imageType 2 returns an
				// intent naming ExpenseActivity.
				case 101:
					hideProgressDialog();
					if (imageType == 1) {
						intent = new Intent(CropImage_logo_Activity.this, NewExpensesActivity.class);
					} else if (imageType == 2) {
						intent = new Intent(CropImage_logo_Activity.this, ExpenseActivity.class);
					} else if (imageType == 3) {
						intent = new Intent(CropImage_logo_Activity.this, Main_Activity.class);
					} else {
						intent = new Intent();
					}
					CropImage_logo_Activity.this.setResult(RESULT_OK, intent);
					CropImage_logo_Activity.this.finish();

					break;
			}
		};
	};

	/**
	 * The first call creates an indeterminate dialog that cannot be cancelled; later calls reuse
	 * it and update its text only while it is showing.
	 */
	public void showProgressDialog(String title, String message) {

        if (progressDialog == null) {
			progressDialog = ProgressDialog.show(activity, title,
					message, true, false);
		} else if (progressDialog.isShowing()) {
			progressDialog.setTitle(title);
			progressDialog.setMessage(message);
        }

        progressDialog.show();

    }
	public void hideProgressDialog() {
		// Dismissal is skipped once the activity is finishing.
		if (!(activity.isFinishing())) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(croppedBitmap!=null&&!croppedBitmap.isRecycled()){
			croppedBitmap.recycle();
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
