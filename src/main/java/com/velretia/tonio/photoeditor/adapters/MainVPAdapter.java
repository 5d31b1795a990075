/*
 * Adds nothing to EditPagerAdapter: the pages are the given views, added and removed as the pager
 * asks.
 */
package com.velretia.tonio.photoeditor.adapters;

import android.view.View;

import java.util.List;

/**
 * Pages made of ready views: the photo list's two pages.
 */
public class MainVPAdapter extends EditPagerAdapter {

    public MainVPAdapter(List<View> pages) {
        super(pages);
    }
}
