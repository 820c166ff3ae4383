/*
 * Two click handlers for the find-password screen. The first checks that emailText and telText
 * both hold the check mark text. If they do, it reads and stores the inputs and shows a
 * confirmation dialog whose OK button starts submission. Otherwise a toast names the email field
 * first, then the phone field. The second handler only forwards the click to onConnected.
 */
package com.mellefen.ui;

import android.app.AlertDialog;
import android.view.View;

final class FindPasswordClickListener implements View.OnClickListener
{
    private FindPassWordActivity activity;
    
    FindPasswordClickListener(final FindPassWordActivity activitySource) {
        this.activity = activitySource;
    }
    
    @Override
    public void onClick(final View view) {
        final String trim = this.activity.emailText.getText().toString().trim();
        final String trim2 = this.activity.telText.getText().toString().trim();
        // Both fields must equal the check mark exactly after trimming; any other text, including
        // an empty field, fails.
        if (trim.equals("√") && trim2.equals("√")) {
            FindPassWordActivity.readInputs(this.activity);
            FindPassWordActivity.storeInputs(this.activity);
            new AlertDialog.Builder(this.activity).setIcon(R.drawable.about).setTitle("提示").setMessage("确认提交?").setPositiveButton("确定", new SubmitProgressDialogListener(this.activity)).setNegativeButton(R.string.alert_dialog_cancel, new FindPassWordCancelListener(this.activity)).create().show();
            return;
        }
        // When both fields fail, only the email toast is shown.
        if (!trim.equals("√")) {
            AppState.showToast("邮箱格式不正确");
            return;
        }
        AppState.showToast("请正确输入手机号 ");
    }
}

final class FindPassWordClickListener
  implements View.OnClickListener
{
  private FindPassWordActivity activity;
  FindPassWordClickListener(FindPassWordActivity activity){
    this.activity=activity;
  }
  public final void onClick(View view)
  {
    this.activity.onConnected();
  }
}
