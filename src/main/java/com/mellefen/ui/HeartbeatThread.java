/*
 * Background watchdog started by its own constructor. It wakes every interval, 10 s by default,
 * and outside the login screen it reports a network error once lastActiveTime is more than four
 * intervals old.
 */
package com.mellefen.ui;

public final class HeartbeatThread extends Thread {
    private AppState connection;
    private long interval;
    long lastActiveTime;
    boolean running;

    public HeartbeatThread(AppState sessionController) {
        connection = sessionController;
        running = true;
        interval = 10000L;
        lastActiveTime = System.currentTimeMillis();
        start();
    }

    /**
     * Takes seconds and stores milliseconds; for example, 15 becomes 15000.
     */
    public final void setInterval(long seconds) {
        interval = (1000L * seconds);
    }

    @Override
    public final void run() {
        while (true) {
            if (!running)
                return;
            try {
                sleep(interval);
                if (connection.currentScreen != "login") {
                    if (System.currentTimeMillis() - lastActiveTime <= 4L * interval)
                        continue;
                    connection.showNetworkError(1000, "1");
                    // Backdating by one interval spaces repeat errors four intervals apart: with
                    // 10 s, wakes at +10, +20 and +30 s see gaps of 20, 30 and 40 s, and +40 s
                    // sees 50 s and reports again.
                    lastActiveTime = (System.currentTimeMillis() - interval);
                    continue;
                }
                // On the login screen the timestamp is kept fresh, so leaving login does not raise
                // an error right away.
                lastActiveTime = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
