/*
 * Banner image loader that casts each path object to an int, uses it as a drawable resource id,
 * and sets that drawable on the given ImageView.
 */
package com.jalribex.teethcare.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

public class MyImageLoad extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {

        int viewID= (int) path;
        imageView.setImageDrawable(context.getResources().getDrawable(viewID));

    }
}
