package com.mellefen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/** File transfer: browsing the SD card and sending, pictures, receiving offers, transfer management. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileJobsTest {
	private static StubServer server;
	/** On the SD card before the app starts (the browser lists a folder when it enters it). */
	private static File report;
	private static File folder;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppDriver.startServer();
		server.addAccount(1003, "pw3", "carol");
		server.addContact(1001, 1003);
		new File("/sdcard").mkdirs();
		report = sdFile("report" + System.nanoTime() + ".txt", "quarterly numbers");
		folder = new File("/sdcard", "docs" + System.nanoTime());
		folder.mkdirs();
		sdFile(folder.getName() + "/minutes.txt", "agreed");
		folder.deleteOnExit();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** The app of the test before is still logged in (statics survive): it goes offline first. */
	@After
	public void stopTheAppsLinks() {
		AppDriver.cancelTimers();
		AppState c = ((PocApp) org.robolectric.RuntimeEnvironment.getApplication()).manager;
		if (c.heartbeatMonitor != null) {
			c.heartbeatMonitor.running = false;
			c.heartbeatMonitor.interrupt();
		}
		c.closeConnections();
		c.closeLoginTasks();
	}

	/** The SD card as the app names it (/sdcard) is the host's external storage. */
	@Before
	public void mountSdCard() {
		ShadowEnvironment.setExternalStorageDirectory(new File("/sdcard").toPath());
		ShadowEnvironment.setExternalStorageState("mounted");
	}

	private static File sdFile(String name, String text) throws Exception {
		File f = new File("/sdcard", name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		f.deleteOnExit();
		return f;
	}

	private static int indexOf(String name) {
		com.velvozo.protocol.PathNavigator store = ((PocApp) org.robolectric.RuntimeEnvironment.getApplication()).manager.chatStore;
		for (int i = 0; i < store.getItemCount(); i++) {
			if (store.getItem(i).name.equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name + " not listed in " + store.getPath());
	}

	@Test
	public void fileSendBrowsesTheSdCardAndOffersTheFileToTheGroup() throws Exception {
		PeerClient bob = new PeerClient(1002, "pw2");
		File file = report;
		Activity talk = AppDriver.login("1001", "secret");
		Activity groups = AppDriver.openTab((TabActivity) talk, 0);
		shadowOf(((android.app.ListActivity) groups).getListView()).performItemClick(0);
		Activity members = AppDriver.next(5000);
		AppDriver.clickMenu(members, "发送文件");
		FileSendActivity send = (FileSendActivity) AppDriver.next(5000);
		assertEquals("/sdcard", send.getTitle().toString());
		shadowOf(send.getListView()).performItemClick(indexOf(file.getName()));
		Dialog choose = AppDriver.latestDialog();
		choose.findViewById(R.id.sendfile).performClick();
		byte[] offer = bob.waitFor(9081, 15000);
		assertNotNull("bob got no file offer", offer);
		String xml = new String(offer, "GBK");
		assertTrue(xml, xml.contains("<name>" + file.getName() + "</name>"));
		bob.close();
	}

	@Test
	public void aFileOfferIsAcceptedAndDownloadedToTheSdCard() throws Exception {
		AppDriver.login("1001", "secret");
		String name = "notes" + System.nanoTime() + ".txt";
		PeerClient bob = new PeerClient(1002, "pw2");
		bob.sendFile(name, "meet at nine".getBytes(StandardCharsets.UTF_8), 1001);
		File got = new File("/sdcard/mypttdownload", name);
		got.deleteOnExit();
		assertTrue(AppDriver.waitFor(() -> got.length() == 12, 15000));
		assertEquals("meet at nine", new String(java.nio.file.Files.readAllBytes(got.toPath()), StandardCharsets.UTF_8));
		assertTrue(AppDriver.waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast("收到bob发来的文件"), 5000));
		bob.close();
	}

	/** The row of a list screen that shows this text. */
	private static int rowOf(android.app.ListActivity a, String text) {
		android.widget.ListAdapter adapter = a.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, a.getListView());
			if (shows(row, text)) {
				return i;
			}
		}
		throw new AssertionError("no row " + text + " on " + AppDriver.describe(a));
	}

	private static boolean shows(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) {
			return true;
		}
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void groupSendsAPictureChosenFromTheGallery() throws Exception {
		PeerClient bob = new PeerClient(1002, "pw2");
		File picture = new File("/sdcard", "pic" + System.nanoTime() + ".png");
		picture.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(picture)) {
			android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		Activity talk = AppDriver.login("1001", "secret");
		Activity groups = AppDriver.openTab((TabActivity) talk, 0);
		shadowOf(((android.app.ListActivity) groups).getListView()).performItemClick(0);
		Activity members = AppDriver.next(5000);
		AppDriver.clickMenu(members, "发送图片");
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(members).peekNextStartedActivityForResult();
		assertEquals(android.content.Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		android.net.Uri uri = android.net.Uri.parse("content://gallery/images/7");
		shadowOf(members.getApplication().getContentResolver()).setCursor(uri, new GalleryRow(picture.getPath()));
		shadowOf(members).receiveResult(pick.intent, Activity.RESULT_OK, new android.content.Intent().setData(uri));
		byte[] offer = bob.waitFor(9081, 15000);
		assertNotNull("bob got no picture offer", offer);
		String xml = new String(offer, "GBK");
		assertTrue(xml, xml.contains("<name>" + picture.getName() + "</name><desc></desc><src_id>1001</src_id>"));
		bob.close();
	}

	/** The gallery's answer to the app's query: one row whose _data column is the picture's path. */
	static final class GalleryRow extends org.robolectric.fakes.BaseCursor {
		private final String path;

		GalleryRow(String path) {
			this.path = path;
		}

		@Override
		public int getColumnIndexOrThrow(String column) {
			if (!column.equals("_data")) {
				throw new IllegalArgumentException(column);
			}
			return 0;
		}

		@Override
		public boolean moveToFirst() {
			return true;
		}

		@Override
		public String getString(int column) {
			return path;
		}
	}

	@Test
	public void showContentSendsAFileChosenOnTheSdCardToTheContact() throws Exception {
		PeerClient bob = new PeerClient(1002, "pw2");
		Activity talk = AppDriver.login("1001", "secret");
		android.app.ListActivity contacts = (android.app.ListActivity) AppDriver.openTab((TabActivity) talk, 1);
		shadowOf(contacts.getListView()).performItemClick(rowOf(contacts, "bob"));
		android.app.ListActivity menu = (android.app.ListActivity) AppDriver.next(5000);
		shadowOf(menu.getListView()).performItemClick(rowOf(menu, "发送文件"));
		Activity form = AppDriver.next(5000);
		assertTrue(AppDriver.describe(form), AppDriver.describe(form).contains("bob"));
		form.findViewById(R.id.multi_choose_btn).performClick();
		FileSendActivity browser = (FileSendActivity) AppDriver.next(5000);
		shadowOf(browser.getListView()).performItemClick(indexOf(report.getName()));
		AppDriver.latestDialog().findViewById(R.id.sendfile).performClick();
		form = AppDriver.next(5000);
		assertTrue(AppDriver.describe(form), AppDriver.describe(form).contains(report.getName()));
		form.findViewById(R.id.multi_send_btn).performClick();
		byte[] offer = bob.waitFor(9081, 15000);
		assertNotNull("bob got no file offer", offer);
		String xml = new String(offer, "GBK");
		assertTrue(xml, xml.contains("<name>" + report.getName() + "</name>"));
		bob.close();
	}

	/** The text as a receiver gets it: the offered file, downloaded from the offer's URL. */
	private static String offeredText(PeerClient peer) throws Exception {
		byte[] offer = peer.waitFor(9081, 15000);
		assertNotNull("user " + peer.id + " got no offer", offer);
		String xml = new String(offer, "GBK");
		String url = xml.substring(xml.indexOf("<url>") + 5, xml.indexOf("</url>"));
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			return new String(in.readAllBytes(), "GBK");
		}
	}

	@Test
	public void showContentSendsATextToTwoPeople() throws Exception {
		PeerClient bob = new PeerClient(1002, "pw2");
		PeerClient carol = new PeerClient(1003, "pw3");
		Activity talk = AppDriver.login("1001", "secret");
		android.app.ListActivity contacts = (android.app.ListActivity) AppDriver.openTab((TabActivity) talk, 1);
		shadowOf(contacts.getListView()).performItemClick(rowOf(contacts, "bob"));
		android.app.ListActivity menu = (android.app.ListActivity) AppDriver.next(5000);
		shadowOf(menu.getListView()).performItemClick(rowOf(menu, "发短信"));
		Activity form = AppDriver.next(5000);
		form.findViewById(R.id.multi_send_btn).performClick();
		assertEquals("请填写内容", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.multi_title_right).performClick();
		MutiMainActivity tree = (MutiMainActivity) AppDriver.next(5000);
		int carolRow = 0;
		while (((com.velvozo.protocol.TreeNode) tree.rootNode.children.get(carolRow)).id != carol.id) {
			carolRow++;
		}
		((android.widget.ExpandableListView) tree.findViewById(R.id.expandList)).performItemClick(null, carolRow, carolRow);
		tree.findViewById(R.id.multi_send_btn).performClick();
		form = AppDriver.next(5000);
		assertTrue(AppDriver.describe(form), AppDriver.describe(form).contains("carol"));
		((android.widget.EditText) form.findViewById(R.id.editcontent)).setText("今晚七点开会");
		form.findViewById(R.id.multi_send_btn).performClick();
		assertEquals("今晚七点开会", offeredText(bob));
		assertEquals("今晚七点开会", offeredText(carol));
		bob.close();
		carol.close();
	}

	/**
	 * The camera focuses and takes the shot the app asks for; Robolectric's camera hands the
	 * callbacks empty data, so the JPEG callback (takePicture's last one) then gets a real frame.
	 */
	private static void shoot(TakePhotoActivity screen) throws Exception {
		shadowOf(screen.camera).invokeAutoFocusCallback(true, screen.camera);
		android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
		java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
		shot.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
		screen.rawCallback.onPictureTaken(jpeg.toByteArray(), screen.camera);
	}

	@Test
	public void groupListPhotoIsTakenCancelledRetakenAndSaved() throws Exception {
		Activity groups = AppDriver.openTab((TabActivity) AppDriver.login("1001", "secret"), 0);
		AppDriver.clickMenu(groups, "拍照图");
		TakePhotoActivity screen = (TakePhotoActivity) AppDriver.next(5000);
		android.view.SurfaceView surface = screen.findViewById(R.id.mSurfaceView);
		android.view.SurfaceHolder holder = surface.getHolder();
		for (android.view.SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(holder);
			c.surfaceChanged(holder, android.graphics.PixelFormat.RGBA_8888, 640, 480);
		}
		screen.captureButton.performClick();
		shoot(screen);
		screen.button2.performClick();
		assertEquals("图片取消保存", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, screen.button1.getVisibility());
		screen.captureButton.performClick();
		shoot(screen);
		screen.button1.performClick();
		File saved = new File("/sdcard/mypttPhoto", screen.pendingAction);
		saved.deleteOnExit();
		byte[] head = java.nio.file.Files.readAllBytes(saved.toPath());
		assertEquals((byte) 0xff, head[0]);
		assertEquals((byte) 0xd8, head[1]);
		assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().contains("/sdcard/mypttPhoto/"));
		screen.findViewById(R.id.myButton3).performClick();
		assertTrue(AppDriver.next(5000) instanceof TalkActivity);
	}

	@Test
	public void aCroppedPhotoIsUploadedAsTheOwnAvatar() throws Exception {
		PeerClient bob = new PeerClient(1002, "pw2");
		Activity talk = AppDriver.login("1001", "secret");
		AppDriver.clickMenu(AppDriver.openTab((TabActivity) talk, 0), "设置");
		android.app.ListActivity settings = (android.app.ListActivity) AppDriver.next(5000);
		shadowOf(settings.getListView()).performItemClick(0);
		Activity info = AppDriver.next(5000);
		info.findViewById(R.id.setImgText).performClick();
		shadowOf((android.app.AlertDialog) AppDriver.latestDialog()).clickOnItem(0);
		android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(128, 128, android.graphics.Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff3366cc);
		org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
		shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, new android.content.Intent().putExtra("data", photo));
		org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new android.content.Intent().putExtra("data", photo));
		assertTrue("bob never saw alice's new avatar", AppDriver.waitFor(() -> {
			synchronized (bob) {
				return bob.received.stream().anyMatch(d -> (d[4] & 0xff | (d[5] & 0xff) << 8) == 9105 && (d[40] & 0xff) == 255);
			}
		}, 15000));
		bob.close();
	}

	/** Writes the app's saved transfer list as AppState.saveSendFile does (the last task shows first). */
	private static File saveTransfers(String... tasks) throws Exception {
		File saved = org.robolectric.RuntimeEnvironment.getApplication().getFileStreamPath("sendfile1001.txt");
		java.nio.file.Files.write(saved.toPath(), (tasks.length + ">" + String.join(">", tasks) + ">>").getBytes("GBK"));
		return saved;
	}

	/** Logs in and opens the transfer manager from the group list's menu. */
	private static android.app.ListActivity openTransfers() throws Exception {
		Activity talk = AppDriver.login("1001", "secret");
		AppDriver.clickMenu(AppDriver.openTab((TabActivity) talk, 0), "传输管理");
		return (android.app.ListActivity) AppDriver.next(5000);
	}

	private static String rowState(android.app.ListActivity transfers, int row) {
		View v = transfers.getListAdapter().getView(row, null, transfers.getListView());
		return ((TextView) v.findViewById(R.id.httpstatus)).getText().toString();
	}

	private static void clickRowButton(android.app.ListActivity transfers, int row, int button) throws Exception {
		shadowOf(transfers.getListView()).performItemClick(row);
		AppDriver.latestDialog().findViewById(button).performClick();
		AppDriver.idle(50);
	}

	@Test
	public void transferManagementPausesAnUploadAndResumesItUntilBobHasIt() throws Exception {
		byte[] data = new byte[2 << 20];
		new java.util.Random(7).nextBytes(data);
		File picture = new File("/sdcard", "big" + System.nanoTime() + ".png");
		java.nio.file.Files.write(picture.toPath(), data);
		picture.deleteOnExit();
		String md5 = com.velvozo.util.Md5.toHex(java.security.MessageDigest.getInstance("MD5").digest(data));
		saveTransfers(picture.getPath() + "^url^" + md5 + "^" + data.length + "^0^1002^0^0^0^0^2^0");
		PeerClient bob = new PeerClient(1002, "pw2");
		android.app.ListActivity transfers = openTransfers();
		assertEquals(1, transfers.getListAdapter().getCount());
		assertTrue(rowState(transfers, 0), rowState(transfers, 0).endsWith("%"));
		clickRowButton(transfers, 0, R.id.stopfile);
		assertEquals("等待", rowState(transfers, 0));
		clickRowButton(transfers, 0, R.id.sendfile);
		assertTrue(rowState(transfers, 0), AppDriver.waitFor(() -> rowState(transfers, 0).equals("完成"), 60000));
		byte[] offer = bob.waitFor(9081, 5000);
		assertNotNull("bob got no picture offer", offer);
		String xml = new String(offer, "GBK");
		assertTrue(xml, xml.contains("<size>" + data.length + "</size><cs>" + md5 + "</cs>"));
		assertTrue(xml, xml.contains("<name>" + md5 + ".png</name><desc></desc><src_id>1001</src_id>"));
		bob.close();
	}

	@Test
	public void anUploadWhoseFileIsGoneShowsAnError() throws Exception {
		saveTransfers("/sdcard/gone" + System.nanoTime() + ".png^url^00112233445566778899aabbccddeeff^4096^0^1002^0^0^0^0^2^0");
		android.app.ListActivity transfers = openTransfers();
		assertTrue(rowState(transfers, 0), AppDriver.waitFor(() -> rowState(transfers, 0).equals("错误"), 10000));
	}

	@Test
	public void aFinishedPictureOpensInTheViewerButAnotherFileDoesNot() throws Exception {
		saveTransfers("/sdcard/plan.txt^url^0a1b^12^0^1002^0^0^0^4^4^0", "/sdcard/beach.png^url^9f8e^2048^0^1002^0^0^0^4^2^0");
		android.app.ListActivity transfers = openTransfers();
		assertEquals("完成", rowState(transfers, 0));
		clickRowButton(transfers, 0, R.id.openfile);
		android.content.Intent view = shadowOf(transfers.getApplication()).getNextStartedActivity();
		assertEquals(android.content.Intent.ACTION_VIEW, view.getAction());
		assertEquals("file:///sdcard/beach.png", view.getDataString());
		clickRowButton(transfers, 1, R.id.openfile);
		assertTrue(AppDriver.describe(AppDriver.latestDialog()), AppDriver.describe(AppDriver.latestDialog()).contains("不支持浏览文件/sdcard/plan.txt"));
	}

	@Test
	public void transferManagementDeletesOneTransferThenAll() throws Exception {
		File big = new File("/sdcard", "big" + System.nanoTime() + ".png");
		java.nio.file.Files.write(big.toPath(), new byte[2 << 20]);
		big.deleteOnExit();
		File saved = saveTransfers("/sdcard/beach.png^url^9f8e^2048^0^1002^0^0^0^4^2^0",
				big.getPath() + "^url^b2d1236c286a3c0704224fe4105eca49^" + (2 << 20) + "^0^1002^0^0^0^0^2^0");
		android.app.ListActivity transfers = openTransfers();
		assertEquals(2, transfers.getListAdapter().getCount());
		assertEquals(1, AppState.pocApp.manager.sendQueue.size());
		clickRowButton(transfers, 0, R.id.delfile);
		assertEquals(1, transfers.getListAdapter().getCount());
		// the running upload leaves the upload queue with its row
		assertEquals(0, AppState.pocApp.manager.sendQueue.size());
		assertTrue(new String(java.nio.file.Files.readAllBytes(saved.toPath()), "GBK").startsWith("1>"));
		AppDriver.clickMenu(transfers, "全部删除");
		AppDriver.clickDialogButton(android.app.AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, transfers.getListAdapter().getCount());
		assertTrue(new String(java.nio.file.Files.readAllBytes(saved.toPath()), "GBK").startsWith("0>"));
	}

	@Test
	public void theBrowserEntersFoldersGoesBackUpAndLeavesFromTheTop() throws Exception {
		Activity talk = AppDriver.login("1001", "secret");
		Activity groups = AppDriver.openTab((TabActivity) talk, 0);
		shadowOf(((android.app.ListActivity) groups).getListView()).performItemClick(0);
		AppDriver.clickMenu(AppDriver.next(5000), "发送文件");
		FileSendActivity send = (FileSendActivity) AppDriver.next(5000);
		shadowOf(send.getListView()).performItemClick(indexOf(folder.getName()));
		assertEquals(folder.getPath(), send.getTitle().toString());
		assertEquals(0, indexOf("minutes.txt"));
		AppDriver.clickMenu(send, "返回上一层");
		assertEquals("/sdcard", send.getTitle().toString());
		send.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		assertTrue(send.isFinishing());
		assertTrue(AppDriver.next(5000) instanceof GroupManListActivity);
	}

	@Test
	public void aSecondFileOfTheSameNameIsKeptUnderATimeStampedName() throws Exception {
		AppDriver.login("1001", "secret");
		String name = "same" + System.nanoTime() + ".txt";
		PeerClient bob = new PeerClient(1002, "pw2");
		bob.sendFile(name, "first".getBytes(StandardCharsets.UTF_8), 1001);
		File first = new File("/sdcard/mypttdownload", name);
		first.deleteOnExit();
		assertTrue(AppDriver.waitFor(() -> first.length() == 5, 15000));
		bob.sendFile(name, "second".getBytes(StandardCharsets.UTF_8), 1001);
		File[] second = new File[1];
		assertTrue(AppDriver.waitFor(() -> (second[0] = java.util.Arrays.stream(first.getParentFile().listFiles())
				.filter(f -> f.getName().matches("\\(\\d{12}\\)" + name) && f.length() == 6).findFirst().orElse(null)) != null, 15000));
		second[0].deleteOnExit();
		assertEquals(5, first.length());
		bob.close();
	}
}
