/*
 * Decodes a call-information record from a received byte buffer into this object's fields, reading
 * each value at a fixed distance from the caller's offset and logging what it read. Any read
 * failure is logged and rethrown as a ProtocolException with no message.
 */
package com.velvozo.protocol;

import com.velvozo.log.Logger;
import com.velvozo.util.ByteUtil;

public final class CallInfo {
    public long callSrcId;
    public byte callSrcIdType;
    public byte callType;
    private long callTime;
    public long calledId;
    public static short callInfoSize = 22;

    public CallInfo() {

    }

    /**
     * Requires data to hold at least offset+38 bytes: with offset 0 the reads start at bytes 28,
     * 4, 12, 36 and 37, in that order. A shorter buffer throws inside the try and surfaces as
     * ProtocolException.
     */
    public final void parseCallInfo(byte[] data, int offset) throws ProtocolException {
        int curOffset = offset + 28;
        try {
            callTime = ByteUtil.readUnsignedInt(data, curOffset);
            calledId = ByteUtil.readLongLE(data, offset + 4);
            callSrcId = ByteUtil.readLongLE(data, offset + 12);
            callSrcIdType = data[offset + 31 + 5];
            callType = data[offset + 31 + 6];

            Logger.log(7, "INFOR", "tcp getCallInfo : callTime = " + callTime
                    + ", calledId = " + calledId + ", callSrcId = " + callSrcId
                    + ", callSrcIdType = " + callSrcIdType
                    + ", callType = " + callType);
        } catch (Exception e) {
            Logger.log(7, "ERROR", "getCallInfo exception = " + e.getMessage());
            e.printStackTrace();
            throw new ProtocolException();
        }
    }
}
