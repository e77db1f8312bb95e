/*
 * Holds one live room of a recommend list as a mutable Serializable bean. The room and its
 * streamer are nested objects, and the title, cover, audience count and status text sit beside
 * them, each behind a getter and setter.
 */
package com.example.config.model.liveroom;

import java.io.Serializable;

/** A live room in a recommend list (party list, live-end recommendations). */
public class LiveRecommendItem implements Serializable {
    /**
     * This is the liveroom RoomInfo, whose roomId is an int, not the String-keyed room of
     * VideoCallBean.
     */
    private RoomInfo roomInfo;
    private UserInfo streamerInfo;
    private String liveTitle;
    private String liveCover;
    /**
     * A primitive, so an unset count reads 0.
     */
    private int liveUserNum;
    private String liveStatus;
    private String livingDesc;
    /**
     * Boxed, so it is null when never set. Check it before unboxing into a boolean, which would
     * throw NullPointerException.
     */
    private Boolean paidLive;

    public RoomInfo getRoomInfo() { return roomInfo; }
    public void setRoomInfo(RoomInfo roomInfo) { this.roomInfo = roomInfo; }
    public UserInfo getStreamerInfo() { return streamerInfo; }
    public void setStreamerInfo(UserInfo streamerInfo) { this.streamerInfo = streamerInfo; }
    public String getLiveTitle() { return liveTitle; }
    public void setLiveTitle(String liveTitle) { this.liveTitle = liveTitle; }
    public String getLiveCover() { return liveCover; }
    public void setLiveCover(String liveCover) { this.liveCover = liveCover; }
    public int getLiveUserNum() { return liveUserNum; }
    public void setLiveUserNum(int liveUserNum) { this.liveUserNum = liveUserNum; }
    public String getLiveStatus() { return liveStatus; }
    public void setLiveStatus(String liveStatus) { this.liveStatus = liveStatus; }
    public String getLivingDesc() { return livingDesc; }
    public void setLivingDesc(String livingDesc) { this.livingDesc = livingDesc; }
    public Boolean getPaidLive() { return paidLive; }
    public void setPaidLive(Boolean paidLive) { this.paidLive = paidLive; }
}
