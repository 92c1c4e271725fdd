/*
 * Overlays a dim full-size frame with a bottom panel of three equal buttons. Share opens the
 * system chooser with the title and share URL, and copy puts the URL on the clipboard and shows a
 * toast. Both then go through shared, which reports the channel, hides the panel and calls the
 * listener. show swaps in another VideoInfo and reveals the view, while hide, the cancel button
 * and taps on the dim area make it gone.
 */
package com.tencent.slugsdk.shortvideo;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.slugsdk.shortvideo.bean.VideoInfo;
import com.tencent.slugsdk.shortvideo.http.ShortVideoRequest;
import com.tencent.slugsdk.shortvideo.view.ShortVideoToast;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

/**
 * The share panel over the player: share the video's link through the apps that take text, or
 * copy it. Each share is reported to the community server and counted through the listener.
 * Touching outside the panel closes it.
 */
public class ShareFnView extends FrameLayout {
    private static final String TAG = "ShareFnView";
    private Activity activity;
    /**
     * Replaced by show, so one panel serves successive videos.
     */
    private VideoInfo videoInfo;
    private OnShareListener listener;

    public interface OnShareListener {
        void onSuccess();
    }

    public ShareFnView(Context context, Activity activity, VideoInfo videoInfo, ShortVideoPlayer player, OnShareListener listener) {
        super(context);
        this.activity = activity;
        this.videoInfo = videoInfo;
        this.listener = listener;
        setBackgroundColor(0x99000000);
        // Taps on the dim area land here and hide the panel.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        LinearLayout panel = new LinearLayout(context);
        panel.setBackgroundColor(0xFF222222);
        // Being clickable, the panel consumes taps on its gaps, so they don't reach the frame's
        // hide listener.
        panel.setClickable(true);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        addView(panel, params);
        addButton(panel, "分享").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToApps();
            }
        });
        addButton(panel, "复制链接").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                copyLink();
            }
        });
        addButton(panel, "取消").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    public void show(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    private TextView addButton(LinearLayout panel, String text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        int padding = SlugUtil.dp2px(getContext(), 16);
        button.setPadding(0, padding, 0, padding);
        // A width of 0 with weight 1 gives each button an equal share of the row.
        panel.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private void shareToApps() {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // The shared text is the title and the link joined by a space.
            intent.putExtra(Intent.EXTRA_TEXT, videoInfo.title + " " + videoInfo.shareUrl);
            activity.startActivity(Intent.createChooser(intent, "分享"));
            // Counted as soon as the chooser opens; whether the user finishes sharing is not known
            // here.
            shared("apps");
        } catch (Exception e) {
            // If startActivity throws, shared is skipped, so nothing is reported, counted or
            // hidden.
            SlugLog.e(TAG, e);
        }
    }

    private void copyLink() {
        try {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip's label is the title, and its text is the link alone.
            clipboard.setPrimaryClip(ClipData.newPlainText(videoInfo.title, videoInfo.shareUrl));
            ShortVideoToast.getInstance().show("链接已复制");
            shared("copy");
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    private void shared(String channel) {
        // Reports the share for this video, tagged with the channel "apps" or "copy".
        ShortVideoRequest.userReportGet("share", channel, videoInfo.videoId, videoInfo.vid, "", null);
        // The panel is hidden before the listener runs, so the listener sees it closed.
        hide();
        if (listener != null) {
            listener.onSuccess();
        }
    }
}
