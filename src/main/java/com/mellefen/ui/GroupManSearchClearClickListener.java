/*
 * Empties the member search field. Only when a keyword was active does it reset searchKeyword and
 * refresh the list, so a tap with no filter skips the reload.
 */
package com.mellefen.ui;

import android.view.View;

final class GroupManSearchClearClickListener
  implements View.OnClickListener
{
  private GroupManListActivity activity;

  GroupManSearchClearClickListener(GroupManListActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(View view)
  {
    this.activity.searchEdit.setText("");
    if (!this.activity.searchKeyword.equals(""))
    {
      this.activity.searchKeyword = "";
      this.activity.onRefresh();
    }
  }
}
