package com.mellefen.ui;

import android.content.DialogInterface;
import com.velvozo.protocol.ResultInfo;

final class ContactMenuWakeListener
  implements DialogInterface.OnClickListener
{
  private ContactMenuActivity activity;

  ContactMenuWakeListener(ContactMenuActivity paramContactMenuActivity)
  {
    this.activity = paramContactMenuActivity;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // selectedIndex must be within pendingRecords, and that record's description must be a decimal
    // number, or parseLong throws NumberFormatException.
    this.activity.app.manager.sendWakeupSms(Long.parseLong(((ResultInfo)this.activity.app.manager.pendingRecords.get(this.activity.selectedIndex)).description));
    AppState.showToast("唤醒请求已发送");
    paramDialogInterface.cancel();
  }
}
