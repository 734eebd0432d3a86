/*
 * Binds a JSONArray of items to grid cells. Each cell inflates grid_item_home once and caches its
 * image and two text views in a holder tagged on the view. On each bind it reads the lname, pre
 * and image keys from the object at that position. The count is the array's length, and images
 * load through the shared ImageLoader instance.
 */
package com.dalnovio.yimaxingtianxia.home.adpater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.utils.MLImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GridAdpater extends BaseAdapter {

	public JSONArray jsonarray;
	public Context context;

	public GridAdpater(Context context, JSONArray jsonarray) {
		super();
		this.context = context;
		this.jsonarray = jsonarray;
	}

	@Override
	public int getCount() {
		return jsonarray.length();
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
		// A fresh holder is built on every call, but on a recycled view it is replaced by the one
		// stored in the view's tag.
		MyViewHodle hodle = new MyViewHodle();
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.grid_item_home, null);
			hodle.image = (MLImageView) convertView.findViewById(R.id.image);
			hodle.price = (TextView) convertView.findViewById(R.id.price);
			hodle.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(hodle);
		}else {
			hodle = (MyViewHodle) convertView.getTag();
		}
		try {
			JSONObject jsonboject = jsonarray.getJSONObject(position);
			// Any missing key throws JSONException, which stops filling the cell at that point;
			// the trace is printed and the view is still returned.
			String lname = jsonboject.getString("lname");
			String pre = jsonboject.getString("pre");
			String imagestr = jsonboject.getString("image");
			hodle.name.setText(lname);
			// For pre "88" the price reads "￥ 88元/人".
			hodle.price.setText("￥ "+ pre + "元/人");
			ImageLoader.getInstance().displayImage(imagestr,
					hodle.image);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class MyViewHodle {
		private MLImageView image;
		private TextView price;
		private TextView name;
	}
}
