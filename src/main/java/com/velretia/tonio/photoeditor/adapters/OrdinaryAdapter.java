/*
 * Shows the wallpaper list plus, while showMore is set, one loading item at position list.size().
 * getItemCount, getItemViewType and onBindViewHolder all treat that index as the footer, so it
 * stays last. checkMorOrOrdinnaryData moves every change onto the main thread before touching
 * showMore, since the RecyclerView is notified from there. A tap posts the tapped bean on the
 * default EventBus instead of calling a listener.
 */
package com.velretia.tonio.photoeditor.adapters;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.velretia.tonio.common.bean.wallpaper.WallpaperBean;
import com.velretia.tonio.photoeditor.R;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * The grid of online wallpaper thumbnails with a loading footer; a tap posts the item on EventBus.
 */
public class OrdinaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type of the footer; wallpaper items use 0.
     */
    private static final int FOOTER = 1;
    private final List<WallpaperBean.DataBean.DataListBean> list;
    private boolean showMore;

    public OrdinaryAdapter(List<WallpaperBean.DataBean.DataListBean> list) {
        this.list = list;
    }

    /**
     * Shows or hides the loading footer; may be called from any thread.
     */
    public void checkMorOrOrdinnaryData(boolean show) {
        Runnable change = () -> {
            // Only a real change notifies, so repeated calls with the same value redraw nothing.
            if (showMore != show) {
                showMore = show;
                notifyDataSetChanged();
            }
        };
        // On the main thread the change applies at once; from any other thread it is posted to the
        // main looper and applied later, in posting order.
        if (Looper.myLooper() == Looper.getMainLooper()) change.run();
        else new Handler(Looper.getMainLooper()).post(change);
    }

    @Override
    public int getItemViewType(int position) {
        // With 20 wallpapers and the footer shown, position 20 is the footer.
        return position == list.size() ? FOOTER : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(viewType == FOOTER
                ? R.layout.item_ordinary_loading : R.layout.item_ordinary_wallpaper, parent, false);
        // Under a StaggeredGridLayoutManager the footer spans every column; other layout managers
        // leave it as inflated.
        if (viewType == FOOTER && item.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) item.getLayoutParams()).setFullSpan(true);
        }
        return new RecyclerView.ViewHolder(item) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The footer has nothing to bind.
        if (position == list.size()) return;
        final WallpaperBean.DataBean.DataListBean bean = list.get(position);
        // Glide.with(itemView) ties the load to the view, and the placeholder shows until
        // image_small arrives; the layout's root must be an ImageView.
        Glide.with(holder.itemView).load(bean.image_small).placeholder(R.drawable.loadingimages)
                .into((ImageView) holder.itemView);
        holder.itemView.setOnClickListener(v -> EventBus.getDefault().post(bean));
    }

    @Override
    public int getItemCount() {
        return list.size() + (showMore ? 1 : 0);
    }
}
