/*
 * Full-screen gender picker whose only output is the "name" key in the "xingbie" preferences,
 * which BianJiActivity reads in onResume. Opening it immediately stores 男, so returning without
 * scrolling still sets that gender. Each later selection overwrites the value, and onClick closes
 * the screen.
 */
package com.dalnovio.yimaxingtianxia.my.bianji;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;
import com.dalnovio.yimaxingtianxia.utils.PickerView;
import com.dalnovio.yimaxingtianxia.utils.PickerView.onSelectListener;

import java.util.ArrayList;
import java.util.List;

public class WheelActivity extends BaseActivity {
	private PickerView pickerView;
	private List<String> mDatas;
	SharedPreferences.Editor editor;
	@Override
	public int getLayoutResID() {
		return R.layout.activity_wheel;
	}

	@Override
	public void initView() {
		editor = getSharedPreferences("xingbie", Context.MODE_PRIVATE).edit();
		pickerView = (PickerView) findViewById(R.id.pickerview);
		mDatas = new ArrayList<String>();
        mDatas.add("男");
        mDatas.add("女");
        mDatas.add("保密");
        pickerView.setData(mDatas);
        // The stored value and the visible selection start equal, so leaving without a change
        // sends 男.
        pickerView.setSelected(mDatas.get(0));
        editor.putString("name", mDatas.get(0));
        editor.commit();
        pickerView.setOnSelectListener(new onSelectListener() {
            @Override
            public void onSelect(String text) {
        		// Committed on every change, so whatever is selected when the screen closes is
        		// what BianJiActivity sees.
        		editor.putString("name", text);
        		editor.commit();
            }
        });
	}

	@Override
	public void onClick(View v) {
		finish();  
		
	}

	@Override
	public void initListener() {
		
	}
	@Override
	public void initData() {
		
	}

}
