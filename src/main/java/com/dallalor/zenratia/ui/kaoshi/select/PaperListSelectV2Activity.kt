/*
 * Shows a refreshable list of exam papers for one examination and lets the user pick papers,
 * either several up to a cap or a single replacement paper when a paper keyword is passed in.
 * start packs the examination id, cap and optional keyword into intent extras, which initData
 * reads back before wiring the adapter and calling refreshData. The view model's paper live data
 * refills datas and clears selectArr. Taps toggle the beans' checked flags and mirror the chosen
 * paper keywords into selectArr. The title bar button submits selectArr through the view model,
 * and a main-thread event keyed "select_kaoshi_paper" closes the screen.
 */
package com.dallalor.zenratia.ui.kaoshi.select

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.dallalor.core.data.EventEntity
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.KaoShiPaperBean
import com.dallalor.zenratia.viewmodel.KaoShiViewModel

import kotlinx.android.synthetic.main.activity_recycler_view.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/*
* 选择试卷
* */
class PaperListSelectV2Activity : AppBaseActivity() {


    private lateinit var loadPageHolder: LoadPageHolder
    private val kaoShiViewModel by lazy { ViewModelProvider(this).get(KaoShiViewModel::class.java) }
    lateinit var examinationID: String
    /**
     * The adapter is given this same list in initData, so clearing or adding here and then calling
     * notifyDataSetChanged updates the screen without handing the adapter a new list.
     */
    val datas = ArrayList<KaoShiPaperBean>()
    /**
     * Paper keywords of the checked items, in tap order; its size is checked against maxNum, and
     * in replace mode it holds at most one entry.
     */
    val selectArr= ArrayList<String>()

    lateinit var mAdapter: KaoShiPaperSelectAdapter
    lateinit var tv_right: TextView
    var maxNum=0//选择最大数
    var paperKeyword:String?=null//传入该keyword表示是“替换试卷”功能

    override fun getLayoutResId(): Int {
       return R.layout.activity_recycler_view
    }

    override fun initView() {
        super.initView()

        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setBackgroundClickEnable(true)

        tv_right = titlebar.tv_right
        tv_right.text="完成"
    }

    override fun initData() {
        super.initData()
        // The "arg" extra is required; the !! throws if it is missing.
        examinationID =intent.getStringExtra("arg")!!
        maxNum=intent.getIntExtra("arg1",0)
        // A missing, zero or negative "arg1" is raised to 1, so starting with maxNum 0 still
        // allows one pick.
        if (maxNum<1){
            maxNum=1
        }
        paperKeyword=intent.getStringExtra("arg2")
        if (!paperKeyword.isNullOrEmpty()){
            titlebar.setTitle("替换试卷")
        }else{
            titlebar.setTitle("选择试卷")
        }
        mAdapter = KaoShiPaperSelectAdapter()
        mAdapter.data = datas
        val verticalMargin = resources.getDimensionPixelSize(R.dimen.vertical_margin)
        val decoration = RecyclerViewItemDecoration.Builder(mThis)
            .color(Color.TRANSPARENT)
            .thickness(verticalMargin)
            .firstLineVisible(true)
            .lastLineVisible(true)
            .create()
        recycler_view.setBackgroundResource(R.color.background_gray)
        recycler_view.addItemDecoration(decoration)
        recycler_view.adapter= mAdapter
        refresh_layout.setEnableLoadMore(false)

        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()

        refresh_layout.setOnRefreshListener {
            refreshData()
        }
        // position can index datas directly because the adapter shows this same list.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            clickItem(datas[position])
        }
        tv_right.setOnClickListener {
            if (selectArr.isNotEmpty()) {
                // Replace mode sends only the first keyword, which clickItem keeps as the sole
                // entry in this mode.
                if (!paperKeyword.isNullOrEmpty()){
                    kaoShiViewModel.changeKaoShiPaperV2(examinationID, paperKeyword!!, selectArr[0])
                }else{
                    kaoShiViewModel.selectKaoShiPaperV2(examinationID, selectArr)
                }
            }else{
                ToastUtil.showToastShort("请选择试卷")
            }
        }
        // The error page is shown and the button hidden only when nothing is loaded, so a failed
        // refresh keeps a list already on screen. The progress dialog is dismissed only for errors
        // of type "selectKaoShiPaper".
        kaoShiViewModel.errorLiveData.observe(this) {
            refresh_layout.finishRefresh()
            if (datas.isEmpty()) {
                showEmptyOrError(loadPageHolder, it)
                tv_right.visibility=View.GONE
            }
            if ("selectKaoShiPaper"==it.type){
                dismissProgressDialog()
            }
        }
        kaoShiViewModel.userKaoShiPapersLiveData.observe(this) {
            // Every new result drops the previous selection, so stale keywords never reach the
            // submit call.
            datas.clear()
            selectArr.clear()
            refresh_layout.finishRefresh()

            if (!it.isNullOrEmpty()) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                tv_right.visibility=View.VISIBLE
                datas.addAll(it)
            } else {
                showEmptyOrError(loadPageHolder)
                tv_right.visibility=View.GONE
            }
            mAdapter.notifyDataSetChanged()
        }
    }

    fun clickItem(item:KaoShiPaperBean) {
        // Only items with status 0 react to taps; any other status is ignored without a message.
        if (item.status==0) {
            if (paperKeyword.isNullOrEmpty()) {
                if (item.checked) {
                    item.checked = false
                    selectArr.remove(item.paperKeyword)
                } else {
                    // With maxNum 2 and two papers already chosen, a third tap shows the limit
                    // toast and changes nothing.
                    if (selectArr.size>=maxNum){
                        ToastUtil.showToastShort("选择数量超限")
                        return
                    }
                    item.checked = true
                    selectArr.add(item.paperKeyword)
                }
            }else{
                // Replace mode acts as a single choice: tapping the checked item clears the
                // selection, and tapping another unchecks every item in datas before checking the
                // new one.
                if (item.checked){
                    item.checked = false
                    selectArr.clear()
                }else{
                    datas.forEach {
                        it.checked=false
                    }
                    selectArr.clear()
                    item.checked = true
                    selectArr.add(item.paperKeyword)
                }
            }
            mAdapter.notifyDataSetChanged()
        }
    }

    override fun refreshData() {
        super.refreshData()
        kaoShiViewModel.getUserKaoShiPapers(examinationID)
    }

    override fun onBackPressed() {
        // A confirmation is shown only when something is selected; its positive button calls
        // finish directly instead of the default back handling.
        if (selectArr.isNotEmpty()) {
            IDialog.getInstance().showChooseDialog(
                mThis,
                null,
                "现在退出将不会保存选择的试卷，确认退出?",
                true
            ) { which ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    finish()
                }
            }
        } else {
            super.onBackPressed()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        if ("select_kaoshi_paper" == event.key) {
            finish()
        }
    }

    companion object {
        /**
         * A null or empty paperKeyword opens the multi-select mode; a non-empty one switches the
         * title, the tap handling and the submit call to replace mode.
         */
        fun start(
            context: Context,
            examinationID: String,
            maxNum: Int,
            paperKeyword:String?,
        ) {
            val intent = Intent(context, PaperListSelectV2Activity::class.java)
            intent.putExtra("arg", examinationID)
            intent.putExtra("arg1", maxNum)
            intent.putExtra("arg2", paperKeyword)
            context.startActivity(intent)
        }
    }
}
