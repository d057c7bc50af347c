package com.valrera.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.valrera.android.quit.MainActivity;
import com.valrera.android.quit.manager.AnswerAudioManager;
import com.valrera.android.quit.manager.ButtonAudioManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.service.BaseService;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;
import com.valrera.android.xsbusi.utils.Utils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import busiserver.BusiServer;

/**
 * Base of the app's tests: the business server stand-in runs on this machine, sounds play, and
 * the app starts from its manifest only when a test asks for it, after the server is up.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTest {
    protected static BusiServer server;
    private final CountDownLatch held = new CountDownLatch(1);

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            BusiServer s = new BusiServer();
            for (int port = 18080; server == null; port++) {
                try {
                    s.start(port);
                    server = s;
                    XSBusi.serverUrl = "http://127.0.0.1:" + port + "/";
                } catch (IOException e) {
                    if (port > 18120) throw e;
                }
            }
        }
        server.reset();
        // Each test starts as a new process would: no last tap (the clock starts again), fresh ad
        // singletons, no ad cooldown (and fresh sound singletons, see drainRequests).
        setStatic(Utils.class.getName(), "lastClickTime", Long.MIN_VALUE / 2);
        for (String slot : new String[]{"Max", "Kwai", "Bigo"}) {
            setStatic("com.valrera.android.sdk.mediation.max." + slot + "ADFullManager", "adManager", null);
            setStatic("com.valrera.android.sdk.mediation.max." + slot + "ADRewardManager", "adManager", null);
        }
        setStatic(XSAdSdk.class.getName(), "lastPlayAt", -1L);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
    }

    /**
     * Lets the server's answers still on their way arrive now, not in the next test, and gives
     * the next test fresh sound singletons (made here, as their players would start the app).
     */
    @After
    public void drainRequests() throws Exception {
        held.countDown();
        ExecutorService net = net();
        for (int i = 0; i < 3; i++) {
            net.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        setStatic(AnswerAudioManager.class.getName() + "$AudioManagerHolder", "audioManager", new AnswerAudioManager());
        setStatic(ButtonAudioManager.class.getName() + "$AudioManagerHolder", "audioManager", new ButtonAudioManager());
    }

    /** Holds the requests sent from now on, until the latch is counted down (at the latest after the test). */
    protected CountDownLatch holdRequests() throws Exception {
        CountDownLatch held = this.held;
        net().execute(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        return held;
    }

    private static ExecutorService net() throws Exception {
        Field field = BaseService.class.getDeclaredField("NET");
        field.setAccessible(true);
        return (ExecutorService) field.get(null);
    }

    protected static void setStatic(String className, String name, Object value) throws Exception {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Starts the app (its Application, then MainActivity) in open or closed mode. */
    protected MainActivity launch(boolean open) {
        server.setBusiOpen(open);
        RuntimeEnvironment.getApplication();
        // In open mode the red packet config follows the init config: both are in before the home
        // screen takes answers.
        waitFor(() -> ServiceManager.getService(InitConfigService.class).isReady()
                && (!open || ServiceManager.getService(RedPacketServiceV3.class).isConfigReady()));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper, letting the server's answers in, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets ms of the main looper's time pass. */
    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static void tap(View view) {
        idle(1000);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
