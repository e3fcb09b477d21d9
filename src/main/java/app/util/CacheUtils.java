/*
 * Measures and empties the app's internal cache folder and, while shared storage is mounted, its
 * external cache folder as well. getCacheSize sums both trees through the recursive sizeOf and
 * hands the byte total to formatSize for a short label. clearCache runs deleteContents on each
 * folder, removing files and subfolders depth first while keeping the two root folders.
 */
package app.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * 应用缓存工具类（内部 cache 目录与外部 cache 目录）
 * <br/>
 */
public class CacheUtils {

    /**
     * Deletes everything inside the app's cache folders; the folders themselves stay.
     */
    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    /**
     * Total size of the app's cache folders, readable: "0B", "512B", "1.2KB", "3.4MB", "1.0GB".
     */
    public static String getCacheSize(Context context) {
        long size = sizeOf(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += sizeOf(context.getExternalCacheDir());
        }
        return formatSize(size);
    }

    private static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        // The loop runs at least once because bytes is 1024 or more here, so unit never stays -1;
        // e.g. 1,258,291 bytes becomes 1228.8 and then 1.2, unit 1, giving "1.2MB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles gives null for an unreadable folder, which then counts as 0 bytes.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // A subfolder is emptied before its own delete, since File.delete does nothing to a
            // folder that still has entries.
            if (child.isDirectory()) {
                deleteContents(child);
            }
            //noinspection ResultOfMethodCallIgnored
            child.delete();
        }
    }
}
