package com.naver.android.guanjie.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.R;

/**
 * Last page of the welcome flow: the terms of use. Agreeing stores isAccessTerm, which
 * SplashActivity reads, and opens the main screen.
 */
public class AccessTermFragment extends Fragment {

    private static final String BLANK_URL = "about:blank";

    WebView webView;
    /** The page to show once the view exists, when loadUrl comes first. */
    String pendingUrl = BLANK_URL;

    public static AccessTermFragment newInstance() {
        return new AccessTermFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.access_term, container, false);

        webView = (WebView) rootView.findViewById(R.id.access_term_web);
        webView.setWebViewClient(new WebViewClient());
        if (savedInstanceState != null) {
            pendingUrl = savedInstanceState.getString("pendingUrl", pendingUrl);
        }
        webView.loadUrl(pendingUrl);

        rootView.findViewById(R.id.access_term_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = NCleaner.sharedPref.edit();
                editor.putBoolean("isAccessTerm", true);
                editor.commit();

                Intent intent = new Intent(getActivity(), ViewPagerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finish();
            }
        });
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A recreated activity gets the fragment back from its saved state, showing the same page.
        outState.putString("pendingUrl", pendingUrl);
    }

    public void loadUrl() {
        show(NCleaner.res.getString(R.string.access_url));
    }

    public void loadBlankUrl() {
        show(BLANK_URL);
    }

    private void show(String url) {
        pendingUrl = url;
        if (webView != null) {
            webView.loadUrl(url);
        }
    }
}
