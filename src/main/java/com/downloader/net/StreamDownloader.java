package com.downloader.net;

import com.velvozo.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A plain HTTP GET whose body goes to a StreamChannel chunk by chunk, each with the content length
 * and its number. At the end the channel gets setBlocking(true when the whole body arrived) and
 * the callback, if any, its result code; after cancel only the callback is told.
 */
public final class StreamDownloader extends Thread {
    private String url;
    private StreamChannel channel;
    private ProgressCallback callback;
    private int index;
    private long token;
    private HttpURLConnection connection;
    private boolean cancelled;

    public StreamDownloader(String url, StreamChannel channel, ProgressCallback callback, int index, long token) {
        this.url = url;
        this.channel = channel;
        this.callback = callback;
        this.index = index;
        this.token = token;
    }

    public final synchronized void cancel() {
        cancelled = true;
        if (connection != null) {
            connection.disconnect();
        }
    }

    private synchronized boolean isCancelled() {
        return cancelled;
    }

    public final void run() {
        int code = -1;
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            synchronized (this) {
                connection = con;
            }
            con.setConnectTimeout(10000);
            con.setReadTimeout(30000);
            int status = con.getResponseCode();
            if (status / 100 != 2) {
                code = status;
            } else {
                int total = con.getContentLength();
                InputStream in = con.getInputStream();
                byte[] buffer = new byte[2048];
                int received = 0;
                int chunkNo = 0;
                int n;
                code = 0;
                try {
                    while (!isCancelled() && (n = in.read(buffer)) != -1) {
                        if (channel.readWithTimeout(buffer, n, total, chunkNo, token) != 0) {
                            code = -1;
                            break;
                        }
                        received += n;
                        chunkNo++;
                    }
                } finally {
                    in.close();
                }
                if (code == 0 && (isCancelled() || (total >= 0 && received != total))) {
                    code = -100;
                }
            }
        } catch (IOException ex) {
            code = -100;
            Logger.log(2, "INFOR", "StreamDownloader(" + index + ") " + url + " exception = " + ex.getMessage());
        } catch (Exception ex) {
            code = -1;
            Logger.log(2, "INFOR", "StreamDownloader(" + index + ") " + url + " exception = " + ex.getMessage());
        }
        if (!isCancelled()) {
            channel.setBlocking(code == 0);
        }
        if (callback != null) {
            callback.onCallback(code, token);
        }
    }
}
