/*
 * Wraps RxPermissions for one activity. Each request method asks for one or more runtime
 * permissions and reduces the answers to a single Permission. It then maps that Permission to
 * three outcomes: granted, denied where the system may ask again (a toast), or denied for good (a
 * dialog leading to settings). The caller is then told true or false. hasPermission only checks
 * and never asks. The settings dialog builder and its open flag are shared by every request on the
 * same object, so at most one such dialog is up at a time.
 */
package com.velretia.tonio.photoeditor.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.velretia.tonio.common.utils.Commons;
import com.velretia.tonio.common.utils.ShowToasts;
import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoeditor.ui.base.ApplicationContextKt;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * rxpermission 动态权限请求
 */
public class RxPermissionRequest {
    public int cropQuality;
    public int cropOffsetX;
    public int aspectRatioX;
    public int aspectRatioY;
    public boolean fixAspectRatio;
    /**
     * Bound to the constructor's activity, and used by all four request methods.
     */
    private RxPermissions mRxPermissions;
    /**
     * Built lazily by AskForPermission on the first permanent denial, then reused for every later
     * one.
     */
    private AlertDialog.Builder alertDialog;
    /**
     * True from show until the dismiss listener runs.
     */
    private boolean dialogIsShow = false;
    /**
     * Context for the settings dialog, and the source of the package name for the app-details
     * intent.
     */
    private Activity mActivity;

    /**
     * The activity is kept for two things: the settings dialog and the app-details intent.
     * RxPermissions is also bound to this activity, so requests made through this object run
     * against it.
     */
    public RxPermissionRequest(Activity activity) {
        idleString();
        mRxPermissions = new RxPermissions(activity);
        mActivity = activity;
    }

    /**
     * 检测是否有指定权限
     *
     * @param ss 权限类型
     * @return true or false
     */
    public boolean hasPermission(String ss) {
        idleString();
        // This checks the main context, not mActivity. The result is true only for
        // PERMISSION_GRANTED.
        return ApplicationContextKt.getMainContext().checkCallingOrSelfPermission(ss) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 请求指定的权限，结果通过 rSdCardBack 回调
     *
     * @param request 回调
     * @param ss      权限类型
     */
    public void requestIndexPermission(final RxPermissionResult request, String... ss) {
        try {
            // requestEach emits one Permission for each requested name. reduce keeps the first
            // denied one, or the last when all are granted, so each call reports one outcome for
            // all the names.
            Observable<Permission> requestObservable = mRxPermissions.requestEach(ss);
            if (requestObservable != null) {
                // Example: for [A granted, B denied, C granted], the accumulator moves from A to
                // B, then keeps B over C, so B's denial is reported. For [A granted, B granted],
                // it ends on B, which is granted.
                Observable<Permission> observable = requestObservable.
                        reduce((first, next) -> first.granted ? next : first).toObservable().
                        throttleFirst(2000, TimeUnit.MILLISECONDS);
                if (observable != null) {
                    // Each request keeps its own handle, so no request disposes another one.
                    final CompositeDisposable subscription = new CompositeDisposable();
                    subscription.add(observable.subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) throws Exception {
                            if (permission.granted) {
                                // With a null request, the toast and dialog branches still run;
                                // only the callback is skipped.
                                if (request != null) {
                                    idleString();
                                    request.rSdCardBack(true);
                                }
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                ShowToasts.showToast(R.string.pressmis_error);
                                if (request != null) {
                                    request.rSdCardBack(false);
                                }
                            } else {
                                // The remaining case is a denial the system will not ask about
                                // again. Only the settings screen can grant it, so the dialog is
                                // shown first and then the caller gets false.
                                idleString();
                                AskForPermission();
                                if (request != null) {
                                    request.rSdCardBack(false);
                                }
                            }
                            // Disposing after the result ends this request alone; when it came
                            // during subscribe, add disposes the handle at once.
                            if (!subscription.isDisposed()) {
                                idleString();
                                subscription.dispose();
                            }
                        }
                    }));
                }
            }
        } catch (Exception e) {
            // If building or subscribing fails, the exception is only printed and the callback is
            // never invoked.
            idleString();
            e.printStackTrace();
        }
    }

    /**
     * 请求所有的权限
     *
     * @param request 回调
     */
    public void requestAllPermission(final RxPermissionResult request) {
        try {
            // Storage and camera are requested together, but the result is still reported through
            // rSdCardBack, never through rCameraBack.
            Observable<Permission> requestObservable = mRxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
            if (requestObservable != null) {
                // Same flow as requestIndexPermission, with the names fixed. Example: if storage
                // is granted and camera is permanently denied, camera's denial is kept, the
                // settings dialog opens, and rSdCardBack(false) is called.
                Observable<Permission> observable = requestObservable.
                        reduce((first, next) -> first.granted ? next : first).toObservable().
                        throttleFirst(2000, TimeUnit.MILLISECONDS);
                if (observable != null) {
                    final CompositeDisposable subscription = new CompositeDisposable();
                    subscription.add(observable.subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) throws Exception {
                            if (permission.granted) {
                                if (request != null) {
                                    idleString();
                                    request.rSdCardBack(true);
                                }
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                ShowToasts.showToast(R.string.pressmis_error);
                                if (request != null) {
                                    request.rSdCardBack(false);
                                }
                            } else {
                                idleString();
                                AskForPermission();
                                if (request != null) {
                                    request.rSdCardBack(false);
                                }
                            }
                            if (!subscription.isDisposed()) {
                                idleString();
                                subscription.dispose();
                            }
                        }
                    }));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            idleString();
        }
    }

    /**
     * sd卡权限请求
     *
     * @param request 回调
     */
    public void requestSdCard(final RxPermissionResult request) {
        try {
            Observable<Permission> requestObservable = mRxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (requestObservable != null) {
                // There is no reduce here. Only one name is requested, and the dispose after the
                // first handled result ends the subscription in any case.
                Observable<Permission> observable = requestObservable.
                        throttleFirst(2000, TimeUnit.MILLISECONDS);
                if (observable != null) {
                    final CompositeDisposable subscription = new CompositeDisposable();
                    subscription.add(observable.subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) throws Exception {
                            if (permission.granted) {
                                idleString();
                                // The app directories are created only once storage access is
                                // granted. This happens before the caller is told true.
                                Commons.creatAllDir();
                                if (request != null) {
                                    request.rSdCardBack(true);
                                }
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                // Denial with rationale shows no_sd_permission here, not the
                                // pressmis_error used by the two combined requests.
                                ShowToasts.showToast(R.string.no_sd_permission);
                                idleString();
                                if (request != null) {
                                    request.rSdCardBack(false);
                                }
                            } else {
                                idleString();
                                AskForPermission();
                                if (request != null) {
                                    request.rSdCardBack(false);
                                }
                            }
                            if (!subscription.isDisposed()) {
                                idleString();
                                subscription.dispose();
                            }
                        }
                    }));
                }
            }
        } catch (Exception e) {
            idleString();
            e.printStackTrace();
        }
    }


    /**
     * 相机权限请求
     *
     * @param request 回调
     */
    public void requestCameraCard(final RxPermissionResult request) {
        try {
            Observable<Permission> requestObservable = mRxPermissions.requestEach(Manifest.permission.CAMERA);
            if (requestObservable != null) {
                // Camera flow mirrors requestSdCard, but creates no directories and reports
                // through rCameraBack.
                Observable<Permission> observable = requestObservable.
                        throttleFirst(2000, TimeUnit.MILLISECONDS);
                if (observable != null) {
                    final CompositeDisposable subscription = new CompositeDisposable();
                    subscription.add(observable.subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) throws Exception {
                            if (permission.granted) {
                                if (request != null) {
                                    idleString();
                                    // Camera results go through rCameraBack. The other request
                                    // methods use rSdCardBack.
                                    request.rCameraBack(true);
                                }
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                idleString();
                                // A camera denial that may be asked again gets the
                                // refuse_permission toast.
                                ShowToasts.showToast(R.string.refuse_permission);
                                if (request != null) {
                                    request.rCameraBack(false);
                                }
                            } else {
                                AskForPermission();
                                idleString();
                                if (request != null) {
                                    request.rCameraBack(false);
                                }
                            }
                            if (!subscription.isDisposed()) {
                                idleString();
                                subscription.dispose();
                            }
                        }
                    }));
                }
            }
        } catch (Exception e) {
            idleString();
            e.printStackTrace();
        }
    }

    /**
     * Shows the "go to settings" dialog. The builder is made once and reused, and dialogIsShow
     * keeps a second dialog from stacking on top while one is open.
     */
    private void AskForPermission() {
        // Because the builder is made once for each RxPermissionRequest, its texts and listeners
        // are fixed at first use.
        if (alertDialog == null) {
            // The title is read from the main context's resources; the message is a resource id
            // that the builder resolves.
            alertDialog = new AlertDialog.Builder(mActivity).
                    setTitle(ApplicationContextKt.getMainContext().getResources()
                            .getString(R.string.no_base_permision))
                    .setMessage(R.string.no_sd_permision)
                    .setNegativeButton(R.string.cancles, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel shows a toast and closes the dialog. The dismiss listener
                            // then clears dialogIsShow.
                            ShowToasts.showToast(R.string.no_base_permision);
                            dialog.dismiss();
                            idleString();
                        }
                    }).setNeutralButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            idleString();
                        }
                    })
                    .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            idleString();
                            // The settings button leaves the app for the system screen. No
                            // callback here reports what the user does there.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The "package:" URI opens this app's own page in the system
                            // app-details settings.
                            Uri uri = Uri.parse("package:" + mActivity.getPackageName());
                            intent.setData(uri);
                            mActivity.startActivity(intent);
                            dialog.dismiss();
                        }
                    });

            // Clearing the flag on dismiss covers every button and a back press, so a later
            // permanent denial can show the dialog again.
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogIsShow = false;
                    stubString();
                    fillerString();
                }
            });
        }
        // A denial while the dialog is open does not show a second one, but the caller's callback
        // still receives false.
        if (!dialogIsShow) {
            idleString();
            alertDialog.create();
            // Builder.show builds a new dialog each time, so every display is a fresh instance
            // sharing the same listeners.
            alertDialog.show();
            dialogIsShow = true;
        }
    }

    // Does no work; returns a fixed string.
    private String idleString() {
        for (int i = 0; i < 2; i++) {}
        return "str";
    }

    // Does no work; returns a fixed string.
    private String stubString() {
        for (int i = 0; i < 2; i++) {}
        return "str";
    }

    // Does no work; returns a fixed string.
    private String fillerString() {
        for (int i = 0; i < 2; i++) {}
        return "str";
    }
}
