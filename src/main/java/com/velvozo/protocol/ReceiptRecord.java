/*
 * Holds a receipt id, a receipt time and a type with the reply header.
 */
package com.velvozo.protocol;

public final class ReceiptRecord {
	public long receiptId;
	public long receiptTime;
	public int type;
	public Packet header;
}
