package com.example.config.model;

import java.io.Serializable;
import java.util.List;

/** The store's products: VIP, subscription VIP and coin SKUs. */
public class ChatProducts implements Serializable {
    private List<SkuModel> vip;
    private List<SkuModel> coins;
    private List<SkuModel> SUB_VIP;

    public List<SkuModel> getVip() { return vip; }
    public List<SkuModel> getCoins() { return coins; }
    public List<SkuModel> getSUB_VIP() { return SUB_VIP; }
}
