package com.example.config.model;

import com.facebook.ads.NativeAdsManager;

import java.io.Serializable;

/** A Facebook native ad slot: its placement and the manager that loads it. */
public class AdModel implements Serializable {
    private String placement;
    private transient NativeAdsManager adsManager;

    public String getPlacement() { return placement; }
    public void setPlacement(String placement) { this.placement = placement; }
    public NativeAdsManager getAdsManager() { return adsManager; }
    public void setAdsManager(NativeAdsManager adsManager) { this.adsManager = adsManager; }
}
