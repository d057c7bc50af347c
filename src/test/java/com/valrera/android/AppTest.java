package com.valrera.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.valrera.android.quit.MainActivity;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.service.InitConfigService;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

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

    @Before
    public void startServer() throws IOException {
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
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
    }

    /** Starts the app (its Application, then MainActivity) in open or closed mode. */
    protected MainActivity launch(boolean open) {
        server.setBusiOpen(open);
        RuntimeEnvironment.getApplication();
        waitFor(() -> ServiceManager.getService(InitConfigService.class).isReady());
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
