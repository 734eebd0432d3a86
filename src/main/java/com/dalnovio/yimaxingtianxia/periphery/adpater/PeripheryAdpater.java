/*
 * Renders each JSONObject in the list as a row with a name, a remark and a background image loaded
 * through ImageLoader's shared instance. A row layout is inflated only when there is none to
 * reuse. Its child views are then cached in a holder stored as the view's tag.
 */
package com.dalnovio.yimaxingtianxia.periphery.adpater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnovio.yimaxingtianxia.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PeripheryAdpater extends BaseAdapter {
    /**
     * The same list instance the caller passed in, so the caller's edits appear once it calls
     * notifyDataSetChanged.
     */
    public List<JSONObject> list;
    public Context context;
    public int num;
    public PeripheryAdpater(Context context, int num) {
        this.context = context;
        this.num = num;
    }

    public PeripheryAdpater(Context context,ArrayList<JSONObject> list){
       this.context = context;
       this.list = list;
    }

    @Override
    public int getCount() {
        // The row count follows the list's current size on each call.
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
        MyViewHodler myViewHodler ;
        // convertView is null only when there is no row to recycle; then the layout is inflated
        // and its views are looked up once.
        if (convertView==null){
            myViewHodler = new MyViewHodler();
            convertView = View.inflate(context, R.layout.lis_itemt_peripher,null);
            myViewHodler.name = (TextView) convertView.findViewById(R.id.name);
            myViewHodler.jianjie = (TextView) convertView.findViewById(R.id.jianjie);
            myViewHodler.beijing = (ImageView) convertView.findViewById(R.id.beijing);
            convertView.setTag(myViewHodler);
        }else {
            myViewHodler = (MyViewHodler) convertView.getTag();
        }
        // A missing name stops the remaining fields from being set; a missing remark or image
        // leaves that field empty.
        try {
            myViewHodler.name.setText(list.get(position).getString("name"));
            myViewHodler.jianjie.setText(list.get(position).optString("remark"));
            // optString returns an empty string for a missing image, and that empty string is
            // passed to the loader as the URI.
            ImageLoader.getInstance().displayImage(list.get(position).optString("image"), myViewHodler.beijing);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Caches a row's child views so that reused rows skip findViewById.
     */
    class MyViewHodler{
        TextView name,jianjie;
        ImageView beijing;
    }
}
