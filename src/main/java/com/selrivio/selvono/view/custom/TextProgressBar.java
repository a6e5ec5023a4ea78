/*
 * Draws the bar through ProgressBar, then paints the progress as a whole percent in white 14sp
 * text centred over it.
 */
package com.selrivio.selvono.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** A horizontal progress bar that draws its progress as a percentage over the bar. */
public class TextProgressBar extends ProgressBar {
  private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public TextProgressBar(Context context) {
    this(context, null);
  }

  public TextProgressBar(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.progressBarStyleHorizontal);
  }

  public TextProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    textPaint.setColor(Color.WHITE);
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
  }

  @Override
  protected synchronized void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Integer division truncates: progress 37 of max 120 gives 3700 / 120 = 30%. Flooring max at 1
    // keeps a zero max from dividing by zero.
    String text = getProgress() * 100 / Math.max(1, getMax()) + "%";
    // Moving down by half of ascent plus descent centres the glyphs vertically instead of putting
    // their baseline at mid-height.
    float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
    canvas.drawText(text, getWidth() / 2f, y, textPaint);
  }
}
