package com.downloader.net;

import com.velvozo.protocol.Packet;

/**
 * Receives what a TcpSender reads. Calls come from the sender's own thread.
 */
public interface SocketListener {
    /**
     * One whole packet, header included; pkt is its parsed header.
     */
    void onResponse(Packet pkt, byte[] data);

    /**
     * 1 the connect failed, 3 the connection broke while reading, 4 a send failed.
     */
    void onError(int type);
}
