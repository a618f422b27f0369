/*
 * Keeps one GL texture with the current image. Each frame it clears the view to black and draws
 * that texture through the pipeline into the area the dimension processor picks. Requests cross
 * from the UI thread through a concurrent queue, while the texture, image size and view size are
 * touched only on the GL thread. onSurfaceCreated builds the program and texture and forgets the
 * image, so a new REQUEST_IMAGE is needed after each context recreation. A read-back hands its
 * bitmap to the context, which must implement ImageMainProto.
 */
package com.tormelin.auto.background.cut.gardenphotoeditor.edit.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import com.tormelin.auto.background.cut.gardenphotoeditor.edit.controls.ControlProgramPipeLine;
import com.tormelin.auto.background.cut.gardenphotoeditor.edit.listner.ImageMainProto;
import com.tormelin.auto.background.cut.gardenphotoeditor.edit.utilities.AIRequest;

import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the image texture placed in the view by the dimension processor. Requests queued from
 * the UI thread are handled after the frame is drawn, so a read-back sees the drawn image.
 */
public class UniRenderer implements GLSurfaceView.Renderer {
    /**
     * These are the request codes that handle matches; handle ignores any other code.
     */
    public static final int REQUEST_IMAGE = 0xdf19cbf;
    public static final int REQUEST_READ_BACK = 0x17ac571;

    private final Context context;
    private final ControlProgramPipeLine pipeLine;
    /**
     * The queue is concurrent because queue adds from the UI thread while onDrawFrame drains it on
     * the GL thread.
     */
    private final Queue<AIRequest> requests = new ConcurrentLinkedQueue<>();
    /**
     * Package-private so that AISurfaceView.setRenderer can copy its own processor in before
     * rendering starts.
     */
    AISurfaceView.DimensionProcessors dimensionProcessor = AISurfaceView.DimensionProcessors.FIT;
    private int texture;
    private int imageWidth;
    private int imageHeight;
    private int viewWidth;
    private int viewHeight;

    public UniRenderer(Context context, ControlProgramPipeLine pipeLine) {
        this.context = context;
        this.pipeLine = pipeLine;
    }

    /**
     * From the UI thread: handled on the GL thread after the next frame.
     */
    public void queue(AIRequest request) {
        requests.add(request);
    }

    /**
     * On the GL thread.
     */
    public void handle(AIRequest request) {
        // A REQUEST_IMAGE with a null bitmap falls through both branches and is dropped.
        if (request.getCode() == REQUEST_IMAGE && request.getBitmap() != null) {
            Bitmap bitmap = request.getBitmap();
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            // Uploads at the bitmap's own size and format. The bitmap's first row lands at t = 0,
            // which the pipeline's quad draws at the top.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
        } else if (request.getCode() == REQUEST_READ_BACK) {
            ((ImageMainProto) context).shareBitmap(readImage());
        }
    }

    private int[] imageArea() {
        // A zero size means no image is loaded yet, so the whole view is used.
        if (imageWidth == 0 || imageHeight == 0) {
            return new int[]{0, 0, viewWidth, viewHeight};
        }
        // Example: a 200x100 image in a 400x400 view gets scale min(2, 4) = 2, which gives a
        // 400x200 area at x 0, y 100.
        return dimensionProcessor.place(imageWidth, imageHeight, viewWidth, viewHeight);
    }

    /**
     * Reads the drawn image's area. GL rows run bottom-up, so they are flipped into the bitmap.
     */
    private Bitmap readImage() {
        int[] area = imageArea();
        // Clamped to 1 so that the buffer and the bitmap stay valid before the view has a size.
        int width = Math.max(area[2], 1);
        int height = Math.max(area[3], 1);
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4);
        GLES20.glReadPixels(area[0], area[1], width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int r = buffer.get() & 0xff;
            int g = buffer.get() & 0xff;
            int b = buffer.get() & 0xff;
            int a = buffer.get() & 0xff;
            // glReadPixels fills rows bottom-up and gives each pixel as R, G, B, A bytes; this
            // line repacks the pixel as ARGB and flips the row. With width 2 and height 3, i = 0
            // is the bottom row and goes to row 2, while i = 4 goes to row 0.
            pixels[(height - 1 - i / width) * width + i % width] = a << 24 | r << 16 | g << 8 | b;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        pipeLine.create();
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        texture = textures[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // A new context has lost the old texture contents, so drawing waits until an image is
        // uploaded again.
        imageWidth = 0;
        imageHeight = 0;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (imageWidth > 0 && imageHeight > 0) {
            int[] area = imageArea();
            // Narrowing the viewport makes the pipeline's full-viewport quad cover only the image
            // area, and the black clear stays around it.
            GLES20.glViewport(area[0], area[1], area[2], area[3]);
            pipeLine.draw(texture);
        }
        AIRequest request;
        // Handled after drawing so that a read-back sees this frame. An image uploaded here shows
        // from the next frame on.
        while ((request = requests.poll()) != null) {
            handle(request);
        }
    }
}
