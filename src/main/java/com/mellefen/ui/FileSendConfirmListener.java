/*
 * On confirm, closes the activity's dialog, builds the full path of the selected chat-store entry,
 * passes it through FileSendActivity.scaleImageFile, then acts according to the activity's
 * actionType before calling onConnected.
 */
package com.mellefen.ui;

import android.view.View;

import com.velvozo.protocol.NamedIdEntry;

final class FileSendConfirmListener implements View.OnClickListener {
    private FileSendActivity activity;

    FileSendConfirmListener(final FileSendActivity fileActivity) {
        this(fileActivity, (byte)0);
    }
    private FileSendConfirmListener(final FileSendActivity fileActivity, final byte unused) {
        activity = fileActivity;
    }

    @Override
    public final void onClick(final View view) {
        activity.dialog.cancel();
        final NamedIdEntry namedidentry = activity.pocApp.manager.chatStore.getItem(activity.selectedIndex);
        final StringBuilder builder = new StringBuilder();
        // The path is the chat store's directory, a slash and the entry name, so a path "p" and
        // name "n" give "p/n".
        final StringBuilder pathBuilder = builder.append(activity.pocApp.manager.chatStore.getPath()).append("/").append(namedidentry.name);
        String str = pathBuilder.toString();
        str = FileSendActivity.scaleImageFile(str);
        // actionType 0 sends the scaled path to the target; 16 sends the activity's selected file
        // without using this path; any other value only stores the selected index in
        // AppState.pttData.
        if (activity.actionType == 0L)
            FileSendActivity.sendFileToTarget(activity, str);
        else if (activity.actionType == 16L)
            FileSendActivity.sendSelectedFile(activity);
        else{
            AppState.pttData.selectedIndex = activity.selectedIndex;
        }

        activity.onConnected();
    }
}
