/*
 * Click handler that opens its ContactGroupListActivity's options menu whenever the view it is
 * attached to is clicked.
 */
package com.mellefen.ui;

import android.view.View;

final class ContactGroupMenuClickListener
  implements View.OnClickListener
{
  ContactGroupMenuClickListener(ContactGroupListActivity activity)
  {
    this(activity, (byte)0);
  }

  private ContactGroupMenuClickListener(ContactGroupListActivity activity, byte byte1)
  {
    this.activity = activity;
  }

  public final void onClick(View view)
  {
	  activity.openOptionsMenu();
  }

  private ContactGroupListActivity activity;
}
