// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2, not served here): answers granted
// permissions from ContextCompat.checkSelfPermission and asks the system for the others through a
// headless androidx Fragment (Fragment.requestPermissions), emitting the answers as Rx streams.
package com.tbruyelle.rxpermissions2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.ReplaySubject;

public class RxPermissions {
    static final String TAG = "RxPermissionsStandIn";

    private final FragmentActivity activity;
    private final Fragment fragment;

    public RxPermissions(@NonNull FragmentActivity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public RxPermissions(@NonNull Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(context(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Emits one value: true when every permission ends up granted. */
    public Observable<Boolean> request(final String... permissions) {
        return requestEach(permissions).toList().map(list -> {
            for (Permission p : list) {
                if (!p.granted) return false;
            }
            return true;
        }).toObservable();
    }

    /**
     * Emits one Permission per name, then completes. Already granted ones are answered at once; the
     * others go to the system dialog, so subscribe on the main thread.
     */
    public Observable<Permission> requestEach(final String... permissions) {
        // With no names this emits nothing and completes, so request() emits true; RxPermissions
        // instead throws IllegalArgumentException when given no permission.
        return Observable.defer(() -> {
            List<Observable<Permission>> parts = new ArrayList<>();
            List<String> ask = new ArrayList<>();
            for (String p : permissions) {
                if (isGranted(p)) {
                    parts.add(Observable.just(new Permission(p, true, false)));
                } else {
                    ask.add(p);
                }
            }
            if (!ask.isEmpty()) {
                parts.add(holder().ask(ask.toArray(new String[0])));
            }
            // Already granted names are emitted first here, then the asked ones; RxPermissions
            // emits its answers in the order the names were passed.
            return Observable.concat(parts);
        });
    }

    private Context context() {
        return activity != null ? activity : fragment.requireContext();
    }

    private RequestFragment holder() {
        FragmentManager fm = activity != null ? activity.getSupportFragmentManager() : fragment.getChildFragmentManager();
        RequestFragment f = (RequestFragment) fm.findFragmentByTag(TAG);
        if (f == null) {
            f = new RequestFragment();
            fm.beginTransaction().add(f, TAG).commitNowAllowingStateLoss();
        }
        return f;
    }

    /** Headless fragment that owns the system permission requests and their answers. */
    public static class RequestFragment extends Fragment {
        private final Map<Integer, ReplaySubject<Permission>> pending = new HashMap<>();
        private int nextCode = 42;

        public RequestFragment() {
            setRetainInstance(true);
        }

        Observable<Permission> ask(String[] permissions) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("permissions must be requested on the main thread");
            }
            ReplaySubject<Permission> subject = ReplaySubject.create();
            int code = nextCode++ & 0xff;
            pending.put(code, subject);
            requestPermissions(permissions, code);
            return subject;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            ReplaySubject<Permission> subject = pending.remove(requestCode);
            if (subject == null) return;
            for (int i = 0; i < permissions.length; i++) {
                boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                subject.onNext(new Permission(permissions[i], granted,
                        !granted && shouldShowRequestPermissionRationale(permissions[i])));
            }
            subject.onComplete();
        }
    }
}
