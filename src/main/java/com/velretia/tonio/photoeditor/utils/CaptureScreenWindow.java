/*
 * Shows a screenshot bitmap in a full-width overlay window that scales in, with share, edit,
 * delete and back actions. The constructor registers a receiver for the "com.update.sdcard.data"
 * broadcast. That broadcast sets isDoImage, which unlocks share, edit and delete.
 * beginAnimalAndShowWindow resets the flag and adds the window, and cancleWindow removes the
 * window and recycles the bitmap. Edit and delete work on the path from setIndesFilePath, while
 * share works on the bitmap passed to the show call, so the two inputs are used independently.
 * onDestroyAllView ends the object's use by unregistering the receiver.
 */
package com.velretia.tonio.photoeditor.utils;

import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.velretia.tonio.common.utils.ImageUpdateSysDb;
import com.velretia.tonio.common.utils.MainTaskUtil;
import com.velretia.tonio.common.utils.ScreensUtils;
import com.velretia.tonio.common.utils.ShowToasts;
import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoeditor.ui.ScreenshotEditorlActivity;

import java.io.File;

/**
 * 截屏完成后弹出的预览界面
 */
public class CaptureScreenWindow {

  /**
   * Held for the object's lifetime and used for system services, the receiver, broadcasts and
   * starting activities.
   */
  private Context mContext;
  private View windowView;
  private View mBottomView;
  private View mTopView;
  private WindowManager captureScreenWindow;
  private WindowManager.LayoutParams floatBallParams;
  private ImageView mImageView;
  private ImageView imageBg;
  /**
   * The screenshot being shown. It is set only after addView succeeds and is recycled by
   * cancleWindow.
   */
  private Bitmap bitmap;
  /**
   * File path used by edit and delete. Share ignores it and uses the bitmap instead.
   */
  private String nameImage;

  /**
   * The receiver stays registered until onDestroyAllView is called. Every instance must be paired
   * with that call.
   */
  public CaptureScreenWindow(Context mContext) {
    this.mContext = mContext;
    // Registered for the same action that deleteFile broadcasts, so a successful delete also
    // reaches this receiver.
    mContext.registerReceiver(updateData, new IntentFilter("com.update.sdcard.data"));
  }

  public void setIndesFilePath(String fileP) {
    nameImage = fileP;
  }

  private void initCaptureScreenWindow() {
    captureScreenWindow = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    // The view and its listeners are inflated only once, and later shows reuse them.
    if (windowView == null) {
      captureScreenView();
    }
    // The layout params are built once and reused for every show. Height is the screen height
    // minus the status bar.
    if (floatBallParams == null) {
      floatBallParams = new WindowManager.LayoutParams();
      floatBallParams.width = ScreensUtils.getScreenWidth(mContext);
      // For example, a 1920 px screen with a 60 px status bar gives a 1860 px window.
      floatBallParams.height = ScreensUtils.getScreenHeight(mContext) - ScreensUtils.getStatusHeight(mContext);
      floatBallParams.format = PixelFormat.RGBA_8888;
      // From Android O on, overlay windows must use TYPE_APPLICATION_OVERLAY. Older versions use
      // TYPE_SYSTEM_ALERT.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        floatBallParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
      } else {
        floatBallParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
      }
    }
  }

  /**
   * Created once in captureScreenView and bound to windowView's scaleY. Each start replays it from
   * 0.
   */
  private ObjectAnimator animator;

  /**
   * This is reset to false on every show and set to true only by the "com.update.sdcard.data"
   * broadcast. Until then, share, edit and delete do nothing.
   */
  private boolean isDoImage = false;//是否允许抓图

  private BroadcastReceiver updateData = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent != null) {
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action) && "com.update.sdcard.data".equals(action)) {
          isDoImage = true;
        }
      }
    }
  };

  public void beginAnimalAndShowWindow(final Bitmap bitmap) {
    isDoImage = false;
    try {
      // cancleWindow nulls the WindowManager, so each show fetches it again. The inflated view and
      // the params are reused.
      if (captureScreenWindow == null) {
        initCaptureScreenWindow();
      }
      // Both bars are made visible again because a tap during the last show may have hidden them.
      mTopView.setVisibility(View.VISIBLE);
      mBottomView.setVisibility(View.VISIBLE);
      int statusbar = ScreensUtils.getStatusHeight(mContext);
      // The preview is inset by the status bar height: four times vertically, twice horizontally.
      // For example, a 1080x1920 screen with a 60 px bar gives 960x1680.
      int height = ScreensUtils.getScreenHeight(mContext) - statusbar * 4;
      int width = ScreensUtils.getScreenWidth(mContext) - statusbar * 2;
      // The background and the image always get the same size.
      imageBg.getLayoutParams().height = height;
      imageBg.getLayoutParams().width = width;
      mImageView.getLayoutParams().height = height;
      mImageView.getLayoutParams().width = width;
      mImageView.setImageBitmap(bitmap);
      // If adding the window fails, the exception is only printed; no animation starts and the
      // bitmap is not kept.
      captureScreenWindow.addView(windowView, floatBallParams);
      animator.start();
      // From here the bitmap belongs to this class. cancleWindow recycles it, so the caller must not
      // use it afterwards.
      this.bitmap = bitmap;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void captureScreenView() {
    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    if (inflater == null) return;
    windowView = inflater.inflate(R.layout.layout_capture_screens_window, null);
    mImageView = windowView.findViewById(R.id.imageview);
    imageBg = windowView.findViewById(R.id.imagebg);

    if (animator == null) {
      // The window grows vertically from zero to full height over 300 ms. The animator is created
      // once, bound to this view.
      animator = ObjectAnimator.ofFloat(windowView, "scaleY", 0.0F, 1.0F).setDuration(300);
    }
    mTopView = windowView.findViewById(R.id.top_view);
    mBottomView = windowView.findViewById(R.id.bottom_view);
    mImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The top bar's visibility decides the toggle, and both bars always change together.
        if (mTopView.getVisibility() == View.VISIBLE) {
          mTopView.setVisibility(View.GONE);
          mBottomView.setVisibility(View.GONE);
        } else {
          mTopView.setVisibility(View.VISIBLE);
          mBottomView.setVisibility(View.VISIBLE);
        }
      }
    });
    windowView.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Back only closes the window. The receiver stays registered until onDestroyAllView.
        cancleWindow();
      }
    });
    windowView.findViewById(R.id.shell_image).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (isDoImage) {
          // Share must run before cancleWindow, because cancleWindow recycles the bitmap that the
          // share inserts.
          shareSingleImage();
          cancleWindow();
        }
      }
    });


    windowView.setOnKeyListener(new View.OnKeyListener() {

      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {

        // The key action is not checked, so the window closes on key down, before the key is
        // released.
        int key = event.getKeyCode();
        switch (key) {
          // Keys reach this listener only while windowView has focus, which the posted request
          // below provides.
          case KeyEvent.KEYCODE_BACK: // 返回建
          case KeyEvent.KEYCODE_HOME:
            cancleWindow();
            return true;
          default:
            break;
        }
        return false;
      }
    });

    windowView.findViewById(R.id.edit_image).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (isDoImage) {
          // Edit reads only nameImage, so recycling the bitmap in cancleWindow right after it has
          // no effect on the edit.
          startEditActivity();
          cancleWindow();
        }
      }
    });

    windowView.findViewById(R.id.delete_image).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (isDoImage) {
          try {
            // The window closes only if deleteFile did not throw.
            deleteFile();
            cancleWindow();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    });
    // Focus is requested after the view is attached, so the key listener can receive back presses.
    windowView.post(new Runnable() {
      @Override
      public void run() {
        windowView.setFocusable(true);
        windowView.setFocusableInTouchMode(true);
        windowView.requestFocus();
      }
    });
  }

  /**
   * 启动截屏图片的编辑Activity
   */
  private void startEditActivity() {
    // The task with this id is moved to the front, with home placed behind it, before the editor
    // is started.
    int id = MainTaskUtil.getMainTaskId();
    // A value of -1 means there is no main task id, and then no task is brought to the front.
    if (-1 != id) {
      ActivityManager mactivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
      if (mactivityManager != null) {
        mactivityManager.moveTaskToFront(id, ActivityManager.MOVE_TASK_WITH_HOME);
      }
    }
    Intent intent=new Intent(mContext,ScreenshotEditorlActivity.class);
    // nameImage may be null or empty here; it is passed on as it is.
    intent.putExtra("index_select_file_path",nameImage);
    // mContext may not be an Activity, and starting an activity from such a context requires
    // FLAG_ACTIVITY_NEW_TASK.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    mContext.startActivity(intent);
  }

  /**
   * 删除当前的图片文件
   */
  private void deleteFile() {
    if (!TextUtils.isEmpty(nameImage)) {
      File mfile = new File(nameImage);
      // A path that does not exist, or an empty one, gives no toast and no broadcast.
      if (mfile.exists()) {
        if (mfile.delete()) {
          ShowToasts.showToast(R.string.del_image_success);
          //发送数据更新的广播，方便通知界面更新sds卡数据。
          mContext.sendBroadcast(new Intent("com.update.sdcard.data"));
          // The media database entry is removed only after the file itself is gone.
          ImageUpdateSysDb.deleteSystemImageDb(nameImage);
        } else {
          ShowToasts.showToast(R.string.del_image_fail);
        }
      }
    }
  }


  private void shareSingleImage() {
    // Same task handling as startEditActivity, before the share chooser opens.
    int id = MainTaskUtil.getMainTaskId();
    if (-1 != id) {
      ActivityManager mactivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
      if (mactivityManager != null) {
        mactivityManager.moveTaskToFront(id, ActivityManager.MOVE_TASK_WITH_HOME);
      }
    }
    // With no bitmap kept, share does nothing, and the caller still closes the window.
    if (bitmap != null) {
      ContentResolver resolver = mContext.getContentResolver();
      // Each share inserts a new copy of the bitmap into the media store. It shares that copy's
      // URI, not the file at nameImage.
      String path = MediaStore.Images.Media.insertImage(resolver, bitmap, null, null);
      // insertImage returns null when the media store insert fails.
      if (path == null) {
        ShowToasts.showToast(R.string.shel_fail);
        return;
      }
      Uri uri = Uri.parse(path);
      Intent share = new Intent();
      share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      share.setAction(Intent.ACTION_SEND);
      share.putExtra(Intent.EXTRA_STREAM, uri);
      share.setType("image/*");
      // The chooser intent needs its own NEW_TASK flag because it is the intent actually started
      // from mContext.
      Intent chooserIntent = Intent.createChooser(share, "Choose an app to share");
      chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      mContext.startActivity(chooserIntent);
    }
  }

  /**
   * Removes the window and frees the bitmap. A second call finds both null and does nothing.
   */
  private void cancleWindow() {
    try {
      if (captureScreenWindow != null) {
        // removeViewImmediate detaches the view at once. Nulling the manager makes a repeated call
        // skip the removal.
        captureScreenWindow.removeViewImmediate(windowView);
        captureScreenWindow = null;
      }
      // The recycled check stops a bitmap that was recycled elsewhere from being recycled again.
      if (bitmap != null && !bitmap.isRecycled()) {
        bitmap.recycle();
        bitmap = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Closes any open window and unregisters the receiver. Any exception is printed, and the manager
   * reference is still cleared.
   */
  public void onDestroyAllView() {
    try {
      cancleWindow();
      captureScreenWindow = null;
      if (mContext != null && updateData != null) {
        // Unregistering a receiver a second time throws IllegalArgumentException. That exception
        // is caught and only printed.
        mContext.unregisterReceiver(updateData);
      }
    } catch (Exception e) {
      e.printStackTrace();
      captureScreenWindow = null;
    }
  }
}
