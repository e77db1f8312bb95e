package com.example.config.model.liveroom;

/** Bus payload of OPEN_LIVE_ROOM_ACTIVITY: the room to open and where the user came from. */
public class OpenLiveRoomBean {
    private final LiveRecommendItem liveRecommendItem;
    private final String inputChanncel;

    public OpenLiveRoomBean(LiveRecommendItem liveRecommendItem, String inputChanncel) {
        this.liveRecommendItem = liveRecommendItem;
        this.inputChanncel = inputChanncel;
    }

    public LiveRecommendItem getLiveRecommendItem() { return liveRecommendItem; }
    public String getInputChanncel() { return inputChanncel; }
}
