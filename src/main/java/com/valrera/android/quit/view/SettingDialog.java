/*
 * Shows a non-cancelable settings dialog that displays an ID string and a stored user level, opens
 * two web pages, and copies a device identifier to the clipboard. A Builder collects the context
 * and an optional OnButtonClick listener, and build hands both to the constructor. getLayout names
 * the layout, and initView binds its views by id and registers this dialog as their click
 * listener, so every tap goes through onClick. The listener is told only about the back button,
 * and only after the dialog has been cancelled.
 */
package com.valrera.android.quit.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.magiclab.quiz.R;
import com.valrera.android.quit.manager.ButtonAudioManager;
import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.loading.BaseDialog;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.utils.UtilsHelper;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;

public class SettingDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Context taken from the Builder; onClick uses it to launch the browser intents, and
     * getActivityContext returns it.
     */
    private Context mContext;
    /**
     * Null when setButtonClick was never called, so onClick checks it before each use.
     */
    private OnButtonClick mButtonClick;

    private ImageView back_iv;

    private TextView fuwu_tv;
    private TextView yinsi_tv;
    private TextView id_tv, lv_tv;

    public SettingDialog(Builder builder) {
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
        // With cancelable off, the back key and outside touches do not close the dialog, which
        // leaves back_iv as the exit this class provides.
        setCancelable(false);
        back_iv = findViewById(R.id.back_iv);
        back_iv.setOnClickListener(this);
        id_tv = findViewById(R.id.id_tv);
        lv_tv = findViewById(R.id.lv_tv);
        fuwu_tv = findViewById(R.id.fuwu_tv);
        yinsi_tv = findViewById(R.id.yinsi_tv);
        // setFlags replaces the paint's whole flag set with just the underline flag rather than
        // adding it to the existing flags.
        fuwu_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        yinsi_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        yinsi_tv.setOnClickListener(this);
        fuwu_tv.setOnClickListener(this);
        // The handler for taps on this view copies UtilsHelper.getAndroidid, not the getTdid value
        // shown here.
        id_tv.setText("ID:  " + UnityNative.getTdid());
        // The level defaults to 0, so a user with no stored level sees "lv:  0".
        lv_tv.setText("lv:  " + DataCenter.getInt(RedPacketServiceV3.KEY_USER_LEVEL, 0));
        id_tv.setOnClickListener(this);
    }

    @Override
    protected Context getActivityContext() {
        return mContext;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_iv) {
            ButtonAudioManager.getInstance().play();
            // The dialog is cancelled before the listener runs, so the listener always sees it
            // already closed.
            cancel();
            if (mButtonClick != null) {
                mButtonClick.onCancelClick();
            }
        } else if (v.getId() == R.id.fuwu_tv) {
            // Catching here means a failed launch, such as ActivityNotFoundException when no app
            // handles ACTION_VIEW, is only printed and the dialog stays open.
            try {
                ButtonAudioManager.getInstance().play();
                Uri content_url = Uri.parse("http://app.example:9080/quiz/service.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
                mContext.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.yinsi_tv) {
            try {
                ButtonAudioManager.getInstance().play();
                Uri content_url = Uri.parse("http://app.example:9080/quiz/privacy.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
                mContext.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.id_tv) {
            try {
                // This branch gets the clipboard service from the application object rather than
                // mContext, and unlike the other branches it plays no button sound.
                ClipboardManager clip = (ClipboardManager) ValreRaApplication.mApplication.getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setText(UtilsHelper.getAndroidid(mContext));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.ppl_dialog_setting;
    }

    public interface OnButtonClick {
        void onCancelClick();
    }


    /**
     * Each setter returns this so calls can chain, and each call to build creates a new dialog
     * from the current builder fields.
     */
    public static class Builder {
        private Context mContext;
        private OnButtonClick mButtonClick;
        private String money;

        public Builder(Context context) {
            this.mContext = context;
        }

        public SettingDialog.Builder setMoney(String money) {
            this.money = money;
            return this;
        }

        public SettingDialog.Builder setButtonClick(OnButtonClick listener) {
            this.mButtonClick = listener;
            return this;
        }

        public SettingDialog build() {
            return new SettingDialog(this);
        }
    }
}
