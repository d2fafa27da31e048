package com.dallalor.zenratia.ui.exercise

import android.Manifest
import android.view.View
import android.widget.TextView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.host
import com.dallalor.zenratia.ui.TabTestSupport.waitUntil
import com.dallalor.zenratia.ui.exercise.voice.VoiceExerciseActivity
import com.dallalor.zenratia.ui.me.MineFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The recitation question loads, a take is recorded and handed to speech recognition, which is
 * a stand-in that reports the missing service (the phone records nothing under Robolectric).
 */
@RunWith(RobolectricTestRunner::class)
class VoiceExerciseTest {
    @get:Rule
    val standIn = StandInRule()

    @Test
    fun questionLoadsAndATakeGoesToRecognition() {
        val a = Robolectric.buildActivity(VoiceExerciseActivity::class.java).setup().get()
        waitUntil("the question") { a.exerciseItem != null }
        assertEquals("请背诵：实践是检验真理的唯一标准。", a.exerciseItem!!.stem)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.vg_status_not_do).visibility)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.iv_start_voice).visibility)

        // Nothing recorded yet: nothing to recognise.
        a.findViewById<View>(R.id.tv_submit_voice).performClick()
        assertEquals("没有音频文件", ShadowToast.getTextOfLatestToast())

        shadowOf(a.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
        // The player reads the take as a 3 s clip.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        a.findViewById<View>(R.id.iv_start_voice).performClick()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ll_voice_recording).visibility)
        a.findViewById<View>(R.id.tv_stop_voice).performClick()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ll_record_complete).visibility)

        a.findViewById<View>(R.id.tv_submit_voice).performClick()
        assertEquals("语音识别异常", ShadowToast.getTextOfLatestToast())
    }

    /**
     * The service's answer to a take (handed to the screen as the SDK would, since the stand-in can only report the
     * service missing) shows its text as the answer, and the take is uploaded for the answer's player.
     */
    @Test
    fun aRecognisedTakeShowsItsTextAndIsUploaded() {
        val a = Robolectric.buildActivity(VoiceExerciseActivity::class.java).setup().get()
        waitUntil("the question") { a.exerciseItem != null }
        shadowOf(a.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        a.findViewById<View>(R.id.iv_start_voice).performClick()
        a.findViewById<View>(R.id.tv_stop_voice).performClick()
        // The take the recorder would have written.
        File(a.recordPath!!).writeBytes(ByteArray(64))

        a.recognizeResult(a.fileFlashRecognizer, """{"code":0,"flash_result":[{"channel_id":0,"text":"实践是检验真理的唯一标准。"}]}""", null)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.vg_status_done).visibility)
        assertEquals("实践是检验真理的唯一标准。", a.findViewById<TextView>(R.id.tv_voice_text).text.toString())
        waitUntil("the take uploaded") { a.fileUrl?.contains("/oss/") == true }
    }

    @Test
    fun theMeTabsVoiceButtonOpensIt() {
        val me = host(MineFragment())
        me.requireView().findViewById<View>(R.id.tv_voice_recognizer).performClick()
        assertEquals(VoiceExerciseActivity::class.java.name, shadowOf(me.requireActivity()).nextStartedActivity.component!!.className)
    }
}
