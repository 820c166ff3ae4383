package com.mellefen.ui;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.velvozo.log.Logger;
import com.velvozo.protocol.AddUserToGroupRequest;
import com.velvozo.protocol.GroupInfo;
import com.velvozo.protocol.GroupUserInfoReply;
import com.velvozo.protocol.MessageUtils;
import com.velvozo.protocol.NamedBytes;
import com.velvozo.protocol.ProtocolException;
import com.velvozo.protocol.RelationUserInfoResponse;

import java.util.ArrayList;
import java.util.List;

public class AddGroupManActivity extends ListActivity implements
		MessageCallback

{
	PocApp app;
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	private AddGroupManHandler handler;
	GroupInfo group;
	// contacts not yet in the group
	List members;
	AddGroupManAdapter listAdapter;
	long lastAddTime;
	private ImageView menuButton = null;
	private ImageView backButton = null;

	int memberCount =0;
	void refreshMembers(int halt) {
		int i, j;

		if (members != null) {
			members.clear();
		} else {
			members = new ArrayList();
		}
		if (group != null) {
			int membersSize = group.members.size();
			for (i = 0; i < app.manager.historyList.size(); i++) {
				RelationUserInfoResponse member = (RelationUserInfoResponse) app.manager.historyList.get(i);
				for (j = 0; j < membersSize; j++) {
					GroupUserInfoReply groupUser = (GroupUserInfoReply) group.members.get(j);
					if (groupUser.userId == member.userId) {
						break;
					}
				}
				// 该联系人还未在组中
				if (j == membersSize) {
					members.add(member);
				}
			}
		}

		memberCount = members.size();
		if (memberCount == 0 && halt == 1) {
			AppState.showToast("联系人都已经在组");
		}

	}

	@Override
	public final void onConnected() {
		if (group != null) {
			int i;
			for (i = 0; i < app.manager.groupList.size(); i++) {
				GroupInfo group0 = (GroupInfo) app.manager.groupList.get(i);
				if (group0.groupId == group.groupId) {
					break;
				}
			}
			if (i == app.manager.groupList.size()) {
				app.manager.openActivityWithExtra(this, "talk",
						"TALK_TAB_INDEX", String
								.valueOf(0));
			} else {
				app.manager.openActivityWithExtra(this, "grpman_list",
						"GRP_LIST_ITEM", String.valueOf(this.group.groupId));
			}
			if (members != null) {
				members.clear();
			}
			members = null;
			this.finish();
		} else {
			app.manager.openActivityWithExtra(this, "talk",
					"TALK_TAB_INDEX", String
							.valueOf(0));
		}
	}

	@Override
	public final void onMessage(Message message) {
		handler.sendMessage(message);
	}

	@Override
	public final void onDisconnected() {
		this.finish();
	}

	@Override
	public final void onRefresh() {
		if (members != null) {
			memberCount = members.size();
		} else {
			memberCount = 0;
		}

		listAdapter.notifyDataSetChanged();
	}

	// life-cycle
	/*
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(
				PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
		wakeLock.acquire();
		
		app = (PocApp) getApplicationContext();

		Bundle extras = getIntent().getExtras();
		String val = extras.getString("GRP_LIST_ITEM");
		group = null;

		if (val != null && val.trim().length() > 0) {
			// find the selected group
			long groupId = Long.parseLong(val);
			for (int i = 0; i < app.manager.groupList.size(); i++) {
				GroupInfo group0 = (GroupInfo) app.manager.groupList.get(i);
				if (group0.groupId == groupId) {
					group = group0;
					break;
				}
			}
		}

		// handler on the main thread for incoming messages
		Looper looper = Looper.getMainLooper();
		handler = new AddGroupManHandler(this, looper);

		// set layout
		setContentView(R.layout.add_grpman_list);

		// set banner
		if (group != null) {
			setTitle(group.groupName.trim() + "：添加组成员");
		}
		app.manager.currentScreen = "add_grpman";
		AppState.currentActivity = this;

		this.refreshMembers(1);
		listAdapter = new AddGroupManAdapter(this, this, app);
		setListAdapter(listAdapter);
		
		menuButton = (ImageView) findViewById(R.id.menu_btn);
		backButton = (ImageView) findViewById(R.id.back_btn);
		
		menuButton.setOnClickListener(new AddGroupManMenuClickListener(this));
		backButton.setOnClickListener(new AddGroupManClickListener(this));
		
		lastAddTime = 0;

	}

	/*
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case 9:
			dialog = DialogFactory.createNoNetDialog(app.manager, this);
			break;
		case 10:
			dialog = DialogFactory.createGroupDialog(this.app, this,
					"group_list");
			break;
		case 11:
			dialog = DialogFactory.createInviteDialog(this.app, this);
			break;
		case 13:
			dialog = DialogFactory.createPasswordSetOkDialog(this);
			break;
		default:
			dialog = DialogFactory.createDialog(id, app.manager, this);
			break;
		}

		return dialog;
	}

	/*
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MessageUtils.addContextMenuItem(menu, 1,
				9);
		MessageUtils.addContextMenuItem(menu, 2,
				10);

		return true;
	}

	/*
	 * @see android.app.Activity#onDestroy()
	 */
	public void onDestroy() {
		super.onDestroy();
		wakeLock.release();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			this.onConnected();
		}

		return handled;
	}

	// events
	/*
	 * @see
	 * android.app.ListActivity#onListItemClick(android.widget.ListView,
	 * android.view.View, int, long)
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		CheckBox box = (CheckBox) v.findViewById(R.id.multibox);
		box.toggle();
		this.listAdapter.checkStates.put(position, box.isChecked());
	}

	/*
	 * @see
	 * android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {		
            case 1:
            {
                int i;
                int max = 5;
                byte count = 0;
                long[] ids = new long[5];
                this.lastAddTime = System.currentTimeMillis();
                // send the checked contacts in batches of at most five
                for(i = 0; i < members.size() && i < listAdapter.checkStates.size(); ++i)
                {
                    if((Boolean)listAdapter.checkStates.get(i)){
                        ids[count] = ((RelationUserInfoResponse)members.get(i)).userId;
                        count++;
                    }

                    if(count == max || i == members.size() - 1)
                    {
                        AppState appState = app.manager;
        		        long grpId = group.groupId;
        		        
        		        NamedBytes ne = new NamedBytes();
        		        AddUserToGroupRequest wr = new AddUserToGroupRequest();
        		        try
        		        {
        		            if(appState.serverConnection != null && appState.serverConnection.isConnected())
        		            {  
        		                ne.label = String.valueOf(wr.header.sigType);
        		                ne.data = wr.encodeAddUsers(appState.userSession.contact.userId, grpId, (byte)count, ids);
        		                appState.serverConnection.enqueue(ne);
        		            }
        		        } catch (ProtocolException e){
        		            Logger.log(1, "ERROR", "doAddUserToGroup exception = " + e.getMessage());
        		            e.printStackTrace();
        		        }
        		        
        		        count = 0;
                    }
                }

            }
            break;
		case 2:
			this.onConnected();
			break;
		default:
			handled = false;

		}

		return handled;
	}

	/*
	 * @see
	 * android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	public void onPrepareDialog(int id, Dialog dialog) {
		DialogFactory.updateDialog(id, dialog, app.manager,
				this);
	}

	/*
	 * @see android.app.Activity#onResume()
	 */
	public void onResume() {
		super.onResume();
	}

	/*
	 * @see android.app.Activity#onStart()
	 */
	public void onStart() {
		super.onStart();
		app.manager.resetReconnectCount();
	}

	/*
	 * @see android.app.Activity#onStop()
	 */
	public void onStop() {
		super.onStop();
		app.manager.reconnectCount = 1;
	}
}
