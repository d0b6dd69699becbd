/*
 * Shows a dialog offering refresh, skip and close, and onClick routes each tap to its own callback
 * supplied by the caller. The four-argument constructor chains to the theme constructor, which
 * inflates the layout and wires the two buttons and the close icon, and then stores the three
 * callbacks. The dialog never closes itself, so each callback decides whether to dismiss it.
 */
package com.jalribex.teethcare.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.jalribex.teethcare.R;

public class DeviceNotScannedDialog extends Dialog implements View.OnClickListener {

    Button btn_refresh, btn_skip;
    Runnable run_refresh, run_skip, run_close;

    ImageView iv_close;

    public DeviceNotScannedDialog(@NonNull Context context, Runnable runnable_refresh, Runnable runnable_skip, Runnable runnable_close) {
        this(context, R.style.dialog_device_not_scanned);
        run_refresh = runnable_refresh;
        run_skip = runnable_skip;
        run_close = runnable_close;
    }

    public DeviceNotScannedDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_device_not_scanned);

        //Button
        btn_refresh = (Button) findViewById(R.id.deviceNotFound_btn_refresh);
        btn_refresh.setOnClickListener(this);

        btn_skip = (Button) findViewById(R.id.deviceNotFound_btn_skip);
        btn_skip.setOnClickListener(this);

        //ImageView
        iv_close = (ImageView) findViewById(R.id.deviceNotFound_iv_close);
        iv_close.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // Views are matched by identity against the stored references, and a tap on any other view
        // does nothing.
        if (v == iv_close) {
            run_close.run();
        } else if (v == btn_skip) {
            run_skip.run();
        } else if (v == btn_refresh) {
            run_refresh.run();
        }
    }
}
