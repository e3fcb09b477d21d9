/*
 * Turns an image URL into a picture in the shared Pictures folder. saveImage gets the bytes and a
 * MIME type either by decoding a data URL in place or by fetching the URL with one OkHttp client
 * made lazily and shared by all calls. It then falls back to image/jpeg, names the file from the
 * clock and extensionOf, and passes it to write, which stores it through MediaStore on Android 10+
 * and as a plain file before that.
 */
package app.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import com.meltatec.mpmtv.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 图片下载并保存到系统相册（公共 Pictures 目录）
 * <br/>
 */
public class DownloadHelper {

    private static OkHttpClient client;

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /**
     * Downloads the image at url (http/https, or a base64 "data:image/..." URL as pages show
     * inline images) and saves it in the public Pictures folder. Blocking: call it off the main
     * thread. Returns false when the URL is empty, the download fails or nothing could be written.
     * Before Android 10 the app needs WRITE_EXTERNAL_STORAGE.
     */
    public static boolean saveImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        byte[] bytes;
        String mimeType;
        try {
            if (url.startsWith("data:")) {
                int comma = url.indexOf(',');
                if (comma < 0) {
                    return false;
                }
                // The header lies between the 5-character "data:" and the first comma; e.g.
                // "data:image/png;base64,..." gives header "image/png;base64", MIME type
                // "image/png" and base64 decoding.
                String header = url.substring(5, comma);
                mimeType = header.contains(";") ? header.substring(0, header.indexOf(';')) : header;
                // Without ";base64" the payload is percent-encoded text, so it is URL-decoded and
                // saved as UTF-8 bytes.
                bytes = header.endsWith(";base64")
                        ? Base64.decode(url.substring(comma + 1), Base64.DEFAULT)
                        : Uri.decode(url.substring(comma + 1)).getBytes("UTF-8");
            } else {
                Request request = new Request.Builder().url(url).build();
                // try-with-resources closes the response and its body on every path, including the
                // early return on a failed status.
                try (Response response = getClient().newCall(request).execute()) {
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        LogUtils.info("image download failed: " + response.code() + " " + url);
                        return false;
                    }
                    MediaType type = body.contentType();
                    // Only type and subtype are kept, so parameters such as a charset are dropped;
                    // a missing type becomes "" and later falls back to JPEG.
                    mimeType = type == null ? "" : type.type() + "/" + type.subtype();
                    bytes = body.bytes();
                }
            }
        } catch (Exception e) {
            LogUtils.info("image download failed: " + e + " " + url);
            return false;
        }
        if (bytes == null || bytes.length == 0) {
            return false;
        }
        // A missing or non-image type, e.g. "application/octet-stream", is saved as image/jpeg;
        // the bytes themselves are not changed.
        if (!mimeType.startsWith("image/")) {
            mimeType = "image/jpeg";
        }
        // The name is the current time in milliseconds, e.g. "IMG_<millis>.png".
        String fileName = "IMG_" + System.currentTimeMillis() + "." + extensionOf(mimeType);
        try {
            return write(MyApplication.instance.getAppContext(), fileName, mimeType, bytes);
        } catch (Exception e) {
            LogUtils.info("image save failed: " + e);
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    private static boolean write(Context context, String fileName, String mimeType, byte[] bytes) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            // On Android 10+ the row is created with name, type and Pictures as relative path; a
            // null Uri means the provider refused it.
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            try (OutputStream out = resolver.openOutputStream(uri)) {
                if (out == null) {
                    return false;
                }
                out.write(bytes);
            }
            return true;
        }
        // Before Android 10 the file goes straight into the public Pictures folder, created if
        // missing.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        // Lets the gallery see the new picture.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return true;
    }

    private static String extensionOf(String mimeType) {
        // Any other image type, including "image/jpeg" itself, gets "jpg".
        switch (mimeType) {
            case "image/png":
                return "png";
            case "image/gif":
                return "gif";
            case "image/webp":
                return "webp";
            case "image/bmp":
                return "bmp";
            default:
                return "jpg";
        }
    }
}
