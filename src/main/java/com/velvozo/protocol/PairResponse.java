package com.velvozo.protocol;

/**
 * ID对
 *
 *
 */
public final class PairResponse {
   /** 协议包头 */
   public Packet header;
   /** ID */
   public long first;
   /** ID */
   public long second;
}
