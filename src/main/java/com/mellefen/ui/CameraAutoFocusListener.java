package com.mellefen.ui;

import android.hardware.Camera;

public final class CameraAutoFocusListener
  implements Camera.AutoFocusCallback
{
  private TakePhotoActivity activity;

  public CameraAutoFocusListener(TakePhotoActivity paramTakePhotoActivity)
  {
    this.activity = paramTakePhotoActivity;
  }

  public final void onAutoFocus(boolean paramBoolean, Camera paramCamera)
  {
    // Takes the picture only when focusing succeeded. A failed focus takes nothing and is not
    // retried here.
    if (paramBoolean)
      this.activity.takePicture();
  }
}
