/*
 * Holds a timestamped event made of several numeric values, flags, a date text and a
 * comma-separated id list. setup fills the values and stamps the current date, the timestamp
 * setters record a time with an optional sub-type, and parseIdList turns the stored list into
 * numbers.
 */
package com.velvozo.protocol;

import com.velvozo.util.DateUtil;
import com.velvozo.util.StringUtils;

import java.util.Vector;

public final class TimedEvent {
    public long startValue;
    public long valueB;
    public long valueC;
    public long valueD;
    public long valueE;
    public byte flagA;
    public byte kind;
    public byte flagB;
    public String dateText;
    private int counter;
    private long timestamp;
    private byte subType;
    public String idList;
    public String version = "1";

    public TimedEvent()
    {
    }

    /**
     * Argument order matters: type is stored in flagB and flag in flagA. valueD and counter are
     * reset to 0 on each call.
     */
    public final void setup(byte id, byte type, long f, long f2, long f3, byte flag) {
        dateText = DateUtil.getCurrDate("yyyy-mm-dd hh:mi");
        kind = id;
        this.flagA = flag;
        startValue = f;
        valueB = f2;
        valueC = f3;
        this.flagB = type;
        valueD = 0L;
        counter = 0;
    }

    public final void setTimestamp(long val)
    {
        timestamp = val;
        subType = 0;
    }

	/**
	 * With sub-type 1, a zero time becomes 1, so a type-1 timestamp is never 0.
	 */
	public final void setTimestampWithType(long val, byte typ)
    {
        timestamp = val;
        subType = typ;
        if(subType == 1 && timestamp == 0L)
            timestamp = 1L;
    }

	/**
	 * A null list throws here.
	 */
	public final void setIdList(String list)
    {
        idList = list.trim();
    }

    /**
     * "3,5,9" gives {3,5,9}. If the split yields no parts, or any part is not a number, the whole
     * result is null rather than a partial array.
     */
    public final long[] parseIdList() {
        Vector parts = null;
        long[] ids = null;

        try {
            parts = StringUtils.splitToVector(idList, ",");
            if (parts != null && parts.size() > 0) {
                ids = new long[parts.size()];
                for (int i = 0; i < parts.size(); i++) {
                    ids[i] = Long.parseLong((String) parts.get(i));
                }
            }
		}
        catch(Exception exception)
        {
            ids = null;
        }
        return ids;
    }

    public final long getTimestamp() {
        return timestamp;
    }
}
