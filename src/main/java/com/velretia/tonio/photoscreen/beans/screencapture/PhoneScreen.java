/*
 * Builds the overlay and adds it in the constructor, so creating the object shows the control, and
 * destorySystemView takes it away. Every tap calls onScreenCaptureBegin before the broadcast is
 * sent. A failed addView calls onScreenCaptureError instead. A null mFloatView marks both "never
 * shown" and "already removed", so destorySystemView does nothing in either case and may be called
 * more than once.
 */
package com.velretia.tonio.photoscreen.beans.screencapture;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.velretia.tonio.common.listener.ISystemScreen;
import com.velretia.tonio.photoeditor.R;

/**
 * The floating capture control: an overlay window that stays over other apps while the capture
 * service runs. A tap sends "screen.broad.data", which starts a capture; it reports the start,
 * or that it could not be shown.
 */
public class PhoneScreen {

    private final Context mContext;
    private final WindowManager mWindowManager;
    private ImageView mFloatView;

    public PhoneScreen(Context context, final ISystemScreen callback) {
        mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mFloatView = new ImageView(context);
        mFloatView.setImageResource(R.mipmap.icon_myapp);
        mFloatView.setContentDescription(context.getString(R.string.capture_float));
        mFloatView.setOnClickListener(v -> {
            callback.onScreenCaptureBegin();
            // setPackage limits delivery to receivers in this app.
            mContext.sendBroadcast(new Intent("screen.broad.data").setPackage(mContext.getPackageName()));
        });
        // From Android O on, apps may not use TYPE_SYSTEM_ALERT, so TYPE_APPLICATION_OVERLAY is
        // picked there. FLAG_NOT_FOCUSABLE leaves key input with the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
        // END pins the control to the trailing screen edge, halfway down.
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        try {
            mWindowManager.addView(mFloatView, params);
        } catch (RuntimeException e) {
            // Without the overlay permission the window can't be shown.
            mFloatView = null;
            // This runs inside the constructor, so the caller hears of the failure before the
            // constructor returns.
            callback.onScreenCaptureError();
        }
    }

    /**
     * Removes the floating control.
     */
    public void destorySystemView() {
        if (mFloatView != null) {
            mWindowManager.removeView(mFloatView);
            mFloatView = null;
        }
    }
}
