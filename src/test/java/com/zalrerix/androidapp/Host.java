/*
 * JUnit rule that stands in for the device in Robolectric tests. before starts a StubServer over
 * an emptied DATA folder, and after stops it. Tests publish replies with serve, then drive the app
 * with runStartedServices, until, settle and passTime, which loop over started-service intents and
 * the paused main looper, and they open the next screen with next. services keeps one instance per
 * service class across calls, and startId counts every start made during the test.
 */
package com.zalrerix.androidapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/**
 * Does the host's part that Android would do and Robolectric doesn't: runs the stubs/ server,
 * runs the services the app starts, lets the main looper and timers run, and opens the
 * activities the app starts.
 */
public class Host extends ExternalResource {

    /** Where tests write the files the stubs/ server answers with; stubs/data holds the samples. */
    public static final File DATA = new File("target/stub-data");

    public StubServer server;
    private final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();
    private int startId;

    @Override
    protected void before() throws Throwable {
        // Clearing the folder first keeps files served in an earlier test from answering in this
        // one.
        delete(DATA);
        DATA.mkdirs();
        server = new StubServer(DATA, new File("stubs/data")).start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Stores a file that the server answers for http://<host>/<path>. */
    public void serve(String hostAndPath, String content) throws Exception {
        serve(hostAndPath, content.getBytes(StandardCharsets.UTF_8));
    }

    public void serve(String hostAndPath, byte[] content) throws Exception {
        // For example, "example.org/a/b.json" becomes target/stub-data/example.org/a/b.json, and
        // any missing folders are created first.
        File file = new File(DATA, hostAndPath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
    }

    /** Whether the server was asked for this path. */
    public boolean requested(String path) {
        // Exact string match against every call the server has recorded so far in this test.
        return server.calls().stream().anyMatch(call -> call.path.equals(path));
    }

    /** Takes the device off the network, as the app's connection checks see it. */
    public void offline() {
        // With no active network info, app code that asks ConnectivityManager for the active
        // network gets null.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The text of the activity's TextView with this id. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs each service started since the last call, as Android would. */
    public boolean runStartedServices() throws Exception {
        boolean ran = false;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // The class comes from the intent's explicit component. An intent without one has a
            // null component, and this line throws.
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            Service service = services.get(type);
            // A service is created only on its first start and reused for later ones, as Android
            // keeps a running service alive.
            if (service == null) {
                service = Robolectric.buildService(type.asSubclass(Service.class), intent).create().get();
                services.put(type, service);
            }
            // startId grows across the whole test, so three starts, of the same service or
            // different ones, get 1, 2 and 3.
            service.onStartCommand(intent, 0, ++startId);
            ran = true;
        }
        return ran;
    }

    /** Runs services, the main looper and its due messages until the condition holds. */
    public void until(BooleanSupplier condition) throws Exception {
        // The 20 seconds are measured on the wall clock, not looper time. The condition is checked
        // before each round, so a condition that already holds returns at once.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            // The pause gives background threads time to post their replies to the main looper
            // before the next round.
            Thread.sleep(10);
        }
    }

    /** Whether a thread is running code of the given class, such as a worker blocked in its looper. */
    public static boolean running(Class<?> type) {
        // Scans every frame of every live thread. A thread that only holds an instance of the
        // class, while running other code, does not count.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> Arrays.stream(thread.getStackTrace())
                .anyMatch(frame -> frame.getClassName().equals(type.getName())));
    }

    /** Lets the app work for a while: services, background replies and the main looper. */
    public void settle() throws Exception {
        // Always runs for about 400 ms of wall clock, with no early exit, so background work has
        // time to answer.
        long end = System.currentTimeMillis() + 400;
        while (System.currentTimeMillis() < end) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Lets the app's timers run for the given time, as the clock passes. */
    public void passTime(Duration duration) throws Exception {
        // idleFor moves the paused main looper's clock forward and runs the messages due within
        // that time; settle then handles the work those messages start.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        settle();
    }

    /** Opens the activity that the given one started, as Android would. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T next(Activity from) throws Exception {
        // getNextStartedActivity removes the intent it returns, so a second call on the same
        // activity sees the following one, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            fail("no activity started by " + from);
        }
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup takes the new activity through to resumed, while the starting activity is left in
        // its current state; Screens.next instead pauses and stops it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller.get();
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion.
        // Children are deleted before their folder, so the folder is empty when it is removed.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
