/*
 * Carries one page result to EventBus subscribers; when loadDataForSuccess is false, rountData is
 * null and totalSize is 0.
 */
package com.velretia.tonio.common.bean.wallpaper;

import java.util.List;

/**
 * The result of one page request, posted on EventBus: the items, the server's total, whether it
 * came from the cache and whether it loaded at all.
 */
public class WallpaperShowData {
    public List<WallpaperBean.DataBean.DataListBean> rountData;
    public int totalSize;
    public boolean isCacheData;
    public boolean loadDataForSuccess;
}
