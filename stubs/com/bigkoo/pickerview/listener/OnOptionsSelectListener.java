// Stand-in for Android-PickerView (com.bigkoo.pickerview): keeps the options or dates it is given; show() makes it the
// shown picker and select(...) reports a choice to the listener, as a tap on the real wheel would.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
