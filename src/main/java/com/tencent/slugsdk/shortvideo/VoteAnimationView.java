package com.tencent.slugsdk.shortvideo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.slugsdk.util.SlugUtil;

/**
 * Lays over the player: each like floats a heart with the new count up from the like button and
 * fades it out. It takes no touches.
 */
public class VoteAnimationView extends FrameLayout {
    private static final int DURATION = 800;

    public VoteAnimationView(Context context) {
        super(context);
    }

    public void addAnimationEl(View view, int count) {
        final TextView heart = new TextView(getContext());
        heart.setText("♥ " + count);
        heart.setTextColor(Color.RED);
        heart.setTextSize(18);
        // The heart starts on the like button, wherever that sits over this view.
        int[] anchor = new int[2];
        int[] self = new int[2];
        view.getLocationInWindow(anchor);
        getLocationInWindow(self);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = anchor[0] - self[0];
        params.topMargin = anchor[1] - self[1];
        addView(heart, params);
        heart.animate()
                .translationY(-SlugUtil.dp2px(getContext(), 80))
                .alpha(0f)
                .setDuration(DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeView(heart);
                    }
                });
    }
}
