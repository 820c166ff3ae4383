package com.mellefen.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.velvozo.log.Logger;
import com.velvozo.protocol.AppConfig;
import com.velvozo.protocol.MessageUtils;
import com.velvozo.protocol.ModifyPasswordRequest;
import com.velvozo.protocol.NamedBytes;
import com.velvozo.protocol.ProtocolException;

/**
 * Password change screen: sends the old and the new password (ModifyPasswordRequest, 9005). The
 * 9006 reply reaches onSetPasswordSuccess through SetPasswordHandler, and the new password is kept
 * only then.
 */
public class SetPasswordActivity extends Activity implements MessageCallback {

	PocApp app;

	private SetPasswordHandler handler;

	private EditText oldPasswordEdit;

	private EditText newPasswordEdit;

	private EditText confirmPasswordEdit;

	/** 已发出、等待服务器确认的新密码 */
	private String pendingPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (PocApp) getApplicationContext();
		app.manager.currentScreen = "set_password";
		AppState.currentActivity = this;
		handler = new SetPasswordHandler(this, Looper.getMainLooper());
		setContentView(R.layout.setpassword);

		oldPasswordEdit = (EditText) findViewById(R.id.old_password);
		newPasswordEdit = (EditText) findViewById(R.id.new_password);
		confirmPasswordEdit = (EditText) findViewById(R.id.confirm_password);
		findViewById(R.id.set_password_btn).setOnClickListener(new SetPasswordClickListener(this));
		findViewById(R.id.menu_btn).setOnClickListener(new SetPasswordMenuClickListener(this));
	}

	/**
	 * Both new fields must match and no field may be empty; the request goes out only while
	 * connected.
	 */
	final void onSetPassword() {
		String oldPassword = oldPasswordEdit.getText().toString();
		String newPassword = newPasswordEdit.getText().toString();
		if (oldPassword.length() == 0 || newPassword.length() == 0) {
			AppState.showToast("密码不能为空");
			return;
		}
		if (!newPassword.equals(confirmPasswordEdit.getText().toString())) {
			AppState.showToast("两次输入的新密码不一致");
			return;
		}
		AppState manager = app.manager;
		NamedBytes packet = new NamedBytes();
		ModifyPasswordRequest request = new ModifyPasswordRequest();
		try {
			if (manager.serverConnection != null && manager.serverConnection.isConnected()) {
				packet.label = String.valueOf(request.header.sigType);
				packet.data = request.buildRequest(manager.userSession.contact.userId, oldPassword, newPassword);
				manager.serverConnection.enqueue(packet);
				pendingPassword = newPassword;
			}
		} catch (ProtocolException e) {
			Logger.log(1, "ERROR", "doModifyPasswd exception = " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * The server accepted the change: the new password replaces the saved one and dialog 18 says
	 * so.
	 */
	final void onSetPasswordSuccess() {
		if (pendingPassword != null) {
			AppConfig.password = pendingPassword;
			pendingPassword = null;
			app.manager.savePreferences();
		}
		showDialog(18);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MessageUtils.addMainMenuItem(menu, 9);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getTitle().toString().equals("确认")) {
			onSetPassword();
		}
		return true;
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
	public void onPrepareDialog(int id, Dialog dialog) {
		DialogFactory.updateDialog(id, dialog, app.manager, this);
	}

	@Override
	public final void onMessage(Message msg) {
		handler.sendMessage(msg);
	}

	@Override
	public final void onRefresh() {
	}

	/**
	 * Back to the settings screen.
	 */
	@Override
	public final void onConnected() {
		app.manager.openActivityWithExtra(this, "setting", "SETTING_ITEM", String.valueOf(0));
		finish();
	}

	@Override
	public final void onDisconnected() {
		finish();
	}
}
