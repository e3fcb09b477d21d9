// Stand-in for EasyPhotos' ImageEngine (com.huantansheng.easyphotos.engine), which is not served
// here. Written from its callers: the stand-in album shows no thumbnails, so the one member it
// calls reads an image, to hand back only images that can be read.
package com.huantansheng.easyphotos.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public interface ImageEngine {
    /** The image at uri, scaled down to about width x height; null when it cannot be read. */
    Bitmap getCacheBitmap(Context context, Uri uri, int width, int height) throws Exception;
}
