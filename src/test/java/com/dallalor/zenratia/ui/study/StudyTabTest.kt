/*
 * Five Robolectric tests host StudyIndexFragment and check what it lists from the BackendStandIn
 * store. Most tests first add rows to the store, through own or straight into "products", then log
 * in, host the fragment and poll with waitFor until the list fills. Each test checks one flow: a
 * course opening, the filter and search, a package's sub-courses, an expired course, and the
 * recent-lesson card. Launches are read from Robolectric's record of started activities.
 * startedInfo takes one recorded start, checks that it targets StudyCatalogActivity, and returns
 * the ProdStudyInfo sent under "arg", so the tests can compare product, spec and video IDs.
 */
package com.dallalor.zenratia.ui.study

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.stubserver.BackendStandIn
import com.dallalor.zenratia.stubserver.jsonOf
import com.dallalor.zenratia.entity.req.ReqStudyFlowBean
import com.dallalor.zenratia.net.repository.StudyRepository
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.clickRow
import com.dallalor.zenratia.ui.TabTestSupport.host
import com.dallalor.zenratia.ui.TabTestSupport.login
import com.dallalor.zenratia.ui.TabTestSupport.started
import com.dallalor.zenratia.ui.TabTestSupport.waitFor
import com.dallalor.zenratia.ui.study.catalog.StudyCatalogActivity
import com.dallalor.zenratia.ui.study.index.StudyFilterDialog
import com.dallalor.zenratia.ui.study.index.StudyIndexFragment
import com.dallalor.zenratia.ui.study.index.StudyInvalidProdDialog
import com.dallalor.zenratia.ui.study.index.StudySearchActivity
import com.dallalor.zenratia.ui.study.index.StudySubProdDialog
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The study tab lists the logged-in user's courses from the stand-in; filters, search, packages, expired courses, the recent lesson. */
@RunWith(RobolectricTestRunner::class)
class StudyTabTest {
    @get:Rule
    val standIn = StandInRule()

    /** The seed user owns one more course (bought as an order would grant it), until validEnd when given. */
    private fun own(prodID: String, specID: String, validEnd: String? = null) {
        // The row is attached to the users record whose ID is "501", and validEndTime is passed as
        // null when no end is given.
        BackendStandIn.store.add("userProds", jsonOf("prodID" to prodID, "specID" to specID, "validEndTime" to validEnd),
            BackendStandIn.store.find("users", "ID", "501"))
    }

    private fun grantStudyPermissions(activity: Activity) {
        // With the storage and phone-state permissions granted, the catalog opens without the prompt.
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
    }

    /**
     * Each call consumes one recorded start, so a test checks exactly the launch its last click
     * caused.
     */
    private fun startedInfo(from: Activity): ProdStudyInfo {
        val started = shadowOf(from).nextStartedActivity
        assertEquals(StudyCatalogActivity::class.java.name, started.component!!.className)
        // The cast fails with ClassCastException if "arg" holds anything other than a
        // ProdStudyInfo.
        return started.getSerializableExtra("arg") as ProdStudyInfo
    }

    /**
     * Opens the search screen from the fragment's search label, types the query and runs it. The
     * method returns only after the results list has entries, so callers assert on a filled list.
     */
    private fun search(f: StudyIndexFragment, text: String): StudySearchActivity {
        f.requireView().findViewById<View>(R.id.tv_study_search).performClick()
        val search = started<StudySearchActivity>(f.requireActivity())
        search.findViewById<EditText>(R.id.et_input).setText(text)
        search.findViewById<View>(R.id.tv_search).performClick()
        waitFor("the search") { search.datas.isNotEmpty() }
        return search
    }

    @Test
    fun studyTabListsTheUsersCoursesAndOneOpensItsCatalog() {
        login()
        val f = host(StudyIndexFragment())
        waitFor("the user's courses") { f.datas.isNotEmpty() }
        assertEquals(listOf("2027考研数学全程班"), f.datas.map { it.prodName })

        grantStudyPermissions(f.requireActivity())
        // The header row comes first.
        clickRow(f.requireView().findViewById(R.id.recycler_view), f.mAdapter.headerLayoutCount)
        // The seed user owns just course 1001 with spec 10011, so the first course row opens the
        // catalog for that pair.
        val info = startedInfo(f.requireActivity())
        assertEquals("1001", info.prodID)
        assertEquals("10011", info.specID)
    }

    @Test
    fun subjectFilterAndSearchNarrowTheCourses() {
        own("1002", "10021")
        login()
        val f = host(StudyIndexFragment())
        waitFor("the user's courses") { f.datas.size == 2 }
        // The type label still reads its default text, because no type filter has been applied
        // yet.
        assertEquals("类型", f.tv_study_prod_type.text.toString())

        f.ll_study_course.performClick()
        waitFor("the subjects") { ShadowDialog.getLatestDialog() is StudyFilterDialog }
        val subjects = ShadowDialog.getLatestDialog() as StudyFilterDialog
        assertEquals(listOf("全部", "数学", "英语"), subjects.items.map { it.name })
        // Row 2 of the subject list is "英语", because "全部" sits at row 0 and "数学" at row 1.
        clickRow(subjects.findViewById(R.id.rv_study_filter), 2)
        waitFor("the English course alone") { f.datas.map { it.prodName } == listOf("考研英语核心词汇精讲") }
        // The label names the filter, not the subject chosen.
        assertEquals("科目", f.tv_study_course.text.toString())

        // Searching "数学" matches only the maths course, even though the English filter set above
        // is still in place.
        val found = search(f, "数学")
        assertEquals(listOf("2027考研数学全程班"), found.datas.map { it.prodName })
    }

    @Test
    fun aPackageShowsItsSubCoursesAndOneOpensItsCatalog() {
        BackendStandIn.store.list("products").add(JsonParser.parseString("""{"ID": "1090", "prodName": "考研公共课套餐",
            "prodIsPackage": 1, "cateIDs": ["11"], "specs": [{"ID": "10901"}],
            "sonGroups": [{"ID": "1", "groupName": "公共课", "prodIDs": ["1002", "1003"]}]}"""))
        // Owning the package adds one row beside course 1001, which is why the test then waits for
        // two entries.
        own("1090", "10901")
        login()
        val f = host(StudyIndexFragment())
        waitFor("the user's courses") { f.datas.size == 2 }
        // The package's position is looked up by its prodIsPackage flag, because the test does not
        // fix the order of the two rows.
        val pkg = f.datas.indexOfFirst { it.prodIsPackage == 1 }

        clickRow(f.requireView().findViewById(R.id.recycler_view), f.mAdapter.headerLayoutCount + pkg)
        waitFor("the sub-courses") { ShadowDialog.getLatestDialog() is StudySubProdDialog }
        val dialog = ShadowDialog.getLatestDialog() as StudySubProdDialog
        val groups = dialog.studyBean.subGroup
        assertEquals(listOf("公共课"), groups.map { it.groupName })
        // Sub-course names come back in the group's prodIDs order: "1002" then "1003".
        assertEquals(listOf("考研英语核心词汇精讲", "政治冲刺押题班"), groups[0].content.map { it.prodName })

        grantStudyPermissions(f.requireActivity())
        val outer = dialog.findViewById<RecyclerView>(R.id.rv_sub_prod)
        clickRow(outer, 0)
        // Inside the first group, row 1 is the group's second prodID, "1003", so the catalog opens
        // with spec 10031.
        clickRow(outer.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.rv_pkg_sub), 1)
        val info = startedInfo(f.requireActivity())
        assertEquals("1003", info.prodID)
        assertEquals("10031", info.specID)
    }

    @Test
    fun anExpiredCourseIsListedApartAndDoesNotOpen() {
        // The validEndTime given here makes course 1003 count as expired, so f.datas keeps only
        // course 1001.
        own("1003", "10031", validEnd = "2025-06-30 23:59:59")
        login()
        val f = host(StudyIndexFragment())
        // The footer shows once the valid courses are all loaded.
        waitFor("the expired-course footer") { f.tv_footer_invalid_prod.visibility == View.VISIBLE }
        assertEquals(listOf("2027考研数学全程班"), f.datas.map { it.prodName })

        f.tv_footer_invalid_prod.performClick()
        // The invalid-course dialog loads its own list, which holds only the expired course.
        val dialog = ShadowDialog.getLatestDialog() as StudyInvalidProdDialog
        waitFor("the expired courses") { dialog.datas.isNotEmpty() }
        assertEquals(listOf("政治冲刺押题班"), dialog.datas.map { it.prodName })

        // Search finds it too, and a tap only says it expired.
        val found = search(f, "政治")
        clickRow(found.findViewById(R.id.recycler_view), 0)
        assertEquals("课程已失效", ShadowToast.getTextOfLatestToast())
        // The tap shows a toast and leaves no launch on record.
        assertNull(shadowOf(found).nextStartedActivity)
    }

    @Test
    fun theRecentLessonShowsAndContinuesWhereItWas() {
        login()
        // Ten minutes of the second lesson, recorded as the player's study flow is.
        val flow = ReqStudyFlowBean().apply { prodID = "1001"; prodSpecsDetailID = "10011"; videoID = "v1001_2"; duration = 600 }
        assertTrue(runBlocking { StudyRepository.getInstance().recordStudyFlow(flow) }.isSuccess())

        val f = host(StudyIndexFragment())
        val card = f.requireView().findViewById<View>(R.id.ll_study_recently)
        waitFor("the recent lesson") { card.visibility == View.VISIBLE }
        assertEquals("1.2 核心概念", f.requireView().findViewById<TextView>(R.id.tv_content_name_recently).text.toString())
        assertEquals("2027考研数学全程班", f.requireView().findViewById<TextView>(R.id.tv_prod_name_recently).text.toString())

        grantStudyPermissions(f.requireActivity())
        f.requireView().findViewById<View>(R.id.tv_recently_continue).performClick()
        val info = startedInfo(f.requireActivity())
        assertEquals("1001", info.prodID)
        assertEquals("10011", info.specID)
        // The continue action passes the recorded video ID along with the product and spec IDs.
        assertEquals("v1001_2", info.videoID)
    }
}
