package com.mellefen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.TabActivity;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.velvozo.protocol.ChatManager;
import com.velvozo.protocol.GroupInfo;
import com.velvozo.protocol.GroupUserInfoReply;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The group screens: group_list, grpman_list, grpman_menu, add_grpman, group_talk_choose_form. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {
	private static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppDriver.startServer();
		server.addAccount(1003, "pw3", "carol");
		server.addGroup(2002, "gone", 1001, 1002);
		server.addGroup(2003, "club", 1002, 1001);
		server.addGroup(2004, "crew", 1001, 1002);
		server.addGroup(2005, "solo", 1001);
		server.addGroup(2006, "mates", 1001, 1003);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Closes this test's links, so that none of them outlives it into the next test. */
	@After
	public void closeLinks() {
		AppDriver.cancelTimers();
		if (AppState.pocApp != null && AppState.pocApp.manager != null) {
			AppState.pocApp.manager.closeConnections();
		}
	}

	private static AppState manager() {
		return AppState.pocApp.manager;
	}

	private static GroupInfo group(long id) {
		return AppState.findGroupById(String.valueOf(id));
	}

	/** Logs alice in and opens the group's member list from the group tab. */
	private static GroupManListActivity openGroup(long groupId) throws Exception {
		TabActivity talk = (TabActivity) AppDriver.login("1001", "secret");
		ListActivity groups = (ListActivity) AppDriver.openTab(talk, 0);
		assertTrue(AppDriver.waitFor(() -> group(groupId) != null && group(groupId).members != null
				&& group(groupId).members.size() > 0, 10000));
		AppDriver.clickRow(groups, manager().groupList.indexOf(group(groupId)));
		return (GroupManListActivity) AppDriver.next(5000);
	}

	/** Opens the member menu of a member of the group. */
	private static GroupManMenuActivity openMember(long groupId, long userId) throws Exception {
		GroupManListActivity members = openGroup(groupId);
		for (int i = 0; i < members.memberList.size(); i++) {
			if (((GroupUserInfoReply) members.memberList.get(i)).userId == userId) {
				AppDriver.clickRow(members, i);
				return (GroupManMenuActivity) AppDriver.next(5000);
			}
		}
		throw new AssertionError("no member " + userId);
	}

	private static void clickMenuRow(GroupManMenuActivity menu, String label) {
		for (int i = 0; i < menu.menuItems.size(); i++) {
			if (((String) menu.menuItems.get(i)).startsWith(label)) {
				AppDriver.clickRow(menu, i);
				return;
			}
		}
		throw new AssertionError("no item " + label + " in " + menu.menuItems);
	}

	@Test
	public void createGroupFromTheMenuAddsItToTheList() throws Exception {
		TabActivity talk = (TabActivity) AppDriver.login("1001", "secret");
		Activity groups = AppDriver.openTab(talk, 0);
		AppDriver.clickMenu(groups, "创建群组");
		((EditText) AppDriver.latestDialog().findViewById(R.id.group_name)).setText("新组");
		AppDriver.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		ListActivity list = (ListActivity) groups;
		assertTrue(AppDriver.waitFor(() -> list.getListAdapter().getCount() == manager().groupList.size()
				&& manager().groupList.stream().anyMatch(g -> g.groupName.trim().equals("新组")), 10000));
	}

	@Test
	public void openingAGroupListsItsMembers() throws Exception {
		GroupManListActivity members = openGroup(2001);
		assertTrue(AppDriver.describe(members), AppDriver.describe(members).contains("bob"));
	}

	@Test
	public void groupCallInvitesTheOnlineMembersAndEntersTheSession() throws Exception {
		PeerClient bob = new PeerClient(1002, "pw2");
		try {
			GroupManListActivity members = openGroup(2001);
			AppDriver.clickMenu(members, "组呼在线成员");
			Activity session = AppDriver.next(10000);
			assertTrue(String.valueOf(session), session instanceof TalkSessionActivity);
			assertNotNull(bob.waitFor(9019, 5000));
		} finally {
			bob.close();
		}
	}

	@Test
	public void groupCallDuringASessionEndsItFirst() throws Exception {
		PeerClient bob = new PeerClient(1002, "pw2");
		try {
			GroupManListActivity members = openGroup(2001);
			AppDriver.clickMenu(members, "组呼在线成员");
			assertTrue(AppDriver.next(10000) instanceof TalkSessionActivity);
			long first = manager().activeSession.valueC;
			AppDriver.clickMenu(members, "返回");
			TabActivity talk = (TabActivity) AppDriver.next(5000);
			ListActivity groups = (ListActivity) AppDriver.openTab(talk, 0);
			AppDriver.clickRow(groups, manager().groupList.indexOf(group(2001)));
			AppDriver.clickMenu(AppDriver.next(5000), "组呼在线成员");
			assertTrue(AppDriver.describe(AppDriver.latestDialog()).contains("结束当前会话"));
			AppDriver.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
			assertTrue(AppDriver.next(10000) instanceof TalkSessionActivity);
			assertTrue(manager().activeSession.valueC != 0 && manager().activeSession.valueC != first);
		} finally {
			bob.close();
		}
	}

	@Test
	public void wakeUpReachesTheOfflineMemberBySmsAndAtLogin() throws Exception {
		GroupManListActivity members = openGroup(2001);
		AppDriver.enableSms();
		AppDriver.clickMenu(members, "唤醒离线组员");
		AppDriver.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(ShadowToast.showedToast("唤醒请求已发送"));
		assertTrue(Shadows.shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText().contains("team"));
		assertEquals("13800001002", Shadows.shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		AppDriver.idle(500);
		PeerClient bob = new PeerClient(1002, "pw2");
		try {
			assertNotNull(bob.waitFor(9123, 5000));
		} finally {
			bob.close();
		}
	}

	@Test
	public void ownerAddsAContactToTheGroup() throws Exception {
		GroupManListActivity members = openGroup(2005);
		AppDriver.clickMenu(members, "添加组员");
		AddGroupManActivity add = (AddGroupManActivity) AppDriver.next(5000);
		assertTrue(AppDriver.describe(add), AppDriver.describe(add).contains("bob"));
		AppDriver.clickRow(add, 0);
		AppDriver.clickMenu(add, "确认");
		assertTrue(AppDriver.waitFor(() -> group(2005).members.size() == 2, 10000));
	}

	@Test
	public void ownerDeletesTheGroup() throws Exception {
		GroupManListActivity members = openGroup(2002);
		AppDriver.clickMenu(members, "删除群组");
		AppDriver.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(AppDriver.waitFor(() -> group(2002) == null, 10000));
		assertTrue(AppDriver.next(5000) instanceof TalkActivity);
		assertTrue(manager().serverConnection.isConnected());
	}

	@Test
	public void memberLeavesTheGroupAndTheOwnerIsTold() throws Exception {
		PeerClient bob = new PeerClient(1002, "pw2");
		try {
			GroupManListActivity members = openGroup(2003);
			AppDriver.clickMenu(members, "退出群组");
			AppDriver.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
			assertNotNull(bob.waitFor(9107, 10000));
			assertTrue(AppDriver.waitFor(() -> ShadowToast.showedToast("退出组成功") && group(2003) == null, 5000));
		} finally {
			bob.close();
		}
	}

	@Test
	public void historyOpensTheGroupConversation() throws Exception {
		GroupManListActivity members = openGroup(2001);
		AppDriver.clickMenu(members, "查看记录");
		assertTrue(AppDriver.next(5000) instanceof TalkSessionActivity);
	}

	@Test
	public void refreshShowsAMemberAddedMeanwhile() throws Exception {
		GroupManListActivity members = openGroup(2006);
		server.addGroup(2006, "mates", 1001, 1003, 1002);
		AppDriver.clickMenu(members, "刷新");
		assertTrue(AppDriver.waitFor(() -> members.memberList.size() == 3, 10000));
	}

	@Test
	public void singleCallFromTheMemberMenu() throws Exception {
		PeerClient bob = new PeerClient(1002, "pw2");
		try {
			GroupManMenuActivity menu = openMember(2001, 1002);
			clickMenuRow(menu, "发起单呼");
			assertTrue(AppDriver.next(10000) instanceof TalkSessionActivity);
			assertNotNull(bob.waitFor(9019, 5000));
		} finally {
			bob.close();
		}
	}

	@Test
	public void addMemberAsContactAsksThem() throws Exception {
		PeerClient carol = new PeerClient(1003, "pw3");
		try {
			GroupManMenuActivity menu = openMember(2006, 1003);
			clickMenuRow(menu, "加为联系人");
			AppDriver.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
			assertTrue(ShadowToast.showedToast("请求已发送"));
			assertNotNull(carol.waitFor(9096, 5000));
		} finally {
			carol.close();
		}
	}

	@Test
	public void ownerRemovesAMember() throws Exception {
		PeerClient bob = new PeerClient(1002, "pw2");
		try {
			GroupManMenuActivity menu = openMember(2004, 1002);
			clickMenuRow(menu, "移除组员");
			AppDriver.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
			assertNotNull(bob.waitFor(9119, 5000));
			assertTrue(AppDriver.waitFor(() -> group(2004).members.size() == 1, 5000));
		} finally {
			bob.close();
		}
	}

	@Test
	public void noteIsSetThenFetchedBack() throws Exception {
		GroupManMenuActivity menu = openMember(2001, 1002);
		clickMenuRow(menu, "备注:");
		menu.noteEdit.setText("Bobby");
		AppDriver.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(AppDriver.waitFor(() -> "Bobby".equals(ChatManager.getUserNote(1002)), 5000));
		ChatManager.userNotes.clear();
		clickMenuRow(menu, "备注:");
		AppDriver.clickDialogButton(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(AppDriver.waitFor(() -> ShadowToast.showedToast("备注已更新"), 5000));
		assertEquals("Bobby", ChatManager.getUserNote(1002));
	}

	@Test
	public void inviteChosenGroupMembersFromAGroupSession() throws Exception {
		PeerClient bob = new PeerClient(1002, "pw2");
		try {
			GroupManListActivity members = openGroup(2001);
			AppDriver.clickMenu(members, "组呼在线成员");
			TalkSessionActivity session = (TalkSessionActivity) AppDriver.next(10000);
			assertNotNull(bob.waitFor(9019, 5000));
			long groupSession = manager().activeSession.valueC;
			AppDriver.clickMenu(session, "邀请其他组友");
			GroupTalkActivity choose = (GroupTalkActivity) AppDriver.next(5000);
			AppDriver.clickMenu(choose, "确认");
			assertEquals("请选择组员", ShadowToast.getTextOfLatestToast());
			AppDriver.clickRow(choose, 0);
			AppDriver.clickMenu(choose, "确认");
			assertTrue(AppDriver.next(10000) instanceof TalkSessionActivity);
			assertEquals(groupSession, manager().activeSession.valueC);
			assertTrue("bob is invited again into the same session", AppDriver.waitFor(() -> {
				synchronized (bob) {
					return bob.received.stream().filter(p -> (p[4] & 0xff | (p[5] & 0xff) << 8) == 9019
							&& (p[16] & 0xffL | (p[17] & 0xffL) << 8 | (p[18] & 0xffL) << 16 | (p[19] & 0xffL) << 24) == groupSession).count() == 2;
				}
			}, 5000));
		} finally {
			bob.close();
		}
	}

	@Test
	public void groupListMenuMutesAndUnmutesTheSound() throws Exception {
		ListActivity groups = (ListActivity) AppDriver.openTab((TabActivity) AppDriver.login("1001", "secret"), 0);
		android.media.AudioManager audio = (android.media.AudioManager) groups.getSystemService(android.content.Context.AUDIO_SERVICE);
		audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 7, 0);
		AppDriver.clickMenu(groups, "静音");
		assertEquals(0, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
		AppDriver.clickMenu(groups, "取消静音");
		assertEquals(7, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
	}

	@Test
	public void searchKeepsMembersWhoseIdOrNameHoldTheText() throws Exception {
		GroupManListActivity members = openGroup(2001);
		members.searchEdit.setText("bo");
		assertEquals(1, members.memberList.size());
		assertEquals(1002, ((GroupUserInfoReply) members.memberList.get(0)).userId);
		members.searchEdit.setText("1001");
		assertEquals(1001, ((GroupUserInfoReply) members.memberList.get(0)).userId);
		members.findViewById(R.id.seareditdel).performClick();
		assertEquals(2, members.memberList.size());
	}

	@Test
	public void groupNamesMustBeShortAndPlain() throws Exception {
		TabActivity talk = (TabActivity) AppDriver.login("1001", "secret");
		Activity groups = AppDriver.openTab(talk, 0);
		int before = manager().groupList.size();
		String[][] cases = {{"", "组名不能为空"}, {"a*b", "组名不能输入特殊字符如：'\"?*%等"},
				{"九个汉字九个汉字九", "组名长度不能超过8个汉字"}, {"八个汉字八个汉字", null}};
		for (String[] c : cases) {
			AppDriver.clickMenu(groups, "创建群组");
			((EditText) AppDriver.latestDialog().findViewById(R.id.group_name)).setText(c[0]);
			AppDriver.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
			if (c[1] != null) {
				assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			}
		}
		assertTrue(AppDriver.waitFor(() -> manager().groupList.size() == before + 1, 5000));
		assertEquals("八个汉字八个汉字", manager().groupList.get(before).groupName.trim());
	}
}
