/*
 * Plain holder wrapping a single packet header reference.
 */
package com.velvozo.protocol;

public final class HeaderHolder
{
    public Packet header;
}
