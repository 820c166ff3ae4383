package com.downloader.net;

import com.mellefen.ui.AppState;
import com.velvozo.config.Constants;
import com.velvozo.util.ByteUtil;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;

/**
 * Plays a recorded voice message. The file holds blocks of a u32 length and that many AMR bytes,
 * as AppState.appendRecordSized writes them; each block goes to the playback queue at the pace it
 * was spoken (13 bytes a 20 ms frame). The thread starts inside the constructor; at the end of the
 * file it closes itself through AppState.closeFileTransfer.
 */
public final class FilePacketReader extends Thread {
    private AppState hub;
    private String path;
    private boolean running;

    public FilePacketReader(AppState hub, String path) {
        this.hub = hub;
        this.path = path;
        running = true;
        start();
    }

    public final String getPath() {
        return path;
    }

    public final boolean matchesPath(String other) {
        return path.equals(other);
    }

    public final void halt() {
        running = false;
        interrupt();
    }

    public final void run() {
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(path));
            byte[] lengthBytes = new byte[4];
            while (running) {
                try {
                    in.readFully(lengthBytes);
                } catch (EOFException ex) {
                    break;
                }
                int length = (int) ByteUtil.readUnsignedInt(lengthBytes, 0);
                byte[] amr = new byte[length];
                in.readFully(amr);
                synchronized (hub.historyLog) {
                    hub.voiceQueue.add(amr);
                    hub.historyLog.notifyAll();
                }
                sleep(length / Constants.intSteps[0] * 20L);
            }
        } catch (Exception ex) {
        }
        try {
            if (in != null) {
                in.close();
            }
            if (running && hub.fileTransfer == this) {
                hub.closeFileTransfer();
            }
        } catch (Exception ex) {
        }
    }
}
