package com.example.config.model;

import java.io.Serializable;

/** Answer to a sent chat message: a code (0 means success), a message and the stored message. */
public class SendModel implements Serializable {
    private int code;
    private String msg;
    private ChatItem data;

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public ChatItem getData() { return data; }
    public void setData(ChatItem data) { this.data = data; }
}
