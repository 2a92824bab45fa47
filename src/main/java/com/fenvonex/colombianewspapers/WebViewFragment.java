package com.fenvonex.colombianewspapers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * Shows a newspaper's page. Its arguments carry the mobile and the web address; the web one is
 * loaded when Newspaper.isNonMobileSiteActive is set.
 */
public class WebViewFragment extends Fragment {
    WebView webView;
    private String urlMobile;
    private String urlWeb;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        urlMobile = getArguments().getString("urlMobile");
        urlWeb = getArguments().getString("urlWeb");

        webView = new WebView(requireContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this view, not in another browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(Newspaper.isNonMobileSiteActive ? urlWeb : urlMobile);
        return webView;
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public void loadMobileVersion() {
        webView.loadUrl(urlMobile);
    }

    public void loadWebVersion() {
        webView.loadUrl(urlWeb);
    }

    public void updateMenuItem(MenuItem item) {
        item.setChecked(true);
    }
}
