/*
 * Holds a user's id, status and timestamp along with its packet header.
 */
package com.velvozo.protocol;

public final class UserState {

	public Packet header;
	public int userId;
	public int status;
	public long timestamp;

}
