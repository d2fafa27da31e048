/*
 * Lists the papers of one examination and lets the user either pick several of them or, when a
 * paper ID is passed in, pick exactly one to replace that paper. start() packs the arguments into
 * extras, initData reads them, wires the adapter and asks KaoShiViewModel for the papers, and the
 * LiveData observers fill datas and reset the selection. Item clicks toggle each bean's checked
 * flag and keep the matching numeric paper IDs in selectArr. The title-bar button submits
 * selectArr through the ViewModel, and an EventBus event keyed "select_kaoshi_paper" closes the
 * screen.
 */
package com.dallalor.zenratia.ui.kaoshi.select

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.data.EventEntity
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.TitleBar
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.KaoShiPaperBean
import com.dallalor.zenratia.viewmodel.KaoShiViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @desc 选择试卷
 */
class PaperListSelectActivity : AppBaseActivity() {
    companion object {
        /**
         * The extra keys "arg", "arg1" and "arg2" must match the reads in initData; a null or
         * empty paperID selects multi-pick mode, anything else selects replace mode.
         */
        fun start(context: Context, examinationID: String, maxNum: Int,paperID:String?) {
            val intent = Intent(context, PaperListSelectActivity::class.java)
            intent.putExtra("arg", examinationID)
            intent.putExtra("arg1", maxNum)
            intent.putExtra("arg2", paperID)
            context.startActivity(intent)
        }
    }

    private lateinit var loadPageHolder: LoadPageHolder
    private val kaoShiViewModel: KaoShiViewModel by lazy {
        ViewModelProvider(this).get(
            KaoShiViewModel::class.java
        )
    }

    lateinit var mAdapter: KaoShiPaperSelectAdapter
    lateinit var examinationID: String
    /**
     * The same list instance is handed to the adapter, so clearing or filling it and then calling
     * notifyDataSetChanged is enough to refresh the list.
     */
    val datas = arrayListOf<KaoShiPaperBean>()
    /**
     * Holds selected paper IDs parsed to Int, not adapter positions.
     */
    val selectArr = arrayListOf<Int>()
    var maxNum = 0
    var paperID:String? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_recycler_view
    }

    override fun initView() {
        super.initView()
        loadPageHolder =
            LoadPageHolder(findViewById<FrameLayout>(R.id.fl_container), arrayOf<View?>())
        loadPageHolder.setBackgroundClickEnable(true)
        // tv_right is lateinit and bindEvent and the observers use it, so it has to be assigned
        // here before they run.
        tv_right = findViewById<TitleBar>(R.id.titlebar).tv_right
        tv_right.text = "完成"
    }

    lateinit var tv_right: TextView

    override fun initData() {
        super.initData()
        // The non-null assertion throws if the "arg" extra is missing.
        examinationID = intent.getStringExtra("arg")!!
        maxNum = intent.getIntExtra("arg1",0)
        // A missing or zero count gives 0, which becomes 1, so at least one paper can always be
        // chosen.
        if (maxNum < 1){
            maxNum = 1;
        }
        paperID = intent.getStringExtra("arg2")
        if(paperID.isNullOrEmpty()){
            findViewById<TitleBar>(R.id.titlebar).setTitle("选择试卷")
        }else{
            findViewById<TitleBar>(R.id.titlebar).setTitle("替换试卷")
        }
        mAdapter = KaoShiPaperSelectAdapter()
        mAdapter.data = datas
        val margin: Int = resources.getDimensionPixelSize(R.dimen.vertical_margin)
        val itemDecoration = RecyclerViewItemDecoration.Builder(mThis)
            .color(Color.TRANSPARENT)
            .thickness(margin)
            .firstLineVisible(true)
            .lastLineVisible(true)
            .create()
        findViewById<RecyclerView>(R.id.recycler_view).setBackgroundResource(R.color.background_gray)
        findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(itemDecoration)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
        // Load-more is turned off because all papers for the examination arrive in one request.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(false)
        refreshData()

    }

    override fun bindEvent() {
        super.bindEvent()
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            refreshData()
        }
        // Position indexes datas directly, which holds only because the adapter shows that same
        // list.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = datas[position]
            clickItem(item)
        }
        tv_right.setOnClickListener {
            if (selectArr.isNotEmpty()) {
                if(!paperID.isNullOrEmpty()){
                    // Replace mode sends only the first selected ID, converted back to a string.
                    kaoShiViewModel.changeKaoShiPaper(examinationID, paperID!!, selectArr[0].toString())
                }else{
                    kaoShiViewModel.selectKaoShiPaper(examinationID, selectArr)
                }
            } else {
                ToastUtil.showToastShort("请选择试卷")
            }
        }
        kaoShiViewModel.apply {
            errorLiveData.observe(this@PaperListSelectActivity) {
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                // The empty or error page is shown only when nothing is loaded yet, so a failed
                // refresh keeps the current list visible.
                if (datas.isEmpty()) {
                    showEmptyOrError(loadPageHolder, it)
                    tv_right.visibility = View.GONE
                }
                // The progress dialog is dismissed only for errors whose type is
                // "selectKaoShiPaper".
                if ("selectKaoShiPaper" == it.type) {
                    dismissProgressDialog()
                }
            }
            userKaoShiPapersLiveData.observe(this@PaperListSelectActivity) {
                datas.clear()
                // Each reload brings fresh beans, so the old selection is cleared to stay
                // consistent with their checked flags.
                selectArr.clear()
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                if (!it.isNullOrEmpty()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                    tv_right.visibility = View.VISIBLE
                    datas.addAll(it)
                } else {
                    showEmptyOrError(loadPageHolder)
                    tv_right.visibility = View.GONE
                }
                mAdapter.notifyDataSetChanged()
            }
        }
    }

    fun clickItem(item: KaoShiPaperBean) {
        // Only papers with status 0 react to clicks; any other status is ignored without feedback.
        if (item.status == 0) {
            if(paperID.isNullOrEmpty()){
                if (item.checked) {
                    item.checked = false
                    // Kotlin's remove on a list of Int removes the matching element value, not an
                    // index, so the ID itself is dropped.
                    selectArr.remove(item.paperID.toInt())
                } else {
                    // For example, with maxNum 2 and two papers already checked, a third click
                    // shows the limit toast and returns without refreshing the list.
                    if (selectArr.size < maxNum) {
                        item.checked = true
                        selectArr.add(item.paperID.toInt())
                    } else {
                        ToastUtil.showToastShort("选择数量超限")
                        return
                    }
                }
            }else{
                // Replacing a paper allows only a single selection
                if (item.checked) {
                    item.checked = false
                    selectArr.clear()
                } else {
                    // Unchecks every other paper first, so at most one item is checked in replace
                    // mode.
                    for(data in datas){
                        data.checked = false
                    }
                    selectArr.clear()
                    item.checked = true
                    selectArr.add(item.paperID.toInt())
                }
            }
            mAdapter.notifyDataSetChanged()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onEvent(event: EventEntity) {
        // Events with any other key are ignored.
        if ("select_kaoshi_paper" == event.key) {
            finish()
        }
    }

    override fun refreshData() {
        super.refreshData()
        kaoShiViewModel.getUserKaoShiPapers(examinationID)
    }

    override fun onBackPressed() {
        // With a pending selection, back asks for confirmation, and the positive button closes the
        // screen without submitting anything.
        if (selectArr.isNotEmpty()) {
            IDialog.getInstance().showChooseDialog(
                mThis,
                null,
                "现在退出将不会保存选择的试卷，确认退出?",
                true
            ) { which ->
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    finish()
                }
            }
        } else {
            super.onBackPressed()
        }
    }

}
