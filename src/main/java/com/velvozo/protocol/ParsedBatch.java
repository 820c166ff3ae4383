/*
 * Parses runs of fixed-size records into shared AppState lists: 40-byte blacklist entries, 64-byte
 * user records and 84-byte file records. Each list is created on first use and only appended to
 * here. Each method returns false if any record is invalid, but it keeps parsing and keeps the
 * valid ones.
 */
package com.velvozo.protocol;

import com.mellefen.ui.AppState;

import java.util.ArrayList;

public final class ParsedBatch {
	public int offset;
	public int size;
	public int count;
	public byte kind;
	public byte flag;

	public static boolean parseRelationInfos(byte[] data, int tail, int count) {
		if (AppState.blacklistEntries == null){
			AppState.blacklistEntries = new ArrayList();
		}
		
		boolean parsed = true;
		for (int i = 0; i < count; i++) {
			UserEntry relation = new UserEntry(data, tail + i * 40);
			if(relation.valid){
				AppState.blacklistEntries.add(relation);
			}else{
				parsed = false;
			}
		}

		return parsed;
	}
	
	public static boolean parseUserInfos(byte[] data, int offset, int count) {
		if (AppState.friendEntries == null)
			AppState.friendEntries = new ArrayList();
		boolean parsed = true;
		for (int i = 0; i < count; i++) {
			UserInfo user = new UserInfo(data, offset + i * 64, (byte) 0);
			if(user.valid){
				AppState.friendEntries.add(user);
				// Valid users are also passed to mergeContactEntry, keyed by their id as a decimal
				// string.
				AppState.mergeContactEntry(String.valueOf(user.userId), user);
			}else{
				parsed = false;
			}
		}
		
		return parsed;
	}

	public static boolean parseGroupInfos(byte[] data, int offset, int count) {
		if (AppState.memberEntries == null)
			AppState.memberEntries = new ArrayList();
		boolean parsed = true;
		for (int i = 0; i < count; i++) {
			// Record i starts at offset + i * 84, so record 2 of a run at offset 100 starts at
			// 268.
			FileInfo group = new FileInfo(data, offset + i
					* 84);
			if(group.valid){
				AppState.memberEntries.add(group);
			}else{
				parsed = false;
			}
		}
		
		return parsed;
	}
}
