// Stand-in for the video player engine, a renderer that can't be had here. It plays by the clock:
// play() looks the vid up in videos.json beside this class (vid -> length in ms), reports buffering
// (3), then the definitions and onPrepare, or onError(101) for a vid it doesn't have (or without an
// app key); start() runs the clock (1 playing, 2 paused) until onCompletion, or starts over for a
// loopback request. The picture is a plain black view. Reports are posted to the main thread.
package com.tencent.slugsdk.model;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class PlayVideo implements IPlayVideo {
    private static final int BUFFERING_MS = 300;
    private static final String[] CODES = {"hd", "shd", "fhd"};
    private static final List<String> LABELS_MODE_1 = Arrays.asList("高清", "超清", "蓝光");
    private static final List<String> LABELS = Arrays.asList("清晰", "高清", "超清");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int mode;
    private String appKey;
    private View view;
    private OnPlayListener listener;
    private VideoParam param;
    private String definition;
    private long duration;
    private boolean prepared;
    private boolean playing;
    private long position;
    private long startedAt;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            if (param.loopback) {
                position = 0;
                startedAt = SystemClock.uptimeMillis();
                handler.postDelayed(this, duration);
                return;
            }
            position = duration;
            playing = false;
            if (listener != null) {
                listener.onCompletion();
            }
        }
    };

    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void init(Context context, int platform, String stdForm, String appKey) {
        this.appKey = appKey;
    }

    @Override
    public void createPlayVideo(Context context) {
        view = new View(context);
        view.setBackgroundColor(Color.BLACK);
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void setPlayListener(OnPlayListener listener) {
        this.listener = listener;
    }

    @Override
    public void play(Context context, final VideoParam param) {
        reset();
        this.param = param;
        report(3);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Long length = appKey == null || appKey.isEmpty() ? null : lookUp(param.vid);
                if (listener == null) {
                    return;
                }
                if (length == null) {
                    listener.onError(101);
                    return;
                }
                duration = length;
                prepared = true;
                definition = label(param.videoDefine, labels().get(labels().size() - 1));
                listener.onNetInfoUpdate(labels(), definition);
                listener.onPrepare();
            }
        }, BUFFERING_MS);
    }

    @Override
    public void start() {
        if (!prepared || playing) {
            return;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        handler.postDelayed(completion, duration - position);
        report(1);
    }

    @Override
    public void pause() {
        if (!playing) {
            return;
        }
        position = getCurrentPositionMs();
        playing = false;
        handler.removeCallbacks(completion);
        report(2);
    }

    @Override
    public void seekTo(int positionMs) {
        if (!prepared) {
            return;
        }
        position = Math.max(0, Math.min(positionMs, duration));
        if (playing) {
            startedAt = SystemClock.uptimeMillis();
            handler.removeCallbacks(completion);
            handler.postDelayed(completion, duration - position);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSeekComplete();
                }
            }
        });
    }

    @Override
    public void seekTo(int headLenMs, int positionMs) {
        seekTo(Math.max(headLenMs, positionMs));
    }

    @Override
    public void switchDefinition(String definition) {
        if (!prepared) {
            return;
        }
        this.definition = label(definition, this.definition);
        report(3);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNetInfoUpdate(labels(), PlayVideo.this.definition);
                    listener.onPlayInfoUpdate(playing ? 1 : 2);
                }
            }
        });
    }

    @Override
    public void reset() {
        handler.removeCallbacksAndMessages(null);
        prepared = false;
        playing = false;
        position = 0;
        duration = 0;
    }

    @Override
    public void release() {
        reset();
        listener = null;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public long getCurrentPositionMs() {
        if (!playing) {
            return position;
        }
        return Math.min(duration, position + SystemClock.uptimeMillis() - startedAt);
    }

    @Override
    public long getDurationMs() {
        return duration;
    }

    private List<String> labels() {
        return mode == 1 ? LABELS_MODE_1 : LABELS;
    }

    /** A definition asked for by code or label, as this mode labels it; otherwise fallback. */
    private String label(String asked, String fallback) {
        int i = Arrays.asList(CODES).indexOf(asked);
        if (i >= 0 && mode == 1) {
            return LABELS_MODE_1.get(i);
        }
        return labels().contains(asked) ? asked : fallback;
    }

    private void report(final int state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPlayInfoUpdate(state);
                }
            }
        });
    }

    private static Long lookUp(String vid) {
        try (InputStream in = PlayVideo.class.getResourceAsStream("videos.json")) {
            JSONObject videos = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return vid != null && videos.has(vid) ? videos.getLong(vid) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
