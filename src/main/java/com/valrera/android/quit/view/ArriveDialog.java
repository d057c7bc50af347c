/*
 * Shows a non-cancelable dialog with the current cash balance and two buttons, one to close and
 * one to withdraw. The Builder collects a Context and an optional OnButtonClick, and the
 * constructor copies both into the dialog. initView fills the views from the layout that getLayout
 * names, reading the guide-bubble text and the cash amount from XSBusiSdk. Each button plays the
 * click sound, closes the dialog and then reports to the listener.
 */
package com.valrera.android.quit.view;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.magiclab.quiz.R;
import com.valrera.android.quit.manager.ButtonAudioManager;
import com.valrera.android.sdk.loading.BaseDialog;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.utils.Utils;

public class ArriveDialog extends BaseDialog implements View.OnClickListener {

    private TextView confirm_tv;
    private ImageView back_iv;
    private TextView money_tv;
    private TextView current_money_tv;
    private LinearLayout top_ll;
    private TextView bubble_tv;
    private Context mContext;
    private OnButtonClick mButtonClick;

    /**
     * The builder's Context goes to the superclass and is also kept for string lookups and
     * getActivityContext. The listener may be null; onClick checks it before each call.
     */
    public ArriveDialog(Builder builder) {
        super(builder.mContext);
        mContext = builder.mContext;
        mButtonClick = builder.mButtonClick;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    protected void initView() {
        // Back presses and outside taps do not dismiss the dialog, so it closes only through
        // back_iv or confirm_tv.
        setCancelable(false);

        back_iv = findViewById(R.id.back_iv);
        back_iv.setOnClickListener(this);
        confirm_tv = findViewById(R.id.confirm_tv);
        confirm_tv.setOnClickListener(this);
        money_tv = findViewById(R.id.money_tv);
        current_money_tv = findViewById(R.id.current_money_tv);
        top_ll = findViewById(R.id.top_ll);
        Spanned text = XSBusiSdk.getGuideBubblesText();
        bubble_tv = findViewById(R.id.bubble_tv);
        // With no bubble text the whole top bar is made INVISIBLE rather than GONE, so it keeps
        // its space and the rest of the layout does not shift.
        if (text != null) {
            bubble_tv.setText(text);
        } else {
            top_ll.setVisibility(View.INVISIBLE);
        }
        // The unit string is joined straight to the formatted amount, with no space between them.
        money_tv.setText(mContext.getString(R.string.amount_unit) + Utils.formatNumber(XSBusiSdk.getCashAmount()));
        // Builds two-colour text: the withdraw label, a space, then the unit and amount in a
        // second colour. The cash amount is read again here, so both views show the value as it
        // was when initView ran.
        Spanned spanned = Html.fromHtml("<font color=#000000>" + mContext.getString(R.string.withdraw_rest) + "</font>" + " " + "<font color=#E84E42>" + mContext.getString(R.string.amount_unit) + Utils.formatNumber(XSBusiSdk.getCashAmount()) + "</font>");
        current_money_tv.setText(spanned);
    }

    @Override
    protected int getLayout() {
        return R.layout.ppl_dialog_arrive;
    }

    @Override
    protected Context getActivityContext() {
        return mContext;
    }

    @Override
    public void onClick(View v) {
        // Both branches cancel before calling the listener, so the listener always sees the dialog
        // already closed.
        if (v.getId() == R.id.back_iv) {
            ButtonAudioManager.getInstance().play();
            cancel();
            if (mButtonClick != null) {
                mButtonClick.onCancelClick();
            }
        } else if (v.getId() == R.id.confirm_tv) {
            ButtonAudioManager.getInstance().play();
            cancel();
            if (mButtonClick != null) {
                mButtonClick.onWithDraw();
            }
        }
    }

    public interface OnButtonClick {
        void onCancelClick();

        void onWithDraw();
    }

    public static class Builder {
        private Context mContext;
        private OnButtonClick mButtonClick;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setButtonClick(OnButtonClick buttonClick) {
            mButtonClick = buttonClick;
            return this;
        }

        public ArriveDialog build() {
            return new ArriveDialog(this);
        }
    }
}
