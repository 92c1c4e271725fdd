/*
 * Tests DrawableTarget, a HippyImageLoader backed by Glide. For a PNG file fetchImage answers a
 * drawable holding a bitmap, for a GIF one holding the file's raw bytes, and for a missing file a
 * failure carrying the source path. Every answer must arrive on the main looper. A second test
 * checks that building loaders leaves Glide's static ViewTarget tag id unchanged. fetch turns the
 * asynchronous callback into a return value by pumping the main looper.
 */
package com.tencent.up.nb.core.hippyext.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ViewTarget;
import com.tencent.mtt.hippy.adapter.image.HippyDrawable;
import com.tencent.mtt.hippy.adapter.image.HippyImageLoader;
import com.tencent.mtt.hippy.utils.ContextHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class DrawableTargetTest {
    /**
     * Clears Glide's singleton after each test.
     */
    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void fetchImageAnswersBitmapOrGifBytesOnMainThread() throws Exception {
        // Sets the app context before any loader is built or used.
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File png = new File(dir, "a.png");
        File gif = new File(dir, "b.gif");
        ImageIO.write(new BufferedImage(5, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        // A 3x2 GIF whose bytes are later compared whole, so the loader must pass the file through
        // undecoded.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_BYTE_INDEXED), "gif", gif);
        DrawableTarget loader = new DrawableTarget();

        HippyDrawable bitmap = (HippyDrawable) fetch(loader, png.getAbsolutePath());
        assertEquals(5, bitmap.getBitmap().getWidth());
        // A still image carries only the bitmap, with no data.
        assertNull(bitmap.getData());

        HippyDrawable frames = (HippyDrawable) fetch(loader, gif.getAbsolutePath());
        assertArrayEquals(Files.readAllBytes(gif.toPath()), frames.getData());
        // A GIF carries only the bytes, with no bitmap.
        assertNull(frames.getBitmap());

        // An image that isn't there: the requester hears of the failure.
        String missing = new File(dir, "none.png").getAbsolutePath();
        // The failure hands back the source string, so the result equals the path that was passed
        // in.
        assertEquals(missing, fetch(loader, missing));
    }

    @Test
    public void keepsGlideTagIdAlreadySet() throws Exception {
        // Reads ViewTarget's private static tagId by reflection. The value after two constructions
        // must equal the value before, null included.
        Field tagId = ViewTarget.class.getDeclaredField("tagId");
        tagId.setAccessible(true);
        Object before = tagId.get(null);
        new DrawableTarget();
        new DrawableTarget();
        assertEquals(before, tagId.get(null));
    }

    /** The drawable fetched, or the source of a failed request. */
    private static Object fetch(DrawableTarget loader, String url) throws InterruptedException {
        AtomicReference<Object> answer = new AtomicReference<>();
        loader.fetchImage(url, new HippyImageLoader.Callback() {
            @Override
            public void onRequestSuccess(HippyDrawable drawable) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                answer.set(drawable);
            }

            @Override
            public void onRequestFail(Throwable throwable, String source) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                answer.set(source);
            }
        }, null);
        // Polls up to 1000 times with 10 ms sleeps. Each idle runs the main-looper tasks in which
        // the callbacks must fire.
        for (int i = 0; i < 1000 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Non-null means one of the callbacks ran; null means time ran out.
        assertNotNull(answer.get());
        return answer.get();
    }
}
