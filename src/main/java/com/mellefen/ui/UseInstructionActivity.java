/*
 * Full-screen instruction page. onCreate builds an InstructionPageView over the window and
 * registers this activity as the current screen. onDestroy records in the "pic_info" preferences
 * that the page was shown, together with a version string. The back key asks for confirmation
 * before leaving.
 */
package com.mellefen.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

public class UseInstructionActivity extends Activity {

	PocApp pocApp;
	private InstructionPageView contentView;

	int retryCount = 3;
	public int state;
	public int timeout;
	Bitmap[] bitmaps;

	private SharedPreferences prefs;
	int screenWidth;
	int screenHeight;
	

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		timeout = 100;
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView below, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		pocApp = (PocApp) this.getApplicationContext();
		// Width and height in pixels are read once from the default display and kept in
		// package-visible fields.
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();

		contentView = new InstructionPageView(this, this);
		setContentView(contentView);
		pocApp.manager.currentScreen = "instruction_form"; 
		AppState.currentActivity = this;
		// Preferences are opened last and cleared to null in onDestroy, so they are only valid
		// between the two.
		prefs=this.getSharedPreferences("pic_info", Activity.MODE_PRIVATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		state = 2;
		// Each key is committed on its own, so the shown flag is already stored before the version
		// string is written.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("showuseInstructionactivity", true);
		editor.commit();
		
		editor.putString("showuseInstructionactivityv", "1.2.1.B025");
		editor.commit();
		prefs = null;
		
		// bitmaps must be assigned before the activity is destroyed; each slot is nulled so the
		// bitmaps lose this reference.
		for (int i = 0; i < bitmaps.length; i++) {
			bitmaps[i] = null;
		}
		bitmaps = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = true;
		switch (keyCode) {

		// ------------KEYCODE_BACK back key------------
		case KeyEvent.KEYCODE_BACK:
			// A repeat count of 0 means only the first back event opens a dialog, not the repeats
			// from holding the key. Confirm goes to UseInstructionDialogListener and cancel goes
			// to CloseDialogListener.
			if (event.getRepeatCount() == 0) {
				AlertDialog.Builder dlg = new AlertDialog.Builder(this);
				dlg.setMessage("确认退出吗？");
				dlg.setTitle("提示");
				dlg.setPositiveButton("确认", new UseInstructionDialogListener(
						this));
				dlg.setNegativeButton("取消", new CloseDialogListener(this));
				dlg.create().show();
				
			}
			break;
		default:
			bRet = false;
		}
		// Back is consumed, so the activity is not finished directly. Other keys return false
		// without calling the superclass.
		return bRet;
	}
}
