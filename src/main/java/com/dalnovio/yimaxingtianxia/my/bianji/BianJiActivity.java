/*
 * Profile-editing screen: on start it loads the signed-in user's profile from the server and fills
 * the form, lets the user change name, gender, birthday and avatar, and posts the text edits back
 * when the user leaves. Credentials (userid, token) and the cached phone number come from the
 * "lonin" preferences. Gender travels through the "xingbie" preferences written by WheelActivity,
 * and birthday through "shijian". Avatar changes go popup, then album or camera, then
 * ClipImageActivity, then onActivityResult, which shows the cropped file and uploads it at once.
 * Name, gender and birthday are sent only through RequestShangChuan, from the back key or the
 * ic_back tap.
 */
package com.dalnovio.yimaxingtianxia.my.bianji;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.my.bianji.clipimg.ClipImageActivity;
import com.dalnovio.yimaxingtianxia.utils.MLImageView;
import com.dalnovio.yimaxingtianxia.utils.Network;
import com.dalnovio.yimaxingtianxia.utils.gunlun;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class BianJiActivity extends BaseActivity {
	private LinearLayout ic_back;
	/**
	 *用户头像
	 */private MLImageView personal_head_portrait;
	/**
	 * 拍照获取图片
	 */
	private static final int REQ_PORTRAIT_TAKE = 1;
	/**
	 * 相册获取图片
	 */
	private static final int REQ_PORTRAIT_ALBUM = 0;
	
	/**
	 * 裁剪图片，单张
	 */
	private static final int REQ_PORTRAIT_CLIP = 2;
	/**
	 * File name under the external storage root; openCapture has the camera write here and
	 * onActivityResult reads the same path, so both must go through this constant.
	 */
	public static final String TMP_PATH = "clip_temp.jpeg";
	/**
	 * Extra key under which the source image path is handed to ClipImageActivity.
	 */
	public static final String KEY_CLIP_IMAGE = "image";
	private RelativeLayout touxiang;
	/**
	 * 展示拍照/相册选择的popupWindow
	 */
	private PopupWindow popPortrait;
	/**
	 * 头像上传的路径
	 */
	private String portrait_path = "";
	private ImageView weixin;
	private ImageView qq;
	private ImageView weibo;
	private EditText phone;
	private EditText xingming;
	private TextView xingbie;
	private RelativeLayout rl_shengri;
	private TextView tv_shengri;
	/**
	 * editor and read both point at "lonin"; read1 holds the gender text under "name" and read2
	 * the birthday under "staittime".
	 */
	SharedPreferences.Editor editor;
	SharedPreferences read;
	SharedPreferences read1;
	SharedPreferences read2;
	@Override
	public int getLayoutResID() {
		return R.layout.activity_bianji;
	}
	@Override
	public void initView() {
		// Preferences are opened before anything else because RequestBianJi, started at the end of
		// this method, reads userid and token from read.
		editor = getSharedPreferences("lonin", Context.MODE_PRIVATE).edit();
		read = getSharedPreferences("lonin", Context.MODE_PRIVATE);
        read1 = getSharedPreferences("xingbie", Context.MODE_PRIVATE);
        read2 = getSharedPreferences("shijian", Context.MODE_PRIVATE);
		Intent intent = getIntent();
		String icon = intent.getStringExtra("icon");
		tv_shengri = (TextView) findViewById(R.id.tv_shengri);
		rl_shengri = (RelativeLayout) findViewById(R.id.rl_shengri);
		phone = (EditText) findViewById(R.id.phone);
		xingming = (EditText) findViewById(R.id.xingming);
		xingbie = (TextView) findViewById(R.id.xingbie);
		ic_back = (LinearLayout) findViewById(R.id.ic_back);
		touxiang = (RelativeLayout) findViewById(R.id.touxiang);
		personal_head_portrait = (MLImageView) findViewById(R.id.personal_head_portrait);
		weixin = (ImageView) findViewById(R.id.weixin);
		qq = (ImageView) findViewById(R.id.qq);
		weibo = (ImageView) findViewById(R.id.weibo);
		// The cached phone number shows at once; RequestBianJi's reply overwrites it if the server
		// answers with code 200.
		phone.setText(read.getString("tel", ""));
		ImageLoader.getInstance().displayImage(icon, personal_head_portrait);
		// Asynchronous: the form is filled later, in the response handler.
		RequestBianJi();
	}

	@Override
	public void initListener() {
		ic_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The save request is asynchronous, so finish() does not wait for it; its handler
				// still runs after the screen closes.
				RequestShangChuan();
				finish(); 
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		touxiang.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A fresh popup is built on every tap, and building it dims the window to half
				// alpha, which the popup's dismiss listener restores.
				initPortraitPop();
				popPortrait.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				
			}
		});
		xingbie.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// WheelActivity stores the pick under "name" in "xingbie"; onResume reads it back
				// when this screen returns to the front.
				Intent intent = new Intent(BianJiActivity.this,WheelActivity.class);
				startActivity(intent);
			}
		});
		rl_shengri.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The birthday picker is given tv_shengri to display its result.
				new gunlun().guntan(BianJiActivity.this, tv_shengri);
				
			}
		});
	}

	@Override
	public void initData() {

	}
	@Override
    protected void onResume() {
		super.onResume();
		 Log.i("asd", read1.getString("name", ""));
		// Also runs on first start, so until RequestBianJi replies the gender shows whatever the
		// last pick or load stored.
		xingbie.setText(read1.getString("name", ""));
	}
	/**
	 * 切换头像
	 */
	private void initPortraitPop() {
		View headerView = LayoutInflater.from(BianJiActivity.this).inflate(R.layout.pop_portrait_query, null);//这个弹出框的view
		// Full width, height of its content; shown anchored to the bottom by the caller.
		popPortrait = new PopupWindow(headerView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		//设置PopupWindow背景透明
		popPortrait.setBackgroundDrawable(new ColorDrawable(0x00000000));
		
		//设置动画
		popPortrait.setAnimationStyle(R.anim.slide_left_in);
		final TextView pop_portrait_album; //从相册中选取
		final TextView pop_portrait_takephoto; //拍照 
		final LinearLayout pop_portrait_cancel; //取消
		
		pop_portrait_album = (TextView) headerView.findViewById(R.id.pop_portrait_album);
		pop_portrait_takephoto = (TextView) headerView.findViewById(R.id.pop_portrait_takephoto);
		pop_portrait_cancel = (LinearLayout) headerView.findViewById(R.id.pop_portrait_cancel);
		
		// Focusable plus outside-touchable lets a tap outside or the back key dismiss the popup,
		// which also fires the dismiss listener and undoes the dimming.
		popPortrait.setFocusable(true);
		popPortrait.setOutsideTouchable(true);
		popPortrait.update();
		
		// Dimming happens here rather than at show time, so every path that builds the popup must
		// also show it, or the window stays at half alpha.
		backgroundAlpha(0.5f);
		pop_portrait_album.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openPhoneAlbum();
				// The chosen action is started before dismissing; the result comes back through
				// onActivityResult.
				popPortrait.dismiss();
			}
		});
		pop_portrait_takephoto.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openCapture();
				popPortrait.dismiss();	
			}
		});
		pop_portrait_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popPortrait.dismiss();	
			}
		});
		popPortrait.setOnDismissListener(new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	});
	}
	/**
	 * 设置添加屏幕的背景透明度
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha){
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		getWindow().setAttributes(lp);
	}
	/**
	 * 从相册获取
	 * 照片的原始资源地址：MediaStore.Images.Media.EXTERNAL_CONTENT_URI
	 * 打开相册选择照片的请求码：REQ_PORTRAIT_ALBUM
	 */
	private void openPhoneAlbum(){
    	try {
    		// The pick is limited to JPEG images; if no app can handle it, the exception is logged
    		// and nothing else happens.
    		Intent intent = new Intent(Intent.ACTION_PICK, null);
    		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg");
    		startActivityForResult(intent, REQ_PORTRAIT_ALBUM);
    	} catch (ActivityNotFoundException e) {
    		e.printStackTrace();
    		
    	}
		
	}
	/**
	 * 拍照
	 * 打开相机的请求码：REQ_PORTRAIT_TAKE
	 * Environment.getExternalStorageDirectory()：获得SD卡路径；包括目录名
	 */
	private void openCapture(){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the photo to this file instead of returning it in
		// the result intent, so the result case reads the file path rather than data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), TMP_PATH))); //获取路径
		startActivityForResult(intent, REQ_PORTRAIT_TAKE);
		
	}
	
	/**
	 * 返回结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Cancelled or failed results are ignored for all three request codes.
		 if(resultCode == RESULT_OK){  //返回正确数据
			 switch(requestCode){
				case REQ_PORTRAIT_ALBUM:  //相册
	 				// The album returns a URI, which getFilePath turns into a file path for the
	 				// cropper.
	 				openClipImageActivity( getFilePath(data.getData()));  //裁剪图像
	 				break;
				case REQ_PORTRAIT_TAKE:  //相机
					openClipImageActivity(Environment.getExternalStorageDirectory() + "/"+TMP_PATH);  //裁剪图像
					break;
				case REQ_PORTRAIT_CLIP:  
					// ClipImageActivity returns the cropped file's path under "crop_image".
					portrait_path = data.getStringExtra("crop_image");
					Bitmap photo = BitmapFactory.decodeFile(portrait_path);
					personal_head_portrait.setImageBitmap(photo);
					// The avatar is uploaded immediately, separately from the save done on
					// leaving.
					ReQuestTouXiang(portrait_path);
					break;
			}
		 }
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 打开图片裁剪
	 */
	private void openClipImageActivity(String path){
		Intent intent = new Intent(BianJiActivity.this, ClipImageActivity.class);
		intent.putExtra(KEY_CLIP_IMAGE, path);
		startActivityForResult(intent, REQ_PORTRAIT_CLIP);
	}
	/*
	 * 获取真实的文件路径
	 */
	public String getFilePath(Uri uri) {
		String img_path = null;
		try {
			// 判断文件来源于哪里
			if (uri.getScheme().equals("file")) {
				img_path = uri.getPath();
			}else{
				img_path = getFilePathByUri(uri);
			}
		} catch (FileNotFoundException e) {
		}
		return img_path;
	}
	private String getFilePathByUri(Uri uri) throws FileNotFoundException {
		String imgPath;
		// A null projection returns all columns; the cursor is closed in the finally block even if
		// reading throws.
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		try {
			cursor.moveToFirst();
			// The file path is read from the provider's DATA column, looked up by name.
			int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			imgPath = column >= 0 ? cursor.getString(column) : null; // 图片文件路径
		} finally {
			cursor.close();
		}
		return imgPath;
	}
	/**
	 * Fetches the profile and fills the form; also seeds the gender and birthday preferences that
	 * RequestShangChuan later sends.
	 */
	public void RequestBianJi(){  //编辑资料
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("userid", read.getString("userid", ""));
		params.put("token", read.getString("token", ""));
		client.post(Network.BIANJIZILIAO_IP, params, new JsonHttpResponseHandler(){
			 public void onStart() {
		        System.out.println("post request onStart...");
		        super.onStart();
		    }
		 
		    public void onSuccess(org.json.JSONObject response) {
		        System.out.print(response.toString());
		        try {
					 int code=response.getInt("code");  
					 // Only code 200 updates the form; any other code leaves the cached values
					 // shown.
					 if(code==200){
						 // Each getString throws JSONException if its key is missing, which skips
						 // every update in this block.
						 JSONObject jsonObject = response.getJSONObject("data");
						 String icon = jsonObject.getString("icon");
						 String tel = jsonObject.getString("tel");
						 String sex = jsonObject.getString("sex");
						 String cname = jsonObject.getString("cname");
						 String wechaid = jsonObject.getString("wechaid");
						 String qqid = jsonObject.getString("qqid");
						 String sinaid = jsonObject.getString("sinaid");
						 String birthday = jsonObject.getString("birthday");
							phone.setText(tel);
							xingming.setText(cname);
							// Server codes map "0" to 女, "1" to 男 and anything else to 保密, the
							// inverse of the mapping in RequestShangChuan: a stored "2" shows 保密
							// and is sent back as "2".
							if(sex.equals("0")){
								xingbie.setText("女");
							}else if(sex.equals("1")){
								xingbie.setText("男");
							}else{
								xingbie.setText("保密");
							}
							ImageLoader.getInstance().displayImage(icon, personal_head_portrait);
							tv_shengri.setText(birthday);
							// Stored where the pickers write, so a save without a new pick sends these.
							read1.edit().putString("name", xingbie.getText().toString()).commit();
							read2.edit().putString("staittime", birthday).commit();
							// org.json returns the text "null" for a JSON null, so each icon
							// becomes visible only when its account id is set.
							if(!wechaid.equals("null")){
								weixin.setVisibility(View.VISIBLE);
							}
							if(!qqid.equals("null")){
								qq.setVisibility(View.VISIBLE);
							}
							if(!sinaid.equals("null")){
								weibo.setVisibility(View.VISIBLE);
							}
					 }
				} catch (JSONException e) {
					e.printStackTrace();
				}
		        super.onSuccess(response);
		    }
		 
		    public void onFailure(Throwable e) {
		        System.out.println("post request onFailure...");
		        super.onFailure(e);
		    }
		 
		    public void onFinish() {
		        System.out.println("post request onFinish...");
		        super.onFinish();
		    }
			
		});
	}
	 /**
	  * Saves name, gender and birthday; the phone field is not sent.
	  */
	 public void RequestShangChuan(){    //编辑上传
	    	AsyncHttpClient client = new AsyncHttpClient();
	    	RequestParams params = new RequestParams();
	    	params.put("userid", read.getString("userid", ""));
	    	params.put("token", read.getString("token", ""));
	    	// Gender text becomes a code: 男 gives "1", 保密 gives "2", and anything else, including
	    	// an empty value, gives "0".
	    	if(read1.getString("name", "").equals("男")){
	    		params.put("sex", "1");
	    	}else if(read1.getString("name", "").equals("保密")){
				params.put("sex", "2");
			}else{
				params.put("sex", "0");
			}
	    	params.put("cname", xingming.getText().toString().trim());
	    	// Birthday comes from read2, not from tv_shengri.
	    	params.put("birthday", read2.getString("staittime", ""));
	    	 Log.i("asd", params.toString());
	    	client.post(Network.BIANJITOUXIANG_IP, params, new JsonHttpResponseHandler(){
	    		
				 public void onStart() {
			        System.out.println("post request onStart...");
			        super.onStart();
			    }
			 
			    public void onSuccess(org.json.JSONObject response) {
			        System.out.print(response.toString());
			        try {
						int code = response.getInt("code");
						if(code==200){
							Toast.makeText(BianJiActivity.this, "保存成功", Toast.LENGTH_LONG).show();
							// Only after a successful save are the phone and name cached into
							// "lonin"; the phone is taken from the field even though it was not
							// part of the request.
							editor.putString("tel", phone.getText().toString().trim());
							editor.putString("name", xingming.getText().toString().trim());
							editor.commit();
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			        super.onSuccess(response);
			    }
			 
			    public void onFailure(Throwable arg0) {
			        System.out.println("post request onFailure...");
			        Log.i("arg0", arg0.toString());
			        super.onFailure(arg0);
			    }
			 
			    public void onFinish() {
			        System.out.println("post request onFinish...");
			        super.onFinish();
			    }
			});
	    }
	 /**
	  * Uploads the cropped avatar file as a multipart "file" part with the credentials.
	  */
	 public void ReQuestTouXiang(String
	  portrait_path){  //上传头像
		 AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("userid", read.getString("userid", ""));
			params.put("token", read.getString("token", ""));
			//文件
			File uploadImg = new File(portrait_path);
			 try {
				// If the file is missing, the exception is logged and the request is still posted
				// with only userid and token.
				params.put("file", uploadImg);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			Log.i("asd", params.toString());
			client.post(Network.SHANGCHUANTOUXIANG_IP, params,new JsonHttpResponseHandler(){
		    	
				 public void onStart() {
			        System.out.println("post request onStart...");
			        super.onStart();
			    }
			 
			    // The response is only printed; its code is not checked and the user gets no
			    // feedback.
			    public void onSuccess(org.json.JSONObject response) {
			        System.out.print(response.toString());
			        super.onSuccess(response);
			    }
			 
			    public void onFailure(Throwable arg0) {
			        System.out.println("post request onFailure...");
			        Log.i("arg0", arg0.toString());
			        super.onFailure(arg0);
			    }
			 
			    public void onFinish() {
			        System.out.println("post request onFinish...");
			        super.onFinish();
			    }
			});
	 }
	@Override
	public void onBackPressed() {
		// The back key saves the same way as the ic_back tap, without waiting for the reply.
		RequestShangChuan();
		super.onBackPressed();
	}
}
