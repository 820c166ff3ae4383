package com.mellefen.ui;

import android.view.View;

/**
 * Forwards every click to the owning LinkManForMul's onConnected.
 */
final class LinkManForMulClickListener
  implements View.OnClickListener
{
  private LinkManForMul linkManForMul;

  LinkManForMulClickListener(LinkManForMul paramLinkManForMul)
  {
    this.linkManForMul = paramLinkManForMul;
  }

  public final void onClick(View paramView)
  {
    this.linkManForMul.onConnected();
  }
}
