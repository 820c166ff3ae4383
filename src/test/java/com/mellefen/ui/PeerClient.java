package com.mellefen.ui;

import com.downloader.net.SocketListener;
import com.downloader.net.TcpSender;
import com.velvozo.protocol.LoginReq;
import com.velvozo.protocol.LoginRequest2;
import com.velvozo.protocol.NamedBytes;
import com.velvozo.protocol.Packet;

import java.util.ArrayList;
import java.util.List;

/**
 * A second user on the stand-in server, for jobs that need someone on the other side: it logs in
 * with the client's own TcpSender and login builders, keeps every packet it receives, and sends
 * packets built by the client's request classes.
 */
final class PeerClient implements SocketListener {
	final long id;
	private final String password;
	private final String host = System.getProperty("stub.host", "127.0.0.1");
	private TcpSender link;
	private boolean redirected;
	final List<byte[]> received = new ArrayList<>();

	PeerClient(long id, String password) throws Exception {
		this.id = id;
		this.password = password;
		synchronized (this) {
			link = new TcpSender(this, host, 3802, 0);
		}
		if (waitFor(9002, 10000) == null) {
			throw new IllegalStateException("peer " + id + " did not log in");
		}
	}

	public synchronized void onResponse(Packet pkt, byte[] data) {
		try {
			if (pkt.sigType == 9000) {
				send(redirected ? new LoginReq().buildRequest(id, password, "1111")
						: new LoginRequest2().encodeLogin(id, password));
			} else if (pkt.sigType == 9034) {
				redirected = true;
				link.close();
				link = new TcpSender(this, host, 3802, 0);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		received.add(data);
		notifyAll();
	}

	public void onError(int type) {
	}

	synchronized void send(byte[] data) {
		NamedBytes item = new NamedBytes();
		item.data = data;
		link.enqueue(item);
	}

	/** The first packet of this type received so far, waiting for it up to the time given. */
	synchronized byte[] waitFor(int sigType, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			for (byte[] data : received) {
				if ((data[4] & 0xff | (data[5] & 0xff) << 8) == sigType) {
					return data;
				}
			}
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return null;
			}
			wait(left);
		}
	}

	synchronized void close() {
		link.close();
	}
}
