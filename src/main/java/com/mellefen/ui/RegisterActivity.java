package com.mellefen.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RegisterActivity extends Activity implements MessageCallback {

	PocApp app;

	private ImageView backButton;
	private TextView titleView;
	private TextView contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (PocApp) getApplicationContext();
		app.manager.currentScreen = "talk_session";
		AppState.currentActivity = this;
		// A custom title must be requested before setContentView, and its layout set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.register);
    	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlereadme);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("使用条款和隐私政策");
		backButton = (ImageView) findViewById(R.id.back_btn);
		backButton.setOnClickListener(new RegisterClickListener2(this));
		contentView = (TextView) findViewById(R.id.register_edit);
		String text = readAgreementText();
		contentView.setText(text);
	}

	private String readAgreementText() {
		String result = "";
		InputStream stream = null;
		try {
			// The raw text is decoded as GBK. A newline is appended to every line, and a read
			// error keeps whatever text was read so far.
			stream = getResources().openRawResource(R.raw.c);
			InputStreamReader reader = new InputStreamReader(stream, "GBK");
			BufferedReader bufferedReader = new BufferedReader(reader);
			String line;
			while (true) {
				line = bufferedReader.readLine();
				if (line == null) {
					break;
				}
				result = result + line;
				result = result + "\n";
			}
		} catch (Exception exception) {
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception closeException) {
				}
			}
		}
		return result;
	}

	@Override
	public final void onMessage(Message message) {
	}

	@Override
	public final void onRefresh() {
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is the back key. A repeat count of 0 ignores auto-repeat while the key is
		// held, and the register form is opened instead of finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			app.manager.openActivity(AppState.currentActivity, "register_info_form");
			return true;
		}
		return false;
	}

	@Override
	public final void onConnected() {
		app.manager.openActivity(this, "login");
	}

	@Override
	public final void onDisconnected() {
	}
}
