package com.tormelin.auto.background.cut.gardenphotoeditor.edit.utilities;

import android.content.Context;
import android.view.View;

public class AIAnimated {

    /**
     * Shrinks the view a little and back, then runs the action.
     */
    public static void animate(Context context, View view, Runnable action) {
        view.animate().scaleX(0.85f).scaleY(0.85f).setDuration(80).withEndAction(() ->
                view.animate().scaleX(1f).scaleY(1f).setDuration(80).withEndAction(action));
    }
}
