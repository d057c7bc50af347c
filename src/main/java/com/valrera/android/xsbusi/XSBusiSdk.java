package com.valrera.android.xsbusi;

import android.text.Spanned;

import com.valrera.android.xsbusi.bridge.android.WithdrawCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawConfigCallback;
import com.valrera.android.xsbusi.callback.LuckyDrawRewardCallBack;
import com.valrera.android.xsbusi.callback.RPConfigCallBack;
import com.valrera.android.xsbusi.callback.RPRewardCallBack;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.LuckDrawServiceV3;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;
import com.valrera.android.xsbusi.service.WithdrawServiceV5;
import com.valrera.android.xsbusi.utils.Utils;

import java.util.Map;

/**
 * The business SDK's facade for the screens: each call goes to the service that does its work.
 */
public class XSBusiSdk {

    private static InitConfigService initConfig() {
        return ServiceManager.getService(InitConfigService.class);
    }

    private static RedPacketServiceV3 redPacket() {
        return ServiceManager.getService(RedPacketServiceV3.class);
    }

    private static LuckDrawServiceV3 luckDraw() {
        return ServiceManager.getService(LuckDrawServiceV3.class);
    }

    private static WithdrawServiceV5 withdraw() {
        return ServiceManager.getService(WithdrawServiceV5.class);
    }

    private static GameDataService gameData() {
        return ServiceManager.getService(GameDataService.class);
    }

    /*************************** init config switches ***************************/

    public static boolean isBusiOpen() {
        return initConfig().isBusiOpen();
    }

    public static boolean getNrOpen() {
        return initConfig().getNrOpen();
    }

    public static boolean getOptimizePop() {
        return initConfig().getOptimizePop();
    }

    public static boolean isAnswerInsertion() {
        return initConfig().isAnswerInsertion();
    }

    public static int getFullVideo3() {
        return initConfig().getFullVideo3();
    }

    public static boolean isBidding() {
        return initConfig().isBidding();
    }

    public static boolean showToast() {
        return initConfig().isShowToast();
    }

    public static boolean isAudio() {
        return initConfig().isAudio();
    }

    public static float getKwaiTimeOut() {
        return initConfig().getKwaiTimeOut();
    }

    public static double getUSRate() {
        return initConfig().getUSRate();
    }

    /*************************** account ***************************/

    /**
     * The balance as the country counts it: whole units, or two decimals for "2" and "10".
     */
    public static String getCashAmount() {
        return Utils.getFormatCountryValue(gameData().getAmountString());
    }

    /**
     * The balance as the server sent it.
     */
    public static String getUserAmount() {
        return gameData().getAmountString();
    }

    public static void refreshAccount() {
        gameData().refreshAccount();
    }

    /**
     * The amount from which a withdraw is possible.
     */
    public static int getControlAmount() {
        return withdraw().getControl();
    }

    /*************************** red packets ***************************/

    /**
     * Counts a right answer; at 0 the red packet config is fetched and handed to the callback.
     * Returns the answers still needed.
     */
    public static int syntheticCheck(RPConfigCallBack callBack) {
        RedPacketServiceV3 service = redPacket();
        if (!service.isConfigReady()) {
            // A config that failed to load is asked again.
            service.checkConfigUpdate();
        }
        return service.syntheticCheck(callBack);
    }

    public static void getRedPacketReward(String configId, boolean fullVideo, RPRewardCallBack callBack) {
        redPacket().handleRedPacketClick(configId, fullVideo, callBack);
    }

    public static int getSUCCCount() {
        return redPacket().getSUCCCOUNT();
    }

    /*************************** lucky draw ***************************/

    public static void onScore(int score) {
        // A config that failed to load is asked again (no request once loaded).
        luckDraw().checkConfigUpdate();
        luckDraw().onScore(score);
    }

    public static int getScore() {
        return luckDraw().getScore();
    }

    public static int getNextDrawScore() {
        return luckDraw().getNextDrawScore();
    }

    /**
     * drawId names the wheel; the app has one.
     */
    public static void luckDraw(long drawId, LuckyDrawRewardCallBack callBack) {
        luckDraw().luckDraw(callBack);
    }

    /**
     * The draw just taken moves the threshold on.
     */
    public static void onLuckySlots() {
        luckDraw().checkLuckyDrawChance();
    }

    /*************************** withdraw ***************************/

    public static Spanned getGuideBubblesText() {
        return withdraw().getGuideBubblesText();
    }

    public static void withdraw(int id, String account, Map<String, String> rawMap, WithdrawCallback callback) {
        withdraw().withdraw(id, account, rawMap, callback);
    }

    public static void getNewWithdrawConfig(WithdrawConfigCallback callback) {
        withdraw().getGameConfig(callback);
    }
}
