package com.mellefen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/** The start from the launcher, and the login against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAndLoginTest {
	private static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppDriver.startServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void freshInstallShowsTheIntroThenTheLoginScreen() throws Exception {
		AppDriver.launchMain();
		Activity intro = AppDriver.next(10000);
		assertTrue(intro instanceof UseInstructionActivity);
		AppDriver.finishIntro((UseInstructionActivity) intro);
		assertTrue(AppDriver.next(10000) instanceof LoginActivity);
	}

	@Test
	public void loginFillsTheMainTabsFromTheServer() throws Exception {
		Activity talk = AppDriver.login("1001", "secret");
		assertTrue(talk instanceof TalkActivity);
		assertEquals("alice(1001)", talk.getTitle().toString());
		assertTrue(AppDriver.describe(AppDriver.openTab((TabActivity) talk, 0)).contains("team"));
		assertTrue(AppDriver.describe(AppDriver.openTab((TabActivity) talk, 1)).contains("bob"));
	}

	@Test
	public void anIdTooLongForANumberLeavesTheLoginButtonWorking() throws Exception {
		Activity login = AppDriver.login("123456789012345678901", "secret");
		assertTrue(login instanceof LoginActivity);
		((EditText) login.findViewById(R.id.userid)).setText("1001");
		login.findViewById(R.id.login).performClick();
		assertTrue(AppDriver.next(15000) instanceof TalkActivity);
	}

	@Test
	public void wrongPasswordShowsTheLoginError() throws Exception {
		Activity login = AppDriver.login("1001", "wrong");
		assertTrue(login instanceof LoginActivity);
		AppDriver.waitFor(() -> AppDriver.latestDialog() != null, 5000);
		Dialog error = AppDriver.latestDialog();
		assertNotNull(error);
		assertTrue(AppDriver.describe(error), AppDriver.describe(error).contains("密码"));
	}
}
