/*
 * Builds chat history rows for TalkSessionActivity; each row holds a left and a right
 * MessageViewHolder inside a ChannelPairHolder. getView resets both halves, then chooses by record
 * type and sender: records from the signed-in user go to the right half, all others to the left.
 * Text, speaker and file records fill avatar, name and content, and type 5 shows only a time line.
 * File rows go through initSend, which also turns transfer progress into percentages and one-off
 * toasts.
 */
package com.mellefen.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvozo.protocol.UserInfo;
import com.velvozo.protocol.LocalFileRecord;

/**
 * Chat rows: count is activity.messageCount and each row reads recordList.getRecord(position);
 * getItem returns only the position.
 */
final class TalkSessionMessageAdapter extends BaseAdapter 
{
	private LayoutInflater inflater;
	private TalkSessionActivity activity;
	
	public TalkSessionMessageAdapter(TalkSessionActivity activity, Context context)
	{
		this.activity = activity;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public final int getCount() {
		return activity.messageCount;
		
	}

	@Override
	public final Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public final long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public final View getView(final int position, View Item, ViewGroup arg2) {		
		// Overwritten on every render, so it ends at the last position drawn rather than at a user
		// selection.
		activity.selectedPosition = position;
		ChannelPairHolder pairHolder = null;
		// Views and click listeners are set up only for a new row; recycled rows reuse the holder
		// stored as the tag.
		if(Item == null)
		{
			Item = inflater.inflate(R.layout.newsession, null);
			pairHolder = new ChannelPairHolder(this);
			
			pairHolder.first.timeView  = (TextView)Item.findViewById(R.id.talkTextTime_left);
			pairHolder.first.titleView = (TextView)Item.findViewById(R.id.textLeft);
			pairHolder.first.avatarView      = (ImageView)Item.findViewById(R.id.imgLeft);
			pairHolder.first.speakerView    = (ImageView)Item.findViewById(R.id.imgGetLeft);
			pairHolder.first.hintView = (TextView)Item.findViewById(R.id.uploadText_left);
			pairHolder.first.progressBar = (ProgressBar)Item.findViewById(R.id.progressBar_talk_left);
			pairHolder.first.messageView = (TextView)Item.findViewById(R.id.userNameText_left);
			
			pairHolder.second.timeView  = (TextView)Item.findViewById(R.id.talkTextTime_right);
			pairHolder.second.titleView = (TextView)Item.findViewById(R.id.textRight);
			pairHolder.second.avatarView      = (ImageView)Item.findViewById(R.id.imgRight);
			pairHolder.second.speakerView    = (ImageView)Item.findViewById(R.id.imgGetRight);
			pairHolder.second.hintView = (TextView)Item.findViewById(R.id.uploadText_right);
			pairHolder.second.progressBar = (ProgressBar)Item.findViewById(R.id.progressBar_talk_right);
			pairHolder.second.messageView = (TextView)Item.findViewById(R.id.userNameText_right);
			
			// Each of the four clickable views gets its own MessageItemClickListener bound to the
			// activity.
			pairHolder.first.speakerView.setOnClickListener(new MessageItemClickListener(activity));
			pairHolder.first.avatarView.setOnClickListener(new MessageItemClickListener(activity));
			pairHolder.second.speakerView.setOnClickListener(new MessageItemClickListener(activity));
			pairHolder.second.avatarView.setOnClickListener(new MessageItemClickListener(activity));
					
			Item.setTag(pairHolder);
		}
		else
		{
			pairHolder = (ChannelPairHolder)Item.getTag();
		}
		
		try
		{
			if(activity.recordList != null)
			{
				LocalFileRecord record = activity.recordList.getRecord(position);
				// Both halves go through hideAll before one is filled for this record.
				pairHolder.first.hideAll();
				pairHolder.second.hideAll();
				UserInfo contact = AppState.findContact(String.valueOf(record.getMainId()));
				// An unknown sender gets a placeholder UserInfo, named after the list id when the
				// list type is 0 and otherwise after the sender id.
				if(contact == null)
				{
					contact = new UserInfo(record.getMainId());					
					if(activity.recordList.getType() == 0)
						contact.setName(""+activity.recordList.getId());
					else
						contact.setName(""+record.getMainId());
				}
				// Type 0 is text: the trimmed local path value is rendered through appendHtml,
				// with the sender name shown above it.
				if(record.getType() == 0)
				{
					MessageViewHolder channelHolder;
					
					// Own messages switch to the session's contact object and the right half.
					if(record.getMainId() == TalkSessionActivity.app.manager.userSession.contact.userId)
					{
						contact = TalkSessionActivity.app.manager.userSession.contact;
						channelHolder = pairHolder.second;
					}
					else
					{
						channelHolder = pairHolder.first;
					}
					
					Bitmap iconBitmap = contact.getAvatar();
					
					String info = record.getLocalPath().trim();
					String name = contact.getDisplayName();
					
					channelHolder.titleView.setVisibility(View.VISIBLE);
					channelHolder.avatarView.setVisibility(View.VISIBLE);
					
					channelHolder.avatarView.setImageBitmap(iconBitmap);
					channelHolder.messageView.setVisibility(View.VISIBLE);
					channelHolder.messageView.setText(name);
					activity.appendHtml(channelHolder.titleView, null, info);
					
					// size the bubble background to the measured text
				    channelHolder.titleView.measure(View.MeasureSpec.makeMeasureSpec(0,
				    		View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
				    Bitmap originalBitmap = TalkSessionActivity.createRoundedBitmap(channelHolder.titleView.getMeasuredWidth(), channelHolder.titleView.getMeasuredHeight());
				    channelHolder.titleView.setBackgroundDrawable(new BitmapDrawable(originalBitmap)); 
				}
				else if(record.getType() == 4)
				{
					// Type 4 shows a speaker bubble: mode 1 on the right for the user's own
					// records and mode 2 on the left for others, both with the record state.
					if(record.getMainId() == TalkSessionActivity.app.manager.userSession.contact.userId)
					{
						contact = TalkSessionActivity.app.manager.userSession.contact;
						pairHolder.second.showSpeakerBubble(contact.getAvatar(), 1, record.getState(),contact.getDisplayName());
					}
					else
					{
						pairHolder.first.showSpeakerBubble(contact.getAvatar(), 2, record.getState(), contact.getDisplayName());
					}
				}
				else if(record.getType() != 1 && record.getType() != 6)
				{
					// Types other than 0, 1, 4 and 6 reach here; only type 5 draws anything, its
					// text in the right half's time line, and the rest stay hidden.
					if(record.getType() == 5)
					{
						MessageViewHolder channelHolder = pairHolder.second;
						String info = record.getLocalPath();
						channelHolder.timeView.setVisibility(View.VISIBLE);
						channelHolder.timeView.setText(info);
					}
				}
				else
				{
					// Types 1 and 6 are files: mediaKind 0 uses the record's own bitmap with
					// file_down as fallback, and any other kind uses the generic file icon.
					int mediaKind = record.getMediaKind(TalkSessionActivity.app.manager.userSession.contact.userId);
					
					if(mediaKind == 0)
					{
						Bitmap iconBitmap = record.getBitmap(TalkSessionActivity.app.manager.userSession.contact.userId);
						if(iconBitmap == null)
						{
							iconBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.file_down);
						}
						if(record.getMainId() == TalkSessionActivity.app.manager.userSession.contact.userId)
						{
							UserInfo self = TalkSessionActivity.app.manager.userSession.contact;
							// Own files use transfer flag 0 and files from others use flag 1.
							initSend(pairHolder.second, self, iconBitmap, record, 0);
						}
						else
						{
							initSend(pairHolder.first, contact, iconBitmap, record, 1);
						}
					}
					else
					{
						Bitmap iconBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.file);
						if(record.getMainId() == TalkSessionActivity.app.manager.userSession.contact.userId)
						{
							UserInfo self = TalkSessionActivity.app.manager.userSession.contact;
							initSend(pairHolder.second, self, iconBitmap, record, 0);
						}
						else
						{
							initSend(pairHolder.first, contact, iconBitmap, record, 1);
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			// Any failure is printed and the row is returned as far as it was filled.
			e.printStackTrace();
		}
		
		return Item;
	}
		
	// Shows a file transfer item; flag 0 is an upload, anything else a download.
	private static void initSend(MessageViewHolder channelHolder, UserInfo user, Bitmap iconView, LocalFileRecord TalkContent, int flag)
	{
		Bitmap iconBitmap = user.getAvatar();
		String name = user.getDisplayName();
		channelHolder.avatarView.setVisibility(View.VISIBLE);
		channelHolder.speakerView.setVisibility(View.VISIBLE);
		channelHolder.messageView.setVisibility(View.VISIBLE);
		channelHolder.avatarView.setImageBitmap(iconBitmap);
		channelHolder.speakerView.setImageBitmap(iconView);
		channelHolder.messageView.setText(name);
		// flags holds transfer progress: below 0 failed, 0 to 99 a percentage, 100 just finished;
		// values above 100 add nothing here.
		if(TalkContent.flags < 0)
		{
			// A failure shows the progress views without text, toasts once, then moves flags to
			// 102 so later renders skip this branch.
			channelHolder.hintView.setVisibility(View.VISIBLE);
			channelHolder.progressBar.setVisibility(View.VISIBLE);
			if(flag == 0)
			{
				AppState.showToast("上传失败");
			}
			else
			{
				AppState.showToast("下载失败");
			}
			TalkContent.flags = 102;
		}
		else if(TalkContent.flags < 100)
		{
			channelHolder.hintView.setVisibility(View.VISIBLE);
			channelHolder.progressBar.setVisibility(View.VISIBLE);
			// e.g. flags 45 shows "45%".
			channelHolder.hintView.setText(TalkContent.flags + "%");
		}
		else if(TalkContent.flags == 100)
		{
			if(flag == 0)
			{
				AppState.showToast("上传成功");
			}
			else
			{
				AppState.showToast("下载成功");
			}
			// Moving to 101 keeps the success toast from repeating when the row is drawn again.
			TalkContent.flags = 101;
		}
	}
}
