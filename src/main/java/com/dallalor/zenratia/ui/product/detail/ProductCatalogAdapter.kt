/*
 * Binds one catalog row of a product: a numbered title carrying coloured type labels, live-lesson
 * status or replay count, a highlight for the item now playing, and a trial or lock tip on the
 * right. Each bind refills the shared labels list and the adapter's StringBuilder before StyleUtil
 * renders the title. Live rows compare against ProductDetailActivity.activeVideo; video rows
 * compare against the catalog entry of the top activity, if that is a ProductDetailActivity. The
 * product passed in is read only for isFree.
 */
package com.dallalor.zenratia.ui.product.detail

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.base.ActivityTask
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.CatalogContentBean
import com.dallalor.zenratia.entity.ProdDetailInfo
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.StyleUtil
import com.dallalor.zenratia.util.TxtStyleBean

class ProductCatalogAdapter constructor(var prod: ProdDetailInfo) : BaseQuickAdapter<CatalogContentBean, BaseViewHolder>(R.layout.adapter_product_catalog, null) {


    companion object {
        /**
         * One list shared by every adapter instance; convert clears and refills it each time
         * before handing it to StyleUtil.
         */
        val labels = arrayListOf<TxtStyleBean>()

        public val colorOrange = Color.parseColor("#EE9450");
        public val colorOrangeLight = Color.parseColor("#FFF4EC");
    }

    /**
     * Reused by every bind of this adapter and reset at the start of convert.
     */
    val sb = StringBuilder()


    override fun convert(holder: BaseViewHolder, item: CatalogContentBean) {
        sb.setLength(0);

        // Gives a 1-based number that skips header views; e.g. with one header, layoutPosition 1
        // gives 1.
        val pos = holder.layoutPosition + 1 - headerLayoutCount;
        sb.append(pos).append(". ")

        val tv_title = holder.getView<TextView>(R.id.tv_catalog)
        val tv_tip = holder.getView<TextView>(R.id.tv_catalog_desc);
        val ll_live = holder.getView<LinearLayout>(R.id.ll_live);


        val titleColor = context.resources.getColor(R.color.gray5);

        sb.append(AppUtil.formatChars(item.prodContentName));

        var liveVideoNumber = 0;
        // Visibility is set in both branches because rows are recycled and would otherwise keep
        // the last item's state.
        if (item.prodContentType == "5") {
            if (item.videoList != null) {
                liveVideoNumber = item.videoList.size;
            }
            ll_live.visibility = View.VISIBLE;
        } else {
            ll_live.visibility = View.GONE;
        }

        val typeColor: Int;
        val typeBgColor: Int;
        val typeStr: String;
        val res = context.resources;
        when (item.prodContentType) {
            // 类型：2:资料   3:试题   4:模考  5:直播  6:视频
            "2" -> {
                typeStr = "资料";
                typeBgColor = Color.parseColor("#efeeff");
                typeColor = res.getColor(R.color.catalog_type_doc);
                tv_title.setTextColor(titleColor);
            }
            "3", "4" -> {
                typeStr = if ("4" == item.prodContentType) "模考" else "试题";
                typeBgColor = Color.parseColor("#FFF0E5");
                typeColor = res.getColor(R.color.catalog_type_exercise);
                tv_title.setTextColor(titleColor);
            }
            "5" -> {
                typeStr = "直播";
                typeBgColor = Color.parseColor("#E2FFFB");
                typeColor = res.getColor(R.color.catalog_type_live);
                tv_title.setTextColor(titleColor);

                // 有回放时显示回放数量，否则显示直播状态
                val rootView = holder.itemView;
                // Any replays replace the live status in the label: one replay reads "看回放>>", and
                // n replays read "n个回放".
                if (item.videoList != null && !item.videoList.isEmpty()) {
                    rootView.findViewById<TextView>(R.id.tv_label_live)
                        .setTextColor(HlsApp.getMainColor());
                    if (liveVideoNumber == 1) {
                        rootView.findViewById<TextView>(R.id.tv_label_live)
                            .setText("看回放>>");
                    } else {
                        rootView.findViewById<TextView>(R.id.tv_label_live)
                            .setText(liveVideoNumber.toString() + "个回放");
                    }

                } else {
                    rootView.findViewById<TextView>(R.id.tv_label_live)
                        .setText(AppUtil.getLiveStatusStr(item.livingStatus));
                    // Status 1 gets the main colour, every other status gets gray.
                    if (item.livingStatus == 1) {
                        rootView.findViewById<TextView>(R.id.tv_label_live)
                            .setTextColor(HlsApp.getMainColor());
                    } else {
                        rootView.findViewById<TextView>(R.id.tv_label_live)
                            .setTextColor(res.getColor(R.color.gray9));
                    }
                }

                holder.getView<TextView>(R.id.tv_live_time)
                    .setText(item.liveRangeTime);

                // A live row is highlighted only when it has exactly one replay and that replay's
                // videoID matches the active video.
                if (liveVideoNumber == 1) {
                    // 是否是正在播放的视频
                    if (item.videoList != null && !item.videoList.isEmpty() &&ProductDetailActivity.activeVideo != null &&
                        ProductDetailActivity.activeVideo!!.videoID == item.videoList?.get(0)?.videoID
                    ) {
                        tv_title.setTextColor(HlsApp.getMainColor());
                    } else {
                        tv_title.setTextColor(titleColor);
                    }
                } else {
                    tv_title.setTextColor(titleColor);
                }
            }
            "6" -> {
                typeColor = res.getColor(R.color.catalog_type_video);
                typeBgColor = res.getColor(R.color.main_color_false);


                // Whatever activity is on top is read here; if it is not a ProductDetailActivity,
                // the row is never highlighted.
                val rootView = ActivityTask.getInstance().getTopActivity();
                val rootActivity = rootView as? ProductDetailActivity;
                if (rootActivity != null && rootActivity.getCurVideoCatalog() != null) {
                    if (!rootActivity.getCurVideoCatalog()?.videoID.isNullOrEmpty()
                        && rootActivity.getCurVideoCatalog()?.videoID == item.videoID
                    ) {
                        tv_title.setTextColor(HlsApp.getMainColor());
                    } else {
                        tv_title.setTextColor(titleColor);
                    }

                } else {
                    tv_title.setTextColor(titleColor);
                }
                // A positive fromLiveID marks the video as a replay of a live lesson; otherwise it
                // is a recording.
                typeStr = if (item.fromLiveID >0) "回放" else "录播";
            }
            else -> {
                // Unknown types get an empty label with zero colours and keep whatever title
                // colour the recycled view had.
                typeColor = 0
                typeStr = ""
                typeBgColor = 0
            }
        }
        val labels = ProductCatalogAdapter.labels;
        // Cleared because the list is shared and still holds the previous row's labels.
        labels.clear();
        labels.add(TxtStyleBean(typeStr, typeBgColor, typeColor));

        if (item.prodContentType == "5") {
            // lookBack 为 1 时可回看
            if (item.lookBack == 1) {
                labels.add(TxtStyleBean("可回看", colorOrangeLight, colorOrange));
            }
        }

        StyleUtil.setProdCatalogTitle(tv_title, sb.toString(), labels);

        // 可试看时显示试做/试看，否则未购买的显示锁图标
        var tipString:String? = "";
        // A trial tip shows only for paid products, since free products are open to everyone; type
        // 3 (试题) reads "试做", all others "试看".
        val shouBtn:Boolean = item.trySee == 1 && !prod.isFree;
        if (shouBtn) {
            if("3" == item.prodContentType){
                tipString = "试做"
            }else{
                tipString = "试看"
            }
        }
        if (tipString.isNullOrEmpty()) {
            tv_tip.text = "";

            // Without a tip, the lock icon marks rows that are neither bought nor free.
            if (item.isBuy == 1 || prod.isFree) {
                tv_tip.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);

            } else {
                tv_tip.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_prod_lock,0);

            }
        } else {
            // The icon is removed explicitly so a recycled locked row does not keep it beside the
            // trial text.
            tv_tip.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);

            tv_tip.text = tipString;
        }

    }
}
