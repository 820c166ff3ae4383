/*
 * Binds rows of a file transfer list from app.manager.messageList, whose entries are
 * FileTransferTask2 objects, while the row count comes from the activity's itemCount. Each row
 * shows a direction icon, a preview or generic status bitmap, a peer label, a size text and a
 * state text. Outgoing tasks (flag 0) name a group or user target, and incoming ones name the
 * sender by checksum. Binding errors are swallowed, so a failed row keeps whatever its recycled
 * view last showed.
 */
package com.mellefen.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvozo.protocol.UserInfo;
import com.velvozo.protocol.FileTransferTask2;
import com.velvozo.protocol.GroupInfo;
import com.velvozo.protocol.MessageUtils;

final class FileTransportAdapter extends BaseAdapter {
    private FileTransportManageActivity activity;
    private PocApp app;
    private LayoutInflater inflater;

    public FileTransportAdapter(final FileTransportManageActivity filetransportmanageactivity, final Context context, final PocApp pocapp) {
        super();
        activity = filetransportmanageactivity;
        app = pocapp;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        return activity.itemCount;
    }

    /**
     * Positions at or past itemCount give null; below it the message list is read directly, so the
     * list must hold at least itemCount entries.
     */
    @Override
    public final Object getItem(final int position) {
        if (position < activity.itemCount)
            return app.manager.messageList.get(position);
        else
            return null;
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(int position, final View convertView, final ViewGroup parent) {
        SessionItemHolder session;
        View itemView;
        // New views are inflated only when none is recycled; the five child views are cached in a
        // SessionItemHolder set as the view tag.
        if (convertView == null) {
            itemView = inflater.inflate(R.layout.downloadtitle,null);
            session = new SessionItemHolder(this);
            session.avatar = (ImageView)itemView.findViewById(R.id.typepng);
            session.statusIcon = (ImageView)itemView.findViewById(R.id.filepng);
            session.nameView = (TextView)itemView.findViewById(R.id.fileName);
            session.timeView = (TextView)itemView.findViewById(R.id.filereadme);
            session.summaryView = (TextView)itemView.findViewById(R.id.httpstatus);
            itemView.setTag(session);
        } else {
            itemView = convertView;
            session = (SessionItemHolder)convertView.getTag();
        }
        try {
            // The size check covers itemCount running ahead of the list: an out-of-range position
            // leaves the row unbound.
            if (app.manager.messageList != null && app.manager.messageList.size() > position) {
                final FileTransferTask2 filetransfertask2 = (FileTransferTask2) app.manager.messageList.get(position);
                // flag 0 picks the send icon; any other flag picks the download icon.
                if (filetransfertask2.flag == 0)
                    session.avatar.setImageBitmap(BitmapFactory.decodeResource(app.getResources(), R.drawable.send_file));
                else
                    session.avatar.setImageBitmap(BitmapFactory.decodeResource(app.getResources(), R.drawable.dwonload_file));
                // A task's own bitmap wins; otherwise tasks whose index, used here as the byte
                // size, is at most 2,000,000 and whose progress is not 101 get the down bitmap,
                // and larger ones or progress 101 get the max bitmap.
                if (filetransfertask2.bitmap != null)
                    session.statusIcon.setImageBitmap(filetransfertask2.bitmap);
                else if (filetransfertask2.index <= 2000000 && filetransfertask2.progress != 101)
                    session.statusIcon.setImageBitmap(app.manager.getFileDownBitmap());
                else
                    session.statusIcon.setImageBitmap(app.manager.getFileMaxBitmap());
                final StringBuffer stringbuffer = new StringBuffer();
                if (filetransfertask2.flag == 0) {
                    // For outgoing tasks, a nonzero type means a group target whose id sits in
                    // totalSize; type 0 means a user whose number sits in totalSize.
                    if (filetransfertask2.type != 0) {
                        GroupInfo groupinfo = null;
                        // position is reused as the loop counter, so from here on it no longer
                        // holds the row index.
                        position = 0;
                        // Linear search of groupList for a groupId equal to totalSize; groupinfo
                        // is reset to null after each miss, so it is non-null after the loop only
                        // on a match.
                        while (position < app.manager.groupList.size()) {
                            groupinfo = (GroupInfo) app.manager.groupList.get(position);
                            if (groupinfo.groupId == filetransfertask2.totalSize)
                                break;
                            position++;
                            groupinfo = null;
                        }
                        // A match prints a fixed prefix, the group name and the id in parentheses;
                        // no match prints a fixed fallback label.
                        if (groupinfo != null && groupinfo.groupId == filetransfertask2.totalSize) {
                            stringbuffer.append("\u7EC4");
                            stringbuffer.append(groupinfo.groupName);
                            stringbuffer.append("(");
                            stringbuffer.append(groupinfo.groupId);
                            stringbuffer.append(")");
                        } else {
                            stringbuffer.append("\u8BE5\u7EC4\u4E0D\u6210\u5728");
                        }
                    } else {
                        // The user is looked up by totalSize rendered as decimal text; the number
                        // is shown in parentheses even when no contact is found.
                        final UserInfo chatUser = AppState.findContact((new StringBuilder()).append(filetransfertask2.totalSize).toString());
                        if (chatUser != null) {
                            stringbuffer.append(chatUser.getDisplayName());
                        }
                        stringbuffer.append("(");
                        stringbuffer.append(filetransfertask2.totalSize);
                        stringbuffer.append(")");
                    }
                } else {
                    // Incoming tasks label the sender from checksum: a found contact's name when
                    // status is 0, a fixed label when status is 1, and only the number otherwise.
                    final UserInfo chatUser = AppState.findContact((new StringBuilder()).append(filetransfertask2.checksum).toString());
                    if (chatUser != null && filetransfertask2.status == 0) {
                        stringbuffer.append(chatUser.getDisplayName());
                    } else if (filetransfertask2.status == 1) {
                        stringbuffer.append("\u8C03\u63A7\u53F0");
                    }
                    stringbuffer.append("(");
                    stringbuffer.append(filetransfertask2.checksum);
                    stringbuffer.append(")");
                }

                final String title = MessageUtils.truncateText(stringbuffer.toString());
                session.nameView.setText(title);
                // Size text: index 0 shows a zero label, 1 to 1023 bytes round up to 1KB, 1 MiB or
                // more shows whole MB (1,572,864 bytes gives 1MB), and anything else shows whole
                // KB (5,000 bytes gives 4KB).
                final int fileSizeKb = filetransfertask2.index / 1024;
                if (filetransfertask2.index == 0)
                    session.timeView.setText("\u6587\u4EF6\u5927\u5C0F:0kB");
                else if (fileSizeKb == 0) {
                    session.timeView.setText("\u6587\u4EF6\u5927\u5C0F:1KB");
                } else {
                    final int fileSizeMb = fileSizeKb/1024;
                    if (fileSizeMb > 0){
                        session.timeView.setText("\u6587\u4EF6\u5927\u5C0F:"+fileSizeMb+"MB");
                    }else{
                        final int fileSize = filetransfertask2.index/1024;
                        session.timeView.setText("\u6587\u4EF6\u5927\u5C0F:"+fileSize+"KB");
                    }
                }
                // States 0, 4 and 5 each show a fixed label and 2 and 3 share one; state 1 shows
                // connection or progress text, and any other state leaves the recycled view's
                // previous text.
                if (filetransfertask2.state == 0)
                    session.summaryView.setText("\u7B49\u5F85");
                else if (filetransfertask2.state == 4)
                    session.summaryView.setText("\u5B8C\u6210");
                else if ((filetransfertask2.state != 2)&& (filetransfertask2.state != 3)) {
                    if (filetransfertask2.state == 1) {
                        // An offset of -1 gets a fixed label instead of a percentage.
                        if (filetransfertask2.offset == -1L)
                            session.summaryView.setText("\u8FDE\u63A5\u4E2D");
                        else {
                            // Percent is 100 times offset over index, computed in long so large
                            // offsets do not overflow int, with index 0 giving 0; offset 512 of
                            // index 2048 gives 25%.
                            position = filetransfertask2.index == 0 ? 0 : (int) ((100L * filetransfertask2.offset) / filetransfertask2.index);
                            // Values over 100 are shown as 99, while exactly 100 is still shown as
                            // 100.
                            if (position > 100)
                                position = 99;
                            session.summaryView.setText((new StringBuilder()).append(position).append("%").toString());
                        }
                    } else if (filetransfertask2.state == 5)
                        session.summaryView.setText("\u65AD\u5F00");
                } else
                    session.summaryView.setText("\u9519\u8BEF");
            }
        } catch (final Exception exception) {
        }
        return itemView;
    }
}
