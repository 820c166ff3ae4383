/*
 * List adapter for the session member screen that shows either the activity's groupInfo members
 * or, when groupInfo is null, the live ChatManager.members list. getCount picks the source and
 * stores its size in count. getView inflates a new row on every call, fills a
 * SessionMemberViewHolder and, for group rows, ties the check box to checkStates through a
 * MemberCheckListener. Group rows show a check box for members in online state 1, and for the rest
 * an icon telling whether they are in the live session. Session rows show only a name and avatar.
 */
package com.mellefen.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvozo.protocol.ChatManager;
import com.velvozo.protocol.UserInfo;
import com.velvozo.protocol.GroupUserInfoReply;
import com.velvozo.protocol.SessionUserInfo;

final class SessionMemberAdapter2 extends BaseAdapter
{
    /**
     * Last size computed by getCount; it keeps its previous value if reading the list throws.
     */
    private int count;
    private SessionMemberActivity activity;
    private LayoutInflater inflater;
    private PocApp app;
    
    public SessionMemberAdapter2(final SessionMemberActivity activitySource, final Activity activity, final PocApp app) {
        super();
        this.activity = activitySource;
        this.app = app;
        this.inflater = LayoutInflater.from(activity);
    }
    
    @Override
    public final int getCount() {
        try {
            if (this.activity.groupInfo == null) {
                // Without groupInfo the rows mirror the shared ChatManager.members list, so the
                // count follows it each time getCount runs.
                this.count = ChatManager.members.size();
            }
            else {
                this.count = this.activity.groupInfo.members.size();
            }
        }
        catch (Exception ex) {}
        return this.count;
    }
    
    @Override
    public final Object getItem(final int n) {
        return this.count;
    }
    
    @Override
    public final long getItemId(final int n) {
        return this.count;
    }
    
    @Override
    public final View getView(final int n, final View view, final ViewGroup viewGroup) {
        this.activity.getSystemService("layout_inflater");
        // The convertView parameter is not reused; a new row is inflated for every position.
        final View inflate = this.inflater.inflate(R.layout.textusername, null);
        final SessionMemberViewHolder sessionMemberViewHolder = new SessionMemberViewHolder(this.activity);
        sessionMemberViewHolder.nameView=(TextView)inflate.findViewById(R.id.username);
        sessionMemberViewHolder.statusView=(ImageView)inflate.findViewById(R.id.userimg);
        sessionMemberViewHolder.avatarView=(ImageView)inflate.findViewById(R.id.stateimg);
       sessionMemberViewHolder.selectView=(CheckBox)inflate.findViewById(R.id.userwakeup);
        try {
            // The app is fetched again from the activity's application context on each call,
            // replacing the one given to the constructor.
            this.app = (PocApp)this.activity.getApplicationContext();
            
            String s;
            if(activity.groupInfo != null){
            	 final GroupUserInfoReply groupUserInfoReply = (GroupUserInfoReply)activity.groupInfo.members.get(n);
                 this.app.manager.userSession.contact.getDisplayName();
             	 if (groupUserInfoReply.userId == this.app.manager.userSession.contact.userId) {
                     s = String.valueOf(this.app.manager.userSession.contact.getDisplayName()) + "(本人)";
                 }
                 else
                 {
                  s = groupUserInfoReply.user.getDisplayName();
                 }
                 
                 // memberType 1 adds the leader mark after the name, after the self mark when both
                 // apply, giving name(本人)(组长).
                 if (groupUserInfoReply.memberType == 1) {
                     s = String.valueOf(s) + "(组长)";
                 }
                   sessionMemberViewHolder.nameView.setText(s);
                   sessionMemberViewHolder.statusView.setImageBitmap(groupUserInfoReply.user.getAvatar());
                 // A state other than 1 hides the check box, so only members in state 1 can be
                 // checked.
                 if (groupUserInfoReply.user.getOnlineState() != 1) {
                 	sessionMemberViewHolder.selectView.setVisibility(View.GONE);
                 	sessionMemberViewHolder.avatarView.setVisibility(View.VISIBLE);
                     int n2 = 0;
                     // Linear search of ChatManager.members for this user. Reaching the end means
                     // the user is not in the live session and gets the missed-call icon;
                     // otherwise the row gets the chat icon.
                     while (n2 < ChatManager.members.size() && ((SessionUserInfo)ChatManager.members.get(n2)).userId != groupUserInfoReply.userId) {
                         ++n2;
                     }
                     if (n2 == ChatManager.members.size())
                     {
                    	 sessionMemberViewHolder.avatarView.setImageResource(R.drawable.call_missed);
                     }
                     else
                     {
                    	 sessionMemberViewHolder.avatarView.setImageResource( R.drawable.chat);
                     }
                 }
                 else
                 {
                	 sessionMemberViewHolder.selectView.setVisibility(View.VISIBLE);
                	  sessionMemberViewHolder.avatarView.setVisibility(View.GONE);
                 }
              
                 // checkStates is indexed by row, so it needs at least getCount entries. A value
                 // of 1 means checked.
                 if (this.activity.checkStates[n] == 1) {
                     sessionMemberViewHolder.selectView.setChecked(true);
                 }
                 else {
                 	sessionMemberViewHolder.selectView.setChecked(false);
                 }
                 
              // The checked state is set before this listener is attached, so restoring it does
              // not fire the new listener, which receives the row index n.
              sessionMemberViewHolder.selectView.setOnCheckedChangeListener(new MemberCheckListener(this.activity, n));
            }
            else{
            	
            	
            	 // Session rows never show a check box, and every one gets the chat icon.
            	 final SessionUserInfo sessionUserInfo = (SessionUserInfo)ChatManager.members.get(n);
               	 
                 sessionMemberViewHolder.selectView.setVisibility(View.GONE);
                 sessionMemberViewHolder.avatarView.setVisibility(View.VISIBLE );
                 sessionMemberViewHolder.avatarView.setImageResource( R.drawable.chat);
               
                 // userType 0 is resolved to a display name; any other type shows the fixed 调控台
                 // label with the default icon from getIconBitmap(0).
                 if (sessionUserInfo.userType == 0) {
                     this.app.manager.userSession.contact.getDisplayName();
                 	 if (sessionUserInfo.userId == this.app.manager.userSession.contact.userId) {
                         s = String.valueOf(this.app.manager.userSession.contact.getDisplayName()) + "(本人)";
                     	  sessionMemberViewHolder.statusView.setImageBitmap(this.app.manager.userSession.contact.loadAvatar());
                 	 } else {
                 		 // Other users are looked up by id among contacts; with no match the id
                 		 // itself is shown with the default icon.
                 		 final UserInfo contact = AppState.findContact(String.valueOf(sessionUserInfo.userId));
                 		if (contact != null) {
                             s = contact.getDisplayName();
                             sessionMemberViewHolder.statusView.setImageBitmap(contact.loadAvatar());
                         }
                         else {
                             s = String.valueOf(sessionUserInfo.userId);
                             sessionMemberViewHolder.statusView.setImageBitmap(AppState.getIconBitmap(0));
                         }
                     }
                 }
                 else{
                     s = "调控台";
                     sessionMemberViewHolder.statusView.setImageBitmap(AppState.getIconBitmap(0));
                 }
                 sessionMemberViewHolder.nameView.setText(s);
                
            }
        }
        catch (Exception ex) {}
        return inflate;
    }
}
