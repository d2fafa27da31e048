/*
 * Subclasses give the layout, style, cancel flag and window setup. onCreate applies the style and
 * flag, onCreateView inflates the layout and keeps its root, and onStart hands over the dialog
 * window.
 */
package com.dallalor.zenratia.ui.common

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.annotation.IdRes
import androidx.fragment.app.DialogFragment

/**
 * A dialog shown as a fragment: the subclass gives its layout, style and whether it can be
 * cancelled, and sizes its window; its views are found in the inflated layout.
 */
abstract class BaseDialogFragment : DialogFragment() {

    /**
     * Set in onAttach; reading it before that throws.
     */
    lateinit var mContext: Context
    private var rootView: View? = null

    abstract fun getLayoutId(): Int

    abstract fun getDialogStyle(): Int

    abstract fun canCancel(): Boolean

    abstract fun setWindowAttributes(window: Window?)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Style and cancel flag are set in onCreate, before the dialog is built; STYLE_NO_TITLE
        // removes the title.
        setStyle(STYLE_NO_TITLE, getDialogStyle())
        isCancelable = canCancel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(getLayoutId(), container, false)
        return rootView
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        setWindowAttributes(window)
        // Writing the attributes back makes the window apply the changes the subclass made to them
        // in place.
        window?.attributes = window?.attributes
    }

    fun findViewById(@IdRes id: Int): View? = rootView?.findViewById(id)

    /**
     * It takes the same parameters as the nullable lookup above, so it needs its own JVM name. It
     * throws if called before onCreateView has set rootView.
     */
    @JvmName("findTypedViewById")
    fun <T : View> findViewById(@IdRes id: Int): T = rootView!!.findViewById(id)
}
