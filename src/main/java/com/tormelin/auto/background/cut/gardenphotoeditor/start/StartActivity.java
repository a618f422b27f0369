/*
 * Launcher screen that leads either through a single-photo gallery picker into
 * BackgroundCutActivity or straight to MyAIImageActivity. The picker reports back to this activity
 * through PickListener. Only a successful pick moves on, handing the chosen file path over as the
 * "pic1" extra that the cut screen reads.
 */
package com.tormelin.auto.background.cut.gardenphotoeditor.start;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.tormelin.auto.background.cut.gardenphotoeditor.R;
import com.tormelin.auto.background.cut.gardenphotoeditor.edit.activity.MyAIImageActivity;
import com.tormelin.auto.background.cut.gardenphotoeditor.gallery.model.GalleryImageEntry;
import com.tormelin.auto.background.cut.gardenphotoeditor.gallery.utilities.GalleryImagePicker;

import java.util.ArrayList;

/**
 * The launcher: pick a photo to cut out, or open the saved images. Back opens the exit screen.
 */
public class StartActivity extends AppCompatActivity implements GalleryImagePicker.PickListener {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_start);
        // Asks for read and write storage with request code 1 on every creation. onCreate does not
        // wait for the answer, so the buttons work whatever the user decides.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    public void onPickPhotoClick(View view) {
        // This activity is both the context and the PickListener, so onImagesPicked or onCancel
        // lands back here; the picker is styled with GalleryPickerTheme.
        GalleryImagePicker.Builder builder = new GalleryImagePicker.Builder(this, this, R.style.GalleryPickerTheme, 3);
        builder.setPickMode(GalleryImagePicker.PickMode.SINGLE_IMAGE);
        builder.build().start();
    }

    public void onMyImagesClick(View view) {
        startActivity(new Intent(this, MyAIImageActivity.class));
    }

    @Override
    public void onImagesPicked(ArrayList<GalleryImageEntry> arrayList) {
        // In SINGLE_IMAGE mode the list holds the one chosen entry, so index 0 is the picked
        // photo; an empty list would throw here.
        startActivity(new Intent(this, BackgroundCutActivity.class).putExtra("pic1", arrayList.get(0).path));
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onBackPressed() {
        // Super is not called, so Back never finishes this screen; it only stacks the exit screen
        // on top.
        startActivity(new Intent(this, ExitAdsDisplayActivity.class));
    }
}
