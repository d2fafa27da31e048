/*
 * Checks under Robolectric that the dialogs made by IDialog, FullListItemDialog and
 * WheelItemDialog pass the user's choice back and close themselves. Each IDialog call gets the
 * same callBack, which appends to the choices list, so each test compares that list against the
 * expected values in call order. setUp must run before any dialog is built, because it gives the
 * dialogs a live, themed activity and registers its application with CoreConfig. The list dialogs
 * are laid out with layoutAll first, so their rows exist before a test clicks one.
 */
package com.dallalor.core.dialog

import android.app.Activity
import android.app.Application
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.contrarywind.view.WheelView
import com.dallalor.core.CoreConfig
import com.dallalor.core.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.os.Looper
import java.time.Duration

/** The dialogs that IDialog shows hand the user's choice back to the caller. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DialogChoiceTest {

    private lateinit var activity: Activity
    private val choices = mutableListOf<Int>()
    /**
     * JUnit builds a new instance for each test method, so choices starts empty in every test.
     */
    private val callBack = DialogCallBack { choices.add(it) }

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)
        CoreConfig.getInstance().setApplication(activity.application)
    }

    /**
     * ListView and RecyclerView create their rows only during layout, so without this getChildAt
     * and findViewHolderForAdapterPosition return null.
     */
    private fun layoutAll(root: View) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
    }

    @Test
    fun messageAndChooseDialogsReportTheButton() {
        val message = IDialog.getInstance().showMessageDialog(activity, "提示", "内容", "好的", true, callBack)
        val close = message.findViewById<TextView>(R.id.tv_close)
        assertEquals("好的", close.text.toString())
        close.performClick()
        assertFalse(message.isShowing)

        val choose = IDialog.getInstance().showChooseDialog(activity, "标题", "确定删除？", true, "取消", "删除", callBack)
        choose.findViewById<View>(R.id.tv_choose_left).performClick()
        val large = IDialog.getInstance().showChooseLargeDialog(activity, "标题", "内容", true, "否", "是", callBack)
        large.findViewById<View>(R.id.tv_choose_right).performClick()

        // The message dialog's close button reports YES, the choose dialog's left button reports
        // CANCEL, and the large dialog's right button reports YES.
        assertEquals(listOf(IDialog.YES, IDialog.CANCEL, IDialog.YES), choices)
        assertFalse(choose.isShowing || large.isShowing)
    }

    @Test
    fun listDialogsReportThePosition() {
        val menu = IDialog.getInstance().showItemDialog(activity, "操作", listOf("复制", "删除"), null, callBack)
        val list = menu.findViewById<ListView>(R.id.listview_dialog_menu)
        layoutAll(menu.window!!.decorView)
        list.performItemClick(list.getChildAt(1), 1, 0)

        val bottom = IDialog.getInstance().showBottomSelectDialog(activity, listOf("男", "女"), callBack, 0, "性别")
        val rv = bottom.findViewById<RecyclerView>(R.id.recycler_view)
        layoutAll(bottom.window!!.decorView)
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Moves the main looper's clock forward 400 ms, so posts delayed up to that long run
        // before the assertions below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))

        var fullChoice = -1
        // This dialog takes its own lambda, so its choice goes to fullChoice and never to choices.
        val full = FullListItemDialog(activity, "班级", arrayListOf("一班", "二班", "三班"), 0, "更多") { fullChoice = it }
        full.show()
        val fullRv = full.findViewById<RecyclerView>(R.id.rv_dialog_item)
        layoutAll(full.window!!.decorView)
        fullRv.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(2, fullChoice)

        // Position 1 comes once from the item menu ("删除") and once from the bottom select ("女").
        assertEquals(listOf(1, 1), choices)
        assertFalse(menu.isShowing || bottom.isShowing || full.isShowing)
    }

    @Test
    fun wheelDialogReportsTheWheelItemOnlyOnOk() {
        val picked = mutableListOf<Int>()
        val wheel = WheelItemDialog(activity, listOf("2024", "2025", "2026"), 1) { picked.add(it) }
        wheel.show()
        // Cancel closes without a report, so picked stays empty.
        wheel.findViewById<View>(R.id.tv_cancel).performClick()
        assertEquals(emptyList<Int>(), picked)

        val again = WheelItemDialog(activity, listOf("2024", "2025", "2026"), 1) { picked.add(it) }
        again.show()
        // The wheel starts at index 1. Moving it to index 2 before OK makes the dialog report the
        // wheel's current index rather than its starting one.
        again.findViewById<WheelView>(R.id.wheel_wiew).setCurrentItem(2)
        again.findViewById<View>(R.id.tv_ok).performClick()
        assertEquals(listOf(2), picked)
    }
}
