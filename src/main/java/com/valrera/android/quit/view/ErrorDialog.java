/*
 * Shows a non-cancelable dialog with the cash balance, an underlined link to close, and a panel
 * that calls back for a video. The Builder supplies the Context and an optional OnButtonClick.
 * initView fills the views from getLayout's layout and reads the bubble text and cash amount from
 * XSBusiSdk. Each control plays the click sound, cancels the dialog and then calls its own
 * listener method.
 */
package com.valrera.android.quit.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.magiclab.quiz.R;
import com.valrera.android.quit.manager.ButtonAudioManager;
import com.valrera.android.sdk.loading.BaseDialog;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.utils.Utils;

public class ErrorDialog extends BaseDialog implements View.OnClickListener {

    private TextView back_tv;
    private LinearLayout show_viedo_ll;
    private TextView money_tv;
    private LinearLayout top_ll;
    private TextView bubble_tv;
    private Context mContext;
    private OnButtonClick mButtonClick;

    public ErrorDialog(Builder builder) {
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
        setCancelable(false);

        back_tv = findViewById(R.id.back_tv);
        // ORing in the underline flag keeps the paint flags the view already had and only adds
        // underlining.
        back_tv.getPaint().setFlags(back_tv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        back_tv.setOnClickListener(this);
        show_viedo_ll = findViewById(R.id.show_viedo_ll);
        show_viedo_ll.setOnClickListener(this);
        money_tv = findViewById(R.id.money_tv);
        top_ll = findViewById(R.id.top_ll);
        Spanned text = XSBusiSdk.getGuideBubblesText();
        bubble_tv = findViewById(R.id.bubble_tv);
        // When there is no bubble text, the top bar is hidden but still takes up space, so the
        // rest of the layout does not shift.
        if (text != null) {
            bubble_tv.setText(text);
        } else {
            top_ll.setVisibility(View.INVISIBLE);
        }
        // The unit is joined straight to the formatted cash amount, with no space between them.
        money_tv.setText(mContext.getString(R.string.amount_unit) + Utils.formatNumber(XSBusiSdk.getCashAmount()));
    }

    @Override
    protected int getLayout() {
        return R.layout.ppl_dialog_error;
    }

    @Override
    protected Context getActivityContext() {
        return mContext;
    }

    @Override
    public void onClick(View v) {
        // back_tv leads to onCancelClick and show_viedo_ll to onVideoClick. Both play the click
        // sound and cancel first, so the listener runs after the dialog has closed.
        if (v.getId() == R.id.back_tv) {
            ButtonAudioManager.getInstance().play();
            cancel();
            if (mButtonClick != null) {
                mButtonClick.onCancelClick();
            }
        } else if (v.getId() == R.id.show_viedo_ll) {
            ButtonAudioManager.getInstance().play();
            cancel();
            if (mButtonClick != null) {
                mButtonClick.onVideoClick();
            }
        }
    }

    /**
     * Callers must implement both methods; only the one that matches the tapped control is called.
     */
    public interface OnButtonClick {
        void onCancelClick();

        void onVideoClick();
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

        public ErrorDialog build() {
            return new ErrorDialog(this);
        }
    }
}
