/*
 * Shows a queue ticket filled from intent extras and lets the user close it or save it. Saving
 * turns the laid-out card view into a bitmap at its current size. The bitmap is inserted into the
 * device image store through MediaStore, and the toast depends on whether an entry URL came back.
 */
package com.dalnovio.yimaxingtianxia.home.xiangqing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;

/**
 * 取号小票，可保存为图片
 */
public class QuHaoTanChuangActivity extends BaseActivity {
    private LinearLayout ll_card;
    private TextView tv_name, tv_dizhi, zhuoxing, zhuowei, gukexinxi, quhaoshijian;
    private Button but_quxiao, but_baocun;

    @Override
    public int getLayoutResID() {
        return R.layout.activity_quhaotanchuang;
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        ll_card = (LinearLayout) findViewById(R.id.ll_card);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_dizhi = (TextView) findViewById(R.id.tv_dizhi);
        zhuoxing = (TextView) findViewById(R.id.zhuoxing);
        zhuowei = (TextView) findViewById(R.id.zhuowei);
        gukexinxi = (TextView) findViewById(R.id.gukexinxi);
        quhaoshijian = (TextView) findViewById(R.id.quhaoshijian);
        but_quxiao = (Button) findViewById(R.id.but_quxiao);
        but_baocun = (Button) findViewById(R.id.but_baocun);
        // Plain extras that are missing show blank. Extras joined with a label or suffix below
        // show a missing value as the text null.
        tv_name.setText(intent.getStringExtra("name"));
        tv_dizhi.setText(intent.getStringExtra("comadd"));
        zhuoxing.setText(intent.getStringExtra("str"));
        zhuowei.setText(intent.getStringExtra("z_type") + "/人桌");
        gukexinxi.setText("顾客信息：" + intent.getStringExtra("d_num") + "人");
        quhaoshijian.setText("取号时间：" + intent.getStringExtra("addtime"));
    }

    @Override
    public void initListener() {
        but_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        but_baocun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaoCunTuPian();
            }
        });
    }

    @Override
    public void initData() {

    }

    /**
     * 把小票画成图片存入相册
     */
    public void BaoCunTuPian() {
        String url = null;
        // Before layout the card has zero size, so nothing is drawn, url stays null and the
        // failure toast shows.
        if (ll_card.getWidth() > 0 && ll_card.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(ll_card.getWidth(), ll_card.getHeight(), Bitmap.Config.ARGB_8888);
            // Draws what the card currently shows, including the text set in initView.
            ll_card.draw(new Canvas(bitmap));
            // The title holds the current time in milliseconds; insertImage returns null when the
            // insert fails, which the check below relies on. It runs on the main thread.
            url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "取号" + System.currentTimeMillis(), "");
        }
        if (url == null) {
            Toast.makeText(QuHaoTanChuangActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(QuHaoTanChuangActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
        }
    }
}
