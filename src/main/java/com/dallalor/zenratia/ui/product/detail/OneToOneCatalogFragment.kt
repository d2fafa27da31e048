/*
 * Shows the one-to-one time slots of the product in productDetailBean and turns taps on them into
 * a selection and a footer button state on the host ProductDetailActivity. initData puts the page
 * into loading, creates the group adapter with selectOneToOneItem as its tap callback and requests
 * the catalog from the activity-scoped ProductViewModel. bindEvent observes the error and catalog
 * LiveData to switch the load page and fill the adapter, keeping the list in datas.
 * productDetailBean must be assigned before initData runs.
 */
package com.dallalor.zenratia.ui.product.detail

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.base.BaseFragment
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.LoadPageHolder.LoadState
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.OneToOneBean
import com.dallalor.zenratia.bean.OneToOneGroupBean
import com.dallalor.zenratia.bean.ProductDetailBean
import com.dallalor.zenratia.viewmodel.ProductViewModel
import kotlinx.android.synthetic.main.fragment_recycler_simple.*

class OneToOneCatalogFragment : BaseFragment() {

    lateinit var productDetailBean: ProductDetailBean
    private lateinit var loadPageHolder: LoadPageHolder
    // Scoped to the host activity, so the activity and its other fragments share this ViewModel
    // and its LiveData.
    private val productViewModel by lazy {
        ViewModelProvider(activity as BaseActivity).get(ProductViewModel::class.java)
    }
    // Last non-empty catalog received, used to count pending-payment slots across all groups; an
    // empty result leaves it unchanged.
    var datas: ArrayList<OneToOneGroupBean>? = null
    // Reused buffer for the start-reminder toast text.
    val sb = StringBuilder()

    override fun getLayoutResId(): Int {
        return R.layout.fragment_recycler_simple
    }

    override fun initData() {
        super.initData()
        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setBackgroundClickEnable(true)
        loadPageHolder.setLoadState(LoadState.LOADING)
        adapter = OneToOneGroupAdapter { selectOneToOneItem(it) }
        recycler_view.adapter = adapter
        productViewModel.get1To1ProdCatalog(productDetailBean.prodID)
    }

    override fun bindEvent() {
        super.bindEvent()
        // Any error shows the empty page, not an error page.
        productViewModel.errorLiveData.observe(this, Observer {
            loadPageHolder?.setLoadState(LoadState.EMPTY)
        })
        productViewModel.oneToOneLiveData.observe(this, Observer {
            // A null or empty list also shows the empty page.
            if (it?.isNotEmpty() == true) {
                datas = it
                loadPageHolder?.setLoadState(LoadState.SUCCESS)
                adapter.data = it
                adapter.notifyDataSetChanged()
            } else {
                loadPageHolder?.setLoadState(LoadState.EMPTY)
            }
        })
    }


    lateinit var adapter: OneToOneGroupAdapter
    private fun selectOneToOneItem(bean: OneToOneBean) {
        val productDetailActivity = activity as? ProductDetailActivity
        // Tapping the selected slot again clears the selection and resets the footer type to 71.
        if (adapter.selectOneToOneBean == bean) {//取消
            adapter.selectOneToOneBean = null
            productDetailActivity?.setFooterBtnType(71)
            adapter.notifyDataSetChanged()
        } else {
            when (bean.status) {
                // Status 3 and 4 only show a toast; the selection stays as it was.
                3 -> {//开课提醒
                    sb.clear()
                    sb.append("您的课程将于").append(bean.beginTime).append("开始，请提前与任课教师进行联系。")
                    ToastUtil.showToastShort(sb.toString())
                }
                4 -> {//已被预约
                    ToastUtil.showToastShort("此时间段已被预约，请选择未预约时间")
                }
                else -> {
                    //探测是否多报
                    var waitPayCount = 0
                    // Counts slots with status 2 in every group, for example three such slots give
                    // waitPayCount 3.
                    datas?.let {
                        for (group in it) {
                            group.list.forEach { slot ->
                                if (slot.status == 2) {
                                    waitPayCount += 1
                                }
                            }
                        }
                    }
                    // With more than two pending slots, only a slot that is itself status 2 can
                    // still be selected; a status 1 slot is refused.
                    if (bean.status != 2 && (waitPayCount > 2)) {
                        ToastUtil.showToastShort("您有三个以上待支付的1对1课程订单，请完成支付后再预约其它课程。")
                    } else {
                        adapter.selectOneToOneBean = bean
                        adapter.notifyDataSetChanged()
                        // Status 1 sets footer type 71, status 2 sets 72, and any other status
                        // keeps the current type.
                        when (bean.status) {
                            1 -> productDetailActivity?.setFooterBtnType(71)
                            2 -> {
                                productDetailActivity?.setFooterBtnType(72)
                            }
                            3 -> {
                                //上课后显示软件
                                productDetailActivity?.setFooterBtnType(10)
                            }
                            else -> {
                            }
                        }
                        // Runs after the type is set so the footer shows the new choice.
                        productDetailActivity?.updateFooterBtn()
                    }
                }
            }
        }
    }


}
