/*
 * Keeps one static MediaPlayer for a wakeup sound that the constructor copies from a raw resource
 * to a file on external storage. prepare creates or resets the player, loads that file, and
 * records its duration. rewindAndPlay seeks to the duration minus a tail length and starts,
 * rebuilding the player when it is missing or fails. release frees an existing player, or prepares
 * one if there is none. The static volume is scaled by a level passed by the caller.
 */
package com.velvozo.audio;

import android.content.Context;
import android.media.MediaPlayer;

import com.mellefen.ui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class WakeupPlayer
{
  private static int duration = 0;
  private static MediaPlayer player = null;
  public static long volume;

  /**
   * Acts as a toggle: with a player present it frees it, and with none it prepares a new one.
   */
  public static void release(int volumeLevel)
  {
    if (player != null)
    {
      player.release();
      player = null;
    }
    else
    {
      prepare(volumeLevel);
    }
  }

  public WakeupPlayer(Context context)
  {
    duration = 0;
    try
    {
      File file = new File("/sdcard/wakeup.mp3");
      if (file.exists())
        file.delete();
      file = new File("/sdcard/wakeup.mp3");
      FileOutputStream output = new FileOutputStream(file);
      InputStream input = context.getResources().openRawResource(R.raw.wakeup);
      int i = input.available();
      byte[] data = new byte[i];
      input.read(data);
      input.close();
      output.write(data);
      output.flush();
      output.close();
    }
    catch (Exception e)
    {
    }
    prepare(2);
  }

  private static void prepare(int prefVolume)
  {
    if (player == null)
    {
      player = new MediaPlayer();
    }
    try
    {
      // Integer arithmetic, so a volume of 3 at level 2 gives 6 / 4 = 1.
      long l = volume * prefVolume / 4L;
      player.setVolume(l, l);
      player.reset();
      player.setDataSource("/sdcard/wakeup.mp3");
      player.prepare();
      duration = player.getDuration();
    }
    catch (Exception e)
    {
      // On failure the player is nulled, so a later rewindAndPlay or release builds it again.
      player.release();
      player = null;
    }
  }

  // plays the last tailMs milliseconds of the sound
  public static void rewindAndPlay(int tailMs, int volumeLevel)
  {
    if (player != null)
    {
      try
      {
        int i = duration;
        // For example, a 5000 ms sound with a 4000 ms tail starts at 1000 ms; a tail longer than
        // the sound starts at 0.
        int j = i - tailMs;
        if (j < 0)
          j = 0;
        // A stopped MediaPlayer has to be prepared again before it can seek and start, so the
        // sound can be replayed from any state.
        player.stop();
        player.prepare();
        player.seekTo(j);
        player.start();
      }
      catch (Exception e)
      {
        // The player is rebuilt but not started, so this request plays nothing.
        player = null;
        prepare(volumeLevel);
      }
    }
    else
    {
      prepare(volumeLevel);
      try
      {
        int k = duration;
        int m = k - tailMs;
        if (m < 0)
          m = 0;
        // If prepare left player null, this throws NullPointerException, and the catch below tries
        // to prepare once more.
        player.stop();
        player.prepare();
        player.seekTo(m);
        player.start();
      }
      catch (Exception e)
      {
        player = null;
        prepare(volumeLevel);
      }
    }
  }

}
