package com.dallalor.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.dallalor.core.R;

/**
 * Base of the app's dialogs. Its default theme is the full-window translucent one, and it does
 * not show over a screen that is finishing or destroyed.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        this(context, R.style.translucentDialog);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Short for findViewById on the dialog's content.
     */
    protected View $(int id) {
        return findViewById(id);
    }

    private Activity hostActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public void show() {
        Activity activity = hostActivity();
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            return;
        }
        super.show();
    }

    @Override
    public void dismiss() {
        Activity activity = hostActivity();
        if (activity != null && activity.isDestroyed()) {
            return;
        }
        super.dismiss();
    }
}
