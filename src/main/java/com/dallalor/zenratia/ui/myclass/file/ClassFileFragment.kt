/*
 * Shows one class's files as a paged, pull-to-refresh list, with a breadcrumb row of folders above
 * it. The host passes a class to setClassInfoData, which resets to the root folder "0" and seeds
 * the breadcrumb. refreshData then asks the activity-scoped ClassWorkViewModel for page 1 of
 * folderID, and load-more asks for the next page. Both results come back through the view model's
 * LiveData observers, which use isRefresh to decide whether to replace or append datas and which
 * spinner to finish. Opening a folder item pushes it onto the breadcrumb and reloads, and tapping
 * a breadcrumb entry pops back to that entry.
 */
package com.dallalor.zenratia.ui.myclass.file

import android.content.Context
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.base.AppBaseFragment
import com.dallalor.zenratia.bean.DataBean
import com.dallalor.zenratia.entity.ClassDetailInfo
import com.dallalor.zenratia.entity.CloudFileInfo
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.ClassWorkViewModel
import kotlinx.android.synthetic.main.fragment_class_file.*

class ClassFileFragment : AppBaseFragment() {

    var classInfo: ClassDetailInfo? = null
    // Last page that returned items. While it is 0, load-more falls back to a full refresh instead
    // of asking for page 2.
    private var currentPage = 0
    // Folder currently listed. "0" is the class root that setClassInfoData resets to.
    var folderID: String = "0"
    val datas: ArrayList<CloudFileInfo> = arrayListOf()
    val adapter: ClassFileAdapter = ClassFileAdapter()
    // Set by refreshData and cleared by load-more. The observers read it to choose between
    // replacing and appending datas, and between finishRefresh and finishLoadMore.
    private var isRefresh = true
    // Breadcrumb stack bound to rv_folder. Navigation keeps its last entry equal to the folder
    // being listed.
    val folderDatas = arrayListOf<DataBean>()
    private lateinit var loadPageHolder: LoadPageHolder
    private var noMore = false
    private val classWorkViewModel by lazy {
        // Scoped to the host activity, so other users of ClassWorkViewModel in that activity share
        // the same LiveData.
        ViewModelProvider(activity as BaseActivity).get(ClassWorkViewModel::class.java)
    }

    override fun getLayoutResId(): Int {
        return com.dallalor.zenratia.R.layout.fragment_class_file
    }

    override fun initData() {
        super.initData()
        // Must exist before refreshData runs, because refreshData sets its state.
        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setBackgroundClickEnable(true)
        // The adapter holds the same list instance, so changes to datas only need a notify.
        adapter.data = datas
        recycler_view.adapter = adapter
        val divider = resources.getDimensionPixelSize(com.dallalor.zenratia.R.dimen.divider)
        val dividerItemDecoration = RecyclerViewItemDecoration.Builder(activity as Context)
                .color(0)
                .thickness(divider)
                .firstLineVisible(true)
                .lastLineVisible(false)
                .create()
        recycler_view.addItemDecoration(dividerItemDecoration)
        val folderAdapter = ClassFolderNavAdapter()
        folderAdapter.data = folderDatas
        rv_folder.adapter = folderAdapter
        rv_folder.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        folderAdapter.setOnItemClickListener { _, _, position ->
            clickFolder(position)
        }

        // Load-more stays off until a result with items turns it on.
        refresh_layout.setEnableLoadMore(false)
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        refresh_layout.setOnRefreshListener {
            if (!NetworkUtil.isNetworkAvailable() || classInfo?.classID.isNullOrEmpty()) {
                delayFinishRefresh(refresh_layout)
                return@setOnRefreshListener
            }
            refreshData()
        }
        refresh_layout.setOnLoadMoreListener {
            isRefresh = false
            // For example, after pages 1 and 2 have loaded, currentPage is 2 and page 3 is
            // requested.
            if (currentPage > 0)
                classWorkViewModel.getClassFiles(currentPage + 1, classInfo!!.classID!!, folderID)
            else
                refreshData()
        }
        adapter.setOnItemClickListener { _, _, position ->
            clickFile(position)
        }
        classWorkViewModel.apply {
            // The view model is shared, so only errors tagged with this request's type are handled
            // here.
            errorLiveData.observe(this@ClassFileFragment, Observer {
                if ("getClassFiles" == it.type) {
                    if (isRefresh)
                        refresh_layout.finishRefresh()
                    else
                        refresh_layout.finishLoadMore()
                    if (datas.isEmpty())
                        showEmptyOrError(loadPageHolder, it)
                    else
                        loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                }
            })
            classFilesLiveData.observe(this@ClassFileFragment, Observer {
                // When data is null, a refresh empties the list and a load-more only stops its
                // spinner.
                if (it?.data == null) {
                    if (isRefresh) {
                        datas.clear()
                        adapter.notifyDataSetChanged()
                        refresh_layout.finishRefresh()
                    } else {
                        refresh_layout.finishLoadMore()
                    }
                    if (datas.isEmpty())
                        loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                    return@Observer
                }
                // The breadcrumb row is revealed the first time the root returns data.
                if ("0" == folderID)
                    rv_folder.visibility = View.VISIBLE
                if (isRefresh)
                    datas.clear()
                datas.addAll(it.data)

                refresh_layout.finishRefresh()
                // A refresh resets to page 1, but only when items came back. An append advances
                // only on a non-empty page, so an empty page is asked for again next time.
                if (isRefresh) {
                    if (it.data.isNotEmpty())
                        currentPage = 1
                } else {
                    if (it.data.isNotEmpty())
                        currentPage++
                }
                if (datas.isEmpty())
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                else {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                    refresh_layout.setEnableLoadMore(true)
                }
                // Compares loaded items with the server total. For example, 20 loaded of 20 means
                // no more; 20 of 35 keeps load-more active.
                noMore = datas.size >= it.total
                if (noMore)
                    refresh_layout.finishLoadMoreWithNoMoreData()
                else
                    refresh_layout.finishLoadMore()
                refresh_layout.setNoMoreData(noMore)
                AppUtil.notifyDataSetChanged(recycler_view)
            })
        }
    }

    private fun clickFolder(position: Int) {
        if (NetworkUtil.isNetworkAvailable()) {
            // Drop every navigation entry after the clicked one
            if (position + 1 <= folderDatas.size - 1) {
                // Removes entries from the end backwards so the remaining indices stay valid. For
                // example, [root, A, B, C] with position 1 becomes [root, A].
                var i = folderDatas.size - 1
                while (i >= position + 1) {
                    folderDatas.removeAt(i)
                    i--
                }
            }
            val lastData = folderDatas.last()
            // Tapping the entry already shown does nothing.
            if (folderID != lastData.ID) {
                folderID = lastData.ID
                AppUtil.notifyDataSetChanged(rv_folder)
                datas.clear()
                adapter.notifyDataSetChanged()
                refreshData()
            }
        } else
            ToastUtil.showNetUnAvailableToast()
    }

    private fun clickFile(index: Int) {
        // Ignores a click whose index no longer fits the current list.
        if (index >= datas.size)
            return
        val cloudFileInfo = datas[index]
        if (NetworkUtil.isNetworkAvailable()) {
            // Types are matched in lower case, and a folder is recognised by either of its two
            // labels.
            when (cloudFileInfo.fileType?.toLowerCase()) {
                "folder", "文件夹" -> {
                    // Entering the current folder, the root, or an item with no ID would break the
                    // breadcrumb, so these show an error toast instead.
                    if (folderID == cloudFileInfo.ID || "0" == cloudFileInfo.ID || cloudFileInfo.ID.isNullOrEmpty()) {
                        ToastUtil.showToastShort("数据异常")
                        return
                    }
                    folderID = cloudFileInfo.ID
                    datas.clear()
                    adapter.notifyDataSetChanged()
                    val dataBean = DataBean()
                    dataBean.ID = cloudFileInfo.ID
                    dataBean.name = cloudFileInfo.fileName
                    folderDatas.add(dataBean)
                    AppUtil.notifyDataSetChanged(rv_folder)
                    refreshData()
                    return
                }
                "jpg", "png", "jpeg", "pjpeg" -> {
                    // The image viewer gets a one-item list and opens at index 0.
                    val images: ArrayList<String> = arrayListOf()
                    images.add(cloudFileInfo.fileUrl)
                    CloudImageActivity.showActivity(activity as Context, images, 0, true)
                    return
                }
                "pdf" -> {
                    ClassPdfFileActivity.start(activity as Context, cloudFileInfo.fileUrl, cloudFileInfo.fileName)
                    return
                }
            }
            // Any type not handled above falls through to a dialog that offers a browser download
            // or copying the file URL.
            val items = arrayListOf(
                    "下载到手机",
                    "复制下载地址")
            IDialog.getInstance().showItemDialog(activity as Context, null, items, null) { position ->
                when (position) {
                    0 -> AppUtil.downloadFileByBrowser(activity as Context, cloudFileInfo.fileUrl)
                    1 -> AppUtil.copyText(activity as Context, cloudFileInfo.fileUrl, "文件链接")
                }
            }
        } else
            ToastUtil.showNetUnAvailableToast()
    }

    fun setClassInfoData(classDetailInfo: ClassDetailInfo?) {
        // The same class keeps its state. A different one, including null, resets to the root with
        // a single breadcrumb entry.
        if (classInfo != classDetailInfo) {
            classInfo = classDetailInfo
            folderID = "0"
            folderDatas.clear()
            datas.clear()
            val folderBean = DataBean()
            folderBean.ID = "0"
            folderBean.name = "班级文件"
            folderDatas.add(folderBean)
            // Before the view exists, only the state is reset, and the later initData call
            // performs the load.
            if (view == null)
                return
            refreshData()
        }
    }

    override fun refreshData() {
        super.refreshData()
        val classID = classInfo?.classID
        // Without a class ID no request is made and the page state is left as it was.
        if (classID == null || classID.isEmpty())
            return
        isRefresh = true
        noMore = false
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        // Always requests page 1. The observer sets currentPage once the result arrives.
        classWorkViewModel.getClassFiles(1, classID, folderID)
    }

}
