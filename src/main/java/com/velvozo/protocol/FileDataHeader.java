/*
 * Plain holder describing a piece of file data together with its packet header.
 */
package com.velvozo.protocol;

public final class FileDataHeader {
    public Packet header;
    public long fileId;
    public byte flag;
    public long offset;
    public long length;
    public byte dataType;
}
