/*
 * Builds the player's control overlay in code and links it both ways: the player pushes its state
 * in through updatePlayStatus, setSeekTotalTime, setSeekCurrentTime and initDefine, and taps and
 * drags go out through the OnStatusListener given to setOnStatusListener. newInstance is the only
 * way to build one, and it sets the title and resets the state at once. The click handlers and the
 * push methods share the flags playing, tracking and danmuOpen. Those flags decide what a tap does
 * and whether a player update may move the seek bar. Without a listener the controls still change
 * their own labels but tell nobody.
 */
package com.tencent.slugsdk.shortvideo;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.slugsdk.shortvideo.bean.VideoInfo;
import com.tencent.slugsdk.util.SlugUtil;

import java.util.List;

/**
 * The player's controls, over the picture: the title, play/pause, the seek bar in seconds with
 * its times, the definition list, a comment (danmu) box with its send button, and the comment
 * switch. The bar shows from show() on; the spinner shows while the player buffers. The controls
 * tell the player through OnStatusListener.
 */
public class ShortVideoController extends FrameLayout {
    /**
     * Minutes then seconds, each padded to two digits: format(75) gives 01:15, and 6000 seconds
     * gives 100:00 because minutes are not capped.
     */
    private static final String TIME_FORMAT = "%02d:%02d";
    private OnStatusListener listener;
    private ProgressBar loading;
    private LinearLayout bar;
    private TextView titleView;
    private TextView playButton;
    private TextView currentTime;
    private TextView totalTime;
    private SeekBar seekBar;
    private TextView defineButton;
    private LinearLayout definePanel;
    private EditText commentEdit;
    private TextView danmuSwitch;
    /**
     * Follows the last status 1 or 2 given to updatePlayStatus (status 3 leaves it as it is), and
     * decides whether a tap on the play button pauses or plays.
     */
    private boolean playing;
    /**
     * True while the user drags the seek bar, so setSeekCurrentTime does not pull the thumb out
     * from under the finger.
     */
    private boolean tracking;
    /**
     * Starts open to match the switch's first label; each tap flips it and reports the new value.
     */
    private boolean danmuOpen = true;

    public interface OnStatusListener {
        /**
         * 0 when the definition list opens over the right side, 1 when it closes.
         */
        void onDefineChange(int index);

        void playClick();

        void pauseClick();

        /**
         * The position in seconds.
         */
        void seekTo(int pos);

        void switchDefinition(String str);

        void addDanmu(String content);

        void setDanmuSwitch(boolean isOpen);
    }

    private ShortVideoController(Context context) {
        super(context);
        loading = new ProgressBar(context);
        LayoutParams loadingParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(loading, loadingParams);

        bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.VERTICAL);
        // ARGB black at alpha 0x66, so the video shows through the bar.
        bar.setBackgroundColor(0x66000000);
        bar.setVisibility(GONE);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        titleView = newText(context, "");
        bar.addView(titleView);

        // newRow adds each row to bar itself, so bar must be built before any row, and rows stack
        // in the order they are made.
        LinearLayout playRow = newRow(context);
        playButton = newText(context, "播放");
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                // A pause updates the button at once with status 2, while a play waits for the
                // player to report status 1; with no listener a tap does nothing at all.
                if (playing) {
                    listener.pauseClick();
                    updatePlayStatus(2);
                } else {
                    listener.playClick();
                }
            }
        });
        playRow.addView(playButton);
        currentTime = newText(context, "00:00");
        playRow.addView(currentTime);
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags update the label here; the player's own moves go through
                // setSeekCurrentTime, which sets the label itself.
                if (fromUser) {
                    currentTime.setText(format(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek is sent once, on release, and the progress is in seconds because
                // setSeekTotalTime sets the max in seconds.
                tracking = false;
                if (listener != null) {
                    listener.seekTo(seekBar.getProgress());
                }
            }
        });
        // Zero width with weight 1 gives the seek bar all the row width that the labels and
        // buttons leave over.
        playRow.addView(seekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        totalTime = newText(context, "00:00");
        playRow.addView(totalTime);
        defineButton = newText(context, "");
        defineButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the panel, and showDefinePanel reports the change.
                showDefinePanel(definePanel.getVisibility() != VISIBLE);
            }
        });
        playRow.addView(defineButton);

        LinearLayout commentRow = newRow(context);
        commentEdit = new EditText(context);
        commentEdit.setHint("发条弹幕");
        commentEdit.setTextColor(Color.WHITE);
        commentEdit.setSingleLine(true);
        commentRow.addView(commentEdit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView sendButton = newText(context, "发送");
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = commentEdit.getText().toString().trim();
                // Blank or whitespace-only text is not sent; without a listener the text also
                // stays in the box.
                if (!content.isEmpty() && listener != null) {
                    listener.addDanmu(content);
                    commentEdit.setText("");
                }
            }
        });
        commentRow.addView(sendButton);
        danmuSwitch = newText(context, "弹幕:开");
        danmuSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                danmuOpen = !danmuOpen;
                danmuSwitch.setText(danmuOpen ? "弹幕:开" : "弹幕:关");
                if (listener != null) {
                    listener.setDanmuSwitch(danmuOpen);
                }
            }
        });
        commentRow.addView(danmuSwitch);

        definePanel = new LinearLayout(context);
        definePanel.setOrientation(LinearLayout.VERTICAL);
        definePanel.setGravity(Gravity.CENTER);
        definePanel.setBackgroundColor(0xB3000000);
        definePanel.setVisibility(GONE);
        // The panel is 120 dp wide, full height and on the right; it is added last, so it draws
        // over the bar.
        addView(definePanel, new LayoutParams(SlugUtil.dp2px(context, 120), LayoutParams.MATCH_PARENT, Gravity.RIGHT));
    }

    public static ShortVideoController newInstance(Context context, VideoInfo videoInfo) {
        ShortVideoController controller = new ShortVideoController(context);
        controller.setData(videoInfo);
        return controller;
    }

    public void setOnStatusListener(OnStatusListener listener) {
        this.listener = listener;
    }

    public void setData(VideoInfo videoInfo) {
        // videoInfo must not be null, and the title is the only field shown.
        titleView.setText(videoInfo.title);
        resetStatus();
    }

    /**
     * Back to a video that is loading, at its start.
     */
    public void resetStatus() {
        // Status 3 shows the spinner but keeps the play button's label and the playing flag.
        updatePlayStatus(3);
        seekBar.setProgress(0);
        currentTime.setText(format(0));
        // Reports onDefineChange(1) only when the panel was open.
        showDefinePanel(false);
    }

    public void show() {
        bar.setVisibility(VISIBLE);
    }

    /**
     * 1 playing, 2 paused (or failed), 3 loading.
     */
    public void updatePlayStatus(int status) {
        // Any status other than 3 hides the spinner; values other than 1, 2 and 3 do nothing else.
        loading.setVisibility(status == 3 ? VISIBLE : GONE);
        if (status == 1 || status == 2) {
            playing = status == 1;
            playButton.setText(playing ? "暂停" : "播放");
        }
    }

    public void setSeekTotalTime(int seconds) {
        // The max is in seconds, so every progress and every seekTo position is in seconds too: 95
        // gives a bar from 0 to 95 and the label 01:35.
        seekBar.setMax(seconds);
        totalTime.setText(format(seconds));
    }

    public void setSeekCurrentTime(long seconds) {
        // Skipped while the user drags, so player updates do not fight the finger, and the label
        // keeps showing the dragged time.
        if (!tracking) {
            seekBar.setProgress((int) seconds);
            currentTime.setText(format(seconds));
        }
    }

    public void initDefine(List<String> definitions, String current) {
        // The label is set to current as given, whether or not it is in the list.
        defineButton.setText(current);
        // The panel is cleared first, so a second call replaces the list instead of adding to it.
        definePanel.removeAllViews();
        for (final String definition : definitions) {
            TextView item = newText(getContext(), definition);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label changes first, then the panel closes (reporting 1), then the
                    // player is asked to switch.
                    defineButton.setText(definition);
                    showDefinePanel(false);
                    if (listener != null) {
                        listener.switchDefinition(definition);
                    }
                }
            });
            definePanel.addView(item);
        }
    }

    public void destroy() {
        // After this, taps no longer reach the player and the definition items are gone; the other
        // views stay.
        listener = null;
        definePanel.removeAllViews();
    }

    private void showDefinePanel(boolean show) {
        // A call for the state the panel is already in returns early, so onDefineChange fires only
        // on a real change.
        if (show == (definePanel.getVisibility() == VISIBLE)) {
            return;
        }
        definePanel.setVisibility(show ? VISIBLE : GONE);
        if (listener != null) {
            listener.onDefineChange(show ? 0 : 1);
        }
    }

    /**
     * Each row goes into bar at full width, and the rows stack under the title.
     */
    private LinearLayout newRow(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return row;
    }

    /**
     * Every label and button gets white text and 8 dp of padding on all four sides.
     */
    private TextView newText(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        int padding = SlugUtil.dp2px(context, 8);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    private static String format(long seconds) {
        return String.format(TIME_FORMAT, seconds / 60, seconds % 60);
    }
}
