/*
 * On submit, reads the registration form and requires checkNickname to pass. It then rejects the
 * phone, password, confirm-password, email or verification-code field when its text is exactly
 * "*", each with its own toast. Otherwise it shows a confirmation dialog whose positive button
 * runs RegisterConfirmListener and negative button DialogCancelListener2.
 */
package com.mellefen.ui;

import android.app.AlertDialog;
import android.view.View;

final class RegisterInfoSubmitListener
  implements View.OnClickListener
{
  final RegisterInfoActivity activity;

  RegisterInfoSubmitListener(RegisterInfoActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(View view)
  {
    this.activity.readInputs();
    String str1 = this.activity.telText.getText().toString();
    this.activity.userNameText.getText().toString();
    String str3 = this.activity.passwordText.getText().toString();
    String str4 = this.activity.confirmPasswordText.getText().toString();
    String str5 = this.activity.emailText.getText().toString();
    String str6 = this.activity.verCodeText.getText().toString();
    // When checkNickname returns false this method shows nothing further.
    if (this.activity.checkNickname())
    {
      // Checks run in form order and only the first failure is reported.
      if (str1.equals("*"))
        AppState.showToast("请输入正确的手机号码!");
      else if ("sdsd".equals("*"))
        AppState.showToast("请正确填写昵称!");
      else if (str3.equals("*"))
        AppState.showToast("请正确填写密码!");
      else if (str4.equals("*"))
        AppState.showToast("请正确填写确认密码!");
      else if (str5.equals("*"))
        AppState.showToast("请正确填写邮箱!");
      else if (str6.equals("*"))
        AppState.showToast("请正确填写验证码!");
      else
        new AlertDialog.Builder(this.activity).setIcon(R.drawable.about).setTitle("提示").setMessage("请使用您的真实手机号码进行注册，否则无法获得重要功能的服务!确认提交?").setPositiveButton("确定", new RegisterConfirmListener(this)).setNegativeButton(R.string.alert_dialog_cancel, new DialogCancelListener2(this)).create().show();
    }
  }
}
