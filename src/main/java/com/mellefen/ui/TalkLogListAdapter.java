/*
 * Talk-log adapter for TalkLogListActivity. The count comes from activity.count. getItem reads
 * app.manager.ignoreList in reverse, while getView binds the RecordList that AppState.pttData
 * returns for the position. A row shows a contact (type 0), a group (type 2) or a multi-user
 * session (other types). It also shows the record's count in the time field and an in-talk marker
 * when the record matches the active session.
 */
package com.mellefen.ui;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvozo.protocol.UserInfo;
import com.velvozo.protocol.GroupInfo;
import com.velvozo.protocol.RecordList;

final class TalkLogListAdapter extends BaseAdapter
{
  private TalkLogListActivity activity;
  private LayoutInflater inflater;
  private PocApp app;
  public TalkLogListAdapter(TalkLogListActivity activity, Activity context, PocApp pocApp)
  {
    this.activity = activity;
    this.app = pocApp;
    this.inflater = LayoutInflater.from(context);
  }

  public final int getCount()
  {
    return this.activity.count;
  }

  public final Object getItem(int i)
  {
    // Reads the list back to front. With count 5, position 0 reads index 4 and position 4 reads
    // index 0.
    return this.app.manager.ignoreList.get(this.activity.count - i - 1);
  }

  public final long getItemId(int position)
  {
    return position;
  }

  public final View getView(int position, View convertView, ViewGroup parent)
  {
    View view = convertView;
    TalkLogItemHolder talkLogItemHolder = null;

    if (view == null)
    {
      view = this.inflater.inflate(R.layout.calllog, null);
      talkLogItemHolder = new TalkLogItemHolder(activity);
      talkLogItemHolder.icon = ( (ImageView)view.findViewById(R.id.log_img));
      talkLogItemHolder.title = ( (TextView)view.findViewById(R.id.log_info));
      talkLogItemHolder.time = ( (TextView)view.findViewById(R.id.log_time));
      talkLogItemHolder.content = ( (TextView)view.findViewById(R.id.talkstatus));
      view.setTag(talkLogItemHolder);
    }
    else
     talkLogItemHolder = (TalkLogItemHolder)view.getTag();

    // With a null ignoreList or a zero count, the row is returned without rebinding.
    if ((this.app.manager.ignoreList != null) && (this.activity.count > 0))
    {
      RecordList recordList = AppState.pttData.getMessageGroup(position);
      if (recordList.getType() == 0)
      {
        // The contact is looked up by the decimal string of the record id. When none is found, the
        // record's stored name and a default icon are used.
        UserInfo chatUser = AppState.findContact(String.valueOf(recordList.getId()));
        if (chatUser != null)
        {
          talkLogItemHolder.title.setText(chatUser.getDisplayName());
          talkLogItemHolder.icon.setImageBitmap(chatUser.getAvatar());
        }
        else
        {
          talkLogItemHolder.title.setText(recordList.name);
          talkLogItemHolder.icon.setImageResource(R.drawable.tabtalklinkman);
        }
      }
      else if (recordList.getType() == 2)
      {
        int t = 0;
        String groupName;
        // find the group of this record; an empty name means it no longer exists
        while (true)
        {
          if (t >= this.app.manager.groupList.size())
          {
            groupName = "";
            break;
          }
          GroupInfo groupInfo = (GroupInfo)this.app.manager.groupList.get(t);
          if (groupInfo.groupId == recordList.getId())
          {
            groupName = groupInfo.groupName;
            break;
          }
          t=t+1;
        }

        // t reaches the list size only when the search ran off the end. A found group gets the
        // system icon for groupType 0 and the plain one otherwise. A missing group shows its
        // stored name with a deleted marker and the tab group icon.
        if (t < this.app.manager.groupList.size())
        {
          talkLogItemHolder.title.setText(groupName);
          if (((GroupInfo)this.app.manager.groupList.get(t)).groupType == 0)
            talkLogItemHolder.icon.setImageBitmap(BitmapFactory.decodeResource(this.app.getResources(), R.drawable.sysgroup));
          else
            talkLogItemHolder.icon.setImageBitmap(BitmapFactory.decodeResource(this.app.getResources(), R.drawable.group));
        }
        else
        {
          talkLogItemHolder.title.setText(recordList.name + "(该组已删除)");
          talkLogItemHolder.icon.setImageResource(R.drawable.tab_group);
        }
      }
      else
      {
        talkLogItemHolder.title.setText("多人会话");
        talkLogItemHolder.icon.setImageResource(R.drawable.contact);
      }

      RecordList activeRecord = AppState.pttData.findGroupFor(this.app.manager.activeSession);
      String content = "";
      // The marker needs a matching type and id and a nonzero id, so an active record with id 0
      // marks no row. The text is set to empty otherwise, so a recycled row drops an old marker.
      if ((activeRecord.getType() == recordList.getType()) && (activeRecord.getId() == recordList.getId()) && (activeRecord.getId() != 0L))
        content = "(对讲中)";
      talkLogItemHolder.content.setText(content);
      // The time view shows getCount as text; for example, 3 becomes "3".
      talkLogItemHolder.time.setText(String.valueOf(recordList.getCount()));
    }
    return view;
  }
}
