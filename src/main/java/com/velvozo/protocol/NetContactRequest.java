/*
 * Builds a contact request of the header plus 4 body bytes. Only the header is written, so the
 * body stays zero as Java initialises arrays.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;

/**
 * 网络联系人请求
 */
public final class NetContactRequest{
	public Packet packet = new Packet();
	
	public NetContactRequest() {
		packet.dataLen = Packet.headerLength + 4 ;
		packet.sigType = 9253 ;
	}
	/**
	 * 
	 * @param zoneId 用户ID
	 * @return 设置完成的网络联系人请求
	 */
	public final byte[] buildNetContact(long zoneId)throws ProtocolException
	{
		try
        {
			byte[] bytes = new byte[packet.dataLen] ;
			packet.userId = zoneId ;
			packet.writeHeader(bytes);
			
			return bytes;
        } catch (Exception e) {
        	Logger.log(7, "ERROR", "setNetContact exception = " + e.getMessage());
			e.printStackTrace();
			throw new ProtocolException();
			
        }
	}	
}
