/*
 * Draws dotsCount circles spread evenly across the width with one at full opacity. A
 * self-reposting Runnable moves that highlight one dot per STEP_MS and wraps from the last dot
 * back to the first. startDots begins the chain, and detaching stops it and removes any pending
 * post.
 */
package com.selrivio.selvono.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A row of dots; once started, the lit dot moves along the row until the view is detached. */
public class DotsProgressBar extends View {
  private static final long STEP_MS = 300;

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private int dotsCount = 3;
  private int activeDot;
  private boolean running;

  private final Runnable step = new Runnable() {
    @Override
    public void run() {
      activeDot = (activeDot + 1) % dotsCount;
      invalidate();
      if (running) {
        postDelayed(this, STEP_MS);
      }
    }
  };

  public DotsProgressBar(Context context) {
    this(context, null);
  }

  public DotsProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    paint.setColor(Color.WHITE);
  }

  public void setDotsCount(int count) {
    // The floor of one keeps the modulo in step and the width division in onDraw from dividing by
    // zero.
    dotsCount = Math.max(1, count);
    activeDot = 0;
    invalidate();
  }

  public void startDots() {
    if (!running) {
      running = true;
      postDelayed(step, STEP_MS);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    running = false;
    removeCallbacks(step);
    super.onDetachedFromWindow();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // On a 300 by 40 view with three dots, slot is 100 and radius is min(20, 33.3) = 20, so the
    // centres fall at x 50, 150 and 250.
    float slot = getWidth() / (float) dotsCount;
    float radius = Math.min(getHeight() / 2f, slot / 3f);
    for (int i = 0; i < dotsCount; i++) {
      paint.setAlpha(i == activeDot ? 255 : 90);
      canvas.drawCircle(slot * (i + 0.5f), getHeight() / 2f, radius, paint);
    }
  }
}
