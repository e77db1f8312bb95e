package com.example.config.model.liveroom;

import java.io.Serializable;

/** A live room: its Zego room id, the streamer's stream, its title and cover, and its mode (single or party). */
public class RoomInfo implements Serializable {
    private String streamId;
    private String liveTitle;
    private String liveCover;
    private String roomId;
    private String roomType;

    public RoomInfo() {
    }

    public RoomInfo(String streamId, String liveTitle, String liveCover, int roomId, String roomType) {
        this.streamId = streamId;
        this.liveTitle = liveTitle;
        this.liveCover = liveCover;
        this.roomId = String.valueOf(roomId);
        this.roomType = roomType;
    }

    public String getStreamId() { return streamId; }
    public void setStreamId(String streamId) { this.streamId = streamId; }
    public String getLiveTitle() { return liveTitle; }
    public void setLiveTitle(String liveTitle) { this.liveTitle = liveTitle; }
    public String getLiveCover() { return liveCover; }
    public void setLiveCover(String liveCover) { this.liveCover = liveCover; }
    public String getRoomId() { return roomId; }
    public void setRoomId(String roomId) { this.roomId = roomId; }
    public String getRoomType() { return roomType; }
    public void setRoomType(String roomType) { this.roomType = roomType; }
}
