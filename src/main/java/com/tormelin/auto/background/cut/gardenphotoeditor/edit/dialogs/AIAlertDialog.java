/*
 * Shows a titled AlertDialog in the app's dialog theme, using texts set before it is shown. The
 * negative button runs the given action.
 */
package com.tormelin.auto.background.cut.gardenphotoeditor.edit.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.tormelin.auto.background.cut.gardenphotoeditor.R;

/**
 * The positive button only closes the dialog; the negative one closes it and runs its action.
 */
public class AIAlertDialog extends DialogFragment {
    private String title;
    private String message;
    private String positiveLabel;
    private String negativeLabel;
    private Runnable negativeAction;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPositiveLabel(String positiveLabel) {
        this.positiveLabel = positiveLabel;
    }

    /**
     * Label and action are set together because the negative button's listener calls this action
     * when tapped.
     */
    public void setNegativeAction(String label, Runnable action) {
        negativeLabel = label;
        negativeAction = action;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fields are read only when the dialog is created, so the setters must be called
        // before it is shown. The positive button has no listener but still dismisses the dialog.
        return new AlertDialog.Builder(requireContext(), R.style.MyDialogTheme)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveLabel, null)
                .setNegativeButton(negativeLabel, (dialog, which) -> negativeAction.run())
                .create();
    }
}
