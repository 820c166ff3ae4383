/*
 * Plain holder for a packet header with a value and a status code.
 */
package com.velvozo.protocol;

public final class PacketWithStatus
{
    public Packet header;
    public long value;
    public int statusCode;
}
