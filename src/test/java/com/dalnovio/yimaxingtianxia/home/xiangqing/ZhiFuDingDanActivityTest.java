package com.dalnovio.yimaxingtianxia.home.xiangqing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.utils.Network;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ZhiFuDingDanActivityTest {

  @Before
  public void freshServer() {
    StubServer.reset();
  }

  @Test
  public void balancePaymentOpensSuccessScreen() throws Exception {
    // seed user 1 (pay password 123456, balance 300) orders two dishes at shop 1
    String login = "userid=1&token=tok-seed-1&cid=1";
    post(Network.JIA_IP, login + "&fid=1001&num=2");
    String orderid = new JSONObject(post(Network.XIADAN_IP, login)).getJSONObject("data").getString("orderid");
    Application app = RuntimeEnvironment.getApplication();
    app.getSharedPreferences("lonin", 0).edit().putString("userid", "1").putString("token", "tok-seed-1").commit();

    Intent intent = new Intent(app, ZhiFuDingDanActivity.class).putExtra("orderid", orderid).putExtra("name", "湘味小馆(文三路店)");
    ZhiFuDingDanActivity activity = Robolectric.buildActivity(ZhiFuDingDanActivity.class, intent).setup().get();
    TextView owed = (TextView) activity.findViewById(R.id.jaige);
    waitFor(() -> owed.getText().length() > 0 ? owed : null);

    activity.findViewById(R.id.rl_huiyuan).performClick();
    activity.findViewById(R.id.but_zhifu).performClick();
    EditText password = (EditText) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.password_view);
    password.setText("123456");

    Intent next = waitFor(() -> shadowOf(activity).getNextStartedActivity());
    assertEquals(ZhiFuChengGongActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(orderid, next.getStringExtra("orderid"));
    assertEquals(owed.getText().toString(), next.getStringExtra("price") + "元");
    assertEquals(0, next.getIntExtra("i", -1));
  }

  private static <T> T waitFor(Supplier<T> what) throws InterruptedException {
    T t = null;
    for (int i = 0; i < 100 && t == null; i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
      t = what.get();
    }
    assertNotNull(t);
    return t;
  }

  private static String post(String url, String form) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
    c.setDoOutput(true);
    try (OutputStream out = c.getOutputStream()) {
      out.write(form.getBytes(StandardCharsets.UTF_8));
    }
    try (InputStream in = c.getInputStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }
}
