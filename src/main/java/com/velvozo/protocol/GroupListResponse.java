package com.velvozo.protocol;

/**
 * 群结构
 *
 *
 */
public final class GroupListResponse {
   
   /** 协议包头 */
   public Packet header;
   /** 群ID */
   public long groupId;
   /** 数据标志 */
   public byte flag;
   /** 成员个数 */
   public int count;
   /** 成员列表 */
   public GroupUserInfoReply members[];
}
