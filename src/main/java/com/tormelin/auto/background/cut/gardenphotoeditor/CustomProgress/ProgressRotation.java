/*
 * Shows a progress dialog whose content is a RotationView, a ring of lines whose colours appear to
 * spin. Instances come from Builder.build(). show() builds the view on first use and starts a
 * java.util.Timer that advances a step counter and passes each step to the view through setStep.
 * Dismissing cancels the timer and drops the view, so the next show() starts again from step 0
 * with a new view.
 */
package com.tormelin.auto.background.cut.gardenphotoeditor.CustomProgress;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

import com.tormelin.auto.background.cut.gardenphotoeditor.R;

import java.util.Timer;
import java.util.TimerTask;

public class ProgressRotation  extends ProgressBaseDialog{


    /**
     * The dismiss listener undoes what show() set up; if rotationView were not cleared, a later
     * show() would reuse the old view.
     */
    private ProgressRotation(Builder builder) {
        super(builder.context, builder.themeResId);
        this.builder = builder;
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                tick = 0;
                rotationView = null;
            }
        });
    }
    private RotationView rotationView;
    private Timer timer;
    /**
     * Only the timer task and the dismiss listener change it, and it stays within 0 to lineCount.
     */
    private int tick = 0;
    private Builder builder;


    @Override
    public void show() {
        if (rotationView == null) {
            // The view's side is a fraction of the screen width, so with the default 0.25 on a
            // 1080-pixel-wide screen it is 270 pixels.
            int size = (int) (getScreenWidth(builder.context) * builder.sizeRatio);
            rotationView = new RotationView(builder.context, size, builder.lineColor, builder.lineAlpha, builder.cornerRadius,
                    builder.strokeWidth, builder.lineCount, builder.gradientAlpha, builder.innerRatio, builder.outerRatio,
                    builder.gradientStart, builder.gradientEnd, builder.text, builder.textSize, builder.textColor, builder.textAlpha,
                    builder.textSpacing, builder.showText);
        }
        super.setContentView(rotationView);
        super.show();
        // Milliseconds between steps: the default speed 9 gives (long) 111.1 = 111.
        long delayed = (long) (1000f / builder.speed);
        // A second show() replaces the running timer, so only one ever steps the view.
        if (timer != null) {
            timer.cancel();
        }
        // The task keeps its own reference, as dismiss can clear the field while it runs.
        final RotationView view = rotationView;
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

               // Trace with 12 lines: tick 0 gives step 0 and sets tick to 1, ticks 1 to 11 give
               // steps 1 to 11, and tick 12 gives step 0 again, so the cycle repeats every 12
               // periods.
               int step = tick % builder.lineCount;
                // Direction 100 runs forward; any other value mirrors the step, so step 1 becomes
                // 10 with 12 lines.
                if (builder.direction == 100) {
                    view.setStep(step);
                } else {
                    view.setStep(builder.lineCount - 1 - step);
                }
                if (step == 0) {
                    tick = 1;
                } else {
                    tick++;
                }
            }
        }, delayed, delayed);
    }


    /**
     * Only the context, text, text colour, line colour and gradient start can be set; every other
     * field keeps the default below.
     */
    public static class Builder {

        private Context context;
        private int themeResId = R.style.ProgressDialogTheme;

        private float sizeRatio = 0.25f;
        private float innerRatio = 0.55f;
        private float outerRatio = 0.27f;
        private int lineColor = Color.BLACK;
        private int gradientStart = Color.WHITE;
        private int gradientEnd = Color.DKGRAY;
        private int lineCount = 12;
        private int strokeWidth = 9;
        private float gradientAlpha = 0.8f;
        private float cornerRadius = 20f;
        private float lineAlpha = 0.9f;
        private int direction = 100;
        private float speed = 9f;


        private String text = null;
        private int textColor = Color.WHITE;
        private float textSize = 34f;
        private float textAlpha = 1f;
        private int textSpacing = 40;
        private boolean showText = true;

        public Builder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder gradientStart(int gradientStart) {
            this.gradientStart = gradientStart;
            return this;
        }

        public Builder(Context context) {
            this.context = context;
        }

        public Builder lineColor(int lineColor) {
            this.lineColor = lineColor;
            return this;
        }


        public ProgressRotation build() {
            return new ProgressRotation(this);
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }
    }

}
