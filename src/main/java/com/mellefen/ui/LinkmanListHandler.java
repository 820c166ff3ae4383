/*
 * Routes messages for the linkman list screen on the given looper, with the same branches as the
 * LinkManForMul handler. A what-1 message with arg1 9095 reports an add-contact result as a toast;
 * any other what-1 message is passed to the manager's dispatchMessage and followed by onRefresh.
 * What 2 shows a DialogFactory dialog tagged linkman_list.
 */
package com.mellefen.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velvozo.protocol.UserInfo;
import com.velvozo.protocol.CountedPacket;
import com.velvozo.protocol.MessageUtils;

final class LinkmanListHandler extends Handler
{
  private LinkmanListActivity activity;

  public LinkmanListHandler(LinkmanListActivity activity, Looper looper)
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
          // Nonzero arg2 is an error code; MessageUtils supplies its text, else the
          // add_linkman_err string resource is shown.
          String str = MessageUtils.getErrorText(msg.arg2);
          if (str != null)
            AppState.showToast(str);
          else
            AppState.showToast(this.activity.app.getResources().getString(R.string.add_linkman_err));
        }
        else
        {
          CountedPacket countedPacket = (CountedPacket)msg.obj;
          // Example: timestamp 1001 is looked up as "1001"; a found contact named Li yields
          // "成功添加Li[1001]用户为联系人".
          UserInfo localChatUser = AppState.findContact(new StringBuilder(String.valueOf(countedPacket.timestamp)).toString());
          if (localChatUser != null)
            AppState.showToast("成功添加" + localChatUser.getDisplayName() + "[" + countedPacket.timestamp + "]用户为联系人");
          else
            AppState.showToast("成功添加[" + countedPacket.timestamp + "]用户为联系人");
        }
      }
      else
      {
        // The manager handles the message before the list redraws.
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
