/*
 * Default IDialog implementation: each method builds a dialog, wires its events to a
 * DialogCallBack, calls show and returns the dialog so that the caller can dismiss it later.
 * Confirm and right buttons report YES, left buttons report CANCEL, and list dialogs report the
 * 0-based row index. A callback shared between these dialogs can tell the cases apart because
 * indexes are never negative, while YES is -1 and CANCEL is -2. Any callback may be null; the
 * choose and item dialogs check for null before reporting, and the other dialog classes receive it
 * as given.
 */
package com.dallalor.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import com.dallalor.core.R;

import java.util.List;

public class DialogImpl extends IDialog {

    //显示具有需要用户确认信息的对话框
    @Override
    public Dialog showMessageDialog(Context context, String title, CharSequence message, String confirmText, boolean cancel, final DialogCallBack dialogCallBack) {
        MessageDialog dialog = new MessageDialog(context, message, title, confirmText, cancel);
        dialog.setCallBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogCallBack != null) {
                    dialogCallBack.onClick(YES);
                }
            }
        });
        dialog.show();
        return dialog;
    }

    //显示提供给用户二选一的对话框.
    @Override
    public Dialog showChooseDialog(Context context, String title, CharSequence message, boolean autoDissmiss, final DialogCallBack dialogCallBack) {
        // Null labels make ChooseDialog keep its layout's default button texts.
        return showChooseDialog(context, title, message, autoDissmiss, null, null, dialogCallBack);
    }

    @Override
    public Dialog showChooseDialog(Context context, String title, CharSequence message, boolean autoDissmiss, String left, String right, final DialogCallBack dialogCallBack) {
        // Message is passed before title to match ChooseDialog's parameter order.
        final ChooseDialog dialog = new ChooseDialog(context, message, title, autoDissmiss);
        // The left button reports CANCEL and the right button reports YES; with autoDissmiss true,
        // the dialog is already dismissed when these callbacks run.
        dialog.setLeftButton(left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogCallBack != null) {
                    dialogCallBack.onClick(CANCEL);
                }
            }
        });
        dialog.setRightButton(right, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogCallBack != null) {
                    dialogCallBack.onClick(YES);
                }
            }
        });
        dialog.show();
        return dialog;
    }

    @Override
    public Dialog showChooseLargeDialog(Context context, String title, CharSequence message, boolean autoDissmiss, String left, String right, final DialogCallBack dialogCallBack) {
        // Uses the same CANCEL/YES mapping and argument order as showChooseDialog, but with the
        // larger layout.
        final ChooseLargeDialog dialog = new ChooseLargeDialog(context, message, title, autoDissmiss);
        dialog.setLeftButton(left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogCallBack != null) {
                    dialogCallBack.onClick(CANCEL);
                }
            }
        });
        dialog.setRightButton(right, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogCallBack != null) {
                    dialogCallBack.onClick(YES);
                }
            }
        });
        dialog.show();
        return dialog;
    }

    @Override
    public Dialog showItemDialog(Context context, String title, List<String> items, List<Integer> itemIcons, DialogCallBack dialogCallBack) {
        // Items and title default to left-aligned and vertically centred.
        return showItemDialog(context, title, items, itemIcons, Gravity.CENTER_VERTICAL | Gravity.LEFT, Gravity.CENTER_VERTICAL | Gravity.LEFT, dialogCallBack);
    }

    @Override
    public Dialog showItemDialog(Context context, String title, List<String> items, List<Integer> itemIcons, int itemGravity, int titleGravity, final DialogCallBack dialogCallBack) {
        // Dismisses the menu on a row tap and then reports the row's 0-based position.
        final MenuDialog dialog = new MenuDialog(context, items, itemIcons, title, itemGravity, titleGravity);
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                if (dialogCallBack != null) {
                    dialogCallBack.onClick(position);
                }
            }
        });
        dialog.show();
        return dialog;
    }

    @Override
    public Dialog showProgressDialog(Context context, String text) {
        // The content view is set to dialog_progress after construction, and setCancelable(true)
        // lets the back key cancel the overlay.
        Dialog waitingLayer = new ProgressDialog(context, text);
        waitingLayer.setContentView(R.layout.dialog_progress);
        waitingLayer.setCancelable(true);
        waitingLayer.show();
        return waitingLayer;
    }

    @Override
    public Dialog showBottomSelectDialog(Context context, List<String> itemList, DialogCallBack callBack) {
        // Same as the four-argument form with -1 as the checked position and no title.
        BottomItemSelectDialog selectDialog = new BottomItemSelectDialog(context, itemList, callBack, null, -1);
        selectDialog.show();
        return selectDialog;
    }

    @Override
    public Dialog showBottomSelectDialog(Context context, List<String> itemList, DialogCallBack callBack, int checkPostion) {
        BottomItemSelectDialog selectDialog = new BottomItemSelectDialog(context, itemList, callBack, null, checkPostion);
        selectDialog.show();
        return selectDialog;
    }

    @Override
    public Dialog showBottomSelectDialog(Context context, List<String> itemList, DialogCallBack callBack, int checkPostion, String title) {
        // BottomItemSelectDialog takes the title before the checked position, the reverse of this
        // method's parameters.
        BottomItemSelectDialog selectDialog = new BottomItemSelectDialog(context, itemList, callBack, title, checkPostion);
        selectDialog.show();
        return selectDialog;
    }
}
