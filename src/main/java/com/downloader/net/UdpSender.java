package com.downloader.net;

import com.mellefen.ui.AppState;
import com.velvozo.log.Logger;
import com.velvozo.protocol.NamedBytes;
import com.velvozo.protocol.UdpHeartBeatRequest;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
 * The UDP voice link. One DatagramSocket, connected to the voice server, carries the voice packets
 * sent through send; a UdpReceiver reads the same socket. A heartbeat 9108 goes out at once, so
 * the server learns the client's address, and then every hbTime seconds.
 */
public final class UdpSender implements Runnable {
    private AppState hub;
    private String host;
    private int port;
    private DatagramSocket socket;
    private UdpReceiver receiver;

    /**
     * Connecting starts inside the constructor.
     */
    public UdpSender(AppState hub, String host, int port) {
        this.hub = hub;
        this.host = host;
        this.port = port;
        connect();
    }

    public final synchronized void connect() {
        try {
            socket = new DatagramSocket();
            socket.connect(new InetSocketAddress(host, port));
            receiver = new UdpReceiver(hub, socket);
            new Thread(this).start();
        } catch (Exception ex) {
            Logger.log(2, "INFOR", "UdpSender.connect exception = " + ex.getMessage());
        }
    }

    public final synchronized boolean isRunning() {
        return receiver != null && receiver.isRunning();
    }

    public final synchronized boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    /**
     * Closes the socket: on the JVM DatagramSocket.disconnect waits for a receive that is blocked
     * on it, so closing is what ends that receive.
     */
    public final synchronized void disconnect() {
        if (socket != null) {
            socket.close();
            socket = null;
            notifyAll();
        }
    }

    public final synchronized void close() {
        if (receiver != null) {
            receiver.running = false;
        }
        if (socket != null) {
            socket.close();
        }
        receiver = null;
        socket = null;
        notifyAll();
    }

    public final void send(NamedBytes item) {
        DatagramSocket s;
        synchronized (this) {
            s = socket;
        }
        try {
            if (s != null && s.isConnected()) {
                s.send(new DatagramPacket(item.data, item.data.length));
            }
        } catch (Exception ex) {
            Logger.log(2, "INFOR", "UdpSender.send exception = " + ex.getMessage());
        }
    }

    /**
     * The heartbeat of the socket opened by connect; it ends when that socket is closed.
     */
    public final void run() {
        DatagramSocket s;
        synchronized (this) {
            s = socket;
        }
        UdpHeartBeatRequest request = new UdpHeartBeatRequest();
        try {
            while (true) {
                NamedBytes item = new NamedBytes();
                item.label = String.valueOf(request.header.sigType);
                item.data = request.buildRequest(hub.userSession.contact.userId);
                send(item);
                int seconds = hub.userSession.priority > 0 ? hub.userSession.priority : 20;
                synchronized (this) {
                    wait(seconds * 1000L);
                    if (socket != s) {
                        return;
                    }
                }
            }
        } catch (Exception ex) {
            Logger.log(2, "INFOR", "UdpSender.run exception = " + ex.getMessage());
        }
    }
}
