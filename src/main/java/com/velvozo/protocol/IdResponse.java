package com.velvozo.protocol;

/**
 * ID结构
 *
 *
 */
public final class IdResponse {
   /** 协议包头 */
   public Packet header;
   /** ID */
   public int id;
}
