/*
 * Keeps one process-wide monitor that, once started, checks how many displays the device has and
 * registers a listener for display changes. getInstance builds the singleton around an application
 * context. start runs the setup once on a WorkerThread, which starts a dedicated HandlerThread so
 * that listener callbacks arrive on its looper. When more than one display is present, the count,
 * names and details go to the DisplayInfoReporter singleton before the listener is registered.
 * finalize unregisters the listener and stops that thread.
 */
package display.monitor.Pgl;

import android.app.Application;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.Display;

import com.task.thread.WorkerThread;

/**
 * DisplayMonitor 监控器
 * 检测多显示屏
 */
public final class DisplayMonitor {
    private static DisplayMonitor instance;
    private DisplayManager displayManager;
    private DisplayChangeListener displayListener;
    private boolean started = false;
    private Context appContext;
    /**
     * This thread is created in the constructor but started only inside start's background task. A
     * Thread can be started once, and the started flag ensures that.
     */
    private final HandlerThread handlerThread;

    @Override
    protected void finalize() throws Throwable {
        synchronized (this) {
            try {
                if (displayManager != null && displayListener != null) {
                    displayManager.unregisterDisplayListener(displayListener);
                }
            } catch (Throwable e) {
            }
            if (handlerThread != null) {
                try {
                    handlerThread.quitSafely();
                } catch (Throwable e) {
                }
            }
        }
        super.finalize();
    }

    private DisplayMonitor(Context context) {
        appContext = context.getApplicationContext();
        // If the application context is not an Application instance, a reflective lookup is tried.
        // The plain application context is kept when that lookup returns null.
        if (!(appContext instanceof Application)) {
            Context application = getApplication();
            if (application == null) {
                application = appContext;
            }
            appContext = application;
        }
        handlerThread = new HandlerThread((String) com.volcengine.mobsecBiz.matrix.pgla.a(16777217, 0, 0L, "",
                new byte[]{}));
    }

    public static DisplayMonitor getInstance(Context context) {
        synchronized (DisplayMonitor.class) {
            if (instance == null) {
                instance = new DisplayMonitor(context);
            }
            return instance;
        }
    }

    /**
     * Calls a no-argument static method on a class looked up by name and casts the result to
     * Application. Any failure in the lookup, the call or the cast yields null.
     */
    private static Application getApplication() {
        try {
            return (Application) Class.forName((String) com.volcengine.mobsecBiz.matrix.pgla.a(16777217, 0, 0L, "",
                    new byte[]{}))
                    .getMethod((String) com.volcengine.mobsecBiz.matrix.pgla.a(16777217, 0, 0L, "",
                    new byte[]{}))
                    .invoke(null);
        } catch (Throwable th) {
            return null;
        }
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        // started is set before the background work runs, so later calls return at once even if
        // that work exits early or throws.
        started = true;
        new WorkerThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (appContext == null) {
                        return;
                    }
                    handlerThread.start();
                    // Binding the Handler to the HandlerThread's looper makes display listener
                    // callbacks run on that thread rather than on the caller's.
                    Handler handler = new Handler(handlerThread.getLooper());
                    displayManager = (DisplayManager) appContext.getApplicationContext().getSystemService(
                            (String) com.volcengine.mobsecBiz.matrix.pgla.a(16777217, 0, 0L, "", new byte[]{}));
                    if (displayManager == null) {
                        return;
                    }
                    Display[] displays = displayManager.getDisplays();
                    int length = displays.length;
                    // 多显示屏时上报显示屏信息
                    if (length > 1) {
                        DisplayInfoReporter reporter = DisplayInfoReporter.getInstance();
                        String names = DisplayInfoReporter.displayNames(displays);
                        String details = DisplayInfoReporter.displayDetails(displays);
                        reporter.setDisplayCount(length);
                        reporter.markMultiDisplay();
                        if (!TextUtils.isEmpty(names)) {
                            reporter.setDisplayNames(names);
                        }
                        if (!TextUtils.isEmpty(details)) {
                            reporter.setDisplayDetails(details);
                        }
                    }
                    // Registration comes last, so the listener exists only if every earlier step
                    // succeeded. Any Throwable is swallowed and leaves the listener unregistered.
                    displayListener = new DisplayChangeListener(displayManager);
                    displayManager.registerDisplayListener(displayListener, handler);
                } catch (Throwable th) {
                }
            }
        }, "").start();
    }
}
