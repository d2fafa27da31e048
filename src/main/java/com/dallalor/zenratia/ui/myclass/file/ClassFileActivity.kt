/*
 * Lists a class's cloud files one page at a time inside a folder tree, with a horizontal
 * breadcrumb bar above the list. start passes the class ID as the "arg" extra. initData reads that
 * ID, seeds the breadcrumb with the root folder "0" and calls refreshData, which requests page 1
 * of the current folderID. The view model's LiveData observers set up in bindEvent then replace or
 * extend datas according to isRefresh and advance currentPage. Opening a folder pushes an entry
 * onto folderDatas, while a breadcrumb tap or the back key pops entries, and every folder change
 * clears the list and reloads page 1.
 */
package com.dallalor.zenratia.ui.myclass.file

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.DataBean
import com.dallalor.zenratia.entity.CloudFileInfo
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.ClassWorkViewModel
import com.dallalor.core.dialog.IDialog
import kotlinx.android.synthetic.main.activity_class_file.*

/**
 * 班级文件
 **/
class ClassFileActivity : AppBaseActivity() {

    private val classWorkViewModel: ClassWorkViewModel by lazy {
        ViewModelProvider(this).get(ClassWorkViewModel::class.java)
    }
    private lateinit var loadPageHolder: LoadPageHolder
    // Read from the "arg" extra in initData, and the !! throws if the activity was started without
    // it, so launch through start.
    lateinit var classID: String
    // "0" marks the root, matching the first breadcrumb entry, and onBackPressed and the
    // breadcrumb visibility check both compare against it.
    var folderID: String = "0"
    // Last page that returned items; 0 means nothing has loaded yet, which makes load-more fall
    // back to a full refresh.
    private var currentPage = 0
    private var noMore = false
    // Decides whether a response replaces datas or is appended to it, and which refresh_layout
    // finish call is made; refreshData sets it true and load-more sets it false.
    private var isRefresh = true
    // The adapter is given this same list in initData, so clearing or filling datas and then
    // notifying redraws the rows.
    val datas: ArrayList<CloudFileInfo> = ArrayList()
    val adapter = ClassFileAdapter()
    // Breadcrumb path from the root to the open folder; its last entry always holds the current
    // folderID.
    val folderDatas: ArrayList<DataBean> = ArrayList()
    companion object {
        fun start(context: Context, classID: String) {
            val starter = Intent(context, ClassFileActivity::class.java)
            starter.putExtra("arg", classID)
            context.startActivity(starter)
        }
    }
    override fun initData() {
        super.initData()
        classID = intent.getStringExtra("arg")!!

        loadPageHolder = LoadPageHolder(findViewById<FrameLayout>(R.id.fl_container))
        adapter.data = datas
        recycler_view.adapter = adapter

        // A pixel size used as the thickness of a transparent gap between rows, despite the
        // variable name.
        val drawableId = resources.getDimensionPixelSize(R.dimen.divider)
        val mItemDecoration = RecyclerViewItemDecoration.Builder(mThis)
            .color(Color.TRANSPARENT)
            .thickness(drawableId)
            .firstLineVisible(true)
            .lastLineVisible(false)
            .create()

        recycler_view.addItemDecoration(mItemDecoration)


        // The root entry sits at index 0 and is never removed: clickFolder only removes entries
        // above the tapped one, and onBackPressed pops only when away from the root.
        folderDatas.add(DataBean().apply {
            ID = "0"
            name = "班级文件"
        })
        val adapterFolder = ClassFolderNavAdapter()
        adapterFolder.data = folderDatas
        rv_folder.adapter = adapterFolder
        rv_folder.layoutManager = LinearLayoutManager(mThis, RecyclerView.HORIZONTAL, false)
        adapterFolder.setOnItemClickListener { _, _, position ->
            clickFolder(position)
        }
        refreshData()
    }




    override fun bindEvent() {
        super.bindEvent()

        titlebar.tv_back.setOnClickListener {
            finish()
        }
        refresh_layout.setOnRefreshListener {
            refreshData()
        }
        refresh_layout.setOnLoadMoreListener {
            isRefresh = false
            // Requests the page after the last loaded one, so with currentPage 2 it asks for page
            // 3; with nothing loaded it does a full refresh, which sets isRefresh back to true.
            if (currentPage > 0){
                classWorkViewModel.getClassFiles(currentPage+1,classID,folderID)
            }else{
                refreshData()
            }
        }

        adapter.setOnItemClickListener { _, _, position ->
            clickFile(position)
        }

        // 各种异常监听
        classWorkViewModel.errorLiveData.observe(this@ClassFileActivity) {
            // Only failures of this request stop the refresh spinner, and the error or empty page
            // is shown only when no rows are listed, so rows that are already loaded stay visible.
            if ("getClassFiles" == it.type) {
                if (isRefresh) {
                    refresh_layout.finishRefresh()
                } else {
                    refresh_layout.finishLoadMore()
                }
                if (datas.isEmpty()){
                    showEmptyOrError(loadPageHolder,it)
                }else{
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                }
            }
        }

        // 数据监听
        classWorkViewModel.classFilesLiveData.observe(this@ClassFileActivity) {
            // A null payload clears the list only on refresh; on load-more the rows already shown
            // are kept.
            if (it?.data == null) {
                if (isRefresh) {
                    datas.clear()
                    adapter.notifyDataSetChanged()
                    refresh_layout.finishRefresh()
                } else {
                    refresh_layout.finishLoadMore()
                }
                // 空页面显示
                if (datas.isEmpty()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                }
                return@observe
            }
            // The breadcrumb bar is shown after the first root load that returns data, and this
            // code never hides it again.
            if (folderID == "0"){
                rv_folder.visibility = View.VISIBLE
            }
            if (isRefresh) {
                datas.clear()
            }
            datas.addAll(it.data)
            refresh_layout.finishRefresh()
            if (isRefresh) {
                // Example: a refresh with items sets currentPage to 1; a later load-more with 10
                // items moves it from 3 to 4, and an empty page leaves it at 3.
                currentPage = if (it.data.isNotEmpty()){1}else{currentPage}
            } else {
                currentPage = if (it.data.isNotEmpty()){currentPage+1}else{currentPage}
            }
            if (datas.isEmpty()) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                refresh_layout.setEnableLoadMore(true)
            }
            // With total 25 and pages of 10, 10 and 5, datas reaches 25, so no further pages are
            // requested.
            noMore = datas.size >= it.total
            LogUtil.writeDebug("noMore:$noMore")
            if (noMore) {
                refresh_layout.finishLoadMoreWithNoMoreData()
            } else {
                refresh_layout.finishLoadMore()
            }
            refresh_layout.setNoMoreData(noMore)
            AppUtil.notifyDataSetChanged(recycler_view)
        }


    }

    // 导航文件夹路径
    private fun clickFolder(position: Int){
        if (NetworkUtil.isNetworkAvailable()) {
            // 把position之后的数据先移除
            for (i in (folderDatas.size-1) downTo (position+1)){
                folderDatas.removeAt(i)
            }
            val folderInfo = folderDatas.last()
            // Tapping the folder that is already open removes nothing and triggers no reload.
            if (folderID != folderInfo.ID!!){
                folderID = folderInfo.ID!!
                AppUtil.notifyDataSetChanged(rv_folder)
                datas.clear()
                adapter.notifyDataSetChanged()
                refreshData()
            }
        }else{
            ToastUtil.showNetUnAvailableToast()
        }

    }

    private fun clickFile(index: Int) {
        // Guards against a stale position after datas has been cleared.
        if (index >= datas.size) {
            return
        }
        val info = datas[index]

        if (NetworkUtil.isNetworkAvailable()) {
            // fileType is lowercased before matching, and a null fileType matches no case and
            // falls to else.
            when(info.fileType?.toLowerCase()){
                "folder","文件夹" -> {
                    // Refuses the folder already open and the root ID; a null or empty ID also
                    // passes this check and is caught on the next line.
                    if (folderID != info.ID && info.ID != "0"){
                        if (info.ID.isNullOrEmpty()){
                            ToastUtil.showToastShort("数据异常")
                            return
                        }
                        folderID = info.ID!!
                        datas.clear()
                        adapter.notifyDataSetChanged()
                        folderDatas.add(DataBean().apply {
                            ID = info.ID
                            name = info.fileName
                        })
                        AppUtil.notifyDataSetChanged(rv_folder)
                        refreshData()
                    }else{
                        ToastUtil.showToastShort("数据异常")
                    }

                }
                "jpg","png","jpeg" -> {
                    CloudImageActivity.showActivity(
                        mThis,
                        arrayListOf(info.fileUrl),
                        0,
                        true
                    )

                }
                "pdf" -> {
                    ClassPdfFileActivity.start(mThis,info.fileUrl,info.fileName)
                }
                else -> {
                    // Other types offer a choice: position 0 downloads through the browser and
                    // position 1 copies fileUrl.
                    val list = arrayListOf(
                        "下载到手机",
                        "复制下载地址"
                    )
                    IDialog.getInstance()
                        .showItemDialog(mThis, null, list, null) { position ->
                            when (position) {
                                0 -> {
                                    AppUtil.downloadFileByBrowser(mThis, info.fileUrl)
                                }
                                1 -> {
                                    AppUtil.copyText(mThis, info.fileUrl, "文件链接")
                                }
                            }

                        }
                }

            }
        }else{
            ToastUtil.showNetUnAvailableToast()
        }

    }


    // Resets the paging flags and shows the loading state; currentPage changes only when the
    // response arrives.
    override fun refreshData() {
        super.refreshData()
        isRefresh = true
        noMore = false
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)

        classWorkViewModel.getClassFiles(1,classID,folderID)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_class_file
    }

    // 点击手机返回按钮
    override fun onBackPressed() {
        // At the root the key leaves the screen. Otherwise it pops one level: with the path [root,
        // A, B], B is removed, folderID becomes A's ID, and A's first page reloads.
        if (folderID == "0"){
            super.onBackPressed()
        }else{
            folderDatas.removeAt(folderDatas.lastIndex)
            val folderInfo = folderDatas.last()
            folderID = folderInfo.ID!!
            AppUtil.notifyDataSetChanged(rv_folder)
            datas.clear()
            adapter.notifyDataSetChanged()
            refreshData()
        }

    }
}
