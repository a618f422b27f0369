package com.tormelin.auto.background.cut.gardenphotoeditor.CustomProgress;

import android.app.Dialog;
import android.content.Context;

/**
 * Base dialog for the progress views: a themed Dialog that can report the screen width.
 */
public class ProgressBaseDialog extends Dialog {

    public ProgressBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
