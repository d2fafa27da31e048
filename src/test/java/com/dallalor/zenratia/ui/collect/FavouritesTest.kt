package com.dallalor.zenratia.ui.collect

import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.data.SP_KEY_TOKEN
import com.dallalor.zenratia.stubserver.BackendStandIn
import com.dallalor.zenratia.stubserver.str
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.host
import com.dallalor.zenratia.ui.TabTestSupport.waitFor
import com.dallalor.zenratia.ui.TabTestSupport.waitUntil
import com.dallalor.zenratia.ui.exercise.main.ExerciseMainActivity
import com.dallalor.zenratia.ui.exercise.main.ExerciseMainParamBean
import com.dallalor.zenratia.ui.me.MineFragment
import com.dallalor.zenratia.ui.paper.PaperIndexActivity
import com.dallalor.zenratia.ui.paper.PaperIndexParams
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.ProductViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The favourites opened from the Me tab: products removed (and a refused removal not shown as done), a course paper and collected questions by subject opened. */
@RunWith(RobolectricTestRunner::class)
class FavouritesTest {

    @get:Rule
    val standIn = StandInRule(loggedIn = true)

    @Before
    fun setUp() {
        // ExerciseMainActivity is not among the screens the rule resets, so its last start time is
        // zeroed here. Otherwise an earlier test's start could drop the answering screen.
        ExerciseMainActivity.lastTime = 0
    }

    @After
    fun tearDown() {
        ExerciseMainActivity.lastTime = 0
    }

    private fun opened(): CollectListActivity {
        // host commits the fragment at once, so requireView works on the next line.
        val me = host(MineFragment())
        me.requireView().findViewById<View>(R.id.ll_collection).performClick()
        // The screen is built from the recorded intent, so it gets the extras the Me tab sent.
        val started = shadowOf(me.requireActivity()).nextStartedActivity
        return Robolectric.buildActivity(CollectListActivity::class.java, started).setup().get()
    }

    private fun RecyclerView.row(position: Int): View {
        // Width and height are left unmeasured, then the list is laid out at 1080×1920 so its rows
        // are bound. Without this, findViewHolderForAdapterPosition returns null.
        measure(0, 0); layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * The target IDs of every stored favourite of the given type, in store order.
     */
    private fun serverFavourites(type: String) = BackendStandIn.store.objs("collects").filter { it.str("type") == type }.map { it.str("targetID") }

    @Test
    fun productFavouritesRemoved() {
        val activity = opened()
        val products = activity.productFragment
        // waitFor also advances the clock, so the load's delayed posts get to run.
        waitFor("the products") { products.adapter.data.size == 2 }
        assertEquals(listOf("1003", "1001"), products.adapter.data.map { it.targetID }) // newest first
        val rv = products.requireView().findViewById<RecyclerView>(R.id.recycler_view)

        // Manage: nothing checked sends nothing; the checked one goes.
        activity.tv_right.performClick()
        assertEquals("取消", activity.tv_right.text.toString())
        val submit = activity.findViewById<TextView>(R.id.tv_submit)
        // With nothing checked, submit only shows a toast and sends no request.
        submit.performClick()
        assertEquals("请选择要取消收藏的项目", ShadowToast.getTextOfLatestToast())
        // A tap in edit mode checks the row; row 0 is product 1003, so only 1001 is left.
        rv.row(0).performClick()
        submit.performClick()
        waitFor("the removal") { products.adapter.data.size == 1 }
        assertEquals(listOf("1001"), serverFavourites("1"))

        // Out of edit mode, a long press offers to remove it.
        activity.tv_right.performClick()
        rv.row(0).performLongClick()
        ShadowDialog.getLatestDialog().findViewById<ListView>(com.dallalor.core.R.id.listview_dialog_menu).performItemClick(null, 0, 0)
        waitFor("the last removal") { products.adapter.data.isEmpty() }
        assertTrue(serverFavourites("1").isEmpty())
        // Once nothing is left, the bottom bar with the submit button is hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_bottom).visibility)
    }

    @Test
    fun batchRemovalsTheServerRefusesAreNotShownAsDone() {
        // All stored IDs, in order, so the final comparison catches both a removal and a
        // reordering.
        val ids = ArrayList(BackendStandIn.store.objs("collects").map { it.str("ID")!! })
        // The session has ended on the server (a log-in elsewhere), so each removal is refused.
        BackendStandIn.store.logout(SharePreferencesUtil.getString(SP_KEY_TOKEN))
        for (remove in listOf(ProductViewModel::delCollectProducts, ProductViewModel::delCollectProContents)) {
            val vm = ProductViewModel()
            remove(vm, ids)
            // The loop ends on whichever comes first: an error, or a result from either removal.
            waitUntil("the answer") { vm.errorLiveData.value != null || vm.delCollectProductsLiveData.value != null || vm.delCollectProContentsLiveData.value != null }
            assertNull(vm.delCollectProductsLiveData.value ?: vm.delCollectProContentsLiveData.value)
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        }
        // Both refused calls left every favourite in place.
        assertEquals(ids, ArrayList(BackendStandIn.store.objs("collects").map { it.str("ID")!! }))
    }

    @Test
    fun aCollectedCoursePaperOpensInItsCourse() {
        val activity = opened()
        // Page 2 holds the papers. Its fragment's view exists only once the pager has created it,
        // hence the null check below.
        activity.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager).currentItem = 2
        val papers = activity.paperFragment
        waitFor("the papers") { papers.view != null && papers.adapter.data.size == 1 }
        papers.requireView().findViewById<RecyclerView>(R.id.recycler_view).row(0).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PaperIndexActivity::class.java.name, started.component!!.className)
        // The paper opens inside its course: the product, its spec detail and the collected flag
        // all travel with the paper's ID.
        val param = started.getSerializableExtra("arg") as PaperIndexParams
        assertEquals("801", param.paperID)
        assertEquals("1001", param.prodID)
        assertEquals("10011", param.prodSpecsDetailID)
        assertEquals(1, param.isCollect)
    }

    @Test
    fun collectedQuestionsOpenBySubject() {
        val activity = opened()
        activity.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager).currentItem = 4
        // The questions page offers no manage button.
        assertEquals(View.GONE, activity.tv_right.visibility) // nothing to manage here
        val subjects = activity.fragments[4] as CollectExerciseSubjectFragment
        waitFor("the subjects") { subjects.view != null && subjects.mAdapter.data.isNotEmpty() }
        assertEquals(listOf("英语"), subjects.mAdapter.data.map { it.name })
        // A total of 2 matches the two exercise IDs the tap passes on.
        assertEquals(2, subjects.mAdapter.data[0].questionTotal)

        subjects.requireView().findViewById<RecyclerView>(R.id.recycler_view).row(0).performClick()
        var started: android.content.Intent? = null
        waitFor("the answering screen") { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        assertEquals(ExerciseMainActivity::class.java.name, started!!.component!!.className)
        val param = started!!.getSerializableExtra("arg") as ExerciseMainParamBean
        // Newest first: 9006 was collected after 9005.
        assertEquals(listOf("9006", "9005"), param.exerciseIDs) // newest first
        assertEquals("英语", param.subjectName)
        assertEquals("8", param.studyType)
    }
}
