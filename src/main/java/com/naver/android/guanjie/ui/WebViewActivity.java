/*
 * Shows the page named by the access_url string resource in a WebView with JavaScript enabled and
 * long presses consumed. A single ProgressDialog stays up from each page start until that page
 * finishes or fails. Back closes the activity instead of stepping back through the page history.
 */
package com.naver.android.guanjie.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.android.guanjie.R;

public class WebViewActivity extends NCleanerActivity {

    ProgressDialog dialog;
    WebView webView;
    LinearLayout actionBar;
    TextView actionBarText;
    LinearLayout emptyLayer;
    ImageButton backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        super.setActionBar(R.string.setting_app_title, -1);

        webView = (WebView) findViewById(R.id.webView);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewExtendSample(this));
        // Returning true consumes the long press, so no selection or context menu appears.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setLongClickable(false);

        if (webView != null) {
            webView.loadUrl(getString(R.string.access_url));
        }
    }

    @Override
    protected void onDestroy() {
        // Closed while a page loads, the dialog is still showing.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Skips super and the WebView history, so a single Back always leaves the screen.
        finish();
    }

    // WebViewClient 를 상속받는다.
    private class WebViewExtendSample extends WebViewClient {

        /**
         * Non-static so that its callbacks share the activity's dialog field.
         */
        Context mContext;

        public WebViewExtendSample(Context context) {
            mContext = context;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Every page start, a redirect included, shows the one dialog, which the cancel calls
            // below close.
            if (dialog == null) {
                dialog = new ProgressDialog(mContext);
            }
            dialog.show();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // A load error closes the dialog the same way a finished load does.
            dialog.cancel();
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            dialog.cancel();
        }
    }
}
