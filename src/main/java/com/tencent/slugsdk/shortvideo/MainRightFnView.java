/*
 * Builds the panel through newInstance, which runs the private constructor (two stacked TextViews,
 * like first, then share) and then setData. A like click flips liked, moves the count by one,
 * redraws, sends the new state with ShortVideoRequest.likePost, and asks the callback for the vote
 * animation only when liking. A share click only calls back, and the owner then calls shareSuccess
 * to add one to the count.
 */
package com.tencent.slugsdk.shortvideo;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.slugsdk.shortvideo.http.ShortVideoRequest;
import com.tencent.slugsdk.util.SlugUtil;

/**
 * The player's right-side panel: the like button with the like count and the share button with
 * the share count. A like is sent to the community server at once and shown counted.
 */
public class MainRightFnView extends LinearLayout {
    private static final int COLOR_LIKED = 0xFFE53935;
    private TextView likeView;
    private TextView shareView;
    private mainFunctionClick callback;
    private String videoId;
    private boolean liked;
    private int likeCount;
    private int shareCount;

    public interface mainFunctionClick {
        void shareButtonClick();

        void showVoteAnimation(View view, int count);
    }

    /**
     * Private, so views come only from newInstance, which always fills in the data before the view
     * is shown.
     */
    private MainRightFnView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        likeView = addButton(context);
        shareView = addButton(context);
        likeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                liked = !liked;
                // For example, 10 unliked becomes 11 liked, and a second click returns to 10
                // unliked; the count changes locally before the request is sent.
                likeCount += liked ? 1 : -1;
                refresh();
                ShortVideoRequest.likePost(videoId, liked, null);
                // Unliking plays no animation.
                if (liked && callback != null) {
                    callback.showVoteAnimation(likeView, likeCount);
                }
            }
        });
        shareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.shareButtonClick();
                }
            }
        });
    }

    public static MainRightFnView newInstance(Context context, String videoId, boolean liked, int likeCount, int shareCount) {
        MainRightFnView view = new MainRightFnView(context);
        // setData ends in refresh, so the labels show the given counts from the start.
        view.setData(videoId, liked, likeCount, shareCount);
        return view;
    }

    public void setCallback(mainFunctionClick callback) {
        this.callback = callback;
    }

    public void setData(String videoId, boolean liked, int likeCount, int shareCount) {
        this.videoId = videoId;
        this.liked = liked;
        this.likeCount = likeCount;
        this.shareCount = shareCount;
        refresh();
    }

    /**
     * Adds one to the share count and redraws.
     */
    public void shareSuccess() {
        shareCount++;
        refresh();
    }

    private TextView addButton(Context context) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(14);
        int padding = SlugUtil.dp2px(context, 8);
        button.setPadding(0, padding, 0, padding);
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return button;
    }

    /**
     * Rebuilds both labels from the fields, so every state change ends here.
     */
    private void refresh() {
        likeView.setText("♥\n" + likeCount);
        likeView.setTextColor(liked ? COLOR_LIKED : Color.WHITE);
        shareView.setText("分享\n" + shareCount);
        shareView.setTextColor(Color.WHITE);
    }
}
