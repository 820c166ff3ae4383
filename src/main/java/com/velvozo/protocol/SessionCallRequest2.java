/*
 * Builds a session call message: the header followed by two 4-byte session ids. Each long id is
 * cut to its low 32 bits. Failures are logged and rethrown as ProtocolException.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;

public final class SessionCallRequest2
{
   public Packet packet = new Packet();

   public SessionCallRequest2()
   {
      packet.dataLen = Packet.headerLength + 8;
      packet.sigType = 9222;
   }

   public final byte[] buildSessionCall(long zoneId, long sessionId1, long sessionId2)
         throws ProtocolException {
      int offset = Packet.headerLength;
      try {
         byte[] bytes = new byte[packet.dataLen];

         packet.userId = zoneId;
         packet.writeHeader(bytes);
         ByteUtil.writeInt(bytes, offset, (int) sessionId1);
         ByteUtil.writeInt(bytes, offset + 4, (int) sessionId2);

         return bytes;
      } catch (Exception e) {
         Logger.log(7, "ERROR", "setSessionCall exception = " + e.getMessage());
         e.printStackTrace();
         throw new ProtocolException();
      }
   }

}
