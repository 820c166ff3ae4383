package com.mellefen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.TabActivity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.downloader.net.HttpRequestThread;
import com.velvozo.protocol.AppConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Registration, password recovery, help, the settings pages, exit and logout. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {
	private static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppDriver.startServer();
		server.addAccount(1003, "old1", "carol");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** The login screen, as a returning user reaches it from the launcher. */
	private static LoginActivity loginScreen() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("pic_info", 0).edit()
				.putBoolean("showuseInstructionactivity", true)
				.putString("showuseInstructionactivityv", "1.2.1.B025").commit();
		AppDriver.launchMain();
		return (LoginActivity) AppDriver.next(10000);
	}

	private static void type(Activity a, int id, String text) {
		EditText edit = (EditText) a.findViewById(id);
		edit.requestFocus();
		edit.getText().replace(0, edit.length(), text); // as typed: the watchers see the same Editable
	}

	private static void back(Activity a) {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** The first toast since ShadowToast.reset(), waiting for it. */
	private static String toastAfter(long ms) throws Exception {
		AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, ms);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The verification code the server sends for this number (shown in the 10111 toast). */
	private static String requestCode(RegisterInfoActivity form, String phone) throws Exception {
		type(form, R.id.tel, phone);
		ShadowToast.reset();
		form.findViewById(R.id.btnVerCode).performClick();
		return toastAfter(5000);
	}

	@Test
	public void registrationGetsACodeAndOpensLoginWithTheNewAccount() throws Exception {
		loginScreen().findViewById(R.id.register).performClick();
		RegisterInfoActivity form = (RegisterInfoActivity) AppDriver.next(5000);
		String code = requestCode(form, "13812345678");
		assertTrue(code, code.matches("\\d{6}"));
		type(form, R.id.editVerCode, code);
		form.findViewById(R.id.agree_consent).performClick();
		form.findViewById(R.id.updown).performClick();
		assertEquals(View.VISIBLE, form.findViewById(R.id.view2).getVisibility());
		type(form, R.id.userid, "Ann&Bob");
		type(form, R.id.password, "secret9");
		type(form, R.id.con_password, "secret9");
		type(form, R.id.email, "dave@mail.cn");
		form.findViewById(R.id.goregister).performClick();
		assertNotNull(ShadowToast.getTextOfLatestToast(), AppDriver.latestDialog());
		AppDriver.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		Activity login = AppDriver.next(5000);
		assertTrue(login instanceof LoginActivity);
		String id = ((EditText) login.findViewById(R.id.userid)).getText().toString();
		assertTrue(id, id.matches("\\d+") && !id.equals("1001"));
		type(login, R.id.password, "secret9");
		login.findViewById(R.id.login).performClick();
		Activity talk = AppDriver.next(15000);
		assertEquals("Ann&Bob(" + id + ")", talk.getTitle().toString());
	}

	@Test
	public void registrationWithAWrongCodeGoesBackToStepOne() throws Exception {
		loginScreen().findViewById(R.id.register).performClick();
		RegisterInfoActivity form = (RegisterInfoActivity) AppDriver.next(5000);
		String code = requestCode(form, "13512345678");
		type(form, R.id.editVerCode, code.equals("111111") ? "222222" : "111111");
		form.findViewById(R.id.agree_consent).performClick();
		form.findViewById(R.id.updown).performClick();
		type(form, R.id.password, "secret9");
		type(form, R.id.con_password, "secret9");
		form.findViewById(R.id.goregister).performClick();
		ShadowToast.reset();
		AppDriver.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("验证码错误", toastAfter(5000));
		assertEquals(0, form.step);
		assertEquals(View.VISIBLE, form.findViewById(R.id.view1).getVisibility());
	}

	@Test
	public void stepOneNeedsPhoneCodeAndAgreement() throws Exception {
		loginScreen().findViewById(R.id.register).performClick();
		RegisterInfoActivity form = (RegisterInfoActivity) AppDriver.next(5000);
		type(form, R.id.tel, "12012345678");
		form.findViewById(R.id.updown).performClick();
		assertEquals("手机号码有误", ShadowToast.getTextOfLatestToast());
		type(form, R.id.tel, "13912345678");
		type(form, R.id.editVerCode, "123456");
		form.findViewById(R.id.updown).performClick();
		assertEquals("请先阅读并同意", ShadowToast.getTextOfLatestToast());
		assertEquals(0, form.step);
	}

	@Test
	public void termsOpenFromRegistrationAndLeadBack() throws Exception {
		loginScreen().findViewById(R.id.register).performClick();
		RegisterInfoActivity form = (RegisterInfoActivity) AppDriver.next(5000);
		type(form, R.id.tel, "13712345678");
		form.findViewById(R.id.agreedeal).performClick();
		Activity terms = AppDriver.next(5000);
		assertTrue(terms instanceof RegisterActivity);
		assertTrue(AppDriver.describe(terms).contains("使用条款和隐私政策"));
		back(terms);
		Activity again = AppDriver.next(5000);
		assertEquals("13712345678", ((EditText) again.findViewById(R.id.tel)).getText().toString());
	}

	@Test
	public void leavingRegistrationReturnsToLogin() throws Exception {
		loginScreen().findViewById(R.id.register).performClick();
		RegisterInfoActivity form = (RegisterInfoActivity) AppDriver.next(5000);
		back(form);
		AppDriver.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(AppDriver.next(5000) instanceof LoginActivity);
	}

	@Test
	public void findPasswordSendsTheResetRequest() throws Exception {
		// an account that has a phone number and an e-mail: registered through the client's HTTP request
		String[] reply = new String[1];
		new HttpRequestThread("13612345678", (xml, c) -> reply[0] = xml).join();
		String code = reply[0].replaceAll(".*<message>(\\d+)</message>.*", "$1");
		new HttpRequestThread("erin", "pw", "erin@mail.cn", "13612345678", code, (xml, c) -> reply[0] = xml).join();
		String id = reply[0].replaceAll(".*<userid>(\\d+)</userid>.*", "$1");

		loginScreen().findViewById(R.id.repass).performClick();
		FindPassWordActivity form = (FindPassWordActivity) AppDriver.next(5000);
		type(form, R.id.findId, id);
		type(form, R.id.findEmail, "erin@mail.cn");
		type(form, R.id.tel, "13612345678");
		form.findViewById(R.id.find_btn).performClick();
		ShadowToast.reset();
		AppDriver.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(AppDriver.next(5000) instanceof LoginActivity);
		assertEquals("密码已发送到erin@mail.cn", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void findPasswordChecksTheEmailAndReportsAMismatch() throws Exception {
		loginScreen().findViewById(R.id.repass).performClick();
		FindPassWordActivity form = (FindPassWordActivity) AppDriver.next(5000);
		type(form, R.id.findId, "1001");
		type(form, R.id.findEmail, "alice@");
		type(form, R.id.tel, "13612345678");
		form.findViewById(R.id.find_btn).performClick();
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		type(form, R.id.findEmail, "alice@mail.cn");
		form.findViewById(R.id.find_btn).performClick();
		ShadowToast.reset();
		AppDriver.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("帐号、邮箱或手机号码不符", toastAfter(5000));
		assertTrue(AppDriver.next(1000) == null && !form.isFinishing());
	}

	@Test
	public void helpOpensFromTheGroupListMenuAndPagesThrough() throws Exception {
		Activity groups = AppDriver.openTab((TabActivity) AppDriver.login("1001", "secret"), 0);
		AppDriver.clickMenu(groups, "帮助指引");
		HelpActivity help = (HelpActivity) AppDriver.next(5000);
		View pages = ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		Canvas canvas = new Canvas(Bitmap.createBitmap(help.screenWidth, help.screenHeight, Bitmap.Config.ARGB_8888));
		ShadowToast.reset();
		for (int swipe = 0; swipe < help.pageCount - 1; swipe++) {
			for (int frame = 0; frame < 30; frame++) {
				pages.draw(canvas);
			}
			long t = SystemClock.uptimeMillis();
			pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, help.screenWidth - 5, 100, 0));
			pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 100, 0));
		}
		assertEquals("已经是最后一张", ShadowToast.getTextOfLatestToast());
		back(help);
		assertTrue(AppDriver.next(5000) instanceof TalkActivity);
	}

	/** Logs in, opens the settings from the group list menu and its page at this row. */
	private static Activity settingPage(String account, String password, int row) throws Exception {
		Activity groups = AppDriver.openTab((TabActivity) AppDriver.login(account, password), 0);
		AppDriver.clickMenu(groups, "设置");
		ListActivity setting = (ListActivity) AppDriver.next(5000);
		setting.getListView().performItemClick(null, row, row);
		return AppDriver.next(5000);
	}

	@Test
	public void userInfoPageChangesNameAndEmail() throws Exception {
		Activity page = settingPage("1001", "secret", 0);
		assertTrue(page instanceof SetpinfoActivity);
		type(page, R.id.user_name, "alice2");
		type(page, R.id.user_email, "alice@mail");
		AppDriver.clickMenu(page, "确认");
		assertEquals("电子邮箱输入不对", ShadowToast.getTextOfLatestToast());
		type(page, R.id.user_email, "alice@mail.cn");
		AppDriver.clickMenu(page, "确认");
		assertTrue(AppDriver.next(5000) instanceof SettingActivity);
		PocApp app = (PocApp) RuntimeEnvironment.getApplication();
		assertEquals("alice2", app.manager.userSession.contact.getDisplayName());
		assertEquals("alice@mail.cn", prefs().getString("3", null));
	}

	@Test
	public void passwordPageChangesThePasswordAndRefusesAWrongOldOne() throws Exception {
		Activity page = settingPage("1003", "old1", 1);
		assertTrue(page instanceof SetPasswordActivity);
		type(page, R.id.old_password, "wrong");
		type(page, R.id.new_password, "new1");
		type(page, R.id.confirm_password, "new1");
		page.findViewById(R.id.set_password_btn).performClick();
		AppDriver.waitFor(() -> AppDriver.latestDialog() != null, 5000);
		assertTrue(AppDriver.describe(AppDriver.latestDialog()).contains("旧密码不对"));
		AppDriver.latestDialog().dismiss();
		type(page, R.id.old_password, "old1");
		page.findViewById(R.id.set_password_btn).performClick();
		AppDriver.waitFor(() -> "new1".equals(prefs().getString("2", null)), 5000);
		assertEquals("new1", prefs().getString("2", null));
		assertNotNull(AppDriver.latestDialog());
		new PeerClient(1003, "new1").close(); // the server takes the new password
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("ptt_share", 0);
	}

	private static void choose(Activity page, int spinnerId, int position) throws Exception {
		((Spinner) page.findViewById(spinnerId)).setSelection(position);
		AppDriver.idle(50);
	}

	@Test
	public void wakeupPageSavesTheAlertTypes() throws Exception {
		Activity page = settingPage("1001", "secret", 2);
		assertTrue(page instanceof SetWakeupActivity);
		choose(page, R.id.spinner1, 1);
		choose(page, R.id.spinner2, 2);
		choose(page, R.id.spinner4, 1);
		AppDriver.clickMenu(page, "确认");
		assertEquals(1, prefs().getInt("6", -1));
		assertEquals(2, prefs().getInt("7", -1));
		assertEquals(1, prefs().getInt("9", -1));
		assertTrue(AppDriver.next(5000) instanceof SettingActivity);
	}

	@Test
	public void sessionPageSavesFlagsAndVolume() throws Exception {
		Activity page = settingPage("1001", "secret", 3);
		assertTrue(page instanceof SetSessionActivity);
		String[] captions = { "自动登录", "记住密码", "接受唤醒", "音量" };
		int[] spinners = { R.id.spinner1, R.id.spinner2, R.id.spinner3, R.id.spinner4 };
		for (int i = 0; i < spinners.length; i++) {
			View spinner = page.findViewById(spinners[i]);
			ViewGroup box = (ViewGroup) spinner.getParent();
			assertEquals(captions[i], ((android.widget.TextView) box.getChildAt(box.indexOfChild(spinner) - 1)).getText().toString());
		}
		choose(page, R.id.spinner1, 1);
		choose(page, R.id.spinner2, 1);
		choose(page, R.id.spinner3, 0);
		choose(page, R.id.spinner4, 2);
		AppDriver.clickMenu(page, "确认");
		assertTrue(prefs().getBoolean("10", false));
		assertTrue(prefs().getBoolean("11", false));
		assertTrue(!prefs().getBoolean("12", true));
		assertEquals(2, prefs().getInt("13", -1));
		AppConfig.autoReconnect = false; // the other tests log in by hand
	}

	/**
	 * Logs in from the login screen with only this box (记住密码 or 自动登录) ticked, exits from
	 * the group list, and starts the app again as the host does; returns the login screen reached.
	 */
	private static LoginActivity loginWithOnlyAndRestart(LoginActivity login, int box) throws Exception {
		((android.widget.CheckBox) login.findViewById(R.id.checkBox1)).setChecked(box == R.id.checkBox1);
		((android.widget.CheckBox) login.findViewById(R.id.checkBox2)).setChecked(box == R.id.checkBox2);
		type(login, R.id.userid, "1001");
		type(login, R.id.password, "secret");
		login.findViewById(R.id.login).performClick();
		back(AppDriver.openTab((TabActivity) AppDriver.next(15000), 0));
		AppDriver.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		((PocApp) RuntimeEnvironment.getApplication()).onCreate();
		return loginScreen();
	}

	@Test
	public void rememberPasswordAloneFillsItAndAutoLoginAloneSendsAnEmptyPasswordThatTheServerRefuses() throws Exception {
		LoginActivity login = loginWithOnlyAndRestart(loginScreen(), R.id.checkBox1);
		assertEquals("secret", ((EditText) login.findViewById(R.id.password)).getText().toString());
		assertTrue(((android.widget.CheckBox) login.findViewById(R.id.checkBox1)).isChecked());
		assertTrue(!((android.widget.CheckBox) login.findViewById(R.id.checkBox2)).isChecked());
		assertEquals(null, AppDriver.next(3000));
		login = loginWithOnlyAndRestart(login, R.id.checkBox2);
		assertTrue(((android.widget.CheckBox) login.findViewById(R.id.checkBox2)).isChecked());
		assertTrue(!((android.widget.CheckBox) login.findViewById(R.id.checkBox1)).isChecked());
		assertEquals("", ((EditText) login.findViewById(R.id.password)).getText().toString());
		// no click: the login goes out by itself, and the stand-in's 6363 answer is shown
		assertTrue("auto-login reaches the server", AppDriver.waitFor(() -> AppDriver.latestDialog() != null
				&& AppDriver.describe(AppDriver.latestDialog()).contains("用户密码错误"), 10000));
		AppConfig.loggedIn = false; // the other tests log in by hand
		AppConfig.autoReconnect = false;
	}

	@Test
	public void backOnLoginAsksThenExits() throws Exception {
		LoginActivity login = loginScreen();
		PocApp app = (PocApp) RuntimeEnvironment.getApplication();
		back(login);
		assertTrue(AppDriver.describe(AppDriver.latestDialog()).contains("您确实要退出应用吗？"));
		AppDriver.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(login.isFinishing());
		assertEquals(null, app.manager.heartbeatMonitor);
	}

	@Test
	public void logoutMenuSendsLogoutAndShowsLogin() throws Exception {
		PeerClient bob = new PeerClient(1002, "pw2");
		try {
			Activity groups = AppDriver.openTab((TabActivity) AppDriver.login("1001", "secret"), 0);
			AppDriver.clickMenu(groups, "登出");
			Activity login = AppDriver.next(5000);
			assertTrue(login instanceof LoginActivity);
			// bob hears 9015 "1001 offline" (u64 id, u8 1)
			assertTrue(AppDriver.waitFor(() -> {
				synchronized (bob) {
					return bob.received.stream().anyMatch(d -> d.length > 24 && d[4] == (byte) 9015 && d[5] == (byte) (9015 >> 8)
							&& d[16] == (byte) 1001 && d[17] == (byte) (1001 >> 8) && d[24] == 1);
				}
			}, 5000));
			type(login, R.id.password, "secret");
			login.findViewById(R.id.login).performClick();
			assertTrue(AppDriver.next(15000) instanceof TalkActivity);
		} finally {
			bob.close();
		}
	}
}
