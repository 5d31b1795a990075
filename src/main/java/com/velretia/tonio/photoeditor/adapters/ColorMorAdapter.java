/*
 * Shows one swatch per ColorMorBean, its background a GradientDrawable of getColorArray that runs
 * top to bottom when isTopView is true and left to right otherwise. No listener is held:
 * subscribers of the default EventBus receive the tapped bean itself.
 */
package com.velretia.tonio.photoeditor.adapters;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoeditor.beans.wallpaper.ColorMorBean;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * The grid of colour swatches, each a gradient of its colours; a tap posts the bean on EventBus.
 */
public class ColorMorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<ColorMorBean> list;

    public ColorMorAdapter(List<ColorMorBean> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_mor, parent, false);
        return new RecyclerView.ViewHolder(item) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ColorMorBean bean = list.get(position);
        // A new drawable is built on every bind, so a reused item never keeps another bean's
        // gradient.
        holder.itemView.setBackground(new GradientDrawable(bean.isTopView()
                ? GradientDrawable.Orientation.TOP_BOTTOM : GradientDrawable.Orientation.LEFT_RIGHT,
                bean.getColorArray()));
        // The lambda captures this bind's bean, so a reused item posts the bean it last showed.
        holder.itemView.setOnClickListener(v -> EventBus.getDefault().post(bean));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
