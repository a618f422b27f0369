/*
 * Holds the two end points of a line as four ints. They are set once in the constructor and can
 * only be read back afterwards.
 */
package com.tormelin.auto.background.cut.gardenphotoeditor.CustomProgress;

/**
 * End points of one line of the progress ring.
 */
public class PeleteCoordinate {

    private int startX;
    private int startY;
    private int stopX;
    private int stopY;

    /**
     * Arguments are start x, start y, stop x, stop y, in that order. None of them is checked or
     * clamped.
     */
    public PeleteCoordinate(int startX, int startY, int stopX, int stopY) {
        this.startX = startX;
        this.startY = startY;
        this.stopX = stopX;
        this.stopY = stopY;
    }

    public int getStartX() {
        return startX;
    }

    public int getStartY() {
        return startY;
    }

    public int getStopX() {
        return stopX;
    }

    public int getStopY() {
        return stopY;
    }
}
