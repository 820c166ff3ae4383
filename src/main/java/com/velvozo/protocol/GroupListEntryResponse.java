package com.velvozo.protocol;

/**
 * 群结构
 *
 *
 */
public final class GroupListEntryResponse {
   /** 协议包头 */
   public Packet header;
   /** 群组结构列表 */
   public CallInfo[] groups;
   /** 数据标志 */
   public byte flag;
}
