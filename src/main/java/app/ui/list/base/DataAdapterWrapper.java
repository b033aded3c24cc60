package app.ui.list.base;

import android.view.View;

/**
 * A RecyclerView adapter wrapper that also takes header and footer views.
 */
public interface DataAdapterWrapper<A> extends ListAdapterWrapper<A> {
    DataAdapterWrapper<A> addHeader(View view);

    DataAdapterWrapper<A> addFooter(View view);
}
