package com.example.config.model;

import java.io.Serializable;

/**
 * The body of a chat message. Callers turn it into the JSON held in ChatItem.content and parse it
 * back with Gson; the deep queries of ChatItemDao also load it from table "CHAT_CONTENT_MODEL".
 * Serializable because a ChatItem holding it is passed as a Serializable extra.
 */
public class ChatContentModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Row id; null until the model is stored, and then left out of the JSON by Gson. */
    private Long id;
    /** "text", "image", "like" ... */
    private String type;
    private String text;
    private String imageUrl;
    private String translateStr;
    /** The price in coins of unlocking a photo or a WhatsApp number. */
    private int coins;
    private String playUrl;

    public ChatContentModel() {
    }

    /** Used by ChatContentModelDao.readEntity; the arguments follow the column order. */
    public ChatContentModel(Long id, String type, String text, String imageUrl, String translateStr,
            int coins, String playUrl) {
        this.id = id;
        this.type = type;
        this.text = text;
        this.imageUrl = imageUrl;
        this.translateStr = translateStr;
        this.coins = coins;
        this.playUrl = playUrl;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTranslateStr() {
        return translateStr;
    }

    public void setTranslateStr(String translateStr) {
        this.translateStr = translateStr;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }
}
