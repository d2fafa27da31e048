/*
 * Shows a list of cities for the user to pick and returns the chosen one to the calling screen.
 * initData builds the list from NetDataManager.indexPageBean: the regular cities are sorted, the
 * top cities are placed in front, and the last "全国" entry is removed before the list goes to the
 * adapter. A tap goes to itemClick, which sets the activity result, saves the city to preferences,
 * clears "qq_service_code" and posts a "location" event.
 */
package com.dallalor.zenratia.ui.location

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.data.EventEntity
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.CityBean
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.util.SharePreferencesUtil
import org.greenrobot.eventbus.EventBus

class ProvinceSelectActivity : BaseActivity() {
    val datas = ArrayList<CityBean>()
    val sortDatas = ArrayList<CityBean>()
    lateinit var adapter: ProvinceSelectAdapter

    override fun getLayoutResId(): Int {
        return R.layout.activity_province_select
    }

    override fun initData() {
        super.initData()

        // indexPageBean must already be loaded before this screen opens, or the !! throws. sort()
        // orders the list with CityBean's own comparison.
        sortDatas.addAll(NetDataManager.indexPageBean!!.cities.citys)
        sortDatas.sort()

        // The top cities are inserted after sorting, so they keep their given order ahead of the
        // sorted cities.
        sortDatas.addAll(0, NetDataManager.indexPageBean!!.cities.topCitys)

        // Drop the last "nationwide" entry
        var index = sortDatas.size - 1
        // The scan runs from the end and stops at the first match, so only the last occurrence is
        // removed. For example, [全国 (top), A, 全国] loses index 2.
        while (index >= 0) {
            if (sortDatas[index].city =="全国") {
                sortDatas.removeAt(index)
                break
            }
            index--
        }

        datas.addAll(sortDatas)

        adapter = ProvinceSelectAdapter()
        adapter.data = datas
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        adapter.setOnItemClickListener { adapter, view, position ->
            itemClick(position)
        }
    }

    fun itemClick(position: Int) {
        val bean = adapter.data[position]

        val intent = Intent()
        // The cast needs CityBean to be Parcelable, or it throws here.
        intent.putExtra("arg", bean as Parcelable)
        setResult(Activity.RESULT_OK, intent)
        finish()

        // finish() does not stop this method, so the preference writes and the event still run
        // after the result is set.
        SharePreferencesUtil.saveString("location", bean.city)
        SharePreferencesUtil.removeKey("qq_service_code")
        EventBus.getDefault().post(EventEntity("location", null))
    }
}
