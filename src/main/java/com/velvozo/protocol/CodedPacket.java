/*
 * Plain holder pairing a packet header with a numeric value and a code.
 */
package com.velvozo.protocol;

public final class CodedPacket
{
    public long value;
    public int code;
    public Packet header;
}
