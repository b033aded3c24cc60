// Stand-in for Android-PickerView (com.bigkoo.pickerview): keeps the options or dates it is given; show() makes it the
// shown picker and select(...) reports a choice to the listener, as a tap on the real wheel would.
package com.bigkoo.pickerview.view;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {
    /** The picker shown last, or null. */
    public static OptionsPickerView<?> shown;

    public final OnOptionsSelectListener listener;
    public final String title;
    public List<T> options1 = new ArrayList<>();
    public List<List<T>> options2 = new ArrayList<>();

    public OptionsPickerView(OnOptionsSelectListener listener, String title) {
        this.listener = listener;
        this.title = title;
    }

    public void setPicker(List<T> options1, List<List<T>> options2) {
        this.options1 = options1;
        this.options2 = options2;
    }

    public void show() {
        shown = this;
    }

    /** Picks the given positions and closes the picker. */
    public void select(int option1, int option2) {
        if (option1 < 0 || option1 >= options1.size() || option2 < 0 || option2 >= options2.get(option1).size()) {
            throw new IndexOutOfBoundsException("no option " + option1 + "/" + option2);
        }
        shown = null;
        // Reports option 3 as 0 and no View; the real picker passes all three wheel positions and
        // the clicked view.
        listener.onOptionsSelect(option1, option2, 0, null);
    }
}
