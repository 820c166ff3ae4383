package com.downloader.net;

/**
 * Result of a StreamDownloader: 0 done, -100 the connection broke, otherwise the HTTP status or
 * -1. token identifies the download.
 */
public interface ProgressCallback {
    int onCallback(int responseCode, long token);
}
