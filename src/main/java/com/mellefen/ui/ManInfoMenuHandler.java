/*
 * Handler bound to a given looper for ManInfoMenuActivity. Its handleMessage is empty, so every
 * message it receives is dropped.
 */
package com.mellefen.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ManInfoMenuHandler extends Handler
{
  private ManInfoMenuActivity activity;

  public ManInfoMenuHandler(ManInfoMenuActivity manInfoMenuActivity, Looper looper)
  {
    super(looper);
    this.activity = manInfoMenuActivity;
  }

  public final void handleMessage(Message message)
  {
  }
}
