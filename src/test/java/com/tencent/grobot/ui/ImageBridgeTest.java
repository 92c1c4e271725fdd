/*
 * Calls ImageBridge.loadImage with a Robolectric ImageView and a local HTTP server, checking that
 * loads go through the "ImageService" registered with GRobotManager. With the service, the
 * placeholder shows at once, then the fetched bitmap. A 404 shows the error drawable, and a null
 * URL shows the fallback. With null registered, nothing is set and no request is made. Each test
 * registers its own value rather than relying on an earlier one. Drawables are compared by
 * ConstantState because each getDrawable call returns a new object.
 */
package com.tencent.grobot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sun.net.httpserver.HttpServer;
import com.tencent.grobot.core.GRobotManager;
import com.tencent.grobot.image.ImageService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageBridgeTest {
    /**
     * Platform drawables used only as three distinct markers.
     */
    private static final int PLACEHOLDER = android.R.drawable.ic_menu_add;
    private static final int ERROR = android.R.drawable.ic_delete;
    private static final int FALLBACK = android.R.drawable.ic_menu_close_clear_cancel;

    /**
     * A thread-safe list, because the server's handler thread adds to it while the test thread
     * reads.
     */
    private final List<String> requested = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String base;
    private Application app;
    private ImageView view;

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x3 PNG, the same size as the view, so the final check can expect a width of 4.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requested.add(exchange.getRequestURI().getPath());
            // Only /a.png is found. Any other path gets a 404, with -1 meaning no body.
            boolean found = exchange.getRequestURI().getPath().equals("/a.png");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.size() : -1);
            if (found) {
                exchange.getResponseBody().write(png.toByteArray());
            }
            exchange.close();
        });
        server.start();
        // The URL is left without a scheme, yet the first test still expects exactly one request
        // for /a.png.
        base = "//127.0.0.1:" + server.getAddress().getPort();
        app = RuntimeEnvironment.getApplication();
        view = new ImageView(app);
        // Fixed 4x3 layout params give the view its target size without a layout pass.
        view.setLayoutParams(new ViewGroup.LayoutParams(4, 3));
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Clears Glide's singleton, so the next test builds a fresh one.
        Glide.tearDown();
    }

    @Test
    public void loadsThroughRegisteredImageServiceWithSchemeAndPlaceholder() throws Exception {
        GRobotManager.getInstance().registerService("ImageService", new ImageService());
        ImageBridge.loadImage(app, base + "/a.png", PLACEHOLDER, ERROR, 0, view);
        // Checked straight after the call with no looper idling, so the placeholder must be set
        // synchronously.
        assertSame(app.getDrawable(PLACEHOLDER).getConstantState(), view.getDrawable().getConstantState());

        // Waits until the view holds a bitmap that is not the placeholder. waitFor gives up
        // silently, so the asserts below report any timeout.
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable
                && view.getDrawable().getConstantState() != app.getDrawable(PLACEHOLDER).getConstantState());
        // Exactly one request, so there was no repeated fetch.
        assertEquals(List.of("/a.png"), requested);
        assertEquals(4, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void failedLoadShowsErrorDrawableAndNoUrlTheFallback() throws Exception {
        GRobotManager.getInstance().registerService("ImageService", new ImageService());
        ImageBridge.loadImage(app, base + "/missing.png", PLACEHOLDER, ERROR, 0, view);
        Drawable.ConstantState error = app.getDrawable(ERROR).getConstantState();
        waitFor(() -> view.getDrawable().getConstantState() == error);
        assertSame(error, view.getDrawable().getConstantState());
        assertEquals(List.of("/missing.png"), requested);

        // Without a URL the fallback shows.
        ImageBridge.loadImage(app, null, PLACEHOLDER, ERROR, FALLBACK, view);
        Drawable.ConstantState fallback = app.getDrawable(FALLBACK).getConstantState();
        waitFor(() -> view.getDrawable().getConstantState() == fallback);
        assertSame(fallback, view.getDrawable().getConstantState());
    }

    @Test
    public void withoutImageServiceNothingIsLoaded() throws Exception {
        // Registering null under the name leaves no service to find.
        GRobotManager.getInstance().registerService("ImageService", null);
        ImageBridge.loadImage(app, base + "/a.png", PLACEHOLDER, ERROR, 0, view);
        // A single idle runs the pending main-thread work; no waiting is needed because nothing
        // should arrive.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(view.getDrawable());
        assertTrue(requested.isEmpty());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about 10 seconds. Each round runs the tasks queued on
        // Robolectric's main looper, where results are delivered.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
