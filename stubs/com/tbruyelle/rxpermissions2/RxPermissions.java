// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), which is not served here. Written from
// its callers (WebJsBridge, WifiLocationBridge, MineFragment): it shows no request dialog and
// answers from the activity's current permission state (ContextCompat.checkSelfPermission and
// ActivityCompat.shouldShowRequestPermissionRationale).
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

public class RxPermissions {
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /** One Permission per name, in the order given, read when the Observable is subscribed. */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.defer(() -> {
            List<Permission> answers = new ArrayList<>();
            for (String name : permissions) {
                boolean granted = ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED;
                boolean rationale = !granted && ActivityCompat.shouldShowRequestPermissionRationale(activity, name);
                answers.add(new Permission(name, granted, rationale));
            }
            return Observable.fromIterable(answers);
        });
    }

    /** One Permission for all names: granted when every one is, with the rationale flag when a refused one would show it. */
    public Observable<Permission> requestEachCombined(final String... permissions) {
        return requestEach(permissions).toList().map(answers -> {
            boolean granted = true;
            boolean rationale = false;
            for (Permission answer : answers) {
                granted &= answer.granted;
                rationale |= answer.shouldShowRequestPermissionRationale;
            }
            return new Permission(TextUtils.join(", ", permissions), granted, rationale);
        }).toObservable();
    }
}
