/*
 * List footer made of a wrapper holding a centered row with a small spinner and grey text. Each
 * state method sets the row's visibility, spinner and text. After construction the footer is in
 * the showNone state, with the row hidden.
 */
package com.peldevia.viewlibrary.refresh;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;

import common.refresh.view.base.contract.FooterLayout;

/**
 * 列表底部的加载行：转圈 + 文字；初始为隐藏
 */
public class FooterLoadingLayout implements FooterLayout {

  public LinearLayout footerView;
  public LinearLayout row;
  public ProgressBar progressBar;
  public TextView textView;

  public FooterLoadingLayout(Context context) {
    // The row sits in a wrapper, so hiding the row leaves a footer of no height in the list.
    footerView = new LinearLayout(context);
    row = new LinearLayout(context);
    row.setGravity(Gravity.CENTER);
    row.setMinimumHeight(SizeUtils.dp2px(48));
    footerView.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    progressBar = new ProgressBar(context);
    int size = SizeUtils.dp2px(20);
    row.addView(progressBar, new LinearLayout.LayoutParams(size, size));
    textView = new TextView(context);
    textView.setTextSize(14);
    textView.setTextColor(0xff999999);
    textView.setPadding(SizeUtils.dp2px(8), 0, 0, 0);
    row.addView(textView);
    showNone();
  }

  private void show(boolean loading, String text) {
    // Always shows the row again, undoing showNone. The spinner appears only for the loading
    // state.
    row.setVisibility(View.VISIBLE);
    progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    textView.setText(text);
  }

  /**
   * Used only for ListView hosts. RefreshLayout sets RecyclerView.LayoutParams on getFooterView()
   * itself.
   */
  @Override public void setFooterLayoutParams(AbsListView.LayoutParams params) {
    footerView.setLayoutParams(params);
  }

  @Override public View getFooterView() {
    return footerView;
  }

  @Override public void showLoading() {
    show(true, "加载中…");
  }

  @Override public void showError() {
    show(false, "加载失败");
  }

  @Override public void showNormal() {
    show(false, "上拉加载更多");
  }

  @Override public void showNoMore() {
    show(false, "没有更多了");
  }

  @Override public void showNone() {
    // Text and spinner keep their last state; the next show call sets them again.
    row.setVisibility(View.GONE);
  }
}
