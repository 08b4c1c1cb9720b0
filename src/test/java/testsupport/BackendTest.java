package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import app.net.HttpClientProvider;
import app.net.HttpUtil;
import app.util.AppFlags;
import app.util.PreferenceHelper;
import backend.BackendServer;
import backend.Store;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import java.util.concurrent.Callable;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the tests that run the app against the stand-in backend: a fresh backend per test on a
 * free loopback port, and the setting backend.url pointing the app's HTTP client at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    protected BackendServer backend;
    protected Store store;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer().start(0);
        store = backend.store();
        System.setProperty("backend.url", backend.url());
    }

    @After
    public void stopBackend() {
        backend.stop();
        // the push flag is process state: one test's push must not reach the next test's login
        AppFlags.pendingPush = false;
    }

    /**
     * Logs in as the app's password login does (the session cookie lands in the app's CookieStore)
     * and saves "loginMessage" as LoginPresenter.onLoginSuccess does; for tests of later screens.
     */
    public static void loginAs(String phone, String password) throws Exception {
        Request request = new Request.Builder().url("https://portal.example/auth/login")
                .post(new FormBody.Builder().add("username", phone).add("password", password).build()).build();
        try (Response response = HttpClientProvider.getInstance().buildClient().newCall(request).execute()) {
            JsonObject data = new JsonParser().parse(response.body().string()).getAsJsonObject().getAsJsonObject("data");
            PreferenceHelper prefs = new PreferenceHelper("loginMessage", Context.MODE_PRIVATE);
            prefs.putString("userId", data.get("id").getAsString());
            prefs.putString("userAccount", data.get("username").getAsString());
            prefs.putString("token", data.get("token").getAsString());
            prefs.putString("userName", String.valueOf(data.get("name")));
        }
    }

    /**
     * Installs WeChat, signed with the certificate the WeChat SDK checks, and naming its pay
     * entry screen, so the real SDK sends to it.
     */
    public static void installWeChat() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) ReflectionHelpers.getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /**
     * The intent WeChat opens WXEntryActivity with to answer: the response goes through the WeChat
     * SDK's own message channel (content checksum and command type).
     */
    public static Intent fromWeChat(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = "app.com.kk_doctor.wxapi.WXEntryActivity";
        args.token = "com.tencent.mm.openapi.token";
        args.bundle = bundle;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        Intent fromWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // WeChat marks its answers with this token (the SDK's channel names it _message_token).
        fromWeChat.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return fromWeChat;
    }

    /** Calls a page's bridge as the WebView does, on the bridge's own thread, then runs the main looper. */
    public static void fromPage(Runnable call) throws InterruptedException {
        Throwable[] thrown = new Throwable[1];
        Thread js = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        js.start();
        js.join();
        if (thrown[0] != null) throw new AssertionError("the bridge call failed on its thread", thrown[0]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (replies arrive on OkHttp's threads). */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) return;
                if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits until no request of the app's HTTP client is queued or running, then runs what their
     * callbacks posted. A callback may change shared state on OkHttp's thread before it posts the
     * step that shows it.
     */
    public static void waitForResponses() {
        final Dispatcher calls = ((OkHttpClient) ReflectionHelpers.getStaticField(HttpUtil.class, "client")).dispatcher();
        waitFor("responses", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return calls.queuedCallsCount() + calls.runningCallsCount() == 0;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start another screen and returns that intent. */
    public static Intent waitForStarted(final Activity activity) {
        final Intent[] started = new Intent[1];
        waitFor("a started activity", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /**
     * Waits for the activity to start another screen while the main looper's clock moves on with
     * real time, so delayed steps (e.g. LoginPresenter's 500 ms before opening Home) run.
     */
    public static Intent waitForStartedAsTimePasses(final Activity activity) {
        final Intent[] started = new Intent[1];
        waitFor("a started activity", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** Waits for a toast with this text. */
    public static void waitForToast(final String text) {
        waitFor("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (!view.performClick()) fail("nothing handled the click on " + activity.getResources().getResourceEntryName(id));
    }
}
