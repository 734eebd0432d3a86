/*
 * Changes a password in three entry steps: the current password, the new one, and the new one
 * again. Which of the three panels is visible acts as the current step, and setOnPasswordFinished
 * moves between the panels as each view fills to its maximum length. The current password is
 * checked by RequestXiuGai in the background while the UI moves on at once; a non-200 reply sends
 * the user back to the first step. When the two new entries match, RequestMiMa submits the new
 * password and the keyboard is hidden. Both requests carry the token and userid from the "lonin"
 * preferences.
 */
package com.dalnovio.yimaxingtianxia.my.huiyuanzhongxin;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.utils.MD5;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.dalnovio.yimaxingtianxia.utils.PasswordInputView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class XiuGaiMiMaActivity extends BaseActivity implements PasswordInputView.OnFinishListener{

	private LinearLayout ll_back;
    private PasswordInputView passwordView,password_view1,password_view2;
	private RelativeLayout rl_yuanmima,rl_queren,rl_zaiciqueren;
	SharedPreferences read;
	@Override
	public int getLayoutResID() {
		return R.layout.activity_xiugaimima;
	}

	@Override
	public void initView() {
		read = getSharedPreferences("lonin", Context.MODE_PRIVATE);
		ll_back = (LinearLayout) this.findViewById(R.id.ll_back);
		passwordView = (PasswordInputView) findViewById(R.id.password_view);
		password_view1 = (PasswordInputView) findViewById(R.id.password_view1);
		password_view2 = (PasswordInputView) findViewById(R.id.password_view2);
		rl_yuanmima= (RelativeLayout) findViewById(R.id.rl_yuanmima);
		rl_queren= (RelativeLayout) findViewById(R.id.rl_queren);
		rl_zaiciqueren= (RelativeLayout) findViewById(R.id.rl_zaiciqueren);

	}

	@Override
	public void initListener() {
		passwordView.setOnFinishListener(this);
		password_view1.setOnFinishListener(this);
		password_view2.setOnFinishListener(this);
		ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				// finish() does not tear the views down immediately, so clearing the three entries
				// here still takes effect.
				passwordView.setText("");
				password_view1.setText("");
				password_view2.setText("");
			}
		});
	}
	@Override
	public void initData() {}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	@Override
	public void setOnPasswordFinished() {
		// Step one runs only while the first panel is visible, so later calls from other views do
		// not resend the old password. It fires the check request and advances to the confirmation
		// panel without waiting for the reply.
		if(rl_yuanmima.getVisibility()==View.VISIBLE&&passwordView.getOriginText().length()==passwordView.getMaxPasswordLength()){//当前输入密码已达最大长度，说明输入完成
			RequestXiuGai(MD5.getpass(MD5.getpass(passwordView.getOriginText())));
			rl_yuanmima.setVisibility(View.GONE);
			rl_queren.setVisibility(View.VISIBLE);
			rl_zaiciqueren.setVisibility(View.GONE);
		}
		// Because step one has just made this panel visible, this check can pass in the same call,
		// but it advances only once the new-password view is full.
		if(rl_queren.getVisibility()==View.VISIBLE&&password_view1.getOriginText().length()==password_view1.getMaxPasswordLength()){//当前输入密码已达最大长度，说明输入完成
			rl_yuanmima.setVisibility(View.GONE);
			rl_queren.setVisibility(View.GONE);
			rl_zaiciqueren.setVisibility(View.VISIBLE);

		}
		// This step is not gated by panel visibility. A match is hashed twice with MD5.getpass and
		// submitted. A mismatch clears only the repeat entry, so the user retypes it against the
		// kept new password.
		if(password_view2.getOriginText().length()==password_view2.getMaxPasswordLength()){
			if(password_view1.getOriginText().equals(password_view2.getOriginText())){
				RequestMiMa(MD5.getpass(MD5.getpass(password_view2.getOriginText())));
				hintKbTwo();
			}else {
				Toast.makeText(this,"两次输入密码不一致",Toast.LENGTH_LONG).show();
				password_view2.setText("");
			}

		}
	}
	/**
	 * Posts the doubly hashed current password to XIUGAIMIMA_IP. The message is read but unused.
	 * Any code other than 200 restores the first panel, clears its entry and shows the
	 * incorrect-password toast, undoing the advance already made.
	 */
	public void RequestXiuGai(String mima){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token",read.getString("token",""));
		params.put("userid",read.getString("userid",""));
		params.put("pass",mima);
		client.post(Network.XIUGAIMIMA_IP, params ,new JsonHttpResponseHandler() {
			public void onStart() {
				System.out.println("post request onStart...");
				super.onStart();
			}

			public void onSuccess(JSONObject json) {
				System.out.print(json.toString());
				try {
					int code=json.getInt("code");
					json.getString("message");
					if(code!=200){
						rl_yuanmima.setVisibility(View.VISIBLE);
						rl_queren.setVisibility(View.GONE);
						rl_zaiciqueren.setVisibility(View.GONE);
						passwordView.setText("");
						Toast.makeText(XiuGaiMiMaActivity.this,"密码不正确",Toast.LENGTH_LONG).show();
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
	/**
	 * Posts the new hashed password to SHEZHIMIMA_IP. Code 200 shows the message and closes the
	 * screen; 204 closes the screen and then shows the message; other codes give no feedback.
	 */
	public void RequestMiMa(String mima){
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
						Toast.makeText(XiuGaiMiMaActivity.this,message,Toast.LENGTH_LONG).show();
						XiuGaiMiMaActivity.this.finish();
					}else if(code==204){
						XiuGaiMiMaActivity.this.finish();
						Toast.makeText(XiuGaiMiMaActivity.this,message,Toast.LENGTH_LONG).show();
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


	private void hintKbTwo() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard only when the input method is active and a focused view has a
		// window token; otherwise it does nothing.
		if(imm.isActive()&&getCurrentFocus()!=null){
			if (getCurrentFocus().getWindowToken()!=null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
}
