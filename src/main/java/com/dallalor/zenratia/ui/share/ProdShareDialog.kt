/*
 * Bottom dialog that offers ways to share a product page. onCreate builds the option list with
 * initData and shows it in a four-column grid. A tapped option goes to clickItem, which builds the
 * product link, prefixing an area short code when the stored area ID matches the table. Copy is
 * handled there directly. Every other type goes to share, which fills one ShareParams and
 * dispatches by type to the WeChat, QQ or enterprise-chat helpers, or to the invitation-card
 * screen. The invitation-card option appears only when loginState is true.
 */
package com.dallalor.zenratia.ui.share

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.LogUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.entity.ProdActivityInfo
import com.dallalor.zenratia.entity.ProdDetailInfo
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.CropWxUtil
import com.dallalor.zenratia.util.QQUtil
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.util.WeChatUtil

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

/**
 * activityInfo may be null. It is only forwarded to ShareProdImgActivity for the image option.
 */
class ProdShareDialog(
    var activity: BaseActivity,
    var prod: ProdDetailInfo,
    var activityInfo: ProdActivityInfo?
) : Dialog(activity, R.style.bottomDialog), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window: Window? = window
        // Draws the system bar background with a transparent status bar so the bottom sheet's
        // window does not paint its own status bar color.
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
        setContentView(R.layout.dialog_prod_share)
        // Four columns: seven options when logged in fill one full row plus three, and six options
        // fill one row plus two.
        findViewById<RecyclerView>(R.id.rv_share).layoutManager =
            GridLayoutManager(activity, 4)
        val list = initData()
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        val adapter = ShareTypeAdapter()
        adapter.data = list
        findViewById<RecyclerView>(R.id.rv_share).adapter = adapter
        // The position indexes the list from initData, so tap handling depends on that list's
        // order.
        adapter.setOnItemClickListener { adapterT, view, position ->
            clickItem(adapter.getItem(position))
        }
    }

    private fun clickItem(item: ShareTypeBean) {
        // Maps the stored area ID to the short code used as the URL prefix
        val areaShortJson =
            "[{\"ID\":4423,\"name\":\"云南\",\"short\":\"yn\",\"zsbsq_id\":2},{\"ID\":4420,\"name\":\"重庆\",\"short\":\"cq\",\"zsbsq_id\":1},{\"ID\":4422,\"name\":\"贵州\",\"short\":\"gz\",\"zsbsq_id\":4},{\"ID\":4421,\"name\":\"四川\",\"short\":\"sc\",\"zsbsq_id\":3},{\"ID\":4413,\"name\":\"山东\",\"short\":\"sd\",\"zsbsq_id\":15},{\"ID\":4412,\"name\":\"江西\",\"short\":\"jx\",\"zsbsq_id\":19},{\"ID\":4416,\"name\":\"湖南\",\"short\":\"hun\",\"zsbsq_id\":23},{\"ID\":4429,\"name\":\"新疆\",\"short\":\"xj\",\"zsbsq_id\":28},{\"ID\":4414,\"name\":\"河南\",\"short\":\"hn\",\"zsbsq_id\":6},{\"ID\":4401,\"name\":\"河北\",\"short\":\"hb\",\"zsbsq_id\":14},{\"ID\":4411,\"name\":\"福建\",\"short\":\"fj\",\"zsbsq_id\":30},{\"ID\":4425,\"name\":\"陕西\",\"short\":\"shx\",\"zsbsq_id\":8},{\"ID\":4408,\"name\":\"江苏\",\"short\":\"jsu\",\"zsbsq_id\":7},{\"ID\":4409,\"name\":\"浙江\",\"short\":\"zj\",\"zsbsq_id\":5},{\"ID\":4402,\"name\":\"山西\",\"short\":\"sx\",\"zsbsq_id\":16},{\"ID\":4410,\"name\":\"安徽\",\"short\":\"ah\",\"zsbsq_id\":17},{\"ID\":4400,\"name\":\"天津\",\"short\":\"tj\",\"zsbsq_id\":20},{\"ID\":4415,\"name\":\"湖北\",\"short\":\"hub\",\"zsbsq_id\":18},{\"ID\":4404,\"name\":\"辽宁\",\"short\":\"ln\",\"zsbsq_id\":11},{\"ID\":4417,\"name\":\"广东\",\"short\":\"gd\",\"zsbsq_id\":9},{\"ID\":4418,\"name\":\"广西\",\"short\":\"gx\",\"zsbsq_id\":10},{\"ID\":4426,\"name\":\"甘肃\",\"short\":\"gs\",\"zsbsq_id\":21},{\"ID\":4428,\"name\":\"宁夏\",\"short\":\"nx\",\"zsbsq_id\":29},{\"ID\":4419,\"name\":\"海南\",\"short\":\"han\",\"zsbsq_id\":24},{\"ID\":4405,\"name\":\"吉林\",\"short\":\"jl\",\"zsbsq_id\":12},{\"ID\":4406,\"name\":\"黑龙江\",\"short\":\"hlj\",\"zsbsq_id\":31},{\"ID\":4403,\"name\":\"内蒙古\",\"short\":\"nmg\",\"zsbsq_id\":26},{\"ID\":4399,\"name\":\"北京\",\"short\":\"bj\",\"zsbsq_id\":22},{\"ID\":4407,\"name\":\"上海\",\"short\":\"sh\",\"zsbsq_id\":25},{\"ID\":4427,\"name\":\"青海\",\"short\":\"qh\",\"zsbsq_id\":13},{\"ID\":4424,\"name\":\"西藏\",\"short\":\"xz\",\"zsbsq_id\":27},{\"ID\":4430,\"name\":\"台湾\",\"short\":\"tw\",\"zsbsq_id\":32}]"
        // The default "0" matches no ID in the table, so areaShort stays empty and the link has no
        // area segment.
        val areaI = SharePreferencesUtil.getString("AREAID", "0")
        var areaShort = ""
        val js = JSONArray(areaShortJson)
        // Linear search where the first match wins. IDs are compared as strings, so a stored
        // "4420" matches the entry with ID 4420 and sets areaShort to "cq".
        for (i in 0 until js.length()) {
            val jo = js.getJSONObject(i)
            val aID = jo.optString("ID", "")
            if (areaI == aID) {
                areaShort = jo.optString("short", "")
                break
            }
        }
        // Path is the product ID and spec-detail ID joined by a dash. For example, ID 12 and spec
        // 34 end in "/product/12-34", and with area "cq" the path becomes "/cq/product/12-34".
        var shareUrl =
            "https://mobile.learnsite.example/product/" + prod.ID + "-" + prod.prodSpecsDetailID
        if (areaShort != null && areaShort.isNotEmpty()) {
            shareUrl =
                "https://mobile.learnsite.example/" + areaShort + "/product/" + prod.ID + "-" + prod.prodSpecsDetailID

        }
        LogUtil.writeDebug("分享链接:" + shareUrl)

        // Copy returns here, so share's TYPE_COPY branch is not reached from this path.
        if (ShareTypeBean.TYPE_COPY == item.type) {
            AppUtil.copyText(activity, shareUrl, "学习乐园")
            return
        }
        share(item, shareUrl)
    }

    private fun share(item: ShareTypeBean, siteUrl: String) {
        // All share types get the same title, link, image and text. Only the scene fields set
        // below differ between them.
        var params = ShareParams()
        params.title = prod.prodName
        params.siteUrl = siteUrl
        params.type = ShareParams.TYPE_WEB_PAGE
        params.imageUrl = prod.prodMainDiagram
        params.text = HlsApp.getInstance().appName + "是示例公司旗下在线学习平台"
        when (item.type) {
            ShareTypeBean.TYPE_WEIXIN -> {
                // Both WeChat options call the same sender, and only wxScene tells them apart: 0
                // here and 1 for the circle option. The QQ pair likewise differs only by qqScene,
                // 1 or 2.
                params.wxScene = 0
                WeChatUtil.sendShare(params)
            }
            ShareTypeBean.TYPE_WX_CIRCLE -> {
                params.wxScene = 1
                WeChatUtil.sendShare(params)
            }
            ShareTypeBean.TYPE_QQ -> {
                params.qqScene = 1
                QQUtil.sendShare(activity, params)
            }
            ShareTypeBean.TYPE_QQ_ZONE -> {
                params.qqScene = 2
                QQUtil.sendShare(activity, params)
            }
            ShareTypeBean.TYPE_CROP_WX -> {
                CropWxUtil.shareUrl(activity, params)
            }
            ShareTypeBean.TYPE_IMG -> {
                // The product, link and activity info go to the image screen through its static
                // fields rather than Intent extras. They are assigned before startActivity so they
                // are set when that screen is launched.
                ShareProdImgActivity.prod = prod
                ShareProdImgActivity.siteUrl = params.siteUrl
                ShareProdImgActivity.activityInfo = activityInfo
                activity.startActivity(Intent(activity, ShareProdImgActivity::class.java))
            }
            ShareTypeBean.TYPE_COPY -> {
                AppUtil.copyText(activity, params.siteUrl, "学习乐园")
            }
        }
    }

    /**
     * Insertion order fixes the grid order and the positions used by the item click listener. Copy
     * is always last.
     */
    private fun initData(): ArrayList<ShareTypeBean> {
        val result = ArrayList<ShareTypeBean>()
        var bean = ShareTypeBean()
        bean.type = ShareTypeBean.TYPE_WEIXIN
        bean.text = "微信好友"
        bean.imgRes = R.drawable.icon_share_weixin
        result.add(bean)

        bean = ShareTypeBean()
        bean.type = ShareTypeBean.TYPE_WX_CIRCLE
        bean.text = "朋友圈"
        bean.imgRes = R.drawable.icon_share_wx_circle
        result.add(bean)

        bean = ShareTypeBean()
        bean.type = ShareTypeBean.TYPE_QQ
        bean.text = "QQ好友"
        bean.imgRes = R.drawable.icon_share_qq
        result.add(bean)

        bean = ShareTypeBean()
        bean.type = ShareTypeBean.TYPE_QQ_ZONE
        bean.text = "QQ空间"
        bean.imgRes = R.drawable.icon_share_qq_zone
        result.add(bean)

        bean = ShareTypeBean()
        bean.type = ShareTypeBean.TYPE_CROP_WX
        bean.text = "企业微信"
        bean.imgRes = R.drawable.icon_share_crop_wx
        result.add(bean)

        // Without login, the invitation card is left out and copy moves up one position.
        if (loginState) {
            bean = ShareTypeBean()
            bean.type = ShareTypeBean.TYPE_IMG
            bean.text = "邀请卡"
            bean.imgRes = R.drawable.icon_share_img
            result.add(bean)
        }

        bean = ShareTypeBean()
        bean.type = ShareTypeBean.TYPE_COPY
        bean.text = "复制链接"
        bean.imgRes = R.drawable.icon_share_copy
        result.add(bean)
        return result
    }

    /**
     * Only the cancel button is routed here. Option taps arrive through the adapter's item
     * listener instead.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            com.zenratia.A6072114656807.R.id.tv_cancel -> {
                dismiss()
            }
        }
    }
}
