/*
 * Binds a list of drawable resource ids to image cells in a RecyclerView. A tap on a cell is
 * passed to an optional listener with that cell's position. The list is kept by reference, so the
 * caller owns it and must notify the adapter after changing it.
 */
package com.tormelin.auto.background.cut.gardenphotoeditor.edit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.auto.background.cut.gardenphotoeditor.R;

import java.util.ArrayList;

/**
 * Horizontal list of preset background thumbnails. A tap reports the tapped index.
 */
public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.Holder> {

    private Context context;
    private ArrayList<Integer> drawableIds;
    private OverlayClickLisner overlayClickListener;

    /**
     * Called with the tapped position, which is also the index into drawableIds.
     */
    public interface OverlayClickLisner {
        void onOverlayClick(int index);
    }

    public BackgroundAdapter(Context context, ArrayList<Integer> drawableIds) {
        this.context = context;
        this.drawableIds = drawableIds;
    }

    public void setOverlayClickListener(OverlayClickLisner overlayClickListener) {
        this.overlayClickListener = overlayClickListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_background, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.image.setImageResource(drawableIds.get(position));
    }

    @Override
    public int getItemCount() {
        return drawableIds.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        ImageView image;

        Holder(View view) {
            super(view);
            // The root view inflated from item_background must itself be an ImageView, or this
            // cast fails.
            image = (ImageView) view;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than bind time, so it stays correct
                    // after items move. NO_POSITION during a pending layout change drops the tap,
                    // and so does an unset listener.
                    int index = getAdapterPosition();
                    if (overlayClickListener != null && index != RecyclerView.NO_POSITION) {
                        overlayClickListener.onOverlayClick(index);
                    }
                }
            });
        }
    }
}
