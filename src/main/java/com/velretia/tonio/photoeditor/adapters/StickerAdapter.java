/*
 * Adapts a list of drawable resource ids to grid cells; each cell is a 48dp-high ImageView that
 * fits the icon, and getItem returns the id itself.
 */
package com.velretia.tonio.photoeditor.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velretia.tonio.common.utils.ScreensUtils;

import java.util.List;

/**
 * A grid of sticker thumbnails, one drawable id per cell.
 */
public class StickerAdapter extends BaseAdapter {

    private final Context context;
    private final List<Integer> icons;

    public StickerAdapter(Context context, List<Integer> icons) {
        this.context = context;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return icons.size();
    }

    @Override
    public Object getItem(int position) {
        return icons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The grid hands back cells that this adapter built, so the cast holds; a new view is
        // built only when no cell is offered.
        ImageView imageView = (ImageView) convertView;
        if (null == imageView) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ScreensUtils.dp2px(48)));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // This is set on every call because a recycled cell still shows the icon of its previous
        // position.
        imageView.setImageResource(icons.get(position));
        return imageView;
    }
}
