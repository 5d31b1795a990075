/*
 * Binds each IconFramBean to an item whose root is an ImageView showing imageId, with the selected
 * state taken from isSelect. The listener gets only the tapped position, so marking a new frame
 * means changing isSelect in the list and notifying the adapter. Holder keeps no child views
 * because the root itself is bound.
 */
package com.velretia.tonio.photoeditor.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoeditor.beans.frame.IconFramBean;

import java.util.List;

/**
 * The frame list: one thumbnail (imageId) per frame, the selected one marked.
 */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.Holder> {

    private final List<IconFramBean> mList;
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public FrameAdapter(List<IconFramBean> list) {
        mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_frame_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        IconFramBean bean = mList.get(position);
        ((ImageView) holder.itemView).setImageResource(bean.imageId);
        // Set on every bind so a recycled item never keeps an old mark.
        holder.itemView.setSelected(bean.isSelect);
        holder.itemView.setOnClickListener(v -> {
            // The position is read when tapped; NO_POSITION, for an item being removed, is
            // skipped.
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
        Holder(View itemView) {
            super(itemView);
        }
    }
}
