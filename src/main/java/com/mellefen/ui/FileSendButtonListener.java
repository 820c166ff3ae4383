/*
 * Button handler for the file send screen: when the chat store's goUp returns 1 the screen
 * refreshes, and for any other result onConnected runs instead.
 */
package com.mellefen.ui;

import android.view.View;

final class FileSendButtonListener
  implements View.OnClickListener
{
  private FileSendActivity activity;

  FileSendButtonListener(FileSendActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(View view)
  {
    if (this.activity.pocApp.manager.chatStore.goUp() == 1)
    {
      this.activity.onRefresh();
      return;
    }
    this.activity.onConnected();
  }
}
