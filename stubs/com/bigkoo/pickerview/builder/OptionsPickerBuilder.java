// Stand-in for Android-PickerView (com.bigkoo.pickerview): keeps the options or dates it is given; show() makes it the
// shown picker and select(...) reports a choice to the listener, as a tap on the real wheel would.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {
    private final OnOptionsSelectListener listener;
    private String title = "";
    public int titleColor;
    public int submitColor;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    public OptionsPickerBuilder setTitleText(String title) {
        this.title = title;
        return this;
    }

    public OptionsPickerBuilder setTitleColor(int color) {
        titleColor = color;
        return this;
    }

    public OptionsPickerBuilder setSubmitColor(int color) {
        submitColor = color;
        return this;
    }

    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(listener, title);
    }
}
