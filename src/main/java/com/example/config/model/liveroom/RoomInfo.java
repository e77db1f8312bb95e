package com.example.config.model.liveroom;

import java.io.Serializable;

/** The room a girl is live in (or a call's room): stream ids, room id and type, preview seconds. */
public class RoomInfo implements Serializable {
    private String streamId;
    private String hisStreamId;
    private String callId;
    private int roomId;
    private String roomType;
    private int playSec;

    public RoomInfo() { }

    public RoomInfo(String streamId, String hisStreamId, String callId, int roomId, String roomType) {
        this.streamId = streamId;
        this.hisStreamId = hisStreamId;
        this.callId = callId;
        this.roomId = roomId;
        this.roomType = roomType;
    }

    public String getStreamId() { return streamId; }
    public void setStreamId(String streamId) { this.streamId = streamId; }
    public String getHisStreamId() { return hisStreamId; }
    public void setHisStreamId(String hisStreamId) { this.hisStreamId = hisStreamId; }
    public String getCallId() { return callId; }
    public void setCallId(String callId) { this.callId = callId; }
    public int getRoomId() { return roomId; }
    public void setRoomId(int roomId) { this.roomId = roomId; }
    public String getRoomType() { return roomType; }
    public void setRoomType(String roomType) { this.roomType = roomType; }
    /** Seconds of live preview the author page and chat may show; 0 when she is not live. */
    public int getPlaySec() { return playSec; }
    public void setPlaySec(int playSec) { this.playSec = playSec; }
}
