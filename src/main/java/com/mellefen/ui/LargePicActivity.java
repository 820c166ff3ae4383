package com.mellefen.ui;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

/**
 * Shows one picture at full size. The file path arrives in the "LARGE_PHOTO_ITEM" extra; the
 * title's left button closes the screen.
 */
public class LargePicActivity extends Activity {

	final void goBack() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.large_photo);
		String path = getIntent().getStringExtra("LARGE_PHOTO_ITEM");
		if (path != null) {
			((ImageView) findViewById(R.id.img)).setImageBitmap(BitmapFactory.decodeFile(path));
		}
		findViewById(R.id.title_left).setOnClickListener(new LargePicClickListener(this));
	}
}
