/*
 * Builds the add-contact message as a fixed-size array: the packet header, then a 48-byte body
 * holding the 8-byte contact id and a 40-byte GBK name field. The constructor fixes the length and
 * signal type. buildAddContact stamps the caller's user id into the header before writing it. Any
 * failure is logged and rethrown as ProtocolException.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;

/**
 * 添加联系人
 */
public final class AddContactRequest{
	public Packet packet = new Packet();
	/** 联系人名称 */
	private byte[] nameBytes ;
	
	public AddContactRequest() {
		packet.dataLen = Packet.headerLength + 48 ;
		packet.sigType = 9094 ;
	}
	/**
	 * 
	 * @param userId 用户ID
	 * @param contactId 联系人ID
	 * @param contactName 联系人名称
	 * @return 设置完成的添加联系人信息
	 */
	public final byte[] buildAddContact(long userId, long contactId, String contactName)throws ProtocolException
	{
		int offset = Packet.headerLength;
		try
        {
			byte[] bytes = new byte[packet.dataLen] ;
			
			nameBytes = contactName.getBytes("GBK") ;
			packet.userId = userId ;
			packet.writeHeader(bytes) ;
			ByteUtil.writeLong(bytes, offset, contactId) ;
			// The name goes right after the contact id. 8 id bytes plus 40 name bytes fill the
			// 48-byte body set in the constructor.
			ByteUtil.copyBytes(nameBytes, bytes, 0, offset + 8, 40) ;
			
			return bytes;
        } catch (Exception e) {
        	Logger.log(7, "ERROR", "setAddContact exception = " + e.getMessage());
			e.printStackTrace();
			throw new ProtocolException();
			
        }
	}	
}
