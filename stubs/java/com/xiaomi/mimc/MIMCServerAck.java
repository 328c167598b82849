// Stand-in for Xiaomi MIMC's server ack (instant-messaging cloud service): made by the in-process
// hub in MIMCUser when it accepts a message.
package com.xiaomi.mimc;

public class MIMCServerAck {
    private final String packetId;
    private final long sequence;
    private final long timestamp;
    private final int code;
    private final String desc;

    MIMCServerAck(String packetId, long sequence, long timestamp, int code, String desc) {
        this.packetId = packetId;
        this.sequence = sequence;
        this.timestamp = timestamp;
        this.code = code;
        this.desc = desc;
    }

    public String getPacketId() { return packetId; }

    public long getSequence() { return sequence; }

    public long getTimestamp() { return timestamp; }

    public int getCode() { return code; }

    public String getDesc() { return desc; }
}
