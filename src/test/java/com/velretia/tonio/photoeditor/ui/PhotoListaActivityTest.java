/*
 * Covers the photo library screen. It is a two-page pager: captures on the left, edits on the
 * right, each a list of date headers followed by pictures. The tests write PNGs with chosen times
 * into the capture and edit folders and wait for the lists to lay out. They then check the row
 * kinds and what a tap sends to the viewer. Long press with confirmation deletes the file and its
 * media row, and the list reloads to the no-data text.
 */
package com.velretia.tonio.photoeditor.ui;

import static com.velretia.tonio.photoeditor.ui.LibraryTestSupport.picture;
import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velretia.tonio.common.utils.Commons;
import com.velretia.tonio.common.utils.imagephoto.PhotosUtils;
import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoscreen.beans.screencapture.ImageCaptureEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PhotoListaActivityTest {

    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /** A page's view (the pager adds the left page first); findViewById(R.id.page_recycle_view) etc. */
    private static ViewGroup page(PhotoListaActivity activity, int index) {
        // Children are in the order the pager added them, so 0 is the capture page and 1 the edit
        // page.
        return (ViewGroup) ((ViewPager) activity.findViewById(R.id.photo_page)).getChildAt(index);
    }

    private static RecyclerView list(PhotoListaActivity activity, int index) {
        return page(activity, index).findViewById(R.id.page_recycle_view);
    }

    /** Rows' kinds: "0" a header, "1" a picture. */
    private static String kinds(RecyclerView list) {
        StringBuilder kinds = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Builds one digit per row; for example, a header followed by two pictures gives
            // "011".
            kinds.append(list.getAdapter().getItemViewType(i));
        }
        return kinds.toString();
    }

    /** Taps the row; returns what opens the viewer. */
    private static Intent tap(PhotoListaActivity activity, RecyclerView list, int position) {
        // Needs the row to be laid out already; callers wait for it first.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoLookuActivity.class.getName(), viewer.getComponent().getClassName());
        return viewer;
    }

    @Test
    public void listsCapturesLeftAndEditsRightUnderDatesAndTapOpensViewer() throws Exception {
        long now = System.currentTimeMillis();
        File dir = Commons.getCaptureImageDir();
        // Two captures three days old, one second apart, and one from today give headers for two
        // dates.
        File capture = picture(dir, "Screenshot_" + now + ".png", now, 8);
        File older = picture(dir, "Screenshot_1.png", now - 3 * DAY, 8);
        picture(dir, "Screenshot_2.png", now - 3 * DAY - 1000, 8);
        File edit = picture(Commons.getEditImageDir(), "edit.png", now, 8);
        PhotoListaActivity activity = Robolectric.buildActivity(PhotoListaActivity.class).setup().get();

        RecyclerView left = list(activity, 0);
        // Position 4 is the last row, so waiting for it means all five rows are laid out.
        waitFor(() -> left.findViewHolderForAdapterPosition(4) != null);
        // Today's header and its capture, then the older date's header and its two pictures.
        assertEquals("01011", kinds(left));
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(now));
        assertEquals(today, ((TextView) left.findViewHolderForAdapterPosition(0).itemView).getText().toString());
        assertEquals(capture.getPath(), tap(activity, left, 1).getStringExtra("index_imagepath"));
        // Row 3 is the newer of the two older captures, so pictures within a day run newest first.
        Intent viewer = tap(activity, left, 3);
        assertEquals(older.getPath(), viewer.getStringExtra("index_imagepath"));
        // The viewer gets all three captures, not just the tapped one.
        assertEquals(3, viewer.<ImageCaptureEntity>getParcelableArrayListExtra("image_data").size());

        // The right tab switches the pager to the edits page.
        activity.findViewById(R.id.right_text).performClick();
        RecyclerView right = list(activity, 1);
        waitFor(() -> right.findViewHolderForAdapterPosition(1) != null);
        assertEquals("01", kinds(right));
        assertEquals(edit.getPath(), tap(activity, right, 1).getStringExtra("index_imagepath"));
    }

    @Test
    public void longPressDeletesAfterConfirmingAndReloadsToNoData() throws Exception {
        // The capture as MediaStore lists it: a row whose file is written where the row says.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "Screenshot_3.png");
        // The relative path is the capture directory with the external storage root and its slash
        // removed.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Commons.getCaptureImageDir().getPath()
                .substring(Environment.getExternalStorageDirectory().getPath().length() + 1));
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri row = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Resolves the inserted row to its file path, which must land in the capture directory.
        File listed = new File(PhotosUtils.getRealFilePath(RuntimeEnvironment.getApplication(), row));
        assertEquals(Commons.getCaptureImageDir(), listed.getParentFile());
        // Writes the real file under the name the row reports, so deleting can remove both.
        File capture = picture(Commons.getCaptureImageDir(), listed.getName(), System.currentTimeMillis(), 8);
        PhotoListaActivity activity = Robolectric.buildActivity(PhotoListaActivity.class).setup().get();
        RecyclerView left = list(activity, 0);
        waitFor(() -> left.findViewHolderForAdapterPosition(1) != null);

        left.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        // Delete happens only after the dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView status = page(activity, 0).findViewById(R.id.tv_load);
        // The status text changes to no_data once the list has reloaded empty.
        waitFor(() -> activity.getString(R.string.no_data).contentEquals(status.getText()));
        assertEquals("", kinds(left));
        assertFalse(capture.exists());
        // The media row is gone as well as the file.
        try (Cursor cursor = resolver.query(row, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void deletingTheLastEditEmptiesTheRightGrid() throws Exception {
        // The only edit, so deleting it leaves nothing to list on the right page.
        picture(Commons.getEditImageDir(), "edit.png", System.currentTimeMillis(), 8);
        PhotoListaActivity activity = Robolectric.buildActivity(PhotoListaActivity.class).setup().get();
        activity.findViewById(R.id.right_text).performClick();
        RecyclerView right = list(activity, 1);
        waitFor(() -> right.findViewHolderForAdapterPosition(1) != null);

        right.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView status = page(activity, 1).findViewById(R.id.tv_load);
        waitFor(() -> activity.getString(R.string.no_data).contentEquals(status.getText()));
        assertEquals("", kinds(right));
    }
}
