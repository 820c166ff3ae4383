/*
 * Holds one list of LocalFileRecord entries plus its id, type, name and a count, and stores the
 * list as text. The list header goes out through toLine and comes back through the one-line
 * constructor. save writes a record-count line followed by each record's serialized form, and
 * parseRecords reads that format back. Files are named by the signed-in user's id, the list id and
 * the type.
 */
package com.velvozo.protocol;

import com.mellefen.ui.PocApp;
import com.velvozo.util.StringUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class RecordList {

	private long id;
	private int type;
	private Vector records;
	private int count;

	public String name;

	public RecordList(long id, int type, String name) {
		this.id = id;
		this.type = type;
		records = new Vector();
		this.name = name.trim();
		count = 0;
	}

	/**
	 * Parses an id<>type<>count<>name line: for example, "12<>3<>5<>Work" gives id 12, type 3,
	 * count 5 and name Work. Any other number of fields, or a bad number, sets count to -1.
	 * records is created only when the parse succeeds, and this name is not trimmed.
	 */
	public RecordList(String line) {
		try {
			Vector rows = StringUtils.splitToVector(line, "<>");
			if (rows.size() == 4) {
				id = Long.parseLong((String) rows.elementAt(0));
				type = Integer.parseInt((String) rows.elementAt(1));
				count = Integer.parseInt((String) rows.elementAt(2));
				name = (String) rows.elementAt(3);

				records = new Vector();
			} else {
				count = -1;
			}
			rows.clear();
		} catch (Exception ex) {
			count = -1;
		}
	}

	public final String toLine() {
		return id + "<>" + type + "<>" + count + "<>" + name + "\r\n";
	}

	public final String getFileName(PocApp app) {
		return ("RecordList" + app.manager.userSession.contact.userId + "_" + id + "_" + type + ".txt");
	}

	public final void removeRecordAt(int index) {
		records.remove(index);
	}

	public final void addRecord(LocalFileRecord lfr) {
		records.add(lfr);
		// Records of type 5 are stored but not counted, so count can be lower than
		// getRecordCount().
		if (lfr.getType() != 5)
			count++;
	}

	public final void parseRecords(String str) {
		int recordCount = 0;

		// The first line holds the number of records, and a non-numeric first line throws
		// NumberFormatException, which is not caught here. Records whose getMainId() is -1 are
		// dropped, reading stops early if fewer lines follow than announced, and count is left
		// unchanged.
		Vector rows = StringUtils.splitToVector(str, "\r\n");
		if (rows.size() > 0) {
			recordCount = Integer.parseInt((String) rows.elementAt(0));
		}

		int limit = rows.size() - 1;
		int index = 0;
		for (; index < recordCount; index++) {
			if (index < limit) {
				String s = (String) rows.elementAt(index + 1);
				LocalFileRecord record = new LocalFileRecord(s);
				if (record.getMainId() != -1) {
					records.add(record);
				}
			} else {
				break;
			}
		}
	}

	public final int getRecordCount() {
		return records.size();
	}

	public final LocalFileRecord getRecord(int index) {
		return (LocalFileRecord) records.get(index);
	}

	// Save in the persistent storage
	public final void save(PocApp app) {
		File file = app.getFileStreamPath(getFileName(app));
		// Data goes to a .tmp sibling first and is renamed over the real file only after a
		// complete write, so a failed write leaves the real file untouched.
		File tmp = new File(file.getPath() + ".tmp");
		DataOutputStream out = null;

		try {
			out = new DataOutputStream(new FileOutputStream(tmp));
			out.write((records.size() + "\r\n").getBytes("GBK"));

			int i;
			for (i = 0; i < records.size(); i++) {
				out.write(((LocalFileRecord) records.get(i)).serialize()
						.getBytes("GBK"));
			}

			out.flush();
			out.close();
			out = null;
			tmp.renameTo(file);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			// Removes any leftover temporary file, for example after a failed write or rename;
			// after a successful rename there is nothing left to delete.
			tmp.delete();
		}

	}

	public final long getId() {
		return id;
	}

	public final void setCount(int n) {
		count = n;
	}

	public final int getType() {
		return type;
	}

	public final int getCount() {
		return count;
	}

	public final void clear() {
		records.clear();
		count = 0;
	}

}
