/*
 * Pairs a user id with a one-byte status value.
 */
package com.velvozo.protocol;

public final class UserStatus {

	public long userId;
	public byte status;

}
