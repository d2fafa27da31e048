// Stand-in for the wheel adapter of Android-PickerView (com.contrarywind), not served by any registry here.
package com.contrarywind.adapter;

public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
