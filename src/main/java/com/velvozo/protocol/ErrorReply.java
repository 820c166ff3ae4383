/*
 * Holds an error code together with the header of the reply that carried it.
 */
package com.velvozo.protocol;

public final class ErrorReply {
	public int errorCode;
	public Packet header;
}
