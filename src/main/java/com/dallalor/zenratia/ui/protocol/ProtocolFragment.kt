/*
 * Loads one protocol document by its key and renders it in a WebView inside a LoadPageHolder.
 * initData reads the arguments, applies padding and calls refreshData, which sets LOADING and asks
 * PublicViewModel for the document. The observers registered in bindEvent switch the holder to the
 * error view, or to SUCCESS while loading the returned HTML. The ViewModel is scoped to this
 * fragment, so each instance fetches its own document.
 */
package com.dallalor.zenratia.ui.protocol

import android.content.res.Configuration
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.easefun.polyvsdk.util.PolyvScreenUtils
import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseFragment
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.PublicViewModel
import kotlinx.android.synthetic.main.fragment_protocol.*

class ProtocolFragment : AppBaseFragment() {

    private lateinit var loadPageHolder: LoadPageHolder

    private val publicViewModel: PublicViewModel by lazy {
        ViewModelProvider(this).get(PublicViewModel::class.java)
    }

    lateinit var type: String
    var padHCenter = false

    override fun getLayoutResId(): Int {
        return R.layout.fragment_protocol
    }

    override fun initData() {
        super.initData()
        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setBackgroundClickEnable(false)
        try {
            val b = requireArguments()
            // A missing bundle or "arg" throws here, and the catch calls finish instead of
            // loading. type then stays uninitialised, so refreshData must not run before this line
            // succeeds.
            type = b.getString("arg")!!
            padHCenter = b.getBoolean("padHCenter")
            reLayout()
            refreshData()
        } catch (e: Exception) {
            finish()
        }
    }

    override fun bindEvent() {
        super.bindEvent()
        publicViewModel.errorLiveData.observe(this, Observer {
            showEmptyOrError(loadPageHolder, it)
        })
        publicViewModel.protocolLiveData.observe(this, Observer {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            AppUtil.setWebView(web_view)
            // Consuming long clicks stops long presses from reaching the WebView's default
            // handling, such as text selection.
            web_view.setOnLongClickListener { true }
            web_view.setLongClickable(false)
            // Null base and history URLs load the built HTML directly as UTF-8 text.
            web_view.loadDataWithBaseURL(null, AppUtil.getPaperHtmlData(it), "text/html", "utf-8", null)
        })
    }

    override fun refreshData() {
        super.refreshData()
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        publicViewModel.getProtocolInfo(type)
    }

    // On pad layouts in landscape, pad the content horizontally by 1/6 of the screen width
    private fun reLayout() {
        if (padHCenter) {
            if (AppUtil.isFitPadUI()) {
                val ac = activity
                // For example, a 1920-pixel-wide landscape screen gives 320 pixels of padding on
                // each side, and portrait resets it to 0.
                val padW = if (PolyvScreenUtils.isLandscape(ac)) {
                    UIUtil.getDisplayMetrics(ac).widthPixels / 6
                } else 0

                fl_container.setPadding(padW, 0, padW, 0)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Rotation reruns the padding calculation so that it matches the new orientation.
        reLayout()
    }
}
