/*
 * Covers how BaseHttpCallback reacts to the reply's "code" field. Code 112 is driven end to end:
 * the fake backend expires the session and a real Home screen must hand over to the login screen.
 * Code -1001 is driven directly, by feeding a hand-built okhttp Response into onResponse and
 * recording which hooks run.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import app.com.kk_doctor.R;
import app.com.kk_doctor.activity.HomeActivity;
import app.com.kk_doctor.activity.LoginNewActivity;
import java.util.ArrayList;
import java.util.List;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import testsupport.BackendTest;
import testsupport.HomeStart;

public class BaseHttpCallbackTest extends BackendTest {

    /** A reply with code 112 (session gone) takes Home to the login screen, which says the login has expired. */
    @Test
    public void expiredSessionReopensLoginWithNotice() throws Exception {
        loginAs("13800000001", "123456");
        Intent homeIntent = HomeStart.homeIntent();
        // Expired after login but before Home is built, so Home's first backend calls are answered
        // with code 112.
        store.expireSessions();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup();
        try {
            // Waits until Home starts another activity; it must be the login screen with the
            // reLogin action, while Home itself finishes.
            Intent relogin = waitForStarted(home.get());
            assertEquals(LoginNewActivity.class.getName(), relogin.getComponent().getClassName());
            assertEquals("reLogin", relogin.getAction());
            assertTrue(home.get().isFinishing());

            Robolectric.buildActivity(LoginNewActivity.class, relogin).setup();
            // Creating the login screen from the reLogin intent is what shows the expiry dialog,
            // read through the latest-dialog shadow.
            Dialog notice = ShadowDialog.getLatestDialog();
            assertTrue(notice.isShowing());
            assertEquals("温馨提示", ((TextView) notice.findViewById(R.id.dialog_title)).getText().toString());
            assertEquals("登录失效，请重新登录", ((TextView) notice.findViewById(R.id.dialog_message)).getText().toString());
        } finally {
            // Runs even when an assertion fails, so Home's lifecycle always ends and it does not
            // reach into later tests.
            home.pause().stop().destroy();
        }
    }

    /** A reply with code -1001 reaches no hook and sends no broadcast. */
    @Test
    public void code1001IsSilent() throws Exception {
        // Each hook appends its name, so an empty list afterwards proves no hook ran.
        final List<String> calls = new ArrayList<>();
        BaseHttpCallback callback = new BaseHttpCallback() {
            @Override
            public void onSuccess(String body) {
                calls.add("onSuccess");
            }

            @Override
            public void onError(String code, String errorMessage) {
                calls.add("onError");
            }

            @Override
            public void onSuccessOnUi(String body) {
                calls.add("onSuccessOnUi");
            }

            @Override
            public void onErrorOnUi(String code, String errorMessage) {
                calls.add("onErrorOnUi");
            }
        };
        Request request = new Request.Builder().url("https://api.example/ptapi/newDisease/checkPatMsg").build();
        Response reply = new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), "{\"code\":\"-1001\",\"message\":\"重复请求\"}"))
                .build();
        // The Call argument is null; only the reply is used for the -1001 case checked here.
        callback.onResponse(null, reply);
        // Runs any tasks posted to the main looper, so UI-thread hooks would already have added
        // their names before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.isEmpty());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }
}
