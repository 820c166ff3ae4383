/*
 * Click handler that forwards every click to the LinkManForMul activity's onConnected.
 */
package com.mellefen.ui;

import android.view.View;

final class LinkManForMulClickListener
  implements View.OnClickListener
{
  private LinkManForMul linkManForMul;

  LinkManForMulClickListener(LinkManForMul activity)
  {
    this.linkManForMul = activity;
  }

  public final void onClick(View view)
  {
    this.linkManForMul.onConnected();
  }
}
