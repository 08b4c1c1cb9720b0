package app.net;

import java.util.concurrent.TimeUnit;

import app.cookie.PersistentCookieJar;
import okhttp3.OkHttpClient;

public class HttpClientProvider {

    private static HttpClientProvider instance;

    public static HttpClientProvider getInstance() {
        if (instance == null) {
            instance = new HttpClientProvider();
        }
        return instance;
    }

    /**
     * Each call builds a new client with its own PersistentCookieJar instance. The numeric
     * arguments are in seconds because of timeUnit.
     */
    public OkHttpClient buildClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit timeUnit = TimeUnit.SECONDS;
        return builder
                .c(10, timeUnit)
                .f(30, timeUnit)
                .g(30, timeUnit)
                .d(new PersistentCookieJar())
                .b();
    }

}
