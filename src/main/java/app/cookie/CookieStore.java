/*
 * Keeps HTTP cookies in memory, grouped by host, and mirrors them into the "loginCookies"
 * SharedPreferences file so they survive restarts. Each cookie is keyed as name@domain. The
 * preferences hold one entry per host listing that host's keys, comma-separated, plus one entry
 * per key holding the cookie serialized through SerializableCookie and hex-encoded. The
 * constructor rebuilds the in-memory map from those entries, saveCookie updates both sides, and
 * the load methods read only memory.
 */
package app.cookie;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class CookieStore {

    private final Map<String, ConcurrentHashMap<String, Cookie>> cookiesByHost;
    private final SharedPreferences prefs;

    public CookieStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("loginCookies", Context.MODE_PRIVATE);
        cookiesByHost = new HashMap<String, ConcurrentHashMap<String, Cookie>>();

        // Every preference entry is read as a host list; a cookie entry's hex value has no commas,
        // so it splits into a single name that getString normally maps to nothing, and the null
        // check skips it.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            for (String cookieName : TextUtils.split((String)entry.getValue(), ",")) {
                String encodedCookie = prefs.getString(cookieName, null);
                if (encodedCookie != null) {
                    Cookie decodedCookie = deserializeCookie(encodedCookie);
                    if (decodedCookie != null) {
                        // A host's map is created only once a cookie for that host decodes.
                        if (!cookiesByHost.containsKey(entry.getKey())) {
                            cookiesByHost.put(entry.getKey(), new ConcurrentHashMap<String, Cookie>());
                        }
                        cookiesByHost.get(entry.getKey()).put(cookieName, decodedCookie);
                    }
                }
            }
        }
    }

    /**
     * apply writes to disk asynchronously, but the in-memory map is cleared at once, so loads see
     * no cookies straight away; the result is true in every case.
     */
    public boolean clearAll (){
        SharedPreferences.Editor prefsWriter = prefs.edit();
        prefsWriter.clear();
        prefsWriter.apply();
        cookiesByHost.clear();
        return true;
    }

    protected String cookieKey(Cookie cookie) {
        return (new StringBuilder()).append(cookie.name()).append("@").append(cookie.domain()).toString();
    }

    public void saveCookie(HttpUrl url, Cookie cookie) {
        String key = cookieKey(cookie);

        // A cookie that has not expired (session cookies never do) goes into the host map. An
        // expired one, as a server sends to delete it, removes any entry with the same key.
        if (cookie.expiresAt() > System.currentTimeMillis()) {
            if (!cookiesByHost.containsKey(url.host())) {
                cookiesByHost.put(url.host(), new ConcurrentHashMap<String, Cookie>());
            }
            cookiesByHost.get(url.host()).put(key, cookie);
        } else {
            if (cookiesByHost.containsKey(url.host())) {
                cookiesByHost.get(url.host()).remove(key);
            }
        }
        // The host's key list is rebuilt from the current map, so a removed key drops out of it; a
        // host that has no map gets no list written.
        SharedPreferences.Editor prefsWriter = prefs.edit();
        ConcurrentHashMap<String, Cookie> hostCookies = cookiesByHost.get(url.host());
        if (hostCookies != null) {
            prefsWriter.putString(url.host(), TextUtils.join(",",
                    hostCookies.keySet()));
        }
        // Written even for an expired cookie; the constructor only reloads keys named in a host
        // list, so one dropped from that list is not restored.
        prefsWriter.putString(key, serializeCookie(new SerializableCookie(cookie)));
        prefsWriter.apply();
    }

    /**
     * Each byte becomes two uppercase hex digits with a leading zero where needed, e.g. byte 0x0A
     * gives "0A" and byte -1, masked to 0xff, gives "FF".
     */
    protected String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            int intVal = b & 0xff;
            if (intVal < 0x10) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(intVal));
        }
        return sb.toString().toUpperCase(Locale.US);
    }

    /**
     * Expects an even-length string of hex digits: "0AFF" yields bytes 0x0A and 0xFF (-1), while
     * an odd length reads past the end and throws.
     */
    protected byte[] fromHex(String hex) {
        final int len = hex.length();
        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i + 1), 16));
        }
        return bytes;
    }

    /**
     * Returns null for a null cookie or if writing fails; otherwise returns the Java serialization
     * bytes as hex.
     */
    protected String serializeCookie(SerializableCookie cookie) {
        if (cookie == null) {
            return null;
        }

        ByteArrayOutputStream bytesStream = new ByteArrayOutputStream();
        try {
            new ObjectOutputStream(bytesStream).writeObject(cookie);
        } catch (IOException e) {
            return null;
        }
        return toHex(bytesStream.toByteArray());
    }

    /**
     * An I/O or class-not-found error leaves the result null, which the constructor skips.
     */
    protected Cookie deserializeCookie(String encodedCookie) {
        byte[] bytes = fromHex(encodedCookie);
        ByteArrayInputStream bytesStream = new ByteArrayInputStream(bytes);
        Cookie cookie = null;
        try {
            cookie = ((SerializableCookie) new ObjectInputStream(bytesStream)
                    .readObject()).getCookie();
        } catch (IOException e) {
        } catch (ClassNotFoundException e) {
        }
        return cookie;
    }

    /**
     * Looks up by the URL's exact host string and returns a new list on each call.
     */
    public List<Cookie> loadCookies(HttpUrl url) {
        List<Cookie> ret = new ArrayList<Cookie>();
        if (cookiesByHost.containsKey(url.host())) {
            ret.addAll(cookiesByHost.get(url.host()).values());
        }

        return ret;
    }

    /**
     * Each cookie becomes name=value, e.g. "sid=abc", with its attributes left out.
     */
    public String[] cookieHeaders(HttpUrl url) {
        List<Cookie> cookies = loadCookies(url);
        String[] cookieStrings = new String[cookies.size()];
        for (int i = 0; i < cookies.size(); i++) {
            cookieStrings[i] = cookies.get(i).name() + "=" +  cookies.get(i).value();
        }
        return cookieStrings;
    }

    public List<Cookie> allCookies() {
        List<Cookie> ret = new ArrayList<Cookie>();
        for (String host : cookiesByHost.keySet()) {
            ret.addAll(cookiesByHost.get(host).values());
        }
        return ret;
    }
}
