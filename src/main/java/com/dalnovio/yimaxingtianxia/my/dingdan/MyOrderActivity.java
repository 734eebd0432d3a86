/*
 * Shows the user's orders as four swipeable fragment pages under a row of four tabs, plus a
 * drop-down menu that opens separate order-type screens. initView finds the views, builds the
 * fragment list and adapter, and highlights tab 0; initData then attaches that adapter to the
 * pager. Tab taps and pager settling both go through clearChoise followed by IconChange, which
 * recolors one tab, shows its underline and moves the pager. The menu popup is built once, on
 * first use, and dims the whole activity window while it is shown.
 */
package com.dalnovio.yimaxingtianxia.my.dingdan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.my.dingdan.popwin.PaiHaoDingDanActivity;
import com.dalnovio.yimaxingtianxia.my.dingdan.popwin.YuDianDingDanActivity;
import com.dalnovio.yimaxingtianxia.my.dingdan.popwin.YuYueDingDangActivity;
import com.dalnovio.yimaxingtianxia.my.dingdan.popwin.ZhuanRangDingDanActivity;
import com.dalnovio.yimaxingtianxia.my.dingdan.viewpager.DaiPingJiaFragment;
import com.dalnovio.yimaxingtianxia.my.dingdan.viewpager.KeShiYongFragment;
import com.dalnovio.yimaxingtianxia.my.dingdan.viewpager.QuanBuDingDanFragment;
import com.dalnovio.yimaxingtianxia.my.dingdan.viewpager.TuiKuanFragment1;
import com.dalnovio.yimaxingtianxia.utils.NoPreloadViewPager;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseActivity {

	private myOnClick iconListen;
	private pagerListener pagerListen;
	private NoPreloadViewPager dd_viewPager;
	private RelativeLayout keshiyong,yiwancheng,tuikuandan,daipingjia;
	private TextView tv_keshiyong;
	private TextView tv_keshiyong_line;
	private TextView tv_wanchneg;
	private TextView tv_yiwancheng_line;
	private TextView tv_daipingjia;
	private TextView tv_daipingjia_line;
	private TextView tv_tuikuandan;
	private TextView tv_tuikuandan_line;

	private LinearLayout ll_back;
	private ImageView xuanze;
	/**
	 * Written only by pagerListener when a swipe settles; tab taps move the pager without updating
	 * it.
	 */
	public int currentItem = 0;//当前页面，默认为0

    /**
     * List position is the page index: 0 keshiyongFragment, 1 daipingjiaFragment, 2
     * qubudingdanFragment, 3 tuikuanFragment.
     */
    private List<Fragment> list;

    KeShiYongFragment keshiyongFragment;
    TuiKuanFragment1 tuikuanFragment;
    DaiPingJiaFragment daipingjiaFragment;
    QuanBuDingDanFragment qubudingdanFragment;


    private ViewPageAdapter adapter;

    private FragmentManager manager;

	/**
	 * Stays null until the first tap on xuanze, then is reused for every later tap.
	 */
	private PopupWindow window;

    @Override
    public int getLayoutResID() {
        return R.layout.activity_myorder;
    }
    @Override
	public void initView() {
		iconListen = new myOnClick();
		pagerListen = new pagerListener();
		keshiyong = (RelativeLayout) findViewById(R.id.keshiyong);
		yiwancheng = (RelativeLayout) findViewById(R.id.yiwancheng);
		tuikuandan = (RelativeLayout) findViewById(R.id.tuikuandan);
		daipingjia = (RelativeLayout) findViewById(R.id.daipingjia);

		tv_keshiyong = (TextView) findViewById(R.id.tv_keshiyong);
		tv_keshiyong_line = (TextView) findViewById(R.id.tv_keshiyong_line);
		tv_wanchneg = (TextView) findViewById(R.id.tv_wanchneg);
		tv_yiwancheng_line = (TextView) findViewById(R.id.tv_yiwancheng_line);
		tv_daipingjia = (TextView) findViewById(R.id.tv_daipingjia);
		tv_daipingjia_line = (TextView) findViewById(R.id.tv_daipingjia_line);
		tv_tuikuandan = (TextView) findViewById(R.id.tv_tuikuandan);
		tv_tuikuandan_line = (TextView) findViewById(R.id.tv_tuikuandan_line);

		dd_viewPager = (NoPreloadViewPager) findViewById(R.id.dd_viewPager);
		xuanze = (ImageView) findViewById(R.id.xuanze);

		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		initViewPager();
		// No clearChoise is needed here because no tab has been highlighted yet.
		IconChange(0);
	}
	@Override
	public void initListener() {
		keshiyong.setOnClickListener(iconListen);
		yiwancheng.setOnClickListener(iconListen);
		tuikuandan.setOnClickListener(iconListen);
		daipingjia.setOnClickListener(iconListen);
		xuanze.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On the first tap, fabuPopuwinow builds and shows the popup before its width and
				// background are set, so the dismiss and re-show below apply those settings.
				if(window == null){
					fabuPopuwinow();
				}
				// showAsDropDown does nothing while the popup is already showing, so it must be
				// dismissed first. Dismissing also runs the onDismiss listener, which resets alpha
				// to 1, so the 0.5 dimming has to come after this.
				window.dismiss();
				window.showAsDropDown(xuanze, 0, 0);
				// Dims this activity's window to half opacity while the popup is up. Closing the
				// popup sets it back to 1.
				backgroundAlpaha(MyOrderActivity.this, 0.5f);
				window.update();
			}
		});
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
	}

	/**
	 * Sets the alpha of the activity's own window, not a separate overlay, so 0.5 makes all of
	 * this screen's content half transparent behind the popup.
	 */
	public void backgroundAlpaha(Activity context, float bgAlpha) {
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		context.getWindow().setAttributes(lp);
	}

	@Override
	public void initData() {
        dd_viewPager.setAdapter(adapter);
        // A limit of 4 covers all four pages, so every page stays within the pager's offscreen
        // range.
        dd_viewPager.setOffscreenPageLimit(4);
		dd_viewPager.setOnPageChangeListener(pagerListen);
	}
	/**
	 * 初始化导航中的Frgment
	 *
	 * @param status
	 */
	private void initFragment(int status) {
		IconChange(status);
	}

	// 参数可以是页面序号 (0-3)，也可以是被点击标签的 id
	private void IconChange(int num) {
		// Accepts either a page index (0–3) or the id of a tapped tab, which works as long as no
		// tab id equals 0–3. Only the chosen tab is changed, so callers run clearChoise first to
		// unhighlight the others.
		switch (num) {
			case R.id.keshiyong:
			case 0:
				tv_keshiyong.setTextColor(Color.parseColor("#61B1BC"));
				tv_keshiyong_line.setVisibility(View.VISIBLE);
				dd_viewPager.setCurrentItem(0);
				break;
			case R.id.daipingjia:
			case 1:
				tv_daipingjia.setTextColor(Color.parseColor("#61B1BC"));
				tv_daipingjia_line.setVisibility(View.VISIBLE);
				dd_viewPager.setCurrentItem(1);
				break;
			// The tuikuandan tab selects page 2, which holds qubudingdanFragment.
			case R.id.tuikuandan:
			case 2:
				tv_tuikuandan.setTextColor(Color.parseColor("#61B1BC"));
				tv_tuikuandan_line.setVisibility(View.VISIBLE);
				dd_viewPager.setCurrentItem(2);
				break;
			// The yiwancheng tab selects page 3, which holds tuikuanFragment.
			case R.id.yiwancheng:
			case 3:
				tv_wanchneg.setTextColor(Color.parseColor("#61B1BC"));
				tv_yiwancheng_line.setVisibility(View.VISIBLE);
				dd_viewPager.setCurrentItem(3);
				break;
			default:
				break;
		}
	}
    /**
     * 初始化ViewPage中的Fragment
     */
    private void initViewPager() {
		manager = getSupportFragmentManager();
        list = new ArrayList<Fragment>();
        keshiyongFragment = new KeShiYongFragment();
        tuikuanFragment = new TuiKuanFragment1();
        daipingjiaFragment = new DaiPingJiaFragment();
        qubudingdanFragment = new QuanBuDingDanFragment();
        list.clear();
        list.add(keshiyongFragment);
        list.add(daipingjiaFragment);
        list.add(qubudingdanFragment);
        list.add(tuikuanFragment);
        adapter = new ViewPageAdapter(manager, list);
    }

    /**
     * Puts all four tabs back to black text with hidden underlines, giving IconChange a clean
     * state to highlight one tab.
     */
    private void clearChoise() {
		tv_keshiyong.setTextColor(Color.parseColor("#000000"));
		tv_keshiyong_line.setVisibility(View.GONE);
		tv_wanchneg.setTextColor(Color.parseColor("#000000"));
		tv_yiwancheng_line.setVisibility(View.GONE);
		tv_daipingjia.setTextColor(Color.parseColor("#000000"));
		tv_daipingjia_line.setVisibility(View.GONE);
		tv_tuikuandan.setTextColor(Color.parseColor("#000000"));
		tv_tuikuandan_line.setVisibility(View.GONE);
	}

    //订单类型选择弹窗
    public void fabuPopuwinow() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.activity_order_popw, null);
        TextView paihaodingdan = (TextView) view.findViewById(R.id.paihaodingdan);
        TextView yuyuedingdan = (TextView) view.findViewById(R.id.yuyuedingdan);
        TextView yudiandingdan = (TextView) view.findViewById(R.id.yudiandingdan);
        TextView zhuanrangdingdan = (TextView) view.findViewById(R.id.zhuanrangdingdan);
        // The true argument makes the popup focusable, so it takes touch and key input while it is
        // open.
        window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.showAsDropDown(xuanze, 0, 0);
        window.setFocusable(true);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpaha(MyOrderActivity.this, 1f);
			}
		});
		// Setting a background drawable here is what lets the popup react to outside touches and
		// dismiss itself.
		ColorDrawable dw = new ColorDrawable(0xb000000);
		window.setBackgroundDrawable(dw);
        int screenWith = getWindowManager().getDefaultDisplay().getWidth();
        // The popup takes one third of the display width. For example, a 1080-pixel-wide display
        // gives a popup width of 360.
        window.setWidth((screenWith * 1) / 3);
		window.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				// A touch outside the popup closes it and is consumed; onDismiss then restores
				// full opacity.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					window.dismiss();
					return true;
				}
				// Any other touch restores full opacity while the popup stays open, and returning
				// false lets the popup handle the touch as usual.
				backgroundAlpaha(MyOrderActivity.this, 1f);
				return false;
			}
		});
		paihaodingdan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each of the four menu entries follows the same order: it starts its own screen,
				// closes the popup and restores window opacity.
				startActivity(new Intent(MyOrderActivity.this, PaiHaoDingDanActivity.class));
				window.dismiss();
				backgroundAlpaha(MyOrderActivity.this, 1f);
			}
		});
		yuyuedingdan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyOrderActivity.this, YuYueDingDangActivity.class));
				window.dismiss();
				backgroundAlpaha(MyOrderActivity.this, 1f);
			}
		});
		yudiandingdan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyOrderActivity.this, YuDianDingDanActivity.class));
				window.dismiss();
				backgroundAlpaha(MyOrderActivity.this, 1f);
			}
		});
		zhuanrangdingdan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyOrderActivity.this, ZhuanRangDingDanActivity.class));
				window.dismiss();
				backgroundAlpaha(MyOrderActivity.this, 1f);
			}
		});
    }

	/**
	 * Shared by all four tabs; the tapped view's id is passed straight to IconChange as the case
	 * label.
	 */
	private class myOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			clearChoise();
			IconChange(v.getId());
		}

	}

	private class pagerListener implements NoPreloadViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
			// 2: 页面正在滑向最终位置
			if (arg0 == 2) {
				// The highlight is updated when the pager starts settling, using the page it
				// reports at that moment, and currentItem is kept in step with it.
				clearChoise();
				currentItem = dd_viewPager.getCurrentItem();
				IconChange(dd_viewPager.getCurrentItem());

			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
		}
	}

    /**
     * @类作用：对ViewPage进行适配
     */
    class ViewPageAdapter extends FragmentStatePagerAdapter {

        /**
         * Stays null when the single-argument constructor is used; getCount then returns 0, so
         * getItem is never reached.
         */
        private List<Fragment> list;

        public ViewPageAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.list = list;
        }

        public ViewPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int arg0) {
            // Returns the same prebuilt instance each time instead of creating a new fragment for
            // the position.
            return list.get(arg0);
        }

        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }
        /**
         * Does nothing, so a page's fragment is never removed or saved by the base class when it
         * leaves the offscreen range.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

	}
}
