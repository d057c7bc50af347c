package com.valrera.android.xsbusi.service;

import com.valrera.android.xsbusi.module.AdRule;
import com.valrera.android.xsbusi.module.CombineRule;
import com.valrera.android.xsbusi.module.LuckyDrawRules;
import com.valrera.android.xsbusi.module.NrRules;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's init config (base/init/config/v1): the business switches and the rules of the
 * other services. It is kept, so a later launch starts with the last one; each getter has its
 * default while none has loaded.
 */
public class InitConfigService extends BaseService<InitConfigService.InitConfig> {

    private boolean expired = true;
    private boolean ready;
    private final List<BaseService<?>> waiting = new ArrayList<>();

    public static class InitConfig {
        public String code;
        public String msg;
        public Data data;
    }

    public static class Data {
        public int busiOpen;
        public NrRules nrRules;
        public int optimizePop;
        public int answerInsertion;
        public String insertionConfig;
        public int fullVideo3;
        public int bidding;
        public int qtsOpen;
        public Integer showToast;
        public Integer audio;
        public Float kwaiTimeOut;
        public Double usRate;
        public int adCd;
        public double warningDiffAmount;
        public List<LuckyDrawRules> luckyDrawRules;
        public List<CombineRule> combineRules;
        public int[] combineTip;
        public List<AdRule> forceCfgs;
    }

    @Override
    protected String getRequestAction() {
        return "base/init/config/v1";
    }

    @Override
    protected boolean isExpired() {
        return expired;
    }

    @Override
    protected void onUpdateConfigSuccess() {
        expired = false;
        release();
    }

    @Override
    protected void onUpdateConfigFailOver() {
        release();
    }

    /**
     * True once this launch's init config has loaded or given up.
     */
    public boolean isReady() {
        return ready;
    }

    /**
     * A blocked service asks again for its config once the init config is ready.
     */
    void waitFor(BaseService<?> service) {
        if (!waiting.contains(service)) waiting.add(service);
    }

    private void release() {
        ready = true;
        List<BaseService<?>> list = new ArrayList<>(waiting);
        waiting.clear();
        for (BaseService<?> service : list) {
            service.checkConfigUpdate();
        }
    }

    private Data data() {
        return config != null ? config.data : null;
    }

    public boolean isBusiOpen() {
        return data() != null && data().busiOpen == 1;
    }

    public boolean getNrOpen() {
        return data() != null && data().nrRules != null && data().nrRules.open == 1;
    }

    public boolean getOptimizePop() {
        return data() != null && data().optimizePop == 1;
    }

    public boolean isAnswerInsertion() {
        return data() != null && data().answerInsertion == 1;
    }

    /**
     * Insertion points as "max_interval" bands, "" when none.
     */
    public String getInsertionConfig() {
        return data() != null && data().insertionConfig != null ? data().insertionConfig : "";
    }

    public int getFullVideo3() {
        return data() != null ? data().fullVideo3 : 0;
    }

    public boolean isBidding() {
        return data() != null && data().bidding == 1;
    }

    public boolean isQtsOpen() {
        return data() != null && data().qtsOpen == 1;
    }

    public boolean isShowToast() {
        return data() == null || data().showToast == null || data().showToast == 1;
    }

    public boolean isAudio() {
        return data() == null || data().audio == null || data().audio == 1;
    }

    /**
     * Hours after which a loaded Kwai ad is stale.
     */
    public float getKwaiTimeOut() {
        return data() != null && data().kwaiTimeOut != null ? data().kwaiTimeOut : 1f;
    }

    /**
     * US dollars per unit of the country's money (the default country's rupiah when unknown).
     */
    public double getUSRate() {
        return data() != null && data().usRate != null ? data().usRate : 0.000063;
    }

    /**
     * Seconds of ad cooldown, 0 when absent.
     */
    public int getAdCd() {
        return data() != null ? Math.max(0, data().adCd) : 0;
    }

    public double getWarningDiffAmount() {
        return data() != null ? data().warningDiffAmount : 0;
    }

    public List<LuckyDrawRules> getLuckyDrawRules() {
        return data() != null ? data().luckyDrawRules : null;
    }

    public List<CombineRule> getCombineRules() {
        return data() != null ? data().combineRules : null;
    }

    public int[] getCombineTip() {
        return data() != null ? data().combineTip : null;
    }

    public List<AdRule> getForceCfgs() {
        return data() != null ? data().forceCfgs : null;
    }
}
