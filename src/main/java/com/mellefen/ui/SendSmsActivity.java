package com.mellefen.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * SMS screen: a mobile number and a text, sent by SendSmsClickListener. It is opened from the
 * contact screens (SEND_SMS_ITEM "id;linkman_list;0") and returns to the contact tab.
 */
public class SendSmsActivity extends Activity implements MessageCallback {

	PocApp app;

	private SendSmsHandler handler;

	EditText numberInput;

	EditText contentInput;

	/** 正在发送时为true，避免重复发送 */
	boolean sending;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (PocApp) getApplicationContext();
		app.manager.currentScreen = "send_sms";
		AppState.currentActivity = this;
		handler = new SendSmsHandler(this, Looper.getMainLooper());
		setContentView(R.layout.send_sms);
		numberInput = (EditText) findViewById(R.id.sms_number);
		contentInput = (EditText) findViewById(R.id.sms_content);
		findViewById(R.id.sms_send_btn).setOnClickListener(new SendSmsClickListener(this));
	}

	/**
	 * The text went out: back to the contact tab.
	 */
	final void onSmsSent() {
		sending = false;
		onConnected();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onConnected();
			return true;
		}
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return DialogFactory.createDialog(id, app.manager, this);
	}

	@Override
	public final void onMessage(Message msg) {
		handler.sendMessage(msg);
	}

	@Override
	public final void onRefresh() {
	}

	@Override
	public final void onConnected() {
		app.manager.openActivityWithExtra(this, "talk", "TALK_TAB_INDEX", String.valueOf(1));
		finish();
	}

	@Override
	public final void onDisconnected() {
		finish();
	}
}
