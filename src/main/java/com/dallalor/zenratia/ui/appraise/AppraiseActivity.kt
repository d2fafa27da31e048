/*
 * Rates one item with stars, up to three labels and text, and for targetType 2 also rates its
 * teacher, or shows an earlier appraisal read-only. initData reads the AppraiseContentBean from
 * the intent and requests one or two label lists. Each label reply or error is counted by
 * onLabelsResponded; once every expected list has answered, getAppraiseDetail runs once. Its
 * result picks editable or read-only mode and maps stored label names back to tag positions.
 * submit turns the inputs and the selected positions into a ReqSubmitAppraiseBean, and a
 * successful reply finishes the activity.
 */
package com.dallalor.zenratia.ui.appraise

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.util.KeyBoardUtil
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.LoadPageHolder.LoadState
import com.dallalor.core.view.flowlayout.FlowLayout
import com.dallalor.core.view.flowlayout.TagAdapter
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.DataBean
import com.dallalor.zenratia.entity.DataEntity
import com.dallalor.zenratia.entity.req.ReqSubmitAppraiseBean
import com.dallalor.zenratia.viewmodel.UserViewModel
import kotlinx.android.synthetic.main.activity_appraise.*

class AppraiseActivity : AppBaseActivity() {
    // Scoped to this activity; every request and every LiveData observed in bindEvent goes through
    // this one instance.
    private val userViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }

    private lateinit var loadPageHolder: LoadPageHolder

    lateinit var tvRight: TextView

    // Set once in initData and read with !! everywhere after, so it must be non-null before any
    // observer fires.
    var catalog: AppraiseContentBean? = null

    // Each set holds positions in contentTags or teacherTags, not label IDs; null or empty means
    // nothing is selected.
    var contentSelectSet: HashSet<Int>? = null
    var teacherSelectSet: HashSet<Int>? = null

    var prodID: String? = null

    // Blocks repeated taps while a submit is pending; only a submitAppraise error clears it,
    // because success finishes the activity.
    var reqSubmiting: Boolean = false

    // Makes getAppraiseDetail a one-shot call even if onLabelsResponded passes its threshold more
    // than once.
    var isGetAppraiseDetail: Boolean = false

    // Counts label replies and label errors alike, so a failed list still lets the detail request
    // go out.
    private var labelResponseCount: Int = 0

    override fun getLayoutResId() = R.layout.activity_appraise

    override fun initData() {
        super.initData()
        // The cast is non-nullable, so starting without an "arg" extra throws here; start() always
        // puts it.
        catalog = intent.getSerializableExtra("arg") as AppraiseContentBean
        //右边按钮
        tvRight = titlebar.tv_right
        tvRight.text = "发表"
        tvRight.setOnClickListener { submit() }
        //名称
        tv_content_name.text = catalog?.targetName
        loadPageHolder = LoadPageHolder(fl_container, arrayOf())
        loadPageHolder.setLoadState(LoadState.LOADING)
        //获取评价标签
        userViewModel.getAppraiseLabels(catalog!!.targetType)
        if (catalog!!.targetType == 2) {
            userViewModel.getAppraiseLabels(5)
        }
        // Unknown target types fall back to the generic title.
        val title = when(catalog!!.targetType) {
            1 -> "产品评分"
            2 -> "视频评分"
            3 -> "试卷评分"
            4 -> "资料评分"
            else -> "评分"
        }
        content_score_view.setDatas(title, R.drawable.icon_star_gray, R.drawable.icon_star)
        teacher_score_view.setDatas("教师评分", R.drawable.icon_star_gray, R.drawable.icon_star)
    }

    override fun bindEvent() {
        super.bindEvent()
        ll_container_root.setOnClickListener { KeyBoardUtil.hideKeyBoard(mThis) }
        // A label error shows the submit button, ends the loading page and still counts as a
        // reply, so the detail fetch is not held up.
        userViewModel.errorLiveData.observe(this, Observer {
            dismissProgressDialog()
            when(it.type) {
                "getAppraiseLabels" -> {
                    tvRight.visibility = View.VISIBLE
                    loadPageHolder.setLoadState(LoadState.SUCCESS)
                    onLabelsResponded()
                }
                "submitAppraise" -> {
                    reqSubmiting = false
                }
                "getAppraiseDetail" -> {
                    loadPageHolder.setLoadState(LoadState.SUCCESS)
                }
            }
        })
        // updateView runs first so listeners and the edit/read-only mode exist before tags are
        // drawn; an empty list still counts as a reply.
        userViewModel.appraiseLabelsLiveData.observe(this, Observer {
            updateView()
            if (it.isNullOrEmpty()) {
                onLabelsResponded()
                return@Observer
            }
            // The list is routed by its first item's type, e.g. targetType 2 gives "2" for content
            // tags and "5" for teacher tags.
            when(it[0].type) {
                catalog!!.targetType.toString() -> {
                    contentTags.clear()
                    for (d in it) {
                        contentTags.add(d)
                    }
                    updateContentAdapter()
                }
                "5" -> {
                    teacherTags.clear()
                    for (d in it) {
                        teacherTags.add(d)
                    }
                    updateTeacherAdapter()
                }
            }
            // Each label response calls this, but getAppraiseDetail runs only once, after every
            // requested label list has answered with a response or error.
            onLabelsResponded()
        })
        // Only success finishes the screen; errors leave it open with reqSubmiting cleared for a
        // retry.
        userViewModel.submitAppraiseLiveData.observe(this, Observer {
            dismissProgressDialog()
            finish()
        })

        // Runs only after the label lists are in, so the name-to-position lookups below can find
        // the tags.
        userViewModel.appraiseDetailLiveData.observe(this, Observer {
            loadPageHolder.setLoadState(LoadState.SUCCESS)
            //更新
            catalog!!.isAppraise = it.appraise
            //教师评价信息
            if (it.videoTeacher != null && !it.videoTeacher!!.ID.isNullOrEmpty()
                && (it.appraise == 1 && !it.info?.teacher?.targetID.isNullOrEmpty() || it.appraise != 1)) {
                catalog?.teacherID = it.videoTeacher?.ID
                ll_teacher.visibility = View.VISIBLE
                catalog?.teacherName = it.videoTeacher?.teacherName
            }
            // Without a finished appraisal the mode set by earlier updateView calls stays, and
            // those used the isAppraise value from the intent.
            if (it.appraise != 1 || it.info?.base == null)
                return@Observer
            updateView()
            val base = it.info!!.base
            tv_content.text = base!!.content
            // Rounds half up for non-negative scores: 3.5 becomes 4.0 and gives 4, while 3.4
            // becomes 3.9 and gives 3.
            content_score_view.score = (base.score.toDouble() + 0.5).toInt()
            if (!base.replyContent.isNullOrEmpty()) {
                tv_reply.visibility = View.VISIBLE
                tv_reply.text = "团队回复：${base.replyContent}"
            }
            if (!base.labels.isNullOrEmpty()) {
                contentSelectSet = HashSet()
                // Stored labels are a comma-separated name string; names missing from contentTags
                // are skipped, and a duplicate name maps to its first position.
                for (s in base.labels!!.split(",")) {
                    val index = contentTags.indexOfFirst { it -> it.name == s }
                    if (index >= 0) {
                        contentSelectSet!!.add(index)
                    }
                }
                updateContentAdapter()
            }
            val teacher = it.info!!.teacher
            if (teacher != null && !teacher.targetID.isNullOrEmpty()) {
                teacher_score_view.score = (teacher.score.toDouble() + 0.5).toInt()
                tv_teacher_content.text = teacher.content
                if (!teacher.replyContent.isNullOrEmpty()) {
                    tv_reply_teacher.visibility = View.VISIBLE
                    tv_reply_teacher.text = "团队回复：${teacher.replyContent}"
                }
                if (!teacher.labels.isNullOrEmpty()) {
                    teacherSelectSet = HashSet()
                    for (s in teacher.labels!!.split(",")) {
                        val index = teacherTags.indexOfFirst { it -> it.name == s }
                        if (index >= 0) {
                            teacherSelectSet!!.add(index)
                        }
                    }
                }
                // Runs even when the teacher has no labels, so the adapter is rebuilt with
                // whatever teacherSelectSet already holds.
                updateTeacherAdapter()
            }
        })
    }

    /**
     * 更新UI状态
     */
    private fun updateView() {
        // The listeners re-check isAppraise on every tap because the detail reply can set it to 1
        // after they were attached.
        if (catalog!!.isAppraise != 1) {
            tag_content.setOnSelectListener {
                if (catalog!!.isAppraise != 1) {
                    contentSelectSet = it
                    updateContentAdapter()
                }
            }
            tag_teacher.setOnSelectListener {
                if (catalog!!.isAppraise != 1) {
                    teacherSelectSet = it
                    updateTeacherAdapter()
                }
            }
            tvRight.visibility = View.VISIBLE
        } else {
            tvRight.visibility = View.GONE
            titlebar.setTitle("已评价")
        }
        if (catalog!!.isAppraise == 1) {
            // Read-only mode allows up to 20 labels so that every stored label can show as
            // selected; editing is limited to 3.
            tag_content.setMaxSelectCount(20)
            tag_teacher.setMaxSelectCount(20)
            et_content.visibility = View.GONE
            et_teacher.visibility = View.GONE
            tv_content.visibility = View.VISIBLE
            tv_teacher_content.visibility = View.VISIBLE
            content_score_view.clickAble = false
            teacher_score_view.clickAble = false
        }else {
            tag_content.setMaxSelectCount(3)
            tag_teacher.setMaxSelectCount(3)
            et_content.visibility = View.VISIBLE
            et_teacher.visibility = View.VISIBLE
            tv_content.visibility = View.GONE
            tv_teacher_content.visibility = View.GONE
            content_score_view.clickAble = true
            teacher_score_view.clickAble = true
        }
    }

    // Expects two replies for type 2 (content and teacher lists) and one otherwise; >= plus the
    // one-shot flag stops repeat calls.
    private fun onLabelsResponded() {
        labelResponseCount++
        val expected = if (catalog!!.targetType == 2) 2 else 1
        if (labelResponseCount >= expected)
            getAppraiseDetail()
    }

    /**
     * 获取已评论详情
     */
    private fun getAppraiseDetail() {
        if (isGetAppraiseDetail)
            return
        isGetAppraiseDetail = true
        // The detail query sends only the identifiers (target, type, spec, order), with no content
        // or score.
        val bean = ReqSubmitAppraiseBean()
        bean.targetID = catalog!!.targetID
        bean.targetType = catalog!!.targetType
        bean.prodSpecsID = catalog!!.prodSpecsID
        bean.orderID = catalog!!.orderID
        userViewModel.getAppraiseDetail(bean)
    }

    private fun submit() {
        if (reqSubmiting)
            return
        // The network check comes before reqSubmiting is set, so an offline tap does not block a
        // later try.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showNetUnAvailableToast()
            return
        }
        reqSubmiting = true
        val bean = ReqSubmitAppraiseBean()
        bean.targetID = catalog!!.targetID
        bean.targetType = catalog!!.targetType
        bean.targetName = catalog!!.targetName
        bean.prodSpecsID = catalog!!.prodSpecsID
        bean.content = et_content.text.toString()
        bean.orderID = catalog!!.orderID
        bean.score = content_score_view.score
        // The labels follow HashSet iteration order, not tag order, and each index must still be
        // valid in contentTags.
        if (!contentSelectSet.isNullOrEmpty()) {
            bean.labels = arrayListOf()
            contentSelectSet?.forEach { it ->
                val index = it.toInt()
                val entity = DataEntity()
                entity.ID = contentTags[index].ID
                entity.name = contentTags[index].name
                bean.labels!!.add(entity)
            }
        }
        // A teacher part is sent only for videos whose teacherID was filled by the detail reply;
        // it uses type 5 and links back through videoID.
        if (catalog!!.targetType == 2 && !catalog!!.teacherID.isNullOrEmpty()) {
            val teacherBean = ReqSubmitAppraiseBean()
            bean.teacherNews = teacherBean
            teacherBean.content = et_teacher.text.toString()
            teacherBean.prodSpecsID = catalog!!.prodSpecsID
            teacherBean.targetType = 5
            teacherBean.targetID = catalog!!.teacherID
            teacherBean.targetName = catalog!!.teacherName
            teacherBean.score = teacher_score_view.score
            teacherBean.videoID = catalog!!.targetID
            if (!teacherSelectSet.isNullOrEmpty()) {
                teacherBean.labels = arrayListOf()
                teacherSelectSet?.forEach {
                    val i = it.toInt()
                    val teacherTagBean = teacherTags[i]
                    val entity = DataEntity()
                    entity.ID = teacherTagBean.ID
                    entity.name = teacherTagBean.name
                    teacherBean.labels!!.add(entity)
                }
            }
        }
        showProgressDialog()
        userViewModel.submitAppraise(bean)
    }

    val contentTags = arrayListOf<DataBean>()
    val teacherTags = arrayListOf<DataBean>()

    /**
     * 更新内容评价区域
     */
    private fun updateContentAdapter() {
        // A new adapter is built on each change; the set goes to the constructor for getView's
        // highlight and to setSelectedList for the layout's own selection.
        val adapter = AppraiseTypeAdapter(layoutInflater, contentTags, contentSelectSet)
        tag_content.setAdapter(adapter)
        adapter.setSelectedList(contentSelectSet)
    }

    /**
     * 更新教师评价区域
     */
    private fun updateTeacherAdapter() {
        val adapter = AppraiseTypeAdapter(layoutInflater, teacherTags, teacherSelectSet)
        tag_teacher.setAdapter(adapter)
        adapter.setSelectedList(teacherSelectSet)
    }

    companion object {
        /**
         * Refuses to open when offline, or when targetType is below 1, since no rating applies to
         * such items.
         */
        fun start(context: Context, content: AppraiseContentBean) {
            if (NetworkUtil.isNetworkAvailable()) {
                if (content.targetType < 1) {
                    ToastUtil.showToastShort("暂不评价")
                    return
                }
                val intent = Intent(context, AppraiseActivity::class.java)
                intent.putExtra("arg", content)
                context.startActivity(intent)
            } else {
                ToastUtil.showNetUnAvailableToast()
            }
        }
    }

    // Inflates a new tag view for each position and marks it selected when that position is in the
    // set it was given.
    class AppraiseTypeAdapter(var inflater: LayoutInflater, datas: List<DataBean>, val select: HashSet<Int>?) : TagAdapter<DataBean>(datas) {

        override fun getView(parent: FlowLayout?, position: Int, t: DataBean?): View {
            val view = inflater.inflate(R.layout.adapter_common_tag, parent, false)
            val tvTag = view.findViewById<TextView>(R.id.tv_tag)
            LogUtil.writeDebug("显示标签：${t?.name}")
            tvTag.text = t?.name
            tvTag.isSelected = (select != null && select.contains(position))
            return view
        }
    }
}
