// Stand-in for EasyPhotos' Photo (com.huantansheng.easyphotos.models.album.entity), which is not
// served here. Written from its callers (WebJsBridge): an image's file path and uri.
package com.huantansheng.easyphotos.models.album.entity;

import android.net.Uri;

public class Photo {
    public String path;
    public Uri uri;

    public Photo(String path, Uri uri) {
        this.path = path;
        this.uri = uri;
    }
}
