package com.mellefen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.TabActivity;
import android.view.KeyEvent;

import com.velvozo.protocol.ContactNode;
import com.velvozo.protocol.FileTransferTask2;
import com.velvozo.protocol.RelationUserInfoResponse;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The contact directory: contact_group_list (contacts tab menu 查看联系人) with the departments
 * the server syncs (9252-9255), its person menu CONTACT_MENU_FORM and the multi-user session
 * screens its menu opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactDirectoryJobsTest {
	private static StubServer server;

	/** A fresh server each test: one test's sessions don't carry over to the next. */
	@Before
	public void startServer() throws Exception {
		server = AppDriver.startServer();
		server.addAccount(1003, "pw3", "carol");
		server.addAccount(1004, "pw4", "dave");
		server.addContact(1001, 1003);
		server.addGroup(2002, "crew", 1001, 1003, 1004);
	}

	@After
	public void stopServer() {
		AppDriver.logOutAndStop(server);
	}

	/** alice logs in, opens the contacts tab and its menu 查看联系人, and waits for the directory. */
	private static ContactGroupListActivity directory() throws Exception {
		AppState.sessionState = 0;
		return directory((TabActivity) AppDriver.login("1001", "secret"));
	}

	private static ContactGroupListActivity directory(TabActivity talk) throws Exception {
		AppDriver.clickMenu(AppDriver.openTab(talk, 1), "查看联系人");
		ContactGroupListActivity list = (ContactGroupListActivity) AppDriver.next(5000);
		assertTrue(AppDriver.waitFor(() -> list.itemCount == 2 && AppState.statusCache.get("1004") != null, 10000));
		return list;
	}

	/** Clicks the row showing this node (a department's name or a person's id) on this level. */
	private static void clickNode(ContactGroupListActivity list, String name) {
		int up = list.groupName.isEmpty() ? 0 : 1;
		for (int i = 0; i < list.group.children.size(); i++) {
			if (((ContactNode) list.group.children.get(i)).getName().equals(name)) {
				AppDriver.clickRow(list, i + up);
				return;
			}
		}
		throw new AssertionError(name + " not listed: " + AppDriver.describe(list));
	}

	/** Opens a person of a department: CONTACT_MENU_FORM. */
	private static ContactItemMenuActivity person(String department, long id) throws Exception {
		ContactGroupListActivity list = directory();
		clickNode(list, department);
		clickNode(list, "" + id);
		return (ContactItemMenuActivity) AppDriver.next(5000);
	}

	private static void clickItem(ContactItemMenuActivity menu, String label) {
		AppDriver.clickRow(menu, menu.menuItems.indexOf(label));
	}

	private static boolean toastShown(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void browseDownADepartmentAndBackUp() throws Exception {
		ContactGroupListActivity list = directory();
		assertTrue(AppDriver.describe(list), AppDriver.describe(list).contains("team, crew]"));
		clickNode(list, "crew");
		AppDriver.idle(100);
		String shown = AppDriver.describe(list);
		assertTrue(shown, shown.contains("返回上一级(crew)") && shown.contains("1001(本人)") && shown.contains("1004"));
		AppDriver.clickRow(list, 0);
		AppDriver.idle(100);
		assertEquals(2, list.itemCount);
		assertFalse(AppDriver.describe(list).contains("返回上一级"));
	}

	@Test
	public void singleCallToAnOnlinePerson() throws Exception {
		PeerClient bob = new PeerClient(1002, "pw2");
		ContactItemMenuActivity menu = person("team", 1002);
		assertTrue(AppDriver.describe(menu), AppDriver.describe(menu).contains("bob(1002)"));
		clickItem(menu, "发起单呼");
		assertTrue(AppDriver.next(5000) instanceof TalkSessionActivity);
		assertNotNull(bob.waitFor(9019, 5000));
		bob.close();
	}

	@Test
	public void wakeUpAnOfflinePerson() throws Exception {
		AppDriver.enableSms();
		ContactItemMenuActivity menu = person("crew", 1004);
		assertFalse(menu.menuItems.contains("发起单呼"));
		clickItem(menu, "唤醒");
		AppDriver.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(toastShown("唤醒请求已发送"));
		AppDriver.idle(500);
		PeerClient dave = new PeerClient(1004, "pw4");
		assertNotNull(dave.waitFor(9123, 5000));
		dave.close();
	}

	@Test
	public void sendAPictureToAPerson() throws Exception {
		File picture = File.createTempFile("pic", ".png");
		picture.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(picture)) {
			android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		PeerClient bob = new PeerClient(1002, "pw2");
		ContactItemMenuActivity menu = person("team", 1002);
		clickItem(menu, "发送图片");
		ShadowActivity.IntentForResult pick = shadowOf(menu).peekNextStartedActivityForResult();
		assertEquals(android.content.Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		android.net.Uri uri = android.net.Uri.parse("content://gallery/images/8");
		shadowOf(menu.getContentResolver()).setCursor(uri, new FileJobsTest.GalleryRow(picture.getPath()));
		shadowOf(menu).receiveResult(pick.intent, Activity.RESULT_OK, new android.content.Intent().setData(uri));
		// queued for bob in the transfer manager's list, uploaded, and offered to bob
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("图片已加入传输管理中"));
		FileTransferTask2 task = (FileTransferTask2) AppState.pocApp.manager.messageList.get(0);
		assertEquals(picture.getPath(), task.path);
		assertEquals(1002, task.totalSize);
		assertTrue(AppDriver.waitFor(() -> task.state == 4, 15000));
		byte[] offer = bob.waitFor(9081, 5000);
		assertNotNull("bob got no picture offer", offer);
		assertTrue(new String(offer, "GBK").contains("<size>" + picture.length() + "</size>"));
		bob.close();
	}

	@Test
	public void multiUserSessionFromAGroupThenInviteAContact() throws Exception {
		PeerClient bob = new PeerClient(1002, "pw2");
		PeerClient carol = new PeerClient(1003, "pw3");
		AppDriver.clickMenu(directory(), "组建多人会话");
		Activity multi = AppDriver.next(5000);
		AppDriver.clickMenu(multi, "增加会话成员");
		clickChoice(0);
		Activity pick = AppDriver.next(5000);
		assertTrue(pick instanceof GroupNewActivity);
		AppDriver.clickRow((ListActivity) pick, 0);
		AppDriver.idle(500);
		AppDriver.clickRow((ListActivity) pick, 0);
		AppDriver.clickMenu(pick, "确认");
		multi = AppDriver.next(5000);
		assertTrue(AppDriver.describe(multi), AppDriver.describe(multi).contains("bob"));
		AppDriver.clickMenu(multi, "新建会话");
		TalkSessionActivity live = (TalkSessionActivity) AppDriver.next(5000);
		assertEquals(6, AppState.pocApp.manager.activeSession.flagB);
		assertNotNull(bob.waitFor(9019, 5000));
		live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppDriver.clickMenu(directory((TabActivity) AppDriver.next(5000)), "增加会话成员");
		multi = addContact(AppDriver.next(5000), 1003);
		assertTrue(AppDriver.describe(multi), AppDriver.describe(multi).contains("carol"));
		AppDriver.clickMenu(multi, "邀请新成员");
		assertNotNull(carol.waitFor(9019, 5000));
		assertTrue(AppDriver.waitFor(() -> AppDriver.latestDialog() == null, 5000));
		bob.close();
		carol.close();
	}

	@Test
	public void aPendingMemberIsDroppedAndNothingIsLeftToInvite() throws Exception {
		PeerClient carol = new PeerClient(1003, "pw3");
		AppDriver.clickMenu(directory(), "组建多人会话");
		Activity multi = addContact(AppDriver.next(5000), 1003);
		assertTrue(AppDriver.describe(multi), AppDriver.describe(multi).contains("carol"));
		AppDriver.clickRow((ListActivity) multi, 0);
		AppDriver.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertFalse(AppDriver.describe(multi), AppDriver.describe(multi).contains("carol"));
		AppDriver.clickMenu(multi, "新建会话");
		assertTrue(toastShown("没有可以邀请的成员"));
		carol.close();
	}

	/** Picks an item (0 从群组添加, 1 从联系人添加) of the dialog showing now. */
	private static void clickChoice(int which) {
		((AlertDialog) AppDriver.latestDialog()).getListView().performItemClick(null, which, which);
	}

	/** On multiuser_session_activity: 增加会话成员, 从联系人添加, picks the contact and 确认. */
	private static Activity addContact(Activity multi, long id) throws Exception {
		AppDriver.clickMenu(multi, "增加会话成员");
		clickChoice(1);
		LinkManForMul contacts = (LinkManForMul) AppDriver.next(5000);
		AppDriver.idle(500);
		AppDriver.clickRow(contacts, rowOf(contacts, id));
		AppDriver.clickMenu(contacts, "确认");
		return AppDriver.next(5000);
	}

	private static int rowOf(LinkManForMul list, long id) {
		for (int i = 0; i < list.contacts.size(); i++) {
			if (((RelationUserInfoResponse) list.contacts.get(i)).userId == id) {
				return i;
			}
		}
		throw new AssertionError(id + " not listed: " + AppDriver.describe(list));
	}
}
