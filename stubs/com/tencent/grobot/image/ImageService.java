// Stand-in for the GRobot engine's image service: hands each load on to Glide into the ImageView.
package com.tencent.grobot.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

public class ImageService {
    public void load(Context context, String url, Drawable placeholder, Drawable error, int fallback,
            ImageView imageView, RequestListener<Drawable> listener) {
        Drawable fallbackDrawable = fallback > 0 ? ContextCompat.getDrawable(context, fallback) : null;
        RequestOptions options = new RequestOptions().placeholder(placeholder).error(error).fallback(fallbackDrawable);
        Glide.with(context).load(url).apply(options).listener(listener).into(imageView);
    }
}
