/*
 * Draws a rounded background, a ring of lines coloured from a gradient, and an optional label.
 * configure computes the paints, the background bounds and, through RotationDataCalc, the line end
 * points and colours once; after that only currentStep changes. setStep can be called from another
 * thread, as the progress timer does: it stores the step and posts a message whose handler
 * invalidates the view. onDraw then repaints with the gradient shifted by that step.
 */
package com.tormelin.auto.background.cut.gardenphotoeditor.CustomProgress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.List;

public final class RotationView extends View {

    private int lineCount;
    private float cornerRadius;
    private Paint backgroundPaint;
    private Paint linePaint;
    private Paint textPaint;
    private RectF bounds;
    private String text;
    private int textWidth;
    private int textHeight;
    private int textSpacing;
    private int size;
    private int totalSize;
    private List<PeleteCoordinate> lines;
    private int[] lineColors;
    private int currentStep;
    private boolean showText;
    private Handler handler = new FlowerUpdateHandler(this);

    public RotationView(Context context, int size, int backgroundColor, float backgroundAlpha, float cornerRadius, int strokeWidth, int lineCount,
                        float gradientAlpha, float innerRatio, float outerRatio, int gradientStart, int gradientEnd, String text, float textSize, int textColor, float textAlpha, int textSpacing, boolean showText) {
        super(context);
        // Set before configure, which resets it to 0 when there is no label.
        this.textSpacing = textSpacing;
        configure(size, backgroundColor, backgroundAlpha, cornerRadius, strokeWidth, lineCount, gradientAlpha, innerRatio, outerRatio, gradientStart, gradientEnd, text, textSize, textColor, textAlpha, showText);
    }

    private void configure(int max, int backgroundColor, float backgroundAlpha,
                           float cornerRadius, int strokeWidth, int num, float gradientAlpha,
                           float innerRatio, float outerRatio, int startColor, int stopColor, String label, float textSize,
                           int textColor, float textAlpha, boolean showText) {
        // The square layout with room for the label is used only for a non-empty label with
        // showText set.
        this.showText = label != null && label.length() != 0 && showText;
        this.size = max;
        this.lineCount = num;
        this.cornerRadius = cornerRadius;
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setAlpha((int) (backgroundAlpha * 255));
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        if (label == null || label.length() == 0) {
            textSpacing = 0;
        } else {
            text = label;
            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setColor(textColor);
            textPaint.setAlpha((int) (textAlpha * 255));
            textPaint.setTextSize(textSize);
            Rect rect = new Rect();
            textPaint.getTextBounds(label, 0, label.length(), rect);
            textHeight = rect.bottom - rect.top;
            textWidth = rect.right - rect.left;
        }
        // totalSize is the width the ring is centred in. With a 270 px ring, 40 px text height and
        // 40 px spacing, the square is 350 px, so the ring's horizontal centre is 175 while its
        // vertical centre stays at 135.
        if (this.showText) {
            bounds = new RectF(0, 0, size + textHeight + textSpacing, size + textHeight + textSpacing);
            totalSize = size + textHeight + textSpacing;
        } else {
            bounds = new RectF(0, 0, size, size + textHeight + textSpacing);
            totalSize = size;
        }
        RotationDataCalc rotationDataCalc = new RotationDataCalc(num);
        lines = rotationDataCalc.calculateCoordinates(size, (int) (size * innerRatio), (int) (size * outerRatio), num, totalSize);
        lineColors = rotationDataCalc.calculateColors(startColor, stopColor, num, (int) (gradientAlpha * 255));
    }

    public void setStep(int step) {
        currentStep = step;
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, backgroundPaint);

        for (int i = 0; i < lineCount; i++) {
            PeleteCoordinate line = lines.get(i);
            linePaint.setColor(lineColors[(currentStep + i) % lineCount]);
            canvas.drawLine(line.getStopX(), line.getStopY(), line.getStartX(), line.getStartY(), linePaint);
        }
        // Drawn whenever a label was set, even with showText off. Its baseline is at y = size, and
        // it is centred across totalSize with integer division.
        if (text != null) {
            canvas.drawText(text, totalSize / 2 - textWidth / 2, size, textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs and reports the same size as the background bounds.
        if (showText == false) {
            setMeasuredDimension(size, size + textHeight + textSpacing);
        } else {
            setMeasuredDimension(size + textHeight + textSpacing, size + textHeight + textSpacing);
        }
    }


    /**
     * Holds the view weakly, so a queued message does not keep it reachable; once the view is
     * collected, the message does nothing. Because it is created with the view, it posts to the
     * looper of the thread that constructs the view.
     */
    private static class FlowerUpdateHandler extends Handler {
        WeakReference<RotationView> viewRef;

        public FlowerUpdateHandler(RotationView view) {
            viewRef = new WeakReference<>(view);
        }


        @Override
        public void handleMessage(Message msg) {
            RotationView view = viewRef.get();

            if (view != null) {
                view.invalidate();
            }
        }
    }
}
