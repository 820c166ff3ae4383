package com.mellefen.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;

/**
 * Help pages, shown and paged by HelpPagerView. Opened from the group list menu; closing goes back
 * to the main tabs.
 */
public class HelpActivity extends Activity implements MessageCallback {
	PocApp app;
	private HelpHandler handler;
	private HelpPagerView contentView;
	// 0 repaints, 2 ends the pager's thread
	public int state;
	public int frameDelay = 250;
	int pageCount = 3;
	int[] pageResIds;
	Bitmap[] pageBitmaps;
	int[] buttonResIds;
	Bitmap[] buttonBitmaps;
	int screenWidth;
	int screenHeight;
	int titleBarHeight;

	// The top of the window's visible frame, which the status bar covers.
	final int getStatusBarHeight() {
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.top;
	}

	final void closeHelp() {
		state = 2;
		app.manager.openActivityWithExtra(this, "talk", "TALK_TAB_INDEX", String.valueOf(0));
		finish();
	}

	@Override
	public final void onConnected() {
		closeHelp();
	}

	@Override
	public final void onDisconnected() {
		finish();
	}

	@Override
	public final void onRefresh() {
		contentView.postInvalidate();
	}

	@Override
	public final void onMessage(Message msg) {
		handler.sendMessage(msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		app = (PocApp) getApplicationContext();
		handler = new HelpHandler(this, Looper.getMainLooper());
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		contentView = new HelpPagerView(this, this);
		setContentView(contentView);
		app.manager.currentScreen = "help_form";
		AppState.currentActivity = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		state = 2;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			closeHelp();
			return true;
		}
		return false;
	}
}
