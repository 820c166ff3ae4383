// Stand-in for the service's file server: part of the stub server (see StubServer.java).
package stubserver;

import stubserver.StubServer.Group;
import stubserver.StubServer.Offer;
import stubserver.StubServer.StoredFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The file server: login 9061/9062, upload by size and MD5 (9201/9202,
 * 9203/9204) with resume, and 9207/9208, which offers a finished file to its recipients by a
 * 9081 on their main connection (kept for them while offline). Files are served over HTTP.
 */
final class FileService implements Runnable {
    static final int MAX_SIZE = 64 << 20;

    private final StubServer s;
    private final ServerSocket socket;

    FileService(StubServer server, InetAddress addr, int port) throws IOException {
        this.s = server;
        socket = new ServerSocket(port, 50, addr);
        Thread t = new Thread(this, "stub-file");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    @Override
    public void run() {
        try {
            while (true) {
                Socket c = socket.accept();
                Thread t = new Thread(() -> serve(c), "stub-file-conn");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            // closed by stop()
        }
    }

    private void serve(Socket c) {
        long user = 0;
        try (Socket conn = c) {
            InputStream in = conn.getInputStream();
            OutputStream out = conn.getOutputStream();
            for (byte[] p = Wire.read(in); p != null; p = Wire.read(in)) {
                List<byte[]> replies = new ArrayList<>();
                synchronized (s) {
                    if (Wire.sig(p) == 9061) {
                        boolean known = s.accounts.containsKey(Wire.userId(p));
                        user = known ? Wire.userId(p) : 0;
                        replies.add(new Wire.Out(9062).u16(known ? 0 : 6361).build());
                    } else if (user != 0) {
                        handle(user, p, replies);
                    }
                }
                for (byte[] r : replies) {
                    out.write(r);
                }
                out.flush();
            }
        } catch (IOException e) {
            // connection dropped
        }
    }

    private void handle(long user, byte[] p, List<byte[]> replies) {
        long size = Wire.u32(p, 16);
        byte[] md5 = Arrays.copyOfRange(p, 20, 36);
        String key = size + ":" + StubServer.hex(md5);
        StoredFile f = s.files.get(key);
        switch (Wire.sig(p)) {
            case 9201:
                if (f == null && size <= MAX_SIZE) {
                    f = new StoredFile(size, StubServer.hex(md5), s.newId());
                    s.files.put(key, f);
                }
                if (f == null) {
                    replies.add(status(9202, size, md5, 1).build());
                } else if (f.complete()) {
                    replies.add(status(9202, size, md5, 0).build());
                } else {
                    replies.add(status(9202, size, md5, 3).u32(f.received).u32(f.uploadId).build());
                }
                break;
            case 9203:
                replies.add(chunk(f, size, md5, p).build());
                break;
            case 9207:
                // The reply names the target as the client's upload queue matches it (type, id).
                replies.add(new Wire.Out(9208).u32(size).bytes(md5)
                        .u16(f != null && f.complete() ? 0 : 5435).u8(Wire.u8(p, 168)).u64(Wire.u64(p, 169)).build());
                if (f != null && f.complete()) {
                    f.name = Wire.str(p, 40, 64);
                    offer(user, f, Wire.u8(p, 168), Wire.u64(p, 169));
                }
                break;
            default:
                break;
        }
    }

    private static Wire.Out status(int sig, long size, byte[] md5, int type) {
        return new Wire.Out(sig).u32(size).bytes(md5).u8(type);
    }

    /** 9203: uploadId, offset, len, data -> 9204 type 3 with the next offset, 0 when done, 1 on error. */
    private static Wire.Out chunk(StoredFile f, long size, byte[] md5, byte[] p) {
        if (f == null || f.uploadId != Wire.u32(p, 36)) {
            return status(9204, size, md5, f != null && f.complete() ? 0 : 1);
        }
        if (f.complete()) {
            return status(9204, size, md5, 0);
        }
        long offset = Wire.u32(p, 40);
        int len = (int) Math.min(Wire.u32(p, 44), p.length - 48);
        if (offset != f.received || offset + len > f.size) {
            return status(9204, size, md5, 3).u32(f.received);
        }
        System.arraycopy(p, 48, f.data, (int) offset, len);
        f.received += len;
        if (!f.complete()) {
            return status(9204, size, md5, 3).u32(f.received);
        }
        if (!StubServer.hex(StubServer.md5(f.data)).equals(f.md5)) {
            f.received = 0;
            return status(9204, size, md5, 1);
        }
        return status(9204, size, md5, 0);
    }

    /** Target type 2 is a group (all members but the sender), anything else one user. */
    private void offer(long from, StoredFile f, int targetType, long targetId) {
        List<Long> to = new ArrayList<>();
        if (targetType == 2) {
            Group g = s.groups.get(targetId);
            if (g != null) {
                to.addAll(g.members);
            }
        } else {
            to.add(targetId);
        }
        to.remove(from);
        String url = "http://" + s.host() + ":" + s.getHttpPort() + "/files/" + f.md5 + "/"
                + URLEncoder.encode(f.name, StandardCharsets.UTF_8);
        String xml = "<file><size>" + f.size + "</size><cs>" + f.md5 + "</cs><dt>"
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "</dt><name>" + f.name
                + "</name><desc></desc><src_id>" + from + "</src_id><src_type>0</src_type><dst_id>" + targetId
                + "</dst_id><dst_type>" + targetType + "</dst_type><url>" + url + "</url></file>";
        byte[] text = xml.getBytes(Wire.GBK);
        for (long id : to) {
            if (s.accounts.containsKey(id)) {
                Offer o = new Offer(s.newId(), id);
                s.offers.put(o.id, o);
                s.deliver(id, new Wire.Out(9081).u32(o.id).u8(1).u16(text.length).bytes(text).build(), true);
            }
        }
    }
}
