/*
 * Renders a today's-budget home-screen widget from values the app pushes through saveData into a
 * private SharedPreferences file. saveData stores the values and then redraws every instance via
 * updateAll, and the system's onUpdate uses the same updateWidget path. Each redraw builds a
 * status line from today's date plus the optional spent and budget amounts. It also colors a
 * status label according to a status string, tints the background and add button with the theme
 * color, and makes the whole container open MainActivity with a quick-add link for today.
 */
package com.hd.cost.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.hd.cost.MainActivity;
import com.hd.cost.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 今日预算桌面小组件
 * - 显示今日支出 + 日预算
 * - 预算预警(安全/警告/超支)
 * - 点击打开记账界面
 */
public class TodayBudgetWidget extends AppWidgetProvider {

    private static final String TAG = "TodayBudgetWidget";
    private static final String PREFS = "today_budget_widget";
    private static final String KEY_EXPENSE = "todayExpense";
    private static final String KEY_BUDGET = "dailyBudget";
    private static final String KEY_THEME_COLOR = "themeColor";
    private static final String KEY_SHOW_EXPENSE = "showExpense";
    private static final String KEY_SHOW_DAILY_BUDGET = "showDailyBudget";
    private static final String KEY_HIDE_AMOUNT = "hideAmount";
    private static final String KEY_STATUS = "status";

    @Override
    public void onUpdate(Context ctx, AppWidgetManager mgr, int[] ids) {
        for (int id : ids) updateWidget(ctx, mgr, id);
    }

    /**
     * Amounts are narrowed from double to float for storage, so high-precision values lose digits.
     * Passing a null status removes the key, because putString with null acts as remove, so the
     * next read falls back to safe.
     */
    public static void saveData(Context ctx, String status, double expense, double budget,
                                int themeColor, boolean showExpense, boolean showDailyBudget,
                                boolean hideAmount) {
        SharedPreferences.Editor e = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_STATUS, status)
            .putFloat(KEY_EXPENSE, (float) expense)
            .putFloat(KEY_BUDGET, (float) budget)
            .putInt(KEY_THEME_COLOR, themeColor)
            .putBoolean(KEY_SHOW_EXPENSE, showExpense)
            .putBoolean(KEY_SHOW_DAILY_BUDGET, showDailyBudget)
            .putBoolean(KEY_HIDE_AMOUNT, hideAmount);
        // apply updates the in-memory values immediately, so the updateAll call below already
        // renders them.
        e.apply();
        updateAll(ctx);
    }

    public static void updateAll(Context ctx) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);
        int[] ids = mgr.getAppWidgetIds(new ComponentName(ctx, TodayBudgetWidget.class));
        for (int id : ids) updateWidget(ctx, mgr, id);
    }

    private static void updateWidget(Context ctx, AppWidgetManager mgr, int id) {
        try {
            SharedPreferences p = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            // These fallbacks apply to a widget placed before saveData has run: status safe, zero
            // amounts, a fixed theme color, and both amounts shown rather than hidden.
            String status = p.getString(KEY_STATUS, "safe");
            float expense = p.getFloat(KEY_EXPENSE, 0f);
            float dailyBudget = p.getFloat(KEY_BUDGET, 0f);
            int themeColor = p.getInt(KEY_THEME_COLOR, 0xFFF48FB1);
            boolean showExpense = p.getBoolean(KEY_SHOW_EXPENSE, true);
            boolean showDailyBudget = p.getBoolean(KEY_SHOW_DAILY_BUDGET, true);
            boolean hideAmount = p.getBoolean(KEY_HIDE_AMOUNT, false);

            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.widget_today_budget);

            int bgColor = blendWithWhite(themeColor, 0.08f);
            views.setInt(R.id.container, "setBackgroundColor", bgColor);

            // 状态行: 日期、支出、预算
            String todayStr = new SimpleDateFormat("", Locale.CHINA).format(new Date());
            StringBuilder statusLine = new StringBuilder(todayStr);
            if (showExpense) {
                statusLine.append("");
                // When hideAmount is set, each enabled section is still appended, but the figure
                // is replaced by fixed text; the same rule applies to the budget below.
                statusLine.append(hideAmount ? "" : formatMoney(expense));
            }
            if (showDailyBudget) {
                statusLine.append("");
                statusLine.append(hideAmount ? "" : formatMoney(dailyBudget));
            }
            views.setTextViewText(R.id.tv_expense, statusLine.toString());
            views.setTextColor(R.id.tv_expense, themeColor);

            String statusText;
            int statusColor;
            // Only the exact strings danger and warn get their own text and color; any other
            // stored status falls to the default branch.
            switch (status) {
                case "danger":
                    statusText = "";
                    statusColor = 0xFFE53935;
                    break;
                case "warn":
                    statusText = "";
                    statusColor = 0xFFFFA000;
                    break;
                default:
                    statusText = "";
                    statusColor = 0xFF4CAF50;
                    break;
            }
            views.setTextViewText(R.id.tv_status, statusText);
            views.setTextColor(R.id.tv_status, statusColor);

            // 快速添加按钮颜色
            views.setTextColor(R.id.tv_add, themeColor);

            // 整个容器点击 → 通过 URL Scheme 打开记账
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("hdcost://quick_add?date=" + today));
            intent.setComponent(new ComponentName(ctx, MainActivity.class));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pi = PendingIntent.getActivity(ctx, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // The click target is the whole container, so a tap anywhere on the widget fires the
            // quick-add intent, which carries the date of this redraw.
            views.setOnClickPendingIntent(R.id.container, pi);

            mgr.updateAppWidget(id, views);

        } catch (Exception e) {
            // A failure is logged and swallowed per widget, so updateAll and onUpdate go on to the
            // remaining ids.
            Log.e(TAG, "updateWidget FAILED", e);
        }
    }

    /**
     * Example with the fallback 0xFFF48FB1 at weight 0.08: 244*0.08+255*0.92 gives 254, and
     * likewise 246 and 248, so the background is 0xFFFEF6F8. The input alpha is dropped and the
     * result is opaque.
     */
    private static int blendWithWhite(int color, float alpha) {
        int r = (color >> 16) & 0xFF, g = (color >> 8) & 0xFF, b = color & 0xFF;
        float inv = 1f - alpha;
        r = clamp((int) (r * alpha + 255 * inv));
        g = clamp((int) (g * alpha + 255 * inv));
        b = clamp((int) (b * alpha + 255 * inv));
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private static int clamp(int v) { return Math.max(0, Math.min(255, v)); }

    /**
     * Whole values print without decimals and others with two, so 12.0 gives 12 and 12.5 gives
     * 12.50. The int cast truncates toward zero, so the equality test matches only exact integers.
     */
    private static String formatMoney(float v) {
        int i = (int) v;
        if (v == i) return "" + i;
        return String.format(Locale.CHINA, "%.2f", v);
    }
}
