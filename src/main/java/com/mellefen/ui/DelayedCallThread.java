/*
 * Thread that starts itself in the constructor and sleeps delayMillis. Unless cancel ran first, it
 * then posts AppState.newMessage(4, 0, 0, text), where text is the code. Codes 16 and 8 also set
 * owner.spareMode to 3 and 4. Code 161 appends payload, for example "161,42".
 */
package com.mellefen.ui;

public final class DelayedCallThread extends Thread
{
  private long startTime;
  private long delayMillis;
  private MessageCallback callback;
  private int code;
  public long payload;
  private AppState owner;
  private int cancelled = 0;
  
  public DelayedCallThread(AppState controller, MessageCallback callback, long millis, int msgCode)
  {
    this.owner = controller;
    this.callback = callback;
    this.delayMillis = millis;
    this.code = msgCode;
    this.startTime = System.currentTimeMillis();
    this.cancelled = 0;
    this.start();
  }
  
  /**
   * Synchronized with the check-and-post block in run, so once cancel returns, no message can be
   * posted anymore.
   */
  public final synchronized void cancel()
  {
    this.cancelled = 1;
    this.code = -1;
  }
  
  public final void run()
  {
    try
    {
      sleep(this.delayMillis);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    
    synchronized (this)
    {
      if (this.cancelled != 0)
        return;
      
      if (this.code == 16)
        this.owner.spareMode = 3;
      else if (this.code == 8)
        this.owner.spareMode = 4;
      
      AppState.postUiMessage(this.code == 161
          ? AppState.newMessage(4, 0, 0, this.code + "," + this.payload)
          : AppState.newMessage(4, 0, 0, "" + this.code));
    }
  }
}
