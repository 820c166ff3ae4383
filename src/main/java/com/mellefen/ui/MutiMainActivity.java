/*
 * Lets the user pick several groups and contacts from a tree and then wake, talk to or invite them
 * together. The tree in AppState.pttData.rootItem is shown in an expandable list whose click
 * listeners call setSelected. Selections live in the shared AppState.pttData.visibleItems list.
 * rebuildSelectedButtons draws each selection as a removable button and wraps the buttons into
 * rows by measured width. callMember sends every selected id in one add-contacts request and shows
 * progress dialog 0. The "muti_main_form" extra sets the send button's label and where back and
 * onConnected go.
 */
package com.mellefen.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.downloader.net.SessionRequests;
import com.velvozo.protocol.ChatManager;
import com.velvozo.protocol.UserInfo;
import com.velvozo.protocol.TreeNode;

import java.util.Vector;

public class MutiMainActivity extends Activity implements MessageCallback {


	private LinearLayout mainLayout;


	/**
	 * Running width of the row being filled in rebuildSelectedButtons, compared against
	 * maxRowWidth.
	 */
	private int currentRowWidth;


	private EditText receiverText;


	private Button sendButton;


	private ImageButton titleLeftButton;


	/**
	 * Grows by lineSeparator for each extra row and is written into receiverText, so the text
	 * field gets three more newlines per row.
	 */
	private String lineText;


	private Vector rowLayouts;


	private int buttonHeight;


	/**
	 * Screen width in pixels, read once in onCreate; rows wrap once their buttons would exceed it.
	 */
	private int maxRowWidth;


	String mode;


	PocApp app;


	private ExpandableListView expandList;


	MutiMainExpandableAdapter expandAdapter;


	TreeNode rootNode;


	private MultiMainHandler uiHandler;


	private ProgressDialog progressDialog;


	private DelayedCallThread countdownTask;


	private LinearLayout currentRow;


	private String lineSeparator = "\n\n\n";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (PocApp)getApplicationContext();
		setContentView(R.layout.multimain);

		app.manager.currentScreen = "muti_main_form";
		AppState.currentActivity = this;

		Looper guiLooper = Looper.getMainLooper();
		uiHandler = new MultiMainHandler(this, guiLooper);
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		maxRowWidth = metrics.widthPixels;
		rowLayouts = new Vector();

		receiverText = (EditText)this.findViewById(R.id.receiver_users);
		mainLayout = (LinearLayout)this.findViewById(R.id.main_layout);

		sendButton = (Button)this.findViewById(R.id.multi_send_btn);

		expandList = (ExpandableListView)this.findViewById(R.id.expandList);

		Bundle extraData = getIntent().getExtras();
		if (extraData != null) {
			mode = extraData.getString("muti_main_form");
		}

		rootNode = AppState.pttData.rootItem;
		expandAdapter = new MutiMainExpandableAdapter(this, this);
		expandList.setAdapter(expandAdapter);
		expandList.setOnGroupClickListener(new MutiMainGroupClickListener(this));
		expandList.setOnChildClickListener(new MutiMainChildClickListener(this));

		// Mode "1" labels the button for waking and "3" for a session; any other mode keeps the
		// layout's label.
		if (mode.equals("1")) {
			sendButton.setText("唤醒");
		} else if (mode.equals("3")) {
			sendButton.setText("会话");
		}

		titleLeftButton = (ImageButton)this.findViewById(R.id.multi_title_left);
		titleLeftButton.setOnClickListener(new MultiMainClickListener(this));
		sendButton.setOnClickListener(new MultiMainClickListener(this));
		rebuildSelectedButtons();
	}

	/**
	 * Every selected node's id goes into the request, groups and contacts alike, and the target
	 * session is the id argument. An empty selection shows a toast and sends nothing.
	 */
	static void callMember(MutiMainActivity activity, long id) {
		long[] sessionUserIds = new long[AppState.pttData.visibleItems.size()];
		for (int i = 0; i < AppState.pttData.visibleItems.size(); i++) {
			sessionUserIds[i] = ((TreeNode)AppState.pttData.visibleItems.get(i)).id;
		}
		if (sessionUserIds.length == 0) {
			AppState.showToast("没有可以邀请的成员");
		} else {
			SessionRequests.sendAddContacts(activity.app.manager, sessionUserIds, id);
			activity.showDialog(0);
		}
	}


	/**
	 * Matches on both id and type, so a group and a contact with the same id are separate entries.
	 * Only the first match is deactivated and removed; the stored object may differ from e.
	 */
	public static void removeFromSelection(TreeNode e) {
		int i = 0;
		for (; i < AppState.pttData.visibleItems.size(); i ++) {
			TreeNode jo = (TreeNode)AppState.pttData.visibleItems.get(i);
			if (jo.id == e.id && e.type == jo.type) {
				break;
			}
		}
		if (i < AppState.pttData.visibleItems.size()) {
			TreeNode jo = (TreeNode)AppState.pttData.visibleItems.get(i);
			jo.active = false;
			AppState.pttData.visibleItems.remove(i);
		}
	}

	/**
	 * Adds the node when no entry with the same id and type exists, otherwise removes it on
	 * deselect. It then copies the flag onto type-1 nodes with the same id in the first two tree
	 * levels, so the same contact listed under several groups shows the same state.
	 */
	public final void setSelected(TreeNode node, boolean selected) {
		node.setActive(selected);

		if (selected) {
			int i = 0;
			for (; i < AppState.pttData.visibleItems.size(); i++) {
				TreeNode jo = (TreeNode)AppState.pttData.visibleItems.get(i);
				if (jo.id == node.id && node.type == jo.type) {
					break;
				}
			}
			
			if (i >= AppState.pttData.visibleItems.size()) {
				AppState.pttData.visibleItems.add(node);
			}
		} else {
			removeFromSelection(node);
		}
		
		//设置第一级节点数据
		for (int i = 0; i < rootNode.children.size(); i++) {
			TreeNode jo = (TreeNode)rootNode.children.get(i);
			
			if (jo.type == 1) {
				if (jo.id == node.id) {
					jo.active = selected;
				}
			} else {
				for (int j = 0; j < jo.children.size(); j++) {
					TreeNode jo2 = (TreeNode)jo.children.get(j);
					if (jo2.type == 1) {
						if (jo2.id == node.id) {
							jo2.active = selected;
						}
					}
				}
			}
		}
	}


	@Override
	public final void onConnected() {
		// Modes "1" and "3" return to talk tab 0, any other mode goes to the content form. This
		// activity is not finished here.
		if (mode.equals("1") || mode.equals("3")) {
			app.manager.openActivityWithExtra(this,
					"talk",
					"TALK_TAB_INDEX",
					String.valueOf(0));
		} else {
			app.manager.openActivity(this, "show_content_form");
		}
	}


	@Override
	public final void onDisconnected() {

	}


	@Override
	public final void onMessage(Message msg) {
		uiHandler.sendMessage(msg);
	}


	@Override
	public final void onRefresh() {
		expandAdapter.notifyDataSetChanged();
	}


	public final void refreshButtons() {
		rebuildSelectedButtons();
	}


	/**
	 * Rebuilds all rows from visibleItems on every call. For example, with maxRowWidth 480 and
	 * button widths 200, 200 and 150, the first button opens row 1, the second brings the width to
	 * 400 and joins it, and the third reaches 550 and opens row 2 with the width reset to 150.
	 */
	final void rebuildSelectedButtons() {
		if (AppState.pttData.visibleItems != null) {
			lineText = "";
			receiverText.setText(lineText + " ");
			currentRowWidth = 0;
			mainLayout.removeAllViews();
			rowLayouts.clear();
			for (int i = 0; i < AppState.pttData.visibleItems.size(); i++) {
				TreeNode e = (TreeNode)AppState.pttData.visibleItems.get(i);
				Button smsButton = new Button(this);
				if (e.type == 0) {
					// Type 0 entries are labelled with their session's group name, others with the
					// contact's display name, each followed by "    X".
					smsButton.setText(ChatUtils.findSessionById(app.manager, e.id).groupName + "    X");
				} else {
					UserInfo user = AppState.findContact(String.valueOf(e.id));
					smsButton.setText(user.getDisplayName() + "    X");
				}
				smsButton.setTextSize(10.0f);
				smsButton.getBackground().setAlpha(100);
				smsButton.setOnClickListener(new MutiMainItemClickListener(this, e));
				// UNSPECIFIED specs give the button's natural width before it is attached, which
				// the wrapping below relies on.
				smsButton.measure(View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
						0, View.MeasureSpec.UNSPECIFIED));
				int smsButtonWidth = smsButton.getMeasuredWidth();
				buttonHeight = smsButton.getMeasuredHeight();
				currentRowWidth += smsButtonWidth;

				// The first button always opens a row. A button wider than the screen also gets a
				// row of its own, since it replaces the running width.
				if (currentRowWidth > maxRowWidth || 0 == rowLayouts.size()) {
					// This button breaks the current row. Create a new row
					if (rowLayouts.size() > 0) {
						lineText = lineText + lineSeparator;
						receiverText.setText(lineText + " ");
					}
					else {
						lineText = "";
						receiverText.setText(lineText + " ");
					}
					LinearLayout newRow = new LinearLayout(this);
					newRow.addView(smsButton);
					rowLayouts.add(newRow);
					currentRow = newRow;
					currentRowWidth = smsButtonWidth;
				}
				else {
					LinearLayout row = (LinearLayout) rowLayouts
							.get(rowLayouts.size() - 1);
					row.addView(smsButton);
				}
			}
			// Rows are attached only after all are built, in selection order.
			for (int i = 0; i < rowLayouts.size(); i++) {
				mainLayout.addView((View) rowLayouts.get(i));
			}
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The title is read but no item is acted on; every selection is reported as handled.
		item.getTitle().toString();
		return true;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		//没有使用默认的返回键
		if (keyCode == KeyEvent.KEYCODE_BACK && msg.getRepeatCount() == 0) {
			onConnected();
		}
		// Back runs the same navigation as onConnected, and the default back handling is not
		// suppressed.
		return false;  //false, disabled default
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Same progress-dialog handling as the session screen: the message depends on an active
		// session, and any previous DelayedCallThread is replaced by a 20000L one.
		case 0:
			if (app.manager.activeSession.valueC != 0
					&& ChatManager.members != null) {
				dialog = DialogFactory.createProgressDialog(this,
						"请等待，正在发邀请新成员指令");
			} else {
				dialog = DialogFactory.createProgressDialog(this, this
						.getResources().getString(R.string.create_session));
			}
			progressDialog = (ProgressDialog) dialog;
			if (countdownTask != null) {
				countdownTask.cancel();
				countdownTask = null;
			}
			countdownTask = new DelayedCallThread(app.manager, this,
					20000L, 1);
			break;
		case 10:
			dialog = DialogFactory.createGroupDialog(app, this,
					"group_list");
			break;
		case 14:
			dialog = new AlertDialog.Builder(MutiMainActivity.this)
					.setIcon(R.drawable.alert_dialog_icon).setTitle(
							R.string.info_prompt).setMessage("您是否要结束当前会话？")
					.setPositiveButton(R.string.alert_dialog_ok,
							new MutiMainExitListener(this)).setNegativeButton(
							R.string.alert_dialog_cancel,
							new CancelDialogListener4(this)).create();
			break;
		default:
			dialog = DialogFactory.createDialog(id, app.manager, this);
			break;
		}
		return dialog;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
 

	/**
	 * Needed because onCreateDialog runs only once per id; every later showDialog(0) resets the
	 * message and restarts the DelayedCallThread here.
	 */
	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 0:
			progressDialog = (ProgressDialog) dialog;
			if (app.manager.activeSession.valueC != 0
					&& ChatManager.members != null) {
				progressDialog.setMessage("请等待，正在发邀请新成员指令");
			} else {
				progressDialog.setMessage(this.getResources().getString(
						R.string.create_session));
			}
			if (countdownTask != null) {
				countdownTask.cancel();
				countdownTask = null;
			}
			countdownTask = new DelayedCallThread(app.manager, this,
					20000L, 1);
			break;
		default:
			DialogFactory.updateDialog(id, dialog, app.manager, this);
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
