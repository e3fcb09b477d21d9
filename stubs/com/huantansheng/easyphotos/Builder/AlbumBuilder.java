// Stand-in for EasyPhotos' AlbumBuilder (com.huantansheng.easyphotos.Builder), which is not served
// here. Written from its callers (WebJsBridge): the album hands back the device's newest images
// (up to count) from MediaStore.Images; the camera writes a plain solid-colour JPEG into the
// activity's cache dir and hands it back. The callback runs later on the main thread, as it would
// once a picker screen closed.
package com.huantansheng.easyphotos.Builder;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class AlbumBuilder {
    private static final String TAG = "EasyPhotosStandIn";

    private final FragmentActivity activity;
    private final boolean camera;
    private final ImageEngine imageEngine;
    private int count = 1;
    private boolean originalMenu;

    /** Made by EasyPhotos.createAlbum (camera false) and EasyPhotos.createCamera (camera true). */
    public AlbumBuilder(FragmentActivity activity, boolean camera, ImageEngine imageEngine) {
        this.activity = activity;
        this.camera = camera;
        this.imageEngine = imageEngine;
    }

    /** Not needed here: the stand-in camera's image stays inside the app, so it is not shared. */
    public AlbumBuilder setFileProviderAuthority(String authority) {
        return this;
    }

    public AlbumBuilder setCount(int count) {
        this.count = count;
        return this;
    }

    /** The stand-in album hands back images only. */
    public AlbumBuilder setVideo(boolean video) {
        return this;
    }

    /** isOriginal in the result is the menu's default (originalMenu checked or not). */
    public AlbumBuilder setOriginalMenu(boolean isChecked, boolean usable, String unusableHint) {
        this.originalMenu = isChecked && usable;
        return this;
    }

    public void start(final SelectCallback callback) {
        final ArrayList<Photo> photos = camera ? capture() : newestImages();
        if (photos.isEmpty()) {
            // as a picker closed with nothing chosen: no result
            Log.i(TAG, camera ? "camera gave no image" : "album found no readable image");
            return;
        }
        final boolean isOriginal = originalMenu;
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(photos, isOriginal));
    }

    private ArrayList<Photo> newestImages() {
        ArrayList<Photo> photos = new ArrayList<>();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext() && photos.size() < count) {
                long id = cursor.getLong(0);
                String path = cursor.getString(1);
                if (path == null || !readable(path)) {
                    continue;
                }
                photos.add(new Photo(path, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)));
            }
        } catch (RuntimeException e) {
            // no storage permission or no media provider: an empty album
            Log.w(TAG, "album query failed", e);
        }
        return photos;
    }

    private boolean readable(String path) {
        if (imageEngine == null) {
            return new File(path).isFile();
        }
        try {
            return imageEngine.getCacheBitmap(activity, Uri.fromFile(new File(path)), 64, 64) != null;
        } catch (Exception e) {
            return false;
        }
    }

    private ArrayList<Photo> capture() {
        ArrayList<Photo> photos = new ArrayList<>();
        File file = new File(activity.getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(96, 125, 139));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            photos.add(new Photo(file.getAbsolutePath(), Uri.fromFile(file)));
        } catch (Exception e) {
            Log.w(TAG, "camera could not write its image", e);
        } finally {
            bitmap.recycle();
        }
        return photos;
    }
}
