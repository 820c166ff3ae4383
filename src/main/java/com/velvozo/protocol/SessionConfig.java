/*
 * A mutable bag of connection, server, media and session settings. The constructor sets a default
 * code of "1111" and priority 20, zeroes the counters and creates a contact with id 0, so contact
 * is never null after construction. Every other field keeps Java's default of null or 0.
 */
package com.velvozo.protocol;

public final class SessionConfig
{
    public String address;
    public int port;
    public String filePath;
    public String defaultCode;
    public byte priority;
    public long sendBytes;
    public long recvBytes;
    public long lastActive;
    public int retryCount;
    public long beginTime;
    public long endTime;
    public int userType;
    public String userName;
    public String url;
    public int groupType;
    public String groupName;
    public String remark;
    public UserInfo contact;
    public String serverIp;
    public int serverPort;
    public String mediaIp;
    public int mediaPort;
    public int loginState;
    public long errorTime;
    public int connectMode;
    public String releaseDate;

    public SessionConfig()
    {
        defaultCode = "1111";
        priority = 20;
        sendBytes = 0L;
        recvBytes = 0L;
        lastActive = 0L;
        retryCount = 0;
        contact = new UserInfo(0L);
    }
}
