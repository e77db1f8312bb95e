/*
 * Serializable command object made of a type string plus a DataBean of optional payload fields,
 * with plain getters and setters and no validation. Nothing in these classes ties a type value to
 * which DataBean fields are set. Because DataBean is nested by value, serializing a CommandModel
 * also serializes its DataBean and, when set, the CouponModel inside it, so each of those must be
 * serializable for writing to succeed.
 */
package com.example.config.model;

import java.io.Serializable;

/**
 * Both fields may be null; getData and getType return whatever was last set, or null if nothing
 * was.
 */
public class CommandModel implements Serializable {
    private String type;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public String getType() {
        return type;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Payload fields. The primitive ones (chatId, free, revenue, vipExpireTime, coins, giftId,
     * showSeconds) default to 0 or false, so an unset value cannot be told apart from an explicit
     * zero or false.
     */
    public static class DataBean implements Serializable {
        private String desc;
        private String bundleId;
        private String girlId;
        private String anotherId;
        private int chatId;
        private String callId;
        private String message;
        private String uri;
        private String phone;
        /**
         * Public with no accessors, and kept separate from the private message field that
         * getMessage and setMessage use.
         */
        public String msg;
        private String title;
        private CouponModel coupon;
        private boolean free;
        private String toastDesc;
        private String userType;
        private String userStreamId;
        private double revenue;
        private String ppTxId;
        private String ppPaymentId;
        private long vipExpireTime;
        private int coins;
        /**
         * giftId and showSeconds are also public with no accessors, so they are read and written
         * directly on the object.
         */
        public int giftId;
        public int showSeconds;

        public String getUri() {
            return uri;
        }

        public void setUri(String uri) {
            this.uri = uri;
        }

        public int getCoins() {
            return coins;
        }

        public void setCoins(int coins) {
            this.coins = coins;
        }

        public long getVipExpireTime() {
            return vipExpireTime;
        }

        public void setVipExpireTime(long vipExpireTime) {
            this.vipExpireTime = vipExpireTime;
        }

        public String getPpPaymentId() {
            return ppPaymentId;
        }

        public void setPpPaymentId(String ppPaymentId) {
            this.ppPaymentId = ppPaymentId;
        }

        public String getPpTxId() {
            return ppTxId;
        }

        public void setPpTxId(String ppTxId) {
            this.ppTxId = ppTxId;
        }

        public double getRevenue() {
            return revenue;
        }

        public void setRevenue(double revenue) {
            this.revenue = revenue;
        }

        public String getUserType() {
            return userType;
        }

        /**
         * The boolean field uses the is-prefixed getter form, so its accessor pair is isFree and
         * setFree.
         */
        public boolean isFree() {
            return free;
        }

        public void setFree(boolean free) {
            this.free = free;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

        public String getToastDesc() {
            return toastDesc;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setToastDesc(String toastDesc) {
            this.toastDesc = toastDesc;
        }

        public CouponModel getCoupon() {
            return coupon;
        }

        public void setCoupon(CouponModel coupon) {
            this.coupon = coupon;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getBundleId() {
            return bundleId;
        }

        public String getGirlId() {
            return girlId;
        }

        public String getAnotherId() {
            return anotherId;
        }

        public int getChatId() {
            return chatId;
        }

        public String getCallId() {
            return callId;
        }

        public String getMessage() {
            return message;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setBundleId(String bundleId) {
            this.bundleId = bundleId;
        }

        public void setGirlId(String girlId) {
            this.girlId = girlId;
        }

        public void setAnotherId(String anotherId) {
            this.anotherId = anotherId;
        }

        public void setChatId(int chatId) {
            this.chatId = chatId;
        }

        public void setCallId(String callId) {
            this.callId = callId;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
