/*
 * Shows a long-duration Snackbar on the given view, and does nothing if the view or the text is
 * null.
 */
package com.example.android.architecture.blueprints.todoapp.util;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public class SnackbarUtils {

    public static void showSnackbar(View view, String snackbarText) {
        if (view != null && snackbarText != null) {
            Snackbar.make(view, snackbarText, Snackbar.LENGTH_LONG).show();
        }
    }
}
