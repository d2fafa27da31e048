// Stand-in for MathView (io.github.kexanie.library), not served by any registry here: a WebView that shows
// the given text in a page with the configured MathJax set-up script. The MathJax engine itself (a renderer)
// is not bundled, so the TeX source shows as plain text.
package io.github.kexanie.library;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MathView extends WebView {
    private String config = "";
    private String text = "";

    public MathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    public void config(String config) {
        this.config = config == null ? "" : config;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        String html = "<html><head><script type=\"text/x-mathjax-config\">" + config + "</script></head><body>"
                + TextUtils.htmlEncode(this.text) + "</body></html>";
        loadDataWithBaseURL("about:blank", html, "text/html", "utf-8", null);
    }
}
