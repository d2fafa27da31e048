/*
 * Binds collected items into rows for the content pages, choosing the text by the type given at
 * construction: 2, 3 or 4, while any other value leaves name, description and action as the row
 * already held them. Items whose isValid is 2 get a grayscale logo and a hidden action link, and
 * bEdit shows a check mark that mirrors each item's checked flag.
 */
package com.dallalor.zenratia.ui.collect

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.CollectEntity
import com.dallalor.zenratia.entity.CollectTargetBean
import com.dallalor.zenratia.util.AppUtil
import kotlinx.android.synthetic.main.adapter_collect_pro_content.view.*

class CollectProContentAdapter(var type: Int) :
    BaseQuickAdapter<CollectEntity, BaseViewHolder>(R.layout.adapter_collect_pro_content) {
    // Read per row in convert, so rows show a change only once they are bound again.
    var bEdit = false
    override fun convert(holder: BaseViewHolder, item: CollectEntity) {
        with(holder.itemView) {
            if (item.isValid == 2) {
                iv_invalid.visibility = View.VISIBLE
                // Invalid items are shown in grayscale
                val cm = ColorMatrix()
                // Saturation 0 makes the logo filter grayscale.
                cm.setSaturation(0f)
                val colorMatrixColorFilter = ColorMatrixColorFilter(cm)
                iv_logo.colorFilter = colorMatrixColorFilter
            } else {
                iv_invalid.visibility = View.GONE
                // An identity matrix clears a grayscale filter left on a recycled row by an
                // invalid item.
                val cm = ColorMatrix()
                val colorMatrixColorFilter = ColorMatrixColorFilter(cm)
                iv_logo.colorFilter = colorMatrixColorFilter
            }
            ImgLoader.display(context, AppUtil.resizeOssUrl(item.prodNews?.prodMainDiagram), iv_logo)
            val target: CollectTargetBean? = item.targetNews
            when (type) {
                2 -> {
                    tv_name.text = target?.targetName
                    tv_desc.text = "来自《" + item.prodNews?.prodName + "》"
                    tv_action.visibility = View.GONE
                }
                3 -> {
                    tv_name.text = target?.title
                    tv_desc.text = target?.paperType
                    tv_action.text = "开始做题>"
                    tv_action.visibility = View.VISIBLE
                }
                4 -> {

                    tv_name.text = target?.docName
                    // IMG and URL get fixed labels; any other docType is shown as is, and a null
                    // one leaves the text empty.
                    when (target?.docType) {
                        "IMG" -> {
                            tv_desc.text = "图片"

                        }
                        "URL" -> {
                            tv_desc.text = "链接"

                        }
                        else -> {
                            tv_desc.text = item.targetNews?.docType
                        }
                    }

                    tv_action.text = "进入阅读>"
                    tv_action.visibility = View.VISIBLE
                }
            }
            // Runs after the type switch so an invalid item hides the action even for types 3 and
            // 4.
            if (item.isValid == 2) {
                tv_action.visibility = View.GONE
            }
            if (bEdit) {
                iv_check.visibility = View.VISIBLE
                iv_check.isSelected = item.checked
            } else {
                iv_check.visibility = View.GONE
            }
        }
    }

}
