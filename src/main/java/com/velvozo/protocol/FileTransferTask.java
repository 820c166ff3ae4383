/*
 * Represents one file transfer to or from a target id and type, pairing a name and size with a
 * LocalFileRecord that holds the local and remote paths. It is built in one of three ways: from
 * explicit values, from the "<>"-joined line that toString writes, or from an XML-like
 * notification whose tags are cut out by plain substring search. A fileSize of -1 marks a line
 * that failed to parse. start hands the record's paths, size, name and modification time to a
 * FileDownloader.
 */
package com.velvozo.protocol;

import com.downloader.net.FileDownloader;
import com.downloader.net.TransferListener;
import com.velvozo.util.DateUtil;
import com.velvozo.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public final class FileTransferTask {
    long targetId;
    int targetType;
    public LocalFileRecord fileRecord;
    public String fileName;
    public int fileSize;
    public long offset;
    public long startTime;
    private int flag;
    private FileDownloader transferSender;

    /**
     * Reads the form toString writes: five task fields, then the seven LocalFileRecord fields,
     * which that constructor reads from index 5. Any part count other than 12, a parse error, or a
     * record whose main id came back -1 leaves fileSize at -1. With a wrong part count, fileRecord
     * also stays null.
     */
    public FileTransferTask(String description) {
        try {
            Vector split = StringUtils.splitToVector(description, "<>");
            if(split.size() == 12)
            {
                fileSize = Integer.parseInt((String)split.elementAt(0));
                fileName = (String)split.elementAt(1);
                targetId = Long.parseLong((String)split.elementAt(2));
                targetType = Integer.parseInt((String)split.elementAt(3));
                flag = Integer.parseInt((String)split.elementAt(4));
                fileRecord = new LocalFileRecord(split);
                if(fileRecord.getMainId() == -1L)
                    fileSize = -1;
            } else
            {
                fileSize = -1;
            }
            split.clear();
        }
        catch(Exception exception)
        {
            fileSize = -1;
        }
    }

    /**
     * Returns the text between the first startTag and the first endTag, or null. For example,
     * "<cs>a.txt</cs>" gives startPos 0, valuePos 4 and endPos 9, so the result is "a.txt". The
     * end tag is searched from the start of the whole string, not after the start tag.
     */
    private static String extractTag(String startTag, String endTag, String byteString) {
        int startPos;
        int valuePos;
        int endPos;
        String tagValue = null;

        try {
            startPos = byteString.indexOf(startTag);
            if (startPos >= 0) {
                valuePos = startPos + startTag.length();
                endPos = byteString.indexOf(endTag);
                if (endPos > 0 && endPos > valuePos) {
                    tagValue = byteString.substring(valuePos, endPos);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return tagValue;
    }

    /**
     * Same tag search as extractTag, but parses the value as a long. A missing tag or non-numeric
     * text yields 0, which cannot be told apart from a literal 0.
     */
    private static long extractLongTag(String startTag, String endTag, String byteString) {
        long longValue = 0L;
        int startPos, endPos, valuePos;

        try {
            startPos = byteString.indexOf(startTag);
            if (startPos >= 0) {
                valuePos = startPos + startTag.length();
                endPos = byteString.indexOf(endTag);
                if (endPos > 0 && endPos > valuePos) {
                    longValue = Long.parseLong(byteString.substring(valuePos, endPos));
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return longValue;
    }

    /**
     * Used for outgoing files: the target type is fixed at 4, and the int cast truncates lengths
     * above Integer.MAX_VALUE.
     */
    public FileTransferTask(long targetID, long fileLength, String fileName, String filePath)
    {
        targetId = targetID;
        targetType = 4;
        fileSize = (int)fileLength;
        String dateTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String avatar = "/sdcard/mypttdownload/" + this.fileName + ".jpg";

        this.fileName = fileName.trim();
        // The record's declared (remote) name is the avatar path derived from the trimmed file
        // name, and its create time is the current time formatted as fourteen digits.
        fileRecord = new LocalFileRecord(targetID, 4, filePath, Avatar.getAvatarPath(this.fileName), dateTime);
    }

    /**
     * Strips directories, so "/a/b/c.jpg" becomes "c.jpg"; null passes through unchanged.
     */
    private static String baseName(String name) {
        if (name == null) {
            return null;
        }
        return new File(name).getName();
    }

    /**
     * Uses available() on a freshly opened stream as the length. A file that cannot be opened
     * yields 0, the same as an empty file.
     */
    private static int getFileLength(String fileName) {
        int fileLength = 0;
        try {
            FileInputStream fi = new FileInputStream(fileName);
            if (fi != null) {
                fileLength = fi.available();
                fi.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileLength;
    }

    /**
     * Takes all values as given apart from trimming the name; a null name throws.
     */
    public FileTransferTask(LocalFileRecord fileRecord, int fileSize, String fileName, long targetId, int targetType) {
        this.fileRecord = fileRecord;
        this.targetId = targetId;
        this.targetType = targetType;
        this.fileSize = fileSize;
        this.fileName = fileName.trim();
    }

    /**
     * Builds the task from a notification. The size comes from <size>, the display name from <cs>,
     * and the stored file name from the base name of <name>. The record's remote path is taken
     * from <url>.
     */
    public FileTransferTask(String xml, int flag)
    {
        this.flag = flag;
        fileSize = (int) extractLongTag("<size>", "</size>", xml);
        fileName = extractTag("<cs>", "</cs>", xml);
        String dt = extractTag("<dt>", "</dt>", xml);
        String url = baseName(extractTag("<name>", "</name>", xml));
        String desc = extractTag("<desc>", "</desc>", xml);
        long sid = extractLongTag("<src_id>", "</src_id>", xml);
        byte stype = (byte) extractLongTag("<src_type>", "</src_type>", xml);
        long tid = extractLongTag("<dst_id>", "</dst_id>", xml);
        byte ttype = (byte) extractLongTag("<dst_type>", "</dst_type>", xml);
        // A destination type of 2 makes the destination the target. For example, dst_type 2 with
        // dst_id 55 gives targetId 55, while any other type, including a missing tag read as 0,
        // falls back to the source id and type.
        if(ttype == 2) {
            targetId = tid;
            targetType = ttype;
        } else {
            targetId = sid;
            targetType = stype;
        }

        String logicalName = extractTag("<url>", "</url>", xml);
        String path = "/sdcard/mypttdownload/" + url;
        String uniquePath = path;
        // An existing file of the same name gets a time-stamped name instead
        if (getFileLength(path) > 0) {
            uniquePath = "/sdcard/mypttdownload/" + DateUtil.getCurrDate("(yyyymmddhhmi)") + url;
        }

        // The record's main id is the source id and its type is 6. getPath therefore returns the
        // local path only when asked with that source id.
        fileRecord = new LocalFileRecord(sid, 6, logicalName, uniquePath, dt);
    }

    /**
     * Requires fileRecord to be set, so a task from a string with the wrong part count cannot be
     * started.
     */
    public void start(TransferListener listener)
    {
        transferSender = new FileDownloader(listener, fileRecord.getLocalPath(), fileRecord.getRemotePath(), fileSize, fileName, fileRecord.lastModified);
    }

    /**
     * Writes the twelve "<>"-separated parts that the string constructor reads back. A name
     * containing "<>" would shift every later field.
     */
    @Override
    public final String toString() {
        return fileSize + "<>" + fileName
                + "<>" + targetId + "<>" + targetType
                + "<>" + flag + "<>" + fileRecord.serialize();
    }

    public final long getTargetId() {
        return targetId;
    }

    public final int getTargetType() {
        return targetType;
    }
}
