/*
 * Button handler that cancels its dialog, firing any cancel listener.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class SimpleCancelListener implements DialogInterface.OnClickListener {


    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
