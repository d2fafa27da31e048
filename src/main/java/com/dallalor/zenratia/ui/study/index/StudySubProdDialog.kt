/*
 * Shows a bottom-style dialog that lists one product package's sub-groups, each with its own
 * nested list of courses, and scrolls straight to the last-studied course. A second list of group
 * names is wired only when there is more than one group, and it acts as a jump menu. Opening the
 * menu highlights the group now at the top; picking a name scrolls the main list there and hides
 * the menu. A scroll listener shows a back-to-top button once the list has scrolled past the
 * content panel's height. The init block runs setContentView before fillData, which the view
 * lookups require.
 */
package com.dallalor.zenratia.ui.study.index

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.StudyBean

class StudySubProdDialog(
        var mActivity: Activity,
        var studyBean: StudyBean) : Dialog(mActivity, R.style.bottomDialog), View.OnClickListener {

    /**
     * The window flag is what lets the transparent status bar color take effect, so the dialog
     * draws behind the status bar.
     */
    init {
        window?.run {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = Color.TRANSPARENT
        }
        setContentView(R.layout.dialog_study_prod_pkg)

        // All three clicks go through onClick. The root dismisses the dialog, the catalog panel
        // hides itself, and the top button scrolls to the first group.
        findViewById<LinearLayout>(R.id.dialog_root).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_sub_prod_catalog_group).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_goto_top).setOnClickListener(this)

        fillData()
    }

    @SuppressLint("SetTextI18n")
    fun fillData() {
        findViewById<TextView>(R.id.tv_prod_pkg_name).text = studyBean.prodName

        // set subProd
        val subGroup = studyBean.subGroup
        // With a single group the jump menu has nothing to choose from, so its adapter and its
        // opening trigger are left unbound.
        if (subGroup.size > 1) {
            val adapter = StudySubProdSelectionAdapter()
            adapter.data = subGroup
            findViewById<RecyclerView>(R.id.rv_prod_selection).adapter = adapter
            adapter.setOnItemClickListener { _, _, position ->
                clickSelection(position)
            }
            findViewById<LinearLayout>(R.id.ll_sub_prod_group_position).setOnClickListener(this)
        }

        // The main list and the jump menu share the same subGroup list, so the isSelect flags that
        // onClick sets are what the menu adapter reads.
        val adapter = StudySubProdGroupAdapter(this, mActivity)
        adapter.data = subGroup
        findViewById<RecyclerView>(R.id.rv_sub_prod).adapter = adapter

        findViewById<RecyclerView>(R.id.rv_sub_prod).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The height is read on the first scroll-state change, after layout has run,
                // because the panel has no height yet during init. A value below 1 means the
                // height is still unknown.
                if (scrollYDelta < 1) {
                    scrollYDelta = findViewById<LinearLayout>(R.id.ll_dialog_content).height
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val scrollY = recyclerView.computeVerticalScrollOffset()
                // Until the threshold is known, the button is left as it is. For example, with a
                // 1200 px panel, an offset of 1300 shows the button and 900 hides it.
                if (scrollYDelta > 1) {
                    if (scrollY > scrollYDelta) {
                        findViewById<ImageView>(R.id.iv_goto_top).visibility = View.VISIBLE
                    } else {
                        findViewById<ImageView>(R.id.iv_goto_top).visibility = View.GONE
                    }
                }
            }

        })
        autoScrollPosition()
    }

    /**
     * Scroll distance threshold in pixels for the back-to-top button; it stays zero until the
     * first scroll-state change fills it.
     */
    var scrollYDelta: Int = 0

    private fun autoScrollPosition() {
        // Finds the group whose ID matches the last-studied record, then the course in it whose
        // product and detail IDs both match. Either search falls back to index 0 when nothing
        // matches.
        if (studyBean.lastStudy != null) {
            try {
                val position = studyBean.lastStudy
                val groups = studyBean.subGroup
                var outerIndex = 0
                for (i in 0 until groups.size) {
                    if (position.groupID == groups[i].ID) {
                        outerIndex = i
                        break
                    }
                }
                val subProd = groups[outerIndex].content
                var innerIndex = 0
                for (i in 0 until subProd.size) {
                    val prod = subProd[i]
                    if (prod.prodID == position.prodBasicID && prod.prodDetailID == position.prodSpecsDetailID) {
                        innerIndex = i
                        break
                    }
                }
                // The negative offset pushes the group's start above the top edge by the padding
                // plus one row height per earlier course. With padding 48 px, row height 309 px
                // and innerIndex 2, the offset is -666 px, so the third course lands at the top.
                // This relies on every course row having that one fixed height.
                val res = context.resources
                val padding = res.getDimensionPixelSize(R.dimen.d_16dp)
                val height = res.getDimensionPixelSize(R.dimen.d_103dp)
                (findViewById<RecyclerView>(R.id.rv_sub_prod).layoutManager as? LinearLayoutManager)
                        ?.scrollToPositionWithOffset(outerIndex, (-padding - height * innerIndex))
            } catch (e: Exception) {
                // A lookup failure, such as an empty group list, is logged and the list stays at
                // its start.
                e.printStackTrace()
            }
        }
    }

    /**
     * Called when a jump-menu item is tapped: aligns that group's start with the list's top and
     * closes the menu.
     */
    private fun clickSelection(position: Int) {
        (findViewById<RecyclerView>(R.id.rv_sub_prod).layoutManager as? LinearLayoutManager)
                ?.scrollToPositionWithOffset(position, 0)
        findViewById<LinearLayout>(R.id.ll_sub_prod_catalog_group).visibility = View.GONE
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.dialog_root -> dismiss()
            // The position strip and the menu panel both toggle the menu. A visible menu is
            // hidden; a hidden one is shown with freshly computed highlighting.
            R.id.ll_sub_prod_group_position,
            R.id.ll_sub_prod_catalog_group -> {
                if (findViewById<LinearLayout>(R.id.ll_sub_prod_catalog_group).visibility == View.VISIBLE) {
                    findViewById<LinearLayout>(R.id.ll_sub_prod_catalog_group).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.ll_sub_prod_catalog_group).visibility = View.VISIBLE
                    try {
                        val groups = studyBean.subGroup
                        val layoutManager = findViewById<RecyclerView>(R.id.rv_sub_prod).layoutManager
                        // The first visible group in the main list becomes the only selected one.
                        // If no item is visible (-1) or the layout manager is not linear, the
                        // indexing throws and is caught, leaving every group unselected.
                        val first = (layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()
                        groups.forEach {
                            it.isSelect = false
                        }
                        groups[first!!].isSelect = true
                        // A whole-list refresh redraws both the cleared highlights and the newly
                        // set one.
                        findViewById<RecyclerView>(R.id.rv_prod_selection).adapter?.notifyDataSetChanged()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            R.id.iv_goto_top -> {
                (findViewById<RecyclerView>(R.id.rv_sub_prod).layoutManager)?.scrollToPosition(0)
            }
        }
    }

}
