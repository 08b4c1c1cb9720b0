package testsupport;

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
 * javascript: call in order, for pages that run several scripts in a row. Use with
 * {@code @Config(shadows = ShadowRecordingWebView.class)}.
 */
@Implements(WebView.class)
public class ShadowRecordingWebView extends ShadowWebView {

    public final List<String> loaded = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        loaded.add(url);
        super.loadUrl(url, additionalHttpHeaders);
    }

    /** The recorder of the system WebView inside an X5 WebView (its child 0). */
    public static ShadowRecordingWebView of(com.tencent.smtt.sdk.WebView x5) {
        return Shadow.extract(x5.getChildAt(0));
    }
}
