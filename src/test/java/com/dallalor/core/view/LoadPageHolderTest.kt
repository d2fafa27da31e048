/*
 * Drives a LoadPageHolder over a FrameLayout through the loading, empty, error and success states
 * and checks which of its views show; a LinearLayout host is expected to throw
 * IllegalStateException.
 */
package com.dallalor.core.view

import android.app.Activity
import android.app.Application
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.dallalor.core.R
import com.dallalor.core.view.LoadPageHolder.LoadState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** LoadPageHolder covers a page with its loading, empty or error page, and uncovers it on success. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoadPageHolderTest {

    @Test
    fun switchesBetweenLoadingEmptyErrorAndContent() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity)
        activity.setContentView(container)
        var retries = 0
        // The setters return the holder, so they chain off the constructor.
        val holder = LoadPageHolder(container)
            .setEmptyViewText("暂无订单")
            .setErrorButtonClickListener { retries++ }
        // The overlay is looked up in the container, so the holder has placed its view there.
        val overlay = container.findViewById<View>(R.id.load_container)
        val loading = holder.findViewById<View>(R.id.sword_load)
        val emptyText = holder.findViewById<TextView>(R.id.tv_empty_desc)
        val errorButton = holder.findViewById<View>(R.id.tv_empty_error)

        // Before any state is set, the overlay is hidden.
        assertEquals(View.GONE, overlay.visibility)
        holder.setLoadState(LoadState.LOADING)
        assertEquals(View.VISIBLE, overlay.visibility)
        assertEquals(View.VISIBLE, loading.visibility)

        holder.setLoadState(LoadState.EMPTY)
        assertEquals(View.GONE, loading.visibility)
        // isShown also needs every ancestor to be visible, so it proves the empty page itself is
        // on screen.
        assertTrue(emptyText.isShown)
        assertEquals("暂无订单", emptyText.text.toString())
        assertEquals(false, errorButton.isShown)

        holder.setLoadState(LoadState.ERROR)
        assertTrue(errorButton.isShown)
        assertEquals(false, emptyText.isShown)
        // One click runs the retry listener once.
        errorButton.performClick()
        assertEquals(1, retries)

        holder.setLoadState(LoadState.SUCCESS)
        // SUCCESS hides the whole overlay again and is reported by curState.
        assertEquals(View.GONE, overlay.visibility)
        assertEquals(LoadState.SUCCESS, holder.curState)
    }

    @Test(expected = IllegalStateException::class)
    fun refusesALinearLayoutHost() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Construction alone throws; no state call is needed.
        LoadPageHolder(LinearLayout(activity))
    }
}
