/*
 * Dialog OK handler that passes the typed contact id and note to LinkManForMul.addLinkman, shows a
 * toast for the result, and then closes the dialog.
 */
package com.mellefen.ui;

import android.content.DialogInterface;
import android.widget.EditText;

final class AddLinkManOkListener
  implements DialogInterface.OnClickListener
{
  private final EditText idInput;
  private final EditText noteInput;
  private LinkManForMul activity;

  AddLinkManOkListener(LinkManForMul activity, EditText idText, EditText noteText)
  {
    this.activity=activity;
    this.idInput=idText;
    this.noteInput=noteText;
  }
  public final void onClick(DialogInterface dialog, int which)
  {
    // Both outcomes cancel the dialog. A false return gets the empty-id toast instead of the
    // request-sent one.
    if (this.activity.addLinkman(this.idInput.getText().toString(), this.noteInput.getText().toString()))
    {
      AppState.showToast("请求已发送");
      dialog.cancel();
    }
    else
    {
      AppState.showToast("联系人id长度不能为0");
      dialog.cancel();
    }
  }
}
