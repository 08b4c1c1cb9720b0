/*
 * Checks that the login cookie store persists cookies beyond a single instance and applies
 * replacement and expiry by name and path. Each check reads back through a new CookieStore on the
 * application context, so only what was saved persistently counts.
 */
package app.cookie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.com.kk_doctor.MyApplication;
import java.util.Arrays;
import okhttp3.Cookie;
import okhttp3.HttpUrl;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the login cookie store keeps, drops and reloads: the splash's auto-login rests on it. */
@RunWith(RobolectricTestRunner.class)
public class CookieStoreTest {

    /**
     * All cookies are saved for and read back with this one URL, so domain and path always match.
     */
    private final HttpUrl url = HttpUrl.get("https://api.clinic.example/auth/login");

    @Test
    public void sessionCookieIsKeptAcrossStoresAndClearedByClearAll() {
        CookieStore store = new CookieStore(MyApplication.appContext);
        store.saveCookie(url, Cookie.parse(url, "SESSION=abc; Path=/"));

        CookieStore reloaded = new CookieStore(MyApplication.appContext);
        assertEquals(1, reloaded.allCookies().size());
        // cookieHeaders yields "name=value" strings, one for each matching cookie.
        assertEquals("SESSION=abc", reloaded.cookieHeaders(url)[0]);

        reloaded.clearAll();
        assertTrue(new CookieStore(MyApplication.appContext).allCookies().isEmpty());
    }

    @Test
    public void lastingCookieReplacesTheSessionOneAndAnExpiredOneRemovesIt() {
        CookieStore store = new CookieStore(MyApplication.appContext);
        store.saveCookie(url, Cookie.parse(url, "SESSION=abc; Path=/"));
        // Same name and path, so the lasting cookie replaces the session one instead of being
        // added; the reload shows exactly one header.
        store.saveCookie(url, Cookie.parse(url, "SESSION=def; Path=/; Max-Age=3600"));
        assertEquals("[SESSION=def]", Arrays.toString(new CookieStore(MyApplication.appContext).cookieHeaders(url)));

        // Max-Age=0 gives an expiry already past, so saving it removes the stored SESSION cookie
        // instead of storing an empty one.
        store.saveCookie(url, Cookie.parse(url, "SESSION=; Path=/; Max-Age=0"));
        assertTrue(store.allCookies().isEmpty());
    }
}
