/*
 * Holds one contact's status fields. Its private packet is preset by the constructor to a 26-byte
 * body and signal type.
 */
package com.velvozo.protocol;

/**
 * 联系人状态
 *
 *
 */
public final class StatusRecord {
	private Packet packet = new Packet();
	public long userId;
	public byte statusType1;
	public byte statusType2;
	public byte statusType3;
	public byte statusType4;
	public long statusSeq0;
	public long statusSeq1;
	public byte reserved0;
	public byte reserved1;
	 
	public StatusRecord() {
		packet.dataLen = Packet.headerLength + 26;
		packet.sigType = 9019;

	}
}
