package com.dallalor.zenratia.ui.myclass

import android.Manifest
import android.app.Application
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.ClassDetailInfo
import com.dallalor.zenratia.stubserver.BackendStandIn
import com.dallalor.zenratia.ui.TabTestSupport.host
import com.dallalor.zenratia.ui.TabTestSupport.login
import com.dallalor.zenratia.ui.TabTestSupport.waitFor
import com.dallalor.zenratia.ui.myclass.file.ClassFileFragment
import com.dallalor.zenratia.ui.myclass.file.ClassPdfFileActivity
import com.dallalor.zenratia.ui.myclass.follow.FollowMsgListFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J45: the class tab's pages (learning tracking, class files) load from the stand-in; a PDF opens in the viewer. */
@RunWith(RobolectricTestRunner::class)
class ClassTabTest {
    @Before
    fun setUp() {
        BackendStandIn.start()
    }

    @After
    fun tearDown() {
        BackendStandIn.stop()
    }

    @Test
    fun learningTrackingListsTheTeachersMessages() {
        login()
        val f = host(FollowMsgListFragment())
        waitFor("tracking messages") { f.adapter.data.isNotEmpty() }
        assertEquals(listOf("本周学习进度良好，继续保持。"), f.adapter.data.map { it.trackTxt })
        assertEquals("刘老师", f.adapter.data[0].createUserName)
    }

    @Test
    fun classFilesOfTheChosenClassListAndAPdfOpensInTheViewer() {
        login()
        val app: Application = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val f = host(ClassFileFragment())
        f.setClassInfoData(ClassDetailInfo().apply { classID = "9801"; className = "2027考研数学一班" })
        waitFor("class files") { f.datas.isNotEmpty() }
        assertEquals(listOf("数学复习计划.pdf"), f.datas.map { it.fileName })

        val rv = f.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        rv.measure(0, 0); rv.layout(0, 0, 1080, 1920)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val started = shadowOf(f.requireActivity()).nextStartedActivity
        assertEquals(ClassPdfFileActivity::class.java.name, started.component!!.className)
        assertEquals(f.datas[0].fileUrl, started.getStringExtra("arg"))
    }
}
