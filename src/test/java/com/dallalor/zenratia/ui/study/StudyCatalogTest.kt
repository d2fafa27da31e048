package com.dallalor.zenratia.ui.study

import android.content.Intent
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.loadUserInfo
import com.dallalor.zenratia.ui.TabTestSupport.login
import com.dallalor.zenratia.ui.TabTestSupport.waitFor
import com.dallalor.zenratia.ui.study.catalog.StudyCatalogActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** J29: a bought course's catalog loads from the stand-in and the chosen lesson becomes the playing video. */
@RunWith(RobolectricTestRunner::class)
class StudyCatalogTest {
    @get:Rule
    val standIn = StandInRule()

    @Before
    fun setUp() {
        StudyCatalogActivity.activeVideo = null
    }

    @Test
    fun catalogOpensAtTheChosenLesson() {
        login()
        loadUserInfo()
        val info = ProdStudyInfo().apply { prodID = "1001"; specID = "10011"; contentType = "6"; prodContentID = "5002" }
        val intent = Intent().putExtra("arg", info).putExtra("arg1", false)
        val activity = Robolectric.buildActivity(StudyCatalogActivity::class.java, intent).setup().get()
        waitFor("the catalog") { StudyCatalogActivity.activeVideo != null }
        assertEquals("1.2 核心概念", StudyCatalogActivity.activeVideo!!.prodContentName)
        assertEquals("v1001_2", StudyCatalogActivity.activeVideo!!.videoID)
        // The catalog's tabs follow the content types: video, document, paper.
        assertEquals(listOf("视频", "资料", "试卷"), activity.catalogFragment.tabs)
    }
}
