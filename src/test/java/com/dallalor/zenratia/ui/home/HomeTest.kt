/*
 * Robolectric tests of the home tab. Each test builds MainGroupActivity and polls with waitFor
 * until a HomeFragment is attached and the data it loads has arrived. It then checks the
 * fragment's fields and views. Clicks are checked through shadowOf(main).nextStartedActivity,
 * which hands back the recorded intent rather than launching the screen. The third test first
 * clears the kept theme, so the activity starts the way a fresh install does.
 */
package com.dallalor.zenratia.ui.home

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.bgabanner.BGABanner
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.layOut
import com.dallalor.zenratia.ui.TabTestSupport.rowText
import com.dallalor.zenratia.ui.TabTestSupport.started
import com.dallalor.zenratia.ui.TabTestSupport.waitFor
import com.dallalor.zenratia.ui.home.activity.ActivityProdItemAdapter
import com.dallalor.zenratia.ui.home.activity.ActivityProdListActivity
import com.dallalor.zenratia.ui.main.MainGroupActivity
import com.dallalor.zenratia.ui.product.detail.ProductDetailActivity
import com.dallalor.zenratia.util.SharePreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The home tab of the main screen shows the stand-in's products by section; a card opens the product. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule
    val standIn = StandInRule()

    @Test
    fun homeShowsTheSectionsAndACardOpensTheProduct() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainGroupActivity::class.java)
        val main = Robolectric.buildActivity(MainGroupActivity::class.java, intent).setup().get()
        // The fragment may not be in the fragment manager right after setup(), so the test polls
        // for it before single() is called, since single() throws on zero or several matches.
        waitFor("the home tab") { main.supportFragmentManager.fragments.any { it is HomeFragment } }
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        // Each section loads into its own nullable field, so all four are awaited before any is
        // read with !!.
        waitFor("the home products") {
            home.prodRecommend != null && home.prodFlashSale != null && home.prodGroupbuy != null && home.prodFree != null
        }
        // List equality compares order too, so this also checks that the recommended products come
        // in the order the server gives them.
        assertEquals(listOf("2027考研数学全程班", "政治冲刺押题班"), home.prodRecommend!!.data!!.map { it.prodName })
        assertEquals(listOf("英语写作体验课" to "4.90"), home.prodFlashSale!!.data!!.map { it.prodName to it.favorablePrice })
        // Each group-buy product is paired with its memberNumber, so a swapped count (2 and 3)
        // fails as well as a wrong name.
        assertEquals(listOf("2027考研数学全程班" to 3, "政治冲刺押题班" to 2), home.prodGroupbuy!!.data!!.map { it.prodName to it.memberNumber })
        assertEquals(listOf("考研英语核心词汇精讲", "英语写作体验课"), home.prodFree!!.data!!.map { it.prodName })
        val view = home.requireView()
        // Every section container must be VISIBLE once its data is in, including the free list,
        // whose id follows a different naming pattern.
        for (id in listOf(R.id.home_recommend, R.id.home_flash_sale, R.id.home_group_buy, R.id.ll_home_free)) {
            assertEquals(View.VISIBLE, view.findViewById<LinearLayout>(id).visibility)
        }

        // The first recommended card opens its product's detail (two products fit one page: no pager).
        val page = view.findViewById<ViewGroup>(R.id.home_item_recommend).getChildAt(0) as RecyclerView
        // measure(0, 0) passes UNSPECIFIED specs. The layout pass then creates the row views;
        // without it, findViewHolderForAdapterPosition returns null and the !! below throws.
        page.measure(0, 0)
        page.layout(0, 0, 1000, 2000)
        page.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // nextStartedActivity removes the intent from the shadow's queue, so a second read would
        // return the next start or null.
        val next = shadowOf(main).nextStartedActivity
        assertEquals(ProductDetailActivity::class.java.name, next.component!!.className)
        // The first recommended product's ID travels in the "prodID" extra; "1001" belongs to the
        // first name asserted above.
        assertEquals("1001", next.getStringExtra("prodID"))
        assertTrue(home.freeProds.isNotEmpty())
    }

    /** The flash sale's countdown reads as one time followed by its label, on the home card and in its 更多 list. */
    @Test
    fun theFlashSaleCountdownReadsAsATimeThenItsLabel() {
        val main = Robolectric.buildActivity(MainGroupActivity::class.java).setup().get()
        waitFor("the home tab") { main.supportFragmentManager.fragments.any { it is HomeFragment } }
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        waitFor("the flash sale") { home.flashViewList.isNotEmpty() }
        // A countdown such as "3天:04:05:06后结束" matches; "3天:4:05:06后结束" does not, because hours,
        // minutes and seconds need two digits each.
        val countdown = Regex("""\d+天:\d\d:\d\d:\d\d后结束""")
        // flashViewList holds the flash-sale RecyclerViews. The first one is laid out so that its
        // row 0 has a view holder.
        val card = home.flashViewList[0].also { layOut(it) }.findViewHolderForAdapterPosition(0)!!.itemView
        // The text is passed as the assertion message, so a failure shows the countdown as it was
        // actually rendered.
        rowText(card.findViewById(R.id.tv_timer_label)).let { assertTrue(it, countdown.matches(it)) }

        home.requireView().findViewById<View>(R.id.tv_flashsale_more).performClick()
        val more = started<ActivityProdListActivity>(main)
        val list = more.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("the flash sale list") { (list.adapter as? ActivityProdItemAdapter)?.data?.isNotEmpty() == true }
        layOut(list)
        // The list adapter can carry header views ahead of its data. With one header, the first
        // product row is at position 1, so the position is offset by headerLayoutCount.
        val row = list.findViewHolderForAdapterPosition((list.adapter as ActivityProdItemAdapter).headerLayoutCount)!!.itemView
        rowText(row.findViewById(R.id.tv_timer_label)).let { assertTrue(it, countdown.matches(it)) }
    }

    /** A fresh install (nobody picked a project, no theme kept): the default project's theme gives the home banners. */
    @Test
    fun aFreshInstallKnowsItsProjectAndTheHomeShowsTheThemesBanners() {
        // Setting the theme to null leaves no kept theme, so the home screen has to fetch the
        // theme of the default project.
        NetDataManager.setThemeBean(null)
        // The default project ID "28" is expected both on HlsApp and in shared preferences under
        // "PROJID", before any screen is built.
        assertEquals("28", HlsApp.projID)
        assertEquals("28", SharePreferencesUtil.getString("PROJID"))
        val main = Robolectric.buildActivity(MainGroupActivity::class.java).setup().get()
        waitFor("the home tab") { main.supportFragmentManager.fragments.any { it is HomeFragment } }
        val view = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single().requireView()
        val banner = view.findViewById<BGABanner>(R.id.banner)
        // The banner counts as loaded once its pager adapter holds the theme's two banners; before
        // that the adapter is null or empty.
        waitFor("the theme's banners") { banner.viewPager.adapter?.count == 2 }
        // The loading container is GONE after the banners arrive; it is looked up by an id from
        // the core module's R class.
        assertEquals(View.GONE, view.findViewById<View>(com.dallalor.core.R.id.load_container).visibility)
    }
}
