package com.downloader.net;

import com.mellefen.ui.AppState;
import com.velvozo.log.Logger;
import com.velvozo.protocol.HeartBeatReq;
import com.velvozo.protocol.NamedBytes;

/**
 * The TCP heartbeat: sends HeartBeatReq (9031) on the main connection every interval seconds, the
 * hbTime of the login reply. The server answers 9032.
 */
public final class HeartbeatThread2 extends Thread {
    private AppState hub;
    private int interval;
    private boolean running;

    public HeartbeatThread2(AppState hub, int interval) {
        this.hub = hub;
        // hbTime must be above 0; 20 is the session's default.
        this.interval = interval > 0 ? interval : 20;
        running = true;
    }

    public final void stopTimer() {
        running = false;
        interrupt();
    }

    public final void run() {
        HeartBeatReq request = new HeartBeatReq();
        while (running) {
            try {
                sleep(interval * 1000L);
                TcpSender connection = hub.serverConnection;
                if (running && connection != null && connection.isConnected()) {
                    NamedBytes item = new NamedBytes();
                    item.label = String.valueOf(request.packet.sigType);
                    item.data = request.buildRequest(hub.userSession.contact.userId);
                    connection.enqueue(item);
                }
            } catch (InterruptedException ex) {
            } catch (Exception ex) {
                Logger.log(1, "ERROR", "doHeartBeat exception = " + ex.getMessage());
            }
        }
    }
}
