/*
 * Describes one user, parsed from server records or copied from another instance, and serves its
 * display name, online state and avatar. The online state lives in AppState.statusCache, keyed by
 * the user id as text, so every instance for one user shares it. valid tells whether the last
 * parse or write finished without an exception.
 */
package com.velvozo.protocol;

import android.graphics.Bitmap;

import com.mellefen.ui.AppState;
import com.velvozo.util.ByteUtil;
import com.velvozo.util.ImageUtil;

public final class UserInfo {

	/**
	 * 26 bytes matches the short record read below: an 8-byte id, a 16-byte name, an avatar byte
	 * and an online byte.
	 */
	private static short recordSize = 26;
	private String name;
	public String nickname;
	private int avatarIndex;
	public long userId;
	public long groupId;
	public String signature;
	private byte onlineFlag;
	public boolean valid;

	public UserInfo(long userId) {
		this.userId = userId;
	}

	public UserInfo(byte[] buf, int offset) {
		try {
			userId = ByteUtil.readLongLE(buf, offset);
			byte[] data = new byte[16];
			ByteUtil.copyBytes(buf, data, offset + 8, 0, 16);
			name = (new String(data, "gb2312")).trim();
			// Masking keeps the index in 0 to 255; loadAvatar treats 255 as a custom avatar.
			avatarIndex = buf[offset + 8 + 16] & 0xFF;
			onlineFlag = (byte) buf[offset + 8 + 16 + 1];

			valid = true;
		} catch (Exception e) {
			valid = false;
		}
	}

	/**
	 * The fromSession byte only selects this overload. The layout is an 8-byte id, 4-byte group
	 * id, 16-byte name, 32-byte signature and an avatar byte, 61 bytes in all. writeTo uses the
	 * same offsets.
	 */
	public UserInfo(byte[] buf, int offset, byte fromSession) {
		try {
			userId = ByteUtil.readLongLE(buf, offset);
			groupId = (long) ByteUtil.readUnsignedInt(buf, offset + 8);
			byte[] data = new byte[16];
			ByteUtil.copyBytes(buf, data, offset + 8 + 4, 0, 16);
			name = (new String(data, "gb2312")).trim();
			data = new byte[32];
			ByteUtil.copyBytes(buf, data, offset + 8 + 4 + 16, 0, 32);
			signature = (new String(data, "gb2312")).trim();
			avatarIndex = buf[offset + 8 + 4 + 16 + 32] & 0xFF;

			valid = true;
		} catch (Exception e) {
			valid = false;
		}
	}

	public final int getAvatarIndex() {
		return this.avatarIndex;
	}

	public final void setOnlineState(byte state) {
		byte temp = getOnlineState();
		ByteHolder stat = (ByteHolder) (AppState.statusCache
				.get(String.valueOf(this.userId)));// 用户的在线状态
		if (stat != null) {
			stat.setValue(state);
		} else {
			stat = new ByteHolder(state);
			AppState.statusCache.put(String.valueOf(this.userId), stat);
		}
		if (temp != state) {
			AppState.applyStatusFilter(String.valueOf(this.userId));
		}
	}

	public final void setAvatarIndex(int index) {
		// Negative indexes map to 255, so they fall through to the custom-avatar lookup.
		if (index < 0)
			index = 255;
		avatarIndex = index;
	}

	public final void copyFrom(UserInfo other, int type) {
		this.onlineFlag = other.onlineFlag;
		this.avatarIndex = other.avatarIndex;
		if (other.nickname != null)
			nickname = (other.nickname).trim();
		else
			nickname = "";
		this.userId = other.userId;
		this.groupId = other.groupId;
		// Name and signature are copied only for type 1; other types keep this object's own
		// values.
		if (type == 1) {
			if (other.name != null)
				name = (other.name).trim();
			else
				name = "";
			if (other.signature != null)
				signature = (other.signature).trim();
			else
				signature = "";
		}
	}

	public final void setName(String s) {
		name = s.trim();
	}

	public final void writeTo(byte[] buf, int offset) {
		try {
			ByteUtil.writeLong(buf, offset, userId);
			ByteUtil.writeUnsignedInt(buf, offset + 8, groupId);
			byte[] temp = name.getBytes("GBK");
			// Names over 16 GBK bytes and signatures over 32 are cut, and bytes past a shorter
			// value keep whatever buf already held. A null name or signature is caught and sets
			// valid to false.
			if (temp.length <= 16)
				ByteUtil.copyBytes(temp, buf, 0, offset + 8 + 4, temp.length);
			else
				ByteUtil.copyBytes(temp, buf, 0, offset + 8 + 4, 16);
			temp = signature.getBytes("GBK");
			if (temp.length <= 32)
				ByteUtil.copyBytes(temp, buf, 0, offset + 8 + 4 + 16,
						temp.length);
			else
				ByteUtil.copyBytes(temp, buf, 0, offset + 8 + 4 + 16, 32);
			buf[offset + 8 + 4 + 16 + 32] = (byte) avatarIndex;

			valid = true;
		} catch (Exception e) {
			valid = false;
		}
	}

	public final byte getOnlineState() {
		byte onlineState;
		onlineState = 0x00;
		try {
			ByteHolder stat = (ByteHolder) (AppState.statusCache
					.get(String.valueOf(this.userId)));
			// A user with no cached entry throws here and reads as state 0.
			onlineState = stat.getValue();
		} catch (Exception e) {
		}
		return onlineState;
	}

	public final String getDisplayName() {
		String note = ChatManager.getUserNote(this.userId);
		if (note == null || note.length() == 0) {
			note = this.name;
		}
		return note;
	}

	public final Bitmap getAvatar() {

		Bitmap avatar = loadAvatar();
		if (getOnlineState() == 1) {
			avatar = ImageUtil.convert(avatar);
		}
		return avatar;
	}

	public final Bitmap loadAvatar() {
		Bitmap avatar = null;
		if (this.avatarIndex != 255) {
			avatar = AppState.getIconBitmap(this.avatarIndex);
		} else {
			Avatar found = ChatManager.findRecord(userId);
			if (found != null)
				avatar = found.getThumbnail();
		}
		// Falls back to icon 0 when neither source gives a bitmap.
		if (avatar == null)
			avatar = AppState.getIconBitmap(0);
		return avatar;
	}

}
