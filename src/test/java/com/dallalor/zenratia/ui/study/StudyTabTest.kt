package com.dallalor.zenratia.ui.study

import android.Manifest
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.host
import com.dallalor.zenratia.ui.TabTestSupport.login
import com.dallalor.zenratia.ui.TabTestSupport.waitFor
import com.dallalor.zenratia.ui.study.catalog.StudyCatalogActivity
import com.dallalor.zenratia.ui.study.index.StudyIndexFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J28: the study tab lists the logged-in user's courses from the stand-in; a course opens its catalog at the bought spec. */
@RunWith(RobolectricTestRunner::class)
class StudyTabTest {
    @get:Rule
    val standIn = StandInRule()

    @Test
    fun studyTabListsTheUsersCoursesAndOneOpensItsCatalog() {
        login()
        val f = host(StudyIndexFragment())
        waitFor("the user's courses") { f.datas.isNotEmpty() }
        assertEquals(listOf("2027考研数学全程班"), f.datas.map { it.prodName })

        val rv = f.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        rv.measure(0, 0); rv.layout(0, 0, 1080, 1920)
        // With the storage and phone-state permissions granted, the catalog opens without the prompt.
        shadowOf(f.requireActivity().application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        // The header row comes first.
        rv.findViewHolderForAdapterPosition(f.mAdapter.headerLayoutCount)!!.itemView.performClick()
        val started = shadowOf(f.requireActivity()).nextStartedActivity
        assertEquals(StudyCatalogActivity::class.java.name, started.component!!.className)
        val info = started.getSerializableExtra("arg") as ProdStudyInfo
        assertEquals("1001", info.prodID)
        assertEquals("10011", info.specID)
    }
}
