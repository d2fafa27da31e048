/*
 * Renders one user's homework submission as a vertical layout: name, rating badge, repair marker,
 * answer time and text, a grid of answer images, the correcting teacher's images, and any
 * evaluation entries. Either constructor inflates the layout into this view, so setData can only
 * find its child views after construction. setData reads a HomeworkSubmitInfo and, section by
 * section, fills text or switches views between VISIBLE and GONE. Tapping an image in either grid
 * calls showLargeImages, which opens ImagePagerActivity on that image's URL list at the tapped
 * position.
 */
package com.dallalor.zenratia.ui.homework.detail

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.HomeworkSubmitInfo
import com.dallalor.zenratia.ui.ImageAdapter
import com.dallalor.zenratia.ui.common.ImagePagerActivity
import com.dallalor.zenratia.ui.paper.ImageBean
import com.dallalor.zenratia.util.AppUtil

/**
 * description: 作业单个用户答题情况Item
 */
class HomeworkSubmitInfoView : LinearLayout {
    /**
     * Constructor for creating the view in code; it inflates the same layout as the XML
     * constructor.
     */
    constructor(context: Context) : super(context) {
        init(context)
    }

    /**
     * Constructor used when the view is inflated from XML with attributes.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    /**
     * Inflating with this as the parent attaches the layout's views directly as children, which
     * lets setData look them up with this.findViewById.
     */
    private fun init(context: Context) {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_homework_submit_info, this)
    }

    // the adapter's data setter is internal to the BRVAH library
    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    fun setData(info: HomeworkSubmitInfo) {

        //姓名
        if (info.userName.isNullOrEmpty()) {
            // A null or empty userName falls back to the telephone number, so the name line always
            // shows one of the two values.
            this.findViewById<TextView>(R.id.tv_user_name).text = info.telephone
        } else {
            this.findViewById<TextView>(R.id.tv_user_name).text = info.userName
        }

        //作业评级
        if (info.evaluateLevel != null) {
            // Levels 1 to 4 each show the badge with their own text and background; for example,
            // level 2 shows 良好 on the level-2 background. Any other number hides the badge, the
            // same as a null level.
            when (info.evaluateLevel) {
                1 -> {
                    this.findViewById<TextView>(R.id.tv_evaluate_level).visibility = View.VISIBLE
                    this.findViewById<TextView>(R.id.tv_evaluate_level).text = "优秀"
                    this.findViewById<TextView>(R.id.tv_evaluate_level)
                        .setBackgroundResource(R.drawable.shape_homework_evaluate_level1_bg)
                }
                2 -> {
                    this.findViewById<TextView>(R.id.tv_evaluate_level).visibility = View.VISIBLE
                    this.findViewById<TextView>(R.id.tv_evaluate_level).text = "良好"
                    this.findViewById<TextView>(R.id.tv_evaluate_level)
                        .setBackgroundResource(R.drawable.shape_homework_evaluate_level2_bg)
                }
                3 -> {
                    this.findViewById<TextView>(R.id.tv_evaluate_level).visibility = View.VISIBLE
                    this.findViewById<TextView>(R.id.tv_evaluate_level).text = "合格"
                    this.findViewById<TextView>(R.id.tv_evaluate_level)
                        .setBackgroundResource(R.drawable.shape_homework_evaluate_level3_bg)
                }
                4 -> {
                    this.findViewById<TextView>(R.id.tv_evaluate_level).visibility = View.VISIBLE
                    this.findViewById<TextView>(R.id.tv_evaluate_level).text = "不合格"
                    this.findViewById<TextView>(R.id.tv_evaluate_level)
                        .setBackgroundResource(R.drawable.shape_homework_evaluate_level4_bg)
                }
                else -> {
                    this.findViewById<TextView>(R.id.tv_evaluate_level).visibility = View.GONE
                }
            }
        } else {
            this.findViewById<TextView>(R.id.tv_evaluate_level).visibility = View.GONE
        }

        // The repair label is shown only when repairType equals 1; null or any other value hides
        // it.
        if (info.repairType == 1) {
            this.findViewById<TextView>(R.id.tv_work_repair).visibility = View.VISIBLE
        } else {
            this.findViewById<TextView>(R.id.tv_work_repair).visibility = View.GONE
        }

        // The time text is set only when createdAt has at least one character.
        if ((info.createdAt?.length ?: 0) > 0) {
            this.findViewById<TextView>(R.id.tv_answer_time).text = info.createdAt
        }

        // Null or empty content hides the answer text view instead of showing a blank line.
        if (info.content.isNullOrEmpty()) {
            this.findViewById<TextView>(R.id.tv_answer_content).visibility =
                View.GONE
        } else {
            this.findViewById<TextView>(R.id.tv_answer_content).visibility =
                View.VISIBLE
            this.findViewById<TextView>(R.id.tv_answer_content).text = info.content
        }

        // Empty or null URLs are skipped, so the grid can hold fewer items than imgArr.
        val listImages = ArrayList<ImageBean>()
        if (!info.imgArr.isNullOrEmpty()) {
            info.imgArr?.forEach {
                if (!it.isNullOrEmpty()) {
                    val imageBean = ImageBean()
                    imageBean.fileUrl = it
                    listImages.add(imageBean)
                }
            }

            val adapter = ImageAdapter(object : ImageAdapter.ImageClickListener {
                override fun clickPic(bean: ImageBean) {
                    val url = bean.fileUrl
                    // The index is looked up in the unfiltered imgArr, which is also the list
                    // handed to the pager, so index and list stay consistent. With duplicate URLs,
                    // indexOf returns the first match.
                    val index = info.imgArr!!.indexOf(url)
                    showLargeImages(info.imgArr!!, index)
                }

                override fun delPic(bean: ImageBean) {

                }

            }, false)
            adapter.data = listImages
            this.findViewById<RecyclerView>(R.id.rv_answer_img).visibility = View.VISIBLE
            this.findViewById<RecyclerView>(R.id.rv_answer_img).adapter = adapter
            // Six columns on pad layouts, three otherwise; for example, seven images on a phone
            // fill three rows.
            val spanCount = if (AppUtil.isFitPadUI()) 6 else 3
            this.findViewById<RecyclerView>(R.id.rv_answer_img).layoutManager =
                GridLayoutManager(context, spanCount)
        } else {
            this.findViewById<RecyclerView>(R.id.rv_answer_img).visibility = View.GONE
        }

        // The teacher heading and its image grid are shown or hidden together, depending only on
        // whether commentsImg has any entries.
        if (info.commentsImg.isNullOrEmpty()) {
            this.findViewById<TextView>(R.id.tv_comment_teacher).visibility =
                View.GONE
            this.findViewById<RecyclerView>(R.id.rv_my_comment_img).visibility = View.GONE
        } else {
            this.findViewById<TextView>(R.id.tv_comment_teacher).visibility =
                View.VISIBLE
            var comments = info.commentsEmployeeName ?: ""
            // comments is already non-null after the elvis operator, so this check catches an
            // empty name and falls back to the generic teacher label.
            if (comments.isNullOrEmpty()) {
                comments = "老师"
            }
            this.findViewById<TextView>(R.id.tv_comment_teacher).text =
                "${comments}的批改"
            this.findViewById<RecyclerView>(R.id.rv_my_comment_img).visibility = View.VISIBLE
            val listImages = ArrayList<ImageBean>()
            // Unlike the answer images, correction URLs are added without filtering out empty
            // entries.
            for (url in info.commentsImg!!) {
                val imageBean = ImageBean()
                imageBean.fileUrl = url
                listImages.add(imageBean)
            }
            val adapter = ImageAdapter(object : ImageAdapter.ImageClickListener {
                override fun clickPic(bean: ImageBean) {
                    val url = bean.fileUrl
                    // The position is taken from commentsImg, the same list the pager receives.
                    val index = info.commentsImg!!.indexOf(url)
                    showLargeImages(info.commentsImg!!, index)
                }

                override fun delPic(bean: ImageBean) {
                }
            }, false)
            adapter.data = listImages
            this.findViewById<RecyclerView>(R.id.rv_my_comment_img).adapter = adapter
            val spanCount = if (AppUtil.isFitPadUI()) 6 else 3
            this.findViewById<RecyclerView>(R.id.rv_my_comment_img).layoutManager = GridLayoutManager(context, spanCount)
        }

        if (info.evaluateList.isNullOrEmpty()) {
            this.findViewById<LinearLayout>(R.id.ll_evaluate_container).visibility =
                View.GONE
        } else {
            this.findViewById<LinearLayout>(R.id.ll_evaluate_container).visibility =
                View.VISIBLE

            info.evaluateList!!.forEachIndexed { index, it ->
                if ((it.evaluateContent?.length ?: 0) <= 0 && it.evaluateImgArr.isNullOrEmpty()) {
                    // Entries with neither evaluation text nor evaluation images are skipped, so
                    // the container can end up visible but holding fewer views than evaluateList
                    // has entries.
                    return@forEachIndexed
                }
                // Each remaining entry gets its own HomeworkEvaluateView, added to the container
                // in list order.
                val evaluateView = HomeworkEvaluateView(context)
                evaluateView.setData(it)
                this.findViewById<LinearLayout>(R.id.ll_evaluate_container).addView(evaluateView)
            }

        }
    }

    internal fun showLargeImages(imgs: ArrayList<String>, position: Int) {
        // The last argument is true only when the list holds fewer than two URLs.
        ImagePagerActivity.showActivity(context, imgs, position, imgs.size < 2)
    }
}
