/*
 * Shows at most one promotional cover image over its parent, chosen by the position of an
 * ActivityIconInfo. The constructor inflates the layout, looks up four ImageViews and works out
 * size limits from the screen width once. setActivity then hides all four, shows one and re-pins
 * it with RelativeLayout rules. Last, it hands the URL to the loader that matches the view it
 * showed. Each call starts from the all-hidden state, so calling it again with null or another
 * position replaces the earlier result.
 */
package com.dallalor.zenratia.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.dallalor.core.glide.ImageUtil
import com.dallalor.core.glide.ImgLoader
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.ActivityIconInfo

class CoverImageView(context: Context, attrs: AttributeSet?)
    : RelativeLayout(context, attrs) {


    /**
     * The four views are found once at construction, and setActivity shows at most one of them per
     * call.
     */
    val iv_corner_activity: ImageView //角标活动
    val iv_left_right: ImageView  //左右图
    val iv_top_bottom: ImageView  //上下图
    val iv_full_screen: ImageView //全屏图

    var maxCoverSize: Int //最大封面角标尺寸
    var minCoverSize: Int //最小封面角标尺寸

    var fullWidth: Int //全屏栏位宽
    var fullHeight: Int //全屏栏位高

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_cover_image, this)
        iv_corner_activity = findViewById(R.id.iv_corner_activity)
        iv_left_right = findViewById(R.id.iv_left_right)
        iv_top_bottom = findViewById(R.id.iv_top_bottom)
        iv_full_screen = findViewById(R.id.iv_full_screen)

        // Computed once here from the screen width, so a later change of width is not seen unless
        // these vars are reassigned. Both bounds are passed only to the corner image loader.
        maxCoverSize = (HlsApp.getInstance().getScreenWidth() / 7.5).toInt() //1080/7.5=144
        minCoverSize = (HlsApp.getInstance().getScreenWidth() / 10.5).toInt() //1080/10.5=102

        fullWidth = HlsApp.getInstance().getScreenWidth()
        // Height keeps a 1080:675 ratio to the full width; for example a 720 px wide screen gives
        // 720 / 1080.0 * 675 = 450.
        fullHeight = (fullWidth / 1080.0 * 675).toInt()
    }

    /**
     * A null activity or null cover leaves every image hidden. Positions 1 to 4 put the corner
     * image top-left, bottom-left, top-right and bottom-right. Positions 5 and 6 pin the side
     * image left or right, 7 and 8 pin the strip top or bottom, and 9 shows the full image. Any
     * other positive position passes the check but shows nothing and loads nothing.
     */
    fun setActivity(activity: ActivityIconInfo?) {
        //先隐藏所有，然后根据位置进行赋值
        iv_corner_activity.visibility = View.GONE
        iv_left_right.visibility = View.GONE
        iv_top_bottom.visibility = View.GONE
        iv_full_screen.visibility = View.GONE
        if (activity == null) {
            return
        }
        val activityCover = activity.activityCover
        if (activityCover == null) {
            return
        }
        //只支持http图片
        if (activityCover.startsWith("http") && activity.position > 0 && activity.isValid()) {
            var params: RelativeLayout.LayoutParams?  //用于调整位置
            when (activity.position) {
                1 -> {
                    iv_corner_activity.visibility = View.VISIBLE
                    // Each branch removes the opposite rules as well as adding new ones, because
                    // the same LayoutParams object persists across calls and would otherwise keep
                    // alignments from an earlier position. If the params are not RelativeLayout
                    // params, the ?. calls skip repositioning and only visibility changes.
                    params = iv_corner_activity.layoutParams as? RelativeLayout.LayoutParams
                    params?.removeRule(ALIGN_PARENT_BOTTOM)
                    params?.addRule(ALIGN_PARENT_LEFT)
                    params?.removeRule(ALIGN_PARENT_RIGHT)
                    params?.addRule(ALIGN_PARENT_TOP)
                }
                2 -> {
                    iv_corner_activity.visibility = View.VISIBLE
                    params = iv_corner_activity.layoutParams as? RelativeLayout.LayoutParams
                    params?.removeRule(ALIGN_PARENT_TOP)
                    params?.addRule(ALIGN_PARENT_LEFT)
                    params?.removeRule(ALIGN_PARENT_RIGHT)
                    params?.addRule(ALIGN_PARENT_BOTTOM)
                }
                3 -> {
                    iv_corner_activity.visibility = View.VISIBLE
                    params = iv_corner_activity.layoutParams as? RelativeLayout.LayoutParams
                    params?.removeRule(ALIGN_PARENT_BOTTOM)
                    params?.removeRule(ALIGN_PARENT_LEFT)
                    params?.addRule(ALIGN_PARENT_RIGHT)
                    params?.addRule(ALIGN_PARENT_TOP)
                }
                4 -> {
                    iv_corner_activity.visibility = View.VISIBLE
                    params = iv_corner_activity.layoutParams as? RelativeLayout.LayoutParams
                    params?.removeRule(ALIGN_PARENT_TOP)
                    params?.removeRule(ALIGN_PARENT_LEFT)
                    params?.addRule(ALIGN_PARENT_RIGHT)
                    params?.addRule(ALIGN_PARENT_BOTTOM)
                }
                5 -> {
                    iv_left_right.visibility = View.VISIBLE
                    params = iv_left_right.layoutParams as? RelativeLayout.LayoutParams
                    params?.removeRule(ALIGN_PARENT_RIGHT)
                    params?.addRule(ALIGN_PARENT_LEFT)
                }
                6 -> {
                    iv_left_right.visibility = View.VISIBLE
                    params = iv_left_right.layoutParams as? RelativeLayout.LayoutParams
                    params?.removeRule(ALIGN_PARENT_LEFT)
                    params?.addRule(ALIGN_PARENT_RIGHT)
                }
                7 -> {
                    iv_top_bottom.visibility = View.VISIBLE
                    params = iv_top_bottom.layoutParams as? RelativeLayout.LayoutParams
                    params?.removeRule(ALIGN_PARENT_BOTTOM)
                    params?.addRule(ALIGN_PARENT_TOP)
                }
                8 -> {
                    iv_top_bottom.visibility = View.VISIBLE
                    params = iv_top_bottom.layoutParams as? RelativeLayout.LayoutParams
                    params?.removeRule(ALIGN_PARENT_TOP)
                    params?.addRule(ALIGN_PARENT_BOTTOM)
                }
                9 -> {
                    // The full image gets no rules here, so its placement comes from the inflated
                    // layout.
                    iv_full_screen.visibility = View.VISIBLE
                }
            }
            // All four views were hidden at the start, so at most one is visible now and the
            // branch taken matches the position handled above. The corner image gets the min and
            // max bounds from the screen width, the side image the full-slot height and the strip
            // the full width.
            if (iv_full_screen.visibility == View.VISIBLE) {
                //全屏充满当前控件
                ImgLoader.displayWithPlaceholder(context, activity.activityCover, iv_full_screen, 0)

            } else if (iv_corner_activity.visibility == View.VISIBLE) {
                ImageUtil.loadImgFitToImageView(context, iv_corner_activity, activity.activityCover, maxCoverSize, minCoverSize)

            } else if (iv_left_right.visibility == View.VISIBLE) {
                ImageUtil.loadImgFitToHeight(context, iv_left_right, activity.activityCover, fullHeight)
            } else if (iv_top_bottom.visibility == View.VISIBLE) {
                ImageUtil.loadImgFitToWidth(context, iv_top_bottom, activity.activityCover, fullWidth)
            }
        }
    }
}
