/*
 * Shows one help question with its HTML answer. start puts a HelpBean into the "arg" extra.
 * initData reads it back, sets the title and loads the answer into the WebView.
 */
package com.dallalor.zenratia.ui.help

import android.content.Context
import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.HelpBean
import com.dallalor.zenratia.util.AppUtil

/**
 * 帮助详情: the question from the help list and its answer (HTML).
 */
class HelpDetailActivity : AppBaseActivity() {

    companion object {
        fun start(context: Context, bean: HelpBean?) {
            val intent = Intent(context, HelpDetailActivity::class.java)
            intent.putExtra("arg", bean)
            context.startActivity(intent)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_help_detail
    }

    override fun initData() {
        super.initData()
        val bean = intent.getSerializableExtra("arg") as? HelpBean
        // A missing extra, or one that is not a HelpBean, leaves nothing to show, so the screen
        // closes after a toast.
        if (bean == null) {
            ToastUtil.showToastShort("数据异常")
            finish()
            return
        }
        findViewById<TextView>(R.id.tv_title).text = bean.title
        val webView = findViewById<WebView>(R.id.web_view)
        AppUtil.setWebView(webView)
        // Uses null base and history URLs; the answer passes through AppUtil.getPaperHtmlData
        // before it loads.
        webView.loadDataWithBaseURL(null, AppUtil.getPaperHtmlData(bean.content), "text/html", "utf-8", null)
    }
}
