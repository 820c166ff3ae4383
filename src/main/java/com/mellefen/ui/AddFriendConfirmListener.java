/*
 * Lets the user send friend requests to the users found by a search. When the dialog's button is
 * clicked, it checks that the search found at least one user. It then checks the typed note's
 * length and sends one add-contact request for each entry flagged 1 in the shared selection array.
 * Errors show a toast, and the dialog is not cancelled on those paths.
 */
package com.mellefen.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.velvozo.protocol.UserInfo;
import com.downloader.net.SessionRequests;

final class AddFriendConfirmListener implements DialogInterface.OnClickListener {
    private final EditText input;
    private final AppState owner;
    private final int[] selection;

    AddFriendConfirmListener(EditText input, AppState owner, int[] selection) {
        this.input = input;
        this.owner = owner;
        this.selection = selection;
    }

    @Override
    public final void onClick(DialogInterface i, int button) {
        // With no search results, the only effect is a toast, and then the dialog is closed below.
        if (AppState.pttData.info.items.size() > 0) {
            String queryText = this.input.getText().toString().trim();
            byte[] nameBytes = null;
            try {
                // In GBK a Chinese character takes 2 bytes and an ASCII letter or digit takes 1,
                // so "张三abc" is 4 + 3 = 7 bytes. If encoding throws, nameBytes stays null.
                nameBytes = queryText.getBytes("GBK");
            } catch (Exception e) {
            }
            // A 32-byte cap means at most 16 Chinese characters or 32 ASCII characters.
            if (nameBytes == null || nameBytes.length > 32) {
                AppState.showToast("不能超过16个中文或者32个字母、数字");
                DialogFactory.setShowing(i, false);
                return;
            }
            int sendCount = 0;
            for (int index = 0; index < this.selection.length; index++) {
                // selection is indexed in step with pttData.info.items, so index picks both the
                // flag and the user whose id is sent.
                if (this.selection[index] == 1) {
                    SessionRequests.sendAddContact(this.owner, ((UserInfo) AppState.pttData.info.items.get(index)).userId, queryText);
                    AppState.showToast("请求已发送");
                    sendCount++;
                }
            }
            // If nothing is flagged, it returns before the cancel at the end, so the dialog stays
            // up for another try.
            if (sendCount == 0) {
                AppState.showToast("请选择好友");
                DialogFactory.setShowing(i, false);
                return;
            }
        } else {
            AppState.showToast("没有查找到用户");
        }
        DialogFactory.setShowing(i, true);
        i.cancel();
    }
}
