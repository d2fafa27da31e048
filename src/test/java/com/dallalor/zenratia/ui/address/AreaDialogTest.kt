package com.dallalor.zenratia.ui.address

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import com.contrarywind.view.WheelView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.DistrictBean
import com.dallalor.zenratia.dialog.AreaDialog
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The address book's area picker: the three wheels cascade province, city and district of the flat district list. */
@RunWith(RobolectricTestRunner::class)
class AreaDialogTest {

    /** The district list the stand-in serves (client/district/usableList). */
    private fun seedDistricts(): ArrayList<DistrictBean> {
        // The path is relative to the directory the tests run in. Only three fields of each entry
        // are copied into the beans.
        val root = JsonParser.parseString(File("stubs/server/seed.json").readText()).asJsonObject
        return ArrayList(root.getAsJsonArray("districts").map { e ->
            DistrictBean().apply {
                val o = e.asJsonObject
                ID = o.get("ID").asString
                districtID = o.get("districtID").asString
                districtName = o.get("districtName").asString
            }
        })
    }

    @After
    fun tearDown() {
        AreaDialog.districtBeans = null
    }

    /**
     * The finger goes down at y 10 and lifts 100 ms later at y −100000. The distance is far beyond
     * any wheel's height, so the wheel is moved as far as it goes.
     */
    private fun WheelView.swipeToEnd() {
        val t = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10f, -100000f, 0))
    }

    @Test
    fun wheelsCascadeAndTheChoiceCarriesTheDistrictID() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Set before the dialog is built, since the dialog takes its wheels from this static list.
        AreaDialog.districtBeans = seedDistricts()
        var picked: Pair<String, String>? = null
        val listener = object : AreaDialog.OnSelectListener {
            override fun onSelect(text: String, districtID: String) {
                picked = text to districtID
            }

            override fun onOtherInfo(province: String, city: String, area: String) {}
        }

        // Untouched, the first province, its first city and that city's first district.
        var dialog = AreaDialog(activity, listener).apply { show() }
        dialog.findViewById<TextView>(R.id.tv_ok).performClick()
        // The listener gets the names joined by dashes, plus the district's own ID (not the city's
        // or the province's).
        assertEquals("北京-北京市-海淀区" to "43990101", picked)

        // Another province brings its own cities and districts.
        dialog = AreaDialog(activity, listener).apply { show() }
        // Province first: the city wheel refills with Guangdong's cities, and swiping it then
        // lands on the last of those.
        dialog.findViewById<WheelView>(R.id.wheelView1).swipeToEnd()
        dialog.findViewById<WheelView>(R.id.wheelView2).swipeToEnd()
        dialog.findViewById<TextView>(R.id.tv_ok).performClick()
        assertEquals("广东-深圳市-南山区" to "44170201", picked)
    }
}
