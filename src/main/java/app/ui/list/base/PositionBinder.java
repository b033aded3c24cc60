package app.ui.list.base;

import com.peldevia.adapterlibrary.interfaces.Holder;

/**
 * Binds one data item to its row, with the item's index in the data list.
 */
public interface PositionBinder<T> {
    void bind(Holder holder, T data, int position);
}
