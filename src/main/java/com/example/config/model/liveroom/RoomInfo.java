package com.example.config.model.liveroom;

import java.io.Serializable;

/**
 * The room of a live: its name, stream, call, number and mode (RoomModeKeys). Written in Java so
 * callers can use both the property form and the setter form (setRoomType(...)).
 */
public class RoomInfo implements Serializable {
    private String roomName;
    private String streamId;
    private String callId;
    private int roomId;
    private String roomType;

    public RoomInfo() { }

    public RoomInfo(String roomName, String streamId, String callId, int roomId, String roomType) {
        this.roomName = roomName;
        this.streamId = streamId;
        this.callId = callId;
        this.roomId = roomId;
        this.roomType = roomType;
    }

    public String getRoomName() { return roomName; }
    public void setRoomName(String roomName) { this.roomName = roomName; }
    public String getStreamId() { return streamId; }
    public void setStreamId(String streamId) { this.streamId = streamId; }
    public String getCallId() { return callId; }
    public void setCallId(String callId) { this.callId = callId; }
    public int getRoomId() { return roomId; }
    public void setRoomId(int roomId) { this.roomId = roomId; }
    public String getRoomType() { return roomType; }
    public void setRoomType(String roomType) { this.roomType = roomType; }
}
