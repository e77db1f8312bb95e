// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): the player view. No media and no surface:
// it keeps the URL and the play state, and on the main looper it reports preparing, prepared, a
// progress tick each second and completion to its callbacks. The length is the one the URL states
// (query parameter "duration", in seconds), else DEFAULT_DURATION_MS. One player at a time plays
// through a manager (getGSYVideoManager()); starting another stops it.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

import java.io.File;
import java.util.Map;

public class GSYBaseVideoPlayer extends FrameLayout {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    public static final long DEFAULT_DURATION_MS = 10_000L;
    public static final long PREPARE_DELAY_MS = 300L;
    private static final long TICK_MS = 1_000L;
    private static final int FULL_ID = View.generateViewId();
    private static final int SMALL_ID = View.generateViewId();

    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected String mUrl;
    protected String mTitle = "";
    protected boolean mCache;
    protected boolean mLooping;
    protected int mPlayPosition = -22;
    protected String mPlayTag = "";
    protected long mPosition;
    protected long mDuration;
    protected View mStartButton;
    protected boolean mChangePosition;
    protected boolean mChangeVolume;
    protected boolean mBrightness;
    protected AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener;
    protected VideoAllCallBack mVideoAllCallBack;
    protected GSYVideoProgressListener mGSYVideoProgressListener;
    /** The player this full-screen or small-window copy was made from. */
    protected GSYBaseVideoPlayer mOrigin;
    protected GSYBaseVideoPlayer mCopy;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable prepared = this::onPrepared;
    private final Runnable tick = this::onTick;

    public GSYBaseVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        onAudioFocusChangeListener = focusChange -> {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) onVideoPause();
        };
        if (getLayoutId() != 0) View.inflate(context, getLayoutId(), this);
        int startId = getResources().getIdentifier("start", "id", context.getPackageName());
        mStartButton = startId != 0 ? findViewById(startId) : null;
        if (mStartButton == null) {
            mStartButton = new View(context);
            addView(mStartButton, new LayoutParams(0, 0));
        }
        mStartButton.setOnClickListener(v -> {
            if (mCurrentState == CURRENT_STATE_PLAYING) onVideoPause();
            else if (mCurrentState == CURRENT_STATE_PAUSE) onVideoResume();
            else startPlayLogic();
        });
    }

    public int getLayoutId() {
        return 0;
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url;
        mCache = cacheWithPlay;
        mTitle = title == null ? "" : title;
        return true;
    }

    /**
     * cachePath and mapHeadData are ignored in this stub, unlike GSYVideoPlayer, which sends the
     * headers with its request and caches under cachePath.
     */
    public boolean setUpLazy(String url, boolean cacheWithPlay, File cachePath, Map<String, String> mapHeadData, String title) {
        return setUp(url, cacheWithPlay, title);
    }

    public void startPlayLogic() {
        handler.removeCallbacks(prepared);
        handler.removeCallbacks(tick);
        if (mUrl == null || mUrl.isEmpty()) {
            mCurrentState = CURRENT_STATE_ERROR;
            if (mVideoAllCallBack != null) mVideoAllCallBack.onPlayError(mUrl, mTitle, this);
            return;
        }
        getGSYVideoManager().setListener(this);
        mPosition = 0;
        mDuration = statedDuration(mUrl);
        mCurrentState = CURRENT_STATE_PREPAREING;
        if (mVideoAllCallBack != null) mVideoAllCallBack.onStartPrepared(mUrl, mTitle, this);
        handler.postDelayed(prepared, PREPARE_DELAY_MS);
    }

    private static long statedDuration(String url) {
        try {
            String seconds = Uri.parse(url).getQueryParameter("duration");
            if (seconds != null) return (long) (Double.parseDouble(seconds) * 1000);
        } catch (RuntimeException ignored) {
            // not a hierarchical URL or no number: the fixed length
        }
        return DEFAULT_DURATION_MS;
    }

    private void onPrepared() {
        if (mCurrentState != CURRENT_STATE_PREPAREING) return;
        mCurrentState = CURRENT_STATE_PLAYING;
        if (mVideoAllCallBack != null) mVideoAllCallBack.onPrepared(mUrl, mTitle, this);
        handler.postDelayed(tick, Math.min(TICK_MS, mDuration));
    }

    private void onTick() {
        if (mCurrentState != CURRENT_STATE_PLAYING) return;
        mPosition = Math.min(mDuration, mPosition + TICK_MS);
        if (mGSYVideoProgressListener != null) {
            int percent = mDuration == 0 ? 100 : (int) (mPosition * 100 / mDuration);
            mGSYVideoProgressListener.onProgress(percent, percent, (int) mPosition, (int) mDuration);
        }
        if (mPosition < mDuration) {
            handler.postDelayed(tick, Math.min(TICK_MS, mDuration - mPosition));
        } else if (mLooping) {
            mPosition = 0;
            handler.postDelayed(tick, Math.min(TICK_MS, mDuration));
        } else {
            mCurrentState = CURRENT_STATE_AUTO_COMPLETE;
            if (getGSYVideoManager().listener() == this) getGSYVideoManager().setListener(null);
            if (mVideoAllCallBack != null) mVideoAllCallBack.onAutoComplete(mUrl, mTitle, this);
        }
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PREPAREING) {
            handler.removeCallbacks(tick);
            handler.removeCallbacks(prepared);
            mCurrentState = CURRENT_STATE_PAUSE;
        }
    }

    public void onVideoResume() {
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            getGSYVideoManager().setListener(this);
            mCurrentState = CURRENT_STATE_PLAYING;
            handler.postDelayed(tick, Math.min(TICK_MS, Math.max(1, mDuration - mPosition)));
        }
    }

    /** Stopped from outside (released, or another player took the manager). */
    public void onCompletion() {
        handler.removeCallbacks(prepared);
        handler.removeCallbacks(tick);
        boolean wasOn = isInPlayingState();
        mCurrentState = CURRENT_STATE_NORMAL;
        mPosition = 0;
        if (wasOn && mVideoAllCallBack != null) mVideoAllCallBack.onComplete(mUrl, mTitle, this);
    }

    public void release() {
        if (getGSYVideoManager().listener() == this) releaseVideos();
        else onCompletion();
    }

    protected void releaseVideos() {
        GSYVideoManager.releaseAllVideos();
    }

    protected GSYVideoViewBridge getGSYVideoManager() {
        return GSYVideoManager.instance();
    }

    public boolean isInPlayingState() {
        return mCurrentState == CURRENT_STATE_PREPAREING || mCurrentState == CURRENT_STATE_PLAYING
                || mCurrentState == CURRENT_STATE_PAUSE;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public int getCurrentPositionWhenPlaying() {
        return (int) mPosition;
    }

    public int getDuration() {
        return (int) mDuration;
    }

    public String getUrl() {
        return mUrl;
    }

    /** The full-screen or small-window copy while one shows, else this player. */
    public GSYBaseVideoPlayer getCurrentPlayer() {
        return mCopy != null ? mCopy : this;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        mVideoAllCallBack = callBack;
    }

    public void setGSYVideoProgressListener(GSYVideoProgressListener listener) {
        mGSYVideoProgressListener = listener;
    }

    public String getPlayTag() {
        return mPlayTag;
    }

    public void setPlayTag(String playTag) {
        mPlayTag = playTag;
    }

    public int getPlayPosition() {
        return mPlayPosition;
    }

    public void setPlayPosition(int playPosition) {
        mPlayPosition = playPosition;
    }

    public boolean isLooping() {
        return mLooping;
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    public int getFullId() {
        return FULL_ID;
    }

    public int getSmallId() {
        return SMALL_ID;
    }

    /**
     * actionBar and statusBar are ignored in this stub, unlike GSYVideoPlayer, which hides the
     * action bar and status bar while full screen when they are true.
     */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        return showCopy(context, getFullId(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public GSYBaseVideoPlayer showSmallVideo(Point size, boolean actionBar, boolean statusBar) {
        return showCopy(getContext(), getSmallId(), size.x, size.y);
    }

    /** Takes this player's URL, state and position over into a copy shown over the activity. */
    private GSYBaseVideoPlayer showCopy(Context context, int id, int width, int height) {
        ViewGroup content = contentOf(context);
        try {
            GSYBaseVideoPlayer copy = getClass().getConstructor(Context.class).newInstance(context);
            copy.setId(id);
            copy.setUp(mUrl, mCache, mTitle);
            copy.mPlayTag = mPlayTag;
            copy.mPlayPosition = mPlayPosition;
            copy.mLooping = mLooping;
            copy.mVideoAllCallBack = mVideoAllCallBack;
            copy.mGSYVideoProgressListener = mGSYVideoProgressListener;
            copy.mOrigin = this;
            handOver(this, copy);
            mCopy = copy;
            if (content != null) content.addView(copy, new ViewGroup.LayoutParams(width, height));
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes a full-screen copy; its state goes back to the player it came from. */
    public boolean backFromFull(Context context) {
        ViewGroup content = contentOf(context);
        View full = content == null ? null : content.findViewById(getFullId());
        if (!(full instanceof GSYBaseVideoPlayer)) return false;
        ((GSYBaseVideoPlayer) full).onBackFullscreen();
        return true;
    }

    /** On a full-screen or small-window copy: removes it and hands its state back. */
    public void onBackFullscreen() {
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        if (mOrigin != null) {
            handOver(this, mOrigin);
            mOrigin.mCopy = null;
        }
    }

    private static void handOver(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        int state = from.mCurrentState;
        long position = from.mPosition;
        long duration = from.mDuration;
        boolean managed = from.getGSYVideoManager().listener() == from;
        from.handler.removeCallbacks(from.prepared);
        from.handler.removeCallbacks(from.tick);
        from.mCurrentState = CURRENT_STATE_NORMAL;
        to.mPosition = position;
        to.mDuration = duration;
        to.mCurrentState = state;
        if (managed) {
            from.getGSYVideoManager().setListener(null);
            to.getGSYVideoManager().setListener(to);
        }
        if (state == CURRENT_STATE_PREPAREING) to.handler.postDelayed(to.prepared, PREPARE_DELAY_MS);
        if (state == CURRENT_STATE_PLAYING) to.handler.postDelayed(to.tick, TICK_MS);
    }

    private static ViewGroup contentOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? ((Activity) context).findViewById(android.R.id.content) : null;
    }

    /** A mainly horizontal move seeks, a vertical one changes the volume. */
    protected void touchSurfaceMoveFullLogic(float absDeltaX, float absDeltaY) {
        // This stub never chooses brightness. In GSYVideoPlayer, a vertical move that starts on
        // the left half of the screen changes the brightness instead of the volume.
        float threshold = 80f;
        if (absDeltaX > threshold || absDeltaY > threshold) {
            mChangePosition = absDeltaX >= threshold;
            mChangeVolume = !mChangePosition;
            mBrightness = false;
        }
    }
}
