/*
 * Searches live courses by keyword and sends each result to its live room, its course pages, its
 * chat records or its playback. A search, started from the keyboard action or the search button,
 * fills the shared reqBean and asks StudyViewModel for the list. Results and errors come back
 * through its LiveData observers, which replace the adapter data and switch loadPageHolder between
 * loading, empty, error and success. Playback for a finished live is fetched on demand: the button
 * shows a progress dialog and requests the list, and the playback observer dismisses the dialog
 * and then plays or offers a choice. bindEvent uses the adapter and holder built in initData, so
 * initData has to run first.
 */
package com.dallalor.zenratia.ui.study.live

import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.dallalor.core.util.KeyBoardUtil
import com.dallalor.core.util.SystemUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.LoadPageHolder.LoadState
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.ClassLiveBean
import com.dallalor.zenratia.bean.RequestClassLiveBean
import com.dallalor.zenratia.bean.StudyBean
import com.dallalor.zenratia.bean.StudyItemBean
import com.dallalor.zenratia.entity.LivePlaybackBean
import com.dallalor.zenratia.ui.live.LiveParamInfo
import com.dallalor.zenratia.ui.live.record.LiveChatListActivity
import com.dallalor.zenratia.ui.product.detail.ProductDetailActivity
import com.dallalor.zenratia.ui.study.ProdStudyInfo
import com.dallalor.zenratia.ui.study.catalog.StudyCatalogActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.StudyViewModel
import kotlinx.android.synthetic.main.activity_class_live_search.*

/**
 * 直播课程搜索
 */
class LiveCourseSearchActivity : AppBaseActivity() {

    private val studyViewModel: StudyViewModel by lazy { ViewModelProvider(this).get(StudyViewModel::class.java) }
    private lateinit var loadPageHolder: LoadPageHolder
    lateinit var adapter: LiveCourseAdapter
    // Request state shared by initData and refreshData; the keyword and page are overwritten on
    // every search.
    val reqBean= RequestClassLiveBean()
    override fun getLayoutResId(): Int {
        return R.layout.activity_class_live_search
    }

    override fun initData() {
        super.initData()
        // The search asks for page 1 with up to 50 items and no state filter.
        reqBean.page = 1
        reqBean.size = 50
        reqBean.state = null
        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setBackgroundClickEnable(false)
        adapter = LiveCourseAdapter(this, true)
        recycler_view.adapter = adapter
    }

    override fun bindEvent() {
        super.bindEvent()
        adapter.setOnItemClickListener { adapter, view, position ->
            clickItem(this.adapter.getItem(position))
        }
        adapter.setOnItemChildClickListener { adapter, view, position ->
            clickItemChild(this.adapter.getItem(position), view)
        }
        // The child click listener fires only for these registered view ids, so a new clickable
        // view in the row must be added here.
        adapter.addChildClickViewIds(R.id.tv_course_name, R.id.iv_refresh, R.id.tv_chat_number,R.id.tv_live_btn)
        et_input.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                refreshData()
            }
            // Returning false leaves the editor's default handling of the action in place.
            false
        }

        tv_search.setOnClickListener(this)
        iv_back.setOnClickListener(this)
        studyViewModel.livesLiveData.observe(this, Observer { data ->
            val datas = data?.data
            // A null or empty result clears the current list and shows the empty page.
            if (datas == null || datas.isEmpty()) {
                adapter.data = mutableListOf()
                adapter.notifyDataSetChanged()
                loadPageHolder.setLoadState(LoadState.EMPTY)
            } else {
                adapter.data = datas
                // This branch is reached only with a non-empty list, so in practice it ends in
                // SUCCESS.
                if (adapter.data.isEmpty()) {
                    loadPageHolder.setLoadState(LoadState.EMPTY)
                } else {
                    loadPageHolder.setLoadState(LoadState.SUCCESS)
                }
                adapter.notifyDataSetChanged()
            }
        })
        studyViewModel.errorLiveData.observe(this, Observer { errorBean ->
            val reqType = errorBean.type
            when (reqType) {
                "getLiveList" -> {
                    // A list error keeps rows that are already shown and marks the page as loaded;
                    // it shows the empty or error page only when nothing is listed.
                    val empty = adapter.data.isEmpty()
                    if(empty){
                        showEmptyOrError(loadPageHolder, errorBean)
                    } else {
                        loadPageHolder.setLoadState(LoadState.SUCCESS)
                    }
                }
                "getLivePlaybackList"-> {
                    // Closes the progress dialog opened before the playback request at the
                    // tv_live_btn handler.
                    dismissProgressDialog()
                }

            }
        })
        //播放列表,展示或播放
        studyViewModel.livePlaybackLiveData.observe(this, Observer { liveBean ->
           dismissProgressDialog()
           // The bean sent back here carries the loaded playbackList.
           showDialogOrPlay(liveBean)
        })
    }
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_search -> {
                refreshData()
            }
            R.id.iv_back -> {
                finish()
            }
        }
    }

    override fun refreshData() {
        super.refreshData()
        val inputKey = et_input.text.toString().trim()
        // Input with emoji is rejected before the request state changes.
        if(SystemUtil.containsEmoji(inputKey, "含有非法字符")){
            return
        }
        reqBean.keyWord= inputKey
        // A blank keyword sends no request and leaves the current list and load state as they are.
        if (reqBean.keyWord.isNotEmpty()) {
            loadPageHolder.setLoadState(LoadState.LOADING)
            reqBean.page= 1
            studyViewModel.getLiveList(reqBean)
            KeyBoardUtil.hideKeyBoard(mThis)
        }
    }

    fun clickItem(item: ClassLiveBean){
        // Tapping a row opens the room only when liveStatus is 1; rows with other statuses do
        // nothing.
        if(item.liveStatus==1){
            gotoLive(item)
        }
    }

    fun clickItemChild(item: ClassLiveBean,view: View) {
        when (view.id) {
            R.id.tv_course_name -> { //课程
                val prodID = item.prodID
                // Without a prodID nothing opens. With a spec ID the catalog opens, otherwise the
                // product detail.
                if (prodID != null && prodID.isNotEmpty()) {
                    val prodSpecsID = item.prodSpecsID
                    if (prodSpecsID != null && prodSpecsID.isNotEmpty()) {
                        val info= ProdStudyInfo()
                        info.prodID=item.prodID
                        info.specID= item.prodSpecsID
                        StudyCatalogActivity.start(mThis, false, info)
                    } else {
                        ProductDetailActivity.start(mThis, item.prodID,item.prodSpecsID)
                    }
                }
            }
            R.id.iv_refresh -> {
                studyViewModel.refreshLiveCustomer(this,item.liveID)
            }
            R.id.tv_chat_number -> {//互动
                // The chat list opens only when there has been at least one interaction.
                if(item.interactionTotal>0) {
                    LiveChatListActivity.start(
                        this,
                        item.liveID,
                        item.liveName,
                        item.prodID,
                        item.prodSpecsID,
                        item.prodName
                    )
                }
            }
            R.id.tv_live_btn -> { //去上课或回放
                when (item.liveStatus) {
                    1 -> {
                        gotoLive(item)
                    }
                    3 ->{
                        if(item.liveVideoBackNum>0){
                            val playbackList = item.playbackList
                            // When the list is not loaded yet, it is requested, and the
                            // livePlaybackLiveData observer finishes the flow.
                            if(playbackList.isNullOrEmpty()){
                                showProgressDialog()
                                studyViewModel.getLivePlaybackList(item)
                            }else{
                                showDialogOrPlay(item)
                            }
                        }
                    }
                }
            }
        }
    }

    //播放列表
    private fun showPlaybackDialog(liveBean: ClassLiveBean) {
        LivePlaybackDialog(mThis,liveBean.playbackList){
            val playBackBean= liveBean.playbackList[it]
            gotoPlayback(liveBean,playBackBean)
        }.show()
    }

    fun showDialogOrPlay(liveBean: ClassLiveBean) {
        val playbackList = liveBean.playbackList
        // A null or empty list does nothing. One entry plays at once, and two or more open a
        // picker.
        if(!playbackList.isNullOrEmpty()){
            if(liveBean.playbackList.size > 1) {
                showPlaybackDialog(liveBean)
            }else{
                val playBackBean= liveBean.playbackList[0]
                gotoPlayback(liveBean,playBackBean)
            }
        }
    }

    //回放
    fun gotoPlayback(liveBean: ClassLiveBean,playBackBean: LivePlaybackBean) {
        // Copies the course IDs onto the playback bean, because gotoPolyvPlayback reads them from
        // it.
        playBackBean.prodSpecsID=liveBean.prodSpecsID
        playBackBean.prodBasicID=liveBean.prodID
        // If gotoPolyvPlayback cannot parse the target ID, it falls back to the general study
        // screen with this video as the last study record.
        if(!gotoPolyvPlayback(playBackBean)) {
            val studyBean = StudyBean()
            studyBean.prodID = liveBean.prodID
            studyBean.prodDetailID = liveBean.prodSpecsID
            val itemBean = StudyItemBean()
            itemBean.contentType = "6"
            itemBean.prodContentID = playBackBean.videoID
            itemBean.videoID = playBackBean.videotargetID
            itemBean.prodContentName = playBackBean.videoName
            studyBean.lastStudyRecord = itemBean
            AppUtil.gotoStudy(mThis, studyBean, itemBean)
        }
    }


    fun gotoPolyvPlayback(item: LivePlaybackBean):Boolean{
        // This is called before the ID check, so it happens even when false is returned.
        AppUtil.finishPicInPic()
        val videotargetID = item.videotargetID
        if (videotargetID != null && videotargetID.contains("-")) {
            // The last two dash-separated parts are passed on. For example, "a-b-c" gives "b" and
            // "c", and "x-y" gives "x" and "y".
            val trimList = item.videotargetID.trim().split("-")
            if (trimList.isNotEmpty() && trimList.size > 1) {
                val size = trimList.size
                AppUtil.gotoPolyvLiveback(
                    mThis,
                    trimList.get(size - 2),
                    trimList.get(size - 1),
                    null,
                    item.videoID.toString(),
                    item.prodBasicID,
                    item.prodSpecsID,
                    item.problemStatus,
                    item.videoName
                )
                // true tells gotoPlayback that the playback started, so it skips the fallback.
                return true
            }
        }
        return false
    }

    fun gotoLive(item: ClassLiveBean){
        val liveInfo = LiveParamInfo()
        liveInfo.prodID = item.prodID
        liveInfo.specID = item.prodSpecsID
        liveInfo.liveID = item.liveID
        liveInfo.liveName = item.liveName
        liveInfo.channelID = item.channelID
        AppUtil.startLiveRoom(mThis, liveInfo)
    }

}
