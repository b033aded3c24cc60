package common.refresh.view.base.contract;

import android.view.View;
import android.widget.AbsListView;

/**
 * The paging row under a list: one state shown at a time.
 */
public interface FooterLayout {
  /**
   * The params are AbsListView ones, so the footer sits in a ListView-type list.
   */
  void setFooterLayoutParams(AbsListView.LayoutParams params);

  View getFooterView();

  void showLoading();

  void showError();

  void showNormal();

  void showNoMore();

  void showNone();
}
