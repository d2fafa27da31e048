package com.dallalor.core.view

import android.view.View
import android.view.ViewTreeObserver

/**
 * Keeps the given views of the host (a title bar, tabs) uncovered: whenever the layout changes,
 * the LoadPageHolder overlay's top padding moves its pages below the lowest visible one of them.
 */
internal class LoadPageHolderListener(
    private val views: Array<out View>,
    private val holder: LoadPageHolder
) : ViewTreeObserver.OnGlobalLayoutListener {

    private val rootLocation = IntArray(2)
    private val viewLocation = IntArray(2)

    override fun onGlobalLayout() {
        val root = holder.rootView
        root.getLocationInWindow(rootLocation)
        var top = 0
        for (view in views) {
            if (view.visibility != View.VISIBLE || !view.isAttachedToWindow) continue
            view.getLocationInWindow(viewLocation)
            val bottom = viewLocation[1] + view.height - rootLocation[1]
            if (bottom > top) top = bottom
        }
        if (top != root.paddingTop) {
            root.setPadding(root.paddingLeft, top, root.paddingRight, root.paddingBottom)
        }
    }
}
