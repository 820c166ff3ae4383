/*
 * Holds a chat candidate's name and user id, either parsed from a comma-separated description or
 * copied from another candidate. The session list's first item supplies the user that the
 * confirmation question and the getters report. Parse failures clear valid instead of throwing,
 * and each accessor swallows errors, returning an empty string, 0 or null.
 */
package com.velvozo.protocol;

import com.velvozo.util.StringUtils;

import java.util.Vector;

public final class ChatCandidate {
    public String name;
    public long userId;
    public boolean valid;
    public int position;

    public GroupListPacket session;

    /**
     * Trims the name and resets valid to true and position to 0; session is not copied and stays
     * null until assigned.
     */
    public ChatCandidate(ChatCandidate original) {
        name = original.name.trim();
        userId = original.userId;
        valid = true;
        position = 0;
    }

    /**
     * Expects "name,userId": "abc,1001" gives name abc and userId 1001. A missing second part or a
     * non-numeric id sets valid to false.
     */
    public ChatCandidate(String description) {
		try
        {
            Vector parts = StringUtils.splitToVector(description, ",");
            name = (String)parts.elementAt(0);
            userId = Long.parseLong((String)parts.elementAt(1));
            valid = true;
            position = 0;
		}
        catch(Exception e)
        {
            e.printStackTrace();
            valid = false;
        }
	}

    public final String getConfirmText() {
        String text = "";
        try {
            // A null session or an empty item list throws here and leaves the returned text empty.
            UserInfo info = (UserInfo)session.items.get(0);
            text = "你是否想同" + info.getDisplayName() + "(" + info.userId + ")进行对讲?";
        } catch(Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    public final long getUserId() {
        long uid = 0;
        try {
            uid = ((UserInfo)session.items.get(0)).userId;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return uid;
    }

    public final UserInfo getUser() {
        UserInfo ui = null;
        try {
            ui = (UserInfo)session.items.get(0);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return ui;
    }
}
