/*
 * Builds a set-flag message: the header, a 4-byte flag id, a constant byte 1 and the value byte.
 * Failures print a stack trace and become ProtocolException without going through Logger.
 */
package com.velvozo.protocol;

import com.velvozo.util.ByteUtil;

public final class SetFlagRequest
{
   public Packet packet = new Packet();

   public SetFlagRequest()
   {
      packet.dataLen = Packet.headerLength + 6;
      packet.sigType = 9083;
   }

   public final byte[] buildSetFlag(long zoneId, int flagId, byte value)
         throws ProtocolException
   {
      int offset = Packet.headerLength;

      try
      {
         byte[] bytes = new byte[packet.dataLen];

         packet.userId = zoneId;

         packet.writeHeader(bytes);
         ByteUtil.writeInt(bytes, offset, flagId);
         bytes[offset + 4] = 1;
         bytes[offset + 5] = value;

         return bytes;
      }
      catch (Exception e)
      {
         e.printStackTrace();
         throw new ProtocolException();
      }
   }

}
