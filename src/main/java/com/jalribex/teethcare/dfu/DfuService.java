package com.jalribex.teethcare.dfu;

import android.app.Activity;

import com.jalribex.teethcare.settingpage.DfuActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Nordic DFU service used by DfuTool to upload firmware.
 */
public class DfuService extends DfuBaseService {

    /**
     * The activity opened when the user taps the DFU progress notification.
     */
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return DfuActivity.class;
    }

    @Override
    protected boolean isDebug() {
        // Returning false keeps the DFU library's debug logging off.
        return false;
    }
}
