/*
 * Lays a FrameLayout holding loading, empty and error pages over an Activity's content or a given
 * container, and switches which page shows. The private constructor inflates all three pages into
 * the frame and hides everything. The public constructors then attach that frame to their host.
 * setLoadState is the only method that changes visibility between pages, while the other setters
 * configure text, images, buttons and backgrounds and return the holder for chaining. When extra
 * views are passed in, a LoadPageHolderListener built from them and the holder is registered as a
 * global layout listener on the frame.
 */
package com.dallalor.core.view

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.MainThread
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.dallalor.core.R

class LoadPageHolder {
    private val loadView: View
    private val emptyView: View
    private val errorView: View
    internal val rootView: FrameLayout
    /**
     * Starts as SUCCESS with the frame hidden, which the early-return check in setLoadState relies
     * on.
     */
    var curState: LoadState
    private var mContext: Context
    /**
     * Looked up from the loading layout by id; it is null if that layout lacks the view, so every
     * use is guarded.
     */
    private var sword_load: SwordLoadingView? = null

    @MainThread
    constructor(activity: Activity, vararg viewList: View) : this(
        activity as Context,
        *viewList
    ) {
        // Runs after the private constructor has built rootView, and adds it over the existing
        // content with MATCH_PARENT (-1) in both dimensions.
        activity.addContentView(rootView, ViewGroup.LayoutParams(-1, -1))
    }

    @MainThread
    constructor(viewGroup: ViewGroup, vararg viewList: View) : this(
        viewGroup.context,
        *viewList
    ) {
        // A LinearLayout host throws here, before the frame is added, so nothing is attached to
        // it.
        if (viewGroup is LinearLayout) {
            throw IllegalStateException("LineaLayout is unsupported in LoadPageHolder")
        }
        if (viewGroup is ConstraintLayout) {
            // A size of 0 in a ConstraintLayout means match constraints. With all four edges tied
            // to the parent (id 0 is ConstraintSet.PARENT_ID), the frame fills the container. The
            // connections use rootView's id, which the private constructor has already set.
            viewGroup.addView(rootView, ViewGroup.LayoutParams(0, 0))
            ConstraintSet().apply {
                // clone copies the constraints of every existing child, so applyTo keeps them
                // while adding the frame's.
                clone(viewGroup)
                connect(rootView.id, ConstraintSet.TOP, 0, ConstraintSet.TOP)
                connect(rootView.id, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM)
                connect(rootView.id, ConstraintSet.START, 0, ConstraintSet.START)
                connect(rootView.id, ConstraintSet.END, 0, ConstraintSet.END)
            }.applyTo(viewGroup)
        } else {
            viewGroup.addView(rootView, ViewGroup.LayoutParams(-1, -1))
        }
    }

    /** Property form of curState / setLoadState. */
    var loadState: LoadState
        get() = curState
        /**
         * The JvmName keeps the generated Java setter from clashing with the existing setLoadState
         * method. The renamed setters below do the same for setEmptyViewText, setErrorViewText and
         * setEmptyViewImg.
         */
        @JvmName("changeLoadState") set(value) = setLoadState(value)

    /** Property forms of setEmptyViewText, setErrorViewText and setEmptyViewImg. */
    var emptyViewText: CharSequence
        get() = emptyView.findViewById<TextView>(R.id.tv_empty_desc).text
        @JvmName("changeEmptyViewText") set(value) {
            setEmptyViewText(value)
        }

    var errorViewText: CharSequence
        get() = errorView.findViewById<TextView>(R.id.tv_page_error).text
        @JvmName("changeErrorViewText") set(value) {
            setErrorViewText(value)
        }

    @DrawableRes
    var emptyViewImg: Int = 0
        @JvmName("changeEmptyViewImg") set(value) {
            // The backing field is stored only here, so the getter returns the last resource id
            // set through this property. Images set through the Drawable or Bitmap overloads leave
            // it unchanged.
            field = value
            setEmptyViewImg(value)
        }

    private constructor(
        context: Context,
        vararg viewList: View
    ) {
        // Inflated with a null parent, so the XML root's layout_ attributes are dropped and
        // FrameLayout's default params apply when it is added below.
        loadView = LayoutInflater.from(context).inflate(R.layout.layout_load_view, null)
        emptyView = LayoutInflater.from(context).inflate(R.layout.layout_empty_view, null)
        errorView = LayoutInflater.from(context).inflate(R.layout.layout_error_view, null)
        rootView = FrameLayout(context)
        curState = LoadState.SUCCESS
        mContext = context
        // Added in this order, so the error page sits on top of the stack and the loading page at
        // the bottom.
        rootView.addView(loadView)
        rootView.addView(emptyView)
        rootView.addView(errorView)
        sword_load = loadView.findViewById(R.id.sword_load)
        // Stops the spinner and hides it, so no animation runs while the holder starts in SUCCESS.
        sword_load?.stopAnimAndGone()
        loadView.visibility = View.GONE
        emptyView.visibility = View.GONE
        errorView.visibility = View.GONE
        rootView.visibility = View.GONE
        // The id must exist before the public constructor bodies run, because the ConstraintLayout
        // branch connects constraints by it.
        rootView.setId(R.id.load_container)
        // With no views passed, no layout listener is registered.
        if (viewList.isNotEmpty()) {
            //layout改变监听
            rootView.viewTreeObserver.addOnGlobalLayoutListener(
                LoadPageHolderListener(viewList,this)
            )
        }
    }

    @MainThread
    fun setEmptyViewImg(drawable: Drawable): LoadPageHolder {
        emptyView.findViewById<ImageView>(R.id.iv_empty).setImageDrawable(drawable)
        return this
    }

    @MainThread
    fun setEmptyViewImg(bitmap: Bitmap): LoadPageHolder {
        emptyView.findViewById<ImageView>(R.id.iv_empty).setImageBitmap(bitmap)
        return this
    }

    @MainThread
    fun setEmptyViewImg(@DrawableRes resId: Int): LoadPageHolder {
        emptyView.findViewById<ImageView>(R.id.iv_empty).setImageResource(resId)
        return this
    }

    @MainThread
    fun setEmptyViewText(title: CharSequence): LoadPageHolder {
        val tvEmptyDesc = emptyView.findViewById<TextView>(R.id.tv_empty_desc)
        tvEmptyDesc.text = title
        // Forces the description visible; the string-resource overload below only sets the text.
        tvEmptyDesc.visibility = View.VISIBLE
        return this
    }

    @MainThread
    fun setEmptyButton(
        text: CharSequence,
        resId: Int,
        listener: View.OnClickListener
    ): LoadPageHolder {
        val empty_btn = emptyView.findViewById<TextView>(R.id.tv_empty_btn)
        // An empty text hides the button, but the text, listener and background are still applied.
        empty_btn.visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
        empty_btn.text = text
        empty_btn.setOnClickListener(listener)
        empty_btn.setBackgroundResource(resId)
        return this
    }

    @MainThread
    fun setEmptyViewText(@StringRes titleResId: Int): LoadPageHolder {
        val tvEmptyDesc = emptyView.findViewById<TextView>(R.id.tv_empty_desc)
        tvEmptyDesc.setText(titleResId)
        return this
    }

    @MainThread
    fun setEmptyOtherText(title: CharSequence): LoadPageHolder {
        val tvOtherInfo = emptyView.findViewById<TextView>(R.id.tv_other_info)
        tvOtherInfo.text = title
        tvOtherInfo.visibility = View.VISIBLE
        return this
    }

    @MainThread
    fun setErrorViewImg(drawable: Drawable): LoadPageHolder {
        errorView.findViewById<ImageView>(R.id.iv_page_error).setImageDrawable(drawable)
        return this
    }

    @MainThread
    fun setErrorViewImg(bitmap: Bitmap): LoadPageHolder {
        errorView.findViewById<ImageView>(R.id.iv_page_error).setImageBitmap(bitmap)
        return this
    }

    @MainThread
    fun setErrorViewImg(@DrawableRes resId: Int): LoadPageHolder {
        errorView.findViewById<ImageView>(R.id.iv_page_error).setImageResource(resId)
        return this
    }

    @MainThread
    fun setErrorViewText(text: CharSequence): LoadPageHolder {
        errorView.findViewById<TextView>(R.id.tv_page_error).text = text
        return this
    }

    @MainThread
    fun setErrorViewText(@StringRes resId: Int): LoadPageHolder {
        errorView.findViewById<TextView>(R.id.tv_page_error).setText(resId)
        return this
    }

    @MainThread
    fun setErrorButtonText(text: String): LoadPageHolder {
        val errBtn = errorView.findViewById<TextView>(R.id.tv_empty_error)
        errBtn.text = text
        // The button becomes visible as soon as text is set, whether or not a listener exists.
        errBtn.visibility = View.VISIBLE
        return this
    }

    @MainThread
    fun setErrorButtonClickListener(l: View.OnClickListener): LoadPageHolder {
        // Looked up as a plain View because only the listener and visibility are touched.
        val errBtn = errorView.findViewById<View>(R.id.tv_empty_error)
        errBtn.visibility = View.VISIBLE
        errBtn.setOnClickListener(l)
        return this
    }

    @MainThread
    fun setErrorButtonTextClickListener(
        l: View.OnClickListener,
        text: String
    ): LoadPageHolder {
        val errBtn = errorView.findViewById<TextView>(R.id.tv_empty_error)
        errBtn.text = text
        errBtn.visibility = View.VISIBLE
        errBtn.setOnClickListener(l)
        return this
    }

    @MainThread
    fun setLoadViewBackground(@ColorInt color: Int): LoadPageHolder {
        loadView.setBackgroundColor(color)
        return this
    }

    @MainThread
    fun setEmptyViewBackground(@ColorInt color: Int): LoadPageHolder {
        emptyView.setBackgroundColor(color)
        return this
    }

    @MainThread
    fun setErrorViewBackground(@ColorInt color: Int): LoadPageHolder {
        errorView.setBackgroundColor(color)
        return this
    }

    @MainThread
    fun setBackgroundClickEnable(enable: Boolean, realWhite: Boolean = false): LoadPageHolder {
        // With enable true, touches pass through the pages to the views underneath.
        if (enable) {
            loadView.setOnClickListener(null)
            emptyView.setOnClickListener(null)
            errorView.setOnClickListener(null)
            // setOnClickListener marks a view clickable even for a null listener, so clickability
            // has to be cleared after it.
            loadView.isClickable = false
            emptyView.isClickable = false
            errorView.isClickable = false
            loadView.setBackgroundColor(Color.TRANSPARENT)
            emptyView.setBackgroundColor(Color.TRANSPARENT)
            errorView.setBackgroundColor(Color.TRANSPARENT)
        } else {
            // The empty listener makes each page consume clicks, so views beneath the frame get
            // none while a page shows. The opaque background below also hides them.
            val listener = View.OnClickListener {}
            loadView.setOnClickListener(listener)
            emptyView.setOnClickListener(listener)
            errorView.setOnClickListener(listener)
            var color = mContext.resources.getColor(R.color.background)
            if (realWhite) {
                // realWhite only selects the other color resource; both colors apply to all three
                // pages.
                color = mContext.resources.getColor(R.color.real_white)
            }
            loadView.setBackgroundColor(color)
            emptyView.setBackgroundColor(color)
            errorView.setBackgroundColor(color)
        }
        return this
    }

    @MainThread
    fun setLoadState(loadState: LoadState) {
        // Repeating the current state does nothing, so setting SUCCESS on a fresh holder leaves
        // everything hidden.
        if (curState == loadState) {
            return
        }
        curState = loadState
        when (loadState) {
            LoadState.EMPTY -> {
                rootView.visibility = View.VISIBLE
                loadView.visibility = View.GONE
                if (sword_load != null) {
                    sword_load!!.stopAnimAndGone()
                }
                emptyView.visibility = View.VISIBLE
                errorView.visibility = View.GONE
            }
            LoadState.ERROR -> {
                rootView.visibility = View.VISIBLE
                loadView.visibility = View.GONE
                if (sword_load != null) {
                    sword_load!!.stopAnimAndGone()
                }
                emptyView.visibility = View.GONE
                errorView.visibility = View.VISIBLE
            }
            LoadState.LOADING -> {
                rootView.visibility = View.VISIBLE
                loadView.visibility = View.VISIBLE
                if (sword_load != null) {
                    // startAnim also makes the spinner visible again after stopAnimAndGone hid it.
                    sword_load!!.startAnim()
                }
                emptyView.visibility = View.GONE
                errorView.visibility = View.GONE
            }
            LoadState.SUCCESS -> {
                // Only the frame is hidden and the pages keep their last visibility, which the
                // next state change overwrites. The spinner is stopped so it stops invalidating.
                rootView.visibility = View.GONE
                if (sword_load != null) {
                    sword_load!!.stopAnimAndGone()
                }
            }
            else -> {
            }
        }
    }

    fun <T : View> findViewById(@IdRes id: Int): T {
        // Searches only inside the frame, so ids belonging to the host layout are not found here.
        return rootView.findViewById(id)
    }

    companion object {
        /**
         * LoadPageHolder(viewGroup, childViews) with the views to keep uncovered given as an array
         * (null entries are skipped).
         */
        @JvmStatic
        @MainThread
        operator fun invoke(viewGroup: ViewGroup, childViews: Array<out View?>): LoadPageHolder =
            LoadPageHolder(viewGroup, *childViews.filterNotNull().toTypedArray())
    }

    enum class LoadState {
        LOADING, EMPTY, ERROR, SUCCESS
    }

}
