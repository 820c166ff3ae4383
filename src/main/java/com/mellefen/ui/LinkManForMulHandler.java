/*
 * Routes messages for the LinkManForMul screen on the given looper. A what-1 message with arg1
 * 9095 reports an add-contact result as a toast; other what-1 messages go to the manager's
 * dispatchMessage, then the screen refreshes. What 2 becomes a DialogFactory dialog tagged
 * linkman_list; other what values are ignored.
 */
package com.mellefen.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velvozo.protocol.UserInfo;
import com.velvozo.protocol.CountedPacket;
import com.velvozo.protocol.MessageUtils;

final class LinkManForMulHandler extends Handler
{
  private LinkManForMul activity;

  public LinkManForMulHandler(LinkManForMul activity, Looper looper)
  {
    super(looper);
    this.activity = activity;
  }

  public final void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    case 1:
      if (msg.arg1 == 9095)
      {
        if (msg.arg2 != 0)
        {
          // A nonzero arg2 is looked up with MessageUtils; unknown codes fall back to the
          // add_linkman_err string.
          String str = MessageUtils.getErrorText(msg.arg2);
          if (str != null)
            AppState.showToast(str);
          else
            AppState.showToast(this.activity.app.getResources().getString(R.string.add_linkman_err));
        }
        else
        {
          CountedPacket countedPacket = (CountedPacket)msg.obj;
          // The packet's timestamp, as a string, is the lookup key for findContact and appears in
          // brackets in the toast, after the display name when found.
          UserInfo localChatUser = AppState.findContact(new StringBuilder(String.valueOf(countedPacket.timestamp)).toString());
          if (localChatUser != null)
            AppState.showToast("成功添加" + localChatUser.getDisplayName() + "[" + countedPacket.timestamp + "]用户为联系人");
          else
            AppState.showToast("成功添加[" + countedPacket.timestamp + "]用户为联系人");
        }
      }
      else
      {
        // Dispatch runs first, so onRefresh sees whatever the manager did with the message.
        this.activity.app.manager.dispatchMessage(msg);
        this.activity.onRefresh();
      }
      break;
    case 2:
      DialogFactory.showDialogFromMessage(this.activity.app.manager, msg, "linkman_list");
      break;
    default:
      break;
    }
  }
}
