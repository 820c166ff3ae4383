/*
 * Choice handler for attaching a picture: item 0 starts the camera capture intent and item 1
 * starts an image picker on external media. Any other index does nothing.
 */
package com.mellefen.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

final class TalkSessionAttachListener
  implements DialogInterface.OnClickListener
{
  private TalkSessionActivity activity;

  TalkSessionAttachListener(TalkSessionActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    if (which == 0)
    {
      Intent localIntent = new Intent("android.media.action.IMAGE_CAPTURE");
      // Request code 1 lets the activity's result callback tell a camera result from a gallery
      // pick, which uses code 2.
      this.activity.startActivityForResult(localIntent, 1);
      return;
    }
    if (which == 1)
    {
      Intent localIntent = new Intent("android.intent.action.PICK", null);
      localIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
      this.activity.startActivityForResult(localIntent, 2);
    }
  }
}
