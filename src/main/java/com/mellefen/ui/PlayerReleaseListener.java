/*
 * Releases a MediaPlayer as soon as playback completes, so that instance cannot be started again
 * afterwards.
 */
package com.mellefen.ui;

import android.media.MediaPlayer;

final class PlayerReleaseListener
  implements MediaPlayer.OnCompletionListener
{
  PlayerReleaseListener(BroadCastGet broadcast)
  {
    this.broadcast = broadcast;
  }

  public final void onCompletion(MediaPlayer player)
  {
    player.release();
  }

  private BroadCastGet broadcast;
}
