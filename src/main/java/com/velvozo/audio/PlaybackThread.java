/*
 * Runs a playback thread, started by the constructor, that drains host.voiceQueue through the
 * decoder into host.audioTrack. Each pass holds the host.historyLog monitor. In call mode 1 it
 * only pauses the track. Otherwise, when the queue is empty and playback is paused, it stops a
 * playing track and waits for a notify on historyLog. It then restarts a paused or stopped track
 * and plays one entry through playNext. pause and resumePlayback toggle a flag that decides
 * whether decoded audio reaches the track.
 */
package com.velvozo.audio;

import com.mellefen.ui.AppState;
import com.velvozo.config.Constants;
import com.velvozo.log.Logger;

public final class PlaybackThread extends Thread {
    private boolean running = true;
    private boolean paused = true;
    private AppState host;

    public PlaybackThread(AppState host) {
        this.host = host;
        start();
    }

    private synchronized void playNext() {
        try {
            if (this.host.voiceQueue.size() > 0) {
                // The entry is taken off before decoding, so one the decoder rejects is dropped and
                // not retried. While paused, decoded audio is discarded, so the queue still drains.
                byte[] amr = (byte[]) this.host.voiceQueue.remove(0);
                // Sized at 160 samples per whole compressed frame; an entry of three frames gives
                // a 480-sample array.
                short[] pcm = new short[(amr.length / Constants.intSteps[0]) * 160];
                this.host.audioDecoder.decode(amr, pcm, amr.length);
                if (this.host.audioTrack != null && !this.paused) {
                    // The whole array is written, whatever count decode returned.
                    this.host.audioTrack.write(pcm, 0, pcm.length);
                }
            }
        } catch (Exception e) {
            Logger.log(6, "INFOR", "Recorder exception = " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The interrupt breaks the historyLog wait with an exception that run catches, which ends the
     * loop.
     */
    public final void stopThread() {
        interrupt();
        this.running = false;
    }

    public final boolean isRunning() {
        return this.running && isAlive();
    }

    public final void resumePlayback() {
        this.paused = false;
    }

    public final void pause() {
        this.paused = true;
    }

    @Override
    public final void run() {
        try {
            while (this.running) {
                synchronized (this.host.historyLog) {
                    // In this mode the loop never waits or dequeues; it keeps repeating until the
                    // mode changes or the thread is stopped.
                    if (AppState.callMode == 1) {
                        if (this.host.audioTrack != null) {
                            this.host.audioTrack.pause();
                        }
                    } else {
                        // Waits only when the queue is empty and playback is paused; when resumed
                        // with an empty queue, the loop keeps cycling without waiting.
                        if (this.host.voiceQueue.size() == 0 && this.paused) {
                            if (!(this.host.audioTrack == null || this.host.audioTrack.getPlayState() != 3)) {
                                if (this.paused) {
                                    this.host.audioTrack.stop();
                                } else {
                                    this.host.audioTrack.pause();
                                }
                            }
                            // wait releases historyLog, so whatever fills voiceQueue must notify
                            // on that same monitor to wake this thread.
                            this.host.historyLog.wait();
                        }
                        // AudioTrack play states are 1 stopped, 2 paused, and 3 playing, so this
                        // restarts any track that is not already playing.
                        if (!(this.host.audioTrack == null ||
                                (this.host.audioTrack.getPlayState() != 2 && this.host.audioTrack.getPlayState() != 1))) {
                            this.host.audioTrack.play();
                        }
                        playNext();
                    }
                }
            }
        } catch (Exception e) {
            Logger.log(6, "INFOR", "Recorder exception = " + e.getMessage());
            e.printStackTrace();
        }
    }
}
