package com.example.config.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of a conversation's messages from the server (newest first), with the number of free
 * messages the user has left in it.
 */
public class HistoryListModel implements Serializable {
    private ArrayList<ChatItem> itemList = new ArrayList<>();
    private int remainingMsgNum;
    /** The conversation's newest message, for the chat list. */
    private ChatItem latestContent;

    public ArrayList<ChatItem> getItemList() { return itemList == null ? new ArrayList<>() : itemList; }
    public void setItemList(ArrayList<ChatItem> itemList) { this.itemList = itemList; }
    public int getRemainingMsgNum() { return remainingMsgNum; }
    public void setRemainingMsgNum(int remainingMsgNum) { this.remainingMsgNum = remainingMsgNum; }
    public ChatItem getLatestContent() { return latestContent; }
    public void setLatestContent(ChatItem latestContent) { this.latestContent = latestContent; }
}
