/*
 * Searches live class sessions by name and lists them, opening the chat history for a tapped
 * session or the product page for a tapped course name. initData builds the shared request object,
 * the LoadPageHolder and the adapter, and bindEvent wires the clicks and the ViewModel observers.
 * No request is made on opening. Tapping tv_search calls refreshData, which sends reqBean through
 * ClassWorkViewModel.getClassLiveList. The list or an error comes back through classLivesLiveData
 * or errorLiveData.
 */
package com.dallalor.zenratia.ui.myclass.live

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.ClassLiveBean
import com.dallalor.zenratia.bean.RequestClassLiveBean
import com.dallalor.zenratia.ui.product.detail.ProductDetailActivity
import com.dallalor.zenratia.viewmodel.ClassWorkViewModel
import kotlinx.android.synthetic.main.activity_class_live_search.*

class ClassLiveSearchActivity : BaseActivity(), View.OnClickListener {

    // Created in initData, so bindEvent and the observers depend on initData having run first.
    lateinit var adapter: ClassLiveAdapter

    private val classWorkViewModel: ClassWorkViewModel by lazy {
        ViewModelProvider(this).get(ClassWorkViewModel::class.java)
    }

    // One request object reused for every search; only search.liveName and page change between
    // calls.
    val reqBean = RequestClassLiveBean()

    private lateinit var loadPageHolder: LoadPageHolder

    override fun getLayoutResId(): Int = R.layout.activity_class_live_search

    override fun initData() {
        super.initData()
        reqBean.num = 100
        // refreshData writes into reqBean.search, so it must exist before the first search.
        reqBean.search = RequestClassLiveBean.SearchBean()

        loadPageHolder = LoadPageHolder(fl_container)
        // The holder wraps fl_container and switches it between loading, empty and success states.
        loadPageHolder.setBackgroundClickEnable(false)
        adapter = ClassLiveAdapter()

        val divider =
            resources.getDimensionPixelSize(R.dimen.item_large_divider)
        val recyclerViewItemDecoration =
            RecyclerViewItemDecoration.Builder(mThis)
                .color(0)
                .thickness(divider)
                .create()
        recycler_view.addItemDecoration(recyclerViewItemDecoration)
        recycler_view.adapter = adapter
    }

    override fun bindEvent() {
        super.bindEvent()
        adapter.setOnItemClickListener { adapterT, view, position ->
            clickItem(adapter.getItem(position))
        }
        adapter.setOnItemChildClickListener { adapterT, view, position ->
            clickItemChild(adapter.getItem(position), view)
        }
        // BaseQuickAdapter only reports child clicks for ids registered here, so clicks on
        // tv_course_name reach clickItemChild.
        adapter.addChildClickViewIds(R.id.tv_course_name)
        tv_search.setOnClickListener(this)
        iv_back.setOnClickListener(this)
        classWorkViewModel.classLivesLiveData.observe(this, Observer { data ->
            if (data == null || data.isEmpty()) {
                adapter.data.clear()
                adapter.notifyDataSetChanged()
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            } else {
                adapter.data = data
                if (adapter.data.isEmpty()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                } else {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                }
                adapter.notifyDataSetChanged()
            }
        })
        classWorkViewModel.errorLiveData.observe(this, Observer {
            // On error, results already shown stay visible, and the error view appears only when
            // the list is empty.
            if (adapter.data.isEmpty()) {
                showEmptyOrError(loadPageHolder)
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.tv_search -> {
                refreshData()
            }
        }
    }

    fun clickItem(item: ClassLiveBean) {
        // The session's channelID is passed as the chat room id for the history screen.
        LiveChatListActivity.start(this, item.channelID, item.liveName, item.prodID, item.prodName)
    }

    fun clickItemChild(item: ClassLiveBean, view: View) {
        when (view.id) {
            R.id.tv_course_name -> {
                // Course names with a null or empty prodID do nothing when tapped.
                if (item.prodID != null && item.prodID.isNotEmpty()) {
                    ProductDetailActivity.start(mThis, item.prodID, false)
                }
            }
        }
    }

    override fun refreshData() {
        super.refreshData()
        // The input is trimmed first, so "  math " is searched as "math" and input of only spaces
        // sends no request.
        reqBean.search.liveName = et_input.text.toString().trim()
        if (reqBean.search.liveName.isNotEmpty()) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
            // Each search starts again from page 1.
            reqBean.page = 1
            classWorkViewModel.getClassLiveList(reqBean)
        }
    }

}
