/*
 * Header plus a RelationUserInfoResponse created with each instance.
 */
package com.velvozo.protocol;

public final class ProfilePacket {
	public Packet header;
	public RelationUserInfoResponse profile = new RelationUserInfoResponse();
}
