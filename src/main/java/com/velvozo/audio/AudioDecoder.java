/*
 * Wraps a native decoder handle that turns a buffer of fixed-size compressed frames into 16-bit
 * samples. The handle is created while the fields are initialized, set up in the constructor, used
 * by decode, and freed by close. decode cuts the input into frames of Constants.intSteps[0] bytes,
 * decodes each into a 160-sample scratch array, and appends the samples it gets back to the
 * caller's output. Once close has run the handle is zero and decode throws.
 */
package com.velvozo.audio;

import com.velvozo.config.Constants;
import com.velvozo.log.Logger;

public final class AudioDecoder
{
  private int lastDecoded = 0;
  private int totalDecoded = 0;
  /**
   * Runs before the constructor body, so the constructor's initialize call gets a handle that
   * already exists; zero means closed.
   */
  private int handle = AudioDecoderNew(0);

  static
  {
    try
    {
      System.loadLibrary("Codec_jni");
    }
    catch (UnsatisfiedLinkError e)
    {
      Logger.log(6, "INFOR", "----- load<AmrEncoder_jni>Library UnsatisfiedLinkError");
      e.printStackTrace();
    }
  }

  private static native int AudioDecoderDecode(int handle, byte[] input, int inputLen, short[] output, int outputOffset);

  private static native int AudioDecoderNew(int flags);

  private static native void AudioDecoderInitialize(int handle);

  private static native void AudioDecoderCleanup(int handle);

  private static native void AudioDecoderDelete(int handle);

  public AudioDecoder()
  {
    Logger.log(6, "INFOR", "do AmrDecoderNew() : mGad = " + this.handle);
    AudioDecoderInitialize(this.handle);
    Logger.log(6, "INFOR", "do AmrDecoderInitialize()");
  }

  public final int decode(byte[] amrBuffer, short[] pcmBuffer, int amrSize)
  {
    int dataLen = Constants.intSteps[0];
    if (this.handle == 0)
    {
      throw new IllegalStateException("not open");
    }
    this.totalDecoded = 0;
    this.lastDecoded = 0;
    byte[] frame = new byte[dataLen];
    short[] samples = new short[160];
    // Only whole frames are decoded; with a frame length of N, an amrSize of 3N+5 decodes three
    // frames and ignores the last five bytes.
    int totalLen = amrSize / dataLen;
    for (int i = 0; i < totalLen; i++)
    {
      System.arraycopy(amrBuffer, i * dataLen, frame, 0, dataLen);
      this.lastDecoded = AudioDecoderDecode(this.handle, frame, dataLen, samples, 0);
      // pcmBuffer must have room for the combined native return counts, which can be up to 160 per
      // frame.
      System.arraycopy(samples, 0, pcmBuffer, 0 + this.totalDecoded, this.lastDecoded);
      this.totalDecoded += this.lastDecoded;
    }
    return this.totalDecoded;
  }

  /**
   * Cleanup and delete are nested in finally blocks, so the handle is still zeroed if a native
   * call throws; a second close does nothing.
   */
  public final void close()
  {
    try
    {
      if (this.handle != 0)
      {
        AudioDecoderCleanup(this.handle);
      }
    }
    finally
    {
      try
      {
        if (this.handle != 0)
        {
          AudioDecoderDelete(this.handle);
        }
      }
      finally
      {
        this.handle = 0;
      }
    }
  }
}
