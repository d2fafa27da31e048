/*
 * Shows a list of text rows in a dialog using the translucentDialog style, with an optional title
 * and an optional icon at the start of each row. The constructors only store the data. onCreate
 * inflates the layout, fills the ListView from the stored list, and wires the item click listener
 * and the outside-touch handler. onCreate reads onItemClickListener once, so
 * setOnItemClickListener only takes effect if it is called before the dialog is first shown.
 * setDataList uses listView, which is null until onCreate has run.
 */
package com.dallalor.core.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dallalor.core.R;

import java.util.List;

public class MenuDialog extends BaseDialog {

    private LayoutInflater mLayoutInflater;
    private List<Integer> mIconList;
    private List<String> mDataList;
    private ListView listView;
    private int mItemGravity;
    private int mTitleGravity;
    private String title;
    private AdapterView.OnItemClickListener onItemClickListener;
    private boolean canceledOnTouchOutside = true;

    /**
     * Convenience constructor with no icons; rows and title are both left-aligned and vertically
     * centred.
     */
    public MenuDialog(Context context, List<String> dataList, String title) {
        this(context, dataList, null, title, Gravity.CENTER_VERTICAL | Gravity.LEFT, Gravity.CENTER_VERTICAL | Gravity.LEFT);
    }

    /**
     * iconList may be null. Icons are matched to rows by index, so if the icon list is shorter,
     * the remaining rows get no icon.
     */
    public MenuDialog(Context context, List<String> dataList, List<Integer> iconList, String title, int itemGravity, int titleGravity) {
        super(context, R.style.translucentDialog);
        mDataList = dataList;
        mIconList = iconList;
        mLayoutInflater = LayoutInflater.from(context);
        this.title = title;
        mItemGravity = itemGravity;
        mTitleGravity = titleGravity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_menu);
        listView = findViewById(R.id.listview_dialog_menu);
        TextView titleTxt = findViewById(R.id.tv_dialog_title);
        // When the title is null or empty, the title and its divider are set to GONE, so they take
        // no space and the list starts at the top.
        if (!TextUtils.isEmpty(title)) {
            titleTxt.setText(title);
            findViewById(R.id.dialog_title_line).setVisibility(View.VISIBLE);
            titleTxt.setGravity(mTitleGravity);
        } else {
            titleTxt.setVisibility(View.GONE);
            findViewById(R.id.dialog_title_line).setVisibility(View.GONE);
        }
        listView.setAdapter(new DialogMenuAdapter());
        // The listener field is read only here, so a listener set after onCreate never reaches the
        // ListView.
        listView.setOnItemClickListener(onItemClickListener);
        // Touching the outer area dismisses the dialog only while the flag is set. Returning false
        // leaves the touch unconsumed, so other handlers still receive it.
        findViewById(R.id.linear_outside).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (canceledOnTouchOutside) {
                    dismiss();
                }
                return false;
            }
        });
    }

    /**
     * Rebinds with a fresh adapter rather than notifying the old one. The icon list and gravities
     * stay unchanged, so icons still map by index onto the new rows.
     */
    public void setDataList(List<String> mDataList) {
        this.mDataList = mDataList;
        listView.setAdapter(new DialogMenuAdapter());
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Does not call super, so this flag only drives the linear_outside handler in this class.
     */
    @Override
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    /**
     * Reads the outer fields at each call, so its count and rows follow the current mDataList.
     * getItem returns null and getItemId returns 0 for every row, so click handlers must rely on
     * the position argument.
     */
    private class DialogMenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates a new row on every call and ignores the recycled view. The item layout's
            // root must be a TextView, or this cast throws.
            TextView tView = (TextView) mLayoutInflater.inflate(R.layout.dialog_menu_item, null);
            tView.setText(mDataList.get(i));
            if (mIconList != null && mIconList.size() > i) {
                // The relative variant puts the icon on the start side, which is the right side in
                // right-to-left layouts.
                tView.setCompoundDrawablesRelativeWithIntrinsicBounds(mIconList.get(i), 0, 0, 0);
            }
            tView.setGravity(mItemGravity);
            return tView;
        }
    }
}
