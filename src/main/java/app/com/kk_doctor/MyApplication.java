package app.com.kk_doctor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.elvonia.lqqq.smacklib.db.DbManager;

import java.util.ArrayList;
import java.util.List;

import app.util.PreferenceHelper;
import push.PushManager;
import wechat.WeChatApi;

/**
 * The application: keeps the application context, the stack of open screens (the last one is on
 * top) and starts the SDKs once the user has agreed to the privacy terms.
 */
public class MyApplication extends Application {

    public static MyApplication instance;
    public static Context appContext;

    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        DbManager.init(this);
        if (new PreferenceHelper("isFirstUse", Context.MODE_PRIVATE).getBoolean("isCheckProtocol", false)) {
            initAfterAgreement();
        }
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public Activity getCurrentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public void removeCurrentActivity() {
        if (!activities.isEmpty()) activities.remove(activities.size() - 1);
    }

    public List<Activity> getActivities() {
        return activities;
    }

    public boolean isActivityRunning(Class<?> activityClass) {
        for (Activity activity : activities) {
            if (activityClass.isInstance(activity) && !activity.isFinishing()) return true;
        }
        return false;
    }

    /** Starts what may only run after the privacy agreement: push (and its channel) and WeChat. */
    public void initAfterAgreement() {
        PushManager.getInstance().register(this);
        WeChatApi.getInstance().registerApp(this);
    }
}
