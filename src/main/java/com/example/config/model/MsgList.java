/*
 * Parsed form of the conversation list. Each row adds to the last message its chat id, time, type,
 * translation and sender uid, plus the girl on the other side as a nested User. Only the list
 * getter guards against null; every other field is read as sent.
 */
package com.example.config.model;

import java.io.Serializable;
import java.util.ArrayList;

/** The user's conversations: one row per girl, with the last message and the unread count. */
public class MsgList implements Serializable {
    /**
     * Starts empty so an answer without itemList still yields a list; a parser that writes null
     * here is caught by the getter.
     */
    private ArrayList<ItemList> itemList = new ArrayList<>();

    /**
     * A null field gives a new empty list that is not stored, so items added to it are lost; add
     * rows through setItemList instead.
     */
    public ArrayList<ItemList> getItemList() { return itemList == null ? new ArrayList<>() : itemList; }
    public void setItemList(ArrayList<ItemList> itemList) { this.itemList = itemList; }

    public static class ItemList implements Serializable {
        private int chatId;
        private long sendTime;
        private String type;
        private String content;
        private String translateStr;
        private String lastMsgFromUid;
        /**
         * Count as sent by the server; nothing in this class resets it when the chat is opened.
         */
        private int unreadNum;
        private User user;

        public int getChatId() { return chatId; }
        public void setChatId(int chatId) { this.chatId = chatId; }
        public long getSendTime() { return sendTime; }
        public void setSendTime(long sendTime) { this.sendTime = sendTime; }
        public String getType() { return type; }
        public void setType(String type) { this.type = type; }
        public String getContent() { return content; }
        public void setContent(String content) { this.content = content; }
        public String getTranslateStr() { return translateStr; }
        public void setTranslateStr(String translateStr) { this.translateStr = translateStr; }
        public String getLastMsgFromUid() { return lastMsgFromUid; }
        public void setLastMsgFromUid(String lastMsgFromUid) { this.lastMsgFromUid = lastMsgFromUid; }
        public int getUnreadNum() { return unreadNum; }
        public void setUnreadNum(int unreadNum) { this.unreadNum = unreadNum; }
        public User getUser() { return user; }
        public void setUser(User user) { this.user = user; }
    }

    /** The girl on the other side of a conversation. */
    public static class User implements Serializable {
        /**
         * Both an id and a udid are kept; neither getter falls back to the other.
         */
        private String id;
        private String udid;
        private String nickname;
        private String avatar;
        /**
         * Uses the same AvatarBean type as Girl, so avatar entries can move between the two
         * classes unchanged.
         */
        private ArrayList<Girl.AvatarBean> avatarList;
        private int age;
        private String description;
        private String type;
        private String gender;
        private String locale;
        /**
         * Has no setter, so only a parser that writes fields directly fills it; when the answer
         * omits it, isvAccount returns null and unboxing that throws.
         */
        private Boolean vAccount;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getUdid() { return udid; }
        public void setUdid(String udid) { this.udid = udid; }
        public String getNickname() { return nickname; }
        public void setNickname(String nickname) { this.nickname = nickname; }
        public String getAvatar() { return avatar; }
        public void setAvatar(String avatar) { this.avatar = avatar; }
        public ArrayList<Girl.AvatarBean> getAvatarList() { return avatarList; }
        public void setAvatarList(ArrayList<Girl.AvatarBean> avatarList) { this.avatarList = avatarList; }
        public int getAge() { return age; }
        public void setAge(int age) { this.age = age; }
        public String getDescription() { return description; }
        public void setDescription(String description) { this.description = description; }
        public String getType() { return type; }
        public void setType(String type) { this.type = type; }
        public String getGender() { return gender; }
        public void setGender(String gender) { this.gender = gender; }
        public String getLocale() { return locale; }
        public void setLocale(String locale) { this.locale = locale; }
        /** True for the service (feedback) account. */
        public Boolean isvAccount() { return vAccount; }
    }
}
