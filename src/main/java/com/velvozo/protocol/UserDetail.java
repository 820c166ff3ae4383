/*
 * Holds one user's type, id, name and remark along with its packet header.
 */
package com.velvozo.protocol;

public final class UserDetail {

	public Packet header;
	public byte type;
	public int userId;
	public String name;
	public String remark;

}
