/*
 * Renders every filter from one shared small bitmap. setShowIndexBitmap shrinks the picture once,
 * and each bind shows it through a ColorMatrix scale built from the bean's colorR, colorG, colorB
 * and colorA. Cells take the bitmap only when bound, so set it before the list binds, or call
 * notifyDataSetChanged after. The listener gets tapped positions; moving the selection is left to
 * it.
 */
package com.velretia.tonio.photoeditor.adapters;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoeditor.beans.filter.FilterBean;

import java.util.List;

/**
 * The filter list: each cell is the picture with that filter's colour scale (128 = 1.0 per
 * channel) and the filter's name under it; the selected cell is marked.
 */
public class FilterRecycleAdapter extends RecyclerView.Adapter<FilterRecycleAdapter.Holder> {

    /** Longest side of the cell pictures, in pixels. */
    private static final int THUMB_SIZE = 160;

    private final List<FilterBean> mList;
    private Bitmap mShowBitmap;
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public FilterRecycleAdapter(List<FilterBean> list) {
        mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * The picture the cells show, kept as a small copy.
     */
    public void setShowIndexBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            mShowBitmap = null;
            // Null clears the picture, so cells bound after this show none.
            return;
        }
        // Scales so the longer side is at most THUMB_SIZE and never enlarges: 4000 by 3000 gives
        // 0.04 and 160 by 120, while 100 by 80 keeps scale 1. Math.max(1, ...) keeps very thin
        // pictures at least one pixel, e.g. 4000 by 10 rounds 0.4 to 0, which becomes 1.
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        mShowBitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        FilterBean bean = mList.get(position);
        holder.image.setImageBitmap(mShowBitmap);
        ColorMatrix matrix = new ColorMatrix();
        // Dividing by 128 makes 128 leave a channel unchanged, 64 halve it and 255 nearly double
        // it; colour matrix results are clamped to 0 to 255 per channel.
        matrix.setScale(bean.colorR / 128f, bean.colorG / 128f, bean.colorB / 128f, bean.colorA / 128f);
        // A new filter is set on every bind so a reused cell never keeps the last filter.
        holder.image.setColorFilter(new ColorMatrixColorFilter(matrix));
        holder.name.setText(bean.filterName);
        holder.itemView.setSelected(bean.isSelect);
        holder.itemView.setOnClickListener(v -> {
            // NO_POSITION is skipped so a tap on an item being removed reports nothing.
            if (mListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                mListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.filter_item_image);
            name = itemView.findViewById(R.id.filter_item_name);
        }
    }
}
