package com.mellefen.ui;

import android.app.Dialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.velvozo.protocol.ContactNode;
import com.velvozo.protocol.MessageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks users from the contact directory (app.manager.contactTree) for a multi-user session. A
 * directory row (type 0) opens that level; user rows (type 1, name = user id) can be checked.
 * onNewSession puts the checked users into selectedMembers, which the multi-user session screen
 * takes over.
 */
public class ContactNewSesActivity extends ListActivity implements MessageCallback {
	/** The saved picks, ContactNodes whose name is the user id. */
	public static List selectedMembers;

	PocApp app;
	// the directory level shown
	ContactNode contactTree;
	int itemCount;
	// 1 marks a checked row, by position in contactTree.children
	int[] checkStates = new int[1000];
	private ContactNewSesAdapter adapter;
	private ContactNewSesHandler handler;

	private void showLevel(ContactNode level) {
		contactTree = level;
		checkStates = new int[1000];
		onRefresh();
	}

	final void onNewSession() {
		if (selectedMembers == null) {
			selectedMembers = new ArrayList();
		} else {
			selectedMembers.clear();
		}
		for (int i = 0; i < itemCount; i++) {
			ContactNode node = (ContactNode) contactTree.children.get(i);
			if (checkStates[i] == 1 && node.getType() == 1) {
				selectedMembers.add(node);
			}
		}
		AppState.reportAddedMembers(selectedMembers);
		onConnected();
	}

	@Override
	public final void onConnected() {
		app.manager.openActivity(this, "multiuser_session_activity");
		finish();
	}

	@Override
	public final void onDisconnected() {
		finish();
	}

	@Override
	public final void onRefresh() {
		itemCount = contactTree.children.size();
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onMessage(Message msg) {
		handler.sendMessage(msg);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (PocApp) getApplicationContext();
		handler = new ContactNewSesHandler(this, Looper.getMainLooper());
		setContentView(R.layout.add_grpman_list);
		app.manager.currentScreen = "add_newcontactses_form";
		AppState.currentActivity = this;
		contactTree = app.manager.contactTree;
		itemCount = contactTree.children.size();
		adapter = new ContactNewSesAdapter(this, this, app);
		setListAdapter(adapter);
		findViewById(R.id.menu_btn).setOnClickListener(new ContactNewSesMenuClickListener(this));
		findViewById(R.id.back_btn).setOnClickListener(new ContactNewSesClickListener(this));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 10:
			return DialogFactory.createGroupDialog(app, this, "group_list");
		case 11:
			return DialogFactory.createInviteDialog(app, this);
		case 13:
			return DialogFactory.createLoginErrorDialog(app.manager, this);
		default:
			return DialogFactory.createDialog(id, app.manager, this);
		}
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		DialogFactory.updateDialog(id, dialog, app.manager, this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MessageUtils.addMainMenuItem(menu, 9);
		MessageUtils.addMainMenuItem(menu, 11);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String title = item.getTitle().toString();
		if (title.equals("确认")) {
			onNewSession();
		} else if (title.equals("返回")) {
			onConnected();
		} else {
			return false;
		}
		return true;
	}

	// Back goes one directory level up, and leaves without saving at the root.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			ContactNode parent = app.manager.contactTree.findNode(contactTree.getParentPath());
			if (contactTree != app.manager.contactTree && parent != null) {
				showLevel(parent);
			} else {
				onConnected();
			}
			return true;
		}
		return false;
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		ContactNode node = (ContactNode) contactTree.children.get(position);
		if (node.getType() != 1) {
			showLevel(node);
			return;
		}
		CheckBox box = (CheckBox) view.findViewById(R.id.multibox);
		if (box.isEnabled()) {
			box.toggle();
			checkStates[position] = box.isChecked() ? 1 : 0;
		}
	}
}
