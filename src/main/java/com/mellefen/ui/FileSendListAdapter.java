/*
 * Lists directory entries for the file-send screen. The row count comes from the activity's
 * itemCount, while each row's data is read from the manager's chatStore as a NamedIdEntry. A
 * folder entry shows the dir icon, and a file entry shows the file icon plus a size line built
 * from the entry's id field.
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

import com.velvozo.protocol.DirectoryLister;
import com.velvozo.protocol.NamedIdEntry;

final class FileSendListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private FileSendActivity activity;
	private PocApp app;

	public FileSendListAdapter(FileSendActivity activity, Context context,
			PocApp app) {
		super();
		this.activity = activity;
		this.app = app;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public final int getCount() {
		// The count comes from the activity's itemCount, not from chatStore, so getItem and
		// getView each check the position themselves.
		return this.activity.itemCount;
	}

	@Override
	public final Object getItem(int position) {

		// A position at or beyond itemCount gives null instead of reaching chatStore.
		return position < this.activity.itemCount ? this.app.manager.chatStore
				.getItem((int) position) : null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		GroupViewHolder holder = null;
		// On first use the group layout is inflated and its three views are cached in a
		// GroupViewHolder tag; recycled rows take the holder back from the tag.
		if (convertView == null) {
			view = inflater.inflate(R.layout.group, null);
			holder = new GroupViewHolder(this);
			holder.title = (TextView) view.findViewById(R.id.name);
			holder.info = (TextView) view.findViewById(R.id.info);
			holder.icon = (ImageView) view.findViewById(R.id.img);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (GroupViewHolder) view.getTag();
		}

		// This checks chatStore's own count. If itemCount is larger, a recycled row past the end
		// keeps whatever it showed before.
		if (position < this.app.manager.chatStore.getItemCount()) {
			NamedIdEntry audio = (NamedIdEntry) this.app.manager.chatStore
					.getItem((int) position);
			holder.title.setText(audio.name);
			// A folder entry sets an empty info line, which also clears a size left behind by a
			// recycled file row.
			if(audio.type==DirectoryLister.folderType){
				holder.icon.setImageBitmap(BitmapFactory.decodeResource(this.app
						.getResources(), R.drawable.dir));
				holder.info.setText("");

			}else{
				// Both branches decode the drawable on every bind. For a file entry with id 2048,
				// the info line reads the size label followed by 2048.
				holder.icon.setImageBitmap(BitmapFactory.decodeResource(this.app
						.getResources(), R.drawable.file));
				holder.info.setText("文件大小："+audio.id);

			}
		
		}

		return view;
	}

}
