package com.dallalor.core.base

import android.app.Application
import android.view.View
import com.dallalor.core.CoreConfig
import com.dallalor.core.R
import com.dallalor.core.data.CoreConstants
import com.dallalor.core.data.EventEntity
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.TitleBar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The base screens: hooks in order, life cycle state, task list, EventBus, title bar and load page. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BaseLifeCycleTest {

    class ScreenActivity : BaseActivity() {
        val calls = mutableListOf<String>()
        val events = mutableListOf<String>()
        lateinit var loadPage: LoadPageHolder

        override fun getLayoutResId() = R.layout.activity_capture

        override fun initView() {
            calls.add("initView")
            findViewById<TitleBar>(R.id.titlebar).setTitle("测试")
            loadPage = LoadPageHolder(this)
        }

        override fun initData() {
            calls.add("initData")
        }

        override fun refreshData() {
            calls.add("refreshData")
        }

        @Subscribe
        fun onEvent(event: EventEntity) {
            events.add(event.key)
        }
    }

    class LazyFragment : BaseFragment() {
        val calls = mutableListOf<String>()
        val events = mutableListOf<String>()

        init {
            isLazyInitData = true
        }

        override fun getLayoutResId() = R.layout.layout_empty_view

        /** load only while visible (as pages of a ViewPager do) */
        override fun setFragmentTarget() = true

        override fun initView() {
            calls.add("initView")
        }

        override fun initData() {
            calls.add("initData")
        }

        @Subscribe
        fun onEvent(event: EventEntity) {
            events.add(event.key)
        }
    }

    @Test
    fun activityRunsItsHooksAndLeavesCleanly() {
        val controller = Robolectric.buildActivity(ScreenActivity::class.java).setup()
        val activity = controller.get()
        CoreConfig.getInstance().setApplication(activity.application)
        assertEquals(listOf("initView", "initData"), activity.calls)
        assertEquals(CoreConstants.LIFE_CYCLE_RESUME, activity.life_cycle)
        assertSame(activity, ActivityTask.getInstance().topActivity)
        assertEquals("测试", activity.findViewById<TitleBar>(R.id.titlebar).title.toString())

        EventBus.getDefault().post(EventEntity("login_success"))
        assertEquals(listOf("login_success"), activity.events)

        // the load page's retry button reaches refreshData through bindEvent
        activity.loadPage.setLoadState(LoadPageHolder.LoadState.ERROR)
        activity.findViewById<View>(R.id.tv_empty_error).performClick()
        assertEquals("refreshData", activity.calls.last())

        controller.pause()
        assertEquals(CoreConstants.LIFE_CYCLE_PAUSE, activity.life_cycle)
        controller.stop().destroy()
        assertEquals(CoreConstants.LIFE_CYCLE_DESTROY, activity.life_cycle)
        assertFalse(ActivityTask.getInstance().activityList.contains(activity))
        assertFalse(EventBus.getDefault().isRegistered(activity))
    }

    @Test
    fun titleBarBackClosesTheScreen() {
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
        activity.findViewById<TitleBar>(R.id.titlebar).tv_back.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun fragmentLoadsDataOnlyOnceVisible() {
        val host = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
        val fragment = LazyFragment()
        fragment.userVisibleHint = false
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        assertEquals(listOf("initView"), fragment.calls)
        assertTrue(EventBus.getDefault().isRegistered(fragment))

        fragment.userVisibleHint = true
        fragment.userVisibleHint = false
        fragment.userVisibleHint = true
        assertEquals(listOf("initView", "initData"), fragment.calls)

        EventBus.getDefault().post(EventEntity("logout"))
        assertEquals(listOf("logout"), fragment.events)

        host.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        assertFalse(EventBus.getDefault().isRegistered(fragment))
        assertNull(fragment.view?.parent)
    }
}
