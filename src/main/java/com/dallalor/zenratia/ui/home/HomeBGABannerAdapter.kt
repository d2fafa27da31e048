/*
 * Binds each banner item by loading its URL string into iv_banner, resized to the banner's
 * on-screen width.
 */
package com.dallalor.zenratia.ui.home

import android.content.Context
import android.widget.ImageView
import android.widget.RelativeLayout

import cn.bingoogolapple.bgabanner.BGABanner

import com.dallalor.core.glide.ImgLoader
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.util.AppUtil

class HomeBGABannerAdapter(var mContext: Context) : BGABanner.Adapter<RelativeLayout, String> {
    override fun fillBannerItem(banner: BGABanner, itemView: RelativeLayout, model: String?, position: Int) {
        val ivBanner = itemView.findViewById<ImageView>(R.id.iv_banner)
        // This is the screen width less the horizontal margin on both sides, e.g. 1080 - 2 × 32 =
        // 1016 px.
        val width = HlsApp.getInstance().screenWidth - mContext.resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin) * 2
        ImgLoader.display(mContext, AppUtil.resizeOssUrl(model, width), ivBanner)
    }
}
