package com.downloader.net;

import com.mellefen.ui.AppState;

/**
 * Made by AppState, which keeps it and calls nothing on it.
 */
public final class ResponseHandler {
    private AppState hub;

    public ResponseHandler(AppState hub) {
        this.hub = hub;
    }
}
