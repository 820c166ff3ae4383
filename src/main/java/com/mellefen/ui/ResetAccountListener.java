/*
 * Button handler that copies the pending update URL into the app config key and saves preferences.
 * It then cancels the dialog and clears the pending login item.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class ResetAccountListener implements DialogInterface.OnClickListener {

    private final AppState hub;

    ResetAccountListener(AppState hub) {
        this.hub = hub;
    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DialogFactory.pendingCount = 0;
        hub.appConfig.key =
                DialogFactory.updateInfo.url;
        hub.savePreferences();
        dialog.cancel();
        LoginActivity.pendingItem = null;
    }

}
