/*
 * Shows a non-cancelable dialog in which a gift image rotates once and then closes the dialog by
 * itself. show starts the rotation and attaches a listener. When the animation ends, the listener
 * cancels the dialog and calls the optional CallBack's onFinish. initView only looks up the gift
 * view. No view in the layout is given this click listener.
 */
package com.valrera.android.quit.view;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.magiclab.quiz.R;
import com.valrera.android.quit.manager.ButtonAudioManager;
import com.valrera.android.sdk.loading.BaseDialog;

public class LuckyDialog extends BaseDialog implements View.OnClickListener {

    private ImageView gift_iv;
    private Context mContext;
    private CallBack callBack;

    public LuckyDialog(Builder builder) {
        super(builder.mContext);
        mContext = builder.mContext;
        callBack = builder.callBack;
    }

    @Override
    public void show() {
        // The rotation is loaded fresh on each show call, so showing the dialog again replays it
        // from the start.
        super.show();
        Animation rotate = AnimationUtils.loadAnimation(mContext, R.anim.luckydraw_rote);
        // gift_iv is looked up again here in case initView has not set it before show runs.
        if (gift_iv == null) {
            gift_iv = findViewById(R.id.gift_iv);
        }
        if (gift_iv != null) {
            gift_iv.startAnimation(rotate);
            // The listener is attached right after startAnimation. Its end handler both closes the
            // dialog and notifies the caller.
            rotate.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    cancel();
                    if (callBack != null) {
                        callBack.onFinish();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            // Without a gift view there is nothing to animate, so the dialog closes at once and
            // onFinish is not called.
            cancel();
        }
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    protected void initView() {
        setCancelable(false);
        gift_iv = findViewById(R.id.gift_iv);
    }

    @Override
    protected int getLayout() {
        return R.layout.ppl_dialog_lucky;
    }

    @Override
    protected Context getActivityContext() {
        return mContext;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_tv) {
            ButtonAudioManager.getInstance().play();
            cancel();
        }
    }

    /**
     * onFinish is called only after the rotation has ended and the dialog has been cancelled.
     */
    public interface CallBack {
        void onFinish();
    }

    public static class Builder {
        private Context mContext;
        private CallBack callBack;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setCallback(CallBack callBack) {
            this.callBack = callBack;
            return this;
        }

        public LuckyDialog build() {
            return new LuckyDialog(this);
        }
    }
}
