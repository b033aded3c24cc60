/*
 * Wraps a ListView in a SwipeRefreshLayout and layers a no-data view, a bad-network view and a
 * back-to-top button over it, driving paged loading through listener callbacks. A pull or
 * reloadData calls the refresh listener, and the caller answers with setData, appendData or
 * onRequestFailed. The first two compare the result size with pageSize to set hasMore and the
 * footer state. The loadingMore flag, shared by the scroll listener, loadMore and onRequestFailed,
 * tells a failed page append apart from a failed full load. setAdapter must be called before any
 * data method, and auto load-more only runs once setHasMore has installed the scroll listener.
 */
package com.peldevia.viewlibrary.refresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.annotation.DrawableRes;
import androidx.core.view.NestedScrollingParent;

import common.util.ui.display.DensityUtil;
import com.privetor.yourcar.R;
import com.google.android.material.appbar.AppBarLayout;
import com.peldevia.viewlibrary.refresh.interfaces.NoDataLayout;

import app.ui.list.base.ListAdapterWrapper;
import com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener;
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener;
import common.refresh.view.base.contract.FooterLayout;

import java.util.List;

/**
 * Makes AppBarLayout's scrolling behaviour the default, so inside a CoordinatorLayout this view is
 * placed below an AppBarLayout without declaring a behaviour in the layout.
 */
@CoordinatorLayout.DefaultBehavior(AppBarLayout.ScrollingViewBehavior.class)
public class RefreshLayout extends RelativeLayout implements NestedScrollingParent {

  public static final int STATE_NORMAL = 0;
  public static final int STATE_LOADING = 1;

  public Context context;
  public ListView listView;
  public SwipeRefreshLayout swipeLayout;
  public View badNetworkView;

  public ListAdapterWrapper adapter;
  public OnRefreshListener refreshListener;

  public OnLoadMoreListener loadMoreListener;
  public AbsListView.OnScrollListener scrollListener;
  /**
   * True from a load-more trigger until appendData, setHasMore, onRequestFailed or a swipe refresh
   * clears it; it blocks repeated triggers and decides which branch onRequestFailed takes.
   */
  public boolean loadingMore = false;
  /**
   * Set by setHasMore only while loadMoreEnabled is true, and cleared by a failed append; loadMore
   * and the scroll listener do nothing while it is false.
   */
  public boolean hasMore = false;
  public boolean loadMoreEnabled = true;
  /**
   * Once setNoMoreData sets this, an exhausted list shows the footer's none state instead of its
   * no-more state.
   */
  public boolean noMoreData = false;

  public boolean backToTopEnabled = false;
  public View backToTopButton;

  public int startPage = 1;
  public FooterLayout footerLayout;
  public NoDataLayout noDataLayout;
  public String noDataText = "";
  public String noDataSubText = "";
  public int noDataImage = R.drawable.img_no_message;
  public OnClickListener backToTopClickListener;

  /**
   * A result holding at least this many items counts as a full page, so more may follow.
   */
  public int pageSize = 20;

  public RefreshLayout(Context context) {
    this(context, null);
  }

  public RefreshLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RefreshLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    initViews();
  }

  /**
   * Builds the children in a fixed order: swipe layout holding the list, no-data view, bad-network
   * view, then back-to-top button. Later children draw above earlier ones, and setNoDataLayout
   * relies on the swipe layout staying at index 0.
   */
  @SuppressLint("InflateParams") private void initViews() {
    swipeLayout = new SwipeRefreshLayout(context);
    addView(swipeLayout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    listView = new ListView(context);
    // Empty drawables plus a zero divider height hide both the dividers and the item selector
    // highlight.
    listView.setDivider(new BitmapDrawable());
    listView.setSelector(new BitmapDrawable());
    listView.setDividerHeight(0);
    listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    swipeLayout.addView(listView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

    // 设置刷新主题色
    swipeLayout.setColorSchemeColors(0xffff2500);
    swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

      // Clearing loadingMore makes a later onRequestFailed treat the failure as a failed full load
      // rather than a failed append.
      @Override public void onRefresh() {
        loadingMore = false;
        if (refreshListener != null) {
          refreshListener.onRefresh();
        }
      }
    });

    badNetworkView = LayoutInflater.from(context).inflate(R.layout.layout_bad_network1, null);
    // Hides the bad-network view before reloadData starts the spinner and asks the listener for
    // fresh data.
    badNetworkView.findViewById(R.id.reload).setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        badNetworkView.setVisibility(GONE);
        reloadData();
      }
    });

    noDataLayout = new SimpleNoDataLayout(context);
    addView(noDataLayout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    noDataLayout.setVisibility(GONE);

    // The bad-network view is added with its inflated visibility; setData and onRequestFailed
    // toggle the view found as bad_network, which is the layout's root, so the view itself.
    addView(badNetworkView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    footerLayout = new FooterLoadingLayout(context);
    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    footerLayout.setFooterLayoutParams(lp);
    // The footer is added before any adapter is set and is not selectable; setHasMore, loadMore
    // and onRequestFailed switch its state.
    listView.addFooterView(footerLayout.getFooterView(), null, false);

    backToTopButton = new View(context);
    backToTopButton.setBackgroundResource(R.drawable.ic_menu_top);
    LayoutParams layoutParams = new LayoutParams(DensityUtil.dp2px(context, 42), DensityUtil.dp2px(context, 42));
    layoutParams.addRule(ALIGN_PARENT_BOTTOM);  //在底部对齐
    layoutParams.addRule(ALIGN_PARENT_RIGHT);//在右方对齐
    layoutParams.setMargins(0, 0, DensityUtil.dp2px(context, 16), DensityUtil.dp2px(context, 20));
    addView(backToTopButton, layoutParams);
    backToTopButton.setVisibility(View.GONE);
    // Jumps straight to the first item, hides itself, then passes the click on to the optional
    // listener.
    backToTopButton.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        listView.setSelection(0);
        backToTopButton.setVisibility(GONE);
        if (backToTopClickListener != null) {
          backToTopClickListener.onClick(v);
        }
      }
    });
  }

  /**
   * Reports whether the end of the list is in view. A missing or empty adapter counts as at the
   * bottom; otherwise the last visible position must be within the last two adapter positions, and
   * the last attached child's bottom must not pass the list's bottom.
   */
  private boolean checkListAtBottom() {
    Adapter adapter = listView.getAdapter();
    if (adapter == null || adapter.isEmpty()) {
      return true;
    } else {
      int count = adapter.getCount();
      int last = listView.getLastVisiblePosition();
      if (last >= count - 2) {
        // Example: count 21, first 12, last 20 and 9 attached children give checkIndex min(8, 8) =
        // 8. The min keeps the index inside the attached children.
        int checkIndex = Math.min(last - listView.getFirstVisiblePosition(), listView.getChildCount() - 1);
        View lastChildView = listView.getChildAt(checkIndex);
        if (lastChildView != null) {
          int lastBottom = lastChildView.getBottom();
          return lastBottom <= listView.getBottom();
        } else {
          return false;
        }
      } else {
        return false;
      }
    }
  }

  /**
   * 启用或禁用下拉刷新
   *
   * @param enabled
   */
  public RefreshLayout setRefreshEnabled(boolean enabled) {
    swipeLayout.setEnabled(enabled);
    return this;
  }

  public RefreshLayout setBackToTopEnabled(boolean backToTopEnabled) {
    this.backToTopEnabled = backToTopEnabled;
    return this;
  }

  /**
   * 设置每页数据的尺寸
   *
   * @param pageSize
   */
  public RefreshLayout setPageSize(int pageSize) {
    this.pageSize = pageSize;
    return this;
  }

  public RefreshLayout setNoMoreData() {
    this.noMoreData = true;
    return this;
  }

  /**
   * Manual trigger with the same effect as reaching the bottom, except that it does not check
   * loadingMore or loadMoreEnabled. Nothing happens when hasMore is false or no listener is set.
   */
  public void loadMore() {
    if (!hasMore || loadMoreListener == null) {
      return;
    }
    loadMoreListener.onLoadMore();
    this.footerLayout.showLoading();
    loadingMore = true;
  }

  //---------------------------------------
  // 这里开始是设置方法
  //---------------------------------------

  public ListAdapterWrapper getAdapter() {
    return adapter;
  }

  public List getList() {
    // Requires setAdapter to have been called first.
    return adapter.getData();
  }

  public ListView getListView() {
    return listView;
  }

  public void stopRefresh() {
    swipeLayout.setRefreshing(false);
  }

  public void startRefresh() {
    swipeLayout.setRefreshing(true);
    // Hides the no-data view while the reload runs.
    noDataLayout.setVisibility(GONE);
  }

  public RefreshLayout setBackToTopClickListener(OnClickListener backToTopClickListener) {
    this.backToTopClickListener = backToTopClickListener;
    return this;
  }

  /**
   * Replaces the whole list after a refresh. It stops the spinner, hides the bad-network view,
   * shows the no-data view only for an empty list, then sets hasMore from the size. With pageSize
   * 20, 20 items set hasMore true and 19 set it false.
   */
  public void setData(List data) {
    adapter.setData(data);
    swipeLayout.setRefreshing(false);
    badNetworkView.findViewById(R.id.bad_network).setVisibility(GONE);
    // An empty result also hides the back-to-top button, since there is nothing to scroll back to.
    if (data.size() == 0) {
      if (noDataLayout != null) {
        noDataLayout.setVisibility(VISIBLE);
      }
      backToTopButton.setVisibility(GONE);
      badNetworkView.findViewById(R.id.bad_network).setVisibility(GONE);
    } else {
      noDataLayout.setVisibility(GONE);
    }
    if (data.size() >= pageSize) {
      setHasMore(true);
    } else {
      setHasMore(false);
    }
  }

  public RefreshLayout setDividerHeight(int height) {
    listView.setDividerHeight(height);
    return this;
  }

  public RefreshLayout setNoDataImage(int resId) {
    // Stored so that replaceNoDataLayout can apply it to a later no-data view as well as the
    // current one.
    noDataImage = resId;
    noDataLayout.setImageResource(noDataImage);
    return this;
  }

  /**
   * 重新加载数据，主要由bad_network_view点击时调用
   */
  public void reloadData() {
    startRefresh();
    if (refreshListener != null) {
      refreshListener.onRefresh();
    }
  }

  public RefreshLayout setStartPage(int startPage) {
    this.startPage = startPage;
    return this;
  }

  public RefreshLayout setNoDataText(String text) {
    noDataText = text;
    noDataLayout.setText(noDataText);
    return this;
  }

  /**
   * If a page append was in flight, the loaded items stay, load-more stops and the footer shows
   * its error state. Otherwise the list is emptied and the bad-network view replaces the no-data
   * view.
   */
  public void onRequestFailed() {
    swipeLayout.setRefreshing(false);
    if (loadingMore) {
      // With hasMore cleared, neither scrolling nor loadMore retries until setData, appendData or
      // setHasMore resets it.
      hasMore = false;
      loadingMore = false;
      footerLayout.showError();
    } else {
      adapter.getData().clear();
      adapter.notifyData();
      badNetworkView.findViewById(R.id.bad_network).setVisibility(VISIBLE);
      if (noDataLayout != null) {
        noDataLayout.setVisibility(GONE);
      }
    }
  }

  /**
   * Adds a page after a load-more, and a page shorter than pageSize ends paging. For example, 7
   * items with pageSize 20 set hasMore false and switch the footer to no-more or none.
   */
  public void appendData(List newList) {
    adapter.addData(newList);
    if (newList.size() >= pageSize) {
      setHasMore(true);
    } else {
      setHasMore(false);
    }
    loadingMore = false;
  }

  /**
   * Puts the given view in place of the current one, keeping its own text and image; it starts
   * hidden.
   */
  public RefreshLayout setNoDataLayout(NoDataLayout noDataLayout) {
    removeView(this.noDataLayout);
    this.noDataLayout = noDataLayout;
    // Index 1 places the new view just above the swipe layout, so the bad-network view and
    // back-to-top button still draw over it.
    addView(noDataLayout, 1, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    noDataLayout.setVisibility(GONE);
    return this;
  }

  public RefreshLayout setFooterLayout(FooterLayout footerLayout) {
    // Swaps the footer view in place; the new footer keeps the state it was built with until the
    // next setHasMore, loadMore or failure.
    listView.removeFooterView(this.footerLayout.getFooterView());
    this.footerLayout = footerLayout;
    listView.addFooterView(footerLayout.getFooterView(), null, false);
    return this;
  }

  /**
   * 拉到列表底部时，如果有更多数据，是否自动加载更多？默认为false
   *
   * @param hasMore
   */
  public void setHasMore(boolean hasMore) {
    // With load-more disabled, hasMore, loadingMore and the footer stay as they are, but the
    // scroll listener below is still installed.
    if (loadMoreEnabled) {
      this.hasMore = hasMore;
      loadingMore = false;
      if (this.hasMore) {
        footerLayout.showNormal();
      } else {
        // When paging ends, a non-empty list shows no-more unless setNoMoreData was called;
        // otherwise the footer shows none, so an empty list never shows the no-more message.
        if (getList().size() != 0 && !noMoreData) {
          footerLayout.showNoMore();
        } else {
          footerLayout.showNone();
        }
      }
    }
    // Each call replaces the previous scroll listener. Auto load-more, back-to-top and the
    // forwarded scrollListener callbacks therefore only start after the first setData, appendData
    // or setHasMore.
    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
          scrollListener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
        }
      }

      @Override public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        if (loadMoreEnabled) {
          // Triggers a page load when the list settles or flings at the bottom; loadingMore blocks
          // a second trigger until the page arrives or fails.
          if (hasMore && !loadingMore && (scrollState == SCROLL_STATE_IDLE || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) && checkListAtBottom()) {
            if (loadMoreListener != null) {
              loadMoreListener.onLoadMore();
              footerLayout.showLoading();
              loadingMore = true;
            }
          }
        }
        // Back-to-top appears when scrolling stops past the first item, hides during a fling and
        // keeps its state during a touch drag.
        if (backToTopEnabled) {
          switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
              if (listView.getFirstVisiblePosition() > 0) {
                backToTopButton.setVisibility(View.VISIBLE);
              } else {
                backToTopButton.setVisibility(View.GONE);
              }
              break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
              break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
              backToTopButton.setVisibility(View.GONE);
              break;
          }
        }

        // The caller's listener gets every state change after the internal handling.
        if (scrollListener != null) {
          scrollListener.onScrollStateChanged(absListView, scrollState);
        }
      }
    });
  }

  public RefreshLayout replaceNoDataLayout(NoDataLayout newNoDataLayout) {
    // Unlike setNoDataLayout, this copies the stored text, subtext and image onto the new view and
    // appends it last, so it draws above the bad-network view and the back-to-top button.
    removeView(noDataLayout);
    this.noDataLayout = newNoDataLayout;
    this.noDataLayout.setText(noDataText);
    this.noDataLayout.setSubText(noDataSubText);
    this.noDataLayout.setImageResource(noDataImage);
    addView(noDataLayout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    noDataLayout.setVisibility(GONE);
    return this;
  }

  public RefreshLayout setNoDataSubText(String text) {
    noDataSubText = text;
    noDataLayout.setSubText(noDataSubText);
    return this;
  }

  /**
   * 设置下拉刷新的监听器
   */
  public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
    this.refreshListener = listener;
    return this;
  }

  /**
   * 设置ListView滚动监听器
   */
  public RefreshLayout setOnScrollListener(AbsListView.OnScrollListener listener) {
    this.scrollListener = listener;
    return this;
  }

  public RefreshLayout setLoadMoreEnabled(boolean enabled) {
    this.loadMoreEnabled = enabled;
    return this;
  }

  public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener specialLoadMoreListener) {
    this.loadMoreListener = specialLoadMoreListener;
    return this;
  }

  public RefreshLayout setDividerResource(@DrawableRes int resource) {
    listView.setDivider(getResources().getDrawable(resource));
    return this;
  }

  public RefreshLayout setAdapter(ListAdapterWrapper adapter) {
    this.adapter = adapter;
    // Whatever asAdapter returns must be a BaseAdapter, or this cast throws ClassCastException.
    listView.setAdapter((BaseAdapter) adapter.asAdapter());
    return this;
  }
}
