/*
 * Empty-list placeholder with an image, a title and a smaller subtitle stacked in a column centred
 * in the view. The constructor runs initViews once to build the views and set a default title and
 * image. setText, setSubText and setImageResource then overwrite them and return this for
 * chaining.
 */
package com.peldevia.viewlibrary.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.util.ui.display.DensityUtil;
import com.privetor.yourcar.R;
import com.peldevia.viewlibrary.refresh.interfaces.NoDataLayout;


/**
 * 简单的暂无数据视图
 */
public class TwoLableNoDataLayout extends NoDataLayout {

  public TextView titleView;
  public TextView subtitleView;
  public ImageView imageView;

  public TwoLableNoDataLayout(Context context) {
    this(context, null);
  }

  public TwoLableNoDataLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TwoLableNoDataLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViews(context);
  }

  /**
   * Adds a new column each time it runs and removes no earlier children; the constructor runs it
   * once.
   */
  public void initViews(Context context) {
    imageView = new ImageView(context);
    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    titleView = new TextView(context);
    titleView.setGravity(Gravity.CENTER);
    titleView.setTextSize(16);
    titleView.setTextColor(0xff666666);

    subtitleView = new TextView(context);
    subtitleView.setGravity(Gravity.CENTER);
    subtitleView.setTextSize(12);
    subtitleView.setTextColor(0xff999999);

    LinearLayout linearLayout = new LinearLayout(context);
    linearLayout.setOrientation(LinearLayout.VERTICAL);
    linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

    // The image box is fixed at 125 by 164 dp; CENTER_INSIDE scales larger images down to fit and
    // leaves smaller ones at their own size.
    LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(DensityUtil.dp2px(context, 125), DensityUtil.dp2px(context, 164));

    linearLayout.addView(imageView, imgLayoutParams);
    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    textParams.setMargins(0, DensityUtil.dp2px(context, 20f), 0, 0);
    linearLayout.addView(titleView, textParams);

    // The subtitle sits 10dp below the title, half the 20dp gap between the image and the title.
    LinearLayout.LayoutParams subTitleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    subTitleParams.setMargins(0, DensityUtil.dp2px(context, 10f), 0, 0);
    linearLayout.addView(subtitleView, subTitleParams);

    LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    layoutParams.addRule(CENTER_IN_PARENT);
    addView(linearLayout, layoutParams);
    titleView.setText("暂无数据");
    imageView.setImageDrawable(getResources().getDrawable(R.drawable.message_default));
  }

  @Override
  public NoDataLayout setText(String text) {
    titleView.setText(text);
    return this;
  }

  @Override
  public NoDataLayout setSubText(String text) {
    // Writes the second line; the subtitle starts empty, so without this call only the title shows
    // text.
    subtitleView.setText(text);
    return this;
  }

  @Override
  public NoDataLayout setImageResource(int resId) {
    // The drawable is loaded from the resource and replaces the default image set in initViews.
    imageView.setImageDrawable(getResources().getDrawable(resId));
    return this;
  }


}
