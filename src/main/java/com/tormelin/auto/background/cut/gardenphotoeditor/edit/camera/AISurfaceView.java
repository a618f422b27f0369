package com.tormelin.auto.background.cut.gardenphotoeditor.edit.camera;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A GLSurfaceView for OpenGL ES 2. The renderer it is given is wrapped so that a draw action runs
 * on the GL thread at the start of the next frame, and again after the GL context is recreated.
 */
public class AISurfaceView extends GLSurfaceView {

    /**
     * How the image is placed in the view. FIT shows it whole and centred, keeping its aspect.
     */
    public enum DimensionProcessors {
        FIT;

        /**
         * Returns x, y, width, height of the image's area in a view of the given size.
         */
        public int[] place(int imageWidth, int imageHeight, int viewWidth, int viewHeight) {
            float scale = Math.min((float) viewWidth / imageWidth, (float) viewHeight / imageHeight);
            int width = Math.round(imageWidth * scale);
            int height = Math.round(imageHeight * scale);
            return new int[]{(viewWidth - width) / 2, (viewHeight - height) / 2, width, height};
        }
    }

    public interface DrawAction {
        void onDraw(GL10 gl);
    }

    private DimensionProcessors dimensionProcessor = DimensionProcessors.FIT;
    private volatile DrawAction drawAction;
    private volatile boolean drawPending;

    public AISurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
    }

    public void setDimensionProcessor(DimensionProcessors dimensionProcessor) {
        this.dimensionProcessor = dimensionProcessor;
    }

    public void setDrawAction(DrawAction drawAction) {
        this.drawAction = drawAction;
        drawPending = true;
    }

    @Override
    public void setRenderer(Renderer renderer) {
        if (renderer instanceof UniRenderer) {
            ((UniRenderer) renderer).dimensionProcessor = dimensionProcessor;
        }
        super.setRenderer(new Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                drawPending = true;
                renderer.onSurfaceCreated(gl, config);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                renderer.onSurfaceChanged(gl, width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                DrawAction action = drawAction;
                if (drawPending && action != null) {
                    drawPending = false;
                    action.onDraw(gl);
                }
                renderer.onDrawFrame(gl);
            }
        });
    }
}
