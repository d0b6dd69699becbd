/*
 * Shows a panel at the bottom of the screen where the user picks a portrait from the camera or the
 * gallery. The chosen image is cropped to 300×300 and returned to the caller as result data. A
 * click starts the camera or gallery request, onActivityResult sends the returned image to the
 * crop step, and the crop result ends the activity with portrait_uri. The two file URIs are shared
 * across these steps, so they are kept in the saved instance state while the other screens run.
 */
package com.jalribex.teethcare.settingpage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalribex.teethcare.R;
import com.jalribex.teethcare.utils.ImageUtilss;

import java.io.File;
import java.util.Calendar;
import java.util.Random;

public class PortraitSelectActivity extends Activity implements View.OnClickListener {
		
	TextView tv_cancel,tv_portraitFromPhoto,tv_portraitFromGallery,tv_prompt;
	/**
	 * Both file names come from a random float seeded with the current millisecond, and they are
	 * fixed once per activity instance and kept in its saved state when it is recreated. Two
	 * instances created in the same millisecond get the same numbers.
	 */
	Uri portrait_uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + new Random(Calendar.getInstance().getTimeInMillis()).nextFloat() + ".png"));
	Uri capture_uri =  Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp_camera" + new Random(Calendar.getInstance().getTimeInMillis()).nextFloat() + ".png"));
	
	
	 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_portrait_select);
		// Restoring the URIs keeps the camera output and the crop target pointing at the same
		// files that were handed out before the activity was recreated.
		if (savedInstanceState != null) {
			portrait_uri = savedInstanceState.getParcelable("portrait_uri");
			capture_uri = savedInstanceState.getParcelable("capture_uri");
		}
				
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("portrait_uri", portrait_uri);
		outState.putParcelable("capture_uri", capture_uri);
	}
	/**
	 * Views are looked up and sized only on the first onStart of this instance. Later starts, such
	 * as returning from the camera, gallery or crop screen, skip this.
	 */
	boolean isInitalized = false;
	protected void onStart()
	{
		super.onStart();
		if(isInitalized == false)
		{
			getViews();
			adjustViewsParamLayouts();
			isInitalized = !isInitalized;
		}
	}
	
	/**
	 * Must run after getViews, because it sets heights on the text views found there. The window
	 * sits at the bottom of the screen over a transparent background.
	 */
	private void adjustViewsParamLayouts()
	{
		// 获取屏幕的大小
			int screen_width = super.getWindowManager().getDefaultDisplay().getWidth();			  
	        int screen_height = super.getWindowManager().getDefaultDisplay().getHeight();
	        
	        Window window = super.getWindow();
		    WindowManager.LayoutParams window_layout = super.getWindow().getAttributes();
		    
		    window.setBackgroundDrawable(super.getResources().getDrawable(R.color.transparent));
		    
	        // 设定窗体的長
	        window_layout.width = (int) (screen_width * 0.9);
	        // On a 1080×1920 screen the window is 972 px wide and 633 px high. The prompt row gets
	        // 115 px and each of the three option rows gets 153 px, 574 px in total.
	        window_layout.height = (int) (screen_height * 0.33);
	        	        
	        tv_prompt.getLayoutParams().height = (int) (screen_height * 0.06);	        
	        tv_portraitFromPhoto.getLayoutParams().height = (int) (screen_height * 0.08);
	        tv_portraitFromGallery.getLayoutParams().height = (int) (screen_height * 0.08);
	        tv_cancel.getLayoutParams().height = (int) (screen_height * 0.08);
					
			window_layout.gravity = Gravity.BOTTOM;
			
			adjustFonts();
	    }
	
	private void adjustFonts()
	{
		Typeface font = Typeface.createFromAsset(super.getResources().getAssets(), "fonts/Microsoft YaHei.ttf");
	}
	
	
	
    private void getViews()
    {
    	tv_cancel = (TextView)this.findViewById(R.id.portraitSelect_tv_cancel);
    	tv_portraitFromPhoto = (TextView)this.findViewById(R.id.portraitSelect_tv_option1);
    	tv_portraitFromGallery = (TextView)this.findViewById(R.id.portraitSelect_tv_option2);
    	tv_prompt = (TextView)findViewById(R.id.portraitSelect_tv_prompt);

    	tv_cancel.setOnClickListener(this);
    	tv_portraitFromGallery.setOnClickListener(this);
    	tv_portraitFromPhoto.setOnClickListener(this);
    }
	
	
	
	/**
	 * Only OK results with the three known request codes are handled. Anything else, including a
	 * cancelled camera or crop, leaves this panel open.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if(requestCode == ImageUtilss.REQUEST_CAMERA && resultCode == RESULT_OK) {
			// A gallery pick's Uri comes in data. Both image sources are cropped to 300×300 into
			// portrait_uri. Only the crop result is sent back to the caller.
			ImageUtilss.cropImage(this, 300, 300, capture_uri, portrait_uri);   // 如果是直接拍照修改头像，则直接跳转到截图界面
        } else if (requestCode == ImageUtilss.REQUEST_GALLERY && resultCode == RESULT_OK) {
        	ImageUtilss.cropImage(this, 300, 300, data.getData(), portrait_uri);
        } else if (requestCode == ImageUtilss.REQUEST_CROP && resultCode == RESULT_OK) {
			Intent return_intent = new Intent();
			return_intent.setData(portrait_uri);
			this.setResult(RESULT_OK, return_intent);
			finish();
		}
	}
	

	@Override
	public void onClick(View v) {
		
		if (v == tv_portraitFromGallery) {
			ImageUtilss.openLocalImage(this);
		}else if (v == tv_portraitFromPhoto) {
			// The camera is told to write into capture_uri, which the REQUEST_CAMERA branch then
			// passes to the crop step.
			ImageUtilss.openCameraImage(this,capture_uri);
		}else if (v == tv_cancel) {
			// Cancel returns no data, unlike a finished crop.
			this.setResult(RESULT_CANCELED);
			this.finish();
		}
		
	}
	
	/**
	 * Every close path, including the one after a crop, plays the push_bottom_out exit animation
	 * with no enter animation.
	 */
	public void finish( )
	{
		super.finish();
		super.overridePendingTransition(0, R.anim.push_bottom_out);
	}


	
}
