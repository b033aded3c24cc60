package com.peldevia.adapterlibrary.interfaces;

import android.view.View;

/**
 * A row's views, looked up by id.
 */
public interface Holder {
    <V extends View> V getView(int id);

    /** A null text shows as empty. */
    Holder setText(int id, CharSequence text);

    Holder setOnClickListener(int id, View.OnClickListener listener);

    View getItemView();
}
