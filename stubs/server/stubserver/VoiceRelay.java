// Stand-in for the service's UDP voice relay: part of the stub server (see StubServer.java).
package stubserver;

import stubserver.StubServer.Session;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The UDP voice relay: learns each user's endpoint from the 9108 heartbeat and
 * from 9027 voice packets, and forwards each 9027 of the floor holder, unchanged, to the other
 * members of the session, from this same socket.
 */
final class VoiceRelay implements Runnable {
    private final StubServer s;
    private final DatagramSocket socket;
    /** Guarded by the server's monitor. */
    private final Map<Long, SocketAddress> endpoints = new HashMap<>();

    VoiceRelay(StubServer server, InetAddress addr, int port) throws IOException {
        this.s = server;
        socket = new DatagramSocket(new InetSocketAddress(addr, port));
        Thread t = new Thread(this, "stub-udp");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    void close() {
        socket.close();
    }

    @Override
    public void run() {
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            DatagramPacket dp = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(dp);
            } catch (IOException e) {
                return;
            }
            byte[] data = Arrays.copyOf(dp.getData(), dp.getLength());
            for (int beg = 0, len; beg + Wire.HEADER <= data.length; beg += len) {
                len = Wire.u16(data, beg);
                if (len < Wire.HEADER || beg + len > data.length) {
                    break;
                }
                byte[] p = Arrays.copyOfRange(data, beg, beg + len);
                synchronized (s) {
                    endpoints.put(Wire.userId(p), dp.getSocketAddress());
                    if (Wire.sig(p) == 9027) {
                        relay(Wire.userId(p), p);
                    }
                }
            }
        }
    }

    private void relay(long speaker, byte[] p) {
        for (Session ss : s.sessions.values()) {
            if (ss.talker != speaker || !ss.joined.contains(speaker)) {
                continue;
            }
            for (long id : ss.joined) {
                SocketAddress to = endpoints.get(id);
                if (id != speaker && to != null) {
                    try {
                        socket.send(new DatagramPacket(p, p.length, to));
                    } catch (IOException e) {
                        // the listener is gone; its next packet refreshes the endpoint
                    }
                }
            }
        }
    }
}
