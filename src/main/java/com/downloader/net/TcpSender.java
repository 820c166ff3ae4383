package com.downloader.net;

import com.velvozo.log.Logger;
import com.velvozo.protocol.NamedBytes;
import com.velvozo.protocol.Packet;
import com.velvozo.util.ByteUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedList;

/**
 * A TCP link to the main server or to the file server. It connects on its own thread and, once
 * connected, hands the listener a header-only packet 9000 (the server sends no greeting). The
 * stream is then cut into packets by the dataLen of each header; one read may hold two packets or
 * half of one. Packets given to enqueue are written in order by a second thread.
 */
public final class TcpSender implements Runnable {
    private SocketListener listener;
    private String host;
    private int port;
    /** 0 for the main server, 1 for the file server; only logged. */
    private int type;
    private Socket socket;
    private LinkedList queue;
    private boolean running;
    private boolean connected;

    /**
     * Connecting starts inside the constructor.
     */
    public TcpSender(SocketListener listener, String host, int port, int type) {
        this.listener = listener;
        this.host = host;
        this.port = port;
        this.type = type;
        queue = new LinkedList();
        connect();
    }

    /**
     * Opens a new connection on a new thread; use close first when one is open.
     */
    public final synchronized void connect() {
        running = true;
        connected = false;
        new Thread(this).start();
    }

    public final synchronized boolean isConnected() {
        return running && connected;
    }

    public final synchronized void enqueue(NamedBytes item) {
        queue.add(item);
        notifyAll();
    }

    /**
     * Ends both threads without another call to the listener; the socket stays open until close.
     */
    public final synchronized void stop() {
        running = false;
        notifyAll();
    }

    /**
     * Shuts both directions of the socket, so that a blocked read returns.
     */
    public final synchronized void disconnect() {
        try {
            if (socket != null) {
                socket.shutdownOutput();
                socket.shutdownInput();
            }
        } catch (Exception ex) {
        }
    }

    public final synchronized void close() {
        running = false;
        connected = false;
        queue.clear();
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception ex) {
        }
        socket = null;
        notifyAll();
    }

    private synchronized boolean isCurrent(Socket s) {
        return running && socket == s;
    }

    /**
     * A failure of the current connection closes it and tells the listener; one that close or
     * stop caused is silent.
     */
    private void fail(Socket s, int error, Exception ex) {
        boolean current;
        synchronized (this) {
            current = isCurrent(s);
            if (current) {
                connected = false;
                socket = null;
                queue.clear();
                notifyAll();
            }
        }
        try {
            s.close();
        } catch (Exception e) {
        }
        if (current) {
            Logger.log(2, "INFOR", "TcpSender(" + type + ") " + host + ":" + port + " error " + error + " = "
                    + ex.getMessage());
            listener.onError(error);
        }
    }

    private void writeLoop(Socket s) {
        try {
            OutputStream out = s.getOutputStream();
            while (true) {
                NamedBytes item;
                synchronized (this) {
                    while (queue.isEmpty() && isCurrent(s)) {
                        wait();
                    }
                    if (!isCurrent(s)) {
                        return;
                    }
                    item = (NamedBytes) queue.removeFirst();
                }
                out.write(item.data);
                out.flush();
            }
        } catch (Exception ex) {
            fail(s, 4, ex);
        }
    }

    public final void run() {
        final Socket s = new Socket();
        synchronized (this) {
            if (!running) {
                return;
            }
            socket = s;
        }
        try {
            s.connect(new InetSocketAddress(host, port), 10000);
            synchronized (this) {
                if (!isCurrent(s)) {
                    s.close();
                    return;
                }
                connected = true;
            }
        } catch (Exception ex) {
            fail(s, 1, ex);
            return;
        }
        new Thread() {
            public void run() {
                writeLoop(s);
            }
        }.start();

        try {
            Packet hello = new Packet();
            hello.dataLen = Packet.headerLength;
            hello.sigType = 9000;
            byte[] data = new byte[Packet.headerLength];
            hello.writeHeader(data);
            listener.onResponse(hello, data);

            InputStream in = s.getInputStream();
            // dataLen is 16 bits, so the rest of a packet always fits behind the bytes kept.
            byte[] buffer = new byte[65536];
            int have = 0;
            while (isCurrent(s)) {
                int n = in.read(buffer, have, buffer.length - have);
                if (n < 0) {
                    throw new IOException("closed by the server");
                }
                have += n;
                int beg = 0;
                while (have - beg >= Packet.headerLength) {
                    int len = ByteUtil.readUnsignedShort(buffer, beg);
                    if (len < Packet.headerLength) {
                        throw new IOException("bad dataLen " + len);
                    }
                    if (have - beg < len) {
                        break;
                    }
                    byte[] packet = new byte[len];
                    ByteUtil.copyBytes(buffer, packet, beg, 0, len);
                    beg += len;
                    Packet pkt = new Packet();
                    pkt.readHeader(packet, 0);
                    if (isCurrent(s)) {
                        listener.onResponse(pkt, packet);
                    }
                }
                ByteUtil.copyBytes(buffer, buffer, beg, 0, have - beg);
                have -= beg;
            }
        } catch (Exception ex) {
            fail(s, 3, ex);
        }
    }
}
