package com.dallalor.core.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dallalor.core.util.UIUtil;

/**
 * The title bar for screens that draw under the status bar: the status bar's height is added
 * above it.
 */
public class StatusTitleBar extends TitleBar {

    public StatusTitleBar(Context context) {
        this(context, null);
    }

    public StatusTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPadding(getPaddingLeft(), getPaddingTop() + UIUtil.getStatusBarHeight(context),
                getPaddingRight(), getPaddingBottom());
    }
}
