/*
 * Shows a slide-in filter panel with two groups of selectable tags: fixed class attributes and
 * course names taken from the shared ProductViewModel's filter data. Selections live in the
 * fragment's two index sets, seeded from the ViewModel, and each tap rebuilds the matching adapter
 * so tag highlighting follows the set. Nothing is written back to the ViewModel until OK. OK
 * copies the sets, turns course indices into names, raises prodFilterSelect and pops the fragment.
 * Reset clears only the local sets, and tapping the outer frame closes the panel without saving.
 */
package com.dallalor.zenratia.ui.product

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.base.BaseFragment
import com.dallalor.core.util.ListUtil
import com.dallalor.core.view.flowlayout.FlowLayout
import com.dallalor.core.view.flowlayout.TagAdapter
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.ProductFilterBean
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.ProductViewModel
import kotlinx.android.synthetic.main.fragment_prod_filter_wnd.*

class ProdFilterWndFragment : BaseFragment(), View.OnClickListener {
    // A null set means nothing is selected; the inner adapters read these sets directly when they
    // draw a tag.
    private var attrIndexSet: HashSet<Int>? = null
    private var courseIndexSet: HashSet<Int>? = null
    lateinit var attrs: ArrayList<String>
    lateinit var courseList: ArrayList<String>
    private val productViewModel by lazy {
        ViewModelProvider(activity as BaseActivity).get(
            ProductViewModel::class.java
        )
    }

    var prodType: String? = null // 面授 1对1

    override fun getLayoutResId() = R.layout.fragment_prod_filter_wnd

    override fun initData() {
        attrs = ArrayList()
        courseList = ArrayList()
        // For these two types the attribute group stays hidden and attrIndexSet is never seeded,
        // so OK stores null for attributes.
        if ("面授" == prodType || "1对1" == prodType) {
            tag_flow_attr.visibility = View.GONE
            tv_attr_title.visibility = View.GONE
        } else {
            tag_flow_attr.visibility = View.VISIBLE
            tv_attr_title.visibility = View.VISIBLE
            attrs.add("录播课")
            attrs.add("专题直播课")
            attrs.add("体系直播课")
            // Three is the full attribute list, so every attribute can be selected at once.
            tag_flow_attr.maxSelectCount = 3
            attrIndexSet = productViewModel.attrIndexSet

            // The adapter is rebuilt after every selection change because getView reads
            // attrIndexSet to set each tag's selected state.
            updateAttrsAdapter()
            tag_flow_attr.setOnSelectListener {
                this.attrIndexSet = it

                updateAttrsAdapter()
            }
        }

        // Filter data is cached in the ViewModel, so it is requested only while that list is
        // empty; the observer hides the spinner and builds the course tags once a non-empty result
        // arrives.
        if (ListUtil.isEmpty(productViewModel.prodFilterLiveData.value)) {
            productViewModel.prodFilterLiveData.observe(this, { t ->
                pb_loading.visibility = View.GONE
                if (t != null && t.size > 0) {
                    initCourse(t)
                }
            })
            pb_loading.visibility = View.VISIBLE
            productViewModel.getProdFilter(
                SharePreferencesUtil.getString("location", ""),
                SharePreferencesUtil.getString("exam", ""),
                prodType
            )
        } else {
            pb_loading.visibility = View.GONE
            // Not null here, because the emptiness check above failed.
            initCourse(productViewModel.prodFilterLiveData.value!!)
        }

        // 加载动画
        val top = AnimationUtils.loadAnimation(activity as Context, R.anim.top_in)
        ll_prod_filter.startAnimation(top)
    }

    override fun bindEvent() {
        super.bindEvent()
        fl_prod_filter_wnd.setOnClickListener(this)
        tv_reset.setOnClickListener(this)
        tv_ok.setOnClickListener(this)
    }

    // Only the first entry whose value is "course" is used, and the return skips the rest. If
    // there is no such entry, the course flow gets no adapter.
    private fun initCourse(t: ArrayList<ProductFilterBean>) {
        t.forEach { p ->
            if ("course" == p.value) {
                courseList.clear()
                p.data?.forEach { c ->
                    courseList.add(c.name)
                }

                // Up to ten course tags can be selected.
                tag_flow_course.maxSelectCount = 10
                courseIndexSet = productViewModel.courseIndexSet

                updateCourseAdapter()
                tag_flow_course.setOnSelectListener { co ->
                    this.courseIndexSet = co

                    updateCourseAdapter()
                }
                return
            }
        }
    }

    private fun updateAttrsAdapter() {
        tag_flow_attr.adapter = ProdAttrAdapter(layoutInflater, attrs)
        tag_flow_attr.adapter.setSelectedList(attrIndexSet)
    }

    private fun updateCourseAdapter() {
        tag_flow_course.adapter = ProdCourseAdapter(layoutInflater, courseList)
        tag_flow_course.adapter.setSelectedList(courseIndexSet)
    }

    // Reset changes only local state, so closing the panel afterwards leaves the ViewModel's last
    // applied filter in place.
    override fun onClick(v: View?) {
        if (v == tv_reset) {
            attrIndexSet = null
            courseIndexSet = null
            updateAttrsAdapter()
            updateCourseAdapter()
        } else if (v == tv_ok) {
            productViewModel.attrIndexSet = attrIndexSet
            productViewModel.courseIndexSet = courseIndexSet

            // Indices map to names by position. For example, courseList [A, B, C] with selection
            // {0, 2} gives courses {A, C}, and an empty selection gives null.
            if (courseIndexSet == null || courseIndexSet!!.isEmpty()) {
                productViewModel.courses = null
            } else {
                productViewModel.courses = HashSet()
                courseIndexSet!!.forEach {
                    productViewModel.courses!!.add(
                        courseList[it]
                    )
                }
            }

            // Tells observers of prodFilterSelect that a new filter has been applied.
            productViewModel.prodFilterSelect.value = true

            parentFragmentManager.popBackStack()
        } else if (v == fl_prod_filter_wnd) {
            // A tap on the backdrop closes the panel and discards any unsaved selection.
            parentFragmentManager.popBackStack()
        }
    }

    inner class ProdAttrAdapter(inflater: LayoutInflater, datas: List<String>) :
        TagAdapter<String>(datas) {
        var inflater: LayoutInflater = inflater
        /**
         * As an inner class, this reads the fragment's current attrIndexSet, so a tag is selected
         * only if its position is in that set.
         */
        override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
            val v: View = inflater.inflate(
                R.layout.adapter_prod_attr_tag,
                parent, false
            )
            val tv_tag: TextView = v.findViewById(R.id.tv_tag)
            tv_tag.text = t
            tv_tag.isSelected = attrIndexSet?.contains(position) == true
            return v
        }
    }

    inner class ProdCourseAdapter(inflater: LayoutInflater, datas: List<String>) :
        TagAdapter<String>(datas) {
        var inflater: LayoutInflater = inflater
        override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
            val v: View = inflater.inflate(
                R.layout.adapter_prod_attr_tag,
                parent, false
            )
            val tv_tag: TextView = v.findViewById(R.id.tv_tag)
            tv_tag.text = t
            // This reads the fragment's courseIndexSet in the same way, so highlighting matches
            // the latest selection.
            tv_tag.isSelected = courseIndexSet?.contains(position)==true
            return v
        }
    }
}
