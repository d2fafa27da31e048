/*
 * Two-button dialog built from the dialog_choose_large layout; apart from having no
 * message-gravity setting, it works the same way as the regular choose dialog. Button texts,
 * colors and listeners are stored by the setters and read once in onCreate, so they have to be set
 * before show. With autoDissmiss true, each button dismisses the dialog before calling its
 * listener. A touch on the outer area dismisses it unless setCanceledOnTouchOutside(false) was
 * called.
 */
package com.dallalor.core.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dallalor.core.R;

/**
 * 提示二择一的对话框
 */
public class ChooseLargeDialog extends BaseDialog {
    String title;
    CharSequence message;
    String leftBtnText;
    View.OnClickListener leftBtnListener;
    String rightBtnText;
    View.OnClickListener rightBtnListener;
    TextView leftButton;
    boolean autoDissmiss;
    /**
     * 0 is a sentinel that keeps the layout's color, so a color int of 0 cannot be applied.
     */
    int leftColor = 0;
    int rightColor = 0;
    TextView rightButton;
    private boolean canceledOnTouchOutside = true;

    /**
     * Takes message before title, the reverse of the order used by IDialog's show methods.
     */
    public ChooseLargeDialog(Context context, CharSequence message, String title, boolean autoDissmiss) {
        super(context, R.style.translucentDialog);
        this.title = title;
        this.message = message;
        this.autoDissmiss = autoDissmiss;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_large);


        TextView content = findViewById(R.id.tv_dialog_content);
        // Without a title, the title view stays INVISIBLE with a 15dp height as spacing, and the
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

        leftButton = findViewById(R.id.tv_choose_left);
        // Null or empty text keeps the layout's default label.
        if (!TextUtils.isEmpty(leftBtnText)) {
            leftButton.setText(leftBtnText);
        }
        if (leftColor != 0) {
            leftButton.setTextColor(leftColor);
        }
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the listener runs means the listener cannot rely on the dialog
                // still being visible.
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
        // Returning false leaves the touch unconsumed; dismiss fires on any touch event that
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
     * Setters only store values for onCreate, so call them before show.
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

    public void setRightButton(String text, int textColor, View.OnClickListener listener) {
        rightColor = textColor;
        rightBtnText = text;
        rightBtnListener = listener;
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        rightBtnText = text;
        rightBtnListener = listener;
    }


    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
    }
}
