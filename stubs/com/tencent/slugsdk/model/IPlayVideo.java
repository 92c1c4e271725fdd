// Stand-in for the video player engine's interface (a renderer that can't be had here; PlayVideo
// plays by the clock). Every listener call comes on the main thread.
package com.tencent.slugsdk.model;

import android.content.Context;
import android.view.View;

import java.util.List;

public interface IPlayVideo {

    interface OnPlayListener {
        void onPrepare();

        void onCompletion();

        void onSeekComplete();

        /** The video can't be played, e.g. 101 for a vid the engine doesn't have. */
        void onError(int code);

        void onNetInfoUpdate(List<String> definitions, String currentDefinition);

        /** 1 playing, 2 paused, 3 buffering. */
        void onPlayInfoUpdate(int state);

        void onVideoSizeChanged(int width, int height);
    }

    /** 1 names definitions "hd", "shd", "fhd" (shown 高清, 超清, 蓝光); any other mode 清晰, 高清, 超清. */
    void setMode(int mode);

    void init(Context context, int platform, String stdForm, String appKey);

    void createPlayVideo(Context context);

    View getView();

    void setPlayListener(OnPlayListener listener);

    void play(Context context, VideoParam param);

    void start();

    void pause();

    void seekTo(int positionMs);

    /** Never before headLenMs, the video's opening. */
    void seekTo(int headLenMs, int positionMs);

    void switchDefinition(String definition);

    void reset();

    void release();

    boolean isPlaying();

    long getCurrentPositionMs();

    long getDurationMs();
}
