/*
 * Handler on the given looper for the multi-user main screen. A what-1 message with arg1 9231
 * carries a DataPacket answering a session request. For a packet whose id is neither the active
 * valueC nor 0, arg2 of 0 builds a member id list, wraps it in a TimedEvent and enters that
 * session; any other arg2 shows its error text. For the active session or id 0, the session screen
 * reopens if the session is still live. Other what-1 messages go to dispatchMessage followed by a
 * refresh, what 4 reports a creation error, and what 2 shows a dialog.
 */
package com.mellefen.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velvozo.protocol.ChatManager;
import com.velvozo.protocol.UserInfo;
import com.velvozo.protocol.DataPacket;
import com.velvozo.protocol.MessageUtils;
import com.velvozo.protocol.Packet;
import com.velvozo.protocol.TimedEvent;
import com.velvozo.util.ByteUtil;

final class MultiMainHandler extends Handler
{
    private MutiMainActivity activity;
    
    public MultiMainHandler(MutiMainActivity activitySource, Looper looper)
    {
        super(looper);
        this.activity = activitySource;
    }
    
    // Builds a comma separated list of user ids and reports every user that failed to join
    private static String buildIdString(final byte[] array, final int n) {
        
        int errorCode = 0;
        String string = "";
        // The count byte sits at n + 6; without it, or with a null array or a negative offset, the
        // result is empty.
        if (array == null || n < 0 || n + 6 >= array.length) {
            return string;
        }
        // The count byte is capped by how many whole 10-byte entries fit after n + 7. For example,
        // with n 0, a 35-byte array and a count of 5, (35 - 7) / 10 gives 2, so only two entries
        // are read. A negative count byte gives no entries.
        final int count = Math.min(array[n + 6], (array.length - (n + 7)) / 10);
        for (int i = 0; i < count; ++i) {
            // Each entry is an 8-byte little-endian user id followed by a 2-byte unsigned status
            // at offset 8.
            final long readLongLE = ByteUtil.readLongLE(array, n + 7 + i * 10);
            final int unsignedShort = ByteUtil.readUnsignedShort(array, n + 7 + i * 10 + 8);
            // Ids are joined by commas without spaces, for example 101,102.
            if (i != 0) {
                string = String.valueOf(String.valueOf(string)) + "," + readLongLE;
            }
            else {
                string = String.valueOf(String.valueOf(string)) + readLongLE;
            }
            // A nonzero status is toasted with the contact's display name, or the raw id when no
            // contact matches, plus the error text for that status.
            if (unsignedShort != 0) {
                final UserInfo contact = AppState.findContact(String.valueOf(readLongLE));
                String s=null;
                if(contact != null)
                {
                	s=contact.getDisplayName().trim();
                }
                else
                {
                	s= String.valueOf(readLongLE);
                }
             
          
                String errMessge = String.valueOf(String.valueOf(s)) + "用户加入会话不成功:";
                errorCode=unsignedShort;
                errMessge = String.valueOf(errMessge) + MessageUtils.getErrorText(errorCode);
                AppState.showToast(errMessge);
            }
        }
        return string;
    }
    
    @Override
    public final void handleMessage(final Message message) {
    	  switch (message.what) {
          case 1: {
              if (message.arg1 != 9231) {
                  activity.app.manager.dispatchMessage(message);
                  activity.onRefresh();
                  return;
              }
              final DataPacket dataPacket = (DataPacket)message.obj;
              if (dataPacket.id != activity.app.manager.activeSession.valueC && dataPacket.id != 0L) {
                  if (message.arg2 == 0) {
                      final String buildIdString = buildIdString(dataPacket.data, Packet.headerLength);
                      final TimedEvent timedEvent = new TimedEvent();
                      // The event carries the caller's own userId and the packet id; the id list
                      // is attached next and the session is entered with the group_list name.
                      timedEvent.setup((byte)1, (byte)6, activity.app.manager.userSession.contact.userId, 0L, dataPacket.id, (byte)0);
                      timedEvent.setIdList(buildIdString);
                      activity.app.manager.enterSession(AppState.currentActivity, timedEvent, "group_list");
                      return;
                  }
                  AppState.showToast(MessageUtils.getErrorText(message.arg2));
                  return;
              }
              else if (message.arg2 == 0) {
                  // Called here only for its failure toasts; the returned id list is discarded.
                  buildIdString(dataPacket.data, Packet.headerLength);
                  // The session screen opens only while valueC is nonzero and ChatManager.members
                  // exists; otherwise the session is reported as ended.
                  if (activity.app.manager.activeSession.valueC != 0L && ChatManager.members != null) {
                      activity.app.manager.openSessionActivity(AppState.currentActivity, "group_list");
                      return;
                  }
                  AppState.showToast("会话已结束");
              }
              else {
                  AppState.showToast(MessageUtils.getErrorText(message.arg2));
              }
              return;
          }
          case 4: {
              if (((String)message.obj).equals("1")) {
                  AppState.showToast(activity.app.getResources().getString(R.string.create_session_err));
                  return;
              }
              // Any other text in obj for what 4 is ignored.
              break;
          }
          case 2: {
              DialogFactory.showDialogFromMessage(activity.app.manager, message, "group_list");
          }
      }
    }
}
