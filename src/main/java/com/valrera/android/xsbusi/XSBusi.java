package com.valrera.android.xsbusi;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.LuckDrawServiceV3;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;
import com.valrera.android.xsbusi.service.TimeService;
import com.valrera.android.xsbusi.service.WithdrawServiceV5;

import java.util.UUID;

/**
 * Start of the business SDK: the application context, the storage and the services' configs.
 */
public class XSBusi {
    public static Context context;
    /**
     * The business server's address, this machine by default; the system property
     * xsbusi.server or a direct assignment points it elsewhere.
     */
    public static String serverUrl = System.getProperty("xsbusi.server", "http://127.0.0.1:18080/");

    private static final String KEY_DEVICE_ID = "xs_device_id";

    /**
     * Called first in the application's onCreate, on the main thread, where the services that
     * create Handlers are built.
     */
    public static void init(Application app) {
        context = app.getApplicationContext();
        DataCenter.init(app);
        ServiceManager.clear();
        WithdrawServiceV5.isExpired = true;
        ServiceManager.getService(TimeService.class);
        ServiceManager.getService(WithdrawServiceV5.class);
        ServiceManager.getService(InitConfigService.class).checkConfigUpdate();
        // Held back until the init config is in (isUpdateBlocked).
        ServiceManager.getService(RedPacketServiceV3.class).checkConfigUpdate();
        ServiceManager.getService(LuckDrawServiceV3.class).checkConfigUpdate();
        ServiceManager.getService(GameDataService.class).refreshAccount();
    }

    /**
     * The user's id on the business server: the app's id (UnityNative.getTdid), or a random one,
     * kept once chosen.
     */
    public static String getDeviceId() {
        String id = DataCenter.getString(KEY_DEVICE_ID, null);
        if (TextUtils.isEmpty(id)) {
            try {
                id = UnityNative.getTdid();
            } catch (Throwable ignored) {
            }
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
            }
            DataCenter.putString(KEY_DEVICE_ID, id);
        }
        return id;
    }
}
