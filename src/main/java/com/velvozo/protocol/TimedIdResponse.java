package com.velvozo.protocol;

/**
 * ID结构
 *
 *
 */
public final class TimedIdResponse {
   /** 协议包头 */
   public Packet header;
   /** ID */
   public int id;
   /** 时间 */
   public long time;
   /** 数据 */
   public long value;
}
