package com.velretia.tonio.photoeditor.adapters;

import android.view.View;

import java.util.List;

/**
 * Pages made of ready views: the photo list's two pages.
 */
public class MainVPrrAdapter extends EditEdiPagercAdapter {

    public MainVPrrAdapter(List<View> pages) {
        super(pages);
    }
}
