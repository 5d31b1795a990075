/*
 * Adapts StyleTextEntity entries to grid cells; each cell is a 48dp-high TextView that shows the
 * app name string in the entry's typeface. Selection is read from each entry's isSelect on every
 * bind, so changing the flags and notifying the adapter repaints the marks.
 */
package com.velretia.tonio.photoeditor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velretia.tonio.common.utils.ScreensUtils;
import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoeditor.beans.text.StyleTextEntity;

import java.util.List;

/**
 * A grid of text style samples, each in its typeface; the selected one is marked.
 */
public class StyleGridAdapter extends BaseAdapter {

    private final List<StyleTextEntity> styles;
    private final Context context;

    public StyleGridAdapter(List<StyleTextEntity> styles, Context context) {
        this.styles = styles;
        this.context = context;
    }

    @Override
    public int getCount() {
        return styles.size();
    }

    @Override
    public Object getItem(int position) {
        return styles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if (null == textView) {
            textView = new TextView(context);
            textView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ScreensUtils.dp2px(48)));
            textView.setGravity(Gravity.CENTER);
            // The text is set only on new cells, because every cell shows the same string and a
            // recycled cell keeps it.
            textView.setText(R.string.app_name);
        }
        StyleTextEntity entity = styles.get(position);
        // Typeface, colours and background are applied again on every bind, because a recycled
        // cell may have been the selected one.
        textView.setTypeface(entity.textStyle);
        // A selected cell shows white text on dark grey; any other cell shows black text on a
        // transparent background.
        textView.setTextColor(entity.isSelect ? Color.WHITE : Color.BLACK);
        textView.setBackgroundColor(entity.isSelect ? Color.DKGRAY : Color.TRANSPARENT);
        return textView;
    }
}
