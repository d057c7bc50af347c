/*
 * Shows a non-cancelable guide dialog that tells the user to answer five questions to withdraw.
 * The dialog also shows an animated pointing hand, the guide bubble and the cash balance. initView
 * picks the message text by the code that IDT.getCountry returns, then starts two animations: a
 * translate on the hand and a scale on the close link. The only control is back_tv. It plays the
 * click sound, cancels the dialog and then calls onCancelClick on the optional listener.
 */
package com.valrera.android.quit.view;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.magiclab.quiz.R;
import com.valrera.android.quit.manager.ButtonAudioManager;
import com.valrera.android.sdk.loading.BaseDialog;
import com.valrera.android.sdk.utils.IDT;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.utils.Utils;

public class GuideDialog extends BaseDialog implements View.OnClickListener {

    private TextView back_tv;
    private TextView content_tv;
    private ImageView hand_iv;
    private TextView money_tv;
    private LinearLayout top_ll;
    private TextView bubble_tv;
    private Context mContext;
    private OnButtonClick mButtonClick;

    public GuideDialog(Builder builder) {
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
        back_tv.setOnClickListener(this);
        content_tv = findViewById(R.id.content_tv);
        // The literal is the receiver of each equals call, so a null code never throws and falls
        // through to the last branch.
        String country = IDT.getCountry();
        Spanned spanned;
        // Each branch builds HTML with the count 5 in its own colour, enlarged twice by nested big
        // tags, and a line break inside the sentence. The codes "10", "12" and "11" all produce
        // the same English text.
        if ("10".equals(country)) {
            spanned = Html.fromHtml("<font color=#552000>Answer</font><font color=#E94C43><big><big>  5 </big></big></font>" +
                    "<font color=#552000>questions correctly <br/>to withdraw</font> ");
        } else if ("24".equals(country)) {
            spanned = Html.fromHtml("<font color=#E94C43><big><big>  5 </big></big></font><font color=#552000>つの質問に正し<br/>く答えてお金を引き出す</font> ");
        } else if ("22".equals(country)){
            spanned = Html.fromHtml("<font color=#552000>Ответьте правильно на</font><font color=#E94C43><big><big>  5 </big></big></font>" +
                    "<font color=#552000>вопросов, <br/>чтобы выйти</font> ");
        } else if ("13".equals(country)){
            spanned = Html.fromHtml("<font color=#552000>निकासी के लिए</font><font color=#E94C43><big><big>  5 </big></big></font>" +
                    "<font color=#552000>प्रश्नों के सही <br/>उत्तर दें</font> ");
        } else if ("2".equals(country)) {
            spanned = Html.fromHtml("<font color=#552000>Responda</font><font color=#E94C43><big><big>  5 </big></big></font><font color=#552000>perguntas corretamente <br/>para retirar</font> ");
        } else if ("12".equals(country)) {
            spanned = Html.fromHtml("<font color=#552000>Answer</font><font color=#E94C43><big><big>  5 </big></big></font><font color=#552000>questions correctly <br/>to withdraw</font> ");
        } else if ("11".equals(country)) {
            spanned = Html.fromHtml("<font color=#552000>Answer</font><font color=#E94C43><big><big>  5 </big></big></font><font color=#552000>questions correctly <br/>to withdraw</font> ");
        } else if ("17".equals(country)) {
            spanned = Html.fromHtml("<font color=#552000>Ақшаны алу үшін</font><font color=#E94C43><big><big>  5 </big></big></font><font color=#552000>сұраққа дұрыс <br/>жауап беріңіз</font> ");
        } else if ("16".equals(country)) {
            spanned = Html.fromHtml("<font color=#552000>Trả lời đúng</font><font color=#E94C43><big><big>  5 </big></big></font><font color=#552000>câu hỏi để <br/>rút tiền</font> ");
        } else if ("19".equals(country)) {
            spanned = Html.fromHtml("<font color=#552000>Contesta correctamente</font><font color=#E94C43><big><big>  5 </big></big></font><font color=#552000>preguntas para <br/>retirar dinero</font> ");
        } else {
            //in
            spanned = Html.fromHtml("<font color=#552000>Jawab</font><font color=#E94C43><big><big>  5 </big></big></font><font color=#552000>pertanyaan benar untuk <br/>penarikan</font> ");
        }
        // Any code that matches none of the branches, including null or empty, shows the final
        // default message.
        content_tv.setText(spanned);
        hand_iv = findViewById(R.id.hand_iv);
        // The hand animation is loaded from resources and starts while initView runs, before the
        // dialog is necessarily on screen.
        Animation translate = AnimationUtils.loadAnimation(mContext, R.anim.guide_hand_translate);
        hand_iv.startAnimation(translate);
        money_tv = findViewById(R.id.money_tv);
        top_ll = findViewById(R.id.top_ll);
        Spanned text = XSBusiSdk.getGuideBubblesText();
        bubble_tv = findViewById(R.id.bubble_tv);
        // With no bubble text, the top bar turns INVISIBLE and keeps its space in the layout.
        if (text != null) {
            bubble_tv.setText(text);
        } else {
            top_ll.setVisibility(View.INVISIBLE);
        }
        money_tv.setText(mContext.getString(R.string.amount_unit) + Utils.formatNumber(XSBusiSdk.getCashAmount()));
        // The close link gets its own scale animation, separate from the hand's translate
        // animation.
        Animation scaleAnimation = AnimationUtils.loadAnimation(mContext, R.anim.button_scale);
        back_tv.startAnimation(scaleAnimation);
    }

    @Override
    protected int getLayout() {
        return R.layout.ppl_dialog_guide;
    }

    @Override
    protected Context getActivityContext() {
        return mContext;
    }

    @Override
    public void onClick(View v) {
        // back_tv is the only view given this listener, so no other branch is needed.
        if (v.getId() == R.id.back_tv) {
            ButtonAudioManager.getInstance().play();
            cancel();
            if (mButtonClick != null) {
                mButtonClick.onCancelClick();
            }
        }
    }

    /**
     * This interface has a single callback because the guide offers only one way out.
     */
    public interface OnButtonClick {
        void onCancelClick();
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

        public GuideDialog build() {
            return new GuideDialog(this);
        }
    }
}
