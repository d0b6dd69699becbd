/*
 * Shows a device-not-found dialog whose close icon runs an optional callback and then hides the
 * window. The Runnable constructor chains to the theme constructor, which inflates the layout and
 * wires the icon, and then stores the callback.
 */
package com.jalribex.teethcare.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.jalribex.teethcare.R;

public class DeviceNotFoundDialog extends Dialog implements View.OnClickListener {

    ImageView iv_close;
    Runnable runnable_close;

    public DeviceNotFoundDialog(@NonNull Context context, Runnable run_close) {
        this(context, R.style.dialog_device_not_found);
        this.runnable_close = run_close;
    }

    public DeviceNotFoundDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_device_not_found);

        iv_close = (ImageView) findViewById(R.id.deviceNotFound_iv_close);
        iv_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == iv_close) {
            // Null is allowed here, since the theme-only constructor never sets this field.
            if (runnable_close != null)
                runnable_close.run();
            // Unlike dismiss(), hide() keeps the same instance, so a later show() can display it
            // again.
            hide();
        }
    }
}
