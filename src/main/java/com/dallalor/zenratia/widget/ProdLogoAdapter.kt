/*
 * Binds each product banner page: it loads the logo image, shows an activity cover overlay when a
 * valid one exists, and sets up a video page so that a tap on the logo plays it. The adapter has
 * one video slot. fillBannerItem records the video model and its page, startPlay finds the player
 * views in that page and streams the link, and stopPlay releases the player so that startPlay can
 * run again.
 */
package com.dallalor.zenratia.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import cn.bingoogolapple.bgabanner.BGABanner
import com.easefun.polyvsdk.player.PolyvPlayerMediaController
import com.easefun.polyvsdk.video.PolyvVideoView
import com.easefun.polyvsdk.video.PolyvVideoViewListenerEvent
import com.easefun.polyvsdk.view.PolyvLoadingLayout
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.ui.product.detail.ProductDetailActivity
import com.dallalor.zenratia.util.AppUtil

class ProdLogoAdapter(var mContext:Context):BGABanner.Adapter<FrameLayout, ProdLogoBean>{

    /**
     * Set from the last type-2 page bound; startPlay and stopPlay act only on this one video.
     */
    var videoModel:ProdLogoBean? = null
    var videoView: PolyvVideoView? = null
    var videoCoverView: ImageView? = null
    var videoPlayView:ImageView? = null
    var loadingLayout: PolyvLoadingLayout?=null
    var mediaController: PolyvPlayerMediaController?=null
    var videoContainer:ViewGroup? = null

    override fun fillBannerItem(
        banner: BGABanner,
        itemView: FrameLayout,
        model: ProdLogoBean?,
        position: Int
    ) {
        val logoImg = itemView.findViewById<ImageView>(R.id.iv_prod_logo)
        ImgLoader.display(
            mContext,
            AppUtil.resizeOssUrl(model?.img, HlsApp.instance.screenWidth),
            logoImg
        )
        val coverImageView = itemView.findViewById<CoverImageView>(R.id.cover_image_view)
        val coverImg = model?.coverImg
        val img = coverImg?.activityCover
        // The overlay shows only when the model has a cover with a non-empty activityCover that
        // reports itself valid.
        if(model==null || coverImg==null || img==null || img.isEmpty() || !coverImg.isValid()){
            coverImageView.visibility = View.GONE
        }else{
            coverImageView.visibility = View.VISIBLE
            // Inside ProductDetailActivity the sizes follow the content width, otherwise the
            // screen width. A 1080 px width gives a max of 270 and a min of 135.
            val maxCoverSize = if(mContext is ProductDetailActivity ) (mContext as ProductDetailActivity).getProdContentWidth() else HlsApp.instance.screenWidth
            coverImageView.maxCoverSize = (maxCoverSize/4.0).toInt()
            coverImageView.minCoverSize = (maxCoverSize/8.0).toInt()
            coverImageView.fullWidth = HlsApp.instance.screenWidth
            // Keeps a 1080:675 ratio to the screen width; for example, 1440 px wide gives 900 px
            // high.
            coverImageView.fullHeight = (coverImageView.fullWidth/1080.0 *675).toInt()
            coverImageView.setActivity(model.coverImg)
        }
        val playBtn = itemView.findViewById<ImageView>(R.id.iv_logo_play)
        if (model!=null && model.type==2){
            videoModel = model
            videoContainer = itemView
            playBtn.visibility = View.VISIBLE
            // This local shadows the field. The player layout goes into logo_video_container,
            // while the field keeps the whole page, which is where startPlay searches.
            var videoContainer = itemView.findViewById<ViewGroup>(R.id.logo_video_container)
            LayoutInflater.from(mContext).inflate(R.layout.layout_prod_video,videoContainer)
            mediaController = this.videoContainer?.findViewById<PolyvPlayerMediaController>(R.id.logo_player_media_controller)
            mediaController?.initConfig(videoContainer)
            mediaController?.setSimpleMode()
            logoImg.setOnClickListener {
                startPlay()
            }
        }else{
            playBtn.visibility = View.GONE
        }
    }

    fun startPlay(){
        // A non-null videoView means playback has already started, so repeated taps do nothing
        // until stopPlay clears it.
        if(videoView!=null)return;
        if(videoModel?.link.isNullOrEmpty()){
            ToastUtil.showToastShort("没有视频资源")
            return
        }
        // The views are looked up in the page saved by fillBannerItem, so a type-2 page must be
        // bound first.
        loadingLayout = videoContainer?.findViewById<PolyvLoadingLayout>(R.id.logo_loading_layout)
        mediaController = videoContainer?.findViewById<PolyvPlayerMediaController>(R.id.logo_player_media_controller)
        videoView = videoContainer?.findViewById<PolyvVideoView>(R.id.logo_video_view)
        videoCoverView = videoContainer?.findViewById<ImageView>(R.id.iv_prod_logo)
        videoPlayView = videoContainer?.findViewById<ImageView>(R.id.iv_logo_play)
        // The logo and play button are hidden so the video shows in their place; stopPlay shows
        // them again.
        videoCoverView?.visibility = View.GONE
        videoPlayView?.visibility =View.GONE
        mediaController?.disable()
        videoView!!.setMediaController(mediaController)
        videoView!!.setPlayerBufferingIndicator(loadingLayout!!)
        loadingLayout!!.bindVideoView(videoView)
        videoView?.setOnPreparedListener(PolyvVideoViewListenerEvent.OnPreparedListener {
            mediaController?.preparedView()
        })
        videoView?.setVideoPath(videoModel!!.link)
    }

    fun stopPlay(){
        // Setting videoView to null lets the next startPlay set up playback again.
        videoView?.release()
        videoView = null
        videoCoverView?.visibility = View.VISIBLE
        videoPlayView?.visibility = View.VISIBLE
    }
}
