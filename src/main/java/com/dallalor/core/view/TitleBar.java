/*
 * Inflates its layout into itself and keeps the back, title and right views and the line in public
 * fields that screens use directly. The back button finds the Activity behind the view's context,
 * hides the keyboard, then calls onBackPressed; with no Activity behind the context, the tap does
 * nothing.
 */
package com.dallalor.core.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallalor.core.R;
import com.dallalor.core.util.KeyBoardUtil;

/**
 * The screens' title bar: a back button that closes the screen, the title, an optional right
 * button (hidden until a screen shows it) and a line along the bottom.
 */
public class TitleBar extends RelativeLayout {

    public TextView tv_back;
    public TextView tv_title;
    public TextView tv_right;
    public View title_line;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_title_bar, this, true);
        tv_back = findViewById(R.id.tv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_right = findViewById(R.id.tv_right);
        title_line = findViewById(R.id.title_line);
        // A background from XML or a style is kept; only a view without one gets the default
        // colour.
        if (getBackground() == null) {
            setBackgroundResource(R.color.background);
        }
        tv_back.setOnClickListener(v -> {
            Activity activity = findActivity(getContext());
            if (activity != null) {
                KeyBoardUtil.hideKeyBoard(activity);
                activity.onBackPressed();
            }
        });
    }

    private static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers, such as a themed wrapper, until it finds an Activity; a
        // context that is not a wrapper ends the search with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void setTitle(CharSequence title) {
        tv_title.setText(title);
    }

    public CharSequence getTitle() {
        return tv_title.getText();
    }

    public void setTitleBgColor(int color) {
        setBackgroundColor(color);
    }

    public void setTitleLineVisibility(int visibility) {
        title_line.setVisibility(visibility);
    }
}
