package com.downloader.net;

import com.mellefen.ui.AppState;
import com.velvozo.protocol.GroupAddUserResponse;

/**
 * Shows a server notice (9127): dialog 124 appears notice.times times, notice.interval seconds
 * apart, and at least once. The thread starts inside the constructor.
 */
public final class HeartbeatThread3 extends Thread {
    private boolean running;
    public GroupAddUserResponse notice;

    public HeartbeatThread3(AppState hub, GroupAddUserResponse notice) {
        this.notice = notice;
        running = true;
        start();
    }

    public final void shutdown() {
        running = false;
        interrupt();
    }

    public final void run() {
        for (int i = 0; running && (i == 0 || i < notice.times); i++) {
            try {
                if (i > 0) {
                    sleep(Math.max(notice.interval, 1) * 1000L);
                }
                if (running) {
                    AppState.postUiMessage(AppState.newMessage(2, 124, 0, notice));
                }
            } catch (Exception ex) {
            }
        }
    }
}
