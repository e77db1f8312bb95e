/*
 * Carries the server's answer to a call request as one mutable bean, with a getter and setter per
 * field and two nested beans for the room to join and the recorded video. Because it is
 * Serializable, the whole answer, nested beans included, can be written out as one object, but
 * only if every non-null object it references is Serializable too. Primitive fields keep their
 * initial values when nothing sets them, so 0 or false can mean either a real zero or an absent
 * value. coins alone uses -1 to tell the two apart.
 */
package com.example.config.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The server's answer to a call request (getVideoCallGirl): what kind of call it is
 * (videoCallType: "busy", "payVideo", "10s", "freeVideo", "payZego", "freeZego", "subZego",
 * "blurVideo", "realZego"), the room to join, the prices and timings, and the girl's profile.
 */
public class VideoCallBean implements Serializable {
    private int code = 0;
    private String msg;
    /** The user's coins after the request; -1 when the server did not say. */
    private int coins = -1;
    private int coinsPerMin = 0;
    /**
     * freeMatch and remainTimes are set separately. With freeMatch true and remainTimes 0, this
     * match is free and no free matches are left after it.
     */
    private boolean freeMatch = false;
    /** Free online matches left after this one. */
    private int remainTimes = 0;
    /**
     * Plain text, not an enum, so an unknown type is stored as it arrives, and null means none was
     * set.
     */
    private String videoCallType;
    private String userType;
    private String girlId;
    private String nickname;
    private String avatar;
    /**
     * Separate from the single avatar field, and nothing here keeps the two in step, so either may
     * be set without the other.
     */
    private ArrayList<Girl.AvatarBean> avatarList;
    private int age = 0;
    private String locale;
    private String gender;
    private String desc;
    /**
     * Null until set. This is the nested VideoCallBean.RoomInfo, not the liveroom one.
     */
    private RoomInfo roomInfo;
    private VideoBean video;
    private List<GameOptionEntity> spinOptionList;
    /**
     * Boxed, unlike the other show flags, so it has a third state, null, when never set. Unboxing
     * a null into boolean throws NullPointerException, so callers check for null first.
     */
    private Boolean showAppMsg;
    /**
     * showWhatsapp and showBlurScreen are primitives, so a missing value reads false, never null.
     */
    private boolean showWhatsapp = false;
    private boolean showBlurScreen = false;
    private String busyDesc;
    /**
     * The lists are null, not empty, until set. The getters hand out the same list object, so
     * changes made through it show up in the bean.
     */
    private List<Girl> busyGirlList;
    private List<String> activeChatMsgList;
    /** Seconds of a recorded video played before the connect step. */
    private int playSec = 0;
    /**
     * Like the other *Sec fields, connectSec and blurSec stay 0 when never set.
     */
    private int connectSec = 0;
    private int blurSec = 0;
    /** Free seconds left in this call. */
    private int remainSec = 0;
    /** Seconds after the start during which hanging up is refused with banHungUpDesc. */
    private int banHungUpSec = 0;
    private String banHungUpDesc;
    private String blurBtnDesc;
    private String callStartAlertMsg;
    private String alertUserDesc;

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    /**
     * Returns -1 for a bean whose coins were never set, so check for -1 before showing or
     * comparing a balance.
     */
    public int getCoins() { return coins; }
    public void setCoins(int coins) { this.coins = coins; }
    public int getCoinsPerMin() { return coinsPerMin; }
    public void setCoinsPerMin(int coinsPerMin) { this.coinsPerMin = coinsPerMin; }
    public boolean getFreeMatch() { return freeMatch; }
    public void setFreeMatch(boolean freeMatch) { this.freeMatch = freeMatch; }
    public int getRemainTimes() { return remainTimes; }
    public void setRemainTimes(int remainTimes) { this.remainTimes = remainTimes; }
    public String getVideoCallType() { return videoCallType; }
    public void setVideoCallType(String videoCallType) { this.videoCallType = videoCallType; }
    public String getUserType() { return userType; }
    public void setUserType(String userType) { this.userType = userType; }
    public String getGirlId() { return girlId; }
    public void setGirlId(String girlId) { this.girlId = girlId; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public ArrayList<Girl.AvatarBean> getAvatarList() { return avatarList; }
    public void setAvatarList(ArrayList<Girl.AvatarBean> avatarList) { this.avatarList = avatarList; }
    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
    public String getLocale() { return locale; }
    public void setLocale(String locale) { this.locale = locale; }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public RoomInfo getRoomInfo() { return roomInfo; }
    public void setRoomInfo(RoomInfo roomInfo) { this.roomInfo = roomInfo; }
    public VideoBean getVideo() { return video; }
    public void setVideo(VideoBean video) { this.video = video; }
    public List<GameOptionEntity> getSpinOptionList() { return spinOptionList; }
    public void setSpinOptionList(List<GameOptionEntity> spinOptionList) { this.spinOptionList = spinOptionList; }
    public Boolean getShowAppMsg() { return showAppMsg; }
    public void setShowAppMsg(Boolean showAppMsg) { this.showAppMsg = showAppMsg; }
    public boolean getShowWhatsapp() { return showWhatsapp; }
    public void setShowWhatsapp(boolean showWhatsapp) { this.showWhatsapp = showWhatsapp; }
    public boolean getShowBlurScreen() { return showBlurScreen; }
    public void setShowBlurScreen(boolean showBlurScreen) { this.showBlurScreen = showBlurScreen; }
    public String getBusyDesc() { return busyDesc; }
    public void setBusyDesc(String busyDesc) { this.busyDesc = busyDesc; }
    public List<Girl> getBusyGirlList() { return busyGirlList; }
    public void setBusyGirlList(List<Girl> busyGirlList) { this.busyGirlList = busyGirlList; }
    public List<String> getActiveChatMsgList() { return activeChatMsgList; }
    public void setActiveChatMsgList(List<String> activeChatMsgList) { this.activeChatMsgList = activeChatMsgList; }
    public int getPlaySec() { return playSec; }
    public void setPlaySec(int playSec) { this.playSec = playSec; }
    public int getConnectSec() { return connectSec; }
    public void setConnectSec(int connectSec) { this.connectSec = connectSec; }
    public int getBlurSec() { return blurSec; }
    public void setBlurSec(int blurSec) { this.blurSec = blurSec; }
    public int getRemainSec() { return remainSec; }
    public void setRemainSec(int remainSec) { this.remainSec = remainSec; }
    public int getBanHungUpSec() { return banHungUpSec; }
    public void setBanHungUpSec(int banHungUpSec) { this.banHungUpSec = banHungUpSec; }
    public String getBanHungUpDesc() { return banHungUpDesc; }
    public void setBanHungUpDesc(String banHungUpDesc) { this.banHungUpDesc = banHungUpDesc; }
    public String getBlurBtnDesc() { return blurBtnDesc; }
    public void setBlurBtnDesc(String blurBtnDesc) { this.blurBtnDesc = blurBtnDesc; }
    public String getCallStartAlertMsg() { return callStartAlertMsg; }
    public void setCallStartAlertMsg(String callStartAlertMsg) { this.callStartAlertMsg = callStartAlertMsg; }
    public String getAlertUserDesc() { return alertUserDesc; }
    public void setAlertUserDesc(String alertUserDesc) { this.alertUserDesc = alertUserDesc; }

    /** The call's room: the room id, the user's stream, her stream (hisStreamId) and the call id. */
    public static class RoomInfo implements Serializable {
        /**
         * roomId is a String here, while liveroom.RoomInfo has an int roomId, so the two classes
         * cannot stand in for each other.
         */
        private String roomId;
        private String callId;
        private String streamId;
        private String hisStreamId;
        public String getRoomId() { return roomId; }
        public void setRoomId(String roomId) { this.roomId = roomId; }
        public String getCallId() { return callId; }
        public void setCallId(String callId) { this.callId = callId; }
        public String getStreamId() { return streamId; }
        public void setStreamId(String streamId) { this.streamId = streamId; }
        public String getHisStreamId() { return hisStreamId; }
        public void setHisStreamId(String hisStreamId) { this.hisStreamId = hisStreamId; }
    }

    /** The recorded video of a video-type call. */
    public static class VideoBean implements Serializable {
        /**
         * A primitive long, so an unset id reads as 0.
         */
        private long id;
        /**
         * Null until set, and a present list may still be empty, so reading index 0 needs a size
         * check. The same holds for coverList.
         */
        private ArrayList<String> playUrlList;
        private ArrayList<String> coverList;
        private String link;
        public long getId() { return id; }
        public void setId(long id) { this.id = id; }
        public ArrayList<String> getPlayUrlList() { return playUrlList; }
        public void setPlayUrlList(ArrayList<String> playUrlList) { this.playUrlList = playUrlList; }
        public ArrayList<String> getCoverList() { return coverList; }
        public void setCoverList(ArrayList<String> coverList) { this.coverList = coverList; }
        public String getLink() { return link; }
        public void setLink(String link) { this.link = link; }
    }
}
