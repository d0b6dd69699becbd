/*
 * Builds a tooth-model picture out of six images inside this RelativeLayout, then sizes and
 * colours them. Each constructor first inflates rl_teethmode_history into the view and looks up
 * the six images with getViews. It then calls adjustLayoutParams, which needs those images to
 * exist, to place them as fractions of the screen size. Calling resize later stores an explicit
 * size and repeats that placement. areaDisplay is called separately and chooses which drawable
 * each image shows from six integer codes. It changes only the pictures, never the sizes.
 */
package com.jalribex.teethcare.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalribex.teethcare.R;
import com.jalribex.teethcare.utils.ScreenUtils;

public class TeethModelRelativeLayoutHistory extends RelativeLayout {

    /**
     * Numbers 0 to 5, one per image slot of the model; areaDisplay takes each region as its own
     * argument rather than using these indexes.
     */
    public static final int POSITION_UPPER = 0;
    public static final int POSITION_UPPER_LEFT = 1;
    public static final int POSITION_UPPER_RIGHT = 2;
    public static final int POSITION_UNDER = 3;
    public static final int POSITION_UNDER_LEFT = 4;
    public static final int POSITION_UNDER_RIGHT = 5;


    /**
     * Filled by getViews from the inflated layout; adjustLayoutParams and areaDisplay both assume
     * all six are non-null, so the layout must contain every id looked up there.
     */
    ImageView iv_upper;
    ImageView iv_upperLeft;
    ImageView iv_upperRight;
    ImageView iv_under;
    ImageView iv_underLeft;
    ImageView iv_underRight;
    /**
     * Set by resize(). While 0, adjustLayoutParams uses the screen size instead.
     */
    int height;
    /**
     * Paired with height: 0 until resize() is called, and then the width adjustLayoutParams scales
     * from.
     */
    int width;


    public TeethModelRelativeLayoutHistory(Context context) {
        super(context);
        // getViews must run before adjustLayoutParams, which reads and rewrites the layout params
        // of the six images it finds.
        getViews(context);
        adjustLayoutParams();
    }

    /**
     * Constructor used when the view is declared in XML; it does the same setup as the
     * one-argument form.
     */
    public TeethModelRelativeLayoutHistory(Context context, AttributeSet attrs) {
        super(context, attrs);
        getViews(context);
        adjustLayoutParams();
    }

    public TeethModelRelativeLayoutHistory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getViews(context);
        adjustLayoutParams();
    }

    private void getViews(Context context) {
        // Inflating with this view as the root attaches the layout's children directly to this
        // RelativeLayout. They therefore get RelativeLayout.LayoutParams, which is why
        // adjustLayoutParams can cast their params, and findViewById on this finds them.
        final LayoutInflater factory = LayoutInflater.from(context);
        factory.inflate(R.layout.rl_teethmode_history, this);
        iv_upper = (ImageView) findViewById(R.id.teethModel_iv_upper);
        iv_upperLeft = (ImageView) findViewById(R.id.teethModel_iv_upperLeft);
        iv_upperRight = (ImageView) findViewById(R.id.teethModel_iv_upperRight);
        iv_under = (ImageView) findViewById(R.id.teethModel_iv_under);
        iv_underLeft = (ImageView) findViewById(R.id.teethModel_iv_underLeft);
        iv_underRight = (ImageView) findViewById(R.id.teethModel_iv_underRight);

    }

    /**
     * Sizes and margins are fractions of the size given to resize(), or of the full screen before
     * that. On a 1080 x 1920 screen the upper image becomes 486 x 172 with a left margin of 291.
     */
    private void adjustLayoutParams() {
        // Each dimension falls back on its own: a field still 0 uses the screen size, so
        // resize(540, 0) gives a 540-wide layout with the full screen height.
        int height = this.height != 0 ? this.height : ScreenUtils.getScreenHeight(getContext());
        int width = this.width != 0 ? this.width : ScreenUtils.getScreenWidth(getContext());
        LayoutParams upper_layoutParams = (LayoutParams) iv_upper.getLayoutParams();
        upper_layoutParams.width = (int) (width * 0.45f);
        upper_layoutParams.height = (int) (height * 0.09f);
        upper_layoutParams.leftMargin = (int) (width * 0.27f);
        iv_upper.setLayoutParams(upper_layoutParams);

        LayoutParams under_layoutParams = (LayoutParams) iv_under.getLayoutParams();
        under_layoutParams.width = (int) (width * 0.39f);
        under_layoutParams.height = (int) (height * 0.09f);
        // The negative top margin pulls the under image upward by 2% of the height, for example
        // -(int)(1920 * 0.02) = -38 on a 1920-high screen.
        under_layoutParams.topMargin = -(int) (height * 0.02f);
        under_layoutParams.leftMargin = (int) (width * 0.3f);
        iv_under.setLayoutParams(under_layoutParams);

        LayoutParams upperLeft_layoutParams = (LayoutParams) iv_upperLeft.getLayoutParams();
        // The upper side images mirror each other. On a 1080 x 1920 screen both are 205 x 441 with
        // a top margin of 124, and upperLeft starts at x = 162 while upperRight starts at 702.
        upperLeft_layoutParams.leftMargin = (int) (width * 0.15f);
        upperLeft_layoutParams.topMargin = (int) (height * 0.065f);
        upperLeft_layoutParams.width = (int) (width * 0.19f);
        upperLeft_layoutParams.height = (int) (height * 0.23f);
        iv_upperLeft.setLayoutParams(upperLeft_layoutParams);

        LayoutParams upperRight_layoutParams = (LayoutParams) iv_upperRight.getLayoutParams();
        upperRight_layoutParams.leftMargin = (int) (width * 0.65f);
        upperRight_layoutParams.topMargin = (int) (height * 0.065f);
        upperRight_layoutParams.width = (int) (width * 0.19f);
        upperRight_layoutParams.height = (int) (height * 0.23f);
        iv_upperRight.setLayoutParams(upperRight_layoutParams);

        LayoutParams underLeft_layoutParams = (LayoutParams) iv_underLeft.getLayoutParams();
        // The lower side images are wider than the upper ones: 270 x 441 on a 1080 x 1920 screen,
        // with left margins of 140 and 669 and a top margin of 115.
        underLeft_layoutParams.leftMargin = (int) (width * 0.13f);
        underLeft_layoutParams.topMargin = (int) (height * 0.06f);
        underLeft_layoutParams.width = (int) (width * 0.25f);
        underLeft_layoutParams.height = (int) (height * 0.23f);
        iv_underLeft.setLayoutParams(underLeft_layoutParams);

        LayoutParams underRight_layoutParams = (LayoutParams) iv_underRight.getLayoutParams();
        underRight_layoutParams.leftMargin = (int) (width * 0.62f);
        underRight_layoutParams.topMargin = (int) (height * 0.06f);
        underRight_layoutParams.width = (int) (width * 0.25f);
        underRight_layoutParams.height = (int) (height * 0.23f);
        iv_underRight.setLayoutParams(underRight_layoutParams);
    }

    /**
     * Stores the given width and height and lays the children out again from them.
     */
    public void resize(int width, int height) {
        // A 0 here does not mean zero size; it makes adjustLayoutParams fall back to the screen
        // size for that dimension.
        this.height = height;
        this.width = width;
        // Setting new layout params on each child requests a fresh layout, so the new sizes take
        // effect without any further call.
        this.adjustLayoutParams();
    }

    /**
     * Arguments map to images in this order: area1 under, area2 upper, area3 underLeft, area4
     * upperLeft, area5 underRight, area6 upperRight. A code with no matching case leaves that
     * image unchanged, for example 2 for area1 or 8 for any area. Calling it again only replaces
     * the images whose codes match a case.
     */
    public void areaDisplay(int area1, int area2, int area3, int area4, int area5, int area6) {
        // under
        switch (area1) {
            // The under and upper images accept only codes 0, 1, 4 and 5; the side images accept 0
            // to 7.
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
        //upper
        switch (area2) {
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
        // area3 drives the underLeft image, with the same eight-code scheme the other three side
        // images use.
        switch (area3) {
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
        // area4 drives the upperLeft image.
        switch (area4) {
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
        // area5 drives the underRight image.
        switch (area5) {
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
        // area6 drives the upperRight image.
        switch (area6) {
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
