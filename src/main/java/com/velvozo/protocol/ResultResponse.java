package com.velvozo.protocol;

/**
 * 操作结果
 *
 *
 */
public final class ResultResponse {
   
   /** 协议包头 */
   public Packet header;
   /** 操作结果 */
   public int result;
   /** 结果ID */
   public long value;
}
