/*
 * Shows a scrollable message with an optional title and a single button, in a dialog using the
 * translucentDialog style. The constructor stores the values, and onCreate binds them to the
 * layout and wires the button and the outside-touch area. The button first runs the callback
 * registered through setCallBack, then dismisses only when autoDissmiss is true; with false, the
 * callback is left to decide when to close. mListener is read at click time, so setCallBack works
 * whether it is called before or after the dialog is shown.
 */
package com.dallalor.core.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallalor.core.R;
import com.dallalor.core.util.StringUtil;

public class MessageDialog extends BaseDialog {

    private CharSequence message;
    private CharSequence title;
    private boolean canceledOnTouchOutside = true;
    String btnText;
    boolean autoDissmiss;

    public MessageDialog(Context context, CharSequence message, String title, String btnText, boolean autoDissmiss) {
        super(context, R.style.translucentDialog);
        this.message = message;
        this.title = title;
        this.btnText = btnText;
        this.autoDissmiss = autoDissmiss;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message);
        TextView contentView = findViewById(R.id.tv_dialog_content);

        // Without a title, the title view becomes INVISIBLE, not GONE, so it keeps a slot in the
        // layout. Its height is shrunk to d_15dp by editing its existing layout params, and the
        // message switches to the real_gray3 colour.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = findViewById(R.id.tv_dialog_title);
            titleView.setText(title);
        } else {
            TextView titleView = findViewById(R.id.tv_dialog_title);
            titleView.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
            layoutParams.height = getContext().getResources().getDimensionPixelSize(R.dimen.d_15dp);
            contentView.setTextColor(getContext().getResources().getColor(R.color.real_gray3));
        }

        contentView.setText(message);
        // Lets a message longer than the view's height scroll inside the TextView.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());

        TextView cancelView = findViewById(R.id.tv_close);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onClick(view);
                }
                if (autoDissmiss) {
                    dismiss();
                }
            }
        });
        // When btnText is empty, the button keeps the label defined in the layout.
        if (!StringUtil.isEmpty(btnText)) {
            cancelView.setText(btnText);
        }

        // Dismisses on touch only while the flag is set. Returning false leaves the event
        // unconsumed.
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
     * Does not call super; the flag only controls the linear_outside handler above.
     */
    @Override
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    View.OnClickListener mListener;

    public void setCallBack(View.OnClickListener listener) {
        mListener = listener;
    }
}
