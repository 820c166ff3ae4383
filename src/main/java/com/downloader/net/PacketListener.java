/*
 * Receives each parsed packet with a buffer holding its bytes.
 */
package com.downloader.net;

import com.velvozo.protocol.Packet;

public interface PacketListener {
    void onPacket(Packet pkt, byte[] data);
}
