package com.valrera.android.xsbusi.module;

import java.util.UUID;

/**
 * A red packet ready to claim. Each new config carries its own id, under which the service files it.
 */
public class RedPacketRewardConfig {
    public String configId = UUID.randomUUID().toString();
    public int realSource;
    public int source;
    public String value;
    public int type;
    public boolean hasExtraRewardv2;
    public boolean isFullVideo;
    public int times;
    public int index;
    public boolean showRedUI;
    public int nextLevelTitleCount;
    public int level;
    public boolean huanChongStatus;
}
