/*
 * Holds one lazily created provider. Its buildClient makes a fresh OkHttpClient on each call, with
 * 10-second connect and 30-second read and write timeouts and a PersistentCookieJar. It also adds
 * an interceptor that retargets requests when backend.url was set at build time.
 */
package app.net;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import app.cookie.PersistentCookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class HttpClientProvider {

    private static HttpClientProvider instance;

    public static HttpClientProvider getInstance() {
        if (instance == null) {
            instance = new HttpClientProvider();
        }
        return instance;
    }

    public OkHttpClient buildClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit timeUnit = TimeUnit.SECONDS;
        // Only when the system property backend.url is set (tests, the stand-in backend in
        // stubs/backend): each request goes to that address with the same path and query.
        final String backendUrl = System.getProperty("backend.url");
        if (backendUrl != null) {
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // The property is read again on every request, falling back to the value
                    // captured at build time, so later changes take effect without rebuilding the
                    // client.
                    HttpUrl to = HttpUrl.parse(System.getProperty("backend.url", backendUrl));
                    // When the property names no port, to.port() is the scheme default, for
                    // example 80 for http, so the original request's port never carries over.
                    HttpUrl url = chain.request().url().newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
                    return chain.proceed(chain.request().newBuilder().url(url).build());
                }
            });
        }
        return builder
                .connectTimeout(10, timeUnit)
                .readTimeout(30, timeUnit)
                .writeTimeout(30, timeUnit)
                .cookieJar(new PersistentCookieJar())
                .build();
    }

}
