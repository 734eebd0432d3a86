/*
 * Shows a two-level menu: category names from leftStr become section headers, and each dish JSON
 * object in rightStr is placed under the header whose text equals its "ttname". Each row shows a
 * quantity kept per dish id in hashMap. The plus and minus buttons first ask the server whether
 * the dish has specs ("istan"). A plus on a spec dish broadcasts "弹出规格" so CaiDan1Activity can
 * show a picker; the activity then calls onJiaClick. Any other change goes straight to RequestJia,
 * and the cart totals it returns are broadcast under "wanghaito". The fields istan, orderid1 and
 * the spec strings are shared between these asynchronous callbacks.
 */
package com.dalnovio.yimaxingtianxia.home.xiangqing.caidanliebiao.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.home.xiangqing.caidanliebiao.CaiDan1Activity;
import com.dalnovio.yimaxingtianxia.utils.MLImageView;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the activity's listener so that a spec choice made in CaiDan1Activity comes back here
 * as an add-to-cart request.
 */
public class MainSectionedAdapter extends SectionedBaseAdapter implements  CaiDan1Activity.OnJiaClickListener {

    private Activity mContext;
    private ArrayList<String> leftStr;
    private ArrayList<JSONObject> rightStr;
    /**
     * Quantity per dish id. A dish's entry is seeded from its "dnum" the first time its row is
     * bound; after that this map, not the JSON, decides what the row shows.
     */
    private HashMap<String,Integer> hashMap;
    MyViewHodler viewhodler;
    /**
     * Overwritten by every row bind and every click, so it only holds the most recently touched
     * dish; click handlers read their own id from the button tags instead.
     */
    private String id;
    JSONObject json,item;
    /**
     * read holds "userid" and "token"; read1 holds "zid".
     */
    SharedPreferences read,read1;
    /**
     * When act is 1, each click first looks up the order id and RequestJia sends act "1"; any
     * other value sends act "2".
     */
    int act;
    String orderid1;
    /**
     * istan is the latest spec answer from the server; RequestJia reads it to pick spec or plain
     * pricing. The other strings are filled by onJiaClick just before its RequestJia call.
     */
    String guige_jiage,attr,attr1,istan,jaige1;
    int cart_num;
    double price;
    @Override
    public void onJiaClick(String name, String price,String jie1,String jie2,String id,int num,String json) {
        guige_jiage=name;
        attr=jie1;
        attr1=jie2;
        jaige1=price;
        try {
            JSONObject s = new JSONObject(json);
            RequestJia(num,s,1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
        hashMap.put(id,num);
    }


    public class MyViewHodler{
        public TextView textItem,num;
        public Button jia,jian;
        public TextView pice;
        public MLImageView imageItem;
    }

    /**
     * The listener is registered only when the context is a CaiDan1Activity; with any other
     * activity onJiaClick is never reached through this path.
     */
    public MainSectionedAdapter(Activity context, ArrayList<String> leftStr,ArrayList<JSONObject> rightStr,int act,String orderid) {
        mContext = context;
        this.leftStr = leftStr;
        this.rightStr = rightStr;
        this.act=act;
        orderid1=orderid;
        hashMap = new HashMap<>();
        read = mContext.getSharedPreferences("lonin", Context.MODE_PRIVATE);
        read1 = mContext.getSharedPreferences("zid", Context.MODE_PRIVATE);
        if (mContext instanceof CaiDan1Activity){
            CaiDan1Activity dcit = (CaiDan1Activity) mContext;
            dcit.setOnCityClickListener(this);
        }
    }
    @Override
    public Object getItem(int section, int position) {

        return getListForSection(section).get(position);
    }

    @Override
    public long getItemId(int section, int position) {
        // Returns the position within the section, so the same id appears in different sections.
        return position;
    }

    @Override
    public int getSectionCount() {
        return leftStr.size();
    }

    @Override
    public int getCountForSection(int section) {
        return getListForSection(section).size();
    }

    /**
     * Rebuilds the list by scanning every dish on each call; getItem and getCountForSection both
     * go through here. Example: leftStr ["A","B"] and dishes with ttname A, B, A give section 0
     * the first and third dishes. A dish whose ttname matches no header is never shown. A dish
     * without "ttname" throws, which ends the scan and returns only the matches found so far.
     */
    public List<JSONObject> getListForSection(int section) {
        String menuStr = leftStr.get(section);
        ArrayList<JSONObject> list = new ArrayList<JSONObject>();
        try {
            for (int i = 0; i < rightStr.size(); i++){
                if (menuStr.equals(rightStr.get(i).getString("ttname")))
                    list.add(rightStr.get(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public View getItemView(final int section, final int position, View view, ViewGroup parent) {
        // Standard holder reuse: views are looked up once per inflated row and recovered from the
        // tag when the row is recycled.
        if (view == null) {
            viewhodler=new MyViewHodler();
            view = View.inflate(mContext, R.layout.right_list_item, null);
            viewhodler.textItem = (TextView) view.findViewById(R.id.textItem);
            viewhodler.num = (TextView) view.findViewById(R.id.num);
            viewhodler.jia = (Button) view.findViewById(R.id.jia);
            viewhodler.jian = (Button) view.findViewById(R.id.jian);
            viewhodler.pice = (TextView) view.findViewById(R.id.pice);
            viewhodler.imageItem = (MLImageView) view.findViewById(R.id.imageItem);
            view.setTag(viewhodler);
        }else{
            viewhodler=(MyViewHodler) view.getTag();
        }
        try {
            item = (JSONObject) getItem(section, position);
            id=item.getString("id");
            viewhodler.textItem.setText(item.getString("fname"));
            viewhodler.pice.setText("￥"+item.getString("price"));
            ImageLoader.getInstance().displayImage(item.getString("logo"),viewhodler.imageItem);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // "dnum" is optional; if it is missing the dish starts at 0.
        int shuliang = 0;
        try {
            shuliang= item.getInt("dnum");
        } catch (JSONException e) {
        }
        // The first bind stores the server quantity. Later binds use the stored value, so local
        // changes survive scrolling and notifyDataSetChanged.
        if (hashMap.get(id)==null){
            hashMap.put(id,shuliang);
        }else{
            shuliang=hashMap.get(id);
        }
        viewhodler.num.setText(shuliang  + "");

        // The row's own id and JSON travel on the buttons. A recycled holder is rebound to another
        // dish, so the shared fields can't identify which row was clicked.
        viewhodler.jia.setTag(R.id.tag_first,id);
        viewhodler.jia.setTag(R.id.tag_second,item);
        viewhodler.jian.setTag(R.id.tag_third,id);
        viewhodler.jian.setTag(R.id.tag_four,item);

        viewhodler.jia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                id = (String) v.getTag(R.id.tag_first);
                json= (JSONObject) v.getTag(R.id.tag_second);
                // The entry is present because this row's bind stored it. The incremented value is
                // only a proposal; it is saved after the spec check or later by onJiaClick.
                int numL = hashMap.get(id);
                numL++;
                try {
                    if(act==1){
                        RequestZhiJie(json.getString("cid"),read1.getString("zid",""));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestIsTan(numL,json,id);
            }
        });

        viewhodler.jian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                id = (String) v.getTag(R.id.tag_third);
                JSONObject json= (JSONObject) v.getTag(R.id.tag_four);
                int numL = hashMap.get(id);
                // Going from 0 yields -1, which RequestIsTan1 rejects.
                numL--;
                try {
                    if(act==1){
                        RequestZhiJie(json.getString("cid"),read1.getString("zid",""));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestIsTan1(numL,json,id);
            }
        });

        return view;
    }

    @Override
    public View getSectionHeaderView(int section, View view, ViewGroup parent) {
        LinearLayout layout = null;
        if (view == null) {
            LayoutInflater inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = (LinearLayout) inflator.inflate(R.layout.header_item, null);
        } else {
            layout = (LinearLayout) view;
        }
        layout.setClickable(false);
        final TextView textView = (TextView) layout.findViewById(R.id.textItem);
        textView.setText(leftStr.get(section));
        return layout;
    }

    /**
     * isplus is 1 for an add and 0 for a reduction. For a spec dish (istan "1") num is always "1",
     * dprice is the name value passed to onJiaClick, and attr joins the price and the two spec
     * values with "、". Otherwise the dish's own price and the given num are sent, with attr "0".
     */
    public void RequestJia(int num, JSONObject json, final int isplus){
        HttpParams params=new HttpParams();
        params.put("userid",read.getString("userid",""));
        params.put("token",read.getString("token",""));
        try {
            params.put("cid",json.getString("cid")==null?"":json.getString("cid"));
            params.put("fid",json.getString("id")==null?"":json.getString("id"));
         if (istan.equals("1")){
             params.put("dprice",guige_jiage);
             params.put("num","1");
             params.put("attr",jaige1+"、"+attr+"、"+attr1);
        }else{
             params.put("dprice",json.getString("price"));
             params.put("num",num+"");
             params.put("attr","0");
        }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("type","1");
        if(act==1){
            params.put("act","1");
        }else{
            params.put("act","2");
        }
        params.put("zid",read1.getString("zid",""));
        // A literal "null" order id is sent as an empty string.
        if("null".equals(orderid1)){
            params.put("orderid","");
        }else{
            params.put("orderid",orderid1);
        }
        params.put("isplus",isplus);
        OkGo.post(Network.JIA_IP).tag(this).params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Log.i("is",s.toString());
                try {
                    JSONObject json=new JSONObject(s);
                    int code=json.getInt("code");
                    // Codes 200 and 411 both broadcast the new cart count as "sele" and the total
                    // as "jaige"; only 200 also keeps them in the fields. 401 prompts the user to
                    // log in, and any other code shows a retry message.
                    if(code==200){
                        JSONObject data=json.getJSONObject("data");
                        cart_num=data.getInt("cart_num");
                        price=data.getDouble("price");
                        Intent aintent = new Intent();
                        aintent.setAction("wanghaito");
                        aintent.putExtra("sele", cart_num);
                        aintent.putExtra("jaige", price);
                        mContext.sendBroadcast(aintent);
                    }else if(code==411){
                        JSONObject data=json.getJSONObject("data");
                        int cart_num=data.getInt("cart_num");
                        double price1=data.getDouble("price");
                        Intent aintent = new Intent();
                        aintent.setAction("wanghaito");
                        aintent.putExtra("sele", cart_num);
                        aintent.putExtra("jaige", price1);
                        mContext.sendBroadcast(aintent);
                    }else if(code==401){
                        Toast.makeText(mContext, "请先登录", Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(mContext, "请稍后再试。。。", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Nothing happens unless the reply code is 200. For a spec dish the quantity is not saved
     * here; the activity receives num and idd and later hands the result to onJiaClick. Otherwise
     * the add is sent and num is stored for idd.
     */
    public void RequestIsTan(final int num , JSONObject js , final String idd){
        HttpParams params=new HttpParams();
        params.put("userid",read.getString("userid",""));
        params.put("token",read.getString("token",""));
        try {
            params.put("fid",js.getString("id"));
        } catch (Exception e) {
        }
        final JSONObject json = js;
        OkGo.post(Network.TABCHUGUIGE_IP).tag(this).params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Log.i("asd",s);
                try {
                    JSONObject jsonObject=new JSONObject(s);
                    int code=jsonObject.getInt("code");
                    if(code==200){
                        JSONObject data=jsonObject.getJSONObject("data");
                        istan=data.getString("istan");
                        if(istan.equals("1")){
                            Intent intent = new Intent();
                            intent.setAction("弹出规格");
                            intent.putExtra("tanchu","tan");
                            intent.putExtra("fid",json.getString("id"));
                            intent.putExtra("name",json.getString("fname"));
                            intent.putExtra("num",num);
                            intent.putExtra("idd",idd);
                            intent.putExtra("json",json.toString());
                            mContext.sendBroadcast(intent);
                        }else{
                            RequestJia(num,json,1);
                            hashMap.put(idd,num);
                            notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Spec dishes can't be reduced from this list; the user is told to use the cart. For plain
     * dishes, 1 goes to 0 and is sent with isplus 0, while 0 would give -1 and only shows a
     * "bottomed out" message. The map is updated before the request result arrives.
     */
    public void RequestIsTan1(int num , JSONObject js , String idd){
        final int numI=num;
        final String iddI=idd;
        HttpParams params=new HttpParams();
        params.put("userid",read.getString("userid",""));
        params.put("token",read.getString("token",""));
        try {
            params.put("fid",js.getString("id"));
        } catch (Exception e) {

        }
        final JSONObject json = js;
        OkGo.post(Network.TABCHUGUIGE_IP).tag(this).params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Log.i("asd",s);
                try {
                    JSONObject jsonObject=new JSONObject(s);
                    int code=jsonObject.getInt("code");
                    if(code==200){
                        JSONObject data=jsonObject.getJSONObject("data");
                        istan=data.getString("istan");
                        if(istan.equals("1")){
                            Toast.makeText(mContext, "请到购物车减",Toast.LENGTH_LONG).show();
                        }else{
                            if (numI>=0){
                                hashMap.put(iddI,numI);
                                RequestJia(numI,json,0);
                                notifyDataSetChanged();
                            }else {
                                Toast.makeText(mContext, "亲，减到底了",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /********************请求订单信息**************************/
    public void RequestZhiJie(String crid,String zid){
        HttpParams params=new HttpParams();
        params.put("cid",crid);
        params.put("zid",zid);
        OkGo.post(Network.CHAXUNDINGDAN_IP).tag(this).params(params).execute(new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                Log.i("asd",s.toString());
                try {
                    JSONObject json=new JSONObject(s.toString());
                    int code=json.getInt("code");
                    if(code==200){
                        JSONObject data=json.getJSONObject("data");
                        orderid1=data.getString("orderid");

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }
        });
    }


}
