package com.dallalor.zenratia.ui.me

import android.graphics.Rect
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.RcvAddressBean
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.host
import com.dallalor.zenratia.ui.TabTestSupport.started
import com.dallalor.zenratia.ui.TabTestSupport.waitFor
import com.dallalor.zenratia.ui.address.AddressListActivity
import com.dallalor.zenratia.ui.address.EditAddressActivity
import com.dallalor.zenratia.ui.score.ShopIndexActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The Me tab's second grid (the address book's way in, and the points shop's): its cells lie in the window, 收货地址
 * opens the address book, whose row's edit button opens the editor with that address, and 积分商城
 * opens the points shop.
 */
@RunWith(RobolectricTestRunner::class)
class MineMoreGridTest {
    @get:Rule
    val standIn = StandInRule(loggedIn = true)

    /** The view as a finger finds it: laid out with some part of it inside the window. */
    private fun shown(find: () -> View?): View {
        var view: View? = null
        waitFor("the view laid out in the window") { view = find(); view?.getGlobalVisibleRect(Rect()) == true }
        return view!!
    }

    private fun RecyclerView.cell(name: String) = (0 until childCount).map { getChildAt(it) }
        .firstOrNull { it.findViewById<TextView>(R.id.tv_mine_name)?.text == name }

    @Test
    fun theSecondGridOpensTheAddressBookWithEditableRowsAndThePointsShop() {
        val me = host(MineFragment())
        val grid = me.requireView().findViewById<RecyclerView>(R.id.rv_my_more)
        shown { grid.cell("收货地址") }.performClick()
        val book = started<AddressListActivity>(me.requireActivity())
        waitFor("the addresses") { book.mAdapter.data.isNotEmpty() }
        val list = book.findViewById<RecyclerView>(R.id.recycler_view)
        shown { list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById(R.id.iv_edit) }.performClick()
        val edit = started<EditAddressActivity>(book)
        assertEquals("林晓", edit.intent.getParcelableExtra<RcvAddressBean>("arg")!!.name)

        shown { grid.cell("积分商城") }.performClick()
        started<ShopIndexActivity>(me.requireActivity())
    }
}
