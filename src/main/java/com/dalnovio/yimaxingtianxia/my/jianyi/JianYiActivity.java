/*
 * Sends the user's feedback, a star rating plus free text, to Network.TIJIANYI_IP together with
 * the userid and token read from the "lonin" preferences. initView binds the views and
 * preferences, and the submit handler in initListener reads them through RequestJianYi. A reply
 * with code 200 shows a thank-you toast and closes the screen; any other code shows the server's
 * message and leaves the screen open.
 */
package com.dalnovio.yimaxingtianxia.my.jianyi;

import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class JianYiActivity extends BaseActivity {
	private LinearLayout ll_back;
	private RatingBar ratingBar;
	private EditText content;
	TextView tijiao;
	SharedPreferences read;
	@Override
	public int getLayoutResID() {
		return R.layout.activity_jianyi1;
	}

	@Override
	public void initView() {
		// Supplies the userid and token sent with every submission; a key that is absent is sent
		// as an empty string.
		read = getSharedPreferences("lonin", MODE_PRIVATE);
		ll_back = (LinearLayout) this.findViewById(R.id.ll_back);
		ratingBar = (RatingBar) this.findViewById(R.id.ratingBar);
		content = (EditText) this.findViewById(R.id.content);
		tijiao = (TextView) this.findViewById(R.id.tijiao);
		// The rating starts at five stars, so an untouched bar submits 5.0.
		ratingBar.setRating(5.0f);
	}

	@Override
	public void initListener() {
		ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JianYiActivity.this.finish();
				// Plays the slide-back animation as the screen closes.
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);

			}
		});
		tijiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The post is asynchronous, so the keyboard is hidden straight away rather than
				// after the reply.
				RequestJianYi();
				InputMethodManager imm = (InputMethodManager) getSystemService(JianYiActivity.this.INPUT_METHOD_SERVICE);  
				//强制隐藏键盘  
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
			}
		});
	}

	@Override
	public void initData() {

	}

	public void RequestJianYi() {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams requestParams = new RequestParams();
		requestParams.put("userid", read.getString("userid", ""));
		requestParams.put("token", read.getString("token", ""));
		// The float rating is sent as text, so four stars becomes "4.0".
		requestParams.put("star", ""+ratingBar.getRating());
		// Sent in whole seconds: 1700000000123 ms becomes "1700000000".
		requestParams.put("addtime", ""+(System.currentTimeMillis()/1000));
		requestParams.put("content", content.getText().toString().trim());
		asyncHttpClient.post(Network.TIJIANYI_IP, requestParams,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						System.out.println("post request onStart...");
						super.onStart();
					}

					@Override
					public void onSuccess(JSONObject response) {
						System.out.print(response.toString());
						try {
							// If "code" or "message" is missing, a JSONException skips the toast,
							// and the screen stays open.
							if (response.getInt("code") == 200) {
								Toast.makeText(JianYiActivity.this,
										"提交成功，感谢您的建议！",
										Toast.LENGTH_SHORT).show();
								JianYiActivity.this.finish();
							} else {
								Toast.makeText(JianYiActivity.this,
										response.getString("message"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(response);
					}

					@Override
					public void onFailure(Throwable throwable) {
						System.out.println("post request onFailure...");
						super.onFailure(throwable);
					}

					@Override
					public void onFinish() {
						System.out.println("post request onFinish...");
						super.onFinish();
					}
				});
	}
}
