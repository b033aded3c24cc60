package com.peldevia.adapterlibrary.interfaces;

import android.view.View;
import android.widget.TextView;

/**
 * A row's views, looked up by id.
 */
public interface Holder {
    <V extends View> V getView(int id);

    /** A null text shows as empty. */
    default Holder setText(int id, CharSequence text) {
        // The view with this id must be a TextView, or this assignment throws ClassCastException.
        TextView view = getView(id);
        view.setText(text == null ? "" : text);
        return this;
    }

    default Holder setOnClickListener(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
        return this;
    }

    View getItemView();
}
