/*
 * Copies the image named by the launching intent into the app cache, starts a libGDX application
 * through an AppAssetsLoad instance given this activity, and answers the overridden callback
 * methods. importImage decodes a file, applies EXIF rotation, converts it to RGBA and scales it so
 * its longer side equals maxSize. detectObjects shrinks a pixmap into the square model input,
 * reads per-pixel class scores and returns a colored mask at the source size. setResult writes a
 * pixmap as a PNG and hands its path to ChangeBackImageActivity. loadModel must fill the
 * interpreter and both buffers before detectObjects runs, and imageStatus gates imports.
 */
package com.tormelin.auto.background.cut.gardenphotoeditor.start;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioTrack;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.graphics.Pixmap;
import com.tormelin.auto.background.cut.gardenphotoeditor.AdsController;
import com.tormelin.auto.background.cut.gardenphotoeditor.AppAssetsLoad;
import com.tormelin.auto.background.cut.gardenphotoeditor.CallBackListner;
import com.tormelin.auto.background.cut.gardenphotoeditor.edit.activity.ChangeBackImageActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

import org.tensorflow.lite.Interpreter;

/**
 * Hosts the libGDX view and the TFLite segmentation model: loadModel loads the model, importImage
 * imports an image, detectObjects runs segmentation, and closeModel closes the interpreter.
 */
public class BackgroundCutActivity extends AndroidApplication implements CallBackListner, ActivityCompat.OnRequestPermissionsResultCallback, AdsController {
    /**
     * Log lines from this activity appear under the simple name of AppAssetsLoad.
     */
    private static final String TAG = AppAssetsLoad.class.getSimpleName();
    /**
     * Side of the square model input. It is static and overwritten by loadModel, so the buffers
     * and the scaling in detectObjects must all use the same value.
     */
    private static int inputSize = 257;
    /**
     * Filled by importImage when its type is non-zero, and released by disposeImages.
     */
    volatile Pixmap maskPixmap;
    /**
     * Written to the saved instance state only when state is 2, and cleared by releaseResources.
     */
    private volatile String cameraFilename;
    volatile AudioTrack audioTrack;
    /**
     * Holds 21 entries, one per class score in the model output; detectObjects paints a kept pixel
     * with colorPalette[label].
     */
    int[] colorPalette = {0, -738197249, -734461697, -730791681, -727056129, -959184641, -1915485953, 1439957247, 483655935, 13901055, 13915647, 13929983, 13944575, 11195647, 7460095, 3790079, 54527, 956355839, 1895879935, -1442786049, -738146561};
    /**
     * Only NNAPI changes the interpreter options in loadModel; CPU and GPU leave them as they are.
     */
    Device device = Device.CPU;
    volatile Pixmap imagePixmap;
    volatile String imagePath;
    /**
     * Target length of the longer side in importImage: a 4000x3000 image becomes 2560x1920, and a
     * 1000x500 image is enlarged to 2560x1280.
     */
    volatile int maxSize = 2560;
    /**
     * Null until setResult has written the PNG.
     */
    volatile String savedPath;

    /**
     * Every save overwrites this same file at the root of external storage.
     */
    private File getTempCutFile() {
        return new File(Environment.getExternalStorageDirectory(), "tempcut.png");
    }

    /**
     * Sized by loadModel to inputSize*inputSize*3 floats.
     */
    private ByteBuffer inputBuffer;
    /**
     * Cache copy made in onCreate; getInputImagePath returns it.
     */
    private volatile String inputPath = null;
    /**
     * Set only by imports of type 0, true when any pixel has alpha below 255.
     */
    volatile boolean hasAlpha;
    /**
     * Null before loadModel succeeds and after closeModel.
     */
    protected Interpreter interpreter;
    /**
     * Reused by every loadModel call, so once NNAPI is switched on it stays on.
     */
    private final Interpreter.Options options = new Interpreter.Options();
    /**
     * Sized by loadModel to inputSize*inputSize*21 floats.
     */
    private ByteBuffer outputBuffer;
    /**
     * -1 means reset, 0 means ready to import, 1 means importing, 2 means imported and 3 means
     * failed. importImage acts only at 0.
     */
    volatile int imageStatus = -1;
    /**
     * Set to 0 by initView and releaseResources; onSaveInstanceState stores it only when it is
     * non-zero.
     */
    volatile int state;

    /**
     * Swallows every exception, so a failed delete never breaks onDestroy.
     */
    public static void clearCache(Context context) {
        try {
            deleteRecursively(context.getCacheDir());
        } catch (Exception unused) {
        }
    }

    /**
     * Deletes depth-first because File.delete fails on a non-empty directory, and stops at the
     * first failure. A null path, or one that is neither a directory nor a file, returns false.
     */
    public static boolean deleteRecursively(File file) {
        if (file != null && file.isDirectory()) {
            for (String child : file.list()) {
                if (!deleteRecursively(new File(file, child))) {
                    return false;
                }
            }
            return file.delete();
        } else if (file == null || !file.isFile()) {
            return false;
        } else {
            return file.delete();
        }
    }

    /**
     * With a network, initializeForView builds the libGDX view, and onViewReady runs before
     * setContentView installs it. Without one, initialize sets the content itself, using the
     * AppAssetsLoad constructor that takes the activity once.
     */
    private void initView() {
        setState(0);
        AndroidApplicationConfiguration androidApplicationConfiguration = new AndroidApplicationConfiguration();
        // The wake lock keeps the screen on while the libGDX app runs.
        androidApplicationConfiguration.useWakelock = true;
        if (isNetworkAvailable()) {
            View view = initializeForView(new AppAssetsLoad(this, this, 0), androidApplicationConfiguration);
            onViewReady();
            setContentView(view);
            return;
        }
        initialize(new AppAssetsLoad(this, 0), androidApplicationConfiguration);
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Memory-maps just the asset's region of the APK; openFd only works for assets stored
     * uncompressed.
     */
    private static ByteBuffer loadModelFile(AssetManager assetManager, String fileName) throws IOException {
        // The mapping stays valid after the descriptor, stream and channel are closed.
        try (AssetFileDescriptor openFd = assetManager.openFd(fileName);
             FileInputStream stream = new FileInputStream(openFd.getFileDescriptor())) {
            return stream.getChannel().map(FileChannel.MapMode.READ_ONLY, openFd.getStartOffset(), openFd.getDeclaredLength());
        }
    }

    /**
     * Returns a new rotated bitmap; the source bitmap is left as it is.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    private void savePixmapAsPng(Pixmap pixmap, String path) {
        // Works on a duplicate so the pixmap's own buffer position is not moved.
        ByteBuffer duplicate = pixmap.getPixels().duplicate();
        duplicate.order(ByteOrder.LITTLE_ENDIAN);
        // Little-endian reads turn the R,G,B,A bytes of each pixel into one int laid out as ABGR.
        int[] colors = new int[(pixmap.getWidth() * pixmap.getHeight())];
        duplicate.asIntBuffer().get(colors);
        // Swap red and blue so the pixmap's ABGR ints become Android's ARGB
        for (int i = 0; i < colors.length; i++) {
            // 0xFF00FF00 keeps alpha and green while red and blue trade places: bytes 11,22,33,FF
            // read as 0xFF332211 and become 0xFF112233.
            colors[i] = (colors[i] & -16711936) | ((colors[i] & 255) << 16) | ((16711680 & colors[i]) >> 16);
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(path);
            Bitmap bitmap = Bitmap.createBitmap(colors, pixmap.getWidth(), pixmap.getHeight(), Bitmap.Config.ARGB_8888);
            // PNG is lossless, so the quality value 90 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
            bitmap.recycle();
            try {
                fileOutputStream.close();
            } catch (Exception e) {
                // This wrapper is caught by the outer catch and wrapped again as a write failure;
                // setResult catches both.
                throw new RuntimeException("Failed to close file " + path, e);
            }
        } catch (Exception e) {
            throw new RuntimeException("Failed to write file " + path, e);
        }
    }

    @Override
    public String getInputImagePath() {
        return getInputPathValue();
    }

    @Override
    public void onClear() {
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // A missing "pic1" extra or a failed copy leaves inputPath null, yet imageStatus is still
        // set to 0 and the view still starts.
        super.onCreate(bundle);
        try {
            setInputPath(copyToCache(getIntent().getStringExtra("pic1"), "tempImage"));
            setImageStatus(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the tempImage copy made in onCreate along with the rest of the cache.
        clearCache(this);
    }

    @Override
    public void closeModel() {
        // After this, detectObjects cannot run until loadModel creates a new interpreter.
        Interpreter current = this.interpreter;
        if (current != null) {
            current.close();
        }
        this.interpreter = null;
    }

    public void onSaveError(String event) {
    }

    @Override
    public Pixmap detectObjects(Pixmap pixmap, int mode) {
        // Fits the longer side to inputSize: for 2560x1920 and inputSize 257, scale is 0.1004,
        // giving 257x192 drawn into the top-left of the square.
        float scale = ((float) inputSize) / ((float) Math.max(pixmap.getWidth(), pixmap.getHeight()));
        int scaledWidth = (int) (((float) pixmap.getWidth()) * scale);
        int scaledHeight = (int) (scale * ((float) pixmap.getHeight()));
        Pixmap inputPixmap = new Pixmap(inputSize, inputSize, Pixmap.Format.RGBA8888);
        inputPixmap.setFilter(Pixmap.Filter.BiLinear);
        inputPixmap.drawPixmap(pixmap, 0, 0, pixmap.getWidth(), pixmap.getHeight(), 0, 0, scaledWidth, scaledHeight);
        ByteBuffer duplicate = inputPixmap.getPixels().duplicate();
        // One count per pixel, inputSize*inputSize in all, and each pixel yields three floats.
        // That matches inputBuffer only when loadModel used the same inputSize.
        int remaining = duplicate.remaining() / 4;
        ((Buffer) this.inputBuffer).rewind();
        ((Buffer) this.outputBuffer).rewind();
        // Normalize RGB to [-1, 1], skipping alpha
        for (int index = 0; index < remaining; index++) {
            // Both buffers were rewound first, so each call fills them from the start. Maps 0 to
            // -1 and 255 to 1.
            this.inputBuffer.putFloat(((float) (duplicate.get() & 255) - 127.5f) / 127.5f);
            this.inputBuffer.putFloat(((float) (duplicate.get() & 255) - 127.5f) / 127.5f);
            this.inputBuffer.putFloat(((float) (duplicate.get() & 255) - 127.5f) / 127.5f);
            duplicate.get();
        }
        inputPixmap.dispose();
        long currentTimeMillis = System.currentTimeMillis();
        // Requires loadModel to have run and closeModel not to have run since.
        this.interpreter.run(this.inputBuffer, this.outputBuffer);
        Gdx.app.log(TAG, "TFLite inference in milliseconds: " + (System.currentTimeMillis() - currentTimeMillis));
        Pixmap maskSmall = new Pixmap(scaledWidth, scaledHeight, Pixmap.Format.RGBA8888);
        // No blending, so drawPixel stores the palette color, alpha included, exactly.
        maskSmall.setBlending(Pixmap.Blending.None);
        maskSmall.setFilter(Pixmap.Filter.NearestNeighbour);
        // Output rows are inputSize wide, so the byte offset of (x, y, class c) is ((y*inputSize +
        // x)*21 + c)*4. With inputSize 257 and x=2, y=1, c=3, that is 5442*4 = 21768.
        int padding = inputSize - scaledWidth;
        float maxScore = 0.0f;
        int label = 0;
        for (int y = 0; y < scaledHeight; y++) {
            for (int x = 0; x < scaledWidth; x++) {
                // Pick the class with the highest of the 21 scores for this pixel
                for (int classIndex = 0; classIndex < 21; classIndex++) {
                    float score = this.outputBuffer.getFloat((((((scaledWidth + padding) * y) * 21) + (x * 21) + classIndex) * 4));
                    // classIndex 0 always resets maxScore and label, so each pixel starts its own
                    // argmax.
                    if (classIndex == 0 || score > maxScore) {
                        maxScore = score;
                        label = classIndex;
                    }
                }
                int color;
                // Mode 0 keeps label 15, mode 1 keeps the listed labels and mode 2 keeps every
                // label. Any other pixel, and every pixel in any other mode, is left unpainted.
                if (mode == 0 && label == 15) {
                    color = this.colorPalette[label];
                } else if (mode == 1 && (label == 1 || label == 2 || label == 4 || label == 6 || label == 7 || label == 14 || label == 15 || label == 19)) {
                    color = this.colorPalette[label];
                } else {
                    if (mode != 2) {
                        continue;
                    }
                    color = this.colorPalette[label];
                }
                maskSmall.drawPixel(x, y, color);
            }
        }
        Pixmap result = new Pixmap(pixmap.getWidth(), pixmap.getHeight(), Pixmap.Format.RGBA8888);
        result.setBlending(Pixmap.Blending.None);
        result.setFilter(Pixmap.Filter.NearestNeighbour);
        // Nearest-neighbour upscaling to the source size keeps palette colors exact, with no
        // blends between labels.
        result.drawPixmap(maskSmall, 0, 0, maskSmall.getWidth(), maskSmall.getHeight(), 0, 0, result.getWidth(), result.getHeight());
        maskSmall.dispose();
        // The caller owns the returned pixmap and must dispose it.
        return result;
    }

    @Override
    public void disposeImages() {
        // The isDisposed checks prevent a second dispose, and the fields are nulled so
        // getSourceImage returns null afterwards.
        if (this.imagePixmap != null) {
            if (!this.imagePixmap.isDisposed()) {
                this.imagePixmap.dispose();
            }
            this.imagePixmap = null;
        }
        if (this.maskPixmap != null) {
            if (!this.maskPixmap.isDisposed()) {
                this.maskPixmap.dispose();
            }
            this.maskPixmap = null;
        }
    }

    public void onViewReady() {
    }

    @Override
    public boolean hasAlpha() {
        return this.hasAlpha;
    }

    @Override
    public void importImage(String path, int type) {
        // Acts only at status 0 and leaves status 2 on success or 3 on failure; the status must be
        // set to 0 again before another import.
        if (this.imageStatus == 0) {
            Gdx.app.log(TAG, "imageStatus == 0 -> processImage: " + path + ", type: " + type);
            this.imageStatus = 1;
            this.imagePath = path;
            try {
                // decodeFile returns null for an undecodable file; the next use of bitmap then
                // throws and the inner catch sets status 3.
                Bitmap bitmap = BitmapFactory.decodeFile(this.imagePath);
                try {
                    Bitmap rotated;
                    // Only 90 and 180 are applied; every other orientation value keeps the bitmap
                    // as decoded.
                    int orientation = new ExifInterface(this.imagePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        rotated = rotateBitmap(bitmap, 180.0f);
                    } else {
                        rotated = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? rotateBitmap(bitmap, 90.0f) : null;
                    }
                    if (rotated != null) {
                        bitmap = rotated;
                    }
                    boolean transparent = false;
                    int[] colors = new int[(bitmap.getWidth() * bitmap.getHeight())];
                    bitmap.getPixels(colors, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                    // ARGB to RGBA
                    for (int index = 0; index < colors.length; index++) {
                        // Masks after the signed shift so alpha stays within 0..255.
                        int alpha = (colors[index] >> 24) & 255;
                        // Moves RGB into the top three bytes and alpha into the lowest: 0x80112233
                        // becomes 0x11223380.
                        colors[index] = (colors[index] << 8) | alpha;
                        if (!transparent && alpha < 255) {
                            transparent = true;
                        }
                    }
                    Pixmap pixmap = new Pixmap(bitmap.getWidth(), bitmap.getHeight(), Pixmap.Format.RGBA8888);
                    pixmap.getPixels().asIntBuffer().put(colors);
                    bitmap.recycle();
                    float scale = ((float) this.maxSize) / ((float) Math.max(pixmap.getWidth(), pixmap.getHeight()));
                    Pixmap scaled = new Pixmap((int) (((float) pixmap.getWidth()) * scale), (int) (((float) pixmap.getHeight()) * scale), Pixmap.Format.RGBA8888);
                    scaled.setFilter(Pixmap.Filter.BiLinear);
                    scaled.drawPixmap(pixmap, 0, 0, pixmap.getWidth(), pixmap.getHeight(), 0, 0, scaled.getWidth(), scaled.getHeight());
                    if (type == 0) {
                        this.imagePixmap = scaled;
                        this.hasAlpha = transparent;
                    } else {
                        this.maskPixmap = scaled;
                    }
                    // The scaled copy is kept until disposeImages disposes it.
                    pixmap.dispose();
                    this.imageStatus = 2;
                    Gdx.app.log(TAG, "Import image success");
                } catch (Exception e) {
                    // The file could not be decoded or read: no pixmap is stored and the import
                    // has failed.
                    this.imageStatus = 3;
                    Gdx.app.log(TAG, "Failed to import image: " + e.getMessage());
                }
            } catch (Exception e) {
                // Reached only by failures outside the inner try; the target field is nulled so no
                // stale pixmap is left.
                if (type == 0) {
                    this.imagePixmap = null;
                } else {
                    this.maskPixmap = null;
                }
                this.imageStatus = 3;
                Gdx.app.log(TAG, "Failed to import image: " + e.getMessage());
            }
        }
    }

    public void throwOnUiThread(final Throwable th) {
        // The rethrow happens on the main thread, where it goes uncaught, instead of in the
        // calling thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                throw new RuntimeException(th);
            }
        });
    }

    @Override
    public void stopAudio() {
        if (this.audioTrack != null) {
            this.audioTrack.stop();
        }
    }

    @Override
    public void releaseResources() {
        // A status of -1 makes importImage ignore imports until the status is set to 0 again.
        setInputPath(null);
        this.cameraFilename = null;
        setImageStatus(-1);
        onCameraFileSet(null);
        onDeviceChanged(-1);
        setState(0);
    }

    public void onCameraFileSet(String fileName) {
    }

    public void onDeviceChanged(int value) {
    }

    public void scanMediaFile(String path) {
        // Asks the media scanner to index the saved file so other apps can see it.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri fromFile = Uri.fromFile(new File(path));
        Gdx.app.log(TAG, "Calling mediaScanIntent, adding: " + fromFile);
        intent.setData(fromFile);
        sendBroadcast(intent);
    }

    @Override
    public void showAds() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public int getState() {
        return this.state;
    }

    @Override
    public void showTutorial() {
    }

    /**
     * Copies the source in 1 KB chunks into the cache under fileName, overwriting any earlier
     * copy. Returns the new path, or null for a null source, a missing file or an I/O error.
     */
    public String copyToCache(String sourcePath, String fileName) {
        if (sourcePath == null) {
            Gdx.app.log(TAG, "getPath(): input uri is null");
            return null;
        }
        File file = new File(getCacheDir(), fileName);
        try {
            InputStream fileInputStream = new FileInputStream(sourcePath);
            OutputStream fileOutputStream = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = fileInputStream.read(buffer);
                    // read returns -1 at end of stream, which ends the loop.
                    if (read <= 0) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, read);
                }
                return file.getPath();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // If a close throws, the outer catch overrides the pending return and the method
                // returns null.
                fileOutputStream.close();
                fileInputStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getInputPathValue() {
        return this.inputPath;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public void deleteTempVideos() {
        // Deletes files in the app's movies directory whose names start with "videowarp".
        for (File file : new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), "").listFiles(new VideoWarpFilter())) {
            Gdx.app.debug(TAG, "removing: " + file.getName() + ". Size: " + file.length());
            file.delete();
        }
    }

    public void setImageStatus(int status) {
        this.imageStatus = status;
    }

    public void setInputPath(String path) {
        this.inputPath = path;
    }

    @Override
    public void destroyAds() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void setResult(Pixmap pixmap, boolean flag) {
        // Cleared first, so after a failed save it stays null.
        this.savedPath = null;
        String message = "NO MESSAGE";
        try {
            String absolutePath = getTempCutFile().getAbsolutePath();
            savePixmapAsPng(pixmap, absolutePath);
            scanMediaFile(absolutePath);
            this.savedPath = absolutePath;
            // CLEAR_TOP with SINGLE_TOP reuses a ChangeBackImageActivity already in the task and
            // removes the activities above it.
            startActivity(new Intent(this, ChangeBackImageActivity.class).putExtra("cut_image_path", this.savedPath).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
        } catch (Exception e) {
            if (e.getMessage() != null) {
                message = e.getMessage();
            }
            String logMessage = "saveFrame threw exception: " + message;
            Log.d(TAG, logMessage);
            e.printStackTrace();
            // On failure this activity stays open.
            onSaveError("save_frame_exc");
        }
    }

    class VideoWarpFilter implements FilenameFilter {
        VideoWarpFilter() {
        }

        @Override
        public boolean accept(File file, String name) {
            return name.startsWith("videowarp");
        }
    }

    @Override
    public void loadModel(int size) {
        // Stored before the buffers are sized so that detectObjects uses the same value. For 257,
        // the input is 257*257*3*4 = 792588 bytes and the output is 257*257*21*4 = 5548116 bytes.
        inputSize = size;
        switch (this.device) {
            case NNAPI:
                this.options.setUseNNAPI(true);
                break;
            default:
                break;
        }
        this.options.setNumThreads(4);
        try {
            this.interpreter = new Interpreter(loadModelFile(getAssets(), "perfactai.tflite"), this.options);
        } catch (Exception e) {
            e.printStackTrace();
            // The buffers below are still allocated after this call.
            throwOnUiThread(e);
        }
        this.inputBuffer = ByteBuffer.allocateDirect(inputSize * 1 * inputSize * 3 * 4);
        // TFLite reads direct buffers in native byte order, matching the putFloat and getFloat
        // calls in detectObjects.
        this.inputBuffer.order(ByteOrder.nativeOrder());
        this.outputBuffer = ByteBuffer.allocateDirect(inputSize * 1 * inputSize * 21 * 4);
        this.outputBuffer.order(ByteOrder.nativeOrder());
    }

    public enum Device {
        CPU,
        NNAPI,
        GPU
    }

    @Override
    public void finishEditor() {
        finish();
    }

    @Override
    public Pixmap getSourceImage() {
        return this.imagePixmap;
    }

    @Override
    public void setMode(String mode) {
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // The camera filename is read only when a state was saved, just as onSaveInstanceState
        // writes it only for state 2.
        if (bundle.containsKey("currentState")) {
            setState(bundle.getInt("currentState"));
            if (bundle.containsKey("currentCameraFilenameState")) {
                this.cameraFilename = bundle.getString("currentCameraFilenameState");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (getState() != 0) {
            bundle.putInt("currentState", this.state);
            if (getState() == 2) {
                bundle.putString("currentCameraFilenameState", this.cameraFilename);
            }
        }
    }
}
