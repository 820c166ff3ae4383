package com.mellefen.ui;

import android.view.View;

import com.velvozo.protocol.NamedIdEntry;

final class FileSendClickListener
  implements View.OnClickListener
{
  private FileSendActivity activity;

  FileSendClickListener(FileSendActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(View view)
  {
    NamedIdEntry entry = this.activity.pocApp.manager.chatStore.getItem(this.activity.selectedIndex);
    // An entry of type 4 shows dialog 109. Any other type opens the file at the path returned by
    // getPath, joined with the entry name.
    if (entry.type != 4)
    {
      String path = this.activity.pocApp.manager.chatStore.getPath() + "/" + entry.name;
      PocApp.viewFile(AppState.currentActivity, path);
    }
    else
    {
      this.activity.showDialog(109);
    }
  }
}
