/*
 * Runs a course search and shows the matches in a list that opens each tapped course. Typing or
 * tapping search sends the trimmed text to ProductViewModel. Its two LiveData streams feed back
 * into the adapter and LoadPageHolder, which switches between empty, error and success states. A
 * tapped item goes to the product detail page, the study catalogue or a toast, depending on its
 * flags and status string. A matching EventBus event repeats the last search with the current
 * input.
 */
package com.dallalor.zenratia.ui.study.search

import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.dallalor.core.base.BaseActivity
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.KeyBoardUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.util.Utils
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.ProductDetailBean
import com.dallalor.zenratia.bean.StudyBean
import com.dallalor.zenratia.ui.product.detail.ProductDetailActivity
import com.dallalor.zenratia.ui.study.ProdStudyCatalogActivity
import com.dallalor.zenratia.ui.study.StudyIndexAdapter
import com.dallalor.zenratia.viewmodel.ProductViewModel

import kotlinx.android.synthetic.main.activity_search_common.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SearchStudyActivity : BaseActivity(), View.OnClickListener {
    /**
     * Created in initData and used by bindEvent, so initData has to run first.
     */
    lateinit var adapter: StudyIndexAdapter
    private lateinit var loadPageHolder: LoadPageHolder

    private val productViewModel: ProductViewModel by lazy {
        ViewModelProvider(this).get(ProductViewModel::class.java)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_search_common
    }

    override fun initData() {
        super.initData()
        loadPageHolder = LoadPageHolder(rl_container)
        et_input.hint = "请输入产品名称"
        adapter = StudyIndexAdapter()
        recycler_view.adapter = adapter

    }

    override fun bindEvent() {
        super.bindEvent()
        iv_back.setOnClickListener(this)
        tv_search.setOnClickListener(this)
        adapter.setOnItemClickListener { _, _, position ->
            clickItem(adapter.getItem(position))
        }
        // Returns false, so the editor still gets its own handling of the action.
        et_input.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> search()
                else -> {
                }
            }
            false
        }

        productViewModel.searchStudysLiveData.observe(this, Observer {
            // On success the list is replaced, even by an empty one, which then shows the empty
            // state.
            if (it.isPagingSuccess && it.data != null) {
                adapter.data = it.data
                if (adapter.data.isEmpty()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                } else {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                }
                adapter.notifyDataSetChanged()
            } else {
                // On failure the earlier results stay. The empty state is shown only when nothing
                // was loaded before.
                ToastUtil.showToastShort(it.msg)
                adapter.notifyDataSetChanged()
                if (adapter.data.isEmpty()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                }
            }
        })
        productViewModel.errorLiveData.observe(this, Observer {
            // With nothing loaded, a working network shows the empty state and no network shows
            // the error state. Any existing results keep the success state.
            if (adapter.data.isEmpty()) {
                if (NetworkUtil.isNetworkAvailable()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                } else {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.ERROR)
                }
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                onBackPressed()
            }
            R.id.tv_search -> {
                search()
            }
            else -> {
            }
        }
    }

    private fun search() {
        val input = et_input.text.toString().trim()
        // Blank or whitespace-only input is silently ignored.
        if (input.isNotEmpty()) {
            // When the check returns true, no request is sent and the keyboard stays open.
            if (Utils.checkInvalidFace(input, "含有非法字符")) {
                //有错误信息，不处理
            } else {
                productViewModel.searchStudyList(input)
                KeyBoardUtil.hideKeyBoard(mThis)
            }
        }

    }

    private fun clickItem(studyBean: StudyBean) {
        // Valid, non-pre-sale items are handled here. Pre-sale items go to the detail page
        // whatever isValid is. Anything else gets the invalid-course toast.
        if (studyBean.isValid == 1 && studyBean.prodStatus != "预售") {
            if (studyBean.isOneToOne == 1) {
                //一对一预约课程未开始
                if (studyBean.prodStatus == "下架" || studyBean.prodStatus == "删除") {

                    val oneToOneTime = studyBean.oneToOneTime
                    // Slices fixed positions of oneToOneTime: characters 5–6, 8–9, 11–12 and
                    // 14–15. The string therefore needs at least 16 characters.
                    val month = oneToOneTime.substring(5, 7)
                    val day = oneToOneTime.substring(8, 10)
                    val hour = oneToOneTime.substring(11, 13)
                    val minute = oneToOneTime.substring(14, 16)
                    val time = month + "月" + day + "日" + hour + "时" + minute + "分"
                    ToastUtil.showToastShort("您的1对1课程将于${time}开始，请提前与教师联系!")
                    return
                }


                ProductDetailActivity.start(mThis, studyBean.prodID)
                return
            }
            // A non-empty outLink sends the user to the detail page. Otherwise the catalogue opens
            // built from this item, passing lastStudyItem.
            if (!studyBean.outLink.isNullOrEmpty()) {
                ProductDetailActivity.start(mThis, studyBean.prodID)
            } else {
                ProdStudyCatalogActivity.start(
                    mThis,
                    false,
                    ProductDetailBean.fromStudyFormat(studyBean),
                    null,
                    studyBean.lastStudyItem
                )
            }
        } else if (studyBean.prodStatus == "预售") {
            ProductDetailActivity.start(mThis, studyBean.prodID)
        } else {
            ToastUtil.showToastShort("该课程已失效")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventEntity: EventEntity) {
        // Only this key triggers a fresh search, and it uses whatever the input box holds now.
        if ("update_study_flow" == eventEntity.key) {
            search()
        }
    }



}
