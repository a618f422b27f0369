/*
 * Places a cut-out image as a movable sticker over a chosen background and exports the result.
 * onCreate decodes the cut-out from the path in the "cut_image_path" extra, adds it as a sticker,
 * and fills a horizontal list with shuffled background drawables. Tapping an item or picking a
 * gallery image replaces the frame's background. The next button renders the background frame into
 * a bitmap, saves it as a PNG and starts EditEffectActivity with the file's path. currentSticker
 * is the one sticker in edit mode.
 */
package com.tormelin.auto.background.cut.gardenphotoeditor.edit.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.auto.background.cut.gardenphotoeditor.R;
import com.tormelin.auto.background.cut.gardenphotoeditor.CustomProgress.ProgressRotation;
import com.tormelin.auto.background.cut.gardenphotoeditor.edit.adapter.BackgroundAdapter;
import com.tormelin.auto.background.cut.gardenphotoeditor.edit.utilities.TransStickerView;
import com.tormelin.auto.background.cut.gardenphotoeditor.gallery.model.GalleryImageEntry;
import com.tormelin.auto.background.cut.gardenphotoeditor.gallery.utilities.GalleryImagePicker;
import com.facebook.ads.NativeAdLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class ChangeBackImageActivity extends AppCompatActivity implements GalleryImagePicker.PickListener {

    private FrameLayout backgroundFrame;
    /**
     * Drawable ids in shuffled order; the adapter and the item click handler both index this same
     * list, so position i maps to the background shown at i.
     */
    private ArrayList<Integer> backgroundIds;
    private ImageView nextButton;
    private RecyclerView recyclerView;
    private BackgroundAdapter adapter;
    /**
     * Sticker views added to stickerContainer: addSticker appends to it and onDelete removes from
     * it.
     */
    private ArrayList<View> stickers = new ArrayList<>();
    private TransStickerView currentSticker;
    private RelativeLayout stickerContainer;
    private ProgressRotation progressDialog;
    private  int screenWidth;
    private int screenHeight;

    /**
     * Wraps the bitmap in a new sticker view sized to the full screen, registers it and makes it
     * the selected one. It reads screenWidth, screenHeight and stickerContainer, so it may only
     * run after onCreate has set them.
     */
    private void addSticker(final Bitmap bitmap) {
        final TransStickerView stickerView = new TransStickerView(this);
        stickerView.setBitmap(bitmap);
        stickerView.setOperationListener(new TransStickerView.OperationListener() {
            @Override
            public void onDelete() {
                ChangeBackImageActivity.this.stickers.remove(stickerView);
                ChangeBackImageActivity.this.stickerContainer.removeView(stickerView);
            }

            @Override
            public void onCopy(TransStickerView transStickerView) {
                // The copy is a new sticker built from the same bitmap, and addSticker also
                // selects it.
                ChangeBackImageActivity.this.addSticker(bitmap);
                ChangeBackImageActivity.this.stickers.add(transStickerView);
            }

            @Override
            public void onSelect(TransStickerView transStickerView) {
                ChangeBackImageActivity.this.currentSticker.setInEdit(false);
                ChangeBackImageActivity.this.currentSticker = transStickerView;
                ChangeBackImageActivity.this.currentSticker.setInEdit(true);
            }
        });
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        this.stickerContainer.addView(stickerView, layoutParams);

        this.stickers.add(stickerView);
         selectSticker(stickerView);
    }

    private void loadBackgroundIds() {
        this.backgroundIds = new ArrayList<>();
        this.backgroundIds.add(R.drawable.bg_1);
        this.backgroundIds.add(R.drawable.bg_2);
        this.backgroundIds.add(R.drawable.bg_3);
        this.backgroundIds.add(R.drawable.bg_4);
        this.backgroundIds.add(R.drawable.bg_5);
        this.backgroundIds.add(R.drawable.bg_6);
        this.backgroundIds.add(R.drawable.bg_7);
        this.backgroundIds.add(R.drawable.bg_8);
        this.backgroundIds.add(R.drawable.bg_9);
        this.backgroundIds.add(R.drawable.bg_10);
        this.backgroundIds.add(R.drawable.bg_11);
        this.backgroundIds.add(R.drawable.bg_12);
        this.backgroundIds.add(R.drawable.bg_13);
        this.backgroundIds.add(R.drawable.bg_14);
        this.backgroundIds.add(R.drawable.bg_15);
        this.backgroundIds.add(R.drawable.bg_16);
        this.backgroundIds.add(R.drawable.bg_17);
        this.backgroundIds.add(R.drawable.bg_18);
        this.backgroundIds.add(R.drawable.bg_19);
        this.backgroundIds.add(R.drawable.bg_20);
        this.backgroundIds.add(R.drawable.bg_21);
        this.backgroundIds.add(R.drawable.bg_22);
        this.backgroundIds.add(R.drawable.bg_23);
        this.backgroundIds.add(R.drawable.bg_24);
        this.backgroundIds.add(R.drawable.bg_25);
        this.backgroundIds.add(R.drawable.bg_26);
        this.backgroundIds.add(R.drawable.bg_27);
        this.backgroundIds.add(R.drawable.bg_28);
        this.backgroundIds.add(R.drawable.bg_29);
        this.backgroundIds.add(R.drawable.bg_30);
        // The order changes each time the screen is created, so the list starts with a random
        // background.
        Collections.shuffle(this.backgroundIds);
    }



    /**
     * Keeps a single sticker in edit mode by clearing the previous one first; a null
     * currentSticker only means none was selected yet.
     */
    private void selectSticker(TransStickerView transStickerView) {
        if (this.currentSticker != null) {
            this.currentSticker.setInEdit(false);
        }
        this.currentSticker = transStickerView;
        this.currentSticker.setInEdit(true);
    }

    @Override
    public void onCancel() {

    }
    @Override
    public void onImagesPicked(ArrayList<GalleryImageEntry> arrayList) {
        this.backgroundFrame.setBackgroundResource(0);
        Bitmap decodeFile = BitmapFactory.decodeFile(arrayList.get(0).path);
        if (decodeFile != null) {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), decodeFile);
            this.backgroundFrame.setBackground(bitmapDrawable);
        }
    }

    public String saveTempBitmap(Bitmap bmp) {

        try {
            // A fixed name in the external storage root, so each export overwrites the previous
            // file.
            File file = new File(Environment.getExternalStorageDirectory(), "tempChangeBackround" + ".png");
            FileOutputStream fos = new FileOutputStream(file);
            try {
                // PNG is lossless and ignores the quality argument; the finally block closes the
                // stream even if compressing or flushing throws.
                bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            // The path is returned only after the stream is closed; any I/O failure returns null
            // instead.
            return file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {

            e.printStackTrace();
            return null;
        }

    }
    public void onBackClick(View view) {
        finish();
    }
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_change_back_image);

        // Screen size in pixels, used as the layout size of every sticker view.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;


        NativeAdLayout fb = findViewById(R.id.native_ad_container);
        // Configures a progress dialog with a label and accent colours; all other appearance
        // settings keep the Builder defaults.
        ProgressRotation.Builder builder = new ProgressRotation.Builder(this);
        builder.text("Loading Ads..");
        builder.textColor(getResources().getColor(R.color.colorAccentAIt));
        builder.lineColor(Color.WHITE);
        builder.gradientStart(getResources().getColor(R.color.colorAccentAIt));
        progressDialog = builder.build();
        progressDialog.setCanceledOnTouchOutside(true);

        this.backgroundFrame = findViewById(R.id.backgroundFrame);
        // Tapping the background outside a sticker takes the selected sticker out of edit mode.
        this.backgroundFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ChangeBackImageActivity.this.currentSticker != null) {
                    ChangeBackImageActivity.this.currentSticker.setInEdit(false);
                }
            }
        });
        this.nextButton = findViewById(R.id.btnNext);
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edit mode is turned off first, so the render below sees the sticker in its
                // normal state.
                if (ChangeBackImageActivity.this.currentSticker != null) {
                    ChangeBackImageActivity.this.currentSticker.setInEdit(false);
                }

                // The bitmap matches the frame's current size, and draw() renders the frame and
                // its children onto it.
                Bitmap mbitmap = Bitmap.createBitmap(backgroundFrame.getWidth(), backgroundFrame.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(mbitmap);
                backgroundFrame.draw(canvas);
                // imgPath is null when the save fails, and then the next screen is not opened.
                String imgPath = saveTempBitmap(mbitmap);
                if (imgPath == null) {
                    return;
                }


                Intent mIntent = new Intent(ChangeBackImageActivity.this, EditEffectActivity.class);

                // The next screen receives the saved file's path under the key "ChangeBackround".
                mIntent.putExtra("ChangeBackround", imgPath);
                startActivity(mIntent);

            }
        });
        // Looked up before the addSticker call below, which adds views to this container.
        this.stickerContainer = findViewById(R.id.stickerContainer);
        // backgroundIds must be filled before the adapter is built from it.
        loadBackgroundIds();
        this.recyclerView = findViewById(R.id.rvBackgrounds);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        this.adapter = new BackgroundAdapter(this, this.backgroundIds);
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.setOverlayClickListener(new BackgroundAdapter.OverlayClickLisner() {
            @Override
            public void onOverlayClick(int i) {
                ChangeBackImageActivity.this.backgroundFrame.setBackgroundResource(ChangeBackImageActivity.this.backgroundIds.get(i));
            }
        });

        // If decoding yields null, no sticker is added and the screen shows only the background.
        Bitmap decodeFile = BitmapFactory.decodeFile(getIntent().getStringExtra("cut_image_path"), new BitmapFactory.Options());
        if (decodeFile != null) {
            addSticker(decodeFile);
        }




    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    public void onGalleryClick(View view) {

        // Opens the gallery picker for one image; the result comes back through this activity's
        // PickListener methods.
        GalleryImagePicker.Builder builder = new GalleryImagePicker.Builder(this, this, R.style.GalleryPickerTheme, 3);
        builder.setPickMode(GalleryImagePicker.PickMode.SINGLE_IMAGE);
        builder.build().start();
    }
}
