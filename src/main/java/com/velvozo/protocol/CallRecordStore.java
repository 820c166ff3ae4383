/*
 * Saves and restores a per-contact list of user ids in an app-private text file. saveRecords
 * writes the count followed by each id, all joined with "<>" and encoded as GBK. loadRecords reads
 * the file back, uses the leading count to pick that many entries, and returns them as strings.
 */
package com.velvozo.protocol;

import com.mellefen.ui.PocApp;
import com.velvozo.util.StringUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

public final class CallRecordStore { // 通话记录存储

	public long userId = 0;

	public List records = new Vector();

	/**
	 * The name combines the logged-in user's id with the given id, so each account keeps separate
	 * lists. For example, logged-in 100 and userId 5 give RecordList100user_5.txt.
	 */
	private static String recordFileName(long userId, PocApp pocApp) {// 生成记录文件名
		return "RecordList" + pocApp.manager.userSession.contact.userId
				+ "user_" + userId + ".txt";
	}

	public final void saveRecords(PocApp pocApp) {
		UserInfo rd;
		int i;
		String szContent;
		// For ids 7 and 9 the content becomes "2<>7<>9".
		szContent = records.size() + "";
		for (i = 0; i < records.size(); i++) {
			rd = (UserInfo) records.get(i);
			szContent = szContent + "<>" + rd.userId;
		}
		File file = pocApp.getFileStreamPath(recordFileName(userId, pocApp));

		DataOutputStream dos = null;
		try {
			FileOutputStream fos = new FileOutputStream(file);
			dos = new DataOutputStream(fos);
			dos.write(szContent.getBytes("GBK"));
			dos.flush();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static List loadRecords(PocApp pocApp, long userId) {
		Vector records;
		records = new Vector();
		try {
			Vector parts;
			String content = ChatManager.readFileText(pocApp
					.getFileStreamPath(recordFileName(userId, pocApp)));
			parts = StringUtils.splitToVector(content, "<>");
			int count;
			// A read or parse failure, or a count larger than the entries present, is caught and
			// returns what was gathered so far, possibly an empty list.
			if (parts.size() > 0) {
				count = Integer.parseInt((String) parts.elementAt(0));
				for (int i = 0; i < count; i++) {
					records.add((String) parts.elementAt(i + 1));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return records;
	}

}
