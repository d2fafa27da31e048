package com.dallalor.zenratia.widget;

/**
 * A view that remembers whether the current touch became a long press, so a click that ends a
 * long press can be told apart from a plain click.
 */
public interface LongPressCheckAble {
    boolean isLongPress();

    void setLongPress(boolean longPress);
}
