/*
 * Collects a withdrawal name and account in a non-cancelable dialog, lets the user choose one of
 * two pay types, and passes the result to an OnButtonClick listener after a second confirmation
 * panel. Tapping a pay-type tile updates payType and swaps both tiles' backgrounds and icons as
 * well as the account hint. The confirm tile runs confirm, which checks the inputs and then fills
 * and shows the infoConfirm_rl panel. From that panel the user can hide it to edit again, or
 * confirm, which cancels the dialog and calls onWithDraw with the current field text and payType.
 * Two analytics events are sent at most once, guarded by flags stored in DataCenter.
 */
package com.valrera.android.quit.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.magiclab.quiz.R;
import com.valrera.android.quit.manager.ButtonAudioManager;
import com.valrera.android.sdk.loading.BaseDialog;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.database.DataCenter;

public class WithdrawInputDialog extends BaseDialog implements View.OnClickListener {

    private Context mContext;
    private OnButtonClick mButtonClick;

    private View withdrawConfirmClose;
    private FrameLayout dana_fl;
    private FrameLayout ovo_fl;
    private ImageView dana_iv;
    private ImageView ovo_iv;

    private FrameLayout confirm_fl;
    private EditText withdrawConfirm_name_et;
    private EditText withdrawConfirm_account_et;

    private RelativeLayout infoConfirm_rl;
    private TextView account_type_tv;
    private TextView withdrawInfoConfirm_name_et;
    private TextView withdrawInfoConfirm_account_et;

    private FrameLayout infoupdate_fl;
    private FrameLayout infoconfirm_fl;
    private View withdrawInfoConfirmClose;
    /**
     * Value used when the user never taps a tile; each tile branch in onClick overwrites it with
     * one of two fixed strings.
     */
    private String payType = "DANA";

    public WithdrawInputDialog(Builder builder) {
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
        // The dialog cannot be cancelled by the back key or an outside touch, so
        // withdrawConfirmClose is its own exit.
        setCancelable(false);

        withdrawConfirmClose = findViewById(R.id.withdrawConfirmClose);
        withdrawConfirmClose.setOnClickListener(this);

        dana_fl = findViewById(R.id.dana_fl);
        ovo_fl = findViewById(R.id.ovo_fl);
        dana_fl.setOnClickListener(this);
        ovo_fl.setOnClickListener(this);
        dana_iv = findViewById(R.id.dana_iv);

        ovo_iv = findViewById(R.id.ovo_iv);

        confirm_fl = findViewById(R.id.confirm_fl);
        confirm_fl.setOnClickListener(this);
        withdrawConfirm_account_et = findViewById(R.id.withdrawConfirm_account_et);
        withdrawConfirm_name_et = findViewById(R.id.withdrawConfirm_name_et);

        infoConfirm_rl = findViewById(R.id.infoConfirm_rl);

        account_type_tv = findViewById(R.id.account_type_tv);
        withdrawInfoConfirm_name_et = findViewById(R.id.withdrawInfoConfirm_name_et);
        withdrawInfoConfirm_account_et = findViewById(R.id.withdrawInfoConfirm_account_et);
        infoupdate_fl = findViewById(R.id.infoupdate_fl);
        infoconfirm_fl = findViewById(R.id.infoconfirm_fl);
        withdrawInfoConfirmClose = findViewById(R.id.withdrawInfoConfirmClose);

        withdrawInfoConfirmClose.setOnClickListener(this);
        infoupdate_fl.setOnClickListener(this);
        infoconfirm_fl.setOnClickListener(this);
    }

    @Override
    protected Context getActivityContext() {
        return mContext;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.withdrawConfirmClose:
                // The dialog is cancelled before onCancelClick, so the listener always runs after
                // the dialog has closed.
                cancel();
                if (mButtonClick != null) {
                    mButtonClick.onCancelClick();
                }
                break;
            case R.id.dana_fl:
                ButtonAudioManager.getInstance().play();
                // Each tile branch sets both tiles and both icons, so the display stays consistent
                // whatever was selected before.
                payType = "DANA";
                dana_fl.setBackgroundResource(R.drawable.withdraw_type_selected);
                ovo_fl.setBackgroundResource(R.drawable.withdraw_type_unselected);
                ovo_iv.setImageResource(R.mipmap.ppl_ic_ovo_unselect);
                dana_iv.setImageResource(R.mipmap.ppl_ic_dana_select);
                withdrawConfirm_account_et.setHint(R.string.withdraw_account_dana_hint);
                break;
            case R.id.ovo_fl:
                ButtonAudioManager.getInstance().play();
                payType = "OVO";
                dana_fl.setBackgroundResource(R.drawable.withdraw_type_unselected);
                ovo_fl.setBackgroundResource(R.drawable.withdraw_type_selected);
                ovo_iv.setImageResource(R.mipmap.ppl_ic_ovo_select);
                dana_iv.setImageResource(R.mipmap.ppl_ic_dana_unselect);
                withdrawConfirm_account_et.setHint(R.string.withdraw_account_ovo_hint);
                break;
            case R.id.confirm_fl:
                ButtonAudioManager.getInstance().play();
                confirm();
                break;
            case R.id.infoupdate_fl:
                ButtonAudioManager.getInstance().play();
                // Hiding the panel returns the user to the input fields, which keep the text
                // already typed.
                infoConfirm_rl.setVisibility(View.GONE);
                // The stored flag defaults to 0, meaning the event has not been sent; after the
                // first send it becomes 1, so later taps, even in new dialog instances, skip the
                // event for as long as DataCenter keeps the value.
                if (DataCenter.getInt("Withdrawal_return", 0) == 0) {
                    UnityNative.OnEvent("Withdrawal_return");
                    DataCenter.putInt("Withdrawal_return", 1);
                }
                break;
            case R.id.withdrawInfoConfirmClose:
                ButtonAudioManager.getInstance().play();
                infoConfirm_rl.setVisibility(View.GONE);
                break;
            case R.id.infoconfirm_fl:
                // With no listener this tap does nothing and the dialog stays open.
                if (mButtonClick != null) {
                    cancel();
                    ButtonAudioManager.getInstance().play();
                    // Values are read again from the input EditTexts, not from the panel
                    // TextViews, and are not checked again here; the checks run in confirm, the
                    // path that shows this panel. The account is trimmed but the name is not.
                    String name = withdrawConfirm_name_et.getText().toString();
                    String account = withdrawConfirm_account_et.getText().toString().trim();
                    mButtonClick.onWithDraw(name, account, payType);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The checks run in order, and the first failure shows a toast and returns without showing the
     * panel. For example, a name of " " passes because the name is not trimmed, while an account
     * of " 123 " is trimmed to "123" before the checks.
     */
    private void confirm() {
        String name = withdrawConfirm_name_et.getText().toString();
        String account = withdrawConfirm_account_et.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(mContext, "Please enter your name", Toast.LENGTH_LONG).show();
            return;
        }

        if (TextUtils.isEmpty(account)) {
            Toast.makeText(mContext, "Please enter your account", Toast.LENGTH_LONG).show();
            return;
        }

        // Only length is tested: after trimming, a 17-character account passes and an 18-character
        // one is rejected. Digits and other characters are not checked.
        if (account.length() > 17) {
            Toast.makeText(mContext, "Incorrect account number", Toast.LENGTH_LONG).show();
            return;
        }


        infoConfirm_rl.setVisibility(View.VISIBLE);
        // The panel shows the payType string exactly as stored.
        account_type_tv.setText(payType);
        withdrawInfoConfirm_name_et.setText(name);
        withdrawInfoConfirm_account_et.setText(account);
        // Same send-once pattern as the return event, using its own flag key.
        if (DataCenter.getInt("Withdrawal_show_B", 0) == 0) {
            UnityNative.OnEvent("Withdrawal_show_B");
            DataCenter.putInt("Withdrawal_show_B", 1);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.ppl_dialog_withdraw_input;
    }

    public interface OnButtonClick {
        void onCancelClick();

        /**
         * payType is one of the two strings onClick assigns to payType.
         */
        void onWithDraw(String name, String account, String payType);
    }


    /**
     * Setters return this for chaining, and each call to build creates a new dialog.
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

        public WithdrawInputDialog build() {
            return new WithdrawInputDialog(this);
        }
    }
}
