package com.dallalor.core.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.dallalor.core.R;

/**
 * A text tab: checked it is bold in the main colour and in the selected state, else plain gray.
 */
public class TabTextView extends AppCompatTextView {

    private boolean checked;

    public TabTextView(Context context) {
        this(context, null);
    }

    public TabTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChecked(false);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        setSelected(checked);
        setTextColor(getResources().getColor(checked ? R.color.main_color : R.color.gray6));
        setTypeface(checked ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }
}
