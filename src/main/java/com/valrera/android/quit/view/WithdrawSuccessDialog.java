/*
 * Shows a fixed, non-cancelable success message whose colored parts come from HTML font tags, and
 * closes when the rewardOp image is tapped. A Builder supplies the context and an optional
 * listener, while onClick only cancels the dialog.
 */
package com.valrera.android.quit.view;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.magiclab.quiz.R;
import com.valrera.android.sdk.loading.BaseDialog;

public class WithdrawSuccessDialog extends BaseDialog implements View.OnClickListener {

    private Context mContext;
    private OnButtonClick mButtonClick;

    private ImageView rewardOp;
    private TextView rewardText;


    public WithdrawSuccessDialog(Builder builder) {
        super(builder.mContext);
        this.mContext = builder.mContext;
        this.mButtonClick = builder.mButtonClick;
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
        // Because the dialog is not cancelable, tapping rewardOp is the only close path this class
        // wires.
        setCancelable(false);

        rewardOp = findViewById(R.id.rewardOp);
        rewardOp.setOnClickListener(this);
        rewardText = findViewById(R.id.rewardText);
        // The string is parsed as HTML, so each font tag gives its span its own color, and the
        // literal newline is treated as ordinary whitespace by the parser.
        rewardText.setText(Html.fromHtml("Selamat telah penarikan tunai \nRp.<font color=#E41E0B>75</font><font color=#0050A3>berhasil</font>"));
    }

    @Override
    protected Context getActivityContext() {
        return mContext;
    }

    @Override
    public void onClick(View v) {
        // Other views are ignored, and closing the dialog does not call the listener.
        if (v.getId() == R.id.rewardOp) {
            cancel();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.ppl_dialog_withdraw_success;
    }

    public interface OnButtonClick {
        void onCancelClick();

        void onWithDraw();
    }

    /**
     * setButtonClick returns this for chaining, and each call to build creates a new dialog.
     */
    public static class Builder {
        private Context mContext;
        private OnButtonClick mButtonClick;

        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder setButtonClick(OnButtonClick listener) {
            this.mButtonClick = listener;
            return this;
        }

        public WithdrawSuccessDialog build() {
            return new WithdrawSuccessDialog(this);
        }
    }
}
