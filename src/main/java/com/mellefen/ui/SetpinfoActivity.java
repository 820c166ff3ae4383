/*
 * Lets the user change their display name, e-mail and avatar. onCreate fills the fields from the
 * session contact and from appConfig.token. The confirm menu item runs handleMenuAction, which
 * checks the input and enqueues change packets on serverConnection. Avatar images come back
 * through onActivityResult: requests 1 and 2 hand the bitmap to a square crop, and the crop's
 * result (request 3) is shown, saved as a JPEG and queued on sendFileList. A wake lock is held
 * from onCreate to onDestroy. Leaving by the back key or through onConnected returns to the
 * setting list with SETTING_ITEM "0".
 */
package com.mellefen.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvozo.protocol.AppConfig;
import com.velvozo.protocol.LocalFileRecord;
import com.velvozo.protocol.MessageUtils;
import com.velvozo.protocol.ModifyEmailRequest;
import com.velvozo.protocol.ModifyUserInfoPacket;
import com.velvozo.protocol.NamedBytes;
import com.velvozo.protocol.ProtocolException;
import com.velvozo.protocol.TransferThread;
import com.velvozo.log.Logger;
import com.downloader.net.SessionRequests;
import com.velvozo.util.DateUtil;

import java.io.FileOutputStream;

/**
 * Screen for editing the user's display name, e-mail and avatar; confirmed changes are sent to the
 * server over pocApp.manager.serverConnection.
 */
public class SetpinfoActivity extends Activity implements MessageCallback {

	private int[] pendingIdList = new int[0];
	private int[] pendingTypeList = new int[0];
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	PocApp pocApp;
	private ImageView menuButton = null;
	private ImageView backButton = null;
	String imgPath;
	int userInfoId;
	String userName;
	private String email;
	private TextView imgInfo;
	private TextView userIdView;
	private EditText user_tel_name;
	private EditText user_tel_email;
	private Button upLoadImg;
	/**
	 * Set to 1 when the e-mail changed, and raised by 2 when a name or avatar request was sent, so
	 * 3 means both. Any positive value shows the settings toast instead of leaving the screen.
	 */
	int updateFlags = 0;

	ImageView setUserImg;

	private SetpinfoHandler handler;

	@Override
	public final void onMessage(Message msg) {
		// Re-posts the message to a handler bound to the main looper, so it is processed on the UI
		// thread whichever thread called this.
		handler.sendMessage(msg);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
		// Paired with the release in onDestroy; each instance acquires the lock once.
		wakeLock.acquire();

		pocApp = (PocApp) getApplicationContext();
		pocApp.manager.currentScreen = "set_user_info";
		AppState.currentActivity = this;

		Looper mainLooper = Looper.getMainLooper();
		handler = new SetpinfoHandler(this, mainLooper);
		setContentView(R.layout.setpinfo);

		updateFlags = 0;

		setUserImg = (ImageView) findViewById(R.id.setUserImg);
		setUserImg.setOnClickListener(new SetpinfoClickListener(this));
		setUserImg.setImageBitmap(pocApp.manager.userSession.contact.getAvatar());
		imgInfo = (TextView) findViewById(R.id.setImgText);
		imgInfo.setOnClickListener(new AvatarPickClickListener(this));
		upLoadImg = (Button) findViewById(R.id.uploadImg);
		upLoadImg.setOnClickListener(new PhotoSendClickListener(this));

		userIdView = (TextView) findViewById(R.id.user_id);
		userIdView.setText(AppConfig.account);

		userName = pocApp.manager.userSession.contact.getDisplayName();
		user_tel_name = (EditText) findViewById(R.id.user_name);
		user_tel_name.setCursorVisible(true);
		user_tel_name.setText(userName);

		// userInfoId starts as the contact's current avatar index, and handleMenuAction counts an
		// avatar change only when the two differ.
		userInfoId = pocApp.manager.userSession.contact.getAvatarIndex();
		// The e-mail field is seeded from appConfig.token, and a confirmed new address is written
		// back to that same field.
		email = pocApp.manager.appConfig.token;
		user_tel_email = (EditText) findViewById(R.id.user_email);
		user_tel_email.setCursorVisible(true);
		user_tel_email.setText(email);

		menuButton = (ImageView) findViewById(R.id.menu_btn);
		backButton = (ImageView) findViewById(R.id.back_btn);

		menuButton.setOnClickListener(new SetpinfoMenuListener(this));
		backButton.setOnClickListener(new SetpinfoClickListener2(this));
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rc = false;
		// Only the first back press is handled, because repeats are ignored. It returns to the
		// setting list and finishes; every other key returns false.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			rc = true;
			onConnected();
		}
		return rc;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MessageUtils.addMainMenuItem(menu, 9);
		return true;
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// Menu items are dispatched by their title text, so the title must match the string that
		// handleMenuAction compares against.
		return handleMenuAction(item.getTitle().toString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results and results without data are dropped, and super is called only for the
		// rest.
		if ((resultCode != RESULT_CANCELED) && (data != null)) {
			if (requestCode == 1) {
				Bitmap bmp = (Bitmap) data.getParcelableExtra("data");
				if (bmp != null) {
					// Requests 1 and 2 both pass the picked bitmap to the crop screen, whose
					// result comes back as request 3.
					startPhotoZoom(bmp);
				}
			} else if (requestCode == 2) {
				Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
	            startPhotoZoom(bitmap);
			} else if (requestCode == 3) {
				Bitmap bmp = (Bitmap) data.getParcelableExtra("data");
				if (bmp != null) {
					// The preview shows the scaled copy, at most 64 pixels wide, while the full
					// cropped bitmap is what gets written to disk.
					setUserImg.setImageBitmap(scaleBitmap(bmp));
					try{
						imgPath = "/sdcard/mypttdownload/" + DateUtil.getCurrDate("(yyyymmddhhmi)") + ".jpg";
						FileOutputStream fileOutputStream = new FileOutputStream(imgPath);
						try {
							// The image is written as a quality-90 JPEG, and the finally block
							// closes the stream even if compress throws.
							bmp.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
						} finally {
							fileOutputStream.close();
						}
						if (imgPath != null) {
							TransferThread.readFileText(imgPath);
							String stime = DateUtil.getCurrDate("yyyy-mm-dd hh:mi");
							LocalFileRecord uploadHistoryRecord = new LocalFileRecord(pocApp.manager.userSession.contact.userId,
									1, imgPath, "1", stime);
							// The upload record uses the contact's user id and the saved path. Any
							// exception while saving or queueing clears imgPath.
							AppState.pttData.sendFileList.addTask(uploadHistoryRecord, 0L, 4);
						}
					}
					catch (Exception e) {
						e.printStackTrace();
						imgPath = null;
					}
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Scales to at most 64 pixels wide and keeps the aspect ratio. A 128x96 bitmap gets scale 0.5
	 * and becomes 64x48, while one 64 pixels wide or less is copied at its own size. Returns null
	 * if createBitmap throws.
	 */
	private static Bitmap scaleBitmap(Bitmap origin) {
		final int newWidth = 64;
		Bitmap newBM = null;
		try {
			int width = origin.getWidth();
			int height = origin.getHeight();
			Matrix matrix = new Matrix();
			if (width > newWidth) {
				float scale = (float) newWidth / width;
				matrix.postScale(scale, scale);
			}
			newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
		} catch (Exception e) {
		}
		return newBM;
	}

	private boolean handleMenuAction(String command) {
		// Only the confirm title does anything. Every command returns true, so the menu selection
		// always counts as handled.
		if (command.equals("确认")) {
			// Both inputs are trimmed, so a name made only of spaces counts as empty.
			userName = user_tel_name.getText().toString().trim();
			email = user_tel_email.getText().toString().trim();
			if (userName.length() == 0) {
				user_tel_name.setFocusable(true);
				user_tel_name.requestFocus();
				user_tel_name.setFocusableInTouchMode(true);
				AppState.showToast("用户名不能为空");
				return true;
			} else {	

				// 16 GBK bytes allow at most 8 Chinese characters
				try {
					// GBK uses 2 bytes per Chinese character and 1 per ASCII character. So 16
					// letters pass, while a 9-character Chinese name (18 bytes) is rejected. An
					// encoding failure shows the same message.
					byte[] testBytes = userName.getBytes("GBK");
					if (testBytes.length > 16) {
						user_tel_name.setFocusable(true);
						user_tel_name.requestFocus();
						user_tel_name.setFocusableInTouchMode(true);
						AppState.showToast("用户名过长，请输入8个以内的汉字");
						return true;
					}
				}catch (Exception ex) {
					user_tel_name.setFocusable(true);
					user_tel_name.requestFocus();
					user_tel_name.setFocusableInTouchMode(true);
					AppState.showToast("用户名过长，请输入8个以内的汉字");
					return true;
				}

				if (email.length() != 0 && !email.matches("^([a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$")) {
					user_tel_email.setFocusable(true);
					user_tel_email.requestFocus();
					user_tel_email.setFocusableInTouchMode(true);
					AppState.showToast("电子邮箱输入不对");
					return true;
				} else {
					// The count gets 1 when the avatar index changed and 2 when the display name
					// changed. So 1 means avatar only, and 2 or 3 means the name changed.
					int needUpdate = 0;

					if (pocApp.manager.userSession.contact.getAvatarIndex() != userInfoId) {
						needUpdate++;
					}				

					// The token is overwritten before the send. updateFlags is set even when the
					// connection is down and nothing is enqueued.
					if (!pocApp.manager.appConfig.token.equals(email)) {
						pocApp.manager.appConfig.token = new String(email);
						// Send the new e-mail address to the server
						AppState manager = pocApp.manager;
						String password = AppConfig.password;
						String newEmail = email;
						NamedBytes packet = new NamedBytes();
						ModifyEmailRequest request = new ModifyEmailRequest();
						try {
							if (manager.serverConnection != null && manager.serverConnection.isConnected()) {
								// The packet label is the request's signal type as a decimal
								// string. The payload is built from the user id, the stored
								// password and the new address.
								packet.label = String.valueOf(request.packet.sigType);
								packet.data = request.buildModifyEmail(manager.userSession.contact.userId, password, newEmail);
								manager.serverConnection.enqueue(packet);
							}
						} catch (ProtocolException ex) {
							Logger.log(1, "ERROR", "doModifyEmail exception = " + ex.getMessage());
							ex.printStackTrace();
						}
						updateFlags = 1;
					}

					if (!pocApp.manager.userSession.contact.getDisplayName().equals(userName)) {
						needUpdate += 2;
					}
                     
					if (needUpdate != 0) {
						// When the name changed, the ModifyUserInfoPacket carries both the new
						// name and userInfoId. When only the avatar changed, SessionRequests is
						// called with userInfoId, 0 and an empty string.
						if (needUpdate >= 2) {
							// Send the new user name to the server
							AppState manager = pocApp.manager;
							String newName = userName;
							int id = userInfoId;
							NamedBytes packet = new NamedBytes();
							ModifyUserInfoPacket request = new ModifyUserInfoPacket();
							try {
								if (manager.serverConnection != null && manager.serverConnection.isConnected()) {
									packet.label = String.valueOf(request.packet.sigType);
									packet.data = request.buildModifyUserAddInfo(manager.userSession.contact.userId, newName, id);
									manager.serverConnection.enqueue(packet);
								}
							} catch (ProtocolException ex) {
								Logger.log(1, "ERROR", "doModifyUserAddInfo exception = " + ex.getMessage());
								ex.printStackTrace();
							}
						} else {
							SessionRequests.sendModifyUserInfo(pocApp.manager, userInfoId, 0, "");
						}
						updateFlags += 2;
					}
					// Any sent change keeps the user on this screen and shows a toast. With
					// nothing changed, the screen is left just as if back had been pressed.
					if (updateFlags > 0) {
						AppState.showSettingsToast(1);
					} else {
						onConnected();
					}
				}
			}
		}

		return true;
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onConnected() {
		// Returns to the setting list, passing "0" as SETTING_ITEM, and closes this screen.
		pocApp.manager.openActivityWithExtra(this, "setting", "SETTING_ITEM", String.valueOf(0));
		finish();
	}

	@Override
	public void onDisconnected() {
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the lock acquired in onCreate.
		wakeLock.release();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Id 0 is the refresh progress dialog. Ids 10 to 13 come from DialogFactory's specific
		// builders, and any other id falls back to its generic createDialog.
		switch(id){
		case 0:
			dialog = DialogFactory.createProgressDialog(this, getResources().getString(R.string.refresh_data));
			break;
		case 10:
			dialog = DialogFactory.createGroupDialog(pocApp, this, "group_list");
			break;
		case 11:
			dialog = DialogFactory.createInviteDialog(pocApp, this);
			break;
		case 12:
			dialog = DialogFactory.createExitConfirmDialog(this, "login");
			break;
		case 13:
			dialog = DialogFactory.createLoginErrorDialog(pocApp.manager, this);
			break;
		default:
			dialog = DialogFactory.createDialog(id, pocApp.manager, this);
			break;
		}
		return dialog;	
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		// Runs each time a managed dialog is shown, so DialogFactory can refresh a dialog that was
		// created earlier.
		DialogFactory.updateDialog(id, dialog, pocApp.manager, this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart resets the manager's reconnect count and onStop sets it back to 1; the other
		// screens here do the same.
		pocApp.manager.resetReconnectCount();
	}

	@Override
	public void onStop() {
		super.onStop();
		pocApp.manager.reconnectCount = 1;
	}

	private void startPhotoZoom(Bitmap bitmap) {
		// Asks the system crop action for a 1:1 crop at 128x128, returned inline through
		// "return-data". The result therefore arrives in the "data" extra under request code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");
		intent.putExtra("data", bitmap);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		intent.putExtra("outputX", 128);
		intent.putExtra("outputY", 128);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

}
