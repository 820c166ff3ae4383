/*
 * Turns one incoming server packet into an Android Message for the UI layer. The packet arrives as
 * a parsed header plus the full byte array. dispatch picks a parser from the header's signal type.
 * Most parsers read fixed-width fields from Packet.headerLength onward, fill a protocol record,
 * and pass 0, the signal type, a status value and that record to AppState.newMessage. Some parsers
 * also change shared state: session fields, the status cache, pending calls, call history, the UDP
 * link and the heartbeat thread, and they queue follow-up requests on the server connection.
 * Exceptions are logged and never leave dispatch; in most parsers a decode failure simply means a
 * null Message.
 */
package com.downloader.net;

import android.os.Message;

import com.mellefen.ui.ChatUtils;
import com.mellefen.ui.AppState;
import com.velvozo.log.Logger;
import com.velvozo.protocol.BodyWrapper;
import com.velvozo.protocol.ByteHolder;
import com.velvozo.protocol.CallInfo;
import com.velvozo.protocol.ChatManager;
import com.velvozo.protocol.LoginFileServerResponse;
import com.velvozo.protocol.SendFileResponse;
import com.velvozo.protocol.SendFileResponse2;
import com.velvozo.protocol.UserInfo;
import com.velvozo.protocol.CodedPacket;
import com.velvozo.protocol.ContactInfo;
import com.velvozo.protocol.ContactRecord;
import com.velvozo.protocol.CountResponse;
import com.velvozo.protocol.CountedPacket;
import com.velvozo.protocol.DataPacket;
import com.velvozo.protocol.ErrorReply;
import com.velvozo.protocol.ExtendedRecord;
import com.velvozo.protocol.FileDataHeader;
import com.velvozo.protocol.FileListPacket;
import com.velvozo.protocol.FileListResponse;
import com.velvozo.protocol.FileTransferInfo;
import com.velvozo.protocol.GroupAddUserResponse;
import com.velvozo.protocol.GroupBatch;
import com.velvozo.protocol.GroupInfo;
import com.velvozo.protocol.GroupListEntryResponse;
import com.velvozo.protocol.GroupListPacket;
import com.velvozo.protocol.GroupListResponse;
import com.velvozo.protocol.GroupRecord;
import com.velvozo.protocol.GroupUserInfoReply;
import com.velvozo.protocol.HeaderHolder;
import com.velvozo.protocol.HeaderWithCount;
import com.velvozo.protocol.HeaderWithUserId;
import com.velvozo.protocol.IdRecord;
import com.velvozo.protocol.IdReply;
import com.velvozo.protocol.IdResponse;
import com.velvozo.protocol.IdResponse2;
import com.velvozo.protocol.InviteUserPacket;
import com.velvozo.protocol.ItemBatch;
import com.velvozo.protocol.ListPacket;
import com.velvozo.protocol.ListReply;
import com.velvozo.protocol.ListenerInfoResponse;
import com.velvozo.protocol.LocalFileRecord;
import com.velvozo.protocol.LoginReq;
import com.velvozo.protocol.LoginRequest2;
import com.velvozo.protocol.LoginRequestBuilder;
import com.velvozo.protocol.MessageRecord;
import com.velvozo.protocol.MessageRecord2;
import com.velvozo.protocol.ParsedBatch;
import com.velvozo.protocol.NamedBytes;
import com.velvozo.protocol.NamedItemInfo;
import com.velvozo.protocol.NamedRecord;
import com.velvozo.protocol.NewSessionInfo;
import com.velvozo.protocol.Packet;
import com.velvozo.protocol.PacketEnvelope;
import com.velvozo.protocol.PacketWithStatus;
import com.velvozo.protocol.PairRecord;
import com.velvozo.protocol.PairResponse;
import com.velvozo.protocol.ProfilePacket;
import com.velvozo.protocol.ProtocolException;
import com.velvozo.protocol.ReceiptRecord;
import com.velvozo.protocol.RecordList;
import com.velvozo.protocol.RelationUserInfoResponse;
import com.velvozo.protocol.ResponsePacket;
import com.velvozo.protocol.ResultResponse;
import com.velvozo.protocol.SendFileSetGetRsp;
import com.velvozo.protocol.ServerStatus;
import com.velvozo.protocol.SessionEntry;
import com.velvozo.protocol.SessionUserInfo;
import com.velvozo.protocol.SimplePacket;
import com.velvozo.protocol.SimpleReply;
import com.velvozo.protocol.StatusRecord;
import com.velvozo.protocol.StatusRecord2;
import com.velvozo.protocol.StatusResponse;
import com.velvozo.protocol.TaskInfo;
import com.velvozo.protocol.TimedEvent;
import com.velvozo.protocol.TimedIdResponse;
import com.velvozo.protocol.TimedRecord;
import com.velvozo.protocol.TimedResponse;
import com.velvozo.protocol.TimedResult;
import com.velvozo.protocol.UserDetail;
import com.velvozo.protocol.UserErrInfoParser;
import com.velvozo.protocol.UserMessage;
import com.velvozo.protocol.UserState;
import com.velvozo.protocol.UserStatus;
import com.velvozo.util.ByteUtil;
import com.velvozo.util.Md5;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Holds only static methods and no fields, so every lasting effect of a parse goes through the
 * AppState argument or AppState's static members.
 */
public final class SocketResponseDecoder {
   /**
    * Reads one 2-byte status right after the header. That status is passed as the status argument
    * and is also kept in the StatusResponse. If the body is too short for the read, the inner
    * handler rethrows as ProtocolException, the outer handler logs it, and the method returns
    * null.
    */
   private static Message parseForceLogout(final Packet p, final byte[] body) {
      StatusResponse ee = null;
      Message mm = null;
   
      try {
         ee = new StatusResponse();
         int offset = Packet.headerLength;

         // The inner try covers only the field reads. A failure there is logged at level 7 and
         // turned into ProtocolException. The outer catch logs again at level 1 and leaves mm
         // null. Most parsers below repeat this two-level pattern.
         try {
            ee.header = p;
            ee.status = ByteUtil.readUnsignedShort(body, offset);
            Logger.log(7, "INFOR", "tcp getMtForceLogout : result = " + ee.status);
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getMtForceLogout exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, ee.status, ee);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getMtForceLogout exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Six bytes follow the header: a 2-byte result and then a 4-byte unsigned value at +2. The
    * result becomes the status argument, so a receiver can branch on it without unpacking the
    * record.
    */
   private static Message parseNewGroup(final Packet p, final byte[] body) {
      CodedPacket dc = null;
      Message mm = null;

      try {
         dc = new CodedPacket();
         int offset = Packet.headerLength;

         try {
            dc.header = p;
            dc.code = ByteUtil.readUnsignedShort(body, offset);
            dc.value = ByteUtil.readUnsignedInt(body, offset + 2);
            Logger.log(7, "INFOR", "tcp getNewGroup : result = " + dc.code + ", groupId = " + dc.value);
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getNewGroup exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, dc.code, dc);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getNewGroup exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * GroupAddUserResponse.parse does all the byte handling, given the body, the header and the
    * start offset. Its status field becomes the status argument. Any exception from parse gives
    * null, and only the single outer log line is written.
    */
   private static Message parseGroupCreate(final Packet p, final byte[] body) {
      GroupAddUserResponse dru = null;
      Message mm = null;

      try {
         dru = new GroupAddUserResponse();
         dru.parse(body, p, Packet.headerLength);
         mm = AppState.newMessage(0, p.sigType, dru.status, dru);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getNewGroup exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * The whole layout is left to si.body.parseSessionInfo. The status argument is fixed at 0, so
    * the argument carries no result code for this signal.
    */
   private static Message parseNewSsnInfo(final Packet p, final byte[] body) {
      BodyWrapper si = null;
      Message mm = null;

      try {
         si = new BodyWrapper();
         int offset = Packet.headerLength;

         try {
            si.header = p;
            si.body.parseSessionInfo(body, offset);
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getNewSsnInfo exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, 0, si);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getNewSsnInfo exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Reads a single byte after the header. Java bytes are signed, so wire values 128 to 255 arrive
    * in gm.status as -128 to -1.
    */
   private static Message parseOfflineCall(final Packet p, final byte[] body) {
      StatusRecord2 gm = null;
      Message mm = null;

      try {
         gm = new StatusRecord2();
         int offset = Packet.headerLength;

         try {
            gm.header = p;
            gm.status = body[offset];
            Logger.log(7, "INFOR", "tcp getOfflineCall : recordNum = " + gm.status);
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getOfflineCall exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, 0, gm);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getOfflineCall exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Reads a 2-byte type and then a sender block at +2. A receiver block at +19 (the 2-byte type
    * plus a 17-byte sender) is parsed only for bodies longer than 40 bytes. The type becomes the
    * status argument.
    */
   private static Message parseRd(final Packet p, final byte[] body) {
      SessionEntry sm = null;
      Message mm = null;

      try {
         sm = new SessionEntry();
         int offset = Packet.headerLength;

         try {
            sm.header = p;
            sm.type = ByteUtil.readUnsignedShort(body, offset);
            Logger.log(7, "INFOR", "tcp getRd : result = " + sm.type);
            sm.sender.parseInfo(body, offset + 2);
            // The total body length, header included, decides whether the optional receiver is
            // there; p.dataLen is not consulted. For shorter bodies sm.receiver is never assigned
            // here.
            if (body.length > 40) {
               sm.receiver = new ListenerInfoResponse();
               sm.receiver.parseInfo(body, offset + 2 + 17);
            }
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getRd exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, sm.type, sm);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getRd exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Six bytes: a 2-byte status and then a 4-byte unsigned id at +2. The status becomes the status
    * argument.
    */
   private static Message parseSessionCall(final Packet p, final byte[] body) {
      PacketWithStatus um = null;
      Message mm = null;

      try {
         um = new PacketWithStatus();
         int offset = Packet.headerLength;

         try {
            um.header = p;
            um.statusCode = ByteUtil.readUnsignedShort(body, offset);
            um.value = ByteUtil.readUnsignedInt(body, offset + 2);
            Logger.log(7, "INFOR", "tcp getSessionCall : result = " + um.statusCode + ", sessionId = " + um.value);
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getSessionCall exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, um.statusCode, um);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getSessionCall exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Fourteen bytes: a 4-byte value, an 8-byte value at +4, and single bytes at +12 and +13. This
    * record never receives the header, so a receiver learns the signal only from the Message. The
    * status argument is fixed at 0.
    */
   private static Message parseSessionUserOp(final Packet p, final byte[] body) {
      PairRecord sm = null;
      Message mm = null;

      try {
         sm = new PairRecord();
         int offset = Packet.headerLength;

         try {
            sm.from = ByteUtil.readUnsignedInt(body, offset);
            sm.to = ByteUtil.readLongLE(body, offset + 4);
            sm.type = body[offset + 4 + 8];
            sm.flag = body[offset + 4 + 8 + 1];
            Logger.log(7, "INFOR", "tcp getSessionUserOp : sessionId = " + sm.from + ", opUserId = " + sm.to + ", opUserType = " + sm.type + ", opType = " + sm.flag);
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getSessionUserOp exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, 0, sm);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getSessionUserOp exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Six bytes: a 4-byte id and then a 2-byte value at +4. That value is decoded, but the status
    * argument is still 0, so receivers must read it from the IdRecord.
    */
   private static Message parseSsnEnd(final Packet p, final byte[] body) {
      IdRecord sm = null;
      Message mm = null;

      try {
         sm = new IdRecord();
         int offset = Packet.headerLength;

         try {
            sm.header = p;
            sm.id = ByteUtil.readUnsignedInt(body, offset);
            sm.flag = ByteUtil.readUnsignedShort(body, offset + 4);
            Logger.log(7, "INFOR", "tcp getSsnEnd : sessionId = " + sm.id + ", result = " + sm.flag);
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getSsnEnd exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, 0, sm);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getSsnEnd exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Eighteen bytes: 4-byte values at +0 and +4, an 8-byte value at +8, and single bytes at +16
    * and +17. The FileDataHeader field names differ from the labels in the log line; the byte
    * positions are what fix the meaning.
    */
   private static Message parseTokenAlter(final Packet p, final byte[] body) {
      FileDataHeader sm = null;
      Message mm = null;

      try {
         sm = new FileDataHeader();
         int offset = Packet.headerLength;

         try {
            sm.header = p;
            sm.fileId = ByteUtil.readUnsignedInt(body, offset);
            sm.offset = ByteUtil.readUnsignedInt(body, offset + 4);
            sm.length = ByteUtil.readLongLE(body, offset + 8);
            sm.flag = body[offset + 16];
            sm.dataType = body[offset + 17];
            Logger.log(7, "INFOR", "tcp getTokenAlter : sessionId = " + sm.fileId + ", tokenId = " + sm.offset + ", talker = " + sm.length + ", talkerType = " + sm.flag + ", alterType = " + sm.dataType);
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getTokenAlter exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, 0, sm);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getTokenAlter exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Reads a signed count byte and then fixed-size GroupInfo blocks. The number of blocks parsed
    * is bounded both by that byte and by the space p.dataLen leaves after it.
    */
   private static Message parseUpdateGroup(final Packet p, final byte[] body) {
      GroupBatch om = null;
      Message mm = null;

      try {
         om = new GroupBatch();
         int offset = Packet.headerLength;

         try {
            om.type = body[offset];
            Logger.log(7, "INFOR", "tcp getUpdateGroup : userNum = " + om.type);
            // This counts whole records in p.dataLen after the count byte, then caps the result by
            // the count byte. Example: if the space holds 3.4 record sizes, integer division gives
            // 3. A count byte of 5 then yields 3 records, and a count byte of 2 yields 2. A count
            // byte of 128 or more reads as negative, so the array allocation throws and the method
            // returns null.
            int count = (p.dataLen - offset - 1) / GroupInfo.infoSize;
            if (count > om.type) {
               count = om.type;
            }

            om.groups = new GroupInfo[count];

            for(int i = 0; i < count; ++i) {
               om.groups[i] = new GroupInfo();
               om.groups[i].parseGroupInfo(body, offset + 1 + GroupInfo.infoSize * i);
            }
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getUpdateGroup exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, 0, om);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getUpdateGroup exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Nine bytes: an 8-byte user id and a status byte at +8. The UserStatus gets no header, and the
    * status argument is fixed at 0.
    */
   private static Message parseUpdateUser(final Packet p, final byte[] body) {
      UserStatus us = null;
      Message mm = null;

      try {
         us = new UserStatus();
         int offset = Packet.headerLength;

         try {
            us.userId = ByteUtil.readLongLE(body, offset);
            us.status = body[offset + 8];
            Logger.log(7, "INFOR", "tcp getUpdateUser : userId = " + us.userId + ", status = " + us.status);
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getUpdateUser exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, 0, us);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getUpdateUser exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Reads an 8-byte value, then a 16-byte GB2312 text field at +8, then a single byte at +24.
    */
   private static Message parseUserInfoUpd(final Packet p, final byte[] body) {
      MessageRecord2 um = null;
      Message mm = null;

      try {
         um = new MessageRecord2();
         int offset = Packet.headerLength;

         try {
            um.header = p;
            um.time = ByteUtil.readLongLE(body, offset);
            byte[] tmp = new byte[16];
            ByteUtil.copyBytes(body, tmp, offset + 8, 0, tmp.length - 0);
            // String.trim drops every char up to U+0020, zero included, so zero padding after a
            // short name is removed along with spaces.
            um.text = (new String(tmp, "gb2312")).trim();
            um.kind = body[offset + 8 + 16];
            Logger.log(7, "INFOR", "tcp getUserInfoUpd : userId = " + um.time + ", userName = " + um.text + ", picIndex = " + um.kind);
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getUserInfoUpd exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, 0, um);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getUserInfoUpd exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Same 14-byte layout as parseSessionUserOp: 4-byte id, 8-byte id, then two single bytes. This
    * one does store the header in the record.
    */
   private static Message parseUserSsnStatus(final Packet p, final byte[] body) {
      ExtendedRecord sm = null;
      Message mm = null;

      try {
         sm = new ExtendedRecord();
         int offset = Packet.headerLength;

         try {
            sm.header = p;
            sm.from = ByteUtil.readUnsignedInt(body, offset);
            sm.to = ByteUtil.readLongLE(body, offset + 4);
            sm.type = body[offset + 4 + 8];
            sm.flag = body[offset + 4 + 8 + 1];
            Logger.log(7, "INFOR", "tcp getUserSsnStatus : sessionId = " + sm.from + ", userId = " + sm.to + ", userType = " + sm.type + ", status = " + sm.flag);
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getUserSsnStatus exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, 0, sm);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getUserSsnStatus exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Reads a kind byte at +9, a length byte at +10 and text from +11; the first nine bytes after
    * the header are not read. The text stops at the first zero byte inside the length-sized
    * region.
    */
   private static Message parseSsnUserInfo(final Packet p, final byte[] body) {
      UserMessage tr = null;
      Message mm = null;

      try {
         tr = new UserMessage();
         int offset = Packet.headerLength;

         try {
            tr.header = p;
            tr.msgType = body[offset + 9];
            tr.msgType = tr.msgType--;
            // Any kind outside 0 to 2 collapses to 0, so a receiver only ever sees those three
            // values.
            if (tr.msgType != 0 && tr.msgType != 1 && tr.msgType != 2) {
               tr.msgType = 0;
            }

            // The length byte sizes the copy buffer. A value of 128 or more is negative, so the
            // allocation throws and the method returns null.
            tr.subType = body[offset + 10];
            byte[] tmp = new byte[tr.subType];
            ByteUtil.copyBytes(body, tmp, offset + 10 + 1, 0, tmp.length - 0);

            // text is zero-terminated; keep the terminator in the copied range
            int i;
            // If the copied region has no zero byte, the scan runs past tmp and throws, and the
            // result is null. A zero at index 0 yields an empty string after trim.
            for(i = 0; tmp[i] != 0; ++i) {
               ;
            }

            byte[] to = new byte[i + 1];
            ByteUtil.copyBytes(tmp, to, 0, 0, to.length - 0);
            tr.text = (new String(to, "gb2312")).trim();
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getUserSsnStatus exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, 0, tr);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getUserSsnStatus exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Reads a 2-byte count, a 2-byte size, and single bytes for flag, kind and an unsigned entry
    * count at +4, +5 and +6. Flag 1, 2 or 3 picks the group, user or relation list parser; any
    * other flag parses no list. The list parsers start at fixed body index 23, not at a
    * header-relative offset.
    */
   private static Message parseSsnStatusAction(final Packet p, final byte[] body) {
      ParsedBatch ssi = null;
      Message mm = null;

      try {
         ssi = new ParsedBatch();
         int offset = Packet.headerLength;

         try {
            ssi.count = ByteUtil.readUnsignedShort(body, offset);
            ssi.size = ByteUtil.readUnsignedShort(body, offset + 2);
            ssi.flag = body[offset + 4];
            ssi.kind = body[offset + 5];
            ssi.offset = body[offset + 6];
            // Maps the signed byte to 0..255. For example, wire byte 0xC8 reads as -56 and becomes
            // 200.
            if (ssi.offset < 0) {
               ssi.offset += 256;
            }

            if (ssi.flag == 1) {
               ParsedBatch.parseGroupInfos(body, 23, ssi.offset);
            } else if (ssi.flag == 2) {
               ParsedBatch.parseUserInfos(body, 23, ssi.offset);
            } else if (ssi.flag == 3) {
               ParsedBatch.parseRelationInfos(body, 23, ssi.offset);
            }
         } catch (Exception e) {
            // This inner handler rethrows without logging, so a failure here leaves only the outer
            // level-1 log line.
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, 0, ssi);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getUserSsnStatus exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Produces no Message in any path; its only effect is on AppState.statusCache. A
    * non-zero leading count leaves the cache unchanged.
    */
   private static Message parseContactStatus(final Packet p, final byte[] body) {
      SimplePacket rm = null;

      try {
         rm = new SimplePacket();
         int offset = Packet.headerLength;

         try {
            rm.header = p;
            rm.count = ByteUtil.readUnsignedShort(body, offset);
            // A non-zero 2-byte result stops reading at once, so no entry bytes are touched.
            if (rm.count != 0) {
               return null;
            }

            rm.flag = body[offset + 2];

            // each entry: 8-byte user id followed by one status byte
            for(int i = 0; i < rm.flag; ++i) {
               // Entry i starts at offset + 3 + 9i. For i = 2 that is offset + 21, and its status
               // byte is at offset + 29.
               long userId = ByteUtil.readLongLE(body, offset + 3 + i * 9);
               ByteHolder tmp = (ByteHolder)AppState.statusCache.get(String.valueOf(userId));
               // Only a status byte of 2 is kept as 2. Every other value, including 0, is stored
               // as 1.
               int userStatus = body[offset + 3 + i * 9 + 8] == 2?2:1;
               // Keys are the decimal string form of the user id. A user already in the cache has
               // its existing ByteHolder changed through setValue; a new user gets a new holder
               // put into the cache.
               if (tmp == null) {
                  tmp = new ByteHolder((byte)userStatus);
                  AppState.statusCache.put(String.valueOf(userId), tmp);
               } else {
                  tmp.setValue((byte)userStatus);
               }
            }

            // Success also returns null, so for this signal dispatch never yields a Message.
            return null;
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getContactStatus exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getUserSsnStatus exception = " + e.getMessage());
         e.printStackTrace();
      }

      return null;
   }

   /**
    * Keeps a full copy of the body, header bytes included, in rm.data. The 4-byte id at +2 is read
    * only when the 2-byte result is 0. That result becomes the status argument.
    */
   private static Message parseDataPacket(final Packet p, final byte[] body) {
      DataPacket rm = null;
      Message mm = null;

      try {
         rm = new DataPacket();
         int offset = Packet.headerLength;

         try {
            rm.header = p;
            rm.data = new byte[body.length];
            ByteUtil.copyBytes(body, rm.data, 0, 0, body.length);
            rm.count = ByteUtil.readUnsignedShort(body, offset);
            if (rm.count == 0) {
               rm.id = ByteUtil.readUnsignedInt(body, offset + 2);
            }
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getContactStatus exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, rm.count, rm);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getUserSsnStatus exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Fourteen bytes: a 2-byte value, an 8-byte value at +2 and a 4-byte unsigned value at +10. The
    * status argument is 0 whatever the first field holds.
    */
   private static Message parseContactVersion(final Packet p, final byte[] body) {
      TimedRecord rm = null;
      Message mm = null;

      try {
         rm = new TimedRecord();
         int offset = Packet.headerLength;

         try {
            rm.header = p;
            rm.type = ByteUtil.readUnsignedShort(body, offset);
            rm.fromId = ByteUtil.readLongLE(body, offset + 2);
            rm.toId = ByteUtil.readUnsignedInt(body, offset + 2 + 8);
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getContact_Version exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, 0, rm);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getUserSsnStatus exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Skips a fixed 25 bytes of the body instead of Packet.headerLength. It then decodes up to the
    * first zero byte as GB2312, and the Message object is that String itself. A body of 25 bytes
    * or less, or one with no zero after index 25, makes the allocation or the scan throw, and the
    * result is null.
    */
   private static Message parseStringMessage(final Packet p, final byte[] body) {
      Message mm = null;
      String sm = "";

      try {
         byte[] tmp = new byte[body.length - 25];
         ByteUtil.copyBytes(body, tmp, 25, 0, tmp.length - 0);

         int i;
         for(i = 0; tmp[i] != 0; ++i) {
            ;
         }

         byte[] to = new byte[i + 1];
         ByteUtil.copyBytes(tmp, to, 0, 0, to.length - 0);
         // The copy keeps the terminating zero, and trim removes it again, so the String never
         // ends in a NUL.
         sm = (new String(to, "gb2312")).trim();
         mm = AppState.newMessage(0, p.sigType, 0, sm);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getUserSsnStatus exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * The 2-byte field read into userId acts as the result code. Only when it is 0 are a status
    * byte at +2 and a 4-byte value at +3 read. The code also becomes the status argument, so a
    * non-zero code reaches the receiver without those fields.
    */
   private static Message parseContactStatusAck(final Packet p, final byte[] body) {
      UserState tr = null;
      Message mm = null;

      try {
         tr = new UserState();
         int offset = Packet.headerLength;

         try {
            tr.header = p;
            tr.userId = ByteUtil.readUnsignedShort(body, offset);
            if (tr.userId == 0) {
               tr.status = body[offset + 2];
               tr.timestamp = ByteUtil.readUnsignedInt(body, offset + 3);
            }
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getContactStatus exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, tr.userId, tr);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getUserSsnStatus exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Reads one 2-byte code after the header and uses it as the status argument.
    */
   private static Message parseModifyPasswd(final Packet p, final byte[] body) {
      SimpleReply rt = null;
      Message mm = null;

      try {
         rt = new SimpleReply();
         int offset = Packet.headerLength;

         try {
            rt.header = p;
            rt.code = ByteUtil.readUnsignedShort(body, offset);
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getModifyPasswd exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, rt.code, rt);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getModifyPasswd exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * On a zero result, reads a signed entry count and 40-byte ContactRecords, and stores each
    * user's name through ChatManager.putUserNote. A non-zero result returns after building the
    * Message, with the list never created.
    */
   private static Message parseModifyPasswdList(final Packet p, final byte[] body) {
      ListPacket ll = null;
      Message mm = null;

      try {
         ll = new ListPacket();
         int offset = Packet.headerLength;

         try {
            ll.header = p;
            ll.count = ByteUtil.readUnsignedShort(body, offset);
            if (ll.count == 0) {
               ll.items = new ArrayList();
               // The entry count is a signed byte, and each ContactRecord is 40 bytes starting at
               // offset + 3. Entry 2, for example, begins at offset + 83.
               ll.code = body[offset + 2];

               for(int i = 0; i < ll.code; ++i) {
                  ContactRecord item = new ContactRecord(body, offset + 2 + 1 + i * 40);
                  ll.items.add(item);
               }
            }
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getModifyPasswd exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         // The Message is assigned before the notes are stored. If putUserNote throws, the outer
         // handler logs it and the Message is still returned.
         mm = AppState.newMessage(0, p.sigType, ll.count, ll);
         if (ll.count != 0) {
            return mm;
         }

         // Copies each decoded user id and name into ChatManager's notes. This runs only for a
         // zero result, so it uses the same count that sized ll.items.
         for(int i = 0; i < ll.code; ++i) {
            ContactRecord item = (ContactRecord)ll.items.get(i);
            ChatManager.putUserNote(item.userId, item.name);
         }
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getModifyPasswd exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * On a zero result, reads an 8-byte id at +2, a 4-byte value at +10, 16 raw bytes at +14 shown
    * as hex text, and everything from +30 to the end of the body as the GB2312 title. A non-zero
    * result carries only its code, which is also the status argument.
    */
   private static Message parseUserBriefInfo(final Packet p, final byte[] body) {
      MessageRecord mm = null;
      Message mma = null;

      try {
         mm = new MessageRecord();
         int offset = Packet.headerLength;

         try {
            mm.header = p;
            mm.type = ByteUtil.readUnsignedShort(body, offset);
            if (mm.type == 0) {
               mm.fromId = ByteUtil.readLongLE(body, offset + 2);
               mm.toId = ByteUtil.readUnsignedInt(body, offset + 2 + 8);
               byte[] e = new byte[16];
               ByteUtil.copyBytes(body, e, offset + 2 + 8 + 4, 0, e.length - 0);
               mm.content = Md5.toHex(e).trim();
               // Unlike the fixed-width text fields elsewhere, this title is not trimmed, so any
               // trailing zero or space bytes stay in the string.
               mm.title = new String(body, offset + 2 + 8 + 4 + 16, body.length - (offset + 2 + 8 + 4 + 16), "gb2312");
            }
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getGetUserBriefInfo exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         mma = AppState.newMessage(0, p.sigType, mm.type, mm);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getModifyPasswd exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mma;
   }

   /**
    * On count 0, the entry count is the byte at header+7. Up to five 100-byte UserInfo entries
    * follow from header+8. Entries whose valid flag is false are dropped, so the list can be
    * shorter than the count.
    */
   private static Message parseContactList(final Packet p, final byte[] body) {
      ListReply rr = null;
      Message mm = null;

      try {
         rr = new ListReply();
         int offset = Packet.headerLength;

         try {
            rr.header = p;
            // The list is created before the result check, so a non-zero result still carries an
            // empty list rather than null.
            rr.count = ByteUtil.readUnsignedShort(body, offset);
            rr.items = new ArrayList();
            if (rr.count == 0) {
               int count = body[offset + 7];

               // at most five entries of 100 bytes each
               for(int i = 0; i < count && i < 5; ++i) {
                  UserInfo item = new UserInfo(body, offset + 8 + i * 100);
                  if (item.valid) {
                     rr.items.add(item);
                  }
               }
            }
         } catch (Exception e) {
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, rr.count, rr);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getModifyPasswd exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Same layout and five-entry cap as parseContactList: a 2-byte result, an entry count byte at
    * +7, and 100-byte UserInfo blocks from +8 (the fifth starts at offset + 408). Invalid entries
    * are dropped. The only difference is that the list is wrapped in a GroupListPacket.
    */
   private static Message parseContactListAt(final Packet p, final byte[] body) {
      GroupListPacket rr = null;
      Message mm = null;

      try {
         rr = new GroupListPacket();
         int offset = Packet.headerLength;

         try {
            rr.header = p;
            rr.count = ByteUtil.readUnsignedShort(body, offset);
            rr.items = new ArrayList();
            if (rr.count == 0) {
               int count = body[offset + 7];

               for(int i = 0; i < count && i < 5; ++i) {
                  UserInfo item = new UserInfo(body, offset + 8 + i * 100);
                  if (item.valid) {
                     rr.items.add(item);
                  }
               }
            }
         } catch (Exception e) {
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, rr.count, rr);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getModifyPasswd exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Always returns null. It reads nothing from the packet and discards the UserState it builds,
    * so dispatch delivers no Message for this signal.
    */
   private static Message parseNoop() {
      Message message = null;

      try {
         new UserState();
      } catch (Exception e) {
      }

      return message;
   }

   /**
    * Reads no body bytes. It stamps c.userSession.lastActive with the current wall-clock
    * milliseconds, then wraps only the header. The stamp is written before the Message is built,
    * so it still holds if message creation fails.
    */
   private static Message parseHeartBeat(AppState c, final Packet p) {
      HeaderHolder hm = null;
      Message mm = null;

      try {
         hm = new HeaderHolder();

         try {
            hm.header = p;
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getHeartBeat exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         c.userSession.lastActive = System.currentTimeMillis();
         mm = AppState.newMessage(0, p.sigType, 0, hm);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getHeartBeat exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Returns the Message built by the parser that matches p.sigType. It returns null when body is
    * null, when no case matches, or when the chosen parser returns null. Parsers index into body
    * themselves, starting at Packet.headerLength. Some parsers also change AppState or send
    * requests, so calling dispatch twice on one packet repeats those effects.
    */
   public static Message dispatch(AppState c, final Packet p, final byte[] body) {
      Message mm = null;

      try {
         // A null body skips every case, including the heartbeat, even though that parser reads no
         // body bytes.
         if (body != null) {
            switch(p.sigType) {
            case 6405:
               mm = parseNewSsnInfo(p, body);
               break;
            case 6407:
               mm = parseTokenAlter(p, body);
               break;
            case 6409:
               mm = parseUserSsnStatus(p, body);
               break;
            case 6411:
               mm = parseSsnEnd(p, body);
               break;
            // This signal has two behaviours depending on serverRedirected. With state 1 it sends a
            // LoginReq and returns a Message built by hand (what 0, arg1 sigType, arg2 0). That
            // Message is returned even when no connection exists and nothing was queued. With any
            // other state it sends a LoginRequest2 and falls through to break with mm still null.
            case 9000:
               if (c.serverRedirected == 1) {
                  mm = new Message();
                  mm.what = 0;
                  mm.arg1 = p.sigType;
                  mm.arg2 = 0;
                  NamedBytes nb = new NamedBytes();
                  LoginReq lg = new LoginReq();

                  try {
                     if (c.serverConnection != null && c.serverConnection.isConnected()) {
                        nb.label = String.valueOf(lg.packet.sigType);
                        // This request carries the session's user id, the config label and the
                        // session's default code. The LoginRequest2 branch below sends the user id
                        // and label only.
                        nb.data = lg.buildRequest(c.userSession.contact.userId, c.appConfig.label, c.userSession.defaultCode);
                        c.serverConnection.enqueue(nb);
                     }

                     return mm;
                  } catch (ProtocolException e) {
                     Logger.log(1, "ERROR", "doLogin exception = " + e.getMessage());
                     e.printStackTrace();
                     return mm;
                  }
               }

               // Reached only when serverRedirected is not 1. Only ProtocolException is caught
               // here; any other exception goes to the outer handler in dispatch.
               NamedBytes nb = new NamedBytes();
               LoginRequest2 lg2 = new LoginRequest2();

               try {
                  if (c.serverConnection != null && c.serverConnection.isConnected()) {
                     nb.label = String.valueOf(lg2.header.sigType);
                     nb.data = lg2.encodeLogin(c.userSession.contact.userId, c.appConfig.label);
                     c.serverConnection.enqueue(nb);
                  }
               } catch (ProtocolException e) {
                  Logger.log(1, "ERROR", "doLogin exception = " + e.getMessage());
                  e.printStackTrace();
               }
               break;
            case 9002:
               mm = parseLoginResult(c, p, body);
               break;
            case 9006:
               mm = parseModifyPasswdResult(p, body);
               break;
            case 9008:
               mm = parseUserBriefInfoResp(c, p, body);
               break;
            case 9010:
               mm = parseNewGroup(p, body);
               break;
            case 9012:
               mm = parseDeleteGroup(p, body);
               break;
            case 9013:
               mm = parseUpdateGroup(p, body);
               break;
            case 9015:
               mm = parseUpdateUser(p, body);
               break;
            case 9018:
               mm = parseSessionCall(p, body);
               break;
            case 9019:
               mm = parseInviteUserForSession(c, p, body);
               break;
            case 9020:
               mm = parseInviteUserResult(p, body);
               break;
            case 9024:
               mm = parseGetToken(p, body);
               break;
            case 9030:
               mm = parseLookupSession(p, body);
               break;
            case 9032:
               mm = parseHeartBeat(c, p);
               break;
            case 9034:
               mm = parseRd(p, body);
               break;
            case 9036:
               mm = parseJoinSession(p, body);
               break;
            case 9037:
               mm = parseForceLogout(p, body);
               break;
            case 9039:
               mm = parseSessionUserOp(p, body);
               break;
            case 9042:
               mm = parseGroupUserInfoList(p, body);
               break;
            case 9081:
               mm = parseLoginAck(p, body);
               break;
            case 9084:
               mm = parseLoginError(p, body);
               break;
            case 9086:
               mm = parseAddUserToGroup(p, body);
               break;
            case 9087:
               mm = parseAddUserToGroupErr(p, body);
               break;
            case 9089:
               mm = parseExitGroup(p, body);
               break;
            case 9093:
               mm = parseDelUserInGroup(p, body);
               break;
            case 9095:
               mm = parseAddContact(p, body);
               break;
            case 9096:
               mm = parseContactInvite(c, p, body);
               break;
            case 9099:
               mm = parseDelUserRelation(p, body);
               break;
            case 9105:
               mm = parseUserInfoUpd(p, body);
               break;
            case 9106:
               mm = parseGroupUserAdd(p, body);
               break;
            case 9107:
               mm = parseGroupUserDel(p, body);
               break;
            case 9110:
               mm = parseUserRelation(p, body);
               break;
            case 9112:
               mm = parseModUserRemark(p, body);
               break;
            case 9113:
               mm = parseContactUpd(p, body);
               break;
            case 9114:
               mm = parseContactDel(p, body);
               break;
            case 9116:
               mm = parseModifyEmail(p, body);
               break;
            case 9118:
               mm = parseModifyUserAddInfo(p, body);
               break;
            case 9119:
               mm = parseGroupDel(p, body);
               break;
            case 9120:
               mm = parseOfflineCall(p, body);
               break;
            case 9122:
               mm = parseOfflineCallInfo(c, p, body);
               break;
            case 9123:
               mm = parseStringMessage(p, body);
               break;
            case 9124:
               mm = parseSsnUserInfo(p, body);
               break;
            case 9127:
               mm = parseGroupCreate(p, body);
               break;
            // 9062, 9202 and 9204 come from the file server, to the upload queue's link (AppState).
            case 9062:
               // The file-server login reply is parsed inline, and its status field becomes the
               // status argument.
               LoginFileServerResponse login = new LoginFileServerResponse();
               login.parseResponse(body, p, Packet.headerLength);
               mm = AppState.newMessage(0, p.sigType, login.status, login);
               break;
            case 9202:
               // The upload reply is parsed from the header offset, and fileType is passed as the
               // status argument.
               SendFileResponse2 upload = new SendFileResponse2();
               upload.parse(body, p, Packet.headerLength);
               mm = AppState.newMessage(0, p.sigType, upload.fileType, upload);
               break;
            case 9204:
               // The chunk reply passes rspType as the status argument.
               SendFileResponse chunk = new SendFileResponse();
               chunk.parseInfo(body, p, Packet.headerLength);
               mm = AppState.newMessage(0, p.sigType, chunk.rspType, chunk);
               break;
            case 9208:
               mm = parseDoLoginResponse(p, body);
               break;
            case 9221:
               mm = parseVersionInfo(c, p, body);
               break;
            case 9231:
               mm = parseDataPacket(p, body);
               break;
            case 9252:
               mm = parseContactVersion(p, body);
               break;
            case 9254:
               mm = parseSsnStatusAction(p, body);
               break;
            case 9256:
               mm = parseContactStatus(p, body);
               break;
            case 9261:
               mm = parseContactStatusAck(p, body);
               break;
            case 9263:
               mm = parseNoop();
               break;
            case 9265:
               mm = parseLoginGroups(body);
               break;
            case 9267:
               mm = parseUserBriefInfo(p, body);
               break;
            case 9269:
               mm = parseUserAddInfoUpdate(p, body);
               break;
            case 9271:
               mm = parseModifyPasswdList(p, body);
               break;
            case 9273:
               mm = parseModifyPasswd(p, body);
               break;
            case 9275:
               mm = parseContactList(p, body);
               break;
            case 9277:
               mm = parseContactListAt(p, body);
               break;
            // This is the last case, so no break is needed. Signal types without a case leave mm
            // null.
            case 9401:
               mm = parseGroupUserInfo(c, p, body);
            }
         }
      } catch (Exception e) {
         // Catches whatever a parser or the inline cases throw, so callers never get an exception
         // from dispatch. They get whatever mm held at that moment, which is usually null.
         Logger.log(1, "INFOR", "getSocketResponse exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * SendFileSetGetRsp.parseInfo gets the body and header but no start offset, so it picks its own
    * position. fileType becomes the status argument.
    */
   private static Message parseDoLoginResponse(final Packet p, final byte[] body) {
      Message mm = null;

      try {
         SendFileSetGetRsp lg = new SendFileSetGetRsp();
         lg.parseInfo(body, p);
         mm = AppState.newMessage(0, p.sigType, lg.fileType, lg);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "doLogin response exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Always returns null; its work is caching the decoded entries. The entry count is the signed
    * byte at offset + 11, and each entry is 100 bytes from offset + 12, so entry i starts at
    * offset + 12 + 100i. Entries are registered only when gm.count is 0, each under its ssnId in
    * both AppState.cacheTelEntry and AppState.addContactEntry.
    */
   private static Message parseLoginGroups(final byte[] body) {
      try {
         ItemBatch gm = new ItemBatch();
         int offset = Packet.headerLength;

         try {
            // big-endian 32-bit value, only read when the body is exactly four bytes long
            gm.count = body.length == 4?(((body[offset] & 255) << 8 | body[offset + 1] & 255) << 8 | body[offset + 2] & 255) << 8 | body[offset + 3] & 255:0;
            gm.total = body[offset + 4 + 4 + 3];
            // A count of 0 or a negative byte leaves gm.items unset. The registration loop below
            // then also runs zero times, because it stops at the same gm.total.
            if (gm.total > 0) {
               offset = offset + 4 + 4 + 4;
               gm.items = new NewSessionInfo[gm.total];

               for(int i = 0; i < gm.total; ++i) {
                  gm.items[i] = new NewSessionInfo(body, i * 100 + offset);
               }
            }
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getLogin exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         if (gm.count == 0) {
            for(int i = 0; i < gm.total; ++i) {
               AppState.cacheTelEntry(gm.items[i].ssnId, gm.items[i]);
               AppState.addContactEntry(gm.items[i].ssnId, gm.items[i]);
            }

            return null;
         }
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getNewGroup exception = " + e.getMessage());
         e.printStackTrace();
      }

      return null;
   }

   /**
    * Reads a 2-byte result, bytes at +2 and +3, a 16-byte GB2312 name at +4, 4-byte values at +20
    * and +24, and an address block at +28. A zero result copies all of these into the session and
    * starts networking. A Message is built for any result, with the result as the status argument.
    */
   private static Message parseLoginResult(final AppState c, final Packet p, final byte[] body) {
      FileTransferInfo lg = null;
      Message mm = null;

      try {
         lg = new FileTransferInfo();
         int offset = Packet.headerLength;

         try {
            lg.header = p;
            lg.count = ByteUtil.readUnsignedShort(body, offset);
            lg.flag = body[offset + 2];
            lg.kind = body[offset + 2 + 1];
            byte[] tmp = new byte[16];
            ByteUtil.copyBytes(body, tmp, offset + 2 + 1 + 1, 0, tmp.length - 0);
            lg.name = (new String(tmp, "gb2312")).trim();
            lg.offset = ByteUtil.readUnsignedInt(body, offset + 2 + 1 + 16 + 1);
            lg.total = ByteUtil.readUnsignedInt(body, offset + 2 + 1 + 16 + 4 + 1);
            Logger.log(7, "INFOR", "tcp getLogin : result = " + lg.count + ", hbTime = " + lg.flag + ", picIndex = " + lg.kind + ", userName = " + lg.name + ", defaultGroupId = " + lg.offset + ", sid = " + lg.total);
            lg.info.parseInfo(body, offset + 2 + 1 + 16 + 4 + 4 + 1);
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getLogin exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         // Every session update below is skipped on a non-zero result, leaving the previous
         // session values in place.
         if (lg.count == 0) {
            c.userSession.priority = lg.flag;
            c.userSession.contact.setAvatarIndex(lg.kind);
            c.userSession.contact.setName(lg.name);
            c.userSession.beginTime = lg.offset;
            c.userSession.endTime = lg.total;
            // Address and port go into the session first, because the new UDP sender below is
            // built from these values.
            c.userSession.address = lg.info.ipAddress;
            c.userSession.port = lg.info.port;
            // retryCount is reset to 2 on every successful login.
            c.userSession.retryCount = 2;
            String addr = c.userSession.address;
            int port = c.userSession.port;
            // A running secondary link is reused; if it reports disconnected, it is closed and
            // then connected again. A missing or stopped link is replaced by a new UdpSender to
            // the address and port from this reply.
            if (c.secondaryConnection != null && c.secondaryConnection.isRunning()) {
               if (!c.secondaryConnection.isConnected()) {
                  System.out.println("------- udp does not connect, do connect");
                  c.secondaryConnection.close();
                  c.secondaryConnection.connect();
               }
            } else {
               System.out.println("------- start udp");
               c.secondaryConnection = new UdpSender(c, addr, port);
            }

            // The heartbeat thread is created only once per AppState. Later logins keep the first
            // thread, and they do not update the monitor's interval even if the byte at +2 has
            // changed.
            if (c.loginTimer == null) {
               c.loginTimer = new HeartbeatThread2(c, c.userSession.priority);
               c.loginTimer.start();
               c.heartbeatMonitor.setInterval(c.userSession.priority);
            }

            // A follow-up request with the fixed client tag and the session url is queued only
            // while the main connection is up. A ProtocolException while building it is logged and
            // does not stop the Message.
            NamedBytes nb = new NamedBytes();
            LoginRequestBuilder lg2 = new LoginRequestBuilder();

            try {
               if (c.serverConnection != null && c.serverConnection.isConnected()) {
                  nb.label = String.valueOf(lg2.header.sigType);
                  nb.data = lg2.buildLoginRequest(c.userSession.contact.userId, "androidfm", c.userSession.url);
                  c.serverConnection.enqueue(nb);
               }
            } catch (ProtocolException e) {
               Logger.log(1, "ERROR", "doLogin exception = " + e.getMessage());
               e.printStackTrace();
            }
         }

         mm = AppState.newMessage(0, p.sigType, lg.count, lg);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "doLogin response exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Narrows the 2-byte result to a byte, keeping the low 8 bits: 300 becomes 44 and 200 becomes
    * -56. The 4-byte value is cast to int, so anything above 2147483647 becomes negative. The
    * narrowed value is the status argument, and the inner handler rethrows without logging.
    */
   private static Message parseLoginError(final Packet p, final byte[] body) {
      ServerStatus lg = null;
      Message mm = null;

      try {
         lg = new ServerStatus();
         int offset = Packet.headerLength;

         try {
            lg.header = p;
            lg.sessionType = (byte)ByteUtil.readUnsignedShort(body, offset);
            lg.groupId = (int)ByteUtil.readUnsignedInt(body, offset + 2);
            lg.userType = body[offset + 2 + 4];
         } catch (Exception e) {
            e.printStackTrace();
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, lg.sessionType, lg);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "doLogin response exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Reads an 8-byte id, then a zero-terminated GB2312 name in a 40-byte field at +8. The record
    * is added to c.pendingCalls before the Message is built. When the id matches no known contact,
    * a user-info request is sent for it; mm is already assigned by then, so a failing request
    * still returns the Message.
    */
   private static Message parseContactInvite(final AppState c, final Packet p, final byte[] body) {
      NamedRecord gr = null;
      Message mm = null;

      try {
         gr = new NamedRecord();
         int offset = Packet.headerLength;

         try {
            gr.header = p;
            gr.id = ByteUtil.readLongLE(body, offset);
            byte[] tmp = new byte[40];
            ByteUtil.copyBytes(body, tmp, offset + 8, 0, tmp.length - 0);

            int i;
            // With no zero byte in the 40-byte field, the scan runs off the end. The method then
            // returns null and adds nothing to pendingCalls.
            for(i = 0; tmp[i] != 0; ++i) {
               ;
            }

            byte[] to = new byte[i + 1];
            ByteUtil.copyBytes(tmp, to, 0, 0, to.length - 0);
            gr.name = (new String(to, "gb2312")).trim();
            Logger.log(7, "INFOR", "tcp getContactInvite : srcUserId = " + gr.id);
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getContactInvite exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         c.pendingCalls.add(gr);
         mm = AppState.newMessage(0, p.sigType, 0, gr);
         if (AppState.findContact(String.valueOf(gr.id)) == null) {
            SessionRequests.sendGroupUserInfoRequest(c, gr.id);
         }
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getContactInvite response exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * NamedItemInfo.decode does all the byte handling from the header offset, and its kind field
    * becomes the status argument.
    */
   private static Message parseLoginAck(final Packet p, final byte[] body) {
      NamedItemInfo lg = null;
      Message mm = null;

      try {
         lg = new NamedItemInfo();
         lg.decode(body, p, Packet.headerLength);
         mm = AppState.newMessage(0, p.sigType, lg.kind, lg);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "doLogin response exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Reads a 2-byte result, a 16-byte GB2312 name at +2, a 60-byte GB2312 text field at +18 and a
    * single byte at +78. The result becomes the status argument.
    */
   private static Message parseUserBriefInfoResp(final AppState c, final Packet p, final byte[] body) {
      UserDetail ui = null;
      Message mm = null;

      try {
         ui = new UserDetail();
         int offset = Packet.headerLength;

         try {
            ui.header = p;
            ui.userId = ByteUtil.readUnsignedShort(body, offset);
            byte[] tmp = new byte[16];
            ByteUtil.copyBytes(body, tmp, offset + 2, 0, tmp.length - 0);
            ui.name = (new String(tmp, "gb2312")).trim();
            tmp = new byte[60];
            ByteUtil.copyBytes(body, tmp, offset + 2 + 16, 0, tmp.length - 0);
            ui.remark = (new String(tmp, "gb2312")).trim();
            ui.type = body[offset + 2 + 16 + 60];
            Logger.log(7, "INFOR", "tcp getGetUserBriefInfo : result = " + ui.userId + ", userName = " + ui.name + ", email = " + ui.remark + ", picIndex = " + ui.type);
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getGetUserBriefInfo exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         // On a zero result, the 60-byte text is saved as c.appConfig.token. This happens before
         // the Message is built, so the token stays set even if building the Message fails.
         if (ui.userId == 0) {
            c.appConfig.token = new String(ui.remark);
         }

         mm = AppState.newMessage(0, p.sigType, ui.userId, ui);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getUserBriefInfo exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Ten bytes: a 2-byte result and an 8-byte value at +2. The result is passed on as the status
    * argument.
    */
   private static Message parseAddContact(final Packet p, final byte[] body) {
      CountedPacket cp = null;
      Message mm = null;

      try {
         cp = new CountedPacket();
         int offset = Packet.headerLength;

         try {
            cp.header = p;
            cp.count = ByteUtil.readUnsignedShort(body, offset);
            cp.timestamp = ByteUtil.readLongLE(body, offset + 2);
            Logger.log(7, "INFOR", "tcp getAddContact : result = " + cp.count + ", destUserId = " + cp.timestamp);
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getAddContact exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, cp.count, cp);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getAddContact response exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Reads 26 bytes after the header: a 4-byte id, single bytes at +4 to +7, 8-byte values at +8
    * and +16, and single bytes at +24 and +25. The Message carries a TimedEvent built from some of
    * these, not the StatusRecord. The bytes at +5, +6, +7 and +24 are only logged.
    */
   private static Message parseInviteUserForSession(final AppState c, final Packet p, final byte[] body) {
      StatusRecord ee = null;
      Message mm = null;

      try {
         ee = new StatusRecord();
         int offset = Packet.headerLength;

         try {
            ee.userId = ByteUtil.readUnsignedInt(body, offset);
            ee.statusType1 = body[offset + 4];
            ee.statusType2 = body[offset + 4 + 1];
            ee.statusType3 = body[offset + 4 + 2];
            ee.statusType4 = body[offset + 4 + 3];
            ee.statusSeq0 = ByteUtil.readLongLE(body, offset + 4 + 4);
            ee.statusSeq1 = ByteUtil.readLongLE(body, offset + 4 + 4 + 8);
            ee.reserved0 = body[offset + 4 + 4 + 8 + 8];
            ee.reserved1 = body[offset + 4 + 4 + 8 + 8 + 1];
            Logger.log(7, "INFOR", "getInviteUserForSessionReq : sessionId = " + ee.userId + ", sessionType = " + ee.statusType1 + ", inviteType = " + ee.statusType2 + ", defaultAcceptType = " + ee.statusType3 + ", timeOutValue = " + ee.statusType4 + ", calledId = " + ee.statusSeq0 + ", creator = " + ee.statusSeq1 + ", calledType = " + ee.reserved0 + ", creatorType = " + ee.reserved1);
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getInviteUserForSession exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         TimedEvent ev = new TimedEvent();
         // The argument order puts the 8-byte value from +16 ahead of the one from +8, and passes
         // the byte at +25 last.
         ev.setup((byte)0, ee.statusType1, ee.statusSeq1, ee.statusSeq0, ee.userId, ee.reserved1);
         mm = AppState.newMessage(0, p.sigType, 0, ev);
         // A user-info request goes out only when the event's flagA is 0 and its startValue
         // matches no known contact. The Message is already assigned, so a failing request still
         // returns it.
         if (ev.flagA == 0 && AppState.findContact(String.valueOf(ev.startValue)) == null) {
            SessionRequests.sendGroupUserInfoRequest(c, ev.startValue);
         }
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getInviteUserForSession exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Reads a 4-byte id, a signed count byte at +4, then error records of
    * UserErrInfoParser.retryCount bytes each from +5. The number parsed is the smaller of the
    * count byte and what fits in p.dataLen. The status argument is always -1, whatever the body
    * holds.
    */
   private static Message parseAddUserToGroupErr(final Packet p, final byte[] body) {
      FileListResponse fm = null;
      Message mm = null;

      try {
         fm = new FileListResponse();
         int offset = Packet.headerLength;

         try {
            fm.header = p;
            fm.sessionId = (int)ByteUtil.readUnsignedInt(body, offset);
            fm.resultCode = body[offset + 4];
            Logger.log(7, "INFOR", "tcp getAddUserToGroupErr : groupId = " + fm.sessionId + ", errUserNum = " + fm.resultCode);
            int count = (p.dataLen - offset - 5) / UserErrInfoParser.retryCount;
            if (count > fm.resultCode) {
               count = fm.resultCode;
            }

            fm.files = new UserErrInfoParser[count];

            for(int i = 0; i < count; ++i) {
               fm.files[i] = new UserErrInfoParser();
               fm.files[i].parseUserErrInfo(body, offset + 5 + UserErrInfoParser.retryCount * i);
            }
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getAddUserToGroupErr exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, -1, fm);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getAddUserToGroupErr response exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Reads a record-count byte and CallInfo records of CallInfo.callInfoSize bytes from +1, capped
    * by what fits in p.dataLen. Each record goes into call history as a TimedEvent set up with 2
    * as its first argument. If storing history fails, the catch sets mm to null, so no Message
    * goes out for a partly stored batch.
    */
   private static Message parseOfflineCallInfo(AppState c, final Packet p, final byte[] body) {
      // There is no initial value; both the success path and the catch assign it before the
      // return.
      Message mm;
      try {
         GroupListEntryResponse fm = new GroupListEntryResponse();
         int offset = Packet.headerLength;

         try {
            fm.header = p;
            fm.flag = body[offset];
            Logger.log(7, "INFOR", "tcp getOfflineCallInfo : recordNum = " + fm.flag);
            int size = (p.dataLen - offset - 1) / CallInfo.callInfoSize;
            if (size > fm.flag) {
               size = fm.flag;
            }

            fm.groups = new CallInfo[size];

            for(int i = 0; i < size; ++i) {
               fm.groups[i] = new CallInfo();
               fm.groups[i].parseCallInfo(body, offset + 1 + CallInfo.callInfoSize * i);
            }
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getOfflineCallInfo exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         // The loop runs over fm.groups.length, which is the capped count, so a count byte larger
         // than the data holds never indexes past the parsed records.
         if (fm.flag > 0) {
            for(int i = 0; i < fm.groups.length; ++i) {
               TimedEvent event = new TimedEvent();
               CallInfo ci = fm.groups[i];
               event.setup((byte)2, ci.callType, ci.callSrcId, ci.calledId, 0L, ci.callSrcIdType);
               ChatUtils.addMessageToHistory(c, event);
            }
         }

         mm = AppState.newMessage(0, p.sigType, 0, fm);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getOfflineCallInfo exception = " + e.getMessage());
         e.printStackTrace();
         mm = null;
      }

      return mm;
   }

   /**
    * Reads one 2-byte result and passes it as the status argument.
    */
   private static Message parseAddUserToGroup(final Packet p, final byte[] body) {
      CountResponse ee = null;
      Message mm = null;

      try {
         ee = new CountResponse();
         int offset = Packet.headerLength;

         try {
            ee.header = p;
            ee.count = ByteUtil.readUnsignedShort(body, offset);
            Logger.log(7, "INFOR", "tcp getAddUserToGroup : result = " + ee.count);
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getAddUserToGroup exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, ee.count, ee);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getAddUserToGroup response exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Skips 4 bytes after the header, decodes the rest as GB2312 and pulls four tagged values out
    * with indexOf. Only the androidfm branch is acted on. A force flag of 1 sets index 1;
    * otherwise a version that differs from both c.userSession.url and c.appConfig.key sets index
    * 0. Either way the url goes into c.userSession.remark. A Message is produced only when index
    * is not -1.
    */
   private static Message parseVersionInfo(AppState c, final Packet p, final byte[] body) {
      TaskInfo live = null;
      Message mm = null;

      try {
         live = new TaskInfo();
         int offset = Packet.headerLength;

         try {
            byte[] tmp = new byte[body.length - offset - 4];
            ByteUtil.copyBytes(body, tmp, offset + 4, 0, tmp.length - 0);
            live.name = (new String(tmp, "gb2312")).trim();
            int start = live.name.indexOf("<branch>");
            int end = live.name.indexOf("</branch>");
            // Each start skips the full opening tag: 8, 5, 5 and 11 are the lengths of the branch,
            // ver, url and forceflag tags. For <ver>abc</ver> at index 0, start + 5 is 5 and end
            // is 8, giving abc. A missing tag makes indexOf return -1, substring throws, and the
            // result is null.
            String branchNew = live.name.substring(start + 8, end);
            start = live.name.indexOf("<ver>");
            end = live.name.indexOf("</ver>");
            // The version text is held in live.url, and it is this value that is compared against
            // the session's url field below.
            live.url = live.name.substring(start + 5, end);
            String vernew = live.url;
            start = live.name.indexOf("<url>");
            end = live.name.indexOf("</url>");
            String url = live.name.substring(start + 5, end);
            start = live.name.indexOf("<forceflag>");
            end = live.name.indexOf("</forceflag>");
            String updType = live.name.substring(start + 11, end);
            if (branchNew.compareTo("androidfm") == 0) {
               if (updType.compareTo("1") == 0) {
                  live.index = 1;
                  c.userSession.remark = new String(url);
               } else if (!vernew.equals(c.userSession.url) && !vernew.equals(c.appConfig.key)) {
                  c.userSession.remark = new String(url);
                  live.index = 0;
               }
            }
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getLogin exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         if (live.index != -1) {
            mm = AppState.newMessage(0, p.sigType, 0, live);
         }
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getUserSsnStatus exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Reads one 8-byte id after the header. The status argument is 0.
    */
   private static Message parseContactDel(final Packet p, final byte[] body) {
      IdReply sr = null;
      Message mm = null;

      try {
         sr = new IdReply();
         int offset = Packet.headerLength;

         try {
            sr.header = p;
            sr.id = ByteUtil.readLongLE(body, offset);
            Logger.log(7, "INFOR", "tcp getContactDel : userId = " + sr.id);
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getContactDel exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, 0, sr);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getContactDel response exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Reads an 8-byte user id, a 4-byte group id at +8, and a GB2312 nickname from fixed body index
    * 32 to the end. Only a group id equal to c.activeSession.valueC produces a Message. In that
    * case the nickname, stamped with the current local time, is appended to the matching record
    * list in AppState.pttData. Other groups, and any exception, give null with nothing logged by
    * the outer catch.
    */
   private static Message parseGroupUserInfo(AppState c, final Packet p, final byte[] body) {
      try {
         ContactInfo sm = new ContactInfo();
         int offset = Packet.headerLength;

         try {
            sm.header = p;
            sm.userId = ByteUtil.readLongLE(body, offset);
            sm.groupId = ByteUtil.readUnsignedInt(body, offset + 8);
            // The length is body.length - 32, which covers everything after index 32. A body of
            // exactly 32 bytes gives an empty nickname.
            int length = body.length - 16 - 16;
            sm.nickname = (new String(body, 32, length, "gb2312")).trim();
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getGetGroupUserInfo exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         if (sm.groupId == c.activeSession.valueC) {
            ChatManager comm = AppState.pttData;
            TimedEvent active = c.activeSession;
            if (sm.groupId == active.valueC) {
               RecordList session = comm.findGroupFor(active);
               LocalFileRecord tmp = new LocalFileRecord(sm.userId, 0, sm.nickname, "path", Calendar.getInstance().getTime().toLocaleString());
               comm.appendMessage(session.getId(), session.getType(), tmp);
            }

            return AppState.newMessage(0, p.sigType, 0, sm);
         }
      } catch (Exception e) {
      }

      return null;
   }

   /**
    * Reads an 8-byte user id, a 16-byte GB2312 name at +8, an online-state byte at +24 and an
    * avatar byte at +25. These go into a UserInfo newly built from the id, so no existing contact
    * object is changed here.
    */
   private static Message parseContactUpd(final Packet p, final byte[] body) {
      ProfilePacket fm = null;
      Message mm = null;

      try {
         fm = new ProfilePacket();
         int offset = Packet.headerLength;

         try {
            fm.header = p;
            fm.profile.userId = ByteUtil.readLongLE(body, offset);
            fm.profile.user = new UserInfo(fm.profile.userId);
            byte[] tmp = new byte[16];
            ByteUtil.copyBytes(body, tmp, offset + 8, 0, tmp.length - 0);
            fm.profile.user.setName((new String(tmp, "gb2312")).trim());
            fm.profile.user.setOnlineState(body[offset + 8 + 16]);
            int ax = body[offset + 8 + 16 + 1];
            fm.profile.user.setAvatarIndex(ax);
            Logger.log(7, "INFOR", "tcp getContactUpd : userId = " + fm.profile.userId + ", userName = " + fm.profile.user.getDisplayName() + ", status = " + fm.profile.user.getOnlineState() + ", picIndex = " + fm.profile.user.getAvatarIndex());
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getContactUpd exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, 0, fm);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getContactUpd exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Reads one 2-byte result and uses it as the status argument.
    */
   private static Message parseDeleteGroup(final Packet p, final byte[] body) {
      IdResponse ee = null;
      Message mm = null;

      try {
         ee = new IdResponse();
         int offset = Packet.headerLength;

         try {
            ee.header = p;
            ee.id = ByteUtil.readUnsignedShort(body, offset);
            Logger.log(7, "INFOR", "tcp getDeleteGroup : result = " + ee.id);
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getDeleteGroup exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, ee.id, ee);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getDeleteGroup exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Fourteen bytes: a 2-byte result, an 8-byte value at +2 and a 4-byte value at +10. The result
    * becomes the status argument.
    */
   private static Message parseDelUserInGroup(final Packet p, final byte[] body) {
      TimedIdResponse ee = null;
      Message mm = null;

      try {
         ee = new TimedIdResponse();
         int offset = Packet.headerLength;

         try {
            ee.header = p;
            ee.id = ByteUtil.readUnsignedShort(body, offset);
            ee.time = ByteUtil.readLongLE(body, offset + 2);
            ee.value = ByteUtil.readUnsignedInt(body, offset + 2 + 8);
            Logger.log(7, "INFOR", "tcp getDelUserInGroup : result = " + ee.id + ", userId = " + ee.time + ", groupId = " + ee.value);
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getDelUserInGroup exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, ee.id, ee);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getDelUserInGroup exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Ten bytes: a 2-byte result and an 8-byte value at +2. The result becomes the status argument.
    */
   private static Message parseDelUserRelation(final Packet p, final byte[] body) {
      ResultResponse ee = null;
      Message mm = null;

      try {
         ee = new ResultResponse();
         int offset = Packet.headerLength;

         try {
            ee.header = p;
            ee.result = ByteUtil.readUnsignedShort(body, offset);
            ee.value = ByteUtil.readLongLE(body, offset + 2);
            Logger.log(7, "INFOR", "tcp getDelUserRelation : result = " + ee.result + ", userId = " + ee.value);
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getDelUserRelation exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, ee.result, ee);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getDelUserRelation exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Reads one 2-byte error code and passes it as the status argument.
    */
   private static Message parseExitGroup(final Packet p, final byte[] body) {
      ErrorReply ee = null;
      Message mm = null;

      try {
         ee = new ErrorReply();
         int offset = Packet.headerLength;

         try {
            ee.header = p;
            ee.errorCode = ByteUtil.readUnsignedShort(body, offset);
            Logger.log(7, "INFOR", "tcp getExitGroup : result = " + ee.errorCode);
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getExitGroup exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, ee.errorCode, ee);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getExitGroup exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Reads a 2-byte result, a 4-byte group id at +2 and a signed member count at +6. Members are
    * GroupUserInfoReply.RECORD_SIZE bytes each from +7, and the number parsed is capped by both
    * the count byte and the space left in p.dataLen.
    */
   private static Message parseGroupUserInfoList(final Packet p, final byte[] body) {
      GroupListResponse ee = null;
      Message mm = null;

      try {
         ee = new GroupListResponse();
         int offset = Packet.headerLength;

         try {
            ee.header = p;
            ee.count = ByteUtil.readUnsignedShort(body, offset);
            ee.groupId = ByteUtil.readUnsignedInt(body, offset + 2);
            ee.flag = body[offset + 2 + 4];
            Logger.log(7, "INFOR", "tcp getGetGroupUserInfo : result = " + ee.count + ", groupId = " + ee.groupId + ", userNum = " + ee.flag);
            // Seven is subtracted for the result, id and count fields ahead of the first member
            // record, so only whole records after them are counted.
            int count = (p.dataLen - offset - 2 - 4 - 1) / GroupUserInfoReply.RECORD_SIZE;
            if (count > ee.flag) {
               count = ee.flag;
            }

            ee.members = new GroupUserInfoReply[count];

            for(int i = 0; i < count; ++i) {
               ee.members[i] = new GroupUserInfoReply();
               ee.members[i].parseGroupUserInfo(body, offset + 2 + 4 + 1 + GroupUserInfoReply.RECORD_SIZE * i);
            }
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getGetGroupUserInfo exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, ee.count, ee);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getGroupUserInfo exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Ten bytes: a 2-byte result and 4-byte unsigned values at +2 and +6. The result becomes the
    * status argument.
    */
   private static Message parseGetToken(final Packet p, final byte[] body) {
      ReceiptRecord sm = null;
      Message mm = null;

      try {
         sm = new ReceiptRecord();
         int offset = Packet.headerLength;

         try {
            sm.header = p;
            sm.type = ByteUtil.readUnsignedShort(body, offset);
            sm.receiptId = ByteUtil.readUnsignedInt(body, offset + 2);
            sm.receiptTime = ByteUtil.readUnsignedInt(body, offset + 2 + 4);
            Logger.log(7, "INFOR", "tcp getGetToken : result = " + sm.type + ", sessionId = " + sm.receiptId + ", tokenId = " + sm.receiptTime);
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getGetToken exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, sm.type, sm);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getToken exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Reads a 2-byte result and a signed entry count at +2. Entries are
    * RelationUserInfoResponse.bodySize bytes each from +3, capped by both the count and the space
    * in p.dataLen. The result is the status argument.
    */
   private static Message parseUserRelation(final Packet p, final byte[] body) {
      ResponsePacket su = null;
      Message mm = null;

      try {
         su = new ResponsePacket();
         int offset = Packet.headerLength;

         try {
            su.header = p;
            su.count = ByteUtil.readUnsignedShort(body, offset);
            su.flag = body[offset + 2];
            Logger.log(7, "INFOR", "tcp getGetUserRelation : result = " + su.count + ", userNum = " + su.flag);
            int count = (p.dataLen - offset - 3) / RelationUserInfoResponse.bodySize;
            if (count > su.flag) {
               count = su.flag;
            }

            su.items = new RelationUserInfoResponse[count];

            for(int i = 0; i < count; ++i) {
               su.items[i] = new RelationUserInfoResponse();
               su.items[i].parseInfo(body, offset + 3 + RelationUserInfoResponse.bodySize * i);
            }
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getGetUserRelation exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, su.count, su);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getUserRelation exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Reads one 4-byte unsigned value and stores it in the record's userId field. The status
    * argument is 0.
    */
   private static Message parseGroupDel(final Packet p, final byte[] body) {
      HeaderWithUserId dr = null;
      Message mm = null;

      try {
         dr = new HeaderWithUserId();
         int offset = Packet.headerLength;

         try {
            dr.header = p;
            dr.userId = ByteUtil.readUnsignedInt(body, offset);
            Logger.log(7, "INFOR", "tcp getGroupDel : groupId = " + dr.userId);
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getGroupDel exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, 0, dr);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getGroupDel exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Reads a 4-byte value, an 8-byte user id at +4, a 16-byte GB2312 name at +12, an online-state
    * byte at +28 and an avatar byte at +29. The user fields go into a UserInfo newly built from
    * the id.
    */
   private static Message parseGroupUserAdd(final Packet p, final byte[] body) {
      PacketEnvelope rs = null;
      Message mm = null;

      try {
         rs = new PacketEnvelope();
         int offset = Packet.headerLength;

         try {
            rs.header = p;
            rs.timestamp = ByteUtil.readUnsignedInt(body, offset);
            rs.buffer.userId = ByteUtil.readLongLE(body, offset + 4);
            rs.buffer.user = new UserInfo(rs.buffer.userId);
            byte[] e = new byte[16];
            ByteUtil.copyBytes(body, e, offset + 4 + 8, 0, e.length - 0);
            rs.buffer.user.setName((new String(e, "gb2312")).trim());
            rs.buffer.user.setOnlineState(body[offset + 4 + 8 + 16]);
            rs.buffer.user.setAvatarIndex((int)body[offset + 4 + 8 + 16 + 1]);
            Logger.log(7, "INFOR", "tcp getGroupUserAdd : groupId = " + rs.timestamp + ", userId = " + rs.userId + ", userName = " + rs.buffer.user.getDisplayName() + ", status = " + rs.buffer.user.getOnlineState());
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getGroupUserAdd exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, 0, rs);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getGroupUserAdd exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Twelve bytes: a 4-byte unsigned value and an 8-byte value at +4. The status argument is 0.
    */
   private static Message parseGroupUserDel(final Packet p, final byte[] body) {
      PairResponse sm = null;
      Message mm = null;

      try {
         sm = new PairResponse();
         int offset = Packet.headerLength;

         try {
            sm.header = p;
            sm.first = ByteUtil.readUnsignedInt(body, offset);
            sm.second = ByteUtil.readLongLE(body, offset + 4);
            Logger.log(7, "INFOR", "tcp getGroupUserDel : groupId = " + sm.first + ", userId = " + sm.second);
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getGroupUserDel exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, 0, sm);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getGroupUserDel exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Six bytes: a 2-byte result and a 4-byte id at +2. The result becomes the status argument.
    */
   private static Message parseInviteUserResult(final Packet p, final byte[] body) {
      InviteUserPacket ee = null;
      Message mm = null;

      try {
         ee = new InviteUserPacket();
         int offset = Packet.headerLength;

         try {
            ee.packet = p;
            ee.inviteUserId = ByteUtil.readUnsignedShort(body, offset);
            ee.sessionId = ByteUtil.readUnsignedInt(body, offset + 2);
            Logger.log(7, "INFOR", "tcp getInviteUserForSession : result = " + ee.inviteUserId + ", sessionId = " + ee.sessionId);
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getInviteUserForSession exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, ee.inviteUserId, ee);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getInviteUserForSession exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Six bytes: a 2-byte result and a 4-byte value at +2. The result becomes the status argument.
    */
   private static Message parseJoinSession(final Packet p, final byte[] body) {
      TimedResponse ee = null;
      Message mm = null;

      try {
         ee = new TimedResponse();
         int offset = Packet.headerLength;

         try {
            ee.header = p;
            ee.result = ByteUtil.readUnsignedShort(body, offset);
            ee.time = ByteUtil.readUnsignedInt(body, offset + 2);
            Logger.log(7, "INFOR", "tcp getJoinSession : result = " + ee.result + ", sessionId = " + ee.time);
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getJoinSession exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, ee.result, ee);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getJoinSession exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Reads a 2-byte result, a 4-byte id at +2 and a signed user count at +6. Entries of
    * SessionUserInfo.headerSize bytes each follow from +7, capped by both the count and p.dataLen.
    * The result is the status argument.
    */
   private static Message parseLookupSession(final Packet p, final byte[] body) {
      FileListPacket fr = null;
      Message mm = null;

      try {
         fr = new FileListPacket();
         int offset = Packet.headerLength;

         try {
            fr.header = p;
            fr.count = ByteUtil.readUnsignedShort(body, offset);
            fr.size = ByteUtil.readUnsignedInt(body, offset + 2);
            fr.kind = body[offset + 2 + 4];
            Logger.log(7, "INFOR", "tcp getLookupSession : result = " + fr.count + ", sessionId = " + fr.size + ", userNum = " + fr.kind);
            int count = (p.dataLen - offset - 2 - 4 - 1) / SessionUserInfo.headerSize;
            if (count > fr.kind) {
               count = fr.kind;
            }

            fr.entries = new SessionUserInfo[count];

            for(int i = 0; i < count; ++i) {
               fr.entries[i] = new SessionUserInfo();
               fr.entries[i].decodeSessionUser(body, offset + 2 + 4 + 1 + SessionUserInfo.headerSize * i);
            }
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getLookupSession exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, fr.count, fr);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getLookupSession exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Reads one 2-byte result and passes it as the status argument.
    */
   private static Message parseModifyEmail(final Packet p, final byte[] body) {
      GroupRecord ee = null;
      Message mm = null;

      try {
         ee = new GroupRecord();
         int offset = Packet.headerLength;

         try {
            ee.header = p;
            ee.size = ByteUtil.readUnsignedShort(body, offset);
            Logger.log(7, "INFOR", "tcp getModifyEmail : result = " + ee.size);
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getModifyEmail exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, ee.size, ee);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getModifyEmail exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Reads one 2-byte result and passes it as the status argument.
    */
   private static Message parseModifyPasswdResult(final Packet p, final byte[] body) {
      HeaderWithCount rt = null;
      Message mm = null;

      try {
         rt = new HeaderWithCount();
         int offset = Packet.headerLength;

         try {
            rt.header = p;
            rt.count = ByteUtil.readUnsignedShort(body, offset);
            Logger.log(7, "INFOR", "tcp getModifyPasswd : result = " + rt.count);
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getModifyPasswd exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, rt.count, rt);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getModifyPasswd exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Reads one 2-byte result and passes it as the status argument. parseUserAddInfoUpdate below
    * decodes the identical layout for a different signal type.
    */
   private static Message parseModifyUserAddInfo(final Packet p, final byte[] body) {
      IdResponse2 rt = null;
      Message mm = null;

      try {
         rt = new IdResponse2();
         int offset = Packet.headerLength;

         try {
            rt.header = p;
            rt.id = ByteUtil.readUnsignedShort(body, offset);
            Logger.log(7, "INFOR", "tcp getModifyUserAddInfo : result = " + rt.id);
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getModifyUserAddInfo exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, rt.id, rt);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getModifyUserAddInfo exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Same one-field layout as parseModifyUserAddInfo: a 2-byte result used as the status argument,
    * reached from a separate signal type.
    */
   private static Message parseUserAddInfoUpdate(final Packet p, final byte[] body) {
      IdResponse2 rt = null;
      Message mm = null;

      try {
         rt = new IdResponse2();
         int offset = Packet.headerLength;

         try {
            rt.header = p;
            rt.id = ByteUtil.readUnsignedShort(body, offset);
            Logger.log(7, "INFOR", "tcp getModifyUserAddInfo : result = " + rt.id);
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getModifyUserAddInfo exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, rt.id, rt);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getModifyUserAddInfo exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }

   /**
    * Ten bytes: a 2-byte result and an 8-byte value at +2. The result becomes the status argument.
    */
   private static Message parseModUserRemark(final Packet p, final byte[] body) {
      TimedResult rt = null;
      Message mm = null;

      try {
         rt = new TimedResult();
         int offset = Packet.headerLength;

         try {
            rt.header = p;
            rt.status = ByteUtil.readUnsignedShort(body, offset);
            rt.timestamp = ByteUtil.readLongLE(body, offset + 2);
            Logger.log(7, "INFOR", "tcp getModUserRemark : result = " + rt.status + ", destUserId = " + rt.timestamp);
         } catch (Exception e) {
            Logger.log(7, "ERROR", "getModUserRemark exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
         }

         mm = AppState.newMessage(0, p.sigType, rt.status, rt);
      } catch (Exception e) {
         Logger.log(1, "INFOR", "getModUserRemark exception = " + e.getMessage());
         e.printStackTrace();
      }

      return mm;
   }
}
