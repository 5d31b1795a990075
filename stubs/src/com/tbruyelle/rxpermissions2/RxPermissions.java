/*
 * Stand-in for com.github.tbruyelle:rxpermissions (RxJava 2 flavour), which no registry serves:
 * written for this app from its callers. It asks Android, through a headless fragment of the
 * activity, for the permissions not yet granted and emits each one's real answer.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.List;

public class RxPermissions {

    private static final String TAG = "RxPermissions";
    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    /**
     * One Permission per name: granted ones at once, the others once the user has answered
     * Android's request. Subscribe on the main thread.
     */
    public Observable<Permission> requestEach(final String... permissions) {
        // Granted names are emitted before any that must be asked for, so the order can differ
        // from the arguments; RxPermissions itself keeps the argument order.
        return Observable.create(emitter -> {
            List<String> ask = new ArrayList<>();
            for (String name : permissions) {
                // A permission revoked by policy is still asked for here; RxPermissions reports it
                // as denied without asking.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                        || mActivity.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED) {
                    emitter.onNext(new Permission(name, true, false));
                } else {
                    ask.add(name);
                }
            }
            if (ask.isEmpty()) {
                emitter.onComplete();
            } else {
                fragment().request(ask.toArray(new String[0]), emitter);
            }
        });
    }

    private RequestFragment fragment() {
        FragmentManager manager = mActivity.getFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
        return fragment;
    }

    /**
     * Headless fragment that receives the answers of Android's permission requests.
     */
    public static class RequestFragment extends Fragment {

        private final SparseArray<ObservableEmitter<Permission>> mEmitters = new SparseArray<>();
        private final SparseArray<String[]> mNames = new SparseArray<>();
        private int mNextCode = 1;

        void request(String[] names, ObservableEmitter<Permission> emitter) {
            int code = mNextCode++;
            mEmitters.put(code, emitter);
            mNames.put(code, names);
            requestPermissions(names, code);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            ObservableEmitter<Permission> emitter = mEmitters.get(requestCode);
            String[] names = mNames.get(requestCode);
            if (emitter == null) {
                return;
            }
            mEmitters.remove(requestCode);
            mNames.remove(requestCode);
            // A dismissed request answers with empty arrays: every name counts as denied.
            for (int i = 0; i < names.length; i++) {
                boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                emitter.onNext(new Permission(names[i], granted, !granted && shouldShowRequestPermissionRationale(names[i])));
            }
            emitter.onComplete();
        }
    }
}
