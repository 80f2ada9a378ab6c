/*
 * Builds a fragment whose whole view is one WebView loading the URL kept in its arguments. Create
 * it through newInstance, because onCreateView reads the URL back from the arguments bundle under
 * the same key.
 */
package com.obtetec.ismaning;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * Shows one web page, whose URL is kept in the fragment's arguments.
 */
public class WebFragment extends Fragment {

    private static final String URL = "url";

    public static WebFragment newInstance(String url) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString(URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a WebView, since the inflated view is cast directly and
        // returned as the fragment's view.
        WebView webView = (WebView) inflater.inflate(R.layout.fragment_web, container, false);
        // Links open inside this WebView instead of the system browser.
        webView.setWebViewClient(new WebViewClient());
        // The arguments survive fragment recreation, so the same page is loaded again.
        webView.loadUrl(getArguments().getString(URL));
        return webView;
    }
}
