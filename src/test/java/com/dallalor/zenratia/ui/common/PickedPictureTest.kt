package com.dallalor.zenratia.ui.common

import android.app.Activity
import android.graphics.BitmapFactory
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dallalor.core.view.TitleBar
import com.dallalor.zenratia.R
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport
import com.dallalor.zenratia.ui.TabTestSupport.clickRow
import com.dallalor.zenratia.ui.TabTestSupport.waitUntil
import com.dallalor.zenratia.ui.help.FeedbackActivity
import com.dallalor.zenratia.ui.me.edit.UserInfoEditActivity
import com.github.chrisbanes.photoview.PhotoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** A picture the user picks goes through the cropper (the avatar) and the image viewer (a feedback picture). */
@RunWith(RobolectricTestRunner::class)
class PickedPictureTest {
    @get:Rule
    val standIn = StandInRule(loggedIn = true)

    /** Storage allowed; the picture the gallery hands back for the picker the activity opened. */
    private fun pick(activity: Activity, tap: () -> Unit): File =
        TabTestSupport.picture(activity.cacheDir, "picked.png", 300, 200).also { TabTestSupport.pickPictures(activity, listOf(it), tap = tap) }

    @Test
    fun pickedAvatarIsCroppedUploadedAndSaved() {
        val screen = Robolectric.buildActivity(UserInfoEditActivity::class.java).setup()
        val edit = screen.get()
        val picture = pick(edit) { edit.findViewById<View>(R.id.rl_head).performClick() }

        // The picked picture opens in the cropper, which writes the crop where the profile screen asked.
        val request = shadowOf(edit).nextStartedActivityForResult
        assertEquals(6, request.requestCode)
        assertEquals(picture.absolutePath, request.intent.getStringExtra(CropImageActivity.EXTRA_INPATH))
        val crop = Robolectric.buildActivity(CropImageActivity::class.java, request.intent).setup().get()
        crop.findViewById<TitleBar>(R.id.titlebar).tv_right.performClick()
        assertTrue(crop.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(crop).resultCode)
        val cropped = File(request.intent.getStringExtra(CropImageActivity.EXTRA_OUTPATH)!!)
        assertTrue(BitmapFactory.decodeFile(cropped.path).width > 0)

        // The crop is shrunk, uploaded, and saved as the user's avatar.
        shadowOf(edit).receiveResult(request.intent, Activity.RESULT_OK, null)
        waitUntil("the avatar uploaded") { edit.params.avatar?.contains("/oss/") == true }
        edit.findViewById<TitleBar>(R.id.titlebar).tv_right.performClick()
        waitUntil("the save") { edit.isFinishing }
        TabTestSupport.loadUserInfo()
        assertEquals(edit.params.avatar, NetDataManager.getUserInfoBean()!!.avatar)
        screen.pause().stop().destroy()
    }

    /** 完成 tapped as soon as the crop is back, before its upload ends: the profile still gets the new avatar. */
    @Test
    fun avatarSavedRightAfterTheCropIsNotLost() {
        val screen = Robolectric.buildActivity(UserInfoEditActivity::class.java).setup()
        val edit = screen.get()
        pick(edit) { edit.findViewById<View>(R.id.rl_head).performClick() }
        val request = shadowOf(edit).nextStartedActivityForResult
        Robolectric.buildActivity(CropImageActivity::class.java, request.intent).setup().get()
            .findViewById<TitleBar>(R.id.titlebar).tv_right.performClick()
        shadowOf(edit).receiveResult(request.intent, Activity.RESULT_OK, null)
        val done = edit.findViewById<TitleBar>(R.id.titlebar).tv_right
        done.performClick()

        // The user taps 完成 again only if the screen is still open once the avatar is in.
        waitUntil("the save or the avatar uploaded") { edit.isFinishing || edit.params.avatar?.contains("/oss/") == true }
        if (!edit.isFinishing) done.performClick()
        waitUntil("the save") { edit.isFinishing }
        TabTestSupport.loadUserInfo()
        assertTrue(NetDataManager.getUserInfoBean()!!.avatar!!.contains("/oss/"))
        assertEquals(edit.params.avatar, NetDataManager.getUserInfoBean()!!.avatar)
        screen.pause().stop().destroy()
    }

    @Test
    fun pickedFeedbackPictureOpensInTheViewer() {
        val screen = Robolectric.buildActivity(FeedbackActivity::class.java).setup()
        val feedback = screen.get()
        val grid = feedback.findViewById<RecyclerView>(R.id.rv_grid)
        val picture = pick(feedback) { clickRow(grid, 0, R.id.iv_src) }
        assertEquals(2, grid.adapter!!.itemCount)

        // The picture's tile opens it large; a tap on it closes the viewer.
        clickRow(grid, 0, R.id.iv_src)
        val viewer = TabTestSupport.started<ImagePagerActivity>(feedback)
        assertEquals(arrayListOf(picture.absolutePath), viewer.intent.getStringArrayListExtra(ImagePagerActivity.IMGS))
        val pager = viewer.findViewById<ViewPager>(R.id.view_pager)
        assertEquals(1, pager.adapter!!.count)
        val page = pager.getChildAt(0) as PhotoView
        page.performClick()
        assertTrue(viewer.isFinishing)
        screen.pause().stop().destroy()
    }
}
