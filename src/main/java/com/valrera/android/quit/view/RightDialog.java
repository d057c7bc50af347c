/*
 * Shows a non-cancelable dialog for a correct answer, with an amount passed in as a String and an
 * underlined link to close. The Builder collects the Context, the amount and an optional
 * OnButtonClick. initView writes the unit and amount, and uses a placeholder when no amount was
 * given. Tapping the link cancels the dialog and then calls onCancelClick, without playing a click
 * sound.
 */
package com.valrera.android.quit.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.magiclab.quiz.R;
import com.valrera.android.sdk.loading.BaseDialog;

public class RightDialog extends BaseDialog implements View.OnClickListener {

    private TextView back_tv;
    private TextView money_tv;
    private Context mContext;
    private OnButtonClick mButtonClick;
    private String money;

    public RightDialog(Builder builder) {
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

        back_tv = findViewById(R.id.back_tv);
        money_tv = findViewById(R.id.money_tv);
        // The paint flags are set to just the underline flag, so any other flags the paint had are
        // cleared.
        back_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        back_tv.setOnClickListener(this);
        // TextUtils.isEmpty covers both null and "", and either one shows "--". For example, money
        // "" gives the unit, a space, then "--", while money "3" gives the unit, a space, then "3"
        // unformatted.
        money_tv.setText(mContext.getString(R.string.amount_unit) + " " + (TextUtils.isEmpty(money)? "--" : money));
    }

    @Override
    protected int getLayout() {
        return R.layout.ppl_dialog_right;
    }

    @Override
    protected Context getActivityContext() {
        return mContext;
    }

    @Override
    public void onClick(View v) {
        // Unlike the other dialogs in this package, this handler plays no button sound before
        // closing.
        if (v.getId() == R.id.back_tv) {
            cancel();
            if (mButtonClick != null) {
                mButtonClick.onCancelClick();
            }
        }
    }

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

        public RightDialog build() {
            return new RightDialog(this);
        }
    }
}
