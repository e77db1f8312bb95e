// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): the app-wide manager that player views use
// unless they name their own.
package com.shuyu.gsyvideoplayer;

public class GSYVideoManager extends GSYVideoBaseManager {
    private static GSYVideoManager videoManager;

    public static synchronized GSYVideoManager instance() {
        if (videoManager == null) videoManager = new GSYVideoManager();
        return videoManager;
    }

    /** Stops the player that plays through the app-wide manager. */
    public static void releaseAllVideos() {
        instance().releaseMediaPlayer();
    }
}
