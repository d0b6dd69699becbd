/*
 * Shows a themed dialog whose close icon dismisses it and then runs a callback the caller
 * supplies. The Runnable constructor chains to the theme constructor, which inflates the layout
 * and wires the icon. Only after that does it store the callback, so the callback is in place
 * before any click.
 */
package com.jalribex.teethcare.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.jalribex.teethcare.R;

public class ChargeNotificationDialog extends Dialog implements View.OnClickListener {

    Runnable run_close;
    ImageView iv_close;


    public ChargeNotificationDialog(@NonNull Context context, Runnable runnable_close) {
        this(context, R.style.dialog_chargeNotification);
        this.run_close = runnable_close;
    }

    public ChargeNotificationDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_charge_notification);

        iv_close = (ImageView) findViewById(R.id.chargeNotification_iv_close);
        iv_close.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        if (v == iv_close) {
            // Dismissal comes first, so the callback runs after the dialog has already begun
            // closing.
            dismiss();
            run_close.run();
        }
    }
}
