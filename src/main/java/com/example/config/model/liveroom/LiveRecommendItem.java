package com.example.config.model.liveroom;

import java.io.Serializable;

/**
 * One live room as the server lists it: its room, its streamer and how the card shows it. Written
 * in Java so callers can use both the property form and the setter form (setRoomInfo(...)).
 */
public class LiveRecommendItem implements Serializable {

    /** The host of a live room. */
    public static class StreamerInfo implements Serializable {
        private String udid;
        private String nickname;
        private int hotNum;
        private int age;

        public String getUdid() { return udid; }
        public void setUdid(String udid) { this.udid = udid; }
        public String getNickname() { return nickname; }
        public void setNickname(String nickname) { this.nickname = nickname; }
        public int getHotNum() { return hotNum; }
        public void setHotNum(int hotNum) { this.hotNum = hotNum; }
        public int getAge() { return age; }
        public void setAge(int age) { this.age = age; }
    }

    private RoomInfo roomInfo;
    private StreamerInfo streamerInfo;
    private String liveCover;
    private String liveTitle;
    private int liveUserNum;
    private String liveStatus;
    private String livingDesc;
    private Boolean paidLive;

    public RoomInfo getRoomInfo() { return roomInfo; }
    public void setRoomInfo(RoomInfo roomInfo) { this.roomInfo = roomInfo; }
    public StreamerInfo getStreamerInfo() { return streamerInfo; }
    public void setStreamerInfo(StreamerInfo streamerInfo) { this.streamerInfo = streamerInfo; }
    public String getLiveCover() { return liveCover; }
    public void setLiveCover(String liveCover) { this.liveCover = liveCover; }
    public String getLiveTitle() { return liveTitle; }
    public void setLiveTitle(String liveTitle) { this.liveTitle = liveTitle; }
    public int getLiveUserNum() { return liveUserNum; }
    public void setLiveUserNum(int liveUserNum) { this.liveUserNum = liveUserNum; }
    public String getLiveStatus() { return liveStatus; }
    public void setLiveStatus(String liveStatus) { this.liveStatus = liveStatus; }
    public String getLivingDesc() { return livingDesc; }
    public void setLivingDesc(String livingDesc) { this.livingDesc = livingDesc; }
    public Boolean getPaidLive() { return paidLive; }
    public void setPaidLive(Boolean paidLive) { this.paidLive = paidLive; }
}
