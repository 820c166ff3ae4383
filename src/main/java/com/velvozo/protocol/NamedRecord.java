package com.velvozo.protocol;

/**
 * 名称记录
 *
 *
 */
public final class NamedRecord {
	/** 协议包头 */
	public Packet header;
	/** ID */
	public long id;
	/** 名称 */
	public String name;
}
