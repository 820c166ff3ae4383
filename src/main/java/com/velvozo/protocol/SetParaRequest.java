/*
 * Builds a parameter message with a 20-byte body: a 4-byte session id, then the key converted from
 * a hex string to bytes by Md5.hexToBytes. Any failure, including one in that conversion, is
 * logged and rethrown as ProtocolException.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.Md5;
import com.velvozo.util.ByteUtil;

public final class SetParaRequest
{
   public Packet packet = new Packet();

   public SetParaRequest()
   {
      packet.dataLen = Packet.headerLength + 20;
      packet.sigType = 9201;
   }

   public final byte[] buildSetPara(long userId, int sessionId, String key)
         throws ProtocolException {
      int offset = Packet.headerLength;
      try {
         byte[] bytes = new byte[packet.dataLen];

         packet.userId = userId;
         packet.writeHeader(bytes);
         
         byte[] keyBytes = Md5.hexToBytes(key);
         ByteUtil.writeInt(bytes, offset, sessionId);
         ByteUtil.copyBytes(keyBytes, bytes, 0, offset + 4, Packet.headerLength);

         return bytes;
      } catch (Exception e) {
         Logger.log(7, "ERROR", "SetPara exception = " + e.getMessage());
         e.printStackTrace();
         throw new ProtocolException();

      }
   }

}
