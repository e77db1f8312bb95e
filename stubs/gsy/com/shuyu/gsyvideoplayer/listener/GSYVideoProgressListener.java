// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): progress ticks of a playing player view.
package com.shuyu.gsyvideoplayer.listener;

public interface GSYVideoProgressListener {
    /** progress and secProgress in percent, currentPosition and duration in ms. */
    void onProgress(int progress, int secProgress, int currentPosition, int duration);
}
