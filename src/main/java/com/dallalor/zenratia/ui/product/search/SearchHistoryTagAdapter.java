/*
 * Turns search history strings into tag views for a FlowLayout and passes a tap or long press on a
 * tag to a TagClickListener with that tag's text. Each view carries its string as its view tag, so
 * this one adapter serves as the click listener for every tag.
 */
package com.dallalor.zenratia.ui.product.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dallalor.core.view.flowlayout.FlowLayout;
import com.dallalor.core.view.flowlayout.TagAdapter;
import com.dallalor.zenratia.R;

import java.util.List;

public class SearchHistoryTagAdapter extends TagAdapter<String> implements View.OnClickListener,View.OnLongClickListener{

    /**
     * May be null; clicks are then ignored, but long presses are still consumed.
     */
    TagClickListener mTagClickListener;
    LayoutInflater mInflater;

    public SearchHistoryTagAdapter(Context context, List<String> datas,TagClickListener lis) {
        super(datas);
        mTagClickListener = lis;
        mInflater = LayoutInflater.from(context);
    }

    interface TagClickListener {
        public void onClick(String data);

        public void onLongClick(String data);
    }

    @Override
    public View getView(FlowLayout parent, int position, String s) {
        View view=mInflater.inflate(R.layout.adapter_search_history_tag,parent,false);
        TextView tv_tag=view.findViewById(R.id.tv_tag);
        tv_tag.setText(s);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        // The string is stored on the view so onClick and onLongClick can read it back without
        // needing a position.
        view.setTag(s);
        return view;
    }

    @Override
    public void onClick(View v) {
        String data= (String) v.getTag();
        if(mTagClickListener!=null){
            mTagClickListener.onClick(data);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        String data= (String) v.getTag();
        if(mTagClickListener!=null){
            mTagClickListener.onLongClick(data);
        }
        return true;
    }
}
