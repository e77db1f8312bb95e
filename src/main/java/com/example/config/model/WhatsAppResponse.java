package com.example.config.model;

/** The answer to a WhatsApp unlock: code 0 with the number in data, else an error code. */
public class WhatsAppResponse extends CommonResponse {
    private String data;

    public WhatsAppResponse() { }

    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
}
