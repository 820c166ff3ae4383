package com.velvozo.protocol;

/**
 * 操作结果(时间)
 *
 *
 */
public final class TimedResponse {
	/** 协议包头 */
	public Packet header;
	/** 操作结果 */
	public int result;
	/** 时间 */
	public long time;
}
