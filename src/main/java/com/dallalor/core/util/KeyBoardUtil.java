/*
 * Hides and shows the soft keyboard through InputMethodManager. hideKeyBoard picks a view of the
 * activity and hands it to hideSoftKeypad. showSoftKeyPad makes its view focusable and focuses it
 * before asking for input. Null activities and views are ignored.
 */
package com.dallalor.core.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard.
 */
public class KeyBoardUtil {

    /**
     * Hides the keyboard of the activity's focused view (or its window).
     */
    public static void hideKeyBoard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view still carries the activity window's token,
            // which is what hiding needs.
            view = activity.getWindow().getDecorView();
        }
        hideSoftKeypad(view);
    }

    public static void hideSoftKeypad(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Focuses the view and opens the keyboard on it.
     */
    public static void showSoftKeyPad(View view) {
        if (view == null) {
            return;
        }
        // requestFocus fails on a view that cannot take focus in touch mode, so both flags are set
        // first.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT is only a request, and the system may decline to open the keyboard.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
