/*
 * Decodes images for EasyPhotos in two passes over the same uri: the first reads only the bounds,
 * the second decodes with the largest power-of-two sample that still leaves both sides at least
 * the size asked for. One shared instance is handed out.
 */
package com.meltatec.mpmtv.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.huantansheng.easyphotos.engine.ImageEngine
import java.io.File
import java.io.InputStream

/**
 * The image engine handed to EasyPhotos.createAlbum: reads images with BitmapFactory, sampled down
 * to about the size asked for.
 */
class GlideEngineModel private constructor() : ImageEngine {

    override fun getCacheBitmap(context: Context, uri: Uri, width: Int, height: Int): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        open(context, uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        var sample = 1
        if (width > 0 && height > 0) {
            // For a 4000x3000 image asked at 1000x750: 2000x1500 fits, so 2; 1000x750 fits, so 4;
            // 500x375 does not, so 4 stays. A width or height of 0 or less keeps 1, the full size.
            while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) {
                sample *= 2
            }
        }
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        return open(context, uri)?.use { BitmapFactory.decodeStream(it, null, options) }
    }

    private fun open(context: Context, uri: Uri): InputStream? =
        if (uri.scheme == null || uri.scheme == "file") File(uri.path ?: "").inputStream()
        else context.contentResolver.openInputStream(uri)

    companion object {
        private val instance = GlideEngineModel()

        @JvmStatic
        fun getInstance(): GlideEngineModel = instance
    }
}
