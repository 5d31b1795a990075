/*
 * Tests the text style screen: extras set the preview text, colour index and style index, a style
 * cell and a colour tab update the preview, and OK returns both chosen indexes in the result
 * intent.
 */
package com.velretia.tonio.photoeditor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.velretia.tonio.common.utils.text.TextStyleAndColorUtil;
import com.velretia.tonio.photoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TextiActivityTest {

    /**
     * Turns a colour index into the int the preview should show, by parsing the string the utility
     * returns for that index.
     */
    private static int color(int index) {
        return Color.parseColor(TextStyleAndColorUtil.getIndexSelectColor(index));
    }

    @Test
    public void aStyleCellSetsThePreviewTypefaceAndAColourTabItsColour() {
        Intent intent = new Intent().putExtra("index_text", "Hi").putExtra("text_color", 2).putExtra("text_style", 1);
        TextiActivity activity = Robolectric.buildActivity(TextiActivity.class, intent).setup().get();
        TextView preview = activity.findViewById(R.id.show_text);
        assertEquals("Hi", preview.getText().toString());
        assertEquals(color(2), preview.getCurrentTextColor());

        GridView grid = activity.findViewById(R.id.show_text_style);
        assertEquals(10, grid.getAdapter().getCount());
        // Ten faces in a set of size 10 show that every cell has its own typeface.
        Set<Object> faces = new HashSet<>();
        for (int i = 0; i < 10; i++) {
            faces.add(activity.mAdapterList.get(i).textStyle);
        }
        assertEquals(10, faces.size());
        // text_style 1 selects cell 1 at start.
        assertEquals(true, activity.mAdapterList.get(1).isSelect);
        // Clicking cell 4 gives the preview that cell's exact typeface and moves the single
        // selection from cell 1 to cell 4.
        grid.performItemClick(null, 4, 4);
        assertSame(activity.mAdapterList.get(4).textStyle, preview.getTypeface());
        assertEquals(true, activity.mAdapterList.get(4).isSelect);
        assertEquals(false, activity.mAdapterList.get(1).isSelect);

        // Clicking the parent of tab 6's custom view, which is the tab's own view, selects the tab
        // as a user tap would.
        TabLayout tabs = activity.findViewById(R.id.color_tab);
        assertEquals(TextStyleAndColorUtil.getIndexColor().length, tabs.getTabCount());
        ((View) tabs.getTabAt(6).getCustomView().getParent()).performClick();
        assertEquals(color(6), preview.getCurrentTextColor());
        // Checks that the change is visible, because colour 6 differs from the starting colour 2.
        assertNotEquals(color(2), color(6));

        activity.findViewById(R.id.ok_btn).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        // The result carries indexes, not colour values: 6 and 4.
        assertEquals(6, result.getIntExtra("text_color", -1));
        assertEquals(4, result.getIntExtra("text_style", -1));
    }
}
