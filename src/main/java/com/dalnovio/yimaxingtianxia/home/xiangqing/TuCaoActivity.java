/*
 * Collects a star rating, a written comment and an anonymity choice for an order and posts them to
 * Network.TUCAO_IP. initView fills the header from the "logo" and "name" extras and starts the
 * rating at 5. Tapping the submit text calls RequestJianYi, which sends the userid and token saved
 * in the "lonin" preferences together with the "orderid" extra. A code of 200 in the JSON reply
 * closes the screen, any other code shows the reply's message, and a network failure shows a
 * failure toast.
 */
package com.dalnovio.yimaxingtianxia.home.xiangqing;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.utils.MLImageView1;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class TuCaoActivity extends BaseActivity {

    private RatingBar ratingBar;
    private EditText content;
    TextView tijiao;
    private CheckBox cb;
    private MLImageView1 loginin;
    private TextView tv_name;
    private LinearLayout ll_back;
    SharedPreferences read ;
    @Override
    public int getLayoutResID() {
        return R.layout.activity_jianyi;
    }

    @Override
    public void initView() {
        read = getSharedPreferences("lonin", MODE_PRIVATE);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ratingBar= (RatingBar) findViewById(R.id.ratingBar);
        content = (EditText) findViewById(R.id.content);
        tijiao = (TextView) findViewById(R.id.tijiao);
        cb= (CheckBox) findViewById(R.id.cb);
        loginin= (MLImageView1) findViewById(R.id.loginin);
        tv_name= (TextView) findViewById(R.id.tv_name);
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("logo"), loginin);
        tv_name.setText(getIntent().getStringExtra("name"));
        ratingBar.setRating(5.0f);

    }

    @Override
    public void initListener() {
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

        tijiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is asynchronous, so the keyboard hides right away rather than after
                // the reply; each tap sends a new request.
                RequestJianYi();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

    }

    @Override
    public void initData() {

    }

    public  void RequestJianYi(){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // If the preferences are missing, these send empty strings rather than leaving the fields
        // out.
        params.put("userid",read.getString("userid",""));
        params.put("token",read.getString("token",""));
        // RatingBar returns a float, so five stars is sent as "5.0".
        params.put("star",""+ratingBar.getRating());
        // A checked box sends isname "0"; an unchecked box sends "1".
        if (cb.isChecked()){
            params.put("isname","0");
        }else {
            params.put("isname","1");
        }

        // Leading and trailing whitespace is trimmed, and an empty comment is still posted.
        params.put("content",content.getText().toString().trim());
        params.put("orderid",getIntent().getStringExtra("orderid"));
        client.post(Network.TUCAO_IP, params, new JsonHttpResponseHandler(){
            @Override
            public void onStart() {
                System.out.println("post request onStart..." );
                super.onStart();
            }

            @Override
            public void onSuccess(JSONObject json) {
               System.out.print(json.toString());
                try {
                    int code=json.getInt("code");
                    if (code==200) {
                        Toast.makeText(TuCaoActivity.this,"提交成功",Toast.LENGTH_SHORT).show();
                        // Finishing here uses the default transition, not the slide used by the
                        // back button.
                        finish();

                    }else {
                        // A reply with no message field throws JSONException, which is caught
                        // below, so no toast appears.
                        Toast.makeText(TuCaoActivity.this, json.getString("message"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(json);
            }

            @Override
            public void onFailure(Throwable arg0) {
                System.out.println("post request onFailure..." );
                // Shown for any transport failure; the screen stays open, so the user can tap
                // submit again.
                Toast.makeText(TuCaoActivity.this,"提交失败",Toast.LENGTH_SHORT).show();
                super.onFailure(arg0);
            }

            @Override
            public void onFinish() {
                System.out.println("post request onFinish..." );
                super.onFinish();
            }
        });
    }
}
