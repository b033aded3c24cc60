package app.ui.list.base;

import com.peldevia.adapterlibrary.interfaces.Holder;

/**
 * Binds one data item to its row.
 */
public interface ViewBinder<T> {
    void bind(Holder holder, T data);
}
