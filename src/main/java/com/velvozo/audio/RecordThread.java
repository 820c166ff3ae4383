/*
 * Runs a producer thread, started by the constructor, that captures 8000 Hz 16-bit PCM in
 * 1600-byte reads. While not paused, each read is cloned and appended to host.pendingTasks under
 * the host.sendLog monitor, with a notify for the encoder thread. The thread starts paused, so
 * audio is read and thrown away until resumeCapture is called. When the loop ends, the recorder is
 * released and finished becomes true.
 */
package com.velvozo.audio;

import android.media.AudioRecord;

import com.mellefen.ui.AppState;
import com.velvozo.log.Logger;

public final class RecordThread extends Thread
{
  private byte[] buffer;
  private int bufferSize;
  private boolean finished;
  private boolean paused = true;
  private AudioRecord recorder;
  private boolean running = true;
  private AppState host;

  public RecordThread(AppState host)
  {
    this.host = host;
    initRecorder();
    start();
  }

  private void initRecorder()
  {
    if (this.recorder == null)
    {
      this.finished = false;
      // The buffer is raised to at least 3200 bytes, enough for two of the 1600-byte reads the
      // loop makes.
      this.bufferSize = AudioRecord.getMinBufferSize(8000, 2, 2);
      if (this.bufferSize < 3200)
        this.bufferSize = 3200;
      this.recorder = new AudioRecord(1, 8000, 2, 2, this.bufferSize);
    }
  }

  public RecordThread(AppState host, byte flag)
  {
    this.host = host;
    initRecorder();
    start();
  }

  public final boolean isFinished()
  {
    return this.finished;
  }

  public final void stopThread()
  {
    interrupt();
    this.running = false;
  }

  private void releaseRecorder()
  {
    try
    {
      if (this.recorder != null)
      {
        if (this.recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
          this.recorder.stop();
        this.recorder.release();
      }
      this.recorder = null;
      this.buffer = null;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    System.out.println("----------- do clearRecorder");
  }

  public final boolean isPaused()
  {
    return this.paused;
  }

  /**
   * Clears queued PCM and notices and zeroes the read buffer, so no audio from before the resume
   * reaches the encoder.
   */
  public final void resumeCapture()
  {
    this.paused = false;
    if (this.host.pendingTasks != null)
    {
      this.host.pendingTasks.clear();
    }
    if (this.host.pendingNotices != null)
    {
      this.host.pendingNotices.clear();
    }
    if (this.buffer != null)
    {
      byte[] data = this.buffer;
      for (int i = 0; i < data.length; i++)
        data[i] = 0;
    }
  }

  public final void pause()
  {
    // reads and discards two buffers of pending audio
    byte[] discard = new byte[1600];
    for (int i = 0; i < 2; i++)
    {
      // Allocates the buffer here in case pause runs before run has allocated it.
      if (this.buffer == null)
        this.buffer = new byte[1600];
      if ((this.recorder != null) && (this.recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING))
        this.recorder.read(discard, 0, 1600);
    }
    this.paused = true;
  }

  public final boolean isRunning()
  {
    return (this.running) && (isAlive());
  }

  @Override
  public final void run()
  {
    if (this.buffer == null)
      this.buffer = new byte[1600];
    try
    {
      // Must come before the loop, which reads only while the recorder reports the recording
      // state.
      this.recorder.startRecording();
      while (this.running)
        if ((this.recorder != null) && (this.recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING))
        {
          // A negative return is an error code; the check below queues only positive reads.
          int i = this.recorder.read(this.buffer, 0, 1600);
          if ((!this.paused) && (i > 0))
          {
            // Cloned because this.buffer is reused by the next read, which would otherwise
            // overwrite queued data.
            byte[] frame = (byte[])this.buffer.clone();
            synchronized (this.host.sendLog)
            {
              this.host.pendingTasks.add(frame);
              // Notifying while holding sendLog matches the encoder thread's wait on the same
              // monitor.
              this.host.sendLog.notify();
            }
          }
        }
    }
    catch (Exception e)
    {
      Logger.log(6, "INFOR", "Recorder exception = " + e.getMessage());
      e.printStackTrace();
    }
    finally
    {
      releaseRecorder();
    }
    // Set after the recorder is released, so when isFinished returns true the recorder is gone.
    this.finished = true;
  }
}
