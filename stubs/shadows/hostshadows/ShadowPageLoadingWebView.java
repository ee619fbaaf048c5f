// Stand-in for the phone's web engine (a renderer, not rebuilt): every page a web view is sent to
// loads, so the view keeps it in its history and its client hears the page start and finish; a
// local file that is not there fails as not found.
package hostshadows;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowPageLoadingWebView extends ShadowWebView {
    @RealObject
    private WebView page;

    @Implementation
    @Override
    protected void loadUrl(final String url) {
        super.loadUrl(url);
        final boolean missing = url.startsWith("file://") && !new File(url.substring(7).split("\\?")[0]).isFile();
        if (!missing) pushEntryToHistory(url);
        final WebViewClient client = getWebViewClient();
        if (client != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                client.onPageStarted(page, url, null);
                if (missing) client.onReceivedError(page, WebViewClient.ERROR_FILE_NOT_FOUND, "file not found", url);
                else client.onPageFinished(page, url);
            });
        }
    }
}
