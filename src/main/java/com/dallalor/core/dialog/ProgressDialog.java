package com.dallalor.core.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dallalor.core.R;

/**
 * The waiting layer: a spinner with a short text over the screen. The caller sets
 * R.layout.dialog_progress as its content.
 */
public class ProgressDialog extends BaseDialog {

    private final String text;

    public ProgressDialog(Context context, String text) {
        super(context, R.style.ClearDialog);
        this.text = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        TextView textView = findViewById(R.id.tv_progress_text);
        if (textView != null) {
            if (TextUtils.isEmpty(text)) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(text);
            }
        }
    }
}
