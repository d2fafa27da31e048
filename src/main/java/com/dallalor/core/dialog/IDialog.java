/*
 * Abstract entry point for showing the app's dialogs. It lazily creates one shared DialogImpl and
 * defines the YES and CANCEL codes sent to callbacks. Callers get the instance through getInstance
 * and call a show method, which returns the Dialog it displayed. ChoiceListener lets a caller
 * implement onChoiceResult instead of onClick.
 */
package com.dallalor.core.dialog;

import android.app.Dialog;
import android.content.Context;

import java.util.List;

public abstract class IDialog {

    /**
     * Negative, so it cannot collide with a 0-based list index passed to the same callback.
     */
    public static final int YES = -1;

    public static final int CANCEL = -2;

    private static IDialog dialog;

    /**
     * A DialogCallBack that receives the choice as onChoiceResult.
     */
    public interface ChoiceListener extends DialogCallBack {

        /**
         * Receives whatever onClick got: YES, CANCEL or a row index.
         */
        void onChoiceResult(int item);

        /**
         * Forwards every code unchanged, so implementers only need to write onChoiceResult.
         */
        @Override
        default void onClick(int which) {
            onChoiceResult(which);
        }
    }

    /**
     * Creates DialogImpl on the first call and returns that same static object on later calls.
     */
    public static IDialog getInstance() {
        if (dialog == null) {
            dialog = new DialogImpl();
        }
        return dialog;
    }

    //显示具有需要用户确认信息的对话框
    public abstract Dialog showMessageDialog(Context context, String title, CharSequence message, String confirmText, boolean cancel, DialogCallBack dialogCallBack);

    /**
     * 显示提供给用户二选一的对话框
     */
    public abstract Dialog showChooseDialog(Context context, String title, CharSequence message, boolean autoDissmiss,
                                            String left, String right, DialogCallBack dialogCallBack);

    public abstract Dialog showChooseDialog(Context context, String title, CharSequence message, boolean autoDissmiss, DialogCallBack dialogCallBack);

    public abstract Dialog showChooseLargeDialog(Context context, String title, CharSequence message, boolean autoDissmiss,
                                                 String left, String right, DialogCallBack dialogCallBack);

    /**
     * 显示提供给用户选择的多个菜单对话框
     */
    public abstract Dialog showItemDialog(Context context, String title, List<String> items, List<Integer> itemIcons, DialogCallBack dialogCallBack);

    public abstract Dialog showItemDialog(Context context, String title, List<String> items, List<Integer> itemIcons, int itemGravity, int titleGravity, DialogCallBack dialogCallBack);

    /**
     * 显示正在加载的遮罩
     */
    public abstract Dialog showProgressDialog(Context context, String text);

    public abstract Dialog showBottomSelectDialog(Context context, List<String> itemList, DialogCallBack callBack);

    //checkPostion 选中的位置,值小于0不选中
    public abstract Dialog showBottomSelectDialog(Context context, List<String> itemList, DialogCallBack callBack, int checkPostion);

    public abstract Dialog showBottomSelectDialog(Context context, List<String> itemList, DialogCallBack callBack, int checkPostion, String title);
}
