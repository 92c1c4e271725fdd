/*
 * Builds the in-game browser view on the imported WebView SDK and adds a long-press image saver.
 * The constructor registers the view for context menus, sends downloads to a system VIEW intent
 * and removes some named JavaScript interfaces. It then picks a cache mode from the network state,
 * appends a channel and SDK version to the user agent, enables storage and zoom, and syncs
 * cookies. A long press on an image stores its URL in imgUrl and offers a save item. Choosing that
 * item runs requestPermission, which starts SaveImage to download, decode and write the image as a
 * JPEG and then show a toast. onRequestPermissionsResult starts the same task when a storage grant
 * arrives.
 */
package com.tencent.slugsdk.newest.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SlugWebView extends WebView {
    private static final String DIR_APPCACHE = "appcache";
    private static final String DIR_DATABASES = "databases";
    private static final String DIR_GEOLOCATION = "geolocation";
    /**
     * The only request code onRequestPermissionsResult reacts to; results with any other code are
     * ignored.
     */
    private static final int EXTERNAL_STORAGE_REQUEST_CODE = 2017;
    private static final String HEADER_CANCEL = "取消";
    private static final String HEADER_TITLE = "提示";
    private static final String INTENT_ACTION = "android.intent.action.VIEW";
    private static final String MENU_ITEMTITLE = "存储图像";
    private static final String TAG = "SlugWebView";
    private static final String TOAST_SAVEIMAGETOSD = "存储图像时需要访问SD卡";
    private static final String TOAST_SAVEIMAGETOSD_NOPERMISSION = "没有权限存储图像，可在\"设置->应用管理\"中打开存储权限";
    private static final String USER_AGENT = " Android TIEM Ingame Browser/";
    private static final String USER_AGENT_NEWEST = " Newest";
    private static final String USER_AGENT_STABLE = " Stable";
    /**
     * This fixed view ID also sets the context menu item IDs: the save item gets 1 and the cancel
     * item gets 1 + 1 = 2.
     */
    private static final int WEBVIEW_ID = 1;
    /**
     * Activity used to start intents, check permissions and show toasts.
     */
    private Activity ctx;
    /**
     * URL of the most recently long-pressed image. onCreateContextMenu writes it and SaveImage
     * reads it when it starts, so a save always uses the latest press.
     */
    private String imgUrl;

    /**
     * Everything after super sits in one try block, so if any step throws, the rest of the setup
     * is skipped and only a log entry is left.
     */
    public SlugWebView(Activity activity) {
        super(activity);
        String channel;
        String sdkVersion = "";
        try {
            this.ctx = activity;
            setId(WEBVIEW_ID);
            // Registering with the activity lets a long press open a context menu, which
            // onCreateContextMenu below fills.
            activity.registerForContextMenu(this);
            // The view does not handle downloads itself: it opens the URL with a VIEW intent, and
            // a failure such as no matching app is only logged.
            setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                    try {
                        Intent intent = new Intent(SlugWebView.INTENT_ACTION, Uri.parse(url));
                        ctx.startActivity(intent);
                    } catch (Exception e) {
                        SlugLog.e(SlugWebView.TAG, e);
                    }
                }
            });
            // These bridge names are removed so page scripts cannot reach objects the platform may
            // expose under them.
            if (Build.VERSION.SDK_INT >= 11) {
                removeJavascriptInterface("searchBoxJavaBridge_");
                removeJavascriptInterface("accessibility");
                removeJavascriptInterface("accessibilityTraversal");
            }
            WebSettings settings = getSettings();
            // Queries the connectivity service: with no active network, cache mode 1 is set;
            // otherwise cache mode -1 is set.
            if (((ConnectivityManager) activity.getSystemService("connectivity")).getActiveNetworkInfo() == null) {
                settings.setCacheMode(1);
            } else {
                settings.setCacheMode(-1);
            }
            // Example: with a config that reports a new-version SDK and version "V", the suffix
            // becomes " Newest Android TIEM Ingame Browser/V". With no config, channel and version
            // both stay empty, giving " Android TIEM Ingame Browser/".
            try {
                if (SlugConfig.getInstance() != null) {
                    sdkVersion = SlugConfig.getInstance().getSdkVersion();
                    if (SlugConfig.getInstance().isNewVersionSDK()) {
                        channel = USER_AGENT_NEWEST;
                    } else {
                        channel = USER_AGENT_STABLE;
                    }
                } else {
                    channel = sdkVersion;
                }
            } catch (Exception e) {
                SlugLog.e(TAG, e);
                channel = "";
            }
            // The suffix is appended to the SDK's default agent string, so the original agent text
            // is kept.
            settings.setUserAgentString(settings.getUserAgentString() + channel + USER_AGENT + sdkVersion);
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setUseWideViewPort(true);
            settings.setSupportMultipleWindows(false);
            if (Build.VERSION.SDK_INT >= 11) {
                settings.setDisplayZoomControls(false);
            }
            settings.setLoadWithOverviewMode(true);
            settings.setAppCacheEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setGeolocationEnabled(true);
            settings.setAppCacheMaxSize(Long.MAX_VALUE);
            // The app cache, databases and geolocation data each get their own private directory
            // under the app's data folder.
            settings.setAppCachePath(activity.getDir(DIR_APPCACHE, Context.MODE_PRIVATE).getPath());
            settings.setDatabasePath(activity.getDir(DIR_DATABASES, Context.MODE_PRIVATE).getPath());
            settings.setGeolocationDatabasePath(activity.getDir(DIR_GEOLOCATION, Context.MODE_PRIVATE).getPath());
            settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            settings.setSavePassword(false);
            // Remote debugging of page contents is enabled only for debuggable builds on API 19
            // and above.
            if (Build.VERSION.SDK_INT >= 19 && (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
            if (Build.VERSION.SDK_INT >= 21) {
                // 1 is MIXED_CONTENT_NEVER_ALLOW, so HTTP resources do not load inside HTTPS pages.
                settings.setMixedContentMode(1);
            }
            // createInstance runs before getInstance, so the manager exists when sync() is called.
            CookieSyncManager.createInstance(activity);
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Called on each long press. Items are added only when the pressed view is a WebView and its
     * hit test returns one of the two accepted types; otherwise the menu stays empty.
     */
    public void onCreateContextMenu(final ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        try {
            // No image-saving menu on older Xiaomi devices
            if (Build.VERSION.SDK_INT >= 29 || !"Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                // One listener serves both items and matches on the title. Only the save item
                // starts requestPermission and returns true; the cancel item returns false,
                // leaving the click to default handling.
                MenuItem.OnMenuItemClickListener onMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (menuItem.getTitle() == null || !SlugWebView.MENU_ITEMTITLE.equals(menuItem.getTitle().toString())) {
                            return false;
                        }
                        SlugWebView.this.requestPermission();
                        return true;
                    }
                };
                if (view instanceof WebView) {
                    WebView.HitTestResult hitTestResult = ((WebView) view).getHitTestResult();
                    if (hitTestResult != null) {
                        int type = hitTestResult.getType();
                        // For these two hit types, getExtra() is kept as the image URL; other
                        // hits, such as plain text, get no menu.
                        if (5 == type || 8 == type) {
                            this.imgUrl = hitTestResult.getExtra();
                            contextMenu.setHeaderTitle(HEADER_TITLE);
                            contextMenu.add(0, view.getId(), 0, MENU_ITEMTITLE).setOnMenuItemClickListener(onMenuItemClickListener);
                            contextMenu.add(0, view.getId() + view.getId(), 1, HEADER_CANCEL).setOnMenuItemClickListener(onMenuItemClickListener);
                        }
                    }
                }
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Runs the download and file write off the UI thread. It returns a message that onPostExecute
     * shows as a short toast on the UI thread.
     */
    private class SaveImage extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                // Uses a 10 s connect timeout and a 40 s read timeout. Any network or file error
                // falls through to the catch, which returns the failure message.
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(urls[0]).openConnection();
                httpURLConnection.setRequestProperty("Accept", "*/*");
                httpURLConnection.setConnectTimeout(10000);
                httpURLConnection.setReadTimeout(40000);
                InputStream inputStream = httpURLConnection.getInputStream();
                // decodeStream gives null for undecodable data, which fails the save before any
                // file is made.
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                httpURLConnection.disconnect();
                if (bitmap == null) {
                    return "存储图像失败";
                }
                // Below API 29 the image goes into an IngameBrowser folder at the root of external
                // storage. From API 29 on it goes into the app's own external files directory.
                File externalStorageDirectory = Build.VERSION.SDK_INT < 29 ? Environment.getExternalStorageDirectory() : SlugWebView.this.ctx.getExternalFilesDir(null);
                File saveDir = new File(externalStorageDirectory, "IngameBrowser");
                // mkdir creates only this last folder, so a missing parent directory leads to the
                // path-creation failure message.
                if (!saveDir.exists() && !saveDir.mkdir()) {
                    return "创建存储路径失败";
                }
                // The file is named after the current time in milliseconds, for example
                // 1234567890123.jpg, so saves made in different milliseconds do not overwrite each
                // other.
                String fileName = System.currentTimeMillis() + ".jpg";
                File imageFile = new File(saveDir, fileName);
                FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
                // 100 is the highest JPEG quality, and whatever the source format was, the image
                // is re-encoded as JPEG.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                String absolutePath = imageFile.getAbsolutePath();
                // On API 29 and above, the file is also inserted into the media store image
                // collection; the scan broadcast below is sent on every version.
                if (Build.VERSION.SDK_INT >= 29) {
                    MediaStore.Images.Media.insertImage(SlugWebView.this.getContext().getContentResolver(), absolutePath, fileName, null);
                }
                SlugWebView.this.ctx.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + absolutePath)));
                return "存储图像成功";
            } catch (Exception e) {
                SlugLog.e(SlugWebView.TAG, e);
                return "存储图像失败";
            }
        }

        @Override
        protected void onPostExecute(String message) {
            try {
                Toast.makeText(SlugWebView.this.ctx.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                SlugLog.e(SlugWebView.TAG, e);
            }
        }
    }

    /**
     * Below API 29 the save starts only if WRITE_EXTERNAL_STORAGE is already granted; otherwise
     * the method shows the no-permission toast and does not ask. API 29 and above skip the check,
     * since the target folder is then app-specific.
     */
    private void requestPermission() {
        try {
            if (Build.VERSION.SDK_INT >= 29 || ContextCompat.checkSelfPermission(this.ctx, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                new SaveImage().execute(this.imgUrl);
            } else {
                Toast.makeText(this.ctx, TOAST_SAVEIMAGETOSD_NOPERMISSION, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * SlugWebActivityMethod forwards permission results here, and only the first grant result is
     * checked.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are ignored.
        if (EXTERNAL_STORAGE_REQUEST_CODE == requestCode) {
            try {
                // An empty result array, as from a cancelled request, counts as a denial.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this.ctx.getApplicationContext(), TOAST_SAVEIMAGETOSD_NOPERMISSION, Toast.LENGTH_LONG).show();
                } else {
                    new SaveImage().execute(this.imgUrl);
                }
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        }
    }
}
