package com.velvozo.protocol;

/**
 * 状态结果
 *
 *
 */
public final class StatusResponse {
	/** 协议包头 */
	public Packet header;
	/** 状态 */
	public int status;
}
