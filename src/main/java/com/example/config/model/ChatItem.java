package com.example.config.model;

import java.io.Serializable;

/**
 * One chat message, stored in table "CHAT_ITEM" by ChatItemDao and parsed by Gson from the
 * server's history and send replies. The field order follows the column order in ChatItemDao.
 * Passed between screens as a Serializable extra, so contentModel must stay Serializable too.
 */
public class ChatItem implements Serializable, Comparable<ChatItem> {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long contentId;
    private int chatId;
    private Long index;
    private String fromId;
    private String dbAuthorId;
    private String toId;
    private String content;
    private String local_key;
    private String localPath;
    private String translateStr;
    private String localCoverContentUri;
    private String localCoverPath;
    private boolean switchStatus;
    private String localContentUri;
    private int remainingMsgNum;
    private String reason;
    private boolean showAlert;
    private String tips;
    private String msgType;
    private long sendTime;
    private boolean latestMsg;
    private boolean read;

    /**
     * The joined CHAT_CONTENT_MODEL row. Set by the deep queries and by callers that build a
     * message; when it is unset, getContentModel loads it by contentId through the session.
     */
    private ChatContentModel contentModel;

    /**
     * The contentId that contentModel belongs to. Transient, like the session, so neither Gson
     * nor Java serialization writes it.
     */
    private transient Long contentModel__resolvedKey;

    /** Set by ChatItemDao when the entity is loaded or inserted; null for a detached item. */
    private transient DaoSession daoSession;

    public ChatItem() {
    }

    /** Used by ChatItemDao.readEntity; the arguments follow the column order. */
    public ChatItem(Long id, Long contentId, int chatId, Long index, String fromId, String dbAuthorId,
            String toId, String content, String local_key, String localPath, String translateStr,
            String localCoverContentUri, String localCoverPath, boolean switchStatus,
            String localContentUri, int remainingMsgNum, String reason, boolean showAlert, String tips,
            String msgType, long sendTime, boolean latestMsg, boolean read) {
        this.id = id;
        this.contentId = contentId;
        this.chatId = chatId;
        this.index = index;
        this.fromId = fromId;
        this.dbAuthorId = dbAuthorId;
        this.toId = toId;
        this.content = content;
        this.local_key = local_key;
        this.localPath = localPath;
        this.translateStr = translateStr;
        this.localCoverContentUri = localCoverContentUri;
        this.localCoverPath = localCoverPath;
        this.switchStatus = switchStatus;
        this.localContentUri = localContentUri;
        this.remainingMsgNum = remainingMsgNum;
        this.reason = reason;
        this.showAlert = showAlert;
        this.tips = tips;
        this.msgType = msgType;
        this.sendTime = sendTime;
        this.latestMsg = latestMsg;
        this.read = read;
    }

    /** Called by ChatItemDao.attachEntity. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getContentId() {
        return contentId;
    }

    public void setContentId(Long contentId) {
        this.contentId = contentId;
    }

    public int getChatId() {
        return chatId;
    }

    public void setChatId(int chatId) {
        this.chatId = chatId;
    }

    public Long getIndex() {
        return index;
    }

    public void setIndex(Long index) {
        this.index = index;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getDbAuthorId() {
        return dbAuthorId;
    }

    public void setDbAuthorId(String dbAuthorId) {
        this.dbAuthorId = dbAuthorId;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLocal_key() {
        return local_key;
    }

    public void setLocal_key(String local_key) {
        this.local_key = local_key;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getTranslateStr() {
        return translateStr;
    }

    public void setTranslateStr(String translateStr) {
        this.translateStr = translateStr;
    }

    public String getLocalCoverContentUri() {
        return localCoverContentUri;
    }

    public void setLocalCoverContentUri(String localCoverContentUri) {
        this.localCoverContentUri = localCoverContentUri;
    }

    public String getLocalCoverPath() {
        return localCoverPath;
    }

    public void setLocalCoverPath(String localCoverPath) {
        this.localCoverPath = localCoverPath;
    }

    public boolean getSwitchStatus() {
        return switchStatus;
    }

    public void setSwitchStatus(boolean switchStatus) {
        this.switchStatus = switchStatus;
    }

    public String getLocalContentUri() {
        return localContentUri;
    }

    public void setLocalContentUri(String localContentUri) {
        this.localContentUri = localContentUri;
    }

    public int getRemainingMsgNum() {
        return remainingMsgNum;
    }

    public void setRemainingMsgNum(int remainingMsgNum) {
        this.remainingMsgNum = remainingMsgNum;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public boolean getShowAlert() {
        return showAlert;
    }

    public void setShowAlert(boolean showAlert) {
        this.showAlert = showAlert;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public boolean getLatestMsg() {
        return latestMsg;
    }

    public void setLatestMsg(boolean latestMsg) {
        this.latestMsg = latestMsg;
    }

    public boolean getRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    /**
     * Returns the content model. An attached item whose contentId changed since the model was
     * set loads it from CHAT_CONTENT_MODEL; a detached item returns what was set, or null.
     */
    public ChatContentModel getContentModel() {
        Long key = this.contentId;
        DaoSession session = this.daoSession;
        if (session != null && key != null && !key.equals(contentModel__resolvedKey)) {
            ChatContentModel loaded = session.getChatContentModelDao().load(key);
            synchronized (this) {
                contentModel = loaded;
                contentModel__resolvedKey = key;
            }
        }
        return contentModel;
    }

    /** Also sets contentId to the model's id, so the item points at the model's row when saved. */
    public void setContentModel(ChatContentModel contentModel) {
        synchronized (this) {
            this.contentModel = contentModel;
            contentId = contentModel == null ? null : contentModel.getId();
            contentModel__resolvedKey = contentId;
        }
    }

    /**
     * Orders by sendTime, then by id (items without an id first), so a sorted list runs from the
     * oldest message to the newest.
     */
    @Override
    public int compareTo(ChatItem other) {
        int byTime = Long.compare(sendTime, other.sendTime);
        if (byTime != 0) {
            return byTime;
        }
        if (id == null) {
            return other.id == null ? 0 : -1;
        }
        return other.id == null ? 1 : id.compareTo(other.id);
    }

    /**
     * Two items with the same server id are the same message, whichever object holds it; this is
     * what lets the presenters drop messages already shown. An item without an id equals only
     * itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChatItem)) {
            return false;
        }
        ChatItem other = (ChatItem) o;
        return id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }
}
