/*
 * Click listener for LargePicActivity that calls goBack only for the title_left view and ignores
 * clicks on any other view.
 */
package com.mellefen.ui;

import android.view.View;

final class LargePicClickListener
  implements View.OnClickListener
{
  private LargePicActivity activity;

  LargePicClickListener(LargePicActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(View view)
  {
    switch (view.getId())
    {
    case R.id.title_left:
        this.activity.goBack();
        return;
    }
  }
}
