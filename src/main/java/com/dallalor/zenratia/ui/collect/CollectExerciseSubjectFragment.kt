/*
 * Shows a paged list of collected exercise subjects in a pull-to-refresh list. The list is loaded
 * through UserViewModel and uses a LoadPageHolder for its loading, empty and error pages. Refresh
 * and load-more both call getCollectExerciseSubjects, and the shared isRefresh flag tells the
 * result and error observers whether to replace or append and which animation to finish. Tapping
 * an item starts a two-step chain: startDoPaper returns study info, which is stored and used to
 * fetch that paper's collected question IDs, which then open ExerciseMainActivity. The sort order
 * is saved in UserSettingData, and changing it or receiving a "collect_exercise_change" event
 * reloads from the first page.
 */
package com.dallalor.zenratia.ui.collect

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseFragment
import com.dallalor.zenratia.data.PAGE_START
import com.dallalor.zenratia.data.UserSettingData
import com.dallalor.zenratia.entity.ExerciseCollectSubjectEntity
import com.dallalor.zenratia.entity.PaperStatusEntity
import com.dallalor.zenratia.entity.req.ReqStartPaperBean
import com.dallalor.zenratia.ui.exercise.main.ExerciseMainActivity
import com.dallalor.zenratia.ui.exercise.main.ExerciseMainParamBean
import com.dallalor.zenratia.viewmodel.PaperViewModel
import com.dallalor.zenratia.viewmodel.UserViewModel
import kotlinx.android.synthetic.main.fragment_collect_exercise_subject.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CollectExerciseSubjectFragment : AppBaseFragment() {
    private val userViewModel: UserViewModel by lazy { ViewModelProvider(this)[UserViewModel::class.java] }
    private val paperViewModel: PaperViewModel by lazy { ViewModelProvider(this)[PaperViewModel::class.java] }
    private lateinit var loadPageHolder: LoadPageHolder
    /**
     * Set before each request and read when the response arrives, so a response is handled as
     * whichever kind of request was started last.
     */
    private var isRefresh = true
    /**
     * 0 means no page has loaded yet. It becomes 1 after a non-empty refresh and grows by one
     * after each non-empty load-more, so the next load-more asks for currentPage+1.
     */
    private var currentPage = 0
    private var noMore = false
    private var sortType = "desc"
    lateinit var mAdapter: CollectExerciseSubjectAdapter
    var studyType = 8
    /**
     * Written by the startDoPaperLiveData observer before it requests the questions, so it is
     * already set when collectSubjectExLiveData delivers them.
     */
    var studyInfo: PaperStatusEntity.LastStudyInfo? = null

    override fun bindEvent() {
        super.bindEvent()
        tv_sort_type?.setOnClickListener(this)
        mAdapter.setOnItemClickListener(object : OnItemClickListener{
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                clickItem(mAdapter.getItem(position)!!)
            }
        })
        refresh_layout?.setOnRefreshListener {
            refreshData()
        }
        refresh_layout?.setOnLoadMoreListener {
            isRefresh = false
            // If no page has been counted yet, for example after a failed or empty first load,
            // load-more falls back to a full refresh so numbering starts at PAGE_START.
            if (currentPage > 0) {
                userViewModel.getCollectExerciseSubjects(sortType, currentPage+1)
            } else {
                refreshData()
            }
        }
        userViewModel.errorLiveData.observe(this, Observer {
            if ("getCollectExerciseSubjects" == it.type) {
                // The error page replaces the list only when nothing is shown; otherwise the
                // loaded items stay visible.
                if (mAdapter.data.isEmpty()) {
                    showEmptyOrError(loadPageHolder, it)
                } else {
                    loadPageHolder.loadState = LoadPageHolder.LoadState.SUCCESS
                }
                if (isRefresh) {
                    refresh_layout?.finishRefresh()
                } else {
                    refresh_layout?.finishLoadMore()
                }
            } else {
                // Errors from other requests, such as the question fetch that follows
                // startDoPaper, only close the progress dialog.
                dismissProgressDialog()
            }
        })
        userViewModel.collectExerciseSubjectsLiveData.observe(this, Observer {
            // A null payload clears the list on refresh but leaves it untouched on load-more;
            // either way an empty adapter shows the empty page.
            if (null == it?.data) {
                if (isRefresh) {
                    mAdapter.data = ArrayList()
                    mAdapter.notifyDataSetChanged()
                    refresh_layout?.finishRefresh()
                } else {
                    refresh_layout?.finishLoadMore()
                }
                if (mAdapter.data.isEmpty()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                }
                return@Observer
            }
            if (isRefresh) {
                mAdapter.data = it.data
            } else {
                mAdapter.addData(it.data)
            }
            // Only non-empty pages are counted, so after an empty load-more page the next attempt
            // requests the same page number again.
            if (isRefresh && it.data.isNotEmpty()) {
                currentPage = 1
            } else if (!isRefresh && it.data.isNotEmpty()) {
                currentPage++
            }
            if (mAdapter.data.isEmpty()) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                refresh_layout?.setEnableLoadMore(true)
            }
            // Compares the items loaded so far with the server total. With total 25, 20 loaded
            // items give false; a further 5 give 25 >= 25, which is true and stops load-more.
            noMore = mAdapter.data.size >= it.total
            refresh_layout?.finishRefresh()
            refresh_layout?.finishLoadMore()
            refresh_layout?.setNoMoreData(noMore)
            mAdapter.notifyDataSetChanged()
        })
        userViewModel.collectSubjectExLiveData.observe(this, Observer {
            dismissProgressDialog()
            // The exercise screen opens only when at least one question ID came back; otherwise a
            // toast is shown.
            if (null != it && !it.questionIDs.isNullOrEmpty()) {
                val paramBean = ExerciseMainParamBean()
                paramBean.exerciseIDs = it.questionIDs
                paramBean.doType = 0
                paramBean.serviceType = 5
                paramBean.studyType = studyType.toString()
                paramBean.subjectName = studyInfo?.paperName
                paramBean.paperFlowID = "${studyInfo?.ID}"
                paramBean.flowContentType = "10"
                paramBean.flowContentID = studyInfo?.paperID

                ExerciseMainActivity.start(activity, paramBean)
            } else {
                ToastUtil.showToastShort("没有试题")
            }
        })
        paperViewModel.errorLiveData.observe(this, Observer {
            if ("startDoPaper" == it.type) {
                dismissProgressDialog()
            }
        })
        paperViewModel.startDoPaperLiveData.observe(this, Observer {
            // 下一步，获取这个收藏的题目列表
            studyInfo = it
            // Passes the current sortType so the questions come back in the same order as the
            // list.
            userViewModel.getCollectExerciseBySubject(it.paperID, sortType)
        })
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (com.zenratia.A6072114656807.R.id.tv_sort_type == v?.id) {
            switchSortType()
        }
    }

    fun clickItem(item: ExerciseCollectSubjectEntity) {
        // When offline, no request is sent and no dialog is shown, only a toast.
        if (NetworkUtil.isNetworkAvailable()) {
            showProgressDialog()
            val paperBean = ReqStartPaperBean()
            paperBean.paperID = item.ID
            paperBean.paperName = item.name
            paperBean.studyType = studyType
            paperViewModel.startDoPaper(paperBean)
        } else {
            ToastUtil.showNetUnAvailableToast()
        }
    }

    /**
     * loadPageHolder is lateinit and refreshData uses it, so this must run before the first
     * refresh.
     */
    override fun initView() {
        super.initView()
        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setBackgroundClickEnable(true)
    }

    /**
     * mAdapter is lateinit and first assigned here, so this must run before bindEvent registers
     * the item click listener.
     */
    override fun initData() {
        super.initData()
        sortType = UserSettingData.getInstance().collectExerciseSort
        // Any stored value other than "desc" gets the ascending label, matching switchSortType,
        // which turns such a value into "desc".
        if ("desc" == sortType) {
            tv_sort_type.text = "新收藏的题目在前"
        } else {
            tv_sort_type.text = "新收藏的题目在后"
        }
        mAdapter = CollectExerciseSubjectAdapter()
        recycler_view.adapter = mAdapter
        refreshData()
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_collect_exercise_subject
    }

    override fun refreshData() {
        isRefresh = true
        noMore = false
        loadPageHolder.loadState = LoadPageHolder.LoadState.LOADING
        // currentPage is not reset here; it becomes 1 only when this first page returns non-empty.
        userViewModel.getCollectExerciseSubjects(sortType, PAGE_START)
    }

    /**
     * Saves the new order before reloading, so the next initData restores it.
     */
    private fun switchSortType() {
        if ("desc" == sortType) {
            sortType = "asc"
            tv_sort_type.text = "新收藏的题目在后"
        } else {
            sortType = "desc"
            tv_sort_type.text = "新收藏的题目在前"
        }
        UserSettingData.getInstance().collectExerciseSort = sortType
        refreshData()
    }

    /**
     * Delivered on the main thread, so refreshData can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        if ("collect_exercise_change" == event.key) {
            refreshData()
        }
    }
}
