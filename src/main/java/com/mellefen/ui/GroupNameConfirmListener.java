/*
 * Validates a group name typed into the dialog and passes an accepted name to
 * GroupListActivity.doNewGroup; every rejected name produces a toast instead.
 */
package com.mellefen.ui;

import android.content.DialogInterface;
import android.widget.EditText;

final class GroupNameConfirmListener
  implements DialogInterface.OnClickListener
{
  private GroupListActivity activity;
  private final EditText nameInput;

  GroupNameConfirmListener(GroupListActivity activity, EditText input)
  {
    this.activity = activity;
    this.nameInput = input;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    String str = this.nameInput.getText().toString();
    if (str.length() > 0)
    {
      // Single quote, double quote, asterisk, percent sign and question mark are checked in that
      // order, and each gives the same toast.
      if (str.indexOf("'") >= 0)
      {
        AppState.showToast("组名不能输入特殊字符如：\'\"?*%等");
      }
      else if (str.indexOf("\"") >= 0)
      {
        AppState.showToast("组名不能输入特殊字符如：\'\"?*%等");
      }
      else if (str.indexOf("*") >= 0)
      {
        AppState.showToast("组名不能输入特殊字符如：\'\"?*%等");
      }
      else if (str.indexOf("%") >= 0)
      {
        AppState.showToast("组名不能输入特殊字符如：\'\"?*%等");
      }
      else if (str.indexOf("?") >= 0)
      {
        AppState.showToast("组名不能输入特殊字符如：\'\"?*%等");
      }
      else
      {
        // Example: eight Chinese characters encode to 16 GBK bytes and pass, nine encode to 18 and
        // are rejected; 16 ASCII letters also pass.
        try
        {
          // group names are limited to 16 bytes in GBK
          if (str.getBytes("GBK").length <= 16)
            GroupListActivity.doNewGroup(this.activity, str);
          else
            AppState.showToast("组名长度不能超过8个汉字");
        }
        catch (Exception localException)
        {
          // If GBK is unavailable, getBytes throws and the name gets the length toast.
          AppState.showToast("组名长度不能超过8个汉字");
        }
      }
      // Any non-empty input closes the dialog, whether accepted or rejected.
      dialog.cancel();
    }
    else
    {
      dialog.cancel();
      AppState.showToast("组名不能为空");
    }
  }
}
