/*
 * Robolectric tests that drive the app through text lines sent with phone.line and then read back
 * the home-screen widgets it draws. A line such as "widget today" places a widget, and a channel
 * line passes a JSON map to the widget channel. Each test then takes the last placed widget's view
 * from the shadow AppWidgetManager and checks its texts, colours, background and the activity a
 * tap starts. Every test calls phone.start(null) before any line.
 */
package com.hd.cost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.hd.cost.widget.CountdownWidgetProvider;
import com.hd.cost.widget.TodayBudgetWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * Prefixes of channel lines; the JSON argument is appended straight after the trailing space.
     */
    private static final String TODAY = "com.hd.cost.widget/today updateTodayStatus ";
    private static final String COUNTDOWN = "com.hd.cost.widget/countdown updateCountdownWidget ";
    /** 0xFF2196F3, and the same blended with white. */
    private static final int THEME = -14575885, THEME_BACKGROUND = 0xFFEDF6FE;
    private final Phone phone = new Phone();
    private final Application app = RuntimeEnvironment.getApplication();

    /** The view of the widget of provider placed last. */
    private View widget(Class<?> provider) {
        // The ids belong to the given provider class alone, so today and countdown widgets are
        // counted apart.
        int[] ids = AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, provider));
        // Throws ArrayIndexOutOfBoundsException when no widget of that provider has been placed.
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(ids[ids.length - 1]);
    }

    private static TextView text(View widget, int id) {
        return widget.findViewById(id);
    }

    private void assertTapOpensTodaysQuickAdd(View widget) {
        widget.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // Locale.US keeps the digits ASCII, so the date matches the query parameter whatever
        // locale the machine uses.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        assertEquals("hdcost://quick_add?date=" + today, opened.getDataString());
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void updateTodayStatusRedrawsThePlacedWidget() throws Exception {
        phone.start(null);
        phone.line("widget today");
        phone.line(TODAY + "{\"status\":\"danger\",\"todayExpense\":12.5,\"dailyBudget\":100,\"themeColor\":" + THEME
                + ",\"showExpense\":true,\"showDailyBudget\":true}");
        View widget = widget(TodayBudgetWidget.class);
        assertEquals(THEME_BACKGROUND, ((ColorDrawable) widget.getBackground()).getColor());
        // With both flags set, the expense 12.5 is shown as "12.50" and the budget 100 as "100",
        // joined with no separator.
        assertEquals("12.50100", text(widget, R.id.tv_expense).getText().toString());
        assertEquals(THEME, text(widget, R.id.tv_expense).getCurrentTextColor());
        // The status "danger" selects this red.
        assertEquals(0xFFE53935, text(widget, R.id.tv_status).getCurrentTextColor());
        assertEquals(THEME, text(widget, R.id.tv_add).getCurrentTextColor());
        assertTapOpensTodaysQuickAdd(widget);
    }

    @Test
    public void todayLineAndStatusColourFollowTheFlags() throws Exception {
        phone.start(null);
        phone.line("widget today");
        String values = "{\"todayExpense\":12,\"dailyBudget\":80.5,\"themeColor\":0,";
        // Only showDailyBudget is set, so the line shows the budget alone: 80.5 becomes "80.50".
        phone.line(TODAY + values + "\"status\":\"warn\",\"showDailyBudget\":true}");
        assertEquals("80.50", text(widget(TodayBudgetWidget.class), R.id.tv_expense).getText().toString());
        assertEquals(0xFFFFA000, text(widget(TodayBudgetWidget.class), R.id.tv_status).getCurrentTextColor());
        phone.line(TODAY + values + "\"status\":\"other\",\"showExpense\":true}");
        // Only showExpense is set, so the expense 12 is shown as "12", with no decimals for a
        // whole amount.
        assertEquals("12", text(widget(TodayBudgetWidget.class), R.id.tv_expense).getText().toString());
        // An unrecognised status such as "other" gets the same green as a safe one.
        assertEquals(0xFF4CAF50, text(widget(TodayBudgetWidget.class), R.id.tv_status).getCurrentTextColor());
        phone.line(TODAY + values + "\"status\":\"safe\",\"showExpense\":true,\"showDailyBudget\":true,\"hideAmount\":true}");
        // hideAmount blanks the line even though both show flags are set.
        assertEquals("", text(widget(TodayBudgetWidget.class), R.id.tv_expense).getText().toString());
    }

    @Test
    public void updateCountdownWidgetRedrawsThePlacedWidget() throws Exception {
        phone.start(null);
        phone.line("widget countdown");
        String values = "{\"title\":\"Trip \",\"daysLeft\":-3,\"themeColor\":" + THEME + ",\"targetDateStr\":\"2027-01-01\",";
        phone.line(COUNTDOWN + values + "\"showTargetDate\":true}");
        View widget = widget(CountdownWidgetProvider.class);
        assertEquals(THEME_BACKGROUND, ((ColorDrawable) widget.getBackground()).getColor());
        assertEquals("Trip 2027-01-01", text(widget, R.id.tvTitle).getText().toString());
        // A negative daysLeft is shown without its sign: -3 appears as "3".
        assertEquals("3", text(widget, R.id.tvDays).getText().toString());
        assertEquals(THEME, text(widget, R.id.tvDays).getCurrentTextColor());
        assertTapOpensTodaysQuickAdd(widget);
        // Sending the same values again with the flag cleared redraws the title without the date.
        phone.line(COUNTDOWN + values + "\"showTargetDate\":false}");
        assertEquals("Trip ", text(widget(CountdownWidgetProvider.class), R.id.tvTitle).getText().toString());
    }

    @Test
    public void placedWidgetShowsTheDefaultsThenWhatWasStoredLast() throws Exception {
        phone.start(null);
        // Before any update, the placed widget shows defaults, and the reply names it as widget 1.
        assertEquals("widget 1 TodayBudgetWidget | 00 |  | + Add\n", phone.line("widget today"));
        assertEquals(0xFFF48FB1, text(widget(TodayBudgetWidget.class), R.id.tv_expense).getCurrentTextColor());
        // The values are sent before any countdown widget exists; the placement that follows must
        // show them, as widget 2.
        phone.line(COUNTDOWN + "{\"title\":\"T\",\"daysLeft\":9,\"themeColor\":0,\"showTargetDate\":false}");
        assertTrue(phone.line("widget countdown").endsWith("widget 2 CountdownWidgetProvider | T | 9\n"));
    }

    @Test
    public void pinWidgetAsksTheHomeScreenForThatWidget() throws Exception {
        phone.start(null);
        // When the home screen supports pinning, the reply reports success and the widget is
        // placed at once.
        assertEquals("reply com.hd.cost.widget/pin pinWidget: success true\nwidget 1 CountdownWidgetProvider |  | 0\n",
                phone.line("com.hd.cost.widget/pin pinWidget \"countdown\""));
        assertTrue(phone.line("com.hd.cost.widget/pin pinWidget \"today\"").contains("widget 2 TodayBudgetWidget"));
        // With pinning unsupported, the same call must answer success false.
        shadowOf(AppWidgetManager.getInstance(app)).setRequestPinAppWidgetSupported(false);
        assertTrue(phone.line("com.hd.cost.widget/pin pinWidget \"countdown\"")
                .startsWith("reply com.hd.cost.widget/pin pinWidget: success false\n"));
    }
}
