/*
 * Tests the picture viewer with Robolectric. A helper writes a set of pictures into the edit
 * folder, opens the viewer on one of them and waits for every page to decode. The tests then check
 * the page counter, share, wallpaper, edit and delete. Share and wallpaper write the shown picture
 * into MediaStore rows, which the tests capture by id through the shadow content resolver, so a
 * stream must be registered before its button is clicked. Each started activity is read from the
 * shadow activity's queue in the order it was started.
 */
package com.velretia.tonio.photoeditor.ui;

import static com.velretia.tonio.photoeditor.ui.LibraryTestSupport.picture;
import static com.velretia.tonio.photoeditor.ui.LibraryTestSupport.recordMediaStore;
import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.velretia.tonio.common.utils.Commons;
import com.velretia.tonio.photoeditor.adapters.VPAdapter;
import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoscreen.beans.screencapture.ImageCaptureEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class PhotoLookuActivityTest {

    /**
     * Pictures made by open, in page order; tests index into it to check which file was shared,
     * edited or deleted.
     */
    private final ArrayList<File> files = new ArrayList<>();

    @Before
    public void setUp() {
        recordMediaStore();
    }

    /**
     * Builds count pictures and opens the viewer on index shown. The third argument of picture
     * falls by 1000 per index, giving 3000, 2000, 1000 for count 3. The last argument grows by one
     * per index (8, 9, 10), and the width checks below use it to tell the pictures apart.
     */
    private PhotoLookuActivity open(int count, int shown) throws Exception {
        ArrayList<ImageCaptureEntity> set = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            files.add(picture(Commons.getEditImageDir(), "edit" + i + ".png", 1000L * (count - i), 8 + i));
            ImageCaptureEntity entity = new ImageCaptureEntity();
            entity.imagePath = files.get(i).getPath();
            set.add(entity);
        }
        // The whole set goes in as parcelables and the shown picture goes in by path; the first
        // test's "2/3" shows that the path alone picks the page, index 1 of 3.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoLookuActivity.class)
                .putParcelableArrayListExtra("image_data", set).putExtra("index_imagepath", files.get(shown).getPath());
        PhotoLookuActivity activity = Robolectric.buildActivity(PhotoLookuActivity.class, intent).setup().get();
        // The pages decode their pictures on the shared pool.
        VPAdapter pages = (VPAdapter) ((ViewPager) activity.findViewById(R.id.vp_image_pager)).getAdapter();
        // Returns only once every page holds a bitmap, so the tests never race the background
        // decoding.
        waitFor(() -> IntStream.range(0, count).allMatch(i -> pages.getBitmapForImageView(i) != null));
        return activity;
    }

    private static String counter(PhotoLookuActivity activity) {
        return ((TextView) activity.findViewById(R.id.imagenumber)).getText().toString();
    }

    /** What the MediaStore row with that id gets written. */
    private static ByteArrayOutputStream row(PhotoLookuActivity activity, long id) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The buffer has to be registered before anything writes, so that the bytes the activity
        // sends to that row land in it.
        shadowOf(activity.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), out);
        return out;
    }

    private static int width(ByteArrayOutputStream image) {
        // Only the width is read, which is enough because each test picture's last argument, and
        // so its width, differs.
        return BitmapFactory.decodeByteArray(image.toByteArray(), 0, image.size()).getWidth();
    }

    @Test
    public void pagesSharesSetsWallpaperAndEditsTheShownPicture() throws Exception {
        PhotoLookuActivity activity = open(3, 1);
        assertEquals("2/3", counter(activity));
        ((ViewPager) activity.findViewById(R.id.vp_image_pager)).setCurrentItem(2);
        // Paging to item 2 moves the counter from 2/3 to 3/3, so every action below works on
        // files.get(2).
        assertEquals("3/3", counter(activity));

        // The ids follow insert order: the share inserts first and gets row 1, and the wallpaper
        // insert gets row 2, as the id assertions confirm.
        ByteArrayOutputStream shared = row(activity, 1), wallpaper = row(activity, 2);
        activity.findViewById(R.id.shell_image).performClick();
        // The started activity is a chooser; the actual request travels inside it as EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(1, ContentUris.parseId(share.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertEquals(10, width(shared));

        activity.findViewById(R.id.setwallpaper).performClick();
        // Unlike share, the wallpaper chooser is started later, so the test polls the queue before
        // taking the intent.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent attach = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(2, ContentUris.parseId(attach.getData()));
        assertEquals(10, width(wallpaper));

        activity.findViewById(R.id.edit_image).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScreenshotEditorlActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(files.get(2).getPath(), edit.getStringExtra("index_select_file_path"));
        // Editing hands the shown path to the editor and also closes the viewer.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteRemovesThePictureAfterConfirmingAndTheLastOneCloses() throws Exception {
        PhotoLookuActivity activity = open(2, 0);
        activity.findViewById(R.id.delete_image).performClick();
        // Deleting the first of two pictures removes only its file, leaves one page and keeps the
        // viewer open; deleting the last one closes the viewer.
        confirm();
        assertFalse(files.get(0).exists());
        assertTrue(files.get(1).exists());
        assertEquals("1/1", counter(activity));
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.delete_image).performClick();
        confirm();
        assertFalse(files.get(1).exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareWhoseMediaStoreInsertFailsShowsTheFailure() throws Exception {
        PhotoLookuActivity activity = open(1, 0);
        // Opening a stream on row 1, the row the share inserts, now throws IllegalStateException.
        shadowOf(activity.getContentResolver()).registerOutputStreamSupplier(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), () -> {
                    throw new IllegalStateException("storage full");
                });
        activity.findViewById(R.id.shell_image).performClick();
        assertEquals(activity.getString(R.string.shel_fail), ShadowToast.getTextOfLatestToast());
        // The failure ends in the shel_fail toast, and no chooser is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static void confirm() {
        // Clicks the dialog's positive button, then idles the main looper so that work posted by
        // the click finishes before the assertions.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
