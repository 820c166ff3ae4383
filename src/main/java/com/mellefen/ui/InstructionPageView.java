/*
 * Draws swipeable instruction pages on a solid background, and a tap on the last page's button
 * opens the login screen. The constructor loads three groups of bitmaps into the activity's shared
 * array: retryCount page images, retryCount caption images and one button image. It then starts a
 * thread that requests repaints while the activity state is 0. A horizontal swipe changes
 * pageIndex and sets a slide direction. Each draw then moves slideOffset on by a fifth of the
 * screen width until the slide ends.
 */
package com.mellefen.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

final class InstructionPageView extends View implements Runnable {
	private UseInstructionActivity activity;
	private boolean paused = false;
	private boolean animating = true;
	private Paint backgroundPaint;
	private boolean paintReady;
	private boolean sliding;
	private int downX;
	private int slideDirection;
	private int slideOffset;
	private int pageIndex;
	private float screenWidth;
	private int statusBarHeight;

	public InstructionPageView(UseInstructionActivity pocInstructionActivity, Context ctx) {
		super(ctx);

		activity = pocInstructionActivity;

		activity.state = 0;
		slideOffset = 0;
		pageIndex = 0;
		screenWidth = activity.screenWidth;
		statusBarHeight = getStatusBarHeight();

		// Array layout is pages 0..n-1, captions n..2n-1 and the button at 2n; for example,
		// retryCount 3 gives 7 slots with the button at index 6.
		activity.bitmaps = new Bitmap[activity.retryCount * 2 + 1];
		for (int i = 0; i < activity.retryCount; i++) {
			// Page i and caption i come from consecutive resource ids counted from two fixed base
			// values.
			activity.bitmaps[i] = BitmapFactory.decodeResource(activity.pocApp.getResources(), 2130837638 + i);
			activity.bitmaps[activity.retryCount + i] = BitmapFactory.decodeResource(activity.pocApp.getResources(), 2130837680 + i);
		}
		activity.bitmaps[activity.retryCount + activity.retryCount] = BitmapFactory.decodeResource(activity.pocApp.getResources(), R.drawable.stopenend);

		// The repaint thread starts only after the bitmaps exist, because every draw indexes into
		// them.
		new Thread(this).start();
		return;
	}

	private int getStatusBarHeight() {
		int statusBarHeight = 0;
		try {
			// Reads the platform's internal status_bar_height resource id by reflection and
			// converts it to pixels. If anything fails it returns 0, and captions are then placed
			// against the full screen height.
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object obj = clazz.newInstance();
			statusBarHeight = Integer.parseInt(clazz.getField("status_bar_height")
				.get(obj).toString());
			statusBarHeight = getResources()
				.getDimensionPixelSize(statusBarHeight);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	private void startSlide(int direction) {
		sliding = true;
		slideDirection = direction;
	}

	private synchronized void drawPages(Canvas canvas) {
		// Centers the current page; the shift right halves the spare width, so a 480 px screen and
		// a 400 px image give x = 40.
		int x = (activity.screenWidth - activity.bitmaps[pageIndex].getWidth()) >> 1;

		if (!sliding) {
			canvas.drawBitmap(activity.bitmaps[pageIndex], (float) x, (float) 0, null);

			int sloganX = (activity.screenWidth - activity.bitmaps[activity.retryCount + pageIndex]
					.getWidth()) >> 1;
			// The caption's bottom edge sits 5 px above the screen height less the status bar.
			int sloganY =  activity.screenHeight - statusBarHeight - activity.bitmaps[activity.retryCount + pageIndex].getHeight() - 5;

			canvas.drawBitmap(activity.bitmaps[activity.retryCount + pageIndex], (float) sloganX, (float) sloganY, null);
			// Only the last page gets the button, drawn 20 px above its caption.
			if (pageIndex == activity.retryCount - 1) {
				int btnX = (activity.screenWidth - activity.bitmaps[activity.retryCount + activity.retryCount] 
				  .getWidth()) >> 1;
				int btnY = sloganY - activity.bitmaps[activity.retryCount + activity.retryCount].getHeight() - 20;

				canvas.drawBitmap(activity.bitmaps[activity.retryCount + activity.retryCount], (float) btnX, (float) btnY, null);
			}
		} else {
			// Each frame advances the slide by a fifth of the width. With width 480 the step is
			// 96, and the offset reaches 576, past the 490 limit, on the sixth frame.
			int step = activity.screenWidth / 5;
			int imageOffset = 10;

			// pageIndex was already decremented, so pageIndex + 1 is the page moving off to the
			// right while the new page enters from the left with a 10 px gap.
			if (slideDirection == 1) { // 返回上一页
				int i1 = (activity.screenWidth - activity.bitmaps[pageIndex + 1].getWidth()) >> 1;
				canvas.drawBitmap(activity.bitmaps[pageIndex], x + (slideOffset - activity.screenWidth - imageOffset),
						0.0f, null);
				canvas.drawBitmap(activity.bitmaps[pageIndex + 1], i1 + slideOffset, 0.0f, null);
			} else if (slideDirection == 2) { // 前进到下一页
				int j = 0;
				int i1 = (activity.screenWidth - activity.bitmaps[pageIndex - 1].getWidth()) >> 1;
				canvas.drawBitmap(activity.bitmaps[pageIndex], x + (activity.screenWidth + imageOffset - slideOffset),
						j, null);
				canvas.drawBitmap(activity.bitmaps[pageIndex - 1], i1 + (j - slideOffset), j, null);
			}

			slideOffset += step;

			if (slideOffset >= activity.screenWidth + imageOffset) {
				sliding = false;
				// After a finished slide the repaint thread sleeps 100 ms between frames.
				activity.timeout = 100;
				slideOffset = 0;
			}
		}
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!paintReady) {
			backgroundPaint = new Paint();
			backgroundPaint.setColor(0xff2892c3);
			paintReady = true;
		}
		// Fills a fixed 1600 px tall band with the background colour before the pages are drawn
		// over it.
		canvas.drawRect(0, 0, activity.screenWidth, 1600, backgroundPaint);
		drawPages(canvas);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Touches are ignored while a slide runs, but the event is still consumed because true is
		// returned.
		if (!sliding) {
			int i = (int) event.getX();
			int j = (int) event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = i;
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_OUTSIDE:
				// k measures a rightward drag and l a leftward one; a drag wider than a quarter of
				// the screen, such as over 120 px on a 480 px screen, turns the page.
				int k = i - downX;
				int l = downX - i;
				if (k > activity.screenWidth / 4) {
					// A right swipe goes back and does nothing on the first page.
					if (pageIndex != 0) {
						startSlide(1);
						pageIndex--;
					}

				} else if (l > activity.screenWidth / 4) {
					// A left swipe goes forward, and pageIndex stops at 2.
					if (pageIndex != 2) {
						startSlide(2);
						pageIndex++;
					}

				} else if (k < 10 && l < 10 && pageIndex == 2) {
					int btnX = (activity.screenWidth - activity.bitmaps[activity.retryCount + activity.retryCount] 
					  .getWidth())
							>> 1;

					int sloganY =  activity.screenHeight - statusBarHeight - activity.bitmaps[activity.retryCount + pageIndex].getHeight() - 5;
					int btnY = sloganY - activity.bitmaps[activity.retryCount + activity.retryCount].getHeight() - 20;
					
					if (i > btnX && i < btnX + activity.bitmaps[activity.retryCount + activity.retryCount].getWidth() && j > btnY
							&& j < btnY + activity.bitmaps[activity.retryCount + activity.retryCount].getHeight()) {
						// State 2 also ends the repaint thread's loop.
						activity.state = 2;
						activity.pocApp.manager.openActivity(AppState.currentActivity, "login");
					}
				}

			}
		}
		return true;
	}

	@Override
	public final void run() {
		while (true) {
			// A pending contact operation skips the instructions and opens login immediately.
			if (AppState.pendingContactOp != null) {
				activity.state = 2;
				activity.pocApp.manager.openActivity(AppState.currentActivity, "login");
			}
			if (activity.state == 2)
				break;
			try {
				// Repaints are asked for only in state 0, through postInvalidate because this runs
				// off the UI thread; in other states the loop only sleeps for timeout ms.
				if (activity.state == 0)
					postInvalidate();
				Thread.sleep(activity.timeout);
			} catch (Exception e) {
			}
		}
	}
}
