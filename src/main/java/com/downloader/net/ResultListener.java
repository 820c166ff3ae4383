/*
 * Receives a request's result or error text with an int code.
 */
package com.downloader.net;

public interface ResultListener {
    void onResult(String data, int size);
}
