/*
 * Shows the files of the app's folder on external storage in a grid, each with a scaled-down
 * thumbnail and share and delete buttons. onResume calls loadImages, which builds a new
 * ImageAdapter from the folder listing, and deleting a file calls it again. Sharing decodes the
 * full file, copies it into the media store, and sends that store's Uri through a chooser.
 */
package com.tormelin.auto.background.cut.gardenphotoeditor.edit.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.tormelin.auto.background.cut.gardenphotoeditor.R;
import com.tormelin.auto.background.cut.gardenphotoeditor.start.Utils;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAdLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class MyAIImageActivity extends Activity {
    GridView imgAddeGrid;
    ImageAdapter imgAdapter;
    /**
     * Cleared and refilled alongside the adapter's list on each load, so it holds the same paths.
     */
    ArrayList<String> al = new ArrayList<>();

    File[] listFile;
    /**
     * Shared by every thumbnail decode and by the share handler, so it holds whichever bitmap was
     * decoded last.
     */
    Bitmap bm;
    private AdView bannerAd;
    ProgressDialog progressDialog;

    /**
     * Positions map straight onto myList; the button handlers read paths by position rather than
     * through getItem.
     */
    public class ImageAdapter extends BaseAdapter {
        ArrayList<String> myList = new ArrayList<>();
        private Context mContext;

        public ImageAdapter(Context context) {
            mContext = context;
        }

        void add(String path) {
            myList.add(path);
        }


        @Override
        public int getCount() {
            return myList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.my_ai_image_view, parent, false);
            }

            ImageView imageView = convertView.findViewById(R.id.img);
            Button btnShare = convertView.findViewById(R.id.btnShare);
            Button btnDelete = convertView.findViewById(R.id.btnDelete);

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(MyAIImageActivity.this, R.style.MyDialogTheme);
                    builder.setTitle("Confirmation");
                    builder.setMessage("Are you sure want to delete Image ????");

                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();

                        }
                    });

                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reads the path by the position captured when this cell was bound,
                            // from the list of the adapter that bound it.
                            File fdelete = new File(myList.get(position));
                            if (fdelete.delete()) {
                                Toast.makeText(getApplicationContext(), "Delete SuccessFully....", Toast.LENGTH_SHORT).show();
                                // Rebuilds the grid from disk only when the delete succeeded.
                                loadImages();
                            } else {
                                Toast.makeText(getApplicationContext(), "Image Not Delete", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    // Runs as soon as the dialog opens, before any choice, so the grid is rebuilt
                    // right away; the Yes handler still uses this adapter's list.
                    loadImages();
                }
            });
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Decodes the file at full size and inserts a copy into the shared image
                    // store. The share intent carries that store's Uri, not the file path. When
                    // the store refuses the copy, nothing is shared.
                    bm = BitmapFactory.decodeFile(myList.get(position));
                    Uri uri = saveBitmapToGallery(getApplicationContext(), bm);
                    if (uri == null) {
                        Toast.makeText(getApplicationContext(), "Image Not Shared", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(shareIntent, "Share Image"));
                }
            });

            // Thumbnails are capped near 200 by 200 through downsampling rather than by scaling
            // after a full decode.
            bm = decodeScaledBitmap(myList.get(position), 200, 200);
            imageView.setImageBitmap(bm);

            return convertView;
        }

        /**
         * Divides the smaller side by its matching limit and rounds. For example, a 4000x3000
         * image with limits of 200 takes the height branch: 3000/200 gives 15. A 150x100 image
         * fits and keeps 1. A wide 400x50 image gives round(0.25) = 0, which the decoder treats
         * like 1.
         */
        public int calculateSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
            int sampleSize = 1;
            int height = options.outHeight;
            int width = options.outWidth;

            if (height > maxHeight || width > maxWidth) {
                // Scale by the smaller side against its matching limit
                float lowest;
                float max;
                if (width > height) {
                    lowest = height;
                    max = maxHeight;
                } else {
                    lowest = width;
                    max = maxWidth;
                }
                sampleSize = Math.round(lowest / max);
            }

            return sampleSize;
        }


        /**
         * The first pass only fills outWidth and outHeight without allocating pixels; the second
         * pass decodes with the computed sample size.
         */
        public Bitmap decodeScaledBitmap(String imagePath, int maxWidth, int maxHeight) {
            // First, decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateSampleSize(options, maxWidth, maxHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;

            return BitmapFactory.decodeFile(imagePath, options);
        }

        /**
         * insertImage stores the bitmap under the title Title and returns a content Uri string, or
         * null when the insert fails; a null result becomes a null Uri so the caller can stop.
         */
        public Uri saveBitmapToGallery(Context context, Bitmap image) {

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), image, "Title", null);
            return path == null ? null : Uri.parse(path);
        }

    }

    /**
     * When the folder is not a directory, al is emptied but the grid keeps whatever adapter it
     * already had. Paths are added in the order listFiles returns them, which is not a sorted
     * order.
     */
    final void loadImages() {
        imgAdapter = new ImageAdapter(MyAIImageActivity.this);

        File file = new File(Environment.getExternalStorageDirectory(), Utils.appName);
        al.clear();
        if (file.isDirectory()) {
            listFile = file.listFiles();
            for (int i = 0; i < listFile.length; i++) {
                al.add(listFile[i].getAbsolutePath());
                imgAdapter.add(listFile[i].getAbsolutePath());
            }
            imgAddeGrid = findViewById(R.id.grdImages);

            imgAddeGrid.setAdapter(imgAdapter);

            imgAddeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flags and status bar color are set before super.onCreate and setContentView.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryAIt));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_screen_image_list);

        NativeAdLayout nativeAdLayout = findViewById(R.id.native_ad_container);

        Utils utils = new Utils();
        // Loads the banner into the native_ad_container layout.
        utils.loadFacebookBannerAd(MyAIImageActivity.this, nativeAdLayout);

        Button aiBtnBack = findViewById(R.id.aiBtnBack);

        aiBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });

        progressDialog = new ProgressDialog(MyAIImageActivity.this);
        progressDialog.setMessage("Loading Ads..");
        progressDialog.setCancelable(false);

    }

    @Override
    protected void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate never fills the grid, so this call shows it the first time and picks up files
        // added or removed while the screen was in the background.
        loadImages();
    }

}
