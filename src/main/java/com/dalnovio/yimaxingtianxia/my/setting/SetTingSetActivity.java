/*
 * Runs the settings screen. It shows the cache size and app version, clears the cache, and opens
 * sharing, help, about and the dialer. Logout uses a popup built by TuiChuTanChuang in initView,
 * and the logout button is shown only when a userid is stored. Confirming logout blanks the token,
 * userid and islogin flag in the "lonin" preferences and finishes the screen. Every dismissal of
 * the popup restores the window alpha through its dismiss listener.
 */
package com.dalnovio.yimaxingtianxia.my.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;

/**
 * 设置页面
 */
public class SetTingSetActivity extends BaseActivity {
	private RelativeLayout clear;//清理缓存
	private LinearLayout ic_back;
	private TextView tuichu_login;//退出登录
	private TextView tv_banbenhao;//版本号
	private TextView setting_tv_clear_memory;
	/**
	 * editor and read both point to the "lonin" file; read decides whether logout is offered, and
	 * editor writes the logout.
	 */
	SharedPreferences.Editor editor;
	SharedPreferences read;
	private RelativeLayout ruanjanguanyu;//软件关于
	private RelativeLayout rl_lainxiwomen;//联系我们
	private RelativeLayout yonghubangzhu;//用户帮助
	private RelativeLayout fenxiang;//分享
	/**
	 * Cache-size text from DataCleanManager; it stays null if computing it throws.
	 */
	private String cache;
	public int getLayoutResID() {
		return R.layout.avtivity_setting;
	}

	@Override
	public void initView() {
		editor = getSharedPreferences("lonin", Context.MODE_PRIVATE).edit();
		read = getSharedPreferences("lonin", Context.MODE_PRIVATE);

		try {
			// Computed before the views are bound; initData shows it later.
			cache = DataCleanManager.getTotalCacheSize(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ic_back= (LinearLayout) findViewById(R.id.ic_back);
		clear= (RelativeLayout) findViewById(R.id.clear);
		fenxiang= (RelativeLayout) findViewById(R.id.fenxiang);
		yonghubangzhu= (RelativeLayout) findViewById(R.id.yonghubangzhu);
		ruanjanguanyu= (RelativeLayout) findViewById(R.id.ruanjanguanyu);
		rl_lainxiwomen= (RelativeLayout) findViewById(R.id.rl_lainxiwomen);
		setting_tv_clear_memory= (TextView) findViewById(R.id.setting_tv_clear_memory);
		tuichu_login= (TextView) findViewById(R.id.tuichu_login);//退出登录
		tv_banbenhao= (TextView) findViewById(R.id.tv_banbenhao);
		// Built here because the logout click handler in initListener uses mcontactsBottompopup1.
		TuiChuTanChuang();

		try {
			String banben=getVersionName();
			// For example, versionName "1.2" is shown as "V1.2"; on failure the layout's default
			// text stays.
			tv_banbenhao.setText("V"+banben);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/*
     *版本名
     */
	private String getVersionName() throws Exception {
		PackageManager packageManager = this.getPackageManager();
		// Flags 0 request basic package info; NameNotFoundException is passed up to the caller.
		PackageInfo packInfo = packageManager.getPackageInfo(this.getPackageName(),0);
		String version = packInfo.versionName;
		return version;
	}

	@Override
	public void initListener() {
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the cache, then reads the size again so the label shows the value left
				// after clearing.
				DataCleanManager.clearAllCache(SetTingSetActivity.this);
				Toast.makeText(SetTingSetActivity.this,"清理完成！",Toast.LENGTH_LONG).show();
				try {
					setting_tv_clear_memory.setText(DataCleanManager.getTotalCacheSize(SetTingSetActivity.this));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		ic_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		fenxiang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShare();
			}
		});
		yonghubangzhu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent inetnt=new Intent(SetTingSetActivity.this,UserHelpActivity.class);
				startActivity(inetnt);
			}
		});
		// Decided once while listeners are set: an empty userid means no one is logged in, so
		// logout is hidden for as long as this screen stays open.
		if (read.getString("userid","").equals("")){
			tuichu_login.setVisibility(View.GONE);
		}else {
			tuichu_login.setVisibility(View.VISIBLE);
			tuichu_login.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles the popup: a tap while it is showing closes it and undims the
					// window.
					if (mcontactsBottompopup1.isShowing()){
						mcontactsBottompopup1.dismiss();
						backgroundAlpaha(SetTingSetActivity.this, 1f);
					}else {
						backgroundAlpaha(SetTingSetActivity.this, 0.5f);
						mcontactsBottompopup1.showAtLocation(findViewById(R.id.activity_main), Gravity.CENTER, 0, 0);
					}
				}
			});
		}

		ruanjanguanyu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SetTingSetActivity.this,RuanJianGuanYuActivity.class));
			}
		});
		rl_lainxiwomen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in, so no call
				// permission is needed.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:000-0000-0000")));
			}
		});

	}

	@Override
	public void initData() {
//		清除缓存
		if (!"".equals(cache)){
			setting_tv_clear_memory.setVisibility(View.VISIBLE);
			setting_tv_clear_memory.setText(cache);
		}
	}
	/**
	 * 分享功能
	 */
	private void showShare() {
		// The SDK is initialised before OnekeyShare is built and shown.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
//关闭sso授权
		oks.disableSSOWhenAuthorize();
// title标题
		oks.setTitle("码易行");
// titleUrl是标题的网络链接
		oks.setTitleUrl("http://www.share-site.example/");
// text是分享文本
		oks.setText("码易行");
// url是分享链接
		oks.setUrl("http://www.share-site.example/");
// comment是对这条分享的评论
		oks.setComment("我是测试评论文本");
// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://www.share-site.example/");
		// 启动分享GUI
		oks.show(this);
	}
	/**
	 * 退出登陆提示框
	 */
	View contactBottomPopulayout1;
	PopupWindow mcontactsBottompopup1;

	public void TuiChuTanChuang(){
		contactBottomPopulayout1 = View.inflate(this, R.layout.popuwindow_tuichu, null);
		// This constructor gives the popup a size of 0×0, which is why the width and height are
		// set explicitly below.
		mcontactsBottompopup1 = new PopupWindow(contactBottomPopulayout1);
		mcontactsBottompopup1.setContentView(contactBottomPopulayout1);
		mcontactsBottompopup1.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mcontactsBottompopup1.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the popup take key events such as back; together with the dismiss
		// listener, any way of closing it undims the window.
		mcontactsBottompopup1.setFocusable(true);
		mcontactsBottompopup1.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpaha(SetTingSetActivity.this, 1f);
			}
		});
		TextView quxiao= (TextView) contactBottomPopulayout1.findViewById(R.id.quxiao);
		TextView queding= (TextView) contactBottomPopulayout1.findViewById(R.id.queding);
		quxiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mcontactsBottompopup1.dismiss();
				backgroundAlpaha(SetTingSetActivity.this,1f);
			}
		});
		queding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes first, then blanks the token and userid and clears islogin; commit
				// writes synchronously, so the logout is stored before the popup closes.
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				editor.putString("token","");
				editor.putString("userid","");
				editor.putBoolean("islogin",false);
				editor.commit();
				mcontactsBottompopup1.dismiss();
			}
		});
	}
	/**
	 * Same as in the wallet screen: sets the whole window's alpha and adds FLAG_DIM_BEHIND, which
	 * is never cleared.
	 */
	public void backgroundAlpaha(Activity context, float bgAlpha) {
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		context.getWindow().setAttributes(lp);
	}
}
