/*
 * Shows a help web page. The page's address is fetched from the help endpoint with no parameters
 * and stored in url. A successful response calls initData again, which configures the WebView and
 * loads that address. webViewClient keeps later link navigation inside the same WebView.
 */
package com.dalnovio.yimaxingtianxia.my.setting;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.dalnovio.yimaxingtianxia.utils.jiazaikuang.ProgressAlertDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户帮助
 */
public class UserHelpActivity extends BaseActivity {


	private LinearLayout ic_back;
	private ProgressAlertDialog mProgress;
	/**
	 * Set only by a successful help response; initData loads whatever this field holds when it
	 * runs.
	 */
	String url;
	private WebView webview;
	public int getLayoutResID() {
		return R.layout.activity_userhelp;
	}

	@Override
	public void initView() {
		ic_back= (LinearLayout) findViewById(R.id.ic_back);
		webview= (WebView) findViewById(R.id.webview);
		mProgress=new ProgressAlertDialog(this);
		// Starts the request during view setup; the page loads only once the response supplies the
		// url.
		RequestUserHelp();
	}

	@Override
	public void initListener() {
		ic_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
	}

	@Override
	public void initData() {
		// Settings are applied again each time initData runs, including the call from the response
		// handler.
		WebSettings webSettings = webview.getSettings();
		// 允许使用JS 为了可以显示网页
		webSettings.setJavaScriptEnabled(true);
		//LOAD_NO_CACHE: 不使用缓存，只从网络获取数据.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		//两者都是为了让HTML自适应屏幕
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// With the wide viewport off and overview mode on, the page is laid out to the screen
		// width.
		webview.getSettings().setUseWideViewPort(false);

		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.loadUrl(url);
		webview.setWebViewClient(new webViewClient());
	}
	/*
  *获取用户帮助接口
  */
	public void RequestUserHelp() {
		AsyncHttpClient asyncHttpClient=new AsyncHttpClient();
		RequestParams requestParams=new RequestParams();
		asyncHttpClient.post(Network.USERHELP_IP, requestParams, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				mProgress.show("加载中...");
				System.out.println("post request onStart...");
				super.onStart();
			}
			@Override
			public void onSuccess(JSONObject arg0) {
				System.out.print(arg0.toString());
				try {
					// Only code 200 with a string at data.http sets url and reloads; other codes
					// change nothing, and a missing key is printed and ignored.
					if (arg0.getInt("code") == 200) {
						JSONObject jsonObject = arg0.getJSONObject("data");
						url=jsonObject.getString("http");
						initData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(arg0);
			}

			@Override
			public void onFailure(Throwable arg0) {
				System.out.println("post request onFailure...");
				super.onFailure(arg0);
			}

			@Override
			public void onFinish() {
				System.out.println("post request onFinish...");
				super.onFinish();
				// Dismissed in onFinish, so the dialog shown in onStart closes after both success
				// and failure.
				mProgress.dismiss();
			}
		});
	}
	/**
	 * Returns true after loading each requested URL into the same view, so links never leave the
	 * WebView for another app.
	 */
	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 当加载的网页需要重定向的时候就会回调这个函数告知我们应用程序是否需要接管控制网页加载，如果应用程序接管，则返回true
			// 返回false 则系统处理 如果为true 你就要自己写代码跳转这个页面
			view.loadUrl(url);
			return true;
		}

	}
}
