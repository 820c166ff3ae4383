/*
 * Touch handler for the talk button that requests or releases the floor according to the session
 * mode. In mode 0 the button is press-to-talk: down requests the floor and up releases it. In
 * other modes each tap toggles, with talkState deciding whether to request or release. Every
 * request first passes throttleOk, and a toast is shown when it is refused.
 */
package com.mellefen.ui;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class TalkTouchListener implements View.OnTouchListener {
	private TalkSessionActivity activity;

	TalkTouchListener(TalkSessionActivity talkActivity) {
		this(talkActivity, (byte) 0);
	}

	private TalkTouchListener(TalkSessionActivity talkActivity, byte b) {
		activity = talkActivity;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		try {
			if (AppState.sessionState == 0) // 对讲模式
			{
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (activity.throttleOk()) {
						TalkSessionActivity.requestSpeak();
						activity.speakButton.setTextColor(Color.BLACK);
						activity.speakButton.setText("对讲模式,松开停止");
					} else {
						AppState.showToast("申请发言不要太过频繁");
					}
					break;

				case MotionEvent.ACTION_UP:
					// Release has no throttle check, so lifting the finger always calls
					// releaseSpeak.
					TalkSessionActivity.releaseSpeak();
					activity.speakButton.setTextColor(Color.GRAY);
					activity.speakButton.setText("对讲模式,按住发言");
					break;
				}

			} else // 会议模式
			{
				// In meeting mode only ACTION_DOWN counts. One tap starts speaking, and the next
				// stops it and resets talkState to idle.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A tap in any state other than idle or talking does nothing.
					if (TalkSessionActivity.talkState == TalkSessionActivity.STATE_IDLE) {
						if (activity.throttleOk()) {
							TalkSessionActivity.requestSpeak();
							activity.speakButton.setTextColor(Color.BLACK);
							activity.speakButton.setText("会议模式,单击停止");
						} else {
							AppState.showToast("申请发言不要太过频繁");
						}
					} else if (TalkSessionActivity.talkState == TalkSessionActivity.STATE_TALKING) {

						TalkSessionActivity.releaseSpeak();
						activity.speakButton.setTextColor(Color.GRAY);
						activity.speakButton.setText("会议模式,单击发言");

						TalkSessionActivity.talkState = TalkSessionActivity.STATE_IDLE;
					}

					break;
				}
			}
		} catch (Exception e) {
		}
		// Any exception is swallowed and every event counts as consumed.
		return true;
	}
}
