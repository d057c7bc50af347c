/*
 * Runs a two-choice quiz screen. It loads a question list from a country-specific JSON asset,
 * shows one question at a time, stores progress counters in DataCenter, and advances through
 * next() and refreshData(). isOpen is read once when the view is created and picks one of two
 * modes. Open mode adds score, lucky draws, red-packet rewards, a cash label and rewarded ads;
 * plain mode uses separate "...White" counters and moves straight on. In open mode a right answer
 * flows through confirmA/confirmB, requestRpConfig, syntheticCheck, getRp and then next(); a wrong
 * answer goes to showErrorDialog. The flags mHasDialog, isGetting and inHome decide when audio may
 * play.
 */
package com.valrera.android.quit;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.magiclab.quiz.R;
import com.valrera.android.quit.bar.StripeProgressBar;
import com.valrera.android.quit.custom.RunTextView;
import com.valrera.android.quit.manager.AnswerAudioManager;
import com.valrera.android.quit.manager.ButtonAudioManager;
import com.valrera.android.quit.view.ArriveDialog;
import com.valrera.android.quit.view.ErrorDialog;
import com.valrera.android.quit.view.GuideDialog;
import com.valrera.android.quit.view.LuckyDialog;
import com.valrera.android.quit.view.LuckyRewardDialog;
import com.valrera.android.quit.view.SettingDialog;
import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.loading.AVLoadingIndicatorView;
import com.valrera.android.sdk.mediation.MediationManger;
import com.valrera.android.sdk.utils.IDT;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.view.RewardToast;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.callback.LuckyDrawRewardCallBack;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.LuckDrawResult;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;
import com.valrera.android.xsbusi.service.WithdrawServiceV5;
import com.valrera.android.xsbusi.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class HomeFragment extends Fragment {
    private TextView continue_tv;
    private TextView current_number_tv;
    private TextView total_right_tv;
    private TextView answer_tv;
    private TextView choose_a_tv;
    private TextView choose_b_tv;
    /**
     * Text of the right choice for the shown question. A click compares the button's displayed
     * text with it, so the two choices of a question must differ in text.
     */
    private String currentResult = "";
    private Animation handAnimation;
    private ImageView hand_iv;
    /**
     * Question list filled once by getAllInfo and indexed by refreshData, both in file order and
     * at random.
     */
    private List<InfoBean> datas;
    /**
     * Index into datas of the question on screen. Every audio replay uses currentPos + 1, because
     * question audio is numbered from 1.
     */
    private int currentPos;
    /**
     * Created when the fragment is constructed and used for the delayed UI steps in next,
     * refreshData and getRp.
     */
    Handler handler = new Handler();
    private TextView bubble_tv;
    private TextView lucky_count_tv;
    private StripeProgressBar stripe_progress_bar;
    private TextView lucky_info_tv;
    private ImageView lucky_iv;
    /**
     * Decides both which widgets are found and shown and which DataCenter keys the counters use.
     * In plain mode top_ll, money_tv, bubble_tv and the lucky views stay null, so open-only
     * methods check isOpen first.
     */
    private boolean isOpen = false;
    private IOnMessageClick messageClick;
    private LinearLayout top_ll;
    private MediaPlayer mBackgroundPlayer = null;
    private MediaPlayer mRightPlayer = null;
    private MediaPlayer mErrorPlayer = null;
    private MediaPlayer mRedPackagePlayer = null;
    /**
     * True while one of this screen's dialogs is open; resume then leaves question audio off.
     */
    private boolean mHasDialog = false;
    /**
     * Mirrors the persisted "showGuide" flag. While it is 0 in open mode, refreshData plays no
     * question audio.
     */
    private int showGuide = 0;
    /**
     * True from the start of getRp until its reward sequence ends; answer clicks and resume's
     * question audio are ignored meanwhile.
     */
    boolean isGetting = false;
    RunTextView money_tv;
    LottieAnimationView lottie_view;
    ImageView money_iv;
    /**
     * Set by enter() and cleared by leave(); when false, resume starts no audio and refreshData
     * plays no question audio.
     */
    private boolean inHome = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.activity_main, container, false);
        // Read before any view lookup because it decides which views exist to be looked up.
        isOpen = XSBusiSdk.isBusiOpen();
        setting = inflate.findViewById(R.id.setting);
        if (isOpen) {
            top_ll = inflate.findViewById(R.id.top_ll);
            top_ll.setVisibility(View.VISIBLE);
            inflate.findViewById(R.id.lucky_ll).setVisibility(View.VISIBLE);
            money_tv = inflate.findViewById(R.id.money_tv);
            bubble_tv = inflate.findViewById(R.id.bubble_tv);
            // The label is the currency-unit string followed by the cash amount as formatted by
            // Utils.formatNumber.
            money_tv.setText(getString(R.string.amount_unit) + Utils.formatNumber(XSBusiSdk.getCashAmount()));
            Animation translate = AnimationUtils.loadAnimation(getActivity(), R.anim.bubble_translate);
            bubble_tv.startAnimation(translate);
            lucky_count_tv = inflate.findViewById(R.id.lucky_count_tv);
            lucky_iv = inflate.findViewById(R.id.lucky_iv);
            lucky_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ButtonAudioManager.getInstance().play();
                    checkLucky();
                }
            });
            lucky_info_tv = inflate.findViewById(R.id.lucky_info_tv);
            stripe_progress_bar = inflate.findViewById(R.id.stripe_progress_bar);
            // Must run after lucky_count_tv, lucky_iv, lucky_info_tv and stripe_progress_bar are
            // found, since it writes to all four.
            refreshLuckyDate();
            lottie_view = inflate.findViewById(R.id.lottie_view);
            WindowManager windowManager = getActivity().getWindow().getWindowManager();
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
            // getRealMetrics reports the full display, system bars included. Above 1920 pixels of
            // height, the Lottie view is shifted up 25dp and given a 25dp bottom margin.
            if (metrics.heightPixels > 1920) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lottie_view.getLayoutParams();
                params.topMargin = -Utils.dip2px(getActivity(), 25);
                params.bottomMargin = Utils.dip2px(getActivity(), 25);
                lottie_view.setLayoutParams(params);
            }
            money_iv = inflate.findViewById(R.id.money_iv);
            withdraw_fl = inflate.findViewById(R.id.withdraw_fl);
            withdraw_fl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (messageClick != null) {
                        messageClick.openWithDraw();
                    }
                }
            });
            // The settings button is offered only in plain mode; open mode hides it.
            setting.setVisibility(View.GONE);
        } else {
            setting.setVisibility(View.VISIBLE);
            setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ButtonAudioManager.getInstance().play();
                    new SettingDialog.Builder(getActivity())
                            .setButtonClick(() -> {
                            }).build().show();
                }
            });
        }
        hand_iv = inflate.findViewById(R.id.hand_iv);
        continue_tv = inflate.findViewById(R.id.continue_tv);
        current_number_tv = inflate.findViewById(R.id.current_number_tv);
        total_right_tv = inflate.findViewById(R.id.total_right_tv);
        answer_tv = inflate.findViewById(R.id.answer_tv);
        choose_a_tv = inflate.findViewById(R.id.choose_a_tv);
        choose_b_tv = inflate.findViewById(R.id.choose_b_tv);
        choose_a_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick drops rapid repeat taps, and isGetting drops taps while a red-packet
                // reward is still running.
                if (Utils.isFastClick()) {
                    return;
                }
                if (isGetting) {
                    return;
                }
                confirmA(choose_a_tv.getText().toString().equals(currentResult));
            }
        });
        choose_b_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastClick()) {
                    return;
                }
                if (isGetting) {
                    return;
                }
                confirmB(choose_b_tv.getText().toString().equals(currentResult));
            }
        });

        // The loading overlay comes from another library's R class. Making it clickable lets it
        // take touches, so buttons beneath it cannot be pressed while it shows.
        loadingView = inflate.findViewById(com.live.kwai.R.id.loading);
        loadingView.setClickable(true);
        iav = inflate.findViewById(R.id.avi);

        // getAllInfo must finish before refreshData, which indexes datas right away.
        getAllInfo();
        refreshData();

        // refreshData above ran while showGuide still held 0, so in open mode it played no audio
        // for the first question. That audio comes later from the guide's button or from resume.
        showGuide = DataCenter.getInt("showGuide", 0);
        if (showGuide == 0&&isOpen) {
            // The flag is stored before the dialog is shown, so the guide appears only once even
            // if it is never completed.
            DataCenter.putInt("showGuide", 1);
            GuideDialog dialog = new GuideDialog.Builder(getActivity())
                    .setButtonClick(() -> {
                        if (top_ll != null) {
                            top_ll.setVisibility(View.VISIBLE);
                        }
                        showHandAni();
                        mHasDialog = false;
                        showGuide = 1;
                        AnswerAudioManager.getInstance().play(currentPos + 1);
                    }).build();
            if (top_ll != null) {
                top_ll.setVisibility(View.INVISIBLE);
            }
            dialog.show();
            mHasDialog = true;
            // Question audio is paused while the guide covers the screen; mHasDialog also keeps
            // resume from starting it again.
            AnswerAudioManager.getInstance().pause();
        }
        return inflate;
    }


    /**
     * The player is created on first use and then reused. A tap while the sound is still playing
     * does not restart it, and the volume is set to half once playback has started.
     */
    private void playRight() {
        if (mRightPlayer == null) {
            mRightPlayer = MediaPlayer.create(getActivity(), R.raw.right);
        }
        if (!mRightPlayer.isPlaying()) {
            mRightPlayer.start();
            mRightPlayer.setVolume(0.5f, 0.5f);
        }
    }

    private void playError() {
        if (mErrorPlayer == null) {
            mErrorPlayer = MediaPlayer.create(getActivity(), R.raw.error);
        }
        if (!mErrorPlayer.isPlaying()) {
            mErrorPlayer.start();
            mErrorPlayer.setVolume(0.5f, 0.5f);
        }
    }

    /**
     * Same lazy, no-restart pattern as playRight, but at the player's default volume.
     */
    final void playRedPackage() {
        if (mRedPackagePlayer == null) {
            mRedPackagePlayer = MediaPlayer.create(getActivity(), R.raw.red_package);
        }
        if (!mRedPackagePlayer.isPlaying()) {
            mRedPackagePlayer.start();
        }
    }

    /**
     * The animation is reloaded on every call, and next() clears it and hides the hand again.
     */
    private void showHandAni() {
        hand_iv.setVisibility(View.VISIBLE);
        handAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.hand_translate);
        hand_iv.startAnimation(handAnimation);
    }

    private void refreshLuckyDate() {
        // Shows score over target in two colours; for example, score 7 and target 10 gives "7
        // /10".
        Spanned spanned = Html.fromHtml("<font color=#DE1A1A>" + XSBusiSdk.getScore() + "</font> <font color=#6B2508>/" + XSBusiSdk.getNextDrawScore() + "</font>");
        lucky_count_tv.setText(spanned);

        Spanned spannedStr;
        // Once the score reaches the target, a fixed string says the draw is ready. Otherwise the
        // remaining count is shown; for example, 10 - 7 gives 3.
        if (XSBusiSdk.getScore() >= XSBusiSdk.getNextDrawScore()) {
            spannedStr = Html.fromHtml(getString(R.string.luck_arrive_str));
        } else {
            // A few country codes pick a hard-coded message, and any code not listed gets the
            // final else message. Every branch embeds the same remaining count.
            String countryCode = IDT.getCountry();
            if ("2".equals(countryCode)) {
                spannedStr = Html.fromHtml("<font color=#6B2508>Responda a mais </font> <font color=#DE1A1A>" + (XSBusiSdk.getNextDrawScore() - XSBusiSdk.getScore()) + "</font><font color=#6B2508> perguntas para ganhar prêmios</font>");
            } else if ("13".equals(countryCode)) {
                spannedStr = Html.fromHtml("<font color=#6B2508>इनाम जीतने के लिए  </font> <font color=#DE1A1A>" + (XSBusiSdk.getNextDrawScore() - XSBusiSdk.getScore()) + "</font><font color=#6B2508> और सवालों के जवाब दें</font>");
            } else if ("22".equals(countryCode)) {
                spannedStr = Html.fromHtml("<font color=#6B2508>Ответьте еще на </font> <font color=#DE1A1A>" + (XSBusiSdk.getNextDrawScore() - XSBusiSdk.getScore()) + "</font><font color=#6B2508> вопросов, чтобы выиграть призы</font>");
            } else if ("24".equals(countryCode)) {
                spannedStr = Html.fromHtml("<font color=#6B2508>さらに </font> <font color=#DE1A1A>" + (XSBusiSdk.getNextDrawScore() - XSBusiSdk.getScore()) + "</font><font color=#6B2508> の質問に答えて賞品を獲得</font>");
            } else if ("10".equals(countryCode)) {
                spannedStr = Html.fromHtml("<font color=#6B2508>Answer </font> <font color=#DE1A1A>" + (XSBusiSdk.getNextDrawScore() - XSBusiSdk.getScore()) + "</font><font color=#6B2508> more questions to win prizes</font>");
            } else if ("19".equals(countryCode)) {
                spannedStr = Html.fromHtml("<font color=#6B2508>Responda </font> <font color=#DE1A1A>" + (XSBusiSdk.getNextDrawScore() - XSBusiSdk.getScore()) + "</font><font color=#6B2508> preguntas más para ganar un premio</font>");
            } else if ("16".equals(countryCode)) {
                spannedStr = Html.fromHtml("<font color=#6B2508>Trả lời thêm </font> <font color=#DE1A1A>" + (XSBusiSdk.getNextDrawScore() - XSBusiSdk.getScore()) + "</font><font color=#6B2508> câu hỏi để giành giải thưởng</font>");
            } else if ("17".equals(countryCode)) {
                spannedStr = Html.fromHtml("<font color=#6B2508>Жүлде ұтып алу үшін тағы </font> <font color=#DE1A1A>" + (XSBusiSdk.getNextDrawScore() - XSBusiSdk.getScore()) + "</font><font color=#6B2508> сұраққа жауап беріңіз</font>");
            } else if ("12".equals(countryCode)) {
                spannedStr = Html.fromHtml("<font color=#6B2508>Answer </font> <font color=#DE1A1A>" + (XSBusiSdk.getNextDrawScore() - XSBusiSdk.getScore()) + "</font><font color=#6B2508> more questions to win prize</font>");
            } else if ("11".equals(countryCode)) {
                spannedStr = Html.fromHtml("<font color=#6B2508>Answer </font> <font color=#DE1A1A>" + (XSBusiSdk.getNextDrawScore() - XSBusiSdk.getScore()) + "</font><font color=#6B2508> more questions to win prize</font>");
            } else {
                spannedStr = Html.fromHtml("<font color=#6B2508>Jawab benar </font> <font color=#DE1A1A>" + (XSBusiSdk.getNextDrawScore() - XSBusiSdk.getScore()) + "</font><font color=#6B2508> pertanyaan lagi untuk memenangkan hadiah</font>");
            }
        }
        lucky_info_tv.setText(spannedStr);
        // The bar is updated after one second, and the score and target are read again when that
        // delayed task runs.
        new Handler().postDelayed(() -> {
            stripe_progress_bar.setMax(XSBusiSdk.getNextDrawScore());
            stripe_progress_bar.setProgress(XSBusiSdk.getScore());
        }, 1000);
        // lucky_iv pulses while a draw is available, and the animation is cleared once the score
        // falls back below the target.
        if (XSBusiSdk.getScore() >= XSBusiSdk.getNextDrawScore()) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.button_scale);
            lucky_iv.startAnimation(animation);
        } else {
            lucky_iv.clearAnimation();
        }
    }


    /**
     * On a right answer, both the streak and the total counters go up under the keys for the
     * current mode, and then requestRpConfig continues. On a wrong answer both buttons are
     * disabled, and the other button is passed to showErrorDialog, which re-enables only that one
     * after a watched ad.
     */
    private void confirmA(boolean isRight) {
        choose_a_tv.setTextColor(getResources().getColor(R.color.common_white));
        AnswerAudioManager.getInstance().pause();
        if (isRight) {
            // The daily right-answer count on RedPacketServiceV3 goes up in both modes.
            ServiceManager.getService(RedPacketServiceV3.class).addCurrentDayRightCount();
            playRight();
            // For example, a streak of 2 in open mode turns "continue" into 3 and leaves
            // "continueWhite" unchanged.
            int currentContinueCount = DataCenter.getInt(isOpen ? "continue" : "continueWhite", 0);
            DataCenter.putInt(isOpen ? "continue" : "continueWhite", currentContinueCount + 1);
            int totalRightCount = DataCenter.getInt(isOpen ? "totalRight" : "totalRightWhite", 0);
            DataCenter.putInt(isOpen ? "totalRight" : "totalRightWhite", totalRightCount + 1);
            choose_a_tv.setBackgroundResource(R.mipmap.home_button_right_bg);
            requestRpConfig();
        } else {
            playError();
            choose_a_tv.setBackgroundResource(R.mipmap.home_button_error_bg);
            choose_a_tv.setEnabled(false);
            choose_b_tv.setEnabled(false);
            showErrorDialog(choose_b_tv);
        }
    }

    /**
     * Mirror of confirmA with the roles of the two buttons swapped: here a wrong B leaves A as the
     * button to retry.
     */
    private void confirmB(boolean isRight) {
        choose_b_tv.setTextColor(getResources().getColor(R.color.common_white));
        AnswerAudioManager.getInstance().pause();
        if (isRight) {
            ServiceManager.getService(RedPacketServiceV3.class).addCurrentDayRightCount();
            playRight();
            int currentContinueCount = DataCenter.getInt(isOpen ? "continue" : "continueWhite", 0);
            DataCenter.putInt(isOpen ? "continue" : "continueWhite", currentContinueCount + 1);
            int currentTotalRightCount = DataCenter.getInt(isOpen ? "totalRight" : "totalRightWhite", 0);
            DataCenter.putInt(isOpen ? "totalRight" : "totalRightWhite", currentTotalRightCount + 1);
            choose_b_tv.setBackgroundResource(R.mipmap.home_button_right_bg);
            requestRpConfig();

        } else {
            playError();
            choose_b_tv.setBackgroundResource(R.mipmap.home_button_error_bg);
            choose_b_tv.setEnabled(false);
            choose_a_tv.setEnabled(false);
            showErrorDialog(choose_a_tv);
        }
    }

    /**
     * In open mode a dialog offers two outcomes. Cancel resets the "continue" streak and moves to
     * the next question; the video option hands textView to showReward. In plain mode the
     * "continueWhite" streak is reset and next() runs at once.
     */
    private void showErrorDialog(TextView textView) {
        if (isOpen) {
            ErrorDialog errorDialog = new ErrorDialog.Builder(getActivity())
                    .setButtonClick(new ErrorDialog.OnButtonClick() {
                        @Override
                        public void onCancelClick() {
                            DataCenter.putInt("continue", 0);
                            if (top_ll != null) {
                                top_ll.setVisibility(View.VISIBLE);
                            }
                            next();
                            mHasDialog = false;
                        }

                        @Override
                        public void onVideoClick() {
                            showReward(textView);
                            mHasDialog = false;
                        }
                    }).build();
            errorDialog.show();
            mHasDialog = true;
            if (top_ll != null) {
                top_ll.setVisibility(View.INVISIBLE);
            }

        } else {
            DataCenter.putInt("continueWhite", 0);
            next();
        }

    }

    /**
     * Reached only from the open-mode error dialog. textView is the button not yet tried; it is
     * re-enabled only if the ad plays to the end.
     */
    private void showReward(TextView textView) {
        showLoading();
        AdData adData = new AdData();
        adData.setSource("6000");


        double cpm_full = MediationManger.getFullInstance().getEcpm();
        double cpm_reward = MediationManger.getReward1Instance().getEcpm();

        double cpm_full2 = MediationManger.getFull2Instance().getEcpm();
        double cpm_reward2 = MediationManger.getReward2Instance().getEcpm();


        double cpm_full3 = MediationManger.getFull3Instance().getEcpm();
        double cpm_reward3 = MediationManger.getReward3Instance().getEcpm();

        // The six eCPMs come from three full/reward pairs. When values tie, the branch order below
        // decides; for example, reward 1.5 and full 1.5 picks "reward_video".
        double max1 = Math.max(cpm_reward, cpm_full);
        double max2 = Math.max(cpm_reward2, cpm_full2);
        double max3 = Math.max(cpm_reward3, cpm_full3);
        double maxCpm = Math.max(Math.max(max1, max2), max3);
        // Show the ad slot with the highest eCPM
        if (maxCpm == cpm_reward) {
            adData.setType("reward_video");
        } else if (maxCpm == cpm_full) {
            adData.setType("full_video");
        } else if (maxCpm == cpm_full2) {
            adData.setType("full_video2");
        } else if (maxCpm == cpm_reward2) {
            adData.setType("reward_video2");
        } else if (maxCpm == cpm_full3) {
            adData.setType("full_video3");
        } else if (maxCpm == cpm_reward3) {
            adData.setType("reward_video3");
        }
        // Marked as a retry video, not a red-packet ad.
        adData.setRedPacket(false);

        XSAdSdk.showAd(adData, new XSAdSdk.VideoRewardCallback() {
            @Override
            public void onAdPlay() {
                hideLoading();
            }

            // The question stays the same and the streak is kept. Only the untried button comes
            // back on, so the player can pick the remaining choice.
            @Override
            public void onAdOver() {
                hideLoading();
                if (top_ll != null) {
                    top_ll.setVisibility(View.VISIBLE);
                }
                textView.setEnabled(true);
                AnswerAudioManager.getInstance().play(currentPos + 1);
            }

            // On an ad error or cooldown, the streak is reset and the quiz moves on, just like
            // cancelling the error dialog.
            @Override
            public void onAdError() {
                hideLoading();
                DataCenter.putInt("continue", 0);
                if (top_ll != null) {
                    top_ll.setVisibility(View.VISIBLE);
                }
                next();
            }

            @Override
            public void onAdCD() {
                hideLoading();
                DataCenter.putInt("continue", 0);
                if (top_ll != null) {
                    top_ll.setVisibility(View.VISIBLE);
                }
                next();
            }
        });
        // Sends the maximum of each pair and the chosen type as a BIDDING_RESULT event. This runs
        // right after showAd is called, not after any ad callback.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ad_cpm_max", String.valueOf(max1));
            jsonObject.put("ad_cpm_kwai", String.valueOf(max2));
            jsonObject.put("ad_cpm_bigo", String.valueOf(max3));
            jsonObject.put("ad_type", adData.getType());
            UnityNative.OnEventString("BIDDING_RESULT", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestRpConfig() {
        if (isOpen)
        {
            // In open mode a right answer adds one score point and then checks for a red packet.
            // Moving on to the next question happens later, inside getRp after the reward
            // finishes, or in syntheticCheck when no red packet comes.
            XSBusiSdk.onScore(1);
            refreshLuckyDate();
            syntheticCheck();
        }else {
            // Plain mode has no score or rewards, so it goes straight to the next question.
            next();
        }

    }

    /**
     * Sets isGetting, requests the reward for config_id, and handles the result on the UI thread.
     * hideLoading here closes the overlay opened by syntheticCheck. A positive value shows a toast
     * and, two seconds later, runs the cash animation before clearing isGetting and calling
     * next().
     */
    private void getRp(String config_id) {
        isGetting = true;
        XSBusiSdk.getRedPacketReward(config_id, false, result -> getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();

                if (result.getValue() > 0) {
                    RewardToast.showRewardToast(String.valueOf(result.getValue()));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // The label counts up from the cash before the reward to the cash
                            // after it. For example, a cash amount of "5.5" and a reward of 0.3
                            // animate from 5.2 to 5.5.
                            money_tv.setMoney(Float.parseFloat(XSBusiSdk.getCashAmount()) - result.getValue(), Float.parseFloat(XSBusiSdk.getCashAmount()));
                            playRedPackage();
                            if (lottie_view != null) {
                                // The image folder name carries the country code, so each country
                                // needs its own asset folder.
                                lottie_view.setImageAssetsFolder("images_cash_reward" + IDT.getCountry() + "/");
                                lottie_view.setAnimation("data_cash_reward.json");
                                lottie_view.playAnimation();
                            }
                            Animation translate = AnimationUtils.loadAnimation(getActivity(), R.anim.money_scale);
                            money_iv.startAnimation(translate);
                            isGetting = false;
                            next();
                        }
                    }, 2000);
                } else {
                    // A zero or negative reward skips the animation and moves on at once.
                    isGetting = false;
                    next();
                }


            }
        }));
    }

    /**
     * Works only in open mode and only once the score has reached the target. A draw result whose
     * code is not "0" shows its message as a toast. A "0" result opens the spinning dialog and
     * then the reward dialog, and onLuckySlots is called right away. A null result only hides the
     * loading view.
     */
    private void checkLucky() {
        if (!isOpen) {
            return;
        }
        if (XSBusiSdk.getScore() >= XSBusiSdk.getNextDrawScore()) {
            showLoading();
            XSBusiSdk.luckDraw(0L, new LuckyDrawRewardCallBack() {
                @Override
                public void luckyDrawRewardCallBack(LuckDrawResult luckDrawResult) {
                    hideLoading();
                    if (luckDrawResult != null) {
                        if (!"0".equals(luckDrawResult.code)) {
                            Toast.makeText(getActivity(), luckDrawResult.msg, Toast.LENGTH_LONG).show();
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LuckyDialog luckyDialog = new LuckyDialog.Builder(getActivity())
                                            .setCallback(new LuckyDialog.CallBack() {
                                                @Override
                                                public void onFinish() {
                                                    showLuckyRewardDialog(luckDrawResult);
                                                }
                                            })
                                            .build();
                                    luckyDialog.show();
                                }
                            });
                            XSBusiSdk.onLuckySlots();
                        }
                    }
                }
            });
        } else {
            // The remaining count goes into the string; for example, score 7 and target 10 give
            // "3".
            String string = getString(R.string.luck_unarrive_str, String.valueOf(XSBusiSdk.getNextDrawScore() - XSBusiSdk.getScore()));
            Toast.makeText(getActivity(), string, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The button runs the cash count-up from cash minus rewardValue up to the current cash. It
     * then refreshes the lucky display and the bubble, and restarts audio for the current
     * question.
     */
    private void showLuckyRewardDialog(LuckDrawResult luckDrawResult) {
        if (!isOpen) {
            return;
        }
        LuckyRewardDialog luckyRewardDialog = new LuckyRewardDialog.Builder(getActivity())
                .setMoney(String.valueOf(luckDrawResult.rewardValue))
                .setButtonClick(() -> {
                    money_tv.setMoney(Float.parseFloat(XSBusiSdk.getCashAmount()) - Float.parseFloat(luckDrawResult.rewardValue), Float.parseFloat(XSBusiSdk.getCashAmount()));
                    if (lottie_view != null) {
                        lottie_view.setImageAssetsFolder("images_cash_reward" + IDT.getCountry() + "/");
                        lottie_view.setAnimation("data_cash_reward.json");
                        lottie_view.playAnimation();
                    }
                    Animation translate = AnimationUtils.loadAnimation(getActivity(), R.anim.money_scale);
                    money_iv.startAnimation(translate);
                    playRedPackage();
                    refreshLuckyDate();
                    mHasDialog = false;
                    AnswerAudioManager.getInstance().play(currentPos + 1);
                    refreshBubble();
                }).build();
        luckyRewardDialog.show();
        mHasDialog = true;
        AnswerAudioManager.getInstance().pause();
    }

    /**
     * XSBusiSdk.syntheticCheck returns a count right away and may also report a result through the
     * callback. A callback with code "0" and a non-empty config id leads to getRp, which hides the
     * loading view and calls next() itself; any other result hides it and moves on.
     */
    private void syntheticCheck() {
        if (!isOpen) {
            return;
        }
        showLoading();
        int left = XSBusiSdk.syntheticCheck(syntheticCheckResult -> {
            if (syntheticCheckResult != null && "0".equals(syntheticCheckResult.code) && !TextUtils.isEmpty(syntheticCheckResult.config.configId)) {
                getRp(syntheticCheckResult.config.configId);
                ServiceManager.getService(WithdrawServiceV5.class).checkLogin();
            } else {
                hideLoading();
                next();
            }
        });
        // Still counting down: no red packet this time, so move on.
        if (left > 0) {
            hideLoading();
            next();
        }
    }

    /**
     * Re-enables both buttons and increments the stored question counter before anything else, so
     * refreshData reads the new value. The buttons slide out after 100 ms and the next question is
     * drawn after 500 ms. For example, a counter of 4 becomes 5, and refreshData then shows
     * question number 6.
     */
    final void next() {
        choose_a_tv.setEnabled(true);
        choose_b_tv.setEnabled(true);
        int currentAnswer = DataCenter.getInt(isOpen ? "currentAnswer" : "currentAnswerWhite", 0);
        DataCenter.putInt(isOpen ? "currentAnswer" : "currentAnswerWhite", currentAnswer + 1);
        hand_iv.clearAnimation();
        hand_iv.setVisibility(View.GONE);
        handler.postDelayed(() -> {
            Animation translatea = AnimationUtils.loadAnimation(getActivity(), R.anim.button_a_translate_out);
            Animation translateb = AnimationUtils.loadAnimation(getActivity(), R.anim.button_b_translate_out);
            choose_a_tv.startAnimation(translatea);
            choose_b_tv.startAnimation(translateb);
        }, 100);
        handler.postDelayed(() -> refreshData(), 500);

    }

    /**
     * Shows the streak as "x" plus a number, the question number as counter + 1, and the total
     * right count. It also resets both buttons to their normal look before filling them.
     */
    private void refreshData() {
        int currentAnswer = DataCenter.getInt(isOpen ? "currentAnswer" : "currentAnswerWhite", 0);
        int continueCount = DataCenter.getInt(isOpen ? "continue" : "continueWhite", 0);
        int totalRightCount = DataCenter.getInt(isOpen ? "totalRight" : "totalRightWhite", 0);
        // The hand hint appears after one second on the very first question, and only in plain
        // mode; open mode starts it from the guide dialog instead.
        if (currentAnswer == 0) {
            if (!isOpen) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showHandAni();
                    }
                }, 1000);
            }

        } else {
            hand_iv.setVisibility(View.GONE);
        }
        continue_tv.setText("x" + continueCount);
        current_number_tv.setText(String.valueOf(currentAnswer + 1));
        total_right_tv.setText(String.valueOf(totalRightCount));
        choose_a_tv.setTextColor(getResources().getColor(R.color.button_text_nomal));
        choose_b_tv.setTextColor(getResources().getColor(R.color.button_text_nomal));
        choose_a_tv.setBackgroundResource(R.mipmap.home_button_bg);
        choose_b_tv.setBackgroundResource(R.mipmap.home_button_bg);
        // A random 0 or 1 decides whether the choices are swapped; the first question always keeps
        // file order.
        int i = new Random().nextInt(2);
        // The first TOTAL_COUNT questions are shown in file order. After that a random entry from
        // the first TOTAL_COUNT is used, so datas must hold at least TOTAL_COUNT entries.
        if (currentAnswer < Contans.TOTAL_COUNT) {
            answer_tv.setText(datas.get(currentAnswer).que);
            currentResult = datas.get(currentAnswer).right;
            if (currentAnswer == 0) {
                choose_a_tv.setText(datas.get(currentAnswer).choose_A);
                choose_b_tv.setText(datas.get(currentAnswer).choose_B);
            } else {
                choose_a_tv.setText(i == 0 ? datas.get(currentAnswer).choose_A : datas.get(currentAnswer).choose_B);
                choose_b_tv.setText(i == 0 ? datas.get(currentAnswer).choose_B : datas.get(currentAnswer).choose_A);
            }
            // Question audio is indexed from 1, matching the question index plus 1. It plays only
            // while the home screen is active and, in open mode, once the guide has been completed.
            if ((showGuide != 0 || !isOpen) && inHome) {
                AnswerAudioManager.getInstance().setRadom(false);
                AnswerAudioManager.getInstance().play(currentAnswer + 1);
            }
            currentPos = currentAnswer;
        } else {
            // Past the ordered run, any of the first TOTAL_COUNT questions may come up again,
            // including the one just answered.
            int nextInt = new Random().nextInt(Contans.TOTAL_COUNT);
            answer_tv.setText(datas.get(nextInt).que);
            currentResult = datas.get(nextInt).right;
            choose_a_tv.setText(i == 0 ? datas.get(nextInt).choose_A : datas.get(nextInt).choose_B);
            choose_b_tv.setText(i == 0 ? datas.get(nextInt).choose_B : datas.get(nextInt).choose_A);
            if ((showGuide != 0 || !isOpen) && inHome) {
                AnswerAudioManager.getInstance().setRadom(true);
                AnswerAudioManager.getInstance().play(nextInt + 1);
            }
            currentPos = nextInt;
        }
        Animation translatea = AnimationUtils.loadAnimation(getActivity(), R.anim.button_a_translate_in);
        Animation translateb = AnimationUtils.loadAnimation(getActivity(), R.anim.button_b_translate_in);
        choose_a_tv.startAnimation(translatea);
        choose_b_tv.startAnimation(translateb);
        int arriveConfig = DataCenter.getInt("arrive", 0);
        // Shows once, when the total right count is exactly 5, the "arrive" flag is 0 and the
        // country code is "1". The flag is set even in plain mode, where showWithDrawDialog
        // returns at once.
        if (totalRightCount == 5 && arriveConfig == 0&&"1".equals(IDT.getCountry())) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AnswerAudioManager.getInstance().pause();
                    showWithDrawDialog();
                    DataCenter.putInt("arrive", 1);
                }
            }, 500);
        }
        refreshBubble();

    }

    /**
     * Only acts in open mode. When XSBusiSdk returns no text, the bubble's floating animation is
     * cleared and the bubble is hidden.
     */
    private void refreshBubble() {
        if (isOpen) {
            Spanned guideBubblesText = XSBusiSdk.getGuideBubblesText();
            if (guideBubblesText != null) {
                bubble_tv.setVisibility(View.VISIBLE);
                bubble_tv.setText(guideBubblesText);
            } else {
                bubble_tv.clearAnimation();
                bubble_tv.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Cancel restores the top bar and question audio. Withdraw restores the bar and asks the host
     * to open withdrawal, leaving question audio off.
     */
    private void showWithDrawDialog() {
        if (!isOpen) {
            return;
        }
        ArriveDialog arriveDialog = new ArriveDialog.Builder(getActivity())
                .setButtonClick(new ArriveDialog.OnButtonClick() {
                    @Override
                    public void onCancelClick() {
                        if (top_ll != null) {
                            top_ll.setVisibility(View.VISIBLE);
                        }
                        mHasDialog = false;
                        AnswerAudioManager.getInstance().play(currentPos + 1);
                    }

                    @Override
                    public void onWithDraw() {
                        if (top_ll != null) {
                            top_ll.setVisibility(View.VISIBLE);
                        }
                        mHasDialog = false;
                        if (messageClick != null) {
                            messageClick.openWithDraw();
                        }
                    }
                }).build();
        arriveDialog.show();
        mHasDialog = true;
        if (top_ll != null) {
            top_ll.setVisibility(View.INVISIBLE);
        }

    }


    /**
     * Reads the whole asset named after the country code line by line, with lines joined without
     * separators, which JSON tolerates. Gson then parses the text as a list of InfoBean. On
     * IOException the trace is printed and whatever text was read is parsed anyway.
     */
    public void getAllInfo() {
        StringBuilder stringBuilder = new StringBuilder();
        String fileName = "content_" + IDT.getCountry() + ".json";
        try {
            InputStream inputStream = getResources().getAssets().open(fileName);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            bufferedReader.close();
            inputStreamReader.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String jsonData = stringBuilder.toString();
        Gson gson = new Gson();
        datas = gson.fromJson(jsonData, new TypeToken<ArrayList<InfoBean>>() {
        }.getType());
    }

    /**
     * Implemented by the host; onAttach casts the context to it, so attaching to a context that
     * does not implement it throws ClassCastException.
     */
    public interface IOnMessageClick {
        void openWithDraw();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        messageClick = (IOnMessageClick) context;
    }

    @Override
    public void onResume() {
        resume();
        super.onResume();
    }

    @Override
    public void onPause() {
        pause();
        super.onPause();
    }

    /**
     * Does nothing while inHome is false. The looping background player is created once with the
     * application context and started at 0.3 volume if it is not already playing. Question audio
     * restarts for currentPos unless a dialog is open or a reward is pending.
     */
    public void resume() {
        if (inHome) {
            if (mBackgroundPlayer == null) {
                mBackgroundPlayer = MediaPlayer.create(ValreRaApplication.mApplication, R.raw.background);
                if (mBackgroundPlayer != null) {
                    mBackgroundPlayer.setLooping(true); // 设置循环播放
                }
            }
            if (mBackgroundPlayer != null) {
                if (!mBackgroundPlayer.isPlaying()) {
                    mBackgroundPlayer.start();
                    mBackgroundPlayer.setVolume(0.3f, 0.3f);
                }
            }
            if (!mHasDialog && !isGetting) {
                AnswerAudioManager.getInstance().play(currentPos + 1);
            }
        }
        super.onResume();
    }

    /**
     * Pauses both background and question audio whatever inHome is.
     */
    public void pause() {
        if (mBackgroundPlayer != null && mBackgroundPlayer.isPlaying()) {
            mBackgroundPlayer.pause();
        }
        AnswerAudioManager.getInstance().pause();
        super.onPause();
    }

    /**
     * inHome is set before resume() so that the audio checks pass. leave() clears it first, so
     * later resume calls stay silent until enter() runs again.
     */
    public void enter() {
        inHome = true;
        resume();
    }

    public void leave() {
        inHome = false;
        pause();
    }

    /**
     * Releases the four players and clears their references so they are not used after release. It
     * then shuts down the shared audio managers, stops the money count-up, and ends the process
     * with System.exit(0).
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBackgroundPlayer != null) {
            mBackgroundPlayer.release();
            mBackgroundPlayer = null;
        }
        if (mRightPlayer != null) {
            mRightPlayer.release();
            mRightPlayer = null;
        }
        if (mErrorPlayer != null) {
            mErrorPlayer.release();
            mErrorPlayer = null;
        }
        if (mRedPackagePlayer != null) {
            mRedPackagePlayer.release();
            mRedPackagePlayer = null;
        }
        ButtonAudioManager.getInstance().destory();
        AnswerAudioManager.getInstance().release();
        if (money_tv != null) {
            money_tv.cancle();
        }
        System.exit(0);

    }


    private AVLoadingIndicatorView iav;

    private View loadingView;
    private ImageView setting;
    private FrameLayout withdraw_fl;

    /**
     * Visibility is checked on the calling thread and the change is posted to the UI thread, so
     * calls made while the overlay is already visible do nothing.
     */
    public void showLoading() {
        if (loadingView.getVisibility() == View.GONE) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.VISIBLE);
                    iav.smoothToShow();
                }
            });
        }

    }

    /**
     * The indicator fades out first, and the overlay is set to GONE 100 ms later unless the
     * activity is finishing.
     */
    public void hideLoading() {
        if (loadingView.getVisibility() == View.VISIBLE) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iav.smoothToHide();
                    iav.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!getActivity().isFinishing()) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    }, 100);

                }
            });
        }

    }
}
