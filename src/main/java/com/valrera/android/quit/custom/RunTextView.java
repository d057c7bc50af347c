/*
 * Animates a money amount counting from a start value to an end value over 1.5 seconds, showing
 * the amount_unit string in front of the number. init picks integer or fractional counting from
 * the country code once, at construction. initAnim then builds a single animator, which setMoney
 * gives new endpoints and restarts on each call.
 */
package com.valrera.android.quit.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.magiclab.quiz.R;
import com.valrera.android.sdk.utils.IDT;
import com.valrera.android.xsbusi.utils.Utils;

//滚动的金额
public class RunTextView extends AppCompatTextView {

    private ValueAnimator mValueAnimator;
    /**
     * True means whole-number counting; init sets it to false for some country codes before the
     * animator is built.
     */
    private boolean intType = true;

    public RunTextView(Context context) {
        this(context, null);
    }

    public RunTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RunTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        String country = IDT.getCountry();
        // A null or any other country code keeps integer counting, because "2".equals(null) is
        // false.
        if ("2".equals(country) || "10".equals(country)) {
            intType = false;
        }
        initAnim();
    }

    private void initAnim() {
        if (intType) {
            // The 0..0 range only seeds the animator; setMoney sets the real endpoints before
            // every start.
            mValueAnimator = ValueAnimator.ofInt(0, 0);
        } else {
            mValueAnimator = ValueAnimator.ofFloat(0, 0);
        }
        mValueAnimator.setDuration(1500);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (intType) {
                    int value = (int) animation.getAnimatedValue();
                    // Frames at zero or below are skipped, so on a run from 0 to 500 the text
                    // keeps its old content until the first value above 0.
                    if (value > 0) {
                        setText(getContext().getString(R.string.amount_unit) + Utils.formatNumber(String.valueOf(value)));
                    }
                } else {
                    float value = (float) animation.getAnimatedValue();
                    if (value > 0) {
                        setText(getContext().getString(R.string.amount_unit) + Utils.formatNumber(Utils.formatFloatStr(value)));
                    }
                }

            }
        });
    }

    public void setMoney(float start, float end) {
        if (intType) {
            // In integer mode both float endpoints pass through Utils.formatInt before animating.
            mValueAnimator.setIntValues(Utils.formatInt(start), Utils.formatInt(end));
        } else {
            mValueAnimator.setFloatValues(start, end);
        }
        mValueAnimator.start();
    }

    /**
     * The update listener is removed and never re-added, so after this call setMoney still runs
     * the animator but no longer changes the text.
     */
    public void cancle() {
        mValueAnimator.removeAllUpdateListeners();
        mValueAnimator.cancel();
    }

}
