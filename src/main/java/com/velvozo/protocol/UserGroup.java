/*
 * Holds a group id with a member list that starts empty; its state starts at 0 and nothing shown
 * reads it.
 */
package com.velvozo.protocol;

import java.util.ArrayList;
import java.util.List;

public final class UserGroup
{
    private int state;
    public long groupId;
    public List members;

    public UserGroup(long gid)
    {
        groupId = gid;
        state = 0;
        members = new ArrayList();
    }
}
