// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): a manager that plays one player view at a
// time. No media: the player view itself keeps the play state and the clock.
package com.shuyu.gsyvideoplayer;

import android.content.Context;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;

public class GSYVideoBaseManager implements GSYVideoViewBridge {
    protected Context context;
    protected GSYBaseVideoPlayer listener;
    protected boolean needMute = false;

    public void initContext(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public GSYBaseVideoPlayer listener() {
        return listener;
    }

    @Override
    public void setListener(GSYBaseVideoPlayer player) {
        GSYBaseVideoPlayer old = listener;
        listener = player;
        // In GSYVideoPlayer the player view calls onCompletion on the previous listener itself
        // before it takes over; here setListener does it.
        if (old != null && player != null && old != player) {
            old.onCompletion();
        }
    }

    @Override
    public boolean isPlaying() {
        return listener != null && listener.getCurrentState() == GSYBaseVideoPlayer.CURRENT_STATE_PLAYING;
    }

    @Override
    public void pause() {
        if (listener != null) listener.onVideoPause();
    }

    @Override
    public void start() {
        if (listener != null) listener.onVideoResume();
    }

    public void resume() {
        start();
    }

    @Override
    public void releaseMediaPlayer() {
        GSYBaseVideoPlayer old = listener;
        listener = null;
        if (old != null) old.onCompletion();
    }

    @Override
    public boolean isNeedMute() {
        return needMute;
    }

    @Override
    public void setNeedMute(boolean needMute) {
        this.needMute = needMute;
    }
}
