/*
 * Precomputes geometry and colours for a ring of evenly spaced lines. The constructor tabulates
 * cosines and sines of num equal angles. calculateCoordinates scales them into line end points
 * around a centre, and calculateColors builds a linear gradient with one colour per line. The num
 * passed to calculateCoordinates must not exceed the constructor's num, since it indexes these
 * tables.
 */
package com.tormelin.auto.background.cut.gardenphotoeditor.CustomProgress;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class RotationDataCalc {


    private double[] cosines;
    private double[] sines;

    public RotationDataCalc(int num) {
        cosines = new double[num];
        sines = new double[num];
        // Angle step in radians; with 12 lines it is 30 degrees.
        double a = Math.PI * 2 / num;
        double x;
        for (int i = 0; i < num; i++) {
            x = i * a;
            cosines[i] = Math.cos(x);
            sines[i] = Math.sin(x);
        }
    }

    public int[] calculateColors(int startColor, int endColor, int colorCount, int gradientAlpha) {
        int[] colors = new int[colorCount];

        int startRed = Color.red(startColor);
        int startGreen = Color.green(startColor);
        int startBlue = Color.blue(startColor);

        int endRed = Color.red(endColor);
        int endGreen = Color.green(endColor);
        int endBlue = Color.blue(endColor);

        // Equal steps per channel make the last entry equal endColor: white (255) to dark gray
        // (68) over 12 colours steps by -17, giving 255, 238 ... 68, all with the same alpha.
        double redStep = (endRed - startRed) / (double) (colorCount - 1);
        double greenStep = (endGreen - startGreen) / (double) (colorCount - 1);
        double blueStep = (endBlue - startBlue) / (double) (colorCount - 1);

        for (int i = 0; i < colorCount; i++) {
            colors[i] = Color.argb(gradientAlpha, (int) (startRed + redStep * i), (int) (startGreen + greenStep * i), (int) (startBlue + blueStep * i));
        }

        return colors;

    }

    public List<PeleteCoordinate> calculateCoordinates(int max, int innerAxis, int outAxis, int num, int stretcherWidth) {

        List<PeleteCoordinate> coordinates = new ArrayList<>(num);
        // centerY is the vertical centre (max / 2) and centerX the horizontal centre
        // (stretcherWidth / 2). Each line runs from radius (max - innerAxis) / 2 to radius outAxis
        // / 2. With max 100 that is 22.5 down to 13.5. Because x is centre minus cos, index 0
        // points left.
        double centerY = max / 2d;
        double centerX = stretcherWidth / 2d;
        double innerInterval = (max - innerAxis) / 2d;
        double outInterval = outAxis / 2d;
        for (int i = 0; i < num; i++) {
            double startX = cosines[i] * innerInterval;
            double startY = sines[i] * innerInterval;
            double stopX = cosines[i] * outInterval;
            double stopY = sines[i] * outInterval;

            // The casts truncate toward zero. Since y adds the sine, indices advance
            // counterclockwise on screen, and index 3 (90 degrees) points straight down.
            coordinates.add(new PeleteCoordinate((int) (centerX - startX), (int) (centerY + startY), (int) (centerX - stopX), (int) (stopY + centerY)));
        }
        return coordinates;
    }
}
