package com.valrera.android.xsbusi.service;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.valrera.android.sdk.utils.IDT;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.database.DataCenter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The services' shared config mechanism and the SDK's one request format.
 * <p>
 * Request: POST serverUrl + action, a JSON object of the params plus "deviceId" and "country".
 * Answer: {"code":"0","msg":"","time":serverMillis,"balance":"...","data":{...}}; code "0" is
 * success, any other code is a server refusal. Every answer carries the account's balance and the
 * server's time, which GameDataService and TimeService keep.
 */
public abstract class BaseService<T> {
    public static final String CODE_SUCCESS = "0";
    protected static final int CONFIG_TRIES = 3;
    protected static final long RETRY_DELAY_MS = 2000;
    private static final Gson GSON = new Gson();
    // One thread: requests go out and their answers come back in the order they were made.
    private static final ExecutorService NET = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "xsbusi-net");
        t.setDaemon(true);
        return t;
    });

    protected T config;
    private final Type configType;
    private boolean updating;

    public BaseService() {
        Type type = getClass().getGenericSuperclass();
        configType = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
        String saved = DataCenter.getString(configKey(), null);
        if (saved != null) {
            try {
                config = GSON.fromJson(saved, configType);
            } catch (Exception e) {
                DataCenter.remove(configKey());
            }
        }
    }

    protected abstract String getRequestAction();

    protected abstract boolean isExpired();

    /**
     * A blocked service's config waits for the init config (its rules and switches): its update
     * starts once the init config has loaded or given up.
     */
    protected boolean isUpdateBlocked() {
        return false;
    }

    protected Map<String, Object> getRequestParams() {
        return new HashMap<>();
    }

    protected void onUpdateConfigSuccess() {
    }

    /**
     * Called when every try of a config update failed.
     */
    protected void onUpdateConfigFailOver() {
    }

    /**
     * Fetches the config when it is expired, unless a fetch is already running. A failed fetch is
     * tried again 2 s later, three tries in all.
     */
    public void checkConfigUpdate() {
        if (isUpdateBlocked()) {
            InitConfigService init = ServiceManager.getService(InitConfigService.class);
            if (!init.isReady()) {
                init.waitFor(this);
                return;
            }
        }
        if (updating || !isExpired()) return;
        updating = true;
        requestConfig(CONFIG_TRIES);
    }

    private void requestConfig(final int tries) {
        post(getRequestAction(), getRequestParams(), configType, new RequestHandler<T>() {
            @Override
            public void onPostRequestSuccess(String action, T response, String raw) {
                updating = false;
                config = response;
                restoreConfig();
                onUpdateConfigSuccess();
            }

            @Override
            public void onPostRequestFail(String action, int code, String msg) {
                retry(tries);
            }

            @Override
            public void onPostRequestServerError(String action, String code, String msg) {
                retry(tries);
            }
        });
    }

    private void retry(final int tries) {
        if (tries > 1) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> requestConfig(tries - 1), RETRY_DELAY_MS);
        } else {
            updating = false;
            onUpdateConfigFailOver();
        }
    }

    /**
     * Keeps the current config, so that it survives a restart (the constructor reads it back).
     */
    protected void restoreConfig() {
        if (config != null) {
            DataCenter.putString(configKey(), GSON.toJson(config));
        }
    }

    private String configKey() {
        return "xs_config_" + getClass().getSimpleName();
    }

    /**
     * Posts an action off the main thread; the answer comes back on the main thread, parsed into
     * the handler's type argument.
     */
    protected <R> void postRequest(String action, Map<String, Object> params, RequestHandler<R> handler) {
        Type type = ((ParameterizedType) handler.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        post(action, params, type, handler);
    }

    private <R> void post(final String action, Map<String, Object> params, final Type type, final RequestHandler<R> handler) {
        Map<String, Object> body = new HashMap<>();
        if (params != null) body.putAll(params);
        body.put("deviceId", XSBusi.getDeviceId());
        body.put("country", IDT.getCountry());
        final byte[] json = GSON.toJson(body).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        String base = XSBusi.serverUrl;
        final String url = (base.endsWith("/") ? base : base + "/") + action;
        final Handler main = new Handler(Looper.getMainLooper());
        NET.execute(() -> {
            int http = -1;
            String answer = null;
            String error;
            HttpURLConnection c = null;
            try {
                c = (HttpURLConnection) new URL(url).openConnection();
                c.setConnectTimeout(10000);
                c.setReadTimeout(15000);
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(json);
                }
                http = c.getResponseCode();
                error = "HTTP " + http;
                if (http == HttpURLConnection.HTTP_OK) answer = read(c.getInputStream());
            } catch (Exception e) {
                error = String.valueOf(e.getMessage());
            } finally {
                if (c != null) c.disconnect();
            }
            final int code = http;
            final String raw = answer;
            final String msg = error;
            main.post(() -> deliver(action, type, code, raw, msg, handler));
        });
    }

    private static <R> void deliver(String action, Type type, int http, String raw, String error, RequestHandler<R> handler) {
        if (raw == null) {
            handler.onPostRequestFail(action, http, error);
            return;
        }
        Envelope envelope;
        R response;
        try {
            envelope = GSON.fromJson(raw, Envelope.class);
            response = GSON.fromJson(raw, type);
        } catch (Exception e) {
            handler.onPostRequestFail(action, http, "Bad answer: " + e.getMessage());
            return;
        }
        if (envelope == null || response == null) {
            handler.onPostRequestFail(action, http, "Empty answer");
            return;
        }
        if (envelope.time > 0) ServiceManager.getService(TimeService.class).syncServerTime(envelope.time);
        if (envelope.balance != null) ServiceManager.getService(GameDataService.class).setBalance(envelope.balance);
        if (CODE_SUCCESS.equals(envelope.code)) {
            handler.onPostRequestSuccess(action, response, raw);
        } else {
            handler.onPostRequestServerError(action, envelope.code, envelope.msg);
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = is.read(buf)) > 0; ) out.write(buf, 0, n);
            return new String(out.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    private static class Envelope {
        String code;
        String msg;
        long time;
        String balance;
    }

    /**
     * Answer of postRequest, on the main thread. R is read from the subclass's type argument.
     */
    public static abstract class RequestHandler<R> {
        public abstract void onPostRequestSuccess(String action, R response, String raw);

        /**
         * No answer: code is the HTTP status, or -1 when the server was not reached.
         */
        public abstract void onPostRequestFail(String action, int code, String msg);

        /**
         * The server refused: its code and message.
         */
        public abstract void onPostRequestServerError(String action, String code, String msg);
    }
}
