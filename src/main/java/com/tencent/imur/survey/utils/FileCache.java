/*
 * Serves static web assets (images, stylesheets, scripts, JSON, fonts) from an on-disk cache when
 * the WebView intercepts a request. cacheRequest first filters by URL extension.
 * cacheResourceRequest then looks for a file named from the URL's MD5 hash under the WebView cache
 * directory. On a miss it fetches the file with downloadFile, then wraps it in a
 * WebResourceResponse whose MIME type comes from getMimeTypeFromUrl. A null result at any step
 * lets the WebView fetch the resource over the network itself.
 */
package com.tencent.imur.survey.utils;

import android.content.Context;

import com.tencent.imur.survey.webview.IMurWebViewSetting;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class FileCache {

    private static final String TAG = "FileCache";


    /**
     * Returns null for a URL whose extension is not in the cached list (for example a page ending
     * in .html) and for any exception, so a cache problem falls back to a normal load instead of
     * failing the request.
     */
    public static WebResourceResponse cacheRequest(Context ctx, String url) {
        try {
            if (isCacheResource(url)) {
                return cacheResourceRequest(ctx, url);
            }
        } catch (Exception e) {
            IMurLog.e(TAG, e.getMessage());
        }
        return null;
    }

    private static boolean isCacheResource(String url) {
        // The extension comes from the smtt MimeTypeMap, and the comparison with these lowercase
        // names is exact.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        return Objects.equals(extension, "ico") ||
                Objects.equals(extension, "bmp") ||
                Objects.equals(extension, "gif") ||
                Objects.equals(extension, "jpeg") ||
                Objects.equals(extension, "jpg") ||
                Objects.equals(extension, "png") ||
                Objects.equals(extension, "svg") ||
                Objects.equals(extension, "webp") ||
                Objects.equals(extension, "css") ||
                Objects.equals(extension, "js") ||
                Objects.equals(extension, "json") ||
                Objects.equals(extension, "eot") ||
                Objects.equals(extension, "otf") ||
                Objects.equals(extension, "ttf") ||
                Objects.equals(extension, "woff");
    }

    private static WebResourceResponse cacheResourceRequest(Context ctx, String url) {

        String mimeType = getMimeTypeFromUrl(url);
        String cachePath = IMurWebViewSetting.getWebViewCachePath(ctx);
        // Finished files get the "ok-" prefix, while the download target is the bare hash:
        // cache/ok-<32 hex> versus cache/<32 hex>. Only a complete download is renamed to the
        // prefixed name, so this check never treats a half-written file as cached.
        String filePath = cachePath + File.separator + "ok-" + StringUtil.md5(url);// 缓存路径
        IMurLog.d(TAG, "cache url: " + url + ", md5: " + filePath);
        File finalFile = new File(filePath);
        // A hit skips the network entirely, and nothing expires entries, so a cached file is
        // reused for as long as it exists.
        if (!finalFile.exists() || !finalFile.isFile()) {
            // 下载到临时文件
            String temp = cachePath + File.separator + StringUtil.md5(url);
            File tempFile = new File(temp);
            try {
                IMurLog.d(TAG, "downloading url: " + url + ", md5: " + temp);
                downloadFile(url, tempFile);
                // Reached only when downloadFile returned without throwing, so the final name is
                // given only to a fully copied file.
                tempFile.renameTo(finalFile);
            } catch (Exception e) {
                IMurLog.e(TAG, e);
                // Both paths are only marked for deletion when the process exits. Since no rename
                // happened, the check below finds no final file and the method returns null.
                finalFile.deleteOnExit();
                tempFile.deleteOnExit();
            }
        }
        try {
            if (finalFile.exists() && finalFile.isFile()) {
                // The opened FileInputStream goes into the response for the WebView to read.
                // "UTF-8" is passed as the encoding for every type, binary ones included.
                WebResourceResponse response = new WebResourceResponse(mimeType, "UTF-8", new FileInputStream(finalFile));
                Map<String, String> headers = new HashMap<String, String>();
                // A wildcard access-control-allow-origin header lets pages of any origin use the
                // served file, for example fonts or JSON loaded cross-origin.
                headers.put("access-control-allow-origin", "*");
                response.setResponseHeaders(headers);
                return response;
            }
        } catch (Exception e) {
            IMurLog.e(TAG, e);
        }
        return null;
    }


    private static String getMimeTypeFromUrl(String url) {
        String type = "*/*";
        try {
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            switch (extension) {
                case "html":
                case "htm":
                case "shtml":
                case "stm":
                case "shtm":
                    type = "text/html";
                    break;
                case "css":
                    type = "text/css";
                    break;
                case "js":
                    type = "text/javascript";
                    break;
                case "json":
                    type = "application/json";
                    break;
                case "png":
                    type = "image/png";
                    break;
                case "jpg" :
                case "jpeg":
                    type = "image/jpeg";
                    break;
                case "gif":
                    type = "image/gif";
                    break;
                case "svg":
                    type = "image/svg+xml";
                    break;
                case "ico":
                    type = "image/x-icon";
                    break;
            }
        } catch (Exception e) {
            IMurLog.e(TAG, e);
        }
        return type;
    }

    private static void downloadFile(String fileUrl, File dest) throws IOException {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(fileUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();

            // For an HTTP error status getInputStream throws an IOException, so an error body is
            // never written into the cache file.
            try (InputStream inputStream = connection.getInputStream();
                 OutputStream outputStream = new FileOutputStream(dest)) {
                // Copies in 1 KB chunks until read returns -1 at end of stream. Try-with-resources
                // closes both streams, on failure too.
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
            }
        } catch (Exception e) {
            IMurLog.e(TAG, e);
            // The exception is rethrown after logging so cacheResourceRequest skips the rename and
            // marks the files for deletion.
            if (connection != null) {
                connection.disconnect();
            }
            throw e;
        }
    }
}
