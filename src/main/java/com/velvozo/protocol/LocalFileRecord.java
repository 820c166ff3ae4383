/*
 * Describes one stored file: an owner id, a type, local and remote paths, creation text, a
 * modification time and flags. It can be built from values or parsed from the "<>"-separated line
 * that serialize writes. A lookup id decides which path is used: the local path when it equals
 * mainId, the remote path otherwise. Size, media kind and the cached bitmap all derive from that
 * chosen path, and a failed parse is marked by mainId -1.
 */
package com.velvozo.protocol;

import android.graphics.Bitmap;

import com.velvozo.util.StringUtils;

import java.io.FileInputStream;
import java.util.Vector;

public final class LocalFileRecord {
	private long mainId;
	private int type;
	private String localPath;
	private String remotePath;
	private String createTime;
	public long lastModified;
	private Bitmap cachedBitmap;
	public int flags;
	private int state;

    /**
     * Trims every text argument, so a null one throws; lastModified is set to the current time in
     * milliseconds.
     */
    public LocalFileRecord(long mainId, int type, String localPath, String declaredName, String createTime) {
		this.state = 0;
		this.mainId = mainId;
		this.type = type;
		this.localPath = localPath.trim();
		this.remotePath = declaredName.trim();
		this.createTime = createTime.trim();
		this.lastModified = System.currentTimeMillis();
		this.cachedBitmap = null;
		this.flags = 0;
	}

    /**
     * Parses a line produced by serialize, reading fields from index 0.
     */
    public LocalFileRecord(String record) {
		this.state = 0;
		Vector split = StringUtils.splitToVector(record, "<>");
		parseFields(split, 0);
	}

    /**
     * Reads from index 5 because a FileTransferTask line carries five task fields ahead of the
     * record's seven.
     */
    public LocalFileRecord(Vector fields) {
		this.state = 0;
		parseFields(fields, 5);
	}

    /**
     * Reads seven consecutive fields starting at offset, so offset 5 uses indices 5 to 11. On
     * failure only mainId is reset to -1; fields assigned before the error keep their values.
     */
    private void parseFields(Vector fields, int offset)
    {
        try
        {
            mainId = Long.parseLong((String)fields.elementAt(offset));
            type = Integer.parseInt((String)fields.elementAt(offset + 1));
            localPath = (String) fields.elementAt(offset + 2);
            remotePath = (String) fields.elementAt(offset + 3);
            createTime = (String) fields.elementAt(offset + 4);
            lastModified = Long.parseLong((String)fields.elementAt(offset + 5));
            flags = Integer.parseInt((String)fields.elementAt(offset + 6));
            cachedBitmap = null;
        }
        catch(Exception exception)
        {
            mainId = -1L;
        }
    }

    public final long getMainId() {
		return mainId;
	}

    public final int getType() {
		return type;
	}

    public final String getLocalPath() {
		return localPath;
	}

	/**
	 * Each record ends with CRLF, giving one record per line in the same field order parseFields
	 * reads.
	 */
	public final String serialize() {
		return mainId + "<>" + type + "<>"
				+ localPath + "<>" + remotePath + "<>"
				+ createTime + "<>" +
				lastModified + "<>" + flags + "\r\n";
	}

    public final int getState() {
		return state;
	}

	public final void setState(int i) {
		state = i;
	}

	public final String getRemotePath() {
		return remotePath;
	}

    /**
     * Returns available() for the chosen path, or -1 when the file cannot be opened.
     */
    public long getFileSize(long sourceFilter) {
		FileInputStream fi = null;
		int val = -1;

		try {
			fi = new FileInputStream(getPath(sourceFilter));

			if (fi != null) {
				val = fi.available();
			}
        } catch (Exception exception) {
        }

		try {
			if (fi != null)
				fi.close();
		} catch (Exception e) {
		}

		return val;
	}

    /**
     * With mainId 100, getPath(100) returns localPath and getPath(7) returns remotePath.
     */
    public String getPath(long sourceFilter) {
		if(mainId == sourceFilter)
			return localPath;
		else
			return remotePath;
	}

    /**
     * Returns 0 for .jpg, .bmp, .gif or .png, matched case-insensitively (so "x.PNG" gives 0), and
     * 1 for anything else.
     */
    public int getMediaKind(long sourceFilter) {
		int mediaId;
        String e = getPath(sourceFilter).toLowerCase();
        mediaId =
                !e.endsWith(".jpg")
                && !e.endsWith(".bmp")
                && !e.endsWith(".gif")
                && !e.endsWith(".png") ? 1 : 0;
		return mediaId;
    }

    /**
     * The first decoded bitmap is cached whatever filter produced it, so later calls with a
     * different filter still return that same image.
     */
    public Bitmap getBitmap(long sourceFilter){
		if(cachedBitmap == null) {
			cachedBitmap = ChatManager.decodeSampledBitmap(getPath(sourceFilter), 16384);
		}
		return cachedBitmap;
	}
}
