// Stand-in for the NewbieGuide library (com.app.hubert.guide.model.GuidePage): one guide page: its layouts,
// the views it points at and its dimmed background.
package com.app.hubert.guide.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GuidePage {
    private final List<Integer> layoutResList = new ArrayList<>();
    private final List<View> highLights = new ArrayList<>();
    private int backgroundColor = 0xB2000000;

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    /**
     * The clickable ids are ignored in this stub; in NewbieGuide a click on a view with one of
     * these ids dismisses the guide page.
     */
    public GuidePage setLayoutRes(int resId, int... clickableIds) {
        layoutResList.add(resId);
        return this;
    }

    public GuidePage addHighLight(View view) {
        highLights.add(view);
        return this;
    }

    public GuidePage setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public List<Integer> getLayoutResList() {
        return layoutResList;
    }

    public List<View> getHighLights() {
        return highLights;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }
}
