package com.velretia.tonio.photoeditor.ui;

import static com.velretia.tonio.photoeditor.ui.LibraryTestSupport.recordMediaStore;
import static com.velretia.tonio.photoeditor.ui.LibraryTestSupport.picture;
import static com.velretia.tonio.photoeditor.ui.LibraryTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velretia.tonio.common.utils.Commons;
import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoscreen.beans.screencapture.ImagerCaptureEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PhotoListaActivityTest {

    @Before
    public void setUp() {
        recordMediaStore();
    }

    private static final long DAY = 24 * 3600 * 1000L;

    /** The pager adds the shown left page first, then the right one. */
    private static ViewGroup page(PhotoListaActivity activity, int index) {
        return (ViewGroup) ((ViewPager) activity.findViewById(R.id.photo_page)).getChildAt(index);
    }

    /** Shown rows' kinds: "0" a header, "1" a picture. */
    private static String kinds(RecyclerView list) {
        StringBuilder kinds = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            kinds.append(list.getAdapter().getItemViewType(i));
        }
        return kinds.toString();
    }

    /** Taps the row and returns the picture that the opened viewer is told to show. */
    private static Intent tap(PhotoListaActivity activity, RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoLookuActivity.class.getName(), viewer.getComponent().getClassName());
        return viewer;
    }

    @Test
    public void listsCapturesLeftAndEditsRightUnderDatesAndTapOpensViewer() throws Exception {
        long now = System.currentTimeMillis();
        File capture = picture(Commons.getCaptureImageDir(), "Screenshot_" + now + ".png", now, 8);
        File older = picture(Commons.getCaptureImageDir(), "Screenshot_1.png", now - 3 * DAY, 8);
        picture(Commons.getCaptureImageDir(), "Screenshot_2.png", now - 3 * DAY - 1000, 8);
        File edit = picture(Commons.getEditImageDir(), "edit.png", now, 8);
        PhotoListaActivity activity = Robolectric.buildActivity(PhotoListaActivity.class).setup().get();

        RecyclerView left = page(activity, 0).findViewById(R.id.page_recycle_view);
        waitFor(() -> left.findViewHolderForAdapterPosition(4) != null);
        assertEquals("01011", kinds(left));
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(now));
        assertEquals(today, ((TextView) left.findViewHolderForAdapterPosition(0).itemView).getText().toString());
        assertEquals(capture.getPath(), tap(activity, left, 1).getStringExtra("index_imagepath"));
        Intent viewer = tap(activity, left, 3);
        assertEquals(older.getPath(), viewer.getStringExtra("index_imagepath"));
        ArrayList<ImagerCaptureEntity> set = viewer.getParcelableArrayListExtra("image_data");
        assertEquals(3, set.size());

        activity.findViewById(R.id.right_text).performClick();
        RecyclerView right = page(activity, 1).findViewById(R.id.page_recycle_view);
        waitFor(() -> right.findViewHolderForAdapterPosition(1) != null);
        assertEquals("01", kinds(right));
        assertEquals(edit.getPath(), tap(activity, right, 1).getStringExtra("index_imagepath"));
    }

    @Test
    public void showsNoDataWhenNothingIsSaved() throws Exception {
        PhotoListaActivity activity = Robolectric.buildActivity(PhotoListaActivity.class).setup().get();
        TextView status = page(activity, 0).findViewById(R.id.tv_load);
        waitFor(() -> activity.getString(R.string.no_data).contentEquals(status.getText()));
    }

    @Test
    public void longPressDeletesAfterConfirmingAndReloads() throws Exception {
        long now = System.currentTimeMillis();
        File newest = picture(Commons.getCaptureImageDir(), "Screenshot_3.png", now, 8);
        File older = picture(Commons.getCaptureImageDir(), "Screenshot_4.png", now - 1000, 8);
        PhotoListaActivity activity = Robolectric.buildActivity(PhotoListaActivity.class).setup().get();
        RecyclerView left = page(activity, 0).findViewById(R.id.page_recycle_view);
        waitFor(() -> left.findViewHolderForAdapterPosition(2) != null);

        left.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> left.getAdapter().getItemCount() == 2);
        assertFalse(newest.exists());
        assertTrue(older.exists());
        // Its MediaStore entry goes too.
        assertEquals(newest.getPath(), shadowOf(activity.getContentResolver()).getDeleteStatements().get(0).getSelectionArgs()[0]);
    }
}
