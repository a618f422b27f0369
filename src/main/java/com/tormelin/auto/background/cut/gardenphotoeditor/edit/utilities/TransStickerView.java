/*
 * Shows a bitmap through a Matrix that is fitted once to the visible area and then changed by
 * touch. A drag translates it, and the bottom-right handle scales and rotates it about the
 * bitmap's centre. place must succeed before drawing or touch does anything, and it needs a bitmap
 * and a laid-out view. mapCorners refreshes the on-screen corner points that both drawing and the
 * handle hit tests read. On a press the listener hears onSelect first, then onDelete or onCopy
 * when that handle was hit.
 */
package com.tormelin.auto.background.cut.gardenphotoeditor.edit.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * One bitmap under a Matrix. Drag moves it; in edit mode it shows a frame with a delete handle
 * (top-left, red), a copy handle (top-right, green) and a scale/rotate handle (bottom-right, blue).
 * Touches that miss the bitmap and handles are not consumed, so they reach the views below.
 */
public class TransStickerView extends View {

    /**
     * The gesture mode is set on press and read on each move. NONE makes moves only redraw.
     */
    private static final int NONE = 0, DRAG = 1, SCALE_ROTATE = 2;

    public interface OperationListener {
        void onDelete();

        void onCopy(TransStickerView transStickerView);

        void onSelect(TransStickerView transStickerView);
    }

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * This is 12 dp in pixels. Handles are drawn at this radius and count as hit within 1.5 times
     * it.
     */
    private final float handleRadius;
    /**
     * The mapped corners are stored as x, y pairs in the order top-left, top-right, bottom-right,
     * bottom-left. So offsets 0, 2 and 4 are the delete, copy and scale handles.
     */
    private final float[] corners = new float[8];
    private boolean inEdit;
    /**
     * Cleared by setBitmap so that a new bitmap is fitted again, which drops any earlier moves.
     */
    private boolean placed;
    private int mode = NONE;
    /**
     * The previous touch point, used as the reference for the next move's delta.
     */
    private float lastX, lastY;
    private OperationListener operationListener;

    public TransStickerView(Context context) {
        super(context);
        handleRadius = 12 * context.getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.DKGRAY);
        // The stroke is a sixth of the handle radius, which is 2 dp.
        framePaint.setStrokeWidth(handleRadius / 6);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /** Fits and centres the bitmap in the part of the view its parent shows, once sized. */
    private boolean place() {
        if (placed) {
            return true;
        }
        int w = getWidth(), h = getHeight();
        if (bitmap == null || w == 0 || h == 0) {
            return false;
        }
        if (getParent() instanceof View) {
            View parent = (View) getParent();
            if (parent.getWidth() > 0 && parent.getHeight() > 0) {
                // Clipping to the parent keeps a view larger than its parent from centring the
                // bitmap off screen. Example: a 1000x800 view in a 600x800 parent with a 300x200
                // bitmap gives w 600 and scale min(2, 4) = 2. The offset is then 0 across and 200
                // down.
                w = Math.min(w, parent.getWidth());
                h = Math.min(h, parent.getHeight());
            }
        }
        float scale = Math.min(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
        placed = true;
        return true;
    }

    private void mapCorners() {
        float bw = bitmap.getWidth(), bh = bitmap.getHeight();
        float[] src = {0, 0, bw, 0, bw, bh, 0, bh};
        matrix.mapPoints(corners, src);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!place()) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (inEdit) {
            mapCorners();
            for (int i = 0; i < 8; i += 2) {
                // The modulo wraps the last edge back to the first corner.
                canvas.drawLine(corners[i], corners[i + 1], corners[(i + 2) % 8], corners[(i + 3) % 8], framePaint);
            }
            drawHandle(canvas, 0, Color.RED);
            drawHandle(canvas, 2, Color.GREEN);
            drawHandle(canvas, 4, Color.BLUE);
        }
    }

    private void drawHandle(Canvas canvas, int corner, int color) {
        // A white disc 1.2 times wider is drawn first, so the coloured handle shows a white rim.
        handlePaint.setColor(Color.WHITE);
        canvas.drawCircle(corners[corner], corners[corner + 1], handleRadius * 1.2f, handlePaint);
        handlePaint.setColor(color);
        canvas.drawCircle(corners[corner], corners[corner + 1], handleRadius, handlePaint);
    }

    private boolean onHandle(int corner, float x, float y) {
        return Math.hypot(x - corners[corner], y - corners[corner + 1]) <= handleRadius * 1.5f;
    }

    private boolean onBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix scaled to zero cannot be inverted; the press then counts as off the bitmap.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        // Mapping the touch back into bitmap pixels lets a rotated or scaled bitmap be tested
        // against its plain bounds.
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!place()) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Corners are refreshed here because otherwise they are only mapped while drawing
                // in edit mode.
                mapCorners();
                // Delete is checked first, so it wins over copy when the two handles overlap.
                boolean delete = inEdit && onHandle(0, x, y);
                boolean copy = !delete && inEdit && onHandle(2, x, y);
                if (delete || copy) {
                    // Delete and copy act once on press; later moves in the same gesture only
                    // redraw.
                    mode = NONE;
                } else if (inEdit && onHandle(4, x, y)) {
                    mode = SCALE_ROTATE;
                } else if (onBitmap(x, y)) {
                    mode = DRAG;
                } else {
                    // Returning false on a miss leaves the gesture to the views below, and no
                    // further events of that gesture come here.
                    return false;
                }
                if (operationListener != null) {
                    operationListener.onSelect(this);
                    if (delete) {
                        operationListener.onDelete();
                    } else if (copy) {
                        operationListener.onCopy(this);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == SCALE_ROTATE) {
                    float[] c = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
                    matrix.mapPoints(c);
                    double from = Math.hypot(lastX - c[0], lastY - c[1]);
                    double to = Math.hypot(x - c[0], y - c[1]);
                    // Skipped when either point sits on the centre, which would give a zero or
                    // infinite ratio. Example: moving from 100 px right of the centre to 200 px
                    // below it scales by 2 and rotates by 90 degrees.
                    if (from > 0 && to > 0) {
                        float scale = (float) (to / from);
                        float degrees = (float) Math.toDegrees(Math.atan2(y - c[1], x - c[0]) - Math.atan2(lastY - c[1], lastX - c[0]));
                        matrix.postScale(scale, scale, c[0], c[1]);
                        matrix.postRotate(degrees, c[0], c[1]);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        // Saved on every handled event, including the press, so the first move measures from the
        // press point.
        lastX = x;
        lastY = y;
        return true;
    }
}
