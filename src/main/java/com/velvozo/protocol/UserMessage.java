/*
 * Plain holder for a message's packet header, type and subtype bytes, and text.
 */
package com.velvozo.protocol;

public final class UserMessage
{
    public byte msgType;
    public String text;
    public Packet header;
    public byte subType;
}
