/*
 * Shows seven intro images that change only on user swipes, then opens DeviceManagerActivity when
 * the skip text is tapped or the user drags past the last image. The activity registers itself
 * with AppManager on creation. The isStartActivity flag keeps the drag-past launch to once per
 * instance.
 */
package com.jalribex.teethcare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.jalribex.teethcare.adapter.MyImageLoad;
import com.jalribex.teethcare.settingpage.DeviceManagerActivity;
import com.jalribex.teethcare.utils.AppManager;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

public class BannerActivity extends Activity implements ViewPager.OnPageChangeListener {
    Banner banner;
    TextView tv_skip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_banner);
        banner = (Banner) findViewById(R.id.banner_banner);
        //设置图片加载器
        banner.setImageLoader(new MyImageLoad());
        //设置图片集合
        List<Integer> imageIds = new ArrayList<>();
        banner.stopAutoPlay();
        imageIds.add(R.mipmap.banner_0);
        imageIds.add(R.mipmap.banner_1);
        imageIds.add(R.mipmap.banner_2);
        imageIds.add(R.mipmap.banner_3);
        imageIds.add(R.mipmap.banner_4);
        imageIds.add(R.mipmap.banner_5);
        imageIds.add(R.mipmap.banner_6);

        // List order fixes the page indexes, so banner_6 ends up at index 6, the index that
        // onPageScrolled checks.
        banner.setImages(imageIds);

        //设置是否自动轮播（不设置则默认自动）
        banner.isAutoPlay(false);

        //banner设置方法全部调用完毕时最后调用
        banner.start();

        banner.setOnPageChangeListener(this);//设置页面切换时的监听
        tv_skip = (TextView) findViewById(R.id.banner_tv_skip);
        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), DeviceManagerActivity.class);
                BannerActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Index 6 is the last of the seven images, and a positive offset there means the user is
        // dragging beyond it: offset 0.2 launches, while resting at offset 0 does not. This
        // callback fires many times per drag, so the flag is what stops repeat launches.
        if (position == 6 && positionOffset > 0 && !isStartActivity) {
            isStartActivity = true;
            Intent intent = new Intent(getApplicationContext(), DeviceManagerActivity.class);
            BannerActivity.this.startActivity(intent);

        }
    }

    /**
     * Set once the drag-past launch happens and never reset; the skip button does not check it.
     */
    boolean isStartActivity = false;

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
