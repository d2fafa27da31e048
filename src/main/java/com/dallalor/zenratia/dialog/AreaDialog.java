/*
 * Shows a cascading three-wheel picker for province, city and district, built from the static flat
 * list districtBeans, where top-level rows have districtID "0" and each child row's districtID
 * equals its parent's ID. The constructor finds the views, initData styles the wheels and wires
 * the selection listeners, and then updateProvince fills the first wheel. That call cascades
 * through updateCity and updateArea, resetting the lower wheels to their first item. Turning an
 * upper wheel re-runs the cascade below it. Confirming joins the chosen names with SEPARATE_CHAR
 * and passes them with a district ID to OnSelectListener before dismissing; with hideDistrict only
 * two levels are used.
 */
package com.dallalor.zenratia.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.dallalor.core.adapter.ArrayWheelAdapter;
import com.dallalor.core.dialog.BaseDialog;
import com.dallalor.core.util.LogUtil;
import com.dallalor.core.util.StringUtil;
import com.dallalor.zenratia.R;
import com.dallalor.zenratia.bean.DistrictBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 三级联动地址选择dialog
 */
public class AreaDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Shared by every instance and read as soon as the constructor runs, so it must be filled
     * before an AreaDialog is created; if it is null the loops throw, and the catch blocks leave
     * the wheels without new data.
     */
    public static ArrayList<DistrictBean> districtBeans;
    public static final String SEPARATE_CHAR = "-";
    private String areaJson;
    WheelView wheelView1;
    WheelView wheelView2;
    WheelView wheelView3;
    TextView tv_ok;
    /**
     * Each bean list runs parallel to the name list of the same level below it, and onClick reads
     * both a name and an ID with the same wheel index, so the update methods always clear and fill
     * them together in the same order.
     */
    ArrayList<DistrictBean> provinceBeans;
    ArrayList<DistrictBean> cityBeans;
    ArrayList<DistrictBean> areaBeans;
    List<String> provinceList;
    List<String> cityList;
    List<String> areaList;
    OnSelectListener mOnSelectListener;
    /**
     * When true the third wheel is hidden and onClick returns a two-part text with the city's ID,
     * although updateArea still fills the hidden wheel.
     */
    boolean hideDistrict;
    public AreaDialog(Context context, OnSelectListener onSelectListener) {
        this(context,onSelectListener,false);
    }
    public AreaDialog(Context context, OnSelectListener onSelectListener, boolean hideDistrict) {
        super(context, R.style.translucentDialog);
        mOnSelectListener  =onSelectListener;
        this.hideDistrict=hideDistrict;
        setContentView(R.layout.dialog_address_select);
        tv_ok=(TextView) $(com.zenratia.A6072114656807.R.id.tv_ok);
        wheelView1= (WheelView) $(R.id.wheelView1);
        wheelView2= (WheelView) $(R.id.wheelView2);
        wheelView3= (WheelView) $(R.id.wheelView3);

        if(hideDistrict){
            wheelView3.setVisibility(View.GONE);
        }
        tv_ok.setOnClickListener(this);
        ViewGroup rootLL = findViewById(com.zenratia.A6072114656807.R.id.dialog_root);
        TextView tv_cancel = findViewById(com.zenratia.A6072114656807.R.id.tv_cancel);
        rootLL.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        // initData must come first because it creates the lists that updateProvince clears outside
        // its try block; without it those clear calls would throw from the constructor.
        initData();
        updateProvince();
    }

    private void initData() {
        provinceList = new ArrayList<>();
        cityList = new ArrayList<>();
        areaList = new ArrayList<>();
        provinceBeans = new ArrayList<>();
        cityBeans = new ArrayList<>();
        areaBeans = new ArrayList<>();

        wheelView1.setCyclic(false);
        wheelView2.setCyclic(false);
        wheelView3.setCyclic(false);
        wheelView1.setTextSize(14);
        wheelView2.setTextSize(14);
        wheelView3.setTextSize(14);
        wheelView1.setLineSpacingMultiplier(2.5f);
        wheelView2.setLineSpacingMultiplier(2.5f);
        wheelView3.setLineSpacingMultiplier(2.5f);
        //当为单项数据时
        wheelView1.setIsOptions(true);

        Resources resources = getContext().getResources();
        wheelView1.setDividerWidth(resources.getDimensionPixelSize(R.dimen.d_1dp));
        wheelView1.setDividerType(WheelView.DividerType.FILL);
        wheelView2.setDividerWidth(resources.getDimensionPixelSize(R.dimen.d_1dp));
        wheelView2.setDividerType(WheelView.DividerType.FILL);
        wheelView3.setDividerWidth(resources.getDimensionPixelSize(R.dimen.d_1dp));
        wheelView3.setDividerType(WheelView.DividerType.FILL);
        wheelView1.setAlphaGradient(true);
        wheelView1.setItemsVisibleCount(11);
        wheelView2.setAlphaGradient(true);
        wheelView2.setItemsVisibleCount(11);
        wheelView3.setAlphaGradient(true);
        wheelView3.setItemsVisibleCount(11);

        // Moving the province wheel rebuilds the city list for that index, and that in turn resets
        // the district wheel.
        wheelView1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                updateCity(index);
            }
        });

        wheelView2.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                updateArea(index);
            }
        });

        wheelView3.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {

            }
        });

    }

    private void updateProvince() {
        provinceList.clear();
        provinceBeans.clear();
        try {
            int len=0;
            // Only rows with districtID "0" count as provinces; len counts them, and the loop
            // stops once it reaches 35, so at most 35 provinces appear.
            for (DistrictBean bean : districtBeans) {
                if("0".equals(bean.districtID)){
                    provinceList.add(bean.districtName);
                    provinceBeans.add(bean);
                    len++;
                }
                if(len>34){
                    break;
                }
            }
            wheelView1.setAdapter(new ArrayWheelAdapter<>(provinceList));
            wheelView1.setCurrentItem(0);
            // Resets the lower levels to match the first province; an exception anywhere in this
            // block is swallowed and leaves the wheels as they were.
            updateCity(0);
        } catch (Exception e) {
        }
    }

    private void updateCity(int position) {
        cityList.clear();
        cityBeans.clear();
        try {
            String districtID = provinceBeans.get(position).ID;
            for (DistrictBean bean : districtBeans) {
                // Cities are found by a full scan: every row whose districtID equals the chosen
                // province's ID is kept, in input order.
                if(districtID.equals(bean.districtID)){
                    cityList.add(bean.districtName);
                    cityBeans.add(bean);
                }
            }
            wheelView2.setAdapter(new ArrayWheelAdapter<>(cityList));
            wheelView2.setCurrentItem(0);
            updateArea(0);
        } catch (Exception e) {
        }
    }

    private void updateArea(int position) {
        areaList.clear();
        areaBeans.clear();
        try {
            // An empty cityBeans makes get throw here, and the catch then leaves areaList empty.
            String districtID = cityBeans.get(position).ID;
            if(!StringUtil.isEmpty(districtID)){
                for (DistrictBean bean : districtBeans) {
                    if(districtID.equals(bean.districtID)){
                        areaList.add(bean.districtName);
                        areaBeans.add(bean);
                    }
                }
            }
        } catch (Exception e) {
        }
        // Set outside the try so the district wheel is always refreshed, even to an empty list;
        // setCurrentItem is skipped in that case.
        wheelView3.setAdapter(new ArrayWheelAdapter<>(areaList));
        if(areaList.size()>0){
            wheelView3.setCurrentItem(0);
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Tapping the dialog root or cancel closes the dialog without notifying the listener.
        if(id==com.zenratia.A6072114656807.R.id.dialog_root||id==com.zenratia.A6072114656807.R.id.tv_cancel){
            dismiss();
        }else if(id==com.zenratia.A6072114656807.R.id.tv_ok){
            // These start as "", and the listener only gets them when every read below succeeds.
            String provinceName = "";
            String cityName = "";
            String areaName = "";
            String distrcitID="";
            StringBuilder sb = new StringBuilder();
            try {
                // The assignment inside append both records provinceName and starts the text; for
                // names P, C and D the result is "P-C-D".
                sb.append( provinceName = provinceList.get(wheelView1.getCurrentItem()));
                cityName = cityList.get(wheelView2.getCurrentItem());
                sb.append(SEPARATE_CHAR).append(cityName);
                // The returned ID is the selected district's ID when the third level is shown and
                // non-empty; otherwise it is the selected city's ID.
                if(!hideDistrict){
                    if(areaList.size()>0){
                        areaName = areaList.get(wheelView3.getCurrentItem());
                        sb.append(SEPARATE_CHAR).append(areaName);
                        distrcitID=areaBeans.get(wheelView3.getCurrentItem()).ID;
                    }else{
                        distrcitID=cityBeans.get(wheelView2.getCurrentItem()).ID;
                    }
                }else{
                    distrcitID=cityBeans.get(wheelView2.getCurrentItem()).ID;
                }
            }catch (Exception e){
                // A failed read, such as from an empty city list, logs the partial text and
                // returns early, so the dialog stays open.
                LogUtil.writeDebug( "地区：" + sb.toString()+",areaID:"+distrcitID);
                return;
            }
            LogUtil.writeDebug( "地区：" + sb.toString()+",areaID:"+distrcitID);
            // Only reached when every read above succeeded.
            if(mOnSelectListener!=null){
                mOnSelectListener.onSelect(sb.toString(),distrcitID);
                mOnSelectListener.onOtherInfo(provinceName,cityName,areaName);
            }
            dismiss();
        }
    }

    /**
     * onSelect receives the joined text and chosen ID first, then onOtherInfo the separate names;
     * area is "" when the district level is hidden or empty.
     */
    public interface OnSelectListener {
        void onSelect(String text,String districtID);
        void onOtherInfo(String province,String city,String area);
    }
}
