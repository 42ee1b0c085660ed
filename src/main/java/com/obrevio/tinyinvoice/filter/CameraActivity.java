/*
 * Full-screen capture screen built on the android.hardware.Camera API. It either takes a JPEG
 * photo or lets the user pick an image from the gallery, then returns RESULT_OK with an
 * Album_or_Camera extra: 0 for a shot, or 1 for a picked image with its Uri as the data. onCreate
 * binds views, reads the target path from the launching intent and registers the gallery launcher.
 * onResume opens camera 0 and stacks a CameraPreview and an OverCameraView in the container, and
 * onPause releases the camera. A shutter press goes through takePhoto to the picture callback,
 * which writes the bytes to outputFile and posts message 2 to the handler that sets the result and
 * finishes.
 */
package com.obrevio.tinyinvoice.filter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.util.AppUtils;

public class CameraActivity extends BaseActivity {

	private RelativeLayout cancelButton;

	private RelativeLayout captureButton;

	private RelativeLayout albumButton;

	private ImageView gridButton;

	private FrameLayout previewContainer;

	private ActivityResultLauncher<Intent> albumLauncher;

	private Camera camera;

	private CameraPreview cameraPreview;

	private OverCameraView overlayView;

	private Camera.Parameters cameraParameters;

	/**
	 * True while a tap-to-focus is running; onTouchEvent ignores new taps until focusCallback or
	 * the 3-second focusResetTask clears it.
	 */
	private boolean focusing;

	/**
	 * takePhoto sets this and clears it only once takePicture has been called; resetState also
	 * clears it, and while it is true taps do not start autofocus.
	 */
	private boolean capturing;

	private ImageView maskView;

	private ImageView flashButton;

	private boolean flashOn;

	/**
	 * Destination of the JPEG bytes, built in initData from the Image_PATH extra or the default
	 * camera.jpg.
	 */
	private File outputFile;

	private String imagePath;

	/**
	 * From the REPLACE extra, default false; when true, savePicture calls onPhotoSaved(true) after
	 * closing the file.
	 */
	private boolean replaceExisting;

	/**
	 * From the camera_source_type extra; the value 1 disables the album button and hides its icon.
	 */
	private int cameraSourceType;

	private CameraActivity instance;

	private int mode = 1;

	boolean cameraOpened = true;

	private TextView autoScanText;

	private int autoScanCountdown = 3;

	private ImageView albumIcon;

	/**
	 * Kept in a field so focusCallback can cancel this pending reset when autofocus reports first.
	 */
	private Runnable focusResetTask;

	private int resultCount;

	private boolean cameraResultSent;

	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	String pendingPath = "";

	/**
	 * The grid button's selected state mirrors whether the mask overlay is visible, so each click
	 * flips both together.
	 */
	private void toggleGrid(View v) {
		if (this.maskView.getVisibility() == View.VISIBLE) {
			this.gridButton.setSelected(false);
			this.maskView.setVisibility(View.GONE);
		} else {
			this.gridButton.setSelected(true);
			this.maskView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The pick result arrives in the callback registered by openAlbumFront, so the launcher must
	 * be registered before this runs; onCreate does that before binding the click listeners.
	 */
	private void openAlbum(View v) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		albumLauncher.launch(intent);
	}

	private void bindListeners() {
		this.captureButton.setOnClickListener(v -> onCaptureClick(v));
		this.cancelButton.setOnClickListener(v -> onCancelClick(v));
		this.gridButton.setOnClickListener(v -> toggleGrid(v));
		this.albumButton.setOnClickListener(v -> openAlbum(v));
		this.flashButton.setOnClickListener(v -> onFlashClick(v));
	}

	/**
	 * The flag and the button state flip before the camera is touched, so if the camera is null or
	 * rejects the parameters, only a toast appears and the new state is kept.
	 */
	private void toggleFlash() {
		this.flashOn = !this.flashOn;
		this.flashButton.setSelected(this.flashOn);
		try {
			Camera.Parameters parameters = this.camera.getParameters();
			parameters.setFlashMode(this.flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
			this.camera.setParameters(parameters);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "open flash error", Toast.LENGTH_LONG).show();
		}
	}

	private void onFlashClick(View v) {
		toggleFlash();
	}

	/**
	 * takePicture is given only this JPEG callback, so data here is the compressed image that
	 * savePicture writes out.
	 */
	private Camera.PictureCallback pictureCallback = (data, camera) -> {
		savePicture(data, camera);
	};

	/**
	 * A shot starts only when readyToCapture is true and a camera is open. Clearing readyToCapture
	 * right away makes further presses do nothing until savePicture restarts the preview and sets
	 * the flag again.
	 */
	private void takePhoto() {
		try {
			this.autoScanCountdown = 3;
			if (this.autoScanText.getVisibility() == View.VISIBLE) {
				this.autoScanText.setVisibility(View.GONE);
			}
			this.capturing = true;
			if (readyToCapture && this.camera != null) {
				this.camera.takePicture(null, null, pictureCallback);
				readyToCapture = false;
				this.capturing = false;
			}
		} catch (Exception e) {
			String error = "take photo:" + e.toString();
		}
	}

	/**
	 * Must run after initView, because it toggles the album button and icon that initView looks
	 * up.
	 */
	private void initData() {
		this.resultCount = 0;
		Intent intent = getIntent();
		this.imagePath = intent.getStringExtra("Image_PATH");
		this.cameraSourceType = intent.getIntExtra("camera_source_type", 0);
		if (cameraSourceType == 1) {
			this.albumButton.setEnabled(false);
			this.albumIcon.setVisibility(View.INVISIBLE);
		} else {
			this.albumButton.setEnabled(true);
			this.albumIcon.setVisibility(View.VISIBLE);
		}
		// With no path given, the photo is written to camera.jpg in the app's external files
		// directory.
		if (TextUtils.isEmpty(this.imagePath)) {
			imagePath = new File(getExternalFilesDir(null), "camera.jpg").getPath();
		}
		outputFile = new File(this.imagePath);
		this.replaceExisting = intent.getBooleanExtra("REPLACE", false);
	}

	private void initView() {
		this.previewContainer = (FrameLayout) findViewById(R.id.fl_camera);
		this.cancelButton = (RelativeLayout) findViewById(R.id.rl_camera_cancel);
		this.captureButton = (RelativeLayout) findViewById(R.id.rl_camera_capture);
		this.albumButton = (RelativeLayout) findViewById(R.id.rl_camera_album);
		this.gridButton = (ImageView) findViewById(R.id.iv_camera_grid);
		this.maskView = (ImageView) findViewById(R.id.iv_camera_mask);
		this.flashButton =  findViewById(R.id.iv_camera_flash);
		this.albumIcon = findViewById(R.id.iv_camera_album);
		this.autoScanText =  findViewById(R.id.tv_camera_autoscan);
	}

	/**
	 * Called by onCancelClick just before finish, to clear capture bookkeeping and restore the
	 * album icon.
	 */
	private void resetState() {
		this.cameraResultSent = false;
		this.capturing = false;
		this.resultCount = 0;
		albumIcon.setImageDrawable(getDrawable(R.mipmap.camera_album));
	}

	private void disableFileUriExposure() {
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();
	}

	/**
	 * Writes the bytes to outputFile. The preview restart and the readyToCapture reset in finally
	 * happen only if the stream was opened. Message 2 is sent after the finally block whether or
	 * not the write threw, so the screen then closes with RESULT_OK.
	 */
	private void savePicture(byte[] data, Camera camera) {
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(this.outputFile);
			os.write(data);
		} catch (Exception e2) {
			e2.printStackTrace();
		} finally {
			if (null != os) {
				try {
					// takePicture stops the preview, so it is restarted here before another shot
					// can be taken.
					this.camera.startPreview();
					readyToCapture = true;
					os.close();
					if (this.replaceExisting) {
						onPhotoSaved(true);
					}
				} catch (IOException e) {
					String error = "camera error:" + e.toString();
				}
			}
		}
		messageHandler11.sendEmptyMessage(2);
	}

	/**
	 * Run by focusResetTask 3 seconds after a tap if autofocus has not reported by then; it
	 * unlocks tap-to-focus and clears the drawn rectangle.
	 */
	private void resetFocus() {
		this.focusing = false;
		if (this.overlayView != null) {
			this.overlayView.setFoucuing(false);
			this.overlayView.clearFocusRect();
		}
	}

	private void onPhotoSaved(boolean saved) {


	}

	private void onCancelClick(View v) {
		resetState();
		finish();
	}

	/**
	 * Runs when autofocus finishes, whether it succeeded or not. It clears the focus state and
	 * rectangle and removes the pending 3-second reset so that reset does not fire later.
	 */
	private Camera.AutoFocusCallback focusCallback = new Camera.AutoFocusCallback() {

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			focusing = false;
			overlayView.setFoucuing(false);
			overlayView.clearFocusRect();
			messageHandler11.removeCallbacks(focusResetTask);
		}
	};


	/**
	 * True while a preview is running and no shot is in flight: onResume and savePicture set it,
	 * and takePhoto clears it.
	 */
	private boolean readyToCapture = false;


	private void onCaptureClick(View v) {
		takePhoto();
	}

	/**
	 * Runs on the main thread. It also carries the delayed focusResetTask posted by onTouchEvent,
	 * which is why focusCallback removes callbacks from it.
	 */
	private Handler messageHandler11 = new Handler() {
		@Override
		public void handleMessage(@NonNull Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					String nextName = (String) msg.obj;
					break;
				case 2://相机拍照返回
					// No path is attached to this result; the image sits at outputFile, which is
					// the Image_PATH extra or the default camera.jpg.
					Intent dataCamera = new Intent();
					dataCamera.putExtra("Album_or_Camera", 0);
					setResult(RESULT_OK, dataCamera);
					finish();
					cameraResultSent = true;
					resultCount++;
					break;
				case 101://相册选择返回
					Intent data = new Intent();
					data.putExtra("Album_or_Camera", 1);
					data.setData((Uri) msg.obj);
					setResult(RESULT_OK, data);
					finish();
					break;
			}
		}
	};

	/**
	 * registerForActivityResult must be called before the activity is started, which is why
	 * onCreate calls this. A canceled pick or missing data leaves the camera screen open; a picked
	 * image returns its Uri with Album_or_Camera 1.
	 */
	private void openAlbumFront() {
		albumLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
				new ActivityResultCallback<ActivityResult>() {
					@Override
					public void onActivityResult(ActivityResult result) {
						if (result == null || result.getResultCode() != RESULT_OK) {
							return;
						}
						if (result.getData() == null) {
							return;
						}
						Intent intent = new Intent();
						intent.putExtra("Album_or_Camera", 1);
						intent.setData(result.getData().getData());
						setResult(RESULT_OK, intent);
						finish();
					}
				});


	}

	/**
	 * Every exit fades out, matching the fade set when the screen opens.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		super.onCreate(savedInstanceState);
		instance = this;
		prefs = getSharedPreferences("tinyinvoice", 0);
		prefsEditor = prefs.edit();
		// Phones are locked to portrait; when the isPad preference is set, rotation stays free and
		// the soft keyboard pans the window instead.
		boolean isPad = prefs.getBoolean("isPad", false);
		if (!isPad) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		AppUtils.setStatusBarColor(this, getColor(R.color.color_ffEDEDED));
		setContentView(R.layout.activity_camera);
		// Order matters: the views come first, because initData and bindListeners use them, and
		// the launcher is registered before the album button gets its listener.
		initView();
		initData();
		openAlbumFront();
		bindListeners();
		disableFileUriExposure();
	}

	/**
	 * Releases the camera so other apps can open it; onResume reopens it. Setting the field to
	 * null makes the capture and touch code see that no camera is open.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (this.camera != null) {
			this.camera.setPreviewCallback(null);
			this.camera.stopPreview();
			this.camera.release();
			this.camera = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {

			this.cameraOpened = true;
			// Opens camera id 0 each resume. A new preview and overlay are added to the container
			// each time, and views from an earlier resume are removed first.
			if (this.cameraPreview != null) {
				this.previewContainer.removeView(this.cameraPreview);
			}
			if (this.overlayView != null) {
				this.previewContainer.removeView(this.overlayView);
			}
			// Camera id 0 is the first camera; CameraPreview reads the orientation info for the
			// same id 0.
			this.camera = Camera.open(0);
			this.cameraParameters = camera.getParameters();
			// JPEG quality runs from 0 to 100, and 70 keeps files smaller at some cost in detail.
			this.cameraParameters.setJpegQuality(70);
			this.cameraParameters.setPictureFormat(ImageFormat.JPEG);
			this.camera.setParameters(this.cameraParameters);
			this.camera.startPreview();
			readyToCapture = true;
			// The overlay is added after the preview, so the FrameLayout draws it on top, where
			// the focus rectangle stays visible.
			this.overlayView = new OverCameraView(this);
			this.cameraPreview = new CameraPreview(this, this.camera);
			this.previewContainer.addView(this.cameraPreview);
			this.previewContainer.addView(this.overlayView);

		} catch (Exception e) {
			String error = "camera de crash:" + e.toString();
			Toast.makeText(this, "open camera error", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * On a touch down with no focus running, this starts autofocus at the touch point through the
	 * overlay and posts a 3-second reset in case the callback never arrives. The reset is posted
	 * even with no camera, in which case it only clears the flag.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float x = event.getX();
			float y = event.getY();
			if (!this.focusing) {
				this.focusing = true;
				if (this.camera != null && !this.capturing) {
					this.overlayView.focusAtPoint(this.camera, this.focusCallback, x, y);
				}
				this.focusResetTask = () -> {
					resetFocus();
				};
				messageHandler11.postDelayed(this.focusResetTask, 3000);
			}
		}
		return super.onTouchEvent(event);
	}


	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
