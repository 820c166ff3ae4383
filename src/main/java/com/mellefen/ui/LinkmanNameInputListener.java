/*
 * Validates the text from a dialog's EditText and, when it passes, queues it on the server
 * connection as a ModifyUserAddInfoRequest for the signed-in user. The activity's sortMode picks
 * the rule: mode 0 needs text that parses as a long, and any other mode needs text of at most 16
 * bytes in GBK. A failed check shows a toast and marks the dialog as not closable through
 * LinkmanListActivity.setDialogClosable; a pass marks it closable before sending.
 */
package com.mellefen.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.velvozo.protocol.ModifyUserAddInfoRequest;
import com.velvozo.protocol.NamedBytes;
import com.velvozo.protocol.ProtocolException;
import com.velvozo.log.Logger;

import java.io.UnsupportedEncodingException;

final class LinkmanNameInputListener implements DialogInterface.OnClickListener {
    private LinkmanListActivity activity;
    private final EditText input;

    LinkmanNameInputListener(final LinkmanListActivity linkmanlistactivity, final EditText edittext) {
        activity = linkmanlistactivity;
        input = edittext;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final String s = input.getText().toString();
        // Empty input goes to the final else branch, which shows a toast and keeps the dialog
        // open.
        if (!s.equals("") && s != null) {
            if (activity.sortMode == 0) {
                try {
                    Long.parseLong(s);
                } catch (final Exception exception1) {
                    AppState.showToast("\u8BF7\u8F93\u5165\u6570\u5B57");
                    LinkmanListActivity.setDialogClosable(dialog, false);
                    return;
                }
            } else {
                byte bytes[];
                try {
                    bytes = s.getBytes("GBK");
                } catch (final UnsupportedEncodingException unsupportedencodingexception) {
                    AppState.showToast("\u8F93\u5165\u5185\u5BB9\u6709\u8BEF");
                    LinkmanListActivity.setDialogClosable(dialog, false);
                    return;
                }
                final int i = bytes.length;
                // 16 bytes fits 8 two-byte GBK Chinese characters or 16 ASCII ones, so 9 Chinese
                // characters (18 bytes) are rejected.
                if (i > 16) {
                    AppState.showToast("\u7528\u6237\u540D\u8FC7\u957F\uff0C\u8BF7\u8F93\u51658\u4E2A\u4EE5\u5185\u7684\u6C49\u5B57");
                    LinkmanListActivity.setDialogClosable(dialog, false);
                    return;
                }
            }
            LinkmanListActivity.setDialogClosable(dialog, true);
            final AppState manager = activity.app.manager;
            final int sortmode = activity.sortMode;
            NamedBytes namedbytes;
            final ModifyUserAddInfoRequest modifyuseraddinforequest;
            namedbytes = new NamedBytes();
            modifyuseraddinforequest = new ModifyUserAddInfoRequest();
            try {
                // With no connection, or one that is not connected, nothing is sent and no message
                // is shown, although the dialog was already marked closable.
                if (manager.serverConnection != null && manager.serverConnection.isConnected()) {
                    // The request's signal type, as decimal text, labels the payload.
                    namedbytes.label = String.valueOf(modifyuseraddinforequest.header.sigType);

                    // Mode 0 encodes the parsed number; other modes encode the raw string, both
                    // keyed to the signed-in user's id.
                    if (sortmode == 0) {
                        final long l1 = Long.parseLong(s);
                        namedbytes.data = modifyuseraddinforequest.encodeLong(manager.userSession.contact.userId, l1);
                    } else {
                        namedbytes.data = modifyuseraddinforequest.encodeString(manager.userSession.contact.userId, s);
                    }
                    manager.serverConnection.enqueue(namedbytes);
                }
            } catch (ProtocolException e) {
                // Only ProtocolException is caught; it is logged at level 1 and the user is not
                // told.
                Logger.log(1, "ERROR", "doModifyUserAddInfo exception = " + e.getMessage());
                e.printStackTrace();
            }
            return;
        } else {
            AppState.showToast("\u8BF7\u8F93\u5165\u5185\u5BB9");
            LinkmanListActivity.setDialogClosable(dialog, false);
            return;
        }
    }
}
