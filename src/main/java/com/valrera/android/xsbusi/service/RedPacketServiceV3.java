/*
 * Turns merge actions in a quiz game into server-issued red-packet rewards. syntheticCheck counts
 * merges down from a rate taken from the combine rules and, at zero, calls getWinRewardConfig,
 * which reports the next gate question and caches the returned RedPacketRewardConfig by its
 * configId. A later handleRedPacketClick or getRedPacketReward(String) may show a video ad picked
 * by eCPM, then claims the reward through getRedPacketReward(config, ...), and the result reaches
 * the caller through sendRedPacketRewardCallback. The isGetConfig, reportingQuestion,
 * rewardConfigMap and rewardDoingSet fields keep overlapping requests apart. Counters such as the
 * success count, the remaining merges and the daily tallies persist in DataCenter.
 */
package com.valrera.android.xsbusi.service;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.magiclab.quiz.R;
import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.MediationManger;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.view.RewardToast;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.callback.RPConfigCallBack;
import com.valrera.android.xsbusi.callback.RPRewardCallBack;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.RedPacketRewardResult;
import com.valrera.android.xsbusi.module.AdRule;
import com.valrera.android.xsbusi.module.CombineRule;
import com.valrera.android.xsbusi.module.RedPacketConfigResult;
import com.valrera.android.xsbusi.module.RedPacketConfigV2;
import com.valrera.android.xsbusi.module.RedPacketGetResult;
import com.valrera.android.xsbusi.module.RedPacketRewardConfig;
import com.valrera.android.xsbusi.module.RedPacketValue;
import com.valrera.android.xsbusi.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The RedPacketConfigV2 config is loaded through BaseService from "base/tv/config/v4";
 * isConfigReady gates both the config request and the full-video decision on that config having
 * loaded data.
 */
public class RedPacketServiceV3 extends BaseService<RedPacketConfigV2> {


    /**
     * Starts true so the first config load is treated as stale; onUpdateConfigSuccess clears it,
     * and no code in this class sets it back to true.
     */
    private boolean expired = true;
    /**
     * Configs the server has issued and that wait to be claimed, keyed by configId. An entry is
     * removed only after a claim succeeds with a non-empty amount and balance, so a failed claim
     * leaves it in place for a retry.
     */
    private Map<String, RedPacketRewardConfig> rewardConfigMap = new HashMap<>();
    /**
     * Config ids whose ad or claim is under way; getRedPacketReward(String) refuses an id found
     * here, and every claim response or ad error or cooldown removes it again.
     */
    private Set<String> rewardDoingSet = new HashSet<>();
    private volatile boolean redPacketOpen;
    /**
     * Set when syntheticCheck starts a config request, and while true further merges are not
     * counted. It stays true after a config arrives and is cleared by each failure path and at the
     * start of any claim request.
     */
    private volatile boolean isGetConfig = false;
    /**
     * isGotBusiness and isBusiness cache XSBusiSdk.isBusiOpen() on the first syntheticCheck call,
     * so a later change to that value is not seen by this instance.
     */
    private volatile boolean isGotBusiness = false;
    private volatile boolean isBusiness = false;
    /**
     * The gate question currently being reported, or -1 when none is; both callback senders reset
     * it to -1.
     */
    private int reportingQuestion = -1;
    /**
     * DataCenter key under which the server's nextLevelTitleCount is saved each time a reward
     * config arrives.
     */
    public String KEY_NEXT_LEVEL_COUNT = "NEXT_LEVEL_TITLE_COUNT";

    /**
     * Formats a day key such as "24-03-07" from TimeService time; two equal strings mean the same
     * day for the daily success and bear counters.
     */
    private final static SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
    private static final String KEY_BEAR_COUNT = "key_bear_count";
    private static final String KEY_BEAR_DATE = "key_bear_date";
    private static final String KEY_DAILY_DATE = "SUC_DAILY_DATE";
    private static final String KEY_DAILY_SUC_COUNT = "SUC_DAILY_COUNT";
    private static final String KEY_300_REPORT = "REPORT_300";
    private static final String KEY_REMAINING_COUNT = "remaining_count";
    /**
     * Holds the number of the last gate question for which a config or claim succeeded;
     * getSUCCCOUNT reads 0 when nothing is stored.
     */
    private static final String KEY_SUC_COUNT = "DT_SUC_COUNT";

    /**
     * DataCenter key for the user level from the config response; it is written only when the
     * value differs from the stored one.
     */
    public static String KEY_USER_LEVEL = "USER_LEVEL";

    @Override
    protected boolean isUpdateBlocked() {
        return true;
    }

    @Override
    protected String getRequestAction() {
        return "base/tv/config/v4";
    }

    @Override
    protected boolean isExpired() {
        return expired;
    }

    @Override
    protected void onUpdateConfigSuccess() {
        super.onUpdateConfigSuccess();
        expired = false;
    }

    /**
     * Stores the success count read by getSUCCCOUNT; this class calls it with the question number
     * when a config arrives and again when a gate claim succeeds.
     */
    public void setSUCCCount(int countSUCC) {
        DataCenter.putInt(KEY_SUC_COUNT, countSUCC);
    }

    public int getSUCCCOUNT() {
        return DataCenter.getInt(KEY_SUC_COUNT, 0);
    }

    /*************************领取红包配置*************************************************************************/
    /**
     * 红包配置回调
     */
    private void sendWinRedPacketConfigCallback(RedPacketConfigResult result, RPConfigCallBack rPConfigCallBack) {
        // Clearing the in-flight question lets the next getWinRewardConfig report the same
        // question again, for example after a failed request.
        reportingQuestion = -1;
        if (rPConfigCallBack != null) {
            rPConfigCallBack.rPConfigCallBack(result);
        }
    }

    //合成rate
    public synchronized int syntheticCheck(RPConfigCallBack rPConfigCallBack) {
        // Only the first call reads the business switch; when it is off, every call returns 0 and
        // does nothing else.
        if (!isGotBusiness) {
            isGotBusiness = true;
            isBusiness = XSBusiSdk.isBusiOpen();
        }
        if (!isBusiness) {
            return 0;
        }
        // While a config request or unclaimed config is pending, merges are ignored and 0 is
        // returned without touching the stored count.
        if (isGetConfig) return 0;
        // Example with a rate of 3: the stored value starts at -1, so the first call gives 2 and
        // stores it, the second stores 1, and the third reaches 0, starts the request and stores a
        // fresh rate. A rule rate of 0 or below triggers at once and can return a negative value.
        int remainingCount = DataCenter.getInt(KEY_REMAINING_COUNT, -1);
        if (remainingCount == -1) {
            remainingCount = getCombineRateNew() - 1;
        } else {
            remainingCount--;
        }
        if (remainingCount <= 0) {
            isGetConfig = true;
            //重置
            DataCenter.putInt(KEY_REMAINING_COUNT, getCombineRateNew());
            int source;
            // Source 7 marks the very first red packet (no success recorded yet); every later one
            // uses source 1, and getWinRewardConfig treats both as gate reports.
            if (getSUCCCOUNT() <= 0){
                source = 7;
            } else{
                source = 1;
            }
            getWinRewardConfig(source, rPConfigCallBack);
        } else {
            DataCenter.putInt(KEY_REMAINING_COUNT, remainingCount);
        }
        return remainingCount;
    }

    /**
     * Picks the first rule whose times window contains the success count, where -1 leaves that end
     * open. For example times [5,10] with a count of 3 is skipped. A matching rule of any type
     * other than 1 or 2 is passed over, and with no usable rule the rate is 1, so every merge
     * triggers.
     */
    private int getCombineRateNew() {
        List<CombineRule> rules = ServiceManager.getService(InitConfigService.class).getCombineRules();
        if (rules == null || rules.isEmpty()) {
            return 1;
        }
        int successCount = getSUCCCOUNT();
        for (CombineRule rule : rules) {
            // && binds tighter than ||, so a rule is skipped when its set lower bound is above the
            // count or its set upper bound is below it.
            if (rule.times[0] != -1 && rule.times[0] > successCount || rule.times[1] != -1 && rule.times[1] < successCount) {
                continue;
            }
            if (rule.type == 1) {
                return rule.rate;
            } else if (rule.type == 2) {
                // Type 2 draws a random rate. If rate2 <= rate the result is 1..rate, and rate
                // must be at least 1 or nextInt throws. Otherwise both ends are included, so 3 and 4
                // give 3 or 4, and 3 and 6 give 3, 4, 5 or 6.
                if (rule.rate2 - rule.rate <= 0) {
                    return new Random().nextInt(rule.rate) + 1;
                } else if (rule.rate2 - rule.rate == 1) {
                    return new Random().nextInt(rule.rate2 - rule.rate + 1) + rule.rate;
                } else {
                    return new Random().nextInt(rule.rate2 - rule.rate + 1) + rule.rate;
                }
            }
        }
        return 1;
    }

    //获取红包配置
    public void getWinRewardConfig(int source, RPConfigCallBack rPConfigCallBack) {
        // Source 3 only releases the pending flag and returns; no callback is sent for it.
        if (source == 3) {
            isGetConfig = false;
            return;
        }
        // Without loaded config, the request is not sent and the caller gets -1 with the config
        // error text.
        if (!isConfigReady()) {
            isGetConfig = false;
            sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1, ValreRaApplication.mApplication.getString(R.string.red_package_config_error), null), rPConfigCallBack);
            return;
        }
        String reqAction;
        Map<String, Object> reqMap = new HashMap<>();
        int question = getSUCCCOUNT();
        // Sources other than 1 and 7 ask the show endpoint for that red-packet type, and question
        // stays the current success count, so a successful response leaves the count unchanged.
        if (source != 7 && source != 1) {
            reqAction = "xigua/redpack/info/show/v1";
            reqMap.put("redPackType", source);
        } else {
            // Gate sources ask for the next question. A question equal to the one already in
            // flight (reportingQuestion) is dropped silently, so repeated triggers send no
            // duplicate report. reportingQuestion returns to -1 whenever either callback sender
            // runs.
            question = getSUCCCOUNT() + 1;
            if (question == reportingQuestion) {
                isGetConfig = false;
                return;
            }
            // The "Money" event is logged before the source-7 check, so it also fires when that
            // check rejects the request.
            this.onRedPacketEvent("Money", source);
            reportingQuestion = question;
            // Source 7 is accepted only for question 1; if a success is already recorded, the
            // caller gets -1 with the got_new_reward text and no request is sent.
            if (question > 1 && source == 7) {
                isGetConfig = false;
                sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1, ValreRaApplication.mApplication.getString(R.string.got_new_reward), null), rPConfigCallBack);
                return;
            }
            // The nr endpoint replaces the default gate report path whenever XSBusiSdk.getNrOpen()
            // is true; gateNumber and questionId carry the same question number.
            reqAction = "osea/xigua/gate/reportV1";
            if (XSBusiSdk.getNrOpen()) {
                reqAction = "osea/nr/gate/reportV1";
            }
            reqMap.put("gateNumber", question);
            reqMap.put("questionId", question);
        }
        // A copy of question for the anonymous handler, because question itself is reassigned
        // earlier in the method.
        int finalQuestion = question;
        postRequest(reqAction, reqMap, new RequestHandler<RedPacketValue>() {
            @Override
            public void onPostRequestSuccess(String action, RedPacketValue response, String raw) {
                if (response.data != null) {
                    // The success count moves to the reported question as soon as the config
                    // arrives, before the claim. For example, count 4 reports question 5 and
                    // stores 5, so the next merge cycle reports 6.
                    setSUCCCount(finalQuestion);
                    RedPacketRewardConfig rewardConfig = new RedPacketRewardConfig();
                    rewardConfig.realSource = source;
                    // Source 1001 is the only type the claim method accepts; realSource keeps the
                    // trigger source that picks the claim endpoint.
                    rewardConfig.source = 1001;
                    rewardConfig.value = Utils.getFormatCountryValue(response.data.amount);
                    rewardConfig.type = 3;
                    // The server's antiTag is stored for getAntiMode; checkCurrentDayDate clears
                    // it when the local day changes.
                    setAntiMode(response.data.antiTag);
                    if (source != 7 && source != 1) {
                        rewardConfig.hasExtraRewardv2 = true;
                        rewardConfig.isFullVideo = false;
                    } else {
                        // With the qts switch on, the server's videoMultipleTag alone decides the
                        // video bonus; otherwise the local force rules in hasExtraReward decide,
                        // and they also update the saved force state.
                        if (ServiceManager.getService(InitConfigService.class).isQtsOpen()) {
                            rewardConfig.hasExtraRewardv2 = response.data.videoMultipleTag == 1;
                        } else {
                            rewardConfig.hasExtraRewardv2 = hasExtraReward(finalQuestion);
                        }
                        // isFullVideo is set only for configs with a video bonus; otherwise it
                        // keeps its default value.
                        if (rewardConfig.hasExtraRewardv2) {
                            rewardConfig.isFullVideo = isFullVideoMode(finalQuestion);
                        }
                        rewardConfig.times = finalQuestion;
                        rewardConfig.index = finalQuestion;
                    }
                    // The red UI is hidden only when the optimized-pop switch is on and the server
                    // reports huanChongStatus false; every other case shows it.
                    if (XSBusiSdk.getOptimizePop() && !response.data.huanChongStatus) {
                        rewardConfig.showRedUI = false;
                    } else {
                        rewardConfig.showRedUI = true;
                    }
                    rewardConfig.nextLevelTitleCount = response.data.nextLevelTitleCount;
                    DataCenter.putInt(KEY_NEXT_LEVEL_COUNT, response.data.nextLevelTitleCount);
                    rewardConfig.level = response.data.level;
                    if (DataCenter.getInt(KEY_USER_LEVEL, 0) != response.data.level) {
                        DataCenter.putInt(KEY_USER_LEVEL, response.data.level);
                    }
                    rewardConfig.huanChongStatus = response.data.huanChongStatus;
                    // The config is cached before the callback so that a click handled inside the
                    // callback can already find it by configId. isGetConfig stays true here.
                    rewardConfigMap.put(rewardConfig.configId, rewardConfig);
                    sendWinRedPacketConfigCallback(new RedPacketConfigResult(0, "", rewardConfig), rPConfigCallBack);
                } else {
                    isGetConfig = false;
                    sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1, ValreRaApplication.mApplication.getString(R.string.red_package_config_error), null), rPConfigCallBack);
                }
            }

            @Override
            public void onPostRequestFail(String action, int code, String msg) {
                isGetConfig = false;
                sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1, ValreRaApplication.mApplication.getString(R.string.red_package_config_error), null), rPConfigCallBack);
            }

            @Override
            public void onPostRequestServerError(String action, String code, String message) {
                isGetConfig = false;
                sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1, message, null), rPConfigCallBack);
            }

        });
    }

    // 合成后的文本提示
    private int getCombineRate() {
        // Unlike getCombineRateNew, this returns the rate of the first rule in range whatever its
        // type, with no random draw, and falls back to 5.
        List<CombineRule> rules = ServiceManager.getService(InitConfigService.class).getCombineRules();
        if (rules == null || rules.isEmpty()) {
            return 5;
        }
        int successCount = getSUCCCOUNT();
        for (CombineRule rule : rules) {
            if ((rule.times[0] != -1 && rule.times[0] > successCount) || (rule.times[1] != -1 && rule.times[1] < successCount)) {
                continue;
            }
            return rule.rate;
        }
        return 5;
    }

    public void checkNextRedPacketCombineCount() {
        // Sends the combine tip for the rate of the current success window; see the overload for
        // how the diff is chosen.
        int combineRate = getCombineRate();
        checkNextRedPacketCombineCount(combineRate);
    }

    private void checkNextRedPacketCombineCount(int diff) {
        // The bridge gets "ShowCombineTip" with the given diff only if it appears in the
        // configured tip list, and with diff 0 otherwise. For example, a tip list [3,5] with a
        // rate of 5 sends 5, and a rate of 4 sends 0. Errors from JSON or the bridge are ignored.
        int[] combineTip = ServiceManager.getService(InitConfigService.class).getCombineTip();
        if (combineTip != null && combineTip.length > 0) {
            boolean can = false;
            for (int op : combineTip) {
                if (diff == op) {
                    can = true;
                    try {
                        JSONObject json = new JSONObject();
                        json.put("diff", diff);
                        BridgeHelper.getBridge().XSSdkCallback("ShowCombineTip", json.toString());
                    } catch (Exception e) {
                    }
                    break;
                }
            }
            if (!can) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("diff", 0);
                    BridgeHelper.getBridge().XSSdkCallback("ShowCombineTip", json.toString());
                } catch (Exception e) {
                }
            }
        } else {
            try {
                JSONObject json = new JSONObject();
                json.put("diff", 0);
                BridgeHelper.getBridge().XSSdkCallback("ShowCombineTip", json.toString());
            } catch (Exception e) {
            }
        }
    }

    //是否带有视频标记
    private boolean hasExtraReward(int times) {
        // Walks the force rules whose times window holds this question and decides whether it gets
        // the video bonus, saving the decision as "start_index_question" under LAST_FORCE_INFO.
        List<AdRule> rules = ServiceManager.getService(InitConfigService.class).getForceCfgs();
        if (rules == null || rules.isEmpty()) {
            return false;
        }
        for (AdRule rule : rules) {
            // The same precedence as the combine rules applies: the rule is skipped when the
            // question falls outside either set bound.
            if (rule.times[0] != -1 && times < rule.times[0] || rule.times[1] != -1 && times > rule.times[1]) continue;
            int lastForceTime = -1;
            int lastForceIndex = -1;
            int lastForceCount = 0;
            // The saved value is split on "_" and read as three parts; a value with fewer parts
            // throws an ArrayIndexOutOfBoundsException.
            String lastForceInfo = getLastForce();
            if (!TextUtils.isEmpty(lastForceInfo)) {
                String[] params = lastForceInfo.split("_");
                lastForceTime = Utils.getIntValue(params[0]);
                lastForceIndex = Utils.getIntValue(params[1]);
                lastForceCount = Utils.getIntValue(params[2]);
            }
            // Example with times [1,-1] and rate [3,5]: with nothing saved, question 3 meets 1+3-1
            // and saves "1_0_3". Then index 1 needs 3+5=8 and saves "1_1_8". The index then wraps
            // to 0, needing 8+3=11.
            if (lastForceTime == rule.times[0]) {
                int nextIndex = lastForceIndex + 1;
                if (nextIndex > rule.rate.length - 1) {
                    nextIndex = 0;
                }
                if (times >= lastForceCount + rule.rate[nextIndex]) {
                    saveLastForce(rule.times[0], nextIndex, times);
                    return true;
                }
            } else {
                // The first force for a rule comes rate[0] questions into its window, counting its
                // start question as the first.
                if (times >= rule.times[0] + rule.rate[0] - 1) {
                    saveLastForce(rule.times[0], 0, times);
                    return true;
                }
            }
        }
        // A matching rule that does not force passes control to later rules; false is returned
        // only when none of them forces.
        return false;
    }

    private void saveLastForce(int times, int lastForceIndex, int lastForceCount) {
        DataCenter.putString(LAST_FORCE_INFO, times + "_" + lastForceIndex + "_" + lastForceCount);
    }

    private String getLastForce() {
        // Returns null when nothing has been saved, so hasExtraReward starts from its defaults.
        return DataCenter.getString(LAST_FORCE_INFO, null);
    }

    private static final String LAST_FORCE_INFO = "LAST_FORCE_INFO";

    private boolean isFullVideoMode(int index) {
        // Questions up to the XSBusiSdk.getFullVideo3() threshold use a full-screen video; any
        // question is false while the config is not loaded.
        if (!isConfigReady()) return false;
        return index <= XSBusiSdk.getFullVideo3();
    }

    /********************************************Redpacket Get Reward******************************************************/
    //领取直接到账按钮事件
    public void handleRedPacketClick(String configId, boolean isFullVideoSupported, RPRewardCallBack rpRewardCallBack) {

        // When full video is not supported, the flow goes through getRedPacketReward(String),
        // which runs its own lookup, in-progress and ad-selection checks.
        if (!isFullVideoSupported) {
            this.getRedPacketReward(configId, rpRewardCallBack);
            return;
        }

        RedPacketRewardConfig rpConfig = this.rewardConfigMap.get(configId);
        // An unknown configId releases the pending flag and returns without calling the callback.
        if (rpConfig == null) {
            isGetConfig = false;
            return;
        }
        rewardDoingSet.add(configId);

        // The first red packet (source 7) is claimed at once with rewardType 0 and no ad; other
        // sources show a reward video first.
        if (rpConfig.realSource == 7) {
            this.getRedPacketReward(rpConfig, false, false, 0, rpRewardCallBack);
        } else {
            AdData adData = new AdData();
            adData.setId("" + rpConfig.realSource);
            adData.setSource("" + rpConfig.realSource);
            adData.setType("reward_video");
            adData.setRedPacket(true);
            XSAdSdk.showAd(adData, new XSAdSdk.VideoRewardCallback() {

                @Override
                public void onAdPlay() {
                    BridgeHelper.getBridge().XSSdkCallback("reward_video_play", "{}");
                }

                @Override
                public void onAdOver() {
                    // A finished video claims with rewardType 1 and keeps the id in rewardDoingSet
                    // until the claim response removes it.
                    RedPacketServiceV3.this.getRedPacketReward(rpConfig, true, false, 1, rpRewardCallBack);
                }

                @Override
                public void onAdError() {
                    // A failed video still claims the reward, without the ad bonus, after a toast
                    // asking the user to try again.
                    rewardDoingSet.remove(configId);
                    isGetConfig = false;
                    SafeToast.show(XSBusi.context, "Video playback failed, please try again", Toast.LENGTH_LONG);
                    RedPacketServiceV3.this.getRedPacketReward(rpConfig, false, false, 0, rpRewardCallBack);
                }

                @Override
                public void onAdCD() {
                    isGetConfig = false;
                    rewardDoingSet.remove(configId);
                    // Code -3 tells the caller the ad is on cooldown; no claim is made and the
                    // config stays cached.
                    sendRedPacketRewardCallback(new RedPacketRewardResult(-3, "", configId, 1, "0", rpConfig.realSource), rpRewardCallBack);
                }
            });
        }
    }

    /**
     * 看激励视频后领红包按钮
     */
    private void getRedPacketReward(String configId, RPRewardCallBack rpRewardCallBack) {
        // The checks run in this order: unknown id, no video bonus (a direct claim that skips the
        // in-progress check), already in progress, then huanChongStatus, which returns -1 with an
        // empty message and makes no claim.
        RedPacketRewardConfig rpConfig = this.rewardConfigMap.get(configId);
        if (rpConfig == null) {
            isGetConfig = false;
            // No config exists to supply a source here, so the result uses realSource 1.
            sendRedPacketRewardCallback(new RedPacketRewardResult(-1, ValreRaApplication.mApplication.getString(R.string.not_found_red_config), configId, 1, "0", 1), rpRewardCallBack);
            return;
        }
        if (!rpConfig.hasExtraRewardv2) {
            this.getRedPacketReward(rpConfig, false, false, 0, rpRewardCallBack);
            return;
        }
        if (rewardDoingSet.contains(configId)) {
            isGetConfig = false;
            sendRedPacketRewardCallback(new RedPacketRewardResult(-1, ValreRaApplication.mApplication.getString(R.string.red_receiving), configId, 1, "0", rpConfig.realSource), rpRewardCallBack);
            return;
        }

        if (rpConfig.huanChongStatus) {
            isGetConfig = false;
            sendRedPacketRewardCallback(new RedPacketRewardResult(-1, "", configId, 1, "0", rpConfig.realSource), rpRewardCallBack);
            return;
        }


        // The id is marked in progress only once every rejection check has passed, so a repeated
        // click while the ad runs is answered with the red_receiving text.
        rewardDoingSet.add(configId);
        AdData adData = new AdData();
        adData.setId("" + rpConfig.realSource);
        adData.setSource("" + rpConfig.realSource);

        JSONObject json = new JSONObject();
        if (rpConfig.isFullVideo) {
            // With bidding on, the full-video slot with the highest eCPM wins, and ties go to the
            // second slot, then the third, then the first. For example, values 2.0, 2.0 and 1.0
            // select full_video2.
            if (XSBusiSdk.isBidding()) {
                double ecpm1 = MediationManger.getFullInstance().getEcpm();
                double ecpm2 = MediationManger.getFull2Instance().getEcpm();
                double ecpm3 = MediationManger.getFull3Instance().getEcpm();
                double max = Math.max(Math.max(ecpm1, ecpm2), ecpm3);
                if (max == ecpm2) {
                    adData.setType("full_video2");
                } else if (max == ecpm3) {
                    adData.setType("full_video3");
                } else {
                    adData.setType("full_video");
                }

                try {
                    json.put("ad_cpm_max", String.valueOf(ecpm1));
                    json.put("ad_cpm_kwai", String.valueOf(ecpm2));
                    json.put("ad_cpm_bigo", String.valueOf(ecpm3));
                    json.put("ad_type", adData.getType());
                    UnityNative.OnEventString("BIDDING_RESULT", json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                adData.setType("full_video");
            }
            // Only the full-video path asks the ad SDK to ignore its cooldown.
            adData.setCdIgnor(true);

        } else {
            if (XSBusiSdk.isBidding()) {
                double fullEcpm = MediationManger.getFullInstance().getEcpm();
                double rewardEcpm = MediationManger.getReward1Instance().getEcpm();
                double fullEcpm2 = MediationManger.getFull2Instance().getEcpm();
                double rewardEcpm2 = MediationManger.getReward2Instance().getEcpm();
                double fullEcpm3 = MediationManger.getFull3Instance().getEcpm();
                double rewardEcpm3 = MediationManger.getReward3Instance().getEcpm();
                // Each slot's score is the higher of its full and reward eCPM. The winner is the
                // first of reward, full, full2, reward2, full3 and reward3 that equals the overall
                // maximum. Unlike the full-video branch, the event reports these per-slot maxima.
                double maxEcpm = Math.max(rewardEcpm, fullEcpm);
                double kwaiEcpm = Math.max(rewardEcpm2, fullEcpm2);
                double bigoEcpm = Math.max(fullEcpm3, rewardEcpm3);
                double max = Math.max(Math.max(maxEcpm, kwaiEcpm), bigoEcpm);
                if (max == rewardEcpm) {
                    adData.setType("reward_video");
                } else if (max == fullEcpm) {
                    adData.setType("full_video");
                } else if (max == fullEcpm2) {
                    adData.setType("full_video2");
                } else if (max == rewardEcpm2) {
                    adData.setType("reward_video2");
                } else if (max == fullEcpm3) {
                    adData.setType("full_video3");
                } else if (max == rewardEcpm3) {
                    adData.setType("reward_video3");
                }
                try {
                    json.put("ad_cpm_max", String.valueOf(maxEcpm));
                    json.put("ad_cpm_kwai", String.valueOf(kwaiEcpm));
                    json.put("ad_cpm_bigo", String.valueOf(bigoEcpm));
                    json.put("ad_type", adData.getType());
                    UnityNative.OnEventString("BIDDING_RESULT", json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                adData.setType("reward_video");
            }
        }
        adData.setRedPacket(true);

        XSAdSdk.showAd(adData, new XSAdSdk.VideoRewardCallback() {
            @Override
            public void onAdPlay() {
                // The hint toasts cover only the unnumbered "full_video" and "reward_video" types;
                // the numbered variants show none.
                if (AdVideoHelper.mainActivity != null && AdVideoHelper.mainActivity.get() != null) {
                    if ("full_video".equals(adData.getType())) {
                        SafeToast.show(XSBusi.context, AdVideoHelper.mainActivity.get().getString(R.string.video_close_five), Toast.LENGTH_SHORT);
                    } else if ("reward_video".equals(adData.getType())) {
                        SafeToast.show(XSBusi.context, AdVideoHelper.mainActivity.get().getString(R.string.video_no_close), Toast.LENGTH_SHORT);
                    }
                }
                BridgeHelper.getBridge().XSSdkCallback("reward_video_play", "{}");
                if (XSBusiSdk.showToast()) {
                    // Handler() binds to the calling thread's Looper; the reward toast appears one
                    // second after playback starts.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RewardToast.showADToast(rpConfig.isFullVideo);
                        }
                    }, 1000);
                }
            }

            @Override
            public void onAdOver() {
                // rewardTag is 2 for "full_video" and 1 for any other type, including the numbered
                // full-video variants.
                RedPacketServiceV3.this.getRedPacketReward(rpConfig, true, true, "full_video".equals(adData.getType()) ? 2 : 1, rpRewardCallBack);
            }

            @Override
            public void onAdError() {
                rewardDoingSet.remove(configId);
                isGetConfig = false;
                if (AdVideoHelper.mainActivity != null && AdVideoHelper.mainActivity.get() != null) {
                    SafeToast.show(XSBusi.context, AdVideoHelper.mainActivity.get().getString(R.string.video_fail), Toast.LENGTH_LONG);
                }
                // After the error toast, the reward is still claimed, without the ad bonus.
                RedPacketServiceV3.this.getRedPacketReward(rpConfig, false, false, 0, rpRewardCallBack);
            }

            @Override
            public void onAdCD() {
                isGetConfig = false;
                rewardDoingSet.remove(configId);
                sendRedPacketRewardCallback(new RedPacketRewardResult(-3, "", configId, 1, "0", rpConfig.realSource), rpRewardCallBack);
            }
        });
    }

    /**
     * 领取红包奖励
     */
    private void getRedPacketReward(RedPacketRewardConfig rpConfig, boolean isAdPlayed, boolean isRewardedAd, int rewardTag, RPRewardCallBack rpRewardCallBack) {

        // Clearing the pending flag first lets syntheticCheck count merges again as soon as a
        // claim starts, whatever its outcome.
        isGetConfig = false;
        String reqAction;
        Map<String, Object> paramsMap = new HashMap<>();
        // Only configs marked 1001 by getWinRewardConfig can be claimed; any other source gets the
        // unsupport_red_package_type error without a request.
        if (rpConfig.source == 1001) {
            if (rpConfig.realSource != 1 && rpConfig.realSource != 7) {
                paramsMap.put("redPackType", rpConfig.realSource);
                reqAction = "xigua/redpack/info/draw";
            } else {
                reqAction = "osea/xigua/gate/rewardV1";
                if (XSBusiSdk.getNrOpen()) {
                    reqAction = "osea/nr/gate/rewardV1";
                }
                paramsMap.put("gateNumber", rpConfig.times);
                paramsMap.put("questionId", rpConfig.index);
            }
            // If no response arrives within 5 seconds, this task sends -4 with a null callback.
            // That only resets reportingQuestion and redPacketOpen, and the caller's callback is
            // still called when the response comes. Any sendRedPacketRewardCallback cancels the task.
            mHandler.postDelayed(redPacketDoudiTask, 5000);
            // rewardType 1 tells the server an ad was watched; every path that watched no ad
            // passes false.
            paramsMap.put("rewardType", isAdPlayed ? 1 : 0);
            postRequest(reqAction, paramsMap, new RequestHandler<RedPacketGetResult>() {

                @Override
                public void onPostRequestSuccess(String action, RedPacketGetResult response, String raw) {
                    rewardDoingSet.remove(rpConfig.configId);
                    // A watched ad on an insertion question only sets the ad-meet flag. Any later
                    // claim on an insertion question, or with that flag set, clears it and shows
                    // the interstitial, so a watched video moves the interstitial to a later
                    // claim.
                    if (XSBusiSdk.isAnswerInsertion() && rpConfig.source == 1001) {
                        if (isAdPlayed && hasInsertionAd(rpConfig.times)) {
                            UnityNative.setAdMeet(true);
                        } else if (hasInsertionAd(rpConfig.times) || UnityNative.getAdMeet()) {
                            UnityNative.setAdMeet(false);
                            showInsertionAd(rpConfig.times);
                        }
                    }
                    // An empty amount or balance logs a server-error event and returns -1 while
                    // leaving the config cached, so the same configId can be claimed again.
                    if (TextUtils.isEmpty(response.data.amount) || TextUtils.isEmpty(response.data.balance)) {
                        UnityNative.OnEvent("REDPACKET_SERVER_ERROR_" + rpConfig.source);
                        sendRedPacketRewardCallback(new RedPacketRewardResult(-1, ValreRaApplication.mApplication.getString(R.string.network_error_check), rpConfig.configId, 1, "0", rpConfig.realSource), rpRewardCallBack);
                        return;
                    }
                    rewardConfigMap.remove(rpConfig.configId);
                    if (rpConfig.realSource == 1 || rpConfig.realSource == 7) {
                        // Gate claims store the claimed question as the success count; type claims
                        // leave the count unchanged.
                        setSUCCCount(rpConfig.times);
                        paramsMap.put("amount", response.data.amount);
                    }
                    // The withdraw service's static isExpired flag is set before the game balance
                    // and account refresh, and the caller is notified before the daily success
                    // count is bumped.
                    WithdrawServiceV5.isExpired = true;
                    ServiceManager.getService(GameDataService.class).onReward(rpConfig.source, response.data.amount, response.data.balance);
                    XSBusiSdk.refreshAccount();
                    RedPacketRewardResult result = new RedPacketRewardResult(0, "", rpConfig.configId, 1, Utils.getFormatCountryValue(response.data.amount), rpConfig.realSource);
                    result.huanChongStatus = rpConfig.huanChongStatus;
                    sendRedPacketRewardCallback(result, rpRewardCallBack);
                    onRedPacketRewardSuccess();
                }

                @Override
                public void onPostRequestFail(String action, int code, String msg) {
                    rewardDoingSet.remove(rpConfig.configId);
                    sendRedPacketRewardCallback(new RedPacketRewardResult(-1, ValreRaApplication.mApplication.getString(R.string.network_error_check), rpConfig.configId, 1, "0", rpConfig.realSource), rpRewardCallBack);
                }

                @Override
                public void onPostRequestServerError(String action, String code, String message) {
                    rewardDoingSet.remove(rpConfig.configId);
                    sendRedPacketRewardCallback(new RedPacketRewardResult(-1, message, rpConfig.configId, 1, "0", rpConfig.realSource), rpRewardCallBack);
                }

            });
        } else {
            sendRedPacketRewardCallback(new RedPacketRewardResult(-1, ValreRaApplication.mApplication.getString(R.string.unsupport_red_package_type), rpConfig.configId, 1, "0", rpConfig.realSource), rpRewardCallBack);
        }
    }

    private void onRedPacketRewardSuccess() {
        // Counts today's claimed red packets; a new day starts again at 1.
        String today = sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime()));
        int count = today.equals(DataCenter.getString(KEY_DAILY_DATE, null)) ? DataCenter.getInt(KEY_DAILY_SUC_COUNT, 0) : 0;
        DataCenter.putString(KEY_DAILY_DATE, today);
        DataCenter.putInt(KEY_DAILY_SUC_COUNT, count + 1);
    }

    /**
     * 红包领取回调
     */
    private void sendRedPacketRewardCallback(RedPacketRewardResult result, RPRewardCallBack rpRewardCallBack) {
        // Every result, including the timeout's, ends the in-flight state and cancels the timeout;
        // a null callback, as the timeout uses, only gets this reset.
        reportingQuestion = -1;
        redPacketOpen = false;
        mHandler.removeCallbacks(redPacketDoudiTask);
        if (rpRewardCallBack != null)
            rpRewardCallBack.rPRewardCallBack(result);
    }

    /**
     * 插屏广告
     */

    private boolean hasInsertionAd(int times) {
        // The config is read as "max_interval" bands separated by commas, and text without a comma
        // yields false. Example "10_3,30_5": 9 is in band one and 9%3==0, 20 is in band two and
        // (20-10)%5==0, 22 gives false, and 40 is past every band. A non-numeric part throws
        // NumberFormatException.
        String insertionConfig = ServiceManager.getService(InitConfigService.class).getInsertionConfig();
        if (insertionConfig.length() > 0 && insertionConfig.contains(",")) {
            String[] bands = insertionConfig.split(",");
            for (int i = 0; i < bands.length; i++) {
                String[] band = bands[i].split("_");
                int max = Integer.parseInt(band[0]);
                int interval = Integer.parseInt(band[1]);
                if (times <= max) {
                    if (i == 0) {
                        if (times % interval == 0) {
                            return true;
                        }
                    } else {
                        String[] prevBand = bands[i - 1].split("_");
                        int prevMax = Integer.parseInt(prevBand[0]);
                        if ((times - prevMax) % interval == 0) {
                            return true;
                        }
                    }
                    // Only the first band whose max reaches the question is tested; later bands
                    // are never consulted.
                    break;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    private void showInsertionAd(int times) {
        int placementId = 1001;
        // The placement name carries the question number, for example "answer_insertion_1001_12",
        // and no callback is passed.
        String rewardPosition = "answer_insertion" + "_" + placementId + "_" + times;
        XSAdSdk.showInterVideo(rewardPosition, null);

    }

    public boolean isConfigReady() {
        return config != null &&  config.data != null;
    }

    public boolean hasNewReward() {
        // True while no success is stored, the same case in which syntheticCheck picks source 7.
        return getSUCCCOUNT()==0;
    }

    public String getUserLevelStr(){
        return "";
    }

    private void checkCurrentDayDate() {
        // This daily reset uses the device Calendar with a "dd/MM/yyyy" key, whereas the success
        // and bear counters use TimeService; on a new day it zeroes today_right and anti_mode.
        SimpleDateFormat dfDate = new SimpleDateFormat("dd/MM/yyyy");
        Calendar calendar = Calendar.getInstance();
        String today = dfDate.format(calendar.getTime());
        String dataToday = DataCenter.getString("today", "");
        if (!today.equals(dataToday)) {
            DataCenter.putString("today", today);
            DataCenter.putInt("today_right", 0);
            DataCenter.putInt("anti_mode", 0);
        }
    }

    public void addCurrentDayRightCount() {
        // The day check runs before reading, so the first call on a new day stores 1.
        checkCurrentDayDate();
        int count = DataCenter.getInt("today_right", 0);
        DataCenter.putInt("today_right", count + 1);
    }

    public int getCurrentDayRightCount() {
        checkCurrentDayDate();
        return DataCenter.getInt("today_right", 0);
    }

    /**
     * Stored without a day check; a later getAntiMode clears it once the local day changes.
     */
    private void setAntiMode(int antiTag) {
         DataCenter.putInt("anti_mode", antiTag);
    }

    public boolean getAntiMode() {
        checkCurrentDayDate();
        // Only a stored tag of exactly 1 counts as anti mode; 0, a missing value or any other
        // number gives false.
        int antiMode =  DataCenter.getInt("anti_mode", 0);
        return antiMode == 1;
    }

    public int getWithdrawLimit() {
        return 0;
    }

    /**
     * Timeout task posted by the claim method; it reports -4 with a freshly generated id and no
     * callback, so no cached config matches it.
     */
    private Runnable redPacketDoudiTask = new Runnable() {
        @Override
        public void run() {
            sendRedPacketRewardCallback(new RedPacketRewardResult(-4, ValreRaApplication.mApplication.getString(R.string.red_receiving), UUID.randomUUID().toString(), 1, "0"), null);
        }
    };
    /**
     * Created when the service is constructed, on that thread's Looper, which is where the timeout
     * task runs.
     */
    private android.os.Handler mHandler = new android.os.Handler();

    public void refreshDailyInfo() {
    }

    /**
     * Marks withdraw data stale, then logs "ONBEAR_" with today's count after the increment, for
     * example "ONBEAR_3" on the third call of a day, with source 0.
     */
    public void onBear(){
        WithdrawServiceV5.isExpired = true;
        addDailyBearCount();
        onRedPacketEvent("ONBEAR_"+getDailyBearCount(),0);
    }

    public void addDailyBearCount(){
        // getDailyBearCount clears a previous day's entries first, so the first bear on a new day
        // stores 1 together with today's date.
        int count = getDailyBearCount();
        count++;
        DataCenter.putInt(KEY_BEAR_COUNT, count);
        long time = ServiceManager.getService(TimeService.class).getCurrentTime();
        Date dtDate = new Date(time);
        DataCenter.putString(KEY_BEAR_DATE, sdf.format(dtDate));
    }

    public int getDailyBearCount(){
        long time = ServiceManager.getService(TimeService.class).getCurrentTime();
        Date date = new Date(time);
        String currentDate = sdf.format(date);
        String lastDate = DataCenter.getString(KEY_BEAR_DATE, null);
        // A missing date also differs from today, so both keys are removed and the count reads 0.
        if(!currentDate.equals(lastDate)){
            DataCenter.remove(KEY_BEAR_COUNT);
            DataCenter.remove(KEY_BEAR_DATE);
        }
        return DataCenter.getInt(KEY_BEAR_COUNT, 0);
    }

    /**
     * 打点
     * @param evt
     * @param source
     */
    public void onRedPacketEvent(String evt, int source){
        // Sends the event with source, success count and balance as strings. Exceptions from
        // building the JSON or from the service calls are ignored, so the event is then skipped.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("source",""+ source);
            jsonObject.put("redCount",""+getSUCCCOUNT());
            jsonObject.put("balance",ServiceManager.getService(GameDataService.class).getAmountString());
            // FLAG300 and the video count go out once per install, on the first event after the
            // balance passes XSBusiSdk.getControlAmount(), because setReport300 persists the flag.
            if(ServiceManager.getService(GameDataService.class).getAmount() > XSBusiSdk.getControlAmount() && !hasReport300()){
                jsonObject.put("FLAG300","1");
                jsonObject.put("VIDEO", ""+ AdVideoHelper.getInstance().getVideoCount());
                setReport300();
            }
            UnityNative.OnEventString(evt, jsonObject.toString());
        }catch (Exception e){}
    }

    private boolean hasReport300(){
        return DataCenter.getInt(KEY_300_REPORT, 0)==1;
    }

    public void setReport300(){
        DataCenter.putInt(KEY_300_REPORT, 1);
    }

    public boolean hasDailyTaskDraw(int id){
        return false;
    }

    /**
     * Reads the stored count under KEY_2048_COUNT, defaulting to 0; nothing in this class writes
     * that key.
     */
    public int get2048Count(){
        return DataCenter.getInt(KEY_2048_COUNT,0);
    }
    public static final String KEY_2048_COUNT = "2048_count";
}
