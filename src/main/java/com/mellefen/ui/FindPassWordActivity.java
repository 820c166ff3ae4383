/*
 * Runs the password recovery form. onCreate attaches one shared text watcher to the three fields,
 * plus a focus listener to each. Server replies arrive through MessageCallback and go to a
 * main-looper handler. onConnected clears the form and serverConfig slots 0 to 6 and opens the
 * login screen; the back key reuses it.
 */
package com.mellefen.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.downloader.net.HttpRequestThread;

/**
 * Password recovery form. It collects the id, email and phone, copies them into
 * AppState.serverConfig slots 0, 3 and 4, and sends the reset request (HttpRequestThread) from those slots.
 */
public class FindPassWordActivity extends Activity implements MessageCallback {
	PocApp app;
	private FindPassWordHandler handler;
	ProgressDialog progressDialog;
	private Button findButton;
	private ImageView backButton;
	EditText idEdit;
	EditText emailEdit;
	TextView emailText;
	EditText telEdit;
	TextView telText;
	String idValue;
	String emailValue;
	String telValue;
	int stage = 0;

	private TextWatcher watcher = new FindPassWordTextWatcher(
			this);

	/**
	 * Three-digit prefixes that isValidPhone accepts as the start of a number.
	 */
	private String[] phonePrefixes = { "134", "135", "136", "137", "138",
			"139", "150", "151", "152", "157", "158", "159", "182", "183",
			"187", "188", "147", "130", "131", "132", "155", "156", "185",
			"186", "145", "133", "153", "189", "180", "181" };

	private void bindWatcher(EditText editText) {
		editText.addTextChangedListener(this.watcher);
	}

	/**
	 * Trims each field, so values padded with spaces are stored without them.
	 */
	static void readInputs(FindPassWordActivity activity) {
		activity.idValue = activity.idEdit.getText().toString().trim();
		activity.emailValue = activity.emailEdit.getText().toString().trim();
		activity.telValue = activity.telEdit.getText().toString().trim();
	}

	static boolean validatePhone(FindPassWordActivity activity, String s) {
		return activity.isValidPhone(s);
	}

	/**
	 * Accepts only 11-character strings that parse as a long and whose first three characters
	 * appear in phonePrefixes. For example, 13812345678 passes, 12812345678 fails on its prefix,
	 * and 1381234567a fails to parse.
	 */
	private boolean isValidPhone(String mobiles) {
		if (mobiles == null || mobiles.length() != 11) {
			return false;
		}
		try {
			Long.parseLong(mobiles);
		} catch (Exception e) {
			return false;
		}
		boolean flag = false;
		String ss = mobiles.substring(0, 3);
		Log.i("ss", "ss=" + ss);
		int i = 0;
		while (i < this.phonePrefixes.length) {
			if (ss.equals(this.phonePrefixes[i])) {
				flag = true;
				break;
			}
			i++;
		}
		if (i == this.phonePrefixes.length) {
			flag = false;
		}
		return flag;
	}

	static void storeInputs(FindPassWordActivity activity) {
		AppState.serverConfig[0] = activity.idValue;
		AppState.serverConfig[3] = activity.emailValue;
		AppState.serverConfig[4] = activity.telValue;
	}

	/**
	 * The request reads serverConfig, not the fields, so readInputs and storeInputs must run first
	 * for the form's values to be sent.
	 */
	static void sendFindPasswordRequest(FindPassWordActivity activity) {
		new HttpRequestThread(AppState.serverConfig[0],
				AppState.serverConfig[3], AppState.serverConfig[4],
				activity.app.manager);
	}

	@Override
	public final void onConnected() {
		idEdit.setText("");
		emailEdit.setText("");
		telEdit.setText("");
		emailText.setText("");
		telText.setText("");
		// Clears slots 0 to 6, which include the three slots filled by storeInputs.
		for (int i = 0; i < 7; i++) {
			AppState.serverConfig[i] = null;
		}
		app.manager.openActivity(AppState.currentActivity, "login");
	}

	@Override
	public final void onMessage(Message message) {
		handler.sendMessage(message);
	}

	@Override
	public final void onDisconnected() {
		finish();
	}

	@Override
	public final void onRefresh() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new FindPassWordHandler(this, Looper.getMainLooper());
		app = (PocApp) getApplicationContext();
		app.manager.currentScreen = "find_password_form";
		AppState.currentActivity = this;
		setTitle("找回密码");
		setContentView(R.layout.findpassword);
		telEdit = (EditText) findViewById(R.id.tel);
		idEdit = (EditText) findViewById(R.id.findId);
		emailEdit = (EditText) findViewById(R.id.findEmail);
		telText = (TextView) findViewById(R.id.telText);
		emailText = (TextView) findViewById(R.id.findEmailText);
		findButton = (Button) findViewById(R.id.find_btn);
		backButton = (ImageView) findViewById(R.id.back_btn);
		telEdit.setOnFocusChangeListener(new PasswordHintFocusListener(this));
		idEdit.setOnFocusChangeListener(new AccountHintFocusListener(this));
		emailEdit.setOnFocusChangeListener(new EmailHintFocusListener(this));
		bindWatcher(telEdit);
		bindWatcher(idEdit);
		bindWatcher(emailEdit);
		findButton.setOnClickListener(new FindPasswordClickListener(this));
		backButton.setOnClickListener(new FindPassWordClickListener(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			if (event.getRepeatCount() == 0) {
				handled = true;
				// A single back press clears the form and opens login through onConnected instead
				// of calling finish().
				onConnected();
			} else {
				handled = false;
			}
		}
		}
		return handled;
	}

	@Override
	protected void onResume() {
		super.onResume();
		app.manager.unusedState = 2;
	}
}
