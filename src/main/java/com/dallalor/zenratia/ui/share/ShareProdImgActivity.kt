/*
 * Builds a shareable product poster and sends it to WeChat, QQ or local storage. Callers fill the
 * companion fields before launch, and initData closes the screen when prod is missing. initPic
 * then fills the poster view_image with the avatar, price and a QR code for siteUrl. A five-entry
 * grid routes each tap through clickItem. clickItem first makes sure storage permission is held,
 * then renders view_image to a bitmap or file and stores it in the shared params.
 */
package com.dallalor.zenratia.ui.share

import android.Manifest
import android.content.res.Configuration
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StrikethroughSpan
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.easefun.polyvsdk.util.PolyvScreenUtils
import com.ftd.livepermissions.LivePermissions
import com.ftd.livepermissions.PermissionResult
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.util.BitmapUtils
import com.dallalor.core.util.QrCodeUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.SystemUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.entity.ProdActivityInfo
import com.dallalor.zenratia.entity.ProdDetailInfo
import com.dallalor.zenratia.util.AppFileUtil
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.QQUtil
import com.dallalor.zenratia.util.WeChatUtil
import kotlinx.android.synthetic.main.activity_prod_img_share.*

/**
 * 课程分享
 */
class ShareProdImgActivity : AppBaseActivity(){
    // Static inputs set by the launching screen; initData and initPic read them, so prod must be
    // non-null when this Activity starts.
    companion object{
        var prod: ProdDetailInfo?=null
        var siteUrl : String? = null
        var activityInfo: ProdActivityInfo?=null
    }
    // Reused across every click, so a rendered bitmap or saved image path from one share is kept
    // for later shares.
    private val params=ShareParams()
    override fun getLayoutResId(): Int {
        return R.layout.activity_prod_img_share
    }

    override fun initData() {
        if (prod==null) {
            finish()
            return
        }
        setLayoutParams()
        // Five columns, so the five entries built by initShareType fill exactly one row.
        rv_share.layoutManager=GridLayoutManager(mThis,5)
        val list=initShareType()
        val adapter= ShareTypeAdapter()
        adapter.data=list
        rv_share.adapter=adapter
        adapter.setOnItemClickListener({ _, _, position ->
            clickItem(adapter.getItem(position)) })
        initPic()
        // Every share target receives an image share titled with the product name; clickItem adds
        // the bitmap or file path.
        params.type=ShareParams.TYPE_IMAGE
        params.title= prod?.prodName
    }

    private fun initPic(){
        if (loginState){
            val userInfoBean= NetDataManager.getUserInfoBean()
            // Once logged in, the user bean is asserted non-null here.
            ImgLoader.displayHead(mThis,userInfoBean!!.avatar,iv_head)
            var strPhone=userInfoBean.nickname
            if (StringUtil.isEmpty(strPhone)){
                val tel=userInfoBean.mobile
                // With no nickname, the mobile is masked by keeping the first three and the last
                // characters from index 7: 13812345678 becomes 138****5678, so it needs at least
                // seven characters.
                strPhone=tel.substring(0,3)+"****"+tel.substring(7)
            }
            tv_nick.text="$strPhone 向您推荐"
            tv_nick.visibility=View.VISIBLE
            iv_head.visibility=View.VISIBLE
        }else{
            tv_nick.visibility=View.GONE
            iv_head.visibility=View.GONE
        }
        ImgLoader.display(mThis,prod?.prodMainDiagram,iv_logo)
        tv_prod_name.text= prod?.prodName
        if (prod!!.isFree){
            tv_price.text="免费"
        }else{
            val price=prod?.price
            var discounted=false
            // A flash sale is checked before a group buy, so when both IDs are set the flash-sale
            // label is shown. The companion's activityInfo, not the Activity's own.
            val activityInfo = ShareProdImgActivity.activityInfo
            if (activityInfo!=null && !activityInfo?.flashSaleID.isNullOrEmpty()){
                //限时特惠活动
                tv_price.text="优惠价:¥${activityInfo?.favorablePrice}"
                discounted=true
            }else if (activityInfo!=null && !activityInfo?.groupBuyID.isNullOrEmpty()){
                //团购活动
                tv_price.text="团购价:¥${activityInfo?.favorablePrice}"
                discounted=true
            }
            else tv_price.text="¥$price"

            // When a discount label is shown, the full price goes below it with a strikethrough;
            // otherwise that line is blanked.
            if (discounted){
                val spanText= SpannableString("¥${prod?.price}")
                spanText.setSpan(StrikethroughSpan(),0,spanText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                tv_price_original.text=spanText
            }else{
                tv_price_original.text=""
            }
        }
        // QR encoding runs on a worker thread at 90dp square, and only the setImageBitmap call is
        // posted back to the UI thread.
        Thread {
            val imgSize = resources.getDimensionPixelSize(R.dimen.d_90dp)
            val bitmap = QrCodeUtil.createQrcodeImage(siteUrl, imgSize, null)
            runOnUiThread {
                iv_qrcode.setImageBitmap(bitmap)
            }
        }.start()
    }

    // List order sets the grid order, and each entry's type decides which branch clickItem takes.
    private fun initShareType(): ArrayList<ShareTypeBean> {
        val list=ArrayList<ShareTypeBean>()
        val shareBean=ShareTypeBean()
        shareBean.type=ShareTypeBean.TYPE_WEIXIN
        shareBean.text="微信好友"
        shareBean.imgRes=R.drawable.icon_share_weixin
        list.add(shareBean)

        val shareBean1=ShareTypeBean()
        shareBean1.type=ShareTypeBean.TYPE_WX_CIRCLE
        shareBean1.text="朋友圈"
        shareBean1.imgRes=R.drawable.icon_share_wx_circle
        list.add(shareBean1)

        val shareBean2=ShareTypeBean()
        shareBean2.type=ShareTypeBean.TYPE_QQ
        shareBean2.text="QQ好友"
        shareBean2.imgRes=R.drawable.icon_share_qq
        list.add(shareBean2)

        val shareBean3=ShareTypeBean()
        shareBean3.type=ShareTypeBean.TYPE_QQ_ZONE
        shareBean3.text="QQ空间"
        shareBean3.imgRes=R.drawable.icon_share_qq_zone
        list.add(shareBean3)

        val shareBean4=ShareTypeBean()
        shareBean4.type=ShareTypeBean.TYPE_SAVE_PIC
        shareBean4.text="保存图片"
        shareBean4.imgRes=R.drawable.icon_share_download
        list.add(shareBean4)
        return list
    }

    private fun clickItem(item : ShareTypeBean){
        // Every option, not just saving, requires both storage permissions before it proceeds.
        val ss= arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        if (!SystemUtil.hasAllPermission(ss)){
            IDialog.getInstance().showChooseDialog(mThis,null,"需要获取相册存储权限，用以保存图片,是否前往获取",true,
                    "拒绝","同意", { position ->
                // -1：点击了“同意”
                if (position == IDialog.YES) {
                    // On a grant, the same item is handled again, this time past the permission
                    // check; a rationale or a denial only shows a toast.
                    LivePermissions(mThis as AppCompatActivity)
                            .requestArray(*ss)
                            .observe(mThis, Observer { result ->
                                when (result) {
                                    is PermissionResult.Grant ->  clickItem(item)//权限允许
                                    is PermissionResult.Rationale -> { ToastUtil.showToastShort("请打开存储权限") }//权限拒绝
                                    is PermissionResult.Deny -> { ToastUtil.showToastShort("请打开存储权限")}//权限拒绝且勾选了不再询问
                                }
                            })
                }
            })
            return
        }
        when (item.type) {
            ShareTypeBean.TYPE_SAVE_PIC -> {
                // Saving always writes a fresh file and replaces imagePath, which later QQ shares
                // then reuse instead of saving again.
                params.imagePath=AppFileUtil.saveViewByImage(view_image)
            }
            ShareTypeBean.TYPE_WX_CIRCLE -> {
                // The bitmap is rendered only once and is then shared by both WeChat targets.
                if (params.srcBitmap==null)
                    params.srcBitmap = BitmapUtils.convertViewToBitmap(view_image)
                // Scene 1 is set for this entry and scene 0 for TYPE_WEIXIN; WeChatUtil reads
                // wxScene to pick the target.
                params.wxScene=1
                WeChatUtil.sendShare(params)
            }
            ShareTypeBean.TYPE_WEIXIN -> {
                if (params.srcBitmap==null)
                    params.srcBitmap = BitmapUtils.convertViewToBitmap(view_image)
                params.wxScene=0
                WeChatUtil.sendShare(params)
            }
            ShareTypeBean.TYPE_QQ -> {
                // QQ takes a file path rather than a bitmap, so the poster is written to disk
                // first when no path is cached; scene 1 here, 2 for QQ_ZONE.
                params.qqScene=1
                if (StringUtil.isEmpty(params.imagePath)){
                    params.imagePath=AppFileUtil.saveViewByImage(view_image)
                }
                QQUtil.sendShare(mThis,params)
            }
            ShareTypeBean.TYPE_QQ_ZONE -> {
                params.qqScene=2
                if (StringUtil.isEmpty(params.imagePath)){
                    params.imagePath=AppFileUtil.saveViewByImage(view_image)
                }
                QQUtil.sendShare(mThis,params)
            }
        }
    }
    private fun setLayoutParams(){
        // Only tablet layouts narrow the poster; phones keep the XML margins.
        if (AppUtil.isFitPadUI()) {
            val params=view_image.layoutParams as ViewGroup.MarginLayoutParams
            var margin=resources.getDimensionPixelSize(R.dimen.d_80dp)
            if (PolyvScreenUtils.isLandscape(mThis)){
                // In landscape, each side margin is the screen width divided by 2.85, e.g. 2000px
                // gives 701px per side, leaving roughly 30% for the poster.
                margin= (UIUtil.getDisplayMetrics(mThis).widthPixels/2.85).toInt()
            }
            params.leftMargin=margin
            params.rightMargin=margin
            view_image.layoutParams=params
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Margins are recomputed whenever orientation changes, because landscape and portrait use
        // different values.
        setLayoutParams()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only prod is cleared; siteUrl and activityInfo keep their values until the next launch
        // overwrites them.
        prod=null
    }
}
