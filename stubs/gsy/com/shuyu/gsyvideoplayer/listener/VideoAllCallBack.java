// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): the play events a player view reports.
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {
    /** Preparing has started (url, then the title among objects). */
    void onStartPrepared(String url, Object... objects);

    /** Prepared: playback starts. */
    void onPrepared(String url, Object... objects);

    /** Played to the end. */
    void onAutoComplete(String url, Object... objects);

    /** Stopped before the end (released, or another player took over). */
    void onComplete(String url, Object... objects);

    /** No URL to play. */
    void onPlayError(String url, Object... objects);
}
