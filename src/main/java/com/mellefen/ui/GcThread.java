/*
 * Background thread, started by its own constructor, that forces garbage collection and walks the
 * owner's messageList. After a pause of up to six two-second sleeps, which shutdown ends early, it
 * calls System.gc. It then passes over the list repeatedly: each FileTransferTask2 with progress
 * up to 100 and no bitmap is queued through AppState.queueMessageItem, and a gc follows every
 * item. When a pass reaches the end of the list, the thread blocks on lock until notifyWaiter or
 * shutdown is called.
 */
package com.mellefen.ui;

import com.velvozo.protocol.FileTransferTask2;
import com.velvozo.protocol.LockObject;

public final class GcThread extends Thread {
    /**
     * Cleared by shutdown; run checks it between sleeps and between items, so the thread ends at
     * the next such check.
     */
    private boolean running;
    private AppState owner;
    private LockObject lock;
    /**
     * Set by notifyWaiter under lock and cleared by run after waking, so a notify that arrives
     * before run reaches wait still ends the next wait.
     */
    private boolean notified;
    
    public GcThread(final AppState controller) {
        lock = new LockObject();
        owner = controller;
        running = true;
        // start is the last step, so lock, owner and running are already set when run begins.
        start();
    }
    
    public final void notifyWaiter() {
        try {
            synchronized (lock) {
                notified = true;
                lock.notify();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public final void shutdown() {
        running = false;
        // Wakes a waiting run so it sees running false and returns instead of staying blocked.
        notifyWaiter();
    }
    
    @Override
    public final void run() {
        try {
            // Up to 12 seconds (6 × 2000 ms) before the first gc; shutdown cuts this short at the
            // next two-second check.
            for (int n = 0; n < 6; n++) {
                try {
                    sleep(2000L);
                }
                catch (Exception ex) {
                }
                if (!running) {
                    break;
                }
            }
            System.gc();
            try {
                sleep(2000L);
            }
            catch (Exception ex2) {
            }
            while (running) {
                int i = 0;
                while (true) {
                    // Each pass restarts at index 0 and reads the size on every step, so items
                    // added or removed during a pass change where it stops.
                    if (i < owner.messageList.size() && running) {
                        try {
                            final FileTransferTask2 fileTransferTask2 = (FileTransferTask2)owner.messageList.get(i);
                            // Items with progress above 100 are skipped without being queued.
                            if (fileTransferTask2.progress > 100) {
                                System.gc();
                                i++;
                                continue;
                            }
                            if (fileTransferTask2.bitmap == null) {
                                AppState.queueMessageItem(fileTransferTask2);
                            }
                            // While running, every remaining item ends here; the sleep below is
                            // reached only after shutdown.
                            if (running && fileTransferTask2.progress <= 100) {
                                System.gc();
                                i++;
                                continue;
                            }
                            sleep(2000L);
                        }
                        catch (Exception ex3) {
                            i++;
                            continue;
                        }
                    }
                    if (!running) {
                        return;
                    }
                    // all items handled: wait until notifyWaiter() is called
                    if (i == owner.messageList.size()) {
                        try {
                            synchronized (lock) {
                                if (!notified) {
                                    lock.wait();
                                }
                                notified = false;
                            }
                        }
                        catch (Exception ex4) {
                            ex4.printStackTrace();
                        }
                    }
                    // Leaving the inner loop starts a fresh pass from index 0 while running is
                    // still true.
                    break;
                }
            }
        }
        catch (Exception ex6) {}
    }
}
