/*
 * Lets the user pick one string from a non-cyclic wheel, starting at a given index, and reports
 * the chosen index when OK is tapped. The root view and the cancel and OK buttons all route to
 * this class's onClick, which dispatches on the view id. Only the OK branch calls the
 * OnSelectListener; the other two branches just dismiss. Every branch dismisses the dialog.
 */
package com.dallalor.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.contrarywind.view.WheelView;
import com.dallalor.core.R;
import com.dallalor.core.adapter.ArrayWheelAdapter;

import java.util.List;

public class WheelItemDialog extends Dialog implements View.OnClickListener {
    WheelView wheel_wiew;
    List<String> items;
    int checkPositin;
    OnSelectListener listener;

    /**
     * The starting index is applied through setCurrentItem in onCreate. The listener may be null,
     * in which case OK only closes the dialog.
     */
    public WheelItemDialog(Context context, List<String> _items, int _checkPositin, OnSelectListener _listener) {
        super(context, R.style.translucentDialog);
        items = _items;
        checkPositin = _checkPositin;
        listener = _listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wheel_item);

        ViewGroup rootView = findViewById(R.id.dialog_root);
        View cancelView = findViewById(R.id.tv_cancel);
        View okView = findViewById(R.id.tv_ok);

        // Registering the root view makes a tap on the backdrop close the dialog without a
        // selection.
        rootView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);

        wheel_wiew = findViewById(R.id.wheel_wiew);
        wheel_wiew.setCyclic(false);
        wheel_wiew.setDividerType(WheelView.DividerType.FILL);
        int dividerLineColor = getContext().getResources().getColor(R.color.divider);
        wheel_wiew.setDividerColor(dividerLineColor);
        wheel_wiew.setLineSpacingMultiplier(2);
        // The adapter wraps the given list directly; the index reported later points into this
        // same list.
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(items);
        wheel_wiew.setAdapter(adapter);
        wheel_wiew.setCurrentItem(checkPositin);
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.dialog_root) {
            dismiss();

        } else if (i == R.id.tv_ok) {
            if (listener != null) {
                // Reports the position in items, not the string, so the caller looks the value up
                // in its own list.
                listener.onSelect(wheel_wiew.getCurrentItem());
            }
            dismiss();
        } else if (i == R.id.tv_cancel) {
            dismiss();

        }
    }

    public interface OnSelectListener {
        void onSelect(int position);
    }
}
