/*
 * Holds a status and a timestamp with the reply header.
 */
package com.velvozo.protocol;

public final class TimedResult {
	public int status;
	public long timestamp;
	public Packet header;
}
