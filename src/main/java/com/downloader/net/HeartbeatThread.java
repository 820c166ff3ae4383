/*
 * Posts heartbeat message 10103 with text "1" from its own thread, which the constructor starts;
 * shutdown clears the volatile flag, and the loop then ends after its current one-second sleep.
 */
package com.downloader.net;

import com.mellefen.ui.AppState;

public final class HeartbeatThread extends Thread {
    private AppState hub;
    private volatile boolean running;
    private int interval;
    private int counter;

    private static String user;

    public HeartbeatThread(AppState hub, int interval) {
        this.hub = hub;
        user = "";

        running = true;
        this.interval = interval;
        this.counter = 0;
        start();
    }

    public final void shutdown() {
        running = false;
    }

    public final void run() {
        while (running) {
            try {
                if (counter == 0) {
                    String hb_cmd = "1";
                    AppState.postUiMessage(AppState.newMessage(1, 10103, 0, hb_cmd));
                }
                // counter cycles 0..interval, one step per second, so a post goes out every
                // interval+1 seconds: with interval 5, posts come at ticks 0, 6 and 12; with
                // interval 0 or less, every tick posts.
                if (counter < interval) {
                    counter++;
                } else if (counter == interval) {
                    counter = 0;
                }

                sleep(1000);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
