/*
 * Maps a prompt type to feedback: 0 plays the last 4000 ms of the wakeup sound, 3 plays the last
 * 1000 ms, 1 vibrates for 1000 ms, 4 vibrates for 100 ms, and any other type does nothing.
 */
package com.velvozo.audio;

import com.mellefen.ui.PocApp;

public final class PromptDispatcher
{
  public static void dispatch(PocApp app, int type, int prefVolume)
  {
    if (type == 0)
      WakeupPlayer.rewindAndPlay(4000, prefVolume);
    else if (type == 1)
      app.vibrate(1000);
    else if (type == 3)
      WakeupPlayer.rewindAndPlay(1000, prefVolume);
    else if (type == 4)
      app.vibrate(100);
  }
}
