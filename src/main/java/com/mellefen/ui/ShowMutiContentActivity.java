/*
 * Composes a text, picture or file message for the recipients in AppState.pttData.visibleItems.
 * The "show_content_form" extra is both the title and the mode switch that decides which widgets
 * appear. The draft survives in AppState.pttData until onConnected clears it: lastText holds
 * either the typed text or the picked image path, and selectedIndex holds the chosen chatStore
 * entry. Recipients are shown as removable buttons wrapped into rows no wider than the screen, and
 * refreshContent re-runs that layout.
 */
package com.mellefen.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvozo.protocol.ChatManager;
import com.velvozo.protocol.NamedIdEntry;
import com.velvozo.protocol.TreeNode;
import com.velvozo.util.DateUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class ShowMutiContentActivity extends Activity implements
MessageCallback {

	PocApp pocApp;
	String contentType;
	EditText editContent;

	private Button sendButton;
	private ImageButton leftButton;
	private ImageButton rightButton;
	private Button chooseButton;
	private EditText receiverUsers;
	private TextView titleView;
	private TextView fileNameView;
	private LinearLayout mainLayout;
	private ImageView picView;
	private String filePath;
	private int maxWidth;

	/**
	 * Each element is a horizontal LinearLayout holding one row of recipient buttons.
	 */
	private Vector buttonRows;
	private int currentRowWidth;
	private LinearLayout currentRow; 
	private int buttonHeight;
	/**
	 * Appended to the receiverUsers text once for each row of buttons after the first.
	 */
	private String separator = "\n\n\n";
	private String textAccum;

	private ShowMultiContentHandler handler;

	@Override
	public final void onMessage(Message msg) {
		handler.sendMessage(msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pocApp = (PocApp) getApplicationContext();

		Looper mainLooper = Looper.getMainLooper();
		handler = new ShowMultiContentHandler(this, mainLooper);
		LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		setContentView(li.inflate(R.layout.showmuticontent, null));
		pocApp.manager.currentScreen = "show_content_form";
		AppState.currentActivity = this;

		buttonRows = new Vector();

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Row wrapping compares against the full display width in pixels.
		maxWidth = metrics.widthPixels;
		
		Bundle bundle = getIntent().getExtras(); 
		if (bundle != null) {
			contentType = bundle.getString("show_content_form");
		}

		mainLayout = (LinearLayout) findViewById(R.id.main_layout);
		titleView = (TextView) findViewById(R.id.multi_text_title_middle);
		sendButton = (Button) findViewById(R.id.multi_send_btn);
		sendButton.setOnClickListener(new ShowMutiContentClickListener(this));
		receiverUsers = (EditText) findViewById(R.id.receiver_users);
		leftButton = (ImageButton) findViewById(R.id.multi_title_left);
		leftButton.setOnClickListener(new ShowMutiContentClickListener(this));
		rightButton = (ImageButton) findViewById(R.id.multi_title_right);
		rightButton.setOnClickListener(new ShowMutiContentClickListener(this));

		titleView.setText(contentType);

		fileNameView = (TextView) findViewById(R.id.filename);
		// Each mode restores its own part of the draft. Text mode refills the editor, picture mode
		// decodes the saved image path, and file mode shows the chosen entry.
		if (contentType.equals("发短信")) {
			editContent = (EditText) findViewById(R.id.editcontent);
			editContent.setVisibility(View.VISIBLE);
			if(!AppState.pttData.lastText.equals("")) {
				editContent.setText(AppState.pttData.lastText);
			}
		} else if (contentType.equals("发送图片") || contentType.equals("发送文件")) {
			picView = (ImageView) findViewById(R.id.showpic);
			chooseButton = (Button) findViewById(R.id.multi_choose_btn);
			chooseButton.setOnClickListener(new ShowMutiContentClickListener(this));
			chooseButton.setVisibility(View.VISIBLE);
			picView.setVisibility(View.VISIBLE);
			picView.setOnClickListener(new ShowMutiContentClickListener(this));
			if (contentType.equals("发送图片")) {
				chooseButton.setText("选择图片");
				if(!AppState.pttData.lastText.equals("")) {
					Bitmap bitmap = ChatManager.decodeSampledBitmap(AppState.pttData.lastText,
							256 * 1024);
					picView.setImageBitmap(bitmap);
				}
			} else {
				chooseButton.setText("选择文件");
				fileNameView.setVisibility(View.VISIBLE);
				if(AppState.pttData.selectedIndex != -1 ) {
				    picView.setImageResource(R.drawable.file);
				    // selectedIndex indexes chatStore, and -1 means no file has been chosen.
				    NamedIdEntry entry = pocApp.manager.chatStore.getItem(AppState.pttData.selectedIndex);
				    fileNameView.setText(entry.name);
                }
			}
		}

		rebuildRecipientButtons();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// Only the first back press leaves the screen, and the method returns false for every
			// key.
			onConnected();
		}
		return false;
	}

	@Override
	public void onRefresh() {
	}

	public final void refreshContent() {
		rebuildRecipientButtons();
	}

	@Override
	public void onConnected() {
		pocApp.manager.openActivityWithExtra(this, "talk", "TALK_TAB_INDEX",
				String.valueOf(0));
		// Clears the draft so the next compose screen starts empty.
		AppState.pttData.lastText = "";
		AppState.pttData.selectedIndex = -1;
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 0 is RESULT_CANCELED, so a cancelled pick keeps the current picture and path.
		if (resultCode == 0) {
			return;
		}

		if ((data != null)) {
			if (requestCode == 1) {
				Bundle extras = data.getExtras();
				// Request 1 takes the bitmap from the "data" extra, scales it with ChatManager and
				// writes it as a quality-100 JPEG; only then is filePath set. If the file cannot
				// be opened, the method returns before lastText changes.
				Bitmap bitMap = (Bitmap) extras.get("data");
				bitMap = ChatManager.scaleBitmap(bitMap);
				FileOutputStream fs = null;
				String filename = "/sdcard/mypttdownload/" + DateUtil.getCurrDate("(yyyymmddhhmi)") + ".jpg";
				try {
					fs = new FileOutputStream(filename);
					bitMap.compress(Bitmap.CompressFormat.JPEG, 100, fs);
					picView.setImageBitmap(bitMap);
					filePath = filename;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return;
				} finally {
					try {
						if (fs != null) {
							fs.flush();
							fs.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else if (requestCode == 2) {
				// Request 2 resolves the picked content to a file path and shows a sampled decode
				// of that file.
				filePath = pocApp.getPathFromIntent(data);
				Bitmap bitMap = ChatManager.decodeSampledBitmap(filePath,
						256 * 1024);
				picView.setImageBitmap(bitMap);
			}
			// Stores the picture path in lastText, the same field that text mode uses for typed
			// text.
			AppState.pttData.lastText = filePath;

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void rebuildRecipientButtons() {
		// When visibleItems is null, the existing rows are left as they are.
		if (AppState.pttData.visibleItems != null) {
			textAccum = "";
			currentRowWidth = 0;
			buttonRows.clear();
			mainLayout.removeAllViews();

			for (int cnt = 0; cnt < AppState.pttData.visibleItems.size(); cnt++) {
				TreeNode node = (TreeNode) AppState.pttData.visibleItems.get(cnt);
				Button button = new Button(this);

				// Type 0 nodes are sessions labelled by group name, and every other node is a
				// contact labelled by display name.
				if(node.type == 0) {
					String groupName = ChatUtils.findSessionById(pocApp.manager, node.id).groupName;
					button.setText(groupName + "    " + "X");
				}
				else {
					String userName = AppState.findContact(String.valueOf(node.id)).getDisplayName();
					button.setText(userName + "    " + "X");
				}

				button.setTextSize(10);
				button.getBackground().setAlpha(100);
				// Tapping a button hands its node to RemoveSelectedItemListener.
				button.setOnClickListener(new RemoveSelectedItemListener(this, node));

				// Measuring with UNSPECIFIED specs gives the button's natural width before it has
				// a parent.
				button.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				int buttonWidth = button.getMeasuredWidth();
				buttonHeight = button.getMeasuredHeight();

				// Start a new row once the current one would exceed the screen width
				currentRowWidth += buttonWidth;
				// Example with maxWidth 480 and button widths 200, 200 and 150. The first button
				// starts row one because there are no rows yet, and the second fits at 400. The
				// third would reach 550, so it opens row two, whose width restarts at 150.
				if ((currentRowWidth <= maxWidth) && (buttonRows.size() != 0)) {
					((LinearLayout) buttonRows.get(buttonRows.size() - 1)).addView((View) button);
				} else { 
					if (buttonRows.size() > 0) {
						textAccum += (this.separator);
						// Row one leaves the text as a single space, and each later row adds the
						// separator. Two rows therefore give three newlines followed by a space.
						receiverUsers.setText(textAccum + " ");
					} else {
						textAccum = "";
						receiverUsers.setText(textAccum + " ");
					}
					currentRow = new LinearLayout(this);
					currentRow.addView(button);
					buttonRows.add(currentRow);
					currentRowWidth = buttonWidth;
				}
			}
			// Rows are attached only after every button has been placed, in the order they were
			// created.
			for (int i=0; i<buttonRows.size(); i++) {
				mainLayout.addView((View)buttonRows.get(i));
			}
		}
	}
	
}
