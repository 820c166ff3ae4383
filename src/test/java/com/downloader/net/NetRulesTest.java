package com.downloader.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Message;

import com.mellefen.ui.AppState;
import com.mellefen.ui.MessageCallback;
import com.mellefen.ui.PocApp;
import com.velvozo.audio.AudioDecoder;
import com.velvozo.audio.AudioEncoder;
import com.velvozo.protocol.Packet;
import com.velvozo.protocol.PacketWithStatus;
import com.velvozo.protocol.UserInfo;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The protocol rules the jobs rest on: what SessionRequests puts on the wire (read by a local
 * server socket that AppState's own TcpSender connects to), the decoder's dispatch, TcpSender's
 * framing and the AMR voice frame.
 */
@RunWith(RobolectricTestRunner.class)
public class NetRulesTest {
	private static final String HOST = System.getProperty("stub.host", "127.0.0.1");
	private AppState c;
	private ServerSocket server;
	private Socket peer;
	private DataInputStream in;
	private final List<Message> shown = new ArrayList<>();

	/** The screen the hub posts to; keeps what it gets. */
	public static class Probe extends Activity implements MessageCallback {
		List<Message> shown;

		public void onConnected() {
		}

		public void onDisconnected() {
		}

		public void onRefresh() {
		}

		public void onMessage(Message msg) {
			synchronized (shown) {
				shown.add(Message.obtain(msg));
			}
		}
	}

	@Before
	public void connect() throws Exception {
		Probe probe = Robolectric.buildActivity(Probe.class).get();
		probe.shown = shown;
		AppState.currentActivity = probe;
		c = ((PocApp) RuntimeEnvironment.getApplication()).manager;
		c.userSession.contact.userId = 1001;
		server = new ServerSocket(0, 1, InetAddress.getByName(HOST));
		server.setSoTimeout(5000);
		SessionRequests.connectServer(c, HOST, server.getLocalPort());
		peer = server.accept();
		peer.setSoTimeout(5000);
		in = new DataInputStream(peer.getInputStream());
		long end = System.currentTimeMillis() + 5000;
		while (!c.serverConnection.isConnected() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
	}

	@After
	public void close() throws Exception {
		c.serverConnection.close();
		server.close();
		peer.close();
	}

	/** The first packet of this type that arrives, checked for the own id and its length. */
	private byte[] sent(int sigType) throws Exception {
		while (true) {
			byte[] head = new byte[16];
			in.readFully(head);
			Packet p = new Packet();
			p.readHeader(head, 0);
			byte[] pkt = Arrays.copyOf(head, p.dataLen);
			in.readFully(pkt, 16, p.dataLen - 16);
			if (p.sigType == sigType) {
				assertEquals(1001L, p.userId);
				return Arrays.copyOfRange(pkt, 16, pkt.length);
			}
		}
	}

	private static ByteBuffer body(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static byte[] packet(int sigType, byte[] body) {
		ByteBuffer b = body(16 + body.length).putShort((short) (16 + body.length)).putShort((short) 0)
				.putShort((short) sigType).putShort((short) 13).putLong(1001L);
		return b.put(body).array();
	}

	@Test
	public void sessionRequestsCarryTheSessionAndToken() throws Exception {
		SessionRequests.sendLeaveSession(c, 77);
		assertArrayEquals(body(4).putInt(77).array(), sent(9021));
		SessionRequests.sendReleaseToken(c, 77, 5);
		assertArrayEquals(body(8).putInt(77).putInt(5).array(), sent(9025));
		SessionRequests.sendLookupSession(c, 77);
		assertArrayEquals(body(4).putInt(77).array(), sent(9029));
	}

	@Test
	public void contactRequestsCarryTheIdAndZeroPaddedText() throws Exception {
		SessionRequests.sendAddContact(c, 1002, "hi");
		assertArrayEquals(body(48).putLong(1002).put("hi".getBytes()).array(), sent(9094));
		SessionRequests.sendUserNote(c, 1002, "bob");
		assertArrayEquals(body(40).putLong(1002).put("bob".getBytes()).array(), sent(9111));
		SessionRequests.sendGetUserRelationById(c, 1002);
		assertArrayEquals(body(9).put((byte) 1).putLong(1002).array(), sent(9270));
	}

	@Test
	public void wakeUpNamesTheTargetItsTypeAndMode() throws Exception {
		SessionRequests.sendWakeupRequest(c, 2001, (byte) 2, (byte) 2);
		assertArrayEquals(body(10).putLong(2001).put((byte) 2).put((byte) 2).array(), sent(9054));
	}

	@Test
	public void fileControlCarriesTaskAndValue() throws Exception {
		SessionRequests.sendFileControl(c, 0x01020304, (byte) 2);
		assertArrayEquals(body(6).putInt(0x01020304).put((byte) 1).put((byte) 2).array(), sent(9083));
	}

	@Test
	public void userInfoModesForContactsGroupsAndOneUser() throws Exception {
		SessionRequests.sendUserInfo(c, -1);
		assertArrayEquals(body(26).put((byte) 0).putLong(-1).array(), sent(9264));
		SessionRequests.sendUserInfo(c, 2001);
		assertArrayEquals(body(26).put((byte) 1).putLong(2001).array(), sent(9264));
		SessionRequests.sendGroupUserInfoRequest(c, 1002);
		assertArrayEquals(body(34).put((byte) 3).putLong(0).putLong(0).putLong(0).put((byte) 1).putLong(1002).array(),
				sent(9264));
	}

	@Test
	public void multiUserSessionListsItsMembers() throws Exception {
		SessionRequests.sendAddContacts(c, new long[] { 1002, 1003 }, 0);
		assertArrayEquals(body(21).putInt(0).put((byte) 2).putLong(1002).putLong(1003).array(), sent(9230));
	}

	@Test
	public void avatarChoiceAddsSizeAndDigestOnlyForAnUpload() throws Exception {
		SessionRequests.sendModifyUserInfo(c, 3, 0, null);
		assertArrayEquals(body(21).put((byte) 3).array(), sent(9268));
		SessionRequests.sendModifyUserInfo(c, 255, 1234, "000102030405060708090a0b0c0d0e0f");
		assertArrayEquals(body(21).put((byte) 255).putInt(1234)
				.put(new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 }).array(), sent(9268));
	}

	@Test
	public void decoderDeliversRepliesAndTurnsLoginErrorsIntoTheErrorDialog() throws Exception {
		byte[] call = packet(9018, body(6).putShort((short) 0).putInt(77).array());
		Packet p = new Packet();
		p.readHeader(call, 0);
		Message m = SocketResponseDecoder.dispatch(c, p, call);
		assertEquals(0, m.what);
		assertEquals(9018, m.arg1);
		assertEquals(0, m.arg2);
		assertEquals(77L, ((PacketWithStatus) m.obj).value);

		OutputStream out = peer.getOutputStream();
		out.write(packet(9002, body(45).putShort((short) 6363).array()));
		out.flush();
		Message error = null;
		for (long end = System.currentTimeMillis() + 5000; error == null && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			synchronized (shown) {
				for (Message s : shown) {
					error = s.arg2 == 6363 ? s : error;
				}
			}
		}
		assertNotNull(error);
		assertEquals(2, error.what);
		assertEquals(13, error.arg1);
	}

	@Test
	public void directoryListOfMoreThan127PeopleIsParsedWhole() throws Exception {
		ByteBuffer b = body(7 + 130 * 64).putShort((short) 130).putShort((short) 64).put((byte) 2).put((byte) 1)
				.put((byte) 130);
		for (int i = 0; i < 130; i++) {
			b.putLong(7 + i * 64, 1100 + i).putInt(7 + i * 64 + 8, 2001);
		}
		byte[] list = packet(9254, b.array());
		Packet p = new Packet();
		p.readHeader(list, 0);
		AppState.friendEntries = null;
		SocketResponseDecoder.dispatch(c, p, list);
		assertEquals(130, AppState.friendEntries.size());
		assertEquals(1229L, ((UserInfo) AppState.friendEntries.get(129)).userId);
	}

	@Test
	public void tcpSenderCutsTheStreamByDataLen() throws Exception {
		final List<byte[]> got = new ArrayList<>();
		SocketListener listener = new SocketListener() {
			public void onResponse(Packet pkt, byte[] data) {
				synchronized (got) {
					got.add(data);
					got.notifyAll();
				}
			}

			public void onError(int type) {
			}
		};
		TcpSender link = new TcpSender(listener, HOST, server.getLocalPort(), 0);
		try (Socket s = server.accept()) {
			byte[] a = packet(9032, new byte[0]);
			byte[] b = packet(9018, body(6).putInt(2, 77).array());
			byte[] two = Arrays.copyOf(a, a.length + b.length);
			System.arraycopy(b, 0, two, a.length, b.length);
			s.getOutputStream().write(two);
			s.getOutputStream().flush();
			byte[] split = packet(9030, body(7).putInt(2, 78).array());
			s.getOutputStream().write(split, 0, 10);
			s.getOutputStream().flush();
			Thread.sleep(200);
			s.getOutputStream().write(split, 10, split.length - 10);
			s.getOutputStream().flush();
			synchronized (got) {
				for (long end = System.currentTimeMillis() + 5000; got.size() < 4 && System.currentTimeMillis() < end;) {
					got.wait(100);
				}
				assertEquals(4, got.size());
				assertEquals(9000, got.get(0)[4] & 0xff | (got.get(0)[5] & 0xff) << 8);
				assertArrayEquals(a, got.get(1));
				assertArrayEquals(b, got.get(2));
				assertArrayEquals(split, got.get(3));
			}
		} finally {
			link.close();
		}
	}

	@Test
	public void amrFrameOfASineDecodesToTheSameEnergy() {
		byte[] pcm = new byte[1600];
		double energy = 0;
		for (int i = 0; i < 800; i++) {
			short v = (short) (8000 * Math.sin(2 * Math.PI * 400 * i / 8000.0));
			pcm[2 * i] = (byte) v;
			pcm[2 * i + 1] = (byte) (v >> 8);
			energy += (double) v * v;
		}
		byte[] amr = new byte[1600];
		AudioEncoder encoder = new AudioEncoder();
		assertEquals(65, encoder.encode(pcm, amr, 1600));
		encoder.close();
		assertEquals(0x04, amr[0]);
		short[] out = new short[800];
		AudioDecoder decoder = new AudioDecoder();
		assertEquals(800, decoder.decode(amr, out, 65));
		decoder.close();
		double decoded = 0;
		for (short v : out) {
			decoded += (double) v * v;
		}
		assertTrue("energy ratio " + decoded / energy, decoded / energy > 0.5 && decoded / energy < 1.5);
	}
}
