/*
 * Shows an 18dp clear icon as the end compound drawable only while the field is focused and not
 * empty, and empties the text when a touch is released over that icon. The text watcher and the
 * focus listener both call updateDel, which works the icon state out again each time, so the icon
 * follows typing, setText and focus changes alike.
 */
package com.dallalor.core.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.dallalor.core.R;

/**
 * An EditText with a clear button at its end, shown while it has focus and text.
 */
public class EditTextWithDel extends AppCompatEditText {

    private final Drawable delDrawable;

    public EditTextWithDel(Context context) {
        this(context, null);
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EditTextWithDel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        delDrawable = getResources().getDrawable(R.drawable.icon_edit_del_core);
        // The bounds are set by hand because setCompoundDrawablesRelative draws each drawable at
        // its own bounds; at density 3 the icon is 54 px square.
        int size = (int) (18 * getResources().getDisplayMetrics().density);
        delDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateDel();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        setOnFocusChangeListener((v, hasFocus) -> updateDel());
        // Runs once here so that text given in XML starts with the right icon state.
        updateDel();
    }

    private void updateDel() {
        boolean show = hasFocus() && length() > 0;
        Drawable[] d = getCompoundDrawablesRelative();
        // The start, top and bottom drawables are passed back unchanged; only the end slot is
        // replaced.
        setCompoundDrawablesRelative(d[0], d[1], show ? delDrawable : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawablesRelative()[2] != null) {
            // Any x from the icon's left edge to the view's right edge counts, padding included;
            // returning true keeps the release from reaching the default handling.
            int left = getWidth() - getPaddingRight() - delDrawable.getBounds().width();
            if (event.getX() >= left) {
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
