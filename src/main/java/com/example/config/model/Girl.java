/*
 * Carries one girl's data as parsed from server answers: profile text, avatars, video play urls,
 * voice greeting, call price, flags, and nested room and gift info, each behind a plain getter and
 * setter pair. Identity rests on authorId alone, because equals and hashCode both read only that
 * field. Hash sets, maps and list removals therefore treat two loads of one girl as the same
 * element, while all her other fields may differ. Nullable boxed fields keep an absent server
 * value apart from zero or false.
 */
package com.example.config.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A girl (author) as the server lists her. Written in Java so callers can use both the property
 * form (girl.showFree) and the setter form (girl.setShowFree(...)).
 */
public class Girl implements Serializable {

    /** One avatar picture of a girl. */
    public static class AvatarBean implements Serializable {
        private String url;

        public AvatarBean() { }
        public AvatarBean(String url) { this.url = url; }
        public AvatarBean(String url, int width, int height) { this.url = url; }

        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
    }

    /** One video of a girl: the urls it can be played from (first one first). */
    public static class ResourceBean implements Serializable {
        private ArrayList<String> playUrlList;

        public ArrayList<String> getPlayUrlList() { return playUrlList; }
        public void setPlayUrlList(ArrayList<String> playUrlList) { this.playUrlList = playUrlList; }
    }

    /**
     * The key of equals and hashCode; nothing else decides whether two records are the same girl.
     */
    private String authorId;
    private String udid;
    private String nickname;
    private String avatar;
    private int age;
    private String locale;
    private String gender;
    private String description;
    private String type;
    private ArrayList<AvatarBean> avatarList;
    /**
     * Boxed so a missing price stays null instead of reading as 0 coins; callers that unbox it to
     * int throw a NullPointerException when it is null.
     */
    private Integer coinsPerMin;
    private String whatsAppNum;
    private boolean unLockWhatsappNum;
    private boolean liked;
    private boolean locked;
    private boolean living;
    private long activeTime;
    private int likeCount;
    /**
     * Read through isBanner() and written through setBanner(), not the get/set pattern of the
     * other fields.
     */
    private boolean isBanner;
    private boolean showFree;
    /**
     * Boxed like paidLive below: null means the server sent no value, and unboxing that null
     * throws.
     */
    private Boolean showSelfRank;
    private int replyRate;
    private int level;
    private String girlOnlineStatus;
    private int followCount;
    private String label;
    private Boolean paidLive;
    private ArrayList<ResourceBean> resourceList;
    /**
     * Nested objects of other classes; null whenever the answer leaves them out.
     */
    private com.example.config.model.liveroom.RoomInfo roomInfo;
    private Voice voice;
    private com.example.config.model.gift.GiftInfo.GiftInfoBean giftInfo;

    /** Her voice greeting. */
    public static class Voice implements Serializable {
        private String voiceUrl;
        private long duration;
        public String getVoiceUrl() { return voiceUrl; }
        public void setVoiceUrl(String voiceUrl) { this.voiceUrl = voiceUrl; }
        public long getDuration() { return duration; }
        public void setDuration(long duration) { this.duration = duration; }
    }

    /**
     * Leaves every field at its default (null, 0 or false), so such a girl has no authorId and
     * getType reports "mock".
     */
    public Girl() { }

    /**
     * Sets only the id and name; an object built this way already takes part in authorId equality.
     */
    public Girl(String authorId, String nickname) {
        this.authorId = authorId;
        this.nickname = nickname;
    }

    /**
     * Fills the six basic profile fields; type, lists, prices and flags keep their defaults.
     */
    public Girl(String authorId, String avatar, String nickname, int age, String locale, String description) {
        this.authorId = authorId;
        this.avatar = avatar;
        this.nickname = nickname;
        this.age = age;
        this.locale = locale;
        this.description = description;
    }

    public String getAuthorId() { return authorId; }
    public void setAuthorId(String authorId) { this.authorId = authorId; }
    public String getUdid() { return udid; }
    public void setUdid(String udid) { this.udid = udid; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
    public String getLocale() { return locale; }
    public void setLocale(String locale) { this.locale = locale; }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    /** Her source type; a record without one is a "mock" girl, as the app's callers treat it. */
    public String getType() { return type == null ? "mock" : type; }
    /**
     * Passing null makes getType fall back to "mock" again.
     */
    public void setType(String type) { this.type = type; }
    public ArrayList<AvatarBean> getAvatarList() { return avatarList; }
    public void setAvatarList(ArrayList<AvatarBean> avatarList) { this.avatarList = avatarList; }
    public Integer getCoinsPerMin() { return coinsPerMin; }
    public void setCoinsPerMin(Integer coinsPerMin) { this.coinsPerMin = coinsPerMin; }
    public String getWhatsAppNum() { return whatsAppNum; }
    public void setWhatsAppNum(String whatsAppNum) { this.whatsAppNum = whatsAppNum; }
    public boolean getUnLockWhatsappNum() { return unLockWhatsappNum; }
    public void setUnLockWhatsappNum(boolean unLockWhatsappNum) { this.unLockWhatsappNum = unLockWhatsappNum; }
    public boolean getLiked() { return liked; }
    public void setLiked(boolean liked) { this.liked = liked; }
    public boolean getLocked() { return locked; }
    public void setLocked(boolean locked) { this.locked = locked; }
    public boolean getLiving() { return living; }
    public void setLiving(boolean living) { this.living = living; }
    public long getActiveTime() { return activeTime; }
    public void setActiveTime(long activeTime) { this.activeTime = activeTime; }
    public int getLikeCount() { return likeCount; }
    public void setLikeCount(int likeCount) { this.likeCount = likeCount; }
    public boolean isBanner() { return isBanner; }
    public void setBanner(boolean banner) { isBanner = banner; }
    public boolean getShowFree() { return showFree; }
    public void setShowFree(boolean showFree) { this.showFree = showFree; }
    public Boolean getShowSelfRank() { return showSelfRank; }
    public void setShowSelfRank(Boolean showSelfRank) { this.showSelfRank = showSelfRank; }
    public int getReplyRate() { return replyRate; }
    public void setReplyRate(int replyRate) { this.replyRate = replyRate; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public String getGirlOnlineStatus() { return girlOnlineStatus; }
    public void setGirlOnlineStatus(String girlOnlineStatus) { this.girlOnlineStatus = girlOnlineStatus; }
    public int getFollowCount() { return followCount; }
    public void setFollowCount(int followCount) { this.followCount = followCount; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public Boolean getPaidLive() { return paidLive; }
    public void setPaidLive(Boolean paidLive) { this.paidLive = paidLive; }
    public ArrayList<ResourceBean> getResourceList() { return resourceList; }
    public void setResourceList(ArrayList<ResourceBean> resourceList) { this.resourceList = resourceList; }
    public com.example.config.model.liveroom.RoomInfo getRoomInfo() { return roomInfo; }
    public void setRoomInfo(com.example.config.model.liveroom.RoomInfo roomInfo) { this.roomInfo = roomInfo; }
    public Voice getVoice() { return voice; }
    public void setVoice(Voice voice) { this.voice = voice; }
    public com.example.config.model.gift.GiftInfo.GiftInfoBean getGiftInfo() { return giftInfo; }
    public void setGiftInfo(com.example.config.model.gift.GiftInfo.GiftInfoBean giftInfo) { this.giftInfo = giftInfo; }

    /**
     * Two records with the same authorId are the same girl, whichever load made them; this is what
     * lets the likes-me merges (removeAll) drop the girls already held. A girl without an authorId
     * equals only herself.
     */
    @Override
    public boolean equals(Object o) {
        // Checked first so a girl compares equal to herself even when authorId is null, which the
        // last line would reject.
        if (this == o) {
            return true;
        }
        // Also rejects null, since instanceof is false for it; a subclass of Girl can still match
        // by authorId.
        if (!(o instanceof Girl)) {
            return false;
        }
        // Example: records with authorId "a1" and nicknames "Ann" and "Anna" are equal; a record
        // whose own authorId is null equals no other record, not even another with a null id.
        return authorId != null && authorId.equals(((Girl) o).authorId);
    }

    @Override
    public int hashCode() {
        // Equal girls share an authorId and so share this hash; without an id, the identity hash
        // matches equals, which then holds only for the same object. Setting or changing authorId
        // after a girl is put in a HashSet or HashMap changes her hash, so she can no longer be
        // found there.
        return authorId != null ? authorId.hashCode() : System.identityHashCode(this);
    }
}
