/*
 * Handles a tap in the avatar chooser: the tapped index becomes the activity's avatar id and that
 * index's icon is shown.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class AvatarChoiceListener implements DialogInterface.OnClickListener {
    private SetpinfoActivity activity;

    AvatarChoiceListener(SetpinfoActivity setinfoactivity) {
        activity = setinfoactivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int whichImage) {
        // The byte cast keeps only the low 8 bits, so indices above 127 would wrap.
        activity.userInfoId = (byte) whichImage;
        activity.setUserImg.setImageBitmap(AppState.getIconBitmap(whichImage));
    }
}
