/*
 * Shows a non-cancelable dialog announcing a reward amount that the caller passes in through the
 * Builder as a String. The Builder collects the Context, the amount and an optional OnButtonClick,
 * and the constructor copies all three. initView shows the amount with a plus sign and the
 * currency unit. The close icon and the confirm text behave the same way: each plays the click
 * sound, cancels the dialog and calls onCancelClick.
 */
package com.valrera.android.quit.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.magiclab.quiz.R;
import com.valrera.android.quit.manager.ButtonAudioManager;
import com.valrera.android.sdk.loading.BaseDialog;
import com.valrera.android.xsbusi.utils.Utils;

public class LuckyRewardDialog extends BaseDialog implements View.OnClickListener {

    private ImageView back_iv;
    private TextView confirm_tv;
    private TextView money_tv;
    private Context mContext;
    private OnButtonClick mButtonClick;
    /**
     * The raw amount from Builder.setMoney; it stays null if setMoney was never called.
     */
    private String money;

    public LuckyRewardDialog(Builder builder) {
        super(builder.mContext);
        mContext = builder.mContext;
        money = builder.money;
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
        setCancelable(false);

        back_iv = findViewById(R.id.back_iv);
        back_iv.setOnClickListener(this);
        confirm_tv = findViewById(R.id.confirm_tv);
        confirm_tv.setOnClickListener(this);
        money_tv = findViewById(R.id.money_tv);
        // The text is "+", then the unit string, a space, then the amount formatted by
        // Utils.formatNumber. For money "5" and a unit U, the text starts "+U " followed by
        // formatNumber's output for "5".
        money_tv.setText("+" + mContext.getString(R.string.amount_unit) + " " + Utils.formatNumber(money));
    }

    @Override
    protected int getLayout() {
        return R.layout.ppl_dialog_lucky_reward;
    }

    @Override
    protected Context getActivityContext() {
        return mContext;
    }

    @Override
    public void onClick(View v) {
        // Both controls lead to the same outcome, so a single shared branch handles them.
        if (v.getId() == R.id.back_iv || v.getId() == R.id.confirm_tv) {
            ButtonAudioManager.getInstance().play();
            cancel();
            if (mButtonClick != null) {
                mButtonClick.onCancelClick();
            }
        }
    }
    /**
     * Both buttons report through this one callback; there is no separate confirm event.
     */
    public interface OnButtonClick {
        void onCancelClick();
    }

    public static class Builder {
        private Context mContext;
        private String money;
        private OnButtonClick mButtonClick;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setMoney(String money) {
            this.money = money;
            return this;
        }

        public Builder setButtonClick(OnButtonClick buttonClick) {
            mButtonClick = buttonClick;
            return this;
        }

        public LuckyRewardDialog build() {
            return new LuckyRewardDialog(this);
        }
    }
}
