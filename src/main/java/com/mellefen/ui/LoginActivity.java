/*
 * Drives the login screen. It fills the account and password fields from saved AppConfig values,
 * and on resume it either resets the shared manager and starts an automatic login, schedules a
 * retry, or brings back the pending progress mask. A login click checks the network, writes the
 * entered account, password, host and port into the manager's appConfig, asks SessionRequests to
 * connect, then shows progress dialog 0, which a DelayedCallThread timer guards. Much of the state
 * is static (loginInProgress, reconnectState, reconnectCountdown, loginThread, currentDialog), so
 * static helpers such as the countdown updater can reach it without an instance. On success,
 * onLoginSuccess copies the settings back into AppConfig, rebuilds session data, sends the first
 * requests, loads history and starts MainActivity.
 */
package com.mellefen.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.velvozo.log.Logger;
import com.downloader.net.ApnSwitcher;
import com.downloader.net.HttpRequestThread;
import com.downloader.net.NetworkStateReceiver;
import com.downloader.net.SessionRequests;
import com.velvozo.protocol.AppConfig;
import com.velvozo.protocol.ChatManager;
import com.velvozo.protocol.GetUserBriefInfoRequest;
import com.velvozo.protocol.MessageUtils;
import com.velvozo.protocol.NamedBytes;
import com.velvozo.protocol.ProtocolException;
import com.velvozo.protocol.TaskInfo;
import com.velvozo.util.Md5;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class LoginActivity extends Activity implements MessageCallback {
	/**
	 * Read by dialog 13: values above 100 go through MessageUtils.getErrorText, and smaller ones
	 * appear as a number inside the network-failure text.
	 */
	public static int loginErrorCode;
	/**
	 * Blocks a second onLoginClick. It is set at the start of a click and cleared by onResume's
	 * reset or when the user id or port fails to parse.
	 */
	public static boolean loginInProgress = false;
	/**
	 * 0 while a timed retry counts down, 1 while waiting for the network to return; only
	 * setReconnectState and the reset paths write it.
	 */
	public static int reconnectState = 0;
	/**
	 * Seconds shown in dialog 120. It is loaded from the retry delay and lowered by one per
	 * updateReconnectCountdown call, never below 0.
	 */
	public static int reconnectCountdown = 0;
	/**
	 * While 0, setReconnectState posts its UI messages; onLoginClick sets it to 1, which stops
	 * those posts.
	 */
	public static int loginMode = 0;
	int loginAttempts;
	int dialogState;
	int connectStep;
	/**
	 * True while the debug-mode APN switch runs; together with connectStep it decides which mask
	 * showPendingDialog restores.
	 */
	public static boolean connecting;
	/**
	 * The reconnect dialog (120 or 121) last created or prepared. It is static so
	 * updateReconnectCountdown can rewrite its message.
	 */
	private static Dialog currentDialog = null;
	private static int currentDialogId = 0;
	public static int needsRelogin = 0;
	/**
	 * Milliseconds before the next retry, stepped by scheduleLoginRetry and passed back in by
	 * handler message type 101.
	 */
	public long retryDelay;
	public static TaskInfo pendingItem = null;
	private ProgressDialog progressDialog;
	private Button loginButton, registerButton, resetPasswordButton;
	private ImageView backButton;
	private CheckBox autoLoginBox, rememberPasswordBox;
	private EditText userIdInput, passwordInput;
	/**
	 * The dialog 0 and 110 paths cancel any running timer before they create a new one, and
	 * dismissLoginDialogs cancels it too.
	 */
	DelayedCallThread timeoutTimer;
	private ApnSwitcher connectTask;
	/**
	 * To stop it, set its stopped flag and drop the reference; each replacement and success path
	 * does both.
	 */
	public static TimeoutThread loginThread;
	private NetworkStateReceiver networkReceiver;
	PocApp app;
	private com.mellefen.ui.LoginHandler handler;
	private PowerManager powerManager = null;
	/**
	 * Acquired in onCreate and released in onDestroy.
	 */
	private PowerManager.WakeLock wakeLock = null;

	// 处理登录界面的消息
	public class LoginHandler extends Handler {
		/**
		 * If this reference is null, type 101 messages are ignored.
		 */
		private LoginActivity activity;

		public LoginHandler(LoginActivity activity, Looper looper) {
			super(looper);
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Only what == 2 messages are handled, and the int "type" in the bundle picks the
			// action: 100 clears dialogState, 101 reschedules a retry with the current retryDelay.
			if (msg.what == 2) {
				Bundle bundle = msg.getData();
				switch (bundle.getInt("type")) {
				case 100:
					dialogState = 0;
					break;
				case 101:
					if (activity == null)
						return;
					activity.scheduleLoginRetry(activity.getApp().manager,
							activity.retryDelay);
					break;
				}
			}
		}
	}

	// 4个call的回调处理
	@Override
	public final void onMessage(Message msg) {
		// The handler runs on the main looper, so callback messages are processed on the UI
		// thread.
		handler.sendMessage(msg);
	}

	@Override
	public final void onRefresh() {
	}

	@Override
	public final void onConnected() {
		// A connect event on this screen ends in a logout request and an app restart, and then
		// this activity closes.
		app.manager.sendLogoutRequest();
		app.restartApp(this);
		LoginActivity.this.finish();
	}

	@Override
	public final void onDisconnected() {
		LoginActivity.this.finish();
	}

	public final PocApp getApp() {
		return this.app;
	}

	// 显示注册与找回密码按钮
	public final void showRegisterButtons() {
		registerButton.setVisibility(View.VISIBLE);
		resetPasswordButton.setVisibility(View.VISIBLE);
	}

	// 平滑重连
	// 处理登录过程中网络断开的情况
	private static void setReconnectState(boolean noNetwork,
			int countdownSeconds) {
		// With network, the countdown is stored and a message carrying 120 (the countdown dialog's
		// id) is posted; without network, 121 is posted instead. Both posts happen only while
		// loginMode is 0.
		if (!noNetwork) {
			reconnectState = 0;
			reconnectCountdown = countdownSeconds;
			if (loginMode == 0)
				AppState.postUiMessage(AppState.newMessage(2, 120, 0, 0));
		} else {
			reconnectState = 1;
			if (loginMode == 0)
				AppState.postUiMessage(AppState.newMessage(2, 121, 0, 0));
		}
	}

	public static void onNetworkUnavailable() {
		setReconnectState(true, 0);
	}

	public final void scheduleLoginRetry(AppState state, long delayMs) {
		boolean noNetwork = false;
		retryDelay = delayMs;
		// Steps the delay. A request of 3000 or 500 ms retries at once (0); after that each call
		// moves 0 → 10 s → 20 s → 30 s → 60 s, and any other value becomes 120 s. For example,
		// onResume passes 3000 and gets 0, and the next call with 0 gives 10000.
		if (retryDelay == 3000 || retryDelay == 500) {
			retryDelay = 0;
		} else {
			if (retryDelay == 0) {
				retryDelay = 10000;
			} else if (retryDelay == 10000) {
				retryDelay = 20000;
			} else if (retryDelay == 20000) {
				retryDelay = 30000;
			} else if (retryDelay == 30000) {
				retryDelay = 60000;
			} else
				retryDelay = 120000;
		}
		// The old retry thread is stopped before a new one is made, so only one retry runs.
		if (loginThread != null) {
			loginThread.stopped = true;
		}
		loginThread = null;
		// With no network, no thread starts, and setReconnectState(true, 0) asks for the
		// waiting-for-network dialog.
		if (AppState.isNetworkConnected()) {
			reconnectCountdown = 100;
			Md5.logNetReturn("SetLonginreThread ");
			loginThread = new TimeoutThread(state, retryDelay);
			// noNetwork is false here, so this sets reconnectState to 0 and replaces the countdown
			// of 100 with the delay in seconds; 20000 ms gives 20.
			setReconnectState(noNetwork, (int) (retryDelay / 1000));
		} else {
			setReconnectState(true, 0);
		}
	}

	// 更新倒计时
	public static void updateReconnectCountdown() {
		String debugText = "DIALOGdialogTime = " + reconnectCountdown + "  ||";
		// The dialog is refreshed only when the countdown dialog is current. A failed cast or show
		// is swallowed, so the counter still goes down.
		if (reconnectCountdown > 0)
			reconnectCountdown--;
		try {
			if (currentDialogId == 120) {
				((AlertDialog) currentDialog).setMessage("等待重连中，"
						+ reconnectCountdown + "秒");
				currentDialog.show();
			}
		} catch (Exception e) {
		}
	}

	// 未就绪时重启应用并结束界面
	private int exitIfNotReady() {
		// Returns 1 when callStage is nonzero. Otherwise it restarts the app, finishes this
		// activity and returns 0, which makes onResume skip its work.
		if (AppState.callStage == 0)
			try {
				app.restartApp(this);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		else
			return 1;
		this.finish();
		return 0;
	}

	// 进入到主界面
	final void onLoginSuccess() {
		// After success no retry is needed, so connectivity changes are no longer watched.
		unregisterNetworkReceiver();
		app.manager.netErrorDialog = 0;
		app.manager.updateNotification(AppState.currentActivity,
				AppState.currentActivity.getApplicationContext(),
				AppState.displayName, "已登录");
		// 保存本次登录的账号配置
		AppConfig.account = new String(app.manager.appConfig.title);
		// Together with the line above, these copy appConfig into static AppConfig as onLoginClick
		// filled it: title is the account, label the password, path the host, mode the port,
		// connected the auto-login box and busy the remember-password box.
		AppConfig.password = new String(app.manager.appConfig.label);
		AppConfig.serverHost = new String(app.manager.appConfig.path);
		AppConfig.serverPort = new String(app.manager.appConfig.mode);
		AppConfig.loggedIn = app.manager.appConfig.connected;
		AppConfig.autoReconnect = app.manager.appConfig.busy;
		// Old messages are dropped and a fresh empty list starts the session.
		if (app.manager.messageList != null) {
			app.manager.messageList.clear();
		}
		app.manager.messageList = null;
		app.manager.messageList = new ArrayList<>();
		// Marks a login as pending and zeroes the sync time and counters before the session is
		// prepared.
		AppState.loginPending = true;
		AppState.lastSyncTime = 0L;
		app.manager.prepareSession();
		AppState.sessionCount = 0;
		AppState.messageCount = 0;
		// Its sendFileList thread is started as the last step, after MainActivity is launched.
		AppState.pttData = new ChatManager(app.manager);
		SessionRequests.sendGetUserRelationRequest(app.manager);
		SessionRequests.sendUserInfo(app.manager, -1L);
		AppState manager = app.manager;
		GetUserBriefInfoRequest request = new GetUserBriefInfoRequest();
		NamedBytes bytes = new NamedBytes();
		try {
			// The brief-info request is queued only on a live connection. A ProtocolException
			// while building it is logged, and login goes on.
			if (manager.serverConnection != null && manager.serverConnection.isConnected()) {
				bytes.label = String.valueOf(request.header.sigType);
				bytes.data = request.buildRequest(manager.userSession.contact.userId);
				manager.serverConnection.enqueue(bytes);
			}
		} catch (ProtocolException ex) {
			Logger.log(1, "ERROR",
					"doGetUserBriefInfo exception = " + ex.getMessage());
			ex.printStackTrace();
		}
		// The history file is named "talk" + account + ".txt"; for account 1001 that is
		// talk1001.txt.
		ChatUtils.loadMessageHistory(app.manager, app.getFileStreamPath("talk"
				+ app.manager.appConfig.title + ".txt"));
		app.manager.loadLocalData();
		app.manager.loadTalkHistory();
		app.manager.openActivityWithExtra(this, "talk", "TALK_TAB_INDEX", "0");
		app.manager.startServices();
		if (loginThread != null) {
			loginThread.stopped = true;
		}
		loginThread = null;
		dismissLoginDialogs();
		// A login that came from a reconnect raises needsRelogin.
		if (app.manager.reconnecting) {
			needsRelogin = 1;
		}
		// The start uses the base context, not an activity, so FLAG_ACTIVITY_NEW_TASK is needed.
		Intent intent = new Intent(AppState.currentActivity.getBaseContext(),
				MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppState.currentActivity.getBaseContext().startActivity(intent);
		AppState.pttData.sendFileList.start();
	}

	// 保持点击登陆蒙层
	private void showPendingDialog() {
		// Masks are restored only while connecting: step 1 shows APN dialog 110, step 2 posts
		// status event 10 for the error dialog, and step 3 shows server-connect dialog 0.
		if (connecting) {
			if (connectStep == 1)
				showDialog(110); // 显示设置APn连接蒙层
			else if (connectStep == 2) {
				AppState.postStatusEvent(10, "10");// 提示错误对话框
			} else if (connectStep == 3) {
				showDialog(0); // 显示连接服务器蒙层
			}
		}
	}

	// 点击登陆蒙层
	public final void onLoginClick() {
		Md5.logNetReturn("ToLoginClick_tester()");
		// Without a usable network the click stops here, with error code 1, step 2 and status
		// event 10 for the error dialog.
		if (!AppState.isNetworkUsable()) {
			Md5.logNetReturn("!app.mgr.isNetAvailable()");
			connecting = false;
			AppState.netErrorCode = 1;
			app.manager.netErrorDialog = 1;
			connectStep = 2;
			AppState.postStatusEvent(10, "10");
			return;
		}
		Md5.logNetReturn("ActivityMgr.quitifo = 0;");
		AppState.loginOk = 0;
		if (loginInProgress)
			return;
		loginInProgress = true;
		// A session whose userType is 2 skips connecting and goes straight to the main screen.
		if (app.manager.userSession.userType == 2) {
			onLoginSuccess(); // 进入到主界面
			return;
		}
		loginErrorCode = 0;
		loginAttempts++;
		loginMode = 1;
		String userId = userIdInput.getText().toString().trim();
		String password = passwordInput.getText().toString().trim();
		String host;
		String port;
		// Host and port come from entries 8 and 9 of serverConfig when it has at least 10 entries
		// and both are non-null; otherwise the built-in host and port 3802 are used.
		boolean adUrlValid = AppState.serverConfig != null
				&& AppState.serverConfig.length >= 10
				&& AppState.serverConfig[8] != null
				&& AppState.serverConfig[9] != null;

		if (adUrlValid) {
			host = AppState.serverConfig[8];
			port = AppState.serverConfig[9];
		} else {
			host = "im.server.example";
			port = "3802";
		}

		// An empty user id is stored as 0 and "0". A non-numeric one clears loginInProgress before
		// the NumberFormatException is rethrown, so later clicks are not blocked.
		if (userId != null && userId.length() > 0) {
			try {
				app.manager.userSession.contact.userId = Long.parseLong(userId);
			} catch (NumberFormatException e) {
				loginInProgress = false;
				throw e;
			}
			app.manager.appConfig.title = userId;
		} else {
			app.manager.userSession.contact.userId = 0;
			app.manager.appConfig.title = "0";
		}
		// Empty password, host and port are replaced by "0", the built-in host and "3802".
		if (password != null && password.length() > 0) {
			app.manager.appConfig.label = password;
		} else
			app.manager.appConfig.label = "0";
		if (host != null && host.length() > 0) {
			app.manager.appConfig.path = host;
		} else
			app.manager.appConfig.path = "im.server.example";
		if (port != null && port.length() > 0) {
			app.manager.appConfig.mode = port;
		} else
			app.manager.appConfig.mode = "3802";
		app.manager.appConfig.connected = autoLoginBox.isChecked(); // 自动登陆选中状态
		app.manager.appConfig.busy = rememberPasswordBox.isChecked(); // 记住密码选中状态
		app.manager.serverRedirected = 0;
		AppState.lastEventTime = System.currentTimeMillis();
		int portNumber;
		// Same rule as the user id: a bad port clears loginInProgress and then rethrows.
		try {
			portNumber = Integer.parseInt(app.manager.appConfig.mode);
		} catch (NumberFormatException e) {
			loginInProgress = false;
			throw e;
		}
		// Connecting starts first; then step 3 is recorded and dialog 0 arms its 20-second timer.
		SessionRequests.connectServer(app.manager, app.manager.appConfig.path,
				portNumber);
		connectStep = 3;
		showDialog(0);
	}

	// 开始登录流程
	public final void startLoginFlow() {
		DialogFactory.pendingCount = 0;
		app.manager.tempState = 0;
		// Counts login starts. onResume auto-logins only while this is still 0 and
		// AppConfig.loggedIn is set.
		app.manager.appConfig.flags = (app.manager.appConfig.flags + 1);
		String name = userIdInput.getText().toString().trim();
		String password = passwordInput.getText().toString().trim();
		AppState.netErrorCode = 0;
		try {
			// Outside debug mode the click path runs directly. In debug mode an ApnSwitcher runs
			// first behind mask 110, and a second start while connecting only shows a wait toast.
			if (!AppConfig.debugMode) {
				onLoginClick();
			} else {
				if (connecting) {
					AppState.showToast("请等候");
				} else {
					connectStep = 1;
					connecting = true;
					showDialog(110);
					connectTask = new ApnSwitcher(this);
				}
			}
		} catch (Exception ex) {
			// Any exception from the login path, parse failures included, is printed and dropped
			// here.
			ex.printStackTrace();
			return;
		}
	}

	public final void resetLoginState() {
		reconnectState = 0;
		app.manager.reconnecting = (false);
		unregisterNetworkReceiver();
		if (loginThread != null) {
			loginThread.stopped = true;
		}
		loginThread = null;
	}

	private void unregisterNetworkReceiver() {
		// The null check, together with nulling the field, means a second call does not unregister
		// twice.
		if (networkReceiver != null)
			unregisterReceiver(networkReceiver);
		networkReceiver = null;
	}

	// / 拍照返回之后
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null)
			return;
		// The thumbnail in the "data" extra is shown on the back button's image.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = (Bitmap) extras.getParcelable("data");
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);

			backButton.setImageBitmap(photo);
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Looper looper = Looper.getMainLooper();
		handler = new com.mellefen.ui.LoginHandler(this, looper); // 处理登录界面的响应
		// 保持CPU运行，屏幕和键盘灯有可能是关闭的
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
				getClass().getName());
		wakeLock.acquire();

		app = (PocApp) getApplicationContext();
		AppState.displayName = getResources().getString(R.string.app_name); // 保存APP名称
		app.manager.currentScreen = ("login");
		AppState.currentActivity = this;
		setContentView(R.layout.login);
		userIdInput = findViewById(R.id.userid);
		// 2 is InputType.TYPE_CLASS_NUMBER, a numeric keyboard, which fits the numeric user id
		// onLoginClick parses.
		userIdInput.setRawInputType(2);
		userIdInput.setCursorVisible(true);
		passwordInput = findViewById(R.id.password);
		passwordInput.setCursorVisible(true);
		rememberPasswordBox = findViewById(R.id.checkBox1); // 记住密码选框
		autoLoginBox = findViewById(R.id.checkBox2); // 自动登陆选框
		userIdInput.setText(AppConfig.account);
		// The password is restored only when the remember-password box was ticked last time.
		if (AppConfig.autoReconnect) {
			passwordInput.setText(AppConfig.password);
		} else {
			passwordInput.setText("");
		}
		// Checkbox states come back from AppConfig: loggedIn sets the auto-login box and
		// autoReconnect sets the remember-password box.
		app.manager.appConfig.connected = AppConfig.loggedIn;
		app.manager.appConfig.busy = AppConfig.autoReconnect;
		rememberPasswordBox.setChecked(app.manager.appConfig.busy);
		autoLoginBox.setChecked(app.manager.appConfig.connected);
		loginButton = findViewById(R.id.login);
		loginButton.setOnClickListener(new LoginClickListener(this));
		registerButton = findViewById(R.id.register);
		registerButton.setOnClickListener(new LoginRegisterClickListener(this));
		resetPasswordButton = findViewById(R.id.repass);
		resetPasswordButton.setOnClickListener(new FindPasswordListener(this));
		registerButton.setVisibility(View.VISIBLE);
		resetPasswordButton.setVisibility(View.VISIBLE);
		backButton = findViewById(R.id.back_btn);
		backButton.setOnClickListener(new LoginDialogClickListener(this));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		Context context = this;
		switch (id) {

		default:
			// Ids not listed below are built by DialogFactory.
			dialog = DialogFactory.createDialog(id, app.manager, this);
			return dialog;

		case 0: // 连接服务器中，等待20秒
			dialog = DialogFactory.createProgressDialog(this, getResources()
					.getString(R.string.load_info));
			progressDialog = (ProgressDialog) dialog;
			if (timeoutTimer != null) {
				timeoutTimer.cancel();
				timeoutTimer = null;
			}
			if (timeoutTimer != null) {
				timeoutTimer.cancel();
				timeoutTimer = null;
			}
			// Dialog 0 gets a 20-second timer and sets spareMode to 1.
			if (dialogState == 0)
				timeoutTimer = new DelayedCallThread(app.manager, this, 20000L, 16);
			else
				timeoutTimer = new DelayedCallThread(app.manager, this, 20000L, 16);
			app.manager.spareMode = 1;
			break;

		case 13: // 登陆错误窗口
			connecting = false;
			dialog = DialogFactory.createLoginErrorDialog(app.manager, this);
			break;

		case 21: // 版本更新弹窗
			dialog = DialogFactory.createUpdateDialog(app.manager, this,
					pendingItem);
			break;

		case 23: // 警告对话框
			dialog = DialogFactory.createDialog(id, app.manager, this);
			break;

		case 110: // 启动服务的蒙层
			dialog = DialogFactory.createProgressDialog(this, "设置APN接入点中");
			progressDialog = (ProgressDialog) dialog;
			if (timeoutTimer != null) {
				timeoutTimer.cancel();
				timeoutTimer = null;
			}
			// The APN mask gets a 60-second timer and sets spareMode to 2.
			timeoutTimer = new DelayedCallThread(app.manager, this, 60000L, 8);
			app.manager.spareMode = 2;
			break;

		case 120: // 连接超时蒙层
			// A snapshot only; onPrepareDialog and updateReconnectCountdown update the text later.
			int waitTime = reconnectCountdown;
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.info_prompt)
					.setMessage("等待重连中，" + waitTime + "秒")
					.setPositiveButton("立即重连",
							new LoginRetryClickListener(this))
					.setNegativeButton("取消重连",
							new LoginDismissClickListener(this))
					.setOnKeyListener(new LoginKeyListener(this)).create();
			// Stored so updateReconnectCountdown and dismissLoginDialogs can reach this dialog.
			currentDialog = dialog;
			currentDialogId = 120;
			break;

		case 121:
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.info_prompt)
					.setMessage("当前无网络不可用，待网络可用后自动重连。")
					.setPositiveButton("取消重连",
							new LoginCancelClickListener(this))
					.setOnKeyListener(new LoginBackKeyListener3(this)).create();

			currentDialog = dialog;
			currentDialogId = 121;
			break;

		case 10: // 好友界面，待加入和邀请列表对话框
			dialog = DialogFactory.createGroupDialog(app, this, "group_list");
			break;

		case 11: // 群邀请对话框
			dialog = DialogFactory.createInviteDialog(app, this);
			break;

		case 12: // 退出应用程序对话框
			dialog = DialogFactory.createExitConfirmDialog(this, "login");
			break;

		}
		return dialog;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the acquire in onCreate.
		wakeLock.release();
		unregisterNetworkReceiver();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent evt) {
		// A first Back press opens exit dialog 12. Repeated Back events are swallowed while
		// connecting and passed on otherwise.
		if (keyCode == KeyEvent.KEYCODE_BACK && evt.getRepeatCount() == 0) {
			showDialog(12); // 退出应用程序对话框
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && connecting) {
			return true;
		}
		return false;
	}

	// 点击menu之后的处理
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			return true;

		}
		return false;
	}

	// 对话框在显示之前再次被回调的
	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {

		default:
			// Created dialogs are reused and this runs before each showing, so state set here is
			// refreshed every time.
			DialogFactory.updateDialog(id, dialog, app.manager, this);
			break;

		case 0: // 连接服务器中，等待20秒
			// The timer and spareMode are rearmed on every showing of dialog 0, not only on
			// creation.
			progressDialog = (ProgressDialog) dialog;
			progressDialog.setMessage(getResources()
					.getString(R.string.load_info));
			if (timeoutTimer != null) {
				timeoutTimer.cancel();
				timeoutTimer = null;
			}
			if (dialogState == 0)
				timeoutTimer = new DelayedCallThread(app.manager, this, 20000L, 16);
			else
				timeoutTimer = new DelayedCallThread(app.manager, this, 20000L, 16);
			app.manager.spareMode = 1;
			break;

		case 10:
			((AlertDialog) dialog).setMessage(ChatUtils
					.buildPendingInviteMessage(app.manager));
			break;

		case 13: // 处理登录错误
			connecting = (false);
			DialogFactory.dialogType = 13;
			((AlertDialog) dialog)
					.setMessage(loginErrorCode > 100 ? MessageUtils
							.getErrorText(loginErrorCode) : "登录失败，网络不通，请核对一下服务器地址与手机网络("
							+ loginErrorCode + ")");
			break;

		case 110: // 启动服务的蒙层
			progressDialog = (ProgressDialog) dialog;
			if (timeoutTimer != null) {
				timeoutTimer.cancel();
				timeoutTimer = null;
			}
			timeoutTimer = new DelayedCallThread(app.manager, this, 60000L, 8);
			app.manager.spareMode = 2;
			break;

		case 120: // 连接超时蒙层
			((AlertDialog) dialog).setMessage("等待重连中，" + reconnectCountdown
					+ "秒");
			// The prepared dialog becomes current, so the countdown updater acts on the instance
			// being shown.
			currentDialog = (AlertDialog) dialog;
			currentDialogId = 120;
			break;

		case 121:
			currentDialog = (AlertDialog) dialog;
			currentDialogId = 121;
			break;

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Nothing runs when exitIfNotReady has finished the activity.
		if (exitIfNotReady() != 0) {
			// unusedState 0 or 2 leads to a full reset of the manager and moves it to 1; any other
			// value only restores the mask and posts a type 120 message.
			if (app.manager.unusedState == 0 || app.manager.unusedState == 2) {
				int preLoginState = app.manager.unusedState;
				app.manager.unusedState = 1;
				loginInProgress = false;
				connecting = false;
				app.manager.netErrorDialog = 0;
				app.manager.loginStatus = 0;
				reconnectCountdown = 0;
				app.manager.closeConnections();
				app.manager.closeLoginTasks();
				app.manager.clearAllLists();
				app.manager.initCollections();
				app.manager.resetSession();
				AppState.loginPending = false;
				DialogFactory.pendingCount = 0;
				loginAttempts = 0;
				dialogState = 0;
				connectStep = 0;
				reconnectState = 0;
				AppState.selectedIndex = 1;
				// A pending contact operation at position 0 logs in at once, using the saved
				// account or, when none is saved, the contact's name.
				if (AppState.pendingContactOp != null
						&& AppState.pendingContactOp.position == 0) {
					if (AppConfig.account.length() > 0) {
						userIdInput.setText(AppConfig.account);
						if (AppConfig.autoReconnect) {
							passwordInput.setText(AppConfig.password);
						} else
							passwordInput.setText("123456");
					} else {
						userIdInput.setText(AppState.pendingContactOp.name);
						passwordInput.setText("123456");
					}
					startLoginFlow();
				} else if (preLoginState == 0) {
					if (app.manager.appConfig.flags != 0
							|| !AppConfig.loggedIn) {
						// A reconnect watches connectivity changes and schedules a retry with
						// 3000, which scheduleLoginRetry turns into an immediate one.
						if (app.manager.reconnecting) {
							passwordInput.setText(AppConfig.password);
							networkReceiver = new NetworkStateReceiver(
									app.manager);
							IntentFilter filter = new IntentFilter();
							filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
							registerReceiver(networkReceiver, filter);
							scheduleLoginRetry(app.manager, 3000L);
						}
					} else {
						// Auto-login runs only on the first attempt when the auto-login box was
						// ticked.
						startLoginFlow();
					}
				}
				// The heartbeat monitor is created only once and kept across resumes.
				if (app.manager.heartbeatMonitor == null)
					app.manager.heartbeatMonitor = new HeartbeatThread(app.manager);// 增加一个心跳检测
				showPendingDialog(); // 登陆界面提示框
			} else {
				showPendingDialog(); // 登陆界面显示蒙层
				AppState.postUiMessage(AppState.newMessage(2, 120, 1, 0));
			}
			// 顶部栏切换标记
			app.manager.updateNotification(AppState.currentActivity,
					AppState.currentActivity.getApplicationContext(),
					AppState.displayName, "未登录");
			// The registration HTTP thread starts only when registerState is at least 2,
			// registerErrCode is not 10 and spareFlag is 0; setting spareFlag to 1 stops it from
			// starting again.
			if (AppState.registerState >= 2 && AppState.registerErrCode != 10
					&& AppState.spareFlag == 0) {
				AppState.registerState = 1;
				AppState.spareFlag = 1;
				new HttpRequestThread(app.manager);
			}

		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Closing the dialogs on stop also cancels the timeout timer.
		this.dismissLoginDialogs();
	}

	public final void dismissLoginDialogs() {
		// Clearing the static dialog and its id stops updateReconnectCountdown from touching a
		// dialog that is closed.
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
		if (currentDialog != null) {
			currentDialog.cancel();
		}
		currentDialog = null;
		currentDialogId = 0;
	}

}
