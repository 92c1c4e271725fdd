package com.tencent.slugsdk.shortvideo;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.slugsdk.shortvideo.bean.VideoInfo;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

import java.util.List;

/**
 * The page's short videos, full screen over it, one at a time in one ShortVideoPlayer: a swipe up
 * shows the next, a swipe down the one before, and the close button leaves them. The open one is
 * kept in shortVideoView, which the activity pauses on stop and starts again on restart.
 */
public class ShortVideoView extends FrameLayout {
    private static final String TAG = "ShortVideoView";
    private static final int ONE_SECOND = 1000;
    public static ShortVideoView shortVideoView;
    private List<VideoInfo> videoInfos;
    private int index;
    private ShortVideoPlayer player;
    private Handler handler = new Handler();
    private GestureDetector gestureDetector;

    private final Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            player.updateSeekProcess();
            handler.postDelayed(this, ONE_SECOND);
        }
    };

    public ShortVideoView(Activity activity, List<VideoInfo> videoInfos, int index) {
        super(activity);
        shortVideoView = this;
        this.videoInfos = videoInfos;
        this.index = index;
        setBackgroundColor(Color.BLACK);
        VideoInfo videoInfo = videoInfos.get(index);
        player = new ShortVideoPlayer(activity, videoInfo);
        videoInfo.shortVideoPlayer = player;
        // The only player here, so it plays as soon as it is prepared.
        player.mediaPrepared = true;
        addView(player, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        player.init(videoInfo.mode);
        player.showController();

        TextView closeButton = new TextView(activity);
        closeButton.setText("✕");
        closeButton.setTextColor(Color.WHITE);
        closeButton.setTextSize(20);
        int padding = SlugUtil.dp2px(activity, 12);
        closeButton.setPadding(padding, padding, padding, padding);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));

        gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityY) <= Math.abs(velocityX)) {
                    return false;
                }
                show(velocityY < 0 ? ShortVideoView.this.index + 1 : ShortVideoView.this.index - 1);
                return true;
            }
        });
        handler.postDelayed(seekRunnable, ONE_SECOND);
    }

    /**
     * Sees every touch for the swipes and keeps them all from the page below.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        super.dispatchTouchEvent(ev);
        return true;
    }

    private void show(int newIndex) {
        if (newIndex < 0 || newIndex >= videoInfos.size() || newIndex == index) {
            return;
        }
        SlugLog.i(TAG, "show video " + newIndex);
        videoInfos.get(index).shortVideoPlayer = null;
        index = newIndex;
        VideoInfo videoInfo = videoInfos.get(index);
        videoInfo.shortVideoPlayer = player;
        player.setClickPlaying();
        player.reload(videoInfo);
        player.showController();
    }

    public void sVideoPaused() {
        player.pause();
    }

    /**
     * Plays again unless the user had paused; a failed video is loaded again.
     */
    public void sVideoStart() {
        if (player.isClickPlaying()) {
            player.start(true);
        }
    }

    public void close() {
        handler.removeCallbacksAndMessages(null);
        player.destroy();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (shortVideoView == this) {
            shortVideoView = null;
        }
    }
}
