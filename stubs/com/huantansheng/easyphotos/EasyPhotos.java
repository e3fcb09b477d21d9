// Stand-in for EasyPhotos (com.huantansheng.easyphotos), an album picker and camera, which is not
// served here. Written from its callers (WebJsBridge): the album hands back the device's newest
// images from MediaStore; the camera, a device that is not rebuilt, hands back a plain captured
// image (see Builder.AlbumBuilder).
package com.huantansheng.easyphotos;

import androidx.fragment.app.FragmentActivity;

import com.huantansheng.easyphotos.Builder.AlbumBuilder;
import com.huantansheng.easyphotos.engine.ImageEngine;

public final class EasyPhotos {
    private EasyPhotos() {
    }

    public static AlbumBuilder createAlbum(FragmentActivity activity, boolean isShowCamera, ImageEngine imageEngine) {
        return new AlbumBuilder(activity, false, imageEngine);
    }

    public static AlbumBuilder createCamera(FragmentActivity activity) {
        return new AlbumBuilder(activity, true, null);
    }
}
