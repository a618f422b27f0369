package com.tormelin.auto.background.cut.gardenphotoeditor.edit.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

import com.tormelin.auto.background.cut.gardenphotoeditor.R;

/**
 * Shows the saved image (extra "FinalImage", a file path) and shares it the way MyAIImageActivity
 * does: a copy goes into the shared image store and its Uri is sent; if the store refuses it,
 * nothing is sent.
 */
public class ShareAIImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_ai_image);
        final String path = getIntent().getStringExtra("FinalImage");

        ImageView finalImage = findViewById(R.id.finalImage);
        finalImage.setImageBitmap(BitmapFactory.decodeFile(path));

        findViewById(R.id.btnShare).setOnClickListener(v -> {
            String uri = MediaStore.Images.Media.insertImage(getContentResolver(), BitmapFactory.decodeFile(path), "Title", null);
            if (uri == null) {
                Toast.makeText(getApplicationContext(), "Image Not Shared", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
            startActivity(Intent.createChooser(shareIntent, "Share Image"));
        });
    }
}
