package com.mellefen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.media.AudioTrack;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.velvozo.audio.AudioEncoder;
import com.velvozo.protocol.GetTokenRequestBuilder;
import com.velvozo.protocol.InviteUserPacket;
import com.velvozo.protocol.SessionCallRequest3;
import com.velvozo.protocol.SetGpsReq;
import com.velvozo.protocol.VoiceDataReq;
import com.velvozo.protocol.UdpHeartBeatRequest;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The session jobs: push-to-talk, texts, calls, members and invitations on talk_session. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SessionJobsTest {
	private static StubServer server;

	/** A fresh server each test: the sessions of one test's users don't carry over to the next. */
	@Before
	public void startServer() throws Exception {
		server = AppDriver.startServer();
	}

	/** The user logs out and the links close, so this test's client doesn't log in again later. */
	@After
	public void stopServer() {
		AppDriver.logOutAndStop(server);
	}

	/**
	 * alice logs in, opens the team's history on talk_session (grpman_list menu 查看记录) and starts
	 * the group call there (title_right): 9017 -> 9018 -> the live session screen.
	 */
	private static TalkSessionActivity groupSession() throws Exception {
		AppState.sessionState = 0;
		TabActivity talk = (TabActivity) AppDriver.login("1001", "secret");
		AppDriver.clickRow(AppDriver.openTab(talk, 0), 0);
		AppDriver.clickMenu(AppDriver.next(5000), "查看记录");
		AppDriver.next(5000).findViewById(R.id.title_right).performClick();
		TalkSessionActivity live = (TalkSessionActivity) AppDriver.next(5000);
		assertTrue(AppDriver.describe(live), AppDriver.describe(live).contains("team(对讲中)"));
		return live;
	}

	private static void clickItem(int which) throws Exception {
		android.app.AlertDialog d = (android.app.AlertDialog) AppDriver.latestDialog();
		d.getListView().performItemClick(null, which, which);
		AppDriver.idle(50);
	}

	private static boolean waitFor(PeerClient peer, int sigType, java.util.function.Predicate<byte[]> match) throws Exception {
		return AppDriver.waitFor(() -> count(peer, sigType, match) > 0, 5000);
	}

	/** bob joins the session he was invited to (9019 -> 9020) and gives the relay his UDP endpoint. */
	private static DatagramSocket join(PeerClient bob) throws Exception {
		byte[] invite = bob.waitFor(9019, 5000);
		assertNotNull(invite);
		bob.send(new InviteUserPacket().buildInviteUserForSession(bob.id, 0, u32(invite, 16)));
		DatagramSocket udp = new DatagramSocket();
		udp.setSoTimeout(5000);
		byte[] hello = new UdpHeartBeatRequest().buildRequest(bob.id);
		udp.send(new DatagramPacket(hello, hello.length, InetAddress.getByName(System.getProperty("stub.host", "127.0.0.1")), server.getUdpPort()));
		return udp;
	}

	private static long u32(byte[] b, int off) {
		return (b[off] & 0xffL) | (b[off + 1] & 0xffL) << 8 | (b[off + 2] & 0xffL) << 16 | (b[off + 3] & 0xffL) << 24;
	}

	private static int sig(byte[] b) {
		return b[4] & 0xff | (b[5] & 0xff) << 8;
	}

	private static void touch(View v, int action) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	@Test
	public void pushToTalkSendsVoiceWhileHoldingTheFloor() throws Exception {
		PeerClient bob = new PeerClient(1002, "pw2");
		TalkSessionActivity live = groupSession();
		DatagramSocket udp = join(bob);
		AppDriver.idle(500);
		AppState.sessionState = 0;
		touch(live.speakButton, MotionEvent.ACTION_DOWN);
		assertTrue(AppDriver.waitFor(() -> TalkSessionActivity.talkState == TalkSessionActivity.STATE_TALKING, 5000));
		DatagramPacket voice = new DatagramPacket(new byte[1024], 1024);
		udp.receive(voice);
		assertEquals(9027, sig(voice.getData()));
		assertEquals(92, voice.getLength());
		touch(live.speakButton, MotionEvent.ACTION_UP);
		assertTrue("bob hears the floor released", waitFor(bob, 6407, p -> p[33] == 1));
		AppDriver.idle(3100);
		live.findViewById(R.id.modebtn).performClick();
		touch(live.speakButton, MotionEvent.ACTION_DOWN);
		assertTrue("the first tap in meeting mode asks for the floor", AppDriver.waitFor(() -> count(bob, 6407, p -> p[33] == 0) == 2, 5000));
		udp.close();
		bob.close();
	}

	@Test
	public void modeButtonCyclesIntercomMeetingAndTextAndMeetingModeTapsTheFloor() throws Exception {
		TalkSessionActivity live = groupSession();
		View mode = live.findViewById(R.id.modebtn);
		mode.performClick();
		mode.performClick();
		assertEquals(View.VISIBLE, live.contentInput.getVisibility());
		assertEquals(View.GONE, live.speakButton.getVisibility());
		mode.performClick();
		assertEquals("对讲模式,按住发言", live.speakButton.getText().toString());
		assertEquals(View.GONE, live.contentInput.getVisibility());
		mode.performClick();
		assertEquals("会议模式,单击发言", live.speakButton.getText().toString());
		touch(live.speakButton, MotionEvent.ACTION_DOWN);
		touch(live.speakButton, MotionEvent.ACTION_UP);
		assertTrue(AppDriver.waitFor(() -> TalkSessionActivity.talkState == TalkSessionActivity.STATE_TALKING, 5000));
		touch(live.speakButton, MotionEvent.ACTION_DOWN);
		assertEquals(TalkSessionActivity.STATE_IDLE, TalkSessionActivity.talkState);
		assertTrue(AppDriver.waitFor(() -> AppState.pocApp.manager.activeSession.getTimestamp() == 0, 5000));
	}

	@Test
	public void sentTextReachesTheOtherMember() throws Exception {
		PeerClient bob = new PeerClient(1002, "pw2");
		TalkSessionActivity live = groupSession();
		join(bob).close();
		AppDriver.idle(300);
		live.findViewById(R.id.modebtn).performClick();
		live.findViewById(R.id.modebtn).performClick();
		live.contentInput.setText("hello bob");
		live.findViewById(R.id.sendbtn).performClick();
		assertTrue(waitFor(bob, 9401, p -> new String(p, 32, p.length - 32, java.nio.charset.Charset.forName("GBK")).contains("hello bob")));
		assertTrue(AppDriver.describe(live), AppDriver.describe(live).contains("hello bob"));
		bob.close();
	}

	@Test
	public void receivedTextIsShownInTheSession() throws Exception {
		PeerClient bob = new PeerClient(1002, "pw2");
		TalkSessionActivity live = groupSession();
		join(bob).close();
		AppDriver.idle(300);
		bob.send(new SetGpsReq().buildRequest(bob.id, AppState.pocApp.manager.activeSession.valueC, "hi alice"));
		assertTrue(AppDriver.describe(live), AppDriver.waitFor(() -> AppDriver.describe(live).contains("hi alice"), 5000));
		bob.close();
	}

	@Test
	public void endingTheSessionLeavesTheCallAndBackGoesToTheTabs() throws Exception {
		PeerClient bob = new PeerClient(1002, "pw2");
		TalkSessionActivity live = groupSession();
		join(bob).close();
		AppDriver.idle(300);
		live.findViewById(R.id.title_right).performClick();
		AppDriver.clickDialogButton(android.app.AlertDialog.BUTTON_POSITIVE);
		assertTrue("bob sees alice leave", waitFor(bob, 6409, p -> p[20] == (byte) 0xe9 && p[29] == 3));
		assertEquals(0, AppState.pocApp.manager.activeSession.valueC);
		assertTrue(AppDriver.describe(live), AppDriver.describe(live).contains("team"));
		assertTrue(!AppDriver.describe(live).contains("对讲中"));
		live.findViewById(R.id.title_left).performClick();
		assertTrue(AppDriver.next(5000) instanceof TalkActivity);
		bob.close();
	}

	@Test
	public void invitingOnlineGroupFriendsCallsThemAgain() throws Exception {
		PeerClient bob = new PeerClient(1002, "pw2");
		TalkSessionActivity live = groupSession();
		assertNotNull(bob.waitFor(9019, 5000));
		AppDriver.clickMenu(live, "邀请在线组友");
		assertTrue(AppDriver.waitFor(() -> count(bob, 9019, p -> true) == 2, 5000));
		bob.close();
	}

	@Test
	public void sessionMembersScreenListsWhoIsIn() throws Exception {
		PeerClient bob = new PeerClient(1002, "pw2");
		TalkSessionActivity live = groupSession();
		join(bob).close();
		AppDriver.idle(300);
		AppDriver.clickMenu(live, "查看会话成员");
		Activity users = AppDriver.next(5000);
		assertTrue(users instanceof SessionMemberActivity);
		AppDriver.idle(500);
		String shown = AppDriver.describe(users);
		assertTrue(shown, shown.contains("alice") && shown.contains("bob"));
		bob.close();
	}

	@Test
	public void offlineSessionMembersAreTickedAndWokenUp() throws Exception {
		AppDriver.enableSms();
		TalkSessionActivity live = groupSession();
		AppDriver.clickMenu(live, "查看会话成员");
		SessionMemberActivity users = (SessionMemberActivity) AppDriver.next(5000);
		AppDriver.idle(500);
		ListView list = users.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View box = list.getAdapter().getView(i, null, list).findViewById(R.id.userwakeup);
			if (box.getVisibility() == View.VISIBLE) {
				box.performClick();
			}
		}
		users.findViewById(R.id.member_wakeup_btn).performClick();
		assertEquals("唤醒请求已发送", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void messagesCanBeCopiedDeletedAndCleared() throws Exception {
		TalkSessionActivity live = groupSession();
		AppState.sessionState = 2;
		for (String t : new String[] { "one", "two" }) {
			live.contentInput.setText(t);
			live.findViewById(R.id.sendbtn).performClick();
		}
		int one = live.recordList.getRecordCount() - 2;
		AppDriver.clickRow(live, one);
		clickItem(1);
		live.contentInput.performLongClick();
		clickItem(0);
		assertEquals("one", live.contentInput.getText().toString());
		live.contentInput.setText("");
		AppDriver.clickRow(live, one);
		clickItem(0);
		assertEquals(one + 1, live.recordList.getRecordCount());
		assertTrue(AppDriver.describe(live).contains("two") && !AppDriver.describe(live).contains("one"));
		AppDriver.clickMenu(live, "清除聊天记录");
		assertEquals(0, live.recordList.getRecordCount());
	}

	@Test
	public void invitationIsAcceptedWhenIdle() throws Exception {
		PeerClient bob = new PeerClient(1002, "pw2");
		AppDriver.login("1001", "secret");
		bob.send(new SessionCallRequest3().encodeSessionCall(bob.id, 1001, (byte) 0, (byte) 1));
		Activity session = AppDriver.next(5000);
		assertTrue(session instanceof TalkSessionActivity);
		long sid = u32(bob.waitFor(9018, 5000), 18);
		assertEquals(sid, AppState.pocApp.manager.activeSession.valueC);
		assertTrue("bob sees alice join", waitFor(bob, 6409, p -> p[20] == (byte) 0xe9));
		bob.close();
	}

	@Test
	public void invitationDuringASessionAsksFirst() throws Exception {
		PeerClient bob = new PeerClient(1002, "pw2");
		TalkSessionActivity live = groupSession();
		bob.send(new SessionCallRequest3().encodeSessionCall(bob.id, 1001, (byte) 0, (byte) 1));
		assertTrue(AppDriver.waitFor(() -> AppDriver.latestDialog() != null, 5000));
		AppDriver.clickDialogButton(android.app.AlertDialog.BUTTON_POSITIVE);
		long sid = u32(bob.waitFor(9018, 5000), 18);
		assertTrue(AppDriver.waitFor(() -> AppState.pocApp.manager.activeSession.valueC == sid, 5000));
		assertTrue(AppDriver.describe(live), AppDriver.describe(live).contains("bob(对讲中)"));
		bob.close();
	}

	@Test
	public void receivedVoiceIsPlayed() throws Exception {
		PeerClient bob = new PeerClient(1002, "pw2");
		groupSession();
		DatagramSocket udp = join(bob);
		long sid = AppState.pocApp.manager.activeSession.valueC;
		bob.send(new GetTokenRequestBuilder().buildGetTokenRequest(bob.id, sid));
		long token = u32(bob.waitFor(9024, 5000), 22);
		AppDriver.waitFor(() -> AppState.pocApp.manager.activeSession.getTimestamp() == bob.id, 5000);
		byte[] pcm = new byte[1600];
		for (int i = 0; i < pcm.length; i += 2) {
			pcm[i + 1] = (byte) (Math.sin(i / 10.0) * 60);
		}
		byte[] amr = new byte[100];
		int n = new AudioEncoder().encode(pcm, amr, pcm.length);
		InetAddress host = InetAddress.getByName(System.getProperty("stub.host", "127.0.0.1"));
		for (int seq = 0; seq < 5; seq++) {
			byte[] voice = new VoiceDataReq().buildRequest(bob.id, sid, token, seq, amr, n);
			udp.send(new DatagramPacket(voice, voice.length, host, server.getUdpPort()));
		}
		// Robolectric's AudioTrack reports only byte writes, the player writes shorts: the frames
		// are seen kept in the session's voice record and taken off the queue by the playing track.
		java.io.File record = new java.io.File(AppState.pttData.recordPath);
		assertTrue(AppDriver.waitFor(() -> record.length() == 5 * (4 + n), 5000));
		assertTrue(AppDriver.waitFor(() -> AppState.pocApp.manager.voiceQueue.isEmpty(), 5000));
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, AppState.pocApp.manager.audioTrack.getPlayState());
		// A frame that the decoder rejects (here, once closed) is dropped, not retried forever.
		AppState.pocApp.manager.audioDecoder.close();
		byte[] voice = new VoiceDataReq().buildRequest(bob.id, sid, token, 5, amr, n);
		udp.send(new DatagramPacket(voice, voice.length, host, server.getUdpPort()));
		assertTrue(AppDriver.waitFor(() -> record.length() == 6 * (4 + n), 5000));
		assertTrue(AppDriver.waitFor(() -> AppState.pocApp.manager.voiceQueue.isEmpty(), 5000));
		udp.close();
		bob.close();
	}

	@Test
	public void multiPartySessionFromTheRecipientTree() throws Exception {
		PeerClient bob = new PeerClient(1002, "pw2");
		TabActivity talk = (TabActivity) AppDriver.login("1001", "secret");
		AppDriver.clickMenu(AppDriver.openTab(talk, 0), "组建多人会话");
		MutiMainActivity tree = (MutiMainActivity) AppDriver.next(5000);
		int bobRow = 0;
		while (((com.velvozo.protocol.TreeNode) tree.rootNode.children.get(bobRow)).id != bob.id) {
			bobRow++;
		}
		((android.widget.ExpandableListView) tree.findViewById(R.id.expandList)).performItemClick(null, bobRow, bobRow);
		tree.findViewById(R.id.multi_send_btn).performClick();
		assertTrue(AppDriver.next(5000) instanceof TalkSessionActivity);
		assertEquals(6, AppState.pocApp.manager.activeSession.flagB);
		assertNotNull(bob.waitFor(9019, 5000));
		bob.close();
	}

	@Test
	public void talkSessionRefusesSpeakingInACallOrTooSoonAndEmptyTexts() throws Exception {
		PeerClient bob = new PeerClient(1002, "pw2");
		TalkSessionActivity live = groupSession();
		join(bob).close();
		AppDriver.idle(300);
		touch(live.speakButton, MotionEvent.ACTION_DOWN);
		assertTrue(waitFor(bob, 6407, p -> p[33] == 0));
		touch(live.speakButton, MotionEvent.ACTION_UP);
		touch(live.speakButton, MotionEvent.ACTION_DOWN);
		assertEquals("申请发言不要太过频繁", ShadowToast.getTextOfLatestToast());
		touch(live.speakButton, MotionEvent.ACTION_UP);
		AppDriver.idle(3100);
		TalkSessionActivity.inCall = true;
		touch(live.speakButton, MotionEvent.ACTION_DOWN);
		assertEquals("打电话时不能发言", ShadowToast.getTextOfLatestToast());
		touch(live.speakButton, MotionEvent.ACTION_UP);
		TalkSessionActivity.inCall = false;
		AppState.sessionState = 2;
		live.findViewById(R.id.sendbtn).performClick();
		assertEquals("发送内容不能为空!", ShadowToast.getTextOfLatestToast());
		AppDriver.idle(500);
		assertEquals(1, count(bob, 6407, p -> p[33] == 0));
		assertEquals(0, count(bob, 9401, p -> true));
		bob.close();
	}

	@Test
	public void declinedInvitationKeepsTheCurrentSession() throws Exception {
		PeerClient bob = new PeerClient(1002, "pw2");
		TalkSessionActivity live = groupSession();
		long group = AppState.pocApp.manager.activeSession.valueC;
		bob.send(new SessionCallRequest3().encodeSessionCall(bob.id, 1001, (byte) 0, (byte) 1));
		assertTrue(AppDriver.waitFor(() -> AppDriver.latestDialog() != null, 5000));
		AppDriver.clickDialogButton(android.app.AlertDialog.BUTTON_NEGATIVE);
		assertNotNull("bob's call ends unanswered", bob.waitFor(6411, 5000));
		assertEquals(group, AppState.pocApp.manager.activeSession.valueC);
		assertTrue(AppDriver.describe(live).contains("team(对讲中)"));
		bob.close();
	}

	/** The packets of this type that the peer received and that match. */
	private static int count(PeerClient peer, int sigType, java.util.function.Predicate<byte[]> match) {
		synchronized (peer) {
			int n = 0;
			for (byte[] p : peer.received) {
				n += sig(p) == sigType && match.test(p) ? 1 : 0;
			}
			return n;
		}
	}
}
