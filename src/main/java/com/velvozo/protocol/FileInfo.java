/*
 * Decodes one file entry from a byte buffer at a given offset. The entry is a 32-byte GB2312 name,
 * then a 48-byte address, then an unsigned 32-bit size. Any failure while decoding sets valid to
 * false instead of throwing.
 */
package com.velvozo.protocol;

import com.velvozo.util.ByteUtil;

/**
 * 文件信息
 *
 *
 */
public final class FileInfo {
   
   /** 文件名称 */
   public String name;
   /** 文件地址 */
   public String address;
   /** 文件大小 */
   public long size;
   /** 是否有效 */
   public boolean valid;
   
   /**
    * 构造函数
    */
   public FileInfo(byte[] data, int offset)
   {
      try {
         //文件名称
         byte[] nameBytes = new byte[32];
         ByteUtil.copyBytes(data, nameBytes, offset, 0, 32);
         name = new String(nameBytes, "gb2312").trim();
         
         //文件地址
         offset += 32;
         byte[] addressBytes = new byte[48];
         ByteUtil.copyBytes(data,addressBytes,offset,0,48);
         address = new String(addressBytes,"gb2312").trim();
         
         //文件大小
         offset += 48;
         // The size starts 80 bytes past the entry start, after both text fields.
         size = ByteUtil.readUnsignedInt(data, offset);

         valid = true;
      } catch (Exception e) {
         valid = false;
      }
   }
}
