/*
 * Shows the user's collected exercise papers as a grouped, paged list that can be pulled to
 * refresh and scrolled to load more. initData builds the adapter and list styling, then calls
 * refreshData. bindEvent needs mAdapter from initData, so initData must run first. Requests go to
 * UserViewModel.getMyCollect with type 5, and two LiveData observers apply the results or errors.
 * isRefresh is set before each request and tells the observers whether to replace or append rows
 * and which refresh-layout finish call to make. An event-bus handler strips un-collected question
 * IDs from the loaded papers.
 */
package com.dallalor.zenratia.ui.collect

import android.graphics.Color
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseFragment
import com.dallalor.zenratia.data.PAGE_START
import com.dallalor.zenratia.entity.CollectEntity
import com.dallalor.zenratia.ui.exercise.main.ExerciseMainActivity
import com.dallalor.zenratia.ui.exercise.main.ExerciseMainParamBean
import com.dallalor.zenratia.viewmodel.UserViewModel
import kotlinx.android.synthetic.main.fragment_recycler_view.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 收藏的试卷列表
 **/

class CollectExerciseFragment : AppBaseFragment() {

    /**
     * Created lazily and scoped to this fragment, so the same instance serves both the requests
     * and the LiveData observers.
     */
    private val userViewModel: UserViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }

    /**
     * True for first-page requests and false for load-more requests; both observers branch on it.
     */
    private var isRefresh = true
    /**
     * Counts pages that returned items; 0 means nothing has loaded yet.
     */
    private var currentPage = 0
    private var noMore = false//加载数据完毕
    private lateinit var loadPageHolder: LoadPageHolder
    lateinit var mAdapter: PaperGroupAdapter

    override fun initData() {
        super.initData()
        // Load more stays off until a non-empty result turns it on in the list observer.
        refresh_layout!!.setEnableLoadMore(false)
        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        loadPageHolder.setBackgroundClickEnable(true)

        // && binds tighter than ||, so the paper opens when the clicked child is bought or the
        // group itself is bought; the questions always come from the group bean.
        mAdapter = PaperGroupAdapter { bean, child ->
            if (child != null && child.isBuy == 1 || bean.isBuy == 1) {
                if (bean.questionIDs != null && bean.questionIDs!!.isNotEmpty()) {
                    val exerciseMainParamBean = ExerciseMainParamBean()
                    exerciseMainParamBean.exerciseIDs = bean.questionIDs
                    exerciseMainParamBean.doType = 1
                    exerciseMainParamBean.serviceType = 5
                    ExerciseMainActivity.start(
                        activity,
                        exerciseMainParamBean
                    )
                } else {
                    ToastUtil.showToastShort("没有试题")
                }
            } else {
                ToastUtil.showToastShort("还未购买或已过期")
            }
        }
        recycler_view!!.adapter = mAdapter

        //设置分割线
        val dividerHeight = resources.getDimensionPixelSize(R.dimen.item_large_divider)
        val itemDecoration = RecyclerViewItemDecoration.Builder(activity)
            .color(Color.TRANSPARENT)
            .thickness(dividerHeight)
            .firstLineVisible(true)
            .lastLineVisible(true)
            .create()
        recycler_view!!.addItemDecoration(itemDecoration)
        recycler_view!!.setBackgroundColor(resources.getColor(R.color.background_gray))
        val padding = resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)
        recycler_view!!.setPadding(padding, 0, padding, 0)
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        //点击分组，展开或收起
        mAdapter.setOnItemClickListener { adapter, view, position ->
            clickGroup(mAdapter.getItem(position)!!)
        }

        //设置下拉监听
        refresh_layout!!.setOnRefreshListener {
            refreshData()
        }
        refresh_layout!!.setOnLoadMoreListener {
            isRefresh = false
            // With currentPage still 0, no page has returned items, so this reloads from
            // PAGE_START instead of asking for page 1.
            if (currentPage > 0) {
                userViewModel.getMyCollect(5, currentPage + 1)
            } else {
                refreshData()
            }
        }

        //监听报错
        userViewModel.errorLiveData.observe(this, Observer {
            // Only getMyCollect errors touch the list; any other error type just closes the
            // progress dialog.
            if ("getMyCollect" == it.type) {
                // An error over an empty list shows the empty/error page, while rows that are
                // already loaded stay visible.
                if (mAdapter.data.isEmpty()) {
                    showEmptyOrError(loadPageHolder, it)
                } else {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                }
                if (isRefresh) {
                    refresh_layout!!.finishRefresh()
                } else {
                    refresh_layout!!.finishLoadMore()
                }
            } else {
                dismissProgressDialog()
            }
        })
        userViewModel.collectListLiveData.observe(this, Observer {
            // On a null response, a refresh clears the list, but a load more keeps the rows
            // already shown.
            if (it == null || it.data == null) {
                if (isRefresh) {
                    mAdapter.data = ArrayList()
                    mAdapter.notifyDataSetChanged()
                    refresh_layout!!.finishRefresh()
                } else {
                    refresh_layout!!.finishLoadMore()
                }
                if (mAdapter.data.isEmpty()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                }
                return@Observer
            }
            if (isRefresh) {
                mAdapter.data = it.data!!
            } else {
                mAdapter.addData(it.data!!)
            }
            // Called in both modes, so a refresh indicator is never left spinning.
            refresh_layout!!.finishRefresh()
            if (isRefresh) {
                // The page count moves only when items arrive. For example, a refresh with 10
                // items sets page 1, and the next load more asks for page 2. An empty page leaves
                // the count unchanged, so the same page is requested again.
                if (it.data!!.isNotEmpty()) {
                    currentPage = 1
                }
            } else {
                if (it.data!!.isNotEmpty()) {
                    currentPage++
                }
            }
            if (mAdapter.data.isEmpty()) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                refresh_layout!!.setEnableLoadMore(true)
            }

            // Compares the loaded row count with the server total. For example, 20 loaded against
            // a total of 20 ends paging with the no-more footer.
            noMore = mAdapter.data.size >= it.total
            if (noMore) {
                refresh_layout!!.finishLoadMoreWithNoMoreData()
            } else {
                refresh_layout!!.finishLoadMore()
            }
            mAdapter.notifyDataSetChanged()
        })

    }

    /** 展开或收起卷子 */
    private fun clickGroup(groupItem: CollectEntity) {
        // Groups whose isValid is 2 never expand or collapse.
        if (groupItem.isValid != 2) {
            groupItem.isFold = !groupItem.isFold
            mAdapter.notifyDataSetChanged()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_recycler_view
    }

    override fun refreshData() {
        // Resetting both flags before the request makes the observer replace the data and allows
        // paging again.
        isRefresh = true
        noMore = false
        userViewModel.getMyCollect(5, PAGE_START)
    }

    /**
     * Delivered on the main thread, where the adapter can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        if (event.key == "del_collect_exercise") {//取消了收藏的试题
            val questionId = event.value as? String
            if (questionId != null && questionId.isNotEmpty()) {
                LogUtil.writeDebug("取消了收藏的试题ID:$questionId")
                // Removes the ID from every paper's question list, so the change shows without
                // reloading from the server.
                mAdapter.data.forEach {
                    it.paper?.forEach {
                        it.paperNews?.questionIDs?.remove(questionId)
                    }
                }
                mAdapter.notifyDataSetChanged()
            }
        }
    }
}
