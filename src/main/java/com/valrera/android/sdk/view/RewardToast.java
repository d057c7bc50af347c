/*
 * Shows short, centred custom toasts on the main activity's UI thread. One toast shows the amount
 * just earned. The other gives either a fixed full-screen video text or, for reward videos, how
 * much more cash is needed to reach the control amount. Both do nothing when no main activity is
 * available and catch every error inside the UI task, so a failure only loses the toast.
 * Reward-video toasts are counted in DataCenter and stop after five.
 */
package com.valrera.android.sdk.view;

import android.app.Activity;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.utils.IDT;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.utils.Utils;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

public class RewardToast {
    /**
     * money goes through Utils.formatNumber and is shown after a plus sign and the amount_unit
     * string.
     */
    public static void showRewardToast(final String money) {
        if (AdVideoHelper.mainActivity == null || AdVideoHelper.mainActivity.get() == null) {
            return;
        }
        final Activity mainActivity = AdVideoHelper.mainActivity.get();
        // The runnable may run after this method has returned.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    View viewRewardToast = LayoutInflater.from(mainActivity).inflate(R.layout.ppl_layout_toast_rewardtip, null);
                    TextView rewardTip = viewRewardToast.findViewById(R.id.rewardTip);
                    rewardTip.setText("+" + mainActivity.getString(R.string.amount_unit) + " " + Utils.formatNumber(money));
                    // The toast is built on XSBusi.context; the activity only supplies the UI
                    // thread and the inflater.
                    Toast toast = new Toast(XSBusi.context);
                    SafeToast.hook(toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setView(viewRewardToast);
                    toast.show();
                } catch (Throwable e) {

                }
            }
        });
    }

    /**
     * isFullVideo picks a fixed string; otherwise the text is built from the current cash and the
     * control amount, with a template chosen by country code.
     */
    public static void showADToast(final boolean isFullVideo) {
        if (AdVideoHelper.mainActivity == null || AdVideoHelper.mainActivity.get() == null) {
            return;
        }
        final Activity mainActivity = AdVideoHelper.mainActivity.get();
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isFullVideo) {
                        // The count starts at 1 and is stored before showing: reads 1 through 5
                        // show the toast and store 2 through 6, and from the sixth call on nothing
                        // is shown. The count rises even when later steps fail. Full-video toasts
                        // are not counted.
                        int showRewardVideoTimes = DataCenter.getInt("showRewardVideoTimes", 1);
                        if (showRewardVideoTimes > 5) {
                            return;
                        }
                        DataCenter.putInt("showRewardVideoTimes", showRewardVideoTimes + 1);
                    }
                    View viewRewardToast = LayoutInflater.from(mainActivity).inflate(R.layout.ppl_layout_toast_ad_rewardtip, null);
                    TextView rewardTip = viewRewardToast.findViewById(R.id.rewardTip);
                    if (isFullVideo) {
                        rewardTip.setText(mainActivity.getText(R.string.reward_toast_fullvideo_content));
                    } else {
                        // Each country code below selects its own message and currency text. The
                        // remaining amount is getControlAmount minus the parsed cash, so control
                        // 100 and cash "30" give 70. Codes 10 and 2 parse cash as a float and the
                        // rest as an integer, so a decimal cash string in those branches throws
                        // and ends in the catch.
                        String cashAmount = XSBusiSdk.getCashAmount();
                        String country = IDT.getCountry();
                        if ("10".equals(country)) {
                            rewardTip.setText(Html.fromHtml("Get another <font color='#FFFC00'>£ " + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount() - Float.parseFloat(cashAmount))) + "</font> to withdraw <br/><font color='#FFFC00'>£ " + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount())) + "</font>"));
                        } else if ("24".equals(country)) {
                            rewardTip.setText(Html.fromHtml("さらに <font color='#FFFC00'>" + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount() - Integer.parseInt(cashAmount))) + "円</font> もらえると <br/><font color='#FFFC00'>" + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount())) + " 円</font>"));
                        } else if ("22".equals(country)) {
                            rewardTip.setText(Html.fromHtml("Получить еще <font color='#FFFC00'>" + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount() - Integer.parseInt(cashAmount))) + " ₽</font> на вывод <br/><font color='#FFFC00'>" + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount())) + " ₽</font>"));
                        } else if ("13".equals(country)) {
                            // This template and the one for code 17 put the full amount first and
                            // the remaining amount second.
                            rewardTip.setText(Html.fromHtml("<font color='#FFFC00'>₹ " + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount())) + "</font> निकालने के लिए <font color='#FFFC00'>₹ <br/>" + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount() - Integer.parseInt(cashAmount))) + "</font> और प्राप्त करें "));
                        } else if ("2".equals(country)) {
                            rewardTip.setText(Html.fromHtml("Com mais <font color='#FFFC00'>R$ " + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount() - Float.parseFloat(cashAmount))) + "</font> , você pode sacar <br/><font color='#FFFC00'>R$ " + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount())) + "</font>"));
                        } else if ("11".equals(country)) {
                            rewardTip.setText(Html.fromHtml("Get another <font color='#FFFC00'>R. " + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount() - Integer.parseInt(cashAmount))) + "</font> to withdraw <br/><font color='#FFFC00'>R. " + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount())) + "</font>"));
                        } else if ("12".equals(country)) {
                            rewardTip.setText(Html.fromHtml("Get another <font color='#FFFC00'>₦ " + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount() - Integer.parseInt(cashAmount))) + "</font> to withdraw <br/><font color='#FFFC00'>₦ " + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount())) + "</font>"));
                        } else if ("17".equals(country)) {
                            rewardTip.setText(Html.fromHtml("<font color='#FFFC00'>〒 " + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount())) + "</font> алу үшін тағы <br/><font color='#FFFC00'>〒 " + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount() - Integer.parseInt(cashAmount))) + "</font>аласыз"));
                        } else if ("16".equals(country)) {
                            rewardTip.setText(Html.fromHtml("Lấy thêm <font color='#FFFC00'>₫ " + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount() - Integer.parseInt(cashAmount))) + "</font> rút <br/><font color='#FFFC00'>₫ " + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount())) + "</font>"));
                        } else if ("19".equals(country)) {
                            rewardTip.setText(Html.fromHtml("Tome otros <font color='#FFFC00'>ARS$ " + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount() - Integer.parseInt(cashAmount))) + "</font> para retirar <br/><font color='#FFFC00'>ARS$ " + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount())) + "</font>"));
                        } else {
                            rewardTip.setText(Html.fromHtml("Dapatkan <font color='#FFFC00'>Rp " + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount() - Integer.parseInt(cashAmount))) + "</font> lagi, Anda bisa mendapatkan <br/><font color='#FFFC00'>Rp " + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount())) + "</font>"));
                        }
                    }
                    // Same toast setup as in showRewardToast.
                    Toast toast = new Toast(XSBusi.context);
                    SafeToast.hook(toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setView(viewRewardToast);
                    toast.show();
                } catch (Throwable e) {
                    // Any error, a cash parse failure included, is reported under this tag and no
                    // toast is shown.
                    XSSDKDebug.onError("REWARDTOAST_ERROR");
                }
            }
        });
    }
}
