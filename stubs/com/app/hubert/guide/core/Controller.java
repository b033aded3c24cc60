// Stand-in for the NewbieGuide library (com.app.hubert.guide.core.Controller): lays each page's layout over
// the Activity content; a tap moves to the next page and after the last one removes the guide.
package com.app.hubert.guide.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;

public class Controller {
    private static final String PREFS = "NewbieGuide";
    private final Builder builder;
    private FrameLayout layer;
    private int index;

    Controller(Builder builder) {
        this.builder = builder;
    }

    /**
     * This stub lays the first page over the content at once, within the call, while the library's
     * show() posts that work to the parent view and runs it later.
     */
    public void show() {
        if (builder.pages.isEmpty() || layer != null) return;
        SharedPreferences sp = builder.activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int count = builder.label == null ? 0 : sp.getInt(builder.label, 0);
        if (count > 0 && !builder.alwaysShow) return;
        ViewGroup content = builder.activity.findViewById(android.R.id.content);
        if (content == null) return;
        layer = new FrameLayout(builder.activity);
        layer.setClickable(true);
        layer.setOnClickListener(v -> next());
        content.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.label != null) sp.edit().putInt(builder.label, count + 1).apply();
        index = 0;
        showPage();
        if (builder.listener != null) builder.listener.onShowed(this);
    }

    private void showPage() {
        layer.removeAllViews();
        GuidePage page = builder.pages.get(index);
        layer.setBackgroundColor(page.getBackgroundColor());
        for (int res : page.getLayoutResList()) {
            View view = LayoutInflater.from(builder.activity).inflate(res, layer, false);
            layer.addView(view);
        }
    }

    private void next() {
        if (index + 1 < builder.pages.size()) {
            index++;
            showPage();
        } else {
            remove();
        }
    }

    public void remove() {
        if (layer == null) return;
        ViewGroup parent = (ViewGroup) layer.getParent();
        if (parent != null) parent.removeView(layer);
        layer = null;
        if (builder.listener != null) builder.listener.onRemoved(this);
    }
}
