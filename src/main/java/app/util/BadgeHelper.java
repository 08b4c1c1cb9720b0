/*
 * Keeps the app's launcher icon badge in step with an unread count fetched from the server.
 * requestBadgeCount and requestBadgeCountAndNotify post to a fixed endpoint and parse the reply
 * with Gson into BadgeCount. The first hands the count's data value to updateBadge, and the second
 * sets it on a notification before posting that notification. updateBadge chooses one route by
 * Build.MANUFACTURER: a launcher content-provider call, one of two launcher broadcasts or, for
 * every other device, a home-screen shortcut whose icon addBadgeToIconWithOffset redraws with a
 * count bubble. The launcher-activity lookups, the system-property reader and the pixel helpers
 * serve these routes and keep no state between calls.
 */
package app.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import app.com.kk_doctor.MyApplication;
import app.com.kk_doctor.activity.StartActivity;
import app.com.kk_doctor.bean.badges.BadgeCount;

import app.net.BaseHttpCallback;
import app.net.HttpUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import app.com.kk_doctor.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;

public class BadgeHelper {
    /**
     * Fill color shared by both badge background shapes, parsed once when the class loads.
     */
    private static final int BADGE_COLOR = Color.parseColor("#CCFF0000");
    
    /**
     * Converts dp to pixels with the display density. The int cast truncates, so 5 dp at density
     * 1.5 becomes 7 px rather than 8.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp,
            context.getResources().getDisplayMetrics()
        );
    }
    
    /**
     * Returns a new icon-sized copy of bitmap, optionally with a rounded count bubble in its
     * top-right corner. The input bitmap is only read, never drawn into.
     */
    public static Bitmap addBadgeToIcon(Context context, Bitmap bitmap, boolean isShowBadge, String num){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.density;
        // Scales every badge measurement against a density of 1.5. At density 3.0 the factor is
        // 2.0, so the 20-unit text size below becomes 40 px.
        float densityFactor = density / 1.5f;
        
        // 调试日志
        Log.e("AppShortCutUtil", "density:" + metrics.density);
        Log.e("AppShortCutUtil", "dpi:" + metrics.densityDpi);
        Log.e("AppShortCutUtil", "factor:" + densityFactor);
        
        // 获取系统标准图标尺寸
        int iconSize = (int) context.getResources()
            .getDimension(android.R.dimen.app_icon_size);
        
        // The output always has the system launcher icon size, whatever the source bitmap's size
        // is.
        Bitmap newIconBitmap = Bitmap.createBitmap(
            iconSize,
            iconSize,
            Bitmap.Config.ARGB_8888
        );
        Canvas mCanvas = new Canvas(newIconBitmap);
        Paint mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
        
        // The whole source bitmap is stretched to fill the output square, and the filter flag set
        // above smooths that scaling.
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect dst = new Rect(0, 0, iconSize, iconSize);
        mCanvas.drawBitmap(bitmap, src, dst, mPaint);
        
        if (isShowBadge) {
            // A null or empty count is shown as 0.
            if (TextUtils.isEmpty(num)) {
                num = "0";
            }
            String unreadNum = "0";
            // Any input with a non-digit character, such as -1 or 3a, is logged and shown as 0.
            if (!TextUtils.isDigitsOnly(num)) {
                Log.e("AppShortCutUtil", "the num is not digit :" + num);
            } else {
                unreadNum = num;
            }
            int numInt = Integer.valueOf(unreadNum);
            // Counts above 99 are capped, so 150 is drawn as the three-character text 99+.
            if (numInt > 99) {
                unreadNum = "99+";
            }
            
            // 绘制文字
            Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
            paintText.setColor(Color.WHITE);
            paintText.setTextSize(20 * densityFactor);
            paintText.setTypeface(Typeface.DEFAULT_BOLD);
            int textWidth = (int) paintText.measureText(unreadNum, 0, unreadNum.length());
            Log.e("AppShortCutUtil", "text width:" + textWidth);
            
            // Badge height is fixed at 30 units, and the width stays equal to it unless the text
            // is wider, in which case 10 units of padding are added. At factor 2.0 the badge is 60
            // px high, and a 70 px text makes it 90 px wide.
            int textHeight = (int) (30 * densityFactor);
            int badgeWidth = textHeight;
            if (textWidth > textHeight) {
                badgeWidth = textWidth + (int)(10 * densityFactor);
            }
            
            // Only the background is drawn under the translation. restore puts the canvas back so
            // the text coordinates below are in icon space again.
            mCanvas.save();
            ShapeDrawable badgeBgDrawable = createBadgeBackground(context);
            badgeBgDrawable.setIntrinsicHeight(textHeight);
            badgeBgDrawable.setIntrinsicWidth(badgeWidth);
            badgeBgDrawable.setBounds(0, 0, badgeWidth, textHeight);
            // Moves the origin so the badge's right edge meets the icon's right edge along the
            // top.
            mCanvas.translate(iconSize - badgeWidth, 0);
            badgeBgDrawable.draw(mCanvas);
            mCanvas.restore();
            
            // Centers the text in the badge. With iconSize 144, badgeWidth 60 and textWidth 30, x
            // is 144 - 45 = 99, so the text spans 99 to 129 around the badge center at 114. The
            // baseline sits 22 units from the top.
            mCanvas.drawText(
                unreadNum,
                (iconSize - (badgeWidth + textWidth) / 2),
                22 * densityFactor,
                paintText
            );
        }
        
        return newIconBitmap;
    }
    
    /**
     * Uses the same pipeline as addBadgeToIcon but with a larger font and a badge pushed inward
     * from the top-right corner by a small inset. installShortcut calls this variant when isNew is
     * true.
     */
    public static Bitmap addBadgeToIconWithOffset(Context context, Bitmap bitmap, boolean isShowBadge, String num) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.density;
        float densityFactor = density / 1.5f;
        
        Log.e("AppShortCutUtil", "density:" + metrics.density);
        Log.e("AppShortCutUtil", "dpi:" + metrics.densityDpi);
        Log.e("AppShortCutUtil", "factor:" + densityFactor);
        
        int iconSize = (int) context.getResources()
            .getDimension(android.R.dimen.app_icon_size);
        
        Bitmap newIconBitmap = Bitmap.createBitmap(
            iconSize,
            iconSize,
            Bitmap.Config.ARGB_8888
        );
        Canvas mCanvas = new Canvas(newIconBitmap);
        Paint mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
        
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect dst = new Rect(0, 0, iconSize, iconSize);
        mCanvas.drawBitmap(bitmap, src, dst, mPaint);
        
        if (isShowBadge) {
            if (TextUtils.isEmpty(num)) {
                num = "0";
            }
            String unreadNum = "0";
            if (!TextUtils.isDigitsOnly(num)) {
                Log.e("AppShortCutUtil", "the num is not digit :" + num);
            } else {
                unreadNum = num;
            }
            int numInt = Integer.valueOf(unreadNum);
            if (numInt > 99) {
                unreadNum = "99+";
            }
            
            // 绘制文字
            Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
            paintText.setColor(Color.WHITE);
            // Text is 25 units here, against 20 in addBadgeToIcon.
            paintText.setTextSize(25 * densityFactor);
            paintText.setTypeface(Typeface.DEFAULT_BOLD);
            int textWidth = (int) paintText.measureText(unreadNum, 0, unreadNum.length());
            Log.e("AppShortCutUtil", "text width:" + textWidth);
            
            // dpFactor is the inset step in whole pixels. At factor 2.0 it is 4, which makes
            // textHeight (30 + 4) * 2 = 68 and the padded width textWidth + 20 + 8.
            int dpFactor = (int) (2 * densityFactor);
            int textHeight = (int) ((15 * densityFactor + dpFactor) * 2);
            int badgeWidth = textHeight;
            if (textWidth > textHeight) {
                badgeWidth = (int) (textWidth + 10 * densityFactor + dpFactor * 2);
            }
            
            mCanvas.save();
            ShapeDrawable badgeBgDrawable = createBadgeBackgroundCompact(context);
            badgeBgDrawable.setIntrinsicHeight(textHeight);
            badgeBgDrawable.setIntrinsicWidth(badgeWidth);
            badgeBgDrawable.setBounds(0, 0, badgeWidth, textHeight);
            // Shifts the badge left by one inset and down by two, so at dpFactor 4 its top-left
            // corner sits at (iconSize - badgeWidth - 4, 8).
            mCanvas.translate(iconSize - badgeWidth - dpFactor, dpFactor * 2);
            badgeBgDrawable.draw(mCanvas);
            mCanvas.restore();
            
            // Adding dpFactor * 2 inside the halved sum moves the text center left by one inset,
            // matching the shifted badge. At factor 2.0 the baseline is 50 + 10 = 60 px.
            mCanvas.drawText(
                unreadNum,
                (iconSize - (badgeWidth + textWidth + dpFactor * 2) / 2),
                (float) (25 * densityFactor + (dpFactor * 2.5)),
                paintText
            );
        }
        
        return newIconBitmap;
    }
    
    /**
     * Builds a solid rounded rectangle. The eight equal radii give every corner the same x and y
     * radius, and the null inset means no hole is cut.
     */
    private static ShapeDrawable createBadgeBackground(Context context) {
        int radius = dpToPx(context, 8);
        float[] outerR = {radius, radius, radius, radius, radius, radius, radius, radius};
        RoundRectShape rr = new RoundRectShape(outerR, null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(BADGE_COLOR);
        return drawable;
    }
    
    /**
     * Yields the same shape and color as createBadgeBackground; the caller sizes and positions it.
     */
    private static ShapeDrawable createBadgeBackgroundCompact(Context context) {
        int radius = dpToPx(context, 8);
        float[] outerR = {radius, radius, radius, radius, radius, radius, radius, radius};
        int roundRectSize = dpToPx(context, 2);
        RoundRectShape rr = new RoundRectShape(outerR, null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(BADGE_COLOR);
        return drawable;
    }
    
    /**
     * Scans every activity on the device that answers MAIN with LAUNCHER and returns the first
     * whose package name equals this app's, ignoring case. Returns null when none matches or when
     * the query throws.
     */
    public static String getLauncherActivityName(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent startActivityIntent = new Intent(Intent.ACTION_MAIN);
        startActivityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(startActivityIntent, 0);
            for (ResolveInfo resolveInfo : resolveInfoList) {
                if (resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
                    return resolveInfo.activityInfo.name;
                }
            }
        } catch (Exception e) {
            // ignored
        }
        return null;
    }

    /**
     * Resolves this package's launcher activity class name. It prefers a default-category match
     * and retries without flags when that finds nothing.
     */
    private static String getLaunchActivityName(Context context) {
        // 获取包管理器
        PackageManager pm = context.getPackageManager();
        
        // 创建意图用于查询启动活动
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setPackage(context.getPackageName()); // 限定包名
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        
        // 优先只匹配默认启动项
        ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        
        // 如果没有结果，改用默认标志再查一次
        if (resolveInfo == null) {
            resolveInfo = pm.resolveActivity(intent, 0);
        }
        
        return resolveInfo.activityInfo.name;
    }
    
    /**
     * Reads one system property by running the getprop shell command and taking the first line it
     * prints. Returns null when the command cannot be started or read.
     */
    public static String getSystemProperty(String key) {
        BufferedReader bufferedReader = null;
        String property = null;
        try {
            final Process process = Runtime.getRuntime().exec("getprop " + key);
            bufferedReader = new BufferedReader(new InputStreamReader(process
                .getInputStream()), 1024);
            String line = bufferedReader.readLine();
            bufferedReader.close();
            property = line;
        } catch (IOException ex) {
            Log.e("SysProp", "Unable to read sysprop " + key, ex);
        } finally {
            // This runs on both paths, so the reader is closed even when readLine throws. Closing
            // an already closed BufferedReader has no effect.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ex2) {
                    Log.e("SysProp", "Exception while closing InputStream", ex2);
                }
            }
        }
        return property;
    }
    
    /**
     * Sends a badge-count broadcast naming this package and its launcher activity. The class extra
     * is null when getLauncherActivityName finds no match.
     */
    public static void updateSamsungBadge(Context context, int count) {
        String launcherClassName = getLauncherActivityName(context);
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(intent);
    }
    
    /**
     * Returns at once unless Build.MANUFACTURER matches the checked name, ignoring case. Otherwise
     * it sets the count on the notification only when the UI version code property parses below
     * 12.
     */
    public static void updateXiaomiBadge(Context context,Notification notification, int count) {
        if (!Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) return;
        String prop = getSystemProperty("ro.miui.ui.version.code");
        if (Integer.parseInt(prop) < 12) {
            setMiuiBadgeCount(context, notification,count);
        }
    }
    
    /**
     * Sends the launcher's notification-number broadcast, naming the package and the class of the
     * launch intent that the package manager builds for it.
     */
    public static void updateVivoBadge(Context context, int count) {
        Log.e("AppShortCutUtil", "vivoShortCut....");
        String launchClassName = context.getPackageManager()
            .getLaunchIntentForPackage(context.getPackageName())
            .getComponent().getClassName();
        Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        intent.putExtra("packageName", context.getPackageName());
        intent.putExtra("className", launchClassName);
        intent.putExtra("notificationNum", count);
        context.sendBroadcast(intent);
    }

  
    /**
     * Passes the package, the launcher class and the count to the launcher's content provider
     * through its change_badge method. Any exception is caught and logged through DebugLog, so the
     * count is simply not shown.
     */
    public static void updateHuaweiBadge(Context context, int count) {
        DebugLog.log("huaWeiShortCut", count+"");
        try {
            Bundle extra = new Bundle();
            extra.putString("package", context.getPackageName());
            String className = getLaunchActivityName(context);
            extra.putString("class", className);
            extra.putInt("badgenumber", count);
            context.getContentResolver().call(
                Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                "change_badge", null, extra);
        } catch (Exception e) {
            DebugLog.log("huaWeiShortCut", e.toString());
        }
    }
    
    /**
     * Tries reflection first: it reads the notification's extraNotification field and calls
     * setMessageCount(int) on it. The count is stored on the notification object, so it has to be
     * set before that notification is posted, as requestBadgeCountAndNotify does.
     */
    public static void setMiuiBadgeCount(Context context, Notification notification, int count) {
        try {
            Object miuiNotificationObject = notification.getClass().getDeclaredField("extraNotification").get(notification);
            Method method = miuiNotificationObject.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(miuiNotificationObject, count);
        } catch (Exception e) {
            e.printStackTrace();
            // On any reflection failure, falls back to a message-update broadcast whose component
            // is package/activity. A count of 0 is sent as an empty string rather than "0".
            Intent miuiIntent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
            miuiIntent.putExtra("android.intent.extra.update_application_component_name",
                context.getPackageName() + "/" + getLaunchActivityName(context));
            miuiIntent.putExtra("android.intent.extra.update_application_message_text",
                String.valueOf(count == 0 ? "" : count));
            context.sendBroadcast(miuiIntent);
        }
    }
    
    /**
     * Routes the count by Build.MANUFACTURER, compared ignoring case. Devices matching none of the
     * three names get a home-screen shortcut to StartActivity whose icon carries the count, drawn
     * with the offset variant.
     */
    public static void updateBadge(Context context, int count) {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer.equalsIgnoreCase("HUAWEI")) {
            updateHuaweiBadge(context, count);
        } else if (manufacturer.equalsIgnoreCase("samsung")) {
            updateSamsungBadge(context, count);
        }else if (manufacturer.equalsIgnoreCase("vivo")) {
            updateVivoBadge(context, count);
        }else {
            installShortcut(context, StartActivity.class,true,count+"",true);
        }
    }
    
    // 刷新 badge
    public static void refreshBadge() {
        // The badge changes only after the asynchronous reply arrives, not when this returns.
        requestBadgeCount();
    }

    public static void refreshBadgeWithNotification(NotificationManager manager,Notification notification) {
        // The given notification is posted whether or not the count request succeeds.
        requestBadgeCountAndNotify(manager,notification);
    }
    
    // 网络请求获取 badge count
    public static void requestBadgeCount() {
        String url = "https://api.clinic.example/ptapi/v2/untreated/patNoReadChatAndRemindMsg";
        // Posts an empty body. Only the UI-thread success callback acts, so a failure leaves the
        // launcher badge at its last value.
        HttpUtil.getInstance().postJsonUnchecked(url, "", new BaseHttpCallback() {
            @Override
            public void onSuccessOnUi(String response) {
                super.onSuccessOnUi(response);
                Gson gson = new GsonBuilder()
                        .disableHtmlEscaping()
                        .serializeNulls()
                        .create();
                // The parsed data field is the count passed on. MyApplication.appContext supplies
                // the Context, because this callback captures none.
                BadgeCount bean = gson.fromJson(response, BadgeCount.class);
      
                updateBadge(MyApplication.appContext,bean.getData());
            }

            @Override
            public void onSuccess(String body) {

            }
            @Override
            public void onError(String res, String msg) {

            }
        });
    }
    public static void requestBadgeCountAndNotify(NotificationManager manager,Notification notification) {

        String url = "https://api.clinic.example/ptapi/v2/untreated/patNoReadChatAndRemindMsg";


        // Sends the same request as requestBadgeCount, but the count goes onto the notification
        // instead of to updateBadge.
        HttpUtil.getInstance().postJsonUnchecked(url, "", new BaseHttpCallback() {
            @Override
            public void onSuccessOnUi(String response) {
                super.onSuccessOnUi(response);
                Gson gson = new GsonBuilder()
                        .disableHtmlEscaping()
                        .serializeNulls()
                        .create();
                BadgeCount bean = gson.fromJson(response, BadgeCount.class);
                DebugLog.log("badge", response);
                // The count must be set on the notification before notify, because the reflective
                // path changes the object being posted. Notification id 2 is shared with the error
                // path, so each post replaces the same notification.
                updateXiaomiBadge(MyApplication.appContext,notification,bean.getData());
                manager.notify(2,notification);
            }

            @Override
            public void onSuccess(String body) {

            }
            @Override
            public void onError(String res, String msg) {
                // Without a count the notification is still posted, with the badge left as it is.
                manager.notify(2,notification);
            }
        });
    }

    public static void installShortcut(Context context,Class<?> clz,boolean isShowBadge,String numText,boolean isNew) {
        Log.e("AppShortCutUtil", "installShortCut....");
        // Builds the legacy install-shortcut broadcast with the app name as its label. The
        // duplicate extra set to false asks the launcher not to add a second copy.
        Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
        addShortcutIntent.putExtra("duplicate", false);
        
        // The shortcut's own intent launches clz as a MAIN/LAUNCHER entry.
        Intent myIntent = new Intent(Intent.ACTION_MAIN);
        myIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        myIntent.setClass(context, clz);
        
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, myIntent);
        // isNew picks the inset, larger-font badge. Both variants redraw ic_launcher, which must
        // be a BitmapDrawable for the cast to succeed.
        if (isNew) {
            addShortcutIntent.putExtra(
                Intent.EXTRA_SHORTCUT_ICON,
                addBadgeToIconWithOffset(
                    context,
                    ((BitmapDrawable) context.getResources().getDrawable(app.com.kk_doctor.R.drawable.ic_launcher)).getBitmap(),
                    isShowBadge,
                    numText
                )
            );
        } else {
            addShortcutIntent.putExtra(
                Intent.EXTRA_SHORTCUT_ICON,
                addBadgeToIcon(
                    context,
                    ((BitmapDrawable) context.getResources().getDrawable(app.com.kk_doctor.R.drawable.ic_launcher)).getBitmap(),
                    isShowBadge,
                    numText
                )
            );
        }
        context.sendBroadcast(addShortcutIntent);
    }
    
    public static boolean isAppInBackground(Context context) {
        // Get the Activity Manager
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        
        // Get a list of running apps
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        
        // Find our own process; returns true only when its importance is not IMPORTANCE_FOREGROUND
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
            // Processes are matched by name against the package name, so only the process named
            // after the package is considered.
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
                // Stops once the app's own process is found, so a foreground result falls through
                // to false, as does a missing process.
                break;
            }
        }
        
        return false;
    }
    
}
