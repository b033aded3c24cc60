/*
 * Wraps a RecyclerView in a SwipeRefreshLayout, with empty and error overlays and a back-to-top
 * button, and adds a footer row to the adapter for paging state. A pull or autoRefresh calls the
 * refresh listener, which the caller answers with setData or showError. Reaching the bottom calls
 * loadMore, which the caller answers with appendData or showError. loadingMore and hasMore decide
 * whether another page is requested and what the footer shows; hasMore comes from comparing page
 * size against pageSize. setAdapter must be called before any data method, since they all use
 * adapter.
 */
package com.branerio.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.SizeUtils;
import com.peldevia.viewlibrary.refresh.FooterLoadingLayout;
import com.peldevia.viewlibrary.refresh.SimpleNoDataLayout;
import com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener;
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener;
import com.privetor.yourcar.R;

import app.ui.list.base.DataAdapterWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉刷新 + 分页的 RecyclerView 列表：与 peldevia 的 ListView 版同样的状态规则（一页不少于 pageSize 条才认为还有下一页，
 * 到底自动加载，空视图、错误视图、回到顶部），分页行作为 adapter 的 footer 加在最后。
 */
public class RefreshLayout extends RelativeLayout {

  public RecyclerView recyclerView;
  public SwipeRefreshLayout swipeRefreshLayout;
  public View emptyView;
  public View errorView;
  public View backToTopButton;
  public FooterLoadingLayout footerLayout;

  /**
   * Null until setAdapter. setData, appendData, showError, getList and setHasMore dereference it.
   */
  public DataAdapterWrapper adapter;
  public OnRefreshListener refreshListener;
  public OnLoadMoreListener loadMoreListener;
  /**
   * True from loadMore until appendData, setData or showError. showError reads it to tell a failed
   * next page from a failed first page.
   */
  public boolean loadingMore = false;
  /**
   * Starts false, so nothing pages until a setData brings a full page.
   */
  public boolean hasMore = false;
  public boolean loadMoreEnabled = true;
  public boolean backToTopEnabled = true;
  /**
   * A page with at least this many rows counts as full. With the default, 20 rows keep paging and
   * 19 end it.
   */
  public int pageSize = 20;

  public RefreshLayout(Context context) {
    this(context, null);
  }

  public RefreshLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  @SuppressLint("InflateParams")
  public RefreshLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    swipeRefreshLayout = new SwipeRefreshLayout(context);
    swipeRefreshLayout.setColorSchemeColors(0xffff2500);
    addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    recyclerView = new RecyclerView(context);
    recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    recyclerView.setLayoutManager(new LinearLayoutManager(context));
    // The list is the refresh layout's only child, so the pull gesture starts only when the list
    // is at its top.
    swipeRefreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        // Clearing this means a showError during the refresh clears the list and shows the error
        // view, instead of marking the footer.
        loadingMore = false;
        if (refreshListener != null) refreshListener.onRefresh();
      }
    });

    // The empty and error overlays are inserted at indices 1 and 2, above the refresh layout at
    // index 0, so they cover the list when shown.
    setEmptyView(new SimpleNoDataLayout(context));
    setErrorView(LayoutInflater.from(context).inflate(R.layout.layout_bad_network1, null));

    footerLayout = new FooterLoadingLayout(context);
    // The footer becomes an adapter row, so it needs RecyclerView.LayoutParams.
    footerLayout.getFooterView().setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

    backToTopButton = new View(context);
    backToTopButton.setBackgroundResource(R.drawable.ic_menu_top);
    LayoutParams lp = new LayoutParams(SizeUtils.dp2px(42), SizeUtils.dp2px(42));
    lp.addRule(ALIGN_PARENT_BOTTOM);
    lp.addRule(ALIGN_PARENT_RIGHT);
    lp.setMargins(0, 0, SizeUtils.dp2px(16), SizeUtils.dp2px(20));
    // Added last; later overlays are inserted at fixed low indices, so the button stays on top of
    // them.
    addView(backToTopButton, lp);
    backToTopButton.setVisibility(GONE);
    backToTopButton.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        // The button hides itself at once instead of waiting for the scroll listener.
        recyclerView.scrollToPosition(0);
        backToTopButton.setVisibility(GONE);
      }
    });

    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
        // Runs in the IDLE and SETTLING states whenever the list can scroll no further down.
        // loadMore's own guards drop repeated calls.
        if (newState != RecyclerView.SCROLL_STATE_DRAGGING && !rv.canScrollVertically(1)) loadMore();
        if (backToTopEnabled && newState == RecyclerView.SCROLL_STATE_IDLE) {
          // Shown only once scrolling stops somewhere below the top.
          backToTopButton.setVisibility(rv.canScrollVertically(-1) ? VISIBLE : GONE);
        }
      }
    });
  }

  /** Asks for the next page when one may follow and none is being loaded. */
  public void loadMore() {
    if (!loadMoreEnabled || !hasMore || loadingMore || loadMoreListener == null) return;
    // Set before the listener runs, so a second bottom event is ignored, and a synchronous
    // appendData or showError still sees the right state.
    loadingMore = true;
    footerLayout.showLoading();
    loadMoreListener.onLoadMore();
  }

  public RefreshLayout setAdapter(DataAdapterWrapper<? extends RecyclerView.Adapter> adapter) {
    this.adapter = adapter;
    // The shared footer view is added to this wrapper before the wrapper is attached to the list.
    adapter.addFooter(footerLayout.getFooterView());
    recyclerView.setAdapter(adapter.asAdapter());
    return this;
  }

  public DataAdapterWrapper getAdapter() {
    return adapter;
  }

  public List getList() {
    return adapter.getData();
  }

  public RefreshLayout setLayoutManager(RecyclerView.LayoutManager layoutManager) {
    // Replaces the vertical LinearLayoutManager set in the constructor.
    recyclerView.setLayoutManager(layoutManager);
    return this;
  }

  public RefreshLayout setBackToTopEnabled(boolean enabled) {
    backToTopEnabled = enabled;
    // Disabling hides the button at once; enabling waits for the next idle scroll away from the
    // top.
    if (!enabled) backToTopButton.setVisibility(GONE);
    return this;
  }

  public RefreshLayout setLoadMoreEnabled(boolean enabled) {
    // Checked directly on each loadMore, and folded into hasMore when the next page result
    // arrives.
    loadMoreEnabled = enabled;
    return this;
  }

  public RefreshLayout setPageSize(int pageSize) {
    // Only pages that arrive afterwards are measured against the new size.
    this.pageSize = pageSize;
    return this;
  }

  private View putView(View old, View view, int index) {
    // Replaces the previous overlay at the same index; the new one is full size and hidden until a
    // page result shows it.
    if (old != null) removeView(old);
    addView(view, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    view.setVisibility(GONE);
    return view;
  }

  /** The view shown when a first page comes back empty. */
  public RefreshLayout setEmptyView(View view) {
    emptyView = putView(emptyView, view, 1);
    return this;
  }

  /** The view shown when a first page fails; a tap on it refreshes again. */
  public RefreshLayout setErrorView(View view) {
    // Goes just above the empty view, at index 2, or at 1 while there is no empty view.
    errorView = putView(errorView, view, emptyView == null ? 1 : 2);
    OnClickListener retry = new OnClickListener() {
      @Override public void onClick(View v) {
        autoRefresh();
      }
    };
    view.setOnClickListener(retry);
    // A child with id reload also retries, since a clickable child takes the tap itself instead of
    // passing it to its parent.
    View reload = view.findViewById(R.id.reload);
    if (reload != null) reload.setOnClickListener(retry);
    return this;
  }

  public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
    refreshListener = listener;
    return this;
  }

  public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
    loadMoreListener = listener;
    return this;
  }

  /** Shows the spinner, hides the empty and error views and asks for the first page. */
  public void autoRefresh() {
    // setRefreshing(true) only shows the spinner and does not fire onRefresh, so the listener is
    // called directly below.
    swipeRefreshLayout.setRefreshing(true);
    emptyView.setVisibility(GONE);
    errorView.setVisibility(GONE);
    // Same as a pull: a showError during this load is treated as a first-page failure.
    loadingMore = false;
    if (refreshListener != null) refreshListener.onRefresh();
  }

  public void stopRefresh() {
    swipeRefreshLayout.setRefreshing(false);
  }

  /** Replaces the list with a first page. */
  public void setData(List data) {
    // Copied, so later changes to the caller's list do not reach the adapter.
    adapter.setData(new ArrayList(data));
    stopRefresh();
    errorView.setVisibility(GONE);
    // A first page of 0 rows shows the empty view, and setHasMore then hides the footer.
    emptyView.setVisibility(data.isEmpty() ? VISIBLE : GONE);
    // For example, 20 rows with pageSize 20 keeps paging and shows the pull-up hint; 7 rows shows
    // the no-more text.
    setHasMore(data.size() >= pageSize);
  }

  /** Adds the next page; a short page ends paging. */
  public void appendData(List data) {
    // An empty page ends paging, since 0 < pageSize. A pageSize of 0 or less makes every page
    // count as full.
    adapter.addData(data);
    setHasMore(data.size() >= pageSize);
  }

  /** A failed next page keeps the rows and shows the footer error; a failed first page clears the list. */
  public void showError() {
    stopRefresh();
    if (loadingMore) {
      loadingMore = false;
      // After this, bottom scrolls request nothing until a setData recomputes hasMore.
      hasMore = false;
      footerLayout.showError();
    } else {
      // Clears the wrapper's own list in place, then asks it to redraw.
      adapter.getData().clear();
      adapter.notifyData();
      // The footer is hidden so only the error view shows.
      footerLayout.showNone();
      emptyView.setVisibility(GONE);
      errorView.setVisibility(VISIBLE);
    }
  }

  private void setHasMore(boolean more) {
    loadingMore = false;
    // Combined with loadMoreEnabled, so a disabled layout never shows the pull-up hint. Footer
    // states: hint when more may follow, hidden for an empty list, no-more text otherwise.
    hasMore = more && loadMoreEnabled;
    if (hasMore) footerLayout.showNormal();
    else if (adapter.getData().isEmpty()) footerLayout.showNone();
    else footerLayout.showNoMore();
  }
}
