/*
 * Runs the app's MainActivity under Robolectric and turns text commands into lifecycle steps, new
 * intents, picker results, widget placements and Dart method-channel calls. start must come first,
 * because line uses the controller, the Dart messenger and the widget shadow it sets up. main runs
 * the run test through JUnit, so the same code serves as an interactive tool and as the tests'
 * driver. After each step, report waits until the main looper and any newly started worker threads
 * settle. It then drains the answered replies, the calls to Dart, the started activities and the
 * widget texts, so each output covers only what happened since the previous one.
 */
package com.hd.cost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.hd.cost.widget.CountdownWidgetProvider;
import com.hd.cost.widget.TodayBudgetWidget;

import io.flutter.plugin.common.BinaryMessenger;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The start, not a test: the app under Robolectric as a phone runs it, with the intent URI given on
 * the command line, if any. It plays the Dart side and the phone from standard input, a line each
 * (README), and prints what the app did. The tests drive the app through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {
    /**
     * Integral JSON numbers become Long and the others Double, instead of Gson's default Double
     * for everything, so whole-number arguments reach handlers as whole numbers.
     */
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    /**
     * start registers these so that GET_CONTENT and package-archive VIEW intents for content: URIs
     * resolve. A test removes DOCUMENTS to see what happens when no picker is present.
     */
    static final ComponentName DOCUMENTS = new ComponentName("com.android.documentsui", "com.android.documentsui.Picker");
    static final ComponentName INSTALLER = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.Installer");
    ActivityController<MainActivity> controller;
    BinaryMessenger dart;
    private Application app;
    private ShadowAppWidgetManager homeScreen;
    /**
     * Maps each outstanding reply to the "channel method" text of its call, in call order. report
     * prints a reply and drops it once it is answered, so an unanswered reply can wait here across
     * many lines.
     */
    private final Map<BinaryMessenger.Reply, String> replies = new LinkedHashMap<>();
    /**
     * The latest request for a result seen by report. A pick line answers it and clears it, so a
     * pick needs an open request before it.
     */
    ShadowActivity.IntentForResult picker;
    /**
     * Whether the activity is stopped, which decides how an intent line brings it back.
     */
    private boolean background;

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Robolectric's own logging goes to stderr, leaving stdout for the report.
        System.setProperty("robolectric.logging", "stderr");
        // The URI travels as a system property because JUnit constructs the test class itself and
        // passes it no arguments.
        if (args.length > 0) System.setProperty("phone.uri", args[0]);
        Result result = JUnitCore.runClasses(Phone.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Reads until the end of input. A command that throws is printed as "cannot do" and the
        // loop goes on with the next line.
        System.out.print(start(System.getProperty("phone.uri")));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                if (!line.isBlank()) System.out.print(line(line));
            } catch (RuntimeException e) {
                System.out.println("cannot do: " + line + " (" + e + ")");
            }
        }
        System.out.flush();
    }

    /** MainApplication is up: MainActivity is created, started and resumed, by a VIEW intent for uri if any. */
    String start(String uri) throws Exception {
        // Threads alive now are excluded from report's wait, so only threads this start creates
        // are waited for.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        app = RuntimeEnvironment.getApplication();
        // A phone has an ANDROID_ID, which the analytics stand-in gives as the OAID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                Long.toHexString(new Random().nextLong()));
        // Pin requests are reported as supported so the app can pin widgets; report then asks each
        // newly bound provider to draw.
        homeScreen = shadowOf(AppWidgetManager.getInstance(app));
        homeScreen.setRequestPinAppWidgetSupported(true);
        install(DOCUMENTS, Intent.ACTION_GET_CONTENT, Intent.CATEGORY_OPENABLE, null);
        install(INSTALLER, Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "application/vnd.android.package-archive");
        // Without a URI the activity starts as from the launcher. With one it starts as a VIEW of
        // that URI, which is how the deep-link and file tests begin.
        Intent intent = uri == null ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // setup takes the activity through create, start and resume before anything is read from
        // it.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Channel calls from line go through this messenger, and the tests also ask it which
        // channels have handlers.
        dart = controller.get().getFlutterEngine().getDartExecutor().getBinaryMessenger();
        return report(before, null);
    }

    /** An app of the phone's own that takes content: URIs for action. */
    private void install(ComponentName activity, String action, String category, String type) throws Exception {
        // Matches the content scheme only, so file: and other schemes never resolve to these
        // activities. A type, when given, narrows the match to that MIME type.
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        filter.addDataScheme("content");
        if (type != null) filter.addDataType(type);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    /** Does one input line and tells what the app did. */
    String line(String line) {
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        // Splits into at most three parts, so the JSON argument may itself contain spaces. For
        // example, openFileChannel openFile {"path":"/a b"} gives the channel, the method and the
        // whole JSON.
        String[] word = line.trim().split(" ", 3);
        BinaryMessenger.Reply reply = null;
        switch (word[0]) {
            case "intent":
                // A link or a widget tap reaches the running singleTop activity.
                if (!background) controller.pause();
                controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(word[1])));
                if (background) controller.restart();
                controller.resume();
                background = false;
                break;
            case "pick":
                // The picker answers the request it was opened with; with no URI it was cancelled.
                boolean picked = word.length > 1;
                // The result is tied to the intent the picker was opened with. A picked URI
                // arrives as the data of the result intent; a cancel sends RESULT_CANCELED with no
                // data.
                shadowOf(controller.get()).receiveResult(picker.intent,
                        picked ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                        picked ? new Intent(null, Uri.parse(word[1])) : null);
                picker = null;
                break;
            case "widget":
                // "widget countdown" places a CountdownWidgetProvider widget; any other word
                // places a TodayBudgetWidget.
                boolean countdown = "countdown".equals(word[1]);
                homeScreen.createWidget(countdown ? CountdownWidgetProvider.class : TodayBudgetWidget.class,
                        countdown ? R.layout.widget_countdown : R.layout.widget_today_budget);
                break;
            case "background":
                controller.pause().stop();
                background = true;
                break;
            case "foreground":
                controller.restart().resume();
                background = false;
                break;
            default:
                // Any other first word is a channel name. word[1] is the method, and word[2], if
                // present, is parsed by GSON into maps, lists, strings or numbers.
                reply = dart.call(word[0], word[1], word.length > 2 ? GSON.fromJson(word[2], Object.class) : null);
                // The reply is recorded before report runs, so a reply given while the looper
                // idles is printed under its call's name.
                replies.put(reply, word[0] + " " + word[1]);
        }
        return report(before, reply);
    }

    /**
     * Once the main thread's work, and that of threads started since before, is done: the replies
     * given since, the calls made to Dart, the activities started and the placed widgets' texts.
     */
    private String report(Set<Thread> before, BinaryMessenger.Reply current) {
        // Each round runs the main looper and then joins one new worker for up to 20 ms. Work a
        // worker posts back to the main thread therefore runs in a later round, and the loop ends
        // only when both are quiet.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        boolean busy;
        do {
            main.idle();
            Thread worker = null;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // HandlerThreads loop forever and idle pool workers can linger, so waiting on
                // either would never end.
                if (thread.isAlive() && !thread.isDaemon() && !(thread instanceof HandlerThread) && !before.contains(thread)
                        && !idleInPool(thread)) {
                    worker = thread;
                }
            }
            if (worker != null) {
                try {
                    worker.join(20);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            busy = worker != null || !main.isIdle();
        } while (busy);
        StringBuilder out = new StringBuilder();
        for (Iterator<Map.Entry<BinaryMessenger.Reply, String>> it = replies.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<BinaryMessenger.Reply, String> entry = it.next();
            // A reply reads "no reply" until its handler answers. An unanswered reply is printed
            // only for this line's own call, and it stays in the map for later reports.
            boolean answered = !"no reply".equals(entry.getKey().toString());
            if (answered || entry.getKey() == current) {
                out.append("reply ").append(entry.getValue()).append(": ").append(entry.getKey()).append('\n');
            }
            if (answered) it.remove();
        }
        // The list is locked while read and cleared, so a call added from another thread is
        // neither lost nor printed twice.
        synchronized (dart.toDart) {
            dart.toDart.forEach(call -> out.append("dart ").append(call).append('\n'));
            dart.toDart.clear();
        }
        // Robolectric hands out each recorded start once, so an activity is printed only in the
        // report after it started. Missing data or type prints as null.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            out.append("started ").append(intent.getAction()).append(' ').append(intent.getData()).append(' ')
                    .append(intent.getType()).append(" flags=0x").append(Integer.toHexString(intent.getFlags())).append('\n');
        }
        // Only the last request for a result is kept, as the one the next pick line answers.
        for (ShadowActivity.IntentForResult opened; (opened = shadowOf(controller.get()).getNextStartedActivityForResult()) != null; ) {
            picker = opened;
        }
        for (Class<?> provider : new Class<?>[] {TodayBudgetWidget.class, CountdownWidgetProvider.class}) {
            // Widgets of both providers are printed in every report, not only new ones, followed
            // by the texts of all their TextViews.
            for (int id : AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, provider))) {
                if (homeScreen.getViewFor(id) == null) {
                    // Newly bound by a pin request: as on a phone, the system asks the provider to draw it.
                    app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                            .setComponent(new ComponentName(app, provider))
                            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
                    // The looper idles so the update broadcast is delivered and the views are
                    // drawn before they are read.
                    main.idle();
                }
                out.append("widget ").append(id).append(' ').append(provider.getSimpleName());
                texts(homeScreen.getViewFor(id), out);
                out.append('\n');
            }
        }
        return out.toString();
    }

    /** A pool's worker that waits for work, as Android's SharedPreferences loader does for 10 seconds. */
    private static boolean idleInPool(Thread thread) {
        // A thread is judged idle by its stack: one inside ThreadPoolExecutor.getTask is waiting
        // for work, not doing any.
        for (StackTraceElement frame : thread.getStackTrace()) {
            if (frame.getMethodName().equals("getTask") && frame.getClassName().equals(ThreadPoolExecutor.class.getName())) {
                return true;
            }
        }
        return false;
    }

    private static void texts(View view, StringBuilder out) {
        // Walks the views depth first in child order. For example, a layout with a title and an
        // amount adds " | Today | 12.00".
        if (view instanceof TextView) out.append(" | ").append(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
