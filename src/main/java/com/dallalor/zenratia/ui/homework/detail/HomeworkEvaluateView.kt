/*
 * A compound view that shows a teacher's evaluation: the teacher name, the comment text and a grid
 * of comment images. Tapping an image opens a full-screen pager at that image.
 */
package com.dallalor.zenratia.ui.homework.detail

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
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
 * Both constructors inflate the layout through init, so the child views exist before setData is
 * called.
 */
class HomeworkEvaluateView : LinearLayout {

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    private fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.layout_homework_evaluate_info, this)
    }

    @Suppress("INVISIBLE_SETTER", "INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    fun setData(info: HomeworkSubmitInfo.HomeworkEvaluateBean) {
        // A null or empty name falls back to the generic word for teacher.
        var teacherName = info.employeeName ?: ""
        if (teacherName.isEmpty()) {
            teacherName = "老师"
        }
        findViewById<TextView>(R.id.tv_evaluate_teacher).text = teacherName + "的评语"
        findViewById<TextView>(R.id.tv_evaluate_content).text = info.evaluateContent
        val list = arrayListOf<ImageBean>()
        // A null image array gives an empty grid.
        info.evaluateImgArr?.forEach {
            val imageBean = ImageBean()
            imageBean.fileUrl = it
            list.add(imageBean)
        }
        // Each call to setData builds a new adapter and layout manager, so calling it again
        // replaces the previous grid completely.
        val adapter = ImageAdapter(object : ImageAdapter.ImageClickListener {
            override fun clickPic(bean: ImageBean) {
                val url = bean.fileUrl
                // The position comes from indexOf on the URL, so duplicate URLs always open at
                // their first occurrence.
                val index = info.evaluateImgArr.indexOf(url)
                showLargeImages(info.evaluateImgArr, index)
            }

            override fun delPic(bean: ImageBean) {
            }
        }, false);
        adapter.data = list
        findViewById<RecyclerView>(R.id.rv_my_evaluate_img).adapter = adapter
        // The grid uses 6 columns in the pad layout and 3 otherwise.
        val spanCount = if (AppUtil.isFitPadUI()) 6 else 3
        findViewById<RecyclerView>(R.id.rv_my_evaluate_img).layoutManager =
            GridLayoutManager(
                context,
                spanCount
            )
    }

    private fun showLargeImages(imgs: ArrayList<String>, position: Int) {
        // The last argument is true only when there are fewer than two images.
        ImagePagerActivity.showActivity(context, imgs, position, imgs.size < 2)
    }
}
