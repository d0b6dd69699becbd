// Small working replacement, written for this project, of the com.youth.banner library's
// ImageLoader: only the member this app calls.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
