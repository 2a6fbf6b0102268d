/*
 * Base class for the screen tests. Before each test it initialises utilcode's Utils with the
 * Robolectric application. It then starts a StandInServer from the seed file and writes the server
 * URL and the signed-in user (u1, Alice) into the app's settings. Screens opened through start()
 * are recorded and taken down after the test, before the server stops. The helpers step the paused
 * main looper and also sleep for real time, because the server answers from its own threads. Tests
 * therefore poll with idleUntil() instead of expecting replies within one idle.
 */
package com.eldara.im.chat.support;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.eldara.imsdk.contact.db.ContactDaoManager;
import com.eldara.imsdk.db.greendao.ConversationEntity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.StandInServer;
import unnamed.ConversationCallback;
import unnamed.HttpHelper;
import unnamed.ImManager;
import unnamed.MessageCallback;
import unnamed.UserManager;

/** Starts the stand-in server on an ephemeral port, points the app's settings at it and signs in u1. */
public abstract class StandInServerTest {

    /**
     * A new instance is started for every test from the same seed, so changes made by one test
     * never reach the next.
     */
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick any free port, which is why the URL is read back from the
        // server instead of being built here.
        server = StandInServer.start("127.0.0.1", 0, StandInServer.readSeed("stubs/seed.json"));
        setting(HttpHelper.KEY_SERVER_URL, server.url());
        // Runs before every test, so a test that switches to u2 does not affect the next one.
        setting(UserManager.KEY_USER_UID, "u1");
        setting(UserManager.KEY_USER_NICKNAME, "Alice");
    }

    /** Writes one of the app's settings (server URL, signed-in user, switches). */
    protected static void setting(String key, String value) {
        // commit() returns only after the write, so the value is stored before the next step runs.
        RuntimeEnvironment.getApplication().getSharedPreferences(UserManager.SETTINGS, Context.MODE_PRIVATE).edit()
                .putString(key, value).commit();
    }

    /**
     * Kept in start order and emptied only by JUnit creating a new test instance.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Starts a screen from its intent; it is destroyed after the test, so app-wide listeners let go of it. */
    protected <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        // setup() brings the activity to resumed, as a device would after a launch.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller;
    }

    @After
    public void stopServer() {
        for (ActivityController<?> controller : screens) {
            // Runs the remaining lifecycle in device order so each screen's onPause, onStop and
            // onDestroy code runs before the server goes away.
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /** What the stand-in server serves at the URL. */
    protected static String served(String url) throws Exception {
        // Decodes with the platform default charset. Callers that compare bytes must build their
        // expected string the same way.
        return new String(new java.net.URL(url).openStream().readAllBytes());
    }

    /** Runs the main looper (frames included) until the condition holds; fails after about 10 s. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Each round moves the main looper's clock by 20 ms and then sleeps 20 ms so server
        // threads can answer. 500 rounds is about 10 s of real time.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Checks once more after the loop, so a condition first met in the last round still
        // passes.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Lets replies that change nothing visible arrive. */
    protected static void settle() throws InterruptedException {
        // Has no condition: a fixed 50 rounds is 1 s of looper time and about 0.5 s of real time.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** A view of a list row (View.NO_ID: the row itself), once the row is laid out. */
    protected static View rowView(RecyclerView list, int position, int viewId) throws InterruptedException {
        // A RecyclerView only binds holders for laid-out positions, so the row is scrolled into
        // view before its holder is looked up.
        list.scrollToPosition(position);
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return viewId == View.NO_ID ? row : row.findViewById(viewId);
    }

    protected static void clickRow(RecyclerView list, int position, int viewId) throws InterruptedException {
        rowView(list, position, viewId).performClick();
    }

    /** Taps the item of a list dialog (the message menu) that reads label. */
    protected static void choose(String label) {
        // Only the newest AlertDialog is searched; the first item whose text equals the label is
        // clicked.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(menu).getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(label)) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError(label + " not offered");
    }

    /** The first view of the type in the latest dialog. */
    protected static <T extends View> T inDialog(Class<T> type) {
        // Breadth-first walk. The list grows while the loop reads it, so children are visited
        // after their parents, and the decor view itself can be the match.
        List<View> views = new ArrayList<>();
        views.add(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            if (type.isInstance(views.get(i))) {
                return type.cast(views.get(i));
            }
            if (views.get(i) instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) views.get(i)).getChildCount(); j++) {
                    views.add(((ViewGroup) views.get(i)).getChildAt(j));
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** What the rest of the app has done by the time a screen opens: contacts and conversations loaded. */
    protected static void appStarted() throws InterruptedException {
        // Arrays of one element act as flags that the anonymous callbacks can set.
        boolean[] contacts = new boolean[1];
        // Loads contacts for whoever is signed in now, normally u1. onFail leaves the flag false,
        // so a failed load ends in idleUntil's timeout.
        ContactDaoManager.getInstance().load(UserManager.getInstance().getUserInfo().getUserUid(), new MessageCallback() {
            @Override
            public void onSuccess() {
                contacts[0] = true;
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
        boolean[] conversations = new boolean[1];
        ImManager.getInstance().loadConversations(false, new ConversationCallback() {
            public void onStart() { }

            public void onPageLoaded(int page, List<ConversationEntity> list) { }

            public void onConversationsLoaded(int page, List<ConversationEntity> all, List<ConversationEntity> chats) {
                // Set on the first call; later pages, if any, change nothing here.
                conversations[0] = true;
            }

            public void onConversationUpdated(ConversationEntity conversation) { }

            public void onConversationsDeleted(List<ConversationEntity> list, boolean allClear, boolean allLeave) { }

            public void onListChanged(List<ConversationEntity> list, List<ConversationEntity> all, boolean unread, boolean pin) { }
        });
        idleUntil(() -> contacts[0] && conversations[0]);
    }

    /** The intent that a screen's static launcher starts from another screen. */
    protected static Intent launched(Consumer<Context> launcher) {
        // A plain throwaway activity serves as the launching context. It is not added to screens,
        // so it is never destroyed.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        launcher.accept(host);
        // Robolectric records the intent instead of starting the screen, so the caller can build
        // the screen from it with start().
        return shadowOf(host).getNextStartedActivity();
    }
}
