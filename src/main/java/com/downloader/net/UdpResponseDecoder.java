package com.downloader.net;

import android.os.Message;

import com.mellefen.ui.AppState;
import com.velvozo.log.Logger;
import com.velvozo.protocol.Packet;
import com.velvozo.protocol.VoiceFrame;
import com.velvozo.util.ByteUtil;

/**
 * Turns the packets of the UDP link into work for the client. A voice packet 9027 (header, fromId
 * u32, toId u32, seq u16, frameType u8, then AMR frames up to dataLen) puts its AMR bytes on the
 * playback queue, wakes the player, which waits on historyLog, and is added to the voice record
 * of the session.
 */
public final class UdpResponseDecoder {
    /**
     * data may be longer than the packet and is reused by the caller, so only a copy of the
     * payload is kept. Nothing is posted to the screens, so the result is always null.
     */
    public static Message dispatch(AppState c, final Packet p, final byte[] data) {
        try {
            if (data != null && p.sigType == 9027) {
                VoiceFrame vf = new VoiceFrame();
                int offset = Packet.headerLength;
                vf.header = p;
                vf.fromId = ByteUtil.readUnsignedInt(data, offset);
                vf.toId = ByteUtil.readUnsignedInt(data, offset + 4);
                vf.seqNo = ByteUtil.readUnsignedShort(data, offset + 8);
                vf.frameType = data[offset + 10];
                int len = p.dataLen - (offset + 11);
                if (len > 0 && c.voiceQueue != null) {
                    vf.payload = new byte[len];
                    ByteUtil.copyBytes(data, vf.payload, offset + 11, 0, len);
                    synchronized (c.historyLog) {
                        c.voiceQueue.add(vf.payload);
                        c.historyLog.notifyAll();
                    }
                    AppState.appendRecord(vf.payload);
                }
            }
        } catch (Exception e) {
            Logger.log(1, "INFOR", "udp dispatch exception = " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }
}
