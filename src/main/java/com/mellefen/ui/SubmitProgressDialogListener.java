package com.mellefen.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;

final class SubmitProgressDialogListener implements DialogInterface.OnClickListener
{
	private FindPassWordActivity activity;
	
	SubmitProgressDialogListener(FindPassWordActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The request is sent before the spinner exists. The spinner cannot be cancelled by the user, so
		// code handling the result must dismiss progressDialog.
		FindPassWordActivity.sendFindPasswordRequest(activity);
		activity.progressDialog = new ProgressDialog(activity);
  		activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
  		activity.progressDialog.setTitle("提示");
  		activity.progressDialog.setIcon(R.drawable.icon);
  		activity.progressDialog.setMessage("提交信息中，请稍候");
  		activity.progressDialog.setIndeterminate(false);
  		activity.progressDialog.setCancelable(false);
  		activity.progressDialog.show();
	}

}
