package com.velvozo.protocol;

/**
 * 计数结构
 *
 *
 */
public final class CountResponse {
	/** 协议包头 */
	public Packet header;
	/** 计数 */
	public int count;
}
