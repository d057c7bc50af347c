package com.valrera.android.sdk.bean;

/**
 * One ad request: the slot type asked for, where it comes from, and what the network reported for
 * the impression (source id and bidding price).
 */
public class AdData {
    private String id;
    private String source;
    private String type;
    private boolean redPacket;
    private boolean cdIgnor;
    private String adSourceId;
    private String bidding;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRedPacket(boolean redPacket) {
        this.redPacket = redPacket;
    }

    /**
     * True when this request is played even during the ad cooldown.
     */
    public boolean isCdIgnor() {
        return cdIgnor;
    }

    public void setCdIgnor(boolean cdIgnor) {
        this.cdIgnor = cdIgnor;
    }

    public String getAdSourceId() {
        return adSourceId;
    }

    public void setAdSourceId(String adSourceId) {
        this.adSourceId = adSourceId;
    }

    public void setBidding(String bidding) {
        this.bidding = bidding;
    }
}
