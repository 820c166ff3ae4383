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

	/**
	 * Uploads a file (at most one 2048-byte chunk) to the file server as this user and sends it to
	 * a user, with the client's own file-server builders in TransferThread's order: 9061, 9201,
	 * 9203, 9207. Returns when the server has acknowledged the send (9208).
	 */
	void sendFile(String name, byte[] data, long to) throws Exception {
		String md5 = com.velvozo.util.Md5.toHex(java.security.MessageDigest.getInstance("MD5").digest(data));
		java.util.concurrent.CountDownLatch sent = new java.util.concurrent.CountDownLatch(1);
		TcpSender[] files = new TcpSender[1];
		SocketListener steps = new SocketListener() {
			public synchronized void onResponse(Packet p, byte[] d) {
				try {
					NamedBytes out = new NamedBytes();
					if (p.sigType == 9000) {
						out.data = new com.velvozo.protocol.LoginFileServerReq().buildRequest(id, 0);
					} else if (p.sigType == 9062) {
						out.data = new com.velvozo.protocol.SetParaRequest().buildSetPara(id, data.length, md5);
					} else if (p.sigType == 9202) {
						int uploadId = d[41] & 0xff | (d[42] & 0xff) << 8 | (d[43] & 0xff) << 16 | (d[44] & 0xff) << 24;
						out.data = new com.velvozo.protocol.SetParaReq().buildRequest(id, data.length, md5, uploadId, 0, data.length, data);
					} else if (p.sigType == 9204 && d[36] == 0) {
						out.data = new com.velvozo.protocol.SendFileSetGetPacket().buildSendFileSetGet(id, data.length, md5, name, "txt", (byte) 0, to);
					} else if (p.sigType == 9208) {
						sent.countDown();
					}
					if (out.data != null) {
						files[0].enqueue(out);
					}
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}

			public void onError(int type) {
			}
		};
		synchronized (steps) {
			files[0] = new TcpSender(steps, host, 1504, 1);
		}
		boolean done = sent.await(10, java.util.concurrent.TimeUnit.SECONDS);
		files[0].close();
		if (!done) {
			throw new IllegalStateException("file not sent");
		}
	}
}
