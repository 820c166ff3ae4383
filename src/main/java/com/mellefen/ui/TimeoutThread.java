/*
 * Self-starting countdown thread that, while LoginActivity.reconnectCountdown stays positive and
 * stop is not requested, posts a what 1/10106 tick about once a second. When the countdown ends
 * without a stop request, it marks itself stopped and posts 10104 once.
 */
package com.mellefen.ui;

public final class TimeoutThread extends Thread {
    private int seconds;
    private AppState handler;
    public boolean stopped;

    public TimeoutThread(AppState appState, long timeout) {
        handler = appState;
        seconds = (int) (timeout / 1000L);
        stopped = false;
        start();
    }

    @Override
    public final void run() {
        try {
            // The loop never lowers the countdown itself; LoginHandler does that on each 10106
            // tick. A countdown already at 0 skips straight to 10104.
            while (LoginActivity.reconnectCountdown > 0 && !stopped) {
                sleep(1000L);
                if (!stopped) {
                    AppState.postUiMessage(AppState.newMessage(1, 10106, 0, null));
                }
            }

            if (!stopped) {
                stopped = true;
                if (LoginActivity.reconnectCountdown <= 0) {
                    AppState.postUiMessage(AppState.newMessage(1, 10104, 0, null));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
