package com.example.config.model;

import java.io.Serializable;

/** Plain answer of the server: a code (0 means success) and a message. */
public class CommonResponse implements Serializable {
    private int code;
    private String msg;

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
}
