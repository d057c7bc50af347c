// Stand-in for the business server that the app's xsbusi services post to (BaseService's protocol).
package busiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Request: POST /action, a JSON object of the action's params plus "deviceId" and "country".
 * Answer: {"code":"0","msg":"","time":millis,"balance":"..","data":{..}}; a refusal has its own
 * code and message. State is kept per deviceId; money follows the country's withdraw threshold.
 * Binds 127.0.0.1 only. Run: java stubs/busiserver/BusiServer.java [port] (default 18080).
 */
public class BusiServer {
    static final int LEVEL_TITLES = 10;
    static final int ANTI_LIMIT = 300;
    // id, type, share of the threshold, daily (1) or once (0), login days, level
    static final double[][] ITEMS = {{1, 1, 0.0001, 0, 0, 0}, {2, 1, 0.001, 1, 0, 0},
            {3, 2, 1, 0, 3, 2}, {4, 2, 2, 0, 7, 5}, {5, 2, 4, 0, 15, 10}, {6, 2, 10, 0, 30, 20}};
    static final double[] WHEEL = {0.001, 0.002, 0.005, 0.01, 0.02, 0.05};
    // country: withdraw threshold, US dollars per unit of its money
    static final Map<String, double[]> COUNTRIES = new HashMap<>();

    static {
        String[] c = {"1", "750000", "0.000063", "2", "300", "0.18", "10", "300", "1.27", "13", "3000", "0.012",
                "22", "3000", "0.011", "24", "6000", "0.0067", "12", "20000", "0.00065", "11", "600", "0.054",
                "19", "10000", "0.0011", "17", "19200", "0.0021", "16", "1020000", "0.00004"};
        for (int i = 0; i < c.length; i += 3) {
            COUNTRIES.put(c[i], new double[]{Double.parseDouble(c[i + 1]), Double.parseDouble(c[i + 2])});
        }
    }

    private HttpServer server;
    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, Object> initOverrides = new HashMap<>();
    private final Map<String, String[]> failNext = new HashMap<>();
    private int itemCount = ITEMS.length;

    static class Device {
        double balance;
        int gates, todayGates, draws;
        String day = "";
        final Map<Integer, Double> pendingGates = new HashMap<>(), pendingTypes = new HashMap<>();
        final Set<Integer> taken = new HashSet<>();
        final Map<Integer, String> takenDay = new HashMap<>();
        final Set<String> loginDays = new HashSet<>();
    }

    static class Refusal extends Exception {
        final String code;

        Refusal(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        new BusiServer().start(port);
        System.out.println("BusiServer on http://127.0.0.1:" + port + "/");
    }

    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Sets a key of the init config's data, e.g. set("combineRules", rulesJsonText) or set("adCd", 30). */
    public synchronized void set(String key, Object value) {
        initOverrides.put(key, value);
    }

    public void setBusiOpen(boolean open) {
        set("busiOpen", open ? 1 : 0);
    }

    public void setAdCd(int seconds) {
        set("adCd", seconds);
    }

    /** The next call of action is refused with code and msg. */
    public synchronized void failNext(String action, String code, String msg) {
        failNext.put(action, new String[]{code, msg});
    }

    /** The withdraw config lists only the first count of ITEMS, until reset. */
    public synchronized void setItemCount(int count) {
        itemCount = count;
    }

    public synchronized double getBalance(String deviceId) {
        return device(deviceId).balance;
    }

    public synchronized void setBalance(String deviceId, double balance) {
        device(deviceId).balance = balance;
    }

    /** Forgets every device, switch and pending failure. */
    public synchronized void reset() {
        devices.clear();
        initOverrides.clear();
        failNext.clear();
        itemCount = ITEMS.length;
    }

    private void handle(HttpExchange ex) throws IOException {
        String answer;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            Object body = new Json(new String(buf.toByteArray(), StandardCharsets.UTF_8)).value();
            synchronized (this) {
                answer = answer(ex.getRequestURI().getPath().substring(1), body instanceof Map ? (Map<?, ?>) body : new HashMap<>());
            }
        } catch (RuntimeException e) {
            answer = "";
        }
        // An unknown action answers 404, a request it cannot read 500.
        int status = answer == null ? 404 : answer.isEmpty() ? 500 : 200;
        byte[] out = (status == 200 ? answer : "{\"code\":\"" + status + "\",\"msg\":\"\"}").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Device device(String id) {
        return devices.computeIfAbsent(id == null ? "" : id, k -> new Device());
    }

    String answer(String action, Map<?, ?> req) {
        Device d = device(str(req, "deviceId"));
        String country = str(req, "country").isEmpty() ? "1" : str(req, "country");
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        if (!today.equals(d.day)) {
            d.day = today;
            d.todayGates = 0;
        }
        d.loginDays.add(today);
        Object data;
        String code = "0", msg = "";
        try {
            String[] fail = failNext.remove(action);
            if (fail != null) throw new Refusal(fail[0], fail[1]);
            data = data(action, req, d, country);
            if (data == null) return null;
        } catch (Refusal r) {
            data = null;
            code = r.code;
            msg = r.getMessage();
        }
        Map<String, Object> env = new LinkedHashMap<>();
        env.put("code", code);
        env.put("msg", msg);
        env.put("time", System.currentTimeMillis());
        env.put("balance", money(country, d.balance));
        env.put("data", data);
        return Json.write(env);
    }

    private Object data(String action, Map<?, ?> req, Device d, String c) throws Refusal {
        double control = control(c);
        switch (action) {
            case "base/init/config/v1":
                return initConfig(c);
            case "base/account/info":
                return map("balance", money(c, d.balance));
            case "base/tv/config/v4":
                return map();
            case "dtbsf/configs/v2": {
                List<Object> rewards = new ArrayList<>();
                for (int i = 0; i < WHEEL.length; i++) {
                    rewards.add(map("rewardId", i + 1, "rewardType", 1, "rewardValue", money(c, prize(c, i)), "expireTimeStamp", 0));
                }
                return map("rewards", rewards);
            }
            case "osea/xigua/gate/reportV1":
            case "osea/nr/gate/reportV1": {
                // The packet of a gate shrinks as the balance nears the threshold.
                int gate = num(req, "gateNumber");
                if (gate <= d.gates) throw new Refusal("100008", "Red packet already drawn");
                double amount = d.todayGates >= ANTI_LIMIT ? unit(c) : Math.max(unit(c), round(c, (control - d.balance) * (gate <= 5 ? 0.1 : 0.02)));
                d.pendingGates.put(gate, amount);
                return packet(d, c, amount, gate % 3 == 0 ? 1 : 0);
            }
            case "xigua/redpack/info/show/v1": {
                double amount = Math.max(unit(c), round(c, (control - d.balance) * 0.01));
                d.pendingTypes.put(num(req, "redPackType"), amount);
                return packet(d, c, amount, 0);
            }
            case "osea/xigua/gate/rewardV1":
            case "osea/nr/gate/rewardV1": {
                int gate = num(req, "gateNumber");
                Double amount = d.pendingGates.remove(gate);
                if (amount == null) {
                    throw gate <= d.gates ? new Refusal("100008", "Red packet already drawn") : new Refusal("100010", "Red packet not found");
                }
                d.gates = Math.max(d.gates, gate);
                d.todayGates++;
                return credit(d, c, amount, req);
            }
            case "xigua/redpack/info/draw": {
                Double amount = d.pendingTypes.remove(num(req, "redPackType"));
                if (amount == null) throw new Refusal("100010", "Red packet not found");
                return credit(d, c, amount, req);
            }
            case "osea/xigua/receive/v1":
            case "osea/nr/receive/v1": {
                // The biggest wheel prize within 5% (the first draw: 10%) of what is left to the threshold.
                int count = num(req, "rewardCount");
                if (count <= d.draws) throw new Refusal("100008", "Lucky draw already drawn");
                double cap = (control - d.balance) * (count == 1 ? 0.1 : 0.05);
                int id = 0;
                for (int i = 0; i < WHEEL.length; i++) if (prize(c, i) <= cap) id = i;
                d.draws = count;
                d.balance = round(c, d.balance + prize(c, id));
                return map("rewardId", id + 1, "rewardType", 1, "rewardValue", money(c, prize(c, id)), "balance", money(c, d.balance));
            }
            case "osea/xigua/rewardExplain/v1":
            case "osea/nr/rewardExplain/v1": {
                List<Object> items = new ArrayList<>();
                for (int i = 0; i < itemCount; i++) items.add(item(d, c, ITEMS[i]));
                int next = LEVEL_TITLES - d.gates % LEVEL_TITLES;
                return map("withdrawConfigs", items, "dayCount", d.todayGates, "titleCountConfig", String.valueOf(d.todayGates + next));
            }
            case "overs/withdraw":
                return withdraw(req, d, c);
            default:
                return null;
        }
    }

    private Object withdraw(Map<?, ?> req, Device d, String c) throws Refusal {
        double[] it = null;
        for (double[] x : ITEMS) if ((int) x[0] == num(req, "n")) it = x;
        if (it == null) throw new Refusal("100001", "Withdraw item not found");
        if (residue(d, it) <= 0) throw new Refusal("100008", it[3] == 1 ? "Already withdrawn today, come back tomorrow" : "Already withdrawn");
        if (str(req, "accountNo").isEmpty() && str(req, "targetOrg").isEmpty()) throw new Refusal("100003", "Account required");
        double amount = amount(c, it);
        if (d.balance + 1e-9 < amount) throw new Refusal("100002", "Balance not enough");
        if (d.loginDays.size() < it[4] || level(d) < it[5]) throw new Refusal("100025", "Waiting: login days or level not reached");
        d.balance = round(c, d.balance - amount);
        d.taken.add((int) it[0]);
        d.takenDay.put((int) it[0], d.day);
        return map("orderId", d.day + "-" + (int) it[0], "amount", money(c, amount), "balance", money(c, d.balance));
    }

    private Object initConfig(String c) {
        double control = control(c);
        Map<String, Object> m = map("busiOpen", 1, "nrRules", map("open", 0, "cc", c), "optimizePop", 0,
                "answerInsertion", 1, "insertionConfig", "10_5,30_4", "fullVideo3", 3, "bidding", 0, "qtsOpen", 0,
                "showToast", 1, "audio", 1, "kwaiTimeOut", 1, "usRate", COUNTRIES.getOrDefault(c, COUNTRIES.get("1"))[1], "adCd", 0,
                "warningDiffAmount", round(c, control * 0.01),
                "luckyDrawRules", new Json("[{\"times\":[1,3],\"startScore\":10},{\"times\":[4,-1],\"startScore\":20}]").value(),
                "combineRules", new Json("[{\"times\":[-1,4],\"type\":1,\"rate\":1},{\"times\":[5,-1],\"type\":1,\"rate\":2}]").value(),
                "combineTip", Arrays.asList(1, 2, 3),
                "forceCfgs", new Json("[{\"times\":[5,-1],\"rate\":[3,4]}]").value());
        for (Map.Entry<String, Object> e : initOverrides.entrySet()) {
            Object v = e.getValue();
            m.put(e.getKey(), v instanceof String && ((String) v).trim().matches("(?s)[\\[{].*") ? new Json((String) v).value() : v);
        }
        return m;
    }

    private Map<String, Object> packet(Device d, String c, double amount, int videoMultiple) {
        return map("amount", money(c, amount), "antiTag", d.todayGates >= ANTI_LIMIT ? 1 : 0, "videoMultipleTag", videoMultiple,
                "huanChongStatus", d.balance >= control(c) * 0.95, "level", level(d),
                "nextLevelTitleCount", LEVEL_TITLES - d.gates % LEVEL_TITLES);
    }

    // A claim after a watched ad (rewardType 1) pays double.
    private Map<String, Object> credit(Device d, String c, double amount, Map<?, ?> req) {
        if (num(req, "rewardType") == 1) amount *= 2;
        d.balance = round(c, d.balance + amount);
        return map("amount", money(c, amount), "balance", money(c, d.balance));
    }

    private Map<String, Object> item(Device d, String c, double[] it) {
        return map("id", (int) it[0], "type", (int) it[1], "balance", money(c, amount(c, it)), "residue", residue(d, it),
                "daysUp", (int) it[3], "daysLogin", d.loginDays.size(), "totalDdays", (int) it[4], "totalLevel", (int) it[5]);
    }

    private static int residue(Device d, double[] it) {
        int id = (int) it[0];
        if (it[3] == 1) return d.day.equals(d.takenDay.get(id)) ? 0 : 1;
        return d.taken.contains(id) ? 0 : 1;
    }

    private static int level(Device d) {
        return 1 + d.gates / LEVEL_TITLES;
    }

    private static double amount(String c, double[] it) {
        return Math.max(unit(c), round(c, control(c) * it[2]));
    }

    private static double prize(String c, int i) {
        return Math.max(unit(c), round(c, control(c) * WHEEL[i]));
    }

    static double control(String c) {
        return COUNTRIES.getOrDefault(c, COUNTRIES.get("1"))[0];
    }

    static boolean decimal(String c) {
        return "2".equals(c) || "10".equals(c);
    }

    static double unit(String c) {
        return decimal(c) ? 0.01 : 1;
    }

    static double round(String c, double v) {
        return decimal(c) ? Math.round(v * 100) / 100.0 : Math.round(v);
    }

    static String money(String c, double v) {
        return decimal(c) ? String.format(Locale.US, "%.2f", v) : String.valueOf(Math.round(v));
    }

    static String str(Map<?, ?> m, String k) {
        Object v = m.get(k);
        return v == null ? "" : v instanceof Double && (Double) v % 1 == 0 ? String.valueOf(((Double) v).longValue()) : String.valueOf(v);
    }

    static int num(Map<?, ?> m, String k) {
        try {
            return (int) Double.parseDouble(str(m, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A small JSON reader (objects, arrays, strings, numbers as Double, booleans, null) and writer. */
    static class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            if (i >= s.length()) return null;
            char ch = s.charAt(i);
            if (ch == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                for (skip(); s.charAt(i) != '}'; skip()) {
                    String k = (String) value();
                    skip();
                    i++; // ':'
                    m.put(k, value());
                    skip();
                    if (s.charAt(i) == ',') i++;
                }
                i++;
                return m;
            }
            if (ch == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                for (skip(); s.charAt(i) != ']'; skip()) {
                    l.add(value());
                    skip();
                    if (s.charAt(i) == ',') i++;
                }
                i++;
                return l;
            }
            if (ch == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char x = s.charAt(i);
                    if (x == '\\') {
                        x = s.charAt(++i);
                        if (x == 'u') {
                            x = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                            i += 4;
                        } else if ("bfnrt".indexOf(x) >= 0) {
                            x = "\b\f\n\r\t".charAt("bfnrt".indexOf(x));
                        }
                    }
                    b.append(x);
                }
                i++;
                return b.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \n\r\t".indexOf(s.charAt(i)) < 0) i++;
            String w = s.substring(start, i);
            return "true".equals(w) ? Boolean.TRUE : "false".equals(w) ? Boolean.FALSE : "null".equals(w) ? null : (Object) Double.valueOf(w);
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        static String write(Object v) {
            if (v == null) return "null";
            if (v instanceof String) {
                StringBuilder b = new StringBuilder("\"");
                for (char ch : ((String) v).toCharArray()) {
                    if (ch == '"' || ch == '\\') b.append('\\').append(ch);
                    else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
                    else b.append(ch);
                }
                return b.append('"').toString();
            }
            if (v instanceof Double && (Double) v % 1 == 0 && !((Double) v).isInfinite()) return String.valueOf(((Double) v).longValue());
            if (v instanceof Number || v instanceof Boolean) return String.valueOf(v);
            StringBuilder b = new StringBuilder();
            if (v instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    b.append(b.length() == 0 ? "" : ",").append(write(String.valueOf(e.getKey()))).append(':').append(write(e.getValue()));
                }
                return "{" + b + "}";
            }
            Iterable<?> items = v instanceof Object[] ? Arrays.asList((Object[]) v) : (Iterable<?>) v;
            for (Object o : items) b.append(b.length() == 0 ? "" : ",").append(write(o));
            return "[" + b + "]";
        }
    }
}
