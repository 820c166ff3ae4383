/*
 * Holds a file-list reply: its header, result code, entry array and session id.
 */
package com.velvozo.protocol;

public final class FileListResponse 
{
	public Packet header;
	
	public byte resultCode;
	
	public UserErrInfoParser[] files ;
	
	public long sessionId;
	
	
}
