package com.eldara.im.chat.support;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.StandInServer;
import unnamed.HttpHelper;
import unnamed.UserManager;

/** Starts the stand-in server on an ephemeral port, points the app's settings at it and signs in u1. */
public abstract class StandInServerTest {

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        server = StandInServer.start("127.0.0.1", 0, StandInServer.readSeed("stubs/seed.json"));
        app.getSharedPreferences(UserManager.SETTINGS, Context.MODE_PRIVATE).edit()
                .putString(HttpHelper.KEY_SERVER_URL, server.url())
                .putString(UserManager.KEY_USER_UID, "u1")
                .putString(UserManager.KEY_USER_NICKNAME, "Alice")
                .commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper (frames included) until the condition holds; fails after about 10 s. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Lets replies that change nothing visible arrive. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** The intent that a screen's static launcher starts from another screen. */
    protected static Intent launched(Consumer<Context> launcher) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        launcher.accept(host);
        return shadowOf(host).getNextStartedActivity();
    }
}
