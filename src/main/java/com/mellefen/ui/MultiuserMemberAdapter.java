/*
 * Lists the members of a multi-user session from activity.memberList, each row showing a name, an
 * avatar and a badge. Rows are built from IdCount entries. Id 0 or count 2 shows a fixed console
 * label, count 0 a chat badge and any other count an add-to-talk badge. The signed-in user gets a
 * suffix, and unknown ids are shown as numbers.
 */
package com.mellefen.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvozo.protocol.ChatManager;
import com.velvozo.protocol.UserInfo;
import com.velvozo.protocol.IdCount;

final class MultiuserMemberAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private MultiuserSessionActivity activity;
	private PocApp app;
	
	public MultiuserMemberAdapter(MultiuserSessionActivity activity, Context context, PocApp app)
	{
		this.activity = activity;
		this.app = app;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public final int getCount()
	{
		// A null list, or any exception from size(), yields zero rows.
		int i = 0;
		try{
			if(activity.memberList != null)
			{
				i = activity.memberList.size();
			}
		}catch(Exception e)
		{
			
		}
		return i;
	}

	@Override
	public final Object getItem(int arg0)
	{					
		// With no list the item is Integer 0 and the id is 0, so callers cannot assume an IdCount.
		return (activity.memberList != null?
				activity.memberList.get(arg0):Integer.valueOf(0));
	}

	@Override
	public final long getItemId(int arg0) 
	{
		return (activity.memberList !=null
				?arg0:0);
	}

	@Override
	public final View getView(final int position, View Item, ViewGroup arg2) 
	{
		MultiuserViewHolder conversionView;
		// A new row caches its three views in a MultiuserViewHolder tag and makes the badge
		// visible once; recycled rows reuse that tag.
		if(Item == null)
		{
			Item = inflater.inflate(R.layout.mul_session_show,null);

			conversionView = new MultiuserViewHolder(activity);
			conversionView.nameText = (TextView)Item.findViewById(R.id.mul_user_name);
			conversionView.avatar = (ImageView)Item.findViewById(R.id.mul_user_img);
			conversionView.badge = (ImageView)Item.findViewById(R.id.mul_user_chatimg);
			conversionView.badge.setVisibility(View.VISIBLE);
			
			Item.setTag(conversionView);
		}
		else
		{
			conversionView = (MultiuserViewHolder)Item.getTag();
		}
		try
		{
			IdCount dstId;
			if(activity.memberList.size() <position){
				int inter = position - ChatManager.members.size();
				dstId = (IdCount)activity.memberList.get(inter);
			}
			else
			 dstId = (IdCount)activity.memberList.get(position);
			if(dstId.id != 0)
			{
				// The count is read again from memberList at position, not from dstId.
				if(((IdCount)activity.memberList.get(position)).count == 2)
				{
					conversionView.nameText.setText("调控台");
					conversionView.avatar.setImageBitmap(AppState.getIconBitmap(0));
					conversionView.badge.setImageResource(R.drawable.chat);
				}
				else if(((IdCount)activity.memberList.get(position)).count == 0)
				{
					// The signed-in user gets a suffix on the display name and the session avatar;
					// other ids are looked up through AppState.findContact.
					if(dstId.id == app.manager.userSession.contact.userId)
					{
						conversionView.nameText.setText(app.manager.userSession.contact.getDisplayName()+"(本人)");
						conversionView.avatar.setImageBitmap(app.manager.userSession.contact.getAvatar());
						conversionView.badge.setImageResource(R.drawable.chat);
					}
					else
					{
						UserInfo contact = AppState.findContact(String.valueOf(dstId.id));
						if(contact != null)
						{
							conversionView.nameText.setText(contact.getDisplayName());
							conversionView.avatar.setImageBitmap(contact.getAvatar());
							conversionView.badge.setImageResource(R.drawable.chat);
						}
						else
						{
							// For an unknown member the numeric id, e.g. 42, becomes the name,
							// with default icon 0.
							conversionView.nameText.setText(dstId.id+"");
							conversionView.avatar.setImageBitmap(AppState.getIconBitmap(0));
							conversionView.badge.setImageResource(R.drawable.chat);
						}
					}
					
				}
				else
				{
					// Same name and avatar rules as count 0 but with the add_mul_talk badge; e.g.
					// an unknown {id 42, count 1} shows "42" with that badge.
					if(dstId.id == app.manager.userSession.contact.userId)
					{
						conversionView.nameText.setText(app.manager.userSession.contact.getDisplayName()+"(本人)");
						conversionView.badge.setImageResource(R.drawable.add_mul_talk);
						conversionView.avatar.setImageBitmap(app.manager.userSession.contact.getAvatar());
					}
					else
					{
						UserInfo contact = AppState.findContact(String.valueOf(dstId.id));
						if(contact != null)
						{
							conversionView.nameText.setText(contact.getDisplayName());
							conversionView.badge.setImageResource(R.drawable.add_mul_talk);
							conversionView.avatar.setImageBitmap(contact.getAvatar());
						}
						else
						{
							conversionView.nameText.setText(dstId.id+"");
							conversionView.badge.setImageResource(R.drawable.add_mul_talk);
							conversionView.avatar.setImageBitmap(AppState.getIconBitmap(0));
						}
					}
				}
			}
			else
			{
				conversionView.nameText.setText("调控台");
				conversionView.avatar.setImageBitmap(AppState.getIconBitmap(0));
				conversionView.badge.setImageResource(R.drawable.chat);
			}
			
		}
		catch(Exception e)
		{
			
		}
		// Returned even after a swallowed exception, possibly still showing a recycled row's old
		// content.
		return Item;
	}

}
