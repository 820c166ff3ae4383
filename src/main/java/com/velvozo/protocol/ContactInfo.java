package com.velvozo.protocol;

/**
 * 联系人信息
 *
 *
 */
public final class ContactInfo {
   /** 协议包头 */
   public Packet header;
   /** 群组ID */
   public long groupId;
   /** 成员ID */
   public long userId;
   /** 联系人昵称 */
   public String nickname;
}
