/*
 * Binds the featured-merchant JSONArray to rows built from list_item_home. Each row reads name,
 * category, distance, price, image, comment count and score from its object. Views are cached in a
 * holder set as the view's tag. That holder also keeps the distance label's layout font size, so a
 * recycled row can undo the smaller size used for far distances. A JSONException on any key stops
 * binding that row, prints the trace and returns the view as it is.
 */
package com.dalnovio.yimaxingtianxia.home.adpater;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页精选的listview adpater
 */

public class ListAdpater extends BaseAdapter {

	private Context context;
	private JSONArray jsonjingxuan;

	public ListAdpater(Context context, JSONArray jsonjingxuan) {
		super();
		this.context = context;
		this.jsonjingxuan = jsonjingxuan;
	}

	@Override
	public int getCount() {
		return jsonjingxuan.length();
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
		MyViewHodle viewhodle = new MyViewHodle();
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.list_item_home, null);
			viewhodle.name = (TextView) convertView.findViewById(R.id.name);
			viewhodle.fenlei = (TextView) convertView.findViewById(R.id.fenlei);
			viewhodle.price = (TextView) convertView.findViewById(R.id.price);
			viewhodle.beijing = (ImageView) convertView
					.findViewById(R.id.beijing);
			viewhodle.jili = (TextView) convertView.findViewById(R.id.jili);
			// getTextSize returns pixels, which is why the restore step passes COMPLEX_UNIT_PX.
			viewhodle.jiliSize = viewhodle.jili.getTextSize();
			viewhodle.tv_xinji = (TextView) convertView
					.findViewById(R.id.tv_xinji);
			viewhodle.ratingBar = (RatingBar) convertView
					.findViewById(R.id.ratingBar);
			convertView.setTag(viewhodle);
		} else {
			viewhodle = (MyViewHodle) convertView.getTag();
		}
		try {
			JSONObject jsonjinxuan = jsonjingxuan.getJSONObject(position);
			String cname = jsonjinxuan.getString("cname");
			String ctype = jsonjinxuan.getString("ctype");
			String address = jsonjinxuan.getString("address");
			double juli = jsonjinxuan.getDouble("juli");
			String image = jsonjinxuan.getString("image");
			String pre = jsonjinxuan.getString("pre");
			String commentCount = jsonjinxuan.getString("commentCount");
			double score = jsonjinxuan.getDouble("score");

			viewhodle.name.setText(cname);
			viewhodle.fenlei.setText(ctype);

			DecimalFormat df = new DecimalFormat("#.#");
			// juli is divided by 1000 and labelled km, so it is read as metres. 51000 gives 51 >
			// 50 and the fixed text, while exactly 50000 gives 50, which is not greater, and shows
			// "50km".
			if (juli / 1000 > 50) {
				// The fixed text is drawn at 9 sp.
				viewhodle.jili.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
				viewhodle.jili.setText("距离较远");
			} else {
				// Restores the captured size because the row may be a recycled one that last
				// showed the far-distance text at 9 sp.
				viewhodle.jili.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewhodle.jiliSize);
				// "#.#" keeps at most one decimal and drops a trailing zero: 12345 becomes
				// "12.3km" and 3000 becomes "3km".
				viewhodle.jili.setText(df.format(juli / 1000) + "km");
			}
			viewhodle.price.setText("￥" + pre + "元/人");
			ImageLoader.getInstance().displayImage(image, viewhodle.beijing);

			// A commentCount of "12" appears as "(12)".
			viewhodle.tv_xinji.setText("(" + commentCount + ")");
			// The double score is cast to float, the type setRating takes.
			viewhodle.ratingBar.setRating((float) score);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class MyViewHodle {
		private TextView name;// 商家名称
		private TextView fenlei;// 分类
		private TextView jili;// 距离
		private float jiliSize;// 距离默认字号
		private TextView price;// 价格
		private TextView tv_xinji;// 评价
		private ImageView beijing;// 背景图片
		public RatingBar ratingBar;// 星级
	}

}
