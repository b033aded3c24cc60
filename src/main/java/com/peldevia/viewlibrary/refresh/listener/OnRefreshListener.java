package com.peldevia.viewlibrary.refresh.listener;

/**
 * Called when the list is pulled down or reloaded.
 */
public interface OnRefreshListener {
    /**
     * Carries no arguments; the listener decides what a reload fetches and resets.
     */
    void onRefresh();
}
