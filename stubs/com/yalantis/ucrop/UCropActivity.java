// Stand-in for uCrop's UCropActivity (com.yalantis.ucrop), which is not served here; the app's
// MyUCropActivity extends it. Written from its callers: it shows no crop frame. On create it reads
// the source image, crops it to a centred square, writes it as JPEG to the destination, returns
// RESULT_OK with the output uri (UCrop.getOutput) and finishes; RESULT_CANCELED when the source
// cannot be read or the destination written.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends AppCompatActivity {
    private static final String TAG = "UCropStandIn";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String title = intent.getStringExtra(UCrop.Options.TOOLBAR_TITLE);
        if (title != null) {
            setTitle(title);
        }
        Uri source = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri destination = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        if (source != null && destination != null && crop(source, destination)) {
            setResult(Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    private boolean crop(Uri source, Uri destination) {
        Bitmap image;
        try (InputStream in = open(source)) {
            image = BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot read " + source, e);
            return false;
        }
        if (image == null) {
            Log.w(TAG, "not an image: " + source);
            return false;
        }
        int side = Math.min(image.getWidth(), image.getHeight());
        Bitmap square = Bitmap.createBitmap(image, (image.getWidth() - side) / 2, (image.getHeight() - side) / 2, side, side);
        try (OutputStream out = create(destination)) {
            return square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot write " + destination, e);
            return false;
        }
    }

    private InputStream open(Uri uri) throws IOException {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new FileInputStream(new File(uri.getPath()));
        }
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("no stream for " + uri);
        }
        return in;
    }

    private OutputStream create(Uri uri) throws IOException {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new FileOutputStream(new File(uri.getPath()));
        }
        OutputStream out = getContentResolver().openOutputStream(uri);
        if (out == null) {
            throw new IOException("no stream for " + uri);
        }
        return out;
    }
}
