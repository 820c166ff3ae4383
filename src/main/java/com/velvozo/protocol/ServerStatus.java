/*
 * Holds a group id, a user type and a session type with the header.
 */
package com.velvozo.protocol;

public final class ServerStatus {
	public Packet header;
	public int groupId;
	public byte userType;
	public byte sessionType;
}
