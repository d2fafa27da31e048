package com.dallalor.zenratia.ui.exercise.main

import android.media.MediaPlayer
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.SelectImageBaseActivity
import com.dallalor.zenratia.data.chatAI
import com.dallalor.zenratia.entity.ExerciseItemBean
import com.dallalor.zenratia.ui.ImageAdapter
import com.dallalor.zenratia.ui.exercise.data.ExerciseIntro
import com.dallalor.zenratia.ui.paper.ImageBean
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.widget.SingleViewPager
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class ExerciseMainActivity : SelectImageBaseActivity(), TextWatcher {
    var curIndex = 0
    private var wantPosition = 0
    var mediaPlayer: MediaPlayer? = null
    private lateinit var loadPageHolder: LoadPageHolder
    private var currentPage = 0;

    private var doType = 0

    var attachs: ArrayList<String>? = null
    lateinit var curPaperQuestion: ExerciseItemBean
    private var mPaperArrList: ArrayList<ExerciseIntro>? = null

    private fun initImage() {
        sbCount = StringBuilder()
        imageDatas = ArrayList()
        imageAdapter = ImageAdapter(object : ImageAdapter.ImageClickListener {
            override fun clickPic(bean: ImageBean) {
                // The "empty_add" path marks the placeholder tile, so tapping it asks for
                // permissions and picks images instead of previewing.
                if (bean.localPath == "empty_add") {
                    // 站位图+ 需要拉起选择图片页面
                    showDialogRequestImagePermissions("\u9700\u8981\u83b7\u53d6\u4f60\u7684\u5b58\u50a8\u548c\u76f8\u673a\u6743\u9650\uff0c\u7528\u4ee5\u62cd\u6444\u6216\u9009\u62e9\u76f8\u518c\u56fe\u4f5c\u4e3a\u7b54\u9898\u5185\u5bb9")
                } else {
                    // 点击图片开始预览
                    showLargeImage(bean)
                }
            }

            override fun delPic(bean: ImageBean) {
                imageDatas.remove(bean) // 删除之后刷新并增加站位图片到最后
                changePicCount()
                // The uploaded URL is dropped from attachs only when the deleted image has a
                // non-empty fileUrl.
                if (!attachs.isNullOrEmpty() && (bean.fileUrl?.length ?: 0) > 0) {
                    attachs?.remove(bean.fileUrl)
                }
                // Removing an image can leave no trailing placeholder, so one is appended to keep
                // the add tile last in the grid.
                val hasAddIcon = (imageDatas.isNotEmpty()
                        && imageDatas.last().localPath == "empty_add")
                imgCount--
                if (!hasAddIcon) {
                    val defaultBean = ImageBean()
                    defaultBean.localPath = "empty_add"
                    imageDatas.add(defaultBean)
                }
                imageAdapter.notifyDataSetChanged()
                answerChange = true
                updateSubmitBtn()
            }
        }, doType == 0)
        imageAdapter.data = imageDatas
        // Pads show 6 columns and phones show 3.
        val col = if (AppUtil.isFitPadUI()) 6 else 3

        if (doType == 0) {
            findViewById<RecyclerView>(R.id.rv_grid).adapter = imageAdapter
            findViewById<RecyclerView>(R.id.rv_grid).layoutManager = GridLayoutManager(mThis, col)
        } else {
            findViewById<RecyclerView>(R.id.rv_grid_answer).layoutManager = GridLayoutManager(mThis, col)
        }
    }


    override fun bindEvent() {
        super.bindEvent()
        findViewById<TextView>(R.id.tv_note).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_pre).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_next).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_share).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_feedback_err).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_content_container).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_audio).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_card).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<EditText>(R.id.et_answer).addTextChangedListener(this)
        findViewById<RelativeLayout>(R.id.rl_tip_submit_paper).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_collect_exercise).setOnClickListener(this)
        if(chatAI) {
            findViewById<LottieAnimationView>(R.id.lav_ai_chat_entry).setOnClickListener(this)
        }
        findViewById<AppCompatSeekBar>(R.id.seek_bar_audio).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // While seekbarDrag is true, the dragged position stays put. The player seeks once
                // on release, not on every progress change.
                if (!seekBar.isSelected) {
                    seekBar.isSelected = true
                }
                seekbarDrag = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (seekBar.isSelected) {
                    seekBar.isSelected = false
                }
                seekbarDrag = false
                // MediaPlayer.seekTo takes milliseconds, so the bar's progress must be in that
                // unit.
                mediaPlayer?.seekTo(seekBar.progress)
            }
        })
        // 上拉加载
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener {
            // This asks for the page after currentPage. currentPage is not changed here.
            paperViewModel.getFeaturedExerciseNotes(
                curPaperQuestion.ID,
                currentPage + 1
            )
        }
        netDataObserver()
    }


    private fun bindGestureEvent() {
        if (mPaperArrList != null) {
            // Swiping between questions is enabled only when there is more than one. A null list
            // leaves the pager as it is.
            if (mPaperArrList!!.size > 1) {
                findViewById<SingleViewPager>(R.id.paper_move_pager).isEnableGesture = true
                findViewById<SingleViewPager>(R.id.paper_move_pager).isEnableMove = true
                findViewById<SingleViewPager>(R.id.paper_move_pager)
                    .setMoveGestureListener(object : SingleViewPager.MoveGestureListener {
                        override fun changePage(type: Int) {
                            // type -1 is previous and 1 is next. Other values do nothing.
                            if (type == -1) { // 上一个

                                // There is no previous question at index 0, and none after
                                // curExIntro.isLast, so only a toast is shown in those cases.
                                if (curIndex == 0) {
                                    ToastUtil.showToastShort("\u5df2\u7ecf\u662f\u7b2c\u4e00\u9898\u5566!")

                                } else {
                                    submitEx(true, 0)
                                }
                            } else if (type == 1) { // 下一个
                                if (curExIntro.isLast) {
                                    ToastUtil.showToastShort("\u5df2\u7ecf\u662f\u6700\u540e\u4e00\u9898\u5566!")
                                } else {
                                    submitEx(false, 0)
                                }
                            }
                        }

                        override fun onScrollChange(type: Int) {
                            mScrollType = type
                        }
                    })
            } else {
                findViewById<SingleViewPager>(R.id.paper_move_pager).isEnableGesture = false
                findViewById<SingleViewPager>(R.id.paper_move_pager).isEnableMove = false
            }
        }
    }

    // 绑定网络数据并显示当前试题
    private fun showCurExercise() {
        // A negative wantPosition means there is no target position. The first question is then
        // shown only if none has been set yet.
        if (wantPosition < 0) {
            if (!::curPaperQuestion.isInitialized) {
                // gotoIndex becomes zero-based only when it lies in 1 to size-1, e.g. 3 becomes
                // curIndex 2. Otherwise curIndex stays as it is.
                if (param.gotoIndex > 0 && param.gotoIndex < mPaperArrList!!.size) {
                    curIndex = param.gotoIndex - 1
                }
                showExerciseView()
            }
        } else {
            // When a target position exists, the page is marked loaded and the total is shown
            // before jumping to it.
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            findViewById<TextView>(R.id.tv_question_total).text = mPaperArrList?.size.toString()
            tryGotoPosition(wantPosition, true)
        }
    }
}
