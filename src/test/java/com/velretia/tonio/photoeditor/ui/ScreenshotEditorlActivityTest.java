/*
 * Tests the screenshot editor activity. It covers opening a picture, a path that fails to decode
 * and the retry through other path types, a launch with no path, the undo and redo stack, saving,
 * back with and without changes, and a new intent while a mode is open. EditorModeDriver opens the
 * editor on a 60 by 40 picture in the temporary folder, reads the shown bitmap and switches modes.
 * Loading and saving run off the main thread, so the tests poll with waitFor before asserting.
 */
package com.velretia.tonio.photoeditor.ui;

import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.open;
import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.shown;
import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velretia.tonio.common.utils.Commons;
import com.velretia.tonio.common.view.AutoImageForxEditView;
import com.velretia.tonio.photoeditor.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotEditorlActivityTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void openingAPictureShowsItFittedToTheView() throws Exception {
        ScreenshotEditorlActivity activity = open(temp.getRoot(), 60, 40);
        AutoImageForxEditView view = activity.mMyImageViewForEdit;
        assertEquals(60, shown(activity).getWidth());
        assertEquals(40, shown(activity).getHeight());
        assertEquals(View.VISIBLE, view.getVisibility());

        // The matrix maps the picture into the view, as wide as the view and centred.
        assertTrue(view.getWidth() > 0);
        RectF rect = new RectF(0, 0, 60, 40);
        Matrix matrix = view.getImageViewMatrix();
        // Fitting the 60-wide picture to a view of width W scales it by W/60. For W = 480 that is
        // 8, which gives a 480 by 320 rect centred at half the view height.
        matrix.mapRect(rect);
        assertEquals(0, rect.left, 0.5f);
        assertEquals(view.getWidth(), rect.right, 0.5f);
        assertEquals(view.getHeight() / 2f, rect.centerY(), 0.5f);
        assertEquals(1f, view.getScale(), 0.001f);
    }

    @Test
    public void aPathThatDoesNotDecodeOffersRetryThroughTheNextLoader() throws Exception {
        // Makes Robolectric's BitmapFactory return null for bytes it cannot decode, so the empty
        // file fails to load.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File bad = temp.newFile("bad.png");
        final ScreenshotEditorlActivity activity = Robolectric.buildActivity(ScreenshotEditorlActivity.class,
                new Intent().putExtra("index_select_file_path", bad.getAbsolutePath())).setup().get();
        final TextView retry = activity.findViewById(R.id.tv_resh);
        // The failure is reported asynchronously, so the test waits for the retry text to appear.
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        String text = activity.getString(R.string.image_load_refresh);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        assertEquals(text, ((TextView) activity.findViewById(R.id.tv_load)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.pb_load).getVisibility());

        // Plain file (0) goes to camera (2), then photo (1), then file path (3).
        int[] next = {2, 1, 3};
        for (int type : next) {
            // Clearing the toast lets the wait below see this attempt's toast rather than an
            // earlier one.
            ShadowToast.reset();
            retry.performClick();
            // pathForType changes on the click itself, before the load finishes.
            assertEquals(type, activity.pathForType);
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        }
    }

    @Test
    public void aLaunchWithoutPathSaysSoAndCloses() {
        ScreenshotEditorlActivity activity =
                Robolectric.buildActivity(ScreenshotEditorlActivity.class).setup().get();
        // With no extras, the activity reports no_data and finishes during setup.
        assertEquals(activity.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEditBecomesThePictureAndUndoRedoStepThroughThem() throws Exception {
        ScreenshotEditorlActivity activity = open(temp.getRoot(), 60, 40);
        Bitmap opened = shown(activity);
        View undo = activity.findViewById(R.id.edit_undo);
        View redo = activity.findViewById(R.id.edit_redo);
        // There is nothing to undo right after opening.
        assertFalse(undo.isEnabled());

        Bitmap edited = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        // An accepted edit becomes the shown bitmap itself, the same object. It enables undo and
        // leaves redo disabled.
        activity.editImageOver(true, edited);
        assertSame(edited, shown(activity));
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        undo.performClick();
        // Undo brings back the very bitmap shown at opening; with that step undone, undo is
        // disabled again.
        assertSame(opened, shown(activity));
        assertFalse(undo.isEnabled());
        redo.performClick();
        assertSame(edited, shown(activity));

        // A cancelled edit keeps the picture.
        activity.editImageOver(false, null);
        assertSame(edited, shown(activity));
    }

    @Test
    public void saveWritesANewEditedPictureAndOpensTheViewer() throws Exception {
        final ScreenshotEditorlActivity activity = open(temp.getRoot(), 60, 40);
        activity.findViewById(R.id.title_save_image).performClick();
        // Saving runs in the background and ends by finishing the activity, so the assertions wait
        // for that.
        waitFor(activity::isFinishing);

        File[] files = Commons.getEditImageDir().listFiles();
        // Exactly one file in the edit folder: the save writes the picture as a new, non-empty
        // file.
        assertEquals(1, files.length);
        String path = files[0].getAbsolutePath();
        assertTrue(files[0].length() > 0);

        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoLookuActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives the saved path under capture_iamgepath.
        assertEquals(path, viewer.getStringExtra("capture_iamgepath"));

        // The saved path is also handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));

        // The picker's receiver is told of the new picture.
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        // Only the newest broadcast is checked; it uses the same action and imagePath key that the
        // picker test sends by hand.
        Intent update = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.update.photo.images", update.getAction());
        assertEquals(path, update.getStringExtra("imagePath"));
    }

    @Test
    public void backAsksFirstOnlyWhenThePictureWasChanged() throws Exception {
        ScreenshotEditorlActivity plain = open(temp.getRoot(), 60, 40);
        plain.findViewById(R.id.back_btns).performClick();
        // An unchanged picture closes without a dialog.
        assertTrue(plain.isFinishing());

        ScreenshotEditorlActivity activity = open(temp.getRoot(), 60, 40);
        activity.editImageOver(true, Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));
        activity.findViewById(R.id.back_btns).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Negative dismisses the dialog and keeps the editor open; the looper is idled so the
        // click's posted work runs before the check.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.back_btns).performClick();
        // The second back press shows the same dialog instance again.
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewIntentWhileAModeIsOpenLeavesThatModeAndShowsTheNewPicture() throws Exception {
        ScreenshotEditorlActivity activity = open(temp.getRoot(), 60, 40);
        Bitmap first = shown(activity);
        // Mode 2 hides the bottom tabs; the new intent has to bring them back.
        EditorModeDriver.mode(activity, 2);
        View tabs = activity.findViewById(R.id.main_bottom_tables);
        assertEquals(View.GONE, tabs.getVisibility());

        File png = new File(temp.getRoot(), "pic.png");
        activity.onNewIntent(new Intent().putExtra("index_select_file_path", png.getAbsolutePath()));
        // The new picture loads in the background, so the test waits until the shown bitmap is a
        // different object.
        waitFor(() -> shown(activity) != first);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_top_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.image_edit_filter_views).getVisibility());
        // Switching to mode 4 afterwards still works and shows the rotate view.
        EditorModeDriver.mode(activity, 4);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_rotate_view).getVisibility());
    }
}
