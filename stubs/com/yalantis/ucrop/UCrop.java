// Stand-in for uCrop's UCrop (com.yalantis.ucrop), which is not served here. Written from its
// callers (WebJsBridge, WebViewActivity): an intent to UCropActivity carrying the source and
// destination uris and the options; the result's output uri.
package com.yalantis.ucrop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class UCrop {
    public static final int REQUEST_CROP = 69;

    /**
     * These keys are plain strings such as ucrop.input, unlike uCrop, whose input and output keys
     * are public and carry its package name, as in com.yalantis.ucrop.InputUri.
     */
    static final String EXTRA_INPUT_URI = "ucrop.input";
    static final String EXTRA_OUTPUT_URI = "ucrop.output";

    private final Bundle extras = new Bundle();

    private UCrop(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_INPUT_URI, source);
        extras.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(@NonNull Uri source, @NonNull Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withOptions(@NonNull Options options) {
        extras.putAll(options.getOptionBundle());
        return this;
    }

    public Intent getIntent(@NonNull Context context) {
        Intent intent = new Intent(context, UCropActivity.class);
        intent.putExtras(extras);
        return intent;
    }

    /** The cropped image's uri from the result intent; null when there is none. */
    @Nullable
    public static Uri getOutput(@NonNull Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static class Options {
        static final String TOOLBAR_TITLE = "ucrop.toolbarTitle";
        static final String HIDE_BOTTOM_CONTROLS = "ucrop.hideBottomControls";
        static final String TOOLBAR_WIDGET_COLOR = "ucrop.toolbarWidgetColor";
        static final String TOOLBAR_COLOR = "ucrop.toolbarColor";
        static final String STATUS_BAR_COLOR = "ucrop.statusBarColor";

        private final Bundle optionBundle = new Bundle();

        @NonNull
        Bundle getOptionBundle() {
            return optionBundle;
        }

        public void setToolbarTitle(@Nullable String text) {
            optionBundle.putString(TOOLBAR_TITLE, text);
        }

        public void setHideBottomControls(boolean hide) {
            optionBundle.putBoolean(HIDE_BOTTOM_CONTROLS, hide);
        }

        public void setToolbarWidgetColor(int color) {
            optionBundle.putInt(TOOLBAR_WIDGET_COLOR, color);
        }

        public void setToolbarColor(int color) {
            optionBundle.putInt(TOOLBAR_COLOR, color);
        }

        public void setStatusBarColor(int color) {
            optionBundle.putInt(STATUS_BAR_COLOR, color);
        }
    }
}
