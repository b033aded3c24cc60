/*
 * Shows a centred column with an image above a single line of text as the empty-list placeholder,
 * filled with a default message and image when built. setSize discards the children and rebuilds
 * them so that the image can take an explicit size. setText and setImageResource write into
 * whichever children are current.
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
public class SimpleNoDataLayout extends NoDataLayout {

  public Context context;
  public TextView textView;
  public ImageView imageView;

  public SimpleNoDataLayout(Context context) {
    this(context, null);
  }

  public SimpleNoDataLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Image size in pixels, used only when both are positive; otherwise the image uses the 125 by
   * 164 dp default.
   */
  public int width;
  public int height;

  public SimpleNoDataLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    initViews();
  }

  /**
   * The rebuild restores the default text and image, so setText and setImageResource must follow
   * setSize, not precede it.
   */
  public SimpleNoDataLayout setSize(int width, int height) {
    this.width = width;
    this.height = height;
    removeAllViews();
    initViews();
    return this;
  }

  public void initViews() {
    imageView = new ImageView(context);
    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    textView = new TextView(context);
    textView.setGravity(Gravity.CENTER);
    textView.setTextSize(16);
    textView.setTextColor(0xff333333);
    LinearLayout linearLayout = new LinearLayout(context);
    linearLayout.setOrientation(LinearLayout.VERTICAL);
    linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

    LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(DensityUtil.dp2px(context, 125), DensityUtil.dp2px(context, 164));
    // Both dimensions must be positive, so setSize(300, 0) keeps the dp default.
    if (height > 0 && width > 0) {
      imgLayoutParams = new LinearLayout.LayoutParams(width, height);
    }

    // The image row comes first and the text 20dp below it; the column is centred in this view.
    linearLayout.addView(imageView, imgLayoutParams);
    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    textParams.setMargins(0, DensityUtil.dp2px(context, 20f), 0, 0);
    linearLayout.addView(textView, textParams);
    LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    layoutParams.addRule(CENTER_IN_PARENT);
    addView(linearLayout, layoutParams);
    textView.setText("暂无数据");
    imageView.setImageDrawable(getResources().getDrawable(R.drawable.img_no_message));
  }

  public ImageView getImg() {
    return imageView;
  }

  @Override public NoDataLayout setText(String text) {
    textView.setText(text);
    return this;
  }

  /**
   * This layout has no subtitle view, so the text is dropped and only the chain is returned.
   */
  @Override public NoDataLayout setSubText(String text) {
    return this;
  }

  @Override public NoDataLayout setImageResource(int resId) {
    imageView.setImageDrawable(getResources().getDrawable(resId));
    return this;
  }
}
