/*
 * Extensions for `LiveData`: factories that seed `MutableLiveData` or `PLVMutableStateLiveData`
 * with a first value, a setter that sets directly on the main thread and posts from other threads,
 * a cast back to the mutable type, and observe helpers that drop the observer when a view
 * detaches. The file name annotation exposes these to Java as static methods of `PLVLiveDataExt`.
 */
@file:JvmName("PLVLiveDataExt")

package com.pelrinex.foundationsdk.component.livedata

import android.view.View

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.pelrinex.foundationsdk.utils.PLVAppUtils

fun <T> mutableLiveData(o: T): MutableLiveData<T> {
    return MutableLiveData<T>().also {
        // When called off the main thread, the first value is posted, so it is not yet readable
        // right after this returns.
        it.setOrPostValue(o)
    }
}

/**
 * 观察数据，直到 [view] detach 时取消监听
 */
fun <T> LiveData<T>.observeUntilViewDetached(view: View, observer: Observer<T>) {
    // With a `LifecycleOwner` context such as an activity, delivery also follows that owner's
    // lifecycle; otherwise `observeForever` is used and only the detach listener removes the
    // observer.
    if (view.context is LifecycleOwner) {
        this.observe(view.context as LifecycleOwner, observer)
    } else {
        this.observeForever(observer)
    }
    view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
        }

        override fun onViewDetachedFromWindow(v: View) {
            this@observeUntilViewDetached.removeObserver(observer)
            view.removeOnAttachStateChangeListener(this)
        }
    })
}

/**
 * 持续观察数据，直到 [view] detach 时取消监听
 */
fun <T> LiveData<T>.observeForeverUntilViewDetached(view: View, observer: Observer<T>) {
    // The observer receives values even while any lifecycle is inactive, until the view detaches.
    this.observeForever(observer)
    view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {

        }

        override fun onViewDetachedFromWindow(v: View) {
            this@observeForeverUntilViewDetached.removeObserver(observer)
            view.removeOnAttachStateChangeListener(this)
        }

    })
}

/**
 * 为 MutableLiveData 设置值，自动判断在主线程还是异步线程
 */
fun <T> MutableLiveData<T>.setOrPostValue(o: T) {
    if (PLVAppUtils.isMainThread()) {
        this.value = o
    } else {
        // `postValue` delivers later on the main thread, and several posts before delivery leave
        // only the last value.
        this.postValue(o)
    }
}

fun <T> LiveData<T>.asMutable(): MutableLiveData<T> {
    // The cast throws if the instance is not a `MutableLiveData`.
    @Suppress("UNCHECKED_CAST")
    return this as MutableLiveData<T>
}


/**
 * Starts with no value set.
 */
fun <T> mutableStateLiveData(): PLVMutableStateLiveData<T> {
    return PLVMutableStateLiveData<T>()
}

fun <T> mutableStateLiveData(defaultValue: T): PLVMutableStateLiveData<T> {
    return PLVMutableStateLiveData<T>().also {
        it.setOrPostValue(defaultValue)
    }
}
