/*
 * Collects a password through a PasswordInputView and posts it, with the stored userid and token,
 * to Network.SHEZHIMIMA_IP once every position is filled. The view calls back
 * setOnPasswordFinished, which submits only when the entered text has reached the view's maximum
 * length. The server's message is then toasted whatever the code, and both the cancel button and
 * the back key just close the screen.
 */
package com.dalnovio.yimaxingtianxia.home.xiangqing;

import android.content.SharedPreferences;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.dalnovio.yimaxingtianxia.utils.PasswordInputView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class TanChuangActivity extends  BaseActivity implements
		PasswordInputView.OnFinishListener{
	private PasswordInputView password_view;
	private Button but_quxiao;
	private TextView tv_wnagjimima;
	/**
	 * The "lonin" preferences supply token and userid; missing keys are sent as empty strings.
	 */
	SharedPreferences read;
	@Override
	public int getLayoutResID() {
		return R.layout.activity_tanchuangshi;
	}

	@Override
	public void initView() {
		 read = getSharedPreferences("lonin", MODE_PRIVATE);
		password_view  = (PasswordInputView) this
				.findViewById(R.id.password_view);
		tv_wnagjimima=(TextView) this.findViewById(R.id.tv_wnagjimima);
		but_quxiao=(Button) this.findViewById(R.id.but_quxiao);
	}

	@Override
	public void initListener() {
		// The activity itself receives the view's completion callback.
		password_view.setOnFinishListener(this);
		but_quxiao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}

	@Override
	public void initData() {
		
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void setOnPasswordFinished() {
		// Example: with a maximum of 6, five digits send nothing and the sixth sends the request.
		if (password_view.getOriginText().length() == password_view
				.getMaxPasswordLength()) {
			RequestMiMa(password_view.getOriginText());
		}
	}
	public void RequestMiMa(String name) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", read.getString("token", ""));
		params.put("userid", read.getString("userid", ""));
		params.put("pass",name);
		client.post(Network.SHEZHIMIMA_IP, params,
				new JsonHttpResponseHandler() {
					public void onStart() {

						System.out.println("post request onStart...");
						super.onStart();
					}

					public void onSuccess(JSONObject arg0) {

						System.out.print(arg0.toString());
						try {
							int code = arg0.getInt("code");
							String message = arg0.getString("message");
							// Both branches show the server's message. A missing "message" key
							// throws before either toast, so nothing is shown.
							if (code == 200) {
								
								Toast.makeText(TanChuangActivity.this, message, Toast.LENGTH_LONG).show();
							}else{
								Toast.makeText(TanChuangActivity.this, message, Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(arg0);
					}

					public void onFailure(Throwable arg0) {
						System.out.println("post request onFailure...");
						super.onFailure(arg0);
					}

					public void onFinish() {
						System.out.println("post request onFinish...");
						super.onFinish();
					}
				});

	}

	@Override
	public void onBackPressed() {
		// Closes the screen the same way as the cancel button.
		finish();
	}

}
