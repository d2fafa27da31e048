/*
 * A FrameLayout that inflates layout_msg_content and renders one MsgExtraContent block. The block
 * holds an optional image, one single-line TextView per non-empty text entry, an optional button
 * label, and up to four attachment thumbnails in a grid. When the entry has an intent, a tap
 * launches it through AppUtil.launchApp, marks the parent message read, refreshes the hosting
 * MsgListActivity's adapter, and reports the read. A long press hands the message to that
 * activity. Outside a MsgListActivity, the activity casts give null, so the local refresh and the
 * long-press hand-off are skipped.
 */
package com.dallalor.zenratia.ui.message

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ThemeHelper
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.entity.MessageEntity
import com.dallalor.zenratia.entity.MsgExtraContent
import com.dallalor.zenratia.ui.ImageAdapter
import com.dallalor.zenratia.ui.paper.ImageBean
import com.dallalor.zenratia.util.AppUtil
import kotlinx.android.synthetic.main.layout_msg_content.view.*

class MsgExtraContentView : FrameLayout {
    // Set at the start of setData; the click listener reads it, and that listener is only
    // registered inside setData, so it is assigned before use.
    lateinit var mData: MsgExtraContent

    // Passes null attrs to the two-argument constructor, which does the inflation.
    constructor(context: Context) : this(context, null)
    constructor(ctx: Context, attrs: AttributeSet?) : super(ctx, attrs) {
        // Inflating with this as root attaches the layout's views as children, which the synthetic
        // accessors such as iv_content then find.
        LayoutInflater.from(context).inflate(R.layout.layout_msg_content, this)
    }


    // Binds one extra entry; msg is the enclosing message, used by the click and long-click
    // handlers.
    fun setData(bean: MsgExtraContent, msg: MessageEntity) {
        mData = bean
        //图片
        if (bean.image.isNullOrEmpty()) {
            iv_content.visibility = View.GONE
        } else {
            iv_content.visibility = View.VISIBLE
            ImgLoader.display(context, AppUtil.resizeOssUrl(bean.image), iv_content)
        }

        //文字
        ll_text_container.removeAllViews()

        // A null text list adds no rows; each entry with a non-empty value becomes one row,
        // colored by its color string.
        bean.text?.forEach { textValue ->
            val content = textValue.value
            if (!content.isNullOrEmpty()) {
                if (content.isNotEmpty()) {
                    ll_text_container.addView(
                        createTextView(
                            content,
                            textValue.color
                        ), LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    )
                }
            }
        }

        //操作按钮
        if (bean.btnText.isNullOrEmpty()) {
            tv_extra_intent.visibility = View.GONE
        } else {
            if (bean.btnText!!.isNotEmpty()) {
                tv_extra_intent.visibility = View.VISIBLE
                tv_extra_intent.text = bean.btnText
            } else {
                tv_extra_intent.visibility = View.GONE
            }
        }

        //资源图
        val images: ArrayList<String> = arrayListOf()
        // A null attachment list leaves images empty, which hides the grid below.
        bean.attachs?.forEach { fileBean ->
            images.add(fileBean.fileUrl)
        }
        showImageAdapter(rv_attachs, images)
        //设置整块的点击事件
        if (!bean.intent.isNullOrEmpty()) {
            // Handlers are only attached when intent is non-empty; without them the block does not
            // react to taps or long presses.
            setOnClickListener {
                // When offline, only a toast is shown and the message stays unread.
                if (NetworkUtil.isNetworkAvailable()) {
                    AppUtil.launchApp(context, mData.intent)
                    // This mutates the same MessageEntity that MsgAdapter bound, so
                    // notifyDataSetChanged re-binds the row and hides its unread dot.
                    msg.readStatus = 1
                    val activity = context as? MsgListActivity
                    activity?.adapter?.notifyDataSetChanged()
                    // The server is told about the read separately from the local state change
                    // above.
                    GlobalScopeNetManager.readMessages(msg.msgID)
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            }

            //长按操作
            setOnLongClickListener {
                val activity = context as? MsgListActivity
                activity?.longClickItem(msg)
                // Returning true consumes the long press.
                return@setOnLongClickListener true
            }
        }
    }


    // Builds one 12dp single-line row with vertical padding from d_3dp.
    fun createTextView(
        text: String,
        colorStr: String?
    ): TextView {
        val textView = TextView(context)
        textView.text = text
        textView.setSingleLine()
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        val padding = resources.getDimensionPixelSize(R.dimen.d_3dp)
        textView.setPadding(0, padding, 0, padding)
        // Falls back to gray3; in night mode the supplied color is ignored entirely.
        var color = resources.getColor(R.color.gray3)
        if (!ThemeHelper.isNightMode()) {
            if (colorStr != null) {
                if (colorStr.isNotEmpty()) {
                    try {
                        // Accepts colors with or without a leading '#': "FF0000" becomes
                        // "#FF0000". A parse failure is swallowed and gray3 stays.
                        color = if (colorStr.startsWith("#")) {
                            Color.parseColor(colorStr)
                        } else {
                            Color.parseColor("#$colorStr")
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }
        textView.setTextColor(color)
        return textView
    }


    /**
     * 图片列表
     */
    private fun showImageAdapter(
        recyclerView: RecyclerView,
        images: ArrayList<String>?
    ) {
        // A null or empty list only hides the grid; no adapter is set.
        if (images == null || images.isEmpty()) {
            recyclerView.visibility = View.GONE
        } else {
            val adapter = ImageAdapter(object : ImageAdapter.ImageClickListener {
                override fun clickPic(bean: ImageBean) {

                }

                override fun delPic(bean: ImageBean) {

                }
            }, false)

            val list = ArrayList<ImageBean>()
            images.forEach {
                val bean = ImageBean()
                bean.fileUrl = it
                // Only the first four URLs are kept: with six attachments, four thumbnails appear.
                if (list.size < 4) {
                    list.add(bean)
                }
            }
            adapter.data = list
            recyclerView.adapter = adapter
            val layoutManager: RecyclerView.LayoutManager = GridLayoutManager(
                context, if (AppUtil.isFitPadUI()) {
                    6
                } else {
                    4
                }
            )
            recyclerView.layoutManager = layoutManager
            recyclerView.visibility = View.VISIBLE
        }
    }
}
