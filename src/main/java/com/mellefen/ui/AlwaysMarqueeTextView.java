package com.mellefen.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class AlwaysMarqueeTextView extends TextView implements View.OnClickListener {
	private static String tag = AlwaysMarqueeTextView.class.getSimpleName();

	private float textWidth = 0.0f;
	private float viewWidth = 0.0f;
	private float scrollX = 0.0f;
	private float baseY = 0.0f;
	private float startX = 0.0f;
	private float resetX = 0.0f;

	private boolean scrolling = false;
	private Paint paint = null;
	private String text = "";

	public AlwaysMarqueeTextView(Context c, AttributeSet attrs) {
		super(c, attrs);

		this.setOnClickListener(this);
	}

	public AlwaysMarqueeTextView(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);

		this.setOnClickListener(this);
	}

    public final void startScrolling()
    {
        scrolling = true;
        invalidate();
    }
    
    public final void initMetrics(WindowManager windowManager){
		paint = this.getPaint();
		text = this.getText().toString();
		textWidth = paint.measureText(text);
		viewWidth = this.getWidth();
		if (viewWidth == 0) {
			if (windowManager != null) {
				Display display = windowManager.getDefaultDisplay();
				viewWidth = display.getWidth();
			}
		}

		scrollX = textWidth;
		startX = viewWidth + textWidth;
		resetX = viewWidth + textWidth + textWidth;

		baseY = this.getTextSize() + this.getPaddingTop();
    }

	@Override
	public void onClick(View v) {
        if (scrolling) {
            scrolling = false;
            invalidate();
        } else {
            this.startScrolling();
        }
	}

    @Override
    public void onDraw(Canvas canvas)
    {
        canvas.drawText(text, startX - scrollX, baseY, paint);

        if(scrolling){
            scrollX += 0.5;
            if (scrollX > resetX)
                scrollX = textWidth;
            invalidate();
        }
    }

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof AlwaysMarqueeTextView$SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}

		AlwaysMarqueeTextView$SavedState ss = (AlwaysMarqueeTextView$SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());

		this.scrollX = ss.scrollOffset;
		this.scrolling = ss.scrolling;
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		AlwaysMarqueeTextView$SavedState ss = new AlwaysMarqueeTextView$SavedState(superState);
		ss.scrollOffset = this.scrollX;
		ss.scrolling = this.scrolling;
		return ss;
	}
}
