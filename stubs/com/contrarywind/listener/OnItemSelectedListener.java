// Stand-in for the selection listener of Android-PickerView's WheelView (com.contrarywind).
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
