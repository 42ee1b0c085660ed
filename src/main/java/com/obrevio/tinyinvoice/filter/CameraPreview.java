/*
 * SurfaceView that shows the live camera image and, once its surface exists, configures the Camera
 * it was given. It sets the largest picture size, a preview size matched to that picture's aspect
 * ratio, JPEG format, the preferred supported focus mode and a JPEG rotation for the display
 * rotation. CameraActivity creates it with a camera that is already open and adds it to a
 * container. surfaceCreated does all the setup and starts the preview, while the other surface
 * callbacks do nothing and the camera is never released here.
 */
package com.obrevio.tinyinvoice.filter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obrevio.tinyinvoice.filter.utils.AspectRatio;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import cache.SizeCache;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private Context context;

	private Camera camera;

	private SurfaceHolder holder;

	private Activity activity;

	/**
	 * A Surface.ROTATION_* value from 0 to 3, captured once at construction; getDisplayOrientation
	 * maps it to degrees.
	 */
	private int displayRotation;

	private AspectRatio aspectRatio;

	private final SizeCache firstSizeCache = new SizeCache();

	private final SizeCache secondSizeCache = new SizeCache();

	/**
	 * Orders sizes by pixel area, smallest first.
	 */
	Comparator<Camera.Size> sizeComparator = (lhs, rhs) -> compareSizeArea(lhs, rhs);

	public CameraPreview(Activity act, Camera cam) {
		super(act);
		this.context = act;
		this.camera = cam;
		this.holder = getHolder();
		this.holder.addCallback(this);
		this.activity = act;
		// This type is required for camera preview on old platform versions; newer versions ignore
		// it and set it themselves.
		this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		this.displayRotation = act.getWindowManager().getDefaultDisplay().getRotation();
		this.aspectRatio = AspectRatio.of(16, 9);
		cam.setErrorCallback(new Camera.ErrorCallback() {

			@Override
			public void onError(int errorCode, Camera errorCamera) {
				String error = "出错了:" + errorCode;
			}
		});
	}

	/**
	 * Height comes first and width second, so a portrait window gives a ratio above 1.
	 */
	private AspectRatio computeAspectRatio(Activity activity2) {
		int width = activity2.getWindow().getDecorView().getWidth();
		return AspectRatio.of(activity2.getWindow().getDecorView().getHeight(), width);
	}

	/**
	 * Example: target 1440 by 1080 gives a ratio of 1.333. 1920x1080 (1.778) is skipped, and of
	 * 1440x1080 and 1280x960, the first wins because its height of 1080 is 360 from 1440, against
	 * 480 for 960.
	 */
	private Camera.Size chooseOptimalSize(List<Camera.Size> choices, int width, int height) {
		double previewRatio = width / (double) height;
		if (choices == null) return null;
		// Pick the size within 0.1 of the target aspect ratio whose height is closest to width
		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		for (Camera.Size size : choices) {
			// width height is swapped so we can compare the ratio with the screen ratio we get.
			if (Math.abs(size.width / (double) size.height - previewRatio) > 0.10) continue;
			if (Math.abs(size.height - width) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - width);
			}
		}

		// Cannot find one that matches the aspect ratio; ignore the requirement.
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : choices) {
				if (Math.abs(size.height - width) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - width);
				}
			}
		}
		return optimalSize;
	}


	/**
	 * Converts the display rotation to degrees and combines it with camera 0's mounting angle,
	 * subtracting for facing 1 (front) and adding otherwise, modulo 360. Example: a back camera
	 * mounted at 90 gives 90 at rotation 0 and 180 at rotation 1.
	 */
	private int getDisplayOrientation() {
		int i = 0;
		android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
		Camera.getCameraInfo(0, cameraInfo);
		int rotation = this.displayRotation;
		switch (rotation) {
			case 0:
				i = 0;
				break;
			case 1:
				i = 90;
				break;
			case 2:
				i = 180;
				break;
			case 3:
				i = 270;
				break;
		}
		// Rounds to the nearest multiple of 90; the four cases above are already multiples, so
		// they pass through unchanged.
		rotation = (90 * ((i + 45) / 90)) % 360;
		return cameraInfo.facing == 1 ? (cameraInfo.orientation - rotation + 360) % 360 : (cameraInfo.orientation + rotation) % 360;
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			this.aspectRatio = computeAspectRatio((Activity) this.context);
			if (this.camera != null) {
				Camera.Parameters params = this.camera.getParameters();
				List<Camera.Size> previewSizes = this.camera.getParameters().getSupportedPreviewSizes();
				List<Camera.Size> mSupportedPictureSizes = new ArrayList<>();
				List<Camera.Size> pictureSizes = this.camera.getParameters().getSupportedPictureSizes();
				for (Camera.Size sz : pictureSizes) {
					mSupportedPictureSizes.add(sz);
				}
				int PIC_WIGHT = 0;
				int PIC_HEIGHT = 0;
				int PRE_WIGHT = 0;
				int PRE_HEIGHT = 0;
				DisplayMetrics dm = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Sorted by ascending area, so the last entry is the largest picture size.
				if (mSupportedPictureSizes.size() > 0) {
					Collections.sort(mSupportedPictureSizes, this.sizeComparator);
					PIC_WIGHT = mSupportedPictureSizes.get(mSupportedPictureSizes.size() - 1).width;
					PIC_HEIGHT = mSupportedPictureSizes.get(mSupportedPictureSizes.size() - 1).height;
				}
				if (PIC_WIGHT != 0 && PIC_HEIGHT != 0) {
					params.setPictureSize(PIC_WIGHT, PIC_HEIGHT);
				}
				// The preview target is the screen width by a length that keeps the picture's
				// long-to-short ratio; for example, 4000x3000 on a 1080-pixel-wide screen gives
				// 1080 by 1440.
				if (PIC_WIGHT != 0 && PIC_HEIGHT != 0) {
					PRE_WIGHT = dm.widthPixels;
					PRE_HEIGHT = PIC_WIGHT * dm.widthPixels / PIC_HEIGHT;
				}
				if (previewSizes != null) {
					// The long side is passed first so that the target ratio lines up with
					// size.width/size.height inside chooseOptimalSize.
					Camera.Size size = chooseOptimalSize(previewSizes, PRE_HEIGHT, PRE_WIGHT);
					PRE_WIGHT = size.width;
					PRE_HEIGHT = size.height;
				} else {
					PRE_WIGHT = 0;
					PRE_HEIGHT = 0;
				}
				if (PRE_WIGHT != 0 && PRE_HEIGHT != 0) {
					params.setPreviewSize(PRE_WIGHT, PRE_HEIGHT);
				}
				params.setPictureFormat(ImageFormat.JPEG);
				List<String> focusModes = params.getSupportedFocusModes();
				if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
					params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				}
				// Checked second so that continuous-picture wins over auto when both are
				// supported.
				if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				}
				// Sets the rotation written with the JPEG; the on-screen preview is turned
				// separately below.
				params.setRotation(getDisplayOrientation());
				this.camera.setParameters(params);
				this.camera.setPreviewDisplay(holder);
				// A fixed 90 degrees suits the portrait layout and, unlike the JPEG rotation, does
				// not follow displayRotation.
				this.camera.setDisplayOrientation(90);
				this.camera.startPreview();
			}
		} catch (IOException e) {
			String strmsg = "相机预览错误: ";
			strmsg = strmsg + e.getMessage();
		}
	}


	/**
	 * The sign of the area difference gives the order, e.g. 640x480 against 1280x720 gives 307200
	 * - 921600, which is negative, so the smaller size comes first.
	 */
	private static int compareSizeArea(Camera.Size lhs, Camera.Size rhs) {
		return lhs.width * lhs.height - rhs.width * rhs.height;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

	}

}
