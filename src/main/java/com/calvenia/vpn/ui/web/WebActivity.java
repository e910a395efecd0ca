/*
 * Shows the URL from the launching intent in a WebView, and finishes at once when that URL is
 * empty or has no scheme. initViews wires everything before the one load: the asset loader answers
 * requests through the WebViewClient, and the two clients drive the progress bar and, unless a
 * title was passed, the nav title. The nav view's back arrow and the system back both end in
 * onBack, which walks the page history before closing. onDestroyView releases the WebView.
 */
package com.calvenia.vpn.ui.web;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import androidx.webkit.WebViewAssetLoader;

import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.vpn.ui.common.CommonNavView;
import com.stridedrift.silver.R;

/**
 * In-app web page for EXTRA_URL with the title EXTRA_TITLE (or the page's own title when none is
 * given). App assets are served under https://appassets.androidplatform.net/assets/ through
 * WebViewAssetLoader, so local pages such as the customer-service page load like web pages.
 * Back goes back in the page history first.
 */
public class WebActivity extends BaseActivity implements CommonNavView.Listener {

    /**
     * The keys carry the class name as a prefix, as in com.calvenia.vpn.ui.web.WebActivity.url, so
     * they don't clash with other extras on the same intent.
     */
    public static final String EXTRA_URL = WebActivity.class.getName() + ".url";
    public static final String EXTRA_TITLE = WebActivity.class.getName() + ".title";

    public CommonNavView navView;
    public WebView webView;
    public ProgressBar progressBar;
    public WebViewAssetLoader assetLoader;

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_web;
    }

    @Override
    public final int getTopInsetViewId() {
        return R.id.vw_status;
    }

    @Override
    public final int getBottomInsetViewId() {
        return R.id.vw_navi;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        navView = findViewById(R.id.cnv_nav);
        webView = findViewById(R.id.wv_content);
        progressBar = findViewById(R.id.pb_loading);

        String url = getIntent().getStringExtra(EXTRA_URL);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // Kept as a final local so the chrome client below can read it: a passed title is never
        // replaced by the page's, and without one the bar stays empty until onReceivedTitle fills
        // it.
        final boolean fixedTitle = !TextUtils.isEmpty(title);
        navView.setTitle(fixedTitle ? title : "");
        navView.setListener(this);

        // Only paths under /assets/ are mapped, so the loader gives a null answer for any other
        // URL.
        assetLoader = new WebViewAssetLoader.Builder()
                .addPathHandler("/assets/", new WebViewAssetLoader.AssetsPathHandler(this))
                .build();

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Local files are reached through the asset loader's https URLs, never file://.
        settings.setAllowFileAccess(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // A null result, for any URL outside the loader's domain and path, lets the
                // WebView fetch it the normal way.
                return assetLoader.shouldInterceptRequest(request.getUrl());
            }

            @Override
            public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (!fixedTitle && pageTitle != null) {
                    navView.setTitle(pageTitle);
                }
            }
        });

        // The callback is tied to this activity's lifecycle and always enabled, so every system
        // back goes through onBack instead of closing the activity directly.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBack();
            }
        });

        // Checked only after the listeners are set: an empty extra, or one without a scheme such
        // as example.com/page, finishes the activity and loads nothing.
        if (TextUtils.isEmpty(url) || Uri.parse(url).getScheme() == null) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBack() {
        // After two links have been followed, the first two backs step through the history and the
        // third closes the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // webView is only assigned in initViews, so it can still be null here.
        if (webView != null) {
            webView.destroy();
        }
    }
}
