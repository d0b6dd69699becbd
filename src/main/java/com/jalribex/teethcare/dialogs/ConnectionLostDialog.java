/*
 * Shows a lost-connection dialog with a fixed theme and layout; it wires no listeners, so closing
 * it is left to the caller or the back key.
 */
package com.jalribex.teethcare.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

import com.jalribex.teethcare.R;

public class ConnectionLostDialog extends Dialog {

    public ConnectionLostDialog(@NonNull Context context) {
        this(context, R.style.dialog_lost_connection);
    }

    public ConnectionLostDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_connection_lost);
    }
}
