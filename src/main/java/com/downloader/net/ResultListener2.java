package com.downloader.net;

/**
 * Told by a FileTransferTask2 when its download ends (onResult) and each time a part of it is
 * written to the file (onFinish).
 */
public interface ResultListener2 {
    int onResult(int index, String fileName);

    void onFinish();
}
