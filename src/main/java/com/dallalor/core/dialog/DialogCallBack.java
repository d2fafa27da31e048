package com.dallalor.core.dialog;

/**
 * The user's answer to a dialog: IDialog.YES or IDialog.CANCEL for the buttons, or the 0-based
 * position of the chosen row.
 */
public interface DialogCallBack {

    void onClick(int which);
}
