/*
 * Collects image files and shows them as a grid in a dialog. start walks both public folders
 * recursively on the calling thread and sorts the files by modification time, newest first. It
 * then hands the list to an adapter that loads the thumbnails with Glide. Picking a cell dismisses
 * the dialog and reports that file in a one-item list, while cancelling reports onCancel.
 */
package com.tormelin.auto.background.cut.gardenphotoeditor.gallery.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tormelin.auto.background.cut.gardenphotoeditor.gallery.model.GalleryImageEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Dialog with a grid of the image files (jpg, jpeg, png) in the public Pictures and DCIM folders,
 * newest first. A tap returns that one image; back cancels.
 */
public class GalleryImagePicker {

    public enum PickMode { SINGLE_IMAGE }

    public interface PickListener {
        void onImagesPicked(ArrayList<GalleryImageEntry> images);

        void onCancel();
    }

    private final Builder builder;

    private GalleryImagePicker(Builder builder) {
        this.builder = builder;
    }

    public void start() {
        final Activity activity = builder.activity;
        final ArrayList<File> files = new ArrayList<>();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files);
        // Sorted once before the dialog is shown. The adapter and the click handler both index
        // this same list.
        Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));

        final Dialog dialog = new Dialog(activity, builder.theme);
        // Square cells split the screen width evenly, so columns must be above zero.
        final int cellSize = activity.getResources().getDisplayMetrics().widthPixels / builder.columns;
        GridView grid = new GridView(activity);
        grid.setNumColumns(builder.columns);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return files.size();
            }

            @Override
            public Object getItem(int position) {
                return files.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells keep their size and scale type; only the Glide load is redone,
                // which replaces the view's earlier load.
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(activity);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                Glide.with(activity).load(files.get(position)).override(cellSize).centerCrop().into(imageView);
                return imageView;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            // Dismissing does not fire the cancel listener, so a pick reports only onImagesPicked.
            dialog.dismiss();
            ArrayList<GalleryImageEntry> picked = new ArrayList<>();
            picked.add(new GalleryImageEntry(files.get(position).getAbsolutePath()));
            builder.listener.onImagesPicked(picked);
        });
        // Runs when the user backs out or touches outside the dialog, not when an item is picked.
        dialog.setOnCancelListener(d -> builder.listener.onCancel());
        dialog.setContentView(grid);
        dialog.show();
    }

    private static void collect(File dir, ArrayList<File> out) {
        // listFiles gives null for a missing or unreadable folder, so such a folder adds nothing.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File file : children) {
            // Lower-cased so that extensions match in any case, such as .JPG.
            String name = file.getName().toLowerCase();
            // Folders are tested before extensions, so a folder whose name ends in .jpg is
            // searched rather than added.
            if (file.isDirectory()) {
                collect(file, out);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                out.add(file);
            }
        }
    }

    public static class Builder {
        private final Activity activity;
        private final PickListener listener;
        private final int theme;
        private final int columns;
        private PickMode pickMode = PickMode.SINGLE_IMAGE;

        /**
         * theme is passed to the Dialog, and columns sets both the grid and the cell size.
         */
        public Builder(Activity activity, PickListener listener, int theme, int columns) {
            this.activity = activity;
            this.listener = listener;
            this.theme = theme;
            this.columns = columns;
        }

        public Builder setPickMode(PickMode pickMode) {
            this.pickMode = pickMode;
            return this;
        }

        public GalleryImagePicker build() {
            return new GalleryImagePicker(this);
        }
    }
}
