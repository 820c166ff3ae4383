/*
 * Collects registration details in a two-step form, checks nickname and phone number, and keeps
 * partly typed input across pauses. onCreate binds every input to one shared text watcher and to a
 * focus listener for each field, and a step button toggles between the two panels through
 * updateStepView. On pause, readInputs copies the trimmed field text into fields, and saveInputs
 * writes it to AppState.serverConfig and the status marks to app.manager.tokenSlots; onResume
 * reads the same slots back and recolours each mark. MessageCallback events are passed to a
 * main-looper handler, and a connect event clears the form before opening the login screen.
 */
package com.mellefen.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;

public class RegisterInfoActivity extends Activity implements MessageCallback {
	
	String userId;
	String password;
	private String confirmPassword;
	private String email;
	private String tel;
	int state = 0;
	EditText userIdEdit;
	EditText passwordEdit;
	EditText confirmPasswordEdit;
	EditText emailEdit;
	EditText telEdit;
	EditText verCodeEdit;
	TextView telText;
	TextView userNameText;
	TextView passwordText;
	TextView confirmPasswordText;
	TextView emailText;
	TextView verCodeText;
	private TextView agreementText;
	CheckBox agreeCheckBox;
    private LinearLayout stepOneView;
    private LinearLayout stepTwoView;
    // 验证码
	private String verCode;

    /**
     * Panel selector read by updateStepView: 0 shows the first panel, and any other value shows
     * the second.
     */
    int step;

	ProgressDialog progressDialog;

	// 常用的手机号段
	private String[] MOBILE_PREFIXES = new String[] { 
			"134", "135", "136", "137", "138", "139", "150", "151",
			"152", "157", "158", "159", "182", "183", "187", "188",
			"147", "130", "131", "132", "155", "156", "185", "186", 
			"145", "133", "153", "189", "180", "181" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A window feature must be requested before setContentView adds content, so this call has
		// to stay ahead of the layout inflation below.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		Looper looper = Looper.getMainLooper();
		handler = new RegisterInfoHandler(this, looper);

        step = 0;
		// The partial wake lock taken here is held for the whole life of the screen and released
		// only in onDestroy.
		powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK,
				this.getClass().getName());
		wakeLock.acquire();
		app = (PocApp) this.getApplicationContext();
		app.manager.currentScreen = "register_info_form";
		// Records this screen as the foreground activity; onConnected later hands this same
		// reference to openActivity.
		AppState.currentActivity = this;
		handler = new RegisterInfoHandler(this, looper);
		this.setTitle("注册页面");
		setContentView(R.layout.registerinfo);

		stepOneView = (LinearLayout) this.findViewById(R.id.view1);
		stepTwoView = (LinearLayout) this.findViewById(R.id.view2);

		agreementText = (TextView) this.findViewById(R.id.agreedeal);
		registerButton = (Button) this.findViewById(R.id.goregister);
		stepButton = (Button) this.findViewById(R.id.updown);
		agreeCheckBox = (CheckBox) this.findViewById(R.id.agree_consent);
		backButton = (ImageView) this.findViewById(R.id.back_btn);
		verCodeButton = (Button) this.findViewById(R.id.btnVerCode);

		userIdEdit = (EditText) this.findViewById(R.id.userid);
		passwordEdit = (EditText) this.findViewById(R.id.password);
		confirmPasswordEdit = (EditText) this.findViewById(R.id.con_password);
		emailEdit = (EditText) this.findViewById(R.id.email);
		telEdit = (EditText) this.findViewById(R.id.tel);
		verCodeEdit = (EditText) this.findViewById(R.id.editVerCode);

		telText = (TextView) this.findViewById(R.id.telText);
		userNameText = (TextView) this.findViewById(R.id.userNameText);
        userNameText.setVisibility(View.GONE);
		passwordText = (TextView) this.findViewById(R.id.pswText);
		confirmPasswordText = (TextView) this.findViewById(R.id.conPswText);
		emailText = (TextView) this.findViewById(R.id.emailText);
		verCodeText = (TextView) this.findViewById(R.id.verCodeText);

		// All six inputs share one watcher instance, so any edit in any field reaches the same
		// RegisterTextWatcher.
		addWatcher(telEdit);
		addWatcher(passwordEdit);
		addWatcher(confirmPasswordEdit);
		addWatcher(emailEdit);
		addWatcher(userIdEdit);
		addWatcher(verCodeEdit);

		telEdit.setOnFocusChangeListener(new RegisterUserNameFocusListener(this));
		userIdEdit.setOnFocusChangeListener(new RegisterNickFocusListener(this));
		passwordEdit.setOnFocusChangeListener(new RegisterPasswordFocusListener(this));
		confirmPasswordEdit.setOnFocusChangeListener(new RegisterConfirmFocusListener(this));
		emailEdit.setOnFocusChangeListener(new RegisterEmailFocusListener(this));
		verCodeEdit.setOnFocusChangeListener(new RegisterNameFocusListener(this));
		agreeCheckBox.setOnClickListener(new AgreementCheckListener(this));
		registerButton.setOnClickListener(new RegisterInfoSubmitListener(this));
		agreementText.setOnClickListener(new RegisterClickListener(this));
		backButton.setOnClickListener(new RegisterInfoClickListener(this));
		verCodeButton.setOnClickListener(new RegisterPhoneClickListener(this));
        stepButton.setOnClickListener(new RegisterNextClickListener(this));
        // Runs with step still 0, so the first panel is shown on open.
        updateStepView();
	}

	private void addWatcher(EditText edit) {
		edit.addTextChangedListener(watcher);
	}

	// 供其他类调用的手机号验证入口
	static boolean checkPhone(RegisterInfoActivity activity, String phonenumber) {
		return activity.isValidPhone(phonenumber);
	}

	//验证手机
	private boolean isValidPhone(String phonenumber) {
		// Null or any length other than 11 fails at once. Example: "13812345678" parses as a
		// number and its prefix "138" is listed, so it passes; "1381234567a" fails parsing;
		// "12012345678" fails because "120" is not listed.
		if (phonenumber != null && phonenumber.length() == 11) {
			try {
				Long.parseLong(phonenumber);
			} catch (Exception e) {
				return false;
			}
			String ss = phonenumber.substring(0, 3);
			Log.i("ss", "ss=" + ss);
			int i = 0;
			for (; i < MOBILE_PREFIXES.length; i++) {
				if (ss.equals(MOBILE_PREFIXES[i])) {
					return true;
				}
			}
			if (i == MOBILE_PREFIXES.length) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	PocApp app;

	private PowerManager powerManager = null;
	private WakeLock wakeLock = null;

	/** 所有输入框共用的文本监听 */
	private TextWatcher watcher = new RegisterTextWatcher(this);

    private Button verCodeButton;

    private Button stepButton;

	private RegisterInfoHandler handler;

    /** 后退按钮 */
	private ImageView backButton;

    Button registerButton;


    // 显示注册页面
    final void updateStepView() {
        stepOneView.setVisibility(View.GONE);
        stepTwoView.setVisibility(View.GONE);
        if (step == 0) {
            stepOneView.setVisibility(View.VISIBLE);
            stepButton.setText("下一步");
        } else {
            stepTwoView.setVisibility(View.VISIBLE);
            stepButton.setText("返回上一步");
        }
    }

	// 检查输入的昵称是否正确
	final boolean checkNickname() {
		// Fails on the first forbidden character, naming it in a toast, and only then checks
		// length. The limit is 16 bytes in GBK, so 8 Chinese characters (2 bytes each) pass, 9
		// fail, and 16 ASCII characters pass; an empty nickname passes.
		boolean valid = true;
		String nickname = userIdEdit.getText().toString().trim();
		String[] invalidTokens = new String[] { "'", "\"", "%", "?", "#", "<", ">", "/", "\\" };

		for (int i = 0; i < invalidTokens.length; ++i) {
			if (nickname.indexOf(invalidTokens[i]) >= 0) {
				AppState
						.showToast("昵称不能输入特殊字符:" + invalidTokens[i]);
				valid = false;
				break;
			}
		}

		if (valid) {
			try {
				byte[] nicknameBytes = nickname.getBytes("GBK");
				if (nicknameBytes.length < 0 || nicknameBytes.length > 16) {
					AppState.showToast("昵称输入过长");
					valid = false;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				valid = false;
			}
		}

		return valid;
	}

	/**
	 * Must run before saveInputs, which copies these fields rather than reading the widgets.
	 */
	final void readInputs() {
		userId = userIdEdit.getText().toString().trim();
		password = passwordEdit.getText().toString().trim();
		confirmPassword = confirmPasswordEdit.getText().toString().trim();
		email = emailEdit.getText().toString().trim();
		tel = telEdit.getText().toString().trim();
		verCode = verCodeEdit.getText().toString().trim();
	}

	/**
	 * Slot order differs between the two arrays: serverConfig holds the user id at 0 and the phone
	 * at 4, while tokenSlots holds the phone mark at 0; serverConfig slot 5 is not written here.
	 * onResume relies on these exact indexes.
	 */
	final void saveInputs() {
		AppState.serverConfig[0] = userId;
		AppState.serverConfig[1] = password;
		AppState.serverConfig[2] = confirmPassword;
		AppState.serverConfig[3] = email;
		AppState.serverConfig[4] = tel;
		AppState.serverConfig[6] = verCode;

		app.manager.tokenSlots[0] = telText.getText().toString();
		app.manager.tokenSlots[1] = userNameText.getText().toString();
		app.manager.tokenSlots[2] = passwordText.getText().toString();
		app.manager.tokenSlots[3] = confirmPasswordText.getText().toString();
		app.manager.tokenSlots[4] = emailText.getText().toString();
		app.manager.tokenSlots[5] = verCodeText.getText().toString();
	}

	// 显示提交信息的进度框
	static void showSubmitProgress(RegisterInfoActivity activity) {
		activity.progressDialog = new ProgressDialog(activity);
		activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		activity.progressDialog.setTitle("提示");
		activity.progressDialog.setIcon(R.drawable.icon);
		activity.progressDialog.setMessage("提交信息中，请稍候");
		activity.progressDialog.setIndeterminate(false);
		activity.progressDialog.setCancelable(false);
		activity.progressDialog.show();
	}

	/**
	 * Clearing the edits fires the shared watcher once per field. serverConfig slots 0 to 6 and
	 * every tokenSlots entry are then set to null, so the next onResume restores no text and
	 * leaves the marks as laid out.
	 */
	final void clearForm() {
		userIdEdit.setText("");
		passwordEdit.setText("");
		confirmPasswordEdit.setText("");
		emailEdit.setText("");
		telEdit.setText("");
		verCodeEdit.setText("");

		this.telText.setText("");
		userNameText.setText("");
		passwordText.setText("");
		confirmPasswordText.setText("");
		verCodeText.setText("");
		emailText.setText("");

		int i = 0;
		for (; i < 7; i++) {
			AppState.serverConfig[i] = null;
		}
		for (i = 0; i < app.manager.tokenSlots.length; i++) {
			app.manager.tokenSlots[i] = null;
		}
	}

    // 显示退出注册页面提示框
	final void showExitDialog() {
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.about)
				.setTitle("提示")
				.setMessage("确定退出注册?")
				.setPositiveButton("确定", new RegisterDialogOkListener(this)).setNegativeButton(
						R.string.alert_dialog_cancel,
						new RegisterDialogCancelListener(this)).create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is consumed, and it asks for confirmation instead of
		// closing the screen; repeats and other keys return false without calling super.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			showExitDialog();
			return true;
		}
		return false;
	}

	@Override
	public final void onRefresh() {
	}

	@Override
	public final void onConnected() {
		// The form is cleared first, so no registration input remains in the shared slots after
		// leaving for login.
		clearForm();
		app.manager.openActivity(AppState.currentActivity,
				"login");
	}

	@Override
	public final void onDisconnected() {
		clearForm();
	}

	@Override
	public final void onMessage(Message msg) {
		// The handler was built on the main looper, so the message is processed on the UI thread
		// whatever thread calls this method.
		handler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		wakeLock.release();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// readInputs has to run first, because saveInputs writes the fields it fills.
		readInputs();
		saveInputs();
	}

	@Override
	protected void onResume() {
		super.onResume();
		app.manager.unusedState = 2;
		// Fields are restored from the slot indexes used by saveInputs, and the verification code
		// comes from slot 6.
		userIdEdit.setText(AppState.serverConfig[0]);
		passwordEdit.setText(AppState.serverConfig[1]);
		confirmPasswordEdit.setText(AppState.serverConfig[2]);
		emailEdit.setText(AppState.serverConfig[3]);
		telEdit.setText(AppState.serverConfig[4]);
		verCodeEdit.setText(AppState.serverConfig[6]);

		// Each mark follows one rule: a saved "√" becomes a green check, and any other non-null
		// value becomes a red "*", including the empty string saved from a blank mark; a null slot
		// leaves the mark unchanged.
		if (app.manager.tokenSlots[0] != null) {
			if (app.manager.tokenSlots[0].equals("√")) {
				telText.setText("√");
				telText.setTextColor(Color.GREEN);
			} else {
				telText.setText("*");
				telText.setTextColor(Color.RED);
			}
		}
		if (app.manager.tokenSlots[1] != null) {
			if (app.manager.tokenSlots[1].equals("√")) {
				userNameText.setText("√");
				userNameText.setTextColor(Color.GREEN);
			} else {
				userNameText.setText("*");
				userNameText.setTextColor(Color.RED);
			}
		}
		if (app.manager.tokenSlots[2] != null) {
			if (app.manager.tokenSlots[2].equals("√")) {
				passwordText.setText("√");
				passwordText.setTextColor(Color.GREEN);
			} else {
				passwordText.setText("*");
				passwordText.setTextColor(Color.RED);
			}
		}
		if (app.manager.tokenSlots[3] != null) {
			if (app.manager.tokenSlots[3].equals("√")) {
				confirmPasswordText.setText("√");
				confirmPasswordText.setTextColor(Color.GREEN);
			} else {
				confirmPasswordText.setText("*");
				confirmPasswordText.setTextColor(Color.RED);
			}
		}
		if (app.manager.tokenSlots[4] != null) {
			if (app.manager.tokenSlots[4].equals("√")) {
				emailText.setText("√");
				emailText.setTextColor(Color.GREEN);
			} else {
				emailText.setText("*");
				emailText.setTextColor(Color.RED);
			}
		}
		if (app.manager.tokenSlots[5] != null) {
			if (app.manager.tokenSlots[5].equals("√")) {
				verCodeText.setText("√");
				verCodeText.setTextColor(Color.GREEN);
			} else {
				verCodeText.setText("*");
				verCodeText.setTextColor(Color.RED);
			}
		}
	}
}
