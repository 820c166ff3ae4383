/*
 * Camera auto-focus callback that asks the photo activity to take a picture, but only when
 * focusing reports success.
 */
package com.mellefen.ui;

import android.hardware.Camera;

public final class CameraAutoFocusListener
  implements Camera.AutoFocusCallback
{
  private TakePhotoActivity activity;

  public CameraAutoFocusListener(TakePhotoActivity activity)
  {
    this.activity = activity;
  }

  public final void onAutoFocus(boolean success, Camera camera)
  {
    // A failed focus takes no picture, and nothing here starts another focus attempt.
    if (success)
      this.activity.takePicture();
  }
}
