/*
 * Renders a home-screen countdown widget from values kept in a private SharedPreferences file. The
 * app pushes new values through saveData, which stores them and then redraws every placed instance
 * through notifyUpdate. The system's periodic onUpdate redraws from the same stored values.
 * updateWidget is the one rendering path: it reads the preferences, tints the background, fills in
 * the title and day count, and makes a tap open MainActivity with a quick-add link dated at render
 * time.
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
import java.util.Map;

/**
 * 倒计时桌面小组件
 * - 点击：通过 URL Scheme 打开快速记账
 */
public class CountdownWidgetProvider extends AppWidgetProvider {

    private static final String TAG = "CountdownWidget";
    private static final String PREFS = "countdown_widget_prefs";
    private static final String KEY_TITLE = "title";
    private static final String KEY_DAYS   = "daysLeft";
    private static final String KEY_THEME_COLOR = "themeColor";
    private static final String KEY_SHOW_TARGET_DATE = "showTargetDate";
    private static final String KEY_TARGET_DATE_STR  = "targetDateStr";

    @Override
    public void onUpdate(Context ctx, AppWidgetManager mgr, int[] ids) {
        for (int id : ids) updateWidget(ctx, mgr, id);
    }

    /**
     * Precondition: data must hold daysLeft and themeColor as Number instances, otherwise unboxing
     * throws before anything is written. showTargetDate counts as true only when it is exactly
     * Boolean.TRUE.
     */
    public static void saveData(Context ctx, Map<String, Object> data) {
        SharedPreferences.Editor e = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_TITLE, String.valueOf(data.get("title")))
            .putInt(KEY_DAYS, ((Number) data.get("daysLeft")).intValue())
            .putInt(KEY_THEME_COLOR, ((Number) data.get("themeColor")).intValue())
            .putBoolean(KEY_SHOW_TARGET_DATE, Boolean.TRUE.equals(data.get("showTargetDate")))
            .putString(KEY_TARGET_DATE_STR, String.valueOf(data.get("targetDateStr")));
        // apply updates the in-memory values at once and writes to disk in the background, so the
        // redraw that follows already reads the new values.
        e.apply();
        notifyUpdate(ctx);
    }

    private static void updateWidget(Context ctx, AppWidgetManager mgr, int id) {
        try {
            SharedPreferences p = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String title      = p.getString(KEY_TITLE, "");
            int daysLeft      = p.getInt(KEY_DAYS, 0);
            // These fallbacks apply to a widget drawn before saveData has ever run: empty title,
            // zero days, a fixed theme color, and the target date shown.
            int themeColor    = p.getInt(KEY_THEME_COLOR, 0xFFF48FB1);
            boolean showTargetDate = p.getBoolean(KEY_SHOW_TARGET_DATE, true);
            String targetDateStr   = p.getString(KEY_TARGET_DATE_STR, "");

            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.widget_countdown);

            // 1. 设置背景颜色
            int bgColor = blendWithWhite(themeColor, 0.08f);
            // Worked example with the fallback 0xFFF48FB1: channels 244, 143 and 177 blend at
            // weight 0.08 to 254, 246 and 248, giving the near-white 0xFFFEF6F8.
            views.setInt(R.id.root, "setBackgroundColor", bgColor);

            // 2. 标题 + 目标日期
            String titleText = title;
            // The target date is appended only when it is enabled and non-empty; otherwise the
            // bare title is shown.
            if (showTargetDate && targetDateStr != null && !targetDateStr.isEmpty()) {
                titleText = title + "" + targetDateStr;
            }
            views.setTextViewText(R.id.tvTitle, titleText);

            // 3. 大数字
            int absDays = Math.abs(daysLeft);
            // The sign of daysLeft picks the branch, and both branches print the magnitude, so -3
            // and 3 both show the digits 3.
            String dayText = daysLeft >= 0 ? absDays + "" : "" + absDays + "";
            views.setTextViewText(R.id.tvDays, dayText);
            views.setTextColor(R.id.tvDays, themeColor);

            // 4. 点击记账：通过 URL Scheme 打开快速记账
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                .format(new Date());
            Intent widgetIntent = new Intent(Intent.ACTION_VIEW);
            // The date in the query is fixed when the views are built, so a tap carries the date
            // of the most recent redraw, not the date of the tap.
            widgetIntent.setData(Uri.parse("hdcost://quick_add?date=" + today));
            widgetIntent.setComponent(new ComponentName(ctx, MainActivity.class));
            widgetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // With request code 0 and FLAG_UPDATE_CURRENT, a matching PendingIntent is reused and
            // its contents refreshed. FLAG_IMMUTABLE declares mutability, which recent Android
            // versions require.
            PendingIntent pi = PendingIntent.getActivity(ctx, 0, widgetIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.root, pi);

            mgr.updateAppWidget(id, views);

        } catch (Exception e) {
            Log.e(TAG, "updateWidget FAILED", e);
        }
    }

    public static void notifyUpdate(Context ctx) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);
        int[] ids = mgr.getAppWidgetIds(new ComponentName(ctx, CountdownWidgetProvider.class));
        for (int id : ids) updateWidget(ctx, mgr, id);
    }

    /**
     * Mixes each RGB channel with white, using alpha as the color's weight, and returns an opaque
     * color that ignores the input alpha. An alpha of 0 yields white and an alpha of 1 yields the
     * color itself.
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
}
