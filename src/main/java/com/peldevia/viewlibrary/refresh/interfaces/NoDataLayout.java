package com.peldevia.viewlibrary.refresh.interfaces;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The view a refresh layout shows when a first page comes back empty.
 */
public abstract class NoDataLayout extends RelativeLayout {

  public NoDataLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Each setter returns a NoDataLayout, so text, subtext and image can be set in one chained
   * expression.
   */
  public abstract NoDataLayout setText(String text);

  public abstract NoDataLayout setSubText(String text);

  public abstract NoDataLayout setImageResource(int resId);
}
