/*
 * Handles only a first back-key press: it clears AppState.pendingContactOp and
 * DialogFactory.sessionDialog, logs, and cancels. Returning true consumes every key event.
 */
package com.mellefen.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;
import com.velvozo.util.Md5;

final class DialogBackKeyListener
  implements DialogInterface.OnKeyListener
{
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
  {
    // key code 4 is the back key
    if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
    {
      AppState.pendingContactOp = null;
      Md5.logAppTexrt("ItemOpenApp = null");
      DialogFactory.sessionDialog=null;
      dialog.cancel();
    }
    return true;
  }
}
