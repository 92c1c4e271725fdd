/*
 * Normalises an image address and resolves optional placeholder and error drawables, then hands
 * the load to the image service registered with GRobotManager under the name "ImageService"; if no
 * such service is registered, nothing is loaded.
 */
package com.tencent.grobot.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.tencent.grobot.core.GRobotManager;
import com.tencent.grobot.image.ImageService;

public class ImageBridge {

    public static void loadImage(
            Context context,
            String url,
            int placeholder,
            int error,
            int fallback,
            ImageView imageView) {
        if (url != null
                && !url.contains("http")
                && !url.contains("https")) {
            url = "http:" + url;
        }
        Drawable placeholderDrawable = null;
        // Zero or a negative id means no drawable, and null is passed on.
        if (placeholder > 0) {
            placeholderDrawable = ContextCompat.getDrawable(context, placeholder);
        }
        Drawable errorDrawable = null;
        if (error > 0) {
            errorDrawable = ContextCompat.getDrawable(context, error);
        }

        ImageService imageService = (ImageService) GRobotManager.getInstance().getServices("ImageService");
        if (imageService != null) {
            imageService.load(
                    context,
                    url,
                    placeholderDrawable,
                    errorDrawable,
                    fallback,
                    imageView,
                    null);
        }
    }
}
