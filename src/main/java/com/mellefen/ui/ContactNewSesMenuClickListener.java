/*
 * Click listener that opens its ContactNewSesActivity's options menu, so a view can act as a menu
 * button.
 */
package com.mellefen.ui;

import android.view.View;

final class ContactNewSesMenuClickListener
  implements View.OnClickListener
{
  private ContactNewSesActivity activity;

  ContactNewSesMenuClickListener(ContactNewSesActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(View view)
  {
    this.activity.openOptionsMenu();
  }
}
