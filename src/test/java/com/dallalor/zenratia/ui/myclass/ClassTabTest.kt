/*
 * Hosts each page of the class tab as a fragment and checks it against data loaded from
 * BackendStandIn. Each test calls login() itself because the rule is built without a login. The
 * file page is driven by the class info it is handed, and both its folder trail and its PDF rows
 * are followed by clicks. The last test hosts the group fragment, which picks the user's class and
 * passes it to its child pages; the test then reads those pages from fragmentList.
 */
package com.dallalor.zenratia.ui.myclass

import android.Manifest
import android.app.Application
import android.view.View
import android.widget.TextView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.ClassDetailInfo
import com.dallalor.zenratia.stubserver.BackendStandIn
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.assertAssetPage
import com.dallalor.zenratia.ui.TabTestSupport.clickRow
import com.dallalor.zenratia.ui.TabTestSupport.host
import com.dallalor.zenratia.ui.TabTestSupport.login
import com.dallalor.zenratia.ui.TabTestSupport.rowText
import com.dallalor.zenratia.ui.TabTestSupport.waitFor
import com.dallalor.zenratia.ui.myclass.file.ClassFileFragment
import com.dallalor.zenratia.ui.myclass.group.ClassGroupFragment
import com.dallalor.zenratia.ui.myclass.file.ClassPdfFileActivity
import com.dallalor.zenratia.ui.myclass.follow.FollowMsgListFragment
import com.dallalor.zenratia.ui.myclass.info.ClassDetailInfoFragment
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The class tab's pages (learning tracking, class files, class info) load from the stand-in; a PDF opens in the assets' viewer page. */
@RunWith(RobolectricTestRunner::class)
class ClassTabTest {
    @get:Rule
    val standIn = StandInRule()

    @Test
    fun learningTrackingListsTheTeachersMessages() {
        login()
        val f = host(FollowMsgListFragment())
        // The tracking list loads asynchronously, so the test waits for the adapter to hold data.
        waitFor("tracking messages") { f.adapter.data.isNotEmpty() }
        assertEquals(listOf("本周学习进度良好，继续保持。"), f.adapter.data.map { it.trackTxt })
        assertEquals("刘老师", f.adapter.data[0].createUserName)
    }

    @Test
    fun classFilesOfTheChosenClassListAndAPdfOpensInTheViewer() {
        login()
        val app: Application = RuntimeEnvironment.getApplication()
        // The storage permissions are granted on the application's shadow before the fragment is
        // hosted, so any check for them in this flow finds them held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val f = host(ClassFileFragment())
        // Files are requested for the class handed in here, so the wait below depends on this
        // call.
        f.setClassInfoData(ClassDetailInfo().apply { classID = "9801"; className = "2027考研数学一班" })
        waitFor("class files") { f.datas.isNotEmpty() }
        assertEquals(listOf("数学复习计划.pdf", "历年真题"), f.datas.map { it.fileName })

        clickRow(f.requireView().findViewById(R.id.recycler_view), 0)
        val started = shadowOf(f.requireActivity()).nextStartedActivity
        assertEquals(ClassPdfFileActivity::class.java.name, started.component!!.className)
        // The viewer receives the file's URL under "arg", and the same URL is expected in the page
        // it loads.
        assertEquals(f.datas[0].fileUrl, started.getStringExtra("arg"))
        val viewer = Robolectric.buildActivity(ClassPdfFileActivity::class.java, started).setup().get()
        assertAssetPage(viewer.findViewById(R.id.web_view), "pdfexueshi/viewer.html", f.datas[0].fileUrl!!)
    }

    @Test
    fun aFolderOpensWithItsFilesAndTheTrailLeadsBack() {
        login()
        val f = host(ClassFileFragment())
        // Only classID is set here, which is enough for the file list to load.
        f.setClassInfoData(ClassDetailInfo().apply { classID = "9801" })
        waitFor("class files") { f.datas.size == 2 }
        // Row 1 is the folder "历年真题", so the click opens it instead of starting an activity.
        clickRow(f.requireView().findViewById(R.id.recycler_view), 1)
        waitFor("the folder's files") { f.datas.isNotEmpty() }
        assertEquals(listOf("2025真题.pdf"), f.datas.map { it.fileName })
        // folderDatas is the trail shown in rv_folder: the root entry, then the folder that was
        // opened.
        assertEquals(listOf("班级文件", "历年真题"), f.folderDatas.map { it.name })
        // The first step of the trail goes back to the class's root.
        clickRow(f.requireView().findViewById(R.id.rv_folder), 0)
        // Going back to the root brings its two entries back and cuts the trail to one step.
        waitFor("the root again") { f.datas.size == 2 }
        assertEquals(listOf("班级文件"), f.folderDatas.map { it.name })
        // The fragment's folderID returns to "0" together with the one-entry trail.
        assertEquals("0", f.folderID)
    }

    @Test
    fun classTabPicksTheUsersClassAndHandsItToItsPages() {
        login()
        // A message for class "9802" is added, so the tracking check below shows filtering by
        // class and not just a list of every message.
        BackendStandIn.store.list("followMsgs").add(JsonParser.parseString("""{"userID": "501", "classID": "9802", "createUserName": "王老师",
            "createdAt": "2026-12-13 20:00:00", "trackTxt": "另一班的消息", "trackImg": [], "isPlainText": 1}"""))
        val f = host(ClassGroupFragment())
        // classInfo stays null until the class list arrives and a class is picked.
        waitFor("the class list") { f.classInfo != null }
        assertEquals("2027考研数学一班", f.requireView().findViewById<TextView>(R.id.tv_title_class).text.toString())
        // One class: no picker arrow; the file page lists that class's files.
        assertEquals(View.GONE, f.requireView().findViewById<View>(R.id.iv_class_select_flag).visibility)
        // single() also makes sure fragmentList holds exactly one page of each type.
        val files = f.fragmentList.filterIsInstance<ClassFileFragment>().single()
        waitFor("the class files") { files.datas.isNotEmpty() }
        assertEquals("9801", files.classInfo!!.classID)
        // Its learning tracking lists that class's messages, not another class's.
        val tracking = f.fragmentList.filterIsInstance<FollowMsgListFragment>().single()
        // The view is checked first because the pager may not have created this page yet.
        waitFor("the class's messages alone") { tracking.view != null && tracking.adapter.data.map { it.trackTxt } == listOf("本周学习进度良好，继续保持。") }
        // 班级信息 names each of the class's figures.
        val info = f.fragmentList.filterIsInstance<ClassDetailInfoFragment>().single().requireView()
        waitFor("the class info") { info.findViewById<TextView>(R.id.tv_class_info_area).text.isNotEmpty() }
        // Each row's text is read through rowText in the order of the id list, so the expected
        // strings follow the same order.
        assertEquals(listOf("所属区域北京", "班级人数1人", "入班时间2026-09-01", "考试年份2027", "班主任共1人", "任课老师共1人"),
            listOf(R.id.tv_class_info_area, R.id.tv_class_info_student_number, R.id.tv_class_info_join_date, R.id.tv_class_info_exam_year,
                R.id.tv_class_manager_number, R.id.tv_class_teacher_number).map { rowText(info.findViewById(it)) })
    }
}
