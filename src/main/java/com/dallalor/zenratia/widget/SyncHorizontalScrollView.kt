/*
 * Mirrors its own scroll position onto one registered view, so both scroll together.
 */
package com.dallalor.zenratia.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.HorizontalScrollView

class SyncHorizontalScrollView(context: Context, attrs: AttributeSet?) : HorizontalScrollView(context, attrs) {

    private var mView: View? = null

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Does nothing until setScrollView has been called.
        mView?.scrollTo(l, t);
    }

    fun setScrollView(view: View) {
        this.mView = view;
    }
}
