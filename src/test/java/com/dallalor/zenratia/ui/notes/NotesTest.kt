/*
 * Covers notes on exercise "9001" from writing to deletion: ExerciseNotesActivity writes and edits
 * them, MyNotesActivity lists them, and SearchNoteActivity finds them. Each editor is built from
 * an intent and treated as saved once it finishes. The rows are read after a forced layout. One
 * test puts a note straight into the BackendStandIn store and follows it to ExerciseMainActivity.
 * Every test logs in through loginInArea before any screen is built.
 */
package com.dallalor.zenratia.ui.notes

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.view.SwitchButton
import com.dallalor.zenratia.R
import com.dallalor.zenratia.stubserver.BackendStandIn
import com.dallalor.zenratia.stubserver.jsonOf
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.loginInArea
import com.dallalor.zenratia.ui.TabTestSupport.waitUntil
import com.dallalor.zenratia.ui.exercise.main.ExerciseMainActivity
import com.google.gson.JsonArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A question's note is written, listed under my notes, edited, found by search and deleted. */
@RunWith(RobolectricTestRunner::class)
class NotesTest {
    @get:Rule
    val standIn = StandInRule()

    @Before
    fun setUp() {
        // Runs before each test, so every screen below is built logged in.
        loginInArea("4399")
    }

    /**
     * Opens the editor for exercise "9001", types the text, sets its visibility, and waits until
     * the save closes the editor.
     */
    private fun writeNote(text: String, public: Boolean) {
        val intent = android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), ExerciseNotesActivity::class.java)
            .putExtra("exerciseID", "9001")
        val a = Robolectric.buildActivity(ExerciseNotesActivity::class.java, intent).setup().get()
        a.findViewById<EditText>(R.id.et_input).setText(text)
        // The counter shows the text's length over 1000; for example, "导数的定义要记牢" has 8 characters,
        // so it shows "8/1000".
        assertEquals("${text.length}/1000", a.findViewById<TextView>(R.id.tv_input_count).text.toString())
        // setOpened(true) marks the note public, which the list later shows as "公开".
        a.findViewById<SwitchButton>(R.id.switch_button).setOpened(public)
        a.findViewById<View>(R.id.tv_save).performClick()
        waitUntil("the note saved") { a.isFinishing }
    }

    private fun rows(rv: RecyclerView): List<View> {
        // A tall 1000x4000 frame lets every row get a view holder; a row left off screen would
        // make the !! below throw.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 4000)
        // Returns one item view per adapter item, in adapter order.
        return (0 until (rv.adapter?.itemCount ?: 0)).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    @Test
    fun noteIsWrittenListedEditedAndDeleted() {
        writeNote("导数的定义要记牢", true)

        val mine = Robolectric.buildActivity(MyNotesActivity::class.java).setup().get()
        val rv = mine.findViewById<RecyclerView>(R.id.recycler_view)
        // datas is null until the list loads, hence the safe call.
        waitUntil("my notes") { mine.datas?.size == 1 }
        var row = rows(rv).single()
        assertEquals("导数的定义要记牢", row.findViewById<TextView>(R.id.tv_note_remark).text.toString())
        assertEquals("公开", row.findViewById<TextView>(R.id.tv_public).text.toString())

        // Edit: the editor opens with the note, the change comes back to the list.
        row.findViewById<View>(R.id.tv_edit).performClick()
        // The editor is built from the intent that the edit button started, so it opens with the
        // existing note.
        val edit = Robolectric.buildActivity(ExerciseNotesActivity::class.java, shadowOf(mine).nextStartedActivity).setup().get()
        assertEquals("导数的定义要记牢", edit.findViewById<EditText>(R.id.et_input).text.toString())
        edit.findViewById<EditText>(R.id.et_input).setText("导数是变化率")
        edit.findViewById<SwitchButton>(R.id.switch_button).setOpened(false)
        edit.findViewById<View>(R.id.tv_save).performClick()
        waitUntil("the edit") { edit.isFinishing }
        // The list activity is not rebuilt, so the new text shows that the edit reached the open
        // list.
        row = rows(rv).single()
        assertEquals("导数是变化率", row.findViewById<TextView>(R.id.tv_note_remark).text.toString())
        assertEquals("私密", row.findViewById<TextView>(R.id.tv_public).text.toString())

        // Delete after the confirmation.
        row.findViewById<View>(R.id.tv_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.dallalor.core.R.id.tv_choose_right).performClick()
        // datas may end up null or empty after the delete, and both count as done.
        waitUntil("the delete") { mine.datas.isNullOrEmpty() }
        assertEquals(0, rv.adapter!!.itemCount)
    }

    /** A noted question nobody has answered opens from my notes with no answers and a rate of 0%. */
    @Test
    fun aNotedQuestionNeverAnsweredShowsARateOfZero() {
        // The note is added directly for user "501", and no answers exist for the exercise, which
        // gives the zero count and the 0% rate.
        BackendStandIn.store.add("notes", jsonOf("exerciseID" to "9001", "content" to "导数的定义要记牢", "isPublic" to 2,
            "updatedAt" to "2026-11-20 10:00:00", "likes" to JsonArray()), BackendStandIn.store.find("users", "ID", "501"))
        val mine = Robolectric.buildActivity(MyNotesActivity::class.java).setup().get()
        waitUntil("my notes") { mine.datas?.size == 1 }
        // lastTime is static on ExerciseMainActivity, so it is reset to 0 before the click that
        // starts it.
        ExerciseMainActivity.lastTime = 0
        rows(mine.findViewById(R.id.recycler_view)).single().findViewById<View>(R.id.tv_exercise).performClick()
        val ex = Robolectric.buildActivity(ExerciseMainActivity::class.java, shadowOf(mine).nextStartedActivity).setup().get()
        val rate = ex.findViewById<TextView>(R.id.tv_ex_rate)
        waitUntil("the question's accuracy") { rate.text.isNotEmpty() }
        assertEquals("0", ex.findViewById<TextView>(R.id.tv_ex_do_count).text.toString())
        assertEquals("0%", rate.text.toString())
    }

    @Test
    fun searchFindsOnlyNotesWithTheWord() {
        // Two notes are written, and only the first contains the search word.
        writeNote("极限的定义", false)
        writeNote("单词 abandon", false)
        val s = Robolectric.buildActivity(SearchNoteActivity::class.java).setup().get()
        s.findViewById<EditText>(R.id.et_input).setText("极限")
        s.findViewById<View>(R.id.tv_search).performClick()
        val rv = s.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil("the search") { rv.adapter?.itemCount == 1 }
        assertEquals("极限的定义", rows(rv).single().findViewById<TextView>(R.id.tv_note_remark).text.toString())
    }

    @Test
    fun anEmptyNoteIsNotSent() {
        val intent = android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), ExerciseNotesActivity::class.java)
            .putExtra("exerciseID", "9001")
        val a = Robolectric.buildActivity(ExerciseNotesActivity::class.java, intent).setup().get()
        // The text is only spaces, which the editor treats as empty.
        a.findViewById<EditText>(R.id.et_input).setText("   ")
        a.findViewById<View>(R.id.tv_save).performClick()
        assertEquals("内容不能为空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        // The editor stays open when it refuses a note.
        assertTrue(!a.isFinishing)
    }
}
