/*
 * Checks the screen capture service end to end under Robolectric with native graphics. Each test
 * first stores a fake screen capture grant and starts the service, which adds its floating control
 * as the first window. capture() then taps that control and paints a frame into the capture's
 * image reader, reached through private fields. The tests then inspect the saved PNG, the media
 * scan, the broadcast and the preview window with its share, edit and delete buttons. The last
 * test destroys the service and checks the launcher's switch.
 */
package com.velretia.tonio.photoeditor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.display.DisplayManager;
import android.media.ImageReader;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.velretia.tonio.common.utils.Commons;
import com.velretia.tonio.common.utils.MediaProjectionSingleton;
import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoeditor.ui.MainActivity;
import com.velretia.tonio.photoeditor.ui.ScreenCropsActivity;
import com.velretia.tonio.photoeditor.ui.ScreenshotEditorlActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * The capture service: its notification and floating control, a capture from a tap to the saved
 * PNG and its preview window, and its end.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForScreenCapturetServiceTest {

    /**
     * The Robolectric application whose window, display and content shadows every check reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controller for the service started in setUp; tests reach the live instance through get() and
     * end it with destroy().
     */
    private ServiceController<ForScreenCapturetService> service;
    /**
     * The first window the started service adds; capture() taps it.
     */
    private View floating;

    /** What the system hands back when the user allows screen capture: a projection token. */
    private static Intent projectionGrant() {
        // The system unwraps the grant's binder into this token, so the binder and the proxy must
        // point at each other.
        Binder binder = new Binder();
        // Every call on the fake token is answered by return type only: the binder for IBinder,
        // false for boolean, 0 for int, and null for anything else.
        IMediaProjection token = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    return type == IBinder.class ? binder : type == boolean.class ? Boolean.FALSE
                            : type == int.class ? Integer.valueOf(0) : null;
                });
        // Attaching the proxy under the interface descriptor makes queryLocalInterface return it
        // in this process, so no remote side is needed.
        binder.attachInterface(token, "android.media.projection.IMediaProjection");
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        return new Intent().putExtras(extras);
    }

    /**
     * Reads a private field declared on the owner's own class; inherited fields are not found.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Plays the screen: draws a frame into the surface that the capture's virtual display fills.
     * This host's surfaces keep pixels as BGRA, so the colours used have equal red and blue.
     */
    private static void showFrame(Object manager, int color) throws Exception {
        // Walks manager, then mScreenCaptures, then mImageReader to reach the surface the virtual
        // display renders into.
        Surface surface = ((ImageReader) field(field(manager, "mScreenCaptures"), "mImageReader")).getSurface();
        Canvas canvas = surface.lockHardwareCanvas();
        canvas.drawColor(color);
        surface.unlockCanvasAndPost(canvas);
        // Runs the main looper so that whatever reacts to the new frame finishes before the caller
        // checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<View> windows() {
        // Every window the app has added, in the order it added them.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private static File latestCapture() {
        File[] files = Commons.getCaptureImageDir().listFiles();
        // File order is by path name, so the last file is the newest only while capture names sort
        // in the order they were made; an empty directory throws here.
        Arrays.sort(files);
        return files[files.length - 1];
    }

    private static Bitmap decode(File png) throws Exception {
        byte[] bytes = Files.readAllBytes(png.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Before
    public void setUp() {
        // The grant is stored before the service starts so that a projection is ready when the
        // service starts capturing.
        MediaProjectionSingleton.setProjectionData(Activity.RESULT_OK, projectionGrant(),
                (MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE));
        // Creates the service and delivers one start command with flags 0 and start id 1.
        service = Robolectric.buildService(ForScreenCapturetService.class).create().startCommand(0, 1);
        // Right after start the floating control is the only window, so index 0 is the control.
        floating = windows().get(0);
    }

    /** Taps the floating control, lets the screen show a frame and returns the preview window. */
    private View capture(int color) throws Exception {
        floating.performClick();
        // Lets the work posted by the tap run, so the capture's reader exists before showFrame
        // looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        // The service keeps its capture manager inside its mScreenBorad object.
        showFrame(field(field(service.get(), "mScreenBorad"), "manager"), color);
        // The newest window is taken as the preview; the edit button check confirms it is the
        // preview layout.
        View preview = windows().get(windows().size() - 1);
        assertNotNull(preview.findViewById(R.id.edit_image));
        return preview;
    }

    @Test
    public void startShowsNotificationAndControl_tapSavesTheScreenAndPreviewsIt() throws Exception {
        // The foreground notification's tap target must open ScreenCropsActivity.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(ScreenCropsActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Before any capture, the floating control is the only window.
        assertEquals(1, windows().size());

        View preview = capture(Color.GREEN);
        // The capture mirrors the screen into a virtual display.
        assertTrue(Arrays.stream(app.getSystemService(DisplayManager.class).getDisplays())
                .anyMatch(d -> "Capture_Screens".equals(d.getName())));

        File png = latestCapture();
        assertTrue(png.getName().endsWith(".png"));
        // Pixel (5,5) of the decoded PNG must match the painted frame, so the saved file holds the
        // screen content.
        assertEquals(Color.GREEN, decode(png).getPixel(5, 5));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(png.getPath()));
        // Besides the media scan, the save sends a broadcast with the app's own action.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.update.sdcard.data".equals(i.getAction())));
        ImageView shown = preview.findViewById(R.id.imageview);
        assertEquals(Color.GREEN, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(5, 5));
        // The next capture closes this preview.
        capture(Color.BLACK);
        // A second capture removes the first preview, leaving the control plus the new preview,
        // which makes two windows.
        assertFalse(windows().contains(preview));
        assertEquals(2, windows().size());
    }

    @Test
    public void previewSharesEditsAndDeletesTheCapture() throws Exception {
        // The share button sits at id shell_image.
        capture(Color.WHITE).findViewById(R.id.shell_image).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a SEND intent whose stream is a copy in the media store, read back
        // below.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri copy = share.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = app.getContentResolver().openInputStream(copy)) {
            assertEquals(Color.WHITE, BitmapFactory.decodeStream(in).getPixel(5, 5));
        }
        // A full store gives no copy to share: a toast says so and no chooser starts.
        shadowOf(app.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentUris.parseId(copy) + 1), new OutputStream() {
                    @Override
                    public void write(int b) {
                    }

                    @Override
                    public void close() throws IOException {
                        // Failing on close rather than on write lets every byte look accepted; the
                        // failure appears only when the share code finishes the copy.
                        throw new IOException("No space left on device");
                    }
                });
        // The id after the first copy's id is expected for this second copy, so its write fails.
        capture(Color.WHITE).findViewById(R.id.shell_image).performClick();
        // After the failed copy no activity starts; the user only sees the toast.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.shel_fail), ShadowToast.getTextOfLatestToast());

        capture(Color.BLACK).findViewById(R.id.edit_image).performClick();
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenshotEditorlActivity.class.getName(), edit.getComponent().getClassName());
        // Edit hands the editor the newest capture's path under the key index_select_file_path.
        assertEquals(latestCapture().getPath(), edit.getStringExtra("index_select_file_path"));

        View preview = capture(Color.GRAY);
        File png = latestCapture();
        // Delete removes both the saved file and its preview window.
        preview.findViewById(R.id.delete_image).performClick();
        assertFalse(png.exists());
        assertFalse(windows().contains(preview));
    }

    @Test
    public void screenCropsActivityCapturesAndFinishesWhenSaved() throws Exception {
        // The crop activity runs its own capture manager without the service.
        ScreenCropsActivity activity = Robolectric.buildActivity(ScreenCropsActivity.class).setup().get();
        showFrame(field(activity, "manager"), Color.MAGENTA);
        // The activity finishes by itself once the frame is saved.
        assertTrue(activity.isFinishing());
        assertEquals(Color.MAGENTA, decode(latestCapture()).getPixel(5, 5));
    }

    @Test
    public void stopRemovesTheControlAndTurnsTheLauncherSwitchOff() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        CompoundButton captureSwitch = launcher.findViewById(R.id.capture_switch);
        // The switch is turned on by hand so that turning off can only come from the service's
        // end.
        captureSwitch.setChecked(true);
        service.destroy();
        // Runs the main looper so the stop's posted work reaches the launcher before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(windows().contains(floating));
        assertFalse(captureSwitch.isChecked());
    }
}
