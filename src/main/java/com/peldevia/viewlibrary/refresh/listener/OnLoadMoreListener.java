package com.peldevia.viewlibrary.refresh.listener;

/**
 * Called when the list reaches its end and another page may follow.
 */
public interface OnLoadMoreListener {
    /**
     * Carries no page number, so the listener itself must track which page comes next.
     */
    void onLoadMore();
}
