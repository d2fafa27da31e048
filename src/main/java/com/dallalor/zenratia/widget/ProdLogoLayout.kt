/*
 * A product image banner with autoplay off. setData turns the main picture and the secondary
 * diagrams into page models, puts the activity cover on the first image page, and installs a new
 * ProdLogoAdapter each time. clickLogo sends a tap on a video page to that adapter's single
 * player.
 */
package com.dallalor.zenratia.widget

import android.content.Context
import android.util.AttributeSet
import cn.bingoogolapple.bgabanner.BGABanner
import cn.bingoogolapple.bgabanner.transformer.TransitionEffect
import com.dallalor.core.util.LogUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.ActivityIconInfo
import com.dallalor.zenratia.entity.ProdDetailEntity

class ProdLogoLayout(context: Context, attrs: AttributeSet?= null) : BGABanner(context, attrs) {
    val logos = ArrayList<ProdLogoBean>()
    var adapter:ProdLogoAdapter? = null
    init {
        setAutoPlayAble(false)
    }

    fun setData(mainPic:String?,prodSecondDiagram: List<ProdDetailEntity.ProdSecondDiagramBean>?,coverImg:ActivityIconInfo?) {
        logos.clear()
        //为空时要加个主图
        if(prodSecondDiagram.isNullOrEmpty()){
            val logoBean = ProdLogoBean()
            logoBean.img = mainPic
            logoBean.link = mainPic
            logoBean.type = 1
            logos.add(logoBean)
        }
        prodSecondDiagram?.forEach {
            val logoBean = ProdLogoBean()
            logoBean.type = it.type
            logoBean.link = it.link
            // Image items show their own link, and video items use the main picture as their
            // poster. For example, [video, image b] with main picture a gives pages a (video) and
            // b, and a cover goes on b.
            if(it.type==1) logoBean.img = it.link
            else if(it.type==2) logoBean.img = mainPic
            logos?.add(logoBean)
        }
        //cover图只显示在第一张图片上
        if(coverImg!=null&&coverImg.activityCover?.isNotEmpty()==true&&coverImg.isValid()&&logos.isNotEmpty()){
            var isAdded = false
            logos.forEach {
                if(it.type == 1 && !isAdded){
                    it.coverImg = coverImg
                    isAdded = true
                }
            }
        }
        setTransitionEffect(TransitionEffect.Default)
        setData(R.layout.layout_prod_logo, logos, null)
        adapter = ProdLogoAdapter(context)
        setAdapter(adapter)
        // Keeps every page alive. logos always has at least one entry, and for a single page
        // ViewPager raises the limit of 0 to its minimum of 1.
        viewPager.offscreenPageLimit = logos.size - 1
    }

    fun clickLogo(position: Int){
        // position must index logos as built by the last setData.
        var logoModel = logos[position]
        LogUtil.writeDebug("点击了:"+logoModel.link)
        // startPlay plays the one video the adapter recorded, whichever video page was tapped.
        if(logoModel.type == 2){
            //点了视频
            adapter?.startPlay()
        }
    }
}
