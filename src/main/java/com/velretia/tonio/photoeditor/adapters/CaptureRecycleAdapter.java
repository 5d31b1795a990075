/*
 * Shows a flat list of entries in which indexType picks each row's kind: picture entries become
 * cells one third of the screen high, and any other entry becomes a text header showing its date.
 * The adapter keeps the caller's list itself, so changes to it appear once the adapter is
 * notified. Taps and long presses read the holder's position at the moment of the touch and pass
 * it to the listener.
 */
package com.velretia.tonio.photoeditor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velretia.tonio.common.utils.ScreensUtils;
import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoscreen.beans.screencapture.ImageCaptureEntity;

import java.io.File;
import java.util.ArrayList;

/**
 * The rows of a capture or edit page: date headers and picture cells. Taps and long presses on
 * a picture go to the listener with its position.
 */
public class CaptureRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onLongClick(View view, int position);
    }

    private final ArrayList<ImageCaptureEntity> mList;
    private final Context mContext;
    private final int mCellSize;
    private OnItemClickListener mListener;

    public CaptureRecycleAdapter(ArrayList<ImageCaptureEntity> list, Context context) {
        mList = list;
        mContext = context;
        // One third of the screen width, e.g. 360 px on a 1080 px screen; used as the picture cell
        // height.
        mCellSize = ScreensUtils.getScreenWidth(context) / 3;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The entity's indexType is the view type, so onCreateViewHolder picks the layout from it.
        return mList.get(position).indexType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        boolean picture = viewType == ImageCaptureEntity.TYPE_PICTURE;
        // Each layout's root is bound directly: the header root must be a TextView and the picture
        // root an ImageView, since onBindViewHolder casts itemView to them.
        View view = LayoutInflater.from(mContext).inflate(picture ? R.layout.item_capturec_image : R.layout.item_capturec_header, parent, false);
        if (picture) {
            view.getLayoutParams().height = mCellSize;
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ImageCaptureEntity entity = mList.get(position);
        // Header rows show only the date and get no listeners.
        if (entity.indexType != ImageCaptureEntity.TYPE_PICTURE) {
            ((TextView) holder.itemView).setText(entity.date);
            return;
        }
        Glide.with(mContext).load(new File(entity.imagePath)).centerCrop().into((ImageView) holder.itemView);
        // The position is read from the holder when tapped, not taken from the bind, so it stays
        // right after rows move.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (mListener != null) {
                mListener.onLongClick(v, holder.getAdapterPosition());
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
