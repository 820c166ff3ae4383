/*
 * Wraps a native encoder handle that turns 16-bit PCM bytes into compressed frames, mirroring the
 * decoder's lifecycle. The handle is created when the fields are initialized, set up in the
 * constructor, used by encode, and freed by close. encode cuts the input into 320-byte frames,
 * encodes each in place, and appends the returned number of bytes to the output.
 */
package com.velvozo.audio;

import com.velvozo.log.Logger;

public final class AudioEncoder
{
  private int lastEncoded = 0;
  private int totalEncoded = 0;
  private int handle = AudioEncoderNew(0);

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

  private static native int AudioEncoderEncode(int handle, byte[] input, int inputLen, byte[] output, int outputOffset);

  private static native int AudioEncoderNew(int flags);

  private static native void AudioEncoderInitialize(int handle);

  private static native void AudioEncoderCleanup(int handle);

  private static native void AudioEncoderDelete(int handle);

  public AudioEncoder()
  {
    Logger.log(6, "INFOR", "do AmrEncoderNew() : mGae = " + this.handle);
    AudioEncoderInitialize(this.handle);
    Logger.log(6, "INFOR", "do AmrEncoderInitialize()");
  }

  public final int encode(byte[] pcmBuffer, byte[] amrBuffer, int pcmSize)
  {
    // 320 bytes are 160 16-bit samples, which matches the 160-sample frames the decoder produces.
    int dataLen = 320;
    if (this.handle == 0)
    {
      throw new IllegalStateException("not open");
    }
    this.totalEncoded = 0;
    this.lastEncoded = 0;
    byte[] frame = new byte[dataLen];
    // A trailing partial frame is not encoded; 1600 bytes give exactly five frames, but 1700 would
    // also give five and ignore 100 bytes.
    int totalLen = pcmSize / dataLen;
    for (int i = 0; i < totalLen; i++)
    {
      System.arraycopy(pcmBuffer, i * dataLen, frame, 0, dataLen);
      // the native encoder works in place on the same buffer
      this.lastEncoded = AudioEncoderEncode(this.handle, frame, 0, frame, 0);
      // The returned length is the count of compressed bytes left at the front of frame; amrBuffer
      // must hold the sum of all of them.
      System.arraycopy(frame, 0, amrBuffer, 0 + this.totalEncoded, this.lastEncoded);
      this.totalEncoded += this.lastEncoded;
    }
    return this.totalEncoded;
  }

  /**
   * The nested finally blocks zero the handle even if cleanup or delete throws, so a repeated
   * close is harmless.
   */
  public final void close()
  {
    try
    {
      if (this.handle != 0)
      {
        AudioEncoderCleanup(this.handle);
      }
    }
    finally
    {
      try
      {
        if (this.handle != 0)
        {
          AudioEncoderDelete(this.handle);
        }
      }
      finally
      {
        this.handle = 0;
      }
    }
  }
}
