package com.velvozo.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The wire rules the requests rest on: the little-endian header and a builder's body layout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProtocolRulesTest {

	@Test
	public void headerIsLittleEndianAndReadsBack() throws Exception {
		Packet p = new Packet();
		p.dataLen = 26;
		p.sigType = 9017;
		p.userId = 0x0102030405060708L;
		byte[] pkt = new byte[26];
		p.writeHeader(pkt);
		assertArrayEquals(new byte[] {26, 0, 0, 0, 0x39, 0x23, 13, 0, 8, 7, 6, 5, 4, 3, 2, 1},
				Arrays.copyOf(pkt, 16));
		Packet back = new Packet();
		back.readHeader(pkt, 0);
		assertEquals(26, back.dataLen);
		assertEquals(9017, back.sigType);
		assertEquals(0x0102030405060708L, back.userId);
	}

	@Test
	public void sessionCallCarriesTargetTypeAndMode() throws Exception {
		byte[] pkt = new SessionCallRequest3().encodeSessionCall(7L, 300L, (byte) 2, (byte) 2);
		assertEquals(26, pkt.length);
		assertArrayEquals(new byte[] {44, 1, 0, 0, 0, 0, 0, 0, 2, 2}, Arrays.copyOfRange(pkt, 16, 26));
	}

	@Test
	public void loginCarriesThePasswordDigest() throws Exception {
		byte[] pkt = new LoginRequest2().encodeLogin(1001L, "secret");
		assertEquals(32, pkt.length);
		assertArrayEquals(MessageDigest.getInstance("MD5").digest("secret".getBytes()),
				Arrays.copyOfRange(pkt, 16, 32));
	}
}
