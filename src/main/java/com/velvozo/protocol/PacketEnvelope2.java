/*
 * Plain holder for a packet header with two ids and a count.
 */
package com.velvozo.protocol;

public final class PacketEnvelope2
{
    public Packet header;
    public long firstId;
    public long secondId;
    public int count;
}
