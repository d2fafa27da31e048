/*
 * Fragment whose LoadPageHolder, inside fl_empty_container, starts in the empty state with
 * background clicks enabled and then hands the error bean to showEmptyOrError. Text set before the
 * view exists is stored and applied in initView; text set later is applied right away.
 */
package com.dallalor.zenratia.ui

import android.widget.FrameLayout
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseFragment
import com.dallalor.zenratia.bean.LiveDataErrorBean

class EmptyFragment:AppBaseFragment() {

    private var emptyTxt: String? = null
    lateinit var loadPageHolder:LoadPageHolder
    var errorBean: LiveDataErrorBean? = null

    override fun getLayoutResId(): Int {
        return R.layout.fragment_empty
    }

    override fun initView() {
        super.initView()
        val emptyFl = requireView().findViewById<FrameLayout>(R.id.fl_empty_container)
        loadPageHolder = LoadPageHolder(emptyFl)
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
        loadPageHolder.setBackgroundClickEnable(true)
        // Null or empty text keeps the holder's default empty message.
        if(emptyTxt?.isNotEmpty() == true) {
            loadPageHolder.setEmptyViewText(emptyTxt!!)
        }
        showEmptyOrError(loadPageHolder, errorBean)
    }

    fun setEmptyText(txt:String) {
        this.emptyTxt = txt
        // loadPageHolder is lateinit until initView runs, and reading it earlier would throw, so
        // early text is only stored.
        if(::loadPageHolder.isInitialized) {
            loadPageHolder.setEmptyViewText(emptyTxt!!)
            showEmptyOrError(loadPageHolder, errorBean)
        }
    }

}
