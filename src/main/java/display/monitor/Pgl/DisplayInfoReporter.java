/*
 * Holds one process-wide record of the multi-display state and builds the text stored in it. A
 * caller first formats the displays with the two static builders, displayNames and displayDetails.
 * It then writes count, flag, names and details through the synchronized setters. Each setter
 * replaces its field and logs the new value under one tag, so the log shows every update in order.
 */
package display.monitor.Pgl;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

/**
 * 显示屏信息上报
 * Keeps the multi-display report and logs each change of it.
 */
public final class DisplayInfoReporter {
    private static final String TAG = "DisplayInfoReporter";
    /**
     * Created eagerly when the class loads, so getInstance needs no lock and every caller shares
     * this one record.
     */
    private static final DisplayInfoReporter instance = new DisplayInfoReporter();
    private int displayCount;
    /**
     * Only markMultiDisplay writes this, and it only ever sets it to true.
     */
    private boolean multiDisplay;
    private String displayNames;
    private String displayDetails;

    public static DisplayInfoReporter getInstance() {
        return instance;
    }

    /** The displays' names, comma separated. */
    public static String displayNames(Display[] displays) {
        StringBuilder names = new StringBuilder();
        for (Display display : displays) {
            // A comma goes only between names: displays named A and B give "A,B", and an empty
            // array gives an empty string.
            if (names.length() > 0) names.append(',');
            names.append(display.getName());
        }
        return names.toString();
    }

    /** id:name:widthxheight@dpi of each display, semicolon separated. */
    public static String displayDetails(Display[] displays) {
        StringBuilder details = new StringBuilder();
        for (Display display : displays) {
            DisplayMetrics metrics = new DisplayMetrics();
            // The real metrics give the full screen size with nothing taken off for system
            // decorations. For example, id 0 named Built-in at 1080x2340 and 440 dpi yields
            // "0:Built-in:1080x2340@440".
            display.getRealMetrics(metrics);
            if (details.length() > 0) details.append(';');
            details.append(display.getDisplayId()).append(':').append(display.getName()).append(':')
                    .append(metrics.widthPixels).append('x').append(metrics.heightPixels)
                    .append('@').append(metrics.densityDpi);
        }
        return details.toString();
    }

    /**
     * The setters are synchronized so that writes from listener callbacks and other threads do not
     * interleave.
     */
    public synchronized void setDisplayCount(int count) {
        displayCount = count;
        Log.i(TAG, "displayCount=" + count);
    }

    public synchronized void markMultiDisplay() {
        multiDisplay = true;
        Log.i(TAG, "multiDisplay=true");
    }

    public synchronized void setDisplayNames(String names) {
        displayNames = names;
        Log.i(TAG, "displayNames=" + names);
    }

    public synchronized void setDisplayDetails(String details) {
        displayDetails = details;
        Log.i(TAG, "displayDetails=" + details);
    }
}
