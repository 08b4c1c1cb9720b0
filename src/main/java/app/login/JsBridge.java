/*
 * Bridges a web page shown in a WebView to native Android screens, payment, sharing, push and
 * storage. Methods marked @JavascriptInterface are called by the page; they either open an
 * activity, forward an event through EventSender to the host, or start native work. Results go
 * back to the page by loading "javascript:" URLs on the WebView, posted to the main looper first.
 * showImage and showImageWithLoad share the lastClickTime debounce. markRemindRead,
 * uploadImageList and uploadImageBytes carry no annotation, so the page cannot reach them and they
 * serve Java callers.
 */
package app.login;

import app.util.BadgeHelper;
import app.util.DebugLog;
import app.util.PreferenceHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import app.com.kk_doctor.MyApplication;
import app.com.kk_doctor.R;
import app.com.kk_doctor.activity.AdviceTempViewActivity;
import app.com.kk_doctor.activity.AdviceViewActivity;
import app.com.kk_doctor.activity.BaseActivity;
import app.com.kk_doctor.activity.ConversationActivity;
import app.com.kk_doctor.activity.ImageWebActivity;
import app.com.kk_doctor.activity.LoginNewActivity;
import app.com.kk_doctor.activity.ScannerActivity;
import app.com.kk_doctor.bean.ShareBean;
import app.com.kk_doctor.bean.UploadImageBean;
import app.com.kk_doctor.bean.UploadImageData;
import app.com.kk_doctor.bean.advice.AdviceViewMessage;

import app.cookie.CookieStore;
import app.net.BaseHttpCallback;
import app.net.HttpUtil;

import com.alibaba.sdk.android.push.CommonCallback;
import com.example.lqqq.paylib.bean.WeChatPayResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tencent.smtt.sdk.WebView;
import com.jalrodor.lqqq.share.bean.ShareMessage;
import com.jalrodor.lqqq.share.view.WeShareActivity;

import dialog.NormalDialog;

import pay.PayListeners;
import pay.PayManager;
import pay.PayResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import push.PushManager;
import client.PushClientManager;

/*
 * 对象交互的java类，web层通过同名方法来调用java层的方法
 */

public class JsBridge {
    /**
     * Host screen that launches every activity; results of the startActivityForResult calls (codes
     * 10000, 10087, 1 and 3) return to its onActivityResult.
     */
    private BaseActivity activity;
    /**
     * Target of every "javascript:" call back into the page; the callers post to the main thread
     * before calling loadUrl and never assume they are already on it.
     */
    private WebView webView;
    private Gson gson;
    /**
     * Shared debounce stamp for the two image viewers; it starts at 0, so the first call always
     * passes because the elapsed time is huge.
     */
    private long lastClickTime;
    /**
     * Sole channel from this bridge to the host activity for events it handles itself.
     */
    private EventSender sender;

    public JsBridge(BaseActivity activity, WebView webView, EventSender sender) {
        this.activity = activity;
        this.webView = webView;
        gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
        this.sender = sender;
    }

    //打开长效定制文档视图
    private void openAdviceView(AdviceViewMessage adviceViewMessage) {
        // Copies six patient fields into extras; the temporary view uses the same request code
        // 10000, so a result cannot be told apart by request code alone.
        Intent intent = new Intent(activity, AdviceViewActivity.class);
        intent.putExtra("patName", adviceViewMessage.getPatName());
        intent.putExtra("patAge", adviceViewMessage.getPatAge());
        intent.putExtra("patGender", adviceViewMessage.getPatGender());
        intent.putExtra("disease", adviceViewMessage.getDisease());
        intent.putExtra("otherDis", adviceViewMessage.getOtherDis());
        intent.putExtra("relaId", adviceViewMessage.getRelaId());
        activity.startActivityForResult(intent, 10000);
    }

    //打开临时定制文档视图
    private void openTempAdviceView(AdviceViewMessage adviceViewMessage) {
        Intent intent = new Intent(activity, AdviceTempViewActivity.class);
        intent.putExtra("patName", adviceViewMessage.getPatName());
        intent.putExtra("patAge", adviceViewMessage.getPatAge());
        intent.putExtra("patGender", adviceViewMessage.getPatGender());
        intent.putExtra("disease", adviceViewMessage.getDisease());
        intent.putExtra("otherDis", adviceViewMessage.getOtherDis());
        intent.putExtra("relaId", adviceViewMessage.getRelaId());
        activity.startActivityForResult(intent, 10000);
    }

    /**
     * 设置推送消息已读
     *
     * @param id 消息id
     */
    public void markRemindRead(String id) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            // Fire-and-forget: both callbacks are empty, so success and failure are silent and
            // nothing reaches the page.
            HttpUtil.getInstance().postJson("https://api.example/msgapi/messenger/readRemindMsg", json.toString(), new BaseHttpCallback() {
                @Override
                public void onSuccess(String result) {
                }

                @Override
                public void onError(String code, String errorMessage) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取患者id列表
     *
     * @param patientList 患者列表
     */
    @JavascriptInterface
    public void getPatientList(String[] patientList) {
        DebugLog.log("getPatientList", "-");
        // A null array skips everything, and the page then never gets computeUnhandled.
        if (patientList != null) {
            final JSONObject result = new JSONObject();
            // Counts come from the "unreadMessages" preferences keyed by patient id, and a missing
            // key yields 0. Example: ["p1","p2"] with only p1 stored as 3 gives {"p1":3,"p2":0}; a
            // duplicate id collapses into one key because put overwrites.
            PreferenceHelper helper = new PreferenceHelper("unreadMessages", Context.MODE_PRIVATE);
            for (int i = 0; i < patientList.length; i++) {
                int unhandled = helper.getInt(patientList[i], 0);
                DebugLog.log("PatientList", patientList[i] + "---" + unhandled);
                try {
                    result.put(patientList[i], unhandled);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The JSON text is inlined as an object literal argument, so computeUnhandled receives
            // an object, not a string.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DebugLog.log("PatientList2", "javascript:computeUnhandled(" + result.toString() + ")");
                    webView.loadUrl("javascript:computeUnhandled(" + result.toString() + ")");
                }
            });


        }

    }

    /**
     * 通知当前页面名称
     *
     * @param url 页面名称
     */
    @JavascriptInterface
    public void getUrlName(String url) {
        DebugLog.log("getUrlName", url);
        // Forwarded unchanged; the host decides what the page name means.
        sender.send("urlName", url);

    }


    /**
     * 返回
     *
     * @param pageNumber
     */
    @JavascriptInterface
    public void goBack(final int pageNumber) {
        DebugLog.log("go back", "-");
        // Converted to text because EventSender carries only strings.
        sender.send("goBack", String.valueOf(pageNumber));
    }

    /**
     * 上传图片 列表
     */
    public void uploadImageList(List<String> imgPathList) {
        // Returns before any callback, so no "uploadCompleted" event is sent in this case.
        if (!HttpUtil.isNetworkAvailable(MyApplication.appContext)) {
            Toast.makeText(MyApplication.appContext, "请检查网络连接是否正常", Toast.LENGTH_LONG).show();
            return;
        }
        // The background callbacks are empty; all work happens in the OnUi variants, where
        // touching the WebView is allowed.
        HttpUtil.getInstance().uploadImages(imgPathList, new BaseHttpCallback() {

            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onError(String code, String errorMessage) {

            }

            @Override
            public void onSuccessOnUi(String result) {
                // Each original and thumbnail URL is percent-encoded in place before serializing,
                // e.g. "a b/c" becomes "a+b%2Fc", so the page receives encoded URLs and must
                // decode them.
                UploadImageBean uploadImageBean = gson.fromJson(result, UploadImageBean.class);
                List<UploadImageData> uploadImageDatas = uploadImageBean.getData();
                for (int i = 0; i < uploadImageDatas.size(); i++) {
                    try {
                        uploadImageDatas.get(i).setImageUrl(URLEncoder.encode(uploadImageDatas.get(i).getImageUrl(), "utf-8"));
                        uploadImageDatas.get(i).setImgAbbUrl(URLEncoder.encode(uploadImageDatas.get(i).getImgAbbUrl(), "utf-8"));

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // The JSON is wrapped in single quotes, so endUpload gets a string to parse. The
                // host hears "uploadCompleted" only after the page has been told.
                webView.loadUrl("javascript:endUpload('" + gson.toJson(uploadImageBean) + "')");
                sender.send("uploadCompleted", "");
            }

            @Override
            public void onErrorOnUi(String code, String errorMessage) {
                // On error the host is still released through "uploadCompleted", but endUpload is
                // never called, so the page gets no notice.
                sender.send("uploadCompleted", "");
            }
        });

    }


    /**
     * 上传图片 字节流
     */
    public void uploadImageBytes(byte[] bytes) {
        // One image is wrapped in one-element lists; its name is "elvonia" plus the current
        // milliseconds plus ".png", which keeps names distinct across calls made in different
        // milliseconds.
        List<byte[]> pngList = new ArrayList<>();
        pngList.add(bytes);
        List<String> fileList = new ArrayList<>();
        fileList.add("elvonia" + System.currentTimeMillis() + ".png");
        HttpUtil.getInstance().uploadPngs(pngList, fileList, new BaseHttpCallback() {

            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onError(String code, String errorMessage) {

            }

            @Override
            public void onSuccessOnUi(String result) {
                // Same encoding and reply as uploadImageList, so the page handles both upload
                // paths with one endUpload.
                UploadImageBean uploadImageBean = gson.fromJson(result, UploadImageBean.class);
                List<UploadImageData> uploadImageDatas = uploadImageBean.getData();
                for (int i = 0; i < uploadImageDatas.size(); i++) {
                    try {
                        uploadImageDatas.get(i).setImageUrl(URLEncoder.encode(uploadImageDatas.get(i).getImageUrl(), "utf-8"));
                        uploadImageDatas.get(i).setImgAbbUrl(URLEncoder.encode(uploadImageDatas.get(i).getImgAbbUrl(), "utf-8"));

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                webView.loadUrl("javascript:endUpload('" + gson.toJson(uploadImageBean) + "')");
                sender.send("uploadCompleted", "");
            }

            @Override
            public void onErrorOnUi(String code, String errorMessage) {
                sender.send("uploadCompleted", "");
            }
        });
    }

    /**
     * 调起支付
     *
     * @param payInfo 支付串
     */
    @JavascriptInterface
    public void patpay(String payInfo) {
        DebugLog.log("---patpay", payInfo + "---");
        // Pay callbacks are not assumed to arrive on the main thread, so both branches post to the
        // main looper before touching the WebView or showing a dialog.
        PayManager.getInstance().pay(activity, payInfo, new PayListeners.PayCallback() {
            @Override
            public void onSuccess(PayResult payResult) {
                DebugLog.log("---onSuccess", "pay---");
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The page refreshes through updateData before the success dialog appears;
                        // the failure path skips this refresh.
                        webView.loadUrl("javascript:updateData()");
                        final NormalDialog normalDialog =
                                new NormalDialog.Builder(activity)
                                        .build();
                        // The confirm listener is empty, so confirming performs no further action.
                        normalDialog.setOnConfirmListener(new NormalDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {

                            }
                        });
                        normalDialog.setTitleText(activity.getResources().getString(R.string.tips));
                        normalDialog.setMessageText(activity.getResources().getString(R.string.pay_success));
                        normalDialog.setConfirmText(activity.getResources().getString(R.string.confirm));
                        normalDialog.show();
                    }
                });
            }

            @Override
            public void onFail(String reason) {
                DebugLog.log("---onFail", reason + "pay---");
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        final NormalDialog normalDialog =
                                new NormalDialog.Builder(activity)
                                        .build();
                        normalDialog.setTitleText(activity.getResources().getString(R.string.tips));
                        normalDialog.setMessageText(activity.getResources().getString(R.string.pay_fail_tips));
                        normalDialog.setConfirmText(activity.getResources().getString(R.string.confirm));
                        normalDialog.show();
                    }
                });
            }
        });
    }

    /**
     * 调起定制文档视图
     *
     * @param messageStr 界面信息
     */
    @JavascriptInterface
    public void previewAdvice(String messageStr) {
        DebugLog.log("previewAdvice", messageStr);
        // The parsed name picks the screen: "LongPreview" opens the long-term view, "TempPreview"
        // the temporary one, and any other name does nothing.
        AdviceViewMessage adviceViewMessage = gson.fromJson(messageStr, AdviceViewMessage.class);
        switch (adviceViewMessage.getName()) {
            case "LongPreview":
                //长期
                openAdviceView(adviceViewMessage);
                break;
            case "TempPreview":
                openTempAdviceView(adviceViewMessage);
                break;
        }
    }

    /**
     * 重新登录
     */
    @JavascriptInterface
    public void relogin() {
        DebugLog.log("relogin", System.currentTimeMillis() + "");
        // The "doctorOffline" broadcast goes out before finish, while the activity is still alive
        // to send it.
        Intent in = new Intent("doctorOffline");
        activity.sendBroadcast(in);
        activity.finish();
    }

    /**
     * 扫描二维码
     */
    @JavascriptInterface
    public void scanQRCode() {
        Intent intent = new Intent(activity, ScannerActivity.class);
        // The scan result comes back to the activity under request code 10087, not to this bridge.
        activity.startActivityForResult(intent, 10087);
    }

    /**
     * 调起分享
     *
     * @param shareStr json格式的分享内容 包含链接 标题 描述
     */
    @JavascriptInterface
    public void share(String shareStr) {
        DebugLog.log("---share", shareStr + "---");
        // Maps title, desc and link onto the share message; the type is always "url", so only
        // web-page shares are built here.
        ShareBean shareBean = gson.fromJson(shareStr, ShareBean.class);
        ShareMessage shareMessage = new ShareMessage();
        shareMessage.setTitle(shareBean.getTitle());
        shareMessage.setDescription(shareBean.getDesc());
        shareMessage.setType("url");
        shareMessage.setWebPageUrl(shareBean.getLink());
        Intent intent = new Intent(activity, WeShareActivity.class);
        intent.putExtra("shareMessage", shareMessage);
        activity.startActivity(intent);
    }

    /**
     * 展示图片列表
     *
     * @param imageUrlList 图片列表
     * @param initPosition 图片位置
     * @param canDelete    是否可以删除
     */
    @JavascriptInterface
    public void showImage(final String[] imageUrlList, final int initPosition, final boolean canDelete) {
        DebugLog.log("---showImage", imageUrlList.length + "-" + initPosition);
        // Calls are dropped silently within 1500 ms of the last open by either image method. The
        // stamp updates only after a launch, so dropped calls don't extend the window: open at 0
        // ms, call at 1200 dropped, call at 1600 accepted.
        if ((System.currentTimeMillis() - lastClickTime) < 1500)
            return;
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < imageUrlList.length; i++) {
            list.add(imageUrlList[i]);
        }
        Intent intent = new Intent(activity, ImageWebActivity.class);
        // Mode 0 carries a delete flag and returns under request code 1.
        intent.putExtra("mode", 0);
        intent.putStringArrayListExtra("urls", list);
        intent.putExtra("position", initPosition);
        intent.putExtra("canDelete", canDelete);
        activity.startActivityForResult(intent, 1);
        lastClickTime = System.currentTimeMillis();
    }

    /**
     * 展示网络图片列表
     *
     * @param imageUrlList       图片url列表
     * @param declarationContent 图片声明
     * @param idList             图片id列表
     * @param initPosition       初始位置
     */
    @JavascriptInterface
    public void showImageWithLoad(String[] imageUrlList, String declarationContent, String[] idList, final int initPosition) {
        DebugLog.log("showImageWithLoad", gson.toJson(imageUrlList) + "---" + gson.toJson(idList));
        if ((System.currentTimeMillis() - lastClickTime) < 1500)
            return;
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < imageUrlList.length; i++) {
            list.add(imageUrlList[i]);
        }
        ArrayList<String> idsList = new ArrayList<>();
        for (int i = 0; i < idList.length; i++) {
            idsList.add(idList[i]);
        }
        Intent intent = new Intent(activity, ImageWebActivity.class);
        // Mode 1 adds the id list and a title and returns under request code 3; no delete flag is
        // sent here.
        intent.putExtra("mode", 1);
        intent.putStringArrayListExtra("urls", list);
        intent.putStringArrayListExtra("ids", idsList);
        intent.putExtra("title", declarationContent);
        intent.putExtra("position", initPosition);
        activity.startActivityForResult(intent, 3);
        lastClickTime = System.currentTimeMillis();
    }

    /**
     * 退出登录
     */
    @JavascriptInterface
    public void signOut() {
        DebugLog.log("---signOut", "---");
        // Push logout and account unbind run without waiting; the unbind result is only logged and
        // does not stop sign-out.
        PushClientManager.getInstance().logout();
        PushManager.getInstance().unbindAccount(new CommonCallback() {
            @Override
            public void onFailed(String errorCode, String errorMessage) {
                DebugLog.log("unbindAccount fail", errorCode);
            }

            @Override
            public void onSuccess(String response) {
                DebugLog.log("unbind success", response);

            }
        });
        // clearCache is posted to the WebView's own thread, since this method is not assumed to
        // run there.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.clearCache(true);
            }
        });
        // The badge is reset and the "unreadMessages" and "loginMessage" preferences that
        // getPatientList and toindex read are wiped along with cookies, so the next login starts
        // empty.
        BadgeHelper.updateBadge(activity, 0);
        new PreferenceHelper("unreadMessages", Context.MODE_PRIVATE).clear();
        new PreferenceHelper("loginMessage", Context.MODE_PRIVATE).clear();
        new CookieStore(MyApplication.appContext).clearAll();
        Intent intent = new Intent(activity, LoginNewActivity.class);
        activity.startActivity(intent);
        // The login screen is started first, then "doctorSignOut" is broadcast, then this screen
        // finishes.
        Intent signOutIntent = new Intent();
        signOutIntent.setAction("doctorSignOut");
        activity.sendBroadcast(signOutIntent);
        activity.finish();
    }

    /**
     * 打开会话页面
     */
    @JavascriptInterface
    public void toindex(String path, final String key, String theme) {
        DebugLog.log("toindex", path + "---" + key + "---" + theme);
        // The stored "userId" goes in as the patient id extra and the page's key as the doctor id,
        // as the extra names stand; a missing userId sends "".
        PreferenceHelper helper = new PreferenceHelper("loginMessage", Context.MODE_PRIVATE);
        Intent intent = new Intent(activity, ConversationActivity.class);
        intent.putExtra("key_ConversationActivity_doctorid", key);
        intent.putExtra("key_ConversationActivity_patientid", helper.getString("userId", ""));
        activity.startActivity(intent);
        Handler handler = new Handler(Looper.getMainLooper());

        // Tells the page that this key now has zero unread, e.g. key "p1" gives {"p1":0}; the
        // stored preference count is not changed here.
        final JSONObject num = new JSONObject();
        try {
            num.put(key, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String numJson = num.toString().replace("%", "\\u0025");
        handler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:updateNum(" + numJson + ")");
            }
        });
    }

    //交给各个activity自己进行图片选择和图片上传
    @JavascriptInterface
    public void uploadImages() {
        DebugLog.log("---uploadImages", "-");
        // The host activity does the picking and uploading; this only signals the request with
        // empty data.
        sender.send("uploadImages", "");
    }

    @JavascriptInterface
    public void uploadMultipleImages(int number, boolean cropped) {
        // The host receives JSON such as {"num":3,"isCrop":true} for number 3 and cropped true.
        JSONObject json = new JSONObject();
        try {
            json.put("num", number);
            json.put("isCrop", cropped);
            sender.send("uploadMultipleImages", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 微信支付
     *
     * @param weChatPayJson json格式的微信支付信息
     */
    @JavascriptInterface
    public void weChatPay(String weChatPayJson) {
        DebugLog.log("---weChatPay", weChatPayJson);
        // Parsed and handed to the pay library; no result is reported back to the page from here.
        WeChatPayResponse weChatPayResponse = gson.fromJson(weChatPayJson, WeChatPayResponse.class);
        PayManager.getInstance().weChatPay(activity, weChatPayResponse);
    }

    /**
     * 打电话
     */
    @JavascriptInterface
    public void phoneCall(String mobile) {
        // The number is passed raw; the host performs the call.
        sender.send("phoneCall", mobile);
    }

    /**
     * 设置应用图标小圆点，暂不处理
     */
    @JavascriptInterface
    public void setBadge(int number) {

    }

    /**
     * 记录问题状态
     */
    @JavascriptInterface
    public void updateQuestionStatus(String isQuestion, String id, String status, int number) {
        // Only logs; nothing is stored or forwarded.
        DebugLog.log("---QuestionStatus", isQuestion + "---" + id + "---" + status + "---" + number);
    }

    /**
     * Event types sent are "urlName", "goBack", "uploadCompleted", "uploadImages",
     * "uploadMultipleImages" and "phoneCall"; data is "" when there is no payload.
     */
    public interface EventSender {
        void send(String type, String data);
    }
}
