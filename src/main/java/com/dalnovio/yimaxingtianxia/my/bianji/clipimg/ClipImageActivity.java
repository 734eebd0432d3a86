/*
 * Crops the image at the path in the "image" extra to its centred square and returns the saved
 * file's path. initView decodes and shows the bitmap, and finishes at once if decoding fails.
 * Confirm cuts the square, writes it as JPEG into the app cache and sets RESULT_OK with the path
 * under "crop_image", while cancel finishes with no result.
 */
package com.dalnovio.yimaxingtianxia.my.bianji.clipimg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪头像：取图片中间的正方形，路径放在 "crop_image" 返回
 */
public class ClipImageActivity extends BaseActivity {
    private ImageView iv_image;
    private Button but_quxiao, but_queding;
    private Bitmap bitmap;

    @Override
    public int getLayoutResID() {
        return R.layout.activity_clipimage;
    }

    @Override
    public void initView() {
        iv_image = (ImageView) findViewById(R.id.iv_image);
        but_quxiao = (Button) findViewById(R.id.but_quxiao);
        but_queding = (Button) findViewById(R.id.but_queding);
        bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("image"));
        if (bitmap == null) {
            Toast.makeText(ClipImageActivity.this, "图片加载失败", Toast.LENGTH_SHORT).show();
            finish();
            // return skips setImageBitmap. BaseActivity still calls initData and initListener, but
            // the screen is already finishing.
            return;
        }
        iv_image.setImageBitmap(bitmap);
    }

    @Override
    public void initListener() {
        but_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        but_queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The side is the shorter edge, centred along the longer one: a 400×300 image
                // gives side 300, cut from x 50, y 0.
                int bian = Math.min(bitmap.getWidth(), bitmap.getHeight());
                Bitmap caijian = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - bian) / 2,
                        (bitmap.getHeight() - bian) / 2, bian, bian);
                // The fixed name means each crop overwrites the previous file.
                File file = new File(getCacheDir(), "crop_image.jpg");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    caijian.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                } catch (IOException e) {
                    // On a write error the screen stays open with no result, so the user can retry
                    // or cancel.
                    Toast.makeText(ClipImageActivity.this, "图片保存失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("crop_image", file.getAbsolutePath());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void initData() {

    }
}
