/*
 * Two-button dialog built from the dialog_choose layout, with an optional title and a message
 * whose gravity can be set. Callers use the setters to store button texts, colors and listeners
 * before show; onCreate reads those fields once, so changes made after the dialog is created are
 * not applied. Each button dismisses the dialog first when autoDissmiss is true and then runs its
 * listener. A touch on the outer area dismisses it unless setCanceledOnTouchOutside(false) was
 * called.
 */
package com.dallalor.core.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dallalor.core.R;

/**
 * 提示二择一的对话框
 */
public class ChooseDialog extends BaseDialog {
    String title;
    CharSequence message;
    String leftBtnText;
    View.OnClickListener leftBtnListener;
    String rightBtnText;
    View.OnClickListener rightBtnListener;
    TextView leftButton;
    boolean autoDissmiss;
    /**
     * 0 means keep the layout's color, so a color int of 0 cannot be chosen through the setters.
     */
    int leftColor = 0;
    int rightColor = 0;
    /**
     * Applied to the message text in onCreate and centered by default.
     */
    int gravity = Gravity.CENTER;
    TextView rightButton;
    private boolean canceledOnTouchOutside = true;

    /**
     * Takes message before title, the reverse of the order used by the IDialog show methods.
     */
    public ChooseDialog(Context context, CharSequence message, String title, boolean autoDissmiss) {
        super(context, R.style.translucentDialog);
        this.title = title;
        this.message = message;
        this.autoDissmiss = autoDissmiss;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose);


        TextView content = findViewById(R.id.tv_dialog_content);
        // Without a title, the title view stays INVISIBLE but keeps 15dp of blank height, and the
        // message switches to the gray3 color.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        } else {
            TextView tvTitle = findViewById(R.id.tv_dialog_title);
            tvTitle.setVisibility(View.INVISIBLE);
            tvTitle.getLayoutParams().height = getContext().getResources().getDimensionPixelSize(R.dimen.d_15dp);
            content.setTextColor(getContext().getResources().getColor(R.color.real_gray3));
        }
        content.setText(message);
        content.setGravity(gravity);

        leftButton = findViewById(R.id.tv_choose_left);
        // Null or empty text keeps the layout's default label, which lets DialogImpl pass null
        // labels.
        if (!TextUtils.isEmpty(leftBtnText)) {
            leftButton.setText(leftBtnText);
        }
        if (leftColor != 0) {
            leftButton.setTextColor(leftColor);
        }
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the listener always acts on
                // a dialog that is already closing.
                if (autoDissmiss) {
                    dismiss();
                }
                if (leftBtnListener != null) {
                    leftBtnListener.onClick(v);
                }
            }
        });

        rightButton = findViewById(R.id.tv_choose_right);
        if (rightColor != 0) {
            rightButton.setTextColor(rightColor);
        }
        if (!TextUtils.isEmpty(rightBtnText)) {
            rightButton.setText(rightBtnText);
        }
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoDissmiss) {
                    dismiss();
                }
                if (rightBtnListener != null) {
                    rightBtnListener.onClick(v);
                }
            }
        });

        // Returning false leaves the touch unconsumed; dismiss runs on any touch event that
        // reaches linear_outside.
        findViewById(R.id.linear_outside).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (canceledOnTouchOutside) {
                    dismiss();
                }
                return false;
            }
        });
    }

    /**
     * The setters only store values; call them before show, because onCreate reads them once.
     */
    public void setLeftButton(String text, View.OnClickListener listener) {
        leftBtnText = text;
        leftBtnListener = listener;
    }

    public void setLeftButton(String text, int textColor, View.OnClickListener listener) {
        leftColor = textColor;
        leftBtnText = text;
        leftBtnListener = listener;
    }

    public void setRightButton(String text, int color, View.OnClickListener listener) {
        rightColor = color;
        rightBtnText = text;
        rightBtnListener = listener;
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        rightBtnText = text;
        rightBtnListener = listener;
    }

    /**
     * Takes a Gravity value for the message text and has to be set before onCreate runs.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
    }
}
