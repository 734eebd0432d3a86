package com.dalnovio.yimaxingtianxia.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.dalnovio.yimaxingtianxia.utils.Network;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Shared by the screen tests: the stand-in server, waiting for answers on the main looper, and a logged-in user. */
public final class Net {
	private Net() {}

	/** Starts the stand-in server once per JVM and reloads its seed state. */
	public static void start() {
		StubServer.ensureStarted();
		StubServer.reset();
	}

	/** Runs the main looper until cond holds (true) or about 30 s have passed (false). */
	public static boolean waitUntil(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) return true;
			if (System.currentTimeMillis() > end) return false;
			try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
		}
	}

	/** Runs the main looper for ms milliseconds, so answers still on their way arrive. */
	public static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		waitUntil(() -> System.currentTimeMillis() > end);
	}

	/** Logs in a new user (tel 13800000000) on the server as LoginActivity does; returns the userid. */
	public static String login(Context c) { return login(c, "13800000000"); }

	/** Logs in tel (registering it if new; 13900000001 is the seed user with orders, balance and pay password 123456). */
	public static String login(Context c, String tel) {
		try {
			post(Network.SHOUJIYANZHENG_IP, "tel=" + tel);
			JSONObject d = new JSONObject(post(Network.DENGLU_IP, "tel=" + tel + "&wechaid=&registrationid=&code=" + StubServer.lastCode(tel)))
					.getJSONObject("data");
			c.getSharedPreferences("lonin", Context.MODE_PRIVATE).edit().putString("token", d.getString("token"))
					.putString("userid", d.getString("userid")).putBoolean("islogin", true).putString("tel", tel)
					.putString("name", d.getString("cname")).commit();
			return d.getString("userid");
		} catch (Exception e) {
			throw new IllegalStateException("login failed: " + e, e);
		}
	}

	/** The logged-in user's "userid=...&token=..." from prefs "lonin", for posts from the test. */
	public static String auth(Context c) {
		SharedPreferences p = c.getSharedPreferences("lonin", Context.MODE_PRIVATE);
		return "userid=" + p.getString("userid", "") + "&token=" + p.getString("token", "");
	}

	/** A form POST to the server from the test itself (e.g. to set up state); returns the body. */
	public static String post(String url, String form) throws Exception {
		HttpURLConnection h = (HttpURLConnection) new URL(url).openConnection();
		h.setDoOutput(true);
		h.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream o = h.getOutputStream()) { o.write(form.getBytes(StandardCharsets.UTF_8)); }
		try (InputStream in = h.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
	}

	public static String enc(String s) throws Exception { return URLEncoder.encode(s, "UTF-8"); }
}
