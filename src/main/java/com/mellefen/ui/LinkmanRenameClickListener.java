/*
 * Dialog button handler that renames the contact selected in the menu. It takes the userId at
 * activity.index in the manager's historyList and the text from the given input, passes both to
 * renameLinkman, then cancels the dialog.
 */
package com.mellefen.ui;

import android.content.DialogInterface;
import android.widget.EditText;
import com.velvozo.protocol.RelationUserInfoResponse;

final class LinkmanRenameClickListener implements DialogInterface.OnClickListener {
    private LinkmanMenuActivity activity;
    private final EditText nameInput;

    LinkmanRenameClickListener(LinkmanMenuActivity linkmanActivity,
            EditText editText) {
        activity = linkmanActivity;
        nameInput = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        LinkmanMenuActivity.renameLinkman(activity,
                ((RelationUserInfoResponse) activity.app.manager.historyList.get(activity.index)).userId,
                nameInput.getText().toString());
        dialog.cancel();
    }
}
