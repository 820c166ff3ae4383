/*
 * Shows a full-screen landscape camera preview and lets the user capture a photo with image
 * buttons. The surface lifecycle owns the camera: surfaceCreated opens it and binds it to the
 * holder, surfaceChanged sets JPEG output and starts the preview, and surfaceDestroyed stops and
 * releases it. Every camera call checks for null, so a failed open leaves the screen inert instead
 * of crashing.
 */
package com.mellefen.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import java.io.IOException;
import java.util.Calendar;

public class TakePhotoActivity extends Activity implements
		SurfaceHolder.Callback {
	ImageButton button1;
	ImageButton button2;
	private ImageButton button3;
	private PocApp app;
	ImageButton captureButton;
	Bitmap photoBitmap;
	Calendar calendar;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	/**
	 * Null whenever the surface is gone or Camera.open failed; the preview and capture methods
	 * then do nothing.
	 */
	Camera camera;
	String pendingAction;
	CameraAutoFocusListener cameraHelper = new CameraAutoFocusListener(this);
	int mode = 1;
	int retryLimit = 5;
	Camera.ShutterCallback shutterCallback = new ShutterSoundCallback(this);
	Camera.PictureCallback jpegCallback = new EmptyPictureCallback(this);
	Camera.PictureCallback rawCallback = new TakePhotoPictureCallback(this);
	static String logTag = "ScanBarZBarActivity";

	/**
	 * Applies JPEG picture format, then starts the preview; any exception is printed and swallowed
	 * so a surface change cannot crash the activity.
	 */
	final void startPreview() {
		if (camera != null) {
			try {
				Camera.Parameters parameters = camera.getParameters();
				parameters.setPictureFormat(PixelFormat.JPEG);
				camera.setParameters(parameters);
				camera.startPreview();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	final void stopPreview() {
		if (camera != null) {
			try {
				camera.stopPreview();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	void takePicture() {
		if (camera != null) {
			Log.i(logTag, "takePicture");
			// Camera.takePicture takes the shutter, raw and JPEG callbacks in that order, so
			// jpegCallback sits in the raw slot and rawCallback receives the JPEG data.
			camera.takePicture(shutterCallback, jpegCallback, rawCallback);
		}
	}

	public final void openTalkTab() {
		app.manager.openActivityWithExtra(this, "talk", "TALK_TAB_INDEX",
				String.valueOf(0));
		finish();
	}

	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		app = (PocApp) getApplicationContext();
		// The window flags and the no-title feature must be set before setContentView, because
		// Android rejects requestWindowFeature after content is set.
		getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,  android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(0);
		setContentView(R.layout.camera);
		app.manager.currentScreen = "open_camera_form";
		AppState.currentActivity = this;

		surfaceView = (SurfaceView) findViewById(R.id.mSurfaceView);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		calendar = Calendar.getInstance();
		captureButton = (ImageButton) findViewById(R.id.myButton);
		button1 = (ImageButton) findViewById(R.id.myButton1);
		button2 = (ImageButton) findViewById(R.id.myButton2);
		button3 = (ImageButton) findViewById(R.id.myButton3);

		// These two buttons start hidden, so only the capture button and button3 show at first.
		button1.setVisibility(View.GONE);
		button2.setVisibility(View.GONE);

		captureButton.setOnClickListener(new TakePhotoFocusListener(this));
		button1.setOnClickListener(new TakePhotoSaveListener(this));
		button2.setOnClickListener(new TakePhotoCancelListener(this));
		button3.setOnClickListener(new TakePhotoRetakeListener(this));
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the first press opens the talk tab; repeats from a held key are still consumed,
			// so the default back handling never runs.
			if (event.getRepeatCount() == 0) {
				openTalkTab();
			}
			ret = true;
		}
		return ret;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		Log.i(logTag, "init camera");
		startPreview();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// If open or setPreviewDisplay throws, any opened camera is released and the field
			// cleared, so the device is not left locked.
			camera = Camera.open();
			camera.setPreviewDisplay(surfaceHolder);
		} catch (IOException | RuntimeException e) {
			if (camera != null) {
				camera.release();
			}
			camera = null;
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(logTag, "destoryed camera");
		// The field is cleared after release so the next surfaceCreated opens a fresh camera.
		stopPreview();
		if (camera != null) {
			camera.release();
		}
		camera = null;
	}
}
