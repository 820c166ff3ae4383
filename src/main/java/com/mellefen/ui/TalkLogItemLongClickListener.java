/*
 * Long-press handler for the talk log list. It compares the pressed record with the record list of
 * the manager's active session and offers a delete confirmation for any other record.
 */
package com.mellefen.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.velvozo.protocol.RecordList;

final class TalkLogItemLongClickListener implements AdapterView.OnItemLongClickListener {
	private TalkLogListActivity activity;

	TalkLogItemLongClickListener(TalkLogListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		// findGroupFor must return a non-null list here, because its id and type are read below.
		RecordList currentGroup = AppState.pttData.findGroupFor(this.activity.app.manager.activeSession);
		// The position indexes getRecentList directly, so the list view must show that list in the
		// same order.
		RecordList group = (RecordList) AppState.pttData.getRecentList().get(position);
		// The dialog appears for any record but the active session's (id or type differs).
		if (group.getId() != currentGroup.getId()
				|| group.getType() != currentGroup.getType()) {
			// The positive button deletes through TalkLogDeleteListener at this position; the
			// negative button goes to TalkLogListDismissListener.
			new AlertDialog.Builder(activity).setIcon(
					R.drawable.alert_dialog_icon)
					.setTitle("确定删除")
					.setPositiveButton(
							R.string.alert_dialog_ok,
							new TalkLogDeleteListener(
									activity, position))
					.setNegativeButton(
							R.string.alert_dialog_cancel,
							new TalkLogListDismissListener(
									activity)).create().show();
			// Returning true consumes the long press. For the active session's record, false
			// leaves the event unconsumed.
			return true;
		}
		return false;
	}
}
