/*
 * Lists PhotoFolder entries for a list widget, reusing row views through convertView. Each getView
 * refills the row from its folder, so the name, count, mark and cover never carry over from the
 * folder the row showed before. Selection is read from isSelected and not changed here, so whoever
 * changes it must call notifyDataSetChanged.
 */
package com.velretia.tonio.photoeditor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velretia.tonio.common.bean.PhotoFolder;
import com.velretia.tonio.photoeditor.R;

import java.io.File;
import java.util.List;

/**
 * The picker's folder list: each folder's first photo, name and count; the shown one is marked.
 */
public class FolderAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<PhotoFolder> mFolders;

    public FolderAdapter(Context context, List<PhotoFolder> folders) {
        mContext = context;
        mFolders = folders;
    }

    @Override
    public int getCount() {
        return mFolders.size();
    }

    @Override
    public PhotoFolder getItem(int position) {
        return mFolders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever the folder list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_folderd_list, parent, false);
        }
        PhotoFolder folder = getItem(position);
        ImageView cover = convertView.findViewById(R.id.iv_folder_cover);
        ((TextView) convertView.findViewById(R.id.tv_folder_name)).setText(folder.getName());
        ((TextView) convertView.findViewById(R.id.tv_folder_count)).setText(String.valueOf(folder.getPhotoList().size()));
        // INVISIBLE keeps the mark's space, so the row does not shift as the mark toggles.
        convertView.findViewById(R.id.v_folder_selected).setVisibility(folder.isSelected() ? View.VISIBLE : View.INVISIBLE);
        // An empty folder clears the cover; without this a reused row would keep the previous
        // folder's picture. Otherwise Glide loads the first photo's file, cropped to fill.
        if (folder.getPhotoList().isEmpty()) {
            cover.setImageDrawable(null);
        } else {
            Glide.with(mContext).load(new File(folder.getPhotoList().get(0).getPath())).centerCrop().into(cover);
        }
        return convertView;
    }
}
