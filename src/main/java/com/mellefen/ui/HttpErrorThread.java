/*
 * Thread, started by its constructor, that checks every five seconds whether the owner's
 * netErrorDialog is 1 and, if so, posts a status event with code 0. If the no-network dialog
 * already belongs to the current activity, the thread ends. A dialog left on another activity is
 * dropped before the event is posted.
 */
package com.mellefen.ui;

 public final class HttpErrorThread extends Thread {
    private AppState owner;
    
    public HttpErrorThread(final AppState controller) {
        owner = controller;
        start();
    }
    
    @Override
    public final void run() {
        while (true) {
            try {
                while (true) {
                    if (owner.netErrorDialog == 1) {
                        if (DialogFactory.noNetDialog != null) {
                            // the no-network dialog is already shown on the current screen
                            if (DialogFactory.noNetActivity == AppState.currentActivity) {
                                return;
                            }
                            DialogFactory.noNetDialog = null;
                        }
                        AppState.postStatusEvent(0, "HttpErrRunnable");
                    }
                    Thread.sleep(5000L);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
