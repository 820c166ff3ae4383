/*
 * Renames the contact at activity.index in the manager's historyList, using the text in noteEdit.
 * It then passes true to setDialogShowing and does not call cancel.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

import com.velvozo.protocol.RelationUserInfoResponse;

final class LinkmanRenameConfirmListener implements DialogInterface.OnClickListener {
    private LinkmanMenuActivity activity;

    LinkmanRenameConfirmListener(LinkmanMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface i, int button) {
        // The index must fall within historyList. The note text is passed as typed, without
        // trimming.
        LinkmanMenuActivity.renameLinkman(this.activity, ((RelationUserInfoResponse) this.activity.app.manager.historyList.get(this.activity.index)).userId, this.activity.noteEdit.getText().toString());
        LinkmanMenuActivity.setDialogShowing(i, true);
    }
}
