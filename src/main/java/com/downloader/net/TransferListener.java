/*
 * Send and receive callbacks, each taking a long total and an int size.
 */
package com.downloader.net;

public interface TransferListener {
    void onSent(long total, int size);
    void onReceived(long total, int size);
}
