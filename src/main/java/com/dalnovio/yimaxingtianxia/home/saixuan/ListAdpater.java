/*
 * Fills list rows from a list of JSON records in one of two layouts, picked once by the weizhi
 * flag passed to the constructor: 1 gives the parking row and any other value the shop row.
 * getView inflates a row and caches its child views in a MyViewHodler only when no recycled view
 * is passed. It then rebinds every field from the record at that position, so each branch must
 * undo the visibility and text it may have changed for an earlier record. In parking mode each row
 * also holds a nested list of offers, filled through the inner MyAdpater from the record's "list"
 * array and shown or hidden by tapping the offers header.
 */
package com.dalnovio.yimaxingtianxia.home.saixuan;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.utils.MLImageView;
import com.dalnovio.yimaxingtianxia.utils.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListAdpater extends BaseAdapter {
	public Context context;
	private ArrayList<JSONObject> list;
	/**
	 * Row mode, fixed for the adapter's lifetime: 1 selects the parking layout and bindings,
	 * anything else the shop ones; recycled views are reused without checking which layout they
	 * hold, so one adapter serves one mode.
	 */
	private int weizhi;
	/**
	 * Holds the offer adapter built for the most recently bound parking row; it is replaced on
	 * every such bind.
	 */
	private MyAdpater adpater;

	public ListAdpater(Context context, ArrayList<JSONObject> list, int weizhi) {
		super();
		this.context = context;
		this.list = list;
		this.weizhi = weizhi;
	}

	@Override
	public int getCount() {
		// The row count follows the list reference given to the constructor, so rows added to the
		// caller's list appear after notifyDataSetChanged.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId carry no data; callers must read the record from their own list by
		// position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHodler viewhodler;
		// Views are looked up only on first inflation; both branches fill yv_shengyu, which the
		// lines after the branch depend on.
		if (convertView == null) {
			viewhodler = new MyViewHodler();
			if (weizhi == 1) {
				convertView = View.inflate(context, R.layout.lis_itemt_chewei,
						null);
				viewhodler.price = (TextView) convertView
						.findViewById(R.id.price);
				viewhodler.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewhodler.juli = (TextView) convertView
						.findViewById(R.id.juli);
				viewhodler.mentou_image = (MLImageView) convertView
						.findViewById(R.id.mentou_image);
				viewhodler.yv_shengyu = (TextView) convertView
						.findViewById(R.id.yv_shengyu);
				viewhodler.tv_zhoubian = (TextView) convertView
						.findViewById(R.id.tv_zhoubian);
				viewhodler.ge = (TextView) convertView.findViewById(R.id.ge);
				viewhodler.num_Car = (TextView) convertView
						.findViewById(R.id.num_Car);
				viewhodler.rl_car = (RelativeLayout) convertView
						.findViewById(R.id.rl_car);
				viewhodler.ll_youhuixinagqing = (LinearLayout) convertView.findViewById(R.id.ll_youhuixinagqing);
				viewhodler.listview = (MyListView) convertView.findViewById(R.id.listview);
			} else {
				convertView = View.inflate(context,
						R.layout.list_dianpu_item, null);
				viewhodler.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewhodler.price = (TextView) convertView
						.findViewById(R.id.price);
				viewhodler.leixing = (TextView) convertView
						.findViewById(R.id.leixing);
				viewhodler.num_zhuoshu = (TextView) convertView
						.findViewById(R.id.num_zhuoshu);
				viewhodler.num_Car = (TextView) convertView
						.findViewById(R.id.num_Car);
				viewhodler.ratingBar = (RatingBar) convertView
						.findViewById(R.id.ratingBar);
				viewhodler.mentou_image = (MLImageView) convertView
						.findViewById(R.id.mentou_image);
				viewhodler.juli = (TextView) convertView
						.findViewById(R.id.juli);
				viewhodler.rl_car = (RelativeLayout) convertView
						.findViewById(R.id.rl_car);
				viewhodler.rl_zhuoshu = (RelativeLayout) convertView
						.findViewById(R.id.rl_zhuoshu);
				viewhodler.xian = convertView.findViewById(R.id.xian);
				viewhodler.ll_xingxing = (LinearLayout) convertView
						.findViewById(R.id.ll_xingxing);
				viewhodler.ge = (TextView) convertView.findViewById(R.id.ge);
				viewhodler.yv_shengyu = (TextView) convertView
						.findViewById(R.id.yv_shengyu);
				viewhodler.tv_zhoubian = (TextView) convertView
						.findViewById(R.id.tv_zhoubian);
			}
			// The label's text and colors as inflated are saved so a row recycled from a "full"
			// state can get them back.
			viewhodler.shengyuText = viewhodler.yv_shengyu.getText();
			viewhodler.shengyuColors = viewhodler.yv_shengyu.getTextColors();
			convertView.setTag(viewhodler);
		} else {
			viewhodler = (MyViewHodler) convertView.getTag();
		}
		try {
			if (weizhi == 1) {
				viewhodler.price.setText("价格："
						+ list.get(position).getString("carcost") + "元/h");
				viewhodler.tv_name.setText(list.get(position)
						.getString("pname")
						+ "("
						+ list.get(position).getString("comadd") + ")");
				ImageLoader.getInstance().displayImage(list.get(position).getString("logo"), viewhodler.mentou_image);
				DecimalFormat df = new DecimalFormat("#.#");
				// distance is in meters; for example 2345 becomes 2.345, which the #.# pattern
				// formats as 2.3km, and 3000 gives 3km.
				viewhodler.juli.setText(df.format(list.get(position).getDouble("distance") / 1000) + "km");
				// carnum 0 means a full lot: the count and its unit are hidden and the label is
				// replaced; the else branch must undo each of these because the view may be
				// recycled.
				if (list.get(position).getInt("carnum") == 0) {
					viewhodler.num_Car.setVisibility(View.GONE);
					viewhodler.ge.setVisibility(View.GONE);
					viewhodler.yv_shengyu.setText("停车位已满");
					viewhodler.tv_zhoubian.setVisibility(View.VISIBLE);
					viewhodler.yv_shengyu.setTextColor(context.getResources().getColor(R.color.main_color));
				} else {
					viewhodler.rl_car.setVisibility(View.VISIBLE);
					viewhodler.num_Car.setVisibility(View.VISIBLE);
					viewhodler.ge.setVisibility(View.VISIBLE);
					viewhodler.tv_zhoubian.setVisibility(View.GONE);
					viewhodler.yv_shengyu.setText(viewhodler.shengyuText);
					viewhodler.num_Car.setText(list.get(position)
							.getString("carnum"));
					viewhodler.yv_shengyu.setTextColor(context.getResources().getColor(R.color.main_color));
                    // The height is forced to 50 in pixels, since layout params are in pixels and
                    // not dp, whenever spaces remain.
                    ViewGroup.LayoutParams pp = viewhodler.rl_car.getLayoutParams();
                    pp.height = 50;
                    viewhodler.rl_car.setLayoutParams(pp);
				}
				// The final copy lets the click listener reach this row's views; binding the row
				// again sets a new listener in place of the old one.
				final MyViewHodler hodler1 = viewhodler;
				viewhodler.ll_youhuixinagqing.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The clicked row's own list visibility decides the toggle.
						if (hodler1.listview.getVisibility() == View.VISIBLE) {
							hodler1.listview.setVisibility(View.GONE);
						}else{
							hodler1.listview.setVisibility(View.VISIBLE);
						}
					}
				});
				// The offers array is copied into a fresh list and a new MyAdpater is attached to
				// this row's nested list on every bind; getJSONArray throws JSONException when
				// "list" is absent, and the catch below prints it.
				JSONArray jsonarray = list.get(position).getJSONArray("list");
				youhuilist = new ArrayList<JSONObject>();
				for (int i = 0; i < jsonarray.length(); i++) {
					youhuilist.add(jsonarray.getJSONObject(i));
				}
				adpater = new MyAdpater(youhuilist);
				hodler1.listview.setAdapter(adpater);
			} else {
				
				viewhodler.tv_name.setText(list.get(position)
					.getString("pname")
					+ "("
					+ list.get(position).getString("comadd") + ")");
		ImageLoader.getInstance().displayImage(list.get(position).getString("logo"), viewhodler.mentou_image);
		viewhodler.leixing.setText(list.get(position).getString("dingingtype"));
		viewhodler.price.setText("￥ " + list.get(position).getString("per") + "元/人");
		viewhodler.ratingBar
				.setRating((float) list.get(position).getDouble("score"));
		// Below 1000 meters the whole number is shown in meters, so 650 gives 650m; from 1000 up
		// it is shown in kilometers, so 1500 gives 1.5km.
		if (list.get(position).getInt("distance") < 1000) {
			viewhodler.juli.setText(list.get(position).getInt("distance") + "m");
		} else {
			DecimalFormat df = new DecimalFormat("#.#");
			viewhodler.juli.setText(df.format(list.get(position).getDouble(
					"distance") / 1000) + "km");
		}
		// Both branches set the waiting-table count; only the non-zero branch makes rl_zhuoshu
		// visible.
		if (list.get(position).getInt("waitTableNum") == 0) {
			viewhodler.num_zhuoshu.setText(list.get(position).getString(
					"waitTableNum"));
		} else {
			viewhodler.rl_zhuoshu.setVisibility(View.VISIBLE);
			viewhodler.num_zhuoshu.setText(list.get(position).getString(
					"waitTableNum"));
		}
		// waitcarNum 0 shows a red label in place of the count; the else branch puts back the text
		// and colors saved at inflation.
		if (list.get(position).getInt("waitcarNum") == 0) {
			viewhodler.num_Car.setVisibility(View.GONE);
			viewhodler.ge.setVisibility(View.GONE);
			viewhodler.yv_shengyu.setText("停车位正在安装中");
			viewhodler.yv_shengyu.setTextColor(Color.RED);

		} else {
			viewhodler.rl_car.setVisibility(View.VISIBLE);
			viewhodler.num_Car.setVisibility(View.VISIBLE);
			viewhodler.ge.setVisibility(View.VISIBLE);
			viewhodler.yv_shengyu.setText(viewhodler.shengyuText);
			viewhodler.yv_shengyu.setTextColor(viewhodler.shengyuColors);
			viewhodler.num_Car.setText(list.get(position).getString(
					"waitcarNum"));
		}
			}
			
		} catch (JSONException e) {
			// A missing or mistyped key stops binding at that field, so the views after it keep
			// what the recycled view last showed.
			e.printStackTrace();
		}
        return convertView;
	}

	/**
	 * Caches one row's child views; the fields that belong only to the other layout stay null.
	 */
	class MyViewHodler {
		public TextView tv_name, juli, price, leixing, ge, yv_shengyu,
				tv_zhoubian, num_zhuoshu, num_Car;
		public RatingBar ratingBar;
		public MLImageView mentou_image;
		public RelativeLayout rl_car, rl_zhuoshu;
		public LinearLayout ll_xingxing,ll_youhuixinagqing;
		public View xian;
		public MyListView listview;
		/**
		 * Text and colors of yv_shengyu as inflated, used when rebinding resets the label.
		 */
		public CharSequence shengyuText;
		public ColorStateList shengyuColors;
	}
	class MyHodler {
		public TextView tv_name;
	}
	/**
	 * Rebuilt on each parking-row bind and handed to that row's MyAdpater.
	 */
	private ArrayList<JSONObject> youhuilist=new ArrayList<JSONObject>();
	/**
	 * 优惠详情的条目
	 */
	
	class MyAdpater extends BaseAdapter{
		/**
		 * Offers for one parking row; the "coupon" string of each entry becomes one line.
		 */
		public ArrayList<JSONObject> list;
		
		 public MyAdpater(ArrayList<JSONObject> list) {
			super();
			this.list = list;
		}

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
	        public View getView(int position, View convertView, ViewGroup parent) {
	            MyHodler hodler;
	            if (convertView == null) {
	            	 hodler = new MyHodler();
	                // Inflated with the outer adapter's context.
	                convertView = View.inflate(context, R.layout.lis_itemt_youhui, null);
	                hodler.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
	                convertView.setTag(hodler);
	            } else {
	                hodler = (MyHodler) convertView.getTag();
	            }
	            
	            try {
	            	// Only the "coupon" value is shown; if that key is absent, a recycled row
	            	// keeps its previous text.
	            	hodler.tv_name.setText(list.get(position).getString("coupon"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
	            return convertView;
	        }
	    }
	}
