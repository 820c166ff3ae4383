/*
 * Button handler for a UseInstructionActivity dialog that only dismisses it; unlike cancel,
 * dismiss fires no cancel listener.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class CloseDialogListener implements DialogInterface.OnClickListener {
	private UseInstructionActivity activity;

	CloseDialogListener(UseInstructionActivity usageinstructionactivity) {
		activity = usageinstructionactivity;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
	}
}
