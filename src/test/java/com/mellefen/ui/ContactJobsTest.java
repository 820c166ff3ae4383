package com.mellefen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;

import com.velvozo.protocol.ContactInviteRequest;
import com.velvozo.protocol.RelationUserInfoResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The contact jobs: the contact list and its menus, adding, searching and deleting contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {
	private static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppDriver.startServer();
		server.addAccount(1003, "pw3", "carol");
		server.addAccount(1004, "pw4", "dave");
		server.addAccount(1005, "pw5", "erin");
		server.addAccount(1006, "pw6", "frank", "13800001006");
		server.addAccount(1007, "pw7", "gina");
		server.addAccount(1008, "pw8", "hank");
		server.addAccount(1009, "pw9", "ivy");
		server.addContact(1001, 1006);
		server.addContact(1001, 1007);
		server.addContact(1001, 1009);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static LinkmanListActivity contacts() throws Exception {
		return (LinkmanListActivity) AppDriver.openTab((TabActivity) AppDriver.login("1001", "secret"), 1);
	}

	private static int row(LinkmanListActivity list, long userId) {
		for (int i = 0; i < list.filteredContacts.size(); i++) {
			if (((RelationUserInfoResponse) list.filteredContacts.get(i)).userId == userId) {
				return i;
			}
		}
		throw new AssertionError(userId + " not listed: " + AppDriver.describe(list));
	}

	private static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static LinkmanMenuActivity menuOf(long userId) throws Exception {
		return menuOf(contacts(), userId);
	}

	private static LinkmanMenuActivity menuOf(LinkmanListActivity list, long userId) throws Exception {
		click(list.getListView(), row(list, userId));
		return (LinkmanMenuActivity) AppDriver.next(5000);
	}

	private static void clickItem(LinkmanMenuActivity menu, String label) {
		click(menu.getListView(), menu.menuItems.indexOf(label));
	}

	private static boolean toastShown(String part) {
		String t = ShadowToast.getTextOfLatestToast();
		return t != null && t.contains(part);
	}

	private static AlertDialog dialog() throws Exception {
		return dialog("");
	}

	/** The dialog showing now, waiting for one that shows this text. */
	private static AlertDialog dialog(String text) throws Exception {
		assertTrue(text, AppDriver.waitFor(() -> AppDriver.latestDialog() != null
				&& AppDriver.describe(AppDriver.latestDialog()).contains(text), 5000));
		return (AlertDialog) AppDriver.latestDialog();
	}

	@Test
	public void addContactByIdAndTheOtherSideAccepts() throws Exception {
		PeerClient carol = new PeerClient(1003, "pw3");
		LinkmanListActivity list = contacts();
		AppDriver.clickMenu(list, "增加联系人");
		AlertDialog add = dialog();
		((EditText) add.findViewById(R.id.linkman_name)).setText("1003");
		((EditText) add.findViewById(R.id.linkman_readme)).setText("hi");
		AppDriver.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertNotNull(carol.waitFor(9096, 5000));
		carol.send(new ContactInviteRequest().encodeInvite(1003, 0, 1001));
		assertTrue(AppDriver.waitFor(() -> toastShown("成功添加"), 5000));
		assertTrue(AppDriver.waitFor(() -> AppDriver.describe(list).contains("carol"), 5000));
		carol.close();
	}

	@Test
	public void searchUsersByNameAndAddTheFoundOne() throws Exception {
		PeerClient dave = new PeerClient(1004, "pw4");
		LinkmanListActivity list = contacts();
		AppDriver.clickMenu(list, "搜索好友");
		AlertDialog search = dialog("搜索好友");
		((android.widget.Spinner) search.findViewById(R.id.searchSpinner)).setSelection(1);
		AppDriver.idle(50);
		((EditText) search.findViewById(R.id.searchContent)).setText("dav");
		AppDriver.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		AlertDialog found = dialog("dave");
		click(found.getListView(), 0);
		AppDriver.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertNotNull(dave.waitFor(9096, 5000));
		dave.close();
	}

	@Test
	public void recommendTheAppOpensTheSmsComposer() throws Exception {
		LinkmanListActivity list = contacts();
		AppDriver.clickMenu(list, "推荐好友");
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertTrue(sms.getStringExtra("sms_body").contains("http://"));
	}

	@Test
	public void filterTheListAndClearTheFilter() throws Exception {
		LinkmanListActivity list = contacts();
		int all = list.getListAdapter().getCount();
		list.searchInput.setText("fra");
		assertEquals(1, list.getListAdapter().getCount());
		assertTrue(AppDriver.describe(list).contains("frank"));
		list.findViewById(R.id.seareditdel).performClick();
		assertEquals(all, list.getListAdapter().getCount());
	}

	@Test
	public void singleCallFromTheContactMenuOpensTheTalkSession() throws Exception {
		PeerClient bob = new PeerClient(1002, "pw2");
		LinkmanMenuActivity menu = menuOf(1002);
		clickItem(menu, "发起单呼");
		assertTrue(AppDriver.next(5000) instanceof TalkSessionActivity);
		bob.close();
	}

	@Test
	public void wakeUpAnOfflineContactSendsTheRequestAndAnSms() throws Exception {
		AppDriver.enableSms();
		LinkmanMenuActivity menu = menuOf(1006);
		clickItem(menu, "唤醒");
		MutiMainActivity picker = (MutiMainActivity) AppDriver.next(5000);
		picker.findViewById(R.id.multi_send_btn).performClick();
		assertEquals("13800001006",
				shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		AppDriver.idle(500);
		PeerClient frank = new PeerClient(1006, "pw6");
		assertNotNull(frank.waitFor(9123, 5000));
		frank.close();
	}

	@Test
	public void phoneCallDialsTheContact() throws Exception {
		LinkmanMenuActivity menu = menuOf(1002);
		clickItem(menu, "打电话");
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800001002", call.getDataString());
	}

	@Test
	public void deleteContactRemovesItOnBothSides() throws Exception {
		PeerClient gina = new PeerClient(1007, "pw7");
		LinkmanMenuActivity menu = menuOf(1007);
		clickItem(menu, "删除联系人");
		AppDriver.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(AppDriver.waitFor(() -> toastShown("删除联系人成功"), 5000));
		assertFalse(AppDriver.describe(AppDriver.openTab((TabActivity) AppDriver.next(5000), 1)).contains("gina"));
		assertNotNull(gina.waitFor(9114, 5000));
		gina.close();
	}

	@Test
	public void editAndFetchTheNote() throws Exception {
		LinkmanMenuActivity menu = menuOf(1002);
		clickItem(menu, "备注:");
		dialog("修改备注");
		menu.noteEdit.setText("boss");
		AppDriver.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		LinkmanListActivity list = (LinkmanListActivity) AppDriver.openTab((TabActivity) AppDriver.next(5000), 1);
		assertEquals("boss", com.velvozo.protocol.ChatManager.getUserNote(1002));
		menu = menuOf(list, 1002);
		clickItem(menu, "备注:boss");
		dialog("修改备注");
		menu.noteEdit.setText("");
		com.velvozo.protocol.ChatManager.putUserNote(1002, "stale");
		AppDriver.clickDialogButton(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(AppDriver.waitFor(() -> toastShown("备注已更新"), 5000));
		assertEquals("boss", menu.noteEdit.getText().toString());
		menu.noteEdit.setText("");
		AppDriver.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(AppDriver.waitFor(() -> "".equals(com.velvozo.protocol.ChatManager.getUserNote(1002)), 5000));
	}

	@Test
	public void viewHistoryOpensTheTalkSession() throws Exception {
		LinkmanMenuActivity menu = menuOf(1002);
		clickItem(menu, "查看记录");
		assertTrue(AppDriver.next(5000) instanceof TalkSessionActivity);
	}

	@Test
	public void acceptAFriendRequest() throws Exception {
		contacts();
		PeerClient erin = new PeerClient(1005, "pw5");
		erin.send(new com.velvozo.protocol.AddContactRequest().buildAddContact(1005, 1001, "hello"));
		dialog("(1005) 邀请您成为好友");
		AppDriver.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertNotNull(erin.waitFor(9095, 5000));
		erin.close();
	}
	@Test
	public void addContactChecksTheInputAndShowsTheServerRefusal() throws Exception {
		LinkmanListActivity list = contacts();
		assertEquals(-1, list.addLinkman(" ", "hi"));
		assertEquals(-2, list.addLinkman("1003", "12345678901234567890123456789012345678901"));
		AppDriver.clickMenu(list, "增加联系人");
		AlertDialog add = dialog();
		((EditText) add.findViewById(R.id.linkman_name)).setText("1002");
		AppDriver.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(ShadowToast.getTextOfLatestToast(), AppDriver.waitFor(() -> toastShown("用户已添加该联系人"), 5000));
	}

	@Test
	public void searchRejectsTextForAnIdAndReportsNoUser() throws Exception {
		LinkmanListActivity list = contacts();
		AppDriver.clickMenu(list, "搜索好友");
		AlertDialog search = dialog("搜索好友");
		EditText text = (EditText) search.findViewById(R.id.searchContent);
		text.setText("abc");
		AppDriver.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(toastShown("请输入数字"));
		assertTrue(search.isShowing());
		text.setText("9999");
		AppDriver.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(AppDriver.waitFor(() -> toastShown("没有搜索到用户"), 5000));
	}

	@Test
	public void rejectAFriendRequestTellsTheAsker() throws Exception {
		contacts();
		PeerClient hank = new PeerClient(1008, "pw8");
		hank.send(new com.velvozo.protocol.AddContactRequest().buildAddContact(1008, 1001, "hi"));
		dialog("邀请您成为好友");
		AppDriver.clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
		byte[] answer = hank.waitFor(9095, 5000);
		assertEquals(6371, answer[16] & 0xff | (answer[17] & 0xff) << 8);
		hank.close();
	}

	@Test
	public void contactDeletedByTheOtherSideLeavesItsOpenMenu() throws Exception {
		PeerClient ivy = new PeerClient(1009, "pw9");
		menuOf(1009);
		ivy.send(new com.velvozo.protocol.DelUserRelationRequest().encodeDelRelation(1009, 1001));
		assertTrue(AppDriver.waitFor(() -> toastShown("“ivy”已被删除"), 5000));
		assertFalse(AppDriver.describe(AppDriver.openTab((TabActivity) AppDriver.next(5000), 1)).contains("ivy"));
		ivy.close();
	}
}
