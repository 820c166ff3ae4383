/*
 * Full-screen help pager that shows help images one at a time above a bottom button bar and slides
 * between them. A thread started in the constructor redraws the view every activity.frameDelay
 * milliseconds while activity.state is 0, and stops once the state becomes 2. Bar taps and
 * horizontal swipes call showPrevious or showNext. These change currentIndex, keep decoded bitmaps
 * only for the current page and its neighbours, and start a slide that drawSlide advances one
 * frame per redraw. Layout sizes are worked out on the first onDraw, once the view's measured
 * height is known.
 */
package com.mellefen.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import com.velvozo.protocol.MessageUtils;

final class HelpPagerView extends View implements Runnable
{
  private Paint backgroundPaint;
  /**
   * Height of the page area above the button bar; once page 0 is scaled, it is also the bar's top
   * edge.
   */
  private float pagerHeight;
  /**
   * Space above this view: screen height minus the view's measured height and the status bar
   * height.
   */
  private int pagerTop;
  private int buttonHeight;
  private int buttonTop;
  /**
   * X of the last ACTION_DOWN, used both for button hit tests and as the start point of a swipe.
   */
  private int touchDownX;
  private int currentIndex;
  /**
   * hasPrevious and hasNext decide which bar buttons are drawn and whether bar taps turn the page.
   */
  private boolean hasPrevious = false;
  private boolean hasNext = true;
  private boolean initialized;
  /**
   * True while a slide runs; touch input is ignored until drawSlide clears it.
   */
  private boolean animating;
  private float screenWidth;
  /**
   * 1 when sliding back to a lower index, 2 when sliding forward.
   */
  private int slideDirection;
  /**
   * Pixels the slide has moved so far; it grows by a fifth of the screen width on each frame.
   */
  private int slideOffset;
  private HelpActivity activity;
  private Context context;

  public HelpPagerView(HelpActivity activity, Context context)
  {
    super(context);
    this.activity = activity;
    // State 0 keeps the redraw thread posting invalidations, and state 2 makes it exit.
    activity.state = 0;
    this.slideOffset = 0;
    this.currentIndex = 0;
    activity.titleBarHeight = activity.getStatusBarHeight();
    this.screenWidth = activity.screenWidth;
    activity.buttonResIds = new int[] { R.drawable.menubar2_new, R.drawable.menu_return_new, R.drawable.menu_return2_new, R.drawable.menu_help_return};
    // One decoded bitmap slot per button and per page; page slots outside the current window stay
    // null.
    activity.buttonBitmaps = new Bitmap[activity.buttonResIds.length];
    activity.pageBitmaps = new Bitmap[activity.pageCount];
    activity.pageResIds = new int[activity.pageCount];
    int i = 0;
    while (i < activity.pageCount)
    {
      // help pages are consecutive drawable resource ids
      activity.pageResIds[i] = (2130837509 + i);
      i += 1;
    }
    this.context = context;
    // The redraw thread starts before the first draw; postInvalidate may be called from a non-UI
    // thread.
    new Thread(this).start();
  }

  /**
   * Must run before scalePage for page 0, which reads the height of button bitmap 0.
   */
  private void loadButtonBitmaps()
  {
    int i = 0;
    while (i < this.activity.buttonResIds.length)
    {
      this.activity.buttonBitmaps[i] = BitmapFactory.decodeResource(this.context.getResources(), this.activity.buttonResIds[i]);
      i += 1;
    }
  }

  private void loadPageBitmaps(Context context)
  {
    int i = 0;
    // Only pages 0 and 1 are decoded at start, so the activity needs at least two pages.
    while (i < 2)
    {
      this.activity.pageBitmaps[i] = BitmapFactory.decodeResource(context.getResources(), this.activity.pageResIds[i]);
      scalePage(this.activity.pageBitmaps[i], i);
      i += 1;
    }
    this.currentIndex = 0;
  }

  /**
   * Shrinks a page to fit both the screen width and the page area while keeping its aspect ratio;
   * pages already small enough stay as decoded. For page 0 it also sets the bar height and the
   * bar's top edge.
   */
  private void scalePage(Bitmap bitmap, int page)
  {
    float f1 = bitmap.getWidth();
    float f2 = bitmap.getHeight();
    int i = bitmap.getWidth();
    int j = bitmap.getHeight();
    if (page == 0)
    {
      this.buttonHeight = this.activity.buttonBitmaps[0].getHeight();
      // Recomputed here because onDraw computed pagerHeight before buttonHeight was known.
      this.pagerHeight = (this.activity.screenHeight - this.buttonHeight - this.activity.titleBarHeight - this.pagerTop);
      this.buttonTop = ((int)this.pagerHeight);
    }
    if ((i > this.activity.screenWidth) || (j > this.buttonTop))
    {
      Matrix matrix = new Matrix();
      f1 = this.screenWidth / f1;
      f2 = this.pagerHeight / f2;
      // The smaller ratio wins so both sides fit. For example, a 960x1600 page on a 480 px wide
      // screen with a 700 px area gives 0.5 and 0.4375, so the page becomes 420x700.
      if (f1 < f2)
        f2 = f1;
      matrix.postScale(f2, f2);
      // The scaled copy replaces the decoded bitmap in the page slot.
      Bitmap localBitmap = Bitmap.createBitmap(bitmap, 0, 0, i, j, matrix, false);
      this.activity.pageBitmaps[page] = null;
      this.activity.pageBitmaps[page] = localBitmap;
    }
  }

  // draws the current page, or both pages while a slide animation is running
  private synchronized void drawSlide(Canvas canvas)
  {
	// Centres the page horizontally: (screenWidth - width) >> 1, because subtraction binds tighter
	// than the shift.
	int n1=activity.screenWidth - activity.pageBitmaps[currentIndex].getWidth()>>1;
	int n2=activity.pageBitmaps[currentIndex].getHeight();
	if (!animating)
        canvas.drawBitmap(activity.pageBitmaps[currentIndex], n1, 0.0F, null);
      else
	  {
		// Step per frame. The slide ends once slideOffset reaches screenWidth + 10; on a 480 px
		// screen, offsets 0, 96, up to 480 are drawn, which is six frames.
		int j=activity.screenWidth/5;
		if (slideDirection==1)	
		{
		 int k=activity.screenWidth-activity.pageBitmaps[currentIndex+1].getWidth()>>1;
		 n2=activity.pageBitmaps[currentIndex+1].getHeight();
		 // Direction 1: the new page enters from the left while the old page at currentIndex + 1
		 // moves off to the right, with a 10 px gap between them.
		 canvas.drawBitmap(activity.pageBitmaps[currentIndex], n1+(slideOffset-activity.screenWidth-10), 0.0F, null);
         canvas.drawBitmap(activity.pageBitmaps[currentIndex + 1], k+ slideOffset, 0.0F, null);
		}
		else if (slideDirection==2)
		{
		  n2=activity.pageBitmaps[currentIndex-1].getHeight();
          int k=activity.screenWidth-activity.pageBitmaps[currentIndex-1].getWidth()>>1;
          // Direction 2: the new page enters from the right while the old page at currentIndex - 1
          // moves off to the left.
          canvas.drawBitmap(activity.pageBitmaps[currentIndex], n1+(activity.screenWidth+10 -slideOffset), 0.0F, null);
          canvas.drawBitmap(activity.pageBitmaps[currentIndex-1], k+( 0 -slideOffset), 0.0F, null);
		}
		slideOffset=slideOffset+j;
	    if (slideOffset >= activity.screenWidth+10)
		{
	      animating = false;
	      // The redraw loop slows back to 250 ms once the slide finishes; paging sets it to 100
	      // ms.
	      activity.frameDelay = 250;
	      slideOffset = 0;	    
		}
      }  
  }

  private void showPrevious()
  {
    if (this.currentIndex > 0)
    {
      this.hasPrevious = true;
      this.hasNext = true;
      // Keeps a window of three decoded pages. Going back drops the page two ahead of the new
      // current page and decodes the one before it; for example, going from 3 to 2 frees page 4
      // and loads page 1.
      if (this.currentIndex + 1 <= this.activity.pageResIds.length - 1)
        this.activity.pageBitmaps[(this.currentIndex + 1)] = null;
      if (this.currentIndex - 2 >= 0)
      {
        this.activity.pageBitmaps[(this.currentIndex - 2)] = BitmapFactory.decodeResource(this.context.getResources(), this.activity.pageResIds[(this.currentIndex - 2)]);
        scalePage(this.activity.pageBitmaps[(this.currentIndex - 2)], this.currentIndex - 2);
      }
      this.currentIndex -= 1;
      this.slideDirection = 1;
      this.animating = true;
      this.activity.frameDelay = 100;
      this.slideOffset = 0;
      postInvalidate();
    }
    // This is also true right after stepping back onto page 0, so the toast shows then as well as
    // on later attempts.
    if (this.currentIndex == 0)
    {
      this.hasPrevious = false;
      AppState.showToast("已经是第一张");
    }
  }

  private void showNext()
  {
    if (this.currentIndex < this.activity.pageResIds.length - 1)
    {
      this.hasNext = true;
      this.hasPrevious = true;
      // Going forward frees the page behind the old current page and decodes the one two ahead;
      // for example, going from 2 to 3 frees page 1 and loads page 4.
      if (this.currentIndex > 0)
        this.activity.pageBitmaps[(this.currentIndex - 1)] = null;
      if (this.currentIndex + 2 < this.activity.pageResIds.length)
      {
        this.activity.pageBitmaps[(this.currentIndex + 2)] = BitmapFactory.decodeResource(this.context.getResources(), this.activity.pageResIds[(this.currentIndex + 2)]);
        scalePage(this.activity.pageBitmaps[(this.currentIndex + 2)], this.currentIndex + 2);
      }
      this.currentIndex += 1;
      this.slideDirection = 2;
      this.animating = true;
      this.activity.frameDelay = 100;
      this.slideOffset = 0;
      postInvalidate();
    }
    if (this.currentIndex == this.activity.pageResIds.length - 1)
    {
      this.hasNext = false;
      AppState.showToast("已经是最后一张");
    }
  }

  protected final void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    if (!this.initialized)
    {
      this.backgroundPaint = new Paint();
      this.backgroundPaint.setColor(-14118205);
      // Only on the first draw: layout values are computed and bitmaps decoded, since the measured
      // height is not known earlier.
      this.pagerTop = (this.activity.screenHeight - getMeasuredHeight() - this.activity.titleBarHeight);
      loadButtonBitmaps();
      this.pagerHeight = (this.activity.screenHeight - this.pagerTop - this.buttonHeight - this.activity.titleBarHeight);
      loadPageBitmaps(this.context);
      this.initialized = true;
    }
    canvas.drawRect(0.0F, 0.0F, this.activity.screenWidth, this.pagerHeight, this.backgroundPaint);
    drawSlide(canvas);
    Paint paint = new Paint();
    paint.setColor(-7829368);
    paint.setAntiAlias(true);
    if (MessageUtils.messageCount == 1)
      paint.setTextSize(20.0F);
    else
      paint.setTextSize(10.0F);
    // Draws the bar background first, then the side buttons centred vertically in it, at
    // (buttonHeight - button height) >> 1 below buttonTop.
    canvas.drawBitmap(this.activity.buttonBitmaps[0], 0.0F, this.buttonTop, null);
    if (this.hasPrevious)
      canvas.drawBitmap(this.activity.buttonBitmaps[1], 0.0F, (this.buttonHeight - this.activity.buttonBitmaps[1].getHeight() >> 1) + this.buttonTop, null);
    // The right slot shows button 2 while more pages follow, and button 3 on the last page.
    if (this.hasNext)
    {
      canvas.drawBitmap(this.activity.buttonBitmaps[2], this.activity.screenWidth - this.activity.buttonBitmaps[2].getWidth(), (this.buttonHeight - this.activity.buttonBitmaps[2].getHeight() >> 1) + this.buttonTop, null);
      return;
    }
    canvas.drawBitmap(this.activity.buttonBitmaps[3], this.activity.screenWidth - this.activity.buttonBitmaps[3].getWidth(), (this.buttonHeight - this.activity.buttonBitmaps[3].getHeight() >> 1) + this.buttonTop, null);
  }

  public final boolean onTouchEvent(MotionEvent event)
  {
    if (!this.animating)
    {
      int i = (int)event.getX();
      int j = (int)event.getY();
      switch (event.getAction())
      {
      // Action 0 is ACTION_DOWN, so bar buttons react on press, not on release.
      case 0:
        this.touchDownX = i;
        // taps on the bottom button bar
		if (j>this.buttonTop)
		{
        if ((this.touchDownX > 0) && (this.touchDownX < this.activity.buttonBitmaps[1].getWidth()))
        {
            if (this.hasPrevious)
              showPrevious();
            break;
        }

        // On the last page the right button closes help instead of turning the page.
        if (this.touchDownX > this.activity.screenWidth - this.activity.buttonBitmaps[2].getWidth())
        {
            if (this.hasNext)
            {
              showNext();
              break;
            }
            this.activity.closeHelp();
        }
		}
        break;
      // Actions 1 and 4 are ACTION_UP and ACTION_OUTSIDE. A swipe counts when the finger moved
      // more than a quarter of the screen, for example 120 px on a 480 px screen; moving right
      // pages back and moving left pages forward.
      case 1:
      case 4:
        // horizontal swipe of more than a quarter of the screen
        if (i - this.touchDownX > this.activity.screenWidth / 4)
        {
          showPrevious();
          break;
        }
        if (this.touchDownX - i > this.activity.screenWidth / 4)
          showNext();
        break;
      default:
        break;
      }
    }   
	// Always returns true so the view keeps receiving the events that follow ACTION_DOWN.
	return true;
  }

  public final void run()
  {
    while (true)
    {
      // A pending contact operation ends the help screen: state 2 stops this loop and the login
      // activity is opened.
      if (AppState.pendingContactOp != null)
      {
        this.activity.state = 2;
        this.activity.app.manager.openActivity(AppState.currentActivity, "login");
      }
      if (this.activity.state == 2)
        return;
      try
      {
        if (this.activity.state == 0)
          postInvalidate();
        // Sleeps frameDelay ms, which paging sets to 100 and a finished slide sets to 250; any
        // exception, such as an interruption, is swallowed and the loop goes on.
        Thread.sleep(this.activity.frameDelay);
      }
      catch (Exception exception)
      {
      }
    }
  }
}
