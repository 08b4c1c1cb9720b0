/*
 * Plugs CookieStore into OkHttp: each request and each response builds a fresh CookieStore from
 * the application context, which reloads every cookie from SharedPreferences, then either reads
 * the cookies for the URL's host or saves each response cookie in turn.
 */
package app.cookie;

import app.util.DebugLog;

import app.com.kk_doctor.MyApplication;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class PersistentCookieJar implements CookieJar {

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        CookieStore cookieStore = new CookieStore(MyApplication.appContext);
        List<Cookie> cookies = cookieStore.loadCookies(url);
        DebugLog.log("cookies", "" + cookies.size());
        return cookies;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        CookieStore cookieStore = new CookieStore(MyApplication.appContext);
        for (int i = 0; i < cookies.size(); i++) {
            cookieStore.saveCookie(url, cookies.get(i));
        }
    }
}
