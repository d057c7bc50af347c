/*
 * Draws a 270-degree arc with round caps, centred in the padded area and turned by the clock
 * rather than by an Animator. Each onDraw picks the start angle from the uptime and asks for
 * another frame while the view is shown, so the spin stops on its own when the view is hidden.
 * smoothToShow and smoothToHide run the platform fade animations and change the visibility.
 */
package com.valrera.android.sdk.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * A loading indicator: a turning arc drawn in the middle of the view. smoothToShow fades it in,
 * smoothToHide fades it out and hides it.
 */
public class AVLoadingIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
    }

    public void smoothToShow() {
        startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
        setVisibility(VISIBLE);
    }

    public void smoothToHide() {
        startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The arc fits the smaller side of the padded content area, so it stays round in a view
        // that is not square; nothing is drawn when the padding leaves no room.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float stroke = size / 10f;
        paint.setStrokeWidth(stroke);
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The radius is pulled in by half a stroke so the stroke stays inside the area: size 100
        // gives a stroke of 10 and a radius of 45.
        float r = (size - stroke) / 2f;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        // one turn a second, redrawn each frame while the view is shown
        float start = (SystemClock.uptimeMillis() % 1000) * 0.36f;
        // 360 degrees over 1000 ms is 0.36 per ms, so 250 ms into a second starts the arc at 90
        // degrees.
        canvas.drawArc(oval, start, 270, false, paint);
        // isShown is false once this view or an ancestor is hidden, which ends the frame loop.
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
