package com.dallalor.zenratia.ui.address

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.view.TitleBar
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.RcvAddressBean
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.clickRow
import com.dallalor.zenratia.ui.TabTestSupport.waitUntil
import com.dallalor.zenratia.viewmodel.RcvAddressViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The address book lists the user's addresses; a new one is added, edited and deleted through EditAddressActivity. */
@RunWith(RobolectricTestRunner::class)
class AddressBookTest {
    @get:Rule
    val standIn = StandInRule(loggedIn = true)

    /** The list reloads itself a second after the address event that each change posts. */
    private fun listed(list: AddressListActivity, expected: Int): List<RcvAddressBean> {
        // Waiting 1100 ms of the paused clock lets the delayed reload run. waitUntil only runs
        // what is due now, so without this step the row count would never change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        waitUntil("$expected addresses") { list.mAdapter.data.size == expected }
        return list.mAdapter.data
    }

    /**
     * The editor reads the address from the "arg" extra. Null opens an empty form that adds an
     * address, while a bean opens that address for editing and deleting.
     */
    private fun editor(bean: RcvAddressBean?): EditAddressActivity {
        val intent = Intent(HlsApp.getInstance(), EditAddressActivity::class.java).putExtra("arg", bean)
        return Robolectric.buildActivity(EditAddressActivity::class.java, intent).setup().get()
    }

    /**
     * ViewModelProvider on the activity returns the instance the screen already holds, so this
     * reads the districts that the screen itself loaded.
     */
    private fun EditAddressActivity.rcvAddressViewModelDistricts() =
        ViewModelProvider(this)[RcvAddressViewModel::class.java].districtsLiveData.value

    private fun EditAddressActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    @Test
    fun addEditAndDeleteAnAddress() {
        // Built without "arg", unlike the second test, so a row tap here does not pick and return
        // an address.
        val list = Robolectric.buildActivity(AddressListActivity::class.java).setup().get()
        assertEquals(listOf("林晓"), listed(list, 1).map { it.name })
        // The count is one seed address plus one footer, which makes 2.
        assertEquals(2, list.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount) // the row and the footer

        // Add: the fields, then the area from the picker (its first province, city and district).
        var edit = editor(null)
        edit.type(R.id.et_name, "王五")
        edit.type(R.id.et_tel, "13900000003")
        edit.type(R.id.et_address, "学院路2号")
        // The area picker's wheels are built from the districts, so it is opened only after they
        // have arrived.
        waitUntil("districts") { !edit.rcvAddressViewModelDistricts().isNullOrEmpty() }
        edit.findViewById<TextView>(R.id.tv_area).performClick()
        // OK is tapped with the wheels untouched, which takes the first province, city and
        // district. The field shows them run together, with no separators.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_ok).performClick()
        assertEquals("北京北京市海淀区", edit.findViewById<TextView>(R.id.tv_area).text.toString())
        edit.findViewById<TextView>(R.id.tv_submit).performClick()
        waitUntil("the new address saved") { edit.isFinishing }
        val added = listed(list, 2).first { it.name == "王五" }
        assertEquals("13900000003", added.tel)

        // Edit the street address.
        edit = editor(added)
        edit.type(R.id.et_address, "学院路8号")
        edit.findViewById<TextView>(R.id.tv_submit).performClick()
        waitUntil("the change saved") { edit.isFinishing }
        assertEquals("学院路8号", listed(list, 2).first { it.name == "王五" }.address)

        // Delete, confirmed in the dialog.
        edit = editor(list.mAdapter.data.first { it.name == "王五" })
        // The title bar's right-hand text opens the delete confirmation.
        edit.findViewById<TitleBar>(R.id.titlebar).tv_right.performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(com.dallalor.core.R.id.tv_choose_right).performClick()
        waitUntil("the address deleted") { edit.isFinishing }
        assertEquals(listOf("林晓"), listed(list, 1).map { it.name })
    }

    @Test
    fun anAddressOpenedInTheEditorAndLeftUnsavedStillSelectsProvinceFirst() {
        // With "arg" true the list acts as a chooser: tapping a row ends it with RESULT_OK and
        // returns the address in the result's "arg" extra.
        val intent = Intent(HlsApp.getInstance(), AddressListActivity::class.java).putExtra("arg", true)
        val list = Robolectric.buildActivity(AddressListActivity::class.java, intent).setup().get()
        listed(list, 1)
        val rows = list.findViewById<RecyclerView>(R.id.recycler_view)
        // Opened in the editor twice, left each time without saving: the area reads province first both times.
        repeat(2) {
            // The edit icon starts the editor with the row's address. The editor is never built,
            // so nothing is saved.
            clickRow(rows, 0, R.id.iv_edit)
            // Reading nextStartedActivity takes the recorded intent off the queue, so the second
            // round reads its own start.
            val edited = shadowOf(list).nextStartedActivity.getParcelableExtra<RcvAddressBean>("arg")!!
            assertEquals("北京北京市海淀区", edited.area)
            // Back from the editor a while later (the same screen opens at most once in 500 ms).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        }
        // Then chosen: province, city and district in their places.
        clickRow(rows, 0)
        assertEquals(Activity.RESULT_OK, shadowOf(list).resultCode)
        val chosen = shadowOf(list).resultIntent.getParcelableExtra<RcvAddressBean>("arg")!!
        // These are the province, city and district IDs of the first area, in that order. 43990101
        // is the district the area dialog itself reports.
        assertEquals(listOf("4399", "439901", "43990101"), listOf(chosen.receiveProvinceID, chosen.receiveCityID, chosen.receiveDistrictID))
    }

    @Test
    fun submitRejectsABadPhoneAndAnAddressRepeatingTheName() {
        // This form has two faults: the phone has only five digits, and the street address
        // contains the name.
        val edit = editor(null)
        edit.type(R.id.et_name, "王五")
        edit.type(R.id.et_address, "王五家学院路2号")
        edit.type(R.id.et_tel, "12345")
        waitUntil("districts") { !edit.rcvAddressViewModelDistricts().isNullOrEmpty() }
        edit.findViewById<TextView>(R.id.tv_area).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_ok).performClick()
        // Submit is enabled, so the rejections below come from the checks run on the tap, not from
        // a disabled button.
        assertTrue(edit.findViewById<TextView>(R.id.tv_submit).isEnabled)

        edit.findViewById<TextView>(R.id.tv_submit).performClick()
        // The phone is checked before the address: with both wrong, only the phone message shows.
        assertEquals("手机号码格式不对", ShadowToast.getTextOfLatestToast())
        edit.type(R.id.et_tel, "13900000003")
        edit.findViewById<TextView>(R.id.tv_submit).performClick()
        assertEquals("详细地址不必包含收件人", ShadowToast.getTextOfLatestToast())
        // Running any posted work first means a finish queued by the submit would be seen as
        // isFinishing.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(edit.isFinishing)
    }
}
