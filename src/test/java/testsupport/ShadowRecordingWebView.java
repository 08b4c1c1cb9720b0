package testsupport;

import android.os.Looper;
import android.webkit.WebView;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's ShadowWebView keeps only the last loaded URL; this one also keeps every URL and
 * javascript: call in order, for pages that run several scripts in a row, and refuses loads and
 * reloads off the main thread as Android's WebView does. Use with
 * {@code @Config(shadows = ShadowRecordingWebView.class)}.
 */
@Implements(WebView.class)
public class ShadowRecordingWebView extends ShadowWebView {

    public final List<String> loaded = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        checkThread();
        loaded.add(url);
        super.loadUrl(url, additionalHttpHeaders);
    }

    @Implementation
    @Override
    protected void reload() {
        checkThread();
        super.reload();
    }

    private static void checkThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("A WebView method was called on thread '" + Thread.currentThread().getName() + "'");
        }
    }

    /** The recorder of the system WebView inside an X5 WebView (its child 0). */
    public static ShadowRecordingWebView of(com.tencent.smtt.sdk.WebView x5) {
        return Shadow.extract(x5.getChildAt(0));
    }
}
