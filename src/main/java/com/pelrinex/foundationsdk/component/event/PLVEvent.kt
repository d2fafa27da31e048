/*
 * Helpers for `PLVEvent`: a factory that makes a `PLVMutableEvent` holding a default value, a cast
 * back to the mutable type, and an observe call whose observer is removed once a given view
 * detaches.
 */
package com.pelrinex.foundationsdk.component.event

import android.view.View

import com.pelrinex.foundationsdk.utils.PLVAppUtils
import com.pelrinex.foundationsdk.utils.PLVSugarUtil

@JvmOverloads
fun <T> mutableEvent(defaultValue: T? = null): PLVMutableEvent<T> {
    // The default is set directly on the main thread and posted from other threads; a null default
    // is cast unchecked to `T`.
    return PLVMutableEvent<T>().also {
        if (PLVAppUtils.isMainThread()) {
            @Suppress("UNCHECKED_CAST")
            it.set(defaultValue as T)
        } else {
            @Suppress("UNCHECKED_CAST")
            it.post(defaultValue as T)
        }
    }
}

fun <T> PLVEvent<T>.asMutable(): PLVMutableEvent<T> {
    @Suppress("UNCHECKED_CAST")
    return this as PLVMutableEvent<T>
}

fun <T> PLVEvent<T>.observeUntilViewDetached(view: View, observer: PLVSugarUtil.Consumer<T>) {
    // The observer is registered at once, whether or not the view is attached, and only a detach
    // event removes it.
    observe(observer)
    view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
        }

        override fun onViewDetachedFromWindow(v: View) {
            this@observeUntilViewDetached.removeObserver(observer)
            // The listener removes itself, so the cleanup runs once.
            view.removeOnAttachStateChangeListener(this)
        }

    })
}
