/*
 * Shows a six-part tooth model as a RelativeLayout that inflates rl_teethmodel into itself and
 * keeps one ImageView per region. Each constructor first finds the child views, then sizes them.
 * Width and height start at 0, so that first sizing pass gives every part zero size and zero
 * margins until resize supplies real dimensions and reapplies the fractions. areaDisplay then
 * turns six byte codes into one drawable per region; a code that matches no case leaves that
 * region's current image as it was.
 */
package com.jalribex.teethcare.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalribex.teethcare.R;

public class TeethModelRelativeLayout extends RelativeLayout{

	public static final int	POSITION_UPPER = 0;
	public static final int	POSITION_UPPER_LEFT = 1;
	public static final int	POSITION_UPPER_RIGHT = 2;
	public static final int	POSITION_UNDER = 3;
	public static final int	POSITION_UNDER_LEFT = 4;
	public static final int	POSITION_UNDER_RIGHT = 5;
	
	/**
	 * Set only by getViews; they stay null until it runs, and adjustLayoutParams dereferences
	 * every one of them.
	 */
	ImageView			iv_upper;
	ImageView			iv_upperLeft;
	ImageView			iv_upperRight;
	
	ImageView			iv_under;
	ImageView			iv_underLeft;
	ImageView			iv_underRight;
	
	/**
	 * The size last passed to resize. Both are 0 after construction, so every width, height and
	 * margin computed from them is 0 until resize is called.
	 */
	int width;
	int height;
	
	public TeethModelRelativeLayout(Context context) {
		super(context);
		// getViews must come before adjustLayoutParams, or the ImageView fields are still null
		// when their layout params are read.
		getViews(context);
		adjustLayoutParams();
	}

	public TeethModelRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		getViews(context);
		adjustLayoutParams();
	}

	public TeethModelRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getViews(context);
		adjustLayoutParams();
	}
	
	/**
	 * Passing this as the root attaches the inflated views to this layout, so findViewById on this
	 * finds them. If an id is absent from rl_teethmodel, its field stays null and the sizing pass
	 * that follows fails.
	 */
	private void getViews(Context context){
		LayoutInflater.from(context).inflate(R.layout.rl_teethmodel, this);
		iv_upper = (ImageView) findViewById(R.id.teethModel_iv_upper);
		iv_upperLeft = (ImageView) findViewById(R.id.teethModel_iv_upperLeft);
		iv_upperRight = (ImageView) findViewById(R.id.teethModel_iv_upperRight);
		iv_under = (ImageView) findViewById(R.id.teethModel_iv_under);
		iv_underLeft = (ImageView) findViewById(R.id.teethModel_iv_underLeft);
		iv_underRight = (ImageView) findViewById(R.id.teethModel_iv_underRight);
	}
	
	// Sizes and margins of each part are fractions of the width/height given to resize()
	private void adjustLayoutParams(){
		// The cast holds only while this ImageView's layout params are
		// RelativeLayout.LayoutParams. Example with resize(1000, 800): width 450, height 72, left
		// margin 270, so the part spans x 270 to 720.
		RelativeLayout.LayoutParams upper_layoutParams = (LayoutParams) iv_upper.getLayoutParams();
		upper_layoutParams.width = (int)(width*0.45f);
		upper_layoutParams.height = (int)(height*0.09f);
		upper_layoutParams.leftMargin = (int)(width*0.27f);
		iv_upper.setLayoutParams(upper_layoutParams);
		
		// Same example: width 390, height 72, left margin 300. That spans x 300 to 690, which is
		// narrower than the upper part but centred at the same 495.
		RelativeLayout.LayoutParams under_layoutParams = (LayoutParams) iv_under.getLayoutParams();
		under_layoutParams.width = (int)(width*0.39f);
		under_layoutParams.height = (int)(height*0.09f);
		// A negative top margin of 2% of the height shifts this part upward. The float is negated
		// before the int cast, so it truncates toward zero: height 800 gives -16, and height 120
		// gives -2.4, which becomes -2.
		under_layoutParams.topMargin = (int)-(height*0.02f);
		under_layoutParams.leftMargin = (int)(width*0.3f);
		iv_under.setLayoutParams(under_layoutParams);
		
		
		// The two upper side parts share a top margin and size. This one spans 0.15 to 0.34 of the
		// width, and the right one spans 0.65 to 0.84, so they are not exact mirrors (0.15 from
		// the left edge versus 0.16 from the right).
		RelativeLayout.LayoutParams upperLeft_layoutParams = (LayoutParams) iv_upperLeft.getLayoutParams();
		upperLeft_layoutParams.leftMargin = (int)(width*0.15f);
		upperLeft_layoutParams.topMargin = (int)(height*0.065f);
		upperLeft_layoutParams.width = (int)(width*0.19f);
		upperLeft_layoutParams.height = (int)(height*0.23f);
		iv_upperLeft.setLayoutParams(upperLeft_layoutParams);
		
		
		RelativeLayout.LayoutParams upperRight_layoutParams = (LayoutParams) iv_upperRight.getLayoutParams();
		upperRight_layoutParams.leftMargin = (int)(width*0.65f);
		upperRight_layoutParams.topMargin = (int)(height*0.065f);
		upperRight_layoutParams.width = (int)(width*0.19f);
		upperRight_layoutParams.height = (int)(height*0.23f);		
		iv_upperRight.setLayoutParams(upperRight_layoutParams);
		
		// The lower side parts are exact mirrors: 0.13 to 0.38 and 0.62 to 0.87 of the width, both
		// 0.13 from their own edge. Their top margin of 0.06 sits slightly above the upper pair's
		// 0.065.
		RelativeLayout.LayoutParams underLeft_layoutParams = (LayoutParams) iv_underLeft.getLayoutParams();
		underLeft_layoutParams.leftMargin = (int)(width*0.13f);
		underLeft_layoutParams.topMargin = (int)(height*0.06f);
		underLeft_layoutParams.width = (int)(width*0.25f);
		underLeft_layoutParams.height = (int)(height*0.23f);
		iv_underLeft.setLayoutParams(underLeft_layoutParams);
		
		RelativeLayout.LayoutParams underRight_layoutParams = (LayoutParams) iv_underRight.getLayoutParams();
		underRight_layoutParams.leftMargin = (int)(width*0.62f);
		underRight_layoutParams.topMargin = (int)(height*0.06f);
		underRight_layoutParams.width = (int)(width*0.25f);
		underRight_layoutParams.height = (int)(height*0.23f);
		iv_underRight.setLayoutParams(underRight_layoutParams);
	}

	/**
	 * The fields must be stored before adjustLayoutParams runs, because it reads them rather than
	 * the arguments. It may be called again at any time; each call recomputes every part from the
	 * new size.
	 */
	public void resize(int width, int height) {
		this.height = height;
		this.width = width;
		adjustLayoutParams();
	}

	/**
	 * Arguments map to views in this order: area1 under, area2 upper, area3 underLeft, area4
	 * upperLeft, area5 underRight, area6 upperRight. That is not the order of the POSITION
	 * constants. Each resource is fetched on every call, even if the code is unchanged.
	 */
	public void areaDisplay(byte area1,byte area2,byte area3,byte area4,byte area5,byte area6) {
		
		// The two front parts accept only codes 0, 1, 4 and 5. Codes 2, 3, 6, 7, or any other
		// value including negative bytes, hit no case, so the previous image stays.
		switch(area1){
		case 0:
			iv_under.setImageDrawable(getResources().getDrawable(R.mipmap.under_yellow));
			break;
		case 1:
			iv_under.setImageDrawable(getResources().getDrawable(R.mipmap.under_inner_yellow));
			break;
		case 4:
			iv_under.setImageDrawable(getResources().getDrawable(R.mipmap.under_outer_yellow));
			break;
		case 5:
			iv_under.setImageDrawable(getResources().getDrawable(R.mipmap.under_white));
			break;
		}
		
		switch(area2){
		case 0:
			iv_upper.setImageDrawable(getResources().getDrawable(R.mipmap.upper_yellow));
			break;
		case 1:
			iv_upper.setImageDrawable(getResources().getDrawable(R.mipmap.upper_inner_yellow));
			break;
		case 4:
			iv_upper.setImageDrawable(getResources().getDrawable(R.mipmap.upper_outer_yellow));
			break;
		case 5:
			iv_upper.setImageDrawable(getResources().getDrawable(R.mipmap.upper_white));
			break;
		}
		
		// The four side parts accept codes 0 to 7, each picking a distinct drawable. A byte
		// outside 0 to 7 leaves the image unchanged.
		switch(area3){
		case 0:
			iv_underLeft.setImageDrawable(getResources().getDrawable(R.mipmap.underleft_yellow));
			break;
		case 1:
			iv_underLeft.setImageDrawable(getResources().getDrawable(R.mipmap.underleft_outer_white));
			break;
		case 2:
			iv_underLeft.setImageDrawable(getResources().getDrawable(R.mipmap.underleft_middle_white));
			break;
		case 3:
			iv_underLeft.setImageDrawable(getResources().getDrawable(R.mipmap.underleft_inner_yellow));
			break;
		case 4:
			iv_underLeft.setImageDrawable(getResources().getDrawable(R.mipmap.underleft_inner_white));
			break;
		case 5:
			iv_underLeft.setImageDrawable(getResources().getDrawable(R.mipmap.underleft_middle_yellow));
			break;
		case 6:
			iv_underLeft.setImageDrawable(getResources().getDrawable(R.mipmap.underleft_outer_yellow));
			break;
		case 7:
			iv_underLeft.setImageDrawable(getResources().getDrawable(R.mipmap.underleft_white));
			break;
		}
		
		// Same code table as area3, applied to the upper-left view.
		switch(area4){
		case 0:
			iv_upperLeft.setImageDrawable(getResources().getDrawable(R.mipmap.upperleft_yellow));
			break;
		case 1:
			iv_upperLeft.setImageDrawable(getResources().getDrawable(R.mipmap.upperleft_outer_white));
			break;
		case 2:
			iv_upperLeft.setImageDrawable(getResources().getDrawable(R.mipmap.upperleft_middle_white));
			break;
		case 3:
			iv_upperLeft.setImageDrawable(getResources().getDrawable(R.mipmap.upperleft_inner_yellow));
			break;
		case 4:
			iv_upperLeft.setImageDrawable(getResources().getDrawable(R.mipmap.upperleft_inner_white));
			break;
		case 5:
			iv_upperLeft.setImageDrawable(getResources().getDrawable(R.mipmap.upperleft_middle_yellow));
			break;
		case 6:
			iv_upperLeft.setImageDrawable(getResources().getDrawable(R.mipmap.upperleft_outer_yellow));
			break;
		case 7:
			iv_upperLeft.setImageDrawable(getResources().getDrawable(R.mipmap.upperleft_white));
			break;
		}
		
		// Same code table as area3, applied to the under-right view.
		switch(area5){
		case 0:
			iv_underRight.setImageDrawable(getResources().getDrawable(R.mipmap.underright_yellow));
			break;
		case 1:
			iv_underRight.setImageDrawable(getResources().getDrawable(R.mipmap.underright_outer_white));
			break;
		case 2:
			iv_underRight.setImageDrawable(getResources().getDrawable(R.mipmap.underright_middle_white));
			break;
		case 3:
			iv_underRight.setImageDrawable(getResources().getDrawable(R.mipmap.underright_inner_yellow));
			break;
		case 4:
			iv_underRight.setImageDrawable(getResources().getDrawable(R.mipmap.underright_inner_white));
			break;
		case 5:
			iv_underRight.setImageDrawable(getResources().getDrawable(R.mipmap.underright_middle_yellow));
			break;
		case 6:
			iv_underRight.setImageDrawable(getResources().getDrawable(R.mipmap.underright_outer_yellow));
			break;
		case 7:
			iv_underRight.setImageDrawable(getResources().getDrawable(R.mipmap.underright_white));
			break;
		}
		
		// Same code table as area3, applied to the upper-right view. No view is invalidated here
		// beyond what setImageDrawable itself triggers.
		switch(area6){
		case 0:
			iv_upperRight.setImageDrawable(getResources().getDrawable(R.mipmap.upperright_yellow));
			break;
		case 1:
			iv_upperRight.setImageDrawable(getResources().getDrawable(R.mipmap.upperright_outer_white));
			break;
		case 2:
			iv_upperRight.setImageDrawable(getResources().getDrawable(R.mipmap.upperright_middle_white));
			break;
		case 3:
			iv_upperRight.setImageDrawable(getResources().getDrawable(R.mipmap.upperright_inner_yellow));
			break;
		case 4:
			iv_upperRight.setImageDrawable(getResources().getDrawable(R.mipmap.upperright_inner_white));
			break;
		case 5:
			iv_upperRight.setImageDrawable(getResources().getDrawable(R.mipmap.upperright_middle_yellow));
			break;
		case 6:
			iv_upperRight.setImageDrawable(getResources().getDrawable(R.mipmap.upperright_outer_yellow));
			break;
		case 7:
			iv_upperRight.setImageDrawable(getResources().getDrawable(R.mipmap.upperright_white));
			break;
		}
	
	}

}
