// Stand-in for EasyPhotos' SelectCallback (com.huantansheng.easyphotos.callback), which is not
// served here. Written from its callers (WebJsBridge): the photos picked or taken.
package com.huantansheng.easyphotos.callback;

import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

public abstract class SelectCallback {
    public abstract void onResult(ArrayList<Photo> photos, boolean isOriginal);
}
