/*
 * Tests the photo picker against a shadow MediaStore that holds three pictures in two folders, and
 * also tests its camera cell and the permission helpers it uses. Each picture is inserted as a
 * row, given an added time, and backed by a real file at the path MediaStore reports for it. The
 * grid fills in the background, so start waits for its adapter before any test taps it. Permission
 * requests appear as activities started for a result. deny answers the newest one with a refusal,
 * and record captures the order and values of the callbacks.
 */
package com.velretia.tonio.photoeditor.ui;

import static com.velretia.tonio.photoeditor.ui.LibraryTestSupport.picture;
import static com.velretia.tonio.photoeditor.ui.LibraryTestSupport.recordMediaStore;
import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;

import com.velretia.tonio.common.bean.PhotoFolder;
import com.velretia.tonio.common.bean.Photo;
import com.velretia.tonio.common.utils.imagephoto.PhotosUtils;
import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoeditor.utils.RxPermissionRequest;
import com.velretia.tonio.photoeditor.utils.RxPermissionResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerkActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The first Camera picture, added at second 1 and so the oldest of the three; the folder test
     * and the broadcast test look for this path.
     */
    private File older;

    @Before
    public void setUp() throws Exception {
        // Mounted, with the shared folders on it as on a phone.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Points the public directory at the external storage root, so the relative paths below
        // resolve under it.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Added times 1, 2 and 3 fix the order: a2 is newest, then b1, then a1.
        older = mediaStorePicture("Camera", "a1.png", 1);
        mediaStorePicture("Shots", "b1.png", 2);
        mediaStorePicture("Camera", "a2.png", 3);
    }

    /** A picture file that MediaStore lists as added at that second. */
    private File mediaStorePicture(String folder, String name, long added) throws Exception {
        // The row is inserted with name and folder first, and DATE_ADDED is written by a second
        // update to the same row. That time is in seconds, so it is multiplied by 1000 for the
        // file, which is created at the path the row resolves to.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + folder);
        Uri row = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        values.clear();
        values.put(MediaStore.Images.Media.DATE_ADDED, added);
        app.getContentResolver().update(row, values, null, null);
        File file = new File(PhotosUtils.getRealFilePath(app, row));
        return picture(file.getParentFile(), file.getName(), added * 1000, 8);
    }

    private PhotoPickerkActivity start(boolean camera) throws Exception {
        // camera decides whether the grid starts with the camera cell, which the camera tests tap
        // at position 0.
        Intent intent = new Intent(app, PhotoPickerkActivity.class).putExtra(PhotoPickerkActivity.EXTRA_SHOW_CAMERA, camera);
        PhotoPickerkActivity activity = Robolectric.buildActivity(PhotoPickerkActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.photo_gridview);
        // The adapter is set only after the background load, so reading it earlier would find
        // null.
        waitFor(() -> grid.getAdapter() != null);
        return activity;
    }

    private static void tap(GridView grid, int position) {
        // Builds a fresh cell view for the click and also passes the position as the row id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void showsMediaStorePhotosSwitchesFoldersAndOpensTappedPhoto() throws Exception {
        PhotoPickerkActivity activity = start(false);
        GridView grid = activity.findViewById(R.id.photo_gridview);
        // All three pictures show before any folder is picked.
        assertEquals(3, grid.getAdapter().getCount());

        activity.findViewById(R.id.ll_photo_pick_select).performClick();
        ListView folders = activity.findViewById(R.id.listview_floder);
        // Three entries for two folders, so there is one entry besides them. Entries 1 and 2 have
        // no fixed order, which is why the Camera index is looked up by name.
        assertEquals(3, folders.getAdapter().getCount());
        int camera = "Camera".equals(((PhotoFolder) folders.getAdapter().getItem(1)).getName()) ? 1 : 2;
        folders.performItemClick(folders.getAdapter().getView(camera, null, folders), camera, camera);
        // Only the two Camera pictures remain.
        assertEquals(2, grid.getAdapter().getCount());

        // Position 1 is a1. In Camera, a2 (added 3) comes before a1 (added 1), so the grid shows
        // the newest first.
        tap(grid, 1);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScreenshotEditorlActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(older.getPath(), editor.getStringExtra("index_select_file_path"));
    }

    @Test
    public void cameraCellWithPermissionStartsCaptureAndEditsTheShot() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "com.example.camera.Capture";
        // Without a matching ResolveInfo the capture intent would have no activity to go to; this
        // entry gives it one.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        PhotoPickerkActivity activity = start(true);
        tap(activity.findViewById(R.id.photo_gridview), 0);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The shot is to be written through a FileProvider URI with this authority.
        assertEquals("com.tbruyelle.rxpermissions.fileprovider", output.getAuthority());

        // RESULT_OK with no data is enough: the picker uses its own output file, which must exist
        // and have the name used in the URI.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        String shot = shadowOf(activity).getNextStartedActivity().getStringExtra("index_select_file_path");
        assertTrue(new File(shot).exists());
        assertTrue(output.getPath().endsWith(new File(shot).getName()));
    }

    @Test
    public void cameraCellWithDeniedPermissionExplainsOrOffersSettings() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        PhotoPickerkActivity activity = start(true);
        GridView grid = activity.findViewById(R.id.photo_gridview);
        // A dialog is already showing after start; keeping a reference lets the test tell whether
        // a denial opened a new one.
        Dialog loading = ShadowAlertDialog.getLatestAlertDialog();

        // Denied, and Android would still ask: only the hint.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // With rationale true, only the camera_p toast appears and no new dialog opens.
        tap(grid, 0);
        deny(activity);
        assertEquals(app.getString(R.string.camera_p), ShadowToast.getTextOfLatestToast());
        assertSame(loading, ShadowAlertDialog.getLatestAlertDialog());

        // Denied for good: the hint and the way to the settings.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        // With rationale false, the request_camera toast appears along with a new dialog that is
        // showing.
        tap(grid, 0);
        deny(activity);
        assertEquals(app.getString(R.string.request_camera), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != loading && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void newPictureBroadcastOnAnEmptyLibraryShowsIt() throws Exception {
        // Called again after the inserts in setUp; the grid then starts empty, so the picture can
        // only come from the broadcast.
        recordMediaStore();
        GridView grid = start(false).findViewById(R.id.photo_gridview);
        assertEquals(0, grid.getAdapter().getCount());
        // setPackage keeps the broadcast inside the app; the receiver takes the path from
        // imagePath.
        app.sendBroadcast(new Intent("com.update.photo.images").setPackage(app.getPackageName()).putExtra("imagePath", older.getPath()));
        // Delivering the broadcast needs the main looper to run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(older.getPath(), ((Photo) grid.getAdapter().getItem(0)).getPath());
    }

    @Test
    public void permissionRequestsForStorageAndCameraReportTheDeniedCamera() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        PhotoPickerkActivity activity = start(false);
        RxPermissionRequest permissions = new RxPermissionRequest(activity);
        StringBuilder all = new StringBuilder(), index = new StringBuilder();
        // Storage is already granted, yet after the camera is refused each call ends in one
        // storage callback with false, and the camera callback is not called.
        permissions.requestAllPermission(record(all));
        deny(activity);
        permissions.requestIndexPermission(record(index), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        deny(activity);
        assertEquals("sfalse", all.toString());
        assertEquals("sfalse", index.toString());
    }

    @Test
    public void permissionGrantedAtOnceLeavesThePendingRequestItsAnswer() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        PhotoPickerkActivity activity = start(false);
        RxPermissionRequest permissions = new RxPermissionRequest(activity);
        StringBuilder answers = new StringBuilder();
        // The camera request goes out first and waits, while the storage request, already granted,
        // answers true at once. The single deny then refuses the camera, so the record reads strue
        // before cfalse.
        permissions.requestCameraCard(record(answers));
        permissions.requestSdCard(record(answers));
        deny(activity);
        assertEquals("strue" + "cfalse", answers.toString());
    }

    /** Appends each answer: "s" or "c" (storage or camera callback), then its value. */
    private static RxPermissionResult record(StringBuilder answers) {
        // Both callbacks write into the same builder, so the string shows the order the answers
        // arrived in.
        return new RxPermissionResult() {
            @Override
            public void rSdCardBack(boolean isSuccess) {
                answers.append('s').append(isSuccess);
            }

            @Override
            public void rCameraBack(boolean isSuccess) {
                answers.append('c').append(isSuccess);
            }
        };
    }

    /** Refuses what Android was asked. */
    private static void deny(Activity activity) {
        // Takes the newest request started for a result, so it has to be called after the call
        // that asked.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Echoes the requested names back with a single PERMISSION_DENIED result and delivers it
        // with RESULT_OK.
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES,
                        request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
    }
}
