/*
 * Builds an empty-list placeholder: a column of image, title, subtitle and an action button,
 * centred in the view. Callers fill the title, subtitle and image through the NoDataLayout
 * setters. They style the button with setButtonText, setButtonBackground and
 * setButtonClickListener, all chainable. setButtonText switches the button from a fixed width to a
 * padded wrap-content width when the label is long.
 */
package com.peldevia.viewlibrary.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.util.ui.display.DensityUtil;
import com.privetor.yourcar.R;
import com.peldevia.viewlibrary.refresh.interfaces.NoDataLayout;


/**
 * 两级标题无数据视图
 */
public class TwoLableButtonNoDataLayout extends NoDataLayout {

  public Context context;
  public TextView buttonView;
  public TextView titleView;
  public TextView subtitleView;
  public ImageView imageView;

  public TwoLableButtonNoDataLayout(Context context) {
    this(context, null);
  }

  public TwoLableButtonNoDataLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TwoLableButtonNoDataLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    initViews(context);
  }

  /**
   * Spacing between rows comes from top margins: 20dp before the title and the button, 10dp before
   * the subtitle. The subtitle starts empty, and the button has no background until
   * setButtonBackground is called.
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

    buttonView = new TextView(context);
    buttonView.setGravity(Gravity.CENTER);
    buttonView.setTextSize(16);
    buttonView.setTextColor(0xffffffff);

    LinearLayout linearLayout = new LinearLayout(context);
    linearLayout.setOrientation(LinearLayout.VERTICAL);
    linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

    LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(DensityUtil.dp2px(context, 125), DensityUtil.dp2px(context, 164));

    linearLayout.addView(imageView, imgLayoutParams);
    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    textParams.setMargins(0, DensityUtil.dp2px(context, 20f), 0, 0);
    linearLayout.addView(titleView, textParams);

    LinearLayout.LayoutParams subTitleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    subTitleParams.setMargins(0, DensityUtil.dp2px(context, 10f), 0, 0);
    linearLayout.addView(subtitleView, subTitleParams);

    // The button starts at a fixed 160 by 40 dp; setButtonText may later make its width follow the
    // label.
    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(DensityUtil.dp2px(context, 160), DensityUtil.dp2px(context, 40));
    buttonParams.setMargins(0, DensityUtil.dp2px(context, 20f), 0, 0);
    linearLayout.addView(buttonView, buttonParams);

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

  public TwoLableButtonNoDataLayout setButtonText(String text) {
    // Labels over six characters switch the button to wrap-content width with 25dp side padding. A
    // five-character label keeps the 160dp width, while a seven-character one switches. Once
    // switched, a later short label does not restore the fixed width. The text must be non-null,
    // because its length is read first.
    if (text.length() > 6) {
      // Relies on the column built in initViews being the first child. The button was already the
      // last row, so re-adding it at the end keeps the row order.
      LinearLayout linearLayout = (LinearLayout) getChildAt(0);
      linearLayout.removeView(buttonView);
      LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtil.dp2px(context, 40));
      buttonParams.setMargins(0, DensityUtil.dp2px(context, 20f), 0, 0);
      buttonView.setPadding(DensityUtil.dp2px(context, 25f), 0, DensityUtil.dp2px(context, 25f), 0);
      linearLayout.addView(buttonView, buttonParams);
    }
    buttonView.setText(text);
    return this;
  }

  @Override
  public NoDataLayout setSubText(String text) {
    subtitleView.setText(text);
    return this;
  }

  @Override
  public NoDataLayout setImageResource(int resId) {
    imageView.setImageDrawable(getResources().getDrawable(resId));
    return this;
  }

  public TwoLableButtonNoDataLayout setButtonBackground(int resId) {
    // Replaces any earlier button background with the drawable loaded from this resource.
    buttonView.setBackgroundDrawable(getResources().getDrawable(resId));
    return this;
  }

  public TwoLableButtonNoDataLayout setButtonClickListener(View.OnClickListener clickListener) {
    // The listener is attached only to the button, not to the rest of the placeholder.
    buttonView.setOnClickListener(clickListener);
    return this;
  }


}
