/*
 * Draws a horizontal progress bar: a pill-shaped track, then a filled part whose width is
 * progress/max of the view, clipped to the same rounded shape and covered with diagonal stripes.
 * setMax and setProgress clamp their values and ask for a redraw, and onDraw reads the stored
 * values on the next frame. The view asks for at least 12dp of height and takes the width its
 * parent offers.
 */
package com.valrera.android.quit.bar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The lucky row's progress bar: a rounded track whose filled part, progress/max of its width, is
 * drawn with slanted stripes. Progress is kept between 0 and max; a max below 1 counts as 1.
 */
public class StripeProgressBar extends View implements IProgress {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint stripe = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Path clip = new Path();
    private int max = 100;
    private int progress;

    public StripeProgressBar(Context context) {
        this(context, null);
    }

    public StripeProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StripeProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        track.setColor(Color.parseColor("#FFE7C2"));
        fill.setColor(Color.parseColor("#FF8A00"));
        stripe.setColor(Color.parseColor("#FFB547"));
    }

    @Override
    public void setMax(int max) {
        // A max of 0 or less becomes 1, so the division in onDraw never divides by zero;
        // re-applying the current progress clamps it to the new max, e.g. progress 80 after
        // setMax(50) becomes 50.
        this.max = Math.max(1, max);
        setProgress(progress);
    }

    @Override
    public void setProgress(int progress) {
        // Clamped to 0..max: -5 gives 0, and 150 with max 100 gives 100; invalidate schedules
        // onDraw, which reads the stored value.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 12dp in pixels, 24 px at density 2.0; resolveSize keeps it unless the parent's spec is
        // exact or caps it smaller.
        int minHeight = (int) (12 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(minHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        // Half the height as corner radius makes both ends full semicircles.
        float radius = h / 2f;
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, radius, radius, track);
        // Float division avoids integer truncation: width 300, progress 25 and max 100 give 75 px.
        float filled = w * (float) progress / max;
        if (filled <= 0) {
            return;
        }
        rect.set(0, 0, filled, h);
        clip.reset();
        // The fill uses the track's radius, so its rounded end follows the track, and clipping to
        // this path trims the stripes at both ends.
        clip.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // save and restore keep the clip from affecting later drawing on the same canvas.
        canvas.save();
        canvas.clipPath(clip);
        canvas.drawRect(rect, fill);
        // stripes as wide as the bar is high, slanted at 45 degrees, one in two
        Path band = new Path();
        // Starting one height to the left lets the first band cover the left corner; each step of
        // 2h leaves bands and gaps each h wide, so with h 20 and filled 75 the bands start at -20,
        // 20 and 60.
        for (float x = -h; x < filled; x += 2 * h) {
            band.reset();
            band.moveTo(x, h);
            band.lineTo(x + h, 0);
            band.lineTo(x + 2 * h, 0);
            band.lineTo(x + h, h);
            band.close();
            canvas.drawPath(band, stripe);
        }
        canvas.restore();
    }
}
