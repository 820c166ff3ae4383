/*
 * Reads a "firemessagerkey" extra, parses it into a ChatCandidate and, if it is valid, either
 * stores it as the pending contact operation and posts a UI message chosen by the current screen,
 * or, when one is already pending, posts it with message 10203. It then reads instruction flags
 * from the "pic_info" preferences and asks the manager to open the start screen.
 */
package com.mellefen.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

import com.velvozo.protocol.ChatCandidate;
import com.velvozo.util.Md5;

public class MainActivity extends Activity {
	private PocApp app;
	private boolean showInstructionActivity;
	private String instructionVersion;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		app = (PocApp) getApplicationContext();

		try {
			String extra = getIntent().getStringExtra("firemessagerkey");
			Md5.logAppTexrt(extra);
			ChatCandidate item = new ChatCandidate(extra);
			// An invalid parse is treated the same as no extra.
			if (!item.valid) {
				item = null;
			}
			if (item != null) {
				Md5.logAppTexrt("getParameterByIntent");
				if (AppState.pendingContactOp == null) {
					AppState.pendingContactOp = new ChatCandidate(extra);
					if (!AppState.pendingContactOp.valid) {
						AppState.pendingContactOp = null;
					} else {
						// A null screen leaves the candidate stored with no message. The
						// instruction form gets a what-1 message, registration and splash screens
						// get nothing, and any other screen sets position 1 and posts 10202.
						if (app.manager.currentScreen != null) {
							if (app.manager.currentScreen
									.endsWith("instruction_form")) {
								Message message = new Message();
								message.what = 1;
								AppState.postUiMessage(message);
							} else if ((app.manager.currentScreen
									.endsWith("register_info_form"))
									|| (app.manager.currentScreen
											.endsWith("register_info_form"))
									|| (app.manager.currentScreen
											.endsWith("splash"))) {
							} else {
								Md5.logAppTexrt("app.mgr.ItemOpenApp .runID=1");
								AppState.pendingContactOp.position = 1;
								AppState.postUiMessage(AppState
										.newMessage(1, 10202, 0, 0));
							}
						}
					}
				} else
					AppState.postUiMessage(AppState.newMessage(1, 10203, 0,
							item));
			}
		} catch (Exception e) {
			// Parse or dispatch failures are logged, and the start screen still opens.
			Md5.logAppTexrt("getParameterByIntent Exception");
			e.printStackTrace();
		}

		SharedPreferences prefs = getSharedPreferences(
				"pic_info", MODE_PRIVATE);
		this.showInstructionActivity = prefs.getBoolean(
				"showuseInstructionactivity", false);
		this.instructionVersion = prefs.getString(
				"showuseInstructionactivityv", "");
		app.manager.openStartScreen(this, app.manager.currentScreen,
				this.showInstructionActivity, this.instructionVersion);
	}
}
