/*
 * Receives datagrams on a socket from its own thread and splits each one into packets for a
 * PacketListener. The constructor starts the thread. run blocks on receive, wraps each non-empty
 * datagram in an ImageData, queues it and at once drains the queue through dispatchQueue on the
 * same thread. A SocketException stops the loop, while timeouts and other errors are logged and
 * the loop continues. On exit, closeSocket closes the socket and drops the queue.
 */
package com.downloader.net;

import com.velvozo.log.Logger;
import com.velvozo.protocol.ImageData;
import com.velvozo.protocol.Packet;
import com.velvozo.util.ByteUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.LinkedList;

/**
 * Receives UDP datagrams and hands the packets they contain to a listener.
 */

public final class UdpReceiver extends Thread {

    private DatagramSocket socket;
    private PacketListener listener;
    private DatagramPacket packet;
    /**
     * Holds ImageData items between receive and dispatch; closeSocket sets it to null, and
     * dispatchQueue checks for that.
     */
    private LinkedList queue;

    public UdpReceiver(PacketListener listener, DatagramSocket socket) {
        this.listener = listener;
        this.socket = socket;
        if (queue == null) {
            queue = new LinkedList();
        }
        start();
    }

    /**
     * A datagram can hold several packets laid end to end; the header read at offset beg gives
     * dataLen, and the bytes delivered start at that header. For example, a 30-byte datagram with
     * packets of 10 and 20 bytes delivers both and stops at beg 30.
     */
    private synchronized void dispatchQueue() {
        try {
            while (queue != null && queue.size() > 0) {
                ImageData thisPack = (ImageData) queue.removeFirst();
                // the read offset starts at zero for each datagram
                int beg = 0;
                byte[] data = thisPack.data;
                int len = thisPack.length;
                // tmp is sized to the whole datagram and reused for every packet in it, so only
                // its first dataLen bytes matter, and a listener that keeps them must copy them
                // before the next packet overwrites them.
                byte[] tmp = new byte[len];
                Packet pkt = null;

                if (data != null && len > 0) {
                    while (beg < len) {
                        pkt = new Packet();
                        pkt.readHeader(data, beg);
                        // A non-positive dataLen ends parsing of this datagram, which also keeps
                        // beg from staying at the same offset forever.
                        if (pkt.dataLen <= 0) {
                            break;
                        }
                        // A packet longer than the bytes that remain is not delivered, but beg
                        // still advances past len, which ends the loop.
                        if (pkt.dataLen <= len - beg) {
                            ByteUtil.copyBytes(data, tmp, beg, 0, pkt.dataLen);
                            listener.onPacket(pkt, tmp);
                        }
                        beg += pkt.dataLen;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Clearing the flag ends the loop only once receive returns, whether by a datagram, a timeout
     * or a socket error.
     */
    public volatile boolean running = true;
    
    private void closeSocket() {
        try {
            if (socket != null) {
                socket.close();
            }
              
            if (queue != null) {
                queue.clear();
                queue = null;
            }

            socket  = null;
            packet = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final boolean isRunning() {
        // True only while the flag is set and the thread has not finished.
        return running && this.isAlive();
    }

    public final void run() {
        int encodelen;
        try {
            System.out.println("------- udp receiver thread is run");
            byte[] buffer = new byte[1024];
            packet = new DatagramPacket(buffer, 1024);

            while (running) {
                try {
                    if (socket != null) {
                        socket.receive(packet);
                        encodelen = packet.getLength();
                        if (encodelen > 0) {
                            byte[] encodeData = packet.getData();
                            ImageData imgData = new ImageData();
                            imgData.length = encodelen;
                            imgData.data = encodeData;
                            queue.add(imgData);
                            dispatchQueue();
                            packet = null;
                            // A fresh buffer is made for the next receive, so the queued ImageData
                            // keeps its own array instead of one that the next receive would
                            // overwrite.
                            byte[] tmpbuf = new byte[1024];
                            packet = new DatagramPacket(tmpbuf, 1024);
                        }
                    }
                }
                catch (SocketTimeoutException ex) {
                    // A receive timeout is only logged, and the loop receives again.
                    System.out.println("-------- udp SocketTimeoutException");
                } catch (SocketException se) {
                    Logger.log(2, "INFOR",
                        "SocketPoster.run exception line 73 = "
                            + se.getMessage());
                    se.printStackTrace();
                    // A SocketException, such as one from a closed socket, ends the loop, and the
                    // finally block then releases the socket and the queue.
                    running = false;
                } catch (IOException e) {
                    Logger.log(2, "INFOR",
                        "SocketPoster.run exception line 146 = "
                            + e.getMessage());
                    e.printStackTrace();
                } catch (Exception ioe) {
                    Logger.log(2, "INFOR",
                        "SocketPoster.createConn exception = "
                            + ioe.getMessage());
                    ioe.printStackTrace();
                }
            }
        } catch (Exception e) {
            Logger.log(2, "INFOR",
                "SocketPoster.run exception line 151 = " + e.getMessage());
            e.printStackTrace();
        } finally {
            closeSocket();
        }
    }
}
