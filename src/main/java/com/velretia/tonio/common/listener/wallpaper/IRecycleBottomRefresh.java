/*
 * A single no-argument callback fired when the list reaches its end.
 */
package com.velretia.tonio.common.listener.wallpaper;

/**
 * Told when a list is scrolled to its end.
 */
public interface IRecycleBottomRefresh {
    void bottomRecycleRefResh();
}
