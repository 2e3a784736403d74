/*
 * Listens for displays being added, removed or changed. On each event it rereads every display
 * from the DisplayManager it was given. When more than one display is present, it pushes the
 * count, the multi-display flag, the names and the details into the shared DisplayInfoReporter.
 */
package display.monitor.Pgl;

import android.hardware.display.DisplayManager;
import android.text.TextUtils;
import android.view.Display;

/**
 * 显示屏变化监听
 * On each display added, removed or changed, reports the displays again as DisplayMonitor.start
 * does.
 */
final class DisplayChangeListener implements DisplayManager.DisplayListener {
    private final DisplayManager displayManager;

    DisplayChangeListener(DisplayManager displayManager) {
        this.displayManager = displayManager;
    }

    @Override
    public void onDisplayAdded(int displayId) {
        report();
    }

    @Override
    public void onDisplayRemoved(int displayId) {
        report();
    }

    @Override
    public void onDisplayChanged(int displayId) {
        report();
    }

    /**
     * With one display nothing is reported, so values set earlier stay as they were. Empty name or
     * detail strings are not passed on.
     */
    private void report() {
        Display[] displays = displayManager.getDisplays();
        if (displays.length > 1) {
            DisplayInfoReporter reporter = DisplayInfoReporter.getInstance();
            String names = DisplayInfoReporter.displayNames(displays);
            String details = DisplayInfoReporter.displayDetails(displays);
            reporter.setDisplayCount(displays.length);
            reporter.markMultiDisplay();
            if (!TextUtils.isEmpty(names)) reporter.setDisplayNames(names);
            if (!TextUtils.isEmpty(details)) reporter.setDisplayDetails(details);
        }
    }
}
