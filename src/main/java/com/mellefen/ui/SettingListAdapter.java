/*
 * Backs the settings menu list. The row count is the activity's itemType value, and rows 0 to 3
 * get fixed title, summary and icon resources for personal info, password, wake-up hint and
 * session. Child views are cached in a GroupItemViewHolder kept as the view tag, so recycled rows
 * skip findViewById.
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

final class SettingListAdapter extends BaseAdapter
{
  public SettingListAdapter(SettingActivity activity, Context context, PocApp app)
  {
    this.activity = activity;
    this.app = app;
    this.inflater = LayoutInflater.from(context);
  }

  public final int getCount()
  {
    return this.activity.itemType;
  }

  public final Object getItem(int position)
  {
    // Positions below itemType index into the manager's groupList; any other position returns
    // null.
    if (position < this.activity.itemType) {
    	return this.app.manager.groupList.get(position);
    } else{
    	return null;
    }
  }

  public final long getItemId(int position)
  {
    return position;
  }

  public final View getView(int position, View view, ViewGroup parent)
  {
	  GroupItemViewHolder holder; 
	  View v;
		// A null view means there is no row to recycle, so a row is inflated and given a new
		// holder.
		if (view == null) {
			 v  = this.inflater.inflate(R.layout.group, null);
			 holder  = new GroupItemViewHolder(this);
		      holder.titleView = ((TextView)v.findViewById(R.id.name));
		      holder.summaryView = ((TextView)v.findViewById(R.id.info));
		      holder.icon = ((ImageView)v.findViewById(R.id.img));
		      v.setTag(holder);
		} else {
			v  = view;
			holder  = (GroupItemViewHolder)view.getTag();
		}
	  // Only positions 0 to 3 are bound, and each bind decodes its icon bitmap from resources
	  // again.
	  if (position == 0){
		  holder.titleView.setText(R.string.setting_private_info);
		  holder.icon.setImageBitmap(BitmapFactory.decodeResource(this.app.getResources(), R.drawable.userinfo));
		  holder.summaryView.setText(R.string.setting_private_info_summ);
	  }else if (position == 1){
		  holder.titleView.setText(R.string.setting_password);
		  holder.icon.setImageBitmap(BitmapFactory.decodeResource(this.app.getResources(), R.drawable.password));
		  holder.summaryView.setText(R.string.setting_password_summ);
	  }else if (position == 2){
		  holder.titleView.setText(R.string.setting_wakeup);
		  holder.icon.setImageBitmap(BitmapFactory.decodeResource(this.app.getResources(), R.drawable.warnhint));
		  holder.summaryView.setText(R.string.setting_wakeup_summ);
	  }else if (position == 3){
		  holder.titleView.setText(R.string.setting_session);
		  holder.icon.setImageBitmap(BitmapFactory.decodeResource(this.app.getResources(), R.drawable.communications));
		  holder.summaryView.setText(R.string.setting_session_summ);
	  }
	  return v;
  }
  
  private SettingActivity activity;
  private PocApp app;
  private LayoutInflater inflater;
}
