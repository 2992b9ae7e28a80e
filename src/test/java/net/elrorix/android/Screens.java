package net.elrorix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elrorix.android.bootstrap.BootstrapActivity;
import com.elrorix.android.bootstrap.StartupTaskManager;
import com.elrorix.android.data.AccountManager;
import com.elrorix.android.di.DiWrap;
import com.elrorix.android.utils.DateTimeHelper;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.elrorix.android.data.ProfileDao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import lat.fandango.framework.user.login.data.dao.AuthSharedPrefDaoImpl;
import unnamed.AuthSession;
import unnamed.LocalStorage;

/**
 * Drives activities under Robolectric the way the system would: readies the app, starts a screen
 * (from a Starter launch method), follows the activity it starts in turn, waits for background work
 * to show on screen, and finds and clicks views by their text.
 */
public final class Screens {
    private static final long SETTLE_MILLIS = 2000;

    public static Activity start(Intent intent) throws Exception {
        runStartupTasks();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A request to the content API stand-in (a form makes it a POST), and its JSON answer. */
    public static JsonElement api(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("elrorix.api.host") + path).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonElement.class);
        }
    }

    /** A URL the app hands on: absolute on the content API stand-in, which answers it; its content type. */
    public static String served(String url) throws Exception {
        assertTrue(url, url.startsWith("http://" + System.getProperty("elrorix.api.host") + "/"));
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, c.getResponseCode());
        return c.getContentType();
    }

    /** Signs a made-up user in as the other version's login leaves it: the stand-in's token in the stored session. */
    public static String signInSession(String login, String password) throws Exception {
        ContentApiServer.start();
        String token = api("/tokens.json", "login=" + login + "&password=" + password).getAsJsonObject().get("token").getAsString();
        new AuthSharedPrefDaoImpl(new LocalStorage(RuntimeEnvironment.getApplication())).saveSession(new AuthSession(token, "refresh", 3600, "2030-01-01"));
        return token;
    }

    /**
     * DateTimeHelper's formatters keep the locale of their first use in this JVM, for all later tests: a test in
     * another locale calls this first, so that they are made in the US one that the other tests expect.
     */
    public static void usFormatters() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
        DateTimeHelper.API_HOUR_PARSER.toPattern();
        Locale.setDefault(locale);
    }

    /**
     * Starts the content API stand-in, runs the startup tasks and waits for the application's
     * background start, so that a screen can be started directly afterwards. Nobody is signed in.
     */
    public static void ready() throws Exception {
        ContentApiServer.start();
        runStartupTasks();
        awaitAppStart();
        ProfileDao.resetUser();
    }

    /**
     * Waits for the application's background start (prefs loaded). Each test has an application of
     * its own, but the start keeps the prefs it loads in statics, and a start that an earlier test
     * left running (more so on a loaded machine) would swap them and the location flag later, or
     * switch the widgets in the package state that all tests share. So this waits until the statics
     * hold this application's prefs and no start is at work any more.
     */
    public static void awaitAppStart() throws InterruptedException {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ElrorixPrefs", 0);
        long end = System.currentTimeMillis() + 20000;
        while ((ReflectionHelpers.getStaticField(ElrorixApplication.class, "sSettings") != prefs || appStarting())
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Whether an application start's background task (a pool thread named for it) still runs. */
    private static boolean appStarting() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("ElrorixApplication.runNonBlockingBgTasks")) {
                return true;
            }
        }
        return false;
    }

    /** Picks Maple Falls (97401) as the user's location, as the location picker would. */
    public static void atMapleFalls() {
        Context app = RuntimeEnvironment.getApplication();
        ElrorixApplication.setUserLocation(DiWrap.elrorixComponent(app).locationControl(), 44.052, -123.086, "97401");
        ElrorixApplication.setUseLocationServiceFlag(false);
    }

    /** Signs jwren in the way LoginPageFragment does. */
    public static void signIn() throws Exception {
        ElrorixApplication.setTosAccepted(true);
        ProfileDao.loginUser("jwren", "lantern42", "FLX");
        AccountManager.instance().onFlxLogin();
        ProfileDao.fetchUser(RuntimeEnvironment.getApplication(), "LB");
    }

    /**
     * Runs the app's secondary startup tasks off the main thread, as the launcher does, so that a
     * screen started directly finds them done (run on the main thread they would wait for the tag
     * manager's callback, which only the main looper delivers).
     */
    public static void runStartupTasks() throws InterruptedException {
        if (StartupTaskManager.instance().hasSecondaryAppProcTasksRun()) {
            return;
        }
        Thread tasks = new Thread(() -> StartupTaskManager.instance().runSecondaryAppProcTasks(RuntimeEnvironment.getApplication()));
        tasks.start();
        while (tasks.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            tasks.join(20);
        }
    }

    /** The intent a Starter launch method starts. */
    public static Intent launched(Consumer<Context> launch) {
        Intent[] out = new Intent[1];
        launch.accept(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public void startActivity(Intent intent) {
                out[0] = intent;
            }
        });
        return out[0];
    }

    /** Starts the intent and follows the activities it starts in turn. */
    public static Activity open(Intent intent) throws Exception {
        return follow(start(intent), 20000);
    }

    /** The activity the given one started last, started in turn. */
    public static Activity next(Activity from) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        return start(shadowOf(from).getNextStartedActivity());
    }

    /**
     * Follows started activities until one stays, allowing the permissions they ask for. The
     * bootstrap activity always hands on, so it is waited for up to the given time; another screen
     * stays once it has started nothing for a while.
     */
    public static Activity follow(Activity activity, long timeoutMillis) throws Exception {
        while (true) {
            Intent next = null;
            long start = System.currentTimeMillis();
            long wait = activity instanceof BootstrapActivity ? timeoutMillis : SETTLE_MILLIS;
            while (next == null && (activity.isFinishing() || System.currentTimeMillis() - start < wait)
                    && System.currentTimeMillis() - start < timeoutMillis) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(activity).getNextStartedActivity();
                if (next == null) {
                    Thread.sleep(50);
                    // the clock runs as the wall clock does, so that delayed hand-ons (a splash screen's) come due
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                }
            }
            if (next == null) {
                return activity;
            }
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                allow(activity, next);
            } else {
                activity = start(next);
            }
        }
    }

    /** Answers the permission request the activity started as a user tapping "Allow" would. */
    public static void allow(Activity activity, Intent request) {
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        int[] granted = new int[names.length]; // all PERMISSION_GRANTED (0)
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, granted));
    }

    /** Runs the main looper until the screen's visible texts satisfy the condition, or the time is up. */
    public static List<String> waitForTexts(Activity activity, Predicate<List<String>> done, long timeoutMillis)
            throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        List<String> texts = visibleTexts(activity);
        while (!done.test(texts) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            texts = visibleTexts(activity);
        }
        return texts;
    }

    /** Waits until the screen shows all the texts; returns the visible texts. */
    public static List<String> waitForTexts(Activity screen, String... texts) throws InterruptedException {
        return waitForTexts(screen, t -> t.containsAll(Arrays.asList(texts)), 20000);
    }

    /** Runs the main looper, its clock too (animations, drawers), until the value satisfies the condition. */
    public static <T> T await(Supplier<T> value, Predicate<T> done, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        T v = value.get();
        while (!done.test(v) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            v = value.get();
        }
        return v;
    }

    public static boolean await(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        return await(done::getAsBoolean, d -> d, timeoutMillis);
    }

    public static List<String> visibleTexts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of the subtree's visible text views. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        for (View v : views(view, v -> v instanceof TextView)) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        return out;
    }

    /** Visible views of the subtree that match. */
    public static List<View> views(View view, Predicate<View> match) {
        List<View> out = new ArrayList<>();
        collect(view, match, out);
        return out;
    }

    public static View find(Activity activity, Predicate<View> match) {
        List<View> found = views(activity.getWindow().getDecorView(), match);
        return found.isEmpty() ? null : found.get(0);
    }

    public static Predicate<View> withText(String text) {
        return v -> v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim());
    }

    /**
     * Clicks the first visible view showing the text: its nearest clickable view, else its list row.
     * Returns the intent the screen started, if any.
     */
    public static Intent click(Activity screen, String text) {
        for (View v = find(screen, withText(text)); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                break;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Clicks a button of the dialog shown last. */
    public static void clickDialog(int which) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collect(View view, Predicate<View> match, List<View> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (match.test(view)) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), match, out);
            }
        }
    }

    private Screens() {
    }
}
