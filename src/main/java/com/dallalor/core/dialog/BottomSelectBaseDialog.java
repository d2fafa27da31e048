/*
 * Bottom sheet dialog that lists strings and reports the tapped row's index through a
 * DialogCallBack. onCreate builds the whole view tree in code: a full-screen vertical root with
 * bottom gravity holds a padded column made of a ListView and a cancel label. The inner
 * ItemAdapter reads the dialog's item list, check position and colors each time it draws a row,
 * and it highlights the row whose index equals checkPostion. A touch on the root dismisses the
 * dialog unless setCanceledOnTouchOutside(false) was called first.
 */
package com.dallalor.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dallalor.core.R;

import java.util.List;

public class BottomSelectBaseDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Receives the tapped row index; when it is null, a tap only dismisses the dialog.
     */
    private DialogCallBack mCallBack;
    /**
     * Rows to show; a null list gives the adapter a count of 0.
     */
    private List<String> mItemList;
    private int mItemColor;
    /**
     * Full-width, 50dp-tall row size, built in onCreate before the adapter is attached.
     */
    private AbsListView.LayoutParams mItemParams;
    private boolean canceledOnTouchOutside = true;
    private int dividerColor = 0xffe5e5e5;
    private int checkColor;
    /**
     * Index of the highlighted row; the shortest constructor passes -1, which matches no row
     * because positions start at 0.
     */
    private int checkPostion;


    /**
     * Defaults to no checked row.
     */
    BottomSelectBaseDialog(Context context, List<String> itemList, DialogCallBack callBack) {
        this(context, itemList, callBack, -1);
    }

    BottomSelectBaseDialog(Context context, List<String> itemList, DialogCallBack callBack,
                           int checkPostion) {
        this(context, itemList, callBack, 0xff333333, checkPostion);
    }

    /**
     * All constructors end here; it applies the bottomDialog style and reads the checked-row color
     * from main_color once, at construction.
     */
    BottomSelectBaseDialog(Context context, List<String> itemList, DialogCallBack callBack,
                           int itemColor, int checkPostion) {
        super(context, R.style.bottomDialog);

        mItemList = itemList;
        mCallBack = callBack;
        // The unchecked text color. The shorter constructor passes 0xff333333 here.
        mItemColor = itemColor;
        this.checkPostion = checkPostion;
        checkColor = context.getResources().getColor(R.color.main_color);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // setStatusBarColor only takes effect when the window draws the system bar
            // backgrounds, so the flag is added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        // For example, at density 2.0 each row is 100px tall.
        mItemParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                dipToPx(50));

        LinearLayout rootLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(lp1);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        // Bottom gravity pushes the selection column to the bottom of the full-screen root, so the
        // empty space above it belongs to the root and receives outside touches.
        rootLayout.setGravity(Gravity.BOTTOM);

        // Returning false leaves the event unconsumed; dismiss runs on any touch event the root
        // receives, not only on a completed tap.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (canceledOnTouchOutside) {
                    dismiss();
                }
                return false;
            }
        });

        LinearLayout selectLayout = new LinearLayout(getContext());
        selectLayout.setOrientation(LinearLayout.VERTICAL);
        ListView lv = new ListView(getContext());
        lv.setDivider(new ColorDrawable(dividerColor));
        // dipToPx truncates, so the 0.5dp divider becomes 1px at density 2.0 but 0px at density
        // 1.0.
        lv.setDividerHeight(dipToPx(0.5f));
        lv.setAdapter(new ItemAdapter());
        lv.setOnItemClickListener(this);
        lv.setBackgroundResource(R.drawable.shape_white_dialog_round_bg);

        // The same horizontal margin pads the column's sides and bottom and the list's inner
        // sides.
        int margin = getContext().getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        selectLayout.setPadding(margin, 0, margin, margin);
        lv.setPadding(margin, 0, margin, 0);

        TextView mButton = new TextView(getContext());
        mButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mButton.setGravity(Gravity.CENTER);
        mButton.setTextColor(0xff333333);
        mButton.setText("取消");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dipToPx(36));
        // The label is 36dp tall and sits 23dp below the list.
        lp.topMargin = dipToPx(23);
        mButton.setLayoutParams(lp);
        mButton.setBackgroundResource(R.drawable.shape_white_dialog_round_bg);

        selectLayout.addView(lv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        selectLayout.addView(mButton);

        selectLayout.setFitsSystemWindows(true);
        rootLayout.addView(selectLayout);
        setContentView(rootLayout);
    }

    /**
     * Converts dp to px with the current display density and truncates toward zero; for example,
     * 50dp at density 3.0 gives 150px.
     */
    private int dipToPx(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * Dismisses first, then passes the 0-based row position to the callback if there is one.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        if (mCallBack != null) {
            mCallBack.onClick(position);
        }
    }


    /**
     * Draws each row from the enclosing dialog's fields, so it must only be used after onCreate
     * has set mItemParams.
     */
    private class ItemAdapter extends BaseAdapter {

        LayoutInflater mInflater;

        public ItemAdapter() {
            mInflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            return mItemList != null ? mItemList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView is not used.
            View itemView = mInflater.inflate(R.layout.layout_bottom_dialog_select_item, null);
            itemView.setLayoutParams(mItemParams);
            TextView tv_item = itemView.findViewById(R.id.tv_item);

            itemView.setBackgroundResource(R.color.real_white);
            tv_item.setText(mItemList.get(position));

            ImageView imageView = itemView.findViewById(R.id.iv_check);

            // Only the row at checkPostion gets the main color and the check icon; INVISIBLE
            // rather than GONE keeps the icon's space on the other rows, so all the text stays
            // aligned.
            if (position == checkPostion) {
                tv_item.setTextColor(checkColor);
                imageView.setVisibility(View.VISIBLE);
            } else {
                tv_item.setTextColor(mItemColor);
                imageView.setVisibility(View.INVISIBLE);
            }
            return itemView;
        }
    }

    /**
     * Stores the flag for the root touch listener instead of calling Dialog's own implementation.
     */
    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
    }
}
