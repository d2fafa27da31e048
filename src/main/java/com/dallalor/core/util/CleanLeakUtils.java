/*
 * Uses reflection on the InputMethodManager to null its mCurRootView, mServedView and
 * mNextServedView fields when they hold a View whose Context is exactly the given one. This stops
 * the manager from referencing views of that context.
 */
package com.dallalor.core.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

public class CleanLeakUtils {
    /**
     * @param destContext context to be fixed
     */
    public static void fixInputMethodManagerLeak(final Context destContext) {
        if (destContext == null) {
            return;
        }

        final InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        final String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        Field f = null;
        final int Length = arr.length;
        for (int i = 0; i < Length; i++) {
            final String param = arr[i];
            try {
                // getDeclaredField looks only at the manager's own runtime class. A name missing
                // there throws, the error is printed, and the next name is tried.
                f = imm.getClass().getDeclaredField(param);
                if (!f.isAccessible()) {
                    f.setAccessible(true);
                }
                final Object obj_get = f.get(imm);

                if (obj_get != null && obj_get instanceof View) {
                    final View v_get = (View) obj_get;
                    // Stops at the first field whose View belongs to another context and leaves
                    // the remaining names untouched; null and non-View values are skipped.
                    if (v_get.getContext() == destContext) {
                        f.set(imm, null);
                    } else {
                        break;
                    }
                }
            } catch (final Throwable t) {
                t.printStackTrace();
            }
        }

    }
}
