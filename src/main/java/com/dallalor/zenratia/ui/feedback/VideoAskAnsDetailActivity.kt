/*
 * Shows one video question-and-answer record, loaded by the ID passed in the intent extra "arg".
 * initData reads that ID, builds the load-state holder and calls refreshData, which asks
 * UserViewModel for the record. The observers set up in bindEvent then show either the error/empty
 * state or store the result in detailBean and call fillData to draw it. fillData renders the
 * question, its time, a status icon and two image grids, and either the reply section or a
 * no-answer notice. showImageAdapter keeps askUrlList and ansUrlList in the same order as each
 * grid, so a tap opens the full-size pager at the same index.
 */
package com.dallalor.zenratia.ui.feedback

import android.widget.FrameLayout
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.entity.FileAttach
import com.dallalor.zenratia.entity.VideoAskAnsBean
import com.dallalor.zenratia.ui.ImagePostionAdapter
import com.dallalor.zenratia.ui.common.ImagePagerActivity
import com.dallalor.zenratia.ui.paper.ImageBean
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.UserViewModel
import kotlinx.android.synthetic.main.activity_video_askans_detail.*

class VideoAskAnsDetailActivity : AppBaseActivity() {
    var detailBean: VideoAskAnsBean? = null
    private val userViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }
    private lateinit var loadPageHolder: LoadPageHolder
    // Shared builder for both time lines; fillData clears it before each use so the question time
    // does not carry into the reply time.
    val sb = StringBuilder()

    var feedbackID :String? = null

    //加载的提问原图路径
    val askUrlList = ArrayList<String>()
    //加载的回复原图路径
    val ansUrlList = ArrayList<String>()


    override fun getLayoutResId(): Int = R.layout.activity_video_askans_detail

    override fun initData() {
        super.initData()
        // start() only launches this screen with a non-empty ID, and refreshData asserts this
        // value is non-null.
        feedbackID = intent.getStringExtra("arg")


        loadPageHolder = LoadPageHolder(findViewById<FrameLayout>(R.id.fl_container))
        loadPageHolder.setBackgroundClickEnable(false)
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        userViewModel.errorLiveData.observe(this, Observer {
            showEmptyOrError(loadPageHolder, it)
        })

        userViewModel.videoAskAnsDetailLiveData.observe(this) {
            detailBean = it
            // Success state is set before the views are filled, so the content is shown in place
            // of the loading page.
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            fillData()
        }
    }

    @SuppressLint("SetTextI18n")
    fun fillData() {
        val bean = detailBean ?: return
        tv_video_name.text = bean.videoName

        //填充提问内容
        val sbContent = SpannableString("向老师提问：${bean.content}")
        // End index 6 is exclusive, so the colour covers exactly the six-character prefix "向老师提问："
        // and not the question text.
        sbContent.setSpan(ForegroundColorSpan(HlsApp.mainColor), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_content.text = sbContent

        //提问时间
        sb.clear()
        sb.append("提问时间：").append(bean.createdAt)
        tv_time.text = sb.toString()

        //标记已回复，未回复
        if (bean.status == "1"){
            iv_status.setImageResource(R.drawable.icon_feedback_sttus_ok)
        }else{
            iv_status.setImageResource(R.drawable.icon_feedback_sttus_wait)
        }

        //提问图片
        showImageAdapter(rv_grid_image, bean.askingFile, true)

        // The reply section is hidden only when both the reply text and the answer files are null
        // or empty; either one alone shows the reply time.
        if (bean.replyContent.isNullOrEmpty()
            && bean.answerFile.isNullOrEmpty()
        ) {
            //还没有回复
            tv_no_ans.visibility = View.VISIBLE
            tv_reply.visibility = View.GONE
            rv_reply_image.visibility = View.GONE
            tv_reply_time.visibility = View.GONE
        } else {
            tv_no_ans.visibility = View.GONE
            tv_reply_time.visibility = View.VISIBLE

            //回复文字
            if (!bean.replyContent.isNullOrEmpty()) {
                tv_reply.visibility = View.VISIBLE
                val sbAns = SpannableString("你的专属答疑老师：${bean.replyContent}")
                // Index 9 covers exactly the nine characters of the prefix "你的专属答疑老师：".
                sbAns.setSpan(
                    ForegroundColorSpan(resources.getColor(R.color.color_orange)),
                    0,
                    9,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                tv_reply.text = sbAns
            }else{
                tv_reply.visibility = View.GONE
            }
            //回复图片
            showImageAdapter(rv_reply_image, bean.answerFile, false)

            //回复时间
            sb.clear()
            sb.append("回复时间：").append(bean.replyTime)
            tv_reply_time.text = sb.toString()
        }
    }

    private fun showImageAdapter(
        recyclerView: RecyclerView,
        images: ArrayList<FileAttach>?,
        isAsk: Boolean
    ) {
        // Cleared first so that calling fillData again does not append duplicate URLs and shift
        // the indices used by the tap handler.
        if(isAsk){
            askUrlList.clear()
        }else{
            ansUrlList.clear()
        }

        if (!images.isNullOrEmpty()) {
            val adapter = ImagePostionAdapter(
                object : ImagePostionAdapter.ImagePositionClickListener {
                    override fun clickPic(bean: ImageBean, position: Int) {
                        // The position indexes into the URL list, which matches the adapter order
                        // because both are filled in the same loop below.
                        if (isAsk) showLargeImage(askUrlList, position)
                        else showLargeImage(ansUrlList, position)
                    }

                    override fun delPic(bean: ImageBean, position: Int) {

                    }
                },false
            )
            val list = ArrayList<ImageBean>()
            images.forEach {
                val item = ImageBean()
                val fileAttach = it
                // This writes fileUrl on the same FileAttach object held by detailBean, so the
                // change is also visible there.
                fileAttach.fileUrl = fileAttach.url
                item.fileAttach = fileAttach
                list.add(item)

                if(isAsk) askUrlList.add(it.url)
                else ansUrlList.add(it.url)
            }

            adapter.data = list
            recyclerView.adapter = adapter
            // A pad layout uses 6 columns, otherwise 3; for example, 4 images on a phone fill one
            // row of 3 and a second row of 1.
            val spanCount = if (AppUtil.isFitPadUI()) 6 else 3
            val gridLayoutManager = GridLayoutManager(this, spanCount)
            recyclerView.layoutManager = gridLayoutManager
            recyclerView.visibility = View.VISIBLE
        } else {
            // A null or empty list hides the grid, and its URL list stays empty after the clear
            // above.
            recyclerView.visibility = View.GONE
        }
    }

    private fun showLargeImage(urlList: ArrayList<String>, position: Int) {
        // The last argument is true only when there is a single image.
        ImagePagerActivity.showActivity(mThis, urlList, position, urlList.size < 2)
    }

    companion object {
        fun start(context: Context, arg: String?) {
            // A null or empty ID shows a toast and does not open the screen.
            if (arg == null || arg.isEmpty()) {
                ToastUtil.showToastShort("ID为空")
                return
            }
            val intent = Intent(context, VideoAskAnsDetailActivity::class.java)
            intent.putExtra("arg", arg)

            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun refreshData() {
        super.refreshData()
        // The result arrives later through the observers registered in bindEvent.
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        userViewModel.getVideoAskAnsDetail(feedbackID!!)
    }
}
