/*
 * Runs a lucky-draw feature on top of BaseService. The base class fetches the draw config from
 * "dtbsf/configs/v2", and luckDraw posts draw requests whose outcome goes to a
 * LuckyDrawRewardCallBack, sometimes also to the bridge. DataCenter holds the persisted state: the
 * draw counter, the accumulated game score, the count of draw chances granted and a JSON list of
 * rewards that carry expiry stamps. The score threshold for the next chance comes from
 * InitConfigService rules. getScore caps the stored score at that threshold, and
 * checkLuckyDrawChance records a new chance once the capped score reaches it.
 */
package com.valrera.android.xsbusi.service;

import com.alibaba.fastjson.JSON;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.callback.LuckyDrawRewardCallBack;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.LuckDrawResult;
import com.valrera.android.xsbusi.module.LuckDraw;
import com.valrera.android.xsbusi.module.LuckDrawConfig;
import com.valrera.android.xsbusi.module.LuckDrawReward;
import com.valrera.android.xsbusi.module.LuckyDrawRules;
import com.valrera.android.xsbusi.utils.BigDecimalUtil;
import com.valrera.android.xsbusi.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LuckDrawServiceV3 extends BaseService<LuckDrawConfig> {
    private static final String KEY_LUCKY_COUNT = "luck_draw_count";
    private static final String KEY_LUCKYDRAW_REWARD = "lucky_draw_rewards";
    private static final String KEY_LUCKYDRAW_GOTCOUNT = "lucky_draw_get_count";
    public static final String KEY_GAME_SCORE = "key_game_score";
    /**
     * Blocks overlapping draws: luckDraw sets it, and every response path in innerLuckDraw clears
     * it, so a path that skipped the reset would block all later draws.
     */
    private boolean isReq = false;
    /**
     * Lazily loaded copy of the persisted reward list. addLuckDrawReward keeps it newest-first,
     * and every read through getLuckDrawRewardList prunes expired entries.
     */
    private LinkedList<LuckDrawReward> luckDrawRewards;
    private boolean isGetConfig;


    /**
     * Starts true so the base service fetches config. It becomes false after the first successful
     * update and nothing here sets it back.
     */
    private boolean expired = true;

    @Override
    protected boolean isExpired() {
        return expired;
    }

    @Override
    protected String getRequestAction() {
        return "dtbsf/configs/v2";
    }

    @Override
    protected void onUpdateConfigSuccess() {
        super.onUpdateConfigSuccess();
        expired = false;
        if (isGetConfig) {
            isGetConfig = false;
            // Pushes the reward table to the bridge only when the flag was set, and clears the
            // flag first so later refreshes stay silent.
            BridgeHelper.getBridge().XSSdkCallback("luckydraw_config", JSON.toJSONString(config.data.rewards));
        }
    }


    public void luckDraw(LuckyDrawRewardCallBack luckyDrawRewardCallBack) {
        // A call made while a request is in flight is dropped, and its callback is never invoked.
        if (isReq) {
            return;
        }
        isReq = true;
        innerLuckDraw(luckyDrawRewardCallBack);
    }

    private void innerLuckDraw(LuckyDrawRewardCallBack luckyDrawRewardCallBack) {
        Map<String, Object> map = new HashMap<>();
        map.put("rewardCount", getLuckyDrawCount() + 1);//客户端告诉服务端第几次抽奖
        map.put("types", 12);
        // The endpoint depends on the SDK's nr switch, and both endpoints get the same parameters.
        boolean nrOpen = XSBusiSdk.getNrOpen();
        postRequest(nrOpen?"osea/nr/receive/v1":"osea/xigua/receive/v1", map, new RequestHandler<LuckDraw>() {
            @Override
            public void onPostRequestSuccess(String action, LuckDraw luckDraw, String raw) {
                isReq = false;
                // A success response without data counts as a failed draw and leaves the local
                // draw count unchanged.
                if (luckDraw.data == null) {
                    luckyDrawRewardCallBack.luckyDrawRewardCallBack(new LuckDrawResult(-1, "Lottery failed, please try again", -1));
                } else {
                    // Counting only on success means the next request reports the following draw
                    // number. For example, a stored 4 sends rewardCount 5 now, and the next
                    // request sends 6.
                    addLuckyDrawCount();
                    int rewardId = luckDraw.data.rewardId;
                    onLuckyReward(luckDraw);
                    LuckDrawResult result = new LuckDrawResult(0, "Congratulations on winning the prize", rewardId);
                    result.rewardType = luckDraw.data.rewardType;
                    result.rewardValue = Utils.getFormatCountryValue(luckDraw.data.rewardValue);
                    luckyDrawRewardCallBack.luckyDrawRewardCallBack(result);
                }
            }

            @Override
            public void onPostRequestFail(String action, int code, String message) {
                // Failures go to the bridge as "lucky_result" and to the callback.
                isReq = false;
                BridgeHelper.getBridge().XSSdkCallback("lucky_result", JSON.toJSONString(new LuckDrawResult(-1, message, -1)));
                luckyDrawRewardCallBack.luckyDrawRewardCallBack(new LuckDrawResult(-1, message, -1));
            }

            @Override
            public void onPostRequestServerError(String action, String errCode, String message) {
                isReq = false;
                BridgeHelper.getBridge().XSSdkCallback("lucky_result", JSON.toJSONString(new LuckDrawResult(-1, message, -1)));
                luckyDrawRewardCallBack.luckyDrawRewardCallBack(new LuckDrawResult(-1, message, -1));
            }
        });
    }


    private void addLuckyDrawCount() {
        DataCenter.putInt(KEY_LUCKY_COUNT, getLuckyDrawCount() + 1);
    }

    private int getLuckyDrawCount() {
        return DataCenter.getInt(KEY_LUCKY_COUNT, 0);
    }

    /**
     * Only reward type 1 is credited to game data and followed by an account refresh. Other types
     * reach the callback with no local bookkeeping.
     */
    private void onLuckyReward(LuckDraw luckDraw) {
        if (luckDraw.data.rewardType == 1) {
            ServiceManager.getService(GameDataService.class).onReward(1003, luckDraw.data.rewardValue, luckDraw.data.balance);
            XSBusiSdk.refreshAccount();
        }
    }

    /**
     * Returns the live internal list, not a copy. The first call parses the stored JSON and keeps
     * only rewards whose expireTimeStamp is still ahead of TimeService time. Later calls prune the
     * cached list in place, and storage is rewritten only when something was dropped.
     */
    public List<LuckDrawReward> getLuckDrawRewardList() {
        if (luckDrawRewards == null) {
            luckDrawRewards = new LinkedList<>();
            boolean needSave = false;
            // A parse failure is swallowed and leaves luckDrawRewards empty. Because the list is
            // no longer null, later calls never retry the load.
            try {
                List<LuckDrawReward> list = JSON.parseArray(DataCenter.getString(KEY_LUCKYDRAW_REWARD, ""), LuckDrawReward.class);
                if (list != null && !list.isEmpty()) {
                    for (LuckDrawReward reward : list) {
                        if (ServiceManager.getService(TimeService.class).getCurrentTime() < reward.expireTimeStamp) {
                            luckDrawRewards.add(reward);
                        } else {
                            needSave = true;
                        }
                    }
                }
                if (needSave) {
                    DataCenter.putString(KEY_LUCKYDRAW_REWARD, JSON.toJSONString(luckDrawRewards));
                }
            } catch (Exception e) {
            }
        } else {
            boolean needSave = false;
            Iterator<LuckDrawReward> iterator = luckDrawRewards.iterator();
            while (iterator.hasNext()) {
                LuckDrawReward reward = iterator.next();
                if (ServiceManager.getService(TimeService.class).getCurrentTime() >= reward.expireTimeStamp) {
                    iterator.remove();
                    needSave = true;
                }
            }
            if (needSave) {
                DataCenter.putString(KEY_LUCKYDRAW_REWARD, JSON.toJSONString(luckDrawRewards));
            }
        }
        return luckDrawRewards;
    }

    private void addLuckDrawReward(LuckDrawReward luckDrawReward) {
        // Called for its side effect of loading and pruning the list, so addFirst never runs on
        // null.
        getLuckDrawRewardList();
        luckDrawRewards.addFirst(luckDrawReward);
        DataCenter.putString(KEY_LUCKYDRAW_REWARD, JSON.toJSONString(luckDrawRewards));
    }

    /**
     * Grants the next chance by storing its index once the capped score reaches the threshold. For
     * example, a stored count of 1 gives index 2, and a score at the index-2 threshold stores 2.
     * It does nothing until config has loaded.
     */
    public void checkLuckyDrawChance() {
        if (config != null && config.data != null) {
            int nextNeedGetCount = getNextLuckyDrawGotCount();
            int maxScoreValue = getLuckyDrawMaxScoreValue(nextNeedGetCount);
            if (getScore() >= maxScoreValue) {
                DataCenter.putInt(KEY_LUCKYDRAW_GOTCOUNT, nextNeedGetCount);
            }
        }
    }

    private int getNextLuckyDrawGotCount() {
        return DataCenter.getInt(KEY_LUCKYDRAW_GOTCOUNT, 0) + 1;
    }

    /**
     * Adds to a running total that nothing here resets, then notifies the bridge with an empty
     * payload.
     */
    public void onScore(int score) {
        int totalScore = DataCenter.getInt(KEY_GAME_SCORE, 0);
        totalScore += score;
        DataCenter.putInt(KEY_GAME_SCORE, totalScore);
        BridgeHelper.getBridge().XSSdkCallback("lucky_withdrawal_score", "");
    }

    /**
     * Caps the stored total at the next threshold. For example, a total of 55 with a threshold of
     * 40 reports 40, so checkLuckyDrawChance sees equality at most.
     */
    public int getScore() {
        int score = DataCenter.getInt(KEY_GAME_SCORE, 0);
        int maxScore = getNextDrawScore();
        if (score >= maxScore) {
            score = maxScore;
        }
        return score;
    }

    public int getNextDrawScore() {
        if (config == null || config.data == null) {
            // Without config the threshold falls back to 20, the same value the rule lookup uses
            // when no rule matches.
            return 20;
        }
        return getLuckyDrawMaxScoreValue(getNextLuckyDrawGotCount());
    }

    /**
     * Thresholds are cumulative: each draw index in a rule's times range adds that rule's
     * startScore, and the running sum at the requested index is returned. With rules [1,2] at 10
     * and [3,-1] at 20, index 2 gives 20 and index 3 gives 40. An end of -1 makes the range
     * open-ended, and an index that no rule reaches falls back to 20.
     */
    private int getLuckyDrawMaxScoreValue(int nextNeedGetCount) {
        List<LuckyDrawRules> luckyDrawRulesList = ServiceManager.getService(InitConfigService.class).getLuckyDrawRules();
        if (luckyDrawRulesList != null && !luckyDrawRulesList.isEmpty()) {
            int maxScore = 0;
            for (LuckyDrawRules rules : luckyDrawRulesList) {
                int maxEnd = rules.times[1] != -1 ? rules.times[1] : Integer.MAX_VALUE;
                for (int i = rules.times[0]; i <= maxEnd; i++) {
                    maxScore += rules.startScore;
                    if (nextNeedGetCount == i) {
                        return maxScore;
                    }
                }
            }
        }
        return 20;
    }

    /**
     * True when a reward not of type 1 has a value minus the user's amount within the configured
     * warning difference. For example, a reward of 10 and an amount of 8 give 2, which warns if
     * the limit is at least 2. Double.parseDouble throws on a non-numeric string.
     */
    public boolean isWarning() {
        List<LuckDrawReward> luckDrawRewardList = ServiceManager.getService(LuckDrawServiceV3.class).getLuckDrawRewardList();
        if (luckDrawRewardList != null && luckDrawRewardList.size() > 0) {
            for (int i = 0; i < luckDrawRewardList.size(); i++) {
                if (BigDecimalUtil.sub(Double.parseDouble(luckDrawRewardList.get(i).rewardValue), Double.parseDouble(XSBusiSdk.getUserAmount())) <= ServiceManager.getService(InitConfigService.class).getWarningDiffAmount()) {
                    if (luckDrawRewardList.get(i).rewardType != 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
