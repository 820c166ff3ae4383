/*
 * Handles find-password replies on the given looper: for a what-1 message with arg1 10108 it
 * closes the progress dialog and toasts the message text, and when arg2 is 1 it also calls
 * onConnected.
 */
package com.mellefen.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class FindPassWordHandler extends Handler
{
  private FindPassWordActivity activity;

  public FindPassWordHandler(FindPassWordActivity activity, Looper looper)
  {
    super(looper);
    this.activity = activity;
  }

  public final void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    // Any other what value, or a what-1 message with another arg1, is ignored.
    case 1:
      if (msg.arg1 == 10108)
      {
        this.activity.progressDialog.cancel();
        if (msg.arg2 != 1)
        {
          AppState.showToast((String)msg.obj);
        }
        else
        {
          AppState.showToast((String)msg.obj);
          this.activity.onConnected();
        }
      }
      break;
    default:
      break;
    }
  }
}
