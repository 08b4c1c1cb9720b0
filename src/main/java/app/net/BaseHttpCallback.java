/*
 * Turns each OkHttp result into two hook calls. First a background hook (onSuccess or onError)
 * runs on the thread that delivers the result. Then a UI hook (onSuccessOnUi or onErrorOnUi) is
 * posted to the main looper. onResponse reads the whole body as text, parses it with Gson into
 * BaseResponseBean and switches on its code string. Transport failures, null responses, missing
 * codes and parse errors all end in the error hooks with an internal code. Subclasses must supply
 * onSuccess and onError; the UI hooks and onProgress do nothing by default.
 */
package app.net;

import app.util.DebugLog;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.com.kk_doctor.MyApplication;
import app.com.kk_doctor.bean.net.BaseResponseBean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class BaseHttpCallback implements Callback {

    private Gson gson;
    //返回正常码
    private final String successCode = "200";
    //返回失败码 （内部）
    private final String failCode = "-1";
    //捕获错误码 （内部）
    private final String errorCode = "-2";
    /**
     * Bound to the main looper, so every *OnUi hook runs only after the background hook that
     * preceded it has returned.
     */
    private Handler mainHandler =  new Handler(Looper.getMainLooper());

    {
        gson =    new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    }



    @Override
    public void onFailure(Call call, final IOException e) {
        DebugLog.log("onFailure",  e.toString());
        onError(errorCode,  e.toString());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onErrorOnUi(errorCode,   e.toString());
            }
        });

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        // A null response or a null response.body() reports failCode to both hooks and returns before
        // any parsing.
        if(response==null||response.body()==null){
            DebugLog.log("onError","response is null");
            onError(failCode,  "response is null");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onErrorOnUi(failCode, "response is null");
                }
            });
            return;
        }
        // string() consumes the body and can be read only once, so the text is kept in a final
        // local that every branch and every posted Runnable reuses.
        final String body = response.body().string();
        // pathSegments[pathSegments.length-1] is the last piece after the split, for example "a/b/c" gives "c".
        // The length checks matter because "/".split("/") returns an empty array.
        String[] pathSegments=response.request().url().encodedPath().split("/");
        DebugLog.log("onResponse",  body);
            try {
                // An empty body makes fromJson return null, so it takes the code-is-null path
                // below.
                final BaseResponseBean bean = gson.fromJson(body, BaseResponseBean.class);
                // Here the literal text "code is null" goes where the other paths pass a code,
                // e.g. body {"msg":"x"} gives onError("code is null", body).
                if(bean==null||bean.getCode()==null){
                    if(pathSegments.length>0)
                        DebugLog.log("onR-"+pathSegments[pathSegments.length-1],  body);
                    onError("code is null",  body);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onErrorOnUi("code is null", body);
                        }
                    });
                    return;
                }
                if(pathSegments.length>0)
                    DebugLog.log("onR-"+pathSegments[pathSegments.length-1],  body);
                // The null check above is required because a switch on a null String throws
                // NullPointerException.
                switch (bean.getCode()) {
                    case successCode:
                        onSuccess(body);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onSuccessOnUi(body);
                            }
                        });
                        break;
                    case "112":
                        // The doctorOffline broadcast is sent through the application context
                        // before either error hook runs.
                        Intent intent = new Intent("doctorOffline");
                        MyApplication.appContext.sendBroadcast(intent);
                        onError(bean.getCode(),  body);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onErrorOnUi(bean.getCode(), body);
                            }
                        });
                        break;
                    case "-1001":
                        //此返回码不回调
                        break;
                    // A server that sends "-1" or "-2" lands here and reaches the hooks looking
                    // like the internal failCode or errorCode.
                    default:

                        if(pathSegments.length>0)
                            DebugLog.log("error-"+pathSegments[pathSegments.length-1],  body);
                        else
                            DebugLog.log("code error",  body);
                        onError(bean.getCode(),  body);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onErrorOnUi(bean.getCode(), body);
                            }
                        });
                        break;
                }

            }catch (IllegalStateException exception){
                DebugLog.log("onError-IllegalStateException",  exception.toString());
                onError(errorCode,  body);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onErrorOnUi(errorCode, body);
                    }
                });
            }catch (JsonSyntaxException e){
                DebugLog.log("onError-JsonSyntaxException",  e.toString());
                onError(errorCode,  body);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onErrorOnUi(errorCode, body);
                    }
                });
            }
    }

    public abstract void onSuccess(String body);

    public void onSuccessOnUi(String body){

    }

    /**
     * code is a server code string, "-1", "-2" or "code is null"; errorMessage is the exception
     * text, a fixed message or the raw body.
     */
    public abstract void onError(String code,String errorMessage);

    public void onErrorOnUi(String code,String errorMessage){

    }

    /**
     * Never called by this class; HttpUtil's upload methods call it on the main thread with the
     * bytes written so far and the total.
     */
    public void onProgress(long currentBytes, long totalBytes){

    }
}
