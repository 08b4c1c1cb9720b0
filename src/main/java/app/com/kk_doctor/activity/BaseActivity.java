/*
 * Base activity that the app's screens extend. onCreate picks the layout from the class name,
 * registers the activity with MyApplication, builds the shared gson and colours the status bar;
 * finish unregisters it again. ensureLoggedIn chains a token refresh and a patient-info check, and
 * either calls back or sends the user to the login screen. It also holds permission helpers, a
 * Handler that passes one message type to onMessage, analytics calls in onPause and onResume, and
 * empty init hooks that subclasses override and call themselves.
 */
package app.com.kk_doctor.activity;

import app.util.DebugLog;
import app.util.PreferenceHelper;
import app.util.StatusBarUtils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import app.com.kk_doctor.MyApplication;
import app.com.kk_doctor.R;
import app.com.kk_doctor.bean.login.LoginMsg;
import app.com.kk_doctor.bean.login.LoginMsgBean;
import app.com.kk_doctor.bean.net.BaseResponseBean;
import app.com.kk_doctor.bean.net.MsgCompleteResponseBean;
import app.cookie.CookieStore;
import app.login.LoginPresenter;
import app.net.BaseHttpCallback;
import app.net.HttpUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {

    protected Context context = null;
    protected MyApplication application;

    /**
     * Built in onCreate, so subclass callbacks that use it need onCreate to have run first.
     */
    protected Gson gson;

    /**
     * Callback of ensureLoggedIn; in the shown code it is only ever called with true.
     */
    protected interface LoginCheckListener {
        void onLoginChecked(boolean haveLoggedIn);
    }



    @Override
    public void finish() {
        super.finish();
        // The activity is removed from MyApplication only when it is the current one, so finishing
        // a background activity leaves that entry in place.
        if (MyApplication.instance.getCurrentActivity() == this)
            MyApplication.instance.removeCurrentActivity();
    }

    /**
     * With no stored cookies the login screen opens at once. Otherwise the saved token is sent
     * under "t" to be issued again. A response carrying data logs the user in and then asks
     * whether the patient information is complete: a true status calls the listener, and anything
     * else opens the login screen with action "auto". A response without data, or a failed
     * request, opens the plain login screen. Each path that opens the login screen also finishes
     * this activity.
     */
    protected void ensureLoggedIn(final LoginCheckListener listener){
        final LoginPresenter loginPresenter=new LoginPresenter(this);
        CookieStore cookieStore=new CookieStore(this);
        if (cookieStore.allCookies().size()>0){
            PreferenceHelper preferenceHelper=new PreferenceHelper("loginMessage", Context.MODE_PRIVATE);
            final String previousJWT=preferenceHelper.getString("token","");
            JSONObject jo=new JSONObject();
            try {
                jo.put("t",previousJWT);
                HttpUtil.getInstance().postJsonUnchecked("https://backend.example/auth/gettokenagain", jo.toString(), new BaseHttpCallback() {
                    @Override
                    public void onSuccess(String response) {}

                    @Override
                    public void onSuccessOnUi(String response) {
                        DebugLog.log("onSuccessUI","response received");
                        LoginMsgBean msgBean=new GsonBuilder().serializeNulls().disableHtmlEscaping().create().fromJson(response,LoginMsgBean.class);
                        if (msgBean!=null&&msgBean.getData()!=null){
                            LoginMsg msg=msgBean.getData();
                            loginPresenter.onLoginSuccess(msg);
                            HttpUtil.getInstance().postJson("https://backend.example/ptapi/newDisease/checkPatMsg", "", new BaseHttpCallback() {
                                @Override
                                public void onSuccess(String response) {}

                                @Override
                                public void onSuccessOnUi(String response) {
                                    MsgCompleteResponseBean checkResponse=new Gson().fromJson(response,MsgCompleteResponseBean.class);
                                    if (checkResponse!=null&&checkResponse.getData()!=null&&checkResponse.getData().isStatus()){
                                        if (listener!=null){
                                            listener.onLoginChecked(true);
                                        }
                                    }else {
                                        Intent intent=new Intent(BaseActivity.this,LoginNewActivity.class);
                                        intent.setAction("auto");
                                        startActivity(intent);
                                        finish();
                                    }
                                }

                                @Override
                                public void onError(String errorCode, String errorMessage) {

                                }

                                @Override
                                public void onErrorOnUi(String errorCode, String errorMessage) {
                                    // The error text is parsed as a response body. A missing
                                    // message or an empty body shows "信息加载失败" (loading info
                                    // failed), and unparsable text shows "接口异常" (interface error).
                                    // The listener is not called on this path.
                                    try {
                                        BaseResponseBean baseResponseBean=gson.fromJson(errorMessage,BaseResponseBean.class);
                                        if (baseResponseBean!=null&&baseResponseBean.getMessage()!=null) {
                                            Toast.makeText(BaseActivity.this, baseResponseBean.getMessage(), Toast.LENGTH_LONG).show();
                                        }else {
                                            Toast.makeText(BaseActivity.this, "信息加载失败", Toast.LENGTH_LONG).show();
                                        }
                                    } catch (IllegalStateException | JsonSyntaxException e) {
                                        Toast.makeText(BaseActivity.this, "接口异常", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }else {
                            Intent intent=new Intent(BaseActivity.this,LoginNewActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                    }

                    @Override
                    public void onErrorOnUi(String errorCode, String errorMessage) {
                        DebugLog.log("onErrorUI",errorMessage);
                        Intent intent=new Intent(BaseActivity.this,LoginNewActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            Intent intent=new Intent(this,LoginNewActivity.class);
            startActivity(intent);
            finish();
        }
    }

    protected boolean hasPermission(String permission){
        // Before API 23 (M) permissions are granted at install time, so the check always passes
        // there.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.M||checkSelfPermission(permission)== PackageManager.PERMISSION_GRANTED){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Does nothing before API 23; otherwise the result comes back through
     * onRequestPermissionsResult with requestCode.
     */
    protected void requestPermissionsIfNeeded(String[] permissions,int requestCode){
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
        requestPermissions(permissions,requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before any content view is set, which happens further
        // down in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        super.onCreate(savedInstanceState);
        context = this;
        // Layout is resolved by convention: FooActivity -> activity_foo
        String className = getClass().getName();
        int dotIndex = className.lastIndexOf(".");
        if (dotIndex != -1) {
            String layoutName = "activity_";
            // For app.com.kk_doctor.activity.AdviceViewActivity this gives "AdviceView", then
            // "activity_adviceview" after lowercasing. getIdentifier returns 0 when no such layout
            // exists, and then no content view is set.
            layoutName += className.substring(dotIndex + 1).replaceFirst("Activity", "");
            layoutName = layoutName.toLowerCase(Locale.getDefault());
            int layoutId = getResources().getIdentifier(layoutName, "layout", getPackageName());
            if (layoutId != 0) {
                setContentView(layoutId);
            }
        }
        application=MyApplication.instance;
        // Registered here and removed in finish when it is the current activity.
        application.addActivity(this);
        gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
        StatusBarUtils.setLightMode(this,true);
        StatusBarUtils.setStatusBarColor(this,getResources().getColor(R.color.color_title));
    }

    /**
     * Only messages with what 291 reach onMessage, and their obj has to be a String for the cast;
     * other messages are ignored.
     */
    protected Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == 291) {
                String content = (String) msg.obj;
                onMessage(content);
            }
        }
    };

    /**
     * Hook for subclasses that receive text through handler; does nothing here.
     */
    protected void onMessage(String content) {
    }

    /**
     * Empty hooks; BaseActivity never calls them, so a subclass must call them itself, as
     * AdviceViewActivity does in its onCreate.
     */
    protected void initViews() {
    }

    protected void initData() {
    }

    protected void initListeners() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics session calls are paired: onPause here and onResume below.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
