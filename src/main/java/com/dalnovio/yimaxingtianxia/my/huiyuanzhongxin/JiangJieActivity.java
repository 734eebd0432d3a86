/*
 * Shows a fixed member-information web page inside a WebView, reusing the activity_userhelp layout
 * with its alternate header. initView colours the status bar and swaps the two headers; initData
 * configures the WebView and loads the page, and the nested client keeps every followed link
 * inside the same view.
 */
package com.dalnovio.yimaxingtianxia.my.huiyuanzhongxin;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.utils.jiazaikuang.ProgressAlertDialog;
import com.dalnovio.yimaxingtianxia.utils.zhuangtailan.StatusBarUtil;

public class JiangJieActivity extends BaseActivity {
    private WebView webview;
    private ProgressAlertDialog mProgress;
    private RelativeLayout rl,rl1;
    private LinearLayout ic_back1;
    int color = Color.parseColor("#3C79CC");
    @Override
    public int getLayoutResID() {
        return R.layout.activity_userhelp;
    }

    @Override
    public void initView() {
        // Status bar is tinted with the colour parsed into the field above.
        StatusBarUtil.setColor(this,color,10);
        rl = (RelativeLayout) findViewById(R.id.rl);
        rl1 = (RelativeLayout) findViewById(R.id.rl1);
        ic_back1 = (LinearLayout) findViewById(R.id.ic_back1);
        webview = (WebView) findViewById(R.id.webview);
        mProgress = new ProgressAlertDialog(this);
        // The shared layout holds two header bars; this screen hides rl and shows rl1, whose
        // ic_back1 is wired in initListener.
        rl.setVisibility(View.GONE);
        rl1.setVisibility(View.VISIBLE);
    }

    @Override
    public void initListener() {
        ic_back1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
            }
        });
    }

    @Override
    public void initData() {
        WebSettings webSettings = webview.getSettings();
        // 启用JS
        webSettings.setJavaScriptEnabled(true);
        // No cache, so each opening fetches the page from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Single-column layout without a wide viewport keeps the page at screen width.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webview.getSettings().setUseWideViewPort(false);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.loadUrl("http://www.app-site.example/webofficial/index/member");
        // With this client, link navigations stay inside this WebView.
        webview.setWebViewClient(new webViewClient());

    }
    private class webViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Loads the clicked URL in the same WebView and returns true to mark the navigation
            // handled, so every link opens within this screen.
            view.loadUrl(url);
            return true;
        }
    }
}
