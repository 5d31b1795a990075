package com.velretia.tonio.photoeditor.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoeditor.beans.frame.IconaFramBean;

import java.util.List;

/**
 * The frame list: one thumbnail (imageId) per frame, the selected one marked.
 */
public class FramedAdapter extends RecyclerView.Adapter<FramedAdapter.Holder> {

    private final List<IconaFramBean> mList;
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public FramedAdapter(List<IconaFramBean> list) {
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
        IconaFramBean bean = mList.get(position);
        ((ImageView) holder.itemView).setImageResource(bean.imageId);
        holder.itemView.setSelected(bean.isSelect);
        holder.itemView.setOnClickListener(v -> {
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
