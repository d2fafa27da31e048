/*
 * Shows a selectable list of products fetched through ClassWorkViewModel, hides the ones whose IDs
 * came in the "arg" intent extra, and sends the checked products back over EventBus. initData
 * reads the excluded IDs, sets up the load holder, adapter and title button, then calls
 * refreshData to request products. The planProductsLiveData observer stores the result in datas,
 * which the adapter also displays. Selection lives only in each bean's bSelected flag, so
 * clickItem, selectAll and the submit click all read and write those same objects.
 */
package com.dallalor.zenratia.ui.myclass.plan.prod

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.PlanProductBean
import com.dallalor.zenratia.viewmodel.ClassWorkViewModel
import kotlinx.android.synthetic.main.activity_plan_prod_select.*
import org.greenrobot.eventbus.EventBus

class PlanProdSelectActivity : BaseActivity(),View.OnClickListener{

    override fun getLayoutResId(): Int {
        return R.layout.activity_plan_prod_select
    }

    /**
     * Created in initData, so bindEvent must run after initData or this lateinit access throws.
     */
    lateinit var adapter: PlanProdSelectAdapter
    private val classWorkViewModel: ClassWorkViewModel by lazy {
        ViewModelProvider(this).get(ClassWorkViewModel::class.java)
    }
    private lateinit var loadPageHolder: LoadPageHolder
    /**
     * Same list instance the observer receives and the adapter shows, so filtering and selection
     * changes reach all three.
     */
    var datas:ArrayList<PlanProductBean>? = null
    /**
     * Null when the extra is absent; the filter then keeps every product.
     */
    var usedProdIds:ArrayList<String>? = null
    override fun initData() {
        super.initData()
        usedProdIds = intent.getStringArrayListExtra("arg")

        loadPageHolder = LoadPageHolder(fl_container as ViewGroup)
        loadPageHolder.setBackgroundClickEnable(false)
        adapter = PlanProdSelectAdapter()
        recycler_view.adapter = adapter
        val dividerPx = resources.getDimensionPixelSize(R.dimen.divider)
        val divider = RecyclerViewItemDecoration.Builder(mThis)
            .color(resources.getColor(R.color.divider)).thickness(dividerPx)
            .lastLineVisible(false)
            .create()
        recycler_view.addItemDecoration(divider)

        tv_right = titlebar.tv_right
        tv_right.text = "全选"
        tv_right.setOnClickListener { selectAll() }

        // Stays invisible until a non-empty filtered list arrives and makes it visible.
        tv_submit.visibility = View.INVISIBLE
        refreshData()
    }

    lateinit var tv_right:TextView

    override fun bindEvent() {
        super.bindEvent()
        tv_submit.setOnClickListener(this)
        adapter.setOnItemClickListener { adapter, view, position ->
            clickItem(datas!![position])
        }

        // Any error is shown as the empty state, not a distinct error page.
        classWorkViewModel.errorLiveData.observe(this){
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
        }

        classWorkViewModel.planProductsLiveData.observe(this){ data ->
            datas = data
            if (datas.isNullOrEmpty()) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            } else {
                // drop products that are already in use
                if(!usedProdIds.isNullOrEmpty()){
                    // Walks from the end so removeAt does not shift the unvisited items; with
                    // matches at indexes 1 and 2, a forward loop would skip the one moved into
                    // index 1.
                    for (i in data.size - 1 downTo 0)
                        if(usedProdIds?.contains(data[i].prodID)==true)
                            data.removeAt(i)
                }
                // Checked again because filtering can empty a non-empty list.
                if (datas.isNullOrEmpty()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                }else{
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                    tv_right.visibility = View.VISIBLE
                    tv_submit.visibility = View.VISIBLE
                    adapter.data = datas!!
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    override fun refreshData() {
        super.refreshData()
        classWorkViewModel.getStudyPlanProducts()
    }

    /**
     * Flips the flag in place and redraws the whole list; nothing else is stored.
     */
    fun clickItem(bean: PlanProductBean){
        bean.bSelected = !bean.bSelected
        adapter.notifyDataSetChanged()
    }

    fun selectAll(){
        // Set if at least one item is unchecked: with 2 of 3 checked all become checked, and with
        // 3 of 3 checked all are cleared.
        var haveNoSelected = false
        for(bean in datas!!){
            if(!bean.bSelected){
                haveNoSelected = true
            }
        }
        if(haveNoSelected){
            for(bean in datas!!) bean.bSelected = true
        }else{
            for(bean in datas!!) bean.bSelected = false
        }
        adapter.notifyDataSetChanged()
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.dallalor.core.R.id.tv_submit -> {
                // Collected in list order, so the receiver gets the selected products in the
                // displayed order.
                val selectProds:ArrayList<PlanProductBean> = arrayListOf()
                datas?.forEach {
                    if(it.bSelected){
                        selectProds.add(it)
                    }
                }
                // An empty selection shows a toast and keeps the screen open.
                if(selectProds.isNullOrEmpty()){
                    ToastUtil.showToastShort("请选择项目")
                    return
                }
                //给上一级返回
                EventBus.getDefault().post(EventEntity("plan_prod_select", selectProds))
                finish()
            }
        }
    }

}
