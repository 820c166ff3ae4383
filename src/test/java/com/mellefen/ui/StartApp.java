package com.mellefen.ui;

import android.app.Activity;
import android.app.TabActivity;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start (README): starts the stand-in server, launches the app from the manifest's launcher
 * with the real PocApp under Robolectric, and prints each screen it reaches. With
 * -Dstart.account=ID -Dstart.password=PW it types them on the login screen and clicks the login
 * button. Not part of the test run (surefire excludes it); run by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		StubServer server = AppDriver.startServer();
		try {
			Activity screen = AppDriver.launchMain();
			show(screen);
			while ((screen = AppDriver.next(10000)) != null) {
				show(screen);
				if (screen instanceof UseInstructionActivity) {
					AppDriver.finishIntro((UseInstructionActivity) screen);
				} else if (screen instanceof LoginActivity && System.getProperty("start.account") != null) {
					((EditText) screen.findViewById(R.id.userid)).setText(System.getProperty("start.account"));
					((EditText) screen.findViewById(R.id.password)).setText(System.getProperty("start.password", ""));
					System.out.println("> typed account and password, clicked the login button");
					((Button) screen.findViewById(R.id.login)).performClick();
				} else if (screen instanceof TabActivity) {
					AppDriver.idle(1500);
					for (int tab = 0; tab < 3; tab++) {
						show(AppDriver.openTab((TabActivity) screen, tab));
					}
					break;
				} else {
					break;
				}
			}
			if (AppDriver.latestDialog() != null) {
				System.out.println("  " + AppDriver.describe(AppDriver.latestDialog()));
			}
		} finally {
			server.stop();
		}
	}

	private static void show(Activity screen) throws Exception {
		AppDriver.idle(300);
		System.out.println("SCREEN " + AppDriver.describe(screen));
	}
}
