/*
 * Runs a consumer thread, started by the constructor, that encodes the PCM buffers the recorder
 * queues on host.pendingTasks. run waits on the host.sendLog monitor until a buffer is queued,
 * then encodeFrame takes the oldest one and encodes it. If the output fills exactly, it builds a
 * voice request stamped with the current time range and frame counter. The request is sent on the
 * secondary connection only while this user holds the active session. setTimeRange supplies the
 * start and end times, and stopThread ends the loop through an interrupt.
 */
package com.velvozo.audio;

import com.mellefen.ui.AppState;
import com.velvozo.config.Constants;
import com.velvozo.log.Logger;
import com.velvozo.protocol.NamedBytes;
import com.velvozo.protocol.ProtocolException;
import com.velvozo.protocol.VoiceDataReq;

public final class EncodeThread extends Thread {
    private boolean running = true;
    private boolean ready = true;
    private int frameCount = 0;
    private AppState host;
    private long startTime;
    private long endTime;

    public EncodeThread(AppState host) {
        this.host = host;
        this.startTime = 0;
        this.endTime = 0;
        start();
    }

    /**
     * Called only from run while sendLog is held, so the producer cannot add to the queue during
     * an encode.
     */
    private synchronized void encodeFrame() {
        try {
            if (this.host.pendingTasks.size() > 0) {
                System.currentTimeMillis();
                byte[] pcm = (byte[]) this.host.pendingTasks.removeFirst();
                // Room for five compressed frames, which is what one 1600-byte capture buffer
                // (five 320-byte PCM frames) produces.
                byte[] amr = new byte[Constants.intSteps[0] * 5];
                int encodedLen = this.host.audioEncoder.encode(pcm, amr, pcm.length);
                // A short result means at least one frame did not encode to full size; the whole
                // buffer is then dropped and the counter is not advanced.
                if (encodedLen > 0 && encodedLen == amr.length) {
                    AppState host = this.host;
                    long startTime = this.startTime;
                    long endTime = this.endTime;
                    int frameCount = this.frameCount;
                    NamedBytes namedBytes = new NamedBytes();
                    VoiceDataReq voiceReq = new VoiceDataReq();
                    try {
                        // voice data is only sent while the user holds the active session's floor
                        if (host.activeSession.getTimestamp() == host.userSession.contact.userId &&
                                host.secondaryConnection != null &&
                                host.secondaryConnection.isConnected()) {
                            namedBytes.label = String.valueOf(voiceReq.packet.sigType);
                            namedBytes.data = voiceReq.buildRequest(host.userSession.contact.userId, startTime, endTime, frameCount, amr, encodedLen);
                            AppState.appendRecordSized(amr, encodedLen);
                            host.secondaryConnection.send(namedBytes);
                        }
                    } catch (ProtocolException e) {
                        Logger.log(2, "ERROR", "doVoiceData exception = " + e.getMessage());
                        e.printStackTrace();
                    }
                    // The counter advances for every fully encoded buffer, including ones not sent
                    // because the floor or connection condition failed.
                    this.frameCount++;
                }
            }
        } catch (Exception e2) {
            Logger.log(6, "INFOR", "Recorder exception = " + e2.getMessage());
            e2.printStackTrace();
        }
    }

    /**
     * The interrupt wakes a pending wait, which throws InterruptedException; run catches it and
     * exits, so the flag alone is not enough while the thread is waiting.
     */
    public final void stopThread() {
        interrupt();
        this.running = false;
    }

    public final void setTimeRange(long start, long end) {
        this.startTime = start;
        this.endTime = end;
    }

    public final boolean isRunning() {
        return this.running && isAlive();
    }

    @Override
    public final void run() {
        try {
            while (this.running) {
                synchronized (this.host.sendLog) {
                    // This is an if, not a while, but encodeFrame checks the queue size again, so
                    // a wake-up with nothing queued just loops.
                    if (this.host.pendingTasks.size() == 0) {
                        this.host.sendLog.wait();
                    }
                    // Only one buffer is encoded per pass; if several are queued, the loop keeps
                    // going without waiting until the queue is empty.
                    encodeFrame();
                }
            }
        } catch (Exception e) {
            Logger.log(6, "INFOR", "Recorder exception = " + e.getMessage());
            e.printStackTrace();
        }
    }
}
