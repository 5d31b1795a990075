/*
 * Backs a grid of photos where a camera cell may take position 0 and push every photo one place
 * later. getCount, getItem and getItemViewType all apply that offset, so a change through
 * setIsShowCamera needs notifyDataSetChanged to take effect. Selection lives in mSelected as photo
 * paths, capped at mMaxNum. getView redraws each cell's mark from it and, in MODE_MULTI, attaches
 * the handler that adds or removes the path. Only additions reach the PhotoClickCallBack, never
 * removals.
 */
package com.velretia.tonio.photoeditor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velretia.tonio.common.bean.Photo;
import com.velretia.tonio.common.utils.ScreensUtils;
import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoeditor.ui.PhotoPickerkActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The picker's photo grid, with an optional camera cell first. In multi-select mode a tap marks
 * or unmarks a photo, up to the maximum, and each newly marked one is reported.
 */
public class PhotoAdapter extends BaseAdapter {

    /**
     * Told of a photo chosen in multi-select mode.
     */
    public interface PhotoClickCallBack {
        void onPhotoClick(String path);
    }

    private final Context mContext;
    private final List<Photo> mPhotos;
    /**
     * Paths of marked photos in tap order; a path is added only when absent, so it appears once.
     */
    private final List<String> mSelected = new ArrayList<>();
    private final int mCellSize;
    private boolean mIsShowCamera;
    private int mSelectMode = PhotoPickerkActivity.MODE_SINGLE;
    private int mMaxNum = PhotoPickerkActivity.DEFAULT_NUM;
    private PhotoClickCallBack mCallBack;

    public PhotoAdapter(Context context, List<Photo> photos) {
        mContext = context;
        mPhotos = photos;
        // One third of the screen width, used for both sides of each cell.
        mCellSize = ScreensUtils.getScreenWidth(context) / 3;
    }

    public void setIsShowCamera(boolean isShowCamera) {
        mIsShowCamera = isShowCamera;
    }

    public boolean isShowCamera() {
        return mIsShowCamera;
    }

    public void setSelectMode(int selectMode) {
        mSelectMode = selectMode;
    }

    public void setMaxNum(int maxNum) {
        mMaxNum = maxNum;
    }

    public void setPhotoClickCallBack(PhotoClickCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public int getCount() {
        return mPhotos.size() + (mIsShowCamera ? 1 : 0);
    }

    /**
     * The photo at this grid position; null for the camera cell.
     */
    @Override
    public Photo getItem(int position) {
        if (mIsShowCamera) {
            // With the camera cell shown, grid position 3 is mPhotos index 2.
            return position == 0 ? null : mPhotos.get(position - 1);
        }
        return mPhotos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types keep the camera cell and photo cells from being reused as each other.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return mIsShowCamera && position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(getItemViewType(position) == 0
                    ? R.layout.item_photoh_camera : R.layout.item_photoh_grid, parent, false);
            // Gives every new cell a square of mCellSize in place of the inflated layout params.
            convertView.setLayoutParams(new AbsListView.LayoutParams(mCellSize, mCellSize));
        }
        Photo photo = getItem(position);
        // The camera cell has no photo and is returned as inflated.
        if (photo == null) {
            return convertView;
        }
        ImageView image = convertView.findViewById(R.id.iv_photo_cell);
        View mark = convertView.findViewById(R.id.v_photo_selected);
        Glide.with(mContext).load(new File(photo.getPath())).centerCrop().into(image);
        String path = photo.getPath();
        // The mark is read from mSelected on every call, so a recycled cell shows its own photo's
        // state.
        mark.setVisibility(mSelected.contains(path) ? View.VISIBLE : View.GONE);
        if (mSelectMode == PhotoPickerkActivity.MODE_MULTI) {
            convertView.setOnClickListener(v -> {
                // remove returns true when the path was marked, so that tap unmarks it. Otherwise
                // the path is added only below the maximum: with mMaxNum 9 and nine marked, a
                // tenth tap does nothing and reports nothing.
                if (mSelected.remove(path)) {
                    mark.setVisibility(View.GONE);
                } else if (mSelected.size() < mMaxNum) {
                    mSelected.add(path);
                    mark.setVisibility(View.VISIBLE);
                    if (mCallBack != null) {
                        mCallBack.onPhotoClick(path);
                    }
                }
            });
        }
        return convertView;
    }
}
