/*
 * Builds the change-email message: the header, then a 16-byte MD5 digest of the password and a
 * 60-byte email field. Failures are logged and rethrown as ProtocolException.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;
import com.velvozo.util.Md5;

/**
 * 修改邮箱绑定
 * 
 */
public final class ModifyEmailRequest {
	public Packet packet = new Packet();
	/** 密码 */
	private byte[] nameBytes;
	/** 用户mail地址 */
	private byte[] emailBytes;

	public ModifyEmailRequest() {
		packet.dataLen = Packet.headerLength + 76;
		packet.sigType = 9115;
	}

	public final byte[] buildModifyEmail(long userId, String password, String mailzh)
			throws ProtocolException {
		int offset = Packet.headerLength;
		try {
			byte[] bytes = new byte[packet.dataLen];
			nameBytes = Md5.digest(password);
			// Uses the platform default charset, unlike the GBK and GB2312 text used by other
			// messages.
			emailBytes = mailzh.getBytes();
			packet.userId = userId;

			packet.writeHeader(bytes);

			ByteUtil.copyBytes(nameBytes, bytes, 0, offset, 16);
			ByteUtil.copyBytes(emailBytes, bytes, 0, offset + 16, 60);

			return bytes;
		} catch (Exception e) {
			Logger.log(7, "ERROR", "setModifyEmail exception = " + e.getMessage());
			e.printStackTrace();
			throw new ProtocolException();
		}
	}
}
