/*
 * Runs a forgotten-password flow in three steps: request an SMS code for a phone number, verify
 * that code together with the stored token and userid, then enter a new password twice and submit
 * it. The code button posts the number and starts a 60-second countdown that locks the button. A
 * 200 reply to the verification reveals the first password panel. From then on
 * setOnPasswordFinished advances between the two password panels. When both entries match, it
 * calls RequestMiMa, which closes the screen on success. The token and userid come from the
 * "lonin" preferences read in initView.
 */
package com.dalnovio.yimaxingtianxia.my.huiyuanzhongxin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.utils.MD5;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.dalnovio.yimaxingtianxia.utils.PasswordInputView;
import com.dalnovio.yimaxingtianxia.utils.Phone;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WangJiMiMaActivity extends BaseActivity implements PasswordInputView.OnFinishListener{
	private Button but_huoquyanzhengma;
    private LinearLayout ll_back;
    private PasswordInputView passwordView,password_view1;
	private RelativeLayout rl_yuanmima,rl_yuanmima1;
	private Button queding;
	private EditText phone,yanzhengma;
	/**
	 * Supplies the token and userid sent with both the verification and the reset request; a
	 * missing key yields an empty string.
	 */
	SharedPreferences read;
	/**
	 * Created in initData and started by the code button's click handler, so initData must run
	 * before that click.
	 */
	private TimeCount time;
	@Override
	public int getLayoutResID() {
		return R.layout.activity_wangjimima;
	}

	@Override
	public void initView() {
		read = getSharedPreferences("lonin", Context.MODE_PRIVATE);
		but_huoquyanzhengma = (Button) findViewById(R.id.but_huoquyanzhengma);
		queding = (Button) findViewById(R.id.queding);
		ll_back = (LinearLayout) this.findViewById(R.id.ll_back);
		passwordView = (PasswordInputView) findViewById(R.id.password_view);
		password_view1 = (PasswordInputView) findViewById(R.id.password_view1);
		rl_yuanmima= (RelativeLayout) findViewById(R.id.rl_yuanmima);
		rl_yuanmima1= (RelativeLayout) findViewById(R.id.rl_yuanmima1);
		phone=(EditText)findViewById(R.id.phone);
		yanzhengma=(EditText)findViewById(R.id.yanzhengma);
	}

	@Override
	public void initListener() {
		passwordView.setOnFinishListener(this);
		password_view1.setOnFinishListener(this);
		ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		queding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//忘记手机号
				if(phone.getText().toString().equals("")){
					Toast.makeText(WangJiMiMaActivity.this, "请先输入手机号", Toast.LENGTH_SHORT).show();
				}else if(yanzhengma.getText().toString().trim().equals("")){
					Toast.makeText(WangJiMiMaActivity.this,"请先输入验证码",Toast.LENGTH_SHORT).show();
				}else {
					RequestWangjishoujihao();
				}
			}
		});
		but_huoquyanzhengma.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//获取验证码
				if(Phone.isMobile(phone.getText().toString().trim())){
					RequesShouJiYanZheng();
					time.start();
				}else{
					Toast.makeText(WangJiMiMaActivity.this, "手机格式不正确，请检查", Toast.LENGTH_LONG).show();
				}

			}
		});
	}
	@Override
	public void initData() {	time = new TimeCount(60000, 1000);}
	@Override
	protected void onDestroy() {
		// Cancelling stops later onTick and onFinish callbacks from writing to the button after
		// the activity is destroyed.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}
	/**
	 * Posts the trimmed phone number as tel. The reply body is only logged, and no error callback
	 * is overridden.
	 */
	public void RequesShouJiYanZheng(){
		HttpParams params = new HttpParams();
		params.put("tel",phone.getText().toString().trim());
		OkGo.post(Network.SHOUJIYANZHENG_IP)
				.tag(this)
				.params(params)
				.execute(new StringCallback() {
					@Override
					public void onSuccess(String s, Call call, Response response) {
						Log.i("asd",s);
					}
				});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void setOnPasswordFinished() {
		// Both password views report here, so each call checks both. When the first entry reaches
		// its maximum length, its panel hides and the confirmation panel shows.
		if(passwordView.getOriginText().length()==passwordView.getMaxPasswordLength()){//当前输入密码已达最大长度，说明输入完成
			rl_yuanmima1.setVisibility(View.VISIBLE);
			rl_yuanmima.setVisibility(View.GONE);
		}
		// A full second entry is compared with the first. On a match it is passed through
		// MD5.getpass twice and submitted. On a mismatch the toast appears and the confirmation
		// panel stays visible, with neither entry cleared.
		if(password_view1.getOriginText().length()==password_view1.getMaxPasswordLength()){
			if(password_view1.getOriginText().equals(passwordView.getOriginText())){
				RequestMiMa(MD5.getpass(MD5.getpass(password_view1.getOriginText())));
			}else {
				Toast.makeText(this,"两次输入的密码不一致",Toast.LENGTH_LONG).show();
				rl_yuanmima1.setVisibility(View.VISIBLE);
				rl_yuanmima.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * 忘记手机号验证码
	 */
	public void RequestWangjishoujihao(){
		// Sends the stored token and userid with the trimmed code and phone number.
		HttpParams params = new HttpParams();
		params.put("token", read.getString("token",""));
		params.put("userid", read.getString("userid",""));
		params.put("code",yanzhengma.getText().toString().trim());
		params.put("tel",phone.getText().toString().trim());
		OkGo.post(Network.WANGJISHOUJIHAOYANZHENG_IP)
				.tag(this)
				.params(params)
				.execute(new StringCallback() {

					@Override
					public void onBefore(BaseRequest request) {
						super.onBefore(request);
					}
					@Override
					public void onSuccess(String s, Call call, Response response) {
						try {
							JSONObject object=new JSONObject(s);
							Log.i("asd",object.toString());
							int code=object.getInt("code");
							String message=object.getString("message");
							// Code 200 shows the first password panel, which starts the entry flow
							// in setOnPasswordFinished. Codes 202, 203 and 204 show the server's
							// message. Any other code, or a body without an int code and a string
							// message, changes nothing apart from a printed stack trace.
							if(code==200){
								rl_yuanmima.setVisibility(View.VISIBLE);
							}if(code==203){
								Toast.makeText(WangJiMiMaActivity.this,message,Toast.LENGTH_SHORT).show();
							}if(code==202){
								Toast.makeText(WangJiMiMaActivity.this,message,Toast.LENGTH_SHORT).show();
							}if(code==204){
								Toast.makeText(WangJiMiMaActivity.this,message,Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					@Override
					public void onError(Call call, Response response, Exception e) {
						// String.valueOf keeps a null response from throwing while the response,
						// exception and call are logged.
						Log.i("response",String.valueOf(response));
						Log.i("response",e.toString());
						Log.i("response",call.toString());
						super.onError(call, response, e);
					}
				});

	}
	/**
	 * 重置密码
	 */
	public void RequestMiMa(String mima){
		// Uses a new client for each call and posts token, userid and the hashed password. Code
		// 200 shows the message and closes the screen; any other code only shows the message.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token",read.getString("token",""));
		params.put("userid",read.getString("userid",""));
		params.put("pass",mima);
		client.post(Network.SHEZHIMIMA_IP, params ,new JsonHttpResponseHandler() {
			public void onStart() {
				System.out.println("post request onStart...");
				super.onStart();
			}

			public void onSuccess(JSONObject json) {
				System.out.print(json.toString());
				try {
					int code=json.getInt("code");
					String	message=json.getString("message");
					if(code==200){
						Toast.makeText(WangJiMiMaActivity.this,message,Toast.LENGTH_LONG).show();
						WangJiMiMaActivity.this.finish();
					}else{
						Toast.makeText(WangJiMiMaActivity.this,message,Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				super.onSuccess(json);
			}

			public void onFailure(Throwable throwable) {
				System.out.println("post request onFailure...");
				super.onFailure(throwable);
			}

			public void onFinish() {
				System.out.println("post request onFinish...");
				super.onFinish();
			}
		});

	}
	/*
    验证码倒计时
 */
	class TimeCount extends CountDownTimer {
		/**
		 * Calls onTick every countDownInterval ms until millisInFuture has elapsed, then calls
		 * onFinish.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the label and makes the button clickable again so a new code can be
			// requested.
			but_huoquyanzhengma.setText("获取验证码");
			but_huoquyanzhengma.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示  
			// Keeps the button unclickable during the countdown. With 59400 ms left, integer
			// division gives 59, so the label reads "59s".
			but_huoquyanzhengma.setClickable(false);
			but_huoquyanzhengma.setText(millisUntilFinished / 1000 + "s");
		}
	}
}
