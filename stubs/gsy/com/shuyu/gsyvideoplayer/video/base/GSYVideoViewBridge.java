// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): the manager side a player view talks to.
package com.shuyu.gsyvideoplayer.video.base;

/** What a player view asks of its manager: the one player that plays through it, and its state. */
public interface GSYVideoViewBridge {
    GSYBaseVideoPlayer listener();

    /** Makes this player the one that plays through the manager; the one before it is stopped (null: none plays). */
    void setListener(GSYBaseVideoPlayer player);

    boolean isPlaying();

    void pause();

    void start();

    void releaseMediaPlayer();

    boolean isNeedMute();

    void setNeedMute(boolean needMute);
}
