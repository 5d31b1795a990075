/*
 * Covers the launcher screen. A storage permission request comes first, and the two entries load
 * only after it is granted. The picker and camera buttons open the photo picker, the camera only
 * after its own permission. The capture switch asks for the overlay permission, then for screen
 * capture, and starts or stops the service. The static helpers answerPermissions and awaitEntries
 * fake the system permission dialog and wait for the background load; LauncherStartTest reuses
 * them.
 */
package com.velretia.tonio.photoeditor.ui;

import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.poll;
import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velretia.tonio.common.utils.MediaProjectionSingleton;
import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoeditor.service.ForScreenCapturetService;
import com.velretia.tonio.photoeditor.ui.wallpaper.WallpaperActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;

/**
 * The launcher: storage first, then its two entries, the picker and camera controls and the
 * screen capture switch.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A fresh launcher for each test, already set up, with its storage request pending.
     */
    private MainActivity activity;

    /**
     * Answers Android's pending permission request as the user would.
     */
    static String[] answerPermissions(Activity activity, boolean grant) {
        // Robolectric records a permission request as an activity started for result; its intent
        // carries the requested names.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        // Every requested permission gets the same answer.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Only a grant is recorded in the app as well, so later permission checks see it; the
            // result alone just delivers the callback.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        // Returns the requested names so a test can assert what was asked.
        return names;
    }

    /**
     * Waits for the entries, which are loaded on a background thread, and lays the list out.
     */
    static RecyclerView awaitEntries(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.setting_list);
        // The adapter is set only when the background load finishes.
        waitFor(() -> list.getAdapter() != null);
        View decor = activity.getWindow().getDecorView();
        // Measures and lays out at the window's current size, so the list creates its rows and
        // getChildAt can find them.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        return list;
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void asksForStorageThenShowsTheEntriesThatOpenTheirScreens() throws Exception {
        // The first request asks for storage write only.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, answerPermissions(activity, true));
        RecyclerView list = awaitEntries(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        // Rows appear in adapter order: photos, then wallpapers.
        TextView photos = (TextView) list.getChildAt(0);
        TextView wallpapers = (TextView) list.getChildAt(1);
        assertEquals("My Photos", photos.getText().toString());
        assertEquals("My wallpaper", wallpapers.getText().toString());
        photos.performClick();
        assertEquals(PhotoListaActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        wallpapers.performClick();
        assertEquals(WallpaperActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storageRefusedShowsNoEntries() throws Exception {
        answerPermissions(activity, false);
        RecyclerView list = activity.findViewById(R.id.setting_list);
        // With storage refused, the adapter is still unset after 3 seconds.
        assertFalse(poll(() -> list.getAdapter() != null, 3000));
    }

    @Test
    public void pickerAndCameraControlsOpenThePicker() {
        answerPermissions(activity, true);
        activity.findViewById(R.id.open_picker).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoPickerkActivity.class.getName(), picker.getComponent().getClassName());
        // The picker button starts the picker without the camera flag.
        assertFalse(picker.getBooleanExtra(PhotoPickerkActivity.EXTRA_SHOW_CAMERA, false));

        activity.findViewById(R.id.open_camera).performClick();
        // The camera button asks for the camera permission first and starts the picker only after
        // it is granted, with the flag set.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, answerPermissions(activity, true));
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoPickerkActivity.class.getName(), camera.getComponent().getClassName());
        assertTrue(camera.getBooleanExtra(PhotoPickerkActivity.EXTRA_SHOW_CAMERA, false));
    }

    @Test
    public void captureSwitchAsksForScreenCaptureAndStartsAndStopsTheService() {
        answerPermissions(activity, true);
        CompoundButton captureSwitch = activity.findViewById(R.id.capture_switch);
        captureSwitch.performClick();
        // Without the overlay permission it sends the user to allow it.
        assertFalse(captureSwitch.isChecked());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());

        // With overlay drawing allowed, the next tap goes on to the screen capture request.
        ShadowSettings.setCanDrawOverlays(true);
        captureSwitch.performClick();
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Cancelling the capture request leaves the switch off.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertFalse(captureSwitch.isChecked());

        captureSwitch.performClick();
        ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent expected = activity.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent();
        // filterEquals compares action, data, type, component and categories, not extras, so only
        // the request's identity is checked.
        assertTrue(expected.filterEquals(ask));
        Intent grant = new Intent();
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, grant);
        assertTrue(captureSwitch.isChecked());
        // The exact grant intent is kept for the service to use later.
        assertSame(grant, MediaProjectionSingleton.getIntent());
        assertEquals(ForScreenCapturetService.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());

        captureSwitch.performClick();
        // Turning the switch off stops the same service.
        assertEquals(ForScreenCapturetService.class.getName(),
                shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
    }
}
