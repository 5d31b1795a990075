/*
 * Extends RecyclerView only to watch scrolling: the listener given to setBottomReshViewBack is
 * told when a downward scroll leaves no content below. Without a listener it behaves as a plain
 * RecyclerView.
 */
package com.velretia.tonio.photoeditor.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.velretia.tonio.common.listener.wallpaper.IRecycleBottomRefresh;

/**
 * A RecyclerView that tells its IRecycleBottomRefresh when it is scrolled down to its end.
 */
public class BotttomjReshRV extends RecyclerView {
    /**
     * Null until set, and it may be replaced or cleared at any time.
     */
    private IRecycleBottomRefresh bottomBack;

    public BotttomjReshRV(Context context) {
        super(context);
    }

    public BotttomjReshRV(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BotttomjReshRV(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBottomReshViewBack(IRecycleBottomRefresh bottomBack) {
        this.bottomBack = bottomBack;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // The scroll step that reaches the end has dy > 0 and canScrollVertically(1) false, so it
        // fires; layout passes (dy 0) and upward scrolls never do.
        if (bottomBack != null && dy > 0 && !canScrollVertically(1)) {
            bottomBack.bottomRecycleRefResh();
        }
    }
}
