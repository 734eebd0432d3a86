/*
 * Shows a two-pane menu: a left list of eight category names and a right list where each row pairs
 * a category title with a nested list of dishes, each with plus and minus buttons. Per-dish counts
 * live in shuliang, keyed by dish name, and each button click recomputes the total badge through
 * gengxinZongshu. Tapping a left category stores its index in weizhi, which moves the highlight,
 * and jumps the right list to the row at the same index. Both adapters index caiming and list by
 * the same position, so the two must keep the same size and order.
 */
package com.dalnovio.yimaxingtianxia.home.xiangqing;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.main.MyApplication;
import com.dalnovio.yimaxingtianxia.utils.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaiDanActivity extends BaseActivity {
	private List<String> caiming = new ArrayList<String>();
	private List<List<String>> list = new ArrayList<List<String>>();
	private TextView gouwuche;
	private ListView zuo_listview, you_listview;
	private MyAdpaterZuo adpater_zuo;
	private MyAdpaterYou adpater_you;
	private MyListItemAdpater list_adpater;
	/**
	 * Last count set by the plus or minus buttons for each dish name; -1 marks a dish reduced
	 * below zero, which is hidden and adds nothing to the total. Two rows with identical text
	 * would share one entry.
	 */
	private Map<String, Integer> shuliang = new HashMap<String, Integer>();
	List<String> list1 = new ArrayList<String>();
	List<String> list2 = new ArrayList<String>();
	List<String> list3 = new ArrayList<String>();
	List<String> list4 = new ArrayList<String>();
	List<String> list5 = new ArrayList<String>();
	List<String> list6 = new ArrayList<String>();
	List<String> list7 = new ArrayList<String>();
	List<String> list8 = new ArrayList<String>();
	private RelativeLayout xuanhao;
	private TextView zongshu_num;
	/**
	 * weizhi is the selected left index, 0 by default so the first category starts highlighted;
	 * bianliangnum only holds the count most recently computed by a click.
	 */
	int weizhi, bianliangnum;
	private FrameLayout name_tu;

	@Override
	public int getLayoutResID() {
		return R.layout.activity_caidan;
	}

	/**
	 * Sums only positive counts, so -1 entries are ignored; e.g. {a=2, b=-1, c=1} gives 3 and the
	 * badge shows "3", while all counts at 0 or -1 hide it.
	 */
	private void gengxinZongshu() {
		int zongshu = 0;
		for (Integer n : shuliang.values()) {
			if (n > 0) {
				zongshu += n;
			}
		}
		if (zongshu > 0) {
			zongshu_num.setVisibility(View.VISIBLE);
			zongshu_num.setText(zongshu + "");
		} else {
			zongshu_num.setVisibility(View.GONE);
		}
	}

	@Override
	public void initView() {
		name_tu = (FrameLayout) findViewById(R.id.name_tu);
		gouwuche = (TextView) findViewById(R.id.gouwuche);
		xuanhao = (RelativeLayout) findViewById(R.id.xuanhao);
		zongshu_num = (TextView) findViewById(R.id.zongshu_num);
		zuo_listview = (ListView) findViewById(R.id.zuo_listview);
		you_listview = (ListView) findViewById(R.id.you_listview);
	}

	@Override
	public void initListener() {
		// These eight names must stay aligned with the eight dish lists added below and with
		// MyAdpaterZuo.getCount, which returns a fixed 8.
		caiming.add("销量榜");
		caiming.add("折扣");
		caiming.add("冷菜类");
		caiming.add("蒸菜类");
		caiming.add("炖菜类");
		caiming.add("红烧菜类");
		caiming.add("特色类");
		caiming.add("小吃类");

		// i runs from 1 to 4, so each category gets four entries; the differing prefixes keep
		// every name unique as a shuliang key.
		for (int i = 1; i < 5; i++) {
			list1.add("鸡蛋面：" + i);
			list2.add("小炒肉：" + i);
			list3.add("炒拉面：" + i);
			list4.add("烩面：" + i);
			list5.add("蛋炒饭：" + i);
			list6.add("鸭头：" + i);
			list7.add("鸡爪：" + i);
			list8.add("猪头肉：" + i);
		}
		list.add(list1);
		list.add(list2);
		list.add(list3);
		list.add(list4);
		list.add(list5);
		list.add(list6);
		list.add(list7);
		list.add(list8);

		xuanhao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CaiDanActivity.this,
						ZhiFuDingDanActivity.class);
				CaiDanActivity.this.startActivity(intent);
				MyApplication.getInstance().addActivity(CaiDanActivity.this);
			}
		});

		name_tu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CaiDanActivity.this,
						GouWuCheActivity.class);
				CaiDanActivity.this.startActivity(intent);
				MyApplication.getInstance().addActivity(CaiDanActivity.this);
			}
		});

		gouwuche.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						CaiDanActivity.this, GouWuCheActivity.class);
				CaiDanActivity.this.startActivity(intent);
				MyApplication.getInstance().addActivity(CaiDanActivity.this);
			}
		});
	}

	@Override
	public void initData() {
		adpater_zuo = new MyAdpaterZuo();
		zuo_listview.setAdapter(adpater_zuo);

		adpater_you = new MyAdpaterYou();
		you_listview.setAdapter(adpater_you);

		// The stored index is read the next time the left adapter draws its rows, moving the
		// triangle and colored text to the tapped row; the right list can jump to the same index
		// because its rows map one-to-one to categories.
		zuo_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				weizhi = position;
				you_listview.setSelection(position);
				zuo_listview.smoothScrollToPositionFromTop(position, 0);
			}
		});
	}

	class MyAdpaterZuo extends BaseAdapter {
		@Override
		public int getCount() {
			return 8;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyViewHodlerZuo viewhodlerzuo;
			if (convertView == null) {
				viewhodlerzuo = new MyViewHodlerZuo();
				convertView = View.inflate(CaiDanActivity.this,
						R.layout.list_zuocaidan_item, null);
				viewhodlerzuo.caiming = (TextView) convertView
						.findViewById(R.id.caiming);
				viewhodlerzuo.zuosanjiao = (ImageView) convertView
						.findViewById(R.id.zuosanjiao);
				convertView.setTag(viewhodlerzuo);
			} else {
				viewhodlerzuo = (MyViewHodlerZuo) convertView.getTag();
			}
			viewhodlerzuo.caiming.setText(caiming.get(position));

			// Every row not at weizhi is reset explicitly, because convertView may come from a row
			// that was highlighted before.
			if (position == weizhi) {
				viewhodlerzuo.zuosanjiao.setVisibility(View.VISIBLE);
				viewhodlerzuo.caiming.setTextColor(Color.parseColor("#61B1BC"));
			} else {
				viewhodlerzuo.zuosanjiao.setVisibility(View.GONE);
				viewhodlerzuo.caiming.setTextColor(Color.parseColor("#000000"));
			}
			adpater_zuo.notifyDataSetChanged();
			return convertView;

		}
	}

	class MyViewHodlerZuo {
		public TextView caiming;
		public ImageView zuosanjiao;
	}

	class MyAdpaterYou extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			MyViewHodlerYou viewhodleryou = new MyViewHodlerYou();
			if (convertView == null) {
				convertView = View.inflate(CaiDanActivity.this,
						R.layout.list_youcaidan_item, null);
				viewhodleryou.biaoti = (TextView) convertView
						.findViewById(R.id.biaoti);
				viewhodleryou.listview_item = (MyListView) convertView
						.findViewById(R.id.listview_item);
				convertView.setTag(viewhodleryou);
			} else {
				viewhodleryou = (MyViewHodlerYou) convertView.getTag();
			}
			// A fresh item adapter is built on each bind and pointed at this category's dish list;
			// list_adpater only refers to the latest one.
			list_adpater = new MyListItemAdpater();
			list_adpater.items = list.get(position);
			viewhodleryou.listview_item.setAdapter(list_adpater);
			viewhodleryou.biaoti.setText(caiming.get(position));
			return convertView;
		}
	}

	class MyViewHodlerYou {
		private TextView biaoti;
		private MyListView listview_item;
	}

	class MyListItemAdpater extends BaseAdapter {
		/**
		 * Points at the first category by default; MyAdpaterYou replaces it before attaching the
		 * adapter.
		 */
		List<String> items = list1;

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			MyViewHodlerItem viewhodleritem;
			if (convertView == null) {
				viewhodleritem = new MyViewHodlerItem();
				convertView = View.inflate(CaiDanActivity.this,
						R.layout.list_itemcaidan_item, null);
				viewhodleritem.fan_name = (TextView) convertView
						.findViewById(R.id.fan_name);
				viewhodleritem.jian = (Button) convertView
						.findViewById(R.id.jian);
				viewhodleritem.jia = (Button) convertView.findViewById(R.id.jia);
				viewhodleritem.num = (TextView) convertView
						.findViewById(R.id.num);
				viewhodleritem.pice = (TextView) convertView
						.findViewById(R.id.pice);
				convertView.setTag(viewhodleritem);
			} else {
				viewhodleritem = (MyViewHodlerItem) convertView.getTag();
			}
			viewhodleritem.fan_name.setText(items.get(position));

			// Final copies let the click listeners below act on this row's views and this dish's
			// key.
			final MyViewHodlerItem item = viewhodleritem;
			final String name = items.get(position);
			// Restores a stored count when a row is bound: 0 or more shows the minus button and
			// number, while -1 hides both and sets the text to "0" through Math.max, so a later
			// plus click parses 0 and goes to 1.
			Integer saved = shuliang.get(name);
			if (saved != null) {
				int shown = saved >= 0 ? View.VISIBLE : View.GONE;
				item.jian.setVisibility(shown);
				item.num.setVisibility(shown);
				item.num.setText(Math.max(saved, 0) + "");
			}
			// Plus reveals the controls and stores the count plus one; e.g. text "2" becomes 3 in
			// both the view and shuliang.
			viewhodleritem.jia.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					item.jian.setVisibility(View.VISIBLE);
					item.num.setVisibility(View.VISIBLE);
					// The row's count is read from the text of num, so that text must always
					// parse as an integer.
					int num = Integer.parseInt(item.num.getText().toString());
					bianliangnum = num + 1;
					item.num.setText(bianliangnum + "");
					shuliang.put(name, bianliangnum);
					gengxinZongshu();
				}
			});
			viewhodleritem.jian.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					int num = Integer.parseInt(item.num.getText().toString());
					// Minus from 0 gives -1: the controls hide but the text stays "0", so the next
					// plus goes to 1. -1 is still stored, so rebinding keeps the row hidden.
					bianliangnum = num - 1;
					if (bianliangnum == -1) {
						item.jian.setVisibility(View.GONE);
						item.num.setVisibility(View.GONE);
					} else {
						item.num.setText(bianliangnum + "");
					}
					shuliang.put(name, bianliangnum);
					gengxinZongshu();
				}
			});

			// Total badge shows the sum of all stored counts and is hidden when that sum is 0.
			gengxinZongshu();
			return convertView;
		}
	}

	class MyViewHodlerItem {
		public TextView fan_name;
		public Button jian;
		public Button jia;
		public TextView num;
		public TextView pice;
	}
}
