/*
 * Opens the URL from the "url" extra in an in-app WebView titled 活动, with JavaScript on, caching
 * off and a single-column layout. Links clicked in the page load in the same WebView. The back row
 * finishes the screen with a left-to-right slide.
 */
package com.dalnovio.yimaxingtianxia.utils;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;

public class WebViewActivity extends BaseActivity {
    private TextView tv_name;
    private LinearLayout ic_back;
    private WebView webview;
    String url;

    @Override
    public int getLayoutResID() {
        return R.layout.activity_userhelp;
    }

    @Override
    public void initView() {
        tv_name=(TextView)findViewById(R.id.tv_name);
        ic_back=(LinearLayout)findViewById(R.id.ic_back);
        webview=(WebView)findViewById(R.id.webview);
        tv_name.setText("活动");
        // If the extra is missing, this is null, and initData passes it to loadUrl as it is.
        url=getIntent().getStringExtra("url");

    }

    @Override
    public void initListener() {
        ic_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                //从左向右平移退出屏幕动画
                overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
            }
        });

    }

    @Override
    public void initData() {
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE fetches every page from the network instead of using cached copies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webview.getSettings().setUseWideViewPort(false);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webview.getSettings().setLoadWithOverviewMode(true);
        // 加载并显示URL
        webview.loadUrl(url);
        webview.setWebViewClient(new webViewClient());
    }

    // 此方法可以让超链接跳转后依然可以在我们应用程序中执行
    private class webViewClient extends WebViewClient {
        /**
         * Loading the link in the same view and returning true keeps navigation inside this
         * WebView instead of handing the URL to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
