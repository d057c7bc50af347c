package com.valrera.android.xsbusi.service;

import android.text.TextUtils;

import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.utils.Utils;

import org.json.JSONObject;

/**
 * The user's balance: the one the server's answers carry, kept in DataCenter. refreshAccount
 * re-reads it from the server (base/account/info).
 */
public class GameDataService extends BaseService<GameDataService.Account> {
    private static final String KEY_BALANCE = "xs_balance";

    public static class Account {
        public String code;
        public String msg;
        public Data data;

        public static class Data {
            public String balance;
        }
    }

    @Override
    protected String getRequestAction() {
        return "base/account/info";
    }

    @Override
    protected boolean isExpired() {
        // The balance is re-read on every refresh.
        return true;
    }

    @Override
    protected void onUpdateConfigSuccess() {
        if (config.data != null) setBalance(config.data.balance);
        BridgeHelper.getBridge().XSSdkCallback("account_refresh", "{\"balance\":\"" + getAmountString() + "\"}");
    }

    public void refreshAccount() {
        checkConfigUpdate();
    }

    /**
     * A reward was credited: keeps the server's new balance and tells the app.
     */
    public void onReward(int source, String amount, String balance) {
        setBalance(balance);
        try {
            JSONObject json = new JSONObject();
            json.put("source", source);
            json.put("amount", amount);
            json.put("balance", getAmountString());
            BridgeHelper.getBridge().XSSdkCallback("reward", json.toString());
        } catch (Exception ignored) {
        }
    }

    public void setBalance(String balance) {
        if (!TextUtils.isEmpty(balance)) DataCenter.putString(KEY_BALANCE, balance);
    }

    public String getAmountString() {
        return DataCenter.getString(KEY_BALANCE, "0");
    }

    public double getAmount() {
        return Utils.getDoubleValue(getAmountString());
    }
}
