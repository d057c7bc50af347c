/*
 * Manages the withdraw configuration and the withdraw flow for the quiz SDK. The configuration is
 * fetched through the BaseService machinery from an endpoint picked by XSBusiSdk.getNrOpen(). The
 * static isExpired flag and getConfigDoing decide whether a fetch starts, and a pending
 * WithdrawConfigCallback is answered in onUpdateConfigSuccess or onUpdateConfigFailOver.
 * withdraw() checks the chosen item against the cached config and the GameDataService balance,
 * posts to "overs/withdraw", and hands each result to sendWithdrawResult, which either refreshes
 * the config with retries or finishes at once in onWithdrawComplete. withdrawDoing and
 * withdrawStartTime form a 90-second guard against overlapping withdrawals, and
 * getGuideBubblesText builds a country-specific hint from the same thresholds.
 */
package com.valrera.android.xsbusi.service;

import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.magiclab.quiz.R;
import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.utils.IDT;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.utils.UtilsHelper;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.bridge.android.WithdrawCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawConfigCallback;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.module.WithdrawBeanV3;
import com.valrera.android.xsbusi.module.WithdrawConfigV3;
import com.valrera.android.xsbusi.module.WithdrawItemV3;
import com.valrera.android.xsbusi.utils.Utils;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Typed on WithdrawConfigV3, so the inherited config field holds the parsed reward-explain
 * response whose data carries withdrawConfigs, dayCount and titleCountConfig.
 */
public class WithdrawServiceV5 extends BaseService<WithdrawConfigV3> {

    /**
     * Server response code compared in onPostRequestServerError; this code, like any other server
     * code there, ends in a config refresh before the callback runs.
     */
    private static final String RESPCODE_HASDRAW = "100008";
    private static final String RESPCODE_WAIT_WITHDRAW = "100025";

    /**
     * Result codes carried by WithdrawResult to the WithdrawCallback, so the caller can tell an
     * unknown item (1002), an exhausted item (1003), a low balance (1005) and a request failure
     * (1006) apart.
     */
    private static final int CODE_ITEM_ERROR = 1002;
    private static final int CODE_ITEM_HASDRAW_ERROR = 1003;
    private static final int CODE_ITEM_NOTENOUGH_ERROR = 1005;
    private static final int CODE_WITHDRAW_ERROR = 1006;
    private static final int CODE_WITHDRAW_TIMEOUT_ERROR = 1008;

    /**
     * The only code that marks a successful withdraw; its message is the server's response.msg.
     */
    private static final int CODE_WITHDRAW_SUCCESS = 0;

    /**
     * Static, so every instance shares it. It stays true until a config update succeeds, and while
     * it is true getGameConfig starts a fetch instead of answering from the cache;
     * getWithdrawConfig sets it back to true to force a fresh fetch.
     */
    public static volatile boolean isExpired = true;

    /**
     * The no-argument constructor binds this Handler to the Looper of the thread that creates the
     * service, so toasts and retry delays run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Set when withdraw() passes its guard and cleared only in onWithdrawComplete; together with
     * withdrawStartTime it blocks a second withdraw for 90 seconds.
     */
    private volatile boolean withdrawDoing;
    private volatile long withdrawStartTime;
    /**
     * Callback and item belong to the single withdraw in flight; onWithdrawComplete invokes the
     * callback at most once and then clears both.
     */
    private WithdrawCallback withdrawCallback;
    private WithdrawItemV3 withdrawItem;
    /**
     * Only one pending callback is kept, so a second getGameConfig call during a fetch replaces
     * the first caller's callback.
     */
    private WithdrawConfigCallback withdrawConfigCallback;
    /**
     * Keeps checkConfigUpdate from being started again while a fetch is already running; both
     * config outcomes clear it.
     */
    private volatile boolean getConfigDoing;

    /**
     * Login counter compared by checkLogin with titleCountConfig; each successful config update
     * resets it to the server's dayCount.
     */
    private int mDayCount = 0;
    // 首次满300 log
    private final String KEY_FIRST_300 = "first_300";
    private final String KEY_BALANCE_LOGIN_1 = "balance_login_1";
    private final String KEY_BALANCE_LOGIN_2 = "balance_login_2";
    private final String KEY_BALANCE_LOGIN_3 = "balance_login_2";
    private String KEY_USER_LEVEL = "USER_LEVEL";
    private String KEY_NEXT_LEVEL_COUNT = "NEXT_LEVEL_TITLE_COUNT" ;
    @Override
    protected String getRequestAction() {
        // The same endpoint is used for the regular update and for refreshWithdrawConfig after a
        // withdraw, so both read the same response shape.
        if(XSBusiSdk.getNrOpen()){
            return "osea/nr/rewardExplain/v1";
        }
        return "osea/xigua/rewardExplain/v1";
    }

    @Override
    public boolean isExpired() {
        return isExpired;
    }

    @Override
    protected void onUpdateConfigSuccess() {
        // The base handling runs first, so config is already populated when config.data is read
        // below.
        super.onUpdateConfigSuccess();
        isExpired = false;
        getConfigDoing = false;
        // The pending callback gets the fresh data and is then dropped, so a later update does not
        // call it a second time.
        if (withdrawConfigCallback != null) {
            withdrawConfigCallback.onWithdrawConfigGet(config.data);
            withdrawConfigCallback = null;
        }

        // Resets the login counter to the server's value, so checkLogin counts from there towards
        // titleCountConfig.
        mDayCount = config.data.dayCount;
    }

    @Override
    protected void onUpdateConfigFailOver() {
        // After the final failure the waiting callback receives null, so callers of getGameConfig
        // must handle a null config.
        super.onUpdateConfigFailOver();
        getConfigDoing = false;
        if (withdrawConfigCallback != null) {
            withdrawConfigCallback.onWithdrawConfigGet(null);
            withdrawConfigCallback = null;
        }
    }

    @Override
    protected Map<String, Object> getRequestParams() {
        // The current amount string is sent with every config request, including the refreshes
        // made after a withdraw.
        Map<String, Object> params = new HashMap<>();
        params.put("amount", ServiceManager
                .getService(GameDataService.class)
                .getAmountString());
        return params;
    }

    public void getWithdrawConfig() {
        // Forcing expiry makes getGameConfig fetch; passing null also drops any callback still
        // waiting on an earlier fetch.
        isExpired = true;
        getGameConfig(null);
    }

    /**
     * When the config is expired, the callback is stored and a fetch starts unless one is already
     * running. Otherwise the cached data is delivered synchronously on the calling thread, so in
     * that path the callback must be non-null.
     */
    public void getGameConfig(WithdrawConfigCallback withdrawConfigCallback) {
        if (isExpired()) {
            this.withdrawConfigCallback = withdrawConfigCallback;
            if (!getConfigDoing) {
                getConfigDoing = true;
                checkConfigUpdate();
            }
        } else {

            // With a valid cache there is nothing in flight, so the flag is cleared and any stored
            // callback is dropped before answering.
            getConfigDoing = false;
            this.withdrawConfigCallback = null;

            withdrawConfigCallback.onWithdrawConfigGet(config.data);
        }
    }

    /**
     * Defaults to true and turns false only when the second entry (index 1) has daysLogin not
     * above totalDdays. For example, daysLogin 3 and totalDdays 5 give false. Any exception thrown
     * while reading the list is swallowed and leaves the default true.
     */
    public boolean isEnoughLoginDays() {
        boolean show = true;
        try {
            if (config != null && config.data != null && config.data.withdrawConfigs != null && config.data.withdrawConfigs.size() > 0) {
                if(config.data.withdrawConfigs.get(1).daysLogin <= config.data.withdrawConfigs.get(1).totalDdays){
                    show = false;
                }
            }
        }catch (Exception e){}
        return show;
    }

    /**
     * Returns the balance of the first entry whose type is not 1, parsed as an int. For example,
     * entries of type 1 and then type 2 with balance "300" give 300. A missing config, no such
     * entry, or a balance that is not an integer such as "3.5" (NumberFormatException, swallowed)
     * falls back to getControlLocal().
     */
    public int getControl() {
        try {
            if (config != null && config.data != null && config.data.withdrawConfigs != null && config.data.withdrawConfigs.size() > 0) {
                for (int i = 0; i < config.data.withdrawConfigs.size(); i++) {
                    if (config.data.withdrawConfigs.get(i).type != 1) {
                        return  Integer.parseInt(config.data.withdrawConfigs.get(i).balance);
                    }
                }
            }
        }catch (Exception e){}
        return getControlLocal();
    }

    public static int getControlLocal() {
        // The stored country string selects a fixed threshold; an empty or unlisted value reaches
        // the default 750000.
        String countryStr = DataCenter.getString("QUIZ_COUNTRY", "");
        if (!TextUtils.isEmpty(countryStr) && "2".equals(countryStr)) {//巴西
            return 300;
        }else if (!TextUtils.isEmpty(countryStr) && "10".equals(countryStr)) {//英国
            return 300;
        }else if (!TextUtils.isEmpty(countryStr) && "13".equals(countryStr)) {//印度
            return 3000;
        }else if (!TextUtils.isEmpty(countryStr) && "22".equals(countryStr)) {//俄罗斯
            return 3000;
        }else if (!TextUtils.isEmpty(countryStr) && "24".equals(countryStr)) {//日本
            return 6000;
        }else if (!TextUtils.isEmpty(countryStr) && "12".equals(countryStr)) {//尼日利亚
            return 20000;
        }else if (!TextUtils.isEmpty(countryStr) && "11".equals(countryStr)) {//南非
            return 600;
        }else if (!TextUtils.isEmpty(countryStr) && "19".equals(countryStr)) {//阿根廷
            return 10000;
        }else if (!TextUtils.isEmpty(countryStr) && "17".equals(countryStr)) {//哈萨克
            return 19200;
        }else if (!TextUtils.isEmpty(countryStr) && "16".equals(countryStr)) {//越南
            return 1020000;
        }
        return 750000;
    }
    /**
     * Picks one hint in priority order: the anti-mode message, then a remaining-answers hint while
     * totalRight is below 5 for country "1", then a remaining-cash hint while cash is below the
     * control amount, then a remaining-daily-answers hint. The country comes from
     * IDT.getCountry(), not from the value getControlLocal reads. Most cash branches parse the
     * cash string with Integer.parseInt, so a fractional string would throw NumberFormatException
     * from this method; branches "2" and "10" use Float.parseFloat and formatFloatStr instead.
     */
    public Spanned getGuideBubblesText() {
        int totalRight = DataCenter.getInt("totalRight", 0);
        int todayRight = ServiceManager.getService(RedPacketServiceV3.class).getCurrentDayRightCount();
        String countryStr = IDT.getCountry();

        if(ServiceManager.getService(RedPacketServiceV3.class).getAntiMode()) {
            // The activity's string is preferred while the weak reference still holds it;
            // otherwise the application context resolves the same resource.
            if (AdVideoHelper.mainActivity != null && AdVideoHelper.mainActivity.get() != null){//提示个人信息认证
                return Html.fromHtml(AdVideoHelper.mainActivity.get().getString(R.string.bubble_anti));
            }
            return Html.fromHtml(ValreRaApplication.mApplication.getString(R.string.bubble_anti));
        }else if(totalRight < 5 && "1".equals(countryStr)){
            // The count shown is 5 minus the total right answers, e.g. totalRight 2 gives "3".
            String tip = "<font color=#000000>Jawab</font> <font color=#DE1A1A>"
                    + (5 - totalRight)
                    + " pertanyaan dengan</font><br/>"
                    + "<font color=#000000>untuk menarik</font> "
                    + "</font><font color=#DE1A1A>"
                    + "Rp75"
                    + "</font>";
            return Html.fromHtml(tip);

        } else if (Float.parseFloat(XSBusiSdk.getCashAmount()) < XSBusiSdk.getControlAmount()) {
            if ("24".equals(countryStr)) {
                // The red figure is the shortfall and the second is the target, for example a
                // control amount of 300 and cash "120" show 180 and 300.
                String tip = "<font color=#000000>さらに</font>"
                        + " <font color=#DE1A1A>"
                        + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount() - Integer.parseInt(XSBusiSdk.getCashAmount())))
                        + "円"
                        + "</font><br/>"
                        + "<font color=#000000>稼ぐと</font> "
                        + "</font><font color=#DE1A1A>"
                        + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount()))
                        + "円"
                        + "</font><font color=#000000>もらえる</font>";
                return Html.fromHtml(tip);
            } else if ("2".equals(countryStr)) {
                // This branch subtracts in float arithmetic and formats with formatFloatStr, so a
                // fractional cash value such as 120.5 against 300 shows 179.5 without throwing.
                String tip = "<font color=#000000>Ganhe mais</font>"
                        + " <font color=#DE1A1A>"
                        + "R$"+Utils.formatNumber(Utils.formatFloatStr( XSBusiSdk.getControlAmount() -  Float.parseFloat(XSBusiSdk.getCashAmount())))
                        + "</font><br/>"
                        + "<font color=#000000>para chegar a </font> "
                        + "</font><font color=#DE1A1A>"
                        + "R$"
                        + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount()))
                        + "</font>";
                return Html.fromHtml(tip);
            } else if ("13".equals(countryStr)) {
                String tip = "<font color=#DE1A1A>"
                        + "₹"
                        + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount()))
                        + "</font><font color=#000000> पाने के लिए</font><br/>"
                        + "<font color=#DE1A1A>"
                        + "₹"
                        + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount() - Integer.parseInt(XSBusiSdk.getCashAmount())))
                        + "</font><font color=#000000>और कमाएँ</font>";
                return Html.fromHtml(tip);
            } else if ("22".equals(countryStr)) {
                String tip = "<font color=#000000>Заработайте еще</font>"
                        + " <font color=#DE1A1A>"
                        + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount() - Integer.parseInt(XSBusiSdk.getCashAmount())))
                        + "₽"
                        + "</font><br/>"
                        + "<font color=#000000>за</font> "
                        + "</font><font color=#DE1A1A>"
                        + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount()))
                        +" ₽"
                        + "</font>";
                return Html.fromHtml(tip);
            }
            else if ("10".equals(countryStr)) {
                String tip = "<font color=#000000>Earn another</font>"
                        + " <font color=#DE1A1A>"
                        + "£"+Utils.formatNumber(Utils.formatFloatStr( XSBusiSdk.getControlAmount() -  Float.parseFloat(XSBusiSdk.getCashAmount())))
                        + "</font><br/>"
                        + "<font color=#000000>for</font> "
                        + "</font><font color=#DE1A1A>"
                        + "£"
                        + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount()))
                        + "</font>";
                return Html.fromHtml(tip);
            }else if ("11".equals(countryStr)) {
                String tip = "<font color=#000000>Earn another</font>"
                        + " <font color=#DE1A1A>"
                        + "R."+Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount()- Integer.parseInt(XSBusiSdk.getCashAmount())))
                        + "</font><br/>"
                        + "<font color=#000000>for</font> "
                        + "</font><font color=#DE1A1A>"
                        + "R."
                        + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount()))
                        + "</font>";
                return Html.fromHtml(tip);
            }else if ("12".equals(countryStr)) {
                String tip = "<font color=#000000>Earn another</font>"
                        + " <font color=#DE1A1A>"
                        + "₦"+Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount() - Integer.parseInt(XSBusiSdk.getCashAmount())))
                        + "</font><br/>"
                        + "<font color=#000000>for</font> "
                        + "</font><font color=#DE1A1A>"
                        + "₦"
                        + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount()))
                        + "</font>";
                return Html.fromHtml(tip);
            }else if ("16".equals(countryStr)) {
                String tip = "<font color=#000000>Kiếm thêm</font>"
                        + " <font color=#DE1A1A>"
                        + "₫"+Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount() - Integer.parseInt(XSBusiSdk.getCashAmount())))
                        + "</font><br/>"
                        + "<font color=#000000>đến</font> "
                        + "</font><font color=#DE1A1A>"
                        + "₫"
                        + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount()))
                        + "</font>";
                return Html.fromHtml(tip);
            }else if ("17".equals(countryStr)) {
                String tip = "<font color=#000000>Тағы</font>"
                        + " <font color=#DE1A1A>"
                        + "〒"+Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount() - Integer.parseInt(XSBusiSdk.getCashAmount())))
                        + "</font><font color=#000000>-ден</font> <br/>"
                        + "</font><font color=#DE1A1A>"
                        + "〒"
                        + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount()))
                        + "</font>"
                        + "-ге дейін табыңыз";
                return Html.fromHtml(tip);
            }else if ("19".equals(countryStr)) {
                String tip = "<font color=#000000>Gana otros</font>"
                        + " <font color=#DE1A1A>"
                        + "ARS$"+Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount() - Integer.parseInt(XSBusiSdk.getCashAmount())))
                        + "</font><br/>"
                        + "<font color=#000000>a</font> "
                        + "</font><font color=#DE1A1A>"
                        + "ARS$"
                        + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount()))
                        + "</font>";
                return Html.fromHtml(tip);
            } else {
                // Any country code not matched above, including an empty one, uses this text with
                // the same shortfall-then-target layout.
                String tip = "<font color=#000000>Peroleh</font> "
                        + "<font color=#DE1A1A>"
                        + "Rp"
                        + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount() - Integer.parseInt(XSBusiSdk.getCashAmount())))
                        + ","
                        + "</font>"
                        + "<br/>"
                        + "<font color=#000000>lagi Bisa dapat</font>"
                        + " "
                        + "</font><font color=#DE1A1A>"
                        + "Rp"
                        + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount()))
                        + "</font>";
                return Html.fromHtml(tip);
            }
        }else if(!isEnoughLoginDays() && todayRight < 80){
            if ("24".equals(countryStr)) {
                String tip = "<font color=#000000>本日</font>"
                        + " <font color=#DE1A1A>"
                        + (80 - todayRight)
                        + "</font><font color=#000000>問正解で</font>"
                        + " "
                        + "</font><font color=#DE1A1A>"
                        + " "
                        + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount()))
                        + "円"
                        + "</font><font color=#000000>引き出せます</font>";
                return Html.fromHtml(tip);
            } else if ("2".equals(countryStr)) {
                String tip = "<font color=#000000>Responda</font> "
                        + "<font color=#DE1A1A>"
                        + (80 - todayRight)
                        + "</font>"
                        + "<font color=#000000> perguntas corretamente hoje e você pode sacar</font>"
                        + " "
                        + "</font><font color=#DE1A1A>"
                        + " "
                        + "R$"
                        + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount()))
                        + "</font>";
                return Html.fromHtml(tip);
            } else if ("13".equals(countryStr)) {
                String tip = "<font color=#000000>आज ही</font> "
                        + "<font color=#DE1A1A>"
                        + (80 - todayRight)
                        + "</font>"
                        + "<font color=#000000> प्रश्नों के सही उत्तर दें और आप</font>"
                        + " "
                        + "</font><font color=#DE1A1A>"
                        + " ₹"
                        + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount()))
                        + "</font>"
                        + "<font color=#000000>निकाल सकते हैं</font>";
                return Html.fromHtml(tip);
            } else if ("22".equals(countryStr)) {
                String tip = "<font color=#000000>Ответьте сегодня правильно на</font> "
                        + "<font color=#DE1A1A>"
                        + (80 - todayRight)
                        + "</font>"
                        + "<font color=#000000> вопросов и сможете вывести</font>"
                        + " "
                        + "</font><font color=#DE1A1A>"
                        + " "
                        + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount()))
                        + " ₽"
                        + "</font>";
                return Html.fromHtml(tip);
            }else if ("10".equals(countryStr)) {
                String tip = "<font color=#000000>Answer</font> "
                        + "<font color=#DE1A1A>"
                        + (80 - todayRight)
                        + "</font>"
                        + "<font color=#000000> questions correctly today and you can withdraw</font>"
                        + " "
                        + "</font><font color=#DE1A1A>"
                        + " "
                        + "£"
                        + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount()))
                        + "</font>";
                return Html.fromHtml(tip);
            }else if ("11".equals(countryStr)) {
                String tip = "<font color=#000000>Answer</font> "
                        + "<font color=#DE1A1A>"
                        + (80 - todayRight)
                        + "</font>"
                        + "<font color=#000000> questions correctly today and you can withdraw</font>"
                        + " "
                        + "</font><font color=#DE1A1A>"
                        + " "
                        + "R."
                        + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount()))
                        + "</font>";
                return Html.fromHtml(tip);
            }else if ("12".equals(countryStr)) {
                String tip = "<font color=#000000>Answer</font> "
                        + "<font color=#DE1A1A>"
                        + (80 - todayRight)
                        + "</font>"
                        + "<font color=#000000> questions correctly today and you can withdraw</font>"
                        + " "
                        + "</font><font color=#DE1A1A>"
                        + " "
                        + "₦"
                        + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount()))
                        + "</font>";
                return Html.fromHtml(tip);
            }else if ("16".equals(countryStr)) {
                String tip = "<font color=#000000>Trả lời đúng</font> "
                        + "<font color=#DE1A1A>"
                        + (80 - todayRight)
                        + "</font>"
                        + "<font color=#000000> câu hỏi hôm nay, bạn rút được</font>"
                        + " "
                        + "</font><font color=#DE1A1A>"
                        + " "
                        + "₫"
                        + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount()))
                        + "</font>"
                        + "tiền mặt";
                return Html.fromHtml(tip);
            }else if ("17".equals(countryStr)) {
                String tip = "<font color=#000000>Бүгін</font> "
                        + "<font color=#DE1A1A>"
                        + (80 - todayRight)
                        + "</font>"
                        + "<font color=#000000> сұраққа дұрыс жауап беріңіз, сіз</font>"
                        + " "
                        + "</font><font color=#DE1A1A>"
                        + " 〒"
                        + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount()))
                        + "</font>"
                        + " қолма-қол ақша ала аласыз";
                return Html.fromHtml(tip);
            }else if ("19".equals(countryStr)) {
                String tip = "<font color=#000000>Responda correctamente</font> "
                        + "<font color=#DE1A1A>"
                        + (80 - todayRight)
                        + "</font>"
                        + "<font color=#000000> preguntas hoy, puede retirar</font>"
                        + " "
                        + "</font><font color=#DE1A1A>"
                        + " "
                        + "ARS$"
                        + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount()))
                        + "</font>"
                        + "en efectivo";
                return Html.fromHtml(tip);
            }  else {
                String tip = "<font color=#000000>Hari ini jawab</font> "
                        + "<font color=#DE1A1A>"
                        + (80 - todayRight)
                        + "</font>"
                        + "<font color=#000000> pertanyaan dan anda bisa menarik</font>"
                        + " "
                        + "</font><font color=#DE1A1A>"
                        + " "
                        + "Rp"
                        + Utils.formatNumber(String.valueOf(XSBusiSdk.getControlAmount()))
                        + "</font>";
                return Html.fromHtml(tip);
            }
        }
        // Null when no condition applies, including once todayRight reaches 80, so callers must
        // handle a missing hint.
        return null;
    }


    /**
     * Does nothing until the config is loaded. The flag is written before the event is sent, so
     * the "Arrive" event with the success count, serialized by Gson, is sent at most once for the
     * stored data.
     */
    public void report300() {
        if (config == null || config.data == null) return;
        int status = DataCenter.getInt(KEY_FIRST_300, 0);
        if (status == 0) {
            DataCenter.putInt(KEY_FIRST_300, 1);
            Map<String, Object> map = new HashMap<>();
            map.put("redpackNum", XSBusiSdk.getSUCCCount());
            UnityNative.OnEvent("Arrive", new Gson().toJson(map));
        }
    }


    public boolean hasWithdrawPrice() {
        // Any missing piece of config counts as having no withdraw price.
        if (config == null || config.data == null || config.data.withdrawConfigs == null || config.data.withdrawConfigs.size() <= 0) {
            return false;
        }
        // Only the first entry is checked: a residue of 0 or below gives true, and any positive
        // residue gives false.
        if (config.data.withdrawConfigs.get(0).residue <= 0) return true;
        return false;
    }

    /**
     * 提币
     *
     * @param id       物品id
     * @param account  提币目标 (targetOrg)
     * @param rawMap   额外请求参数
     * @param callback 结果回调
     */
    public void withdraw(int id, String account,
                         Map<String, String> rawMap,
                         WithdrawCallback callback) {
        // A withdraw still in flight blocks new ones for 90 seconds measured on the monotonic
        // clock; the request is then only answered with a toast, and the callback passed in is not
        // called.
        if (withdrawDoing && (SystemClock.elapsedRealtime() - withdrawStartTime) < 90 * 1000) {
            // Posting through the Handler shows the toast on the Handler's thread even when
            // withdraw is called from another thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    SafeToast.show(XSBusi.context, ValreRaApplication.mApplication.getString(R.string.get_moneying), Toast.LENGTH_SHORT);
                }
            });
            return;
        }

        // Reaching this point with the flag still set means the earlier withdraw ran past 90
        // seconds without completing; it is logged and then overridden.
        if (withdrawDoing) XSSDKDebug.onError("ERROR_WITHDRAW_1008");

        withdrawDoing = true;


        withdrawStartTime = SystemClock.elapsedRealtime();

        // Replacing the callback here means a withdraw that was overridden never reaches its own
        // caller through onWithdrawComplete.
        withdrawCallback = callback;
        withdrawItem = null;
        // The lookup reads config.data without a null check and sits outside the try block, so
        // config must be loaded before withdraw is called.
        withdrawItem = getWithdrawItemById(id);


        if (withdrawItem == null) {
            // An unknown id is reported only after the config has been refreshed (refresh flag
            // true), so the caller receives an up-to-date item list.
            sendWithdrawResult(new WithdrawResult(CODE_ITEM_ERROR, ValreRaApplication.mApplication.getString(R.string.withdraw_error), true));
            XSSDKDebug.onError("ERROR_WITHDRAW_1002");
            return;
        }

        /**
         * type == 1 的提币任务有领取次数限制
         * residue : 剩余次数, 0 表示任务不可以领取
         * daysUp == 1 时提示明天再来
         */
        if (hasTimeLimit(withdrawItem)) {
            // An exhausted item is reported with refresh true, so residue and daysUp are reloaded
            // before the callback fires.
            if (withdrawItem.residue == 0) {
                if (withdrawItem.daysUp == 1) {
                    sendWithdrawResult(new WithdrawResult(CODE_ITEM_HASDRAW_ERROR, ValreRaApplication.mApplication.getString(R.string.come_tomorrow), true));
                    return;
                } else {
                    sendWithdrawResult(new WithdrawResult(CODE_ITEM_HASDRAW_ERROR, ValreRaApplication.mApplication.getString(R.string.has_got_reward), true));
                    return;
                }
            }
        }

        // The item's balance string is compared with the current game amount; for example, a
        // balance of "300" against an amount of 250 ends with 1005 and no refresh.
        double amount = Utils.getDoubleValue(withdrawItem.balance);

        if (amount > ServiceManager.getService(GameDataService.class).getAmount()) {
            sendWithdrawResult(new WithdrawResult(CODE_ITEM_NOTENOUGH_ERROR, ValreRaApplication.mApplication.getString(R.string.rest_not_enouth), false));
            return;
        }

        try {
            // The entries of rawMap are copied last, so a key such as "n" or "targetOrg" in rawMap
            // overrides the value set here. A null rawMap throws inside the try block and ends in
            // the generic withdraw error.
            Map<String, Object> params = new HashMap<>();
            params.put("n", id);
            params.put("mobileInfo", UnityNative.GetDeviceInfo());
            params.put("phoneId", UtilsHelper.getAndroidid(ValreRaApplication.mApplication));
            params.put("flag", UnityNative.GetRandomId());
            params.put("targetOrg",account);
            params.put("withdrawType",1);
            params.put("networkName", IDT.getChannelAttr());
            params.put("types", "101");
            Set<String> keys = rawMap.keySet();
            for (String key :keys){
                params.put(key,rawMap.get(key));
            }
            // Each handler method below leads to exactly one sendWithdrawResult, which is the only
            // path that clears withdrawDoing for this request.
            postRequest("overs/withdraw",
                    params,
                    new BaseService.RequestHandler<WithdrawBeanV3>() {

                        @Override
                        public void onPostRequestSuccess(String action, WithdrawBeanV3 response, String rawResponse) {
                            // A success also refreshes the config, so residues are current when
                            // the caller sees the result. A null msg is concatenated as the text
                            // "null".
                            sendWithdrawResult(new WithdrawResult(CODE_WITHDRAW_SUCCESS, "" + response.msg, true));
                        }

                        @Override
                        public void onPostRequestFail(String action, int errorCode, String errorMsg) {
                            // Network-level failures skip the refresh and reach the callback at
                            // once.
                            onWithdrawReuqestError("" + errorMsg, false);
                        }

                        @Override
                        public void onPostRequestServerError(String action, String respCode, String respMsg) {

                            // Each server response code, the two known ones included, reports its
                            // message with a config refresh first.
                            if (RESPCODE_HASDRAW.equals(respCode)) {
                                onWithdrawReuqestError("" + respMsg, true);
                            } else if (RESPCODE_WAIT_WITHDRAW.equals(respCode)) {
                                onWithdrawReuqestError("" + respMsg, true);
                            } else {
                                onWithdrawReuqestError("" + respMsg, true);
                            }
                        }
                    });
        } catch (Exception e) {
            // Any exception while building or sending the request, such as a null rawMap, ends the
            // withdraw without a refresh so the flag is released.
            onWithdrawReuqestError(ValreRaApplication.mApplication.getString(R.string.withdraw_error), false);
        }
    }

    /**
     * Clearing the flag and start time lets the next withdraw through. The callback is invoked at most
     * once and then dropped together with the item.
     */
    private void onWithdrawComplete(WithdrawResult result) {
        // Clearing the flags before the callback runs lets the callback start another withdraw
        // without hitting the guard.
        withdrawDoing = false;
        withdrawStartTime = 0;

        if (withdrawCallback != null) withdrawCallback.onWithdrawResult(result);
        withdrawCallback = null;
        withdrawItem = null;
    }


    private WithdrawItemV3 getWithdrawItemById(int id) {
        // Linear search returning the first entry with a matching id, or null when none matches.
        List<WithdrawItemV3> withdrawItems = config.data.withdrawConfigs;
        for (WithdrawItemV3 itemBean : withdrawItems) {
            if (itemBean.id == id) return itemBean;
        }
        return null;
    }


    private void sendWithdrawResult(WithdrawResult result) {
        // The refresh flag chooses between reloading the config before delivering the result and
        // delivering it immediately.
        if (result.refresh) {
            refreshWithdrawConfig(result, CONFIG_TRIES);
        } else {
            onWithdrawComplete(result);
        }
    }

    /**
     * retryCount is the total number of attempts. For example, 2 gives a first request, one
     * delayed retry with 1, and then completion, since 1 - 1 is not above 0. The result is
     * delivered in every branch, so withdrawDoing is always released.
     */
    private void refreshWithdrawConfig(final WithdrawResult withdrawResult, final int retryCount) {
        /**
         * 刷新提币配置, 失败时每2秒重试
         */
        postRequest(getRequestAction(),
                getRequestParams(),
                new BaseService.RequestHandler<WithdrawConfigV3>() {
                    @Override
                    public void onPostRequestSuccess(String action, WithdrawConfigV3 response, String rawResponse) {
                        // The config is replaced wholesale and restoreConfig runs before the
                        // callback, so the caller sees the new data. isExpired is not changed
                        // here.
                        config = response;
                        restoreConfig();
                        onWithdrawComplete(withdrawResult);
                    }

                    @Override
                    public void onPostRequestFail(String action, int errorCode, String errorMsg) {
                        if ((retryCount - 1) > 0) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    refreshWithdrawConfig(withdrawResult, retryCount - 1);
                                }
                            }, RETRY_DELAY_MS);
                        } else {
                            // When the attempts run out, the original result is still delivered,
                            // backed by the old config.
                            onWithdrawComplete(withdrawResult);
                            XSSDKDebug.onError("ERROR_WITHDRAW_REFRESH");
                        }
                    }


                    @Override
                    public void onPostRequestServerError(String action, String respCode, String respMsg) {
                        if ((retryCount - 1) > 0) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    refreshWithdrawConfig(withdrawResult, retryCount - 1);
                                }
                            }, RETRY_DELAY_MS);
                        } else {
                            onWithdrawComplete(withdrawResult);
                            XSSDKDebug.onError("ERROR_WITHDRAW_REFRESH_SV");
                        }
                    }
                });
    }


    /**
     * type == 1 的提币任务有领取次数限制
     */
    private boolean hasTimeLimit(WithdrawItemV3 item) {
        return item.type == 1;
    }


    /**
     * The error code is always 1006; needUpdate becomes the result's refresh flag and chooses
     * between a config reload and an immediate callback.
     */
    public void onWithdrawReuqestError(String errorMsg, boolean needUpdate) {
        sendWithdrawResult(new WithdrawResult(CODE_WITHDRAW_ERROR, errorMsg, needUpdate));
    }

    //每次登陆
    public void checkLogin() {
        // The counter is raised before titleCountConfig is parsed, so it still grows when the
        // config is missing or not numeric (the exception is printed). Because only exact equality
        // triggers an update, the update fires once per cycle until a successful update resets
        // mDayCount from dayCount.
        try {
            mDayCount +=1;
            if (mDayCount == Integer.parseInt(config.data.titleCountConfig)) {
                checkConfigUpdate();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
