package com.eltanix.adrtool2021;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltanix.adrtool2021.commons.Utils;

/**
 * Receives the boot-completed broadcast. Its only work is scheduling the news job again through
 * Utils.
 */
public class BootCompletedReceiver extends BroadcastReceiver {
    /**
     * Method is responsible for doing actions if device boots.
     * Devices sends ACTION_BOOT_COMPLETED when boot is completed.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Schedule the news job.
        Utils.scheduleNewsJob(context, true);
    }
}
