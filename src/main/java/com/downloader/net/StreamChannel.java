package com.downloader.net;

/**
 * Receives the body of an HTTP download from a StreamDownloader, chunk by chunk.
 */
public interface StreamChannel {
    /**
     * length bytes of data are chunk number chunkNo of total bytes; token identifies the download.
     */
    int readWithTimeout(byte[] data, int length, int total, int chunkNo, long token);

    /**
     * Called once when the download ends, true when the whole body arrived.
     */
    void setBlocking(boolean success);
}
