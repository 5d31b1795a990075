/*
 * Binds each DrawEntity to an item showing its iconRes, with the item's selected state taken from
 * isSelect so the layout can mark the chosen pattern. The adapter never changes isSelect itself.
 * The listener gets the tapped position and must update the entities and notify the adapter for
 * the mark to move.
 */
package com.velretia.tonio.photoeditor.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoeditor.beans.doodle.DrawEntity;

import java.util.List;

/**
 * The doodle pattern picker: one icon per pattern, the selected one marked by its background.
 */
public class DrawAdapter extends RecyclerView.Adapter<DrawAdapter.Holder> {

    /** Told which pattern was tapped. */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final List<DrawEntity> mList;
    private OnItemClickListener mListener;

    public DrawAdapter(List<DrawEntity> list) {
        mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_draw_pattern, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        DrawEntity entity = mList.get(position);
        holder.icon.setImageResource(entity.iconRes);
        // Set on every bind so a recycled item never keeps an old mark.
        holder.itemView.setSelected(entity.isSelect);
        holder.itemView.setOnClickListener(v -> {
            if (null != mListener) {
                // The position is read when tapped, so it matches the item's current place in the
                // list.
                mListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Finds the icon once when the item is made, so binds need no lookup.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.draw_pattern_icon);
        }
    }
}
