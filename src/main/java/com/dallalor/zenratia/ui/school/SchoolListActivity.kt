/*
 * Lets the user pick a school within an area and hands the choice back to the caller as an
 * activity result. start packs the current school name as "arg" and an area ID as "arg1". When no
 * area ID is passed, it falls back to the stored AREAID value. initData reads both extras, sets up
 * the list and requests the schools for that area. The view model's schoolsLiveData fills the
 * adapter, while its error stream drives the load page. A tap highlights the row, then after a
 * short delay returns the school name and ID and closes the screen.
 */
package com.dallalor.zenratia.ui.school

import android.app.Activity
import android.content.Intent
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.TitleBar
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.DataBean
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.ProductsViewModel
import kotlinx.android.synthetic.main.activity_school_list.*

/**
 * 选择学校
 */
class SchoolListActivity : AppBaseActivity() {

    var school: String? = null
    var areaID: String? = null
    private val productsViewModel by lazy {
        ViewModelProvider(this).get(ProductsViewModel::class.java)
    }

    private lateinit var loadPageHolder: LoadPageHolder
    lateinit var adapter: SchoolAdapter

    override fun getLayoutResId(): Int {
        return R.layout.activity_school_list
    }

    override fun initData() {
        super.initData()
        (titlebar as TitleBar).setTitle("选择学校")
        school = intent.getStringExtra("arg")
        areaID = intent.getStringExtra("arg1")
        // The "current selection" label is shown only when the caller passed a non-empty school
        // name.
        if (school.isNullOrEmpty()) {
            tv_select_school.visibility = View.GONE
        } else {
            tv_select_school.visibility = View.VISIBLE
            tv_select_school.text = "当前选择: $school"
        }
        loadPageHolder = LoadPageHolder(
            fl_container,
            *arrayOf<View>(
            )
        )
        loadPageHolder.apply {
            setBackgroundClickEnable(true)
        }
        adapter = SchoolAdapter()
        adapter.setSchool(school)
        recycler_view.adapter = adapter
        //列表分隔线
        val thickness = resources.getDimensionPixelSize(R.dimen.divider)
        val divider = RecyclerViewItemDecoration.Builder(mThis)
            .color(resources.getColor(R.color.divider))
            .thickness(thickness)
            .firstLineVisible(true)
            .lastLineVisible(true)
            .create()
        recycler_view.addItemDecoration(divider)
        refreshData()
    }

    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    override fun bindEvent() {
        super.bindEvent()
        productsViewModel.apply {
            errorLiveData.observe(this@SchoolListActivity, Observer {
                // errorLiveData also carries failures from other requests, so only those tagged
                // "getSchools" switch this page to its empty or error state.
                if (it.type == "getSchools") {
                    showEmptyOrError(loadPageHolder, it)
                }
            })
            schoolsLiveData.observe(this@SchoolListActivity, Observer {
                adapter.data = it
                adapter.notifyDataSetChanged()
            })
        }
        adapter.setOnItemClickListener { _, _, position ->
            clickItem(adapter.getItem(position))
        }
    }

    fun clickItem(item: DataBean) {
        adapter.setSchool(item.schoolName)
        adapter.notifyDataSetChanged()
        //返回
        HlsApp.getInstance().mHandler?.postDelayed({
            val data = Intent()
            data.putExtra("arg", item.schoolName)
            data.putExtra("arg1", item.ID)
            setResult(Activity.RESULT_OK, data)
            finish()
        }, 800)
    }

    override fun refreshData() {
        super.refreshData()
        // areaID has to be non-null here; start always sets the arg1 extra, from its argument or
        // from the stored AREAID value.
        productsViewModel.getSchools(areaID!!)
    }

    companion object {
        fun start(
            context: Activity,
            reqCode: Int,
            school: String?,
            areaID: String? = null
        ) {
            val intent = Intent(context, SchoolListActivity::class.java)
            intent.putExtra("arg", school)
            if (areaID.isNullOrEmpty()) {
                intent.putExtra("arg1", SharePreferencesUtil.getString("AREAID"))
            } else {
                intent.putExtra("arg1", areaID)
            }
            context.startActivityForResult(intent, reqCode)
        }
    }

}
